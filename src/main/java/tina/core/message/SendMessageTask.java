package tina.core.message;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;

import java.util.ArrayList;

import tina.core.task.Task;

/**
 * Sends one text as a device SMS through SmsManager when it runs (queued on the IoService). The
 * outcome goes to the handler as a Message: what = getProgress(), arg1 = the message id, arg2 =
 * the result (Activity.RESULT_OK when every part was sent, else the first failure code of
 * SmsManager; Activity.RESULT_CANCELED when declined was set and nothing was sent), obj = this
 * task.
 */
public class SendMessageTask extends Task {

	/** Set when the user declined: the task then reports RESULT_CANCELED instead of sending. */
	public boolean declined;

	final Context context;

	final Handler handler;

	final int messageId;

	final String address;

	final String text;

	final int subscriptionId;

	int partsLeft;

	int resultCode = Activity.RESULT_OK;

	/**
	 * @param subscriptionId the SIM subscription to send from, -1 for the default one
	 */
	public static SendMessageTask create(Context context, Handler handler, int messageId,
			String address, String text, int subscriptionId) {
		return new SendMessageTask(context, handler, messageId, address, text, subscriptionId);
	}

	SendMessageTask(Context context, Handler handler, int messageId, String address, String text,
			int subscriptionId) {
		super(0);
		this.context = context;
		this.handler = handler;
		this.messageId = messageId;
		this.address = address;
		this.text = text;
		this.subscriptionId = subscriptionId;
	}

	public int getMessageId() {
		return messageId;
	}

	public String getAddress() {
		return address;
	}

	@Override
	public int getProgress() {
		return -2147483636;
	}

	@Override
	public void begin() throws android.content.OperationApplicationException,
			android.os.RemoteException, java.io.IOException, InterruptedException {
		super.begin();
		if (declined) {
			report(Activity.RESULT_CANCELED);
			return;
		}
		SmsManager manager = subscriptionId >= 0
				? SmsManager.getSmsManagerForSubscriptionId(subscriptionId)
				: SmsManager.getDefault();
		String body = text == null ? "" : text;
		// a text longer than one SMS goes out in parts
		ArrayList parts = SmsMessage.calculateLength(body, false)[0] > 1 ? manager.divideMessage(body) : new ArrayList();
		String action = "tina.core.message.SMS_SENT." + messageId + "." + System.identityHashCode(this);
		Intent intent = new Intent(action).setPackage(context.getPackageName());
		PendingIntent sent = PendingIntent.getBroadcast(context, messageId, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		partsLeft = Math.max(parts.size(), 1);
		BroadcastReceiver receiver = new SentReceiver(this);
		context.registerReceiver(receiver, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
		try {
			if (parts.size() > 1) {
				ArrayList sentIntents = new ArrayList();
				for (int i = 0; i < parts.size(); i++) {
					sentIntents.add(sent);
				}
				manager.sendMultipartTextMessage(address, null, parts, sentIntents, null);
			} else {
				manager.sendTextMessage(address, null, body, sent, null);
			}
		} catch (RuntimeException ex) {
			context.unregisterReceiver(receiver);
			report(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
		}
	}

	/** One part's result; the handler hears once all parts are in. */
	synchronized boolean partSent(int code) {
		if (code != Activity.RESULT_OK && resultCode == Activity.RESULT_OK) {
			resultCode = code;
		}
		if (--partsLeft > 0) {
			return false;
		}
		report(resultCode);
		return true;
	}

	void report(int code) {
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(getProgress(), messageId, code, this));
		}
	}

	@Override
	protected void doWork() {
	}

	static final class SentReceiver extends BroadcastReceiver {
		final SendMessageTask task;

		SentReceiver(SendMessageTask task) {
			this.task = task;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (task.partSent(getResultCode())) {
				task.context.unregisterReceiver(this);
			}
		}
	}
}
