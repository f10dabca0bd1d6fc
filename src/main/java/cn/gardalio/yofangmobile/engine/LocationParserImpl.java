package cn.gardalio.yofangmobile.engine;

import android.util.Log;

import cn.gardalio.yofangmobile.parser.BaseParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Returns result.addressComponent.city. A missing level throws JSONException to the caller, and a
 * non-string city throws ClassCastException.
 */
public class LocationParserImpl extends BaseParser<Object> {
    @Override
    public String parseJSON(String returnJsonStr) throws JSONException {
        Log.d("baidu location",returnJsonStr);
        JSONObject jsonObject = new JSONObject(returnJsonStr);
        JSONObject obj = jsonObject.getJSONObject("result");
        JSONObject obj2 = obj.getJSONObject("addressComponent");
        String city = (String) obj2.get("city");
        return city;
    }
}
