/*
 * Click handler that closes the helper's guideFivePopup on any click, ignoring which view fired
 * it.
 */
package com.gexin.im.ui;

import android.view.View;

class DismissFifthDialogListener implements View.OnClickListener
{
    DismissFifthDialogListener(DialogHelper helper){
        this.holder = helper;
    }
    final DialogHelper holder;

    @Override
    public void onClick(View view)
    {
        this.holder.guideFivePopup.dismiss();
    }
}
