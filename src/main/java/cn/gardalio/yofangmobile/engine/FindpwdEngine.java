package cn.gardalio.yofangmobile.engine;

import android.content.Context;

import java.util.Map;

public interface FindpwdEngine {
	
	/**
	 * 获得验证码
	 * @param requestDataMap
	 * @param context
	 */
	public void getCode(Map<String, String> requestDataMap, Context context);
	
	/**
	 * 提交密码
	 * @param requestDataMap
	 * @param context
	 */
	public void postInfo(Map<String, String> requestDataMap, Context context);
}
