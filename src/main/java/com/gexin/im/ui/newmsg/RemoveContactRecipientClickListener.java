/*
 * Removes a group's tag and its entry in selectedPhones. The key is rebuilt from the group's
 * members, and the matching entry is removed. Then the tag leaves tagViews and contactEditLayout,
 * the group is cleared in groupAdapter, and both adapters refresh. The hint comes back when
 * nothing is selected, and the button is chosen from the split number count.
 */
package com.gexin.im.ui.newmsg;

import android.view.View;
import android.widget.TextView;

import tina.core.contact.GroupInfo;
import tokeep.jni.SearchInfo;

/**
 * Removes a group tag. The group's entry in selectedPhones has the form "[groupId]num1,num2", rebuilt
 * here from the SearchInfo members.
 */
class RemoveContactRecipientClickListener implements View.OnClickListener {
  final GroupInfo contact;
  final NewMsgPage page;
  final TextView view;
  
  RemoveContactRecipientClickListener(NewMsgPage aPage, GroupInfo aContact, TextView aView) {
    this.page = aPage;
    this.contact = aContact;
    this.view = aView;
  }
  
  @Override
  public void onClick(View aView) {
    StringBuilder sb = new StringBuilder();
    sb.append("[").append(this.contact.groupId).append("]");
    // Only SearchInfo members add a number, so other objects in members are skipped.
    for (Object obj : this.contact.members) {
      if (obj instanceof SearchInfo) {
        sb.append(((SearchInfo) obj).phoneNum).append(",");
      }
    }
    // The substring drops the trailing comma. Group 7 with members 111 and 222 builds
    // "[7]111,222," and removes "[7]111,222". If no entry equals the key, selectedPhones is left
    // as it was.
    this.page.selectedPhones.remove(sb.substring(0, sb.length() - 1));
    this.page.tagViews.remove(this.view);
    this.page.contactEditLayout.removeView(this.view);
    this.page.groupAdapter.clearGroup(this.contact);
    this.page.groupAdapter.notifyDataSetChanged();
    this.page.contactAdapter.notifyDataSetChanged();
    if (this.page.selectedPhones.isEmpty()) {
      this.page.contactNameEdit.setHint(this.page.editHintB);
    }
    // Counts the numbers splitPhones returns for every entry. A count of 0 shows talk-send
    // disabled, 1 shows it enabled, and 2 or more shows send.
    int size = this.page.splitPhones(this.page.selectedPhones).size();
    if (size <= 1) {
      this.page.talkSendButton.setVisibility(View.VISIBLE);
      this.page.sendButton.setVisibility(View.GONE);
      this.page.talkSendButton.setEnabled(size != 0);
      return;
    }
    this.page.sendButton.setVisibility(View.VISIBLE);
    this.page.talkSendButton.setVisibility(View.GONE);
  }
}
