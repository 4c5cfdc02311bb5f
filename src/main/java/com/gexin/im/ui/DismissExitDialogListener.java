/*
 * Click handler that closes the dialog held in the given helper's exitDialog field, whatever view
 * was clicked.
 */
package com.gexin.im.ui;

import android.view.View;

class DismissExitDialogListener
        implements View.OnClickListener
{
    DismissExitDialogListener(DialogHelper helper){
        this.holder = helper;
    }
    final DialogHelper holder;

    @Override
    public void onClick(View view)
    {
        this.holder.exitDialog.dismiss();
    }
}
