/*
 * Fetches the app catalogue on a worker thread and starts a detail fetch for each listed app. run
 * posts getapplist with the caller's modifytime and parses an "ok" reply with
 * AppRepository.parseAppList. For each item it makes sure a cache folder exists and starts
 * AppRepository.fetchAppInfo with modify time 0. It then saves the raw reply as applist.txt and
 * reports the server's new modifytime with the list. On a non-ok reply or a caught exception, the
 * listener gets the old modifytime and a null list. AppRepository.fetchAppList sets listLoading
 * before starting this task, and run clears it at the end so a later call can start a new fetch.
 */
package com.gexin.im.ui.appcache;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

final class AppListFetchTask implements Runnable{

	final long modifyTime;
	final AppListListener callback;

	AppListFetchTask(long modify, AppListListener callback){
		modifyTime = modify;
		this.callback = callback;
	}

	public void run() {
			    HttpPost httpRequest = new HttpPost(AppRepository.apiUrl);
				JSONObject reqJson = new JSONObject();
				try {
					reqJson.put("action", "getapplist");
					reqJson.put("format", "json");
					reqJson.put("platform", "android");
					reqJson.put("modifytime", modifyTime);

					httpRequest.setEntity(new StringEntity(reqJson.toString()));

					HttpResponse resp = new DefaultHttpClient().execute(httpRequest);
					String resultStr = EntityUtils
							.toString(resp.getEntity());
					JSONObject respJson = new JSONObject(resultStr);
					String result = (String) respJson.get("result");
					if (result.equals("ok")) {
						// This is read before the list is parsed; if the key is missing, the
						// JSONException path reports the old modifyTime with a null list.
						long newModifyTime = respJson.getLong("modifytime");
						ArrayList list = AppRepository.parseAppList(respJson);
						
						// Items whose id already has a detail fetch running are dropped by
						// fetchAppInfo's activeIds check, so duplicate ids in the list start only
						// one request.
						for (int i = 0; i < list.size(); i++) {
							AppItem item = (AppItem) list.get(i);
							File f = new File(AppRepository.cacheDir
									+ String.valueOf(item.id) + "/");
							if (!f.exists()) {
								f.mkdir();
							}
							AppRepository.fetchAppInfo(item.id, 0,
									new AppInfoRefreshListener(this));
						}
						if (Environment.MEDIA_MOUNTED.equals(Environment
								.getExternalStorageState())) {
							File f = new File(AppRepository.cacheDir);
							if (!f.exists()) {
								f.mkdir();
							}
							File listFile = new File(AppRepository.cacheDir
									+ "applist.txt");
							// Any earlier list file is replaced by the new reply.
							if (listFile.exists()) {
								listFile.delete();
							}
							listFile.createNewFile();

							OutputStreamWriter outStream = new OutputStreamWriter(
									new FileOutputStream(listFile), "utf-8");
							try {
								outStream
										.write(respJson.toString());
							} finally {
								outStream.close();
							}
						}

						if (callback != null) {
							// Delivered on this worker thread with the server's modifytime, so the
							// caller can send that value on its next request.
							callback.onAppList(newModifyTime, list);
						}
						
					}
					else {
						// Callers must accept a null list here; it signals that there is no new
						// list, along with the unchanged modifyTime.
						if(callback != null)
							callback.onAppList(modifyTime, null);
						AppRepository.log("应用列表获取失败，我不会告诉你是因为没有新列表了的");
					}

				} catch (JSONException e1) {
					e1.printStackTrace();
					if (callback != null)
						callback.onAppList(modifyTime, null);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					if (callback != null)
						callback.onAppList(modifyTime, null);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					if (callback != null)
						callback.onAppList(modifyTime, null);
				} catch (IOException e) {
					e.printStackTrace();
					if (callback != null)
						callback.onAppList(modifyTime, null);
				}

				// Cleared only after the listener has been called, so a fetchAppList made from
				// inside the callback is still ignored.
				AppRepository.listLoading = false;
			}
		
		
};
