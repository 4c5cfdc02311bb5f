/*
 * Holds the smiley drawables as two parallel 18-entry arrays, a main set and an alternate set,
 * plus named index fields into them; getSmileyId looks up a main drawable by index.
 */
package com.gexin.im.ui.chatcontents;

import com.gexin.im.R;

/**
 * 图像表情 class
 * 
 */
public class SmileyResources {

	/**
	 * 表情Alt集合
	 */
	public static final int[] smileyIdsAlt = {
			R.drawable.face_happy_1, R.drawable.face_sad_1,
			R.drawable.face_winking_1, R.drawable.face_tongue_sticking_out_1,
			R.drawable.face_surprised_1, R.drawable.face_kissing_1,
			R.drawable.face_yelling_1, R.drawable.face_cool_1,
			R.drawable.face_money_mouth_1, R.drawable.face_foot_in_mouth_1,
			R.drawable.face_embarrassed_1, R.drawable.face_angel_1,
			R.drawable.face_undecided_1, R.drawable.face_crying_1,
			R.drawable.face_lips_are_sealed_1, R.drawable.face_laughing_1,
			R.drawable.face_confused_1, R.drawable.face_angry_1, };

	/**
	 * 表情集合
	 */
	public static final int[] smileyIds = { R.drawable.face_happy,
			R.drawable.face_sad, R.drawable.face_winking,
			R.drawable.face_tongue_sticking_out, R.drawable.face_surprised,
			R.drawable.face_kissing, R.drawable.face_yelling,
			R.drawable.face_cool, R.drawable.face_money_mouth,
			R.drawable.face_foot_in_mouth, R.drawable.face_embarrassed,
			R.drawable.face_angel, R.drawable.face_undecided,
			R.drawable.face_crying, R.drawable.face_lips_are_sealed,
			R.drawable.face_laughing, R.drawable.face_confused,
			R.drawable.face_angry, };

	/**
	 * Each index field is a position in both arrays; they are not final, and SmileyManager reads
	 * them once when its class loads, so later changes don't alter its copy.
	 */
	public static int happyIndex = 0;

	public static int sadIndex = 1;

	public static int winkingIndex = 2;

	public static int tongueIndex = 3;

	public static int surprisedIndex = 4;

	public static int kissingIndex = 5;

	public static int yellingIndex = 6;

	public static int coolIndex = 7;

	public static int moneyMouthIndex = 8;

	public static int footInMouthIndex = 9;

	public static int embarrassedIndex = 10;

	public static int angelIndex = 11;

	public static int undecidedIndex = 12;

	public static int cryingIndex = 13;

	public static int lipsSealedIndex = 14;

	public static int laughingIndex = 15;

	public static int confusedIndex = 16;

	public static int angryIndex = 17;

	/**
	 * 获取表情
	 * 
	 * @param index
	 *            id表情索引
	 * @return 返回表情
	 */
	public static int getSmileyId(int index) {
		// An index outside 0 to 17 throws ArrayIndexOutOfBoundsException; getSmileyId(angryIndex)
		// returns smileyIds[17], face_angry.
		return smileyIds[index];
	};
}
