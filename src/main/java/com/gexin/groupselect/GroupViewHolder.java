/*
 * Caches a row's title and check box; getView stores it as the row view's tag.
 */
package com.gexin.groupselect;

import android.widget.CheckBox;
import android.widget.TextView;

public class GroupViewHolder {
	TextView titleView;
	CheckBox checkBox;
}
