package cn.gardalio.yofangmobile.engine;

import android.content.Context;

import java.util.Map;

/**
 * Appointment requests against the cloud service. As with the other engines, each call returns
 * nothing, and the implementation holds the result, error code and message afterwards.
 */
public interface AppointmentEngine {

	/** 预约楼盘列表 */
	void requestCloudProjectList(Map<String, String> requestDataMap, Context context);

	/** 预约车友用户 房源 */
	void requestCloudAppointmentCustomer(Map<String, String> requestDataMap, Context context);

	/** 预约 搜索 300 */
	void requestCloudCustomerSearch(Map<String, String> requestDataMap, Context context);

	/** 预约车友用户 房源 */
	void requestCloudCustomerSearchInfo(Map<String, String> requestDataMap, Context context);
	
	/**
	 * 预约车友用户 房源 提交备注
	 * @param requestDataMap
	 * @param context
	 */
	void requestCloudCustomerPostRemark(Map<String, String> requestDataMap, Context context);
	
	/**
	 * 预约 房源 消息
	 * @param requestDataMap
	 * @param context
	 */
	void requestCloudMessageQuery(Map<String, String> requestDataMap, Context context);
	
	/**
	 * 预约 房源 更新消息
	 * @param requestDataMap
	 * @param context
	 */
	void requestCloudMessageUpdate(Map<String, String> requestDataMap, Context context);
}
