/*
 * Toggles a contact list row as a recipient. A checked row has its chip and list entries removed.
 * An unchecked row is added unless recipients are full, the number is already chosen, or an
 * attachment exists with exactly one recipient chosen. A duplicate number instead marks the row
 * checked and relabels its chip with the row's non-empty name. After a removal or a successful
 * add, the field is cleared, the list redrawn, the sender layout shown and send buttons updated.
 * New chips show the name, or the number when the name is empty.
 */
package com.gexin.im.ui.newmsg;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.gexin.im.R;
import com.gexin.im.TagLayoutParams;

import im.gexin.talk.contact2.ResourceHolder;
import im.gexin.talk.d.name.GroupMemberQuery;

import tokeep.jni.SearchInfo;

/**
 * 搜索结果点击
 */
class SearchResultClickListener implements AdapterView.OnItemClickListener {
	final NewMsgPage page;
	final Context context;

	SearchResultClickListener(NewMsgPage page, Context context) {
		this.page = page;
		this.context = context;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// The list position indexes the adapter directly; getItem returns null when out of range.
		SearchInfo info = (SearchInfo) this.page.contactAdapter.getItem(position);

		if (info == null)
			return;

		if (info.checked) { // 如果已经被选中
			int pos = this.page.selectedPhones.indexOf(info.phoneNum);
			// A checked row whose number is not selected returns here, skipping even the field
			// clearing below.
			if (pos == -1) return;

			TextView textView = (TextView) this.page.tagViews.get(pos);
			this.page.tagViews.remove(pos);
			this.page.selectedPhones.remove(pos);
			this.page.contactEditLayout.removeView(textView);
			this.page.uncheckPhone(info.phoneNum);

			// Unlike the chip removers, this path leaves stateVersion unchanged.
			if (this.page.selectedPhones.isEmpty()) {
				this.page.contactNameEdit.setHint(this.page.editHintB);
			}
		} else {
			// The full check runs before the duplicate check, so a full list refuses even an
			// already chosen number.
			if (this.page.isRecipientsFull()) {
						// 显示超出最大只持人数的提示
						Toast.makeText(
								context,
								ResourceHolder.resources
										.getString(R.string.group_msg_max_counts),
								Toast.LENGTH_SHORT).show();
						return;
			}
			
			String phoneNum = info.phoneNum;

			if (this.page.selectedPhones.contains(phoneNum)) {
				Toast.makeText(
						this.page.activity,
						ResourceHolder.resources.getString(R.string.phone_exist),
						Toast.LENGTH_SHORT).show();

				// Marking the row checked lets its next click remove the existing chip.
				info.checked = true;
				
				int pos = this.page.selectedPhones.indexOf(phoneNum);
				
				if( pos != -1 ){
					if( !"".equals(info.name) ){
						TextView textView = (TextView) this.page.tagViews.get(pos);
						textView.setText(info.name);
					}
				}
				return;
			}

			// 不支持给群发送带附件的短信
			if (this.page.selectedPhones.size() == 1 && !this.page.attachments.isEmpty()) {
				Toast.makeText(this.page.activity, ResourceHolder.resources.getString(R.string.un_support_group_msg), Toast.LENGTH_SHORT).show();
				return;
			}

			// 添加电话号码视图
			TextView phone = new TextView(this.page.activity);
			String name = info.name;
			phone.setText("".equals(name) ? phoneNum : name);
			phone.setTextSize(16);
			phone.setGravity(Gravity.CENTER);
			phone.setTextColor(0xFFFFFFFF);
			phone.setBackgroundResource(R.drawable.multi_name_bg);
			phone.setLayoutParams(new TagLayoutParams(2, 0));
			phone.setOnClickListener(new RemoveSearchChipListener(this, phoneNum));
			this.page.tagViews.add(phone);
			this.page.selectedPhones.add(phoneNum);
			this.page.contactEditLayout.addView(phone, this.page.contactEditLayout.getChildCount() - 1);

			info.checked = true;

			this.page.contactNameEdit.setHint(null);
			
			// With stateVersion 3 this queries the number at version 4; after a removal has set it
			// to -1, all numbers are queried at version 0.
			if( this.page.stateVersion >= 0 ){
				GroupMemberQuery.getInstance().queryByPhone(phoneNum, ++this.page.stateVersion);
			}else{
				// 查询群成员
				this.page.stateVersion++;
				GroupMemberQuery.getInstance().queryByPhones((String[]) this.page.selectedPhones.toArray(new String[0]), this.page.stateVersion);
			}
		}
		
		// 清空编辑框
		if (this.page.contactNameEdit.getEditableText() != null
				&& this.page.contactNameEdit.getEditableText().length() != 0) {
			this.page.contactNameEdit.setText(null);
		}
			
		this.page.contactAdapter.notifyDataSetChanged();
		this.page.showSenderLayout();
		this.page.updateSendButtons();
	}
}
