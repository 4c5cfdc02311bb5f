/*
 * Drives the letter index bar. A press vibrates briefly and highlights the bar, and release
 * restores its background. Each move maps the finger's height to one of 28 equal bands, scrolls
 * the list to that band's position and shows its label in a popup; the band equal to the number of
 * index views instead jumps to the last row and hides the popup. Every move reposts
 * page.touchListener on page.handler 500 ms out, so that task runs only after moving stops.
 */
package com.gexin.im.ui.newmsg;

import android.content.Context;
import android.os.Vibrator;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.gexin.im.R;

/**
 * 字母索引监听器
 */
class LetterIndexTouchListener implements View.OnTouchListener {

	final NewMsgPage page;
	/**
	 * Holds the last list position scrolled to; it is reset to -1 on each press so the first move
	 * always scrolls.
	 */
	int lastSection;

	LetterIndexTouchListener(NewMsgPage page) {
		this.page = page;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean consume = false;
		int action = event.getAction();
		int y0 = v.getHeight();
		switch (action) {
		
		// 按下时
		case MotionEvent.ACTION_DOWN:
			Vibrator vibrator = (Vibrator) (v.getContext()
					.getSystemService(Context.VIBRATOR_SERVICE));
			long[] patter = { 0, 50, 300 };
			vibrator.vibrate(patter, -1);
			v.setBackgroundResource(R.drawable.letter_index_bg_sel);
			lastSection = -1;
			consume = true;
			break;

		// 松开时
		case MotionEvent.ACTION_UP:
			v.setBackgroundResource(R.drawable.letter_index_bg);
			consume = true;
			break;

		// 移动时，需要展示字母浮层
		case MotionEvent.ACTION_MOVE:
			this.page.handler.removeCallbacks(this.page.touchListener);
			this.page.handler.postDelayed(this.page.touchListener, 500);
			float y = event.getY();
			if (y < 0 || y > y0)
				return consume;
			// On a 560 px bar, y = 100 gives band 100 * 28 / 560 = 5.
			int section = (int) (y * 28 / y0);
			if (section < 0)
				section = 0;

			if (section == this.page.indexViews.size()) {
				this.page.contactListView.setSelection(this.page.contactAdapter
						.getCount() - 1);
				this.page.indexShown = false;
				this.page.letterPopupText.setVisibility(View.GONE);
			} else {
				int position = ((LetterIndexView) this.page.indexViews.get(section)).position;
				// A letter whose position is still -1 does not scroll the list but still shows in
				// the popup.
				if (position >= 0) {
					if (position != lastSection) {
						this.page.contactListView.setSelectionFromTop(position, 0);
						lastSection = position;
					}
				}
				if (!this.page.indexShown) {
					this.page.indexShown = true;
					this.page.letterPopupText.setVisibility(View.VISIBLE);
				}
				if (section == 0) {
					this.page.letterPopupText.setTextSize(
							TypedValue.COMPLEX_UNIT_DIP, 30);
					this.page.letterPopupText.setText(this.page.oftenLabel);
				} else {
					this.page.letterPopupText.setTextSize(
							TypedValue.COMPLEX_UNIT_DIP, 40);
					this.page.letterPopupText.setText(((LetterIndexView) this.page.indexViews.get(section))
							.getText());
				}
			}
			break;
		}
		// Down and up return true; a move returns false.
		return consume;
	}
}
