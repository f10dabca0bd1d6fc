/*
 * Parses the response used by MapEngineImpl.queryCooperation. It pulls the cooperations string out
 * with org.json and hands it to fastjson as a Cooperation list. A missing cooperations key throws
 * JSONException back to the caller.
 */
package cn.gardalio.yofangmobile.engine;

import android.util.Log;

import cn.gardalio.server.model.Cooperation;
import cn.gardalio.yofangmobile.parser.BaseParser;

import com.alibaba.fastjson.JSON;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MapParserImpl extends BaseParser<Object> {
	@SuppressWarnings("unchecked")
	@Override
	public List<Cooperation> parseJSON(String returnJsonStr) throws JSONException {
		Log.i("MapParserImpl", returnJsonStr);
		JSONObject jobj = new JSONObject(returnJsonStr);
		String cooperations = jobj.getString("cooperations");
		Log.i("MapParserImpl", cooperations);
		List<Cooperation> list = JSON.parseArray(cooperations, Cooperation.class);
		return list;
	}
}
