package cn.gardalio.yofangmobile.engine;

import android.content.Context;

import java.util.Map;

/**
 * 注册接口
 * @Title: RegisteEngine.java
 * @Package cn.gardalio.yofangmobile.engine
 */
public interface RegisteEngine {
	
	/**获取验证码
	 * @param params
	 * @param context
	 */
	void getCode(Map<String, String> params, Context context);
	
	/**注册信息提交
	 * @param params
	 * @param context
	 */
	void postInfo(Map<String, String> params, Context context);
	
}
