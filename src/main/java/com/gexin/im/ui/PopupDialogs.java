/*
 * Builds the app's themed popups entirely in code: a message dialog with two or three buttons, a
 * tappable list, single- and multi-choice lists, and a message box that shows itself. All builders
 * share one skeleton: an outer RelativeLayout holding a background panel (id 100) with a content
 * area (id 101) and an empty spacer, plus a title banner added last so it draws over the panel's
 * top. Every builder except the list dialog also puts a button row (id 102) in the panel. The
 * confirm and dual-button builders delegate to buildTripleButtonDialog, and showMessage delegates
 * to showMessageWithDismissListener. Button widths come from a screen size cached in AppConfig by
 * whichever button-sizing builder runs first.
 */
package com.gexin.im.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gexin.im.R;
import im.gexin.talk.contact2.ResourceHolder;

import java.util.List;

public class PopupDialogs {
    /**
     * Two-button dialog with the default OK and Cancel labels; the null third label keeps the
     * third button out, so both buttons get the wider 0.35 share.
     */
    public final static Dialog buildConfirmDialog(Context context, String title, String message, View.OnClickListener confirmListener, View.OnClickListener cancelListener)
    {
        return buildTripleButtonDialog(context, title, message, null, confirmListener, null, null, null, cancelListener);
    }

    /**
     * Like the confirm dialog but with caller labels; a null label still falls back to the OK or
     * Cancel string resource.
     */
    public static final Dialog buildDualButtonDialog(Context context, String title, String message, String confirmLabel, View.OnClickListener confirmListener, String cancelLabel, View.OnClickListener cancelListener)
    {
        return buildTripleButtonDialog(context, title, message, confirmLabel, confirmListener, null, null, cancelLabel, cancelListener);
    }

    /**
     * Builds the dialog but does not show it, so the caller must call show(). No button dismisses
     * the popup by itself, so each listener has to call dismiss() if the click should close it.
     * The third button is created only when button3Label is non-null, and button3Listener is
     * ignored otherwise.
     */
    public static final Dialog buildTripleButtonDialog(Context context, String title, String message, String confirmLabel, View.OnClickListener confirmListener, String button3Label, View.OnClickListener button3Listener, String cancelLabel, View.OnClickListener cancelListener)
    {
        // Cache the screen size on first use
        if (AppConfig.displayWidth == 0)
        {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // displayWidth holds the width and displayHeight the height, both in pixels. Both keep the
            // orientation of the first call and are not refreshed after a rotation.
            AppConfig.displayWidth = dm.widthPixels;
            AppConfig.displayHeight = dm.heightPixels;
        }

        final Dialog popup_s = new Dialog(context, R.style.Theme_CustomDialog1);
        // With setMaxLines(10) below, this movement method lets a message longer than ten lines
        // scroll inside its TextView instead of growing the dialog.
        ScrollingMovementMethod movement = (ScrollingMovementMethod) ScrollingMovementMethod.getInstance();

        RelativeLayout constentLayout = new RelativeLayout(context);

        // The root fills the dialog window; the panel and the title banner are its only children.
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        constentLayout.setLayoutParams(layoutParams1);

        RelativeLayout  rl1 = new RelativeLayout(context);
        // The rules below find sibling views by these ids (101 for the content area, 102 for the
        // button row), so changing an id means changing every addRule that names it.
        rl1.setId(100);
        rl1.setBackgroundResource(R.drawable.popup_show_bg);

        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rl1.setLayoutParams(layoutParams2);

        RelativeLayout  rl2 = new RelativeLayout(context);
        rl2.setId(101);
        RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rl2.setLayoutParams(layoutParams3);
        // The content area is added to the panel before the button row, which is positioned below
        // it by id 101.
        rl1.addView(rl2);

        TextView info = new TextView(context);
        info.setText(message);
        info.setTextSize(18f);
        info.setTextColor(Color.BLACK);
        info.setSingleLine(false);
        info.setMaxLines(10);
        info.setScrollbarFadingEnabled(true);
        info.setMovementMethod(movement);

        RelativeLayout.LayoutParams layoutParams4 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins and paddings in this class are raw pixel values, not dp, so the same numbers
        // look smaller on denser screens.
        layoutParams4.bottomMargin = 20;
        layoutParams4.topMargin = 20;
        layoutParams4.leftMargin = 10;
        info.setLayoutParams(layoutParams4);
        rl2.addView(info);

        // Buttons are narrower when a third button is shown
        int shareImageWidth = 0;
        // Orientation 2 is landscape, where the longer cached side is used instead of the shorter.
        // Example with a cached 480 x 800 in portrait: two buttons get (int)(480 * 0.35) = 168 px
        // each, and three get (int)(480 * 0.25) = 120 px.
        if(context.getResources().getConfiguration().orientation == 2){
            if(button3Label == null)
                shareImageWidth =  (int)(Math.max(AppConfig.displayWidth, AppConfig.displayHeight)*0.35D);
            else
                shareImageWidth =  (int)(Math.max(AppConfig.displayWidth, AppConfig.displayHeight)*0.25D);
        }else if(button3Label == null)
            shareImageWidth =  (int)(Math.min(AppConfig.displayWidth, AppConfig.displayHeight)*0.35D);
        else
            shareImageWidth =  (int)(Math.min(AppConfig.displayWidth, AppConfig.displayHeight)*0.25D);

        LinearLayout.LayoutParams layoutParams5 = null;

        Button confirmButton = null;
        confirmButton = new Button(context);
        // A null confirmLabel falls back to the OK string from ResourceHolder.resources.
        confirmButton.setText(confirmLabel == null ? ResourceHolder.resources.getString(R.string.ok) : confirmLabel);
        confirmButton.setBackgroundResource(R.drawable.bind_button);
        confirmButton.setTextColor(Color.WHITE);
        // setWidth fixes the button at the computed pixel width, and the matching LayoutParams
        // width keeps the row from resizing it.
        confirmButton.setWidth(shareImageWidth);

        layoutParams5 = new LinearLayout.LayoutParams(shareImageWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Only the confirm and third buttons get a 10 px right margin; the cancel button, always
        // last in the row, gets none.
        layoutParams5.rightMargin = 10;
        confirmButton.setLayoutParams(layoutParams5);

        // A null listener leaves the button doing nothing on click.
        confirmButton.setOnClickListener(confirmListener);

        LinearLayout shareLayout = new LinearLayout(context);
        shareLayout.setId(102);

        // The row sits below the content area (BELOW 101) and is centered horizontally; -1 is
        // RelativeLayout.TRUE, which switches on rules that take no anchor, such as
        // CENTER_HORIZONTAL.
        RelativeLayout.LayoutParams layoutParams6 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams6.topMargin = 20;
        layoutParams6.addRule(RelativeLayout.ALIGN_BOTTOM, 100);
        layoutParams6.addRule(RelativeLayout.BELOW, 101);
        layoutParams6.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        shareLayout.setLayoutParams(layoutParams6);

        // The order of addView calls is the left-to-right order: confirm, then the optional third
        // button, then cancel.
        shareLayout.addView(confirmButton);

        Button button3 = null;

        if (button3Label != null)
        {
            button3 = new Button(context);
            button3.setText(button3Label);
            button3.setBackgroundResource(R.drawable.logout_btn);
            button3.setWidth(shareImageWidth);
            // Each button gets its own LayoutParams object; sharing one instance would make a
            // margin change apply to every button holding it.
            layoutParams5 = new LinearLayout.LayoutParams(shareImageWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams5.rightMargin = 10;
            button3.setLayoutParams(layoutParams5);
            button3.setOnClickListener(button3Listener);
            shareLayout.addView(button3);
        }

        Button cancelButton = null;
        cancelButton = new Button(context);
        // A null cancelLabel falls back to the Cancel string from ResourceHolder.resources.
        cancelButton.setText(cancelLabel == null ? ResourceHolder.resources.getString(R.string.cancel) : cancelLabel);
        cancelButton.setBackgroundResource(R.drawable.logout_btn);
        cancelButton.setWidth(shareImageWidth);
        layoutParams5 = new LinearLayout.LayoutParams(shareImageWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        cancelButton.setLayoutParams(layoutParams5);
        shareLayout.addView(cancelButton);
        cancelButton.setOnClickListener(cancelListener);

        // The row must be a child of the same panel as the content area for its BELOW 101 rule to
        // find that sibling.
        rl1.addView(shareLayout);
        constentLayout.addView(rl1);

        // Empty spacer placed below the button row (BELOW 102) with a 5 px top margin; it holds no
        // views.
        RelativeLayout downDayEvent = new RelativeLayout(context);
        RelativeLayout.LayoutParams layoutParams7 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams7.addRule(RelativeLayout.BELOW, 102);
        layoutParams7.topMargin = 5;
        downDayEvent.setLayoutParams(layoutParams7);
        rl1.addView(downDayEvent);

        // The title banner is added to the root after the panel and has no vertical rule, so it
        // sits at the top edge and is drawn over the panel's top.
        RelativeLayout rl3 = new RelativeLayout(context);
        rl3.setBackgroundResource(R.drawable.popo_show_top);

        RelativeLayout.LayoutParams layoutParams8 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams8.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        rl3.setLayoutParams(layoutParams8);

        TextView titleLabel = new TextView(context);
        titleLabel.setTextSize(20f);
        titleLabel.setTextColor(Color.WHITE);
        // A long title stays on one line and is cut with an ellipsis at its end rather than
        // wrapping.
        titleLabel.setText(title);
        titleLabel.setSingleLine(true);
        titleLabel.setEllipsize(TextUtils.TruncateAt.END);
        titleLabel.setPadding(20, 0, 20, 0);

        RelativeLayout.LayoutParams layoutParams9 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams9.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        titleLabel.setLayoutParams(layoutParams9);
        rl3.addView(titleLabel);
        constentLayout.addView(rl3);
        popup_s.setContentView(constentLayout);
        // The back key or a tap outside closes the dialog without calling any of the button
        // listeners.
        popup_s.setCancelable(true);
        popup_s.setCanceledOnTouchOutside(true);
        return popup_s;
    }

    /**
     * Returns null when labels is null or empty, so callers must check the result before calling
     * show(). Taps reach itemListener with the tapped position, and this code never dismisses the
     * dialog, so the listener must close it.
     */
    public static final Dialog buildListDialog(Context context, String title, List labels, AdapterView.OnItemClickListener itemListener)
    {
        Dialog popup_s = null;

        if ((labels != null) && !labels.isEmpty()) {
            popup_s = new Dialog(context, R.style.Theme_CustomDialog1);

            RelativeLayout constentLayout = new RelativeLayout(context);
            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
            constentLayout.setLayoutParams(layoutParams1);

            RelativeLayout  rl1 = new RelativeLayout(context);
            rl1.setId(100);
            rl1.setBackgroundResource(R.drawable.popup_show_bg);
            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rl1.setLayoutParams(layoutParams2);

            RelativeLayout  rl2 = new RelativeLayout(context);
            rl2.setId(101);
            RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rl2.setLayoutParams(layoutParams3);

            ListView listView = new ListView(context);
            // Single-choice mode lets the tapped row keep its checked state while the listener
            // runs.
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            listView.setOnItemClickListener(itemListener);
            listView.setAddStatesFromChildren(true);
            listView.setDivider(ResourceHolder.resources.getDrawable(R.drawable.divider));
            listView.setDividerHeight(1);

            ListDialogAdapter adapter = new ListDialogAdapter(context);

            // The caller's list is assigned by reference, so later changes to it are seen through
            // the adapter's items field.
            adapter.items = labels;

            listView.setAdapter(adapter);
            // listsel is the highlight drawn behind a pressed or selected row.
            listView.setSelector(R.drawable.listsel);

            rl2.addView(listView);
            rl1.addView(rl2);

            // Spacer with a 5 px top margin at the bottom of the panel.
            RelativeLayout downDayEvent = new RelativeLayout(context);
            RelativeLayout.LayoutParams layoutParams4 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams4.addRule(RelativeLayout.BELOW, 102);
            layoutParams4.topMargin = 5;
            downDayEvent.setLayoutParams(layoutParams4);

            rl1.addView(downDayEvent);
            constentLayout.addView(rl1);

            // Same title banner as in the button dialog: added after the panel, centered, drawn
            // over the panel's top edge.
            RelativeLayout rl3 = new RelativeLayout(context);
            rl3.setBackgroundResource(R.drawable.popo_show_top);

            RelativeLayout.LayoutParams layoutParams5 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams5.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
            rl3.setLayoutParams(layoutParams5);

            TextView titleLabel = new TextView(context);
            titleLabel.setTextSize(20f);
            titleLabel.setTextColor(Color.WHITE);
            titleLabel.setText(title);
            titleLabel.setSingleLine(true);
            titleLabel.setEllipsize(TextUtils.TruncateAt.END);
            titleLabel.setPadding(20, 0, 20, 0);

            RelativeLayout.LayoutParams layoutParams6 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams6.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            titleLabel.setLayoutParams(layoutParams6);

            rl3.addView(titleLabel);

            constentLayout.addView(rl3);

            popup_s.setContentView(constentLayout);
            // A tap outside closes the list without calling itemListener.
            popup_s.setCanceledOnTouchOutside(true);
        }

        return popup_s;
    }

    /**
     * The dialog reports nothing about the choice, so the caller keeps lv and has okListener read
     * it, for example with lv.getCheckedItemPosition(). lv must not already have a parent, or
     * addView below throws. sel is the row checked at start, and the dialog is returned unshown;
     * neither button dismisses it.
     */
    public static final Dialog buildSingleChoiceDialog(Context context, String title, String[] labels, int sel, ListView lv, View.OnClickListener okListener, View.OnClickListener cancelListener)
    {
        Dialog popup_s = new Dialog(context, R.style.Theme_CustomDialog1);

        RelativeLayout constentLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        constentLayout.setLayoutParams(layoutParams1);

        RelativeLayout  rl1 = new RelativeLayout(context);
        rl1.setId(100);
        rl1.setBackgroundResource(R.drawable.popup_show_bg);
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rl1.setLayoutParams(layoutParams2);

        RelativeLayout  rl2 = new RelativeLayout(context);
        rl2.setId(101);
        RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The 10 px side margins keep the list rows off the panel's edges.
        layoutParams3.leftMargin = 10;
        layoutParams3.rightMargin = 10;
        rl2.setLayoutParams(layoutParams3);

        // The choice mode has to be set before the setItemChecked call below, which has no effect
        // while a ListView is not in a choice mode.
        lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lv.setAddStatesFromChildren(true);
        lv.setDivider(ResourceHolder.resources.getDrawable(R.drawable.divider));
        lv.setDividerHeight(1);

        ChoiceListAdapter adapter = new ChoiceListAdapter(context);

        // 1 equals ListView.CHOICE_MODE_SINGLE, the same mode given to lv above.
        adapter.setChoiceMode(1);
        adapter.labels = labels;

        // The adapter must be set before setItemChecked, so that row sel exists when it is marked.
        lv.setAdapter(adapter);
        lv.setSelector(R.drawable.listsel);
        // Marks row sel as checked; in single mode this clears any other checked row in lv.
        lv.setItemChecked(sel, true);

        rl2.addView(lv);

        rl1.addView(rl2);

        // Cache the screen size on first use
        if (AppConfig.displayWidth == 0)
        {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            AppConfig.displayWidth = dm.widthPixels;
            AppConfig.displayHeight = dm.heightPixels;
        }

        // Both buttons take 0.35 of one screen side. Example with a cached 480 x 800: portrait
        // gives (int)(480 * 0.35) = 168 px, landscape gives (int)(800 * 0.35) = 280 px.
        int shareImageWidth = 0;
        if(context.getResources().getConfiguration().orientation == 2){
            shareImageWidth =  (int)(Math.max(AppConfig.displayWidth, AppConfig.displayHeight)*0.35D);
        }else{
            shareImageWidth =  (int)(Math.min(AppConfig.displayWidth, AppConfig.displayHeight)*0.35D);
        }
        LinearLayout.LayoutParams layoutParams5 = null;

        LinearLayout shareLayout = new LinearLayout(context);
        shareLayout.setId(102);

        RelativeLayout.LayoutParams layoutParams6 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams6.topMargin = 20;
        layoutParams6.addRule(RelativeLayout.ALIGN_BOTTOM, 100);
        layoutParams6.addRule(RelativeLayout.BELOW, 101);
        layoutParams6.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        shareLayout.setLayoutParams(layoutParams6);

        Button okButton = new Button(context);
        okButton.setTextSize(16f);
        okButton.setText(ResourceHolder.resources.getString(R.string.ok));
        okButton.setBackgroundResource(R.drawable.bind_button);
        okButton.setTextColor(Color.WHITE);
        // setWidth fixes the width even though the LayoutParams below say WRAP_CONTENT, so OK and
        // Cancel get the same computed width.
        okButton.setWidth(shareImageWidth);
        layoutParams5 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The 20 px right margin separates OK from Cancel; Cancel, added last, has no margin.
        layoutParams5.rightMargin = 20;

        okButton.setLayoutParams(layoutParams5);
        shareLayout.addView(okButton);
        // okListener is attached as given; the dialog stays open unless it calls dismiss().
        okButton.setOnClickListener(okListener);

        Button cancelButton = null;

        cancelButton = new Button(context);
        cancelButton.setText(ResourceHolder.resources.getString(R.string.cancel));
        cancelButton.setBackgroundResource(R.drawable.logout_btn);
        cancelButton.setTextSize(16f);
        cancelButton.setWidth(shareImageWidth);
        // Cancel gets a fresh LayoutParams with no margins, so it sits flush against OK's 20 px
        // gap.
        cancelButton.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        shareLayout.addView(cancelButton);
        cancelButton.setOnClickListener(cancelListener);
        // The row joins the panel after the list, so its BELOW 101 rule can find the list
        // container.
        rl1.addView(shareLayout);

        // Spacer with a 5 px top margin placed below the button row.
        RelativeLayout downDayEvent = new RelativeLayout(context);
        RelativeLayout.LayoutParams layoutParams7 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams7.addRule(RelativeLayout.BELOW, 102);
        layoutParams7.topMargin = 5;
        downDayEvent.setLayoutParams(layoutParams7);

        rl1.addView(downDayEvent);

        constentLayout.addView(rl1);

        // Title banner added after the panel with no vertical rule, so it is drawn at the top over
        // the panel's edge.
        RelativeLayout rl3 = new RelativeLayout(context);
        rl3.setBackgroundResource(R.drawable.popo_show_top);

        RelativeLayout.LayoutParams layoutParams8 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams8.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        rl3.setLayoutParams(layoutParams8);

        TextView titleLabel = new TextView(context);
        titleLabel.setTextSize(20f);
        titleLabel.setTextColor(Color.WHITE);
        titleLabel.setText(title);
        titleLabel.setSingleLine(true);
        titleLabel.setEllipsize(TextUtils.TruncateAt.END);
        titleLabel.setPadding(20, 0, 20, 0);

        RelativeLayout.LayoutParams layoutParams9 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams9.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        titleLabel.setLayoutParams(layoutParams9);

        rl3.addView(titleLabel);

        constentLayout.addView(rl3);

        popup_s.setContentView(constentLayout);
        // A tap outside closes the dialog without calling either button listener.
        popup_s.setCanceledOnTouchOutside(true);

        return popup_s;
    }

    /**
     * selection[j] sets the starting checked state of row j and must not be null. okListener reads
     * the final states from lv, for example with lv.getCheckedItemPositions(). As in the
     * single-choice builder, lv must have no parent yet and the dialog is returned unshown, with
     * neither button dismissing it.
     */
    public static final Dialog buildMultiChoiceDialog(Context context, String title, String[] labels, boolean[] selection, ListView lv, View.OnClickListener okListener, View.OnClickListener cancelListener)
    {
        Dialog popup_s = new Dialog(context, R.style.Theme_CustomDialog1);

        RelativeLayout constentLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        constentLayout.setLayoutParams(layoutParams1);

        RelativeLayout  rl1 = new RelativeLayout(context);
        rl1.setId(100);
        rl1.setBackgroundResource(R.drawable.popup_show_bg);

        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rl1.setLayoutParams(layoutParams2);

        // The list container here is a vertical LinearLayout, still with id 101, so the button
        // row's BELOW 101 rule finds it.
        LinearLayout rl2 = new LinearLayout(context);
        rl2.setId(101);
        rl2.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams3.leftMargin = 10;
        layoutParams3.rightMargin = 10;

        rl2.setLayoutParams(layoutParams3);
        // It is set before the loop below so that setItemChecked takes
        // effect.
        lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        lv.setAddStatesFromChildren(true);
        lv.setDivider(ResourceHolder.resources.getDrawable(R.drawable.divider));
        lv.setDividerHeight(1);

        ChoiceListAdapter adapter = new ChoiceListAdapter(context);

        // 2 equals ListView.CHOICE_MODE_MULTIPLE, the same mode given to lv.
        adapter.setChoiceMode(2);
        adapter.labels = labels;

        lv.setAdapter(adapter);
        lv.setSelector(R.drawable.listsel);

        // Only the first selection.length rows are set; any later rows keep whatever checked state
        // lv already had.
        for (int j = 0; j < selection.length; ++j)
            lv.setItemChecked(j, selection[j]);

        rl2.addView(lv);

        rl1.addView(rl2);

        // Cache the screen size on first use
        if (AppConfig.displayWidth == 0)
        {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            AppConfig.displayWidth = dm.widthPixels;
            AppConfig.displayHeight = dm.heightPixels;
        }

        // Same 0.35 width as the single-choice dialog: a cached 480 x 800 gives 168 px in portrait
        // and 280 px in landscape.
        int shareImageWidth = 0;
        if(context.getResources().getConfiguration().orientation == 2){
            shareImageWidth =  (int)(Math.max(AppConfig.displayWidth, AppConfig.displayHeight)*0.35D);
        }else{
            shareImageWidth =  (int)(Math.min(AppConfig.displayWidth, AppConfig.displayHeight)*0.35D);
        }
        LinearLayout.LayoutParams layoutParams5 = null;

        LinearLayout shareLayout = new LinearLayout(context);
        shareLayout.setId(102);

        RelativeLayout.LayoutParams layoutParams6 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams6.topMargin = 20;
        layoutParams6.addRule(RelativeLayout.ALIGN_BOTTOM, 100);
        layoutParams6.addRule(RelativeLayout.BELOW, 101);
        layoutParams6.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        shareLayout.setLayoutParams(layoutParams6);

        // The OK and Cancel buttons match the single-choice dialog: OK has a 20 px right margin,
        // and both have the width computed above.
        Button okButton = new Button(context);
        okButton.setTextSize(16f);
        okButton.setText(ResourceHolder.resources.getString(R.string.ok));
        okButton.setBackgroundResource(R.drawable.bind_button);
        okButton.setTextColor(Color.WHITE);
        okButton.setWidth(shareImageWidth);
        layoutParams5 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams5.rightMargin = 20;

        okButton.setLayoutParams(layoutParams5);
        shareLayout.addView(okButton);
        okButton.setOnClickListener(okListener);

        Button cancelButton = null;

        cancelButton = new Button(context);
        cancelButton.setText(ResourceHolder.resources.getString(R.string.cancel));
        cancelButton.setBackgroundResource(R.drawable.logout_btn);
        cancelButton.setTextSize(16f);
        cancelButton.setWidth(shareImageWidth);
        cancelButton.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        shareLayout.addView(cancelButton);
        cancelButton.setOnClickListener(cancelListener);

        // The row joins the panel after the list container, so its BELOW 101 rule resolves.
        rl1.addView(shareLayout);

        // Spacer with a 5 px top margin below the button row.
        RelativeLayout downDayEvent = new RelativeLayout(context);
        RelativeLayout.LayoutParams layoutParams7 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams7.addRule(RelativeLayout.BELOW, 102);
        layoutParams7.topMargin = 5;
        downDayEvent.setLayoutParams(layoutParams7);

        rl1.addView(downDayEvent);

        constentLayout.addView(rl1);

        // Title banner added last, drawn over the panel's top edge like in the other builders.
        RelativeLayout rl3 = new RelativeLayout(context);
        rl3.setBackgroundResource(R.drawable.popo_show_top);

        RelativeLayout.LayoutParams layoutParams8 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams8.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        rl3.setLayoutParams(layoutParams8);

        TextView titleLabel = new TextView(context);
        titleLabel.setTextSize(20f);
        titleLabel.setTextColor(Color.WHITE);
        titleLabel.setText(title);
        titleLabel.setSingleLine(true);
        titleLabel.setEllipsize(TextUtils.TruncateAt.END);
        titleLabel.setPadding(20, 0, 20, 0);

        RelativeLayout.LayoutParams layoutParams9 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams9.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        titleLabel.setLayoutParams(layoutParams9);

        rl3.addView(titleLabel);

        constentLayout.addView(rl3);

        popup_s.setContentView(constentLayout);
        // A tap outside closes the dialog without calling either button listener.
        popup_s.setCanceledOnTouchOutside(true);

        return popup_s;
    }

    /**
     * Message box with no dismiss callback; it passes null, so no listener is set.
     */
    public static final void showMessage(Context context, String title, String message)
    {
        showMessageWithDismissListener(context, title, message, null);
    }

    /**
     * Builds the popup and shows it at once. It returns nothing, so the caller cannot dismiss it
     * later, and it closes through its single OK button or a tap outside. A non-null
     * dismissListener runs on either way of closing.
     */
    public static final void showMessageWithDismissListener(Context context, String title, String message, DialogInterface.OnDismissListener dismissListener)
    {
        Dialog popup_s = new Dialog(context, R.style.Theme_CustomDialog1);
        RelativeLayout constentLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        constentLayout.setLayoutParams(layoutParams1);

        RelativeLayout  rl1 = new RelativeLayout(context);
        rl1.setId(100);
        rl1.setBackgroundResource(R.drawable.popup_show_bg);

        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rl1.setLayoutParams(layoutParams2);

        RelativeLayout  rl2 = new RelativeLayout(context);
        rl2.setId(101);
        RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rl2.setLayoutParams(layoutParams3);

        rl1.addView(rl2);

        // This message has no line limit or scroll method, unlike the button dialog, so a long
        // text makes the dialog taller.
        TextView info = new TextView(context);
        info.setText(message);
        info.setTextSize(18f);
        info.setTextColor(Color.BLACK);
        RelativeLayout.LayoutParams layoutParams4 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        layoutParams4.bottomMargin = 20;
        layoutParams4.topMargin = 20;
        layoutParams4.leftMargin = 10;
        info.setLayoutParams(layoutParams4);

        rl2.addView(info);

        // Cache the screen size on first use
        if (AppConfig.displayWidth == 0)
        {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            AppConfig.displayWidth = dm.widthPixels;
            AppConfig.displayHeight = dm.heightPixels;
        }
        int shareImageWidth = 0;
        // A single button takes 0.4 of one screen side: a cached 480 x 800 gives (int)(480 * 0.4)
        // = 192 px in portrait and 320 px in landscape.
        if(context.getResources().getConfiguration().orientation == 2){
            shareImageWidth =  (int)(Math.max(AppConfig.displayWidth, AppConfig.displayHeight)*0.4D);
        }else{
            shareImageWidth =  (int)(Math.min(AppConfig.displayWidth, AppConfig.displayHeight)*0.4D);
        }
        LinearLayout.LayoutParams layoutParams5 = null;

        LinearLayout shareLayout = new LinearLayout(context);
        shareLayout.setId(102);

        RelativeLayout.LayoutParams layoutParams6 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams6.topMargin = 20;
        // The extra 5 px bottom margin leaves room under the only button.
        layoutParams6.bottomMargin = 5;
        layoutParams6.addRule(RelativeLayout.ALIGN_BOTTOM, 100);
        layoutParams6.addRule(RelativeLayout.BELOW, 101);
        layoutParams6.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        shareLayout.setLayoutParams(layoutParams6);

        Button okButton = new Button(context);
        okButton.setText(ResourceHolder.resources.getString(R.string.ok));
        okButton.setTextColor(Color.WHITE);
        okButton.setBackgroundResource(R.drawable.bind_button);
        okButton.setWidth(shareImageWidth);

        layoutParams5 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams5.rightMargin = 10;
        okButton.setLayoutParams(layoutParams5);
        // popup_s exists before its content is set, so the OK button can be bound here to dismiss
        // that same dialog.
        okButton.setOnClickListener(new DismissOnClickListener(popup_s));

        shareLayout.addView(okButton);
        rl1.addView(shareLayout);

        constentLayout.addView(rl1);

        // Spacer with a 5 px top margin below the button row.
        RelativeLayout downDayEvent = new RelativeLayout(context);
        RelativeLayout.LayoutParams layoutParams7 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams7.addRule(RelativeLayout.BELOW, 102);

        layoutParams7.topMargin = 5;
        downDayEvent.setLayoutParams(layoutParams7);

        rl1.addView(downDayEvent);

        // Title banner added after the panel, so it is drawn over the panel's top edge.
        RelativeLayout rl3 = new RelativeLayout(context);
        rl3.setBackgroundResource(R.drawable.popo_show_top);

        RelativeLayout.LayoutParams layoutParams8 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams8.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        rl3.setLayoutParams(layoutParams8);

        TextView titleLabel = new TextView(context);
        titleLabel.setTextSize(20f);
        titleLabel.setTextColor(Color.WHITE);
        titleLabel.setText(title);
        titleLabel.setSingleLine(true);
        titleLabel.setEllipsize(TextUtils.TruncateAt.END);
        titleLabel.setPadding(20, 0, 20, 0);

        RelativeLayout.LayoutParams layoutParams9 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams9.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        titleLabel.setLayoutParams(layoutParams9);

        rl3.addView(titleLabel);

        constentLayout.addView(rl3);

        popup_s.setContentView(constentLayout);
        popup_s.setCanceledOnTouchOutside(true);

        // The listener is attached before show(), so even an immediate dismissal reaches it.
        if (dismissListener != null)
            popup_s.setOnDismissListener(dismissListener);
        popup_s.show();
    }
}
