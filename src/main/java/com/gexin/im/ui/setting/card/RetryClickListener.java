/*
 * Click handler that passes the tap to FriendCardEditor.confirmExit.
 */
package com.gexin.im.ui.setting.card;

import android.view.View;

class RetryClickListener implements View.OnClickListener {

    final FriendCardEditor parent;

    RetryClickListener(FriendCardEditor parent) {
        super();
        this.parent = parent;
    }

    @Override
    public void onClick(View source) {
        parent.confirmExit();
    }
}
