/*
 * Posts news-query parameters and records the response's errorCode and errorMessage. Both keys are
 * optional here, so defaults stand in when they are absent. On code 1 it parses the optional news
 * list and urlMap with Gson into fields that are read through the getters.
 */
package cn.gardalio.yofangmobile.engine;

import android.content.Context;

import cn.gardalio.server.model.News;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.net.HttpClientUtil;
import cn.gardalio.yofangmobile.net.RequestInfo;
import cn.gardalio.yofangmobile.parser.impl.BaseParserImpl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class YofangzixunEngineImpl extends BaseResponse implements YofangzixunEngine {
	private BaseParserImpl baseParser = new BaseParserImpl();
	private Context context;
	private List<News> news;
	private Map<String,String> urlMap;
	
	@Override
	public void requestYofangzixunInfo(Map<String, String> yofangzixun,
			Context context) {
		try{
			this.context = context;
			int actionId = R.string.yofangzixun_query_info;
			RequestInfo requestInfo = new RequestInfo(actionId,context,yofangzixun,baseParser);
			JSONObject jsonObject = (JSONObject) HttpClientUtil.post(requestInfo);
			// These defaults apply when the response omits the keys. -1 is neither success nor the
			// catch code 100, and with it no payload is parsed.
			int errorCode = -1;
			String errorMessage = "";
			if(jsonObject.has("errorCode"))
				errorCode = jsonObject.getInt("errorCode");
			if(jsonObject.has("errorMessage"))
				errorMessage = jsonObject.getString("errorMessage");
			
			setErrorCode(errorCode);
			setErrorMessage(errorMessage);
			// Each payload key is optional. An absent key leaves that field as it was after the
			// previous call, or null initially.
			if(errorCode==1){
				if(jsonObject.has("news"))
					news = new Gson().fromJson(jsonObject.getString("news"), 
						new TypeToken<List<News>>(){}.getType());
				
				if(jsonObject.has("urlMap"))
					urlMap = new Gson().fromJson(jsonObject.getString("urlMap"), 
							new TypeToken<Map<String,String>>(){}.getType());
		    }
		}catch(Exception e){
			// Overwrites any code already set, so a failure in Gson parsing reports 100 even after
			// a success code was stored.
			setErrorCode(100);
			setErrorMessage("安卓内部json解析异常");
			e.printStackTrace();
		}		
	}
	public List<News> getNews() {
		return news;
	}
	public Map<String, String> getUrlMap() {
		return urlMap;
	}

}
