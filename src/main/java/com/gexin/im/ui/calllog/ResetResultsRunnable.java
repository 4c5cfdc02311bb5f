package com.gexin.im.ui.calllog;

import android.view.View;

/**
 * Runs on the UI thread. Restores the default list and disables the action buttons while no query
 * is entered.
 */
class ResetResultsRunnable implements Runnable {
    final SearchThread thread;

    ResetResultsRunnable(SearchThread searchThread) {
        this.thread = searchThread;
    }

    public void run() {
        this.thread.textWatcher.dialer.resultState = 0;
        this.thread.textWatcher.dialer.resultsView.setVisibility(View.VISIBLE);
        this.thread.textWatcher.dialer.emptyView.setVisibility(View.GONE);
        this.thread.textWatcher.dialer.loadingView.setVisibility(View.VISIBLE);
        this.thread.textWatcher.dialer.callBtn.setEnabled(false);
        this.thread.textWatcher.dialer.smsBtn.setEnabled(false);
        this.thread.textWatcher.dialer.saveBtn.setEnabled(false);
        this.thread.textWatcher.dialer.copyBtn.setEnabled(false);
        this.thread.textWatcher.dialer.searchAdapter.items.clear();
        // items is cleared first, then replaced by defaultItems().
        this.thread.textWatcher.dialer.searchAdapter.items = this.thread.textWatcher.dialer.defaultItems();
        this.thread.textWatcher.dialer.searchAdapter.notifyDataSetChanged();
    }
}
