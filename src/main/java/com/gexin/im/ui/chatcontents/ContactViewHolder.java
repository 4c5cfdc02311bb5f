/*
 * Holds the child views of one contact-picker row, stored as the row's tag so ContactListAdapter
 * can rebind a recycled row without calling findViewById again.
 */
package com.gexin.im.ui.chatcontents;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gexin.im.VerticalLine;

class ContactViewHolder {
	TextView letterView;
	RelativeLayout itemLayout;
	CheckBox checkBox;
	TextView nameView;
	TextView numberView;
	ImageView avatarView;
	ImageView iconView;
	VerticalLine line;
	final ContactPickerDialog owner;
	
	ContactViewHolder(ContactPickerDialog owner) {
		this.owner = owner;
	}
}
