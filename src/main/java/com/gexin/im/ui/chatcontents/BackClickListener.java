/*
 * Handles the back button on the chat contents page. It hides the soft keyboard, stops playback,
 * and slides the chat page out while the chats list slides in. It then switches the activity to
 * that page. On the first qualifying return it also shows a one-time guide, remembered in shared
 * preferences.
 */
package com.gexin.im.ui.chatcontents;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.gexin.im.ui.AppConfig;
import com.gexin.im.ui.DialogHelper;
import com.gexin.im.ui.chats.AnimationFactory;

class BackClickListener implements View.OnClickListener {

	final ChatContentsPage page;
	final Context context;

	BackClickListener(ChatContentsPage page, Context context) {
		this.page = page;
		this.context = context;
	}

	@Override
	public void onClick(View v) {
		InputMethodManager imm = ((InputMethodManager)context
				.getSystemService(Context.INPUT_METHOD_SERVICE));
		// The token is null while the input field is not attached to a window, and hiding the
		// keyboard needs a real token.
		IBinder windowToken = page.inputEdit.getWindowToken();
		if (windowToken != null) {
			imm.hideSoftInputFromWindow(windowToken, 0);
		}
		page.stopPlayback();
		page.rootLayout.startAnimation(AnimationFactory.slideRootOut());
		page.activity.chatsPage.rootView
		.startAnimation(AnimationFactory.slideContentIn());
		page.activity.switchPage(131, 2);
		// The in-memory flag is cleared before the stored counter is checked, so the check runs at
		// most once per flag set. The stored value of 0 versus 1 keeps the guide to a single
		// showing across runs.
		if (AppConfig.guideBackToChatsPending) {
			AppConfig.guideBackToChatsPending = false;
			SharedPreferences sp = page.activity.getSharedPreferences("locale.gexin.im", Context.MODE_MULTI_PROCESS);
			int r = sp.getInt("firstBackChatsMainPageFromChatContentsPage",0);
			if (r == 0) {
				DialogHelper.getInstance().showRightGuide(page.activity.chatsPage.rootView.getTop());
				// commit() writes synchronously, so the flag is on disk before another process
				// opened with MODE_MULTI_PROCESS reads it.
				sp.edit().putInt("firstBackChatsMainPageFromChatContentsPage",1).commit();
			}
		}
	}
}
