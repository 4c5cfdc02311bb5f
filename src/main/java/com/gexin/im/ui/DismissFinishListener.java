/*
 * When the dialog is dismissed, it finishes the given activity if finishOnDismiss is true and does
 * nothing otherwise. The activity and the flag are fixed at construction.
 */
package com.gexin.im.ui;

import android.app.Activity;
import android.content.DialogInterface;

class DismissFinishListener
  implements DialogInterface.OnDismissListener
{
  final DialogHelper owner;
  final Activity activity;
  final boolean finishOnDismiss;

  DismissFinishListener(DialogHelper helper, boolean finishOnDismiss, Activity activity)
  {
    this.owner = helper;
    this.finishOnDismiss = finishOnDismiss;
    this.activity = activity;
  }

  public void onDismiss(DialogInterface dialog)
  {
    if (this.finishOnDismiss)
      this.activity.finish();
  }
}
