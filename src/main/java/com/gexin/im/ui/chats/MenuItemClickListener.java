/*
 * Handles taps on the items of menu.popupDialog for the selected conversation, dispatching on the
 * tapped view's id. Ids 1 and 2 dial the conversation's number, 7 and 8 ask for confirmation
 * through the delete listeners, and 10 and 11 either ask to blacklist through the blacklist
 * listeners or unblock at once. Every handled branch first dismisses popupDialog; any other id
 * does nothing.
 */
package com.gexin.im.ui.chats;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.gexin.im.R;
import com.gexin.im.ui.PopupDialogs;
import im.gexin.talk.contact2.BlacklistManager;
import im.gexin.talk.contact2.ResourceHolder;

class MenuItemClickListener implements OnClickListener {

	final ChatListController menu;

	MenuItemClickListener(ChatListController menu) {
		this.menu = menu;
	}

	@Override
	public void onClick(View v) {
		String phone = menu.selectedConversation.getKey();
		// A null key becomes the empty string, so the equals checks below and the empty test in
		// the call branch need no null checks.
		phone = phone == null ? "" : phone;
		// helper号码，呼叫客服号码
		if (ResourceHolder.resources.getString(R.string.helper_no).equals(phone)) {
			// Only the number to dial changes here; the blacklist branch still reads the raw key
			// from selectedConversation.
			phone = ResourceHolder.resources.getString(R.string.support_tel);
		}

		switch (v.getId()) {
			case 1:// call
			case 2:// call
				menu.popupDialog.dismiss();
				if (!"".equals(phone)) {
					menu.host.host.activity.switchPage(2, 1);
					menu.host.host.activity.callPage.setInput(phone);
				} else {
					Toast.makeText(menu.host.context, ResourceHolder.resources.getString(R.string.context_menu_no_phone),
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 7:// del
			case 8:// del
				menu.popupDialog.dismiss();
				// The dialog is stored on the host so DeleteConfirmListener and
				// DeleteCancelListener can dismiss it later.
				menu.host.dialog = PopupDialogs.buildConfirmDialog(menu.host.context,
						ResourceHolder.resources.getString(R.string.context_menu_del_record),
						ResourceHolder.resources.getString(R.string.context_menu_confirm_del_contact),
						new DeleteConfirmListener(this), new DeleteCancelListener(this));
				menu.host.dialog.show();
				break;
			case 10:// blacklist
			case 11:
				menu.popupDialog.dismiss();
				// With flag bit 7 clear, a confirm dialog is shown. With it set, the key is
				// removed from the blacklist at once and the host returns to page 0.
				if (!menu.selectedConversation.hasFlagBit(7)) {
					menu.spareDialog = PopupDialogs.buildConfirmDialog(menu.host.context,
							ResourceHolder.resources.getString(R.string.blacklisted_nub),
							ResourceHolder.resources.getString(R.string.is_blacklist_menu),
							new BlacklistConfirmListener(this), new BlacklistCancelListener(this));
					menu.spareDialog.show();
				} else {
					BlacklistManager.getInstance().removePhone(menu.selectedConversation.getKey());
					menu.host.host.setCurrentPage(0);
				}
				break;
			default:
				break;
		}
	}

}
