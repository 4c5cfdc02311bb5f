/*
 * Deletes one phone row from MyCardEditor. It removes the phone entry keyed by the input's
 * hashCode, matching the key the phone text watchers store under, and then takes the row and its
 * dashed divider out of phoneContainer.
 */
package com.gexin.im.ui.setting.card;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.gexin.im.DashedLine;

class RemoveFourthRowClickListener implements View.OnClickListener {

    final MyCardEditor parent;
    final EditText input;
    final LinearLayout row;
    final DashedLine divider;

    RemoveFourthRowClickListener(MyCardEditor pn, EditText input,
            LinearLayout layout, DashedLine line) {
        this.parent = pn;
        this.input = input;
        this.row = layout;
        this.divider = line;
    }

    @Override
    public void onClick(View source) {
        parent.removePhone(input.hashCode());
        parent.phoneContainer.removeView(row);
        parent.phoneContainer.removeView(divider);
    }
}
