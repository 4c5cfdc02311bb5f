/*
 * Toggles select-all in multi-select mode, keeping DialPage.selectAllFlag and the delete button
 * label in step with the adapter's selectedItems.
 */
package com.gexin.im.ui.calllog;

import android.view.View;
import android.widget.Button;

class SelectAllClickListener implements View.OnClickListener {

    final DialPage dialer;

    SelectAllClickListener(DialPage dialPage) {
        dialer = dialPage;
    }

    @Override
    public void onClick(View view) {
        // The label is reset first, so the clearing branch ends with plain deleteText.
        dialer.deleteButton.setText(dialer.deleteText);
        if (dialer.selectAllFlag) {
            dialer.callLogAdapter.selectedItems.clear();
            dialer.selectAllFlag = false;
            if (dialer.callLogAdapter.selectedItems.size() == 0) {
                dialer.deleteButton.setText(dialer.deleteText);
            }
        } else {
            // After refreshSelected the label carries the selection size; for example, 5 selected
            // items give deleteText followed by "(5)".
            dialer.callLogAdapter.refreshSelected();
            Button button = dialer.deleteButton;
            StringBuilder stringbuilder = new StringBuilder();
            button.setText(stringbuilder.append(dialer.deleteText).append("(").append(dialer.callLogAdapter.selectedItems.size()).append(")").toString());
            dialer.selectAllFlag = true;
        }
        dialer.callLogAdapter.notifyDataSetChanged();
    }
}
