/*
 * Resets the settings page to page 0 before switching the activity to page 2 with argument 104.
 */
package com.gexin.im.ui.chats;

import android.view.View;

class ClearClick implements View.OnClickListener {
  final ChatsFragment host;

  ClearClick(ChatsFragment host) {
    this.host = host;
  }

  public final void onClick(View v) {
    host.activity.settingsPage.setCurrentPage(0);
    host.activity.switchPage(2, 104);
  }
}
