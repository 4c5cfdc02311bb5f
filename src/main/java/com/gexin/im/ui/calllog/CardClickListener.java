/*
 * Opens a contact detail page when a row's card area is tapped, unless the number is "-1". Numbers
 * that AvatarLoader reports as contacts go to a ChatSettingPanel keyed by friend id; others go to
 * a NativeCardView keyed by phone number. Each page is created and given its view on first use,
 * stored on the activity and reused on later taps.
 */
package com.gexin.im.ui.calllog;

import android.view.View;

import com.gexin.im.ui.setting.card.ChatSettingPanel;
import com.gexin.im.ui.setting.card.NativeCardView;
import tina.core.contact.AvatarLoader;

class CardClickListener implements View.OnClickListener {
    final CallLogAdapter adapter;
    final String phone;

    CardClickListener(CallLogAdapter adapter, String phone) {
        this.adapter = adapter;
        this.phone = phone;
    }

    @Override
    public void onClick(View view) {
        if (!"-1".equals(phone)) {
            if (AvatarLoader.getInstance().hasContact(adapter.context, phone)) {
                if (adapter.owner.activity.friendCardPage == null && adapter.owner.activity.friendCardPage == null) {
                    adapter.owner.activity.friendCardPage = new ChatSettingPanel(adapter.owner.activity);
                    adapter.owner.activity.friendCardPage.createView(adapter.owner.activity);
                }
                // The reused page receives the new number before switchPage shows it.
                adapter.owner.activity.friendCardPage.setFriendId(phone);
                adapter.owner.activity.switchPage(1, 153);
            } else {
                if (adapter.owner.activity.phoneCardPage == null && adapter.owner.activity.phoneCardPage == null) {
                    adapter.owner.activity.phoneCardPage = new NativeCardView(adapter.owner.activity);
                    adapter.owner.activity.phoneCardPage.createView(adapter.owner.activity);
                }
                adapter.owner.activity.phoneCardPage.setPhoneNumber(phone);
                adapter.owner.activity.switchPage(1, 156);
            }
        }
    }
}
