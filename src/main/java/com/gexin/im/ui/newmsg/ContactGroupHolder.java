/*
 * Keeps references to one group row's container, avatar, name, phone and check box views, along
 * with the adapter passed at construction.
 */
package com.gexin.im.ui.newmsg;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 分组元素布局容器
 *
 */
class ContactGroupHolder {

	final ContactSelectAdapter adapter;
	LinearLayout container;
	ImageView avatar;
	TextView nameView;
	TextView phoneView;
	CheckBox checkBox;

	ContactGroupHolder(ContactSelectAdapter adapter) {
		this.adapter = adapter;
	}
}
