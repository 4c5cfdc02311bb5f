/*
 * Builds and shows a three-button popup under a row's avatar on each tap, for any number except
 * "-1". The Call, New message and View info buttons are created in code inside a RelativeLayout.
 * Each button's listener receives this object and reads its phone and name. The buttons and the
 * PopupWindow are written into the adapter's shared fields, which is how those listeners find the
 * window to dismiss. A new popup is built on every tap.
 */
package com.gexin.im.ui.calllog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.gexin.im.R;
import im.gexin.talk.contact2.ResourceHolder;

class ContactPopupListener implements View.OnClickListener {
    final CallLogAdapter adapter;
    final String phone;
    /**
     * The display name is handed to newMsgPage when the number has no existing conversation.
     */
    final String name;

    ContactPopupListener(CallLogAdapter adapter, String phone, String name) {
        this.adapter = adapter;
        this.phone = phone;
        this.name = name;
    }

    @Override
    public void onClick(View view) {
        // A "-1" number, which the list shows as unknown, gets no popup at all.
        if (!"-1".equals(phone)) {
            // menuLayout holds the buttons in a row. popupLayout wraps it so that menuLayout can
            // be aligned to the popup's left edge.
            adapter.menuLayout = new RelativeLayout(adapter.owner.activity);
            adapter.popupLayout = new RelativeLayout(adapter.owner.activity);
            adapter.callButton = new Button(adapter.owner.activity);
            // The ids 700, 701 and 702 let each button sit to the right of the previous one via
            // RIGHT_OF. -1 is TRUE.
            adapter.callButton.setId(700);
            adapter.callButton.setTextColor(Color.WHITE);
            adapter.callButton.setText(ResourceHolder.resources.getString(R.string.menu_call));
            adapter.callButton.setOnClickListener(new CallItemClickListener(this));
            // Each button uses WRAP_CONTENT with vertical centring. The later buttons add a
            // RIGHT_OF rule that points at the previous button's id.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_VERTICAL, -1);
            adapter.callButton.setLayoutParams(params);
            adapter.menuLayout.addView(adapter.callButton);
            adapter.messageButton = new Button(adapter.owner.activity);
            adapter.messageButton.setTextColor(Color.WHITE);
            adapter.messageButton.setId(701);
            adapter.messageButton.setText(ResourceHolder.resources.getString(R.string.new_msg_title));
            adapter.messageButton.setOnClickListener(new NewMessageClickListener(this));
            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params1.addRule(RelativeLayout.CENTER_VERTICAL, -1);
            params1.addRule(RelativeLayout.RIGHT_OF, 700);
            adapter.messageButton.setLayoutParams(params1);
            adapter.menuLayout.addView(adapter.messageButton);
            adapter.infoButton = new Button(adapter.owner.activity);
            adapter.infoButton.setTextColor(Color.WHITE);
            adapter.infoButton.setId(702);
            adapter.infoButton.setText(ResourceHolder.resources.getString(R.string.menu_view_info));
            adapter.infoButton.setOnClickListener(new ViewInfoClickListener(this));
            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params2.addRule(RelativeLayout.CENTER_VERTICAL, -1);
            params2.addRule(RelativeLayout.RIGHT_OF, 701);
            adapter.infoButton.setLayoutParams(params2);
            adapter.menuLayout.addView(adapter.infoButton);
            adapter.popupLayout.addView(adapter.menuLayout);
            // The window sizes itself to its content. It is focusable and gets a fully transparent
            // ColorDrawable background, which is the usual PopupWindow setup for closing on an
            // outside touch or the back key.
            adapter.popupWindow = new PopupWindow(adapter.popupLayout, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            adapter.popupWindow.setFocusable(true);
            adapter.popupWindow.setBackgroundDrawable(new ColorDrawable(0));
            RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params3.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
            adapter.menuLayout.setLayoutParams(params3);
            adapter.callButton.setBackgroundResource(R.drawable.click_show_left_up_1_normal);
            adapter.messageButton.setBackgroundResource(R.drawable.click_show_2);
            adapter.infoButton.setBackgroundResource(R.drawable.click_show_left_3);
            // The popup drops down from the tapped avatar, shifted 20 pixels up. update then
            // applies the current settings to the window that is now showing.
            adapter.popupWindow.showAsDropDown(view, 0, -20);
            adapter.popupWindow.update();
        }
    }
}
