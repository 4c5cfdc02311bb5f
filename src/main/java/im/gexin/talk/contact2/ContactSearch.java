/*
 * Keeps static shared state: two lazily created singletons and one native pinyin index, identified
 * by searchId, with -1 meaning no index exists. getFactory must run before getInstance can return
 * anything, because getInstance only wraps a factory that already exists. The first search builds
 * the index through updateNames, and later searches reuse it until updateNames is called again.
 */
package im.gexin.talk.contact2;

import com.gexin.im.GexinMainService;

import java.util.ArrayList;
import java.util.List;

import tokeep.jni.SearchInfo;
import tokeep.jni.SearchPy;

import im.gexin.talk.contact.Contact;
import im.gexin.talk.d.name.ContactNameResolver;

/**
 * Pinyin search backed by the native SearchPy index.
 */
public abstract class ContactSearch {
	private static ContactSearchDelegate wrapper;
	private static SmsMessageStore factory;
	
	/**
	 * Returns null until getFactory has set the factory. After that, the first call builds the
	 * delegate and every later call returns that same object.
	 */
	public static ContactSearch getInstance() {
		if (null == wrapper && null != factory)
			wrapper = new ContactSearchDelegate(factory);
		return wrapper;
	}
	
	/**
	 * Only the first call's service is used; later calls ignore their argument and return the
	 * existing store.
	 */
	public static SmsMessageStore getFactory(GexinMainService s) {
		if (null == factory)
			factory = new SmsMessageStore(s);
		return factory;
	}
	
	public static List results = new ArrayList();

	private static int searchId = -1;
	private static SearchPy searchPy = new SearchPy();

	public abstract Contact getMessage(int search_id);
	
	/**
	 * Every entry is renamed before indexing, so the index holds resolved names rather than
	 * whatever the caller supplied. A null list returns early and leaves the current index
	 * untouched.
	 */
	public static void updateNames(SearchInfo[] list) {
		if (null == list)
			return;
		for (SearchInfo info : list) {
			info.name = ContactNameResolver.getInstance().getNameById(info.phoneNum);
		}
		
		if (null == searchPy) {
			searchPy = new SearchPy();
		}
		// An existing index is disposed before the new id overwrites searchId, so only one native
		// index stays live.
		if (searchId != -1) {
			searchPy.dispose(searchId);
		}
		searchId = searchPy.createIndex(list);
	}

	/**
	 * The first search builds the index from ContactDirectory. Matches get two native highlight
	 * passes with the font tag. Returns null when nothing matches.
	 */
	public SearchInfo[] search(String key, int[] addresses, ListKind pickMode) {
		if (searchId == -1) {
			ContactDirectory cs = ContactDirectory.getInstance();
			updateNames(cs.loadSearchInfos());
		}

		// The address count passed is the array's length, or 0 when the array is null.
		SearchInfo[] searchInfos = searchPy.search(searchId, key, addresses, 0, addresses != null ? addresses.length : 0, 0, 0);
		SearchInfo[] resultInfos = null;
		if (searchInfos != null) {
			resultInfos = searchInfos;
			// Both highlight passes run over the whole result array with the same key and tag.
			searchPy.highlightByName(searchId, resultInfos, 0, resultInfos.length, key, "<font color=#D64206>");
			searchPy.highlightCommon(searchId, resultInfos, 0, resultInfos.length, key, "<font color=#D64206>");
		}
		
		return resultInfos;
	}
	
	/**
	 * Only the singletons are cleared; searchId and the native index survive, so the next search
	 * reuses the old index.
	 */
	public void reset() {
		wrapper = null;
		factory = null;
	}
}
