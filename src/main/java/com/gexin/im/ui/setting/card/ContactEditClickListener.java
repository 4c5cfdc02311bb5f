/*
 * Opens the online contact card for the panel's friend. The profile is loaded from
 * UserProfileStore and the ContactCard page is created on first use. The page is switched to only
 * when a profile is available; otherwise a progress dialog appears.
 */
package com.gexin.im.ui.setting.card;

import android.view.View;

import im.gexin.talk.contact.VCard;
import im.gexin.talk.contact2.UserProfileStore;

class ContactEditClickListener implements View.OnClickListener {

    final ChatSettingPanel parent;

    ContactEditClickListener(ChatSettingPanel pn) {
        super();
        this.parent = pn;
    }

    @Override
    public void onClick(View source) {
        VCard info = UserProfileStore.getInstance().loadProfile(
                parent.friendId, true);
        // The ContactCard is stored on the activity and built once; later clicks from any panel
        // reuse it.
        if (parent.activity.onlineCardPage == null) {
            parent.activity.onlineCardPage = new ContactCard(parent.activity);
            parent.activity.onlineCardPage.createView(parent.activity);
        }
        if (info == null) {
            // showProgress runs only when no progress dialog exists, and the following check reads
            // progressDialog, so it depends on showProgress having set it. A dialog that is
            // already showing is left alone.
            if (parent.activity.onlineCardPage.progressDialog == null) {
                parent.activity.onlineCardPage.showProgress();
            }
            if (!parent.activity.onlineCardPage.progressDialog.isShowing()) {
                parent.activity.onlineCardPage.progressDialog.show();
            }
        } else {
            parent.activity.onlineCardPage.currentContact = info;
            parent.activity.onlineCardPage.setUserId(parent.friendId);
            parent.activity.switchPage(153, 155);
        }
    }
}
