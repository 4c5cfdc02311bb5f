/*
 * Click handler for an invite-list row's button that marks the row's contact invited and
 * broadcasts one invite request for it.
 */
package com.gexin.im.ui.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.gexin.im.R;

import im.gexin.talk.contact2.BasicDataManager;

class InviteButtonListener implements View.OnClickListener {
	final InviteResultViewHolder owner;

	InviteButtonListener(InviteResultViewHolder owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View view) {

		// Items already marked invited are skipped, so repeated taps send no second broadcast.
		if (!owner.item.isInvited()) {

			owner.adapter.activity.playSound(1);
			((ImageButton) view).setImageResource(R.drawable.invitbtn_invited);
			owner.item.setInvited(true);

			// The bundle carries the row's phone, the shared invite text and command 3.
			Bundle bundle = new Bundle();
			bundle.putString("phone", owner.item.getPhone());
			bundle.putString("content", BasicDataManager.inviteText);
			bundle.putInt("cmd", 3);
			owner.adapter.activity.sendBundleBroadcast(bundle);
		}

	}
}
