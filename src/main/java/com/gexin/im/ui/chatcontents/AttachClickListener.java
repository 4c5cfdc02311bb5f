/*
 * Turns taps on the image and card attachment buttons into two-item menus built on the page's
 * activity. The chosen item goes to a listener that keeps this object, and through it the page.
 */
package com.gexin.im.ui.chatcontents;

import android.view.View;
import android.widget.Toast;

import com.gexin.groupselect.MenuDialog;
import com.gexin.im.R;
import im.gexin.talk.contact2.ResourceHolder;

class AttachClickListener implements View.OnClickListener {

	final ChatContentsPage page;

	AttachClickListener(ChatContentsPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View view) {
		// Ids other than the two attachment buttons fall through to the default case and do
		// nothing.
		int i = view.getId();
		switch (i) {
		case R.id.atta_image:
			// When isBlocked() is true, an "unsupported" message is shown instead of the image
			// picker.
			if (this.page.currentConversation.isBlocked()) {
				Toast.makeText(this.page.activity, ResourceHolder.resources
						.getString(R.string.un_support_group_msg), Toast.LENGTH_SHORT).show();
				return;
			} else {
				MenuDialog menudialog = new MenuDialog(this.page.activity);
				menudialog.setTitleText(ResourceHolder.resources
						.getString(R.string.send_image));
				menudialog.addItem(ResourceHolder.resources
						.getString(R.string.atta_camera));
				menudialog.addItem(ResourceHolder.resources
						.getString(R.string.atta_image));
				// ImagePickerChoice reads position 0 as the camera and 1 as the gallery, matching
				// the addItem order above.
				menudialog.setItemListener(new ImagePickerChoice(this));
				menudialog.show();
				return;
			}

		case R.id.atta_card:
			MenuDialog menudialog1 = new MenuDialog(this.page.activity);
			menudialog1.setTitleText(ResourceHolder.resources
					.getString(R.string.send_card));
			menudialog1.addItem(ResourceHolder.resources
					.getString(R.string.menu_send_mycard));
			menudialog1.addItem(ResourceHolder.resources
					.getString(R.string.menu_send_friendcard));
			// CardMenuChoice reads position 0 as the user's own card and 1 as a friend's card, so
			// the addItem order must stay as it is.
			menudialog1.setItemListener(new CardMenuChoice(this));
			menudialog1.show();
			return;

		default:
			return;
		}
	}
}
