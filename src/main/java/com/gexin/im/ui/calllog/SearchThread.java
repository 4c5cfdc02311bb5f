package com.gexin.im.ui.calllog;

import im.gexin.talk.contact2.ContactSearcher;
import im.gexin.talk.contact2.ListKind;

/**
 * Worker that searches contacts for the dialed query and merges rapid input into as few passes as
 * possible.
 */
class SearchThread extends Thread {
    String query;
    final SearchTextWatcher textWatcher;

    SearchThread(SearchTextWatcher searchTextWatcher) {
        this.query = null;
        this.textWatcher = searchTextWatcher;
    }

    public void run() {
        // repeat while newer input arrived during the last search
        do {
            // The query is taken and cleared under queryLock, so each text is searched at most
            // once.
            synchronized (this.textWatcher.dialer.queryLock) {
                this.query = this.textWatcher.dialer.pendingQuery;
                this.textWatcher.dialer.pendingQuery = null;
            }

            this.query = WhitespaceStripper.stripWhitespace(this.query);
            // Blank or whitespace-only input resets the list instead of searching.
            if ((this.query == null) || (this.query.equals(""))) {
                this.textWatcher.dialer.activity.runOnUiThread(new ResetResultsRunnable(this));
                break;
            }

            this.textWatcher.dialer.searchResults = ContactSearcher.getInstance().searchByCall(this.query, DialPage.dialIndexes, ListKind.DialType);
            this.textWatcher.dialer.resultList.clear();
            if (this.textWatcher.dialer.searchResults != null) {
                for (int i = 0; i < this.textWatcher.dialer.searchResults.length; ++i) {
                    this.textWatcher.dialer.resultList.add(this.textWatcher.dialer.searchResults[i]);
                }
            }

            try {
                // The 300 ms wait lets further typing land in pendingQuery. Typing "1", "12",
                // "123" within that time gives a second pass on "123" only.
                sleep(300L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } while (this.textWatcher.dialer.pendingQuery != null);

        if ((this.query != null) && (this.textWatcher.dialer.resultList != null) && (this.textWatcher.dialer.resultList.size() > 0)) {
            ContactSearcher.getInstance().highlightMatches(this.textWatcher.dialer.resultList, this.query);
        }

        // Cleared before posting, so UpdateResultsRunnable drops these results if a newer search
        // has started meanwhile.
        this.textWatcher.dialer.searching = false;
        this.textWatcher.dialer.activity.runOnUiThread(new UpdateResultsRunnable(this));
    }
}
