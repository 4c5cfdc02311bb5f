/*
 * List adapter for conversations. Each row binds one Conversation from items through a recycled
 * ChatItemHolder, and a list of selected conversation ids sets every row's check box. It also
 * builds group avatars by drawing up to four participant photos onto a mutable copy of the default
 * group image. It formats a timestamp label as the time of day or as month and day.
 */
package com.gexin.im.ui.chats;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.gexin.im.R;
import com.gexin.im.ui.DialogHelper;
import com.gexin.im.util.DateInfo;

import im.gexin.talk.contact2.ResourceHolder;
import im.gexin.talk.contact.Conversation;
import im.gexin.talk.contact.Recipient;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import tina.core.contact.AvatarLoader;

public class ContactAdapter extends BaseAdapter {
	public DeleteChatsView callback;
	public Context context;
	/**
	 * Holds Conversation objects; getView and rebuildSelectedIds cast every element to
	 * Conversation.
	 */
	public List items;
	/**
	 * Ids from getConversationId of the checked rows; addSelected and removeSelected keep each id
	 * at most once.
	 */
	public ArrayList selectedIds = new ArrayList();
	
	public ContactAdapter(Context context) {
		this.context = context;
	}

	// Draws up to four participant avatars into the corners of the group avatar.
	final Bitmap composeGroupAvatar(Context context, Conversation conversation) {
		// Corner offsets, reassigned on each loop pass from the slot index.
		float top = 0.0F;
		float left = 0.0F;
		Recipient[] participant = conversation.getParticipants();
		Bitmap bitmap = null;
		// With a null participants array the method returns null instead of a bitmap.
		if (participant != null) {
			// copy with mutable set to true gives a bitmap the Canvas can draw into.
			bitmap = BitmapFactory.decodeResource(ResourceHolder.resources, R.drawable.avatar_normal_group)
							.copy(Bitmap.Config.ARGB_8888, true);
			Canvas canvas = new Canvas(bitmap);
			Drawable drawable = ResourceHolder.resources.getDrawable(R.drawable.avatar_normal_group_default);
			// The default group drawable's intrinsic size sets both the scaled photo size and the
			// corner offsets.
			int i = drawable.getIntrinsicWidth();
			int j = drawable.getIntrinsicHeight();
				// Slots 0 to 3 map to top-left, top-right, bottom-left and bottom-right, each 3
				// pixels in from the edges. For example, a 100x100 base with 40x40 tiles puts slot
				// 3 at left 57, top 57 (100 - 40 - 3). Participants past the fourth are not drawn.
				for (int k = 0; (k < participant.length) && (k < 4); ++k) {
					switch (k) {
					case 1:
						left = bitmap.getWidth() - i - 3;
						top = 3;
						break;
					case 2:
						left = 3;
						top = bitmap.getHeight() - j - 3;
						break;
					case 3:
						left = bitmap.getWidth() - i - 3;
						top = bitmap.getHeight() - j - 3;
						break;
					case 0:
						left = 3;
						top = 3;
						break;
					}
					InputStream inputStream = AvatarLoader.getInstance().openPhotoStream(context, participant[k].getAddress());
					// A participant with no photo stream leaves that corner showing the base
					// image. The stream is closed in finally even if decoding throws, and close
					// errors are ignored.
					if (inputStream != null) {
						try {
							Bitmap bitmap2 = DialogHelper.decodeScaledBitmap(inputStream, i, j);
							if (bitmap2 != null) {
								canvas.drawBitmap(bitmap2, left, top, null);
							}
						} finally {
							try {
								inputStream.close();
							} catch (IOException e) {
							}
						}
					}
				}
		}
		return bitmap;
	}

	static String formatLabel(long epochTime) {
		DateInfo nowDate = new DateInfo();
		DateInfo targetDate = new DateInfo(epochTime, String.valueOf(TimeZone.getDefault()));
		// Compares the formatMonthDay strings of now and the target. When they match, the label is
		// the time; otherwise it is the month and day.
		if (nowDate.formatMonthDay().equals(targetDate.formatMonthDay())) {
			return targetDate.formatTime();
		} else {
			return targetDate.formatMonthDay();
		}
	}

	@Override
	public int getCount() {
		// Null or empty items counts as zero rows.
		if (this.items != null && !this.items.isEmpty()) {
			return this.items.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		// When items is null or empty, this returns the boxed Integer 0 instead of a Conversation.
		if (this.items != null && !this.items.isEmpty()) {
			return this.items.get(position);
		} else {
			return 0;
		}
	}

	@Override
	public long getItemId(int position) {
		// Ids are position plus 0x40000000000 (2^42), so position 5 gives 4398046511109.
		return 0x40000000000L + position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Conversation conversation = (Conversation) this.items.get(position);
		ChatItemHolder baseHolder;
		// New rows create a ChatItemHolder and store it in the view tag. Recycled rows read it
		// back, so the tag must always hold a ChatItemHolder.
		if (convertView == null) {
			baseHolder = new ChatItemHolder(this);
			convertView = baseHolder.createView(parent);
			convertView.setTag(baseHolder);
		} else {
			baseHolder = (ChatItemHolder) convertView.getTag();
		}
		baseHolder.bind(conversation, parent.getContext());
		// The check state is set on every call after bind, so a recycled row does not keep the
		// state of the conversation it showed before.
		boolean checked = this.selectedIds.contains(conversation.getConversationId());
		baseHolder.checkBox.setChecked(checked);
		return convertView;
	}

	/**
	 * Selects all: the selection is replaced with the id of every conversation in items, which
	 * must not be null here.
	 */
	public void rebuildSelectedIds() {
		this.selectedIds.clear();
		for (int i = 0; i < this.items.size(); i++) {
			Conversation conversation = (Conversation) this.items.get(i);
			this.selectedIds.add(conversation.getConversationId());
		}
	}

	/**
	 * Adds the id only if absent, so repeated calls cause no duplicates.
	 */
	public final void addSelected(Integer id) {
		if (!this.selectedIds.contains(id)) {
			this.selectedIds.add(id);
		}
	}

	public final void removeSelected(Integer id) {
		if (this.selectedIds.contains(id)) {
			// Passing an Integer picks the remove(Object) overload, so the matching id is removed,
			// not the element at that index.
			this.selectedIds.remove(id);
		}
	}
}
