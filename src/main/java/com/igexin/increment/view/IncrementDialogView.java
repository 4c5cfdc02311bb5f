/*
 * Builds and drives an update dialog for one app plus up to four recommended apps, keeping every
 * view and state value in static fields. ShowDialogView inflates a layout looked up by name, fills
 * it from the launching Intent's extras and IncrementService.appInfoMap, styles it with bitmaps
 * read from assets, and wires click listeners that advance a status code (0 not started through 4
 * installed) by starting download tasks or sending broadcasts to the app's own package. Later
 * callbacks, refreshDownloadSatus, updateProcessBarStatus and changeInstallStatus, match a
 * download id, app name or package name against the main app or the RecommendInfo rows and update
 * the same static views. ShowDialogView sets the context, intent and views that the listeners and
 * these callbacks read, and a second call replaces the state of the first.
 */
package com.igexin.increment.view;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.igexin.download.SdkDownLoader;
import com.igexin.increment.dao.AppInfoDao;
import com.igexin.increment.data.AppDownload;
import com.igexin.increment.data.AppInfo;
import com.igexin.increment.service.IncrementService;
import com.igexin.increment.util.DownloadUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class IncrementDialogView {
	 
	/**
	 * Host activity; the close and "next time" listeners finish it and the manage listener starts
	 * settings from it.
	 */
	static Activity activity;
	 public static TextView titleTextView;
	 public static TextView appNameTextView;
     public static TextView versionTextView;
     public static TextView sizeTextView;
     public static TextView needSizeTextView ;
     public static  TextView updateMsgTextView;
     public static  TextView updateMsg1TextView;
     public static  TextView updateMsg2TextView;
     public static  ImageView logoImageView;
     public static  ImageView uploadImageView;
     public static  ImageView clickDownImageView;
     public static  LinearLayout clickDownLinearLayout;
     public static  LinearLayout clickListLinearLayout;
     public static  ImageView closeImageView;
     public static  TextView manageTextView;
     public static  TextView wifiTextView;
     public static  TextView nextTextView;
     public static ProgressBar progressBar;
     public static  TextView statusTextView1;
     public static  TextView statusTextView2;
     public static  TextView statusTextView3;
     public static  TextView statusTextView4;
     public static  ImageView recommendImageView1;
     public static  ImageView recommendImageView2;
     public static  ImageView recommendImageView3;
     public static  ImageView recommendImageView4;

     public static ProgressBar recProgressBar1;
     public static ProgressBar recProgressBar2;
     public static ProgressBar recProgressBar3;
     public static ProgressBar recProgressBar4;
     
     public static  TextView recommend1TextView;
     public static  TextView recommend2TextView ;
     public static  TextView recommend3TextView;
     public static  TextView recommend4TextView;
     public static  TextView recInstall1;
     public static  TextView recInstall2;
     public static  TextView recInstall3;
     public static  TextView recInstall4;
     public static TextView uploadStatusTextView;  
     
     static boolean type = false;

	public static Context context;
	
	static String pkgName = "";
	
	public static Intent itent;
	
	/**
	 * Toggle for the expandable option panel: 0 collapsed, 1 expanded; flipped by the
	 * clickDownLinearLayout listener.
	 */
	static int Number = 0;
	
	// 0 not started, 1 downloading, 2 paused, 3 downloaded, 4 installed
	static int status = 0;
	/**
	 * Recommendation source read by ShowDialogView; only its first RECOMMEND_SIZE entries become
	 * rows.
	 */
	public static List<AppInfo> applists = new ArrayList<AppInfo>();

	/**
	 * Local file of the main app's download, saved by updateProcessBarStatus and passed to
	 * installPackage when status is 3.
	 */
	public static String filePath;
	
	/**
	 * Holds RecommendInfo rows in the same order as applists, so index pos-1 in
	 * refreshAppLogoImage finds the row for recommendation pos.
	 */
	static List recommendInfos = new ArrayList(); 
	/**
	 * Download task id of the main app; refreshDownloadSatus compares against it to decide between
	 * the main button and a recommendation row.
	 */
	public static int downloadId = -1;
	
	public static Handler handler = null;
	
	
	/**
	 * Per-row state for one recommended app; status uses the same 0 to 4 codes as the main dialog,
	 * and downloadId and filePath are filled in as the download starts and finishes.
	 */
	static class RecommendInfo
	{
		AppInfo appinfo;
		int status;
		int downloadId;
		ImageView recommendImageView;
		TextView statusTextView;
		TextView installTextView;
		ProgressBar progressBar;
		String filePath;
	}
	  static final int RECOMMEND_SIZE = 4;
      /**
       * Shared by all recommendation logos; it finds the row whose image view is the clicked view
       * and acts on that row's status.
       */
      static  View.OnClickListener listener = new View.OnClickListener()
      {
			@Override
			public void onClick(View v) {
				for(Iterator it = recommendInfos.iterator(); it.hasNext(); ) {
					RecommendInfo info = (RecommendInfo)it.next();
					if(!v.equals(info.recommendImageView)) {
						continue;
					}
					 // Status 0 stores the new task id on the row before refreshing, so
					 // refreshDownloadSatus can find the row by id; status 3 installs from the
					 // filePath set when progress reached 100; status 4 launches the installed
					 // app.
					 if(info.status == 0){
						 info.downloadId = startDownloadService(info.appinfo ,false);
						 refreshDownloadSatus(info.downloadId, "run" );
					 }
					 else  if(info.status == 1){
						 pauseDownloadService(info.downloadId);
						 refreshDownloadSatus(info.downloadId, "pause");
					 }
					 else  if(info.status == 2){
						 continueDownloadService(info.downloadId);
						 refreshDownloadSatus(info.downloadId, "run" );
					 }
					 else  if(info.status == 3){
						 installPackage(info.downloadId, info.filePath);
					 }else if(info.status == 4) {
						 startOpenApp(info.appinfo.getPkgName());
					 }
				 
				}
				
			}
      };
	
	/**
	 * Resets shared state, then inflates and fills the dialog, returning null when the layout
	 * resource is not found. The downloadId argument lets later refreshes recognise an already
	 * running main download, and isDownloading switches the main button to its pause state.
	 */
	public static View ShowDialogView(final Intent itent ,boolean isDownloading,Activity context, int downloadId ){
		
		IncrementDialogView.downloadId = downloadId;
		// Reset so a reopened dialog does not inherit the previous dialog's status or panel
		// toggle.
		status = 0;
		Number = 0;
		handler  = new Handler(){			
		};
		
		// Cleared before refilling so row indices line up with the new applists entries and the
		// logo callbacks.
		recommendInfos.clear();
		IncrementDialogView.activity = context;
		IncrementDialogView.context = context;
		pkgName = itent.getStringExtra("pkgname");
		IncrementDialogView.itent  =  itent;;
		LayoutInflater inflater = LayoutInflater.from(context);
		// Resources are resolved by name at runtime through getResId; an id of 0 means the name
		// does not exist in the host package.
		int layout = getResId(context,"increment_popup_dialog", "layout");
		 
		
		if (layout == 0) {
			return null;
		}
		final View view= inflater.inflate(layout, null);
		int pop_layout = getResId(context,"m_background", "id");
    	final View upview=view.findViewById(pop_layout);
    	try {
			// The stretchable background is applied only when the decoded bitmap carries a valid
			// nine-patch chunk; otherwise the view keeps the background from the layout.
			Bitmap bitmap = decodeAsset("bg.9.png");
         
    		byte[] np = bitmap.getNinePatchChunk();
		      if (NinePatch.isNinePatchChunk(np)) {
		                    final Rect padding = new Rect( );
		                    Drawable d = new NinePatchDrawable(bitmap, np, padding, null);
		                    if (d != null) {
		                    	upview.setBackgroundDrawable(d);
		                    }
		      }
      
    	} catch (IOException e) {
    		e.printStackTrace();
    	}
		// Looked up by the intent's pkgname and held final so the main button listener can start
		// its download.
		final AppInfo appInfo = (AppInfo) IncrementService.appInfoMap.get(pkgName);
		
		int app_name_title_resId = getResId(context,"app_name_title", "id");
		titleTextView = (TextView) view.findViewById(app_name_title_resId);
		titleTextView.setText(String.format("%1$s正在升级...",itent.getStringExtra("name")));
		
		int app_name_resId = getResId(context,"app_name", "id");
		appNameTextView=(TextView) view.findViewById(app_name_resId);
		appNameTextView.setText(itent.getStringExtra("name"));
		
		int app_version_resId = getResId(context,"app_version", "id");
		versionTextView = (TextView) view.findViewById(app_version_resId);
		versionTextView.setText(String.format("版本:%1$s",itent.getStringExtra("versionName")));

		int upload_status_resId = getResId(context,"upload_status", "id");
		uploadStatusTextView = (TextView)view.findViewById(upload_status_resId);
		uploadStatusTextView.setText("更新");

		// Sizes arrive in bytes and are shown in megabytes with two decimals, for example 5242880
		// / 1048576 = 5.00, shown as "5.00M". When diffSize is positive the full size is struck
		// through, the smaller diff size is shown and a badge image is made visible.
		long app_size = itent.getLongExtra("fullSize", 0);
		long app_need_size=itent.getLongExtra("diffSize", 0);
		
		int app_size_resId = getResId(context,"app_size", "id");
		sizeTextView=(TextView) view.findViewById(app_size_resId);
		sizeTextView.setText(String.format("大小:%1$s",String.format("%.2f",app_size/(float)(1024*1024))+"M"));
		if(app_need_size >0){
			sizeTextView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
			int app_need_size_resId = getResId(context,"app_need_size", "id");
			needSizeTextView=(TextView) view.findViewById(app_need_size_resId);
			needSizeTextView.setVisibility(View.VISIBLE);
			needSizeTextView.setText(String.format("只需:%1$s",String.format("%.2f",app_need_size/(float)(1024*1024))+"M"));
			try {
				int app_logo_province_resId = getResId(context,"app_logo_province", "id");
				ImageView app_logo_province = (ImageView)view.findViewById(app_logo_province_resId);
				app_logo_province.setVisibility(View.VISIBLE);
				Bitmap province = decodeAsset("province.png");
				app_logo_province.setImageBitmap(province);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		String description = itent.getStringExtra("description");
		// Only the first two segments are shown, so "a<br>b<br>c" displays "a" and "b" and drops
		// "c"; with no "<br>" the second line keeps its layout text.
		String[] bigText = description.split("<br>");
		
		int update_description_resId = getResId(context,"update_msg", "id");
		updateMsgTextView=(TextView) view.findViewById(update_description_resId);
		updateMsgTextView.setText("更新说明:");
		

		int update_description1_resId = getResId(context,"update_msg1", "id");
		updateMsg1TextView=(TextView) view.findViewById(update_description1_resId);
		updateMsg1TextView.setText(bigText[0].toString());
	
	
		int update_description2_resId = getResId(context,"update_msg2", "id");
		updateMsg2TextView=(TextView) view.findViewById(update_description2_resId);
		if(bigText.length > 1)
			updateMsg2TextView.setText(bigText[1].toString());
		
        int logo_resId = getResId(context,"app_logo", "id");
        logoImageView=(ImageView) view.findViewById(logo_resId);
        // Position 0 marks the main logo; the image arrives asynchronously.
        refreshAppLogoImage(0,itent.getStringExtra("appIcon"),logoImageView);
        
		// All these lookups share one try, so an IOException from any asset skips the rest of the
		// block, including finding the later views.
		try {
		    int upload_resId = getResId(context,"click_upload", "id");
			uploadImageView= (ImageView) view.findViewById(upload_resId);
			Bitmap upload = decodeAsset("update.png");
			uploadImageView.setImageBitmap(upload);

			int close_resId = getResId(context,"close", "id");
	        closeImageView=(ImageView) view.findViewById(close_resId);
			Bitmap close = decodeAsset("icon_close.png");
			closeImageView.setImageBitmap(close);
			
			int click_down_img_resId = getResId(context,"click_down_img", "id");
			clickDownImageView=(ImageView) view.findViewById(click_down_img_resId);
			Bitmap click_down = decodeAsset("click_down.png");
			clickDownImageView.setImageBitmap(click_down);
			int click_down_resId = getResId(context,"click_down", "id");
			clickDownLinearLayout=(LinearLayout) view.findViewById(click_down_resId);
			clickDownLinearLayout.setBackgroundDrawable(new BitmapDrawable(
					decodeAsset("more.png")));
			
			int down_click_linearLayout_resId = getResId(context,"down_click_linearLayout", "id");
			clickListLinearLayout=(LinearLayout) view.findViewById(down_click_linearLayout_resId);
			clickListLinearLayout.setBackgroundDrawable(new BitmapDrawable(
					decodeAsset("bg2.png")));
			
			  
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		int other_operation_resId = getResId(context,"other_operation", "id");
		TextView textView = (TextView) view.findViewById(other_operation_resId);
		textView.setText("还可以进行以下操作：");


		int maybe_resId=getResId(context,"manage_app", "id");
		manageTextView= (TextView) view.findViewById(maybe_resId);
		try {
			Bitmap mannger = decodeAsset("btn_normal.png");
			manageTextView.setBackgroundDrawable(new BitmapDrawable(mannger));
		} catch (IOException e) {
			e.printStackTrace();
		}
		manageTextView.setText("管理此应用");


		int wifi_download_resId=getResId(context,"wifi_download", "id");
		wifiTextView= (TextView) view.findViewById(wifi_download_resId);
		try {
			Bitmap focus = decodeAsset("btn_focus.png");
			wifiTextView.setBackgroundDrawable(new BitmapDrawable(focus));
		} catch (IOException e) {
			e.printStackTrace();
		}
		wifiTextView.setText("WiFi下下载");

		int next_time_resId=getResId(context,"next_time", "id");
		nextTextView = (TextView) view.findViewById(next_time_resId);
		nextTextView.setText("下次再说");
		nextTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		
		int app_progress_resId=getResId(context,"app_progress", "id");
		progressBar = (ProgressBar)view.findViewById(app_progress_resId);
		
		// Opening on a running download shows the pause image and sets status 1, so the first
		// click pauses instead of starting a second task.
		if(isDownloading)
		{
			try {
				uploadImageView.setImageBitmap(decodeAsset("pause.png"));
				uploadStatusTextView.setText("暂停");
				status=1;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Main button state machine keyed on status. Each inner check skips the UI refresh when
		// status already holds the value the refresh would set.
		uploadImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) { 
				if(IncrementDialogView.status == 0) { 
								
					// The id is stored before refreshing so refreshDownloadSatus takes its
					// main-app branch.
					IncrementDialogView.downloadId = startDownloadService(appInfo,false);
					
					if(status != 1) {
						IncrementDialogView.refreshDownloadSatus(IncrementDialogView.downloadId, "run" );
					}					
				} else if(IncrementDialogView.status == 1) {
										
					pauseDownloadService(IncrementDialogView.downloadId);
					
					if(status != 2)  {
						IncrementDialogView.refreshDownloadSatus(IncrementDialogView.downloadId, "pause");
					}
					
				} else if(status == 2){
									
					continueDownloadService(IncrementDialogView.downloadId);
					
					if(status != 1) {
						IncrementDialogView.refreshDownloadSatus(IncrementDialogView.downloadId, "run" );
					}
										
				}  else if(status == 3){
					installPackage(IncrementDialogView.downloadId, filePath);					
				}  else if(status == 4) {
					startOpenApp(IncrementDialogView.itent.getStringExtra("pkgname"));
				}
			}
		});
		
		closeImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				activity.finish();
			}	
			
		});
		
		manageTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the system screen that lists all installed applications.
				Intent installedApp=new Intent(Settings.ACTION_MANAGE_ALL_APPLICATIONS_SETTINGS);
				activity.startActivity(installedApp);
			}
		
		});
		
		wifiTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				
				// WiFi-only download starts only from status 0, passing isWifi true to the task.
				// It sets status 1 and the pause label directly, without changing the button image
				// as refreshDownloadSatus would.
				if (IncrementDialogView.status == 0) {
					IncrementDialogView.downloadId = startDownloadService((AppInfo) IncrementService.appInfoMap.get(IncrementDialogView.pkgName), true);
					IncrementDialogView.status = 1;
					IncrementDialogView.uploadStatusTextView.setText("暂停");
				}
			}		
		});		
		
		
		clickDownLinearLayout.setOnClickListener(new View.OnClickListener() { 
			
			@Override
			public void onClick(View v) { 
				// Toggles the option panel: each click flips it between visible and gone.
				if(Number==0){
					clickListLinearLayout.setVisibility(View.VISIBLE);					
					Number = 1;
				}
				else if (Number==1) {
					clickListLinearLayout.setVisibility(View.GONE);
					Number = 0; 
				}
			}
		});
		 
		nextTextView.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
				 
		// Recommendation rows; with none, the "maybe" title is hidden instead.
		int size = applists.size();
		String bidata = "";
		if( size >0){
			int maybe_title_resId=getResId(context,"maybe", "id");
			TextView maybeTextView = (TextView)view.findViewById(maybe_title_resId);
			if(maybeTextView!=null){
				maybeTextView.setVisibility(View.VISIBLE);
				maybeTextView.setText("您可能还喜欢如下应用：");
			}
				
			// Capped at four rows, so six entries in applists yield four rows.
			if(size>RECOMMEND_SIZE) size = RECOMMEND_SIZE;
			Drawable drawable = null;
			try {
				// One drawable is shared by every install label; if the asset fails, the labels
				// keep their layout background.
				drawable = new BitmapDrawable(decodeAsset("setup_bg.png")) ;
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			
			 
			// A switch is used because each slot has its own numbered view ids. Rows are added in
			// index order, and the logo callback runs on the main thread, so when this method is
			// called there, recommendInfos.get(pos-1) already holds the row by the time the image
			// arrives.
			for (int i = 0; i < size; i++) {				
				switch (i) {
				case 0:
					view.findViewById(getResId(context,"recommend_lin1", "id")).setVisibility(View.VISIBLE);
					recommendImageView1=(ImageView) view.findViewById(getResId(context,"recommend_logo1", "id"));
					refreshAppLogoImage(i+1,applists.get(i).getLogo(),recommendImageView1);
					recommend1TextView = (TextView) view.findViewById(getResId(context,"recommend1", "id"));
					recommend1TextView.setText(applists.get(i).getName());
					statusTextView1 = (TextView) view.findViewById(getResId(context,"status1", "id"));
					recInstall1 = (TextView)view.findViewById(getResId(context,"rec_install1", "id")  );
					if(drawable!=null)
						recInstall1.setBackgroundDrawable(drawable);
					recInstall1.setText("点击安装");
					recProgressBar1 = (ProgressBar) view.findViewById(getResId(context,"recommend_pro1", "id"));
					RecommendInfo info1 = new RecommendInfo();
					info1.appinfo = applists.get(i);
					info1.recommendImageView = recommendImageView1;
					info1.statusTextView = statusTextView1;
					info1.installTextView = recInstall1;
					info1.progressBar = recProgressBar1;
					recommendInfos.add(info1);
					recommendImageView1.setOnClickListener(listener);
					
					break;
				case 1:
					view.findViewById(getResId(context,"recommend_lin2", "id")).setVisibility(View.VISIBLE);
					recommendImageView2=(ImageView) view.findViewById(getResId(context,"recommend_logo2", "id"));
					refreshAppLogoImage(i+1, applists.get(i).getLogo(),recommendImageView2);
					recommend2TextView = (TextView) view.findViewById(getResId(context,"recommend2", "id"));
					recommend2TextView.setText(applists.get(i).getName());
					statusTextView2 = (TextView) view.findViewById(getResId(context,"status2", "id"));
					recInstall2 = (TextView)view.findViewById(getResId(context,"rec_install2", "id")  );
					if(drawable!=null)
						recInstall2.setBackgroundDrawable(drawable);
					recInstall2.setText("点击安装");
					recProgressBar2 = (ProgressBar)view.findViewById(getResId(context,"recommend_pro2", "id"));
					RecommendInfo info2 = new RecommendInfo();
					info2.appinfo = applists.get(i);
					info2.recommendImageView = recommendImageView2;
					info2.statusTextView = statusTextView2;
					info2.installTextView = recInstall2;
					info2.progressBar = recProgressBar2;
					recommendInfos.add(info2);
					recommendImageView2.setOnClickListener(listener);
					 
					break;
				case 2:
					view.findViewById(getResId(context,"recommend_lin3", "id")).setVisibility(View.VISIBLE);
					recommendImageView3=(ImageView) view.findViewById(getResId(context,"recommend_logo3", "id"));
					refreshAppLogoImage(i+1, applists.get(i).getLogo(),recommendImageView3);
					recommend3TextView = (TextView) view.findViewById(getResId(context,"recommend3", "id"));
					recommend3TextView.setText(applists.get(i).getName());
				
					statusTextView3 = (TextView) view.findViewById(getResId(context,"status3", "id"));
					 
					recInstall3 = (TextView)view.findViewById(getResId(context,"rec_install3", "id")  );
					if(drawable!=null)
						recInstall3.setBackgroundDrawable(drawable);
					recInstall3.setText("点击安装");
					
					recProgressBar3 = (ProgressBar)view.findViewById(getResId(context,"recommend_pro3", "id"));
					RecommendInfo info3 = new RecommendInfo();
					info3.appinfo = applists.get(i);
					info3.recommendImageView = recommendImageView3;
					info3.statusTextView = statusTextView3;
					info3.installTextView = recInstall3;
					info3.progressBar = recProgressBar3;
					recommendInfos.add(info3);
					recommendImageView3.setOnClickListener(listener);
					 
					break;
				case 3:
					view.findViewById(getResId(context,"recommend_lin4", "id")).setVisibility(View.VISIBLE);
					recommendImageView4=(ImageView) view.findViewById(getResId(context,"recommend_logo4", "id"));
					refreshAppLogoImage(i+1, applists.get(i).getLogo(),recommendImageView4);
					recommend4TextView = (TextView) view.findViewById(getResId(context,"recommend4", "id"));
					recommend4TextView.setText(applists.get(i).getName());
					statusTextView4 = (TextView) view.findViewById(getResId(context,"status4", "id"));
				 
					recInstall4 = (TextView)view.findViewById(getResId(context,"rec_install4", "id")  );
					if(drawable!=null)
						recInstall4.setBackgroundDrawable(drawable);
 					recInstall4.setText("点击安装");
					 
 					recProgressBar4 = (ProgressBar)view.findViewById(getResId(context,"recommend_pro4", "id"));
					RecommendInfo info4 = new RecommendInfo();
					info4.appinfo = applists.get(i);
					info4.recommendImageView = recommendImageView4;
					info4.statusTextView = statusTextView4;
					info4.installTextView = recInstall4;
					info4.progressBar = recProgressBar4;
					recommendInfos.add(info4);
					recommendImageView4.setOnClickListener(listener);
				
					break;
				}
				
				// Each recommendation with a non-empty package name is registered in appInfoMap,
				// and its BI record is appended with newline separators, so two apps yield
				// "r1\nr2".
				if(i<RECOMMEND_SIZE && applists.get(i).getPkgName() != null && !applists.get(i).getPkgName().equals("")){
					
					IncrementService.appInfoMap.put(applists.get(i).getPkgName(), applists.get(i)); 
					
					if(bidata.equals("")){
						bidata = IncrementService.getBIData(applists.get(i),1,false);
					}
					else{
						bidata += "\n" + IncrementService.getBIData(applists.get(i),1,false);
					}
						
				}			 
			}
		
			// All rows are reported in one message of type "3", sent only when at least one record
			// was built.
			if(!bidata.equals("")){
				IncrementService.sendBIMessage(bidata, "3");
			}
			
		}		 
		else{
			view.findViewById(getResId(context,"maybe", "id")).setVisibility(View.GONE);
		}
		return view;
	}
	
	/**
	 * Asks a receiver in the same package to install the file by broadcasting the path and
	 * download id, then cancels that download's notification, whose id DownloadUtil derives from
	 * the download id.
	 */
	static void installPackage(int downloadId, String filePath){
		Intent intent = new Intent("com.igexin.increment");
		intent.setPackage(context.getPackageName());
		intent.putExtra("action", "install");
		intent.putExtra("filepath", filePath);
		intent.putExtra("downloadId", downloadId);
		context.sendBroadcast(intent);
		int notificationID = DownloadUtil.getNotificationID(downloadId);
		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(notificationID);
	}
	
	/**
	 * Row overload using the row's own download id and file path.
	 */
	static void installPackage(RecommendInfo info) {
		installPackage(info.downloadId, info.filePath);
	}
	
	/**
	 * Launches the app only when it has a launch intent; otherwise it does nothing.
	 */
	public static void startOpenApp(String pkgname){
		PackageManager packageManager = context.getPackageManager();
		Intent intent = packageManager.getLaunchIntentForPackage(pkgname);
		if (intent != null)
			context.startActivity(intent);
	}

	/**
	 * Resume and pause send the same broadcast action to the own package and differ only in the
	 * "action" extra; the task is identified by the "id" extra.
	 */
	public static void continueDownloadService(int downloadId){
		Intent intent  = new Intent("com.igexin.download.action.notify.click");
		intent.setPackage(context.getPackageName());
		intent.putExtra("action", "run");	
		intent.putExtra("id", downloadId);
		context.sendBroadcast(intent);
	}
	
	public static void pauseDownloadService(int downloadId) {
		Intent intent  = new Intent("com.igexin.download.action.notify.click");
		intent.setPackage(context.getPackageName());
		intent.putExtra("action", "pause");	
		intent.putExtra("id", downloadId);
		context.sendBroadcast(intent);
	}
	
	/**
	 * Fetches and decodes an image over HTTP with a six-second connect timeout. Any exception,
	 * such as a malformed or unreachable URL, is caught and yields null; the stream and connection
	 * are closed in finally. It does network work, so callers run it off the main thread, as
	 * refreshAppLogoImage does.
	 */
	public static Bitmap getHttpBitmap(String url){
		URL urls;
		Bitmap  bitmap = null;
		HttpURLConnection conn = null;
		InputStream is = null;
		try {
			urls = new URL(url);
			conn = (HttpURLConnection)urls.openConnection();
			conn.setConnectTimeout(1000*6);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		return bitmap;
	}
	/**
	 * Downloads the logo in the background and falls back to the default_logo asset; if both fail
	 * the result is null and the image is cleared. The result is routed by pos, not by the
	 * imageView argument: pos 0 goes to the main logo, and pos n goes to row n-1.
	 */
	public static void refreshAppLogoImage(final int pos,final String logo, ImageView imageView){
		
		// pos 0 is the main app logo, pos n is the n-th recommended app
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				Bitmap bitmap  = getHttpBitmap(logo);
				if(bitmap == null){
					try {
						bitmap = decodeAsset("default_logo.png");
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				return bitmap;
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				if(pos==0){
					logoImageView.setImageBitmap(result);
				}
				else{
					((RecommendInfo)(IncrementDialogView.recommendInfos.get(pos-1))).recommendImageView.setImageBitmap(result);
				}
			}
		}.execute(new Void[0]);
	}
	
	/**
	 * Starts a download task and returns its id. A missing update type is set to "full" on the
	 * given AppInfo. When the database helper exists, the id and AppInfo are stored together
	 * through AppInfoDao.
	 */
	public static int startDownloadService(AppInfo appInfo, boolean isWifi){
		 
		if(appInfo.getUpdateType() == null)
			appInfo.setUpdateType("full");
		
		String name = appInfo.getPkgName();
		String logo = appInfo.getLogo();
		String download_url = appInfo.getUrl();
	   

		SdkDownLoader sdkDownLoader = SdkDownLoader.getInstantiate(context);
		sdkDownLoader.setDownloadDir("/libs/tmp/");
		AppDownload appDownload = new AppDownload(download_url, name,logo);
		int downloadId = sdkDownLoader.newTask(appDownload.getUrl(), appDownload.getName(), appDownload.getLogo(), isWifi);
		
		AppInfoDao appInfoDao;
		if (IncrementService.basicDataHelper != null) {
			appInfoDao = new AppInfoDao(IncrementService.basicDataHelper);
			appInfoDao.insert(downloadId, appInfo);
		}
		
		return downloadId;
	}
	 
	 /**
	  * Resolves a resource by name within the host application's package; getIdentifier returns 0
	  * when no such resource exists.
	  */
	 public static int getResId(Context context, String variableName, String resourcesType) {
			ApplicationInfo applicationInfo = context.getApplicationInfo();
			return context.getResources().getIdentifier(variableName, resourcesType, applicationInfo.packageName);
	 }

	 /**
	  * The stream is closed even when decoding fails; BitmapFactory returns null for undecodable
	  * data, and only opening the asset throws IOException.
	  */
	 private static Bitmap decodeAsset(String name) throws IOException {
			InputStream is = context.getAssets().open(name);
			try {
				return BitmapFactory.decodeStream(is);
			} finally {
				is.close();
			}
	 }
	 
	 /**
	  * Any action other than "pause" counts as running. A matching main download id updates the
	  * main button; otherwise every row with that id is updated, since the loop does not stop at
	  * the first match.
	  */
	 public static void refreshDownloadSatus(int downloadId, String action) {
		 
		 if( IncrementDialogView.downloadId == downloadId ){
			 
				if ("pause".equals(action)) 
				{
					status = 2;					
					try {
						uploadImageView.setImageBitmap(decodeAsset("start.png"));
						uploadStatusTextView.setText("继续");
					} catch (IOException e) {
						e.printStackTrace();
					}
				}else{
					status = 1;
					uploadStatusTextView.setText("暂停");
					try {
						uploadImageView.setImageBitmap(decodeAsset("pause.png"));
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
		 }else {
			 
			 for(Iterator it= recommendInfos.iterator(); it.hasNext(); ) {
				 RecommendInfo recommendInfo = (RecommendInfo)it.next();
				 if(recommendInfo.downloadId == downloadId) {
					 if("pause".equals(action)) {
						 recommendInfo.status = 2;
						 recommendInfo.statusTextView.setText("暂停");
					 } else {
						 recommendInfo.status = 1;
						 recommendInfo.statusTextView.setText("正在下载");
					 }
					 
				 }
			 }
			 
		 }
		 
	 }
		
	 /**
	  * Returns early before any dialog was shown or when the download id has no entry in
	  * notificationInfoMap. The main app and the recommendations are told apart by comparing the
	  * app name with the intent's "name", and rows are matched by package name, first match only.
	  */
	 public static void updateProcessBarStatus(int downloadId,int process,String filePath){

		if(itent == null) return;
		
		AppInfo appInfo = (AppInfo) IncrementService.notificationInfoMap.get(downloadId);
		String appname = itent.getStringExtra("name");
		if(appInfo == null)
			return;
		if(!appInfo.getName().equals(appname)){		  
			for(Iterator it= recommendInfos.iterator(); it.hasNext(); ) {
				 RecommendInfo recommendInfo = (RecommendInfo)it.next();
				 if(appInfo.getPkgName().equals(recommendInfo.appinfo.getPkgName()) ) {
					 recommendInfo.progressBar.setProgress(process);
					 // Saving the id on the row lets later pause and resume clicks target this
					 // task even when the row did not start it.
					 recommendInfo.downloadId = downloadId;
					 // At 100 the row moves to status 3, so its next click installs from the saved
					 // path.
					 if(process == 100) { 
						 recommendInfo.status = 3;
						 recommendInfo.filePath = filePath;
						 recommendInfo.statusTextView.setText("安装");
					 }
					 break;
				 }					 
			 }			
			return;
			
		}
		
		// The main path is saved on every report, not only at 100, so it is set before
		// installPackage can run.
		progressBar.setProgress(process);
		IncrementDialogView.filePath = filePath;
		if(process == 100) {
			try { 
				uploadImageView.setImageBitmap(decodeAsset("setup.png"));
				uploadStatusTextView.setText("安装");
				status =3;
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
	}

	 /**
	  * Marks an installed package as openable: the main app gets the open image, and every
	  * matching row gets the open label. Status 4 makes the next click launch the app.
	  */
	 public static void changeInstallStatus(String pkgName){
		 if(itent != null){
			 String name = itent.getStringExtra("pkgname");
			 try {
				if(pkgName.equals(name)){
					uploadImageView.setImageBitmap(decodeAsset("open.png"));
					uploadStatusTextView.setText("打开");
					status = 4;
				}
				else{
					for(Iterator it = recommendInfos.iterator();it.hasNext();){
						RecommendInfo info = (RecommendInfo)it.next();
						if(pkgName.equals(info.appinfo.getPkgName())){
							info.statusTextView.setText("打开");
							info.status = 4;
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		 }
	 }
}
