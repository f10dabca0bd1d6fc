/*
 * Turns a cooperation query response string into a Page of Cooperation. It copies the refreshTime
 * and moreTime strings onto the page and parses the cooperations array with fastjson.
 * MapEngineImpl.queryCooperations passes this parser to HttpClientUtil and casts the result back
 * to Page<Cooperation>.
 */
package cn.gardalio.yofangmobile.engine;

import android.util.Log;

import cn.gardalio.server.model.Cooperation;
import cn.gardalio.server.model.Page;
import cn.gardalio.yofangmobile.parser.BaseParser;

import com.alibaba.fastjson.JSON;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MapCooperationParserImpl extends BaseParser<Object> {

	@SuppressWarnings("unchecked")
	@Override
	public Object parseJSON(String returnJsonStr) throws JSONException {

		Page<Cooperation> page = new Page<Cooperation>();

		Log.i("MapCooperationParserImpl returnJsonStr : ", returnJsonStr);
		JSONObject jobj = new JSONObject(returnJsonStr);

		// All three keys are required. org.json's getString throws JSONException when one is
		// missing, so the exception reaches the caller and no partly filled page is returned.
		String cooperations = jobj.getString("cooperations");
		Log.i("MapCooperationParserImpl cooperations : ", cooperations);

		String refreshTime = jobj.getString("refreshTime");
		Log.i("MapCooperationParserImpl refreshTime : ", refreshTime);
		page.setRefreshTime(refreshTime);

		String moreTime = jobj.getString("moreTime");
		Log.i("MapCooperationParserImpl moreTime : ", moreTime);
		page.setMoreTime(moreTime);

		List<Cooperation> list = JSON.parseArray(
				cooperations, Cooperation.class);
		page.setList(list);

		return page;
	}
}
