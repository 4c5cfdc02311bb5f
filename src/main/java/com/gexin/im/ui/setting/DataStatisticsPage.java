/*
 * Shows monthly message and traffic totals on a page inflated from data_statistics_page.
 * createView binds the value views, wires the back button and fills in the current year and month.
 * showFlux and showSms then write values taken from Bundles, so they need createView to have run
 * first. formatRoundedKilo shows traffic values as thousands per its rounding rule, and message
 * counts appear as plain integers.
 */
package com.gexin.im.ui.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gexin.im.R;
import com.gexin.im.ui.IndicatorView;
import com.gexin.im.util.DateInfo;

import im.gexin.talk.contact2.ResourceHolder;

import java.text.MessageFormat;

public class DataStatisticsPage implements IndicatorView {
    private TextView dateView;
    private TextView moveFluxView;
    public RelativeLayout root;
    private TextView smsFreeSizeView;
    private TextView smsUnfreeSizeView;
    private TextView totalFluxView;
    private TextView totalSmsSizeView;
    private TextView wifiFluxView;

    public DataStatisticsPage() {
    }

    // Thousands, plus one whenever the value is above 1000
    private String formatRoundedKilo(long value) {
        // For example, 999 gives 0, 1000 gives 1, 1001 gives 2 and 2500 gives 3.
        return String.valueOf((value / 1000) + (value > 1000 ? 1 : 0));
    }

    @Override // com.gexin.im.ui.IndicatorView
    public View getIndicatorView() {
        return this.root;
    }

    public View createView(Context context) {
        this.root = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.data_statistics_page, null);
        ((TextView) this.root.findViewById(R.id.stat_sms_label)).getPaint().setFakeBoldText(true);
        ((TextView) this.root.findViewById(R.id.total_flux)).getPaint().setFakeBoldText(true);
        this.smsFreeSizeView = (TextView) this.root.findViewById(R.id.stat_sms_free_size);
        this.smsUnfreeSizeView = (TextView) this.root.findViewById(R.id.stat_sms_unfree_size);
        this.totalSmsSizeView = (TextView) this.root.findViewById(R.id.stat_total_sms_size);
        this.moveFluxView = (TextView) this.root.findViewById(R.id.move_total_flux_size);
        this.wifiFluxView = (TextView) this.root.findViewById(R.id.wifi_total_flux_size);
        this.totalFluxView = (TextView) this.root.findViewById(R.id.all_total_flux_size);
        this.dateView = (TextView) this.root.findViewById(R.id.date);
        ((ImageButton) this.root.findViewById(R.id.backButton)).setOnClickListener(new DataStatisticsBackListener(this, context));
        int[] yearMonth = DateInfo.currentYearMonth();
        // The year is passed as a String so MessageFormat adds no grouping separator to it; the
        // month is an Integer and is formatted as a number.
        this.dateView.setText(MessageFormat.format(ResourceHolder.resources.getString(R.string.year_month), String.valueOf(yearMonth[0]), Integer.valueOf(yearMonth[1])));
        return this.root;
    }

    @Override // com.gexin.im.ui.IndicatorView
    public void setCurrentPage(int pageId) {
    }

    /**
     * Absent keys read as 0 from the Bundle. The total is formatted from the raw sum, so it can
     * differ from the two shown values: 500 and 700 show 0 and 0, while their 1200 total shows 2.
     */
    public void showFlux(Bundle fluxBundle) {
        long moveFlux = fluxBundle.getLong("gprs");
        long wifiFlux = fluxBundle.getLong("wifi");
        this.moveFluxView.setText(formatRoundedKilo(moveFlux));
        this.wifiFluxView.setText(formatRoundedKilo(wifiFlux));
        this.totalFluxView.setText(formatRoundedKilo(moveFlux + wifiFlux));
    }

    @Override // com.gexin.im.ui.IndicatorView
    public void show() {
    }

    /**
     * Absent counts read as 0, and the total shown is the sum of the two counts.
     */
    public void showSms(Bundle smsBundle) {
        int internalSmsCount = smsBundle.getInt("gexinMsgCount");
        int externalSmsCount = smsBundle.getInt("smsMsgCount");
        this.totalSmsSizeView.setText(String.valueOf(internalSmsCount + externalSmsCount));
        this.smsFreeSizeView.setText(String.valueOf(internalSmsCount));
        this.smsUnfreeSizeView.setText(String.valueOf(externalSmsCount));
    }

    @Override // com.gexin.im.ui.IndicatorView
    public void hide() {
    }
}
