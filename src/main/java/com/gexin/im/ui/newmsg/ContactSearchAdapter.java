/*
 * Feeds SearchInfo rows to the contact list. updateSearchResults rebuilds items: with an empty
 * recipient field it puts the top FRIENDS contacts first and shows the letter index; otherwise it
 * hides the index and holds only the given results. getView binds a reused row holder and decides
 * each row's header. The first friend row gets oftenUseLabel, and a later row gets the letter
 * whose indexPositions entry equals its offset past the friends. page must be set before either
 * method runs.
 */
package com.gexin.im.ui.newmsg;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import im.gexin.talk.contact2.ContactSearcher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tokeep.jni.SearchInfo;
import tokeep.jni.SearchSource;

/**
 * 手机联系人列表适配器
 *
 */
public class ContactSearchAdapter extends BaseAdapter {
	/**
	 * 搜索结果对象列表
	 */
	private ArrayList items = new ArrayList();
	
	// 常用联系人列表
	private List friends = new ArrayList();
	public NewMsgPage page;
	
	public final int getFriendCount() {
		return (friends == null) ? 0 : friends.size();
	}
	
	public void setItems(ArrayList items) {
		this.items = items;
	}
		
	
	public final void updateSearchResults(SearchInfo[] results) {
		items.clear();
		// Emptying friends means that, with text typed, no row counts as a friend row in getView.
		friends.clear();
		
		if (page.contactNameEdit.getEditableText() != null
				&& page.contactNameEdit.getEditableText().length() != 0) {
			page.contactIndexLayout.setVisibility(View.GONE);
		} else{
			// A null result becomes an empty list so that size() in getView stays valid.
			friends = ContactSearcher.getInstance().getTopContacts(SearchSource.FRIENDS);
			if (friends != null) {
				items.addAll(friends);
			} else {
				friends = new ArrayList();
			}
			page.contactIndexLayout.setVisibility(View.VISIBLE);
		}
		
		if (results != null) {
			// Results follow the friends: with 3 friends, result k sits at row 3 + k.
			items.addAll(Arrays.asList(results));
		}
	}
	
	public final ArrayList getItems() {
		return items;
	}

	@Override
	public int getCount() {
		return items == null || items.size() == 0 ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions give null instead of throwing.
		return items == null || position < 0 || position >= items.size() ? null
				: (SearchInfo) items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SearchInfo info = (SearchInfo) getItem(position);

		View        baseView    = null;
		ContactSearchItemHolder holder = null;

		if (convertView == null) {
			holder    = new ContactSearchItemHolder();
			baseView  = holder.createView(parent.getContext());
			baseView.setTag(holder);
		} else {
			baseView = convertView;
			holder   = (ContactSearchItemHolder) baseView.getTag();
		}
		
		// 填充列表数据
		holder.bind(info, parent.getContext());
		
		if (page.contactNameEdit.getText().toString() != null
				&& !"".equals(page.contactNameEdit.getText().toString())) {
			holder.firstLetterText.setVisibility(View.GONE);
		} else {
			
			if (position < friends.size()) {
				if (position == 0) {
					holder.firstLetterText.setVisibility(View.VISIBLE);
					holder.firstLetterText.setText(page.oftenUseLabel);
				} else {
					holder.firstLetterText.setVisibility(View.GONE);
				}
			} else {
				if (page.indexPositions != null) {
					boolean find = false;
					int pos = 0;

					for (int i : page.indexPositions) {
						if (i == position - friends.size()) {
							find = true;
							break;
						}
						pos ++;
					}

					if (find) {
						holder.firstLetterText.setVisibility(View.VISIBLE);
						// indexViews is read at pos + 1 because the touch listener treats entry 0
						// as the often-used section. With 3 friends and indexPositions {0, 5}, row
						// 8 gives offset 5, which matches pos 1, so the header shows
						// indexViews[2].
						holder.firstLetterText.setText(((LetterIndexView) page.indexViews.get(pos + 1)).getText().toString());
					} else {
						holder.firstLetterText.setVisibility(View.GONE);
					}
				}else{
					holder.firstLetterText.setVisibility(View.GONE);
				}
			}
		}

		return baseView;
	}
}
