/*
 * Declares the map requests: two cooperation queries whose results come back through
 * getCooperations and getPage, and an upload of the user's current location. Every request method
 * returns void, so results are read afterwards from the implementing object.
 */
package cn.gardalio.yofangmobile.engine;

import android.content.Context;

import cn.gardalio.server.model.Cooperation;
import cn.gardalio.server.model.Page;

import java.util.List;
import java.util.Map;

public interface MapEngine {
	
	public void queryCooperation(Map<String, String> requestData, Context context);
	public void queryCooperations(Map<String, String> requestData, Context context);
	public List<Cooperation> getCooperations();
	public Page<Cooperation> getPage();
	
	/** 上传用户当前地址 **/
	public void requestLocationInfo(Map<String, String> requestDataMap, Context context);
}
