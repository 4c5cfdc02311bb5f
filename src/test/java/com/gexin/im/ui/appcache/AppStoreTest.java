package com.gexin.im.ui.appcache;

import static com.gexin.im.GexinStart.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gexin.im.GexinMainActivity;
import com.gexin.im.R;
import com.gexin.im.ui.setting.SettingsActivity;

import im.gexin.talk.contact2.UserProfileStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import standin.AppStoreServer;

/**
 * The app store: the settings page lists the server's apps with their icons, a row opens the
 * app's detail page with its screenshots, and its download lands the APK and opens the installer.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStoreTest {
	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void storeListsAppsWithIconsShowsDetailsAndDownloads() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// each test has its own external storage; the cache path was taken when the class loaded
		AppRepository.cacheDir = Environment.getExternalStorageDirectory().getPath() + "/appdata/";
		server();
		GexinMainActivity activity = launch();
		waitFor("the profile", () -> UserProfileStore.getInstance().getProfile() != null);
		// offline, the store lists what the app ships with
		assertEquals(1, activity.settingsPage.settingsAdapter.getCount());
		assertEquals("Gexin", activity.settingsPage.settingsAdapter.getApp(0).name);
		AppStoreServer store = store();
		final SettingsActivity settings = activity.settingsPage;
		activity.switchPage(2, 104);
		settings.showMainPage();
		final AppListAdapter adapter = settings.settingsAdapter;
		waitFor("the server's list", () -> adapter.getCount() == 2);
		assertEquals("Notes", adapter.getApp(0).name);
		assertEquals("Weather", adapter.getApp(1).name);

		View first = adapter.getView(0, null, settings.settingsList);
		View second = adapter.getView(1, null, settings.settingsList);
		assertEquals("Quick notes", text(first, R.id.describe));
		assertEquals(R.drawable.new1, shadowOf(((ImageView) first.findViewById(R.id.icon_image)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.free1, shadowOf(((ImageView) second.findViewById(R.id.icon_image)).getDrawable()).getCreatedFromResId());
		waitFor("the icons", () -> adapter.getApp(0).iconBitmap != null && adapter.getApp(1).iconBitmap != null);
		assertTrue(adapter.getApp(0).iconBitmap.getWidth() > 0 && adapter.getApp(0).iconBitmap.getHeight() > 0);

		// a row opens the detail page in place of the list
		first.findViewById(R.id.relativeLayout1).performClick();
		final AppInfoPage page = settings.appInfoPage;
		assertSame(page.getIndicatorView(), settings.webviewLayout.getChildAt(0));
		final View detail = page.getIndicatorView();
		waitFor("the details", () -> "1.3".equals(text(detail, R.id.version)));
		assertEquals("Notes", text(detail, R.id.appname));
		assertEquals("2.1", text(detail, R.id.android_version));
		assertEquals("Write and keep short notes.", text(detail, R.id.introduction));
		waitFor("the screenshots", () -> page.galleryAdapter.getCount() == 2);

		// its download lands the APK and opens the installer on it
		detail.findViewById(R.id.download).performClick();
		Intent install = started("the installer", i -> Intent.ACTION_VIEW.equals(i.getAction()));
		assertEquals("application/vnd.android.package-archive", install.getType());
		// and the store is told of the download
		assertEquals(Collections.singletonList(page.appInfo.id), store.downloadLogs());
		assertNotNull(install.getData());
		assertArrayEquals(fetch(page.appInfo.url), Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		// the package lies in the app's own files dir, not on shared storage
		assertEquals(activity.getFilesDir(), new File(install.getData().getPath()).getParentFile());

		// the next time, the list comes from the SD card and stays when the server has nothing newer
		settings.showMainPage();
		assertEquals(2, adapter.getCount());
		waitFor("the server's answer", () -> !AppRepository.listLoading);
		assertEquals("Weather", adapter.getApp(1).name);
	}

	@Test
	public void theServersListReachesTheListOnlyWithItsNotice() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppRepository.cacheDir = Environment.getExternalStorageDirectory().getPath() + "/appdata/";
		server();
		GexinMainActivity activity = launch();
		waitFor("the offline answer", () -> !AppRepository.listLoading);
		store();
		SettingsActivity settings = activity.settingsPage;
		activity.switchPage(2, 104);
		settings.showMainPage();
		ListView list = settings.settingsList;
		assertEquals(1, list.getCount());

		// the server answers on the fetch thread while the main looper does not run
		long end = System.currentTimeMillis() + 40000L;
		while (AppRepository.listLoading && System.currentTimeMillis() < end)
			Thread.sleep(5L);
		assertFalse(AppRepository.listLoading);
		assertEquals("the adapter's count before the list is notified", list.getCount(), settings.settingsAdapter.getCount());

		idle();
		assertEquals(2, list.getCount());
		assertEquals("Notes", settings.settingsAdapter.getApp(0).name);
	}
}
