/*
 * Opens the detail page for a clicked list row. It creates the shared AppInfoPage on first use,
 * shows stored or row-derived data at once, asks the server for fresh details, and swaps the page
 * into the settings content layout.
 */
package com.gexin.im.ui.appcache;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * 点击应用列表项的单击事件响应
 * 
 * 
 */
class AppItemClickListener implements OnClickListener {
	final AppListAdapter adapter;
	final AppItem app;
	
	AppItemClickListener(AppListAdapter adapter, AppItem app) {
		this.adapter = adapter;
		this.app = app;
	}
	
	@Override
	public void onClick(View v) {
		if (adapter.activity.settingsPage.appInfoPage == null) {
			adapter.activity.settingsPage.appInfoPage = new AppInfoPage(adapter.activity);
			adapter.activity.settingsPage.appInfoPage.createView(adapter.activity);
			// AppInfoRefreshListener compares this id with the layout's first child to tell
			// whether the page is showing.
			adapter.activity.settingsPage.appInfoPage.getIndicatorView().setId(15957137);
		}
		// refreshPage reloads by this position, so it must be set before refreshPage is called
		// below.
		adapter.activity.settingsPage.appInfoPage.setPosition(app.id);
		AppDetail appInfo = AppRepository.loadAppInfo(app.id);
		// With no stored detail, a stub built from the row's fields is shown, and its modifyTime
		// of 0 is what fetchAppInfo receives.
		if (appInfo == null) {
			appInfo = new AppDetail();
			appInfo.id = app.id;
			appInfo.name = app.name;
			appInfo.size = app.size;
			appInfo.url = app.url;
			appInfo.modifyTime = 0;
			appInfo.iconPath = app.iconPath;
			adapter.activity.settingsPage.appInfoPage.bindAppInfo(appInfo);//可能含有本地图标
		} else {
			adapter.activity.settingsPage.appInfoPage.refreshPage();
		}
		
		//从服务器获取应用详情，获取成功后刷新显示完整数据页面
		AppRepository.fetchAppInfo(appInfo.id, appInfo.modifyTime, new AppDetailLoadCallback(this));
		
		// Replaces whatever the content layout showed with the detail page.
		adapter.activity.settingsPage.webviewLayout.removeAllViews();
		adapter.activity.settingsPage.webviewLayout.addView(adapter.activity.settingsPage.appInfoPage.getIndicatorView());
		adapter.activity.settingsPage.webviewLayout.invalidate();
	}

}
