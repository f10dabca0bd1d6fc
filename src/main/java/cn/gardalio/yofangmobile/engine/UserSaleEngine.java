/*
 * Declares sale-listing requests: a list search, two detail lookups and adding an owner's house,
 * each taking a parameter map and a Context and returning void.
 */
package cn.gardalio.yofangmobile.engine;

import android.content.Context;

import java.util.Map;

public interface UserSaleEngine {

	/**
	 * 搜索出售列表
	 * 
	 * @param requestDataMap
	 * @param context
	 */
	public void search(Map<String, String> requestDataMap, Context context);
	
	/**
	 * 
	 * searchInfo 查询用户出售房源详情;
	 *
	 * @param requestDataMap
	 * @param context
	 */
	public void searchInfo(Map<String, String> requestDataMap,Context context);
	
	public void searchInfo300(Map<String, String> requestDataMap, Context context);
	
	
	public void requestAddOwnerHouse(Map<String, String> requestDataMap, Context context);
	

}
