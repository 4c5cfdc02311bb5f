package tina.core.message;

import static com.gexin.im.GexinStart.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.SmsManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

import tina.core.io.IoService;

@RunWith(RobolectricTestRunner.class)
public class SendMessageTaskTest {

	@Test
	public void queuedTaskSendsTheTextAndReportsTheResult() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		final List results = new ArrayList();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				results.add(Message.obtain(msg));
			}
		};
		SendMessageTask task = SendMessageTask.create(app, handler, 42, "5551234", "hello there", -1);
		IoService.init(app).submit(task, false, true);

		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		waitFor("the SMS sent", () -> sms.getLastSentTextMessageParams() != null);
		ShadowSmsManager.TextSmsParams sent = sms.getLastSentTextMessageParams();
		assertEquals("5551234", sent.getDestinationAddress());
		assertEquals("hello there", sent.getText());

		// the radio reports the part as sent
		sent.getSentIntent().send(app, Activity.RESULT_OK, null);
		idle();
		assertEquals(1, results.size());
		Message result = (Message) results.get(0);
		assertEquals(task.getProgress(), result.what);
		assertEquals(42, result.arg1);
		assertEquals(Activity.RESULT_OK, result.arg2);
	}
}
