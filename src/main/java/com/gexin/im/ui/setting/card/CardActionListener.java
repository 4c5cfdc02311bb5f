/*
 * Handles taps on the native card's buttons by switching on the view id: edit or add contact, open
 * the online profile, message, call, or update an existing system contact. Each branch reaches
 * shared state through owner.activity. The edit page and the online card page are each created the
 * first time they are needed and reused after that.
 */
package com.gexin.im.ui.setting.card;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.gexin.im.R;
import im.gexin.talk.contact.Conversation;
import im.gexin.talk.contact.VCard;
import im.gexin.talk.contact2.ResourceHolder;
import im.gexin.talk.contact2.SortedContactSearcher;
import im.gexin.talk.contact2.UserProfileStore;

class CardActionListener
	implements View.OnClickListener
{

	final NativeCardView owner;

	CardActionListener(NativeCardView owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.edit_button:
		case R.id.add_contact_button:
			// The edit page and its view are built only once; later taps reuse the page and only
			// set the phone number.
			if (this.owner.activity.contactEditPage == null && this.owner.activity.contactEditPage == null)
			{
				this.owner.activity.contactEditPage = new NativeCardPage(this.owner.activity);
				this.owner.activity.contactEditPage.createView(this.owner.activity);
			}
			this.owner.activity.contactEditPage.setPhone(this.owner.phoneNumber);
			this.owner.activity.switchPage(156, 157);
			break;

		case R.id.arrow_view:
			if (this.owner.activity.onlineCardPage == null)
			{
				this.owner.activity.onlineCardPage = new ContactCard(this.owner.activity);
				this.owner.activity.onlineCardPage.createView(this.owner.activity);
			}
			VCard vcard = UserProfileStore.getInstance().loadProfile(this.owner.phoneNumber, true);
			// When the profile is null the page stays where it is and only the progress dialog is
			// shown. showProgress is expected to create progressDialog, because the next line
			// dereferences it.
			if (vcard == null)
			{
				if (this.owner.activity.onlineCardPage.progressDialog == null)
				{
					this.owner.activity.onlineCardPage.showProgress();
				}
				if (!this.owner.activity.onlineCardPage.progressDialog.isShowing())
				{
					this.owner.activity.onlineCardPage.progressDialog.show();
				}
			}
			else
			{
				this.owner.activity.onlineCardPage.currentContact = vcard;
				this.owner.activity.onlineCardPage.setUserId(this.owner.phoneNumber);
				this.owner.activity.switchPage(156, 155);
			}
			break;
		case R.id.message_button:
			// If a conversation exists for the number, it becomes the activity's conversation. A
			// bundle with cmd 9, its conversation id and its key is broadcast, and then the chat
			// page opens. If there is none, the new message page opens with the number as both tag
			// arguments.
			Conversation contact = SortedContactSearcher.getInstance().getContactByPhone(this.owner.phoneNumber);
			if (contact != null)
			{
				this.owner.activity.setConversation(contact);
				Bundle bundle = new Bundle();
				bundle.putInt("cmd", 9);
				bundle.putInt("cID", contact.getConversationId());
				bundle.putString("phone", contact.getKey());
				this.owner.activity.sendBundleBroadcast(bundle);
				this.owner.activity.switchPage(156, 131);
				this.owner.activity.chatContentsPage.show();
			}
			else
			{
				this.owner.activity.switchPage(156, 27);
				this.owner.activity.newMsgPage.addContactTag(this.owner.phoneNumber, this.owner.phoneNumber);
				this.owner.activity.newMsgPage.show();
			}
			break;

		case R.id.call_button:
			String phoneTmp = this.owner.phoneNumber;
			// The helper number is dialled as the support number instead.
			if (ResourceHolder.resources.getString(R.string.helper_no).equals(phoneTmp))
			{
				phoneTmp = ResourceHolder.resources.getString(R.string.support_tel);
			}
			try
			{
				Uri uri = Uri.parse("tel:" + phoneTmp);
				Intent intent = new Intent("android.intent.action.CALL", uri);
				this.owner.activity.startActivity(intent);
			}
			catch (SecurityException localSecurityException)
			{
				localSecurityException.printStackTrace();
			}
			break;
			
		case R.id.update_exist_button:
			// Hands the number to the system insert-or-edit contact screen as the "phone" extra.
			Intent intent = new Intent("android.intent.action.INSERT_OR_EDIT");
			intent.setType("vnd.android.cursor.item/contact");
			intent.putExtra("phone", this.owner.phoneNumber);
			this.owner.activity.startActivity(intent);
			break;
		}
	}
}
