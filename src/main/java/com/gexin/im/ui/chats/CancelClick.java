/*
 * Cancels delete mode: empties the selected ids, redraws rows so checkboxes clear, then calls
 * switchPage(26, 2).
 */
package com.gexin.im.ui.chats;

import android.view.View;

class CancelClick implements View.OnClickListener {
  final DeleteChatsView owner;

  CancelClick(DeleteChatsView deleteChatsView) {
    owner = deleteChatsView;
  }

  public void onClick(View view) {
    owner.adapter.selectedIds.clear();
    owner.adapter.notifyDataSetChanged();
    owner.activity.switchPage(26, 2);
  }
}
