/*
 * Tap handler for the popup's outer layout; it dismisses letterPopup only when the popup exists
 * and is showing, so extra taps do nothing.
 */
package com.gexin.im.ui.contacts;

import android.view.View;

class PopupDismissClickListener implements View.OnClickListener {
	ContactPopupClickListener parent;
	PopupDismissClickListener(ContactPopupClickListener listener){
		parent = listener;
	}
	public void onClick(View v) {
		if ((this.parent.owner.letterPopup != null) && (this.parent.owner.letterPopup.isShowing()))
			this.parent.owner.letterPopup.dismiss();
	}
}
