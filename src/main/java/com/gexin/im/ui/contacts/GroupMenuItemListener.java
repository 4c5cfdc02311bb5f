/*
 * Acts on the item chosen in the group menu that GroupContextMenuListener builds for one group.
 * Position 0 starts a message to the group, 1 opens the rename dialog, and 2 shows a confirmation
 * whose buttons are ConfirmDeleteListener, which deletes the group, and CancelDeleteListener,
 * which only closes it.
 */
package com.gexin.im.ui.contacts;

import android.view.View;
import android.widget.Toast;

import com.gexin.groupselect.MenuItemListener;
import com.gexin.im.R;
import com.gexin.im.ui.PopupDialogs;

import im.gexin.talk.contact2.ResourceHolder;
import tina.core.contact.GroupInfo;

class GroupMenuItemListener implements MenuItemListener {
    final GroupContextMenuListener menuListener;
    final GroupInfo group;

    GroupMenuItemListener(GroupContextMenuListener menuListener, GroupInfo group) {
        this.menuListener = menuListener;
        this.group = group;
    }

    @Override
    public void onItemSelected(View view, int position) {
        switch(position) {
            case 0:
                // Groups with zero or one member get a toast instead
                // of the member screen.
                if (this.group.members.size() <= 1) {
                    Toast toast = Toast.makeText(ContactsPage.activity, ResourceHolder.resources.getString(R.string.no_group_member), Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    // The page switch comes first, then the whole group is added as one recipient
                    // tag on the new-message page.
                    ContactsPage.activity.switchPage(48, 27);
                    ContactsPage.activity.newMsgPage.addGroupTag(this.group);
                }
                break;
            case 1:
                // Passing true and the group opens the name dialog in edit mode, unlike the create
                // calls that pass false and null.
                ContactsPage.showGroupNameDialog(ContactsPage.activity, true, this.group);
                break;
            case 2:
                // The confirmation is stored on the ContactsPage so that both button listeners can
                // reach and dismiss it through this object's menuListener.
                this.menuListener.owner.dialog = PopupDialogs.buildConfirmDialog(ContactsPage.activity, this.group.displayName()
                        , ResourceHolder.resources.getString(R.string.confirm_to_remove_group), new ConfirmDeleteListener(this), new CancelDeleteListener(this));
                this.menuListener.owner.dialog.show();
                break;
            default:
                break;
        }

    }
}
