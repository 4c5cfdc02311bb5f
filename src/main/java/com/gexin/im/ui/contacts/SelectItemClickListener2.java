/*
 * Click handler with the same behavior as SelectItemClickListener: it fetches the GroupInfo at its
 * stored position from the adapter's groups and opens the add-to-group dialog for it.
 */
package com.gexin.im.ui.contacts;

import android.view.View;

import tina.core.contact.GroupInfo;

class SelectItemClickListener2 implements View.OnClickListener {
	private final ContactGroupAdapter parent;
	final int position;

	SelectItemClickListener2(ContactGroupAdapter contactGroupAdapter, int groupPosition) {
		this.parent = contactGroupAdapter;
		this.position=groupPosition;
	}

	public void onClick(View view) {
		parent.showAddToGroupDialog((GroupInfo) this.parent.groups.get(this.position));
	}
}
