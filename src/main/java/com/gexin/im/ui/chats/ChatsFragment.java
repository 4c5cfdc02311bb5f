/*
 * Builds and runs the chat list screen: createView inflates the layout, gives the list a search
 * header and a loading footer, builds the filter panel tiles and wires the bottom tab buttons.
 * Numeric codes passed to setCurrentPage swap the list, group, weibo and taobao panels, reload
 * adapter.items from ContactDirectory, refresh badges or re-apply text. Paging state is shared by
 * onScroll, onScrollStateChanged, setFooterEnabled and loadMore: canLoadMore, nearBottom and
 * requesting decide when a cmd 10 bundle is broadcast for more chats. toggleFilter flips
 * filterOpen and passes the old value to applyFilterVisibility, which animates the side panel and
 * turns paging off while it is open. View fields and the adapter stay null until createView runs,
 * so it must come first.
 */
package com.gexin.im.ui.chats;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gexin.im.GexinMainActivity;
import com.gexin.im.R;
import com.gexin.im.ui.AppConfig;
import com.gexin.im.ui.DialogHelper;
import com.gexin.im.ui.IndicatorView;
import com.gexin.im.ui.calllog.DialPage;
import im.gexin.talk.contact.Conversation;
import im.gexin.talk.contact2.BasicDataManager;
import im.gexin.talk.contact2.ContactDirectory;
import im.gexin.talk.contact2.ResourceHolder;
import tina.core.contact.CallLogManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Implements OnScrollListener to drive paging, and IndicatorView so the host can get the root view
 * and call show, hide and setCurrentPage.
 */
public class ChatsFragment implements AbsListView.OnScrollListener, IndicatorView {

	public RelativeLayout rootView;
	RelativeLayout adLayout;
	TextView adText;
	ImageButton adCloseButton;
	public ListView chatsList;
	LinearLayout headerView;
	public EditText searchEdit;
	/**
	 * The same instance is removed and re-added each time paging is switched, and setFooterEnabled
	 * compares its adapter position with the last visible position.
	 */
	View footerView;
	TextView loadingText;
	/**
	 * Whether scrolling may trigger loads; only setFooterEnabled writes it, and onScroll reads it
	 * through canLoadMore().
	 */
	private boolean canLoadMore = true;
	/**
	 * True from a loadMore broadcast until the next setFooterEnabled call, so at most one page
	 * request is outstanding.
	 */
	boolean requesting;
	/**
	 * Set by onScroll when the last position is on screen; onScrollStateChanged acts on it once
	 * scrolling stops.
	 */
	boolean nearBottom;
	RelativeLayout bodyLayout;
	public LinearLayout listLayout;
	TextView titleText;
	ImageView onlineIcon;
	GexinMainActivity activity;
	TextView unreadCountText;
	public LinearLayout leftLayout;
	RelativeLayout groupLayout;
	RelativeLayout weiboLayout;
	RelativeLayout taobaoLayout;
	View.OnTouchListener filterTouchListener;
	public RelativeLayout filterAll;
	public RelativeLayout filterGexin;
	public RelativeLayout filterGroup;
	public RelativeLayout filterSina;
	public RelativeLayout filterTaobao;
	public RelativeLayout filterBlacklist;
	public ImageView filterAllIcon;
	public ImageView filterGexinIcon;
	public ImageView filterGroupIcon;
	public ImageView filterSinaIcon;
	public ImageView filterTaobaoIcon;
	public ImageView filterBlacklistIcon;
	public TextView filterAllLabel;
	public TextView filterGexinLabel;
	public TextView filterGroupLabel;
	public TextView filterSinaLabel;
	public TextView filterTaobaoLabel;
	public TextView filterBlacklistLabel;
	/**
	 * Whether the side filter panel is out; toggleFilter flips it and setCurrentPage cases 0, 1
	 * and 4 force it back to false.
	 */
	public boolean filterOpen;
	/**
	 * Filter last applied by filterByType; -1 means no filter, as set in the constructor and by
	 * setCurrentPage cases 0 and 1.
	 */
	public int filterType;
	/**
	 * Its items list is replaced wholesale by setCurrentPage, filterByType and
	 * applyFilterVisibility.
	 */
	ChatListAdapter adapter;
	public RelativeLayout bottomBar;
	private ImageButton newMsgButton;
	TextView missedCallText;
	TextView unreadMsgText;
	TextView newAppText;
	Button chatsTabButton;
	Button contactsTabButton;
	Button settingsTabButton;
	Button dialTabButton;
	/**
	 * Null until createProgressDialog runs.
	 */
	public ProgressDialog progressDialog;
	/**
	 * Left edge of onlineIcon, captured in setCurrentPage cases 0, 1, 4 and 9 and passed to
	 * showCircleGuide by toggleFilter; it stays 0 until one of those cases runs.
	 */
	int iconLeft;
	public ImageButton filterButton;
	TextView weiboTopic;
	Button weiboLoginButton;
	TextView weiboRegister;
	TextView weiboUser;
	ScrollView weiboScroll;
	RelativeLayout weiboChecking;
	ProgressBar weiboCheckProgress;
	TextView weiboCheckText;
	TextView taobaoTopic;
	TextView taobaoRemark;
	Button subscribeButton;
	RelativeLayout taobaoBindLayout;
	RelativeLayout taobaoChecking;
	ProgressBar taobaoCheckProgress;
	TextView taobaoCheckText;

	public ChatsFragment(GexinMainActivity activity) {
		// The touch listener is built here rather than in createView because initFilterViews
		// attaches it to every filter tile and icon while createView runs.
		this.filterTouchListener = new FilterTabTouchListener(this);
		this.filterType = -1;
		this.activity = activity;
	}

	/**
	 * Re-reads the weibo and taobao texts from ResourceHolder.resources for setCurrentPage case 9.
	 * initFilterViews looks up these views right after creating the filter tiles, so a non-null
	 * filterSina or filterTaobao means those lookups have run.
	 */
	private void applyLocalizedText() {
		if (this.filterSina != null) {
			this.weiboTopic.setText(
					ResourceHolder.resources.getString(R.string.weibo_topic));
			this.weiboLoginButton.setText(ResourceHolder.resources
					.getString(R.string.sina_login));
			// The register text is wrapped in u tags and passed through Html.fromHtml so it shows
			// underlined, matching initFilterViews.
			this.weiboRegister.setText(
					Html.fromHtml("<u>" + ResourceHolder.resources
							.getString(R.string.sina_register) + "</u>"));
			this.weiboUser.setText(
					ResourceHolder.resources.getString(R.string.sina_user));
		}
		if (this.filterTaobao != null) {
			this.taobaoTopic.setText(ResourceHolder.resources
					.getString(R.string.taobao_topic));
			this.subscribeButton.setText(
					ResourceHolder.resources.getString(R.string.subscribe));
			this.taobaoRemark.setText(
					ResourceHolder.resources.getString(R.string.taobao_ps));
		}
	}

	@Override
	public final View getIndicatorView() {
		// Null until createView has run.
		return this.rootView;
	}

	/**
	 * Order matters here. leftLayout must be found before initFilterViews, which adds the filter
	 * tiles to it. rootView must also exist by then, because initFilterViews looks up the weibo
	 * and taobao views inside it.
	 */
	public final View createView(Context context) {
		this.rootView = ((RelativeLayout) LayoutInflater
				.from(context).inflate(R.layout.chats, null));
		this.headerView = ((LinearLayout) LayoutInflater
				.from(context).inflate(R.layout.chats_listview_headerview,
						null));
		this.leftLayout = ((LinearLayout) this.rootView
				.findViewById(R.id.left_layout));
		initFilterViews(context);
		this.onlineIcon = ((ImageView) this.rootView
				.findViewById(R.id.online));
		this.titleText = ((TextView) this.rootView.findViewById(
				R.id.title));
		// Caps the title width at 40% of AppConfig.displayWidth. For example, 480 gives 192 pixels.
		this.titleText.setMaxWidth((int) (AppConfig.displayWidth * 0.4D));
		this.titleText.setOnClickListener(
				new GenericActionClickListener(this));
		this.unreadCountText = ((TextView) this.rootView
				.findViewById(R.id.unread_counts));
		this.filterButton = ((ImageButton) this.rootView
				.findViewById(R.id.filter));
		this.filterButton
				.setOnClickListener(new ToggleClickListener(this));
		this.newMsgButton = ((ImageButton) this.rootView
				.findViewById(R.id.new_msg));
		this.newMsgButton
				.setOnClickListener(new ReportClickListener(this));
		this.bodyLayout = ((RelativeLayout) this.rootView
				.findViewById(R.id.chats_body_layout));
		this.listLayout = ((LinearLayout) this.rootView
				.findViewById(R.id.chats_list_layout));
		this.adLayout = ((RelativeLayout) this.rootView
				.findViewById(R.id.ad_layout));
		this.adLayout.setOnClickListener(
				new ResetClickListener(this));
		this.adText = ((TextView) this.rootView
				.findViewById(R.id.ad_text));
		this.adCloseButton = ((ImageButton) this.rootView
				.findViewById(R.id.ad_close));
		this.adCloseButton.setOnClickListener(
				new HideViewClickListener(this));
		this.chatsList = ((ListView) this.rootView
				.findViewById(R.id.chats_list));
		// list footer with a spinner, shown while more chats are loaded
		LinearLayout footer=new LinearLayout(context);
		footer.setOrientation(LinearLayout.VERTICAL);
		footer.setGravity(Gravity.CENTER);
		LinearLayout loading =new LinearLayout(context);
		loading.setOrientation(LinearLayout.HORIZONTAL);
		loading.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams lParams1=new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT,android.R.attr.listPreferredItemHeight);
		loading.setLayoutParams(lParams1);

		ProgressBar progressBar=new ProgressBar(context);
		progressBar.setIndeterminate(true);
		progressBar.setPadding(0, 0, 15, 0);
		LinearLayout.LayoutParams lParams2=new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
		loading.addView(progressBar,lParams2);
		this.loadingText=new TextView(context);
		this.loadingText.setText(context.getString(
				R.string.loading));
		this.loadingText.setGravity(Gravity.CENTER_VERTICAL);
		android.widget.LinearLayout.LayoutParams lParams3=new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT,android.widget.LinearLayout.LayoutParams.MATCH_PARENT);
		loading.addView(loadingText,lParams3);
		android.widget.LinearLayout.LayoutParams lParams4=new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
		footer.addView(loading,lParams4);
		footerView=footer;
		this.groupLayout = ((RelativeLayout) this.rootView
				.findViewById(R.id.group_layout));
		this.weiboLayout = ((RelativeLayout) this.rootView
				.findViewById(R.id.weibo_layout));
		this.weiboScroll = ((ScrollView) this.rootView
				.findViewById(R.id.weibo_scroll));
		this.weiboChecking = ((RelativeLayout) this.rootView
				.findViewById(R.id.weibo_checking));
		this.weiboCheckProgress = ((ProgressBar) this.rootView
				.findViewById(R.id.check_weibo_progress));
		this.weiboCheckText = ((TextView) this.rootView
				.findViewById(R.id.checking_bind));
		this.taobaoLayout = ((RelativeLayout) this.rootView
				.findViewById(R.id.taobao_layout));
		this.taobaoBindLayout = ((RelativeLayout) this.rootView
				.findViewById(R.id.bind_taobao));
		this.taobaoCheckProgress = ((ProgressBar) this.rootView
				.findViewById(R.id.check_taobao_progress));
		this.taobaoChecking = ((RelativeLayout) this.rootView
				.findViewById(R.id.taobao_checking));
		this.taobaoCheckText = ((TextView) this.rootView
				.findViewById(R.id.check_taobao_bind));
		// Header and footer are added before setAdapter because older ListView versions reject
		// addHeaderView and addFooterView once an adapter is set. The header takes position 0, so
		// chat rows start at position 1.
		this.chatsList.addFooterView(this.footerView);
		this.chatsList.addHeaderView(this.headerView);
		this.chatsList.setOnScrollListener(this);
		this.adapter = new ChatListAdapter(context);
		// The adapter keeps a back reference to this fragment through host.
		this.adapter.host = this;
		this.chatsList.setAdapter(this.adapter);
		this.searchEdit = ((EditText) this.headerView
				.findViewById(R.id.search_edit));
		this.searchEdit.addTextChangedListener(
				new SearchWatcher(this));
		this.bottomBar = ((RelativeLayout) this.rootView
				.findViewById(R.id.bottom));
		this.missedCallText = ((TextView) this.rootView
				.findViewById(R.id.missed_call));
		this.unreadMsgText = ((TextView) this.rootView
				.findViewById(R.id.unread_msg));
		this.newAppText = ((TextView) this.rootView
				.findViewById(R.id.new_app));
		this.chatsTabButton = ((Button) this.rootView
				.findViewById(R.id.id_bottom_chats_button));
		// Only the chats tab button is drawn in its selected state, with the selected icon, the
		// selected background and white text.
		this.chatsTabButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_chats_sel, 0, 0);
		this.chatsTabButton.setBackgroundResource(R.drawable.home_btn_bg_s);
		this.chatsTabButton
				.setOnClickListener(new ComposeClick(this));
		
		this.chatsTabButton.setTextColor(android.graphics.Color.WHITE);
		this.contactsTabButton = ((Button) this.rootView
				.findViewById(R.id.id_bottom_contacts_button));
		this.contactsTabButton
				.setOnClickListener(new RefreshClick(this));
		this.settingsTabButton = ((Button) this.rootView
				.findViewById(R.id.id_bottom_settings_button));
		this.settingsTabButton
				.setOnClickListener(new ClearClick(this));
		this.dialTabButton = ((Button) this.rootView
				.findViewById(R.id.id_bottom_dial_button));
		this.dialTabButton.setOnClickListener(
				new ActionClickListener(this));
		return this.rootView;
	}

	/**
	 * Dispatches a page action code. Cases 0 and 1 do a full reset: the filter is cleared, the
	 * panel closed, the list reloaded with all contacts, the search text cleared, the list
	 * scrolled, badges refreshed, activity pages updated and the ad set from AppConfig.adShown.
	 * Case 4 does the same reset but leaves filterType, the search text, the scroll position, the
	 * activity pages and the ad alone. Case 9 re-applies every label; cases 10 to 13 choose the
	 * visible panel; case 14 closes the adapter's popup. Codes 3, 5 to 8 and any other value do
	 * nothing.
	 */
	@Override
	public final void setCurrentPage(int action) {
		switch (action) {
		case 0:
		case 1:
			this.filterType = -1;
			this.onlineIcon.setImageResource(BasicDataManager.isSynced ?
					R.drawable.popo_topbar_on : R.drawable.popo_topbar_off);
			this.iconLeft = this.onlineIcon.getLeft();
			this.leftLayout.setVisibility(View.GONE);
			this.filterOpen = false;
			this.filterButton.setBackgroundResource(R.drawable.topbar_button_bg_unsel);
			this.listLayout.setVisibility(View.VISIBLE);
			this.groupLayout.setVisibility(View.GONE);
			this.weiboLayout.setVisibility(View.GONE);
			ContactDirectory searcher = ContactDirectory.getInstance();
			// With no ContactDirectory instance the adapter keeps its old items and paging is not
			// switched back on.
			if (searcher != null) {
				this.adapter.items = searcher.getContacts();
				this.adapter.notifyDataSetChanged();
				// setFooterEnabled(true) also clears requesting, so a fresh page request can go
				// out for the reloaded list.
				setFooterEnabled(true);
			}
			this.searchEdit.clearFocus();
			// setText is skipped when the box is already empty, so SearchWatcher is not triggered
			// for nothing.
			if ((this.searchEdit.getEditableText() != null) &&
					(this.searchEdit.getEditableText().length() != 0)) {
				this.searchEdit.setText(null);
			}
			// Position 0 is the search header. When it is at the top, scrollToTop selects position
			// 1, which puts the first chat row at the top and scrolls the search box out of view.
			if (this.chatsList.getFirstVisiblePosition() == 0) {
				scrollToTop();
			}
			updateUnreadBadge();
			this.activity.show2Pages();
			this.activity.destroyPages();
			// The ad is shown or hidden from AppConfig.adShown every time this case runs.
			if (AppConfig.adShown) {
				this.adLayout.setVisibility(View.VISIBLE);
			} else {
				this.adLayout.setVisibility(View.GONE);
			}
			break;
		case 2:
			updateOnlineIcon();
			break;
		case 3:
		case 5:
		case 6:
		case 7:
		case 8:
		default:
			break;
		case 4:
			this.onlineIcon.setImageResource(BasicDataManager.isSynced ?
					R.drawable.popo_topbar_on : R.drawable.popo_topbar_off);
			this.iconLeft = this.onlineIcon.getLeft();
			this.leftLayout.setVisibility(View.GONE);
			this.filterOpen = false;
			this.filterButton.setBackgroundResource(R.drawable.topbar_button_bg_unsel);
			this.listLayout.setVisibility(View.VISIBLE);
			this.groupLayout.setVisibility(View.GONE);
			this.weiboLayout.setVisibility(View.GONE);
			ContactDirectory contactSearcher = ContactDirectory.getInstance();
			if (contactSearcher != null) {
				this.adapter.items = contactSearcher.getContacts();
				this.adapter.notifyDataSetChanged();
				setFooterEnabled(true);
			}
			updateUnreadBadge();
			break;
		case 9:
			// A null or empty geName falls back to the generic talk string.
			if ((BasicDataManager.geName != null)
					&& (!"".equals(BasicDataManager.geName))) {
				this.titleText.setText(BasicDataManager.geName);
			} else {
				this.titleText.setText(
						ResourceHolder.resources.getString(R.string.talk));
			}
			this.iconLeft = this.onlineIcon.getLeft();
			this.loadingText.setText(
					ResourceHolder.resources.getString(R.string.loading));
			this.dialTabButton.setText(
					ResourceHolder.resources.getString(R.string.dial));
			this.chatsTabButton.setText(
					ResourceHolder.resources.getString(R.string.talk));
			this.contactsTabButton.setText(
					ResourceHolder.resources.getString(R.string.friends));
			this.settingsTabButton.setText(
					ResourceHolder.resources.getString(R.string.more));
			this.filterAllLabel.setText(
					ResourceHolder.resources.getString(R.string.all));
			this.filterGexinLabel.setText(
					ResourceHolder.resources.getString(R.string.gexin));
			this.filterSinaLabel.setText(
					ResourceHolder.resources.getString(R.string.sina));
			this.filterTaobaoLabel.setText(
					ResourceHolder.resources.getString(R.string.taobao));
			this.filterBlacklistLabel.setText(
					ResourceHolder.resources.getString(R.string.blackList));
			this.weiboCheckText.setText(
					ResourceHolder.resources.getString(R.string.checking_bind));
			this.taobaoCheckText.setText(
					ResourceHolder.resources.getString(R.string.checking_subscribe));
			// applyLocalizedText guards the weibo and taobao texts with null checks on their
			// filter tiles.
			applyLocalizedText();
			break;
		case 10:
			updateUnreadBadge();
			this.listLayout.setVisibility(View.VISIBLE);
			this.groupLayout.setVisibility(View.GONE);
			this.weiboLayout.setVisibility(View.GONE);
			this.taobaoLayout.setVisibility(View.GONE);
			// Unlike cases 0 and 1, adapter.items is kept, so an active filter stays in place; the
			// adapter only redraws.
			this.adapter.notifyDataSetChanged();
			break;
		case 11:
			this.listLayout.setVisibility(View.GONE);
			this.weiboLayout.setVisibility(View.GONE);
			this.taobaoLayout.setVisibility(View.GONE);
			this.groupLayout.setVisibility(View.VISIBLE);
			break;
		case 12:
			this.listLayout.setVisibility(View.GONE);
			this.groupLayout.setVisibility(View.GONE);
			this.weiboLayout.setVisibility(View.VISIBLE);
			this.taobaoLayout.setVisibility(View.GONE);
			break;
		case 13:
			this.listLayout.setVisibility(View.GONE);
			this.groupLayout.setVisibility(View.GONE);
			this.weiboLayout.setVisibility(View.GONE);
			this.taobaoLayout.setVisibility(View.VISIBLE);
			break;
		case 14:
			// Only a popup that exists and is showing is dismissed, so sending code 14 again does
			// nothing.
			if ((this.adapter.popupWindow != null)
					&& (this.adapter.popupWindow.isShowing())) {
				this.adapter.popupWindow.dismiss();
			}
			break;
		}
	}

	/**
	 * Null or empty titles are ignored and the current title stays.
	 */
	public void setTitle(String title) {
		if ((title != null) && (!"".equals(title))) {
			this.titleText.setText(title);
		}
	}

	/**
	 * Resets the paging state. Clearing requesting lets the next loadMore send again, and
	 * nearBottom is cleared too. Passing false removes the footer and stops loads triggered by
	 * scrolling. Passing true adds the footer back if it is missing and asks for a page at once.
	 * If the footer is already there, a page is asked for only when its position equals the
	 * last visible position. Otherwise nothing is sent until the user scrolls to the bottom.
	 */
	public final void setFooterEnabled(boolean flag) {
		this.canLoadMore = flag;
		this.requesting = false;
		this.nearBottom = false;
		// Removing the footer drops getFooterViewsCount to 0, so the next true call takes the add
		// branch and requests a page at once.
		if (!flag) {
			chatsList.removeFooterView(footerView);
		} else if ((this.chatsList.getFooterViewsCount() > 0)
				&& (this.chatsList.getPositionForView(this.footerView) == this.chatsList.getLastVisiblePosition())) {
			// Example: with the footer at adapter position 21 and the last visible position also
			// 21, the footer is on screen, so a page is asked for without waiting for a scroll.
			loadMore();
		} else if (this.chatsList.getFooterViewsCount() == 0) {
			this.chatsList.addFooterView(this.footerView);
			loadMore();
		}
	}

	/**
	 * Hides the soft keyboard from the search box when the page is shown.
	 */
	@Override
	public void show() {
		((InputMethodManager) this.activity.getSystemService("input_method"))
		.hideSoftInputFromWindow(this.searchEdit.getWindowToken(), 0);
	}

	/**
	 * Sets filterType and replaces adapter.items but does not notify the adapter, so callers must
	 * call notifyDataSetChanged. Type 7 shows recent contacts and -1 shows all contacts. Any other
	 * value keeps only the conversations for which hasFlagBit(type) is true. With no
	 * ContactDirectory instance the list is empty.
	 */
	public void filterByType(int type) {
		this.filterType = type;
		List list;
		if (type == 7) {
			list = new ArrayList();
			ContactDirectory searcher = ContactDirectory.getInstance();
			if (searcher != null) {
				list = searcher.getRecentContacts();
			}
			this.adapter.items = ((List<Conversation>) list);
		} else {
			list = new ArrayList<Conversation>();
			ContactDirectory searcher = ContactDirectory.getInstance();
			if (searcher != null) {
				list = searcher.getContacts();
			}
			if (type == -1) {
				this.adapter.items = ((List<Conversation>) list);
			} else {
				List<Conversation> filtered = new ArrayList<Conversation>();
				// The raw list from ContactDirectory is read as Conversation elements, and
				// hasFlagBit(type) decides each entry. Example: type 2 keeps only the
				// conversations whose hasFlagBit(2) is true, in their source order.
				Iterator<Conversation> iterator = ((List<Conversation>) list).iterator();
				while (iterator.hasNext()) {
					Conversation conversation = iterator.next();
					if (conversation.hasFlagBit(type)) {
						filtered.add(conversation);
					}
				}
				this.adapter.items = filtered;
			}
		}
	}

	/**
	 * Builds the six filter tiles in leftLayout. The null checks mean repeat calls skip tiles that
	 * already exist, while the weibo and taobao lookups and their listeners at the end run on
	 * every call. Each tile is a RelativeLayout holding an icon with a label placed under it.
	 */
	void initFilterViews(Context context) {
		if (filterAll == null) {
			filterAll = new RelativeLayout(context);
			filterAll.setClickable(true);
			filterAll.setFocusable(true);
			filterAll.setFocusableInTouchMode(true);
			// Tiles and icons get fixed ids from 13 to 24. Each label's RelativeLayout.BELOW rule
			// anchors on its icon's id, which must name a sibling in the same tile.
			filterAll.setId(13);
			filterAll.setBackgroundResource(R.drawable.filter_bg);
			filterAll.setOnTouchListener(filterTouchListener);
			LinearLayout.LayoutParams lParams1=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			this.leftLayout.addView(filterAll, lParams1);
			filterAllIcon = new ImageView(context);
			filterAllIcon.setClickable(true);
			filterAllIcon.setFocusable(true);
			filterAllIcon.setFocusableInTouchMode(true);
			filterAllIcon.setOnTouchListener(filterTouchListener);
			filterAllIcon.setId(14);
			filterAllIcon.setImageResource(R.drawable.filter_all);
			RelativeLayout.LayoutParams lParams2=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// -1 is RelativeLayout.TRUE, which switches the CENTER_HORIZONTAL rule on.
			lParams2.addRule(RelativeLayout.CENTER_HORIZONTAL,-1);
			lParams2.topMargin=20;
			filterAll.addView(filterAllIcon, lParams2);
			filterAllLabel = new TextView(context);
			filterAllLabel.setText(R.string.all);
			RelativeLayout.LayoutParams lParams3=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lParams3.addRule(RelativeLayout.CENTER_HORIZONTAL,-1);
			lParams3.addRule(RelativeLayout.BELOW,filterAllIcon.getId());
			filterAll.addView(filterAllLabel, lParams3);
		}
		if (filterGexin == null) {
			filterGexin = new RelativeLayout(context);
			filterGexin.setId(15);
			filterGexin.setBackgroundResource(R.drawable.filter_bg);
			filterGexin.setOnTouchListener(filterTouchListener);
			LinearLayout.LayoutParams lParams1=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			this.leftLayout.addView(filterGexin, lParams1);
			filterGexinIcon = new ImageView(context);
			filterGexinIcon.setClickable(true);
			filterGexinIcon.setFocusable(true);
			filterGexinIcon.setFocusableInTouchMode(true);
			filterGexinIcon.setId(16);
			filterGexinIcon.setOnTouchListener(filterTouchListener);
			filterGexinIcon.setImageResource(R.drawable.filter_gexin);
			RelativeLayout.LayoutParams lParams2=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lParams2.addRule(RelativeLayout.CENTER_HORIZONTAL,-1);
			lParams2.topMargin=20;
			filterGexin.addView(filterGexinIcon, lParams2);
			filterGexinLabel = new TextView(context);
			filterGexinLabel.setText(R.string.gexin);
			RelativeLayout.LayoutParams lParams3=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lParams3.addRule(RelativeLayout.CENTER_HORIZONTAL,-1);
			lParams3.addRule(RelativeLayout.BELOW,filterGexinIcon.getId());
			filterGexin.addView(filterGexinLabel, lParams3);
		}
		if (filterGroup == null) {
			filterGroup = new RelativeLayout(context);
			filterGroup.setId(17);
			filterGroup.setBackgroundResource(R.drawable.filter_bg);
			filterGroup.setOnTouchListener(filterTouchListener);
			// The group tile is added but starts GONE, so it takes no space in leftLayout.
			filterGroup.setVisibility(View.GONE);
			LinearLayout.LayoutParams lParams1=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			this.leftLayout.addView(filterGroup, lParams1);
			filterGroupIcon = new ImageView(context);
			filterGroupIcon.setClickable(true);
			filterGroupIcon.setFocusable(true);
			filterGroupIcon.setFocusableInTouchMode(true);
			filterGroupIcon.setId(18);
			filterGroupIcon.setOnTouchListener(filterTouchListener);
			filterGroupIcon.setImageResource(R.drawable.filter_group);
			RelativeLayout.LayoutParams lParams2=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lParams2.addRule(RelativeLayout.CENTER_HORIZONTAL,-1);
			lParams2.topMargin=20;
			filterGroup.addView(filterGroupIcon, lParams2);
			filterGroupLabel = new TextView(context);
			filterGroupLabel.setText(R.string.group);
			RelativeLayout.LayoutParams lParams3=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lParams3.addRule(RelativeLayout.CENTER_HORIZONTAL,-1);
			lParams3.addRule(RelativeLayout.BELOW,filterGroupIcon.getId());
			filterGroup.addView(filterGroupLabel, lParams3);
		}
		if (filterSina == null) {
			filterSina = new RelativeLayout(context);
			filterSina.setId(19);
			filterSina.setBackgroundResource(R.drawable.filter_bg);
			filterSina.setOnTouchListener(filterTouchListener);
			LinearLayout.LayoutParams lParams1=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			this.leftLayout.addView(filterSina, lParams1);
			filterSinaIcon = new ImageView(context);
			filterSinaIcon.setClickable(true);
			filterSinaIcon.setFocusable(true);
			filterSinaIcon.setFocusableInTouchMode(true);
			filterSinaIcon.setId(20);
			filterSinaIcon.setOnTouchListener(filterTouchListener);
			filterSinaIcon.setImageResource(R.drawable.filter_sina);
			RelativeLayout.LayoutParams lParams2=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lParams2.addRule(RelativeLayout.CENTER_HORIZONTAL,-1);
			lParams2.topMargin=20;
			filterSina.addView(filterSinaIcon, lParams2);
			filterSinaLabel = new TextView(context);
			filterSinaLabel.setText(R.string.sina);
			RelativeLayout.LayoutParams lParams3=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lParams3.addRule(RelativeLayout.CENTER_HORIZONTAL,-1);
			lParams3.addRule(RelativeLayout.BELOW,filterSinaIcon.getId());
			filterSina.addView(filterSinaLabel, lParams3);
		}
		if (filterTaobao == null) {
			filterTaobao = new RelativeLayout(context);
			filterTaobao.setId(21);
			filterTaobao.setBackgroundResource(R.drawable.filter_bg);
			filterTaobao.setOnTouchListener(filterTouchListener);
			LinearLayout.LayoutParams lParams1=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			this.leftLayout.addView(filterTaobao, lParams1);
			filterTaobaoIcon = new ImageView(context);
			filterTaobaoIcon.setClickable(true);
			filterTaobaoIcon.setFocusable(true);
			filterTaobaoIcon.setFocusableInTouchMode(true);
			filterTaobaoIcon.setId(22);
			filterTaobaoIcon.setOnTouchListener(filterTouchListener);
			filterTaobaoIcon.setImageResource(R.drawable.filter_taobao);
			RelativeLayout.LayoutParams lParams2=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lParams2.addRule(RelativeLayout.CENTER_HORIZONTAL,-1);
			lParams2.topMargin=20;
			filterTaobao.addView(filterTaobaoIcon, lParams2);
			filterTaobaoLabel = new TextView(context);
			filterTaobaoLabel.setText(R.string.taobao);
			RelativeLayout.LayoutParams lParams3=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lParams3.addRule(RelativeLayout.CENTER_HORIZONTAL,-1);
			lParams3.addRule(RelativeLayout.BELOW,filterTaobaoIcon.getId());
			filterTaobao.addView(filterTaobaoLabel, lParams3);
		}
		if (filterBlacklist == null) {
			filterBlacklist = new RelativeLayout(context);
			filterBlacklist.setId(23);
			filterBlacklist.setBackgroundResource(R.drawable.filter_bg);
			filterBlacklist.setOnTouchListener(filterTouchListener);
			LinearLayout.LayoutParams lParams1=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			this.leftLayout.addView(filterBlacklist, lParams1);
			filterBlacklistIcon = new ImageView(context);
			filterBlacklistIcon.setClickable(true);
			filterBlacklistIcon.setFocusable(true);
			filterBlacklistIcon.setFocusableInTouchMode(true);
			filterBlacklistIcon.setId(24);
			filterBlacklistIcon.setOnTouchListener(filterTouchListener);
			filterBlacklistIcon.setImageResource(R.drawable.filter_blacklist);
			RelativeLayout.LayoutParams lParams2=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lParams2.addRule(RelativeLayout.CENTER_HORIZONTAL,-1);
			lParams2.topMargin=20;
			filterBlacklist.addView(filterBlacklistIcon, lParams2);
			filterBlacklistLabel = new TextView(context);
			filterBlacklistLabel.setText(R.string.blackList);
			RelativeLayout.LayoutParams lParams3=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lParams3.addRule(RelativeLayout.CENTER_HORIZONTAL,-1);
			lParams3.addRule(RelativeLayout.BELOW,filterBlacklistIcon.getId());
			filterBlacklist.addView(filterBlacklistLabel, lParams3);
		}
		// These lookups need rootView to be set before this method runs, and on a repeat call they
		// attach new listeners in place of the old ones.
		weiboTopic = ((TextView) rootView.findViewById(R.id.weibo_topic));
		weiboLoginButton = ((Button) rootView.findViewById(R.id.weibo_login));
		weiboLoginButton.setOnClickListener(new RefreshClickListener(this));
		weiboRegister = ((TextView) rootView.findViewById(R.id.weibo_register));
		weiboRegister.setText(Html.fromHtml("<u>" + ResourceHolder.resources.getString(R.string.sina_register) + "</u>"));
		weiboUser = ((TextView) rootView.findViewById(R.id.weibo_user));
		weiboRegister.setOnClickListener(new ShowDialogClickListener(this));
		taobaoTopic = ((TextView) rootView.findViewById(R.id.taobao_topic));
		taobaoRemark = ((TextView) rootView.findViewById(R.id.taobao_remark));
		subscribeButton = ((Button) rootView.findViewById(R.id.subscribe));
		subscribeButton.setOnClickListener(new ShowPanelClickListener(this));
	}

	/**
	 * Shows the ad whatever AppConfig.adShown says. The next setCurrentPage(0) or (1) applies
	 * that flag again.
	 */
	public void showAd(String text) {
		this.adLayout.setVisibility(View.VISIBLE);
		this.adText.setText(text);
	}

	// isOpen: whether the filter panel is currently shown; true closes it, false opens it
	public void applyFilterVisibility(boolean isOpen) {
		// Closing branch: the panel slides out and is hidden, and setFooterEnabled(true) turns
		// paging back on, which may fetch a page at once.
		if (isOpen) {
			this.bodyLayout.startAnimation(animBodyHideToLeft());
			this.bodyLayout.startAnimation(animBodyShowFromRight());
			this.leftLayout.startAnimation(animPanelHideRight());
			this.leftLayout.startAnimation(animPanelHideLeftOffset());
			this.leftLayout.setVisibility(View.GONE);
			setFooterEnabled(true);
		} else {
			this.bodyLayout.startAnimation(animBodyHideLeft());
			this.bodyLayout.startAnimation(animBodyShowFromLeft());
			this.leftLayout.startAnimation(animPanelHideLeft());
			this.leftLayout.startAnimation(animPanelShowFromLeft());
			// Opening always resets the highlight to All, which gets the selected tile, icon and a
			// white label, while the other five tiles go back to plain with black labels.
			this.filterAll.setBackgroundResource(R.drawable.filter_bg_sel);
			this.filterAllIcon.setImageResource(R.drawable.filter_all_sel);
			this.filterAllLabel.setTextColor(Color.WHITE);
			this.filterGexin.setBackgroundResource(R.drawable.filter_bg);
			this.filterGexinIcon.setImageResource(R.drawable.filter_gexin);
			this.filterGexinLabel.setTextColor(Color.BLACK);
			this.filterGroup.setBackgroundResource(R.drawable.filter_bg);
			this.filterGroupIcon.setImageResource(R.drawable.filter_group);
			this.filterGroupLabel.setTextColor(Color.BLACK);
			this.filterSina.setBackgroundResource(R.drawable.filter_bg);
			this.filterSinaIcon.setImageResource(R.drawable.filter_sina);
			this.filterSinaLabel.setTextColor(Color.BLACK);
			this.filterTaobao.setBackgroundResource(R.drawable.filter_bg);
			this.filterTaobaoIcon.setImageResource(R.drawable.filter_taobao);
			this.filterTaobaoLabel.setTextColor(Color.BLACK);
			this.filterBlacklist.setBackgroundResource(R.drawable.filter_bg);
			this.filterBlacklistIcon.setImageResource(R.drawable.filter_blacklist);
			this.filterBlacklistLabel.setTextColor(Color.BLACK);
			listLayout.setVisibility(View.VISIBLE);
			this.weiboLayout.setVisibility(View.GONE);
			taobaoLayout.setVisibility(View.GONE);
			this.leftLayout.setVisibility(View.VISIBLE);
			// The list is refilled with all contacts and scrolled to the first row.
			// notifyDataSetChanged runs even when ContactDirectory is missing, and then it redraws
			// the old items.
			ContactDirectory searcher = ContactDirectory.getInstance();
			if (searcher != null) {
				this.adapter.items = searcher.getContacts();
			}
			this.adapter.notifyDataSetChanged();
			scrollToTop();
			// Paging stays off while the panel is open: the footer is removed and canLoadMore is
			// false, so onScroll never sets nearBottom.
			setFooterEnabled(false);
		}
	}

	/**
	 * Same keyboard hiding as show.
	 */
	@Override
	public void hide() {
		((InputMethodManager) this.activity.getSystemService("input_method"))
		.hideSoftInputFromWindow(this.searchEdit.getWindowToken(), 0);
	}

	/**
	 * Positions count the search header as 0, so the first chat row is 1.
	 */
	public boolean isItemFirstVisible(int position) {
		return position == chatsList.getFirstVisiblePosition();
	}

	/**
	 * Picks the same icon as setCurrentPage cases 0, 1 and 4, from BasicDataManager.isSynced.
	 */
	public final void updateOnlineIcon() {
		this.onlineIcon.setImageResource(BasicDataManager.isSynced 
				? R.drawable.popo_topbar_on : R.drawable.popo_topbar_off);
	}

	/**
	 * Shows BasicDataManager.retryCount on the title badge when it is above zero and hides the
	 * badge otherwise. resumeAllPages is called on the activity in both cases.
	 */
	public void updateUnreadBadge() {
		if (BasicDataManager.retryCount > 0) {
			this.unreadCountText.setText(String
					.valueOf(BasicDataManager.retryCount));
			this.unreadCountText
					.setBackgroundResource(R.drawable.new_msg_count_bg);
			this.unreadCountText.setVisibility(View.VISIBLE);
		} else {
			this.unreadCountText.setVisibility(View.GONE);
		}
		this.activity.resumeAllPages();
	}

	/**
	 * Package-private accessor read by onScroll.
	 */
	final boolean canLoadMore() {
		return this.canLoadMore;
	}

	// asks the activity for the next page of chats, once per pending request
	final void loadMore() {
		// Only setFooterEnabled clears requesting, so after one broadcast, further scrolls send
		// nothing until that method runs again.
		if (!this.requesting) {
			this.requesting = true;
			Bundle localBundle = new Bundle();
			// The request is a bundle with cmd 10 sent through the activity; this method does not
			// wait for a reply.
			localBundle.putInt("cmd", 10);
			this.activity.sendBundleBroadcast(localBundle);
		}
	}

	/**
	 * Each animation factory returns a new 300 ms TranslateAnimation with an accelerating
	 * interpolator. Type 2 is Animation.RELATIVE_TO_PARENT, so X values are fractions of the
	 * parent's width, and Y stays 0. This one moves the view from 0 to -0.2, a fifth of the parent
	 * width to the left, and setFillAfter keeps it there when done.
	 */
	protected Animation animPanelHideLeft() {
		Animation animation = new TranslateAnimation(2, 0.0F, 2, -0.2F, 2,
				0.0F, 2, 0.0F);
		animation.setDuration(300L);
		animation
		.setInterpolator(new AccelerateInterpolator());
		animation.setFillAfter(true);
		return animation;
	}

	/**
	 * Starts a fifth of the parent width to the left and ends at the layout position, staying
	 * there.
	 */
	protected Animation animPanelShowFromLeft() {
		Animation animation = new TranslateAnimation(2, -0.2F, 2, 0.0F, 2,
				0.0F, 2, 0.0F);
		animation.setDuration(300L);
		animation
		.setInterpolator(new AccelerateInterpolator());
		animation.setFillAfter(true);
		return animation;
	}

	protected Animation animPanelHideLeftOffset() {
		Animation animation = new TranslateAnimation(2, 0.0F, 2, -0.2F, 2,
				0.0F, 2, 0.0F);
		animation.setDuration(300L);
		animation
		.setInterpolator(new AccelerateInterpolator());
		animation.setFillAfter(true);
		return animation;
	}

	/**
	 * Moves right by a fifth of the parent width and stays there because of setFillAfter.
	 */
	protected Animation animPanelHideRight() {
		Animation animation = new TranslateAnimation(2, 0.0F, 2, 0.2F, 2,
				0.0F, 2, 0.0F);
		animation.setDuration(300L);
		animation
		.setInterpolator(new AccelerateInterpolator());
		animation.setFillAfter(true);
		return animation;
	}

	protected Animation animBodyShowFromLeft() {
		Animation animation = new TranslateAnimation(2, -0.2F, 2, 0.0F, 2,
				0.0F, 2, 0.0F);
		animation.setDuration(300L);
		animation
		.setInterpolator(new AccelerateInterpolator());
		animation.setFillAfter(true);
		return animation;
	}

	protected Animation animBodyHideLeft() {
		Animation animation = new TranslateAnimation(2, -0.2F, 2, 0.0F, 2,
				0.0F, 2, 0.0F);
		animation.setDuration(300L);
		animation
		.setInterpolator(new AccelerateInterpolator());
		animation.setFillAfter(true);
		return animation;
	}

	/**
	 * Slides in from a fifth of the parent width to the right. Without setFillAfter, the view
	 * returns to its layout position when the animation ends.
	 */
	protected Animation animBodyShowFromRight() {
		Animation animation = new TranslateAnimation(2, 0.2F, 2, 0.0F, 2,
				0.0F, 2, 0.0F);
		animation.setDuration(300L);
		animation
		.setInterpolator(new AccelerateInterpolator());
		return animation;
	}

	/**
	 * Moves the view a full parent width to the left. With no fill-after, it jumps back to its
	 * layout position at the end.
	 */
	protected Animation animBodyHideToLeft() {
		Animation animation = new TranslateAnimation(2, 0.0F, 2, -1.0F, 2,
				0.0F, 2, 0.0F);
		animation.setDuration(300L);
		animation
		.setInterpolator(new AccelerateInterpolator());
		return animation;
	}

	/**
	 * Example: first visible 12, 8 visible and a total of 20 give 12 + 8 = 20, so the last
	 * position is on screen and nearBottom is set if paging is allowed. totalItemCount includes
	 * the header and footer, and the totalItemCount > 0 check rules out the empty case.
	 */
	@Override
	public final void onScroll(AbsListView view,
			int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.nearBottom = false;
		if ((firstVisibleItem + visibleItemCount == totalItemCount) && (canLoadMore())
				&& (totalItemCount > 0)) {
			this.nearBottom = true;
		}
	}

	@Override
	public final void onScrollStateChanged(AbsListView view,
			int scrollState) {
		// Any change of scroll state, including the start of a scroll, hides the keyboard and
		// drops search focus.
		if (this.searchEdit != null) {
			((InputMethodManager) this.activity.getSystemService("input_method")).hideSoftInputFromWindow(this.searchEdit.getWindowToken(), 0);
			this.searchEdit.clearFocus();
		}
		// 0 is SCROLL_STATE_IDLE, so the load waits until scrolling stops at the bottom. loadMore
		// itself sends nothing if a request is already pending.
		if ((scrollState == 0) && (this.nearBottom)) {
			loadMore();
		}
	}

	/**
	 * Selection 1 is the first chat row because the search header holds position 0; an empty
	 * adapter is skipped.
	 */
	public final void scrollToTop() {
		if ((this.chatsList != null) && (this.adapter.getCount() != 0)) {
			this.chatsList.setSelection(1);
		}
	}

	/**
	 * Plays the same closing animations as applyFilterVisibility(true). setCurrentPage(0) then
	 * clears filterType, sets filterOpen to false, reloads all contacts and refreshes the screen.
	 */
	public void resetFilter() {
		this.bodyLayout.startAnimation(animBodyHideToLeft());
		this.bodyLayout.startAnimation(animBodyShowFromRight());
		this.leftLayout.startAnimation(animPanelHideRight());
		this.leftLayout.startAnimation(animPanelHideLeftOffset());
		this.leftLayout.setVisibility(View.GONE);
		setCurrentPage(0);
	}

	/**
	 * filterOpen is read before it is flipped. When the panel is open, the button gets the
	 * unselected background and applyFilterVisibility(true) closes the panel; when it is closed,
	 * the button gets topbar_button_bg and applyFilterVisibility(false) opens it. The circle guide
	 * is shown at iconLeft and the root view's top on every toggle.
	 */
	public void toggleFilter() {
		this.filterButton
				.setBackgroundResource(this.filterOpen ? R.drawable.topbar_button_bg_unsel
						: R.drawable.topbar_button_bg);
		applyFilterVisibility(this.filterOpen);
		this.filterOpen = !this.filterOpen;
		DialogHelper.getInstance().showCircleGuide(iconLeft,
				rootView.getTop());
	}

	/**
	 * The badge stays hidden while DialPage.missedCallsSeen, even when there are missed calls. Its text
	 * is emptied whenever it is hidden.
	 */
	public final void updateMissedCallBadge() {
		// CallLogManager.getNewMissedCount supplies the count; a count of 0 or less hides the
		// badge.
		int i = CallLogManager.getNewMissedCount();
		if ((i > 0) && (!DialPage.missedCallsSeen)) {
			this.missedCallText.setText(String.valueOf(i));
			this.missedCallText.setVisibility(View.VISIBLE);
		} else {
			this.missedCallText.setText("");
			this.missedCallText.setVisibility(View.GONE);
		}
	}

	/**
	 * Uses the same BasicDataManager.retryCount as updateUnreadBadge, but on unreadMsgText, and
	 * clears the text whenever the badge is hidden.
	 */
	public final void updateUnreadMsgBadge() {
		int i = BasicDataManager.retryCount;
		if (i > 0) {
			this.unreadMsgText.setText(String.valueOf(i));
			this.unreadMsgText.setVisibility(View.VISIBLE);
		} else {
			this.unreadMsgText.setText("");
			this.unreadMsgText.setVisibility(View.GONE);
		}
	}

	/**
	 * The count comes from AppConfig.newAppCount, with the same show and hide rule as the other
	 * badges.
	 */
	public final void updateNewAppBadge() {
		int i = AppConfig.newAppCount;
		if (i > 0) {
			this.newAppText.setText(String.valueOf(i));
			this.newAppText.setVisibility(View.VISIBLE);
		} else {
			this.newAppText.setText("");
			this.newAppText.setVisibility(View.GONE);
		}
	}

	/**
	 * Creates the dialog but does not show it; callers show progressDialog and dismiss it.
	 * setCancelable(false) stops the back key from closing it, so whoever shows it must dismiss
	 * it.
	 */
	public void createProgressDialog() {
		this.progressDialog = new ProgressDialog(this.activity);
		this.progressDialog.setMessage(ResourceHolder.resources
				.getString(R.string.processing));
		this.progressDialog.setIndeterminate(true);
		this.progressDialog.setCancelable(false);
	}
}
