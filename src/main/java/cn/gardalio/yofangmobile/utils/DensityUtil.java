package cn.gardalio.yofangmobile.utils;

import android.content.Context;

/**
 * dp与px的换算
 */
public class DensityUtil {
	/** dp值换算成px，四舍五入 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
