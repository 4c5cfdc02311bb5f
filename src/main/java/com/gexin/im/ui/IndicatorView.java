package com.gexin.im.ui;

import android.view.View;

public abstract interface IndicatorView
{
  public abstract View getIndicatorView();

  public abstract void setCurrentPage(int page);

  public abstract void show();

  public abstract void hide();
}
