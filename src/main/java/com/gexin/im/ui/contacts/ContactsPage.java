/*
 * Builds and runs the contacts screen of the main activity. createView inflates the layout, wires
 * every listener, and builds the left filter panel and the letter index bar. setCurrentPage then
 * acts as a dispatcher keyed by integer codes. Those codes reload contact arrays from the
 * ContactSearcher singleton into the SearchResultAdapter, switch between the list, group and weibo
 * layouts, re-read labels, or rebuild the index. filterMode and contactInfos are shared by
 * toggleFilter, selectFilter, loadContactsByType, updateIndex and refreshGroups. createView must
 * run before any of them, because they dereference views it assigns.
 */
package com.gexin.im.ui.contacts;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gexin.im.GexinMainActivity;
import com.gexin.im.R;
import com.gexin.im.ui.AppConfig;
import com.gexin.im.ui.DialogHelper;
import com.gexin.im.ui.IndicatorView;
import com.gexin.im.ui.calllog.DialPage;

import im.gexin.talk.contact2.BasicDataManager;
import im.gexin.talk.contact2.ContactRegistry;
import im.gexin.talk.contact2.ContactSearcher;
import im.gexin.talk.contact2.FriendManager;
import im.gexin.talk.contact2.ResourceHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import tina.core.contact.CallLogManager;
import tina.core.contact.GroupInfo;
import tina.core.contact.GroupRepository;
import tokeep.jni.SearchInfo;

/**
 * Implements the scroll listener only to hide the soft keyboard when scrolling starts or stops. As
 * an IndicatorView it hands rootView to its host and reacts to the host's show, hide and
 * setCurrentPage calls.
 */
public class ContactsPage implements AbsListView.OnScrollListener, IndicatorView {
	TextView titleText;
	ImageButton addContactsButton;
	TextView missedCallText;
	TextView unreadMsgText;
	TextView newAppText;
	public ImageButton filterButton;
	public EditText searchEdit;
	ListView contactsList;
	SearchResultAdapter contactsAdapter;
	/**
	 * Compared with BasicDataManager.isSynced in setCurrentPage codes 0 and 2; setRefreshEnabled
	 * is called only when the two differ.
	 */
	boolean needsRefresh;
	/**
	 * The array most recently loaded from ContactSearcher for the active filter and handed to
	 * contactsAdapter. updateIndex reads each element's index field from it, and a null value
	 * there means nothing is loaded.
	 */
	SearchInfo[] contactInfos;
	SearchInfo[] allContacts;
	RelativeLayout searchBar;
	public RelativeLayout filterLayout;
	public RelativeLayout allFilterLayout;
	public RelativeLayout phoneFilterLayout;
	public RelativeLayout gexinFilterLayout;
	public RelativeLayout groupFilterLayout;
	public RelativeLayout weiboFilterLayout;
	LinearLayout leftLayout;
	public ImageView allFilterIcon;
	public ImageView phoneFilterIcon;
	public ImageView gexinFilterIcon;
	public ImageView groupFilterIcon;
	public ImageView weiboFilterIcon;
	public TextView allFilterText;
	public TextView phoneFilterText;
	public TextView gexinFilterText;
	public TextView groupFilterText;
	public TextView weiboFilterText;
	private Button chatsTabButton;
	private Button contactsTabButton;
	private Button dialTabButton;
	private Button settingsTabButton;
	private RelativeLayout bodyLayout;
	RelativeLayout groupLayout;
	RelativeLayout weiboLayout;
	Button syncWeiboButton;
	Button weiboLoginButton;
	Button importWeiboButton;
	Button createGroupButton;
	Dialog dialog;
	public RelativeLayout rootView;
	/**
	 * Active filter, matching the tile that selectFilter highlights: 1 all, 2 phone, 3 gexin, 4
	 * weibo, 5 group. Mode 5 hides the letter index and stops setCurrentPage(1) from reloading the
	 * list.
	 */
	public int filterMode;
	/**
	 * True while the left filter panel is open; toggleFilter reads it to decide whether to open or
	 * close.
	 */
	public boolean filterVisible;
	public LinearLayout contactIndex;
	/**
	 * Both this and oftenText are read from resources in createView and read again in
	 * setCurrentPage(9).
	 */
	public String oftenUseText;
	String oftenText;
	/**
	 * LetterIndexItem views whose index field updateIndex rewrites. Entry 0 is the first index
	 * letter and always gets index 0. Entry i+1 takes indexPositions[i], so the list needs at
	 * least indexPositions.length + 1 entries.
	 */
	final ArrayList indexViews = new ArrayList<>(28);
	/**
	 * Built with this page as a field initializer, so it exists before createView runs, as does
	 * handler.
	 */
	HideLetterIndexRunnable observer = new HideLetterIndexRunnable(this);
	Handler handler = new Handler();
	/**
	 * The first indexThreshold letter items are indexOffset + 1 pixels tall, and the rest are
	 * indexOffset tall. Example: a threshold of 4 and an offset of 20 give four items of 21 pixels
	 * and twenty-four of 20, for 28 items in all.
	 */
	int indexThreshold;
	int indexOffset;
	float scale;
	TextView letterText;
	/**
	 * Set while letterText is shown; hideLetterText clears it.
	 */
	public boolean letterVisible;
	/**
	 * Result of ContactSearcher.resolveIds: one list position per index letter after the first,
	 * where -1 marks a letter with no entry.
	 */
	public int[] indexPositions;
	LinearLayout footerLayout;
	ScrollView weiboScroll;
	RelativeLayout weiboCheckingLayout;
	ExpandableListView groupListView;
	/**
	 * Counts items that already got the extra pixel during one build of the index bar. It is reset
	 * to 0 after each build so the next build starts over.
	 */
	private int indexCounter = 0;
	TextView weiboRegisterText;
	View weiboView;
	View weiboImportView;
	/**
	 * Static, so one dialog is shared across instances and survives between calls; progressContext
	 * remembers which context built it.
	 */
	public static ProgressDialog progressDialog;
	private static Context progressContext;
	/**
	 * Static adapter for the group list. It is assigned in initFilterViews and refilled by
	 * setCurrentPage(11).
	 */
	static ContactGroupAdapter groupAdapter;

    /**
     * The group-name dialog and its views are static so showGroupNameDialog can reuse them while
     * the context stays the same.
     */
    static TextView groupNameTitle;
    static Dialog groupNameDialog;
    public static EditText groupNameInput;
    static Button okButton;
    static Button cancelButton;

    /**
     * Static, so every ContactsPage and every static helper here uses the activity passed to the
     * most recent constructor.
     */
    static GexinMainActivity activity;


	/**
	 * Only stores the activity; every view field stays null until createView runs.
	 */
	public ContactsPage(GexinMainActivity activity) {
        ContactsPage.activity = activity;
	}

	/**
	 * One ProgressDialog is shared by every caller and is created again whenever the context
	 * differs from the one it was built with. Otherwise later calls only change its message and
	 * show it again. setCurrentPage(8) and
	 * setCurrentPage(11) dismiss it.
	 */
	public static void showProgress(Context context, String title) {
		
		// The context is compared by reference, so a dialog built for one activity instance is
		// never shown in another.
		if (progressDialog == null || progressContext != context) {
			progressDialog = new ProgressDialog(context);
			progressContext = context;
			progressDialog.setIndeterminate(true);
		}
		progressDialog.setMessage(title);
		progressDialog.show();
	}

	/**
	 * The isModify argument selects between renaming the given group and creating a new one; for a
	 * rename, group must not be null because its displayName is read twice.
	 */
	public static void showGroupNameDialog(final Context context,
			final boolean isModify, final GroupInfo group) {
		// The dialog and all its views are built on the first call, or when the context changes,
		// and kept in static fields. Later calls with the same context reuse them.
		if (groupNameDialog == null || groupNameInput.getContext() != context) {
			// Because of the null check, groupNameInput is dereferenced only once the dialog
			// exists. The first call therefore never reads the null input field.
			groupNameDialog = new Dialog(context, R.style.Theme_CustomDialog1);

		// contentlayout holds the body (mlayout) and the title strip. The title is added after the
		// body, so it is drawn over the body's top edge.
		RelativeLayout contentlayout = new RelativeLayout(context);
		contentlayout.setLayoutParams(new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		// Ids 100, 101 and 104 exist only so the RelativeLayout rules below can refer to the body,
		// the middle area and the button row.
		RelativeLayout mlayout = new RelativeLayout(context);
		mlayout.setId(100);
		mlayout.setBackgroundResource(R.drawable.popup_show_bg);
		mlayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		RelativeLayout middle = new RelativeLayout(context);
		middle.setId(101);
		middle.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		mlayout.addView(middle);

		// Words are capitalised as they are typed, and the hint is set here as well as on each
		// showing, so a fresh dialog starts with it.
		groupNameInput = new EditText(context);
		groupNameInput.setId(102);
		groupNameInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		LayoutParams l2 = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		l2.bottomMargin = 5;
		l2.topMargin = 20;
		l2.leftMargin = 10;
		groupNameInput.setHint(ResourceHolder.resources
				.getString(R.string.input_group_name));
		groupNameInput.setLayoutParams(l2);
		middle.addView(groupNameInput);

		LinearLayout button_layout = new LinearLayout(context);
		button_layout.setId(104);
		LayoutParams l3 = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		l3.topMargin = 20;
		// -1 is RelativeLayout.TRUE. Together these rules place the button row under the input
		// area, centred horizontally.
		l3.addRule(RelativeLayout.ALIGN_BOTTOM, 100);
		l3.addRule(RelativeLayout.BELOW, 101);
		l3.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
		button_layout.setLayoutParams(l3);

		// Both buttons get 35% of a width value: AppConfig.displayHeight in landscape,
		// AppConfig.displayWidth otherwise. Example: a value of 480 gives buttons 168 pixels wide.
		int w;
		if (ResourceHolder.resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			w = (int) (AppConfig.displayHeight * 0.35);
		} else {
			w = (int) (AppConfig.displayWidth * 0.35);
		}

		// The OK button gets a 10 pixel right margin, which separates it from the cancel button on
		// the same horizontal row.
		okButton = new Button(context);
		okButton.setText(ResourceHolder.resources.getString(R.string.ok));
		okButton.setBackgroundResource(R.drawable.bind_button);
		okButton.setTextColor(Color.WHITE);
		okButton.setWidth(w);
		LinearLayout.LayoutParams l4 = new LinearLayout.LayoutParams(w, LayoutParams.WRAP_CONTENT);
		l4.rightMargin = 10;
		okButton.setLayoutParams(l4);
		button_layout.addView(okButton);

		cancelButton = new Button(context);
		cancelButton.setText(ResourceHolder.resources
				.getString(R.string.cancel));
		cancelButton.setBackgroundResource(R.drawable.logout_btn);
		cancelButton.setWidth(w);
		LinearLayout.LayoutParams l5 = new LinearLayout.LayoutParams(w, LayoutParams.WRAP_CONTENT);
		cancelButton.setLayoutParams(l5);
		button_layout.addView(cancelButton);
		// The cancel listener is set only while building, because it does not depend on the call's
		// arguments.
		cancelButton.setOnClickListener(new DismissListener());

		mlayout.addView(button_layout);
		contentlayout.addView(mlayout);

		// An empty layout below the button row (id 104) whose 5 pixel top margin adds space under
		// the buttons.
		RelativeLayout botom = new RelativeLayout(context);

		LayoutParams l6 = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		l6.addRule(RelativeLayout.BELOW, 104);
        l6.topMargin = 5;
		botom.setLayoutParams(l6);
		mlayout.addView(botom);

		// No vertical rule is given, so the title strip sits at the top of contentlayout, centred
		// horizontally.
		RelativeLayout titlelayout = new RelativeLayout(context);
		titlelayout.setBackgroundResource(R.drawable.popo_show_top);
		LayoutParams l7 = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		l7.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
		titlelayout.setLayoutParams(l7);

		groupNameTitle = new TextView(context);
		groupNameTitle.setTextSize(20);
		groupNameTitle.setTextColor(Color.WHITE);
		groupNameTitle.setSingleLine();
		groupNameTitle.setEllipsize(TextUtils.TruncateAt.END);
		groupNameTitle.setText(ResourceHolder.resources
				.getString(R.string.group_name));
		LayoutParams l8 = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		l8.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		groupNameTitle.setLayoutParams(l8);

		titlelayout.addView(groupNameTitle);
		contentlayout.addView(titlelayout);

		groupNameDialog.setContentView(contentlayout);
		// The dialog closes on the back key and on touches outside it.
		groupNameDialog.setCancelable(true);
		groupNameDialog.setCanceledOnTouchOutside(true);
		}
		// A new SaveGroupListener is set on every call, outside the build block, so it always
		// carries this call's group, context and mode rather than those of the call that built the
		// dialog.
		okButton.setOnClickListener(new SaveGroupListener(group, context,
				isModify));

		// Texts are reset on every showing because the reused views still hold whatever the
		// previous call left in them.
		if (isModify) {
			groupNameTitle.setText(ResourceHolder.resources
					.getString(R.string.rename_group_name));
			okButton.setText(ResourceHolder.resources
					.getString(R.string.ok));
			cancelButton.setText(ResourceHolder.resources
					.getString(R.string.cancel));
			groupNameInput.setText(group.displayName());
			// Moves the cursor to the end of the prefilled name. Example: a name of 6 characters
			// puts the cursor at 6.
			groupNameInput.setSelection(group.displayName()
					.length());
		} else {
			groupNameTitle.setText(ResourceHolder.resources
					.getString(R.string.group_name));
			okButton.setText(ResourceHolder.resources
					.getString(R.string.ok));
			cancelButton.setText(ResourceHolder.resources
					.getString(R.string.cancel));
			// Clearing the text drops a name left over from an earlier rename before the hint is
			// shown.
			groupNameInput.setText(null);
			groupNameInput.setHint(ResourceHolder.resources
					.getString(R.string.input_group_name));
		}

		groupNameDialog.show();
	}

	/**
	 * Each of the five filter tiles is built only while its layout field is null, so repeated
	 * calls add nothing twice. Tiles are added to leftLayout in the order all, phone, gexin,
	 * group, weibo. leftLayout and rootView must already be assigned, which createView does before
	 * calling this.
	 */
	private void initFilterViews(Context context) {
		// Each tile pairs a layout with an icon and a label placed BELOW the icon's id. Tile ids
		// are 59, 61, 63, 67 and 69, and icon ids are 60, 62, 64, 68 and 70.
		if (allFilterLayout == null) {
			allFilterLayout = new RelativeLayout(context);
			allFilterLayout.setId(59);
			allFilterLayout.setBackgroundResource(R.drawable.filter_bg);
			// touchListener is a field initializer, so it is already set when this runs; the tile
			// and its icon share the same listener.
			allFilterLayout.setOnTouchListener(touchListener);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			leftLayout.addView(allFilterLayout, param);
			allFilterIcon = new ImageView(context);
			allFilterIcon.setClickable(true);
			allFilterIcon.setFocusable(true);
			allFilterIcon.setFocusableInTouchMode(true);
			allFilterIcon.setOnTouchListener(touchListener);
			allFilterIcon.setId(60);
			allFilterIcon.setImageResource(R.drawable.contact_filter_all);
			LayoutParams pp = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			pp.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
			pp.topMargin = 20;
			allFilterLayout.addView(allFilterIcon, pp);
			allFilterText = new TextView(context);
			allFilterText.setText(R.string.all);
			LayoutParams p = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			p.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
			p.addRule(RelativeLayout.BELOW, 60);
			allFilterLayout.addView(allFilterText, p);
		}

		if (phoneFilterLayout == null) {
			phoneFilterLayout = new RelativeLayout(context);
			phoneFilterLayout.setId(61);
			phoneFilterLayout.setBackgroundResource(R.drawable.filter_bg);
			phoneFilterLayout.setOnTouchListener(touchListener);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			leftLayout.addView(phoneFilterLayout, param);
			phoneFilterIcon = new ImageView(context);
			phoneFilterIcon.setClickable(true);
			phoneFilterIcon.setFocusable(true);
			phoneFilterIcon.setFocusableInTouchMode(true);
			phoneFilterIcon.setId(62);
			phoneFilterIcon.setOnTouchListener(touchListener);
			phoneFilterIcon.setImageResource(R.drawable.filter_phone);
			LayoutParams pp = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			pp.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
			pp.topMargin = 20;
			phoneFilterLayout.addView(phoneFilterIcon, pp);
			phoneFilterText = new TextView(context);
			phoneFilterText.setText(R.string.phone);
			LayoutParams p = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			p.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
			p.addRule(RelativeLayout.BELOW, 62);
			phoneFilterLayout.addView(phoneFilterText, p);
		}

		if (gexinFilterLayout == null) {
			gexinFilterLayout = new RelativeLayout(context);
			gexinFilterLayout.setClickable(true);
			gexinFilterLayout.setFocusable(true);
			gexinFilterLayout.setFocusableInTouchMode(true);
			gexinFilterLayout.setId(63);
			gexinFilterLayout.setBackgroundResource(R.drawable.filter_bg);
			gexinFilterLayout.setOnTouchListener(touchListener);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			leftLayout.addView(gexinFilterLayout, param);
			gexinFilterIcon = new ImageView(context);
			gexinFilterIcon.setClickable(true);
			gexinFilterIcon.setFocusable(true);
			gexinFilterIcon.setFocusableInTouchMode(true);
			gexinFilterIcon.setOnTouchListener(touchListener);
			gexinFilterIcon.setId(64);
			gexinFilterIcon.setImageResource(R.drawable.filter_gexin);
			LayoutParams pp = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			pp.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
			pp.topMargin = 20;
			gexinFilterLayout.addView(gexinFilterIcon, pp);
			gexinFilterText = new TextView(context);
			gexinFilterText.setText(R.string.gexin);
			LayoutParams p = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			p.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
			p.addRule(RelativeLayout.BELOW, 64);
			gexinFilterLayout.addView(gexinFilterText, p);
		}

		if (groupFilterLayout == null) {
			groupFilterLayout = new RelativeLayout(context);
			groupFilterLayout.setId(67);
			groupFilterLayout.setBackgroundResource(R.drawable.filter_bg);
			groupFilterLayout.setOnTouchListener(touchListener);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			leftLayout.addView(groupFilterLayout, param);
			groupFilterIcon = new ImageView(context);
			groupFilterIcon.setClickable(true);
			groupFilterIcon.setFocusable(true);
			groupFilterIcon.setFocusableInTouchMode(true);
			groupFilterIcon.setId(68);
			groupFilterIcon.setOnTouchListener(touchListener);
			groupFilterIcon.setImageResource(R.drawable.filter_group);
			LayoutParams pp = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			pp.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
			pp.topMargin = 10;
			groupFilterLayout.addView(groupFilterIcon, pp);
			groupFilterText = new TextView(context);
			groupFilterText.setText(R.string.group);
			LayoutParams p = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			p.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
			p.addRule(RelativeLayout.BELOW, 68);
			groupFilterLayout.addView(groupFilterText, p);

			// The group tile also sets up the group list: a footer with the create-group button, a
			// context menu, child clicks and the static groupAdapter.
			LayoutInflater inflater = LayoutInflater.from(context);
			LinearLayout footerView = (LinearLayout) inflater.inflate(
					R.layout.contacts_group_create_button, null);
			createGroupButton = (Button) footerView
					.findViewById(R.id.create_group_button);
			createGroupButton.setOnClickListener(new ShowGroupsListener(this));
			groupListView = (ExpandableListView) rootView
					.findViewById(R.id.group_listview);
			// The footer is added before setAdapter because older ListView versions reject
			// addFooterView once an adapter is set.
			groupListView.addFooterView(footerView);
			groupListView
					.setOnCreateContextMenuListener(new GroupContextMenuListener(
							this, context));
			groupListView.setOnChildClickListener(new ChildClickListener(this));
			groupAdapter = new ContactGroupAdapter(activity);
			groupListView.setAdapter(groupAdapter);
		}

		if (weiboFilterLayout == null) {
			weiboFilterLayout = new RelativeLayout(context);
			weiboFilterLayout.setId(69);
			weiboFilterLayout.setBackgroundResource(R.drawable.filter_bg);
			weiboFilterLayout.setOnTouchListener(touchListener);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			leftLayout.addView(weiboFilterLayout, param);
			weiboFilterIcon = new ImageView(context);
			weiboFilterIcon.setClickable(true);
			weiboFilterIcon.setFocusable(true);
			weiboFilterIcon.setFocusableInTouchMode(true);
			weiboFilterIcon.setId(70);
			weiboFilterIcon.setOnTouchListener(touchListener);
			weiboFilterIcon.setImageResource(R.drawable.filter_sina);
			LayoutParams pp = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			pp.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
			pp.topMargin = 20;
			weiboFilterLayout.addView(weiboFilterIcon, pp);
			weiboFilterText = new TextView(context);
			weiboFilterText.setText(R.string.weibo);
			LayoutParams p = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			p.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
			p.addRule(RelativeLayout.BELOW, 70);
			weiboFilterLayout.addView(weiboFilterText, p);

			// The weibo tile also wires the login button, the register link and the import button
			// found in rootView.
			weiboLoginButton = (Button) rootView
					.findViewById(R.id.weibo_login);
			weiboLoginButton.setOnClickListener(new RefreshListener(this));
			weiboRegisterText = (TextView) rootView
					.findViewById(R.id.weibo_register);
			// The label is wrapped in <u> tags and passed through Html.fromHtml so it shows
			// underlined like a link.
			weiboRegisterText.setText(Html.fromHtml("<u>"
					+ ResourceHolder.resources.getString(R.string.sina_register)
					+ "</u>"));
			weiboRegisterText.setOnClickListener(new ReloadListener(this));
			importWeiboButton = (Button) rootView
					.findViewById(R.id.import_weibo_friends);
			importWeiboButton.setOnClickListener(new MenuClickListener(this));
		}
	}

	/**
	 * One listener instance is shared by every filter tile and icon; it is created with the page.
	 */
	View.OnTouchListener touchListener = new FilterTouchListener(this);

	/**
	 * Rebuilds the letter index for the given orientation. Old items are removed first, so
	 * repeated rotations do not stack bars, and the bar ends visible.
	 */
	private void initIndexBar(final int orientation) {
		contactIndex.setOnTouchListener(new LetterIndexTouchListener(this));

		// 28 entries: a star, A to Z, and #.
		String[] letters = { "☆", "A", "B", "C", "D", "E", "F", "G", "H", "I",
				"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V",
				"W", "X", "Y", "Z", "#" };
		contactIndex.removeAllViews();
		// the first indexThreshold letters get one extra pixel of height
		for (String letter : letters) {
			if (indexCounter < indexThreshold) {
				// ViewGroup.addView(view, width, height): each item is 30 pixels wide and
				// indexOffset or indexOffset + 1 tall.
				contactIndex.addView(new LetterIndexItem(this, activity, letter, orientation), 30,
						indexOffset + 1);
				++indexCounter;
			} else {
				contactIndex.addView(new LetterIndexItem(this, activity, letter, orientation), 30,
						indexOffset);
			}
		}
		indexCounter = 0;
		// Raises the bar above its siblings so the list does not cover it.
		contactIndex.bringToFront();
		contactIndex.setVisibility(View.VISIBLE);
	}

	/**
	 * The flag is cleared before hiding, so a second call does nothing.
	 */
	final void hideLetterText() {
		if (letterVisible) {
			letterVisible = false;
			letterText.setVisibility(View.GONE);
		}
	}

	/**
	 * Closing slides the body and search bar back and hides the panel. Opening clears any search
	 * text, highlights the all tile, sets filterMode to 1, shows the contact list in place of the
	 * group and weibo layouts, and reloads every contact.
	 */
	final void toggleFilter() {
		if (filterVisible) {
			filterButton.setBackgroundResource(R.drawable.topbar_button_bg_unsel);
			filterVisible = false;
			bodyLayout.startAnimation(createSlideOutFull());
			bodyLayout.startAnimation(createSlideInFromRight());
			searchBar.startAnimation(createSlideOutFull());
			searchBar.startAnimation(createSlideInFromRight());
			filterLayout.startAnimation(createSlideRightOut());
			filterLayout.startAnimation(createSlideLeftStay());
			filterLayout.setVisibility(View.GONE);
		} else {
			
			// Text is cleared only when some is present, which leaves an empty field untouched.
			if (searchEdit.getEditableText() != null && searchEdit.getEditableText().length()!= 0)
				searchEdit.setText(null);
			
			filterButton.setBackgroundResource(R.drawable.topbar_button_bg);
			filterVisible = true;
			allFilterLayout.setBackgroundResource(R.drawable.filter_bg_sel);
			allFilterIcon
					.setImageResource(R.drawable.contact_filter_all_sel);
			allFilterText.setTextColor(Color.WHITE);
			phoneFilterLayout.setBackgroundResource(R.drawable.filter_bg);
			phoneFilterIcon.setImageResource(R.drawable.filter_phone);
			phoneFilterText.setTextColor(Color.BLACK);
			gexinFilterLayout.setBackgroundResource(R.drawable.filter_bg);
			gexinFilterIcon.setImageResource(R.drawable.filter_gexin);
			gexinFilterText.setTextColor(Color.BLACK);
			weiboFilterLayout.setBackgroundResource(R.drawable.filter_bg);
			weiboFilterIcon.setImageResource(R.drawable.filter_sina);
			weiboFilterText.setTextColor(Color.BLACK);
			groupFilterLayout.setBackgroundResource(R.drawable.filter_bg);
			groupFilterIcon.setImageResource(R.drawable.filter_group);
			groupFilterText.setTextColor(Color.BLACK);

			filterLayout.setVisibility(View.VISIBLE);
			bodyLayout.startAnimation(createSlideInFromLeftAlt());
			bodyLayout.startAnimation(createSlideInFromLeft());
			searchBar.startAnimation(createSlideInFromLeftAlt());
			searchBar.startAnimation(createSlideInFromLeft());
			filterLayout.startAnimation(createSlideLeft());
			filterLayout.startAnimation(createSlideRightBack());

			filterMode = 1;

			// Group and weibo layouts are hidden, and the list, search bar and index shown, so
			// opening the panel always returns to the plain contact list.
			if (groupLayout.getVisibility() == View.VISIBLE)
				groupLayout.setVisibility(View.GONE);
			if (weiboLayout.getVisibility() == View.VISIBLE)
				weiboLayout.setVisibility(View.GONE);
			if (contactsList.getVisibility() == View.GONE)
				contactsList.setVisibility(View.VISIBLE);
			if (searchBar.getVisibility() == View.GONE)
				searchBar.setVisibility(View.VISIBLE);
			if (contactIndex.getVisibility() == View.GONE)
				contactIndex.setVisibility(View.VISIBLE);

			// Load order used throughout: fetch the array, give it to the adapter, call resume on
			// the searcher, then notify the list.
			contactInfos = ContactSearcher.getInstance().getAllInfos();
			contactsAdapter.updateResults(contactInfos);
			ContactSearcher.getInstance().resume();
			contactsAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public View getIndicatorView() {
		return rootView;
	}

    /**
     * Must run before any other instance method, since they all use the views assigned here.
     * Inside, leftLayout and rootView are set before initFilterViews, and the footer is added
     * before the adapter is attached.
     */
    public View createView(Context context) {
        rootView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.contacts, null);
		titleText = (TextView) rootView.findViewById(R.id.title);
		oftenText = ResourceHolder.resources.getString(R.string.often);
		oftenUseText = ResourceHolder.resources
				.getString(R.string.often_use);
		addContactsButton = (ImageButton) rootView
				.findViewById(R.id.add_contacts);
		addContactsButton.setOnClickListener(new FilterToggleListener(this));
		missedCallText = (TextView) rootView.findViewById(R.id.missed_call);
		unreadMsgText = (TextView) rootView.findViewById(R.id.unread_msg);
		newAppText = (TextView) rootView.findViewById(R.id.new_app);

		chatsTabButton = (Button) rootView
				.findViewById(R.id.id_bottom_chats_button);
		chatsTabButton.setOnClickListener(new AddContactListener(this));
		contactsTabButton = (Button) rootView
				.findViewById(R.id.id_bottom_contacts_button);
		// The contacts tab is drawn selected, with the selected icon, background and white text,
		// because this page is the contacts page.
		contactsTabButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_contacts_sel, 0, 0);
		contactsTabButton.setBackgroundResource(R.drawable.home_btn_bg_s);
		contactsTabButton.setOnClickListener(new  ReloadListener(this));
		contactsTabButton.setTextColor(Color.WHITE);

		settingsTabButton = (Button) rootView
				.findViewById(R.id.id_bottom_settings_button);
		settingsTabButton
				.setOnClickListener(new SearchRefreshClickListener(this));


		dialTabButton = (Button) rootView
				.findViewById(R.id.id_bottom_dial_button);
		dialTabButton.setOnClickListener(new SearchCommandClickListener(this));

		dialTabButton = (Button) rootView
				.findViewById(R.id.id_bottom_dial_button);
		dialTabButton.setOnClickListener(new SearchCommandClickListener2(this));

       	dialTabButton = (Button) rootView
                .findViewById(R.id.id_bottom_dial_button);
        dialTabButton.setOnClickListener(new SearchCommandClickListener3(this));
        

		// searchEdit gets a SearchTextWatcher, so each text change goes to that watcher.
		searchBar = (RelativeLayout) rootView.findViewById(R.id.searchbar);

		searchEdit = (EditText) rootView.findViewById(R.id.search_edit);
		searchEdit.addTextChangedListener(new SearchTextWatcher(this));

		filterLayout = (RelativeLayout) rootView
				.findViewById(R.id.left_filter_layout);
		leftLayout = (LinearLayout) rootView.findViewById(R.id.left_layout);
		initFilterViews(context);

		bodyLayout = (RelativeLayout) rootView.findViewById(R.id.body_layout);

		contactsList = (ListView) rootView.findViewById(R.id.contacts_list);
		
		// Footer holding the sync-weibo button. It is added here, removed by setCurrentPage codes
		// 0 and 8, and added again by code 12 when weibo friends exist.
		footerLayout = new LinearLayout(context);
		footerLayout.setOrientation(LinearLayout.VERTICAL);
		footerLayout.setGravity(Gravity.CENTER);
		LinearLayout footerInnerLayout = new LinearLayout(context);
		footerInnerLayout.setOrientation(LinearLayout.HORIZONTAL);
		footerInnerLayout.setGravity(Gravity.CENTER);
		footerInnerLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, android.R.attr.listPreferredItemHeight));
		syncWeiboButton = new Button(context);
		syncWeiboButton
		.setText(ResourceHolder.resources
				.getString(R.string.sync_weibo_friends));
		// Half of AppConfig.displayWidth, e.g. 240 pixels for a value of 480.
		syncWeiboButton.setWidth((int)(AppConfig.displayWidth*0.5));
		syncWeiboButton.setTextColor(Color.WHITE);
		syncWeiboButton.setOnClickListener(new SyncWeiboFriendsClickListener(
				this));
		syncWeiboButton.setBackgroundResource(R.drawable.login_btn);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = 5;
        lp.bottomMargin = 5;
		syncWeiboButton.setLayoutParams(lp);
		footerInnerLayout.addView(syncWeiboButton);
		footerLayout.addView(footerInnerLayout,
				new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT));
		contactsList.addFooterView(footerLayout);
		contactsList.setOnScrollListener(this);
		// owner is set before the adapter is attached to the list.
		contactsAdapter = new SearchResultAdapter(activity);
		contactsAdapter.owner = this;
		contactsList.setAdapter(contactsAdapter);
		
		groupLayout = (RelativeLayout) rootView.findViewById(R.id.group_layout);
		weiboLayout = (RelativeLayout) rootView.findViewById(R.id.weibo_layout);
		weiboView = rootView.findViewById(R.id.weibo);
		weiboImportView = rootView.findViewById(R.id.weibo_import);
		weiboScroll = (ScrollView) rootView.findViewById(R.id.weibo_scroll);
		weiboCheckingLayout = (RelativeLayout) rootView
				.findViewById(R.id.weibo_checking);

		filterButton = (ImageButton) rootView.findViewById(R.id.filter);
		filterButton.setOnClickListener(new ToggleClickListener(this));

		letterText = (TextView) rootView.findViewById(R.id.contact_letter_text);
		// Built the same way as initIndexBar but without removing views first, since the bar is
		// still empty here; the bar's background is cleared at the end.
		contactIndex = (LinearLayout) rootView.findViewById(R.id.contact_index);
		contactIndex.setOnTouchListener(new LetterIndexTouchListener(this));
		String[] letters = { "☆", "A", "B", "C", "D", "E", "F", "G", "H", "I",
				"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V",
				"W", "X", "Y", "Z", "#" };

		for (String letter : letters) {
			if (indexCounter < indexThreshold) {
				contactIndex.addView(new LetterIndexItem(this, activity, letter,
						activity.getResources().getConfiguration().orientation),
						30, indexOffset + 1);
				++indexCounter;
			} else {
				contactIndex.addView(new LetterIndexItem(this, activity, letter,
						activity.getResources().getConfiguration().orientation),
						30, indexOffset);
			}
		}
		indexCounter = 0;
		contactIndex.bringToFront();
		contactIndex.setBackgroundDrawable(null);
		return rootView;
	}

	/**
	 * Points each index letter at a list row. Every item is first reset to -1 and the first one to
	 * 0, the top of the list. In group mode (5) the bar is hidden. Otherwise the bar is shown only
	 * when contacts are loaded or weibo mode is bound to Sina, and an empty array stands in for a
	 * null one.
	 */
	void updateIndex(boolean willBringToFront) {
		Iterator iterator = indexViews.iterator();
		while (iterator.hasNext()) {
			((LetterIndexItem) iterator.next()).index = -1;
		}

		((LetterIndexItem) indexViews.get(0)).index = 0;
		if (filterMode != 5) {
			if (contactInfos != null
					|| (filterMode == 4 && BasicDataManager.bindSina)) {

				SearchInfo[] infos = contactInfos != null ? contactInfos : new SearchInfo[0];
				// Collects each result's index field in list order for resolveIds.
				int[] anInt = new int[infos.length];
				int j = 0;
				for (SearchInfo i : infos) {
					anInt[j] = i.index;
					++j;
				}
				indexPositions = ContactSearcher.getInstance().resolveIds(anInt);
				// Positions from resolveIds are shifted by the adapter's friend count. Example: a
				// letter resolved to 5 with 3 friends becomes row 8, while -1 stays -1.
				int t = contactsAdapter.getFriendCount();
				if (indexPositions != null)
					for (int i = 0; i < indexPositions.length; ++i) {
						((LetterIndexItem) indexViews.get(i + 1)).index = (indexPositions[i] == -1 ? -1
								: (indexPositions[i] + t));
					}
				contactIndex.setVisibility(View.VISIBLE);
			} else {
				contactIndex.setVisibility(View.GONE);
			}
		} else {
			contactIndex.setVisibility(View.GONE);
		}
		// The adapter is notified on every path, including when the bar is hidden.
		contactsAdapter.notifyDataSetChanged();
	}

	/**
	 * Hides the soft keyboard tied to the search field when the page is shown; hide does the same.
	 */
	@Override
	public void show() {
		((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
				searchEdit.getWindowToken(), 0);
	}

	/**
	 * Dispatcher for page commands. 0 and 8 reset to the all-contacts list, 1 reloads the current
	 * filter, and 2 compares sync state. 9 re-reads labels, 11 refreshes groups, 12 shows weibo
	 * contacts, and 14 rebuilds the index. Other codes do nothing.
	 */
	@Override
	public void setCurrentPage(int currentPage) {
		switch (currentPage) {
		// Views are reset unconditionally, but data is loaded only when a ContactRegistry instance
		// exists.
		case 0:
			filterMode = 1;

			groupLayout.setVisibility(View.GONE);
			weiboLayout.setVisibility(View.GONE);
			contactsList.setVisibility(View.VISIBLE);
			searchBar.setVisibility(View.VISIBLE);
			// The list's only footer added here is footerLayout, so any footer present is that one
			// and is removed for the plain list.
			if (contactsList.getFooterViewsCount() > 0)
				contactsList.removeFooterView(footerLayout);
			contactIndex.setVisibility(View.VISIBLE);
			filterLayout.setVisibility(View.GONE);
			filterVisible = false;
			filterButton
					.setBackgroundResource(R.drawable.topbar_button_bg_unsel);

			if (ContactRegistry.getInstance() != null) {
				contactInfos = ContactSearcher.getInstance().getAllInfos();
				contactsAdapter.updateResults(contactInfos);
				ContactSearcher.getInstance().resume();
				if (needsRefresh != BasicDataManager.isSynced) {
					setRefreshEnabled(BasicDataManager.isSynced);
				}
				searchEdit.clearFocus();
                if (searchEdit.getEditableText() != null && searchEdit.getEditableText().length()!=0)   
                    searchEdit.setText(null);

				contactsAdapter.notifyDataSetChanged();
				updateIndex(true);
				// The pending flag is cleared first, so the guide check runs once per request. The
				// preference key records the first visit, and commit writes it before the call
				// returns.
				if (AppConfig.guideContactsPagePending) {
					AppConfig.guideContactsPagePending = false;

					SharedPreferences p = activity.getSharedPreferences(
							"locale.gexin.im", Context.MODE_MULTI_PROCESS);
					if (p.getInt("firstToContactsPage", 0) == 0) {
						DialogHelper.getInstance().showLeftGuide(
								activity.chatsPage.rootView.getTop());
						p.edit().putInt("firstToContactsPage", 1).commit();
					}

				}
                // After loading, the activity's page hooks run in this order.
                activity.show2Pages();
                activity.resumeAllPages();
                activity.destroyPages();
			}
			break;
		// Reloads data for the current filterMode without touching view visibility. Mode 5 and
		// unknown modes keep the previous contactInfos, and the adapter is updated only when the
		// array is non-null and the mode is not 5.
		case 1:
			if (ContactSearcher.getInstance() != null) {
				switch (filterMode) {
				case 1:
					contactInfos = ContactSearcher.getInstance().getAllInfos();
					ContactSearcher.getInstance().resume();
					break;
				case 2:
					contactInfos = ContactSearcher.getInstance().getContacts();
					ContactSearcher.getInstance().resume();
					break;
				case 3:
					contactInfos = ContactSearcher.getInstance().getFlaggedInfos();
					ContactSearcher.getInstance().resume();
					break;
				case 4:
					contactInfos = ContactSearcher.getInstance().getSpecialInfos();
					ContactSearcher.getInstance().resume();
					break;
				default:
					break;
				}
			}
			if (contactInfos != null && filterMode != 5) {
				contactsAdapter.updateResults(contactInfos);
				contactsAdapter.notifyDataSetChanged();
				updateIndex(true);
			}
			break;
		case 2:
			if (needsRefresh != BasicDataManager.isSynced) {
				setRefreshEnabled(BasicDataManager.isSynced);
			}
			break;
		// Same reset as code 0 but without the registry check. It also dismisses the activity's
		// processing dialog and the shared progress dialog, which ends the wait started by
		// syncWeiboFriends.
		case 8:
			filterMode = 1;
			weiboLayout.setVisibility(View.GONE);
			groupLayout.setVisibility(View.GONE);
			contactsList.setVisibility(View.VISIBLE);
			searchBar.setVisibility(View.VISIBLE);
			if (contactsList.getFooterViewsCount() > 0)
				contactsList.removeFooterView(footerLayout);
			contactIndex.setVisibility(View.VISIBLE);

			filterLayout.setVisibility(View.GONE);
			filterVisible = false;
			filterButton
					.setBackgroundResource(R.drawable.topbar_button_bg_unsel);
			contactInfos = ContactSearcher.getInstance().getAllInfos();
			contactsAdapter.updateResults(contactInfos);
			ContactSearcher.getInstance().resume();
			searchEdit.clearFocus();
            if (searchEdit.getEditableText() != null && searchEdit.getEditableText().length()!=0)    
                searchEdit.setText(null);

            if (activity.processingDialog != null && activity.processingDialog.isShowing())    activity.processingDialog.dismiss();
            if (progressDialog != null && progressDialog.isShowing())   progressDialog.dismiss();

			contactsAdapter.notifyDataSetChanged();
			updateIndex(true);

			break;
		// Re-reads every visible label and the cached often texts from ResourceHolder.resources,
		// so all texts follow the current resources.
		case 9:
			titleText.setText(R.string.friends);
			searchEdit
					.setHint(R.string.edit_hint_search_contacts);
			dialTabButton.setText(ResourceHolder.resources
					.getString(R.string.dial));
			chatsTabButton
					.setText(ResourceHolder.resources
							.getString(R.string.talk));
			contactsTabButton
					.setText(ResourceHolder.resources
							.getString(R.string.friends));
			settingsTabButton.setText(ResourceHolder.resources
					.getString(R.string.more));
			allFilterText.setText(ResourceHolder.resources
					.getString(R.string.all));
			phoneFilterText.setText(ResourceHolder.resources
					.getString(R.string.phone));
			gexinFilterText.setText(ResourceHolder.resources
					.getString(R.string.gexin));
			groupFilterText.setText(ResourceHolder.resources
					.getString(R.string.group));
			weiboFilterText.setText(ResourceHolder.resources
					.getString(R.string.weibo));

			syncWeiboButton
					.setText(ResourceHolder.resources
							.getString(R.string.sync_weibo_friends));
			oftenText = ResourceHolder.resources
					.getString(R.string.often);
			oftenUseText = ResourceHolder.resources
					.getString(R.string.often_use);
			createGroupButton.setText(ResourceHolder.resources
					.getString(R.string.create_group));
			break;
		// Closes the shared progress dialog and refills the static group adapter from
		// GroupRepository.
		case 11:
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
			Collection groups = GroupRepository.getInstance().getGroups();
			groupAdapter.setContactGroups(groups);
			groupAdapter.notifyDataSetChanged();
			break;
		// Friend count for type 3, the same value sent as tpID by syncWeiboFriends. With no such
		// friends, only the import view is shown. Otherwise the list shows weibo contacts with the
		// sync footer, which is added only when no footer is present so it is never attached
		// twice.
		case 12:
			if (FriendManager.getInstance().getFriendCount(3) == 0) {
				weiboLayout.setVisibility(View.VISIBLE);
				weiboView.setVisibility(View.GONE);
				weiboImportView.setVisibility(View.VISIBLE);
				contactsList.setVisibility(View.GONE);
				groupLayout.setVisibility(View.GONE);
				searchBar.setVisibility(View.GONE);
				contactIndex.setVisibility(View.GONE);

			} else {
				weiboLayout.setVisibility(View.GONE);
				contactsList.setVisibility(View.VISIBLE);
				groupLayout.setVisibility(View.GONE);
				searchBar.setVisibility(View.VISIBLE);
				contactIndex.setVisibility(View.VISIBLE);
				if (contactsList.getFooterViewsCount() == 0)
					contactsList.addFooterView(footerLayout);
				loadContactsByType(4);
			}

			break;
		case 14:
			// rebuild the letter index for the current orientation
			initIndexBar(activity.getResources().getConfiguration().orientation);

			// Rotation also closes the adapter's popup if one is showing.
			if (contactsAdapter.popupWindow != null
					&& contactsAdapter.popupWindow.isShowing())
				contactsAdapter.popupWindow.dismiss();
			break;
		}


	}

	/**
	 * Types 1 to 4 match filterMode values and their ContactSearcher getters. Any other type, such
	 * as 5, keeps the current array but still clears the search text and refreshes the index.
	 */
	public void loadContactsByType(int type) {
		switch (type) {
			case 1:
				contactInfos = ContactSearcher.getInstance().getAllInfos();
				contactsAdapter.updateResults(contactInfos);
				ContactSearcher.getInstance().resume();
				break;
			case 2:
				contactInfos = ContactSearcher.getInstance().getContacts();
				contactsAdapter.updateResults(contactInfos);
				ContactSearcher.getInstance().resume();
				break;
			case 3:
				contactInfos = ContactSearcher.getInstance().getFlaggedInfos();
				contactsAdapter.updateResults(contactInfos);
				ContactSearcher.getInstance().resume();
				break;
			case 4:
				contactInfos = ContactSearcher.getInstance().getSpecialInfos();
				contactsAdapter.updateResults(contactInfos);
				ContactSearcher.getInstance().resume();
				break;
		}
		if (searchEdit.getEditableText() != null && searchEdit.getEditableText().length()!=0)    
            searchEdit.setText(null);
        // updateIndex also notifies the adapter, so callers need not do it.
        updateIndex(true);
	}

    public final void setRefreshEnabled(boolean enabled) {
    }

	@Override
    public void hide() {
		((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
	}

	/**
	 * Sets filterMode, highlights only the matching tile, opens the panel with its slide-in
	 * animation, and loads that type. Example: 2 highlights phone and loads getContacts. A value
	 * outside 1 to 5 changes no highlight but is still stored as filterMode.
	 */
	public final void selectFilter(int filterType) {

		filterButton.setBackgroundResource(R.drawable.topbar_button_bg);
		filterVisible = true;
		filterMode = filterType;
		switch (filterType) {
			case 1:
				allFilterLayout.setBackgroundResource(R.drawable.filter_bg_sel);
				allFilterIcon
						.setImageResource(R.drawable.contact_filter_all_sel);
				allFilterText.setTextColor(Color.WHITE);
				phoneFilterLayout.setBackgroundResource(R.drawable.filter_bg);
				phoneFilterIcon.setImageResource(R.drawable.filter_phone);
				phoneFilterText.setTextColor(Color.BLACK);
				gexinFilterLayout.setBackgroundResource(R.drawable.filter_bg);
				gexinFilterIcon.setImageResource(R.drawable.filter_gexin);
				gexinFilterText.setTextColor(Color.BLACK);
				groupFilterLayout.setBackgroundResource(R.drawable.filter_bg);
				groupFilterIcon.setImageResource(R.drawable.filter_group);
				groupFilterText.setTextColor(Color.BLACK);
				weiboFilterLayout.setBackgroundResource(R.drawable.filter_bg);
				weiboFilterIcon.setImageResource(R.drawable.filter_sina);
				weiboFilterText.setTextColor(Color.BLACK);

				break;
			case 2:
				allFilterLayout.setBackgroundResource(R.drawable.filter_bg);
				allFilterIcon
						.setImageResource(R.drawable.contact_filter_all);
				allFilterText.setTextColor(Color.BLACK);
				phoneFilterLayout.setBackgroundResource(R.drawable.filter_bg_sel);
				phoneFilterIcon.setImageResource(R.drawable.filter_phone_sel);
				phoneFilterText.setTextColor(Color.WHITE);
				gexinFilterLayout.setBackgroundResource(R.drawable.filter_bg);
				gexinFilterIcon.setImageResource(R.drawable.filter_gexin);
				gexinFilterText.setTextColor(Color.BLACK);
				groupFilterLayout.setBackgroundResource(R.drawable.filter_bg);
				groupFilterIcon.setImageResource(R.drawable.filter_group);
				groupFilterText.setTextColor(Color.BLACK);
				weiboFilterLayout.setBackgroundResource(R.drawable.filter_bg);
				weiboFilterIcon.setImageResource(R.drawable.filter_sina);
				weiboFilterText.setTextColor(Color.BLACK);
				break;
			case 3:
				allFilterLayout.setBackgroundResource(R.drawable.filter_bg);
				allFilterIcon
						.setImageResource(R.drawable.contact_filter_all);
				allFilterText.setTextColor(Color.BLACK);
				phoneFilterLayout.setBackgroundResource(R.drawable.filter_bg);
				phoneFilterIcon.setImageResource(R.drawable.filter_phone);
				phoneFilterText.setTextColor(Color.BLACK);
				gexinFilterLayout.setBackgroundResource(R.drawable.filter_bg_sel);
				gexinFilterIcon.setImageResource(R.drawable.filter_gexin_sel);
				gexinFilterText.setTextColor(Color.WHITE);
				groupFilterLayout.setBackgroundResource(R.drawable.filter_bg);
				groupFilterIcon.setImageResource(R.drawable.filter_group);
				groupFilterText.setTextColor(Color.BLACK);
				weiboFilterLayout.setBackgroundResource(R.drawable.filter_bg);
				weiboFilterIcon.setImageResource(R.drawable.filter_sina);
				weiboFilterText.setTextColor(Color.BLACK);
				break;
			case 4:
				allFilterLayout.setBackgroundResource(R.drawable.filter_bg);
				allFilterIcon
						.setImageResource(R.drawable.contact_filter_all);
				allFilterText.setTextColor(Color.BLACK);
				phoneFilterLayout.setBackgroundResource(R.drawable.filter_bg);
				phoneFilterIcon.setImageResource(R.drawable.filter_phone);
				phoneFilterText.setTextColor(Color.BLACK);
				gexinFilterLayout.setBackgroundResource(R.drawable.filter_bg);
				gexinFilterIcon.setImageResource(R.drawable.filter_gexin);
				gexinFilterText.setTextColor(Color.BLACK);
				groupFilterLayout.setBackgroundResource(R.drawable.filter_bg);
				groupFilterIcon.setImageResource(R.drawable.filter_group);
				groupFilterText.setTextColor(Color.BLACK);
				weiboFilterLayout.setBackgroundResource(R.drawable.filter_bg_sel);
				weiboFilterIcon.setImageResource(R.drawable.filter_sina_sel);
				weiboFilterText.setTextColor(Color.WHITE);
				break;
			case 5:
				groupFilterLayout.setBackgroundResource(R.drawable.filter_bg_sel);
				groupFilterIcon.setImageResource(R.drawable.filter_group_sel);
				groupFilterText.setTextColor(Color.WHITE);
				allFilterLayout.setBackgroundResource(R.drawable.filter_bg);
				allFilterIcon
						.setImageResource(R.drawable.contact_filter_all);
				allFilterText.setTextColor(Color.BLACK);
				phoneFilterLayout.setBackgroundResource(R.drawable.filter_bg);
				phoneFilterIcon.setImageResource(R.drawable.filter_phone);
				phoneFilterText.setTextColor(Color.BLACK);
				gexinFilterLayout.setBackgroundResource(R.drawable.filter_bg);
				gexinFilterIcon.setImageResource(R.drawable.filter_gexin);
				gexinFilterText.setTextColor(Color.BLACK);
				weiboFilterLayout.setBackgroundResource(R.drawable.filter_bg);
				weiboFilterIcon.setImageResource(R.drawable.filter_sina);
				weiboFilterText.setTextColor(Color.BLACK);
				break;
		}
		filterLayout.setVisibility(View.VISIBLE);

		bodyLayout.startAnimation(createSlideInFromLeftAlt());
		bodyLayout.startAnimation(createSlideInFromLeft());

		searchBar.startAnimation(createSlideInFromLeftAlt());
		searchBar.startAnimation(createSlideInFromLeft());
		filterLayout.startAnimation(createSlideLeft());
		filterLayout.startAnimation(createSlideRightBack());
		loadContactsByType(filterType);
	}

	/**
	 * setSelection is called only when the adapter has rows.
	 */
	public final void scrollToTop() {
		if (contactsAdapter.getCount() > 0)
			contactsList.setSelection(0);
	}

	/**
	 * Compares with the list's first visible position, which shifts as the user scrolls.
	 */
	public boolean isFirstVisible(int position) {
		return position == contactsList.getFirstVisiblePosition();
	}

	/**
	 * Offsets are fractions of the parent's width: 0 to -0.2 moves the view left by a fifth over
	 * 300 ms. fillAfter keeps it there when the animation ends.
	 */
	protected Animation createSlideLeft() {
		Animation anim = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
				-0.2f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		anim.setDuration(300);
		anim.setInterpolator(new AccelerateInterpolator());
		anim.setFillAfter(true);
		return anim;
	}

	/**
	 * Moves from a fifth left of the layout position back to it, holding the end position.
	 */
	protected Animation createSlideRightBack() {
		Animation anim = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, -0.2f, Animation.RELATIVE_TO_PARENT,
				0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		anim.setDuration(300);
		anim.setInterpolator(new AccelerateInterpolator());
		anim.setFillAfter(true);
		return anim;
	}

	/**
	 * Same translation, timing and fill as createSlideLeft.
	 */
	protected Animation createSlideLeftStay() {
		Animation anim = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
				-0.2f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		anim.setDuration(300);
		anim.setInterpolator(new AccelerateInterpolator());
		anim.setFillAfter(true);
		return anim;
	}

	/**
	 * Moves right by a fifth of the parent's width and holds there.
	 */
	protected Animation createSlideRightOut() {
		Animation anim = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
				0.2f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		anim.setDuration(300);
		anim.setInterpolator(new AccelerateInterpolator());
		anim.setFillAfter(true);
		return anim;
	}

	/**
	 * Moves from a fifth left back to the layout position; createSlideInFromLeftAlt builds the
	 * same animation.
	 */
	protected Animation createSlideInFromLeft() {
		Animation anim = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, -0.2f, Animation.RELATIVE_TO_PARENT,
				0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		anim.setDuration(300);
		anim.setInterpolator(new AccelerateInterpolator());
		anim.setFillAfter(true);
		return anim;
	}

	protected Animation createSlideInFromLeftAlt() {
		Animation anim = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, -0.2f, Animation.RELATIVE_TO_PARENT,
				0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		anim.setDuration(300);
		anim.setInterpolator(new AccelerateInterpolator());
		anim.setFillAfter(true);
		return anim;
	}

	/**
	 * Starts a fifth to the right and ends at the layout position. Without fillAfter the view then
	 * stays where the layout puts it.
	 */
	protected Animation createSlideInFromRight() {
		Animation anim = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.2f, Animation.RELATIVE_TO_PARENT,
				0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		anim.setDuration(300);
		anim.setInterpolator(new AccelerateInterpolator());
		return anim;
	}

	/**
	 * Moves a full parent width to the left over 300 ms, then returns to the layout position
	 * because fillAfter is not set.
	 */
	protected Animation createSlideOutFull() {
		Animation anim = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
				-1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		anim.setDuration(300);
		anim.setInterpolator(new AccelerateInterpolator());
		return anim;
	}

	/**
	 * Sends command 37 with tpID 3 through the activity and shows the shared progress dialog;
	 * setCurrentPage(8) or setCurrentPage(11) dismisses it.
	 */
	public void syncWeiboFriends() {
		Bundle bundle = new Bundle();
		bundle.putInt("cmd", 37);
		bundle.putInt("tpID", 3);
		activity.sendBundleBroadcast(bundle);
		showProgress(activity, ResourceHolder.resources.getString(R.string.sync_weibo_friends_1));

	}

	/**
	 * Acts only in weibo mode (4) with Sina bound: it reloads the weibo list and runs
	 * setCurrentPage(12), which may load it again through loadContactsByType(4). The adapter is
	 * notified in every case.
	 */
	public void refreshGroups() {
		if (filterMode == 4 && BasicDataManager.bindSina) {
			contactInfos = ContactSearcher.getInstance().getSpecialInfos();
			contactsAdapter.updateResults(contactInfos);
			ContactSearcher.getInstance().resume();
			setCurrentPage(12);

		}
		contactsAdapter.notifyDataSetChanged();
	}

	/**
	 * Same closing steps as toggleFilter's close branch, but filterMode and the search text are
	 * left as they are.
	 */
	public void hideFilterPanel() {
		bodyLayout.startAnimation(createSlideOutFull());
		bodyLayout.startAnimation(createSlideInFromRight());
		searchBar.startAnimation(createSlideOutFull());
		searchBar.startAnimation(createSlideInFromRight());
		filterLayout.startAnimation(createSlideRightOut());
		filterLayout.startAnimation(createSlideLeftStay());
		filterLayout.setVisibility(View.GONE);
		filterButton.setBackgroundResource(R.drawable.topbar_button_bg_unsel);
		filterVisible = false;
	}

	/**
	 * Required by AbsListView.OnScrollListener; scroll positions are not used.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {
	}

	/**
	 * Any scroll state change, including the start of a drag, hides the keyboard of the search
	 * field.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
				searchEdit.getWindowToken(), 0);
	}

	/**
	 * The badge stays hidden while DialPage.missedCallsSeen is set. The text is emptied as well, so no stale
	 * count remains when the badge is shown again.
	 */
	public final void updateMissedCallBadge() {
		int count = CallLogManager.getNewMissedCount();
		// Example: 3 new missed calls that have not been seen show "3".
		if (count > 0 && DialPage.missedCallsSeen == false) {
			missedCallText.setText(String.valueOf(count));
			missedCallText.setVisibility(View.VISIBLE);
		} else {
			missedCallText.setText("");
			missedCallText.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows BasicDataManager.retryCount as a badge when it is positive, and otherwise empties and
	 * hides it.
	 */
	public final void updateUnreadBadge() {
		int count = BasicDataManager.retryCount;
		if (count > 0) {
			unreadMsgText.setText(String.valueOf(count));
			unreadMsgText.setVisibility(View.VISIBLE);
		} else {
			unreadMsgText.setText("");
			unreadMsgText.setVisibility(View.GONE);
		}
	}

	/**
	 * Same badge rule for AppConfig.newAppCount: a count of 0 or less empties and hides the text.
	 */
	public final void updateNewAppBadge() {
		int count = AppConfig.newAppCount;
		if (count > 0) {
			newAppText.setText(String.valueOf(count));
			newAppText.setVisibility(View.VISIBLE);
		} else {
			newAppText.setText("");
			newAppText.setVisibility(View.GONE);
		}
	}

}
