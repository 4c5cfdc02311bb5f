/*
 * Checks the name typed into the main activity's name form, then either shows an error or
 * broadcasts a change request. The trimmed input is checked in order: empty, shorter than 2
 * characters, or equal to the current BasicDataManager.geName. Each of these shows its own error
 * string with the spinner hidden. Any other name shows the spinner and sends command 35.
 */
package com.gexin.im;

import android.os.Bundle;
import android.view.View;

import im.gexin.talk.contact2.BasicDataManager;
import im.gexin.talk.contact2.ResourceHolder;

class NameSubmitListener implements View.OnClickListener
{
	final GexinMainActivity activity;
	/**
	 * Sent as extra b with the request; this class does not otherwise read it.
	 */
	final boolean cancellable;
	
	NameSubmitListener(GexinMainActivity activity, boolean cancellable)
	{
		this.activity = activity;
		this.cancellable = cancellable;
	}
	@Override
	public void onClick(View v) 
	{
		final String geName = activity.nameInput.getEditableText().toString().trim();
		if (geName == null || "".equals(geName))
		{
			activity.nameStatusLayout.setVisibility(View.VISIBLE);
			activity.nameLoadingIcon.setVisibility(View.INVISIBLE);
			activity.nameErrorText.setVisibility(View.VISIBLE);
			activity.nameErrorText.setText(ResourceHolder.resources.getString(R.string.ge_name_input));
		}
		else
		{
			// length counts UTF-16 chars, so "A" is rejected here while "Al" passes.
			if (geName.length() < 2)
			{
				activity.nameStatusLayout.setVisibility(View.VISIBLE);
				activity.nameLoadingIcon.setVisibility(View.INVISIBLE);
				activity.nameErrorText.setVisibility(View.VISIBLE);
				activity.nameErrorText.setText(ResourceHolder.resources.getString(R.string.ge_name_too_short));
			}
			else
			{
				if (geName.equals(BasicDataManager.geName))
				{
					activity.nameStatusLayout.setVisibility(View.VISIBLE);
					activity.nameLoadingIcon.setVisibility(View.INVISIBLE);
					activity.nameErrorText.setVisibility(View.VISIBLE);
					activity.nameErrorText.setText(ResourceHolder.resources.getString(R.string.ge_name_new_name));
				}
				else
				{
					// Shows the spinner and hides errors while command 35 carries the name and
					// cancellable.
					activity.nameStatusLayout.setVisibility(View.VISIBLE);
					activity.nameLoadingIcon.setVisibility(View.VISIBLE);
					activity.nameLoadingIcon.startAnimation(activity.loadingAnimation);
					activity.nameErrorText.setVisibility(View.GONE);
					
					Bundle bundle = new Bundle();
					bundle.putInt("cmd", 35);
					bundle.putString("geName", geName);
					bundle.putBoolean("b", cancellable);
					activity.sendBundleBroadcast(bundle);
				}
			}
		}		
	}
}
