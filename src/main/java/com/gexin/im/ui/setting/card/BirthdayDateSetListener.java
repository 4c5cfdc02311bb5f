/*
 * Receives the date picked in a DatePickerDialog, stores the year, month and day on the owning
 * MyCardEditor exactly as the picker reports them, and then has the editor redraw its birthday
 * text from those fields.
 */
package com.gexin.im.ui.setting.card;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

class BirthdayDateSetListener implements DatePickerDialog.OnDateSetListener {

    final MyCardEditor parent;

    BirthdayDateSetListener(MyCardEditor parent) {
        this.parent = parent;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear,
            int dayOfMonth) {
        this.parent.birthYear = year;
        this.parent.birthMonth = monthOfYear;
        this.parent.birthDay = dayOfMonth;
        // 设置生日
        this.parent.setBirthdayText(this.parent.birthYear,
                this.parent.birthMonth, this.parent.birthDay);
    }
}
