/*
 * Leaves the new-message page. It hides the keyboard for both edit fields, animates the page out
 * while the chats page indicator animates in, and then asks the activity to switch pages.
 */
package com.gexin.im.ui.newmsg;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.inputmethod.InputMethodManager;

import com.gexin.im.ui.chats.AnimationFactory;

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
    manager.hideSoftInputFromWindow(this.page.contactNameEdit.getWindowToken(), 0);
    manager.hideSoftInputFromWindow(this.page.messageEdit.getWindowToken(), 0);
    this.page.rootView.startAnimation(combine(AnimationFactory.pageOutAnimation(), AnimationFactory.pageOutAlphaAnimation()));
    this.page.activity.chatsPage.getIndicatorView().startAnimation(combine(AnimationFactory.titleInAnimation(), AnimationFactory.titleInAlphaAnimation()));
    // Called right after both animations start; it does not wait for them to finish.
    this.page.activity.switchPage(27, 2);
  }

  /**
   * Runs both animations together in one AnimationSet. Passing false lets each child keep its own
   * interpolator. The set keeps its final state if either child asked to.
   */
  private static Animation combine(Animation first, Animation second) {
    AnimationSet set = new AnimationSet(false);
    set.addAnimation(first);
    set.addAnimation(second);
    set.setFillAfter(first.getFillAfter() || second.getFillAfter());
    return set;
  }
}
