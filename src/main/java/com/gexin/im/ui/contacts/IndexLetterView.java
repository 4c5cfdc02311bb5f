/*
 * Text view for one letter of the side index bar; each instance adds itself to host.indexViews, so
 * creation order fixes its slot, and each recomputes the host's per-slot height.
 */
package com.gexin.im.ui.contacts;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.TextView;

import com.gexin.im.R;
import com.gexin.im.ui.AppConfig;

import im.gexin.talk.contact2.ResourceHolder;

class IndexLetterView extends TextView {
    final ContactGroupAdapter host;
    /**
     * -1 means no list row is linked; IndexTouchListener scrolls only for values of 0 or more.
     */
    int position = -1;

    public IndexLetterView(ContactGroupAdapter adapter, Context context, String text, int viewType) {
        super(context);
        host = adapter;
        setText(text);
        Drawable topBar = ResourceHolder.resources.getDrawable(R.drawable.topbar_normal);
        Drawable footBar = ResourceHolder.resources.getDrawable(R.drawable.footbar);
        // Height left between the top and bottom bars, shared by 27 index slots
        host.indexItemHeight = (AppConfig.displayHeight
                - topBar.getIntrinsicHeight()
                - footBar.getIntrinsicHeight()
                - AppConfig.statusBarHeight
                - 7)
                / 27;
        // sizeRatio is the fractional part of the slot height times 27, roughly the pixels left
        // after integer division. Example: a remaining height of 658 gives indexItemHeight 24 and
        // sizeRatio close to 10, the 10 pixels left after 24 × 27 = 648; visibleIndexLimit takes
        // its truncation.
        host.sizeRatio = (float) (((AppConfig.displayHeight
                - topBar.getIntrinsicHeight()
                - footBar.getIntrinsicHeight()
                - AppConfig.statusBarHeight
                - 7.0) / 27.0 - host.indexItemHeight) * 27.0);
        host.visibleIndexLimit = (int) host.sizeRatio;
        if (viewType == 2) {
            setTextSize(5.0f);
        } else {
            setTextSize(11.0f);
        }
        setTextColor(-12103332);
        host.indexViews.add(this);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setIncludeFontPadding(false);
    }
}
