/*
 * Runs the map requests and keeps their results for the getters. queryCooperation uses
 * MapParserImpl, which yields a plain cooperation list. queryCooperations uses
 * MapCooperationParserImpl, which yields a Page, and both queries feed the same cooperations
 * field. requestLocationInfo goes through the shared BaseParserImpl and only records errorCode and
 * errorMessage in the fields inherited from BaseResponse.
 */
package cn.gardalio.yofangmobile.engine;

import android.content.Context;

import cn.gardalio.server.model.Cooperation;
import cn.gardalio.server.model.Page;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.net.HttpClientUtil;
import cn.gardalio.yofangmobile.net.RequestInfo;
import cn.gardalio.yofangmobile.parser.impl.BaseParserImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MapEngineImpl extends BaseResponse implements MapEngine{
	
	private Context mContext;
	private MapParserImpl mapParser;
	private MapCooperationParserImpl mapCooperationParser;
	
	private Page<Cooperation> page = new Page<Cooperation>();
	private List<Cooperation> cooperations = new ArrayList<Cooperation>();
	
	
	/** 校验用帮手 **/ 
	private BaseParserImpl baseParser = new BaseParserImpl();

	@Override
	public void queryCooperation(Map<String, String> requestData, Context context) {
		this.mContext = context;
		// A fresh parser is built on each call, and the Context is kept in mContext for the
		// RequestInfo.
		this.mapParser = new MapParserImpl();
		RequestInfo requestInfo = new RequestInfo(
				R.string.map_nearcooper_url, mContext, requestData, mapParser);
		// The list is cleared and refilled in place, so a reference taken earlier from
		// getCooperations sees the new contents. queryCooperations instead swaps the field for the
		// page's own list, after which old references no longer follow it.
		cooperations.clear();
		cooperations.addAll((List<Cooperation>) HttpClientUtil.post(requestInfo));
	}

	@Override
	public void queryCooperations(Map<String, String> requestData,
			Context context) {
		this.mContext = context;
		this.mapCooperationParser = new MapCooperationParserImpl();
		RequestInfo requestInfo = new RequestInfo(
				R.string.map_querycooperations_url, mContext, requestData,
				mapCooperationParser);
		// page takes whatever post returns. cooperations is replaced only when that result is
		// non-null; otherwise the earlier list is left in place.
		page = (Page<Cooperation>) HttpClientUtil.post(requestInfo);
		if(page != null) {
			cooperations = page.getList();
		}
	}

	@Override
	public List<Cooperation> getCooperations() {
		return cooperations;
	}

	@Override
	public Page<Cooperation> getPage() {
		return page;
	}

	@Override
	public void requestLocationInfo(Map<String, String> requestDataMap,
			Context context) {
		try {
			this.mContext = context;
			int requestUrl = R.string.user_location;
			RequestInfo requestInfo = new RequestInfo(requestUrl, context,
					requestDataMap, this.baseParser);
			JSONObject jsonObject = (JSONObject) HttpClientUtil
					.post(requestInfo);
			// A missing key, or a post result that is null or not a JSONObject, is caught below
			// and reported as error code 100; nothing else is read from the response.
			int errorCode = jsonObject.getInt("errorCode");
			String errorMessage = jsonObject.getString("errorMessage");
			this.setErrorCode(errorCode);
			this.setErrorMessage(errorMessage);

		} catch (Exception e) {
			this.setErrorCode(100);
			this.setErrorMessage("安卓内部json解析异常");
			e.printStackTrace();
		}
	}

}
