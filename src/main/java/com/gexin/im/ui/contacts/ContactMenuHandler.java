/*
 * Handles a five-entry contact menu chosen by index: call, open or start a chat, show the contact
 * card, confirm deletion, and edit group membership. Dialing uses phone, while the conversation
 * lookup and the card use contactKey. Deletion and group editing pass this handler to
 * DeleteConfirmListener, DeleteCancelListener and GroupSelectedCallback. Those read its owner and
 * info once the user answers the dialog.
 */
package com.gexin.im.ui.contacts;

import android.view.View;
import android.widget.Toast;

import com.gexin.groupselect.GroupSelectDialog;
import com.gexin.groupselect.MenuItemListener;
import com.gexin.im.R;
import com.gexin.im.ui.chats.AnimationFactory;
import com.gexin.im.ui.PopupDialogs;
import com.gexin.im.ui.setting.card.ChatSettingPanel;

import java.util.ArrayList;

import im.gexin.talk.contact.Conversation;
import im.gexin.talk.contact2.ContactDirectory;
import im.gexin.talk.contact2.ResourceHolder;
import im.gexin.talk.contact2.UserProfileStore;

import tina.core.contact.ContactInfo;

import tokeep.jni.SearchInfo;

class ContactMenuHandler implements MenuItemListener {

    final String phone;
    final String contactKey;
    final SearchInfo info;
    final ContactItemHolder owner;

    ContactMenuHandler(ContactItemHolder owner, String phone, String contactKey, SearchInfo info) {
        this.phone = phone;
        this.contactKey = contactKey;
        this.info = info;
        this.owner = owner;
    }

    @Override
    public void onItemSelected(View source, int index) {
        switch (index) {
        case 0:
            // A missing number only shows a toast. Otherwise the dialing page opens with the
            // number filled in.
            if (phone == null || "".equals(phone)) {
                Toast.makeText(owner.owner.context,
                        ResourceHolder.resources.getString(R.string.context_menu_no_phone), Toast.LENGTH_SHORT).show();
            } else {
                ContactsPage.activity.switchPage(48, 1);
                ContactsPage.activity.callPage.setInput(phone);
            }
            break;
        case 1: {
            // This entry never checks phone, so a chat can be opened or started from contactKey
            // alone.
            Conversation c = ContactDirectory.getInstance().getContactByPhone(contactKey);
            if (c == null) {
                ContactsPage.activity.switchPage(48, 27);
                ContactsPage.activity.newMsgPage.addContactTag(contactKey, info.name);
            } else {
                owner.owner.owner.rootView.startAnimation(AnimationFactory.slideOutAnimation());
                owner.owner.owner.rootView.startAnimation(AnimationFactory.fadeOutAnimation());
                ContactsPage.activity.chatContentsPage.getIndicatorView().startAnimation(AnimationFactory.slideInAnimation());
                ContactsPage.activity.chatContentsPage.getIndicatorView().startAnimation(AnimationFactory.fadeInAnimation());
                ContactsPage.activity.setConversation(c);
                ContactsPage.activity.switchPage(48, 131);
            }
        }
            break;
        case 2: {
            // The card panel is created and its view built on first use only. The same instance,
            // held on the activity, is then reused here and by GroupSelectListener.
            if (ContactsPage.activity.friendCardPage == null && ContactsPage.activity.friendCardPage == null) {
                ContactsPage.activity.friendCardPage = new ChatSettingPanel(ContactsPage.activity);
                ContactsPage.activity.friendCardPage.createView(ContactsPage.activity);
            }

            // Each selection points the shared panel at this contact before switching to it.
            ContactsPage.activity.friendCardPage.setFriendId(contactKey);
            ContactsPage.activity.switchPage(48, 153);
        }
            break;
        case 3: // delete
            // The dialog is kept on the owner because DeleteConfirmListener and
            // DeleteCancelListener close it through handler.owner.menuDialog.
            owner.menuDialog = PopupDialogs.buildConfirmDialog(owner.owner.context, info.name,
                    ResourceHolder.resources.getString(R.string.context_menu_confirm_del_contact2),
                    new DeleteConfirmListener(this), new DeleteCancelListener(this));
            owner.menuDialog.show();
            break;
        case 4: // group select
            GroupSelectDialog dialog = new GroupSelectDialog(owner.owner.context,
                    ResourceHolder.resources.getString(R.string.choicegroups),
                    ResourceHolder.resources.getString(R.string.ok), new GroupSelectedCallback(this), null, null,
                    ResourceHolder.resources.getString(R.string.cancel), null);
            // The dialog is preselected with the contact's stored groups, boxed as Long.
            // GroupSelectedCallback later diffs the confirmed list against these same groupIds,
            // and Long equality only matches Long values.
            ArrayList init = new ArrayList();
            // The stored record is keyed by info.phoneNum, not by contactKey.
            ContactInfo ci = UserProfileStore.getInstance().loadRecord(info.phoneNum);
            for (long l : ci.groupIds) {
                init.add(new Long(l));
            }
            dialog.setSelectedItems(init);
            dialog.show();
            break;
        }
    }

}
