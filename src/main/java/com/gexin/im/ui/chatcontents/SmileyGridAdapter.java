/*
 * Adapter for the smiley picker grid: one cell per smiley, each a padded, center-cropped ImageView
 * showing the alternate drawable for that position.
 */
package com.gexin.im.ui.chatcontents;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class SmileyGridAdapter extends BaseAdapter {
	Context context;

	public SmileyGridAdapter(Context context) {
		this.context = context;
	}

	public int getCount() {
		// The count comes from smileyIds but the images from smileyIdsAlt, so the two arrays must
		// stay the same length; both hold 18 entries.
		return SmileyResources.smileyIds.length;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			imageView = new ImageView(context);
			imageView.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			imageView.setAdjustViewBounds(false);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setPadding(8, 4, 8, 4);
		} else {
			// A recycled cell keeps its layout and padding; only its image is reset below.
			imageView = (ImageView) convertView;
		}

		imageView.setImageResource(SmileyResources.smileyIdsAlt[position]);
		return imageView;
	}
}
