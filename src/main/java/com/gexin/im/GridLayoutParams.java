/*
 * Layout params carrying a fixed grid column and row; width and height are both 0.
 */
package com.gexin.im;

import android.view.ViewGroup;

public class GridLayoutParams extends ViewGroup.LayoutParams
{
	public final int column;
	public final int row;
	
	public GridLayoutParams(int column, int row)
	{
		super(0, 0);
		this.column = column;
		this.row = row;
	}
}
