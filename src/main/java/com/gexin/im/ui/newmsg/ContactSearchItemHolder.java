/*
 * Builds and fills one row of the contact search list. createView inflates the row layout and
 * caches its child views in fields. bind then fills those cached views from a SearchInfo, so it
 * must only run after createView on the same holder. Rebinding an existing holder reuses the row
 * instead of inflating it again.
 */
package com.gexin.im.ui.newmsg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gexin.im.R;
import com.gexin.im.VerticalLine;
import com.gexin.im.ui.AppConfig;
import com.gexin.im.ui.DialogHelper;

import im.gexin.talk.contact2.ResourceHolder;

import java.io.IOException;
import java.io.InputStream;

import tina.core.contact.AvatarLoader;
import tokeep.jni.SearchInfo;

class ContactSearchItemHolder {

  TextView firstLetterText;
  TextView nameText;
  TextView numberText;
  RelativeLayout container;
  ImageView avatarImage;
  ImageView checkImage;
  VerticalLine divider;
  /**
   * Created once per holder by the field initializer, so it exists before createView attaches it
   * to the photo area.
   */
  View.OnClickListener photoClickListener = new HolderPhotoClickListener(this);
  ImageView iconImage;

  View createView(Context context) {
    LayoutInflater inflater = LayoutInflater.from(context);
    // Inflated with no parent, so no parent layout params are applied at inflate time.
    this.container = (RelativeLayout) inflater.inflate(R.layout.newmessage_list_item, null);
    this.nameText = (TextView) this.container.findViewById(R.id.contact_name);
    this.numberText = (TextView) this.container.findViewById(R.id.contact_number);
    this.firstLetterText = (TextView) this.container.findViewById(R.id.first_letter);
    this.avatarImage = (ImageView) this.container.findViewById(R.id.user_image);
    this.checkImage = (ImageView) this.container.findViewById(R.id.multi_image);
    this.iconImage = (ImageView) this.container.findViewById(R.id.icon_image);
    this.divider = (VerticalLine) this.container.findViewById(R.id.line);
    Drawable d = ResourceHolder.resources.getDrawable(R.drawable.avatar_bg_unsel);
    // The divider gets width 1 and the intrinsic height of the avatar_bg_unsel drawable.
    this.divider.setSize(1, d.getIntrinsicHeight());
    RelativeLayout layout = (RelativeLayout) this.container.findViewById(R.id.photo_layout);
    layout.setOnClickListener(this.photoClickListener);
    return this.container;
  }

  void bind(SearchInfo item, Context context) {
    CharSequence displayText;
    CharSequence displayNumber;
    // A null item changes nothing, so the views keep whatever the previous bind put there.
    if (item != null) {
      if (item.isFriendType()) {
        // A hidden icon still keeps its space in the row.
        this.iconImage.setVisibility(View.VISIBLE);
      } else {
        this.iconImage.setVisibility(View.INVISIBLE);
      }
      // Two fixed numbers, read from string resources, get built-in avatars. Every other number
      // goes through AvatarLoader.
      if (ResourceHolder.resources.getString(R.string.helper_no).equals(item.phoneNum)) {
        this.avatarImage.setImageResource(R.drawable.avatar_gexin);
      } else if (ResourceHolder.resources.getString(R.string.weibo_helper_no).equals(item.phoneNum)) {
        this.avatarImage.setImageResource(R.drawable.avatar_weibo_helper);
      } else {
        InputStream stream = AvatarLoader.getInstance().openPhotoStream(context, item.phoneNum);
        if (stream != null) {
          // The bitmap is decoded against AppConfig's avatar width and height.
          Bitmap bitmap = DialogHelper.decodeScaledBitmap(stream, AppConfig.avatarWidth, AppConfig.avatarHeight);
          try {
            // The stream is closed whether or not decoding produced a bitmap. A failure to close
            // is ignored.
            stream.close();
          } catch (IOException ignored) {
          }
          // A missing photo stream and an image that won't decode both fall back to avatar_normal.
          if (bitmap == null) {
            this.avatarImage.setImageResource(R.drawable.avatar_normal);
          } else {
            this.avatarImage.setImageBitmap(bitmap);
          }
        } else {
          this.avatarImage.setImageResource(R.drawable.avatar_normal);
        }
      }
      // dyeName and dyePhone carry HTML markup that Html.fromHtml turns into styled text. When
      // present, they take precedence over the plain name and number.
      if (item.dyeName != null) {
        displayText = Html.fromHtml(item.dyeName);
      } else {
        displayText = item.name;
      }
      this.nameText.setText(displayText);
      if (item.dyePhone != null) {
        displayNumber = Html.fromHtml(item.dyePhone);
      } else {
        displayNumber = item.phoneNum;
      }
      this.numberText.setText(displayNumber);
      if (item.checked) {
        this.checkImage.setVisibility(View.VISIBLE);
      } else {
        // An unchecked row frees the check mark's space.
        this.checkImage.setVisibility(View.GONE);
      }
    }
  }
}
