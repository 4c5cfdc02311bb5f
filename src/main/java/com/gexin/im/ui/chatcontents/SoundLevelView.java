/*
 * Draws a horizontal bar meter for a sound level. Each bar is one drawable's intrinsic width, and
 * bars are laid left to right from index 0 up to `level` inclusive. setLevel redraws only when the
 * level or peak actually changes, and the peak is stored but not drawn.
 */
package com.gexin.im.ui.chatcontents;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.gexin.im.R;

public class SoundLevelView extends View
{
  private Drawable greenBar;
  private Drawable yellowBar;
  private Drawable redBar;
  private int barHeight;
  private int barWidth;
  private Paint backgroundPaint;
  private Paint paint;
  private int peakLevel = 0;
  private int level = 0;

  public SoundLevelView(Context context)
  {
	super(context);

	greenBar = context.getResources().getDrawable(R.drawable.greenbar);
	redBar = context.getResources().getDrawable(R.drawable.redbar);
	yellowBar = context.getResources().getDrawable(R.drawable.yellowbar);
	barHeight = greenBar.getIntrinsicHeight();
	setMinimumHeight(10 * barHeight);
	barWidth = greenBar.getIntrinsicWidth();
	setMinimumWidth(barWidth);
	backgroundPaint = new Paint();
	backgroundPaint.setColor(Color.TRANSPARENT);
	paint = new Paint();
	paint.setColor(Color.TRANSPARENT);
  }

  public void setLevel(int level, int peakLevel)
  {
	if ((level != this.level) || (peakLevel != this.peakLevel))
	{
	  this.level = level;
	  this.peakLevel = peakLevel;
	  // invalidate() is skipped for unchanged values to avoid redundant redraws on frequent
	  // updates.
	  invalidate();
	}
  }

  public void onDraw(Canvas canvas)
  {
	canvas.drawPaint(this.backgroundPaint);
	int i = 0;
	// The level is inclusive, so level 0 draws one bar. Level 7 draws bars 0–4 green and 5–7
	// yellow.
	while (i <= this.level)
	{
	  Drawable drawable;
	  // Bars 0–4 are green, 5–9 yellow and 10 or higher red.
	  if (i <= 4)
		drawable = this.greenBar;
	  else if ((i < 5) || (i > 9))
		drawable = this.redBar;
	  else
		drawable = this.yellowBar;
	  // Each bar occupies its own slot: bar i spans x from i*barWidth to (i+1)*barWidth at full
	  // bar height.
	  drawable.setBounds(i * this.barWidth, 0, (i + 1) * this.barWidth, this.barHeight);
	  drawable.draw(canvas);
	  ++i;
	}
  }

}
