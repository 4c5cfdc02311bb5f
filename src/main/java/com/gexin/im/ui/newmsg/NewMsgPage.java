/*
 * Builds and drives the new-message screen: a recipient area of tags with a search box, a contact
 * list with a letter index, a message box, an emoji grid, an attachment preview and a
 * hold-to-record voice button. createView must run first, because it inflates the layout and fills
 * the view fields the other methods use. Recipients live in selectedPhones, either as single
 * phones or as group entries of the form [groupId]phone,phone, and splitPhones flattens them into
 * distinct phones. That count decides whether the voice button or the text send button shows.
 * Picked files and forwarded messages go into attachments as Object pairs, and outgoing messages
 * are handed to the activity as Bundle broadcasts keyed by a cmd code.
 */
package com.gexin.im.ui.newmsg;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gexin.im.FlowLayoutParams;
import com.gexin.im.GexinLayout;
import com.gexin.im.GexinMainActivity;
import com.gexin.im.R;
import com.gexin.im.ui.AppConfig;
import com.gexin.im.ui.AttachmentUtils;
import com.gexin.im.ui.DialogHelper;
import com.gexin.im.ui.IndicatorView;
import com.gexin.im.ui.chatcontents.ContactPickerDialog;
import com.gexin.im.ui.chatcontents.SmileyGridAdapter;
import com.gexin.im.ui.chatcontents.SoundLevelView;

import im.gexin.talk.contact.Contact;
import im.gexin.talk.contact.Conversation;
import im.gexin.talk.contact.Request;
import im.gexin.talk.contact2.ContactSearcher;
import im.gexin.talk.contact2.ContactDirectory;
import im.gexin.talk.contact2.MmsManager;
import im.gexin.talk.contact2.ResourceHolder;
import im.gexin.talk.task2.RandomIdGenerator;
import im.gexin.talk.d.name.ContactNameResolver;
import im.gexin.talk.d.name.GroupMemberQuery;

import tina.core.contact.GroupInfo;
import tina.core.contact.GroupRepository;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tokeep.jni.SearchInfo;

/**
 * Serves as the touch listener for the contact list and as an IndicatorView whose indicator is the
 * inflated root layout.
 */
public class NewMsgPage implements View.OnTouchListener, IndicatorView {

	/**
	 * Read by onPickResult for request 7, which does nothing while this is null.
	 */
	static Uri cameraImageUri;

	/**
	 * Created in code by createView rather than inflated, so it can report keyboard-driven height
	 * changes back to this page.
	 */
	public KeyboardAwareEditText messageEdit;

	public Button sendButton;

	/**
	 * Shown in place of sendButton when there is at most one recipient and nothing is typed or
	 * attached, and recording is driven through its long-click and touch listeners.
	 */
	Button talkSendButton;

	ImageButton faceButton;

	RelativeLayout recordLayout;

	TextView letterPopupText;

	Button attaImageButton;

	Button attaCardButton;

	ContactPickerDialog contactPicker;

	/**
	 * Hint for the message box, set again whenever the keyboard-aware box or hideFace switches to
	 * voice mode.
	 */
	String editHintA;

	/**
	 * Hint for the recipient search box, cleared once a tag is added and restored when
	 * updateGroupTag empties selectedPhones.
	 */
	String editHintB;

	String holdToRecordText;

	/**
	 * When true, the reset in setCurrentPage(0) keeps the attachment preview, emoji panel and
	 * attachments, shows the text send button, and clears this flag.
	 */
	public boolean restoreSend;

	String oftenLabel;

	public String oftenUseLabel;

	ImageView expandArrow;

	TextView groupTitleText;

	/**
	 * onResult drops any suggestion Bundle whose "v" value differs from this, so only results for
	 * the current state are shown; the reset in setCurrentPage(0) sets it to 0.
	 */
	int stateVersion;

	public String recordFileName;

	public String recordFilePath;

	public boolean recording;

	/**
	 * Holds the id drawn from RandomIdGenerator at record start, which is passed to
	 * MmsManager.buildFilePath; resetRecording puts it back to 0.
	 */
	public long recordMaxLength;

	public boolean recordInSd;

	/**
	 * Set to the current time when stopRecording runs.
	 */
	long recordStartTime;

	MediaRecorder recorder;

	public RelativeLayout rootView;

	/**
	 * The first reset stores the sender area's layout height and every later reset writes it back,
	 * undoing size changes made since.
	 */
	private int savedSenderHeight;

	/**
	 * Consumed once by show, which turns it into an attachment and message text and then sets it
	 * back to null.
	 */
	private Contact forwardMessage;

	/**
	 * Placed into the message box by show when no recipient is selected, then cleared.
	 */
	private String pendingText;

	Toast toast;

	boolean sending;

	/**
	 * Height given to each letter label; the first indexPerRow labels get one more than this so
	 * that a remainder is spread over the top rows.
	 */
	int indexRowOffset;

	float density;

	int indexPerRow;

	boolean touchFlag;

	boolean scrollFlag;

	ImageView recordIcon;

	TextView recordLevelText;

	TextView speakNowText;

	SoundLevelView soundLevelView;

	public ProgressDialog progressDialog;

	List contactList;

	public Conversation selectedContact;

	public PopupWindow popupWindow;

	Button popupEditButton;

	Button popupDeleteButton;

	public LinearLayout contactIndexLayout;

	public boolean indexShown;

	/**
	 * Result of ContactSearcher.resolveIds for the current search results, used by
	 * updateContactIndex to set each label's list position.
	 */
	public int[] indexPositions;

	ListView contactListView;

	FrameLayout contactFrame;

	ExpandableListView expandList;

	ContactSearchAdapter contactAdapter;

	ContactSelectAdapter groupAdapter;

	SearchInfo[] searchResults;

	TextView titleText;

	public RelativeLayout bottomMmsLayout;

	RelativeLayout mmsContentLayout;

	public ImageView mmsImage;

	public TextView mmsTitle;

	public TextView mmsSize;

	public RelativeLayout faceLayout;

	public boolean faceShown;

	public GridView faceGrid;

	RelativeLayout soundLevelLayout;

	LinearLayout senderLayout;

	TextView senderText;

	public EditText contactNameEdit;

	TextView confirmText;

	LinearLayout suggestLayout;

	GexinLayout suggestContentLayout;

	GexinLayout contactEditLayout;

	/**
	 * Kept parallel to selectedPhones: both add methods append to both lists, and updateGroupTag
	 * reads and removes the tag at the same index as the entry it changes.
	 */
	ArrayList tagViews = new ArrayList();

	/**
	 * Chooses between the free and non-free drawable variants of both send buttons.
	 */
	boolean freeSend = true;

	int touchOffset = 0;

	int minScrollDelta = 300;

	int maxHeight = 500;

	/**
	 * Receives a what=1 message 500 ms after a recording starts.
	 */
	Handler uiHandler = new VoiceRecordHandler(this);

	/**
	 * Each entry is a bare phone or a group entry "[groupId]p1,p2,..."; the raw size is capped at
	 * 100 by isRecipientsFull, while splitPhones gives the distinct phone count.
	 */
	ArrayList selectedPhones = new ArrayList();

	View.OnClickListener itemClickListener = new AttachClickListener(this);

	public Handler msgHandler = new ImageLoadHandler(this);

	/**
	 * Each element is an Object array of two items: a Uri and a File, an extension and a File, or
	 * Integer 4 and a forwarded task.
	 */
	public List attachments = new ArrayList();

	/**
	 * Read by updateContactIndex, where slot 0 is fixed at position 0 and slot idx+1 receives
	 * indexPositions[idx].
	 */
	final ArrayList indexViews = new ArrayList(28);

	/**
	 * Set by updateContactIndex; while false the index stays hidden and onTouch lets every touch
	 * through to the list.
	 */
	boolean indexEnabled = true;

	DelayedUpdateRunnable touchListener = new DelayedUpdateRunnable(this);

	Handler handler = new Handler();

	/**
	 * Counts the labels built at the taller height during one index build, and is reset to 0
	 * afterwards so the next build starts again.
	 */
	private int indexAddCount = 0;

	GexinMainActivity activity;

	/**
	 * Holds the contacts with a positive sort order, excluding selectedContact; it is rebuilt in
	 * setCurrentPage cases 0 and 6.
	 */
	List<Conversation> groups;

	public NewMsgPage(GexinMainActivity activty) {
		activity = activty;
		groups = new ArrayList();
	}

	/**
	 * Sends plain text: more than one distinct phone gives cmd 39 with a "phones" array, otherwise
	 * cmd 3 with the single phone and its conversation id, or -1 if no contact matches. For
	 * example, ["[7]111,222"] splits into two phones, so cmd 39 is used. At least one phone is
	 * expected, because get(0) throws on an empty list.
	 */
	void sendMessage(ArrayList phoneNumbers, String text) {
		progressDialog.show();
		Bundle bundle = new Bundle();
		int cid = -1;
		ArrayList arraylist = splitPhones(phoneNumbers);
		if (arraylist.size() > 1) {
			bundle.putStringArray("phones", (String[]) arraylist
					.toArray(new String[0]));
			bundle.putString("content", text);
			bundle.putInt("cmd", 39);
		} else {
			String str = (String) arraylist.get(0);
			if (str != null && ContactDirectory.getInstance().getContactByPhone(str) != null) {
				cid = ContactDirectory.getInstance().getContactByPhone(str).getConversationId();
			}
			bundle.putInt("cID", cid);
			bundle.putString("phone", str);
			bundle.putString("content", text);
			bundle.putInt("cmd", 3);
		}
		activity.sendBundleBroadcast(bundle);
		// The progress dialog shown above is not dismissed here; only the sending flag is cleared.
		sending = false;
	}

	/**
	 * Rebuilds the suggestion row as a label followed by one tappable chip per phone that is
	 * non-empty and not already in selectedPhones. phoneNumbers and names must be parallel arrays,
	 * and tapping a chip adds that pair as a recipient. Focus goes back to the search box
	 * afterwards.
	 */
	private void showSuggestions(String[] phoneNumbers, String[] names) {
		suggestContentLayout.removeAllViews();
		TextView suggestText = new TextView(activity);
		suggestText.setText(ResourceHolder.resources.getString(R.string.suggest));
		suggestText.setTextSize(16F);
		suggestText.setPadding(10, 5, 2, 0);
		suggestText.setTextColor(0xff4c5663);
		suggestText.setGravity(Gravity.CENTER_VERTICAL);
		suggestText.setLayoutParams(new FlowLayoutParams(5, 0));
		suggestContentLayout.addView(suggestText);
		boolean flag = false;
		for (int i = 0; i < phoneNumbers.length; i++) {
			String name = names[i];
			String phoneNumber = phoneNumbers[i];
			if (phoneNumber != null && !"".equals(phoneNumber)
					&& !selectedPhones.contains(phoneNumber)) {
				if (!flag)
					flag = true;
				TextView suggestItem = new TextView(activity);
				suggestItem
						.setBackgroundResource(R.drawable.suggest_text);
				suggestItem.setText(name);
				suggestItem.setGravity(Gravity.CENTER);
				suggestItem.setTextColor(0xff4c5663);
				suggestItem.setTextSize(16F);
				suggestItem.setLayoutParams(new FlowLayoutParams(5, 0));
				suggestItem.setOnClickListener(new AddRecipientClickListener(this, phoneNumber, name));
				suggestContentLayout.addView(suggestItem);
			}
		}

		// The row shows only if at least one chip was added beyond the
		// label.
		if (flag)
			suggestLayout.setVisibility(View.VISIBLE);
		else
			suggestLayout.setVisibility(View.GONE);
		contactNameEdit.requestFocus();
		contactNameEdit.setSelected(true);
	}

	private void setSendEnabled(boolean flag) {
		sendButton.setEnabled(flag);
	}

	/**
	 * Rebuilds the 28 letter labels for the given orientation, using the same height split as
	 * createView, and then brings the index to the front and shows it.
	 */
	private void setupContactIndex(int orientation) {
		contactIndexLayout.setOnTouchListener(new LetterIndexTouchListener(this));
		String labels[] = { "\u2606", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
				"K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W",
				"X", "Y", "Z", "#" };
		contactIndexLayout.removeAllViews();
		for (String letter : labels) {
			// addView takes a width of 30 and a height. For example, with indexRowOffset 20 and
			// indexPerRow 4, the first 4 labels are 21 high and the other 24 are 20 high.
			if (indexAddCount < indexPerRow) {
				LetterIndexView indexView = new LetterIndexView(this, activity, letter, orientation);
				contactIndexLayout.addView(indexView, 30, indexRowOffset + 1);
				indexAddCount++;
			} else {
				LetterIndexView indexView = new LetterIndexView(this, activity, letter, orientation);
				contactIndexLayout.addView(indexView, 30, indexRowOffset);
			}
		}
		indexAddCount = 0;
		contactIndexLayout.bringToFront();
		contactIndexLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Accepts one optional leading '+' followed only by ASCII digits. "+8612" and "0571" pass,
	 * "12a" fails, and "+" alone passes because isDigits returns true for the empty remainder.
	 */
	final boolean isPhoneNumber(String value) {
		if (value == null || value.equals(""))
			return false;
		if (value.charAt(0) != '+')
			return isDigits(value);
		value = value.substring(1);
		return isDigits(value);
	}

	/**
	 * Clears the checked mark on every adapter item with this phone; items are matched by phone
	 * only, so duplicates are all cleared.
	 */
	final void uncheckPhone(String phone) {
		ArrayList items;
		items = contactAdapter.getItems();
		if(items != null && items.size()>0){
			Iterator iter = items.iterator();
			SearchInfo si;
			while (iter.hasNext()){
				si = (SearchInfo) iter.next();
				if(si != null && phone.equals(si.phoneNum)){
					si.checked = false;
				}
			}
		}
	}

	/**
	 * reset comes before release, and nulling the field turns later calls into no-ops and makes
	 * getAmplitude return 0.
	 */
	private void releaseRecorder() {
		if (recorder != null) {
			recorder.reset();
			recorder.release();
			recorder = null;
		}
	}

	/**
	 * On success this sets recording and queues the what=1 message; on any failure the recorder is
	 * released, an error toast is shown and recording keeps its old value.
	 */
	final void startRecording() {
		try {
			recordMaxLength = RandomIdGenerator.getInstance().nextId();
			recordInSd = MmsManager.getInstance().isStorageMounted();
			recorder = new MediaRecorder();
			// MediaRecorder requires
			// source, format, encoder, output file, prepare, start in that order.
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			// The file name is the current time in milliseconds plus ".amr", for example
			// 1700000000000.amr.
			recordFileName = (new StringBuilder()).append(
					Long.toString(System.currentTimeMillis())).append(".amr")
					.toString();
			recordFilePath = MmsManager.buildFilePath(recordFileName,
					recordMaxLength, recordInSd, true);
			java.io.File file = new java.io.File(recordFilePath);
			// An existing file is reused; a file that cannot be created counts as a failed start.
			if (!file.exists() && !file.createNewFile()) {
				releaseRecorder();
				Toast.makeText(activity, ResourceHolder.resources.getString(R.string.record_error), Toast.LENGTH_SHORT).show();
				return;
			}
			recorder.setOutputFile(recordFilePath);
			recorder.prepare();
			recorder.start();
		} catch (Exception exception) {
			releaseRecorder();
			Toast.makeText(activity, ResourceHolder.resources.getString(R.string.record_error), Toast.LENGTH_SHORT).show();
			return;
		}
		recording = true;
		Message message = new Message();
		message.what = 1;
		uiHandler.sendMessageDelayed(message, 500L);
	}

	final void stopRecording() {
		if (recorder != null) {
			recordStartTime = System.currentTimeMillis();
			try {
				recorder.stop();
			} catch (RuntimeException e) {
				// stop() throws when no audio was captured yet; the short file is then dropped.
			}
			releaseRecorder();
			recording = false;
		}
	}

	/**
	 * Scales MediaRecorder's peak amplitude since the last call by 1350, so a peak of 2700 gives
	 * 2.0; with no recorder it returns 0.
	 */
	final double getAmplitude() {
		if (recorder != null)
			return (double) recorder.getMaxAmplitude() / 1350D;
		else
			return 0.0D;
	}

	/**
	 * Clears checked on every adapter item, skipping null entries, so that a reset page shows no
	 * selections.
	 */
	private void uncheckAll() {
		if(contactAdapter.getItems()!=null){
			Iterator iter = contactAdapter.getItems().iterator();
			SearchInfo si;
			while (iter.hasNext()){
				si = (SearchInfo) iter.next();
				if(si != null){
					si.checked = false;
				}
			}
		}
	}

	/**
	 * Hides the letter popup only once per showing, guarded by indexShown.
	 */
	final void hideLetterPopup() {
		if (indexShown) {
			indexShown = false;
			letterPopupText.setVisibility(View.GONE);
		}
	}

	/**
	 * With inSampleSize 2 the decoder returns about half the width and height, which cuts memory
	 * by about four times; loadImageRetry raises this value step by step.
	 */
	public Bitmap decodeSampledBitmap(File file, int sampleSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(file.getPath(), options);
	}

	@Override
	public View getIndicatorView() {
		return rootView;
	}

	/**
	 * Must be called before any other method; it creates the progress dialog, inflates the layout,
	 * builds the record overlay and the message box in code, and attaches every listener.
	 */
	public View createView(Context context) {

		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(ResourceHolder.resources.getString(R.string.msg_sending));
		// The dialog is indeterminate and cannot be cancelled, so it stays up until code elsewhere
		// dismisses it.
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);

		LayoutInflater layoutInflater = LayoutInflater.from(context);
		rootView = (RelativeLayout) layoutInflater.inflate(R.layout.newmsgpage, null);
		oftenLabel = ResourceHolder.resources.getString(R.string.often);
		oftenUseLabel = ResourceHolder.resources.getString(R.string.often_use);
		((ImageButton) rootView.findViewById(R.id.backButton)).setOnClickListener(new KeyboardHideClickListener(this, context));
		titleText = (TextView) rootView.findViewById(R.id.newmsgtitle);
		sendButton = (Button) rootView.findViewById(R.id.send_button);
		talkSendButton = (Button) rootView.findViewById(R.id.talk_send_button);
		// The first ':' in the hold-to-record text is replaced by a microphone image span; if the
		// text has no ':' it stays plain.
		Pattern p=Pattern.compile("(:)");
		holdToRecordText = context.getString(R.string.hold_to_record);
		Matcher m = p.matcher(holdToRecordText);
		SpannableStringBuilder builder = new SpannableStringBuilder(holdToRecordText);
		if (m.find()) {
			builder.setSpan(new ImageSpan(context, R.drawable.micphone), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		talkSendButton.setText(builder);
		recordLayout = new RelativeLayout(context);
		recordLayout.setVisibility(View.GONE);
		recordLayout.setId(148);
		recordLayout.setBackgroundResource(R.drawable.record);
		// A square 70% of AppConfig.displayWidth on each side; a displayWidth of 480 gives 336 by 336.
		android.widget.RelativeLayout.LayoutParams flParams = new android.widget.RelativeLayout.LayoutParams((int)(AppConfig.displayWidth*0.7), (int)(AppConfig.displayWidth*0.7));
		flParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		recordLayout.setLayoutParams(flParams);
		rootView.addView(recordLayout);
		Drawable drawable = ResourceHolder.resources.getDrawable(R.drawable.record02);
		recordIcon = new ImageView(context);
		recordIcon.setVisibility(View.GONE);
		recordIcon.setId(149);
		recordIcon.setBackgroundDrawable(drawable);
		android.widget.RelativeLayout.LayoutParams indexParams = new android.widget.RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// These parent rules only test for
		// a non-zero value, so 148 acts as true.
		indexParams.addRule(RelativeLayout.CENTER_IN_PARENT, 148);
		indexParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 148);
		recordIcon.setLayoutParams(indexParams);
		recordLayout.addView(recordIcon);
		recordLevelText = new TextView(context);
		recordLevelText.setTextSize(30F);
		recordLevelText.setTextColor(Color.RED);
		android.widget.RelativeLayout.LayoutParams layoutParams = new android.widget.RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Puts the level text a quarter of the icon's intrinsic height below the top of the
		// overlay.
		layoutParams.topMargin = drawable.getIntrinsicHeight() / 4;
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, 149);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 149);
		recordLayout.addView(recordLevelText, layoutParams);
		speakNowText = new TextView(context);
		speakNowText.setTextSize(22F);
		speakNowText.setTextColor(Color.WHITE);
		speakNowText.setText(ResourceHolder.resources.getString(R.string.speak_now));
		android.widget.RelativeLayout.LayoutParams speakParams = new android.widget.RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		speakParams.bottomMargin = 15;
		speakParams.addRule(RelativeLayout.CENTER_IN_PARENT, 148);
		speakParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 148);
		recordLayout.addView(speakNowText, speakParams);
		talkSendButton.setOnLongClickListener(new VoiceRecordLongClickListener(this));
		talkSendButton.setOnTouchListener(new VoiceRecordTouchListener(this));
		senderText = (TextView) rootView.findViewById(R.id.sender_text);
		senderText.setOnClickListener(new SenderClickListener(this));
		senderLayout = (LinearLayout) rootView.findViewById(R.id.sender_layout);
		contactEditLayout = (GexinLayout) rootView.findViewById(R.id.contactEditLayout);
		// Tags wrap over at most 3 lines inside the sender area.
		contactEditLayout.setMaxLines(3);
		contactEditLayout.setContainer(senderLayout);
		suggestLayout = (LinearLayout) rootView.findViewById(R.id.suggest_layout);
		suggestContentLayout = (GexinLayout) rootView.findViewById(R.id.suggest_content_layout);
		suggestContentLayout.setMaxLines(1);
		confirmText = (TextView) rootView.findViewById(R.id.confirm_text);
		confirmText.setVisibility(View.GONE);
		confirmText.setOnClickListener(new AddPhoneClickListener(this));
		contactNameEdit = (EditText) rootView.findViewById(R.id.contactNameEditText);
		FlowLayoutParams layoutParams1 = new FlowLayoutParams(-2, -2);
		contactNameEdit.setLayoutParams(layoutParams1);
		editHintB = ResourceHolder.resources.getString(R.string.edit_input_b);
		contactNameEdit.setOnFocusChangeListener(new AddPhoneFocusListener(this));
		contactNameEdit.addTextChangedListener(new SearchTextWatcher(this, context));
		contactNameEdit.setOnKeyListener(new BackspaceKeyListener(this));
		contactListView = (ListView) rootView.findViewById(R.id.contact_listView);
		contactListView.setOnItemClickListener(new SearchResultClickListener(this, context));
		// This page's onTouch claims touches on the strip under the letter index.
		contactListView.setOnTouchListener(this);
		contactAdapter = new ContactSearchAdapter();
		contactAdapter.page=this;
		contactListView.setAdapter(contactAdapter);
		letterPopupText = (TextView) rootView.findViewById(R.id.letterpopo);
		contactIndexLayout = (LinearLayout) rootView.findViewById(R.id.contact_index);
		contactIndexLayout.setOnTouchListener(new LetterIndexTouchListener(this));
		// Same label build as setupContactIndex, but it uses the activity's current orientation
		// and leaves the visibility unchanged.
		String labels[] = { "\u2606", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
				"K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W",
				"X", "Y", "Z", "#" };
		for (String letter : labels) {
			if (indexAddCount < indexPerRow) {
				LetterIndexView indexView = new LetterIndexView(this, activity, letter, activity.getResources().getConfiguration().orientation);
				contactIndexLayout.addView(indexView, 30, indexRowOffset + 1);
				indexAddCount++;
			} else {
				LetterIndexView indexView = new LetterIndexView(this, activity, letter, activity.getResources().getConfiguration().orientation);
				contactIndexLayout.addView(indexView, 30, indexRowOffset);
			}
		}
		indexAddCount = 0;
		contactIndexLayout.bringToFront();
		RelativeLayout relativeLayout = (RelativeLayout) rootView.findViewById(R.id.popo_edit_layout);
		editHintA = ResourceHolder.resources.getString(R.string.edit_input_a);
		// Ids 134 and 135 link the message box to the view above it for focus movement.
		messageEdit = new KeyboardAwareEditText(this, context);
		messageEdit.setId(134);
		RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams2.addRule(RelativeLayout.ALIGN_LEFT, -1);
		layoutParams2.addRule(RelativeLayout.CENTER_VERTICAL);
		layoutParams2.setMargins(10, 2, 0, 2);
		messageEdit.setLayoutParams(layoutParams2);
		messageEdit.setBackgroundResource(R.drawable.edit_bg);
		messageEdit.setFreezesText(true);
		messageEdit.setPadding(10, AppConfig.inputPaddingTop, AppConfig.inputPaddingRight, AppConfig.inputPaddingBottom);
		messageEdit.setHint(editHintA);
		messageEdit.setHintTextColor(ResourceHolder.resources.getColorStateList(R.drawable.color_edit_hint));
		messageEdit.setTextColor(0xff0f0f0f);
		messageEdit.setMaxLines(3);
		messageEdit.setTextSize(18F);
		messageEdit.setGravity(Gravity.CENTER_VERTICAL);
		messageEdit.setImeOptions(EditorInfo.IME_ACTION_SEND);
		messageEdit.setNextFocusUpId(135);
		relativeLayout.addView(messageEdit, layoutParams2);
		soundLevelLayout = (RelativeLayout) rootView.findViewById(R.id.popo_sound_level_layout);
		soundLevelView = new SoundLevelView(context);
		Drawable drawable1 = ResourceHolder.resources.getDrawable(R.drawable.talksend_btn_enabled);
		Drawable drawable2 = ResourceHolder.resources.getDrawable(R.drawable.greenbar);
		// The sound bar spans the display width minus the voice button's intrinsic width and is as
		// tall as the green bar image; setCurrentPage(14) recomputes its width.
		android.widget.RelativeLayout.LayoutParams greenParams = new android.widget.RelativeLayout.LayoutParams(AppConfig.displayWidth - drawable1.getIntrinsicWidth(), drawable2.getIntrinsicHeight());
		greenParams.addRule(RelativeLayout.ALIGN_LEFT, -1);
		greenParams.addRule(RelativeLayout.ALIGN_BOTTOM, -1);
		soundLevelLayout.addView(soundLevelView, greenParams);
		messageEdit.addTextChangedListener(new InputTextWatcher(this));
		messageEdit.setOnFocusChangeListener(new InputFocusListener(this));
		messageEdit.setOnTouchListener(new InputTouchListener(this));
		// Looks up the same id that was already read above, then replaces its background with an
		// enabled/disabled state list.
		sendButton = (Button) rootView.findViewById(R.id.send_button);
		StateListDrawable bg3 = new StateListDrawable();
		bg3.addState(new int[] { android.R.attr.state_enabled }, ResourceHolder.resources.getDrawable(R.drawable.btnbg));
		bg3.addState(new int[] { -android.R.attr.state_enabled }, ResourceHolder.resources.getDrawable(R.drawable.btnbg_disable));
		sendButton.setBackgroundDrawable(bg3);
		sendButton.setOnClickListener(new SendButtonClickListener(this, context));
		contactListView.setOnScrollListener(new ListScrollListener(this, context));
		faceButton = (ImageButton) rootView.findViewById(R.id.face_button);
		faceButton.setOnClickListener(new EmojiToggleClickListener(this, context));
		bottomMmsLayout = (RelativeLayout) rootView.findViewById(R.id.popo_bottom_mms);
		mmsContentLayout = (RelativeLayout) rootView.findViewById(R.id.mms_content);
		StateListDrawable bg = new StateListDrawable();
		bg.addState(new int[] { -android.R.attr.state_enabled }, ResourceHolder.resources.getDrawable(R.drawable.atta_img_bg));
		bg.addState(new int[] { android.R.attr.state_pressed }, ResourceHolder.resources.getDrawable(R.drawable.atta_img_bg_sel));
		mmsContentLayout.setBackgroundDrawable(bg);
		mmsImage = (ImageView) rootView.findViewById(R.id.mms_img);
		mmsTitle = (TextView) rootView.findViewById(R.id.mms_title);
		mmsSize = (TextView) rootView.findViewById(R.id.mms_size);
		mmsContentLayout.setOnClickListener(new AttachmentMenuClickListener(this));
		faceLayout = (RelativeLayout) rootView.findViewById(R.id.popo_face_layout);
		faceGrid = (GridView) rootView.findViewById(R.id.face_content);
		Drawable d = ResourceHolder.resources.getDrawable(R.drawable.face_atta_bg);
		// The emoji grid is 75% as tall as the face attachment background's intrinsic height.
		faceGrid.setLayoutParams(new android.widget.RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(d.getIntrinsicHeight() * 0.75)));
		faceGrid.setAdapter(new SmileyGridAdapter(activity));
		faceGrid.setOnItemClickListener(new SmileyItemClickListener(this));
		attaImageButton = (Button) rootView.findViewById(R.id.atta_image);
		// Both attachment buttons share one listener.
		attaImageButton.setOnClickListener(itemClickListener);
		attaCardButton = (Button) rootView.findViewById(R.id.atta_card);
		attaCardButton.setOnClickListener(itemClickListener);
		expandList = (ExpandableListView) rootView.findViewById(R.id.expand_list);
		groupAdapter = new ContactSelectAdapter(activity);
		expandList.setAdapter(groupAdapter);
		groupTitleText = (TextView) rootView.findViewById(R.id.expandableList_title);
		expandArrow = (ImageView) rootView.findViewById(R.id.arrow);
		contactFrame = (FrameLayout) rootView.findViewById(R.id.framelayout);
		relativeLayout = (RelativeLayout) rootView.findViewById(R.id.expandbaleList_layout);
		relativeLayout.setOnClickListener(new ContactGroupToggleClickListener(this));
		return rootView;
	}

	/**
	 * Flattens recipient entries into distinct phones: text up to the first ']' is dropped, comma
	 * lists are split, and a HashSet removes duplicates, so the order is not kept. For example,
	 * ["[5]111,222", "222", "333"] gives the three phones 111, 222 and 333. A null list gives an
	 * empty list, and every element must be a non-null String.
	 */
	public ArrayList splitPhones(ArrayList phones) {
		ArrayList arraylist = new ArrayList();
		if (phones != null) {
			HashSet hashset = new HashSet();
			if(!phones.isEmpty()){
				Iterator localIterator = phones.iterator();
				while (localIterator.hasNext()) {
					String str = (String) localIterator.next();
					if(str.contains("]")){
						int i = str.indexOf("]");
						str = str.substring(i+1, str.length());
					}
					if (str.contains(",")) {
						hashset.addAll(Arrays.asList(str.split(",")));
					} else {
						hashset.add(str);
					}
				}
			}
			arraylist.addAll(hashset);
		}
		return arraylist;
	}

	/**
	 * Reacts to numbered page events: 9 reloads labels, 1 and 8 refresh the contact list, 14
	 * redoes the orientation-dependent layout, 0 resets the whole screen, and 6 rebuilds the group
	 * list.
	 */
	@Override
	public void setCurrentPage(int pageNo) {
		switch (pageNo) {

		// Reloads every label from ResourceHolder.resources; the group title names the view that
		// is currently hidden.
		case 9: {
			editHintA = ResourceHolder.resources.getString(R.string.edit_input_a);
			editHintB = ResourceHolder.resources.getString(R.string.edit_input_b);
			oftenLabel = ResourceHolder.resources.getString(R.string.often);
			oftenUseLabel = ResourceHolder.resources.getString(R.string.often_use);
			titleText.setText(R.string.new_msg_title);
			sendButton.setText(R.string.button_send);
			Pattern p=Pattern.compile("(:)");
			holdToRecordText = ResourceHolder.resources.getString(R.string.hold_to_record);
			Matcher m = p.matcher(holdToRecordText);
			SpannableStringBuilder builder = new SpannableStringBuilder(holdToRecordText);
			if (m.find()) {
				builder.setSpan(new ImageSpan(activity, R.drawable.micphone), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			talkSendButton.setText(builder);
			messageEdit.setHint(editHintA);
			contactNameEdit.setHint(editHintB);
			attaImageButton.setText(ResourceHolder.resources.getString(R.string.send_image));
			attaCardButton.setText(ResourceHolder.resources.getString(R.string.send_card));
			groupTitleText.setText(expandList.getVisibility() == View.GONE ? ResourceHolder.resources.getString(R.string.newmsg_with_group)
					: ResourceHolder.resources.getString(R.string.newmsg_with_contact));
			break;
		}
		// Refreshes only while the search box is empty, so results for a typed query are kept.
		case 1: {
			if (ContactSearcher.getInstance() == null)
				break;

			if ("".equals(contactNameEdit.getText().toString())) {
				searchResults = ContactSearcher.getInstance()
						.getContacts();
				ContactSearcher.getInstance().resume();
				contactAdapter.updateSearchResults(searchResults);
				updateContactIndex(true);
			}
			break;
		}

		// Same refresh as case 1 but without the empty-query check.
		case 8: {
			if (ContactSearcher.getInstance() != null) {
				searchResults = ContactSearcher.getInstance().getContacts();
				ContactSearcher.getInstance().resume();
				contactAdapter.updateSearchResults(searchResults);
				updateContactIndex(true);
			}
			break;
		}
		case 14: {
			setupContactIndex(activity.getResources().getConfiguration().orientation);
			Drawable drawable = ResourceHolder.resources.getDrawable(R.drawable.talksend_btn_enabled);
			android.view.ViewGroup.LayoutParams layoutparams = soundLevelView
					.getLayoutParams();
			layoutparams.width = AppConfig.displayWidth
					- drawable.getIntrinsicWidth();
			soundLevelView.requestLayout();
			break;
		}
		// Full reset: recipients, tags and suggestions are cleared, the sender height is restored,
		// the group list is rebuilt, the message box is emptied and sending is disabled, then the
		// contact list, index and group adapter are refreshed.
		case 0: {
			faceButton.setImageResource(R.drawable.face);
			selectedPhones.clear();
			tagViews.clear();
			removeContactTags();
			GroupMemberQuery.getInstance().clearExcluded();
			// Resetting the version makes onResult ignore suggestion results that belong to the
			// previous state.
			stateVersion = 0;
			resetSuggest();
			contactNameEdit.setSelected(true);
			contactNameEdit.setHint(editHintB);
			if (savedSenderHeight == 0)
				savedSenderHeight = senderLayout.getLayoutParams().height;
			else
				senderLayout.getLayoutParams().height = savedSenderHeight;

			senderLayout.setVisibility(View.VISIBLE);
			senderText.setVisibility(View.GONE);
			if(ContactDirectory.getInstance() != null){
				contactList = ContactDirectory.getInstance().getContacts();
				groups.clear();
				for (Conversation contact : (List<Conversation>) contactList) {
					if ((contact.getSortOrder() > 0)
							&& contact != selectedContact) {
						groups.add(contact);
					}
				}
			}
			contactNameEdit.clearFocus();
			messageEdit.setText(null);
			messageEdit.clearFocus();
			setSendEnabled(false);
			sending = false;
			// Without restoreSend the attachment, emoji panel and sound bar are cleared; with it
			// they stay and the text send button is shown.
			if (!restoreSend) {
				bottomMmsLayout.setVisibility(View.GONE);
				clearAttachments();
				faceLayout.setVisibility(View.GONE);
				talkSendButton.setEnabled(false);
				soundLevelView.setVisibility(View.GONE);
			} else {
				talkSendButton.setVisibility(View.GONE);
				sendButton.setVisibility(View.VISIBLE);
				restoreSend = false;
			}
			// Without a searcher the list, index and group-view steps below are skipped.
			if (ContactSearcher.getInstance() == null)
				break;
			searchResults = ContactSearcher.getInstance().getContacts();
			contactAdapter.updateSearchResults(searchResults);
			ContactSearcher.getInstance().resume();
			uncheckAll();
			updateContactIndex(true);
			groupTitleText.setText(ResourceHolder.resources.getString(R.string.newmsg_with_group));
			expandList.setVisibility(View.GONE);
			contactFrame.setVisibility(View.VISIBLE);
			Collection collection = GroupRepository.getInstance().getGroups();
			groupAdapter.setGroups(collection);
			groupAdapter.notifyDataSetChanged();
			break;
		}

		// Unlike case 0, this needs ContactDirectory.getInstance() to be non-null.
		case 6: {
			contactList = ContactDirectory.getInstance()
					.getContacts();
			groups.clear();
			for (Conversation contact : (List<Conversation>) contactList) {
				if ((contact.getSortOrder() > 0) && contact != selectedContact) {
					groups.add(contact);
				}
			}
			break;
		}

		}

	}

	/**
	 * Handles picker results by request code: 6 is a gallery image, 7 is the camera image at
	 * cameraImageUri, 8 is an audio file, and 9 reads a content row. Each accepted pick shows the
	 * preview and switches to an enabled text send button.
	 */
	public void onPickResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 6: {
			Uri uri = data.getData();
			if (uri != null) {
				File file1 = new File(activity.getPathFromUri(uri));
				try {
					// Gallery images over 10240 bytes are shrunk into a JPEG copy at quality 80 in
					// the cache dir, which is attached instead; the picked file stays as it is.
					if (file1.length() > 10240L) {
						FileInputStream fileInputStream = new FileInputStream(file1.getPath());
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true;
						options.inSampleSize = 1;
						BitmapFactory.decodeStream(fileInputStream, null, options);
						fileInputStream.close();
						// The sample size is the width divided by 480 and truncated. For example,
						// 1920 px gives 4; widths under 480 give 0, which BitmapFactory treats as
						// 1.
						int rs = (int)((float)options.outWidth / 480F);
						options.inJustDecodeBounds = false;
						options.inSampleSize = rs;
						Bitmap bitmap1 = BitmapFactory.decodeFile(file1.getPath(), options);
						if (bitmap1 == null) {
							Toast.makeText(activity, ResourceHolder.resources.getString(R.string.image_too_large), Toast.LENGTH_SHORT).show();
							break;
						}
						File shrunk = new File(activity.getCacheDir(), file1.getName() + ".jpg");
						FileOutputStream fileOutputStream = new FileOutputStream(shrunk);
						if (bitmap1.compress(android.graphics.Bitmap.CompressFormat.JPEG, 80, fileOutputStream)){
							fileOutputStream.flush();
							fileOutputStream.close();
							// Passing true replaces any earlier attachment, so only one attachment
							// is held at a time.
							addAttachment(new Object[]{AttachmentUtils.toUri(shrunk), shrunk}, true);
							int startW = bitmap1.getWidth();
							int startH = bitmap1.getHeight();
							Matrix matrix2 = new Matrix();
							// The preview is squeezed to 42 by 42 whatever the aspect ratio.
							matrix2.postScale(42F / startW, 42F / startH);
							Bitmap bitmap3 = Bitmap.createBitmap(bitmap1, 0, 0, startW, startH, matrix2, true);
							bottomMmsLayout.setVisibility(View.VISIBLE);
							mmsImage.setImageBitmap(bitmap3);
							mmsTitle.setText(ResourceHolder.resources.getString(R.string.photo));
							mmsSize.setText(DialogHelper.formatFileSize(shrunk.length(), false));
							talkSendButton.setVisibility(View.GONE);
							sendButton.setVisibility(View.VISIBLE);
							sendButton.setEnabled(true);
							sendButton.setBackgroundResource(freeSend ? R.drawable.send_btn_free : R.drawable.send_btn_no_free);
							bitmap1.recycle();
							break;
						}
						fileOutputStream.close();
						Toast.makeText(activity, ResourceHolder.resources.getString(R.string.image_too_large), Toast.LENGTH_SHORT).show();
						break;
					}
					// Files up to 10240 bytes are attached unchanged and only decoded for the
					// preview.
					addAttachment(new Object[]{AttachmentUtils.toUri(file1), file1}, true);
					FileInputStream fileInputStream = new FileInputStream(file1);
					Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fileInputStream.getFD());
					fileInputStream.close();
					if(bitmap == null){
						Toast.makeText(activity, ResourceHolder.resources.getString(R.string.image_too_large), Toast.LENGTH_SHORT).show();
						break;
					}
					int f2 = bitmap.getWidth();
					int f3 = bitmap.getHeight();
					Matrix matrix = new Matrix();
					matrix.postScale(42F / f2, 42F / f3);
					Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, f2, f3, matrix, true);
					bottomMmsLayout.setVisibility(View.VISIBLE);
					mmsImage.setImageBitmap(scaled);
					mmsTitle.setText(ResourceHolder.resources.getString(R.string.photo));
					mmsSize.setText(DialogHelper.formatFileSize(file1.length(), false));
					talkSendButton.setVisibility(View.GONE);
					sendButton.setVisibility(View.VISIBLE);
					sendButton.setEnabled(true);
					sendButton.setBackgroundResource(freeSend ? R.drawable.send_btn_free : R.drawable.send_btn_no_free);
					bitmap.recycle();
				} catch (FileNotFoundException filenotfoundexception) {
					loadImageRetry(file1, 2);
				} catch (Exception exception) {
					loadImageRetry(file1, 2);
				} catch (OutOfMemoryError outofmemoryerror) {
					loadImageRetry(file1, 2);
				}
			}
			break;
		}
		case 7:
			if(cameraImageUri != null){
				File file2 = new File(cameraImageUri.getPath());
				try {
					// Camera images over 204800 bytes are re-encoded at JPEG quality 80 over the
					// same file, unlike gallery images, which get a copy.
					if (file2.length() > 204800L) {
						FileInputStream fileInputStream = new FileInputStream(file2.getPath());
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true;
						options.inSampleSize = 1;
						BitmapFactory.decodeStream(fileInputStream, null, options);
						fileInputStream.close();
						int rs = (int)((float)options.outWidth / 480F);
						options.inJustDecodeBounds = false;
						options.inSampleSize = rs;
						Bitmap bitmap4 = BitmapFactory.decodeFile(file2.getPath(), options);
						if (bitmap4 == null) {
							Toast.makeText(activity, ResourceHolder.resources.getString(R.string.image_too_large), Toast.LENGTH_SHORT).show();
							break;
						}
						FileOutputStream fileOutputStream = new FileOutputStream(file2);
						if (!bitmap4.compress(android.graphics.Bitmap.CompressFormat.JPEG, 80, fileOutputStream)){
							fileOutputStream.close();
							Toast.makeText(activity, ResourceHolder.resources.getString(R.string.image_too_large), Toast.LENGTH_SHORT).show();
							break;
						}
						fileOutputStream.flush();
						fileOutputStream.close();
						addAttachment(new Object[]{AttachmentUtils.toUri(file2), file2}, true);
						int startW = bitmap4.getWidth();
						int startH = bitmap4.getHeight();
						Matrix matrix3 = new Matrix();
						matrix3.postScale(42F / startW, 42F / startH);
						Bitmap bitmap5 = Bitmap.createBitmap(bitmap4, 0, 0, startW, startH, matrix3, true);
						bottomMmsLayout.setVisibility(View.VISIBLE);
						mmsImage.setImageBitmap(bitmap5);
						mmsTitle.setText(ResourceHolder.resources.getString(R.string.photo));
						mmsSize.setText(DialogHelper.formatFileSize(file2.length(), false));
						talkSendButton.setVisibility(View.GONE);
						sendButton.setVisibility(View.VISIBLE);
						sendButton.setEnabled(true);
						sendButton.setBackgroundResource(freeSend ? R.drawable.send_btn_free : R.drawable.send_btn_no_free);
						bitmap4.recycle();
					}
					addAttachment(new Object[]{AttachmentUtils.toUri(file2), file2}, true);
					FileInputStream fileInputStream = new FileInputStream(file2);
					Bitmap bitmap6 = BitmapFactory.decodeFileDescriptor(fileInputStream.getFD());
					fileInputStream.close();
					if(bitmap6 == null){
						Toast.makeText(activity, ResourceHolder.resources.getString(R.string.image_too_large), Toast.LENGTH_SHORT).show();
						break;
					}
					int startW = bitmap6.getWidth();
					int startH = bitmap6.getHeight();
					Matrix matrix3 = new Matrix();
					matrix3.postScale(42F / startW, 42F / startH);
					Bitmap bitmap5 = Bitmap.createBitmap(bitmap6, 0, 0, startW, startH, matrix3, true);
					bottomMmsLayout.setVisibility(View.VISIBLE);
					mmsImage.setImageBitmap(bitmap5);
					mmsTitle.setText(ResourceHolder.resources.getString(R.string.photo));
					mmsSize.setText(DialogHelper.formatFileSize(file2.length(), false));
					talkSendButton.setVisibility(View.GONE);
					sendButton.setVisibility(View.VISIBLE);
					sendButton.setEnabled(true);
					sendButton.setBackgroundResource(freeSend ? R.drawable.send_btn_free : R.drawable.send_btn_no_free);
					bitmap6.recycle();
				} catch (Exception exception) {
					loadImageRetry(file2, 2);
				} catch (OutOfMemoryError outofmemoryerror) {
					loadImageRetry(file2, 2);
				}
			}
			break;
		// An audio pick is attached as it is, with the face icon as its preview image.
		case 8: {
			Uri uri1 = data.getData();
			if(uri1 != null){
				File file = new File(activity.getPathFromUri(uri1));
				bottomMmsLayout.setVisibility(View.VISIBLE);
				mmsImage.setImageResource(R.drawable.face);
				addAttachment(new Object[]{AttachmentUtils.toUri(file), file}, true);
				mmsTitle.setText(ResourceHolder.resources.getString(R.string.audio));
				mmsSize.setText(DialogHelper.formatFileSize(file.length(), false));
				talkSendButton.setVisibility(View.GONE);
				sendButton.setVisibility(View.VISIBLE);
				sendButton.setEnabled(true);
				sendButton.setBackgroundResource(freeSend ? R.drawable.send_btn_free : R.drawable.send_btn_no_free);
			}
			break;
		}
		// Reads the first row of the returned Uri and keeps the name and string value of its last
		// column as the preview title and size; nothing is added to attachments.
		case 9: {
			Uri uri2 = data.getData();
			if(uri2 != null){
				Cursor cursor = activity.getContentResolver().query(uri2, null, null, null, null);
				String s1 = "";
				String s2 = "";
				if(cursor != null){
					cursor.moveToFirst();
					for (int j = 0; j < cursor.getColumnCount(); j++) {
						s1 = cursor.getColumnName(j);
						s2 = cursor.getString(cursor.getColumnIndex(s1));
					}
					cursor.close();
				}
				bottomMmsLayout.setVisibility(View.VISIBLE);
				mmsImage.setImageResource(R.drawable.face);
				mmsTitle.setText(s1);
				mmsSize.setText(s2);
				talkSendButton.setVisibility(View.GONE);
				sendButton.setVisibility(View.VISIBLE);
				sendButton.setEnabled(true);
				sendButton.setBackgroundResource(freeSend ? R.drawable.send_btn_free : R.drawable.send_btn_no_free);
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Sends with cmd 21 to the first phone in phones only, passing the file paths, MIME types, MMS
	 * id and storage flags unchanged.
	 */
	public void sendMms(int cId, ArrayList phones, String content, String[] files,
			String[] mime, long mmsId, boolean inSD, boolean fileNeedCopy) {
		Bundle bundle = new Bundle();
		bundle.putInt("cmd", 21);
		bundle.putInt("cID", cId);
		bundle.putString("phone", (String) phones.get(0));
		bundle.putString("content", content);
		bundle.putStringArray("files", files);
		bundle.putStringArray("mime", mime);
		bundle.putLong("mmsID", mmsId);
		bundle.putBoolean("inSD", inSD);
		bundle.putBoolean("fileNeedCopy", fileNeedCopy);
		activity.sendBundleBroadcast(bundle);
	}

	/**
	 * Shows suggestions unless selectedPhones holds 100 entries, a single recipient already has an
	 * attachment, the Bundle's version is stale, or the "p" and "n" arrays are missing or differ
	 * in length.
	 */
	public void onResult(Bundle bundle) {
		if (isRecipientsFull()
				|| (selectedPhones.size() == 1 && !attachments.isEmpty()))
			return;
		int i = bundle.getInt("v");
		if (stateVersion != i)
			return;
		String as[] = bundle.getStringArray("p");
		String as1[] = bundle.getStringArray("n");
		if (as == null || as1 == null || as.length != as1.length)
			return;
		showSuggestions(as, as1);
	}

	/**
	 * The popup is built once and reused; the buttons get ids 1 and 2 so that the delete button
	 * can sit RIGHT_OF the edit button.
	 */
	public void showPopupMenu(View v) {
		if (popupWindow == null) {
			RelativeLayout view1 = new RelativeLayout(activity);
			view1.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
			RelativeLayout itemContainer = new RelativeLayout(v.getContext());
			itemContainer.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
			view1.addView(itemContainer);

			popupEditButton = new Button(view1.getContext());
			popupEditButton.setId(1);
			popupEditButton
					.setBackgroundResource(R.drawable.click_show_left_down_1);
			popupEditButton.setText(R.string.menu_view);
			popupEditButton.setGravity(Gravity.CENTER);
			popupEditButton.setTextColor(Color.WHITE);
			popupEditButton.setPadding(10, 0, 0, 5);

			android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

			popupEditButton.setLayoutParams(params);
			itemContainer.addView(popupEditButton);

			popupEditButton.setOnClickListener(new PreviewSendListener(this));

			popupDeleteButton = new Button(view1.getContext());
			popupDeleteButton
					.setBackgroundResource(R.drawable.click_show_left_3);
			popupDeleteButton.setId(2);
			popupDeleteButton.setGravity(Gravity.CENTER);
			popupDeleteButton.setText(R.string.delete);
			popupDeleteButton.setTextColor(Color.WHITE);
			popupDeleteButton.setPadding(0, 0, 10, 5);

			android.widget.RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params2.addRule(RelativeLayout.RIGHT_OF, 1);

			popupDeleteButton.setLayoutParams(params2);
			itemContainer.addView(popupDeleteButton);

			popupDeleteButton.setOnClickListener(new PreviewCancelListener(this));

			popupWindow = new PopupWindow(view1,
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			popupWindow.setOnDismissListener(new PopupDismissListener(this));
		}

		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.update();
		// Shown with a transparent background, 120 px above the anchor's bottom edge.
		popupWindow.showAsDropDown(v, 0, -120);

		popupEditButton
				.setBackgroundResource(R.drawable.click_show_left_down_1_pressed);
		popupDeleteButton.setBackgroundResource(R.drawable.click_show_left_3);
	}

	public void setForwardMessage(Contact contact) {
		forwardMessage = contact;
	}

	/**
	 * Parses the level from its text and truncates it, so "3.7" draws level 3 on a 5-step scale.
	 */
	public void setSoundLevel(Object level) {
		double sound_level = Double.parseDouble(level.toString());
		int i = (int)sound_level;
		soundLevelView.setLevel(i, 5);
	}

	/**
	 * Marks matches in searchResults itself, while uncheckPhone works on the adapter's item list.
	 */
	void checkPhone(String phone) {
		if(searchResults != null){
			for (SearchInfo si : searchResults) {
				if(si != null && phone.equals(si.phoneNum)){
					si.checked = true;
				}
			}
		}
	}

	/**
	 * Adds a single-phone recipient: the tag shows the name, or the phone when the name is empty,
	 * and is inserted just before the last child of contactEditLayout, so that last child stays at
	 * the end. Zero distinct phones leave the voice button disabled, one enables it, and more
	 * switch to the text send button. Matching adapter items are then marked checked.
	 */
	public void addContactTag(String phoneNumber, String name) {
		if (phoneNumber != null && !"".equals(phoneNumber)) {
			TextView tag = new TextView(activity);
			tag.setText("".equals(name) ? phoneNumber : name);
			tag.setTextSize(16F);
			tag.setGravity(Gravity.CENTER);
			tag.setTextColor(Color.WHITE);
			tag.setBackgroundResource(R.drawable.multi_name_bg);
			tag.setLayoutParams(new FlowLayoutParams(2, 0));
			tag.setOnClickListener(new TagRemoveListener(this, phoneNumber));
			tagViews.add(tag);
			selectedPhones.add(phoneNumber);
			contactEditLayout.addView(tag, contactEditLayout
					.getChildCount() - 1);
			contactNameEdit.setHint(null);
			if (contactNameEdit.getEditableText() != null
					&& contactNameEdit.getEditableText().length() != 0)
				contactNameEdit.setText(null);

			int n = splitPhones(selectedPhones).size();
			if (n <= 1) {
				talkSendButton.setVisibility(View.VISIBLE);
				sendButton.setVisibility(View.GONE);
				talkSendButton
						.setEnabled(n != 0);
			} else {
				sendButton.setVisibility(View.VISIBLE);
				talkSendButton.setVisibility(View.GONE);
			}
			ArrayList list = contactAdapter.getItems();
			Iterator iter = list.iterator();
			while(iter.hasNext()){
				SearchInfo si = (SearchInfo) iter.next();
				if(si.phoneNum.equals(phoneNumber)){
					si.checked = true;
				}
			}
			contactAdapter.setItems(list);
			contactAdapter.notifyDataSetChanged();

		}

	}

	/**
	 * Adds a whole group as one tag labelled "name(n/n)" and one entry "[groupId]p1,p2"; the
	 * substring drops the trailing comma. For example, group 7 with members 111 and 222 gives
	 * "[7]111,222". Members that are not SearchInfo are left out of the entry.
	 */
	public void addGroupTag(GroupInfo group) {
		if(group != null && group.members != null && !group.members.isEmpty()){
			TextView tag = new TextView(activity);
			StringBuilder sb = new StringBuilder(group.displayName());
			sb.append("(").append(group.members.size()).append("/").append(group.members.size()).append(")");
			tag.setText(sb.toString());
			tag.setTextSize(16F);
			tag.setGravity(Gravity.CENTER);
			tag.setTextColor(Color.WHITE);
			tag.setBackgroundResource(R.drawable.multi_name_bg);
			tag.setLayoutParams(new FlowLayoutParams(2, 0));
			tag.setOnClickListener(new RemoveContactRecipientClickListener(this, group, tag));
			tagViews.add(tag);

			StringBuilder sb2 = new StringBuilder();
			sb2.append("[").append(group.groupId).append("]");
			for (Object object : group.members) {
				if(object instanceof SearchInfo){
					sb2.append(((SearchInfo)object).phoneNum).append(",");
				}
			}
			selectedPhones.add(sb2.substring(0, sb2.length()-1));

			contactEditLayout.addView(tag, contactEditLayout
					.getChildCount() - 1);
			groupAdapter.selectGroup(group);
			groupAdapter.notifyDataSetChanged();
			contactNameEdit.setHint(null);
			if (contactNameEdit.getEditableText() != null
					&& contactNameEdit.getEditableText().length() != 0)
				contactNameEdit.setText(null);

			int n = splitPhones(selectedPhones).size();
			if (n <= 1) {
				talkSendButton.setVisibility(View.VISIBLE);
				sendButton.setVisibility(View.GONE);
				talkSendButton.setEnabled(n != 0);
			} else {
				sendButton.setVisibility(View.VISIBLE);
				talkSendButton.setVisibility(View.GONE);
			}

			showSenderLayout();
		}
	}

	/**
	 * Finds the entry starting with "[groupId]" and uses its position to reach the matching tag.
	 * With members it relabels that tag as "name(selected/total)" and replaces the entry in place,
	 * or adds a new tag if none matched; with no members it removes the tag and entry.
	 */
	public void updateGroupTag(GroupInfo group, ArrayList members) {
		if(group != null && group.members != null && !group.members.isEmpty()){
			int index = -1;
			boolean able = false;
			StringBuilder sb = new StringBuilder("[");
			sb.append(group.groupId).append("]");
			for (String m : (ArrayList<String>) selectedPhones) {
				index++;
				if(m.startsWith(sb.toString())){
					able = true;
					break;
				}
			}
			if(members!= null && !members.isEmpty()){
				if(able){
					TextView rlt = (TextView) tagViews.get(index);
					sb = new StringBuilder(group.displayName());
					sb.append("(").append(members.size()).append("/").append(group.members.size()).append(")");
					rlt.setText(sb.toString());
					rlt.setOnClickListener(new RemoveListedRecipientsClickListener(this, group, members, rlt));
					StringBuilder sb2 = new StringBuilder();
					sb2.append("[").append(group.groupId).append("]");
					for (String object : (ArrayList<String>) members) {
						sb2.append(object).append(",");
					}

					// The removed entry is put back at the same position, or appended when it was
					// the last one, so selectedPhones stays in step with tagViews.
					selectedPhones.remove(index);
					if(index == selectedPhones.size()){
						selectedPhones.add(sb2.substring(0, sb2.length()-1));
					}else{
						selectedPhones.add(index, sb2.substring(0, sb2.length()-1));
					}
				}else{
					TextView rlt = new TextView(activity);
					sb = new StringBuilder(group.displayName());
					sb.append("(").append(members.size()).append("/").append(group.members.size()).append(")");
					rlt.setText(sb.toString());
					rlt.setTextSize(16F);
					rlt.setGravity(Gravity.CENTER);
					rlt.setTextColor(Color.WHITE);
					rlt.setBackgroundResource(R.drawable.multi_name_bg);
					rlt.setLayoutParams(new FlowLayoutParams(2, 0));
					rlt.setOnClickListener(new RemoveListedRecipientsAltClickListener(this, group, members, rlt));
					tagViews.add(rlt);

					StringBuilder sb2 = new StringBuilder();
					sb2.append("[").append(group.groupId).append("]");
					for (String object : (ArrayList<String>) members) {
						sb2.append(object).append(",");
					}
					selectedPhones.add(sb2.substring(0, sb2.length()-1));

					contactEditLayout.addView(rlt, contactEditLayout.getChildCount() - 1);

				}
				contactNameEdit.setHint(null);
			}else{
				if(!able){
					return;
				}
				TextView rlt = (TextView) tagViews.get(index);
				tagViews.remove(index);
				selectedPhones.remove(index);
				contactEditLayout.removeView(rlt);
				if(selectedPhones.isEmpty()){
					contactNameEdit.setHint(editHintB);
				}
			}
			if (contactNameEdit.getEditableText() != null && contactNameEdit.getEditableText().length() != 0){
				contactNameEdit.setText(null);
			}

			// With an attachment the text send button stays and is enabled only if a recipient
			// remains.
			int n = splitPhones(selectedPhones).size();
			if (n <= 1) {
				if(!attachments.isEmpty()){
					talkSendButton.setVisibility(View.GONE);
					sendButton.setVisibility(View.VISIBLE);
					sendButton.setEnabled(n != 0);
				}else{
					talkSendButton.setVisibility(View.VISIBLE);
					sendButton.setVisibility(View.GONE);
					talkSendButton
							.setEnabled(n != 0);
				}
			} else {
				sendButton.setVisibility(View.VISIBLE);
				talkSendButton.setVisibility(View.GONE);
			}
			showSenderLayout();
		}


	}

	/**
	 * Hides the index when disabled or when the message box is in its shrunk state. Otherwise
	 * every slot is set to -1, slot 0 to 0, and slot idx+1 to the resolved position plus the
	 * adapter's friend count. For example, with friendCount 3 and indexPositions[0] = 5, slot 1
	 * gets 8, while a -1 stays -1.
	 */
	void updateContactIndex(boolean flag) {
		indexEnabled = flag;
		if (!indexEnabled || !messageEdit.visibleFlag) {
			contactIndexLayout.setVisibility(View.GONE);
		}else{
			contactIndexLayout.setVisibility(View.VISIBLE);
			for(int i=0;i<indexViews.size();i++){
				((LetterIndexView) indexViews.get(i)).position = -1;
			}
			((LetterIndexView) indexViews.get(0)).position = 0;
			if (searchResults != null) {
				int[] ids = new int[searchResults.length];
				int i, j;
				i = j = 0;
				SearchInfo searchInfos[] = searchResults;
				int k = searchInfos.length;
				for (i = 0; i < k; i++) {
					ids[j++] = searchInfos[i].index;
				}

				indexPositions = ContactSearcher.getInstance()
						.resolveIds(ids);
				i = contactAdapter.getFriendCount();
				if (indexPositions != null) {
					for (int idx = 0; idx < indexPositions.length; idx++)
						((LetterIndexView) indexViews.get(idx + 1)).position = indexPositions[idx] != -1 ? indexPositions[idx]
								+ i
								: -1;

				}
			}
			contactIndexLayout.setVisibility(View.VISIBLE);
		}
		contactAdapter.notifyDataSetChanged();
	}

	/**
	 * With clearStatus true the list is emptied first, so the new attachment replaces the others;
	 * false appends.
	 */
	public void addAttachment(Object[] atta, boolean clearStatus) {
		if(clearStatus && !attachments.isEmpty()){
			attachments.clear();
		}
		attachments.add(atta);
	}

	/**
	 * With recipients chosen, focus moves to the message box with the keyboard up; otherwise the
	 * keyboard is hidden and any pending text or forwarded message is loaded into the box.
	 */
	@Override
	public void show() {
		if(!selectedPhones.isEmpty()){
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			if(contactNameEdit.getEditableText() != null && contactNameEdit.getEditableText().length()!=0)
				contactNameEdit.setText(null);
			contactNameEdit.clearFocus();
			messageEdit.requestFocus();
			imm.showSoftInput(messageEdit, InputMethodManager.SHOW_IMPLICIT);


		}else{
			if(contactNameEdit.getEditableText() != null && contactNameEdit.getEditableText().length()!=0)
				contactNameEdit.setText(null);
			InputMethodManager inputmanager = (InputMethodManager) activity.getSystemService("input_method");
			inputmanager.hideSoftInputFromWindow(contactNameEdit.getWindowToken(), 0);
			inputmanager.hideSoftInputFromWindow(messageEdit.getWindowToken(), 0);
			if(pendingText != null){
				messageEdit.setText(pendingText);
			}
			pendingText = null;
			if(forwardMessage != null){
				Request task = forwardMessage.fetchTask();
				// A retry count of 1 attaches the callback's file by extension and path; anything
				// else attaches the task itself.
				if(task.getRetryCount()==1){
					addAttachment(new Object[]{task.getCallback().getExtension(),
							new File(task.getCallback().getPath())}, false);
				}else{
					// forwarded MMS
					addAttachment(new Object[]{Integer.valueOf(4), task}, false);
				}
				messageEdit.setText(forwardMessage.getSignature());
				bottomMmsLayout.setVisibility(View.VISIBLE);
				mmsImage.setImageResource(R.drawable.mms_icon);
				mmsTitle.setText(ResourceHolder.resources.getString(R.string.mms));
				mmsSize.setText(DialogHelper.formatFileSize(task.code, false));
				talkSendButton.setVisibility(View.GONE);
				sendButton.setVisibility(View.VISIBLE);
				// The forwarded message is staged with the send button disabled.
				sendButton.setEnabled(false);
				sendButton.setBackgroundResource(freeSend ? R.drawable.send_btn_free : R.drawable.send_btn_no_free);
				forwardMessage = null;
			}
		}

	}

	public void setFaceHeight(int height) {
		faceLayout.getLayoutParams().height = height;
	}

	/**
	 * Retries after an out-of-memory error with the sample size raised by 1: starting at 2, the
	 * calls go 2, 3, ... 9, and only an error at 9 shows the too-large toast. Any other exception
	 * clears the attachments and shows a system error.
	 */
	public void loadImageRetry(File file, int sampling) {
		clearAttachments();
		addAttachment(new Object[]{AttachmentUtils.toUri(file), file}, true);
		try {
			Bitmap bitmap = decodeSampledBitmap(file, sampling);
			float scaleW = 42.0F / bitmap.getWidth();
			float scaleH = 42.0F / bitmap.getHeight();
			Matrix matrix = new Matrix();
			matrix.postScale(scaleW, scaleH);
			Bitmap bitmap1 = Bitmap.createBitmap(bitmap, 0, 0,
					bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			bottomMmsLayout.setVisibility(View.VISIBLE);
			mmsImage.setImageBitmap(bitmap1);
			mmsTitle.setText(ResourceHolder.resources.getString(R.string.photo));
			mmsSize.setText(DialogHelper.formatFileSize(file.length(), false));
			talkSendButton.setVisibility(View.GONE);
			sendButton.setVisibility(View.VISIBLE);
			sendButton.setEnabled(true);
			sendButton.setBackgroundResource(freeSend ? R.drawable.send_btn_free
					: R.drawable.send_btn_no_free);
			bitmap.recycle();
		} catch (OutOfMemoryError outofmemoryerror) {
			if(sampling > 8){
				Toast.makeText(activity, ResourceHolder.resources.getString(R.string.image_too_large), Toast.LENGTH_SHORT).show();
			}else{
				loadImageRetry(file, sampling + 1);
			}
		} catch (Exception exception) {
			clearAttachments();
			Toast.makeText(activity, ResourceHolder.resources.getString(R.string.system_error), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * New text goes on its own line when the box already holds text.
	 */
	public void appendText(String text) {
		if(messageEdit.getText() == null || "".equals(messageEdit.getText().toString())){
			messageEdit.append(text);
		}else{
			messageEdit.append("\n");
			messageEdit.append(text);
		}
	}

	@Override
	public void hide() {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(contactNameEdit.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(messageEdit.getWindowToken(), 0);
	}

	public void setPendingText(String pendingText) {
		this.pendingText = pendingText;
	}

	/**
	 * Removes every child except the last, which keeps the view that addContactTag and addGroupTag
	 * insert tags in front of.
	 */
	void removeContactTags() {
		int total = contactEditLayout.getChildCount();
		if (total > 1)
			contactEditLayout.removeViews(0, total - 1);
	}

	/**
	 * True when every character is between '0' (48) and '9' (57); the loop runs once, and an empty
	 * string gives true.
	 */
	public boolean isDigits(String s) {
		boolean flag = false;
		for (char ach[] = s.toCharArray(); ach != null;) {
			flag = true;
			for (int i = 0; i < ach.length; i++)
				if (ach[i] < 48 || ach[i] > 57)
					flag = false;

			break;
		}

		return flag;
	}

	/**
	 * Decides on the raw entry count rather than the split count, so a single group entry counts
	 * as one. With one entry and nothing typed or attached, the voice button is enabled; with no
	 * entry both buttons end up disabled.
	 */
	void updateSendButtons() {
		if (selectedPhones.size() > 1) {
			talkSendButton.setVisibility(View.GONE);
			sendButton.setVisibility(View.VISIBLE);
		} else if (selectedPhones.size() == 1) {
			if (messageEdit.getText().toString().length() == 0
					&& bottomMmsLayout.getVisibility() == View.GONE) {
				talkSendButton.setVisibility(View.VISIBLE);
				talkSendButton.setEnabled(true);
				sendButton.setVisibility(View.GONE);
			} else {
				talkSendButton.setVisibility(View.GONE);
				sendButton.setVisibility(View.VISIBLE);
				sendButton.setEnabled(true);
			}
		} else if (messageEdit.getText().toString().length() == 0
				&& bottomMmsLayout.getVisibility() == View.GONE) {
			talkSendButton.setVisibility(View.VISIBLE);
			talkSendButton.setEnabled(false);
			sendButton.setVisibility(View.GONE);
		} else {
			talkSendButton.setVisibility(View.GONE);
			sendButton.setVisibility(View.VISIBLE);
			sendButton.setEnabled(false);
		}
	}

	void resetSuggest() {
		if (suggestLayout.getVisibility() == View.VISIBLE) {
			suggestContentLayout.removeAllViews();
			suggestLayout.setVisibility(View.GONE);
		}
		contactNameEdit.setSelected(true);
	}

	/**
	 * When there is more than one distinct phone and the tag area is showing, the tags collapse
	 * into a text line with at most two names, followed by the R.string.etc pattern filled with
	 * the count when there are more than two. For example, ["111","222","333"] gives the names of
	 * 111 and 222, then the pattern with 3. A group entry contributes its first phones and ends
	 * the scan.
	 */
	void updateRecipientSummary() {
		int recipientCount = splitPhones(selectedPhones).size();
		if (recipientCount > 1 && senderLayout.getVisibility() != View.GONE) {
			senderLayout.setVisibility(View.GONE);
			senderText.setVisibility(View.VISIBLE);
			StringBuffer sb = new StringBuffer();
			int count = 0;
			for (String phone : (ArrayList<String>) selectedPhones) {
				if(phone.contains("]")){
					int i = phone.indexOf("]");
					phone = phone.substring(i+1, phone.length());
				}
				if(phone.contains(",")){
					String phone_arr[] = phone.split(",");
					sb.append(ContactNameResolver.getInstance().getNameById(phone_arr[0]));
					if(count == 0){
						sb.append(",").append(ContactNameResolver.getInstance().getNameById(phone_arr[1]));
					}
					break;
				}else{
					if(count == 0){
						sb.append(ContactNameResolver.getInstance().getNameById(phone)).append(",");
						count++;
					}else{
						sb.append(ContactNameResolver.getInstance().getNameById(phone));
						break;
					}
				}

			}
			if (recipientCount > 2) {
				senderText.setText(sb.append(MessageFormat.format(
						ResourceHolder.resources.getString(R.string.etc), recipientCount)).toString());
			} else {
				senderText.setText(sb.toString());
			}
		}
		resetSuggest();
		if (confirmText.getVisibility() == View.VISIBLE) {
			if (contactNameEdit.getEditableText() != null
					&& contactNameEdit.getEditableText().length() != 0)
				contactNameEdit.setText(null);
			confirmText.setVisibility(View.GONE);
		}
	}

	void showSenderLayout() {
		senderLayout.setVisibility(View.VISIBLE);
		senderText.setVisibility(View.GONE);
	}

	void resetRecording() {
		recordFileName = null;
		recordMaxLength = 0L;
		recordInSd = false;
		recordFilePath = null;
	}

	public int getRecipientCount() {
		return splitPhones(selectedPhones).size();
	}

	public void clearRecipients() {
		selectedPhones.clear();
		if (contactNameEdit.getEditableText() != null
				&& contactNameEdit.getEditableText().length() != 0)
			contactNameEdit.setText(null);
		if (messageEdit.getEditableText() != null
				&& messageEdit.getEditableText().length() != 0)
			messageEdit.setText(null);
	}

	/**
	 * Compares the raw entry count with 100, so a group entry counts once.
	 */
	public boolean isRecipientsFull() {
		return selectedPhones.size() == 100;
	}

	/**
	 * Hides the emoji panel and, when the box is empty and there is at most one phone, switches
	 * back to the voice button; it is enabled only for exactly one phone.
	 */
	public void hideFace() {
		faceLayout.setVisibility(View.GONE);
		if (splitPhones(selectedPhones).size() <= 1
				&& messageEdit.getEditableText().toString().length() == 0) {
			messageEdit.setHint(editHintA);
			sendButton.setVisibility(View.GONE);
			talkSendButton.setVisibility(View.VISIBLE);
			talkSendButton.setEnabled(true);
			talkSendButton
					.setBackgroundResource(freeSend ? R.drawable.talksend_btn_free
							: R.drawable.talksend_btn_no_free);
			if (splitPhones(selectedPhones).size() != 1)
				talkSendButton.setEnabled(false);
		}
	}

	public void clearAttachments() {
		if(!attachments.isEmpty()){
			attachments.clear();
		}
	}

	public void focusInput() {
		messageEdit.requestFocus();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(messageEdit, 0);
	}

	/**
	 * Consumes touches in the rightmost 30 px while the index is enabled, so the list does not
	 * scroll under the letters; for a view 480 px wide, that means x above 450.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		return event.getX() > (float) (view.getWidth() - 30) && indexEnabled;
	}

}
