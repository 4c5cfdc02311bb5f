/*
 * Long-press handler for a contact row inside a group, built by ContactGroupAdapter with the row's
 * SearchInfo and group. It opens a MenuDialog titled with the contact name, listing call and
 * write-message items, plus view-contact and remove-from-group items for ordinary numbers. The
 * chosen item goes to ContactMenuItemListener with the number to dial and the raw number.
 */
package com.gexin.im.ui.contacts;

import android.view.View;

import com.gexin.groupselect.MenuDialog;
import com.gexin.im.R;

import im.gexin.talk.contact2.ResourceHolder;
import tina.core.contact.GroupInfo;
import tokeep.jni.SearchInfo;

class ContactLongClickListener implements View.OnLongClickListener {
    final ContactGroupAdapter owner;
    final SearchInfo searchInfo;
    final GroupInfo group;

    ContactLongClickListener(ContactGroupAdapter owner, SearchInfo searchInfo, GroupInfo group) {
        this.owner = owner;
        this.searchInfo = searchInfo;
        this.group = group;
    }

    @Override
    public boolean onLongClick(View view) {
        String phoneNum = this.searchInfo.phoneNum;
        // Null numbers and numbers that are blank after trimming show no menu.
        if (phoneNum == null || "".equals(phoneNum.trim())) {
            return false;
        } else {
            String callNumber;
            // The helper number is dialled as the support_tel number instead, while the raw
            // phoneNum is still passed on for the other items.
            if (ResourceHolder.resources.getString(R.string.helper_no).equals(phoneNum)) {
                callNumber = ResourceHolder.resources.getString(R.string.support_tel);
            } else {
                callNumber = phoneNum;
            }

            MenuDialog menuDialog = new MenuDialog(this.owner.activity);
            menuDialog.setTitleText(this.searchInfo.name);
            menuDialog.addItem(ResourceHolder.resources.getString(R.string.menu_call));
            menuDialog.addItem(ResourceHolder.resources.getString(R.string.write_msg));
            // The support number gets two items and any other number four, so item positions
            // beyond 1 exist only in the four-item menu.
            if (!ResourceHolder.resources.getString(R.string.support_tel).equals(callNumber)) {
                menuDialog.addItem(ResourceHolder.resources.getString(R.string.menu_view_contact));
                menuDialog.addItem(ResourceHolder.resources.getString(R.string.remove_from_group));
            }

            menuDialog.setItemListener(new ContactMenuItemListener(this, callNumber, phoneNum));
            menuDialog.show();
            return false;
        }
    }
}
