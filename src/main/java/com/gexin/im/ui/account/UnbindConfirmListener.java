package com.gexin.im.ui.account;

import android.os.Bundle;
import android.view.View;

class UnbindConfirmListener implements View.OnClickListener {
    final WeiboClickListener parent;

    UnbindConfirmListener(WeiboClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(View v) {
        // Sends unbind cmd 17 and shows processingDialog, which is created lazily. The dialog is
        // dismissed only after both.
        Bundle param = new Bundle();
        param.putInt("cmd", 17);
        parent.page.activity.sendBundleBroadcast(param);
        if (parent.page.activity.settingsPage.processingDialog == null) {
            parent.page.activity.settingsPage.initProcessingDialog();
        }
        parent.page.activity.settingsPage.processingDialog.show();
        parent.page.confirmDialog.dismiss();
    }
}
