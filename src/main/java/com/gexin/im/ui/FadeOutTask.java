/*
 * Waits in the background for the owning indicator's fadeDuration, counted as 1 ms sleeps. Then,
 * on the UI thread, it starts the platform fade_out animation on that indicator. resetCounter,
 * called by the indicator while the task runs, puts the count back to 0, so the wait starts over.
 */
package com.gexin.im.ui;

import android.os.AsyncTask;
import android.view.animation.AnimationUtils;

@SuppressWarnings(value = { "rawtypes" })
class FadeOutTask extends AsyncTask
{
  private int elapsed = 0;
  boolean running = true;
  final CircleFlowIndicator owner;

  FadeOutTask(CircleFlowIndicator circleFlowIndicator)
  {
    this.owner = circleFlowIndicator;
  }

  // counts 1 ms ticks until the indicator's fade duration is reached
  protected Void waitForDelay(Void[] params)
  {
    while (true)
    {
      if (!this.running)
        return null;
      try
      {
        Thread.sleep(1L);
        synchronized (this)
        {
          this.elapsed = (1 + this.elapsed);
          // elapsed climbs by exactly 1 from 0, so it meets any positive fadeDuration; a duration
          // of 500 means at least 500 sleeps. Clearing running ends the loop at its next check.
          if (this.elapsed == this.owner.fadeDuration)
          {
            this.running = false;
            continue;
          }
        }
      }
      catch (InterruptedException e)
      {
        e.printStackTrace();
      }
    }
  }

  public synchronized void resetCounter()
  {
    this.elapsed = 0;
  }

  protected void startFadeOut(Void v)
  {
    this.owner.fadeAnimation = AnimationUtils.loadAnimation(this.owner.getContext(), android.R.anim.fade_out);
    this.owner.fadeAnimation.setAnimationListener(owner.animationListener);
    this.owner.startAnimation(this.owner.fadeAnimation);
  }

  protected Object doInBackground(Object[] params)
  {
    return waitForDelay((Void[])params);
  }

  protected void onPostExecute(Object result)
  {
    startFadeOut((Void)result);
  }
}
