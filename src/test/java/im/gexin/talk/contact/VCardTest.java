package im.gexin.talk.contact;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

/** A contact written as a vCard is read back the same. */
@RunWith(RobolectricTestRunner.class)
public class VCardTest {

	private static VCard card() {
		VCard card = new VCard();
		card.fullName = "张三";
		card.names = new String[] { "张三", null, "三", null, "张", null };
		card.phones = new String[][] { { "13800138000", "2" }, { "010-1234;5678", "3" } };
		card.emails = new String[][] { { "zhang@example.com", "1" } };
		card.addresses = new String[][] { { "北京市海淀区", "1", null, null, "中关村大街1号", "北京", null,
				"100080", "中国", null } };
		card.organizations = new String[][] { { "格信", "1", null, "工程师" } };
		card.birthday = "1990-01-02";
		card.note = "line one\nline two: with; marks";
		card.websites = new String[] { "http://example.com/a" };
		card.photo = "AAECAwQF";
		card.nickname = "小张";
		card.hometown = "上海";
		card.gender = 1;
		card.photoTime = 1700000000L;
		card.modifyTime = 1700000100L;
		return card;
	}

	@Test
	public void cardIsReadBackTheSame() throws IOException {
		VCard read = new VCard();
		read.parse(card().serializeAll());

		VCard card = card();
		assertEquals(card.fullName, read.fullName);
		assertArrayEquals(card.names, read.names);
		assertArrayEquals(card.phones, read.phones);
		assertArrayEquals(card.emails, read.emails);
		assertArrayEquals(card.addresses, read.addresses);
		assertArrayEquals(card.organizations, read.organizations);
		assertEquals(card.birthday, read.birthday);
		assertEquals(card.note, read.note);
		assertArrayEquals(card.websites, read.websites);
		assertEquals(card.photo, read.photo);
		assertEquals(card.nickname, read.nickname);
		assertEquals(card.hometown, read.hometown);
		assertEquals(card.gender, read.gender);
		assertEquals(card.photoTime, read.photoTime);
		assertEquals(card.modifyTime, read.modifyTime);
		assertTrue(read.hasImage);
		assertTrue(read.remoteSynced);
		assertEquals(card.getCompleteness(), read.getCompleteness());
	}

	@Test
	public void shortFormLeavesThePhotoOut() throws IOException {
		VCard read = new VCard();
		read.parse(card().serialize(false));
		assertNull(read.photo);
		assertFalse(read.hasImage);
		// the photo time goes only with the photo
		assertEquals(0, read.photoTime);
		assertEquals("张三", read.fullName);
	}

	@Test(expected = IOException.class)
	public void textThatIsNoCardIsRefused() throws IOException {
		new VCard().parse("");
	}
}
