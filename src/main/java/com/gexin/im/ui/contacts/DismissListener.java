/*
 * Click handler that only dismisses the static ContactsPage group-name dialog.
 */
package com.gexin.im.ui.contacts;

import android.view.View;

final class DismissListener implements android.view.View.OnClickListener {
    @Override
    public void onClick(View view) {
        ContactsPage.groupNameDialog.dismiss();
    }
}
