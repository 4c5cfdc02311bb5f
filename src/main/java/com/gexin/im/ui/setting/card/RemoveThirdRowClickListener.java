/*
 * Removes an email row from MyCardEditor. The email entry under the input's hashCode, the key
 * shared with the email watchers, is dropped first, and then the row and its dashed divider leave
 * emailContainer.
 */
package com.gexin.im.ui.setting.card;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.gexin.im.DashedLine;

class RemoveThirdRowClickListener implements View.OnClickListener {

    final MyCardEditor parent;
    final EditText input;
    final LinearLayout row;
    final DashedLine divider;

    RemoveThirdRowClickListener(MyCardEditor pn, EditText input,
            LinearLayout layout, DashedLine line) {
        this.parent = pn;
        this.input = input;
        this.row = layout;
        this.divider = line;
    }

    @Override
    public void onClick(View source) {
        parent.removeEmail(input.hashCode());
        parent.emailContainer.removeView(row);
        parent.emailContainer.removeView(divider);
    }
}
