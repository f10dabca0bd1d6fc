// Part of the replacement for the app's own servers (host_name, host_name_cloud); see ReplacementServer.
package stubs.server;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Replacement-server handlers for what comes from the seed: web-sourced sale, rent, shop and
 * office listings, new-build projects and their news, the loupan dictionary and xiaoqu names,
 * global search, contract templates, ads, app version; plus favourites and house subscriptions.
 */
final class Listings
{
	/** Favorite.target -> table, and the key the Favorite (or PushHouseMessage) embeds it under. */
	static final String[][] TARGETS = { {}, { "usersales", "usersale" }, { "chuzus", "chuzu" }, { "shops", "shop" },
			{ "offices", "office" }, {}, {}, { "projects", "project" }, { "cooperations", "cooperation" },
			{ "loupans", "loupan" }, { "membersales", "memberSale" } };

	private Listings()
	{
	}

	static boolean blocked(String userId, String mobile)
	{
		return mobile != null && Db.one("blackNames",
				b -> userId.equals(b.getString("userId")) && mobile.equals(b.getString("mobile"))) != null;
	}

	/** The filters of usersale/chuzu/shop/office search (and of search_all counts). */
	static boolean web(JSONObject o, Req r)
	{
		String price = r.has("price") ? r.s("price") : r.s("Price"), sq = r.has("square") ? r.s("square") : r.s("Square");
		return Db.is(o, "city", r.s("city")) && Db.is(o, "district", r.s("district")) && Db.is(o, "hotArea", r.s("hotArea"))
				&& (!r.has("from") || "0".equals(r.s("from")) || r.s("from").equals(o.getString("from")))
				&& Db.within(Db.dbl(o, "price"), price) && Db.within(Db.dbl(o, "square"), sq) && Db.rooms(o, r.i("rooms", 0))
				&& Db.is(o, "isShare", r.s("isShare")) && (!r.has("sale") || o.getBooleanValue("sale") == r.b("sale"))
				&& Db.kw(o, r.s("keyword"), "title", "xiaoqu", "address", "district", "hotArea", "description")
				&& !blocked(r.s("userId"), o.getString("mobile"));
	}

	private static Db.H search(String table, String listKey)
	{
		return r -> {
			List<JSONObject> l = Db.newest(Db.where(table, o -> web(o, r)), "fetchDate");
			l = r.has("lastTime") && Db.time(r.s("lastTime")) > 0
					? Db.before(l, "fetchDate", Db.time(r.s("lastTime")), r.i("perPageCount", 10)) : Db.page(l, r);
			return Db.env(0).fluentPut(listKey, l).fluentPut("firstTime", l.isEmpty() ? "" : l.get(0).getString("fetchDate"))
					.fluentPut("lastTime", l.isEmpty() ? "" : l.get(l.size() - 1).getString("fetchDate"));
		};
	}

	/** Detail of a web listing: the item, up to limit others of its hot area, isFavorite. */
	private static Db.H info(int target, String idKey, int ok, boolean nears)
	{
		String table = TARGETS[target][0], key = TARGETS[target][1];
		return r -> {
			JSONObject o = Db.byId(table, r.s(idKey));
			if (o == null) return Db.err(2, "该房源已不存在");
			JSONObject a = Db.env(ok).fluentPut(key, o).fluentPut("isFavorite", fav(r.s("userId"), target, r.s(idKey)));
			if (nears)
			{
				List<JSONObject> l = Db.newest(Db.where(table, n -> n != o && Db.is(n, "city", o.getString("city"))
						&& Db.is(n, "hotArea", o.getString("hotArea"))), "fetchDate");
				a.put("nears", l.subList(0, Math.min(r.i("limit", 5), l.size())));
			}
			if (target == 1) a.put("isAlreadyAddedMemberSale", Db.one("membersales",
					s -> r.s("userId").equals(s.getString("userId")) && o.getString("id").equals(s.getString("userSaleId"))) != null);
			return a;
		};
	}

	static boolean fav(String userId, int target, String id)
	{
		return Db.one("favorites", f -> userId.equals(f.getString("userId")) && f.getIntValue("target") == target
				&& id.equals(f.getString("targetId"))) != null;
	}

	/** A project as answered: focus and my-customer counts computed. */
	static JSONObject project(JSONObject p, String userId)
	{
		String id = p.getString("id");
		JSONObject o = Db.copy(p);
		o.put("foucusNumer", p.getIntValue("foucusNumer") + Db.where("focus", f -> id.equals(f.getString("projectId"))).size());
		o.put("customerNumber", Db.where("cloudCustomers",
				c -> id.equals(c.getString("projectId")) && userId.equals(c.getString("userId"))).size());
		return o;
	}

	static boolean projectMatch(JSONObject o, Req r)
	{
		return Db.is(o, "city", r.s("city")) && Db.is(o, "district", r.s("district")) && Db.is(o, "hotarea", r.s("hotArea"))
				&& (!r.has("yetai") || o.getJSONArray("yetai").contains(r.s("yetai")))
				&& Db.kw(o, r.s("keyword"), "name", "biecheng", "quanpin", "jianpin", "address");
	}

	static JSONObject news(JSONObject n)
	{
		JSONObject o = new JSONObject(true);
		o.put("id", n.get("id"));
		o.put("title", n.get("title"));
		o.put("pubDate", n.get("pubDate"));
		o.put("from", ReplacementServer.BASE + "/news/html/detail/" + n.getString("id"));
		return o;
	}

	static List<JSONObject> newsOf(String city, String column, String projectId)
	{
		List<JSONObject> l = Db.where("news", n -> Db.is(n, "city", city) && Db.is(n, "column", column)
				&& Db.is(n, "projectId", projectId));
		l.sort((a, b) -> b.getString("pubDate").compareTo(a.getString("pubDate")));
		return l;
	}

	static boolean loupanMatch(JSONObject o, Req r)
	{
		return Db.is(o, "city", r.s("city")) && Db.is(o, "district", r.s("district")) && Db.is(o, "hotArea", r.s("hotArea"))
				&& Db.kw(o, r.s("type"), "type") && Db.kw(o, r.s("keyword"), "name", "address", "developer");
	}

	static JSONObject subSetting(String userId)
	{
		JSONObject s = Db.one("subSettings", o -> userId.equals(o.getString("userId")));
		if (s != null) return s;
		JSONObject u = Db.user(userId);
		s = new JSONObject(true);
		s.put("id", Db.id());
		s.put("userId", userId);
		s.put("powerSwitch", true);
		s.put("business", new JSONArray());
		s.put("city", u == null ? "" : u.getString("city"));
		s.put("hotAreas", new JSONArray());
		s.put("houseKeyWord", new JSONArray());
		s.put("chuzuCondition", 0);
		s.put("houseResPrice", 0);
		s.put("noticeTimeBegin", 1);
		s.put("noticeTimeEnd", 24);
		return Db.add("subSettings", s);
	}

	/** Listings matching a subscription: business 1 sale, 2 rent, 4 office, 6 shop. */
	private static boolean subscribed(JSONObject s, int business, JSONObject o)
	{
		boolean area = s.getJSONArray("hotAreas").isEmpty(), word = s.getJSONArray("houseKeyWord").isEmpty();
		for (Object a : s.getJSONArray("hotAreas"))
			area |= Db.is(o, "district", ((JSONObject) a).getString("district"))
					&& Db.is(o, "hotArea", ((JSONObject) a).getString("hotArea"));
		for (Object k : s.getJSONArray("houseKeyWord"))
			word |= Db.kw(o, String.valueOf(k), "title", "description", "xiaoqu", "address");
		return area && word && Db.is(o, "city", s.getString("city"))
				&& (business != 2 || s.getDoubleValue("houseResPrice") <= 0 || Db.dbl(o, "price") <= s.getDoubleValue("houseResPrice"));
	}

	private static JSONObject pushHouse(int target, JSONObject o)
	{
		JSONObject m = new JSONObject(true);
		m.put("objectId", o.get("id"));
		m.put("target", target);
		m.put("fetchDate", o.get("fetchDate"));
		m.put(TARGETS[target][1], o);
		return m;
	}

	private static Object favorites(Req r, int ok)
	{
		int target = r.i("target", 0); // 9 (the 我的房源 tab) stands for the house group: 1-4 and 9
		List<JSONObject> l = Db.newest(Db.where("favorites", f -> r.s("userId").equals(f.getString("userId"))
				&& (!r.has("target") || f.getIntValue("target") == target || target == 9 && f.getIntValue("target") < 5)), "createDate");
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject f : l)
		{
			JSONObject o = Db.copy(f);
			String[] t = TARGETS[f.getIntValue("target")];
			JSONObject item = Db.byId(t[0], f.getString("targetId"));
			if (item == null) continue;
			o.put(t[1], t[0].equals("projects") ? project(item, r.s("userId"))
					: t[0].equals("cooperations") ? Customers.coop(item) : item);
			out.add(o);
		}
		return Db.env(ok).fluentPut("favorites", out);
	}

	/** Saves a favourite; ok is the success code (0, or 1 for the v3.00 request), errors answer the other. */
	private static Object favSave(Req r, int ok)
	{
		int target = r.i("target", 0);
		if (Db.user(r.s("userId")) == null) return Db.err(2 - ok, "请先登录");
		JSONObject item = target > 0 && target < TARGETS.length && TARGETS[target].length > 0
				? Db.byId(TARGETS[target][0], r.s("targetId")) : null;
		if (item == null) return Db.err(2 - ok, "收藏的对象不存在");
		if (fav(r.s("userId"), target, r.s("targetId"))) return Db.env(ok);
		JSONObject f = new JSONObject(true);
		f.put("id", Db.id());
		f.put("userId", r.s("userId"));
		f.put("target", target);
		f.put("targetId", r.s("targetId"));
		f.put("title", r.has("title") ? r.s("title") : item.containsKey("title") ? item.getString("title") : item.getString("name"));
		f.put("looked", false);
		f.put("createDate", Db.now());
		Db.add("favorites", f);
		return Db.env(ok);
	}

	static void register(Map<String, Db.H> m)
	{
		m.put("usersale_search", search("usersales", "usersales"));
		m.put("chuzu_search", search("chuzus", "chuzus"));
		m.put("shop_search", search("shops", "shops"));
		m.put("office_search", search("offices", "offices"));
		m.put("usersale_searchInfo", info(1, "usersaleId", 0, true));
		m.put("usersale_searchInfo300", info(1, "usersaleId", 1, true));
		m.put("chuzu_searchInfo", info(2, "chuzuId", 0, true));
		m.put("shop_searchInfo", info(3, "shopId", 0, false));
		m.put("office_searchInfo", info(4, "officeId", 0, false));
		m.put("project_search", r -> {
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject p : Db.page(Db.where("projects", o -> projectMatch(o, r)), r))
				out.add(project(p, r.s("userId")));
			return Db.env(0).fluentPut("projects", out);
		});
		m.put("project_searchInfo", r -> {
			JSONObject p = Db.byId("projects", r.s("projectId"));
			if (p == null) return Db.err(1, "该项目不存在");
			List<JSONObject> n = new ArrayList<JSONObject>();
			for (JSONObject o : newsOf("", "", r.s("projectId")))
				if (n.size() < r.i("limit", 5)) n.add(news(o));
			return Db.env(0).fluentPut("project", project(p, r.s("userId"))).fluentPut("news", n)
					.fluentPut("isFavorite", fav(r.s("userId"), 7, r.s("projectId")));
		});
		m.put("project_want_sale", r -> {
			JSONObject p = Db.byId("projects", r.s("projectId"));
			if (p == null || Db.user(r.s("userId")) == null) return Db.cloud(2, "该项目不存在");
			if (Db.one("focus", f -> r.s("projectId").equals(f.getString("projectId")) && r.s("userId").equals(f.getString("userId"))) == null)
				Db.add("focus", Db.stamp(r.all(), "createDate"));
			return Db.cloud(1, "").fluentPut("focusNumber", project(p, r.s("userId")).getIntValue("foucusNumer"));
		});
		m.put("loupan_search", r -> Db.env(0).fluentPut("loupans", Db.page(Db.where("loupans", o -> loupanMatch(o, r)), r)));
		m.put("loupan_searchInfo", r -> {
			JSONObject l = Db.byId("loupans", r.s("loupanId"));
			return l == null ? Db.err(1, "该楼盘不存在") : Db.env(0).fluentPut("loupan", l);
		});
		m.put("request_xiaoqu300", r -> {
			JSONArray out = new JSONArray();
			for (JSONObject l : Db.where("loupans", o -> Db.is(o, "city", r.s("city")) && Db.kw(o, r.s("key"), "name", "address")))
				if (out.size() < r.i("limit", 10)) out.add(new JSONObject(true).fluentPut("_id", l.get("id"))
						.fluentPut("district", l.get("district")).fluentPut("hotArea", l.get("hotArea")).fluentPut("xiaoqu", l.get("name")));
			return Db.env(1).fluentPut("xiaoquList", out);
		});
		m.put("search_getCities", r -> Db.env(0).fluentPut("cities", Db.cfg("areas").keySet()));
		m.put("search_getDistricts", r -> {
			JSONObject city = Db.cfg("areas").getJSONObject(r.s("city"));
			if (city == null) return Db.err(1, "该城市暂未开通");
			JSONArray hot = new JSONArray();
			for (String d : city.keySet())
				if (r.s("district").isEmpty() || r.s("district").equals(d)) hot.addAll(city.getJSONArray(d));
			Calendar c = Calendar.getInstance();
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			JSONObject a = Db.env(0).fluentPut("districts", city.keySet()).fluentPut("hotAreas", hot);
			for (String t : new String[] { "usersale", "chuzu", "shop", "office" })
				a.put(t + "Count", Db.where(t + "s", o -> Db.is(o, "city", r.s("city"))
						&& o.getLongValue("fetchDate") >= c.getTimeInMillis()).size());
			return a;
		});
		m.put("search_all", r -> {
			JSONObject a = Db.env(0);
			a.put("userCount", Db.where("users", u -> Db.is(u, "city", r.s("city")) && Accounts.userKw(u, r.s("keyword"))).size());
			a.put("projectCount", Db.where("projects", o -> projectMatch(o, r)).size());
			a.put("cooperationCount", Db.where("cooperations", o -> Customers.coopMatch(o, r)).size());
			for (String t : new String[] { "usersale", "office", "shop", "chuzu" })
				a.put(t + "Count", Db.where(t + "s", o -> web(o, r)).size());
			return a;
		});
		// type "0" is the app's 全部类型 picked again
		m.put("compact_list", r -> Db.env(0).fluentPut("compacts", Db.page(Db.where("compacts", c -> Db.is(c, "type", r.s("type").replace("0", ""))
				&& Db.is(c, "id", r.s("compactId")) && Db.kw(c, r.s("keyword"), "title", "description")), r)));
		m.put("compact_preview", r -> {
			JSONObject c = Db.byId("compacts", r.s("compactId"));
			return c == null ? Db.err(1, "该合同不存在") : Db.env(0).fluentPut("content", c);
		});
		m.put("compact_download", r -> {
			JSONObject c = Db.copy(Db.byId("compacts", r.s("compactId")));
			if (c == null) return Db.err(1, "该合同不存在");
			c.put("url", ReplacementServer.BASE + "/back/compact/download?compactId=" + c.getString("id"));
			return Db.env(0).fluentPut("downloadUrl", c);
		});
		m.put("appversion_searchInfo", r -> Db.env(0).fluentPut("appVersion", Db.cfg("appVersion")));
		m.put("sourceversion_search", r -> Db.env(0).fluentPut("sourceVersions", Db.t("sourceVersions")));
		m.put("sourceversion_searchInfo", r -> {
			JSONObject s = Db.one("sourceVersions", o -> o.getString("id").equals(r.s("sourceVersionId"))
					|| o.getString("name").equals(r.s("name")));
			return s == null ? Db.err(1, "资源不存在") : Db.env(0).fluentPut("sourceVersion", s);
		});
		m.put("adschedulings_list", r -> {
			List<JSONObject> l = Db.where("adSchedulings", a -> (a.getString("city").isEmpty() || Db.is(a, "city", r.s("city")))
					&& Db.is(a, "location", r.s("location")));
			l.sort((a, b) -> a.getIntValue("order") - b.getIntValue("order"));
			return Db.env(1).fluentPut("adSchedulings", l);
		});
		m.put("yofangzixun_query_info", r -> {
			List<JSONObject> n = new ArrayList<JSONObject>();
			JSONObject urls = new JSONObject(true);
			for (JSONObject o : newsOf(r.s("city"), r.s("column"), ""))
				if (n.size() < r.i("limit", 5))
				{
					n.add(news(o));
					urls.put(o.getString("id"), news(o).getString("from"));
				}
			return Db.env(1).fluentPut("news", n).fluentPut("urlMap", urls);
		});
		m.put("jpush_getyofangdongtai_url", r -> Db.byId("news", r.s("houseNewsId")) == null ? Db.err(2, "该资讯不存在")
				: Db.env(1).fluentPut("newsUrl", news(Db.byId("news", r.s("houseNewsId"))).getString("from")));
		m.put("user_favorite_save", r -> favSave(r, 0));
		m.put("user_favorite_save300", r -> favSave(r, 1));
		m.put("user_favorite_search", r -> favorites(r, 0));
		m.put("user_favorite_cooperation_search", r -> {
			r.p.put("target", "8");
			return favorites(r, 1);
		});
		m.put("user_favorite_delete", r -> {
			Db.remove("favorites", f -> r.s("userId").equals(f.getString("userId")) && r.s("targetId").equals(f.getString("targetId"))
					&& (!r.has("target") || f.getIntValue("target") == r.i("target", 0)));
			return Db.env(0);
		});
		m.put("user_subSetting_searchInfo", r -> Db.user(r.s("userId")) == null ? Db.err(1, "该用户不存在")
				: Db.env(0).fluentPut("subSetting", subSetting(r.s("userId"))));
		m.put("user_subSetting_postInfo", r -> {
			if (Db.user(r.s("userId")) == null) return Db.err(1, "该用户不存在");
			JSONObject s = subSetting(r.s("userId"));
			if (r.p.containsKey("powerSwitch")) s.put("powerSwitch", r.b("powerSwitch"));
			Db.putStr(s, r, "city");
			Db.putNum(s, r, "houseResPrice");
			Db.putInt(s, r, "noticeTimeBegin", "noticeTimeEnd", "chuzuCondition");
			if (r.p.containsKey("business")) s.put("business", r.arr("business"));
			if (r.p.containsKey("houseKeyWord")) s.put("houseKeyWord", r.arr("houseKeyWord"));
			if (r.p.containsKey("hotAreas"))
			{
				JSONArray a = new JSONArray();
				for (Object h : r.arr("hotAreas"))
				{
					String[] p = (String.valueOf(h) + ",,").split(",", -1);
					a.add(new JSONObject(true).fluentPut("city", p[0]).fluentPut("district", p[1]).fluentPut("hotArea", p[2]));
				}
				s.put("hotAreas", a);
			}
			return Db.env(0);
		});
		m.put("user_subSetting_search", r -> {
			JSONArray out = new JSONArray();
			String[] keys = { "", "usersaleIds", "chuzuIds", "shopIds", "officeIds" };
			for (int t = 1; t <= 4; t++)
				for (Object id : r.arr(keys[t]))
					if (Db.byId(TARGETS[t][0], String.valueOf(id)) != null) out.add(pushHouse(t, Db.byId(TARGETS[t][0], String.valueOf(id))));
			return Db.env(0).fluentPut("pushHouseMessages", out);
		});
		m.put("user_subSetting_search_208", r -> {
			if (Db.user(r.s("userId")) == null) return Db.err(1, "该用户不存在");
			JSONObject s = subSetting(r.s("userId"));
			List<JSONObject> l = new ArrayList<JSONObject>();
			int[][] business = { { 1, 1 }, { 2, 2 }, { 4, 4 }, { 6, 3 } };
			for (int[] b : business)
				if (s.getBooleanValue("powerSwitch") && s.getJSONArray("business").contains(b[0]))
					for (JSONObject o : Db.where(TARGETS[b[1]][0], o -> subscribed(s, b[0], o)))
						l.add(pushHouse(b[1], o));
			return Db.env(0).fluentPut("pushHouseMessages", Db.before(l, "fetchDate", r.l("moredate", 0), r.i("limit", 10)));
		});
	}
}
