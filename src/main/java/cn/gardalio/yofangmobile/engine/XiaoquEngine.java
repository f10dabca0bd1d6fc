/*
 * Declares one request call that takes string parameters and an Android context.
 */
package cn.gardalio.yofangmobile.engine;

import android.content.Context;

import java.util.Map;

public interface XiaoquEngine {
	void requestXiaoqu(Map<String,String> xiaoqu,Context context);
}
