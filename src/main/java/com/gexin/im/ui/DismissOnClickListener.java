/*
 * Click handler bound to one Dialog at construction that dismisses it on any click; the message
 * box uses it for OK.
 */
package com.gexin.im.ui;

import android.app.Dialog;
import android.view.View;

final class DismissOnClickListener
  implements View.OnClickListener
{
  final Dialog dialog;

  DismissOnClickListener(Dialog dialog)
  {
    this.dialog = dialog; }

  @Override
  public void onClick(View view) {
    this.dialog.dismiss();
  }
}
