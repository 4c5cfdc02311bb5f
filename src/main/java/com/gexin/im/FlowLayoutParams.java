package com.gexin.im;

import android.view.ViewGroup;

/**
 * Layout params of a GexinLayout child: the gaps after it on its line and below its line. Like
 * GridLayoutParams, width and height are 0; GexinLayout measures each child to its content.
 */
public class FlowLayoutParams extends ViewGroup.LayoutParams
{
	public final int horizontalSpacing;
	public final int verticalSpacing;

	public FlowLayoutParams(int horizontalSpacing, int verticalSpacing)
	{
		super(0, 0);
		this.horizontalSpacing = horizontalSpacing;
		this.verticalSpacing = verticalSpacing;
	}
}
