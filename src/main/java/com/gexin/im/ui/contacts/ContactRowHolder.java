/*
 * Plain holder for the views of one contact row (layouts, avatar, icon, name, number, divider)
 * plus the adapter passed to its constructor; it has no behaviour of its own.
 */
package com.gexin.im.ui.contacts;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gexin.im.VerticalLine;

class ContactRowHolder {
    final ContactGroupAdapter host;
    RelativeLayout itemLayout;
    RelativeLayout topLayout;
    ImageView avatar;
    LinearLayout container;
    ImageView iconImage;
    TextView nameText;
    VerticalLine divider;
    TextView numberText;

    ContactRowHolder(ContactGroupAdapter adapter) {
        host = adapter;
    }
}
