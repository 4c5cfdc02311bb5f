/*
 * Hosts every screen of the app as a page object (IndicatorView) and shows one page at a time by
 * giving its view to setContentView. switchPage records the page being left on pageStack, and
 * onBackPressed reads that stack back through popPageId. handleIntent turns share, view, sendto
 * and dial intents into page changes. onActivityResult hands picker results to the pages or to
 * handleCropResult, whose camera, crop and scale chain ends in a resized avatar. Commands leave as
 * queued Bundles that sendBundleBroadcast batches into one "im.gexin.action" broadcast. onCreate
 * must run first: it fills the static ResourceHolder and AppConfig values and builds the seven
 * core pages that most other methods use.
 */
package com.gexin.im;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.telecom.TelecomManager;
import android.text.InputFilter;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gexin.im.ui.AppConfig;
import com.gexin.im.ui.DialogHelper;
import com.gexin.im.ui.MimeHelper;
import com.gexin.im.ui.IndicatorView;
import com.gexin.im.ui.PopupDialogs;
import com.gexin.im.ui.account.MyTaobaoPage;
import com.gexin.im.ui.account.WeiboPage;
import com.gexin.im.ui.calllog.DialPage;
import com.gexin.im.ui.chats.ChatsFragment;
import com.gexin.im.ui.chats.DeleteChatsView;
import com.gexin.im.ui.chatcontents.ChatContentsPage;
import com.gexin.im.ui.chatcontents.SmileyManager;
import com.gexin.im.ui.contacts.ContactsPage;
import com.gexin.im.ui.newmsg.NewMsgPage;
import com.gexin.im.ui.setting.BlacklistPage;
import com.gexin.im.ui.setting.CallManagerPage;
import com.gexin.im.ui.setting.ContactsBackupPage;
import com.gexin.im.ui.setting.DataStatisticsPage;
import com.gexin.im.ui.setting.InvitePage;
import com.gexin.im.ui.setting.InvitePageLegacy;
import com.gexin.im.ui.setting.SettingsActivity;
import com.gexin.im.ui.setting.SmsManagerPage;
import com.gexin.im.ui.setting.SmsSettingsPage;
import com.gexin.im.ui.setting.card.ChatSettingPanel;
import com.gexin.im.ui.setting.card.ContactCard;
import com.gexin.im.ui.setting.card.FriendCardEditor;
import com.gexin.im.ui.setting.card.MyCardEditor;
import com.gexin.im.ui.setting.card.MyCardPage;
import com.gexin.im.ui.setting.card.NativeCardPage;
import com.gexin.im.ui.setting.card.NativeCardView;
import com.gexin.im.util.Placeholder;
import com.igexin.slavesdk.MessageManager;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.a_2;
import com.weibo.sdk.android.sso.SsoHandler;
import im.gexin.talk.contact.Contact;
import im.gexin.talk.contact.Conversation;
import im.gexin.talk.contact.Request;
import im.gexin.talk.contact2.BasicDataManager;
import im.gexin.talk.contact2.BlacklistManager;
import im.gexin.talk.contact2.ContactDirectory;
import im.gexin.talk.contact2.MmsManager;
import im.gexin.talk.contact2.ResourceHolder;
import im.gexin.talk.contact2.SortedContactSearcher;
import im.gexin.talk.contact2.UserProfileStore;
import im.gexin.talk.d.name.ContactNameResolver;
import im.gexin.talk.sms.SmsPermissionManager;
import tina.core.io.ByteCodec;
import tina.core.message.SendMessageTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * One live instance is reachable through the static instance field, which onCreate sets and
 * onDestroy clears. The page objects receive this activity in their constructors and in
 * createView, and they reach back into its public fields.
 */
public class GexinMainActivity extends Activity {
	
	/**
	 * Built in onCreate and passed to the SsoHandler that initWeibo creates.
	 */
	private Weibo weiboSdk;
	/**
	 * Holds up to four streams on the music stream. It is created in onCreate and released in
	 * onDestroy, so playSound works only between those two calls.
	 */
	private SoundPool soundPool;
	public static a_2 sinaAuth;
	/**
	 * Raw map from autoboxed Integer keys to the sample ids returned by SoundPool.load.
	 */
	private HashMap soundIds;
	/**
	 * Registered for ACTION_HEADSET_PLUG in onCreate and unregistered in onDestroy.
	 */
	private BroadcastReceiver headsetReceiver = new HeadsetPlugReceiver(this);
	static GexinMainActivity instance;
	/**
	 * Worked out once, when the class loads. It is also true when the SDK string cannot be parsed,
	 * because getSdkVersion then returns 0.
	 */
	public static boolean legacySdk = (getSdkVersion() < 3);
	/**
	 * Set to true by onStop and to false by onResume; read through isInBackground.
	 */
	private boolean inBackground;
	/**
	 * Minimum gap between two alerts from playAlert, measured against lastAlertTime.
	 */
	private long alertIntervalMs = 5000L;
	private long lastAlertTime;
	/**
	 * These three fields drive the double-back exit in onBackPressed: the time of the first press,
	 * whether a first press is waiting, and the page it was made on.
	 */
	private long lastBackPressTime;
	private boolean exitPending;
	private IndicatorView exitPage;
	/**
	 * Created on first use and reused after that. reloadStrings sets it to null so the next toast
	 * is built with the current strings, and onPause and onDestroy cancel it if it is showing.
	 */
	Toast exitToast;

	/**
	 * When this is above 0, onResume opens that conversation directly and then resets the field to
	 * -1.
	 */
	public static int pendingChatId;
	public static String pendingText = "";
	/**
	 * Set by handleIntent for share, view and sendto intents, and cleared in onPause. While it is
	 * true, onResume does not read the activity's intent again.
	 */
	boolean fromExternalIntent;

	/**
	 * Runs only when external storage reports MEDIA_MOUNTED. The return values of mkdir are not
	 * checked, so a folder that cannot be created is passed over without notice.
	 */
	private void createDataDirs() {
		if (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			File dir = new File("/sdcard/gexinLog");
			if (!dir.exists()) {
				dir.mkdir();
			}
			// This folder is made before img and Log below it, because mkdir creates only the last
			// path element.
			dir = new File("/sdcard/gexin");
			if (!dir.exists()) {
				dir.mkdir();
			}
			dir = new File("/sdcard/gexin/img");
			if (!dir.exists()) {
				dir.mkdir();
			}
			dir = new File("/sdcard/gexin/Log");
			if (!dir.exists()) {
				dir.mkdir();
			}
			dir = new File("/sdcard/appdata");
			if (!dir.exists()) {
				dir.mkdir();
			}
		}
	}

	/**
	 * Orientation 2 is landscape and 1 is portrait. Any other value keeps the previous
	 * keyboardResizeThreshold. avatarWidth and avatarHeight, the avatar_normal size, are the target size for
	 * every avatar scaled in this class.
	 */
	private void loadIconSizes() {
		// retrieve icon sizes
		if (getResources().getConfiguration().orientation == 2) {
			AppConfig.keyboardResizeThreshold = 400;
		} else if (getResources().getConfiguration().orientation == 1) {
			AppConfig.keyboardResizeThreshold = 100;
		}
		Drawable bitmap = ResourceHolder.resources.getDrawable(R.drawable.avatar_normal);
		// The status bar height is taken as 25 dp, rounded up. At density 1.5 that is 37.5, stored
		// as 38.
		AppConfig.statusBarHeight = (int) Math
				.ceil(getResources().getDisplayMetrics().density * 25.0F);
		// These reads go through ResourceHolder.resources, so onCreate must have set it before
		// this method first runs.
		AppConfig.avatarWidth = bitmap.getIntrinsicWidth();
		AppConfig.avatarHeight = bitmap.getIntrinsicHeight();
		bitmap = ResourceHolder.resources.getDrawable(R.drawable.avatar);
		AppConfig.chatAvatarWidth = bitmap.getIntrinsicWidth();
		AppConfig.chatAvatarHeight = bitmap.getIntrinsicHeight();
		bitmap = ResourceHolder.resources.getDrawable(R.drawable.default_photo_1);
		AppConfig.mmsPicWidth = bitmap.getIntrinsicWidth();
		AppConfig.mmsPicHeight = bitmap.getIntrinsicHeight();
		bitmap = ResourceHolder.resources
				.getDrawable(R.drawable.mms_pop_defalt_image);
		AppConfig.mmsPopupImageWidth = bitmap.getIntrinsicWidth();
		AppConfig.mmsPopupImageHeight = bitmap.getIntrinsicHeight();
		bitmap = ResourceHolder.resources.getDrawable(R.drawable.defalt_appicon);
		AppConfig.iconWidth = bitmap.getIntrinsicWidth();
		AppConfig.iconHeight = bitmap.getIntrinsicHeight();
	}

	/**
	 * Runs at the end of onConfigurationChanged. It passes 14 to the five core pages and to
	 * whichever invite pages exist, then lets DialogHelper re-lay out its dialogs. The settings,
	 * statistics and card pages are not passed 14.
	 */
	private void refreshPages() {
		chatsPage.setCurrentPage(14);
		contactsPage.setCurrentPage(14);
		newMsgPage.setCurrentPage(14);
		chatContentsPage.setCurrentPage(14);
		callPage.setCurrentPage(14);

		if (invitePage != null) {
			invitePage.setCurrentPage(14);
		}
		if (legacyInvitePage != null) {
			legacyInvitePage.setCurrentPage(14);
		}
		DialogHelper.getInstance().applyOrientationLayout();
	}

	/**
	 * onResume calls this before it clears SendSmsDialogActivity.pendingExtras. If the calls were
	 * swapped, the check would always see an empty map and the dialog would never come back.
	 */
	private void showSmsDialogIfNeeded() {
		if (SendSmsDialogActivity.instance != null
				&& !SendSmsDialogActivity.pendingExtras.isEmpty()) {
			Intent intent = new Intent(this, SendSmsDialogActivity.class);
			// NEW_TASK is set along with the custom action "smsdialogshow", so the dialog activity
			// can tell this relaunch apart from others.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction("smsdialogshow");
			startActivity(intent);
		}
	}

	/**
	 * Returns null before the first onCreate and after onDestroy.
	 */
	public static GexinMainActivity getInstance() {
		return instance;
	}

	/**
	 * Called after avatarBitmap changes. It refreshes the photo on the settings page and on the
	 * two own-card pages. Those two pages are created lazily in switchPage, so they are checked
	 * for null first.
	 */
	final void clearPageState() {
		settingsPage.refreshPhoto();
		if (myCardPage != null) {
			myCardPage.loadPhoto();
		}
		if (myCardEditPage != null) {
			myCardEditPage.refreshPhoto();
		}
	}

	Dialog deleteDialog;

	/**
	 * A new dialog is built on every call, which menu item 18 triggers. ClearCallLogListener does
	 * the deletion, and the dialog can be dismissed with back or with a touch outside it.
	 */
	private void showDeleteCallLogDialog() {
		deleteDialog = PopupDialogs.buildConfirmDialog(this,
				ResourceHolder.resources.getString(R.string.gexin_tips),
				ResourceHolder.resources.getString(R.string.is_del_calllog_menu),
				new ClearCallLogListener(this),
				new DismissDeleteListener(this));
		deleteDialog.setCancelable(true);
		deleteDialog.setCanceledOnTouchOutside(true);
		deleteDialog.show();
	}

	final void playAlert() {
		// Alerts are throttled. Calls at 0 ms, 3000 ms and 6000 ms give an alert at 0, skip 3000
		// because 3000 is less than 5000, and alert at 6000 because 6000 is not less than 5000.
		if (System.currentTimeMillis() - this.lastAlertTime < this.alertIntervalMs) {
			return;
		}

		try {
			// The timestamp is stored before the ringtone and vibrator are tried, so a call that
			// fails still counts toward the throttle.
			this.lastAlertTime = System.currentTimeMillis();
			// ringSetting holds the "ring" preference loaded in onCreate, and vibratorSetting holds
			// "vibrator". A value of 0 turns the alert on. getDefaultUri(2) is the notification
			// tone.
			if (AppConfig.ringSetting == 0) {
				RingtoneManager.getRingtone(this,
						RingtoneManager.getDefaultUri(2)).play();
			}
			if (AppConfig.vibratorSetting == 0) {
				// The pattern waits 0 ms, vibrates 1000 ms and pauses 300 ms. A repeat index of -1
				// plays it once.
				long[] arrayOfLong = new long[3];
				arrayOfLong[0] = 0L;
				arrayOfLong[1] = 1000L;
				arrayOfLong[2] = 300L;
				Vibrator localVibrator = (Vibrator) getSystemService("vibrator");
				localVibrator.vibrate(arrayOfLong, -1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Id 0 is never recorded, which is how back navigation, passing 0, changes pages without
	 * growing the stack. An id already present is moved to the end, so each id appears at most
	 * once: with [2, 48], pushing 2 gives [48, 2].
	 */
	private void pushPageId(Integer pageId) {
		if (pageId.intValue() == 0) {
			return;
		}
		if (pageStack.contains(pageId)) {
			// pageId has the static type Integer, so this resolves to remove(Object) and removes
			// by value. Passing a plain int would remove by index instead.
			pageStack.remove(pageId);
		}
		pageStack.add(pageId);
	}

	public static void setPendingChatId(int id) {
		pendingChatId = id;
	}

	/**
	 * Parses the Build.VERSION.SDK string. A string that is not a number leaves the result at 0.
	 */
	public static int getSdkVersion() {
		int version = 0;
		try {
			version = Integer.valueOf(Build.VERSION.SDK);
		} catch (NumberFormatException localNumberFormatException) {
		}

		return version;
	}

	/**
	 * Decodes the stored profile photo and scales it to avatarWidth x avatarHeight. For example, a
	 * 128x128 photo with a 48x48 target scales by 0.375. An undecodable or missing photo falls
	 * back to the avatar_normal resource.
	 */
	public void loadAvatarBitmap() {
		try {
			Matrix matrix;
			float scaleWidth;
			float scaleHeight;
			byte[] rawData = ByteCodec
					.decode(UserProfileStore.getInstance().getProfile().photo
							.toCharArray(), 0);
			Bitmap tmpBitmap = BitmapFactory.decodeByteArray(rawData, 0,
					rawData.length);
			if (tmpBitmap != null) {
				int width = tmpBitmap.getWidth();
				int height = tmpBitmap.getHeight();
				// Each axis is scaled on its own, so a photo that is not square gets stretched. A
				// 200x100 photo with a 48x48 target scales by 0.24 horizontally and 0.48
				// vertically.
				scaleWidth = ((float) AppConfig.avatarWidth) / width;
				scaleHeight = ((float) AppConfig.avatarHeight) / height;
				// 创建操作图片用的matrix对象
				matrix = new Matrix();
				// 缩放图片动作
				matrix.postScale(scaleWidth, scaleHeight);
				avatarBitmap = Bitmap.createBitmap(tmpBitmap, 0, 0, width,
						height, matrix, true);
			} else {
				avatarBitmap = BitmapFactory.decodeResource(
						ResourceHolder.resources, R.drawable.avatar_normal);
			}
		} catch (Exception e) {
			avatarBitmap = BitmapFactory.decodeResource(
					ResourceHolder.resources, R.drawable.avatar_normal);
		} finally {
			// clearPageState runs in finally, so the pages refresh on the decoded path and on both
			// fallback paths.
			clearPageState();
		}
	}

	public Boolean isSoundOn() {
		// Every preference in this class lives in
		// "locale.gexin.im", and both switches default to on.
		SharedPreferences settings = getSharedPreferences("locale.gexin.im", Context.MODE_MULTI_PROCESS);
		return Boolean.valueOf(settings.getBoolean("isOnSound", true));
	}

	public Boolean isShakeOn() {
		SharedPreferences settings = getSharedPreferences("locale.gexin.im", Context.MODE_MULTI_PROCESS);
		return Boolean.valueOf(settings.getBoolean("isOnShake", true));
	}

	/**
	 * Builds processingDialog without showing it. The dialog is indeterminate and can be cancelled
	 * with back; each call replaces the previous instance.
	 */
	public void createProcessingDialog() {
		processingDialog = new ProgressDialog(this);
		processingDialog
				.setMessage(ResourceHolder.resources.getString(R.string.processing));
		processingDialog.setIndeterminate(true);
		processingDialog.setCancelable(true);
	}

	/**
	 * Works like loadAvatarBitmap, but for the record stored under contactId. It returns the
	 * scaled bitmap and leaves avatarBitmap and the pages alone. Any exception, including a
	 * missing record or photo, gives the avatar_normal resource instead.
	 */
	public Bitmap loadAvatar(String contactId) {
		Bitmap newBitMap = null;
		try {
			byte[] arrayOfByte = ByteCodec.decode(UserProfileStore.getInstance()
					.loadRecord(contactId).photo.toCharArray(), 0);
			Bitmap localBitmap = BitmapFactory.decodeByteArray(arrayOfByte, 0,
					arrayOfByte.length);
			if (localBitmap != null) {
				int i = localBitmap.getWidth();
				int j = localBitmap.getHeight();
				float f1 = (float) AppConfig.avatarWidth / i;
				float f2 = (float) AppConfig.avatarHeight / j;
				Matrix localMatrix = new Matrix();
				localMatrix.postScale(f1, f2);
				newBitMap = Bitmap.createBitmap(localBitmap, 0, 0, i, j,
						localMatrix, true);
			} else {
				newBitMap = BitmapFactory.decodeResource(
						ResourceHolder.resources, R.drawable.avatar_normal);
			}
		} catch (Exception localException) {
			newBitMap = BitmapFactory.decodeResource(
					ResourceHolder.resources, R.drawable.avatar_normal);
		}
		return newBitMap;
	}

	/**
	 * Returns null on any failure, such as a null URI reaching the query, a provider without
	 * _data, or a cursor with no rows. Callers pass the result to new File(...), which throws on
	 * null, and their own catch blocks handle that.
	 */
	public String getPathFromUri(Uri uri) {
		String str = null;
		try {
			// A file: URI already holds the path. Any other URI is looked up through the content
			// provider's _data column.
			if ((uri != null) && (uri.toString().startsWith("file:"))) {
				str = uri.getPath();
			} else {
				Cursor localCursor = managedQuery(uri,
						new String[] { "_data" }, null, null, null);
				startManagingCursor(localCursor);
				int i = localCursor.getColumnIndexOrThrow("_data");
				// The result of moveToFirst is not checked. On an empty cursor the getString below
				// throws, and the catch returns null.
				localCursor.moveToFirst();
				str = localCursor.getString(i);
				stopManagingCursor(localCursor);
			}
		} catch (Exception e) {
		}

		return str;
	}

	/**
	 * Volume is the current music stream level over its maximum, e.g. 6 / 15 = 0.4. soundKey must
	 * be a key in soundIds, and onCreate loads only 1. A missing key fails when the null is
	 * unboxed.
	 */
	public void playSound(int soundKey) {
		AudioManager localAudioManager = (AudioManager) getSystemService("audio");
		// Stream 3 is AudioManager.STREAM_MUSIC. Both channels get the same ratio as their volume.
		float f1 = localAudioManager.getStreamVolume(3);
		float f2 = localAudioManager.getStreamMaxVolume(3);
		float f3 = f1 / f2;
		int i = Integer.valueOf(soundKey).intValue();
		Integer localInteger = (Integer) this.soundIds.get(i);
		int j = localInteger.intValue();
		int k = 0;
		// Priority 1, loop 0 (play once) and rate 1.0, normal speed.
		this.soundPool.play(j, f3, f3, 1, k, 1.0F);
	}

	/**
	 * currentId is the page being left and is pushed on pageStack unless it is 0. pageId picks the
	 * page to show. Pages that are not core are built on their first visit and then kept. An id
	 * this switch does not know leaves currentPage as it was, so the old page is hidden and then
	 * shown again. Each switch ends with setContentView, setCurrentPage(0) and show() on the new
	 * page.
	 */
	public final void switchPage(int currentId, int pageId) {
		pushPageId(currentId);
		if (currentPage != null) {
			currentPage.hide();
		}

		// set new page
		switch (pageId) {
		case 1:
			currentPage = callPage;
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			break;
		case 2:
			currentPage = chatsPage;
			// Entering the chats page hides the chats filter button and the contacts filter panel.
			this.chatsPage.filterButton.setVisibility(View.GONE);
			this.contactsPage.filterLayout.setVisibility(View.GONE);
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			break;
		case 26:
			if (deleteChatsPage == null) {
				deleteChatsPage = new DeleteChatsView(this);
				deleteChatsPage.createView(this);
			}
			currentPage = deleteChatsPage;
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			break;
		case 27:
			currentPage = newMsgPage;
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			setContentView(currentPage.getIndicatorView());
			break;
		case 48:
			currentPage = contactsPage;
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			break;
		case 104:
			// Page 104 and pages 158 to 168 do not set a soft input mode, so they keep whatever
			// mode the previous page left.
			currentPage = settingsPage;
			break;
		case 131:
			currentPage = chatContentsPage;
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			break;
		case 151:
			if (myCardPage == null) {
				myCardPage = new MyCardPage(this);
				myCardPage.createView(this);
			}
			currentPage = myCardPage;
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			break;
		case 152:
			if (myCardEditPage == null) {
				myCardEditPage = new MyCardEditor(this);
				myCardEditPage.createView(this);
			}
			currentPage = myCardEditPage;
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			break;
		case 153:
			if (friendCardPage == null) {
				friendCardPage = new ChatSettingPanel(this);
				friendCardPage.createView(this);
			}
			currentPage = friendCardPage;
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			break;
		case 154:
			if (friendCardEditPage == null) {
				friendCardEditPage = new FriendCardEditor(this);
				friendCardEditPage.createView(this);
			}
			currentPage = friendCardEditPage;
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			break;
		case 155:
			if (onlineCardPage == null) {
				onlineCardPage = new ContactCard(this);
				onlineCardPage.createView(this);
			}
			currentPage = onlineCardPage;
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			break;
		case 156:
			if (phoneCardPage == null) {
				phoneCardPage = new NativeCardView(this);
				phoneCardPage.createView(this);
			}
			currentPage = phoneCardPage;
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			break;
		case 157:
			if (contactEditPage == null) {
				contactEditPage = new NativeCardPage(this);
				contactEditPage.createView(this);
			}
			currentPage = contactEditPage;
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			break;
		case 158:
			if (invitePage == null) {
				invitePage = new InvitePage(this);
				invitePage.createView(this);
			}
			currentPage = invitePage;
			break;
		case 159:
			if (smsSettingsPage == null) {
				smsSettingsPage = new SmsSettingsPage(this);
				smsSettingsPage.createView(this);
			}
			currentPage = smsSettingsPage;
			break;
		case 160:
			// legacyInvitePage is created only by initSettingsPage. It must have run, and the page must
			// not since have been recycled, before 160 is requested.
			currentPage = legacyInvitePage;
			break;
		case 161:
			if (weiboPage == null) {
				weiboPage = new WeiboPage(this);
				weiboPage.createView(this);
			}
			currentPage = weiboPage;
			break;
		case 162:
			if (taobaoPage == null) {
				taobaoPage = new MyTaobaoPage(this);
				taobaoPage.createView(this);
			}
			currentPage = taobaoPage;
			break;
		case 163:
			if (contactsBackupPage == null) {
				contactsBackupPage = new ContactsBackupPage(this);
				contactsBackupPage.createView(this);
			}
			currentPage = contactsBackupPage;
			break;
		case 164:
			if (smsManagerPage == null) {
				smsManagerPage = new SmsManagerPage(this);
				smsManagerPage.createView(this);
			}
			currentPage = smsManagerPage;
			break;
		case 165:
			if (blacklistPage == null) {
				blacklistPage = new BlacklistPage(this);
				blacklistPage.createView(this);
			}
			currentPage = blacklistPage;
			break;
		case 166:
			if (callManagerPage == null) {
				callManagerPage = new CallManagerPage(this);
				callManagerPage.createView(this);
			}
			currentPage = callManagerPage;
			break;
		case 168:
			// statisticsPage is built in onCreate, so this case needs no lazy creation.
			currentPage = statisticsPage;
			break;
		}
		this.setContentView(this.currentPage.getIndicatorView());
		this.currentPage.setCurrentPage(0);
		this.currentPage.show();

		// recycle page
		switch (currentId) {
		case 160:
			legacyInvitePage.recycle();
			legacyInvitePage = null;
			this.chatsPage.toggleFilter();
			break;
		case 162:
			taobaoPage = null;
			break;
		}

	}

	/**
	 * Request codes form three chains. Results 12 and 13 open a crop that returns as 11 and
	 * updates the user's own avatar. Results 15 and 16 open a crop that returns as 14 for
	 * contactEditPage, and 17 and 19 open one that returns as 18 for friendCardEditPage.
	 * showPhotoSourceDialog picks the chain. On every failure the user sees the image_too_large
	 * toast.
	 */
	public final void handleCropResult(int requestCode, int resultCode,
			Intent data) {
		switch (requestCode) {
		case 11:
			try {
				// imageUri was set to the crop's file: output by the case that launched the crop,
				// so getPathFromUri takes its direct file-path branch.
				File file = new File(getPathFromUri(imageUri));
				FileInputStream fis = new FileInputStream(file);
				Bitmap bitmap;
				try {
					// The stream is closed in finally, even when decoding throws.
					bitmap = BitmapFactory.decodeFileDescriptor(fis.getFD());
				} finally {
					fis.close();
				}
				// A file that does not decode gives null. The method shows the toast and returns,
				// which also skips the break.
				if (bitmap == null) {
					Toast.makeText(
							this,
							ResourceHolder.resources
									.getString(R.string.image_too_large),
							Toast.LENGTH_SHORT).show();
					return;
				}

				int width = bitmap.getWidth();
				int height = bitmap.getHeight();
				float scaleWidth = ((float) AppConfig.avatarWidth) / width;
				float scaleHeight = ((float) AppConfig.avatarHeight) / height;
				// 创建操作图片用的matrix对象
				Matrix matrix = new Matrix();
				// 缩放图片动作
				matrix.postScale(scaleWidth, scaleHeight);
				// avatarBitmap gets the scaled copy, but the JPEG stored below is compressed from
				// the full cropped bitmap, which the crop request sized to 128x128.
				avatarBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height,
						matrix, true);

				// The pages refresh before the profile is encoded and synced, so they already show
				// the new photo even if a later step throws.
				clearPageState();

				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 75, bos);
				byte[] rawData = bos.toByteArray();
				// The encoded string becomes the profile photo that loadAvatarBitmap decodes with
				// ByteCodec.decode. syncProfile(true) is called only after it has been set.
				UserProfileStore.getInstance().getProfile().photo = ByteCodec
						.encode(rawData, 0, 76);
				UserProfileStore.getInstance().syncProfile(true);
			} catch (OutOfMemoryError e) {
				Toast.makeText(
						this,
						ResourceHolder.resources
								.getString(R.string.image_too_large),
						Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				Toast.makeText(
						this,
						ResourceHolder.resources
								.getString(R.string.image_too_large),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case 12:
			try {
				if (imageUri != null) {
					// The standard camera CROP action, asking for a 1:1 region and a 128x128
					// output. The source is the current imageUri. imageUri is then replaced by the
					// crop's output file, which the crop writes through EXTRA_OUTPUT.
					Intent intent = new Intent("com.android.camera.action.CROP");
					intent.setDataAndType(imageUri, "image/*");
					intent.putExtra("crop", "true");
					intent.putExtra("aspectX", 1);
					intent.putExtra("aspectY", 1);
					intent.putExtra("outputX", 128);
					intent.putExtra("outputY", 128);
					java.io.File file = null;
					// The output goes to /sdcard/gexin when MmsManager reports mounted storage,
					// and to the app's private files directory otherwise.
					if (MmsManager.getInstance().isStorageMounted()) {
						file = new java.io.File("/sdcard/gexin");
						if (!file.exists()) {
							file.mkdir();
						}
					} else {
						file = getFilesDir();
					}
					imageUri = Uri.fromFile(new File(file.getAbsolutePath()
							+ "/gexinimage.jpg"));
					intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
					this.startActivityForResult(intent, 11);
				}
			} catch (OutOfMemoryError e) {
				Toast.makeText(
						this,
						ResourceHolder.resources
								.getString(R.string.image_too_large),
						Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				Toast.makeText(
						this,
						ResourceHolder.resources
								.getString(R.string.image_too_large),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case 13:
			// data is read outside the try. onActivityResult routes 13, 16 and 19 here only when
			// data is not null.
			Uri src = data.getData();
			try {
				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setData(src);
				intent.putExtra("crop", "true");
				// return-data false makes the crop write to EXTRA_OUTPUT instead of putting the
				// bitmap in the result intent.
				intent.putExtra("return-data", false);
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
				intent.putExtra("outputX", 128);
				intent.putExtra("outputY", 128);
				java.io.File file = null;
				if (MmsManager.getInstance().isStorageMounted()) {
					file = new java.io.File("/sdcard/gexin");
					if (!file.exists()) {
						file.mkdir();
					}
				} else {
					file = getFilesDir();
				}
				imageUri = Uri.fromFile(new File(file.getAbsolutePath()
						+ "/gexinimage.jpg"));
				intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				this.startActivityForResult(intent, 11);
			} catch (OutOfMemoryError e) {
				Toast.makeText(
						this,
						ResourceHolder.resources
								.getString(R.string.image_too_large),
						Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				Toast.makeText(
						this,
						ResourceHolder.resources
								.getString(R.string.image_too_large),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case 14:
			try {
				File file = new File(getPathFromUri(imageUri));
				FileInputStream fis = new FileInputStream(file);
				Bitmap bitmap;
				try {
					bitmap = BitmapFactory.decodeFileDescriptor(fis.getFD());
				} finally {
					fis.close();
				}
				if (bitmap == null) {
					Toast.makeText(
							this,
							ResourceHolder.resources
									.getString(R.string.image_too_large),
							Toast.LENGTH_SHORT).show();
					return;
				}

				int width = bitmap.getWidth();
				int height = bitmap.getHeight();
				float scaleWidth = ((float) AppConfig.avatarWidth) / width;
				float scaleHeight = ((float) AppConfig.avatarHeight) / height;
				// 创建操作图片用的matrix对象
				Matrix matrix = new Matrix();
				// 缩放图片动作
				matrix.postScale(scaleWidth, scaleHeight);
				Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width,
						height, matrix, true);
				// contactEditPage must already exist. It is created on the way to page 157, by
				// switchPage or by menu items 19 and 29.
				contactEditPage.updatePhoto(resizedBitmap);
			} catch (OutOfMemoryError e) {
				Toast.makeText(
						this,
						ResourceHolder.resources
								.getString(R.string.image_too_large),
						Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				Toast.makeText(
						this,
						ResourceHolder.resources
								.getString(R.string.image_too_large),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case 15:
			try {
				if (imageUri != null) {
					Intent intent = new Intent("com.android.camera.action.CROP");
					intent.setDataAndType(imageUri, "image/*");
					intent.putExtra("crop", "true");
					intent.putExtra("aspectX", 1);
					intent.putExtra("aspectY", 1);
					intent.putExtra("outputX", 128);
					intent.putExtra("outputY", 128);
					java.io.File file = null;
					if (MmsManager.getInstance().isStorageMounted()) {
						// This case builds the folder from getExternalStorageDirectory instead of
						// the /sdcard literal.
						file = new java.io.File(Environment
								.getExternalStorageDirectory(), "gexin");
						if (!file.exists()) {
							// If the folder cannot be created, the private files directory is used
							// instead, so the crop still has somewhere to write.
							if (!file.mkdir()) {
								file = getFilesDir();
							}
						}
					} else {
						file = getFilesDir();
					}
					imageUri = Uri.fromFile(new File(file.getAbsolutePath()
							+ "/gexinimage.jpg"));
					intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
					this.startActivityForResult(intent, 14);
				}
			} catch (OutOfMemoryError e) {
				Toast.makeText(
						this,
						ResourceHolder.resources
								.getString(R.string.image_too_large),
						Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				Toast.makeText(
						this,
						ResourceHolder.resources
								.getString(R.string.image_too_large),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case 16:
			Uri src2 = data.getData();
			try {
				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setData(src2);
				intent.putExtra("crop", "true");
				intent.putExtra("return-data", false);
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
				intent.putExtra("outputX", 128);
				intent.putExtra("outputY", 128);
				java.io.File file = null;
				if (MmsManager.getInstance().isStorageMounted()) {
					file = new java.io.File("/sdcard/gexin");
					if (!file.exists()) {
						file.mkdir();
					}
				} else {
					file = getFilesDir();
				}
				imageUri = Uri.fromFile(new File(file.getAbsolutePath()
						+ "/gexinimage.jpg"));
				intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				this.startActivityForResult(intent, 14);
			} catch (OutOfMemoryError e) {
				Toast.makeText(
						this,
						ResourceHolder.resources
								.getString(R.string.image_too_large),
						Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				Toast.makeText(
						this,
						ResourceHolder.resources
								.getString(R.string.image_too_large),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case 17:
			try {
				if (imageUri != null) {
					Intent intent = new Intent("com.android.camera.action.CROP");
					intent.setDataAndType(imageUri, "image/*");
					intent.putExtra("crop", "true");
					intent.putExtra("aspectX", 1);
					intent.putExtra("aspectY", 1);
					intent.putExtra("outputX", 128);
					intent.putExtra("outputY", 128);
					java.io.File file = null;
					if (MmsManager.getInstance().isStorageMounted()) {
						file = new java.io.File(
								"/sdcard/gexin");
						if (!file.exists()) {
							if (!file.mkdir()) {
								file = getFilesDir();
							}
						}
					} else {
						file = getFilesDir();
					}
					imageUri = Uri.fromFile(new File(file.getAbsolutePath()
							+ "/gexinimage.jpg"));
					intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
					this.startActivityForResult(intent, 18);
				}
			} catch (OutOfMemoryError e) {
				Toast.makeText(
						this,
						ResourceHolder.resources
								.getString(R.string.image_too_large),
						Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				Toast.makeText(
						this,
						ResourceHolder.resources
								.getString(R.string.image_too_large),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case 18:
			try {
				File file = new File(getPathFromUri(imageUri));
				FileInputStream fis = new FileInputStream(file);
				Bitmap bitmap;
				try {
					bitmap = BitmapFactory.decodeFileDescriptor(fis.getFD());
				} finally {
					fis.close();
				}
				if (bitmap == null) {
					Toast.makeText(
							this,
							ResourceHolder.resources
									.getString(R.string.image_too_large),
							Toast.LENGTH_SHORT).show();
					return;
				}

				int width = bitmap.getWidth();
				int height = bitmap.getHeight();
				float scaleWidth = ((float) AppConfig.avatarWidth) / width;
				float scaleHeight = ((float) AppConfig.avatarHeight) / height;
				// 创建操作图片用的matrix对象
				Matrix matrix = new Matrix();
				// 缩放图片动作
				matrix.postScale(scaleWidth, scaleHeight);
				Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width,
						height, matrix, true);
				// friendCardEditPage must already exist. switchPage creates it on the first visit
				// to page 154.
				friendCardEditPage.setPhoto(resizedBitmap);
			} catch (OutOfMemoryError e) {
				Toast.makeText(
						this,
						ResourceHolder.resources
								.getString(R.string.image_too_large),
						Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				Toast.makeText(
						this,
						ResourceHolder.resources
								.getString(R.string.image_too_large),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case 19:
			Uri src3 = data.getData();
			try {
				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setData(src3);
				intent.putExtra("crop", "true");
				intent.putExtra("return-data", false);
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
				intent.putExtra("outputX", 128);
				intent.putExtra("outputY", 128);
				java.io.File file = null;
				if (MmsManager.getInstance().isStorageMounted()) {
					file = new java.io.File("/sdcard/gexin");
					if (!file.exists()) {
						if (!file.mkdir()) {
							file = getFilesDir();
						}
					}
				} else {
					file = getFilesDir();
				}
				imageUri = Uri.fromFile(new File(file.getAbsolutePath()
						+ "/gexinimage.jpg"));
				intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				this.startActivityForResult(intent, 18);
			} catch (OutOfMemoryError e) {
				Toast.makeText(
						this,
						ResourceHolder.resources
								.getString(R.string.image_too_large),
						Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				Toast.makeText(
						this,
						ResourceHolder.resources
								.getString(R.string.image_too_large),
						Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	/**
	 * Refreshes the missed-call count on the call page and the missed-call badges on the other
	 * three main pages. onResume calls it first.
	 */
	public final void show2Pages() {
		this.callPage.updateMissedCount();
		this.chatsPage.updateMissedCallBadge();
		this.contactsPage.updateMissedCallBadge();
		this.settingsPage.updateMissedCallBadge();
	}
	/**
	 * Set by initWeibo. onActivityResult hands every result to it first, whatever the request or
	 * result code.
	 */
	SsoHandler sinaAuthHelper;
	public ChatSettingPanel friendCardPage;
	public FriendCardEditor friendCardEditPage;
	public ContactCard onlineCardPage;
	public NativeCardView phoneCardPage;
	public NativeCardPage contactEditPage;
	public MyCardEditor myCardEditPage;
	public InvitePage invitePage;
	public SmsSettingsPage smsSettingsPage;

	public MyCardPage myCardPage;
	public DeleteChatsView deleteChatsPage;
	public BlacklistPage blacklistPage;
	public WeiboPage weiboPage;
	public MyTaobaoPage taobaoPage;
	public CallManagerPage callManagerPage;
	public ContactsBackupPage contactsBackupPage;
	public SmsManagerPage smsManagerPage;
	public InvitePageLegacy legacyInvitePage;
	/**
	 * When onResume finds this set, it clears it and passes a SendMessageTask built from
	 * sessionUser and sessionToken to SmsPermissionManager.
	 */
	public boolean pendingStart = false;
	/**
	 * Set by HeadsetPlugReceiver while a headset is plugged in; the chat page's proximity sensor
	 * then leaves the loudspeaker alone.
	 */
	public boolean proximityDisabled;

	/**
	 * Creates legacyInvitePage only once and keeps any saved state on it. Page 160 is opened only when
	 * pendingRedirect is set and saved state exists. The back path is then recorded as coming
	 * from page 2.
	 */
	void initSettingsPage(Bundle savedState) {
		if (this.legacyInvitePage == null) {
			this.legacyInvitePage = new InvitePageLegacy(this);
			legacyInvitePage.createView(this);
		}
		if (savedState != null) {
			legacyInvitePage.savedState = savedState;
		}

		if (pendingRedirect && legacyInvitePage.savedState != null) {
			switchPage(2, 160);
		}
	}

	/**
	 * commit writes the value before it returns. isSoundOn reads the same key and defaults to
	 * true.
	 */
	public void setSoundOn(boolean on) {
		SharedPreferences.Editor localEditor = getSharedPreferences(
				"locale.gexin.im", Context.MODE_MULTI_PROCESS).edit();
		localEditor.putBoolean("isOnSound", on);
		localEditor.commit();
	}

	public void setShakeOn(boolean on) {
		SharedPreferences.Editor localEditor = getSharedPreferences(
				"locale.gexin.im", Context.MODE_MULTI_PROCESS).edit();
		localEditor.putBoolean("isOnShake", on);
		localEditor.commit();
	}

	/**
	 * Updates the new-app count on the call page and the new-app badges on the three main pages.
	 * It does not release any page.
	 */
	public final void destroyPages() {
		this.callPage.updateNewAppCount();
		this.chatsPage.updateNewAppBadge();
		this.contactsPage.updateNewAppBadge();
		this.settingsPage.updateNewAppBadge();
	}

	/**
	 * Dismisses progressDialog if it is showing, then shows a message for codes 1, 2 and 3. Code
	 * -1 and any other value show nothing.
	 */
	public void showRegisterError(int errorcode) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		switch (errorcode) {

		case -1:
			break;
		case 1:
			PopupDialogs.showMessage(
					this,
					ResourceHolder.resources
							.getString(R.string.gexin_tips),
					ResourceHolder.resources.getString(R.string.account_exist));
			break;
		case 2:
			PopupDialogs.showMessage(this, ResourceHolder.resources
					.getString(R.string.gexin_tips), ResourceHolder.resources
					.getString(R.string.account_error));
			break;
		case 3:
			PopupDialogs
					.showMessage(this, ResourceHolder.resources
							.getString(R.string.gexin_tips),
							ResourceHolder.resources
									.getString(R.string.password_error));
			break;

		}
	}

	/**
	 * errorCode is read as a byte and defaults to 0. Codes 1 to 3 keep the dialog open, stop the
	 * spinner and show an error line. Any other value, including a missing key, counts as success:
	 * the dialog closes and the chats title takes BasicDataManager.geName. nameDialog must already
	 * have been built by showNameDialog.
	 */
	public void handleNameResult(Bundle params) {

		int errorCode = params.getByte("errorCode", (byte) 0);
		switch (errorCode) {
		case 1:
			nameStatusLayout.setVisibility(View.VISIBLE);
			nameLoadingIcon.setVisibility(View.GONE);
			nameLoadingIcon.clearAnimation();
			nameErrorText.setVisibility(View.VISIBLE);
			nameErrorText.setText(ResourceHolder.resources
					.getString(R.string.ge_name_error));
			break;
		case 2:
			nameStatusLayout.setVisibility(View.VISIBLE);
			nameLoadingIcon.setVisibility(View.GONE);
			nameLoadingIcon.clearAnimation();
			nameErrorText.setVisibility(View.VISIBLE);
			nameErrorText.setText(ResourceHolder.resources
					.getString(R.string.ge_name_exist));
			break;
		case 3:
			nameStatusLayout.setVisibility(View.VISIBLE);
			nameLoadingIcon.setVisibility(View.GONE);
			nameLoadingIcon.clearAnimation();
			nameErrorText.setVisibility(View.VISIBLE);
			nameErrorText.setText(ResourceHolder.resources
					.getString(R.string.network_error));
			break;

		default:
			nameDialog.dismiss();
			chatsPage.setTitle(BasicDataManager.geName);
			// "b" picks the toast: true gives the edit-success text, and false or missing gives
			// the first-time success text.
			boolean flag = params.getBoolean("b", false);
			Toast.makeText(
					this,
					ResourceHolder.resources.getString(flag ? R.string.ge_name_edit_successed
							: R.string.ge_name_successed), Toast.LENGTH_SHORT)
					.show();
			// The name text on the settings page is refreshed only while that page is showing.
			if (currentPage == settingsPage) {
				settingsPage.refreshNameText();
			}
			break;
		}
	}

	boolean pendingFlag;

	/**
	 * Returns true when the intent was used to open a page. Every return path calls
	 * setIntent(null), so onResume's later getIntent() finds nothing and does not act on the same
	 * intent twice.
	 */
	boolean handleIntent(Intent intent) {
		DialogHelper.getInstance().dismissAboutDialog();

		String action = intent.getAction();
		// ACTION_MAIN is not handled here, so it returns false and onResume falls back to its
		// default page.
		if (Intent.ACTION_MAIN.equals(action)) {
		} else if (Intent.ACTION_SEND.equals(action)) {
			fromExternalIntent = true;
			String type = intent.getType();
			// Keeps the major type, so "image/jpeg" becomes "image". A share whose type is neither
			// text nor image is still reported as handled, with no page change.
			String realType = type.split("/")[0];
			if ("text".equals(realType)) {
				String text = intent.getStringExtra(Intent.EXTRA_TEXT);
				newMsgPage.setPendingText(text);
				switchPage(2, 27);
			} else if ("image".equals(realType)) {
				Uri image = (Uri) intent.getExtras().get(Intent.EXTRA_STREAM);
				if (image != null) {
					try {
						File attaFile = new File(getPathFromUri(image));
						// Files inside the app's own data directory are refused as attachments.
						if (isInAppDataDir(attaFile)) {
							setIntent(null);
							return false;
						}
						// The limit is 204800 bytes, so a 250 KB picture is refused with the
						// toast.
						if (attaFile.length() > 200 * 1024) {
							Toast.makeText(
									this,
									ResourceHolder.resources
											.getString(R.string.image_too_large),
									Toast.LENGTH_SHORT).show();
							setIntent(null);
							return false;
						}
						BitmapFactory.Options options = new BitmapFactory.Options();
						// The first decode reads only the bounds. Sizes of 0 or less are replaced
						// by 1 so the scale at 1182 never divides by zero.
						options.inJustDecodeBounds = true;
						options.inSampleSize = 1;

						Bitmap mabr = BitmapFactory.decodeFile(
								attaFile.getPath(), options);
						int owidth = options.outWidth <= 0 ? 1 : options.outWidth;
						int oheight = options.outHeight <= 0 ? 1 : options.outHeight;
						options.inJustDecodeBounds = false;
						mabr = BitmapFactory.decodeFile(attaFile.getPath(),
								options);
						if (mabr == null) {
							setIntent(null);
							return false;
						}
						Matrix matrix = new Matrix();
						// The thumbnail is always 42x42, whatever the picture's shape. A 420x210
						// picture scales by 0.1 and 0.2.
						matrix.postScale(42f / owidth, 42f / oheight);
						Bitmap resizedBitmap = Bitmap.createBitmap(mabr, 0, 0,
								owidth, oheight, matrix, true);

						newMsgPage.bottomMmsLayout.setVisibility(View.VISIBLE);
						newMsgPage.mmsImage.setImageBitmap(resizedBitmap);
						// The attachment is passed as a two-element array: the MIME type and the
						// file.
						newMsgPage.addAttachment(new Object[] { MimeHelper
								.getMimeType(attaFile), attaFile }, true);
						newMsgPage.mmsTitle.setText(ResourceHolder.resources
								.getString(R.string.photo));
						newMsgPage.mmsSize.setText(DialogHelper
								.formatFileSize(attaFile.length(), false));
						newMsgPage.sendButton.setEnabled(true);
						newMsgPage.sendButton
								.setBackgroundResource(R.drawable.send_btn_no_free);
						newMsgPage.restoreSend = true;

					} catch (OutOfMemoryError e) {
						Toast.makeText(
								this,
								ResourceHolder.resources
										.getString(R.string.image_too_large),
								Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						Toast.makeText(
								this,
								ResourceHolder.resources
										.getString(R.string.image_too_large),
								Toast.LENGTH_SHORT).show();
					}
				}
				// Page 27 opens even after a failed decode inside the catch blocks. Only the early
				// returns above skip it.
				switchPage(2, 27);
			}
			setIntent(null);
			return true;
		} else if (Intent.ACTION_VIEW.equals(action)) {
			fromExternalIntent = true;
			String t = intent.getType();
			// Opening the call log also clears the system missed-call notification through the
			// telecom service. Any failure there is ignored and the call page still opens.
			if ("vnd.android.cursor.dir/calls".equals(t)) {
				TelecomManager phone = (TelecomManager) getSystemService(TELECOM_SERVICE);
				if (phone != null) {
					try {
						phone.cancelMissedCallsNotification();
					} catch (Exception e) {
					}
				}
				currentPage = callPage;
				currentPage.setCurrentPage(0);
				setContentView(currentPage.getIndicatorView());
				setIntent(null);
				return true;
			}
			Uri data = intent.getData();
			if (data != null) {
				String scheme = data.getScheme();
				// A known number opens its conversation directly and broadcasts cmd 9 with the
				// conversation id and phone. This bypasses switchPage, so the page being left is
				// not hidden and nothing is pushed on pageStack.
				if ("sms".equals(scheme) || "smsto".equals(scheme)) {
					String dstPhone = data.getSchemeSpecificPart();
					Conversation gContact = null;
					if (SortedContactSearcher.getInstance() != null) {
						if (dstPhone != null) {
							gContact = SortedContactSearcher.getInstance()
									.getContactByPhone(dstPhone);
						}
					}
					if (gContact != null) { // get contact
						currentPage = chatContentsPage;
						chatContentsPage.currentConversation = gContact;
						chatContentsPage.setCurrentPage(0);
						setContentView(currentPage.getIndicatorView());
						Bundle b = new Bundle();
						b.putInt("cmd", 9);
						b.putInt("cID", gContact.getConversationId());
						b.putString("phone", gContact.getKey());
						sendBundleBroadcast(b);
						setIntent(null);
						return true;
					} else {
						// An unknown number becomes a cmd 19 bundle. It is broadcast now only if
						// ready is set; otherwise it stays in pendingBundle, where the next such
						// intent overwrites it.
						pendingBundle = new Bundle();
						pendingBundle.putInt("cmd", 19);
						pendingBundle.putString("phone", dstPhone);
						if (ready) {
							sendBundleBroadcast(pendingBundle);
						}
						setIntent(null);
						return true;
					}
				} else if ("content".equals(scheme)) {
					// Only the path of the content URI is sent, as cmd 20, under the same ready
					// rule.
					String uriPath = data.getPath();
					pendingBundle = new Bundle();
					pendingBundle.putInt("cmd", 20);
					pendingBundle.putString("content", uriPath);
					if (ready) {
						sendBundleBroadcast(pendingBundle);
					}
					setIntent(null);
					return true;
				} else if ("tel".equals(scheme)) {
					currentPage = callPage;
					currentPage.setCurrentPage(0);
					setContentView(currentPage.getIndicatorView());
					String tel = data.getSchemeSpecificPart();
					// A tel: URI with an empty number falls back to the EXTRA_SUBJECT extra.
					if (tel == null || "".equals(tel)) {
						Bundle b = intent.getExtras();
						tel = b.getString(Intent.EXTRA_SUBJECT);
					}
					callPage.setInput(tel);
					setIntent(null);
					return true;
				}
			}
		} else if (Intent.ACTION_SENDTO.equals(action)) {
			fromExternalIntent = true;
			Uri data = intent.getData();
			if (data != null) {
				String scheme = data.getScheme();
				// A number with a known conversation opens that chat. Otherwise, or when no
				// searcher exists, page 27 opens with a recipient tag. The tag's name comes from
				// ContactNameResolver when it exists, and is the raw number otherwise.
				if ("smsto".equals(scheme) || "sms".equals(scheme)) {
					String phone = data.getSchemeSpecificPart();
					if (phone == null || "".equals(phone)) {
						Bundle b = intent.getExtras();
						phone = b.getString(Intent.EXTRA_SUBJECT);
					}
					if (SortedContactSearcher.getInstance() != null) {
						Conversation gContact = SortedContactSearcher
								.getInstance().getContactByPhone(phone);
						if (gContact != null) { // get contact
							currentPage = chatContentsPage;
							chatContentsPage.currentConversation = gContact;
							chatContentsPage.setCurrentPage(0);
							setContentView(currentPage.getIndicatorView());
							setIntent(null);
							return true;
						}
					}
					String name = phone;
					if (ContactNameResolver.getInstance() != null) {
						name = ContactNameResolver.getInstance().lookupName(
								phone, this);
					}
					switchPage(2, 27);
					newMsgPage.addContactTag(phone, name);
					setIntent(null);
					return true;
				}
			}
		} else if (Intent.ACTION_DIAL.equals(action)) {
			Uri data = intent.getData();
			if (data != null) {
				String scheme = data.getScheme();
				if ("tel".equals(scheme)) {
					currentPage = callPage;
					currentPage.setCurrentPage(0);
					setContentView(currentPage.getIndicatorView());
					String tel = data.getSchemeSpecificPart();
					if (tel == null || "".equals(tel)) {
						Bundle b = intent.getExtras();
						tel = b.getString(Intent.EXTRA_SUBJECT);
					}
					callPage.setInput(tel);
					setIntent(null);
					return true;
				}
			}
		} else if (Intent.ACTION_CALL_BUTTON.equals(action)) {
			currentPage = callPage;
			currentPage.setCurrentPage(0);
			setContentView(currentPage.getIndicatorView());
			setIntent(null);
			return true;
		}
		setIntent(null);
		return false;
	}

	public final void setConversation(Conversation con) {
		chatContentsPage.currentConversation = con;
	}

	/**
	 * Canonical paths resolve symlinks and ".." segments before the comparison. Adding the
	 * separator stops a sibling such as "<dataDir>X/file" from matching as a prefix.
	 */
	private boolean isInAppDataDir(File file) throws IOException {
		String dataDir = new File(getApplicationInfo().dataDir)
				.getCanonicalPath();
		String path = file.getCanonicalPath();
		return path.equals(dataDir)
				|| path.startsWith(dataDir + File.separator);
	}

	/**
	 * The views of the name dialog. They are built once by showNameDialog and reused;
	 * handleNameResult updates them.
	 */
	Dialog nameDialog;
	EditText nameInput;
	TextView nameErrorText;
	Button nameOkButton;
	Button nameCancelButton;
	RelativeLayout nameStatusLayout;
	ImageView nameLoadingIcon;
	RotateAnimation loadingAnimation;
	TextView nameTitleText;

	/**
	 * The dialog is built on the first call only. Later calls reset the title, button texts,
	 * cancel button and status row to match cancellable. The OK listener is replaced on every call
	 * so that it carries the current cancellable value.
	 */
	public void showNameDialog(boolean cancellable) {
		if (nameDialog == null) {
			nameDialog = new Dialog(this, R.style.Theme_CustomDialog1);
			RelativeLayout frame = new RelativeLayout(this);
			frame.setLayoutParams(new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			RelativeLayout popoveryLayout = new RelativeLayout(this);
			// The ids 100 to 104 are used only as anchors for the addRule calls inside this
			// dialog.
			popoveryLayout.setId(100);
			popoveryLayout
					.setBackgroundResource(R.drawable.popup_show_bg);
			popoveryLayout.setLayoutParams(new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			RelativeLayout popoveryContentLayout = new RelativeLayout(this);
			popoveryContentLayout.setId(101);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			popoveryContentLayout.setLayoutParams(params);
			popoveryLayout.addView(popoveryContentLayout);
			nameInput = new EditText(this);
			nameInput.setId(102);

			nameInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);

			InputFilter[] filters = new InputFilter[1];
			// Names are limited to 16 characters as they are typed.
			filters[0] = new InputFilter.LengthFilter(16);

			nameInput.setFilters(filters);
			nameInput.setHint(ResourceHolder.resources
					.getString(R.string.ge_name_input));
			params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT);
			params.bottomMargin = 5;
			params.topMargin = 20;
			params.leftMargin = 10;
			nameInput.setLayoutParams(params);

			popoveryContentLayout.addView(nameInput);

			nameStatusLayout = new RelativeLayout(this);
			params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			params.bottomMargin = 20;
			params.leftMargin = 10;
			params.addRule(RelativeLayout.BELOW, 102);
			nameStatusLayout.setLayoutParams(params);
			popoveryContentLayout.addView(nameStatusLayout);

			nameLoadingIcon = new ImageView(this);
			nameLoadingIcon.setId(103);
			nameLoadingIcon.setVisibility(View.GONE);
			nameLoadingIcon.setImageResource(R.drawable.pending_small);
			// The spinner turns around its center once every 700 ms without end. handleNameResult
			// stops it with clearAnimation.
			loadingAnimation = new RotateAnimation(0f, 360f,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			loadingAnimation.setInterpolator(new LinearInterpolator());
			loadingAnimation.setDuration(700L);
			loadingAnimation.setRepeatCount(Animation.INFINITE);
			loadingAnimation.setFillEnabled(true);
			loadingAnimation.setFillAfter(true);
			params = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			nameLoadingIcon.setLayoutParams(params);
			nameStatusLayout.addView(nameLoadingIcon);

			nameErrorText = new TextView(this);
			nameErrorText.setTextSize(18f);
			nameErrorText.setVisibility(View.GONE);
			nameErrorText.setTextColor(Color.BLACK);
			params = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.RIGHT_OF, 103);
			nameErrorText.setLayoutParams(params);
			nameStatusLayout.addView(nameErrorText);

			LinearLayout buttonLayout = new LinearLayout(this);
			buttonLayout.setId(104);
			params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			params.topMargin = 20;
			params.addRule(RelativeLayout.ALIGN_BOTTOM, 100);
			params.addRule(RelativeLayout.BELOW, 101);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			buttonLayout.setLayoutParams(params);

			// Buttons are 35% of the screen width. For example, 480 px gives 168. displayHeight is
			// the display height, used for landscape, which is set in onCreate and
			// onConfigurationChanged.
			int buttonWidth = 0;
			// The button width is 35% of the shorter side. In landscape that is the display
			// height, so a 480x800 screen gives 168 px either way.
			if (ResourceHolder.resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				buttonWidth = (int) (AppConfig.displayHeight * 0.35);
			} else {
				buttonWidth = (int) (AppConfig.displayWidth * 0.35);
			}

			nameOkButton = new Button(this);
			nameOkButton.setText(ResourceHolder.resources
					.getString(R.string.ok));
			nameOkButton
					.setBackgroundResource(R.drawable.bind_button);
			nameOkButton.setTextColor(Color.WHITE);
			nameOkButton.setWidth(buttonWidth);
			LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
					buttonWidth, LayoutParams.WRAP_CONTENT);
			buttonParams.rightMargin = 10;
			nameOkButton.setLayoutParams(buttonParams);
			buttonLayout.addView(nameOkButton);

			nameCancelButton = new Button(this);
			int cancelVisible = cancellable ? View.VISIBLE : View.GONE;
			nameCancelButton.setVisibility(cancelVisible);
			nameCancelButton.setText(ResourceHolder.resources
					.getString(R.string.cancel));
			nameCancelButton.setBackgroundResource(R.drawable.logout_btn);
			nameCancelButton.setWidth(buttonWidth);
			buttonParams = new LinearLayout.LayoutParams(buttonWidth,
					LayoutParams.WRAP_CONTENT);
			nameCancelButton.setLayoutParams(buttonParams);
			buttonLayout.addView(nameCancelButton);
			// The cancel listener is set only when the dialog is built. The OK listener is set on
			// every call, at the end of the method.
			nameCancelButton.setOnClickListener(new DismissNameListener(this));

			popoveryLayout.addView(buttonLayout);

			frame.addView(popoveryLayout);

			RelativeLayout spaceLayout = new RelativeLayout(this);
			params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.BELOW, 104);
			params.topMargin = 5;
			spaceLayout.setLayoutParams(params);
			popoveryLayout.addView(spaceLayout);

			RelativeLayout popoveryHeadLayout = new RelativeLayout(this);
			popoveryHeadLayout
					.setBackgroundResource(R.drawable.popo_show_top);
			params = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			popoveryHeadLayout.setLayoutParams(params);
			nameTitleText = new TextView(this);
			nameTitleText.setTextSize(20f);
			nameTitleText.setTextColor(Color.WHITE);
			nameTitleText
					.setText(ResourceHolder.resources
							.getString(cancellable ? R.string.ge_name_edit
									: R.string.ge_name_title));
			params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			nameTitleText.setLayoutParams(params);
			popoveryHeadLayout.addView(nameTitleText);

			frame.addView(popoveryHeadLayout);
			if (BasicDataManager.geName != null
					&& !"".equals(BasicDataManager.geName)) {
				nameInput.setText(BasicDataManager.geName);
			}
			// Puts the cursor after any name that was filled in.
			nameInput.setSelection(nameInput.getEditableText().toString()
					.length());
			nameDialog.setContentView(frame);
			nameDialog.setCancelable(cancellable);
			nameDialog.setCanceledOnTouchOutside(cancellable);
		} else {
			nameTitleText
					.setText(ResourceHolder.resources
							.getString(cancellable ? R.string.ge_name_edit
									: R.string.ge_name_title));
			nameOkButton.setText(ResourceHolder.resources
					.getString(R.string.ok));
			nameCancelButton.setText(ResourceHolder.resources
					.getString(R.string.cancel));
			nameDialog.setCanceledOnTouchOutside(cancellable);
			nameDialog.setCancelable(cancellable);
			int cancelVisible = cancellable ? View.VISIBLE : View.GONE;
			nameCancelButton.setVisibility(cancelVisible);
			// Hides the error line and spinner left over from an earlier failed attempt.
			nameStatusLayout.setVisibility(View.GONE);
			nameLoadingIcon.setVisibility(View.GONE);
			nameErrorText.setVisibility(View.GONE);
			if (BasicDataManager.geName != null
					&& !"".equals(BasicDataManager.geName)) {
				nameInput.setText(BasicDataManager.geName);
			}
			nameInput.setSelection(nameInput.getEditableText().toString()
					.length());
		}
		nameOkButton.setOnClickListener(new NameSubmitListener(this, cancellable));
		nameDialog.show();
	}

	/**
	 * A null argument adds nothing and only retries the flush. While broadcastBusy is not 0,
	 * bundles build up in the queue. Once it is back to 0, everything queued leaves together in
	 * one intent, as the ArrayList extra "bundle".
	 */
	public final void sendBundleBroadcast(Bundle b) {
		if (b != null) {
			bundleQueue.add(b);
		}

		if (broadcastBusy == 0 && !bundleQueue.isEmpty()) {
			// The copy fixes which bundles are sent. Bundle does not override equals, so removeAll
			// drops exactly those objects, and bundles added meanwhile stay queued for the next
			// flush.
			ArrayList<Bundle> list = new ArrayList<Bundle>(bundleQueue);
			bundleQueue.removeAll(list);

			Intent intent = new Intent("im.gexin.action");
			intent.putParcelableArrayListExtra("bundle", list);
			// Marked busy before sending, so calls made before something resets it to 0 only
			// queue.
			broadcastBusy = 1;
			sendBroadcast(intent);
		}
	}

	/**
	 * The most recent cmd 19 or cmd 20 bundle from handleIntent. It is kept whether or not it has
	 * been broadcast.
	 */
	Bundle pendingBundle = null;
	private Queue<Bundle> bundleQueue = new ConcurrentLinkedQueue<Bundle>();
	int broadcastBusy = 0;

	public Handler uiHandler = new MainActivityHandler(this);

	/**
	 * 用户返回键页面跳转路径记录
	 */
	ArrayList pageStack = new ArrayList();

	/**
	 * Passed into the SendMessageTask that onResume builds when pendingStart is set.
	 */
	public String sessionUser;
	public String sessionToken;

	public Dialog startupDialog;

	public SettingsActivity settingsPage;

	public ChatsFragment chatsPage;
	public ContactsPage contactsPage;
	public DataStatisticsPage statisticsPage;
	/**
	 * Must not be null before onBackPressed, onPrepareOptionsMenu or the stopped branch of
	 * onResume uses it. The first onResume sets it to chatsPage.
	 */
	IndicatorView currentPage;
	public boolean flag;
	public ChatContentsPage chatContentsPage;
	public NewMsgPage newMsgPage;
	public DialPage callPage;

	/**
	 * Changes only the field, not the content view. onBackPressed uses it after sending the user
	 * home, so a later onResume that reaches its stopped branch shows the chats page.
	 */
	public void showChatsPage() {
		currentPage = chatsPage;
	}

	public IndicatorView getCurrentPage() {
		return currentPage;
	}

	/**
	 * Created and shown by menu item 16, and dismissed by onResume if it is still showing.
	 */
	public ProgressDialog updateDialog;

	/**
	 * Builds, without showing, the shared progressDialog that the register and bind callbacks
	 * dismiss. Each call replaces the previous instance.
	 */
	public void createUpdateProgress() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(ResourceHolder.resources
				.getString(R.string.processing));
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(true);
	}

	public ProgressDialog progressDialog;

	/**
	 * RegisterConfirmListener handles the confirm button and DismissRegisterListener the other
	 * one. The dialog is rebuilt on each call.
	 */
	public void showRegisterDialog() {
		registerDialog = PopupDialogs
				.buildConfirmDialog(
						this,
						ResourceHolder.resources.getString(R.string.gexin_tips),
						ResourceHolder.resources.getString(R.string.register_sina_message),
						new RegisterConfirmListener(this),
						new DismissRegisterListener(this));
		registerDialog.show();

	}

	public Dialog registerDialog;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (sinaAuthHelper != null) {
			this.sinaAuthHelper.authorizeCallBack(requestCode, resultCode, data);
		}

		if (resultCode == RESULT_OK) {
			if (requestCode == 2) {
				this.chatContentsPage.handleActivityResult(requestCode, resultCode,
						data);
			} else if (requestCode == 7) {
				this.newMsgPage.onPickResult(requestCode, resultCode, data);
			} else if (requestCode == 12 || requestCode == 15 || requestCode == 17) {
				handleCropResult(requestCode, resultCode, data);
			} else {
				// The other codes need a non-null data intent. This covers the crop results 11, 14
				// and 18 and the gallery results 13, 16 and 19.
				if (data != null) {
					switch (requestCode) {
					case 6:
					case 8:
					case 9:
					case 10:
						this.newMsgPage.onPickResult(requestCode, resultCode,
								data);
						break;
					case 1:
					case 3:
					case 4:
					case 5:
						this.chatContentsPage.handleActivityResult(requestCode,
								resultCode, data);
						break;
					case 11:
					case 12:
					case 13:
					case 14:
					case 15:
					case 16:
					case 17:
					case 18:
					case 19:
						handleCropResult(requestCode, resultCode, data);
						break;
					}
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		if (this.currentPage.equals(this.chatsPage)
				|| this.currentPage.equals(this.contactsPage)
				|| this.currentPage.equals(this.settingsPage)
				|| this.currentPage.equals(this.callPage)) {
			if (this.currentPage.equals(this.contactsPage)) {
				if (contactsPage.searchEdit.getEditableText().length() != 0
						|| contactsPage.filterVisible) {
					if (contactsPage.searchEdit.getEditableText().length() != 0) {
						contactsPage.searchEdit.setText("");
					}
					contactsPage.hideFilterPanel();
					return;
				}
			} else if (this.currentPage.equals(this.callPage)) {
				if (callPage.multiSelectMode) {
					callPage.exitMultiSelect();

					return;
				}
				if (callPage.inputField.getEditableText() != null
						&& callPage.inputField.getEditableText().length() > 0) {
					callPage.inputField.setText("");
					return;
				}
				if (callPage.isDialVisible()) {
					callPage.hideDialPad();
					callPage.dialButton.setText(ResourceHolder.resources
							.getString(R.string.dialshow));
					return;
				}
			} else if (this.currentPage.equals(this.chatsPage)) {
				if (this.chatsPage.searchEdit.getEditableText().length() != 0) {
					this.chatsPage.searchEdit.setText("");
					return;
				} else if (this.chatsPage.filterOpen) {
					this.chatsPage.resetFilter();
					return;
				}
			} else if (this.currentPage.equals(this.settingsPage)) {
			}
			// A second press on the same page within 3000 ms sends the user home. For example,
			// presses at 0 and 2500 ms on the chats page go home, while presses at 0 and 3500 ms
			// show the toast again and restart the timer. Moving to another page in between also
			// restarts it.
			if (exitPending
					&& System.currentTimeMillis() - lastBackPressTime < 3000L
					&& exitPage.equals(currentPage)) {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addCategory(Intent.CATEGORY_HOME);
				// The home screen is brought forward; this activity is not finished.
				startActivity(intent);
				showChatsPage();
			} else {
				if (exitToast == null) {
					exitToast = Toast.makeText(
							this,
							ResourceHolder.resources
									.getString(R.string.prepare_again_exit),
							Toast.LENGTH_SHORT);
				}
				exitToast.show();
				exitPending = true;
				lastBackPressTime = System.currentTimeMillis();
				exitPage = currentPage;
			}
		} else if (this.currentPage.equals(this.chatContentsPage)) {
			// Playback stops and cached bitmaps are freed on every back press here, even one that
			// only closes the face panel.
			chatContentsPage.stopPlayback();
			chatContentsPage.recycleCachedBitmaps();
			if (chatContentsPage.faceLayoutShown) {
				chatContentsPage.faceLayoutShown = false;
				this.chatContentsPage.faceLayout.setVisibility(View.GONE);
				// When the face panel closes with empty input, no MMS attachment and a
				// conversation that is not blocked, the talk-send button replaces the send button.
				// Its background follows freeMode.
				if (chatContentsPage.inputEdit.getText().length() == 0
						&& chatContentsPage.mmsBottomLayout.getVisibility() != View.VISIBLE
						&& !chatContentsPage.currentConversation.isBlocked()) {
					chatContentsPage.sendButton.setVisibility(View.GONE);
					chatContentsPage.talkSendButton
							.setVisibility(View.VISIBLE);
					chatContentsPage.talkSendButton
							.setBackgroundResource(chatContentsPage.freeMode ? R.drawable.talksend_btn_free
									: R.drawable.talksend_btn_no_free);
				}
			} else {
				// Back from a chat always returns to page 2 and does not read pageStack.
				switchPage(0, 2);
				if (AppConfig.guideBackToChatsPending) {
					AppConfig.guideBackToChatsPending = false;
					SharedPreferences shared = getSharedPreferences(
							"locale.gexin.im", Context.MODE_MULTI_PROCESS);
					int firstBackChatsMainPageFromChatContentsPage = shared
							.getInt(
									"firstBackChatsMainPageFromChatContentsPage",
									0);
					// The stored flag changes from 0 to 1 the first time, so the guide appears
					// once per preference file.
					if (firstBackChatsMainPageFromChatContentsPage == 0) {
						DialogHelper.getInstance().showRightGuide(
								chatsPage.rootView.getTop());
						shared
								.edit()
								.putInt(
										"firstBackChatsMainPageFromChatContentsPage",
										1).commit();
					}
				}
			}
		} else if (this.currentPage.equals(this.newMsgPage)) {
			// The first back press clears the recipient text and the face panel. Once both are
			// empty, the next press leaves the page.
			if ((newMsgPage.contactNameEdit.getText() == null || ""
					.equals(newMsgPage.contactNameEdit.getText().toString()))
					&& !newMsgPage.faceShown) {
				switchPage(0, this.popPageId());
			} else {
				newMsgPage.hideFace();
				newMsgPage.contactNameEdit.setText("");
				newMsgPage.faceShown = false;
			}
		} else if (this.legacyInvitePage != null
				&& this.currentPage.equals(this.legacyInvitePage)) {
			// The page is recycled here, before switchPage. The switch's own cleanup for 160 does
			// not run, because currentId is 0.
			this.legacyInvitePage.recycle();
			this.legacyInvitePage = null;
			switchPage(0, this.popPageId());
			chatsPage.toggleFilter();
		} else if (this.myCardPage != null
				&& this.currentPage.equals(this.myCardPage)) {
			switchPage(0, this.popPageId());
		} else if (this.myCardEditPage != null
				&& this.currentPage.equals(this.myCardEditPage)) {

			// This page, friendCardEditPage and contactEditPage decide for themselves whether and where
			// to go on back.
			myCardEditPage.confirmExit();

		} else if (this.friendCardPage != null
				&& this.currentPage.equals(this.friendCardPage)) {
			switchPage(0, this.popPageId());
		} else if (this.friendCardEditPage != null
				&& this.currentPage.equals(this.friendCardEditPage)) {

			friendCardEditPage.confirmExit();

		} else if (this.onlineCardPage != null
				&& this.currentPage.equals(this.onlineCardPage)) {
			switchPage(0, this.popPageId());
		} else if (this.phoneCardPage != null
				&& this.currentPage.equals(this.phoneCardPage)) {
			switchPage(0, this.popPageId());
		} else if (this.contactEditPage != null
				&& this.currentPage.equals(this.contactEditPage)) {

			contactEditPage.handleBack();
		} else if (this.invitePage != null
				&& this.currentPage.equals(this.invitePage)) {
			switchPage(0, this.popPageId());
		} else if (this.weiboPage != null
				&& this.currentPage.equals(this.weiboPage)) {
			// Each of the two switches that differs from BasicDataManager is sent as cmd 41, with
			// item 1 or 2 and the new value, before the page is left.
			if (this.weiboPage.sixinOn != BasicDataManager.getInstance()
					.isSixinOn()) {
				Bundle b = new Bundle();
				b.putInt("cmd", 41);
				b.putBoolean("value", weiboPage.sixinOn);
				b.putInt("item", 1);
				sendBundleBroadcast(b);
			}
			if (this.weiboPage.newspaperOn != BasicDataManager.getInstance()
					.isNewspaperOn()) {
				Bundle b = new Bundle();
				b.putInt("cmd", 41);
				b.putBoolean("value", weiboPage.newspaperOn);
				b.putInt("item", 2);
				sendBundleBroadcast(b);
			}
			switchPage(0, this.popPageId());
		} else if (this.taobaoPage != null
				&& this.currentPage.equals(this.taobaoPage)) {
			// Selections are saved before leaving. Unlike leaving through switchPage(162, ...),
			// the page object is kept.
			taobaoPage.saveSelections();
			switchPage(0, this.popPageId());
		} else {
			switchPage(0, this.popPageId());
		}

	}

	/**
	 * Read by initSettingsPage to decide whether to open page 160.
	 */
	boolean pendingRedirect = false;

	/**
	 * Returns the newest id without removing it, or 2 when the stack is empty.
	 */
	public int peekPageId() {
		int size = pageStack.size();
		if (size != 0) {
			return (Integer) pageStack.get(size - 1);
		} else {
			return 2;
		}
	}

	/**
	 * Takes the newest id. If that id is 2, 48, 72 or 104, the whole stack is cleared. [48, 131,
	 * 159] pops 159, then 131, then 48, which empties it. [157, 104] pops 104 and drops 157 with
	 * it. An empty stack gives 2.
	 */
	public int popPageId() {
		int size = pageStack.size();
		if (size != 0) {
			int target = (Integer) pageStack.get(size - 1);

			// the main pages end the back path
			if (target == 2
					|| target == 48
					|| target == 72
					|| target == 104) {
				pageStack.clear();
			} else {
				pageStack.remove(size - 1);
			}

			return target;
		}
		return 2;
	}

	public ArrayList pendingPages = new ArrayList();

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		DisplayMetrics localDisplayMetrics = ResourceHolder.resources
				.getDisplayMetrics();
		AppConfig.displayHeight = localDisplayMetrics.heightPixels;
		AppConfig.displayWidth = localDisplayMetrics.widthPixels;

		loadIconSizes();

		// Landscape gives the face grids 9 columns and half the display height; a 480 px tall
		// display gives 240 px. Portrait uses 6 columns and the intrinsic height of face_atta_bg.
		if (getResources().getConfiguration().orientation == 2) {
			if (chatContentsPage != null) {
				chatContentsPage.faceGrid.setNumColumns(9);
				chatContentsPage.setFaceHeight((int) (AppConfig.displayHeight * 0.5));
			}
			if (newMsgPage != null) {
				newMsgPage.faceGrid.setNumColumns(9);
				newMsgPage.setFaceHeight((int) (AppConfig.displayHeight * 0.5));
			}
			// Follows the same 30% landscape and 50% portrait split that showWelcomeDialogIfNew
			// applies when it builds the container.
			if (updateLogContainer != null) {
				updateLogContainer.getLayoutParams().height = (int) (AppConfig.displayHeight * 0.3);
			}
		} else if (getResources().getConfiguration().orientation == 1) {
			if (chatContentsPage != null) {
				chatContentsPage.faceGrid.setNumColumns(6);
				chatContentsPage.setFaceHeight(ResourceHolder.resources
						.getDrawable(R.drawable.face_atta_bg)
						.getIntrinsicHeight());
			}
			if (newMsgPage != null) {
				newMsgPage.faceGrid.setNumColumns(6);
				newMsgPage
						.setFaceHeight(ResourceHolder.resources.getDrawable(
								R.drawable.face_atta_bg).getIntrinsicHeight());
			}
			if (updateLogContainer != null) {
				updateLogContainer.getLayoutParams().height = (int) (AppConfig.displayHeight * 0.5);
			}
		}

		if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {

		} else if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {

		}

		refreshPages();

	}

	@Override
	protected final void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		getWindow().setBackgroundDrawable(
				getResources().getDrawable(R.drawable.color_transparent_background));
		ResourceHolder.resources = getResources();
		Configuration config = ResourceHolder.resources.getConfiguration();
		DisplayMetrics dm = ResourceHolder.resources.getDisplayMetrics();
		SharedPreferences shared = getSharedPreferences("locale.gexin.im", Context.MODE_MULTI_PROCESS);
		AppConfig.language = shared.getString("langauge", "default");
		AppConfig.country = shared.getString("country", "default");
		// Both default to 0, which playAlert treats as on.
		AppConfig.ringSetting = shared.getInt("ring", 0);
		AppConfig.vibratorSetting = shared.getInt("vibrator", 0);
		AppConfig.autostart = shared.getBoolean("autostart", true);
		// "default" means follow the system locale. Only "zh" keeps the country, so stored "zh"
		// and "TW" give zh_TW, while "en" and "US" give plain "en".
		if (AppConfig.language.equals("default")) {
			AppConfig.language = config.locale.getLanguage();
			AppConfig.country = config.locale.getCountry();
		}
		if (AppConfig.language.equals("zh")) {
			config.locale = new Locale(AppConfig.language, AppConfig.country);
		} else {
			config.locale = new Locale(AppConfig.language);
		}
		ResourceHolder.resources.updateConfiguration(config, dm);
		AppConfig.displayHeight = dm.heightPixels;
		AppConfig.displayWidth = dm.widthPixels;
		AppConfig.densityDpi = dm.densityDpi;

		menuUpdateText = ResourceHolder.resources
				.getString(R.string.menu_update);
		menuDeleteAllText = ResourceHolder.resources
				.getString(R.string.delete_all);
		menuExitText = ResourceHolder.resources.getString(R.string.menu_exit);
		appNameText = ResourceHolder.resources.getString(R.string.app_name);
		menuCallText = ResourceHolder.resources.getString(R.string.menu_call);
		menuSettingsText = ResourceHolder.resources
				.getString(R.string.settings_sms);
		menuBlacklistText = ResourceHolder.resources
				.getString(R.string.blackList);
		menuUnblacklistText = ResourceHolder.resources
				.getString(R.string.un_blacklist);
		menuDelCallLogText = ResourceHolder.resources
				.getString(R.string.del_calllog_menu);
		menuNewContactText = ResourceHolder.resources
				.getString(R.string.menu_new_contact);
		menuCallManageText = ResourceHolder.resources
				.getString(R.string.call_manage);
		menuModifyCardText = ResourceHolder.resources
				.getString(R.string.menu_modify_card);
		menuSendCardText = ResourceHolder.resources
				.getString(R.string.menu_send_mycard);
		menuModifyFriendCardText = ResourceHolder.resources
				.getString(R.string.menu_modify_friendcard);
		menuDelFriendCardText = ResourceHolder.resources
				.getString(R.string.menu_del_friendcard);
		menuSendFriendCardText = ResourceHolder.resources
				.getString(R.string.menu_send_friendcard);
		menuInviteText = ResourceHolder.resources
				.getString(R.string.menu_gexin_invite);
		menuContactsManageText = ResourceHolder.resources
				.getString(R.string.menu_contacts_manage);
		DialogHelper.getInstance().activity = this;
		registerReceiver(headsetReceiver, new IntentFilter(
				Intent.ACTION_HEADSET_PLUG));
		// Up to four streams at once on STREAM_MUSIC.
		GexinMainActivity.this.soundPool = new SoundPool(4,
				AudioManager.STREAM_MUSIC, 100);
		GexinMainActivity.this.soundIds = new HashMap();
		soundIds.put(1, GexinMainActivity.this.soundPool.load(this, R.raw.pop,
				1));
		// Set before any page is built, so the static accessor already works while the pages are
		// being created.
		instance = this;
		startupDialog = DialogHelper.getInstance().createLaunchDialog(this);
		startupDialog.show();

		// The AppConfig sizes are filled before any page is constructed.
		loadIconSizes();
		this.chatsPage = new ChatsFragment(this);
		this.contactsPage = new ContactsPage(this);
		this.settingsPage = new SettingsActivity(this);
		this.statisticsPage = new DataStatisticsPage();

		this.chatContentsPage = new ChatContentsPage(this);
		this.newMsgPage = new NewMsgPage(this);
		this.callPage = new DialPage(this);
		SmileyManager.init(this);

		// If page creation fails, initPages calls finish(), but the rest of onCreate still runs.
		initPages();

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		Log.d("GexinSdkDemo", "initializing sdk...");
		MessageManager.getInstance().initialize(this.getApplicationContext());
		weiboSdk = Weibo.getInstance("YOUR_WEIBO_APP_KEY", "http://www.vendor.example");

		// Runs last, after the SDK setup.
		createDataDirs();

	}

	@Override
	protected final void onDestroy() {
		super.onDestroy();
		if (exitToast != null) {
			exitToast.cancel();
		}
		DialogHelper.getInstance().clearInstance();
		unregisterReceiver(headsetReceiver);
		soundPool.release();
		deleteTempFiles();
		instance = null;
	}

	/**
	 * Builds the views of the seven core pages in a fixed order. An OutOfMemoryError or any
	 * exception finishes the activity, and the pages built before the failure are kept.
	 */
	final void initPages() {
		try {
			chatsPage.createView(this);
			contactsPage.createView(this);
			settingsPage.createView(this);
			statisticsPage.createView(this);
			chatContentsPage.createView(this);
			newMsgPage.createView(this);
			callPage.createView(this);
		} catch (OutOfMemoryError ex) {
			finish();
		} catch (Exception ex) {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_HOME) {
			newMsgPage.clearRecipients();
			callPage.exitMultiSelect();
			if (currentPage == callPage) {
				callPage.dialButton.setText(ResourceHolder.resources
						.getString(R.string.dialshow));
			}
		}
		if (keyCode == KeyEvent.KEYCODE_BACK && currentPage == settingsPage) {
			// The first child is compared by view id with the app info page's view. A match puts
			// settingsList back and consumes the key, so onBackPressed does not run.
			if (settingsPage.appInfoPage != null
					&& settingsPage.webviewLayout.getChildAt(0).getId() == settingsPage.appInfoPage
							.getIndicatorView().getId()) {
				settingsPage.webviewLayout.removeAllViews();
				settingsPage.webviewLayout.addView(settingsPage.settingsList);
				settingsPage.webviewLayout.invalidate();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Handled at once. Because handleIntent ends with setIntent(null), onResume does not act
		// on it again.
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	/**
	 * Cached in onCreate and refreshed by reloadStrings, so onPrepareOptionsMenu does not look
	 * strings up each time the menu opens.
	 */
	String menuUpdateText;
	String menuDeleteAllText;
	String menuExitText;
	String appNameText;
	String menuCallText;
	String menuSettingsText;
	String menuBlacklistText;
	String menuUnblacklistText;
	String menuDelCallLogText;
	String menuNewContactText;
	String menuCallManageText;
	String menuModifyCardText;
	String menuSendCardText;
	String menuModifyFriendCardText;
	String menuDelFriendCardText;
	String menuSendFriendCardText;
	String menuInviteText;
	String menuContactsManageText;

	/**
	 * Unlike refreshPages, this reaches every page that exists, lazily created ones included,
	 * passing 9 to each. It then refreshes the about texts and re-reads the menu strings with the
	 * current resources.
	 */
	public final void reloadStrings() {
		ResourceHolder.resources = getResources();
		exitToast = null;
		chatsPage.setCurrentPage(9);
		contactsPage.setCurrentPage(9);
		settingsPage.setCurrentPage(9);
		chatContentsPage.setCurrentPage(9);
		newMsgPage.setCurrentPage(9);
		callPage.setCurrentPage(9);
		statisticsPage.setCurrentPage(9);

		if (myCardPage != null) {
			myCardPage.setCurrentPage(9);
		}
		if (myCardEditPage != null) {
			myCardEditPage.setCurrentPage(9);
		}
		if (friendCardPage != null) {
			friendCardPage.setCurrentPage(9);
		}
		if (friendCardEditPage != null) {
			friendCardEditPage.setCurrentPage(9);
		}
		if (onlineCardPage != null) {
			onlineCardPage.setCurrentPage(9);
		}
		if (phoneCardPage != null) {
			phoneCardPage.setCurrentPage(9);
		}
		if (contactEditPage != null) {
			contactEditPage.setCurrentPage(9);
		}
		if (invitePage != null) {
			invitePage.setCurrentPage(9);
		}
		if (smsSettingsPage != null) {
			smsSettingsPage.setCurrentPage(9);
		}
		if (weiboPage != null) {
			weiboPage.setCurrentPage(9);
		}
		if (contactsBackupPage != null) {
			contactsBackupPage.setCurrentPage(9);
		}
		if (deleteChatsPage != null) {
			deleteChatsPage.setCurrentPage(9);
		}
		if (blacklistPage != null) {
			blacklistPage.setCurrentPage(9);
		}
		if (callManagerPage != null) {
			callManagerPage.setCurrentPage(9);
		}
		if (legacyInvitePage != null) {
			legacyInvitePage.setCurrentPage(9);
		}
		if (taobaoPage != null) {
			taobaoPage.setCurrentPage(9);
		}
		if (smsManagerPage != null) {
			smsManagerPage.setCurrentPage(9);
		}

		DialogHelper.getInstance().refreshAboutTexts();

		menuUpdateText = ResourceHolder.resources
				.getString(R.string.menu_update);
		menuDeleteAllText = ResourceHolder.resources
				.getString(R.string.delete_all);
		menuExitText = ResourceHolder.resources.getString(R.string.menu_exit);
		appNameText = ResourceHolder.resources.getString(R.string.app_name);
		menuCallText = ResourceHolder.resources.getString(R.string.menu_call);
		menuSettingsText = ResourceHolder.resources
				.getString(R.string.settings_sms);
		menuBlacklistText = ResourceHolder.resources
				.getString(R.string.blackList);
		menuUnblacklistText = ResourceHolder.resources
				.getString(R.string.un_blacklist);
		menuDelCallLogText = ResourceHolder.resources
				.getString(R.string.del_calllog_menu);
		menuNewContactText = ResourceHolder.resources
				.getString(R.string.menu_new_contact);
		menuCallManageText = ResourceHolder.resources
				.getString(R.string.call_manage);
		menuModifyCardText = ResourceHolder.resources
				.getString(R.string.menu_modify_card);
		menuSendCardText = ResourceHolder.resources
				.getString(R.string.menu_send_mycard);
		menuModifyFriendCardText = ResourceHolder.resources
				.getString(R.string.menu_modify_friendcard);
		menuDelFriendCardText = ResourceHolder.resources
				.getString(R.string.menu_del_friendcard);
		menuSendFriendCardText = ResourceHolder.resources
				.getString(R.string.menu_send_friendcard);
		menuInviteText = ResourceHolder.resources
				.getString(R.string.menu_gexin_invite);
		menuContactsManageText = ResourceHolder.resources
				.getString(R.string.menu_contacts_manage);
	}

	/**
	 * Until this is true, no options menu appears and handleIntent holds its cmd 19 and cmd 20
	 * bundles in pendingBundle.
	 */
	boolean ready;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case 16:
			Placeholder.doNothing(6L, 11L);
			Bundle requestData = new Bundle();
			// Asks for an update check with cmd 25, then shows the checking dialog, which is
			// created once and reused.
			requestData.putInt("cmd", 25);
			sendBundleBroadcast(requestData);
			if (updateDialog == null) {
				updateDialog = new ProgressDialog(this);
				updateDialog.setMessage(ResourceHolder.resources
						.getString(R.string.check_update));
			}
			updateDialog.show();
			break;
		case 6:
			Placeholder.doNothing(7L, 10L);
			DialogHelper.getInstance().showAboutDialog(this);
			break;
		case 7:
			Placeholder.doNothing(8L, 6L);
			DialogHelper.getInstance().showExitConfirm(this);
			break;
		case 13: {
			Placeholder.doNothing(10L, 12L);
			// For a blocked conversation the contact dialog opens instead of the dialler.
			if (chatContentsPage.currentConversation.isBlocked()) {
				chatContentsPage.showContactDialog(true);
				break;
			}
			String number = "";
			// The helper_no conversation dials support_tel instead of its own key.
			if (ResourceHolder.resources.getString(R.string.helper_no).equals(
					chatContentsPage.currentConversation.getKey())) {
				number = ResourceHolder.resources
						.getString(R.string.support_tel);
			} else {
				number = chatContentsPage.currentConversation.getKey();
			}
			// Leaving page 131 records it on pageStack, so back returns to the chat.
			switchPage(131, 1);
			callPage.setInput(number);
			break;
		}
		case 14: {
			// Without a helper conversation, page 27 opens with the mention text and a helper
			// recipient tag. With one, the chat page switches to it in place. The name and number
			// are read before setConversation replaces the current conversation.
			Conversation helperCon = ContactDirectory.getInstance()
					.getContactByPhone(
							ResourceHolder.resources.getString(R.string.weibo_helper_no));
			if (helperCon == null) {
				String text = DialogHelper.buildMentionPrefix(
						chatContentsPage.currentConversation.getDisplayName(),
						chatContentsPage.currentConversation.getKey());

				newMsgPage.setPendingText(text);
				switchPage(2, 27);
				newMsgPage.addContactTag(ResourceHolder.resources
						.getString(R.string.weibo_helper_no),
						ResourceHolder.resources.getString(R.string.weibo_helper));
			} else {
				String name = chatContentsPage.currentConversation
						.getDisplayName();
				String number = chatContentsPage.currentConversation.getKey();
				setConversation(helperCon);
				chatContentsPage.setCurrentPage(0);
				chatContentsPage.inputEdit.setText(DialogHelper
						.buildMentionPrefix(name, number));
			}
			break;
		}
		case 15:
			chatContentsPage.inputEdit.setText(BasicDataManager.inviteText);
			break;
		case 18:
			showDeleteCallLogDialog();
			break;
		case 19:
			// The page is created here because setPhone needs it before switchPage runs.
			if (contactEditPage == null) {
				contactEditPage = new NativeCardPage(this);
				contactEditPage.createView(this);
			}
			contactEditPage.setPhone("");
			switchPage(1, 157);
			break;
		case 20:
			blacklistDialog = PopupDialogs
					.buildConfirmDialog(
							this,
							ResourceHolder.resources
									.getString(R.string.blacklisted_nub),
							ResourceHolder.resources
									.getString(R.string.is_blacklist_menu),
							new BlockContactListener(this),
							new DismissBlacklistListener(this));
			blacklistDialog.show();
			break;
		case 21:
			// Unblocks the number at once, without a confirm dialog.
			BlacklistManager.getInstance().removePhone(
					chatContentsPage.currentConversation.getKey());
			break;
		case 22:
			if (callManagerPage == null) {
				callManagerPage = new CallManagerPage(this);
				callManagerPage.createView(this);
			}
			switchPage(1, 166);
			break;
		case 23:
			switchPage(151, 152);
			break;
		case 24:
			// Items 24 to 27 are offered only while myCardPage or friendCardPage is the current
			// page, so that page exists when they are chosen.
			myCardPage.shareCard();
			break;
		case 25:
			friendCardPage.openEditor();
			break;
		case 26:
			friendCardPage.showDeleteConfirm();
			break;
		case 27:
			friendCardPage.shareContactInfo();
			break;
		case 28:
			if (invitePage == null) {
				invitePage = new InvitePage(this);
				invitePage.createView(this);
			}
			switchPage(48, 158);
			break;
		case 29:
			if (contactEditPage == null) {
				contactEditPage = new NativeCardPage(this);
				contactEditPage.createView(this);
			}
			contactEditPage.setPhone("");
			switchPage(48, 157);
			break;
		case 30:
			if (contactsBackupPage == null) {
				contactsBackupPage = new ContactsBackupPage(this);
				contactsBackupPage.createView(this);
			}
			switchPage(48, 163);
			break;
		case 8:
			switchPage(2, 26);
			break;
		case 17:
			switchPage(131, 159);
			break;
		case 151:
			switchPage(104, 27);
			break;
		}

		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (exitToast != null) {
			exitToast.cancel();
		}
		this.stopped = true;
		fromExternalIntent = false;
	}

	Dialog blacklistDialog;

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (!ready) {
			return false;
		}
		menu.clear();
		if (this.currentPage.equals(this.chatsPage)) {
			menu.add(Menu.NONE, 16, 0, menuUpdateText).setIcon(
					R.drawable.menu_update);
			menu.add(Menu.NONE, 8, 0, menuDeleteAllText).setIcon(
					R.drawable.menu_delete);
			menu.add(Menu.NONE, 7, 0, menuExitText).setIcon(
					R.drawable.menu_exit);
		} else if (this.currentPage.equals(chatContentsPage)) {
			// With flag bit 3 set, an @ item replaces the call item. Its label uses appNameText
			// for the weibo helper conversation and the "ta" string for others.
			if (this.chatContentsPage.currentConversation != null
					&& this.chatContentsPage.currentConversation
							.hasFlagBit(3)) {
				menu.add(Menu.NONE, 14, 0, MessageFormat.format(
						ResourceHolder.resources.getString(R.string.at), "",
						chatContentsPage.currentConversation.getKey()
								.equals(
										ResourceHolder.resources
												.getString(R.string.weibo_helper_no)) ? appNameText
								: ResourceHolder.resources.getString(R.string.ta)))
						.setIcon(R.drawable.menu_at);
			} else {
				menu.add(Menu.NONE, 13, 0, menuCallText).setIcon(
						R.drawable.menu_call);
			}

			if (this.chatContentsPage.currentConversation != null
					&& !this.chatContentsPage.currentConversation.isBlocked()) {
				// The two helper numbers never get blacklist items. For other numbers, flag bit 7
				// picks between blacklisting and unblacklisting.
				if (!ResourceHolder.resources.getString(R.string.helper_no)
						.equals(
								this.chatContentsPage.currentConversation
										.getKey())
						&& !ResourceHolder.resources.getString(
								R.string.weibo_helper_no).equals(
								this.chatContentsPage.currentConversation
										.getKey())) {
					if (!this.chatContentsPage.currentConversation
							.hasFlagBit(7)) {
						menu.add(Menu.NONE, 20, 0, menuBlacklistText).setIcon(
								R.drawable.menu_blacklist);
					} else {
						menu.add(Menu.NONE, 21, 0, menuUnblacklistText)
								.setIcon(R.drawable.menu_unblacklist);
					}
				}
			}

			menu.add(Menu.NONE, 17, 0, menuSettingsText).setIcon(
					R.drawable.menu_settings);
		} else if (this.currentPage.equals(callPage)) {
			menu.add(Menu.NONE, 18, 0, menuDelCallLogText).setIcon(
					R.drawable.menu_delete);
			menu.add(Menu.NONE, 19, 0, menuNewContactText).setIcon(
					R.drawable.menu_add_contact);
			menu.add(Menu.NONE, 22, 0, menuCallManageText).setIcon(
					R.drawable.menu_call_settings);
		} else if (this.currentPage.equals(myCardPage)) {
			menu.add(Menu.NONE, 23, 0, menuModifyCardText).setIcon(
					R.drawable.menu_modify_card);
			menu.add(Menu.NONE, 24, 0, menuSendCardText).setIcon(
					R.drawable.menu_send_card);
		} else if (this.currentPage.equals(friendCardPage)) {
			menu.add(Menu.NONE, 25, 0, menuModifyFriendCardText).setIcon(
					R.drawable.menu_modify_card);
			menu.add(Menu.NONE, 26, 0, menuDelFriendCardText).setIcon(
					R.drawable.menu_delete);
			menu.add(Menu.NONE, 27, 0, menuSendFriendCardText).setIcon(
					R.drawable.menu_send_card);
		} else if (this.currentPage.equals(contactsPage)) {
			menu.add(Menu.NONE, 28, 0, menuInviteText).setIcon(
					R.drawable.menu_gexin_invite);
			menu.add(Menu.NONE, 29, 0, menuNewContactText).setIcon(
					R.drawable.menu_add_contact);
			menu.add(Menu.NONE, 30, 0, menuContactsManageText).setIcon(
					R.drawable.menu_contacts_manage);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	private boolean stopped;

	@Override
	protected void onResume() {
		super.onResume();

		show2Pages();

		Intent intent = new Intent(this, GexinMainService.class);
		intent.setAction("GexinMainService");
		startService(intent);

		inBackground = false;
		exitPending = false;

		showSmsDialogIfNeeded();

		// Clears the messages queued for the incoming-message popup and closes the popup if it is
		// open.
		if (MrReceiveMsgDialogActivity.pendingMessages != null) {
			MrReceiveMsgDialogActivity.pendingMessages.clear();
		}
		if (MrReceiveMsgDialogActivity.currentActivity != null) {
			MrReceiveMsgDialogActivity.currentActivity.finish();
		}

		// Cleared only after showSmsDialogIfNeeded has read it.
		if (SendSmsDialogActivity.pendingExtras != null) {
			SendSmsDialogActivity.pendingExtras.clear();
			SendSmsDialogActivity.pendingMsgIds.clear();
		}

		if (updateDialog != null && updateDialog.isShowing()) {
			updateDialog.dismiss();
		}

		if (pendingStart) {
			pendingStart = false;
			SendMessageTask smt = SendMessageTask.create(
					GexinMainService.instance, GexinMainService.instance.handler, -832213,
					sessionUser, sessionToken, -1);
			SmsPermissionManager.getInstance().handleDialogResult(smt);
		}

		if (pendingChatId > 0 && ContactDirectory.getInstance() != null) {
			Conversation gContact = ContactDirectory.getInstance()
					.getContactById(pendingChatId);
			if (gContact != null) {
				getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				currentPage = chatContentsPage;
				setConversation(gContact);
				setContentView(currentPage.getIndicatorView());
				chatContentsPage.setCurrentPage(0);
				currentPage.show();
				Request mTask = null;
				// The newest bubble in the chat's list is checked. If its task has been retried
				// more than once, the MMS dialog is shown.
				Contact localBubble = (Contact) chatContentsPage.adapter.items
						.get(chatContentsPage.adapter.items.size() - 1);
				mTask = localBubble.fetchTask();
				if (mTask != null && mTask.getRetryCount() > 1) {
					chatContentsPage.showMmsDialog(mTask);
				}
				Bundle bundle = new Bundle();
				bundle.putInt("cmd", 9);
				bundle.putInt("cID", gContact.getConversationId());
				bundle.putString("phone", gContact.getKey());
				sendBundleBroadcast(bundle);
				// Reset before the return, so the same conversation is not opened again on the
				// next resume. The return also skips intent handling.
				pendingChatId = -1;
				return;
			}
		}
		// When no intent opens a page, a page that was paused before is shown again after
		// setCurrentPage(8). The very first resume shows the chats page.
		if (!fromExternalIntent) {
			Intent pageIntent = this.getIntent();
			if (pageIntent == null || !handleIntent(pageIntent)) {
				if (this.stopped) {
					setContentView(currentPage.getIndicatorView());
					currentPage.setCurrentPage(8);
					currentPage.show();
				} else {
					currentPage = chatsPage;
					setContentView(currentPage.getIndicatorView());
					currentPage.show();
					fromExternalIntent = false;
				}
			}
		}
	}

	/**
	 * Updates the unread count on the call page and the unread badges on the other three main
	 * pages.
	 */
	public final void resumeAllPages() {
		this.callPage.updateUnreadCount();
		this.chatsPage.updateUnreadMsgBadge();
		this.contactsPage.updateUnreadBadge();
		this.settingsPage.updateUnreadBadge();
	}

	public final boolean isInBackground() {
		return inBackground;
	}

	@Override
	protected final void onStart() {
		super.onStart();
	}

	@Override
	protected final void onStop() {
		// An exception from super.onStop is swallowed, so inBackground is still set.
		try {
			super.onStop();
		} catch (Exception ex) {
		}
		inBackground = true;
	}

	/**
	 * Runs once per version string. On a mismatch with the stored "versionlog", which defaults to
	 * "1.0", it starts FirstLoginActivity, stores the new version and shows a welcome dialog. Its
	 * log area is 30% of the display height in landscape and 50% in portrait; an 800 px tall
	 * portrait display gives 400 px. Errors from show() are ignored.
	 */
	public void showWelcomeDialogIfNew() {
		String gexinVersion = "2.4.6";
		String oldGexinVersion = getSharedPreferences("locale.gexin.im", Context.MODE_MULTI_PROCESS)
				.getString("versionlog", "1.0");
		if (!oldGexinVersion.equals(gexinVersion)) {
			Intent intent = new Intent();
			intent.setClass(GexinMainActivity.this, FirstLoginActivity.class);
			startActivity(intent);
			SharedPreferences.Editor localEditor = getSharedPreferences(
					"locale.gexin.im", Context.MODE_MULTI_PROCESS).edit();
			localEditor.putString("versionlog", gexinVersion);
			localEditor.commit();
			BasicDataManager.version = gexinVersion;
			final Dialog dialog = new Dialog(this, R.style.Theme_CustomDialog1);
			RelativeLayout frame = new RelativeLayout(this);
			frame.setLayoutParams(new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			RelativeLayout popoveryLayout = new RelativeLayout(this);
			popoveryLayout.setId(100);
			popoveryLayout
					.setBackgroundResource(R.drawable.popup_show_bg);
			popoveryLayout.setLayoutParams(new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			// Kept in the field so onConfigurationChanged can resize it after a rotation.
			updateLogContainer = new RelativeLayout(this);
			updateLogContainer.setId(101);

			RelativeLayout.LayoutParams params;

			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				params = new RelativeLayout.LayoutParams(
						LayoutParams.FILL_PARENT,
						(int) (AppConfig.displayHeight * 0.3));
			} else {
				params = new RelativeLayout.LayoutParams(
						LayoutParams.FILL_PARENT,
						(int) (AppConfig.displayHeight * 0.5));
			}
			updateLogContainer.setLayoutParams(params);
			popoveryLayout.addView(updateLogContainer);
			updateLogContainer.addView(createUpdateLogView());

			LinearLayout buttonLayout = new LinearLayout(this);
			buttonLayout.setId(102);
			params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			params.topMargin = 20;
			params.addRule(RelativeLayout.ALIGN_BOTTOM, 100);
			params.addRule(RelativeLayout.BELOW, 101);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			buttonLayout.setLayoutParams(params);

			int buttonWidth = 0;
			// Covers calls made before displayWidth was filled in.
			if (0 == AppConfig.displayWidth) {
				AppConfig.displayWidth = getResources().getDisplayMetrics().widthPixels;
			}

			if (ResourceHolder.resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				buttonWidth = (int) (AppConfig.displayHeight * 0.35);
			} else {
				buttonWidth = (int) (AppConfig.displayWidth * 0.35);
			}
			// This local button is separate from the name dialog's nameOkButton field. Its width
			// is 35% of the shorter side, as in showNameDialog.
			Button nameOkButton = new Button(this);
			nameOkButton.setText(ResourceHolder.resources
					.getString(R.string.ok));
			nameOkButton
					.setBackgroundResource(R.drawable.bind_button);
			nameOkButton.setTextColor(Color.WHITE);
			nameOkButton.setWidth(buttonWidth);
			LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			buttonParams.rightMargin = 10;
			nameOkButton.setLayoutParams(buttonParams);
			nameOkButton
					.setOnClickListener(new DismissDialogListener(this, dialog));
			buttonLayout.addView(nameOkButton);
			popoveryLayout.addView(buttonLayout);

			frame.addView(popoveryLayout);

			RelativeLayout spaceLayout = new RelativeLayout(this);
			params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.BELOW, 102);
			params.topMargin = 5;
			spaceLayout.setLayoutParams(params);
			popoveryLayout.addView(spaceLayout);

			RelativeLayout popoveryHeadLayout = new RelativeLayout(this);
			popoveryHeadLayout
					.setBackgroundResource(R.drawable.popo_show_top);
			params = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			popoveryHeadLayout.setLayoutParams(params);
			TextView nameTitleText = new TextView(this);
			nameTitleText.setTextSize(20f);
			nameTitleText.setTextColor(Color.WHITE);
			nameTitleText
					.setText(ResourceHolder.resources
							.getString(R.string.welcome_to_use_gexin));
			params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			nameTitleText.setLayoutParams(params);
			popoveryHeadLayout.addView(nameTitleText);

			frame.addView(popoveryHeadLayout);
			dialog.setContentView(frame);
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
			// DismissRedirectListener runs however the dialog closes: by the button, by back or by
			// a touch outside.
			dialog.setOnDismissListener(new DismissRedirectListener(this));

			try {
				dialog.show();
			} catch (Exception e) {
			} catch (Error e) {
			}

		}
	}

	RelativeLayout updateLogContainer;

	View createUpdateLogView() {
		LayoutInflater inflater = LayoutInflater.from(this);
		// Inflated with a null root, so no parent layout params apply; the container placed above
		// decides its size.
		View innerView = inflater.inflate(R.layout.version_update_log, null);
		TextView logText = (TextView) innerView.findViewById(R.id.update_log);
		logText.setText(ResourceHolder.resources
				.getString(R.string.update_log));
		return innerView;
	}

	/**
	 * Closes the progress and unbind dialogs, confirms the registration, and redraws the settings
	 * page with setCurrentPage(0) if it is showing.
	 */
	public void registerSuccess() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		PopupDialogs
				.showMessage(
						this,
						ResourceHolder.resources.getString(R.string.gexin_tips),
						ResourceHolder.resources.getString(R.string.register_sina_ok));
		if (settingsPage.sinaUnbindProgress != null
				&& settingsPage.sinaUnbindProgress.isShowing()) {
			settingsPage.sinaUnbindProgress.dismiss();
		}
		if (currentPage == settingsPage) {
			settingsPage.setCurrentPage(0);
		}
	}

	/**
	 * If another page is showing, the contacts page opens with filter 4 selected. currentId 0
	 * means nothing is pushed. The weibo friend sync starts in either case.
	 */
	public void onBindSinaSuccess() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		Toast.makeText(
				this,
				ResourceHolder.resources.getString(R.string.bind_sina_ok),
				Toast.LENGTH_LONG).show();
		if (settingsPage.sinaUnbindProgress != null
				&& settingsPage.sinaUnbindProgress.isShowing()) {
			settingsPage.sinaUnbindProgress.dismiss();
		}
		if (currentPage != contactsPage) {
			switchPage(0, 48);
			contactsPage.selectFilter(4);
		}
		contactsPage.syncWeiboFriends();
	}

	/**
	 * Same cleanup as registerSuccess, but shows bind_sina_failed.
	 */
	public void onBindSinaFailed() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		PopupDialogs.showMessage(this, ResourceHolder.resources
				.getString(R.string.gexin_tips), ResourceHolder.resources
				.getString(R.string.bind_sina_failed));
		if (settingsPage.sinaUnbindProgress != null
				&& settingsPage.sinaUnbindProgress.isShowing()) {
			settingsPage.sinaUnbindProgress.dismiss();
		}
		if (currentPage == settingsPage) {
			settingsPage.setCurrentPage(0);
		}
	}

	/**
	 * Same cleanup as registerSuccess, but shows the account-or-password error.
	 */
	public void onAccountError() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		PopupDialogs.showMessage(this, ResourceHolder.resources
				.getString(R.string.gexin_tips), ResourceHolder.resources
				.getString(R.string.account_or_password_error));
		if (settingsPage.sinaUnbindProgress != null
				&& settingsPage.sinaUnbindProgress.isShowing()) {
			settingsPage.sinaUnbindProgress.dismiss();
		}
		if (currentPage == settingsPage) {
			settingsPage.setCurrentPage(0);
		}
	}

	/**
	 * Builds the shared progressDialog in the same way as createUpdateProgress.
	 */
	public void createUpdateProgressT() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(ResourceHolder.resources
				.getString(R.string.processing));
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(true);
	}

	public void createUpdateProgressU() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(ResourceHolder.resources
				.getString(R.string.processing));
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(true);
	}

	public void createUpdateProgressV() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(ResourceHolder.resources
				.getString(R.string.processing));
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(true);
	}

	/**
	 * Closes the progress and taobao dialogs, shows a long toast, and redraws the settings page if
	 * it is showing.
	 */
	public void onBindTaobaoFailed() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		Toast.makeText(
				this,
				ResourceHolder.resources
						.getString(R.string.bind_taobao_geturl_failed),
				Toast.LENGTH_LONG).show();
		if (settingsPage.taobaoDialog != null
				&& settingsPage.taobaoDialog.isShowing()) {
			settingsPage.taobaoDialog.dismiss();
		}
		if (currentPage == settingsPage) {
			settingsPage.setCurrentPage(0);
		}
	}

	public ProgressDialog processingDialog;

	/**
	 * The user's own avatar, scaled to avatarWidth by avatarHeight. loadAvatarBitmap writes it,
	 * and so does crop result 11.
	 */
	public Bitmap avatarBitmap;

	/**
	 * Closes the open dialogs first. The web view activity starts only when the bundle has a
	 * "url", and it receives the whole bundle as extras.
	 */
	public void openWebView(Bundle bundle) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (settingsPage.taobaoDialog != null
				&& settingsPage.taobaoDialog.isShowing()) {
			settingsPage.taobaoDialog.dismiss();
		}
		if (currentPage == settingsPage) {
			settingsPage.setCurrentPage(0);
		}
		String url = bundle.getString("url");
		if (url != null) {
			Intent i = new Intent();
			i.setClass(GexinMainActivity.this, GexinWebViewActivity.class);
			i.putExtras(bundle);
			startActivity(i);
		}
	}

	public void initWeibo() {
		// Kept in sinaAuthHelper so that onActivityResult can pass the SSO result back to it.
		sinaAuthHelper = new SsoHandler(this, weiboSdk);
		sinaAuthHelper.authorize(new WeiboAuthListener(this));
	}

	/**
	 * Shared by the whole photo chain. It points at the source image until a crop is launched, and
	 * at the crop's output file afterwards.
	 */
	Uri imageUri;
	/**
	 * Set by showPhotoSourceDialog to pick which chain in handleCropResult the photo goes through.
	 */
	int pickCameraRequest;
	int pickCropRequest;

	final int pickCamera = 1;
	final int pickGallery = 2;
	final int pickCrop = 3;

	Button imageButton;
	Button cameraButton;
	Dialog attachDialog;
	TextView titleText;
	/**
	 * Raw list of File objects that deleteTempFiles removes in onDestroy.
	 */
	List tempFiles = new ArrayList();

	/**
	 * Pages 104 and 152 use codes 12 and 13, page 154 uses 17 and 19, and page 157 uses 15 and 16.
	 * Any other pageId keeps the codes from the previous call. The dialog is built once and
	 * reused.
	 */
	public final void showPhotoSourceDialog(int pageId) {
		// request codes used by the camera and gallery entries
		switch (pageId) {
		case 104:
		case 152:
			pickCameraRequest = 12;
			pickCropRequest = 13;
			break;
		case 154:
			pickCameraRequest = 17;
			pickCropRequest = 19;
			break;
		case 157:
			pickCameraRequest = 15;
			pickCropRequest = 16;
			break;
		}
		RelativeLayout cameraItem = new RelativeLayout(this);
		RelativeLayout galleryItem = new RelativeLayout(this);
		if (attachDialog == null) {
			attachDialog = new Dialog(this, R.style.Theme_CustomDialog1);
			RelativeLayout frame = new RelativeLayout(this);
			frame.setLayoutParams(new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			RelativeLayout popoveryLayout = new RelativeLayout(this);
			popoveryLayout.setId(100);
			popoveryLayout
					.setBackgroundResource(R.drawable.popup_show_bg);
			popoveryLayout.setLayoutParams(new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			RelativeLayout itemsLayout = new RelativeLayout(this);
			itemsLayout.setId(101);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			params.leftMargin = 20;
			params.rightMargin = 20;
			itemsLayout.setLayoutParams(params);
			cameraItem.setId(1);
			cameraItem.setBackgroundResource(R.drawable.list_bg);
			cameraItem.setLayoutParams(new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			itemsLayout.addView(cameraItem);
			cameraButton = new Button(this);
			cameraButton.setBackgroundDrawable(null);
			ColorStateList textColors = ResourceHolder.resources
					.getColorStateList(R.color.contactlist_name_textview_color);
			cameraButton.setTextColor(textColors);
			// The button follows the row's pressed state for its text colors but is not clickable
			// itself, so taps reach the row.
			cameraButton.setDuplicateParentStateEnabled(true);
			cameraButton.setTextSize(20f);
			cameraButton.setClickable(false);
			params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			cameraButton.setLayoutParams(params);
			cameraItem.addView(cameraButton);
			ImageView cameraArrow = new ImageView(this);
			params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			cameraArrow.setLayoutParams(params);
			cameraItem.addView(cameraArrow);
			// A 2 px line. The ids 1, 2 and 3 stack the camera row, the line and the gallery row
			// vertically.
			DashedLine line = new DashedLine(this, null);
			line.setId(2);
			params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 2);
			params.addRule(RelativeLayout.BELOW, 1);
			line.setLayoutParams(params);
			itemsLayout.addView(line);
			galleryItem.setId(3);
			galleryItem.setBackgroundResource(R.drawable.list_bg);
			params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.BELOW, 2);
			galleryItem.setLayoutParams(params);
			itemsLayout.addView(galleryItem);
			imageButton = new Button(this);
			imageButton.setBackgroundDrawable(null);
			ColorStateList galleryTextColors = ResourceHolder.resources
					.getColorStateList(R.color.contactlist_name_textview_color);
			imageButton.setTextColor(galleryTextColors);
			imageButton.setDuplicateParentStateEnabled(true);
			imageButton.setTextSize(20f);
			imageButton.setClickable(false);
			params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			imageButton.setLayoutParams(params);
			galleryItem.addView(imageButton);
			ImageView galleryArrow = new ImageView(this);
			params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			galleryArrow.setLayoutParams(params);
			galleryItem.addView(galleryArrow);
			popoveryLayout.addView(itemsLayout);

			LinearLayout buttonLayout = new LinearLayout(this);
			buttonLayout.setId(102);
			params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			params.topMargin = 20;
			params.addRule(RelativeLayout.ALIGN_BOTTOM, 100);
			params.addRule(RelativeLayout.BELOW, 101);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			buttonLayout.setLayoutParams(params);

			RelativeLayout spaceLayout = new RelativeLayout(this);
			params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.BELOW, 102);
			params.topMargin = 5;
			spaceLayout.setLayoutParams(params);
			popoveryLayout.addView(spaceLayout);

			frame.addView(popoveryLayout);
			RelativeLayout popoveryHeadLayout = new RelativeLayout(this);
			popoveryHeadLayout
					.setBackgroundResource(R.drawable.popo_show_top);
			params = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			popoveryHeadLayout.setLayoutParams(params);
			titleText = new TextView(this);
			titleText.setTextSize(20f);
			titleText.setTextColor(Color.WHITE);
			params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			titleText.setLayoutParams(params);
			popoveryHeadLayout.addView(titleText);
			frame.addView(popoveryHeadLayout);
			attachDialog.setContentView(frame);
			attachDialog.setCanceledOnTouchOutside(true);
		}
		cameraItem.setOnClickListener(new AttachCameraListener(this));
		galleryItem.setOnClickListener(new PhotoGalleryListener(this));
		// The texts are set on every call, so they follow the current language.
		cameraButton.setText(ResourceHolder.resources
				.getString(R.string.atta_camera));
		imageButton.setText(ResourceHolder.resources
				.getString(R.string.atta_image));
		titleText.setText(ResourceHolder.resources
				.getString(R.string.change_contact_photo));
		attachDialog.show();
	}

	/**
	 * Deletes each listed file that still exists and then empties the list. A failed delete is
	 * ignored.
	 */
	public void deleteTempFiles() {
		if (!tempFiles.isEmpty()) {
			for (Iterator it = tempFiles.iterator(); it.hasNext();) {
				File tmp = (File) it.next();
				if (tmp.exists()) {
					tmp.delete();
				}
			}
			tempFiles.clear();
		}
	}

}
