package im.gexin.talk.d.name;

import java.util.HashMap;
import java.util.Map;

/**
 * Strings held by a message number and a name, such as the URL of each named part of an MMS
 * (filled from the message's JSON labels).
 */
public class KeyedStringCache {

	private static KeyedStringCache instance;

	private final Map values = new HashMap();

	public static KeyedStringCache getInstance() {
		if (instance == null) {
			instance = new KeyedStringCache();
		}
		return instance;
	}

	public synchronized void put(long number, String name, String value) {
		values.put(number + "/" + name, value);
	}

	/** The value put under this number and name, or null. */
	public synchronized String get(long number, String name) {
		return (String) values.get(number + "/" + name);
	}
}
