/*
 * Supplies drawables to Html parsing by reading each image source as a resource id.
 */
package com.gexin.im.ui.chatcontents;

import android.graphics.drawable.Drawable;
import android.text.Html;

import im.gexin.talk.contact2.ResourceHolder;

class EmojiImageGetter implements Html.ImageGetter {

	final ChatContentsPage page;

	EmojiImageGetter(ChatContentsPage page) {
		this.page = page;
	}

	@Override
	public Drawable getDrawable(String resource) {
		// The source must be a decimal integer; anything else throws NumberFormatException out of
		// getDrawable.
		int drawableid = Integer.parseInt(resource);
		Drawable drawable = ResourceHolder.resources.getDrawable(drawableid);
		// Bounds are set to the intrinsic size so the image takes its natural space in the text.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable
				.getIntrinsicHeight());
		return drawable;
	}
}
