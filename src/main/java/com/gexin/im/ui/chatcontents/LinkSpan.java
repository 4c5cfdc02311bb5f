/*
 * A link span in chat text that shows a dialog of actions when tapped, instead of opening the link
 * directly. showLinkDialog builds up to four stacked rows in code and picks which ones are visible
 * from actionType (1 email, 2 web, 3 phone). Each row gets a listener that holds this span and the
 * dialog. Those listeners read url, reach the hosting activity through owner.page.activity, and
 * dismiss the dialog before acting, so the dialog and this span are the only state they share.
 */
package com.gexin.im.ui.chatcontents;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.text.style.URLSpan;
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

class LinkSpan extends URLSpan {
	private int actionType;
	String url;
	/**
	 * The adapter this span belongs to. Listeners follow it to the page and activity to switch
	 * pages and start activities.
	 */
	final MessageAdapter owner;
	private Context context;
	
	public LinkSpan(MessageAdapter owner, Parcel src, Context context,
			int actionType, String url) {
		// The superclass reads its own URL from src, but getURL and every action use the url
		// argument instead.
		super(src);
		this.owner = owner;
		this.context = context;
		this.actionType = actionType;
		this.url = url;
	}

	private void showLinkDialog() {
		// Each tap builds a new dialog and a new view tree; nothing is kept between taps.
		final Dialog dialog = new Dialog(context, R.style.Theme_CustomDialog1);
		RelativeLayout bg = new RelativeLayout(context);
		bg.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		RelativeLayout topTargetLayout = new RelativeLayout(context);
		topTargetLayout.setId(100);
		topTargetLayout.setBackgroundResource(R.drawable.popup_show_bg);
		topTargetLayout.setLayoutParams(new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		RelativeLayout subItemsBg = new RelativeLayout(context);
		subItemsBg.setId(101);
		RelativeLayout.LayoutParams rel = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// The margins and the separator height of 2 are raw pixels with no density conversion; the
		// text sizes of 20 use setTextSize's default sp unit.
		rel.leftMargin = 20;
		rel.rightMargin = 20;
		subItemsBg.setLayoutParams(rel);

		RelativeLayout first = new RelativeLayout(context);
		first.setId(1);
		first.setBackgroundResource(R.drawable.list_bg);
		first.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		subItemsBg.addView(first);

		Button choiceBtn = new Button(context);
		choiceBtn.setBackgroundDrawable(null);
		choiceBtn.setTextColor(ResourceHolder.resources
				.getColorStateList(R.color.contactlist_name_textview_color));
		// The button is not clickable and copies its parent's drawable state. A tap therefore
		// reaches the row's listener, while the button's color state list still follows the row's
		// pressed state.
		choiceBtn.setDuplicateParentStateEnabled(true);
		choiceBtn.setTextSize(20);
		choiceBtn.setClickable(false);
		RelativeLayout.LayoutParams rel1 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rel1.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		choiceBtn.setLayoutParams(rel1);
		first.addView(choiceBtn);
		// The image views get no drawable here; each one only takes a right-aligned, vertically
		// centred slot in its row.
		ImageView img1 = new ImageView(context);

		RelativeLayout.LayoutParams rel2 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rel2.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		rel2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		img1.setLayoutParams(rel2);
		first.addView(img1);

		// Each dashed separator is 2 pixels tall and sits under the row whose id its BELOW rule
		// names.
		DashedLine line1 = new DashedLine(context, null);
		line1.setId(2);
		RelativeLayout.LayoutParams rel3 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, 2);
		rel3.addRule(RelativeLayout.BELOW, 1);
		line1.setLayoutParams(rel3);
		subItemsBg.addView(line1);

		RelativeLayout second = new RelativeLayout(context);
		second.setId(3);
		second.setBackgroundResource(R.drawable.list_bg);
		RelativeLayout.LayoutParams rel4 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rel4.addRule(RelativeLayout.BELOW, 2);
		second.setLayoutParams(rel4);
		subItemsBg.addView(second);

		Button visitButton = new Button(context);
		visitButton.setBackgroundDrawable(null);
		visitButton.setText(ResourceHolder.resources
				.getString(R.string.view_contact));
		visitButton.setTextColor(ResourceHolder.resources
				.getColorStateList(R.color.contactlist_name_textview_color));
		visitButton.setDuplicateParentStateEnabled(true);
		visitButton.setTextSize(20);
		visitButton.setClickable(false);
		RelativeLayout.LayoutParams rel17 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		visitButton.setLayoutParams(rel17);
		second.addView(visitButton);

		ImageView img2 = new ImageView(context);

		RelativeLayout.LayoutParams rel5 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rel5.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		rel5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		img2.setLayoutParams(rel5);
		second.addView(img2);

		DashedLine line2 = new DashedLine(context, null);
		line2.setId(4);
		RelativeLayout.LayoutParams rel6 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, 2);
		rel6.addRule(RelativeLayout.BELOW, 3);
		line2.setLayoutParams(rel6);
		subItemsBg.addView(line2);

		RelativeLayout thirdRl = new RelativeLayout(context);
		thirdRl.setId(5);
		thirdRl.setBackgroundResource(R.drawable.list_bg);
		RelativeLayout.LayoutParams rel7 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rel7.addRule(RelativeLayout.BELOW, 4);
		thirdRl.setLayoutParams(rel7);
		subItemsBg.addView(thirdRl);

		Button third = new Button(context);
		third.setBackgroundDrawable(null);
		// This placeholder label is replaced by the save text in the email and phone cases; in the
		// web case the row is hidden.
		third.setText(ResourceHolder.resources.getString(R.string.delete_chats));
		third.setTextColor(ResourceHolder.resources
				.getColorStateList(R.color.contactlist_name_textview_color));
		third.setDuplicateParentStateEnabled(true);
		third.setTextSize(20);
		third.setClickable(false);
		RelativeLayout.LayoutParams rel8 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		third.setLayoutParams(rel8);
		thirdRl.addView(third);
		ImageView img3 = new ImageView(context);

		RelativeLayout.LayoutParams rel9 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rel9.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		rel9.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		img3.setLayoutParams(rel9);
		thirdRl.addView(img3);

		DashedLine line3 = new DashedLine(context, null);
		line3.setId(6);
		RelativeLayout.LayoutParams rel10 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, 2);
		rel10.addRule(RelativeLayout.BELOW, 5);
		line3.setLayoutParams(rel10);
		subItemsBg.addView(line3);

		RelativeLayout fouth = new RelativeLayout(context);
		fouth.setId(7);
		fouth.setBackgroundResource(R.drawable.list_bg);
		RelativeLayout.LayoutParams rel11 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rel11.addRule(RelativeLayout.BELOW, 6);
		fouth.setLayoutParams(rel11);
		subItemsBg.addView(fouth);

		Button btn = new Button(context);
		btn.setBackgroundDrawable(null);
		// This label is replaced by the copy text after the switch.
		btn.setText(ResourceHolder.resources.getString(R.string.delete_chats));
		btn.setTextColor(ResourceHolder.resources
				.getColorStateList(R.color.contactlist_name_textview_color));
		btn.setDuplicateParentStateEnabled(true);
		btn.setTextSize(20);
		btn.setClickable(false);
		RelativeLayout.LayoutParams rel12 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		btn.setLayoutParams(rel12);
		fouth.addView(btn);

		ImageView img4 = new ImageView(context);

		RelativeLayout.LayoutParams rel13 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rel13.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		rel13.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		img4.setLayoutParams(rel13);
		fouth.addView(img4);

		topTargetLayout.addView(subItemsBg);

		// 1: e-mail address, 2: web address, 3: phone number
		switch (actionType) {
		// Web link: only the visit row and the copy row stay visible. The separator line3 above
		// the copy row is left visible.
		case 2:
			first.setOnClickListener(new VisitClickListener(this, dialog));
			choiceBtn.setText(ResourceHolder.resources.getString(R.string.visit));

			// Hidden views use GONE. RelativeLayout follows a GONE anchor's own BELOW rule, so the
			// rows that remain close up with no gap.
			line1.setVisibility(View.GONE);
			second.setVisibility(View.GONE);
			line2.setVisibility(View.GONE);
			thirdRl.setVisibility(View.GONE);
			break;

		// Email address: the mail, save and copy rows are shown. The second row and the separator
		// under the first row are hidden.
		case 1:
			first.setOnClickListener(new MailtoClickListener(this, dialog));
			choiceBtn.setText(ResourceHolder.resources
					.getString(R.string.menu_mailto));

			line1.setVisibility(View.GONE);
			second.setVisibility(View.GONE);
			line2.setVisibility(View.VISIBLE);
			thirdRl.setVisibility(View.VISIBLE);
			thirdRl.setOnClickListener(new SaveEmailClickListener(this, dialog));
			third.setText(ResourceHolder.resources.getString(R.string.save));
			break;

		// Phone number: all four rows are shown, for dialing, sending an SMS, saving the number
		// and copying it.
		case 3:
			first.setOnClickListener(new DialClickListener(this, dialog));
			choiceBtn.setText(ResourceHolder.resources.getString(R.string.dial));

			line1.setVisibility(View.VISIBLE);
			second.setVisibility(View.VISIBLE);
			// This is the only case that gives the second row a listener and relabels it. For
			// email and web the row is hidden.
			second.setOnClickListener(new SmsClickListener(this, dialog));
			visitButton.setText(ResourceHolder.resources
					.getString(R.string.send_sms));

			line2.setVisibility(View.VISIBLE);
			thirdRl.setVisibility(View.VISIBLE);
			thirdRl.setOnClickListener(new SavePhoneClickListener(this, dialog));
			third.setText(ResourceHolder.resources.getString(R.string.save));
			break;
		}
		
		// The copy row is wired for every actionType. If actionType matches no case, the other
		// three rows stay visible but have no listeners.
		fouth.setOnClickListener(new CopyLinkClickListener(this, dialog));
		btn.setText(ResourceHolder.resources.getString(R.string.menu_copy));

		LinearLayout xhiddenLayout = new LinearLayout(context);
		xhiddenLayout.setId(102);
		RelativeLayout.LayoutParams rel82 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rel82.topMargin = 20;
		rel82.addRule(RelativeLayout.ALIGN_BOTTOM, 100);
		rel82.addRule(RelativeLayout.BELOW, 101);
		rel82.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		xhiddenLayout.setLayoutParams(rel82);

		RelativeLayout rlAlignRLeft = new RelativeLayout(context);
		RelativeLayout.LayoutParams rel15 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rel15.addRule(RelativeLayout.BELOW, 102);
		rel15.topMargin = 5;
		rlAlignRLeft.setLayoutParams(rel15);

		topTargetLayout.addView(rlAlignRLeft);

		// The action panel goes into the full-screen root before the header strip, so the header
		// draws over it.
		bg.addView(topTargetLayout);

		// The header strip is centred horizontally at the top of the root and shows the choice
		// prompt in white text.
		RelativeLayout layout = new RelativeLayout(context);
		layout.setBackgroundResource(R.drawable.popo_show_top);
		RelativeLayout.LayoutParams rel16 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rel16.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		layout.setLayoutParams(rel16);

		TextView tipsText = new TextView(context);
		tipsText.setTextSize(20);
		tipsText.setTextColor(Color.WHITE);
		tipsText.setText(ResourceHolder.resources.getString(R.string.choice));
		RelativeLayout.LayoutParams rel18 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rel18.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		tipsText.setLayoutParams(rel18);
		layout.addView(tipsText);

		bg.addView(layout);

		dialog.setContentView(bg);
		// Touching outside the dialog content also cancels the dialog, besides choosing a row.
		dialog.setCanceledOnTouchOutside(true);
		
		dialog.show();
	}

	@Override
	public int describeContents() {
		// No file descriptors are involved, so this returns 0.
		return 0;
	}

	@Override
	public int getSpanTypeId() {
		return 0;
	}

	@Override
	public String getURL() {
		return url;
	}
	
	@Override
	public void onClick(View widget) {
		// Replaces URLSpan's default action of opening the URL with the action dialog. The tapped
		// widget is not used.
		showLinkDialog();
	}

	/**
	 * Nothing is written, so a span written to a parcel carries none of this object's state.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}
}
