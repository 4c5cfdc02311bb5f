/*
 * Opens the online profile for the card's phone number, using the same steps as the arrow tap in
 * CardActionListener. The online card page is created once and reused. If loadProfile returns a
 * profile, it becomes the page's current contact and the view switches. If it returns null, only
 * the progress dialog is shown.
 */
package com.gexin.im.ui.setting.card;

import android.view.View;

import im.gexin.talk.contact.VCard;
import im.gexin.talk.contact2.UserProfileStore;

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
		if (this.owner.activity.onlineCardPage == null)
		{
			this.owner.activity.onlineCardPage = new ContactCard(this.owner.activity);
			this.owner.activity.onlineCardPage.createView(this.owner.activity);
		}
		VCard vcard = UserProfileStore.getInstance().loadProfile(this.owner.phoneNumber, true);
		if (vcard == null)
		{
			// showProgress is expected to create progressDialog, which the next check
			// dereferences.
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
	}
}
