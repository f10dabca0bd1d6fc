package cn.gardalio.yofangmobile.engine;

import android.content.Context;

import java.util.Map;

/**
 * 楼盘相关接口
 * @Title: ProjectEngine.java
 * @Package cn.gardalio.yofangmobile.engine
 */
public interface ProjectEngine {

	/**
	 * 搜索
	 * @param params
	 * @param context
	 */
	void search(Map<String, String> params, Context context);

	/**
	 * 楼盘信息
	 * @param params
	 * @param context
	 */
	void searchInfo(Map<String, String> params, Context context);

	/**
	 * @param params
	 * @param context
	 */
	void requestSellStateInfo(Map<String, String> params,Context context);

	/**
	 * 访问云推项目团队成员
	 * @param params
	 * @param context
	 */
	void searchCloudTeam(Map<String, String> params, Context context);
	
	/**
	 * 访问云推楼盘信息
	 * @param params
	 * @param context
	 */
	void searchCloudSearchInfo(Map<String, String> params, Context context);

	/**
	 * @param params
	 * @param context
	 */
	void requestWantSell(Map<String, String> params, Context context);
}
