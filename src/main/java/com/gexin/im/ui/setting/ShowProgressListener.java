/*
 * Starts an update check only when a session exists. With a non-zero sessionLast it broadcasts
 * command 23 and shows the main activity's progress dialog; otherwise it shows a short
 * not-registered toast.
 */
package com.gexin.im.ui.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.gexin.im.R;

import im.gexin.talk.contact2.BasicDataManager;
import im.gexin.talk.contact2.ResourceHolder;

final class ShowProgressListener implements android.view.View.OnClickListener {
    final SettingsActivity owner;
    ShowProgressListener(SettingsActivity owner) { this.owner = owner; }

    @Override
    public void onClick(View v) {
        if(BasicDataManager.sessionLast != 0L) {
            Bundle bundle = new Bundle();
            bundle.putInt("cmd", 23);
            owner.mainActivity.sendBundleBroadcast(bundle);
            // show is called right after this, so createUpdateProgressT must leave progressDialog
            // non-null.
            if (owner.mainActivity.progressDialog == null) {
                owner.mainActivity.createUpdateProgressT();
            }
            owner.mainActivity.progressDialog.show();
        } else {
            Toast.makeText(owner.mainActivity,
                    ResourceHolder.resources.getString(R.string.un_register),
                    Toast.LENGTH_SHORT).show();
        }
    }
}
