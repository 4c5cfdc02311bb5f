/*
 * An EditText that detects the soft keyboard appearing or hiding from its own measured height. It
 * then rearranges the page's send and voice buttons and hints to match. onMeasure compares each
 * height spec with the last height that crossed the threshold, flips keyboardHidden, and finally
 * enables the send button only when there is text or the media bar is visible.
 */
package com.gexin.im.ui.chatcontents;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.gexin.im.R;
import com.gexin.im.ui.AppConfig;

public class KeyboardAwareEditText extends EditText {

	final ChatContentsPage page;
	private boolean keyboardHidden;
	/**
	 * The height recorded at the last change beyond the threshold, not at every measure. Small
	 * changes therefore add up until they pass it.
	 */
	private int lastHeight;

	public KeyboardAwareEditText(final ChatContentsPage page, final Context context) {
		super(context);
		this.page = page;
		keyboardHidden = true;
	}

	public boolean isKeyboardHidden() {
		return keyboardHidden;
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int newHeight = View.MeasureSpec.getSize(heightMeasureSpec);
		// The first measure seeds the baseline, so its offset is 0 and neither branch runs.
		if (lastHeight == 0) {
			lastHeight = newHeight;
		}
		final int offset = newHeight - lastHeight;
		// The field grew, so the keyboard went away. Example: last height 500, new height 800,
		// threshold 100 gives an offset of +300, which takes this branch.
		if (offset > AppConfig.keyboardResizeThreshold) {
			// The voice (talk) button replaces the send button only for an empty input with no
			// face panel, no pending bundles and an unblocked conversation. Otherwise the buttons
			// are left as they are.
			if (getText().length() == 0 && !page.faceLayoutShown && page.pendingBundles.isEmpty() && !page.currentConversation.isBlocked()) {
				page.inputEdit.setHint(R.string.edit_input_a);
				page.sendButton.setVisibility(View.GONE);
				page.talkSendButton.setVisibility(View.VISIBLE);
				page.talkSendButton.setBackgroundResource(((page.freeMode)?R.drawable.talksend_btn_free:R.drawable.talksend_btn_no_free));
				page.inputEdit.setHint((page.freeMode)?R.string.edit_input_a:R.string.edit_input_c);
			}
			lastHeight = newHeight;
			keyboardHidden = true;
		} else if (offset < -AppConfig.keyboardResizeThreshold) {
			page.faceLayout.setVisibility(View.GONE);
			page.faceLayoutShown = false;
			page.inputEdit.setHint(R.string.edit_input_c);
			page.talkSendButton.setVisibility(View.GONE);
			page.sendButton.setVisibility(View.VISIBLE);
			page.sendButton.setBackgroundResource(((page.freeMode)?R.drawable.send_btn_free:R.drawable.send_btn_no_free));
			page.inputEdit.setHint((page.freeMode)?R.string.edit_input_a:R.string.edit_input_c);
			lastHeight = newHeight;
			keyboardHidden = false;
		}
		
		if( page.inputEdit.getText().toString().length() == 0 && page.mmsBottomLayout.getVisibility() == View.GONE ) {
			page.sendButton.setEnabled( false );
		} else {
			page.sendButton.setEnabled( true );
		}

		// The layout changes above happen before the superclass measure, so this pass reflects
		// them.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
