/*
 * A text view for one letter index entry. Each construction appends the view to page.indexViews,
 * so entry order is construction order. It also recomputes the page's indexRowOffset, density and
 * indexPerRow from the display height. position starts at -1, which the touch listener treats as
 * no row to scroll to.
 */
package com.gexin.im.ui.newmsg;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.gexin.im.R;
import com.gexin.im.ui.AppConfig;

import im.gexin.talk.contact2.ResourceHolder;

/**
 * 字母部分
 *
 */
class LetterIndexView extends TextView {
	int position = -1;
	final NewMsgPage page;

	public LetterIndexView(NewMsgPage page, Context context, String text, int index) {
		super(context);
		this.page = page;
		setText(text);
		
		// Usable height is the display height minus four drawable heights, the status bar and 7
		// px, split into 28 rows; 574 px gives 574 / 28 = 20.
		this.page.indexRowOffset = (AppConfig.displayHeight - ResourceHolder.resources.getDrawable(R.drawable.topbar_normal).getIntrinsicHeight() - ResourceHolder.resources.getDrawable(R.drawable.inputbg).getIntrinsicHeight() - ResourceHolder.resources.getDrawable(R.drawable.footbar).getIntrinsicHeight() - ResourceHolder.resources.getDrawable(R.drawable.group_item_bg).getIntrinsicHeight() - AppConfig.statusBarHeight - 7) / 28;
		// density recovers the remainder of that division: (574 / 28.0 - 20) * 28.0 = 14, which
		// indexPerRow then truncates to 14.
		this.page.density = (float) (((AppConfig.displayHeight - ResourceHolder.resources.getDrawable(R.drawable.topbar_normal).getIntrinsicHeight() - ResourceHolder.resources.getDrawable(R.drawable.inputbg).getIntrinsicHeight() - ResourceHolder.resources.getDrawable(R.drawable.footbar).getIntrinsicHeight() - ResourceHolder.resources.getDrawable(R.drawable.group_item_bg).getIntrinsicHeight() - AppConfig.statusBarHeight - 7.0) / 28.0 - this.page.indexRowOffset) * 28.0);
		
		this.page.indexPerRow = (int) this.page.density;

		// Index 2 gets text size 5; every other entry gets 11.
		if( index == 2 ){
			setTextSize(5);
		}else{
			setTextSize(11);
		}
		setTextColor(0xFF47515C);
		this.page.indexViews.add(this);
		setGravity(Gravity.CENTER_HORIZONTAL);
		setIncludeFontPadding(false);
	}
}
