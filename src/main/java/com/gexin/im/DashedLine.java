package com.gexin.im;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A grey horizontal dashed line across the view's width, used between list rows.
 */
public class DashedLine extends View
{
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();

	public DashedLine(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(0xFFB0B0B0);
		paint.setStrokeWidth(1.0F);
		paint.setPathEffect(new DashPathEffect(new float[] { 4.0F, 3.0F }, 0.0F));
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		float y = getHeight() / 2.0F;
		path.reset();
		path.moveTo(0.0F, y);
		path.lineTo(getWidth(), y);
		canvas.drawPath(path, paint);
	}
}
