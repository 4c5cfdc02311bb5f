package com.gexin.im;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

import com.gexin.im.ui.FlowListener;

import java.util.LinkedList;

/**
 * A horizontal pager over an adapter: one page fills the view and a fling or drag snaps to the
 * next or previous one. Only the page on screen and up to sideBuffer pages on each side are kept
 * as children. anchorIndex is the child index of the page on screen and selectedPosition its
 * adapter position.
 */
public class ViewFlow extends AdapterView<Adapter>
{
	private static final int SNAP_VELOCITY = 1000;
	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;

	private final LinkedList<View> loadedViews = new LinkedList<View>();
	int anchorIndex;
	int selectedPosition;
	private int sideBuffer = 2;
	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private int touchState = TOUCH_STATE_REST;
	private float lastMotionX;
	private int touchSlop;
	private int maximumVelocity;
	private int currentScreen;
	private int nextScreen = -1;
	private int lastScrollDirection;
	Adapter adapter;
	private FlowDataObserver dataObserver;
	private FlowListener indicator;
	/**
	 * Restores the selection once the first layout after a configuration change has run.
	 */
	final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new FlowLayoutListener(this);

	public ViewFlow(Context context)
	{
		super(context);
		init();
	}

	public ViewFlow(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, IndicatorAttrs.flowAttrs);
		sideBuffer = a.getInt(0, 2);
		a.recycle();
		init();
	}

	private void init()
	{
		scroller = new Scroller(getContext());
		ViewConfiguration configuration = ViewConfiguration.get(getContext());
		touchSlop = configuration.getScaledTouchSlop();
		maximumVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	/**
	 * The number of pages, which the indicator draws as dots.
	 */
	public int getViewCount()
	{
		return adapter == null ? 0 : adapter.getCount();
	}

	public void setFlowIndicator(FlowListener flowIndicator)
	{
		indicator = flowIndicator;
		indicator.setViewFlow(this);
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int count = getChildCount();
		for (int i = 0; i < count; i++)
		{
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		int childLeft = 0;
		int count = getChildCount();
		for (int i = 0; i < count; i++)
		{
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE)
			{
				int childWidth = child.getMeasuredWidth();
				child.layout(childLeft, 0, childLeft + childWidth, child.getMeasuredHeight());
				childLeft += childWidth;
			}
		}
		if (changed)
		{
			scrollTo(currentScreen * (r - l), 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		return handleTouch(ev) && touchState == TOUCH_STATE_SCROLLING;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		return handleTouch(ev);
	}

	private boolean handleTouch(MotionEvent ev)
	{
		if (getChildCount() == 0)
			return false;
		if (velocityTracker == null)
			velocityTracker = VelocityTracker.obtain();
		velocityTracker.addMovement(ev);
		float x = ev.getX();
		switch (ev.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			if (!scroller.isFinished())
				scroller.abortAnimation();
			lastMotionX = x;
			touchState = TOUCH_STATE_REST;
			break;
		case MotionEvent.ACTION_MOVE:
			int deltaX = (int) (lastMotionX - x);
			if (Math.abs(deltaX) > touchSlop)
				touchState = TOUCH_STATE_SCROLLING;
			if (touchState == TOUCH_STATE_SCROLLING)
			{
				lastMotionX = x;
				int scrollX = getScrollX();
				if (deltaX < 0)
				{
					if (scrollX > 0)
						scrollBy(Math.max(-scrollX, deltaX), 0);
				}
				else if (deltaX > 0)
				{
					int available = getChildAt(getChildCount() - 1).getRight() - scrollX - getWidth();
					if (available > 0)
						scrollBy(Math.min(available, deltaX), 0);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (touchState == TOUCH_STATE_SCROLLING)
			{
				velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
				int velocityX = (int) velocityTracker.getXVelocity();
				if (velocityX > SNAP_VELOCITY && currentScreen > 0)
					snapToScreen(currentScreen - 1);
				else if (velocityX < -SNAP_VELOCITY && currentScreen < getChildCount() - 1)
					snapToScreen(currentScreen + 1);
				else
					snapToDestination();
			}
			velocityTracker.recycle();
			velocityTracker = null;
			touchState = TOUCH_STATE_REST;
			break;
		case MotionEvent.ACTION_CANCEL:
			snapToDestination();
			touchState = TOUCH_STATE_REST;
			break;
		}
		return true;
	}

	@Override
	protected void onScrollChanged(int h, int v, int oldh, int oldv)
	{
		super.onScrollChanged(h, v, oldh, oldv);
		if (indicator != null)
		{
			// The scroll offset counts from the first loaded page; the indicator wants it counted
			// from adapter position 0.
			int offset = (selectedPosition - anchorIndex) * getWidth();
			indicator.onScrolled(h + offset, v, oldh + offset, oldv);
		}
	}

	private void snapToDestination()
	{
		int width = getWidth();
		if (width == 0)
			return;
		snapToScreen((getScrollX() + width / 2) / width);
	}

	private void snapToScreen(int whichScreen)
	{
		lastScrollDirection = whichScreen - currentScreen;
		if (!scroller.isFinished())
			return;
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		nextScreen = whichScreen;
		int delta = whichScreen * getWidth() - getScrollX();
		scroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
		invalidate();
	}

	@Override
	public void computeScroll()
	{
		if (scroller.computeScrollOffset())
		{
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
		else if (nextScreen != -1)
		{
			int target = Math.max(0, Math.min(nextScreen, getChildCount() - 1));
			int direction = target - currentScreen;
			currentScreen = target;
			nextScreen = -1;
			for (int i = Math.abs(direction); i > 0; i--)
				pageSwitched(Integer.signum(direction));
		}
	}

	/**
	 * Moves the buffer one page after a snap: the page that fell out of the buffer is given back
	 * to the adapter for the page that came into it.
	 */
	private void pageSwitched(int direction)
	{
		if (direction == 0)
			return;
		if (direction > 0)
		{
			selectedPosition++;
			anchorIndex++;
			View recycled = null;
			if (selectedPosition > sideBuffer)
			{
				recycled = loadedViews.removeFirst();
				removeViewInLayout(recycled);
				anchorIndex--;
			}
			int newPosition = selectedPosition + sideBuffer;
			if (newPosition < adapter.getCount())
				loadedViews.addLast(makeAndAddView(newPosition, true, recycled));
		}
		else
		{
			selectedPosition--;
			anchorIndex--;
			View recycled = null;
			if (adapter.getCount() - 1 - selectedPosition > sideBuffer)
			{
				recycled = loadedViews.removeLast();
				removeViewInLayout(recycled);
			}
			int newPosition = selectedPosition - sideBuffer;
			if (newPosition > -1)
			{
				loadedViews.addFirst(makeAndAddView(newPosition, false, recycled));
				anchorIndex++;
			}
		}
		requestLayout();
		showAnchor();
	}

	private View makeAndAddView(int position, boolean addToEnd, View convertView)
	{
		View child = adapter.getView(position, convertView, this);
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if (params == null)
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		addViewInLayout(child, addToEnd ? -1 : 0, params, true);
		return child;
	}

	private void showAnchor()
	{
		currentScreen = anchorIndex;
		scrollTo(currentScreen * getWidth(), 0);
		invalidate();
		if (indicator != null && anchorIndex < loadedViews.size())
			indicator.onItemSelected(loadedViews.get(anchorIndex), selectedPosition);
	}

	/**
	 * Reloads the buffer around selectedPosition from the adapter.
	 */
	void refreshSelection()
	{
		loadedViews.clear();
		removeAllViewsInLayout();
		int last = Math.min(adapter.getCount(), selectedPosition + sideBuffer + 1);
		for (int i = Math.max(0, selectedPosition - sideBuffer); i < last; i++)
		{
			loadedViews.addLast(makeAndAddView(i, true, null));
			if (i == selectedPosition)
				anchorIndex = loadedViews.size() - 1;
		}
		requestLayout();
	}

	@Override
	public Adapter getAdapter()
	{
		return adapter;
	}

	@Override
	public void setAdapter(Adapter newAdapter)
	{
		if (adapter != null)
			adapter.unregisterDataSetObserver(dataObserver);
		adapter = newAdapter;
		if (adapter != null)
		{
			dataObserver = new FlowDataObserver(this);
			adapter.registerDataSetObserver(dataObserver);
			if (adapter.getCount() > 0)
				setSelection(0);
		}
	}

	@Override
	public View getSelectedView()
	{
		return anchorIndex < loadedViews.size() ? loadedViews.get(anchorIndex) : null;
	}

	@Override
	public void setSelection(int position)
	{
		nextScreen = -1;
		scroller.forceFinished(true);
		if (adapter == null || adapter.getCount() == 0)
			return;
		selectedPosition = Math.max(0, Math.min(position, adapter.getCount() - 1));
		refreshSelection();
		showAnchor();
	}
}
