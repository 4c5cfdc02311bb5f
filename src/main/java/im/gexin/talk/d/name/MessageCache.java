package im.gexin.talk.d.name;

import im.gexin.talk.contact.Contact;

import java.util.HashMap;
import java.util.Map;

/**
 * Messages held by number (the MMS or server message id) so that later events can find them:
 * sent ones, and received ones still pending. Messages without a number are not held.
 */
public class MessageCache {

	private static MessageCache instance;

	private final Map sent = new HashMap();
	private final Map pending = new HashMap();

	public static MessageCache getInstance() {
		if (instance == null) {
			instance = new MessageCache();
		}
		return instance;
	}

	/** With replace false, a message already held under the same number stays. */
	public synchronized void putSent(Contact message, boolean replace) {
		if (message != null && message.getNumber() != 0) {
			put(sent, message.getNumber(), message, replace);
		}
	}

	public synchronized void putSent(long number, Contact message) {
		if (message != null) {
			sent.put(Long.valueOf(number), message);
		}
	}

	/** With replace false, a message already held under the same number stays. */
	public synchronized void putReceived(Contact message, boolean replace) {
		if (message != null && message.getNumber() != 0) {
			put(pending, message.getNumber(), message, replace);
		}
	}

	/** Removes and returns the sent message held under this number, or null. */
	public synchronized Contact takeSent(long number) {
		return (Contact) sent.remove(Long.valueOf(number));
	}

	/** Removes and returns the received message held under this number, or null. */
	public synchronized Contact takePending(long number) {
		return (Contact) pending.remove(Long.valueOf(number));
	}

	public synchronized void clear() {
		sent.clear();
		pending.clear();
	}

	private static void put(Map map, long number, Contact message, boolean replace) {
		Long key = Long.valueOf(number);
		if (replace || !map.containsKey(key)) {
			map.put(key, message);
		}
	}
}
