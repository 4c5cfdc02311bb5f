/*
 * Tracks the height offered to this message box on each measure pass and, once it rises or falls
 * past AppConfig.keyboardResizeThreshold from a stored reference, reconfigures the owning
 * NewMsgPage. A rise brings back the voice button and the letter index. A fall hides the emoji
 * panel and the index, and shows the text send button. visibleFlag records which side was crossed
 * last.
 */
package com.gexin.im.ui.newmsg;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.gexin.im.ui.AppConfig;

import com.gexin.im.R;

public class KeyboardAwareEditText extends EditText {

	/**
	 * Starts true, is set true after a rise and false after a fall, and is read through
	 * isInputVisible and directly by NewMsgPage.updateContactIndex.
	 */
	boolean visibleFlag = true;

	private int baseHeight;

	final NewMsgPage page;

	public KeyboardAwareEditText(NewMsgPage page2, Context context) {
		super(context);
		page = page2;
	}

	@Override
	public void append(CharSequence text, int start, int end) {
		super.append(text, start, end);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int newHeight = View.MeasureSpec.getSize(heightMeasureSpec);

		// Zero means no reference has been stored yet, so the first measure stores its own height
		// and gets a delta of 0.
		if (baseHeight == 0) {
			baseHeight = newHeight;
		}

		int delta = newHeight - baseHeight;

		// Changes within AppConfig.keyboardResizeThreshold are ignored. The reference moves only when a
		// change goes past it, so small shifts are measured from it.
		if (delta > AppConfig.keyboardResizeThreshold) {
			// Voice mode applies only when the box is empty, no emoji panel or attachment is
			// present, and at most one distinct phone is left after splitting.
			if (getText().length() == 0
					&& !page.faceShown
					&& page.attachments.isEmpty()
					&& page.splitPhones(page.selectedPhones).size() <= 1) {
				page.messageEdit.setHint(page.editHintA);

				page.sendButton.setVisibility(View.GONE);
				page.talkSendButton.setVisibility(View.VISIBLE);
				page.talkSendButton.setEnabled(true);
				page.talkSendButton
						.setBackgroundResource(page.freeSend ? R.drawable.talksend_btn_free
								: R.drawable.talksend_btn_no_free);
				if (page.splitPhones(page.selectedPhones).size() != 1)
					page.talkSendButton.setEnabled(false);
			}
			baseHeight = newHeight;
			visibleFlag = true;
			if (page.indexEnabled) {
				page.contactIndexLayout.setVisibility(View.VISIBLE);
			}
		} else if (delta < -AppConfig.keyboardResizeThreshold) {
			page.faceLayout.setVisibility(View.GONE);
			page.faceShown = false;
			page.messageEdit.setHint(page.editHintA);

			page.talkSendButton.setVisibility(View.GONE);
			page.sendButton.setVisibility(View.VISIBLE);
			page.sendButton.setBackgroundResource(page.freeSend ? R.drawable.send_btn_free
					: R.drawable.send_btn_no_free);
			baseHeight = newHeight;
			visibleFlag = false;
			page.contactIndexLayout.setVisibility(View.GONE);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public boolean isInputVisible() {
		return visibleFlag;
	}
}
