/*
 * Reruns the contact search each time the recipient field's text changes. Non-empty text is
 * refused with a toast and cleared when recipients are full. Otherwise it is searched by name, and
 * when page.isPhoneNumber accepts it the text is also echoed in confirmText beside the field.
 * Empty text restores page.searchResults, with rows for already chosen numbers marked checked.
 * Each change that gets past the full check ends by scrolling a non-empty list to the top and
 * resetting suggestions.
 */
package com.gexin.im.ui.newmsg;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.gexin.im.R;

import im.gexin.talk.contact2.ContactSearcher;
import im.gexin.talk.contact2.ListKind;
import im.gexin.talk.contact2.ResourceHolder;

import java.util.ArrayList;

import tokeep.jni.SearchInfo;

/**
 * 搜索通讯录
 */
class SearchTextWatcher implements TextWatcher {
	final NewMsgPage page;
	final Context context;

	SearchTextWatcher(NewMsgPage page, Context context) {
		this.page = page;
		this.context = context;
	}

	public SearchInfo[] searchContacts(String text) {
		SearchInfo[] phoneResults = ContactSearcher.getInstance()
				.searchByName(text, null, ListKind.ContactType);

		// Both branches return phoneResults, so a null search result passes through and
		// updateSearchResults then adds no results.
		if( phoneResults != null ){
			return phoneResults;
		}else {
			return null;
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (s != null && !"".equals(s.toString())) { // 如果非空

			if (this.page.isRecipientsFull()) { // 接收人已满
					if (this.page.contactNameEdit.getEditableText() != null
							&& this.page.contactNameEdit.getEditableText()
									.length() != 0) {
						// setText re-enters afterTextChanged at once with empty text, so the full
						// list is restored before the toast shows.
						this.page.contactNameEdit.setText(null);
					}

					// 显示超出最大只持人数的提示
					Toast.makeText(
							this.context,
							ResourceHolder.resources
									.getString(R.string.group_msg_max_counts),
							Toast.LENGTH_SHORT).show();

					return;
			}

			if (this.page.isPhoneNumber(s.toString())) { // 如果是电话号码
				this.page.confirmText.setVisibility(View.VISIBLE);

				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.page.confirmText
						.getLayoutParams();
				// The confirm text sits 10 px right of the field's left edge: a field at left 120
				// gives margin 130.
				params.leftMargin = this.page.contactNameEdit.getLeft() + 10;
				this.page.confirmText.setLayoutParams(params);
				this.page.confirmText.setText(s.toString());
			this.page.contactAdapter.updateSearchResults(searchContacts(s.toString()));
			this.page.updateContactIndex(false);
			} else {
				this.page.confirmText.setVisibility(View.GONE);
				this.page.confirmText.setText(null);
				this.page.contactAdapter.updateSearchResults(searchContacts(s.toString()));
				this.page.updateContactIndex(false);
			}

		} else {
			this.page.confirmText.setVisibility(View.GONE);
			this.page.contactAdapter.updateSearchResults(this.page.searchResults);

			if( !this.page.selectedPhones.isEmpty() && this.page.searchResults != null ){
				for( SearchInfo info : this.page.searchResults ){
					if( info != null ){
						// This loop only sets checked flags and never clears any.
						for( String phoneNum : (ArrayList<String>) this.page.selectedPhones ){
							if( phoneNum.equals(info.phoneNum) ){
								info.checked = true;
							}
						}
					}
				}
			}

			this.page.updateContactIndex(true);
		}

		if( this.page.contactAdapter.getCount() > 0 ){
			this.page.contactListView.setSelectionFromTop(0, 0);
		}
		this.page.resetSuggest();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
