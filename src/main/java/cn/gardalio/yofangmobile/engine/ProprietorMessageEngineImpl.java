/*
 * Fetches the owner's chat contact list and the messages of one chat. Both requests post a
 * RequestInfo built from a string resource, the params and the shared BaseParserImpl, then record
 * errorCode and errorMessage on the inherited BaseResponse. On code 1 they decode the named array
 * with Gson into a field that a getter returns. Any exception gives code 100 with a fixed message,
 * and both lists stay null until their first successful call.
 */
package cn.gardalio.yofangmobile.engine;

import android.content.Context;

import cn.gardalio.server.model.ChatContact;
import cn.gardalio.server.model.ChatMessage;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.net.HttpClientUtil;
import cn.gardalio.yofangmobile.net.RequestInfo;
import cn.gardalio.yofangmobile.parser.impl.BaseParserImpl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ProprietorMessageEngineImpl extends BaseResponse implements ProprietorMessageEngine {

	private Context context;
	private BaseParserImpl baseParser = new BaseParserImpl();

	private List<ChatContact> chatContacts;
	private List<ChatMessage> chatMessages;

	@Override
	public void requestChatList(Map<String, String> params, Context context) {
		try {
			this.context = context;
			int resourceId = R.string.proprietor_chatlist;
			RequestInfo requestInfo = new RequestInfo(resourceId, context,
					params, baseParser);
			JSONObject jsonObject = (JSONObject) HttpClientUtil
					.post(requestInfo);
			int errorCode = jsonObject.getInt("errorCode");
			String errorMessage = jsonObject.getString("errorMessage");
			this.setErrorCode(errorCode);
			this.setErrorMessage(errorMessage);
			// Success here is code 1. On any other code, chatContacts keeps its previous value,
			// which is null before the first success.
			if (errorCode == 1) {
				String value = jsonObject.getString("chatContacts");
				Gson gson = new Gson();
				// The anonymous TypeToken subclass keeps the generic element type, so Gson builds
				// ChatContact objects instead of untyped maps.
				Type listType = new TypeToken<List<ChatContact>>() {
				}.getType();
				chatContacts = gson.fromJson(value, listType);
			}
		} catch (Exception e) {
			this.setErrorCode(100);
			this.setErrorMessage("安卓内部json解析异常");
		}

	}

	public List<ChatContact> getChatContacts() {
		return chatContacts;
	}

	@Override
	public void requestChatMessageList(Map<String, String> params, Context context) {
		try {
			this.context = context;
			int resourceId = R.string.proprietor_chatinfo;
			RequestInfo requestInfo = new RequestInfo(resourceId, context,
					params, baseParser);
			JSONObject jsonObject = (JSONObject) HttpClientUtil
					.post(requestInfo);
			int errorCode = jsonObject.getInt("errorCode");
			String errorMessage = jsonObject.getString("errorMessage");
			this.setErrorCode(errorCode);
			this.setErrorMessage(errorMessage);
			// As with the contact list, only code 1 replaces chatMessages.
			if (errorCode == 1) {
				String value = jsonObject.getString("chatMessages");
				Gson gson = new Gson();
				Type listType = new TypeToken<List<ChatMessage>>() {
				}.getType();
				chatMessages = gson.fromJson(value, listType);
			}
		} catch (Exception e) {
			this.setErrorCode(100);
			this.setErrorMessage("安卓内部json解析异常");
		}
	}

	public List<ChatMessage> getChatMessages() {
		return chatMessages;
	}
}
