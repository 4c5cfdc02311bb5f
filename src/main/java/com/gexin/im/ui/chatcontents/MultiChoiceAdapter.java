/*
 * Lists ContactKey display names in checkable rows for a multi-choice dialog. `items` is set from
 * outside and read directly, and rows are recycled through a CheckedHolder in each view's tag.
 */
package com.gexin.im.ui.chatcontents;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.gexin.im.R;
import im.gexin.talk.contact.ContactKey;

import java.util.ArrayList;

class MultiChoiceAdapter extends BaseAdapter {

	private Context context;
	ArrayList items;

	public MultiChoiceAdapter(Context context) {
		this.context = context;
	}

	public int getCount() {
		return items == null ? 0 : items.size();
	}

	public Object getItem(int position) {
		// Returns the position rather than the element, so callers must index `items` themselves.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		CheckedHolder holder = null;
		if (convertView == null) {
			holder = new CheckedHolder();
			// Inflating with a null parent means the layout's root LayoutParams from XML are not
			// applied.
			view = LayoutInflater.from(context).inflate(R.layout.multi_checked_item, null);
			holder.textView = (CheckedTextView) view.findViewById(R.id.text1);
			view.setTag(holder);
		}else {
			view = convertView;
			holder = (CheckedHolder) view.getTag();
		}
		// Every element of `items` must be a ContactKey, or this cast throws.
		holder.textView.setText(((ContactKey) items.get(position)).getDisplayName());
		return view;
	}
	
}
