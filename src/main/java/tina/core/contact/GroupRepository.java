/*
 * Shared registry of GroupInfo objects indexed by provider group id and by toKey string. Each
 * added group gets the next value of a running sequence number, which is also remembered per id.
 * getGroups builds a filtered list once and reuses it. clear empties every map, resets the counter
 * and empties that list, so the next getGroups rebuilds it.
 */
package tina.core.contact;

import com.gexin.im.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import im.gexin.talk.contact2.ResourceHolder;
import tina.core.task.schedule.TaskTag;

/**
 * GroupRepository keeps the known contacts groups by id and by key.
 */
public class GroupRepository implements TaskTag {

	static GroupRepository instance;

	HashMap byId;
	HashMap byTitle;
	HashMap sequenceById;
	volatile long sequence;

	public static GroupRepository getInstance() {

		return instance == null ? instance = new GroupRepository() : instance;
	}

	public GroupRepository() {

		byId = new HashMap(7);
		byTitle = new HashMap(7);
		sequenceById = new HashMap(7);
	}

	public long resolveSequence(long groupId) {

		// Unknown ids map to themselves.
		Long value = (Long) sequenceById.get(groupId);
		return value != null ? value.longValue() : groupId;
	}

	public GroupInfo findGroup(long groupId, String groupTitle) {

		GroupInfo info = (GroupInfo) byId.get(groupId);
		// The id map is tried first; the title is then looked up in the map whose keys are toKey
		// strings.
		return info == null && groupTitle != null ? (GroupInfo) byTitle
				.get(groupTitle) : info;
	}

	/** Search group by group title. */
	public GroupInfo findByTitle(String groupTitle) {

		if (getGroups() == null) return null;
		Iterator iterator = getGroups().iterator();
		while (iterator.hasNext()) {
			GroupInfo info = (GroupInfo) iterator.next();
			// The group with id 1 and the starred group are never matched by title.
			if (info.groupId == 1
					|| info.title.equals(ResourceHolder.resources.getString(
							R.string.grouptitle_starred)))
				continue;
			if (info.title.equals(groupTitle)) return info;
		}
		return null;
	}

	public void addGroup(long groupId, GroupInfo groupInfo) {

		if (groupInfo == null) throw new NullPointerException();
		// Each id can be added once; a second add throws.
		if (byId.containsKey(groupId)) throw new IllegalArgumentException();
		byId.put(groupId, groupInfo);
		// Pre-increment makes the first group after a clear get sequence 1.
		groupInfo.sequence = ++sequence;
		sequenceById.put(groupId, groupInfo.sequence);
		String key = groupInfo.toKey();
		// A later group with the same key replaces the earlier one in the key map, while both stay
		// in the id map.
		if (key != null) byTitle.put(key, groupInfo);
	}

	public boolean containsGroup(GroupInfo groupInfo) {

		String key = groupInfo.toKey();
		return byTitle.containsKey(key);
	}

	public void clear() {

		sequence = 0;
		byId.clear();
		byTitle.clear();
		sequenceById.clear();
		if (cachedGroups != null) cachedGroups.clear();
	}

	public Collection cachedGroups;

	/**
	 * Returns the groups without the starred and the all-contacts group, or
	 * <code>null</code> if there are none.
	 */
	public Collection getGroups() {

		int size = byId.size();
		if (size == 0) return null;
		// An empty cache counts as unbuilt and is filled again from the id map.
		if (cachedGroups == null || cachedGroups.isEmpty()) {
			cachedGroups = new ArrayList(byId.values());

			String titleGroup = ResourceHolder.resources
					.getString(R.string.grouptitle_starred);
			String titleRecent = ResourceHolder.resources
					.getString(R.string.grouptitle_contacts);

			Iterator it = cachedGroups.iterator();
			while (it.hasNext()) {
				GroupInfo group = (GroupInfo) it.next();
				if (group.groupId == 1l || group.title.equals(titleGroup)
						|| group.title.equals(titleRecent)) {
					cachedGroups.remove(group);
					// Removing through the list invalidates the iterator, so a fresh one is
					// started after each removal; groups already kept are revisited and kept
					// again.
					it = cachedGroups.iterator();
				}
			}
		}
		return cachedGroups;
	}
}
