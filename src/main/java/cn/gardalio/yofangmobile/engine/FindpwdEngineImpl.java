/*
 * Two-step password recovery calls: getCode requests a verification code and keeps it from a
 * successful reply, and postInfo submits the new password. Both post through baseParser and record
 * errorCode and errorMessage in the inherited error state.
 */
package cn.gardalio.yofangmobile.engine;

import android.content.Context;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.net.HttpClientUtil;
import cn.gardalio.yofangmobile.net.RequestInfo;
import cn.gardalio.yofangmobile.parser.impl.BaseParserImpl;

import java.util.Map;

import org.json.JSONObject;

public class FindpwdEngineImpl extends BaseResponse implements FindpwdEngine {
	
	//上下文
	private Context context;
	//基础解析器
	private BaseParserImpl baseParser = new BaseParserImpl();
	
	/**
	 * Holds the code from the last getCode reply with errorCode 0. It is null until one succeeds,
	 * and a later failed call keeps the earlier value.
	 */
	private String code;
	public String getCode() {
		return code;
	}


	public String getUserId() {
		return userId;
	}


	private String userId;
	

	@Override
	public void getCode(Map<String, String> requestDataMap, Context context) {
		try {
			this.context = context;

			int requestUrl = R.string.forgetpwd_getCode;
			RequestInfo requestInfo = new RequestInfo(requestUrl, context,
					requestDataMap, baseParser);

			JSONObject res = (JSONObject) HttpClientUtil.post(requestInfo);

			int errorCode = res.getInt("errorCode");
			String errorMessage = res.getString("errorMessage");

			setErrorCode(errorCode);
			setErrorMessage(errorMessage);
			// Only errorCode 0 stores the code. A successful reply without a code key throws, and
			// the catch then overwrites the status just set with code 100.
			if (errorCode == 0) {
				this.code = res.getString("code");				
			}			
		} catch (Exception e) {
			setErrorCode(100);
			setErrorMessage("安卓内部json解析异常");
		}
	}

	@Override
	public void postInfo(Map<String, String> requestDataMap, Context context) {
		try {
			this.context = context;

			int requestUrl = R.string.forgetpwd_postInfo;
			RequestInfo requestInfo = new RequestInfo(requestUrl, context,
					requestDataMap, baseParser);

			JSONObject res = (JSONObject) HttpClientUtil.post(requestInfo);

			int errorCode = res.getInt("errorCode");
			String errorMessage = res.getString("errorMessage");

			setErrorCode(errorCode);
			setErrorMessage(errorMessage);
		} catch (Exception e) {
			setErrorCode(100);
			setErrorMessage("安卓内部json解析异常");
		}
	}

	
	public Context getContext() {
		return context;
	}

	
	public BaseParserImpl getBaseParser() {
		return baseParser;
	}

}
