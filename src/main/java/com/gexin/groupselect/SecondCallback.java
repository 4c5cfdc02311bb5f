/*
 * Receives the selected group ids when the optional middle button is pressed.
 */
package com.gexin.groupselect;

import java.util.ArrayList;

public interface SecondCallback {
	public void onConfirm(ArrayList selectedIds);
}
