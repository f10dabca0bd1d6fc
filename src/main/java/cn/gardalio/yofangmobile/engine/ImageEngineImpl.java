/*
 * Uploads and removes images through HttpClientUtil and records the server's code and message via
 * the inherited BaseResponse setters. The three upload methods send a local file with imagePost
 * under the part name "file". postRemove instead serializes its path arrays to JSON strings and
 * uses a plain post. cooperationPostUpload and egistrationHousePostUpload also parse a returned
 * image into cooperationImage, which the caller reads with getCooperationImage after the call. Any
 * exception is reported as code 100.
 */
package cn.gardalio.yofangmobile.engine;

import android.content.Context;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.domain.CooperationImage;
import cn.gardalio.yofangmobile.net.HttpClientUtil;
import cn.gardalio.yofangmobile.net.RequestInfo;
import cn.gardalio.yofangmobile.parser.impl.BaseParserImpl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ImageEngineImpl extends BaseResponse implements ImageEngine{
    private Context context;
    private BaseParserImpl baseParser = new BaseParserImpl();
    /**
     * cooperationPostUpload and egistrationHousePostUpload write these before forwarding them to
     * the setters; postUpload and postRemove use locals instead.
     */
    private int errorCode;
    private String errorMessage;

    //登记带看客户实体
    private CooperationImage cooperationImage;

    @Override
    public void postUpload(String userId, String objectId, int type, String path, Context context) {
        try {
            Map<String, String> map = new HashMap<String, String>();
            map.put("userId", userId);
            map.put("objectId", objectId);
            // type is sent as its decimal string, so 2 becomes "2".
            map.put("type", String.valueOf(type));

            RequestInfo requestInfo = new RequestInfo(R.string.image_postUpload, context, map, baseParser);
            // Sends the file at path under the part name "file", together with the map parameters.
            JSONObject jsonObject = (JSONObject) HttpClientUtil.imagePost(requestInfo, path, "file");

            int errCode = jsonObject.getInt("errorCode");
            // Here errorMessage is required: a reply without it throws, and the call is recorded
            // as code 100.
            String errMesg = jsonObject.getString("errorMessage");
            setErrorCode(errCode);
            setErrorMessage(errMesg);

        } catch (Exception e) {
            setErrorCode(100);
            setErrorMessage("安卓内部json解析异常");
            e.printStackTrace();
        }
    }

    @Override
    public void postRemove(String userId, String objectId, int type, String[] smallPaths,String[] mediumPaths, String[] bigPaths, Context context) {
        try {
            Map<String, String> map = new HashMap<String, String>();
            map.put("userId", userId);
            map.put("objectId", objectId);
            map.put("type", String.valueOf(type));
            // Each array becomes a JSON array string, so {"a.jpg","b.jpg"} is sent as
            // ["a.jpg","b.jpg"].
            map.put("smallPaths", JSONArray.toJSONString(smallPaths));
            map.put("mediumPaths", JSONArray.toJSONString(mediumPaths));
            map.put("bigPaths", JSONArray.toJSONString(bigPaths));

            RequestInfo requestInfo = new RequestInfo(R.string.image_postRemove, context, map, baseParser);
            JSONObject jsonObject = (JSONObject) HttpClientUtil.post(requestInfo);

            int errCode = jsonObject.getInt("errorCode");
            String errMesg = jsonObject.getString("errorMessage");
            setErrorCode(errCode);
            setErrorMessage(errMesg);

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

    //登记带看客户图集上传
    @Override
    public void cooperationPostUpload(Context context, String path) {
        try {
            // The parameter map is empty, so only the file itself is sent.
            Map<String, String> map = new HashMap<String,String>();
            RequestInfo requestInfo = new RequestInfo(R.string.cooperation_image_upload,context,map,baseParser);
            JSONObject jsonObject = (JSONObject)HttpClientUtil.imagePost(requestInfo, path, "file");

            errorCode = jsonObject.getInt("errorCode");
            errorMessage = jsonObject.has("errorMessage") ? jsonObject.getString("errorMessage"):"";

            setErrorCode(errorCode);
            setErrorMessage(errorMessage);

            // Success is code 0 here, and only then is "image" parsed into cooperationImage.
            if (errorCode == 0){
                cooperationImage = JSON.parseObject(jsonObject.getString("image"), CooperationImage.class);
            }
        } catch (Exception e) {
            setErrorCode(100);
            setErrorMessage("安卓内部json解析异常");
            e.printStackTrace();
        }
    }

    /*
    * 登记跟进主页面上传图片
    * */
    @Override
    public void egistrationHousePostUpload(Context context, Map<String, String> map, String path) {
        try {
            RequestInfo requestInfo = new RequestInfo(R.string.egistrationhouse_image_upload,context,map,baseParser);
            JSONObject jsonObject = (JSONObject)HttpClientUtil.imagePost(requestInfo, path, "file");

            errorCode = jsonObject.getInt("errorCode");
            errorMessage = jsonObject.has("errorMessage") ? jsonObject.getString("errorMessage"):"";

            setErrorCode(errorCode);
            setErrorMessage(errorMessage);

            // For this request the image is parsed only when the code is 1.
            if (errorCode == 1){
                cooperationImage = JSON.parseObject(jsonObject.getString("image"), CooperationImage.class);
            }
        } catch (Exception e) {
            setErrorCode(100);
            setErrorMessage("安卓内部json解析异常");
            e.printStackTrace();
        }
    }

    /**
     * Holds the last image parsed by either upload method; a failed call leaves the previous value
     * in place.
     */
    public CooperationImage getCooperationImage() {
        return cooperationImage;
    }
}
