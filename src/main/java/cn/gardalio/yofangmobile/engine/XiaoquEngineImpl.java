/*
 * Posts the given parameters to the request_xiaoqu300 action and reports errorCode and
 * errorMessage through BaseResponse. On code 1 it parses the xiaoquList array into XiaoQuInfo
 * objects with Gson. A missing key or a parse error is caught and becomes code 100 with a fixed
 * message.
 */
package cn.gardalio.yofangmobile.engine;

import android.content.Context;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.domain.XiaoQuInfo;
import cn.gardalio.yofangmobile.net.HttpClientUtil;
import cn.gardalio.yofangmobile.net.RequestInfo;
import cn.gardalio.yofangmobile.parser.impl.BaseParserImpl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class XiaoquEngineImpl extends BaseResponse implements XiaoquEngine {
	private BaseParserImpl baseParser = new BaseParserImpl();
	private Context context;
	/**
	 * Stays null until a response has code 1 and contains xiaoquList; later failures leave the
	 * previous list in place.
	 */
	private List<XiaoQuInfo> xiaoquList;
	

	@Override
	public void requestXiaoqu(Map<String, String> xiaoqu, Context context) {
		try{
			this.context = context;
			int actionId = R.string.request_xiaoqu300;
			// Unlike the other engines here, this passes the host_name string resource to
			// RequestInfo as an explicit first argument.
			RequestInfo requestInfo = new RequestInfo(context.getResources().getString(R.string.host_name),actionId,context,xiaoqu,baseParser);
			JSONObject jsonObject = (JSONObject) HttpClientUtil.post(requestInfo);
			int errorCode = jsonObject.getInt("errorCode");
			String errorMessage = jsonObject.getString("errorMessage");
			setErrorCode(errorCode);
			setErrorMessage(errorMessage);
			if(errorCode==1&&jsonObject.has("xiaoquList")){
				// The anonymous TypeToken subclass keeps the generic List<XiaoQuInfo> type, which
				// a plain Class argument would lose to erasure.
				xiaoquList = new Gson().fromJson(jsonObject.getString("xiaoquList"), 
						new TypeToken<List<XiaoQuInfo>>(){}.getType());
		    }
		}catch(Exception e){
			setErrorCode(100);
			setErrorMessage("安卓内部json解析异常");
			e.printStackTrace();
		}		
	}

	public Context getContext() {
		return context;
	}

	
	public List<XiaoQuInfo> getXiaoquList() {
		return xiaoquList;
	}

	public void setXiaoquList(List<XiaoQuInfo> xiaoquList) {
		this.xiaoquList = xiaoquList;
	}
	
	
}
