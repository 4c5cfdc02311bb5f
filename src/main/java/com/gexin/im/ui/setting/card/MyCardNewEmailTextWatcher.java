/*
 * Tracks a newly added email field in MyCardEditor. Non-blank trimmed text is stored under the
 * field's hashCode with the fixed type 4, and blank text removes the entry.
 */
package com.gexin.im.ui.setting.card;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

class MyCardNewEmailTextWatcher implements TextWatcher {

    final MyCardEditor parent;
    final EditText input;

    MyCardNewEmailTextWatcher(MyCardEditor parent, EditText input) {
        this.parent = parent;
        this.input = input;
    }

    @Override
    public void afterTextChanged(Editable s) {
        String value = s.toString().trim();
        // Text that is empty after trimming removes the field's entry rather than storing an empty
        // address.
        if (!"".equals(value)) {
            // A new field has no earlier type, so 4 is always used. For example, typing " x@y "
            // stores {"x@y", "4"}.
            String[] values = new String[] { value,
                    String.valueOf(4) };
            parent.addEmail(Integer.valueOf(input.hashCode()), values);
        } else {
            parent.removeEmail(input.hashCode());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
