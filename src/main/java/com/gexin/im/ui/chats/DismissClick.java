/*
 * Closes the confirmation dialog without deleting; the current selection is kept.
 */
package com.gexin.im.ui.chats;

import android.view.View;

class DismissClick implements View.OnClickListener {
  final DeleteChatsView owner;

  DismissClick(DeleteChatsView deleteChatsView) {
    owner = deleteChatsView;
  }

  public void onClick(View view) {
    owner.confirmDialog.dismiss();
  }
}
