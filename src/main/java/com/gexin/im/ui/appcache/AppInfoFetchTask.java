/*
 * Fetches one app's detail record on a worker thread. run posts a getappinfo JSON request to
 * AppRepository.apiUrl and parses an "ok" reply with AppRepository.parseAppInfo. When external
 * storage is mounted, it writes the raw reply as info.txt in that app's cache folder, then passes
 * the parsed detail to the listener. AppRepository.fetchAppInfo marks the id active before
 * starting this task, and run clears that mark once the try statement finishes or one of its
 * caught exceptions is handled, so the id can be fetched again.
 */
package com.gexin.im.ui.appcache;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

final class AppInfoFetchTask implements Runnable{

	final int appId;
	/**
	 * Sent to the server as "modifytime"; AppListFetchTask passes 0 for every listed app.
	 */
	final long modifyTime;
	final AppInfoListener callback;


	AppInfoFetchTask(int id, long modifyTime, AppInfoListener callback) {
		this.appId = id;
		this.modifyTime = modifyTime;
		this.callback = callback;
	}	

   public void run() {
		HttpPost httpRequest = new HttpPost(AppRepository.apiUrl);
		JSONObject reqJson = new JSONObject();
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			reqJson.put("action", "getappinfo");
			reqJson.put("format", "json");
			// The id is sent as a JSON string, while modifytime goes as a number.
			reqJson.put("id", String.valueOf(appId));
			reqJson.put("modifytime", modifyTime);

			httpRequest.setEntity(new StringEntity(reqJson.toString()));

			HttpResponse resp = client.execute(httpRequest);
			String resultStr = EntityUtils
					.toString(resp.getEntity());
			JSONObject respJson = new JSONObject(resultStr);
			// The cast needs "result" to be a JSON string; any value other than "ok" goes to the
			// log branch below.
			String result = (String) respJson.get("result");
			if (result.equals("ok")) {
				AppDetail appInfo = AppRepository.parseAppInfo(respJson);

				// Without mounted storage the detail still reaches the callback, but nothing is
				// cached, so a later loadAppInfo for this id returns null.
				if (Environment.MEDIA_MOUNTED.equals(Environment
						.getExternalStorageState())) {
					// The folder is named by the id in the reply, not by appId.
					File f = new File(AppRepository.cacheDir
							+ String.valueOf(appInfo.id) + "/");
					if (f.exists()) {
						f.delete();
					}
					f.mkdir();
					File infoFile = new File(f.getPath() + "/info.txt");
					infoFile.createNewFile();

					OutputStreamWriter outStream = new OutputStreamWriter(
							new FileOutputStream(infoFile), "utf-8");
					try {
						// The whole reply is written as one line, because loadAppInfo reads only
						// the first line back into parseAppInfo.
						outStream
								.write(respJson.toString());
					} finally {
						outStream.close();
					}
				}
				if (callback != null) {
					// Runs on this worker thread, not the main thread.
					callback.onAppInfo(appInfo);
				}
			}
			else{
				// A non-ok reply is only logged; the listener is not called.
				AppRepository.log("应用信息获取失败，我不会告诉你是因为应用没有更新的");
			}
		} catch (JSONException e1) {
			AppRepository.log("getAppInfoFromServer: " + " id =" + appId + "  " + e1);
			e1.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (SocketTimeoutException e) {
			AppRepository.log("getAppInfoFromServer: " + " id =" + appId + "  超时");			
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Placed in finally so the client's connections are released on success and on every
			// caught exception.
			client.getConnectionManager().shutdown();
		}
		AppRepository.removeActiveId(appId);
	}
	
};
