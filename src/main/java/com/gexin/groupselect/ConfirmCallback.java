/*
 * Receives the selected group ids when the dialog's confirm button is pressed.
 */
package com.gexin.groupselect;

import java.util.ArrayList;

public interface ConfirmCallback {
	public void onConfirm(ArrayList ints);
}
