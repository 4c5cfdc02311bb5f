/*
 * Asks the user to allow sending an SMS to a phone number, or shows a register agreement when a
 * special id arrives. Every intent goes through handleIntent: the launch intent once from
 * onResume, later ones from onNewIntent. Send requests are queued in two parallel static lists,
 * deduplicated by msgID, and the newest one is shown; showNext drops it and shows the previous
 * one, or finishes when none are left.
 */
package com.gexin.im;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.text.MessageFormat;
import java.util.ArrayList;

import com.gexin.im.ui.PopupDialogs;
import im.gexin.talk.contact2.ResourceHolder;

public class SendSmsDialogActivity extends Activity {
	TextView agreementView;
	/**
	 * pendingExtras and pendingMsgIds are parallel: index i of each belongs to the same request,
	 * so they are always added to and removed from together.
	 */
	public static ArrayList pendingExtras = new ArrayList();
	public static ArrayList pendingMsgIds = new ArrayList();
	Dialog dialog;
	boolean launchIntentHandled;
	public static SendSmsDialogActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// ResourceHolder.resources is filled here only when nothing has set it yet; the agreement
		// and rotation code below reads from it.
		if(ResourceHolder.resources == null)ResourceHolder.resources = this.getResources();
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		instance = this;
		// Clearing on create drops any requests queued by an earlier instance.
		pendingExtras.clear();
		pendingMsgIds.clear();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Intent intent = getIntent();
		// The launch intent is handled once; later intents arrive through onNewIntent.
		if (!launchIntentHandled) {
			launchIntentHandled = true;
			handleIntent(intent);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}

	/**
	 * Example: with ids [5, 9] queued and 9 on screen, 9 is removed and 5 is shown; with one
	 * request left, the activity finishes.
	 */
	final void showNext() {
		if (!pendingExtras.isEmpty()) {
			pendingExtras.remove(pendingExtras.size() - 1);
			// remove(int) removes by position here, not by value, so the msgID list loses its last
			// entry in step with pendingExtras.
			pendingMsgIds.remove(pendingMsgIds.size() - 1);
		}
		if (!pendingExtras.isEmpty()) {
			showSendSmsDialog((Bundle) pendingExtras.get(pendingExtras.size() - 1));
		} else
			finish();
	}

	private void showSendSmsDialog(Bundle extras) {
		if (extras != null) {
			int msgID = extras.getInt("msgID", -1);
			String phone = extras.getString("phone");
			// Without an id or phone, no dialog is shown, but the request stays in the queue where
			// handleIntent put it.
			if (msgID == -1 || phone == null) {
				return;
			}
			// The phone number is passed as argument 0 to the send_sms_dialog pattern.
			String msg = MessageFormat.format(getResources().getString(
					R.string.send_sms_dialog), new Object[] { phone });
			dialog = PopupDialogs
					.buildTripleButtonDialog(this, getResources().getString(
							R.string.gexin_tips), msg,
							getResources().getString(
									R.string.send_sms_dialog_always_allow),
							new AlwaysAllowListener(this, msgID),
							getResources().getString(
									R.string.send_sms_dialog_once_allow),
							new OnceAllowListener(this, msgID),
							getResources().getString(
									R.string.send_sms_dialog_once_deny),
							new OnceDenyListener(this, msgID));

			// Not cancelable: only the three buttons or SmsKeyListener close it.
			dialog.setCancelable(false);
			dialog.setOnKeyListener(new SmsKeyListener(this));
			dialog.show();
		}
	}

	private void showRegisterAgreement() {
		// An existing dialog is reused only when it already holds the agreement layout; a send
		// confirmation or no dialog leads to a new one.
		if (dialog == null || dialog.findViewById(R.id.agreement) == null) {
			dialog = new Dialog(this, R.style.Theme_CustomDialog4);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setOnKeyListener(new RegisterKeyListener(this));
			dialog.show();
			dialog.getWindow().setContentView(R.layout.register_dialog);
		} else if (!dialog.isShowing()) {
			dialog.show();
		}

		TextView tv = (TextView) dialog.findViewById(R.id.register_title);
		tv.setText(getResources().getString(R.string.register_agrrement_title));

		agreementView = (TextView) dialog.findViewById(R.id.agreement);
		agreementView.setText(ResourceHolder.resources.getString(R.string.agrrement));

		// The agreement text is capped at 30% of the screen height in landscape and 50% in
		// portrait: 1280 px gives 640 px, and 720 px gives 216 px.
		int orientation = this.getResources().getConfiguration().orientation;
		int heightPixels = ResourceHolder.resources.getDisplayMetrics().heightPixels;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			agreementView.setMaxHeight((int) (heightPixels * 0.3));
		} else
			agreementView.setMaxHeight((int) (heightPixels * 0.5));

		agreementView.setMovementMethod(ScrollingMovementMethod.getInstance());

		TextView tv2 = (TextView) dialog.findViewById(R.id.confirm_text);
		tv2.setText(ResourceHolder.resources.getString(R.string.agrre_register_text));

		Button button = (Button) dialog.findViewById(R.id.register_button);
		button.setText(ResourceHolder.resources.getString(R.string.agree));
		button.setOnClickListener(new AgreeListener(this));

		Button refuseBtn = (Button) dialog.findViewById(R.id.refuse_button);
		refuseBtn.setText(ResourceHolder.resources.getString(R.string.refuse));
		refuseBtn.setOnClickListener(new RefuseListener(this));

		// Left non-cancelable, so the agree and refuse buttons or RegisterKeyListener must close
		// it.
		dialog.setCancelable(false);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		DisplayMetrics d = ResourceHolder.resources.getDisplayMetrics();
		int orientation = this.getResources().getConfiguration().orientation;
		int heightPixels = d.heightPixels;

		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (agreementView != null)
				agreementView.setMaxHeight((int) (heightPixels * 0.3));
		} else {
			if (agreementView != null)
				agreementView.setMaxHeight((int) (heightPixels * 0.5));
		}
	}

	void handleIntent(Intent intent) {
		if (intent == null)
			return;
		Bundle extras = intent.getExtras();
		if (extras == null)
			return;
		int msgID = extras.getInt("msgID", -1);
		// this id asks for the register agreement instead of a send confirmation
		if (msgID == -832213) {
			// The agreement is skipped while the main activity's pendingStart is true, and this id
			// is never queued.
			if (!GexinMainActivity.getInstance().pendingStart)
				showRegisterAgreement();
		} else if (!pendingMsgIds.contains(msgID)) {
			pendingMsgIds.add(msgID);
			pendingExtras.add(extras);
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
			showSendSmsDialog(extras);
		} 
	}
}
