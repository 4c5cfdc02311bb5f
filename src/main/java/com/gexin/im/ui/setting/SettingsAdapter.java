/*
 * List adapter over invite entries: addItemsFromBundle appends entries built from a bundle's
 * parallel name and phone arrays, and getView reuses row views through an InviteViewHolder kept in
 * each view's tag.
 */
package com.gexin.im.ui.setting;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.gexin.im.GexinMainActivity;

import java.util.ArrayList;
import java.util.List;

public class SettingsAdapter extends BaseAdapter {

	/**
	 * Raw list of InviteEntry; InviteViewHolder also reads it to compute ranks.
	 */
	List items = new ArrayList();
	GexinMainActivity activity;
	
	public void clearItems() {
		items.clear();
	}

	void addItemsFromBundle(Bundle bundle){
		if(bundle != null){
			String[] names = bundle.getStringArray("name");
			String[] phones = bundle.getStringArray("phone");
			// Both arrays are required and index-aligned; phones must hold at least as many
			// elements as names.
			for(int i = 0; i < names.length; i++){
				InviteEntry contact = new InviteEntry(names[i], phones[i]);
				items.add(contact);
			}

		}
	}
	
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null only for an empty list; any other out-of-range position throws from the
		// list.
		return items.size() == 0? null: (InviteEntry)items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		InviteViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new InviteViewHolder(this);
			convertView = viewHolder.createView(parent.getContext());
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (InviteViewHolder) convertView.getTag();
		}
		// item must be set before bind, since bind and later clicks read it.
		viewHolder.item = (InviteEntry) items.get(position);
		viewHolder.bind(parent.getContext());
		return convertView;
	}
	
}
