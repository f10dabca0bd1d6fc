/*
 * Declares the push-history and owner-house requests: list, detail, removal, status update, two
 * delete requests and a lookup by user. Every method takes the request map and a Context and
 * returns void, so the implementation's getters carry the results.
 */
package cn.gardalio.yofangmobile.engine;

import android.content.Context;

import java.util.Map;

public interface OwnerhPushHistoryEngine {

	public void search(Map<String, String> requestDataMap, Context context);
	
	public void searchInfo(Map<String, String> requestDataMap, Context context);
	
	public void removeByUserId(Map<String, String> requestDataMap, Context context);
	
	public void requestUpdateStatus(Map<String, String> requestDataMap,
			Context context);
	
	public void requestDeleteMoreInfo(Map<String, String> requestDataMap, Context context);
	
	public void requestDeleteAllInfo(Map<String, String> requestDataMap, Context context);
	
	public void queryByUserId(Map<String, String> requestDataMap, Context context);
}
