/*
 * Runs on the UI thread after a search ends with an empty query and returns the dial page to its
 * plain call-log state. The call-log list and title are shown, the search list is hidden, four
 * buttons are disabled, pendingCount is set to zero and the adapter gets a new item list from
 * buildCallLogList().
 */
package com.gexin.im.ui.calllog;

import android.view.View;

class ResetResultsRunnable implements Runnable {
    final SearchThread thread;

    ResetResultsRunnable(SearchThread searchThread) {
        this.thread = searchThread;
    }

    public void run() {
        this.thread.textWatcher.dialer.pendingCount = 0;
        this.thread.textWatcher.dialer.callLogList.setVisibility(View.VISIBLE);
        this.thread.textWatcher.dialer.dialListView.setVisibility(View.GONE);
        this.thread.textWatcher.dialer.callLogTitle.setVisibility(View.VISIBLE);
        this.thread.textWatcher.dialer.button10.setEnabled(false);
        this.thread.textWatcher.dialer.button11.setEnabled(false);
        this.thread.textWatcher.dialer.button101.setEnabled(false);
        this.thread.textWatcher.dialer.button111.setEnabled(false);
        this.thread.textWatcher.dialer.callLogAdapter.items.clear();
        // items is cleared first, then replaced by buildCallLogList().
        this.thread.textWatcher.dialer.callLogAdapter.items = this.thread.textWatcher.dialer.buildCallLogList();
        // notifyDataSetChanged makes the list redraw from the new items.
        this.thread.textWatcher.dialer.callLogAdapter.notifyDataSetChanged();
    }
}
