/*
 * Toggles a tapped row's checkbox, adds or removes that conversation's id in the adapter's
 * selection, and updates the delete button label with the selected count.
 */
package com.gexin.im.ui.chats;

import android.view.View;
import android.widget.AdapterView;

import com.gexin.im.R;
import im.gexin.talk.contact.Conversation;
import im.gexin.talk.contact2.ResourceHolder;

class ItemToggleListener implements AdapterView.OnItemClickListener {
  final DeleteChatsView owner;
  ItemToggleListener(DeleteChatsView owner) {
    this.owner = owner;
  }

  public void onItemClick(AdapterView adapterView, View view, int position, long l) {
    // Each row view's tag must be a ChatItemHolder.
    ChatItemHolder item = (ChatItemHolder) view.getTag();
    item.checkBox.toggle();

    if (item.checkBox.isChecked()) {
      owner.adapter.addSelected(((Conversation) owner.adapter.items.get(position)).getConversationId());
    } else {
      owner.adapter.removeSelected(((Conversation) owner.adapter.items.get(position)).getConversationId());
    }

    // No selection shows the plain label; otherwise the count is appended, so 3 selected gives the
    // delete text followed by (3).
    if (owner.adapter.selectedIds.size() == 0) {
      owner.deleteButton.setText(ResourceHolder.resources.getString(R.string.delete));
    } else {
      owner.deleteButton.setText(ResourceHolder.resources.getString(R.string.delete) +
                                 "(" + owner.adapter.selectedIds.size() + ")");
    }
  }
}
