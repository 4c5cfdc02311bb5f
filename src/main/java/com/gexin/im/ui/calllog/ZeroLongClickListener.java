/*
 * Builds and shows, on each long press of the zero key, a popup row of plus, minus, star and hash
 * buttons with a down arrow beneath. The views are created in code inside popupContent, wrapped in
 * popupContainer and stored on the controller, so the button listeners, each given this object,
 * can reach the controller and dismiss the popup.
 */
package com.gexin.im.ui.calllog;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.gexin.im.R;

class ZeroLongClickListener implements View.OnLongClickListener {
    final DialPadController controller;

    ZeroLongClickListener(DialPadController ctrl) {
        controller = ctrl;
    }

    @Override
    public boolean onLongClick(View v) {
        // Every long press replaces the stored views and popup with new ones; nothing from an
        // earlier popup is reused.
        controller.popupContent = new RelativeLayout(controller.host.activity);
        controller.popupContainer = new RelativeLayout(controller.host.activity);
        controller.popupPlusButton = new Button(controller.host.activity);
        // The first button has no position rule, so it sits at the top left of popupContent and
        // anchors the chain.
        controller.popupPlusButton.setId(controller.firstId);
        controller.popupPlusButton.setBackgroundResource(R.drawable.long_0_jia);
        controller.popupPlusButton.setOnClickListener(new PlusClickListener(this));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        controller.popupPlusButton.setLayoutParams(params);
        controller.popupContent.addView(controller.popupPlusButton);
        controller.popupMinusButton = new Button(controller.host.activity);
        controller.popupMinusButton.setId(controller.secondId);
        controller.popupMinusButton.setBackgroundResource(R.drawable.long_0_jian);
        controller.popupMinusButton.setOnClickListener(new MinusClickListener(this));
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Each button sits to the right of the previous id. This is why the
        // ids must be distinct and set before the rules.
        params2.addRule(RelativeLayout.RIGHT_OF, controller.firstId);
        controller.popupMinusButton.setLayoutParams(params2);
        controller.popupContent.addView(controller.popupMinusButton);
        controller.popupStarButton = new Button(controller.host.activity);
        controller.popupStarButton.setId(controller.thirdId);
        controller.popupStarButton.setBackgroundResource(R.drawable.long_0_x);
        controller.popupStarButton.setOnClickListener(new StarClickListener(this));
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params3.addRule(RelativeLayout.RIGHT_OF, controller.secondId);
        controller.popupStarButton.setLayoutParams(params3);
        controller.popupContent.addView(controller.popupStarButton);
        controller.popupHashButton = new Button(controller.host.activity);
        controller.popupHashButton.setId(controller.fourthId);
        controller.popupHashButton.setBackgroundResource(R.drawable.long_0_jin);
        controller.popupHashButton.setOnClickListener(new HashKeyClickListener(this));
        RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params4.addRule(RelativeLayout.RIGHT_OF, controller.thirdId);
        controller.popupHashButton.setLayoutParams(params4);
        controller.popupContent.addView(controller.popupHashButton);
        controller.popupArrow = new ImageView(controller.host.activity);
        controller.popupArrow.setId(controller.fifthId);
        controller.popupArrow.setBackgroundResource(R.drawable.long_down);
        RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // CENTER_HORIZONTAL with -1 (TRUE) centres the arrow; BELOW puts it under the
        // minus button.
        params5.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        params5.addRule(RelativeLayout.BELOW, controller.secondId);
        controller.popupArrow.setLayoutParams(params5);
        controller.popupContent.addView(controller.popupArrow);
        controller.popupContainer.addView(controller.popupContent);
        controller.popup = new PopupWindow(controller.popupContainer, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Focusable lets the popup take focus while it is shown.
        controller.popup.setFocusable(true);
        // A colour of 0 is fully transparent, so only the button images show.
        controller.popup.setBackgroundDrawable(new ColorDrawable(0));
        RelativeLayout.LayoutParams params6 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        controller.popupContent.setLayoutParams(params6);
        // showAsDropDown places the popup below the anchor's bottom left corner; the offsets move
        // it left by half of (width + 16) and up by two key heights. Example: a 100 by 80 key
        // gives offsets -58 and -160, so the popup's top sits 80 px above the key's top.
        controller.popup.showAsDropDown(v, -(controller.zeroButton.getWidth() + 16) / 2, -controller.zeroButton.getHeight() * 2);
        controller.popup.update();
        // Returning false tells the framework the long press was not consumed.
        return false;
    }
}
