package com.gexin.im;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.gexin.im.ui.BootGuideAdapter;
import com.gexin.im.ui.CircleFlowIndicator;

/**
 * The boot guide shown once per new version: the guide pages in a ViewFlow, with a
 * CircleFlowIndicator marking the page on screen. Back closes it.
 */
public class FirstLoginActivity extends Activity
{
	ViewFlow viewFlow;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.boot_guide);
		viewFlow = (ViewFlow) findViewById(R.id.viewflow);
		viewFlow.setAdapter(new BootGuideAdapter(this));
		CircleFlowIndicator indicator = (CircleFlowIndicator) findViewById(R.id.viewflowindic);
		viewFlow.setFlowIndicator(indicator);
	}
}
