/*
 * Posts office list and detail requests and keeps the parsed data for later reads. Both calls
 * build a RequestInfo from a string-resource URL id, the caller's map, the Context and the shared
 * BaseParserImpl. They then store errorCode and errorMessage in the fields inherited from
 * BaseResponse. On code 0, search replaces offices together with the firstTime and lastTime
 * strings, and searchInfo replaces office and, when the key is present, isFavorite.
 */
package cn.gardalio.yofangmobile.engine;

import android.content.Context;

import cn.gardalio.server.model.Office;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.net.HttpClientUtil;
import cn.gardalio.yofangmobile.net.RequestInfo;
import cn.gardalio.yofangmobile.parser.impl.BaseParserImpl;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class OfficeEngineImpl extends BaseResponse implements OfficeEngine {

	private Context context;
	private BaseParserImpl baseParser = new BaseParserImpl();
	
	private List<Office> offices = new ArrayList<Office>();
	private Office office;
	/**
	 * Both times come straight from the search response as strings. They also have public setters,
	 * so callers can overwrite them between searches.
	 */
	private String lastTime;
	private String firstTime;
	/**
	 * Keeps its last value when a detail response has no isFavorite key, so the flag can carry
	 * over from an earlier office.
	 */
	private boolean isFavorite;

	@Override
	public void search(Map<String, String> requestDataMap, Context context) {
		try {
			this.context = context;
			int requestUrl = R.string.office_search;
			RequestInfo requestInfo = new RequestInfo(requestUrl, context,
					requestDataMap, this.baseParser);
			JSONObject jsonObject = (JSONObject) HttpClientUtil
					.post(requestInfo);
			// A missing key, or a post result that is null or not a JSONObject, is caught below
			// and reported as error code 100.
			int errorCode = jsonObject.getInt("errorCode");
			String errorMessage = jsonObject.getString("errorMessage");
			this.setErrorCode(errorCode);
			this.setErrorMessage(errorMessage);
			if (errorCode == 0) {
				offices = JSON.parseArray(jsonObject.getString("offices"),
						Office.class);
				// These are read after offices. A missing lastTime key therefore throws after
				// offices has already been replaced, which leaves the new offices paired with the
				// old times and error code 100.
				lastTime = jsonObject.getString("lastTime");
				firstTime = jsonObject.getString("firstTime");
			}
		} catch (Exception e) {
			this.setErrorCode(100);
			this.setErrorMessage("安卓内部json解析异常");
			e.printStackTrace();
		}
	}

	@Override
	public void searchInfo(Map<String, String> requestDataMap, Context context) {
		try {
			this.context = context;
			int requestUrl = R.string.office_searchInfo;
			RequestInfo requestInfo = new RequestInfo(requestUrl, context,
					requestDataMap, this.baseParser);
			JSONObject jsonObject = (JSONObject) HttpClientUtil
					.post(requestInfo);
			int errorCode = jsonObject.getInt("errorCode");
			String errorMessage = jsonObject.getString("errorMessage");
			this.setErrorCode(errorCode);
			this.setErrorMessage(errorMessage);
			if (errorCode == 0) {
				office = JSON.parseObject(jsonObject.getString("office"),
						Office.class);
				if(jsonObject.has("isFavorite")){
					isFavorite = jsonObject.getBoolean("isFavorite");
				}
			}
		} catch (Exception e) {
			this.setErrorCode(100);
			this.setErrorMessage("安卓内部json解析异常");
			e.printStackTrace();
		}
	}
	
	public Context getContext() {
		return context;
	}

	public BaseParserImpl getBaseParser() {
		return baseParser;
	}

	public List<Office> getOffices() {
		return offices;
	}

	public Office getOffice() {
		return office;
	}

	
	public String getLastTime() {
		return lastTime;
	}

	
	public void setLastTime(String lastTime) {
		this.lastTime = lastTime;
	}

	
	public String getFirstTime() {
		return firstTime;
	}

	
	public void setFirstTime(String firstTime) {
		this.firstTime = firstTime;
	}

	
	public boolean isFavorite() {
		return isFavorite;
	}

	
	public void setFavorite(boolean isFavorite) {
		this.isFavorite = isFavorite;
	}

	
}
