/*
 * Keeps MyCardEditor's email data in step with an existing email field. Each edit stores the
 * trimmed text with the field's original type, and a blank field removes its entry.
 */
package com.gexin.im.ui.setting.card;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

class MyCardEmailTextWatcher implements TextWatcher {

    final MyCardEditor parent;
    final EditText input;
    final String[] values;

    MyCardEmailTextWatcher(MyCardEditor pn, EditText input,
            String[] values) {
        this.parent = pn;
        this.input = input;
        this.values = values;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Whitespace-only text counts as empty, so clearing the field drops its entry instead of
        // saving a blank address.
        if (!"".equals(s.toString().trim())) {
            // The EditText's hashCode is the key, the same one the row-removal listeners pass to
            // removeEmail. values[1] from the constructor is carried over as the type.
            parent.addEmail(Integer.valueOf(input.hashCode()),
                    new String[] { s.toString().trim(), values[1] });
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
