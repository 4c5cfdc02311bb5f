/*
 * Turns touches on the letter index bar into list jumps: pressing vibrates and highlights the bar,
 * dragging maps the finger's height to one of 27 slots and scrolls the contact list to that
 * letter's first row while showing the letter large in a popup, and lifting removes the highlight.
 * lastIndex stops repeated scrolls while the finger stays on one letter.
 */
package com.gexin.im.ui.contacts;

import android.content.Context;
import android.os.Vibrator;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.gexin.im.R;

class IndexTouchListener implements View.OnTouchListener {
    int lastIndex;
    final ContactGroupAdapter host;

    IndexTouchListener(ContactGroupAdapter adapter) {
        host = adapter;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        int viewHeight = v.getHeight();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                Vibrator vib = (Vibrator) v.getContext().getSystemService(Context.VIBRATOR_SERVICE);
                // Pattern {0, 50, 300}: no delay, 50 ms on, 300 ms off; -1 plays it once.
                vib.vibrate(new long[]{0, 50, 300}, -1);
                v.setBackgroundResource(R.drawable.letter_index_bg_sel);
                lastIndex = -1;
                return true;
            case MotionEvent.ACTION_UP:
                v.setBackgroundDrawable(null);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Each move reposts touchObserver, so it runs only once no move has come for 500
                // ms.
                host.handler.removeCallbacks(host.touchObserver);
                host.handler.postDelayed(host.touchObserver, 500);
                float pos = event.getY();
                if (pos < 0 || pos > viewHeight) {
                    return false;
                }
                // The index bar is split into 27 equal slots
                int idx = (int) (pos * 27 / viewHeight);
                if (idx < 0) {
                    idx = 0;
                }
                // A slot equal to the number of index views scrolls to the last row and hides the
                // letter popup; this path then falls through to default and returns false.
                if (idx == host.indexViews.size()) {
                    host.contactListView.setSelection(host.listAdapter.getCount() - 1);
                    host.indexShowing = false;
                    host.letterPopupView.setVisibility(View.GONE);
                } else {
                    IndexLetterView indexView = (IndexLetterView) host.indexViews.get(idx);
                    if (indexView.position >= 0 && indexView.position != lastIndex) {
                        lastIndex = indexView.position;
                        host.contactListView.setSelectionFromTop(indexView.position, 0);
                    }
                    if (!host.indexShowing) {
                        host.indexShowing = true;
                        host.letterPopupView.setVisibility(View.VISIBLE);
                    }
                    // The popup letter is 40 dp.
                    host.letterPopupView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 40.0f);
                    host.letterPopupView.setText(indexView.getText());
                    return false;
                }
            default:
                return false;
        }
    }
}
