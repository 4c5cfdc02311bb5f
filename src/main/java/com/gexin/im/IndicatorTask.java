/*
 * Waits in the background, then fades out a CircleFlowIndicator. When the loop ends, onPostExecute
 * runs on the UI thread, loads the platform fade_out animation, attaches the indicator's
 * animationListener and starts it. reset sets the count back to zero, which lengthens the wait
 * while the loop runs.
 */
package com.gexin.im;

import android.os.AsyncTask;
import android.view.animation.AnimationUtils;

class IndicatorTask extends AsyncTask<Void, Void, Void>
{
	final CircleFlowIndicator indicator;
	private int elapsed = 0;
	boolean running = true;
	
	IndicatorTask(CircleFlowIndicator indicator)
	{
		this.indicator = indicator;
	}
	
	@Override
	protected Void doInBackground(Void... params) 
	{
		// Counts roughly in milliseconds until the indicator's delay is reached
		while (running)
		{
			try 
			{
				Thread.sleep(1);
				// This lock is shared with the synchronized reset, so a reset never lands between
				// the increment and the equality test.
				synchronized (this)
				{
					elapsed++;
					if (elapsed == indicator.fadeMode)
						running = false;
				}
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		return null;
	}
	
	public synchronized void reset()
	{
		elapsed = 0;
	}
	
	@Override
	protected void onPostExecute(Void result)
	{
		indicator.fadeAnimation = AnimationUtils.loadAnimation(indicator.getContext(), android.R.anim.fade_out);
		indicator.fadeAnimation.setAnimationListener(indicator.animationListener);
		indicator.startAnimation(indicator.fadeAnimation);
	}
	
}
