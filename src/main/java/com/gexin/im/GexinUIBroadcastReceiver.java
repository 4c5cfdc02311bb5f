/*
 * Unpacks a list of command bundles from a broadcast and re-posts each command as a Message on the
 * main activity's uiHandler, where the activity acts on it. Each bundle's int under cmd picks the
 * case. Most cases post a Message whose what equals that id, and some also attach the whole bundle
 * as message data. A few ids are merged into another id or do extra work first. The activity's
 * isInBackground answer decides which of two switches applies; the background switch accepts fewer
 * ids and drops the rest. Nothing happens at all when GexinMainActivity.getInstance returns null.
 */
package com.gexin.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import im.gexin.talk.contact2.ContactSearch;
import im.gexin.talk.contact2.ContactDirectory;

import java.util.ArrayList;

/**
 * 将广播中携带的命令转发给GexinMainActivity的消息处理器
 */
public class GexinUIBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Runs once per broadcast and handles the bundles in list order. Every send goes to the same
	 * handler with no delay, so the activity receives the commands in the order they were listed.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onReceive(Context context, Intent intent) {

		// Expects the commands under the key bundle as a parcelable ArrayList of Bundle.
		// GexinWebViewActivity.broadcastBundle builds this same shape with a single entry.
		ArrayList<Bundle> bundleList = intent.getParcelableArrayListExtra("bundle");

		// Fetched once per broadcast. When it is null the whole list is skipped, so commands that
		// arrive while no activity instance exists are lost rather than kept for later.
		GexinMainActivity gexin = GexinMainActivity.getInstance();

		if (gexin != null) {
			for (Bundle bundle : bundleList) {
				// -2 is the fallback when a bundle has no cmd key, and no case matches it, so such
				// a bundle is ignored; for example, a bundle that holds only a url yields -2 and
				// posts nothing.
				int msgid = bundle.getInt("cmd", -2);

				// A fresh Message is needed for each bundle because a Message passed to
				// sendMessage belongs to the queue until it is handled and can't be refilled for
				// the next command. Bundles that match no case leave it unused.
				Message msg = new Message();

				// 处理在后台时的事件
				if (gexin != null && gexin.isInBackground()) {
					// The ids 5, 15, 20, 26, 35, 36, 40, 44, 65 to 74, 76 to 81, 84, 85, 89, 91,
					// 92 and 94 have no case in this switch. They fall through without a message,
					// although the foreground switch posts them.
					switch (msgid) {

						// -1 is the only id that posts nothing to uiHandler. Instead it sets the
						// activity's broadcastBusy field to 0 and calls sendBundleBroadcast with
						// null directly from the receiver.
						case -1: {
							gexin.broadcastBusy = 0;
							gexin.sendBundleBroadcast(null);
							break;
						}

						case 0: {
							msg.what = 0;
							gexin.uiHandler.sendMessage(msg);
							break;
						}

						// 2 and 3 share one case and are both posted as what 3, so the handler
						// gets no trace of which of the two was sent.
						case 2:
						case 3: {
							msg.what = 3;
							gexin.uiHandler.sendMessage(msg);
							break;
						}

						case 4: {
							msg.what = 4;
							gexin.uiHandler.sendMessage(msg);
							break;
						}

						// Cases that call setData hand the handler the whole bundle, cmd included.
						// Cases without it send only what, and any other values in the bundle are
						// discarded.
						case 6: {
							msg.what = 6;
							msg.setData(bundle);
							gexin.uiHandler.sendMessage(msg);
							break;
						}

						case 7: {
							msg.what = 7;
							msg.setData(bundle);
							gexin.uiHandler.sendMessage(msg);
							break;
						}

						case 8: {
							msg.what = 8;
							msg.setData(bundle);
							gexin.uiHandler.sendMessage(msg);
							break;
						}

						case 9: {
							msg.what = 9;
							gexin.uiHandler.sendMessage(msg);
							break;
						}

						// 16 is folded into 10, so both post what 10 and the handler can't tell
						// them apart.
						case 10:
						case 16: {
							msg.what = 10;
							gexin.uiHandler.sendMessage(msg);
							break;
						}

						case 11: {
							msg.what = 11;
							msg.setData(bundle);
							gexin.uiHandler.sendMessage(msg);
							break;
						}

						case 12: {
							msg.what = 12;
							msg.setData(bundle);
							gexin.uiHandler.sendMessage(msg);
							break;
						}

						case 13: {
							msg.what = 13;
							msg.setData(bundle);
							gexin.uiHandler.sendMessage(msg);
							break;
						}

						case 14: {
							msg.what = 14;
							gexin.uiHandler.sendMessage(msg);
							break;
						}

						case 17: {
							msg.what = 17;
							msg.setData(bundle);
							gexin.uiHandler.sendMessage(msg);
							break;
						}

						case 18:
							msg.what = 18;
							msg.setData(bundle);
							gexin.uiHandler.sendMessage(msg);
							break;

						case 19: {
							msg.what = 19;
							gexin.uiHandler.sendMessage(msg);
							break;
						}

						case 21: {
							msg.what = 21;
							gexin.uiHandler.sendMessage(msg);
							break;
						}

						case 22: {
							msg.what = 22;
							gexin.uiHandler.sendMessage(msg);
							break;
						}

						case 23: {
							msg.what = 23;
							gexin.uiHandler.sendMessage(msg);
							break;
						}

						case 24: {
							msg.what = 24;
							gexin.uiHandler.sendMessage(msg);
							break;
						}
						case 25: {
							msg.what = 25;
							gexin.uiHandler.sendMessage(msg);
							break;
						}

						case 27: {
							msg.what = 27;
							gexin.uiHandler.sendMessage(msg);
							break;
						}

						case 28: {
							msg.what = 28;
							gexin.uiHandler.sendMessage(msg);
							break;
						}

						case 29: {
							msg.what = 29;
							gexin.uiHandler.sendMessage(msg);
							break;
						}

						case 30: {
							msg.what = 30;
							gexin.uiHandler.sendMessage(msg);
							break;
						}

						case 31: {
							msg.what = 31;
							gexin.uiHandler.sendMessage(msg);
							break;
						}

						case 32: {
							msg.what = 32;
							gexin.uiHandler.sendMessage(msg);
							break;
						}

						case 33: {
							msg.what = 33;
							gexin.uiHandler.sendMessage(msg);
							break;
						}

						case 37: {
							msg.what = 37;
							gexin.uiHandler.sendMessage(msg);
							break;
						}

						case 38: {
							msg.what = 38;
							gexin.uiHandler.sendMessage(msg);
							break;
						}

						case 39: {
							msg.what = 39;
							gexin.uiHandler.sendMessage(msg);
							break;
						}

						case 41:
							msg.what = 41;
							msg.setData(bundle);
							gexin.uiHandler.sendMessage(msg);
							break;

						case 42:
							msg.what = 42;
							msg.setData(bundle);
							gexin.uiHandler.sendMessage(msg);
							break;

						case 43:
							msg.what = 43;
							msg.setData(bundle);
							gexin.uiHandler.sendMessage(msg);
							break;

						case 45: {
							msg.what = 45;
							gexin.uiHandler.sendMessage(msg);
							break;
						}

						case 46: {
							msg.what = 46;
							gexin.uiHandler.sendMessage(msg);
							break;
						}

						case 47: {
							msg.what = 47;
							gexin.uiHandler.sendMessage(msg);
							break;
						}

						case 48: {
							msg.what = 48;
							gexin.uiHandler.sendMessage(msg);
							break;
						}

						case 49: {
							msg.what = 49;
							gexin.uiHandler.sendMessage(msg);
							break;
						}

						case 50: {
							msg.what = 50;
							gexin.uiHandler.sendMessage(msg);
							break;
						}

						case 51:
							msg.what = 51;
							msg.setData(bundle);
							gexin.uiHandler.sendMessage(msg);
							break;

						case 52:
							msg.what = 52;
							gexin.uiHandler.sendMessage(msg);
							break;

						case 54:
							msg.what = 54;
							msg.setData(bundle);
							gexin.uiHandler.sendMessage(msg);
							break;

						case 55:
							msg.what = 55;
							gexin.uiHandler.sendMessage(msg);
							break;

						case 56:
							msg.what = 56;
							gexin.uiHandler.sendMessage(msg);
							break;

						case 57:
							msg.what = 57;
							gexin.uiHandler.sendMessage(msg);
							break;

						case 58:
							msg.what = 58;
							gexin.uiHandler.sendMessage(msg);
							break;

						case 59:
							msg.what = 59;
							msg.setData(bundle);
							gexin.uiHandler.sendMessage(msg);
							break;

						case 60:
							msg.what = 60;
							msg.setData(bundle);
							gexin.uiHandler.sendMessage(msg);
							break;

						case 61:
							msg.what = 61;
							msg.setData(bundle);
							gexin.uiHandler.sendMessage(msg);
							break;

						case 62:
							msg.what = 62;
							msg.setData(bundle);
							gexin.uiHandler.sendMessage(msg);
							break;

						case 64:
							msg.what = 64;
							msg.setData(bundle);
							gexin.uiHandler.sendMessage(msg);
							break;

						case 75:
							msg.what = 75;
							gexin.uiHandler.sendMessage(msg);
							break;

						case 82:
							msg.what = 82;
							gexin.uiHandler.sendMessage(msg);
							break;

						case 83: {
							msg.what = 83;
							gexin.uiHandler.sendMessage(msg);
							break;
						}
						// In this switch 86 and 87 post no data, while the foreground switch
						// attaches the bundle to both. A handler that reads getData for these ids
						// therefore gets an empty Bundle when the activity is in the background.
						case 86: {
							msg.what = 86;
							gexin.uiHandler.sendMessage(msg);
							break;
						}

						case 87: {
							msg.what = 87;
							gexin.uiHandler.sendMessage(msg);
							break;
						}

						case 90: {
							msg.what = 90;
							gexin.uiHandler.sendMessage(msg);
							break;
						}

						// Before posting, the contact search names are rebuilt from the result of
						// ContactDirectory's loadSearchInfos. This runs synchronously inside
						// onReceive, so the rebuild has finished by the time what 93 is queued.
						case 93: {
							ContactSearch.updateNames(ContactDirectory.getInstance().loadSearchInfos());
							msg.what = 93;
							msg.setData(bundle);
							gexin.uiHandler.sendMessage(msg);
							break;
						}

						case 95: {
							msg.what = 95;
							msg.setData(bundle);
							gexin.uiHandler.sendMessage(msg);
							break;
						}

						case 96: {
							msg.what = 96;
							msg.setData(bundle);
							gexin.uiHandler.sendMessage(msg);
							break;
						}

						// 97 is the highest id either switch accepts; any larger id falls through
						// and is dropped.
						case 97:
							msg.what = 97;
							msg.setData(bundle);
							gexin.uiHandler.sendMessage(msg);
							break;
					}
				} else {

					// For every id the two switches share, the mapping and the data flag are the
					// same, except 86 and 87, which carry the bundle only here. The ids the
					// background switch lacks are handled here as well.
					switch (msgid) {
						case -1: {
							// Same as the background handling of -1, so the broadcastBusy reset
							// happens whatever state the activity is in.
							gexin.broadcastBusy = 0;
							gexin.sendBundleBroadcast(null);
							break;
						}

						case 0: {
							msg.what = 0;
							gexin.uiHandler.sendMessage(msg);
							break;
						}

						case 2:
						case 3: {
							msg.what = 3;
							gexin.uiHandler.sendMessage(msg);
							break;
						}

						case 4: {
							msg.what = 4;
							gexin.uiHandler.sendMessage(msg);
							break;
						}

						// 5 is handled only in this switch and is posted without data.
						case 5: {
							msg.what = 5;
							gexin.uiHandler.sendMessage(msg);
							break;
						}
						case 6: {
							msg.what = 6;
							msg.setData(bundle);
							gexin.uiHandler.sendMessage(msg);
							break;
						}
						case 7: {
							msg.what = 7;
							msg.setData(bundle);
							gexin.uiHandler.sendMessage(msg);
							break;
						}
						case 8: {
							msg.what = 8;
							msg.setData(bundle);
							gexin.uiHandler.sendMessage(msg);
							break;
						}
						case 9: {
							msg.what = 9;
							gexin.uiHandler.sendMessage(msg);
							break;
						}

						case 10:
						case 16: {
							msg.what = 10;
							gexin.uiHandler.sendMessage(msg);
							break;
						}
						case 11: {
							msg.what = 11;
							msg.setData(bundle);
							gexin.uiHandler.sendMessage(msg);
							break;
						}
						case 12: {
							msg.what = 12;
							msg.setData(bundle);
							gexin.uiHandler.sendMessage(msg);
							break;
						}
						case 13: {
							msg.what = 13;
							msg.setData(bundle);
							gexin.uiHandler.sendMessage(msg);
							break;
						}
						case 14: {
							msg.what = 14;
							gexin.uiHandler.sendMessage(msg);
							break;
						}

						// 15 is posted only while the activity is in the foreground, with no data.
						case 15: {
							msg.what = 15;
							gexin.uiHandler.sendMessage(msg);
							break;
						}
						case 17: {
							msg.what = 17;
							msg.setData(bundle);
							gexin.uiHandler.sendMessage(msg);
							break;
						}

						case 18:
							msg.what = 18;
							msg.setData(bundle);
							gexin.uiHandler.sendMessage(msg);
							break;

						case 19: {
							msg.what = 19;
							gexin.uiHandler.sendMessage(msg);
							break;
						}
						// 20 is foreground-only and carries no data.
						case 20: {
							msg.what = 20;
							gexin.uiHandler.sendMessage(msg);
							break;
						}

						case 21: {
							msg.what = 21;
							gexin.uiHandler.sendMessage(msg);
							break;
						}

						case 22: {
							msg.what = 22;
							gexin.uiHandler.sendMessage(msg);
							break;
						}

						case 23: {
							msg.what = 23;
							gexin.uiHandler.sendMessage(msg);
							break;
						}

						case 24: {
							msg.what = 24;
							gexin.uiHandler.sendMessage(msg);
							break;
						}
						case 25: {
							msg.what = 25;
							gexin.uiHandler.sendMessage(msg);
							break;
						}
						// 26 is foreground-only and carries no data.
						case 26: {
							msg.what = 26;
							gexin.uiHandler.sendMessage(msg);
							break;
						}
						case 27: {
							msg.what = 27;
							gexin.uiHandler.sendMessage(msg);
							break;
						}

						case 28: {
							msg.what = 28;
							gexin.uiHandler.sendMessage(msg);
							break;
						}

						case 29: {
							msg.what = 29;
							gexin.uiHandler.sendMessage(msg);
							break;
						}

						case 30: {
							msg.what = 30;
							gexin.uiHandler.sendMessage(msg);
							break;
						}

						case 31: {
							msg.what = 31;
							gexin.uiHandler.sendMessage(msg);
							break;
						}

						case 32: {
							msg.what = 32;
							gexin.uiHandler.sendMessage(msg);
							break;
						}

						case 33: {
							msg.what = 33;
							gexin.uiHandler.sendMessage(msg);
							break;
						}

						// 35 and 36 exist only in this switch and are both posted without data.
						case 35: {
							msg.what = 35;
							gexin.uiHandler.sendMessage(msg);
							break;
						}

						case 36: {
							msg.what = 36;
							gexin.uiHandler.sendMessage(msg);
							break;
						}

						case 37: {
							msg.what = 37;
							gexin.uiHandler.sendMessage(msg);
							break;
						}

						case 38: {
							msg.what = 38;
							gexin.uiHandler.sendMessage(msg);
							break;
						}

						case 39: {
							msg.what = 39;
							gexin.uiHandler.sendMessage(msg);
							break;
						}

						// 40 is foreground-only and is the first of several ids here that carry
						// the bundle.
						case 40:
							msg.what = 40;
							msg.setData(bundle);
							gexin.uiHandler.sendMessage(msg);
							break;

						case 41:
							msg.what = 41;
							msg.setData(bundle);
							gexin.uiHandler.sendMessage(msg);
							break;

						case 42:
							msg.what = 42;
							msg.setData(bundle);
							gexin.uiHandler.sendMessage(msg);
							break;

						case 43:
							msg.what = 43;
							msg.setData(bundle);
							gexin.uiHandler.sendMessage(msg);
							break;

						// 44 is foreground-only and posts just its what.
						case 44: {
							msg.what = 44;
							gexin.uiHandler.sendMessage(msg);
							break;
						}

						case 45: {
							msg.what = 45;
							gexin.uiHandler.sendMessage(msg);
							break;
						}

						case 46: {
							msg.what = 46;
							gexin.uiHandler.sendMessage(msg);
							break;
						}

						case 47: {
							msg.what = 47;
							gexin.uiHandler.sendMessage(msg);
							break;
						}

						case 48: {
							msg.what = 48;
							gexin.uiHandler.sendMessage(msg);
							break;
						}

						case 49: {
							msg.what = 49;
							gexin.uiHandler.sendMessage(msg);
							break;
						}

						case 50: {
							msg.what = 50;
							gexin.uiHandler.sendMessage(msg);
							break;
						}

						case 51:
							msg.what = 51;
							msg.setData(bundle);
							gexin.uiHandler.sendMessage(msg);
							break;

						case 52:
							msg.what = 52;
							gexin.uiHandler.sendMessage(msg);
							break;

						case 54:
							msg.what = 54;
							msg.setData(bundle);
							gexin.uiHandler.sendMessage(msg);
							break;

						case 55:
							msg.what = 55;
							gexin.uiHandler.sendMessage(msg);
							break;

						case 56:
							msg.what = 56;
							gexin.uiHandler.sendMessage(msg);
							break;

						case 57:
							msg.what = 57;
							gexin.uiHandler.sendMessage(msg);
							break;

						case 58:
							msg.what = 58;
							gexin.uiHandler.sendMessage(msg);
							break;

						case 59:
							msg.what = 59;
							msg.setData(bundle);
							gexin.uiHandler.sendMessage(msg);
							break;

						case 60:
							msg.what = 60;
							msg.setData(bundle);
							gexin.uiHandler.sendMessage(msg);
							break;

						case 61:
							msg.what = 61;
							msg.setData(bundle);
							gexin.uiHandler.sendMessage(msg);
							break;

						case 62:
							msg.what = 62;
							msg.setData(bundle);
							gexin.uiHandler.sendMessage(msg);
							break;

						case 64:
							msg.what = 64;
							msg.setData(bundle);
							gexin.uiHandler.sendMessage(msg);
							break;

						// 65 through 74 are all foreground-only. Among them 71 and 73 post no
						// data, and the rest attach the bundle.
						case 65:
							msg.what = 65;
							msg.setData(bundle);
							gexin.uiHandler.sendMessage(msg);
							break;

						case 66:
							msg.what = 66;
							msg.setData(bundle);
							gexin.uiHandler.sendMessage(msg);
							break;

						case 67:
							msg.what = 67;
							msg.setData(bundle);
							gexin.uiHandler.sendMessage(msg);
							break;

						case 68:
							msg.what = 68;
							msg.setData(bundle);
							gexin.uiHandler.sendMessage(msg);
							break;

						case 69:
							msg.what = 69;
							msg.setData(bundle);
							gexin.uiHandler.sendMessage(msg);
							break;

						case 70:
							msg.what = 70;
							msg.setData(bundle);
							gexin.uiHandler.sendMessage(msg);
							break;

						case 71:
							msg.what = 71;
							gexin.uiHandler.sendMessage(msg);
							break;

						case 72:
							msg.what = 72;
							msg.setData(bundle);
							gexin.uiHandler.sendMessage(msg);
							break;

						case 73:
							msg.what = 73;
							gexin.uiHandler.sendMessage(msg);
							break;

						case 74:
							msg.what = 74;
							msg.setData(bundle);
							gexin.uiHandler.sendMessage(msg);
							break;

						case 75:
							msg.what = 75;
							gexin.uiHandler.sendMessage(msg);
							break;

						// 76 is foreground-only with no data, while 75 just above is accepted in
						// both switches.
						case 76:
							msg.what = 76;
							gexin.uiHandler.sendMessage(msg);
							break;

						// 77 to 81 are foreground-only and each one attaches the bundle.
						case 77:
							msg.what = 77;
							msg.setData(bundle);
							gexin.uiHandler.sendMessage(msg);
							break;

						case 78:
							msg.what = 78;
							msg.setData(bundle);
							gexin.uiHandler.sendMessage(msg);
							break;

						case 79:
							msg.what = 79;
							msg.setData(bundle);
							gexin.uiHandler.sendMessage(msg);
							break;
						case 80:
							msg.what = 80;
							msg.setData(bundle);
							gexin.uiHandler.sendMessage(msg);
							break;
						case 81:
							msg.what = 81;
							msg.setData(bundle);
							gexin.uiHandler.sendMessage(msg);
							break;
						case 82:
							msg.what = 82;
							gexin.uiHandler.sendMessage(msg);
							break;
						case 83:
							msg.what = 83;
							gexin.uiHandler.sendMessage(msg);
							break;
						// 84 and 85 are foreground-only and carry the bundle.
						case 84:
							msg.what = 84;
							msg.setData(bundle);
							gexin.uiHandler.sendMessage(msg);
							break;
						case 85:
							msg.what = 85;
							msg.setData(bundle);
							gexin.uiHandler.sendMessage(msg);
							break;
						// Here 86 and 87 carry the bundle, unlike the background switch, which
						// posts them bare.
						case 86: {
							msg.what = 86;
							msg.setData(bundle);
							gexin.uiHandler.sendMessage(msg);
							break;
						}
						case 87: {
							msg.what = 87;
							msg.setData(bundle);
							gexin.uiHandler.sendMessage(msg);
							break;
						}

						// 89 is foreground-only and carries the bundle; 88 has no case in either
						// switch.
						case 89: {
							msg.what = 89;
							msg.setData(bundle);
							gexin.uiHandler.sendMessage(msg);
							break;
						}

						case 90: {
							msg.what = 90;
							gexin.uiHandler.sendMessage(msg);
							break;
						}

						// 91 and 92 are foreground-only and carry the bundle.
						case 91: {
							msg.what = 91;
							msg.setData(bundle);
							gexin.uiHandler.sendMessage(msg);
							break;
						}

						case 92: {
							msg.what = 92;
							msg.setData(bundle);
							gexin.uiHandler.sendMessage(msg);
							break;
						}

						// The same name rebuild as in the background switch, so id 93 refreshes
						// the search names in either state before it is queued.
						case 93: {
							ContactSearch.updateNames(ContactDirectory.getInstance().loadSearchInfos());
							msg.what = 93;
							msg.setData(bundle);
							gexin.uiHandler.sendMessage(msg);
							break;
						}

						// 94 is foreground-only and carries the bundle.
						case 94: {
							msg.what = 94;
							msg.setData(bundle);
							gexin.uiHandler.sendMessage(msg);
							break;
						}

						case 95: {
							msg.what = 95;
							msg.setData(bundle);
							gexin.uiHandler.sendMessage(msg);
							break;
						}

						case 96: {
							msg.what = 96;
							msg.setData(bundle);
							gexin.uiHandler.sendMessage(msg);
							break;
						}

						// Ids with no case, such as -2 and the gaps 1, 53, 63 and 88, end the
						// iteration with nothing posted.
						case 97:
							msg.what = 97;
							msg.setData(bundle);
							gexin.uiHandler.sendMessage(msg);
							break;

					}
				}
			}
		}
	}
}
