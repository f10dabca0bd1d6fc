/*
 * Queries the server for the current app version, the list and detail of source versions, and ad
 * scheduling data, and keeps each result in a field read through getters. Every request builds a
 * RequestInfo from a string resource, the caller's Context, a parameter map and one shared parser,
 * then posts it. It records errorCode and errorMessage in the inherited error state and stores the
 * result only when the code matches the value that method checks. Any thrown exception replaces
 * the error state with code 100 and a fixed local message, and earlier results stay in place.
 */
package cn.gardalio.yofangmobile.engine;

import android.content.Context;

import cn.gardalio.server.model.client.AppVersion;
import cn.gardalio.server.model.client.SourceVersion;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.net.HttpClientUtil;
import cn.gardalio.yofangmobile.net.RequestInfo;
import cn.gardalio.yofangmobile.parser.impl.BaseParserImpl;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SourceEngineImpl extends BaseResponse implements SourceEngine {

    private Context context;
    private BaseParserImpl baseParser = new BaseParserImpl();
    /**
     * Null until appVersionSearchInfo succeeds.
     */
    private AppVersion appVersion;
    private List<SourceVersion> sourceVersions = new ArrayList<SourceVersion>();
    private SourceVersion sourceVersion;
    /**
     * Initialized to a non-null value, so getAdSchedulings returns a string rather than null
     * before any request stores one.
     */
    private String adSchedulings="";

    @Override
    public void appVersionSearchInfo(Context context) {
        try {
            // context is overwritten on every call, so getContext reflects the last request made.
            this.context = context;

            int resource = R.string.appversion_searchInfo;

            // An empty map is built here because this method takes no parameters from the caller.
            Map<String, String> requestDataMap = new HashMap<String, String>();

            // 初始化请求信息
            RequestInfo info = new RequestInfo(resource, context, requestDataMap, baseParser);

            // 请求数据
            JSONObject jsonObj = (JSONObject) HttpClientUtil.post(info);

            // 获取错误信息
            int errorCode = jsonObj.getInt("errorCode");
            String errorMessage = jsonObj.getString("errorMessage");

            setErrorCode(errorCode);
            setErrorMessage(errorMessage);

            if (errorCode == 0) {
                // The nested appVersion value is read back as text and mapped onto AppVersion by
                // fastjson; a missing key throws before assignment and keeps the old appVersion.
                appVersion = JSON.parseObject(jsonObj.getString("appVersion"), AppVersion.class);
            }

        } catch (Exception e) {
            setErrorCode(100);
            setErrorMessage("安卓内部json解析异常");
            e.printStackTrace();
        }
    }

    @Override
    public void sourceVersionSearch(Map<String, String> requestDataMap, Context context) {
        try {
            this.context = context;

            int resource = R.string.sourceversion_search;

            // 初始化请求信息
            RequestInfo info = new RequestInfo(resource, context, requestDataMap, baseParser);

            // 请求数据
            JSONObject jsonObj = (JSONObject) HttpClientUtil.post(info);

            // 获取错误信息
            int errorCode = jsonObj.getInt("errorCode");
            String errorMessage = jsonObj.getString("errorMessage");

            setErrorCode(errorCode);
            setErrorMessage(errorMessage);

            if (errorCode == 0) {
                // Replaces the whole list on success; a failed call keeps the previous list.
                sourceVersions = JSON.parseArray(jsonObj.getString("sourceVersions"), SourceVersion.class);

            }
        } catch (Exception e) {
            setErrorCode(100);
            setErrorMessage("安卓内部json解析异常");
            e.printStackTrace();
        }
    }

    @Override
    public void sourceVersionSearchInfo(Map<String, String> requestDataMap, Context context) {
        try {
            this.context = context;

            int resource = R.string.sourceversion_searchInfo;

            // 初始化请求信息
            RequestInfo info = new RequestInfo(resource, context, requestDataMap, baseParser);

            // 请求数据
            JSONObject jsonObj = (JSONObject) HttpClientUtil.post(info);

            // 获取错误信息
            int errorCode = jsonObj.getInt("errorCode");
            String errorMessage = jsonObj.getString("errorMessage");

            setErrorCode(errorCode);
            setErrorMessage(errorMessage);

            if (errorCode == 0) {
                sourceVersion = JSON.parseObject(jsonObj.getString("sourceVersion"), SourceVersion.class);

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

    public AppVersion getAppVersion() {
        return appVersion;
    }

    public List<SourceVersion> getSourceVersions() {
        return sourceVersions;
    }

    public SourceVersion getSourceVersion() {
        return sourceVersion;
    }
    
    @Override
    public void getAdSchedulingsInfo(Map<String, String> requestDataMap, Context context) {
        try {
            this.context = context;

            int resource = R.string.adschedulings_list;

            // 初始化请求信息
            RequestInfo info = new RequestInfo(resource, context, requestDataMap, baseParser);

            // 请求数据
            JSONObject jsonObj = (JSONObject) HttpClientUtil.post(info);

            // 获取错误信息
            int errorCode = jsonObj.getInt("errorCode");
            String errorMessage = jsonObj.getString("errorMessage");

            setErrorCode(errorCode);
            setErrorMessage(errorMessage);

            // Unlike the other three methods here, the result is stored only when errorCode equals
            // 1; on 0 or any other code adSchedulings keeps its previous value.
            if (errorCode == 1) {
            	// Kept as the string form of the value, not parsed into objects.
            	adSchedulings = jsonObj.getString("adSchedulings");
            }
        } catch (Exception e) {
            setErrorCode(100);
            setErrorMessage("安卓内部json解析异常");
            e.printStackTrace();
        }
    }
    public String getAdSchedulings(){
    	return adSchedulings;
    }
}
