package com.gexin.im;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Lays its children out left to right and wraps to a new line when one does not fit, like words in
 * a paragraph (the recipient tags of a new message). Each child is measured to its content and
 * keeps the gaps of its FlowLayoutParams. At most maxLines lines are shown; when a container is
 * set, its fixed height grows by one line height for every shown line past the first.
 */
public class GexinLayout extends ViewGroup
{
	private int maxLines = Integer.MAX_VALUE;
	private LinearLayout container;
	private int containerBaseHeight;
	private int lineHeight;

	public GexinLayout(Context context)
	{
		super(context);
	}

	public GexinLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setMaxLines(int maxLines)
	{
		this.maxLines = maxLines;
		requestLayout();
	}

	/**
	 * container must have a fixed height; that height is taken as the height for one line.
	 */
	public void setContainer(LinearLayout container)
	{
		this.container = container;
		containerBaseHeight = container.getLayoutParams() != null ? container.getLayoutParams().height : 0;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int count = getChildCount();
		int x = 0;
		int lines = 1;
		int tallest = 0;
		for (int i = 0; i < count; i++)
		{
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE)
				continue;
			FlowLayoutParams lp = flowParams(child);
			child.measure(MeasureSpec.makeMeasureSpec(Math.max(width, 0), MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int childWidth = child.getMeasuredWidth();
			tallest = Math.max(tallest, child.getMeasuredHeight() + lp.verticalSpacing);
			if (x > 0 && x + childWidth > width)
			{
				x = 0;
				lines++;
			}
			x += childWidth + lp.horizontalSpacing;
		}
		lineHeight = tallest;
		int shownLines = Math.min(lines, maxLines);
		int height = shownLines * lineHeight + getPaddingTop() + getPaddingBottom();
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		if (heightMode == MeasureSpec.EXACTLY)
			height = MeasureSpec.getSize(heightMeasureSpec);
		else if (heightMode == MeasureSpec.AT_MOST)
			height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
		growContainer(shownLines);
	}

	private void growContainer(int shownLines)
	{
		if (container == null || containerBaseHeight <= 0)
			return;
		final ViewGroup.LayoutParams lp = container.getLayoutParams();
		final int wanted = containerBaseHeight + (shownLines - 1) * lineHeight;
		if (lp.height != wanted)
		{
			lp.height = wanted;
			container.post(new Runnable()
			{
				@Override
				public void run()
				{
					container.requestLayout();
				}
			});
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		int width = r - l - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int count = getChildCount();
		for (int i = 0; i < count; i++)
		{
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE)
				continue;
			FlowLayoutParams lp = flowParams(child);
			int childWidth = child.getMeasuredWidth();
			if (x > getPaddingLeft() && x + childWidth > width)
			{
				x = getPaddingLeft();
				y += lineHeight;
			}
			child.layout(x, y, x + childWidth, y + child.getMeasuredHeight());
			x += childWidth + lp.horizontalSpacing;
		}
	}

	private static FlowLayoutParams flowParams(View child)
	{
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		return lp instanceof FlowLayoutParams ? (FlowLayoutParams) lp : new FlowLayoutParams(0, 0);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p)
	{
		return p instanceof FlowLayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams()
	{
		return new FlowLayoutParams(1, 1);
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs)
	{
		return new FlowLayoutParams(1, 1);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p)
	{
		return new FlowLayoutParams(1, 1);
	}
}
