/*
 * Implements an image view that can be dragged with one finger and pinch-zoomed with two. When
 * released, it slides back into the maxWidth by maxHeight area. touchMode drives the gesture:
 * ACTION_DOWN sets drag (1001), a second pointer more than 10 px away sets pinch (1002), and
 * lifting a pointer or the last finger resets it to 1000. Position and size change through layout
 * and setFrame directly, and ACTION_UP animates any correction.
 */
package com.gexin.im.ui.chatcontents;

import android.content.Context;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

public class TouchView extends ImageView {
	
	private int downRawX;
	private int downX;
	private int downRawY;
	private int downOffsetY;
	private int touchMode = 1000;
	private float currentSpan;
	private float initialSpan;
	/**
	 * Fraction of the current width and height added or removed per zoom step.
	 */
	private float zoomStep = 0.04f;
	private TranslateAnimation translateAnim;
	private int maxWidth;
	private int maxHeight;

	public TouchView(Context context, int maxWidth, int maxHeight) {
		super(context);
		setPadding(0, 0, 0, 0);
		this.maxWidth = maxWidth;
		this.maxHeight = maxHeight;	
	}
	
	/**
	 * Distance between the first two pointers. Callers only use it while two pointers are down,
	 * since getX(1) needs a second pointer.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}
	
	/**
	 * Every step grows or shrinks each side by a fixed fraction of the current size. A 500 px wide
	 * view at 0.04 moves each edge by 20 px, giving 540 (mode 1003) or 460 (mode 1004).
	 */
	private void zoom(float percent, int mode) {

		if (mode == 1003) {
			setFrame(getLeft() - (int)(getWidth() * percent), getTop()
					- (int)(getHeight() * percent), getRight()
					+ (int)(getWidth() * percent), getBottom()
					+ (int)(getHeight() * percent));
		}else if (mode == 1004) {
			setFrame(getLeft() + (int)(getWidth() * percent), getTop()
					+ (int)(getHeight() * percent), getRight()
					- (int)(getWidth() * percent), getBottom()
					- (int)(getHeight() * percent));
		}
	}
	
	private void layoutAt(int left, int top, int right, int bottom) {
		layout(left, top, right, bottom);
	}

	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
		{
			touchMode = 1001;
			downRawX = (int)event.getRawX();
			downRawY = (int)event.getRawY();
			downX = (int)event.getX();
			// The gap between the finger and the view's top is kept so the view follows the finger
			// without jumping.
			downOffsetY = downRawY - getTop();		
			if (event.getPointerCount() == 2) {
				initialSpan = spacing(event);
			}
			break;
		}
		case MotionEvent.ACTION_POINTER_DOWN:
		{
			// A second finger starts a pinch only if it lands more than 10 px from the first,
			// which filters out near-coincident touches.
			if (spacing(event) > 10f) {
				touchMode = 1002;
				initialSpan = spacing(event);
			}
			break;
		}
		case MotionEvent.ACTION_POINTER_UP:
			touchMode = 1000;
			break;
		case MotionEvent.ACTION_MOVE:
		{
			if (touchMode == 1001) {				
				// The move applies only if the new position is within 88 px horizontally and 85 px
				// vertically of the current one. Larger jumps are ignored.
				if (Math.abs(downRawX - downX - getLeft()) < 88
						&& Math.abs(downRawY - downOffsetY - getTop()) < 85) {
					// The view is placed from the stored raw coordinates, and those are refreshed
					// afterwards, so each move applies the position captured at the previous
					// event.
					layoutAt(downRawX - downX, downRawY - downOffsetY, downRawX
							+ getWidth() - downX, downRawY - downOffsetY
							+ getHeight());
					downRawX = (int)event.getRawX();
					downRawY = (int)event.getRawY();
				} 
			} else if (touchMode == 1002) {
				if (spacing(event) > 10f) {
					currentSpan = spacing(event);
					float offset = currentSpan - initialSpan;
					// The finger distance must change by more than 5 px before a step is applied.
					// Resetting initialSpan makes each step need a further 5 px of change.
					if (offset != 0 && Math.abs(offset) > 5f) {	
						if (offset > 0) {
							zoom(zoomStep, 1003);
						} else {
							zoom(zoomStep, 1004);
						}
						initialSpan = currentSpan;
					}
				}
			}
			break;
		}
		case MotionEvent.ACTION_UP:
		{
			int dy = 0;
			int dx = 0;
			// Snapping applies only when the view fits on that axis. An image zoomed larger than
			// the bounds is left where it is.
			if (getHeight() <= maxHeight && (getTop() < 0 || getBottom() > maxHeight)) {		
				if (getTop() < 0) {
					// dy records how far the view moved. For example, top -30 moved to 0 gives dy
					// -30, so the animation starts 30 px up and slides down into place.
					dy = getTop();
					layout(getLeft(), 0, getRight(), 0 + getHeight());
					dy = dy - getTop();
				} else if( getBottom() > maxHeight ) { 
					// Example: top 500, height 400, maxHeight 800 gives dy 100. The view is laid
					// at top 400 and animates up from 100 px lower.
					dy = getHeight() - maxHeight + getTop();
					layout(getLeft(), maxHeight - getHeight(), getRight(),
							maxHeight);
				}
			}
			if (getWidth() <= maxWidth && (getLeft() < 0 || getRight() > maxWidth)) {
				if (getLeft() < 0) {
					dx = getLeft();
					layout(0, getTop(), 0 + getWidth(),
							getBottom());
				} else if( getRight() > maxWidth ) {
					dx = getWidth() - maxWidth + getLeft();
					layout(maxWidth - getWidth(), getTop(), maxWidth,
							getBottom());
				}
			}
			if (dx != 0 || dy != 0) {
				// The layout has already moved, so the animation starts at the old offset and ends
				// at zero, showing a 500 ms slide into place.
				translateAnim = new TranslateAnimation(dx, 0, dy, 0);
				translateAnim.setDuration(500);
				startAnimation(translateAnim);
			}
			touchMode = 1000;
			break;
		}
		case MotionEvent.ACTION_CANCEL:
			break;
		}
		// Returning true for every event keeps the whole gesture stream coming to this view.
		return true;
	}
}
