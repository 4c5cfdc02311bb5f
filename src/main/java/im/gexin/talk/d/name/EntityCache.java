package im.gexin.talk.d.name;

import im.gexin.talk.contact.Contact;

import java.util.HashMap;
import java.util.Map;

/**
 * Messages being built by a send (a reply with its attachment), held by their local message id.
 */
public class EntityCache {

	private static EntityCache instance;

	private final Map entities = new HashMap();

	public static EntityCache getInstance() {
		if (instance == null) {
			instance = new EntityCache();
		}
		return instance;
	}

	public synchronized void putEntity(int messageId, Contact message) {
		entities.put(Integer.valueOf(messageId), message);
	}
}
