/*
 * Applies a confirmed group selection to the contact reached through owner.owner.owner. It
 * rebuilds the contact's groupIds and groupNames arrays from the selected ids, looking each title
 * up in GroupRepository. It then shows the names comma-joined in groupText.
 */
package com.gexin.im.ui.setting.card;

import java.util.ArrayList;

import com.gexin.groupselect.ConfirmCallback;
import tina.core.contact.GroupRepository;

class NameListCallback implements ConfirmCallback {
  final GroupMenuItemListener owner;
  
  NameListCallback(GroupMenuItemListener owner) {
    this.owner = owner;
  }
  
  @Override
  public void onConfirm(ArrayList selectedGroupIds) {
    this.owner.owner.owner.contact.groupIds = new long[selectedGroupIds.size()];
    this.owner.owner.owner.contact.groupNames = new String[selectedGroupIds.size()];
    for (int i = 0; i < selectedGroupIds.size(); i++) {
      // Each element must be a Long, or the cast throws ClassCastException.
      this.owner.owner.owner.contact.groupIds[i] = (Long) selectedGroupIds.get(i);
      // Each selected id must resolve to a group, since title is read from the result directly.
      this.owner.owner.owner.contact.groupNames[i] =
          GroupRepository.getInstance().findGroup(this.owner.owner.owner.contact.groupIds[i], null).title;
    }
    if (this.owner.owner.owner.contact.groupNames.length > 0) {
      final StringBuilder sb = new StringBuilder();
      for (final String name : this.owner.owner.owner.contact.groupNames) {
        sb.append(name).append(",");
      }
      // Drops the trailing comma, e.g. names A and B build "A,B," and display "A,B".
      this.owner.owner.owner.groupText.setText(sb.subSequence(0, sb.length() - 1));
    }
    else {
      // An empty selection clears the text; the length check keeps subSequence from getting an end
      // of -1.
      this.owner.owner.owner.groupText.setText("");
    }
    this.owner.owner.owner.groupText.invalidate();
  }
}
