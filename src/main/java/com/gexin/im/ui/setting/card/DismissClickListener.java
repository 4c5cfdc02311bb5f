/*
 * Click handler that closes the ChatSettingPanel's delete confirmation dialog without deleting
 * anything.
 */
package com.gexin.im.ui.setting.card;

import android.view.View;

class DismissClickListener implements View.OnClickListener {

    final ChatSettingPanel parent;

    DismissClickListener(ChatSettingPanel pn) {
        super();
        this.parent = pn;
    }

    @Override
    public void onClick(View source) {
        this.parent.deleteDialog.dismiss();
    }
}
