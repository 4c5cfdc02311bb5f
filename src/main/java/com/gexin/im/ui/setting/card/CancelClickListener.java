/*
 * Click handler that reopens the editor's contact popup through showContactPopup.
 */
package com.gexin.im.ui.setting.card;

import android.view.View;

class CancelClickListener implements View.OnClickListener {

    final MyCardEditor parent;

    CancelClickListener(MyCardEditor parent) {
        super();
        this.parent = parent;
    }

    @Override
    public void onClick(View source) {
        parent.showContactPopup();
    }
}
