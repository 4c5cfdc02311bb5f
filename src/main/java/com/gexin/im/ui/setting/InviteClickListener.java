/*
 * Handles a tap on a row's invite button: the first tap plays a sound, swaps in the invited image,
 * marks the entry invited and broadcasts a bundle holding the phone, the invite text and cmd 3.
 */
package com.gexin.im.ui.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.gexin.im.R;

import im.gexin.talk.contact2.BasicDataManager;

class InviteClickListener implements View.OnClickListener {
	final InviteViewHolder holder;
	
	InviteClickListener(InviteViewHolder holder){
		this.holder = holder;
	}
	
	@Override
	public void onClick(View v) {
		// Entries already marked invited ignore further taps, so each entry broadcasts at most
		// once while its flag stays set.
		if(!holder.item.isInvited()){
			holder.adapter.activity.playSound(1);
			ImageButton ib = (ImageButton) v;
			ib.setImageResource(R.drawable.invitbtn_invited);
			holder.item.setInvited(true);
			//发送短信
			Bundle data = new Bundle();
			data.putString("phone", holder.item.getPhone());
			data.putString("content", BasicDataManager.inviteText);
			data.putInt("cmd", 3);
			holder.adapter.activity.sendBundleBroadcast(data);
		}

	}
}
