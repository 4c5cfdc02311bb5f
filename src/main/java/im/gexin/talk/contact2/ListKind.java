/*
 * Names two list kinds, dial and contact, with no behaviour attached.
 */
package im.gexin.talk.contact2;

public enum ListKind {
	DialType, ContactType
}
