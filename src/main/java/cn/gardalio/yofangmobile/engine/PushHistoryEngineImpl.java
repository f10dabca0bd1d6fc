/*
 * Requests a user's push history, the users who received past pushes, and a group-creation notice.
 * Each call posts a RequestInfo and stores errorCode and errorMessage in the inherited
 * BaseResponse. Any exception sets code 100 with a network-error message. The list and map are
 * created once and refilled in place, so references already returned by the getters see later
 * updates.
 */
package cn.gardalio.yofangmobile.engine;

import android.content.Context;

import cn.gardalio.server.model.PushHistory;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.net.HttpClientUtil;
import cn.gardalio.yofangmobile.net.RequestInfo;
import cn.gardalio.yofangmobile.parser.impl.BaseParserImpl;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class PushHistoryEngineImpl extends BaseResponse implements PushHistoryEngine {

	private BaseParserImpl baseParser = new BaseParserImpl();
	/**
	 * Only ever cleared and refilled, never replaced.
	 */
	private List<PushHistory> list = new ArrayList<PushHistory>();
	private Map<String, Integer> userMap = new HashMap<String, Integer>();
	
	@Override
	public void pushList(Map<String, String> params, Context context) {
		try {
			int resourceId = R.string.user_pushhistory_pushHistory;
			RequestInfo requestInfo = new RequestInfo(resourceId, context, params, baseParser);
			JSONObject jsonObject = (JSONObject) HttpClientUtil.post(requestInfo);

			int errorCode = jsonObject.getInt("errorCode");
			String errorMessage = jsonObject.getString("errorMessage");
			this.setErrorCode(errorCode);
			this.setErrorMessage(errorMessage);

			// The list is refilled whenever the key is present, whatever the error code. Without
			// the key, the old entries stay.
			if (jsonObject.has("pushHistoryList")) {
				String pushHistoryListJason = jsonObject.getString("pushHistoryList");
				list.clear();
				// If parseArray yields null, addAll throws after the clear, leaving the list empty
				// and the code at 100.
				list.addAll(JSON.parseArray(pushHistoryListJason, PushHistory.class));
			}
			
		} catch (Exception e) {
			this.setErrorCode(100);
			this.setErrorMessage("网络错误");
			e.printStackTrace();
		}

	}

	@Override
	public List<PushHistory> getList() {
		return list;
	}
	
	@Override
	public void getPushHistoryUsers(Map<String, String> params, Context context) {
		try {
			int resourceId = R.string.user_pushhistory_queryHistoryReceiveUsers;
			RequestInfo requestInfo = new RequestInfo(resourceId, context, params, baseParser);
			JSONObject jsonObject = (JSONObject) HttpClientUtil.post(requestInfo);

			int errorCode = jsonObject.getInt("errorCode");
			String errorMessage = jsonObject.getString("errorMessage");
			this.setErrorCode(errorCode);
			this.setErrorMessage(errorMessage);

			if (jsonObject.has("historyReceiveUsers")) {
			String historyReceiveUsersJson = jsonObject.getString("historyReceiveUsers");
			userMap.clear();
			// Values go into a temporary map first. A bad value mid-loop throws before any new
			// entry reaches userMap, though userMap was already cleared.
			Map<String,Integer> obj=new HashMap<String,Integer>();
			com.alibaba.fastjson.JSONObject jsonObj=JSON.parseObject(historyReceiveUsersJson);
			Set<String> keys=jsonObj.keySet(); 
			for (String key:keys) { 
			// Each value must parse as an Integer. A number fastjson reads as Long, such as one
			// beyond int range, fails the cast and ends as code 100.
			int number=(Integer) jsonObj.get(key); 
			obj.put(key, number); 
			}
			userMap.putAll(obj);
			}
			
		} catch (Exception e) {
			this.setErrorCode(100);
			this.setErrorMessage("网络错误");
			e.printStackTrace();
		}
	}

	@Override
	public Map<String, Integer> getUserMap() {
		return userMap;
	}
	
	/**
	 * Only the status code and message are kept; nothing else in the reply is read.
	 */
	@Override
	public void createGroup(Map<String, String> params, Context context) {
		try {
			int resourceId = R.string.user_pushhistory_noticeCreateGroup;
			RequestInfo requestInfo = new RequestInfo(resourceId, context, params, baseParser);
			JSONObject jsonObject = (JSONObject) HttpClientUtil.post(requestInfo);

			int errorCode = jsonObject.getInt("errorCode");
			String errorMessage = jsonObject.getString("errorMessage");
			this.setErrorCode(errorCode);
			this.setErrorMessage(errorMessage);
			
		} catch (Exception e) {
			this.setErrorCode(100);
			this.setErrorMessage("网络错误");
			e.printStackTrace();
		}
	}

}
