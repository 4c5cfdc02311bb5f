/*
 * Serves the app's screens as one shared helper plus static text and image utilities. The
 * instance, reached through getInstance and given its host through the activity field, builds
 * full-screen tutorial overlays as PopupWindows and shows the about, launch, exit and update
 * dialogs. It keeps the views it inflates in fields, so applyOrientationLayout and
 * refreshAboutTexts can later re-lay them or reload their text. The overlays share state through
 * their popup fields: showTopbarGuide closes the fourth and fifth guide popups, and showTitleGuide
 * and showBottomGuide close the third. Static methods pull URLs, phone numbers and email addresses
 * out of message text as apostrophe-terminated lists, format byte counts, scale bitmaps, convert
 * dp to pixels and map type codes to label strings.
 */
package com.gexin.im.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.gexin.im.GexinMainActivity;
import com.gexin.im.R;
import im.gexin.talk.contact2.ResourceHolder;

import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DialogHelper {
	/**
	 * Created on the first getInstance call and dropped by clearInstance; the next call then
	 * builds a new helper whose fields all start empty again.
	 */
	private static DialogHelper instance;

	/**
	 * One field per guide overlay, each holding the last popup that its method built; other guide
	 * methods read these fields to close an overlay that is still on screen before opening their
	 * own.
	 */
	PopupWindow guideOnePopup;
	PopupWindow guideTwoPopup;
	PopupWindow guideThreePopup;
	PopupWindow guideFourPopup;
	PopupWindow guideFivePopup;
	PopupWindow guideSixPopup;
	PopupWindow guideSevenPopup;
	/**
	 * A single ResourceImageGetter made when the class loads and shared by every caller that
	 * passes it to Html.fromHtml.
	 */
	public static final Html.ImageGetter imageGetter = new ResourceImageGetter();
	/**
	 * Screen density cached by dpToPx; -1 means it has not been read yet.
	 */
	private static float density = -1;

	PopupWindow settingsPopup;
	Dialog exitDialog;
	Dialog updateDialog;
	Dialog aboutDialog;
	/**
	 * Context for every view the guide overlays create, so it has to be set before any
	 * show...Guide method runs; a fresh instance from getInstance starts with it null.
	 */
	public GexinMainActivity activity;
	
	/**
	 * Scales the decoded image to exactly width by height, stretching each axis on its own, so the
	 * aspect ratio is not kept. Returns null when the stream does not decode, and also when
	 * decoding or scaling throws an exception or runs out of memory.
	 */
	public static final Bitmap decodeScaledBitmap(InputStream inStream, int width, int height) {
        Bitmap bmp = null;
        try {
            Bitmap source = BitmapFactory.decodeStream(inStream);
            if(null == source) {
                return null;
            }
            int oWidth = source.getWidth();
            int oHeight = source.getHeight();
            Matrix matrix = new Matrix();
            // The two factors are independent: a 400x300 source asked for 200x200 gets 0.5 across
            // and about 0.667 down.
            float scaleWidth = (float) width / (float) oWidth;
            float scaleHeight = (float) height / (float) oHeight;
            matrix.postScale(scaleWidth, scaleHeight);
            // The last argument turns on filtering, which smooths the resampled pixels.
            bmp = Bitmap.createBitmap(source, 0, 0, oWidth, oHeight, matrix, true);
            return bmp;
        }catch(OutOfMemoryError oe) {
        }catch(Exception e) {
        }
        return bmp;
    }
	
	/**
	 * Created lazily on first use; every later call returns the same object until clearInstance
	 * resets the field.
	 */
	public static DialogHelper getInstance() {
		if (instance == null) {
			instance = new DialogHelper();
		}
		return instance;
	}
	
	/**
	 * Shows a byte count in kilobytes below 1 MiB and in megabytes from there on, dividing by 1024
	 * per step. Nothing larger than MB is used, so 2 GiB prints as 2048MB. With adjust true, up to
	 * two decimals are kept; with adjust false, DecimalFormat rounds to a whole number using its
	 * default half-even rule. Example: 1536 bytes gives 1.5KB or 2KB, and 3145728 bytes gives 3MB.
	 */
	public static final String formatFileSize(long fileS, boolean adjust){   
		String fileSizeString="";   
		DecimalFormat df;
		if(adjust){
			df = new DecimalFormat("###.##"); 
		}else{
			df = new DecimalFormat("###"); 
		}
		
		// Zero and negative sizes give the empty string rather than 0KB.
		if (fileS <= 0)
		    return fileSizeString;
		if (fileS < 1024 * 1024){       
			fileSizeString = df.format(new Float(fileS / 1024F)) + "KB";   
		}else{
		    fileSizeString = df.format(new Float(fileS / (1024F * 1024F))) + "MB";   
		}   
		return fileSizeString;   
	}
	
	public static final String extractUrls(String messageBody) {
		// Optional http or https scheme, one or more dotted labels, a last label of at least two
		// characters, any number of colon-and-digits port groups, then an optional path starting
		// with a slash. The path's character class includes the space, so after a slash a match
		// runs on through following words made of allowed characters.
		String urlRegex = "(http(s)?://)?([_0-9a-zA-Z-]+\\.)+[_0-9a-zA-Z-]{2,}([:][0-9]{1,5})*(/[_0-9a-zA-Z-=\\+ ./?%&=]*)?"; 
		Pattern pattern = Pattern.compile(urlRegex);
		Matcher matcher = pattern.matcher(messageBody); 
		StringBuffer sb = new StringBuffer();
		// Each find resumes after the previous match, so matches never overlap.
		while (matcher.find()) {
			String phone = matcher.group();
			sb.append(phone);
			sb.append("'");
		}
		return sb.toString();
	}
	
	public static final String buildMentionPrefix(String hisName, String gexinNo){
		StringBuilder sb = new StringBuilder();
		sb.append("@");
		if(gexinNo.equals(ResourceHolder.resources.getString(R.string.weibo_helper_no))){
			sb.append(ResourceHolder.resources.getString(R.string.app_name));
			sb.append(" ");
		}else{
			int idx = hisName.indexOf("@");
			if(idx != -1){
				sb.append(hisName.substring(0, idx));
				sb.append(" ");
			}else{
				sb.append(hisName);
				sb.append(" ");
			}
		}
		return sb.toString();
	}
	
	/**
	 * Collects phone-like runs in order, each followed by an apostrophe, or returns empty when
	 * there are none. Three alternatives are tried: the whole message as one number (anchored by ^
	 * and $), an 11-digit number starting 13, 14, 15 or 18 with an optional leading 0, or any run
	 * of five or more digits and dashes that begins with 1-9. Each alternative may carry a +
	 * country code and a 2-4 digit area code. "call 13812345678" yields 13812345678; the third
	 * alternative also picks up plain numbers such as 12345.
	 */
	public static final String extractPhoneNumbers(String messageBody){
		String mobileRegex = "(^((\\+\\d{1,3}?-?)?\\d{2,4}-?)?[1-9][\\d]{4,}(-)?[\\d]*)$|((\\+\\d{1,3}?-?)?\\d{2,4}-?)?(0?1[3584]{1}[0-9]{9})|((\\+\\d{1,3}?-?)?\\d{2,4}-?)?([1-9][0-9-]{4,})";
		Pattern pattern = Pattern.compile(mobileRegex); 
		Matcher matcher = pattern.matcher(messageBody); 
		StringBuffer sb = new StringBuffer();
		while (matcher.find()) {
			String phone = matcher.group();
			sb.append(phone);
			sb.append("'");
		}
		return sb.toString();
	}
	
	public static final String extractEmails(String messageBody){
		String emailRegex = "([_a-zA-Z0-9.-])+@([a-zA-Z0-9_-])+((\\.[a-zA-Z0-9_-]{2,3}){1,2})"; 
		Pattern pattern = Pattern.compile(emailRegex); 
		Matcher matcher = pattern.matcher(messageBody); 
		StringBuffer sb = new StringBuffer();
		while (matcher.find()) {
			String phone = matcher.group();
			sb.append(phone);
			sb.append("'");
		}
		return sb.toString();
	}
	
	RelativeLayout aboutLayout;
	TextView aboutTitle;
	ImageView aboutLogo;
	TextView aboutName;
	TextView versionText;
	TextView websiteText;
	TextView freeCustomText;
	TextView copyrightText;
	LinearLayout webTelLayout;
	
	private View aboutView;
	
	/**
	 * Inflates the about layout and keeps its child views in fields, so applyOrientationLayout and
	 * refreshAboutTexts can reach them later; it then fills the texts and applies the orientation
	 * layout. This orientation block matches the about block in applyOrientationLayout, and the
	 * two must change together, or the layout will differ between the first build and a rotation.
	 */
	private View createAboutView(Activity context){
		aboutLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.about, null);
		aboutTitle = (TextView) aboutLayout.findViewById(R.id.title_about);
		ImageButton back = (ImageButton) aboutLayout.findViewById(R.id.back);
		back.setOnClickListener(new DismissAboutDialogListener(this));
		aboutLogo = (ImageView) aboutLayout.findViewById(R.id.logo);
		aboutName = (TextView) aboutLayout.findViewById(R.id.name);
		versionText = (TextView) aboutLayout.findViewById(R.id.version);
		webTelLayout = (LinearLayout) aboutLayout.findViewById(R.id.web_tel_layout);
		websiteText = (TextView) aboutLayout.findViewById(R.id.website);
		freeCustomText = (TextView) aboutLayout.findViewById(R.id.free_custom);
		copyrightText = (TextView) aboutLayout.findViewById(R.id.copyright);
		
		aboutLogo.setImageResource(R.drawable.about_logo);
		aboutTitle.setText(ResourceHolder.resources.getString(R.string.settings_about));
		aboutName.setText(ResourceHolder.resources.getString(R.string.gexin_android));
		// MessageFormat fills argument 0 of each localized pattern; the website and support-line
		// texts are filled from the web_page and support_tel strings the same way.
		versionText.setText(MessageFormat.format(ResourceHolder.resources.getString(R.string.version), "2.4.6"));
		websiteText.setText(MessageFormat.format(ResourceHolder.resources.getString(R.string.website), ResourceHolder.resources.getString(R.string.web_page)));
		freeCustomText.setText(MessageFormat.format(ResourceHolder.resources.getString(R.string.free_custom), ResourceHolder.resources.getString(R.string.support_tel)));
		copyrightText.setText(ResourceHolder.resources.getString(R.string.copyright));
		// Landscape sets the website and phone row horizontal and uses the landscape logo, with
		// smaller margins on 240 dpi screens; portrait sets the row vertical with the regular logo
		// and special-cases 320 dpi. Every margin here is a raw pixel value, not passed through
		// dpToPx.
		if (ResourceHolder.resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			webTelLayout.setOrientation(LinearLayout.HORIZONTAL);
			aboutLogo.setImageResource(R.drawable.about_logo_l);
			if(AppConfig.densityDpi == 240){
				((RelativeLayout.LayoutParams) aboutLogo.getLayoutParams()).topMargin = 10;
				((RelativeLayout.LayoutParams) copyrightText.getLayoutParams()).bottomMargin = 10;
			}else{
				((RelativeLayout.LayoutParams) aboutLogo.getLayoutParams()).topMargin = 20;
				((RelativeLayout.LayoutParams) copyrightText.getLayoutParams()).bottomMargin = 20;
			}
			((RelativeLayout.LayoutParams) aboutName.getLayoutParams()).topMargin = 0;
			((RelativeLayout.LayoutParams) versionText.getLayoutParams()).bottomMargin = 0;
			((LinearLayout.LayoutParams) websiteText.getLayoutParams()).rightMargin = 10;
		} else {
			webTelLayout.setOrientation(LinearLayout.VERTICAL);
			aboutLogo.setImageResource(R.drawable.about_logo);
			if(AppConfig.densityDpi == 320){
				((RelativeLayout.LayoutParams) aboutLogo.getLayoutParams()).topMargin = 10;
				((RelativeLayout.LayoutParams) copyrightText.getLayoutParams()).bottomMargin = 20;
			}else{
				((RelativeLayout.LayoutParams) aboutLogo.getLayoutParams()).topMargin = 55;
				((RelativeLayout.LayoutParams) copyrightText.getLayoutParams()).bottomMargin = 60;
			}
			((RelativeLayout.LayoutParams) aboutName.getLayoutParams()).topMargin = 20;
			((RelativeLayout.LayoutParams) versionText.getLayoutParams()).bottomMargin = 6;
			((LinearLayout.LayoutParams) websiteText.getLayoutParams()).rightMargin = 0;
		}
		return aboutLayout;
	}
	
	/**
	 * Maps a numeric type code to a phone label: 1 home, 2 mobile, 3 work, 4 work fax, 5 home fax.
	 * null and any other number fall back to mobile. Non-numeric text makes Integer.parseInt throw
	 * NumberFormatException, which is not caught here.
	 */
	public static final String phoneTypeLabel(String type){
		String value = null;
		if(type == null){
			value = ResourceHolder.resources.getString(R.string.type_mobile);
		}else{
			switch (Integer.parseInt(type)) {
				case 1:
					value = ResourceHolder.resources.getString(R.string.type_home);
					break;
				case 2:
					value = ResourceHolder.resources.getString(R.string.type_mobile);
					break;
				case 3:
					value = ResourceHolder.resources.getString(R.string.type_work);
					break;
				case 4:
					value = ResourceHolder.resources.getString(R.string.type_fax_work);
					break;
				case 5:
					value = ResourceHolder.resources.getString(R.string.type_fax_home);
					break;
				default:
					value = ResourceHolder.resources.getString(R.string.type_mobile);
					break;
			}
		}
		return value;
	}
	
	/**
	 * Converts dp to pixels, rounding positive input to the nearest pixel: with density 1.5, 10
	 * gives (int)(15 + 0.5) = 15, and 11 gives (int)(16.5 + 0.5) = 17. Density is read once from
	 * ResourceHolder.resources and cached in the static field. If it reads as zero or less, the
	 * input comes back unchanged and the read is tried again on the next call. Negative input is
	 * truncated toward zero after the 0.5 shift, so -10 at density 1.5 gives -14.
	 */
	public static int dpToPx(int px) {
		if (density <= 0) {
			density = ResourceHolder.resources.getDisplayMetrics().density;
			if (density <= 0) {
				return px;
			}
		}
		return (int) (density * px + 0.5f);
	}
	
	/**
	 * Maps an email type code to a label: 0 custom, 1 home, 2 work, 3 other, 4 mobile. null and
	 * unknown numbers give the mobile label, and non-numeric text throws NumberFormatException
	 * from parseInt.
	 */
	public static final String emailTypeLabel(String type){
		String value = null;
		if(type == null){
			value = ResourceHolder.resources.getString(R.string.type_email_mobile);
		}else{
			switch (Integer.parseInt(type)) {
				case 0:
					value = ResourceHolder.resources.getString(R.string.type_custom);
					break;
				case 1:
					value = ResourceHolder.resources.getString(R.string.type_email_home);
					break;
				case 2:
					value = ResourceHolder.resources.getString(R.string.type_email_work);
					break;
				case 3:
					value = ResourceHolder.resources.getString(R.string.type_other);
					break;
				case 4:
					value = ResourceHolder.resources.getString(R.string.type_email_mobile);
					break;
				default:
					value = ResourceHolder.resources.getString(R.string.type_email_mobile);
					break;
			}
		}
		return value;
	}

	/**
	 * Shows the overlay that points at both ends of the top bar. It first closes the title and
	 * bottom overlays if they are up. It then builds a full-screen host whose click goes to
	 * DismissThirdDialogListener, with a left and a right circle just under the top bar's height
	 * plus offset, an arrow under each, and the hint text with a bulb beside it. The popup is
	 * stored in guideThreePopup.
	 */
	public void showTopbarGuide(int offset) {
		
		if(guideFourPopup != null && guideFourPopup.isShowing()){
			guideFourPopup.dismiss();
		}
		if(guideFivePopup != null && guideFivePopup.isShowing()){
			guideFivePopup.dismiss();
		}
		RelativeLayout hostView = new RelativeLayout(activity);
		hostView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		hostView.setOnClickListener(new DismissThirdDialogListener(this));
		// rr is the host's only child and holds every guide item. Its ids only need to be distinct
		// among rr's children, because RelativeLayout rules such as BELOW and LEFT_OF look up
		// siblings by id.
		RelativeLayout rr = new RelativeLayout(activity);
		rr.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		
		hostView.addView(rr);
		
		Drawable topbar = ResourceHolder.resources.getDrawable(R.drawable.topbar_normal);
		Drawable drawable = ResourceHolder.resources.getDrawable(R.drawable.guide_circle);
		ImageView iv = new ImageView(activity);
		iv.setId(1);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Places the circle's top edge at the top bar's intrinsic height, pushed down further by
		// offset.
		lp.topMargin = topbar.getIntrinsicHeight() + offset;
		iv.setLayoutParams(lp);
		iv.setImageDrawable(ResourceHolder.resources.getDrawable(R.drawable.guide_circle));
		rr.addView(iv);
		ImageView iv4 = new ImageView(activity);
		iv4.setId(2);
		LayoutParams lp4 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp4.topMargin = topbar.getIntrinsicHeight() + offset;
		// -1 is RelativeLayout.TRUE, the value that switches on a boolean rule such as
		// ALIGN_PARENT_RIGHT.
		lp4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		iv4.setLayoutParams(lp4);
		iv4.setImageDrawable(ResourceHolder.resources.getDrawable(R.drawable.guide_circle_1));
		rr.addView(iv4);
		ImageView iv2 = new ImageView(activity);
		iv2.setId(3);
		LayoutParams lp2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp2.addRule(RelativeLayout.BELOW, 1);
		// Each arrow is inset by one circle width from its side, so it begins where its circle
		// ends.
		lp2.leftMargin = drawable.getIntrinsicWidth();
		iv2.setLayoutParams(lp2);
		iv2.setImageResource(R.drawable.guide_left_up);
		rr.addView(iv2);
		ImageView iv5 = new ImageView(activity);
		iv5.setId(4);
		LayoutParams lp5 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		lp5.addRule(RelativeLayout.BELOW, iv4.getId());
		lp5.rightMargin = drawable.getIntrinsicWidth();
		iv5.setLayoutParams(lp5);
		iv5.setImageResource(R.drawable.guide_right_up);
		rr.addView(iv5);
		TextView guideOneText = new TextView(activity);
		guideOneText.setId(5);
		LayoutParams lp3 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp3.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
		// The text is centred across the screen below the left arrow (id 3), and the bulb is
		// placed to the text's left under the same arrow.
		lp3.addRule(RelativeLayout.BELOW, 3);
		guideOneText.setLayoutParams(lp3);
		guideOneText.setTextColor(Color.WHITE);
		guideOneText.setText(ResourceHolder.resources.getString(R.string.guide_3));
		rr.addView(guideOneText);
		
		//bulb
		ImageView bulb = new ImageView(activity);
		LayoutParams lp6 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp6.addRule(RelativeLayout.BELOW, 3);
		lp6.addRule(RelativeLayout.LEFT_OF, 5);
		bulb.setLayoutParams(lp6);
		bulb.setImageResource(R.drawable.guide_bulb);
		rr.addView(bulb);
		try {
			// The popup fills the screen with the host view as its content. 0xb0000000 is black at
			// alpha 0xb0 (about 69%), which dims what lies behind. Focusable lets the popup take
			// key input instead of the window below. Any exception while creating or showing it is
			// dropped, so the field may hold a popup that never appeared; later isShowing checks
			// then see false.
			guideThreePopup = new PopupWindow(hostView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			ColorDrawable dw = new ColorDrawable(0xb0000000);
			guideThreePopup.setBackgroundDrawable(dw);
			guideThreePopup.setFocusable(true);
			guideThreePopup.showAtLocation(hostView, Gravity.CENTER, 0, 0);
		} catch (Exception e) {
		}
		
	}

	/**
	 * Shows an overlay that circles a point: the circle is centred horizontally on leftMargin with
	 * its top at topMargin, the arrow starts at leftMargin below it, and the hint text and bulb
	 * sit under the arrow. The popup goes to guideTwoPopup, and no other overlay is closed first.
	 */
	public void showCircleGuide(int leftMargin, int topMargin) {
		RelativeLayout hostView = new RelativeLayout(activity);
		hostView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		hostView.setOnClickListener(new DismissSecondDialogListener(this));
		
		RelativeLayout rr = new RelativeLayout(activity);
		rr.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		hostView.addView(rr);
		
		Drawable drawable = ResourceHolder.resources.getDrawable(R.drawable.guide_circle_2);
		ImageView iv = new ImageView(activity);
		iv.setId(1);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Shifts left by half the circle's width so that leftMargin is its centre: leftMargin 100
		// with a 60 px wide circle gives 100 - 30 = 70.
		lp.leftMargin = leftMargin - (int)(drawable.getIntrinsicWidth() * 0.5);
		lp.topMargin = topMargin;
		iv.setLayoutParams(lp);
		iv.setImageDrawable(drawable);
		rr.addView(iv);
		ImageView iv2 = new ImageView(activity);
		iv2.setId(2);
		LayoutParams lp2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp2.addRule(RelativeLayout.BELOW, 1);
		lp2.leftMargin = leftMargin;
		iv2.setLayoutParams(lp2);
		iv2.setImageResource(R.drawable.guide_left_up);
		rr.addView(iv2);
		TextView guideOneText = new TextView(activity);
		guideOneText.setId(3);
		LayoutParams lp3 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp3.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
		lp3.addRule(RelativeLayout.BELOW, 2);
		guideOneText.setLayoutParams(lp3);
		guideOneText.setTextColor(Color.WHITE);
		guideOneText.setText(ResourceHolder.resources.getString(R.string.guide_2));
		rr.addView(guideOneText);
		
		//bulb
		ImageView bulb = new ImageView(activity);
		LayoutParams lp4 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp4.addRule(RelativeLayout.BELOW, 2);
		lp4.addRule(RelativeLayout.LEFT_OF, 3);
		bulb.setLayoutParams(lp4);
		bulb.setImageResource(R.drawable.guide_bulb);
		rr.addView(bulb);
		
		try {
			guideTwoPopup = new PopupWindow(hostView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			ColorDrawable dw = new ColorDrawable(0xb0000000);
			guideTwoPopup.setBackgroundDrawable(dw);
			guideTwoPopup.setFocusable(true);
			guideTwoPopup.showAtLocation(hostView, Gravity.CENTER, 0, 0);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Shows an overlay that redraws a title bubble at topMargin, holding the given title with an
	 * icon to its left, then an arrow, the hint text and a bulb below it. It closes the top-bar
	 * overlay first and stores its popup in guideFourPopup.
	 */
	public void showTitleGuide(int topMargin, String title) {
		if(guideThreePopup != null && guideThreePopup.isShowing()){
			guideThreePopup.dismiss();
		}
		RelativeLayout hostView = new RelativeLayout(activity);
		hostView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		hostView.setOnClickListener(new DismissFourthDialogListener(this));
		
		RelativeLayout rr = new RelativeLayout(activity);
		rr.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		hostView.addView(rr);
		
		// rl is the bubble: guide_2 as its background, centred across the screen and wrapped
		// around the title. Its inner id 4 and rr's ids 1 to 3 belong to different parents, so
		// they do not clash.
		RelativeLayout rl = new RelativeLayout(activity);
		rl.setId(1);
		Drawable guide2 = ResourceHolder.resources.getDrawable(R.drawable.guide_2);
		LayoutParams nl = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		nl.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
		nl.topMargin = topMargin;
		rl.setLayoutParams(nl);
		rl.setBackgroundDrawable(guide2);
		rr.addView(rl);
		
		TextView nt = new TextView(activity);
		nt.setText(title);
		nt.setId(4);
		nt.setTextColor(Color.WHITE);
		nt.setTextSize(20);
		LayoutParams tl = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tl.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		nt.setLayoutParams(tl);
		rl.addView(nt);
		
		LayoutParams erl = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		ImageView popoImage = new ImageView(activity);
		// LEFT_OF refers to the title's id 4 inside rl, so the icon sits directly left of the
		// centred title.
		erl.addRule(RelativeLayout.LEFT_OF, 4);
		erl.addRule(RelativeLayout.CENTER_VERTICAL, -1);
		popoImage.setLayoutParams(erl);
		popoImage.setImageResource(R.drawable.popo_topbar_on);
		rl.addView(popoImage);
		
		ImageView iv2 = new ImageView(activity);
		iv2.setId(2);
		LayoutParams lp2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp2.addRule(RelativeLayout.BELOW, 1);
		// Centres the bubble's width within AppConfig.displayWidth, then moves left by a fifth of the
		// bubble width. With displayWidth 480 and a 200 px bubble: (480 - 200) / 2 - 40 = 100.
		lp2.leftMargin = (AppConfig.displayWidth - guide2.getIntrinsicWidth()) / 2 - (int) (guide2.getIntrinsicWidth() * 0.2);
		iv2.setLayoutParams(lp2);
		iv2.setImageResource(R.drawable.guide_right_up);
		rr.addView(iv2);
		TextView guideOneText = new TextView(activity);
		guideOneText.setId(3);
		LayoutParams lp3 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp3.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
		lp3.addRule(RelativeLayout.BELOW, 2);
		guideOneText.setLayoutParams(lp3);
		guideOneText.setTextColor(Color.WHITE);
		guideOneText.setText(ResourceHolder.resources.getString(R.string.guide_4));
		rr.addView(guideOneText);
		
		//bulb
		ImageView bulb = new ImageView(activity);
		LayoutParams lp4 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp4.addRule(RelativeLayout.BELOW, 2);
		lp4.addRule(RelativeLayout.LEFT_OF, 3);
		bulb.setLayoutParams(lp4);
		bulb.setImageResource(R.drawable.guide_bulb);
		rr.addView(bulb);
		
		try {
			guideFourPopup = new PopupWindow(hostView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			ColorDrawable dw = new ColorDrawable(0xb0000000);
			guideFourPopup.setBackgroundDrawable(dw);
			guideFourPopup.setFocusable(true);
			guideFourPopup.showAtLocation(hostView, Gravity.CENTER, 0, 0);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Builds a confirm dialog through PopupDialogs.buildConfirmDialog with the exit title and
	 * message, stores it in exitDialog and shows it at once; each call makes a new dialog. The
	 * confirm listener gets this helper and the context, and the cancel listener gets this helper.
	 */
	public void showExitConfirm(Activity context){
	    exitDialog = PopupDialogs.buildConfirmDialog(
	            context, 
	            ResourceHolder.resources.getString(R.string.exit_gexin),
	            ResourceHolder.resources.getString(R.string.confirm_exit_gexin),
	            new ExitConfirmListener(this, context),
	            new DismissExitDialogListener(this));
		
		exitDialog.show();
	}
	
	/**
	 * Shows the update prompt built from description, with link handed to the download listener.
	 * Ordinary prompts are throttled through shared preferences; when finishApp or isForceUpdate
	 * is set, the throttle is skipped and the prompt always shows. The dismiss listener is given
	 * this helper, finishApp and the context.
	 */
	public void showUpdateDialog(Activity context, final boolean finishApp, String description, final String link, final boolean isForceUpdate){
		if(!finishApp && !isForceUpdate){
			// MODE_MULTI_PROCESS makes the preferences reload from disk, so a time stored by one
			// process of the app is seen by the others.
			SharedPreferences sp = context.getSharedPreferences("locale.gexin.im", Context.MODE_MULTI_PROCESS);
			long lastTime = sp.getLong("lastUpdataDialogTime",0);//上次展示更新弹窗的时间
			long now = System.currentTimeMillis();
			//24小时一次弹窗
			if((now - lastTime) < 24 * 60 * 60 * 1000){
				return;
			}
			// The time is stored before the dialog is built, so a prompt counts as shown even if
			// building or showing it then fails; commit writes synchronously.
			sp.edit().putLong("lastUpdataDialogTime",now).commit();
		}
		updateDialog = PopupDialogs.buildConfirmDialog(
				context, 
				ResourceHolder.resources.getString(R.string.update_client),
				description,
				new UpdateDownloadClickListener(this, link),
				new DismissClickListener(this));
		updateDialog.setOnDismissListener(new DismissFinishListener(this, finishApp, context));
		updateDialog.show();
	}
	
	/**
	 * Drops the shared instance. This object's fields keep their values, but getInstance will
	 * return a new, empty helper.
	 */
	public void clearInstance(){
		instance = null;
	}

	/**
	 * Shows the overlay for the right end of the top bar. A circle is placed 12 px from the right
	 * edge, at a tenth of the top bar's height plus offset. An arrow sits below it, inset 1.5
	 * circle widths from the right, followed by 18 sp hint text and a bulb. The popup goes to
	 * guideSixPopup.
	 */
	public void showRightGuide(int offset) {
		RelativeLayout hostView = new RelativeLayout(activity);
		hostView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		hostView.setOnClickListener(new DismissSixthDialogListener(this));
		
		RelativeLayout rr = new RelativeLayout(activity);
		rr.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		hostView.addView(rr);
		
		Drawable drawable = ResourceHolder.resources.getDrawable(R.drawable.guide_circle2);
		Drawable topbar = ResourceHolder.resources.getDrawable(R.drawable.topbar_normal);
		ImageView iv = new ImageView(activity);
		iv.setId(1);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		// With a 45 px top bar and offset 30: (int)(4.5) + 30 = 34.
		lp.topMargin = (int) (topbar.getIntrinsicHeight() * 0.1) + offset;
		lp.rightMargin = 12;
		iv.setLayoutParams(lp);
		iv.setImageDrawable(drawable);
		rr.addView(iv);
		ImageView iv2 = new ImageView(activity);
		iv2.setId(2);
		LayoutParams lp2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp2.addRule(RelativeLayout.BELOW, 1);
		lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		// A 40 px circle puts the arrow 60 px in from the right edge.
		lp2.rightMargin = (int) (drawable.getIntrinsicWidth() * 1.5);
		iv2.setLayoutParams(lp2);
		iv2.setImageResource(R.drawable.guide_right_up);
		rr.addView(iv2);
		TextView guideOneText = new TextView(activity);
		guideOneText.setId(3);
		guideOneText.setTextSize(18);
		LayoutParams lp3 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp3.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
		lp3.addRule(RelativeLayout.BELOW, 2);
		guideOneText.setLayoutParams(lp3);
		guideOneText.setTextColor(Color.WHITE);
		guideOneText.setText(ResourceHolder.resources.getString(R.string.guide_6));
		rr.addView(guideOneText);
		//bulb
		ImageView bulb = new ImageView(activity);
		LayoutParams lp4 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp4.addRule(RelativeLayout.BELOW, 2);
		lp4.addRule(RelativeLayout.LEFT_OF, 3);
		bulb.setLayoutParams(lp4);
		bulb.setImageResource(R.drawable.guide_bulb);
		rr.addView(bulb);
		
		try {
			guideSixPopup = new PopupWindow(hostView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			ColorDrawable dw = new ColorDrawable(0xb0000000);
			guideSixPopup.setBackgroundDrawable(dw);
			guideSixPopup.setFocusable(true);
			guideSixPopup.showAtLocation(hostView, Gravity.CENTER, 0, 0);
		} catch (Exception e) {
		}
		
	}

	/**
	 * Builds the about dialog and its view only on the first call and reuses both afterwards, so
	 * the dialog stays tied to the first Activity passed in; later calls just show it again.
	 */
	public void showAboutDialog(Activity context) {
		if(aboutDialog == null){
			aboutDialog = new Dialog(context, R.style.Theme_CustomDialog2);
			if(aboutView == null){
			    aboutView = createAboutView(context);
			}
			aboutDialog.setContentView(aboutView);
		}
		aboutDialog.show();
	}

	Dialog launchDialog;
	ImageView launchLogo;
	TextView launchName;
	public ProgressBar loadProgress;
	TextView gexinForAndroidText;
	private LinearLayout topLayout;
	private LinearLayout loadLayout;
	public TextView loadingText;
	
	/**
	 * Builds a new launch dialog on every call, replacing launchDialog and the view fields that
	 * applyOrientationLayout adjusts. loadProgress and loadingText are public so callers can
	 * update them while the dialog shows. setCancelable(false) keeps the back key and outside
	 * touches from closing it.
	 */
	public Dialog createLaunchDialog(final Activity context){
		launchDialog = new Dialog(context, R.style.Theme_CustomDialog2);
		RelativeLayout view = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.launch, null);
		topLayout = (LinearLayout) view.findViewById(R.id.top_layout);
		launchLogo = (ImageView) view.findViewById(R.id.logo);
		launchName = (TextView) view.findViewById(R.id.name);
		launchName.setText(ResourceHolder.resources.getString(R.string.gxhd));
		loadLayout = (LinearLayout) view.findViewById(R.id.load);
		loadProgress = (ProgressBar) view.findViewById(R.id.load_progressbar);
		loadingText = (TextView) view.findViewById(R.id.loading_txt);
		
		gexinForAndroidText = (TextView) view.findViewById(R.id.gexin_for_android);
		gexinForAndroidText.setText(ResourceHolder.resources.getString(R.string.gexin_for_android));
		launchDialog.setContentView(view);
		launchDialog.setCancelable(false);
		// Consumes the search key's press so it goes no further; returning false for every other
		// key leaves those keys to the dialog's default handling.
		launchDialog.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getAction() == KeyEvent.ACTION_DOWN) {
					return true;
				}
				return false;
			}
        });
		// Follows the about view's pattern: landscape turns the top layout horizontal with smaller
		// raw-pixel margins, smaller still at 240 dpi, and portrait turns it vertical and
		// special-cases 320 dpi. The copy of this block in applyOrientationLayout must stay
		// identical to it.
		if (ResourceHolder.resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			topLayout.setOrientation(LinearLayout.HORIZONTAL);
			if(AppConfig.densityDpi == 240){
				((RelativeLayout.LayoutParams) topLayout.getLayoutParams()).topMargin = 20;
			}else{
				((RelativeLayout.LayoutParams) topLayout.getLayoutParams()).topMargin = 40;
			}
			((LinearLayout.LayoutParams) launchLogo.getLayoutParams()).leftMargin = 10;
			((RelativeLayout.LayoutParams) loadLayout.getLayoutParams()).topMargin = 10;
		} else {
			topLayout.setOrientation(LinearLayout.VERTICAL);
			if(AppConfig.densityDpi == 320){
				((RelativeLayout.LayoutParams) topLayout.getLayoutParams()).topMargin = 20;
				((RelativeLayout.LayoutParams) loadLayout.getLayoutParams()).topMargin = 10;
			}else{
				((RelativeLayout.LayoutParams) topLayout.getLayoutParams()).topMargin = 80;
				((RelativeLayout.LayoutParams) loadLayout.getLayoutParams()).topMargin = 20;
			}
			((LinearLayout.LayoutParams) launchLogo.getLayoutParams()).leftMargin = 0;
		}
		return launchDialog;
	}

	/**
	 * Closes the about dialog only when it exists and is showing; the dialog and its view stay
	 * cached for the next showAboutDialog.
	 */
	public final void dismissAboutDialog() {
		if(aboutDialog != null && aboutDialog.isShowing()){
			aboutDialog.dismiss();
		}
	}

	/**
	 * Mirrors showRightGuide on the left. The circle sits 12 px from the left edge, at a tenth of
	 * the top bar's height plus offset, with the arrow indented 1.5 circle widths, then 18 sp hint
	 * text and a bulb. The popup is stored in guideSevenPopup.
	 */
	public void showLeftGuide(int offset) {
		RelativeLayout hostView = new RelativeLayout(activity);
		hostView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		hostView.setOnClickListener(new DismissLeftGuideListener(this));
		
		RelativeLayout rr = new RelativeLayout(activity);
		rr.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		hostView.addView(rr);
		
		Drawable drawable = ResourceHolder.resources.getDrawable(R.drawable.guide_circle2_1);
		Drawable topbar = ResourceHolder.resources.getDrawable(R.drawable.topbar_normal);
		ImageView iv = new ImageView(activity);
		iv.setId(1);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.topMargin = (int) (topbar.getIntrinsicHeight() * 0.1) + offset;
		lp.leftMargin = 12;
		iv.setLayoutParams(lp);
		iv.setImageDrawable(drawable);
		rr.addView(iv);
		ImageView iv2 = new ImageView(activity);
		iv2.setId(2);
		LayoutParams lp2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp2.addRule(RelativeLayout.BELOW, 1);
		lp2.leftMargin = (int) (drawable.getIntrinsicWidth() * 1.5);
		iv2.setLayoutParams(lp2);
		iv2.setImageResource(R.drawable.guide_left_up);
		rr.addView(iv2);
		TextView guideOneText = new TextView(activity);
		guideOneText.setId(3);
		guideOneText.setTextSize(18);
		LayoutParams lp3 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp3.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
		lp3.addRule(RelativeLayout.BELOW, 2);
		guideOneText.setLayoutParams(lp3);
		guideOneText.setTextColor(Color.WHITE);
		guideOneText.setText(ResourceHolder.resources.getString(R.string.guide_7));
		rr.addView(guideOneText);
		//bulb
		ImageView bulb = new ImageView(activity);
		LayoutParams lp4 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp4.addRule(RelativeLayout.BELOW, 2);
		lp4.addRule(RelativeLayout.LEFT_OF, 3);
		bulb.setLayoutParams(lp4);
		bulb.setImageResource(R.drawable.guide_bulb);
		rr.addView(bulb);
		
		try {
			guideSevenPopup = new PopupWindow(hostView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			ColorDrawable dw = new ColorDrawable(0xb0000000);
			guideSevenPopup.setBackgroundDrawable(dw);
			guideSevenPopup.setFocusable(true);
			guideSevenPopup.showAtLocation(hostView, Gravity.CENTER, 0, 0);
		} catch (Exception e) {
		}
	}

	/**
	 * Re-applies the orientation-dependent layout to whichever of the about view and the launch
	 * dialog exist; it creates neither. It reads the orientation from ResourceHolder.resources, so
	 * that object must already reflect the new orientation when this runs.
	 */
	public void applyOrientationLayout() {
		// aboutView is set only through showAboutDialog and createAboutView, so a non-null value
		// means the about view fields are filled too.
		if(aboutView != null){
			if (ResourceHolder.resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			    webTelLayout.setOrientation(LinearLayout.HORIZONTAL);
			    aboutLogo.setImageResource(R.drawable.about_logo_l);
			    if(AppConfig.densityDpi == 240){
			    	((RelativeLayout.LayoutParams) aboutLogo.getLayoutParams()).topMargin = 10;
			    	((RelativeLayout.LayoutParams) copyrightText.getLayoutParams()).bottomMargin = 10;
			    }else{
			    	((RelativeLayout.LayoutParams) aboutLogo.getLayoutParams()).topMargin = 20;
			    	((RelativeLayout.LayoutParams) copyrightText.getLayoutParams()).bottomMargin = 20;
			    }
			    ((RelativeLayout.LayoutParams) aboutName.getLayoutParams()).topMargin = 0;
			    ((RelativeLayout.LayoutParams) versionText.getLayoutParams()).bottomMargin = 0;
			    ((LinearLayout.LayoutParams) websiteText.getLayoutParams()).rightMargin = 10;
			} else {
			    webTelLayout.setOrientation(LinearLayout.VERTICAL);
			    aboutLogo.setImageResource(R.drawable.about_logo);
			    if(AppConfig.densityDpi == 320){
			    	((RelativeLayout.LayoutParams) aboutLogo.getLayoutParams()).topMargin = 10;
			    	((RelativeLayout.LayoutParams) copyrightText.getLayoutParams()).bottomMargin = 20;
			    }else{
			    	((RelativeLayout.LayoutParams) aboutLogo.getLayoutParams()).topMargin = 55;
			    	((RelativeLayout.LayoutParams) copyrightText.getLayoutParams()).bottomMargin = 60;
			    }
			    ((RelativeLayout.LayoutParams) aboutName.getLayoutParams()).topMargin = 20;
			    ((RelativeLayout.LayoutParams) versionText.getLayoutParams()).bottomMargin = 6;
			    ((LinearLayout.LayoutParams) websiteText.getLayoutParams()).rightMargin = 0;
			}
		}
		
		// A non-null launchDialog means createLaunchDialog has run, so topLayout, launchLogo and
		// loadLayout are set and belong to the most recent launch dialog.
		if(launchDialog != null){
			if (ResourceHolder.resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				topLayout.setOrientation(LinearLayout.HORIZONTAL);
				if(AppConfig.densityDpi == 240){
					((RelativeLayout.LayoutParams) topLayout.getLayoutParams()).topMargin = 20;
				}else{
					((RelativeLayout.LayoutParams) topLayout.getLayoutParams()).topMargin = 40;
				}
				((LinearLayout.LayoutParams) launchLogo.getLayoutParams()).leftMargin = 10;
				((RelativeLayout.LayoutParams) loadLayout.getLayoutParams()).topMargin = 10;
			} else {
				topLayout.setOrientation(LinearLayout.VERTICAL);
				if(AppConfig.densityDpi == 320){
					((RelativeLayout.LayoutParams) topLayout.getLayoutParams()).topMargin = 20;
					((RelativeLayout.LayoutParams) loadLayout.getLayoutParams()).topMargin = 10;
				}else{
					((RelativeLayout.LayoutParams) topLayout.getLayoutParams()).topMargin = 80;
					((RelativeLayout.LayoutParams) loadLayout.getLayoutParams()).topMargin = 20;
				}
				((LinearLayout.LayoutParams) launchLogo.getLayoutParams()).leftMargin = 0;
			}
		}
	}

	/**
	 * Shows an overlay that redraws the settings title on the guide_2 bubble at the right edge, at
	 * topMargin. Below it go an arrow inset half the bubble's width, then hint text and a bulb.
	 * The popup is stored in settingsPopup. Unlike the other guide methods there is no try block,
	 * so an exception while showing reaches the caller. topMargin is also printed to standard
	 * output.
	 */
	public void showSettingsGuide(int topMargin) {
		System.out.println("smsSettings===" + topMargin);
		RelativeLayout hostView = new RelativeLayout(activity);
		hostView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		hostView.setOnClickListener(new DismissSettingsGuideListener(this));
		
		RelativeLayout rr = new RelativeLayout(activity);
		rr.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		hostView.addView(rr);
		
		Drawable guide2 = ResourceHolder.resources.getDrawable(R.drawable.guide_2);
		
		TextView nt = new TextView(activity);
		nt.setId(1);
		LayoutParams erl = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		erl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		nt.setGravity(Gravity.CENTER);
		nt.setTextSize(20);
		nt.setTextColor(ResourceHolder.resources.getColor(R.drawable.color_title_text));
		erl.topMargin = topMargin;
		nt.setLayoutParams(erl);
		nt.setText(ResourceHolder.resources.getString(R.string.settings));
		nt.setBackgroundDrawable(guide2);
		rr.addView(nt);
		
		ImageView iv2 = new ImageView(activity);
		iv2.setId(2);
		LayoutParams lp2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp2.addRule(RelativeLayout.BELOW, 1);
		lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		// With a 200 px bubble the arrow's right side is 100 px from the edge, level with the
		// bubble's middle.
		lp2.rightMargin = guide2.getIntrinsicWidth() / 2;
		iv2.setLayoutParams(lp2);
		iv2.setImageResource(R.drawable.guide_right_up);
		rr.addView(iv2);
		TextView guideOneText = new TextView(activity);
		guideOneText.setId(3);
		LayoutParams lp3 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp3.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
		lp3.addRule(RelativeLayout.BELOW, 2);
		guideOneText.setLayoutParams(lp3);
		guideOneText.setGravity(Gravity.CENTER_VERTICAL);
		guideOneText.setText(ResourceHolder.resources.getString(R.string.guide_8));
		guideOneText.setTextSize(20);
		guideOneText.setTextColor(ResourceHolder.resources.getColor(R.drawable.color_title_text));
		rr.addView(guideOneText);
		
		//bulb
		ImageView bulb = new ImageView(activity);
		LayoutParams lp4 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp4.addRule(RelativeLayout.BELOW, 2);
		lp4.addRule(RelativeLayout.LEFT_OF, 3);
		bulb.setLayoutParams(lp4);
		bulb.setImageResource(R.drawable.guide_bulb);
		rr.addView(bulb);
		
		settingsPopup = new PopupWindow(hostView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		settingsPopup.setBackgroundDrawable(dw);
		settingsPopup.setFocusable(true);
		settingsPopup.showAtLocation(hostView, Gravity.CENTER, 0, 0);
	}

	/**
	 * Reloads each about text from ResourceHolder.resources and skips any view not yet created, so
	 * it is harmless before the about view exists. These calls must stay matched with the ones in
	 * createAboutView.
	 */
	public void refreshAboutTexts() {
		if(aboutTitle != null){
			aboutTitle.setText(ResourceHolder.resources.getString(R.string.settings_about));
		}
		if(aboutName!= null){
			aboutName.setText(ResourceHolder.resources.getString(R.string.gexin_android));
		}
		if(versionText!= null){
			versionText.setText(MessageFormat.format(ResourceHolder.resources.getString(R.string.version), "2.4.6"));
		}
		if(websiteText != null){
			websiteText.setText(MessageFormat.format(ResourceHolder.resources.getString(R.string.website), ResourceHolder.resources.getString(R.string.web_page)));
		}
		
		if(freeCustomText != null){
			freeCustomText.setText(MessageFormat.format(ResourceHolder.resources.getString(R.string.free_custom), ResourceHolder.resources.getString(R.string.support_tel)));
		}
		if(copyrightText != null){
			copyrightText.setText(ResourceHolder.resources.getString(R.string.copyright));
		}
	}

	/**
	 * Dismisses pendingDialog whenever it is non-null, without the isShowing check that
	 * dismissAboutDialog uses.
	 */
	public void dismissPending() {
		if(pendingDialog != null){
			pendingDialog.dismiss();
		}
		
	}
	
	private Dialog pendingDialog;
	
	/**
	 * True when sender begins with any entry of AppConfig.servicePhoneNumbers, checked in array
	 * order and returning on the first hit; null gives false. An entry 123 matches sender 12345
	 * but not 9123.
	 */
	public boolean startsWithAnyPrefix(String sender){
		if(sender != null){
			for (int i = 0; i < AppConfig.servicePhoneNumbers.length; i++) {
				if(sender.startsWith(AppConfig.servicePhoneNumbers[i])){
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Shows the first overlay: guide_1 at the bottom right of its group, an arrow above it inset
	 * 0.8 of its width from the right, the hint text above the arrow and a bulb to the text's
	 * left. It closes no other overlay and stores the popup in guideOnePopup.
	 */
	public void showGuideOne() {
		RelativeLayout hostView = new RelativeLayout(activity);
		hostView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		hostView.setOnClickListener(new DismissFirstDialogListener(this));
		
		RelativeLayout rr = new RelativeLayout(activity);
		rr.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		hostView.addView(rr);
		
		Drawable drawable = ResourceHolder.resources.getDrawable(R.drawable.guide_1);
		ImageView iv = new ImageView(activity);
		iv.setId(1);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		iv.setLayoutParams(lp);
		iv.setImageDrawable(drawable);
		rr.addView(iv);
		ImageView iv2 = new ImageView(activity);
		iv2.setId(2);
		LayoutParams lp2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		lp2.addRule(RelativeLayout.ABOVE, 1);
		// A 52 px wide image gives (int)(41.6) = 41 px.
		lp2.rightMargin = (int) (drawable.getIntrinsicWidth() * 0.8);
		iv2.setLayoutParams(lp2);
		iv2.setImageResource(R.drawable.guide_right_down);
		rr.addView(iv2);
		TextView guideOneText = new TextView(activity);
		guideOneText.setId(3);
		LayoutParams lp3 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp3.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
		lp3.addRule(RelativeLayout.ABOVE, 2);
		guideOneText.setLayoutParams(lp3);
		guideOneText.setTextColor(Color.WHITE);
		guideOneText.setText(ResourceHolder.resources.getString(R.string.guide_1));
		rr.addView(guideOneText);
		//bulb
		ImageView bulb = new ImageView(activity);
		LayoutParams lp4 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp4.addRule(RelativeLayout.ABOVE, 2);
		lp4.addRule(RelativeLayout.LEFT_OF, 3);
		bulb.setLayoutParams(lp4);
		bulb.setImageResource(R.drawable.guide_bulb);
		rr.addView(bulb);
		try {
			guideOnePopup = new PopupWindow(hostView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			ColorDrawable dw = new ColorDrawable(0xb0000000);
			guideOnePopup.setBackgroundDrawable(dw);
			guideOnePopup.setFocusable(true);
			guideOnePopup.showAtLocation(hostView, Gravity.CENTER, 0, 0);
		} catch (Exception e) {
		}
	}

	/**
	 * Shows the overlay for the bottom bar and the free-show box. It closes the top-bar overlay
	 * first. It then stacks, from the bottom up, a square above the foot bar, an arrow, the hint
	 * text with a bulb, a second arrow, and the box holding a message, an underlined invite button
	 * and a title. The popup goes to guideFivePopup.
	 */
	public void showBottomGuide() {
		if(guideThreePopup != null && guideThreePopup.isShowing()){
			guideThreePopup.dismiss();
		}
		RelativeLayout hostView = new RelativeLayout(activity);
		hostView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		hostView.setOnClickListener(new DismissFifthDialogListener(this));
		
		RelativeLayout rr = new RelativeLayout(activity);
		rr.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		hostView.addView(rr);
		
		Drawable drawable = ResourceHolder.resources.getDrawable(R.drawable.guide_square);
		Drawable topbar = ResourceHolder.resources.getDrawable(R.drawable.footbar);
		ImageView iv = new ImageView(activity);
		iv.setId(1);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
		// The square is lifted by 70% of the foot bar's height: a 45 px bar gives (int)(31.5) =
		// 31.
		lp.bottomMargin = (int) (topbar.getIntrinsicHeight() * 0.7);
		iv.setLayoutParams(lp);
		iv.setImageDrawable(drawable);
		rr.addView(iv);
		ImageView iv2 = new ImageView(activity);
		iv2.setId(2);
		LayoutParams lp2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp2.addRule(RelativeLayout.ABOVE, 1);
		lp2.leftMargin = drawable.getIntrinsicWidth();
		iv2.setLayoutParams(lp2);
		iv2.setImageResource(R.drawable.guide_left_down);
		rr.addView(iv2);
		TextView guideOneText = new TextView(activity);
		guideOneText.setId(3);
		LayoutParams lp3 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp3.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
		lp3.addRule(RelativeLayout.ABOVE, 2);
		guideOneText.setLayoutParams(lp3);
		guideOneText.setTextColor(Color.WHITE);
		guideOneText.setText(ResourceHolder.resources.getString(R.string.guide_5));
		rr.addView(guideOneText);
		//bulb
		ImageView bulb = new ImageView(activity);
		LayoutParams lp4 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp4.addRule(RelativeLayout.ABOVE, 2);
		lp4.addRule(RelativeLayout.LEFT_OF, 3);
		bulb.setLayoutParams(lp4);
		bulb.setImageResource(R.drawable.guide_bulb);
		rr.addView(bulb);
		
		ImageView arrow = new ImageView(activity);
		arrow.setId(4);
		LayoutParams lp5 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The second arrow (id 4) sits above the hint text, centred, and the free-show layout is
		// stacked above this arrow through rule ABOVE 4.
		lp5.addRule(RelativeLayout.ABOVE, 3);
		lp5.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
		arrow.setLayoutParams(lp5);
		arrow.setImageResource(R.drawable.guide_left_down);
		rr.addView(arrow);
		
		
		//free show box
		RelativeLayout freeShowLayout = new RelativeLayout(activity);
		LayoutParams lp6 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp6.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
		lp6.addRule(RelativeLayout.ABOVE, 4);
		freeShowLayout.setLayoutParams(lp6);
		rr.addView(freeShowLayout);
		
		RelativeLayout contentLayout = new RelativeLayout(activity);
		contentLayout.setBackgroundResource(R.drawable.free_show);
		LayoutParams lp7 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		contentLayout.setLayoutParams(lp7);
		freeShowLayout.addView(contentLayout);
		
		TextView freeShowText = new TextView(activity);
		freeShowText.setTextSize(16);
		freeShowText.setId(5);
		freeShowText.setTextColor(0xaf092300);
		freeShowText.setGravity(Gravity.CENTER);
    	// Adds 1.1 px to each line and multiplies the line height by 1.1.
    	freeShowText.setLineSpacing(1.1f, 1.1f);
    	freeShowText.setText(ResourceHolder.resources.getString(R.string.free_show_t2));
    	LayoutParams lp8 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    	lp8.topMargin = 5;
    	lp8.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
    	freeShowText.setLayoutParams(lp8);
    	contentLayout.addView(freeShowText);
    	
    	final Button inviteFriendsBtn = new Button(activity);
		inviteFriendsBtn.setTextSize(16);
		inviteFriendsBtn.setTextColor(Color.BLUE);
		inviteFriendsBtn.setGravity(Gravity.CENTER);
		// The <u> tags passed through Html.fromHtml underline the label, and with the background
		// cleared the button shows only this text. Its click goes to ResetTextAndDismissListener,
		// which is handed this helper.
		inviteFriendsBtn.setText(Html.fromHtml("<u>" + ResourceHolder.resources.getString(R.string.invite_friends) + "</u>"));
		inviteFriendsBtn.setBackgroundDrawable(null);
		inviteFriendsBtn.setOnClickListener(new ResetTextAndDismissListener(this));
		LayoutParams lp9 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp9.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
		lp9.addRule(RelativeLayout.BELOW, freeShowText.getId());
		inviteFriendsBtn.setLayoutParams(lp9);
		contentLayout.addView(inviteFriendsBtn);
    	
    	// The title has no vertical rule, so it sits at the top of the free-show layout, drawn
    	// over the content box that was added before it.
    	TextView rightFreeShowText = new TextView(activity);
    	rightFreeShowText.setTextSize(20);
    	rightFreeShowText.setTextColor(Color.WHITE);
    	rightFreeShowText.setText(ResourceHolder.resources.getString(R.string.free_show_title2));
    	LayoutParams lp10 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    	lp10.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
    	rightFreeShowText.setLayoutParams(lp10);
    	freeShowLayout.addView(rightFreeShowText);
		try {
			guideFivePopup = new PopupWindow(hostView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			ColorDrawable dw = new ColorDrawable(0xb0000000);
			guideFivePopup.setBackgroundDrawable(dw);
			guideFivePopup.setFocusable(true);
			guideFivePopup.showAtLocation(hostView, Gravity.CENTER, 0, 0);
		} catch (Exception e) {
		}
	}
}
