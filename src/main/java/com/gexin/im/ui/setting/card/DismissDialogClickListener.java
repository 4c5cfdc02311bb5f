/*
 * Click handler that closes MyCardEditor's save prompt without collecting the form or leaving the
 * page.
 */
package com.gexin.im.ui.setting.card;

import android.view.View;

class DismissDialogClickListener implements View.OnClickListener {

    final MyCardEditor parent;

    DismissDialogClickListener(MyCardEditor parent) {
        super();
        this.parent = parent;
    }

    @Override
    public void onClick(View source) {
        parent.askSaveDialog.dismiss();
    }
}
