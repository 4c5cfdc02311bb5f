/*
 * Dismisses the confirm dialog of the Weibo page, which it reaches through the click listener that
 * created it.
 */
package com.gexin.im.ui.account;

import android.view.View;

class UnbindCancelListener implements View.OnClickListener {
    final WeiboClickListener parent;

    UnbindCancelListener(WeiboClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(View v) {
        parent.page.confirmDialog.dismiss();
    }
}
