/*
 * Commits the recipient field's text as a chip when the field loses focus, provided the text is
 * non-empty and page.isDigits accepts it. The duplicate and attachment checks match the click
 * path. The chip, tagViews and selectedPhones are updated together before the field is cleared.
 * Chips made here are removed through RemoveFocusChipListener.
 */
package com.gexin.im.ui.newmsg;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.gexin.im.R;
import com.gexin.im.TagLayoutParams;

import im.gexin.talk.contact2.ResourceHolder;

/**
 * 编辑框失去焦点后 确定内容是否是数字 添加到接收人列表 更新编辑框内容
 */
class AddPhoneFocusListener implements View.OnFocusChangeListener {
	final NewMsgPage page;

	AddPhoneFocusListener(NewMsgPage page) {
		this.page = page;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Gaining focus does nothing, and neither does a null editable.
		if (!hasFocus
				&& this.page.contactNameEdit.getEditableText() != null) {
			String phoneNum = this.page.contactNameEdit
					.getEditableText().toString();

			// The empty check comes first, so leaving an empty field never adds a chip.
			if (!"".equals(phoneNum) && this.page.isDigits(phoneNum)) { // 如果是数字

				if (this.page.selectedPhones.contains(phoneNum)) {
					Toast.makeText(
							this.page.activity,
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
				// Unlike the click path, this path leaves stateVersion unchanged and issues no
				// member query.
				phone.setOnClickListener(new RemoveFocusChipListener(this, phoneNum));
				this.page.tagViews.add(phone);
				this.page.selectedPhones.add(phoneNum);
				// The chip goes before the layout's current last child, the same slot the click
				// path uses.
				this.page.contactEditLayout.addView(phone,
						this.page.contactEditLayout.getChildCount() - 1);

				// 清空编辑框
				if (this.page.contactNameEdit.getEditableText().length() != 0) {
					// The editable is known non-null from the outer check, so only its length is
					// tested.
					this.page.contactNameEdit.setText(null);
				}

				this.page.contactNameEdit.setHint(null);

				this.page.contactAdapter.notifyDataSetChanged();

				this.page.updateSendButtons();
			}
		}
	}
}
