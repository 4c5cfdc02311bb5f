/*
 * Inserts the smiley chosen in the grid at the input's cursor. The grid position indexes
 * default_smiley_texts, and SmileyManager converts that text to its smiley form.
 */
package com.gexin.im.ui.chatcontents;

import android.view.View;
import android.widget.AdapterView;

import com.gexin.im.R;
import im.gexin.talk.contact2.ResourceHolder;

class SmileyItemClickListener implements AdapterView.OnItemClickListener {

	final ChatContentsPage page;

	SmileyItemClickListener(ChatContentsPage page) {
		this.page = page;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		SmileyManager sm = SmileyManager.getInstance();
		// Inserting at the selection start keeps existing text and places the smiley where the
		// cursor is.
		page.inputEdit.getText().insert(page.inputEdit.getSelectionStart(), sm
				.replaceWithSmileys(ResourceHolder.resources.getStringArray(R.array.default_smiley_texts)[position]));
	}
}
