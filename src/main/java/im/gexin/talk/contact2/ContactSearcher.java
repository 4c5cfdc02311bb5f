/*
 * Keeps the in-memory contact search state that sits on a native SearchPy index. reload() gathers
 * SearchInfo entries from FriendManager plus a helper entry merged through AvatarLoader, and
 * builds the index handle from them. It then copies the entries into allInfos and splits them into
 * contacts, flaggedInfos and specialInfos. searchByName and searchByCall query that handle, copy
 * priorities back from allInfos by each result's index, and sort. SearchPy.locked is raised for
 * the duration of a reload, and while it is set the getters return null and ranking returns
 * nothing. The singleton exists only after createInstance, and destroy clears it again.
 */
package im.gexin.talk.contact2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.gexin.im.GexinMainService;
import com.gexin.im.R;
import com.gexin.im.ui.AppConfig;
import com.gexin.im.ui.DialogHelper;
import com.gexin.im.ui.calllog.DialPage;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import im.gexin.talk.contact.ContactKey;
import im.gexin.talk.contact.Conversation;
import tina.core.contact.AvatarLoader;
import tokeep.jni.SearchInfo;
import tokeep.jni.SearchPy;
import tokeep.jni.SearchSource;

public class ContactSearcher{
	public static Bitmap defaultAvatar;
	/**
	 * When true, releaseInfos disposes each entry before dropping it. reload and destroy set it,
	 * and resume clears it only when no reload holds the lock.
	 */
	private volatile boolean releasing;
	private SearchPy searchPy;		// 中文检索所用的对象
	private SearchInfo[] allInfos; // 搜索的信息
	/**
	 * -1 means no index exists yet, so reload only disposes a handle once one has been created.
	 */
	private int searchHandle = -1; // 检索屏幕时 C 库用的
	private GexinMainService service;
	/**
	 * When set, the next getTopContacts recomputes every frequency score with the current time and
	 * then clears the flag.
	 */
	public volatile boolean needsTimeUpdate; // 是否需要更新时间
	private volatile byte state = 0;	
	private static ContactSearcher instance; // ContactSearcher 对象 单例
	/**
	 * Holds the element being moved during the pairwise swaps in getTopContacts. It is an instance
	 * field, so that sort shares it across calls.
	 */
	SearchInfo swapTemp = new SearchInfo(); // 排序后要交换SearchInfo的中间对象
	final Comparator contactComparator = new MsgPriorityComparator(this);
	final Comparator dialComparator = new CallPriorityComparator(this);   // 拨号界面核心排序函数
	private SearchInfo[] contacts; // 所有联系人 
	private SearchInfo[] flaggedInfos; // 好友条目
	private SearchInfo[] specialInfos; // 拨号类型的条目
	
	private ContactSearcher(GexinMainService service){
		searchPy = new SearchPy();
		this.service = service;
	}
	
	public static ContactSearcher getInstance(){
		return instance;
	}
	
	/**
	 * Only the first call constructs the searcher; later calls return the existing instance and
	 * ignore their service argument.
	 */
	public static ContactSearcher createInstance(GexinMainService service){
		if(instance == null)
			instance = new ContactSearcher(service);
		return instance;
	}
	
	/**
	 * Decodes the stored photo scaled to AppConfig's avatar size and closes the stream afterwards.
	 * Without a photo it returns one shared default bitmap, decoded lazily on first need.
	 */
	public Bitmap loadAvatar(String key) {
	    InputStream hm = AvatarLoader.getInstance().openPhotoStream(this.service, key);
	    Bitmap bm = null;
	    if (hm != null) {
	      bm = DialogHelper.decodeScaledBitmap(hm, AppConfig.avatarWidth, AppConfig.avatarHeight);
	      try {
	        hm.close();
	      } 
	      catch (IOException e) {
	        e.printStackTrace();
	      }
	    } else {
	      if (defaultAvatar == null) {
	       defaultAvatar = BitmapFactory.decodeResource(service.getResources(), R.drawable.avatar_normal);
	      }
	      bm = defaultAvatar;
	    }
	    return bm;
	}
	

	
	/**
	 * Returns an empty list while the index is missing or locked. Any SearchSource other than
	 * FRIENDS or DIALING also yields an empty list, because the filter below adds nothing for
	 * them.
	 */
	public List getTopContacts(SearchSource searchType) {
		List<SearchInfo> ret = new ArrayList<SearchInfo>();
		if(allInfos == null || SearchPy.locked)
			return ret;
		long now = System.currentTimeMillis();
		for (int i = 0; i < allInfos.length; i++) {
			// Entries without a phone number keep their old scores, but the filter below can still
			// include them if their priority is positive.
			if(allInfos[i].phoneNum == null)
				continue;
			Conversation contact = null;
			// The reference is weak, so a collected conversation leaves the counts and last time
			// at zero for the interaction score.
			if(allInfos[i].contactRef != null){
				contact = (Conversation)allInfos[i].contactRef.get();
			}
			long lastTime = 0;
			int recCount = 0;
	        int sndCount = 0;
			if(contact != null){
				recCount = contact.getRecvCount();
		        sndCount = contact.getSentCount();
				lastTime = contact.getLastTime();
			}
			
			if(needsTimeUpdate)
				allInfos[i].updateFrequencyScore(now);
			allInfos[i].updateInteractionScore(recCount, sndCount,
					lastTime, now);
		}
		needsTimeUpdate = false;
		ArrayList allList = new ArrayList();
		for (int i = 0; i < allInfos.length; i++) {
			// FRIENDS keeps entries with positive msgPriority and DIALING those with positive
			// callPriority, yet the ordering below uses the sum of both.
			if (searchType == SearchSource.FRIENDS) {
				if (allInfos[i].msgPriority > 0) {
					allList.add(allInfos[i]);
				}
			} else if (searchType == SearchSource.DIALING) {
				if (allInfos[i].callPriority > 0) {
					allList.add(allInfos[i]);
				}
			}
		}
		SearchInfo[] tempList = (SearchInfo[])allList.toArray(new SearchInfo[allList.size()]);
		// Each pass pulls the largest remaining sum into slot i, giving a descending order. Sums
		// 5, 9, 2 become 9, 5, 2.
		for (int i = 0; i < allList.size(); i++) {
			for (int j = i + 1; j < allList.size(); j++) {
				if (tempList[i].callPriority + tempList[i].msgPriority < 
						tempList[j].callPriority + tempList[j].msgPriority) {
					this.swapTemp = tempList[i];
					tempList[i] = tempList[j];
					tempList[j] = this.swapTemp;
				}
			}
		}
		ret.clear();
		ret.addAll(Arrays.asList(tempList));
		if(ret.size() > 30)
			ret = ret.subList(0, 30);
		return ret;
	}
	
	public void highlightMatches(ArrayList contacts2, String kw) {
		int i = contacts2.size();
		SearchInfo[] contacts = new SearchInfo[i];
		contacts2.toArray(contacts);
		searchPy.highlightContacts(searchHandle, contacts, 0, contacts.length, kw, "<font color=#D64206>");
		searchPy.highlightCommon(searchHandle, contacts, 0, contacts.length, kw, "<font color=#D64206>");
	}
	
	/**
	 * Every non-null slot is set to null, and dispose is called only while releasing is true. The
	 * array itself stays allocated with empty slots.
	 */
	void releaseInfos(SearchInfo[] infos){
		if(infos != null){
			for(int i = 0; i < infos.length; i++){
				if(infos[i] == null)
					continue;
				if(releasing)
					infos[i].dispose();
				infos[i] = null;
			}
		}
	}
	
	/**
	 * Any other ListKind leaves the array in the order the index returned.
	 */
	public void sortInfos(SearchInfo[] infos, ListKind listType) {
		if (listType == ListKind.DialType) 
			Arrays.sort(infos, this.dialComparator);
		if (listType == ListKind.ContactType) {
			Arrays.sort(infos, this.contactComparator);
		}
	}
	
	public final int[] resolveIds(int[] contactIds){
		return searchPy.mapIds(searchHandle, contactIds);
	}

	public SearchInfo[] searchByName(String kw, int[] contactIds, ListKind listType) {
		// A null id filter is passed as a range of length zero.
		SearchInfo[] result = searchPy.search(searchHandle, kw, contactIds, 0, contactIds != null ? contactIds.length : 0, 0, 0);
		if(result != null){
			searchPy.highlightByName(searchHandle, result, 0, 
					result.length, kw, "<font color=#D64206>");
			searchPy.highlightCommon(searchHandle, result, 0, 
					result.length, kw, "<font color=#D64206>");
			 // The priority comes from allInfos at the entry's index, so that sorting uses the
			 // current score. This relies on index matching the entry's position in allInfos.
			 for (SearchInfo info : result) {
		          info.msgPriority = allInfos[info.index].msgPriority;
		    }
			sortInfos(result, listType);
		}
		return result;
	}

	/**
	 * The lock and the releasing flag go up before the old handle is disposed, so getters and
	 * ranking stop using state that is about to be replaced.
	 */
	public void reload() {
		SearchPy.locked = true;
		releasing = true;
		if (searchPy != null && searchHandle != -1) {
			searchPy.dispose(searchHandle);
		}
		SearchInfo[] localContacts = FriendManager.getInstance()
				.buildSearchInfos();
		// _ret ,retList 类型为SearchInfo
		SearchInfo[] _ret = new SearchInfo[1];
		_ret[0] = new SearchInfo();
		_ret[0].name = service.getString(R.string.helper_name);
		_ret[0].phoneNum = service.getString(R.string.helper_no);
		_ret[0].userType = 4;
		// This is one below Long.MAX_VALUE. With callPriority 0, its sum in getTopContacts
		// outranks any entry whose sum does not overflow.
		_ret[0].msgPriority = 9223372036854775806L;
		_ret[0].callPriority = 0;
		_ret[0].manualAdd = true;
		SearchInfo[] retList = AvatarLoader.getInstance().mergeSearchInfos(_ret, service);
		SearchInfo[] result = null;
		// Merged entries come first, and local entries are renumbered after them. With two merged
		// entries and three local ones, the locals get indexes 2, 3 and 4, and result has length
		// 5.
		if (localContacts != null && retList != null) {
			result = new SearchInfo[localContacts.length + retList.length];
			System.arraycopy(retList, 0, result, 0, retList.length);
			int idx = retList.length;
			for (SearchInfo contact : localContacts) {
				contact.index = (idx++);
			}
			System.arraycopy(localContacts, 0, result, retList.length,
					localContacts.length);
		} else if (localContacts == null && retList != null) {
			result = retList;
		} else if (retList == null && localContacts != null) {
			result = localContacts;
		}
		// With nothing to index, the arrays are cleared and the lock is released. Readiness is
		// still signalled with event 37, so listeners do not wait on an empty contact set.
		if (result == null || result.length == 0) {
			allInfos = null;
			contacts = null;
			SearchPy.locked = false;
			service.contactsReady = true;
			service.postEvent(37, null);
			return;
		}
		searchHandle = searchPy.createIndex(result);
		// allInfos is filled in the same order as the array given to createIndex, so allInfos[k]
		// lines up with the index's entry k that search results point back to.
		allInfos = new SearchInfo[result.length];
		int i = 0;
		for (SearchInfo info : result) {
			allInfos[i] = info.copy();
			i++;
		}
		// -------------------------------------------------------------------------------------------------创建 allInfos
		bindContacts();
		List list1 = new LinkedList();
        List list2 = new LinkedList();
        List list3 = new LinkedList();
		// Dialing entries go to specialInfos and all others to contacts. Non-dialing friend
		// entries also go to flaggedInfos and have their number registered in ContactRegistry.
		for (SearchInfo info : allInfos) {
          if (info.isDialingType()) {
            list3.add(info);
          } else {
            list1.add(info);
          }
          if ((!info.isDialingType()) && (info.isFriendType())) {
            list2.add(info);
            ContactRegistry.getInstance().addKey(info.phoneNum);
          }
        }
        // -------------------------------------------------------------------------------------------------创建 contacts 
        // -------------------------------------------------------------------------------------------------创建 flaggedInfos
        // -------------------------------------------------------------------------------------------------创建 specialInfos
        
        contacts = new SearchInfo[list1.size()];
        flaggedInfos = new SearchInfo[list2.size()];
	    specialInfos = new SearchInfo[list3.size()];
	    
	    list1.toArray(contacts);
        list2.toArray(flaggedInfos);
        list3.toArray(specialInfos);
        
	    list3.clear();
	    list2.clear();
	    list1.clear();

	    // The lock is released only after all three arrays are assigned, because the getters
	    // return null until then.
	    SearchPy.locked = false;
	    service.contactsReady = true;
	    ContactDirectory.refreshIndex(AvatarLoader.getInstance().mergeSearchInfos(null, service));
	    service.postEvent(37, null);
	    service.postEvent(96, null);
	    DialPage.contactIds = null;
	}

	public SearchInfo[] searchByCall(String kw, int[] contactIds, ListKind listType) {
		SearchInfo[] result = searchPy.search(searchHandle, kw, contactIds, 0, 
				contactIds != null ? contactIds.length : 0, 0, 0);
		if(result == null)
			return result;
		for (SearchInfo info : result) {
		      info.callPriority = allInfos[info.index].callPriority;
		}
		sortInfos(result, listType);
		return result;
	}
	
	/**
	 * Refreshes each entry's frequency score with one shared timestamp and attaches a weak
	 * reference to the conversation found by its phone number. It returns false only when allInfos
	 * is null.
	 */
	public boolean bindContacts() {
		boolean success = false;
		if (allInfos != null) {
			long time = System.currentTimeMillis();
			SearchInfo[] infos = allInfos;
			int j = infos.length;
			for (int i = 0; i < j; i++) {
				SearchInfo info = infos[i];
				info.updateFrequencyScore(time);
				Conversation converse = ContactManager.getInstance().getContactByPhone(info.phoneNum);
				info.contactRef = new WeakReference<Conversation>(converse);
			}
			success = true;
		}
		return success;
	}

	/**
	 * Rebuilds flaggedInfos from every entry whose number is in ContactRegistry and adds user type
	 * 2 to each one. Unlike reload, this also takes dialing entries. It does nothing while a
	 * reload holds the lock.
	 */
	public void markFlagged() {
		if(SearchPy.locked)
			return;
		state = 1;
		List ret = new LinkedList();
		if(allInfos != null){
			for(SearchInfo info : allInfos){
				if(ContactRegistry.getInstance().containsKey(info.phoneNum)){
					info.addUserType(2);
					ret.add(info);
				}
			}
			Log.e("xxxxx", "list2.size" + ret.size());
			flaggedInfos = new SearchInfo[ret.size()];
			ret.toArray(flaggedInfos);
		}
	}
	
	/**
	 * Each getter returns null while a reload is running, so callers must handle null even after
	 * the data has been loaded once.
	 */
	public final SearchInfo[] getAllInfos(){
		return SearchPy.locked ? null : allInfos;
	}
	
	public final SearchInfo[] getContacts(){
		return SearchPy.locked ? null : contacts;
	}
	
	public final SearchInfo[] getFlaggedInfos(){
		return SearchPy.locked ? null : flaggedInfos;
	}
	
	public final SearchInfo[] getSpecialInfos(){
		return SearchPy.locked ? null : specialInfos;
	}
	
	/**
	 * Collects up to 20 ContactKeys from the friend ranking. It skips empty numbers, numbers
	 * already in ContactRegistry, one number prefix and four fixed numbers. If skipped entries
	 * leave fewer candidates, the result is simply shorter.
	 */
	public ArrayList getTopFriends() {
		List tempList = getTopContacts(SearchSource.FRIENDS);

		if (tempList == null) {
			return null;
		}

		final int maxItemsFree = 20;

		int maxItems = Math.min(tempList.size(), maxItemsFree);
		ArrayList result = new ArrayList(maxItems);
		
		int itemsFound = 0;
		for (Iterator iterator = tempList.iterator(); iterator.hasNext();) {
			SearchInfo info = (SearchInfo)iterator.next();
			String phoneNum = info.phoneNum;
			if ((phoneNum == null) || (phoneNum.equals("")) || (ContactRegistry.getInstance().containsKey(phoneNum)) || (phoneNum.startsWith("17258")) ||
					("10086".equals(phoneNum)) || ("10010".equals(phoneNum)) || ("10000".equals(phoneNum)) || ("10001".equals(phoneNum))) { 
				continue;
			}
			result.add(new ContactKey(phoneNum, info.name));
			itemsFound++;
			if (itemsFound >= maxItems)
				break;
		}
		return result;
	}

	/**
	 * The singleton is cleared first, so getInstance returns null from here on. releasing is set
	 * around the four releaseInfos calls so that each entry is disposed before the native side is
	 * torn down.
	 */
	public void destroy() {
		instance = null;
		releasing = true;
		releaseInfos(allInfos);
		releaseInfos(contacts);
		releaseInfos(flaggedInfos);
		releaseInfos(specialInfos);
		releasing = false;
		searchPy.disposeAll();
	}

	public void resume() {
		if(!SearchPy.locked)
			releasing = false;
	}
	
}
