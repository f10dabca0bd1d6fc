/*
 * Posts chat-related requests to the server and records each reply's errorCode and errorMessage in
 * the inherited error state. It also keeps the customer details and the unread total for later
 * getters. Every method takes the same path: it builds a RequestInfo from a string resource, the
 * caller's map and the shared parser, posts it, reads errorCode and an optional errorMessage, and
 * parses extra fields on success. The two customer lookups count code 0 as success, while the
 * unread update counts code 1. Any exception becomes code 100 with a fixed local message.
 */
package cn.gardalio.yofangmobile.engine;

import android.content.Context;

import cn.gardalio.server.model.Customer;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.net.HttpClientUtil;
import cn.gardalio.yofangmobile.net.RequestInfo;
import cn.gardalio.yofangmobile.parser.impl.BaseParserImpl;

import com.alibaba.fastjson.JSON;

import java.util.Map;

import org.json.JSONObject;

/**
 * 聊天模块服务器结构实现类
 * 
 *
 */
public class ChatToServerEngineImpl extends BaseResponse implements ChatToServerEngine {
	/**
	 * Shared by every RequestInfo built here.
	 */
	private BaseParserImpl baseParser = new BaseParserImpl();

	private Context context;
	//客户信息详情
	private Customer customer;

	@Override
	public void requestProprietorInfoByEasemobId(Map<String, String> param,
			Context context) {
		try {
			this.context = context;
			RequestInfo requestInfo = new RequestInfo(
					R.string.proprietor_get_by_easemobid, context, param, baseParser);

			JSONObject json = (JSONObject) HttpClientUtil.post(requestInfo);

			int errorCode = json.getInt("errorCode");
			String errorMessage = json.has("errorMessage") ? json
					.getString("errorMessage") : "";

			this.setErrorCode(errorCode);
			this.setErrorMessage(errorMessage);
			// == 0 获取成功
			if (errorCode == 0) {
				// Only code 0 with a customer entry replaces customer, which fastjson parses;
				// other replies keep the earlier value.
				if (json.has("customer")) {
					customer = JSON.parseObject(json.getString("customer"), Customer.class);
				}
			}
		} catch (Exception e) {
			this.setErrorCode(100);
			this.setErrorMessage("安卓内部json解析异常");
			e.printStackTrace();
		}
	}
	
	/**
	 * Holds the result of whichever lookup last succeeded, by Easemob id or by object id, or null
	 * if none has.
	 */
	public Customer getCustomer() {
		return customer;
	}

	// 未读消息数
	private int totalUnread;
	
	/**
	 * Unlike the lookups, success here is code 1, and only then is totalUnread taken from the
	 * reply, and only when that key is present.
	 */
	@Override
	public void requestUpdateProprietorMsgNum(Map<String, String> param,
			Context context) {
		try {
			this.context = context;
			RequestInfo requestInfo = new RequestInfo(
					R.string.proprietor_unread_num, context, param, baseParser);

			JSONObject json = (JSONObject) HttpClientUtil.post(requestInfo);

			int errorCode = json.getInt("errorCode");
			String errorMessage = json.has("errorMessage") ? json
					.getString("errorMessage") : "";

			// == 1 更新成功
			if (errorCode == 1) {
				if (json.has("totalUnread")) {
					totalUnread = json.getInt("totalUnread");
				}
			}

			// The error state is set after parsing; if reading totalUnread throws, these lines are
			// skipped and the catch sets code 100.
			this.setErrorCode(errorCode);
			this.setErrorMessage(errorMessage);
		} catch (Exception e) {
			this.setErrorCode(100);
			this.setErrorMessage("安卓内部json解析异常");
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns 0 until an update succeeds with a totalUnread value, since int fields start at zero.
	 */
	public int getTotalUnread() {
		return totalUnread;
	}

	/**
	 * Marks chat messages as read; only the error state is kept from the reply.
	 */
	@Override
	public void requestUpdateChatRead(Map<String, String> param, Context context) {
		try {
			this.context = context;
			RequestInfo requestInfo = new RequestInfo(
					R.string.proprietor_chat_read, context, param, baseParser);

			JSONObject json = (JSONObject) HttpClientUtil.post(requestInfo);

			int errorCode = json.getInt("errorCode");
			String errorMessage = json.has("errorMessage") ? json
					.getString("errorMessage") : "";

			this.setErrorCode(errorCode);
			this.setErrorMessage(errorMessage);
		} catch (Exception e) {
			this.setErrorCode(100);
			this.setErrorMessage("安卓内部json解析异常");
			e.printStackTrace();
		}
	}

	/**
	 * Same as requestProprietorInfoByEasemobId but with the object-id resource, and it writes the
	 * same customer field.
	 */
	@Override
	public void requestProprietorInfoByObjectId(Map<String, String> param,
			Context context) {
		try {
			this.context = context;
			RequestInfo requestInfo = new RequestInfo(
					R.string.proprietor_get_by_objectid, context, param, baseParser);

			JSONObject json = (JSONObject) HttpClientUtil.post(requestInfo);

			int errorCode = json.getInt("errorCode");
			String errorMessage = json.has("errorMessage") ? json
					.getString("errorMessage") : "";

			this.setErrorCode(errorCode);
			this.setErrorMessage(errorMessage);
			// == 0 获取成功
			if (errorCode == 0) {
				if (json.has("customer")) {
					customer = JSON.parseObject(json.getString("customer"), Customer.class);
				}
			}
		} catch (Exception e) {
			this.setErrorCode(100);
			this.setErrorMessage("安卓内部json解析异常");
			e.printStackTrace();
		}
	}

	/**
	 * Nothing from the reply is kept apart from the error state.
	 */
	@Override
	public void requestSendTextToProprietor(Map<String, String> param,
			Context context) {
		try {
			this.context = context;
			RequestInfo requestInfo = new RequestInfo(
					R.string.proprietor_send_text_to_server, context, param, baseParser);

			JSONObject json = (JSONObject) HttpClientUtil.post(requestInfo);

			int errorCode = json.getInt("errorCode");
			String errorMessage = json.has("errorMessage") ? json
					.getString("errorMessage") : "";

			this.setErrorCode(errorCode);
			this.setErrorMessage(errorMessage);
		} catch (Exception e) {
			this.setErrorCode(100);
			this.setErrorMessage("安卓内部json解析异常");
			e.printStackTrace();
		}
	}

	@Override
	public void requestSendImageToProprietor(Map<String, String> param,
			Context context) {
		try {
			this.context = context;
			// The local image path travels in param under file and is removed before the
			// RequestInfo is built, so the caller's map loses that entry.
			String filePath = param.get("file");
			param.remove("file");
			// Uses the same string resource as the text-message request.
			RequestInfo requestInfo = new RequestInfo(
					R.string.proprietor_send_text_to_server, context, param, baseParser);
			// imagePost receives the path and the part name file alongside the RequestInfo that
			// holds the remaining params.
			JSONObject json = (JSONObject) HttpClientUtil.imagePost(requestInfo, filePath, "file");
			int errorCode = json.getInt("errorCode");
			String errorMessage = json.has("errorMessage") ? json
					.getString("errorMessage") : "";

			this.setErrorCode(errorCode);
			this.setErrorMessage(errorMessage);
		} catch (Exception e) {
			this.setErrorCode(100);
			this.setErrorMessage("安卓内部json解析异常");
			e.printStackTrace();
		}
	}

}
