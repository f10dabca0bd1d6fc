/*
 * Carries what HttpClientUtil needs for one request: an optional host, the string resource id of
 * the path, a Context to resolve those strings, the fields to send, and the parser for the
 * response body.
 */
package cn.gardalio.yofangmobile.net;

import android.content.Context;

import cn.gardalio.yofangmobile.parser.BaseParser;

import java.util.Map;

public class RequestInfo {
	
	public RequestInfo() {

	}
	
	public RequestInfo(String host, int requestUrl,Context context,
			Map<String, String> requestDataMap, BaseParser<?> jsonParser) {
		super();
		
		this.host = host;
		this.requestUrl = requestUrl;
		this.context = context;
		this.requestDataMap = requestDataMap;
		this.jsonParser = jsonParser;
	}
	
	/**
	 * Leaves host null, which makes HttpClientUtil fall back to the host_name resource.
	 */
	public RequestInfo(int requestUrl,Context context,
			Map<String, String> requestDataMap, BaseParser<?> jsonParser) {
		super();
		this.requestUrl = requestUrl;
		this.context = context;
		this.requestDataMap = requestDataMap;
		this.jsonParser = jsonParser;
	}
	
	public String host;
	public int requestUrl;
	public Context context;
	public Map<String, String> requestDataMap;
	public BaseParser<?> jsonParser;
	
}
