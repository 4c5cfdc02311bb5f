/*
 * Handles a tap on a contact suggestion. It adds the number as a removable tag, records it in the
 * page's tagViews and selectedPhones lists, and starts a group-member lookup. The tag's own
 * listener, RemoveRecipientClickListener, undoes this by index. Both lists must therefore stay
 * index-aligned, and stateVersion is shared with that remover.
 */
package com.gexin.im.ui.newmsg;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.gexin.im.R;
import com.gexin.im.TagLayoutParams;

import im.gexin.talk.d.name.GroupMemberQuery;

class AddRecipientClickListener implements View.OnClickListener {
  final String name;
  final String number;
  final NewMsgPage page;
  
  AddRecipientClickListener(NewMsgPage aPage, String phoneNumber, String aName) {
    this.page = aPage;
    this.number = phoneNumber;
    this.name = aName;
  }
  
  @Override
  public void onClick(View aView) {
    // Runs before the tag is built. RemoveRecipientClickListener reverses it with uncheckPhone.
    this.page.checkPhone(this.number);
    TextView textView = new TextView(this.page.activity);
    textView.setText(this.name);
    textView.setTextSize(16.0f);
    textView.setGravity(Gravity.CENTER);
    textView.setTextColor(Color.WHITE);
    textView.setBackgroundResource(R.drawable.multi_name_bg);
    TagLayoutParams tp = new TagLayoutParams(2, 0);
    textView.setLayoutParams(tp);
    textView.setOnClickListener(new RemoveRecipientClickListener(this));
    // Both lists are appended in the same step, so tagViews entry i is the tag for selectedPhones
    // entry i. The remover depends on this.
    this.page.tagViews.add(textView);
    this.page.selectedPhones.add(this.number);
    // The tag goes in before the current last child, so that last child stays at the end after
    // every added tag.
    this.page.contactEditLayout.addView(textView, this.page.contactEditLayout.getChildCount() - 1);
    // Typed search text is cleared only when there is some.
    if (this.page.contactNameEdit.getEditableText() != null && this.page.contactNameEdit.getEditableText().length() != 0) {
      this.page.contactNameEdit.setText(null);
    }
    this.page.contactNameEdit.setHint(null);
    this.page.contactAdapter.notifyDataSetChanged();
    // stateVersion is incremented before each query. A non-negative value queries only the new
    // number. After a removal has set it to -1, every selected number is queried again with index
    // 0.
    if (this.page.stateVersion >= 0) {
      this.page.stateVersion++;
      GroupMemberQuery.getInstance().queryByPhone(this.number, this.page.stateVersion);
    } else {
      this.page.stateVersion++;
      GroupMemberQuery.getInstance().queryByPhones((String[]) this.page.selectedPhones.toArray(new String[0]), this.page.stateVersion);
    }
    this.page.updateSendButtons();
  }
}
