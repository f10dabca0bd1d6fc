/*
 * Sends loupan search and detail requests through HttpClientUtil and keeps the parsed results on
 * the engine for later reads through its getters. Each call builds a RequestInfo from a
 * string-resource URL id, the caller's parameter map, the Context and the shared BaseParserImpl.
 * It posts that request and copies errorCode and errorMessage into the fields inherited from
 * BaseResponse. Callers run search or searchInfo, check the error code, and only then read
 * getLoupans or getLoupan.
 */
package cn.gardalio.yofangmobile.engine;

import android.content.Context;

import cn.gardalio.server.model.Loupan;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.net.HttpClientUtil;
import cn.gardalio.yofangmobile.net.RequestInfo;
import cn.gardalio.yofangmobile.parser.impl.BaseParserImpl;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LoupanEngineImpl extends BaseResponse implements LoupanEngine {

	private Context context;
	private BaseParserImpl baseParser = new BaseParserImpl();
	
	/**
	 * Starts as an empty list, so getLoupans is non-null before the first search; a successful
	 * search replaces the list rather than appending to it.
	 */
	private List<Loupan> loupans = new ArrayList<Loupan>();
	private Loupan loupan;
	@Override
	public void search(Map<String, String> requestDataMap, Context context) {
		try {
			this.context = context;
			int requestUrl = R.string.loupan_search;
			RequestInfo requestInfo = new RequestInfo(requestUrl, context,
					requestDataMap, this.baseParser);
			JSONObject jsonObject = (JSONObject) HttpClientUtil
					.post(requestInfo);
			// A missing key, or a post result that is null or not a JSONObject, throws from here
			// on and is caught below, where it is reported as error code 100.
			int errorCode = jsonObject.getInt("errorCode");
			String errorMessage = jsonObject.getString("errorMessage");
			this.setErrorCode(errorCode);
			this.setErrorMessage(errorMessage);
			// Only code 0 counts as success. On any other code the previous loupans list stays in
			// place, so a caller that skips the error check can read results from an earlier
			// search.
			if(errorCode == 0) {
				loupans = JSON.parseArray(jsonObject.getString("loupans"), Loupan.class);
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
			int requestUrl = R.string.loupan_searchInfo;
			RequestInfo requestInfo = new RequestInfo(requestUrl, context,
			                    requestDataMap, this.baseParser);
			JSONObject jsonObject = (JSONObject) HttpClientUtil
			                        .post(requestInfo);
			int errorCode = jsonObject.getInt("errorCode");
			String errorMessage = jsonObject.getString("errorMessage");
			this.setErrorCode(errorCode);
			this.setErrorMessage(errorMessage);
			// The detail follows the same rule: loupan keeps its earlier value, or null before the
			// first success, unless the code is 0.
			if(errorCode == 0) {
				loupan = JSON.parseObject(jsonObject.getString("loupan"), Loupan.class);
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

	public List<Loupan> getLoupans() {
		return loupans;
	}

	public Loupan getLoupan() {
		return loupan;
	}
	
	
	
}
