/*
 * Central click handler for the settings screen rows, dispatching on the clicked view id. Most
 * rows ask the main activity to switch from page 104 to another page. Others broadcast a command
 * bundle and show a progress dialog, toggle and persist a flag, open a system chooser, or have the
 * settings activity build a dialog. The sign-out rows create the confirm dialog whose
 * LogoutConfirmListener and LogoutCancelListener reach back through this listener to the
 * activity's signOutDialog and mainActivity. Ids with no case do nothing.
 */
package com.gexin.im.ui.setting;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.gexin.im.R;
import com.gexin.im.ui.AppConfig;
import com.gexin.im.ui.DialogHelper;
import com.gexin.im.ui.PopupDialogs;
import com.gexin.im.util.Placeholder;

import im.gexin.talk.contact.Conversation;
import im.gexin.talk.contact2.BasicDataManager;
import im.gexin.talk.contact2.ContactDirectory;
import im.gexin.talk.contact2.ResourceHolder;
import im.gexin.talk.contact2.UserProfileStore;

final class SettingsMenuClickListener implements android.view.View.OnClickListener {
    final SettingsActivity owner;
    SettingsMenuClickListener(SettingsActivity owner) { this.owner = owner; }

    @Override
    public void onClick(View v) {
        Bundle bundle;
        Conversation conversation;
        switch (v.getId()) {
            // This sms_layout case belongs to the settings screen; SettingsItemClickListener gives
            // the same id a different action on the SMS settings page.
            case R.id.sms_layout:
                owner.mainActivity.switchPage(104, 159);
                break;
            case R.id.contact_photo_layout:
                // Passed 104, the same page id this listener uses as the source page in its
                // switchPage calls.
                owner.mainActivity.showPhotoSourceDialog(104);
                break;
            case R.id.gename_layout:
                owner.mainActivity.showNameDialog(true);
                break;
            // The info progress row and the my card row share one path.
            case R.id.info_progress_layout:
            case R.id.mycard_layout:
                // my card as the server keeps it (its Gexin name and number) refreshes the page (UI 86)
                UserProfileStore.getInstance().loadProfile(null, true);
                owner.mainActivity.switchPage(104, 151);
                break;
            case R.id.up_down_contacts_layout:
                owner.mainActivity.switchPage(104, 163);
                break;
            case R.id.invite_layout:
                owner.mainActivity.switchPage(104, 158);
                break;
            case R.id.sms_manage_layout:
                owner.mainActivity.switchPage(104, 164);
                break;
            case R.id.blacklist_manage_layout:
                owner.mainActivity.switchPage(104, 165);
                break;
            case R.id.call_manage_layout:
                owner.mainActivity.switchPage(104, 166);
                break;
            case R.id.stat_sms_layout:
                // Command 32 goes out on every tap, whether or not the loading dialog already
                // exists.
                bundle = new Bundle();
                bundle.putInt("cmd", 32);
                owner.mainActivity.sendBundleBroadcast(bundle);
                // Built on first use and reused afterwards, so its message is set once and later
                // taps only show it again.
                if (owner.loadingDialog == null) {
                    owner.loadingDialog = new ProgressDialog(owner.mainActivity);
                    owner.loadingDialog.setMessage(ResourceHolder.resources.getString(R.string.stat_sms_loading));
                }
                owner.loadingDialog.show();
                break;
            case R.id.flux_layout:
                // Same pattern as the statistics row, but with command 43 and the separate
                // progressDialog field, so the two rows keep separate dialog instances.
                bundle = new Bundle();
                bundle.putInt("cmd", 43);
                owner.mainActivity.sendBundleBroadcast(bundle);
                if (owner.progressDialog == null) {
                    owner.progressDialog = new ProgressDialog(owner.mainActivity);
                    owner.progressDialog.setMessage(ResourceHolder.resources.getString(R.string.stat_sms_loading));
                }
                owner.progressDialog.show();
                break;
            case R.id.bind_sina_layout:
                // The static bound flag is read at click time, so this row follows the latest
                // binding state.
                if (BasicDataManager.bindSina) {
                    owner.mainActivity.switchPage(104, 161);
                } else {
                    owner.showAccountInfo();
                }
                break;
            case R.id.bind_taobao_layout:
                // Bound state here comes from BasicDataManager.bindQq; when it is false the
                // settings activity shows its own dialog instead of a page switch.
                if (BasicDataManager.bindQq) {
                    owner.mainActivity.switchPage(104, 162);
                } else {
                    owner.showTaobaoDialog();
                }
                break;
            case R.id.gexin_share_layout:
                // A plain-text ACTION_SEND with subject and body from resources is wrapped in a
                // chooser titled with shareText, so a picker is shown instead of a default app.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, ResourceHolder.resources.getString(R.string.share_subject));
                intent.putExtra(Intent.EXTRA_TEXT, ResourceHolder.resources.getString(R.string.share_content));
                owner.mainActivity.startActivity(Intent.createChooser(intent, owner.shareText));
                break;
            case R.id.autostart_layout:
                // The in-memory flag is flipped first, then the image and the stored preference
                // both follow its new value; for example, true becomes false, shows autostart_n
                // and writes false.
                AppConfig.autostart = !AppConfig.autostart;
                owner.autostartImage.setImageResource(
                        AppConfig.autostart?
                                R.drawable.autostart_y:
                                R.drawable.autostart_n
                );
                // commit writes synchronously on the calling UI thread.
                owner.mainActivity.getSharedPreferences("locale.gexin.im",
                        Context.MODE_MULTI_PROCESS)
                        .edit().putBoolean("autostart", AppConfig.autostart).commit();
                break;
            case R.id.language_layout:
                owner.createDialog(R.id.language_layout).show();
                break;
            case R.id.lava_layout:
                owner.createDialog(R.id.lava_layout).show();
                break;
            case R.id.about_layout:
                DialogHelper.getInstance().showAboutDialog(owner.mainActivity);
                break;
            case R.id.feedback_layout:
                // The helper contact is looked up by the phone number string from resources.
                conversation =
                        ContactDirectory.getInstance().getContactByPhone(ResourceHolder.resources.getString(R.string.helper_no));
                if (conversation == null) {
                    // The page switch comes before addContactTag, and newMsgPage is dereferenced
                    // here, so it must already exist on the main activity.
                    owner.mainActivity.switchPage(104, 27);
                    owner.mainActivity.newMsgPage.addContactTag(
                            ResourceHolder.resources.getString(R.string.helper_no),
                            ResourceHolder.resources.getString(R.string.helper_name));
                } else {
                    // The conversation is set before switching to page 131.
                    owner.mainActivity.setConversation(conversation);
                    owner.mainActivity.switchPage(104, 131);
                }
                break;
            case R.id.channel_layout:
                // Opens the channel address from resources through a chooser with a null title.
                Intent channelAction = new Intent(Intent.ACTION_VIEW);
                channelAction.setData(Uri.parse(
                        ResourceHolder.resources.getString(R.string.settings_channel_wap)));
                Intent chooserIntent = Intent.createChooser(channelAction, null);
                owner.mainActivity.startActivity(chooserIntent);
                break;
            case R.id.update_layout:
                Placeholder.doNothing(6L, 11L);
                // Command 25 is broadcast, then the main activity's update dialog is created once
                // with the check-update message and shown on every tap.
                bundle = new Bundle();
                bundle.putInt("cmd", 25);
                owner.mainActivity.sendBundleBroadcast(bundle);
                if (owner.mainActivity.updateDialog == null) {
                    owner.mainActivity.updateDialog = new ProgressDialog(owner.mainActivity);
                    owner.mainActivity.updateDialog
                            .setMessage(ResourceHolder.resources.getString(R.string.check_update));
                }
                owner.mainActivity.updateDialog.show();
                break;
            case R.id.login_layout:
            case R.id.login_button:
                // When synced, sign-out needs confirmation and the command is sent later by
                // LogoutConfirmListener; when not synced, command 14 goes out at once, the same
                // value that listener would send in that state.
                if (BasicDataManager.isSynced) {
                    // SettingsMenuClickListener.this is passed so both listeners reach the
                    // activity through this listener's owner field.
                    owner.signOutDialog = PopupDialogs.buildConfirmDialog(
                            owner.mainActivity,
                            ResourceHolder.resources.getString(R.string.gexin_tips),
                            ResourceHolder.resources.getString(R.string.sign_out_confirm),
                            new LogoutConfirmListener(SettingsMenuClickListener.this),
                            new LogoutCancelListener(SettingsMenuClickListener.this));
                    owner.signOutDialog.show();
                } else {
                    bundle = new Bundle();
                    bundle.putInt("cmd", 14);
                    owner.mainActivity.sendBundleBroadcast(bundle);
                }
                break;
        }
    }
}
