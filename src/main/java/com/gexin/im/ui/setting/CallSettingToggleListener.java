/*
 * Flips one of CallManagerPage's static settings, chosen by the view id of the tapped row. Sound
 * and shake changes are saved through GexinMainActivity, and the row icon is swapped to match. The
 * call adapter flag changes only in memory. Clicks from any other view do nothing.
 */
package com.gexin.im.ui.setting;

import android.view.View;

import com.gexin.im.GexinMainActivity;
import com.gexin.im.R;

class CallSettingToggleListener implements View.OnClickListener {
	CallSettingToggleListener(CallManagerPage page_) {
		page = page_;
	}

	final CallManagerPage page;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.kick_sound_layout:
				page.kickSoundEnabled = !page.kickSoundEnabled;
				GexinMainActivity.getInstance().setSoundOn(page.kickSoundEnabled);
				page.kickSoundImage.setImageResource( page.kickSoundEnabled ? 
						R.drawable.autostart_y : R.drawable.autostart_n);
				break;
			case R.id.kick_shake_layout:
				page.kickShakeEnabled = !page.kickShakeEnabled;
				GexinMainActivity.getInstance().setShakeOn(page.kickShakeEnabled);
				page.kickShakeImage.setImageResource( page.kickShakeEnabled ? 
						R.drawable.autostart_y : R.drawable.autostart_n);
				break;
			case R.id.call_adapter_layout:
				page.callAdapterEnabled = !page.callAdapterEnabled;
				page.callAdapterImage.setImageResource(page.callAdapterEnabled ? 
						R.drawable.autostart_y : R.drawable.autostart_n);
				break;
			default:
				break;
		}
	}
}
