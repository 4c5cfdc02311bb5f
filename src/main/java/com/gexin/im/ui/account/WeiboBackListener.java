/*
 * Sends command 41 for each Weibo toggle whose local value differs from the stored one, using item
 * 1 for sixin and item 2 for newspaper, then switches pages.
 */
package com.gexin.im.ui.account;

import android.os.Bundle;
import android.view.View;

import im.gexin.talk.contact2.BasicDataManager;

class WeiboBackListener implements View.OnClickListener {
    final WeiboPage page;

    WeiboBackListener(WeiboPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        Bundle param;
        // A toggle flipped twice matches the stored value again, so no broadcast is sent for it.
        if (page.sixinOn != BasicDataManager.getInstance().isSixinOn()) {
            param = new Bundle();
            param.putInt("cmd", 41);
            param.putBoolean("value", page.sixinOn);
            param.putInt("item", 1);
            page.activity.sendBundleBroadcast(param);
        }
        if (page.newspaperOn != BasicDataManager.getInstance().isNewspaperOn()) {
            param = new Bundle();
            param.putInt("cmd", 41);
            param.putBoolean("value", page.newspaperOn);
            param.putInt("item", 2);
            page.activity.sendBundleBroadcast(param);
        }
        page.activity.switchPage(161, 104);

    }
}
