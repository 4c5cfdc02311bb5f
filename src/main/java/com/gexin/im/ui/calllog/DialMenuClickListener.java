package com.gexin.im.ui.calllog;

import android.view.View;

/**
 * Forwards every click to host.exitMultiSelect, whichever view was clicked.
 */
class DialMenuClickListener implements View.OnClickListener {
    final DialPage host;

    DialMenuClickListener(DialPage page) {
        host = page;
    }

    @Override
    public void onClick(View v) {
        host.exitMultiSelect();
    }
}
