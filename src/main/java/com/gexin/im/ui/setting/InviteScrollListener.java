/*
 * Hides the invite page's topic banner on every scroll-state change, including when scrolling
 * stops; setCurrentPage(0) shows it again.
 */
package com.gexin.im.ui.setting;

import android.view.View;
import android.widget.AbsListView;

class InviteScrollListener implements AbsListView.OnScrollListener {
	final InvitePage owner;

	InviteScrollListener(InvitePage owner) {
		this.owner = owner;
	}

	@Override
	public void onScroll(AbsListView absListView, int i, int i1, int i2) {

	}

	@Override
	public void onScrollStateChanged(AbsListView absListView, int i) {
		owner.topicLayout.setVisibility(View.GONE);
	}
}
