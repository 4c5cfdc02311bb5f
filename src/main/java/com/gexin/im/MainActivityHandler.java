/*
 * Routes Message codes from background work to the main activity's pages, dialogs, toasts and
 * broadcasts, on the thread this Handler belongs to. handleMessage reads extras from the message
 * Bundle, mostly "cID", "phone", "result" and "value". It resolves conversations through
 * ContactDirectory and compares them with activity.currentPage and
 * chatContentsPage.currentConversation to decide whether the visible page refreshes. Some codes
 * work in sequence across messages: code 70 shows a settings progress dialog that code 72 or 73
 * later closes, and code 25 replays a pending bundle that codes 59 to 62 discard. First-run guides
 * combine in-memory AppConfig flags with integer keys kept in the "locale.gexin.im" preferences.
 * Nothing runs while GexinMainActivity.instance is null.
 */
package com.gexin.im;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.gexin.im.ui.AppConfig;
import com.gexin.im.ui.DialogHelper;
import com.gexin.im.ui.PopupDialogs;
import com.gexin.im.ui.calllog.DialPage;
import com.gexin.im.ui.contacts.ContactsPage;
import com.gexin.im.ui.setting.card.ContactCard;
import im.gexin.talk.contact.Conversation;
import im.gexin.talk.contact2.BasicDataManager;
import im.gexin.talk.contact2.ContactDirectory;
import im.gexin.talk.contact2.ResourceHolder;
import im.gexin.talk.contact2.UserProfileStore;
import tina.core.contact.CallLogManager;
import tina.core.contact.GroupInfo;
import tina.core.contact.GroupRepository;

import java.text.MessageFormat;

/**
 * Handler bound to one GexinMainActivity. It reads and writes that activity's package-visible
 * fields directly (pages, dialogs, pendingBundle, ready, pendingFlag), so changing their
 * visibility or names there breaks this class. It uses the no-argument Handler constructor, so
 * messages are delivered on the Looper of the thread that creates it, and the page, dialog and
 * Toast calls here need that to be the UI thread.
 */
class MainActivityHandler extends Handler {

    /**
     * Activity whose pages and fields each case reads and changes. Toasts and preference reads in
     * most cases go through the static GexinMainActivity.instance instead, and the null check at
     * the top of handleMessage only covers that static.
     */
    private final GexinMainActivity activity;

    MainActivityHandler(GexinMainActivity activity) {
        this.activity = activity;
    }

    /**
     * Each case handles one code and ends with break or return; codes with no case are ignored.
     * Codes 2 and 3, 17 and 18, 31 and 32, and 12 and 13 share bodies by stacked labels, and 11
     * falls through into 12 and 13. The local data holds the message extras for whichever case
     * reads them.
     */
    @Override
    public void handleMessage(Message msg) {
        // Messages delivered before the activity sets instance, or after it is cleared, are
        // dropped here without touching any page.
        if (GexinMainActivity.instance == null) {
            return;
        }
        Bundle data = null;
        switch (msg.what) {
            // Codes 2 and 3 refresh the current page with 2 and assume currentPage is already set,
            // unlike code 4, which checks it for null.
            case 2:
            case 3:
                activity.currentPage.setCurrentPage(2);
                break;

            case 4: {
                // Any dialog DialogHelper is holding is dismissed first. The page refresh is
                // skipped when no page has been shown yet.
                final DialogHelper dialogHelper = DialogHelper.getInstance();
                dialogHelper.dismissPending();
                if (activity.currentPage != null) {
                    activity.currentPage.setCurrentPage(2);
                }
                break;
            }

            // Code 5 refreshes the current page and then shows a modal message built from the
            // shared tips title and the register-failure text.
            case 5:
                activity.currentPage.setCurrentPage(2);
                PopupDialogs.showMessage(GexinMainActivity.instance,
                        ResourceHolder.resources.getString(R.string.gexin_tips),
                        ResourceHolder.resources.getString(R.string.register_fail));
                break;

            case 6:
                // Code 6 refreshes the chat screen only when it is showing and its conversation id
                // matches "cID". A missing extra reads as -1, which matches only a conversation
                // whose id is also -1.
                if (activity.currentPage == activity.chatContentsPage) {
                    data = msg.getData();
                    if (activity.chatContentsPage.currentConversation.getConversationId() == data.getInt("cID", -1)) {
                        activity.chatContentsPage.setCurrentPage(6);
                    }
                }
                break;

            case 7: {
                data = msg.getData();
                // The new-message page's progress dialog is cancelled whatever page is current, so
                // it does not stay up after the result arrives.
                if (activity.newMsgPage.progressDialog != null) {
                    activity.newMsgPage.progressDialog.cancel();
                }
                if (activity.currentPage == activity.chatsPage) {
                    activity.currentPage.setCurrentPage(0);
                }
                if (activity.currentPage == activity.chatContentsPage) {
                    // The toast is only an added notice when the open conversation's id is -1. The
                    // list is then reloaded from ContactDirectory and scrolled to its last item;
                    // for example, 12 members gives setSelection(11).
                    if (activity.chatContentsPage.currentConversation.getConversationId() == -1) {
                        Toast.makeText(GexinMainActivity.instance,
                                ResourceHolder.resources.getString(R.string.context_menu_no_phone),
                                Toast.LENGTH_SHORT).show();
                    }

                    activity.chatContentsPage.adapter.items =
                            ContactDirectory.getInstance().getMembers(activity.chatContentsPage.currentConversation);
                    activity.chatContentsPage.adapter.notifyDataSetChanged();
                    activity.chatContentsPage.contentsList.setSelection(
                            activity.chatContentsPage.adapter.items.size() - 1);
                } else if (activity.currentPage == activity.newMsgPage) {
                    // changePage reads -1 when absent, and only then is the "cID" conversation
                    // stored as chatContentsPage.currentConversation and the chat screen opened
                    // with switchPage(27, 131). Any other changePage value leaves the new-message
                    // page as it is.
                    int changePage = data.getInt("changePage", -1);
                    if (changePage == -1) {
                        int id = data.getInt("cID");
                        activity.chatContentsPage.currentConversation =
                                ContactDirectory.getInstance().getContactById(id);
                        activity.switchPage(27, 131);
                    }
                }
                break;
            }

            case 8: {
                data = msg.getData();
                // isMMS defaults to false, so a message without that extra also shows the
                // save_money toast.
                boolean isMMS = data.getBoolean("isMMS", false);
                if (!isMMS) {
                    Toast.makeText(GexinMainActivity.instance,
                            ResourceHolder.resources.getString(R.string.save_money),
                            Toast.LENGTH_SHORT).show();
                }
                // The chat screen is refreshed with 6 whether or not it is on screen. The guide
                // below additionally needs it to be the current page and the conversation to lack
                // flag bits 3 and 4 and every prefix DialogHelper checks.
                activity.chatContentsPage.setCurrentPage(6);
                // 首次发送文字消息成功的引导
                if (activity.currentPage == activity.chatContentsPage
                        && !activity.chatContentsPage.currentConversation.hasFlagBit(3)
                        && !activity.chatContentsPage.currentConversation.hasFlagBit(4)
                        && !DialogHelper.getInstance().startsWithAnyPrefix(activity.chatContentsPage.currentConversation.getKey())) {
                    // Two gates keep the guide to a single showing. The in-memory AppConfig flag
                    // is cleared on first use in this process, and the persisted key is set to 1
                    // before showTitleGuide. A later process whose flag is still pending therefore
                    // finds 1 and skips it. commit() writes synchronously, so the key is stored
                    // before the dialog appears.
                    if (AppConfig.guideGexinSendPending) {
                        AppConfig.guideGexinSendPending = false;
                        SharedPreferences shared = GexinMainActivity.instance.getSharedPreferences(
                                "locale.gexin.im", Context.MODE_MULTI_PROCESS);
                        if (shared.getInt("firstSendMsgByGexinSuccessed", 0) == 0) {
                            shared.edit().putInt("firstSendMsgByGexinSuccessed", 1).commit();
                            DialogHelper.getInstance().showTitleGuide(activity.chatContentsPage.rootLayout.getTop(),
                                    activity.chatContentsPage.currentConversation.getDisplayName());
                        }
                    }
                }
                break;
            }

            case 9: {
                // Uses the same two-gate guide pattern as code 8, with its own AppConfig flag and
                // preference key and showBottomGuide as the guide. Here only flag bit 2 on the
                // open conversation blocks it.
                activity.chatContentsPage.setCurrentPage(6);
                // 首次发送短信成功的引导
                if (activity.currentPage == activity.chatContentsPage
                        && !activity.chatContentsPage.currentConversation.hasFlagBit(2)) {
                    if (AppConfig.guideSmsSendPending) {
                        AppConfig.guideSmsSendPending = false;
                        SharedPreferences shared = GexinMainActivity.instance.getSharedPreferences(
                                "locale.gexin.im", Context.MODE_MULTI_PROCESS);
                        if (shared.getInt("firstSendMsgBySMSSuccessed", 0) == 0) {
                            shared.edit().putInt("firstSendMsgBySMSSuccessed", 1).commit();
                            DialogHelper.getInstance().showBottomGuide();
                        }
                    }
                }
                break;
            }

            case 10:
                // Codes 10 and 14 only refresh the chat screen with 6, even when another page is
                // current.
                activity.chatContentsPage.setCurrentPage(6);
                break;


            // Code 11 only adds a profile lookup before the shared new-message handling. With no
            // break, the alert, page refresh and resumeAllPages below also run for it.
            case 11: {
                System.out.println("收到新个信判断一下是否有联系人的名片");
                data = msg.getData();
                Conversation conversation =
                        ContactDirectory.getInstance().getContactById(data.getInt("cID"));
                // When the conversation is not found, the profile lookup is skipped, but the
                // fall-through still runs the shared handling below. loadProfile is called with
                // false first, and a second call with true is made only when that returns null.
                if (conversation != null) {
                    if (UserProfileStore.getInstance().loadProfile(conversation.getKey(), false) == null) {
                        System.out.println("没有个信名片从网上获取");
                        UserProfileStore.getInstance().loadProfile(conversation.getKey(), true);
                    }
                }
            }
            // falls through: a new message was received
            case 12:
            case 13: {
                data = msg.getData();
                // noWarning defaults to false. The alert plays only when mediaPlayer exists, is
                // not playing and no recording is in progress, so with a null mediaPlayer no alert
                // plays even when noWarning is false.
                if (!data.getBoolean("noWarning", false)) {
                    if (activity.chatContentsPage.mediaPlayer != null) {
                        if (!activity.chatContentsPage.mediaPlayer.isPlaying()
                                && !activity.chatContentsPage.recording) {
                            activity.playAlert();
                        }
                    }
                }
                // A missing "cID" reads as 0 here, since no -1 default is given.
                int cID = data.getInt("cID");
                final Conversation currentConversation =
                        ContactDirectory.getInstance().getContactById(cID);
                if (activity.currentPage == activity.chatsPage) {
                    activity.currentPage.setCurrentPage(0);
                } else if (activity.currentPage == activity.chatContentsPage) {
                    // The chat screen gets 7 when the message belongs to its open conversation and
                    // 6 otherwise. For example, a message for conversation 5 while conversation 8
                    // is open gives 6, and so does a cID that ContactDirectory cannot find.
                    activity.chatContentsPage.setCurrentPage(currentConversation != null
                            && currentConversation.equals(activity.chatContentsPage.currentConversation)
                            ? 7 : 6);
                    // 第一次收到新消息的引导
                    if (AppConfig.guideReceivePending) {
                        // Uses the same once-only gating as codes 8 and 9, keyed on
                        // "firstReceivedMsg". It runs for any new message seen while the chat
                        // screen is current, not only one for the open conversation.
                        AppConfig.guideReceivePending = false;
                        SharedPreferences shared = GexinMainActivity.instance.getSharedPreferences(
                                "locale.gexin.im", Context.MODE_MULTI_PROCESS);
                        if (shared.getInt("firstReceivedMsg", 0) == 0) {
                            shared.edit().putInt("firstReceivedMsg", 1).commit();
                            DialogHelper.getInstance().showTopbarGuide(activity.chatContentsPage.rootLayout.getTop());
                        }
                    }
                } else if (activity.currentPage == activity.newMsgPage) {
                    activity.newMsgPage.setCurrentPage(6);
                }
                // resumeAllPages runs for every new message, whichever page was updated.
                activity.resumeAllPages();
                break;
            }

            case 19:
                // Code 19 closes the activity-wide progress dialog if it is showing, refreshes the
                // chats list with 0 and re-enables its footer. isShowing is called without a null
                // check, so progressDialog must exist by the time this code arrives.
                activity.chatsPage.setCurrentPage(0);
                if (activity.chatsPage != null) {
                    if (activity.progressDialog.isShowing()) {
                        activity.progressDialog.dismiss();
                    }
                    activity.chatsPage.setCurrentPage(0);
                }
                // setFooterEnabled(true) runs whether or not a progress dialog was dismissed.
                activity.chatsPage.setFooterEnabled(true);
                break;

            case 14:
                activity.chatContentsPage.setCurrentPage(6);
                break;

            case 15:
                // Codes 15, 20 and 36 show the same del_fail text. Code 36 uses a short duration
                // and the other two a long one.
                Toast.makeText(GexinMainActivity.instance,
                        ResourceHolder.resources.getString(R.string.del_fail),
                        Toast.LENGTH_LONG).show();
                break;

            case 17:
            case 18: {
                data = msg.getData();
                int convId = data.getInt("cID");
                Conversation conv = ContactDirectory
                        .getInstance().getContactById(convId);
                if (activity.currentPage == activity.chatContentsPage
                        && conv.equals(activity.chatContentsPage.currentConversation)) {
                    activity.chatContentsPage.setCurrentPage(6);
                }
                break;
            }

            case 20:
                Toast.makeText(GexinMainActivity.instance,
                        ResourceHolder.resources.getString(R.string.del_fail),
                        Toast.LENGTH_LONG).show();
                break;

            case 22:
                // Codes 22 and 24 report contact backup and contact recovery failures with long
                // toasts and change no state.
                Toast.makeText(GexinMainActivity.instance,
                        ResourceHolder.resources.getString(R.string.contacts_backup_failed),
                        Toast.LENGTH_LONG).show();
                break;

            case 24:
                Toast.makeText(GexinMainActivity.instance,
                        ResourceHolder.resources.getString(R.string.contacts_recovery_failed),
                        Toast.LENGTH_LONG).show();
                break;

            case 25: {
                // Code 25 marks the activity ready, then replays activity.pendingBundle if one was
                // queued. The bundle is not cleared here; only codes 59 to 62 clear it.
                activity.ready = true;
                if (activity.pendingBundle != null) {
                    activity.sendBundleBroadcast(activity.pendingBundle);
                }
                // The chats list is enabled, refreshed with 1 and retitled only when it is the
                // page on screen.
                if (activity.currentPage != null && activity.chatsPage != null) {
                    if (activity.currentPage == activity.chatsPage) {
                        activity.chatsPage.setFooterEnabled(true);
                        activity.chatsPage.setCurrentPage(1);
                        activity.chatsPage.setTitle(BasicDataManager.geName);
                    }
                }

                SharedPreferences shared = activity.getSharedPreferences(
                        "locale.gexin.im", Context.MODE_MULTI_PROCESS);
                // The stored "version" defaults to "1.0" when absent, so a fresh install always
                // differs from the literal and opens FirstLoginActivity. The literal is written
                // right after startActivity, so later code-25 messages find it equal and skip that
                // screen.
                String version = shared.getString("version", "1.0");
                if (!version.equals("2.4.6")) {
                    Intent intent = new Intent();
                    intent.setClass(activity, FirstLoginActivity.class);
                    activity.startActivity(intent);

                    SharedPreferences.Editor edit = activity.getSharedPreferences(
                            "locale.gexin.im", Context.MODE_MULTI_PROCESS).edit();
                    edit.putString("version", "2.4.6");
                    edit.commit();
                }

                // The startup dialog is closed last, after any first-login activity has been
                // started.
                if (activity.startupDialog != null && activity.startupDialog.isShowing()) {
                    activity.startupDialog.dismiss();
                }

                break;
            }

            case 27:
                // Code 27 refreshes the chats list with 4 and re-enables its footer. Codes 28 and
                // 29 only disable the footer.
                activity.chatsPage.setCurrentPage(4);
                activity.chatsPage.setFooterEnabled(true);
                break;

            case 28:
                activity.chatsPage.setFooterEnabled(false);
                break;

            case 29:
                activity.chatsPage.setFooterEnabled(false);
                break;

            case 30:
                // Code 30 refreshes the chat screen with 1, and codes 31 and 32 with 5, without
                // checking which page is current.
                activity.chatContentsPage.setCurrentPage(1);
                break;

            case 31:
            case 32:
                activity.chatContentsPage.setCurrentPage(5);
                break;

            case 33:
                // Code 33 refreshes the contacts page only while it is on screen.
                if (activity.currentPage == activity.contactsPage) {
                    activity.contactsPage.setCurrentPage(1);
                }
                break;

            case 36:
                Toast.makeText(GexinMainActivity.instance,
                        ResourceHolder.resources.getString(R.string.del_fail),
                        Toast.LENGTH_SHORT).show();
                break;

            case 37: {
                // Code 37 refreshes four pages unconditionally, so newMsgPage, chatsPage,
                // contactsPage and callPage must all be built by then. It then reloads the contact
                // groups if the contacts page is current and closes the contacts progress dialog.
                activity.newMsgPage.setCurrentPage(1);
                activity.chatsPage.setCurrentPage(1);
                activity.contactsPage.setCurrentPage(1);
                activity.callPage.setCurrentPage(1);
                if (activity.currentPage == activity.contactsPage) {
                    activity.contactsPage.refreshGroups();
                }
                if (ContactsPage.progressDialog != null && ContactsPage.progressDialog.isShowing()) {
                    ContactsPage.progressDialog.dismiss();
                }
                // append the group named in the input to the edited contact's groups
                if (activity.currentPage.equals(activity.friendCardEditPage)) {
                    // While the friend-card editor is current, this branch returns whether or not
                    // groupNameInput exists, so the contact-editor branch and the break are
                    // skipped. The group is looked up by the trimmed input text; for example, "
                    // Family " is searched as "Family".
                    if (ContactsPage.groupNameInput != null) {
                        GroupInfo group = GroupRepository.getInstance()
                                .findByTitle(ContactsPage.groupNameInput.getEditableText().toString().trim());
                        if (activity.friendCardEditPage.contact.groupIds != null) {
                            // The arrays grow by one. With two existing groups, new arrays of
                            // length 3 are filled at indexes 0 and 1 and the found group goes at
                            // index 2. The copy loop indexes groupNames by groupIds.length, so
                            // groupNames must be at least as long as groupIds.
                            long[] ids = new long[activity.friendCardEditPage.contact.groupIds.length + 1];
                            String[] names = new String[activity.friendCardEditPage.contact.groupNames.length + 1];
                            for (int i = 0; i < activity.friendCardEditPage.contact.groupIds.length; i++) {
                                ids[i] = activity.friendCardEditPage.contact.groupIds[i];
                                names[i] = activity.friendCardEditPage.contact.groupNames[i];
                            }
                            ids[activity.friendCardEditPage.contact.groupIds.length] = group.groupId;
                            names[activity.friendCardEditPage.contact.groupIds.length] = group.title;
                            activity.friendCardEditPage.contact.groupIds = ids;
                            activity.friendCardEditPage.contact.groupNames = names;
                        } else {
                            activity.friendCardEditPage.contact.groupIds = new long[]{group.groupId};
                            activity.friendCardEditPage.contact.groupNames = new String[]{group.title};
                        }
                        // Names are joined with commas and the trailing comma is cut. For example,
                        // ["Work", "Family"] builds "Work,Family," and subSequence(0, length - 1)
                        // yields "Work,Family". The length > 0 test keeps subSequence from
                        // receiving -1 on an empty builder.
                        if (activity.friendCardEditPage.contact.groupNames.length > 0) {
                            StringBuilder builder = new StringBuilder();
                            for (String name : activity.friendCardEditPage.contact.groupNames) {
                                builder.append(name).append(",");
                            }
                            activity.friendCardEditPage.groupText.setText(builder.subSequence(0, builder.length() - 1));
                        } else {
                            activity.friendCardEditPage.groupText.setText("");
                        }
                        activity.friendCardEditPage.groupText.invalidate();
                    }
                    return;
                }
                if (activity.currentPage.equals(activity.contactEditPage) && ContactsPage.groupNameInput != null
                        && ContactsPage.groupNameInput.getEditableText() != null
                        && ContactsPage.groupNameInput.getEditableText().toString() != null) {
                    // Runs the same append and join steps for the contact editor. It is reached
                    // only when the friend-card editor is not current, and here the input's
                    // editable text is also checked for null before it is read.
                    GroupInfo group = GroupRepository.getInstance()
                            .findByTitle(ContactsPage.groupNameInput.getEditableText().toString().trim());
                    if (activity.contactEditPage.contact.groupIds != null) {
                        long[] ids = new long[activity.contactEditPage.contact.groupIds.length + 1];
                        String[] names = new String[activity.contactEditPage.contact.groupNames.length + 1];
                        for (int i = 0; i < activity.contactEditPage.contact.groupIds.length; i++) {
                            ids[i] = activity.contactEditPage.contact.groupIds[i];
                            names[i] = activity.contactEditPage.contact.groupNames[i];
                        }
                        ids[activity.contactEditPage.contact.groupIds.length] = group.groupId;
                        names[activity.contactEditPage.contact.groupIds.length] = group.title;
                        activity.contactEditPage.contact.groupIds = ids;
                        activity.contactEditPage.contact.groupNames = names;
                    } else {
                        activity.contactEditPage.contact.groupIds = new long[]{group.groupId};
                        activity.contactEditPage.contact.groupNames = new String[]{group.title};
                    }
                    if (activity.contactEditPage.contact.groupNames.length > 0) {
                        StringBuilder builder = new StringBuilder();
                        for (String name : activity.contactEditPage.contact.groupNames) {
                            builder.append(name).append(",");
                        }
                        activity.contactEditPage.groupText.setText(builder.subSequence(0, builder.length() - 1));
                    } else {
                        activity.contactEditPage.groupText.setText("");
                    }
                    activity.contactEditPage.groupText.invalidate();
                }
                break;
            }

            case 89:
                // Code 89 acts only on the chat screen. It returns when "phone" differs from the
                // open conversation's key (a null "phone" also differs) or equals the
                // weibo_helper_no string resource.
                if (activity.currentPage == activity.chatContentsPage) {
                    data = msg.getData();

                    String key = data.getString("phone");

                    if (activity.chatContentsPage.currentConversation.getKey().equals(key)) {
                        if ((key).equals(ResourceHolder.resources.getString(R.string.weibo_helper_no))) {
                            return;
                        }
                    } else {
                        return;
                    }

                    // "value" has no default, so a missing extra reads as 0 and shows the first
                    // toast. -1 shows the second toast, and any other value shows nothing.
                    int result = data.getInt("value");
                    switch (result) {

                        case 0:
                            Toast.makeText(GexinMainActivity.instance,
                                    ResourceHolder.resources.getString(R.string.sixin_topic1),
                                    Toast.LENGTH_SHORT).show();
                            break;

                        case -1:
                            Toast.makeText(GexinMainActivity.instance,
                                    ResourceHolder.resources.getString(R.string.sixin_topic2),
                                    Toast.LENGTH_SHORT).show();
                            break;

                        default:
                            break;
                    }
                }
                break;

            case 90:
                // Code 90 updates the missed-call count on the dial page and the missed-call
                // badges on the chats, contacts and settings pages, each only if that page exists.
                if (activity.callPage != null) {
                    activity.callPage.updateMissedCount();
                }
                if (activity.chatsPage != null) {
                    activity.chatsPage.updateMissedCallBadge();
                }
                if (activity.contactsPage != null) {
                    activity.contactsPage.updateMissedCallBadge();
                }
                if (activity.settingsPage != null) {
                    activity.settingsPage.updateMissedCallBadge();
                }
                // When the dial page is showing, it refreshes its call log and the current missed
                // count is recorded as seen. The handler then returns without calling show2Pages.
                if (activity.currentPage == activity.callPage) {
                    DialPage.missedCallsSeen = true;
                    activity.callPage.refreshOnShow();
                    CallLogManager.missedBaseline = CallLogManager.missedCount;
                    return;
                }
                // Away from the dial page, the seen flag is set to false,
                // CallLogManager.missedBaseline is left unchanged, and show2Pages runs.
                DialPage.missedCallsSeen = false;
                activity.show2Pages();
                break;

            case 39:
                // Code 39 finishes the activity through the static instance.
                GexinMainActivity.instance.finish();
                break;

            case 40: {
                data = msg.getData();
                final DialogHelper dialogHelper = DialogHelper.getInstance();
                // isForce and manual default to false, and desc and url are passed as read,
                // possibly null. Codes 40 and 41 both show the new-version marker on the settings
                // page; 41 first closes activity.updateDialog if it is showing.
                dialogHelper.showUpdateDialog(GexinMainActivity.instance,
                        data.getBoolean("isForce", false),
                        data.getString("desc"),
                        data.getString("url"),
                        data.getBoolean("manual", false));
                activity.settingsPage.newVersionImage.setVisibility(View.VISIBLE);

                break;
            }
            case 41: {
                // dismiss当前可能的更新对话框
                if (activity.updateDialog != null && activity.updateDialog.isShowing()) {
                    activity.updateDialog.dismiss();
                }

                data = msg.getData();

                final DialogHelper helper = DialogHelper.getInstance();
                helper.showUpdateDialog(GexinMainActivity.instance,
                        data.getBoolean("isForce", false),
                        data.getString("desc"),
                        data.getString("url"),
                        data.getBoolean("manual", false));

                activity.settingsPage.newVersionImage.setVisibility(View.VISIBLE);

                break;
            }

            case 42:
                // dismiss当前可能的更新对话框
                if (activity.updateDialog != null && activity.updateDialog.isShowing()) {
                    activity.updateDialog.dismiss();
                }

                data = msg.getData();
                PopupDialogs.showMessage(GexinMainActivity.instance,
                        ResourceHolder.resources.getString(R.string.gexin_tips),
                        ResourceHolder.resources.getString(R.string.check_update_no_new_version));
                break;

            case 43:
                // Code 43 only calls switchPage(131, 2).
                activity.switchPage(131, 2);
                break;

            case 45:
                // Codes 45, 46, 47 and 76 hand the event straight to the activity with no page
                // checks.
                GexinMainActivity.instance.onBindSinaSuccess();
                break;

            case 46:
                GexinMainActivity.instance.onBindSinaFailed();
                break;

            case 76:
                GexinMainActivity.instance.showNameDialog(false);
                break;

            case 47:
                GexinMainActivity.instance.onAccountError();
                break;

            case 48:
                // Code 48 lets the settings page handle the unbind, then refreshes settings if it
                // is current, or leaves the weiboPage page through switchPage(161, 104) if that
                // page is current. Code 56 does the same with taobaoPage and 162.
                activity.settingsPage.onUnbindSinaSuccess();
                if (activity.currentPage == activity.settingsPage) {
                    activity.currentPage.setCurrentPage(0);
                }
                if (activity.currentPage == activity.weiboPage) {
                    activity.switchPage(161, 104);
                }
                break;

            case 49:
                // Codes 49 and 57 pass unbind failures to the settings page. Codes 50 and 58
                // refresh settings with 0 only while it is current.
                activity.settingsPage.onUnbindSinaFailed();
                break;

            case 50:
                if (activity.currentPage == activity.settingsPage) {
                    activity.currentPage.setCurrentPage(0);
                }
                break;

            case 51:
                data = msg.getData();
                // errorId defaults to -1 when absent.
                GexinMainActivity.instance.showRegisterError(data.getInt("errorId", -1));
                break;

            case 52:
                GexinMainActivity.instance.registerSuccess();
                break;
            case 54:
                data = msg.getData();
                // Code 54 passes the whole extras bundle to openWebView.
                activity.openWebView(data);
                break;

            case 55:
                activity.onBindTaobaoFailed();
                break;

            case 56:
                activity.settingsPage.onUnbindTaobaoSuccess();
                if (activity.currentPage == activity.settingsPage) {
                    activity.currentPage.setCurrentPage(0);
                }
                if (activity.currentPage == activity.taobaoPage) {
                    activity.switchPage(162, 104);
                }
                break;

            case 57:
                activity.settingsPage.onUnbindTaobaoFailed();
                break;

            case 58:
                if (activity.currentPage == activity.settingsPage) {
                    activity.currentPage.setCurrentPage(0);
                }
                break;

            case 59:
                data = msg.getData();
                // Code 59, and the identical code 61, opens the "cID" conversation and broadcasts
                // cmd 9 with its id and key. pendingBundle is cleared whether or not the
                // conversation was found, so a later code 25 finds nothing to replay.
                Conversation contact = ContactDirectory
                        .getInstance().getContactById(data.getInt("cID", -1));
                if (contact != null) {
                    activity.setConversation(contact);
                    activity.switchPage(2, 131);
                    final Bundle bundle = new Bundle();
                    bundle.putInt("cmd", 9);
                    bundle.putInt("cID", contact.getConversationId());
                    bundle.putString("phone", contact.getKey());
                    activity.sendBundleBroadcast(bundle);
                }
                if (activity.pendingBundle != null) {
                    activity.pendingBundle = null;
                }
                break;

            case 60:
                // Code 60, like code 62, sets currentPage to chatsPage directly rather than
                // through switchPage, refreshes it with 0 and drops any pending bundle.
                activity.currentPage = activity.chatsPage;
                activity.currentPage.setCurrentPage(0);
                if (activity.pendingBundle != null) {
                    activity.pendingBundle = null;
                }
                break;

            case 61:
                data = msg.getData();
                contact = ContactDirectory
                        .getInstance().getContactById(data.getInt("cID", -1));
                if (contact != null) {
                    activity.setConversation(contact);
                    activity.switchPage(2, 131);
                    final Bundle bundle = new Bundle();
                    bundle.putInt("cmd", 9);
                    bundle.putInt("cID", contact.getConversationId());
                    bundle.putString("phone", contact.getKey());
                    activity.sendBundleBroadcast(bundle);
                }
                if (activity.pendingBundle != null) {
                    activity.pendingBundle = null;
                }
                break;

            case 62:
                activity.currentPage = activity.chatsPage;
                activity.currentPage.setCurrentPage(0);
                if (activity.pendingBundle != null) {
                    activity.pendingBundle = null;
                }
                break;

            case 64: {
                data = msg.getData();
                int cid = data.getInt("cID");
                Conversation conv =
                        ContactDirectory.getInstance().getContactById(cid);
                // Incoming data goes to sendFromBundle only for the open conversation. Otherwise
                // sendMessageWithBind gets the raw extras, with msgID -1 when that extra is absent.
                if (conv != null && activity.currentPage == activity.chatContentsPage
                        && conv.equals(activity.chatContentsPage.currentConversation)) {
                    activity.chatContentsPage.sendFromBundle(data);
                } else {
                    activity.chatContentsPage.sendMessageWithBind(data.getInt("cID"),
                            data.getString("phone"), data.getString("content"), data.getInt("msgID", -1));
                }
                break;
            }

            case 65:
                // Code 65 refreshes the login state only when the settings page exists.
                if (activity.settingsPage != null) {
                    activity.settingsPage.refreshLoginState();
                }
                break;

            case 66: {
                data = msg.getData();
                int cid = data.getInt("cID");
                // A missing "msgID" reads as 0. The reminder is sent in place only when the
                // conversation is open on screen, has flag bit 2 and is online. Otherwise cmd 29
                // is broadcast with the same msgID and cID.
                int msgId = data.getInt("msgID");
                Conversation conv =
                        ContactDirectory.getInstance().getContactById(cid);
                if (conv != null && activity.currentPage == activity.chatContentsPage
                        && conv.equals(activity.chatContentsPage.currentConversation)
                        && conv.hasFlagBit(2)
                        && conv.isOnline()) {
                    activity.chatContentsPage.sendSmsReminder(cid, msgId);
                } else {
                    final Bundle bundle = new Bundle();
                    bundle.putInt("cmd", 29);
                    bundle.putInt("msgID", msgId);
                    bundle.putInt("cID", cid);
                    GexinMainActivity.instance.sendBundleBroadcast(bundle);
                }
                break;
            }

            case 67: {
                data = msg.getData();
                // Codes 67, 68, 69 and 79 share one guard: the "cID" conversation must exist and
                // be the one open on the chat screen, or the message is dropped. 67 shows the
                // image at "filePath", 68 reports a download error, 69 updates the online state
                // and 79 shows the invite dialog.
                int cid = data.getInt("cID");
                Conversation conv =
                        ContactDirectory.getInstance().getContactById(cid);
                if (conv != null && activity.currentPage == activity.chatContentsPage
                        && conv.equals(activity.chatContentsPage.currentConversation)) {
                    activity.chatContentsPage.adapter.showImage(
                            data.getString("filePath"));
                }
                break;
            }

            case 68: {
                data = msg.getData();
                int cid = data.getInt("cID");
                Conversation conv =
                        ContactDirectory.getInstance().getContactById(cid);
                if (conv != null && activity.currentPage == activity.chatContentsPage
                        && conv.equals(activity.chatContentsPage.currentConversation)) {
                    activity.chatContentsPage.adapter.onDownloadError();
                }
                break;
            }

            case 69: {
                data = msg.getData();
                int cid = data.getInt("cID");
                Conversation conv = ContactDirectory.getInstance().getContactById(cid);
                if (conv != null && activity.currentPage == activity.chatContentsPage
                        && conv.equals(activity.chatContentsPage.currentConversation)) {
                    activity.chatContentsPage.updateOnlineState();
                }
                break;
            }

            case 70: {
                // Code 70 starts the statistics sequence. It closes the settings loading dialog,
                // passes the extras to statisticsPage.showSms and broadcasts cmd 43, then shows
                // the settings progress dialog that code 72 or 73 later closes.
                if (activity.settingsPage.loadingDialog != null) {
                    if (activity.settingsPage.loadingDialog.isShowing()) {
                        activity.settingsPage.loadingDialog.dismiss();
                    }
                }
                data = msg.getData();

                activity.statisticsPage.showSms(data);
                // cmd 43 is broadcast after the data is shown on statisticsPage.
                final Bundle bundle = new Bundle();
                bundle.putInt("cmd", 43);
                activity.sendBundleBroadcast(bundle);
                // The progress dialog is reused across messages, and its text is set only when it
                // is created here.
                if (activity.settingsPage.progressDialog == null) {
                    activity.settingsPage.progressDialog =
                            new ProgressDialog(activity);
                    activity.settingsPage.progressDialog.setMessage(
                            ResourceHolder.resources.getString(R.string.stat_sms_loading));
                }
                activity.settingsPage.progressDialog.show();
                break;
            }
            case 84:
                // Code 84 forwards the extras only when the new-message page is current.
                if (activity.currentPage == activity.newMsgPage) {
                    data = msg.getData();
                    activity.newMsgPage.onResult(data);
                }
                break;

            case 91:
                data = msg.getData();
                data.getInt("result", -1);
                // Code 91 closes the SMS manager's progress dialog if it is showing.
                if (activity.smsManagerPage.progressDialog != null && activity.smsManagerPage.progressDialog.isShowing()) {
                    activity.smsManagerPage.progressDialog.dismiss();
                }
                break;
            case 96:
                // Code 96 acts only on the contacts page. It closes both progress dialogs and,
                // when filterMode is 5, refreshes the page with 11.
                if (activity.currentPage == activity.contactsPage) {
                    if (ContactsPage.progressDialog != null && ContactsPage.progressDialog.isShowing()) {
                        ContactsPage.progressDialog.dismiss();
                    }
                    if (activity.processingDialog != null && activity.processingDialog.isShowing()) {
                        activity.processingDialog.dismiss();
                    }
                    if (activity.contactsPage.filterMode == 5) {
                        activity.contactsPage.setCurrentPage(11);
                    }
                }
                break;

            case 95: {
                data = msg.getData();
                // result defaults to -1 and stays -1 when the extra is absent, so only an explicit
                // 0 closes the dialogs and reports a duplicate group name. Any other result goes
                // to the filterMode check.
                int result = -1;
                if (data != null) {
                    result = data.getInt("result", -1);
                }
                if (result == 0) {
                    if (ContactsPage.progressDialog != null && ContactsPage.progressDialog.isShowing()) {
                        ContactsPage.progressDialog.dismiss();
                    }
                    if (activity.processingDialog != null && activity.processingDialog.isShowing()) {
                        activity.processingDialog.dismiss();
                    }
                    Toast toast = Toast.makeText(GexinMainActivity.instance,
                            ResourceHolder.resources.getString(R.string.group_name_exists), Toast.LENGTH_LONG);
                    toast.show();
                } else {
                    if (activity.currentPage == activity.contactsPage
                            && activity.contactsPage.filterMode == 5) {
                        activity.contactsPage.setCurrentPage(11);
                    }
                }
                break;
            }

            case 92: {
                // The extra key here is "cId", not "cID". Only a "cId" other than -1 together with
                // "value" true opens that conversation; a missing "value" reads false and shows
                // the load_error toast instead.
                if (activity.chatsPage.progressDialog != null) {
                    activity.chatsPage.progressDialog.dismiss();
                }
                data = msg.getData();
                int cId = data.getInt("cId", -1);
                boolean value = data.getBoolean("value");
                if (cId != -1 && value) {
                    activity.chatContentsPage.currentConversation =
                            ContactDirectory.getInstance().getContactById(cId);
                    activity.switchPage(2, 131);
                } else {
                    Toast.makeText(GexinMainActivity.instance,
                            ResourceHolder.resources.getString(R.string.load_error), Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case 94:
                data = msg.getData();
                data.getInt("result", -1);
                break;

            case 0: {
                // Code 0 broadcasts two separate bundles in order, cmd 1 then cmd -1.
                Bundle bundle = new Bundle();
                bundle.putInt("cmd", 1);
                activity.sendBundleBroadcast(bundle);
                Bundle bundle1 = new Bundle();
                bundle1.putInt("cmd", -1);
                activity.sendBundleBroadcast(bundle1);
                break;
            }

            case 86: {
                // Code 86 routes a looked-up user id to the online card page. Without extras, it
                // only closes the online card's progress dialog.
                data = msg.getData();
                if (data == null) {
                    if (activity.onlineCardPage != null) {
                        if (activity.onlineCardPage.progressDialog != null && activity.onlineCardPage.progressDialog.isShowing()) {
                            activity.onlineCardPage.progressDialog.dismiss();
                        }
                    }
                    return;
                }
                String userId = data.getString("phone");

                // An empty or missing "phone" clears the page state, refreshes the own-card page
                // if it is current, and returns.
                if (userId == null || "".equals(userId)) {
                    activity.clearPageState();
                    if (activity.myCardPage != null && activity.currentPage == activity.myCardPage) {
                        activity.myCardPage.setCurrentPage(0);
                    }
                    return;
                }

                // From the friend-card or phone-card page, the online card is filled and shown
                // only while its progress dialog is still up; if it was already dismissed, the
                // result is ignored. The two routes differ only in switchPage's first argument,
                // 153 or 156.
                if (activity.currentPage == activity.friendCardPage) {
                    if (activity.onlineCardPage != null && activity.onlineCardPage.progressDialog != null && activity.onlineCardPage.progressDialog.isShowing()) {
                        activity.onlineCardPage.progressDialog.dismiss();
                        activity.onlineCardPage.setUserId(userId);
                        activity.switchPage(153, 155);
                    }
                } else if (activity.currentPage == activity.phoneCardPage) {
                    if (activity.onlineCardPage != null && activity.onlineCardPage.progressDialog != null && activity.onlineCardPage.progressDialog.isShowing()) {
                        activity.onlineCardPage.progressDialog.dismiss();
                        activity.onlineCardPage.setUserId(userId);
                        activity.switchPage(156, 155);
                    }
                } else if (activity.currentPage == activity.onlineCardPage) {
                    // When the online card is itself current, it is updated in place and refreshed
                    // with 0 without switching pages.
                    activity.onlineCardPage.setUserId(userId);
                    activity.onlineCardPage.setCurrentPage(0);
                } else {
                    if (activity.onlineCardPage != null && activity.onlineCardPage.progressDialog != null && activity.onlineCardPage.progressDialog.isShowing()) {
                        activity.onlineCardPage.progressDialog.dismiss();
                    }
                }

                break;
            }

            case 78:
                // Codes 77 and 78 both pass their extras to handleNameResult.
                data = msg.getData();
                activity.handleNameResult(data);
                break;

            case 77:
                data = msg.getData();
                activity.handleNameResult(data);
                break;

            case 79: {
                data = msg.getData();
                int cid = data.getInt("cID");
                Conversation conv = ContactDirectory.getInstance().getContactById(cid);
                if (conv != null && activity.currentPage == activity.chatContentsPage
                        && conv.equals(activity.chatContentsPage.currentConversation)) {
                    activity.chatContentsPage.showInviteDialog(conv);
                }
                break;
            }

            case 71:
                // Code 71 closes the loading dialog from the start of the statistics request and
                // shows the failure toast. Code 73 does the same for the progress dialog shown by
                // code 70.
                if (activity.settingsPage.loadingDialog != null && activity.settingsPage.loadingDialog.isShowing()) {
                    activity.settingsPage.loadingDialog.dismiss();
                }
                Toast.makeText(GexinMainActivity.instance,
                        ResourceHolder.resources.getString(R.string.stat_sms_fail),
                        Toast.LENGTH_SHORT).show();
                break;

            case 72:
                if (activity.settingsPage.progressDialog != null
                        && activity.settingsPage.progressDialog.isShowing()) {
                    activity.settingsPage.progressDialog.dismiss();
                }
                data = msg.getData();
                // The progress dialog from code 70 is closed before statisticsPage is updated and its
                // page is shown.
                activity.statisticsPage.showFlux(data);
                GexinMainActivity.getInstance().switchPage(104, 168);
                break;

            case 73:
                if (activity.settingsPage.progressDialog != null
                        && activity.settingsPage.progressDialog.isShowing()) {
                    activity.settingsPage.progressDialog.dismiss();
                }
                Toast.makeText(GexinMainActivity.instance,
                        ResourceHolder.resources.getString(R.string.stat_sms_fail),
                        Toast.LENGTH_SHORT).show();
                break;

            case 75:
                // Code 75 retitles the chats list from BasicDataManager.geName, as code 25 also
                // does.
                activity.chatsPage.setTitle(BasicDataManager.geName);
                break;

            case 97:
                // Code 97 is skipped while the settings page is current. Each part is enabled by
                // the string "1" in its own extra: "show_text" sets AppConfig.adShown and passes
                // "text" to chatsPage.showAd, and "show_num" parses "new_app".
                if (activity.currentPage != activity.settingsPage) {
                    data = msg.getData();

                    if (data != null) {

                        if ("1".equals(data.getString("show_text"))) {
                            AppConfig.adShown = true;

                            String show_text = data.getString("text");
                            activity.chatsPage.showAd(show_text);
                        }

                        if ("1".equals(data.getString("show_num"))) {

                            String newAppStr = data.getString("new_app");
                            int newApp = -1;
                            // A parse failure, including a missing "new_app", throws
                            // NumberFormatException, which is caught. AppConfig.newAppCount then
                            // keeps its old value and destroyPages is not called. For example, "3"
                            // sets newAppCount to 3 and then calls destroyPages.
                            try {
                                newApp = Integer.parseInt(newAppStr);
                                AppConfig.newAppCount = newApp;
                                activity.destroyPages();
                            } catch (Exception e) {
                                newApp = -1;
                            }
                        }
                    }
                }

                break;

            case 80:
                activity.showWelcomeDialogIfNew();
                break;

            case 81:
                // Only the first code 81 initializes the settings page. pendingFlag is set true
                // afterwards either way, so later code-81 messages are ignored while it stays
                // true.
                if (!activity.pendingFlag) {
                    data = msg.getData();
                    activity.initSettingsPage(data);
                }
                activity.pendingFlag = true;
                break;

            case 83:
                // Code 83 closes the contacts progress dialog and reports the sync failure.
                if (ContactsPage.progressDialog != null && ContactsPage.progressDialog.isShowing()) {
                    ContactsPage.progressDialog.dismiss();
                }

                Toast.makeText(GexinMainActivity.instance,
                        ResourceHolder.resources.getString(R.string.sync_weibo_failed),
                        Toast.LENGTH_SHORT).show();
                break;

            case 85: {
                data = msg.getData();
                // Code 85 formats settings_weibo_fail with two arguments: open or close according
                // to "value", then a string chosen by "item". Any item other than 1 or 2 shows
                // nothing, and a missing "value" reads false, giving close.
                int errorType = data.getInt("item");
                boolean errorValue = data.getBoolean("value");
                switch (errorType) {
                    case 1:
                        Toast.makeText(GexinMainActivity.instance,
                                MessageFormat.format(ResourceHolder.resources.getString(R.string.settings_weibo_fail),
                                        ResourceHolder.resources.getString(errorValue ? R.string.open : R.string.close),
                                        ResourceHolder.resources.getString(R.string.weibo_sixin)),
                                Toast.LENGTH_SHORT).show();
                        break;

                    case 2:
                        Toast.makeText(GexinMainActivity.instance,
                                MessageFormat.format(ResourceHolder.resources.getString(R.string.settings_weibo_fail),
                                        ResourceHolder.resources.getString(errorValue ? R.string.open : R.string.close),
                                        ResourceHolder.resources.getString(R.string.weibo_bao)),
                                Toast.LENGTH_SHORT).show();
                        break;

                    default:
                        break;
                }

                break;
            }

            case 87:
                data = msg.getData();

                // Code 87 builds the online card page and its view on first use, so the dialog
                // check below never sees a null page.
                if (activity.onlineCardPage == null) {
                    activity.onlineCardPage = new ContactCard(GexinMainActivity.instance);
                    activity.onlineCardPage.createView(GexinMainActivity.instance);
                }

                if (activity.onlineCardPage.progressDialog != null && activity.onlineCardPage.progressDialog.isShowing()) {
                    activity.onlineCardPage.progressDialog.dismiss();
                }

                // The toast shows only on the online or phone card pages. "".equals(null) is
                // false, so a missing "phone" passes this check just like a non-empty one.
                if (data != null && !"".equals(data.getString("phone"))) {
                    if (activity.currentPage == activity.onlineCardPage
                            || activity.currentPage == activity.phoneCardPage) {
                        Toast.makeText(GexinMainActivity.instance,
                                ResourceHolder.resources.getString(R.string.download_error),
                                Toast.LENGTH_SHORT).show();
                    }
                }

                break;
        }
    }

}
