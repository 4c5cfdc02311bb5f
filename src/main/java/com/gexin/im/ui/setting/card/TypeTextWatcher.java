/*
 * Keeps MyCardEditor's phone data in step with a phone field. Non-blank trimmed text is stored
 * under the field's hashCode with the fixed type 2, and blank text removes the entry.
 */
package com.gexin.im.ui.setting.card;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

class TypeTextWatcher implements TextWatcher {

    final MyCardEditor parent;
    final EditText input;

    TypeTextWatcher(MyCardEditor parent, EditText input) {
        this.parent = parent;
        this.input = input;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Whitespace-only input counts as empty, so it removes the entry instead of storing a
        // blank number.
        if (!"".equals(s.toString().trim())) {
            // The type here is always 2, whatever the field held before. For example, " 123 " is
            // stored as {"123", "2"}.
            String[] values = new String[] { s.toString().trim(),
                    String.valueOf(2) };
            parent.addPhone(Integer.valueOf(input.hashCode()), values);
        } else {
            parent.removePhone(input.hashCode());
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
