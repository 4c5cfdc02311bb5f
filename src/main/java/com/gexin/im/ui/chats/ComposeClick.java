/*
 * Click handler that only asks the host fragment to scroll to the top.
 */
package com.gexin.im.ui.chats;

import android.view.View;

class ComposeClick implements View.OnClickListener {
  final ChatsFragment host;

  ComposeClick(ChatsFragment host) {
    this.host = host;
  }

  public final void onClick(View v) {
    host.scrollToTop();
  }
}
