/*
 * Removes one recipient tag on click, keeping the page's parallel selectedPhones and tagViews
 * lists aligned by index, then refreshing the contact list, the hint and the send buttons.
 */
package com.gexin.im.ui.newmsg;

import android.view.View;
import android.widget.TextView;

class TagRemoveListener implements View.OnClickListener {
	final NewMsgPage page;
	final String text;
	
	TagRemoveListener(NewMsgPage page, String text){
		this.page = page;
		this.text = text;
	}
	
	public void onClick(View v){
		int index = page.selectedPhones.indexOf(this.text);
		// A second click after the tag is gone finds -1 and does nothing.
		if(index != -1){
			TextView pastText = (TextView) page.tagViews.get(index);
			page.tagViews.remove(index);
			page.selectedPhones.remove(index);
			
			page.contactEditLayout.removeView(pastText);
			page.uncheckPhone(text);
			page.contactAdapter.notifyDataSetChanged();
			if(page.selectedPhones.isEmpty()){
				page.contactNameEdit.setHint(page.editHintB);
			}
			page.updateSendButtons();
		}
	}
}
