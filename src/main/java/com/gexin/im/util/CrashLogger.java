/*
 * Uncaught-exception handler and logging helpers gated by debugEnabled. With debugging on, an
 * uncaught error is logged and dumpFatalLog writes the logcat buffer to a timestamped file before
 * killing the process; with it off, the process is killed at once. writeLogFile appends
 * timestamped lines to a file on external storage, and debugLog and errorLog forward to Android's
 * Log only when debugging is on.
 */
package com.gexin.im.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class CrashLogger implements Thread.UncaughtExceptionHandler {
	private static CrashLogger instance;
	private Context context;
	private static String logFolder = "gexinLog";
	public static String buildType = "none";
	/**
	 * Evaluated once at class initialisation from buildType's initial value "none", so it starts
	 * false and later assignments to buildType do not change it.
	 */
	public static boolean debugEnabled = buildType.equals("debug");

	public static final void dumpFatalLog() {
		Date date = Calendar.getInstance().getTime();
		// Spaces, dashes and colons in the locale date text become underscores so the text fits in
		// a file name.
		final String dateString = date.toLocaleString().replace(' ', '_').replace('-', '_').replace(':', '_');
		final String filename = "FATAL" + dateString + ".log";
		String logPath = filename;
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			try {
				File sdDir = new File("/sdcard/Gexin/Log");
				if(!sdDir.exists()){
					sdDir.mkdirs();
				}
				File file = new File("/sdcard/Gexin/Log/" + filename);
				logPath = file.getAbsolutePath();
				if (!file.exists()) {
					file.createNewFile();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			try {
				File file = instance.context.getFileStreamPath(filename);
				logPath = file.getAbsolutePath();
				if (!file.exists()) {
					file.createNewFile();
				}
			} catch (IOException e) {
				e.printStackTrace();
				// Unlike the external-storage branch, a failure to create the internal file
				// returns here without running logcat or killing the process.
				return;
			}
		}
		// Builds "logcat -d -f <path> -v time -s *:*", which dumps the current log buffer to the
		// file with timestamps and then exits.
		final ArrayList<String> commands = new ArrayList<String>();
		commands.add("logcat");
		commands.add("-d");
		commands.add("-f");
		commands.add(logPath);
		commands.add("-v");
		commands.add("time");
		commands.add("-s");
		commands.add("*:*");
		try {
			Runtime.getRuntime().exec(commands.toArray(new String[commands.size()]));
		} catch (IOException e) {
			e.printStackTrace();
		}
		// exec starts logcat without waiting for it to finish, and the current process is then
		// killed.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	public void uncaughtException(final Thread t, final Throwable e) {
		// Both the log call and the dump depend on debugEnabled; when it is false the process
		// is ended without logging.
		errorLog("Gexin/Log", "FATAL/Uncaught", e);
		if (debugEnabled) {
			dumpFatalLog();
		} else {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}


	/**
	 * 写入错误日志
	 */
	public synchronized static void writeLogFile(String sLog)
	{
		// The method is synchronized on the class, so concurrent calls append whole lines one at a
		// time. Nothing is written unless debugging is on and external storage is mounted.
		if (debugEnabled)
		{
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				//log不支持内存保存
			}else{
				// 定义日志名称
				String sPackage_name = "com.gexin.im";
				if (sPackage_name == null) sPackage_name = "unknowPacageName";
				String sPath = "/sdcard/" + logFolder + "/";

				File file = new File(sPath);
				if (!file.exists()){
					file.mkdir();
				}

				try {
					file = new File("/sdcard/" + logFolder + "/" + sPackage_name + ".log");
					if (!file.exists()) {
						file.createNewFile();
					}

					FileOutputStream outputStream = new FileOutputStream(file, true); 
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String sDate = simpleDateFormat.format(new Date());
					StringBuilder sb = new StringBuilder().append(sDate).append("|").append(sLog);
					try {

					// getBytes uses the platform default charset, and the finally block closes the
					// stream even if the write fails.
					outputStream.write((sb.toString() + "\r\n").getBytes());  
					} finally {
						outputStream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}	
			}
		}
	}

	public static final void debugLog(final String TAG, final String message) {
		if (debugEnabled) {
			Log.d(TAG, message);
		}
	}

	public static final void errorLog(final String TAG, final String message, final Throwable exception) {
		if (debugEnabled) {
			Log.e(TAG, message, exception);
		}
	}
}
