/*
 * Touch handler for the row of filter tabs on the chats screen. On ACTION_DOWN it picks a tab from
 * the touched view's id. It paints that tab with the selected background, icon and white label,
 * and resets the other five tabs to the plain background, plain icon and black label. It then
 * either filters the chat list by a type code or shows a status page. The Sina and Taobao tabs
 * first read the sync and binding flags in BasicDataManager to choose between a not-logged-in
 * message, a checking spinner, a bind prompt or the filtered list.
 */
package com.gexin.im.ui.chats;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.gexin.im.R;

import im.gexin.talk.contact2.BasicDataManager;
import im.gexin.talk.contact2.ResourceHolder;

class FilterTabTouchListener implements View.OnTouchListener {
	final ChatsFragment owner;

	FilterTabTouchListener(ChatsFragment owner) {
		this.owner = owner;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Only ACTION_DOWN changes tabs, so the switch runs once per gesture. Move and up events
		// skip it but still reach the scroll check and are consumed.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Each tab has two ids, paired in the case labels from 13/14 through 23/24, and either
			// id selects the same tab. Any other id changes no styling.
			switch (view.getId()) {
			case 13:
			case 14:
				// All six tabs are restyled on every selection, so exactly one shows the selected
				// look no matter which tab was selected before.
				this.owner.filterAll.setBackgroundResource(R.drawable.filter_bg_sel);
				this.owner.filterAllIcon.setImageResource(R.drawable.filter_all_sel);
				this.owner.filterAllLabel.setTextColor(Color.WHITE);
				this.owner.filterGexin.setBackgroundResource(R.drawable.filter_bg);
				this.owner.filterGexinIcon.setImageResource(R.drawable.filter_gexin);
				this.owner.filterGexinLabel.setTextColor(Color.BLACK);
				this.owner.filterGroup.setBackgroundResource(R.drawable.filter_bg);
				this.owner.filterGroupIcon.setImageResource(R.drawable.filter_group);
				this.owner.filterGroupLabel.setTextColor(Color.BLACK);
				this.owner.filterSina.setBackgroundResource(R.drawable.filter_bg);
				this.owner.filterSinaIcon.setImageResource(R.drawable.filter_sina);
				this.owner.filterSinaLabel.setTextColor(Color.BLACK);
				this.owner.filterTaobao.setBackgroundResource(R.drawable.filter_bg);
				this.owner.filterTaobaoIcon.setImageResource(R.drawable.filter_taobao);
				this.owner.filterTaobaoLabel.setTextColor(Color.BLACK);
				this.owner.filterBlacklist.setBackgroundResource(R.drawable.filter_bg);
				this.owner.filterBlacklistIcon.setImageResource(R.drawable.filter_blacklist);
				this.owner.filterBlacklistLabel.setTextColor(Color.BLACK);
				// The all tab passes type -1. Page 10 is the page chosen by every branch that
				// calls filterByType.
				this.owner.filterByType(-1);
				this.owner.setCurrentPage(10);
				break;
			case 15:
			case 16:
				this.owner.filterGexin.setBackgroundResource(R.drawable.filter_bg_sel);
				this.owner.filterGexinIcon.setImageResource(R.drawable.filter_gexin_sel);
				this.owner.filterGexinLabel.setTextColor(Color.WHITE);
				this.owner.filterAll.setBackgroundResource(R.drawable.filter_bg);
				this.owner.filterAllIcon.setImageResource(R.drawable.filter_all);
				this.owner.filterAllLabel.setTextColor(Color.BLACK);
				this.owner.filterGroup.setBackgroundResource(R.drawable.filter_bg);
				this.owner.filterGroupIcon.setImageResource(R.drawable.filter_group);
				this.owner.filterGroupLabel.setTextColor(Color.BLACK);
				this.owner.filterSina.setBackgroundResource(R.drawable.filter_bg);
				this.owner.filterSinaIcon.setImageResource(R.drawable.filter_sina);
				this.owner.filterSinaLabel.setTextColor(Color.BLACK);
				this.owner.filterTaobao.setBackgroundResource(R.drawable.filter_bg);
				this.owner.filterTaobaoIcon.setImageResource(R.drawable.filter_taobao);
				this.owner.filterTaobaoLabel.setTextColor(Color.BLACK);
				this.owner.filterBlacklist.setBackgroundResource(R.drawable.filter_bg);
				this.owner.filterBlacklistIcon.setImageResource(R.drawable.filter_blacklist);
				this.owner.filterBlacklistLabel.setTextColor(Color.BLACK);
				// The Gexin tab filters with type 2 and shows page 10.
				this.owner.filterByType(2);
				this.owner.setCurrentPage(10);
				break;
			case 17:
			case 18:
				this.owner.filterGroup.setBackgroundResource(R.drawable.filter_bg_sel);
				this.owner.filterGroupIcon.setImageResource(R.drawable.filter_group_sel);
				this.owner.filterGroupLabel.setTextColor(Color.WHITE);
				this.owner.filterSina.setBackgroundResource(R.drawable.filter_bg);
				this.owner.filterSinaIcon.setImageResource(R.drawable.filter_sina);
				this.owner.filterSinaLabel.setTextColor(Color.BLACK);
				this.owner.filterGexin.setBackgroundResource(R.drawable.filter_bg);
				this.owner.filterGexinIcon.setImageResource(R.drawable.filter_gexin);
				this.owner.filterGexinLabel.setTextColor(Color.BLACK);
				this.owner.filterAll.setBackgroundResource(R.drawable.filter_bg);
				this.owner.filterAllIcon.setImageResource(R.drawable.filter_all);
				this.owner.filterAllLabel.setTextColor(Color.BLACK);
				this.owner.filterTaobao.setBackgroundResource(R.drawable.filter_bg);
				this.owner.filterTaobaoIcon.setImageResource(R.drawable.filter_taobao);
				this.owner.filterTaobaoLabel.setTextColor(Color.BLACK);
				this.owner.filterBlacklist.setBackgroundResource(R.drawable.filter_bg);
				this.owner.filterBlacklistIcon.setImageResource(R.drawable.filter_blacklist);
				this.owner.filterBlacklistLabel.setTextColor(Color.BLACK);
				// The group tab does not call filterByType; it only selects page 11.
				this.owner.setCurrentPage(11);
				break;
			case 19:
			case 20:
				this.owner.filterSina.setBackgroundResource(R.drawable.filter_bg_sel);
				this.owner.filterSinaIcon.setImageResource(R.drawable.filter_sina_sel);
				this.owner.filterSinaLabel.setTextColor(Color.WHITE);
				this.owner.filterGroup.setBackgroundResource(R.drawable.filter_bg);
				this.owner.filterGroupIcon.setImageResource(R.drawable.filter_group);
				this.owner.filterGroupLabel.setTextColor(Color.BLACK);
				this.owner.filterGexin.setBackgroundResource(R.drawable.filter_bg);
				this.owner.filterGexinIcon.setImageResource(R.drawable.filter_gexin);
				this.owner.filterGexinLabel.setTextColor(Color.BLACK);
				this.owner.filterAll.setBackgroundResource(R.drawable.filter_bg);
				this.owner.filterAllIcon.setImageResource(R.drawable.filter_all);
				this.owner.filterAllLabel.setTextColor(Color.BLACK);
				this.owner.filterTaobao.setBackgroundResource(R.drawable.filter_bg);
				this.owner.filterTaobaoIcon.setImageResource(R.drawable.filter_taobao);
				this.owner.filterTaobaoLabel.setTextColor(Color.BLACK);
				this.owner.filterBlacklist.setBackgroundResource(R.drawable.filter_bg);
				this.owner.filterBlacklistIcon.setImageResource(R.drawable.filter_blacklist);
				this.owner.filterBlacklistLabel.setTextColor(Color.BLACK);
				// The Sina tab has three outcomes. If statusSms is still FLAG_NONE, isSynced picks
				// which checking message to show. If the status is known but bindSina is false,
				// the weiboScroll view is shown. If bindSina is true, the list is filtered with
				// type 3 on page 10.
				if (BasicDataManager.statusSms == BasicDataManager.FLAG_NONE) {
					// Not synced: the checking panel shows the un_login text with its progress
					// spinner hidden, on page 12.
					if (!BasicDataManager.isSynced) {
						this.owner.weiboScroll.setVisibility(View.GONE);
						this.owner.weiboChecking.setVisibility(View.VISIBLE);
						this.owner.weiboCheckProgress.setVisibility(View.GONE);
						this.owner.weiboCheckText.setText(ResourceHolder.resources.getString(R.string.un_login));
						this.owner.setCurrentPage(12);
					} else {
						// Synced but the status is still unknown: the checking panel shows its
						// spinner and the checking_bind text, on page 12.
						this.owner.weiboScroll.setVisibility(View.GONE);
						this.owner.weiboChecking.setVisibility(View.VISIBLE);
						this.owner.weiboCheckProgress.setVisibility(View.VISIBLE);
						this.owner.weiboCheckText.setText(ResourceHolder.resources.getString(R.string.checking_bind));
						this.owner.setCurrentPage(12);
					}
				} else if (!BasicDataManager.bindSina) {
					// Status known but not bound: weiboScroll is shown in place of the checking
					// panel, still on page 12.
					this.owner.weiboScroll.setVisibility(View.VISIBLE);
					this.owner.weiboChecking.setVisibility(View.GONE);
					this.owner.setCurrentPage(12);
				} else {
					this.owner.filterByType(3);
					this.owner.setCurrentPage(10);
				}
				break;
			case 21:
			case 22:
				this.owner.filterTaobao.setBackgroundResource(R.drawable.filter_bg_sel);
				this.owner.filterTaobaoIcon.setImageResource(R.drawable.filter_taobao_sel);
				this.owner.filterTaobaoLabel.setTextColor(Color.WHITE);
				this.owner.filterSina.setBackgroundResource(R.drawable.filter_bg);
				this.owner.filterSinaIcon.setImageResource(R.drawable.filter_sina);
				this.owner.filterSinaLabel.setTextColor(Color.BLACK);
				this.owner.filterBlacklist.setBackgroundResource(R.drawable.filter_bg);
				this.owner.filterBlacklistIcon.setImageResource(R.drawable.filter_blacklist);
				this.owner.filterBlacklistLabel.setTextColor(Color.BLACK);
				this.owner.filterGroup.setBackgroundResource(R.drawable.filter_bg);
				this.owner.filterGroupIcon.setImageResource(R.drawable.filter_group);
				this.owner.filterGroupLabel.setTextColor(Color.BLACK);
				this.owner.filterGexin.setBackgroundResource(R.drawable.filter_bg);
				this.owner.filterGexinIcon.setImageResource(R.drawable.filter_gexin);
				this.owner.filterGexinLabel.setTextColor(Color.BLACK);
				this.owner.filterAll.setBackgroundResource(R.drawable.filter_bg);
				this.owner.filterAllIcon.setImageResource(R.drawable.filter_all);
				this.owner.filterAllLabel.setTextColor(Color.BLACK);
				// The Taobao tab follows the same three states, keyed on statusFlags and
				// bindQq. It uses page 13, checking_subscribe, and filter type 4.
				if (BasicDataManager.statusFlags == BasicDataManager.FLAG_NONE) {
					if (!BasicDataManager.isSynced) {
						// The views switch the same way as in the Sina branch, applied to the
						// taobao checking panel, spinner and text.
						this.owner.taobaoBindLayout.setVisibility(View.GONE);
						this.owner.taobaoChecking.setVisibility(View.VISIBLE);
						this.owner.taobaoCheckProgress.setVisibility(View.GONE);
						this.owner.taobaoCheckText.setText(ResourceHolder.resources.getString(R.string.un_login));
						this.owner.setCurrentPage(13);
					} else {
						this.owner.taobaoBindLayout.setVisibility(View.GONE);
						this.owner.taobaoChecking.setVisibility(View.VISIBLE);
						this.owner.taobaoCheckProgress.setVisibility(View.VISIBLE);
						this.owner.taobaoCheckText.setText(ResourceHolder.resources.getString(R.string.checking_subscribe));
						this.owner.setCurrentPage(13);
					}
				} else if (!BasicDataManager.bindQq) {
					// Known status without bindQq shows taobaoBindLayout and hides the checking
					// panel.
					this.owner.taobaoBindLayout.setVisibility(View.VISIBLE);
					this.owner.taobaoChecking.setVisibility(View.GONE);
					this.owner.setCurrentPage(13);
				} else {
					this.owner.filterByType(4);
					this.owner.setCurrentPage(10);
				}
				break;
			case 23:
			case 24:
				this.owner.filterBlacklist.setBackgroundResource(R.drawable.filter_bg_sel);
				this.owner.filterBlacklistIcon.setImageResource(R.drawable.filter_blacklist_sel);
				this.owner.filterBlacklistLabel.setTextColor(Color.WHITE);
				this.owner.filterAll.setBackgroundResource(R.drawable.filter_bg);
				this.owner.filterAllIcon.setImageResource(R.drawable.filter_all);
				this.owner.filterAllLabel.setTextColor(Color.BLACK);
				this.owner.filterGexin.setBackgroundResource(R.drawable.filter_bg);
				this.owner.filterGexinIcon.setImageResource(R.drawable.filter_gexin);
				this.owner.filterGexinLabel.setTextColor(Color.BLACK);
				this.owner.filterGroup.setBackgroundResource(R.drawable.filter_bg);
				this.owner.filterGroupIcon.setImageResource(R.drawable.filter_group);
				this.owner.filterGroupLabel.setTextColor(Color.BLACK);
				this.owner.filterSina.setBackgroundResource(R.drawable.filter_bg);
				this.owner.filterSinaIcon.setImageResource(R.drawable.filter_sina);
				this.owner.filterSinaLabel.setTextColor(Color.BLACK);
				this.owner.filterTaobao.setBackgroundResource(R.drawable.filter_bg);
				this.owner.filterTaobaoIcon.setImageResource(R.drawable.filter_taobao);
				this.owner.filterTaobaoLabel.setTextColor(Color.BLACK);
				// The blacklist tab filters with type 7 and shows page 10.
				this.owner.filterByType(7);
				this.owner.setCurrentPage(10);
				break;
			}
		}
		// Runs for every touch event, not only ACTION_DOWN. scrollToTop is called only while the
		// list's first visible position is 0; otherwise the scroll position stays as it is.
		if (this.owner.chatsList.getFirstVisiblePosition() == 0) {
			this.owner.scrollToTop();
		}
		// Returning true consumes every event, so the touched view's own touch and click handling
		// does not run.
		return true;
	}
}
