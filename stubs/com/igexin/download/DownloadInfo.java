// Stand-in for the download SDK's task record (com.igexin.download), which is not in the tree.
package com.igexin.download;

public class DownloadInfo {
	public static final int STATUS_PENDING = 190;
	public static final int STATUS_RUNNING = 192;
	public static final int STATUS_PAUSED = 193;
	public static final int STATUS_SUCCESS = 200;
	public static final int STATUS_HTTP_DATA_ERROR = 495;

	public int mId;
	public String mUri;
	// the title shown in notifications
	public String mHint;
	// the path of the downloaded file
	public String mFileName;
	public boolean mWifiOnly;
	public volatile int mStatus = STATUS_PENDING;
	// 0 = run, 1 = paused
	public volatile int mControl;
	public volatile long mCurrentBytes;
	public volatile long mTotalBytes = -1;
	// bytes a second since the last refreshSpeed()
	public long mDownSpeed;
	public boolean mNotice;
	public boolean mNotify;

	// the thread that downloads the task now
	volatile Thread mWorker;
	private long mLastSpeedTime;
	private long mLastSpeedBytes;

	public void refreshSpeed() {
		long now = System.currentTimeMillis();
		long bytes = mCurrentBytes;
		if (mLastSpeedTime == 0)
			mDownSpeed = bytes - mLastSpeedBytes;
		else if (now > mLastSpeedTime)
			mDownSpeed = (bytes - mLastSpeedBytes) * 1000 / (now - mLastSpeedTime);
		else
			mDownSpeed = 0;
		mLastSpeedTime = now;
		mLastSpeedBytes = bytes;
	}
}
