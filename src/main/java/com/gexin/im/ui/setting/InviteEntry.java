package com.gexin.im.ui.setting;

/**
 * One row of the invite lists: a contact's name and number, and whether an invite SMS was sent to
 * it from this list. InvitePage builds it from search results (friends are left out), the legacy
 * page from a saved Bundle, where nothing tells friends apart.
 */
class InviteEntry {
	final String name;
	final String phone;
	final boolean isFriend;
	boolean invited;

	InviteEntry(String name, String phone, boolean isFriend) {
		this.name = name;
		this.phone = phone;
		this.isFriend = isFriend;
	}

	InviteEntry(String name, String phone) {
		this(name, phone, false);
	}

	String getName() {
		return name;
	}

	String getPhone() {
		return phone;
	}

	boolean isInvited() {
		return invited;
	}

	void setInvited(boolean invited) {
		this.invited = invited;
	}
}
