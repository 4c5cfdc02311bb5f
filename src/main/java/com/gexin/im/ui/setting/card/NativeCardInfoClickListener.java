package com.gexin.im.ui.setting.card;

import android.view.View;

import im.gexin.talk.contact.VCard;
import im.gexin.talk.contact2.UserProfileStore;

/**
 * Set on the info row only while the conversation has flag bit 2. It repeats the arrow_view steps
 * of CardActionListener.
 */
class NativeCardInfoClickListener
	implements View.OnClickListener
{
	
	final NativeCardView owner;
	
	NativeCardInfoClickListener(NativeCardView owner)
	{
		this.owner = owner;
	}
	

	@Override
	public void onClick(View v)
	{
		if (this.owner.activity.friendCardPage == null)
		{
			this.owner.activity.friendCardPage = new ContactCard(this.owner.activity);
			this.owner.activity.friendCardPage.createView(this.owner.activity);
		}
		VCard vcard = UserProfileStore.getInstance().loadProfile(this.owner.phoneNumber, true);
		// With no profile yet, a progress dialog is shown and the page stays. progressDialog must
		// be non-null after showProgress.
		if (vcard == null)
		{
			if (this.owner.activity.friendCardPage.progressDialog == null)
			{
				this.owner.activity.friendCardPage.showProgress();
			}
			if (!this.owner.activity.friendCardPage.progressDialog.isShowing())
			{
				this.owner.activity.friendCardPage.progressDialog.show();
			}
		}
		else
		{
			this.owner.activity.friendCardPage.currentContact = vcard;
			this.owner.activity.friendCardPage.setUserId(this.owner.phoneNumber);
			this.owner.activity.switchPage(156, 155);
		}
	}
}
