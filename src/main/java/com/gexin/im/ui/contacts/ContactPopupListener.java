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

/**
 * Handles a tap on a contact row. It builds a popup of up to three buttons for that row's contact
 * and shows it anchored to the tapped view.
 */
class ContactPopupListener implements View.OnClickListener {
    final ContactItemHolder owner;

    ContactPopupListener(ContactItemHolder owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // A row with no contact info ignores the tap.
        if (owner.info != null) {
            owner.extraLayout = new android.widget.RelativeLayout(owner.owner.rootView);

            String key = owner.info.phoneNum;
            // A null or whitespace-only phone number ends the tap with no popup shown.
            if (key == null || "".equals(key.trim())) {
                return;
            }
            String number;
            // The helper number is replaced by the support telephone for the call and letter
            // actions, while key keeps the original value for the message, info and delete
            // actions.
            if (ResourceHolder.resources.getString(R.string.helper_no).equals(key)) {
                number = ResourceHolder.resources.getString(R.string.support_tel);
            } else {
                number = key;
            }

            owner.secondaryLayout = new android.widget.RelativeLayout(owner.owner.rootView);
            // Tapping the outer layout around the buttons closes the popup.
            owner.extraLayout.setOnClickListener(new PopupDismissListener(this));

            owner.firstButton = new android.widget.Button(owner.owner.rootView);
            // Ids 1 and 2 are the targets of the RIGHT_OF rules below, which place the three
            // buttons in a row from left to right. Changing an id means changing the matching
            // rule.
            owner.firstButton.setId(1);
            owner.firstButton.setTextColor(Color.WHITE);
            RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            p1.addRule(RelativeLayout.CENTER_VERTICAL, android.widget.RelativeLayout.TRUE);
            owner.firstButton.setLayoutParams(p1);
            owner.secondaryLayout.addView(owner.firstButton);

            owner.secondButton = new Button(owner.owner.rootView);
            owner.secondButton.setId(2);
            owner.secondButton.setTextColor(Color.WHITE);
            RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            p2.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            p2.addRule(RelativeLayout.RIGHT_OF, 1);
            owner.secondButton.setLayoutParams(p2);
            owner.secondaryLayout.addView(owner.secondButton);
            owner.secondButton.setBackgroundResource(R.drawable.click_show_2);

            owner.thirdButton = new Button(owner.owner.rootView);
            owner.thirdButton.setVisibility(View.VISIBLE);
            owner.thirdButton.setId(3);
            owner.thirdButton.setTextColor(Color.WHITE);
            RelativeLayout.LayoutParams p3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            p3.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            p3.addRule(RelativeLayout.RIGHT_OF, 2);
            owner.thirdButton.setLayoutParams(p3);
            owner.secondaryLayout.addView(owner.thirdButton);
            owner.thirdButton.setBackgroundResource(R.drawable.click_show_left_3);

            // Contacts with user type 3 get letter, mention and delete buttons. Every other
            // contact gets call, message and view-info buttons.
            if (owner.info.hasUserType(3)) {
                owner.firstButton.setText(ResourceHolder.resources.getString(owner.info.phoneNum
                        .equals(ResourceHolder.resources.getString(R.string.weibo_helper_no)) ? R.string.write_weibo
                        : R.string.write_private_letter));
                owner.firstButton.setOnClickListener(new OpenChatListener(this, number));
                // The at string is filled with an empty first argument and, as the second, either
                // the app name for the weibo helper number or the ta string.
                owner.secondButton.setText(MessageFormat.format(
                        ResourceHolder.resources.getString(R.string.at),
                        "",
                        ResourceHolder.resources.getString(owner.info.phoneNum.equals(ResourceHolder.resources
                                .getString(R.string.weibo_helper_no)) ? R.string.app_name : R.string.ta)));
                owner.secondButton.setOnClickListener(new WeiboHelperListener(this));
                // With the third button gone, the second button becomes the last one and takes the
                // end background the third button would carry.
                if (owner.info.phoneNum.equals(ResourceHolder.resources.getString(R.string.weibo_helper_no))) {
                    owner.thirdButton.setVisibility(View.GONE);
                    owner.secondButton.setBackgroundResource(R.drawable.click_show_left_3);
                } else {
                    owner.thirdButton.setVisibility(View.VISIBLE);
                    owner.secondButton.setBackgroundResource(R.drawable.click_show_2);
                    owner.thirdButton.setText(ResourceHolder.resources.getString(R.string.menu_del));
                    owner.thirdButton.setOnClickListener(new ShowDetailListener(this, key));
                }
            } else {
                owner.firstButton.setText(ResourceHolder.resources.getString(R.string.menu_call));
                owner.firstButton.setOnClickListener(new CallClickListener(this, number));

                owner.secondButton.setText(ResourceHolder.resources.getString(R.string.write_msg));
                owner.secondButton.setOnClickListener(new OpenChatAltListener(this, key));

                owner.thirdButton.setText(ResourceHolder.resources.getString(R.string.menu_view_info));
                owner.thirdButton.setOnClickListener(new GroupSelectListener(this, key));
                // The support telephone gets the same two-button layout, so it has no view-info
                // button.
                if (ResourceHolder.resources.getString(R.string.support_tel).equals(number)) {
                    owner.thirdButton.setVisibility(View.GONE);
                    owner.secondButton.setBackgroundResource(R.drawable.click_show_left_3);
                } else {
                    owner.thirdButton.setVisibility(View.VISIBLE);
                    owner.secondButton.setBackgroundResource(R.drawable.click_show_2);
                }
            }
            owner.extraLayout.addView(owner.secondaryLayout);

            // 附加到activity上并显示出来。
            owner.owner.filterButton = new PopupWindow(owner.extraLayout, LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            // A focusable popup with a non-null, fully transparent background closes when the user
            // touches outside it or presses back.
            owner.owner.filterButton.setFocusable(true);
            owner.owner.filterButton.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));

            RelativeLayout.LayoutParams p4 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            // -1 equals RelativeLayout.TRUE, so the buttons are pinned to the left edge.
            p4.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
            owner.secondaryLayout.setLayoutParams(p4);
            // The row position decides the direction, and with it the animation, the first
            // button's background and the vertical offset.
            if (owner.owner.activity.isPopupUpward(owner.position)) {
                // An animation style of -1 selects the platform default animation.
                owner.owner.filterButton.setAnimationStyle(-1);
                owner.firstButton.setBackgroundResource(R.drawable.click_show_left_up_1);
                owner.owner.filterButton.showAsDropDown(v, 0, -20);
            } else {
                owner.owner.filterButton.setAnimationStyle(R.style.Animation_popUpDown_Left);
                owner.firstButton.setBackgroundResource(R.drawable.click_show_left_down_1);
                // The popup is raised by 1.5 row heights. For a 60 px row, the y offset is -90.
                owner.owner.filterButton.showAsDropDown(v, 0, (int) (-owner.rootLayout.getHeight() * 1.5));
            }
            // Applies the settings made above to the window that is now showing.
            owner.owner.filterButton.update();
        }
    }

}
