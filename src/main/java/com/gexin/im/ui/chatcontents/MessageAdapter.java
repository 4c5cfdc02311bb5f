/*
 * Feeds chat items to the list and builds clickable message text. It also shows a zoomable image
 * viewer. getView recycles row views through a ChatItemView holder kept in the view tag.
 * buildSpannable turns message text into a SpannableString and marks emails, URLs and phone
 * numbers with LinkSpan. showImage is called after a download finishes, shows a TouchView in a
 * reusable dialog and caches the bitmap on the page.
 */
package com.gexin.im.ui.chatcontents;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Toast;

import com.gexin.im.R;
import com.gexin.im.ui.AppConfig;
import com.gexin.im.ui.DialogHelper;
import im.gexin.talk.contact.Contact;
import im.gexin.talk.contact2.ResourceHolder;

import java.util.List;

public class MessageAdapter extends BaseAdapter {

    /**
     * Raw list whose elements getView casts to Contact.
     */
    public List items;
    public ListView listView;
    ProgressDialog progressDialog;
    ChatContentsPage page;
    PopupWindow popupWindow;
    long timestamp;
    Dialog imageDialog;
    RelativeLayout imageLayout;
    ImageView saveButton;
    RotateAnimation rotateAnimation;
    ImageView closeButton;
    TouchView touchView;
    static int textMaxWidth;


    public SpannableString buildSpannable(Context context, CharSequence input, boolean parseHtml) {
        // One Parcel is obtained per call and shared by every LinkSpan created in it.
        Parcel parcel = Parcel.obtain();
        SpannableString result = null;

        if (parseHtml) {
            String html;
            if (input.length() == 0) {
                html = "<img src='2130838020'/>";
            } else {
                html = input.toString();
            }
            // The img source is resolved through page.imageGetter when Html.fromHtml parses it.
            html = "<img src='2130838020'/>" + html;
            Spanned spanned = Html.fromHtml(html, page.imageGetter, null);
            result = new SpannableString(spanned);
        } else{
            result = new SpannableString(input.toString());
        }

        // Emails, URLs and phone numbers go in three passes, using link types 1, 2 and 3. Spans do
        // not change the text, so indexes found with result.toString() stay valid across passes.
        String emailStr = DialogHelper.extractEmails(result.toString());
        if( emailStr != null && !"".equals(emailStr) ) {
            String[] arr = emailStr.split("'");
            int startIndex = 0;
            for(String token : arr) {
                int idx = result.toString().indexOf(token, startIndex);
                int len = token.length();
                result.setSpan(new LinkSpan(this, parcel, context, 1, token),
                        idx, idx + len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                startIndex = idx + len;
            }
        }
        
        String linkStr = DialogHelper.extractUrls(result.toString());
        if (linkStr != null && !"".equals(linkStr)) {
        	String[] arr = linkStr.split("'");
        	int startIndex = 0;
        	for (String token : arr) {
        		int idx = result.toString().indexOf(token, startIndex);
        		int len = token.length();
        		result.setSpan(new LinkSpan(this, parcel, context, 2, token),
        				idx, idx + len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        		startIndex = idx + len;
        	}
        }
        
        String phoneStr = DialogHelper.extractPhoneNumbers(result.toString());
        if (phoneStr != null && !"".equals(phoneStr)) {
        	String[] arr = phoneStr.split("'");
        	int startIndex = 0;
        	for (String token : arr) {
        		int idx = result.toString().indexOf(token, startIndex);
        		int len = token.length();
        		result.setSpan(new LinkSpan(this, parcel, context, 3, token), 
        				idx, idx + len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        		startIndex = idx + len;
        	}
        }

        return result;
    }

    public void onDownloadError() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        Toast.makeText(page.activity, ResourceHolder.resources.getString(R.string.download_error), Toast.LENGTH_SHORT).show();
    }

    public void showImage(final String filePath) {
        // The progress dialog is closed first, so it never stays up on any of the return paths
        // below.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (filePath == null) {
            Toast.makeText(page.activity, ResourceHolder.resources.getString(R.string.download_error), Toast.LENGTH_SHORT).show();
            return;
        }
        // A null bitmap (decode failure) ends with the same download_error toast as a null path.
        Bitmap bitmap = page.loadScaledBitmap(filePath, 0, 0, 0);
        if (bitmap == null) {
            Toast.makeText(page.activity, ResourceHolder.resources.getString(R.string.download_error), Toast.LENGTH_SHORT).show();
            return;
        }
        page.addCachedBitmap(bitmap);
        // The dialog and layout are built on the first call only. Later calls reuse them, swapping
        // the bitmap into touchView and rebinding the save button so it saves the newly shown
        // image.
        if (imageDialog == null) {
            imageDialog = new Dialog(page.activity, R.style.Theme_CustomDialog2);		
            if (imageLayout == null) {
                imageLayout = buildImageLayout(bitmap);
            }
            imageDialog.setContentView(imageLayout);   
            imageDialog.setCanceledOnTouchOutside(true);
            imageDialog.show();
        } else {
            touchView.setImageBitmap(bitmap);
            saveButton.setOnClickListener(new SaveImageClickListener(this, bitmap));
            imageDialog.show();
        } 
    }


    /**
     * Builds the viewer: a TouchView bounded by AppConfig.displayWidth by AppConfig.displayHeight, with
     * close and save buttons pinned to its top corners.
     */
    RelativeLayout buildImageLayout(final Bitmap bitmap) {
        RelativeLayout result = new RelativeLayout(page.activity);
        LayoutParams rootLayoutParams = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        result.setLayoutParams(rootLayoutParams);

        touchView = new TouchView(page.activity, AppConfig.displayWidth, AppConfig.displayHeight);
        // The id 1 is what the ALIGN_TOP, ALIGN_LEFT and ALIGN_RIGHT rules below use to anchor the
        // buttons to this view.
        touchView.setId(1);
        touchView.setImageBitmap(bitmap);
        LayoutParams tvLp = new LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, 
                ViewGroup.LayoutParams.FILL_PARENT);
        // -1 is RelativeLayout.TRUE, which turns on centering.
        tvLp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        touchView.setLayoutParams(tvLp);
        result.addView(touchView);

        closeButton = new ImageView(page.activity);	
        closeButton.setImageResource(R.drawable.close);
        closeButton.setOnClickListener(new DialogDismissClick(this));
        LayoutParams clpM = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The close button sits 20 px inside the image's left edge, while save sits flush with its
        // right edge.
        clpM.leftMargin = 20;
        clpM.addRule(RelativeLayout.ALIGN_TOP, 1);
        clpM.addRule(RelativeLayout.ALIGN_LEFT, 1);	
        closeButton.setLayoutParams(clpM);
        result.addView(closeButton);

        saveButton = new ImageView(page.activity);
        saveButton.setImageResource(R.drawable.save);
        saveButton.setOnClickListener(new ImageSaveClickListener(this, bitmap));		
        LayoutParams slpM = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        slpM.addRule(RelativeLayout.ALIGN_TOP, 1);	
        slpM.addRule(RelativeLayout.ALIGN_RIGHT, 1);	
        saveButton.setLayoutParams(slpM);
        result.addView(saveButton);
        return result;
    }

    public int getCount() {
        // A null list counts as empty, so the list shows no rows before items is assigned.
        if (items == null || items.isEmpty()) {
            return 0;
        }
        return items.size();
    }

    public Object getItem(int position) {
        return this.items.get(position);
    }

    /**
     * The position doubles as the id, so ids are not stable when items are inserted or removed.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View result = null;
        Contact obj = (Contact)getItem(position);
        // A holder is created only for fresh views, and its createView builds the row. Recycled
        // views carry their holder in the tag.
        if (convertView == null) {
            ChatItemView holder = new ChatItemView(this);
            View view = holder.createView(parent.getContext(), obj);
            result = view;
            view.setTag(holder);
        }else {
            result = convertView;
        }
        ChatItemView holder = 
            (ChatItemView)result.getTag();
        // bindItem runs for every row, new or recycled, so all per-item state must be set there.
        holder.bindItem(parent.getContext(), obj, position);
        return result;
    }

}
