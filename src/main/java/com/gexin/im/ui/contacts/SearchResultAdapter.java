/*
 * Supplies the contacts page's result list. updateResults replaces items with the given SearchInfo
 * array, preceded by the top friends from ContactSearcher when filterMode is 1 and the search
 * field is empty. getView binds rows through ContactItemHolder and, while the search text is
 * empty, shows section headers: the often-used text on the first friend row and an index letter
 * wherever a row's offset past the friends matches an entry of owner.indexPositions.
 */
package com.gexin.im.ui.contacts;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import im.gexin.talk.contact2.ContactSearcher;
import tokeep.jni.SearchInfo;
import tokeep.jni.SearchSource;

public class SearchResultAdapter extends BaseAdapter {

	public Context context;

	ArrayList items = new ArrayList();// 全部的搜索结果

	public ContactsPage owner;

	private List friends = new ArrayList();// 搜索结果中的常用联系人

	public PopupWindow popupWindow;

	public SearchResultAdapter(Context context) {
		this.context = context;

	}

	public final int getFriendCount() {
		return friends == null ? 0 : friends.size();
	}

	/**
	 * Needs owner set before the first call, since it reads filterMode and searchEdit. friends is
	 * reset to an empty list each time, so getFriendCount drops to 0 unless top contacts are
	 * loaded.
	 */
	public final void updateResults(SearchInfo[] results) {
		items.clear();
		friends = new ArrayList();
		if (owner.filterMode == 1
				&& (owner.searchEdit.getEditableText() == null || owner.searchEdit
				.getEditableText().length() == 0)) {
			friends = ContactSearcher.getInstance().getTopContacts(
					SearchSource.FRIENDS);
			if (friends != null)
				items.addAll(friends);
		}
		if (results != null)
			items.addAll(Arrays.asList(results));
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		SearchInfo info = null;
		// Out-of-range positions return null instead of throwing.
		if (items != null && position >= 0 && position < items.size()) {
			info = (SearchInfo) items.get(position);
		}
		return info;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		SearchInfo info = (SearchInfo) items.get(position);
		ContactItemHolder contactView = null;
		if (convertView == null) {
			contactView = new ContactItemHolder(this);
			convertView = contactView.createView(parent.getContext());
			convertView.setTag(contactView);
		} else {
			contactView = (ContactItemHolder) convertView.getTag();
		}
		contactView.info = info;
		contactView.position = position;
		contactView.bindInfo(info, parent.getContext());

		if (owner.searchEdit.getText() == null
				|| "".equals(owner.searchEdit.getText().toString())) {
			if (position < friends.size()) {

				if (position == 0) {
					contactView.letterView.setVisibility(View.VISIBLE);
					contactView.letterView.setText(owner.oftenUseText);

				} else
					contactView.letterView.setVisibility(View.GONE);

			} else {
				boolean flag = false;
				int j = 0;
				int pos = 0;
				// Example: with 2 friends and indexPositions [0, 5, 9], row 7 has offset 5,
				// matches entry 1 and shows the text of indexViews item 2; the +1 skips the first
				// index view.
				for (int i : owner.indexPositions) {
					if (i == position - friends.size()) {
						pos = j;
						flag = true;
						break;
					} else
						j++;

				}
				if (flag) {

					contactView.letterView.setVisibility(View.VISIBLE);
					contactView.letterView
							.setText(((LetterIndexItem) owner.indexViews
									.get(pos + 1)).getText().toString());
				} else
					contactView.letterView.setVisibility(View.GONE);

			}
		} else
			contactView.letterView.setVisibility(View.GONE);

		return convertView;
	}

}
