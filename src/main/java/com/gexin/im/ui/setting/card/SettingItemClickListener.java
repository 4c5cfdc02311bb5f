/*
 * Dispatches taps on MyCardEditor's setting rows by view id. The photo row opens a photo source
 * chooser with 152, the gender row shows the dialog from createDialog, and the birthday row opens
 * a DatePickerDialog that reports back through parent.dateSetListener.
 */
package com.gexin.im.ui.setting.card;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.view.View;

import com.gexin.im.R;

class SettingItemClickListener implements View.OnClickListener {

    final MyCardEditor parent;

    SettingItemClickListener(MyCardEditor parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(View v) {
        Dialog dialog;
        int viewId = 0;
        switch (v.getId()) {
        case R.id.contact_photo_layout:
            viewId = 152;
            this.parent.activity.showPhotoSourceDialog(viewId);
            break;
        case R.id.gender_content_layout:
            viewId = R.id.gender_content_layout;
            dialog = this.parent.createDialog(viewId);
            dialog.show();
            break;
        case R.id.birthday_content_layout:
            // splitBirthday must return at least three numeric parts. Otherwise parseInt throws
            // NumberFormatException or the index is out of range, and no picker opens.
            String[] date = this.parent
                    .splitBirthday(this.parent.birthdayText.getText()
                            .toString());
            this.parent.birthYear = Integer.parseInt(date[0]);
            this.parent.birthMonth = Integer.parseInt(date[1]);
            this.parent.birthDay = Integer.parseInt(date[2]);
            // DatePicker months are zero-based, so 1 is subtracted. For example, the parts
            // {"1990","5","12"} open the picker on 12 May 1990 with month index 4.
            dialog = new DatePickerDialog(parent.activity,
                    parent.dateSetListener, parent.birthYear,
                    parent.birthMonth - 1, parent.birthDay);
            dialog.show();
            break;
        }
    }
}
