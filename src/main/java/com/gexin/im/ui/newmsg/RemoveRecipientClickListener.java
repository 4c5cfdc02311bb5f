/*
 * Undoes AddRecipientClickListener for one number. It finds the number's position in
 * selectedPhones and removes the tag at the same position in tagViews, which relies on the two
 * lists staying index-aligned. It then resets stateVersion and the query and suggestion state.
 */
package com.gexin.im.ui.newmsg;

import android.view.View;
import android.widget.TextView;

import im.gexin.talk.d.name.GroupMemberQuery;

class RemoveRecipientClickListener implements View.OnClickListener {
  final AddRecipientClickListener parent;
  
  RemoveRecipientClickListener(AddRecipientClickListener aParent) {
    this.parent = aParent;
  }
  
  @Override
  public void onClick(View aView) {
    // indexOf finds the first equal entry. If the number has already been removed, index is -1 and
    // the click does nothing.
    int index = this.parent.page.selectedPhones.indexOf(this.parent.number);
    if (index != -1) {
      // The view is looked up by index, not taken from the clicked view, so the result is correct
      // only while both lists stay in step.
      TextView view = (TextView) this.parent.page.tagViews.get(index);
      this.parent.page.tagViews.remove(index);
      this.parent.page.selectedPhones.remove(index);
      this.parent.page.contactEditLayout.removeView(view);
      this.parent.page.uncheckPhone(this.parent.number);
      this.parent.page.contactAdapter.notifyDataSetChanged();
      // Removing the last entry sets stateVersion to 0. Otherwise it is -1, which makes the next add
      // re-query all selected numbers.
      if (this.parent.page.selectedPhones.isEmpty()) {
        this.parent.page.stateVersion = 0;
        this.parent.page.contactNameEdit.setHint(this.parent.page.editHintB);
      } else {
        this.parent.page.stateVersion = -1;
      }
      this.parent.page.updateSendButtons();
      // The query's excluded set is cleared on every removal, and then the suggestions are reset.
      GroupMemberQuery.getInstance().clearExcluded();
      this.parent.page.resetSuggest();
    }
  }
}
