/*
 * Runs the two registration requests. getCode asks for a verification SMS and keeps the code and
 * message id it returns. postInfo submits the registration and keeps the new user's id. Both
 * record errorCode and errorMessage on the inherited BaseResponse, treat code 1 as success, and
 * turn any exception into code 100 with a fixed message about the network.
 */
package cn.gardalio.yofangmobile.engine;

import android.content.Context;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.net.HttpClientUtil;
import cn.gardalio.yofangmobile.net.RequestInfo;
import cn.gardalio.yofangmobile.parser.impl.BaseParserImpl;

import java.util.Map;

import org.json.JSONObject;

public class RegisteEngineImpl extends BaseResponse implements RegisteEngine {

	private Context context;
	private BaseParserImpl baseParser = new BaseParserImpl();
	private JSONObject user;
	private JSONObject Smsmessage;
	private String code;
	private String userId;
	private String messageId;
	
	@Override
	public void getCode(Map<String, String> params, Context context) {
		try {
			this.context = context;
			int resourceId = R.string.registe_getCode208;
			RequestInfo requestInfo = new RequestInfo(resourceId, context,
					params, baseParser);
			JSONObject jsonObject = (JSONObject) HttpClientUtil
					.post(requestInfo);
			int errorCode = jsonObject.getInt("errorCode");
			String errorMessage = jsonObject.getString("errorMessage");
			this.setErrorCode(errorCode);
			this.setErrorMessage(errorMessage);
			// On code 1 the reply must hold savedSmsMessage with verificationCode and _id. A
			// missing key throws and becomes code 100, possibly after Smsmessage has already been
			// replaced.
			if (errorCode == 1) {
				Smsmessage = jsonObject.getJSONObject("savedSmsMessage");
				code = Smsmessage.getString("verificationCode");
				messageId = Smsmessage.getString("_id");
			}
		} catch (Exception e) {
			this.setErrorCode(100);
			this.setErrorMessage("您的网络状态不是很稳定，建议更换到wifi环境");
		}

		
	}

	@Override
	public void postInfo(Map<String, String> params, Context context) {
		try {
			this.context = context;
			int resourceId = R.string.registe_postInfo208;
			RequestInfo requestInfo = new RequestInfo(resourceId, context,
					params, baseParser);
			JSONObject jsonObject = (JSONObject) HttpClientUtil
					.post(requestInfo);
			int errorCode = jsonObject.getInt("errorCode");
			String errorMessage = jsonObject.getString("errorMessage");
			this.setErrorCode(errorCode);
			this.setErrorMessage(errorMessage);
			// userId comes from the id field of savedUser. On any other code, the previous userId
			// stays.
			if (errorCode == 1) {
				user = jsonObject.getJSONObject("savedUser");
				userId = user.getString("id");
				System.out.println("用户信息 :" + user);
			}
		} catch (Exception e) {
			this.setErrorCode(100);
			this.setErrorMessage("您的网络状态不是很稳定，建议更换到wifi环境");
		}
	}
	
	public Context getContext() {
		return context;
	}

	public BaseParserImpl getBaseParser() {
		return baseParser;
	}

	public String getCode() {
		return code;
	}
	
	public String getUserId() {
		return userId;
	}

	public String getMessageId() {
		return messageId;
	}

	/**
	 * Lets a caller overwrite the id kept from the last getCode reply.
	 */
	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}
}
