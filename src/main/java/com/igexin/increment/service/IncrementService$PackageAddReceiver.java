package com.igexin.increment.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.igexin.increment.view.IncrementDialogView;

/**
 * A package was installed: the update dialog offers to open it.
 */
class IncrementService$PackageAddReceiver extends BroadcastReceiver
{
  final IncrementService service;

  IncrementService$PackageAddReceiver(IncrementService service)
  {
    this.service = service;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    if ("android.intent.action.PACKAGE_ADDED".equals(intent.getAction()) && intent.getData() != null)
      IncrementDialogView.changeInstallStatus(intent.getData().getSchemeSpecificPart());
  }
}
