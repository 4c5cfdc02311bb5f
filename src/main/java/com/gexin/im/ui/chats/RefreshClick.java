/*
 * Click handler that only switches the activity to page 2 with argument 48.
 */
package com.gexin.im.ui.chats;

import android.view.View;

class RefreshClick implements View.OnClickListener {
  final ChatsFragment host;

  RefreshClick(ChatsFragment host) {
    this.host = host;
  }

  public final void onClick(View v) {
    host.activity.switchPage(2, 48);
  }
}
