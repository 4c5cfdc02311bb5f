/*
 * Starts a phone call for the contact shown on a ContactCard when its dial control is clicked,
 * dialing the owner's userId and launching the call intent from the owner's activity.
 */
package com.gexin.im.ui.setting.card;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.gexin.im.R;
import im.gexin.talk.contact2.ResourceHolder;

class DialClickListener implements View.OnClickListener {
  final ContactCard owner;
  
  DialClickListener(ContactCard owner) {
    this.owner = owner;
  }
  
  @Override
  public void onClick(final View view) {
    // The helper account dials the support number instead of its own id
    String phone = ResourceHolder.resources.getString(R.string.helper_no).equals(this.owner.userId) ?
        ResourceHolder.resources.getString(R.string.support_tel) : this.owner.userId;
    try {
      final Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
      this.owner.activity.startActivity(intent);
    } catch (SecurityException se) {
      se.printStackTrace();
    }
  }
}
