/*
 * Static checks of user input. It has regular-expression tests for host names, passwords, labels
 * and mobile numbers, an identity-card test that defers to IDCardVer, and blank-text and
 * external-storage tests.
 */
package com.mellabex.taok.utils;

import android.os.Environment;
import android.text.TextUtils;

import java.text.ParseException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 正则工具類
 * 
 */
public class TestUtils {

	/**
	 * 判断主机名格式
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isHostFormat(String str) {
		// The whole string must be 2 to 10 characters of digits, Latin letters or CJK ideographs.
		// matches() requires the entire input to fit, not just a substring.
		Pattern p = Pattern.compile("[0-9a-zA-Z\u4e00-\u9fa5]{2,10}");
		Matcher m = p.matcher(str);
		return m.matches();
	}

	public static boolean isPasswordFormat(String str) {
		Pattern p = Pattern.compile("[0-9a-zA-Z]{6,16}");
		Matcher m = p.matcher(str);
		return m.matches();
	}

	/**
	 * 判断昵称是否格式正确
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isLabelFormat(String str) {
		// 由数字,中文,字母组成
		String regex = "^[a-zA-Z0-9\u4E00-\u9FA5]+$";
		if (null == str || !str.matches(regex)) {
			return false;
		}
		return true;
	}

	public static boolean isMobileNumber(String s) {
		// Exactly 11 digits: a 1, then one of 3, 4, 5, 7 or 8, then nine more digits. For example,
		// 13812345678 passes and 12812345678 fails.
		Pattern pattern = Pattern.compile("[1][34578]\\d{9}");
		return pattern.matcher(s).matches();
	}

	public static boolean isIDCard(String idcard) {
		// Upper-casing lets a trailing lowercase x be checked as X. The card counts as valid only
		// when the returned message equals the exact success text; a ParseException gives false.
		String id = idcard.toUpperCase();
		try {
			String result = IDCardVer.IDCardValidate(id);
			if (result.equals("该身份证有效！")) {
				return true;
			} else {
				return false;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return false;
	}

	public static boolean isEmpty(CharSequence clerk) {
		if(null == clerk || clerk.length()==0 )
			return true;
		else if(clerk.toString().trim().isEmpty()){
			return true;
		}
		return false;
	}
	
	/**
	 * SD卡是否存在
	 */
	public static boolean hasSdcard() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 判断输入的用户名是否符合要求
	 */
	public static boolean isHostCorrect(String userName) {
		if (TextUtils.isEmpty(userName)) {
			return false;
		} else {
			// The mobile test must come first. An 11-digit number exceeds the 10-character limit
			// of isHostFormat and would be rejected there.
			if (TestUtils.isMobileNumber(userName)) {
				return true;
			} else {
				return TestUtils.isHostFormat(userName);
			}
		}
	}
}
