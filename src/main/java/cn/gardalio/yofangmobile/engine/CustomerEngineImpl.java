/*
 * Sends an appointment request to the cloud host and records the reply's status in the inherited
 * error code and message.
 */
package cn.gardalio.yofangmobile.engine;

import android.content.Context;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.net.HttpClientUtil;
import cn.gardalio.yofangmobile.net.RequestInfo;
import cn.gardalio.yofangmobile.parser.impl.BaseParserImpl;

import java.util.Map;

import org.json.JSONObject;

public class CustomerEngineImpl extends BaseResponse implements CustomerEngine {
	
	//上下文
	private Context context;
	//基础解析器
	private BaseParserImpl baseParser = new BaseParserImpl();

	public CustomerEngineImpl() {
		
	}
	
	@Override
	public void requestAppoint(Map<String, String> requestDataMap,
			Context context) {
		try {			
			this.context = context;
			//设置接口url，预约response上下文，预约请求数据集合，基础解析器
			int requestUrl = R.string.customer_appoint_cloud;
			// Unlike the other engines, this uses the constructor that takes an explicit host,
			// read from the host_name_cloud string resource.
			RequestInfo requestInfo = new RequestInfo(context.getResources().getString(R.string.host_name_cloud), requestUrl, context, requestDataMap, baseParser);
			
			JSONObject res = (JSONObject)HttpClientUtil.post(requestInfo);
			
			// This reply uses code and message keys. Absent keys leave -1 and an empty message;
			// for example, a reply of {} gives -1 and "".
			int errorCode = -1;
			if(res.has("code")) {
				errorCode = res.getInt("code");	
			}
			String errorMessage = "";
			if(res.has("message")) {
				errorMessage = res.getString("message");
			}
			setErrorCode(errorCode);
			setErrorMessage(errorMessage);
		} catch (Exception e) {
			// Any exception, including a null or non-JSONObject reply, becomes code 100 with the
			// JSON-parse message.
			setErrorCode(100);
			setErrorMessage("安卓内部json解析异常");
			e.printStackTrace();
		}
	}

	public Context getContext() {
		return context;
	}

}
