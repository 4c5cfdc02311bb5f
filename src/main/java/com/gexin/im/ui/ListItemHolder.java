/*
 * Caches a row's TextView so ListDialogAdapter avoids findViewById on recycled rows.
 */
package com.gexin.im.ui;

import android.widget.TextView;

final class ListItemHolder
{
  TextView textView;
}
