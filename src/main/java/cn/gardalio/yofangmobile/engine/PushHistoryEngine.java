/*
 * Push-archive requests. Each void call fetches from the server and stores the result, which the
 * matching getter then returns.
 */
package cn.gardalio.yofangmobile.engine;

import android.content.Context;

import cn.gardalio.server.model.PushHistory;

import java.util.List;
import java.util.Map;

/**
 * 推送存档，推送某类型的存档中包含的历史楼盘
 * @Title: PushHistoryEngine.java
 * @Package cn.gardalio.yofangmobile.engine
 */
public interface PushHistoryEngine {

	void pushList(Map<String, String> params, Context context);

	List<PushHistory> getList();

	void getPushHistoryUsers(Map<String, String> params, Context context);

	/**
	 * Holds what getPushHistoryUsers last stored.
	 */
	Map<String, Integer> getUserMap();
	
	void createGroup(Map<String, String> params, Context context);

}
