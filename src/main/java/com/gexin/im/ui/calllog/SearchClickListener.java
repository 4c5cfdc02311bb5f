/*
 * Passes the trimmed dial input to the activity's contact edit page, then switches to that page.
 * The NativeCardPage and its view are created on first use and reused afterwards. A null input
 * text is sent as an empty string.
 */
package com.gexin.im.ui.calllog;

import android.view.View;

import com.gexin.im.ui.setting.card.NativeCardPage;

class SearchClickListener implements View.OnClickListener{
    final DialPadController controller ;

    SearchClickListener(DialPadController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View view)
    {
        if(controller.host.activity.contactEditPage==null){
            controller.host.activity.contactEditPage=new NativeCardPage(controller.host.activity);
            controller.host.activity.contactEditPage.createView(controller.host.activity);
        }
        controller.host.activity.contactEditPage.setPhone(controller.host.inputField.getText()==null?"":controller.host.inputField.getText().toString().trim());
        controller.host.activity.switchPage(1, 157);
    }
}
