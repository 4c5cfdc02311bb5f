/*
 * Acts on the card menu choice: position 0 appends the text built by the activity's MyCardPage to
 * the chat input, and position 1 shows a ContactPickerDialog with 131.
 */
package com.gexin.im.ui.chatcontents;

import android.view.View;

import com.gexin.groupselect.MenuItemListener;
import com.gexin.im.ui.setting.card.MyCardPage;

class CardMenuChoice implements MenuItemListener {

	final AttachClickListener parent;

	CardMenuChoice(AttachClickListener parent) {
		this.parent = parent;
	}

	@Override
	public void onItemSelected(View v, int position) {
		switch (position) {
		case 0:
			ChatContentsPage page = parent.page;
			// The card page is created and its view built only on the first pick, and later picks
			// reuse the same page.
			if (null == page.activity.myCardPage) {
				ChatContentsPage page1 = parent.page;
				page1.activity.myCardPage = new MyCardPage(page1.activity);
				ChatContentsPage page2 = parent.page;
				page2.activity.myCardPage.createView(page2.activity);
			}
			ChatContentsPage page3 = parent.page;
			MyCardPage mycardpage = page3.activity.myCardPage;
			page3.appendInput(mycardpage.buildCardText());
			return;

		case 1:
			ChatContentsPage page4 = parent.page;
			// The picker dialog is kept on the page and created lazily on first use.
			if (null == page4.helper) {
				ChatContentsPage page5 = parent.page;
				page5.helper = new ContactPickerDialog(page5.activity);
			}
			ChatContentsPage page6 = parent.page;
			page6.helper.show(131);
			return;

		default:
			return;
		}
	}
}
