/*
 * Returns from the data statistics page by casting the stored context to GexinMainActivity and
 * switching pages with the fixed ids 168 and 104. A context of another type would throw
 * ClassCastException.
 */
package com.gexin.im.ui.setting;

import android.content.Context;
import android.view.View;

import com.gexin.im.GexinMainActivity;

class DataStatisticsBackListener implements View.OnClickListener {
    final Context context;
    final DataStatisticsPage page;

    DataStatisticsBackListener(DataStatisticsPage page2, Context context2) {
        this.page = page2;
        this.context = context2;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        ((GexinMainActivity) this.context).switchPage(168, 104);
    }
}
