package cn.gardalio.yofangmobile.engine;

import android.content.Context;

import java.util.Map;

/**
 * Blacklist requests. Entries can be removed by one phone, by id, or by several phones, each as
 * its own call taking form parameters in a map.
 */
public interface BlackListEngine {
	
	/**
	 * 增加黑名单
	 * @param requestDataMap
	 * @param context
	 */
	void requestAddBlack(Map<String, String> requestDataMap, Context context);
	
	/**
	 * 查询黑名单列表
	 * @param requestDataMap
	 * @param context
	 */
	void requestQueryBlackList(Map<String, String> requestDataMap, Context context);

	/**
	 * 根据电话删除黑名单
	 * @param requestDataMap
	 * @param context
	 */
	void requestDeleteBlackByPhone(Map<String, String> requestDataMap, Context context);
	
	/**
	 * 根据id删除黑名单
	 * @param requestDataMap
	 * @param context
	 */
	void requestDeleteBlackById(Map<String, String> requestDataMap, Context context);
	
	/**
	 * 根据多个电话删除黑名单
	 * @param requestDataMap
	 * @param context
	 */
	void requestDeleteBlackByPhones(Map<String, String> requestDataMap, Context context);

}
