/*
 * Tap handler for a message's resend control, chosen by kind and relation: kind 3 opens the
 * receipt dialog, relation 7 rebroadcasts command 15 and swaps the warning icon for a spinning
 * sending icon, and any other relation broadcasts command 30, possibly after a toast. Both
 * non-receipt paths clear the message's archived flag.
 */
package com.gexin.im.ui.chatcontents;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.gexin.im.R;
import im.gexin.talk.contact.Contact;
import im.gexin.talk.contact2.ResourceHolder;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ResendClickListener implements View.OnClickListener {
	final ChatItemView owner;
	final Context context;

	ResendClickListener(ChatItemView owner, Context context) {
		this.owner = owner;
		this.context = context;
	}

	public void onClick(View view) {
		if (owner.message.getKind() == 3) {
			owner.showReceiptDialog(context, owner.message);
		} else {
			if (owner.message.getRelation() == 7) {
				final Contact message = owner.message;
				Bundle bundle = new Bundle();
				bundle.putInt("cmd", 15);
				bundle.putInt("msgID", message.getSubType());
				bundle.putInt("cID", message.getSource());
				owner.adapter.page.activity.sendBundleBroadcast(bundle);
				owner.weakAlertImage.setVisibility(View.GONE);
				owner.sendingImage.setVisibility(View.VISIBLE);
				owner.sendingImage.startAnimation(owner.adapter.rotateAnimation);
			} else {
				// The toast appears only while the sendsmsweak count in the locale.gexin.im
				// preferences is below 3; this listener reads that count but never writes it.
				int sendSmsWeak = owner.adapter.page.activity.getSharedPreferences("locale.gexin.im", Context.MODE_MULTI_PROCESS).getInt("sendsmsweak", 0);
				if (sendSmsWeak < 3) {
					String sign = ":";
					String template = ResourceHolder.resources.getString(R.string.send_sms_again_weak);
					// The first ':' in the template is covered by the message_stop icon through an
					// ImageSpan; with no colon the text shows unchanged.
					Pattern p = Pattern.compile("(" + sign + ")");
					Matcher m = p.matcher(template);
					SpannableStringBuilder builder = new SpannableStringBuilder(template);
					if (m.find()) {
						ImageSpan span = new ImageSpan(owner.adapter.page.activity, R.drawable.message_stop);
						builder.setSpan(span, m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					Toast toast = Toast.makeText(owner.adapter.page.activity, (CharSequence) builder, Toast.LENGTH_LONG);
					// Offset by the top bar's height so the toast sits just below it.
					toast.setGravity(Gravity.TOP, 0, ResourceHolder.resources.getDrawable(R.drawable.topbar_normal).getIntrinsicHeight());
					toast.show();
				}
				owner.weakAlertImage.setImageResource(R.drawable.message_stop);
				Bundle bundle = new Bundle();
				bundle.putInt("cmd", 30);
				bundle.putInt("msgID", owner.message.getSubType());
				bundle.putInt("cID", owner.message.getSource());
				owner.adapter.page.activity.sendBundleBroadcast(bundle);
			}
			owner.message.archived = false;
		}
	}
}
