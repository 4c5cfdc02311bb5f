/*
 * Refreshes the page's recipient summary whenever the field it is attached to gains focus. Losing
 * focus does nothing.
 */
package com.gexin.im.ui.newmsg;

import android.view.View;

class InputFocusListener implements View.OnFocusChangeListener {
  final NewMsgPage page;

  InputFocusListener(NewMsgPage aPage) {
    this.page = aPage;
  }

  @Override
  public void onFocusChange(View v, boolean hasFocus) {
    if (hasFocus) {
      this.page.updateRecipientSummary();
    }
  }
}
