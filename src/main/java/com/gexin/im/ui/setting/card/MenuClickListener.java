/*
 * Handles taps on the contact popup's items by closing the popup and adding a phone row or an
 * email row to the editor.
 */
package com.gexin.im.ui.setting.card;

import android.view.View;

class MenuClickListener implements View.OnClickListener {

    final MyCardEditor parent;

    MenuClickListener(MyCardEditor pn) {
        super();
        this.parent = pn;
    }

    @Override
    public void onClick(View source) {
        // item ids assigned when the popup menu is built
        switch (source.getId()) {
        // Id 1 adds a phone row and id 3 adds an email row. Any other id is ignored, and the popup
        // stays open.
        case 1:
            parent.contactPopup.dismiss();
            parent.addPhoneRow();
            break;
        case 3:
            parent.contactPopup.dismiss();
            parent.addEmailRow();
            break;
        }
    }
}
