/*
 * Runs once deletion is confirmed: copies the selected conversation ids into an int array,
 * broadcasts them with command 8, closes the dialog, shows a progress dialog and leaves delete
 * mode.
 */
package com.gexin.im.ui.chats;

import android.os.Bundle;
import android.view.View;

import java.util.Iterator;

class ConfirmDeleteClick implements View.OnClickListener {
  final DeleteChatsView owner;

  ConfirmDeleteClick(DeleteChatsView deleteChatsView) {
    owner = deleteChatsView;
  }

  public void onClick(View view) {
    // The array is sized from the set before iterating, so the set must not change during the
    // copy.
    int[] cIds = new int[owner.adapter.selectedIds.size()];
    Iterator iterator = owner.adapter.selectedIds.iterator();
    int i = 0;
    while (iterator.hasNext()) {
      cIds[i] = (Integer) iterator.next();
      i++;
    }
    Bundle bundle = new Bundle();
    bundle.putInt("cmd", 8);
    bundle.putIntArray("cIDs", cIds);

    owner.activity.sendBundleBroadcast(bundle);
    owner.confirmDialog.dismiss();
    // The progress dialog is created on first use and reused afterwards.
    if (owner.activity.progressDialog == null) {
      owner.activity.createUpdateProgress();
    }
    owner.activity.progressDialog.show();
    owner.activity.switchPage(26, 2);
  }
}
