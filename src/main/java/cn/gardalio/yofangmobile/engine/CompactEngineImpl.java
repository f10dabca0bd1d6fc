/*
 * Requests compact data from the server and keeps the parsed result for the getters. search fills
 * the compacts list. searchInfo and download both write the single compact field, from the reply's
 * content and downloadUrl entries, so the later of the two wins. Each reads errorCode and a
 * required errorMessage into the inherited error state, parses only on code 0, and maps any
 * exception to code 100.
 */
package cn.gardalio.yofangmobile.engine;

import android.content.Context;

import cn.gardalio.server.model.Compact;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.net.HttpClientUtil;
import cn.gardalio.yofangmobile.net.RequestInfo;
import cn.gardalio.yofangmobile.parser.impl.BaseParserImpl;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CompactEngineImpl extends BaseResponse implements CompactEngine {

    private BaseParserImpl baseParserImpl = new BaseParserImpl();

    private Context context;
    private String compactId;
    /**
     * Starts as an empty list, so getcCompacts returns non-null before any search; a successful
     * search replaces it with the list fastjson parses.
     */
    private List<Compact> compacts = new ArrayList<Compact>();
    private Compact compact;
    private String lastTime;
    private String firstTime;

    @Override
    public void search(Map<String, String> param, Context context) {
        try {
            this.context = context;
            RequestInfo requestInfo = new RequestInfo(
                    R.string.compact_list, context,
                    param, baseParserImpl);

            JSONObject json = (JSONObject) HttpClientUtil.post(requestInfo);
            int errorCode = json.getInt("errorCode");
            // Required key: a reply without errorMessage throws and is reported as code 100.
            String errorMessage = json.getString("errorMessage");

            this.setErrorCode(errorCode);
            this.setErrorMessage(errorMessage);
            if (errorCode == 0) {
                // The compacts entry is read as a string and fastjson parses it into Compact
                // objects; a missing key throws into the catch.
                compacts = JSON.parseArray(json.getString("compacts"), Compact.class);
            }
        } catch (Exception e) {
            this.setErrorCode(100);
            this.setErrorMessage("安卓内部json解析异常");
            e.printStackTrace();
        }

    }

    @Override
    public void searchInfo(Map<String, String> param, Context context) {
        try {
            this.context = context;
            RequestInfo requestInfo = new RequestInfo(
                    R.string.compact_preview, context,
                    param, baseParserImpl);

            JSONObject json = (JSONObject) HttpClientUtil.post(requestInfo);
            int errorCode = json.getInt("errorCode");
            String errorMessage = json.getString("errorMessage");

            this.setErrorCode(errorCode);
            this.setErrorMessage(errorMessage);
            if (errorCode == 0) {
                // The preview sits under content and is parsed onto Compact.
                compact = JSON.parseObject(json.getString("content"), Compact.class);
            }
        } catch (Exception e) {
            this.setErrorCode(100);
            this.setErrorMessage("安卓内部json解析异常");
            e.printStackTrace();
        }

    }


    @Override
    public void download(Map<String, String> param, Context context) {
        try {
            this.context = context;
            RequestInfo requestInfo = new RequestInfo(
                    R.string.compact_download, context,
                    param, baseParserImpl);

            JSONObject json = (JSONObject) HttpClientUtil.post(requestInfo);
            int errorCode = json.getInt("errorCode");
            String errorMessage = json.getString("errorMessage");

            this.setErrorCode(errorCode);
            this.setErrorMessage(errorMessage);
            if (errorCode == 0) {
                // The downloadUrl entry is parsed as a Compact object into the same field that
                // searchInfo fills.
                compact = JSON.parseObject(json.getString("downloadUrl"), Compact.class);
            }
        } catch (Exception e) {
            this.setErrorCode(100);
            this.setErrorMessage("安卓内部json解析异常");
            e.printStackTrace();
        }

    }


    /**
     * Context of the latest request.
     */
    public Context getContext() {
        return context;
    }

    public List<Compact> getcCompacts() {
        return compacts;
    }

    /**
     * Holds the result of the latest successful searchInfo or download.
     */
    public Compact geCompact() {
        return compact;
    }

    /**
     * 分页显示
     *
     * @return
     */
    public String getLastTime() {
        return this.lastTime;
    }

    public String getFirstTime() {
        return this.firstTime;
    }

    public String getCompactId() {
        return compactId;
    }

    public void setCompactId(String compactId) {
        this.compactId = compactId;
    }

}
