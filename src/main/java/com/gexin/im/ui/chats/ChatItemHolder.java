package com.gexin.im.ui.chats;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gexin.im.R;
import com.gexin.im.VerticalLine;
import com.gexin.im.ui.AppConfig;
import com.gexin.im.ui.DialogHelper;

import im.gexin.talk.contact.Conversation;
import im.gexin.talk.contact.Recipient;
import im.gexin.talk.contact2.ResourceHolder;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;

import tina.core.contact.AvatarLoader;

/**
 * Holder for one chat row. It caches the row's views and a reusable StringBuffer. The buffer is
 * emptied after each use, so one holder can bind many conversations in turn.
 */
public class ChatItemHolder {
  public RelativeLayout row;
  ImageView avatarView;
  ImageView iconView;
  TextView nameView;
  public TextView bodyView;
  TextView dateView;
  CheckBox checkBox;
  final ContactAdapter host;
  StringBuffer sb;
  VerticalLine divider;
  ColorStateList timeColors;
  ImageView channelIcon;

  public ChatItemHolder(ContactAdapter host) {
    this.host = host;
    sb = new StringBuffer();
    timeColors = ResourceHolder.resources.getColorStateList(R.color.chatlist_time_textview_color);
  }

  /**
   * Inflates with a null parent, so the root takes no layout params from the list.
   */
  View createView(ViewGroup parent) {
    row = (RelativeLayout)LayoutInflater.from(parent.getContext()).inflate(R.layout.mian_delete_item,
        null);
    checkBox = (CheckBox) row.findViewById(R.id.check_box);
    avatarView = (ImageView)row.findViewById(R.id.user_image);
    iconView = (ImageView)row.findViewById(R.id.icon_image);
    channelIcon = (ImageView) row.findViewById(R.id.channge_image);
    nameView = (TextView)row.findViewById(R.id.name_view);
    bodyView = (TextView)row.findViewById(R.id.body_view);
    dateView = (TextView)row.findViewById(R.id.data_view);
    divider = (VerticalLine) row.findViewById(R.id.line);

    // The divider is one unit wide and as tall as the avatar background drawable.
    Drawable drawable = ResourceHolder.resources.getDrawable(R.drawable.avatar_bg_unsel);
    divider.setSize(1, drawable.getIntrinsicHeight());
    return row;
  }

  void bind(Conversation conv, Context context) {
    iconView.setVisibility(conv.hasFlagBit(2) ? View.VISIBLE : View.GONE);

    String key = conv.getKey();
    // Group conversations get a composed avatar, or the group placeholder when none can be built.
    if (conv.isBlocked()) {
      Bitmap bitmap = host.composeGroupAvatar(context, conv);
      if (bitmap != null) {
        avatarView.setImageBitmap(bitmap);
      } else {
        avatarView.setImageResource(R.drawable.avatar_normal_group);
      }
    } else if (conv.hasFlagBit(4)) {
      // Keys are matched by prefix. A key with flag bit 4 that matches no prefix falls back to the
      // taobao avatar.
      if (key.startsWith("1725860001")) {
        avatarView.setImageResource(R.drawable.avatar_taobao);
      } else if (key.startsWith("1725860002")) {
        avatarView.setImageResource(R.drawable.avatar_treasure_news);
      } else if (key.startsWith("1725860003")) {
        avatarView.setImageResource(R.drawable.avatar_weekly_trading);
      } else if (key.startsWith("1725860004")) {
        avatarView.setImageResource(R.drawable.avatar_spike_notice);
      } else if (key.startsWith("1725860005")) {
        avatarView.setImageResource(R.drawable.avatar_tuangou);
      } else if (key.startsWith("1725860007")) {
        avatarView.setImageResource(R.drawable.avatar_taobao_trade);
      } else {
        avatarView.setImageResource(R.drawable.avatar_taobao);
      }
    } else if (ResourceHolder.resources.getString(R.string.helper_no).equals(key)) {
      avatarView.setImageResource(R.drawable.avatar_gexin);
    } else if (ResourceHolder.resources.getString(R.string.weibo_helper_no).equals(key)) {
      avatarView.setImageResource(R.drawable.avatar_weibo_helper);
    } else {
      // A missing stream and a failed decode both fall back to the default avatar.
      InputStream temp_stream = AvatarLoader.getInstance().openPhotoStream(context, key);
      if (temp_stream != null) {
        Bitmap temp_bitmap;
        try {
          temp_bitmap = DialogHelper.decodeScaledBitmap(temp_stream, AppConfig.avatarWidth,
                                                        AppConfig.avatarHeight);
        } finally {
          try {
            temp_stream.close();
          } catch (IOException e) {
          }
        }
        if (temp_bitmap == null) {
          avatarView.setImageResource(R.drawable.avatar_normal);
        } else {
          avatarView.setImageBitmap(temp_bitmap);
        }
      } else {
        avatarView.setImageResource(R.drawable.avatar_normal);
      }
    }

    String name = "";
    /**
     * conversation.isBlocked 获取是否是群消息。 群消息 需要把群成员的名字都显示出来
     */
    if (conv.isBlocked()) {
      // The group name is the first participant's name plus the "etc" text, formatted with the
      // participant count. With 3 participants, {0} becomes 3. A null first name counts as empty.
      if (conv.getParticipants() != null) {
        Recipient[] tempRecipients = conv.getParticipants();
        name = tempRecipients[0].getName() == null ? "" : tempRecipients[0].getName();
        name += MessageFormat.format(ResourceHolder.resources.getString(R.string.etc),
                                     tempRecipients.length);
      } else {
        name = ResourceHolder.resources.getString(R.string.groupmsg);
      }
    } else {
      // Falls back from the loaded name to the key, then to an empty string.
      if (conv.loadName(context) != null && !"".equals(conv.loadName(context))) {
        name = conv.loadName(context);
      } else if (conv.getKey() != null && !"".equals(conv.getKey())) {
        name = conv.getKey();
      } else {
        name = "";
      }
    }

    // A positive count shows the name in HTML with the count in brackets after it, for example
    // "Alice (3)". It also switches the date badge and channel icon to their "new" variants.
    int notSeenSize = conv.getSortOrder();
    if (notSeenSize > 0) {
      sb.append("<font color=#000000>").append(TextUtils.htmlEncode(name)).append("</font>").append(' ')
        .append("(<font color=#01a2fe>").append(notSeenSize).append("</font>)");
      nameView.setText(Html.fromHtml(sb.toString()));
      // Clears the shared buffer so the next bind starts empty.
      sb.setLength(0);

      dateView.setTextColor(Color.WHITE);
      dateView.setBackgroundResource(R.drawable.time_new);

      // Flag bits are checked in a fixed order: 3 before 4 before 2. A conversation with several
      // bits shows the first match.
      if (conv.hasFlagBit(3)) {
        channelIcon.setImageResource(R.drawable.channels_sina_new);
      } else if (conv.hasFlagBit(4)) {
        channelIcon.setImageResource(R.drawable.channels_taobao_new);
      } else if (conv.hasFlagBit(2)) {
        channelIcon.setImageResource(R.drawable.channels_gexin_new);
      } else {
        channelIcon.setImageResource(R.drawable.channels_normal_new);
      }

    } else {
      nameView.setText(name);

      dateView.setTextColor(timeColors);
      dateView.setBackgroundResource(R.drawable.time);

      if (conv.hasFlagBit(3)) {
        channelIcon.setImageResource(R.drawable.channels_sina);
      } else if (conv.hasFlagBit(4)) {
        channelIcon.setImageResource(R.drawable.channels_taobao);
      } else if (conv.hasFlagBit(2)) {
        channelIcon.setImageResource(R.drawable.channels_gexin);
      } else {
        channelIcon.setImageResource(R.drawable.channels_normal);
      }
    }

    bodyView.setText(conv.getLastText());

    dateView.setText(ContactAdapter.formatLabel(conv.getLastTime()));

  }

}
