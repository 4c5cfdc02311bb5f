/*
 * Builds and shows a three-button action popup next to a tapped contact row. It first resolves the
 * number to use, then lays the buttons out left to right in a RelativeLayout. Their labels and
 * listeners depend on user type: type-3 contacts get chat, mention and detail actions, and the
 * rest get call, message and info actions. The views are stored on the owner and the popup on
 * owner.owner, so every button listener can reach back and dismiss it.
 */
package com.gexin.im.ui.contacts;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.gexin.im.R;

import java.text.MessageFormat;

import im.gexin.talk.contact2.ResourceHolder;

class ContactPopupListener implements View.OnClickListener {
    final ContactItemHolder owner;

    ContactPopupListener(ContactItemHolder owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // A row without data gets no popup.
        if (owner.info != null) {
            // The outer layout is created before the blank-key check, so an early return still
            // leaves a new, empty actionLayout on the owner.
            owner.actionLayout = new android.widget.RelativeLayout(owner.owner.context);

            String key = owner.info.phoneNum;
            // A null or blank number, such as "  ", returns without building a popup.
            if (key == null || "".equals(key.trim())) {
                return;
            }
            String number;
            // number swaps the helper_no number for the support phone. It is passed to the call
            // button and to the type-3 chat button, while key keeps the raw value for the other
            // actions.
            if (ResourceHolder.resources.getString(R.string.helper_no).equals(key)) {
                number = ResourceHolder.resources.getString(R.string.support_tel);
            } else {
                number = key;
            }

            owner.actionPanel = new android.widget.RelativeLayout(owner.owner.context);
            // A tap on the outer layout outside the buttons dismisses the popup.
            owner.actionLayout.setOnClickListener(new PopupDismissListener(this));

            owner.actionButton = new android.widget.Button(owner.owner.context);
            // The ids 1, 2 and 3 are the targets of the RIGHT_OF rules below, which chain the
            // buttons left to right.
            owner.actionButton.setId(1);
            owner.actionButton.setTextColor(Color.WHITE);
            RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            p1.addRule(RelativeLayout.CENTER_VERTICAL, android.widget.RelativeLayout.TRUE);
            owner.actionButton.setLayoutParams(p1);
            owner.actionPanel.addView(owner.actionButton);

            owner.confirmButton = new Button(owner.owner.context);
            owner.confirmButton.setId(2);
            owner.confirmButton.setTextColor(Color.WHITE);
            RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            p2.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            // Placed to the right of the view with id 1, the first button.
            p2.addRule(RelativeLayout.RIGHT_OF, 1);
            owner.confirmButton.setLayoutParams(p2);
            owner.actionPanel.addView(owner.confirmButton);
            owner.confirmButton.setBackgroundResource(R.drawable.click_show_2);

            owner.cancelButton = new Button(owner.owner.context);
            owner.cancelButton.setVisibility(View.VISIBLE);
            owner.cancelButton.setId(3);
            owner.cancelButton.setTextColor(Color.WHITE);
            RelativeLayout.LayoutParams p3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            p3.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            p3.addRule(RelativeLayout.RIGHT_OF, 2);
            owner.cancelButton.setLayoutParams(p3);
            owner.actionPanel.addView(owner.cancelButton);
            owner.cancelButton.setBackgroundResource(R.drawable.click_show_left_3);

            // User type 3 selects the chat-oriented actions. Within them, the weibo_helper_no
            // account gets the write_weibo label, app_name as its mention target, and no third
            // button.
            if (owner.info.hasUserType(3)) {
                owner.actionButton.setText(ResourceHolder.resources.getString(owner.info.phoneNum
                        .equals(ResourceHolder.resources.getString(R.string.weibo_helper_no)) ? R.string.write_weibo
                        : R.string.write_private_letter));
                owner.actionButton.setOnClickListener(new OpenChatListener(this, number));
                // MessageFormat fills the at string with an empty first argument. The second
                // argument is app_name for the weibo_helper_no account and ta for anyone else.
                owner.confirmButton.setText(MessageFormat.format(
                        ResourceHolder.resources.getString(R.string.at),
                        "",
                        ResourceHolder.resources.getString(owner.info.phoneNum.equals(ResourceHolder.resources
                                .getString(R.string.weibo_helper_no)) ? R.string.app_name : R.string.ta)));
                owner.confirmButton.setOnClickListener(new WeiboHelperListener(this));
                if (owner.info.phoneNum.equals(ResourceHolder.resources.getString(R.string.weibo_helper_no))) {
                    // With the third button hidden, the middle button takes the click_show_left_3
                    // end-piece background that the third button would otherwise carry.
                    owner.cancelButton.setVisibility(View.GONE);
                    owner.confirmButton.setBackgroundResource(R.drawable.click_show_left_3);
                } else {
                    owner.cancelButton.setVisibility(View.VISIBLE);
                    owner.confirmButton.setBackgroundResource(R.drawable.click_show_2);
                    owner.cancelButton.setText(ResourceHolder.resources.getString(R.string.menu_del));
                    // This button broadcasts the raw key with cmd 38, the same bundle
                    // ContactActionListener sends for index 2.
                    owner.cancelButton.setOnClickListener(new ShowDetailListener(this, key));
                }
            } else {
                owner.actionButton.setText(ResourceHolder.resources.getString(R.string.menu_call));
                owner.actionButton.setOnClickListener(new CallClickListener(this, number));

                owner.confirmButton.setText(ResourceHolder.resources.getString(R.string.write_msg));
                owner.confirmButton.setOnClickListener(new OpenChatAltListener(this, key));

                owner.cancelButton.setText(ResourceHolder.resources.getString(R.string.menu_view_info));
                // The info button opens the contact card for the raw key through
                // GroupSelectListener.
                owner.cancelButton.setOnClickListener(new GroupSelectListener(this, key));
                // When the resolved number is the support phone, the info button is hidden and the
                // middle button becomes the end piece. This holds whether the stored number was
                // the support phone or the remapped helper_no.
                if (ResourceHolder.resources.getString(R.string.support_tel).equals(number)) {
                    owner.cancelButton.setVisibility(View.GONE);
                    owner.confirmButton.setBackgroundResource(R.drawable.click_show_left_3);
                } else {
                    owner.cancelButton.setVisibility(View.VISIBLE);
                    owner.confirmButton.setBackgroundResource(R.drawable.click_show_2);
                }
            }
            owner.actionLayout.addView(owner.actionPanel);

            // 附加到activity上并显示出来。
            owner.owner.popupWindow = new PopupWindow(owner.actionLayout, LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            owner.owner.popupWindow.setFocusable(true);
            // A focusable PopupWindow with a non-null background closes on an outside touch or the
            // back key. The drawable is fully transparent, so nothing is drawn.
            owner.owner.popupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));

            RelativeLayout.LayoutParams p4 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            // -1 equals RelativeLayout.TRUE, which pins the panel to the left edge.
            p4.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
            owner.actionPanel.setLayoutParams(p4);
            // For the first visible row, the popup opens just below the row (y offset -20) with
            // the default animation style (-1) and an up-pointing first-button background. For any
            // other row it is raised by 1.5 row heights and gets the pop-down animation: a 60 px
            // row gives a y offset of -90.
            if (owner.owner.owner.isFirstVisible(owner.position)) {
                owner.owner.popupWindow.setAnimationStyle(-1);
                owner.actionButton.setBackgroundResource(R.drawable.click_show_left_up_1);
                owner.owner.popupWindow.showAsDropDown(v, 0, -20);
            } else {
                owner.owner.popupWindow.setAnimationStyle(R.style.Animation_popUpDown_Left);
                owner.actionButton.setBackgroundResource(R.drawable.click_show_left_down_1);
                owner.owner.popupWindow.showAsDropDown(v, 0, (int) (-owner.rootLayout.getHeight() * 1.5));
            }
            owner.owner.popupWindow.update();
        }
    }

}
