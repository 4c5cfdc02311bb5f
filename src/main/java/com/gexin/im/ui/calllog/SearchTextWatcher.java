package com.gexin.im.ui.calllog;

import android.text.Editable;
import android.text.TextWatcher;

import com.gexin.im.R;

import im.gexin.talk.contact2.ContactSearcher;
import im.gexin.talk.contact2.ResourceHolder;
import tokeep.jni.SearchInfo;

class SearchTextWatcher implements TextWatcher {
    final DialPage dialer;

    SearchTextWatcher(DialPage dialPage) {
        this.dialer = dialPage;
    }

    public void afterTextChanged(Editable editable) {
    }

    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    /**
     * Only the latest text is kept. A running SearchThread picks it up on its next pass.
     */
    public void onTextChanged(CharSequence text, int start, int before, int count) {
        synchronized (this.dialer.queryLock) {
            this.dialer.pendingQuery = text.toString();
        }

        // dialIndexes is static and built once, from the first non-null contact list.
        if ((DialPage.dialIndexes == null) && (ContactSearcher.getInstance() != null)) {
            SearchInfo[] searchInfos = ContactSearcher.getInstance().getContacts();
            if (searchInfos != null) {
                DialPage.dialIndexes = new int[searchInfos.length];

                for (int i = 0; i < searchInfos.length; i++) {
                    // Entries equal to helper_no are skipped, which leaves 0 in that slot.
                    if ((searchInfos[i].phoneNum.equals(ResourceHolder.resources.getString(R.string.helper_no)))) continue;
                    DialPage.dialIndexes[i] = searchInfos[i].index;
                }
            }
        }

        // While searching is true, no second thread is started.
        if (!this.dialer.searching) {
            this.dialer.searching = true;
            new SearchThread(this).start();
        }

    }
}
