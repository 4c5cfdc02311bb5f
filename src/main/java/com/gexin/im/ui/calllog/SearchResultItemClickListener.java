/*
 * Reacts to a tap on a row of the call-log or search list. The row's number comes from a
 * SearchInfo or a CallLogEntry item. In normal mode the number is called. In multi-select mode the
 * row's checkbox is toggled, the entry is added to or removed from the selection, and the delete
 * button shows the new count.
 */
package com.gexin.im.ui.calllog;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import tina.core.contact.CallLogEntry;
import tokeep.jni.SearchInfo;

class SearchResultItemClickListener implements AdapterView.OnItemClickListener {
    final DialPage dialer;

    SearchResultItemClickListener(DialPage dialPage) {
        this.dialer = dialPage;
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        // Starts empty and stays empty for an item of any other type.
        String number = "";
        Object iteminfo = this.dialer.callLogAdapter.getItem(pos);
        CallLogEntry callLogEntryItem;
        if (iteminfo instanceof SearchInfo) {
            SearchInfo searchInfoItem = (SearchInfo) this.dialer.callLogAdapter.getItem(pos);
            number = searchInfoItem.phoneNum;
        } else if (iteminfo instanceof CallLogEntry) {
            callLogEntryItem = (CallLogEntry) this.dialer.callLogAdapter.getItem(pos);
            number = callLogEntryItem.number;
        }

        if (!this.dialer.multiSelectMode) {
            this.dialer.callLogAdapter.checkBox.setVisibility(View.GONE);
            if ((this.dialer.callLogAdapter.items != null) && (!"".equals(this.dialer.callLogAdapter.items)) && (!this.dialer.callLogAdapter.items.isEmpty())) {
                // A position outside the item list, or the number "-1", places no call.
                if ((pos >= 0) && (pos < this.dialer.callLogAdapter.items.size()) && (!"-1".equals(number))) {
                    try {
                        if (iteminfo instanceof CallLogEntry) {
                            callLogEntryItem = (CallLogEntry) this.dialer.callLogAdapter.getItem(pos);
                            if (callLogEntryItem != null) {
                                // The entry's missed-call count is reset to 0 before the call
                                // starts.
                                callLogEntryItem.missedCount = 0;
                            }
                        }

                        // Needs CALL_PHONE, as the menu call does. Without it the number goes to
                        // the dialer instead.
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
                        this.dialer.activity.startActivity(intent);
                    } catch (SecurityException e) {
                        e.printStackTrace();
                        this.dialer.activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
                    }
                }
            }
        } else {
            this.dialer.callLogAdapter.checkBox.setVisibility(View.VISIBLE);
            // The row view's tag is cast to CheckBox, so any other tag makes this throw.
            CheckBox cb = (CheckBox) view.getTag();
            cb.toggle();
            if (cb.isChecked()) {
                // Items are read by position and cast to CallLogEntry, so in this mode a
                // SearchInfo item at that position would make the cast throw.
                this.dialer.callLogAdapter.selectedItems.add((CallLogEntry) this.dialer.callLogAdapter.items.get(pos));
            } else {
                this.dialer.callLogAdapter.selectedItems.remove((CallLogEntry) this.dialer.callLogAdapter.items.get(pos));
            }

            // The label shows the count in brackets, for example deleteText + "(3)". With nothing
            // selected it shows the bare label.
            if (this.dialer.callLogAdapter.selectedItems.size() == 0) {
                this.dialer.deleteButton.setText(this.dialer.deleteText);
            } else {
                this.dialer.deleteButton.setText(this.dialer.deleteText + "(" + this.dialer.callLogAdapter.selectedItems.size() + ")");
            }
        }

    }
}
