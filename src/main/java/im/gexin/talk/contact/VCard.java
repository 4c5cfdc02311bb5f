/*
 * Extends ContactInfo with extra profile fields carried as X- properties. parseExtension reads
 * them by name prefix, and writeExtensions appends them back, encoding most free-text fields with
 * the given charset. getCompleteness scores how many profile groups are filled.
 */
package im.gexin.talk.contact;

import tina.core.contact.ContactInfo;
import tina.core.io.ByteCodec;

public class VCard extends ContactInfo {
    public int gender;
    public String nickname;
    public String hometown;
    public String location;
    public String school;
    public String weibo;
    public String msn;
    public String qq;
    public String gtalk;
    public String mobile;
    public long photoTime;
    public long modifyTime;

    @Override
    protected void parseExtension(final String name, final String value) {
	// Names match by prefix, so a property whose name merely begins with one of these is handled
	// the same way; the first matching branch wins.
	if (name.startsWith("X-CELL")) {
	    mobile = value;
	} else if (name.startsWith("X-GENDER")) {
	    try {
		// An unparsable gender becomes 0, which getCompleteness does not count.
		gender = Integer.parseInt(value);
	    } catch (NumberFormatException e) {
		gender = 0;
	    }
	} else if (name.startsWith("X-GNAME")) {
	    nickname = value;
	} else if (name.startsWith("X-HOMETOWN")) {
	    hometown = value;
	} else if (name.startsWith("X-LOCATION")) {
	    location = value;
	} else if (name.startsWith("X-SCHOOL")) {
	    school = value;
	} else if (name.startsWith("X-WEIBO")) {
	    weibo = value;
	} else if (name.startsWith("X-MSN")) {
	    msn = value;
	} else if (name.startsWith("X-QQ")) {
	    qq = value;
	} else if (name.startsWith("X-GTALK")) {
	    gtalk = value;
	} else if (name.startsWith("X-PHOTO_TIME")) {
	    try {
		// A null or unparsable time becomes 0, and the changed flag is still set.
		photoTime = value != null ? Long.parseLong(value) : 0;
	    } catch (NumberFormatException e) {
		photoTime = 0;
	    }
	    photoTimeChanged = true;
	} else if (name.startsWith("X-MODIFY_TIME")) {
	    try {
		modifyTime = value != null ? Long.parseLong(value) : 0;
	    } catch (NumberFormatException e) {
		modifyTime = 0;
	    }
	    modifyTimeChanged = true;
	}
    }

    @Override
    protected boolean writeExtensions(final StringBuffer out, final String charset,
	    final boolean modified) {
	// every field is appended; the result is true if any append returned true
	boolean removedFlag = false;
	// Using |= rather than || means every appendField call runs even after one has returned true.
	removedFlag |= appendField(out, "X-CELL", encodingParam,
		ByteCodec.encode(mobile, charset));
	removedFlag |= appendField(out, "X-GENDER", null, String.valueOf(gender));
	removedFlag |= appendField(out, "X-GNAME", encodingParam,
		ByteCodec.encode(nickname, charset));
	removedFlag |= appendField(out, "X-HOMETOWN", encodingParam,
		ByteCodec.encode(hometown, charset));
	removedFlag |= appendField(out, "X-LOCATION", encodingParam,
		ByteCodec.encode(location, charset));
	removedFlag |= appendField(out, "X-SCHOOL", encodingParam,
		ByteCodec.encode(school, charset));
	removedFlag |= appendField(out, "X-WEIBO", encodingParam,
		ByteCodec.encode(weibo, charset));
	removedFlag |= appendField(out, "X-MSN", encodingParam,
		ByteCodec.encode(msn, charset));
	// Gender, QQ, Gtalk and the two times are written raw without encodingParam, while the other
	// text fields are encoded with charset first.
	removedFlag |= appendField(out, "X-QQ", null, qq);
	removedFlag |= appendField(out, "X-GTALK", null, gtalk);
	if (modified) {
	    // The photo time is written only when modified is true; the modify time always is.
	    removedFlag |= appendField(out, "X-PHOTO_TIME", null, String.valueOf(photoTime));
	}
	removedFlag |= appendField(out, "X-MODIFY_TIME", null, String.valueOf(modifyTime));
	return removedFlag;
    }

    @Override
    public void clear() {
        // gender, photoTime and modifyTime are not reset here.
        super.clear();
        nickname = null;
        hometown = null;
        location = null;
        school = null;
        weibo = null;
        msn = null;
        qq = null;
        gtalk = null;
        mobile = null;
    }

    // Profile completeness: 10 points for each filled field group
    public int getCompleteness() {
        // Ten groups can score, so the maximum is 100; e.g. a full name, gender 2 and a school
        // give 30.
        int result = 0;
        if (fullName != null && fullName.length() > 0) {
            result += 10;
        }
        if (phones != null) {
            for (final String[] phone : phones) {
                // The phone and email groups score once, for the first entry whose first element
                // is non-empty.
                if (phone != null && phone[0] != null && !phone[0].equals("")) {
                    result += 10;
                    break;
                }
            }
        }
        if (emails != null) {
            for (final String[] email : emails) {
                if (email != null && email.length > 0) {
                    if (email[0] != null && !email[0].equals("")) {
                        result += 10;
                        break;
                    }
                }
            }
        }
        if (gender > 0 && gender < 3) {
            result += 10;
        }
        if (birthday != null && birthday.length() > 0) {
            result += 10;
        }
        if (hometown != null && hometown.length() > 0) {
            result += 10;
        }
        if (location != null && location.length() > 0) {
            result += 10;
        }
        if (school != null && school.length() > 0) {
            result += 10;
        }
        // Only the first address and the first organization are examined.
        if (addresses != null && addresses[0][0].length() > 0) {
            result += 10;
        }
        if (organizations != null && organizations[0][0] != null && organizations[0][0].length() > 0) {
            result += 10;
        }
        return result;
    }
}
