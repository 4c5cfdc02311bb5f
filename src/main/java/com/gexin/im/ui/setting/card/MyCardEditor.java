/*
 * Builds and runs the screen where the user edits their own profile card, which is a VCard.
 * createView inflates the layout, caches its widgets and sizes the row labels. setCurrentPage(0)
 * copies the profile into those widgets and rebuilds the phone and email rows, and
 * setCurrentPage(9) reapplies every label and hint. Kept phone and email values live in two
 * private maps that only setCurrentPage, addPhone/removePhone and addEmail/removeEmail change.
 * confirmExit uses hasChanges to decide between a save prompt and leaving the page.
 * collectFormData writes the widgets and both maps back into the VCard and then syncs the profile
 * store.
 */
package com.gexin.im.ui.setting.card;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gexin.im.DashedLine;
import com.gexin.im.GexinMainActivity;
import com.gexin.im.R;
import com.gexin.im.VerticalLine;
import com.gexin.im.ui.AppConfig;
import com.gexin.im.ui.DialogHelper;
import com.gexin.im.ui.IndicatorView;
import com.gexin.im.ui.PopupDialogs;
import im.gexin.talk.contact.VCard;
import im.gexin.talk.contact2.BasicDataManager;
import im.gexin.talk.contact2.ResourceHolder;
import im.gexin.talk.contact2.UserProfileStore;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Serves as an IndicatorView whose view is rootView; show and hide do nothing. A caller must call
 * createView before setCurrentPage, createDialog or any row method, because all of them write into
 * widgets and containers that only exist afterwards.
 */
public class MyCardEditor implements IndicatorView {
	/**
	 * Holds the inflated root layout. It is null until createView runs, and getIndicatorView
	 * returns it as is.
	 */
	private RelativeLayout rootView;

	/**
	 * Besides showing the title, this view supplies the window token that confirmExit uses to hide
	 * the soft keyboard.
	 */
	TextView titleView;
	private Button cancelButton;
	private Button doneButton;
	
	private RelativeLayout photoLayout;
	private ImageView photoImage;
	private TextView changePhotoView;
	
	/**
	 * contactNameView shows BasicDataManager.geName and takes focus. hasChanges and
	 * collectFormData never read it; they read nameEdit.
	 */
	private EditText contactNameView;
	private EditText nameEdit;
	/**
	 * contactInfoContainer is emptied and rebuilt by fillContactInfo every time page 0 is shown.
	 */
	private TextView contactInfoView;
	private LinearLayout contactInfoContainer;
	
	private TextView personInfoView;
	
	private TextView genderTitle;
	private RelativeLayout genderLayout;
	private TextView genderText;
	
	private TextView birthdayTitle;
	private RelativeLayout birthdayLayout;
	TextView birthdayText;
	
	private TextView hometownTitle;
	private EditText hometownEdit;
	
	private TextView locationTitle;
	private EditText locationEdit;
	
	private TextView schoolTitle;
	private EditText schoolEdit;
	
	private TextView companyTitle;
	private EditText companyEdit;
	
	private TextView chatsView;
	/**
	 * weiboLayout and weiboLine are shown only when BasicDataManager.bindSina is set. The weibo
	 * value is displayed but never written back.
	 */
	private LinearLayout weiboLayout;
	private TextView weiboTitle;
	private TextView weiboView;
	
	private TextView msnTitle;
	private EditText msnEdit;
	
	private TextView qqTitle;
	private EditText qqEdit;
	
	private TextView gtalkTitle;
	private EditText gtalkEdit;
	
	private TextView remarkView;
	private TextView remarkLabelView;
	private EditText remarkEdit;
	
	private DashedLine weiboLine;	
	
	/**
	 * The host activity supplies the context for every view built in code, the screen
	 * configuration, the avatar bitmap, system services and page switching.
	 */
	GexinMainActivity activity;	
	/**
	 * This VCard is fetched from UserProfileStore the first time page 0 is shown and reused after
	 * that. collectFormData changes this same object in place, so a later visit shows the saved
	 * values.
	 */
	public VCard contact;
	
	/**
	 * Copied from contact.gender on page 0. A value outside the array is kept as it is; only its
	 * displayed text falls back to "other".
	 */
	int gender; // index into R.array.gender_items
	/**
	 * Parsed from the birthday text on page 0. birthMonth keeps the month as written in that text,
	 * so it is one-based, unlike the month argument of setBirthdayText.
	 */
	int birthYear, birthMonth, birthDay;
	/**
	 * Maps each phone row's EditText hash code, boxed as an Integer, to a {number, type} pair.
	 * addPhone keeps numbers unique, and collectFormData turns the values into contact.phones.
	 */
	private Map phoneEntries = new HashMap();
	/**
	 * Holds the same {value, type} pairs for email rows, keyed the same way and kept unique by
	 * addEmail.
	 */
	private Map emailEntries = new HashMap();
	
	/**
	 * Both containers are created again by every fillContactInfo call. addPhoneRow and addEmailRow
	 * append to whichever instance is current, so they need fillContactInfo to have run first.
	 */
	LinearLayout phoneContainer;
	LinearLayout emailContainer;
	
	/**
	 * Holds the pixel width of every field label, computed in createView. It stays 0 if the
	 * orientation is neither landscape nor portrait.
	 */
	private int labelWidth = 0;
	
	/**
	 * Built once at construction and set on both entries of the contact popup, whose views have
	 * ids 1 and 3.
	 */
	View.OnClickListener popupClickListener = new MenuClickListener(this);
	
	/**
	 * Holds the save prompt that confirmExit builds on every call that finds changes.
	 */
	Dialog askSaveDialog;
	
	/**
	 * Only stores the activity. No view exists until createView is called.
	 */
	public MyCardEditor(GexinMainActivity activity) {
		this.activity = activity;
	}
	
	// month is zero-based
	final void setBirthdayText(int year, int month, int day) {
		// Builds "year-month-day" with one added to the month. For example, (1990, 0, 5) gives
		// "1990-01-05". A four-digit year passes through padTwoDigits unchanged.
		StringBuilder builder = new StringBuilder().append(padTwoDigits(year)).append("-").append(padTwoDigits(month + 1)).append("-")
				.append(padTwoDigits(day));
		// hasChanges compares this displayed text, not the birth fields, and collectFormData saves
		// it as the birthday.
		birthdayText.setText(builder);
	}
	
	/**
	 * Caches the localized strings. createView loads them but does not apply them; case 9 of
	 * setCurrentPage reloads them and applies them to the views.
	 */
	String editTitle;
	String doneLabel;
	String cancelLabel;
	String changePhotoLabel;
	String nameHint;
	String contactInfoLabel;
	String personInfoLabel;
	String genderLabel;
	String birthdayLabel;
	String hometownLabel;
	String hometownHint;
	String locationLabel;
	String locationHint;
	String schoolLabel;
	String schoolHint;
	String companyLabel;
	String companyHint;
	String chatsLabel;
	String weiboLabel;
	String msnLabel;
	String msnHint;
	String qqLabel;
	String qqHint;
	String gtalkLabel;
	String gtalkHint;
	String remarkLabel;
	String remarkTitle;
	String noteHint;
	
	/**
	 * Loads the strings, computes labelWidth, inflates the layout, then finds each widget and sets
	 * its label width and click listeners. It returns the root view, which is also kept in
	 * rootView.
	 */
	public View createView(Context context) {
		editTitle = ResourceHolder.resources.getString(R.string.edit_person_card);
		doneLabel = ResourceHolder.resources.getString(R.string.done);
		cancelLabel = ResourceHolder.resources.getString(R.string.cancel);
		changePhotoLabel = ResourceHolder.resources.getString(R.string.change_contact_photo);
		nameHint = ResourceHolder.resources.getString(R.string.input_your_name);
		contactInfoLabel = ResourceHolder.resources.getString(R.string.contact_info);
		personInfoLabel = ResourceHolder.resources.getString(R.string.person_info);
		genderLabel = ResourceHolder.resources.getString(R.string.gender);
		birthdayLabel = ResourceHolder.resources.getString(R.string.date_of_birth);
		hometownLabel = ResourceHolder.resources.getString(R.string.hometown);
		hometownHint = ResourceHolder.resources.getString(R.string.input_hometown);
		locationLabel = ResourceHolder.resources.getString(R.string.location);
		locationHint = ResourceHolder.resources.getString(R.string.input_location);
		schoolLabel = ResourceHolder.resources.getString(R.string.school);
		schoolHint = ResourceHolder.resources.getString(R.string.input_school);
		companyLabel = ResourceHolder.resources.getString(R.string.company);
		companyHint = ResourceHolder.resources.getString(R.string.input_org);
		chatsLabel = ResourceHolder.resources.getString(R.string.chats);
		weiboLabel = ResourceHolder.resources.getString(R.string.sina_weibo);
		msnLabel = ResourceHolder.resources.getString(R.string.msn);
		msnHint = ResourceHolder.resources.getString(R.string.input_msn);
		qqLabel = ResourceHolder.resources.getString(R.string.qq);
		qqHint = ResourceHolder.resources.getString(R.string.input_qq);
		gtalkLabel = ResourceHolder.resources.getString(R.string.gtalk);
		gtalkHint = ResourceHolder.resources.getString(R.string.input_gtalk);
		remarkLabel = ResourceHolder.resources.getString(R.string.remark);
		remarkTitle = ResourceHolder.resources.getString(R.string.remark);
		noteHint = ResourceHolder.resources.getString(R.string.input_note);
		
		// The label width is 18% of AppConfig.displayHeight in landscape and of AppConfig.displayWidth
		// in portrait, truncated to an int. Example: 480 gives 86. Any other orientation leaves it
		// at 0. createView must run before fillContactInfo, addPhoneRow and addEmailRow, since
		// their row labels are sized with it.
		Configuration cfg = activity.getResources().getConfiguration();
		if (cfg.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			labelWidth = (int) (AppConfig.displayHeight * 0.18);
		}else if (cfg.orientation == Configuration.ORIENTATION_PORTRAIT) {
			labelWidth = (int) (AppConfig.displayWidth * 0.18);
		}
		
		// The layout is inflated without a parent, so the caller decides where the returned view
		// is attached.
		rootView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.mycardmodify, null);
		
		titleView = (TextView) rootView.findViewById(R.id.modify_card);
		
		cancelButton = (Button) rootView.findViewById(R.id.cancel);
		// The cancel and done buttons each get their own listener object, built with this editor.
		cancelButton.setOnClickListener(new NextClickListener(this));
		
		doneButton = (Button) rootView.findViewById(R.id.done);
		doneButton.setOnClickListener(new HideKeyboardClickListener(this));
		
		photoLayout = (RelativeLayout) rootView.findViewById(R.id.contact_photo_layout);
		// pickerClickListener is a field initialized at construction, so it is already set here.
		// The photo, gender and birthday layouts all share this single instance.
		photoLayout.setOnClickListener(pickerClickListener);
		
		photoImage = (ImageView) rootView.findViewById(R.id.mycard_photo_image);
		changePhotoView = (TextView) rootView.findViewById(R.id.change_photo_view);
		
		contactNameView = (EditText) rootView.findViewById(R.id.contact_name_view);
		nameEdit = (EditText) rootView.findViewById(R.id.edit_name_view);
		contactInfoView = (TextView) rootView.findViewById(R.id.contact_info_textview);
		contactInfoContainer = (LinearLayout) rootView.findViewById(R.id.contact_info_view);
		
		personInfoView = (TextView) rootView.findViewById(R.id.person_info_textview);
		
		genderTitle = (TextView) rootView.findViewById(R.id.gender_title);
		// Every fixed field label gets the same labelWidth, so the labels line up in one column
		// with the labels of the rows built in code.
		genderTitle.setWidth(labelWidth);
		genderLayout = (RelativeLayout) rootView.findViewById(R.id.gender_content_layout);
		genderLayout.setOnClickListener(pickerClickListener);
		genderText = (TextView) rootView.findViewById(R.id.gender_text);
		
		birthdayTitle = (TextView) rootView.findViewById(R.id.birthday_title);
		birthdayTitle.setWidth(labelWidth);
		birthdayLayout = (RelativeLayout) rootView.findViewById(R.id.birthday_content_layout);
		birthdayLayout.setOnClickListener(pickerClickListener);
		birthdayText = (TextView) rootView.findViewById(R.id.birthday_text);
		
		hometownTitle = (TextView) rootView.findViewById(R.id.hometown_title);
		hometownTitle.setWidth(labelWidth);
		hometownEdit = (EditText) rootView.findViewById(R.id.edit_hometown_view);
		
		locationTitle = (TextView) rootView.findViewById(R.id.location_title);
		locationTitle.setWidth(labelWidth);
		locationEdit = (EditText) rootView.findViewById(R.id.edit_location_view);
		
		schoolTitle = (TextView) rootView.findViewById(R.id.school_title);
		schoolTitle.setWidth(labelWidth);
		schoolEdit = (EditText) rootView.findViewById(R.id.edit_school_view);
		
		companyTitle = (TextView) rootView.findViewById(R.id.company_title);
		companyTitle.setWidth(labelWidth);
		companyEdit = (EditText) rootView.findViewById(R.id.edit_company_view);
		
		chatsView = (TextView) rootView.findViewById(R.id.chats_textview);
		weiboLayout = (LinearLayout) rootView.findViewById(R.id.weibo_layout);
		weiboTitle = (TextView) rootView.findViewById(R.id.sina_weibo_title);
		weiboTitle.setWidth(labelWidth);
		weiboView = (TextView) rootView.findViewById(R.id.weibo_view);
		
		msnTitle = (TextView) rootView.findViewById(R.id.msn_title);
		msnTitle.setWidth(labelWidth);
		msnEdit = (EditText) rootView.findViewById(R.id.edit_msn_view);
		
		qqTitle = (TextView) rootView.findViewById(R.id.qq_title);
		qqTitle.setWidth(labelWidth);
		qqEdit = (EditText) rootView.findViewById(R.id.edit_qq_view);
		
		gtalkTitle = (TextView) rootView.findViewById(R.id.gtalk_title);
		gtalkTitle.setWidth(labelWidth);
		gtalkEdit = (EditText) rootView.findViewById(R.id.edit_gtalk_view);
		
		remarkView = (TextView) rootView.findViewById(R.id.remark_textview);
		remarkLabelView = (TextView) rootView.findViewById(R.id.remark_title);
		remarkLabelView.setWidth(labelWidth);
		remarkEdit = (EditText) rootView.findViewById(R.id.edit_remark_view);
		
		// The dashed line below the weibo row is kept so page 0 can hide it together with
		// weiboLayout.
		weiboLine = (DashedLine) rootView.findViewById(R.id.weibo_line);
		
		return rootView;
	}

	/**
	 * Created once per editor at construction time and shared by the photo, gender and birthday
	 * layouts.
	 */
	View.OnClickListener pickerClickListener = new SettingItemClickListener(this);
	
	/**
	 * Created at construction with this editor. This class never attaches it to a
	 * DatePickerDialog.
	 */
	DatePickerDialog.OnDateSetListener dateSetListener = new BirthdayDateSetListener(this);
	
	@Override
	public void setCurrentPage(int idx) {
		switch (idx) {
		case 0:
			// Both maps are cleared before fillContactInfo refills them. Otherwise, entries keyed
			// by EditTexts from an earlier visit would remain, and hasChanges and collectFormData
			// would count them.
			phoneEntries.clear();
			emailEntries.clear();
			// The profile is fetched only when no contact is set yet, so a contact assigned
			// earlier through the public field is kept.
			if (contact == null) contact = UserProfileStore.getInstance().getProfile();
			refreshPhoto();
			
			String name = "";
			// The name in contactNameView comes from BasicDataManager.geName, not from the
			// contact. An empty geName leaves the field empty.
			if (!"".equals(BasicDataManager.geName)){
				name = BasicDataManager.geName;
			}
			contactNameView.setText(name);
			contactNameView.requestFocus();
			
			nameEdit.setText(contact.fullName);
				
			fillContactInfo(contact);
			
			gender = contact.gender;
			String[] genders = ResourceHolder.resources.getStringArray(R.array.gender_items);
			// The range check stops an out-of-range index from reaching the array. For example,
			// with three gender items, a gender of 3 or -1 shows the "other" string.
			if (gender >= genders.length || gender < 0){
				genderText.setText(ResourceHolder.resources.getString(R.string.other));
			}else{
				genderText.setText(ResourceHolder.resources.getStringArray(R.array.gender_items)[gender]);
			}
			
			// A null or empty birthday shows the default birthday string, so the parsing below
			// always works on some text.
			if (contact.birthday != null && ! "".equals(contact.birthday))
				birthdayText.setText(contact.birthday);
			else
				birthdayText.setText(ResourceHolder.resources.getString(R.string.default_birthday));
			// The three parts must be numeric. Text such as "1988-07-21" gives 1988, 7 and 21.
			// Text with fewer than three parts throws an ArrayIndexOutOfBoundsException, and a
			// non-numeric part throws a NumberFormatException.
			String[] birthday = splitBirthday(birthdayText.getText().toString());
			birthYear = Integer.parseInt(birthday[0]);
			birthMonth = Integer.parseInt(birthday[1]);
			birthDay = Integer.parseInt(birthday[2]);
			
			hometownEdit.setText(contact.hometown == null ? "" : contact.hometown);
			locationEdit.setText(contact.location == null ? "" : contact.location);
			schoolEdit.setText(contact.school == null ? "" : contact.school);
			// Only the first column of the first organization is shown and edited. A missing or
			// empty organizations array shows an empty field.
			companyEdit.setText(contact.organizations == null || contact.organizations.length == 0? "" : contact.organizations[0][0]);
			
			// The weibo row appears only when bindSina is set. When it is hidden, its text is left
			// as it was.
			if (BasicDataManager.bindSina) {
				weiboLayout.setVisibility(View.VISIBLE);
				weiboLine.setVisibility(View.VISIBLE);
				weiboView.setText(contact.weibo == null ? "" : contact.weibo);
			} else {
				weiboLayout.setVisibility(View.GONE);
				weiboLine.setVisibility(View.GONE);
			}
			
			// Null fields are shown as empty text. hasChanges maps null to "" in the same way, so
			// an untouched field does not count as a change.
			msnEdit.setText(contact.msn == null ? "" : contact.msn);
			qqEdit.setText(contact.qq == null ? "" : contact.qq);
			gtalkEdit.setText(contact.gtalk == null ? "" : contact.gtalk);
			remarkEdit.setText(contact.note == null ? "" : contact.note);
			
			break;
		case 9:
			// Reads every string again from ResourceHolder.resources instead of reusing the ones
			// cached by createView, so the views show whatever those resources hold at this call.
			// The widgets must already exist.
			editTitle = ResourceHolder.resources.getString(R.string.edit_person_card);
			doneLabel = ResourceHolder.resources.getString(R.string.done);
			cancelLabel = ResourceHolder.resources.getString(R.string.cancel);
			changePhotoLabel = ResourceHolder.resources.getString(R.string.change_contact_photo);
			nameHint = ResourceHolder.resources.getString(R.string.input_your_name);
			contactInfoLabel = ResourceHolder.resources.getString(R.string.contact_info);
			personInfoLabel = ResourceHolder.resources.getString(R.string.person_info);
			genderLabel = ResourceHolder.resources.getString(R.string.gender);
			birthdayLabel = ResourceHolder.resources.getString(R.string.date_of_birth);
			hometownLabel = ResourceHolder.resources.getString(R.string.hometown);
			hometownHint = ResourceHolder.resources.getString(R.string.input_hometown);
			locationLabel = ResourceHolder.resources.getString(R.string.location);
			locationHint = ResourceHolder.resources.getString(R.string.input_location);
			schoolLabel = ResourceHolder.resources.getString(R.string.school);
			schoolHint = ResourceHolder.resources.getString(R.string.input_school);
			companyLabel = ResourceHolder.resources.getString(R.string.company);
			companyHint = ResourceHolder.resources.getString(R.string.input_org);
			chatsLabel = ResourceHolder.resources.getString(R.string.chats);
			weiboLabel = ResourceHolder.resources.getString(R.string.sina_weibo);
			msnLabel = ResourceHolder.resources.getString(R.string.msn);
			msnHint = ResourceHolder.resources.getString(R.string.input_msn);
			qqLabel = ResourceHolder.resources.getString(R.string.qq);
			qqHint = ResourceHolder.resources.getString(R.string.input_qq);
			gtalkLabel = ResourceHolder.resources.getString(R.string.gtalk);
			gtalkHint = ResourceHolder.resources.getString(R.string.input_gtalk);
			remarkLabel = ResourceHolder.resources.getString(R.string.remark);
			remarkTitle = ResourceHolder.resources.getString(R.string.remark);
			noteHint = ResourceHolder.resources.getString(R.string.input_note);
			
			titleView.setText(editTitle);
			cancelButton.setText(cancelLabel);
			doneButton.setText(doneLabel);
			nameEdit.setHint(nameHint);
			contactInfoView.setText(contactInfoLabel);
			changePhotoView.setText(changePhotoLabel);
			personInfoView.setText(personInfoLabel);
			genderTitle.setText(genderLabel);
			birthdayTitle.setText(birthdayLabel);
			hometownTitle.setText(hometownLabel);
			hometownEdit.setHint(hometownHint);
			locationTitle.setText(locationLabel);
			locationEdit.setHint(locationHint);
			schoolTitle.setText(schoolLabel);
			schoolEdit.setHint(schoolHint);
			companyTitle.setText(companyLabel);
			companyEdit.setHint(companyHint);
			chatsView.setText(chatsLabel);
			weiboTitle.setText(weiboLabel);
			msnTitle.setText(msnLabel);
			msnEdit.setHint(msnHint);
			qqTitle.setText(qqLabel);
			qqEdit.setHint(qqHint);
			gtalkTitle.setText(gtalkLabel);
			gtalkEdit.setHint(gtalkHint);
			remarkView.setText(remarkLabel);
			remarkLabelView.setText(remarkTitle);
			remarkEdit.setHint(noteHint);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Only the gender layout id produces a dialog; any other id returns null. The dialog is also
	 * kept in genderDialog.
	 */
	public Dialog createDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case R.id.gender_content_layout:
			ListView genderListView = new ListView(activity);
			// Builds a single-choice list with the current gender preselected. The list view is
			// passed both to the dialog builder and to the select listener, so the listener gets
			// the same list the dialog shows.
			genderDialog = PopupDialogs.buildSingleChoiceDialog(activity, ResourceHolder.resources.getString(R.string.choice_gender),
					ResourceHolder.resources.getStringArray(R.array.gender_items), gender, genderListView, new ListSelectClickListener(this, genderListView), new CancelDialogClickListener(this));
			dialog = genderDialog;
			
			break;

		default:
			break;
		}
		
		return dialog;
	}

	//extract year, month, and day from string of yyyy-MM-dd, falling back to the default birthday
	String[] splitBirthday(String birthday) {
		if (birthday == null || "".equals(birthday)) {
			birthday = ResourceHolder.resources.getString(R.string.default_birthday);
		}
		// Splits on every dash. For example, "2001-3-9" gives {"2001", "3", "9"}, and
		// Integer.parseInt accepts those unpadded parts.
		return birthday.split("-");
	}
	
	/**
	 * Rebuilds the contact section from the VCard. A fixed first row shows contact.mobile as plain
	 * text, then editable rows follow for every other phone, then the email rows, then a tappable
	 * "add" row. Each editable row has a label, a vertical divider, an EditText and a delete
	 * button. Each non-empty value is recorded in its map under the EditText's hash code.
	 */
	private void fillContactInfo(VCard contact) {
		// Clearing the container first stops repeated calls from stacking duplicate sections.
		contactInfoContainer.removeAllViews();
		phoneContainer = new LinearLayout(activity);
		phoneContainer.setGravity(Gravity.CENTER_VERTICAL);
		phoneContainer.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams pcLayParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		pcLayParams.gravity = Gravity.CENTER;
		phoneContainer.setLayoutParams(pcLayParams);
		// The phone block is added before the email block, so phone rows always appear above email
		// rows.
		contactInfoContainer.addView(phoneContainer);
		
		LinearLayout presetRow = new LinearLayout(activity);
		presetRow.setGravity(Gravity.CENTER_VERTICAL);
		presetRow.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams prLayParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		prLayParams.gravity = Gravity.CENTER;
		presetRow.setLayoutParams(prLayParams);
		phoneContainer.addView(presetRow);
		
		TextView phoneLabel = new TextView(activity);
		phoneLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		phoneLabel.setText(ResourceHolder.resources.getString(R.string.phone));
		// Every label built in code shares labelWidth, so it lines up with the fixed labels that
		// createView sized.
		phoneLabel.setWidth(labelWidth);
		phoneLabel.setTextColor(ResourceHolder.resources.getColor(R.drawable.color_about_title));
		phoneLabel.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams plLayParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Layout margins are in pixels, unlike the text sizes, which are set in dip.
		plLayParams.topMargin = 15;
		plLayParams.bottomMargin = 15;
		phoneLabel.setLayoutParams(plLayParams);
		presetRow.addView(phoneLabel);
		
		VerticalLine vl0 = new VerticalLine(activity, null);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		lp.leftMargin = 5;
		lp.rightMargin = 5;
		vl0.setLayoutParams(lp);
		presetRow.addView(vl0);
		
		TextView phone = new TextView(activity);
		phone.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		// The mobile number is a read-only TextView and is never entered into phoneEntries.
		phone.setText(contact.mobile == null ? "" : contact.mobile);
		phone.setTextColor(ResourceHolder.resources.getColor(R.drawable.color_about_title));
		
		LinearLayout.LayoutParams pLayParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		pLayParams.leftMargin = 12;
		phone.setLayoutParams(pLayParams);
		presetRow.addView(phone);
		
		if (contact != null && contact.phones != null && contact.phones.length > 0) {
			for (String[] phoneNo : contact.phones) {
				// Skips entries with no number and the entry equal to contact.mobile, so the
				// mobile number appears only once, in the fixed first row.
				if (phoneNo[0] == null || phoneNo[0].equals(contact.mobile)) continue;
				
				DashedLine tmpLine = new DashedLine(activity, null);
				LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, 2);
				llp.gravity = Gravity.CENTER_VERTICAL;
				llp.topMargin = 5;
				llp.bottomMargin = 5;
				tmpLine.setLayoutParams(llp);
				phoneContainer.addView(tmpLine);
				
				LinearLayout llContainer = new LinearLayout(activity);
				llContainer.setGravity(Gravity.CENTER_VERTICAL);
				llContainer.setOrientation(LinearLayout.HORIZONTAL);
				llContainer.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				phoneContainer.addView(llContainer);
				
				TextView label = new TextView(activity);
				label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
				// The second slot of each phone entry is its type, which
				// DialogHelper.phoneTypeLabel turns into the label text.
				label.setText(DialogHelper.phoneTypeLabel(phoneNo[1]));
				label.setTextColor(ResourceHolder.resources.getColor(R.drawable.color_about_title));
				label.setWidth(labelWidth);
				label.setGravity(Gravity.CENTER);
				LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				layParams.topMargin = 10;
				layParams.bottomMargin = 10;
				label.setLayoutParams(layParams);
				llContainer.addView(label);
				
				VerticalLine vl = new VerticalLine(activity, null);
				LinearLayout.LayoutParams vlParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.FILL_PARENT);
				vlParams.leftMargin = 5;
				vlParams.rightMargin = 5;
				vl.setLayoutParams(vlParams);
				llContainer.addView(vl);
				
				RelativeLayout rLayout = new RelativeLayout(activity);
				rLayout.setGravity(Gravity.CENTER_VERTICAL);
				rLayout.setLayoutParams(new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT));
				llContainer.addView(rLayout);
				
				EditText phoneEdit = new EditText(activity);
				phoneEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
				phoneEdit.setBackgroundDrawable(null);
				phoneEdit.setTextColor(ResourceHolder.resources.getColor(R.drawable.color_smart_tools_items_text));
				phoneEdit.setText(phoneNo[0]);
				phoneEdit.setHint(ResourceHolder.resources.getString(R.string.input_phone_number));
				phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
				// Limits input to 15 characters and applies DigitsKeyListener with sign and
				// decimal enabled, so only digits and the sign and decimal characters are
				// accepted.
				phoneEdit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(15), new DigitsKeyListener(true, true)});
				// The watcher is given the original entry array from contact.phones, while the map
				// below stores a separate copy.
				ValueTextWatcher phoneEditValueTextWatcher = new ValueTextWatcher(this, phoneEdit, phoneNo);
				phoneEdit.addTextChangedListener(phoneEditValueTextWatcher);
				RelativeLayout.LayoutParams leLayParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				leLayParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
				phoneEdit.setLayoutParams(leLayParams);
				rLayout.addView(phoneEdit);
				
				ImageButton remove = new ImageButton(activity);
				// The delete listener gets the edit field, its row and the separator above it, so
				// it can reach all the views that belong to this entry.
				remove.setOnClickListener(new RemoveFourthRowClickListener(this, phoneEdit, llContainer, tmpLine));
				remove.setImageDrawable(ResourceHolder.resources.getDrawable(R.drawable.delete));
				remove.setBackgroundDrawable(null);
				RelativeLayout.LayoutParams removeParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				removeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
				removeParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
				remove.setLayoutParams(removeParams);
				rLayout.addView(remove);
				// Stores a copy of the number and type. If another row already holds the same
				// number, addPhone drops this entry, but the row is still shown.
				addPhone(Integer.valueOf(phoneEdit.hashCode()), new String[]{phoneNo[0], phoneNo[1]});
			}
		}
		
		emailContainer = new LinearLayout(activity);
		emailContainer.setGravity(Gravity.CENTER_VERTICAL);
		emailContainer.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams ecLayParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		ecLayParams.gravity = Gravity.CENTER;
		emailContainer.setLayoutParams(ecLayParams);
		contactInfoContainer.addView(emailContainer);
		
		if (contact != null && contact.emails != null && contact.emails.length > 0) {
			for (String[] email : contact.emails){
				// Email entries with no address get no row.
				if (email[0] == null) continue;
				
				DashedLine tmpLine = new DashedLine(activity, null);
				LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, 2);
				lp2.gravity = Gravity.CENTER_VERTICAL;
				lp2.topMargin = 5;
				lp2.bottomMargin = 5;
				tmpLine.setLayoutParams(lp2);
				emailContainer.addView(tmpLine);
				
				LinearLayout llContainer = new LinearLayout(activity);
				llContainer.setGravity(Gravity.CENTER_VERTICAL);
				llContainer.setOrientation(LinearLayout.HORIZONTAL);
				llContainer.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				emailContainer.addView(llContainer);
				
				TextView label = new TextView(activity);
				label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
				label.setText(DialogHelper.emailTypeLabel(email[1]));
				label.setTextColor(ResourceHolder.resources.getColor(R.drawable.color_about_title));
				label.setWidth(labelWidth);
				label.setGravity(Gravity.CENTER);
				LinearLayout.LayoutParams elLayParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				elLayParams.topMargin = 10;
				elLayParams.bottomMargin = 10;
				label.setLayoutParams(elLayParams);
				llContainer.addView(label);
				
				VerticalLine vl = new VerticalLine(activity, null);
				LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.FILL_PARENT);
				lp4.leftMargin = 5;
				lp4.rightMargin = 5;
				vl.setLayoutParams(lp4);
				llContainer.addView(vl);

				RelativeLayout rLayout = new RelativeLayout(activity);
				rLayout.setGravity(Gravity.CENTER_VERTICAL);
				rLayout.setLayoutParams(new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT));
				llContainer.addView(rLayout);
								
				// This EditText holds the email address of the row.
				EditText phoneEdit = new EditText(activity);
				phoneEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
				phoneEdit.setTextColor(ResourceHolder.resources.getColor(R.drawable.color_smart_tools_items_text));
				phoneEdit.setText(email[0]);
				phoneEdit.setHint(ResourceHolder.resources.getString(R.string.input_email));
				phoneEdit.setBackgroundDrawable(null);
				phoneEdit.setGravity(Gravity.CENTER_VERTICAL);
				phoneEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
				// Limits input to 64 characters and adds this package's email filter as a second
				// InputFilter.
				phoneEdit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(64), new MyCardEmailKeyListener(this)});
				MyCardEmailTextWatcher emailValueTextWatcher = new MyCardEmailTextWatcher(this, phoneEdit, email);
				phoneEdit.addTextChangedListener(emailValueTextWatcher);
				RelativeLayout.LayoutParams peLayParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				peLayParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
				phoneEdit.setLayoutParams(peLayParams);
				rLayout.addView(phoneEdit);
				
				ImageButton remove = new ImageButton(activity);
				remove.setOnClickListener(new RemoveFirstRowClickListener(this, phoneEdit, llContainer, tmpLine));
				remove.setImageDrawable(ResourceHolder.resources.getDrawable(R.drawable.delete));
				remove.setBackgroundDrawable(null);
				RelativeLayout.LayoutParams removeParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				removeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
				removeParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
				remove.setLayoutParams(removeParams);
				rLayout.addView(remove);

				// Records a copy of the address and type under this EditText's hash code, unless
				// another row already holds the same address.
				addEmail(Integer.valueOf(phoneEdit.hashCode()), new String[]{email[0], email[1]});
			}
		} else {
			// With no email addresses, one blank email row is added. addEmailRow records nothing
			// for it because its text is empty.
			addEmailRow();
		}
		
		// The final "add new contact way" row is tappable as a whole.
		// setDuplicateParentStateEnabled lets its image and text show the row's pressed state.
		if (contact != null) {
			DashedLine tmpLine = new DashedLine(activity, null);
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, 2);
			llp.gravity = Gravity.CENTER_VERTICAL;
			llp.topMargin = 5;
			llp.bottomMargin = 5;
			tmpLine.setLayoutParams(llp);
			contactInfoContainer.addView(tmpLine);
			
			LinearLayout llContainer = new LinearLayout(activity);
			llContainer.setGravity(Gravity.CENTER_VERTICAL);
			llContainer.setOrientation(LinearLayout.HORIZONTAL);
			llContainer.setOnClickListener(new CancelClickListener(this));
			llContainer.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			contactInfoContainer.addView(llContainer);
			
			ImageView addImg = new ImageView(activity);
			addImg.setImageResource(R.drawable.add_contact_button);
			addImg.setDuplicateParentStateEnabled(true);
			LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			imgParams.leftMargin = 10;
			imgParams.topMargin = 15;
			imgParams.bottomMargin = 15;
			imgParams.rightMargin = 15;
			addImg.setLayoutParams(imgParams);
			llContainer.addView(addImg);
			
			TextView addTxt = new TextView(activity);
			addTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			addTxt.setTextColor(ResourceHolder.resources.getColor(R.drawable.color_about_title));							
			addTxt.setDuplicateParentStateEnabled(true);
			addTxt.setText(ResourceHolder.resources.getString(R.string.add_new_contactway));
			LinearLayout.LayoutParams txtParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			txtParams.leftMargin = 15;
			txtParams.rightMargin = 10;
			addTxt.setLayoutParams(txtParams);
			llContainer.addView(addTxt);
		}
	}

	/**
	 * Removes the entry for one row. A key that is not in the map changes nothing.
	 */
	void removePhone(Integer hashCode) {
		if (phoneEntries.containsKey(hashCode)) phoneEntries.remove(hashCode);
	}

	/**
	 * Ignores a null pair or an empty number, then scans the existing values for the same number.
	 * For example, if "123" is already stored under key A, adding "123" under key B does nothing,
	 * so only key A keeps the number.
	 */
	final void addPhone(Integer hashCode, String[] no) {
		if (no == null || "".equals(no[0])) return;
		
		boolean exists = false;
		if (!phoneEntries.isEmpty()) {
			Iterator it = phoneEntries.values().iterator();
			while (it.hasNext()) {
				String[] phoneEntry = (String[]) it.next();
				if (phoneEntry[0].equals(no[0])){
					exists = true;
					break;
				}
			}
		}
		
		// A new number under a key that is already present replaces that key's old pair.
		if (!exists) phoneEntries.put(hashCode, no);
	}

	/**
	 * Removes the entry for one email row; an unknown key changes nothing.
	 */
	void removeEmail(Integer hashCode) {
		if (emailEntries.containsKey(hashCode)) emailEntries.remove(hashCode);
	}
	
	/**
	 * Follows the same rules as addPhone: empty addresses and addresses already stored under any
	 * key are ignored.
	 */
	final void addEmail(Integer hashCode, String[] email) {
		if (email == null || "".equals(email[0])) return;
		
		boolean exists = false;
		if (!emailEntries.isEmpty()) {
			Iterator it = emailEntries.values().iterator();
			while (it.hasNext()) {
				String[] emailEntry = (String[]) it.next();
				if (emailEntry[0].equals(email[0])){
					exists = true;
					break;
				}
			}
		}
		
		if (!exists) emailEntries.put(hashCode, email);
	}
	
	/**
	 * Prefixes a zero only when the decimal text is one character long. For example, 7 gives "07",
	 * 12 stays "12", and -3 stays "-3".
	 */
	private String padTwoDigits(int val) {
		String prefix = "";
		String tmpStr = "" + val;
		prefix = tmpStr.length() == 1 ? "0" : "";
		return prefix+tmpStr;
	}
		
	/**
	 * Hides the soft keyboard, then either shows the save prompt or leaves the page at once.
	 */
	public final void confirmExit() {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(titleView.getWindowToken(), 0);
		
		if (hasChanges()) {
			// The prompt's save button gets a ConfirmClickListener and its undo button a
			// DismissDialogClickListener. The dismiss listener runs however the dialog closes.
			askSaveDialog = PopupDialogs.buildDualButtonDialog(activity,
					ResourceHolder.resources.getString(R.string.ask_save),
					ResourceHolder.resources.getString(R.string.ask_save_content),
					ResourceHolder.resources.getString(R.string.save),
					new ConfirmClickListener(this),
					ResourceHolder.resources.getString(R.string.undo),
					new DismissDialogClickListener(this));
			
			askSaveDialog.setOnDismissListener(new RefreshOnDismissListener(this));
			// The prompt cannot be cancelled with the back key or by touching outside it, so it
			// only closes through one of its two buttons.
			askSaveDialog.setCancelable(false);
			askSaveDialog.setCanceledOnTouchOutside(false);
			askSaveDialog.show();
		} else {
			// With nothing changed, control goes straight to page 0 with the id returned by
			// activity.popPageId().
			activity.switchPage(0, activity.popPageId());
		}
	}

	/**
	 * Copies every edited field and both maps into contact, then asks UserProfileStore to sync.
	 * contact must already be set, which page 0 ensures.
	 */
	final void collectFormData() {
		if (nameEdit.getEditableText() != null){
			// names is replaced with a seven-slot array. Only slots 0 and 2 receive the name;
			// the rest stay null.
			contact.names = new String[7];
			contact.names[2]=contact.fullName=nameEdit.getEditableText().toString();
			contact.names[0]=contact.fullName;
		}
		// The gender index is stored even if it was out of range and only displayed as "other".
		contact.gender = gender;
		// The displayed text is saved as the birthday, so a profile with no birthday is saved with
		// the default birthday string.
		contact.birthday = birthdayText.getText().toString();
		
		// phones is rebuilt from phoneEntries alone, in HashMap iteration order rather than row
		// order. Numbers that are not in the map, such as the read-only mobile, are not part of
		// the new array.
		contact.phones = new String[phoneEntries.size()][2];
		int idx = 0;
		Iterator it = phoneEntries.values().iterator();
		while (it.hasNext()) {
			contact.phones[idx] = (String[]) it.next();
			idx++;
		}
		
		// emails is rebuilt from emailEntries in the same way.
		contact.emails = new String[emailEntries.size()][2];
		idx = 0;
		it = emailEntries.values().iterator();
		while (it.hasNext()) {
			contact.emails[idx] = (String[]) it.next();
			idx++;
		}
		
		// Free-text fields are trimmed before they are stored.
		if (hometownEdit.getEditableText() != null){
			contact.hometown = hometownEdit.getEditableText().toString().trim();		
		}
			
		if (locationEdit.getEditableText() != null){
			contact.location = locationEdit.getEditableText().toString().trim();
		}

		if (schoolEdit.getEditableText() != null){
			contact.school = schoolEdit.getEditableText().toString().trim();	
		}	
		
		if (companyEdit.getEditableText() != null){
			// When there is no organization, a one-by-four array is created. Only slot [0][0] is
			// ever written here.
			if (contact.organizations == null || contact.organizations.length == 0) contact.organizations = new String[1][4];
			contact.organizations[0][0] = companyEdit.getEditableText().toString().trim();
		}
		
		if (msnEdit.getEditableText() != null){
			contact.msn = msnEdit.getEditableText().toString().trim();
		}

		if (qqEdit.getEditableText() != null){
			contact.qq = qqEdit.getEditableText().toString().trim();		
		}

		if (gtalkEdit.getEditableText() != null){
			contact.gtalk = gtalkEdit.getEditableText().toString().trim();		
		}

		if (remarkEdit.getEditableText() != null){
			contact.note = remarkEdit.getEditableText().toString().trim();	
		}
		
		// Runs after every field has been written, so the sync sees the complete card.
		UserProfileStore.getInstance().syncProfile(false);
	}
	
	/**
	 * Returns true at the first difference found. It checks the name, gender, text fields,
	 * birthday, then phones and emails, treating a null profile value as "".
	 */
	final boolean hasChanges() {
		if (!nameEdit.getEditableText().toString().equals(contact.fullName == null ? "" : contact.fullName)) return true;
		if (contact.gender != gender) return true;
		
		if (!hometownEdit.getEditableText().toString().equals(contact.hometown == null ? "" : contact.hometown)) return true;
		if (!locationEdit.getEditableText().toString().equals(contact.location == null ? "" : contact.location)) return true;
		if (!schoolEdit.getEditableText().toString().equals(contact.school == null ? "" : contact.school)) return true;
		// The company is compared with organizations[0][0]. A missing array, an empty array or a
		// null first value all count as "".
		if (!companyEdit.getEditableText().toString().equals(contact.organizations == null || contact.organizations.length == 0 || contact.organizations[0][0] == null ? "" : contact.organizations[0][0])) return true;
		
		if (!msnEdit.getEditableText().toString().equals(contact.msn == null ? "" : contact.msn)) return true;
		if (!qqEdit.getEditableText().toString().equals(contact.qq == null ? "" : contact.qq)) return true;
		if (!gtalkEdit.getEditableText().toString().equals(contact.gtalk == null ? "" : contact.gtalk)) return true;
		if (!remarkEdit.getEditableText().toString().equals(contact.note == null ? "" : contact.note)) return true;

		// An empty saved birthday is compared with the default birthday string, which is the text
		// page 0 displays in that case.
		if (contact.birthday == null || "".equals(contact.birthday)){
			if (! birthdayText.getText().equals(ResourceHolder.resources.getString(R.string.default_birthday))) return true;
		}else{
			if (!birthdayText.getText().equals(contact.birthday)) return true;
		}
		
		// Phones differ if the counts differ, or if any number in the profile is not among the
		// map's values; types are ignored. For example, profile {"111","222"} against map values
		// {"111","333"} has equal counts, but "222" is not found, so this returns true.
		if (contact.phones != null) {
			if (contact.phones.length != phoneEntries.size()) return true;
			
			for (String[] no : contact.phones) {
				boolean similar = false;
				Iterator it = phoneEntries.values().iterator();
				while (it.hasNext()) {
					if (((String[]) it.next())[0].equals(no[0])) {
						similar = true;
						break;
					}
				}
				
				if (!similar) return true;
			}
		} else {
			// With no phones in the profile, any recorded row counts as a change.
			if (!phoneEntries.isEmpty()) return true;
		}
		
		// Emails use the same count-then-membership test on the address alone.
		if (contact.emails != null) {
			if (contact.emails.length != emailEntries.size()) return true;
			
			for (String[] email : contact.emails) {
				boolean similar = false;
				Iterator it = emailEntries.values().iterator();
				while (it.hasNext()) {
					if (((String[]) it.next())[0].equals(email[0])) {
						similar = true;
						break;
					}
				}
				
				if (!similar) return true;
			}
		} else {
			if (!emailEntries.isEmpty()) return true;
		}
		
		return false;
	}
	
	@Override
	public View getIndicatorView() {
		return rootView;
	}

	@Override
	public void show() {
	}

	@Override
	public void hide() {
	}
	
	/**
	 * contactPopup and popupTitle are built on the first showContactPopup call and reused after
	 * that.
	 */
	Dialog contactPopup;
	TextView popupTitle;
	
	/**
	 * Holds the dialog most recently built by createDialog for the gender layout.
	 */
	Dialog genderDialog;
	
	/**
	 * Indexes the array with no range check, so gender must be a valid index here. Unlike page 0,
	 * this method has no "other" fallback.
	 */
	void updateGenderText() {
		genderText.setText(ResourceHolder.resources.getStringArray(R.array.gender_items)[gender]);
	}
	
	/**
	 * Builds the dialog only when it does not exist yet; every call then resets the title and
	 * shows the dialog.
	 */
	public void showContactPopup() {
		if (contactPopup == null) {
			contactPopup = new Dialog(activity, R.style.Theme_CustomDialog1);
			
			RelativeLayout container = new RelativeLayout(activity);
			container.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
																	  RelativeLayout.LayoutParams.FILL_PARENT));
			
			RelativeLayout bodyLayout = new RelativeLayout(activity);
			// Ids 100, 101 and 102 anchor the RelativeLayout rules below. Ids 1, 2 and 3 mark the
			// phone entry, the separator and the email entry, so each view can be placed below the
			// one before it.
			bodyLayout.setId(100);
			bodyLayout.setBackgroundResource(R.drawable.popup_show_bg);
			bodyLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
					  RelativeLayout.LayoutParams.WRAP_CONTENT));
			
			RelativeLayout internalArea = new RelativeLayout(activity);
			internalArea.setId(101);
			RelativeLayout.LayoutParams straitLayParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
					  RelativeLayout.LayoutParams.WRAP_CONTENT);
			straitLayParams.leftMargin = 20;
			straitLayParams.rightMargin = 20;
			internalArea.setLayoutParams(straitLayParams);
			
			RelativeLayout entry1 = new RelativeLayout(activity);
			entry1.setId(1);
			// Both entries share popupClickListener and differ only in their id and caption.
			entry1.setOnClickListener(popupClickListener);
			entry1.setBackgroundResource(R.drawable.list_bg);
			entry1.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					  RelativeLayout.LayoutParams.WRAP_CONTENT));
			internalArea.addView(entry1);
			
			Button entry1Caption = new Button(activity);
			entry1Caption.setBackgroundDrawable(null);
			
			entry1Caption.setTextColor(ResourceHolder.resources.getColorStateList(R.color.contactlist_name_textview_color));
			entry1Caption.setDuplicateParentStateEnabled(true);
			entry1Caption.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			entry1Caption.setText(ResourceHolder.resources.getString(R.string.phone));
			// The captions are not clickable and copy their parent's state, so taps reach the
			// entry and the text color follows its pressed state.
			entry1Caption.setClickable(false);
			RelativeLayout.LayoutParams e1cp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					  RelativeLayout.LayoutParams.WRAP_CONTENT);
			e1cp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			entry1Caption.setLayoutParams(e1cp);
			entry1.addView(entry1Caption);
			
			ImageView entry1Indicator = new ImageView(activity);
			RelativeLayout.LayoutParams e1ip = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					  RelativeLayout.LayoutParams.WRAP_CONTENT);
			e1ip.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			e1ip.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			entry1Indicator.setLayoutParams(e1ip);
			entry1.addView(entry1Indicator);
			
			DashedLine dashedLine = new DashedLine(activity, null);
			dashedLine.setId(2);
			RelativeLayout.LayoutParams dlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					  2);
			dlp.addRule(RelativeLayout.BELOW, 1);
			dashedLine.setLayoutParams(dlp);
			internalArea.addView(dashedLine);
			
			RelativeLayout entry2 = new RelativeLayout(activity);
			entry2.setId(3);
			entry2.setOnClickListener(popupClickListener);
			entry2.setBackgroundResource(R.drawable.list_bg);
			RelativeLayout.LayoutParams e2lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					  RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Places the email entry below the separator (id 2), which sits below the phone entry
			// (id 1).
			e2lp.addRule(RelativeLayout.BELOW, 2);
			entry2.setLayoutParams(e2lp);
			internalArea.addView(entry2);
			
			Button entry2Caption = new Button(activity);
			entry2Caption.setBackgroundDrawable(null);
			entry2Caption.setText(ResourceHolder.resources.getString(R.string.email));
			
			entry2Caption.setTextColor(ResourceHolder.resources.getColorStateList(R.color.contactlist_name_textview_color));
			entry2Caption.setDuplicateParentStateEnabled(true);
			entry2Caption.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			entry2Caption.setClickable(false);
			RelativeLayout.LayoutParams e2cp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					  RelativeLayout.LayoutParams.WRAP_CONTENT);
			entry2Caption.setLayoutParams(e2cp);
			entry2.addView(entry2Caption);
			
			ImageView entry2Indicator = new ImageView(activity);
			RelativeLayout.LayoutParams e2ip = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					  RelativeLayout.LayoutParams.WRAP_CONTENT);
			e2ip.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			e2ip.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			entry2Indicator.setLayoutParams(e2ip);
			entry2.addView(entry2Indicator);
			
			bodyLayout.addView(internalArea);
			
			LinearLayout addLayout = new LinearLayout(activity);
			addLayout.setId(102);
			RelativeLayout.LayoutParams addLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					  RelativeLayout.LayoutParams.WRAP_CONTENT);
			addLp.topMargin = 20;
			addLp.addRule(RelativeLayout.ALIGN_BOTTOM, 100);
			addLp.addRule(RelativeLayout.BELOW, 101);
			addLp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			addLayout.setLayoutParams(addLp);
			
			RelativeLayout addArea = new RelativeLayout(activity);
			RelativeLayout.LayoutParams aaLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					  RelativeLayout.LayoutParams.WRAP_CONTENT);
			aaLp.addRule(RelativeLayout.BELOW, 102);
			aaLp.topMargin = 5;
			addArea.setLayoutParams(aaLp);
			bodyLayout.addView(addArea);
			
			container.addView(bodyLayout);
			
			// The title bar is added to the container after the body, so it is drawn on top of the
			// body and centered horizontally.
			RelativeLayout titleLayout = new RelativeLayout(activity);
			titleLayout.setBackgroundResource(R.drawable.popo_show_top);
			RelativeLayout.LayoutParams tiLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					  RelativeLayout.LayoutParams.WRAP_CONTENT);
			tiLp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			titleLayout.setLayoutParams(tiLp);
			
			popupTitle = new TextView(activity);
			popupTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			popupTitle.setTextColor(Color.WHITE);
			RelativeLayout.LayoutParams ptLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					  RelativeLayout.LayoutParams.WRAP_CONTENT);
			ptLp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			popupTitle.setLayoutParams(ptLp);
			titleLayout.addView(popupTitle);
			container.addView(titleLayout);
			
			contactPopup.setContentView(container);
			// Touching outside the dialog closes it.
			contactPopup.setCanceledOnTouchOutside(true);
		}
		
		popupTitle.setText(ResourceHolder.resources.getString(R.string.contact_info));
		contactPopup.show();
	}
	
	/**
	 * Appends an empty phone row to the current phoneContainer, with the label "phone", the same
	 * 15-character digit filter as the saved rows, and a TypeTextWatcher on the edit field.
	 */
	public void addPhoneRow() {
		DashedLine tmpLine = new DashedLine(activity, null);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 2);
		lp.gravity = Gravity.CENTER_VERTICAL;
		lp.topMargin = 5;
		lp.bottomMargin = 5;
		tmpLine.setLayoutParams(lp);
		phoneContainer.addView(tmpLine);
		
		LinearLayout llContainer = new LinearLayout(activity);
		llContainer.setGravity(Gravity.CENTER_VERTICAL);
		llContainer.setOrientation(LinearLayout.HORIZONTAL);
		llContainer.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		phoneContainer.addView(llContainer);
		
		TextView label = new TextView(activity);
		label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		label.setText(ResourceHolder.resources.getString(R.string.phone));
		label.setTextColor(ResourceHolder.resources.getColor(R.drawable.color_about_title));
		label.setWidth(labelWidth);
		label.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layParams.topMargin = 10;
		layParams.bottomMargin = 10;
		label.setLayoutParams(layParams);
		llContainer.addView(label);
		
		VerticalLine vl = new VerticalLine(activity, null);
		LinearLayout.LayoutParams vlParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		vlParams.leftMargin = 5;
		vlParams.rightMargin = 5;
		vl.setLayoutParams(vlParams);
		llContainer.addView(vl);
		
		RelativeLayout rLayout = new RelativeLayout(activity);
		rLayout.setGravity(Gravity.CENTER_VERTICAL);
		rLayout.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		llContainer.addView(rLayout);
		
		EditText phoneEdit = new EditText(activity);
		phoneEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		phoneEdit.setBackgroundDrawable(null);
		phoneEdit.setTextColor(ResourceHolder.resources.getColor(R.drawable.color_smart_tools_items_text));
		phoneEdit.setHint(ResourceHolder.resources.getString(R.string.input_phone_number));
		phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
		phoneEdit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(15), new DigitsKeyListener(true, true)});
		TypeTextWatcher typeTextWatcher = new TypeTextWatcher(this, phoneEdit);
		phoneEdit.addTextChangedListener(typeTextWatcher);	
		RelativeLayout.LayoutParams leLayParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		leLayParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		phoneEdit.setLayoutParams(leLayParams);
		rLayout.addView(phoneEdit);

		
		ImageButton remove = new ImageButton(activity);
		remove.setOnClickListener(new RemoveSecondRowClickListener(this, phoneEdit, llContainer, tmpLine));
		remove.setImageDrawable(ResourceHolder.resources.getDrawable(R.drawable.delete));
		remove.setBackgroundDrawable(null);
		RelativeLayout.LayoutParams removeParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		removeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		removeParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		remove.setLayoutParams(removeParams);
		rLayout.addView(remove);
		
		// The EditText was just created and is empty, so this block adds nothing when the row is
		// created. When it does run, the type stored is the string "2".
		if (phoneEdit.getEditableText() != null && ! "".equals(phoneEdit.getEditableText().toString().trim())) {
			 String[] no = new String[]{phoneEdit.getEditableText().toString().trim(), String.valueOf(2)};
			 addPhone(Integer.valueOf(phoneEdit.hashCode()), no);
		}
	}
	
	/**
	 * Appends an empty email row to the current emailContainer, using this package's new-email
	 * filter and watcher, and a RemoveThirdRowClickListener for its delete button.
	 */
	public void addEmailRow() {
		DashedLine tmpLine = new DashedLine(activity, null);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 2);
		lp.gravity = Gravity.CENTER_VERTICAL;
		lp.topMargin = 5;
		lp.bottomMargin = 5;
		tmpLine.setLayoutParams(lp);
		emailContainer.addView(tmpLine);
		
		LinearLayout llContainer = new LinearLayout(activity);
		llContainer.setGravity(Gravity.CENTER_VERTICAL);
		llContainer.setOrientation(LinearLayout.HORIZONTAL);
		llContainer.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		emailContainer.addView(llContainer);
		
		TextView label = new TextView(activity);
		label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		label.setText(ResourceHolder.resources.getString(R.string.email));
		label.setTextColor(ResourceHolder.resources.getColor(R.drawable.color_about_title));
		label.setWidth(labelWidth);
		label.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layParams.topMargin = 10;
		layParams.bottomMargin = 10;
		label.setLayoutParams(layParams);
		llContainer.addView(label);
		
		VerticalLine vl = new VerticalLine(activity, null);
		LinearLayout.LayoutParams vlParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		vlParams.leftMargin = 5;
		vlParams.rightMargin = 5;
		vl.setLayoutParams(vlParams);
		llContainer.addView(vl);
		
		RelativeLayout rLayout = new RelativeLayout(activity);
		rLayout.setGravity(Gravity.CENTER_VERTICAL);
		rLayout.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		llContainer.addView(rLayout);
		
		EditText phoneEdit = new EditText(activity);
		phoneEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		phoneEdit.setTextColor(ResourceHolder.resources.getColor(R.drawable.color_smart_tools_items_text));
		phoneEdit.setHint(ResourceHolder.resources.getString(R.string.input_email));
		phoneEdit.setBackgroundDrawable(null);
		phoneEdit.setGravity(Gravity.CENTER_VERTICAL);
		phoneEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		phoneEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(64), new MyCardNewEmailKeyListener(this)});
		MyCardNewEmailTextWatcher nameTextWatcher = new MyCardNewEmailTextWatcher(this, phoneEdit);
		phoneEdit.addTextChangedListener(nameTextWatcher);
		RelativeLayout.LayoutParams peLayParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		peLayParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		phoneEdit.setLayoutParams(peLayParams);
		rLayout.addView(phoneEdit);
		
		ImageButton remove = new ImageButton(activity);
		remove.setOnClickListener(new RemoveThirdRowClickListener(this, phoneEdit, llContainer, tmpLine));
		remove.setImageDrawable(ResourceHolder.resources.getDrawable(R.drawable.delete));
		remove.setBackgroundDrawable(null);
		RelativeLayout.LayoutParams removeParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		removeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		removeParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		remove.setLayoutParams(removeParams);
		rLayout.addView(remove);
		
		// The new field is empty at this point as well, so nothing is recorded when the row is
		// created. The type string used otherwise is "4".
		if (phoneEdit.getEditableText() != null && ! "".equals(phoneEdit.getEditableText().toString().trim())) {
			 String[] email = new String[]{phoneEdit.getEditableText().toString().trim(), String.valueOf(4)};
			 addEmail(Integer.valueOf(phoneEdit.hashCode()), email);
		}
	}
	
	/**
	 * Shows the activity's cached avatar if there is one. Otherwise it only asks the activity to
	 * load it, and this method does not set the image afterwards.
	 */
	public void refreshPhoto() {
		if(activity.avatarBitmap != null) {
			photoImage.setImageBitmap(activity.avatarBitmap);
		} else {
			activity.loadAvatarBitmap();
		}
	}
}
