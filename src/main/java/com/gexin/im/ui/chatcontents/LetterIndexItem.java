/*
 * One cell of the contact picker's letter index column. Each new cell appends itself to
 * owner.indexCells, so construction order sets its slot, and recomputes the owner's shared cell
 * height, leftover pixels and columnCount; index starts at -1, meaning no row.
 */
package com.gexin.im.ui.chatcontents;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.TextView;

import com.gexin.im.R;
import com.gexin.im.ui.AppConfig;
import im.gexin.talk.contact2.ResourceHolder;

class LetterIndexItem extends TextView {
	int index = -1;
	final ContactPickerDialog owner;

	public LetterIndexItem(ContactPickerDialog owner, Context context, String text, int sizeMode) {
		super(context);
		this.owner = owner;
		setText(text);
		final Drawable bg = ResourceHolder.resources.getDrawable(R.drawable.topbar_normal);
		final Drawable tool = ResourceHolder.resources.getDrawable(R.drawable.footbar);
		// Height of one of the 27 index cells and the pixels left over after spreading them
		owner.baseIndex = (AppConfig.displayHeight - bg.getIntrinsicHeight() - tool.getIntrinsicHeight() - AppConfig.statusBarHeight - 7) / 27;
		// The leftover is the fractional part times 27: with 600 free pixels, 600/27 is about
		// 22.22, so baseIndex is 22 and scale about 6; columnCount is that value truncated.
		owner.scale = (float) ((((double) (AppConfig.displayHeight - bg.getIntrinsicHeight() - tool.getIntrinsicHeight() - AppConfig.statusBarHeight - 7)) / 27 - owner.baseIndex) * 27);
		owner.columnCount = (int) owner.scale;
		if (sizeMode == 2) {
			setTextSize(5);
		} else {
			setTextSize(11);
		}
		setTextColor(0xff47515c);
		owner.indexCells.add(this);
		setGravity(Gravity.CENTER_HORIZONTAL);
		setIncludeFontPadding(false);
	}
}
