// Part of the replacement for the app's own servers (host_name, host_name_cloud); see ReplacementServer.
package stubs.server;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * The replacement server's data (tables of fastjson objects, loaded from seed.json) and the
 * helpers the handlers share: envelopes, ids, dates, filters and paging. Callers hold the Db.class
 * lock.
 */
final class Db
{
	/** One request handler: form fields in, answer object out. */
	interface H
	{
		Object on(Req r);
	}

	static final Map<String, H> HANDLERS = new HashMap<String, H>();
	private static final Map<String, JSONArray> T = new HashMap<String, JSONArray>();
	private static JSONObject cfg = new JSONObject();
	private static long clock, seq;
	static final Random RND = new Random();

	static
	{
		Accounts.register(HANDLERS);
		Listings.register(HANDLERS);
		Houses.register(HANDLERS);
		Customers.register(HANDLERS);
		Chat.register(HANDLERS);
		Cloud.register(HANDLERS);
	}

	private Db()
	{
	}

	static synchronized void reset()
	{
		String text;
		try (InputStream in = Db.class.getResourceAsStream("seed.json"))
		{
			text = in != null ? new String(in.readAllBytes(), StandardCharsets.UTF_8)
					: new String(Files.readAllBytes(new File("stubs/java/stubs/server/seed.json").toPath()),
							StandardCharsets.UTF_8);
		}
		catch (Exception e)
		{
			throw new IllegalStateException("replacement server: seed.json not found", e);
		}
		JSONObject seed = JSON.parseObject(text.replace("{host}", ReplacementServer.BASE));
		T.clear();
		cfg = new JSONObject();
		for (Map.Entry<String, Object> e : seed.entrySet())
		{
			if (e.getValue() instanceof JSONArray) T.put(e.getKey(), (JSONArray) e.getValue());
			else cfg.put(e.getKey(), e.getValue());
		}
		for (JSONArray a : T.values())
			for (Object o : a)
				for (String k : ((JSONObject) o).keySet())
					if (k.endsWith("Long") && time(s((JSONObject) o, k.substring(0, k.length() - 4))) > 0)
						((JSONObject) o).put(k, time(((JSONObject) o).getString(k.substring(0, k.length() - 4))));
	}

	static synchronized JSONArray t(String name)
	{
		return T.computeIfAbsent(name, k -> new JSONArray());
	}

	static JSONObject cfg(String name)
	{
		return cfg.getJSONObject(name);
	}

	static List<JSONObject> rows(String table)
	{
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (Object o : t(table))
			l.add((JSONObject) o);
		return l;
	}

	static List<JSONObject> where(String table, Predicate<JSONObject> p)
	{
		List<JSONObject> l = rows(table);
		l.removeIf(p.negate());
		return l;
	}

	static JSONObject one(String table, Predicate<JSONObject> p)
	{
		List<JSONObject> l = where(table, p);
		return l.isEmpty() ? null : l.get(l.size() - 1);
	}

	static JSONObject byId(String table, String id)
	{
		return id.isEmpty() ? null : one(table, o -> id.equals(key(o)));
	}

	/** The field as text, "" when absent. */
	static String s(JSONObject o, String k)
	{
		return o.containsKey(k) ? o.getString(k) : "";
	}

	static String key(JSONObject o)
	{
		return o.containsKey("_id") ? o.getString("_id") : o.getString("id");
	}

	static int remove(String table, Predicate<JSONObject> p)
	{
		int n = t(table).size();
		t(table).removeIf(o -> p.test((JSONObject) o));
		return n - t(table).size();
	}

	static JSONObject add(String table, JSONObject o)
	{
		t(table).add(o);
		return o;
	}

	static JSONObject user(String id)
	{
		return byId("users", id);
	}

	// ---- ids, clock, dates

	/** A 24-hex id like the server's ObjectIds. */
	static String id()
	{
		return String.format("%08x%016x", System.currentTimeMillis() / 1000, 0x5a3c00L + ++seq);
	}

	/** Now in epoch ms; never the same second twice, so date cursors page cleanly. */
	static synchronized long now()
	{
		clock = Math.max(System.currentTimeMillis(), clock + 1000);
		return clock;
	}

	static String fmt(long t)
	{
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t));
	}

	/** epoch ms from a number or a date text; 0 when empty or unreadable. */
	static long time(String s)
	{
		if (s.matches("[0-9]+")) return Long.parseLong(s);
		for (String f : new String[] { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" })
			try
			{
				return new SimpleDateFormat(f).parse(s).getTime();
			}
			catch (ParseException e)
			{
				// next pattern
			}
		return 0;
	}

	/** Stamps createDate/updateTime/refreshDate text and their Long twins (all the same moment). */
	static JSONObject stamp(JSONObject o, String... keys)
	{
		long n = now();
		for (String k : keys)
		{
			o.put(k, fmt(n));
			o.put(k + "Long", n);
		}
		return o;
	}

	static String code()
	{
		return String.format("%06d", RND.nextInt(1000000));
	}

	// ---- envelopes

	static JSONObject env(int code)
	{
		return err(code, "");
	}

	static JSONObject err(int code, String msg)
	{
		JSONObject o = new JSONObject(true);
		o.put("errorCode", code);
		o.put("errorMessage", msg);
		return o;
	}

	static JSONObject cloud(int code, String msg)
	{
		JSONObject o = new JSONObject(true);
		o.put("code", code);
		o.put("message", msg);
		return o;
	}

	// ---- numbers and filters

	/** Integer, Long or Double from text (leading number of "89.5平米" too); null if none. */
	static Number num(String s)
	{
		String m = s == null ? "" : s.trim().replaceAll("^(-?[0-9]+(\\.[0-9]+)?).*$", "$1");
		if (!m.matches("-?[0-9]+(\\.[0-9]+)?")) return null;
		double d = Double.parseDouble(m);
		if (d != Math.rint(d)) return d;
		return Math.abs(d) < Integer.MAX_VALUE ? (Number) (int) d : (Number) (long) d;
	}

	static double dbl(JSONObject o, String k)
	{
		Number n = num(o.getString(k));
		return n == null ? 0 : n.doubleValue();
	}

	/** Puts k as a number when the field holds one (left out when blank: Gson rejects ""). */
	static void putNum(JSONObject o, Req r, String... keys)
	{
		for (String k : keys)
		{
			Number n = num(r.s(k));
			if (n != null) o.put(k, n);
			else if (r.p.containsKey(k)) o.remove(k);
		}
	}

	/** As putNum, cut to a whole number (for the models' int fields). */
	static void putInt(JSONObject o, Req r, String... keys)
	{
		putNum(o, r, keys);
		for (String k : keys)
			if (o.get(k) instanceof Number) o.put(k, ((Number) o.get(k)).intValue());
	}

	static void putStr(JSONObject o, Req r, String... keys)
	{
		for (String k : keys)
			if (r.p.containsKey(k)) o.put(k, r.s(k));
	}

	/** True when want is empty (or 全部.../不限) or equals the field. */
	static boolean is(JSONObject o, String k, String want)
	{
		return want.isEmpty() || want.startsWith("全部") || "不限".equals(want) || want.equals(o.getString(k));
	}

	/** Range text "min-max": 0 (or missing) ends are open; "全部" or "" is any. */
	static boolean within(double v, String range)
	{
		String[] a = range.split("-");
		if (a.length < 2 && (a.length == 0 || num(a[0]) == null)) return true;
		double lo = num(a[0]) == null ? 0 : num(a[0]).doubleValue();
		double hi = a.length < 2 || num(a[1]) == null ? 0 : num(a[1]).doubleValue();
		return v >= lo && (hi <= 0 || v <= hi);
	}

	/** Rooms filter: n >= 5 means "5 and more", 0 any. */
	static boolean rooms(JSONObject o, int n)
	{
		int have = o.getIntValue("rooms");
		return n <= 0 || (n >= 5 ? have >= n : have == n);
	}

	static boolean kw(JSONObject o, String kw, String... keys)
	{
		if (kw.isEmpty()) return true;
		for (String k : keys)
			if (o.getString(k) != null && o.getString(k).contains(kw)) return true;
		return false;
	}

	// ---- order and paging

	static List<JSONObject> newest(List<JSONObject> l, String k)
	{
		l.sort((a, b) -> Long.compare(b.getLongValue(k), a.getLongValue(k)));
		return l;
	}

	/** Page pageNo (from 1) of perPageCount (default 10). */
	static List<JSONObject> page(List<JSONObject> l, Req r)
	{
		int per = Math.max(1, r.i("perPageCount", 10)), from = (Math.max(1, r.i("pageNo", 1)) - 1) * per;
		return new ArrayList<JSONObject>(l.subList(Math.min(from, l.size()), Math.min(from + per, l.size())));
	}

	/** Newest first by k, only those older than cursor (0 = from the newest), at most limit. */
	static List<JSONObject> before(List<JSONObject> l, String k, long cursor, int limit)
	{
		newest(l, k);
		if (cursor > 0) l.removeIf(o -> o.getLongValue(k) >= cursor);
		return new ArrayList<JSONObject>(l.subList(0, Math.min(Math.max(limit, 1), l.size())));
	}

	static JSONArray arr(Collection<?> c)
	{
		return new JSONArray(new ArrayList<Object>(c));
	}

	static JSONObject copy(JSONObject o)
	{
		return o == null ? null : JSON.parseObject(o.toJSONString());
	}

	static JSONObject map(List<JSONObject> l)
	{
		JSONObject m = new JSONObject(true);
		for (JSONObject o : l)
			m.put(key(o), o);
		return m;
	}
}
