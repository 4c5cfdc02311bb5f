/*
 * Enumerates the per-number send states that MmsManager keeps in sendStates.
 */
package im.gexin.talk.contact2;

public enum SendState {
	unkown, ready, unsupported, offline, unregister, waiting, timeout, sent
}
