/*
 * A click listener that dismisses the updateDialog held by its DialogHelper.
 */
package com.gexin.im.ui;

import android.view.View;

class DismissClickListener
  implements View.OnClickListener
{
  final DialogHelper owner;

  DismissClickListener(DialogHelper helper)
  {
    this.owner = helper;
  }

  public void onClick(View view)
  {
    this.owner.updateDialog.dismiss();
  }
}
