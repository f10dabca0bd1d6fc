package cn.gardalio.yofangmobile.engine;

import android.content.Context;

import java.util.Map;

/**
 * Each request returns nothing. Parameters go in as a string map, and the outcome (error code,
 * message and any result) is read back from the implementing object after the call returns.
 */
public interface AgentCustomerEngine {
	
	/**
	 * 获取om客户列表
	 * @param requestDataMap
	 * @param context
	 */
	void requestCustomerList(Map<String, String> requestDataMap, Context context);
	
	/**
	 * 获得om某個客户信息
	 * @param requestDataMap
	 * @param context
	 */
	void requestCustomerInfo(Map<String, String> requestDataMap, Context context);
	
	/**
	 * 增加本地om客户信息
	 * @param requestDataMap
	 * @param context
	 */
	void requestAddCustomer(Map<String, String> requestDataMap, Context context);
	
	/**
	 * 修改一个本地om客户信息
	 * @param requestDataMap
	 * @param context
	 */
	void requestUpdateCustomer(Map<String, String> requestDataMap, Context context);
	
	/**
	 * 增加om本地客户电话是否存在
	 * @param requestDataMap
	 * @param context
	 */
	void requestAddCustomerPhoneExist(Map<String, String> requestDataMap, Context context);
	
	/**
	 * 修改om本地客户电话是否存在
	 * @param requestDataMap
	 * @param context
	 */
	void requestUpdateCustomerPhoneExist(Map<String, String> requestDataMap, Context context);
	
	/**
	 * 删除om某个客户信息
	 * @param requestDataMap
	 * @param context
	 */
	void requestDeleteCustomer(Map<String, String> requestDataMap, Context context);

}
