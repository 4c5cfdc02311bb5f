/*
 * Holds the views of one invite list row so SettingsAdapter can reuse them. createView inflates
 * the row once and wires the button to a listener tied to this holder; the adapter then sets item
 * and calls bind for each position, which fills rank, avatar, name and button image from that
 * entry. The click listener reads item at tap time, so it always acts on the entry last bound.
 */
package com.gexin.im.ui.setting;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gexin.im.R;
import com.gexin.im.ui.AppConfig;
import com.gexin.im.ui.DialogHelper;

import java.io.IOException;
import java.io.InputStream;

import tina.core.contact.AvatarLoader;

class InviteViewHolder {
	final SettingsAdapter adapter;
	RelativeLayout root;
	TextView nameText;
	TextView numberText;	
	ImageView avatarView;
	ImageButton inviteButton;
	View.OnClickListener clickListener;
	/**
	 * Replaced by the adapter before each bind; bind and clicks both need it set.
	 */
	InviteEntry item;
	
	InviteViewHolder(SettingsAdapter adapter){
		this.adapter = adapter;
		clickListener = new InviteClickListener(this);
	}
	
	View createView(Context context) {
		root = (RelativeLayout) LayoutInflater.from(context).inflate(
				R.layout.invite_adapter, null);
		numberText = (TextView) root.findViewById(R.id.number_text);
		numberText.setVisibility(View.VISIBLE);
		
		avatarView = (ImageView) root.findViewById(R.id.avatar);
		nameText = (TextView) root.findViewById(R.id.name);
		inviteButton = (ImageButton) root.findViewById(R.id.invite_button);
		inviteButton.setOnClickListener(clickListener);

		return root;
	}

	
	void bind(Context mContext) {
		String name = item.getName();
		String phone = item.getPhone();

		// 序号即条目在列表中的顺序
		int place = adapter.items.indexOf(item) + 1;
		if (place < 4) {
			numberText.setText("TOP " + place + ".");
			numberText.setTextColor(0xfff7aa06);
		} else {
			numberText.setText(place + ".");
			numberText.setTextColor(0xffa4a4a3);
		}
		// 设置Avatar
		InputStream cacheStream = AvatarLoader.getInstance().openPhotoStream(mContext, phone);
		// Every branch sets an image, so a recycled row never keeps the previous entry's avatar.
		if (cacheStream != null) {
			Bitmap avatarBitmap;
			try {
				avatarBitmap = DialogHelper.decodeScaledBitmap(cacheStream,
						AppConfig.avatarWidth, AppConfig.avatarHeight);
			} finally {
				try {
					cacheStream.close();
				} catch (IOException ignored) {
				}
			}
			if (avatarBitmap == null) {
				avatarView.setImageResource(R.drawable.avatar_normal);
			} else {
				avatarView.setImageBitmap(avatarBitmap);
			}
		} else {
			avatarView.setImageResource(R.drawable.avatar_normal);
		}
		nameText.setText(name);
		// Both states set the image, again so a reused row shows this entry's state.
		if(item.isInvited()){
			inviteButton.setImageResource(R.drawable.invitbtn_invited);
		}else{
			inviteButton.setImageResource(R.drawable.invite_btn);
		}
		
	}
}
