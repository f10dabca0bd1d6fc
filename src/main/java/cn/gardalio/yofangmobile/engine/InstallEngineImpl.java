/*
 * Posts the caller's map as the install request and records only the reply's errorCode and
 * errorMessage; no other reply data is kept. Both keys are required, so a reply missing either
 * one, or any failure during the request, is recorded as code 100 with a fixed message.
 */
package cn.gardalio.yofangmobile.engine;

import android.content.Context;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.net.HttpClientUtil;
import cn.gardalio.yofangmobile.net.RequestInfo;
import cn.gardalio.yofangmobile.parser.impl.BaseParserImpl;

import java.util.Map;

import org.json.JSONObject;

public class InstallEngineImpl extends BaseResponse implements InstallEngine {
    /**
     * Stored on each call and exposed through getContext; nothing else reads it.
     */
    private Context context;

    private BaseParserImpl baseParser = new BaseParserImpl();

    @Override
    public void installMessage(Map<String, String> map, Context context) {
        try {
            this.context = context;
            RequestInfo requestInfo = new RequestInfo(R.string.install_postInfo,context,map,baseParser);
            JSONObject jsonObject = (JSONObject)HttpClientUtil.post(requestInfo);

            int errCode = jsonObject.getInt("errorCode");
            String errMesg = jsonObject.getString("errorMessage");
            setErrorCode(errCode);
            setErrorMessage(errMesg);
        }catch(Exception e){
            setErrorCode(100);
            setErrorMessage("安卓内部json解析异常");
            e.printStackTrace();
        }
    }

    public Context getContext() {
        return context;
    }
}
