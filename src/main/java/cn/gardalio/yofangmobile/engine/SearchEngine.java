package cn.gardalio.yofangmobile.engine;

import android.content.Context;

import java.util.Map;

/**
 * 在搜索界面所使用的接口
 * @Title: SearchEngine.java
 * @Package cn.gardalio.yofangmobile.engine
 */
public interface SearchEngine {

	/**
	 * 搜索
	 * @param params
	 * @param context
	 */
	void searchAll(Map<String, String> params, Context context);
	/**
	 * @param params
	 * @param context
	 */
	void getHotAreas(Map<String, String> params, Context context);
	
	/**
	 * @param params
	 * @param context
	 */
	void todayCount(Map<String, String> params, Context context);
	
	/**
	 * @param context
	 */
	void getCities(Context context);
	
	/**
	 * @param params
	 * @param context
	 */
	void getDistricts(Map<String, String> params, Context context);

}
