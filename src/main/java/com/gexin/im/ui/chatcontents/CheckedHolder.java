/*
 * Holds a row's CheckedTextView so recycled rows skip findViewById.
 */
package com.gexin.im.ui.chatcontents;

import android.widget.CheckedTextView;

final class CheckedHolder {
	
	CheckedTextView textView;
	
	CheckedHolder() {
	}

}
