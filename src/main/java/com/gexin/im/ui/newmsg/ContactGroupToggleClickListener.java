/*
 * Swaps the new-message page between its group list and its contact frame, changing groupTitleText
 * with each swap. After every click, exactly one of expandList and contactFrame is visible.
 */
package com.gexin.im.ui.newmsg;

import android.view.View;

import com.gexin.im.R;

import im.gexin.talk.contact2.ResourceHolder;

class ContactGroupToggleClickListener implements View.OnClickListener {
    final NewMsgPage page;

    ContactGroupToggleClickListener(NewMsgPage aPage) {
        this.page = aPage;
    }

    @Override
    public void onClick(View arg0) {
        // Only GONE counts as hidden here. An INVISIBLE expandList takes the else branch and
        // becomes GONE.
        if (this.page.expandList.getVisibility() == View.GONE) {
            this.page.groupTitleText.setText(ResourceHolder.resources.getString(R.string.newmsg_with_contact));
            this.page.expandList.setVisibility(View.VISIBLE);
            this.page.contactFrame.setVisibility(View.GONE);
        } else {
            this.page.groupTitleText.setText(ResourceHolder.resources.getString(R.string.newmsg_with_group));
            this.page.expandList.setVisibility(View.GONE);
            this.page.contactFrame.setVisibility(View.VISIBLE);
        }
    }
}
