/*
 * On click, switches the card's activity to page 0, passing the value returned by popPageId.
 */
package com.gexin.im.ui.setting.card;

import android.view.View;

class PickContactClickListener implements View.OnClickListener {
  final ContactCard owner;
  
  PickContactClickListener(ContactCard owner) {
    this.owner = owner;
  }
  
  @Override
  public void onClick(final View view) {
    this.owner.activity.switchPage(0, this.owner.activity.popPageId());
  }
}
