/*
 * Refreshes the detail page when app info arrives, but only if the page exists and is currently
 * the view at index 0 of the settings page's content layout. The check compares view ids.
 */
package com.gexin.im.ui.appcache;

import com.gexin.im.GexinMainActivity;

class AppInfoRefreshListener implements AppInfoListener {
	final AppListFetchTask host;
	
	AppInfoRefreshListener(AppListFetchTask host) {
		this.host = host;
	}

	@Override
	public void onAppInfo(AppDetail appInfo) {
		if (GexinMainActivity.getInstance().settingsPage.appInfoPage == null) return;
		if (GexinMainActivity.getInstance().settingsPage.webviewLayout.getChildAt(0).getId() != GexinMainActivity.getInstance().settingsPage.appInfoPage.getIndicatorView().getId()) return;
		GexinMainActivity.getInstance().settingsPage.appInfoPage.refreshPage();//加载图片表示更新
	}

}
