/*
 * Leaves the card editor in a fixed order. It hides the soft keyboard, collects the form only if
 * the editor reports changes, and then switches to the page id returned by popPageId.
 */
package com.gexin.im.ui.setting.card;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class HideKeyboardClickListener implements View.OnClickListener {

    final MyCardEditor parent;

    HideKeyboardClickListener(MyCardEditor pn) {
        super();
        this.parent = pn;
    }

    @Override
    public void onClick(View source) {
        InputMethodManager manager = (InputMethodManager) parent.activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // titleView is used only for its window token; any view in the editor's window would
        // identify the same window.
        manager.hideSoftInputFromWindow(parent.titleView.getWindowToken(),
                0);
        if (parent.hasChanges()) {
            parent.collectFormData();
        }
        parent.activity.switchPage(0,
                parent.activity.popPageId());
    }
}
