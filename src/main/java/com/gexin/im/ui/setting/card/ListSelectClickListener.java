/*
 * Applies the gender picked in a single-choice ListView to MyCardEditor. It refreshes the gender
 * text only when the value changed, then closes the gender dialog.
 */
package com.gexin.im.ui.setting.card;

import android.view.View;
import android.widget.ListView;

class ListSelectClickListener implements View.OnClickListener {

    final MyCardEditor parent;
    final ListView list;

    ListSelectClickListener(MyCardEditor pn, ListView view) {
        super();
        this.parent = pn;
        this.list = view;
    }

    @Override
    public void onClick(View source) {
        // If nothing is checked, this is ListView.INVALID_POSITION (-1), which is stored like any
        // other index.
        int selectedIndex = list.getCheckedItemPosition();
        if (parent.gender != selectedIndex) {
            parent.gender = selectedIndex;
            parent.updateGenderText();
        }
        parent.genderDialog.dismiss();
    }
}
