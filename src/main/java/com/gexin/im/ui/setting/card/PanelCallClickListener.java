/*
 * Calls the panel's friend directly, using friendId as the number. If friendId equals the helper
 * number resource, it dials the support line instead.
 */
package com.gexin.im.ui.setting.card;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.gexin.im.R;
import im.gexin.talk.contact2.ResourceHolder;

class PanelCallClickListener implements View.OnClickListener {

    final ChatSettingPanel parent;

    PanelCallClickListener(ChatSettingPanel pn) {
        super();
        this.parent = pn;
    }

    @Override
    public void onClick(View source) {
        String number = parent.friendId;
        // Only an exact match with helper_no is redirected; every other friendId is dialed as
        // given.
        if (ResourceHolder.resources.getString(R.string.helper_no).equals(
                number)) {
            number = ResourceHolder.resources
                    .getString(R.string.support_tel);
        }
        try {
            Intent intent = new Intent(Intent.ACTION_CALL,
                    Uri.parse("tel:" + number));
            parent.activity.startActivity(intent);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }
}
