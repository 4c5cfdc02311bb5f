/*
 * Item click handler for a recipient list dialog. It reads the tapped Recipient's address, opens
 * the call page with that address as input, and then closes the dialog.
 */
package com.gexin.im.ui.chats;

import android.view.View;
import android.widget.AdapterView;

import com.gexin.im.R;

import im.gexin.talk.contact2.ResourceHolder;
import im.gexin.talk.contact.Recipient;

import java.util.List;

class HelperItemClickListener implements AdapterView.OnItemClickListener {
	final ChatListController owner;
	final List items;
	
	HelperItemClickListener(ChatListController owner, List items) {
		this.owner = owner;
		this.items = items;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		Recipient recipient = (Recipient) this.items.get(position);
		String address;
		// The entry whose address equals helper_no is swapped for support_tel, so that row fills
		// the call page with the support number.
		if (ResourceHolder.resources.getString(R.string.helper_no).equals(recipient.getAddress())) {
			address = ResourceHolder.resources.getString(R.string.support_tel);
		} else {
			address = recipient.getAddress();
		}
		this.owner.host.host.activity.switchPage(2, 1);
		this.owner.host.host.activity.callPage.setInput(address);
		this.owner.receiverDialog.dismiss();
	}
}
