/*
 * Builds the call-log popup menu in code and shows it on a long press of whichever view this
 * listener is attached to. With text in the input, the title shows that number and the menu has
 * three rows (copy, send SMS and save contact), each sent to the page's dialActionListener. With
 * an empty input, the title shows a tip and the menu has a single paste row handled by
 * CopyNumberClickListener. The view tree is a full-window outer layout holding an inner background
 * panel, which holds the menu layout, with a title strip drawn above it. The tree becomes the
 * content of a fresh dialog stored in DialPage.menuDialog, which the row listeners later dismiss.
 */
package com.gexin.im.ui.calllog;

import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.gexin.im.DashedLine;
import com.gexin.im.R;

import im.gexin.talk.contact2.ResourceHolder;

class PopupMenuLongClickListener implements View.OnLongClickListener {
    /**
     * Page whose input field, activity and listeners the menu is built from.
     */
    final DialPage dialer;

    PopupMenuLongClickListener(DialPage dialPage) {
        this.dialer = dialPage;
    }

    public boolean onLongClick(View v) {
        // Each long press puts a new dialog into the static DialPage.menuDialog. The menu
        // listeners dismiss whichever one is current.
        DialPage.menuDialog = new Dialog(this.dialer.activity, R.style.Theme_CustomDialog1);
        // The outer root fills the dialog window; its children are the inner panel and the title
        // strip.
        RelativeLayout popOuterLayout = new RelativeLayout(this.dialer.activity);
        popOuterLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        RelativeLayout popInnerLayout = new RelativeLayout(this.dialer.activity);
        // Ids 0xa, 0xb and 0xc exist so that the ALIGN_BOTTOM and BELOW rules further down can
        // refer to these views.
        popInnerLayout.setId(0xa);
        popInnerLayout.setBackgroundResource(R.drawable.popup_show_bg);
        // Width fills the outer layout and height wraps its content, so the panel grows with the
        // number of menu rows.
        RelativeLayout.LayoutParams innerLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        popInnerLayout.setLayoutParams(innerLayoutParams);
        RelativeLayout popMenuLayout = new RelativeLayout(this.dialer.activity);
        popMenuLayout.setId(0xb);
        RelativeLayout.LayoutParams menuLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        // LayoutParams margins are raw pixels, so the 20 px inset is not scaled for screen
        // density.
        menuLayoutParams.leftMargin = 20;
        menuLayoutParams.rightMargin = 20;
        popMenuLayout.setLayoutParams(menuLayoutParams);
        TextView phoneNumberLabel = new TextView(this.dialer.activity);
        RelativeLayout copyMenuLayout;
        if ((this.dialer.inputField.getText().length() > 0) && (this.dialer.inputField.getText() != null)) {
            // The title shows the typed text without outer spaces; for example, input " 12345 "
            // shows "12345".
            phoneNumberLabel.setText(this.dialer.inputField.getText().toString().trim());
            copyMenuLayout = new RelativeLayout(this.dialer.activity);
            // Rows 0xd, 0xe, 0xf and dashed lines 6 and 7 form a chain, with each view placed
            // BELOW the id before it. Changing an id breaks the stacking.
            copyMenuLayout.setId(0xd);
            // All three rows share dialActionListener, which receives the row view, so the row id
            // is what tells them apart.
            copyMenuLayout.setOnClickListener(this.dialer.dialActionListener);
            copyMenuLayout.setBackgroundResource(R.drawable.list_bg);
            // The first row has no BELOW rule, so RelativeLayout places it at the top of the menu
            // layout.
            copyMenuLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            popMenuLayout.addView(copyMenuLayout);
            Button shareLayoutParams = new Button(this.dialer.activity);
            // Removing the button's own background lets the row's list_bg show behind the label.
            shareLayoutParams.setBackgroundDrawable(null);
            shareLayoutParams.setTextColor(ResourceHolder.resources.getColorStateList(R.color.contactlist_name_textview_color));
            // The label copies the row's pressed and focused state, so its color state list
            // changes with the row when the row is touched.
            shareLayoutParams.setDuplicateParentStateEnabled(true);
            shareLayoutParams.setTextSize(20.0F);
            shareLayoutParams.setText(ResourceHolder.resources.getString(R.string.menu_copy));
            // The label is not clickable, so the touch goes to the row and the row's listener does
            // the work.
            shareLayoutParams.setClickable(false);
            RelativeLayout.LayoutParams shareLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // The -1 passed to addRule is RelativeLayout.TRUE, which switches on rules such as
            // CENTER_VERTICAL.
            shareLayout.addRule(RelativeLayout.CENTER_VERTICAL, -1);
            shareLayoutParams.setLayoutParams(shareLayout);
            copyMenuLayout.addView(shareLayoutParams);
            ImageView shareImgParams = new ImageView(this.dialer.activity);
            RelativeLayout.LayoutParams shareImg = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            shareImg.addRule(RelativeLayout.CENTER_VERTICAL, -1);
            // The image is pinned to the row's right edge and centred vertically.
            shareImg.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
            shareImgParams.setLayoutParams(shareImg);
            copyMenuLayout.addView(shareImgParams);
            DashedLine shareMenuLayout = new DashedLine(this.dialer.activity, null);
            shareMenuLayout.setId(6);
            // A separator two pixels tall, placed below the copy row.
            RelativeLayout.LayoutParams firstDashLineParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 2);
            firstDashLineParams.addRule(RelativeLayout.BELOW, 0xd);
            shareMenuLayout.setLayoutParams(firstDashLineParams);
            popMenuLayout.addView(shareMenuLayout);
            RelativeLayout shareMenuLayout1 = new RelativeLayout(this.dialer.activity);
            shareMenuLayout1.setId(0xe);
            shareMenuLayout1.setOnClickListener(this.dialer.dialActionListener);
            shareMenuLayout1.setBackgroundResource(R.drawable.list_bg);
            RelativeLayout.LayoutParams shareMenuParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // BELOW 6 stacks the SMS row under the first dashed line.
            shareMenuParams.addRule(RelativeLayout.BELOW, 6);
            shareMenuLayout1.setLayoutParams(shareMenuParams);
            popMenuLayout.addView(shareMenuLayout1);
            Button call9Parmams = new Button(this.dialer.activity);
            call9Parmams.setBackgroundDrawable(null);
            call9Parmams.setText(ResourceHolder.resources.getString(R.string.send_sms));
            call9Parmams.setTextColor(ResourceHolder.resources.getColorStateList(R.color.contactlist_name_textview_color));
            call9Parmams.setDuplicateParentStateEnabled(true);
            call9Parmams.setTextSize(20.0F);
            call9Parmams.setClickable(false);
            // Unlike the copy label, this label gets no CENTER_VERTICAL rule, so it sits at the
            // row's top-left.
            RelativeLayout.LayoutParams call9 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            call9Parmams.setLayoutParams(call9);
            shareMenuLayout1.addView(call9Parmams);
            ImageView call9imgParams = new ImageView(this.dialer.activity);
            RelativeLayout.LayoutParams call9img = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            call9img.addRule(RelativeLayout.CENTER_VERTICAL, -1);
            call9img.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
            call9imgParams.setLayoutParams(call9img);
            shareMenuLayout1.addView(call9imgParams);
            DashedLine call9Menulayout = new DashedLine(this.dialer.activity, null);
            call9Menulayout.setId(7);
            RelativeLayout.LayoutParams secondDashLineParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 2);
            // The second separator goes below the SMS row and is referred to by the next row as id
            // 7.
            secondDashLineParams.addRule(RelativeLayout.BELOW, 0xe);
            call9Menulayout.setLayoutParams(secondDashLineParams);
            popMenuLayout.addView(call9Menulayout);
            RelativeLayout callMenulayout = new RelativeLayout(this.dialer.activity);
            callMenulayout.setId(0xf);
            callMenulayout.setOnClickListener(this.dialer.dialActionListener);
            callMenulayout.setBackgroundResource(R.drawable.list_bg);
            RelativeLayout.LayoutParams callMenuParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // BELOW 7 puts the save-contact row last in the stack.
            callMenuParams.addRule(RelativeLayout.BELOW, 7);
            callMenulayout.setLayoutParams(callMenuParams);
            popMenuLayout.addView(callMenulayout);
            Button callParams = new Button(this.dialer.activity);
            callParams.setBackgroundDrawable(null);
            callParams.setText(ResourceHolder.resources.getString(R.string.menu_save_contact));
            callParams.setTextColor(ResourceHolder.resources.getColorStateList(R.color.contactlist_name_textview_color));
            callParams.setDuplicateParentStateEnabled(true);
            callParams.setTextSize(20.0F);
            callParams.setClickable(false);
            RelativeLayout.LayoutParams call = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            callParams.setLayoutParams(call);
            callMenulayout.addView(callParams);
            ImageView callImgParams = new ImageView(this.dialer.activity);
            RelativeLayout.LayoutParams callImg = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            callImg.addRule(RelativeLayout.CENTER_VERTICAL, -1);
            callImg.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
            callImgParams.setLayoutParams(callImg);
            callMenulayout.addView(callImgParams);
        } else {
            // With nothing typed, the title shows a tip string instead of a number.
            phoneNumberLabel.setText(ResourceHolder.resources.getString(R.string.gexin_tips));
            copyMenuLayout = new RelativeLayout(this.dialer.activity);
            // The paste row has no id and uses its own listener instead of dialActionListener.
            copyMenuLayout.setOnClickListener(new CopyNumberClickListener(this));
            copyMenuLayout.setBackgroundResource(R.drawable.list_bg);
            // In this branch the paste row is the only child of the menu layout, so it sits at its
            // top with no rule.
            copyMenuLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            popMenuLayout.addView(copyMenuLayout);
            Button shareLayoutParams1 = new Button(this.dialer.activity);
            shareLayoutParams1.setBackgroundDrawable(null);
            shareLayoutParams1.setText(ResourceHolder.resources.getString(R.string.paste));
            shareLayoutParams1.setTextColor(ResourceHolder.resources.getColorStateList(R.color.contactlist_name_textview_color));
            shareLayoutParams1.setDuplicateParentStateEnabled(true);
            shareLayoutParams1.setTextSize(20.0F);
            shareLayoutParams1.setClickable(false);
            RelativeLayout.LayoutParams shareLayoutParams11 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            shareLayoutParams1.setLayoutParams(shareLayoutParams11);
            copyMenuLayout.addView(shareLayoutParams1);
            ImageView shareLayout2 = new ImageView(this.dialer.activity);
            RelativeLayout.LayoutParams shareImgParams2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            shareImgParams2.addRule(RelativeLayout.CENTER_VERTICAL, -1);
            shareImgParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
            shareLayout2.setLayoutParams(shareImgParams2);
            copyMenuLayout.addView(shareLayout2);
        }

        // The menu layout is added to the panel only after one of the branches has filled it.
        popInnerLayout.addView(popMenuLayout);
        LinearLayout popShowLayout = new LinearLayout(this.dialer.activity);
        popShowLayout.setId(0xc);
        RelativeLayout.LayoutParams popShowLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        popShowLayoutParams.topMargin = 20;
        popShowLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, 0xa);
        popShowLayoutParams.addRule(RelativeLayout.BELOW, 0xb);
        popShowLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        popShowLayout.setLayoutParams(popShowLayoutParams);
        RelativeLayout popShowBottomLayout = new RelativeLayout(this.dialer.activity);
        RelativeLayout.LayoutParams popShowBottomLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        popShowBottomLayoutParams.addRule(RelativeLayout.BELOW, 0xc);
        popShowBottomLayoutParams.topMargin = 5;
        popShowBottomLayout.setLayoutParams(popShowBottomLayoutParams);
        popInnerLayout.addView(popShowBottomLayout);
        // The panel is added before the title strip, so the title strip, added later, is drawn
        // over it.
        popOuterLayout.addView(popInnerLayout);
        RelativeLayout phoneNumberLabelLayout = new RelativeLayout(this.dialer.activity);
        // The title strip has its own top background and no vertical rule, so it sits at the top
        // of the outer layout, centred horizontally.
        phoneNumberLabelLayout.setBackgroundResource(R.drawable.popo_show_top);
        RelativeLayout.LayoutParams phoneNumberLabelLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        phoneNumberLabelLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        phoneNumberLabelLayout.setLayoutParams(phoneNumberLabelLayoutParams);
        // setTextSize(float) uses scaled pixels, the same 20 as the row labels.
        phoneNumberLabel.setTextSize(20.0F);
        phoneNumberLabel.setTextColor(Color.WHITE);
        RelativeLayout.LayoutParams phoneNumberLabelParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The label is centred in the strip both horizontally and vertically.
        phoneNumberLabelParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        phoneNumberLabel.setLayoutParams(phoneNumberLabelParams);
        phoneNumberLabelLayout.addView(phoneNumberLabel);
        popOuterLayout.addView(phoneNumberLabelLayout);
        // The content view is set only after the whole tree is built, and the dialog is shown
        // after that.
        DialPage.menuDialog.setContentView(popOuterLayout);
        // A tap outside the panel cancels the dialog without running any row action.
        DialPage.menuDialog.setCanceledOnTouchOutside(true);
        DialPage.menuDialog.show();
        // Returning true consumes the long press, so no ordinary click fires when the finger
        // lifts.
        return true;
    }
}
