/*
 * Runnable that runs host.hideLetterPopup, so that call can be posted to a handler or delayed.
 */
package com.gexin.im.ui.contacts;

final class HideIndexHintTask implements Runnable {
    final ContactGroupAdapter host;

    HideIndexHintTask(ContactGroupAdapter adapter) {
        host = adapter;
    }

    @Override
    public void run() {
        host.hideLetterPopup();
    }
}
