/*
 * Click handler that closes the helper's guideTwoPopup on any click, ignoring which view fired it.
 */
package com.gexin.im.ui;

import android.view.View;

class DismissSecondDialogListener
        implements View.OnClickListener
{

    final DialogHelper holder;

    DismissSecondDialogListener(DialogHelper helper){
        this.holder = helper;
    }


    @Override
    public void onClick(View view)
    {
        this.holder.guideTwoPopup.dismiss();
    }
}
