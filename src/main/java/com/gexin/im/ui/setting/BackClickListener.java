/*
 * Sends the owning page's activity to another page, passing the fixed codes 164 and 104.
 */
package com.gexin.im.ui.setting;

import android.view.View;

class BackClickListener implements View.OnClickListener {
	final SmsManagerPage page;
	
	BackClickListener(SmsManagerPage page){
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		// 返回上一页
		page.activity.switchPage(164, 104);
	}

}
