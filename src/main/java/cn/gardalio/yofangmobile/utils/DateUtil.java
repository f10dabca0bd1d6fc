/*
 * Formats and parses dates with a new SimpleDateFormat on each call, so no formatter instance is
 * shared between threads.
 */
package cn.gardalio.yofangmobile.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期的格式化、解析和"多久以前"的显示
 */
public class DateUtil {
	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	/**
	 * 距现在多久：刚刚、N分钟前、N小时前、N天前，超过30天显示日期yyyy-MM-dd；date为null时返回""
	 */
	public static String since(Date date) {
		if (date == null) {
			return "";
		}
		// Example: a date 90 minutes ago gives a diff of 5400000 ms, which is under DAY, so
		// integer division by HOUR yields 1 and the text 1小时前.
		long diff = System.currentTimeMillis() - date.getTime();
		// A date in the future gives a negative diff and lands in this first branch.
		if (diff < MINUTE) {
			return "刚刚";
		} else if (diff < HOUR) {
			return diff / MINUTE + "分钟前";
		} else if (diff < DAY) {
			return diff / HOUR + "小时前";
		} else if (diff < 30 * DAY) {
			return diff / DAY + "天前";
		}
		return format("yyyy-MM-dd", date);
	}

	/** 解析"yyyy-MM-dd HH:mm" */
	public static Date parseMinuteTime(String str) {
		return parse(str, "yyyy-MM-dd HH:mm");
	}

	/** 解析"yyyy-MM-dd HH:mm:ss" */
	public static Date parseFullTime(String str) {
		return parse(str, "yyyy-MM-dd HH:mm:ss");
	}

	/** 解析日期文字，依次试"yyyy-MM-dd HH:mm:ss"、"yyyy-MM-dd HH:mm"、"yyyy-MM-dd" */
	public static Date parseDate(String str) {
		Date date = parseFullTime(str);
		if (date == null) {
			date = parseMinuteTime(str);
		}
		// Patterns are tried from longest to shortest because DateFormat.parse accepts a matching
		// prefix; trying yyyy-MM-dd first would succeed on a full timestamp and drop its time
		// part.
		return date != null ? date : parse(str, "yyyy-MM-dd");
	}

	/** 毫秒时间转为Date */
	public static Date parseDate(long time) {
		return new Date(time);
	}

	/** 格式化为"yyyy/MM/dd HH:mm" */
	public static String formatYYxgMMxgddHHmm(Date date) {
		return format("yyyy/MM/dd HH:mm", date);
	}

	private static String format(String pattern, Date date) {
		return new SimpleDateFormat(pattern).format(date);
	}

	/** 解析失败或str为null时返回null */
	private static Date parse(String str, String pattern) {
		if (str == null) {
			return null;
		}
		try {
			// Surrounding whitespace is trimmed, and the formatter's default lenient parsing
			// applies.
			return new SimpleDateFormat(pattern).parse(str.trim());
		} catch (ParseException e) {
			return null;
		}
	}
}
