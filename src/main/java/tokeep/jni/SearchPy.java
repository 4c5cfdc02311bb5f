package tokeep.jni;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/**
 * Contact search over SearchInfo arrays, in Java with pinyin from pinyin4j (its native library is
 * absent). An index is made by createIndex and named by the handle it returns (-1 = none).
 * <p>
 * A name is a row of tokens: each Han character gives its pinyin syllables (every reading of a
 * polyphone), each letter or digit stands for itself; other characters are skipped. A key matches
 * a name when it runs over consecutive tokens taking a prefix of one syllable of each (so full
 * pinyin "zhangsan", initials "zs" and mixes "zhangs" all match 张三); a key of digits also
 * matches as T9 keys (2 = abc ... 9 = wxyz) and as a substring of the phone number; a key with Han
 * characters matches as a substring of the name.
 */
public class SearchPy {

	/** Set while ContactSearcher rebuilds its arrays; readers return null meanwhile. */
	public static volatile boolean locked;

	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

	private static final String T9 = "22233344455566677778889999";

	private static final Map indexes = new HashMap();

	private static int nextHandle;

	static {
		FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/** One indexed name: its tokens and the character each token stands at. */
	static final class Entry {
		final SearchInfo info;
		final String[][] syllables;
		final int[] positions;
		final int letter;
		final String key;

		Entry(SearchInfo info) {
			this.info = info;
			String name = info.name == null ? "" : info.name;
			List syl = new ArrayList();
			List pos = new ArrayList();
			for (int i = 0; i < name.length(); i++) {
				String[] readings = readings(name.charAt(i));
				if (readings != null) {
					syl.add(readings);
					pos.add(Integer.valueOf(i));
				}
			}
			syllables = (String[][]) syl.toArray(new String[syl.size()][]);
			positions = new int[pos.size()];
			for (int i = 0; i < positions.length; i++) {
				positions[i] = ((Integer) pos.get(i)).intValue();
			}
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < syllables.length; i++) {
				sb.append(syllables[i][0]).append(' ');
			}
			key = sb.toString();
			char first = key.length() > 0 ? key.charAt(0) : '#';
			letter = first >= 'a' && first <= 'z' ? first - 'a' : 26;
		}
	}

	/** Pinyin readings of a Han character, the lower-case character for a letter or digit, else null. */
	static String[] readings(char c) {
		if (c < 0x80) {
			return Character.isLetterOrDigit(c) ? new String[] { String.valueOf(Character.toLowerCase(c)) } : null;
		}
		String[] pinyin = null;
		try {
			pinyin = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
		} catch (Exception ex) {
		}
		if (pinyin == null || pinyin.length == 0) {
			return Character.isLetterOrDigit(c) ? new String[] { String.valueOf(Character.toLowerCase(c)) } : null;
		}
		Set unique = new LinkedHashSet(Arrays.asList(pinyin));
		return (String[]) unique.toArray(new String[unique.size()]);
	}

	/**
	 * Sorts the array in place by pinyin (letters A-Z, then the rest), setting each entry's cOrder
	 * and index to its new position, and indexes it. Returns the handle, or -1 for a null array.
	 */
	public int createIndex(SearchInfo[] infos) {
		if (infos == null) {
			return -1;
		}
		final Entry[] entries = new Entry[infos.length];
		for (int i = 0; i < infos.length; i++) {
			entries[i] = new Entry(infos[i]);
		}
		Arrays.sort(entries, new java.util.Comparator() {
			@Override
			public int compare(Object a, Object b) {
				Entry x = (Entry) a;
				Entry y = (Entry) b;
				if (x.letter != y.letter) {
					return x.letter - y.letter;
				}
				int c = x.key.compareTo(y.key);
				if (c != 0) {
					return c;
				}
				String nx = x.info.name == null ? "" : x.info.name;
				String ny = y.info.name == null ? "" : y.info.name;
				return nx.compareTo(ny);
			}
		});
		for (int i = 0; i < entries.length; i++) {
			entries[i].info.cOrder = i;
			entries[i].info.index = i;
		}
		Arrays.sort(infos, new CallOrderComparator());
		synchronized (indexes) {
			int handle = nextHandle++;
			indexes.put(Integer.valueOf(handle), entries);
			return handle;
		}
	}

	public void dispose(int handle) {
		synchronized (indexes) {
			indexes.remove(Integer.valueOf(handle));
		}
	}

	public void disposeAll() {
		synchronized (indexes) {
			indexes.clear();
		}
	}

	/** The entries of an index, each at its own index. */
	private static Entry[] get(int handle) {
		synchronized (indexes) {
			return (Entry[]) indexes.get(Integer.valueOf(handle));
		}
	}

	/** The entry whose index is i, or null. */
	private static Entry entry(Entry[] entries, int i) {
		return i >= 0 && i < entries.length ? entries[i] : null;
	}

	/**
	 * Entries that match key, in cOrder, as copies (with cOrder and matchType set). Only the
	 * entries whose index is in filter[from, from + count) are looked at, or all of them when filter
	 * is null; skip drops that many hits first and limit (when above 0) caps them. Null when
	 * nothing matches.
	 */
	public SearchInfo[] search(int handle, String key, int[] filter, int from, int count, int skip,
			int limit) {
		Entry[] entries = get(handle);
		if (entries == null || key == null) {
			return null;
		}
		String k = normalize(key);
		List candidates = new ArrayList();
		if (filter == null) {
			candidates.addAll(Arrays.asList(entries));
		} else {
			for (int i = from; i < from + count && i < filter.length; i++) {
				Object e = entry(entries, filter[i]);
				if (e != null && !candidates.contains(e)) {
					candidates.add(e);
				}
			}
		}
		List hits = new ArrayList();
		for (int i = 0; i < candidates.size(); i++) {
			Entry e = (Entry) candidates.get(i);
			MatchType type = null;
			if (matchName(e, k) != null) {
				type = MatchType.NameMatch;
			} else if (matchPhone(e.info.phoneNum, k) != null) {
				type = MatchType.PhoneMatch;
			}
			if (type != null) {
				SearchInfo copy = e.info.copy();
				copy.cOrder = e.info.cOrder;
				copy.matchType = type;
				hits.add(copy);
			}
		}
		if (hits.size() <= skip) {
			return null;
		}
		SearchInfo[] result = (SearchInfo[]) hits.toArray(new SearchInfo[hits.size()]);
		Arrays.sort(result, new CallOrderComparator());
		int end = limit > 0 ? Math.min(result.length, skip + limit) : result.length;
		return Arrays.copyOfRange(result, skip, end);
	}

	/** Sets dyeName of infos[from, to) to the name with the matched part wrapped in openTag; null where the name does not match. */
	public void highlightByName(int handle, SearchInfo[] infos, int from, int to, String key,
			String openTag) {
		String k = normalize(key);
		for (int i = from; i < to && i < infos.length; i++) {
			SearchInfo info = infos[i];
			if (info == null || info.name == null || k.length() == 0) {
				continue;
			}
			int[] range = matchName(new Entry(info), k);
			info.dyeName = range == null ? null : dye(info.name, range[0], range[1], openTag);
		}
	}

	/** As highlightByName, for the dial page's hits (its key is T9 digits). */
	public void highlightContacts(int handle, SearchInfo[] infos, int from, int to, String key,
			String openTag) {
		highlightByName(handle, infos, from, to, key, openTag);
	}

	/** Sets dyePhone of infos[from, to) to the number with the matched digits wrapped in openTag; null where it does not match. */
	public void highlightCommon(int handle, SearchInfo[] infos, int from, int to, String key,
			String openTag) {
		String k = normalize(key);
		for (int i = from; i < to && i < infos.length; i++) {
			SearchInfo info = infos[i];
			if (info == null || info.phoneNum == null || k.length() == 0) {
				continue;
			}
			int[] range = matchPhone(info.phoneNum, k);
			info.dyePhone = range == null ? null : dye(info.phoneNum, range[0], range[1], openTag);
		}
	}

	/**
	 * Letter positions for a list given by its entries' indexes: 27 slots (A-Z, then '#' for the
	 * rest), each the position in the list of the first entry whose name starts with that letter
	 * (in pinyin), or -1.
	 */
	public int[] mapIds(int handle, int[] ids) {
		Entry[] entries = get(handle);
		if (entries == null || ids == null) {
			return null;
		}
		int[] positions = new int[27];
		Arrays.fill(positions, -1);
		for (int i = 0; i < ids.length; i++) {
			Entry e = entry(entries, ids[i]);
			if (e != null && positions[e.letter] == -1) {
				positions[e.letter] = i;
			}
		}
		return positions;
	}

	private static String normalize(String key) {
		if (key == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(key.length());
		for (int i = 0; i < key.length(); i++) {
			char c = key.charAt(i);
			if (!Character.isWhitespace(c)) {
				sb.append(Character.toLowerCase(c));
			}
		}
		return sb.toString();
	}

	private static boolean isDigits(String k) {
		for (int i = 0; i < k.length(); i++) {
			if (k.charAt(i) < '0' || k.charAt(i) > '9') {
				return false;
			}
		}
		return k.length() > 0;
	}

	/**
	 * The matched character range [start, end] of the name, or null: a substring of the name for a
	 * key with characters beyond ASCII, else the key over the pinyin tokens, then (a digit key) as
	 * T9 keys over them.
	 */
	static int[] matchName(Entry e, String k) {
		String name = e.info.name;
		if (name == null) {
			return null;
		}
		for (int i = 0; i < k.length(); i++) {
			if (k.charAt(i) >= 0x80) {
				int at = name.toLowerCase().indexOf(k);
				return at < 0 ? null : new int[] { at, at + k.length() - 1 };
			}
		}
		int[] range = matchTokens(e, k, false);
		if (range == null && isDigits(k)) {
			range = matchTokens(e, k, true);
		}
		return range;
	}

	private static int[] matchTokens(Entry e, String k, boolean t9) {
		if (k.length() == 0) {
			return null;
		}
		for (int start = 0; start < e.syllables.length; start++) {
			int end = matchFrom(e.syllables, start, k, 0, t9);
			if (end >= 0) {
				return new int[] { e.positions[start], e.positions[end] };
			}
		}
		return null;
	}

	/** The last token used when k[pos..] runs over tokens from t on, or -1. */
	private static int matchFrom(String[][] tokens, int t, String k, int pos, boolean t9) {
		if (t >= tokens.length) {
			return -1;
		}
		String[] readings = tokens[t];
		for (int r = 0; r < readings.length; r++) {
			String s = readings[r];
			int n = 0;
			while (n < s.length() && pos + n < k.length() && same(s.charAt(n), k.charAt(pos + n), t9)) {
				n++;
				if (pos + n == k.length()) {
					return t;
				}
				int end = matchFrom(tokens, t + 1, k, pos + n, t9);
				if (end >= 0) {
					return end;
				}
			}
		}
		return -1;
	}

	private static boolean same(char letter, char key, boolean t9) {
		if (!t9 || letter < 'a' || letter > 'z') {
			return letter == key;
		}
		return T9.charAt(letter - 'a') == key;
	}

	/** The range [start, end] of the phone number holding the key's digits in a row, or null. */
	static int[] matchPhone(String phone, String k) {
		if (phone == null || !isDigits(k)) {
			return null;
		}
		StringBuilder digits = new StringBuilder();
		List where = new ArrayList();
		for (int i = 0; i < phone.length(); i++) {
			char c = phone.charAt(i);
			if (c >= '0' && c <= '9') {
				digits.append(c);
				where.add(Integer.valueOf(i));
			}
		}
		int at = digits.indexOf(k);
		if (at < 0) {
			return null;
		}
		return new int[] { ((Integer) where.get(at)).intValue(),
				((Integer) where.get(at + k.length() - 1)).intValue() };
	}

	/** text with [start, end] wrapped in openTag and its closing tag. */
	static String dye(String text, int start, int end, String openTag) {
		int nameEnd = 1;
		while (nameEnd < openTag.length() && Character.isLetter(openTag.charAt(nameEnd))) {
			nameEnd++;
		}
		String close = "</" + openTag.substring(1, nameEnd) + ">";
		return text.substring(0, start) + openTag + text.substring(start, end + 1) + close
				+ text.substring(end + 1);
	}
}
