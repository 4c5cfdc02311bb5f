/*
 * Turns the text typed in the recipient field into a recipient chip when clicked. A number already
 * in page.selectedPhones is refused with a toast. So is any addition while splitPhones of the
 * selection yields at least one entry and attachments exist. On success the chip, tagViews,
 * selectedPhones and the field are updated together, a member query is issued keyed by
 * stateVersion, and the send buttons are refreshed.
 */
package com.gexin.im.ui.newmsg;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.gexin.im.R;
import com.gexin.im.TagLayoutParams;

import im.gexin.talk.contact2.ResourceHolder;
import im.gexin.talk.d.name.GroupMemberQuery;

/**
 * 手机号按钮点击后 添加到接收人列表 更新编辑框内容
 */
class AddPhoneClickListener implements View.OnClickListener {
	final NewMsgPage page;

	AddPhoneClickListener(NewMsgPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		// The field text is used as-is, with no digit check, unlike the focus-loss path.
		String phoneNum = page.contactNameEdit.getEditableText().toString();

		if (page.selectedPhones.contains(phoneNum)) {
			Toast.makeText(this.page.activity,
					ResourceHolder.resources.getString(R.string.phone_exist),
					Toast.LENGTH_SHORT).show();

			return;
		}
		int groupNums = this.page.splitPhones(this.page.selectedPhones).size();
		// 不支持给群发送带附件的短信
		if (groupNums >= 1 && !this.page.attachments.isEmpty()) {
			Toast.makeText(this.page.activity, ResourceHolder.resources.getString(R.string.un_support_group_msg), Toast.LENGTH_SHORT).show();
			return;
		}

		this.page.checkPhone(phoneNum);

		// 添加电话号码视图
		TextView phone = new TextView(this.page.activity);
		phone.setText(phoneNum);
		phone.setTextSize(16);
		phone.setGravity(Gravity.CENTER);
		phone.setTextColor(0xFFFFFFFF);
		phone.setBackgroundResource(R.drawable.multi_name_bg);
		phone.setLayoutParams(new TagLayoutParams(2, 0));
		phone.setOnClickListener(new RemoveAddedChipListener(this, phoneNum));
		this.page.tagViews.add(phone);
		// Both lists grow together, so index i names the same recipient in each; the chip removers
		// depend on that.
		this.page.selectedPhones.add(phoneNum);
		// Inserting at getChildCount() - 1 keeps the layout's last child last: with children [A,
		// B], the chip lands at index 1.
		this.page.contactEditLayout.addView(phone, this.page.contactEditLayout.getChildCount() - 1);

		// 清空编辑框
		if (this.page.contactNameEdit.getEditableText() != null && this.page.contactNameEdit.getEditableText().length() != 0) {
			this.page.contactNameEdit.setText(null);
		}

		this.page.contactNameEdit.setHint(null);

		this.page.contactAdapter.notifyDataSetChanged();

		// A non-negative stateVersion queries only the new number. -1, set after a removal,
		// re-queries every selected phone. In both cases the index is incremented first, so -1
		// becomes 0.
		if( this.page.stateVersion >= 0 ){
			GroupMemberQuery.getInstance().queryByPhone(phoneNum, ++this.page.stateVersion);
		}else{
			// 查询群成员
			this.page.stateVersion++;
			GroupMemberQuery.getInstance().queryByPhones((String[]) this.page.selectedPhones.toArray(new String[0]), this.page.stateVersion);
		}

		this.page.updateSendButtons();
	}
}
