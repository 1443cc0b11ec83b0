package com.mellabex.taok.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Checks a Chinese resident identity card number (15 or 18 characters).
 */
public class IDCardVer {

	private static final String VALID = "该身份证有效！";

	/** Province codes: the first two digits. */
	private static final List<String> AREAS = Arrays.asList("11", "12", "13", "14", "15", "21", "22",
			"23", "31", "32", "33", "34", "35", "36", "37", "41", "42", "43", "44", "45", "46", "50",
			"51", "52", "53", "54", "61", "62", "63", "64", "65", "71", "81", "82", "91");
	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final String CHECK_CODES = "10X98765432";

	/**
	 * Returns VALID for a valid number, else a message saying what is wrong. A 15-digit number
	 * (born 19xx, no check digit) is checked for area and birth date; an 18-character one also
	 * for its ISO 7064 mod 11-2 check character (upper-case X).
	 *
	 * @throws ParseException if the birth date digits can't be parsed as a date
	 */
	public static String IDCardValidate(String idStr) throws ParseException {
		if (idStr == null || (idStr.length() != 15 && idStr.length() != 18)) {
			return "身份证号码长度应该为15位或18位。";
		}
		String body = idStr.length() == 18 ? idStr.substring(0, 17)
				: idStr.substring(0, 6) + "19" + idStr.substring(6);
		if (!body.matches("\\d{17}")) {
			return "身份证15位号码都应为数字；18位号码除最后一位外，都应为数字。";
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		format.setLenient(false);
		Date birthday = format.parse(body.substring(6, 14));
		if (birthday.after(new Date()) || birthday.before(format.parse("19000101"))) {
			return "身份证生日不在有效范围。";
		}
		if (!AREAS.contains(body.substring(0, 2))) {
			return "身份证地区编码错误。";
		}
		if (idStr.length() == 18) {
			int sum = 0;
			for (int i = 0; i < 17; i++) {
				sum += (body.charAt(i) - '0') * WEIGHTS[i];
			}
			if (CHECK_CODES.charAt(sum % 11) != idStr.charAt(17)) {
				return "身份证无效，不是合法的身份证号码。";
			}
		}
		return VALID;
	}
}
