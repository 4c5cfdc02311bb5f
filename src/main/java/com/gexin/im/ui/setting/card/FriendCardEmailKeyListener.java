/*
 * Limits typing in a friend-card field to the characters of the digits string resource, while
 * reporting a plain text input type for the keyboard.
 */
package com.gexin.im.ui.setting.card;

import android.text.InputType;
import android.text.method.NumberKeyListener;

import com.gexin.im.R;
import im.gexin.talk.contact2.ResourceHolder;

class FriendCardEmailKeyListener extends NumberKeyListener {
  final FriendCardEditor owner;
  
  FriendCardEmailKeyListener(FriendCardEditor owner) {
    this.owner = owner;
  }

  @Override
  protected char[] getAcceptedChars() {
    return ResourceHolder.resources.getString(R.string.digits).toCharArray();
  }
  
  @Override
  public int getInputType() {
    return InputType.TYPE_CLASS_TEXT;
  }
}
