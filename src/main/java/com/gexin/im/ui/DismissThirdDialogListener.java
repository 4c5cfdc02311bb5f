/*
 * Click handler that closes the helper's guideThreePopup on any click, ignoring which view fired
 * it.
 */
package com.gexin.im.ui;

import android.view.View;

class DismissThirdDialogListener
        implements View.OnClickListener
{
    DismissThirdDialogListener(DialogHelper helper){
        this.holder = helper;
    }
    final DialogHelper holder;

    @Override
    public void onClick(View view)
    {
        this.holder.guideThreePopup.dismiss();
    }
}
