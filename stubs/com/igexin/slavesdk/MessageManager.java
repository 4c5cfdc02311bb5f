// Stand-in for the push SDK's MessageManager (com.igexin.slavesdk): the app only initialises it
// at start; there is no push service here, so it only keeps the context it was given.
package com.igexin.slavesdk;

import android.content.Context;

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
	}
}
