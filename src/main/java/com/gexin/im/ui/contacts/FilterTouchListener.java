/*
 * Touch handler for the five filter buttons on the contacts page, where each case accepts two view
 * ids. On press it highlights the touched button and resets the other four. It then stores the
 * chosen mode in page.filterMode and shows the matching content: the contact list with search bar
 * and index for the list modes, the group panel for groups, or one of three weibo layouts. The
 * list modes fill the list through loadContactsByType with the same number as the mode.
 * FilterToggleListener later reads filterMode to restyle the buttons and pick its follow-up when
 * the filter reopens.
 */
package com.gexin.im.ui.contacts;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.gexin.im.R;

import im.gexin.talk.contact2.BasicDataManager;
import im.gexin.talk.contact2.FriendManager;

class FilterTouchListener implements View.OnTouchListener {
    final ContactsPage page;

    FilterTouchListener(ContactsPage page) {
        this.page = page;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Acts on ACTION_DOWN only, so the filter changes as soon as the finger lands.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // An id not listed here falls to default and changes nothing, and the event is still
            // reported as consumed below.
            switch(view.getId()) {
                // Ids 59 and 60 select the all filter, stored as mode 1.
                case 59:
                case 60:
                    // The pressed button gets filter_bg_sel, its _sel icon and white text.
                    // The other four are reset to filter_bg, the plain icon and black text.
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
                    // List modes hide the weibo and group panels and
                    // show the list, search bar and index.
                    this.page.weiboLayout.setVisibility(View.GONE);
                    this.page.groupLayout.setVisibility(View.GONE);
                    this.page.contactsList.setVisibility(View.VISIBLE);
                    this.page.searchBar.setVisibility(View.VISIBLE);
                    this.page.contactIndex.setVisibility(View.VISIBLE);
                    // filterMode is set before loading, so FilterToggleListener sees the new mode
                    // the next time the filter is toggled.
                    this.page.filterMode = 1;
                    // The footer is removed in the three plain list modes, and the weibo list
                    // branch below is the only place here that adds it, so moving from weibo to a
                    // list mode drops it; the count check avoids removing a footer that is not
                    // attached.
                    if (this.page.contactsList.getFooterViewsCount() > 0) {
                        this.page.contactsList.removeFooterView(this.page.footerLayout);
                    }

                    // The type passed to loadContactsByType equals the stored mode: 1 here, 2 and
                    // 3 in the next two cases, and 4 in the weibo list branch.
                    this.page.loadContactsByType(1);
                    break;
                // Ids 61 and 62 select the phone filter, mode 2; styling, panels and footer follow
                // the mode 1 pattern with the phone button highlighted.
                case 61:
                case 62:
                    this.page.phoneFilterLayout.setBackgroundResource(R.drawable.filter_bg_sel);
                    this.page.phoneFilterIcon.setImageResource(R.drawable.filter_phone_sel);
                    this.page.phoneFilterText.setTextColor(Color.WHITE);
                    this.page.allFilterLayout.setBackgroundResource(R.drawable.filter_bg);
                    this.page.allFilterIcon.setImageResource(R.drawable.contact_filter_all);
                    this.page.allFilterText.setTextColor(Color.BLACK);
                    this.page.gexinFilterLayout.setBackgroundResource(R.drawable.filter_bg);
                    this.page.gexinFilterIcon.setImageResource(R.drawable.filter_gexin);
                    this.page.gexinFilterText.setTextColor(Color.BLACK);
                    this.page.groupFilterLayout.setBackgroundResource(R.drawable.filter_bg);
                    this.page.groupFilterIcon.setImageResource(R.drawable.filter_group);
                    this.page.groupFilterText.setTextColor(Color.BLACK);
                    this.page.weiboFilterLayout.setBackgroundResource(R.drawable.filter_bg);
                    this.page.weiboFilterIcon.setImageResource(R.drawable.filter_sina);
                    this.page.weiboFilterText.setTextColor(Color.BLACK);
                    this.page.weiboLayout.setVisibility(View.GONE);
                    this.page.groupLayout.setVisibility(View.GONE);
                    this.page.contactsList.setVisibility(View.VISIBLE);
                    this.page.searchBar.setVisibility(View.VISIBLE);
                    this.page.contactIndex.setVisibility(View.VISIBLE);
                    this.page.filterMode = 2;
                    if (this.page.contactsList.getFooterViewsCount() > 0) {
                        this.page.contactsList.removeFooterView(this.page.footerLayout);
                    }

                    this.page.loadContactsByType(2);
                    break;
                // Ids 63 and 64 select the gexin filter, mode 3, with the same pattern as the two
                // list modes above.
                case 63:
                case 64:
                    this.page.gexinFilterLayout.setBackgroundResource(R.drawable.filter_bg_sel);
                    this.page.gexinFilterIcon.setImageResource(R.drawable.filter_gexin_sel);
                    this.page.gexinFilterText.setTextColor(Color.WHITE);
                    this.page.allFilterLayout.setBackgroundResource(R.drawable.filter_bg);
                    this.page.allFilterIcon.setImageResource(R.drawable.contact_filter_all);
                    this.page.allFilterText.setTextColor(Color.BLACK);
                    this.page.phoneFilterLayout.setBackgroundResource(R.drawable.filter_bg);
                    this.page.phoneFilterIcon.setImageResource(R.drawable.filter_phone);
                    this.page.phoneFilterText.setTextColor(Color.BLACK);
                    this.page.groupFilterLayout.setBackgroundResource(R.drawable.filter_bg);
                    this.page.groupFilterIcon.setImageResource(R.drawable.filter_group);
                    this.page.groupFilterText.setTextColor(Color.BLACK);
                    this.page.weiboFilterLayout.setBackgroundResource(R.drawable.filter_bg);
                    this.page.weiboFilterIcon.setImageResource(R.drawable.filter_sina);
                    this.page.weiboFilterText.setTextColor(Color.BLACK);
                    this.page.weiboLayout.setVisibility(View.GONE);
                    this.page.groupLayout.setVisibility(View.GONE);
                    this.page.contactsList.setVisibility(View.VISIBLE);
                    this.page.searchBar.setVisibility(View.VISIBLE);
                    this.page.contactIndex.setVisibility(View.VISIBLE);
                    this.page.filterMode = 3;
                    if (this.page.contactsList.getFooterViewsCount() > 0) {
                        this.page.contactsList.removeFooterView(this.page.footerLayout);
                    }

                    this.page.loadContactsByType(3);
                    break;
                // Ids 67 and 68 select the group filter, stored as mode 5 and not 4; these numbers
                // must match the cases in FilterToggleListener.
                case 67:
                case 68:
                    this.page.groupFilterLayout.setBackgroundResource(R.drawable.filter_bg_sel);
                    this.page.groupFilterIcon.setImageResource(R.drawable.filter_group_sel);
                    this.page.groupFilterText.setTextColor(Color.WHITE);
                    this.page.allFilterLayout.setBackgroundResource(R.drawable.filter_bg);
                    this.page.allFilterIcon.setImageResource(R.drawable.contact_filter_all);
                    this.page.allFilterText.setTextColor(Color.BLACK);
                    this.page.gexinFilterLayout.setBackgroundResource(R.drawable.filter_bg);
                    this.page.gexinFilterIcon.setImageResource(R.drawable.filter_gexin);
                    this.page.gexinFilterText.setTextColor(Color.BLACK);
                    this.page.phoneFilterLayout.setBackgroundResource(R.drawable.filter_bg);
                    this.page.phoneFilterIcon.setImageResource(R.drawable.filter_phone);
                    this.page.phoneFilterText.setTextColor(Color.BLACK);
                    this.page.weiboFilterLayout.setBackgroundResource(R.drawable.filter_bg);
                    this.page.weiboFilterIcon.setImageResource(R.drawable.filter_sina);
                    this.page.weiboFilterText.setTextColor(Color.BLACK);
                    // Group mode neither loads contacts nor touches the footer; it shows only the
                    // group panel, hides the list, search bar, index and weibo panel, and calls
                    // setCurrentPage(11) on the page.
                    this.page.filterMode = 5;
                    this.page.groupLayout.setVisibility(View.VISIBLE);
                    this.page.weiboLayout.setVisibility(View.GONE);
                    this.page.contactsList.setVisibility(View.GONE);
                    this.page.searchBar.setVisibility(View.GONE);
                    this.page.contactIndex.setVisibility(View.GONE);
                    this.page.setCurrentPage(11);
                    break;
                // Ids 69 and 70 select weibo, stored as mode 4, and choose one of three layouts
                // from the binding flag and the friend count.
                case 69:
                case 70:
                    this.page.weiboFilterLayout.setBackgroundResource(R.drawable.filter_bg_sel);
                    this.page.weiboFilterIcon.setImageResource(R.drawable.filter_sina_sel);
                    this.page.weiboFilterText.setTextColor(Color.WHITE);
                    this.page.groupFilterLayout.setBackgroundResource(R.drawable.filter_bg);
                    this.page.groupFilterIcon.setImageResource(R.drawable.filter_group);
                    this.page.groupFilterText.setTextColor(Color.BLACK);
                    this.page.allFilterLayout.setBackgroundResource(R.drawable.filter_bg);
                    this.page.allFilterIcon.setImageResource(R.drawable.contact_filter_all);
                    this.page.allFilterText.setTextColor(Color.BLACK);
                    this.page.gexinFilterLayout.setBackgroundResource(R.drawable.filter_bg);
                    this.page.gexinFilterIcon.setImageResource(R.drawable.filter_gexin);
                    this.page.gexinFilterText.setTextColor(Color.BLACK);
                    this.page.phoneFilterLayout.setBackgroundResource(R.drawable.filter_bg);
                    this.page.phoneFilterIcon.setImageResource(R.drawable.filter_phone);
                    this.page.phoneFilterText.setTextColor(Color.BLACK);
                    this.page.filterMode = 4;
                    // bindSina false: the weibo panel shows weiboView with weiboScroll and hides
                    // weiboImportView and weiboCheckingLayout, along with the list, group panel,
                    // search bar and index.
                    if (!BasicDataManager.bindSina) {
                        this.page.weiboLayout.setVisibility(View.VISIBLE);
                        this.page.weiboView.setVisibility(View.VISIBLE);
                        this.page.weiboImportView.setVisibility(View.GONE);
                        this.page.contactsList.setVisibility(View.GONE);
                        this.page.groupLayout.setVisibility(View.GONE);
                        this.page.searchBar.setVisibility(View.GONE);
                        this.page.contactIndex.setVisibility(View.GONE);
                        this.page.weiboScroll.setVisibility(View.VISIBLE);
                        this.page.weiboCheckingLayout.setVisibility(View.GONE);
                    } else if (FriendManager.getInstance().getFriendCount(3) == 0) {
                        this.page.weiboLayout.setVisibility(View.VISIBLE);
                        this.page.weiboView.setVisibility(View.GONE);
                        this.page.weiboImportView.setVisibility(View.VISIBLE);
                        this.page.contactsList.setVisibility(View.GONE);
                        this.page.groupLayout.setVisibility(View.GONE);
                        this.page.searchBar.setVisibility(View.GONE);
                        this.page.contactIndex.setVisibility(View.GONE);
                    } else {
                        this.page.weiboLayout.setVisibility(View.GONE);
                        this.page.contactsList.setVisibility(View.VISIBLE);
                        this.page.groupLayout.setVisibility(View.GONE);
                        this.page.searchBar.setVisibility(View.VISIBLE);
                        this.page.contactIndex.setVisibility(View.VISIBLE);
                        // addFooterView runs only when no footer is attached, so repeated presses
                        // add the footer once.
                        if (this.page.contactsList.getFooterViewsCount() == 0) {
                            this.page.contactsList.addFooterView(this.page.footerLayout);
                        }

                        this.page.loadContactsByType(4);
                    }
                    break;
                default:
                    break;
            }
        }

        // Returns true for every event, including the moves and ups the code ignores, so the touch
        // is consumed and click listeners on these views do not fire.
        return true;
    }
}
