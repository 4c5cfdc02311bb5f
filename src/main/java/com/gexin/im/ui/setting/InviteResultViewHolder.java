/*
 * Holds the views of one invite row, inflated from invite_adapter, and fills them from the current
 * InviteEntry on each bind. The avatar is read from AvatarLoader for the entry's phone and scaled
 * to AppConfig's avatar size. avatar_normal is used when there is no photo or decoding yields
 * nothing. The button image reflects whether the entry is invited. Each holder gets its own
 * InviteButtonListener, created with this holder and attached once in createView.
 */
package com.gexin.im.ui.setting;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gexin.im.R;
import com.gexin.im.ui.AppConfig;
import com.gexin.im.ui.DialogHelper;

import java.io.IOException;
import java.io.InputStream;

import tina.core.contact.AvatarLoader;

class InviteResultViewHolder {
    final InviteAdapter adapter;
    ImageView avatarView;
    View.OnClickListener clickListener = new InviteButtonListener(this);
    InviteEntry item;
    ImageButton inviteButton;
    TextView nameView;
    RelativeLayout root;

    InviteResultViewHolder(InviteAdapter adapter2) {
        this.adapter = adapter2;
    }

    View createView(Context context) {
        this.root = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.invite_adapter, null);
        this.avatarView = (ImageView) this.root.findViewById(R.id.avatar);
        this.nameView = (TextView) this.root.findViewById(R.id.name);
        this.inviteButton = (ImageButton) this.root.findViewById(R.id.invite_button);
        this.inviteButton.setOnClickListener(this.clickListener);
        return this.root;
    }

    void bindView(Context context) {
        // A new stream is opened on every bind, including when a recycled row is rebound.
        InputStream avatarInputStream = AvatarLoader.getInstance().openPhotoStream(context, this.item.getPhone());
        if (avatarInputStream != null) {
            Bitmap bitmap;
            try {
                bitmap = DialogHelper.decodeScaledBitmap(avatarInputStream, AppConfig.avatarWidth, AppConfig.avatarHeight);
            } finally {
                try {
                    avatarInputStream.close();
                } catch (IOException ignored) {
                }
            }
            if (bitmap == null) {
                this.avatarView.setImageResource(R.drawable.avatar_normal);
            } else {
                this.avatarView.setImageBitmap(bitmap);
            }
        } else {
            this.avatarView.setImageResource(R.drawable.avatar_normal);
        }
        String name = this.item.getName();
        this.nameView.setText(name);
        if (this.item.isInvited()) {
            this.inviteButton.setImageResource(R.drawable.invitbtn_invited);
        } else {
            this.inviteButton.setImageResource(R.drawable.invite_btn);
        }
    }
}
