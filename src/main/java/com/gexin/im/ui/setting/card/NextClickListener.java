/*
 * Click handler that hands the exit decision to MyCardEditor.confirmExit.
 */
package com.gexin.im.ui.setting.card;

import android.view.View;

class NextClickListener implements View.OnClickListener {

    final MyCardEditor parent;

    NextClickListener(MyCardEditor parent) {
        super();
        this.parent = parent;
    }

    @Override
    public void onClick(View source) {
        parent.confirmExit();
    }
}
