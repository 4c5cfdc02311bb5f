// Stand-in for the push SDK's MessageManager (com.igexin.slavesdk): the app only initialises it
// at start; there is no push service here, so it keeps the context and, as the SDK does once it
// has a client id, starts the update module (IncrementService): bindApp, then an update check.
package com.igexin.slavesdk;

import android.content.Context;
import android.content.Intent;

import com.igexin.increment.service.IncrementService;
import com.igexin.increment.util.UpdateUtil;

import java.util.UUID;

public class MessageManager {
	private static MessageManager instance;
	private Context context;

	public static synchronized MessageManager getInstance() {
		if (instance == null) {
			instance = new MessageManager();
		}
		return instance;
	}

	public void initialize(Context context) {
		this.context = context;
		Intent bind = new Intent(context, IncrementService.class);
		bind.putExtra("action", "bindApp");
		bind.putExtra("cid", UUID.randomUUID().toString().replace("-", ""));
		bind.putExtra("app_id", UpdateUtil.getAppid(context));
		context.startService(bind);
		Intent update = new Intent(context, IncrementService.class);
		update.putExtra("action", "update");
		update.putExtra("pkgName", context.getPackageName());
		context.startService(update);
	}
}
