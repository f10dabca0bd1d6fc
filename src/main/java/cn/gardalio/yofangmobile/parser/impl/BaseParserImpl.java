package cn.gardalio.yofangmobile.parser.impl;

import android.util.Log;

import cn.gardalio.yofangmobile.parser.BaseParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Returns the parsed JSONObject itself; malformed input throws JSONException to the caller.
 */
public class BaseParserImpl extends BaseParser<Object>{

	@Override
	public Object parseJSON(String returnJsonStr) throws JSONException {
        Log.i("json parser", returnJsonStr);
		JSONObject jsonObject = new JSONObject(returnJsonStr);
		
		return jsonObject;
	}

}
