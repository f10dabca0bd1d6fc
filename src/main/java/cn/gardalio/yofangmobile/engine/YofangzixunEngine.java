/*
 * Declares the news-information request, posted with string parameters and an Android context.
 */
package cn.gardalio.yofangmobile.engine;

import android.content.Context;

import java.util.Map;

public interface YofangzixunEngine {
	/***
	 * 请求资讯信息
	 * @param yofangzixun
	 * @param context
	 */
	void requestYofangzixunInfo(Map<String,String> yofangzixun,Context context);
}
