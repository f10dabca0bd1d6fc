/*
 * Extracts the city name by walking result, then addressComponent, then city in a JSON reply and
 * logs the raw text first.
 */
package cn.gardalio.yofangmobile.engine;

import android.util.Log;

import cn.gardalio.yofangmobile.parser.BaseParser;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationParserImpl extends BaseParser<Object> {
    @Override
    public String parseJSON(String returnJsonStr) throws JSONException {
        Log.d("baidu location",returnJsonStr);
        JSONObject jsonObject = new JSONObject(returnJsonStr);
        JSONObject result = jsonObject.getJSONObject("result");
        JSONObject addressComponent = result.getJSONObject("addressComponent");
        // For {"result":{"addressComponent":{"city":"X"}}} this returns "X"; a missing level
        // throws JSONException, and a non-string city throws ClassCastException.
        String city = (String) addressComponent.get("city");
        return city;
    }
}
