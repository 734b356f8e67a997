/*
 * Checks input-field text and strings, including the pattern for an 11-digit mobile number.
 */
package cn.elnetia.parkinglock.utils;

import android.widget.EditText;

import java.util.regex.Pattern;

/**
 * 输入框和字符串的检查
 */
public class ToosUtils {

	// 11 位手机号，以 1 开头
	private static final Pattern PHONE = Pattern.compile("1\\d{10}");

	/** 输入框去掉首尾空白后的内容 */
	public static String getTextContent(EditText editText) {
		return editText.getText().toString().trim();
	}

	/** 输入框是否有内容(只有空白算空) */
	public static boolean isTextNotEmpty(EditText editText) {
		return getTextContent(editText).length() > 0;
	}

	/** null 或 "" 为 false */
	public static boolean isStringNotEmpty(String str) {
		return str != null && str.length() > 0;
	}

	/** 是否手机号 */
	public static boolean MatchPhone(String phone) {
		// matches requires the whole string to fit the pattern. "1390000" (too short) and
		// "1390000000x" fail; eleven digits starting with 1 pass.
		return phone != null && PHONE.matcher(phone).matches();
	}
}
