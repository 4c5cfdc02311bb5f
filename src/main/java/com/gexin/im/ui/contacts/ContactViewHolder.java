/*
 * Holds the views of one checkable contact row (photo area, name, number, first letter, divider,
 * icons, check box) plus the ContactGroupAdapter it belongs to.
 */
package com.gexin.im.ui.contacts;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gexin.im.VerticalLine;

class ContactViewHolder {

	RelativeLayout photoLayout;

	TextView nameView;

	TextView numberView;

	TextView firstLetterView;

	VerticalLine lineView;

	ImageView iconView;

	ImageView photoView;

	CheckBox checkBox;

	final ContactGroupAdapter adapter;

	ContactViewHolder(ContactGroupAdapter adapter) {
		this.adapter = adapter;
	}
}
