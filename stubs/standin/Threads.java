// Part of the stand-ins for Android's SMS and MMS providers (SmsProvider, MmsProvider): the
// conversation thread ids both give out, one per address, as the telephony provider does.
package standin;

import java.util.HashMap;
import java.util.Map;

final class Threads {

	private static final Map ids = new HashMap();

	private Threads() {
	}

	/** The thread id of an address (digits compared), made on first use. */
	static synchronized long idFor(String address) {
		String key = address == null ? "" : address.replaceAll("[^0-9+,]", "");
		if (key.startsWith("+86")) key = key.substring(3);
		Long id = (Long) ids.get(key);
		if (id == null) {
			id = Long.valueOf(ids.size() + 1);
			ids.put(key, id);
		}
		return id.longValue();
	}
}
