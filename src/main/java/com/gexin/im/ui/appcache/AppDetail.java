/*
 * Plain data holder with package-private fields and no methods, so only classes in this package
 * can read or set them.
 */
package com.gexin.im.ui.appcache;

import android.graphics.Bitmap;

/**
 * 应用详细信息数据对象。
 * 
 * 
 */
public class AppDetail {
	int id;
	String key;
	String name;
	String size;
	long modifyTime;
	String iconPath;
	int sortOrder;
	String describe;
	int rank;
	String url;
	
	String androidVersion;
	String version;
	String introduction;
	String[] screenshots;
	
    Bitmap iconBitmap;
    
    int badgeType;
}
