/*
 * Posts login and logout requests, recording the reply's code and message through the BaseResponse
 * setters and keeping the returned user after a successful login. Callers should call postLogin,
 * check getErrorCode, and only then read getUser. A failed login and postExit both leave user
 * unchanged, so it still holds the last successful login. Any failure is reported as code 100 with
 * a message suggesting a more stable network.
 */
package cn.gardalio.yofangmobile.engine;

import android.content.Context;

import cn.gardalio.server.model.User;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.net.HttpClientUtil;
import cn.gardalio.yofangmobile.net.RequestInfo;
import cn.gardalio.yofangmobile.parser.impl.BaseParserImpl;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 登录
 */
public class LoginEngineImpl extends BaseResponse implements LoginEngine {
    private Context context;
    private BaseParserImpl baseParser = new BaseParserImpl();

    //存储登录后返回的用户
    private User user;

    @Override
    public void postLogin(Map<String, String> map, Context context) {
        try {
            this.context = context;
            RequestInfo requestInfo = new RequestInfo(R.string.login_postInfo,context,map,baseParser);
            JSONObject jsonObject = (JSONObject)HttpClientUtil.post(requestInfo);

            int errCode = jsonObject.getInt("errorCode");
            String errMesg = jsonObject.getString("errorMessage");
            setErrorCode(errCode);
            setErrorMessage(errMesg);

            // Code 0 is success, and only then is the "user" member parsed by fastjson.
            if(errCode == 0){
                this.user = JSON.parseObject(jsonObject.getString("user"),User.class);
            }

        }catch(Exception e){
            setErrorCode(100);
            setErrorMessage("您的网络状态不是很稳定，建议更换到wifi环境");
            e.printStackTrace();
        }
    }

    @Override
    public void postExit(String userId, Context context) {
        try {
            this.context = context;
            // Logout sends userId as its only parameter.
            Map<String, String> map = new HashMap<String, String>();
            map.put("userId", userId);
            RequestInfo requestInfo = new RequestInfo(R.string.login_postExit,context,map,baseParser);
            JSONObject jsonObject = (JSONObject)HttpClientUtil.post(requestInfo);

            int errCode = jsonObject.getInt("errorCode");
            String errMesg = jsonObject.getString("errorMessage");
            setErrorCode(errCode);
            setErrorMessage(errMesg);

        }catch(Exception e){
            setErrorCode(100);
            setErrorMessage("您的网络状态不是很稳定，建议更换到wifi环境");
            e.printStackTrace();
        }
    }

    /**
     * These overrides only delegate to BaseResponse and add no behavior.
     */
    @Override
    public int getErrorCode() {
        return super.getErrorCode();
    }

    @Override
    public String getErrorMessage() {
        return super.getErrorMessage();
    }

    public Context getContext() {
        return context;
    }

    public BaseParserImpl getBaseParser() {
        return baseParser;
    }

    public User getUser() {
        return user;
    }
}
