// Stand-in for the download SDK's callback interface (com.igexin.download), which is not in the tree.
package com.igexin.download;

import java.util.Collection;

public interface IDownloadCallback {
	/**
	 * Called on the main thread with every task that is running, paused, finished or failed.
	 */
	void update(Collection downloads);
}
