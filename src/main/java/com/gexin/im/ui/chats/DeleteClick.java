/*
 * With at least one conversation selected, builds and shows a confirmation dialog; with none, it
 * leaves delete mode through switchPage(26, 2).
 */
package com.gexin.im.ui.chats;

import android.view.View;

class DeleteClick implements View.OnClickListener {
  final DeleteChatsView owner;

  DeleteClick(DeleteChatsView deleteChatsView) {
    owner = deleteChatsView;
  }

  public void onClick(View view) {
    if (owner.adapter.selectedIds.size() != 0) {
      owner.showDeleteConfirm();
      if (!owner.confirmDialog.isShowing()) {
        owner.confirmDialog.show();
      }
    } else {
      owner.activity.switchPage(26, 2);
    }
  }
}
