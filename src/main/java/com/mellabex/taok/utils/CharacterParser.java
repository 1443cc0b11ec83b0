package com.mellabex.taok.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Turns Chinese text into its pinyin (pinyin4j), for sorting and searching the city list.
 */
public class CharacterParser {

	private static CharacterParser mInstance;

	private HanyuPinyinOutputFormat mFormat;

	private CharacterParser() {
		mFormat = new HanyuPinyinOutputFormat();
		mFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		mFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		mFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static synchronized CharacterParser getInstance() {
		if (mInstance == null) {
			mInstance = new CharacterParser();
		}
		return mInstance;
	}

	/**
	 * Lower-case pinyin of the text without tones, e.g. "北京" gives "beijing". A character with
	 * several readings takes its first one; other characters are kept, lower-cased.
	 */
	public String getSelling(String chs) {
		StringBuilder sb = new StringBuilder();
		if (chs == null) {
			return "";
		}
		for (char c : chs.toCharArray()) {
			String[] readings = null;
			try {
				readings = PinyinHelper.toHanyuPinyinStringArray(c, mFormat);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			if (readings != null && readings.length > 0) {
				sb.append(readings[0]);
			} else {
				sb.append(Character.toLowerCase(c));
			}
		}
		return sb.toString();
	}
}
