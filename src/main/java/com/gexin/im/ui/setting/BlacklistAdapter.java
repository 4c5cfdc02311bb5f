/*
 * Backs the blacklist ListView: setPhones turns phone numbers into BlacklistEntry rows with names
 * from ContactNameResolver. getView recycles row views through BlacklistViewHolder, which also
 * shares the adapter's unblacklistText label.
 */
package com.gexin.im.ui.setting;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.gexin.im.GexinMainActivity;
import com.gexin.im.R;

import im.gexin.talk.contact2.ResourceHolder;
import im.gexin.talk.d.name.ContactNameResolver;

import java.util.ArrayList;
import java.util.List;

public class BlacklistAdapter extends BaseAdapter {

	List items = new ArrayList();
	
	GexinMainActivity activity;
	
	String unblacklistText;
		
	public void loadUnblacklistText(){
		unblacklistText = ResourceHolder.resources.getString(R.string.un_blacklist);
	}
	
	/**
	 * Replaces all rows in order, one per number. It does not notify the list, so callers follow
	 * it with notifyDataSetChanged, as BlacklistPage does.
	 */
	public void setPhones(String[] s){
		items.clear();
		for(String a : s){			
			BlacklistEntry entry = new BlacklistEntry(
					ContactNameResolver.getInstance().getNameById(a), a);
			items.add(entry);
		}
	}		
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// An empty list gives null instead of an item.
		return items.isEmpty() ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BlacklistEntry entry = (BlacklistEntry) items.get(position);
		BlacklistViewHolder holder;
		// A new row view is inflated only when there is none to recycle. Its holder is kept as the
		// view's tag, so a recycled view reuses it.
		if (convertView == null) {
			holder = new BlacklistViewHolder(this);
			convertView = holder.createView(parent.getContext());
			convertView.setTag(holder);
		} else {
			holder = (BlacklistViewHolder) convertView.getTag();
		}
		holder.entry = entry;
		holder.bindView(parent.getContext());
		return convertView;
	}
}
