/*
 * Removes a chip that AddPhoneClickListener created when that chip is clicked. It finds the
 * number's index in selectedPhones and removes that index from tagViews too, relying on both lists
 * being appended together. It then removes the view, unchecks the number and updates the send
 * buttons.
 */
package com.gexin.im.ui.newmsg;

import android.view.View;
import android.widget.TextView;

import im.gexin.talk.d.name.GroupMemberQuery;

/**
 * 删除已添加的接收人
 */
class RemoveAddedChipListener implements View.OnClickListener {
	final AddPhoneClickListener addListener;
	final String phoneNum;

	RemoveAddedChipListener(AddPhoneClickListener addListener,
			String phoneNum) {
		this.addListener = addListener;
		this.phoneNum = phoneNum;
	}

	@Override
	public void onClick(View v) {
		int pos = this.addListener.page.selectedPhones.indexOf(this.phoneNum);

		// A number already removed, for example by backspace, gives -1 and the click does nothing.
		if (pos != -1) {
			TextView textView = (TextView) this.addListener.page.tagViews.get(pos);
			this.addListener.page.tagViews.remove(pos);
			this.addListener.page.selectedPhones.remove(pos);

			this.addListener.page.contactEditLayout.removeView(textView);
			this.addListener.page.uncheckPhone(this.phoneNum);
			this.addListener.page.contactAdapter.notifyDataSetChanged();

			if (this.addListener.page.selectedPhones.isEmpty()) {
				this.addListener.page.stateVersion = 0;
				this.addListener.page.contactNameEdit.setHint(this.addListener.page.editHintB);
			} else
			{
				// -1 makes the next addition re-query every remaining number, while 0 after
				// emptying starts over with a single-number query.
				this.addListener.page.stateVersion = -1;
			}

			this.addListener.page.updateSendButtons();

			GroupMemberQuery.getInstance().clearExcluded();
			this.addListener.page.resetSuggest();
		}

	}
}
