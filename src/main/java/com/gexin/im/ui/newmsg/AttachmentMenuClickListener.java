/*
 * Opens the page's attachment popup menu, anchored to whichever view was clicked.
 */
package com.gexin.im.ui.newmsg;

import android.view.View;

class AttachmentMenuClickListener implements View.OnClickListener {
  final NewMsgPage page;
  
  AttachmentMenuClickListener(NewMsgPage aPage) {
    this.page = aPage;
  }
  
  @Override
  public void onClick(View aView) {
    this.page.showPopupMenu(aView);
  }
}
