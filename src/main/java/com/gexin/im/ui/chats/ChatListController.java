/*
 * Drives the chat list: it builds a row's widgets, fills them from a Conversation, and reacts to
 * taps and long presses on the list. buildView creates a row and keeps its widgets in fields, so
 * bindConversation writes into the most recently built row and must run after it. A tap that
 * resolves to a conversation stores it in selectedConversation, broadcasts it and switches page. A
 * long press stores it too, then builds a popup menu dialog whose rows hand clicks to the
 * listeners made in the constructor. selectedConversation and popupDialog are the state those
 * listeners and showReceiverPicker read afterwards.
 */
package com.gexin.im.ui.chats;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gexin.im.DashedLine;
import com.gexin.im.R;
import com.gexin.im.VerticalLine;
import com.gexin.im.ui.AppConfig;
import com.gexin.im.ui.DialogHelper;
import com.gexin.im.ui.PopupDialogs;

import im.gexin.talk.contact.Conversation;
import im.gexin.talk.contact.Recipient;
import im.gexin.talk.contact.VCard;
import im.gexin.talk.contact2.ContactDirectory;
import im.gexin.talk.contact2.ResourceHolder;
import im.gexin.talk.contact2.UserProfileStore;
import tina.core.contact.AvatarLoader;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;

/**
 * Acts as both the item-click and the item-long-click listener of the host's chat list; buildView
 * registers it for both each time it runs.
 */
public class ChatListController implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    // ////////////////////////////////////////////////////////////
    // long click(show menu) variables
    // ////////////////////////////////////////////////////////////
    Dialog popupDialog;

    // ////////////////////////////////////////////////////////////
    // widgets
    // ////////////////////////////////////////////////////////////
    View.OnClickListener popupClickListener;
    /**
     * Attached to the avatar container of each row built by buildView, while popupClickListener is
     * attached to the popup menu rows and buttons.
     */
    View.OnClickListener itemClickListener;
    /**
     * These widget fields point at the row most recently created by buildView and are overwritten
     * on each call; bindConversation fills whichever row they hold at that moment.
     */
    ImageView avatar, statusIcon, channelIcon;
    TextView nameText, timeText;
    public TextView bodyText;
    RelativeLayout itemLayout;
    // ////////////////////////////////////////////////////////////
    // popup widgets
    // ////////////////////////////////////////////////////////////
    Button contactButton, deleteButton, blacklistButton, spareButton;
    RelativeLayout contactRow, deleteRow, blacklistRow;
    Dialog spareDialog;

    Dialog receiverDialog;

    final ChatListAdapter host;
    /**
     * Reused buffer for the unread-count HTML in bindConversation; it is cleared after each use so
     * the next row starts empty.
     */
    StringBuffer htmlBuilder;

    /**
     * Text sizes step down from the name: 17.5 for the name, 17.5 - 4 = 13.5 for the body and 13.5
     * - 3 = 10.5 for the time.
     */
    float nameTextSize, bodyTextSize, timeTextSize;
    int contentMargin;
    int topMargin;
    int rightMargin;
    ColorStateList timeColors;

    /**
     * The conversation the last tap or long press resolved to. showReceiverPicker and the popup
     * listeners read it, so it is only meaningful after one of those handlers has set it.
     */
    Conversation selectedConversation;

    public ChatListController(ChatListAdapter adapter) {
        host = adapter;

        htmlBuilder = new StringBuffer();
        nameTextSize = 17.5f;
        bodyTextSize = nameTextSize - 4;
        timeTextSize = bodyTextSize - 3;
        contentMargin = 15;
        // Vertical margin scales with screen height, e.g. a display 800 px high gives 800 * 0.012
        // = 9.6, which the int cast truncates to 9.
        topMargin = (int) (AppConfig.displayHeight * 0.012);
        rightMargin = contentMargin;
        timeColors = ResourceHolder.resources.getColorStateList(R.color.chatlist_time_textview_color);

        // Both listeners keep a reference to this controller and read its state when they are
        // clicked.
        popupClickListener = new MenuItemClickListener(this);
        itemClickListener = new ShowPopupListener(this);
    }

    // ////////////////////////////////////////////////////////////
    // 功能方法
    // ////////////////////////////////////////////////////////////
    View buildView(ViewGroup parent) {
        // Builds one list row in code. The RelativeLayout rules below refer to children by the
        // numeric ids set here: 4 avatar container, 5 avatar, 6 divider, 7 status icon, 8 name, 9
        // time, 10 channel icon, 11 body.
        Context context = parent.getContext();
        itemLayout = new RelativeLayout(context);
        itemLayout.setBackgroundResource(R.drawable.list_bg);

        // Registers this controller on the host list for every row built; repeat calls replace the
        // listener with the same object.
        host.host.chatsList.setOnItemClickListener(this);
        host.host.chatsList.setOnItemLongClickListener(this);

        Drawable baseDrawable = ResourceHolder.resources.getDrawable(R.drawable.avatar_bg_unsel);

        RelativeLayout avatarLayout = new RelativeLayout(context);
        avatarLayout.setId(4);
        avatarLayout.setBackgroundResource(R.drawable.avatar_bg);
        RelativeLayout.LayoutParams avatarLayoutLP = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        avatarLayoutLP.addRule(RelativeLayout.CENTER_VERTICAL);
        itemLayout.addView(avatarLayout, avatarLayoutLP);
        avatarLayout.setOnClickListener(itemClickListener);

        avatar = new ImageView(context);
        avatar.setId(5);
        avatar.setImageResource(R.drawable.avatar_normal);
        int pad = 0;
        avatar.setPadding(pad, pad, pad, pad);
        RelativeLayout.LayoutParams avatarLP = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        avatarLP.addRule(RelativeLayout.CENTER_IN_PARENT);
        avatarLP.addRule(RelativeLayout.ALIGN_LEFT);
        avatarLayout.addView(avatar, avatarLP);

        VerticalLine verticalView = new VerticalLine(context);
        verticalView.setId(6);
        // The divider is 1 px wide and as tall as the unselected avatar background drawable, so it
        // spans the avatar area next to the container (id 4).
        verticalView.setSize(1, baseDrawable.getIntrinsicHeight());
        verticalView.setColor(0x50858585);
        RelativeLayout.LayoutParams verticalViewLP = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        verticalViewLP.addRule(RelativeLayout.RIGHT_OF, 4);
        verticalViewLP.topMargin = 1;
        verticalViewLP.leftMargin = 1;
        verticalViewLP.bottomMargin = 1;
        verticalView.setLayoutParams(verticalViewLP);
        itemLayout.addView(verticalView);

        statusIcon = new ImageView(context);
        statusIcon.setId(7);
        statusIcon.setImageResource(R.drawable.free1);
        RelativeLayout.LayoutParams statusIconLP = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        statusIconLP.setMargins(0, 1, 1, 0);
        // The status icon overlaps the avatar container's top-right corner by aligning its right
        // and top edges to id 4.
        statusIconLP.addRule(RelativeLayout.ALIGN_RIGHT, 4);
        statusIconLP.addRule(RelativeLayout.ALIGN_TOP, 4);
        itemLayout.addView(statusIcon, statusIconLP);

        nameText = new TextView(context);
        ColorStateList nameTextColors = ResourceHolder.resources
                .getColorStateList(R.color.chatlist_name_textview_color);
        nameText.setTextColor(nameTextColors);
        nameText.setSingleLine(true);
        nameText.setId(8);
        nameText.setTextSize(nameTextSize);
        nameText.setEllipsize(TextUtils.TruncateAt.END);// 超出部分用...显示
        RelativeLayout.LayoutParams nameTextLP = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        nameTextLP.setMargins(contentMargin, topMargin, 0, 0);
        // The name sits right of the avatar container, top-aligned with the avatar image. It ends
        // at the channel icon (id 10), so a long name ellipsizes before the icon instead of
        // running under it.
        nameTextLP.addRule(RelativeLayout.RIGHT_OF, 4);
        nameTextLP.addRule(RelativeLayout.ALIGN_TOP, 5);
        nameTextLP.addRule(RelativeLayout.LEFT_OF, 10);
        itemLayout.addView(nameText, nameTextLP);

        timeText = new TextView(context);
        timeText.setTextColor(timeColors);
        timeText.setTextSize(timeTextSize);
        timeText.setGravity(Gravity.CENTER);
        timeText.setId(9);
        timeText.setBackgroundResource(R.drawable.time);
        timeText.setPadding(2, 0, 2, 0);
        RelativeLayout.LayoutParams timeTextLP = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        timeTextLP.setMargins(0, topMargin, rightMargin, 0);
        // Time is pinned to the right edge and top-aligned with the avatar image. The channel icon
        // and name are chained leftwards from it.
        timeTextLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
        timeTextLP.addRule(RelativeLayout.ALIGN_TOP, 5);
        itemLayout.addView(timeText, timeTextLP);

        channelIcon = new ImageView(context);
        channelIcon.setId(10);
        channelIcon.setImageResource(R.drawable.channels_gexin);
        channelIcon.setPadding(0, 0, 0, 0);
        RelativeLayout.LayoutParams channelIconLP = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The channel icon is placed left of the time badge (id 9) with a 5 px gap, completing the
        // right-to-left order time, icon, name.
        channelIconLP.addRule(RelativeLayout.LEFT_OF, 9);
        channelIconLP.addRule(RelativeLayout.ALIGN_RIGHT, -1);
        channelIconLP.addRule(RelativeLayout.ALIGN_TOP, 5);
        channelIconLP.setMargins(0, topMargin, 5, 0);
        itemLayout.addView(channelIcon, channelIconLP);

        bodyText = new TextView(context);
        bodyText.setId(11);
        bodyText.setSingleLine(true);
        bodyText.setTextSize(bodyTextSize);
        ColorStateList bodyTextColor = ResourceHolder.resources
                .getColorStateList(R.color.chatlist_body_textview_color);
        bodyText.setTextColor(bodyTextColor);
        bodyText.setEllipsize(TextUtils.TruncateAt.END);// 超出部分用...显示
        RelativeLayout.LayoutParams bodyTextLP = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        bodyTextLP.setMargins(contentMargin, 0, rightMargin, 0);
        // The body sits below the name and ends left of the time badge. Its bottom aligns with the
        // avatar container's bottom, keeping both text lines within the avatar height.
        bodyTextLP.addRule(RelativeLayout.ALIGN_BOTTOM, 4);
        bodyTextLP.addRule(RelativeLayout.BELOW, 8);
        bodyTextLP.addRule(RelativeLayout.RIGHT_OF, 4);
        bodyTextLP.addRule(RelativeLayout.LEFT_OF, 9);
        itemLayout.addView(bodyText, bodyTextLP);

        return itemLayout;
    }

    /**
     * Returns the locally loaded profile's nickname for key when that nickname is non-empty.
     * Otherwise it calls loadProfile again with true, ignores that result, and returns the key
     * itself, so an unknown key is shown as-is.
     */
    public String resolveDisplayName(String key) {

        VCard vcard = UserProfileStore.getInstance().loadProfile(key, false);

        if (vcard != null && vcard.nickname != null && !vcard.nickname.equals("")) {
            return vcard.nickname;
        } else {
            UserProfileStore.getInstance().loadProfile(key, true);
        }

        return key;
    }

    /**
     * Fills the widgets of the row last built by buildView from the conversation: status icon,
     * avatar, name with the bracketed count, channel icon, last message text and formatted time.
     */
    void bindConversation(Conversation conversation, Context context) {

        // The status icon shows only when flag bit 2 is set; GONE also releases its space in the
        // layout.
        statusIcon.setVisibility(conversation.hasFlagBit(2) ? View.VISIBLE
                : View.GONE);

        String key = conversation.getKey();

        // The first matching case picks the avatar source. First come conversations where
        // isBlocked() is true, which this class names and draws as groups. Then come flag-bit-4
        // conversations via a key-prefix table, then the two helper numbers from resources, and
        // finally the contact photo.
        if (conversation.isBlocked()) {
            Bitmap bitmap = host.loadAvatar(context, conversation);
            if (bitmap != null) {
                avatar.setImageBitmap(bitmap);
            } else {
                avatar.setImageResource(R.drawable.avatar_normal_group);
            }
        } else if (conversation.hasFlagBit(4)) {
            // Keys are tested by prefix in this order; a flag-bit-4 key that matches none of them
            // falls back to the same avatar as the first prefix.
            if (key.startsWith("1725860001")) {
                avatar.setImageResource(R.drawable.avatar_taobao);
            } else if (key.startsWith("1725860002")) {
                avatar.setImageResource(R.drawable.avatar_treasure_news);
            } else if (key.startsWith("1725860003")) {
                avatar.setImageResource(R.drawable.avatar_weekly_trading);
            } else if (key.startsWith("1725860004")) {
                avatar.setImageResource(R.drawable.avatar_spike_notice);
            } else if (key.startsWith("1725860005")) {
                avatar.setImageResource(R.drawable.avatar_tuangou);
            } else if (key.startsWith("1725860007")) {
                avatar.setImageResource(R.drawable.avatar_taobao_trade);
            } else {
                avatar.setImageResource(R.drawable.avatar_taobao);
            }
        } else if (ResourceHolder.resources.getString(R.string.helper_no).equals(key)) {
            avatar.setImageResource(R.drawable.avatar_gexin);
        } else if (ResourceHolder.resources.getString(R.string.weibo_helper_no).equals(key)) {
            avatar.setImageResource(R.drawable.avatar_weibo_helper);
        } else {
            // The contact photo is decoded and scaled to AppConfig's avatar width and height; a
            // missing stream or a null decode result both show the default avatar.
            InputStream bais = AvatarLoader.getInstance().openPhotoStream(context, key);
            if (bais != null) {
                Bitmap avatarbitmap;
                try {
                    avatarbitmap = DialogHelper.decodeScaledBitmap(bais, AppConfig.avatarWidth,
                            AppConfig.avatarHeight);
                } finally {
                    try {
                        bais.close();
                    } catch (IOException e) {
                    }
                }
                if (avatarbitmap == null) {
                    avatar.setImageResource(R.drawable.avatar_normal);
                } else {
                    avatar.setImageBitmap(avatarbitmap);
                }
            } else {
                avatar.setImageResource(R.drawable.avatar_normal);
            }
        }

        // Starts empty, so a P2P conversation with no loaded name, no key and no channel shows a
        // blank name.
        String name = "";

        if (conversation.isBlocked()) {
            // 群组会话
            if (conversation.getParticipants() != null) {
                Recipient[] member = conversation.getParticipants();
                // A group name is the first participant's name (empty if null) followed by the etc
                // pattern formatted with the participant count. For example, three members with
                // the first named A give A plus the pattern filled with 3. This needs at least one
                // element in the array.
                name = (member[0].getName() == null ? "" : member[0].getName())
                        .concat(MessageFormat.format(
                                ResourceHolder.resources.getString(R.string.etc),
                                member.length));
            } else {
                name = ResourceHolder.resources.getString(R.string.groupmsg);
            }

        } else {// P2P会话。
            // P2P name precedence is the loaded contact name, then the key if non-empty. A
            // non-null channel then overrides both.
            if (conversation.loadName(context) != null
                    && !"".equals(conversation.loadName(context))) {
                name = conversation.loadName(context);
            } else if (conversation.getKey() != null
                    && !"".equals(conversation.getKey())) {
                name = conversation.getKey();
            }
            if (conversation.channel != null) {
                name = conversation.channel;
            }
            // If the shown name is still the raw key and isUnsent() holds, resolveDisplayName is
            // asked for a profile nickname instead.
            if (name.equals(conversation.getKey()) && conversation.isUnsent()) {
                name = resolveDisplayName(conversation.getKey());
            }
        }

        // getSortOrder() supplies the number shown in brackets after the name. Zero or less
        // selects the plain name and normal styling.
        int unreadCount = conversation.getSortOrder();
        // A search hit's channel is its name with the match already marked up; other names are text.
        String markup = name.equals(conversation.channel) ? name : TextUtils.htmlEncode(name);

        if (unreadCount > 0) {
            // The unread style puts the name in black and the count in blue. For example, name A
            // with count 3 builds <font color=#000000>A</font> (<font color=#01a2fe>3</font>),
            // which Html.fromHtml turns into styled text.
            htmlBuilder
                    .append("<font color=#000000>")
                    .append(markup)
                    .append("</font>")
                    .append(' ')
                    .append("(<font color=#01a2fe>")
                    .append(unreadCount)
                    .append("</font>)");
            nameText.setText(Html.fromHtml(htmlBuilder.toString()));
            // Resets the shared buffer; without this the next bound row would append its markup
            // after this row's.
            htmlBuilder.setLength(0);
            // The time badge switches to white text on the new-message background while there is
            // an unread count.
            timeText.setTextColor(Color.WHITE);
            timeText.setBackgroundResource(R.drawable.time_new);
            // Channel icon precedence is flag bit 3, then 4, then 2, then the normal icon. This
            // branch uses the _new variants and the read branch below uses the plain ones.
            if (conversation.hasFlagBit(3)) {
                channelIcon.setImageResource(R.drawable.channels_sina_new);
            } else if (conversation.hasFlagBit(4)) {
                channelIcon.setImageResource(R.drawable.channels_taobao_new);
            } else if (conversation.hasFlagBit(2)) {
                channelIcon.setImageResource(R.drawable.channels_gexin_new);
            } else {
                channelIcon.setImageResource(R.drawable.channels_normal_new);
            }
        } else {
            // The read branch also goes through Html.fromHtml, so escaped names and marked-up
            // channels render alike in both branches. Time colour and background are set back
            // because the unread branch may have changed them on an earlier bind of these same
            // widgets.
            nameText.setText(Html.fromHtml(markup));
            timeText.setTextColor(timeColors);
            timeText.setBackgroundResource(R.drawable.time);
            if (conversation.hasFlagBit(3)) {
                channelIcon.setImageResource(R.drawable.channels_sina);
            } else if (conversation.hasFlagBit(4)) {
                channelIcon.setImageResource(R.drawable.channels_taobao);
            } else if (conversation.hasFlagBit(2)) {
                channelIcon.setImageResource(R.drawable.channels_gexin);
            } else {
                channelIcon.setImageResource(R.drawable.channels_normal);
            }
        }

        bodyText.setText(conversation.getLastText());
        // Time text comes from the adapter's static formatter applied to the last message time.
        timeText.setText(ChatListAdapter.formatTime(conversation
                .getLastTime()));
    }

    // ////////////////////////////////////////////////////////////
    // onClick
    // ////////////////////////////////////////////////////////////
    public void showReceiverPicker(boolean forChat) {

        // Lists the selected conversation's participants in a dialog. selectedConversation must be
        // set and must have a participant array.
        List data = Arrays.asList(selectedConversation.getParticipants());

        HelperItemClickListener listener = null;

        // Only the chat variant gets an item listener. Otherwise the dialog is built with a null
        // listener and the receiver title instead of the choose-contact title.
        if (forChat) {
            listener = new HelperItemClickListener(this, data);
        }

        receiverDialog = PopupDialogs.buildListDialog(
                host.context,
                ResourceHolder.resources.getString(forChat ? R.string.choice_contact : R.string.receiver),
                data, listener);

        receiverDialog.show();
    }

    /**
     * Opens the tapped conversation. List position p maps to items[p - 1], so position 0 and
     * positions past the item count are ignored; position 1 opens items[0].
     */
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {

        if (host.items == null || position < 1 || position > host.items.size()) {
            return;
        }

        Conversation conversation = (Conversation) host.items.get(position - 1);

        if (conversation == null) {
            return;
        }

        String phone = conversation.getKey();

        // A selected item is replaced by the directory's conversation for the same phone, and that
        // lookup may yield null.
        if (conversation.selected) {
            conversation = ContactDirectory.getInstance().getContactByPhone(phone);
        }

        // With no conversation available, getContactByKey is called with the phone and its result
        // is not used. A progress dialog is shown instead of opening a chat, created on first
        // need.
        if (conversation == null) {
            ContactDirectory.getInstance().getContactByKey(phone);
            if (host.host.progressDialog == null) {
                host.host.createProgressDialog();
            }
            host.host.progressDialog.show();
            return;

        } else {
            // The resolved conversation becomes the selection and is handed to the activity before
            // the broadcasts and the page switch.
            selectedConversation = conversation;
            host.host.activity.setConversation(conversation);

            Bundle bundle = new Bundle();
            // The broadcast carries command 9 with the conversation id and phone; flag-bit-3
            // conversations also get a second broadcast with command 42 and the phone.
            bundle.putInt("cmd", 9);
            bundle.putInt("cID", conversation.getConversationId());
            bundle.putString("phone", conversation.getKey());
            host.host.activity.sendBundleBroadcast(bundle);

            if (conversation.hasFlagBit(3)) {
                Bundle cBundle = new Bundle();
                cBundle.putInt("cmd", 42);
                cBundle.putString("phone", conversation.getKey());
                host.host.activity.sendBundleBroadcast(cBundle);
            }

            host.host.activity.switchPage(2, 131);
        }
    }

    /**
     * Builds and shows the popup menu for the pressed conversation. Out-of-range positions return
     * false so the press is not consumed. Every other path returns true, including a null item and
     * an unresolved lookup.
     */
    @Override
    public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {

        if (position < 1 || position > host.items.size()) {
            return false;
        }

        Conversation conversation = (Conversation) host.items.get(position - 1);

        if (conversation == null) {
            return true;
        }

        String phone = conversation.getKey();

        // A null key becomes an empty string, so the directory lookups below receive a string.
        if (phone == null) {
            phone = "";
        }

        // Uses the same resolution as onItemClick: a selected item is looked up again by phone,
        // and an unresolved one shows the progress dialog instead of a menu.
        if (conversation.selected) {
            conversation = ContactDirectory.getInstance().getContactByPhone(phone);
        }

        if (conversation == null) {
            ContactDirectory.getInstance().getContactByKey(phone);
            if (host.host.progressDialog == null) {
                host.host.createProgressDialog();
            }
            host.host.progressDialog.show();
            return true;

        } else {
            selectedConversation = conversation;

            // The title defaults to the display name. Group conversations replace it below with
            // the same first-member-plus-count text the list row uses.
            String title = selectedConversation.getDisplayName();

            // Each long press makes a new dialog and stores it in popupDialog so menu listeners
            // can dismiss it.
            popupDialog = new Dialog(host.context, R.style.Theme_CustomDialog1);

            RelativeLayout frame = new RelativeLayout(host.context);
            frame.setLayoutParams(new RelativeLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

            RelativeLayout main = new RelativeLayout(host.context);
            // Ids 100 and 101 are the targets of the button layout rules further down.
            main.setId(100);
            main.setBackgroundResource(R.drawable.popup_show_bg);
            RelativeLayout.LayoutParams mainLP = new RelativeLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
            main.setLayoutParams(mainLP);

            LinearLayout menu = new LinearLayout(host.context);
            menu.setId(101);
            menu.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams menuLP = new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
            menuLP.leftMargin = 20;
            menuLP.rightMargin = 20;
            menu.setLayoutParams(menuLP);

            // Call and contact rows are added only for a non-empty key on a conversation that
            // lacks flag bit 4 and is not a group.
            if (selectedConversation.getKey() != null
                    && !"".equals(selectedConversation.getKey()) && !selectedConversation.hasFlagBit(4) && !selectedConversation.isBlocked()) {

                RelativeLayout callRow = new RelativeLayout(host.context);
                callRow.setId(1);
                callRow.setOnClickListener(popupClickListener);
                callRow.setBackgroundResource(R.drawable.list_bg);
                RelativeLayout.LayoutParams callRowLP = new RelativeLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                callRow.setLayoutParams(callRowLP);
                menu.addView(callRow);

                Button callButton = new Button(host.context);
                callButton.setId(2);
                callButton.setBackgroundDrawable(null);
                ColorStateList callColor = ResourceHolder.resources.getColorStateList(R.color.contactlist_name_textview_color);
                callButton.setTextColor(callColor);
                // Each menu button mirrors its row's pressed state and is made non-clickable after
                // setOnClickListener, which itself makes a view clickable. That leaves the row to
                // take the tap and pass it to its own listener.
                callButton.setDuplicateParentStateEnabled(true);
                callButton.setTextSize(20);
                callButton.setText(ResourceHolder.resources.getString(R.string.call_contact));
                callButton.setOnClickListener(popupClickListener);
                callButton.setClickable(false);
                RelativeLayout.LayoutParams callButtonLP = new RelativeLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                callButtonLP.addRule(RelativeLayout.CENTER_VERTICAL, -1);
                callButton.setLayoutParams(callButtonLP);
                callRow.addView(callButton);

                ImageView imageView = new ImageView(host.context);
                RelativeLayout.LayoutParams callImageLP = new RelativeLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                callImageLP.addRule(RelativeLayout.CENTER_VERTICAL, -1);
                callImageLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
                imageView.setLayoutParams(callImageLP);
                callRow.addView(imageView);

                // Dashed lines are 2 px separators between menu rows.
                DashedLine callLine = new DashedLine(host.context, null);
                callLine.setId(3);
                RelativeLayout.LayoutParams callLineLP = new RelativeLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, 2);
                callLine.setLayoutParams(callLineLP);
                menu.addView(callLine);

                contactRow = new RelativeLayout(host.context);
                contactRow.setId(4);
                contactRow.setBackgroundResource(R.drawable.list_bg);
                RelativeLayout.LayoutParams contactRowLP = new RelativeLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                contactRowLP.addRule(RelativeLayout.BELOW, 3);
                contactRow.setLayoutParams(contactRowLP);
                menu.addView(contactRow);

                contactButton = new Button(host.context);
                contactButton.setId(5);
                contactButton.setBackgroundDrawable(null);
                ColorStateList contactColor = ResourceHolder.resources.getColorStateList(R.color.contactlist_name_textview_color);
                contactButton.setTextColor(contactColor);
                contactButton.setDuplicateParentStateEnabled(true);
                contactButton.setTextSize(20);
                contactButton.setClickable(false);
                RelativeLayout.LayoutParams contactButtonLP = new RelativeLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                contactButton.setLayoutParams(contactButtonLP);
                // Picks the contact row's action. Flag bit 3 gets the mention flow of
                // AddContactClickListener. A key that AvatarLoader.hasContact does not find gets
                // the save-contact text and listener, and anything else gets view-contact.
                if (selectedConversation.hasFlagBit(3)) {
                    contactRow.setOnClickListener(new AddContactClickListener(this));
                } else if (selectedConversation.getKey() != null
                        && !"".equals(selectedConversation.getKey())
                        && !AvatarLoader.getInstance().hasContact(host.context, selectedConversation.getKey())) {
                    contactButton.setText(ResourceHolder.resources.getString(R.string.menu_save_contact));
                    contactRow.setOnClickListener(new SaveContactAltClickListener(this));
                } else {
                    contactButton.setText(ResourceHolder.resources.getString(R.string.view_contact));
                    contactRow.setOnClickListener(new SaveContactClickListener(this));
                }
                contactRow.addView(contactButton);

                ImageView contactImage = new ImageView(host.context);
                RelativeLayout.LayoutParams contactImageLP = new RelativeLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                contactImageLP.addRule(RelativeLayout.CENTER_VERTICAL, -1);
                contactImageLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
                contactImage.setLayoutParams(contactImageLP);
                contactRow.addView(contactImage);

                // For flag-bit-3 conversations the call row and its divider are hidden. The
                // contact text becomes the at pattern, filled with an empty first argument and
                // either the app name (for the helper number) or the ta string. This supplies the
                // text the flag-bit-3 branch above left unset.
                if (selectedConversation.hasFlagBit(3)) {
                    callRow.setVisibility(View.GONE);
                    callLine.setVisibility(View.GONE);
                    contactButton
                            .setText(MessageFormat
                                    .format(ResourceHolder.resources.getString(R.string.at),
                                            "",
                                            ResourceHolder.resources.getString(selectedConversation.getKey()
                                                    .equals(ResourceHolder.resources.getString(R.string.weibo_helper_no)) ? R.string.app_name
                                                    : R.string.ta)));
                } else {
                    callRow.setVisibility(View.VISIBLE);
                    callLine.setVisibility(View.VISIBLE);
                }

            }

            // The blacklist row is offered for non-group conversations other than the two helper
            // numbers. Its label toggles on flag bit 7 between un-blacklist and blacklist.
            if (!selectedConversation.isBlocked()
                    && !ResourceHolder.resources.getString(R.string.helper_no).equals(selectedConversation.getKey())
                    && !ResourceHolder.resources.getString(R.string.weibo_helper_no).equals(selectedConversation.getKey())) {
                DashedLine spareLine3 = new DashedLine(host.context, null);
                spareLine3.setId(9);
                RelativeLayout.LayoutParams spareLineLP3 = new RelativeLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, 2);
                spareLine3.setLayoutParams(spareLineLP3);
                menu.addView(spareLine3);

                RelativeLayout blacklistRow = new RelativeLayout(host.context);
                blacklistRow.setId(10);
                blacklistRow.setOnClickListener(popupClickListener);
                blacklistRow.setBackgroundResource(R.drawable.list_bg);
                RelativeLayout.LayoutParams deleteRowLP = new RelativeLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                blacklistRow.setLayoutParams(deleteRowLP);
                menu.addView(blacklistRow);

                Button blacklistButton = new Button(host.context);
                blacklistButton.setId(11);
                blacklistButton.setBackgroundDrawable(null);
                blacklistButton
                        .setText(ResourceHolder.resources.getString(selectedConversation.hasFlagBit(7) ? R.string.un_blacklist
                                : R.string.blacklist_phone));
                ColorStateList blackListTextColor = ResourceHolder.resources
                        .getColorStateList(R.color.contactlist_name_textview_color);
                blacklistButton.setTextColor(blackListTextColor);
                blacklistButton.setDuplicateParentStateEnabled(true);
                blacklistButton.setTextSize(20);
                blacklistButton
                        .setOnClickListener(popupClickListener);
                blacklistButton.setClickable(false);
                RelativeLayout.LayoutParams blackListButtonLP = new RelativeLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                blacklistButton.setLayoutParams(blackListButtonLP);
                blacklistRow.addView(blacklistButton);

                ImageView blackListImageView = new ImageView(host.context);
                RelativeLayout.LayoutParams blackListImageViewLP = new RelativeLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                blackListImageViewLP.addRule(RelativeLayout.CENTER_VERTICAL, -1);
                blackListImageViewLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
                        -1);
                blackListImageView.setLayoutParams(blackListImageViewLP);

                blacklistRow.addView(blackListImageView);
            }

            // The divider before the delete row is skipped for groups, whose menu then holds only
            // the delete row.
            if (!selectedConversation.isBlocked()) {
                DashedLine spareLine1 = new DashedLine(host.context, null);
                spareLine1.setId(6);
                RelativeLayout.LayoutParams spareLineLP1 = new RelativeLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, 2);
                spareLine1.setLayoutParams(spareLineLP1);
                menu.addView(spareLine1);
            }

            // The delete row is added on every path that reaches the menu, so the menu always has
            // at least this one entry.
            RelativeLayout deleteRow = new RelativeLayout(host.context);
            deleteRow.setId(7);
            deleteRow.setOnClickListener(popupClickListener);
            deleteRow.setBackgroundResource(R.drawable.list_bg);
            RelativeLayout.LayoutParams deleteRowLP = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            deleteRow.setLayoutParams(deleteRowLP);
            menu.addView(deleteRow);

            Button deleteButton = new Button(host.context);
            deleteButton.setId(8);
            deleteButton.setBackgroundDrawable(null);
            deleteButton.setText(ResourceHolder.resources.getString(R.string.delete_chats));
            ColorStateList deleteTextColor = ResourceHolder.resources.getColorStateList(R.color.contactlist_name_textview_color);
            deleteButton.setTextColor(deleteTextColor);
            deleteButton.setDuplicateParentStateEnabled(true);
            deleteButton.setTextSize(20);
            deleteButton.setOnClickListener(popupClickListener);
            deleteButton.setClickable(false);
            RelativeLayout.LayoutParams deleteButtonLP = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            deleteButton.setLayoutParams(deleteButtonLP);
            deleteRow.addView(deleteButton);

            ImageView deleteImageView = new ImageView(host.context);
            RelativeLayout.LayoutParams deleteImageViewLP = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            deleteImageViewLP.addRule(RelativeLayout.CENTER_VERTICAL, -1);
            deleteImageViewLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
            deleteImageView.setLayoutParams(deleteImageViewLP);

            deleteRow.addView(deleteImageView);

            main.addView(menu);

            LinearLayout btnLayout = new LinearLayout(host.context);
            btnLayout.setId(102);
            RelativeLayout.LayoutParams btnLayoutLP = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            btnLayoutLP.topMargin = 20;
            btnLayoutLP.addRule(RelativeLayout.ALIGN_BOTTOM, 100);
            btnLayoutLP.addRule(RelativeLayout.BELOW, 101);
            btnLayoutLP.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
            btnLayout.setLayoutParams(btnLayoutLP);

            RelativeLayout btnLayout1 = new RelativeLayout(host.context);
            RelativeLayout.LayoutParams btnLayout1LP = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            btnLayout1LP.addRule(RelativeLayout.BELOW, 102);
            btnLayout1LP.topMargin = 5;
            btnLayout1.setLayoutParams(btnLayout1LP);


            main.addView(btnLayout1);

            // ---------------------最外层的类容--------------------------
            frame.addView(main);

            // Header strip centred at the top of the frame; it holds the title text.
            RelativeLayout rl = new RelativeLayout(host.context);
            rl.setBackgroundResource(R.drawable.popo_show_top);
            RelativeLayout.LayoutParams rlLP = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            rlLP.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
            rl.setLayoutParams(rlLP);

            TextView popupText = new TextView(host.context);
            popupText.setTextSize(20);
            popupText.setTextColor(Color.WHITE);

            if (selectedConversation.isBlocked()) {
                if (selectedConversation.getParticipants() != null) {
                    Recipient[] member = selectedConversation
                            .getParticipants();
                    title = (member[0].getName() == null ? "" : member[0].getName())
                            .concat(MessageFormat.format(
                                    ResourceHolder.resources.getString(R.string.etc),
                                    member.length));
                } else {
                    title = ResourceHolder.resources.getString(R.string.groupmsg);
                }
            }
            popupText.setText(title);
            RelativeLayout.LayoutParams popupTextLP = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            popupTextLP.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            popupText.setLayoutParams(popupTextLP);
            rl.addView(popupText);

            frame.addView(rl);

            popupDialog.setContentView(frame);
            // Touching outside the dialog cancels it, so the menu needs no close button.
            popupDialog.setCanceledOnTouchOutside(true);
            popupDialog.show();

            return true;
        }
    }
}
