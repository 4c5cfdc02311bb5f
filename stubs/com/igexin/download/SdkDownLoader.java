// Stand-in for the download SDK's download manager (com.igexin.download), which is not in the tree.
// It really downloads: one worker thread per task fetches the URL over HTTP into the download dir
// on the external storage, pauses and resumes (HTTP Range), and reports every task's status and
// progress to the callback on the main thread.
package com.igexin.download;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.igexin.increment.util.DownloadUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class SdkDownLoader {
	private static SdkDownLoader instance;
	private static final long REPORT_INTERVAL = 300;

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final Map tasks = new LinkedHashMap();
	private int nextId = 1;
	private String downloadDir = "/download/";
	private IDownloadCallback callBack;

	private SdkDownLoader(Context context) {
		this.context = context;
	}

	public static synchronized SdkDownLoader getInstantiate(Context context) {
		if (instance == null)
			instance = new SdkDownLoader(context.getApplicationContext());
		return instance;
	}

	/**
	 * The folder of the downloads, under the external storage.
	 */
	public void setDownloadDir(String dir) {
		downloadDir = dir;
	}

	public IDownloadCallback getCallBack() {
		return callBack;
	}

	public void setCallBack(IDownloadCallback callBack) {
		this.callBack = callBack;
	}

	/**
	 * Starts downloading url; a wifiOnly task waits for Wi-Fi. Returns the task id.
	 */
	public int newTask(String url, String name, String logo, boolean wifiOnly) {
		DownloadInfo info = new DownloadInfo();
		synchronized (this) {
			info.mId = nextId++;
			tasks.put(info.mId, info);
		}
		info.mUri = url;
		info.mHint = name;
		info.mWifiOnly = wifiOnly;
		String fileName = url.substring(url.lastIndexOf('/') + 1);
		if (fileName.indexOf('?') != -1)
			fileName = fileName.substring(0, fileName.indexOf('?'));
		if (fileName.length() == 0)
			fileName = "download" + info.mId;
		File dir = new File(Environment.getExternalStorageDirectory().getPath() + downloadDir);
		dir.mkdirs();
		info.mFileName = new File(dir, fileName).getPath();
		// a new task starts from nothing; only a resumed one goes on from what it has
		new File(info.mFileName).delete();
		start(info);
		return info.mId;
	}

	public void deleteTask(int id) {
		DownloadInfo info;
		synchronized (this) {
			info = (DownloadInfo) tasks.remove(id);
		}
		if (info != null) {
			info.mControl = 1;
			// a finished file stays for the installer
			if (info.mStatus != DownloadInfo.STATUS_SUCCESS)
				new File(info.mFileName).delete();
		}
	}

	public void pauseTask(int id) {
		DownloadInfo info = getTask(id);
		if (info != null && info.mStatus != DownloadInfo.STATUS_SUCCESS) {
			info.mControl = 1;
			info.mStatus = DownloadInfo.STATUS_PAUSED;
			report();
		}
	}

	/**
	 * Sets a column of a task; "control" 0 resumes a paused task, 1 pauses it.
	 */
	public void updateTask(int id, String column, String value) {
		DownloadInfo info = getTask(id);
		if (info == null || !"control".equals(column))
			return;
		if (Integer.parseInt(value) == 1) {
			pauseTask(id);
		} else if (info.mStatus == DownloadInfo.STATUS_PAUSED) {
			info.mControl = 0;
			info.mStatus = DownloadInfo.STATUS_PENDING;
			start(info);
		}
	}

	synchronized DownloadInfo getTask(int id) {
		return (DownloadInfo) tasks.get(id);
	}

	synchronized Collection getTasks() {
		return new ArrayList(tasks.values());
	}

	private synchronized boolean exists(DownloadInfo info) {
		return tasks.get(info.mId) == info;
	}

	private void start(final DownloadInfo info) {
		Thread worker = new Thread("download-" + info.mId) {
			@Override
			public void run() {
				download(info);
			}
		};
		info.mWorker = worker;
		worker.start();
	}

	/**
	 * Whether the calling worker still owns the task: not paused, deleted or replaced.
	 */
	private boolean active(DownloadInfo info) {
		return info.mControl == 0 && exists(info) && info.mWorker == Thread.currentThread();
	}

	private void download(DownloadInfo info) {
		while (info.mWifiOnly && active(info) && !DownloadUtil.isWifiConnected(context)) {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				return;
			}
		}
		if (!active(info))
			return;
		info.mStatus = DownloadInfo.STATUS_RUNNING;
		report();
		HttpURLConnection conn = null;
		try {
			File file = new File(info.mFileName);
			long done = file.exists() ? file.length() : 0;
			conn = (HttpURLConnection) new URL(info.mUri).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (done > 0)
				conn.setRequestProperty("Range", "bytes=" + done + "-");
			int code = conn.getResponseCode();
			if (code >= 400) {
				finish(info, code);
				return;
			}
			boolean append = done > 0 && code == HttpURLConnection.HTTP_PARTIAL;
			if (!append)
				done = 0;
			long length = conn.getContentLength();
			info.mTotalBytes = length < 0 ? -1 : done + length;
			info.mCurrentBytes = done;
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(file, append);
			byte[] buffer = new byte[4096];
			long lastReport = System.currentTimeMillis();
			int n;
			try {
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
					info.mCurrentBytes += n;
					if (!active(info))
						return;
					if (System.currentTimeMillis() - lastReport >= REPORT_INTERVAL) {
						lastReport = System.currentTimeMillis();
						report();
					}
				}
			} finally {
				out.close();
				in.close();
			}
			if (info.mTotalBytes < 0)
				info.mTotalBytes = info.mCurrentBytes;
			finish(info, info.mCurrentBytes == info.mTotalBytes ? DownloadInfo.STATUS_SUCCESS
					: DownloadInfo.STATUS_HTTP_DATA_ERROR);
		} catch (IOException e) {
			e.printStackTrace();
			finish(info, DownloadInfo.STATUS_HTTP_DATA_ERROR);
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	private void finish(DownloadInfo info, int status) {
		if (!active(info))
			return;
		info.mStatus = status;
		report();
	}

	/**
	 * Hands the callback, on the main thread, the tasks as they are then.
	 */
	private void report() {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				IDownloadCallback callback = callBack;
				if (callback == null)
					return;
				ArrayList reported = new ArrayList();
				for (Iterator it = getTasks().iterator(); it.hasNext();) {
					DownloadInfo info = (DownloadInfo) it.next();
					if (info.mStatus != DownloadInfo.STATUS_PENDING)
						reported.add(info);
				}
				if (!reported.isEmpty())
					callback.update(reported);
			}
		});
	}
}
