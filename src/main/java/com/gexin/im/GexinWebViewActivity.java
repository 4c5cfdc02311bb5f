/*
 * Shows the web page named by the url extra of the starting intent, with a title bar, a progress
 * bar, and back and exit buttons wired to separate listener classes, and reports a final back
 * press to the app through a broadcast.
 */
package com.gexin.im;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import im.gexin.talk.contact2.ResourceHolder;

import java.util.ArrayList;

public class GexinWebViewActivity extends Activity {

	ProgressBar progressBar;
	WebView webView;
	TextView titleView;
	final String mimeType="text/html";
    final String encoding="utf-8";

	/**
	 * Wraps one bundle in a single-entry list under the key bundle with action im.gexin.action,
	 * the same key and list shape that GexinUIBroadcastReceiver reads.
	 */
	public final void broadcastBundle(Bundle bundle){
        ArrayList<Bundle> bundleList=new ArrayList<Bundle>();
		bundleList.add(bundle);
        Intent i=new Intent("im.gexin.action");
        i.putParcelableArrayListExtra("bundle",bundleList);
        sendBroadcast(i);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.webview);
		titleView=(TextView)findViewById(R.id.title);
		titleView.setText(ResourceHolder.resources.getString(R.string.to_bind_taobao));
		progressBar=(ProgressBar)findViewById(R.id.progress);
		
		ImageButton backButton=(ImageButton)findViewById(R.id.back);
		backButton.setOnClickListener(new WebBackListener(this));
		
		ImageButton exitButton=(ImageButton)findViewById(R.id.exit);
		exitButton.setOnClickListener(new WebExitClickListener(this));
		
		webView=(WebView)findViewById(R.id.webview);
		webView.setWebChromeClient(new WebProgressChromeClient(this));
		webView.setWebViewClient(new WebNavigationClient(this));
		
		// When the intent has no extras, no page is loaded and JavaScript keeps the WebView
		// default.
		Bundle bundle=getIntent().getExtras();
		if(bundle!=null){
			String url=bundle.getString("url");
			WebSettings webSetting=webView.getSettings();
			webSetting.setJavaScriptEnabled(true);
			webView.loadUrl(url);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		boolean bRet=true;
		// Back first steps through the page history. Only when no history is left does it
		// broadcast cmd 34 and finish the activity. Both back paths return true, which consumes
		// the key, and other keys get the default handling.
		if(keyCode==KeyEvent.KEYCODE_BACK&&webView.canGoBack()){
			webView.goBack();
		}
		else if(keyCode==KeyEvent.KEYCODE_BACK){
			Bundle bundle=new Bundle();
			bundle.putInt("cmd",34);
			this.broadcastBundle(bundle);
			finish();
		}
		else
			bRet=super.onKeyDown(keyCode,event);
		return bRet;
	}
}
