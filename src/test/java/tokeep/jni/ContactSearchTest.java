package tokeep.jni;

import static com.gexin.im.GexinStart.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.gexin.im.GexinMainService;

import im.gexin.talk.contact2.ContactSearcher;
import im.gexin.talk.contact2.FriendManager;
import im.gexin.talk.contact2.ListKind;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The contacts page and the dialler search through ContactSearcher, which indexes with SearchPy. */
@RunWith(RobolectricTestRunner.class)
public class ContactSearchTest {

	private static SearchInfo find(SearchInfo[] hits, String name) {
		if (hits != null) {
			for (SearchInfo hit : hits) {
				if (name.equals(hit.name)) {
					return hit;
				}
			}
		}
		return null;
	}

	@Test
	public void contactsAreFoundByPinyinInitialsT9AndNumber() throws Exception {
		GexinMainService service = stores();
		load(service);
		FriendManager friends = FriendManager.getInstance();
		String[][] people = { { "张三丰", "13800138000" }, { "李四", "13912345678" }, { "Wang Wu", "15000001111" } };
		for (String[] person : people) {
			contact(person[0], person[1]);
			friends.addFriend(person[1], person[0], 1, false, null);
		}
		ContactSearcher searcher = ContactSearcher.getInstance();
		searcher.reload();

		// full pinyin, initials and Chinese text, highlighted in the name
		SearchInfo[] hits = searcher.searchByName("zhangs", null, ListKind.ContactType);
		assertEquals("<font color=#D64206>张三</font>丰", find(hits, "张三丰").dyeName);
		assertNull(find(hits, "李四"));
		hits = searcher.searchByName("zsf", null, ListKind.ContactType);
		assertEquals("<font color=#D64206>张三丰</font>", find(hits, "张三丰").dyeName);
		hits = searcher.searchByName("三丰", null, ListKind.ContactType);
		assertEquals("张<font color=#D64206>三丰</font>", find(hits, "张三丰").dyeName);
		assertNull(searcher.searchByName("zhangx", null, ListKind.ContactType));

		// the dialler: T9 keys over the pinyin (l=5 i=4), and digits of the number
		hits = searcher.searchByCall("54", null, ListKind.DialType);
		assertEquals(MatchType.NameMatch, find(hits, "李四").matchType);
		hits = searcher.searchByCall("2345", null, ListKind.DialType);
		assertEquals(MatchType.PhoneMatch, find(hits, "李四").matchType);

		// the list is in pinyin order and the letter bar points into it
		SearchInfo[] contacts = searcher.getContacts();
		int[] ids = new int[contacts.length];
		int li = -1;
		for (int i = 0; i < contacts.length; i++) {
			ids[i] = contacts[i].index;
			if ("李四".equals(contacts[i].name)) {
				li = i;
			}
		}
		int[] letters = searcher.resolveIds(ids);
		assertNotNull(letters);
		assertEquals(li, letters['l' - 'a']);
		assertEquals(-1, letters['q' - 'a']);
	}
}
