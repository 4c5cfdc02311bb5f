/*
 * Hides the page's topic panel whenever the list's scroll state changes, whether scrolling starts
 * or stops; the per-frame onScroll callback does nothing.
 */
package com.gexin.im.ui.setting;

import android.view.View;
import android.widget.AbsListView;

class HidePanelScrollListener implements AbsListView.OnScrollListener {
	final InvitePageLegacy page;
	
	HidePanelScrollListener(InvitePageLegacy page){
		this.page = page;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		page.topicLayout.setVisibility(View.GONE);
	}
}
