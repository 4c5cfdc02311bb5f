/*
 * Shows an incoming message as a popup dialog and, for a new arrival, a status-bar notification.
 * onStart turns the launch intent's extras into a ReceivedMessage and pushes it onto the static
 * pendingMessages list, which works as a stack: its last element is the message on screen.
 * showMessage posts the notification and, unless BasicDataManager.interceptSMS is 3, calls
 * showMessageDialog, which builds the whole view tree in code. An interceptSMS of 0 gives the full
 * message popup, and any other value gives a short prompt. showNextMessage drops the top entry and
 * shows the one below it, or finishes; onPause cancels the notifications of every queued message.
 */
package com.gexin.im;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import com.gexin.im.ui.AppConfig;
import com.gexin.im.ui.DialogHelper;
import im.gexin.talk.contact2.BasicDataManager;
import im.gexin.talk.contact2.ResourceHolder;

public class MrReceiveMsgDialogActivity extends Activity {
	/**
	 * Shared by all instances and never cleared in this class; a raw list of ReceivedMessage whose
	 * last element is the message being shown, with the entries below it waiting their turn.
	 */
	public static ArrayList pendingMessages = new ArrayList();
	/**
	 * Set to this activity only after a notification has been posted, and cleared in onDestroy.
	 */
	static Activity currentActivity;
	/**
	 * Set in onPause so that the next onStart skips the extras; without it, returning to the
	 * activity would queue and notify the launch message a second time.
	 */
	boolean paused;
	/**
	 * The dialog on screen; every showMessageDialog call replaces it, and onConfigurationChanged
	 * rebuilds it.
	 */
	Dialog dialog;
	Intent contentIntent;
	private Notification notification;
	/**
	 * Last message passed to showMessage; onConfigurationChanged redraws it and onPause cancels
	 * its notification.
	 */
	private ReceivedMessage currentMessage;
	private NotificationManager notificationManager;
	/**
	 * Label for the current message's type, set in showMessage and shown by the prompt dialog; a
	 * type outside 0, 1, 2 and 6 leaves the previous message's label in place.
	 */
	private String typeLabel;
	/**
	 * This is 35% of AppConfig.displayWidth, recomputed each time a dialog is built.
	 */
	int buttonWidth = 0;

	/**
	 * Builds the intent that opens NewMsgActivity for one message, with the cID and phone extras
	 * from createExtras; SINGLE_TOP reuses an instance already at the top instead of stacking
	 * another one.
	 */
	private Intent createIntent(int id, String number) {
		Intent notifyIntent = new Intent(this, NewMsgActivity.class);
		Bundle b = createExtras(id, number);
		notifyIntent.putExtras(b);
		notifyIntent
				.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |Intent.FLAG_ACTIVITY_NEW_TASK );
		return notifyIntent;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	/**
	 * Builds the dialog's view tree in code and shows it, replacing the dialog field. interceptSMS
	 * 0 shows the sender, the text, an optional image and buttons that depend on the type; any
	 * other value shows only the type label with a view button and a cancel button.
	 * onConfigurationChanged calls it again with the same message.
	 */
	private void showMessageDialog(ReceivedMessage message) {
		int msgID = message.getMsgId();
		String number = message.getNumber();
		String sender = message.getSender();
		String content = message.getContent();
		int tag = message.getType();
		boolean isAudio = message.isAudio;
		
		String imagepath = message.getImagePath();
		CharSequence mmscontent = message.getMmsContent();
		
		// True when number starts with one of DialogHelper's prefixes; for a plain message it
		// turns the second button into a recharge button, and it is passed on to the click
		// listeners.
		boolean isCharge = DialogHelper.getInstance().startsWithAnyPrefix(number);
		
		if (BasicDataManager.interceptSMS == 0) {
			// The display size is read here when it is still zero, because buttonWidth below is
			// derived from it.
			if (AppConfig.displayWidth == 0) {
				DisplayMetrics d = this.getResources().getDisplayMetrics();
				AppConfig.displayWidth = d.widthPixels;
				AppConfig.displayHeight = d.heightPixels;
			}
				
			dialog = new Dialog(this, R.style.Theme_CustomDialog1);
			RelativeLayout rl = new RelativeLayout(this);
			rl.setLayoutParams(new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

			RelativeLayout secondLay = new RelativeLayout(this);
			// IDs 100, 101 and 102 anchor the RelativeLayout rules below; 102 is also written as a
			// literal in the lineLayout rule, so the two must change together.
			secondLay.setId(100);
			secondLay.setBackgroundResource(R.drawable.popup_show_bg);
			secondLay.setLayoutParams(new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			LinearLayout ll = new LinearLayout(this);
			ll.setId(101);
			ll.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			secondLay.addView(ll);
			ll.setOrientation(LinearLayout.VERTICAL);
			// Only type 2 gets an image; audio messages of that type skip it.
			if(tag == 2 && !isAudio){
				ImageView mimg = new ImageView(this);
				Log.e("xxxx", AppConfig.mmsPopupImageHeight+"");
				mimg.setAdjustViewBounds(true);
				// Image height is capped by AppConfig.mmsPopupImageHeight, and adjustViewBounds makes the
				// width follow.
				mimg.setMaxHeight(AppConfig.mmsPopupImageHeight);
			    BitmapDrawable bd = null;
			    // With no image path, the default popup picture is shown instead.
			    if(imagepath != null)
				 bd = new BitmapDrawable(this.getResources(), BitmapFactory.decodeFile(imagepath));
				if(bd != null )mimg.setImageDrawable(bd);
				else
				mimg.setImageDrawable(ResourceHolder.resources.getDrawable(R.drawable.mms_pop_defalt_image));
				mimg.setOnClickListener(new ViewMsgListener(this, isCharge, msgID, number));
				mimg.setClickable(true);
				ll.addView(mimg);
			}
			TextView tvContent = (TextView)LayoutInflater.from(this).inflate(R.layout.received_new_msg,null);
			tvContent.setAutoLinkMask(Linkify.ALL);
			tvContent.setMovementMethod(LinkMovementMethod.getInstance());
			tvContent.setMovementMethod(ScrollingMovementMethod.getInstance());
			// A type 2 message with a non-empty image path limits the text to 8 lines, which
			// leaves room for the picture.
			if(tag == 2 && imagepath != null && !"".equals(imagepath))
				tvContent.setMaxLines(8);
			tvContent.setText(content);
			ll.addView(tvContent);
		// A non-empty mmsContent replaces the plain content set above.
		if(mmscontent!= null && mmscontent.length() > 0)tvContent.setText(mmscontent);
			LinearLayout llButton = new LinearLayout(this);
			llButton.setId(102);

			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParams.topMargin = 20;
			// The button row sits under the content block and is centered, with its bottom aligned
			// to secondLay's bottom.
			layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, secondLay.getId());
			layoutParams.addRule(RelativeLayout.BELOW, ll.getId());
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
			llButton.setLayoutParams(layoutParams);

			// Each button gets 35% of the display width: 720 px gives 252 px, so two buttons plus
			// the 10 px gap take 514 px.
			buttonWidth = (int) (AppConfig.displayWidth * 0.35);
			// Type 2 gets View and Close, types 0, 1 and 6 get one of the two pairs below, and any
			// other type adds no button row.
			if (tag == 2) {
				// 查看
				Button btViewOnline = new Button(this);
				btViewOnline.setText(this.getResources().getString(
						R.string.menu_view));
				btViewOnline.setBackgroundResource(R.drawable.bind_button);
				btViewOnline
						.setTextColor(Color.WHITE);

				btViewOnline.setWidth(buttonWidth);
				LinearLayout.LayoutParams ocfpParam = new LinearLayout.LayoutParams(
						buttonWidth, LayoutParams.WRAP_CONTENT);
				ocfpParam.rightMargin = 10;
				btViewOnline.setLayoutParams(ocfpParam);
				btViewOnline.setOnClickListener(new ViewButtonListener(this,
						isCharge, msgID, number));
				llButton.addView(btViewOnline);

				Button btCloseDialog = new Button(this);
				btCloseDialog
						.setText(R.string.mmsclose);
				btCloseDialog.setBackgroundResource(R.drawable.logout_btn);
				btCloseDialog.setWidth(buttonWidth);
				btCloseDialog.setLayoutParams(new LinearLayout.LayoutParams(
						buttonWidth, LayoutParams.WRAP_CONTENT));
				llButton.addView(btCloseDialog);
				btCloseDialog.setOnClickListener(new CloseButtonListener(this,
						 msgID, number));
				secondLay.addView(llButton);
			} else if (tag == 1 || tag == 0 || tag == 6) {
				// Messages from this one number get View plus a Read button that uses
				// ReadCloseListener; every other number takes the else branch.
				if (number.equals("17258000")) {
					Button btViewOnline = new Button(this);
					btViewOnline.setText(R.string.menu_view);
					btViewOnline.setBackgroundResource(R.drawable.bind_button);
					btViewOnline.setTextColor(Color.WHITE);
					btViewOnline.setWidth(buttonWidth);
					LinearLayout.LayoutParams ocfpParam = new LinearLayout.LayoutParams(
							buttonWidth, LayoutParams.WRAP_CONTENT);
					ocfpParam.rightMargin = 10;
					btViewOnline.setLayoutParams(ocfpParam);
					llButton.addView(btViewOnline);
					btViewOnline
							.setOnClickListener(new ViewMsgListener(this,
									isCharge, msgID, number));

					Button readClose = new Button(this);
					readClose
							.setText(this.getResources().getString(R.string.read));
					readClose.setBackgroundResource(R.drawable.logout_btn);
					readClose.setWidth(buttonWidth);
					readClose.setLayoutParams(new LinearLayout.LayoutParams(
							buttonWidth, LayoutParams.WRAP_CONTENT));
					llButton.addView(readClose);
					readClose.setOnClickListener(new ReadCloseListener(this,
							msgID, number));
					secondLay.addView(llButton);

				} else {
					// The first button marks the message read. The second reads as recharge when
					// isCharge is true and as View otherwise, and both labels share
					// RechargeListener, which receives isCharge.
					Button btSmsRead = new Button(this);
					btSmsRead.setText(this.getResources().getString(
							R.string.read));
					btSmsRead.setBackgroundResource(R.drawable.bind_button);
					btSmsRead.setTextColor(Color.WHITE);
					btSmsRead.setWidth(buttonWidth);
					LinearLayout.LayoutParams ocfpParam = new LinearLayout.LayoutParams(
							buttonWidth, LayoutParams.WRAP_CONTENT);
					ocfpParam.rightMargin = 10;
					btSmsRead.setLayoutParams(ocfpParam);
					btSmsRead.setOnClickListener(new ReadListener(this, msgID,
							number));
					llButton.addView(btSmsRead);


					Button btViewOnline = new Button(this);
					if (isCharge) {
						btViewOnline.setText(R.string.taobao_recharge);
					} else {
						btViewOnline.setText(R.string.menu_view);
					}
					btViewOnline.setBackgroundResource(R.drawable.logout_btn);
					btViewOnline.setWidth(buttonWidth);
					btViewOnline.setLayoutParams(new LinearLayout.LayoutParams(
							buttonWidth, LayoutParams.WRAP_CONTENT));
					llButton.addView(btViewOnline);
					btViewOnline
							.setOnClickListener(new RechargeListener(this,
									isCharge, msgID, number));
					secondLay.addView(llButton);
				}
			}
			
			// secondLay is added before the title bar, so the title, which is also top-aligned in
			// rl, is drawn over the top of the content box.
			rl.addView(secondLay);

			dialog.setOnKeyListener(new DismissKeyListener(this));
			// An empty spacer with a 5 px top margin below row 102, which adds room beneath the
			// buttons inside the box.
			RelativeLayout lineLayout = new RelativeLayout(this);
			RelativeLayout.LayoutParams vlayoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			vlayoutParams.addRule(RelativeLayout.BELOW,102);
			vlayoutParams.topMargin = 5;
			lineLayout.setLayoutParams(vlayoutParams);
			secondLay.addView(lineLayout);

			RelativeLayout tvTitleLayout = new RelativeLayout(this);
			tvTitleLayout.setBackgroundResource(R.drawable.popo_show_top);
			RelativeLayout.LayoutParams hparam = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			hparam.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
			tvTitleLayout.setLayoutParams(hparam);

			TextView tv = new TextView(this);
			tv.setTextSize(20);
			tv.setTextColor(Color.WHITE);
			tv.setText(sender);
			RelativeLayout.LayoutParams tparam = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			tparam.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
			tv.setLayoutParams(tparam);
			tvTitleLayout.addView(tv);
			rl.addView(tvTitleLayout);

			// The content is set before show(), so the dialog opens with the finished tree.
			dialog.setContentView(rl);
			dialog.show();

		} else {
			// Prompt variant: no message text, only typeLabel, a view button and a cancel button
			// under a fixed tips title. IDs 1000 to 1002 play the same roles as 100 to 102 above,
			// and 1002 is again repeated as a literal in the spacer rule.
			if (AppConfig.displayWidth == 0) {
				DisplayMetrics d = this.getResources().getDisplayMetrics();
				AppConfig.displayWidth = d.widthPixels;
				AppConfig.displayHeight = d.heightPixels;
			}

			dialog = new Dialog(this, R.style.Theme_CustomDialog1);
			RelativeLayout rl = new RelativeLayout(this);
			rl.setLayoutParams(new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

			RelativeLayout secondLay = new RelativeLayout(this);
			secondLay.setId(1000);
			secondLay.setBackgroundResource(R.drawable.popup_show_bg);
			secondLay.setLayoutParams(new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			RelativeLayout ll = new RelativeLayout(this);
			ll.setId(1001);
			ll.setLayoutParams(new RelativeLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			secondLay.addView(ll);

			TextView tvContent = new TextView(this);
			tvContent.setText(typeLabel);
			tvContent.setTextSize(18);
			tvContent.setTextColor(Color.BLACK);
			tvContent.setSingleLine(false);
			tvContent.setMaxLines(10);
			tvContent.setScrollbarFadingEnabled(true);
			tvContent.setMovementMethod(ScrollingMovementMethod.getInstance());
			RelativeLayout.LayoutParams contentparam = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			contentparam.bottomMargin = 20;
			contentparam.topMargin = 20;
			contentparam.leftMargin = 10;
			tvContent.setLayoutParams(contentparam);
			ll.addView(tvContent);

			LinearLayout llButton = new LinearLayout(this);
			llButton.setId(1002);

			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParams.topMargin = 20;
			layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, secondLay.getId());
			layoutParams.addRule(RelativeLayout.BELOW, ll.getId());
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
			llButton.setLayoutParams(layoutParams);

			buttonWidth = (int) (AppConfig.displayWidth * 0.35);

			Button btViewOnline = new Button(this);

			String actionButtonString = getResources().getString(
					R.string.view_msg_by_gexin);

			btViewOnline.setText(actionButtonString);
			btViewOnline.setBackgroundResource(R.drawable.bind_button);
			btViewOnline
					.setTextColor(Color.WHITE);
			btViewOnline.setWidth(buttonWidth);
			LinearLayout.LayoutParams ocfpParam = new LinearLayout.LayoutParams(
					buttonWidth, LayoutParams.WRAP_CONTENT);
			ocfpParam.rightMargin = 10;
			btViewOnline.setLayoutParams(ocfpParam);
			btViewOnline
					.setOnClickListener(new OpenContentListener(this));
			llButton.addView(btViewOnline);

			Button btnCancel = new Button(this);
			btnCancel.setText(getResources().getString(R.string.cancel));
			btnCancel.setBackgroundResource(R.drawable.logout_btn);
			btnCancel.setWidth(buttonWidth);
			btnCancel.setLayoutParams(new LinearLayout.LayoutParams(buttonWidth,
					LayoutParams.WRAP_CONTENT));
			llButton.addView(btnCancel);
			btnCancel.setOnClickListener(new CancelListener(this));
			secondLay.addView(llButton);
			rl.addView(secondLay);
			
			RelativeLayout lineLayout = new RelativeLayout(this);
			RelativeLayout.LayoutParams vlayoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			vlayoutParams.addRule(RelativeLayout.BELOW,1002);
			vlayoutParams.topMargin = 5;
			lineLayout.setLayoutParams(vlayoutParams);
			secondLay.addView(lineLayout);
			RelativeLayout tvTitleLayout = new RelativeLayout(this);
			tvTitleLayout.setBackgroundResource(R.drawable.popo_show_top);
			RelativeLayout.LayoutParams hparam = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			hparam.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
			tvTitleLayout.setLayoutParams(hparam);
			TextView tv = new TextView(this);
			tv.setTextSize(20);
			tv.setTextColor(Color.WHITE);
			tv.setText(getResources().getString(R.string.gexin_tips));
			RelativeLayout.LayoutParams tparam = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			tparam.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
			tv.setLayoutParams(tparam);
			tvTitleLayout.addView(tv);
			rl.addView(tvTitleLayout);
			dialog.setContentView(rl);
			// This variant handles keys with FinishKeyListener, while the full popup uses
			// DismissKeyListener.
			dialog.setOnKeyListener(new FinishKeyListener(this));
			dialog.show();

		}

	}

	/**
	 * NewMsgActivity reads cID from these extras as the chat to open; phone travels with it.
	 */
	private Bundle createExtras(int cID, String number) {
		Bundle b = new Bundle();
		b.putInt("cID", cID);
		b.putString("phone", number);
		return b;
	}

	/**
	 * Pops the message just handled off the top of pendingMessages and shows the one beneath it
	 * without a new notification, or finishes when none remain. Example: with [a, b, c] and c on
	 * screen, the list becomes [a, b] and b is shown.
	 */
	void showNextMessage() {
		if (pendingMessages != null && !pendingMessages.isEmpty()) {
			pendingMessages.remove(pendingMessages.size() - 1);
		}
		if (pendingMessages == null || pendingMessages.isEmpty()) {
			finish();
			return;
		} else {
			ReceivedMessage nm = (ReceivedMessage) pendingMessages.get(pendingMessages.size() - 1);
			showMessage(nm, false);
		}

	}

	/**
	 * Records the message, sets its type label, optionally posts a notification, then either
	 * finishes (interceptSMS 3) or shows the dialog. notificate is true for a message just
	 * received in onStart and false when a queued one is redisplayed.
	 */
	void showMessage(ReceivedMessage message, boolean notificate) {
		currentMessage = message;
		int msgID = message.getMsgId();
		String number = message.getNumber();
		String sender = message.getSender();
		String content = message.getContent();
		int tag = message.getType();
		int count = message.getCount();
		
		String imagepath = message.getImagePath();
		CharSequence mmscontent = message.getMmsContent();
		
		boolean isAudio = message.isAudio;
		switch (tag) {
		case 1:
			typeLabel = getResources().getString(R.string.receive_sms);
			break;
		case 2:
			typeLabel = getResources().getString(R.string.receive_mms);
			break;
		case 0:
		case 6:
			typeLabel = getResources().getString(R.string.receive_gx);
			break;
		}

		// Two separate intents carry the same extras; only detailIntent goes into the
		// PendingIntent.
		contentIntent = createIntent(msgID, number);
		Intent detailIntent = createIntent(msgID, number);
		// A per-message action keeps the PendingIntents apart. Intent equality ignores extras, so
		// without the action, FLAG_UPDATE_CURRENT would give every notification one shared
		// PendingIntent carrying the latest cID. Message 42 gets the action gxaction42.
		detailIntent.setAction("gxaction" + msgID);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				detailIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		if (notificate) {
			// 判断声音与震动通知
			int vibra = 0;
			// Here AppConfig.ringSetting and vibratorSetting hold the "ring" and "vibrator"
			// preferences. -1 means not read yet, so each preference is read once per process.
			if (AppConfig.ringSetting == -1)
				AppConfig.ringSetting = getSharedPreferences("locale.gexin.im",
								Context.MODE_MULTI_PROCESS).getInt("ring", 0);
			if (AppConfig.vibratorSetting == -1)
				AppConfig.vibratorSetting = getSharedPreferences("locale.gexin.im",
								Context.MODE_MULTI_PROCESS).getInt("vibrator", 0);

			// A setting of 0 turns its default on: ring 0 with vibrator 0 gives sound, vibration
			// and lights; ring 0 with vibrator 1 gives sound only; ring 1 with vibrator 0 gives
			// vibration only; both non-zero leave only the lights.
			if (AppConfig.ringSetting == 0 && AppConfig.vibratorSetting == 0) {
				vibra = Notification.DEFAULT_ALL;
			} else if (AppConfig.ringSetting == 0) {
				vibra = Notification.DEFAULT_SOUND;
			} else if (AppConfig.vibratorSetting == 0) {
				vibra = Notification.DEFAULT_VIBRATE;
			} else {
				vibra = Notification.DEFAULT_LIGHTS;
			}
			notification = new Notification.Builder(this, "gxmsg").build();
			notification.icon = R.drawable.icon;
			notification.tickerText = sender + ":" + content;
			notification.defaults = vibra;
			// AUTO_CANCEL removes the entry once it is tapped.
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			// A count above 1 is added to the title: for count 3, the title is the sender followed
			// by "(3)".
			if (count > 1) {
				notification.setLatestEventInfo(this,
						sender.concat("(" + count + ")"), content, pendingIntent);
			} else
				notification.setLatestEventInfo(this, sender, content,
						pendingIntent);

			// The tag "gxmsg" plus the message id, with id 79, makes one entry per message;
			// onPause cancels with the same tag and id, so both places must stay in step.
			notificationManager.notify("gxmsg".concat(String.valueOf(msgID)),
					79, notification);

			// Set only when a notification was posted.
			currentActivity = this;
		}

		String actionButtonText = "";
		if (DialogHelper.getInstance().startsWithAnyPrefix(number))
			actionButtonText = getResources().getString(
					R.string.taobao_recharge);
		else {
			switch (tag) {
			case 2:
				actionButtonText = getResources().getString(R.string.menu_view);
				String cancelButtonText = getResources().getString(
						R.string.mmsclose);
				break;

			default:
				actionButtonText = getResources().getString(R.string.reply);
				break;
			}
		}
		// With interceptSMS 3, the notification, if requested, has already been posted, but no
		// dialog appears and the activity closes.
		if (BasicDataManager.interceptSMS == 3) {
			finish();
		} else {
			showMessageDialog(message);
			if(BasicDataManager.interceptSMS == 0)
			{
			}

		}

	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		DisplayMetrics d = ResourceHolder.resources.getDisplayMetrics();
		AppConfig.displayHeight = d.heightPixels;
		AppConfig.displayWidth = d.widthPixels;
		if(dialog != null && dialog.isShowing()){
			dialog.dismiss();
			dialog = null;
		   showMessageDialog(this.currentMessage);
		}

	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before any content is set on the window.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// The size comes from ResourceHolder.resources, so that holder must already be set when
		// this activity is created.
		DisplayMetrics d = ResourceHolder.resources.getDisplayMetrics();
		AppConfig.displayHeight = d.heightPixels;
		AppConfig.displayWidth = d.widthPixels;
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		paused = false;
		// pendingMessages is static and survives the activity; only the activity reference is
		// dropped.
		currentActivity = null;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Whenever the activity leaves the foreground, every queued message and the one shown lose
		// their status-bar entries.
		for (Object o : pendingMessages)
			notificationManager.cancel("gxmsg".concat(String.valueOf(((ReceivedMessage) o).getMsgId())), 79);
		if (currentMessage != null)
			notificationManager.cancel("gxmsg".concat(String.valueOf(currentMessage.getMsgId())), 79);
		paused = true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.e("xxxx", "onStart");

		// A start that follows a pause only clears the flag; only a fresh start reads the intent.
		if (paused) {
			paused = false;
		} else {
			Bundle b = getIntent().getExtras();
			if (b != null && !b.isEmpty()) {
				int msgId = b.getInt("cID", -1);
				// Missing keys fall back to -1 for the id and the count, and to 0 for the type.
				int count = b.getInt("newMsgCount", -1);
				String phone = b.getString("phone");
				String name = b.getString("name");
				String message = b.getString("message");
				int type = b.getInt("messageType", 0);
				ReceivedMessage newMessage = new ReceivedMessage(msgId, phone,
						name,message, type, count);
				newMessage.imagePath = b.getString("imagepath");
				newMessage.mmsContent = b.getCharSequence("mmscontent");
				newMessage.isAudio = b.getBoolean("isaudio", false);
				// The message is queued before the id check, so an id of -1 is still pushed onto
				// the stack even though nothing is shown for it.
				pendingMessages.add(newMessage);
				if (msgId == -1)
					return;
				showMessage(newMessage, true);

			}
		}

	}

}
