package com.gexin.im.ui.calllog;

import android.view.View;

/**
 * Switches the list between selection mode and search, clearing any selection each time. Does
 * nothing while the list is empty.
 */
class SearchToggleListener implements View.OnClickListener{

	SearchToggleListener(DialPage page) {
		owner = page;
	}
	
	final DialPage owner;

	@Override
	public void onClick(View v) {
		if(owner.listView.getCount()>0){
			// The branch follows selectionView visibility, not selectMode.
			if(owner.adapter.selectionView.getVisibility() == View.VISIBLE){
				owner.adapter.selectedItems.clear();
				
				owner.selectMode = false;
				
				owner.normalHeader.setVisibility(View.GONE);
				owner.searchHeader.setVisibility(View.VISIBLE);
				
			}else{
				owner.adapter.selectedItems.clear();
				owner.searchText.setText(owner.defaultSearchText);
				owner.searchOpen = false;
				
				
				owner.selectMode = true;
				
				owner.normalHeader.setVisibility(View.VISIBLE);
				owner.searchHeader.setVisibility(View.GONE);
			}
			owner.adapter.notifyDataSetChanged();
		}
	}
	
	
}
