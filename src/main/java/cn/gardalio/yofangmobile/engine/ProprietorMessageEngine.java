package cn.gardalio.yofangmobile.engine;

import android.content.Context;

import java.util.Map;

/**
 * 房主消息
 * @Title: ProprietorMessageEngine.java
 * @Package cn.gardalio.yofangmobile.engine
 */
public interface ProprietorMessageEngine {

	/**房主私信列表
	 * @param params
	 * @param context
	 */
	public void requestChatList(Map<String, String> params, Context context);
	
	/**
	 * 聊天详情消息列表
	 * @param params
	 * @param context
	 */
	public void requestChatMessageList(Map<String, String> params, Context context);
}
