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
            // The query is taken and cleared under lock, so each text is searched at most
            // once.
            synchronized (this.textWatcher.dialer.lock) {
                this.query = this.textWatcher.dialer.lastQuery;
                this.textWatcher.dialer.lastQuery = null;
            }

            this.query = WhitespaceStripper.stripWhitespace(this.query);
            // Blank or whitespace-only input resets the list instead of searching.
            if ((this.query == null) || (this.query.equals(""))) {
                this.textWatcher.dialer.activity.runOnUiThread(new ResetResultsRunnable(this));
                break;
            }

            this.textWatcher.dialer.searchInfos = ContactSearcher.getInstance().searchByCall(this.query, DialPage.contactIds, ListKind.DialType);
            this.textWatcher.dialer.listItems.clear();
            if (this.textWatcher.dialer.searchInfos != null) {
                for (int i = 0; i < this.textWatcher.dialer.searchInfos.length; ++i) {
                    this.textWatcher.dialer.listItems.add(this.textWatcher.dialer.searchInfos[i]);
                }
            }

            try {
                // The 300 ms wait lets further typing land in lastQuery. Typing "1", "12",
                // "123" within that time gives a second pass on "123" only.
                sleep(300L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } while (this.textWatcher.dialer.lastQuery != null);

        if ((this.query != null) && (this.textWatcher.dialer.listItems != null) && (this.textWatcher.dialer.listItems.size() > 0)) {
            ContactSearcher.getInstance().highlightMatches(this.textWatcher.dialer.listItems, this.query);
        }

        // Cleared before posting, so UpdateResultsRunnable drops these results if a newer search
        // has started meanwhile.
        this.textWatcher.dialer.loaded = false;
        this.textWatcher.dialer.activity.runOnUiThread(new UpdateResultsRunnable(this));

        // Input that arrived after the last check would otherwise wait for the next keystroke.
        synchronized (this.textWatcher.dialer.lock) {
            if ((this.textWatcher.dialer.lastQuery != null) && !this.textWatcher.dialer.loaded) {
                this.textWatcher.dialer.loaded = true;
                new SearchThread(this.textWatcher).start();
            }
        }
    }
}
