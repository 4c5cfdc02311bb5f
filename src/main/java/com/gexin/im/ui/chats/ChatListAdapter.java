/*
 * Adapts a list of Conversation objects to list rows, handing row building and binding to a
 * ChatListController kept as each row view's tag. Whoever replaces the items list must call
 * notifyDataSetChanged afterwards. Two helpers compose a group avatar from up to four participant
 * photos and format a timestamp as a time of day or a month and day.
 */
package com.gexin.im.ui.chats;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;

import com.gexin.im.R;
import com.gexin.im.ui.DialogHelper;
import com.gexin.im.util.DateInfo;

import im.gexin.talk.contact.Conversation;
import im.gexin.talk.contact.Recipient;
import im.gexin.talk.contact2.ResourceHolder;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import tina.core.contact.AvatarLoader;

public class ChatListAdapter extends BaseAdapter {

  /**
   * Raw list read by getCount and getView; getView casts each element to Conversation, so only
   * conversations may be stored.
   */
  List items = new ArrayList<Conversation>();
  public ChatsFragment host;
  public Context context;
  Dialog dialog;
  public PopupWindow popupWindow;

  public ChatListAdapter() {

  }

  public ChatListAdapter(Context context) {
    this.context = context;
  }

  /**
   * Returns null when the conversation has no participant array; otherwise it starts from a copy
   * of the group avatar image, made mutable with ARGB_8888 so the Canvas can draw on it.
   */
  final Bitmap loadAvatar(Context context, Conversation conv) {
    Bitmap bitmap = null;

    Recipient[] list = conv.getParticipants();
    if (list != null) {
      bitmap = BitmapFactory.decodeResource(ResourceHolder.resources, R.drawable.avatar_normal_group)
                            .copy(Bitmap.Config.ARGB_8888, true);
      Canvas canvas = new Canvas(bitmap);
      Drawable drawable = ResourceHolder.resources.getDrawable(
          R.drawable.avatar_normal_group_default);
      int width = drawable.getIntrinsicWidth();
      int height = drawable.getIntrinsicHeight();
      // Draws at most the first four participants, one per corner, each inset 3 pixels; with a
      // 100-pixel base and a 40-pixel tile, corner 1 sits at x = 100 - 40 - 3 = 57.
      for (int i = 0, length = list.length; i < length && i < 4; i++) {
        float x, y;
        switch (i) {
          case 0:
            x = y = 3;
            break;
          case 1:
            x = bitmap.getWidth() - width - 3;
            y = 3;
            break;
          case 2:
            x = 3;
            y = bitmap.getHeight() - height - 3;
            break;
          case 3:
            x = bitmap.getWidth() - width - 3;
            y = bitmap.getHeight() - height - 3;
            break;
          default:
            x = y = 0.0f;
            break;
        }
        // A participant without a photo stream leaves that corner showing the base image; the
        // stream is closed in finally even if decoding throws.
        InputStream stream = AvatarLoader.getInstance().openPhotoStream(context, list[i].getAddress());
        if (stream != null) {
          try {
            Bitmap bmp = DialogHelper.decodeScaledBitmap(stream, width, height);
            if (bmp != null) {
              canvas.drawBitmap(bmp, x, y, null);
            }
          } finally {
            try {
              stream.close();
            } catch (IOException e) {
              // ignored
            }
          }
        }
      }
    }
    return bitmap;
  }

  /**
   * Shows only the time of day when the timestamp's month-day string matches today's, otherwise
   * the month-day string.
   */
  static String formatTime(long time) {
    DateInfo currentDate = new DateInfo();
    DateInfo paramDate = new DateInfo(time, String.valueOf(TimeZone.getDefault()));

    String curMonthDay = currentDate.formatMonthDay();
    String paramMonthDay = paramDate.formatMonthDay();
    if (curMonthDay.equals(paramMonthDay)) {
      return paramDate.formatTime();
    } else {
      return paramDate.formatMonthDay();
    }
  }

  /**
   * A null items list counts as empty, so the list shows no rows.
   */
  public int getCount() {
    if (items == null || items.isEmpty()) {
      return 0;
    }
    return items.size();
  }

  public Object getItem(int position) {
    return items.get(position);
  }

  /**
   * Example: position 5 gives (1 << 42) | 5.
   */
  public long getItemId(int position) {
    // ids are offset by a fixed constant
    return 1L << 42L | position;
  }

  /**
   * A row and its controller are built only when no recycled view is given; recycled rows reuse
   * the controller from their tag, which gets this position's conversation before binding.
   */
  public View getView(final int position, View convertView, ViewGroup parent) {
    final Conversation conversation = (Conversation) items.get(position);
    if (convertView == null) {
      ChatListController helper = new ChatListController(this);
      convertView = helper.buildView(parent);
      convertView.setTag(helper);
    }
    ChatListController helper = (ChatListController) convertView.getTag();
    helper.selectedConversation = conversation;
    helper.bindConversation(conversation, parent.getContext());

    return convertView;
  }
}
