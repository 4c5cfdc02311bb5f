/*
 * Extends FlowItemListener with a scroll callback and a setter for the ViewFlow being tracked, as
 * CircleFlowIndicator implements.
 */
package com.gexin.im.ui;

import com.gexin.im.FlowItemListener;
import com.gexin.im.ViewFlow;

public abstract interface FlowListener extends FlowItemListener
{
  public abstract void onScrolled(int l, int t, int oldl, int oldt);

  public abstract void setViewFlow(ViewFlow flow);
}
