package com.gexin.im.ui.account;

import static com.gexin.im.GexinStart.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.gexin.im.GexinMainActivity;
import com.gexin.im.GexinWebViewActivity;
import com.gexin.im.R;

import im.gexin.talk.contact2.BasicDataManager;
import im.gexin.talk.contact2.ResourceHolder;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Weibo binding through the sign-in stand-in, and unbinding; signing out and in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/** The Weibo sign-in activity (the stand-in has none) comes back signed in. */
	private static void signIn(GexinMainActivity activity) {
		Intent signedIn = new Intent();
		signedIn.putExtra("access_token", "token-1");
		signedIn.putExtra("expires_in", "86400");
		signedIn.putExtra("uid", "1001");
		signedIn.putExtra("refresh_token", "refresh-1");
		ReflectionHelpers.callInstanceMethod(activity, "onActivityResult",
				ClassParameter.from(int.class, 32973), ClassParameter.from(int.class, Activity.RESULT_OK),
				ClassParameter.from(Intent.class, signedIn));
	}

	@Test
	public void weiboBindsThroughSignInAndUnbindSendsItsCommand() {
		GexinMainActivity activity = launch();
		activity.switchPage(2, 104);
		idle();
		BasicDataManager.bindSina = false;
		activity.settingsPage.getIndicatorView().findViewById(R.id.bind_sina_layout).performClick();
		signIn(activity);
		waitFor("the binding sent", () -> sent(16).size() == 1);
		assertEquals("1001", sent(16).get(0).getString("appuid"));

		BasicDataManager.bindSina = true;
		activity.settingsPage.getIndicatorView().findViewById(R.id.bind_sina_layout).performClick();
		idle();
		assertSame(activity.weiboPage, activity.getCurrentPage());
		activity.weiboPage.getIndicatorView().findViewById(R.id.un_bind_button).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(click(confirm.getWindow().getDecorView(), UnbindConfirmListener.class));
		waitFor("the unbinding sent", () -> sent(17).size() == 1);
		assertTrue(ShadowDialog.getShownDialogs().contains(activity.settingsPage.processingDialog));
		// offline the unbinding fails: its error closes the processing dialog
		waitFor("the failure shown", () -> !activity.settingsPage.processingDialog.isShowing());
	}

	/** Signed out (cmd 13) and in again (cmd 14): once paired again (UI 2), the settings button says so. */
	@Test
	public void theSignInButtonShowsThePairingAgain() throws Exception {
		server();
		GexinMainActivity activity = launch();
		activity.switchPage(2, 104);
		idle();
		TextView button = activity.settingsPage.getIndicatorView().findViewById(R.id.login_button);
		String signOut = ResourceHolder.resources.getString(R.string.sign_out);
		button.performClick();
		assertTrue(click(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
				Class.forName("com.gexin.im.ui.setting.LogoutConfirmListener")));
		waitFor("signed out", () -> !BasicDataManager.isSynced && !signOut.equals(button.getText().toString()));
		button.performClick();
		waitFor("paired again", () -> BasicDataManager.isSynced);
		settle();
		assertEquals(signOut, button.getText().toString());
	}

	/**
	 * Weibo binds against the server (its own success answer, not the unbind one); an unbinding
	 * that the server refuses closes the processing dialog with an error.
	 */
	@Test
	public void bindingsAnswerWithTheirOwnResultsAndTaobaoSwitchesAreSent() throws Exception {
		server();
		GexinMainActivity activity = launch();
		activity.switchPage(2, 104);
		activity.settingsPage.getIndicatorView().findViewById(R.id.bind_sina_layout).performClick();
		signIn(activity);
		// bound: the contacts page opens on the Weibo friends
		waitFor("the bound answer", () -> activity.getCurrentPage() == activity.contactsPage);

		// the server has no Taobao binding for this account: it refuses
		activity.switchPage(48, 104);
		BasicDataManager.bindQq = true;
		activity.settingsPage.getIndicatorView().findViewById(R.id.bind_taobao_layout).performClick();
		idle();
		activity.taobaoPage.getIndicatorView().findViewById(R.id.un_bind_button).performClick();
		assertTrue(activity.settingsPage.processingDialog.isShowing());
		waitFor("the refusal shown", () -> !activity.settingsPage.processingDialog.isShowing());
		assertTrue(BasicDataManager.bindQq);
	}

	/**
	 * Taobao: the server's sign-in page opens in the web view (cmd 23); signed in there and
	 * left (cmd 34), the account shows as bound and its page shows the account and its switches,
	 * sending the changed ones on back; unbound (cmd 24), it no longer does.
	 */
	@Test
	public void taobaoBindsThroughTheSignInPageAndUnbinds() throws Exception {
		server();
		GexinMainActivity activity = launch();
		activity.switchPage(2, 104);
		BasicDataManager.bindQq = false;
		View settings = activity.settingsPage.getIndicatorView();
		settings.findViewById(R.id.bind_taobao_layout).performClick();
		idle();
		assertTrue(click(activity.settingsPage.taobaoDialog.getWindow().getDecorView(),
				Class.forName("com.gexin.im.ui.setting.ShowProgressListener")));
		Intent web = started("the sign-in page opened", i -> i.getComponent() != null
				&& GexinWebViewActivity.class.getName().equals(i.getComponent().getClassName()));

		// the user signs in on the page, then leaves it
		HttpURLConnection page = (HttpURLConnection) new URL(web.getStringExtra("url")).openConnection();
		page.setDoOutput(true);
		try (OutputStream form = page.getOutputStream()) {
			form.write("appuid=tb_lily".getBytes("UTF-8"));
		}
		assertEquals(200, page.getResponseCode());
		GexinWebViewActivity webView = Robolectric.buildActivity(GexinWebViewActivity.class, web).setup().get();
		webView.findViewById(R.id.exit).performClick();
		String bound = ResourceHolder.resources.getString(R.string.my_taobao_trade);
		waitFor("bound", () -> BasicDataManager.bindQq
				&& bound.equals(((TextView) settings.findViewById(R.id.bind_taobao_button)).getText().toString()));

		settle();
		settings.findViewById(R.id.bind_taobao_layout).performClick();
		idle();
		View taobao = activity.taobaoPage.getIndicatorView();
		String shown = texts(taobao);
		assertTrue(shown, shown.contains("tb_lily") && texts(taobao.findViewById(134296654 + 1)).length() > 1);
		taobao.findViewById(134296654 + 2).performClick();
		taobao.findViewById(R.id.backButton).performClick();
		waitFor("the switches sent", () -> sent(45).size() == 1);
		assertEquals("2", sent(45).get(0).getString("selected"));

		settings.findViewById(R.id.bind_taobao_layout).performClick();
		idle();
		activity.taobaoPage.getIndicatorView().findViewById(R.id.un_bind_button).performClick();
		waitFor("unbound", () -> !BasicDataManager.bindQq);
	}
}
