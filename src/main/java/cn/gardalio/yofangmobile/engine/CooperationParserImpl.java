/*
 * Parses a reply body and returns the single Cooperation under its cooperation key. A missing key
 * throws JSONException, and the narrower Cooperation return type is allowed because it is a
 * subtype of Object.
 */
package cn.gardalio.yofangmobile.engine;

import android.util.Log;

import cn.gardalio.server.model.Cooperation;
import cn.gardalio.yofangmobile.parser.BaseParser;

import com.alibaba.fastjson.JSON;

import org.json.JSONException;
import org.json.JSONObject;

public class CooperationParserImpl extends BaseParser<Object> {
	@Override
	public Cooperation parseJSON(String returnJsonStr) throws JSONException {
		Log.i("MapParserImpl", returnJsonStr);
		JSONObject object = new JSONObject(returnJsonStr);
		String cooperationStr = object.getString("cooperation");
		Log.i("MapParserImpl", cooperationStr);
		return JSON.parseObject(cooperationStr,Cooperation.class);
	}

}
