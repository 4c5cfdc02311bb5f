/*
 * Supplies images for Html parsing by reading each source string as a drawable resource id and
 * loading it from ResourceHolder.resources at its natural size.
 */
package com.gexin.im.ui;

import android.graphics.drawable.Drawable;
import android.text.Html;

import im.gexin.talk.contact2.ResourceHolder;

final class ResourceImageGetter
  implements Html.ImageGetter
{
  // The image source is a drawable resource id
  @Override
  public Drawable getDrawable(String source)
  {
    // A source that is not a decimal integer makes parseInt throw NumberFormatException.
    int i = Integer.parseInt(source);

    Drawable d = ResourceHolder.resources.getDrawable(i);
    // Bounds are set to the drawable's intrinsic size because a drawable without bounds is drawn
    // into an empty rectangle.
    d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
    return d;
  }
}
