/*
 * Feeds an expandable list of contact groups, each filled with the contacts whose membership bits
 * match the group, and tracks which phone numbers are ticked in each group. The selection lives in
 * a map from group id to a list of phone numbers. addMember, removeMember, selectGroup and
 * clearGroup edit that map and then report the group's list to the new-message page through
 * updateGroupTag. Row views read the same map to set their check boxes, and the click listeners
 * they install call back into these methods. Adding is refused while an attachment is pending and
 * a recipient already exists.
 */
package com.gexin.im.ui.newmsg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gexin.im.GexinMainActivity;
import com.gexin.im.R;
import com.gexin.im.VerticalLine;
import com.gexin.im.ui.AppConfig;
import com.gexin.im.ui.DialogHelper;

import im.gexin.talk.contact2.ContactSearcher;
import im.gexin.talk.contact2.ResourceHolder;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import tina.core.contact.AvatarLoader;
import tina.core.contact.GroupInfo;
import tokeep.jni.SearchInfo;

public class ContactSelectAdapter extends BaseExpandableListAdapter {
	public GexinMainActivity activity;
	/**
	 * Groups in display order; group positions from the list view index into this list.
	 */
	private ArrayList groups = new ArrayList();
	/**
	 * Keys are group ids boxed as Long, and values are lists of phone numbers without duplicates.
	 * A group has an entry only while it has a selection, except that selectGroup stores a list
	 * even when it comes out empty.
	 */
	private HashMap selectedMembers = new HashMap();
	private LayoutInflater inflater;

	public ContactSelectAdapter(GexinMainActivity activity) {
		this.activity = activity;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Unticks one number in a group. When the group's list becomes empty its map entry is dropped,
	 * but the now empty list is still passed to updateGroupTag. Nothing happens if the group has
	 * no entry.
	 */
	void removeMember(GroupInfo groupInfo, String phoneNum) {
		if (!selectedMembers.isEmpty()) {
			ArrayList phones = (ArrayList) selectedMembers.get(groupInfo.groupId);
			if (phones != null) {
				if (phones.contains(phoneNum))
					phones.remove(phoneNum);
				if (phones.isEmpty())
					selectedMembers.remove(groupInfo.groupId);
				activity.newMsgPage.updateGroupTag(groupInfo, phones);
			}
		}
	}

	/**
	 * A group counts as ticked when the map holds any entry for it, even if only one of its
	 * members was chosen.
	 */
	private boolean isGroupSelected(long groupId) {
		if (selectedMembers.isEmpty())
			return false;
		return selectedMembers.containsKey(Long.valueOf(groupId));
	}

	/**
	 * True only if this exact number is in this group's list; the same number ticked under another
	 * group is not seen here.
	 */
	boolean isMemberSelected(long groupId, String phoneNum) {
		if (selectedMembers.isEmpty())
			return false;
		ArrayList phones = (ArrayList) selectedMembers.get(groupId);
		if (phones == null || phones.isEmpty())
			return false;
		return phones.contains(phoneNum);
	}

	/**
	 * Ticks one number in a group. With an attachment pending and at least one recipient already
	 * chosen, the addition is refused with a toast, which matches the single-recipient rule for
	 * images in AttachClickListener.
	 */
	final void addMember(GroupInfo groupInfo, String phoneNum) {
		if (!activity.newMsgPage.attachments.isEmpty()
				&& activity.newMsgPage.getRecipientCount() >= 1) {
			Toast.makeText(
					activity,
					ResourceHolder.resources
							.getString(R.string.un_support_group_msg),
					Toast.LENGTH_SHORT).show();
		} else {
			ArrayList phones;

			// The existing list is reused and put back, so adding the same number again still
			// leaves one entry.
			if (!selectedMembers.isEmpty()
					&& selectedMembers.containsKey(groupInfo.groupId)) {
				phones = (ArrayList) selectedMembers.get(groupInfo.groupId);
			} else {
				phones = new ArrayList();
			}

			if (!phones.contains(phoneNum))
				phones.add(phoneNum);

			selectedMembers.put(groupInfo.groupId, phones);
			activity.newMsgPage.updateGroupTag(groupInfo, phones);
		}
	}

	/**
	 * Replaces all groups and drops every selection. Each GroupInfo passed in is changed in place:
	 * its members list is cleared and refilled from ContactSearcher with every SearchInfo whose
	 * memberShip bits match the group. A null or empty collection leaves the adapter empty.
	 */
	public void setGroups(Collection groupList) {
		groups.clear();
		selectedMembers.clear();
		if (groupList == null || groupList.isEmpty())
			return;
		Iterator iter = groupList.iterator();
		while (iter.hasNext()) {
			GroupInfo groupInfo = (GroupInfo) iter.next();

			groupInfo.members.clear();

			// The full contact list is fetched again for each group, and a null result leaves that
			// group with no members.
			SearchInfo[] allInfos = ContactSearcher.getInstance().getAllInfos();
			if (allInfos != null){
				for (SearchInfo info : allInfos) {
					if (groupInfo.hasBit(info.memberShip)) {
						groupInfo.members.add(info);
					}
				}
			}
			groups.add(groupInfo);
		}
	}

	/**
	 * Drops the group's selection and tells the page with a null list. When no group has any
	 * selection, the page is not told at all.
	 */
	public void clearGroup(GroupInfo groupInfo) {
		if (!selectedMembers.isEmpty()) {
			Long listKey = groupInfo.groupId;
			if (selectedMembers.containsKey(listKey))
				selectedMembers.remove(listKey);
			activity.newMsgPage.updateGroupTag(groupInfo, null);
		}
	}

	/**
	 * Ticks every member of a group and replaces any earlier list for it. With an attachment
	 * pending, this is refused if someone is already a recipient or the group has more than one
	 * member, so a one-member group may still be picked.
	 */
	public void selectGroup(GroupInfo groupInfo) {
		if (!activity.newMsgPage.attachments.isEmpty()
				&& (activity.newMsgPage.getRecipientCount() >= 1 || groupInfo.members
						.size() > 1)) {
			Toast.makeText(
					activity,
					ResourceHolder.resources
							.getString(R.string.un_support_group_msg),
					Toast.LENGTH_SHORT).show();
		} else {
			Long listKey = groupInfo.groupId;
			ArrayList phones = new ArrayList();
			if (selectedMembers.containsKey(listKey))
				selectedMembers.remove(listKey);
			Collection members = groupInfo.members;
			Iterator iter = members.iterator();
			while (iter.hasNext()) {
				Object obj = iter.next();
				if (obj instanceof SearchInfo) {
					SearchInfo info = (SearchInfo) obj;
					// Members with the same phone number collapse to one entry; for example,
					// members with numbers A, A and B give the list [A, B]. Members that are not
					// SearchInfo are skipped.
					if (!phones.contains(info.phoneNum))
						phones.add(info.phoneNum);
				}
			}
			selectedMembers.put(listKey, phones);
			activity.newMsgPage.updateGroupTag(groupInfo, phones);
		}
	}

	public Object getChild(int groupPosition, int childPosition) {
		GroupInfo info = (GroupInfo) groups.get(groupPosition);
		return info.members.get(childPosition);
	}

	/**
	 * Child ids come from SearchInfo.index, or -1 for any other member type; hasStableIds relies
	 * on these ids and on the group ids.
	 */
	public long getChildId(int groupPosition, int childPosition) {
		GroupInfo info = (GroupInfo) groups.get(groupPosition);
		Object obj = info.members.get(childPosition);
		if (obj instanceof SearchInfo)
			return ((SearchInfo) obj).index;
		return -1;
	}

	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ContactItemHolder holder;

		// Rows are recycled. A new row is inflated and its views are cached in a ContactItemHolder
		// stored as the tag, and a reused row gets its holder back from that tag.
		if (convertView == null) {
			RelativeLayout view = (RelativeLayout) LayoutInflater.from(activity)
					.inflate(R.layout.group_newmsg_child, null);
			holder = new ContactItemHolder(this);
			holder.container = (RelativeLayout) view.findViewById(R.id.item);
			holder.container.setBackgroundResource(R.drawable.list_bg);
			holder.nameView = (TextView) view.findViewById(R.id.contact_name);
			holder.phoneView = (TextView) view
					.findViewById(R.id.contact_number);
			holder.rightLayout = (RelativeLayout) view
					.findViewById(R.id.photo_layout);
			holder.avatar = (ImageView) view.findViewById(R.id.user_image);
			holder.statusIcon = (ImageView) view.findViewById(R.id.icon_image);
			holder.divider = (VerticalLine) view.findViewById(R.id.line);
			Drawable line = ResourceHolder.resources
					.getDrawable(R.drawable.avatar_bg_unsel);
			// The divider is one pixel wide and as tall as the unselected avatar background
			// drawable.
			holder.divider.setSize(1, line.getIntrinsicHeight());
			holder.checkBox = (CheckBox) view.findViewById(R.id.group_check_box);
			view.setTag(holder);
			convertView = view;
		} else {
			holder = (ContactItemHolder) convertView.getTag();
		}

		GroupInfo info = (GroupInfo) groups.get(groupPosition);
		Object child = info.members.get(childPosition);
		GroupInfo groupInfo = (GroupInfo) getGroup(groupPosition);

		if (!(child instanceof SearchInfo))
			return convertView;
		SearchInfo member = (SearchInfo) child;
		if (member == null)
			return convertView;

		// A new listener is bound on every call because a recycled row may now show a different
		// group and member.
		holder.container.setOnClickListener(new ContactCheckClickListener(
				this, holder, groupInfo, member));
		holder.nameView.setText(member.name);
		if (member.isFriendType()) {
			holder.statusIcon.setVisibility(View.VISIBLE);
		} else
			holder.statusIcon.setVisibility(View.GONE);
		// Two helper numbers get built-in avatars. Other numbers load a stored avatar scaled to
		// AppConfig.avatarWidth by avatarHeight, falling back to the default image when none exists
		// or decoding fails.
		if (ResourceHolder.resources.getString(R.string.helper_no).equals(
				member.phoneNum)) {
			holder.avatar.setImageResource(R.drawable.avatar_gexin);
		} else if (ResourceHolder.resources.getString(R.string.weibo_helper_no)
				.equals(member.phoneNum)) {
			holder.avatar.setImageResource(R.drawable.avatar_weibo_helper);
		} else {
			InputStream imageInputStream = AvatarLoader.getInstance().openPhotoStream(activity,
					member.phoneNum);
			if (imageInputStream != null) {
				Bitmap mm;
				try {
					mm = DialogHelper.decodeScaledBitmap(imageInputStream,
							AppConfig.avatarWidth, AppConfig.avatarHeight);
				} finally {
					// The stream is closed even when decoding throws, and a failure to close is
					// ignored.
					try {
						imageInputStream.close();
					} catch (IOException e) {
					}
				}
				if (mm == null)
					holder.avatar.setImageResource(R.drawable.avatar_normal);
				else
					holder.avatar.setImageBitmap(mm);
			} else {
				holder.avatar.setImageResource(R.drawable.avatar_normal);
			}
		}

		holder.phoneView.setText(member.phoneNum);
		// The check box is set from the selection map on every bind, so recycled rows never keep a
		// stale tick.
		holder.checkBox.setChecked(isMemberSelected(groupInfo.groupId,
				member.phoneNum));

		return convertView;
	}

	public int getChildrenCount(int groupPosition) {
		GroupInfo info = (GroupInfo) groups.get(groupPosition);
		return info.members.size();
	}

	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	public int getGroupCount() {
		return groups.size();
	}

	public long getGroupId(int groupPosition) {
		GroupInfo info = (GroupInfo) groups.get(groupPosition);
		return info.groupId;
	}

	public boolean hasStableIds() {
		return true;
	}

	/**
	 * Group header rows are recycled with a ContactGroupHolder in the tag, in the same way as
	 * child rows.
	 */
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ContactGroupHolder holder = null;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.group_newmsg_item, null);
			holder = new ContactGroupHolder(this);

			holder.container = (LinearLayout) convertView
					.findViewById(R.id.checkbox_layout);

			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.group_check_box);

			holder.nameView = (TextView) convertView
					.findViewById(R.id.group_name);
			// The name is capped at half the display width; a 480-pixel-wide screen gives 240.
			holder.nameView
					.setMaxWidth((int) (AppConfig.displayWidth * 0.5));
			holder.phoneView = (TextView) convertView
					.findViewById(R.id.group_size);

			holder.avatar = (ImageView) convertView
					.findViewById(R.id.group_arrow);

			convertView.setTag(holder);
		} else {
			holder = (ContactGroupHolder) convertView.getTag();
		}

		GroupInfo info = (GroupInfo) groups.get(groupPosition);

		if (info != null) {
			// Tapping the check box area goes to a group listener. The arrow points down when the
			// group is expanded and right when it is collapsed, and the bracketed count is the
			// number of members that setGroups filled in.
			holder.container
					.setOnClickListener(new ContactGroupCheckClickListener(
							this, holder, info));
			holder.checkBox.setChecked(isGroupSelected(info.groupId));
			holder.nameView.setText(info.displayName());
			holder.phoneView.setText("(" + String.valueOf(info.members.size())
					+ ")");
			holder.avatar.setImageResource(isExpanded ? R.drawable.arrow_down
					: R.drawable.arrow_right);
		}
		return convertView;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {

		return true;
	}
}
