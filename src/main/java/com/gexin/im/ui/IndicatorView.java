/*
 * Contract for a page indicator that creates and exposes its view, tracks the current page, and
 * can be shown or hidden.
 */
package com.gexin.im.ui;

import android.content.Context;
import android.view.View;

public abstract interface IndicatorView
{
  public abstract View getIndicatorView();

  public abstract View createView(Context context);

  public abstract void setCurrentPage(int page);

  public abstract void show();

  public abstract void hide();
}
