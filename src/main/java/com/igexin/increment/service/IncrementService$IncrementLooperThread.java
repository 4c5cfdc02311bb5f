package com.igexin.increment.service;

import android.content.Intent;
import android.os.Looper;

/**
 * The service's worker thread: its looper runs IncrementService$MyHandler.
 */
class IncrementService$IncrementLooperThread extends Thread
{
  final Intent intent;

  IncrementService$IncrementLooperThread(Intent intent)
  {
    this.intent = intent;
  }

  @Override
  public void run()
  {
    Looper.prepare();
    IncrementService.msgLooperHandler = new IncrementService$MyHandler();
    IncrementService.isThreadInit = 1;
    Looper.loop();
  }
}
