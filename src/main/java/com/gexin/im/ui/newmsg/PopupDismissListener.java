/*
 * Restores the edit and delete buttons of the preview popup to their resting backgrounds whenever
 * that popup closes, however it was closed.
 */
package com.gexin.im.ui.newmsg;

import android.widget.PopupWindow.OnDismissListener;

import com.gexin.im.R;

class PopupDismissListener implements OnDismissListener {
    final NewMsgPage page;

    PopupDismissListener(NewMsgPage page) {
        this.page = page;
    }

    public void onDismiss() {
        page.popupEditButton
                        .setBackgroundResource(R.drawable.click_show_left_down_1_pressed);
        page.popupDeleteButton
                        .setBackgroundResource(R.drawable.click_show_left_3);
    }
}
