/*
 * Fetches one group's follower list from the server and replaces that group's local friends with
 * it. The body either pages by cursor and optional count, or names explicit uids. On an ok reply,
 * parseResponse clears the group in FriendManager, adds each complete follower and queues its
 * image with SendQueue, then saves and flushes both. It also records next_cursor so the caller can
 * page on.
 */
package im.gexin.talk.d.c.follower;

import im.gexin.talk.contact2.FriendManager;
import im.gexin.talk.d.net.HttpJob;
import im.gexin.talk.queue.SendQueue;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从服务器获取当前的follower列表
 */
public class FollowersRequest extends HttpJob {
	int cursor;
	int count;
	/**
	 * Stays at -1 until a reply carries a numeric next_cursor; a non-numeric value resets it to
	 * -1.
	 */
	int nextCursor = -1;
	String[] uids;
	int groupId;

	public FollowersRequest(String host, int groupId) {
		// The short form passes cursor -1 and count -1, so the body is "cursor=-1" with no count
		// line.
		this(host, null, -1, -1, groupId);
	}

	public FollowersRequest(String host, String[] uids, int cursor, int count, int groupId) {
		super(host);
		this.uids = uids;
		this.cursor = cursor;
		this.count = count;
		this.groupId = groupId;
		setBody(buildBody());
	}

	private byte[] buildBody() {
		StringBuffer body = new StringBuffer();
		// uids takes precedence, and cursor and count are then ignored. Each uid is followed by a
		// comma, so {"a","b"} gives "uids=a,b," with a trailing comma.
		if (uids == null) {
			body.append("cursor=");
			body.append(String.valueOf(cursor));
			body.append("\r\n");
			if (count > 0) {
				body.append("count=");
				body.append(String.valueOf(count));
				body.append("\r\n");
			}
		} else {
			body.append("uids=");
			for (String uid : uids) {
				body.append(uid).append(",");
			}
			body.append("\r\n");
		}
		return body.toString().getBytes();
	}

	@Override
	public void parseResponse(byte[] responseBody)
			throws UnsupportedEncodingException, JSONException {
		this.success = false;
		String response = new String(responseBody, "utf-8");
		JSONObject json = new JSONObject(response);
		if ("ok".equals(json.getString("result"))) {
			JSONArray followers = json.getJSONArray("followers");
			if (followers != null) {
				// The group's existing entries are removed only when a followers array is present,
				// so the reply fully replaces that group.
				FriendManager.getInstance().clearAll(groupId);
				FriendManager.getInstance().deleteByType(groupId);
				for (int i = 0; i < followers.length(); i++) {
					String number = null;
					String name = null;
					String img = null;
					// An entry lacking num, name or img throws here and is skipped, rather than
					// aborting the rest of the list.
					try {
						JSONObject follower = followers.getJSONObject(i);
						number = follower.getString("num");
						name = follower.getString("name");
						img = follower.getString("img");
					} catch (JSONException je) {
					}
					if (number != null && name != null && img != null) {
						FriendManager.getInstance().addFriend(number, name, groupId, false, img);
						SendQueue.getInstance().enqueue(img, number);
					}
				}
				FriendManager.getInstance().saveAll();
				SendQueue.getInstance().flush();
			}
			// success becomes true as soon as result is ok, independent of how many followers were
			// added.
			success = true;
			String str = json.getString("next_cursor");
			if (str != null) {
				try {
					nextCursor = Integer.parseInt(str);
				} catch (NumberFormatException nfe) {
					nextCursor = -1;
				}
			}
		}
	}

	@Override
	public int getProgress() {
		return 0x0001001a;
	}
}
