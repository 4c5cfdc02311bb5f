/*
 * Shows the user's own profile card and builds a text version of it for sharing. createView must
 * run first: it caches the label strings, inflates the mycard layout and looks up every view the
 * other methods write to. setCurrentPage(0) reads the profile from UserProfileStore into contact,
 * loads the avatar, and fills the name, the generated phone/email block and the personal fields.
 * setCurrentPage(9) re-reads the label strings and writes them into the title views. shareCard
 * turns the profile into text through buildCardText and hands it to the activity's new-message
 * page before switching pages.
 */
package com.gexin.im.ui.setting.card;

import android.content.Context;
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
import com.gexin.im.ui.DialogHelper;
import com.gexin.im.ui.IndicatorView;
import im.gexin.talk.contact.VCard;
import im.gexin.talk.contact2.BasicDataManager;
import im.gexin.talk.contact2.ResourceHolder;
import im.gexin.talk.contact2.UserProfileStore;

//显示自己的名片
public class MyCardPage implements IndicatorView
{
	/**
	 * Host activity: the Context for views built in fillContactInfo, the source of the avatar
	 * bitmap, and the target of page switches and of the shared card text.
	 */
	GexinMainActivity activity;
	private RelativeLayout rootView; // 页面的根视图
	/**
	 * Profile last read by setCurrentPage(0) or, lazily, by buildCardText; null until one of them
	 * runs.
	 */
	public VCard contact;
	private TextView personCardText;
	private ImageView photoView;
	private TextView nameText;
	private TextView contactInfoTitle;
	private LinearLayout contactInfoLayout;
	private TextView personInfoTitle;
	private TextView genderTitle;
	private TextView genderText;
	private TextView birthdayTitle;
	private TextView birthdayText;
	private TextView hometownTitle;
	private TextView hometownText;
	private TextView locationTitle;
	private TextView locationText;
	private TextView schoolTitle;
	private TextView schoolText;
	private TextView companyTitle;
	private TextView companyText;
	private TextView chatsText;
	private LinearLayout weiboLayout;
	private TextView sinaWeiboTitle;
	private TextView sinaWeiboText;
	private TextView msnTitle;
	private TextView msnText;
	private TextView qqTitle;
	private TextView qqText;
	private TextView gtalkTitle;
	private TextView gtalkText;
	private TextView remarkView;
	private TextView remarkTitle;
	private TextView remarkText;
	/**
	 * Divider that is shown or hidden together with weiboLayout, following
	 * BasicDataManager.bindSina.
	 */
	private DashedLine weiboLine;
	
	
	/**
	 * Indexed directly by contact.gender in setCurrentPage(0), so the gender value must be a valid
	 * index into gender_items.
	 */
	String[] genderItems; // 性别显示文本
	/**
	 * The label strings below are filled by createView and refreshed by setCurrentPage(9); only
	 * case 9 copies them into the title views.
	 */
	String myCardLabel;
	String contactInfoLabel;
	String personInfoLabel;
	String genderLabel;
	String birthdayLabel;
	String hometownLabel;
	String locationLabel;
	String schoolLabel;
	String companyLabel;
	String chatsLabel;
	String sinaWeiboLabel;
	String msnLabel;
	String qqLabel;
	String gtalkLabel;
	String remarkLabel;

	/**
	 * Keeps only the activity; no view exists until createView is called.
	 */
	public MyCardPage(GexinMainActivity activity)
	{
		this.activity = activity;
	}

	/**
	 * Returns the root inflated by createView, or null if createView has not run yet.
	 */
	@Override
	public View getIndicatorView()
	{
		return this.rootView;
	}

	/** 构造用户的电话与邮箱内容 */
	private void fillContactInfo(VCard contact)
	{
		// Clears the old rows first, so calling setCurrentPage(0) again rebuilds the block instead
		// of appending a second copy.
		this.contactInfoLayout.removeAllViews();

		// The first block always shows the primary phone, empty when contact or contact.mobile is
		// null. Margins here are raw pixels; text sizes are in dip.
		LinearLayout phoneContainer = new LinearLayout(activity);
		phoneContainer.setGravity(Gravity.CENTER_VERTICAL);
		phoneContainer.setOrientation(LinearLayout.VERTICAL);
		phoneContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		contactInfoLayout.addView(phoneContainer);

		TextView phoneLabel = new TextView(activity);
		phoneLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		phoneLabel.setText(ResourceHolder.resources.getString(R.string.phone));
		phoneLabel.setTextColor(ResourceHolder.resources.getColor(R.drawable.color_about_title));
		LinearLayout.LayoutParams phoneLabelLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		phoneLabelLp.leftMargin = 10;
		phoneLabelLp.topMargin = 5;
		phoneLabel.setLayoutParams(phoneLabelLp);
		phoneContainer.addView(phoneLabel);

		/** 申请的手机号码 */
		TextView mobileNumberView = new TextView(activity);
		mobileNumberView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		mobileNumberView.setText(contact == null || contact.mobile == null ? "" : contact.mobile);
		mobileNumberView.setTextColor(ResourceHolder.resources.getColor(R.drawable.color_smart_tools_items_text));
		LinearLayout.LayoutParams mobileNumberViewLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mobileNumberViewLp.leftMargin = 10;
		mobileNumberViewLp.topMargin = 5;
		mobileNumberView.setLayoutParams(mobileNumberViewLp);
		phoneContainer.addView(mobileNumberView);

		/** 申请的其它电话号码 */
		if (contact != null && contact.phones != null && contact.phones.length > 0)
			for (String[] otherPhone : contact.phones)
			{
				// Entries without a number are skipped; index 1 of each entry holds the type that
				// phoneTypeLabel turns into the row label.
				if (otherPhone[0] == null)
					continue;

				// A phone equal to the primary mobile is skipped so it is not listed twice; e.g.
				// mobile "123" with phones {{"123","2"},{"456","2"}} adds one extra row, for 456.
				if(otherPhone[0].equals(contact.mobile))
					continue;
				
				// Each extra entry gets a dashed divider 2 px high, added directly to
				// contactInfoLayout just before the entry's own container.
				DashedLine line = new DashedLine(activity,null);
				LinearLayout.LayoutParams lineLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 2);
				lineLp.gravity = Gravity.CENTER_VERTICAL;
				lineLp.topMargin = 5;
				lineLp.bottomMargin = 5;
				line.setLayoutParams(lineLp);
				contactInfoLayout.addView(line);
				
				// The phoneContainer variable is reused for a fresh vertical container for each
				// entry; earlier containers stay in the layout.
				phoneContainer = new LinearLayout(activity);
				phoneContainer.setGravity(Gravity.CENTER_VERTICAL);
				phoneContainer.setOrientation(LinearLayout.VERTICAL);
				phoneContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				contactInfoLayout.addView(phoneContainer);

				phoneLabel = new TextView(activity);
				phoneLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				phoneLabel.setText(DialogHelper.phoneTypeLabel(otherPhone[1]));
				phoneLabel.setTextColor(ResourceHolder.resources.getColor(R.drawable.color_about_title));
				phoneLabelLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				phoneLabelLp.leftMargin = 10;
				phoneLabelLp.topMargin = 5;
				phoneLabel.setLayoutParams(phoneLabelLp);
				phoneContainer.addView(phoneLabel);

				TextView otherPhoneView = new TextView(activity);
				otherPhoneView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
				otherPhoneView.setText(otherPhone[0]);
				otherPhoneView.setTextColor(ResourceHolder.resources.getColor(R.drawable.color_smart_tools_items_text));
				LinearLayout.LayoutParams otherPhoneViewLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				otherPhoneViewLp.leftMargin = 10;
				otherPhoneViewLp.topMargin = 5;
				otherPhoneView.setLayoutParams(otherPhoneViewLp);

				phoneContainer.addView(otherPhoneView);
			}

		/** 邮箱地址 */
		if (contact != null && contact.emails != null && contact.emails.length > 0)
			for (String[] otherEmail : contact.emails)
			{
				// Emails use the same divider-plus-container row as phones and skip entries with a
				// null address; the label comes from emailTypeLabel on index 1.
				if (otherEmail[0] == null)
					continue;

				DashedLine line = new DashedLine(activity,null);
				LinearLayout.LayoutParams lineLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 2);
				lineLp.gravity = Gravity.CENTER_VERTICAL;
				lineLp.topMargin = 5;
				lineLp.bottomMargin = 5;
				line.setLayoutParams(lineLp);
				contactInfoLayout.addView(line);
				
				phoneContainer = new LinearLayout(activity);
				phoneContainer.setGravity(Gravity.CENTER_VERTICAL);
				phoneContainer.setOrientation(LinearLayout.VERTICAL);
				phoneContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				contactInfoLayout.addView(phoneContainer);

				phoneLabel = new TextView(activity);
				phoneLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				phoneLabel.setText(DialogHelper.emailTypeLabel(otherEmail[1]));
				phoneLabel.setTextColor(ResourceHolder.resources.getColor(R.drawable.color_about_title));
				phoneLabelLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				phoneLabelLp.leftMargin = 10;
				phoneLabelLp.topMargin = 5;
				phoneLabel.setLayoutParams(phoneLabelLp);
				phoneContainer.addView(phoneLabel);

				TextView otherEmailView = new TextView(activity);
				otherEmailView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
				otherEmailView.setText(otherEmail[0]);
				otherEmailView.setTextColor(ResourceHolder.resources.getColor(R.drawable.color_smart_tools_items_text));
				LinearLayout.LayoutParams otherEmailViewLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				otherEmailViewLp.leftMargin = 10;
				otherEmailViewLp.topMargin = 5;
				otherEmailView.setLayoutParams(otherEmailViewLp);

				phoneContainer.addView(otherEmailView);
			}
	}

	/**
	 * Caches the labels, inflates the layout and stores every view reference. It must run before
	 * setCurrentPage, loadPhoto or getIndicatorView, all of which use these fields.
	 */
	public View createView(Context context)
	{
		// Strings are only cached here and not set on any view, so the titles keep the layout's
		// own text until setCurrentPage(9) runs.
		genderItems = ResourceHolder.resources.getStringArray(R.array.gender_items);
		myCardLabel = ResourceHolder.resources.getString(R.string.my_card);
		contactInfoLabel = ResourceHolder.resources.getString(R.string.contact_info);
		personInfoLabel = ResourceHolder.resources.getString(R.string.person_info);
		genderLabel = ResourceHolder.resources.getString(R.string.gender);
		birthdayLabel = ResourceHolder.resources.getString(R.string.date_of_birth);
		hometownLabel = ResourceHolder.resources.getString(R.string.hometown);
		locationLabel = ResourceHolder.resources.getString(R.string.location);
		schoolLabel = ResourceHolder.resources.getString(R.string.school);
		companyLabel = ResourceHolder.resources.getString(R.string.company);
		chatsLabel = ResourceHolder.resources.getString(R.string.chats);
		sinaWeiboLabel = ResourceHolder.resources.getString(R.string.sina_weibo);
		msnLabel = ResourceHolder.resources.getString(R.string.msn);
		qqLabel = ResourceHolder.resources.getString(R.string.qq);
		gtalkLabel = ResourceHolder.resources.getString(R.string.gtalk);
		remarkLabel = ResourceHolder.resources.getString(R.string.remark);

		// Inflated with a null parent, so this call does not attach the root anywhere; callers
		// reach it through the returned value or getIndicatorView.
		rootView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.mycard, null);

		personCardText = (TextView) rootView.findViewById(R.id.person_card);
		
		final ImageButton backButton = (ImageButton) rootView.findViewById(R.id.back);
		backButton.setOnClickListener(new BackClickListener(this));
		
		final ImageButton editButton = (ImageButton) rootView.findViewById(R.id.edit_button);
		// EditClickListener uses this page's activity to switch pages when the edit button is
		// tapped.
		editButton.setOnClickListener(new EditClickListener(this));
		
		photoView = (ImageView) rootView.findViewById(R.id.mycard_photo_image);
		nameText = (TextView) rootView.findViewById(R.id.contact_name_view);
		// The weibo divider comes from the layout as a DashedLine so setCurrentPage can toggle its
		// visibility together with weiboLayout.
		weiboLine = (DashedLine) rootView.findViewById(R.id.weibo_line);
		
		contactInfoTitle = (TextView) rootView.findViewById(R.id.contact_info_textview);
		contactInfoLayout = (LinearLayout) rootView.findViewById(R.id.contact_info_view);
		personInfoTitle = (TextView) rootView.findViewById(R.id.person_info_textview);

		genderTitle = (TextView) rootView.findViewById(R.id.gender_title);
		genderText = (TextView) rootView.findViewById(R.id.gender_text);

		birthdayTitle = (TextView) rootView.findViewById(R.id.birthday_title);
		birthdayText = (TextView) rootView.findViewById(R.id.birthday_text);

		hometownTitle = (TextView) rootView.findViewById(R.id.hometown_title);
		hometownText = (TextView) rootView.findViewById(R.id.hometown_text);

		locationTitle = (TextView) rootView.findViewById(R.id.location_title);
		locationText = (TextView) rootView.findViewById(R.id.location_text);

		schoolTitle = (TextView) rootView.findViewById(R.id.school_title);
		schoolText = (TextView) rootView.findViewById(R.id.school_text);

		companyTitle = (TextView) rootView.findViewById(R.id.company_title);
		companyText = (TextView) rootView.findViewById(R.id.company_text);

		chatsText = (TextView) rootView.findViewById(R.id.chats_textview);

		weiboLayout = (LinearLayout) rootView.findViewById(R.id.weibo_layout);
		sinaWeiboTitle = (TextView) rootView.findViewById(R.id.sina_weibo_title);
		sinaWeiboText = (TextView) rootView.findViewById(R.id.sina_weibo_text);
		msnTitle = (TextView) rootView.findViewById(R.id.msn_title);
		msnText = (TextView) rootView.findViewById(R.id.msn_text);
		qqTitle = (TextView) rootView.findViewById(R.id.qq_title);
		qqText = (TextView) rootView.findViewById(R.id.qq_text);
		gtalkTitle = (TextView) rootView.findViewById(R.id.gtalk_title);
		gtalkText = (TextView) rootView.findViewById(R.id.gtalk_text);

		remarkView = (TextView) rootView.findViewById(R.id.remark_textview);
		remarkTitle = (TextView) rootView.findViewById(R.id.remark_title);
		remarkText = (TextView) rootView.findViewById(R.id.remark_text);
		
		return rootView;
	}

	/**
	 * Page 0 reloads the profile and fills every content view, page 9 reapplies the label strings,
	 * and any other value does nothing.
	 */
	@Override
	public void setCurrentPage(int page)
	{
		switch(page)
		{
		case 0: // 显示名片内容
			// The profile is re-read on every entry to page 0, replacing the previous contact; the
			// lines below dereference it directly, so getProfile must return a profile here.
			this.contact = UserProfileStore.getInstance().getProfile();
			loadPhoto();
			
			// The name is geName followed by "(nickname)": geName "Li" and nickname "lee" give
			// "Li(lee)", a missing geName gives "(lee)", and both missing give an empty name.
			StringBuffer nameBuffer = new StringBuffer();
			
			if(BasicDataManager.geName != null && !"".equals(BasicDataManager.geName))
				nameBuffer.append(BasicDataManager.geName);
			
			if(this.contact.nickname != null && !"".equals(this.contact.nickname))
				nameBuffer.append("(").append(this.contact.nickname).append(")");
				
			nameText.setText(nameBuffer.toString());
			
			fillContactInfo(contact);
			
			// contact.gender is used as an array index; e.g. gender 1 shows the second entry of
			// gender_items.
			genderText.setText(genderItems[contact.gender]);
			/** 生日 */
			if(contact.birthday == null || "".equals(contact.birthday))
				birthdayText.setText(ResourceHolder.resources.getString(R.string.default_birthday));
			else
				this.birthdayText.setText(contact.birthday);
			
			// Missing text fields become empty strings, so values left over from an earlier fill
			// are overwritten rather than kept.
			this.hometownText.setText(contact.hometown == null ? "" : contact.hometown);
			this.locationText.setText(contact.location == null ? "" : contact.location);
			this.schoolText.setText(contact.school == null ? "" : contact.school);
			// Only the first field of the first organization is shown as the company; no
			// organizations means an empty company.
			this.companyText.setText(contact.organizations == null || contact.organizations.length == 0 ? "" : contact.organizations[0][0]);
			
			// The weibo row and its divider appear only when Sina is bound; otherwise both are
			// GONE, leaving no empty row or stray line.
			if(BasicDataManager.bindSina)
			{
				this.weiboLayout.setVisibility(View.VISIBLE);
				weiboLine.setVisibility(View.VISIBLE);
				this.sinaWeiboText.setText(contact.weibo == null ? "" : contact.weibo);
			}
			else
			{
				weiboLine.setVisibility(View.GONE);
				this.weiboLayout.setVisibility(View.GONE);
			}
			
			this.msnText.setText(contact.msn == null ? "" : contact.msn);
			this.qqText.setText(contact.qq == null ? "" : contact.qq);
			this.gtalkText.setText(contact.gtalk == null ? "" : contact.gtalk);
			this.remarkText.setText(contact.note == null ? "" : contact.note);
			
			break;
		// Re-reads every label from resources and then writes each one into its title view;
		// remarkLabel goes to both remarkView and remarkTitle.
		case 9: // 重新读取并刷新界面文字
			this.genderItems = ResourceHolder.resources.getStringArray(R.array.gender_items);
			this.myCardLabel = ResourceHolder.resources.getString(R.string.my_card);
			this.contactInfoLabel = ResourceHolder.resources.getString(R.string.contact_info);
			this.personInfoLabel = ResourceHolder.resources.getString(R.string.person_info);
			this.genderLabel = ResourceHolder.resources.getString(R.string.gender);
			this.birthdayLabel = ResourceHolder.resources.getString(R.string.date_of_birth);
			this.hometownLabel = ResourceHolder.resources.getString(R.string.hometown);
			this.locationLabel = ResourceHolder.resources.getString(R.string.location);
			this.schoolLabel = ResourceHolder.resources.getString(R.string.school);
			this.companyLabel = ResourceHolder.resources.getString(R.string.company);
			this.chatsLabel = ResourceHolder.resources.getString(R.string.chats);
			this.sinaWeiboLabel = ResourceHolder.resources.getString(R.string.sina_weibo);
			this.msnLabel = ResourceHolder.resources.getString(R.string.msn);
			this.qqLabel = ResourceHolder.resources.getString(R.string.qq);
			this.gtalkLabel = ResourceHolder.resources.getString(R.string.gtalk);
			this.remarkLabel = ResourceHolder.resources.getString(R.string.remark);
			
			personCardText.setText(this.myCardLabel);
			contactInfoTitle.setText(this.contactInfoLabel);
			personInfoTitle.setText(this.personInfoLabel);
			genderTitle.setText(this.genderLabel);
			birthdayTitle.setText(this.birthdayLabel);
			hometownTitle.setText(this.hometownLabel);
			locationTitle.setText(this.locationLabel);
			schoolTitle.setText(this.schoolLabel);
			companyTitle.setText(this.companyLabel);
			chatsText.setText(this.chatsLabel);
			sinaWeiboTitle.setText(this.sinaWeiboLabel);
			msnTitle.setText(this.msnLabel);
			qqTitle.setText(this.qqLabel);
			gtalkTitle.setText(this.gtalkLabel);
			remarkView.setText(this.remarkLabel);
			remarkTitle.setText(this.remarkLabel);
			
			break;
		}
	}

	/**
	 * Empty, like hide; this page refreshes its content only through setCurrentPage.
	 */
	@Override
	public void show()
	{
	}

	@Override
	public void hide()
	{
	}
	
	/**
	 * Shows the activity's cached avatar if there is one. Otherwise it only asks the activity to
	 * load it and leaves photoView unchanged during this call.
	 */
	public void loadPhoto()
	{
		if (activity.avatarBitmap != null)
			photoView.setImageBitmap(activity.avatarBitmap); // Display bitmap
		else
			activity.loadAvatarBitmap();
	}
	
	/**
	 * Builds one "label:value;\n" line each for the nickname, the mobile, every extra phone, every
	 * email and the first company, skipping empty or null values, and then trims the last
	 * separator.
	 */
	public String buildCardText()
	{
		// Loads the profile lazily so that sharing works even if page 0 was never shown; a contact
		// that is already loaded is reused, not re-read.
		if(contact == null)
			contact = UserProfileStore.getInstance().getProfile();
		
		// E.g. nickname "lee" and mobile "123" build "<name label>:lee;\n<phone label>:123;\n"
		// before the final trim.
		StringBuilder buffer = new StringBuilder();
		String nameText = ResourceHolder.resources.getString(R.string.name);
		String companyText = ResourceHolder.resources.getString(R.string.company);
		
		/** 昵称 */
		if(contact.nickname != null && !"".equals(contact.nickname))
			buffer.append(nameText).append(":").append(contact.nickname).append(";\n");
		
		/** 申请的手机号码 */
		if(contact.mobile != null && !"".equals(contact.mobile))
			buffer.append(ResourceHolder.resources.getString(R.string.phone)).append(":").append(contact.mobile).append(";\n");
		
		/** 申请的其它电话号码 */
		if (contact.phones != null && contact.phones.length != 0)
			for (String[] otherPhone : contact.phones)
				if (otherPhone[0] != null)
					buffer.append(DialogHelper.phoneTypeLabel(otherPhone[1])).append(":").append(otherPhone[0]).append(";\n");
		
		/** 邮箱地址 */
		if (contact.emails != null && contact.emails.length != 0)
			for (String[] otherEmail : contact.emails)
				if (otherEmail[0] != null)
					buffer.append(DialogHelper.emailTypeLabel(otherEmail[1])).append(":").append(otherEmail[0]).append(";\n");
		
		/** 单位名称 */
		if(contact.organizations != null && contact.organizations.length != 0 && !"".equals(contact.organizations[0][0]))
			buffer.append(companyText).append(":").append(contact.organizations[0][0]).append(";\n");
		
		// Drops the trailing ";\n" of the last line: a nickname "lee" alone gives "<name
		// label>:lee". An empty profile gives an empty text.
		return buffer.substring(0, Math.max(0, buffer.length() - 2));
	}

	public void shareCard()
	{
		// The text is set as pending before the switch to page 27, so it is already in place when
		// that page opens.
		activity.newMsgPage.setPendingText(buildCardText());
		activity.switchPage(151, 27);
	}
}
