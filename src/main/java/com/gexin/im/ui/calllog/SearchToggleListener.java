/*
 * Toggles the owning DialPage between normal and multi-select mode when the list has rows. It
 * swaps the bottom bar for the delete menu and clears any earlier selection on both entry and
 * exit.
 */
package com.gexin.im.ui.calllog;

import android.view.View;

class SearchToggleListener implements View.OnClickListener{

	SearchToggleListener(DialPage page) {
		owner = page;
	}
	
	final DialPage owner;

	@Override
	public void onClick(View v) {
		// An empty list ignores the tap, leaving the mode as it is.
		if(owner.callLogList.getCount()>0){
			// The branch follows checkBox visibility, not multiSelectMode.
			if(owner.callLogAdapter.checkBox.getVisibility() == View.VISIBLE){
				owner.callLogAdapter.selectedItems.clear();
				
				owner.multiSelectMode = false;
				
				owner.deleteMenuLayout.setVisibility(View.GONE);
				owner.bottomLayout.setVisibility(View.VISIBLE);
				
			}else{
				owner.callLogAdapter.selectedItems.clear();
				owner.deleteButton.setText(owner.deleteText);
				owner.selectAllFlag = false;
				
				
				owner.multiSelectMode = true;
				
				owner.deleteMenuLayout.setVisibility(View.VISIBLE);
				owner.bottomLayout.setVisibility(View.GONE);
			}
			owner.callLogAdapter.notifyDataSetChanged();
		}
	}
	
	
}
