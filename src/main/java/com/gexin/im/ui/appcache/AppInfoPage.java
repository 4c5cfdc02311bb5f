/*
 * Detail page for one app, shown inside the settings page's content layout. createView must run
 * before bindAppInfo or refreshPage, because it inflates the layout and looks up the widgets both
 * of them fill. bindAppInfo paints a given AppDetail using only images already cached on the
 * device. refreshPage instead reloads the detail for the stored position from AppRepository and
 * starts downloads for any missing icon or screenshots. Each download listener calls refreshPage
 * again once a bitmap arrives, so the page fills in step by step.
 */
package com.gexin.im.ui.appcache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gexin.im.R;
import com.gexin.im.ui.IndicatorView;

import java.io.IOException;
import java.io.InputStream;

/**
 * 应用详情页
 * 
 *
 */
public class AppInfoPage implements IndicatorView {

	RelativeLayout layout;
	public ImageView appIcon;
	TextView appName;
	TextView appSize;
	TextView versionText;
	TextView androidVersionText;
	Button downloadButton;
	TextView introductionText;
	Gallery gallery;
	AppGalleryAdapter galleryAdapter;
	ScrollView scrollView;
	Context context;
	
	/**
	 * Detail last loaded by refreshPage; DetailDownloadClickListener reads it at click time.
	 */
	AppDetail appInfo;
	
	public static String dataDirName = "appdata";//文件存放位置
	/**
	 * App id that refreshPage passes to AppRepository.loadAppInfo; it must be set with setPosition
	 * before refreshing.
	 */
	int position;
	/**
	 * Guards refreshPage so that overlapping calls do not interleave their widget updates and
	 * gallery list changes.
	 */
	private Object lock = new Object();

	
	
	
	/**
	 * Only stores the context; the view itself is built by createView.
	 */
	public AppInfoPage(Context context) {
		super();
		this.context = context;
	}

	@Override
	public View getIndicatorView() {
		return layout;
	}

	/**
	 * Inflates the page and caches its widgets. Until this runs, getIndicatorView returns null and
	 * bindAppInfo and refreshPage would touch null fields.
	 */
	public View createView(Context context) {
		this.context = context;
		
		layout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.app_info_page, null);
		appIcon = (ImageView) layout.findViewById(R.id.appicon);
		appName = (TextView) layout.findViewById(R.id.appname);
		appSize = (TextView) layout.findViewById(R.id.appsize);
		versionText = (TextView) layout.findViewById(R.id.version);
		androidVersionText = (TextView) layout.findViewById(R.id.android_version);
		downloadButton = (Button) layout.findViewById(R.id.download);
		introductionText = (TextView) layout.findViewById(R.id.introduction);
		gallery = (Gallery) layout.findViewById(R.id.gallery);
		// The gallery adapter's bitmaps list is filled later by bindAppInfo and refreshPage.
		galleryAdapter = new AppGalleryAdapter(this, this.context);
		gallery.setAdapter(galleryAdapter);
		scrollView = (ScrollView) layout.findViewById(R.id.horizontalScrollView1);
		return layout;
	}

	@Override
	public void setCurrentPage(int page) {

	}

	/**
	 * 用传入的应用信息填充页面
	 */
	public void bindAppInfo(AppDetail info) {
		appName.setText(info.name);
		appSize.setText(info.size);
		versionText.setText(info.version);
		androidVersionText.setText(info.androidVersion);
		introductionText.setText(info.introduction);
		
		// With no icon path, the icon view keeps whatever image it showed before.
		if (info.iconPath != null) {
			//使用本地缓存的图标
			Bitmap b = AppRepository.loadBitmap(context, info.id + "/" + AppRepository.getFileName(info.iconPath));
			if (b != null) {
				appIcon.setImageBitmap(b);
			} else {
				//没有缓存，则显示默认图标
				InputStream is = null;
				try {
					is = context.getResources().getAssets().open(dataDirName + "/defalt_appicon.png");
					b = BitmapFactory.decodeStream(is);
					appIcon.setImageBitmap(b);
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		// Clearing and notifying first drops the previous app's screenshots before the new ones
		// are added.
		galleryAdapter.bitmaps.clear();
		galleryAdapter.notifyDataSetChanged();
		// A null screenshots array gives zero iterations. Entries that are null, empty or the text
		// "null" are skipped.
		for (int i = 0; i < (info.screenshots == null ? 0: info.screenshots.length); i++) {
			if (info.screenshots[i] == null || info.screenshots[i].equals("") || info.screenshots[i].equals("null"))
				continue;
			//加载缓存的图片
			Bitmap b = AppRepository.loadBitmap(context, info.id + "/" + info.screenshots[i].substring(info.screenshots[i].lastIndexOf('/') + 1));
			if (b != null) {
				galleryAdapter.bitmaps.add(b);
			}
		}
		galleryAdapter.notifyDataSetChanged();
		// Selects index 1, which is the second screenshot when there are two or more.
		gallery.setSelection(1);
		
		// The listener keeps this info, so its name, url and icon bitmap are used when the button
		// is pressed.
		downloadButton.setOnClickListener(new DownloadClickListener(this, info));
	}

	@Override
	public void hide() {

	}

	@Override
	public void show() {

	}

	public void setPosition(int position) {
		this.position = position;
	}
	
	/**
	 * 刷新页面
	 */
	public void refreshPage() {
		synchronized(lock) {
			// Scrolls back to the top so that a newly shown app starts at its header.
			scrollView.scrollTo(0, 0);
			// Reloads on every call, so callbacks need not pass new data. A null result leaves the
			// page unchanged.
			appInfo = AppRepository.loadAppInfo(position);
			//加载图标
			if (appInfo != null) {
				if (appInfo.iconPath != null && !appInfo.iconPath.equals("")) {
					//如果图标不用切换，则使用本地图片
					Bitmap b = AppRepository.loadBitmap(context, appInfo.id + "/" + appInfo.iconPath.substring(appInfo.iconPath.lastIndexOf('/') + 1));
					//否则从网络缓存取
					if (b != null) {
						appIcon.setImageBitmap(b);
					} else {
						// Passes the same relative path as the download target. DetailIconListener
						// triggers refreshPage once a non-null bitmap arrives.
						AppRepository.downloadIcon(appInfo.iconPath, appInfo.id + "/" + appInfo.iconPath.substring(appInfo.iconPath.lastIndexOf('/') + 1), new DetailIconListener(this));
						//从本地加载默认图片，作为第一次显示图片使用，不缓存，下次重新加载
						InputStream is = null;
						try {
							is = context.getResources().getAssets().open(dataDirName + "/defalt_appicon.png");
							b = BitmapFactory.decodeStream(is);
							appIcon.setImageBitmap(b);
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}else {
					//没有图标地址，则显示默认图标
					InputStream is = null;
					try {
						is = context.getResources().getAssets().open(dataDirName + "/defalt_appicon.png");
					    Bitmap b = BitmapFactory.decodeStream(is);
					    appIcon.setImageBitmap(b);
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
				appName.setText(appInfo.name);
				appSize.setText(appInfo.size);
				versionText.setText(appInfo.version);
				androidVersionText.setText(appInfo.androidVersion);
				introductionText.setText(appInfo.introduction);
				
				// The old screenshots are dropped first, so a rebuilt gallery never mixes in
				// another app's images.
				galleryAdapter.bitmaps.clear();
				galleryAdapter.notifyDataSetChanged();
				for (int i = 0; i < (appInfo.screenshots == null ? 0: appInfo.screenshots.length); i++) {
					if (appInfo.screenshots[i] == null || appInfo.screenshots[i].equals("") || appInfo.screenshots[i].equals("null"))
						continue;
					//加载缓存的图片
					Bitmap b = AppRepository.loadBitmap(context, appInfo.id + "/" + appInfo.screenshots[i].substring(appInfo.screenshots[i].lastIndexOf('/') + 1));
					if (b != null) {
						galleryAdapter.bitmaps.add(b);
					}else {
						//下载缓存
						AppRepository.downloadIcon(appInfo.screenshots[i], appInfo.id + "/" + appInfo.screenshots[i].substring(appInfo.screenshots[i].lastIndexOf('/') + 1), new ExtraIconListener(this));
					}
				}
				galleryAdapter.notifyDataSetChanged();
				gallery.setSelection(1);
				
				// The listener reads appInfo when clicked, so it always uses the detail from the
				// latest refresh.
				downloadButton.setOnClickListener(new DetailDownloadClickListener(this));
			}
		}
		
	}



}
