/*
 * On click, dismisses the helper's guideFivePopup, then fills the chat input field reached through
 * the helper's activity with BasicDataManager.inviteText.
 */
package com.gexin.im.ui;

import android.view.View;

import im.gexin.talk.contact2.BasicDataManager;

class ResetTextAndDismissListener implements View.OnClickListener
{
    ResetTextAndDismissListener(DialogHelper helper){
        this.holder = helper;
    }
    final DialogHelper holder;

    @Override
    public void onClick(View view)
    {
        this.holder.guideFivePopup.dismiss();

        this.holder.activity.chatContentsPage.inputEdit.setText(BasicDataManager.inviteText);
    }
}
