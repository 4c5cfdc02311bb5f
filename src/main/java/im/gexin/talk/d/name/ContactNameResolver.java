/*
 * Turns a session id string into a display name, checking a fixed list of exact ids and id
 * prefixes first, then the friend list, then the AvatarLoader cache. getDisplayName works on a
 * Conversation and also adds flags to it that record which kind of id it is; lookupName gives the
 * same kinds of names for a bare id without touching any conversation. Names for ids whose first
 * eight characters are in nameMap get an "@" suffix from that map. One instance is shared through
 * getOrCreate, and getInstance returns null until that has run.
 */
package im.gexin.talk.d.name;

import android.content.Context;

import com.gexin.im.GexinMainService;
import com.gexin.im.R;

import im.gexin.talk.contact.Contact;
import im.gexin.talk.contact.Conversation;
import im.gexin.talk.contact2.FriendManager;

import java.util.Hashtable;

import tina.core.contact.AvatarLoader;

/**
 * 根据会话或ID解析联系人的显示名称。
 */
public class ContactNameResolver {

	/**
	 * Source of the string resources, and the context handed to AvatarLoader by getNameById.
	 */
	private GexinMainService service;

	private static ContactNameResolver instance;
	
	/** 联系人前缀与其后缀 */ 
	private Hashtable nameMap;
	/** 联系人前缀与其类型标记 */
	private Hashtable typeMap;
	
	private ContactNameResolver(GexinMainService service) {
		this.service = service;

		initMaps();
	}


	/** 返回此类的单例，尚未创建时为null。 */
	public static ContactNameResolver getInstance() {
		return instance;
	}

	/** 返回此类的实例，必要时创建。 */
	public static ContactNameResolver getOrCreate(GexinMainService service) {
		if (instance == null) {
			instance = new ContactNameResolver(service);
		}

		return instance;
	}
	
	/** 返回会话的名字，并根据ID为会话添加标记。 */
	public String getDisplayName(Context context, Conversation conv) {
		String name = null;
		if (conv == null) return name;
		
		String sid = conv.getKey();
		
		if (sid == null || sid.equals("")) {
			name = this.service.getResources().getString(R.string.no_name);
		} else if(sid.equals("17258000")) {
			conv.addFlag(2);
			name = this.service.getString(R.string.helper_name);
		} else if(sid.equals(this.service.getResources().getString(R.string.weibo_helper_no))) {
			conv.addFlag(2);
			conv.addFlag(3);
			name = this.service.getResources().getString(R.string.weibo_helper);
		}else if(sid.startsWith("1725860001")){
			//物流快讯
			conv.addFlag(2);
			conv.addFlag(4);
			name = "物流快讯";
		}else if(sid.startsWith("1725860002")){
			//宝贝动态
			conv.addFlag(2);
			conv.addFlag(4);
			name = "宝贝动态";
		}else if(sid.startsWith("1725860003")){
			//交易周报
			conv.addFlag(2);
			conv.addFlag(4);
			name = "交易周报";
		}else if(sid.startsWith("1725860004")){
			//秒杀预报
			conv.addFlag(2);
			conv.addFlag(4);
			name = "秒杀预报";
		}else if(sid.startsWith("1725860005")){
			//今日团购
			conv.addFlag(2);
			conv.addFlag(4);
			name = "今日团购";
		}else if(sid.startsWith("1725860007")){
			//淘商讯
			conv.addFlag(2);
			conv.addFlag(4);
			name = "淘商讯";
		}else {
			// Ids with this prefix that have a usable name return early here; otherwise control
			// drops to the general 17258 branch below, which adds "@微博" from nameMap.
			if(sid.startsWith("17258500")) {
				// 微博帐号
				conv.addFlag(2);
				conv.addFlag(3);
				
				Contact contact = conv.latestMessage();
				// With no latest message, or one of type 2, the name comes from the friend list
				// with "@微博" added, or else from the conversation's cached name.
				if (contact == null || contact.getType() == 2) {
					// 去好友表中取
					name = FriendManager.getInstance().getNameOf(conv);
					if (name != null) {
						return name.concat("@微博");
					}
					else if (conv.getCachedName() != null) {
						return conv.getCachedName();
					}
					
				} else {
					name = contact.getDisplayName();
					if (name != null) {
						// Only the text before the first '[' is kept, so "Alice[x]" gives
						// "Alice@微博"; a name without '[' falls through.
						int idx = name.indexOf('[');
						if (idx >= 0) {
							return name.substring(0, idx).concat("@微博");
						}
					}
				}
			} 
		
			// For example, id "172581001234" has prefix "17258100", so a friend name "Bob" becomes
			// "Bob@傲"; ids whose prefix is not in nameMap keep the bare name.
			if (sid.length() > 8 && sid.startsWith("17258")) {
				String prefix = sid.substring(0, 8); // 取前缀
				String extra = getSuffix(prefix);
				
				// 去好友表中取
				name = FriendManager.getInstance().getNameOf(conv);
				if (name == null) {
					// 去AvatarLoader中取
					name = AvatarLoader.getInstance().lookupDisplayName(context, sid);
					// Type flags are added only when the friend list had no name.
					if (getTypeCode(prefix) != null) {
						conv.addFlag(2);
						conv.addFlag(getTypeCode(prefix).byteValue());
					}
				}
				
				if (name != null && extra != null) {
					name = name.concat("@").concat(extra);
				}
			} else {	
				// 去AvatarLoader中取
				name = AvatarLoader.getInstance().lookupDisplayName(context, sid);
			}
		}

		return name;
	}

	/** 根据ID返回名称。 */
	public String getNameById(String sid) {
		return lookupName(sid, service);
	}
	
	/** 根据ID返回名称，不修改任何会话标记。 */
	public String lookupName(String sid, Context context) {
        String name = null;
		
		if (sid == null || sid.equals("")) {
			name = this.service.getResources().getString(R.string.no_name);
		} else if(sid.equals("17258000")) {
			name = this.service.getString(R.string.helper_name);
		} else if (sid.length() > 8 && sid.startsWith("17258")) {
			if(sid.equals("17258000")) {
				name = this.service.getString(R.string.helper_name);
			} else if(sid.equals(this.service.getResources().getString(R.string.weibo_helper_no))) {
				name = this.service.getResources().getString(R.string.weibo_helper);
			}else if(sid.startsWith("1725860001")){
				//物流快讯
				name = "物流快讯";
			}else if(sid.startsWith("1725860002")){
				//宝贝动态
				name = "宝贝动态";
			}else if(sid.startsWith("1725860003")){
				//交易周报
				name = "交易周报";
			}else if(sid.startsWith("1725860004")){
				//秒杀预报
				name = "秒杀预报";
			}else if(sid.startsWith("1725860005")){
				//今日团购
				name = "今日团购";
			}else if(sid.startsWith("1725860007")){
				//淘商讯
				name = "淘商讯";
			}else {
				String prefix = sid.substring(0, 8); // 取前缀
				
				// 去好友表中取
				name = FriendManager.getInstance().resolveName(sid,null);
				if (name == null) {
					// 去AvatarLoader中取
					name = AvatarLoader.getInstance().lookupDisplayName(context, sid);
				}
				String extra = getSuffix(prefix);
				if (name != null && extra != null) {
					name = name.concat("@").concat(extra);
				}					
			}
		} else {	
			// 去AvatarLoader中取
			name = AvatarLoader.getInstance().lookupDisplayName(context, sid);
		}
		
        return name;
	}	


	/** 获取联系人的尾巴。 */
	String getSuffix(String prefix) {
		if (prefix == null) return null;
        return (String) this.nameMap.get(prefix);
	}
	
	/** 初始化添加到名字后面的标记。 */
	void initMaps() {
		// Both maps are keyed by the same eight-character id prefixes; a prefix missing from a map
		// yields null from getSuffix or getTypeCode.
		this.nameMap = new Hashtable(3);
		this.nameMap.put("17258100", "傲");
		this.nameMap.put("17258400", "Lava");
		this.nameMap.put("17258500", "微博");
		
		/** 类型定义 */
		this.typeMap = new Hashtable(3);
		this.typeMap.put("17258100", (byte) 5);
		this.typeMap.put("17258400", (byte) 6);
		this.typeMap.put("17258500", (byte) 3);
	}

	/** 获取联系人类型的Flag。 */
	Byte getTypeCode(String prefix) {
		if (prefix == null) return null;
        return (Byte) this.typeMap.get(prefix);
	}

}
