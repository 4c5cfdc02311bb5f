/*
 * Click handler bound to one group row: at click time it reads the GroupInfo at the stored
 * position in the adapter's groups list and opens the add-to-group dialog for it.
 */
package com.gexin.im.ui.contacts;

import android.view.View;

import tina.core.contact.GroupInfo;

class SelectItemClickListener implements View.OnClickListener {
	private final ContactGroupAdapter owner;
	final int position;

	SelectItemClickListener(ContactGroupAdapter contactGroupAdapter, int groupPosition) {
		this.owner = contactGroupAdapter;
		this.position=groupPosition;
	}

	public void onClick(View view) {
		owner.showAddToGroupDialog((GroupInfo) this.owner.groups.get(this.position));
	}
}
