/*
 * Handles the popup's View info button the same way a card tap does. It dismisses the popup, then
 * opens a ChatSettingPanel by friend id when AvatarLoader finds the number among contacts, and a
 * NativeCardView by phone number otherwise. Each page is created lazily on the activity, reused,
 * and given the new number before switchPage shows it.
 */
package com.gexin.im.ui.calllog;

import android.view.View;

import com.gexin.im.ui.setting.card.ChatSettingPanel;
import com.gexin.im.ui.setting.card.NativeCardView;
import tina.core.contact.AvatarLoader;

class ViewInfoClickListener implements View.OnClickListener {
    final ContactPopupListener parent;

    ViewInfoClickListener(ContactPopupListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(View view) {
        // There is no "-1" check here because ContactPopupListener never builds the popup for that
        // number.
        parent.adapter.popupWindow.dismiss();
        if (AvatarLoader.getInstance().hasContact(parent.adapter.context, parent.phone)) {
            if (parent.adapter.owner.activity.friendCardPage == null && parent.adapter.owner.activity.friendCardPage == null) {
                parent.adapter.owner.activity.friendCardPage = new ChatSettingPanel(parent.adapter.owner.activity);
                parent.adapter.owner.activity.friendCardPage.createView(parent.adapter.owner.activity);
            }
            parent.adapter.owner.activity.friendCardPage.setFriendId(parent.phone);
            parent.adapter.owner.activity.switchPage(1, 153);
        } else {
            if (parent.adapter.owner.activity.phoneCardPage == null && parent.adapter.owner.activity.phoneCardPage == null) {
                parent.adapter.owner.activity.phoneCardPage = new NativeCardView(parent.adapter.owner.activity);
                parent.adapter.owner.activity.phoneCardPage.createView(parent.adapter.owner.activity);
            }
            parent.adapter.owner.activity.phoneCardPage.setPhoneNumber(parent.phone);
            parent.adapter.owner.activity.switchPage(1, 156);
        }
    }
}
