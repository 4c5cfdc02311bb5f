/*
 * Key listener for existing email fields. It limits typed characters to those in the digits string
 * resource and reports a plain text input type, so the soft keyboard shows a text layout.
 */
package com.gexin.im.ui.setting.card;

import android.text.InputType;
import android.text.method.NumberKeyListener;

import com.gexin.im.R;
import im.gexin.talk.contact2.ResourceHolder;

class MyCardEmailKeyListener extends NumberKeyListener {

    final MyCardEditor parent;

    MyCardEmailKeyListener(MyCardEditor parent) {
        this.parent = parent;
    }

    @Override
    protected char[] getAcceptedChars() {
        // The accepted set is read from resources on every call, so changing that string changes
        // what can be typed.
        String content = ResourceHolder.resources
                .getString(R.string.digits);
        return content.toCharArray();
    }

    @Override
    public int getInputType() {
        return InputType.TYPE_CLASS_TEXT;
    }
}
