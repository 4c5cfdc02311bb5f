/*
 * Toggles the filter bar. The button background is chosen from the current filterOpen value, that
 * same value is passed to applyFilterVisibility, and then filterOpen is flipped.
 */
package com.gexin.im.ui.chats;

import android.view.View;

import com.gexin.im.R;

class ToggleClickListener implements View.OnClickListener {
	final ChatsFragment owner;

	ToggleClickListener(ChatsFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		if (this.owner.filterOpen) {
			this.owner.filterButton.setBackgroundResource(R.drawable.topbar_button_bg_unsel);
		} else {
			this.owner.filterButton.setBackgroundResource(R.drawable.topbar_button_bg);
		}
		// applyFilterVisibility receives the value from before the flip. The flip comes last, so
		// the next click takes the other branch.
		this.owner.applyFilterVisibility(this.owner.filterOpen);
		this.owner.filterOpen = (!this.owner.filterOpen);
	}
}
