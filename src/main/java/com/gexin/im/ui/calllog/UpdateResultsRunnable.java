package com.gexin.im.ui.calllog;

import android.view.View;

/**
 * Applies a finished search to the views on the UI thread.
 */
class UpdateResultsRunnable implements Runnable {
    final SearchThread thread;

    UpdateResultsRunnable(SearchThread searchThread) {
        this.thread = searchThread;
    }

    public void run() {
        // Skipped while another search runs, so only the latest results reach the list.
        if (!this.thread.textWatcher.dialer.searching) {
            // An empty query gets the same reset as ResetResultsRunnable.
            if ((this.thread.query == null) || ("".equals(this.thread.query))) {
                this.thread.textWatcher.dialer.resultState = 0;
                this.thread.textWatcher.dialer.resultsView.setVisibility(View.VISIBLE);
                this.thread.textWatcher.dialer.emptyView.setVisibility(View.GONE);
                this.thread.textWatcher.dialer.loadingView.setVisibility(View.VISIBLE);
                this.thread.textWatcher.dialer.callBtn.setEnabled(false);
                this.thread.textWatcher.dialer.smsBtn.setEnabled(false);
                this.thread.textWatcher.dialer.saveBtn.setEnabled(false);
                this.thread.textWatcher.dialer.copyBtn.setEnabled(false);
                this.thread.textWatcher.dialer.searchAdapter.items.clear();
                this.thread.textWatcher.dialer.searchAdapter.items = this.thread.textWatcher.dialer.defaultItems();
                this.thread.textWatcher.dialer.searchAdapter.notifyDataSetChanged();
            } else {
                if ((this.thread.textWatcher.dialer.searchResults != null) && (this.thread.textWatcher.dialer.searchResults.length != 0)) {
                    // resultState is 1 only when the search returned entries. Otherwise the empty
                    // view replaces the list.
                    this.thread.textWatcher.dialer.resultState = 1;
                    this.thread.textWatcher.dialer.resultsView.setVisibility(View.VISIBLE);
                    this.thread.textWatcher.dialer.emptyView.setVisibility(View.GONE);
                } else {
                    this.thread.textWatcher.dialer.resultState = 0;
                    this.thread.textWatcher.dialer.resultsView.setVisibility(View.GONE);
                    this.thread.textWatcher.dialer.emptyView.setVisibility(View.VISIBLE);
                }

                this.thread.textWatcher.dialer.loadingView.setVisibility(View.GONE);
                // The buttons are enabled for any non-empty query, even one with no matches.
                this.thread.textWatcher.dialer.callBtn.setEnabled(true);
                this.thread.textWatcher.dialer.smsBtn.setEnabled(true);
                this.thread.textWatcher.dialer.saveBtn.setEnabled(true);
                this.thread.textWatcher.dialer.copyBtn.setEnabled(true);
                // The adapter's own list is refilled in place rather than replaced.
                this.thread.textWatcher.dialer.searchAdapter.items.clear();
                this.thread.textWatcher.dialer.searchAdapter.items.addAll(this.thread.textWatcher.dialer.resultList);
                this.thread.textWatcher.dialer.resultsView.setAdapter(this.thread.textWatcher.dialer.searchAdapter);
                this.thread.textWatcher.dialer.searchAdapter.notifyDataSetChanged();
            }
        }

    }
}
