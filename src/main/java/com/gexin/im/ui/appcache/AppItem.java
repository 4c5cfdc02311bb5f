/*
 * Plain data for one app-list row, read by AppListAdapter and its click and icon listeners.
 */
package com.gexin.im.ui.appcache;

import android.graphics.Bitmap;

/**
 * 应用列表数据对象。
 * 
 * 
 */
public class AppItem {
	public int id;
	public String key;
	public String name;
	public String size;
	public String url;
	public Bitmap iconBitmap;//应用图标
	public String iconPath;
	public int sortOrder;
	public int rank;
	public String describe;//简短描述
	public int badgeType;
	
	/**
	 * True while an icon download is pending, so getView starts no second one.
	 */
	boolean loading;
}
