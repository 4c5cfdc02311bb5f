/*
 * Displays one phone number's card: its name, local and online avatars, the number itself, and
 * actions to edit, call, message or update the contact. createView inflates and wires the views,
 * so it must run before setCurrentPage, which reads them. setPhoneNumber sets the number that
 * setCurrentPage(0) renders and that the click listeners act on. Page 0 refreshes the card from
 * the stores, and page 9 re-reads its display strings.
 */
package com.gexin.im.ui.setting.card;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gexin.im.GexinMainActivity;
import com.gexin.im.R;
import com.gexin.im.VerticalLine;
import com.gexin.im.ui.AppConfig;
import com.gexin.im.ui.DialogHelper;
import com.gexin.im.ui.IndicatorView;
import im.gexin.talk.contact.Conversation;
import im.gexin.talk.contact2.ResourceHolder;
import im.gexin.talk.contact2.SortedContactSearcher;
import im.gexin.talk.contact2.UserProfileStore;
import tina.core.contact.ContactInfo;

import java.io.IOException;
import java.io.InputStream;

public class NativeCardView
	implements IndicatorView
{

	/**
	 * Holds the record loaded for phoneNumber on each refresh; it is null when the store has none.
	 */
	public ContactInfo contact;
	GexinMainActivity activity;
	String cardTitle;
	String contactInfoTitle;
	String phoneTitle;
	String addContactText;
	String updateContactText;
	/**
	 * The number the card shows. While it is null, setCurrentPage(0) leaves every view unchanged.
	 */
	String phoneNumber;
	private RelativeLayout rootLayout;
	private TextView nativeCardView;
	private TextView contactNameView;
	private TextView contactInfoView;
	private ImageView photo;
	private ImageView photoOnline;
	private TextView phoneTitleView;
	private TextView phoneTextView;
	private ImageView callButton;
	private ImageView messageButton;
	private Button addContactButton;
	private Button updateExistButton;
	private RelativeLayout contactInfoLayout;
	private ImageView arrowView;
	/**
	 * A single listener is shared by all action views and tells them apart by view id.
	 */
	View.OnClickListener clickListener = new CardActionListener(this);

	public NativeCardView(GexinMainActivity context)
	{
		this.activity = context;
	}

	@Override
	public View getIndicatorView()
	{
		return this.rootLayout;
	}

	/**
	 * Caches the display strings, then inflates the layout. It returns the same root that
	 * getIndicatorView serves later.
	 */
	public View createView(Context context)
	{
		cardTitle = ResourceHolder.resources.getString(R.string.native_card);
		contactInfoTitle = ResourceHolder.resources.getString(R.string.contact_info);
		phoneTitle = ResourceHolder.resources.getString(R.string.phone);
		addContactText = ResourceHolder.resources.getString(R.string.add_contact);
		updateContactText = ResourceHolder.resources.getString(R.string.update_exist_contact);

		this.rootLayout = ((RelativeLayout) LayoutInflater.from(context).inflate(R.layout.nativecard, null));
		this.nativeCardView = ((TextView) this.rootLayout.findViewById(R.id.native_card));
		this.contactNameView = ((TextView) this.rootLayout.findViewById(R.id.contact_name_view));
		this.contactInfoView = ((TextView) this.rootLayout.findViewById(R.id.contact_info_textview));
		this.photo = ((ImageView) this.rootLayout.findViewById(R.id.photo));
		((ImageButton) this.rootLayout.findViewById(R.id.back)).setOnClickListener(new NativeCardBackClickListener(this));
		this.contactInfoLayout = ((RelativeLayout) this.rootLayout.findViewById(R.id.contact_info_layout));
		// setCurrentPage(0) later replaces or clears this listener, depending on the
		// conversation's flag.
		this.contactInfoLayout.setOnClickListener(this.clickListener);
		((ImageButton) this.rootLayout.findViewById(R.id.edit_button)).setOnClickListener(clickListener);
		this.addContactButton = ((Button) this.rootLayout.findViewById(R.id.add_contact_button));
		this.addContactButton.setOnClickListener(this.clickListener);
		this.updateExistButton = ((Button) this.rootLayout.findViewById(R.id.update_exist_button));
		this.updateExistButton.setOnClickListener(this.clickListener);
		this.photoOnline = ((ImageView) this.rootLayout.findViewById(R.id.photo_online));
		this.phoneTitleView = ((TextView) this.rootLayout.findViewById(R.id.phone_title));
		this.phoneTextView = ((TextView) this.rootLayout.findViewById(R.id.phone_text));
		this.callButton = ((ImageView) this.rootLayout.findViewById(R.id.call_button));
		this.callButton.setOnClickListener(this.clickListener);
		this.messageButton = ((ImageView) this.rootLayout.findViewById(R.id.message_button));
		this.messageButton.setOnClickListener(this.clickListener);
		this.arrowView = ((ImageView) this.rootLayout.findViewById(R.id.arrow_view));
		this.arrowView.setOnClickListener(this.clickListener);
		VerticalLine line = (VerticalLine) this.rootLayout.findViewById(R.id.line);
		// The divider is 1 wide and as tall as the avatar background drawable's intrinsic height,
		// so it lines up with the avatar.
		int lineHeight = ResourceHolder.resources.getDrawable(R.drawable.avatar_bg_unsel).getIntrinsicHeight();
		line.setSize(1, lineHeight);
		return this.rootLayout;
	}

	@Override
	public void setCurrentPage(int pageId)
	{
		switch (pageId)
		{
		case 0:
			if (this.phoneNumber != null)
			{
				this.contact = UserProfileStore.getInstance().loadRecord(this.phoneNumber);
				// Without a record, the name falls back to an empty string and the local photo to
				// the default avatar.
				if (this.contact != null)
				{
					this.contactNameView.setText(this.contact.fullName == null ? "" : this.contact.fullName);
					this.photo.setImageBitmap(this.activity.loadAvatar(this.phoneNumber));
				}
				else
				{
					this.contactNameView.setText("");
					this.photo.setImageResource(R.drawable.avatar_normal);
				}
				// The helper number always gets the fixed avatar. Any other number uses its stored
				// online image when one exists.
				if (ResourceHolder.resources.getString(R.string.helper_no).equals(this.phoneNumber))
				{
					this.photoOnline.setImageResource(R.drawable.avatar_gexin);
				}
				else
				{
					InputStream in = UserProfileStore.getInstance().openImage(this.phoneNumber);
					if (in != null)
					{
						// The image is decoded scaled to the configured avatar size. The stream is
						// closed whatever the result, and close errors are ignored. A failed
						// decode and a missing stream both fall back to the default avatar.
						Bitmap drawable = DialogHelper.decodeScaledBitmap(in, AppConfig.avatarWidth, AppConfig.avatarHeight);
						try
						{
							in.close();
						}
						catch (IOException e)
						{
						}
						if (drawable == null)
						{
							this.photoOnline.setImageResource(R.drawable.avatar_normal);
						}
						else
						{
							this.photoOnline.setImageBitmap(drawable);
						}
					}
					else
					{
						this.photoOnline.setImageResource(R.drawable.avatar_normal);
					}
				}
				this.phoneTextView.setText(this.phoneNumber);
				// This local Conversation shadows the contact field, which keeps holding the
				// ContactInfo record.
				Conversation contact = SortedContactSearcher.getInstance().getContactByPhone(this.phoneNumber);
				// The contact info row and arrow work only when the conversation has flag bit 2.
				// Otherwise the listener set in createView is removed and the arrow made INVISIBLE
				// so it keeps its space.
				if ((contact != null) && (contact.hasFlagBit(2)))
				{
					this.contactInfoLayout.setOnClickListener(new NativeCardInfoClickListener(this));
					this.arrowView.setVisibility(View.VISIBLE);
				}
				else
				{
					this.contactInfoLayout.setOnClickListener(null);
					this.arrowView.setVisibility(View.INVISIBLE);
				}
			}
			break;
		case 9:
			// Re-reads every display string from the current resources and pushes it into the
			// title, labels and buttons. This lets the text follow a resource change without
			// rebuilding the view.
			this.cardTitle = ResourceHolder.resources.getString(R.string.native_card);
			this.contactInfoTitle = ResourceHolder.resources.getString(R.string.contact_info);
			this.phoneTitle = ResourceHolder.resources.getString(R.string.phone);
			this.addContactText = ResourceHolder.resources.getString(R.string.add_contact);
			this.updateContactText = ResourceHolder.resources.getString(R.string.update_exist_contact);
			this.nativeCardView.setText(this.cardTitle);
			this.contactInfoView.setText(this.contactInfoTitle);
			this.phoneTitleView.setText(this.phoneTitle);
			this.addContactButton.setText(this.addContactText);
			this.updateExistButton.setText(this.updateContactText);
			break;
		}
	}

	public void setPhoneNumber(String phone)
	{
		this.phoneNumber = phone;
	}

	/**
	 * show and hide do nothing; the card is displayed through the view returned by
	 * getIndicatorView.
	 */
	@Override
	public void show()
	{
	}

	@Override
	public void hide()
	{
	}
}
