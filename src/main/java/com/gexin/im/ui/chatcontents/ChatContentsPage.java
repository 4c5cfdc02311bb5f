/*
 * Runs the screen for one conversation. createView builds the widgets. setCurrentPage and onFling
 * fill them for currentConversation. User actions become command Bundles that go out through
 * GexinMainActivity.sendBundleBroadcast. Attachments picked in handleActivityResult get a 42×42
 * preview and wait as one Object[] {type, File} in pendingBundles until they are sent. Voice notes
 * are recorded with MediaRecorder into a file whose path MmsManager builds, and playback goes
 * through mediaPlayer plus a sensor listener guarded by sensorState. Most popups (avatar menu,
 * message menu, image preview, info dialogs) are built on first use and reused; createView must
 * run before any method that touches a widget, and currentConversation must be set before
 * setCurrentPage(0).
 */
package com.gexin.im.ui.chatcontents;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.gexin.im.GexinMainActivity;
import com.gexin.im.R;
import com.gexin.im.ui.AppConfig;
import com.gexin.im.ui.DialogHelper;
import com.gexin.im.ui.IndicatorView;
import com.gexin.im.ui.PopupDialogs;
import com.gexin.im.util.BitmapScaler;
import com.gexin.im.util.DateInfo;

import im.gexin.talk.contact2.BasicDataManager;
import im.gexin.talk.contact2.ContactSearch;
import im.gexin.talk.contact2.ContactDirectory;
import im.gexin.talk.contact2.MmsManager;
import im.gexin.talk.contact2.ResourceHolder;
import im.gexin.talk.contact2.UserProfileStore;
import im.gexin.talk.contact.Contact;
import im.gexin.talk.contact.Conversation;
import im.gexin.talk.contact.Recipient;
import im.gexin.talk.contact.Request;
import im.gexin.talk.contact.VCard;
import im.gexin.talk.task2.RandomIdGenerator;
import im.gexin.talk.media.AudioPart;
import im.gexin.talk.media.ImagePart;
import im.gexin.talk.media.MediaPart;
import im.gexin.talk.media.Paragraph;

import tina.core.contact.AvatarLoader;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The page is its own list scroll listener, its own GestureDetector listener and the list's touch
 * target. Through IndicatorView it exposes rootLayout and takes numbered refresh codes in
 * setCurrentPage.
 */
public class ChatContentsPage implements GestureDetector.OnGestureListener,
		View.OnTouchListener, AbsListView.OnScrollListener, IndicatorView {
	/**
	 * Static, so every page instance shares it. handleActivityResult reads it for request code 2
	 * and does nothing when it is null.
	 */
	static Uri pendingPhotoUri;

	public ImageView mmsImage;
	public TextView mmsTitle, mmsSize;
	public boolean faceLayoutShown;
	public GridView faceGrid;
	RelativeLayout photoBackground;
	ImageView avatarArrow;
	ImageButton photoButton;
	ImageView avatarGexinIcon;
	ImageView topbarOnIcon;
	Button menuViewButton;
	Button menuDeleteButton;
	ImageView freeIcon;
	/**
	 * Copies currentConversation.isOnline(). It picks the free or no-free backgrounds of both send
	 * buttons and the input hint, so it has to be updated before those widgets are restyled.
	 */
	public boolean freeMode;
	String holdToRecordText;
	String editHintFree, editHintNoFree;
	String speakingText;
	String clickToViewText;
	String clickToDownloadText;
	String recordingText;
	String bindWeiboHint;
	Button attaImageButton;
	Button attaCardButton;
	ContactPickerDialog helper;
	Dialog inviteDialog;
	boolean avatarMenuShown, avatarHintVisible;
	SoundLevelView soundLevelView;
	Dialog msgInfoDialog;
	View msgInfoView;
	TextView msgInfoText;
	RelativeLayout mmsItemsLayout;
	ScrollView mmsScrollView;
	public Dialog mmsDialog;
	MediaPlayer audioPlayer;
	Dialog contactChoiceDialog;
	PopupWindow avatarMenuWindow;
	PopupWindow msgMenuWindow;
	/**
	 * Position of currentConversation in conversations, or -1 when it is not in the list.
	 * updateArrows reads it, and each accepted swipe in onFling moves it by exactly one.
	 */
	private int currentIndex;
	AudioManager audioManager;
	private SensorManager sensorManager;
	String tipText;
	View freeShowView;
	TextView freeShowText, freeShowTitle;
	Button inviteFriendsButton;
	RelativeLayout freeShowLayout;
	public Dialog freeShowDialog;
	/**
	 * Set by onScroll only while the first row is visible, more history exists and no load is
	 * running. onScrollStateChanged acts on it once the list comes to rest.
	 */
	boolean atTopPending;
	/**
	 * True from requestHistory until setCurrentPage(5) clears it, so at most one history request
	 * is outstanding at a time.
	 */
	boolean loadingHistory;
	RelativeLayout callLayout, inviteLayout, saveContactLayout,
			viewInfoLayout;
	ImageView viewInfoIcon;
	TextView viewInfoText, callText, inviteText;
	/**
	 * recordFileName, recordFilePath, recordTargetId and recordEncrypted describe the voice note
	 * being made. startRecording fills them and clearRecordInfo resets all four.
	 */
	public String recordFileName;
	public String recordFilePath;
	public boolean recording;
	public long recordTargetId;
	public boolean recordEncrypted;
	/**
	 * Wall-clock millis at which stopRecording last stopped an active recorder.
	 */
	long recordStopTime;
	public RelativeLayout rootLayout;
	long lastActivityTime;
	private ImageView zoomImage;
	private ImageView imageSaveButton;
	private ImageView imageCloseButton;
	Dialog imageDialog;
	private RelativeLayout imageLayout;
	public ListView contentsList;
	public MessageAdapter adapter;
	public Conversation currentConversation;
	TextView titleText;
	ImageView leftArrow;
	ImageView rightArrow;
	public KeyboardAwareEditText inputEdit;
	public Button sendButton;
	public Button talkSendButton;
	public RelativeLayout mmsBottomLayout;
	RelativeLayout mmsPreviewLayout;
	RelativeLayout recordLayout;
	RelativeLayout soundLevelLayout;
	ImageView recordIcon;
	TextView recordTimeText;
	TextView speakNowText;
	public MediaPlayer mediaPlayer;
	MediaRecorder recorder;
	public RelativeLayout faceLayout;
	public ImageButton faceButton;
	/**
	 * Snapshot of ContactDirectory.getContacts(), refreshed by setCurrentPage codes 0, 6 and 7.
	 * Swipes and the arrows walk it by index.
	 */
	List conversations = new ArrayList<>();
	/**
	 * Entries of conversations with getSortOrder() > 0, not counting the current one. updateArrows
	 * highlights the side that holds them, and a swipe removes the conversation it lands on.
	 */
	public List unreadConversations = new ArrayList<>();
	/**
	 * Zero means no playback is set up. startPlayback acts only at 0, and stopPlayback acts only
	 * when it is non-zero and then forces it back to 0.
	 */
	public int sensorState = 0;
	/**
	 * Filled by loadScaledBitmap's explicit-size and fitted branches (not its screen-width
	 * branch). Each successful swipe in onFling recycles every entry that is still alive.
	 */
	public ArrayList loadedBitmaps = new ArrayList<>();
	int mediaIndex = 0;
	int sendDelayMs = 300;
	int recordDelayMs = 500;
	/**
	 * Gets message what=1 half a second after startRecording succeeds.
	 */
	Handler amplitudeHandler = new RecordTimerHandler(this);
	private SensorEventListener proximityListener = new ProximitySensorListener(this);
	private MediaPlayer.OnPreparedListener preparedListener = new PlaybackPreparedListener(this);
	private MediaPlayer.OnCompletionListener completionListener = new PlaybackCompletionListener(this);
	private MediaPlayer.OnErrorListener errorListener = new PlaybackErrorListener(this);
	/**
	 * Bitmaps registered through addCachedBitmap, each once, and recycled together by
	 * recycleCachedBitmaps.
	 */
	public ArrayList cachedBitmaps = new ArrayList<>();
	/**
	 * Holds at most one Object[] of {Integer type, File}, because addPendingSend clears the list
	 * before each add. Image picks use type 1, and request code 3 uses type 2.
	 */
	public List pendingBundles = new ArrayList<>();
	/**
	 * Gets an empty message from handleActivityResult when a camera photo is larger than 204800
	 * bytes.
	 */
	public Handler imageSizeHandler = new ImageCompressHandler(this);
	View.OnClickListener attaClickListener = new AttachClickListener(this);
	View.OnClickListener avatarClickListener = new AttachPanelClick(this);
	public Html.ImageGetter imageGetter = new EmojiImageGetter(this);
	/**
	 * Gets the command bundle from sendSmsReminder 5000 ms after a known message has been marked
	 * archived.
	 */
	public Handler resendHandler = new MessageDispatchHandler(this);
	GexinMainActivity activity;
	public GestureDetector gestureDetector;

	/**
	 * Each change of scroll state hides the soft keyboard and the smiley panel and resets the face
	 * button icon.
	 */
	@Override
	public void onScrollStateChanged(AbsListView absListView, int state) {
		((InputMethodManager)this.activity.getSystemService("input_method")).hideSoftInputFromWindow(this.inputEdit.getWindowToken(), 0);
		this.faceLayout.setVisibility(View.GONE);
		this.faceButton.setImageResource(R.drawable.face);
		// The voice button comes back only when nothing is typed, nothing waits in pendingBundles
		// and the conversation is not a group (isBlocked). Otherwise whatever send button is
		// showing stays.
		if ((this.inputEdit.getText().length() == 0) && (this.pendingBundles.isEmpty()) && (!this.currentConversation.isBlocked())) {
			this.sendButton.setVisibility(View.GONE);
			this.talkSendButton.setVisibility(View.VISIBLE);
			this.talkSendButton.setBackgroundResource(this.freeMode ? R.drawable.talksend_btn_free : R.drawable.talksend_btn_no_free);
		}
		// State 0 is the list's idle state. History is requested only after the list stops with
		// its first row showing, not on every scroll frame.
		if ((state == 0) && (this.atTopPending)) {
			requestHistory();
		}
	}

	@Override
	public final void onScroll(AbsListView absListView, int first, int visible, int total) {
		// Cleared on each callback, so the flag reflects only the latest position. For example,
		// first=0 with more history and no load running sets it, and first=3 leaves it false.
		this.atTopPending = false;
		if ((first == 0) && (canLoadHistory()) && (!this.loadingHistory)) {
			this.atTopPending = true;
		}
	}

	/**
	 * Stores only the activity and builds the gesture detector. No widget exists until createView
	 * runs.
	 */
	public ChatContentsPage(GexinMainActivity activityHandle) {
		this.activity = activityHandle;
		this.gestureDetector = new GestureDetector(this);
	}

	/**
	 * Builds a group avatar by drawing up to four member photos into the corners of a copy of
	 * avatar_group. Each photo is scaled to the size of avatar_group_default and set 2 px in from
	 * the edges. Returns null when the conversation has no participant array, and callers then
	 * show the plain avatar_group drawable.
	 */
	private Bitmap buildGroupAvatar(Context context, Conversation c) {
		Bitmap bitmap = null;
		Recipient[] rs = c.getParticipants();
		if (rs != null) {
			// decodeResource returns an immutable bitmap and Canvas needs a mutable one, so the
			// base is copied as ARGB_8888 first.
			bitmap = BitmapFactory.decodeResource(ResourceHolder.resources, R.drawable.avatar_group).copy(Bitmap.Config.ARGB_8888, true);
			Canvas canvas = new Canvas(bitmap);
			Drawable d = ResourceHolder.resources.getDrawable(R.drawable.avatar_group_default);
			int dWidth = d.getIntrinsicWidth();
			int dHeight = d.getIntrinsicHeight();

			float left = 0;
			float top = 0;
			// up to four member avatars, one in each corner
			for (int i = 0; i < rs.length && i < 4; i++) {
				switch (i) {
				case 0:
					left = 2;
					top = 2;
					break;
				case 1:
					// For example, a 100 px wide base and a 40 px tile give left = 100 - 40 - 2 =
					// 58, so the tile ends 2 px from the right edge. Corners 2 and 3 use the same
					// sum on the height.
					left = bitmap.getWidth() - dWidth - 2;
					top = 2;
					break;
				case 2:
					left = 2;
					top = bitmap.getHeight() - dHeight - 2;
					break;
				case 3:
					left = bitmap.getWidth() - dWidth - 2;
					top = bitmap.getHeight() - dHeight - 2;
					break;
				}
				// A member with no photo stream, or whose photo decodes to null, leaves that
				// corner showing the base image.
				InputStream is = AvatarLoader.getInstance().openPhotoStream(context, rs[i].getAddress());
				if (is != null) {
					try {
						Bitmap bm = DialogHelper.decodeScaledBitmap(is, dWidth, dHeight);
						if (bm != null) {
							canvas.drawBitmap(bm, left, top, null);
						}
					} finally {
						// The stream is closed even when decoding throws, and a failure while
						// closing is ignored.
						try {
							is.close();
						} catch (IOException e) {
						}
					}
				}
			}
		}
		return bitmap;
	}

	static void access$800(ChatContentsPage page, FileDescriptor fd) {
		page.playAudio(fd);
	}

	static void access$900(ChatContentsPage page, String filePath) {
		page.showImagePreview(filePath);
	}

	/**
	 * Builds the message-details popup content. showMessageInfo keeps the result in msgInfoView
	 * and, on later calls, rewrites only msgInfoText using the same text recipe, so the two must
	 * be changed together.
	 */
	private View buildMessageInfoView(Contact contact) {
		String name = contact.getDisplayName();
		String address = contact.getAddress();
		String type = ResourceHolder.resources.getString(R.string.type).concat(": ").concat(ResourceHolder.resources.getString(R.string.mms));
		// Relation 3 labels the contact as the sender. Every other value labels it as the
		// receiver.
		String relation = (contact.getRelation() == 3) ? ResourceHolder.resources
				.getString(R.string.sender) : ResourceHolder.resources.getString(R.string.receiver);
		String time = ResourceHolder.resources.getString(R.string.time).concat(": ").concat(DateInfo.formatFullDateTime(contact.getUpdateTime()));

		// The text is the type line, then relation and name, a tab, then the address only when it
		// differs from the name, then the time line. For example, name and address both "123" give
		// "…: 123\t" with nothing after the tab.
		String text = type.concat("\n").concat(relation).concat(": ").concat(name).concat("\t")
				.concat(name.equals(address) ? "" : address).concat("\n").concat(time);

		// The attachment size comes from getUnreadCount(). Its line is appended only when
		// formatFileSize returns a non-empty string.
		String total = DialogHelper.formatFileSize(contact.getUnreadCount(), true);

		if (!"".equals(total)) {
			text = text.concat("\n").concat(ResourceHolder.resources.getString(R.string.attachment_size)).concat(": ").concat(total);
		}

		// The outer layout fills the dialog and has two children: the bordered content box and,
		// added after it and so drawn on top, the title bar.
		RelativeLayout layout = new RelativeLayout(this.activity);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		layout.setLayoutParams(params);

		RelativeLayout contextLayout = new RelativeLayout(this.activity);
		contextLayout.setBackgroundResource(R.drawable.popup_show_bg);
		contextLayout.setLayoutParams(new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		this.msgInfoText = new TextView(this.activity);
		// Id 1 is the anchor for the BELOW rule of the empty guide TextView added next.
		this.msgInfoText.setId(1);
		this.msgInfoText.setTextSize(16);
		this.msgInfoText.setTextColor(-13815239);
		this.msgInfoText.setText(text);

		RelativeLayout.LayoutParams tParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		tParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
		tParams.bottomMargin = 15;
		tParams.topMargin= 15;
		tParams.leftMargin=10;
		this.msgInfoText.setLayoutParams(tParams);
		contextLayout.addView(this.msgInfoText);

		TextView guideTextView = new TextView(this.activity);
		guideTextView.setText("");
		RelativeLayout.LayoutParams gParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		gParams.addRule(RelativeLayout.BELOW, 1);
		guideTextView.setLayoutParams(gParams);
		contextLayout.addView(guideTextView);

		// The title layout has only CENTER_HORIZONTAL, so it sits at the top of the parent and
		// overlaps the top of the content box.
		layout.addView(contextLayout);

		RelativeLayout titleLayout = new RelativeLayout(this.activity);
		titleLayout.setBackgroundResource(R.drawable.popo_show_top);
		RelativeLayout.LayoutParams tlParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		tlParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
		titleLayout.setLayoutParams(tlParams);

		TextView titleText = new TextView(this.activity);
		titleText.setTextSize(20);
		titleText.setTextColor(Color.WHITE);
		titleText.setText(ResourceHolder.resources.getString(R.string.context_menu_msginfo));
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		titleParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
		titleText.setLayoutParams(titleParams);
		titleLayout.addView(titleText);

		layout.addView(titleLayout);

		return layout;
	}

	/**
	 * Builds the image preview on first use: a full-size TouchView showing the bitmap, a close
	 * button at its top left and a save button at its top right. showImagePreview keeps this
	 * layout and later replaces only the bitmap and the save listener.
	 */
	private RelativeLayout buildImagePreviewLayout(Bitmap bitmap) {
		RelativeLayout layout = new RelativeLayout(this.activity);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(params);

		this.zoomImage = new TouchView(this.activity, AppConfig.displayWidth, AppConfig.displayHeight);
		// Id 1 is the anchor for the ALIGN_TOP, ALIGN_LEFT and ALIGN_RIGHT rules of both buttons
		// below.
		this.zoomImage.setId(1);
		this.zoomImage.setImageBitmap(bitmap);
		RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		tvParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		this.zoomImage.setLayoutParams(tvParams);
		layout.addView(this.zoomImage);

		this.imageCloseButton = new ImageView(this.activity);
		this.imageCloseButton.setImageResource(R.drawable.close);
		this.imageCloseButton.setOnClickListener(new DialogDismissClickListener(this));
		RelativeLayout.LayoutParams iParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		iParams.leftMargin = 20;
		iParams.addRule(RelativeLayout.ALIGN_TOP, 1);
		iParams.addRule(RelativeLayout.ALIGN_LEFT, 1);
		this.imageCloseButton.setLayoutParams(iParams);
		layout.addView(this.imageCloseButton);

		this.imageSaveButton = new ImageView(this.activity);
		this.imageSaveButton.setImageResource(R.drawable.save);
		// The save listener captures this particular bitmap. That is why showImagePreview installs
		// a new listener each time it changes the image.
		this.imageSaveButton.setOnClickListener(new SaveBitmapClickListener(this, bitmap));
		RelativeLayout.LayoutParams sbParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		sbParams.rightMargin = 20;
		sbParams.addRule(RelativeLayout.ALIGN_TOP, 1);
		sbParams.addRule(RelativeLayout.ALIGN_RIGHT, 1);
		this.imageSaveButton.setLayoutParams(sbParams);
		layout.addView(this.imageSaveButton);

		return layout;
	}

	/**
	 * Plays a file descriptor on audioPlayer synchronously. reset returns the player to idle so
	 * setDataSource is accepted after an earlier clip. An IOException leaves the clip unplayed
	 * with no notice, and other exceptions from these calls reach the caller.
	 */
	void playAudio(FileDescriptor fd) {
		try {
			this.audioPlayer.reset();
			this.audioPlayer.setDataSource(fd);
			this.audioPlayer.prepare();
			this.audioPlayer.start();
		} catch (IOException e) {
		}
	}

	/**
	 * Shows filePath scaled to the screen width (loadScaledBitmap with width 0). A null path or an
	 * undecodable file shows the download_error toast instead.
	 */
	void showImagePreview(String filePath) {
		if (filePath == null) {
			Toast.makeText(this.activity, ResourceHolder.resources.getString(R.string.download_error),Toast.LENGTH_SHORT).show();
		} else {
			Bitmap bitmap = loadScaledBitmap(filePath, 0, 0, 0);
			if (bitmap == null) {
				Toast.makeText(this.activity, ResourceHolder.resources.getString(R.string.download_error), Toast.LENGTH_SHORT).show();
			} else {
				// The first call creates the dialog and layout. Later calls reuse both, so
				// zoomImage and imageSaveButton must keep pointing at the views inside that reused
				// layout.
				if (this.imageDialog == null) {
					this.imageDialog = new Dialog(this.activity, R.style.Theme_CustomDialog2);
					if (this.imageLayout == null) {
						this.imageLayout = buildImagePreviewLayout(bitmap);
					}
					this.imageDialog.setContentView(this.imageLayout);
					this.imageDialog.setCanceledOnTouchOutside(true);
					this.imageDialog.show();

				} else {
					this.zoomImage.setImageBitmap(bitmap);
					// A fresh listener binds the new bitmap, so saving stores the image now on
					// screen.
					this.imageSaveButton.setOnClickListener(new SaveBitmapAltClickListener(this, bitmap));
					this.imageDialog.show();
				}
			}
		}
	}

	/**
	 * Builds the content for freeShowDialog. showFreeShowDialog fills freeShowText and
	 * freeShowTitle and shows or hides inviteFriendsButton for each conversation.
	 */
	private View buildFreeShowView() {
		RelativeLayout layout = new RelativeLayout(this.activity);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		layout.setLayoutParams(layoutParams);

		this.freeShowLayout = new RelativeLayout(this.activity);
		this.freeShowLayout.setBackgroundResource(R.drawable.free_show);
		RelativeLayout.LayoutParams sParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		this.freeShowLayout.setLayoutParams(sParams);

		this.freeShowText = new TextView(this.activity);
		this.freeShowText.setTextSize(16);
		// Id 10 is what the invite button's BELOW rule refers to.
		this.freeShowText.setId(10);
		this.freeShowText.setTextColor(-1358355712);
		this.freeShowText.setGravity(Gravity.CENTER);
		this.freeShowText.setLineSpacing(1.1F, 1.1F);
		this.freeShowText.setText(ResourceHolder.resources.getString(R.string.free_show_t1));
		RelativeLayout.LayoutParams sText = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		sText.topMargin = 5;
		sText.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
		this.freeShowText.setLayoutParams(sText);
		this.freeShowLayout.addView(this.freeShowText);

		this.inviteFriendsButton = new Button(this.activity);
		this.inviteFriendsButton.setTextSize(16);
		// Starts hidden. showFreeShowDialog makes it visible only for conversations whose
		// isUnsent() is false.
		this.inviteFriendsButton.setVisibility(View.GONE);
		this.inviteFriendsButton.setTextColor(-16776961);
		this.inviteFriendsButton.setGravity(Gravity.CENTER);
		// Underlined HTML text on a null background makes the button look like a text link.
		this.inviteFriendsButton.setText(Html.fromHtml("<u>"
				+ ResourceHolder.resources.getString(R.string.invite_friends) + "</u>"));
		this.inviteFriendsButton.setBackgroundDrawable(null);
		this.inviteFriendsButton.setOnClickListener(new ClearTextDismissListener(this));
		RelativeLayout.LayoutParams iParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		iParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
		iParams.addRule(RelativeLayout.BELOW, this.freeShowText.getId());
		this.inviteFriendsButton.setLayoutParams(iParams);
		this.freeShowLayout.addView(this.inviteFriendsButton);

		layout.addView(this.freeShowLayout);

		this.freeShowTitle = new TextView(this.activity);
		this.freeShowTitle.setTextSize(20);
		this.freeShowTitle.setTextColor(Color.WHITE);
		this.freeShowTitle.setText(ResourceHolder.resources.getString(R.string.free_show_title));
		RelativeLayout.LayoutParams sTextParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		sTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
		this.freeShowTitle.setLayoutParams(sTextParams);
		layout.addView(this.freeShowTitle);
		return layout;
	}

	/**
	 * Resets and releases the recorder, then drops the reference. With no recorder it does
	 * nothing, so every error path can call it without checking first.
	 */
	private void releaseRecorder() {
		if (this.recorder != null) {
			this.recorder.reset();
			this.recorder.release();
			this.recorder = null;
		}
	}

	/**
	 * Starts an AMR voice note. On success, recording becomes true and amplitudeHandler gets
	 * message 1 after 500 ms. On any failure the recorder is released, a record_error toast shows,
	 * and recording is not set.
	 */
	final void startRecording() {
		try {
			// A fresh target id and the storage-mounted flag both feed buildFilePath below, and
			// they are kept in fields for later use of the note.
			this.recordTargetId = RandomIdGenerator.getInstance().nextId();
			this.recordEncrypted = MmsManager.getInstance().isStorageMounted();
			this.recorder = new MediaRecorder();
			// MediaRecorder requires this order: source, output format, encoder, then output file,
			// prepare and start. Calling them in another order throws IllegalStateException, which
			// the catch below turns into the error toast.
			this.recorder.setAudioSource(MediaRecorder.AudioSource.VOICE_RECOGNITION);
			this.recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			this.recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			// The file is named after the current time in millis plus ".amr", and buildFilePath
			// places it using the target id and storage flag set above.
			this.recordFileName = Long.toString(System.currentTimeMillis())+".amr";
			this.recordFilePath = MmsManager.buildFilePath(
					this.recordFileName, this.recordTargetId, this.recordEncrypted, true);
			File recordFile = new File(this.recordFilePath);
			// An existing file is reused. Otherwise it must be creatable, or recording is
			// abandoned before prepare.
			if ((recordFile.exists()) || (recordFile.createNewFile())) {
				this.recorder.setOutputFile(this.recordFilePath);
				this.recorder.prepare();
				this.recorder.start();
			} else {
				releaseRecorder();
				Toast.makeText(this.activity, ResourceHolder.resources.getString(R.string.record_error), Toast.LENGTH_SHORT).show();
				return;
			}
		} catch (Exception e) {
			releaseRecorder();
			Toast.makeText(this.activity, ResourceHolder.resources.getString(R.string.record_error), Toast.LENGTH_SHORT).show();
			return;
		}
		this.recording = true;

		Message message = new Message();
		message.what = 1;
		this.amplitudeHandler.sendMessageDelayed(message, 500);
	}

	/**
	 * Stamps recordStopTime, stops and releases the recorder, and clears recording. Without an
	 * active recorder it changes nothing, not even the recording flag.
	 */
	final void stopRecording() {
		if (this.recorder != null) {
			this.recordStopTime=System.currentTimeMillis();
			try {
				this.recorder.stop();
			} catch (RuntimeException e) {
				// stop() throws when no audio was captured yet; the short file is then dropped.
			}
			releaseRecorder();
			this.recording = false;
		}
	}

	/**
	 * Divides MediaRecorder.getMaxAmplitude(), the peak since the previous call, by 1350. For
	 * example, 13500 gives 10.0, and the 16-bit maximum of 32767 gives about 24.3. Returns 0 when
	 * there is no recorder.
	 */
	final double getSoundLevel() {
		if (this.recorder != null) {
			return this.recorder.getMaxAmplitude() / 1350.0D;
		}
		return 0.0d;
	}

	/**
	 * Creates mediaPlayer with the shared prepared, completion and error listeners. createView
	 * calls it first, and startPlayback attaches the same three listeners again to whichever
	 * player it uses.
	 */
	private void initMediaPlayer() {
		this.audioManager = ((AudioManager) this.activity.getSystemService("audio"));

		this.mediaPlayer = new MediaPlayer();
		this.mediaPlayer.setLooping(false);
		this.mediaPlayer.setOnPreparedListener(this.preparedListener);
		this.mediaPlayer.setOnCompletionListener(this.completionListener);
		this.mediaPlayer.setOnErrorListener(this.errorListener);
	}

	public Bitmap scaleBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
		return BitmapScaler.scaleBitmap(bitmap, maxWidth, maxHeight);
	}

	/**
	 * inSampleSize 2 halves each side, so a 2000×1500 file decodes to 1000×750, a quarter of the
	 * pixels. sendImageFile raises the value by one after each OutOfMemoryError.
	 */
	public Bitmap decodeSampledBitmap(File file, int sampleSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(file.getPath(), options);
	}

	/**
	 * Decodes filePath for display. If width and height are both not -1 and width is non-zero, the
	 * image is scaled to exactly width×height and rotated by rotate degrees. If width is 0, it is
	 * scaled uniformly to AppConfig.displayWidth wide. If either is -1, it is fitted with scaleBitmap
	 * to mmsPicWidth×mmsPicHeight and rotated. Returns null when the file can't be decoded or memory
	 * runs out.
	 */
	public final Bitmap loadScaledBitmap(String filePath, int width, int height, int rotate) {
		BitmapFactory.Options options1 = new BitmapFactory.Options();
		options1.inJustDecodeBounds = true;
		options1.inSampleSize = 1;
		// Bounds pass only. With inJustDecodeBounds set, no pixels are allocated, but outWidth and
		// outHeight are filled in, or set to -1 when the file is not a decodable image.
		BitmapFactory.decodeFile(filePath, options1);
		// The fallback of 1 keeps the scale divisions below from dividing by zero or by a negative
		// size. The full decode then returns null for such a file, and the method returns null.
		int entireWidth = options1.outWidth > 0 ? options1.outWidth : 1;
		int entireHeight = options1.outHeight > 0 ? options1.outHeight : 1;
		Bitmap bitmap1;
		try {
			if ((width != -1) && (height != -1)) {
				if (width != 0) {
					options1.inJustDecodeBounds = false;
					bitmap1 = BitmapFactory.decodeFile(filePath, options1);
					if (bitmap1 == null) {
						return null;
					}
					Matrix matrix = new Matrix();
					// For example, an 800×600 file asked for 200×100 is scaled by 0.25 and about
					// 0.167, so its aspect ratio changes. rotate then turns the scaled result.
					matrix.postScale((float) width / entireWidth, (float) height / entireHeight);
					matrix.postRotate(rotate);
					Bitmap bitmap3 = Bitmap
							.createBitmap(bitmap1, 0, 0, entireWidth, entireHeight, matrix, true);
					this.loadedBitmaps.add(bitmap3);
					// Results from this branch are tracked in loadedBitmaps so that a swipe to
					// another conversation can recycle them.
					return bitmap3;
				}
			} else {
				options1.inJustDecodeBounds = false;
				bitmap1 = BitmapFactory.decodeFile(filePath, options1);
				if (bitmap1 != null) {
					// The createBitmap that follows copies a mmsPicWidth×mmsPicHeight region, so the
					// scaled bitmap has to be at least that large on both axes.
					Bitmap bitmap3 = scaleBitmap(bitmap1, AppConfig.mmsPicWidth, AppConfig.mmsPicHeight);
					Matrix matrix = new Matrix();
					matrix.postRotate(rotate);
					Bitmap bitmap4 = Bitmap.createBitmap(bitmap3, 0, 0, AppConfig.mmsPicWidth,
							AppConfig.mmsPicHeight, matrix, true);
					this.loadedBitmaps.add(bitmap4);
					return bitmap4;
				}
				return null;
			}
			// width 0: fit the image to the screen width
			options1.inJustDecodeBounds = false;
			Bitmap bitmap2 = BitmapFactory.decodeFile(filePath, options1);
			if (bitmap2 == null) {
				return null;
			}
			// For example, displayWidth 480 and a 1200×900 image give rate 0.4 and a 480×360
			// result. On this path height and rotate are ignored, and the bitmap is not added to
			// loadedBitmaps.
			float rate = (float) AppConfig.displayWidth / entireWidth;
			Matrix matrix = new Matrix();
			matrix.postScale(rate, rate);
			return Bitmap
					.createBitmap(bitmap2, 0, 0, entireWidth, entireHeight, matrix, true);
		} catch (OutOfMemoryError e) {
		}
		// Reached after an OutOfMemoryError in any decode or copy above, so running out of memory
		// yields null instead of an error.
		return null;
	}

	@Override
	public View getIndicatorView() {
		// Null until createView has run.
		return this.rootLayout;
	}

	/**
	 * Inflates R.layout.popo and wires every widget and listener. Almost every other method uses
	 * the fields set here, so this must run before them. initMediaPlayer runs first so the player
	 * exists before any listener can fire.
	 */
	public View createView(Context context) {
		initMediaPlayer();
		this.rootLayout = ((RelativeLayout) LayoutInflater.from(context).inflate(
				R.layout.popo, null));

		speakingText = ResourceHolder.resources.getString(R.string.speaking);
		clickToViewText = ResourceHolder.resources.getString(R.string.click_to_view);
		clickToDownloadText = ResourceHolder.resources.getString(R.string.click_to_download);
		recordingText = ResourceHolder.resources.getString(R.string.recording);

		ImageButton imageButton = (ImageButton) this.rootLayout.findViewById(R.id.back);
		imageButton.setOnClickListener(new BackClickListener(this, context));

		this.titleText = ((TextView) this.rootLayout.findViewById(R.id.name));
		// The title is capped at 40% of the screen width, for example 192 px on a 480 px display.
		this.titleText.setMaxWidth((int) (AppConfig.displayWidth * 0.4D));

		this.titleText.setOnClickListener(new ShowListener(this));

		this.topbarOnIcon = ((ImageView) this.rootLayout.findViewById(R.id.name_on));

		this.rightArrow = ((ImageView) this.rootLayout.findViewById(R.id.right_arrow));
		this.leftArrow = ((ImageView) this.rootLayout.findViewById(R.id.left_arrow));

		this.freeIcon = ((ImageView) this.rootLayout.findViewById(R.id.free_icon));
		this.freeIcon.setOnClickListener(new ToggleVisibilityClick(this));

		this.photoBackground = ((RelativeLayout) this.rootLayout.findViewById(R.id.photo_bg));
		StateListDrawable sd = new StateListDrawable();

		sd.addState(new int[] { 16842910 }, ResourceHolder.resources
				.getDrawable(R.drawable.avatar_topbar));

		sd.addState(new int[] { 16842919 }, ResourceHolder.resources
				.getDrawable(R.drawable.avatar_topbar_sel));

		this.photoBackground.setBackgroundDrawable(sd);

		this.avatarArrow = ((ImageView) this.rootLayout.findViewById(R.id.avatar_click));

		this.avatarArrow.setOnClickListener(this.avatarClickListener);

		this.photoButton = ((ImageButton) this.rootLayout.findViewById(R.id.photo));
		this.photoButton.setOnClickListener(this.avatarClickListener);

		this.photoBackground.setOnClickListener(this.avatarClickListener);

		this.avatarGexinIcon = ((ImageView) this.rootLayout.findViewById(R.id.avatar_gexin));

		this.contentsList = ((ListView) this.rootLayout.findViewById(R.id.popo_list));
		this.contentsList.setOnScrollListener(this);
		this.contentsList.setOnTouchListener(new GestureTouchListener(this));

		this.adapter = new MessageAdapter();
		this.adapter.page = this;
		this.contentsList.setAdapter(this.adapter);
		// Normal transcript mode scrolls to the newest row on a data change only if the list
		// already shows its bottom.
		this.contentsList.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);

		this.faceButton = ((ImageButton) this.rootLayout.findViewById(R.id.face_button));
		this.faceButton.setTouchDelegate(new TouchDelegate(new Rect(10, 10, 10, 10), this.faceButton));

		this.faceButton.setOnClickListener(new KeyboardToggleClickListener(this, context));

		RelativeLayout targetLayout = (RelativeLayout) this.rootLayout
				.findViewById(R.id.popo_edit_layout);

		this.editHintFree = ResourceHolder.resources.getString(R.string.edit_input_a);
		this.editHintNoFree = ResourceHolder.resources.getString(R.string.edit_input_c);
		this.bindWeiboHint = ResourceHolder.resources.getString(R.string.please_bind_weibo);

		// The input box is made in code and added to popo_edit_layout. Its hint starts as the
		// free-mode text, and setCurrentPage, updateOnlineState and setInputEnabled replace it for
		// each conversation.
		this.inputEdit = new KeyboardAwareEditText(this,context);

		this.inputEdit.setId(134);
		RelativeLayout.LayoutParams ieParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		ieParams.addRule(RelativeLayout.ALIGN_LEFT, -1);
		ieParams.addRule(RelativeLayout.CENTER_VERTICAL);
		ieParams.setMargins(10, 2, 0, 2);
		this.inputEdit.setLayoutParams(ieParams);
		this.inputEdit.setBackgroundResource(R.drawable.edit_bg);
		this.inputEdit.setFreezesText(true);
		this.inputEdit.setPadding(10, AppConfig.inputPaddingTop, AppConfig.inputPaddingRight,
				AppConfig.inputPaddingBottom);
		this.inputEdit.setHint(this.editHintFree);
		this.inputEdit.setHintTextColor(ResourceHolder.resources.getColorStateList(R.drawable.color_edit_hint));
		this.inputEdit.setTextColor(-15790321);
		this.inputEdit.setMaxLines(3);
		this.inputEdit.setTextSize(18);
		this.inputEdit.setGravity(Gravity.CENTER_VERTICAL);
		this.inputEdit.setImeOptions(EditorInfo.IME_ACTION_SEND);
		this.inputEdit.setNextFocusUpId(135);
		this.inputEdit.addTextChangedListener(new InputTextWatcher(this));

		this.inputEdit.setOnTouchListener(new InputTouchListener(this));

		targetLayout.addView(this.inputEdit, ieParams);

		this.soundLevelLayout=((RelativeLayout) this.rootLayout.findViewById(R.id.popo_sound_level_layout));

		Drawable backgroundDrawable = ResourceHolder.resources.getDrawable(R.drawable.talksend_btn_enabled);

		Drawable gbDrawable = ResourceHolder.resources.getDrawable(R.drawable.greenbar);

		this.soundLevelView = new SoundLevelView(context);
		// The level bar's width is the screen width minus the voice button's width, for example
		// 480 - 80 = 400 px. setCurrentPage(14) recomputes it the same way.
		RelativeLayout.LayoutParams slParams = new RelativeLayout.LayoutParams(AppConfig.displayWidth
				- backgroundDrawable.getIntrinsicWidth(), gbDrawable.getIntrinsicHeight());
		slParams.addRule(RelativeLayout.ALIGN_LEFT, -1);
		slParams.addRule(RelativeLayout.ALIGN_BOTTOM, -1);
		this.soundLevelLayout.addView(this.soundLevelView, slParams);

		this.sendButton = ((Button) this.rootLayout.findViewById(R.id.send_button));
		this.sendButton.setGravity(Gravity.CENTER);
		this.sendButton.setOnClickListener(new SendMessageClickListener(this));

		this.talkSendButton = ((Button) this.rootLayout.findViewById(R.id.talk_send_button));

		// The first ':' in the hold-to-record label is replaced by a microphone image span.
		// setCurrentPage and onFling rebuild the label the same way whenever they reset it.
		Pattern p = Pattern.compile("(:)");

		this.holdToRecordText = context.getString(R.string.hold_to_record);

		Matcher m = p.matcher(this.holdToRecordText);

		SpannableStringBuilder s = new SpannableStringBuilder(this.holdToRecordText);
		if (m.find()) {
			s.setSpan(new ImageSpan(context, R.drawable.micphone), m.start(), m.end(), 33);
		}
		this.talkSendButton.setText(s);
		this.recordLayout = new RelativeLayout(context);
		this.recordLayout.setVisibility(View.GONE);
		this.recordLayout.setId(148);
		this.recordLayout.setBackgroundResource(R.drawable.record);
		// The recording overlay is a centered square 70% of the screen width on each side, for
		// example 336 px on a 480 px display. It is created hidden.
		RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(
				(int) (AppConfig.displayWidth * 0.7D), (int) (AppConfig.displayWidth * 0.7D));
		rlParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		this.recordLayout.setLayoutParams(rlParams);
		this.rootLayout.addView(this.recordLayout);

		Drawable recordDrawable = ResourceHolder.resources.getDrawable(R.drawable.record02);
		this.recordIcon = new ImageView(context);
		this.recordIcon.setVisibility(View.GONE);
		this.recordIcon.setId(149);
		this.recordIcon.setBackgroundDrawable(recordDrawable);
		RelativeLayout.LayoutParams riParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		riParams.addRule(RelativeLayout.CENTER_IN_PARENT, 148);
		riParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 148);
		this.recordIcon.setLayoutParams(riParams);
		this.recordLayout.addView(this.recordIcon);

		this.recordTimeText = new TextView(context);
		this.recordTimeText.setTextSize(30);
		this.recordTimeText.setTextColor(-65536);
		RelativeLayout.LayoutParams rtParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The timer text sits a quarter of the record02 icon's height below the top of the
		// overlay.
		rtParams.topMargin = (recordDrawable.getIntrinsicHeight() / 4);
		rtParams.addRule(RelativeLayout.CENTER_IN_PARENT, 149);
		rtParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 149);
		this.recordLayout.addView(this.recordTimeText, rtParams);

		this.speakNowText = new TextView(context);
		this.speakNowText.setTextSize(22);
		this.speakNowText.setTextColor(Color.WHITE);
		this.speakNowText.setText(ResourceHolder.resources.getString(R.string.speak_now));
		RelativeLayout.LayoutParams snParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		snParams.bottomMargin = 15;
		snParams.addRule(RelativeLayout.CENTER_IN_PARENT, 148);
		snParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 148);
		this.recordLayout.addView(this.speakNowText, snParams);

		this.talkSendButton.setOnLongClickListener(new ContactLongClickListener(this));

		this.talkSendButton.setOnTouchListener(new VoiceTouchListener(this));

		this.mmsBottomLayout = (RelativeLayout) this.rootLayout.findViewById(R.id.popo_bottom_mms);

		this.mmsPreviewLayout = ((RelativeLayout) this.rootLayout.findViewById(R.id.mms_content));

		StateListDrawable sld = new StateListDrawable();

		sld.addState(new int[] { -16842910 }, ResourceHolder.resources
				.getDrawable(R.drawable.atta_img_bg));

		sld.addState(new int[] { 16842919 }, ResourceHolder.resources
				.getDrawable(R.drawable.atta_img_bg_sel));

		this.mmsPreviewLayout.setBackgroundDrawable(sld);
		this.mmsImage = ((ImageView) this.rootLayout.findViewById(R.id.mms_img));
		this.mmsTitle = ((TextView) this.rootLayout.findViewById(R.id.mms_title));
		this.mmsSize = ((TextView) this.rootLayout.findViewById(R.id.mms_size));
		this.mmsPreviewLayout.setOnClickListener(new PageClickListener(this));

		this.faceLayout = ((RelativeLayout) this.rootLayout.findViewById(R.id.popo_face_layout));
		this.faceGrid = ((GridView) this.rootLayout.findViewById(R.id.face_content));
		// The smiley grid is 75% as tall as the face_atta_bg drawable; for example, a 160 px
		// drawable gives a 120 px grid.
		this.faceGrid.setLayoutParams(new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, (int) (ResourceHolder.resources
						.getDrawable(R.drawable.face_atta_bg).getIntrinsicHeight() * 0.75)));
		this.faceGrid.setAdapter(new SmileyGridAdapter(this.activity));
		this.faceGrid.setOnItemClickListener(new SmileyItemClickListener(this));

		this.attaImageButton = ((Button) this.rootLayout.findViewById(R.id.atta_image));
		this.attaImageButton.setOnClickListener(this.attaClickListener);
		this.attaCardButton = ((Button) this.rootLayout.findViewById(R.id.atta_card));
		this.attaCardButton.setOnClickListener(this.attaClickListener);
		return this.rootLayout;
	}

	/**
	 * Lays out the parts of an MMS request as one vertical column inside a scroll view. Type 1
	 * parts are text with smileys and clickable links, type 2 are images at their decoded pixel
	 * size that open on tap, and type 3 are speaker icons that play the file. Each call replaces
	 * the mmsScrollView and mmsItemsLayout fields.
	 */
	public RelativeLayout buildMmsLayout(Request msg) {
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this.activity).inflate(
				R.layout.mms_show_layout, null);

		this.mmsScrollView = new ScrollView(this.activity);
		this.mmsScrollView.setId(1);

		this.mmsItemsLayout = new RelativeLayout(this.activity);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		this.mmsItemsLayout.setLayoutParams(layoutParams);

		Iterator iterator = msg.items.iterator();
		// Ids start at 100 and go up by one for each view added. Every view after the first is
		// placed BELOW id idx - 1, which chains the parts top to bottom in message order.
		int idx = 100;
		TextView otv;
		ImageView bv;
		while (iterator.hasNext()) {
			Paragraph paragraph = (Paragraph) iterator.next();
			for (MediaPart part : (List<MediaPart>) paragraph.getItems()) {
				switch (part.getType()) {
				case 1:
					String text = part.getContent() == null ? "" : part.getContent()
							.toString();

					otv = new TextView(this.activity);
					otv.setId(idx);
					otv.setTextSize(16);
					otv.setTextColor(-13815239);
					// The text passes through the adapter's spannable builder and then the smiley
					// replacer. LinkMovementMethod makes the resulting link spans respond to taps.
					otv.setText(SmileyManager.getInstance().replaceWithSmileys(
							this.adapter.buildSpannable(this.activity, text, false)));
					otv.setMovementMethod(LinkMovementMethod.getInstance());

					RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					if (idx != 100) {
						lParams.addRule(RelativeLayout.BELOW, idx - 1);
					}
					otv.setLayoutParams(lParams);
					this.mmsItemsLayout.addView(otv);
					idx++;
					break;
				case 2:
					String filePath = ((ImagePart)part).getPath();
					if (filePath != null) {
						FileInputStream is = null;
						try {
							is = new FileInputStream(filePath);
							// The image is decoded at full size with no sampling, and the view
							// below takes exactly its pixel width and height.
							Bitmap bitmap = BitmapFactory.decodeFileDescriptor(is.getFD());

							bv = new ImageView(this.activity);
							bv.setId(idx);

							bv.setImageBitmap(bitmap);

							RelativeLayout.LayoutParams rLayoutParams = null;
							if (bitmap != null) {
								int height = bitmap.getHeight();
								int width = bitmap.getWidth();
								rLayoutParams = new RelativeLayout.LayoutParams(width, height);

								bv.setOnClickListener(new ChatLinkClickListener(this,filePath));

							} else {
								// An undecodable image still takes an id and a place in the chain,
								// with wrap-content size and no click handler.
								rLayoutParams = new RelativeLayout.LayoutParams(
										ViewGroup.LayoutParams.WRAP_CONTENT,
										ViewGroup.LayoutParams.WRAP_CONTENT);
							}
							if (idx != 100) {
								rLayoutParams.addRule(RelativeLayout.BELOW, idx - 1);
							}
							rLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);

							bv.setLayoutParams(rLayoutParams);
							this.mmsItemsLayout.addView(bv);
							// idx advances only after the view is added. A part whose opening or
							// decoding throws is therefore skipped without leaving a gap in the
							// BELOW chain.
							idx++;
						} catch (Exception e) {
						} finally {
							if (is != null) {
								try {
									is.close();
								} catch (IOException e) {
								}
							}
						}
					}
					break;
				case 3:
					String audioPath = ((AudioPart)part).getPath();
					if (audioPath != null) {
						bv = new ImageView(this.activity);
						bv.setId(idx);

						bv.setImageResource(R.drawable.speaker_left02);
						bv.setOnClickListener(new VoicePlayClick(this, audioPath, bv));

						RelativeLayout.LayoutParams aParams = new RelativeLayout.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
						if (idx != 100) {
							aParams.addRule(RelativeLayout.BELOW, idx - 1);
						}
						aParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
						bv.setLayoutParams(aParams);
						this.mmsItemsLayout.addView(bv);
						idx++;
					}
					break;
				}
			}
		}

		RelativeLayout lineLayout = new RelativeLayout(this.activity);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.BELOW, idx);
		params.topMargin = 5;
		lineLayout.setLayoutParams(params);
		this.mmsItemsLayout.addView(lineLayout);

		this.mmsScrollView.addView(this.mmsItemsLayout);
		RelativeLayout contextLayout = (RelativeLayout) layout
				.findViewById(R.id.context);
		contextLayout.addView(this.mmsScrollView);

		ImageButton ibb = (ImageButton) layout.findViewById(R.id.backButton);
		ibb.setOnClickListener(new DismissClick(this));
		return layout;
	}

	/**
	 * Returns the cached profile's nickname when it is present and non-empty, otherwise the phone
	 * string itself. In the second case loadProfile is called again with true, and its result is
	 * discarded, so this call still returns the phone.
	 */
	public String getDisplayName(String phone) {
		String name = phone;
		VCard vcard = UserProfileStore.getInstance().loadProfile(phone, false);
		if ((vcard != null) && (vcard.nickname != null) && (!vcard.nickname.equals(""))) {
			name = vcard.nickname;
		} else {
			UserProfileStore.getInstance().loadProfile(phone, true);
		}
		return name;
	}

	/**
	 * Refresh entry point keyed by code. 0 restyles the whole page for currentConversation; 1
	 * reloads the messages in place; 5 ends a history load; 6 and 7 refresh after list changes,
	 * and 7 also fetches and scrolls; 9 reloads localized strings; 14 closes the message menu and
	 * resizes the level bar. Other codes do nothing.
	 */
	@Override
	public void setCurrentPage(int what) {
		switch (what) {
		case 0: {
			this.faceButton.setImageResource(R.drawable.face);

			// The unread neighbours are every other conversation with getSortOrder() > 0.
			// updateArrows highlights the side they lie on.
			this.conversations = ContactDirectory.getInstance().getContacts();
			this.unreadConversations.clear();
			for (Iterator iterator = this.conversations.iterator(); iterator.hasNext();) {
				Conversation conversation = (Conversation) iterator.next();
				if ((conversation.getSortOrder() > 0)
						&& (conversation != this.currentConversation)) {
					this.unreadConversations.add(conversation);
				}
			}

			// indexOf gives -1 if the current conversation is no longer in the list, and
			// updateArrows then blanks the left arrow.
			this.currentIndex = this.conversations.indexOf(this.currentConversation);
			Conversation c = this.currentConversation;
			if (c.isBlocked()) {
				String name = "";
				// A group title is the first participant's name (empty if null) followed by the
				// etc pattern filled with the participant count. A non-null array is assumed to
				// hold at least one entry.
				if (c.getParticipants() != null) {
					Recipient[] rs = c.getParticipants();
					name = rs[0].getName() == null ? "" : rs[0].getName();
					name = name.concat(MessageFormat.format(ResourceHolder.resources.getString(R.string.etc),new Object[] { Integer.valueOf(rs.length) }));
				} else {
					name = ResourceHolder.resources.getString(R.string.groupmsg);
				}

				if ((name.equals(c.getKey())) && (c.isUnsent())) {
					name = getDisplayName(c.getKey());
				}
				this.titleText.setText(name);
			} else {
				// A display name equal to the key counts as missing, so the profile nickname is
				// looked up instead.
				if ((!"".equals(c.getDisplayName()))&& (!c.getDisplayName().equals(c.getKey()))) {
					this.titleText.setText(c.getDisplayName());
				} else {
					this.titleText.setText(getDisplayName(c.getKey()));
				}
			}
			// Clearing the text and focus and hiding the keyboard drops any draft left from the
			// previous conversation.
			this.inputEdit.setText(null);
			this.inputEdit.clearFocus();
			InputMethodManager inputMgr = (InputMethodManager) this.activity.getSystemService("input_method");

			inputMgr.hideSoftInputFromWindow(this.inputEdit.getWindowToken(), 0);
			updateArrows();
			// Messages are fetched only for conversations whose sort order is positive.
			if (c.getSortOrder() > 0) {
				requestMessages();
			}
			// Send starts disabled. A picked attachment in handleActivityResult enables it again.
			this.sendButton.setEnabled(false);
			this.faceLayoutShown = false;
			this.faceLayout.setVisibility(View.GONE);
			this.mmsBottomLayout.setVisibility(View.GONE);

			// Any queued attachment and its preview strip are dropped when a conversation is
			// opened.
			clearPendingBundles();
			this.mmsImage.setImageDrawable(null);
			this.mmsTitle.setText("");
			this.mmsSize.setText("");

			// The free icon shows only for a one-to-one conversation whose read count is 0.
			if ((c.getReadCount() == 0) && (!c.isBlocked())) {
				this.freeIcon.setVisibility(View.VISIBLE);
			} else
				this.freeIcon.setVisibility(View.GONE);
			// freeMode is set from isOnline before the styling below reads it.
			this.freeMode=this.currentConversation.isOnline();
			// Flag bit 2 turns on the online indicator and the free or no-free styling driven by
			// freeMode. Without it, the no-free look is used whatever the online state.
			if (this.currentConversation.hasFlagBit(2)) {
				this.avatarGexinIcon.setImageResource(R.drawable.channels_gexin);
				this.avatarGexinIcon.setVisibility(View.GONE);
				this.topbarOnIcon.setImageResource(this.freeMode ? R.drawable.popo_topbar_on : R.drawable.popo_topbar_off);

				this.freeIcon.setImageResource(R.drawable.free_icon);
				this.topbarOnIcon.setVisibility(View.VISIBLE);
				this.sendButton.setBackgroundResource(this.freeMode ? R.drawable.send_btn_free : R.drawable.send_btn_no_free);
				this.talkSendButton.setBackgroundResource(this.freeMode ? R.drawable.talksend_btn_free : R.drawable.talksend_btn_no_free);
				this.inputEdit.setHint(this.freeMode ? this.editHintFree : this.editHintNoFree);
			} else {
				this.avatarGexinIcon.setVisibility(View.GONE);
				this.topbarOnIcon.setVisibility(View.GONE);
				this.freeIcon.setImageResource(R.drawable.unfree_icon);
				this.sendButton.setBackgroundResource(R.drawable.send_btn_no_free);
				this.talkSendButton.setBackgroundResource(R.drawable.talksend_btn_no_free);
				this.inputEdit.setHint(this.editHintNoFree);
			}
			// A group gets the text send button only. Any other conversation starts with the voice
			// button.
			if (this.currentConversation.isBlocked()) {
				this.sendButton.setVisibility(View.VISIBLE);
				this.talkSendButton.setVisibility(View.GONE);
			} else {
				this.sendButton.setVisibility(View.GONE);
				this.talkSendButton.setVisibility(View.VISIBLE);
			}
			// Keys that match DialogHelper's prefix list get a plain text label and 5 px top
			// padding on the voice button instead of the microphone label.
			if (DialogHelper.getInstance().startsWithAnyPrefix(this.currentConversation.getKey())) {
				this.talkSendButton.setText(ResourceHolder.resources.getString(R.string.taobao_recharge));
				this.talkSendButton.setPadding(10, 5, 10, 10);
			} else {
				this.talkSendButton.setPadding(10, 0, 10, 10);
				Pattern p = Pattern.compile("(:)");

				this.holdToRecordText = ResourceHolder.resources.getString(R.string.hold_to_record);

				Matcher m = p.matcher(this.holdToRecordText);

				SpannableStringBuilder s = new SpannableStringBuilder(this.holdToRecordText);
				if (m.find()) {
					s.setSpan(new ImageSpan(this.activity, R.drawable.micphone),m.start(), m.end(), 33);
				}
				this.talkSendButton.setText(s);
			}
			String p = this.currentConversation.getKey();
			// Avatar choice, first match wins: the group composite; a fixed drawable chosen by key
			// prefix under flag bit 4; the two helper numbers from resources; the contact photo
			// scaled to chatAvatarWidth×chatAvatarHeight; and finally the default avatar.
			if (this.currentConversation.isBlocked()) {
				Bitmap bitmap = buildGroupAvatar(this.activity, this.currentConversation);
				if (bitmap != null)
					this.photoButton.setImageBitmap(bitmap);
				else
					this.photoButton.setImageResource(R.drawable.avatar_group);
			} else if (this.currentConversation.hasFlagBit(4)) {
				if (p.startsWith("1725860001"))
					this.photoButton.setImageResource(R.drawable.popo_avatar_taobao);
				else if (p.startsWith("1725860002"))
					this.photoButton.setImageResource(R.drawable.popo_avatar_treasure_news);
				else if (p.startsWith("1725860003"))
					this.photoButton.setImageResource(R.drawable.popo_avatar_weekly_trading);
				else if (p.startsWith("1725860004"))
					this.photoButton.setImageResource(R.drawable.popo_avatar_spike_notice);
				else if (p.startsWith("1725860005"))
					this.photoButton.setImageResource(R.drawable.popo_avatar_tuangou);
				else if (p.startsWith("1725860007"))
					this.photoButton.setImageResource(R.drawable.popo_avatar_taobao_trade);
				else
					this.photoButton.setImageResource(R.drawable.popo_avatar_taobao);
			} else if (ResourceHolder.resources.getString(R.string.helper_no).equals(
					this.currentConversation.getKey()))
				this.photoButton.setImageResource(R.drawable.popo_avatar_gexin);
			else if (ResourceHolder.resources.getString(R.string.weibo_helper_no).equals(
					this.currentConversation.getKey()))
				this.photoButton.setImageResource(R.drawable.popo_avatar_weibo_helper);
			else {
				// The stream is closed in finally even if decoding throws. A decode that returns
				// null falls back to the default avatar.
				InputStream is = AvatarLoader.getInstance().openPhotoStream(this.activity,p);
				if (is != null) {
					Bitmap bitmap;
					try {
						bitmap = DialogHelper.decodeScaledBitmap(is,
								AppConfig.chatAvatarWidth,
								AppConfig.chatAvatarHeight);
					} finally {
						try {
							is.close();
						} catch (IOException e) {
						}
					}
					if (bitmap == null) {
						this.photoButton.setImageResource(R.drawable.avatar);
					} else {
						this.photoButton.setImageBitmap(bitmap);
					}
				} else {
					this.photoButton.setImageResource(R.drawable.avatar);
				}
			}
			// Flag bit 4 disables input with an empty hint. Flag bit 3 depends on
			// BasicDataManager's bind and sync flags. Unbound, it disables input with the bind
			// hint. Bound, it enables input, showing a toast first if not yet synced. Once synced,
			// it broadcasts command 42 for any key other than the second helper number.
			if (this.currentConversation.hasFlagBit(4)) {
				setInputEnabled(false, false);
			} else if (this.currentConversation.hasFlagBit(3)) {
				if (!BasicDataManager.bindSina) {
					Toast.makeText(this.activity, ResourceHolder.resources.getString(R.string.sixin_topic3), Toast.LENGTH_SHORT).show();
					setInputEnabled(false, true);
				} else {
					if (!BasicDataManager.isSynced) {
						Toast.makeText(this.activity, ResourceHolder.resources.getString(R.string.sixin_topic2), Toast.LENGTH_SHORT).show();
					} else if (!this.currentConversation.getKey().equals(ResourceHolder.resources.getString(R.string.weibo_helper_no))) {
						Bundle bundle = new Bundle();
						bundle.putInt("cmd", 42);
						bundle.putString("phone", this.currentConversation.getKey());
						this.activity.sendBundleBroadcast(bundle);
					}
					setInputEnabled(true, true);
				}
			} else {
				setInputEnabled(true, false);
			}
			// Each first-conversation guide runs at most once. The AppConfig flag is cleared in
			// memory, and a shared-preferences counter that only goes from 0 to 1 keeps the guide
			// from showing after a restart.
			if ((!this.currentConversation.hasFlagBit(2)) && (AppConfig.guideUnGexinerTalkPending)
					&& (!DialogHelper.getInstance().startsWithAnyPrefix(this.currentConversation.getKey()))) {
				AppConfig.guideUnGexinerTalkPending = false;
				SharedPreferences sp = this.activity.getSharedPreferences("locale.gexin.im", Context.MODE_MULTI_PROCESS);

				int i = sp.getInt("firstTalkWithUnGexiner", 0);
				if ((i == 0) && (!this.currentConversation.getKey().equals(ResourceHolder.resources.getString(R.string.helper_no)))) {
					// Passing null makes the avatar menu open at the top right instead of under a
					// view.
					refreshAvatarMenu(null);
					sp.edit().putInt("firstTalkWithUnGexiner", 1).commit();
				}
			}
			// The second guide is only for flag-bit-2 conversations that have neither bit 3 nor
			// bit 4 and whose key matches no prefix.
			if ((this.currentConversation.hasFlagBit(2)) && AppConfig.guideGexinerTalkPending && !this.currentConversation.hasFlagBit(3) && !this.currentConversation.hasFlagBit(4) && !DialogHelper.getInstance().startsWithAnyPrefix(this.currentConversation.getKey())) {
					AppConfig.guideGexinerTalkPending = false;
					SharedPreferences sp = this.activity.getSharedPreferences("locale.gexin.im", Context.MODE_MULTI_PROCESS);

					int i = sp.getInt("firstTalkWithGexiner", 0);
					// The counter is stored as 1 before the guide is shown.
					if (i == 0) {
						sp.edit().putInt("firstTalkWithGexiner", 1).commit();
						DialogHelper.getInstance().showGuideOne();
					}
			}

			// The adapter is attached again and reloaded from ContactDirectory, and the list jumps
			// to its last row.
			this.contentsList.setAdapter(this.adapter);
			this.adapter.items = ContactDirectory.getInstance().getMembers(this.currentConversation);
			this.adapter.notifyDataSetChanged();
			if ((!this.adapter.items.isEmpty()) && (what == 0)) {
				this.contentsList.setSelection(this.adapter.items.size() - 1);
			}
			break;
		}
		case 1:
			this.contentsList.setAdapter(this.adapter);
			this.adapter.items = ContactDirectory.getInstance().getMembers(this.currentConversation);
			this.adapter.notifyDataSetChanged();
			// Here what is 1, so the what == 0 test fails and the list keeps its scroll position.
			if ((!this.adapter.items.isEmpty()) && (what == 0))
				this.contentsList.setSelection(this.adapter.items.size() - 1);
			break;
		case 5:
			// Clearing the flag lets the next stop at the top of the list send another history
			// request.
			this.loadingHistory = false;
			break;
		case 6:
		case 7:
			this.conversations = ContactDirectory.getInstance().getContacts();
			// Without a current conversation, only the list snapshot is refreshed.
			if (this.currentConversation != null) {
				this.unreadConversations.clear();
				for (Iterator iterator = this.conversations.iterator(); iterator.hasNext();) {
					Conversation conversation = (Conversation) iterator.next();
					if ((conversation.getSortOrder() > 0)
							&& (conversation != this.currentConversation)) {
						this.unreadConversations.add(conversation);
					}
				}
				this.currentIndex = this.conversations.indexOf(this.currentConversation);
				this.freeMode = this.currentConversation.isOnline();
				if (this.currentConversation.hasFlagBit(2)) {
					this.avatarGexinIcon.setImageResource(R.drawable.channels_gexin);
					this.avatarGexinIcon.setVisibility(View.GONE);
					this.topbarOnIcon.setImageResource(this.freeMode ? R.drawable.popo_topbar_on : R.drawable.popo_topbar_off);

					this.freeIcon.setImageResource(R.drawable.free_icon);
					this.topbarOnIcon.setVisibility(View.VISIBLE);
					this.sendButton.setBackgroundResource(this.freeMode ? R.drawable.send_btn_free : R.drawable.send_btn_no_free);
					this.talkSendButton.setBackgroundResource(this.freeMode ? R.drawable.talksend_btn_free : R.drawable.talksend_btn_no_free);
					this.inputEdit.setHint(this.freeMode ? this.editHintFree : this.editHintNoFree);
				} else {
					this.avatarGexinIcon.setVisibility(View.GONE);
					this.topbarOnIcon.setVisibility(View.GONE);
					this.freeIcon.setImageResource(R.drawable.unfree_icon);
					this.sendButton.setBackgroundResource(R.drawable.send_btn_no_free);
					this.talkSendButton.setBackgroundResource(R.drawable.talksend_btn_no_free);
					this.inputEdit.setHint(this.editHintNoFree);
				}
				updateArrows();
				this.adapter.items = ContactDirectory.getInstance().getMembers(this.currentConversation);
				this.contentsList.setAdapter(this.adapter);
				this.adapter.notifyDataSetChanged();
				// Only code 7 with a non-empty list requests messages again and scrolls to the
				// end. Code 6 keeps the position.
				if ((!this.adapter.items.isEmpty()) && (what == 7)) {
					requestMessages();
					this.contentsList.setSelection(this.adapter.items.size() - 1);
				}
			}
			break;
		case 9:
			// The strings held in fields are reloaded as well as the visible labels, so hints set
			// later also use the new language.
			this.editHintFree = ResourceHolder.resources.getString(R.string.edit_input_a);
			this.editHintNoFree = ResourceHolder.resources.getString(R.string.edit_input_c);
			this.bindWeiboHint = ResourceHolder.resources.getString(R.string.please_bind_weibo);
			this.inputEdit.setHint(this.freeMode ? this.editHintFree : this.editHintNoFree);
			this.sendButton.setText(ResourceHolder.resources.getString(R.string.button_send));
			this.speakNowText.setText(ResourceHolder.resources.getString(R.string.speak_now));

			// The voice label depends on the conversation key, so it is rebuilt only when a
			// conversation is set.
			if (this.currentConversation != null) {
				if (DialogHelper.getInstance().startsWithAnyPrefix(this.currentConversation.getKey())) {
					this.talkSendButton.setText(ResourceHolder.resources.getString(R.string.taobao_recharge));
					this.talkSendButton.setPadding(10, 5, 10, 10);
				} else {
					this.talkSendButton.setPadding(10, 0, 10, 10);
					Pattern p = Pattern.compile("(:)");

					this.holdToRecordText = ResourceHolder.resources.getString(R.string.hold_to_record);

					Matcher m = p.matcher(this.holdToRecordText);

					SpannableStringBuilder s = new SpannableStringBuilder(this.holdToRecordText);
					if (m.find()) {
						s.setSpan(new ImageSpan(this.activity, R.drawable.micphone),m.start(), m.end(), 33);
					}
					this.talkSendButton.setText(s);
				}
			}
			this.attaImageButton.setText(ResourceHolder.resources.getString(R.string.send_image));
			this.attaCardButton.setText(ResourceHolder.resources.getString(R.string.send_card));
			this.speakingText = ResourceHolder.resources.getString(R.string.speaking);
			this.clickToViewText = ResourceHolder.resources.getString(R.string.click_to_view);
			this.clickToDownloadText = ResourceHolder.resources.getString(R.string.click_to_download);
			this.recordingText = ResourceHolder.resources.getString(R.string.recording);
			break;
		case 14: {
			// An open message menu is dismissed, and the adapter redraws its rows.
			if ((this.msgMenuWindow != null) && (this.msgMenuWindow.isShowing()))
				this.msgMenuWindow.dismiss();
			this.adapter.notifyDataSetChanged();
			Drawable d = ResourceHolder.resources.getDrawable(R.drawable.talksend_btn_enabled);
			// Recomputes the level bar width the same way as createView, from the current
			// AppConfig.displayWidth.
			this.soundLevelView.getLayoutParams().width = (AppConfig.displayWidth - d.getIntrinsicWidth());
			this.soundLevelView.requestLayout();
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Opens the avatar menu and sets each row's text, visibility and click target for the current
	 * conversation.
	 */
	void refreshAvatarMenu(View view) {
		boolean isHelper = this.currentConversation.isBlocked();
		// The up arrow and the selected background are applied only when the window is not already
		// showing.
		if ((this.avatarMenuWindow == null) || (!this.avatarMenuWindow.isShowing())) {
			this.avatarArrow.setImageResource(R.drawable.avatar_topbar_up);
			this.photoBackground.setBackgroundResource(R.drawable.avatar_topbar_sel);
		}
		// This must run before the row fields below are used, because showAvatarMenu creates
		// callText, inviteText and the row layouts on its first call.
		showAvatarMenu(view);
		this.callText.setText(ResourceHolder.resources.getString(R.string.menu_call));
		this.inviteText.setText(ResourceHolder.resources.getString(R.string.gexin_invite));
		if (isHelper) {
			this.callLayout.setOnClickListener(new DismissThenSendClick(this));
			this.inviteLayout.setVisibility(View.GONE);
		} else {
			this.callLayout.setOnClickListener(new CallHelperClick(this));
			// With flag bit 2, the invite row appears only while the contact is offline, and it
			// then reads take_him_online. Without the flag, the row is shown with the invite text.
			if (this.currentConversation.hasFlagBit(2)) {
				if (!this.currentConversation.isOnline()) {
					this.inviteText.setText(ResourceHolder.resources.getString(R.string.take_him_online));
					this.inviteLayout.setVisibility(View.VISIBLE);
				} else {
					this.inviteLayout.setVisibility(View.GONE);
				}
			} else {
				this.inviteText.setText(ResourceHolder.resources.getString(R.string.gexin_invite));
				this.inviteLayout.setVisibility(View.VISIBLE);
			}
		}
		this.inviteLayout.setOnClickListener(new OnlineHintClick(this));

		// The save-contact row is hidden in every case. The last row offers view-info or
		// save-contact instead.
		this.saveContactLayout.setVisibility(View.GONE);
		if (isHelper) {
			this.viewInfoIcon.setImageResource(R.drawable.view);
			this.viewInfoText.setText(ResourceHolder.resources.getString(R.string.view_receiver));
			this.viewInfoLayout.setOnClickListener(new ReplyActionClick(this));
		} else if ((this.currentConversation.getKey() == null)
				|| ("".equals(this.currentConversation.getKey()))
				|| (AvatarLoader.getInstance().hasContact(this.activity,this.currentConversation.getKey()))) {
			// Reached for a null or empty key, or for a key already present in the contacts.
			this.viewInfoIcon.setImageResource(R.drawable.view);
			this.viewInfoText.setText(ResourceHolder.resources.getString(R.string.menu_view_info));
			this.viewInfoLayout.setOnClickListener(new ContactActionClick(this));
		} else {
			this.viewInfoIcon.setImageResource(R.drawable.avatar_add_contacts);
			this.viewInfoText.setText(ResourceHolder.resources.getString(R.string.menu_save_contact));
			this.viewInfoLayout.setOnClickListener(new ContactAddRetryClick(this));
		}
	}

	/**
	 * Handles picker results by request code: 2 is the photo at pendingPhotoUri, 1 a picked image,
	 * 4 an audio pick described from its cursor, and 3 a file queued with type 2. Each successful
	 * path shows the attachment strip and switches to an enabled text send button styled by
	 * freeMode.
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
		case 2:
			if (pendingPhotoUri != null) {
				File file = new File(this.activity.getPathFromUri(pendingPhotoUri));

				long fileSize = file.length();

				// Photos over 204800 bytes (200 KiB) go to imageSizeHandler. Smaller ones are
				// queued unchanged.
				if (fileSize > 204800L) {
					Message message = new Message();
					this.imageSizeHandler.sendMessage(message);
				} else
					try {
						addPendingSend(new Object[] {Integer.valueOf(1), file });

						FileInputStream fis = new FileInputStream(
								file.getPath());
						Bitmap tmpBitmap = BitmapFactory
								.decodeFileDescriptor(fis.getFD());
						fis.close();
						if (tmpBitmap == null) {
							Toast.makeText(
									this.activity,
									ResourceHolder.resources
											.getString(R.string.image_too_large),
									Toast.LENGTH_SHORT).show();
						} else {
							int w = tmpBitmap.getWidth();
							int h = tmpBitmap.getHeight();
							// The thumbnail is forced to exactly 42×42. For example, 840×420 is
							// scaled by 0.05 and 0.1, so wide images are squeezed.
							float scaleWidth = 42.0F / w;
							float scaleHeight = 42.0F / h;
							Matrix matrix = new Matrix();
							matrix.postScale(scaleWidth, scaleHeight);
							Bitmap resizedBitmap = Bitmap.createBitmap(
									tmpBitmap, 0, 0, w, h, matrix, true);
							this.mmsBottomLayout.setVisibility(View.VISIBLE);
							this.mmsImage.setImageBitmap(resizedBitmap);
							this.mmsTitle.setText(ResourceHolder.resources
									.getString(R.string.photo));

							String hhString = DialogHelper
									.formatFileSize(fileSize,
											false);
							this.mmsSize
									.setText(hhString);
							this.talkSendButton.setVisibility(View.GONE);
							this.sendButton.setVisibility(View.VISIBLE);
							this.sendButton.setEnabled(true);
							this.sendButton
									.setBackgroundResource(this.freeMode ? R.drawable.send_btn_free
											: R.drawable.send_btn_no_free);

							tmpBitmap.recycle();
						}
					} catch (FileNotFoundException e) {
						// Any failure falls back to sendImageFile with sample size 2. That clears
						// the queue, queues the file again and retries with smaller decodes.
						sendImageFile(file, 1, 2);
					} catch (OutOfMemoryError e ) {
						sendImageFile(file, 1, 2);
					} catch (Exception e ) {
						sendImageFile(file, 1, 2);
					}
			}
			break;
		case 1:
			// intent must be non-null for codes 1, 3 and 4, because getData is called on it
			// directly.
			Uri uri = intent.getData();
			if (uri != null) {
				File file = new File(this.activity.getPathFromUri(uri));

				// Files over 10240 bytes are downsampled into a JPEG copy in the cache dir, which
				// is queued instead; smaller ones are queued as they are.
				long fileSize = file.length();

				// large pictures are downsampled and recompressed into a copy first
				if (fileSize > 10240L) {
					// The first stream is read only for bounds and is closed before the real
					// decode, which opens the file again by path.
					try {
						Bitmap tmpBitmap = null;

						FileInputStream fileInputStream = new FileInputStream(file.getPath());

						BitmapFactory.Options opts = new BitmapFactory.Options();
						opts.inJustDecodeBounds = true;
						opts.inSampleSize = 1;
						BitmapFactory.decodeStream(fileInputStream, null, opts);
						fileInputStream.close();
						// The sample size is the width divided by 480 and truncated. For example,
						// 2000 px gives 4 and a 500 px wide decode; widths under 960 px end at 1
						// once 0 is replaced by 1.
						int dx = (int) (opts.outWidth /(480.0F));

						opts.inJustDecodeBounds = false;
						opts.inSampleSize = (dx == 0 ? 1 : dx);
						tmpBitmap = BitmapFactory.decodeFile(file.getPath(),opts);

						if (tmpBitmap == null) {
							Toast.makeText(
									this.activity,
									ResourceHolder.resources
											.getString(R.string.image_too_large),
									Toast.LENGTH_SHORT).show();
						} else {
							// Writes the downsampled JPEG at quality 80 to a copy, so the queued
							// file and the size shown are the recompressed ones and the picked
							// file stays as it is.
							File shrunk = new File(this.activity.getCacheDir(), file.getName() + ".jpg");
							// The copy is named after the source file plus .jpg, so picking a file
							// with the same name again overwrites the earlier copy.
							FileOutputStream fos = new FileOutputStream(shrunk);
							boolean success = tmpBitmap.compress(
									Bitmap.CompressFormat.JPEG, 80,
									fos);
							if (success) {
								fos.flush();
								fos.close();

								addPendingSend(new Object[] {Integer.valueOf(1), shrunk });

								int w = tmpBitmap.getWidth();
								int h = tmpBitmap.getHeight();

								float scaleWidth = 42.0F / w;
								float scaleHeight = 42.0F / h;
								Matrix matrix = new Matrix();
								matrix.postScale(scaleWidth, scaleHeight);
								Bitmap resizedBitmap = Bitmap.createBitmap(
										tmpBitmap, 0, 0, w, h, matrix, true);

								this.mmsBottomLayout.setVisibility(View.VISIBLE);
								this.mmsImage.setImageBitmap(resizedBitmap);
								this.mmsTitle.setText(ResourceHolder.resources
										.getString(R.string.photo));
								String h2 = DialogHelper.formatFileSize(shrunk.length(), false);

								this.mmsSize.setText(h2);
								this.talkSendButton.setVisibility(View.GONE);
								this.sendButton.setVisibility(View.VISIBLE);
								this.sendButton.setEnabled(true);
								this.sendButton.setBackgroundResource(this.freeMode ? R.drawable.send_btn_free: R.drawable.send_btn_no_free);

								// createBitmap can return the source itself when no change is
								// needed, so the source is recycled only when it is a different
								// object from the thumbnail.
								if (!tmpBitmap.equals(resizedBitmap)) {
									tmpBitmap.recycle();
								}
							} else {
								fos.close();
								Toast.makeText(
										this.activity,
										ResourceHolder.resources
												.getString(R.string.image_too_large),
										Toast.LENGTH_SHORT).show();
							}
						}
					} catch (FileNotFoundException e) {
						sendImageFile(file, 1, 2);
					} catch (OutOfMemoryError e ) {
						sendImageFile(file, 1, 2);
					} catch (Exception e ) {
						sendImageFile(file, 1, 2);
					}
				} else
					try {
						this.addPendingSend(new Object[] {Integer.valueOf(1), file });

						FileInputStream fis = new FileInputStream( file.getPath());

						Bitmap tmpBitmap = BitmapFactory
								.decodeFileDescriptor(fis.getFD());
						fis.close();
						if (tmpBitmap == null) {
							Toast.makeText(
									this.activity,
									ResourceHolder.resources
											.getString(R.string.image_too_large),
									Toast.LENGTH_SHORT).show();
						} else {
							int w = tmpBitmap.getWidth();
							int h = tmpBitmap.getHeight();

							float scaleWidth = 42.0F / w;
							float scaleHeight = 42.0F / h;
							Matrix matrix = new Matrix();
							matrix.postScale(scaleWidth, scaleHeight);
							Bitmap resizedBitmap = Bitmap.createBitmap(
									tmpBitmap, 0, 0, w, h, matrix, true);
							this.mmsBottomLayout.setVisibility(View.VISIBLE);
							this.mmsImage.setImageBitmap(resizedBitmap);
							this.mmsTitle.setText(ResourceHolder.resources
									.getString(R.string.photo));

							String h2 = DialogHelper.formatFileSize(fileSize,
											false);

							this.mmsSize.setText(h2);
							this.talkSendButton.setVisibility(View.GONE);
							this.sendButton.setVisibility(View.VISIBLE);
							this.sendButton.setEnabled(true);
							this.sendButton
									.setBackgroundResource(this.freeMode ? R.drawable.send_btn_free
											: R.drawable.send_btn_no_free);
							if (!tmpBitmap.equals(resizedBitmap))
								tmpBitmap.recycle();
						}
					} catch (FileNotFoundException e) {
						sendImageFile(file, 1, 2);
					} catch (OutOfMemoryError e ) {
						sendImageFile(file, 1, 2);
					} catch (Exception ex) {
						sendImageFile(file, 1, 2);
					}
			}
			break;
		case 4:
			Uri audioUri = intent.getData();
			if (audioUri != null) {
				String name = "";
				String size = "";
				// The query asks for all columns. A null cursor leaves name and size empty.
				Cursor cursor = this.activity.getContentResolver().query(audioUri, null, null, null, null);

				if (cursor != null) {
					cursor.moveToFirst();
					// Each column overwrites name and size, so they end up holding the last
					// column's name and its string value.
					for(int i=0; i < cursor.getColumnCount(); i++) {
						name = cursor.getColumnName(i);
						size = cursor.getString(cursor.getColumnIndex(name));
					}
					cursor.close();
				}

				// Nothing is added to pendingBundles on this path; only the strip and the send
				// button change.
				this.mmsBottomLayout.setVisibility(View.VISIBLE);
				this.mmsImage.setImageResource(R.drawable.face);
				this.mmsTitle.setText(name);
				this.mmsSize.setText(size);
				this.talkSendButton.setVisibility(View.GONE);
				this.sendButton.setVisibility(View.VISIBLE);
				this.sendButton.setEnabled(true);
				this.sendButton.setBackgroundResource(this.freeMode ? R.drawable.send_btn_free
						: R.drawable.send_btn_no_free);
			}
			break;
		case 3:
			Uri videoUri = intent.getData();
			if (videoUri != null) {
				File file = new File(this.activity.getPathFromUri(videoUri));
				this.mmsBottomLayout.setVisibility(View.VISIBLE);
				this.mmsImage.setImageResource(R.drawable.face);
				// Queued with type tag 2, unlike the image paths, which use 1.
				this.addPendingSend(new Object[] {Integer.valueOf(2), file });
				this.mmsTitle.setText(ResourceHolder.resources.getString(R.string.audio));
				this.mmsSize.setText(DialogHelper.formatFileSize(file.length(), false));
				this.talkSendButton.setVisibility(View.GONE);
				this.sendButton.setVisibility(View.VISIBLE);
				this.sendButton.setEnabled(true);
				this.sendButton.setBackgroundResource(this.freeMode ? R.drawable.send_btn_free
						: R.drawable.send_btn_no_free);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the send_sms_weak toast below the top bar for the first three calls, counted in shared
	 * preferences. It then resends or broadcasts command 29 for convId and messageId.
	 */
	public void sendSmsReminder(int convId, int messageId) {
		SharedPreferences sp = this.activity.getSharedPreferences("locale.gexin.im", Context.MODE_MULTI_PROCESS);

		int weak = sp.getInt("sendsmsweak", 0);
		// Counter values 0, 1 and 2 show the toast and store 1, 2 and 3. From 3 onward the toast
		// is skipped.
		if (weak < 3) {
			Pattern p = Pattern.compile("(:)");

			this.tipText = ResourceHolder.resources.getString(R.string.send_sms_weak);

			Matcher m = p.matcher(this.tipText);

			SpannableStringBuilder s = new SpannableStringBuilder(this.tipText);
			if (m.find()) {
				s.setSpan(new ImageSpan(this.activity,R.drawable.message_wait), m.start(), m.end(), 33);
			}

			Toast toast = Toast.makeText(this.activity,s, Toast.LENGTH_LONG);
			// The toast is shifted down from the top by the height of topbar_normal.
			int yOffset = ResourceHolder.resources.getDrawable(R.drawable.topbar_normal).getIntrinsicHeight();
			toast.setGravity(Gravity.TOP, 0, yOffset);
			toast.show();
			sp.edit().putInt("sendsmsweak", weak + 1).commit();
		}
		// The message is looked up by id alone. convId only goes into the bundle.
		Contact contact = ContactSearch.getInstance().getMessage(messageId);
		Bundle bundle = new Bundle();
		bundle.putInt("cmd", 29);
		bundle .putInt("cID", convId);
		bundle.putInt("msgID", messageId);
		// A message that is found is marked archived and redrawn, and its command goes to
		// resendHandler 5 seconds later. An unknown id is broadcast at once.
		if (contact != null) {
			contact.archived = true;
			Message message = new Message();
			message.setData(bundle);
			this.resendHandler.sendMessageDelayed(message, 5000);
			this.adapter.notifyDataSetChanged();
		} else {
			this.activity.sendBundleBroadcast(bundle);
		}
	}

	public void sendMessage(int convId, String phone, String text) {
		sendMessageWithBind(convId, phone,text, -1);
	}

	/**
	 * Groups (isBlocked) send command 39 with only the conversation id and the text. One-to-one
	 * chats send command 3 with the phone and bindMsgID, which is -1 when the call comes through
	 * sendMessage.
	 */
	public void sendMessageWithBind(int convId, String phone, String text,int messageId) {
		Bundle bundle = new Bundle();
		bundle.putInt("cID", convId);
		bundle.putString("content", text);

		if (this.currentConversation.isBlocked()) {
			bundle.putInt("cmd", 39);
		} else {
			bundle.putString("phone", phone);
			bundle.putInt("bindMsgID", messageId);
			bundle.putInt("cmd", 3);
		}
		this.activity.sendBundleBroadcast(bundle);
	}

	/**
	 * Packs an MMS send as command 21. paths and contentTypes are parallel arrays, and timestamp
	 * travels under the key mmsID.
	 */
	public void sendMmsMessage(int convId, String phone, String subject,String[] paths, String[] contentTypes, long timestamp, boolean needEncrypt,boolean isInternal) {
		Bundle bundle = new Bundle();
		bundle.putInt("cmd", 21);
		bundle.putInt("cID", convId);
		bundle.putString("phone", phone);
		bundle.putString("content", subject);
		bundle.putStringArray("files", paths);
		bundle.putStringArray("mime",contentTypes);
		bundle.putLong("mmsID", timestamp);
		bundle.putBoolean("inSD", needEncrypt);
		bundle.putBoolean("fileNeedCopy", isInternal);
		this.activity.sendBundleBroadcast(bundle);
	}

	/**
	 * Adding the same bitmap twice leaves one entry, so recycleCachedBitmaps sees it once.
	 */
	public void addCachedBitmap(Bitmap bitmap) {
		if (!this.cachedBitmaps.contains(bitmap)) {
			this.cachedBitmaps.add(bitmap);
		}
	}

	/**
	 * Builds a three-button dialog. Conversations with flag bit 2 get the call-online text and
	 * take_him_online; others get the invite text. In both, 10 and 1 fill format arguments {1} and
	 * {2} after the display name.
	 */
	public void showInviteDialog(Conversation conversation) {
		String content;
		String ok;
		String cancel;
		String always;
		boolean isOnline = conversation.hasFlagBit(2);
		if (isOnline) {
			content = MessageFormat.format(ResourceHolder.resources
					.getString(R.string.call_online_text),new Object[] { conversation.getDisplayName(),
							Integer.valueOf(10), Integer.valueOf(1) });
			ok = ResourceHolder.resources.getString(R.string.take_him_online);

			cancel = ResourceHolder.resources.getString(R.string.cancel);
			always = ResourceHolder.resources.getString(R.string.send_sms_dialog_always_allow);
		} else {
			content = MessageFormat
					.format(ResourceHolder.resources
							.getString(R.string.invite_dialog_msg), new Object[] {
							conversation.getDisplayName(),
							Integer.valueOf(10), Integer.valueOf(1) });
			ok = ResourceHolder.resources.getString(R.string.gexin_invite);

			cancel = ResourceHolder.resources.getString(R.string.cancel);
			always = ResourceHolder.resources.getString(R.string.send_sms_dialog_always_allow);
		}

		String title = ResourceHolder.resources.getString(R.string.gexin_tips);

		// The first and third listeners receive isOnline, and the third also receives the
		// conversation.
		this.inviteDialog = PopupDialogs.buildTripleButtonDialog(this.activity,
				title, content, ok, new DismissSetTextListener(this, isOnline),
				cancel, new DismissInviteClickListener(this), always,
				new SendCommandListener(this, isOnline, conversation));

		// Touching outside does not close this dialog; one of its three buttons must be used.
		this.inviteDialog.setCanceledOnTouchOutside(false);
		this.inviteDialog.show();
	}

	/**
	 * Creates the avatar popup on first use as four stacked rows: call (id 1), invite (id 4), save
	 * contact (id 7) and view info (id 10). The ids only feed the RelativeLayout rules that stack
	 * the rows and their contents. Later calls reuse the window and the row fields.
	 */
	public void showAvatarMenu(View view) {
		if (this.avatarMenuWindow == null) {
			RelativeLayout layout = new RelativeLayout(this.activity);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			layout.setLayoutParams(layoutParams);

			this.callLayout = new RelativeLayout(this.activity);
			this.callLayout.setId(1);
			Drawable cDrawable = ResourceHolder.resources.getDrawable(R.drawable.avatar_show_window_top);
			StateListDrawable csd = new StateListDrawable();

			csd.addState(new int[] { -16842910 }, cDrawable);

			csd.addState(new int[] { 16842919 }, ResourceHolder.resources
					.getDrawable(R.drawable.avatar_show_window_top_sel));

			this.callLayout.setBackgroundDrawable(csd);
			this.callLayout.setOnClickListener(new CallSupportListener(this));
			RelativeLayout.LayoutParams clParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			clParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
			this.callLayout.setLayoutParams(clParams);
			layout.addView(this.callLayout);

			// Row icons are indented by 5% of the screen width, for example 24 px on a 480 px
			// display.
			int testViewLeft = (int) (AppConfig.displayWidth * 0.05D);
			ImageView i1 = new ImageView(this.activity);
			i1.setImageResource(R.drawable.call);
			i1.setId(2);
			RelativeLayout.LayoutParams liParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Content in the top row is pushed down by 42% of its background height, for example
			// 42 px for a 100 px drawable. The bottom row uses 23% of its own background height.
			liParams.setMargins(testViewLeft,
					(int) (cDrawable.getIntrinsicHeight() * 0.42D), 0, 0);
			this.callLayout.addView(i1, liParams);

			this.callText = new TextView(this.activity);
			this.callText.setId(3);
			this.callText.setTextSize(14);
			this.callText.setText(ResourceHolder.resources.getString(R.string.menu_call));
			RelativeLayout.LayoutParams ltParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			ltParams.setMargins(5, (int) (cDrawable.getIntrinsicHeight() * 0.42D),
					0, 0);
			ltParams.addRule(RelativeLayout.RIGHT_OF, 2);
			this.callLayout.addView(this.callText, ltParams);

			this.inviteLayout = new RelativeLayout(this.activity);
			this.inviteLayout.setId(4);
			StateListDrawable isd = new StateListDrawable();

			isd.addState(new int[] { -16842910 },ResourceHolder.resources.getDrawable(R.drawable.avatar_show_window_center));

			isd.addState(new int[] { 16842919 },ResourceHolder.resources.getDrawable(R.drawable.avatar_show_window_center_sel));

			this.inviteLayout.setBackgroundDrawable(isd);
			this.inviteLayout.setOnClickListener(new CancelDismissListener(this));

			RelativeLayout.LayoutParams ilParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			ilParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
			ilParams.addRule(RelativeLayout.BELOW, 1);
			this.inviteLayout.setLayoutParams(ilParams);
			layout.addView(this.inviteLayout);

			ImageView i2 = new ImageView(this.activity);
			i2.setImageResource(R.drawable.invite);
			i2.setId(5);
			RelativeLayout.LayoutParams liParams2 = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			liParams2.setMargins(testViewLeft, 0, 0, 0);
			liParams2.addRule(RelativeLayout.CENTER_VERTICAL, -1);
			this.inviteLayout.addView(i2, liParams2);

			this.inviteText = new TextView(this.activity);
			this.inviteText.setId(6);
			this.inviteText.setTextSize(14);
			this.inviteText.setText(ResourceHolder.resources.getString(R.string.gexin_invite));
			RelativeLayout.LayoutParams itParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			itParams.setMargins(5, 0, 0, 0);
			itParams.addRule(RelativeLayout.RIGHT_OF, 5);
			itParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
			this.inviteLayout.addView(this.inviteText, itParams);

			this.saveContactLayout = new RelativeLayout(this.activity);
			this.saveContactLayout.setId(7);
			StateListDrawable ssd = new StateListDrawable();

			ssd.addState(new int[] { -16842910 },
					ResourceHolder.resources.getDrawable(R.drawable.avatar_show_window_center));

			ssd.addState(new int[] { 16842919 },ResourceHolder.resources.getDrawable(R.drawable.avatar_show_window_center_sel));

			this.saveContactLayout.setBackgroundDrawable(ssd);
			this.saveContactLayout.setOnClickListener(new ContactActionListener(this));

			RelativeLayout.LayoutParams siParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			siParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
			siParams.addRule(RelativeLayout.BELOW, 4);
			this.saveContactLayout.setLayoutParams(siParams);
			layout.addView(this.saveContactLayout);

			ImageView i3 = new ImageView(this.activity);
			i3.setImageResource(R.drawable.avatar_add_contacts);
			i3.setId(8);
			RelativeLayout.LayoutParams liParams3 = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			liParams3.setMargins(testViewLeft, 0, 0, 0);
			liParams3.addRule(RelativeLayout.CENTER_VERTICAL, -1);
			this.saveContactLayout.addView(i3, liParams3);

			TextView stv = new TextView(this.activity);
			stv.setId(9);
			stv.setTextSize(14);
			stv.setText(ResourceHolder.resources.getString(R.string.menu_save_contact));
			RelativeLayout.LayoutParams stvl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			stvl.setMargins(5, 0, 0, 0);
			stvl.addRule(RelativeLayout.RIGHT_OF, 8);
			stvl.addRule(RelativeLayout.CENTER_VERTICAL, -1);
			this.saveContactLayout.addView(stv, stvl);

			Drawable bDrawable = ResourceHolder.resources.getDrawable(R.drawable.avatar_show_window_bottom);

			this.viewInfoLayout = new RelativeLayout(this.activity);
			this.viewInfoLayout.setId(10);
			StateListDrawable bsd = new StateListDrawable();

			bsd.addState(new int[] { -16842910 }, bDrawable);

			bsd.addState(new int[] { 16842919 }, ResourceHolder.resources.getDrawable(R.drawable.avatar_show_window_bottom_sel));

			this.viewInfoLayout.setBackgroundDrawable(bsd);
			this.viewInfoLayout.setOnClickListener(new ContactActionClick(this));

			RelativeLayout.LayoutParams bParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			bParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
			bParams.addRule(RelativeLayout.BELOW, 7);
			this.viewInfoLayout.setLayoutParams(bParams);
			layout.addView(this.viewInfoLayout);

			this.viewInfoIcon = new ImageView(this.activity);
			this.viewInfoIcon.setImageResource(R.drawable.view);
			this.viewInfoIcon.setId(11);
			RelativeLayout.LayoutParams liParams4 = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			liParams4.setMargins(testViewLeft,(int) (bDrawable.getIntrinsicHeight() * 0.23D), 0, 0);
			this.viewInfoLayout.addView(this.viewInfoIcon, liParams4);

			this.viewInfoText = new TextView(this.activity);
			this.viewInfoText.setId(12);
			this.viewInfoText.setTextSize(14);
			this.viewInfoText.setText(ResourceHolder.resources.getString(R.string.menu_view_info));
			RelativeLayout.LayoutParams bParams2 = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			bParams2.setMargins(5, (int) (bDrawable.getIntrinsicHeight() * 0.23D),0, 0);
			bParams2.addRule(RelativeLayout.RIGHT_OF, 11);
			this.viewInfoLayout.addView(this.viewInfoText, bParams2);

			this.avatarMenuWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			this.avatarMenuWindow.setOnDismissListener(new MenuDismissListener(this));
		}
		this.avatarMenuWindow.setFocusable(true);
		// A focusable window with a background is closed by a touch outside it or by the back key.
		this.avatarMenuWindow.setBackgroundDrawable(new BitmapDrawable());
		// The -1 width and height keep the current size while the position arguments are applied.
		this.avatarMenuWindow.update(5, 0, -1, -1);
		// The menu opens only while this page is the activity's current page.
		if (this.activity.getCurrentPage() == this) {
			if (view != null) {
				this.avatarMenuWindow.showAsDropDown(view);
			} else {
				Drawable tmpDrawable = ResourceHolder.resources.getDrawable(R.drawable.avatar_topbar);
				// With no anchor view, the menu appears at the top right, 1.5 avatar_topbar
				// heights down from the top.
				this.avatarMenuWindow.showAtLocation(this.rootLayout, Gravity.TOP | Gravity.RIGHT, 0,(int) (tmpDrawable.getIntrinsicHeight() * 1.5D));
			}
		}
	}

	/**
	 * Items are clickable only in smsMode. getParticipants must not return null, because
	 * Arrays.asList throws on a null array.
	 */
	public void showContactDialog(boolean smsMode) {
		List recipients = Arrays.asList(this.currentConversation.getParticipants());
		this.contactChoiceDialog = PopupDialogs.buildListDialog(
				this.activity,
				ResourceHolder.resources.getString(smsMode ? R.string.choice_contact
						: R.string.receiver), recipients,
				smsMode ? new ServiceItemClickListener(this, recipients) : null);

		this.contactChoiceDialog.show();
	}

	/**
	 * Queues the file and shows a 42×42 preview decoded at sampleRate. Each OutOfMemoryError
	 * retries with sampleRate + 1, so a first call with 2 tries sample sizes 2 through 9 before
	 * the image_too_large toast. Any other failure, including a decode that returns null, clears
	 * the queue and shows system_error.
	 */
	public void sendImageFile(File file, int mime, int sampleRate) {
		clearPendingBundles();
		addPendingSend(new Object[] { Integer.valueOf(mime), file });
		try {
			Bitmap tmpBitmap = decodeSampledBitmap(file, sampleRate);
			float scaleWidth = 42.0F / tmpBitmap.getWidth();
			float scaleHeight = 42.0F / tmpBitmap.getHeight();
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			Bitmap resizedBitmap = Bitmap.createBitmap(tmpBitmap, 0, 0,tmpBitmap.getWidth(), tmpBitmap.getHeight(), matrix, true);
			this.mmsBottomLayout.setVisibility(View.VISIBLE);
			this.mmsImage.setImageBitmap(resizedBitmap);
			this.mmsTitle.setText(ResourceHolder.resources.getString(R.string.photo));
			this.mmsSize.setText(DialogHelper.formatFileSize(file.length(), false));
			this.talkSendButton.setVisibility(View.GONE);
			this.sendButton.setVisibility(View.VISIBLE);
			this.sendButton.setEnabled(true);
			this.sendButton.setBackgroundResource(this.freeMode ? R.drawable.send_btn_free
							: R.drawable.send_btn_no_free);
			tmpBitmap.recycle();
		} catch (OutOfMemoryError e ) {
			// retry with a larger sample size until it fits
			if (sampleRate > 8)
				Toast.makeText(
						this.activity,
						ResourceHolder.resources.getString(R.string.image_too_large),
						Toast.LENGTH_SHORT).show();
			else
				sendImageFile(file, mime, sampleRate + 1);
		} catch (Exception e) {
			clearPendingBundles();
			Toast.makeText(this.activity,ResourceHolder.resources.getString(R.string.system_error),Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * freeMode follows isOnline, while the free icon follows isUnsent.
	 */
	public void updateOnlineState() {
		this.topbarOnIcon.setImageResource(this.currentConversation.isOnline() ? R.drawable.popo_topbar_on : R.drawable.popo_topbar_off);
		// freeMode is updated before the two button backgrounds and the hint, all of which read
		// it.
		this.freeMode = this.currentConversation.isOnline();
		this.freeIcon.setImageResource(this.currentConversation.isUnsent() ? R.drawable.free_icon : R.drawable.unfree_icon);
		this.sendButton.setBackgroundResource(this.freeMode ? R.drawable.send_btn_free : R.drawable.send_btn_no_free);
		this.talkSendButton.setBackgroundResource(this.freeMode ? R.drawable.talksend_btn_free : R.drawable.talksend_btn_no_free);
		this.inputEdit.setHint(this.freeMode ? this.editHintFree : this.editHintNoFree);
	}

	/**
	 * For example, with five conversations and currentIndex 2, both plain arrows show, and an
	 * unread conversation at index 4 switches the right arrow to its highlighted image. At index 0
	 * or at the last index, that side's arrow is blanked.
	 */
	void updateArrows() {
		if (this.currentIndex > 0) {
			this.leftArrow.setImageResource(R.drawable.msg_left_arrow);
		} else {
			this.leftArrow.setImageDrawable(null);
		}
		if (this.currentIndex < this.conversations.size() - 1) {
			this.rightArrow.setImageResource(R.drawable.msg_right_arrow);
		} else {
			this.rightArrow.setImageDrawable(null);
		}
		// highlight the arrow on the side that has unread conversations
		for (int i = 0; i < this.unreadConversations.size(); i++) {
			Conversation conversation = (Conversation) this.unreadConversations.get(i);
			if (this.conversations.contains(conversation)) {
				int index = this.conversations.indexOf(conversation);
				if (this.currentIndex > index) {
					this.leftArrow.setImageResource(R.drawable.msg_left_arrow_sel);
				} else if (index > this.currentIndex) {
					this.rightArrow.setImageResource(R.drawable.msg_right_arrow_sel);
				}
			}
		}
	}

	boolean canLoadHistory() {
		return this.currentConversation == null ? false : this.currentConversation.hasMoreHistory();
	}

	/**
	 * Broadcasts command 11 for the current conversation's id and marks a load as running. Calls
	 * made before setCurrentPage(5) clears the mark are ignored.
	 */
	final void requestHistory() {
		if (!this.loadingHistory) {
			Bundle bundle = new Bundle();
			bundle.putInt("cmd", 11);
			bundle.putInt("cID", this.currentConversation.getConversationId());
			this.activity.sendBundleBroadcast(bundle);
			this.loadingHistory = true;
		}
	}

	/**
	 * Sends command 9 with the conversation id and key. Unlike requestHistory, it has no in-flight
	 * guard.
	 */
	final void requestMessages() {
		Bundle bundle = new Bundle();
		bundle.putInt("cmd", 9);
		bundle.putInt("cID", this.currentConversation.getConversationId());
		bundle.putString("phone", this.currentConversation.getKey());
		this.activity.sendBundleBroadcast(bundle);
	}

	void clearRecordInfo() {
		this.recordFileName = null;
		this.recordTargetId = 0L;
		this.recordEncrypted = false;
		this.recordFilePath = null;
	}

	/**
	 * Creates the dialog on first use, then picks the content on every call. Unsent conversations
	 * get free_show_title with the t1 text and an on icon when online, or the t3 text and an off
	 * icon when offline. Others get title2, the t2 text and the invite button. The first ':' in t1
	 * or t3 becomes the icon.
	 */
	public void showFreeShowDialog() {
		Pattern p;
		Matcher ma;
		if (this.freeShowDialog == null) {
			this.freeShowDialog = new Dialog(this.activity,R.style.Theme_CustomDialog2);
			if (this.freeShowView == null)
				this.freeShowView = buildFreeShowView();
			this.freeShowDialog.setContentView(this.freeShowView);
			this.freeShowDialog.setCanceledOnTouchOutside(true);
			// Both branches of the outer check pick content the same way; the only difference is
			// whether the dialog is created first.
			if (this.currentConversation.isUnsent()) {
				this.freeShowLayout.setBackgroundResource(R.drawable.free_show);
				this.freeShowTitle.setText(ResourceHolder.resources.getString(R.string.free_show_title));
				if (this.currentConversation.isOnline()) {
					p = Pattern.compile("(:)");

					this.tipText = ResourceHolder.resources.getString(R.string.free_show_t1);

					ma = p.matcher(this.tipText);
					SpannableStringBuilder s = new SpannableStringBuilder(this.tipText);
					if (ma.find()) {
						s.setSpan(new ImageSpan(this.activity,R.drawable.popo_topbar_on1), ma.start(), ma.end(), 33);
					}
					this.freeShowText.setText(s);
				} else {
					p = Pattern.compile("(:)");

					this.tipText = ResourceHolder.resources.getString(R.string.free_show_t3);

					ma = p.matcher(this.tipText);
					SpannableStringBuilder s = new SpannableStringBuilder(this.tipText);
					if (ma.find()) {
						s.setSpan(new ImageSpan(this.activity,R.drawable.popo_topbar_off1), ma.start(), ma.end(), 33);
					}
					this.freeShowText.setText(s);
				}
				this.inviteFriendsButton.setVisibility(View.GONE);
			} else {
				this.freeShowLayout.setBackgroundResource(R.drawable.free_show);
				this.freeShowTitle.setText(ResourceHolder.resources.getString(R.string.free_show_title2));
				this.tipText = ResourceHolder.resources.getString(R.string.free_show_t2);
				this.freeShowText.setText(this.tipText);
				this.inviteFriendsButton.setVisibility(View.VISIBLE);
			}
			this.freeShowDialog.show();
		} else {
			if (this.currentConversation.isUnsent()) {
				this.freeShowLayout.setBackgroundResource(R.drawable.free_show);
				this.freeShowTitle.setText(ResourceHolder.resources.getString(R.string.free_show_title));
				if (this.currentConversation.isOnline()) {
					p = Pattern.compile("(:)");

					this.tipText = ResourceHolder.resources.getString(R.string.free_show_t1);

					ma = p.matcher(this.tipText);
					SpannableStringBuilder s = new SpannableStringBuilder(this.tipText);
					if (ma.find()) {
						s.setSpan(new ImageSpan(this.activity,R.drawable.popo_topbar_on1), ma.start(), ma.end(), 33);
					}
					this.freeShowText.setText(s);
				} else {
					p = Pattern.compile("(:)");

					this.tipText = ResourceHolder.resources.getString(R.string.free_show_t3);

					ma = p.matcher(this.tipText);
					SpannableStringBuilder s = new SpannableStringBuilder(this.tipText);
					if (ma.find()) {
						s.setSpan(new ImageSpan(this.activity,R.drawable.popo_topbar_off1), ma.start(), ma.end(), 33);
					}
					this.freeShowText.setText(s);
				}
				this.inviteFriendsButton.setVisibility(View.GONE);
			} else {
				this.freeShowLayout.setBackgroundResource(R.drawable.free_show);
				this.freeShowTitle.setText(ResourceHolder.resources.getString(R.string.free_show_title2));
				this.tipText = ResourceHolder.resources.getString(R.string.free_show_t2);
				this.freeShowText.setText(this.tipText);
				this.inviteFriendsButton.setVisibility(View.VISIBLE);
			}
			this.freeShowDialog.show();
		}
	}

	/**
	 * Builds a fresh dialog and layout on each call, unlike the other popups. DismissStopListener
	 * runs when the dialog closes.
	 */
	public void showMmsDialog(Request mmsRequest) {
		this.mmsDialog = new Dialog(this.activity, R.style.Theme_CustomDialog2);
		RelativeLayout layout = buildMmsLayout(mmsRequest);
		this.mmsDialog.setContentView(layout);
		this.mmsDialog.setCanceledOnTouchOutside(true);

		this.mmsDialog.setOnDismissListener(new DismissStopListener(this));
		this.mmsDialog.show();
	}

	public void recycleCachedBitmaps() {
		// Each bitmap not already recycled is recycled, and then the list is emptied. None of them
		// may be drawn afterwards.
		for (Bitmap bm : (ArrayList<Bitmap>) this.cachedBitmaps) {
			if (!bm.isRecycled()) {
				bm.recycle();
			}
		}
		this.cachedBitmaps.clear();
	}

	/**
	 * For example, text "hi" plus "there" gives "hi\nthere". An empty box just receives the input.
	 */
	public void appendInput(String input) {
		if ((this.inputEdit.getText() != null)
				&& (!"".equals(this.inputEdit.getText().toString()))) {
			this.inputEdit.append("\n");
		}
		this.inputEdit.append(input);
	}

	/**
	 * Clearing first keeps at most one pending attachment, so a new pick replaces the old one.
	 */
	public void addPendingSend(Object[] newEntry) {
		clearPendingBundles();
		this.pendingBundles.add(newEntry);
	}

	public void clearPendingBundles() {
		if (!this.pendingBundles.isEmpty())
			this.pendingBundles.clear();
	}

	/**
	 * A bundle without msgID sends -1 as the bind id.
	 */
	public void sendFromBundle(Bundle bundle) {
		sendMessageWithBind(bundle.getInt("cID"), bundle.getString("phone"),bundle.getString("content"), bundle.getInt("msgID", -1));
	}

	/**
	 * The first call builds and shows the dialog from contact and returns. Later calls rebuild
	 * only the text, using the same recipe as buildMessageInfoView, and show the reused dialog.
	 */
	public void showMessageInfo(Contact contact) {
		if (this.msgInfoDialog == null) {
			this.msgInfoDialog = new Dialog(this.activity, R.style.Theme_CustomDialog2);
			if (this.msgInfoView == null) {
				this.msgInfoView = buildMessageInfoView(contact);
			}
			this.msgInfoDialog.setContentView(this.msgInfoView);
			this.msgInfoDialog.setCanceledOnTouchOutside(true);
			this.msgInfoDialog.show();
			return;
		}

		String name = contact.getDisplayName();
		String address = contact.getAddress();
		String type = ResourceHolder.resources.getString(R.string.type)
				.concat(": ").concat(ResourceHolder.resources.getString(R.string.mms));
		String relation = (contact.getRelation() == 3) ? ResourceHolder.resources
				.getString(R.string.sender) : ResourceHolder.resources
				.getString(R.string.receiver);

		String time = ResourceHolder.resources.getString(R.string.time)
				.concat(": ").concat(DateInfo.formatFullDateTime(contact.getUpdateTime()));

		String text = type.concat("\n").concat(relation).concat(": ").concat(name).concat("\t")
				.concat(name.equals(address) ? "" : address).concat("\n").concat(time);

		String total = DialogHelper.formatFileSize(contact.getUnreadCount(), true);
		if (!"".equals(total)) {
			text = text.concat("\n")
					.concat(ResourceHolder.resources.getString(R.string.attachment_size))
					.concat(": ").concat(total);
		}
		this.msgInfoText.setText(text);
		this.msgInfoDialog.show();
	}

	public Conversation getCurrentConversation() {
		return this.currentConversation;
	}

	/**
	 * Builds the view and delete popup on first use, using the anchor's context. It is shown as a
	 * drop-down from the anchor, shifted 128 px up.
	 */
	public void showMessageMenu(View anchor) {
		if (this.msgMenuWindow == null) {
			RelativeLayout layout = new RelativeLayout(this.activity);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			layout.setLayoutParams(layoutParams);

			RelativeLayout r = new RelativeLayout(anchor.getContext());
			RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			r.setLayoutParams(rParams);
			layout.addView(r);

			this.menuViewButton = new Button(layout.getContext());
			this.menuViewButton.setId(1);
			this.menuViewButton.setBackgroundResource(R.drawable.click_show_left_down_1);
			this.menuViewButton.setText(R.string.menu_view);
			this.menuViewButton.setGravity(Gravity.CENTER);
			this.menuViewButton.setTextColor(Color.WHITE);
			this.menuViewButton.setPadding(10, 0, 0, 5);
			RelativeLayout.LayoutParams mbParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			this.menuViewButton.setLayoutParams(mbParams);
			r.addView(this.menuViewButton);
			this.menuViewButton.setOnClickListener(new OpenAttachmentClick(this));

			this.menuDeleteButton = new Button(layout.getContext());
			this.menuDeleteButton.setBackgroundResource(R.drawable.click_show_left_3);

			this.menuDeleteButton.setId(2);
			this.menuDeleteButton.setGravity(Gravity.CENTER);
			this.menuDeleteButton.setText(R.string.delete);
			this.menuDeleteButton.setTextColor(Color.WHITE);
			this.menuDeleteButton.setPadding(0, 0, 10, 5);
			RelativeLayout.LayoutParams mdParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			mdParams.addRule(RelativeLayout.RIGHT_OF, 1);
			this.menuDeleteButton.setLayoutParams(mdParams);
			r.addView(this.menuDeleteButton);
			this.menuDeleteButton.setOnClickListener(new ClearAttachmentClick(this));
			this.msgMenuWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			this.msgMenuWindow.setOnDismissListener(new TogglePopupDismissListener(this));
		}

		this.msgMenuWindow.setFocusable(true);
		// The transparent ColorDrawable background lets a touch outside close the focusable
		// window.
		this.msgMenuWindow.setBackgroundDrawable(new ColorDrawable(0));
		this.msgMenuWindow.update();
		this.msgMenuWindow.showAsDropDown(anchor, 0, -128);

		// The backgrounds are reset on each show, with the view button in its pressed image.
		this.menuViewButton.setBackgroundResource(R.drawable.click_show_left_down_1_pressed);
		this.menuDeleteButton.setBackgroundResource(R.drawable.click_show_left_3);
	}

	/**
	 * Acts only while sensorState is 0. It registers proximityListener, sets fd on mediaPlayer,
	 * attaches the shared listeners and prepares synchronously. It never calls start itself, and
	 * every exception is swallowed, so a failed setup plays nothing.
	 */
	void startPlayback(FileDescriptor fd) {
		try {
			if (this.sensorState == 0) {
				this.sensorManager = ((SensorManager) this.activity.getSystemService("sensor"));

				// The listener stays registered until stopPlayback runs with a non-zero
				// sensorState.
				this.sensorManager.registerListener(this.proximityListener,
						this.sensorManager.getDefaultSensor(8), 2);

				// A player is created only when none exists yet.
				if (this.mediaPlayer == null)
					this.mediaPlayer = new MediaPlayer();
				this.mediaPlayer.setDataSource(fd);
				this.mediaPlayer.setOnPreparedListener(this.preparedListener);
				this.mediaPlayer.setOnCompletionListener(this.completionListener);
				this.mediaPlayer.setOnErrorListener(this.errorListener);
				this.mediaPlayer.prepare();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Tears playback down only when sensorState is non-zero. The finally block sets sensorState to
	 * 0 on every path, including after an exception, because a return inside catch still runs
	 * finally.
	 */
	public void stopPlayback() {
		try {
			if (this.sensorState != 0) {
				this.sensorManager.unregisterListener(this.proximityListener);
				this.mediaPlayer.stop();
				this.mediaPlayer.reset();
			}
		} catch (Exception e) {
			return;
		} finally {
			this.sensorState = 0;
		}
	}

	/**
	 * available=true gives the free or no-free hint. Otherwise, message chooses between the bind
	 * hint and an empty hint. The face button, the input box and both send buttons follow
	 * available.
	 */
	public void setInputEnabled(boolean available, boolean message) {
		this.faceButton.setEnabled(available);
		this.inputEdit.setEnabled(available);
		if (available) {
			this.inputEdit.setHint(this.freeMode ? this.editHintFree: this.editHintNoFree);
		} else if (message) {
			this.inputEdit.setHint(this.bindWeiboHint);
		} else {
			this.inputEdit.setHint("");
		}

		this.sendButton.setEnabled(available);
		this.talkSendButton.setEnabled(available);
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		// Every touch on the list goes through the gesture detector, whose onFling switches
		// conversations.
		return this.gestureDetector.onTouchEvent(motionEvent);
	}

	/**
	 * Switches conversation on a mostly horizontal fling longer than 100 px and faster than 200
	 * px/s. Right to left moves to the next index and left to right to the previous one. It
	 * returns false in every case, so the list still handles the touch.
	 */
	@Override
	public boolean onFling(MotionEvent motionEvent1, MotionEvent motionEvent2,float velocityX, float velocityY) {
		if ((motionEvent1 != null) && (motionEvent2 != null)) {
			float x1 = motionEvent1.getX();
			float x2 = motionEvent2.getX();
			float y1 = motionEvent1.getY();
			float y2 = motionEvent2.getY();
			// Mostly vertical flings are left to the list; for example, a fling with dx 80 and dy
			// 300.
			if (Math.abs(x1 - x2) < Math.abs(y1 - y2)) {
				return false;
			}
			boolean sucessed = false;

			// a horizontal swipe switches to the next or previous conversation
			if ((x1 - x2 > 100.0F) && (Math.abs(velocityX) > 200.0F)) {
				// For example, down at x 300, up at x 150 and velocityX -800 give 150 > 100 and
				// 800 > 200, so the next conversation opens unless currentIndex is already the
				// last.
				if (this.currentIndex < this.conversations.size() - 1){
					this.currentConversation = ((Conversation) this.conversations.get(++this.currentIndex));
					if (this.currentConversation.getSortOrder() > 0) {
						requestMessages();
					}
					if (this.currentConversation.isBlocked()) {
						String name = "";
						if (this.currentConversation.getParticipants() != null) {
							Recipient[] rs = this.currentConversation.getParticipants();
							name = rs[0].getName() == null ? "" : rs[0].getName();
							name = name.concat(MessageFormat.format(ResourceHolder.resources.getString(R.string.etc),new Object[] { Integer.valueOf(rs.length) }));
						} else {
							name = ResourceHolder.resources.getString(R.string.groupmsg);
						}
						this.titleText.setText(name);
					} else {
						this.titleText.setText(this.currentConversation.getDisplayName());
					}
					// The conversation just reached no longer counts as unread for the arrows.
					this.unreadConversations.remove(this.currentConversation);
					updateArrows();
					this.contentsList.setAdapter(this.adapter);
					this.adapter.items = ContactDirectory.getInstance().getMembers(this.currentConversation);
					this.adapter.notifyDataSetChanged();
					this.contentsList.setSelection(this.adapter.items.size() - 1);
					// Any voice note that is playing is stopped when leaving the conversation.
					stopPlayback();
					sucessed = true;
				}
			} else if ((x2 - x1 > 100.0F) && (Math.abs(velocityX) > 200.0F)) {
				if (this.currentIndex > 0) {
					this.currentConversation = ((Conversation) this.conversations.get(--this.currentIndex));
					if (this.currentConversation.getSortOrder() > 0) {
						requestMessages();
					}
					if (this.currentConversation.isBlocked()) {
						String name = "";
						if (this.currentConversation.getParticipants() != null) {
							Recipient[] rs = this.currentConversation.getParticipants();
							name = rs[0].getName() == null ? "" : rs[0].getName();
							name = name.concat(MessageFormat.format(ResourceHolder.resources.getString(R.string.etc),new Object[] { Integer.valueOf(rs.length) }));
						} else {
							name = ResourceHolder.resources.getString(R.string.groupmsg);
						}
						this.titleText.setText(name);
					} else {
						this.titleText.setText(this.currentConversation.getDisplayName());
					}
					this.unreadConversations.remove(this.currentConversation);
					updateArrows();
					this.contentsList.setAdapter(this.adapter);
					this.adapter.items = ContactDirectory.getInstance().getMembers(this.currentConversation);
					this.adapter.notifyDataSetChanged();
					this.contentsList.setSelection(this.adapter.items.size() - 1);
					stopPlayback();
					sucessed = true;
				}
			}
			// From here the page is restyled almost as setCurrentPage(0) does it, so changes to
			// either place must be repeated in the other.
			if (sucessed) {
				this.inputEdit.setText(null);
				this.inputEdit.clearFocus();
				updateArrows();
				this.sendButton.setEnabled(false);
				if (this.currentConversation.isBlocked()) {
					this.sendButton.setVisibility(View.VISIBLE);
					this.talkSendButton.setVisibility(View.GONE);
				} else {
					this.sendButton.setVisibility(View.GONE);
					this.talkSendButton.setVisibility(View.VISIBLE);
				}
				this.freeMode = this.currentConversation.isOnline();
				InputMethodManager inputMgr = (InputMethodManager) this.activity.getSystemService("input_method");

				inputMgr.hideSoftInputFromWindow(this.inputEdit.getWindowToken(), 0);
				// Bitmaps from loadScaledBitmap are recycled here when the conversation changes.
				for (Bitmap bit : (ArrayList<Bitmap>) this.loadedBitmaps) {
					if (!bit.isRecycled()) {
						bit.recycle();
					}
				}
				if ((this.currentConversation.getReadCount() == 0)
						&& (!this.currentConversation.isBlocked())) {
					this.freeIcon.setVisibility(View.VISIBLE);
				} else
					this.freeIcon.setVisibility(View.GONE);

				this.faceLayoutShown = false;
				this.faceLayout.setVisibility(View.GONE);

				this.mmsBottomLayout.setVisibility(View.GONE);

				clearPendingBundles();
				this.mmsImage.setImageDrawable(null);
				this.mmsTitle.setText("");
				this.mmsSize.setText("");
				if (this.currentConversation.hasFlagBit(2)) {
					this.avatarGexinIcon.setImageResource(R.drawable.channels_gexin);

					this.freeIcon.setImageResource(R.drawable.free_icon);
					this.topbarOnIcon.setImageResource(this.freeMode ? R.drawable.popo_topbar_on : R.drawable.popo_topbar_off);
					this.topbarOnIcon.setVisibility(View.VISIBLE);
					this.sendButton.setBackgroundResource(this.freeMode ? R.drawable.send_btn_free : R.drawable.send_btn_no_free);
					this.talkSendButton.setBackgroundResource(this.freeMode ? R.drawable.talksend_btn_free : R.drawable.talksend_btn_no_free);
					// Here the hint comes straight from resource ids, not from the cached editHint
					// fields.
					this.inputEdit.setHint(this.freeMode ? R.string.edit_input_a : R.string.edit_input_c);
				} else {
					this.avatarGexinIcon.setImageDrawable(null);
					this.topbarOnIcon.setVisibility(View.GONE);
					this.freeIcon.setImageResource(R.drawable.unfree_icon);
					this.sendButton.setBackgroundResource(R.drawable.send_btn_no_free);
					this.talkSendButton.setBackgroundResource(R.drawable.talksend_btn_no_free);
					this.inputEdit.setHint(R.string.edit_input_c);
				}

				if (DialogHelper.getInstance().startsWithAnyPrefix(this.currentConversation.getKey())) {
					this.talkSendButton.setText(ResourceHolder.resources.getString(R.string.taobao_recharge));
					this.talkSendButton.setPadding(10, 5, 10, 10);
				} else {
					this.talkSendButton.setPadding(10, 0, 10, 10);
					Pattern p = Pattern.compile("(:)");

					this.holdToRecordText = ResourceHolder.resources.getString(R.string.hold_to_record);

					Matcher m = p.matcher(this.holdToRecordText);

					SpannableStringBuilder s = new SpannableStringBuilder(this.holdToRecordText);
					if (m.find()) {
						s.setSpan(new ImageSpan(this.activity,R.drawable.micphone), m.start(), m.end(), 33);
					}
					this.talkSendButton.setText(s);
				}

				if (this.currentConversation.isBlocked()) {
					Bitmap bitmap = buildGroupAvatar(this.activity, this.currentConversation);
					if (bitmap != null)
						this.photoButton.setImageBitmap(bitmap);
					else
						this.photoButton.setImageResource(R.drawable.avatar_group);
				} else {
					String p = this.currentConversation.getKey();
					if (this.currentConversation.hasFlagBit(4)) {
						if (p.startsWith("1725860001"))
							this.photoButton.setImageResource(R.drawable.popo_avatar_taobao);
						else if (p.startsWith("1725860002"))
							this.photoButton.setImageResource(R.drawable.popo_avatar_treasure_news);
						else if (p.startsWith("1725860003"))
							this.photoButton.setImageResource(R.drawable.popo_avatar_weekly_trading);
						else if (p.startsWith("1725860004"))
							this.photoButton.setImageResource(R.drawable.popo_avatar_spike_notice);
						else if (p.startsWith("1725860005"))
							this.photoButton.setImageResource(R.drawable.popo_avatar_tuangou);
						else if (p.startsWith("1725860007"))
							this.photoButton.setImageResource(R.drawable.popo_avatar_taobao_trade);
						else
							this.photoButton.setImageResource(R.drawable.popo_avatar_taobao);
					} else if (ResourceHolder.resources.getString(R.string.helper_no).equals(this.currentConversation.getKey()))
						this.photoButton.setImageResource(R.drawable.popo_avatar_gexin);
					else if (ResourceHolder.resources.getString(R.string.weibo_helper_no).equals(this.currentConversation.getKey()))
						this.photoButton.setImageResource(R.drawable.popo_avatar_weibo_helper);
					else {
						InputStream is = AvatarLoader.getInstance().openPhotoStream(this.activity,p);
						if (is != null) {
							Bitmap bitmap;
							try {
								bitmap = DialogHelper.decodeScaledBitmap(is, AppConfig.chatAvatarWidth, AppConfig.chatAvatarHeight);
							} finally {
								try {
									is.close();
								} catch (IOException e) {
								}
							}
							if (bitmap == null) {
								this.photoButton.setImageResource(R.drawable.avatar);
							} else {
								this.photoButton.setImageBitmap(bitmap);
							}
						} else {
							this.photoButton.setImageResource(R.drawable.avatar);
						}
					}
				}

				if (this.currentConversation.hasFlagBit(4)) {
						setInputEnabled(false, false);
				} else if (this.currentConversation.hasFlagBit(3)) {
					if (!BasicDataManager.bindSina) {
						Toast.makeText(this.activity, ResourceHolder.resources.getString(R.string.sixin_topic3), Toast.LENGTH_SHORT).show();
						setInputEnabled(false, true);
					} else {
						if (!BasicDataManager.isSynced) {
							Toast.makeText(this.activity, ResourceHolder.resources.getString(R.string.sixin_topic2), Toast.LENGTH_SHORT).show();
						} else if (!this.currentConversation.getKey().equals(ResourceHolder.resources.getString(R.string.weibo_helper_no))) {
							Bundle bundle = new Bundle();
							bundle.putInt("cmd", 42);
							bundle.putString("phone", this.currentConversation.getKey());
							this.activity.sendBundleBroadcast(bundle);
						}
						setInputEnabled(true, true);
					}
				} else {
					setInputEnabled(true, false);
				}
			}
		}
		return false;
	}

	public void setSoundLevel(Object soundLevel) {
		// The level may be any object whose text is a number, and it is truncated to an int; for
		// example, "7.9" gives level 7.
		this.soundLevelView.setLevel((int)Double.parseDouble(soundLevel.toString()), 5);
	}

	@Override
	public boolean onDown(MotionEvent arg0) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent arg0) {
	}

	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent arg0) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		return false;
	}

	/**
	 * Resets the face icon, focuses the input box and asks the input method to show its keyboard.
	 */
	public void showKeyboard() {
		this.faceButton.setImageResource(R.drawable.face);

		this.inputEdit.requestFocus();
		InputMethodManager inputMgr = (InputMethodManager) this.activity.getSystemService("input_method");
		inputMgr.showSoftInput(this.inputEdit, 0);
	}

	@Override
	public void show() {
	}

	@Override
	public void hide() {
	}

	/**
	 * Only the layout params' height changes. The new height takes effect when the panel is next
	 * laid out.
	 */
	public void setFaceHeight(int height) {
		this.faceLayout.getLayoutParams().height = height;
	}
}
