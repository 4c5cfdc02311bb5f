/*
 * Closes the save prompt first, then has MyCardEditor gather the form through collectFormData.
 */
package com.gexin.im.ui.setting.card;

import android.view.View;

class ConfirmClickListener implements View.OnClickListener {

    final MyCardEditor parent;

    ConfirmClickListener(MyCardEditor parent) {
        super();
        this.parent = parent;
    }

    @Override
    public void onClick(View source) {
        parent.askSaveDialog.dismiss();
        parent.collectFormData();
    }
}
