/*
 * Closes the contact popup when its outer layout is tapped. The null and isShowing checks make a
 * tap with no popup showing do nothing.
 */
package com.gexin.im.ui.contacts;

import android.view.View;

class PopupDismissListener implements View.OnClickListener {
    final ContactPopupListener menu;

    PopupDismissListener(ContactPopupListener menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(View v1) {
        if (menu.owner.owner.popupWindow != null && menu.owner.owner.popupWindow.isShowing()) {
            menu.owner.owner.popupWindow.dismiss();
        }
    }
}
