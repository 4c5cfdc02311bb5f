/*
 * Toggles between filling the selection through the adapter's rebuildSelectedIds and clearing it,
 * keeping allSelected and the delete label's count in step, then redraws the rows.
 */
package com.gexin.im.ui.chats;

import android.view.View;

import com.gexin.im.R;
import im.gexin.talk.contact2.ResourceHolder;

class SelectAllClick implements View.OnClickListener {
  final DeleteChatsView owner;

  SelectAllClick(DeleteChatsView deleteChatsView) {
    owner = deleteChatsView;
  }

  public void onClick(View view) {
    owner.deleteButton.setText(ResourceHolder.resources.getString(R.string.delete));
    if (owner.allSelected) {
      owner.adapter.selectedIds.clear();
      owner.allSelected = false;
      owner.deleteButton.setText(ResourceHolder.resources.getString(R.string.delete));
    } else {
      owner.adapter.rebuildSelectedIds();
      owner.allSelected = true;
      // Example: with 4 ids selected, the label becomes the delete text followed by (4).
      owner.deleteButton.setText(ResourceHolder.resources.getString(R.string.delete) +
                                 "(" + owner.adapter.selectedIds.size() + ")");
    }

    owner.adapter.notifyDataSetChanged();
  }
}
