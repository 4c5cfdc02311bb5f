/*
 * A page for the contacts backup screen that plugs into the main activity through IndicatorView.
 * createView inflates the layout, caches its text views, and wires the upload and download rows to
 * one shared ContactsActionClickListener and the back button to BackupBackClickListener.
 * setCurrentPage fills the texts from resources, so createView must have run first or the cached
 * views are still null. show and hide do nothing.
 */
package com.gexin.im.ui.setting;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gexin.im.GexinMainActivity;
import com.gexin.im.R;
import com.gexin.im.ui.IndicatorView;

import im.gexin.talk.contact2.ResourceHolder;

public class ContactsBackupPage implements IndicatorView {
    RelativeLayout rootView;
    GexinMainActivity activity;
    TextView titleText;
    TextView uploadButtonText;
    TextView downloadButtonText;
    TextView uploadMeanText;
    TextView downloadMeanText;
    TextView statusText;

    /**
     * Confirm dialogs built by ContactsActionClickListener, one per row; each stays null until its
     * row is first tapped.
     */
    Dialog uploadDialog;
    Dialog downloadDialog;

    /**
     * One listener instance serves both rows and tells them apart by view id.
     */
    View.OnClickListener clickListener = new ContactsActionClickListener(this);

    public ContactsBackupPage(GexinMainActivity activity) {
        this.activity = activity;
    }

    /**
     * Returns null until createView has been called.
     */
    @Override
    public View getIndicatorView() { return rootView; }

    public View createView(Context context) {
        // Inflated with a null parent, so the root's layout params are not resolved against any
        // container.
        rootView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.up_down_contacts, null);
        titleText = (TextView) rootView.findViewById(R.id.up_down_contacts_title);

        RelativeLayout uploadLayout1 = (RelativeLayout)rootView.findViewById(R.id.upload_contacts_layout2);
        uploadLayout1.setOnClickListener(clickListener);
        uploadButtonText = (TextView) rootView.findViewById(R.id.upload_contacts_button2);
        uploadMeanText = (TextView)rootView.findViewById(R.id.upload_contacts_mean);

        RelativeLayout downloadLayout1 = (RelativeLayout)rootView.findViewById(R.id.download_contacts_layout2);
        downloadLayout1.setOnClickListener(clickListener);

        downloadButtonText = (TextView)rootView.findViewById(R.id.download_contacts_button2);
        downloadMeanText = (TextView)rootView.findViewById(R.id.download_contacts_mean);
        statusText = (TextView)rootView.findViewById(R.id.txt);

        ImageButton button = (ImageButton) rootView.findViewById(R.id.backButton);
        button.setOnClickListener(new BackupBackClickListener(this));
        return rootView;
    }


    @Override
    public void setCurrentPage(int pageId) {
        // Only page id 9 sets the texts; any other id leaves the views showing whatever they held
        // before.
        switch(pageId)
        {
            case 9:
                titleText.setText(ResourceHolder.resources.getString(R.string.smart_tools_topic_two));
                uploadButtonText.setText(ResourceHolder.resources.getString(R.string.contacts_backup_title));
                downloadButtonText.setText(ResourceHolder.resources.getString(R.string.contacts_recovery_title));
                uploadMeanText.setText(ResourceHolder.resources.getString(R.string.upload_contacts_mean));
                downloadMeanText.setText(ResourceHolder.resources.getString(R.string.download_contacts_mean));
                statusText.setText(ResourceHolder.resources.getString(R.string.sms_alert_title));
                break;
        }
    }

    @Override
    public void show() {
    }

    @Override
    public void hide() {
    }
}
