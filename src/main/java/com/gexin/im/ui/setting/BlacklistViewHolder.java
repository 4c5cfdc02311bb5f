/*
 * Holds one blacklist row's views, inflated from blacklist_adapter, and binds a BlacklistEntry
 * into them. Each holder owns an UnblacklistClickListener that reads the holder's current entry
 * when clicked, so rebinding a recycled row changes which number the button removes. The button
 * label comes from the adapter's shared unblacklistText, which is loaded on demand while still
 * null.
 */
package com.gexin.im.ui.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gexin.im.R;

import im.gexin.talk.contact2.ResourceHolder;

class BlacklistViewHolder {
	BlacklistViewHolder(BlacklistAdapter adapter) {
		this.adapter = adapter;
		clickListener = new UnblacklistClickListener(this);
	}

	final BlacklistAdapter adapter;

	BlacklistEntry entry;

	RelativeLayout root;

	TextView nameView;

	TextView phoneView;

	Button cancelButton;

	View.OnClickListener clickListener;

	View createView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		root = (RelativeLayout) inflater.inflate(R.layout.blacklist_adapter,
				null);
		nameView = (TextView) root.findViewById(R.id.name);
		phoneView = (TextView) root.findViewById(R.id.phone);
		cancelButton = (Button) root.findViewById(R.id.cancel_button);
			
		// Falls back to loading the label when loadUnblacklistText has not been called yet.
		if (adapter.unblacklistText == null) {
			adapter.unblacklistText = ResourceHolder.resources
					.getString(R.string.un_blacklist);
		}
		cancelButton.setText(adapter.unblacklistText);
		cancelButton.setOnClickListener(clickListener);
		return root;
	}

	void bindView(Context context) {
		// A null name or phone is shown as empty text.
		nameView.setText(entry.name == null ? "" : entry.name);
		phoneView.setText(entry.phone == null ? "" : entry.phone);
		if(adapter.unblacklistText==null) {
			adapter.unblacklistText = ResourceHolder.resources.getString(R.string.un_blacklist);
		}
		cancelButton.setText(adapter.unblacklistText);
	}
}
