/*
 * Click handler for the filter toggle on the contacts page. It flips page.filterVisible. When it
 * opens the filter, it restyles the five filter buttons (all, phone, gexin, group, weibo) to
 * highlight the one matching page.filterMode, then runs a follow-up for that mode. Modes 1 and 3
 * only switch pages. Mode 2 opens the native contact editor with an empty phone, mode 4 broadcasts
 * a command and sets progress text, and mode 5 opens the new-group name dialog.
 * FilterTouchListener stores filterMode, and an unknown value changes only the flag.
 */
package com.gexin.im.ui.contacts;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.gexin.im.R;
import com.gexin.im.ui.setting.card.NativeCardPage;

import im.gexin.talk.contact2.ResourceHolder;

class FilterToggleListener implements View.OnClickListener {
    final ContactsPage page;

    FilterToggleListener(ContactsPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View view) {
        // A gone filter layout with filterVisible still true counts as an open filter
        // to close. The flag is cleared and only the dispatch runs. Every other state, including a
        // gone layout with the flag false, counts as opening.
        if (this.page.filterLayout.getVisibility() == View.GONE && this.page.filterVisible) {
            // Closing path: the buttons keep their current look, and the activity switches with
            // codes 48 and 158, the same pair that modes 1 and 3 use when opening.
            this.page.filterVisible = false;
            ContactsPage.activity.switchPage(48, 158);
        } else {
            // Opening path: the flag is set before the switch on the mode, so it is true
            // afterwards even when filterMode matches no case.
            this.page.filterVisible = true;
            // filterMode uses the numbers FilterTouchListener stores: 1 all, 2 phone, 3 gexin, 4
            // weibo, 5 group.
            switch(this.page.filterMode) {
                // Each case gives one button filter_bg_sel and its _sel icon and resets the other
                // four to filter_bg and the plain icon. Keep all five buttons in step when adding
                // a mode.
                case 1:
                    this.page.allFilterLayout.setBackgroundResource(R.drawable.filter_bg_sel);
                    this.page.allFilterIcon.setImageResource(R.drawable.contact_filter_all_sel);
                    this.page.allFilterText.setTextColor(Color.WHITE);
                    this.page.phoneFilterLayout.setBackgroundResource(R.drawable.filter_bg);
                    this.page.phoneFilterIcon.setImageResource(R.drawable.filter_phone);
                    this.page.phoneFilterText.setTextColor(Color.BLACK);
                    this.page.gexinFilterLayout.setBackgroundResource(R.drawable.filter_bg);
                    this.page.gexinFilterIcon.setImageResource(R.drawable.filter_gexin);
                    this.page.gexinFilterText.setTextColor(Color.BLACK);
                    this.page.groupFilterLayout.setBackgroundResource(R.drawable.filter_bg);
                    this.page.groupFilterIcon.setImageResource(R.drawable.filter_group);
                    this.page.groupFilterText.setTextColor(Color.BLACK);
                    this.page.weiboFilterLayout.setBackgroundResource(R.drawable.filter_bg);
                    this.page.weiboFilterIcon.setImageResource(R.drawable.filter_sina);
                    this.page.weiboFilterText.setTextColor(Color.BLACK);
                    ContactsPage.activity.switchPage(48, 158);
                    break;
                // Mode 2 (phone): after restyling, it opens NativeCardPage through code 157 rather
                // than 158.
                case 2:
                    this.page.allFilterLayout.setBackgroundResource(R.drawable.filter_bg);
                    this.page.allFilterIcon.setImageResource(R.drawable.contact_filter_all);
                    this.page.allFilterText.setTextColor(Color.BLACK);
                    this.page.phoneFilterLayout.setBackgroundResource(R.drawable.filter_bg_sel);
                    this.page.phoneFilterIcon.setImageResource(R.drawable.filter_phone_sel);
                    this.page.phoneFilterText.setTextColor(Color.WHITE);
                    this.page.gexinFilterLayout.setBackgroundResource(R.drawable.filter_bg);
                    this.page.gexinFilterIcon.setImageResource(R.drawable.filter_gexin);
                    this.page.gexinFilterText.setTextColor(Color.BLACK);
                    this.page.groupFilterLayout.setBackgroundResource(R.drawable.filter_bg);
                    this.page.groupFilterIcon.setImageResource(R.drawable.filter_group);
                    this.page.groupFilterText.setTextColor(Color.BLACK);
                    this.page.weiboFilterLayout.setBackgroundResource(R.drawable.filter_bg);
                    this.page.weiboFilterIcon.setImageResource(R.drawable.filter_sina);
                    this.page.weiboFilterText.setTextColor(Color.BLACK);
                    // NativeCardPage is built and its view created only when the activity has none
                    // yet; later presses reuse the same instance.
                    if (ContactsPage.activity.contactEditPage == null) {
                        ContactsPage.activity.contactEditPage = new NativeCardPage(ContactsPage.activity);
                        ContactsPage.activity.contactEditPage.createView(ContactsPage.activity);
                    }

                    // setPhone("") runs on every pass, including when an existing page is reused,
                    // before the switch with code 157.
                    ContactsPage.activity.contactEditPage.setPhone("");
                    ContactsPage.activity.switchPage(48, 157);
                    break;
                // Mode 3 (gexin): same follow-up as mode 1, a switch with 48 and 158.
                case 3:
                    this.page.allFilterLayout.setBackgroundResource(R.drawable.filter_bg);
                    this.page.allFilterIcon.setImageResource(R.drawable.contact_filter_all);
                    this.page.allFilterText.setTextColor(Color.BLACK);
                    this.page.phoneFilterLayout.setBackgroundResource(R.drawable.filter_bg);
                    this.page.phoneFilterIcon.setImageResource(R.drawable.filter_phone);
                    this.page.phoneFilterText.setTextColor(Color.BLACK);
                    this.page.gexinFilterLayout.setBackgroundResource(R.drawable.filter_bg_sel);
                    this.page.gexinFilterIcon.setImageResource(R.drawable.filter_gexin_sel);
                    this.page.gexinFilterText.setTextColor(Color.WHITE);
                    this.page.groupFilterLayout.setBackgroundResource(R.drawable.filter_bg);
                    this.page.groupFilterIcon.setImageResource(R.drawable.filter_group);
                    this.page.groupFilterText.setTextColor(Color.BLACK);
                    this.page.weiboFilterLayout.setBackgroundResource(R.drawable.filter_bg);
                    this.page.weiboFilterIcon.setImageResource(R.drawable.filter_sina);
                    this.page.weiboFilterText.setTextColor(Color.BLACK);
                    ContactsPage.activity.switchPage(48, 158);
                    break;
                // Mode 4 (weibo): no page switch; it sends a command bundle through the activity
                // and sets progress text instead.
                case 4:
                    this.page.allFilterLayout.setBackgroundResource(R.drawable.filter_bg);
                    this.page.allFilterIcon.setImageResource(R.drawable.contact_filter_all);
                    this.page.allFilterText.setTextColor(Color.BLACK);
                    this.page.phoneFilterLayout.setBackgroundResource(R.drawable.filter_bg);
                    this.page.phoneFilterIcon.setImageResource(R.drawable.filter_phone);
                    this.page.phoneFilterText.setTextColor(Color.BLACK);
                    this.page.gexinFilterLayout.setBackgroundResource(R.drawable.filter_bg);
                    this.page.gexinFilterIcon.setImageResource(R.drawable.filter_gexin);
                    this.page.gexinFilterText.setTextColor(Color.BLACK);
                    this.page.groupFilterLayout.setBackgroundResource(R.drawable.filter_bg);
                    this.page.groupFilterIcon.setImageResource(R.drawable.filter_group);
                    this.page.groupFilterText.setTextColor(Color.BLACK);
                    this.page.weiboFilterLayout.setBackgroundResource(R.drawable.filter_bg_sel);
                    this.page.weiboFilterIcon.setImageResource(R.drawable.filter_sina_sel);
                    this.page.weiboFilterText.setTextColor(Color.WHITE);
                    // The bundle carries cmd 37 and tpID 3; 3 is also the type that
                    // FilterTouchListener passes to getFriendCount when it checks weibo friends.
                    Bundle bundle = new Bundle();
                    bundle.putInt("cmd", 37);
                    bundle.putInt("tpID", 3);
                    ContactsPage.activity.sendBundleBroadcast(bundle);
                    ContactsPage.showProgress(ContactsPage.activity, ResourceHolder.resources.getString(R.string.sync_weibo_friends_1));
                    break;
                // Mode 5 (group) restyles the group button first and the other four after it; the
                // button states end up as in the other cases.
                case 5:
                    this.page.groupFilterLayout.setBackgroundResource(R.drawable.filter_bg_sel);
                    this.page.groupFilterIcon.setImageResource(R.drawable.filter_group_sel);
                    this.page.groupFilterText.setTextColor(Color.WHITE);
                    this.page.allFilterLayout.setBackgroundResource(R.drawable.filter_bg);
                    this.page.allFilterIcon.setImageResource(R.drawable.contact_filter_all);
                    this.page.allFilterText.setTextColor(Color.BLACK);
                    this.page.phoneFilterLayout.setBackgroundResource(R.drawable.filter_bg);
                    this.page.phoneFilterIcon.setImageResource(R.drawable.filter_phone);
                    this.page.phoneFilterText.setTextColor(Color.BLACK);
                    this.page.gexinFilterLayout.setBackgroundResource(R.drawable.filter_bg);
                    this.page.gexinFilterIcon.setImageResource(R.drawable.filter_gexin);
                    this.page.gexinFilterText.setTextColor(Color.BLACK);
                    this.page.weiboFilterLayout.setBackgroundResource(R.drawable.filter_bg);
                    this.page.weiboFilterIcon.setImageResource(R.drawable.filter_sina);
                    this.page.weiboFilterText.setTextColor(Color.BLACK);
                    // Opens the group-name dialog in create mode with false and a null group, the
                    // same call ShowGroupsListener makes; the rename item in GroupMenuItemListener
                    // passes true and the group instead.
                    ContactsPage.showGroupNameDialog(ContactsPage.activity, false, null);
                    break;
                // Any other value restyles nothing and switches no page; only the flag set above
                // has changed.
                default:
                    break;
            }

        }
    }
}
