/*
 * Toggles the dial pad from the bottom-bar dial button, flipping DialPage.dialVisible and
 * animating the header, shadow, list and keypad to match. The button's icon and text describe the
 * next action: hideText while the pad is shown, showText while it is hidden.
 */
package com.gexin.im.ui.calllog;

import android.view.View;
import android.view.animation.TranslateAnimation;

import com.gexin.im.R;

class DialToggleClickListener implements View.OnClickListener {

    final DialPage dialer;

    DialToggleClickListener(DialPage dialPage) {
        dialer = dialPage;
    }

    @Override
    public final void onClick(View view) {
        // The shared flag is read and flipped first, so the branch below acts on the new state.
        // The scroll listener, showDialPad and hideDialPad read and write the same field.
        boolean dialVisible = dialer.dialVisible;
        dialer.dialVisible = !dialVisible;
        if (dialer.dialVisible) {
            // When showing, focus returns to the input field so key presses land there.
            dialer.inputField.requestFocus();
            dialer.dialButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.dialbutton_close, 0, 0);
            dialer.dialButton.setText(dialer.hideText);
            // Type 2 is Animation.RELATIVE_TO_PARENT. The list and header slide up by a full
            // parent height, the shadow does the same in 400 ms, and the keypad rises from 70%
            // below its place.
            TranslateAnimation translateanimation = new TranslateAnimation(2, 0.0F, 2, 0.0F, 2, 0.0F, 2, -1.0F);
            translateanimation.setDuration(500L);
            dialer.listLayout.setAnimation(translateanimation);
            TranslateAnimation translateanimation1 = new TranslateAnimation(2, 0.0F, 2, 0.0F, 2, 0.0F, 2, -1.0F);
            translateanimation1.setDuration(500L);
            dialer.topLayout.setAnimation(translateanimation1);
            dialer.topLayout.setVisibility(View.GONE);
            TranslateAnimation translateanimation2 = new TranslateAnimation(2, 0.0F, 2, 0.0F, 2, 0.0F, 2, -1.0F);
            translateanimation2.setDuration(400L);
            dialer.topShadow.setAnimation(translateanimation2);
            dialer.topShadow.setVisibility(View.GONE);
            dialer.keyBoardLayout.setVisibility(View.VISIBLE);
            TranslateAnimation translateanimation3 = new TranslateAnimation(2, 0.0F, 2, 0.0F, 2, 0.7F, 2, 0.0F);
            translateanimation3.setDuration(500L);
            dialer.keyBoardLayout.setAnimation(translateanimation3);
        } else {
            // Hiding mirrors CallLogScrollListener: the header, shadow and list drop in from 10%
            // above, and the keypad slides 70% down before going GONE.
            dialer.dialButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.dialbutton_show, 0, 0);
            dialer.dialButton.setText(dialer.showText);
            TranslateAnimation translateanimation4 = new TranslateAnimation(2, 0.0F, 2, 0.0F, 2, -0.1F, 2, 0.0F);
            translateanimation4.setDuration(500L);
            dialer.topLayout.setAnimation(translateanimation4);
            dialer.topLayout.setVisibility(View.VISIBLE);
            TranslateAnimation translateanimation5 = new TranslateAnimation(2, 0.0F, 2, 0.0F, 2, -0.1F, 2, 0.0F);
            translateanimation5.setDuration(530L);
            dialer.topShadow.setAnimation(translateanimation5);
            dialer.topShadow.setVisibility(View.VISIBLE);
            TranslateAnimation translateanimation6 = new TranslateAnimation(2, 0.0F, 2, 0.0F, 2, -0.1F, 2, 0.0F);
            translateanimation6.setDuration(500L);
            dialer.listLayout.setAnimation(translateanimation6);
            TranslateAnimation translateanimation7 = new TranslateAnimation(2, 0.0F, 2, 0.0F, 2, -0.0F, 2, 0.7F);
            translateanimation7.setDuration(500L);
            dialer.keyBoardLayout.setAnimation(translateanimation7);
            dialer.keyBoardLayout.setVisibility(View.GONE);
        }
    }
}
