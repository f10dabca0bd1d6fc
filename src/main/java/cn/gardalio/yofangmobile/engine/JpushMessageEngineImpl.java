/*
 * Posts the caller's map, records errorCode and errorMessage, and on success keeps the returned
 * "newsUrl" for getUrl. Callers read getUrl only after the request returns.
 */
package cn.gardalio.yofangmobile.engine;

import android.content.Context;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.net.HttpClientUtil;
import cn.gardalio.yofangmobile.net.RequestInfo;
import cn.gardalio.yofangmobile.parser.impl.BaseParserImpl;

import java.util.Map;

import org.json.JSONObject;

public class JpushMessageEngineImpl extends BaseResponse implements JpushMessageEngine{
    private Context mContext;
    private BaseParserImpl baseParser = new BaseParserImpl();
    private String url;

    @Override
    public void requestGardalioDongtaiUrl(Map<String, String> map, Context context) {
        try {
            this.mContext = context;
            RequestInfo requestInfo = new RequestInfo(R.string.jpush_getyofangdongtai_url,context,map,baseParser);
            JSONObject jsonObject = (JSONObject)HttpClientUtil.post(requestInfo);

            int errCode = jsonObject.getInt("errorCode");
            // errorMessage is required; if it is missing, the call is recorded as code 100.
            String errMesg = jsonObject.getString("errorMessage");

            setErrorCode(errCode);
            setErrorMessage(errMesg);

            // Success for this request is code 1, and url is set only when "newsUrl" is present;
            // otherwise it keeps its previous value, which is null before any success.
            if (errCode == 1) {
                if (jsonObject.has("newsUrl"))
                    url = jsonObject.getString("newsUrl");
            }

        }catch (Exception e){
            setErrorCode(100);
            setErrorMessage("安卓内部json解析异常");
            e.printStackTrace();
        }
    }

    public String getUrl(){
        return url;
    }
}
