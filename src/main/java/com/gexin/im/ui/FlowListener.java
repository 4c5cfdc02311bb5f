package com.gexin.im.ui;

import com.gexin.im.ViewChangeListener;
import com.gexin.im.ViewFlow;

public abstract interface FlowListener extends ViewChangeListener
{
  public abstract void onScrolled(int l, int t, int oldl, int oldt);

  public abstract void setViewFlow(ViewFlow flow);
}
