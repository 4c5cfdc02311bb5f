/*
 * Context-menu callback for the contacts expandable list that shows a MenuDialog in place of the
 * platform ContextMenu. On a long press of a group header, it gets the GroupInfo from the static
 * groupAdapter and titles the dialog with the group's display name. It offers send-message, rename
 * and delete at positions 0, 1 and 2, which GroupMenuItemListener handles. The ContextMenu passed
 * in stays empty.
 */
package com.gexin.im.ui.contacts;

import android.content.Context;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ExpandableListView;

import com.gexin.groupselect.MenuDialog;
import com.gexin.im.R;

import im.gexin.talk.contact2.ResourceHolder;
import tina.core.contact.GroupInfo;

class GroupContextMenuListener implements View.OnCreateContextMenuListener {
    final ContactsPage owner;
    final Context context;

    GroupContextMenuListener(ContactsPage owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        ExpandableListView.ExpandableListContextMenuInfo listMenuInfo = (ExpandableListView.ExpandableListContextMenuInfo)menuInfo;
        // Packed position type 0 is ExpandableListView.PACKED_POSITION_TYPE_GROUP, so child rows
        // get no menu here.
        if (ExpandableListView.getPackedPositionType(listMenuInfo.packedPosition) == 0) {
            int groupPosition = ExpandableListView.getPackedPositionGroup(listMenuInfo.packedPosition);
            // The cast requires every group in the adapter to be a GroupInfo.
            GroupInfo group = (GroupInfo)ContactsPage.groupAdapter.getGroup(groupPosition);
            MenuDialog menuDialog = new MenuDialog(this.context);
            menuDialog.setTitleText(group.displayName());
            menuDialog.addItem(ResourceHolder.resources.getString(R.string.menu_group_send_msg));
            menuDialog.addItem(ResourceHolder.resources.getString(R.string.menu_group_rename));
            menuDialog.addItem(ResourceHolder.resources.getString(R.string.menu_group_delete_group));
            menuDialog.setItemListener(new GroupMenuItemListener(this, group));
            menuDialog.show();
        }

    }
}
