package com.gexin.im.ui.newmsg;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.gexin.im.ui.chats.AnimationFactory;

/**
 * Leaves the page: it hides the keyboard from both edit fields, runs the page-out and title-in
 * animations, then changes page.
 */
class KeyboardHideClickListener implements View.OnClickListener {
  final Context context;
  final NewMsgPage page;
  
  KeyboardHideClickListener(NewMsgPage aPage, Context aContext) {
    this.page = aPage;
    this.context = aContext;
  }
  
  @Override
  public void onClick(View arg0) {
    InputMethodManager manager = (InputMethodManager) this.context.getSystemService("input_method");
    // Both fields are hidden because either one may currently hold the keyboard.
    manager.hideSoftInputFromWindow(this.page.contactNameEdit.getWindowToken(), 0);
    manager.hideSoftInputFromWindow(this.page.messageEdit.getWindowToken(), 0);
    this.page.rootView.startAnimation(AnimationFactory.pageOutAnimation());
    this.page.rootView.startAnimation(AnimationFactory.pageOutAlphaAnimation());
    this.page.activity.chatsPage.getIndicatorView().startAnimation(AnimationFactory.titleInAnimation());
    this.page.activity.chatsPage.getIndicatorView().startAnimation(AnimationFactory.titleInAlphaAnimation());
    this.page.activity.switchPage(27, 2);
  }
}
