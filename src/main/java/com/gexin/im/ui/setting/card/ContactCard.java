/*
 * Shows one contact's profile card. createView inflates the card layout and caches its views, and
 * setUserId picks whose card it is. setCurrentPage(0) then loads that user's VCard from
 * UserProfileStore and fills the card: it hides every section and row whose field is empty, loads
 * the avatar through loadAvatar, and rebuilds the phone and e-mail rows in code through
 * buildDetailRows on each call. setCurrentPage(9) instead writes the titles from
 * ResourceHolder.resources into the cached header views. createView has to run first, because
 * every view field stays null until it does, and userId is read by the profile, image and phone
 * lookups.
 */
package com.gexin.im.ui.setting.card;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gexin.im.DashedLine;
import com.gexin.im.GexinMainActivity;
import com.gexin.im.R;
import com.gexin.im.VerticalLine;
import com.gexin.im.ui.AppConfig;
import com.gexin.im.ui.DialogHelper;
import com.gexin.im.ui.IndicatorView;

import im.gexin.talk.contact2.ResourceHolder;
import im.gexin.talk.contact2.SortedContactSearcher;
import im.gexin.talk.contact2.UserProfileStore;
import im.gexin.talk.contact.Conversation;
import im.gexin.talk.contact.VCard;

import java.io.IOException;
import java.io.InputStream;

/**
 * Card page that the activity switches to. All view fields are filled by createView, and all
 * contact data is refreshed by setCurrentPage rather than by show or hide.
 */
public class ContactCard implements IndicatorView {

	/**
	 * Root of the inflated card_online layout; it is what createView returns and what
	 * getIndicatorView hands back, and it stays null until createView runs.
	 */
	private RelativeLayout cardRoot;
	private ImageView photoView;
	private TextView contactNameView;
	
	private TextView contactInfoTitle;
	private LinearLayout contactInfoView;
	private TextView personInfoTitle;
	private LinearLayout personInfoView;
	/**
	 * Profile shown by the last setCurrentPage(0), or null when the store had no profile for
	 * userId; it is public, so other objects can read it.
	 */
	public VCard currentContact;
	/**
	 * Both the key for the profile and avatar lookups and the number shown on the first phone row,
	 * so it must be set before setCurrentPage(0).
	 */
	String userId;
	
	/**
	 * Each personal or chat row has a container that is hidden as a whole when its field is empty,
	 * so its title and text never show alone.
	 */
	private LinearLayout genderLayout;
	private LinearLayout birthdayLayout;
	private LinearLayout hometownLayout;
	private LinearLayout locationLayout;
	private LinearLayout schoolLayout;
	private LinearLayout companyLayout;
	private LinearLayout chatsLayout;
	private LinearLayout weiboLayout;
	private LinearLayout msnLayout;
	private LinearLayout qqLayout;
	private LinearLayout gtalkLayout;
	private LinearLayout remarkLayout;
	
	/**
	 * Dashed dividers between the chat rows; their visibility is set alongside the rows in
	 * setCurrentPage(0).
	 */
	private DashedLine msnLine;
	private DashedLine qqLine;
	private DashedLine gtalkLine;
	
	/**
	 * Dashed dividers between the personal info rows; each is hidden or shown together with the
	 * row named after it.
	 */
	private DashedLine birthdayLine;
	private DashedLine hometownLine;
	private DashedLine locationLine;
	private DashedLine schoolLine;
	private DashedLine companyLine;
	
	
	private TextView titleView;
	
	/**
	 * Value views filled from the VCard in setCurrentPage(0); the matching title views below get
	 * their text only in setCurrentPage(9).
	 */
	private TextView genderText;
	private TextView birthdayText;
	private TextView hometownText;
	private TextView locationText;
	private TextView schoolText;
	private TextView companyText;
	private TextView chatsText;
	private TextView weiboText;
	private TextView msnText;
	private TextView qqText;
	private TextView gtalkText;
	private TextView remarkText;
	/**
	 * Holds the note text itself, while remarkText is the section heading above it.
	 */
	private TextView remarkContent;
	
	/**
	 * Dialog built by showProgress and kept in this public field.
	 */
	public ProgressDialog progressDialog;
	
	
	/**
	 * Row titles that setCurrentPage(9) fills from the label strings.
	 */
	private TextView remarkTitle;
	private TextView genderTitle;
	private TextView birthdayTitle;
	private TextView hometownTitle;
	private TextView locationTitle;
	private TextView schoolTitle;
	private TextView companyTitle;
	private TextView weiboTitle;
	private TextView msnTitle;
	private TextView qqTitle;
	private TextView gtalkTitle;
	
	/**
	 * Used as the Context for every view that buildDetailRows creates, and for switching pages
	 * when no profile is found.
	 */
	GexinMainActivity activity;
	//put title onto header text view
	String cardOnlineLabel;
	/**
	 * Label strings read from ResourceHolder.resources in createView and again in
	 * setCurrentPage(9); only the second read is copied into views.
	 */
	String contactInfoLabel;
	String personInfoLabel;
	String genderLabel;
	String birthdayLabel;
	String hometownLabel;
	String locationLabel;
	String schoolLabel;
	String companyLabel;
	String chatsLabel;
	String weiboLabel;
	String msnLabel;
	String qqLabel;
	String gtalkLabel;
	String remarkLabel;
	String noteLabel;

	
	/**
	 * Only keeps the activity; no views exist until createView is called.
	 */
	public ContactCard(GexinMainActivity activity) {
		this.activity = activity;
	}
	
	
	/**
	 * Returns null until createView has run.
	 */
	@Override
	public View getIndicatorView() {
		return cardRoot;
	}

	/**
	 * Inflates the card and caches every view that setCurrentPage later fills or hides. It has to
	 * run before setCurrentPage, whose cases dereference these fields without null checks.
	 */
	public View createView(Context context) {
		
		// The labels are only stored here; the title views keep the text from the layout until
		// setCurrentPage(9) applies them.
		cardOnlineLabel = ResourceHolder.resources.getString(R.string.card_online);
		contactInfoLabel = ResourceHolder.resources.getString(R.string.contact_info);//contactinfo
		personInfoLabel = ResourceHolder.resources.getString(R.string.person_info);//personinfo
		genderLabel = ResourceHolder.resources.getString(R.string.gender);//gender
		birthdayLabel = ResourceHolder.resources.getString(R.string.date_of_birth);//birthday
		hometownLabel = ResourceHolder.resources.getString(R.string.hometown);//hometown
		locationLabel = ResourceHolder.resources.getString(R.string.location);//location
		schoolLabel = ResourceHolder.resources.getString(R.string.school);//school
		companyLabel = ResourceHolder.resources.getString(R.string.company);//company
		chatsLabel = ResourceHolder.resources.getString(R.string.chats);//chats
		weiboLabel = ResourceHolder.resources.getString(R.string.sina_weibo);//weibo
		msnLabel = ResourceHolder.resources.getString(R.string.msn);//msn
		qqLabel = ResourceHolder.resources.getString(R.string.qq);//qq
		gtalkLabel = ResourceHolder.resources.getString(R.string.gtalk);//gtalk
		remarkLabel = ResourceHolder.resources.getString(R.string.remark);//remark
		noteLabel = ResourceHolder.resources.getString(R.string.remark);//note
		
		
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflating with a null parent means the root's layout_ attributes from the XML are not
		// applied until a parent adds the view.
		cardRoot = (RelativeLayout)inflater.inflate(R.layout.card_online, null);
	
		titleView = (TextView)cardRoot.findViewById(R.id.friend_card);
	
		ImageButton backBtn = (ImageButton)cardRoot.findViewById(R.id.back);
		// The back button's behaviour is owned by PickContactClickListener, which gets this card.
		backBtn.setOnClickListener(new PickContactClickListener(this));
		
		photoView = (ImageView)cardRoot.findViewById(R.id.friend_photo_image);
		contactNameView = (TextView)cardRoot.findViewById(R.id.contact_name_view);
		
		contactInfoTitle = (TextView)cardRoot.findViewById(R.id.contact_info_textview);
		contactInfoView = (LinearLayout)cardRoot.findViewById(R.id.contact_info_view);
		personInfoTitle = (TextView)cardRoot.findViewById(R.id.person_info_textview);
		personInfoView = (LinearLayout)cardRoot.findViewById(R.id.person_info_view);
		
		genderLayout = (LinearLayout)cardRoot.findViewById(R.id.gender_layout);
		genderTitle = (TextView)cardRoot.findViewById(R.id.gender_title);
		genderText = (TextView)cardRoot.findViewById(R.id.gender_text);
		birthdayLayout = (LinearLayout)cardRoot.findViewById(R.id.birthday_layout);
		birthdayTitle = (TextView)cardRoot.findViewById(R.id.birthday_title);
		birthdayText = (TextView)cardRoot.findViewById(R.id.birthday_text);
		hometownLayout = (LinearLayout)cardRoot.findViewById(R.id.hometown_layout);
		hometownTitle = (TextView)cardRoot.findViewById(R.id.hometown_title);
		hometownText = (TextView)cardRoot.findViewById(R.id.hometown_text);
		locationLayout = (LinearLayout)cardRoot.findViewById(R.id.location_layout);
		locationTitle = (TextView)cardRoot.findViewById(R.id.location_title);
		locationText = (TextView)cardRoot.findViewById(R.id.location_text);
		schoolLayout = (LinearLayout)cardRoot.findViewById(R.id.school_layout);
		schoolTitle = (TextView)cardRoot.findViewById(R.id.school_title);
		schoolText = (TextView)cardRoot.findViewById(R.id.school_text);
		companyLayout = (LinearLayout)cardRoot.findViewById(R.id.company_layout);
		companyTitle = (TextView)cardRoot.findViewById(R.id.company_title);
		companyText = (TextView)cardRoot.findViewById(R.id.company_text);
		
		chatsLayout = (LinearLayout)cardRoot.findViewById(R.id.chats_info_view);
		chatsText = (TextView)cardRoot.findViewById(R.id.chats_textview);
		weiboLayout = (LinearLayout)cardRoot.findViewById(R.id.weibo_layout);
		weiboTitle = (TextView)cardRoot.findViewById(R.id.sina_weibo_title);
		weiboText = (TextView)cardRoot.findViewById(R.id.sina_weibo_text);
		msnLayout = (LinearLayout)cardRoot.findViewById(R.id.msn_layout);
		msnTitle = (TextView)cardRoot.findViewById(R.id.msn_title);
		msnText = (TextView)cardRoot.findViewById(R.id.msn_text);
		qqLayout = (LinearLayout)cardRoot.findViewById(R.id.qq_layout);
		qqTitle = (TextView)cardRoot.findViewById(R.id.qq_title);
		qqText = (TextView)cardRoot.findViewById(R.id.qq_text);
		gtalkLayout = (LinearLayout)cardRoot.findViewById(R.id.gtalk_layout);
		gtalkTitle = (TextView)cardRoot.findViewById(R.id.gtalk_title);
		gtalkText = (TextView)cardRoot.findViewById(R.id.gtalk_text);
		
		remarkLayout = (LinearLayout)cardRoot.findViewById(R.id.remark_info_view);
		remarkText = (TextView)cardRoot.findViewById(R.id.remark_textview);
		remarkTitle = (TextView)cardRoot.findViewById(R.id.remark_title);
		remarkContent = (TextView)cardRoot.findViewById(R.id.remark_text);
		
		// Dividers are looked up by id like the rows, so each row and divider pair can be toggled
		// together later.
		msnLine = (DashedLine)cardRoot.findViewById(R.id.msn_line);
		qqLine = (DashedLine)cardRoot.findViewById(R.id.qq_line);
		gtalkLine = (DashedLine)cardRoot.findViewById(R.id.gtalk_line);
		
		
		birthdayLine = (DashedLine)cardRoot.findViewById(R.id.birthday_line);
		hometownLine = (DashedLine)cardRoot.findViewById(R.id.hometown_line);
		locationLine = (DashedLine)cardRoot.findViewById(R.id.location_line);
		schoolLine = (DashedLine)cardRoot.findViewById(R.id.school_line);
		companyLine = (DashedLine)cardRoot.findViewById(R.id.company_line);
		
		// The same root is kept in cardRoot for getIndicatorView.
		return cardRoot;
	}
	
	/**
	 * No work on show or hide; the content changes only through setCurrentPage.
	 */
	@Override
	public void show() {
	}

	@Override
	public void hide() {
	}

	/**
	 * Page 0 loads and renders the contact, and page 9 refreshes the label texts; any other page
	 * value does nothing.
	 */
	@Override
	public void setCurrentPage(int page) {
		switch(page) {
		case 0:
			// Reloaded on every call, so the card always reflects the store rather than a cached
			// VCard.
			currentContact = UserProfileStore.getInstance().loadProfile(userId, false);
			//no profile for this user: go back to the previous page
			if(currentContact == null) {
				// The break leaves every view holding whatever the previous contact put there.
				activity.switchPage(0, activity.popPageId());
				break ;
			}
			//load the image
			loadAvatar();
			//nickname
			StringBuffer buffer = new StringBuffer();
			// Nickname first, then the full name in brackets; for example "Ann" and "Ann Lee" give
			// "Ann(Ann Lee)", only "Ann Lee" gives "(Ann Lee)", and both empty give an empty name.
			if(currentContact.nickname != null && !"".equals(currentContact.nickname)) {
				buffer.append(currentContact.nickname);
			}
			if(currentContact.fullName != null && !"".equals(currentContact.fullName)) {
				buffer.append("(").append(currentContact.fullName).append(")");
			}
			contactNameView.setText(buffer.toString());
			// Phone and e-mail rows are rebuilt before the sections below are toggled; this call
			// is independent of the visibility work that follows.
			buildDetailRows(currentContact);
			
			//personal info properties
			String[] genderArray = ResourceHolder.resources.getStringArray(R.array.gender_items);
			// The personal section and its heading are hidden only when gender is 0 and birthday,
			// hometown, location, school and the first organization name are all null or empty;
			// the same tests are then repeated row by row.
			if(currentContact.gender == 0 && (currentContact.birthday == null || "".equals(currentContact.birthday)) &&
					(currentContact.hometown == null || "".equals(currentContact.hometown)) 
					&& (currentContact.location == null || "".equals(currentContact.location))
					&& (currentContact.school == null || "".equals(currentContact.school))
					&& (currentContact.organizations == null || currentContact.organizations.length == 0 
					|| "".equals(currentContact.organizations[0][0]))){
				personInfoView.setVisibility(View.GONE);
				personInfoTitle.setVisibility(View.GONE);
			}
			else {
				personInfoView.setVisibility(View.VISIBLE);
				personInfoTitle.setVisibility(View.VISIBLE);
				
				
				//gender
				if(currentContact.gender == 0) {
					// A gender of 0 hides the gender row; any other value is used directly as an
					// index into the gender_items array.
					genderLayout.setVisibility(View.GONE);
					birthdayLine.setVisibility(View.GONE);
				}
				else { 
					genderLayout.setVisibility(View.VISIBLE);
					birthdayLine.setVisibility(View.VISIBLE);
					genderText.setText(currentContact.gender!= 0 ? genderArray[currentContact.gender] : "");
				}
				//birthday
				if(currentContact.birthday == null || "".equals(currentContact.birthday)) {
					// Birthday, hometown, location and school follow one rule: null or "" hides
					// both the row and its dashed line, and anything else shows both and sets the
					// text.
					birthdayLayout.setVisibility(View.GONE);
					birthdayLine.setVisibility(View.GONE);
				} else {
					birthdayLayout.setVisibility(View.VISIBLE);
					birthdayLine.setVisibility(View.VISIBLE);
					birthdayText.setText(currentContact.birthday);
				}
				//hometown
				if(currentContact.hometown == null || "".equals(currentContact.hometown)) {
					hometownLayout.setVisibility(View.GONE);
					hometownLine.setVisibility(View.GONE);
				} else {
					hometownLine.setVisibility(View.VISIBLE);
					hometownLayout.setVisibility(View.VISIBLE);
					hometownText.setText(currentContact.hometown);
				}
				//location
				if(currentContact.location == null || "".equals(currentContact.location)) {
					locationLayout.setVisibility(View.GONE);
					locationLine.setVisibility(View.GONE);
				} else {
					locationLine.setVisibility(View.VISIBLE);
					locationLayout.setVisibility(View.VISIBLE);
					locationText.setText(currentContact.location);
				}
				//school
				if(currentContact.school == null || "".equals(currentContact.school)) {
					schoolLayout.setVisibility(View.GONE);
					schoolLine.setVisibility(View.GONE);
				} else {
					schoolLine.setVisibility(View.VISIBLE);
					schoolLayout.setVisibility(View.VISIBLE);
					schoolText.setText(currentContact.school);
				}
				//company	
				if(currentContact.organizations == null || currentContact.organizations.length ==0
						 || "".equals(currentContact.organizations[0][0])) {
					// Only the first organization's first entry is shown as the company; further
					// organizations are not displayed.
					companyLayout.setVisibility(View.GONE);
					companyLine.setVisibility(View.GONE);
				} else {
					companyLine.setVisibility(View.VISIBLE);
					companyLayout.setVisibility(View.VISIBLE);
					companyText.setText(currentContact.organizations[0][0]);
				}
			}
			//chats info properties
			if((currentContact.weibo == null || "".equals(currentContact.weibo)) &&
				(currentContact.msn == null || "".equals(currentContact.msn))&&
				(currentContact.qq == null || "".equals(currentContact.qq)) &&
				(currentContact.gtalk == null || "".equals(currentContact.gtalk))) {
				// The chat section and its heading are hidden only when weibo, MSN, QQ and gtalk
				// are all null or empty.
				chatsLayout.setVisibility(View.GONE);
				chatsText.setVisibility(View.GONE);
			} else {
				chatsLayout.setVisibility(View.VISIBLE);
				chatsText.setVisibility(View.VISIBLE);

				//weibo
				if(currentContact.weibo == null || "".equals(currentContact.weibo)) {
					// Each chat row is hidden when its field is empty. The dividers are set in the
					// order weibo, MSN, QQ, gtalk, and a later branch can change a line set by an
					// earlier one; for example, the MSN branch sets qqLine and the QQ branch then
					// sets it again.
					weiboLayout.setVisibility(View.GONE);
					msnLine.setVisibility(View.GONE);
				} else {
					weiboLayout.setVisibility(View.VISIBLE);
					msnLine.setVisibility(View.GONE);
					weiboText.setText(currentContact.weibo);
				}
				//msn
				if(currentContact.msn == null || "".equals(currentContact.msn)) {
					msnLine.setVisibility(View.GONE);
					msnLayout.setVisibility(View.GONE);
				} else {
					msnLine.setVisibility(View.VISIBLE);
					qqLine.setVisibility(View.GONE);
					msnLayout.setVisibility(View.VISIBLE);
					msnText.setText(currentContact.msn);
				}
				//qq
				if(currentContact.qq == null || "".equals(currentContact.qq)) {
					qqLayout.setVisibility(View.GONE);
					qqLine.setVisibility(View.GONE);
				} else {
					qqLine.setVisibility(View.VISIBLE);
					gtalkLine.setVisibility(View.GONE);
					qqLayout.setVisibility(View.VISIBLE);
					qqText.setText(currentContact.qq);
				}
				//gtalk
				if(currentContact.gtalk == null || "".equals(currentContact.gtalk)) {
					gtalkLayout.setVisibility(View.GONE);
					gtalkLine.setVisibility(View.GONE);
					
				} else {
					qqLine.setVisibility(View.VISIBLE);
					gtalkLine.setVisibility(View.VISIBLE);
					gtalkLayout.setVisibility(View.VISIBLE);
					gtalkText.setText(currentContact.gtalk);
				}
			}
			// The note section's heading and container are hidden or shown together; remarkContent
			// gets the note text.
			if(currentContact.note == null || "".equals(currentContact.note)) {
				remarkText.setVisibility(View.GONE);
				remarkLayout.setVisibility(View.GONE);
			} else {
				remarkLayout.setVisibility(View.VISIBLE);
				remarkText.setVisibility(View.VISIBLE);
				remarkContent.setText(currentContact.note);
			}
			break;
		// Re-reads every label and copies it into the headers and row titles, so the visible
		// titles match what ResourceHolder.resources returns at this call.
		case 9:
			cardOnlineLabel = ResourceHolder.resources.getString(R.string.card_online);
			contactInfoLabel = ResourceHolder.resources.getString(R.string.contact_info);//contactinfo
			personInfoLabel = ResourceHolder.resources.getString(R.string.person_info);//personinfo
			genderLabel = ResourceHolder.resources.getString(R.string.gender);//gender
			birthdayLabel = ResourceHolder.resources.getString(R.string.date_of_birth);//birthday
			hometownLabel = ResourceHolder.resources.getString(R.string.hometown);//hometown
			locationLabel = ResourceHolder.resources.getString(R.string.location);//location
			schoolLabel = ResourceHolder.resources.getString(R.string.school);//school
			companyLabel = ResourceHolder.resources.getString(R.string.company);//company
			chatsLabel = ResourceHolder.resources.getString(R.string.chats);//chats
			weiboLabel = ResourceHolder.resources.getString(R.string.sina_weibo);//weibo
			msnLabel = ResourceHolder.resources.getString(R.string.msn);//msn
			qqLabel = ResourceHolder.resources.getString(R.string.qq);//qq
			gtalkLabel = ResourceHolder.resources.getString(R.string.gtalk);//gtalk
			remarkLabel = ResourceHolder.resources.getString(R.string.remark);//remark
			noteLabel = ResourceHolder.resources.getString(R.string.remark);//note
			
			titleView.setText(cardOnlineLabel);
			contactInfoTitle.setText(contactInfoLabel);
			
			personInfoTitle.setText(personInfoLabel);
			
			
			genderTitle.setText(genderLabel);
			birthdayTitle.setText(birthdayLabel);
			hometownTitle.setText(hometownLabel);
			locationTitle.setText(locationLabel);
			schoolTitle.setText(schoolLabel);
			companyTitle.setText(companyLabel);
			
			chatsText.setText(chatsLabel);
			weiboTitle.setText(weiboLabel);
			msnTitle.setText(msnLabel);
			qqTitle.setText(qqLabel);
			gtalkTitle.setText(gtalkLabel);
			
			// The section heading and the row title both come from the same remark string.
			remarkText.setText(remarkLabel);
			remarkTitle.setText(noteLabel);
			break;
		}
	}

	/**
	 * Must be called before setCurrentPage(0), because the profile, avatar and phone lookups all
	 * read this value.
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	
	/**
	 * Falls back to avatar_normal both when no image stream exists for userId and when decoding
	 * returns null. The bitmap is scaled to AppConfig.avatarWidth by AppConfig.avatarHeight (the avatar_normal size).
	 */
	public void loadAvatar() {
		// A null stream means no stored image, and the default avatar is used.
		InputStream iconStream = UserProfileStore.getInstance().openImage(userId);
		if(iconStream != null) {
			Bitmap bitmap;
			try {
				// The stream is closed in finally, so it is released even if decoding throws; an
				// IOException from close is ignored.
				bitmap = DialogHelper.decodeScaledBitmap(iconStream, AppConfig.avatarWidth, AppConfig.avatarHeight);
			} finally {
				try { iconStream.close(); } catch (IOException e) { }
			}
			// A null result from decoding also falls back to the default avatar rather than
			// leaving the previous contact's image.
			if(bitmap == null) 
				photoView.setImageResource(R.drawable.avatar_normal);
			else 
				photoView.setImageBitmap(bitmap);
		}
		else photoView.setImageResource(R.drawable.avatar_normal);
	}
	
	
	//builds the phone and e-mail rows of the contact info section
	private void buildDetailRows(VCard contact) {
		// Clears the rows from the previous call first; without this, each setCurrentPage(0) would
		// append another copy of the rows.
		contactInfoView.removeAllViews();
		
		// The full name, or "" when it is missing, is passed to the SMS listener of the main row.
		String note = (contact.fullName == null ? "" : contact.fullName);
		// Looks up the conversation by userId, since userId is the number shown on the first row.
		Conversation cc = SortedContactSearcher.getInstance().getContactByPhone(userId);
		
		int row, bottomRowId, phoneTypeId, phoneNumId, dialId, vlineId, sendSmsId;
		DashedLine dline;
		
		// First row: the main number, built from userId, always appears, even when the VCard has
		// no phones.
		RelativeLayout layout = new RelativeLayout(activity);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setLayoutParams( new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		
		contactInfoView.addView(layout);
		
		bottomRowId = row = 1;
		
		// Left-hand block holding the type label above the number; the buttons are placed
		// separately on the right of the same row layout.
		RelativeLayout rl = new RelativeLayout(activity);
		rl.setId(row++);
		rl.setGravity(Gravity.CENTER_VERTICAL);
		RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rllp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rl.setLayoutParams(rllp);
		layout.addView(rl);
		
		TextView tv = new TextView(activity);
		phoneTypeId = row++;
		tv.setId(phoneTypeId);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
		tv.setText(ResourceHolder.resources.getString(R.string.phone));
		tv.setTextColor(ResourceHolder.resources.getColor(R.drawable.color_about_title));
		rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rllp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// Margins here are raw pixels, while the text sizes are in dip.
		rllp.leftMargin = 10; rllp.topMargin = 5;
		tv.setLayoutParams(rllp);
		rl.addView(tv);
		
		tv = new TextView(activity);
		phoneNumId = row++;
		tv.setId(phoneNumId);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
		tv.setText(userId);
		tv.setTextColor(ResourceHolder.resources.getColor(R.drawable.color_smart_tools_items_text));
		rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// BELOW puts the number under the type label inside the left block.
		rllp.addRule(RelativeLayout.BELOW, phoneTypeId);
		rllp.leftMargin = 10; rllp.topMargin = 5;
		tv.setLayoutParams(rllp);
		rl.addView(tv);
		
		ImageButton button = new ImageButton(activity);
		dialId = row++;
		button.setId(dialId);
		button.setBackgroundResource(R.drawable.call_button);
		rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// vlineId is assigned here before the line exists; RelativeLayout resolves LEFT_OF by id
		// during layout, so the rule can name a sibling that is added later.
		rllp.addRule(RelativeLayout.LEFT_OF, vlineId=(row++));
		rllp.addRule(RelativeLayout.CENTER_VERTICAL);
		button.setLayoutParams(rllp);
		// The main row's dial button uses DialClickListener with only this card, unlike extra
		// rows, which pass their own number.
		button.setOnClickListener(new DialClickListener(this));
		layout.addView(button);
		
		VerticalLine vline = new VerticalLine(activity, null);
		vline.setId(vlineId);
		rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The right-hand chain is laid out from the edge inward: the SMS button is aligned to the
		// parent's right, the vertical line sits left of it, and the dial button sits left of the
		// line.
		rllp.addRule(RelativeLayout.LEFT_OF, sendSmsId=(row++));
		rllp.addRule(RelativeLayout.CENTER_VERTICAL);
		rllp.leftMargin = 15;
		rllp.rightMargin = 15;
		// The divider is 1 pixel wide and as tall as the avatar_bg_unsel drawable's intrinsic
		// height.
		vline.setSize(1, ResourceHolder.resources.getDrawable(R.drawable.avatar_bg_unsel).getIntrinsicHeight());
		vline.setLayoutParams(rllp);
		layout.addView(vline);
		
		button = new ImageButton(activity);
		button.setId(sendSmsId);
		button.setBackgroundResource(R.drawable.sms_button);
		rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rllp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rllp.addRule(RelativeLayout.CENTER_VERTICAL);
		rllp.rightMargin = 10;
		button.setLayoutParams(rllp);
		// The SMS button gets the conversation and the full name found above.
		button.setOnClickListener(new ContactClickListener(this, cc, note));
		layout.addView(button);
		
		// Extra phone rows: each entry is read as phone[0] for the number and phone[1] for the
		// type passed to DialogHelper.phoneTypeLabel.
		if(contact != null && contact.phones != null && contact.phones.length > 0) {
			for(String[] phone : contact.phones) {
				// The main number is already the first row, taken from userId, so an equal entry
				// would be a duplicate.
				if(phone[0] == null || userId.equals(phone[0])) continue;//skip empty numbers and the main number
				note = (contact.fullName == null ? "" : contact.fullName);
				cc = SortedContactSearcher.getInstance().getContactByPhone(userId);
				
				// Restarts ids at 1 for this row; for example, the second row again uses ids 1 to
				// 6, within its own layout.
				row = bottomRowId;
				
				dline = new DashedLine(activity, null);
				// Separator 2 pixels high, with 5-pixel margins, added to the info list before
				// each extra row.
				LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 2);
				llp.gravity = Gravity.CENTER_VERTICAL;
				llp.topMargin = 5; llp.bottomMargin = 5;
				dline.setLayoutParams(llp);
				contactInfoView.addView(dline);
				
				layout = new RelativeLayout(activity);
				layout.setGravity(Gravity.CENTER_VERTICAL);
				layout.setLayoutParams( new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 
						RelativeLayout.LayoutParams.WRAP_CONTENT));
				
				contactInfoView.addView(layout);
				
				rl = new RelativeLayout(activity);
				rl.setId(row++);
				rl.setGravity(Gravity.CENTER_VERTICAL);
				// Unlike the main row, this left block is MATCH_PARENT wide.
				rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				rl.setLayoutParams(rllp);
				layout.addView(rl);
				
				tv = new TextView(activity);
				phoneTypeId = row++;
				tv.setId(phoneTypeId);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
				// The type label comes from DialogHelper.phoneTypeLabel for phone[1].
				tv.setText(DialogHelper.phoneTypeLabel(phone[1]));
				tv.setTextColor(ResourceHolder.resources.getColor(R.drawable.color_about_title));
				rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				rllp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				rllp.leftMargin = 10; rllp.topMargin = 5;
				tv.setLayoutParams(rllp);
				rl.addView(tv);
				
				tv = new TextView(activity);
				phoneNumId = row++;
				tv.setId(phoneNumId);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
				tv.setText(phone[0]);
				tv.setTextColor(ResourceHolder.resources.getColor(R.drawable.color_smart_tools_items_text));
				rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				rllp.addRule(RelativeLayout.BELOW, phoneTypeId);
				rllp.leftMargin = 10; rllp.topMargin = 5;
				tv.setLayoutParams(rllp);
				rl.addView(tv);
				
				button = new ImageButton(activity);
				dialId = row++;
				button.setId(dialId);
				button.setBackgroundResource(R.drawable.call_button);
				rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				rllp.addRule(RelativeLayout.LEFT_OF, vlineId=(row++));
				rllp.addRule(RelativeLayout.CENTER_VERTICAL);
				button.setLayoutParams(rllp);
				// Extra rows pass their own number to CallClickListener.
				button.setOnClickListener(new CallClickListener(this, phone[0]));
				layout.addView(button);
				
				vline = new VerticalLine(activity, null);
				vline.setId(vlineId);
				rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				rllp.addRule(RelativeLayout.LEFT_OF, sendSmsId=(row++));
				rllp.addRule(RelativeLayout.CENTER_VERTICAL);
				rllp.leftMargin = 15;
				rllp.rightMargin = 15;
				vline.setSize(1, ResourceHolder.resources.getDrawable(R.drawable.avatar_bg_unsel).getIntrinsicHeight());
				vline.setLayoutParams(rllp);
				layout.addView(vline);
				
				button = new ImageButton(activity);
				button.setId(sendSmsId);
				button.setBackgroundResource(R.drawable.sms_button);
				rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				rllp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				rllp.addRule(RelativeLayout.CENTER_VERTICAL);
				rllp.rightMargin = 10;
				button.setLayoutParams(rllp);
				// The SMS listener here receives the row's number as well as the conversation and
				// the name.
				button.setOnClickListener(new ContactOrPhoneClickListener(this, cc, phone[0], note));
				layout.addView(button);
			}
		}
		// E-mail rows: email[0] is the address and email[1] the type for
		// DialogHelper.emailTypeLabel; entries with a null address are skipped.
		if(contact != null && contact.emails != null && contact.emails.length > 0) {
			for(String[] email : contact.emails) {
				if(email[0] == null) continue;	

				dline = new DashedLine(activity, null);
				LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 2);
				llp.gravity = Gravity.CENTER_VERTICAL;
				llp.topMargin = 5; llp.bottomMargin = 5;
				dline.setLayoutParams(llp);
				contactInfoView.addView(dline);
				
				// An e-mail row is a plain vertical LinearLayout with a label over the address and
				// no buttons, so it needs no view ids.
				LinearLayout vnl = new LinearLayout(activity);
				vnl.setGravity(Gravity.CENTER_VERTICAL);
				vnl.setOrientation(LinearLayout.VERTICAL);
				vnl.setLayoutParams( new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 
						RelativeLayout.LayoutParams.WRAP_CONTENT));
				
				contactInfoView.addView(vnl);
				
				tv = new TextView(activity);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
				tv.setText(DialogHelper.emailTypeLabel(email[1]));
				tv.setTextColor(ResourceHolder.resources.getColor(R.drawable.color_about_title));
				llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 
						LinearLayout.LayoutParams.WRAP_CONTENT);
				llp.leftMargin = 10; llp.topMargin = 5;
				tv.setLayoutParams(llp);
				vnl.addView(tv);
			
				tv = new TextView(activity);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
				tv.setText(email[0]);
				tv.setTextColor(ResourceHolder.resources.getColor(R.drawable.color_smart_tools_items_text));
				llp = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				llp.leftMargin = 10; llp.topMargin = 5;
				tv.setLayoutParams(llp);
				vnl.addView(tv);
			}
		}
	}
	
	/**
	 * Builds an indeterminate dialog with the processing message and stores it in progressDialog;
	 * this method does not call show().
	 */
	public void showProgress() {
		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage(ResourceHolder.resources.getString(R.string.processing));
		progressDialog.setIndeterminate(true);
	}
}
