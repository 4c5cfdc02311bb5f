/*
 * Builds an older invite screen from the same layout, with the older topic string, a
 * SettingsAdapter and its own back and scroll listeners. setCurrentPage(0) loads the adapter from
 * savedState, a public bundle that is assigned from outside this class; 9 resets only the title;
 * 14 recomputes the topic width. recycle empties and releases the adapter.
 */
package com.gexin.im.ui.setting;

import android.content.Context;
import android.os.Bundle;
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

import im.gexin.talk.contact2.ResourceHolder;

public class InvitePageLegacy implements IndicatorView {
	TextView titleText;
	RelativeLayout topicLayout;
	TextView topicText;
	GexinMainActivity mainActivity;
	ListView inviteList;
	/**
	 * This bundle is the source of the list items on setCurrentPage(0), and nothing inside this
	 * class ever writes it.
	 */
	public Bundle savedState;
	SettingsAdapter adapter;
	
	public RelativeLayout rootView;

	public InvitePageLegacy(GexinMainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

	@Override
	public void setCurrentPage(int page) {
		switch (page) {

		case 0:
			// This runs on every page-0 visit with the current savedState; whether repeated calls
			// stack items depends on SettingsAdapter.
			adapter.addItemsFromBundle(savedState);
			adapter.notifyDataSetChanged();
			break;

		// Only the title is reset here; the topic text keeps what createView set.
		case 9:
			titleText.setText(ResourceHolder.resources
					.getString(R.string.gexin_invite));
			break;

		case 14:
			// Same width rule as at inflate time: displayWidth times 0.75, truncated.
			topicText.setWidth((int) (AppConfig.displayWidth * 0.75));
			adapter.notifyDataSetChanged();
			break;

		}
	}

	public View createView(Context context) {

		// The layout is shared with InvitePage, so the view ids looked up below are the same ones.
		rootView = (RelativeLayout) LayoutInflater.from(context).inflate(
				R.layout.invitepage, null);

		titleText = (TextView) rootView.findViewById(R.id.invitetitle);
		topicLayout = (RelativeLayout) rootView.findViewById(R.id.topicLayout);
		topicLayout.setVisibility(View.VISIBLE);
		topicText = (TextView) rootView.findViewById(R.id.topic_text);
		topicText.setWidth((int) (AppConfig.displayWidth * 0.75));
		topicText.setTextColor(0XFFA4A4A4);
		topicText.setText(ResourceHolder.resources
				.getString(R.string.invite_topic));
		ImageButton b = (ImageButton) rootView.findViewById(R.id.backButton);
		b.setOnClickListener(new LegacyBackButtonListener(this));
		inviteList = (ListView) rootView.findViewById(R.id.invite_listView);
		inviteList.setOnScrollListener(new HidePanelScrollListener(this));

		adapter = new SettingsAdapter();
		// The activity is handed over here, as InvitePage does with its adapter.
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

	/**
	 * Empties the adapter before dropping it. Afterwards setCurrentPage(0) or (14) would throw
	 * until createView runs again.
	 */
	public void recycle() {
		adapter.clearItems();
		adapter = null;
	}
}
