/*
 * Opened from a message notification: records the cID extra (-1 when absent) as the pending chat,
 * starts GexinMainActivity and finishes at once.
 */
package com.gexin.im;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class NewMsgActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getIntent().getExtras();
		int cID = b != null ? b.getInt("cID", -1) : -1;
		GexinMainActivity.setPendingChatId(cID);
		Intent intent = new Intent(this, GexinMainActivity.class);
		startActivity(intent);
		finish();
	}
}
