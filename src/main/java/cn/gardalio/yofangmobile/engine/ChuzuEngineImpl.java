/*
 * Fetches chuzu listings from the server. search fills a list and the paging timestamps, while
 * searchInfo fills one record, a list of nearby records and the favourite flag. Both read
 * errorCode and a required errorMessage into the inherited error state and parse data only on code
 * 0. Any exception, including a missing errorMessage, becomes code 100.
 */
package cn.gardalio.yofangmobile.engine;

import android.content.Context;

import cn.gardalio.server.model.Chuzu;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.net.HttpClientUtil;
import cn.gardalio.yofangmobile.net.RequestInfo;
import cn.gardalio.yofangmobile.parser.impl.BaseParserImpl;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ChuzuEngineImpl extends BaseResponse implements ChuzuEngine {

    private BaseParserImpl baseParserImpl = new BaseParserImpl();

    private Context context;

    /**
     * Starts empty and is replaced by search results or, after searchInfo, by the nearby records,
     * so the latest call decides its contents.
     */
    private List<Chuzu> chuzus = new ArrayList<Chuzu>();
    private Chuzu chuzu;
    /**
     * The paging markers here and on the next line are set only by a successful search.
     */
    private String lastTime;
    private String firstTime;
    // 是否收藏过
    private boolean isFavorite; 

    @Override
    public void search(Map<String, String> param, Context context) {
        try {
            this.context = context;
            RequestInfo requestInfo = new RequestInfo(
                    R.string.chuzu_search, context,
                    param, baseParserImpl);

            JSONObject json = (JSONObject) HttpClientUtil.post(requestInfo);
            int errorCode = json.getInt("errorCode");
            // getString throws when errorMessage is absent, so a reply without it ends as code
            // 100.
            String errorMessage = json.getString("errorMessage");

            this.setErrorCode(errorCode);
            this.setErrorMessage(errorMessage);
            if (errorCode == 0) {
                chuzus = JSON.parseArray(json.getString("chuzus"), Chuzu.class);
                lastTime = json.getString("lastTime");
                firstTime = json.getString("firstTime");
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
                    R.string.chuzu_searchInfo, context,
                    param, baseParserImpl);

            JSONObject json = (JSONObject) HttpClientUtil.post(requestInfo);
            int errorCode = json.getInt("errorCode");
            String errorMessage = json.getString("errorMessage");

            this.setErrorCode(errorCode);
            this.setErrorMessage(errorMessage);
            if (errorCode == 0) {
            	chuzu = JSON.parseObject(json.getString("chuzu"), Chuzu.class);
                // nears goes into the same chuzus list that search fills.
                chuzus = JSON.parseArray(json.getString("nears"), Chuzu.class);
                // isFavorite is read only when present; otherwise the flag keeps its earlier
                // value, which is false at start.
                if (json.has("isFavorite")) {
                	isFavorite = json.getBoolean("isFavorite");
                }
            }
        } catch (Exception e) {
            this.setErrorCode(100);
            this.setErrorMessage("安卓内部json解析异常");
            e.printStackTrace();
        }

    }

    /**
     * Returns the context passed to the most recent request.
     */
    public Context getContext() {
        return context;
    }

    public List<Chuzu> getChuzus() {

        return chuzus;
    }

    public Chuzu getChuzu() {
        return chuzu;
    }
    
    /**
     * 分页显示
     * @return
     */
    public String getLastTime() {
        return this.lastTime;
    }

    public String getFirstTime() {
        return this.firstTime;
    }

    public boolean isFavorite() {
		return isFavorite;
	}

	/**
	 * Changes the local flag only; no request is sent.
	 */
	public void setFavorite(boolean isFavorite) {
		this.isFavorite = isFavorite;
	}

}
