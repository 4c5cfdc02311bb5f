/*
 * Decodes a login reply into a Request and copies its flagged, title and code fields onto the
 * contact as its negative flag, uuid and unread count.
 */
package im.gexin.talk.protocol.login;

import im.gexin.talk.contact.Contact;
import im.gexin.talk.contact.Conversation;
import im.gexin.talk.contact.Request;
import im.gexin.talk.media.MmsManager;
import im.gexin.talk.d.net.HttpJob;

public class LoginRequest extends HttpJob {
	public Request result;
	public Contact contact;
	public Conversation conversation;

	public LoginRequest(String url, Contact contact,
			Conversation conversation) {
		super(url);
		this.contact = contact;
		this.conversation = conversation;
	}

	@Override
	public void parseResponse(byte[] data) {
		success = false;
		// At least 7 bytes are needed so that bytes 5 and 6 can be checked for ok.
		if ((data == null) || (data.length < 7)) {

			return;
		}

		if (data[5] != 'o' || data[6] != 'k') {
			return;
		}
		// Decoding starts at offset 11 and uses the contact's number. Any exception leaves result
		// null and success false, and the contact is only updated when a result comes back.
		try {
			this.result = MmsManager.getInstance().decodeMessage(data, 11,
					contact.getNumber());
			if (result != null) {
				contact.setNegative(this.result.flagged);
				contact.setUuid(this.result.title);
				contact.setUnreadCount(this.result.code);
				success = true;
			}
		} catch (Exception e) {
			this.result = null;
		}
	}

	@Override
	public final int getProgress() {
		return 65552;
	}

}
