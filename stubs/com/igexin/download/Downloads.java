// Stand-in for the download SDK's provider contract (com.igexin.download), which is not in the tree.
package com.igexin.download;

import android.net.Uri;

public class Downloads {
	public static Uri CONTENT_URI;

	/**
	 * Points the content URI at the provider of this authority.
	 */
	public static void setContentUrl(String authority) {
		CONTENT_URI = Uri.parse("content://" + authority + "/download");
	}
}
