/*
 * Turns touches on the letter index strip into list scrolling. Down vibrates and highlights the
 * strip. Move maps the finger's y to one of 28 rows, scrolls contactsList to that row's
 * LetterIndexItem position and shows the letterText overlay. Up clears the background. Each move
 * cancels and re-posts owner.observer on the owner's handler, so it runs only 500 ms after the
 * last move.
 */
package com.gexin.im.ui.contacts;

import android.content.Context;
import android.os.Vibrator;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.gexin.im.R;

class LetterIndexTouchListener implements View.OnTouchListener {
	/**
	 * Last list position scrolled to; reset on each down, so the first move with a valid position
	 * always scrolls, while further moves within the same row do not.
	 */
	int lastIndex;
	private final ContactsPage owner;

	LetterIndexTouchListener(ContactsPage contactsPage) {
		this.owner = contactsPage;
	}

	public boolean onTouch(View view, MotionEvent event) {
		boolean result = false;
		int action = event.getAction();
		int height = view.getHeight();
		int row = 0;

		switch (action) {
		default:
			return result;

		case MotionEvent.ACTION_DOWN:
			Vibrator vibrator = (Vibrator) view.getContext()
					.getSystemService(Context.VIBRATOR_SERVICE);
			// Pattern: wait 0 ms, vibrate 50 ms, pause 300 ms; repeat index -1 plays it once.
			vibrator.vibrate(new long[] { 0L, 50L, 200L + 100L }, -1);

			view.setBackgroundResource(R.drawable.letter_index_bg_sel);
			this.lastIndex = -1;
			result = true;
			return result;

		case MotionEvent.ACTION_MOVE:
			this.owner.handler
					.removeCallbacks(this.owner.observer);

			this.owner.handler.postDelayed(this.owner.observer,
					500L);

			float y = event.getY();

			// Moves above or below the strip are ignored; y equal to height still passes and maps
			// to row 28.
			if ((y < 0.0F) || (y > height)) {
				return result;
			}

			// the index strip is divided into 28 equal rows
			row = (int) (y * 28.0F / height);
			int index;

			if (row < 0) {
				index = 0;
			} else {
				index = row;
			}

			// A row equal to the number of items, such as row 28 at the bottom edge with 28 items,
			// jumps to the last list entry and hides the overlay.
			if (index == this.owner.indexViews.size()) {
				int last = this.owner.contactsAdapter
						.getCount() - 1;
				this.owner.contactsList.setSelection(last);
				this.owner.letterVisible = false;
				this.owner.letterText.setVisibility(View.GONE);
				return result;
			}

			int position = ((LetterIndexItem) this.owner.indexViews.get(
					index)).index;

			if ((position >= 0) && (position != this.lastIndex)) {
				this.owner.contactsList
						.setSelectionFromTop(position, 0);
				this.lastIndex = position;
			}

			if (!this.owner.letterVisible) {
				this.owner.letterVisible = true;
				this.owner.letterText.setVisibility(View.VISIBLE);
			}

			// Row 0 shows oftenText at 30 dip instead of the item's own text.
			if (index != 0) {
				this.owner.letterText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 40.0F);
				this.owner.letterText
						.setText(((LetterIndexItem) this.owner.indexViews.get(
								index)).getText());
				return result;
			}

			this.owner.letterText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30.0F);
			this.owner.letterText.setText(this.owner.oftenText);
			return result;
		// Up falls through to the line after the switch, which clears the strip background; any
		// other action, cancel included, returns false without clearing it.
		case MotionEvent.ACTION_UP:
		}
		view.setBackgroundDrawable(null);
		return result;
	}
}
