/*
 * A long press on clear empties the dial input and reruns the host's search with null terms.
 * Returning false leaves the press unconsumed, so a click can still follow.
 */
package com.gexin.im.ui.calllog;

import android.view.View;

class ClearLongClickListener implements View.OnLongClickListener {
    final DialPadController controller ;

    ClearLongClickListener(DialPadController controller) {
        this.controller = controller;
    }

    @Override
    public boolean onLongClick(View view)
    {
        controller.host.inputField.setText("");
        controller.host.search(null, null, true, true);
        return false;
    }
}
