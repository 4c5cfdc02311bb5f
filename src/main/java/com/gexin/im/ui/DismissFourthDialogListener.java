/*
 * Click handler that closes the helper's guideFourPopup on any click, ignoring which view fired
 * it.
 */
package com.gexin.im.ui;

import android.view.View;

class DismissFourthDialogListener
        implements View.OnClickListener
{
    DismissFourthDialogListener(DialogHelper helper){
        this.holder = helper;
    }
    final DialogHelper holder;

    @Override
    public void onClick(View view)
    {
        this.holder.guideFourPopup.dismiss();
    }
}
