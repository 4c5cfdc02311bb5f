package com.gexin.im.ui.setting.card;

import android.view.View;

import im.gexin.talk.contact.VCard;
import im.gexin.talk.contact2.UserProfileStore;

/**
 * Shows the contact card for the panel's number, building the card view on first use.
 */
class ContactEditClickListener implements View.OnClickListener {

    final ChatSettingPanel parent;

    ContactEditClickListener(ChatSettingPanel pn) {
        super();
        this.parent = pn;
    }

    @Override
    public void onClick(View source) {
        VCard info = UserProfileStore.getInstance().loadProfile(
                parent.number, true);
        if (parent.activity.contactCard == null) {
            parent.activity.contactCard = new ContactCard(parent.activity);
            parent.activity.contactCard.createView(parent.activity);
        }
        // With no profile, the card keeps its old contact and a progress dialog is shown instead.
        if (info == null) {
            if (parent.activity.contactCard.progressDialog == null) {
                parent.activity.contactCard.showProgress();
            }
            // The line below dereferences progressDialog, so showProgress must leave it non-null.
            // The isShowing check prevents a second show on repeat clicks.
            if (!parent.activity.contactCard.progressDialog.isShowing()) {
                parent.activity.contactCard.progressDialog.show();
            }
        } else {
            // The contact and user id must be set before the event is sent.
            parent.activity.contactCard.currentContact = info;
            parent.activity.contactCard.setUserId(parent.number);
            parent.activity.sendEvent(153, 155);
        }
    }
}
