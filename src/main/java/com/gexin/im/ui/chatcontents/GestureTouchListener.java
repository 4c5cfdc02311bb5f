/*
 * Forwards each touch to the page's gestureDetector; its return value decides whether the event is
 * consumed.
 */
package com.gexin.im.ui.chatcontents;

import android.view.MotionEvent;
import android.view.View;

class GestureTouchListener implements View.OnTouchListener {

	final ChatContentsPage page;

	GestureTouchListener(ChatContentsPage page) {
		this.page = page;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		return this.page.gestureDetector.onTouchEvent(event);
	}
}
