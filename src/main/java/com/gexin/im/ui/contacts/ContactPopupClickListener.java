/*
 * Shows a small popup of action buttons (call, write message, view info) under a tapped contact
 * row. Every view it builds is stored on the owning adapter, and so is the PopupWindow, so that
 * the Popup*ClickListener classes can dismiss it. The popup is anchored below the tapped view, 20
 * pixels up. When the contact's number is null or only whitespace, the click just replaces topBar
 * and shows nothing.
 */
package com.gexin.im.ui.contacts;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.gexin.im.R;

import im.gexin.talk.contact2.ResourceHolder;
import tokeep.jni.SearchInfo;

class ContactPopupClickListener implements View.OnClickListener {
	final SearchInfo info;
	final ContactGroupAdapter owner;

	ContactPopupClickListener(ContactGroupAdapter adapter, SearchInfo searchInfo) {
		this.owner = adapter;
		this.info = searchInfo;
	}

	public void onClick(View view) {
		// topBar is replaced on every click, even when no popup follows; it becomes the whole
		// popup content, and tapping it dismisses the popup.
		this.owner.topBar = new RelativeLayout(this.owner.activity);
		String phoneNum = this.info.phoneNum;
		String name = this.info.name;

		if ((phoneNum != null) && (!"".equals(phoneNum.trim()))) {
			String callNumber;
			// A number equal to the helper_no string is swapped for the support_tel string, but
			// only for calling; write message and view info still get the original phoneNum.
			if (ResourceHolder.resources.getString(R.string.helper_no).equals(
					phoneNum)) {
				callNumber = ResourceHolder.resources.getString(R.string.support_tel);
			} else {
				callNumber = phoneNum;
			}

			this.owner.bottomBar = new RelativeLayout(this.owner.activity);
			this.owner.topBar
					.setOnClickListener(new PopupDismissClickListener(this));

			this.owner.headerButton = new Button(this.owner.activity);
			// The ids 1, 2 and 3 let each later button be placed RIGHT_OF the previous one, so the
			// three line up left to right inside bottomBar.
			this.owner.headerButton.setId(1);
			this.owner.headerButton.setTextColor(Color.WHITE);

			RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// -1 means TRUE.
			params1.addRule(RelativeLayout.CENTER_VERTICAL,-1);
			this.owner.headerButton.setLayoutParams(params1);
			this.owner.bottomBar.addView(this.owner.headerButton);

			this.owner.menuButton = new Button(this.owner.activity);
			this.owner.menuButton.setId(2);
			this.owner.menuButton.setTextColor(Color.WHITE);
			RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params2.addRule(RelativeLayout.CENTER_VERTICAL,-1);
			params2.addRule(RelativeLayout.RIGHT_OF, 1);
			this.owner.menuButton.setLayoutParams(params2);
			this.owner.bottomBar.addView(this.owner.menuButton);
			this.owner.menuButton
					.setBackgroundResource(R.drawable.click_show_2);

			this.owner.moreButton = new Button(this.owner.activity);
			this.owner.moreButton.setVisibility(View.VISIBLE);
			this.owner.moreButton.setId(3);
			this.owner.moreButton.setTextColor(Color.WHITE);
			RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params3.addRule(RelativeLayout.CENTER_VERTICAL,-1);
			params3.addRule(RelativeLayout.RIGHT_OF, 2);
			this.owner.moreButton.setLayoutParams(params3);
			this.owner.bottomBar.addView(this.owner.moreButton);
			this.owner.moreButton
					.setBackgroundResource(R.drawable.click_show_left_3);

			this.owner.headerButton.setText(ResourceHolder.resources
					.getString(R.string.menu_call));
			this.owner.headerButton.setOnClickListener(new PopupCallClickListener(this,callNumber));

			this.owner.menuButton.setText(ResourceHolder.resources
					.getString(R.string.write_msg));
			this.owner.menuButton.setOnClickListener(new PopupWriteMsgClickListener(this,phoneNum,name));

			this.owner.moreButton.setText(ResourceHolder.resources
					.getString(R.string.menu_view_info));
			this.owner.moreButton.setOnClickListener(new PopupViewInfoClickListener(this,phoneNum));

			// When the call number is the support number, view info is hidden and the message
			// button takes the right-end background, so the bar shows only two buttons.
			if (ResourceHolder.resources.getString(R.string.support_tel)
					.equals(callNumber)) {
				this.owner.moreButton.setVisibility(View.GONE);
				this.owner.menuButton
						.setBackgroundResource(R.drawable.click_show_left_3);
			} else {
				this.owner.moreButton.setVisibility(View.VISIBLE);
				this.owner.menuButton
						.setBackgroundResource(R.drawable.click_show_2);
			}

			this.owner.topBar.addView(this.owner.bottomBar);

			// The popup wraps its content. It is focusable and gets a transparent ColorDrawable
			// (color 0) as its background.
			this.owner.letterPopup = new PopupWindow(this.owner.topBar,
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			this.owner.letterPopup.setFocusable(true);
			this.owner.letterPopup
					.setBackgroundDrawable(new ColorDrawable(0));
			RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params4.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
			this.owner.bottomBar.setLayoutParams(params4);
			// An animation style of -1 selects the platform default popup animation.
			this.owner.letterPopup.setAnimationStyle(-1);
			this.owner.headerButton
					.setBackgroundResource(R.drawable.click_show_left_up_1);
			// The y offset of -20 lifts the popup 20 pixels from just below the anchor view;
			// update() then applies the settings made above to the shown window.
			this.owner.letterPopup.showAsDropDown(view, 0, -20);
			this.owner.letterPopup.update();
		}
	}
}
