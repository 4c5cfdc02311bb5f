/*
 * Holder of two text views and an icon plus the adapter given to its constructor; no behaviour of
 * its own.
 */
package com.gexin.im.ui.contacts;

import android.widget.ImageView;
import android.widget.TextView;

class IndexHintHolder {
    final ContactGroupAdapter host;
    TextView subLabel;
    ImageView icon;
    TextView label;

    IndexHintHolder(ContactGroupAdapter adapter) {
        host = adapter;
    }
}
