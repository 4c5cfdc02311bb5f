package im.gexin.talk.d.name;

import java.util.HashMap;
import java.util.Map;

import tina.core.message.SendMessageTask;

/**
 * Device SMS sends parked under their message id while they wait for the user's answer (the
 * confirm or permission dialog); take hands one out once.
 */
public class ResponseCache {

	private static ResponseCache instance;

	private final Map tasks = new HashMap();

	public static ResponseCache getInstance() {
		if (instance == null) {
			instance = new ResponseCache();
		}
		return instance;
	}

	public synchronized void put(long messageId, SendMessageTask task) {
		tasks.put(Long.valueOf(messageId), task);
	}

	/** Removes and returns the task parked under this id, or null. */
	public synchronized SendMessageTask take(long messageId) {
		return (SendMessageTask) tasks.remove(Long.valueOf(messageId));
	}
}
