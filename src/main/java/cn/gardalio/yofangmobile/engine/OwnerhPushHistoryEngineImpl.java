/*
 * Posts owner-house and push-history requests and holds each parsed result in its own field, which
 * the calling screen reads through getters. Every method posts through HttpClientUtil with the
 * shared BaseParserImpl and a string-resource URL id, stores errorCode and errorMessage in the
 * fields inherited from BaseResponse, and turns any exception into error code 100. Success is not
 * signalled the same way everywhere. queryByUserId and search parse on code 0, searchInfo and
 * requestUpdateStatus parse on code 1, and the remove and delete calls only record the code.
 * Fields persist across calls, so a request that fails or omits a key leaves earlier values in
 * place.
 */
package cn.gardalio.yofangmobile.engine;

import android.content.Context;

import cn.gardalio.server.model.Commissioned;
import cn.gardalio.server.model.DealConfirm;
import cn.gardalio.server.model.MemberSale;
import cn.gardalio.server.model.OwnerHouse;
import cn.gardalio.server.model.OwnerHousePushHistory;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.net.HttpClientUtil;
import cn.gardalio.yofangmobile.net.RequestInfo;
import cn.gardalio.yofangmobile.parser.impl.BaseParserImpl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 我的数据派送/物业房源库页面数据解析引擎
 * 
 */
public class OwnerhPushHistoryEngineImpl extends BaseResponse implements
		OwnerhPushHistoryEngine {

	private Context context;
	private BaseParserImpl baseParser = new BaseParserImpl();

	/** 我的派送库中的房源id的集合 **/
	private String ids;

	/** my data info **/
	private List<OwnerHousePushHistory> historyList;
	/** 我的派送库-用户中的房源列表 **/
	private List<OwnerHouse> ownerHouseList;
	/** 我的派送库-单个房源的信息 **/
	private OwnerHouse ownerHouse;
	/** commissioned info **/
	private Commissioned commissioned;
	/** commissionedMap **/
	private Map<String, Commissioned> commissionedMap;
	/** 房源详情-是否新增房源 **/
	private boolean isAlreadyAddHouse;
	/**membersale info**/
	private MemberSale memberSale;
	/** dealConfirm info **/
	private DealConfirm dealConfirm;
	/**
	 * 合作人匹配到的行为数据
	 */
	private String dealStatusString;
	/**
	 * 中介匹配到的动作数据
	 */
	private String centerDealStatusString;

	/**
	 * On code 0 this reads three keys: userOwnerHousePushHistorys as a list, and
	 * ownerHousiesObject and commiossioneds as string-keyed maps. The key spellings must match the
	 * response exactly, because getString throws on a missing key and that lands in the catch as
	 * code 100.
	 */
	@Override
	public void queryByUserId(Map<String, String> requestDataMap, Context context) {
		try {
			this.context = context;
			int requestUrl = R.string.proprietor_querybyuserid;
			RequestInfo requestInfo = new RequestInfo(requestUrl, context,
					requestDataMap, this.baseParser);
			JSONObject jsonObject = (JSONObject) HttpClientUtil
					.post(requestInfo);
			int errorCode = jsonObject.getInt("errorCode");
			String errorMessage = jsonObject.getString("errorMessage");
			this.setErrorCode(errorCode);
			this.setErrorMessage(errorMessage);
			switch (errorCode) {
			case 0:
				// 我的派送库中的-历次派送信息
				Gson gson = new Gson();
				// historyList is assigned before ownerHouseList is rebuilt. If a later step
				// throws, the new historyList sits beside an empty ownerHouseList, or one with
				// only some entries added, and code 100.
				historyList = gson.fromJson(
						jsonObject.getString("userOwnerHousePushHistorys"),
						new TypeToken<List<OwnerHousePushHistory>>() {
						}.getType());
				// 我的派送库中的-单个房源的信息
				ownerHouseList = new ArrayList<OwnerHouse>();
				Map<String,OwnerHouse> ownerHouseMap = gson.fromJson(
						jsonObject.getString("ownerHousiesObject"),
						new TypeToken<Map<String, OwnerHouse>>() {
						}.getType());
				// One entry is added per history, in history order, so ownerHouseList.get(i)
				// belongs to historyList.get(i). A history whose owner-house id has no entry in
				// the map adds null rather than being skipped, which keeps the indexes aligned.
				for (OwnerHousePushHistory pushHistory : historyList) {
					ownerHouseList.add(ownerHouseMap
							.get(pushHistory.getOwnerHouseId()));
				}
				// Keyed by the string keys of the response object; callers read it through
				// getCommissionedMap.
				commissionedMap = gson
						.fromJson(
								jsonObject.getString("commiossioneds"),
								new TypeToken<Map<String, Commissioned>>() {
								}.getType());
				break;

			default:
				break;
			}
		} catch (Exception e) {
			this.setErrorCode(100);
			this.setErrorMessage("安卓内部json解析异常");
		}
	}

	public Map<String,Commissioned> getCommissionedMap() {
		return commissionedMap;
	}

	/**
	 * On code 0 this replaces ownerHouseList with the ownerHouses array. queryByUserId fills the
	 * same field, so whichever of the two ran last decides what getOwnerHouseList returns.
	 */
	@Override
	public void search(Map<String, String> requestDataMap, Context context) {
		try {
			this.context = context;
			int requestUrl = R.string.proprietor_ownerhouselist;
			RequestInfo requestInfo = new RequestInfo(requestUrl, context,
					requestDataMap, this.baseParser);
			JSONObject jsonObject = (JSONObject) HttpClientUtil
					.post(requestInfo);
			int errorCode = jsonObject.getInt("errorCode");
			String errorMessage = jsonObject.getString("errorMessage");
			this.setErrorCode(errorCode);
			this.setErrorMessage(errorMessage);
			if (errorCode == 0) {
				Gson gson = new Gson();
				ownerHouseList = gson
						.fromJson(jsonObject.getString("ownerHouses"),
								new TypeToken<List<OwnerHouse>>() {
								}.getType());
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
			int requestUrl = R.string.ownerhouse_searchInfo300;
			RequestInfo requestInfo = new RequestInfo(requestUrl, context,
					requestDataMap, this.baseParser);
			JSONObject jsonObject = (JSONObject) HttpClientUtil
					.post(requestInfo);
			int errorCode = jsonObject.getInt("errorCode");
			String errorMessage = jsonObject.getString("errorMessage");
			this.setErrorCode(errorCode);
			this.setErrorMessage(errorMessage);
			// Unlike queryByUserId and search, this parses only on code 1. Every key is optional
			// and checked with has, so an absent key keeps the value from an earlier detail
			// response instead of clearing it.
			switch (errorCode) {
			case 1:
				Gson gson = new Gson();
				if (jsonObject.has("ownerHouse")) {
					ownerHouse = gson.fromJson(
							jsonObject.getString("ownerHouse"),
							OwnerHouse.class);
				}
				if (jsonObject.has("commissioned")) {
					commissioned = gson.fromJson(
							jsonObject.getString("commissioned"),
							Commissioned.class);
				}
				if (jsonObject.has("dealConfirm")) {
					dealConfirm = gson.fromJson(jsonObject
							.getString("dealConfirm"), DealConfirm.class);
				}
				// Stays false until some response carries the key, and afterwards holds the last
				// value received.
				if (jsonObject.has("isAlreadyAddHouse")) {
					isAlreadyAddHouse = jsonObject
							.getBoolean("isAlreadyAddHouse");
				}
				
				if(jsonObject.has("dealStatusString")) {
					dealStatusString = jsonObject.getString("dealStatusString");
				}
				
				if(jsonObject.has("centerDealStatusString")) {
					centerDealStatusString = jsonObject.getString("centerDealStatusString");
				}
				
				break;

			default:
				break;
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

	public String getIds() {
		return ids;
	}

	public List<OwnerHousePushHistory> getHistoryList() {
		return historyList;
	}

	public List<OwnerHouse> getOwnerHouseList() {
		return ownerHouseList;
	}

	public OwnerHouse getOwnerHouse() {
		return ownerHouse;
	}

	public Commissioned getCommissioned() {
		return commissioned;
	}

	/**
	 * Only records the error code and message; no other part of the response is read.
	 */
	@Override
	public void removeByUserId(Map<String, String> requestDataMap, Context context) {
		try {
			this.context = context;
			int requestUrl = R.string.ownerhouse_pushhistory_remove_by_id;
			RequestInfo requestInfo = new RequestInfo(requestUrl, context,
							requestDataMap, this.baseParser);
			JSONObject jsonObject = (JSONObject) HttpClientUtil
							.post(requestInfo);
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

	@Override
	public void requestUpdateStatus(Map<String, String> requestDataMap,
			Context context) {
		try {
			this.context = context;
			int requestUrl = R.string.commissioned_update_status;
			RequestInfo requestInfo = new RequestInfo(requestUrl, context,
					requestDataMap, this.baseParser);
			JSONObject jsonObject = (JSONObject) HttpClientUtil
					.post(requestInfo);
			int errorCode = jsonObject.getInt("errorCode");
			String errorMessage = jsonObject.getString("errorMessage");
			this.setErrorCode(errorCode);
			this.setErrorMessage(errorMessage);
			
			// Code 1 marks success here as well. updatedCommissioned overwrites the commissioned
			// field that searchInfo fills, so getCommissioned afterwards returns the updated
			// record when the key was present.
			switch (errorCode) {
			case 1:
				Gson gson = new Gson();
				if (jsonObject.has("updatedCommissioned")) {
					commissioned = gson.fromJson(
							jsonObject.getString("updatedCommissioned"),
							Commissioned.class);
				}

				// The response key is the lower-case membersale; it is read into the memberSale
				// field, which is exposed by getMemberSale.
				if (jsonObject.has("membersale")) {
					memberSale = gson.fromJson(
							jsonObject.getString("membersale"),
							MemberSale.class);

				}
				break;

			default:
				break;
			}
		} catch (Exception e) {
			this.setErrorCode(100);
			this.setErrorMessage("安卓内部json解析异常");
			e.printStackTrace();
		}
	}

	public boolean isAlreadyAddHouse() {
		return isAlreadyAddHouse;
	}

	public MemberSale getMemberSale() {
		return memberSale;
	}

	public DealConfirm getDealConfirm() {
		return dealConfirm;
	}

	public void setDealConfirm(DealConfirm dealConfirm) {
		this.dealConfirm = dealConfirm;
	}

	/**
	 * requestDeleteMoreInfo and requestDeleteAllInfo differ only in the URL resource id. Both just
	 * record the error code and message.
	 */
	@Override
	public void requestDeleteMoreInfo(Map<String, String> requestDataMap,
			Context context) {

		try {
			this.context = context;
			int requestUrl = R.string.commissioned_delete_more;
			RequestInfo requestInfo = new RequestInfo(requestUrl, context,
					requestDataMap, this.baseParser);
			JSONObject jsonObject = (JSONObject) HttpClientUtil
					.post(requestInfo);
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

	@Override
	public void requestDeleteAllInfo(Map<String, String> requestDataMap,
			Context context) {

		try {
			this.context = context;
			int requestUrl = R.string.commissioned_delete_all;
			RequestInfo requestInfo = new RequestInfo(requestUrl, context,
					requestDataMap, this.baseParser);
			JSONObject jsonObject = (JSONObject) HttpClientUtil
					.post(requestInfo);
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

	public String getDealStatusString() {
		return dealStatusString;
	}

	/**
	 * These setters let callers overwrite values that searchInfo otherwise changes only when its
	 * response contains the matching key.
	 */
	public void setDealStatusString(String dealStatusString) {
		this.dealStatusString = dealStatusString;
	}

	
	public String getCenterDealStatusString() {
		return centerDealStatusString;
	}

	
	public void setCenterDealStatusString(String centerDealStatusString) {
		this.centerDealStatusString = centerDealStatusString;
	}

	
	

}
