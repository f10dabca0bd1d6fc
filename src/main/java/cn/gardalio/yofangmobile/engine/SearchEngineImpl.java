/*
 * Fetches search reference data (city, district and hot-area name lists) and listing counts from
 * the server, and keeps each result in a field for the getters below. Every request method follows
 * the same sequence. It builds a RequestInfo from a string resource id, the caller's Context, a
 * parameter map (null for getCities) and the shared parser, then posts it through an HTTP client
 * utility. It copies errorCode and errorMessage into the inherited error state and overwrites its
 * own fields only when errorCode is 0. Callers run a request method, check the error state, and
 * then read the getters; a failure leaves earlier values in place.
 */
package cn.gardalio.yofangmobile.engine;

import android.content.Context;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.net.HttpClientUtil;
import cn.gardalio.yofangmobile.net.RequestInfo;
import cn.gardalio.yofangmobile.net.TestHttpClientUtil;
import cn.gardalio.yofangmobile.parser.impl.BaseParserImpl;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SearchEngineImpl extends BaseResponse implements SearchEngine {
    /**
     * Overwritten by every request method, so getContext returns the Context of the most recent
     * call.
     */
    private Context context;
    /**
     * One parser instance is reused for every request this engine makes.
     */
    private BaseParserImpl baseParser = new BaseParserImpl();
    // 城市列表
    private List<String> cities = new ArrayList<>();
    // 板块列表
    private List<String> districts = new ArrayList<>();

    /**
     * Starts as an empty list, so getHotAreas returns an empty list rather than null before any
     * successful request.
     */
    private List<String> hotAreas = new ArrayList<>();

    // 当天房源数
    private long usersaleCount = 0;
    /**
     * usersaleCount and these three counts are written by both todayCount and searchAll, so each
     * holds the value from whichever of the two last succeeded.
     */
    private long chuzuCount = 0;
    private long shopCount = 0;
    private long officeCount = 0;

    /**
     * These three counts are written only by searchAll.
     */
    private long userCount = 0;
    private long projectCount = 0;
    private long cooperationCount = 0;

    @Override
    public void getCities(Context context) {
        try {
            this.context = context;

            // This is the only method here that passes no parameter map (null) to RequestInfo.
            int resource = R.string.search_getCities;
            // 初始化请求信息
            RequestInfo info = new RequestInfo(resource, context, null, baseParser);

            // 请求数据
            JSONObject jsonObj = (JSONObject) HttpClientUtil.post(info);

            // 获取错误信息
            int errorCode = jsonObj.getInt("errorCode");
            // org.json getInt and getString throw when the key is missing, which lands in the
            // catch below and replaces any server code with 100.
            String errorMessage = jsonObj.getString("errorMessage");

            // The error state is recorded before the success check, so on a non-zero errorCode
            // callers still see the server's own code and message.
            setErrorCode(errorCode);
            setErrorMessage(errorMessage);

            // On any non-zero code the list is left as it was; a failed second call still exposes
            // the cities from the first.
            if (errorCode == 0) {
                // cities is assigned only after parseArray returns, so a parse failure leaves the
                // old list.
                cities = JSON.parseArray(jsonObj.get("cities").toString(), String.class);
            }
        } catch (Exception e) {
            // Any exception, including a failed cast of the post result or a missing key, is
            // reported as code 100 with a fixed local message, overwriting whatever was set above.
            setErrorCode(100);
            setErrorMessage("安卓内部json解析异常");
            e.printStackTrace();
        }
    }

    @Override
    public void getDistricts(Map<String, String> requestDataMap, Context context) {
        try {
            this.context = context;

            int resource = R.string.search_getDistricts;
            // 初始化请求信息
            RequestInfo info = new RequestInfo(resource, context, requestDataMap, baseParser);

            // 请求数据
            JSONObject jsonObj = (JSONObject) TestHttpClientUtil.post(info);

            // 获取错误信息
            int errorCode = jsonObj.getInt("errorCode");
            String errorMessage = jsonObj.getString("errorMessage");

            setErrorCode(errorCode);
            setErrorMessage(errorMessage);

            if (errorCode == 0) {
                districts = JSON.parseArray(jsonObj.get("districts").toString(), String.class);
            }
        } catch (Exception e) {
            setErrorCode(100);
            setErrorMessage("安卓内部json解析异常");
            e.printStackTrace();
        }
    }

    @Override
    public void getHotAreas(Map<String, String> requestDataMap, Context context) {
        try {
            this.context = context;

            int resource = R.string.search_getDistricts;
            // 初始化请求信息
            RequestInfo info = new RequestInfo(resource, context, requestDataMap, baseParser);

            // 请求数据
            JSONObject jsonObj = (JSONObject) TestHttpClientUtil.post(info);

            // 获取错误信息
            int errorCode = jsonObj.getInt("errorCode");
            String errorMessage = jsonObj.getString("errorMessage");

            setErrorCode(errorCode);
            setErrorMessage(errorMessage);

            if (errorCode == 0) {
                // A response without the "hotAreas" key throws here, ending in code 100 with
                // hotAreas unchanged.
                hotAreas = JSON.parseArray(jsonObj.get("hotAreas").toString(), String.class);
            }
        } catch (Exception e) {
            setErrorCode(100);
            setErrorMessage("安卓内部json解析异常");
            e.printStackTrace();
        }
    }

    @Override
    public void todayCount(Map<String, String> requestDataMap, Context context) {
        try {
            this.context = context;
            int resource = R.string.search_getDistricts;
            // 初始化请求信息
            RequestInfo info = new RequestInfo(resource, context, requestDataMap, baseParser);
            // 请求数据
            JSONObject jsonObj = (JSONObject) TestHttpClientUtil.post(info);
            // 获取错误信息
            int errorCode = jsonObj.getInt("errorCode");
            String errorMessage = jsonObj.getString("errorMessage");

            setErrorCode(errorCode);
            setErrorMessage(errorMessage);

            if (errorCode == 0) {
                // The four longs are read in order; if a later key is missing, the earlier ones
                // are already updated while the code becomes 100 (for example, usersaleCount new
                // but chuzuCount old).
                usersaleCount = jsonObj.getLong("usersaleCount");
                chuzuCount = jsonObj.getLong("chuzuCount");
                shopCount = jsonObj.getLong("shopCount");
                officeCount = jsonObj.getLong("officeCount");
            }
        } catch (Exception e) {
            setErrorCode(100);
            setErrorMessage("安卓内部json解析异常");
            e.printStackTrace();
        }
    }

    @Override
    public void searchAll(Map<String, String> requestDataMap, Context context) {
        try {
            this.context = context;

            int resource = R.string.search_all;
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
                // Seven counts are read in sequence; a missing key partway leaves the earlier ones
                // updated, the rest at their prior values, and code 100.
                userCount = jsonObj.getLong("userCount");
                projectCount = jsonObj.getLong("projectCount");
                cooperationCount = jsonObj.getLong("cooperationCount");
                usersaleCount = jsonObj.getLong("usersaleCount");
                officeCount = jsonObj.getLong("officeCount");
                shopCount = jsonObj.getLong("shopCount");
                chuzuCount = jsonObj.getLong("chuzuCount");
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

    /**
     * Returns the field itself, not a copy, so changes a caller makes show up in later reads until
     * the next successful getCities.
     */
    public List<String> getCities() {
        return cities;
    }

    public List<String> getDistricts() {
        return districts;
    }

    public List<String> getHotAreas() {
        return hotAreas;
    }

    public long getUsersaleCount() {
        return usersaleCount;
    }

    public long getChuzuCount() {
        return chuzuCount;
    }

    public long getShopCount() {
        return shopCount;
    }

    public long getOfficeCount() {
        return officeCount;
    }

    public long getUserCount() {
        return userCount;
    }

    public long getProjectCount() {
        return projectCount;
    }

    public long getCooperationCount() {
        return cooperationCount;
    }

}
