/*
 * Sends user-sale requests through HttpClientUtil.post and keeps the parsed results in fields that
 * callers read through the getters after each call returns. Each request method stores the context
 * and builds a RequestInfo from a string resource id. It copies errorCode and errorMessage into
 * the inherited BaseResponse state, then parses payload fields only when the code matches the
 * success value that method checks. Any exception replaces the code with 100 and a fixed message,
 * including a missing key or a null result from post. Results are not cleared between calls, so
 * values from an earlier success stay readable after a later failure.
 */
package cn.gardalio.yofangmobile.engine;

import android.content.Context;

import cn.gardalio.server.model.UserSale;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.net.HttpClientUtil;
import cn.gardalio.yofangmobile.net.RequestInfo;
import cn.gardalio.yofangmobile.parser.impl.BaseParserImpl;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UserSaleEngineImpl extends BaseResponse implements UserSaleEngine {

	private BaseParserImpl baseParser = new BaseParserImpl();
	private Context context;
	/**
	 * Starts as an empty list, so getUsersales returns a non-null value before the first
	 * successful call. Each successful search or searchInfo call replaces it with the parsed list.
	 */
	private List<UserSale> usersales = new ArrayList<UserSale>();
	private UserSale usersale;
	private String lastTime;// 当前数据最后一条时间
	private String firstTime;// 当前数据第一条时间
	private int pageNo;
	private int perPageCount;
	
	/**
	 * Only searchInfo300 updates this, and only when the response carries the key; otherwise it
	 * keeps false or the value from an earlier call.
	 */
	private boolean isAlreadyAddedMemberSale;
	private boolean isFavorite;

	@Override
	public void search(Map<String, String> params, Context context) {
		try {
			this.context = context;
			int actionId = R.string.usersale_search;
			RequestInfo requestInfo = new RequestInfo(actionId, context,
					params, baseParser);
			JSONObject jsonObject = (JSONObject) HttpClientUtil.post(requestInfo);
			// getInt and getString throw when the key is absent, so a response without errorCode
			// or errorMessage ends in the catch block with code 100.
			int errorCode = jsonObject.getInt("errorCode");
			String errorMessage = jsonObject.getString("errorMessage");
			setErrorCode(errorCode);
			setErrorMessage(errorMessage);
			// search treats 0 as success, while searchInfo300 and the other engines in this
			// package test for 1.
			if (errorCode == 0) {
				usersales = JSON.parseArray(jsonObject.getString("usersales"),
						UserSale.class);
				// getString throws rather than returning null for a missing key, so both times
				// must be present. If either is missing, usersales has already been replaced but
				// the error code becomes 100.
				firstTime = jsonObject.getString("firstTime") == null ? null
						: jsonObject.getString("firstTime");
				lastTime = jsonObject.getString("lastTime") == null ? null
						: jsonObject.getString("lastTime");
			}
		} catch (Exception e) {
			// Overwrites any code set above, even a success code, so after a failure partway
			// through parsing the caller sees only 100.
			setErrorCode(100);
			setErrorMessage("安卓内部json解析异常");
			e.printStackTrace();
		}
	}

	@Override
	public void searchInfo(Map<String, String> params, Context context) {
		try {
			this.context = context;
			int actionId = R.string.usersale_searchInfo;
			RequestInfo requestInfo = new RequestInfo(actionId, context,
					params, baseParser);
			JSONObject jsonObject = (JSONObject) HttpClientUtil.post(requestInfo);
			int errorCode = jsonObject.getInt("errorCode");
			String errorMessage = jsonObject.getString("errorMessage");
			setErrorCode(errorCode);
			setErrorMessage(errorMessage);
			if (errorCode == 0) {
				usersale = JSON.parseObject(jsonObject.getString("usersale"),
						UserSale.class);
				// The nears array goes into the same usersales field that search fills, so a list
				// read after searchInfo holds these entries rather than search results.
				usersales = JSON.parseArray(jsonObject.getString("nears"),
						UserSale.class);
			}
		} catch (Exception e) {
			setErrorCode(100);
			setErrorMessage("安卓内部json解析异常");
			e.printStackTrace();
		}

	}
	
	@Override
	public void searchInfo300(Map<String, String> params, Context context) {
		try {
			this.context = context;
			int actionId = R.string.usersale_searchInfo300;
			RequestInfo requestInfo = new RequestInfo(actionId, context,
					params, baseParser);
			JSONObject jsonObject = (JSONObject) HttpClientUtil.post(requestInfo);
			int errorCode = jsonObject.getInt("errorCode");
			String errorMessage = jsonObject.getString("errorMessage");
			setErrorCode(errorCode);
			setErrorMessage(errorMessage);
			if (errorCode == 1) {
				usersale = JSON.parseObject(jsonObject.getString("usersale"),UserSale.class);
				usersales = JSON.parseArray(jsonObject.getString("nears"),UserSale.class);
				
				// Both flags are optional and checked with has, so a response without them still
				// succeeds and the previous values stay in place.
				if(jsonObject.has("isAlreadyAddedMemberSale"))
				    setAlreadyAddedMemberSale(jsonObject.getBoolean("isAlreadyAddedMemberSale"));
				
				if(jsonObject.has("isFavorite"))
					isFavorite = jsonObject.getBoolean("isFavorite");
			}
		} catch (Exception e) {
			setErrorCode(100);
			setErrorMessage("安卓内部json解析异常");
			e.printStackTrace();
		}

	}
	
	public Context getContext() {
		return context;
	}

	public BaseParserImpl getBaseParser() {
		return baseParser;
	}

	public List<UserSale> getUsersales() {
		return usersales;
	}

	public UserSale getUsersale() {
		return usersale;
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

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public int getPerPageCount() {
		return perPageCount;
	}

	public void setPerPageCount(int perPageCount) {
		this.perPageCount = perPageCount;
	}
	
	/***
	 * 增加自有房源
	 * @param params
	 * @param context
	 */
	@Override
	public void requestAddOwnerHouse(Map<String, String> params, Context context){
		try {
			this.context = context;
			// Only reports status. No payload is read, so the getters keep results from earlier
			// calls.
			int actionId = R.string.membersale_addusersale;
			RequestInfo requestInfo = new RequestInfo(actionId, context,params, baseParser);
			JSONObject jsonObject = (JSONObject) HttpClientUtil.post(requestInfo);
			int errorCode = jsonObject.getInt("errorCode");
			String errorMessage = jsonObject.getString("errorMessage");
			setErrorCode(errorCode);
			setErrorMessage(errorMessage);
		} catch (Exception e) {
			setErrorCode(100);
			setErrorMessage("安卓内部json解析异常");
			e.printStackTrace();
		}		
	}

	public boolean isAlreadyAddedMemberSale() {
		return isAlreadyAddedMemberSale;
	}

	public void setAlreadyAddedMemberSale(boolean isAlreadyAddedMemberSale) {
		this.isAlreadyAddedMemberSale = isAlreadyAddedMemberSale;
	}

	public boolean isFavorite() {
		return isFavorite;
	}

	public void setFavorite(boolean isFavorite) {
		this.isFavorite = isFavorite;
	}
	
}
