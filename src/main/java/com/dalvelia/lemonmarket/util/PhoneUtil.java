package com.dalvelia.lemonmarket.util;

import java.util.regex.Pattern;

/**
 * Checks of typed or received text: digits, e-mail, mainland mobile number.
 */
public class PhoneUtil {

	private static final Pattern NUMERIC = Pattern.compile("[0-9]+");
	private static final Pattern EMAIL = Pattern.compile("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	// 11 digits starting with 1 and a second digit 3 to 9, e.g. 13812345678.
	private static final Pattern MOBILE = Pattern.compile("1[3-9][0-9]{9}");

	/** True for a non-empty text of digits only; false for null. */
	public static boolean isNumeric(String text) {
		return text != null && NUMERIC.matcher(text).matches();
	}

	public static boolean isEmail(String text) {
		return text != null && EMAIL.matcher(text).matches();
	}

	/** A mainland mobile number. */
	public static boolean isPhoneNumber(String text) {
		return text != null && MOBILE.matcher(text).matches();
	}
}
