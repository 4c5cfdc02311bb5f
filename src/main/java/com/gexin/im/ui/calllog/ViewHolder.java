/*
 * Plain holder for one text view and one image view, with no logic of its own.
 */
package com.gexin.im.ui.calllog;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder
{

    TextView text;
    ImageView image;

    ViewHolder()
    {
    }
}
