// Stand-in for the download SDK's content provider (com.igexin.download), which is not in the tree:
// it lists the tasks of SdkDownLoader at content://<authority>/download[/<id>].
package com.igexin.download;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.Iterator;

public class DownloadProvider extends ContentProvider {
	private static final int DOWNLOADS = 1;
	private static final int DOWNLOAD_ID = 2;
	private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	public static void setUriMatcher(String authority) {
		UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
		matcher.addURI(authority, "download", DOWNLOADS);
		matcher.addURI(authority, "download/#", DOWNLOAD_ID);
		uriMatcher = matcher;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		int match = uriMatcher.match(uri);
		if (match == UriMatcher.NO_MATCH)
			return null;
		MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "uri", "hint", "_data", "status", "control",
				"current_bytes", "total_bytes" });
		SdkDownLoader loader = SdkDownLoader.getInstantiate(getContext());
		for (Iterator it = loader.getTasks().iterator(); it.hasNext();) {
			DownloadInfo info = (DownloadInfo) it.next();
			if (match == DOWNLOAD_ID && info.mId != Integer.parseInt(uri.getLastPathSegment()))
				continue;
			cursor.addRow(new Object[] { info.mId, info.mUri, info.mHint, info.mFileName, info.mStatus, info.mControl,
					info.mCurrentBytes, info.mTotalBytes });
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return uriMatcher.match(uri) == DOWNLOAD_ID ? "vnd.android.cursor.item/download" : "vnd.android.cursor.dir/download";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
