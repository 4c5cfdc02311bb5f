package com.gexin.im;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import im.gexin.talk.task3.DelayedTask;

class UiRefreshTask extends DelayedTask
{
	final GexinMainService mainService;

	UiRefreshTask(final GexinMainService service, final long deadline)
	{
		super(deadline);
		mainService = service;
	}

	@Override
	protected void execute()
	{
		// The pending flag is cleared before the copy: a bundle added while this runs then
		// schedules the next update instead of waiting in the queue with no update to carry it.
		mainService.uiUpdatePending = false;
		// Copy first, then remove only the copied bundles, so bundles added meanwhile stay queued
		// for the next update.
		final ArrayList<Bundle> list = new ArrayList<Bundle>(
				mainService.pendingBundles);
		mainService.pendingBundles.removeAll(list);
		final Intent intent = new Intent(
				"im.gexin.action.updateui");
		intent.putParcelableArrayListExtra(
				"bundle", list);
		intent.setPackage(mainService.getPackageName());
		mainService.sendBroadcast(intent);
		// The timestamp is only updated after the broadcast has been sent.
		mainService.lastUiUpdate = System.currentTimeMillis();
	}

	@Override
	public int getProgress()
	{
		return Integer.MIN_VALUE;
	}
}
