/*
 * Binds one row of the contacts search list and handles taps on that list. SearchResultAdapter
 * creates a holder per new row; createView inflates the row and registers the holder as item click
 * and long-click listener on the owner page's contactsList, so the holder created last receives
 * every list tap and reads the tapped item from the AdapterView, not from its own info. bindInfo
 * fills name, number, friend icon and avatar, preferring the HTML in dyeName and dyePhone when
 * present. A tap hides the keyboard, clears the search text and opens a conversation, the
 * new-message page or a profile card; a long press opens a MenuDialog whose items depend on the
 * contact's type.
 */
package com.gexin.im.ui.contacts;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.provider.ContactsContract;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gexin.im.R;
import com.gexin.im.VerticalLine;
import com.gexin.im.ui.AppConfig;
import com.gexin.im.ui.DialogHelper;
import com.gexin.im.ui.chats.AnimationFactory;
import com.gexin.im.ui.setting.card.ChatSettingPanel;
import com.gexin.groupselect.MenuDialog;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;

import im.gexin.talk.contact2.ContactRegistry;
import im.gexin.talk.contact2.ContactDirectory;
import im.gexin.talk.contact2.ResourceHolder;
import im.gexin.talk.contact.Conversation;
import tina.core.contact.AvatarLoader;
import tokeep.jni.SearchInfo;

class ContactItemHolder implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	TextView letterView;

	RelativeLayout rootLayout;

	TextView nameView;

	TextView numberView;

	ImageView iconView;

	ImageView photoView;

	View.OnClickListener photoClickListener;

	VerticalLine lineView;

	Dialog menuDialog;

	/**
	 * Set by SearchResultAdapter.getView on each bind, together with position, before bindInfo
	 * runs.
	 */
	SearchInfo info;

	int position;

	RelativeLayout actionLayout;

	RelativeLayout actionPanel;

	Button actionButton;

	Button confirmButton;

	Button cancelButton;

	final SearchResultAdapter owner;

	/**
	 * The photo click listener is created once per holder and attached to the photo area in
	 * createView.
	 */
	ContactItemHolder(SearchResultAdapter owner) {
		this.owner = owner;
		photoClickListener = new ContactPopupListener(this);
	}

	View createView(Context context) {
		rootLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.contact_list_item, null);
		// Each new row registers its holder on the whole list, replacing the previous holder as
		// listener; the handlers work from the tapped position, so any holder serves every row.
		owner.owner.contactsList.setOnItemClickListener(this);
		owner.owner.contactsList.setOnItemLongClickListener(this);
		nameView = (TextView) rootLayout.findViewById(R.id.contact_name);
		numberView = (TextView) rootLayout.findViewById(R.id.contact_number);
		letterView = (TextView) rootLayout.findViewById(R.id.first_letter);
		letterView.setVisibility(View.GONE);
		RelativeLayout photoLayout = (RelativeLayout) rootLayout
				.findViewById(R.id.photo_layout);
		photoLayout.setOnClickListener(photoClickListener);
		photoView = (ImageView) rootLayout.findViewById(R.id.user_image);
		iconView = (ImageView) rootLayout.findViewById(R.id.icon_image);
		lineView = (VerticalLine) rootLayout.findViewById(R.id.line);
		Drawable drawable = ResourceHolder.resources
				.getDrawable(R.drawable.avatar_bg_unsel);
		// The divider is 1 wide and as tall as the unselected avatar background, matching the
		// photo frame.
		lineView.setSize(1,
				drawable.getIntrinsicHeight());
		return rootLayout;
	}

	void bindInfo(SearchInfo info, Context context) {
		if (info != null) {
			if (info.isFriendType())
				iconView.setVisibility(View.VISIBLE);
			else
				iconView.setVisibility(View.GONE);

			// The two helper numbers get fixed built-in avatars; other numbers have their photo
			// loaded and fall back to the default avatar.
			if (ResourceHolder.resources.getString(R.string.helper_no).equals(
							info.phoneNum))
				photoView.setImageResource(R.drawable.avatar_gexin);
			else if (ResourceHolder.resources.getString(R.string.weibo_helper_no)
					.equals(info.phoneNum))
				photoView.setImageResource(R.drawable.avatar_weibo_helper);
			else {
				InputStream is = AvatarLoader.getInstance().openPhotoStream(context, info.phoneNum);
				if (is != null) {
					Bitmap bitmap;
					try {
						bitmap = DialogHelper.decodeScaledBitmap(is,
								AppConfig.avatarWidth, AppConfig.avatarHeight);
					} finally {
						// Closed in finally even if decoding throws; a failure while closing is
						// ignored.
						try {
							is.close();
						} catch (IOException e) {
						}
					}
					if (bitmap == null)
						photoView.setImageResource(R.drawable.avatar_normal);
					else
						photoView.setImageBitmap(bitmap);
				} else
					photoView.setImageResource(R.drawable.avatar_normal);
			}

			// The display name falls back from name to phone number to empty text; an empty string
			// counts as missing.
			final CharSequence NULL = "";
			CharSequence phoneNum = NULL;
			if (info.name != null && !"".equals(info.name))
				phoneNum = info.name;
			else if (info.phoneNum != null && !"".equals(info.phoneNum))
				phoneNum = info.phoneNum;

			CharSequence name = phoneNum;
			// A non-null dyeName is parsed as HTML and shown instead, even when name was empty.
			if (info.dyeName != null)
				name = Html.fromHtml(info.dyeName);
			nameView.setText(name);

			// For isDialingType entries the second line shows a fixed resource string instead of a
			// number.
			if (info.isDialingType()) {
				numberView.setText(ResourceHolder.resources
						.getString(R.string.friend_from_sina));
			} else {
				// phoneNum is reused for the number line here; the dyePhone HTML wins when
				// present.
				phoneNum = info.phoneNum;
				if (info.dyePhone != null)
					phoneNum = Html.fromHtml(info.dyePhone);
				numberView.setText(phoneNum);
			}

		}
	}

	/**
	 * Deletes the raw contact row with this id through the owner's ContentResolver and returns
	 * true only if at least one row was removed; id 0 deletes nothing and returns false.
	 */
	public boolean deleteContact(int contactId) {
		boolean result = false;
		if (contactId != 0) {
			ContentResolver resolver = owner.context
					.getContentResolver();

			String where = ContactsContract.RawContacts._ID + " = "
					+ contactId;

			int deleted = resolver.delete(
					ContactsContract.RawContacts.CONTENT_URI, where, null);
			result = deleted > 0;
		}
		return result;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		// Ignores taps until both directory singletons exist.
		if (ContactDirectory.getInstance() == null
				|| ContactRegistry.getInstance() == null)
			return;

		Object object = parent.getItemAtPosition(position);
		if (object instanceof SearchInfo) {
			SearchInfo info = (SearchInfo) object;
			if (info instanceof SearchInfo) {
				String phoneNum = info.phoneNum;
				// Only entries with a non-empty number react; blank numbers ignore the tap.
				if (phoneNum != null && !"".equals(phoneNum)) {
					InputMethodManager inputMethodManager = (InputMethodManager) ContactsPage.activity
							.getSystemService("input_method");

					inputMethodManager.hideSoftInputFromWindow(
							owner.owner.searchEdit.getWindowToken(), 0);

					// The field is cleared only when it holds text, so an empty field gets no
					// extra change event.
					if (owner.owner.searchEdit.getEditableText() != null
							&& owner.owner.searchEdit.getEditableText()
									.length() != 0) {
						owner.owner.searchEdit.setText(null);
					}

					// Entries with hasUserType(3) and the helper number take the same path: with
					// no existing conversation the new-message page opens tagged with this
					// contact, otherwise the list animates out, the chat indicator animates in and
					// that conversation opens.
					if (info.hasUserType(3)) {

						Conversation conversation = ContactDirectory
								.getInstance().getContactByPhone(phoneNum);
						if (conversation == null) {
							ContactsPage.activity.switchPage(48, 27);
							ContactsPage.activity.newMsgPage.addContactTag(phoneNum,
									info.name);
						} else {
							owner.owner.rootView
									.startAnimation(AnimationFactory.exitAnimation());
							owner.owner.rootView
									.startAnimation(AnimationFactory.exitSecondaryAnimation());
							ContactsPage.activity.chatContentsPage.getIndicatorView()
									.startAnimation(AnimationFactory.enterAnimation());
							ContactsPage.activity.chatContentsPage.getIndicatorView()
									.startAnimation(AnimationFactory.enterSecondaryAnimation());
							ContactsPage.activity
									.setConversation(conversation);
							ContactsPage.activity.switchPage(48, 131);
						}

					} else if (ResourceHolder.resources.getString(
							R.string.helper_no).equals(info.phoneNum)) {
						Conversation conversation = ContactDirectory
								.getInstance().getContactByPhone(phoneNum);
						if (conversation == null) {
							ContactsPage.activity.switchPage(48, 27);
							ContactsPage.activity.newMsgPage.addContactTag(phoneNum,
									info.name);
						} else {
							owner.owner.rootView
									.startAnimation(AnimationFactory.exitAnimation());
							owner.owner.rootView
									.startAnimation(AnimationFactory.exitSecondaryAnimation());
							ContactsPage.activity.chatContentsPage.getIndicatorView()
									.startAnimation(AnimationFactory.enterAnimation());
							ContactsPage.activity.chatContentsPage.getIndicatorView()
									.startAnimation(AnimationFactory.enterSecondaryAnimation());
							ContactsPage.activity
									.setConversation(conversation);
							ContactsPage.activity.switchPage(48, 131);
						}
					} else {
						// The profile card panel is created and its view built on first use, then
						// kept on the activity for later taps.
						if (ContactsPage.activity.friendCardPage == null) {
							ContactsPage.activity.friendCardPage = new ChatSettingPanel(
									ContactsPage.activity);
							ContactsPage.activity.friendCardPage
									.createView(ContactsPage.activity);
						}
						ContactsPage.activity.friendCardPage
								.setFriendId(phoneNum);
						ContactsPage.activity.switchPage(48, 153);
					}

				}
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position,
			long id) {
		// Never changed below, so false is returned in every case.
		boolean result = false;
		Object object = parent.getItemAtPosition(position);
		if (object != null && object instanceof SearchInfo) {
			SearchInfo info = (SearchInfo) object;
			String phoneNum = info.phoneNum;
			// Requires a number that is not blank after trimming.
			if (phoneNum != null && !"".equals(phoneNum.trim())) {
				String number;
				// The helper number is swapped for the support phone number, which the menu
				// handler receives.
				if (ResourceHolder.resources.getString(R.string.helper_no)
						.equals(phoneNum)) {
					number = ResourceHolder.resources
							.getString(R.string.support_tel);
				} else {
					number = phoneNum;
				}
				MenuDialog menuDialog = new MenuDialog(
						owner.context);
				menuDialog.setTitleText(info.name);

				// Entries with hasUserType(3) get a write entry (weibo post for the weibo helper,
				// private letter otherwise), an at entry and, except for the weibo helper, delete;
				// ContactActionListener handles the choice.
				if (info.hasUserType(3)) {

					String text = ResourceHolder.resources
							.getString(info.phoneNum
									.equals(ResourceHolder.resources
											.getString(R.string.weibo_helper_no)) ? R.string.write_weibo
									: R.string.write_private_letter);
					menuDialog.addItem(text);
					text = ResourceHolder.resources
							.getString(R.string.at);
					// The at template gets an empty first argument and, as the second, the app
					// name for the weibo helper or the ta string otherwise.
					text = MessageFormat
							.format(text,
									"",
									ResourceHolder.resources
											.getString(info.phoneNum
													.equals(ResourceHolder.resources
															.getString(R.string.weibo_helper_no)) ? R.string.app_name
													: R.string.ta));
					menuDialog.addItem(text);

					if (!info.phoneNum
							.equals(ResourceHolder.resources
									.getString(R.string.weibo_helper_no)))
						menuDialog.addItemFromResource(R.string.menu_del);

					menuDialog.setItemListener(new ContactActionListener(this,
							phoneNum, info));
				} else {
					// Other contacts get call and message; view, delete and add-to-groups are
					// added only when the number is not the support line, so the helper contact
					// shows just the first two.
					menuDialog
							.addItem(ResourceHolder.resources
									.getString(R.string.menu_call));
					menuDialog.addItem(ResourceHolder.resources
							.getString(R.string.write_msg));

					if (!ResourceHolder.resources
							.getString(R.string.support_tel).equals(number)) {
						menuDialog.addItem(ResourceHolder.resources
								.getString(R.string.menu_view_contact));
						menuDialog
								.addItem(ResourceHolder.resources
										.getString(R.string.menu_delete_contact));
						menuDialog.addItem(ResourceHolder.resources
								.getString(R.string.menu_add_groups));
					}
					menuDialog.setItemListener(new ContactMenuHandler(this, number, phoneNum, info));
				}
				menuDialog.show();
			}
		}
		return result;
	}
}
