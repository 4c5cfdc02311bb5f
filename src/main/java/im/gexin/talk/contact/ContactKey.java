/*
 * Pairs a key string with a display name from ContactNameResolver; equality and hashing use only
 * the key, so lists of ContactKey deduplicate by key.
 */
package im.gexin.talk.contact;

import im.gexin.talk.d.name.ContactNameResolver;

public class ContactKey
{
    public String key;
    private String displayName;
    
    public ContactKey(final String key) {
        this.key = key;
        this.displayName = ContactNameResolver.getInstance().getNameById(key);
    }

    public ContactKey(final String key, final String displayName) {
        this.key = key;
        this.displayName = displayName;
    }

    public String getDisplayName() {
        // A missing name, or one equal to the key itself, is looked up again.
        if (this.displayName == null || this.displayName.equals(key)) {
	    displayName = ContactNameResolver.getInstance().getNameById(key);
	}
	return displayName;
    }

    @Override
    public boolean equals(final Object o) {
	return o instanceof ContactKey && key != null && key.equals(((ContactKey) o).key);
    }

    @Override
    public int hashCode() {
	return key.hashCode();
    }
}
