/*
 * Acts as the click listener that ContactSearchItemHolder attaches to each row's photo area, and
 * keeps a reference to that holder.
 */
package com.gexin.im.ui.newmsg;

import android.view.View;

class HolderPhotoClickListener implements View.OnClickListener {
  final ContactSearchItemHolder holder;
  
  HolderPhotoClickListener(ContactSearchItemHolder aHolder2) {
    this.holder = aHolder2;
  }
  
  @Override
  public void onClick(View aView) {
  }
}
