/*
 * A string counts as empty only when it is null or has zero length, so " " is not empty.
 */
package cn.gardalio.server.utils;

public class CommonUtil {
	
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
	
	public static boolean notEmpty(String s) {
		return !isEmpty(s);
	}
}
