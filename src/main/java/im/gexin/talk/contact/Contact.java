/*
 * Holds one contact or conversation entry: identity fields, a number stored as magnitude plus
 * sign, an option bitmask, a label list and counters. Most setters raise a dirty flag so callers
 * can tell the record changed. Behaviour branches on kind: kind 2 entries may defer readiness and
 * relation to a linked contact, load a Request through MmsManager and hand back cached messages on
 * release, and only kind 3 entries keep a record count. Names are resolved lazily through
 * ContactNameResolver and cached until release clears them.
 */
package im.gexin.talk.contact;

import android.content.Context;

import com.gexin.im.GexinMainService;

import im.gexin.talk.contact2.MmsManager;
import im.gexin.talk.d.name.ContactNameResolver;
import im.gexin.talk.d.name.KeyedStringCache;
import im.gexin.talk.d.name.MessageCache;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Contact {
    public boolean visible;
    public boolean sendable = true;
    public boolean archived;
    public Contact linkedContact;
    private byte kind = 0;
    private long updateTime;
    /**
     * Magnitude only, with the sign kept in negative; this unsigned value is the key used for
     * KeyedStringCache and MessageCache.
     */
    private long number;
    private boolean negative;
    private String displayName;
    private String address;
    private String extraJson;
    private int type;
    private int source;
    /**
     * Bitmask written by setOptionBit: bit 1 favorite (0x2), bit 2 flagged (0x4), bit 3 blocked
     * (0x8), bit 4 pinned (0x10).
     */
    private int optionBits;
    private String preview;
    private int unreadCount;
    private String uuid;
    /**
     * Raised by most setters, but setOptionBits, setEnabled, setUnreadCount, setRemark,
     * setSignature and the label and record-count methods leave it alone.
     */
    private boolean dirty;
    private byte errorCode;
    private boolean released;
    private int pendingStatus = -1;
    private int subType = -1;
    private int recordCount;
    public boolean localOnly = false;
    /**
     * Tracks labels.size(); addLabel and removeLabel change it only when the list itself changes.
     */
    private int labelCount;
    private ArrayList labels;
    private String signature = "";
    private String remark;
    private boolean enabled = true;
    
    /**
     * Builds a fixed path from the id, e.g. uid 5 gives "/sdcard/gexin/img/TB_5".
     */
    public static final String buildAvatarPath(final int uid) {
        final String prefix = "TB_";
        final String id = prefix + uid;
        return "/sdcard/gexin/".concat("img/").concat(id);
    }

    public int getOptionBits() {
        return optionBits;
    }

    /**
     * Kind 0 is ready only with type 2; kind 2 also needs the flagged bit clear and type 2; any
     * other kind returns false.
     */
    public boolean checkReady() {
        boolean ready = false;
        switch (kind) {
            case 0: {
                ready = (type == 2);
                break;
            }
            case 2: {
                // a linked contact decides readiness; otherwise a blocked one is not ready
                if (linkedContact != null) {
                    ready = linkedContact.checkReady();
                }
                else {
                    ready = (localOnly || !isBlocked());
                }
                ready = (ready && !isFlagged() && type == 2);
                // Writing !ready back as the blocked bit means an unlinked kind 2 entry that
                // became blocked stays unready on later checks unless localOnly is set or the bit
                // is cleared elsewhere.
                setBlocked(!ready);
                break;
            }
        }
        return ready;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public int getRecordCount() {
	return recordCount;
    }

    /**
     * Kind 2 entries stay selectable even when linked, other kinds only when unlinked, and
     * setEnabled(false) overrides both.
     */
    public boolean isSelectable() {
        return enabled && (kind == 2 || linkedContact == null);
    }

    /**
     * Only kind 3 entries count records; for any other kind these calls do nothing and
     * getPendingRecordCount reports 0.
     */
    public void incrementRecordCount() {
	if (kind == 3) {
	    recordCount++;
	}
    }

    public void decrementRecordCount() {
	if (kind == 3 && recordCount > 0) {
	    recordCount--;
	}
    }

    public int getPendingRecordCount() {
	return (kind == 3) ? recordCount : 0;
    }

    public int getLabelCount() {
	return labelCount;
    }

    public ArrayList getLabels() {
	return labels;
    }

    public boolean isPinned() {
        return (optionBits & 0x10) > 0;
    }

    public String resolveName(final Context context) {
        String name = null;
        // For kind 0 with this address prefix, the stored name is used, falling back to the
        // address when it is empty; address must be set here. Every other case asks the resolver
        // and overwrites displayName with its answer, even null.
        if (kind == 0 && address.startsWith("172585003")) {
            name = displayName;
            if (displayName == null || "".equals(displayName)) {
                name = address;
            }
        }
        else {
            name = (displayName = ContactNameResolver.getInstance().getNameById(address));
        }
        return name;
    }

    public void setKind(final byte kind) {
        this.kind = kind;
        setDirty(true);
    }

    /**
     * Bits outside 0..31 are ignored. Example: from 0, setOptionBit(3, true) gives 8, so
     * isBlocked() turns true. The dirty flag is not touched.
     */
    public void setOptionBit(final byte bit, final boolean value) {
        if (bit <= 31 && bit >= 0) {
            if (value) {
                optionBits |= 1 << bit;
            }
            else {
                optionBits &= ~(1 << bit);
            }
        }
    }

    public void setSubType(final int subType) {
        this.subType = subType;
        setDirty(true);
    }

    public void setUpdateTime(final long updateTime) {
        this.updateTime = updateTime;
        setDirty(true);
    }

    public void setUuid(final String uuid) {
        this.uuid = uuid;
        setDirty(true);
    }

    /**
     * Each object's name and text go into KeyedStringCache under this entry's number. Objects
     * lacking either key are skipped, yet the whole array is still saved as extraJson. A null
     * array changes nothing.
     */
    public void applyJsonLabels(final JSONArray jsonArray) {
        if (jsonArray != null) {
            for (int length = jsonArray.length(), i = 0; i < length; ++i) {
                try {
                    final JSONObject jsonObject = jsonArray.getJSONObject(i);
                    KeyedStringCache.getInstance().put(number, jsonObject.getString("name"), jsonObject.getString("text"));
                }
                catch (JSONException ex) {}
            }
            extraJson = jsonArray.toString();
        }
    }

    public void setDirty(final boolean dirty) {
        this.dirty = dirty;
    }

    public boolean isDirty() {
        return dirty;
    }

    public int getSubType() {
        return subType;
    }

    public void setErrorCode(final byte errorCode) {
        this.errorCode = errorCode;
        setDirty(true);
    }

    public void setSource(final int source) {
        this.source = source;
        setDirty(true);
    }

    public void setNumber(final long value) {
        long number = value;
        // a negative number is stored as its absolute value plus a sign flag
        if (value < 0L) {
            negative = true;
            number = -value;
        }
        this.number = number;
        setDirty(true);
    }

    public void setPreview(final String preview) {
        this.preview = preview;
        setDirty(true);
    }

    public void setNegative(final boolean negative) {
        this.negative = negative;
    }

    public int getSource() {
        return source;
    }

    public void setType(final int type) {
        this.type = type;
        setDirty(true);
    }

    public void setAddress(final String address) {
        this.address = address;
        setDirty(true);
    }

    /**
     * Notifies the message manager on every call, changed or not, whenever the service instance
     * exists.
     */
    public void setStarred(final boolean starred) {
        this.setOptionBit((byte)1, starred);
        if (GexinMainService.instance != null) {
            GexinMainService.instance.messageManager.notifyMessage(this);
        }
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setPendingStatus(final int pendingStatus) {
        setDirty(true);
        this.pendingStatus = pendingStatus;
    }

    public void setDisplayName(final String displayName) {
        this.displayName = displayName;
        setDirty(true);
    }

    /**
     * Only a real change writes bit 3 and notifies, so checkReady can call this on every check
     * without repeated notices.
     */
    public void setBlocked(final boolean blocked) {
        if (isBlocked() != blocked) {
            this.setOptionBit((byte)3, blocked);
            if (GexinMainService.instance != null) {
                GexinMainService.instance.messageManager.notifyMessage(this);
            }
        }
    }

    public String getUuid() {
        return uuid;
    }

    public void setOptionBits(final int optionBits) {
        this.optionBits = optionBits;
    }

    /**
     * Text that is not a valid JSON array becomes null, which leaves the caches and extraJson
     * untouched.
     */
    public void parseJsonLabels(final String json) {
        if (getSubType() == 1750) {
            System.out.println();
        }
        if (json != null) {
            JSONArray jsonArray;
            try {
                jsonArray = new JSONArray(json);
            }
            catch (JSONException ex) {
                jsonArray = null;
            }
            this.applyJsonLabels(jsonArray);
        }
    }

    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Only a linked kind 2 entry of type 2 defers to the linked contact, recursively; every other
     * case returns its own type.
     */
    public int getRelation() {
        if (kind == 2 && linkedContact != null) {
            switch (type) {
                case 2: {
                    return linkedContact.getRelation();
                }
            }
        }
        return type;
    }

    public void setUnreadCount(final int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public void setRemark(final String remark) {
        this.remark = remark;
    }

    /**
     * Unlike setStarred and setBlocked, no notification is sent.
     */
    public void setPinned(final boolean pinned) {
        if (isPinned() != pinned) {
            this.setOptionBit((byte)4, pinned);
        }
    }

    public int getType() {
        return type;
    }

    public void setRecordCount(final int recordCount) {
	this.recordCount = recordCount;
    }

    public void setSignature(final String signature) {
        this.signature = signature;
    }

    public String getPreview() {
        // The placeholder is stored, so later calls return it too.
        if (preview == null && kind == 2) {
            preview = "[彩信]";
        }
        return preview;
    }

    public void addLabel(final String tag) {
	if (labels == null) {
	    labels = new ArrayList();
	}
	// The ContactKey constructor performs a name lookup; duplicates are rejected by key equality.
	final ContactKey key = new ContactKey(tag);
	if (!labels.contains(key)) {
	    labels.add(key);
	    labelCount++;
	}
    }

    public byte getKind() {
        return kind;
    }

    public void removeLabel(final String tag) {
	if (labels != null && labels.remove(new ContactKey(tag))) {
	    labelCount--;
	}
    }

    public long getNumber() {
        return number;
    }

    /**
     * e.g. setNumber(-42) stores 42 with negative true, so this returns -42.
     */
    public long getSignedNumber() {
        return negative ? (-number) : number;
    }

    public byte getErrorCode() {
        return errorCode;
    }

    public String getAddress() {
        return address;
    }

    public String getDisplayName() {
        // A null from resolveName leaves displayName null, so the lookup repeats on the next call.
        if (displayName == null) {
            displayName = resolveName(GexinMainService.instance);
        }
        return displayName;
    }

    public int getPendingStatus() {
        return pendingStatus;
    }

    public void release() {
        // A kind 2 entry with unset subType takes its cached message by number: the pending one
        // when type is 3, the sent one otherwise. Clearing displayName makes the next
        // getDisplayName resolve again.
        if (this.isSubTypeUnset() && kind == 2) {
            if (type == 3) {
                MessageCache.getInstance().takePending(number);
            }
            else {
                MessageCache.getInstance().takeSent(number);
            }
        }
        uuid = null;
        displayName = null;
        released = true;
    }

    public boolean isReleased() {
        return released;
    }

    public Request fetchTask() {
        Request request = null;
        // Type 3 entries load only with error code 3 or 22. A failed load records error code 23
        // without marking dirty; a successful one stamps the request with the current time.
        if (kind == 2 && (type != 3 || errorCode == 3 || errorCode == 22)) {
            request = MmsManager.getInstance().getOrLoad(this);
            if (request == null) {
                errorCode = 23;
            }
            else {
                request.timestamp = System.currentTimeMillis();
            }
        }
        return request;
    }

    public boolean isNegative() {
        return negative;
    }

    public boolean isSubTypeUnset() {
        return subType == -1;
    }

    public String getExtraJson() {
        return extraJson;
    }

    public String getRemark() {
        return remark;
    }

    public String getSignature() {
        return signature;
    }

    public boolean isFavorite() {
        return (optionBits & 0x2) > 0;
    }

    public boolean isFlagged() {
        return (optionBits & 0x4) > 0;
    }

    public boolean isBlocked() {
        return (optionBits & 0x8) > 0;
    }
}
