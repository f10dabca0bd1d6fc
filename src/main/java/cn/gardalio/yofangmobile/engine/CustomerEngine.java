/*
 * Contract for sending an appointment request built from a field map.
 */
package cn.gardalio.yofangmobile.engine;

import android.content.Context;

import java.util.Map;

public interface CustomerEngine {

	/**
	 * 预约
	 * @param requestDataMap
	 * @param context
	 */
	public void requestAppoint(Map<String, String> requestDataMap, Context context);
}
