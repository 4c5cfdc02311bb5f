/*
 * Edits the stored contact card for the number set with setPhone. createView inflates the screen,
 * binds its views and sets the label width, and it must run first. setCurrentPage(0) then loads
 * the record for that number from UserProfileStore, fills the fixed fields and has populateContact
 * build the phone and email rows in code. Each extra phone or email row puts its {value, type}
 * pair into phoneEntries or emailEntries under the hash code of its EditText, and the listener
 * objects created here are handed this page and the row's views. saveContact rebuilds the record's
 * arrays from the primary number plus those maps and syncs it, and handleBack uses hasChanges to
 * decide whether to ask before leaving.
 */
package com.gexin.im.ui.setting.card;

import android.app.Dialog;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.RemoteException;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gexin.im.DashedLine;
import com.gexin.im.GexinMainActivity;
import com.gexin.im.R;
import com.gexin.im.VerticalLine;
import com.gexin.im.ui.AppConfig;
import com.gexin.im.ui.DialogHelper;
import com.gexin.im.ui.IndicatorView;
import com.gexin.im.ui.PopupDialogs;
import im.gexin.talk.contact2.ResourceHolder;
import im.gexin.talk.contact2.UserProfileStore;
import tina.core.contact.ContactInfo;
import tina.core.io.ByteCodec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NativeCardPage implements IndicatorView {
	/**
	 * Vertical column holding the primary phone row and the extra phone rows. populateContact
	 * replaces it on every rebuild, and addPhoneField appends to whichever column is current, so
	 * populateContact must have run first.
	 */
	LinearLayout phoneContainer;
	/**
	 * Vertical column of email rows, replaced by populateContact and appended to by addEmailField,
	 * which therefore needs populateContact to have run.
	 */
	LinearLayout emailContainer;
	private EditText companyEdit;
	private EditText remarkEdit;
	/**
	 * Built on the first showAddDialog call and reused afterwards, so its layout is created once
	 * per page.
	 */
	Dialog popupDialog;
	/**
	 * Header text of popupDialog, set again on every showAddDialog call.
	 */
	TextView popupTitle;
	/**
	 * Holds the latest save prompt from handleBack. A new dialog is assigned each time one is
	 * needed.
	 */
	Dialog saveDialog;

	private RelativeLayout rootView;
	TextView modifyCardTitle;
	private Button cancelButton;
	private Button doneButton;
	private TextView changePhotoView;
	private RelativeLayout contactPhotoLayout;
	private ImageView localPhotoImage;
	private TextView personInfoView;
	private EditText nameEdit;
	private EditText contactInfoView;
	private LinearLayout contactInfoContainer;

	private TextView companyTitleView;
	
	private TextView groupTextView;
	private LinearLayout groupInfoContainer;
	private TextView groupTitleView;
	public TextView groupText;
	private TextView remarkTitleView;
	private TextView remarkView;

	/**
	 * Record being edited. createView sets a fresh one with id -1, and setCurrentPage(0) replaces
	 * it with the stored record or another fresh one.
	 */
	public ContactInfo contact;

	/**
	 * The three listeners are created once in the constructor and shared by every view that uses
	 * them.
	 */
	View.OnClickListener groupClickListener;
	View.OnClickListener cardClickListener;
	View.OnClickListener popupClickListener;
	/**
	 * These label strings are read from resources in createView and again in setCurrentPage(9).
	 * Only the second path writes them into the views.
	 */
	String editTitle;
	String doneText;
	String cancelText;
	String changePhotoText;
	String friendNameHint;
	String contactInfoTitle;
	String personInfoTitle;
	String companyLabel;
	String orgHint;
	String remarkTitleText;
	String remarkLabel;
	String noteHint;
	String groupLabel;
	String groupHeader;
	String noneText;
	/**
	 * Primary number. It is the key used to load the record, the text of the first phone row, slot
	 * 0 of the saved phones array and the number left out of the extra rows.
	 */
	String phone;
	
	/**
	 * Maps an Integer EditText hash code to a {number, type} pair for each extra phone row. The
	 * primary number is not kept here. putPhoneEntry keeps the numbers unique and non-empty.
	 */
	private Map phoneEntries = new HashMap();
	/**
	 * Same scheme as phoneEntries for email rows: EditText hash code to a {address, type} pair,
	 * with unique non-empty addresses.
	 */
	private Map emailEntries = new HashMap();
	GexinMainActivity activity;
	/**
	 * Pixel width of the left-hand labels. createView sets it from the screen size, and it stays 0
	 * if the orientation is neither landscape nor portrait.
	 */
	private int itemWidth;

	/**
	 * The listeners only receive this page. The activity is stored after them, so it is not yet
	 * set while they are constructed.
	 */
	public NativeCardPage(GexinMainActivity activity) {
		groupClickListener = new GroupPickerClickListener(this);
		cardClickListener = new ContactPhotoClickListener(this);
		popupClickListener = new DialogChoiceClickListener(this);
		this.activity = activity;
	}

	/**
	 * Drops the pair kept for one phone row. A key that is absent leaves the map unchanged.
	 */
	void removePhoneEntry(Integer hashCode) {
		if (phoneEntries.containsKey(hashCode))
			phoneEntries.remove(hashCode);
	}

	/**
	 * Records a phone row's pair unless the number is empty or the pair is null. A number equal to
	 * one already held under any key is rejected, so the map never holds the same number twice.
	 * Example: with {A: {"123","2"}}, put(B, {"123","1"}) does nothing, while put(A, {"456","2"})
	 * replaces A's pair. An empty number leaves whatever the key already holds.
	 */
	final void putPhoneEntry(Integer hashCode, String[] value) {
		if ((value == null) || ("".equals(value[0])))
			return;
		else if (!phoneEntries.isEmpty()) {
			Iterator iter = phoneEntries.values().iterator();
			while (iter.hasNext()) {
				String[] contactValue = (String[]) iter.next();
				if (contactValue[0].equals(value[0]))
					return;
			}
		}
		phoneEntries.put(hashCode, value);
	}

	/**
	 * Rebuilds contactInfoContainer from scratch. It adds the primary phone row, one row per other
	 * stored phone, the email column and then the add row. It adds to the maps but never clears
	 * them, so callers clear them first, as setCurrentPage(0) does.
	 */
	private void populateContact(ContactInfo contact) {
		contactInfoContainer.removeAllViews();
		phoneContainer = new LinearLayout(this.activity);
		phoneContainer.setGravity(Gravity.CENTER_VERTICAL);
		phoneContainer.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		linearLayoutParams.gravity = Gravity.CENTER;
		phoneContainer.setLayoutParams(linearLayoutParams);
		contactInfoContainer.addView(phoneContainer);

		LinearLayout phoneLayout = new LinearLayout(this.activity);
		phoneLayout.setGravity(Gravity.CENTER_VERTICAL);
		phoneLayout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams phoneLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		phoneLayoutParams.gravity = Gravity.CENTER;
		phoneLayout.setLayoutParams(phoneLayoutParams);
		phoneContainer.addView(phoneLayout);
		TextView phoneText = new TextView(this.activity);
		// Text sizes here are in dip, while the layout margins below are plain pixels.
		phoneText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0F);
		phoneText.setText(ResourceHolder.resources.getString(R.string.phone));
		phoneText.setWidth(this.itemWidth);
		phoneText.setTextColor(ResourceHolder.resources.getColor(R.drawable.color_about_title));
		phoneText.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		textParams.topMargin = 15;
		textParams.bottomMargin = 15;
		phoneText.setLayoutParams(textParams);
		phoneLayout.addView(phoneText);

		VerticalLine line2 = new VerticalLine(this.activity, null);
		LinearLayout.LayoutParams line2Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		line2Params.leftMargin = 5;
		line2Params.rightMargin = 5;
		line2.setLayoutParams(line2Params);
		phoneLayout.addView(line2);

		EditText phoneEdit = new EditText(this.activity);
		phoneEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0F);
		phoneEdit.setBackgroundDrawable(null);
		phoneEdit.setTextColor(ResourceHolder.resources.getColor(R.drawable.color_smart_tools_items_text));
		// The primary row shows the current phone field, not a value from contact.phones.
		phoneEdit.setText(this.phone);
		phoneEdit.setHint(ResourceHolder.resources.getString(R.string.input_phone_number));
		phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
		// Caps input at 15 characters and lets the key listener accept digits plus sign and
		// decimal characters. setFilters replaces any filters already on the view.
		InputFilter[] filters = new InputFilter[] { new InputFilter.LengthFilter(15),
				new DigitsKeyListener(true,true) };

		phoneEdit.setFilters(filters);
		// Only the primary row gets this watcher. Its edits are not recorded in phoneEntries.
		phoneEdit.addTextChangedListener(new NativeCardPrimaryPhoneTextWatcher(this, phoneEdit));
		RelativeLayout.LayoutParams phoneEditParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// -1 turns on CENTER_VERTICAL.
		phoneEditParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
		phoneEdit.setLayoutParams(phoneEditParams);
		phoneLayout.addView(phoneEdit);

		// Extra rows are built only when the record has a non-empty phones array.
		if ((contact != null) && (contact.phones != null) && (contact.phones.length > 0)) {
			String[][] arrayOfString = contact.phones;
			int count = arrayOfString.length;

			for (int i = 0; i < count; ++i) {
				String[] value = arrayOfString[i];
				// Skips null numbers and the primary number, which already has its own row.
				// Example: phones {{"555","2"},{"777","1"}} with phone "555" gives one extra row
				// for "777".
				if ((value[0] == null) || (value[0].equals(this.phone))) {
					continue;
				}
				// Each extra row is preceded by a dashed separator. The delete listener receives
				// both the row and that separator.
				DashedLine dashLine = new DashedLine(this.activity, null);
				LinearLayout.LayoutParams dashParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 2);
				dashParams.gravity = Gravity.CENTER_VERTICAL;
				dashParams.topMargin = 5;
				dashParams.bottomMargin = 5;
				dashLine.setLayoutParams(dashParams);
				phoneContainer.addView(dashLine);

				LinearLayout phoneRow = new LinearLayout(this.activity);
				phoneRow.setGravity(Gravity.CENTER_VERTICAL);
				phoneRow.setOrientation(LinearLayout.HORIZONTAL);
				phoneRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				phoneContainer.addView(phoneRow);

				TextView phoneLabel = new TextView(this.activity);
				phoneLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0F);
				// The row label comes from the stored type, value[1], through DialogHelper.
				phoneLabel.setText(DialogHelper.phoneTypeLabel(value[1]));
				phoneLabel.setTextColor(ResourceHolder.resources.getColor(R.drawable.color_about_title));
				phoneLabel.setWidth(this.itemWidth);
				phoneLabel.setGravity(Gravity.CENTER);
				LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				labelParams.topMargin = 10;
				labelParams.bottomMargin = 10;
				phoneLabel.setLayoutParams(labelParams);
				phoneRow.addView(phoneLabel);

				VerticalLine verticalLine = new VerticalLine(this.activity, null);
				LinearLayout.LayoutParams verticalParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
				verticalParams.leftMargin = 5;
				verticalParams.rightMargin = 5;
				verticalLine.setLayoutParams(verticalParams);
				phoneRow.addView(verticalLine);

				RelativeLayout contactRow = new RelativeLayout(this.activity);
				contactRow.setGravity(Gravity.CENTER_VERTICAL);
				contactRow.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
				phoneRow.addView(contactRow);

				EditText contactEdit = new EditText(this.activity);
				contactEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0F);
				contactEdit.setBackgroundDrawable(null);
				contactEdit.setTextColor(ResourceHolder.resources.getColor(R.drawable.color_smart_tools_items_text));
				contactEdit.setText(value[0]);
				contactEdit.setHint(ResourceHolder.resources.getString(R.string.input_phone_number));
				contactEdit.setInputType(InputType.TYPE_CLASS_PHONE);
				InputFilter[] filtersArray = new InputFilter[] { new InputFilter.LengthFilter(15),
						new DigitsKeyListener(true,true) };

				contactEdit.setFilters(filtersArray);
				// This watcher receives the stored pair for the row along with its EditText.
				contactEdit.addTextChangedListener(new ArgsTextWatcher(this, contactEdit, value));
				RelativeLayout.LayoutParams contactEditParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				contactEditParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
				contactEdit.setLayoutParams(contactEditParams);
				contactRow.addView(contactEdit);

				ImageButton deleteButton = new ImageButton(this.activity);
				deleteButton.setOnClickListener(
						new RemovePhoneRowClickListener(this, contactEdit, phoneRow, dashLine));
				deleteButton.setImageDrawable(ResourceHolder.resources.getDrawable(R.drawable.delete));
				deleteButton.setBackgroundDrawable(null);
				RelativeLayout.LayoutParams deleteParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				deleteParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
				deleteParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
				deleteButton.setLayoutParams(deleteParams);
				contactRow.addView(deleteButton);
				// Stores a new two-slot copy of the pair, keyed by this EditText's hash code. If
				// the stored list repeats a number, each copy still gets a row, but only the first
				// one is recorded because putPhoneEntry rejects repeats.
				putPhoneEntry(Integer.valueOf(contactEdit.hashCode()), new String[] { value[0], value[1] });
			}

		}

		emailContainer = new LinearLayout(this.activity);
		emailContainer.setGravity(Gravity.CENTER_VERTICAL);
		emailContainer.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams emailContainerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		emailContainerParams.gravity = Gravity.CENTER;
		emailContainer.setLayoutParams(emailContainerParams);
		contactInfoContainer.addView(emailContainer);

		// Emails have no primary slot. Every non-null stored address becomes a row.
		if ((contact != null) && (contact.emails != null) && (contact.emails.length > 0)) {

			String[][] emails = contact.emails;
			int count = emails.length;

			for (int i = 0; i < count; ++i) {
				String[] emailArray = emails[i];
				if (emailArray[0] == null)
					continue;
				DashedLine dashLine = new DashedLine(this.activity, null);
				LinearLayout.LayoutParams dashParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 2);
				dashParams.gravity = Gravity.CENTER_VERTICAL;
				dashParams.topMargin = 5;
				dashParams.bottomMargin = 5;
				dashLine.setLayoutParams(dashParams);
				emailContainer.addView(dashLine);

				LinearLayout emailRow = new LinearLayout(this.activity);
				emailRow.setGravity(Gravity.CENTER_VERTICAL);
				emailRow.setOrientation(LinearLayout.HORIZONTAL);
				emailRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				emailContainer.addView(emailRow);

				TextView emailLabel = new TextView(this.activity);
				emailLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0F);
				emailLabel.setText(DialogHelper.emailTypeLabel(emailArray[1]));
				emailLabel.setTextColor(ResourceHolder.resources.getColor(R.drawable.color_about_title));
				emailLabel.setWidth(this.itemWidth);
				emailLabel.setGravity(Gravity.CENTER);
				LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				labelParams.topMargin = 10;
				labelParams.bottomMargin = 10;
				emailLabel.setLayoutParams(labelParams);
				emailRow.addView(emailLabel);

				VerticalLine verticalLine = new VerticalLine(this.activity, null);
				LinearLayout.LayoutParams verticalParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
				verticalParams.leftMargin = 5;
				verticalParams.rightMargin = 5;
				verticalLine.setLayoutParams(verticalParams);
				emailRow.addView(verticalLine);

				RelativeLayout emailContactRow = new RelativeLayout(this.activity);
				emailContactRow.setGravity(Gravity.CENTER_VERTICAL);
				emailContactRow.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
				emailRow.addView(emailContactRow);

				EditText emailEdit = new EditText(this.activity);
				emailEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0F);
				emailEdit.setTextColor(ResourceHolder.resources.getColor(R.drawable.color_smart_tools_items_text));
				emailEdit.setText(emailArray[0]);
				emailEdit.setHint(ResourceHolder.resources.getString(R.string.input_email));
				emailEdit.setBackgroundDrawable(null);
				emailEdit.setGravity(Gravity.CENTER_VERTICAL);
				emailEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

				// Email input is capped at 64 characters, with NativeCardEmailKeyListener as a
				// second filter.
				InputFilter[] filtersArray = new InputFilter[] { new InputFilter.LengthFilter(64),
						new NativeCardEmailKeyListener(this) };

				emailEdit.setFilters(filtersArray);
				emailEdit.addTextChangedListener(new FieldTextWatcher(this, emailEdit, emailArray));
				RelativeLayout.LayoutParams emailEditParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				emailEditParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
				emailEdit.setLayoutParams(emailEditParams);
				emailContactRow.addView(emailEdit);

				ImageButton deleteButton = new ImageButton(this.activity);
				deleteButton.setOnClickListener(
						new RemoveRowListener(this, emailEdit, emailRow, dashLine));
				deleteButton.setImageDrawable(ResourceHolder.resources.getDrawable(R.drawable.delete));
				deleteButton.setBackgroundDrawable(null);
				RelativeLayout.LayoutParams deleteParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				deleteParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
				deleteParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
				deleteButton.setLayoutParams(deleteParams);
				emailContactRow.addView(deleteButton);
				// Records the address with its stored type under this EditText's hash code,
				// following the same duplicate rules as phones.
				putEmailEntry(Integer.valueOf(emailEdit.hashCode()), new String[] { emailArray[0], emailArray[1] });
			}

		} else {
			// With no stored emails, one blank email row is shown. Its empty text means no entry
			// is recorded for it. emailContainer is already assigned above, so the row has a
			// parent.
			addEmailField();
		}

		// A final separator and the add row close the section. The add row's listener is
		// DialogRefreshClickListener.
		DashedLine line = new DashedLine(this.activity, null);
		LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 2);
		lineParams.gravity = Gravity.CENTER_VERTICAL;
		lineParams.topMargin = 5;
		lineParams.bottomMargin = 5;
		line.setLayoutParams(lineParams);
		contactInfoContainer.addView(line);

		LinearLayout addLayout = new LinearLayout(this.activity);
		addLayout.setGravity(Gravity.CENTER_VERTICAL);
		addLayout.setOrientation(LinearLayout.HORIZONTAL);
		addLayout.setOnClickListener(new DialogRefreshClickListener(this));
		addLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		contactInfoContainer.addView(addLayout);

		ImageView addButton = new ImageView(this.activity);
		addButton.setImageResource(R.drawable.add_contact_button);
		// Icon and text copy the add row's pressed state, so the whole row highlights as one when
		// tapped.
		addButton.setDuplicateParentStateEnabled(true);
		LinearLayout.LayoutParams addButtonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		addButtonParams.leftMargin = 10;
		addButtonParams.topMargin = 15;
		addButtonParams.bottomMargin = 15;
		addButtonParams.rightMargin = 15;
		addButton.setLayoutParams(addButtonParams);
		addLayout.addView(addButton);

		TextView addText = new TextView(this.activity);
		addText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0F);
		addText.setTextColor(ResourceHolder.resources.getColor(R.drawable.color_about_title));
		addText.setDuplicateParentStateEnabled(true);
		addText.setText(ResourceHolder.resources.getString(R.string.add_new_contactway));
		LinearLayout.LayoutParams addTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		addTextParams.leftMargin = 15;
		addTextParams.rightMargin = 10;
		addText.setLayoutParams(addTextParams);
		addLayout.addView(addText);
	}

	/**
	 * Drops the pair kept for one email row. A key that is absent leaves the map unchanged.
	 */
	final void removeEmailEntry(Integer hashCode) {
		if (emailEntries.containsKey(hashCode))
			emailEntries.remove(hashCode);
	}

	/**
	 * Email counterpart of putPhoneEntry. It ignores a null pair or an empty address, and it
	 * ignores an address already held under any key.
	 */
	final void putEmailEntry(Integer hashCode, String[] value) {
		if ((value == null) || ("".equals(value[0])))
			return;
		if (!emailEntries.isEmpty()) {
			Iterator iter = emailEntries.values().iterator();
			while (iter.hasNext()) {
				String[] emailValue = (String[]) iter.next();
				if (emailValue[0].equals(value[0])) {
					return;
				}
			}
		}
		emailEntries.put(hashCode, value);
	}

	/**
	 * Writes the screen into contact and syncs it through UserProfileStore. A missing contact is
	 * first replaced by a new one with id -1.
	 */
	final void saveContact() {
		if (this.contact == null)
			this.contact = new ContactInfo(-1);
		// An empty name field leaves the loaded names and fullName untouched.
		if ((this.nameEdit.getEditableText() != null)
				&& (!this.nameEdit.getEditableText().toString().equals(""))) {
			// A fresh seven-slot name array replaces any loaded one. The typed name goes into
			// slots 0 and 2 and into fullName.
			this.contact.names = new String[7];
			this.contact.names[2] = (this.contact.fullName = this.nameEdit.getEditableText().toString());
			this.contact.names[0] = this.contact.names[2];
		}
		// Next free row in the rebuilt phones array.
		int i = 0;

		// With a non-empty primary number, the array gets one extra row. Example: phone "555" and
		// two map entries give three rows: {"555","2"} first, then the two pairs in HashMap
		// iteration order.
		if ((this.phone != null) && (!"".equals(this.phone))) {
			this.contact.phones = ((String[][]) Array.newInstance(String.class,
					new int[] { this.phoneEntries.size() + 1, 2 }));
			this.contact.phones[0] = new String[] { this.phone, String.valueOf(2) };
			i = 1;
		} else {
			// Without a primary number, the array holds only the map's pairs.
			this.contact.phones = ((String[][]) Array.newInstance(String.class,
					new int[] { this.phoneEntries.size(), 2 }));
		}
		Iterator iter = this.phoneEntries.values().iterator();
		while (iter.hasNext()) {
			String[] value = (String[]) iter.next();
			// The same array objects held in phoneEntries go into the record.
			this.contact.phones[i] = value;
			++i;
		}
		// Emails are rebuilt only from emailEntries, so any stored address whose row was removed
		// from the map is dropped from the record.
		this.contact.emails = ((String[][]) Array.newInstance(String.class,
				new int[] { this.emailEntries.size(), 2 }));

		i = 0;
		iter = this.emailEntries.values().iterator();
		while (iter.hasNext()) {
			String[] value = (String[]) iter.next();
			this.contact.emails[i] = value;
			++i;
		}
		if (this.companyEdit.getEditableText() != null) {
			// Company lives in organizations[0][0]. A 1 by 4 array is created only when none exists, so
			// the other slots of a loaded array are kept.
			if (this.contact.organizations == null || this.contact.organizations.length == 0)
				this.contact.organizations = ((String[][]) Array.newInstance(String.class,
						new int[] { 1, 4 }));
			this.contact.organizations[0][0] = this.companyEdit.getEditableText().toString().trim();
		}

		// The note is saved trimmed, as the company is.
		if (this.remarkEdit.getEditableText() != null) {
			this.contact.note = this.remarkEdit.getEditableText().toString().trim();
		}

		try {
			// When the name field is empty and a names array exists, slots 0 and 2 and fullName
			// take the first phone row's number. That number is the primary one when it was set.
			if ("".equals(this.nameEdit.getEditableText().toString())) {
				if (this.contact.names != null)
					this.contact.names[2] = (this.contact.names[0] = this.contact.fullName = this.contact.phones[0][0]);
			}
			// Sends the assembled record to UserProfileStore. Any of the three caught exceptions
			// from here on skips the success toast.
			UserProfileStore.getInstance().syncRecord(this.contact);
			// The toast appears only when name fields exist. A save that throws any of the three
			// caught exceptions shows a failure toast and leaves the page as it is.
			if (this.contact.names != null)
				Toast.makeText(this.activity,
						ResourceHolder.resources.getString(R.string.save_contact_ok),
						Toast.LENGTH_SHORT).show();
		} catch (RemoteException localRemoteException) {
			showSaveFailed();
		} catch (OperationApplicationException localOperationApplicationException) {
			showSaveFailed();
		} catch (IOException localIOException) {
			showSaveFailed();
		}
	}

	/**
	 * Shows the failure toast that all three exception paths of saveContact share.
	 */
	private void showSaveFailed() {
		Toast.makeText(this.activity,
				ResourceHolder.resources.getString(R.string.save_contact_fail),
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Reports whether the page differs from what it was loaded with. With no contact, any
	 * non-empty text field, a non-empty phone or any extra entry counts as a change. With a
	 * contact, name, company and note are compared against fullName, organizations[0][0] and note,
	 * with null read as "". A differing count of extra phones, leaving out the primary number, or
	 * of emails also counts as a change.
	 */
	final boolean hasChanges() {
		if (this.contact == null) {
			if ((!"".equals(this.nameEdit.getEditableText().toString()))
					|| (!"".equals(this.companyEdit.getEditableText().toString()))
					|| (!"".equals(this.remarkEdit.getEditableText().toString())))
				return true;
			if (!"".equals(this.phone)) {
				return true;
			}
			if (!this.phoneEntries.isEmpty())
				return true;
			if (!this.emailEntries.isEmpty())
				return true;
		} else {
			if (!this.nameEdit.getEditableText().toString()
					.equals(this.contact.fullName == null ? ""
							: this.contact.fullName))
				return true;
			if (!this.companyEdit.getEditableText().toString()
					.equals(((this.contact.organizations == null)
							|| (this.contact.organizations.length == 0) ? ""
									: (this.contact.organizations[0][0] == null ? ""
											: this.contact.organizations[0][0]))))

				return true;
			if (!this.remarkEdit.getEditableText().toString()
					.equals(this.contact.note == null ? ""
							: this.contact.note))
				return true;
			if (this.contact.phones != null) {
				// Stored phones are first filtered the way populateContact filters them, so the
				// count compares like with like.
				String[][] storedPhones = storedExtraPhones();
				// Count first, then membership. Example: two stored extras against two map pairs,
				// one of which has a changed number, gives equal counts but a failed lookup, so
				// the result is true.
				if (storedPhones.length != this.phoneEntries.size())
					return true;
				Iterator iter = this.phoneEntries.values().iterator();
				while (iter.hasNext()) {
					if (!containsEntry(storedPhones, (String[]) iter.next()))
						return true;
				}
			} else if (!this.phoneEntries.isEmpty())
				return true;

			if (this.contact.emails != null) {
				if (this.contact.emails.length != this.emailEntries.size())
					return true;
				Iterator iter = this.emailEntries.values().iterator();
				while (iter.hasNext()) {
					if (!containsEntry(this.contact.emails, (String[]) iter.next()))
						return true;
				}
			} else {
				// With no stored emails, any email entry means a change. This branch returns
				// directly.
				return !this.emailEntries.isEmpty();
			}
		}
		return false;
	}

	/**
	 * Returns the stored phone pairs that populateContact turned into extra rows: non-null numbers
	 * other than the primary one.
	 */
	private String[][] storedExtraPhones() {
		List list = new ArrayList();
		for (String[] value : this.contact.phones) {
			if ((value[0] != null) && (!value[0].equals(this.phone)))
				list.add(value);
		}
		return (String[][]) list.toArray(new String[list.size()][]);
	}

	/**
	 * Entries are held in HashMap order, so each {value, type} pair is looked up among the stored
	 * ones instead of being compared by index.
	 */
	private static boolean containsEntry(String[][] stored, String[] entry) {
		// Arrays.equals compares both the value and the type, so a pair whose type alone differs
		// counts as missing.
		for (String[] value : stored) {
			if (Arrays.equals(value, entry))
				return true;
		}
		return false;
	}

	/**
	 * Null until createView has inflated the layout.
	 */
	@Override
	public View getIndicatorView() {
		return this.rootView;
	}

	/**
	 * Loads the label strings, sets itemWidth, inflates the layout and binds every view field,
	 * then attaches the click listeners. The order matters because the labels are sized with
	 * itemWidth as they are bound.
	 */
	public View createView(Context context) {
		this.editTitle = ResourceHolder.resources.getString(R.string.edit_native_card);
		this.doneText = ResourceHolder.resources.getString(R.string.done);
		this.cancelText = ResourceHolder.resources.getString(R.string.cancel);
		this.changePhotoText = ResourceHolder.resources.getString(R.string.change_contact_photo);
		this.friendNameHint = ResourceHolder.resources.getString(R.string.input_friend_name);
		this.contactInfoTitle = ResourceHolder.resources.getString(R.string.contact_info);
		this.personInfoTitle = ResourceHolder.resources.getString(R.string.person_info);
		this.companyLabel = ResourceHolder.resources.getString(R.string.company);
		this.orgHint = ResourceHolder.resources.getString(R.string.input_org);
		this.remarkLabel = ResourceHolder.resources.getString(R.string.remark);
		this.remarkTitleText = ResourceHolder.resources.getString(R.string.remark);
		this.noteHint = ResourceHolder.resources.getString(R.string.input_note);
		this.groupHeader = ResourceHolder.resources.getString(R.string.group);
		this.groupLabel = ResourceHolder.resources.getString(R.string.group);
		this.noneText = ResourceHolder.resources.getString(R.string.none);
		// Label width is 18% of AppConfig.displayHeight in landscape or of AppConfig.displayWidth in
		// portrait, truncated: 480 gives 86. Any other orientation leaves itemWidth unchanged,
		// which is 0 on first use. It must be set before the setWidth calls below and before
		// populateContact builds its rows.
		if(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			itemWidth = (int) (AppConfig.displayHeight*0.18);
		}else if(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			itemWidth = (int) (AppConfig.displayWidth*0.18);
		}
		// Inflated without a parent, so the returned RelativeLayout is the page root that
		// getIndicatorView later returns.
		this.rootView = ((RelativeLayout) LayoutInflater.from(context).inflate(R.layout.nativecardmodify,
				null));

		this.cancelButton = ((Button) this.rootView.findViewById(R.id.cancel));
		// Cancel uses RefreshClickListener and done uses SaveClickListener. Both receive this
		// page.
		this.cancelButton.setOnClickListener(new RefreshClickListener(this));
		this.doneButton = ((Button) this.rootView.findViewById(R.id.done));
		this.doneButton.setOnClickListener(new SaveClickListener(this));
		this.modifyCardTitle = ((TextView) this.rootView.findViewById(R.id.modify_card));
		this.changePhotoView = ((TextView) this.rootView.findViewById(R.id.change_photo_view));
		this.contactPhotoLayout = ((RelativeLayout) this.rootView
				.findViewById(R.id.contact_photo_layout));
		this.localPhotoImage = ((ImageView) this.rootView.findViewById(R.id.local_photo_image));
		this.contactPhotoLayout.setOnClickListener(this.cardClickListener);
		this.nameEdit = ((EditText) this.rootView.findViewById(R.id.name_edittext));
		this.contactInfoView = ((EditText) this.rootView.findViewById(R.id.contact_info_textview));
		this.contactInfoContainer = ((LinearLayout) this.rootView
				.findViewById(R.id.contact_info_view));
		this.personInfoView = ((TextView) this.rootView.findViewById(R.id.person_info_textview));

		this.companyTitleView = ((TextView) this.rootView.findViewById(R.id.company_title));
		this.companyTitleView.setWidth(this.itemWidth);
		this.companyEdit = ((EditText) this.rootView.findViewById(R.id.edit_company_view));

		this.groupInfoContainer = ((LinearLayout) this.rootView.findViewById(R.id.group_info_view));
		this.groupTextView = ((TextView) this.rootView.findViewById(R.id.group_textview));
		this.groupTitleView = ((TextView) this.rootView.findViewById(R.id.group_title));
		this.groupTitleView.setWidth(this.itemWidth);
		this.groupText = ((TextView) this.rootView.findViewById(R.id.group_text_view));
		((LinearLayout) this.rootView.findViewById(R.id.group_layout))
				.setOnClickListener(this.groupClickListener);

		this.remarkView = ((TextView) this.rootView.findViewById(R.id.remark_textview));
		this.remarkTitleView = ((TextView) this.rootView.findViewById(R.id.remark_title));
		this.remarkTitleView.setWidth(this.itemWidth);
		this.remarkEdit = ((EditText) this.rootView.findViewById(R.id.edit_remark_view));

		// Starts from an empty record with id -1 until setCurrentPage(0) loads one.
		this.contact = new ContactInfo(-1);
		return this.rootView;
	}

	/**
	 * Page 0 loads the record for phone and rebuilds the rows. Page 9 reapplies the label strings
	 * to the views. Any other value does nothing.
	 */
	@Override
	public void setCurrentPage(int currentPage) {
		switch (currentPage) {
		case 0:
			// Moves focus to the section title before the rows are rebuilt.
			this.contactInfoView.requestFocus();
			// Both maps are emptied here because populateContact only adds entries and the old
			// rows are being discarded.
			this.phoneEntries.clear();
			this.emailEntries.clear();
			// With no phone set, nothing is loaded and the existing rows stay as they are.
			if (this.phone != null) {
				contact = UserProfileStore.getInstance().loadRecord(this.phone);

				if (contact != null) {
					nameEdit.setText(this.contact.fullName == null ? "" : this.contact.fullName);
					// The avatar comes from the activity, keyed by the primary number.
					localPhotoImage.setImageBitmap(activity.loadAvatar(phone));
					companyEdit.setText(((this.contact.organizations == null)
							|| (this.contact.organizations.length == 0) ? "" : this.contact.organizations[0][0]));

					remarkEdit.setText(this.contact.note == null ? "" : this.contact.note);
					this.groupInfoContainer.setVisibility(View.VISIBLE);
					this.groupTextView.setVisibility(View.VISIBLE);
					StringBuilder builder = new StringBuilder();
					// Group names are joined with commas and the trailing comma is cut. Example:
					// {"A","B"} builds "A,B," and shows "A,B". An empty array shows "".
					String[] groups = this.contact.groupNames;
					for(String group : groups){
						builder.append(group).append(",");
					}
					if(builder.length() > 0){
						this.groupText.setText(builder.subSequence(0, builder.length()-1));
					}else {
						this.groupText.setText("");
					}
				} else {
					// No stored record: the fields are cleared, the default avatar and the "none"
					// group text are shown, and a fresh record with id -1 takes the record's
					// place.
					nameEdit.setText("");
					localPhotoImage.setImageResource(R.drawable.avatar_normal);
					companyEdit.setText("");
					remarkEdit.setText("");
					this.groupText.setText(noneText);
					groupInfoContainer.setVisibility(View.VISIBLE);
					groupTextView.setVisibility(View.VISIBLE);
					contact = new ContactInfo(-1);
				}
				// Rows are rebuilt from whichever record was chosen above, so a new record gets
				// only the primary row and one blank email row.
				populateContact(this.contact);
			}
			break;
		case 9:
			// The strings are read again before they are applied, so the views pick up whatever
			// the current resources return.
			this.editTitle = ResourceHolder.resources.getString(R.string.edit_native_card);
			this.doneText = ResourceHolder.resources.getString(R.string.done);
			this.cancelText = ResourceHolder.resources.getString(R.string.cancel);
			this.changePhotoText = ResourceHolder.resources.getString(R.string.change_contact_photo);
			this.friendNameHint = ResourceHolder.resources.getString(R.string.input_friend_name);
			this.contactInfoTitle = ResourceHolder.resources.getString(R.string.contact_info);
			this.personInfoTitle = ResourceHolder.resources.getString(R.string.person_info);
			this.companyLabel = ResourceHolder.resources.getString(R.string.company);
			this.orgHint = ResourceHolder.resources.getString(R.string.input_org);
			this.remarkLabel = ResourceHolder.resources.getString(R.string.remark);
			this.remarkTitleText = ResourceHolder.resources.getString(R.string.remark);
			this.noteHint = ResourceHolder.resources.getString(R.string.input_note);
			this.groupHeader = ResourceHolder.resources.getString(R.string.group);
			this.groupLabel = ResourceHolder.resources.getString(R.string.group);
			this.noneText = ResourceHolder.resources.getString(R.string.none);
			this.cancelButton.setText(this.cancelText);
			this.doneButton.setText(this.doneText);
			this.contactInfoView.setText(this.contactInfoTitle);
			this.modifyCardTitle.setText(this.editTitle);
			this.changePhotoView.setText(this.changePhotoText);
			this.nameEdit.setHint(this.friendNameHint);
			this.personInfoView.setText(this.personInfoTitle);
			this.companyTitleView.setText(this.companyLabel);
			this.companyEdit.setHint(this.orgHint);
			this.groupText.setText(this.noneText);
			this.groupTextView.setText(this.groupHeader);
			this.groupTitleView.setText(this.groupLabel);
			this.remarkEdit.setHint(this.noteHint);
			this.remarkView.setText(this.remarkLabel);
			this.remarkTitleView.setText(this.remarkTitleText);
		}
	}

	/**
	 * Shows the new photo, stores it on the record as JPEG at quality 75 and syncs the record at
	 * once, without waiting for saveContact. A null bitmap changes nothing.
	 */
	public final void updatePhoto(Bitmap localBitmap) {
		if (localBitmap == null)
			return;
		this.localPhotoImage.setImageBitmap(localBitmap);
		ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
		localBitmap.compress(Bitmap.CompressFormat.JPEG, 75, localByteArrayOutputStream);
		byte[] arrayOfByte = localByteArrayOutputStream.toByteArray();
		// With no record, a new one is created whose only phone is the primary number with type
		// "2", matching the slot 0 that saveContact writes.
		if (this.contact == null) {
			this.contact = new ContactInfo(-1);
			this.contact.phones = new String[][] { { this.phone,
					String.valueOf(2) } };
		}
		// The compressed bytes are stored through ByteCodec.encode with arguments 0 and 76.
		this.contact.photo = ByteCodec.encode(arrayOfByte, 0, 76);
		try {
			// The three caught exceptions are ignored, so a failed sync shows no message while the
			// new image stays on screen.
			UserProfileStore.getInstance().syncRecord(this.contact);
		} catch (RemoteException localRemoteException) {
		} catch (OperationApplicationException localOperationApplicationException) {
		} catch (IOException localIOException) {
		}
	}

	/**
	 * Must be called before setCurrentPage(0), which loads the record by this number.
	 */
	public void setPhone(String phone) {
		this.phone = phone;
	}

	@Override
	public void show() {
	}

	@Override
	public void hide() {
	}

	/**
	 * Shows a popup offering a phone item and an email item, both wired to popupClickListener. The
	 * layout is built only on the first call, and later calls reset the title and show the same
	 * dialog.
	 */
	public void showAddDialog() {
		if(popupDialog == null){
			this.popupDialog = new Dialog(activity, R.style.Theme_CustomDialog1);
			RelativeLayout rootLayout = new RelativeLayout(activity);
			rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

			RelativeLayout contentLayout1 = new RelativeLayout(activity);
			// The ids set in this dialog are what the BELOW rules refer to. Line 2 sits below
			// item 1, and item 3 sits below line 2, so changing an id breaks the stacking.
			contentLayout1.setId(100);
			contentLayout1.setBackgroundResource(R.drawable.popup_show_bg);
			contentLayout1.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

			RelativeLayout contentLayout2 = new RelativeLayout(activity);
			contentLayout2.setId(101);
			RelativeLayout.LayoutParams contentLayout2Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			contentLayout2Params.leftMargin = 20;
			contentLayout2Params.rightMargin = 20;
			contentLayout2.setLayoutParams(contentLayout2Params);

			RelativeLayout itemLayout1 = new RelativeLayout(activity);
			itemLayout1.setId(1);
			itemLayout1.setOnClickListener(popupClickListener);
			itemLayout1.setBackgroundResource(R.drawable.list_bg);
			itemLayout1.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
			contentLayout2.addView(itemLayout1);

			Button phoneButton = new Button(activity);
			// The item buttons are not clickable, so taps land on their row layouts, which carry
			// the listener. Duplicating the parent state lets the text color follow the row's
			// pressed state.
			phoneButton.setBackgroundDrawable(null);
			phoneButton.setTextColor(ResourceHolder.resources
					.getColorStateList(R.color.contactlist_name_textview_color));
			phoneButton.setDuplicateParentStateEnabled(true);
			phoneButton.setTextSize(20.0F);
			phoneButton.setText(ResourceHolder.resources.getString(R.string.phone));
			phoneButton.setClickable(false);
			RelativeLayout.LayoutParams phoneButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			phoneButtonParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
			phoneButton.setLayoutParams(phoneButtonParams);
			itemLayout1.addView(phoneButton);

			ImageView arrowImage1 = new ImageView(activity);
			RelativeLayout.LayoutParams arrowParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			arrowParams1.addRule(RelativeLayout.CENTER_VERTICAL, -1);
			arrowParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
			arrowImage1.setLayoutParams(arrowParams1);
			itemLayout1.addView(arrowImage1);

			DashedLine dashedLine = new DashedLine(activity, null);
			dashedLine.setId(2);
			RelativeLayout.LayoutParams dashedLineParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 2);
			dashedLineParams.addRule(RelativeLayout.BELOW, 1);
			dashedLine.setLayoutParams(dashedLineParams);
			contentLayout2.addView(dashedLine);

			RelativeLayout itemLayout2 = new RelativeLayout(activity);
			itemLayout2.setId(3);
			itemLayout2.setOnClickListener(popupClickListener);
			itemLayout2.setBackgroundResource(R.drawable.list_bg);
			RelativeLayout.LayoutParams itemLayout2Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			itemLayout2Params.addRule(RelativeLayout.BELOW, 2);
			itemLayout2.setLayoutParams(itemLayout2Params);
			contentLayout2.addView(itemLayout2);

			Button emailButton = new Button(activity);
			emailButton.setBackgroundDrawable(null);
			emailButton.setText(ResourceHolder.resources.getString(R.string.email));
			emailButton.setTextColor(ResourceHolder.resources
					.getColorStateList(R.color.contactlist_name_textview_color));
			emailButton.setDuplicateParentStateEnabled(true);
			emailButton.setTextSize(20.0F);
			emailButton.setClickable(false);
			emailButton.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
			itemLayout2.addView(emailButton);

			ImageView arrowImage2 = new ImageView(activity);
			RelativeLayout.LayoutParams arrowParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			arrowParams2.addRule(RelativeLayout.CENTER_VERTICAL, -1);
			arrowParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
			arrowImage2.setLayoutParams(arrowParams2);
			itemLayout2.addView(arrowImage2);

			contentLayout1.addView(contentLayout2);

			LinearLayout cancelLayout = new LinearLayout(activity);
			cancelLayout.setId(102);
			RelativeLayout.LayoutParams cancelLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			cancelLayoutParams.topMargin = 20;
			cancelLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, 100);
			cancelLayoutParams.addRule(RelativeLayout.BELOW, 101);
			cancelLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
			cancelLayout.setLayoutParams(cancelLayoutParams);
			RelativeLayout cancelButtonLayout = new RelativeLayout(activity);
			RelativeLayout.LayoutParams cancelButtonLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,	 RelativeLayout.LayoutParams.WRAP_CONTENT);
			cancelButtonLayoutParams.addRule(RelativeLayout.BELOW, 102);
			cancelButtonLayoutParams.topMargin = 5;
			cancelButtonLayout.setLayoutParams(cancelButtonLayoutParams);
			contentLayout1.addView(cancelButtonLayout);
			rootLayout.addView(contentLayout1);

			// The header is added after the content, so it is drawn above it, centered
			// horizontally at the top of the root.
			RelativeLayout headerLayout = new RelativeLayout(activity);
			headerLayout.setBackgroundResource(R.drawable.popo_show_top);
			RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			headerParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
			headerLayout.setLayoutParams(headerParams);

			popupTitle = new TextView(activity);
			popupTitle.setTextSize(20.0F);
			popupTitle.setTextColor(Color.WHITE);
			RelativeLayout.LayoutParams popupTitleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			popupTitleParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
			popupTitle.setLayoutParams(popupTitleParams);
			headerLayout.addView(popupTitle);

			rootLayout.addView(headerLayout);
			popupDialog.setContentView(rootLayout);
			// A touch outside the popup closes it.
			popupDialog.setCanceledOnTouchOutside(true);
		}
		// Runs on every call, whether or not the dialog was just built.
		popupTitle.setText(ResourceHolder.resources.getString(R.string.contact_info));
		popupDialog.show();
	}

	/**
	 * Appends a blank extra phone row to the current phoneContainer, after any rows already there.
	 * The row uses NativeCardNewPhoneTextWatcher and RemoveFieldRowListener, both given this page
	 * and the row's EditText.
	 */
	public void addPhoneField() {
		DashedLine dashLine = new DashedLine(this.activity, null);
		LinearLayout.LayoutParams dashParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 2);
		dashParams.gravity = Gravity.CENTER_VERTICAL;
		dashParams.topMargin = 5;
		dashParams.bottomMargin = 5;
		dashLine.setLayoutParams(dashParams);
		this.phoneContainer.addView(dashLine);

		LinearLayout phoneLayout = new LinearLayout(this.activity);
		phoneLayout.setGravity(Gravity.CENTER_VERTICAL);
		phoneLayout.setOrientation(LinearLayout.HORIZONTAL);
		phoneLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		this.phoneContainer.addView(phoneLayout);

		TextView phoneText = new TextView(this.activity);
		phoneText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0F);
		phoneText.setText(ResourceHolder.resources.getString(R.string.phone));
		phoneText.setTextColor(ResourceHolder.resources.getColor(R.drawable.color_about_title));
		phoneText.setWidth(this.itemWidth);
		phoneText.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		textParams.topMargin = 10;
		textParams.bottomMargin = 10;
		phoneText.setLayoutParams(textParams);
		phoneLayout.addView(phoneText);

		VerticalLine line2 = new VerticalLine(this.activity, null);
		LinearLayout.LayoutParams line2Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		line2Params.leftMargin = 5;
		line2Params.rightMargin = 5;
		line2.setLayoutParams(line2Params);
		phoneLayout.addView(line2);

		RelativeLayout contactRow = new RelativeLayout(this.activity);
		contactRow.setGravity(Gravity.CENTER_VERTICAL);
		contactRow.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		phoneLayout.addView(contactRow);

		EditText phoneEdit = new EditText(this.activity);
		phoneEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0F);
		phoneEdit.setBackgroundDrawable(null);
		phoneEdit.setTextColor(ResourceHolder.resources.getColor(R.drawable.color_smart_tools_items_text));
		phoneEdit.setHint(ResourceHolder.resources.getString(R.string.input_phone_number));
		phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
		InputFilter[] filters = new InputFilter[] { new InputFilter.LengthFilter(15),
				new DigitsKeyListener(true,true) };
		phoneEdit.setFilters(filters);
		phoneEdit.addTextChangedListener(new NativeCardNewPhoneTextWatcher(this, phoneEdit));
		RelativeLayout.LayoutParams phoneEditParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		phoneEditParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
		phoneEdit.setLayoutParams(phoneEditParams);
		contactRow.addView(phoneEdit);

		ImageButton deleteButton = new ImageButton(this.activity);
		deleteButton.setOnClickListener(
				new RemoveFieldRowListener(this, phoneEdit, phoneLayout, dashLine));
		deleteButton.setImageDrawable(ResourceHolder.resources.getDrawable(R.drawable.delete));
		deleteButton.setBackgroundDrawable(null);
		RelativeLayout.LayoutParams deleteButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		deleteButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		deleteButtonParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
		deleteButton.setLayoutParams(deleteButtonParams);
		contactRow.addView(deleteButton);
		// A new EditText holds no text, so the trimmed value is empty and nothing is recorded when
		// the row is created.
		if ((phoneEdit.getEditableText() != null)
				&& (!"".equals(phoneEdit.getEditableText().toString().trim()))) {
			String[] arrayOfString = new String[] { phoneEdit.getEditableText()
					.toString().trim(), String.valueOf(2) };
			// Type "2" is the same type saveContact gives the primary number.
			putPhoneEntry(Integer.valueOf(phoneEdit.hashCode()), arrayOfString);
		}
	}

	/**
	 * Appends a blank email row to the current emailContainer, with its own key listener, text
	 * watcher and delete listener.
	 */
	public void addEmailField() {
		DashedLine line = new DashedLine(this.activity, null);
		LinearLayout.LayoutParams dashParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 2);
		dashParams.gravity = Gravity.CENTER_VERTICAL;
		dashParams.topMargin = 5;
		dashParams.bottomMargin = 5;
		line.setLayoutParams(dashParams);
		this.emailContainer.addView(line);

		LinearLayout emailLayout = new LinearLayout(this.activity);
		emailLayout.setGravity(Gravity.CENTER_VERTICAL);
		emailLayout.setOrientation(LinearLayout.HORIZONTAL);
		emailLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		this.emailContainer.addView(emailLayout);

		TextView emailText = new TextView(this.activity);
		emailText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0F);
		emailText.setText(ResourceHolder.resources.getString(R.string.email));
		emailText.setTextColor(ResourceHolder.resources.getColor(R.drawable.color_about_title));
		emailText.setWidth(this.itemWidth);
		emailText.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		textParams.topMargin = 10;
		textParams.bottomMargin = 10;
		emailText.setLayoutParams(textParams);
		emailLayout.addView(emailText);

		VerticalLine line2 = new VerticalLine(this.activity, null);
		LinearLayout.LayoutParams line2Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		line2Params.leftMargin = 5;
		line2Params.rightMargin = 5;
		line2.setLayoutParams(line2Params);
		emailLayout.addView(line2);

		RelativeLayout contactRow = new RelativeLayout(this.activity);
		contactRow.setGravity(Gravity.CENTER_VERTICAL);
		contactRow.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		emailLayout.addView(contactRow);

		EditText emailEdit = new EditText(this.activity);
		emailEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0F);
		emailEdit.setTextColor(ResourceHolder.resources.getColor(R.drawable.color_smart_tools_items_text));
		emailEdit.setHint(ResourceHolder.resources.getString(R.string.input_email));
		emailEdit.setBackgroundDrawable(null);
		emailEdit.setGravity(Gravity.CENTER_VERTICAL);
		emailEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		InputFilter[] filters = new InputFilter[] { new InputFilter.LengthFilter(64),
				new NativeCardNewEmailKeyListener(this) };
		emailEdit.setFilters(filters);
		emailEdit.addTextChangedListener(new NativeCardNewEmailTextWatcher(this, emailEdit));
		RelativeLayout.LayoutParams emailEditParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		emailEditParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
		emailEdit.setLayoutParams(emailEditParams);
		contactRow.addView(emailEdit);

		ImageButton deleteButton = new ImageButton(this.activity);
		deleteButton.setOnClickListener(
				new RemoveNewEmailRowClickListener(this, emailEdit, emailLayout, line));
		deleteButton.setImageDrawable(ResourceHolder.resources.getDrawable(R.drawable.delete));
		deleteButton.setBackgroundDrawable(null);
		RelativeLayout.LayoutParams deleteButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		deleteButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		deleteButtonParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
		deleteButton.setLayoutParams(deleteButtonParams);
		contactRow.addView(deleteButton);
		if ((emailEdit.getEditableText() != null)
				&& (!"".equals(emailEdit.getEditableText().toString().trim()))) {
			String[] arrayOfString = new String[] { emailEdit.getEditableText()
					.toString().trim(), String.valueOf(4) };
			// New email rows get type "4". As with phones, the blank field means nothing is
			// recorded when the row is created.
			putEmailEntry(Integer.valueOf(emailEdit.hashCode()), arrayOfString);
		}
	}
	
	/**
	 * Hides the soft keyboard, then either asks about unsaved changes or goes straight back to the
	 * previous page.
	 */
	public final void handleBack() {
		InputMethodManager mInputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The title view's window token identifies this page's window to the input method manager.
		mInputMethodManager.hideSoftInputFromWindow(modifyCardTitle.getWindowToken(), 0);

		if (hasChanges()) {
			// Save goes to DismissAndRefreshListener and undo to DismissSaveDialogClickListener. A
			// new dialog is built on every back press that finds changes.
			saveDialog = 
					PopupDialogs.buildDualButtonDialog(activity, 
							ResourceHolder.resources.getString(R.string.ask_save), 
							ResourceHolder.resources.getString(R.string.ask_save_content), 
							ResourceHolder.resources.getString(R.string.save), 
							new DismissAndRefreshListener(this), 
							ResourceHolder.resources.getString(R.string.undo), 
							new DismissSaveDialogClickListener(this));
			
			saveDialog.setOnDismissListener(new DialogDismissListener(this));
			// Neither back nor an outside touch closes the prompt, so it ends only through one of
			// its two buttons.
			saveDialog.setCancelable(false);
			saveDialog.setCanceledOnTouchOutside(false);
			saveDialog.show();
		}else {
			// Nothing changed, so the page switches to what popPageId returns without asking.
			activity.switchPage(0, activity.popPageId());
		}
	}
}
