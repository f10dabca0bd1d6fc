package cn.gardalio.yofangmobile.engine;

import android.content.Context;

import cn.gardalio.server.model.Favorite;

import java.util.List;
import java.util.Map;

public interface FavoriteEngine {

	/**
	 * 保存
	 * 
	 * @param requestDataMap
	 * @param context
	 */
	public void save(Map<String, String> requestDataMap, Context context);
	
	/**
	 * 300条保存
	 * @param requestDataMap
	 * @param context
	 */
	public void save300(Map<String, String> requestDataMap, Context context);
	
	/**
	 * 查询自己300条的收藏
	 * @param requestDataMap
	 * @param context
	 */
	public void queryMy(Map<String, String> requestDataMap, Context context);
	
	/**
	 * 删除
	 * @param requestDataMap
	 * @param context
	 */
	public void delete(Map<String, String> requestDataMap, Context context);

	/**
	 * 根据合作来查收藏
	 * @param requestDataMap
	 * @param context
	 */
	public void requestMyCooperationInfo300(Map<String, String> requestDataMap,
            Context context);

	/**
	 * 获得收藏列表
	 * @return
	 */
	public List<Favorite> getFavorites();
}
