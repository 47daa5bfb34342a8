package com.zenvorio.dudu.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The text rules the screens share: phone number checks, URL encoding, call-log formats.
 */
public class StringUtil {

	/** The current time in the given pattern, e.g. "yyyy-MM-dd HH:mm:ss". */
	public static String now(String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
	}

	/** Null, or nothing but white space. */
	public static boolean empty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/** A Chinese mobile number: 11 digits, 1 then 3 to 9. */
	public static boolean isMobileNumber(String str) {
		return str != null && str.matches("1[3-9]\\d{9}");
	}

	/** A landline: 7 or 8 digits, with or without an area code (0 and 2 or 3 digits) and a dash. */
	public static boolean isTel(String str) {
		return str != null && str.matches("(0\\d{2,3}-?)?[1-9]\\d{6,7}");
	}

	/** Text made safe for a URL path segment: a space becomes %20, since a path's '+' is a plus sign. */
	public static String urlCode(String str) {
		try {
			return str == null ? "" : URLEncoder.encode(str, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A stored number without its spaces, dashes and brackets. */
	public static String removeSymbol(String str) {
		return str == null ? "" : str.replaceAll("[\\s\\-()（）]", "");
	}

	/** A dialled number reduced to what the checks take: no symbols, no +86 or 0086 prefix. */
	public static String mobileNumber(String str) {
		String number = removeSymbol(str);
		if (number.startsWith("+86")) {
			number = number.substring(3);
		} else if (number.startsWith("0086")) {
			number = number.substring(4);
		}
		return number;
	}

	/** Digits only, at least one. */
	public static boolean isDigit(String str) {
		return str != null && str.matches("\\d+");
	}

	/** Seconds as the call log shows a duration: mm:ss, or hh:mm:ss from an hour on. */
	public static String secToTime(int time) {
		int hour = time / 3600;
		int minute = time % 3600 / 60;
		int second = time % 60;
		if (hour > 0) {
			return String.format(Locale.US, "%02d:%02d:%02d", hour, minute, second);
		}
		return String.format(Locale.US, "%02d:%02d", minute, second);
	}

	/** Whether text holds part; false when either is null. */
	public static boolean isHad(String text, String part) {
		return text != null && part != null && text.contains(part);
	}
}
