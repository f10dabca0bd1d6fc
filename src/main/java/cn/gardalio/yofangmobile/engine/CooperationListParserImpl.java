/*
 * Turns a reply body into the list of Cooperation objects under its cooperationList key. The list
 * is returned as Object, so engine code casts it to List<Cooperation>.
 */
package cn.gardalio.yofangmobile.engine;

import android.util.Log;

import cn.gardalio.server.model.Cooperation;
import cn.gardalio.yofangmobile.parser.BaseParser;

import com.alibaba.fastjson.JSON;

import org.json.JSONException;
import org.json.JSONObject;

public class CooperationListParserImpl extends BaseParser<Object> {
	@Override
	public Object parseJSON(String returnJsonStr) throws JSONException {
		Log.i("CooperationListPaserImpl Map: ", returnJsonStr);
		JSONObject object = new JSONObject(returnJsonStr);
		// getString throws JSONException when cooperationList is missing, and parseJSON passes it
		// on to its caller.
		String cooperationListStr = object.getString("cooperationList");
		Log.i("CooperationListPaserImpl List: ", returnJsonStr);
		return JSON.parseArray(cooperationListStr, Cooperation.class);
	}

}
