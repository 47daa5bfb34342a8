/*
 * Pins StringUtil's behaviour with example values: mobile and landline checks, reduction of
 * dialled numbers, and the text helpers.
 */
package com.zenvorio.dudu.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringUtilTest {

	@Test
	public void numberChecks() {
		assertTrue(StringUtil.isMobileNumber("13912345678"));
		// A mobile number is rejected if it starts with "12" or has only ten digits; null is
		// rejected rather than throwing.
		assertFalse(StringUtil.isMobileNumber("12912345678"));
		assertFalse(StringUtil.isMobileNumber("1391234567"));
		assertFalse(StringUtil.isMobileNumber(null));
		assertTrue(StringUtil.isTel("010-12345678"));
		assertTrue(StringUtil.isTel("057112345678"));
		assertTrue(StringUtil.isTel("1234567"));
		assertFalse(StringUtil.isTel("*123#"));
		// isTel rejects an 11-digit mobile number, so the landline and mobile checks do not
		// overlap for it.
		assertFalse(StringUtil.isTel("13912345678"));
		assertTrue(StringUtil.isDigit("42"));
		assertFalse(StringUtil.isDigit("4a"));
		assertFalse(StringUtil.isDigit(""));
	}

	@Test
	public void dialledNumbersAreReduced() {
		// A "+86" or "0086" prefix and all spaces, dashes and parentheses are stripped, leaving
		// the 11 digits.
		assertEquals("13912345678", StringUtil.mobileNumber("+86 139-1234-5678"));
		assertEquals("13912345678", StringUtil.mobileNumber("0086 (139) 1234 5678"));
		assertEquals("01012345678", StringUtil.removeSymbol("(010) 1234-5678"));
		// null gives an empty string, not null.
		assertEquals("", StringUtil.mobileNumber(null));
	}

	@Test
	public void textRules() {
		assertTrue(StringUtil.empty("  "));
		assertTrue(StringUtil.empty(null));
		assertFalse(StringUtil.empty("a"));
		// Space becomes %20 rather than "+"; "+" and "/" are escaped; non-ASCII text is encoded as
		// its UTF-8 bytes.
		assertEquals("a%20b%2Bc%2F%E4%BD%A0", StringUtil.urlCode("a b+c/你"));
		assertEquals("00:59", StringUtil.secToTime(59));
		// 3665 s is 1 h 1 min 5 s, giving "01:01:05"; 59 s stays in the mm:ss form.
		assertEquals("01:01:05", StringUtil.secToTime(3665));
		assertTrue(StringUtil.isHad("张三 138", "138"));
		assertFalse(StringUtil.isHad(null, "1"));
	}
}
