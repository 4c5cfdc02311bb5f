/*
 * Handles clicks on the Weibo page, keyed on view id: it flips the two local toggle flags and
 * their icons, or it builds and shows the unbind confirmation dialog.
 */
package com.gexin.im.ui.account;

import android.view.View;
import android.widget.Toast;

import com.gexin.im.R;
import com.gexin.im.ui.PopupDialogs;

import im.gexin.talk.contact2.ResourceHolder;

class WeiboClickListener implements View.OnClickListener {
    final WeiboPage page;

    WeiboClickListener(WeiboPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.weibo_shixin_layout:
                // Only the page's local flag changes here; WeiboBackListener sends the change when
                // the user leaves.
                page.sixinOn = !page.sixinOn;
                page.sixinImage.setImageResource(page.sixinOn ? R.drawable.autostart_y : R.drawable.autostart_n);
                // A toast is shown only when the option is turned off.
                if (!page.sixinOn) {
                    Toast.makeText(page.activity, ResourceHolder.resources.getString(R.string.close_sixin), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.weibo_newspaper_layout:
                page.newspaperOn = !page.newspaperOn;
                page.newspaperImage.setImageResource(page.newspaperOn ? R.drawable.autostart_y : R.drawable.autostart_n);
                if (!page.newspaperOn) {
                    Toast.makeText(page.activity, ResourceHolder.resources.getString(R.string.close_weibobao), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.un_bind_button:
                // A new dialog is built on each click and stored in page.confirmDialog, so the
                // confirm and cancel listeners can dismiss it through this listener's page.
                page.confirmDialog = PopupDialogs.buildConfirmDialog(page.activity, ResourceHolder.resources.getString(R.string.gexin_tips),
                        ResourceHolder.resources.getString(R.string.un_bind_sina_confirm),
                        new UnbindConfirmListener(this), new UnbindCancelListener(this));
                page.confirmDialog.show();
                break;
        }

    }
}
