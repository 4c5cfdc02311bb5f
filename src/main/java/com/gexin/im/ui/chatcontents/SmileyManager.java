/*
 * Turns smiley text in messages into inline images. init builds the single instance from a
 * Context, reading two text arrays from resources; each text maps to the drawable at the same
 * position in smileyIds, and one regex alternation matches any of them. replaceWithSmileys then
 * scans text with that regex and lays an ImageSpan over each match. getInstance returns null until
 * init has run.
 */
package com.gexin.im.ui.chatcontents;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.gexin.im.R;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmileyManager {

	private final Pattern smileyPattern;

	private final HashMap textToIdMap;

	private final String[] defaultTexts;

	private final String[] chineseTexts;
	
	private final Context context;

	private static SmileyManager instance;
	
	public static SmileyManager getInstance() {
		return instance;
	}
	
	public static void init(Context context) {
		instance = new SmileyManager(context);		
	}
	
	private SmileyManager(Context context) {
		this.context = context;
		// Both arrays must be loaded before the map and pattern are built from them.
		defaultTexts = this.context.getResources().getStringArray(R.array.default_smiley_texts);
		chineseTexts = this.context.getResources().getStringArray(R.array.chinese_smiley_texts);

		textToIdMap = buildTextToIdMap();
		smileyPattern = buildSmileyPattern();
	}

	private HashMap buildTextToIdMap() {
		// Only the default texts are checked against smileyIds; chineseTexts indexes the same
		// array, so it may not be longer.
		if (smileyIds.length != defaultTexts.length) {
			throw new IllegalStateException("Smiley resource ID/text mismatch");
		}

		HashMap map = new HashMap(defaultTexts.length
				+ chineseTexts.length);
		for (int i = 0; i < defaultTexts.length; i++) {
			map.put(defaultTexts[i], smileyIds[i]);
		}
		for (int i = 0; i < chineseTexts.length; i++) {
			// A text present in both arrays keeps its later, Chinese-array mapping, since put
			// overwrites.
			map.put(chineseTexts[i], smileyIds[i]);
		}
		return map;
	}

	private Pattern buildSmileyPattern() {
		StringBuilder patternString = new StringBuilder();
		patternString.append('(');
		for (String s : defaultTexts) {
			// Quoting makes characters such as ':' or ')' match literally.
			patternString.append(Pattern.quote(s));
			patternString.append('|');
		}
		for (String s : chineseTexts) {
			patternString.append(Pattern.quote(s));
			patternString.append('|');
		}
		// Replace the extra '|' with a ')'
		patternString.replace(patternString.length() - 1,
				patternString.length(), ")");
		return Pattern.compile(patternString.toString());
	}

	/**
	 * Alternatives are tried in array order, so where one text is a prefix of a later one at the
	 * same position, the earlier one wins.
	 */
	public CharSequence replaceWithSmileys(CharSequence text) {
		if (text == null) {
			// Null input yields an empty builder rather than an exception.
			text = "";
		}
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		Matcher matcher = smileyPattern.matcher(text);
		while (matcher.find()) {
			int smileyResourceId = ((Integer) textToIdMap.get(matcher
					.group())).intValue();
			builder.setSpan(new ImageSpan(context, smileyResourceId),
					matcher.start(), matcher.end(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}

	/**
	 * Built when the class loads from SmileyResources' index fields, so it holds the same 18
	 * drawables in the same order as SmileyResources.smileyIds.
	 */
	public static final int[] smileyIds = {
			SmileyResources.getSmileyId(SmileyResources.happyIndex),
			SmileyResources.getSmileyId(SmileyResources.sadIndex),
			SmileyResources.getSmileyId(SmileyResources.winkingIndex),
			SmileyResources.getSmileyId(SmileyResources.tongueIndex),
			SmileyResources.getSmileyId(SmileyResources.surprisedIndex),
			SmileyResources.getSmileyId(SmileyResources.kissingIndex),
			SmileyResources.getSmileyId(SmileyResources.yellingIndex),
			SmileyResources.getSmileyId(SmileyResources.coolIndex),
			SmileyResources.getSmileyId(SmileyResources.moneyMouthIndex),
			SmileyResources.getSmileyId(SmileyResources.footInMouthIndex),
			SmileyResources.getSmileyId(SmileyResources.embarrassedIndex),
			SmileyResources.getSmileyId(SmileyResources.angelIndex),
			SmileyResources.getSmileyId(SmileyResources.undecidedIndex),
			SmileyResources.getSmileyId(SmileyResources.cryingIndex),
			SmileyResources.getSmileyId(SmileyResources.lipsSealedIndex),
			SmileyResources.getSmileyId(SmileyResources.laughingIndex),
			SmileyResources.getSmileyId(SmileyResources.confusedIndex),
			SmileyResources.getSmileyId(SmileyResources.angryIndex), };
}
