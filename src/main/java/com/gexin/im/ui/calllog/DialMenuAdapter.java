/*
 * Supplies a fixed three-row menu of call, write-message and save-contact entries, each row an
 * icon beside a label. The constructor fills the labels and icons arrays so that index i of both
 * describes row i, and getView reuses recycled rows through a tag holder.
 */
package com.gexin.im.ui.calllog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gexin.im.R;

import im.gexin.talk.contact2.ResourceHolder;

public class DialMenuAdapter extends BaseAdapter {
    private LayoutInflater inflater;

    /**
     * Parallel to icons, and its length sets getCount, so adding an entry means growing both
     * arrays and both load methods.
     */
    String[] labels = new String[3];
    int[] icons = new int[3];

    public DialMenuAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        loadLabels();
        loadIcons();
    }

    public void loadLabels() {
        labels[0] = ResourceHolder.resources.getString(R.string.menu_call);
        labels[1] = ResourceHolder.resources.getString(R.string.write_msg);
        labels[2] = ResourceHolder.resources.getString(R.string.menu_save_contact);
    }

    void loadIcons() {
        icons[0] = R.drawable.dial_call;
        icons[1] = R.drawable.dial_send_msg;
        icons[2] = R.drawable.dial_add;
    }

    @Override
    public int getCount() {
        return labels.length;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no recycled row, so one is inflated and its child
        // views are cached in a holder on the tag; later rows skip the lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_icon_text, null);
            holder = new ViewHolder();
            holder.text = (TextView) convertView.findViewById(R.id.text);
            holder.image = (ImageView) convertView.findViewById(R.id.icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.text.setText(labels[position]);
        holder.image.setImageResource(icons[position]);
        return convertView;
    }
}
