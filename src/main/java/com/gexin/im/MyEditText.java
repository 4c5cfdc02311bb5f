/*
 * An EditText whose getDefaultEditable returns false and whose context-menu hook adds no items.
 */
package com.gexin.im;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.widget.EditText;

public class MyEditText extends EditText {


	public MyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean getDefaultEditable() {
		return false;
	}

	@Override
	protected void onCreateContextMenu(ContextMenu menu) {
	}

}
