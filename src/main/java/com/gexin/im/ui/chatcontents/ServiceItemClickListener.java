/*
 * Opens the dialer page with a tapped recipient's number and closes the contact choice dialog.
 */
package com.gexin.im.ui.chatcontents;

import android.view.View;
import android.widget.AdapterView;

import com.gexin.im.R;

import im.gexin.talk.contact.Recipient;
import im.gexin.talk.contact2.ResourceHolder;

import java.util.List;

class ServiceItemClickListener implements android.widget.AdapterView.OnItemClickListener
{

	public void onItemClick(AdapterView adapterview, View view, int position, long id)
	{
		// The position indexes the list passed at construction, so that list must match the
		// adapter's rows.
		Recipient r = (Recipient)this.items.get(position);
		// The helper address is replaced by the support number resource, and any other address is
		// dialled as it is.
		String phone = ResourceHolder.resources.getString(R.string.helper_no).equals(r.getAddress()) ? ResourceHolder.resources.getString(R.string.support_tel) : r.getAddress();
		this.page.activity.switchPage(131, 1);
		this.page.activity.callPage.setInput(phone);
		this.page.contactChoiceDialog.dismiss();
	}

	ServiceItemClickListener(ChatContentsPage p, List l)
	{
		super();
		this.page = p;
		this.items = l;
	}

	final ChatContentsPage page;
	final List items;
}
