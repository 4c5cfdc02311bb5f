/*
 * Click handler that closes the helper's guideOnePopup on any click, ignoring which view fired it.
 */
package com.gexin.im.ui;

import android.view.View;

class DismissFirstDialogListener
        implements View.OnClickListener
{
    DismissFirstDialogListener(DialogHelper helper){
        this.holder = helper;
    }
    final DialogHelper holder;

    @Override
    public void onClick(View view)
    {
        this.holder.guideOnePopup.dismiss();
    }
}
