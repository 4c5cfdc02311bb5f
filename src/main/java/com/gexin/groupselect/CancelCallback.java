/*
 * Receives the selected group ids when the dialog's cancel button is pressed.
 */
package com.gexin.groupselect;

import java.util.ArrayList;

public interface CancelCallback {
	public void onConfirm(ArrayList selectedIds);
}
