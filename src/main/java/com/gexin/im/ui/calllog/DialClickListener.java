/*
 * Handles a dial pad button. The trimmed number is looked up as a contact conversation. If one is
 * found, it is made current, announced through a bundle broadcast, and the activity switches page.
 * If none is found, the activity switches page and the number becomes a tag on newMsgPage. An
 * empty field only switches page. It ends with a 30 ms vibration when shake is on and the ringer
 * is not silent, and plays no tone.
 */
package com.gexin.im.ui.calllog;

import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;

import com.gexin.im.GexinMainActivity;
import im.gexin.talk.contact.Conversation;
import im.gexin.talk.contact2.SortedContactSearcher;

class DialClickListener implements View.OnClickListener {
    final DialPadController controller ;

    DialClickListener(DialPadController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View view)
    {
        if(controller.host.inputField.getText().length()>0&&controller.host.inputField.getText()!=null){
            String p = controller.host.inputField.getText().toString().trim();
            Conversation c = SortedContactSearcher.getInstance().getContactByPhone(p);
            if(c!=null){
                controller.host.activity.setConversation(c);
                Bundle data = new Bundle();
                data.putInt("cmd", 9);
                data.putInt("cID", c.getConversationId());
                data.putString("phone", c.getKey());
                controller.host.activity.sendBundleBroadcast(data);
                controller.host.activity.switchPage(1, 131);
            }else{
                controller.host.activity.switchPage(1, 27);
                // The trimmed number is used as both the tag id and its display text.
                controller.host.activity.newMsgPage.addContactTag(p, p);
            }
        }else{
            controller.host.activity.switchPage(1, 27);
        }


        int audioMod = controller.host.audioManager.getRingerMode();
        if (GexinMainActivity.getInstance().isShakeOn()&&audioMod!=AudioManager.RINGER_MODE_SILENT) {
        controller.host.vibrator.vibrate(30);}


    }
}
