/*
 * Row positions that pick a list row's background and margin, with copyValues returning a fresh
 * array.
 */
package com.gexin.im.ui.account;

enum ItemPosition {
    TOP, MIDDLE, BOTTOM;
    public static ItemPosition[] copyValues() {
        return values().clone();
    }
}
