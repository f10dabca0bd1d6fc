/*
 * Declares the office list and detail requests; both return void, so results are read from the
 * implementing engine afterwards.
 */
package cn.gardalio.yofangmobile.engine;

import android.content.Context;

import java.util.Map;

public interface OfficeEngine {

	public void search(Map<String, String> requestDataMap,
			Context context);

	public void searchInfo(Map<String, String> requestDataMap,
			Context context);
	
}
