package com.gexin.im.ui.account;

import static com.gexin.im.ui.setting.SettingsStart.click;
import static com.gexin.im.ui.setting.SettingsStart.idle;
import static com.gexin.im.ui.setting.SettingsStart.sent;
import static com.gexin.im.ui.setting.SettingsStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.gexin.im.GexinMainActivity;
import com.gexin.im.R;
import com.gexin.im.ui.setting.SettingsStart;

import im.gexin.talk.contact2.BasicDataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Job E6: Weibo binding through the sign-in stand-in, and unbinding. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	@Test
	public void weiboBindsThroughSignInAndUnbindSendsItsCommand() {
		GexinMainActivity activity = SettingsStart.start();
		activity.switchPage(2, 104);
		idle();
		BasicDataManager.bindSina = false;
		activity.settingsPage.getIndicatorView().findViewById(R.id.bind_sina_layout).performClick();
		// the sign-in activity (the stand-in has none) comes back signed in
		Intent signedIn = new Intent();
		signedIn.putExtra("access_token", "token-1");
		signedIn.putExtra("expires_in", "86400");
		signedIn.putExtra("uid", "1001");
		signedIn.putExtra("refresh_token", "refresh-1");
		ReflectionHelpers.callInstanceMethod(activity, "onActivityResult",
				ClassParameter.from(int.class, 32973), ClassParameter.from(int.class, Activity.RESULT_OK),
				ClassParameter.from(Intent.class, signedIn));
		waitFor("the binding sent", () -> sent(16).size() == 1);
		assertEquals("1001", sent(16).get(0).getString("appuid"));

		BasicDataManager.bindSina = true;
		activity.settingsPage.getIndicatorView().findViewById(R.id.bind_sina_layout).performClick();
		idle();
		assertSame(activity.profilePage, activity.getCurrentPage());
		activity.profilePage.getIndicatorView().findViewById(R.id.un_bind_button).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(click(confirm.getWindow().getDecorView(), UnbindConfirmListener.class));
		waitFor("the unbinding sent", () -> sent(17).size() == 1);
		assertTrue(activity.settingsPage.processingDialog.isShowing());
	}
}
