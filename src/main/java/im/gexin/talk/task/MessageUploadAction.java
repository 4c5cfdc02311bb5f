package im.gexin.talk.task;

import android.database.Cursor;
import android.os.Bundle;

import com.gexin.im.GexinMainService;

import im.gexin.talk.contact2.BasicDataManager;
import im.gexin.talk.contact2.SmsMessageStore;
import im.gexin.talk.protocol.stat.StatResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads the phone's SMS (cmd 44; of one number when phone is given) to the server's backup;
 * UI 91 with the number the server holds, or -1.
 */
public class MessageUploadAction extends HttpCommand {

    String phone;

    public MessageUploadAction(GexinMainService service, String phone) {
        super(service);
        this.phone = phone;
    }

    @Override
    public void run() {
        JSONArray list = new JSONArray();
        Cursor cursor = service.getContentResolver().query(SmsMessageStore.CONTENT_URI,
                new String[] { "address", "date", "body", "type" },
                phone == null ? null : "address = ?", phone == null ? null : new String[] { phone }, "date");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    JSONObject sms = new JSONObject();
                    sms.put("address", cursor.getString(0));
                    sms.put("date", cursor.getLong(1));
                    sms.put("body", cursor.getString(2));
                    sms.put("type", cursor.getInt(3));
                    list.put(sms);
                }
            } catch (JSONException e) {
            } finally {
                cursor.close();
            }
        }
        send(new StatResponse(BasicDataManager.getBackupSmsUrl(), list.toString().getBytes()));
    }

    @Override
    public void cleanup() {
        Bundle b = new Bundle();
        b.putInt("result", success ? ((StatResponse) request).count : -1);
        service.sendUiUpdate(91, b);
    }
}
