/*
 * Turns the groups confirmed in the group-select dialog into membership changes for one contact.
 * It diffs the confirmed list against the contact's stored groupIds. Each old group missing from
 * the list gets a REMOVE job, and each group still in the list after old ones are taken out gets
 * an ADD job. All jobs go into one GroupSyncTask, which is submitted only when it has jobs, and
 * then the activity's processing dialog is shown.
 */
package com.gexin.im.ui.contacts;

import com.gexin.groupselect.ConfirmCallback;
import com.gexin.im.GexinMainActivity;

import java.util.ArrayList;

import tina.core.contact.ContactInfo;
import tina.core.contact.GroupSyncTask;
import tina.core.contact.GroupOperation;
import tina.core.contact.GroupInfo;
import tina.core.io.IoService;

import im.gexin.talk.contact2.UserProfileStore;

import tokeep.jni.GroupOp;
import tokeep.jni.SearchInfo;

class GroupSelectedCallback implements ConfirmCallback {

    final ContactMenuHandler handler;

    GroupSelectedCallback(ContactMenuHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onConfirm(ArrayList selectedOpts) {
        // The member id comes from the list's SearchInfo, while the old groups come from the
        // stored record keyed by phone number.
        long cid = handler.info.rawContact_id;
        ContactInfo ci = UserProfileStore.getInstance().loadRecord(handler.info.phoneNum);
        long[] olds = ci.groupIds;
        GroupSyncTask b = new GroupSyncTask(handler.owner.owner.context);
        // Example: old groups {1, 2} and selected [2, 5]. Group 1 is absent, so a REMOVE job is
        // queued, and 2 is left alone; the list is then [5], which gets an ADD job. Confirming the
        // unchanged selection queues nothing.
        for (long l : olds) {
            // 对于每一个老组，如果在新中仍然有，则不作任何更改。如果老组不存在于新组中，走删掉逻辑。
            if (!selectedOpts.contains(new Long(l))) {
                GroupInfo gi = new GroupInfo(null, GroupOperation.MODIFY_MEMBER);
                gi.groupId = l;
                SearchInfo si = new SearchInfo();
                si.rawContact_id = cid;
                si.group_ops = GroupOp.REMOVE;
                gi.members.add(si);
                b.enqueue(gi);
            }
            // 不管老组存在不存在于新组中，都从新组中删去。
            selectedOpts.remove(new Long(l));
        }
        // 剩下的都是新加的。
        for (int i = 0; i < selectedOpts.size(); i++) {
            GroupInfo gi = new GroupInfo(null, GroupOperation.MODIFY_MEMBER);
            // The cast requires Long entries, which is what ContactMenuHandler seeds the dialog
            // with.
            gi.groupId = ((Long) selectedOpts.get(i)).longValue();
            SearchInfo si = new SearchInfo();
            si.rawContact_id = cid;
            si.group_ops = GroupOp.ADD;
            gi.members.add(si);
            b.enqueue(gi);
        }
        // 发出作业
        if (b.pending.size() > 0) {
            IoService.getInstance().submitTask(b, false);
            // context must be a GexinMainActivity. Its processing dialog is created once and
            // shown after the batch is submitted.
            if (((GexinMainActivity) handler.owner.owner.context).processingDialog == null) {
                ((GexinMainActivity) handler.owner.owner.context).createProcessingDialog();
            }
            ((GexinMainActivity) handler.owner.owner.context).processingDialog.show();
        }
    }
}
