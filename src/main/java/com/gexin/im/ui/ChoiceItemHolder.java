/*
 * Caches a row's CheckedTextView so ChoiceListAdapter skips findViewById when recycling.
 */
package com.gexin.im.ui;

import android.widget.CheckedTextView;

final class ChoiceItemHolder
{
  CheckedTextView textView;
}
