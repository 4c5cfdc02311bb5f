/*
 * Deletes one phone row from the friend-card editor. On click it drops the phone entry keyed by
 * the EditText's hashCode, then removes the row and its dashed divider from phoneContainer.
 */
package com.gexin.im.ui.setting.card;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.gexin.im.DashedLine;

class RemoveFieldClickListener implements View.OnClickListener {
  final FriendCardEditor owner;
  final EditText editText;
  final LinearLayout row;
  final DashedLine divider;
  
  RemoveFieldClickListener(FriendCardEditor owner, EditText editText, LinearLayout row,
                           DashedLine divider) {
    this.owner = owner;
    this.editText = editText;
    this.row = row;
    this.divider = divider;
  }
  
  @Override
  public void onClick(final View view) {
    // Uses the same hashCode key as the phone text watchers, so the entry they stored for this
    // field is the one removed.
    this.owner.removePhone(this.editText.hashCode());
    this.owner.phoneContainer.removeView(row);
    this.owner.phoneContainer.removeView(divider);
  }
}
