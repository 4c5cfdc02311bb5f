/*
 * A CallLogAdapter built with the second page argument that also keeps the first in dialer.
 */
package com.gexin.im.ui.calllog;

import android.content.Context;

class SearchResultAdapter extends CallLogAdapter {
    final DialPage dialer;

    SearchResultAdapter(DialPage dialPage, Context context, DialPage dialPage1) {
        super(context, dialPage1);
        this.dialer = dialPage;
    }
}
