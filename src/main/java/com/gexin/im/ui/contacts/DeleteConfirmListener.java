/*
 * On confirm, removes the contact from the list adapter at once and closes the dialog. It then
 * deletes the stored raw contact and, only if that succeeds, submits a contact loader to resync.
 */
package com.gexin.im.ui.contacts;

import android.view.View;

import tina.core.contact.ContactInfo;
import tina.core.contact.ContactLoader;
import tina.core.io.IoService;

import im.gexin.talk.contact2.UserProfileStore;

class DeleteConfirmListener implements View.OnClickListener {
    final ContactMenuHandler handler;

    DeleteConfirmListener(ContactMenuHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(View v) {
        // The row disappears from the list before the stored delete runs. It stays removed even if
        // no record is found or the delete returns false.
        handler.owner.owner.items.remove(handler.info);
        handler.owner.owner.notifyDataSetChanged();
        handler.owner.menuDialog.dismiss();
        ContactInfo info = UserProfileStore.getInstance().loadRecord(handler.info.phoneNum);
        if (info != null) {
            // The raw contact id is narrowed from long to int for deleteContact.
            if (handler.owner.deleteContact((int) info.getRawContactId())) {
                // 强制同步。
                ContactLoader loader = new ContactLoader(handler.owner.owner.context);
                if (loader.isExecuting()) {
                    loader.cancel();
                } else if (loader.hasFinished()) {
                    loader = new ContactLoader(handler.owner.owner.context);
                }

                IoService.getInstance().submitTask(loader, false);
            }
        }
    }
}
