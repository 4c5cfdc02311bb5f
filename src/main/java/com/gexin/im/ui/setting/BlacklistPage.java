/*
 * Builds the blacklist settings page from the blacklist_manager layout, wires its back and add
 * buttons to listener classes, and fills its list through a BlacklistAdapter. setCurrentPage
 * drives updates: it reloads numbers from BlacklistManager, applies localized texts, or just
 * redraws the list. showAddDialog builds a phone-entry dialog in code. ConfirmAddListener adds the
 * number and calls setCurrentPage(0) to reload, while CancelDialogListener only closes the dialog.
 * createView must run before setCurrentPage, which uses the views and adapter it assigns.
 */
package com.gexin.im.ui.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gexin.im.GexinMainActivity;
import com.gexin.im.R;
import com.gexin.im.ui.AppConfig;
import com.gexin.im.ui.IndicatorView;

import im.gexin.talk.contact2.BlacklistManager;
import im.gexin.talk.contact2.ResourceHolder;

public class BlacklistPage implements IndicatorView {

	/**
	 * Supplies the dialog's context and the page switching used by the back listener.
	 */
	GexinMainActivity activity;

	public BlacklistPage(GexinMainActivity activity) {
		this.activity = activity;
	}

	/**
	 * Set by createView and returned by getIndicatorView; null until then.
	 */
	public RelativeLayout root;

	ListView listView;

	TextView titleView;

	BlacklistAdapter adapter;

	Button addButton;

	@Override
	public View getIndicatorView() {
		return root;
	}

	public View createView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		root = (RelativeLayout) inflater.inflate(R.layout.blacklist_manager,
				null);
		titleView = (TextView) root.findViewById(R.id.blacklist_manage_title);
		ImageButton backButton = (ImageButton) root
				.findViewById(R.id.backButton);
		backButton.setOnClickListener(new BlacklistBackListener(this));
		addButton = (Button) root.findViewById(R.id.add);
		addButton.setOnClickListener(new AddBlacklistClickListener(this));
		listView = (ListView) root.findViewById(R.id.blacklist_View);
		// The adapter gets the activity so row listeners can reach activity.blacklistPage to
		// reload after a removal.
		adapter = new BlacklistAdapter();
		adapter.activity = activity;
		listView.setAdapter(adapter);
		return root;
	}

	@Override
	public void setCurrentPage(int pageId) {
		// Each recognised id does a different update, and any other id is ignored. 0 reloads
		// numbers from BlacklistManager and redraws, 9 applies strings from
		// ResourceHolder.resources, and 14 only redraws with the current entries.
		switch (pageId) {
		case 0:
			adapter.setPhones(BlacklistManager.getInstance().getPhones());
			// Needed because setPhones changes the adapter's items without notifying the ListView.
			adapter.notifyDataSetChanged();
			break;
		case 9:
			titleView.setText(ResourceHolder.resources
					.getString(R.string.blacklist_manage));
			addButton.setText(ResourceHolder.resources.getString(R.string.add));
			// Loads the unblacklist button text so that new and rebound rows show it.
			adapter.loadUnblacklistText();
			break;
		case 14:
			adapter.notifyDataSetChanged();
			break;
		}
	}

	/**
	 * Builds the add dialog entirely in code. A full-size root holds the content box and, added
	 * after it, a title strip. The buttons get ConfirmAddListener and CancelDialogListener, which
	 * close this dialog. Each call creates a fresh dialog and new views.
	 */
	void showAddDialog() {
		final Dialog dialog = new Dialog(activity, R.style.Theme_CustomDialog1);
		// This local root shadows the page's root field, so the page view is not touched.
		RelativeLayout root = new RelativeLayout(activity);
		root.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		RelativeLayout content = new RelativeLayout(activity);
		// Ids 100 to 104 let the RelativeLayout rules below place views relative to one another.
		content.setId(100);
		content.setBackgroundResource(R.drawable.popup_show_bg);
		content.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		RelativeLayout layout = new RelativeLayout(activity);
		layout.setId(101);
		layout.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		content.addView(layout);
		final EditText editBox = new EditText(activity);
		editBox.setId(102);
		editBox.setInputType(InputType.TYPE_CLASS_PHONE);
		// Input is capped at 15 characters and filtered by a DigitsKeyListener that allows digits
		// with an optional sign and decimal point.
		editBox.setFilters(new InputFilter[] { new InputFilter.LengthFilter(15),
				new DigitsKeyListener(true, true) });
		editBox.setHint(ResourceHolder.resources
				.getString(R.string.phone_input));
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		rl.bottomMargin = 5;
		rl.topMargin = 20;
		rl.leftMargin = 10;
		editBox.setLayoutParams(rl);
		layout.addView(editBox);
		// The alert row sits below the edit box (102). It stays empty until ConfirmAddListener
		// shows a message in alertText on a blank entry.
		RelativeLayout alertBox = new RelativeLayout(activity);
		RelativeLayout.LayoutParams alertBoxParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		alertBoxParams.bottomMargin = 20;
		alertBoxParams.leftMargin = 10;
		alertBoxParams.addRule(RelativeLayout.BELOW, 102);
		alertBox.setLayoutParams(alertBoxParams);
		layout.addView(alertBox);
		TextView alertText = new TextView(activity);
		alertText.setTextSize(18.0f);
		// Hidden at first; ConfirmAddListener makes it visible only when the input is blank.
		alertText.setVisibility(View.GONE);
		alertText.setTextColor(Color.BLACK);
		RelativeLayout.LayoutParams alertTextParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		alertTextParams.addRule(RelativeLayout.RIGHT_OF, 103);
		alertText.setLayoutParams(alertTextParams);
		alertBox.addView(alertText);
		LinearLayout layout2 = new LinearLayout(activity);
		layout2.setId(104);
		RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams2.topMargin = 20;
		// The button row is placed below the input area (101), aligned with the content box's
		// bottom (100) and centred horizontally.
		layoutParams2.addRule(RelativeLayout.ALIGN_BOTTOM, 100);
		layoutParams2.addRule(RelativeLayout.BELOW, 101);
		layoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL,
				RelativeLayout.TRUE);
		layout2.setLayoutParams(layoutParams2);
		int bindButtonWidth = 0;
		Configuration conf = ResourceHolder.resources.getConfiguration();
		int orient = conf.orientation;
		// Buttons take 35% of AppConfig.displayHeight in landscape and of AppConfig.displayWidth
		// otherwise. For example, 480 gives 168 px.
		if (orient == Configuration.ORIENTATION_LANDSCAPE)
			bindButtonWidth = (int) (AppConfig.displayHeight * 0.35);
		else
			bindButtonWidth = (int) (AppConfig.displayWidth * 0.35);
		final Button bindButton = new Button(activity);
		bindButton.setText(ResourceHolder.resources
				.getString(R.string.ok));
		bindButton.setBackgroundResource(R.drawable.bind_button);
		bindButton.setTextColor(Color.WHITE);
		// Width is set both on the button and in its layout params, so both buttons use the same
		// computed width.
		bindButton.setWidth(bindButtonWidth);
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
				bindButtonWidth, LayoutParams.WRAP_CONTENT);
		buttonParams.rightMargin = 10;
		bindButton.setLayoutParams(buttonParams);
		// The listener receives the edit box, the alert views and the dialog, so it can validate,
		// report and close without reaching back into this method.
		bindButton.setOnClickListener(new ConfirmAddListener(this, editBox, alertBox, alertText, dialog));
		layout2.addView(bindButton);
		Button cancelButton = new Button(activity);
		cancelButton.setVisibility(Button.VISIBLE);
		cancelButton.setText(ResourceHolder.resources
				.getString(R.string.cancel));
		cancelButton.setBackgroundResource(R.drawable.logout_btn);
		cancelButton.setWidth(bindButtonWidth);
		LinearLayout.LayoutParams cancelButtonParams = new LinearLayout.LayoutParams(
				bindButtonWidth, LayoutParams.WRAP_CONTENT);
		cancelButton.setLayoutParams(cancelButtonParams);
		layout2.addView(cancelButton);
		cancelButton.setOnClickListener(new CancelDialogListener(this, dialog));
		content.addView(layout2);
		root.addView(content);
		// An empty view placed 5 px below the button row (104) pads the content box beneath the
		// buttons.
		RelativeLayout fakeBottomLayout = new RelativeLayout(activity);

		RelativeLayout.LayoutParams params_loa = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		params_loa.addRule(RelativeLayout.BELOW, 104);
		params_loa.topMargin = 5;
		fakeBottomLayout.setLayoutParams(params_loa);
		content.addView(fakeBottomLayout);

		// Added to root after content so it draws over the top edge of the content box, centred
		// horizontally.
		RelativeLayout topLayout = new RelativeLayout(activity);
		topLayout.setBackgroundResource(R.drawable.popo_show_top);
		RelativeLayout.LayoutParams topLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		topLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL,
				RelativeLayout.TRUE);
		topLayout.setLayoutParams(topLayoutParams);
		TextView titleTextView = new TextView(activity);
		titleTextView.setTextSize(20.0f);
		titleTextView.setTextColor(Color.WHITE);
		titleTextView.setText(ResourceHolder.resources
				.getString(R.string.add_blacklist_phone));
		RelativeLayout.LayoutParams titleTextViewParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleTextViewParams.addRule(RelativeLayout.CENTER_IN_PARENT,
				RelativeLayout.TRUE);
		titleTextView.setLayoutParams(titleTextViewParams);
		topLayout.addView(titleTextView);
		root.addView(topLayout);
		dialog.setContentView(root);
		// Back and taps outside the dialog also close it, with no number added.
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Does nothing; the page refreshes only through setCurrentPage.
	 */
	@Override
	public void hide() {

	}

	@Override
	public void show() {
	}

}
