/*
 * Handles the popup's Call button. It dismisses the adapter's shared popup window, then starts a
 * CALL intent whose tel: URI is built from the parent listener's phone string.
 */
package com.gexin.im.ui.calllog;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class CallItemClickListener implements View.OnClickListener {
    final ContactPopupListener parent;

    CallItemClickListener(ContactPopupListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(View view) {
        parent.adapter.popupWindow.dismiss();
        Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + parent.phone));
        parent.adapter.owner.activity.startActivity(intent);
    }
}
