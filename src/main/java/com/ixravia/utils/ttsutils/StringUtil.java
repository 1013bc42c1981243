package com.ixravia.utils.ttsutils;

/**
 * Two string checks. Blank means null or whitespace only. A phone number must match the whole
 * pattern, so "13800138000" passes and "12345" fails.
 */
public class StringUtil {

	public static boolean isNullOrEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 大陆手机号: 1 开头, 第二位 3-9, 共 11 位数字
	 */
	public static boolean validatePhoneNumber(String phone) {
		return phone != null && phone.matches("1[3-9]\\d{9}");
	}
}
