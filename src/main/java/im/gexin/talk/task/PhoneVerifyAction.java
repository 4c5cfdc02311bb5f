package im.gexin.talk.task;

import android.os.Bundle;

import com.gexin.im.GexinMainService;

import im.gexin.talk.contact2.BasicDataManager;
import im.gexin.talk.protocol.value.ValueResponse;

/**
 * Whether a weibo contact follows the user (cmd 42), so that private messages reach them: UI 89
 * with the number and the server's value (0 follows, -1 not or unknown).
 */
public class PhoneVerifyAction extends HttpCommand {

    String phone;

    public PhoneVerifyAction(GexinMainService service, String phone) {
        super(service);
        this.phone = phone;
    }

    @Override
    public void run() {
        send(new ValueResponse(BasicDataManager.getIsFollowedUrl("110005", phone), null));
    }

    @Override
    public void cleanup() {
        Bundle b = new Bundle();
        b.putString("phone", phone);
        b.putInt("value", success ? ((ValueResponse) request).value : -1);
        service.sendUiUpdate(89, b);
    }
}
