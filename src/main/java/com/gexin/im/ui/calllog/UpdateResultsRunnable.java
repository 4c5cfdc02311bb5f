/*
 * Applies a finished search to the dial page on the UI thread. It acts only while loaded is false,
 * meaning no newer search has started. An empty query restores the call-log view in the same way
 * as ResetResultsRunnable. Otherwise the results in listItems replace the adapter's items, and the
 * empty view is shown when searchInfos is null or empty.
 */
package com.gexin.im.ui.calllog;

import android.view.View;

class UpdateResultsRunnable implements Runnable {
    final SearchThread thread;

    UpdateResultsRunnable(SearchThread searchThread) {
        this.thread = searchThread;
    }

    public void run() {
        // If another SearchThread has set loaded again before this runs, the update is skipped and
        // that thread posts its own update when it finishes.
        if (!this.thread.textWatcher.dialer.loaded) {
            if ((this.thread.query == null) || ("".equals(this.thread.query))) {
                this.thread.textWatcher.dialer.pendingCount = 0;
                this.thread.textWatcher.dialer.callLogList.setVisibility(View.VISIBLE);
                this.thread.textWatcher.dialer.dialListView.setVisibility(View.GONE);
                this.thread.textWatcher.dialer.callLogTitle.setVisibility(View.VISIBLE);
                this.thread.textWatcher.dialer.button10.setEnabled(false);
                this.thread.textWatcher.dialer.button11.setEnabled(false);
                this.thread.textWatcher.dialer.button101.setEnabled(false);
                this.thread.textWatcher.dialer.button111.setEnabled(false);
                this.thread.textWatcher.dialer.callLogAdapter.items.clear();
                this.thread.textWatcher.dialer.callLogAdapter.items = this.thread.textWatcher.dialer.buildCallLogList();
                this.thread.textWatcher.dialer.callLogAdapter.notifyDataSetChanged();
            } else {
                if ((this.thread.textWatcher.dialer.searchInfos != null) && (this.thread.textWatcher.dialer.searchInfos.length != 0)) {
                    // pendingCount is 1 only when the search returned entries. Otherwise the empty
                    // view replaces the list.
                    this.thread.textWatcher.dialer.pendingCount = 1;
                    this.thread.textWatcher.dialer.callLogList.setVisibility(View.VISIBLE);
                    this.thread.textWatcher.dialer.dialListView.setVisibility(View.GONE);
                } else {
                    this.thread.textWatcher.dialer.pendingCount = 0;
                    this.thread.textWatcher.dialer.callLogList.setVisibility(View.GONE);
                    this.thread.textWatcher.dialer.dialListView.setVisibility(View.VISIBLE);
                }

                // In search mode the call-log title is hidden and the four buttons are enabled,
                // whether or not anything matched.
                this.thread.textWatcher.dialer.callLogTitle.setVisibility(View.GONE);
                this.thread.textWatcher.dialer.button10.setEnabled(true);
                this.thread.textWatcher.dialer.button11.setEnabled(true);
                this.thread.textWatcher.dialer.button101.setEnabled(true);
                this.thread.textWatcher.dialer.button111.setEnabled(true);
                this.thread.textWatcher.dialer.callLogAdapter.items.clear();
                // items is cleared and refilled in place, so the adapter keeps the same list
                // object; the empty-query branch instead swaps in a new list.
                this.thread.textWatcher.dialer.callLogAdapter.items.addAll(this.thread.textWatcher.dialer.listItems);
                // The adapter is set on callLogList again before the change notice.
                this.thread.textWatcher.dialer.callLogList.setAdapter(this.thread.textWatcher.dialer.callLogAdapter);
                this.thread.textWatcher.dialer.callLogAdapter.notifyDataSetChanged();
            }
        }

    }
}
