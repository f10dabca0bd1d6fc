/*
 * Client-side calls for cooperation records. Each operation builds a RequestInfo from a
 * string-resource URL id, the caller's Context, the request map and a parser, then posts it
 * through HttpClientUtil. It either returns the parsed result or keeps it in fields. The calls
 * that use baseParser copy errorCode and errorMessage from the JSON reply into the inherited error
 * state, while get, queryMy, getMy and queryListByIds leave that state alone. Results stay in
 * cooperation, cooperations and lastTime until a later call overwrites them, so callers read the
 * getters after the matching request returns.
 */
package cn.gardalio.yofangmobile.engine;

import android.content.Context;

import cn.gardalio.server.model.Cooperation;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.net.HttpClientUtil;
import cn.gardalio.yofangmobile.net.RequestInfo;
import cn.gardalio.yofangmobile.parser.impl.BaseParserImpl;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CooperationEngineImpl extends BaseResponse implements
		CooperationEngine {

	// 上下文
	private Context context;
	// 基础解析器
	private BaseParserImpl baseParser = new BaseParserImpl();
	// 合伙人解析器
	private CooperationParserImpl cpi = new CooperationParserImpl();
	// 合伙人列表解析器
	private CooperationListParserImpl cpli = new CooperationListParserImpl();

	// 合伙人列表
	private List<Cooperation> cooperations = new ArrayList<Cooperation>();
	// 合伙人
	private Cooperation cooperation;
	//最后一次更新的时间
	private String lastTime;

	/**
	 * Posts to the postInfo URL. errorMessage falls back to an empty string, and cooperation is
	 * replaced only when the reply has a cooperation key, so a reply without one keeps the
	 * previous object.
	 */
	@Override
	public void save(Map<String, String> requestDataMap, Context context) {
		try {
			this.context = context;
			int requestUrl = R.string.user_cooperation_postInfo;
			RequestInfo requestInfo = new RequestInfo(requestUrl, context,
					requestDataMap, baseParser);

			// The cast depends on baseParser making post return a JSONObject. A null or other
			// result throws at the next line or here, and the catch below handles it.
			JSONObject res = (JSONObject) HttpClientUtil.post(requestInfo);

			// getInt throws when errorCode is absent, which also ends in the catch; errorMessage,
			// by contrast, is optional in this method.
			int errorCode = res.getInt("errorCode");
			String errorMessage = "";
			if (res.has("errorMessage")) {
				errorMessage = res.getString("errorMessage");
			}
			if (res.has("cooperation")) {
				cooperation = JSON.parseObject(res.getString("cooperation"),
						Cooperation.class);
			}

			setErrorCode(errorCode);
			setErrorMessage(errorMessage);
		} catch (Exception e) {
			// Any failure, from the network to JSON parsing, records code 100 and a fixed
			// network-error message.
			setErrorCode(100);
			setErrorMessage("网络错误");
			e.printStackTrace();
		}

	}

	@Override
	public void update(Map<String, String> requestDataMap, Context context) {
		try {
			this.context = context;

			int requestUrl = R.string.user_cooperation_update;
			RequestInfo requestInfo = new RequestInfo(requestUrl, context,
					requestDataMap, baseParser);

			JSONObject res = (JSONObject) HttpClientUtil.post(requestInfo);

			int errorCode = res.getInt("errorCode");
			String errorMessage = "";
			if (res.has("errorMessage")) {
				errorMessage = res.getString("errorMessage");
			}

			setErrorCode(errorCode);
			setErrorMessage(errorMessage);
		} catch (Exception e) {
			setErrorCode(100);
			setErrorMessage("网络错误");
			e.printStackTrace();
		}

	}

	public Context getContext() {
		return context;
	}

	public BaseParserImpl getBaseParser() {
		return baseParser;
	}

	/**
	 * There is no try/catch, so exceptions from post or the cast reach the caller and the
	 * inherited error code keeps its value from an earlier call. The result is returned but not
	 * stored, so getCooperation does not reflect it.
	 */
	@Override
	public Cooperation get(Map<String, String> requestDataMap, Context context) {
		this.context = context;
		// 设置接口url，点击合伙人response上下文，点击合伙人请求数据集合，合伙人解析器
		int requestUrl = R.string.user_cooperation_get;
		RequestInfo requestInfo = new RequestInfo(requestUrl, context,
				requestDataMap, cpi);

		Object object = HttpClientUtil.post(requestInfo);
		// The cast holds because cpi's parseJSON yields the Cooperation found under the reply's
		// cooperation key.
		Cooperation cooperation = (Cooperation) object;
		return cooperation;
	}

	@Override
	public List<Cooperation> queryMy(Map<String, String> requestDataMap,
			Context context) {
		this.context = context;
		// 设置接口url，我的合作合伙人response上下文，我的合作合伙人请求数据集合，合伙人列表解析器
		int requestUrl = R.string.user_cooperation_queryMy;
		RequestInfo requestInfo = new RequestInfo(requestUrl, context,
				requestDataMap, cpli);

		Object object = HttpClientUtil.post(requestInfo);

		// Replaces the field with the list cpli produced, so a list handed out earlier by
		// getCooperations is no longer the one held here.
		cooperations = (List<Cooperation>) object;
		return cooperations;
	}

	/**
	 * Same flow as get, but against the getMy URL; the result is returned, not stored.
	 */
	@Override
	public Cooperation getMy(Map<String, String> requestDataMap, Context context) {
		this.context = context;
		// 设置接口url，我的合作合伙人response上下文，我的合作合伙人请求数据集合，合伙人解析器
		int requestUrl = R.string.user_cooperation_getMy;
		RequestInfo requestInfo = new RequestInfo(requestUrl, context,
				requestDataMap, cpi);

		Object object = HttpClientUtil.post(requestInfo);
		Cooperation cooperation = (Cooperation) object;
		return cooperation;
	}

	@Override
	public void deleteCooperation(Map<String, String> requestDataMap,
			Context context) {
		try {
			this.context = context;

			int requestUrl = R.string.user_cooperation_deleteCooperation;
			RequestInfo requestInfo = new RequestInfo(requestUrl, context,
					requestDataMap, baseParser);

			JSONObject res = (JSONObject) HttpClientUtil.post(requestInfo);

			int errorCode = res.getInt("errorCode");
			// Unlike save, errorMessage is required here. A reply without it throws after
			// errorCode was read and is reported as code 100 with the JSON-parse message.
			String errorMessage = res.getString("errorMessage");

			setErrorCode(errorCode);
			setErrorMessage(errorMessage);
		} catch (Exception e) {
			setErrorCode(100);
			setErrorMessage("安卓内部json解析异常");
		}
	}
	
	@Override
	public void search(Map<String, String> requestDataMap, Context context) {
		try {
			this.context = context;

			int requestUrl = R.string.cooperation_search;
			RequestInfo requestInfo = new RequestInfo(requestUrl, context,
					requestDataMap, baseParser);

			JSONObject res = (JSONObject) HttpClientUtil.post(requestInfo);

			int errorCode = res.getInt("errorCode");
			String errorMessage = res.getString("errorMessage");

			setErrorCode(errorCode);
			setErrorMessage(errorMessage);
			// Only errorCode 0 updates the list and lastTime. For example, a reply with errorCode
			// 3 stores its code and message but keeps cooperations and lastTime from the previous
			// successful search.
			if (errorCode == 0) {
				// parseArray builds a new list from the cooperations text, replacing the field
				// rather than refilling it.
				cooperations = JSON.parseArray(res.getString("cooperations"),
						Cooperation.class);
				lastTime = res.getString("lastTime");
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

			int requestUrl = R.string.cooperation_searchInfo;
			RequestInfo requestInfo = new RequestInfo(requestUrl, context,
					requestDataMap, baseParser);

			JSONObject res = (JSONObject) HttpClientUtil.post(requestInfo);

			int errorCode = res.getInt("errorCode");
			String errorMessage = res.getString("errorMessage");

			setErrorCode(errorCode);
			setErrorMessage(errorMessage);
			// Same success rule as search: cooperation changes only when errorCode is 0.
			if (errorCode == 0) {
				cooperation = JSON.parseObject(res.getString("cooperation"),
						Cooperation.class);
			}	

		} catch (Exception e) {
			setErrorCode(100);
			setErrorMessage("安卓内部json解析异常");
			e.printStackTrace();
		}
	}

	public List<Cooperation> getCooperations() {
		return cooperations;
	}

	public Cooperation getCooperation() {
		return cooperation;
	}
	/**
	 * Holds the lastTime text from the most recent successful search, and is null until one
	 * succeeds.
	 */
	public String getLastTime() {
		return lastTime;
	}

	@Override
	public void queryListByIds(Map<String, String> requestDataMap, Context context) {
		this.context = context;
		// 设置接口url，我的合作合伙人response上下文，我的合作合伙人请求数据集合，合伙人列表解析器
		int requestUrl = R.string.user_cooperation_queryListByIds;
		RequestInfo requestInfo = new RequestInfo(requestUrl, context,
				requestDataMap, cpli);

		Object object = HttpClientUtil.post(requestInfo);
		// Empties and refills the held list in place, so a reference obtained earlier from
		// getCooperationList sees the new rows. If cps is null, addAll throws after the clear and
		// the list is left empty.
		this.cooperations.clear();
		List<Cooperation> cps = (List<Cooperation>) object;
		this.cooperations.addAll(cps);
	}

	/**
	 * Returns the same list object as getCooperations.
	 */
	@Override
	public List<Cooperation> getCooperationList() {
		return cooperations;
	}

	/**
	 * Both error getters delegate to BaseResponse, exposing through the CooperationEngine
	 * interface the state set by the baseParser-based calls.
	 */
	@Override
	public int getErrorCode() {
		return super.getErrorCode();
	}

	@Override
	public String getErrorMessage() {
		return super.getErrorMessage();
	}

	/**
	 * Reports status only; as in deleteCooperation, a reply without errorMessage ends in the catch
	 * with code 100.
	 */
	@Override
	public void userClick(Map<String, String> requestDataMap, Context context) {
		try {
			this.context = context;

			int requestUrl = R.string.user_cooperation_userClick;
			RequestInfo requestInfo = new RequestInfo(requestUrl, context,
					requestDataMap, baseParser);

			JSONObject res = (JSONObject) HttpClientUtil.post(requestInfo);
			int errorCode = res.getInt("errorCode");
			String errorMessage = res.getString("errorMessage");
			setErrorCode(errorCode);
			setErrorMessage(errorMessage);
		} catch (Exception e) {
			setErrorCode(100);
			setErrorMessage("安卓内部json解析异常");
			e.printStackTrace();
		}
	}

	/**
	 * Same status-only flow as userClick, against the repush URL.
	 */
	@Override
	public void repush(Map<String, String> requestDataMap, Context context) {
		try {
			this.context = context;

			int requestUrl = R.string.user_cooperation_repush;
			RequestInfo requestInfo = new RequestInfo(requestUrl, context,
					requestDataMap, baseParser);

			JSONObject res = (JSONObject) HttpClientUtil.post(requestInfo);
			int errorCode = res.getInt("errorCode");
			String errorMessage = res.getString("errorMessage");
			setErrorCode(errorCode);
			setErrorMessage(errorMessage);
		} catch (Exception e) {
			setErrorCode(100);
			setErrorMessage("安卓内部json解析异常");
			e.printStackTrace();
		}		
	}
}
