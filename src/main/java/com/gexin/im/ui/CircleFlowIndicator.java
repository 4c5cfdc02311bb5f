/*
 * Draws a row of circles, one per view in the attached ViewFlow or three when none is attached,
 * plus an active circle whose position follows the flow's horizontal scroll. Each onScrolled call
 * shows the indicator, records the scroll offset and flow width, and redraws. When fadeDuration is
 * positive, setViewFlow and each scroll start or restart a FadeOutTask. After that many 1 ms
 * sleeps it plays a fade-out animation, and this view, as the animation's listener, hides itself
 * with GONE when it ends.
 */
package com.gexin.im.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;

import com.gexin.im.IndicatorAttrs;
import com.gexin.im.ViewFlow;

public class CircleFlowIndicator extends View implements FlowListener, Animation.AnimationListener
{
  private float dotRadius = 4.0f;
  int fadeDuration = 0;
  private final Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private int currentPosition = 0;
  private int flowWidth = 0;
  public Animation.AnimationListener animationListener = this;
  private ViewFlow viewFlow;
  Animation fadeAnimation;
  private FadeOutTask fadeTask;

  public CircleFlowIndicator(Context context)
  {
    super(context);
    setupPaints(-14896641, -9670800, 1, 0);
  }

  public CircleFlowIndicator(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    TypedArray typedArray = context.obtainStyledAttributes(attrs, IndicatorAttrs.circleFlowIndicator);
    // Attribute defaults match the one-argument constructor; recycle must come after the last
    // read.
    setupPaints(typedArray.getColor(0, -14896641), typedArray.getColor(1, -9670800), typedArray.getInt(6, 1), typedArray.getInt(5, 0));
    this.dotRadius = typedArray.getDimension(2, 4.0f);
    this.fadeDuration = typedArray.getInt(4, 0);
    typedArray.recycle();
  }

  private int measureWidth(int measureSpec)
  {
    int width;
    int mode = View.MeasureSpec.getMode(measureSpec);
    int size = View.MeasureSpec.getSize(measureSpec);
    // 1073741824 is MeasureSpec.EXACTLY, where the parent's size is used as is; -2147483648 below
    // is AT_MOST, which caps the computed width.
    if (mode == 1073741824)
      width = size;
    else
    {
      int count = 3;
      if (this.viewFlow != null) {
          count = this.viewFlow.getViewCount();
      }
      // Three dots of radius 4 with no padding need 3*8 + 2*4 + 1 = 33 pixels; the added 1 covers
      // truncation to int.
      int paddingLeft = getPaddingLeft();
      int paddingRight = getPaddingRight();
      // every dot plus one radius of spacing between neighbouring dots
      width = (int)(paddingLeft + paddingRight + count * 2 * this.dotRadius + (count - 1) * this.dotRadius + 1.0F);
      if (mode == -2147483648)
        width = Math.min(width, size);
    }
    return width;
  }

  private void startFadeOut()
  {
    if (this.fadeDuration > 0)
    {
      // While a task is still counting, resetting its counter postpones the fade instead of
      // starting a second task; a finished task is replaced.
      if ((this.fadeTask != null) && (this.fadeTask.running))
      {
        this.fadeTask.resetCounter();
      }
      else
      {
        this.fadeTask = new FadeOutTask(this);
        this.fadeTask.execute(new Void[0]);
      }
    }
  }

  private int measureHeight(int measureSpec)
  {
    int mode = View.MeasureSpec.getMode(measureSpec);
    int size = View.MeasureSpec.getSize(measureSpec);
    int height;
    if (mode != 1073741824)
    {
      // Radius 4 with no padding gives 4*2 + 1 = 9.
      height = (int)(this.dotRadius * 2.0F + getPaddingTop() + getPaddingBottom() + 1.0F);
      if (mode == -2147483648)
        height = Math.min(height, size);
    } else {
        height = size;
    }
    return height;
  }

  private void setupPaints(int activeColor, int inactiveColor, int activeStyle, int inactiveStyle)
  {
    // Inactive dots are filled only for style 1 and outlined otherwise; active dots are outlined
    // only for style 0 and filled otherwise.
    switch (inactiveStyle)
    {
    case 1:
      this.inactivePaint.setStyle(Paint.Style.FILL);
      break;
    default:
      this.inactivePaint.setStyle(Paint.Style.STROKE);
      break;
    }
    this.inactivePaint.setColor(inactiveColor);
    switch (activeStyle)
    {
    case 0:
      this.activePaint.setStyle(Paint.Style.STROKE);
      break;
    default:
      this.activePaint.setStyle(Paint.Style.FILL);
      break;
    }
    this.activePaint.setColor(activeColor);
  }

  public void onAnimationEnd(Animation animation)
  {
    setVisibility(View.GONE);
  }

  public void onAnimationRepeat(Animation animation)
  {
  }

  public void onAnimationStart(Animation animation)
  {
  }

  @Override
  public void onScrolled(int l, int t, int oldl, int oldt)
  {
    this.setVisibility(View.VISIBLE);
    startFadeOut();
    this.currentPosition = l;
    // viewFlow must already be set by setViewFlow; the width is read again because it can be 0
    // before the flow is laid out.
    this.flowWidth = this.viewFlow.getWidth();
    invalidate();
  }

  @Override
  public void onItemSelected(View view, int i)
  {
      
  }
 

  protected void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);
    int count = 3;
    if (this.viewFlow != null) {
        count = this.viewFlow.getViewCount();
    }
    float distance = this.dotRadius * 2.0F;
    float step = distance + this.dotRadius;
    int paddingLeft = getPaddingLeft();
    for (int i = 0; i < count; i++)
      canvas.drawCircle(paddingLeft + this.dotRadius + i * step + 0.0F, getPaddingTop() + this.dotRadius, this.dotRadius, this.inactivePaint);

    distance = 0.0F;
    if (flowWidth != 0)
        distance = ((this.currentPosition * (this.dotRadius * 2.0F + this.dotRadius)) / this.flowWidth);
    canvas.drawCircle(paddingLeft + this.dotRadius + distance + 0.0F, getPaddingTop() + this.dotRadius, this.dotRadius, this.activePaint);
  }

  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
  }

  @Override
  public void setViewFlow(ViewFlow flow)
  {
    // flow must not be null; its width may still be 0 here, which keeps the active dot on the
    // first slot until onScrolled supplies it.
    startFadeOut();
    viewFlow = flow;
    flowWidth = viewFlow.getWidth();
    invalidate();
  }
}
