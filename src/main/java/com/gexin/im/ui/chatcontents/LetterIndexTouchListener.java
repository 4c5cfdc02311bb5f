/*
 * Drives the contact picker's letter index strip: a press vibrates and highlights it, each drag
 * maps the finger's height to one of 27 cells, scrolls the list to that cell's row and shows its
 * letter in the popup, and a lift clears the highlight.
 */
package com.gexin.im.ui.chatcontents;

import android.content.Context;
import android.os.Vibrator;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.gexin.im.R;

class LetterIndexTouchListener implements View.OnTouchListener {
	final ContactPickerDialog owner;
	int lastIndex;

	LetterIndexTouchListener(ContactPickerDialog owner) {
		this.owner = owner;
	}

	public boolean onTouch(View v, MotionEvent event){
		boolean handled = false;
		final int action = event.getAction();
		final int height = v.getHeight();
		switch(action) {
		case MotionEvent.ACTION_DOWN:
			handled = true;
			Vibrator vibrator = (Vibrator) v.getContext().getSystemService(Context.VIBRATOR_SERVICE);
			long[] pattern = {0, 50, 300};
			vibrator.vibrate(pattern, -1);
			v.setBackgroundResource(R.drawable.letter_index_bg_sel);
			lastIndex = -1;
			break;
		case MotionEvent.ACTION_UP:
			handled = true;
			v.setBackgroundDrawable(null);
			break;
		case MotionEvent.ACTION_MOVE:
			// Reposting on each move restarts the delay, so touchHelper runs 500 ms after the last
			// move.
			owner.handler.removeCallbacks(owner.touchHelper);
			owner.handler.postDelayed(owner.touchHelper, 500);

			float y = event.getY();
			if (y < 0 || y > height) {
				break;
			}

			// A 540-pixel strip with y = 100 gives 100*27/540 = 5; y exactly at the bottom gives
			// 27, which the next check sends to the last row.
			int index = (int) (y*27/height);
			if (index < 0) {
				index = 0;
			}
			
			if (index == owner.indexCells.size()) {
				owner.contactList.setSelection(owner.adapter.getCount() - 1);
				owner.letterShown = false;
				owner.letterPopup.setVisibility(View.GONE);
				break;
			}
			
			int position = owner.indexCells.get(index).index;
			// A negative position marks a letter with no rows; a position equal to lastIndex skips
			// a rescroll.
			if (position >=0 && position != lastIndex) {
				owner.contactList.setSelectionFromTop(position, 0);
				lastIndex = position;
			}
			if (!owner.letterShown) {
				owner.letterShown = true;
				owner.letterPopup.setVisibility(View.VISIBLE);
			}
			owner.letterPopup.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 40);
			owner.letterPopup.setText(owner.indexCells.get(index).getText());
		}
		return handled;
	}
}
