/*
 * Delete action of a message's popup menu: it closes the popup and shows a confirmation dialog.
 */
package com.gexin.im.ui.chatcontents;

import android.view.View;

import com.gexin.im.R;
import com.gexin.im.ui.PopupDialogs;
import im.gexin.talk.contact2.ResourceHolder;

class DeleteClickListener implements View.OnClickListener {
	final ChatItemView owner;

	DeleteClickListener(ChatItemView owner) {
		this.owner = owner;
	}

	public void onClick(View v) {
		owner.adapter.popupWindow.dismiss();

		// The dialog is stored on the owner before show() because both button handlers reach it as
		// owner.popupDialog to dismiss it; Confirm broadcasts the delete, Cancel just closes.
		owner.popupDialog = PopupDialogs.buildConfirmDialog(owner.context,
				ResourceHolder.resources.getString(R.string.context_menu_del_msg),
				ResourceHolder.resources.getString(R.string.context_menu_confirm_del_msg),
				(View.OnClickListener) new ConfirmDeleteClickListener(DeleteClickListener.this),
				(View.OnClickListener) new CancelDeleteClickListener(this));
		owner.popupDialog.show();
	}
}
