/*
 * Shows the update dialog for one application, started by IncrementReceiver with the update's
 * details as intent extras. When the "isWifi" extra is true, it builds an AppInfo from those
 * extras. It then queues the download at once with the shared SdkDownLoader and records the task
 * through AppInfoDao. Otherwise no task is created. It then looks the package up in
 * IncrementService.appInfoMap to send an event report. Finally it hands the intent, the Wi-Fi flag
 * and the task id to IncrementDialogView to build the content view.
 */
package com.igexin.increment.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.igexin.download.SdkDownLoader;
import com.igexin.increment.dao.AppInfoDao;
import com.igexin.increment.data.AppDownload;
import com.igexin.increment.data.AppInfo;
import com.igexin.increment.service.IncrementService;
import com.igexin.increment.view.IncrementDialogView;

public class IncrementActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		boolean isWifi = intent.getBooleanExtra("isWifi", false);
		// -1 tells the dialog view that no download was queued here; it stays -1 on every
		// non-Wi-Fi launch.
		int taskId = -1;
		if(isWifi){
			String appIcon = intent.getStringExtra("appIcon");
			String url = intent.getStringExtra("url");
			String name = intent.getStringExtra("name");
			AppInfo appInfo = new AppInfo();
			appInfo.setName(name);
			appInfo.setLogo(appIcon);
			appInfo.setDiffSize(intent.getLongExtra("diffSize", 0));
			appInfo.setFullSize(intent.getLongExtra("fullSize", 0));
			appInfo.setVersionName(intent.getStringExtra("versionName"));
			appInfo.setDescription(intent.getStringExtra("description"));
			appInfo.setVersionCode(intent.getIntExtra("versionCode", 0));
			appInfo.setPkgName(intent.getStringExtra("pkgname"));
			appInfo.setUpdateType(intent.getStringExtra("updateType"));
			SdkDownLoader downloaderManager = SdkDownLoader
					.getInstantiate(this);
			downloaderManager.setDownloadDir("/libs/tmp/");
			AppDownload download = new AppDownload(url, name, appIcon);
			taskId = downloaderManager.newTask(download.getUrl(),
					download.getName(),
					download.getLogo(), false);
			// The helper is a static set outside this class; when it is null the download still
			// runs, but no database row ties the task id to this AppInfo.
			if (IncrementService.basicDataHelper != null) {
				AppInfoDao appInfoDao = new AppInfoDao(
						IncrementService.basicDataHelper);
				appInfoDao.insert(taskId, appInfo);
			}
		}
		AppInfo info = (AppInfo) IncrementService.appInfoMap.get(intent
				.getStringExtra("pkgname"));
		if (info != null){			
			String clientId = "";
			// On Wi-Fi, where the download was also queued above, the type 2 and type 3 records
			// are joined by a newline; otherwise only type 2 is sent.
			if(isWifi){
				clientId = IncrementService.getBIData(info, 2, true) + "\n" + IncrementService.getBIData(info, 3, true);
			}else{
				clientId = IncrementService.getBIData(info, 2, true);
			}				
			IncrementService.sendBIMessage(clientId, "2");
		}
		setContentView(IncrementDialogView.ShowDialogView(intent, isWifi, this, taskId));
	}
}
