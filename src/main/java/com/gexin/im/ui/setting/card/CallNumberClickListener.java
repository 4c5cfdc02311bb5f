/*
 * Places a phone call to a number fixed when the listener is built. If that number equals the
 * helper number resource, it dials the support line from resources instead.
 */
package com.gexin.im.ui.setting.card;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.gexin.im.R;
import im.gexin.talk.contact2.ResourceHolder;

class CallNumberClickListener implements View.OnClickListener {

    final ChatSettingPanel parent;
    final String number;

    CallNumberClickListener(ChatSettingPanel pn, String phone) {
        super();
        this.parent = pn;
        this.number = phone;
    }

    @Override
    public void onClick(View source) {
        String number = this.number;
        // Only an exact match with the helper_no string is redirected to support_tel. Any other
        // number, including null, goes into the tel: URI as given.
        if (ResourceHolder.resources.getString(R.string.helper_no).equals(
                number)) {
            number = ResourceHolder.resources
                    .getString(R.string.support_tel);
        }
        try {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri
                    .parse("tel:" + number));
            parent.activity.startActivity(intent);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }
}
