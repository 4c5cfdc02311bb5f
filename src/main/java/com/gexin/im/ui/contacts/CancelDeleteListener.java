/*
 * Cancel button of the group-delete confirmation: it only dismisses the dialog that
 * GroupMenuItemListener stored on the owning ContactsPage, reached through menuListener.owner.
 */
package com.gexin.im.ui.contacts;

import android.view.View;

class CancelDeleteListener implements View.OnClickListener {
    final GroupMenuItemListener menuItem;

    CancelDeleteListener(GroupMenuItemListener menuItem) {
        this.menuItem = menuItem;
    }

    @Override
    public void onClick(View view) {
        this.menuItem.menuListener.owner.dialog.dismiss();
    }
}
