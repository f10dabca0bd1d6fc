/*
 * Fetches a user's appraisals together with the customers they refer to and summary figures, and
 * stores them in fields for the getters. search posts a RequestInfo and records the server's
 * errorCode and errorMessage in the inherited error state. When errorCode is 1, it fills each
 * field only if that key is present in the response, using Gson for the list and the map.
 * Exceptions reset the error state to code 100 with a fixed local message.
 */
package cn.gardalio.yofangmobile.engine;

import android.content.Context;

import cn.gardalio.server.model.Customer;
import cn.gardalio.server.model.UserAppraise;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.net.HttpClientUtil;
import cn.gardalio.yofangmobile.net.RequestInfo;
import cn.gardalio.yofangmobile.parser.impl.BaseParserImpl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * @Description: User点评接口实现
 */
public class UserAppraiseEngineImpl extends BaseResponse implements UserAppraiseEngine {

    private Context context;
    private BaseParserImpl baseParser = new BaseParserImpl();
    /**
     * Null until a successful search returns customerMap; the setters let callers replace or clear
     * these results directly.
     */
    private Map<String, Customer> customerMap;
    private double userAppraiseNumber;
    private long userAppraiseCount;
    /**
     * Starts null, so getUserAppraises returns null until a successful search whose response
     * includes the key.
     */
    private List<UserAppraise> userAppraises;
    private String moredate;

    @Override
    public void search(Map<String, String> requestDataMap, Context context) {
        try {
            this.context = context;

            int resource = R.string.userappraise_queryuserappraisebyuserid;

            // 初始化请求信息
            RequestInfo info = new RequestInfo(resource, context, requestDataMap, baseParser);

            // 请求数据
            JSONObject jsonObj = (JSONObject) HttpClientUtil.post(info);

            // 获取错误信息
            int errorCode = jsonObj.getInt("errorCode");
            String errorMessage = jsonObj.getString("errorMessage");

            setErrorCode(errorCode);
            setErrorMessage(errorMessage);

            if (errorCode == 1) {
                // Each key is checked with has(), so a response that omits it leaves that field at
                // its previous value; for example, an earlier list stays when userAppraises is
                // absent.
                if (jsonObj.has("userAppraises")) {
                    // The anonymous TypeToken subclass keeps the generic element type, so Gson
                    // builds UserAppraise objects rather than untyped maps.
                    userAppraises = new Gson().fromJson(jsonObj.getString("userAppraises"), new TypeToken<List<UserAppraise>>() {
                    }.getType());
                }

                if (jsonObj.has("customerMap")) {
                    customerMap = new Gson().fromJson(jsonObj.getString("customerMap"), new TypeToken<Map<String, Customer>>() {
                    }.getType());
                }

                if (jsonObj.has("userAppraiseNumber")) {
                    userAppraiseNumber = jsonObj.getDouble("userAppraiseNumber");
                }
                if (jsonObj.has("userAppraiseCount")) {
                    userAppraiseCount = jsonObj.getLong("userAppraiseCount");
                }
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

    public Map<String, Customer> getCustomerMap() {
        return customerMap;
    }

    public double getUserAppraiseNumber() {
        return userAppraiseNumber;
    }

    public long getUserAppraiseCount() {
        return userAppraiseCount;
    }

    public void setCustomerMap(Map<String, Customer> customerMap) {
        this.customerMap = customerMap;
    }

    public void setUserAppraiseNumber(double userAppraiseNumber) {
        this.userAppraiseNumber = userAppraiseNumber;
    }

    public void setUserAppraiseCount(long userAppraiseCount) {
        this.userAppraiseCount = userAppraiseCount;
    }

    public List<UserAppraise> getUserAppraises() {
        return userAppraises;
    }

    public void setUserAppraises(List<UserAppraise> userAppraises) {
        this.userAppraises = userAppraises;
    }

    public String getMoredate() {
        return moredate;
    }

    public void setMoredate(String moredate) {
        this.moredate = moredate;
    }
}
