/*
 * Backs the app list view with AppItem rows. loadAppList first reads a saved list from external
 * storage, falling back to the copy bundled in assets. It then asks AppRepository for a newer
 * list, whose callback replaces apps and modifyTime on the UI thread. getView binds each row; for
 * rows without an icon bitmap it shows the bundled default icon while it loads the cached icon or
 * starts its download. AppIconLoadCallback stores the result and triggers another
 * notifyDataSetChanged.
 */
package com.gexin.im.ui.appcache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gexin.im.GexinMainActivity;
import com.gexin.im.R;
import com.gexin.im.VerticalLine;
import com.gexin.im.ui.AppConfig;

import im.gexin.talk.contact2.ResourceHolder;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AppListAdapter extends BaseAdapter {
	/**
	 * Folder name used both under external storage and inside assets.
	 */
	public static String dataDirName = "appdata";//文件存放位置
	GexinMainActivity activity; //点击列表项之后需要显示新的应用详情页，所以需要主Activity对象
	/**
	 * Holds AppItem objects; it is replaced as a whole by loadAppList and AppListNotifyRunnable
	 * rather than edited in place.
	 */
	ArrayList apps;
	/**
	 * Passed to fetchAppList; it stays 0 until a list supplies modifytime.
	 */
	long modifyTime; //本地应用列表最后更新时间
	
	public AppListAdapter(GexinMainActivity activity) {
		this.activity = activity;
		apps = new ArrayList();
	}
	
	/**
	 * 缩放图标大小
	 */
	public static final Bitmap scaleBitmap(Bitmap src, int w, int h) {
		// Returns null for null input and also when scaling throws, including OutOfMemoryError, so
		// callers must handle null.
		if (src == null)
			return null;
		Bitmap output = null;
		try {
			int width = src.getWidth();
			int height = src.getHeight();
			// 计算出缩放比例
			float sx = ((float) w / width);
			float sy = ((float) h / height);
			// 产生resize后的Bitmap对象
			Matrix matrix = new Matrix();
			matrix.postScale(sx, sy);
			// The final true asks for filtered scaling.
			output = Bitmap.createBitmap(src, 0, 0, width, height, matrix, true);
		} catch (OutOfMemoryError e) {

		} catch (Exception e) {
		}

		return output;
	}

    public AppItem getApp(int index) {
    	return (AppItem) apps.get(index);
    }

	/**
	 * 从本地或服务器加载应用列表
	 */
	public void loadAppList() {
		InputStream is = null;
		//先从本地加载应用列表，没有找到则加载默认列表
		JSONObject json = null;
		
		// The saved list lives at <external storage>/appdata/applist.txt.
		String path = Environment.getExternalStorageDirectory().getPath() + "/" + dataDirName;
		File dir = new File(path);
		if (dir == null || !dir.exists()) {
			// Creates the folder if it is missing; mkdir creates only this one level.
			dir.mkdir();
		}
		
		File appListFile = new File(path + "/applist.txt"); //先从SD卡中取
		InputStream in = null;
		try {
			in = new BufferedInputStream(new FileInputStream(appListFile));
			BufferedReader rd = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			// Only the first line is parsed, so the whole list must be written on one line of
			// JSON; the assets copy is read the same way.
			json = new JSONObject(rd.readLine());
			in.close();
			rd.close();
		} catch (Exception e1) {
			// Any failure to read or parse the saved file, including a missing file, lands here
			// and switches to the bundled list in assets.
			e1.printStackTrace();
			//没有找到本地应用列表，加载默认列表
			try{
				is = activity.getResources().getAssets().open(dataDirName + "/applist.txt");
				BufferedReader rd = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				json = new JSONObject(rd.readLine());
				is.close();
				rd.close();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
					}
				}
			}
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
			
		// If both sources fail, json stays null and the current rows are kept.
		if (json != null) {
			apps.clear();
			try {
				// A missing modifytime keeps the previous value, and the list is still parsed.
				modifyTime = json.getLong("modifytime");	
			} catch (JSONException e) {
				e.printStackTrace();
			}
			apps = AppRepository.parseAppList(json);
		}

		// Runs whether or not a local list loaded; AppListLoadCallback applies any newer list on
		// the UI thread.
		AppRepository.fetchAppList(modifyTime, new AppListLoadCallback(this));
	}
	
	@Override
	public int getCount() {
		return apps.size();
	}

	@Override
	public Object getItem(int index) {
		return this.getApp(index);
	}

	@Override
	public long getItemId(int index) {
		AppItem app = (AppItem) this.apps.get(index);
		// The app id serves as the row id.
		return app.id;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		AppListViewHolder holder = null;
		// A fresh row inflates the layout once and keeps its view lookups in a holder attached as
		// the tag; recycled rows reuse that holder.
		if (convertView == null) {
			holder = new AppListViewHolder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.applist_item, null);
			holder.layout1 = (RelativeLayout) convertView.findViewById(R.id.relativeLayout1);
			holder.layout2 = (RelativeLayout) convertView.findViewById(R.id.relativeLayout2);
			holder.icon = (ImageView) convertView.findViewById(R.id.appicon);
			holder.nameText = (TextView) convertView.findViewById(R.id.appname);
			holder.sizeText = (TextView) convertView.findViewById(R.id.appsize);
			holder.describeText = (TextView) convertView.findViewById(R.id.describe);
			holder.downloadButton = (Button) convertView.findViewById(R.id.download);
			holder.iconImage = (ImageView) convertView.findViewById(R.id.icon_image);
			holder.line = (VerticalLine) convertView.findViewById(R.id.line);
			
			Drawable img = ResourceHolder.resources.getDrawable(R.drawable.gexinapp_bg_unsel);
	    	// The divider is 1 wide and as tall as the unselected background drawable's intrinsic
	    	// height.
	    	holder.line.setSize(1, img.getIntrinsicHeight());
			convertView.setTag(holder);
		} else {
			holder = (AppListViewHolder) convertView.getTag();
		}

		AppItem info = (AppItem) this.apps.get(index);
		
		// Listeners are recreated on every bind because a recycled view may now show a different
		// app.
		AppItemClickListener listener = new AppItemClickListener(this, info);
		//绑定单击事件监听器
		holder.layout1.setOnClickListener(listener);
		holder.layout2.setOnClickListener(listener);
		
		holder.nameText.setText(info.name);
		holder.sizeText.setText(info.size);
		holder.describeText.setText(info.describe);
		// badgeType 2 shows the new1 badge; any other value shows free1.
		if (info.badgeType == 2) {
			holder.iconImage.setImageResource(R.drawable.new1);
		} else {
			holder.iconImage.setImageResource(R.drawable.free1);
		}
		if (info.iconBitmap != null) {
			holder.icon.setImageBitmap(info.iconBitmap);
		} else {
			//从本地加载默认图标，作为第一次显示图标使用
			InputStream is = null;
			try {
				is = activity.getResources().getAssets().open(dataDirName + "/defalt_appicon.png");
				Bitmap b = BitmapFactory.decodeStream(is);
			    holder.icon.setImageBitmap(b);
			    is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			//从网络加载图标并缓存,保存在SD卡中
			if (info.iconBitmap == null && info.iconPath != null && !info.iconPath.equals("")) {
				String iconFilePath = info.iconPath;
				if (info.iconPath.lastIndexOf('/') != -1) { //如果是本地加载，则不需要下面处理
					iconFilePath = info.id + "/" + info.iconPath.substring(info.iconPath.lastIndexOf('/') + 1);
				}
				
				// While loading is true, the row keeps the default icon and no second download
				// starts, even if getView runs again.
				if (!info.loading) {
					Bitmap b = AppRepository.loadBitmap(activity, iconFilePath);
					if (b != null) {
						// The scaled copy is stored on the item so that later binds skip the file
						// read.
						info.iconBitmap = this.scaleBitmap(b, AppConfig.iconWidth, AppConfig.iconHeight);
						holder.icon.setImageBitmap(info.iconBitmap);
					} else {
						// Set before the download starts so that rebinds during it do nothing;
						// AppIconLoadCallback clears it.
						info.loading = true;
						AppRepository.downloadIcon(info.iconPath, iconFilePath, new AppIconLoadCallback(this, info));
					}
				}
			} else if (info.iconBitmap != null) {
				holder.icon.setImageBitmap(info.iconBitmap);
			}
		}
		
		// Bound on every call, so the button always downloads the app this row now shows.
		holder.downloadButton.setOnClickListener(new AppDownloadClickListener(this, info));
		
		return convertView;
	}

}
