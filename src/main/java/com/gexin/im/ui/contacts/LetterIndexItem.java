/*
 * One letter label in the contacts page's side index. Each construction recomputes the page's
 * shared indexOffset, scale and indexThreshold, and appends the label to indexViews, whose list
 * position the touch listener treats as the row number.
 */
package com.gexin.im.ui.contacts;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.gexin.im.R;
import com.gexin.im.ui.AppConfig;

import im.gexin.talk.contact2.ResourceHolder;

class LetterIndexItem extends TextView {
	/**
	 * Stays -1 until set elsewhere; the touch listener never scrolls for a negative value.
	 */
	int index = -1;
	final ContactsPage outer;

	public LetterIndexItem(ContactsPage contactsPage, Context context,
			String text, int style) {
		super(context);
		this.outer = contactsPage;
		setText(text);
		// Free height is the display minus the top bar, foot bar, status bar and 17 px; this is
		// split into 28 rows, giving whole pixels per row, e.g. 600 free gives 21.
		contactsPage.indexOffset = (AppConfig.displayHeight
				- ResourceHolder.resources.getDrawable(R.drawable.topbar_normal)
						.getIntrinsicHeight()
				- ResourceHolder.resources.getDrawable(R.drawable.footbar)
						.getIntrinsicHeight() - AppConfig.statusBarHeight - 17)
				/ 28;
		// scale is the pixels left over after 28 whole rows: 600 / 28 = 21.43, minus 21, times 28
		// gives 12.
		contactsPage.scale = ((float) (((AppConfig.displayHeight
				- ResourceHolder.resources.getDrawable(R.drawable.topbar_normal)
						.getIntrinsicHeight()
				- ResourceHolder.resources.getDrawable(R.drawable.footbar)
						.getIntrinsicHeight() - AppConfig.statusBarHeight - 17.0D) / 28.0D - contactsPage.indexOffset) * 28.0D));
		contactsPage.indexThreshold = (int) contactsPage.scale;

		// Style 2 gets the smaller text size.
		if (style == 2) {
			setTextSize(5.0F);
		} else {
			setTextSize(11.0F);
		}

		setTextColor(-12103332);
		contactsPage.indexViews.add(this);
		setGravity(Gravity.CENTER_HORIZONTAL);
		setIncludeFontPadding(false);
	}
}
