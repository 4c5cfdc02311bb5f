/*
 * Behaves exactly like FriendCardPhoneTextWatcher for its EditText. A non-blank trimmed value goes
 * to addPhone with values[1], and blank text calls removePhone. Both calls are keyed by the
 * EditText's hashCode, so edits replace or clear that field's entry.
 */
package com.gexin.im.ui.setting.card;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

class FriendCardPrimaryPhoneTextWatcher implements TextWatcher {
  final FriendCardEditor owner;
  final EditText editText;
  final String[] values;
  
  FriendCardPrimaryPhoneTextWatcher(FriendCardEditor owner, EditText editText, String[] values) {
    this.owner = owner;
    this.editText = editText;
    this.values = values;
  }
  
  @Override
  public void beforeTextChanged(final CharSequence arg0, final int arg1, final int arg2, final int arg3) {

  }
  
  @Override
  public void onTextChanged(final CharSequence arg0, final int arg1, final int arg2, final int arg3) {

  }
  
  @Override
  public void afterTextChanged(final Editable editable) {
    // Trimming makes whitespace-only input remove the entry rather than add a blank phone.
    if (!"".equals(editable.toString().trim())) {
      this.owner.addPhone(editText.hashCode(),
          new String[] {editable.toString().trim(), values[1]});
    }
    else {
      this.owner.removePhone(editText.hashCode());
    }
  }
}
