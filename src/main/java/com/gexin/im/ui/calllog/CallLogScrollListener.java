/*
 * Hides the dial pad as soon as the call log list's scroll state changes while the pad is showing,
 * sliding the header and list back into place. onScroll does nothing, so only state changes act.
 */
package com.gexin.im.ui.calllog;

import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;

import com.gexin.im.R;

class CallLogScrollListener implements AbsListView.OnScrollListener {

    final DialPage dialer;

    CallLogScrollListener(DialPage dialPage) {
        dialer = dialPage;
    }

    @Override
    public void onScroll(AbsListView abslistview, int i, int j, int k) {}

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
        // This branch runs only when the pad is visible, so the flip below always sets dialVisible
        // to false. A scroll while the pad is already hidden changes nothing.
        if (dialer.dialVisible) {
            boolean dialVisible = dialer.dialVisible;
            dialer.dialVisible = !dialVisible;
            // Type 2 is Animation.RELATIVE_TO_PARENT, so the header drops in from 10% of the
            // parent's height above its place. The shadow takes 530 ms against 500 ms for the
            // header and list.
            TranslateAnimation translateanimation = new TranslateAnimation(2, 0.0F, 2, 0.0F, 2, -0.1F, 2, 0.0F);
            translateanimation.setDuration(500L);
            dialer.topLayout.setAnimation(translateanimation);
            TranslateAnimation translateanimation1 = new TranslateAnimation(2, 0.0F, 2, 0.0F, 2, -0.1F, 2, 0.0F);
            translateanimation1.setDuration(530L);
            dialer.topShadow.setAnimation(translateanimation1);
            TranslateAnimation translateanimation2 = new TranslateAnimation(2, 0.0F, 2, 0.0F, 2, -0.1F, 2, 0.0F);
            translateanimation2.setDuration(500L);
            dialer.listLayout.setAnimation(translateanimation2);
            dialer.topLayout.setVisibility(View.VISIBLE);
            dialer.topShadow.setVisibility(View.VISIBLE);
            dialer.dialButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.dialbutton_show, 0, 0);
            dialer.dialButton.setText(dialer.showText);
            // The keypad slides down by 70% of the parent's height over 500 ms before going GONE,
            // the same steps as the hide branch of DialToggleClickListener.
            TranslateAnimation translateanimation3 = new TranslateAnimation(2, 0.0F, 2, 0.0F, 2, -0.0F, 2, 0.7F);
            translateanimation3.setDuration(500L);
            dialer.keyBoardLayout.setAnimation(translateanimation3);
            dialer.keyBoardLayout.setVisibility(View.GONE);
        }
    }
}
