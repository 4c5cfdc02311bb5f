package im.gexin.talk.task;

import com.gexin.im.GexinMainService;

import im.gexin.talk.contact2.BasicDataManager;
import im.gexin.talk.d.c.follower.FollowersRequest;

/**
 * Syncs the weibo friends of a group (cmd 37, tpID): UI 96 when they are in, 83 when it fails.
 */
public class TemplateAction extends HttpCommand {

    int groupId;

    public TemplateAction(GexinMainService service, int groupId) {
        super(service);
        this.groupId = groupId;
    }

    @Override
    public void run() {
        send(new FollowersRequest(BasicDataManager.getFollowersUrl("110005"), groupId));
    }

    @Override
    public void cleanup() {
        service.sendUiUpdate(success ? 96 : 83, null);
    }
}
