/*
 * Lists search results as checkable contact rows for adding contacts to a group, checking a row
 * when host.tempItems holds its contact id. Each row shows the name, number, a friend icon for
 * friend-type entries and an avatar: fixed images for two helper numbers from string resources,
 * otherwise a photo decoded at the configured avatar size, with a default image as fallback. With
 * an empty search box a row also shows its section letter if its position starts a letter group.
 */
package com.gexin.im.ui.contacts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gexin.im.R;
import com.gexin.im.VerticalLine;
import com.gexin.im.ui.AppConfig;
import com.gexin.im.ui.DialogHelper;

import java.io.IOException;
import java.io.InputStream;

import im.gexin.talk.contact2.ContactDirectory;
import im.gexin.talk.contact2.ResourceHolder;
import tina.core.contact.AvatarLoader;
import tokeep.jni.SearchInfo;

class AddToGroupAdapter extends BaseAdapter {
    private Context context;
    SearchInfo[] results;
    final ContactGroupAdapter host;

    public AddToGroupAdapter(ContactGroupAdapter adapter, Context ctx) {
        host = adapter;
        context = ctx;
    }

    @Override
    public int getCount() {
        // A null results array counts as zero rows.
        return results == null ? 0 : results.length;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactViewHolder holder = null;
        // New rows are inflated and their views cached in a holder tag. nameView is bound to the
        // first_letter view and receives the section letter, while firstLetterView is bound to
        // contact_name and receives the name.
        if (convertView == null) {
            holder = new ContactViewHolder(host);
            convertView = LayoutInflater.from(context).inflate(R.layout.add_to_group_item, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.first_letter);
            holder.photoLayout = (RelativeLayout) convertView.findViewById(R.id.item);
            holder.photoLayout.setBackgroundResource(R.drawable.list_bg);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
            holder.firstLetterView = (TextView) convertView.findViewById(R.id.contact_name);
            holder.numberView = (TextView) convertView.findViewById(R.id.contact_number);
            holder.photoView = (ImageView) convertView.findViewById(R.id.user_image);
            holder.iconView = (ImageView) convertView.findViewById(R.id.icon_image);
            holder.lineView = (VerticalLine) convertView.findViewById(R.id.line);
            Drawable avatar = ResourceHolder.resources.getDrawable(R.drawable.avatar_bg_unsel);
            holder.lineView.setSize(1, avatar.getIntrinsicHeight());
            convertView.setTag(holder);
        } else {
            holder = (ContactViewHolder) convertView.getTag();
        }

        SearchInfo item = results[position];
        holder.firstLetterView.setText(item.name);
        // Checked state comes from tempItems each time, so a recycled row does not keep another
        // row's check mark.
        holder.checkBox.setChecked(host.tempItems.contains(item.contact_id));
        if (item.isFriendType()) {
            holder.iconView.setVisibility(View.VISIBLE);
        } else {
            holder.iconView.setVisibility(View.GONE);
        }
        if (ResourceHolder.resources.getString(R.string.helper_no).equals(item.phoneNum)) {
            holder.photoView.setImageResource(R.drawable.avatar_gexin);
        } else if (ResourceHolder.resources.getString(R.string.weibo_helper_no).equals(item.phoneNum)) {
            holder.photoView.setImageResource(R.drawable.avatar_weibo_helper);
        } else {
            // The stream is closed in the finally block even when decoding throws; a null stream
            // and a null bitmap both fall back to avatar_normal.
            InputStream avatarStream = AvatarLoader.getInstance().openPhotoStream(context, item.phoneNum);
            if (avatarStream != null) {
                Bitmap bmp;
                try {
                    bmp = DialogHelper.decodeScaledBitmap(avatarStream, AppConfig.avatarWidth, AppConfig.avatarHeight);
                } finally {
                    try {
                        avatarStream.close();
                    } catch (IOException ignored) {
                    }
                }
                if (bmp == null) {
                    holder.photoView.setImageResource(R.drawable.avatar_normal);
                } else {
                    holder.photoView.setImageBitmap(bmp);
                }
            } else {
                holder.photoView.setImageResource(R.drawable.avatar_normal);
            }
        }
        holder.numberView.setText(item.phoneNum);
        if (host.searchEdit.getText() == null || "".equals(host.searchEdit.getText().toString())) {
            // Show the section letter only on the first row of each letter group
            host.checkedIndexes = ContactDirectory.getIndexes();
            if (host.checkedIndexes != null) {
                boolean found = false;
                int letterPos = 0;
                // letterPos counts the entries passed, so it ends as the position's index in the
                // list, and that index picks the matching IndexLetterView, whose text is the
                // letter; this needs indexViews in the same order as the indexes. Example: indexes
                // [0, 4, 9] and position 4 give letterPos 1, so the second view's letter shows;
                // position 5 matches none and the letter is hidden.
                for (int idx : host.checkedIndexes) {
                    if (idx == position) {
                        found = true;
                        break;
                    }
                    letterPos++;
                }
                if (found) {
                    holder.nameView.setVisibility(View.VISIBLE);
                    holder.nameView.setText(((IndexLetterView) host.indexViews.get(letterPos)).getText().toString());
                } else {
                    holder.nameView.setVisibility(View.GONE);
                }
            }
        } else {
            holder.nameView.setVisibility(View.GONE);
        }
        return convertView;
    }
}
