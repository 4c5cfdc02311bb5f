/*
 * Builds the invite screen. createView inflates the layout, attaches the back and scroll listeners
 * and an InviteAdapter, and keeps the views in fields that those listeners and setCurrentPage
 * reach back into. setCurrentPage acts on three codes: 0 refills the adapter from
 * ContactSearcher's contacts and resumes the searcher, 9 resets the title and topic strings, and
 * 14 recomputes the topic width. Any other code does nothing.
 */
package com.gexin.im.ui.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gexin.im.GexinMainActivity;
import com.gexin.im.R;
import com.gexin.im.ui.AppConfig;
import com.gexin.im.ui.IndicatorView;

import im.gexin.talk.contact2.ContactSearcher;
import im.gexin.talk.contact2.ResourceHolder;

/**
 * Page with the invite list and a topic banner. createView must run before setCurrentPage, since
 * every view field and the adapter stay null until then.
 */
public class InvitePage implements IndicatorView {
	TextView titleText;
	RelativeLayout topicLayout;
	TextView topicText;
	GexinMainActivity mainActivity;
	ListView inviteList;
	InviteAdapter adapter;
	public RelativeLayout rootView;

	public InvitePage(GexinMainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

	@Override
	public void setCurrentPage(int page) {
		switch (page) {

		case 0:
			// A null contact list keeps the adapter's current results, but the searcher is still
			// resumed and the banner shown again after InviteScrollListener hid it.
			if (ContactSearcher.getInstance().getContacts() != null) {
				adapter.setResults(ContactSearcher.getInstance().getContacts());
			}
			ContactSearcher.getInstance().resume();
			topicLayout.setVisibility(View.VISIBLE);
			adapter.notifyDataSetChanged();
			break;

		case 9:
			titleText.setText(ResourceHolder.resources
					.getString(R.string.gexin_invite));
			topicText.setText(ResourceHolder.resources
					.getString(R.string.invite_topic_2));
			break;

		// Redoes the width from AppConfig.displayWidth; for example, 480 gives 360 (the cast
		// truncates).
		case 14:
			topicText.setWidth((int) (AppConfig.displayWidth * 0.75));
			adapter.notifyDataSetChanged();
			break;

		}
	}

	public View createView(Context context) {
		// The view is inflated without a parent, so the caller must attach rootView itself;
		// getIndicatorView returns this same view.
		rootView = (RelativeLayout) LayoutInflater.from(context).inflate(
				R.layout.invitepage, null);
		titleText = (TextView) rootView.findViewById(R.id.invitetitle);
		ImageButton b = (ImageButton) rootView.findViewById(R.id.backButton);
		b.setOnClickListener(new BackButtonListener(this));

		topicLayout = (RelativeLayout) rootView.findViewById(R.id.topicLayout);
		topicLayout.setVisibility(View.VISIBLE);

		topicText = (TextView) rootView.findViewById(R.id.topic_text);
		topicText.setWidth((int) (AppConfig.displayWidth * 0.75));
		topicText.setTextColor(0XFFA4A4A4);
		topicText.setText(ResourceHolder.resources
				.getString(R.string.invite_topic_2));

		inviteList = (ListView) rootView.findViewById(R.id.invite_listView);
		inviteList.setOnScrollListener(new InviteScrollListener(this));

		adapter = new InviteAdapter();
		// The adapter gets the activity so that its rows' invite buttons can play sounds and send
		// broadcasts through it.
		adapter.activity = mainActivity;
		inviteList.setAdapter(adapter);

		return rootView;
	}

	@Override
	public void hide() {

	}

	@Override
	public void show() {

	}

	@Override
	public View getIndicatorView() {
		return rootView;
	}
}
