/*
 * Sends visitor blacklist requests to the server and keeps the parsed results for later reads.
 * Each request method builds a RequestInfo from a string resource, the caller's parameter map and
 * the shared parser. It posts it through HttpClientUtil and reads errorCode and an optional
 * errorMessage into the inherited error state. Adding and querying treat errorCode 1 as success
 * and then fill blackInfo or blackList, which the caller reads through getBlackName and
 * getBlackNames after the call returns. Any exception, such as a missing errorCode or a reply that
 * is not a JSONObject, ends as errorCode 100 with a fixed local message.
 */
package cn.gardalio.yofangmobile.engine;

import android.content.Context;

import cn.gardalio.server.model.BlackName;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.net.HttpClientUtil;
import cn.gardalio.yofangmobile.net.RequestInfo;
import cn.gardalio.yofangmobile.parser.impl.BaseParserImpl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 访客黑名单关系
 * 
 * 
 */
public class BlackListEngineImpl extends BaseResponse implements BlackListEngine {

    /**
     * One parser instance is handed to every RequestInfo this engine builds.
     */
    private BaseParserImpl baseParser = new BaseParserImpl();

    private Context context;
    // 添加成功后返回黑名单信息
    private BlackName	blackInfo;
    // 查询黑名单
    private List<BlackName> blackList;

	@Override
	public void requestAddBlack(Map<String, String> param, Context context) {
        try {
            this.context = context;
            RequestInfo requestInfo = new RequestInfo(
            		R.string.blacklist_add_black, context, param, baseParser);

            // The reply is cast to JSONObject; a null result makes the next getInt throw, and the
            // catch turns that into errorCode 100.
            JSONObject json = (JSONObject) HttpClientUtil.post(requestInfo);

            int errorCode = json.getInt("errorCode");
            // errorMessage is optional here: when the key is absent an empty string is stored, so
            // callers can rely on the code alone.
            String errorMessage = json.has("errorMessage") ? json.getString("errorMessage") : "";

            this.setErrorCode(errorCode);
            this.setErrorMessage(errorMessage);
            // Only code 1 with a savedBlackName entry replaces blackInfo; any other reply leaves
            // the value from an earlier call in place.
            if (errorCode == 1) {
            	if (json.has("savedBlackName")) {
					// savedBlackName is read as a JSON string and Gson maps it onto BlackName.
					blackInfo = new Gson().fromJson(json.getString("savedBlackName"), BlackName.class);
				}
            }
            
        } catch (Exception e) {
            // Code 100 is set on the device for any exception thrown inside the try block.
            this.setErrorCode(100);
            this.setErrorMessage("安卓内部json解析异常");
            e.printStackTrace();
        }
	}

	/**
	 * Null until a requestAddBlack call has returned code 1 with savedBlackName.
	 */
	public BlackName getBlackName() {
		return blackInfo;
	}

	/**
	 * The delete variants differ only in the string resource that picks the endpoint; each keeps
	 * nothing from the reply beyond the error state.
	 */
	@Override
	public void requestDeleteBlackById(Map<String, String> param, Context context) {
		try {
            this.context = context;
            RequestInfo requestInfo = new RequestInfo(
            		R.string.blacklist_delete_black_by_id, context, param, baseParser);

            JSONObject json = (JSONObject) HttpClientUtil.post(requestInfo);

            int errorCode = json.getInt("errorCode");
            String errorMessage = json.has("errorMessage") ? json.getString("errorMessage") : "";

            this.setErrorCode(errorCode);
            this.setErrorMessage(errorMessage);
            
        } catch (Exception e) {
            this.setErrorCode(100);
            this.setErrorMessage("安卓内部json解析异常");
            e.printStackTrace();
        }
	}

	/**
	 * Same flow as requestDeleteBlackById, with the delete-by-phone resource.
	 */
	@Override
	public void requestDeleteBlackByPhone(Map<String, String> param, Context context) {
		try {
            this.context = context;
            RequestInfo requestInfo = new RequestInfo(
            		R.string.blacklist_delete_black_by_phone, context, param, baseParser);

            JSONObject json = (JSONObject) HttpClientUtil.post(requestInfo);

            int errorCode = json.getInt("errorCode");
            String errorMessage = json.has("errorMessage") ? json.getString("errorMessage") : "";

            this.setErrorCode(errorCode);
            this.setErrorMessage(errorMessage);
            
        } catch (Exception e) {
            this.setErrorCode(100);
            this.setErrorMessage("安卓内部json解析异常");
            e.printStackTrace();
        }
	}

	/**
	 * Same flow again, with the resource for deleting by several phones; the caller decides how
	 * the phones are packed into param.
	 */
	@Override
	public void requestDeleteBlackByPhones(Map<String, String> param, Context context) {
		try {
            this.context = context;
            RequestInfo requestInfo = new RequestInfo(
            		R.string.blacklist_delete_black_by_phones, context, param, baseParser);

            JSONObject json = (JSONObject) HttpClientUtil.post(requestInfo);

            int errorCode = json.getInt("errorCode");
            String errorMessage = json.has("errorMessage") ? json.getString("errorMessage") : "";

            this.setErrorCode(errorCode);
            this.setErrorMessage(errorMessage);
            
        } catch (Exception e) {
            this.setErrorCode(100);
            this.setErrorMessage("安卓内部json解析异常");
            e.printStackTrace();
        }
	}

	/**
	 * The error state is stored before parsing, so if inspectJson throws, the catch overwrites it
	 * with code 100.
	 */
	@Override
	public void requestQueryBlackList(Map<String, String> param, Context context) {
		try {
            this.context = context;
            RequestInfo requestInfo = new RequestInfo(
            		R.string.blacklist_query_black_list, context, param, baseParser);

            JSONObject json = (JSONObject) HttpClientUtil.post(requestInfo);

            int errorCode = json.getInt("errorCode");
            String errorMessage = json.has("errorMessage") ? json.getString("errorMessage") : "";

            this.setErrorCode(errorCode);
            this.setErrorMessage(errorMessage);
            inspectJson(errorCode, json, errorMessage);
            
        } catch (Exception e) {
            this.setErrorCode(100);
            this.setErrorMessage("安卓内部json解析异常");
            e.printStackTrace();
        }
	}
	
	/**
	 * 对查询黑名单json解析
	 * @param errorCode
	 * @param json
	 * @param errorMessage
	 */
	private void inspectJson(int errorCode, JSONObject json, String errorMessage) throws JSONException {
		// Code 1 is success here; a successful reply without blackNames leaves blackList
		// unchanged.
		if (errorCode == 1) { // ========查询成功
        	if (json.has("blackNames")) {
        		String blackNames = json.getString("blackNames");
				// The anonymous TypeToken subclass keeps the generic List<BlackName> type, so Gson
				// builds BlackName elements.
				blackList = new Gson().fromJson(blackNames, new TypeToken<List<BlackName>>(){}.getType());
			}
        }
	}

	/**
	 * Null until a query succeeds with a blackNames entry.
	 */
	public List<BlackName> getBlackNames() {
		return blackList;
	}



}
