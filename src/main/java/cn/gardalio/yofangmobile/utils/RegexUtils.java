package cn.gardalio.yofangmobile.utils;

import java.util.regex.Pattern;

/**
 * 手机号和邮箱的格式校验
 */
public class RegexUtils {
	/** 大陆手机号：1开头的11位数字，第二位3-9 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	public static boolean checkMobile(String mobile) {
		return mobile != null && MOBILE.matcher(mobile).matches();
	}

	public static boolean checkEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}
}
