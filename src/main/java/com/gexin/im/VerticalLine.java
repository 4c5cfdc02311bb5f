package com.gexin.im;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * A thin vertical separator: a solid bar of the size given by setSize (for example 1 pixel wide
 * and as tall as the row's avatar). Without setSize it is 1 pixel wide and as tall as its layout
 * makes it.
 */
public class VerticalLine extends View
{
	private int lineWidth = 1;
	private int lineHeight;
	private int color = 0xFFD0D0D0;

	public VerticalLine(Context context)
	{
		super(context);
	}

	public VerticalLine(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setSize(int width, int height)
	{
		lineWidth = width;
		lineHeight = height;
		requestLayout();
	}

	public void setColor(int color)
	{
		this.color = color;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = lineWidth > 0 ? lineWidth : getMeasuredWidth();
		int height = lineHeight > 0 ? lineHeight : getMeasuredHeight();
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		canvas.drawColor(color);
	}
}
