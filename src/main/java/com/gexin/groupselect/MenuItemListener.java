/*
 * Called with the clicked menu row and its zero-based insertion index.
 */
package com.gexin.groupselect;

import android.view.View;

public abstract interface MenuItemListener {
	abstract public void onItemSelected(View view, int position);
}
