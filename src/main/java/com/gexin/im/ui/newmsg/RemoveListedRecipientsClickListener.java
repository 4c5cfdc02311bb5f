/*
 * Removes a group tag using a key rebuilt from a stored list of numbers. The list's Strings must
 * be in the same order as in the stored entry. After the entry and its tag are removed, the group
 * is cleared in groupAdapter, both adapters refresh and the send buttons are chosen again.
 */
package com.gexin.im.ui.newmsg;

import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import tina.core.contact.GroupInfo;

class RemoveListedRecipientsClickListener implements View.OnClickListener {
  final GroupInfo contact;
  final ArrayList members;
  final NewMsgPage page;
  final TextView view;
  
  RemoveListedRecipientsClickListener(NewMsgPage aPage, GroupInfo aContact, ArrayList list, TextView aView) {
    this.page = aPage;
    this.contact = aContact;
    this.members = list;
    this.view = aView;
  }
  
  @Override
  public void onClick(View aView) {
    StringBuilder sb = new StringBuilder();
    sb.append("[").append(this.contact.groupId).append("]");
    for (Object obj : this.members) {
      // Every member is cast to String. The key "[groupId]n1,n2" must exactly equal the stored entry.
      sb.append((String) obj).append(",");
    }
    // The substring drops the trailing comma. Group 4 with list ["8","9"] builds "[4]8,9," and
    // removes "[4]8,9".
    this.page.selectedPhones.remove(sb.substring(0, sb.length() - 1));
    this.page.tagViews.remove(this.view);
    this.page.contactEditLayout.removeView(this.view);
    this.page.groupAdapter.clearGroup(this.contact);
    this.page.groupAdapter.notifyDataSetChanged();
    this.page.contactAdapter.notifyDataSetChanged();
    // The empty-selection hint returns only once nothing at all is selected.
    if (this.page.selectedPhones.isEmpty()) {
      this.page.contactNameEdit.setHint(this.page.editHintB);
    }
    // Zero split numbers leaves talk-send visible but disabled, one leaves it enabled, and two or
    // more switch to send.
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
