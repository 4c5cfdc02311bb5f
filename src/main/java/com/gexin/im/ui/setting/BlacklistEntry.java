/*
 * Holds the display name and phone number for one blacklist row.
 */
package com.gexin.im.ui.setting;

class BlacklistEntry {
	String name;

	String phone;

	public BlacklistEntry(String name, String phone) {
		this.name = name;
		this.phone = phone;
	}

}
