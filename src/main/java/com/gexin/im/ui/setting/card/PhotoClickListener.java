/*
 * Opens the photo source dialog on the editor's activity, passing 154, when the change-photo view
 * or the photo layout is clicked. Clicks from any other view id do nothing.
 */
package com.gexin.im.ui.setting.card;

import android.view.View;

import com.gexin.im.R;

class PhotoClickListener implements View.OnClickListener {
  final FriendCardEditor owner;
  
  PhotoClickListener(final FriendCardEditor owner) {
    this.owner = owner;
  }
  
  @Override
  public void onClick(final View view) {
    switch (view.getId()) {
      case R.id.change_photo_view:
      case R.id.contact_photo_layout:
        this.owner.activity.showPhotoSourceDialog(154);
        break;

    }
  }
}
