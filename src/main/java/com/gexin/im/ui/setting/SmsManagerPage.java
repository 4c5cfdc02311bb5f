/*
 * Builds the SMS management screen and wires its two controls: the upload row goes to a shared
 * UploadClickListener, whose confirm dialog handlers work through this page's activity,
 * progressDialog and confirmDialog fields, and the back button goes to BackClickListener.
 * createView must run before setCurrentPage, which fills the title and upload label only for page
 * code 9.
 */
package com.gexin.im.ui.setting;

import android.app.Dialog;
import android.app.ProgressDialog;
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

public class SmsManagerPage implements IndicatorView {


    RelativeLayout root;
    GexinMainActivity activity;
 
    TextView titleText;    
    TextView uploadText;
    View.OnClickListener uploadClickListener = new UploadClickListener(this);
    /**
     * Null until the first confirmed upload creates it; public so it can be reached from outside
     * the package.
     */
    public ProgressDialog progressDialog;
    /**
     * Replaced with a new dialog on every click of the upload row.
     */
    Dialog confirmDialog;
    
	public SmsManagerPage(GexinMainActivity activity){
		this.activity = activity;
	}

	@Override
	public View getIndicatorView() {
		return root;
	}
	
    public View createView(Context mContext){

        root = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.sms_manager, null);
        
        titleText= (TextView) root.findViewById(R.id.sms_manage_title);
        
        RelativeLayout uploadLayout = (RelativeLayout) root.findViewById(R.id.upload_sms_layout);
        uploadLayout.setOnClickListener(uploadClickListener);
        uploadText = (TextView) root.findViewById(R.id.upload_sms_button);
        
        ImageButton backButton = (ImageButton) root.findViewById(R.id.backButton);
        backButton.setOnClickListener(new BackClickListener(this));
        
        return root;
    }
    
	@Override
	public void setCurrentPage(int currentPage) {
		switch (currentPage) {
		// Any other page code leaves the texts unchanged.
		case 9:
			titleText.setText(ResourceHolder.resources.getString(R.string.smart_tools_topic_one));
			uploadText.setText(ResourceHolder.resources.getString(R.string.sms_upload));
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
