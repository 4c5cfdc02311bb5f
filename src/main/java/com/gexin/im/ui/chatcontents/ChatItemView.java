/*
 * Renders one row of a chat list and handles taps on it. The row's inflated child views are kept
 * in fields so a recycled row can be bound again. createView must run first: it sizes text,
 * inflates the row layout, caches every child view and registers this object as their click and
 * long-click listener. bindItem then shows one bubble variant chosen by message kind and relation,
 * hides the rest, and sets the status icons. onClick and onLongClick act on the message from the
 * last bindItem: they open media, start or stop audio, show the receipt dialog, send broadcast
 * commands through the page's activity, or build the popup menu. The dialogs, popup window, list
 * view and spinner animation live on the shared MessageAdapter, so every row reuses and replaces
 * the same instances.
 */
package com.gexin.im.ui.chatcontents;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.gexin.im.R;
import com.gexin.im.ui.AppConfig;
import com.gexin.im.ui.DialogHelper;
import com.gexin.im.util.DateInfo;
import im.gexin.talk.contact.Contact;
import im.gexin.talk.contact.Request;
import im.gexin.talk.contact2.ResourceHolder;
import im.gexin.talk.task2.MmsTextCodec;
import im.gexin.talk.media.AudioPart;
import im.gexin.talk.media.ImagePart;
import im.gexin.talk.media.MediaPart;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.Locale;

/**
 * One object listens for clicks on most child views of its row, so the handlers branch on the
 * bound message's kind rather than on which view was tapped.
 */
class ChatItemView implements View.OnClickListener, View.OnLongClickListener {
	/**
	 * Rebuilt on every showReceiptDialog call, with the message's label list as its items.
	 */
	private MultiChoiceAdapter receiptAdapter;
	/**
	 * Single-recipient form with no phone array; onClick uses it for kind 5 rows with childMsgID
	 * true.
	 */
	private void sendCommand(int cID, int msgID, String phone, boolean childMsgID) {
		this.sendCommandWithPhones(cID, msgID, phone, childMsgID, null);
	}
	
	/**
	 * Packs a command-40 bundle and passes it to the page's activity for broadcast. cID, msgID,
	 * cmd and childMsgID are always present. The phone and phones keys are put only when non-null,
	 * so a receiver finds them absent rather than null.
	 */
	private void sendCommandWithPhones(int cID, int msgID, String phone, boolean childMsgID, String[] phones) {
		Bundle extras = new Bundle();
		extras.putInt("cID", cID);
		extras.putInt("msgID", msgID);
		extras.putInt("cmd", 40);
		if (phone != null) {
			extras.putString("phone", phone);
		}
		extras.putBoolean("childMsgID", childMsgID);
		if (phones != null) {
			extras.putStringArray("phones", phones);
		}
		adapter.page.activity.sendBundleBroadcast(extras);
	}
	
	/**
	 * Sends the same command-40 bundle to several recipients: the single phone key is left out and
	 * childMsgID is false.
	 */
	void sendCommandToPhones(int cID, int msgID, String[] phones) {
		this.sendCommandWithPhones(cID, msgID, null, false, phones);
	}

	/**
	 * Fills this row from m, which sits at position in adapter.items; it must follow createView,
	 * because every view field it touches is set there. Rows are reused across messages, so each
	 * branch sets visibility on every sibling it might have shown for an earlier message. Some
	 * branches return early, which skips the status and multi-count sections at the end.
	 */
	void bindItem(Context context, final Contact m, int position) {
		this.context = context;
		this.message = m;
		long ts = m.getUpdateTime();
		DateInfo di = new DateInfo();
		// Runs before the per-kind switch so the audio branches' fixed widths override the general
		// max width and are not overwritten by it. It also dismisses any open popup menu.
		this.refreshMaxWidths();
		if (position == 0) {// 第一条信息，正常显示时间
			dateDivideLayoutTop.setVisibility(View.VISIBLE);
			popoDateDivideTop.setText(di.formatDateTimeMinutes(ts));

		} else {
			// A gap over 300000 ms from the previous item shows the divider. For example, previous
			// 10:00:00 and this 10:05:01 give 301000 ms, so it shows. A gap of exactly five
			// minutes, or a null previous item, hides it.
			Contact prevItem = (Contact) adapter.items.get(position - 1);
			if (prevItem != null
					&& (ts - prevItem.getUpdateTime()) > 5 * 60 * 1000) {
				// 隔5分钟显示时间
				dateDivideLayoutTop.setVisibility(View.VISIBLE);
				popoDateDivideTop.setText(di.formatDateTimeMinutes(ts));

			} else {
				dateDivideLayoutTop.setVisibility(View.GONE);
			}

		}

		// Kind chooses the bubble family: 0, 1 and 3 are text, 2 is media, 4 shows nothing, 5 is a
		// prompt built from send_receipt_msg, 6 is an image card with two text lines, and any
		// other kind is hidden.
		switch (m.getKind()) {
		case 0:
		case 1:
		case 3: {
			// The card views are hidden first, because kind 6 shows them and a reused row may
			// still have them visible.
			leftTbLayout.setVisibility(View.GONE);
			leftTbImage.setVisibility(View.GONE);
			leftTbTopText.setVisibility(View.GONE);
			leftTbBottomText.setVisibility(View.GONE);
			leftTbShadow.setVisibility(View.GONE);
			leftLayout.setVisibility(View.GONE);
			rightLayout.setVisibility(View.GONE);
			String txt;
			// The text body comes from getUuid; null becomes an empty string so buildSpannable
			// always receives text.
			txt = m.getUuid();
			if (txt == null) {
				txt = "";
			}	
			// Relation 3 puts the bubble on the left; every other relation puts it on the right.
			if (m.getRelation() == 3) {
				leftLayout.setVisibility(View.VISIBLE);
				leftSmsLayout.setVisibility(View.VISIBLE);
				leftSmsShadow.setVisibility(View.VISIBLE);
				leftMmsLayout.setVisibility(View.GONE);
				leftMmsShadow.setVisibility(View.GONE);
				leftMmsPicLayout.setVisibility(View.GONE);
				leftMmsPicShadow.setVisibility(View.GONE);
				leftMmsAudioLayout.setVisibility(View.GONE);
				leftMmsAudioShadow.setVisibility(View.GONE);
				leftMmsPicImage.setVisibility(View.GONE);
				leftMmsPicImage.setImageBitmap(null);
				leftMmsPicImageBg.setVisibility(View.GONE);
				CharSequence sp2 = SmileyManager.getInstance().replaceWithSmileys(
						adapter.buildSpannable(context, txt, false));
				leftSmsText.setText(sp2);
				leftTime.setText("");

			} else {
				rightLayout.setVisibility(View.VISIBLE);
				rightSmsLayout.setVisibility(View.VISIBLE);
				rightSmsShadow.setVisibility(View.VISIBLE);
				rightMmsLayout.setVisibility(View.GONE);
				rightMmsShadow.setVisibility(View.GONE);
				rightMmsPicLayout.setVisibility(View.GONE);
				rightMmsPicShadow.setVisibility(View.GONE);
				rightMmsAudioLayout.setVisibility(View.GONE);
				rightMmsAudioShadow.setVisibility(View.GONE);
				rightMmsPicImage.setVisibility(View.GONE);
				rightMmsPicImage.setImageBitmap(null);
				rightMmsPicImageBg.setVisibility(View.GONE);
				freeImage.setVisibility(View.GONE);
				// The alternate background is used when checkReady is true, or when the current
				// conversation is online and unsent and the relation isn't 2. Only this text
				// branch also tests isOnline; the media branches below test isUnsent alone.
				if (m.checkReady() || (adapter.page.currentConversation.isOnline() && adapter.page.currentConversation.isUnsent() && m.getRelation() != 2)) {
					// A new state list is built on each bind so the background follows this
					// message rather than the one the reused row showed before. Its two entries
					// are the disabled state and the pressed state.
					StateListDrawable rb = new StateListDrawable();
					rb.addState(new int[] { -android.R.attr.state_enabled },
							ResourceHolder.resources.getDrawable(
									R.drawable.popo_right_gexin));
					rb.addState(new int[] { android.R.attr.state_pressed },
							ResourceHolder.resources.getDrawable(
									R.drawable.popo_right_gexin_sel));

					rightSmsLayout.setBackgroundDrawable(rb);
				} else {

					StateListDrawable rb = new StateListDrawable();
					rb.addState(new int[] { -android.R.attr.state_enabled },
							ResourceHolder.resources.getDrawable(
									R.drawable.popo_right));
					rb.addState(new int[] { android.R.attr.state_pressed },
							ResourceHolder.resources.getDrawable(
									R.drawable.popo_right_sel));

					rightSmsLayout.setBackgroundDrawable(rb);
				}
				CharSequence sp2 = SmileyManager.getInstance().replaceWithSmileys(
						adapter.buildSpannable(context, txt, false));
				rightSmsText.setText(sp2);
				rightTime.setText("");
			}
			break;
		}
		// t is the message's request. Only a retry count of 1 leads to per-media rendering; any
		// other count shows the summary bubble.
		case 2: {
			Request t = m.fetchTask();

			leftTbLayout.setVisibility(View.GONE);
			leftTbImage.setVisibility(View.GONE);
			leftTbTopText.setVisibility(View.GONE);
			leftTbBottomText.setVisibility(View.GONE);
			leftTbShadow.setVisibility(View.GONE);
			// With no request and error code 23, nothing else in this case runs. The side layouts
			// keep whatever visibility the reused row had, while the status and count sections
			// after the switch still run.
			if (t == null && m.getErrorCode() == 23) {
				break;
			}
			if (m.getRelation() == 3) {
				leftLayout.setVisibility(View.VISIBLE);
				rightLayout.setVisibility(View.GONE);
				leftSmsLayout.setVisibility(View.GONE);
				leftSmsShadow.setVisibility(View.GONE);
				leftMmsPicImage.setVisibility(View.GONE);
				leftMmsPicImage.setImageBitmap(null);
				leftMmsPicImageBg.setVisibility(View.GONE);
				// An unset subtype on the left shows the page's speakingText in a fixed blue and
				// returns, so the status icons and multi-count below are not updated for this row.
				if (m.isSubTypeUnset()) {
					leftMmsLayout.setVisibility(View.VISIBLE);
					leftMmsShadow.setVisibility(View.VISIBLE);
					leftMmsPicLayout.setVisibility(View.GONE);
					leftMmsPicShadow.setVisibility(View.GONE);
					leftMmsAudioLayout.setVisibility(View.GONE);
					leftMmsAudioShadow.setVisibility(View.GONE);
					leftMmsText.setText(adapter.page.speakingText);
					leftMmsText.setTextColor(0xff2a78c1);
					leftMmsClickText.setVisibility(View.GONE);
					return;
				}
				// Restores the normal text colour, because the placeholder branch above may have
				// left this reused view blue.
				leftMmsText.setTextColor(ResourceHolder.resources.getColorStateList(R.drawable.color_popo_left_text));
				// The error code chooses the left-side state: 22 or 3 renders the content, 23 or 4
				// offers a download link, and anything else shows the downloading label.
				int errcode = m.getErrorCode();
				switch (errcode) {
				case 22:
				case 3: {
					// With retry count 1, media type 2 renders an image, type 3 an audio clip, and
					// any other type hides every left media bubble.
					if (t.getRetryCount() == 1) {
						MediaPart mp2 = t.getCallback();
						if (mp2.getType() == 2) {
							leftMmsLayout.setVisibility(View.GONE);
							leftMmsShadow.setVisibility(View.GONE);
							leftMmsPicLayout.setVisibility(View.VISIBLE);
							leftMmsPicShadow.setVisibility(View.VISIBLE);
							leftMmsAudioLayout.setVisibility(View.GONE);
							leftMmsAudioShadow.setVisibility(View.GONE);
							leftMmsPicImage.setVisibility(View.VISIBLE);
							leftMmsPicImageBg.setVisibility(View.VISIBLE);
							String imgPath = ((ImagePart) mp2).getPath();
							// The caption is the request's log text, trimmed, passed to
							// buildSpannable with true and then run through the smiley replacer.
							String content = t.getLog();
							content = content.trim();
							CharSequence sp = SmileyManager.getInstance()
									.replaceWithSmileys(adapter.buildSpannable(
											context, content, true));
							Drawable dr = null;

							if (imgPath != null) {
								// Loads the picture with -1, -1 and 355 as its size arguments. The
								// image card below passes 303, 303, 0 and the viewer in onClick
								// passes 0, 0, 0.
								dr = new BitmapDrawable(
										context.getResources(),
										adapter.page.loadScaledBitmap(imgPath,
												-1, -1, 355));
							}
							// A BitmapDrawable built over a null bitmap reports -1 for its
							// intrinsic size. This check therefore catches a failed loadScaledBitmap and
							// shows the default photo instead.
							if (dr != null
									&& dr.getIntrinsicWidth() != -1
									&& dr.getIntrinsicHeight() != -1) {
								leftMmsPicText.setText(sp);
								leftMmsPicImage.setImageDrawable(dr);
							} else {
								leftMmsPicText.setText(sp);
								leftMmsPicImage.setImageDrawable(ResourceHolder.resources
										.getDrawable(R.drawable.default_photo));
							}

						} else if (mp2.getType() == 3) {
							leftMmsLayout.setVisibility(View.GONE);
							leftMmsShadow.setVisibility(View.GONE);
							leftMmsPicLayout.setVisibility(View.GONE);
							leftMmsPicShadow.setVisibility(View.GONE);
							leftMmsAudioLayout
									.setVisibility(View.VISIBLE);
							leftMmsAudioShadow
									.setVisibility(View.VISIBLE);
							String path = ((AudioPart) mp2).getPath();
							// sensorState holds the subtype of the clip now playing, so a match
							// shows the looping play animation instead of the still speaker icon.
							// Any failure loading or casting the drawable is swallowed, and the
							// icon keeps its previous image.
							if (adapter.page.sensorState == m.getSubType()) {
								try {
									AnimationDrawable animationDrawable = (AnimationDrawable) ResourceHolder.resources
											.getDrawable(R.anim.left_play);
									leftMmsAudioImage
											.setImageDrawable(animationDrawable);
									// start has no effect on an AnimationDrawable that is already
									// running, so it is stopped first to restart the cycle from
									// the first frame.
									if (animationDrawable.isRunning()) {
										animationDrawable.stop();
									}
									animationDrawable.start();
								} catch (Exception e) {

								}
							} else {
								// An idle left clip shows one of two speaker images, chosen by
								// isFavorite.
								if (!m.isFavorite())
									leftMmsAudioImage
											.setImageResource(R.drawable.speaker_left01);
								else
									leftMmsAudioImage
											.setImageResource(R.drawable.speaker_left02);
							}
							// getAudioDuration returns text such as 6.5, which parseDouble reads
							// back. A file that fails to open yields 0.0, so the bubble gets the
							// narrowest width.
							String duration = getAudioDuration(path);
							String url = ((AudioPart) mp2)
									.resolveUrl(m.getNumber());
							double sound = Double.parseDouble(duration);
							// Bubble width grows with clip length in steps of 7% of displayWidth:
							// under 3 s gives 17%, 3–5 gives 24%, 5–8 gives 31%, 8–12 gives 38%,
							// 12–15 gives 45%, 15–20 gives 52%, and 20 or more gives 59%. For
							// example, displayWidth 480 and 6.5 s give (int)(480*0.31) = 148.
							if (sound < 3.0) {
								leftMmsAudioText
										.setMaxWidth((int) (AppConfig.displayWidth * 0.17));
								leftMmsAudioText
										.setWidth((int) (AppConfig.displayWidth * 0.17));
							} else if (sound < 5.0 && sound >= 3.0) {
								leftMmsAudioText
										.setMaxWidth((int) (AppConfig.displayWidth * 0.24));
								leftMmsAudioText
										.setWidth((int) (AppConfig.displayWidth * 0.24));
							} else if (sound < 8.0 && sound >= 5.0) {
								leftMmsAudioText
										.setMaxWidth((int) (AppConfig.displayWidth * 0.31));
								leftMmsAudioText
										.setWidth((int) (AppConfig.displayWidth * 0.31));
							} else if (sound < 12.0 && sound >= 8.0) {
								leftMmsAudioText
										.setMaxWidth((int) (AppConfig.displayWidth * 0.38));
								leftMmsAudioText
										.setWidth((int) (AppConfig.displayWidth * 0.38));
							} else if (sound < 15.0 && sound >= 12.0) {
								leftMmsAudioText
										.setMaxWidth((int) (AppConfig.displayWidth * 0.45));
								leftMmsAudioText
										.setWidth((int) (AppConfig.displayWidth * 0.45));
							} else if (sound < 20.0 && sound >= 15.0) {
								leftMmsAudioText
										.setMaxWidth((int) (AppConfig.displayWidth * 0.52));
								leftMmsAudioText
										.setWidth((int) (AppConfig.displayWidth * 0.52));
							} else if (sound >= 20.0) {
								leftMmsAudioText
										.setMaxWidth((int) (AppConfig.displayWidth * 0.59));
								leftMmsAudioText
										.setWidth((int) (AppConfig.displayWidth * 0.59));
							}

							// A null or blank url makes the label the duration followed by a
							// double-quote mark. For example, 6.5 seconds shows as 6.5 with the
							// mark appended.
							if (url == null || url.trim().length() == 0) {
								url = String.valueOf(sound)
										.concat("\"");
							}
							leftMmsAudioText.setText(url);
						} else {
							leftMmsLayout.setVisibility(View.GONE);
							leftMmsShadow.setVisibility(View.GONE);
							leftMmsPicLayout.setVisibility(View.GONE);
							leftMmsPicShadow.setVisibility(View.GONE);
							leftMmsAudioLayout.setVisibility(View.GONE);
							leftMmsAudioShadow.setVisibility(View.GONE);
						}
					} else {
						// Other retry counts show the summary bubble: the signature with smileys,
						// or the mms string when the signature is null or empty, plus a tappable
						// second line.
						leftMmsLayout.setVisibility(View.VISIBLE);
						leftMmsShadow.setVisibility(View.VISIBLE);
						leftMmsPicLayout.setVisibility(View.GONE);
						leftMmsPicShadow.setVisibility(View.GONE);
						leftMmsAudioLayout.setVisibility(View.GONE);
						leftMmsAudioShadow.setVisibility(View.GONE);
						CharSequence sp = SmileyManager.getInstance()
								.replaceWithSmileys(m.getSignature());
						leftMmsText.setText(sp == null || sp.length() == 0
								? ResourceHolder.resources.getString(R.string.mms) : sp);

						// The second line joins the page's clickToViewText in blue with an inline
						// image and the size that formatFileSize gives for getUnreadCount. The
						// image tag is resolved through adapter.page.imageGetter.
						SpannableStringBuilder fs = new SpannableStringBuilder(
								Html.fromHtml("<font size=18  color=#0089fe>"
										+ adapter.page.clickToViewText
										+ "</font>  "));
						fs.append(Html.fromHtml(
								"<img src='2130837974"
										+ "'/>  ".concat(DialogHelper.formatFileSize(
												m.getUnreadCount(), false)),
								adapter.page.imageGetter, null));
						leftMmsClickText.setText(fs);
						leftMmsClickText.setVisibility(View.VISIBLE);
					}

				}
					break;
				case 23:
				case 4: {
					leftMmsLayout.setVisibility(View.VISIBLE);
					leftMmsShadow.setVisibility(View.VISIBLE);
					leftMmsPicLayout.setVisibility(View.GONE);
					leftMmsPicShadow.setVisibility(View.GONE);
					leftMmsAudioLayout.setVisibility(View.GONE);
					leftMmsAudioShadow.setVisibility(View.GONE);
					// Underlined blue text asking the user to download. A tap reaches onClick,
					// which broadcasts command 26 when the request is null and the error code is
					// 23 or 4.
					leftMmsText.setText(Html.fromHtml("<u><font color=#0000FF>"
							+ adapter.page.clickToDownloadText + "</font></u>"));
					leftMmsLayout
							.setOnClickListener(ChatItemView.this);
				}
					break;
				default: {
					leftMmsLayout.setVisibility(View.VISIBLE);
					leftMmsShadow.setVisibility(View.VISIBLE);
					leftMmsPicLayout.setVisibility(View.GONE);
					leftMmsPicShadow.setVisibility(View.GONE);
					leftMmsAudioLayout.setVisibility(View.GONE);
					leftMmsAudioShadow.setVisibility(View.GONE);
					leftMmsText.setText(Html.fromHtml("<u><font color=#0000FF>["
							+ ResourceHolder.resources.getString(
									R.string.downloading)
							+ "]</font></u>"));
				}
					break;
				}
				// Both side time labels are cleared during binding; in this class a time appears
				// only in the date divider.
				leftTime.setText("");
				break;
			}
			// Right-side media: from here on the message's relation is not 3.
			rightLayout.setVisibility(View.VISIBLE);
			leftLayout.setVisibility(View.GONE);
			rightSmsLayout.setVisibility(View.GONE);
			rightSmsShadow.setVisibility(View.GONE);
			rightMmsPicImage.setVisibility(View.GONE);
			rightMmsPicImage.setImageBitmap(null);
			rightMmsPicImageBg.setVisibility(View.GONE);
			freeImage.setVisibility(View.GONE);

			// A right message with unset subtype whose preview equals the mms_audio string is a
			// recording in progress. It shows recordingText, a spinning sending icon and a width
			// cap of 35% of displayWidth, which is 168 at width 480. It then returns before the
			// status section.
			if (m.isSubTypeUnset() && m.getPreview().equals(
					ResourceHolder.resources.getString(
							R.string.mms_audio))) {
				rightMmsAudioLayout
						.setBackgroundResource(R.drawable.popo_right_gexin);
				rightMmsAudioLayout.setVisibility(View.VISIBLE);
				rightMmsAudioShadow.setVisibility(View.VISIBLE);
				rightMmsLayout.setVisibility(View.GONE);
				rightMmsShadow.setVisibility(View.GONE);
				rightMmsPicLayout.setVisibility(View.GONE);
				rightMmsPicShadow.setVisibility(View.GONE);
				rightStateLayout.setVisibility(View.VISIBLE);
				sendingImage.setVisibility(View.VISIBLE);
				sendingImage.startAnimation(adapter.rotateAnimation);
				weakAlertImage.setVisibility(View.GONE);
				msgStateImage.setVisibility(View.GONE);
				rightMmsAudioText
						.setMaxWidth((int) (AppConfig.displayWidth * 0.35));
				rightMmsAudioText
				.setText(adapter.page.recordingText);
				rightMmsAudioImage.setVisibility(View.VISIBLE);
				freeImage.setVisibility(View.GONE);
				return;
			}
			// Without a request nothing more is drawn on the right, but the status section still
			// runs.
			if (t == null) {
				break;
			}
			// Mirrors the left branch, with the background rule below added and the caption
			// allowed to wrap.
			if (t.getRetryCount() == 1) {
				MediaPart mp1 = t.getCallback();
				if (mp1.getType() == 2) {
					rightMmsPicLayout.setVisibility(View.VISIBLE);
					rightMmsPicShadow.setVisibility(View.VISIBLE);
					rightMmsLayout.setVisibility(View.GONE);
					rightMmsShadow.setVisibility(View.GONE);
					rightMmsAudioLayout.setVisibility(View.GONE);
					rightMmsAudioShadow.setVisibility(View.GONE);
					rightMmsPicImage.setVisibility(View.VISIBLE);
					rightMmsPicImageBg.setVisibility(View.VISIBLE);
					String imgPath = ((ImagePart) mp1).getPath();
					String content = t.getLog();
					content = content.trim();
					CharSequence sp = SmileyManager.getInstance()
							.replaceWithSmileys(adapter.buildSpannable(context,
									content, true));

					Drawable dr = null;

					if (imgPath != null) {
						dr = new BitmapDrawable(context.getResources(),
								adapter.page.loadScaledBitmap(imgPath, -1,
										-1, 355));
					}
					if (dr != null && dr.getIntrinsicWidth() != -1
							&& dr.getIntrinsicHeight() != -1) {
						rightMmsPicText.setText(sp);
						// A false single-line setting and a null ellipsize let the caption wrap to
						// its full length instead of being cut.
						rightMmsPicText.setSingleLine(false);
						rightMmsPicText.setEllipsize(null);
						rightMmsPicImage.setImageDrawable(dr);
					} else {
						rightMmsPicText.setText(sp);
						rightMmsPicText.setSingleLine(false);
						rightMmsPicText.setEllipsize(null);
						rightMmsPicImage.setImageDrawable(ResourceHolder.resources
								.getDrawable(R.drawable.default_photo));
					}
					// Same background rule as the text bubble, but without the isOnline test.
					if (m.checkReady() || (adapter.page.currentConversation.isUnsent() && m.getRelation() != 2)) {
						StateListDrawable rb = new StateListDrawable();
						rb.addState(
								new int[] { -android.R.attr.state_enabled },
								ResourceHolder.resources
										.getDrawable(
												R.drawable.popo_right_gexin));
						rb.addState(
								new int[] { android.R.attr.state_pressed },
								ResourceHolder.resources
										.getDrawable(
												R.drawable.popo_right_gexin_sel));

						rightMmsPicLayout.setBackgroundDrawable(rb);
					} else {
						StateListDrawable rb = new StateListDrawable();
						rb.addState(
								new int[] { -android.R.attr.state_enabled },
								ResourceHolder.resources
										.getDrawable(
												R.drawable.popo_right));
						rb.addState(
								new int[] { android.R.attr.state_pressed },
								ResourceHolder.resources
										.getDrawable(
												R.drawable.popo_right_sel));

						rightMmsPicLayout.setBackgroundDrawable(rb);
					}
				} else if (mp1.getType() == 3) {
					rightMmsAudioLayout.setVisibility(View.VISIBLE);
					rightMmsAudioShadow.setVisibility(View.VISIBLE);
					rightMmsLayout.setVisibility(View.GONE);
					rightMmsShadow.setVisibility(View.GONE);
					rightMmsPicLayout.setVisibility(View.GONE);
					rightMmsPicShadow.setVisibility(View.GONE);

					String path = ((AudioPart) mp1).getPath();
					if (adapter.page.sensorState == m.getSubType()) {
						try {
							AnimationDrawable animationDrawable = (AnimationDrawable) ResourceHolder.resources
									.getDrawable(R.anim.right_play);
							rightMmsAudioImage
									.setImageDrawable(animationDrawable);
							if (animationDrawable.isRunning()) {
								animationDrawable.stop();
							}
							animationDrawable.start();
						} catch (Exception e) {

						}
					} else {
						// An idle right clip always shows the same speaker image, unlike the left
						// side's isFavorite choice.
						rightMmsAudioImage
								.setImageResource(R.drawable.speaker_right02);
					}
					if (m.checkReady() || (adapter.page.currentConversation.isUnsent() && m.getRelation() != 2)) {
						StateListDrawable rb = new StateListDrawable();
						rb.addState(
								new int[] { -android.R.attr.state_enabled },
								ResourceHolder.resources
										.getDrawable(
												R.drawable.popo_right_gexin));
						rb.addState(
								new int[] { android.R.attr.state_pressed },
								ResourceHolder.resources
										.getDrawable(
												R.drawable.popo_right_gexin_sel));

						rightMmsAudioLayout
								.setBackgroundDrawable(rb);
					} else {
						StateListDrawable rb = new StateListDrawable();
						rb.addState(
								new int[] { -android.R.attr.state_enabled },
								ResourceHolder.resources
										.getDrawable(
												R.drawable.popo_right));
						rb.addState(
								new int[] { android.R.attr.state_pressed },
								ResourceHolder.resources
										.getDrawable(
												R.drawable.popo_right_sel));

						rightMmsAudioLayout
								.setBackgroundDrawable(rb);
					}
					String duration = getAudioDuration(path);
					String url = ((AudioPart) mp1).resolveUrl(m
							.getNumber());
					double sound = Double.parseDouble(duration);
					// The right-side steps are narrower than the left ones, at 10, 15, 20, 25, 30,
					// 35 and 40% of displayWidth. For example, displayWidth 480 and 6.5 s give
					// (int)(480*0.2) = 96.
					if (sound < 3.0) {
						rightMmsAudioText
								.setMaxWidth((int) (AppConfig.displayWidth * 0.1));
						rightMmsAudioText
						.setWidth((int) (AppConfig.displayWidth * 0.1));
					} else if (sound < 5.0 && sound >= 3.0) {
						rightMmsAudioText
								.setMaxWidth((int) (AppConfig.displayWidth * 0.15));
						rightMmsAudioText
						.setWidth((int) (AppConfig.displayWidth * 0.15));
					} else if (sound < 8.0 && sound >= 5.0) {
						rightMmsAudioText
								.setMaxWidth((int) (AppConfig.displayWidth * 0.2));
						rightMmsAudioText
						.setWidth((int) (AppConfig.displayWidth * 0.2));
					} else if (sound < 12.0 && sound >= 8.0) {
						rightMmsAudioText
								.setMaxWidth((int) (AppConfig.displayWidth * 0.25));
						rightMmsAudioText
						.setWidth((int) (AppConfig.displayWidth * 0.25));
					} else if (sound < 15.0 && sound >= 12.0) {
						rightMmsAudioText
								.setMaxWidth((int) (AppConfig.displayWidth * 0.3));
						rightMmsAudioText
						.setWidth((int) (AppConfig.displayWidth * 0.3));
					} else if (sound < 20.0 && sound >= 15.0) {
						rightMmsAudioText
								.setMaxWidth((int) (AppConfig.displayWidth * 0.35));
						rightMmsAudioText
						.setWidth((int) (AppConfig.displayWidth * 0.35));
					} else if (sound >= 20.0) {
						rightMmsAudioText
								.setMaxWidth((int) (AppConfig.displayWidth * 0.4));
						rightMmsAudioText
						.setWidth((int) (AppConfig.displayWidth * 0.4));
					}
					// Same fallback as the left side: the duration plus a double-quote mark when
					// url is null or blank.
					if (url == null || url.trim().length() == 0) {
						url = String.valueOf(sound).concat("\"");
					}
					rightMmsAudioText.setText(url);
				} else {
					// Unknown media types hide every right bubble.
					rightMmsLayout.setVisibility(View.GONE);
					rightMmsShadow.setVisibility(View.GONE);
					rightMmsAudioLayout.setVisibility(View.GONE);
					rightMmsAudioShadow.setVisibility(View.GONE);
					rightMmsPicLayout.setVisibility(View.GONE);
					rightMmsPicShadow.setVisibility(View.GONE);
				}
			} else {
				// Retry counts other than 1 show the summary bubble with the same signature
				// fallback and click line as the left side.
				rightMmsPicLayout.setVisibility(View.GONE);
				rightMmsPicShadow.setVisibility(View.GONE);
				rightMmsLayout.setVisibility(View.VISIBLE);
				rightMmsShadow.setVisibility(View.VISIBLE);
				if (m.checkReady() || (adapter.page.currentConversation.isUnsent() && m.getRelation() != 2)) {
					StateListDrawable rb = new StateListDrawable();
					rb.addState(
							new int[] { -android.R.attr.state_enabled },
							ResourceHolder.resources.getDrawable(
									R.drawable.popo_right_gexin));
					rb.addState(
							new int[] { android.R.attr.state_pressed },
							ResourceHolder.resources.getDrawable(
									R.drawable.popo_right_gexin_sel));

					rightMmsLayout.setBackgroundDrawable(rb);
				} else {
					StateListDrawable rb = new StateListDrawable();
					rb.addState(
							new int[] { -android.R.attr.state_enabled },
							ResourceHolder.resources.getDrawable(
									R.drawable.popo_right));
					rb.addState(new int[] { android.R.attr.state_pressed },
							ResourceHolder.resources.getDrawable(
									R.drawable.popo_right_sel));

					rightMmsLayout.setBackgroundDrawable(rb);
				}
				rightMmsAudioLayout.setVisibility(View.GONE);
				rightMmsAudioShadow.setVisibility(View.GONE);
				rightMmsPicImage.setVisibility(View.GONE);
				rightMmsPicImageBg.setVisibility(View.GONE);
				CharSequence sp = SmileyManager.getInstance()
						.replaceWithSmileys(m.getSignature());

				rightMmsText.setText(sp == null || sp.length() == 0
						? ResourceHolder.resources.getString(R.string.mms) : sp);
				SpannableStringBuilder fs = new SpannableStringBuilder(
						Html.fromHtml("<font size=18  color=#0089fe>"
								+ adapter.page.clickToViewText
								+ "</font>  "));
				fs.append(Html.fromHtml(
						"<img src='2130837974"
								+ "'/>  ".concat(DialogHelper.formatFileSize(
										m.getUnreadCount(), false)),
						adapter.page.imageGetter, null));
				rightMmsClickText.setText(fs);
			}
			rightTime.setText("");

			break;
		}
		// Kind 4 hides both sides, and the status section below also skips this kind.
		case 4: {
			leftLayout.setVisibility(View.GONE);
			rightLayout.setVisibility(View.GONE);
		}
			break;
		case 5: {
			leftTbLayout.setVisibility(View.GONE);
			leftTbImage.setVisibility(View.GONE);
			leftTbTopText.setVisibility(View.GONE);
			leftTbBottomText.setVisibility(View.GONE);
			leftTbShadow.setVisibility(View.GONE);
			// isPinned chooses between two footers. An unpinned message gets a click prompt and a
			// blue resend_now label; a pinned one gets the re_sent label in grey. onClick for kind
			// 5 sends command 40 either way.
			if (!m.isPinned()) {
				leftLayout.setVisibility(View.VISIBLE);
				rightLayout.setVisibility(View.GONE);
				leftSmsLayout.setVisibility(View.VISIBLE);
				leftSmsShadow.setVisibility(View.VISIBLE);
				leftMmsLayout.setVisibility(View.GONE);
				leftMmsShadow.setVisibility(View.GONE);
				leftMmsPicLayout.setVisibility(View.GONE);
				leftMmsPicShadow.setVisibility(View.GONE);
				leftMmsAudioLayout.setVisibility(View.GONE);
				leftMmsAudioShadow.setVisibility(View.GONE);
				leftMmsPicImage.setVisibility(View.GONE);
				leftMmsPicImage.setImageBitmap(null);
				leftMmsPicImageBg.setVisibility(View.GONE);
				// send_receipt_msg is a MessageFormat pattern that receives the display name as
				// argument 0.
				SpannableStringBuilder sb1 = new SpannableStringBuilder(MessageFormat.format(
						ResourceHolder.resources.getString(
								R.string.send_receipt_msg), m.getDisplayName()));
				sb1.append("\n").append(ResourceHolder.resources.getString(
						R.string.click)).append(Html
						.fromHtml("<font size=18  color=#0089fe>"
								+ ResourceHolder.resources.getString(
										R.string.resend_now) + "</font>"));
				
				leftSmsText.setText(sb1);
				break;
			}
			leftLayout.setVisibility(View.VISIBLE);
			rightLayout.setVisibility(View.GONE);
			leftSmsLayout.setVisibility(View.VISIBLE);
			leftSmsShadow.setVisibility(View.VISIBLE);
			leftMmsLayout.setVisibility(View.GONE);
			leftMmsShadow.setVisibility(View.GONE);
			leftMmsPicLayout.setVisibility(View.GONE);
			leftMmsPicShadow.setVisibility(View.GONE);
			leftMmsAudioLayout.setVisibility(View.GONE);
			leftMmsAudioShadow.setVisibility(View.GONE);
			leftMmsPicImage.setVisibility(View.GONE);
			leftMmsPicImage.setImageBitmap(null);
			leftMmsPicImageBg.setVisibility(View.GONE);
			SpannableStringBuilder sb1 = new SpannableStringBuilder(MessageFormat.format(
					ResourceHolder.resources.getString(
							R.string.send_receipt_msg), m.getDisplayName()));
			sb1.append("\n").append(Html
					.fromHtml("<font size=18  color=#a4a4a4>"
							+ ResourceHolder.resources.getString(
									R.string.re_sent) + "</font>"));
			
			leftSmsText.setText(sb1);
		}
			break;
		case 6: {

			// Kind 6 shows the card: getUuid is the top line, getSignature the bottom line, and
			// the image path comes from Contact.buildAvatarPath of the subtype.
			leftLayout.setVisibility(View.VISIBLE);
			rightLayout.setVisibility(View.GONE);
			leftSmsLayout.setVisibility(View.GONE);
			leftSmsShadow.setVisibility(View.GONE);
			leftMmsPicImage.setVisibility(View.GONE);
			leftMmsPicImage.setImageBitmap(null);
			leftMmsPicImageBg.setVisibility(View.GONE);
			leftMmsLayout.setVisibility(View.GONE);
			leftMmsShadow.setVisibility(View.GONE);
			leftMmsAudioLayout.setVisibility(View.GONE);
			leftMmsAudioShadow.setVisibility(View.GONE);
			leftTbLayout.setVisibility(View.VISIBLE);

			leftTbImage.setVisibility(View.VISIBLE);
			leftTbTopText.setVisibility(View.VISIBLE);
			leftTbBottomText.setVisibility(View.VISIBLE);
			leftTbShadow.setVisibility(View.VISIBLE);
			String src = Contact.buildAvatarPath(m.getSubType());
			String content = m.getUuid();
			String signature = m.getSignature();

			leftTbTopText.setText(content);
			leftTbBottomText.setText(signature);
			Drawable dr = null;

			// The image is requested at 303 by 303. A null path or a failed load falls back to a
			// placeholder drawable.
			if (src != null) {
				dr = new BitmapDrawable(context.getResources(),
						adapter.page.loadScaledBitmap(src, 303, 303, 0));
			}
			if (dr != null && dr.getIntrinsicWidth() != -1
					&& dr.getIntrinsicHeight() != -1) {
				leftTbImage.setImageDrawable(dr);
			} else {
				leftTbImage.setImageDrawable(ResourceHolder.resources
						.getDrawable(R.drawable.taobao_noimg));
			}

			leftTime.setText("");

			break;
		}
		default: {
			leftLayout.setVisibility(View.GONE);
			rightLayout.setVisibility(View.GONE);
		}
			break;
		}

		// Every kind except 4 sets the right-side status area from the relation. Relations other
		// than 1, 2, 5 and 7 take the default spinner.
		if (message.getKind() != 4) {
			switch (m.getRelation()) {
			case 1: {
				// Relation 1 shows msgStateImage disabled, which picks the disabled-state drawable
				// from the list built in createView. Relations 2 and 5 show it enabled.
				rightStateLayout.setVisibility(View.VISIBLE);
				sendingImage.setVisibility(View.GONE);
				sendingImage.clearAnimation();
				weakAlertImage.setVisibility(View.GONE);
				msgStateImage.setEnabled(false);
				msgStateImage.setVisibility(View.VISIBLE);
				break;
			}
			case 2: {
				rightStateLayout.setVisibility(View.VISIBLE);
				sendingImage.setVisibility(View.GONE);
				sendingImage.clearAnimation();
				weakAlertImage.setVisibility(View.GONE);
				msgStateImage.setEnabled(true);
				msgStateImage.setVisibility(View.VISIBLE);
				// Relation 2 also shows freeImage when checkReady holds, and hides it otherwise.
				if (m.checkReady()) {
					freeImage.setVisibility(View.VISIBLE);
				} else {
					freeImage.setVisibility(View.GONE);
				}
				break;
			}
			case 5: {
				rightStateLayout.setVisibility(View.VISIBLE);
				sendingImage.setVisibility(View.GONE);
				sendingImage.clearAnimation();
				weakAlertImage.setVisibility(View.GONE);
				msgStateImage.setEnabled(true);
				msgStateImage.setVisibility(View.VISIBLE);
				freeImage.setVisibility(View.GONE);
				break;
			}
			case 7: {

				// Relation 7 puts the message_stop image on weakAlertImage, whose tap goes to the
				// ResendClickListener set in createView.
				rightStateLayout.setVisibility(View.VISIBLE);
				sendingImage.setVisibility(View.GONE);
				msgStateImage.setVisibility(View.GONE);
				weakAlertImage.setImageResource(R.drawable.message_stop);
				weakAlertImage.setVisibility(View.VISIBLE);
				break;
			}
			default: {
				// Any other relation shows the sending spinner, driven by the adapter's shared
				// rotation.
				rightStateLayout.setVisibility(View.VISIBLE);
				sendingImage.setVisibility(View.VISIBLE);
				sendingImage.startAnimation(adapter.rotateAnimation);
				weakAlertImage.setVisibility(View.GONE);
				msgStateImage.setVisibility(View.GONE);
				break;
			}
			}

			// An archived message replaces the relation's icons with the wait animation on
			// weakAlertImage. The cast requires R.anim.wait to inflate as an AnimationDrawable.
			if (m.archived) {
				sendingImage.setVisibility(View.GONE);
				weakAlertImage.setVisibility(View.VISIBLE);
				weakAlertImage.setImageResource(R.anim.wait);
				AnimationDrawable animationDrawable = (AnimationDrawable) weakAlertImage
						.getDrawable();
				animationDrawable.start();
			}
		}

		// Kind 3 shows a sent-count line of the record count against the conversation's
		// participant count; for example, 3 and 5 fill multi_success_num. Every other kind hides
		// the line.
		switch (m.getKind()) {
		case 3: {
			int max = adapter.page.currentConversation.getParticipantCount();
			int progress = m.getRecordCount();
			rightMultiNum.setText(MessageFormat.format(ResourceHolder.resources
					.getString(R.string.multi_success_num),
					progress, max));
			rightMultiNum.setVisibility(View.VISIBLE);

			break;
		}

		default: {
			rightMultiNum.setVisibility(View.GONE);
		}
			break;
		}

	}

	/**
	 * Call once on this instance before any bindItem. It returns the row root with every child
	 * view found and wired.
	 */
	final View createView(Context context, Contact apmsInfo) {
		// 修改长短信息的长度
		if (ResourceHolder.resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// textMaxWidth must be set before inflation, because every setMaxWidth below reads it.
			if (AppConfig.displayWidth == 800) {
				MessageAdapter.textMaxWidth = (int) (AppConfig.displayWidth * 0.65);
			} else if (AppConfig.displayWidth == 480) {
				MessageAdapter.textMaxWidth = (int) (AppConfig.displayWidth * 0.7);
			} else {
				MessageAdapter.textMaxWidth = (int) (AppConfig.displayWidth * 0.65);
			}

		} else {
			// Uses the same width table as refreshMaxWidths; for example, portrait 320 gives 224
			// and portrait 720 gives 468.
			if (AppConfig.displayWidth == 480) {
				MessageAdapter.textMaxWidth = (int) (AppConfig.displayWidth * 0.65);
			} else if (AppConfig.displayWidth == 320) {
				MessageAdapter.textMaxWidth = (int) (AppConfig.displayWidth * 0.7);
			} else {
				MessageAdapter.textMaxWidth = (int) (AppConfig.displayWidth * 0.65);
			}
		}
		// Inflated with no parent, so the caller decides where the returned root is attached.
		rootView = (RelativeLayout) LayoutInflater.from(context).inflate(
				R.layout.popo_adapter, null);
		contentLayout = (RelativeLayout) rootView.findViewById(R.id.content);
		dateDivideLayoutTop = (RelativeLayout) rootView
				.findViewById(R.id.date_divide_layout_top);
		popoDateDivideTop = (TextView) rootView
				.findViewById(R.id.popo_date_divide_top);

		leftLayout = (RelativeLayout) rootView.findViewById(R.id.left_layout);
		leftContentLayout = (RelativeLayout) rootView
				.findViewById(R.id.left_content_layout);

		leftSmsShadow = (RelativeLayout) rootView
				.findViewById(R.id.left_sms_shadow);
		leftSmsLayout = (RelativeLayout) rootView
				.findViewById(R.id.left_sms_layout);
		// Left bubble backgrounds are state lists with one drawable for the disabled state and one
		// for the pressed state. The right ones built below use the right-side pair, and bindItem
		// replaces the right backgrounds on each bind.
		StateListDrawable lb = new StateListDrawable();
		lb.addState(new int[] { -android.R.attr.state_enabled }, ResourceHolder
				.resources.getDrawable(R.drawable.popo_left));
		lb.addState(new int[] { android.R.attr.state_pressed }, ResourceHolder
				.resources.getDrawable(R.drawable.popo_left_sel));

		leftSmsLayout.setBackgroundDrawable(lb);
		leftSmsText = (TextView) rootView.findViewById(R.id.left_sms_text);
		leftSmsText.setMaxWidth(MessageAdapter.textMaxWidth);
		// This object listens on both the bubble layout and its text, so taps on either reach
		// onClick and onLongClick.
		leftSmsLayout.setOnClickListener(this);
		leftSmsLayout.setOnLongClickListener(this);
		leftSmsText.setOnLongClickListener(this);
		leftSmsText.setOnClickListener(this);
		// LinkMovementMethod makes link spans in the text respond to taps.
		leftSmsText.setMovementMethod(LinkMovementMethod.getInstance());

		leftMmsShadow = (RelativeLayout) rootView
				.findViewById(R.id.left_mms_shadow);
		leftMmsLayout = (RelativeLayout) rootView
				.findViewById(R.id.left_mms_layout);
		StateListDrawable lb1 = new StateListDrawable();
		lb1.addState(new int[] { -android.R.attr.state_enabled },
				ResourceHolder.resources
						.getDrawable(R.drawable.popo_left));
		lb1.addState(
				new int[] { android.R.attr.state_pressed },
				ResourceHolder.resources.getDrawable(
						R.drawable.popo_left_sel));

		leftMmsLayout.setBackgroundDrawable(lb1);
		leftMmsText = (TextView) rootView.findViewById(R.id.left_mms_text);
		leftMmsText.setMovementMethod(LinkMovementMethod.getInstance());
		leftMmsClickText = (TextView) rootView
				.findViewById(R.id.left_mms_click_text);
		leftMmsText.setMaxWidth(MessageAdapter.textMaxWidth);
		leftMmsLayout.setOnClickListener(this);
		leftMmsLayout.setOnLongClickListener(this);
		leftMmsText.setOnLongClickListener(this);
		leftMmsText.setOnClickListener(this);
		leftMmsClickText.setOnClickListener(this);

		leftMmsPicShadow = (RelativeLayout) rootView
				.findViewById(R.id.left_mms_pic_shadow);
		leftMmsPicLayout = (RelativeLayout) rootView
				.findViewById(R.id.left_mms_pic_layout);
		
		StateListDrawable lb2767 = new StateListDrawable();
		lb2767.addState(new int[] { -android.R.attr.state_enabled },
				ResourceHolder.resources
						.getDrawable(R.drawable.popo_left));
		lb2767.addState(
				new int[] { android.R.attr.state_pressed },
				ResourceHolder.resources.getDrawable(
						R.drawable.popo_left_sel));

		leftMmsPicLayout.setBackgroundDrawable(lb2767);
		leftMmsPicText = (TextView) rootView
				.findViewById(R.id.left_mms_pic_text);
		leftMmsPicText.setMovementMethod(LinkMovementMethod.getInstance());
		leftMmsPicImage = (ImageView) rootView
				.findViewById(R.id.left_mms_pic_img);
		leftMmsPicImageBg = (ImageView) rootView
				.findViewById(R.id.left_mms_pic_img_bg);
		leftMmsPicText.setMaxWidth(MessageAdapter.textMaxWidth);

		// Taps are taken by the layout and the background image; the caption gets only the
		// long-click listener.
		leftMmsPicLayout.setOnClickListener(this);
		leftMmsPicLayout.setOnLongClickListener(this);
		leftMmsPicImageBg.setOnClickListener(this);
		leftMmsPicText.setOnLongClickListener(this);

		leftTbLayout = (RelativeLayout) rootView
				.findViewById(R.id.left_tb_layout);
		// The card's children are looked up inside leftTbLayout rather than from the root.
		leftTbImage = (ImageView) leftTbLayout
				.findViewById(R.id.left_tb_img);
		leftTbTopText = (TextView) leftTbLayout
				.findViewById(R.id.left_tb_toptext);
		leftTbBottomText = (TextView) leftTbLayout
				.findViewById(R.id.left_tb_bottomtext);
		leftTbShadow = (RelativeLayout) rootView
				.findViewById(R.id.left_tb_shadow);
		leftTbLayout.setOnClickListener(this);
		leftTbLayout.setOnLongClickListener(this);
		leftMmsAudioShadow = (RelativeLayout) rootView
				.findViewById(R.id.left_mms_audio_shadow);
		leftMmsAudioLayout = (RelativeLayout) rootView
				.findViewById(R.id.left_mms_audio_layout);
		StateListDrawable lb1278 = new StateListDrawable();
		lb1278.addState(new int[] { -android.R.attr.state_enabled },
				ResourceHolder.resources
						.getDrawable(R.drawable.popo_left));
		lb1278.addState(
				new int[] { android.R.attr.state_pressed },
				ResourceHolder.resources.getDrawable(
						R.drawable.popo_left_sel));

		leftMmsAudioLayout.setBackgroundDrawable(lb1278);
		leftMmsAudioText = (TextView) rootView
				.findViewById(R.id.left_mms_audio_text);
		leftMmsAudioText.setMovementMethod(LinkMovementMethod.getInstance());
		leftMmsAudioImage = (ImageView) rootView
				.findViewById(R.id.left_mms_audio_img);
		leftMmsAudioLayout.setOnClickListener(this);
		leftMmsAudioLayout.setOnLongClickListener(this);
		leftMmsAudioText.setOnLongClickListener(this);
		leftMmsAudioText.setOnClickListener(this);
		leftMmsAudioImage.setOnClickListener(this);
		// Audio text gets the general max width here; bindItem later narrows it by clip length.
		leftMmsAudioText.setMaxWidth(MessageAdapter.textMaxWidth);

		leftTime = (TextView) rootView.findViewById(R.id.left_time);

		rightLayout = (RelativeLayout) rootView
				.findViewById(R.id.right_layout);
		rightStateLayout = (RelativeLayout) rootView
				.findViewById(R.id.right_state_layout);
		sendingImage = (ImageView) rootView.findViewById(R.id.msg_state_sending);
		// Each createView replaces the adapter's shared spinner. It turns once about the view's
		// centre every 700 ms, repeats forever at constant speed and holds its end state. Rows
		// bound later start whichever instance is current at that moment.
		adapter.rotateAnimation = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		adapter.rotateAnimation.setInterpolator(new LinearInterpolator());
		adapter.rotateAnimation.setDuration(700);
		adapter.rotateAnimation.setRepeatCount(-1);
		adapter.rotateAnimation.setFillEnabled(true);
		adapter.rotateAnimation.setFillAfter(true);

		weakAlertImage = (ImageView) rootView
				.findViewById(R.id.weak_alert);
		// Taps on the alert icon, which shows the stop image for relation 7, go to
		// ResendClickListener.
		weakAlertImage
				.setOnClickListener(new ResendClickListener(this, context));
		msgStateImage = (ImageView) rootView.findViewById(R.id.msg_state);
		// The status icon's drawable is a state list over the enabled state: disabled shows
		// message_sendfail and enabled shows message_sendsucces, so bindItem only toggles
		// setEnabled.
		StateListDrawable lb127 = new StateListDrawable();
		lb127.addState(new int[] { -android.R.attr.state_enabled },
				ResourceHolder.resources.getDrawable(
						R.drawable.message_sendfail));
		lb127.addState(new int[] { android.R.attr.state_enabled },
				ResourceHolder.resources.getDrawable(
						R.drawable.message_sendsucces));
		msgStateImage.setImageDrawable(lb127);

		freeImage = (ImageView) rootView.findViewById(R.id.msg_free);
		freeImage.setImageResource(R.drawable.free);
		rightContentLayout = (RelativeLayout) rootView
				.findViewById(R.id.right_content_layout);
		rightSmsShadow = (RelativeLayout) rootView
				.findViewById(R.id.right_sms_shadow);
		rightSmsLayout = (RelativeLayout) rootView
				.findViewById(R.id.right_sms_layout);

		StateListDrawable rb = new StateListDrawable();
		rb.addState(new int[] { -android.R.attr.state_enabled }, ResourceHolder
				.resources.getDrawable(R.drawable.popo_right));
		rb.addState(new int[] { android.R.attr.state_pressed },
				ResourceHolder.resources.getDrawable(
						R.drawable.popo_right_sel));

		rightSmsLayout.setBackgroundDrawable(rb);
		rightSmsText = (TextView) rootView.findViewById(R.id.right_sms_text);
		rightSmsText.setMovementMethod(LinkMovementMethod.getInstance());
		rightSmsText.setMaxWidth(MessageAdapter.textMaxWidth);
		rightSmsLayout.setOnClickListener(this);
		rightSmsLayout.setOnLongClickListener(this);
		rightSmsText.setOnLongClickListener(this);
		rightSmsText.setOnClickListener(this);

		rightMmsShadow = (RelativeLayout) rootView
				.findViewById(R.id.right_mms_shadow);
		rightMmsLayout = (RelativeLayout) rootView
				.findViewById(R.id.right_mms_layout);
		StateListDrawable rb1 = new StateListDrawable();
		rb1.addState(new int[] { -android.R.attr.state_enabled },
				ResourceHolder.resources.getDrawable(
						R.drawable.popo_right));
		rb1.addState(
				new int[] { android.R.attr.state_pressed },
				ResourceHolder.resources.getDrawable(
						R.drawable.popo_right_sel));

		rightMmsLayout.setBackgroundDrawable(rb1);
		rightMmsText = (TextView) rootView.findViewById(R.id.right_mms_text);
		rightMmsClickText = (TextView) rootView
				.findViewById(R.id.right_mms_click_text);
		rightMmsClickText
				.setMovementMethod(LinkMovementMethod.getInstance());
		rightMmsText.setMaxWidth(MessageAdapter.textMaxWidth);
		rightMmsLayout.setOnClickListener(this);
		rightMmsLayout.setOnLongClickListener(this);
		rightMmsText.setOnLongClickListener(this);
		rightMmsText.setOnClickListener(this);
		rightMmsClickText.setOnClickListener(this);

		rightMmsPicShadow = (RelativeLayout) rootView
				.findViewById(R.id.right_mms_pic_shadow);
		rightMmsPicLayout = (RelativeLayout) rootView
				.findViewById(R.id.right_mms_pic_layout);
		StateListDrawable rb2767 = new StateListDrawable();
		rb2767.addState(new int[] { -android.R.attr.state_enabled },
				ResourceHolder.resources.getDrawable(
						R.drawable.popo_right));
		rb2767.addState(
				new int[] { android.R.attr.state_pressed },
				ResourceHolder.resources.getDrawable(
						R.drawable.popo_right_sel));

		rightMmsPicLayout.setBackgroundDrawable(rb2767);
		rightMmsPicText = (TextView) rootView
				.findViewById(R.id.right_mms_pic_text);
		rightMmsPicText.setMovementMethod(LinkMovementMethod.getInstance());
		rightMmsPicImage = (ImageView) rootView
				.findViewById(R.id.right_mms_pic_img);
		rightMmsPicImageBg = (ImageView) rootView
				.findViewById(R.id.right_mms_pic_img_bg);
		rightMmsPicText.setMaxWidth(MessageAdapter.textMaxWidth);
		rightMmsPicLayout.setOnClickListener(this);
		rightMmsPicLayout.setOnLongClickListener(this);
		rightMmsPicImageBg.setOnClickListener(this);
		rightMmsPicText.setOnLongClickListener(this);

		rightMmsAudioShadow = (RelativeLayout) rootView
				.findViewById(R.id.right_mms_audio_shadow);
		rightMmsAudioLayout = (RelativeLayout) rootView
				.findViewById(R.id.right_mms_audio_layout);
		StateListDrawable rb1278 = new StateListDrawable();
		rb1278.addState(new int[] { -android.R.attr.state_enabled },
				ResourceHolder.resources.getDrawable(
						R.drawable.popo_right));
		rb1278.addState(
				new int[] { android.R.attr.state_pressed },
				ResourceHolder.resources.getDrawable(
						R.drawable.popo_right_sel));

		rightMmsAudioLayout.setBackgroundDrawable(rb1278);
		rightMmsAudioText = (TextView) rootView
				.findViewById(R.id.right_mms_audio_text);
		rightMmsAudioText.setMovementMethod(LinkMovementMethod.getInstance());
		rightMmsAudioImage = (ImageView) rootView
				.findViewById(R.id.right_mms_audio_img);

		rightMmsAudioLayout.setOnClickListener(this);
		rightMmsAudioLayout.setOnLongClickListener(this);
		rightMmsAudioText.setOnLongClickListener(this);
		rightMmsAudioText.setOnClickListener(this);
		rightMmsAudioImage.setOnClickListener(this);
		rightMmsAudioText.setMaxWidth(MessageAdapter.textMaxWidth);
		rightTime = (TextView) rootView.findViewById(R.id.right_time);
		rightMultiNum = (TextView) rootView.findViewById(R.id.right_multi_num);

		return rootView;

	}

	/**
	 * Builds a new four-button popup for the bound message and stores it as adapter.popupWindow,
	 * replacing any earlier one. The buttons are chained left to right by id through RIGHT_OF:
	 * forward (1), copy (2), share (4), delete (3). The rules refer to these ids, so changing an
	 * id means changing every rule that names it.
	 */
	private void showPopupMenu() {
		popupLayout = new RelativeLayout(context);
		buttonRow = new RelativeLayout(context);

		// A tap on the popup's background goes to DismissPopupClickListener.
		popupLayout.setOnClickListener(new DismissPopupClickListener(this));

		forwardButton = new Button(context);
		forwardButton.setId(1);
		forwardButton.setTextColor(0xffffffff);
		forwardButton.setText(ResourceHolder.resources.getString(
				R.string.menu_forward));
		boolean isMMSShowed = false;
		// Forward becomes a resend button for relation 1 or 7, except on kind 3 rows, which keep
		// forward. The listener is MessageActionClickListener in both cases.
		if (message.getKind() != 3) {
			switch (message.getRelation()) {
			case 7:
			case 1: {
				isMMSShowed = true;
			}
				break;
			default:
				break;
			}
		}
		if (isMMSShowed) {
			forwardButton.setText(ResourceHolder.resources.getString(
					R.string.resend_msg));
		} else {
			forwardButton.setText(ResourceHolder.resources.getString(
					R.string.menu_forward));
		}
		forwardButton.setOnClickListener(new MessageActionClickListener(this));
		LayoutParams buttonFirstLayout = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		buttonFirstLayout.addRule(RelativeLayout.CENTER_VERTICAL,
				RelativeLayout.TRUE);
		forwardButton.setLayoutParams(buttonFirstLayout);
		buttonRow.addView(forwardButton);

		copyButton = new Button(context);
		copyButton.setId(2);
		copyButton.setTextColor(0xffffffff);
		// Media rows (kind 2) get an info button with DismissClickListener in place of copy; the
		// same kind also hides share further down.
		if (message.getKind() != 2) {

			copyButton.setText(ResourceHolder.resources.getString(
					R.string.menu_copy));
			copyButton.setOnClickListener(new CopyClickListener(this));
		} else {
			copyButton.setText(ResourceHolder.resources.getString(
					R.string.info));
			copyButton.setOnClickListener(new DismissClickListener(this));
		}
		LayoutParams buttonSecondLayout = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		buttonSecondLayout.addRule(RelativeLayout.CENTER_VERTICAL,
				RelativeLayout.TRUE);
		buttonSecondLayout.addRule(RelativeLayout.RIGHT_OF, 1);
		copyButton.setLayoutParams(buttonSecondLayout);
		buttonRow.addView(copyButton);

		shareButton = new Button(context);
		shareButton
				.setText(ResourceHolder.resources.getString(R.string.menu_share));
		shareButton.setTextColor(0xffffffff);
		shareButton.setId(4);
		shareButton.setOnClickListener(new ShareClickListener(this));
		LayoutParams buttonThirdLayout = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		buttonThirdLayout.addRule(RelativeLayout.CENTER_VERTICAL,
				RelativeLayout.TRUE);
		buttonThirdLayout.addRule(RelativeLayout.RIGHT_OF, 2);
		shareButton.setLayoutParams(buttonThirdLayout);
		buttonRow.addView(shareButton);

		deleteButton = new Button(context);
		deleteButton.setText(ResourceHolder.resources.getString(
				R.string.menu_del));
		deleteButton.setId(3);
		deleteButton.setTextColor(0xffffffff);
		deleteButton.setOnClickListener(new DeleteClickListener(this));
		LayoutParams buttonFourthLayout = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		buttonFourthLayout.addRule(RelativeLayout.CENTER_VERTICAL,
				RelativeLayout.TRUE);
		buttonFourthLayout.addRule(RelativeLayout.RIGHT_OF, 4);
		deleteButton.setLayoutParams(buttonFourthLayout);
		buttonRow.addView(deleteButton);

		popupLayout.addView(buttonRow);
		// The window is focusable so it takes input, and a transparent ColorDrawable serves as its
		// background.
		adapter.popupWindow = new PopupWindow(popupLayout,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		adapter.popupWindow.setFocusable(true);
		adapter.popupWindow.setBackgroundDrawable(new ColorDrawable(0));

		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		Drawable topBar1 = ResourceHolder.resources.getDrawable(
				R.drawable.topbar_normal);
		Drawable footBar1 = ResourceHolder.resources.getDrawable(
				R.drawable.footbar);

		// A row whose top lies below the top bar's height gets the menu above it: showAsDropDown
		// with a y offset of minus the content height minus 60, so content 80 px tall gives -140.
		// Otherwise the menu drops below the bubble.
		if (rootView.getTop() > topBar1.getIntrinsicHeight()) {// 弹出框显示在上面
			// Left bubbles (relation 3) align the button row to the popup's left with a 25 px
			// margin; others align it right with 25 px.
			if (message.getRelation() == 3) {
				forwardButton
						.setBackgroundResource(R.drawable.click_show_left_down_1);
				copyButton.setBackgroundResource(R.drawable.click_show_2);
				shareButton.setBackgroundResource(R.drawable.click_show_2);
				deleteButton
						.setBackgroundResource(R.drawable.click_show_left_3);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,
						RelativeLayout.TRUE);
				layoutParams.leftMargin = 25;
				buttonRow.setLayoutParams(layoutParams);
				adapter.popupWindow
						.setAnimationStyle(R.style.Animation_popUpDown_Left);

			} else {
				forwardButton
						.setBackgroundResource(R.drawable.click_show_right_1);
				copyButton.setBackgroundResource(R.drawable.click_show_2);
				shareButton.setBackgroundResource(R.drawable.click_show_2);
				deleteButton
						.setBackgroundResource(R.drawable.click_show_right_down_3);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
						RelativeLayout.TRUE);
				layoutParams.rightMargin = 25;
				buttonRow.setLayoutParams(layoutParams);
				adapter.popupWindow
						.setAnimationStyle(R.style.Animation_popUpDown_Right);

			}
			adapter.popupWindow.showAsDropDown(contentLayout, 0,
					(-contentLayout.getHeight() - 60));
		} else {
			if (message.getRelation() == 3) {

				forwardButton
						.setBackgroundResource(R.drawable.click_show_left_up_1);
				copyButton.setBackgroundResource(R.drawable.click_show_2);
				shareButton.setBackgroundResource(R.drawable.click_show_2);
				deleteButton
						.setBackgroundResource(R.drawable.click_show_left_3);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,
						RelativeLayout.TRUE);
				buttonRow.setLayoutParams(layoutParams);
				// An animation style of -1 selects the platform's default popup animation.
				adapter.popupWindow.setAnimationStyle(-1);

				// A row near the bottom edge, within the footbar height of displayHeight, gets the
				// menu centred with a 100 px offset instead of dropping below it.
				if (rootView.getBottom() > AppConfig.displayHeight
						- footBar1.getIntrinsicHeight()) {
					adapter.popupWindow.showAtLocation(contentLayout,
							Gravity.CENTER, 0, 100);
				} else {
					adapter.popupWindow.showAsDropDown(leftContentLayout, 0, 0);
				}
			} else {

				forwardButton
						.setBackgroundResource(R.drawable.click_show_right_1);
				copyButton.setBackgroundResource(R.drawable.click_show_2);
				shareButton.setBackgroundResource(R.drawable.click_show_2);
				deleteButton
						.setBackgroundResource(R.drawable.click_show_right_up_3);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
						RelativeLayout.TRUE);
				layoutParams.rightMargin = 25;
				buttonRow.setLayoutParams(layoutParams);
				adapter.popupWindow.setAnimationStyle(-1);
				if (rootView.getBottom() > AppConfig.displayHeight
						- footBar1.getIntrinsicHeight()) {
					adapter.popupWindow.showAtLocation(contentLayout,
							Gravity.CENTER, 0, 100);
				} else {
					adapter.popupWindow
							.showAsDropDown(rightContentLayout, 0, 0);
				}
			}

		}
		// Share visibility is set after the popup is shown, so update() follows to lay the window
		// out again.
		if (message.getKind() != 2) {
			shareButton.setVisibility(View.VISIBLE);
		} else {
			shareButton.setVisibility(View.GONE);
		}
		adapter.popupWindow.update();
	}

	/**
	 * Reads a clip's length with a MediaPlayer and returns it as seconds.tenths text. Seconds wrap
	 * modulo 60 and are then capped at 30.0: 6543 ms gives 6.5, 42000 ms gives 30.0, and 75300 ms
	 * wraps to 15.3. Any failure, including a missing file, gives 0.0. bindItem calls this for
	 * every audio row it binds.
	 */
	public String getAudioDuration(String filePath) {
		MediaPlayer mp = new MediaPlayer();

		FileInputStream er = null;
		StringBuilder mFormatBuilder = new StringBuilder();
		// Locale.US keeps the digits ASCII so Double.parseDouble in bindItem can read the result
		// back.
		Formatter mFormatter = new Formatter(mFormatBuilder, Locale.US);
		String duration;
		try {
			er = new FileInputStream(filePath);
			// The player reads through the stream's descriptor; the stream is closed in finally,
			// after the player is released.
			mp.setDataSource(er.getFD());
			mp.prepare();

			int mDuration = mp.getDuration();
			int mSeconds = mDuration / 1000; // 秒数

			int mTenthsOfSecond = mDuration % 1000; // 声音的毫秒数

			// The player only measures: it is reset and released as soon as the duration is read.
			mp.reset();
			mp.release();

			mTenthsOfSecond = mTenthsOfSecond / 100; // 取十分秒的整数

			mSeconds = mSeconds % 60; // 秒数在60以内
			// Clears the builder; the Formatter appends into it, so toString returns just this
			// value.
			mFormatBuilder.setLength(0);
			if (mSeconds >= 30) {
				mSeconds = 30;
				mTenthsOfSecond = 0; // 大于30秒则只显示30.0秒
			}
			duration = mFormatter.format("%d.%d", mSeconds, mTenthsOfSecond)
					.toString();
		} catch (Exception e) {
			// 默认为0.0秒
			mp.release();
			duration = mFormatter.format("%d.%d", 0, 0).toString();
		} finally {
			if (er != null) {
				try {
					er.close();
				} catch (IOException e) {
				}
			}
		}
		return duration;
	}

	/**
	 * Recomputes textMaxWidth for the current orientation and applies it to every text view.
	 * Landscape at 480 and portrait at 320 use 70% of displayWidth; everything else uses 65%. For
	 * example, 800 landscape gives 520, 480 landscape gives 336, and 480 portrait gives 312.
	 */
	public void refreshMaxWidths() {
		if (ResourceHolder.resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (AppConfig.displayWidth == 800) {
				MessageAdapter.textMaxWidth = (int) (AppConfig.displayWidth * 0.65);
			} else if (AppConfig.displayWidth == 480) {
				MessageAdapter.textMaxWidth = (int) (AppConfig.displayWidth * 0.7);
			} else {
				MessageAdapter.textMaxWidth = (int) (AppConfig.displayWidth * 0.65);
			}

		} else {
			if (AppConfig.displayWidth == 480) {
				MessageAdapter.textMaxWidth = (int) (AppConfig.displayWidth * 0.65);
			} else if (AppConfig.displayWidth == 320) {
				MessageAdapter.textMaxWidth = (int) (AppConfig.displayWidth * 0.7);
			} else {
				MessageAdapter.textMaxWidth = (int) (AppConfig.displayWidth * 0.65);
			}
		}
		leftSmsText.setMaxWidth(MessageAdapter.textMaxWidth);
		leftMmsText.setMaxWidth(MessageAdapter.textMaxWidth);
		leftMmsPicText.setMaxWidth(MessageAdapter.textMaxWidth);
		leftMmsAudioText.setMaxWidth(MessageAdapter.textMaxWidth);
		rightSmsText.setMaxWidth(MessageAdapter.textMaxWidth);
		rightMmsText.setMaxWidth(MessageAdapter.textMaxWidth);
		rightMmsPicText.setMaxWidth(MessageAdapter.textMaxWidth);
		rightMmsAudioText.setMaxWidth(MessageAdapter.textMaxWidth);

		// bindItem calls this on every bind, so binding any row closes an open popup menu of the
		// adapter.
		if (adapter.popupWindow != null && adapter.popupWindow.isShowing()) {
			adapter.popupWindow.dismiss();
		}
	}

	/**
	 * Shows the per-recipient receipt list for a multi-send message; nothing happens when
	 * getLabels returns null or an empty list. The dialog is created once per row object and
	 * reused, while its list adapter is rebuilt on every call.
	 */
	public void showReceiptDialog(Context c, Contact message) {
		receiptList = message.getLabels();
		if (receiptList == null || receiptList.isEmpty()) {
			return;
		}
		if (receiptDialog == null) {
			// The content view is set on the window after show(), and only on first creation;
			// later calls reuse the views inflated then.
			receiptDialog = new Dialog(c, R.style.Theme_CustomDialog3);
			receiptDialog.setCanceledOnTouchOutside(true);
			receiptDialog.show();
			receiptDialog.getWindow().setContentView(R.layout.receipt_dialog);
		} else {
			if (!receiptDialog.isShowing()) {
				receiptDialog.show();
			}
		}
		TextView receitTitleView = (TextView) receiptDialog
				.findViewById(R.id.receipt_title);
		receitTitleView.setText(ResourceHolder.resources.getString(
				R.string.send_receipt));

		TextView sendInfo = (TextView) receiptDialog
				.findViewById(R.id.send_details_info);
		// The header fills send_receipt_result with the record count and the label count, for
		// example 2 and 5.
		int _successNum = message.getRecordCount();
		int _atotalNum = receiptList.size();
		sendInfo.setText(MessageFormat.format(
				ResourceHolder.resources.getString(
						R.string.send_receipt_result), _successNum, _atotalNum));

		TextView sendTimeView = (TextView) receiptDialog
				.findViewById(R.id.send_time_text);
		long ts = message.getUpdateTime();
		sendTimeView.setText(MessageFormat.format(ResourceHolder
				.resources.getString(R.string.send_time), DateInfo
				.formatFullDateTime(ts)));

		// The list view is stored on the shared adapter, so the receipt dialog opened last owns
		// adapter.listView.
		adapter.listView = (ListView) receiptDialog
				.findViewById(R.id.contact_listview);
		receiptAdapter = new MultiChoiceAdapter(c);
		receiptAdapter.items = receiptList;
		adapter.listView.setAdapter(receiptAdapter);
		adapter.listView.setSelector(R.drawable.listsel);
		// All entries start checked, and the resend button's label counts getCheckItemIds at that
		// moment.
		for (int i = 0; i < receiptList.size(); i++) {
			adapter.listView.setItemChecked(i, true);
		}
		resendButton = (Button) receiptDialog
				.findViewById(R.id.re_send_button);
		resendButton.setText(MessageFormat.format(ResourceHolder
				.resources.getString(R.string.re_send), adapter.listView
				.getCheckItemIds().length));
		// The resend button goes to BatchDeleteClickListener with this message; item taps go to
		// CheckedCountItemClickListener.
		resendButton.setOnClickListener(new BatchDeleteClickListener(this,
				message));
		adapter.listView
				.setOnItemClickListener(new CheckedCountItemClickListener(this));
	}

	/**
	 * Every listened child view routes here, so the behaviour depends on the bound message's kind;
	 * only the audio branch checks which view was tapped.
	 */
	@Override
	public void onClick(View v) {
		Request t;
		switch (message.getKind()) {
		case 2:
			t = message.fetchTask();
			if (t == null) {
				int errorCode = message.getErrorCode();
				// A missing request with error 23 or 4 asks for a download. It sends command 26
				// with the subtype as msgID, the number as mmsID, the source as cID and the
				// address as phone, then invalidates the page's list so the rows bind again.
				if (errorCode == 23
						|| errorCode == 4) {
					Bundle extras = new Bundle();
					extras.putInt("cmd", 26);
					extras.putInt("msgID", message.getSubType());
					extras.putLong("mmsID", message.getNumber());
					extras.putInt("cID", message.getSource());
					extras.putString("phone", message.getAddress());
					adapter.page.activity.sendBundleBroadcast(extras);
					adapter.page.adapter.notifyDataSetInvalidated();
				}
			} else {
				if (t.getRetryCount() == 1) {
					MediaPart mp = t.getCallback();
					if (mp.getType() == 2) {
						String src = ((ImagePart) mp).getPath();
						if (src != null) {
							String orig = ((ImagePart) mp).getName();
							// The local path depends on whether the message is not relation 3 or
							// is flagged. The picture is then loaded with 0, 0 and 0 as its size
							// arguments.
							String destFilePath = MmsTextCodec.buildLocalPath(
									src,
									message.getRelation() != 3
											|| message.isFlagged());
							Bitmap bmp = adapter.page.loadScaledBitmap(destFilePath,
									0, 0, 0);
							// A picture that cannot be loaded yet triggers command 31 with the
							// target path and file name, and shows the shared progress dialog,
							// which is created once and can be cancelled. The break then leaves
							// onClick without opening the viewer.
							if (bmp == null) {
								Bundle extras = new Bundle();
								extras.putInt("cmd", 31);
								extras.putInt("cID", message.getSource());
								extras.putLong("mmsID", message.getNumber());
								extras.putString("destFilePath", destFilePath);
								extras.putString("fileName",
										orig);
								extras.putInt("iddb",
										message.getPendingStatus());
								adapter.page.activity.sendBundleBroadcast(extras);
								if (adapter.progressDialog == null) {
									adapter.progressDialog = new ProgressDialog(
											context);
									adapter.progressDialog.setMessage(ResourceHolder
											.resources.getString(
													R.string.loading));
									adapter.progressDialog
											.setIndeterminate(true);
									adapter.progressDialog.setCancelable(true);

								}
								adapter.progressDialog.show();
								break;

							}
							// Each loaded bitmap is handed to the page's cache.
							adapter.page.addCachedBitmap(bmp);
							// The viewer dialog and its layout are built once and kept on the
							// adapter. Later taps swap the bitmap into touchView and point the
							// save button at it.
							if (adapter.imageDialog == null) {
								adapter.imageDialog = new Dialog(
										adapter.page.activity,
										R.style.Theme_CustomDialog2);
								if (adapter.imageLayout == null) {
									adapter.imageLayout = adapter.buildImageLayout(bmp);
								}
								adapter.imageDialog
										.setContentView(adapter.imageLayout);
								adapter.imageDialog
										.setCanceledOnTouchOutside(true);
								adapter.imageDialog
										.setOnDismissListener(new ImageDialogDismissListener(
												this));
								adapter.imageDialog.show();
							} else {
								adapter.touchView.setImageBitmap(bmp);
								adapter.saveButton
										.setOnClickListener(new SaveImageFromMenuClickListener(
												this, bmp));
								adapter.imageDialog.show();
							}
						}
					} else if (mp.getType() == 3) {
						String path = ((AudioPart) mp).getPath();
						int msgID = message.getSubType();
						// sensorState 0 means nothing is playing. While one clip plays, tapping a
						// different clip does nothing; only tapping the playing clip stops it.
						if (adapter.page.sensorState != 0) {
							if (adapter.page.sensorState == msgID) {
								adapter.page.stopPlayback();
								// When the speaker icon itself was tapped it is updated in place.
								// Taps elsewhere in the bubble refresh the list instead, so
								// bindItem redraws the icon from sensorState.
								if (v instanceof ImageView) {
									((ImageView) v)
											.setImageResource(message
													.getRelation() == 3 ? R.drawable.speaker_left02
													: R.drawable.speaker_right02);
								} else {
									adapter.page.adapter
											.notifyDataSetChanged();
								}
							}

						} else {
							// A missing or empty file does nothing, because File.length returns 0
							// in both cases.
							File f = new File(path);
							if (f != null && f.length() != 0) {
								FileInputStream fileInputStream = null;
								// The stream is opened only to hand its descriptor to
								// startPlayback; finally closes it once that call returns.
								try {
									fileInputStream = new FileInputStream(path);
									FileDescriptor fd = fileInputStream.getFD();
									adapter.page.startPlayback(fd);
									if (!message.isFavorite())
										message.setEnabled(true);
									if (v instanceof ImageView) {
										AnimationDrawable animationDrawable = (AnimationDrawable) ResourceHolder
												.resources
												.getDrawable(
														message.getRelation() == 3 ? R.anim.left_play
																: R.anim.right_play);
										((ImageView) v)
												.setImageDrawable(animationDrawable);
										if (animationDrawable.isRunning()) {
											animationDrawable.stop();
										}
										animationDrawable.start();
									} else {
										adapter.page.adapter
												.notifyDataSetChanged();
									}
									// Set only after playFile returns, so a failed open leaves
									// sensorState at 0. bindItem compares it with getSubType() to
									// pick the animated icon.
									adapter.page.sensorState = msgID;
								} catch (FileNotFoundException e) {
									if (fileInputStream != null) {
										try {
											fileInputStream.close();
										} catch (IOException e2) {
										}
									}
								} catch (IOException e) {
									if (fileInputStream != null) {
										try {
											fileInputStream.close();
										} catch (IOException e2) {
										}
									}
								} finally {
									if (fileInputStream != null) {
										try {
											fileInputStream.close();
										} catch (IOException e2) {
										}
									}
								}

							}
						}

					}
				} else {
					// Retry counts other than 1 open the page's MMS dialog for the request.
					adapter.page.showMmsDialog(t);
				}
			}
			break;
		case 3:
			showReceiptDialog(context, message);
			break;
		case 5:
			// Kind 5 sends again: command 40 with source, subtype and address, and childMsgID
			// true.
			sendCommand(message.getSource(), message.getSubType(),
					message.getAddress(), true);
			break;
		case 6:
			// Kind 6 opens its preview as a URI with ACTION_VIEW; a null preview does nothing.
			if (message.getPreview() != null) {
				Uri data = Uri.parse(message.getPreview());
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(data);
				context.startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Kinds 0, 1, 2, 3 and 6 open the popup menu. Returning true for every kind consumes the long
	 * press, so it does not also fire the view's click listener.
	 */
	@Override
	public boolean onLongClick(View v) {
		switch (message.getKind()) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 6: {
			showPopupMenu();
		}
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Holds the state shared across rows: popupWindow, rotateAnimation, progressDialog,
	 * imageDialog, listView, and the page reached through adapter.page.
	 */
	final MessageAdapter adapter;

	ChatItemView(MessageAdapter ma) {
		adapter = ma;
	}

	/**
	 * Set by each bindItem; onClick, the popup menu and the receipt dialog use it, so they act in
	 * the context of the last bound row.
	 */
	Context context;
	/**
	 * The message from the last bindItem; every handler reads it, so none of them may run before
	 * the first bind.
	 */
	Contact message;

	/** item最外层container，包含日期的第一层container **/
	RelativeLayout rootView;
	/** 包含实际内容的container **/
	RelativeLayout contentLayout;

	// 显示在顶部
	RelativeLayout dateDivideLayoutTop;
	/**
	 * Holds the formatted time shown when the divider is visible.
	 */
	TextView popoDateDivideTop;

	// 对方
	RelativeLayout leftLayout;
	RelativeLayout leftContentLayout;
	RelativeLayout leftSmsShadow;
	RelativeLayout leftSmsLayout;
	TextView leftSmsText;
	RelativeLayout leftMmsShadow;
	RelativeLayout leftMmsLayout;
	TextView leftMmsText;
    TextView leftMmsClickText;
	RelativeLayout leftMmsPicShadow;
	RelativeLayout leftMmsPicLayout;
	TextView leftMmsPicText;
	ImageView leftMmsPicImage;
	ImageView leftMmsPicImageBg;
	RelativeLayout leftTbLayout;
	RelativeLayout leftTbShadow;
	ImageView leftTbImage;
	TextView leftTbTopText;
	TextView leftTbBottomText;
	RelativeLayout leftMmsAudioShadow;
	RelativeLayout leftMmsAudioLayout;
	TextView leftMmsAudioText;
	ImageView leftMmsAudioImage;

	TextView leftTime;

	// 自己
	RelativeLayout rightLayout;
	RelativeLayout rightStateLayout;
	/**
	 * Carries the adapter's rotation while a message is in the default sending state, and is
	 * hidden with its animation cleared for relations 1, 2 and 5.
	 */
	ImageView sendingImage;
	/**
	 * Used for three things: the stop image for relation 7, the wait animation for archived
	 * messages, and the tap target for ResendClickListener.
	 */
	ImageView weakAlertImage;
	/**
	 * Its state list switches drawable with setEnabled, so bindItem never sets its image directly.
	 */
	ImageView msgStateImage;
	/**
	 * Shown only for relation 2 when checkReady holds.
	 */
	ImageView freeImage;
	RelativeLayout rightContentLayout;
	RelativeLayout rightSmsShadow;
	RelativeLayout rightSmsLayout;
	TextView rightSmsText;
	RelativeLayout rightMmsShadow;
	RelativeLayout rightMmsLayout;
	TextView rightMmsText;
    TextView rightMmsClickText;
	RelativeLayout rightMmsPicShadow;
	RelativeLayout rightMmsPicLayout;
	TextView rightMmsPicText;
	ImageView rightMmsPicImage;
	ImageView rightMmsPicImageBg;
	RelativeLayout rightMmsAudioShadow;
	RelativeLayout rightMmsAudioLayout;
	TextView rightMmsAudioText;
	ImageView rightMmsAudioImage;
	TextView rightTime;
	/**
	 * Visible only on kind 3 rows, where it shows the sent count.
	 */
	TextView rightMultiNum;
	/**
	 * Created lazily by the first showReceiptDialog call on this row and reused afterwards.
	 */
	Dialog receiptDialog;
	Button resendButton;
	Button copyButton;
	Button shareButton;
	Button deleteButton;
	Button forwardButton;
	RelativeLayout buttonRow;
	RelativeLayout popupLayout;
	Dialog popupDialog;
	/**
	 * Label list of the message last shown in the receipt dialog; it is also set as
	 * receiptAdapter's items.
	 */
	ArrayList receiptList;
}
