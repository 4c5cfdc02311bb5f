/*
 * Keeps references to one contact row's views, including a divider, status icon and check box,
 * plus the adapter given at construction; ContactCheckClickListener toggles its checkBox.
 */
package com.gexin.im.ui.newmsg;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gexin.im.VerticalLine;

/**
 * 单个联系人元素布局容器
 *
 */
class ContactItemHolder {
	final ContactSelectAdapter adapter;
	RelativeLayout container;
	RelativeLayout rightLayout;
	ImageView avatar;
	TextView nameView;
	TextView phoneView;
	VerticalLine divider;
	ImageView statusIcon;
	CheckBox checkBox;

	ContactItemHolder(ContactSelectAdapter adapter) {
		this.adapter = adapter;
	}

}
