/*
 * Calls page.hideLetterPopup when run, so hiding the letter popup can be posted to a Handler with
 * a delay.
 */
package com.gexin.im.ui.newmsg;

/**
 * 定时隐藏索引框
 *
 */
final class DelayedUpdateRunnable implements Runnable {
    final NewMsgPage page;
    
    DelayedUpdateRunnable(NewMsgPage page) {
        this.page = page;
    }

    @Override
    public void run() {
    	this.page.hideLetterPopup();
    }
}
