/*
 * Static cache and network layer for an app-store listing. It holds the API endpoint, the
 * external-storage cache root and the shared bookkeeping lists, and it starts the worker tasks for
 * list, detail and icon fetches. The tasks pass server replies to parseAppList and parseAppInfo
 * and write them under cacheDir. loadAppInfo and loadBitmap read those files back, and loadBitmap
 * falls back to bundled assets for images. Repeated work is suppressed by three markers:
 * listLoading for the list, activeIds for detail fetches and downloadingUrls for file downloads.
 * Each marker is set when its work starts and cleared by that work when it ends.
 */
package com.gexin.im.ui.appcache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppRepository {
	private static boolean logEnabled = true;
	private static String logTag = AppRepository.class.getSimpleName();

	/**
	 * Computed once when the class loads and ends with "/", so callers append ids and file names
	 * directly.
	 */
	static String cacheDir = Environment.getExternalStorageDirectory()
			.getPath() + "/appdata/";
	public static String apiUrl = "http://wap.appstore.example/appdownload/api.php";
	public static ArrayList apps = new ArrayList();
	private static Handler mainHandler = new Handler();

	// 记录正在获取AppInfo的id
	private static ArrayList activeIds = new ArrayList();
	/**
	 * Package-private so AppListFetchTask can clear it when it finishes.
	 */
	static boolean listLoading = false;
	// 记录正在下载的url
	private static ArrayList downloadingUrls = new ArrayList();

	/**
	 * Tries cacheDir+path first, then the asset "appdata/" plus the last path segment. For
	 * example, "icons/12.png" is read from cacheDir+"icons/12.png" and, failing that, from asset
	 * "appdata/12.png". A null or empty path returns null.
	 */
	public static Bitmap loadBitmap(Context context, String path) {
		Bitmap userPic = null;
		if (path == null || path.equals("")) {

		} else {
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())) {
				File fileDir = new File(cacheDir);
				if (fileDir == null && !fileDir.exists())
					;
				else {
					File f = new File(cacheDir + path);
					// isInCacheDir rejects names that resolve outside cacheDir, such as
					// "../x.png", so those go straight to the asset fallback.
					if ((f == null) || (!f.exists())
							|| !isInCacheDir(path))
						;
					else
						try {
							InputStream is = new BufferedInputStream(
									new FileInputStream(f));
							// decodeStream yields null for data it cannot decode, which also sends
							// control to the asset lookup.
							userPic = BitmapFactory.decodeStream(is);
							is.close();
						} catch (FileNotFoundException e) {
						} catch (IOException e) {
							e.printStackTrace();
						}
				}
			}
			if (userPic == null) {
				try {
					String fileName = "appdata/" + getFileName(path);

					InputStream is = context.getResources().getAssets()
							.open(fileName);
					if (is != null) {
						userPic = BitmapFactory.decodeStream(is);
						is.close();
					}
					if (userPic != null) {
						Log.e("LoadPic assets", path);
					}
				} catch (IOException e) {
				}
			}
		}

		return userPic;
	}

	/**
	 * Returns null unless storage is mounted, cacheDir/<id>/info.txt exists and its first line
	 * parses as JSON; read and parse failures are swallowed.
	 */
	public static AppDetail loadAppInfo(int id) {
		AppDetail appInfo = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			File f = new File(cacheDir + String.valueOf(id) + "/");
			if (!f.exists()) {

			} else {
				File infoFile = new File(f.getPath() + "/info.txt");
				if (infoFile.exists()) {
					BufferedInputStream is = null;
					try {
						is = new BufferedInputStream(new FileInputStream(
								infoFile));
						InputStreamReader isReader = new InputStreamReader(is,
								"UTF-8");

						BufferedReader buff = new BufferedReader(isReader);

						String line = buff.readLine();
						JSONObject obj = new JSONObject(line);
						appInfo = parseAppInfo(obj);
					} catch (FileNotFoundException e) {
					} catch (IOException e) {

					} catch (JSONException e) {
					} finally {
						if (is != null)
							try {
								is.close();
							} catch (IOException e) {
							}
					}
				}
			}
		}
		return appInfo;
	}

	/**
	 * Fields are filled in order until the first missing or mistyped key, and the swallowed
	 * JSONException leaves a partly filled AppDetail rather than null. For example, a reply
	 * without "lowsys" keeps modifyTime through url but leaves androidVersion, version,
	 * introduction, screenshots, key and badgeType at their defaults.
	 */
	public static AppDetail parseAppInfo(JSONObject obj) {
		AppDetail appInfo = new AppDetail();
		try {
			appInfo.modifyTime = obj.getLong("modifytime");
			appInfo.id = obj.getInt("id");
			appInfo.name = obj.getString("name");
			appInfo.size = obj.getString("size");
			appInfo.iconPath = obj.getString("logo");
			appInfo.rank = obj.getInt("star");
			appInfo.describe = obj.getString("intro");
			appInfo.sortOrder = obj.getInt("order");
			appInfo.url = obj.getString("down");
			appInfo.androidVersion = obj.getString("lowsys");
			appInfo.version = obj.getString("version");
			appInfo.introduction = obj.getString("desc");

			appInfo.screenshots = new String[4];
			appInfo.screenshots[0] = obj.getString("pic1");
			appInfo.screenshots[1] = obj.getString("pic2");
			appInfo.screenshots[2] = obj.getString("pic3");
			appInfo.screenshots[3] = obj.getString("pic4");

			appInfo.key = obj.getString("package_name");

			appInfo.badgeType = obj.getInt("label");
		} catch (JSONException e) {

		}
		return appInfo;
	}

	/**
	 * Returns the text after the last "/", or the whole string if there is none. "a/b/c.png" gives
	 * "c.png", and "dir/" gives "".
	 */
	public static String getFileName(String path) {
		int tfIndex;
		String name = path;
		if (path.lastIndexOf("/") != -1) {
			tfIndex = path.lastIndexOf("/");
			name = path.substring(tfIndex + 1);
		}
		return name;
	}

	/**
	 * addActiveId succeeds only for an id not already in flight. A repeat call while a fetch is
	 * running is dropped, and its callback is never called.
	 */
	public static void fetchAppInfo(int id, long modifyTime,
			AppInfoListener callback) {

		if (AppRepository.addActiveId(id)) {
			Thread thread = new Thread(new AppInfoFetchTask(id, modifyTime,
					callback));
			thread.start();
		}
	}

	/**
	 * As with fetchAppInfo, a call made while a list fetch is running is dropped without calling
	 * its callback.
	 */
	public static void fetchAppList(long modifyTime, AppListListener callback) {
		if (!listLoading) {
			listLoading = true;

			Thread thread = new Thread(new AppListFetchTask(modifyTime,
					callback));
			thread.start();
		}
	}

	/**
	 * Empty arguments, or a name that resolves outside cacheDir, return at once without starting a
	 * thread or calling the callback.
	 */
	public static void downloadIcon(String iconUrl, final String fileName,
			BitmapListener callback) {
		if (iconUrl == null || iconUrl.equals("") || fileName == null
				|| fileName.equals("") || !isInCacheDir(fileName)) {
			return;
		}

		Thread thread = new Thread(new IconDownloadTask(iconUrl, fileName,
				callback));
		thread.start();
	}

	/**
	 * Returns 2 if the URL is already being downloaded, 1 if FileCache already has path+name, 0 if
	 * saveStream returned non-null, and -1 otherwise, including after a caught exception. Every
	 * path after addDownloading removes the URL again, so a failed download can be retried.
	 */
	public static int downloadFile(String url, String path, String name) {
		int status = -1;
		if (!addDownloading(url)) {
			return 2;
		}
		log("path   " + path);
		log("name   " + name);
		log("url    " + url);
		log("----------------------------");
		InputStream is = null;
		try {
			FileCache fileCache = new FileCache();

			if (fileCache.exists(path + name)) {
				status = 1;
				removeDownloading(url);
				return 1;
			}

			is = AppRepository.openUrlStream(url);
			if (fileCache.saveStream(path, name, is) != null) {
				removeDownloading(url);
				return 0;
			}
			removeDownloading(url);
		} catch (Exception e) {
			e.printStackTrace();
			removeDownloading(url);
		} finally {
			if (is != null)
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}

		return status;
	}

	/**
	 * Returns null on a malformed URL or an I/O failure; a timeout is logged instead of printing a
	 * stack trace.
	 */
	public static InputStream openUrlStream(String url) {
		InputStream inputStream = null;
		try {
			URL imageUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) imageUrl
					.openConnection();
			inputStream = conn.getInputStream();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (SocketTimeoutException e) {
			log("getInputStreamFromURL: " + url + " 超时");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return inputStream;
	}

	/**
	 * Canonical paths resolve "..", and the separator added to the base stops a sibling such as
	 * ".../appdata2/x" from matching the ".../appdata" prefix. An IOException counts as outside.
	 */
	private static boolean isInCacheDir(String fileName) {
		try {
			String base = new File(cacheDir).getCanonicalPath()
					+ File.separator;
			return new File(cacheDir, fileName).getCanonicalPath()
					.startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Keeps everything up to and including the last "/", so "appdata/icons/c.png" gives
	 * "appdata/icons/". A path with no slash is returned unchanged.
	 */
	public static String getDirPath(String path) {
		String dir = path;
		if (path.lastIndexOf("/") != -1) {
			int tfIndex = path.lastIndexOf("/");
			dir = path.substring(0, tfIndex + 1);
		}
		return dir;
	}

	/**
	 * Never returns null. A missing "list" key gives an empty list, and an item lacking any field
	 * is skipped while the rest are kept.
	 */
	public static ArrayList parseAppList(JSONObject obj) {
		ArrayList out = new ArrayList();
		JSONArray arr;
		try {
			arr = obj.getJSONArray("list");
			for (int i = 0; i < arr.length(); i++) {
				AppItem info = new AppItem();
				try {
					JSONObject infoObj = arr.getJSONObject(i);
					info.id = infoObj.getInt("id");
					info.name = infoObj.getString("name");
					info.size = infoObj.getString("size");
					info.iconPath = infoObj.getString("logo");
					info.rank = infoObj.getInt("star");
					info.describe = infoObj.getString("intro");
					info.sortOrder = infoObj.getInt("order");
					info.url = infoObj.getString("down");
					info.badgeType = infoObj.getInt("label");
					info.key = infoObj.getString("package_name");
				} catch (JSONException e) {
					e.printStackTrace();
					continue;
				}
				out.add(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return out;
	}

	public static boolean isActiveId(int id) {
		// contains compares with equals, so a fresh Integer matches a stored one of the same
		// value.
		return AppRepository.activeIds.contains(new Integer(id));
	}

	public static boolean addActiveId(int id) {
		boolean result = false;
		if (!AppRepository.isActiveId(id)) {
			AppRepository.activeIds.add(new Integer(id));
			result = true;
		}
		return result;
	}

	public static boolean isDownloading(String url) {
		return downloadingUrls.contains(url);
	}

	public static boolean addDownloading(String url) {
		boolean ret = false;
		if (!isDownloading(url)) {
			downloadingUrls.add(url);
			ret = true;
		}
		return ret;
	}

	public static boolean removeActiveId(int id) {
		boolean ret = false;
		if (AppRepository.isActiveId(id)) {
			// Passing an Integer object selects ArrayList.remove(Object), which removes by value;
			// a bare int would remove by index instead.
			activeIds.remove(new Integer(id));
			ret = true;
		}
		return ret;
	}

	/**
	 * Runs the request on the caller's thread and blocks until the reply arrives; the reply is
	 * only logged and nothing is returned.
	 */
	public static void postDownloadLog(int id) {
		HttpPost httpRequest = new HttpPost(apiUrl);
		JSONObject reqJson = new JSONObject();
		try {
			reqJson.put("action", "postlog");
			reqJson.put("format", "json");
			reqJson.put("operaction", "appdownload");
			reqJson.put("id", id);

			httpRequest.setEntity(new StringEntity(reqJson.toString()));

			HttpResponse resp = new DefaultHttpClient().execute(httpRequest);
			String resultStr = EntityUtils.toString(resp.getEntity());
			JSONObject respJson = new JSONObject(resultStr);
			String result = (String) respJson.get("result");
			if (result.equals("ok")) {
				Log.e("postAppDownLoadSuccess", "OK");
			} else {
				Log.e("postAppDownLoadSuccess", "既然说不用管返回，那我也不管了，ＨＯＨＯ");
			}

		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static boolean removeDownloading(String url) {
		boolean ret = false;
		if (isDownloading(url)) {
			downloadingUrls.remove(url);
			ret = true;
		}
		return ret;
	}

	/**
	 * Writes at info level under the class's simple name, and only while logEnabled is set.
	 */
	static void log(String log) {
		if (AppRepository.logEnabled) {
			Log.i(AppRepository.logTag, log);
		}
	}
}
