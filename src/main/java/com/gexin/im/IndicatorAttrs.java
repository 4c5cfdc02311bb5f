package com.gexin.im;

public final class IndicatorAttrs {
  /**
   * Each array lists attribute ids in order; indexes into an obtainStyledAttributes result follow
   * the same order.
   */
  public static final int[] indicatorAttrs = { 
	  	R.attr.radius, R.attr.centered, R.attr.fadeOut, 
	  	R.attr.inactiveType, R.attr.activeType, R.attr.spacing, 
	  	R.attr.fillColor
  };
  /**
   * Read by CircleFlowIndicator: 0 activeColor, 1 inactiveColor, 2 radius, 3 centered, 4 fadeOut,
   * 5 inactiveType, 6 activeType. The ids are pinned ascending in this order (res/values/public.xml),
   * as obtainStyledAttributes needs.
   */
  public static final int[] circleFlowIndicator = {
	  	R.attr.activeColor, R.attr.inactiveColor, R.attr.radius,
	  	R.attr.centered, R.attr.fadeOut, R.attr.inactiveType,
	  	R.attr.activeType
  };
  public static final int[] flowAttrs = { 
	  	R.attr.sidebuffer
  };
  public static final int[] pageAttrs = { 
	  	R.attr.snap, R.attr.rippleDuration, R.attr.rippleType, R.attr.rippleBackground, R.attr.orientation
  };
  public static final int[] itemAttrs = { 
	  	R.attr.column, R.attr.row, R.attr.item_gravity
  };
}
