/*
 * Per-row set of the item layout's views, stored as the row view's tag so that recycled rows skip
 * findViewById.
 */
package com.gexin.im.ui.appcache;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gexin.im.VerticalLine;

/**
 * 应用列表项视图缓存
 * 
 * 
 */
class AppListViewHolder {
	RelativeLayout layout1, layout2;
	ImageView icon, iconImage;
	TextView nameText, sizeText, describeText;
	Button downloadButton;
	VerticalLine line;
}
