/*
 * Seek bar that draws a progress/max label, such as 30/100, centered over the bar in black
 * 16-pixel text. setProgress rebuilds the label before passing the value on, and onDraw measures
 * the label to center it.
 */
package com.gexin.im.ui.setting;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class MySeekBar extends SeekBar{
	/**
	 * Stays 0 until setProgress on this class is first called.
	 */
	String text = "0";
	Paint paint = new Paint();
	public MySeekBar(Context context) {
		super(context);
		initPaint();
	}

	public MySeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}

	public MySeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	private void initPaint() {
		paint.setColor(Color.BLACK);
	}

	/**
	 * getMax is read here, so a later setMax alone does not change the label.
	 */
	private void updateLabel(int progress){
		text = String.valueOf(progress) + "/" + String.valueOf(getMax());
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Rect bounds = new Rect();
		float textSize = 16;
		paint.setTextSize(textSize);
		paint.getTextBounds(text, 0, text.length(), bounds);
		// Subtracting the bounds' center rather than half the text width also accounts for the
		// baseline offset, since drawText takes y as the baseline.
		int x = getWidth() / 2 - bounds.centerX();
		int y = getHeight() / 2 - bounds.centerY();
		canvas.drawText(text, x, y, paint);
	}

	@Override
	public synchronized void setProgress(int progress) {
		updateLabel(progress);
		super.setProgress(progress);
	}


}
