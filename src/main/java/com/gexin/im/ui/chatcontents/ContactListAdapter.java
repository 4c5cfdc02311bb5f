/*
 * Adapter for the contact picker's list: it renders each entry of the contacts array as a row with
 * name, number, a checkbox reflecting the owner's selectedIds, a friend icon, an avatar and an
 * optional letter header. Recycled rows keep a ContactViewHolder in their tag so the child views
 * are looked up only once. The letter header is shown only when the search box is empty and the
 * row's position starts a section in ContactDirectory's index, taking its letter from the matching
 * LetterIndexItem in the owner's indexCells.
 */
package com.gexin.im.ui.chatcontents;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gexin.im.R;
import com.gexin.im.VerticalLine;
import com.gexin.im.ui.AppConfig;
import com.gexin.im.ui.DialogHelper;

import java.io.IOException;
import java.io.InputStream;

import im.gexin.talk.contact2.ContactDirectory;
import im.gexin.talk.contact2.ResourceHolder;
import tina.core.contact.AvatarLoader;
import tokeep.jni.SearchInfo;

class ContactListAdapter extends BaseAdapter {
	/**
	 * Set by the owner; while it is null the list reports zero rows.
	 */
	SearchInfo[] contacts;
	private Context context;
	final ContactPickerDialog owner;
	
	public ContactListAdapter(ContactPickerDialog owner, Context context) {
		this.owner = owner;
		this.context = context;
	}
	
	public int getCount() {
		return contacts == null?0:contacts.length;
	}

	/**
	 * Both item and id are just the position; getView reads contacts[position] directly.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ContactViewHolder holder;
		if (convertView == null) {
			holder = new ContactViewHolder(owner);
			convertView = LayoutInflater.from(context).inflate(R.layout.add_to_group_item, null);
			holder.letterView = (TextView) convertView.findViewById(R.id.first_letter);
			holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.item);
			holder.itemLayout.setBackgroundResource(R.drawable.list_bg);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
			holder.nameView = (TextView) convertView.findViewById(R.id.contact_name);
			holder.numberView = (TextView) convertView.findViewById(R.id.contact_number);
			holder.avatarView = (ImageView) convertView.findViewById(R.id.user_image);
			holder.iconView = (ImageView) convertView.findViewById(R.id.icon_image);
			holder.line = (VerticalLine) convertView.findViewById(R.id.line);
			Drawable img = ResourceHolder.resources.getDrawable(R.drawable.avatar_bg_unsel);
			// The divider is sized to 1 by the height of the avatar background drawable, so it
			// matches the avatar's height.
			holder.line.setSize(1, img.getIntrinsicHeight());
			convertView.setTag(holder);
		} else {
			holder = (ContactViewHolder) convertView.getTag();
		}

		SearchInfo info = contacts[position];
		holder.nameView.setText(info.name);

		holder.checkBox.setChecked(owner.selectedIds.contains(info.contact_id));

		if (info.isFriendType()) {
			holder.iconView.setVisibility(View.VISIBLE);
		} else {
			holder.iconView.setVisibility(View.GONE);
		}

		// The two helper numbers from string resources get built-in avatars instead of a loaded
		// photo.
		if (ResourceHolder.resources.getString(R.string.helper_no).equals(info.phoneNum)) {
			holder.avatarView.setImageResource(R.drawable.avatar_gexin);
		} else if (ResourceHolder.resources.getString(R.string.weibo_helper_no).equals(info.phoneNum)) {
			holder.avatarView.setImageResource(R.drawable.avatar_weibo_helper);
		} else {
			// The stream is closed in finally so it is released even when decoding throws; a
			// missing stream or a failed decode falls back to avatar_normal.
			InputStream ins = AvatarLoader.getInstance().openPhotoStream(context, info.phoneNum);
			if (ins != null) {
				Bitmap bm;
				try {
					bm = DialogHelper.decodeScaledBitmap(ins, AppConfig.avatarWidth, AppConfig.avatarHeight);
				} finally {
					try {
						ins.close();
					} catch (IOException e) {
					}
				}
				if (bm == null) {
					holder.avatarView.setImageResource(R.drawable.avatar_normal);
				} else {
					holder.avatarView.setImageBitmap(bm);
				}
			} else {
				holder.avatarView.setImageResource(R.drawable.avatar_normal);
			}
		}

		holder.numberView.setText(info.phoneNum);

		// Any non-empty search text hides the letter header on every row.
		if (owner.searchEdit.getText() != null && !"".equals(owner.searchEdit.getText().toString())) {
			holder.letterView.setVisibility(View.GONE);
		} else {
			owner.sortIndexes = ContactDirectory.getIndexes();
			if (owner.sortIndexes != null) {
				boolean isTitle = false;
				int index = 0;
				// Finds which section, if any, starts at this row: with sortIndexes {0, 5, 9},
				// position 5 stops at index 1 and shows the second index cell's text, while
				// position 6 matches nothing and hides the header.
				for (int item : owner.sortIndexes) {
					if (item == position) {
						isTitle = true;
						break;
					}
					index = index + 1;
				}
				if (isTitle) {
					holder.letterView.setVisibility(View.VISIBLE);
					holder.letterView.setText(owner.indexCells.get(index).getText().toString());
				} else {
					holder.letterView.setVisibility(View.GONE);
				}
			}
		}

		return convertView;
	}
}
