/*
 * Click handler that opens the options menu of the ChatSettingPanel's activity, whatever view was
 * tapped.
 */
package com.gexin.im.ui.setting.card;

import android.view.View;

class ActionClickListener implements View.OnClickListener {

    final ChatSettingPanel parent;

    ActionClickListener(ChatSettingPanel pn) {
        super();
        this.parent = pn;
    }

    @Override
    public void onClick(View source) {
        parent.activity.openOptionsMenu();
    }
}
