/*
 * Builds the call settings page from the call_manager layout, with three tappable rows for sound,
 * shake and the call adapter option, each showing an on or off icon. One CallSettingToggleListener
 * serves all three rows and tells them apart by view id. The three flags are static, so every
 * instance and that listener share them. createView refreshes sound and shake from the activity,
 * while callAdapterEnabled keeps whatever value it last had. setCurrentPage applies localized
 * texts to the title and labels.
 */
package com.gexin.im.ui.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gexin.im.GexinMainActivity;
import com.gexin.im.R;
import com.gexin.im.ui.IndicatorView;

import im.gexin.talk.contact2.ResourceHolder;

public class CallManagerPage implements IndicatorView {

	GexinMainActivity activity;

	public CallManagerPage(GexinMainActivity activity) {
		this.activity = activity;
	}
	
	public RelativeLayout root;
	
	TextView titleView;
	
	TextView kickResponseView;
	
	ImageView kickSoundImage;
	
	TextView kickSoundLabel;
	
	ImageView kickShakeImage;
	
	TextView kickShakeLabel;
	
	ImageView callAdapterImage;
	
	TextView callAdapterLabel;

	/**
	 * Copied from GexinMainActivity.isSoundOn() in createView and written back by the toggle
	 * listener on each tap.
	 */
	public static boolean kickSoundEnabled;
	
	public static boolean kickShakeEnabled;
	
	/**
	 * Starts true and is changed only in memory by the toggle listener; nothing in this page or
	 * its listener saves or reloads it.
	 */
	public static boolean callAdapterEnabled = true;
	
	/**
	 * Created in the field initializer, before the constructor body sets activity. The listener
	 * only keeps the page reference, so that order is harmless.
	 */
	View.OnClickListener clickListener = new CallSettingToggleListener(this);

	@Override
	public View getIndicatorView() {
		return root;
	}

	public View createView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		root = (RelativeLayout) inflater.inflate(R.layout.call_manager, null);
		titleView = (TextView) root.findViewById(R.id.call_manage_title);
		kickResponseView = (TextView) root.findViewById(R.id.kick_response);
		ImageButton backButton = (ImageButton) root
				.findViewById(R.id.backButton);
		backButton.setOnClickListener(new CallManagerBackListener(this));
		// Reads the stored setting each time the view is built, so the icon matches it.
		kickSoundEnabled = GexinMainActivity.getInstance().isSoundOn();
		RelativeLayout kickSoundLayout = (RelativeLayout) root.findViewById(R.id.kick_sound_layout);
		kickSoundLayout.setOnClickListener(clickListener);
		kickSoundLabel = (TextView) root.findViewById(R.id.kick_sound_button);
		kickSoundImage = (ImageView) root.findViewById(R.id.kick_sound_image);
		// autostart_y marks a setting as on and autostart_n as off; the toggle listener uses the
		// same pair.
		kickSoundImage.setImageResource(kickSoundEnabled ? R.drawable.autostart_y : R.drawable.autostart_n);
		kickShakeEnabled = GexinMainActivity.getInstance().isShakeOn();
		RelativeLayout kickShakeLayout = (RelativeLayout) root.findViewById(R.id.kick_shake_layout);
		kickShakeLayout.setOnClickListener(clickListener);
		kickShakeLabel = (TextView) root.findViewById(R.id.kick_shake_button);
		kickShakeImage = (ImageView) root.findViewById(R.id.kick_shake_image);
		kickShakeImage.setImageResource(kickShakeEnabled ? R.drawable.autostart_y: R.drawable.autostart_n);
		RelativeLayout callAdapterLayout = (RelativeLayout) root.findViewById(R.id.call_adapter_layout);
		callAdapterLayout.setOnClickListener(clickListener);
		callAdapterLabel = (TextView) root.findViewById(R.id.call_adapter_button);
		callAdapterImage = (ImageView) root.findViewById(R.id.call_adapter_image);
		callAdapterImage.setImageResource(callAdapterEnabled ? R.drawable.autostart_y : R.drawable.autostart_n);
		return root;
	}

	@Override
	public void setCurrentPage(int pageId) {
		switch (pageId) {
		// Only this id is handled, and the call adapter label keeps the layout's own text.
		case 9:
			titleView.setText(ResourceHolder.resources
					.getString(R.string.call_manage));
			kickResponseView.setText(ResourceHolder.resources
					.getString(R.string.kick_response));
			kickSoundLabel.setText(ResourceHolder.resources
					.getString(R.string.kick_sound));
			kickShakeLabel.setText(ResourceHolder.resources
					.getString(R.string.kick_shake));
			break;
		}
	}

	@Override
	public void show() {
	}

	@Override
	public void hide() {

	}
}
