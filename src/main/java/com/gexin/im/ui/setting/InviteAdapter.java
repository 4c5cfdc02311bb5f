/*
 * Lists search results that can be invited. setResults keeps only entries that are not friends,
 * and getView recycles rows through InviteResultViewHolder, which binds avatar, name and invite
 * state.
 */
package com.gexin.im.ui.setting;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.gexin.im.GexinMainActivity;

import java.util.ArrayList;
import java.util.List;

import tokeep.jni.SearchInfo;

public class InviteAdapter extends BaseAdapter {
    GexinMainActivity activity;
    List items = new ArrayList();

    /**
     * Replaces the list without notifying the ListView, so a caller has to trigger a redraw
     * afterwards.
     */
    public void setResults(SearchInfo[] results) {
        this.items.clear();
        for (SearchInfo result : results) {
            // Friend results are skipped, so the flag passed to InviteEntry is always false here;
            // kept results stay in their original order.
            if (!result.isFriendType()) {
                this.items.add(new InviteEntry(result.name, result.phoneNum, result.isFriendType()));
            }
        }
    }

    @Override // android.widget.Adapter
    public int getCount() {
        return this.items.size();
    }

    @Override // android.widget.Adapter
    public Object getItem(int position) {
        // An empty list gives null instead of an item.
        return this.items.isEmpty() ? null : this.items.get(position);
    }

    @Override // android.widget.Adapter
    public long getItemId(int position) {
        return (long) position;
    }

    @Override // android.widget.Adapter
    public View getView(int position, View convertView, ViewGroup parent) {
        InviteEntry item = (InviteEntry) this.items.get(position);
        InviteResultViewHolder holder = null;
        if (convertView == null) {
            holder = new InviteResultViewHolder(this);
            convertView = holder.createView(parent.getContext());
            convertView.setTag(holder);
        } else {
            holder = (InviteResultViewHolder) convertView.getTag();
        }
        holder.item = item;
        holder.bindView(parent.getContext());
        return convertView;
    }
}
