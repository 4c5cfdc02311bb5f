/*
 * After the delete dialog is confirmed, removes the friend's raw contact. When a row is removed,
 * it submits a ContactLoader to IoService so contact data is loaded again. In every case it closes
 * the dialog and switches to the page id returned by popPageId.
 */
package com.gexin.im.ui.setting.card;

import android.view.View;

import im.gexin.talk.contact2.UserProfileStore;
import tina.core.contact.ContactInfo;
import tina.core.contact.ContactLoader;
import tina.core.io.IoService;

class ClearHistoryClickListener implements View.OnClickListener {

    final ChatSettingPanel parent;

    ClearHistoryClickListener(ChatSettingPanel pn) {
        super();
        this.parent = pn;
    }

    @Override
    public void onClick(View source) {
        parent.deleteDialog.dismiss();
        ContactInfo contact = UserProfileStore.getInstance().loadRecord(
                parent.friendId);
        // Nothing is queued when there is no record for the number or deleteRawContact removes no row.
        if (contact != null && parent.deleteRawContact((int) contact.getRawContactId())) {
            // A fresh loader is checked: a running one is cancelled and a finished one is
            // replaced. The loader is then submitted in every branch.
            ContactLoader loader = new ContactLoader(parent.activity);
            if (loader.isExecuting()) {
                loader.cancel();
            } else if (loader.hasFinished()) {
                loader = new ContactLoader(parent.activity);
            }
            IoService.getInstance().submit(loader, false);
        }
        // This navigation runs even when no record was found or nothing was deleted.
        parent.activity.switchPage(0, parent.activity.popPageId());
    }
}
