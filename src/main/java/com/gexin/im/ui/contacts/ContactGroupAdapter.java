/*
 * Feeds an expandable list of contact groups and drives the dialog for adding contacts to a group.
 * setContactGroups fills each kept group's members from ContactSearcher's full info list by
 * membership bit and appends a plain Object as the last child. getChildView draws SearchInfo
 * members as contact rows and that extra Object as the add entry, while getGroupView shows the
 * member count minus that entry. showAddToGroupDialog builds the dialog on its first call and
 * reuses its cached views later; each call rebinds listeners, checks every listed row and ends in
 * setIndexVisible, which resets the letter index positions. The helper listener classes receive
 * this adapter and work through its package fields.
 */
package com.gexin.im.ui.contacts;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gexin.im.GexinMainActivity;
import com.gexin.im.R;
import com.gexin.im.VerticalLine;
import com.gexin.im.ui.AppConfig;
import com.gexin.im.ui.DialogHelper;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import im.gexin.talk.contact2.ContactSearcher;
import im.gexin.talk.contact2.ContactDirectory;
import im.gexin.talk.contact2.ResourceHolder;
import tina.core.contact.AvatarLoader;
import tina.core.contact.GroupInfo;
import tokeep.jni.SearchInfo;

public class ContactGroupAdapter extends BaseExpandableListAdapter {

	/**
	 * Holds GroupInfo objects only; setContactGroups clears and refills it, and every group
	 * callback below casts its entries to GroupInfo.
	 */
	ArrayList groups = new ArrayList();

	public GexinMainActivity activity;

	private LayoutInflater inflater = null;

	/**
	 * Set in setIndexVisible from ContactDirectory.getIndexes(); entry i becomes the list position
	 * of index letter i, or -1.
	 */
	public int[] checkedIndexes;

	/**
	 * Counts letters given the taller row while the index column is built, and is reset to 0 right
	 * after, so the next build starts counting again.
	 */
	private int visibleIndexCount = 0;

	public Dialog addToGroupDialog;

	public ListView contactListView;

	LinearLayout indexLayout;

	Button addButton;

	Button cancelButton;

	TextView titleView;

	Handler handler = new Handler();

	float sizeRatio;

	ArrayList tempGroups = new ArrayList();

	ArrayList tempItems = new ArrayList();

	TextView letterPopupView;

	public boolean indexShowing;

	EditText searchEdit;

	/**
	 * Snapshot from ContactDirectory.getSearchInfos() taken on each showAddToGroupDialog call; the
	 * dialog is not shown when it is null or empty.
	 */
	SearchInfo[] selectableInfos;

	/**
	 * Rows the dialog list currently shows; reset to selectableInfos on each opening and read by
	 * the check loop and setIndexVisible.
	 */
	SearchInfo[] currentInfos;

	/**
	 * Sized for the 27 index letters, A to Z plus #; setIndexVisible addresses it by letter slot,
	 * starting at slot 0.
	 */
	final ArrayList indexViews = new ArrayList(27);

	RelativeLayout topBar;

	RelativeLayout bottomBar;

	Button headerButton;

	Button menuButton;

	Button moreButton;

	ImageButton backButton;

	int indexItemHeight;

	AddToGroupAdapter listAdapter;

	public PopupWindow letterPopup;

	SearchInfo[] allInfos;

	/**
	 * Last value passed to setIndexVisible; starts true.
	 */
	boolean dialogVisible = true;

	int visibleIndexLimit;

	Dialog pendingDialog;

	HideIndexHintTask touchObserver = new HideIndexHintTask(this);

	/**
	 * Caches the activity's LayoutInflater for getGroupView; getChildView inflates through
	 * LayoutInflater.from instead.
	 */
	public ContactGroupAdapter(GexinMainActivity activity) {

		this.activity = activity;
		this.inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	/**
	 * Acts only while indexShowing is set and clears the flag, so repeated calls do nothing.
	 */
	final void hideLetterPopup() {
		if (indexShowing) {
			indexShowing = false;
			letterPopupView.setVisibility(View.GONE);
		}

	}

	public Object getChild(int groupPosition, int childPosition) {
		return ((GroupInfo) groups.get(groupPosition)).members.get(childPosition);
	}

	public long getChildId(int groupPosition, int childPosition) {
		Object obj = ((GroupInfo) groups.get(groupPosition)).members.get(childPosition);
		// Placeholder rows are plain Objects, so they get -1 instead of a contact index.
		return obj instanceof SearchInfo ? ((SearchInfo) obj).index : -1;
	}

	/**
	 * A new view is inflated and its children are looked up once, then stored in a
	 * ContactRowHolder tag; recycled views reuse that tag. SearchInfo members fill name, number,
	 * friend icon and avatar; the placeholder hides the contact part.
	 */
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ContactRowHolder holder = null;
		if (convertView == null) {
			convertView = (RelativeLayout) LayoutInflater.from(activity)
					.inflate(R.layout.contact_group_child, null);
			holder = new ContactRowHolder(this);
			holder.topLayout = (RelativeLayout) convertView.findViewById(R.id.item);
			holder.topLayout.setBackgroundResource(R.drawable.list_bg);
			holder.nameText = (TextView) convertView.findViewById(R.id.contact_name);
			holder.numberText = (TextView) convertView
					.findViewById(R.id.contact_number);
			holder.itemLayout = (RelativeLayout) convertView
					.findViewById(R.id.photo_layout);
			holder.avatar = (ImageView) convertView.findViewById(R.id.user_image);
			holder.iconImage = (ImageView) convertView.findViewById(R.id.icon_image);
			holder.divider = (VerticalLine) convertView.findViewById(R.id.line);
			Drawable drawable = ResourceHolder.resources
					.getDrawable(R.drawable.avatar_bg_unsel);
			// The divider is 1 wide and as tall as the unselected avatar background's intrinsic
			// height, so it matches the photo frame.
			holder.divider.setSize(1,
					drawable.getIntrinsicHeight());
			holder.container = (LinearLayout) convertView
					.findViewById(R.id.addgrouplayout);
			convertView.setTag(holder);
		} else {
			holder = (ContactRowHolder) convertView.getTag();
		}
		Object obj = ((GroupInfo) groups.get(groupPosition)).members.get(childPosition);
		if (obj instanceof SearchInfo) {
			holder.topLayout.setVisibility(View.VISIBLE);
			SearchInfo info = (SearchInfo) obj;
			GroupInfo group = (GroupInfo) groups.get(groupPosition);

			if (info != null) {
				// Listeners are recreated on every bind so a recycled row acts on its current
				// contact and group, not the ones it showed before.
				holder.topLayout.setOnLongClickListener(new ContactLongClickListener(this, info, group));
				holder.itemLayout
						.setOnClickListener(new ContactPopupClickListener(this, info));
				holder.nameText.setText(info.name);

				if (info.isFriendType())
					holder.iconImage.setVisibility(View.VISIBLE);
				else
					holder.iconImage.setVisibility(View.GONE);

				// The two helper numbers from resources get fixed built-in avatars; any other
				// number has its photo loaded.
				if (ResourceHolder.resources.getString(R.string.helper_no)
						.equals(info.phoneNum)) {
					holder.avatar.setImageResource(R.drawable.avatar_gexin);
				} else if (ResourceHolder.resources.getString(R.string.weibo_helper_no)
						.equals(info.phoneNum)) {
					holder.avatar
							.setImageResource(R.drawable.avatar_weibo_helper);
				} else {

					InputStream is = AvatarLoader.getInstance().openPhotoStream(activity,
                            info.phoneNum);
					if (is != null) {
						Bitmap bitmap;
						// The stream is closed in finally even if decoding throws; a failure while
						// closing is ignored.
						try {
							bitmap = DialogHelper.decodeScaledBitmap(is,
                                AppConfig.avatarWidth,
                                AppConfig.avatarHeight);
						} finally {
							try {
								is.close();
							} catch (IOException e) {
							}
						}
						// A null decode falls back to the default avatar, as does a missing
						// stream.
						if (bitmap == null)
							holder.avatar.setImageResource(R.drawable.avatar_normal);
						else
							holder.avatar.setImageBitmap(bitmap);
					} else
						holder.avatar
								.setImageResource(R.drawable.avatar_normal);

				}

				holder.numberText.setText(info.phoneNum);
			}
		} else {
			holder.topLayout.setVisibility(View.GONE);
			holder.container.setVisibility(View.VISIBLE);
			holder.container
					.setOnClickListener(new SelectItemClickListener(this, groupPosition));
		}

		// Decided by position alone, after the branch above: row 0 shows the add container wired
		// to SelectItemClickListener2, every other row hides it, including a placeholder row that
		// follows contacts.
		if (childPosition == 0) {
			holder.container.setVisibility(View.VISIBLE);
			holder.container
					.setOnClickListener(new SelectItemClickListener2(this, groupPosition));
		} else
			holder.container.setVisibility(View.GONE);

		return convertView;
	}

	public int getChildrenCount(int groupPosition) {
		return ((GroupInfo) groups.get(groupPosition)).members.size();
	}

	public ArrayList getGroups() {
		return groups;
	}

	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	public int getGroupCount() {
		return groups.size();
	}

	/**
	 * Group ids come from GroupInfo.groupId, which backs the true answer of hasStableIds.
	 */
	public long getGroupId(int groupPosition) {
		return ((GroupInfo) groups.get(groupPosition)).groupId;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		IndexHintHolder indexView = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.contact_group_item, null);
			indexView = new IndexHintHolder(this);
			indexView.label = (TextView) convertView.findViewById(R.id.group_name);
			// Width is capped at half of AppConfig.displayWidth.
			indexView.label.setMaxWidth((int) (AppConfig.displayWidth * 0.5));
			indexView.subLabel = (TextView) convertView.findViewById(R.id.group_size);
			indexView.icon = (ImageView) convertView
					.findViewById(R.id.group_arrow);
			convertView.setTag(indexView);
		} else {
			indexView = (IndexHintHolder) convertView.getTag();
		}
		GroupInfo groupInfo = (GroupInfo) groups.get(groupPosition);
		if (groupInfo != null) {
			indexView.label.setText(groupInfo.displayName());
			// Subtracts the trailing placeholder, so a group holding three contacts (four members)
			// shows (3).
			indexView.subLabel.setText("("
					+ String.valueOf(groupInfo.members.size() - 1) + ")");
			indexView.icon
					.setImageResource(isExpanded ? R.drawable.arrow_down
							: R.drawable.arrow_right);
		}

		return convertView;
	}

	public boolean hasStableIds() {
		return true;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Rebuilds groups from scratch; null or empty input leaves it empty. Each GroupInfo's members
	 * list is cleared even when that group is then skipped.
	 */
	public void setContactGroups(Collection collection) {
		groups.clear();
		if (collection != null && !collection.isEmpty()) {
			Collection set = collection;

			GroupInfo groupInfo = null;
			Iterator i = set.iterator();
			while (i.hasNext()) {
				groupInfo = (GroupInfo) i.next();

				groupInfo.members.clear();
				// Skips the group with id 1 and groups whose title equals the starred or contacts
				// title string; only the rest are listed.
				if (groupInfo.groupId != 1
						&& !groupInfo.title.equals(ResourceHolder.resources
								.getString(R.string.grouptitle_starred))
						&& !groupInfo.title.equals(ResourceHolder.resources.getString(
								R.string.grouptitle_contacts))) {
					// The full info array is fetched once per kept group; a contact joins every
					// group whose bit its memberShip carries, so one contact can appear in several
					// groups.
					SearchInfo[] infos = ContactSearcher.getInstance()
							.getAllInfos();
					if (infos != null) {
						for (SearchInfo info : infos) {
							if (groupInfo.hasBit(info.memberShip))
								groupInfo.members.add(info);
						}
					}
					// trailing placeholder row for the "add to group" entry
					groupInfo.members.add(new Object());
					groups.add(groupInfo);
				}
			}
		}
	}

	/**
	 * Returns without showing anything when ContactDirectory has no search infos. The first call
	 * builds the dialog and caches its views in fields; later calls only retitle it, show it again
	 * if hidden and reset the list data.
	 */
	public void showAddToGroupDialog(GroupInfo groupInfo) {

		selectableInfos = ContactDirectory.getSearchInfos();
		if (selectableInfos == null || selectableInfos.length == 0)
			return;

		if (addToGroupDialog == null) {
			addToGroupDialog = new Dialog(activity,
					R.style.Theme_CustomDialog2);
			addToGroupDialog.setCanceledOnTouchOutside(true);
			addToGroupDialog.show();
			// The content layout goes onto the window after show(); every findViewById below
			// depends on it being set.
			addToGroupDialog.getWindow().setContentView(R.layout.add_to_group_dialog);
			searchEdit = (EditText) addToGroupDialog.findViewById(R.id.search_edit);
			searchEdit
					.addTextChangedListener(new PhoneSearchTextWatcher(this));
			backButton = (ImageButton) addToGroupDialog
					.findViewById(R.id.backButton);

			backButton.setOnClickListener(new CloseDialogClickListener(this));
			titleView = (TextView) addToGroupDialog
					.findViewById(R.id.add_group_title);
			titleView.setMaxWidth((int) (com.gexin.im.ui.AppConfig.displayWidth * 0.5));
			titleView.setText(MessageFormat.format(ResourceHolder.resources
					.getString(R.string.add_to_group), groupInfo.displayName()));
			contactListView = (ListView) addToGroupDialog
					.findViewById(R.id.contact_listview);

			listAdapter = new AddToGroupAdapter(this, activity);
			currentInfos = selectableInfos;
			listAdapter.results = selectableInfos;
			contactListView.setAdapter(listAdapter);
			contactListView.setSelector(R.drawable.listsel);
			letterPopupView = (TextView) addToGroupDialog
					.findViewById(R.id.letterpopo);
			indexLayout = (LinearLayout) addToGroupDialog
					.findViewById(R.id.contact_index);
			indexLayout.setOnTouchListener(new IndexTouchListener(this));

			// Index letters are added top to bottom in this order.
			String[] strNums = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q",
					"R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
			for (String str : strNums) {
				// The first visibleIndexLimit letters get one extra pixel, e.g. with a limit of 5
				// the letters A to E are indexItemHeight + 1 tall and the others indexItemHeight;
				// width is always 29.
				if (visibleIndexCount < this.visibleIndexLimit) {
					indexLayout.addView(
							new IndexLetterView(this, activity, str, activity.getResources().getConfiguration().orientation), 29,
							indexItemHeight + 1);
					visibleIndexCount += 1;
				} else
					indexLayout.addView(
							new IndexLetterView(this, activity, str, activity.getResources().getConfiguration().orientation), 29,
							indexItemHeight);
			}

			visibleIndexCount = 0;

			indexLayout.bringToFront();
			indexLayout.setBackgroundDrawable(null);

			cancelButton = (Button) addToGroupDialog
					.findViewById(R.id.cancel_button);
			cancelButton
					.setOnClickListener(new CancelAddToGroupClickListener(this));
			addButton = (Button) addToGroupDialog.findViewById(R.id.add_button);
			contactListView
					.setOnScrollListener(new ListScrollHideKeyboardListener(
							this));
			addToGroupDialog
					.setOnDismissListener(new ClearOnDismissListener(this));
		} else {
			titleView.setText(MessageFormat.format(ResourceHolder.resources
					.getString(R.string.add_to_group), groupInfo.displayName()));
			if (!addToGroupDialog.isShowing()) {
				addToGroupDialog.show();
			}
			currentInfos = selectableInfos;
			listAdapter.results = selectableInfos;
		}

		// These listeners are rebound on every call so the add button acts on the group just
		// passed in.
		contactListView
				.setOnItemClickListener(new SearchResultItemClickListener(this));
		// The count comes from getCheckItemIds() before the loop below checks rows, so it reflects
		// the checks left in the list at this point.
		addButton.setText(MessageFormat.format(ResourceHolder.resources.getString(
				R.string.add), contactListView.getCheckItemIds().length));
		addButton.setOnClickListener(new AddMembersClickListener(this,
				groupInfo));
		addToGroupDialog.setOnKeyListener(new SearchDialogKeyListener(this));
		// Clearing the field fires the PhoneSearchTextWatcher attached when the dialog was built.
		searchEdit.setText(null);
		// Marks every current row checked, so all listed contacts start selected.
		for (int i = 0; i < currentInfos.length; i++) {
			contactListView.setItemChecked(i, true);
		}
		setIndexVisible(true);
	}

	/**
	 * Resets every letter entry to -1 and the first one to 0, then copies positions from
	 * ContactDirectory.getIndexes(). indexViews must hold at least as many entries as that array.
	 * The list adapter is refreshed even when the argument is false.
	 */
	void setIndexVisible(boolean dialogVisible) {
		this.dialogVisible = dialogVisible;

		if (this.dialogVisible) {

			indexLayout.setVisibility(View.VISIBLE);
			for (int i = 0; i < indexViews.size(); i++)
				((IndexLetterView) indexViews.get(i)).position = -1;

			((IndexLetterView) indexViews.get(0)).position = 0;
			int[] indexes;
			if (this.currentInfos != null) {
				indexes = new int[this.currentInfos.length];
				int j = 0;

				SearchInfo[] arrayOfSearchInfo = this.currentInfos;
				int i1 = arrayOfSearchInfo.length;
				for (int i2 = 0; i2 < i1; i2++) {
					SearchInfo searchInfo = arrayOfSearchInfo[i2];
					indexes[j++] = searchInfo.index;
				}

				checkedIndexes = ContactDirectory.getIndexes();
				if (checkedIndexes != null) {
					for (int i = 0; i < checkedIndexes.length; i++) {
						((IndexLetterView) indexViews.get(i)).position = checkedIndexes[i] == -1 ? -1
								: checkedIndexes[i];
					}
				}
			}
			indexLayout.setVisibility(View.VISIBLE);
		}
		listAdapter.notifyDataSetChanged();
	}
}
