/*
 * Dismisses the delete-confirmation dialog that ContactMenuHandler stored on owner.menuDialog, and
 * leaves the contact untouched.
 */
package com.gexin.im.ui.contacts;

import android.view.View;

class DeleteCancelListener implements View.OnClickListener {
    final ContactMenuHandler handler;

    DeleteCancelListener(ContactMenuHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(View v) {
        handler.owner.menuDialog.dismiss();
    }
}
