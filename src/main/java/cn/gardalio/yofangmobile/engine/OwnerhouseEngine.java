/*
 * Declares the owner-house requests for lookups, saving and editing, sale state, member-sale
 * publishing, copying and adding houses, deletion, remarks and deal confirmation. Every method
 * takes the request parameter map and an Android Context and returns void. An implementation
 * therefore has to expose its results and error state some other way, as the engines above do
 * through fields and getters.
 */
package cn.gardalio.yofangmobile.engine;

import android.content.Context;

import java.util.Map;

public interface OwnerhouseEngine {

	public void requestMyInfo300(Map<String, String> requestDataMap,
			Context context);

	public void search(Map<String, String> requestDataMap,
			Context context);

	/**
	 * searchInfo300 and searchInfo are declared separately with identical parameters, so callers
	 * choose between them by name alone. The same holds for requestMemberSaleSearch and
	 * requestMemberSaleSearch208.
	 */
	public void searchInfo300(Map<String, String> requestDataMap,
			Context context);

	public void searchInfo(Map<String, String> requestDataMap,
			Context context);

	public void update(Map<String, String> requestDataMap,
			Context context);

	public void save(Map<String, String> requestDataMap, Context context);

	public void modify(Map<String, String> requestDataMap, Context context);

	public void requestLookHouseList(Map<String, String> requestDataMap,
			Context context);

	public void dealConfirmApply(Map<String, String> requestDataMap,
			Context context);

	public void onSale(Map<String, String> requestDataMap, Context context);

	public void offSale(Map<String, String> requestDataMap, Context context);

	public void requestAcceptcommission(Map<String, String> requestDataMap,
			Context context);

	public void requestApply(Map<String, String> requestDataMap, Context context);

	public void requestMemberSaleSearchInfo(Map<String, String> requestDataMap,
			Context context);

	public void requestMemberSaleSearch(Map<String, String> requestDataMap,
			Context context);

	public void requestPublishMemberSale(Map<String, String> requestDataMap,
			Context context);

	public void canclePublishMemberSale(Map<String, String> requestDataMap,
			Context context);

	public void requestMemberSaleSearch208(Map<String, String> requestDataMap,
			Context context);

	public void requestCopyOwnerHouse(Map<String, String> requestDataMap,
			Context context);

	public void requestAddOwnerHouse(Map<String, String> requestDataMap,
			Context context);

	/**
	 * These have the same names and parameters as the two delete methods in
	 * OwnerhPushHistoryEngine. A class implementing both interfaces would satisfy both with a
	 * single pair of methods.
	 */
	public void requestDeleteMoreInfo(Map<String, String> requestDataMap,
			Context context);

	public void requestDeleteAllInfo(Map<String, String> requestDataMap,
			Context context);

	public void requestSaveRemark(Map<String, String> requestDataMap,
			Context context);

	public void requestRemarkList(Map<String, String> requestDataMap,
			Context context);

	public void delete(Map<String, String> requestDataMap, Context context);

}
