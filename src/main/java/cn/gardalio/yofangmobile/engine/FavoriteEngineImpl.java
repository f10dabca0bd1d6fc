/*
 * Client calls for favorites. Each of save, save300, queryMy, delete and
 * requestMyCooperationInfo300 posts the request map to a string-resource URL with baseParser and
 * copies errorCode and errorMessage from the JSON reply into the inherited error state. On any
 * exception each call records code 100 with a fixed message. The two query calls also refill the
 * shared favorites list, which callers read through getFavorites after the call returns.
 */
package cn.gardalio.yofangmobile.engine;

import android.content.Context;

import cn.gardalio.server.model.Favorite;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.net.HttpClientUtil;
import cn.gardalio.yofangmobile.net.RequestInfo;
import cn.gardalio.yofangmobile.parser.impl.BaseParserImpl;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FavoriteEngineImpl extends BaseResponse implements FavoriteEngine {
	// 上下文
	private Context context;
	// 基础解析器
	private BaseParserImpl baseParser = new BaseParserImpl();

	/**
	 * Shared result list. The query methods clear and refill this object in place rather than
	 * replacing it.
	 */
	private List<Favorite> favorites = new ArrayList<Favorite>();
	
	public Context getContext() {
		return context;
	}

	public BaseParserImpl getBaseParser() {
		return baseParser;
	}
	
	public List<Favorite> getFavorites() {
		return favorites;
	}

	/**
	 * The query calls then mutate whatever list is set here. Setting null makes their clear throw,
	 * which their catch reports as code 100.
	 */
	public void setFavorites(List<Favorite> favorites) {
		this.favorites = favorites;
	}

	@Override
	public void save(Map<String, String> requestDataMap, Context context) {
		try {
			this.context = context;
			int requestUrl = R.string.user_favorite_save;
			RequestInfo requestInfo = new RequestInfo(requestUrl, context,
					requestDataMap, baseParser);
			// 执行发送json数据给服务器的方法
			JSONObject res = (JSONObject) HttpClientUtil.post(requestInfo);
			// Both keys are required. A missing one throws into the catch with code 100 before any
			// status from the reply is stored.
			int errorCode = res.getInt("errorCode");
			String errorMessage = res.getString("errorMessage");
			setErrorCode(errorCode);
			setErrorMessage(errorMessage);
		} catch (Exception e) {
			// The catch neither logs nor rethrows, so callers learn of a failure only through code
			// 100.
			setErrorCode(100);
			setErrorMessage("安卓内部json解析异常");
		}

	}
	
	@Override
	public void save300(Map<String, String> requestDataMap, Context context) {
		try {
			this.context = context;
			// Same flow as save, but against the save300 URL.
			int requestUrl = R.string.user_favorite_save300;
			RequestInfo requestInfo = new RequestInfo(requestUrl, context,
					requestDataMap, baseParser);
			// 执行发送json数据给服务器的方法
			JSONObject res = (JSONObject) HttpClientUtil.post(requestInfo);
			int errorCode = res.getInt("errorCode");
			String errorMessage = res.getString("errorMessage");
			setErrorCode(errorCode);
			setErrorMessage(errorMessage);
		} catch (Exception e) {
			setErrorCode(100);
			setErrorMessage("安卓内部json解析异常");
		}

	}

	@Override
	public void queryMy(Map<String, String> requestDataMap, Context context) {
		try {
			this.context = context;
			int requestUrl = R.string.user_favorite_search;
			RequestInfo requestInfo = new RequestInfo(requestUrl, context,
					requestDataMap, baseParser);
			JSONObject res = (JSONObject) HttpClientUtil.post(requestInfo);
			int errorCode = res.getInt("errorCode");
			String errorMessage = res.getString("errorMessage");

			// The list is cleared only after both status fields are read, so a reply missing them
			// keeps the old favorites. Once cleared, a reply without a favorites key leaves the
			// list empty.
			this.favorites.clear();
			// Unlike requestMyCooperationInfo300, favorites are loaded whatever the errorCode is.
			if (res.has("favorites")) {
				this.favorites.addAll(JSON.parseArray(res.getString("favorites"),
						Favorite.class));
			}

			setErrorCode(errorCode);
			setErrorMessage(errorMessage);
		} catch (Exception e) {
			setErrorCode(100);
			setErrorMessage("安卓内部json解析异常");
		}
	}

    @Override
    public void delete(Map<String, String> requestDataMap, Context context) {
        try {
            this.context = context;
            int requestUrl = R.string.user_favorite_delete;
            RequestInfo requestInfo = new RequestInfo(requestUrl, context,
                    requestDataMap, baseParser);
            // 执行发送json数据给服务器的方法
            JSONObject res = (JSONObject) HttpClientUtil.post(requestInfo);
            int errorCode = res.getInt("errorCode");
            String errorMessage = res.getString("errorMessage");
            setErrorCode(errorCode);
            setErrorMessage(errorMessage);
        } catch (Exception e) {
            setErrorCode(100);
            setErrorMessage("安卓内部json解析异常");
        }
    }

    @Override
    public void requestMyCooperationInfo300(
            Map<String, String> requestDataMap, Context context) {
        try {
            this.context = context;
            int requestUrl = R.string.user_favorite_cooperation_search;
            RequestInfo requestInfo = new RequestInfo(requestUrl, context,
                    requestDataMap, baseParser);
            // 执行发送json数据给服务器的方法
            JSONObject res = (JSONObject) HttpClientUtil.post(requestInfo);
            int errorCode = res.getInt("errorCode");
            String errorMessage = res.getString("errorMessage");
            setErrorCode(errorCode);
            setErrorMessage(errorMessage);
            // Here the list is cleared before the status check, so any reply that gets this far
            // empties it.
            this.favorites.clear();
            // Favorites are added only when errorCode is 1 and the key is present. For example,
            // errorCode 0 with favorites present still leaves the list empty.
            if(errorCode == 1){
                if(res.has("favorites")){                
                    this.favorites.addAll(JSON.parseArray(res.getString("favorites"),
                            Favorite.class));
                }
            }
        } catch (Exception e) {
            setErrorCode(100);
            setErrorMessage("安卓内部json解析异常");
        }		
	}
}
