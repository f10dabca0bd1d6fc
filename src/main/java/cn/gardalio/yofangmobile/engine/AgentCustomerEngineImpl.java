/*
 * Implements the agent-customer operations as POSTs. Each method picks a URL string resource,
 * wraps it in a RequestInfo with the caller's map, the context and one shared BaseParserImpl, and
 * reads the JSONObject that HttpClientUtil.post returns. Every request method records errorCode
 * and errorMessage through setters inherited from BaseResponse. When the code is 1, most of them
 * copy a payload into a field that a getter exposes afterwards. The list, the single customer and
 * the phone-exists flag are shared across calls: info, add and update all write the same customer
 * field, and both phone checks write the same flag, so callers read the getter right after the
 * matching request.
 */
package cn.gardalio.yofangmobile.engine;

import android.content.Context;

import cn.gardalio.server.model.AgentCustomer;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.net.HttpClientUtil;
import cn.gardalio.yofangmobile.net.RequestInfo;
import cn.gardalio.yofangmobile.parser.impl.BaseParserImpl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AgentCustomerEngineImpl extends BaseResponse implements AgentCustomerEngine  {
	
	/**
	 * One parser instance is reused by every RequestInfo this engine builds.
	 */
	private BaseParserImpl baseParser = new BaseParserImpl();
	
	private Context context;
	private List<AgentCustomer> agentCustomerList;
	/**
	 * Holds the customer parsed by whichever of requestCustomerInfo, requestAddCustomer or
	 * requestUpdateCustomer succeeded most recently; stays null until one of them parses a
	 * customer.
	 */
	private AgentCustomer agentCustomerInfo;
	/**
	 * Written by both phone-existence checks; false until one of them succeeds with an exists key.
	 */
	private boolean existFlag;
	
	/**
	 * 获取客户列表
	 */
	@Override
	public void requestCustomerList(Map<String, String> requestDataMap,
			Context context) {
		try {
			this.context = context;
			
			int requestUrl = R.string.agent_customer_list;
			
			RequestInfo requestInfo = new RequestInfo(requestUrl,
					context, requestDataMap, this.baseParser);
			
			JSONObject jsonObject = (JSONObject) HttpClientUtil.post(requestInfo);
			// getInt throws when errorCode is absent, and calling it on a null response throws
			// too; either way control lands in the catch, which reports code 100 instead.
			int errorCode = jsonObject.getInt("errorCode");
			String errorMessage = "";
			if (jsonObject.has("errorMessage")) {
				errorMessage = jsonObject.getString("errorMessage");
			}
			
			// 设置错误编码和消息
			setErrorCode(errorCode);
			setErrorMessage(errorMessage);
			
			// 解析json取得客户列表
			if(errorCode == 1) {
				// Only code 1 is read as success here. For any other code, or a missing
				// agentCustomers key, agentCustomerList keeps whatever an earlier call left, so
				// the getter can return an older list or null.
				if(jsonObject.has("agentCustomers")){
					// The anonymous TypeToken subclass keeps the generic List<AgentCustomer> type
					// so Gson builds AgentCustomer elements rather than plain maps.
					agentCustomerList = new Gson().fromJson(jsonObject.getString("agentCustomers"), 
							new TypeToken<List<AgentCustomer>>(){}.getType());
				}
			}
			
		} catch(Exception e) {
			// Status was already stored before parsing, so a Gson or JSON failure after that point
			// overwrites it: a response with errorCode 1 and a malformed agentCustomers array ends
			// as code 100 with this fixed message.
			setErrorCode(100);
            setErrorMessage("\u5b89\u5353\u5185\u90e8json\u89e3\u6790\u5f02\u5e38");
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns null until a list has been parsed.
	 */
	public List<AgentCustomer> getAgentCustomerList() {
		return agentCustomerList;
	}
	
	
	/**
	 * 获取一个客户信息
	 */
	@Override
	public void requestCustomerInfo(Map<String, String> requestDataMap,
			Context context) {
		try {
			this.context = context;
			
			int requestUrl = R.string.agent_customer_info;
			
			RequestInfo requestInfo = new RequestInfo(requestUrl,
					context, requestDataMap, this.baseParser);
			
			JSONObject jsonObject = (JSONObject) HttpClientUtil.post(requestInfo);			
			int errorCode = jsonObject.getInt("errorCode");
			String errorMessage = "";
			if (jsonObject.has("errorMessage")) {
				errorMessage = jsonObject.getString("errorMessage");
			}
			
			// 设置错误编码和消息
			setErrorCode(errorCode);
			setErrorMessage(errorMessage);
			
			// 解析json取得客户信息
			if(errorCode == 1) {
				// The customer is read only under the exact key agnetCustomer; if that key is
				// absent, agentCustomerInfo keeps its previous value even on code 1.
				if(jsonObject.has("agnetCustomer")){
					agentCustomerInfo = new Gson().fromJson(jsonObject.getString("agnetCustomer"), AgentCustomer.class);
				}
			}
			
		} catch(Exception e) {
			setErrorCode(100);
            setErrorMessage("\u5b89\u5353\u5185\u90e8json\u89e3\u6790\u5f02\u5e38");
			e.printStackTrace();
		}
	}
	
	public AgentCustomer getAgentCustomer() {
		return agentCustomerInfo;
	}
	

	/**
	 * 添加本地客户
	 */
	@Override
	public void requestAddCustomer(Map<String, String> requestDataMap,
			Context context) {
		try {
			this.context = context;
			
			int requestUrl = R.string.agent_customer_add;
			
			RequestInfo requestInfo = new RequestInfo(requestUrl,
					context, requestDataMap, this.baseParser);
			
			JSONObject jsonObject = (JSONObject) HttpClientUtil.post(requestInfo);
			int errorCode = jsonObject.getInt("errorCode");
			String errorMessage = "";
			if (jsonObject.has("errorMessage")) {
				errorMessage = jsonObject.getString("errorMessage");
			}
			
			// 设置错误编码和消息
			setErrorCode(errorCode);
			setErrorMessage(errorMessage);
			
			// 解析json取得客户信息
			if(errorCode == 1) {
				// On success the saved record replaces agentCustomerInfo, so getAgentCustomer
				// afterwards returns the added customer rather than the one last fetched.
				if(jsonObject.has("savedAgentCustomer")){
					agentCustomerInfo = new Gson().fromJson(jsonObject.getString("savedAgentCustomer"), AgentCustomer.class);
				}
			}
			
		} catch(Exception e) {
			setErrorCode(100);
            setErrorMessage("\u5b89\u5353\u5185\u90e8json\u89e3\u6790\u5f02\u5e38");
			e.printStackTrace();
		}
	}

	/**
	 * 更新本地客户
	 */
	@Override
	public void requestUpdateCustomer(Map<String, String> requestDataMap,
			Context context) {
		try {
			this.context = context;
			
			int requestUrl = R.string.agent_customer_update;
			
			RequestInfo requestInfo = new RequestInfo(requestUrl,
					context, requestDataMap, this.baseParser);
			
			JSONObject jsonObject = (JSONObject) HttpClientUtil.post(requestInfo);
			int errorCode = jsonObject.getInt("errorCode");
			String errorMessage = "";
			if (jsonObject.has("errorMessage")) {
				errorMessage = jsonObject.getString("errorMessage");
			}
			
			// 设置错误编码和消息
			setErrorCode(errorCode);
			setErrorMessage(errorMessage);
			
			// 解析json取得客户信息
			if(errorCode == 1) {
				if(jsonObject.has("updatedAgentCustomer")){
					// Fills the same shared field as add and info, this time from
					// updatedAgentCustomer.
					agentCustomerInfo = new Gson().fromJson(jsonObject.getString("updatedAgentCustomer"), AgentCustomer.class);
				}
			}
			
		} catch(Exception e) {
			setErrorCode(100);
            setErrorMessage("\u5b89\u5353\u5185\u90e8json\u89e3\u6790\u5f02\u5e38");
			e.printStackTrace();
		}
	}

	/**
	 * 验证添加客户电话是否存在
	 */
	@Override
	public void requestAddCustomerPhoneExist(Map<String, String> requestDataMap,
			Context context) {
		try {
			this.context = context;
			
			int requestUrl = R.string.agent_customer_add_phone_exist;
			
			RequestInfo requestInfo = new RequestInfo(requestUrl,
					context, requestDataMap, this.baseParser);
			
			JSONObject jsonObject = (JSONObject) HttpClientUtil.post(requestInfo);
			
			
			int errorCode = jsonObject.getInt("errorCode");
			String errorMessage = "";
			if (jsonObject.has("errorMessage")) {
				errorMessage = jsonObject.getString("errorMessage");
			}
			
			// 设置错误编码和消息
			setErrorCode(errorCode);
			setErrorMessage(errorMessage);
			
			// 解析json取得电话是否存在
			if(errorCode == 1) {
				if(jsonObject.has("exists")){
					// Example: errorCode 1 with exists true sets existFlag true; errorCode 2 with
					// errorMessage x stores 2 and x and leaves existFlag as the previous check
					// left it.
					existFlag = jsonObject.getBoolean("exists");
				}
			}
			
		} catch(Exception e) {
			setErrorCode(100);
            setErrorMessage("\u5b89\u5353\u5185\u90e8json\u89e3\u6790\u5f02\u5e38");
			e.printStackTrace();
		}
	}
	
	/**
	 * Reflects whichever phone check, add or update, last returned an exists value.
	 */
	public boolean isPhoneExist() {
		return existFlag;
	}
	
	/**
	 * 验证更新客户电话是否存在
	 */
	@Override
	public void requestUpdateCustomerPhoneExist(Map<String, String> requestDataMap,
			Context context) {
		try {
			this.context = context;
			
			int requestUrl = R.string.agent_customer_update_phone_exist;
			
			RequestInfo requestInfo = new RequestInfo(requestUrl,
					context, requestDataMap, this.baseParser);
			
			JSONObject jsonObject = (JSONObject) HttpClientUtil.post(requestInfo);
			int errorCode = jsonObject.getInt("errorCode");
			String errorMessage = "";
			if (jsonObject.has("errorMessage")) {
				errorMessage = jsonObject.getString("errorMessage");
			}
			
			// 设置错误编码和消息
			setErrorCode(errorCode);
			setErrorMessage(errorMessage);
			
			// 解析json取得电话是否存在
			if(errorCode == 1) {
				if(jsonObject.has("exists")){
					// Writes the same flag as the add-phone check, so after this call fails, the
					// value from an earlier add check is still what isPhoneExist returns.
					existFlag = jsonObject.getBoolean("exists");
				}
			}
			
		} catch(Exception e) {
			setErrorCode(100);
            setErrorMessage("\u5b89\u5353\u5185\u90e8json\u89e3\u6790\u5f02\u5e38");
			e.printStackTrace();
		}
	}
	
	/**
	 * 删除一个本地客户
	 */
	@Override
	public void requestDeleteCustomer(Map<String, String> requestDataMap,
			Context context) {
		try {
			this.context = context;
			
			int requestUrl = R.string.agent_customer_delete;
			
			RequestInfo requestInfo = new RequestInfo(requestUrl,
					context, requestDataMap, this.baseParser);
			
			// Delete only reports status; no payload is read, so callers go by the stored error
			// code alone.
			JSONObject jsonObject = (JSONObject) HttpClientUtil.post(requestInfo);
			int errorCode = jsonObject.getInt("errorCode");
			String errorMessage = "";
			if (jsonObject.has("errorMessage")) {
				errorMessage = jsonObject.getString("errorMessage");
			}
			
			// 设置错误编码和消息
			setErrorCode(errorCode);
			setErrorMessage(errorMessage);
			
		} catch(Exception e) {
			setErrorCode(100);
            setErrorMessage("\u5b89\u5353\u5185\u90e8json\u89e3\u6790\u5f02\u5e38");
			e.printStackTrace();
		}
	}

}
