// Part of the replacement for the app's own servers (host_name, host_name_cloud); see ReplacementServer.
package stubs.server;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Replacement-server handlers for an agent's buyer customers (agent_customer_*), cooperation posts
 * with their pushes to other agents and map queries, and the phone blacklist.
 */
final class Customers
{
	private static final String[] TYPES = { "", "求购", "求租", "出售", "出租", "可租可售" };
	private static final String[] HOUSE_TYPES = { "", "", "", "住宅", "", "", "商铺", "写字楼", "其他" };

	private Customers()
	{
	}

	// ---- agent customers

	private static JSONObject customer(JSONObject c, Req r)
	{
		Db.putStr(c, r, "name", "mobile", "houseType", "decoration", "age", "purpose", "occupation", "specialNeeds", "remark");
		Db.putNum(c, r, "startPrice", "endPrice", "startSquare", "endSquare");
		Db.putInt(c, r, "sex", "startRoom", "endRoom", "startFloor", "endFloor");
		if (r.p.containsKey("expectHotAreasJson"))
		{
			JSONArray a = new JSONArray();
			for (Object o : r.arr("expectHotAreasJson"))
				if (o instanceof JSONObject) a.add(new JSONObject(true).fluentPut("city", Db.s((JSONObject) o, "city"))
						.fluentPut("district", Db.s((JSONObject) o, "district")).fluentPut("hotArea", Db.s((JSONObject) o, "hotArea")));
			c.put("expectHotAreas", a);
		}
		if (r.p.containsKey("expectXiaoquJson"))
		{
			JSONArray a = new JSONArray();
			for (Object o : r.arr("expectXiaoquJson"))
				a.add(o instanceof JSONObject ? Db.s((JSONObject) o, "xiaoqu") : String.valueOf(o));
			c.put("expectXiaoqu", a);
		}
		return Db.stamp(c, "updateTime");
	}

	private static boolean phoneUsed(Req r)
	{
		return Db.one("agentCustomers", c -> r.s("userId").equals(c.getString("userId")) && r.s("mobile").equals(c.getString("mobile"))
				&& !Db.key(c).equals(r.s("agentCustomerId"))) != null;
	}

	private static JSONObject mine(Req r)
	{
		JSONObject c = Db.byId("agentCustomers", r.s("agentCustomerId"));
		return c != null && r.s("userId").equals(c.getString("userId")) ? c : null;
	}

	// ---- cooperation posts

	/** A cooperation as answered: its poster (User) and push history embedded, type names added. */
	static JSONObject coop(JSONObject o)
	{
		JSONObject c = Db.copy(o);
		c.put("user", Accounts.pub(Db.user(o.getString("userId"))));
		c.put("pushHistory", history(o.getString("userId"), o.getString("xiaoqu"), false));
		c.put("typeString", TYPES[Math.min(5, o.getIntValue("type"))]);
		c.put("houseTypeString", HOUSE_TYPES[Math.min(8, o.getIntValue("houseType"))]);
		return c;
	}

	static boolean coopMatch(JSONObject o, Req r)
	{
		return Db.is(o, "city", r.s("city")) && Db.is(o, "district", r.s("district"))
				&& Db.kw(o, r.s("keyword"), "title", "xiaoqu", "address", "district", "hotArea", "description")
				&& !Listings.blocked(r.s("userId"), o.getString("mobile"));
	}

	/** Map filters: business 住宅/商铺/写字楼/其他, price "60-80万", "600元以下", area "50-70平米". */
	private static boolean mapMatch(JSONObject o, Req r)
	{
		String b = r.s("businessType"), pr = r.s("price"), sq = r.s("square");
		double price = o.getDoubleValue("price") > 0 ? o.getDoubleValue("price") : o.getDoubleValue("highcPrice");
		double square = o.getIntValue("square") > 0 ? o.getIntValue("square") : o.getIntValue("highSquare");
		boolean wan = Db.s(o, "priceUnit").contains("万");
		return coopMatch(o, r) && (b.startsWith("全部") || b.isEmpty() || b.equals(coopType(o)))
				&& (pr.startsWith("全部") || pr.isEmpty() || (pr.contains("万") == wan && Db.within(price, label(pr))))
				&& (sq.startsWith("全部") || Db.within(square, label(sq)));
	}

	private static String coopType(JSONObject o)
	{
		return HOUSE_TYPES[Math.min(8, o.getIntValue("houseType"))];
	}

	private static String label(String t)
	{
		String n = t.replaceAll("[^0-9\\-以上下]", "");
		return n.endsWith("以下") ? "0-" + n.replace("以下", "") : n.endsWith("以上") ? n.replace("以上", "") + "-0" : n;
	}

	/** The push history of a sender for one estate (one per sender, type 2 and xiaoqu). */
	static JSONObject history(String sender, String xiaoqu, boolean create)
	{
		JSONObject h = Db.one("pushHistories", o -> sender.equals(o.getString("sendUserId")) && o.getIntValue("messageType") == 2
				&& xiaoqu.equals(o.getString("xiaoqu")));
		if (h != null || !create) return h;
		h = new JSONObject(true);
		h.put("id", Db.id());
		h.put("sendUserId", sender);
		h.put("messageType", 2);
		h.put("xiaoqu", xiaoqu);
		h.put("groupId", "");
		h.put("status", 1);
		h.put("receivers", new JSONArray());
		h.put("clickers", new JSONArray());
		return Db.add("pushHistories", h);
	}

	/** Pushes a cooperation to the other agents of its city; returns how many got it. */
	private static int push(JSONObject c)
	{
		JSONObject h = history(c.getString("userId"), c.getString("xiaoqu"), true);
		List<JSONObject> to = Db.where("users", u -> Db.is(u, "city", c.getString("city")) && !Db.key(u).equals(c.getString("userId")));
		for (JSONObject u : to)
			if (!h.getJSONArray("receivers").contains(Db.key(u))) h.getJSONArray("receivers").add(Db.key(u));
		h.put("messageId", Db.key(c));
		h.put("title", c.get("title"));
		// the push message as sent: title and content, and its attributes as texts (PushHistoryAdapter reads them)
		JSONObject at = new JSONObject(true).fluentPut("pushMessageType", "2").fluentPut("objectId", Db.key(c)).fluentPut("pubDate", Db.fmt(Db.now()));
		for (String k : new String[] { "yongjin", "price", "priceUnit", "square", "houseType" })
			if (c.get(k) != null) at.put(k, c.get(k) instanceof Number ? new BigDecimal(c.getString(k)).stripTrailingZeros().toPlainString() : c.getString(k));
		h.put("pushMessageJson", new JSONObject(true).fluentPut("title", c.get("title")).fluentPut("content", c.get("title"))
				.fluentPut("attributes", at).toJSONString());
		h.put("pushNum", h.getJSONArray("receivers").size());
		h.put("careNum", h.getJSONArray("clickers").size());
		Db.stamp(h, "createDate");
		Db.add("pushes", Db.stamp(new JSONObject(true).fluentPut("cooperationId", Db.key(c)).fluentPut("to", Db.arr(to)), "createDate"));
		return to.size();
	}

	private static JSONObject coopFields(JSONObject c, Req r)
	{
		Db.putStr(c, r, "title", "city", "district", "hotArea", "address", "xiaoqu", "priceUnit", "description", "mobile",
				"yongjin");
		Db.putNum(c, r, "price", "lowcPrice", "highcPrice");
		Db.putInt(c, r, "houseType", "houseTypeType", "type", "rooms", "official", "validityDate", "square", "lowSquare",
				"highSquare");
		if (r.has("realName")) c.put("contact", r.s("realName"));
		if (r.has("contact")) c.put("contact", r.s("contact"));
		if (r.p.containsKey("imageJson")) c.put("images", r.arr("imageJson"));
		JSONObject l = Db.one("loupans", o -> o.getString("name").equals(c.getString("xiaoqu")));
		JSONArray g = Db.cfg("cityGeo").getJSONArray(c.getString("city")); // [lng, lat]; zuobiao is [lat, lng]
		c.put("zuobiao", l != null ? l.get("zuobiao") : g == null ? null : new JSONArray(Arrays.asList(g.get(1), g.get(0))));
		c.put("fetchDate", Db.now());
		return c;
	}

	private static Object cooperation(Req r, String idKey)
	{
		JSONObject c = Db.byId("cooperations", r.s(idKey));
		return c == null ? Db.err(1, "该合作信息已不存在") : Db.env(0).fluentPut("cooperation", coop(c));
	}

	private static JSONObject list(List<JSONObject> l)
	{
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject o : l)
			out.add(coop(o));
		return Db.env(0).fluentPut("cooperationList", out);
	}

	private static Object black(Req r, String... mobiles)
	{
		int n = 0;
		for (String mob : mobiles)
			n += Db.remove("blackNames", b -> r.s("userId").equals(b.getString("userId")) && mob.equals(b.getString("mobile")));
		return n == 0 ? Db.err(50001, "该号码不在黑名单中") : Db.env(1);
	}

	static void register(Map<String, Db.H> m)
	{
		m.put("agent_customer_list", r -> Db.env(1).fluentPut("agentCustomers", Db.before(Db.where("agentCustomers",
				c -> r.s("userId").equals(c.getString("userId"))), "updateTimeLong", r.l("updateTimeLong", 0), r.i("limit", 5))));
		m.put("agent_customer_info", r -> mine(r) == null ? Db.err(2, "该客户不存在") : Db.env(1).fluentPut("agnetCustomer", mine(r)));
		m.put("agent_customer_add_phone_exist", r -> Db.env(1).fluentPut("exists", phoneUsed(r)));
		m.put("agent_customer_update_phone_exist", r -> Db.env(1).fluentPut("exists", phoneUsed(r)));
		m.put("agent_customer_add", r -> {
			if (Db.user(r.s("userId")) == null) return Db.err(2, "请先登录");
			if (!r.has("name") || !r.has("mobile")) return Db.err(2, "请填写客户姓名和电话");
			if (phoneUsed(r)) return Db.err(2, "该客户电话已存在");
			JSONObject c = new JSONObject(true).fluentPut("_id", Db.id()).fluentPut("userId", r.s("userId"));
			c.put("expectHotAreas", new JSONArray());
			c.put("expectXiaoqu", new JSONArray());
			Db.add("agentCustomers", customer(Db.stamp(c, "createDate"), r));
			return Db.env(1).fluentPut("savedAgentCustomer", c);
		});
		m.put("agent_customer_update", r -> {
			JSONObject c = mine(r);
			if (c == null) return Db.err(2, "该客户不存在");
			if (phoneUsed(r)) return Db.err(2, "该客户电话已存在");
			return Db.env(1).fluentPut("updatedAgentCustomer", customer(c, r));
		});
		m.put("agent_customer_delete", r -> {
			if (mine(r) == null) return Db.err(2, "该客户不存在");
			Db.remove("agentCustomers", c -> c == mine(r));
			Db.remove("remarks", o -> o.getIntValue("type") == 3 && r.s("agentCustomerId").equals(o.getString("objectId")));
			return Db.env(1).fluentPut("errorMessage", "删除成功");
		});
		m.put("user_cooperation_postInfo", r -> {
			if (Db.user(r.s("userId")) == null) return Db.err(1, "请先登录");
			if (!r.has("title") || !r.has("xiaoqu")) return Db.err(1, "请填写合作信息的标题和物业名称");
			JSONObject c = new JSONObject(true).fluentPut("id", Db.id()).fluentPut("userId", r.s("userId"));
			c.put("images", new JSONArray());
			c.put("official", 0);
			c.put("validityDate", 0);
			c.put("group_em_Id", "");
			Db.add("cooperations", coopFields(c, r));
			JSONObject u = Db.user(r.s("userId"));
			u.put("cooperationCount", u.getIntValue("cooperationCount") + 1);
			if (r.b("isSend")) push(c);
			return Db.env(0).fluentPut("cooperation", coop(c));
		});
		m.put("user_cooperation_update", r -> {
			JSONObject c = Db.byId("cooperations", r.s("id"));
			if (c == null || !r.s("userId").equals(c.getString("userId"))) return Db.err(1, "该合作信息已不存在");
			coopFields(c, r);
			return Db.env(0).fluentPut("errorMessage", "修改成功");
		});
		m.put("user_cooperation_get", r -> cooperation(r, "id"));
		m.put("user_cooperation_getMy", r -> cooperation(r, "id"));
		m.put("cooperation_searchInfo", r -> cooperation(r, r.has("id") ? "id" : "cooperationId"));
		m.put("user_cooperation_queryMy", r -> list(Db.newest(Db.where("cooperations", c -> r.s("userId").equals(c.getString("userId"))
				&& Db.kw(c, r.s("keyword"), "title", "xiaoqu", "address", "description")), "fetchDate")));
		m.put("user_cooperation_queryListByIds", r -> {
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (Object id : r.arr("ids"))
				if (Db.byId("cooperations", String.valueOf(id)) != null) l.add(Db.byId("cooperations", String.valueOf(id)));
			return list(l);
		});
		m.put("user_cooperation_deleteCooperation", r -> {
			if (Db.remove("cooperations", c -> Db.key(c).equals(r.s("id"))) == 0) return Db.err(1, "该合作信息已不存在");
			Db.remove("favorites", f -> f.getIntValue("target") == 8 && r.s("id").equals(f.getString("targetId")));
			return Db.env(0);
		});
		m.put("cooperation_search", r -> {
			List<JSONObject> l = Db.newest(Db.where("cooperations", c -> coopMatch(c, r)), "fetchDate"), out = new ArrayList<JSONObject>();
			l = r.has("lastTime") && Db.time(r.s("lastTime")) > 0
					? Db.before(l, "fetchDate", Db.time(r.s("lastTime")), r.i("perPageCount", 10)) : Db.page(l, r);
			for (JSONObject o : l)
				out.add(coop(o));
			return Db.env(0).fluentPut("cooperations", out).fluentPut("lastTime", l.isEmpty() ? "" : l.get(l.size() - 1).getString("fetchDate"));
		});
		m.put("user_cooperation_userClick", r -> {
			JSONObject c = Db.byId("cooperations", r.s("cooperationId"));
			JSONObject h = c == null ? null : history(c.getString("userId"), c.getString("xiaoqu"), false);
			if (h == null) return Db.err(1, "该合作信息已不存在");
			if (!h.getJSONArray("clickers").contains(r.s("userId"))) h.getJSONArray("clickers").add(r.s("userId"));
			h.put("careNum", h.getJSONArray("clickers").size());
			return Db.env(0);
		});
		m.put("user_cooperation_repush", r -> {
			JSONObject c = Db.byId("cooperations", r.s("cooperationId"));
			if (c == null || !r.s("userId").equals(c.getString("userId"))) return Db.err(1, "该合作信息已不存在");
			return push(c) == 0 ? Db.err(1, "该城市暂无其他经纪人") : Db.env(0).fluentPut("errorMessage", "推送成功");
		});
		m.put("user_pushhistory_pushHistory", r -> Db.env(0).fluentPut("pushHistoryList",
				Db.newest(Db.where("pushHistories", h -> r.s("userId").equals(h.getString("sendUserId"))), "createDateLong")));
		m.put("user_pushhistory_queryHistoryReceiveUsers", r -> {
			JSONObject h = history(r.s("sendUserId"), r.s("xiaoqu"), false), users = new JSONObject(true);
			if (h != null) for (Object u : h.getJSONArray("receivers"))
				users.put(String.valueOf(u), h.getJSONArray("clickers").contains(u) ? 1 : 0);
			return Db.env(0).fluentPut("historyReceiveUsers", users);
		});
		m.put("user_pushhistory_noticeCreateGroup", r -> {
			JSONObject h = history(r.s("sendUserId"), r.s("xiaoqu"), false);
			if (h == null) return Db.err(1, "没有推送记录");
			h.put("groupId", r.b("createGroup") ? r.s("groupId") : "");
			if (r.b("createGroup")) Chat.adopt(r.s("groupId"), r.s("sendUserId"));
			for (JSONObject c : Db.where("cooperations", c -> r.s("sendUserId").equals(c.getString("userId")) && r.s("xiaoqu").equals(c.getString("xiaoqu"))))
				c.put("group_em_Id", h.getString("groupId"));
			return Db.env(0);
		});
		m.put("map_nearcooper_url", r -> {
			double lng = r.d("lng"), lat = r.d("lat"), d = r.d("distance");
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject c : Db.where("cooperations", c -> mapMatch(c, r)))
			{
				JSONArray z = c.getJSONArray("zuobiao");
				if (z != null && z.size() == 2 && Math.abs(z.getDoubleValue(0) - lat) <= d && Math.abs(z.getDoubleValue(1) - lng) <= d)
					out.add(coop(c));
			}
			return Db.env(0).fluentPut("cooperations", out);
		});
		m.put("map_querycooperations_url", r -> {
			long refresh = Db.time(r.s("refreshTime")), more = Db.time(r.s("moreTime"));
			List<JSONObject> l = Db.newest(Db.where("cooperations", c -> mapMatch(c, r)), "fetchDate");
			if (more > 0) l = Db.before(l, "fetchDate", more, 10);
			else if (refresh > 0) l.removeIf(c -> c.getLongValue("fetchDate") <= refresh);
			else l = Db.before(l, "fetchDate", 0, 10);
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject o : l)
				out.add(coop(o));
			return Db.env(0).fluentPut("cooperations", out)
					.fluentPut("refreshTime", l.isEmpty() ? r.s("refreshTime") : l.get(0).getString("fetchDate"))
					.fluentPut("moreTime", l.isEmpty() ? r.s("moreTime") : l.get(l.size() - 1).getString("fetchDate"));
		});
		m.put("blacklist_add_black", r -> {
			if (Db.user(r.s("userId")) == null || !r.has("mobile")) return Db.err(2, "请先登录");
			if (Listings.blocked(r.s("userId"), r.s("mobile"))) return Db.err(50001, "该号码已在黑名单中");
			JSONObject b = Db.stamp(new JSONObject(true).fluentPut("_id", Db.id()).fluentPut("userId", r.s("userId"))
					.fluentPut("mobile", r.s("mobile")), "createDate");
			return Db.env(1).fluentPut("savedBlackName", Db.add("blackNames", b));
		});
		m.put("blacklist_delete_black_by_id", r -> Db.remove("blackNames", b -> Db.key(b).equals(r.has("id") ? r.s("id") : r.s("blackNameId"))) == 0
				? Db.err(50001, "该号码不在黑名单中") : Db.env(1));
		m.put("blacklist_delete_black_by_phone", r -> black(r, r.s("mobile")));
		m.put("blacklist_delete_black_by_phones", r -> {
			black(r, r.arr("mobileJson").toJavaList(String.class).toArray(new String[0]));
			return Db.env(1);
		});
		m.put("blacklist_query_black_list", r -> Db.env(1).fluentPut("blackNames",
				Db.newest(Db.where("blackNames", b -> r.s("userId").equals(b.getString("userId"))), "createDateLong")));
	}
}
