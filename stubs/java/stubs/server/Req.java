// Part of the replacement for the app's own servers (host_name, host_name_cloud); see ReplacementServer.
package stubs.server;

import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * One request to the replacement server: the form fields (all strings, as the app sends them)
 * and the URLs of the uploaded file parts by part name.
 */
final class Req
{
	final Map<String, String> p = new HashMap<String, String>();
	final Map<String, String> files = new HashMap<String, String>();

	/** The field, trimmed, or "" when absent. */
	String s(String k)
	{
		String v = p.get(k);
		return v == null ? "" : v.trim();
	}

	boolean has(String k)
	{
		return !s(k).isEmpty();
	}

	int i(String k, int d)
	{
		Number n = Db.num(s(k));
		return n == null ? d : n.intValue();
	}

	double d(String k)
	{
		Number n = Db.num(s(k));
		return n == null ? 0 : n.doubleValue();
	}

	long l(String k, long d)
	{
		Number n = Db.num(s(k));
		return n == null ? d : n.longValue();
	}

	boolean b(String k)
	{
		return "true".equalsIgnoreCase(s(k)) || "1".equals(s(k));
	}

	/** A field that carries a JSON array as text; empty when absent or not an array. */
	JSONArray arr(String k)
	{
		try
		{
			JSONArray a = JSON.parseArray(s(k));
			return a == null ? new JSONArray() : a;
		}
		catch (RuntimeException e)
		{
			return new JSONArray();
		}
	}

	/** All fields as a new object (device and version left out). */
	JSONObject all()
	{
		JSONObject o = new JSONObject(true);
		o.putAll(p);
		o.remove("device");
		o.remove("version");
		return o;
	}

	/** The URL of the first uploaded file part, or null. */
	String file()
	{
		return files.isEmpty() ? null : files.values().iterator().next();
	}
}
