/*
 * Shows a friend's card, built from the record that UserProfileStore.loadRecord returns for
 * friendId. createView inflates the layout and caches its views, so it must run before
 * setCurrentPage, and setFriendId must run before setCurrentPage(0). Page 0 reloads the record,
 * fills the header, rebuilds the phone and email rows in code and shows or hides the company,
 * group and remark sections; with no record it hands the number to the activity's native card page
 * and switches there. Page 9 pushes freshly loaded localized labels into the views. The loaded
 * contact stays in a field that showDeleteConfirm and shareContactInfo read.
 */
package com.gexin.im.ui.setting.card;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.provider.ContactsContract;
import android.text.TextUtils;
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
import com.gexin.im.ui.PopupDialogs;
import im.gexin.talk.contact.Conversation;
import im.gexin.talk.contact2.ContactRegistry;
import im.gexin.talk.contact2.ResourceHolder;
import im.gexin.talk.contact2.SortedContactSearcher;
import im.gexin.talk.contact2.UserProfileStore;
import tina.core.contact.ContactInfo;

import java.io.IOException;
import java.io.InputStream;

/**
 * Friend card page. Each time page 0 is selected it rebuilds the phone rows and email rows in
 * code, and fills the name, photo, company (organizations), group (groupNames) and remark (note) sections of the inflated
 * layout.
 */
public class ChatSettingPanel implements IndicatorView {

	private ImageView photoView;
	private TextView nameView;
	private TextView cardTitleView;
	private TextView contactInfoView;
	private LinearLayout contactInfoLayout;
	private TextView personInfoView;
	private TextView companyTitle;
	private TextView companyText;
	private LinearLayout emailLayout;
	private LinearLayout remarkLayout;
	private LinearLayout personInfoLayout;
	private LinearLayout groupLayout;
	private RelativeLayout rootLayout;
	private TextView groupLabel;
	private TextView groupTitle;
	private TextView groupText;
	private TextView remarkLabel;
	private TextView remarkTitle;
	private TextView remarkText;
	/**
	 * Set by setCurrentPage(0), or by shareContactInfo when it is still null; showDeleteConfirm
	 * does nothing while it is null.
	 */
	public ContactInfo contact;
	/**
	 * Holds the dialog most recently built by showDeleteConfirm.
	 */
	Dialog deleteDialog;
	/**
	 * Serves as the Context for every view built in code and as the target of all page switches.
	 */
	GexinMainActivity activity;
	public ChatSettingPanel(GexinMainActivity activity2) {
		this.activity = activity2;
	}
	/**
	 * The label strings below are loaded in createView and reloaded by setCurrentPage(9), but only
	 * case 9 writes them into the views.
	 */
	String cardTitleText;
	String contactInfoTitleText;
	String personInfoTitleText;
	String companyTitleText;
	String remarkLabelText;
	String remarkTitleText;
	String groupLabelText;
	String groupTitleText;
	/**
	 * The number this card is for. It is the first phone row, the key for records and avatars, and
	 * while it is null setCurrentPage(0) does nothing.
	 */
	String friendId;


	/**
	 * Rebuilds contactInfoLayout from scratch. The first row is always friendId; after it comes a
	 * dashed line and a row for every other number in contact.phones. The removeAllViews call keeps
	 * repeated calls from stacking rows.
	 */
	private void buildContactInfo(ContactInfo contact) {
		this.contactInfoLayout.removeAllViews();
		// An empty string replaces a null name, so the chat and send listeners below always
		// receive a non-null name.
		String contactName = contact.fullName == null ? "":contact.fullName;
	
		// May be null. It is handed to the chat button's listener and decides how the first row
		// reacts to taps.
		Conversation conversation = SortedContactSearcher.getInstance().getContactByPhone(this.friendId);
	
		RelativeLayout layout = new RelativeLayout(this.activity);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		layout.setLayoutParams(layoutParams);
		
		this.contactInfoLayout.addView(layout);
		
		ImageView localImageView = new ImageView(this.activity);
		// Ids 1 to 8 only need to be unique inside one row, because RelativeLayout resolves
		// LEFT_OF and RIGHT_OF among siblings; every extra row reuses the same ids.
		localImageView.setId(1);
		
		// The helper number gets the built-in avatar instead of a stored image.
		String gexinHelper = ResourceHolder.resources.getString(R.string.helper_no);
		
	
		if(gexinHelper.equals(friendId)) {
			localImageView.setImageResource(R.drawable.avatar_gexin);
		} else {
			// The stored image is decoded at avatar size and the stream is then closed, with close
			// errors ignored. A missing stream or a failed decode falls back to the default
			// avatar.
			InputStream inputStream =  UserProfileStore.getInstance().openImage(this.friendId);
			if(inputStream != null) {
				Bitmap bitmap =com.gexin.im.ui.DialogHelper.decodeScaledBitmap(inputStream, AppConfig.avatarWidth, AppConfig.avatarHeight);
				try { inputStream.close(); } catch (IOException e) { }
				if(bitmap == null) {
					localImageView.setImageResource(R.drawable.avatar_normal);
				} else {
					localImageView.setImageBitmap(bitmap);
				}
			} else {
				localImageView.setImageResource(R.drawable.avatar_normal);
			}
		}
		
		RelativeLayout.LayoutParams localLayoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		localLayoutParams2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		localLayoutParams2.addRule(RelativeLayout.CENTER_VERTICAL);
		localImageView.setLayoutParams(localLayoutParams2);
		
		layout.addView(localImageView);

		// The right-hand cluster is laid out from the right edge: arrow 8 aligns to the parent's
		// right, chat button 7 sits left of 8, divider 5 left of 7 and call button 6 left of 5.
		// RelativeLayout resolves these ids at layout time, so adding 6 before 5 exists works.
		ImageButton localImageButton1 = new ImageButton(this.activity);
		localImageButton1.setOnClickListener(new PanelCallClickListener(ChatSettingPanel.this));
		localImageButton1.setId(6);
		localImageButton1.setBackgroundResource(R.drawable.call_button);
		RelativeLayout.LayoutParams localLayoutParams4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		localLayoutParams4.addRule(RelativeLayout.LEFT_OF, 5);
		localLayoutParams4.addRule(RelativeLayout.CENTER_VERTICAL);
		localImageButton1.setLayoutParams(localLayoutParams4);
		layout.addView(localImageButton1);
		VerticalLine localVerticalLine = new VerticalLine(this.activity, null);
		localVerticalLine.setId(5);
		RelativeLayout.LayoutParams localLayoutParams5 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		localLayoutParams5.addRule(RelativeLayout.LEFT_OF, 7);
		localLayoutParams5.addRule(RelativeLayout.CENTER_VERTICAL);
		localLayoutParams5.leftMargin = 10;
		localLayoutParams5.rightMargin = 10;
		localVerticalLine.setLayoutParams(localLayoutParams5);
		layout.addView(localVerticalLine);
		
		ImageButton imageButtonSend1 = new ImageButton(this.activity);
		imageButtonSend1.setOnClickListener(new ChatClickListener(this, conversation, contactName));
		imageButtonSend1.setId(7);
		imageButtonSend1.setBackgroundResource(R.drawable.sms_button);
		
		RelativeLayout.LayoutParams layoutParamsChatButton = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParamsChatButton.addRule(RelativeLayout.LEFT_OF, 8);
		layoutParamsChatButton.addRule(RelativeLayout.CENTER_VERTICAL);
		imageButtonSend1.setLayoutParams(layoutParamsChatButton);
		
		layout.addView(imageButtonSend1);
		
		ImageView localImageView2 = new ImageView(this.activity);
		 localImageView2.setOnClickListener(new ContactDetailClickListener(ChatSettingPanel.this));
		localImageView2.setId(8);
		
		localImageView2.setImageDrawable(ResourceHolder.resources.getDrawable(R.drawable.settings_arrow));
		RelativeLayout.LayoutParams localLayoutParams7 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		localLayoutParams7.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		localLayoutParams7.addRule(RelativeLayout.CENTER_VERTICAL);
		localLayoutParams7.leftMargin = 5;
		localImageView2.setLayoutParams(localLayoutParams7);
		layout.addView(localImageView2);
		
		// Without a conversation the row is tappable only when ContactRegistry holds the number;
		// with one, only when flag bit 2 is set. Otherwise the row has no listener, and INVISIBLE
		// rather than GONE keeps the arrow's space so the chat button does not shift.
		if(conversation == null) {
			if ((ContactRegistry.getInstance() == null) || (!ContactRegistry.getInstance().containsKey(this.friendId))) {
				layout.setOnClickListener(null);
				localImageView2.setVisibility(View.INVISIBLE);
				
			} else {
				layout.setOnClickListener(new ContactInfoClickListener(ChatSettingPanel.this));
				localImageView2.setVisibility(View.VISIBLE);
			}
		} else if (!conversation.hasFlagBit(2)) {
			layout.setOnClickListener(null);
			localImageView2.setVisibility(View.INVISIBLE);
		} else {
			layout.setOnClickListener(new ContactEditClickListener(ChatSettingPanel.this));
			localImageView2.setVisibility(View.VISIBLE);
		}
		
		// Text block 2 stretches between avatar 1 and call button 6, so long numbers are cut off
		// with an ellipsis instead of overlapping the buttons.
		RelativeLayout relative2 = new RelativeLayout(this.activity);
		relative2.setId(2);
		relative2.setGravity(Gravity.CENTER_VERTICAL);
		RelativeLayout.LayoutParams localLayoutParams8 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		localLayoutParams8.addRule(RelativeLayout.RIGHT_OF, 1);
		localLayoutParams8.addRule(RelativeLayout.LEFT_OF, 6);
		localLayoutParams8.addRule(RelativeLayout.CENTER_VERTICAL);
		relative2.setLayoutParams(localLayoutParams8);
		layout.addView(relative2);
		
		TextView phoneNumber = new TextView(this.activity);
		phoneNumber.setId(3);
		phoneNumber.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0F);
		// The first row uses the generic phone label; the extra rows use phoneTypeLabel of their
		// type.
		phoneNumber.setText(ResourceHolder.resources.getString(R.string.phone));
		phoneNumber.setTextColor(ResourceHolder.resources.getColor(R.drawable.color_mycard_subtitle_text));
		RelativeLayout.LayoutParams localLayoutParams10 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	
		localLayoutParams10.leftMargin = 10;
		phoneNumber.setLayoutParams(localLayoutParams10);
		relative2.addView(phoneNumber);
		TextView txtNumber = new TextView(this.activity);
		txtNumber.setId(4);
		txtNumber.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0F);
		txtNumber.setText(this.friendId);
		txtNumber.setTextColor(ResourceHolder.resources.getColor(R.drawable.color_smart_tools_items_text));
		txtNumber.setSingleLine(true);
		txtNumber.setEllipsize(TextUtils.TruncateAt.END);
		RelativeLayout.LayoutParams localLayoutParams20 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// BELOW puts the number under the label with id 3.
		localLayoutParams20.addRule(RelativeLayout.BELOW, 3);
		localLayoutParams20.leftMargin = 10;
		localLayoutParams20.topMargin = 5;
		txtNumber.setLayoutParams(localLayoutParams20);
		relative2.addView(txtNumber);
		
		// With no contact, or an empty or null phones, only the friendId row is shown.
		if ((contact == null) || (contact.phones == null) || (contact.phones.length <= 0)) {
			
			return;
		}
		
		// One extra row for each further phone number of the contact
		for (String[] tels : contact.phones) {
			// Each entry holds the number in [0] and its type in [1]. Null numbers are skipped,
			// and so is friendId, since it already heads the list. For example, friendId "100" and
			// phones {{"100",t},{"200",t}} give the friendId row, one dashed line and a row for
			// "200".
			String telNum = tels[0];
			if(telNum == null)
						continue;
			if(this.friendId.equals(telNum)) {
				continue;
			}
			Conversation conv = SortedContactSearcher.getInstance().getContactByPhone(telNum);
			// A dashed line goes before each extra row, so separators fall only between rows and
			// never trail the last one.
			DashedLine dashedView = new DashedLine(this.activity, null);
			LinearLayout.LayoutParams layoutParamsLine = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 2);
			layoutParamsLine.gravity = Gravity.CENTER_VERTICAL;
			layoutParamsLine.topMargin = 5;
			layoutParamsLine.bottomMargin = 5;
			dashedView.setLayoutParams(layoutParamsLine);
			this.contactInfoLayout.addView(dashedView);
			
			RelativeLayout item = new RelativeLayout(this.activity);
			item.setGravity(Gravity.CENTER_VERTICAL);
			RelativeLayout.LayoutParams localLayoutParamsRow = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			
			item.setLayoutParams(localLayoutParamsRow);
			
			this.contactInfoLayout.addView(item);
			
			ImageView avatar = new ImageView(this.activity);
			avatar.setId(1);
			
				
			if(gexinHelper.equals(telNum)) {
				avatar.setImageResource(R.drawable.avatar_gexin);
			} else {
				InputStream inputStream =  UserProfileStore.getInstance().openImage(telNum);
				if(inputStream != null) {
					Bitmap bitmap =com.gexin.im.ui.DialogHelper.decodeScaledBitmap(inputStream, AppConfig.avatarWidth, AppConfig.avatarHeight);
					try { inputStream.close(); } catch (IOException e) { }
					if(bitmap == null) {
						avatar.setImageResource(R.drawable.avatar_normal);
					} else {
						avatar.setImageBitmap(bitmap);
					}
				} else {
					avatar.setImageResource(R.drawable.avatar_normal);
				}
			}
			
			RelativeLayout.LayoutParams avatarParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			avatarParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			avatarParams.addRule(RelativeLayout.CENTER_VERTICAL);
			avatar.setLayoutParams(avatarParams);
			item.addView(avatar);

			ImageButton localImageButton = new ImageButton(this.activity);
			// Every button in this row acts on telNum, not friendId: call, send and the detail
			// arrow.
			localImageButton.setOnClickListener(new CallNumberClickListener(this, telNum));
			localImageButton.setId(6);
			localImageButton.setBackgroundResource(R.drawable.call_button);
			RelativeLayout.LayoutParams localLayoutParamsRow2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
			localLayoutParamsRow2.addRule(RelativeLayout.LEFT_OF, 5);
			localLayoutParamsRow2.addRule(RelativeLayout.CENTER_VERTICAL);
			localImageButton.setLayoutParams(localLayoutParamsRow2);
			item.addView(localImageButton);
			VerticalLine localVerticalLine2 = new VerticalLine(this.activity, null);
			localVerticalLine2.setId(5);
			RelativeLayout.LayoutParams localLayoutParams22 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			localLayoutParams22.addRule(RelativeLayout.LEFT_OF, 7);
			localLayoutParams22.addRule(RelativeLayout.CENTER_VERTICAL);
			localLayoutParams22.leftMargin = 10;
			localLayoutParams22.rightMargin = 10;
			localVerticalLine2.setLayoutParams(localLayoutParams22);
			item.addView(localVerticalLine2);
			ImageButton localImageButton2 = new ImageButton(this.activity);
			localImageButton2.setOnClickListener(new SendClickListener(this, conv, telNum, contactName));
			localImageButton2.setId(7);
			localImageButton2.setBackgroundResource(R.drawable.sms_button);
			RelativeLayout.LayoutParams sendButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			sendButtonParams.addRule(RelativeLayout.LEFT_OF, 8);
			sendButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
			localImageButton2.setLayoutParams(sendButtonParams);
			item.addView(localImageButton2);
			ImageView imgDetail = new ImageView(this.activity);
			imgDetail.setOnClickListener(new OpenContactClickListener(this, telNum));
			imgDetail.setId(8);
			imgDetail.setImageDrawable(ResourceHolder.resources.getDrawable(R.drawable.settings_arrow));
			RelativeLayout.LayoutParams img = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			img.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			img.addRule(RelativeLayout.CENTER_VERTICAL);
			img.leftMargin = 5;
			imgDetail.setLayoutParams(img);
			item.addView(imgDetail);
			
			RelativeLayout relative = new RelativeLayout(this.activity);
			relative.setId(2);
			relative.setGravity(Gravity.CENTER_VERTICAL);
			RelativeLayout.LayoutParams localLayoutParams6 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			localLayoutParams6.addRule(RelativeLayout.RIGHT_OF, 1);
			localLayoutParams6.addRule(RelativeLayout.LEFT_OF, 6);
			localLayoutParams6.addRule(RelativeLayout.CENTER_VERTICAL);
			relative.setLayoutParams(localLayoutParams6);
			item.addView(relative);
			TextView numberType = new TextView(this.activity);
			numberType.setId(3);
			
			numberType.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0F);
			// The label comes from this entry's type, tels[1].
			numberType.setText(DialogHelper.phoneTypeLabel(tels[1]));
			numberType.setTextColor(ResourceHolder.resources.getColor(R.drawable.color_about_title));
			RelativeLayout.LayoutParams localLayoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
			localLayoutParams1.leftMargin = 10;
			numberType.setLayoutParams(localLayoutParams1);
			relative.addView(numberType);
			
			TextView phone = new TextView(this.activity);
			phone.setId(4);
			phone.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0F);
			phone.setText(telNum);
			phone.setTextColor(ResourceHolder.resources.getColor(R.drawable.color_smart_tools_items_text));
			phone.setSingleLine(true);
			phone.setEllipsize(TextUtils.TruncateAt.END);
			RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams1.addRule(RelativeLayout.BELOW, 3);
			layoutParams1.leftMargin = 10;
			layoutParams1.topMargin = 5;
			phone.setLayoutParams(layoutParams1);
			relative.addView(phone);
			
			 // Same tap rules as the first row, but both tappable cases open the card for telNum
			 // through the row listeners.
			 if (conv == null)
			      {
			        if ((ContactRegistry.getInstance() == null) || (!ContactRegistry.getInstance().containsKey(telNum)))
			        {
			          item.setOnClickListener(null);
			          imgDetail.setVisibility(View.INVISIBLE);
			        }
			        else
			        {
			        	item.setOnClickListener(new OpenContactRowClickListener(this, telNum));
			          imgDetail.setVisibility(View.VISIBLE);
			        }
			      }
			      else {
			    	  if (!conv.hasFlagBit(2))
					      {
					        item.setOnClickListener(null);
					        imgDetail.setVisibility(View.INVISIBLE);
					      }
					      else
					      {
					    	  item.setOnClickListener(new OpenContactRowClickListener2(this, telNum));
					        imgDetail.setVisibility(View.VISIBLE);
					      }
			      }
		}
		
	}

	/**
	 * Rebuilds emailLayout. Each entry of emails holds the address in [0] and the type in [1]. A null
	 * or empty emails hides the section. If every address is null, the section stays visible but holds
	 * no rows.
	 */
	private void buildEmailRows(ContactInfo contact) {
		this.emailLayout.removeAllViews();
		
		if ((contact != null) && (contact.emails != null)&&(contact.emails.length>0)) {
			// Counts the rows already added. A dashed line is added only once a row exists, so
			// emails {{"a",t},{null,t},{"b",t}} give row a, then a line, then row b.
			int isNotFirstRow = 0;
			for (String mail[] : contact.emails) {
				if(mail[0] == null) {
					continue;
				}
				if(mail[0] == null) {
					continue;
				}
				if(isNotFirstRow != 0) {
					DashedLine dashedView = new DashedLine(this.activity, null);
					LinearLayout.LayoutParams paramsView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 2);
					paramsView.gravity = Gravity.CENTER_VERTICAL;
					paramsView.topMargin = 5;
					paramsView.bottomMargin = 5;
					dashedView.setLayoutParams(paramsView);
					this.emailLayout.addView(dashedView);
				}
				isNotFirstRow++;
				LinearLayout layout = new LinearLayout(this.activity);
				layout.setGravity(Gravity.CENTER_VERTICAL);
				layout.setOrientation(LinearLayout.VERTICAL);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layout.setLayoutParams(layoutParams);
				
				this.emailLayout.addView(layout);
				TextView txtType = new TextView(this.activity);
				
				txtType.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0F);
				// Type label from mail[1]; the address itself is shown below it.
				txtType.setText(DialogHelper.emailTypeLabel(mail[1]));
				txtType.setTextColor(ResourceHolder.resources.getColor(R.drawable.color_mycard_subtitle_text));
				LinearLayout.LayoutParams paramsType = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				paramsType.leftMargin = 10;
				txtType.setLayoutParams(paramsType);
				layout.addView(txtType);
				TextView email = new TextView(this.activity);
				
				email.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0F);
				email.setText(mail[0]);
				email.setTextColor(ResourceHolder.resources.getColor(R.drawable.color_smart_tools_items_text));
				LinearLayout.LayoutParams paramsEmail = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				paramsEmail.topMargin = 5;
				paramsEmail.leftMargin = 10;
				email.setLayoutParams(paramsEmail);
				layout.addView(email);
			}
			// Any non-empty array makes the section visible, even when no row was added.
			this.emailLayout.setVisibility(View.VISIBLE);
		} else {
			this.emailLayout.setVisibility(View.GONE);
		}
		
	}

	/**
	 * Returns null until createView has run.
	 */
	@Override
	public View getIndicatorView() {
		return this.rootLayout;
	}

	/**
	 * Inflates the card layout, attaches the back and edit button listeners and caches every view
	 * that setCurrentPage later writes to. The label strings are loaded here, but the views keep
	 * the layout's own text until setCurrentPage(9).
	 */
	public View createView(Context context) {
		cardTitleText = ResourceHolder.resources.getString(R.string.friend_card);
		contactInfoTitleText = ResourceHolder.resources.getString(R.string.contact_info);
		personInfoTitleText = ResourceHolder.resources.getString(R.string.person_info);
		companyTitleText = ResourceHolder.resources.getString(R.string.company);
		groupLabelText = ResourceHolder.resources.getString(R.string.group);
		groupTitleText = ResourceHolder.resources.getString(R.string.group);
		remarkLabelText = ResourceHolder.resources.getString(R.string.remark);
		remarkTitleText = ResourceHolder.resources.getString(R.string.remark);

		this.rootLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.friendcard, null);

		this.cardTitleView = (TextView)rootLayout.findViewById(R.id.friend_card);
		
		ImageButton backButton = (ImageButton)rootLayout.findViewById(R.id.back);
		// The back button pops the previous page id off the activity and switches to it.
		backButton.setOnClickListener(new BackClickListener(this));
		ImageButton editButton = (ImageButton)rootLayout.findViewById(R.id.edit_button);
		editButton.setOnClickListener(new ActionClickListener(this));
		
		this.nameView = (TextView)rootLayout.findViewById(R.id.friend_name_view);
		this.photoView = (ImageView)rootLayout.findViewById(R.id.friend_photo_view);
		this.contactInfoView = (TextView)rootLayout.findViewById(R.id.contact_info_textview);
		this.contactInfoLayout = ((LinearLayout)rootLayout.findViewById(R.id.contact_info_view));
		this.emailLayout = ((LinearLayout)rootLayout.findViewById(R.id.email_layout));
		this.personInfoLayout = ((LinearLayout)rootLayout.findViewById(R.id.person_info_layout));
		this.personInfoView = (TextView)this.rootLayout.findViewById(R.id.person_info_textview);
		this.companyTitle = (TextView)this.rootLayout.findViewById(R.id.company_title);
		this.companyText = (TextView)this.rootLayout.findViewById(R.id.company_text);

		this.groupLayout = ((LinearLayout)rootLayout.findViewById(R.id.group_info_layout));
		this.groupLabel = (TextView)rootLayout.findViewById(R.id.group_textview);
		this.groupTitle = (TextView)rootLayout.findViewById(R.id.group_title);
		this.groupText = (TextView)rootLayout.findViewById(R.id.group_text);
		
		this.remarkLayout = ((LinearLayout)rootLayout.findViewById(R.id.remark_info_layout));
		this.remarkLabel = (TextView)rootLayout.findViewById(R.id.remark_textview);
		this.remarkTitle = (TextView)rootLayout.findViewById(R.id.remark_title);
		this.remarkText = (TextView)rootLayout.findViewById(R.id.remark_text);
		
		return rootLayout;
	}

	@Override
	public void setCurrentPage(int pageID) {
		switch(pageID) {
		case 0: {
			if(this.friendId == null)
				return;
			// The record is reloaded on each selection, so edits saved elsewhere show up the next
			// time the card is opened.
			this.contact = UserProfileStore.getInstance().loadRecord(this.friendId);
			
			if (this.contact != null) {
				
				buildContactInfo(this.contact);
				buildEmailRows(this.contact);

				this.nameView.setText(this.contact.fullName==null?"":contact.fullName);

				// The header photo comes from the activity's avatar loader, apart from the row
				// avatars decoded in buildContactInfo.
				this.photoView.setImageBitmap(this.activity.loadAvatar(this.friendId));

				// Only the first entry of organizations is used, and the company section is hidden when
				// organizations[0][0] is empty.
				if ((this.contact.organizations == null) || (this.contact.organizations.length == 0) || ("".equals(this.contact.organizations[0][0]))) {
					this.personInfoView.setVisibility(View.GONE);
					this.personInfoLayout.setVisibility(View.GONE);
				}else {
					this.personInfoView.setVisibility(View.VISIBLE);
					this.personInfoLayout.setVisibility(View.VISIBLE);
					this.companyText.setText(this.contact.organizations[0][0]);
				}
				if ((this.contact.groupNames == null) || (this.contact.groupNames.length == 0)) {
					this.groupLabel.setVisibility(View.GONE);
					this.groupLayout.setVisibility(View.GONE);
				} else {
					this.groupLabel.setVisibility(View.VISIBLE);
					this.groupLayout.setVisibility(View.VISIBLE);
					// The groups are joined with "," and the trailing comma is dropped: {"a","b"}
					// builds "a,b," and shows "a,b". groupNames is non-empty here, so the length is at
					// least 1.
					StringBuilder groups = new StringBuilder();
					for(String group:this.contact.groupNames) {
						groups.append(group).append(",");
					}
					this.groupText.setText(groups.subSequence(0, groups.length()-1));
				}
				// Shown only when note is neither null nor empty.
				if((this.contact.note != null && !"".equals(this.contact.note))) {
					this.remarkLabel.setVisibility(View.VISIBLE);
					this.remarkLayout.setVisibility(View.VISIBLE);
					this.remarkText.setText(this.contact.note);
				}else {
					this.remarkLabel.setVisibility(View.GONE);
					this.remarkLayout.setVisibility(View.GONE);
					
				}
			} else {
				// No stored card for this number: show the native card page instead
				this.photoView.setImageResource(R.drawable.avatar_normal);
				// The native card page is created once, kept on the activity and reused on later
				// visits.
				if (this.activity.phoneCardPage == null) {
					this.activity.phoneCardPage = new NativeCardView(this.activity);
					this.activity.phoneCardPage.createView(this.activity);
				}
				this.activity.phoneCardPage.setPhoneNumber(this.friendId);
				this.activity.switchPage(2, 156);
			}
		} break;
		case 9:
			// Reload the localized labels
			cardTitleText = ResourceHolder.resources.getString(R.string.friend_card);
			contactInfoTitleText = ResourceHolder.resources.getString(R.string.contact_info);
			personInfoTitleText = ResourceHolder.resources.getString(R.string.person_info);
			companyTitleText = ResourceHolder.resources.getString(R.string.company);
			remarkLabelText = ResourceHolder.resources.getString(R.string.remark);
			remarkTitleText = ResourceHolder.resources.getString(R.string.remark);
			groupLabelText = ResourceHolder.resources.getString(R.string.group);
			groupTitleText = ResourceHolder.resources.getString(R.string.group);
			// Only this case writes the labels into the views.
			this.cardTitleView.setText(cardTitleText);
			this.contactInfoView.setText(contactInfoTitleText);
			this.personInfoView.setText(personInfoTitleText);
			this.companyTitle.setText(companyTitleText);
			this.groupLabel.setText(groupLabelText);
			this.groupTitle.setText(groupTitleText);
			this.remarkLabel.setText(remarkLabelText);
			this.remarkTitle.setText(remarkTitleText);
			
			break;
		}
		
	}

	@Override
	public void show() {
	
		
	}

	@Override
	public void hide() {
	
		
	}

	/**
	 * Deletes one row from the system raw contacts table, matched by its _id. An id of 0 deletes
	 * nothing and returns false; otherwise the result is true when the resolver reports at least
	 * one deleted row.
	 */
	public boolean deleteRawContact(int rawContactId) {
		int deletedCount = 0;
		if (rawContactId != 0) {
			String whereClause = "_id = " + rawContactId;
			deletedCount = this.activity.getContentResolver().delete(ContactsContract.RawContacts.CONTENT_URI, whereClause, null);
		}
		return deletedCount > 0;
	}

	public void setFriendId(String friendId2) {
		this.friendId = friendId2;
	}

	/**
	 * Does nothing until a contact is loaded. The dialog is titled with the contact's full name
	 * and carries both listeners, and it is kept in deleteDialog.
	 */
	public void showDeleteConfirm() {
		if(this.contact == null)
			return;
		 deleteDialog = PopupDialogs.buildConfirmDialog(
											   this.activity,
											   this.contact.fullName,
											   ResourceHolder.resources.getString(R.string.context_menu_confirm_del_contact2),
											    new ClearHistoryClickListener(this),
											    new DismissClickListener(this));
		 deleteDialog.show();
		
	}

	/**
	 * Builds "label:value;\n" lines for the name, each number, each email and the company, then
	 * removes the final ";\n". For example, fullName "Ann" and one number "123" yield
	 * "<name>:Ann;\n<type>:123". If page 0 has not loaded contact yet, the record is loaded first.
	 */
	public void shareContactInfo() {
		// Loads the record when page 0 has not yet set contact.
		if(this.contact == null) {
			this.contact = UserProfileStore.getInstance().loadRecord(friendId);
		}
		StringBuilder shareString = new StringBuilder();
		String labelName = ResourceHolder.resources.getString(R.string.name);
		String labelCompany = ResourceHolder.resources.getString(R.string.company);
		if ((this.contact.fullName != null)&&(!"".equals(this.contact.fullName))) {
			shareString.append(labelName).append(":").append(this.contact.fullName).append(";\n");
		}

		if ((this.contact.phones != null)&&(this.contact.phones.length != 0)) {
			for (String[] tel : this.contact.phones) {
				// Unlike the rows on the card, friendId is not skipped here, so every non-null
				// number is shared, including the one the card is for.
				if (tel[0] != null)
					shareString.append(com.gexin.im.ui.DialogHelper.phoneTypeLabel(tel[1])).append(":").append(tel[0]).append(";\n");
			}
		}
		if ((this.contact.emails != null)&&(this.contact.emails.length != 0)) {
			for (String[] email : this.contact.emails) {
				if (email[0] != null)
					shareString.append(com.gexin.im.ui.DialogHelper.emailTypeLabel(email[1])).append(":").append(email[0]).append(";\n");
			}
		}

	
		// As on the card, only the first organization's name is shared, and only when it is not
		// empty.
		if ((this.contact.organizations != null) && (this.contact.organizations.length != 0) && (!"".equals(this.contact.organizations[0][0]))) {
			shareString.append(labelCompany).append(":").append(this.contact.organizations[0][0]).append(";\n");
		}

		// Drop the trailing ";\n"
		this.activity.newMsgPage.setPendingText(shareString.substring(0, Math.max(0, shareString.length() - 2)));
		// The text is placed on the new-message page before switching, so that page opens already
		// holding it.
		this.activity.switchPage(153, 27);
	}

	/**
	 * The editor page is created once and kept on the activity; friendId is passed on every call
	 * so it edits the current card.
	 */
	public void openEditor() {
		if ((this.activity.friendCardEditPage == null) && (this.activity.friendCardEditPage == null)) {
			this.activity.friendCardEditPage = new FriendCardEditor(this.activity);
			this.activity.friendCardEditPage.createView(activity);
		}

		this.activity.friendCardEditPage.setFriendId(this.friendId);
		this.activity.switchPage(153, 154);
	}
}
