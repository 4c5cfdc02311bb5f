/*
 * Keeps one conversation's in-memory state: its incoming and outgoing message lists,
 * sent/received/read counters, a preview of the newest message, and two separate bit sets
 * (settings and flags). addIncoming and addOutgoing filter messages by relation, append them and
 * call updateLastMessage. That method moves the preview forward only for a newer message and also
 * pushes it into the running service's search index. removeIncoming and removeOutgoing rebuild the
 * preview from latestMessage when the removed message carried the current timestamp. Some changes
 * are persisted at once through the service's conversationStore; others are only marked through
 * the dirty flag or the public changed flag. Equality and hashing depend on the key alone.
 */
package im.gexin.talk.contact;

import android.content.Context;

import com.gexin.im.GexinMainService;

import im.gexin.talk.contact2.BasicDataManager;
import im.gexin.talk.d.name.ContactNameResolver;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Conversation {
    private int conversationId = 0;

    private String cachedName;

    private boolean cleared;

    boolean active;

    /**
     * Set to true by removeIncoming and removeOutgoing when they rebuild the preview, and nothing
     * in this class clears it. DeleteChatMessageTask reads it to decide whether to persist the
     * conversation.
     */
    public boolean changed;

    private String key;

    public int messageCount = 0;

    public int notifyCount = 0;

    private long createTime;

    private long lastTime;

    private String note;

    private String lastText;

    private int sentCount;

    private int recvCount;

    private int readCount;

    private int priority = -1;

    /**
     * Bit set written by setFlag. Bit 1 (value 2) is read by isStarred and bit 2 (value 4) by
     * isBlocked.
     */
    private int settings;

    /**
     * Separate bit set used by addFlag, removeFlag and hasFlagBit. The constructor sets bit 1, and
     * setActive(true) sets bit 2, which isUnsent reads.
     */
    private int flags;

    private int sortOrder;

    private Recipient[] participants;

    /**
     * -1 means the count has not been computed yet. getParticipantCount fills it in on first use.
     */
    private int participantCount = -1;

    /**
     * Copy-on-write lists hand iterators a snapshot, so the scans below do not fail if another
     * thread adds or removes messages while they run.
     */
    private List incoming = new CopyOnWriteArrayList();

    private List outgoing = new CopyOnWriteArrayList();

    private boolean dirty;

    boolean hidden = false;
    
    public long timestamp = 0;
    
    public boolean selected;
    
    public String title;
    
    public int category;
    
    public String channel;
    

    /**
     * Every new instance starts with flag bit 1 set, so flags holds 2 right after construction.
     */
    public Conversation(int id, String key) {
        this.conversationId = id;
        this.key = key;
        addFlag(1);
    }

    /**
     * Only a message newer than lastTime replaces the preview. Kind 2 messages contribute their
     * preview text and other kinds their uuid, with no 100-character cut as in setLastText.
     * Returns true only when the preview moved.
     */
    private boolean updateLastMessage(Contact message) {
        boolean changed = false;
        if (message.getUpdateTime() > lastTime) {
            if (message.getKind() != 2) {
                lastText = message.getUuid();
            } else {
                lastText = message.getPreview();
            }
            lastTime = message.getUpdateTime();
            if (GexinMainService.instance != null) {
                GexinMainService.instance.conversationStore.addSearchInfo(conversationId, lastText,
                        lastTime);
            }
            changed = true;
        }
        return changed;
    }

    public boolean isBlocked() {
        return (settings & 4) > 0;
    }

    public int getSettings() {
        return settings;
    }

    public Recipient[] getParticipants() {
        // An empty array is reported as null, so callers see null both for no array and for an
        // array with no entries.
        return participants == null || participants.length != 0 ? participants : null;
    }

    public int getParticipantCount() {
        // The length is taken once and cached, so participants must be set before the first call,
        // and a later setParticipants does not refresh the count.
        if (participantCount < 0)
            participantCount = participants.length;
        return participantCount;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String loadName(Context context) {
        // Resolves the name again on every call and overwrites the cache, unlike getDisplayName,
        // which resolves only when the cache is empty.
        cachedName = ContactNameResolver.getInstance().getDisplayName(context, this);
        return cachedName;
    }

    public void setFlag(byte shift, boolean enabled) {
        // Writes settings, not flags. Shifts outside 0..31 are ignored. For example, shift 2 sets
        // or clears value 4, the bit isBlocked tests.
        if (shift > 31 || shift < 0)
            return;
        if (enabled)
            settings = settings | (1 << shift);
        else
            settings = settings & ~(1 << shift);
    }

    public void setRecvCount(int recvCount) {
        this.recvCount = recvCount;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public void setLastText(String lastText) {
        // Long previews are cut: a 150-character text becomes its first 100 characters plus "...",
        // 103 characters in all. Null is stored as is, and getLastText turns it into "".
        if (lastText != null && lastText.length() > 100) {
            this.lastText = lastText.substring(0, 100).concat("...");
        } else {
            this.lastText = lastText;
        }
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public void setParticipants(Recipient[] participants) {
        this.participants = participants;
    }

    public boolean isDirty() {
        return dirty;
    }

    /**
     * Scans only the incoming list. The window is 5 * 60 * 1000 = 300000 ms on either side of the
     * given message's update time.
     */
    public boolean hasDuplicate(Contact contact) {
        if (contact == null || incoming == null) {
            return false;
        }

        byte kind = contact.getKind();
        long time = contact.getUpdateTime();

        Iterator iters = incoming.iterator();
        while (iters.hasNext()) {
            Contact inc = (Contact) iters.next();

            // 两条消息的发送时间在5分钟以内
            if (Math.abs(time - inc.getUpdateTime()) < 5 * 60 * 1000) {
                // 两条消息的类型不一样
                if (inc.getKind() != kind && inc.getUuid() != null && inc.getUuid().equals(contact.getUuid())) {
                    return true;
                }
            }
        }

        return false;
    }

    public int getRecvCount() {
        return recvCount;
    }

	/**
	 * Only kind 2 messages are candidates, matched on getNumber. The first match in list order
	 * wins.
	 */
	public Contact findOutgoingById(long id) {
        Iterator iters = outgoing.iterator();

        while (iters.hasNext()) {
            Contact inc = (Contact) iters.next();
            if (inc.getKind() == 2) {
                if (inc.getNumber() == id) {
                    return inc;
                }
            }
        }
        return null;
    }

    public void setDisplayName(String displayName) {
        this.cachedName = displayName;
        setDirty(true);
    }

    /**
     * Returns true only when activating newly sets flag bit 2. Deactivating returns false and
     * leaves the bit set; only the active field changes.
     */
    public boolean setActive(boolean active) {
        boolean changed = active ? addFlag(2) : false;
        this.active = active;
        return changed;
    }

    /**
     * Matching is by kind and pending status, not identity, so any message with the same pair
     * counts. A pending status of -1 is never matched. Outgoing messages are scanned before
     * incoming ones.
     */
    public boolean containsMessage(Contact contact) {
        if (contact == null || contact.getPendingStatus() == -1) {
            return false;
        }
        Iterator<Contact> iters = outgoing.iterator();
        while (iters.hasNext()) {
            Contact inc = iters.next();
            if (inc.getKind() == contact.getKind()
                    && inc.getPendingStatus() == contact.getPendingStatus()) {
                return true;
            }
        }
        iters = incoming.iterator();
        while (iters.hasNext()) {
            Contact inc = iters.next();
            if (inc.getKind() == contact.getKind()
                    && inc.getPendingStatus() == contact.getPendingStatus()) {
                return true;
            }
        }
        return false;
    }

    public void setSentCount(int sentCount) {
        this.sentCount = sentCount;
    }

    public int getSentCount() {
        return sentCount;
    }

    /**
     * Shift 2 sets value 4 in settings. The conversation is persisted straight away when the
     * service instance exists, not deferred through the dirty flag.
     */
    public void setBlocked(boolean blocked) {
        this.setFlag((byte) 2, blocked);
        if (GexinMainService.instance != null)
            GexinMainService.instance.conversationStore.persistContact(this);
    }

    public void setNote(String note) {
        this.note = note;
        setDirty(true);
    }

    /**
     * Only relation 3 messages are accepted. Kind 5 messages are stored but leave the preview and
     * recvCount unchanged.
     */
    public void addIncoming(Contact message) {
        if (message != null && message.getRelation() == 3) {
            incoming.add(message);
            if (message.getKind() != 5) {
                updateLastMessage(message);
                recvCount++;
            }
        }
    }

    /**
     * Reads flags, not settings. For example, with flags = 6, shifts 1 and 2 report true and shift
     * 0 reports false.
     */
    public boolean hasFlagBit(int shift) {
        return (flags & (1 << shift)) > 0;
    }

	/**
	 * Outgoing messages are searched first, then incoming ones. On both sides only kind 2 messages
	 * with a matching getNumber count.
	 */
	public Contact findMessage(long messageId) {
        Contact contact = findOutgoingById(messageId);
        if (contact == null) {
            Iterator iters = incoming.iterator();
            while (iters.hasNext()) {
                Contact inc = (Contact) iters.next();
                if (inc.getKind() == 2) {
                    if (inc.getNumber() == messageId) {
                        contact = inc;
                        break;
                    }
                }
            }
        }
        return contact;
    }

    public int getTotalCount() {
        return incoming.size() + outgoing.size();
    }

    /**
     * True while fewer messages are loaded than the received and sent counters hold.
     */
    public boolean hasMoreHistory() {
        return getTotalCount() < recvCount + sentCount;
    }

    public void setStarred(boolean starred) {
        setFlag((byte) 1, starred);
        if (GexinMainService.instance != null)
            GexinMainService.instance.conversationStore.persistContact(this);
    }

    /**
     * Accepts only messages whose relation is not 3 and that report isSelectable. Every accepted
     * message advances the preview check and sentCount.
     */
    public void addOutgoing(Contact message) {
        if (message != null && message.getRelation() != 3 && message.isSelectable()) {
            outgoing.add(message);
            updateLastMessage(message);
            sentCount++;
        }
    }

	/**
	 * Returns whether the bit was clear before. For example, with flags = 0, addFlag(2) makes
	 * flags 4 and returns true, and a second call returns false.
	 */
	public boolean addFlag(int shift) {
        boolean added = !hasFlagBit(shift);
        flags = flags | (1 << shift);
        return added;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    @SuppressWarnings("unchecked")
	public Contact latestMessage() {
        Contact latest = null;
        // Strict greater-than keeps the first message found on equal times, so an incoming message
        // wins a tie with an outgoing one. Both lists empty yields null.
        if (!(incoming.isEmpty() && outgoing.isEmpty())) {
            Iterator<Contact> iters = incoming.iterator();
            while (iters.hasNext()) {
                Contact inc = iters.next();
                if (latest == null || inc.getUpdateTime() > latest.getUpdateTime()) {
                    latest = inc;
                }
            }
            iters = outgoing.iterator();
            while (iters.hasNext()) {
                Contact inc = iters.next();
                if (latest == null || inc.getUpdateTime() > latest.getUpdateTime()) {
                    latest = inc;
                }
            }
        }
        return latest;
    }

    /**
     * Returns true only if the bit was actually set and has now been cleared.
     */
    public boolean removeFlag(int shift) {
        int z = flags & ~(1 << shift);
        if (z != flags) {
            flags = z;
            return true;
        }
        return false;
    }

    /**
     * A null message returns false. recvCount drops only if the list really held the message.
     */
    public boolean removeIncoming(Contact contact) {
        if (contact == null)
            return false;
        boolean deleted = incoming.remove(contact);
        if (deleted)
            recvCount--;
        // This check runs whether or not the removal succeeded. A removed message whose time
        // equals lastTime triggers a rebuild of the preview from whatever messages remain.
        if (contact.getUpdateTime() == lastTime) {
            Contact latest = latestMessage();
            if (latest != null) {
                if (latest.getKind() == 2) {
                    setLastText(latest.getPreview());
                } else {
                    setLastText(latest.getUuid());
                }
                lastTime = latest.getUpdateTime();
            } else {
                // With no messages left, the preview resets to an empty text and time 0, and that
                // pair is still sent to the search index.
                lastText = "";
                lastTime = 0;
            }
            if (GexinMainService.instance != null)
                GexinMainService.instance.conversationStore.addSearchInfo(conversationId, lastText,
                        lastTime);
            changed = true;
        }
        return deleted;
    }

    public Contact lastIncoming() {
        // Returns the most recently appended incoming message, which is not necessarily the newest
        // by update time.
        return incoming.isEmpty() ? null : (Contact) incoming.get(incoming.size() - 1);
    }

    /**
     * Mirrors removeIncoming for the outgoing list and sentCount, including the preview rebuild
     * and the changed flag.
     */
    public boolean removeOutgoing(Contact contact) {
        if (contact == null)
            return false;
        boolean deleted = outgoing.remove(contact);
        if (deleted)
            sentCount--;
        if (contact.getUpdateTime() == lastTime) {
            Contact latest = latestMessage();
            if (latest != null) {
                if (latest.getKind() == 2) {
                    setLastText(latest.getPreview());
                } else {
                    setLastText(latest.getUuid());
                }
                lastTime = latest.getUpdateTime();
            } else {
                lastText = "";
                lastTime = 0;
            }
            if (GexinMainService.instance != null)
                GexinMainService.instance.conversationStore.addSearchInfo(conversationId, lastText,
                        lastTime);
            changed = true;
        }
        return deleted;
    }

    /**
     * Returns the first incoming message whose subtype equals the argument, or null.
     * DeleteChatMessageTask uses it to locate a message by index.
     */
    public Contact findIncomingByType(int subType) {
        Iterator iters = incoming.iterator();
        while (iters.hasNext()) {
            Contact inc = (Contact) iters.next();
            if (inc.getSubType() == subType) {
                return inc;
            }
        }
        return null;
    }

    public String getLastText() {
        return lastText == null ? "" : lastText;
    }

    public Contact findOutgoingByType(int subType) {
        Iterator iters = outgoing.iterator();
        while (iters.hasNext()) {
            Contact inc = (Contact) iters.next();
            if (inc.getSubType() == subType) {
                return inc;
            }
        }
        return null;
    }

    public long getLastTime() {
        return lastTime;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
        setDirty(true);
    }

    public int getConversationId() {
        return conversationId;
    }

    /**
     * Replaces every flag bit at once, including the bit the constructor set.
     */
    public void setFlags(int flags) {
        this.flags = flags;
        setDirty(true);
    }

    public String getKey() {
        // A null key is replaced by "" on first read. After that, equals no longer treats this
        // conversation as keyless.
        if (key == null)
            key = "";
        return key;
    }

    public void setPriority(int priority) {
        this.priority = priority;
        setDirty(true);
    }

    /**
     * Resolves the name lazily against the running service instance as the context. If resolution
     * yields null, later calls try again.
     */
    public String getDisplayName() {
        if (cachedName == null) {
            return loadName(GexinMainService.instance);
        }
        return cachedName;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    public String getCachedName() {
        return cachedName;
    }

    public void setSettings(int settings) {
        this.settings = settings;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    /**
     * Returns the live list, so changes made through it bypass the counters and the preview kept
     * by the add and remove methods.
     */
    public List getIncoming() {
        return incoming;
    }

    public List getOutgoing() {
        return outgoing;
    }

    public int getFlags() {
        return flags;
    }

    public String getNote() {
        return note;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * Counters are left untouched. For example, with recvCount 3 and sentCount 1, hasMoreHistory
     * then compares 0 < 4 and reports true.
     */
    public void clearAll() {
        incoming.clear();
        outgoing.clear();
        cleared = true;
    }

    public boolean isCleared() {
        return cleared;
    }

    public boolean isVisible() {
        return !hidden;
    }

    /**
     * Requires both the global sync flag and this conversation's active field.
     */
    public boolean isOnline() {
        return BasicDataManager.isSynced && active;
    }

    public boolean isUnsent() {
        return hasFlagBit(2);
    }

    public void incrementReadCount() {
        readCount++;
        if (GexinMainService.instance != null)
            GexinMainService.instance.conversationStore.persistContact(this);
    }

    public int getReadCount() {
        return readCount;
    }

    public boolean isStarred() {
        return (settings & 2) > 0;
    }

    /**
     * A conversation whose own key is null equals nothing, not even itself. Otherwise keys are
     * compared through the other side's getKey, which turns its null key into "".
     */
    public boolean equals(Object object) {
        return (object instanceof Conversation && key != null) ? key
                .equals(((Conversation)object).getKey()) : false;
    }

    public int hashCode() {
        return key == null ? 0 : key.hashCode();
    }

}
