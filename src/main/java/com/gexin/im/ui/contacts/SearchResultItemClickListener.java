/*
 * Toggles a contact in or out of the add-to-group selection when a row is tapped. tempItems holds
 * contact ids for the membership check, and tempGroups holds the SearchInfo objects later sent by
 * AddMembersClickListener; both change together. The add button then shows the count, e.g. three
 * picks give the add text followed by (3), with no suffix at zero.
 */
package com.gexin.im.ui.contacts;

import android.view.View;
import android.widget.AdapterView;

import com.gexin.im.R;

import im.gexin.talk.contact2.ResourceHolder;
import tokeep.jni.SearchInfo;

class SearchResultItemClickListener implements AdapterView.OnItemClickListener {
	private final ContactGroupAdapter owner;

	SearchResultItemClickListener(ContactGroupAdapter contactGroupAdapter) {
		this.owner = contactGroupAdapter;
	}

	public void onItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		// position indexes currentInfos, which the text watcher keeps equal to the adapter's
		// results.
		SearchInfo searchInfo = this.owner.currentInfos[position];
		String str;
		StringBuilder builder;

		if (this.owner.tempItems.contains(searchInfo.contact_id)) {
			// The remove on tempItems uses Integer.valueOf so the list removes by value; a plain
			// int would remove by index.
			this.owner.tempGroups.remove(searchInfo);
			this.owner.tempItems
					.remove(Integer.valueOf(searchInfo.contact_id));
		} else {
			this.owner.tempGroups.add(searchInfo);
			this.owner.tempItems
					.add(Integer.valueOf(searchInfo.contact_id));
		}

		str = ResourceHolder.resources.getString(R.string.add);
		builder = new StringBuilder(str);

		if (this.owner.tempGroups.size() != 0) {
			builder.append("(").append(this.owner.tempGroups.size())
					.append(")");
		}

		this.owner.addButton.setText(builder.toString());
	}
}
