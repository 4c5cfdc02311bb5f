/*
 * Builds and runs an editing screen for one friend's contact card. createView inflates the layout
 * and finds its views, so it must run before setCurrentPage. setFriendId then picks the friend and
 * empties the entry maps. setCurrentPage(0) loads that friend's record from UserProfileStore and
 * rebuilds the phone and email rows. Each row's value is tracked in phoneItems or emailItems,
 * keyed by the hash code of the row's EditText. save writes the text fields and both maps back
 * into the record and syncs it. confirmExit uses hasChanges to decide between a save-or-discard
 * dialog and leaving at once.
 */
package com.gexin.im.ui.setting.card;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.OperationApplicationException;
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
import android.view.ViewGroup;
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Acts as an IndicatorView: the host gets the inflated screen from getIndicatorView and sends page
 * codes through setCurrentPage, while show and hide do nothing.
 */
public class FriendCardEditor implements IndicatorView {

	/**
	 * Holds the save-or-discard dialog that confirmExit builds; a new dialog replaces it on each
	 * call that finds changes.
	 */
	Dialog confirmDialog;
	private EditText nameEdit;
	TextView titleView;
	/**
	 * The record being edited; null until setCurrentPage(0) loads one, or until save or setPhoto
	 * creates a new record with id -1. hasChanges treats null as a new, empty card.
	 */
	public ContactInfo contact;
	GexinMainActivity activity;
	private RelativeLayout rootView;
	private ImageView photoView;
	private Button cancelButton;
	private Button doneButton;

	private TextView changePhotoView;
	private RelativeLayout photoLayout;
	private EditText contactInfoEdit;
	private TextView personInfoLabel;
	private TextView companyLabel;
	private EditText remarkEdit;
	public TextView groupText;
	private LinearLayout groupInfoContainer;
	private TextView groupLabel;
	private EditText companyEdit;
	private TextView groupTitleView;
	private TextView remarkLabel;
	private TextView remarkTitleView;
	private LinearLayout contactInfoContainer;
	LinearLayout phoneContainer;
	LinearLayout emailContainer;
	String editCardTitle;
	String doneText;
	String cancelText;
	String changePhotoText;
	String friendNameHint;
	String contactInfoText;
	String personInfoText;
	String companyText;
	String orgHint;
	String groupText2;
	String groupLabelText;
	String noneText;
	String remarkText2;
	String remarkLabelText;
	String noteHint;
	/**
	 * Pixel width of the label column in every row, so phone, email, company, group and remark
	 * labels line up; createView sets it, and it stays 0 when the orientation is neither landscape
	 * nor portrait.
	 */
	private int itemWidth;
	View.OnClickListener groupClickListener;
	View.OnClickListener photoClickListener;
	View.OnClickListener popupClickListener;
	/**
	 * Used both as the key for loadRecord and loadAvatar and as the number that marks the friend's
	 * own phone row.
	 */
	private String friendId;

	/**
	 * Maps an EditText hash code to a two-element array {number, type}; save writes this map and
	 * hasChanges compares it, not the rows on screen.
	 */
	private Map phoneItems;

	/**
	 * Same shape as phoneItems, holding {address, type} for the email rows.
	 */
	Map emailItems;

	/**
	 * Built on the first showPopup call and reused afterwards.
	 */
	Dialog popupDialog;

	TextView popupTitle;

	/**
	 * The three listeners are made once here, each holding this editor, so the same instances can
	 * be attached to views created later in createView and showPopup.
	 */
	public FriendCardEditor(final GexinMainActivity mainActivity) {
		super();
		this.phoneItems = new HashMap();
		this.emailItems = new HashMap();
		this.groupClickListener = new GroupMenuClickListener(this);
		this.photoClickListener = new PhotoClickListener(this);
		this.popupClickListener = new DialogItemClickListener(this);
		this.activity = mainActivity;
	}

	/**
	 * An id that is not in the map is ignored; the row's views are left as they are.
	 */
	void removePhone(Integer id) {
		if (phoneItems.containsKey(id)) {
			phoneItems.remove(id);
		}
	}

	/**
	 * Stores an entry unless it is unusable or its number is already held under any key. For
	 * example, with {A:["123","2"]}, addPhone(B, ["123","1"]) adds nothing, while addPhone(A,
	 * ["456","2"]) replaces A's entry.
	 */
	final void addPhone(Integer id, String[] newVal) {
		// A null array or an empty number is never stored.
		if (newVal != null && !"".equals(newVal[0])) {
			if (!phoneItems.isEmpty()) {
				Iterator it = phoneItems.values().iterator();
				while (it.hasNext()) {
					String[] val = (String[]) it.next();
					// Only the number is compared, so the same number with a different type still
					// counts as a duplicate.
					if (val[0].equals(newVal[0])) {
						return;
					}
				}
			}

			// put overwrites any entry already held under this id.
			phoneItems.put(id, newVal);
		}
	}

	// The friend's own number comes first and has no delete button.
	private void rebuildItems(ContactInfo contactInfo) {
		LinearLayout.LayoutParams phoneListLayout;
		LinearLayout linearLayout;
		TextView phoneTitle;
		LinearLayout.LayoutParams labelParams;
		VerticalLine verticalLine;
		LinearLayout.LayoutParams verticalBarParams;
		RelativeLayout layout_content;
		RelativeLayout.LayoutParams layoutParams;
		EditText phoneEdit;
		RelativeLayout.LayoutParams editLayoutParams;
		DashedLine dashedLine1;
		LinearLayout.LayoutParams emailListLayout;

		// Rebuilds the whole contact-info area from scratch, in this order: a phone block, an
		// email block, then an "add" row. Old views are dropped here, but the maps are only added
		// to; setFriendId is the call that clears them.
		contactInfoContainer.removeAllViews();

		// A new phoneContainer replaces the old one on every rebuild. addPhoneRow appends to
		// whichever container is current, so it needs this method to have run at least once.
		phoneContainer = new LinearLayout(activity);
		phoneContainer.setGravity(Gravity.CENTER_VERTICAL);
		phoneContainer.setOrientation(LinearLayout.VERTICAL);
		phoneListLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		phoneListLayout.gravity = Gravity.CENTER;
		phoneContainer.setLayoutParams(phoneListLayout);

		this.contactInfoContainer.addView(phoneContainer);
		// With a null record, both containers stay empty and no "add" row is built.
		if (contactInfo != null) {
			if (contactInfo.phones != null && contactInfo.phones.length > 0) {
				// The first pass adds only the friend's own number, so it always sits at the top
				// with no delete button.
				for (String[] phone : contactInfo.phones) {
					// friendId must be non-null here; setCurrentPage only calls this when it is.
					// If the friend's number appears twice, two rows are built but addPhone keeps
					// one entry.
					if (phone[0] != null && this.friendId.equals(phone[0])) {
						linearLayout = new LinearLayout(activity);
						linearLayout.setGravity(Gravity.CENTER_VERTICAL);
						linearLayout.setOrientation(LinearLayout.HORIZONTAL);
						LinearLayout.LayoutParams horizontalLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						linearLayout.setLayoutParams(horizontalLayout);
						phoneContainer.addView(linearLayout);

						phoneTitle = new TextView(activity);
						phoneTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
						// The label shows the type code in phone[1] as readable text, not the
						// number itself.
						phoneTitle.setText(DialogHelper.phoneTypeLabel(phone[1]));
						phoneTitle.setTextColor(ResourceHolder.resources.getColor(
								R.drawable.color_about_title));
						// Same width as the company, group and remark titles set in createView, so
						// all the label columns align.
						phoneTitle.setWidth(itemWidth);
						phoneTitle.setGravity(Gravity.CENTER);
						labelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						labelParams.topMargin = 10;
						labelParams.bottomMargin = 10;
						phoneTitle.setLayoutParams(labelParams);
						linearLayout.addView(phoneTitle);

						verticalLine = new VerticalLine(activity, null);
						verticalBarParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT);
						verticalBarParams.leftMargin = 5;
						verticalBarParams.rightMargin = 5;
						verticalLine.setLayoutParams(verticalBarParams);
						linearLayout.addView(verticalLine);

						layout_content = new RelativeLayout(activity);
						layout_content.setGravity(Gravity.CENTER_VERTICAL);
						layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						layout_content.setLayoutParams(layoutParams);
						linearLayout.addView(layout_content);

						phoneEdit = new EditText(activity);
						phoneEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
						// Dropping the edit's own background makes the field blend into the row
						// between the label and the delete button.
						phoneEdit.setBackgroundDrawable(null);
						phoneEdit.setTextColor(ResourceHolder.resources.getColor(
								R.drawable.color_smart_tools_items_text));
						phoneEdit.setText(phone[0]);
						phoneEdit.setHint(ResourceHolder.resources.getString(
								R.string.input_phone_number));
						// setKeyListener is called before setInputType; the setFilters call below
						// is what limits the characters that can be typed or pasted.
						phoneEdit.setKeyListener(new DigitsKeyListener(false, true));
						phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
						// Input is capped at 15 characters, and the DigitsKeyListener filter keeps
						// only digits plus sign and decimal characters.
						phoneEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15), new DigitsKeyListener(true, true)});

						// The primary row gets its own watcher type, which is handed both this
						// edit and the original phone array.
						phoneEdit.addTextChangedListener(new FriendCardPrimaryPhoneTextWatcher(this, phoneEdit, phone));
						editLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						// -1 is RelativeLayout.TRUE, the value that switches on verb-only rules
						// such as CENTER_VERTICAL.
						editLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
						phoneEdit.setLayoutParams(editLayoutParams);
						layout_content.addView(phoneEdit);
						// The key is this edit's hash code, and a fresh array is stored, so later
						// writes to the map entry leave contactInfo.phones unchanged.
						addPhone(phoneEdit.hashCode(), new String[]{phone[0], phone[1]});
					}
				}

				// The second pass builds every other non-null number, each preceded by a dashed
				// separator and given a delete button.
				for (String[] phone : contactInfo.phones) {
					if (phone[0] != null && !this.friendId.equals(phone[0])) {
						DashedLine line = new DashedLine(activity, null);
						// The separator is 2 pixels high and as wide as it needs to be.
						LinearLayout.LayoutParams layoutParams11 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 2);
						layoutParams11.gravity = Gravity.CENTER_VERTICAL;
						layoutParams11.topMargin = 5;
						layoutParams11.bottomMargin = 5;
						line.setLayoutParams(layoutParams11);
						phoneContainer.addView(line);

						linearLayout = new LinearLayout(activity);
						linearLayout.setGravity(Gravity.CENTER_VERTICAL);
						linearLayout.setOrientation(LinearLayout.HORIZONTAL);
						LinearLayout.LayoutParams layoutParams22 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						linearLayout.setLayoutParams(layoutParams22);
						phoneContainer.addView(linearLayout);

						phoneTitle = new TextView(activity);
						phoneTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
						phoneTitle.setText(DialogHelper.phoneTypeLabel(phone[1]));
						phoneTitle.setTextColor(ResourceHolder.resources.getColor(
								R.drawable.color_about_title));
						phoneTitle.setWidth(itemWidth);
						phoneTitle.setGravity(Gravity.CENTER);
						labelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						labelParams.topMargin = 10;
						labelParams.bottomMargin = 10;
						phoneTitle.setLayoutParams(labelParams);
						linearLayout.addView(phoneTitle);

						verticalLine = new VerticalLine(activity, null);
						verticalBarParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT);
						verticalBarParams.leftMargin = 5;
						verticalBarParams.rightMargin = 5;

						verticalLine.setLayoutParams(verticalBarParams);
						linearLayout.addView(verticalLine);

						layout_content = new RelativeLayout(activity);
						layout_content.setGravity(Gravity.CENTER_VERTICAL);
						layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						layout_content.setLayoutParams(layoutParams);
						linearLayout.addView(layout_content);

						phoneEdit = new EditText(activity);
						phoneEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
						phoneEdit.setBackgroundDrawable(null);
						phoneEdit.setTextColor(ResourceHolder.resources.getColor(
								R.drawable.color_smart_tools_items_text));
						phoneEdit.setText(phone[0]);
						phoneEdit.setHint(ResourceHolder.resources.getString(
								R.string.input_phone_number));
						phoneEdit.setKeyListener(new DigitsKeyListener(false, true));
						phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
						phoneEdit.setFilters(new InputFilter[]{
								new InputFilter.LengthFilter(15),
								new DigitsKeyListener(true, true)
						});

						phoneEdit.addTextChangedListener(new FriendCardPhoneTextWatcher(this, phoneEdit, phone));
						editLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						editLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
						phoneEdit.setLayoutParams(editLayoutParams);
						layout_content.addView(phoneEdit);

						ImageButton imageButton = new ImageButton(activity);
						// The delete listener gets the edit, its whole row and the separator above
						// it, so all of them can be taken down together.
						imageButton.setOnClickListener(new RemoveFieldClickListener(this, phoneEdit, linearLayout, line));
						imageButton.setImageDrawable(ResourceHolder.resources.getDrawable(
								R.drawable.delete));
						imageButton.setBackgroundDrawable(null);
						RelativeLayout.LayoutParams imageLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						imageLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
						imageLayout.addRule(RelativeLayout.CENTER_VERTICAL, -1);
						imageButton.setLayoutParams(imageLayout);
						layout_content.addView(imageButton);

						// Uses the same keying as the primary row; a number already held is
						// skipped by addPhone.
						addPhone(phoneEdit.hashCode(), new String[]{phone[0], phone[1]});
					}
				}
			}
		}

		// Emails have no primary entry: every non-null address gets an identical, deletable row.
		emailContainer = new LinearLayout(activity);
		emailContainer.setGravity(Gravity.CENTER_VERTICAL);
		emailContainer.setOrientation(LinearLayout.VERTICAL);
		emailListLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		emailListLayout.gravity = Gravity.CENTER;
		emailContainer.setLayoutParams(emailListLayout);
		contactInfoContainer.addView(emailContainer);
		if (contactInfo != null) {
			if (contactInfo.emails != null && contactInfo.emails.length > 0) {
				for (String[] email : contactInfo.emails) {
					// Null addresses are skipped; empty ones still get a row but addEmail leaves
					// them out of emailItems.
					if (email[0] != null) {
						DashedLine dashedLine = new DashedLine(activity, null);
						LinearLayout.LayoutParams dashedParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 2);
						dashedParams.gravity = Gravity.CENTER_VERTICAL;
						dashedParams.topMargin = 5;
						dashedParams.bottomMargin = 5;
						dashedLine.setLayoutParams(dashedParams);
						// A separator goes before every email row, so the first email is also
						// divided from the phone block.
						emailContainer.addView(dashedLine);

						LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						linearLayout = new LinearLayout(activity);
						linearLayout.setGravity(Gravity.CENTER_VERTICAL);
						linearLayout.setOrientation(LinearLayout.HORIZONTAL);
						linearLayout.setLayoutParams(linearParams);
						emailContainer.addView(linearLayout);

						TextView typeText = new TextView(activity);
						typeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
						typeText.setText(DialogHelper.emailTypeLabel(email[1]));
						typeText.setTextColor(ResourceHolder.resources.getColor(
								R.drawable.color_about_title));
						typeText.setWidth(itemWidth);
						typeText.setGravity(Gravity.CENTER);
						LinearLayout.LayoutParams layoutParams122 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						layoutParams122.topMargin = 10;
						layoutParams122.bottomMargin = 10;
						typeText.setLayoutParams(layoutParams122);
						linearLayout.addView(typeText);

						VerticalLine separator = new VerticalLine(activity, null);
						LinearLayout.LayoutParams layoutParams132 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT);
						layoutParams132.leftMargin = 5;
						layoutParams132.rightMargin = 5;
						separator.setLayoutParams(layoutParams132);
						linearLayout.addView(separator);

						RelativeLayout relativeLayout = new RelativeLayout(activity);
						relativeLayout.setGravity(Gravity.CENTER_VERTICAL);
						RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						relativeLayout.setLayoutParams(relativeParams);
						linearLayout.addView(relativeLayout);

						EditText emailEdit = new EditText(activity);
						emailEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
						emailEdit.setTextColor(ResourceHolder.resources.getColor(
								R.drawable.color_smart_tools_items_text));
						emailEdit.setText(email[0]);
						emailEdit.setHint(ResourceHolder.resources.getString(
								R.string.input_email));
						emailEdit.setBackgroundDrawable(null);
						emailEdit.setGravity(Gravity.CENTER_VERTICAL);
						// Requests a text keyboard with the email-address variation.
						emailEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
						// Addresses are capped at 64 characters, and FriendCardEmailKeyListener
						// filters each change as well.
						emailEdit.setFilters(new InputFilter[]{
								new InputFilter.LengthFilter(64),
								new FriendCardEmailKeyListener(this)
						});

						emailEdit.addTextChangedListener(new ItemTextWatcher(this, emailEdit, email));
						RelativeLayout.LayoutParams editLayoutParams2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						editLayoutParams2.addRule(RelativeLayout.CENTER_VERTICAL, -1);
						emailEdit.setLayoutParams(editLayoutParams2);
						relativeLayout.addView(emailEdit);

						ImageButton removeButton = new ImageButton(activity);
						// Unlike the phone rows, this listener is a RemoveSecondaryRowListener,
						// handed the edit, its row and the separator.
						removeButton.setOnClickListener(new RemoveSecondaryRowListener(this, emailEdit, linearLayout, dashedLine));
						removeButton.setImageDrawable(ResourceHolder.resources.getDrawable(
								R.drawable.delete));
						removeButton.setBackgroundDrawable(null);
						RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						imageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
						imageParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
						removeButton.setLayoutParams(imageParams);
						relativeLayout.addView(removeButton);

						// A fresh {address, type} array is stored under the edit's hash code, so a
						// repeated address yields one entry.
						addEmail(emailEdit.hashCode(), new String[]{email[0], email[1]});
					}
				}
			}
		}

		// The row for adding a new contact method exists only when a record was loaded.
		if (contactInfo != null) {
			dashedLine1 = new DashedLine(activity, null);
			emailListLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 2);
			emailListLayout.gravity = Gravity.CENTER_VERTICAL;
			emailListLayout.topMargin = 5;
			emailListLayout.bottomMargin = 5;
			dashedLine1.setLayoutParams(emailListLayout);
			contactInfoContainer.addView(dashedLine1);

			linearLayout = new LinearLayout(activity);
			linearLayout.setGravity(Gravity.CENTER_VERTICAL);
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			// The whole row is the click target, using a SubmitClickListener for this editor.
			linearLayout.setOnClickListener(new SubmitClickListener(this));
			LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			linearLayout.setLayoutParams(linearParams);
			contactInfoContainer.addView(linearLayout);

			ImageView imageView = new ImageView(activity);
			imageView.setImageResource(R.drawable.add_contact_button);
			// The icon and the text mirror the row's pressed state, so the full row highlights
			// when tapped.
			imageView.setDuplicateParentStateEnabled(true);
			LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			imageParams.leftMargin = 10;
			imageParams.topMargin = 15;
			imageParams.bottomMargin = 15;
			imageParams.rightMargin = 15;
			imageView.setLayoutParams(imageParams);
			linearLayout.addView(imageView);

			TextView addTextView = new TextView(activity);
			addTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			addTextView.setTextColor(ResourceHolder.resources.getColor(
					R.drawable.color_about_title));
			addTextView.setDuplicateParentStateEnabled(true);
			addTextView.setText(ResourceHolder.resources.getString(
					R.string.add_new_contactway));
			LinearLayout.LayoutParams addTextParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			addTextParams.leftMargin = 15;
			addTextParams.rightMargin = 10;
			addTextView.setLayoutParams(addTextParams);
			linearLayout.addView(addTextView);
		}
	}

	/**
	 * Same rules as removePhone: an unknown id does nothing and no views change.
	 */
	final void removeEmail(Integer id) {
		if (this.emailItems.containsKey(id)) {
			this.emailItems.remove(id);
		}
	}

	/**
	 * Same rules as addPhone, comparing addresses only. With {A:["a@x","1"]}, addEmail(B,
	 * ["a@x","2"]) adds nothing.
	 */
	final void addEmail(Integer id, String[] newVal) {
		if (newVal != null && !"".equals(newVal[0])) {
			if (!this.emailItems.isEmpty()) {
				Iterator it = this.emailItems.values().iterator();
				while (it.hasNext()) {
					String[] val = (String[]) it.next();
					if (val[0].equals(newVal[0])) {
						return;
					}
				}
			}

			this.emailItems.put(id, newVal);
		}
	}

	/**
	 * Copies the screen back into contact and syncs it. The name replaces the names array, phones
	 * and emails are rebuilt from the maps, and company and remark are written trimmed.
	 */
	final void save() {
		if (this.contact == null) {
			// With no loaded record, a new ContactInfo with id -1 is created, so saving a blank
			// card still writes a record.
			this.contact = new ContactInfo(-1);
		}

		if (nameEdit.getEditableText() != null) {
			// A new array of 7 replaces any previous names. Slots 0 and 2 and fullName all get the
			// untrimmed name text, and the other slots stay null.
			this.contact.names = new String[7];
			this.contact.names[0] = this.contact.names[2] = this.contact.fullName = nameEdit.getEditableText().toString();
		}

		// The array is sized to the map, and entries follow HashMap iteration order, which need
		// not match the order of rows on screen; two entries give a 2-by-2 array.
		this.contact.phones = new String[this.phoneItems.size()][2];
		int index = 0;
		Iterator it = this.phoneItems.values().iterator();
		while (it.hasNext()) {
			String[] val = (String[]) it.next();
			// The map's own arrays are placed into the record, not copies.
			this.contact.phones[index++] = val;
		}
		this.contact.emails = new String[this.emailItems.size()][2];
		index = 0;
		it = this.emailItems.values().iterator();
		while (it.hasNext()) {
			String[] val = (String[]) it.next();
			this.contact.emails[index++] = val;
		}

		if (this.companyEdit.getEditableText() != null) {
			// A one-row organizations table is created only when none exists; otherwise the
			// existing first row is reused and its other columns and rows are kept.
			if (this.contact.organizations == null || this.contact.organizations.length == 0) {
				this.contact.organizations = new String[1][4];
			}

			// Only column 0 of the first organization row is written, and it is trimmed.
			this.contact.organizations[0][0] = this.companyEdit.getEditableText().toString().trim();
		}
		if (this.remarkEdit.getEditableText() != null) {
			// The remark is stored trimmed, so " hi " is saved as "hi".
			this.contact.note = this.remarkEdit.getEditableText().toString().trim();
		}

		// The success toast appears only when syncRecord returns normally. The three checked
		// exceptions show a failure toast instead.
		try {
			UserProfileStore.getInstance().syncRecord(this.contact);
			Toast.makeText(this.activity,
					ResourceHolder.resources.getString(R.string.save_contact_ok),
					Toast.LENGTH_SHORT).show();
		} catch (RemoteException ex) {
			showSaveFailed();
		} catch (OperationApplicationException ex) {
			showSaveFailed();
		} catch (IOException ex) {
			showSaveFailed();
		}
	}

	/**
	 * Shows a short failure toast; save calls it for each of the three checked exceptions that
	 * syncRecord can throw.
	 */
	private void showSaveFailed() {
		Toast.makeText(this.activity,
				ResourceHolder.resources.getString(R.string.save_contact_fail),
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Reports whether leaving would lose edits. Text fields are compared first, then the phone and
	 * email maps by value, then group ids against a freshly loaded record.
	 */
	final boolean hasChanges() {
		// changed is never reassigned, so every "return changed" returns true; only the two
		// explicit "return false" lines report no change.
		boolean changed = true;
		if (this.contact == null) {
			// For a new card, any non-empty text field or any stored phone or email entry counts
			// as a change.
			if (!"".equals(this.nameEdit.getEditableText().toString()) || !"".equals(this.companyEdit.getEditableText().toString()) || !"".equals(this.remarkEdit.getEditableText().toString())) {
				return changed;
			}

			if (!this.phoneItems.isEmpty()) {
				return changed;
			}

			if (!this.emailItems.isEmpty()) {
				return changed;
			}

			return false;
		} else if (this.nameEdit.getEditableText().toString().equals(this.contact.fullName == null ? "" : this.contact.fullName)) {
			// The company is compared untrimmed against column 0 of the first organization row,
			// with null read as empty. Because save trims, a field holding "Acme " against a
			// stored "Acme" reads as changed.
			if (this.companyEdit.getEditableText().toString().equals(this.contact.organizations != null && this.contact.organizations.length != 0 && this.contact.organizations[0][0] != null ? this.contact.organizations[0][0] : "")) {
				if (this.remarkEdit.getEditableText().toString().equals(this.contact.note == null ? "" : this.contact.note)) {
					// The phone lists must have equal counts, and every stored number must appear
					// among the map's values; types are not compared. Stored {"100","200"} against
					// a map holding {"100","300"} passes the count check but fails on "200".
					if (this.contact.phones != null) {
						if (this.contact.phones.length != this.phoneItems.size()) {
							return changed;
						}
						for (String[] val : this.contact.phones) {
							boolean notFound = true;
							Iterator it = this.phoneItems.values().iterator();
							while (it.hasNext()) {
								String[] val2 = (String[]) it.next();
								if (!val[0].equals(val2[0])) {
									continue;
								}
								notFound = false;
								break;
							}

							if (notFound) {
								return changed;
							}
						}
					} else if (!this.phoneItems.isEmpty()) {
						return changed;
					}

					// Emails follow the same rules: equal counts, then each stored address must be
					// found among the map's values.
					if (this.contact.emails != null) {
						if (this.contact.emails.length != this.emailItems.size()) {
							return changed;
						}

						for (String[] val : this.contact.emails) {
							boolean notFound = true;
							Iterator it = this.emailItems.values().iterator();
							while (it.hasNext()) {
								String[] val2 = (String[]) it.next();
								if (!val[0].equals(val2[0])) {
									continue;
								}
								notFound = false;
								break;
							}

							if (notFound) {
								return changed;
							}
						}
					} else if (!this.emailItems.isEmpty()) {
						return changed;
					}

					// Once the text fields and lists match, the record is loaded again and its
					// group ids are compared element by element against the ones held here. A record
					// that can no longer be loaded counts as a change.
					ContactInfo contactInfo = UserProfileStore.getInstance().loadRecord(this.friendId);
					if (contactInfo == null) {
						return changed;
					}

					// Both records' groupIds arrays are read without null checks, and the order of
					// the ids matters.
					if (contactInfo.groupIds.length != this.contact.groupIds.length) {
						return changed;
					}

					for (int i = 0; i < contactInfo.groupIds.length; ++i) {
						if (this.contact.groupIds[i] != contactInfo.groupIds[i]) {
							return changed;
						}
					}

					// Returned only when every field, both lists and the group ids all match.
					return false;
				}
				return changed;
			}
			return changed;
		} else {
			return changed;
		}
	}

	@Override
	public View getIndicatorView() {
		// Returns null until createView has run.
		return rootView;
	}

	/**
	 * Must run before setCurrentPage or showPopup, since they use the views and itemWidth set
	 * here.
	 */
	public View createView(final Context context) {

		// Every label string is read from resources again; group and remark each fill two fields
		// with the same string.
		this.editCardTitle = ResourceHolder.resources.getString(R.string.edit_friend_card);
		this.doneText = ResourceHolder.resources.getString(R.string.done);
		this.cancelText = ResourceHolder.resources.getString(R.string.cancel);
		this.changePhotoText = ResourceHolder.resources.getString(R.string.change_contact_photo);
		this.friendNameHint = ResourceHolder.resources.getString(R.string.input_friend_name);
		this.contactInfoText = ResourceHolder.resources.getString(R.string.contact_info);
		this.personInfoText = ResourceHolder.resources.getString(R.string.person_info);
		this.companyText = ResourceHolder.resources.getString(R.string.company);
		this.orgHint = ResourceHolder.resources.getString(R.string.input_org);
		this.groupLabelText = ResourceHolder.resources.getString(R.string.group);
		this.groupText2 = ResourceHolder.resources.getString(R.string.group);
		this.noneText = ResourceHolder.resources.getString(R.string.none);
		this.remarkLabelText = ResourceHolder.resources.getString(R.string.remark);
		this.remarkText2 = ResourceHolder.resources.getString(R.string.remark);
		this.noteHint = ResourceHolder.resources.getString(R.string.input_note);

		// Configuration orientation 2 is landscape and 1 is portrait. Either way the label column
		// is 18% of the display's width in portrait terms: for a width of 480, (int)(480 * 0.18)
		// gives 86.
		if (activity.getResources().getConfiguration().orientation == 2) {
			itemWidth = (int) (AppConfig.displayHeight * 0.18);
		} else if (activity.getResources().getConfiguration().orientation == 1) {
			itemWidth = (int) (AppConfig.displayWidth * 0.18);
		}
		// Inflated with no parent; the cast requires the layout's root to be a RelativeLayout.
		rootView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.friendcardmodify, null);
		titleView = (TextView) rootView.findViewById(R.id.modify_card);

		cancelButton = (Button) rootView.findViewById(R.id.cancel);
		// Cancel uses a RetryClickListener and Done a FriendCardDoneClickListener, each holding
		// this editor.
		cancelButton.setOnClickListener(new RetryClickListener(this));
		doneButton = (Button) rootView.findViewById(R.id.done);
		doneButton.setOnClickListener(new FriendCardDoneClickListener(this));

		photoLayout = (RelativeLayout) rootView.findViewById(R.id.contact_photo_layout);
		// The photo area and the "change photo" text share one listener, so tapping either one
		// gives the same result.
		photoLayout.setOnClickListener(photoClickListener);
		nameEdit = (EditText) rootView.findViewById(R.id.edit_name_view);
		changePhotoView = (TextView) rootView.findViewById(R.id.change_photo_view);

		changePhotoView.setOnClickListener(photoClickListener);
		photoView = (ImageView) rootView.findViewById(R.id.friend_photo_view);
		contactInfoEdit = (EditText) rootView.findViewById(R.id.contact_info_textview);
		contactInfoContainer = (LinearLayout) rootView.findViewById(R.id.contact_info_view);
		personInfoLabel = (TextView) rootView.findViewById(R.id.person_info_textview);
		companyLabel = (TextView) rootView.findViewById(R.id.company_title);
		// Applies the same label width the dynamic rows use.
		companyLabel.setWidth(itemWidth);
		companyEdit = (EditText) rootView.findViewById(R.id.edit_company_view);
		groupInfoContainer = (LinearLayout) rootView.findViewById(R.id.group_info_view);
		groupLabel = (TextView) rootView.findViewById(R.id.group_textview);
		groupTitleView = (TextView) rootView.findViewById(R.id.group_title);
		groupTitleView.setWidth(itemWidth);
		groupText = (TextView) rootView.findViewById(R.id.group_text_view);
		LinearLayout groupLayout = (LinearLayout) rootView.findViewById(R.id.group_layout);
		// The whole group row, not just its text, carries the group listener.
		groupLayout.setOnClickListener(groupClickListener);
		remarkLabel = (TextView) rootView.findViewById(R.id.remark_textview);
		remarkTitleView = (TextView) rootView.findViewById(R.id.remark_title);
		remarkTitleView.setWidth(itemWidth);
		remarkEdit = (EditText) rootView.findViewById(R.id.edit_remark_view);
		return rootView;
	}

	@Override
	public void setCurrentPage(int page) {
		// Page code 0 loads and shows the friend's card, 9 reapplies all label texts, and any
		// other code is ignored.
		switch (page) {
			case 0: {
				// Focus moves to the contact-info header field, so no text field starts focused
				// when the page opens.
				contactInfoEdit.requestFocus();

				// Without a friendId nothing is loaded, and the fields keep whatever they showed
				// before.
				if (friendId != null) {
					// The record is reloaded every time page 0 opens. rebuildItems runs even when
					// the record is null, so stale rows are cleared.
					contact = UserProfileStore.getInstance().loadRecord(friendId);
					rebuildItems(contact);

					if (contact != null) {
						nameEdit.setText(contact.fullName == null ? "" : contact.fullName);
						// The company comes from the first organization row when there is one,
						// else the field is cleared.
						companyEdit.setText(contact.organizations != null && contact.organizations.length != 0 ? contact.organizations[0][0] : "");
						remarkEdit.setText(contact.note == null ? "" : contact.note);
						// The photo comes from the activity's avatar for this friend, not from
						// contact.photo.
						photoView.setImageBitmap(activity.loadAvatar(friendId));
						// The group views are made visible only for an existing record; the branch
						// below does not hide them.
						groupInfoContainer.setVisibility(View.VISIBLE);
						groupLabel.setVisibility(View.VISIBLE);
						StringBuilder groupBuilder = new StringBuilder();
						// contact.groupNames must be non-null here. Each name is followed by a comma
						// and the last comma is cut off, so ["a","b"] becomes "a,b,", which is
						// shown as "a,b".
						String[] arr = contact.groupNames;
						int size = arr.length;
						for (int i = 0; i < size; i++) {
							groupBuilder.append(arr[i]).append(",");
						}

						// An empty groupNames array leaves the builder empty, so a fixed literal
						// text is shown instead of noneText.
						if (groupBuilder.length() > 0) {
							groupText.setText(groupBuilder.subSequence(0, groupBuilder.length() - 1));
						} else {
							groupText.setText("未加入群组");
						}
					} else {
						// With no record, the fields are emptied, the default avatar and hints are
						// shown, and the group text reads noneText.
						nameEdit.setText("");
						companyEdit.setText("");
						remarkEdit.setText("");
						photoView.setImageResource(R.drawable.avatar_normal);
						nameEdit.setHint(friendNameHint);
						companyEdit.setHint(orgHint);
						remarkEdit.setHint(noteHint);
						groupText.setText(noneText);
					}
				}
				break;
			}
			case 9: {
				// Reloads every string and pushes it into its view, so labels, hints and button
				// texts take current resource values without rebuilding the layout.
				this.editCardTitle = ResourceHolder.resources.getString(R.string.edit_friend_card);
				this.doneText = ResourceHolder.resources.getString(R.string.done);
				this.cancelText = ResourceHolder.resources.getString(R.string.cancel);
				this.changePhotoText = ResourceHolder.resources.getString(R.string.change_contact_photo);
				this.friendNameHint = ResourceHolder.resources.getString(R.string.input_friend_name);
				this.contactInfoText = ResourceHolder.resources.getString(R.string.contact_info);
				this.personInfoText = ResourceHolder.resources.getString(R.string.person_info);
				this.companyText = ResourceHolder.resources.getString(R.string.company);
				this.orgHint = ResourceHolder.resources.getString(R.string.input_org);
				this.remarkLabelText = ResourceHolder.resources.getString(R.string.remark);
				this.remarkText2 = ResourceHolder.resources.getString(R.string.remark);
				this.noteHint = ResourceHolder.resources.getString(R.string.input_note);
				this.groupLabelText = ResourceHolder.resources.getString(R.string.group);
				this.groupText2 = ResourceHolder.resources.getString(R.string.group);
				this.noneText = ResourceHolder.resources.getString(R.string.none);
				this.titleView.setText(this.editCardTitle);
				this.nameEdit.setHint(this.friendNameHint);
				this.cancelButton.setText(this.cancelText);
				this.doneButton.setText(this.doneText);
				// The header is an EditText and gets its text as content, not as a hint.
				this.contactInfoEdit.setText(this.contactInfoText);
				this.changePhotoView.setText(this.changePhotoText);
				this.companyEdit.setHint(this.orgHint);
				this.personInfoLabel.setText(this.personInfoText);
				this.companyLabel.setText(this.companyText);
				// The group text is reset to noneText whether or not the friend has groups.
				this.groupText.setText(this.noneText);
				this.groupLabel.setText(this.groupLabelText);
				this.groupTitleView.setText(this.groupText2);
				this.remarkEdit.setHint(this.noteHint);
				this.remarkLabel.setText(this.remarkLabelText);
				this.remarkTitleView.setText(this.remarkText2);
				break;
			}
			default:
				break;
		}
	}

	/**
	 * A null bitmap is ignored. Otherwise the photo is shown, stored in the record and synced at
	 * once, without waiting for save.
	 */
	public final void setPhoto(Bitmap photo) {
		if (photo != null) {
			photoView.setImageBitmap(photo);
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			// Compresses at JPEG quality 75 into an in-memory buffer.
			photo.compress(Bitmap.CompressFormat.JPEG, 75, os);
			byte[] bys = os.toByteArray();
			// With no record, a new one holding only the friend's number, with type "2", is
			// created, so a photo can be stored before any other field is saved.
			if (contact == null) {
				contact = new ContactInfo(-1);
				contact.phones = new String[][]{{friendId, String.valueOf(2)}};
			}

			// The JPEG bytes are encoded through ByteCodec with the arguments shown, and the
			// result replaces any previous photo.
			contact.photo = ByteCodec.encode(bys, 0, 76);

			try {
				// Failures are caught and dropped: no toast is shown, unlike save.
				UserProfileStore.getInstance().syncRecord(contact);
			} catch (RemoteException ex) {
			} catch (OperationApplicationException ex) {
			} catch (IOException ex) {
			}
		}
	}

	/**
	 * Emptying both maps keeps entries from a previously edited friend out of save and hasChanges;
	 * nothing is loaded until setCurrentPage(0).
	 */
	public void setFriendId(final String id) {
		this.friendId = id;
		this.phoneItems.clear();
		this.emailItems.clear();
	}

	@Override
	public void show() {
	}

	@Override
	public void hide() {
	}

	public void showPopup() {
		// The dialog and its views are built once; later calls only reset the title and show it
		// again.
		if (this.popupDialog == null) {
			this.popupDialog = new Dialog(this.activity, R.style.Theme_CustomDialog1);
			RelativeLayout layout = new RelativeLayout(this.activity);
			layout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

			RelativeLayout smartToolsLayout = new RelativeLayout(this.activity);
			// Ids 100 and 101 and the item ids 1, 2 and 3 are used by the BELOW and ALIGN_BOTTOM
			// rules below, which must refer to sibling views in the same RelativeLayout.
			smartToolsLayout.setId(100);
			smartToolsLayout.setBackgroundResource(R.drawable.popup_show_bg);
			RelativeLayout.LayoutParams smallToolsLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			smartToolsLayout.setLayoutParams(smallToolsLayoutParams);

			RelativeLayout smartToolsItemsLayout = new RelativeLayout(this.activity);
			smartToolsItemsLayout.setId(101);
			RelativeLayout.LayoutParams smallToolsItemsLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			smallToolsItemsLayoutParams.leftMargin = 20;
			smallToolsItemsLayoutParams.rightMargin = 20;
			smartToolsItemsLayout.setLayoutParams(smallToolsItemsLayoutParams);

			RelativeLayout layout_smsmms = new RelativeLayout(activity);
			layout_smsmms.setId(1);
			// The phone row (id 1) and the email row (id 3) share popupClickListener, so the
			// clicked view is what tells them apart.
			layout_smsmms.setOnClickListener(popupClickListener);
			layout_smsmms.setBackgroundResource(R.drawable.list_bg);
			RelativeLayout.LayoutParams tempLayoutParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			layout_smsmms.setLayoutParams(tempLayoutParams);
			smartToolsItemsLayout.addView(layout_smsmms);

			Button smartToolsItemButton1 = new Button(this.activity);
			smartToolsItemButton1.setBackgroundDrawable(null);
			smartToolsItemButton1.setTextColor(ResourceHolder.resources.getColorStateList(
					R.color.contactlist_name_textview_color));
			smartToolsItemButton1.setDuplicateParentStateEnabled(true);
			smartToolsItemButton1.setTextSize(20.0F);
			smartToolsItemButton1.setText(ResourceHolder.resources.getString(
					R.string.phone));
			// The button cannot be clicked, so taps fall through to the row, and duplicating the
			// parent's state shows the row's pressed color.
			smartToolsItemButton1.setClickable(false);
			RelativeLayout.LayoutParams smartToolsItemButton1LayoutParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			smartToolsItemButton1LayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
			smartToolsItemButton1.setLayoutParams(smartToolsItemButton1LayoutParams);
			layout_smsmms.addView(smartToolsItemButton1);

			ImageView smartToolsItemIcon1 = new ImageView(this.activity);
			RelativeLayout.LayoutParams smartToolsItemIcon1LayoutParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			smartToolsItemIcon1LayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
			smartToolsItemIcon1LayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
			smartToolsItemIcon1.setLayoutParams(smartToolsItemIcon1LayoutParams);
			layout_smsmms.addView(smartToolsItemIcon1);

			DashedLine smartToolsItemsDashedLine = new DashedLine(this.activity, null);
			smartToolsItemsDashedLine.setId(2);
			RelativeLayout.LayoutParams smartToolsItemsDashedLineLayoutParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, 2);
			// BELOW 1 puts the line under the phone row, and the email row is then placed BELOW 2,
			// under the line.
			smartToolsItemsDashedLineLayoutParams.addRule(RelativeLayout.BELOW, 1);
			smartToolsItemsDashedLine.setLayoutParams(smartToolsItemsDashedLineLayoutParams);
			smartToolsItemsLayout.addView(smartToolsItemsDashedLine);

			RelativeLayout smartToolsItem2Layout = new RelativeLayout(this.activity);
			smartToolsItem2Layout.setId(3);
			smartToolsItem2Layout.setOnClickListener(popupClickListener);
			smartToolsItem2Layout.setBackgroundResource(R.drawable.list_bg);
			RelativeLayout.LayoutParams smartToolsItem2LayoutParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			smartToolsItem2LayoutParams.addRule(RelativeLayout.BELOW, 2);
			smartToolsItem2Layout.setLayoutParams(smartToolsItem2LayoutParams);
			smartToolsItemsLayout.addView(smartToolsItem2Layout);

			Button smartToolsItem2ButtonText = new Button(this.activity);
			smartToolsItem2ButtonText.setBackgroundDrawable(null);
			smartToolsItem2ButtonText.setText(ResourceHolder.resources.getString(
					R.string.email));
			smartToolsItem2ButtonText.setTextColor(ResourceHolder.resources.getColorStateList(
					R.color.contactlist_name_textview_color));
			smartToolsItem2ButtonText.setDuplicateParentStateEnabled(true);
			smartToolsItem2ButtonText.setTextSize(20.0F);
			smartToolsItem2ButtonText.setClickable(false);
			smartToolsItem2ButtonText.setLayoutParams(new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			smartToolsItem2Layout.addView(smartToolsItem2ButtonText);

			ImageView smartToolsItem2Icon = new ImageView(this.activity);
			RelativeLayout.LayoutParams smartToolsItem2IconLayoutParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			smartToolsItem2IconLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
			smartToolsItem2IconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
			smartToolsItem2Icon.setLayoutParams(smartToolsItem2IconLayoutParams);
			smartToolsItem2Layout.addView(smartToolsItem2Icon);

			smartToolsLayout.addView(smartToolsItemsLayout);

			LinearLayout popupDialogLayout = new LinearLayout(this.activity);
			popupDialogLayout.setId(102);
			RelativeLayout.LayoutParams popupDialogParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			popupDialogParams.topMargin = 20;
			// These rules refer to ids 100 and 101, but this layout is never added to a parent
			// here.
			popupDialogParams.addRule(RelativeLayout.ALIGN_BOTTOM, 100);
			popupDialogParams.addRule(RelativeLayout.BELOW, 101);
			popupDialogParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
			popupDialogLayout.setLayoutParams(popupDialogParams);

			RelativeLayout popupButtonsLayout = new RelativeLayout(this.activity);
			RelativeLayout.LayoutParams lparams88 = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lparams88.addRule(RelativeLayout.BELOW, 102);
			lparams88.topMargin = 5;
			popupButtonsLayout.setLayoutParams(lparams88);

			smartToolsLayout.addView(popupButtonsLayout);

			layout.addView(smartToolsLayout);

			// The title bar is added after the panel, so it is drawn on top of it, centered
			// horizontally at the top.
			RelativeLayout titleBar = new RelativeLayout(this.activity);
			titleBar.setBackgroundResource(R.drawable.popo_show_top);
			RelativeLayout.LayoutParams titleBarParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			titleBarParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
			titleBar.setLayoutParams(titleBarParams);
			this.popupTitle = new TextView(this.activity);
			this.popupTitle.setTextSize(20.0F);
			this.popupTitle.setTextColor(Color.WHITE);
			RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			titleParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
			this.popupTitle.setLayoutParams(titleParams);
			titleBar.addView(this.popupTitle);
			layout.addView(titleBar);
			this.popupDialog.setContentView(layout);
			// A tap outside the panel closes the popup.
			this.popupDialog.setCanceledOnTouchOutside(true);
		}

		// The title is set on every call, including calls that reuse a cached dialog.
		this.popupTitle.setText(ResourceHolder.resources.getString(
				R.string.contact_info));
		this.popupDialog.show();
	}

	/**
	 * Appends an empty, deletable phone row to the current phoneContainer and stores nothing in
	 * phoneItems. rebuildItems must have run first, or phoneContainer is null.
	 */
	public void addPhoneRow() {
		DashedLine dashedLine = new DashedLine(activity, null);
		LinearLayout.LayoutParams dashedLineParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 2);
		dashedLineParams.gravity = Gravity.CENTER_VERTICAL;
		dashedLineParams.topMargin = 5;
		dashedLineParams.bottomMargin = 5;
		dashedLine.setLayoutParams(dashedLineParams);
		phoneContainer.addView(dashedLine);

		LinearLayout typeLayout = new LinearLayout(activity);
		typeLayout.setGravity(Gravity.CENTER_VERTICAL);
		typeLayout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams typeLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		typeLayout.setLayoutParams(typeLayoutParams);
		phoneContainer.addView(typeLayout);

		TextView typeTextView = new TextView(activity);
		typeTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		// New rows use the generic phone label, not a type-specific one.
		typeTextView.setText(ResourceHolder.resources.getString(R.string.phone));
		typeTextView.setTextColor(ResourceHolder.resources.getColor(
				R.drawable.color_about_title));
		typeTextView.setWidth(itemWidth);
		typeTextView.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		labelParams.topMargin = 10;
		labelParams.bottomMargin = 10;
		typeTextView.setLayoutParams(labelParams);
		typeLayout.addView(typeTextView);

		VerticalLine verticalLine2 = new VerticalLine(activity, null);
		LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT);
		lineParams.leftMargin = 5;
		lineParams.rightMargin = 5;
		verticalLine2.setLayoutParams(lineParams);
		typeLayout.addView(verticalLine2);

		RelativeLayout contentRelativeLayout2 = new RelativeLayout(activity);
		contentRelativeLayout2.setGravity(Gravity.CENTER_VERTICAL);
		RelativeLayout.LayoutParams relativeLayoutParams2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		contentRelativeLayout2.setLayoutParams(relativeLayoutParams2);
		typeLayout.addView(contentRelativeLayout2);

		EditText contentEditText2 = new EditText(activity);
		contentEditText2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		contentEditText2.setBackgroundDrawable(null);
		contentEditText2.setTextColor(ResourceHolder.resources.getColor(
				R.drawable.color_smart_tools_items_text));
		contentEditText2.setHint(ResourceHolder.resources.getString(
				R.string.input_phone_number));
		// Unlike rebuilt rows, no key listener is set first, but the same 15-character and digit
		// filters apply.
		contentEditText2.setInputType(InputType.TYPE_CLASS_PHONE);
		contentEditText2.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15), new DigitsKeyListener(true, true)});
		// The watcher gets only the edit, since there is no original entry to refer to.
		contentEditText2.addTextChangedListener(new FirstFieldTextWatcher(this, contentEditText2));
		RelativeLayout.LayoutParams editParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		editParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
		contentEditText2.setLayoutParams(editParams);
		contentRelativeLayout2.addView(contentEditText2);

		ImageButton removeButton2 = new ImageButton(activity);
		// The remove listener gets the edit, its row and the separator, like the delete buttons on
		// rebuilt rows.
		removeButton2.setOnClickListener(new FirstFieldRemoveListener(this, contentEditText2, typeLayout, dashedLine));
		removeButton2.setImageDrawable(ResourceHolder.resources.getDrawable(
				R.drawable.delete));
		removeButton2.setBackgroundDrawable(null);
		RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		buttonParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
		removeButton2.setLayoutParams(buttonParams);
		contentRelativeLayout2.addView(removeButton2);
	}

	/**
	 * Appends an empty email row to the current emailContainer, storing nothing in emailItems;
	 * emailContainer is set only by rebuildItems.
	 */
	public void addEmailRow() {
		DashedLine dashedLine = new DashedLine(activity, null);
		LinearLayout.LayoutParams dashedLineParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 2);
		dashedLineParams.gravity = Gravity.CENTER_VERTICAL;
		dashedLineParams.topMargin = 5;
		dashedLineParams.bottomMargin = 5;
		dashedLine.setLayoutParams(dashedLineParams);
		emailContainer.addView(dashedLine);

		LinearLayout typeLayout2 = new LinearLayout(activity);
		typeLayout2.setGravity(Gravity.CENTER_VERTICAL);
		typeLayout2.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams typeLayoutParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		typeLayout2.setLayoutParams(typeLayoutParams2);
		emailContainer.addView(typeLayout2);

		TextView typeTextView2 = new TextView(activity);
		typeTextView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		typeTextView2.setText(ResourceHolder.resources.getString(
				R.string.email));
		typeTextView2.setTextColor(ResourceHolder.resources.getColor(
				R.drawable.color_about_title));
		typeTextView2.setWidth(itemWidth);
		typeTextView2.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		labelParams.topMargin = 10;
		labelParams.bottomMargin = 10;
		typeTextView2.setLayoutParams(labelParams);
		typeLayout2.addView(typeTextView2);

		VerticalLine verticalLine = new VerticalLine(activity, null);
		LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT);
		lineParams.leftMargin = 5;
		lineParams.rightMargin = 5;
		verticalLine.setLayoutParams(lineParams);
		typeLayout2.addView(verticalLine);

		RelativeLayout contentRelativeLayout3 = new RelativeLayout(activity);
		contentRelativeLayout3.setGravity(Gravity.CENTER_VERTICAL);
		RelativeLayout.LayoutParams relativeLayoutParams3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		contentRelativeLayout3.setLayoutParams(relativeLayoutParams3);
		typeLayout2.addView(contentRelativeLayout3);

		EditText contentEditText3 = new EditText(activity);
		contentEditText3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		contentEditText3.setTextColor(ResourceHolder.resources.getColor(
				R.drawable.color_smart_tools_items_text));
		contentEditText3.setHint(ResourceHolder.resources.getString(
				R.string.input_email));
		contentEditText3.setBackgroundDrawable(null);
		contentEditText3.setGravity(Gravity.CENTER_VERTICAL);
		contentEditText3.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		// Same 64-character cap as rebuilt rows, but filtered by FriendCardNewEmailKeyListener.
		contentEditText3.setFilters(new InputFilter[]{new InputFilter.LengthFilter(64), new FriendCardNewEmailKeyListener(this)});

		contentEditText3.addTextChangedListener(new SecondFieldTextWatcher(this, contentEditText3));
		RelativeLayout.LayoutParams editParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		editParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
		contentEditText3.setLayoutParams(editParams);
		contentRelativeLayout3.addView(contentEditText3);

		ImageButton removeButton = new ImageButton(activity);
		// This remove listener gets the row and its separator but not the edit.
		removeButton.setOnClickListener(new SecondFieldRemoveListener(this, typeLayout2, dashedLine));
		removeButton.setImageDrawable(ResourceHolder.resources.getDrawable(
				R.drawable.delete));
		removeButton.setBackgroundDrawable(null);
		RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		buttonParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
		removeButton.setLayoutParams(buttonParams);
		contentRelativeLayout3.addView(removeButton);
	}

	/**
	 * Runs when the user leaves the screen: it asks whether to save if anything changed, otherwise
	 * it leaves at once.
	 */
	public final void confirmExit() {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		// The keyboard is hidden first, using the title's window token, so it does not stay over
		// the dialog or the next page.
		imm.hideSoftInputFromWindow(titleView.getWindowToken(), 0);
		if (hasChanges()) {
			// "Save" uses a SubmitDismissListener and "undo" a DismissConfirmDialogClickListener,
			// both holding this editor.
			this.confirmDialog = PopupDialogs.buildDualButtonDialog(activity, ResourceHolder.resources.getString(
					R.string.ask_save),
					ResourceHolder.resources.getString(R.string.ask_save_content),
					ResourceHolder.resources.getString(R.string.save),
					new SubmitDismissListener(this),
					ResourceHolder.resources.getString(R.string.undo),
					new DismissConfirmDialogClickListener(this));
			// Any dismissal, by either button, runs ReturnDismissListener.
			this.confirmDialog.setOnDismissListener(new ReturnDismissListener(this));
			// Neither the back key nor an outside tap closes the dialog, so one of its two buttons
			// must be chosen.
			this.confirmDialog.setCancelable(false);
			this.confirmDialog.setCanceledOnTouchOutside(false);
			this.confirmDialog.show();
		} else {
			// With nothing changed, switchPage is called with 0 and the value returned by
			// popPageId, and no dialog is shown.
			this.activity.switchPage(0, this.activity.popPageId());
		}

	}
}
