/*
 * Runs shop queries against the server and keeps the results in fields. search fills the shop list
 * and the first and last request times, and searchInfo fills one shop and its favorite flag. Both
 * post a RequestInfo built from a string resource and copy the server's errorCode and errorMessage
 * into the inherited error state. They update fields only when errorCode is 0, and any exception
 * becomes code 100. Paging and time fields also have setters, so callers can hold that state on
 * the same object.
 */
package cn.gardalio.yofangmobile.engine;

import android.content.Context;

import cn.gardalio.server.model.Shop;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.net.HttpClientUtil;
import cn.gardalio.yofangmobile.net.RequestInfo;
import cn.gardalio.yofangmobile.parser.impl.BaseParserImpl;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ShopEngineImpl extends BaseResponse implements ShopEngine {

	private Context context;
	private BaseParserImpl baseParser = new BaseParserImpl();
	/**
	 * Starts as an empty list, so getShops returns an empty list rather than null before any
	 * successful search.
	 */
	private List<Shop> shops = new ArrayList<Shop>();
	private Shop shop;
	 /**
     * 最后一次请求时间
     */
    private String lastTime;
	 /**
     * 第一次请求时间
     */
    private String firstTime;
    /**
     * 请求页码
     */
    private int pageNo;
    /**
     * 每页记录数
     */
    private int perPageCount;
    
    /**
     * 是否已关注
     */
    private boolean isFavorite;

	@Override
	public void search(Map<String, String> requestDataMap, Context context) {
		try {
			this.context = context;

			int resource = R.string.shop_search;

			// 初始化请求信息
			RequestInfo info = new RequestInfo(resource, context,
					requestDataMap, baseParser);

			// 请求数据
			JSONObject jsonObj = (JSONObject) HttpClientUtil.post(info);

			// 获取错误信息
			int errorCode = jsonObj.getInt("errorCode");
			String errorMessage = jsonObj.getString("errorMessage");

			setErrorCode(errorCode);
			setErrorMessage(errorMessage);

			if (errorCode == 0) {
				// shops is replaced before the time fields are read, so a response missing
				// firstTime or lastTime still updates shops but then ends with code 100.
				shops = JSON.parseArray(jsonObj.getString("shops"), Shop.class);
				 // 第一次请求时间
	            firstTime = jsonObj.getString("firstTime")==null?null:jsonObj.getString("firstTime");
	            // 记住最后一次搜索时间
	            lastTime = jsonObj.getString("lastTime")==null?null:jsonObj.getString("lastTime");
			}

		} catch (Exception e) {
			setErrorCode(100);
			setErrorMessage("安卓内部json解析异常");
			e.printStackTrace();
		}
	}

	@Override
	public void searchInfo(Map<String, String> requestDataMap, Context context) {
		try {
			this.context = context;

			int resource = R.string.shop_searchInfo;

			// 初始化请求信息
			RequestInfo info = new RequestInfo(resource, context,
					requestDataMap, baseParser);

			// 请求数据
			JSONObject jsonObj = (JSONObject) HttpClientUtil.post(info);

			// 获取错误信息
			int errorCode = jsonObj.getInt("errorCode");
			String errorMessage = jsonObj.getString("errorMessage");

			setErrorCode(errorCode);
			setErrorMessage(errorMessage);

			if (errorCode == 0) {
				shop = JSON.parseObject(jsonObj.getString("shop"), Shop.class);
				// isFavorite is overwritten only when the key is present; otherwise it keeps the
				// value from an earlier searchInfo, such as true from a shop viewed before.
				if(jsonObj.has("isFavorite")){
					isFavorite = jsonObj.getBoolean("isFavorite");
				}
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

	public List<Shop> getShops() {
		return shops;
	}
	
	public Shop getShop(){
		return shop;
	}
	
	public String getLastTime() {
		return lastTime;
	}

	/**
	 * Lets callers reset or seed the time value; the next successful search overwrites it from the
	 * response.
	 */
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

	public boolean isFavorite() {
		return isFavorite;
	}

	public void setFavorite(boolean isFavorite) {
		this.isFavorite = isFavorite;
	}



}
