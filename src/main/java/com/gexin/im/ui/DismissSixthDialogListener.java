/*
 * Click handler that closes the helper's guideSixPopup on any click, ignoring which view fired it.
 */
package com.gexin.im.ui;

import android.view.View;

class DismissSixthDialogListener
        implements View.OnClickListener
{
    DismissSixthDialogListener(DialogHelper helper){
        this.holder = helper;
    }
    final DialogHelper holder;

    @Override
    public void onClick(View view)
    {
        this.holder.guideSixPopup.dismiss();
    }
}
