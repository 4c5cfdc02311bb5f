package standin;

import org.robolectric.Robolectric;

/** Registers the stand-ins of Android's contacts, SMS, MMS and call log providers. */
public final class Providers {

	private Providers() {
	}

	public static void install() {
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsProvider.AUTHORITY);
		Robolectric.setupContentProvider(SmsProvider.class, SmsProvider.AUTHORITY);
		Robolectric.setupContentProvider(MmsProvider.class, MmsProvider.AUTHORITY);
		Robolectric.setupContentProvider(CallLogProvider.class, CallLogProvider.AUTHORITY);
	}
}
