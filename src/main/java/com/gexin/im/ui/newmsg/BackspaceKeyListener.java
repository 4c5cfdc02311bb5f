/*
 * Removes the most recently added recipient when backspace is pressed in an empty recipient field,
 * undoing its chip, list entries and check mark.
 */
package com.gexin.im.ui.newmsg;

import android.view.KeyEvent;
import android.view.View;

import im.gexin.talk.d.name.GroupMemberQuery;

/**
 * 删除已添加的接收人
 */
class BackspaceKeyListener implements View.OnKeyListener {
	final NewMsgPage page;

	BackspaceKeyListener(NewMsgPage page) {
		this.page = page;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only ACTION_DOWN is handled, so one key press removes one recipient.
		if (keyCode == KeyEvent.KEYCODE_DEL
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& this.page.contactNameEdit.getText().length() == 0  // 编辑框无内容
				&& !this.page.selectedPhones.isEmpty()) {

			int num = this.page.selectedPhones.size();
			String phoneNum = (String) this.page.selectedPhones.get(num - 1);
			this.page.uncheckPhone(phoneNum);
			this.page.selectedPhones.remove(num - 1);
			this.page.tagViews.remove(num - 1);
			// The last chip sits at child index num - 1 because each chip is inserted before the
			// layout's last child.
			this.page.contactEditLayout.removeViewAt(num - 1);
			this.page.contactAdapter.notifyDataSetChanged();

			if (this.page.selectedPhones.isEmpty()) {
				this.page.stateVersion = 0;
				this.page.contactNameEdit.setHint(this.page.editHintB);
			} else
			{
				this.page.stateVersion = -1;
			}

			this.page.updateSendButtons();
			GroupMemberQuery.getInstance().clearExcluded();
			this.page.resetSuggest();
		}

		// Returning false lets the field still process the key.
		return false;
	}
}
