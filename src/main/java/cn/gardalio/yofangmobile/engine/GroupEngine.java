package cn.gardalio.yofangmobile.engine;

import android.content.Context;

import java.util.Map;

public interface GroupEngine {
	
	/**
	 * 创建组群
	 * @param requestDataMap
	 * @param context
	 */
	public void createGroup(Map<String, String> requestDataMap, Context context);
	
	/**
	 * 添加成员
	 * @param requestDataMap
	 * @param context
	 */
	public void addGroupMembers(Map<String, String> requestDataMap, Context context);
	
	/**
	 * 批量添加成员
	 * @param requestDataMap
	 * @param context
	 */
	public void batchAddGroupMembers(Map<String, String> requestDataMap, Context context);

	/**
	 * 删除成员
	 * @param requestDataMap
	 * @param context
	 */
	public void deleteGroupMembers(Map<String, String> requestDataMap, Context context);
	
	/**
	 * 解散群组
	 * @param requestDataMap
	 * @param context
	 */
	public void deleteGroup(Map<String, String> requestDataMap, Context context);
	
	/**
	 * 通知群组名变化
	 * @param requestDataMap
	 * @param context
	 */
	public void noticeGroupChanged(Map<String, String> requestDataMap, Context context);

	/**
	 * 根据用户id查询群组
	 * @param requestDataMap
	 * @param context
	 */
	public void getGroupsByUserId(Map<String, String> requestDataMap, Context context);
	
	/**
	 * 根据群组id查询群组
	 * @param requestDataMap
	 * @param context
	 */
	public void getGroupByGroupId(Map<String, String> requestDataMap, Context context);
}
