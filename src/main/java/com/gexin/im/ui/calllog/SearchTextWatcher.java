/*
 * Starts the background search whenever the dial input text changes. Each change stores the latest
 * text in DialPage.lastQuery under the page's lock and fills the static contactIds array on first
 * use. A SearchThread is started only when loaded is false; a thread that is already running picks
 * up the newer text from lastQuery itself.
 */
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

    public void onTextChanged(CharSequence text, int start, int before, int count) {
        synchronized (this.dialer.lock) {
            this.dialer.lastQuery = text.toString();
        }

        // contactIds is static and built once, from the first non-null contact list.
        if ((DialPage.contactIds == null) && (ContactSearcher.getInstance() != null)) {
            SearchInfo[] searchInfos = ContactSearcher.getInstance().getContacts();
            if (searchInfos != null) {
                DialPage.contactIds = new int[searchInfos.length];

                for (int i = 0; i < searchInfos.length; i++) {
                    // Entries whose number equals the helper_no string are skipped, so their slot
                    // keeps the default value 0.
                    if ((searchInfos[i].phoneNum.equals(ResourceHolder.resources.getString(R.string.helper_no)))) continue;
                    DialPage.contactIds[i] = searchInfos[i].index;
                }
            }
        }

        // loaded is set before the thread starts, so further keystrokes during the search start no
        // second thread.
        if (!this.dialer.loaded) {
            this.dialer.loaded = true;
            new SearchThread(this).start();
        }

    }
}
