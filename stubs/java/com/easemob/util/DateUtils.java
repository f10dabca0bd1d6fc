// Replacement of the Easemob chat SDK's DateUtils: chat time stamps ("HH:mm" today, "昨天 HH:mm"
// yesterday, "M月d日 HH:mm" this year, else with the year) and whether two message times are close
// (under 30 s apart).
package com.easemob.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils
{
	public static String getTimestampString(Date date)
	{
		Calendar then = Calendar.getInstance(), now = Calendar.getInstance();
		then.setTime(date);
		String pattern = "yyyy年M月d日 HH:mm";
		if (then.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
			int days = now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
			pattern = days == 0 ? "HH:mm" : days == 1 ? "昨天 HH:mm" : "M月d日 HH:mm";
		}
		return new SimpleDateFormat(pattern).format(date);
	}

	public static boolean isCloseEnough(long time1, long time2)
	{
		return Math.abs(time1 - time2) < 30000;
	}
}
