// Part of the replacement for the app's own servers (host_name, host_name_cloud); see ReplacementServer.
package stubs.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Replacement-server handlers for houses: the listings an agent registers (membersale_*) and
 * their remarks, owners' houses (from the seed), owners' commissions, viewing applications and
 * deal confirmations.
 */
final class Houses
{
	/** OwnerHouse.houseType (1 住宅, 2 商铺, 3 写字楼, 4 别墅) -> MemberSale.houseType. */
	private static final int[] OWNER_TYPE = { 3, 3, 6, 9, 5 };

	private Houses()
	{
	}

	private static boolean mine(JSONObject o, Req r)
	{
		String uid = r.has("userId") ? r.s("userId") : r.s("userObjectId");
		return o != null && uid.equals(o.getString("userId"));
	}

	/** Title, price, area, rooms, estate and phone filled: the listing may go on sale. */
	private static JSONObject perfect(JSONObject s)
	{
		s.put("perfectInformation", !Db.s(s, "title").isEmpty() && Db.dbl(s, "price") > 0 && Db.dbl(s, "square") > 0
				&& s.getIntValue("rooms") > 0 && !Db.s(s, "xiaoqu").isEmpty() && !Db.s(s, "mobile").isEmpty());
		return s;
	}

	private static JSONObject newSale(String userId, int from)
	{
		JSONObject s = new JSONObject(true);
		s.put("_id", Db.id());
		s.put("userId", userId);
		s.put("from", from);
		s.put("publish", false);
		s.put("publishCooperation", false);
		s.put("validityDate", 0);
		s.put("yongjin", "");
		s.put("tags", new JSONArray());
		s.put("images", new JSONArray());
		return s;
	}

	/** Fills a membersale from the fields of membersale_save/modify. */
	private static JSONObject fill(JSONObject s, Req r)
	{
		Db.putStr(s, r, "city", "district", "hotArea", "xiaoqu", "xiaoquId", "decoration", "chaoxiang", "buildingNumber",
				"title", "description", "contact", "mobile", "buildType");
		Db.putNum(s, r, "price", "square");
		Db.putInt(s, r, "houseType", "eraInt", "rooms", "lobby", "toilet", "loucen", "totalLoucen", "unitNumber", "floorNumber",
				"roomNumber");
		if (s.containsKey("eraInt")) s.put("era", s.getString("eraInt"));
		s.put("louceng", Db.s(s, "loucen") + "/" + Db.s(s, "totalLoucen"));
		if (r.p.containsKey("tags")) s.put("tags", r.arr("tags"));
		if (r.p.containsKey("images"))
		{
			JSONArray imgs = new JSONArray();
			for (Object o : r.arr("images"))
			{
				JSONObject i = new JSONObject(true);
				for (String k : new String[] { "smallUrl", "recomendUrl", "bigUrl", "sourceUrl" })
					i.put(k, Db.s((JSONObject) o, k));
				imgs.add(i);
			}
			s.put("images", imgs);
		}
		if (r.p.containsKey("publishGardalio")) s.put("publish", r.b("publishGardalio"));
		JSONObject l = Db.byId("loupans", r.s("xiaoquId"));
		s.put("address", l != null ? l.getString("address") : Db.s(s, "district") + Db.s(s, "hotArea") + Db.s(s, "xiaoqu"));
		return perfect(Db.stamp(s, "refreshDate", "updateTime"));
	}

	/** A membersale copied from an owner's house or a web sale listing. */
	static JSONObject copyOf(String userId, JSONObject h, boolean owner)
	{
		JSONObject s = newSale(userId, owner ? 3 : h.getIntValue("from"));
		for (String k : new String[] { "city", "district", "hotArea", "xiaoqu", "address", "rooms", "lobby", "toilet", "price",
				"chaoxiang", "decoration", "title", "description", "contact", "mobile", "loucen", "totalLoucen", "louceng" })
			if (h.containsKey(k)) s.put(k, h.get(k));
		s.put("square", Db.num(h.getString("square")));
		s.put(owner ? "ownerHouseId" : "userSaleId", Db.key(h));
		s.put("houseType", owner ? OWNER_TYPE[Math.min(4, h.getIntValue("houseType"))] : h.getIntValue("houseType"));
		JSONArray imgs = new JSONArray();
		for (String k : new String[] { "images", "roomImages", "outDoorImages" })
			if (h.getJSONArray(k) != null) imgs.addAll(h.getJSONArray(k));
		s.put("images", imgs);
		if (owner) s.put("customerId", h.get("customerId"));
		Db.add("membersales", perfect(Db.stamp(s, "createDate", "refreshDate", "updateTime")));
		return s;
	}

	private static JSONObject saleOfHouse(String userId, String ownerHouseId)
	{
		return Db.one("membersales", s -> userId.equals(s.getString("userId")) && ownerHouseId.equals(s.getString("ownerHouseId")));
	}

	private static boolean saleMatch(JSONObject o, Req r)
	{
		return (!r.has("userId") || mine(o, r)) && Db.is(o, "city", r.s("city")) && Db.is(o, "district", r.s("district"))
				&& Db.is(o, "hotArea", r.s("hotArea")) && Db.rooms(o, r.i("rooms", 0))
				&& Db.within(Db.dbl(o, "price"), r.s("priceStart") + "-" + r.s("priceEnd"))
				&& Db.within(Db.dbl(o, "square"), r.s("squareStart") + "-" + r.s("squareEnd"))
				&& (r.i("publishStatus", 0) == 0 || o.getBooleanValue("publish"))
				&& (r.i("publishCooperationStatus", 0) == 0 || o.getBooleanValue("publishCooperation"))
				&& Db.kw(o, r.s("keyword"), "title", "xiaoqu", "district", "hotArea", "address", "description");
	}

	/** Cursor paging shared by the lists: refreshDate text, moredate epoch-ms, else pageNo. */
	static List<JSONObject> cursor(List<JSONObject> l, Req r, String key)
	{
		long c = r.has("refreshDate") ? Db.time(r.s("refreshDate")) : r.l("moredate", 0);
		if (!r.has("refreshDate") && !r.has("moredate") && r.has("pageNo"))
		{
			r.p.put("perPageCount", r.has("limit") ? r.s("limit") : "10");
			return Db.page(Db.newest(l, key), r);
		}
		return Db.before(l, key, c, r.i("limit", 10));
	}

	/** The agent's relation to an owner's house, as the lists and the detail show it. */
	private static String dealStatus(String userId, JSONObject h)
	{
		String id = h.getString("_id");
		JSONObject c = Db.one("commissioneds", o -> userId.equals(o.getString("userId")) && id.equals(o.getString("ownerHouseId")));
		if (Db.one("dealConfirms", o -> userId.equals(o.getString("userId")) && id.equals(o.getString("ownerHouseId"))) != null)
			return "已确认成交";
		if (c != null) return new String[] { "待同意委托", "委托中", "已拒绝委托" }[Math.min(2, c.getIntValue("userAgreeStatus"))];
		if (Db.one("lookHouseApplys", o -> userId.equals(o.getString("userId")) && id.equals(o.getString("ownerHouseId"))) != null)
			return "已申请看房";
		return saleOfHouse(userId, id) != null ? "已加入房源库" : null;
	}

	private static JSONObject houseMap(List<JSONObject> l)
	{
		List<JSONObject> h = new ArrayList<JSONObject>();
		for (JSONObject o : l)
			if (Db.byId("ownerHouses", o.getString("ownerHouseId")) != null) h.add(Db.byId("ownerHouses", o.getString("ownerHouseId")));
		return Db.map(h);
	}

	private static Object houseInfo(Req r, int ok)
	{
		JSONObject h = Db.byId("ownerHouses", r.s("ownerHouseId"));
		if (h == null) return Db.err(2, "该房源已不存在");
		String uid = r.s("userId");
		JSONObject a = Db.env(ok).fluentPut("ownerHouse", h);
		a.put("commissioned", Db.one("commissioneds", o -> uid.equals(o.getString("userId")) && Db.key(h).equals(o.getString("ownerHouseId"))));
		a.put("dealConfirm", Db.one("dealConfirms", o -> uid.equals(o.getString("userId")) && Db.key(h).equals(o.getString("ownerHouseId"))));
		a.put("isAlreadyAddHouse", saleOfHouse(uid, Db.key(h)) != null);
		a.put("dealStatusString", dealStatus(uid, h));
		a.put("centerDealStatusString", h.getIntValue("dealStatus") == 2 ? "已成交" : h.getIntValue("bothDealStatus") == 1 ? "成交确认中" : "接单中");
		return a;
	}

	/** Runs op on the caller's own membersale. */
	private static Db.H own(java.util.function.BiFunction<JSONObject, Req, Object> op)
	{
		return r -> {
			JSONObject s = Db.byId("membersales", r.s("memberSaleId"));
			if (s == null) return Db.err(2, "该房源已不存在");
			return mine(s, r) ? op.apply(s, r) : Db.err(2, "只能操作自己的房源");
		};
	}

	private static Object addHouse(Req r)
	{
		JSONObject h = Db.byId("ownerHouses", r.s("ownerHouseId"));
		if (h == null || Db.user(r.s("userId")) == null) return Db.err(2, "该房源已不存在");
		if (saleOfHouse(r.s("userId"), r.s("ownerHouseId")) != null) return Db.err(2, "该房源已在您的房源库中");
		copyOf(r.s("userId"), h, true);
		return Db.env(1);
	}

	private static Object deleteMine(Req r, String table, String idsKey)
	{
		JSONArray ids = r.arr(idsKey);
		Db.remove(table, o -> r.s("userId").equals(o.getString("userId")) && (!r.p.containsKey(idsKey) || ids.contains(Db.key(o))));
		return Db.env(1);
	}

	/** An uploaded picture as the models hold one (CooperationImage keys). */
	static JSONObject pic(String url)
	{
		return new JSONObject(true).fluentPut("smallUrl", url).fluentPut("recomendUrl", url).fluentPut("bigUrl", url)
				.fluentPut("sourceUrl", url);
	}

	/** The caller's own membersale or cooperation post with that id. */
	private static JSONObject owned(Req r)
	{
		JSONObject o = Db.byId("membersales", r.s("objectId"));
		o = o != null ? o : Db.byId("cooperations", r.s("objectId"));
		return mine(o, r) ? o : null;
	}

	private static Object upload(Req r, int ok)
	{
		return r.file() == null ? Db.err(2, "没有收到图片") : Db.env(ok).fluentPut("image", pic(r.file()));
	}

	static void register(Map<String, Db.H> m)
	{
		m.put("cooperation_image_upload", r -> upload(r, 0));
		m.put("egistrationhouse_image_upload", r -> upload(r, 1));
		m.put("image_postUpload", r -> {
			JSONObject o = owned(r);
			if (o == null || r.file() == null) return Db.err(2, "图片上传失败");
			o.getJSONArray("images").add(pic(r.file()));
			return Db.env(0);
		});
		m.put("image_postRemove", r -> {
			JSONObject o = owned(r);
			if (o == null) return Db.err(2, "图片删除失败");
			JSONArray gone = r.arr("bigPaths");
			gone.addAll(r.arr("smallPaths"));
			gone.addAll(r.arr("mediumPaths"));
			o.getJSONArray("images").removeIf(i -> gone.contains(((JSONObject) i).getString("bigUrl"))
					|| gone.contains(((JSONObject) i).getString("smallUrl")));
			return Db.env(0);
		});
		m.put("membersale_save", r -> {
			if (Db.user(r.s("userId")) == null) return Db.err(2, "请先登录");
			if (!r.has("title") || !r.has("xiaoqu")) return Db.err(2, "请填写完整的房源信息");
			Db.add("membersales", fill(Db.stamp(newSale(r.s("userId"), 4), "createDate"), r));
			return Db.env(1);
		});
		m.put("membersale_modify", own((s, r) -> {
			fill(s, r);
			return Db.env(1);
		}));
		m.put("membersale_update", own((s, r) -> {
			Db.stamp(s, "refreshDate", "updateTime");
			return Db.env(1).fluentPut("errorMessage", "刷新成功");
		}));
		m.put("membersale_onsale", own((s, r) -> {
			if (!s.getBooleanValue("perfectInformation")) return Db.err(2, "请先去完善房源资料后再进行上架操作!");
			s.put("publish", true);
			Db.stamp(s, "refreshDate", "updateTime");
			return Db.env(1).fluentPut("errorMessage", "上架成功");
		}));
		m.put("membersale_offsale", own((s, r) -> {
			s.put("publish", false);
			Db.stamp(s, "refreshDate", "updateTime");
			return Db.env(1).fluentPut("errorMessage", "下架成功");
		}));
		m.put("membersale_delete", own((s, r) -> {
			Db.remove("membersales", o -> o == s);
			Db.remove("favorites", f -> f.getIntValue("target") == 10 && Db.key(s).equals(f.getString("targetId")));
			return Db.env(1).fluentPut("errorMessage", "删除成功");
		}));
		m.put("membersale_addcooperation", own((s, r) -> {
			if (!s.getBooleanValue("perfectInformation")) return Db.err(2, "请先去完善房源资料后再进行合作操作!");
			if (r.i("validityDate", 0) < 1) return Db.err(2, "请选择合作期限!");
			s.put("publishCooperation", true);
			s.put("validityDate", r.i("validityDate", 1));
			s.put("yongjin", r.s("yongjin"));
			Db.stamp(s, "cooperationDate", "refreshDate", "updateTime");
			return Db.env(1).fluentPut("errorMessage", "发布合作成功");
		}));
		m.put("membersale_canclecooperation", own((s, r) -> {
			s.put("publishCooperation", false);
			Db.stamp(s, "refreshDate", "updateTime");
			return Db.env(1).fluentPut("errorMessage", "已取消合作").fluentPut("memberSale", s);
		}));
		m.put("membersale_search", r -> Db.env(1).fluentPut("memberSales", cursor(Db.where("membersales", o -> saleMatch(o, r)), r,
				r.has("moredate") ? "updateTimeLong" : "refreshDateLong")));
		m.put("membersale_search208", r -> Db.env(0).fluentPut("membersales", cursor(Db.where("membersales", o -> saleMatch(o, r)), r,
				"refreshDateLong")));
		m.put("membersale_searchInfo300", r -> {
			JSONObject s = Db.byId("membersales", r.s("memberSaleId"));
			if (s == null) return Db.err(2, "该房源已不存在");
			JSONObject u = Db.user(s.getString("userId")), a = Db.env(1).fluentPut("memberSale", s);
			if (u != null)
			{
				a.put("userId", u.get("id"));
				a.put("realName", u.get("realName"));
				a.put("headPic", u.get("mediumPath"));
				a.put("smallPic", u.get("smallPath"));
				a.put("bigPic", u.get("bigPath"));
				a.put("sourcePic", u.get("sourcePath"));
				a.put("companyName", u.get("companyName"));
				a.put("shopName", u.get("shopName"));
				a.put("userMobile", u.get("mobile"));
			}
			a.put("isFavorite", Listings.fav(r.s("userId"), 10, Db.key(s)));
			JSONObject h = Db.byId("ownerHouses", Db.s(s, "ownerHouseId"));
			if (h != null)
			{
				a.put("ownerHouse", h);
				a.put("commissioned", Db.one("commissioneds", c -> s.getString("userId").equals(c.getString("userId"))
						&& Db.key(h).equals(c.getString("ownerHouseId"))));
			}
			return a;
		});
		m.put("membersale_searchinfo", r -> {
			JSONObject s = Db.byId("membersales", r.has("memberSaleId") ? r.s("memberSaleId") : r.s("membersaleId"));
			if (s == null) return Db.err(2, "该房源已不存在");
			return Db.env(0).fluentPut("membersale", s).fluentPut("customer", Db.byId("owners", Db.s(s, "customerId")));
		});
		m.put("membersale_addOwnerHouse", Houses::addHouse);
		m.put("membersale_copyOwnerHouse", Houses::addHouse);
		m.put("membersale_addusersale", r -> {
			JSONObject u = Db.byId("usersales", r.s("userSaleId"));
			if (u == null || Db.user(r.s("userId")) == null) return Db.err(2, "该房源已不存在");
			if (Db.one("membersales", s -> mine(s, r) && r.s("userSaleId").equals(s.getString("userSaleId"))) != null)
				return Db.err(2, "该房源已在您的房源库中");
			copyOf(r.s("userId"), u, false);
			return Db.env(1).fluentPut("errorMessage", "已加入房源库");
		});
		m.put("membersale_saveremark", r -> {
			if (!r.has("content")) return Db.err(2, "跟进内容不能为空");
			Db.add("remarks", Db.stamp(r.all().fluentPut("_id", Db.id()).fluentPut("type", r.i("type", 2)), "createDate"));
			return Db.env(1);
		});
		m.put("membersale_remarklist", r -> Db.env(1).fluentPut("remarks", Db.newest(Db.where("remarks",
				o -> r.s("objectId").equals(o.getString("objectId")) && r.s("userObjectId").equals(o.getString("userObjectId"))
						&& (!r.has("type") || o.getIntValue("type") == r.i("type", 0))), "createDateLong")));
		m.put("ownerhouse_list", r -> {
			List<JSONObject> l = Db.where("ownerHouses", h -> h.getIntValue("dealStatus") != 2 && saleMatch(h, withoutUser(r)));
			JSONObject deal = new JSONObject(true);
			for (JSONObject h : Db.rows("ownerHouses"))
				if (dealStatus(r.s("userId"), h) != null) deal.put(Db.key(h), dealStatus(r.s("userId"), h));
			return Db.env(1).fluentPut("ownerHouses", cursor(l, r, r.has("moredate") ? "updateTimeLong" : "refreshDateLong"))
					.fluentPut("isOpen", Db.cfg("areas").containsKey(r.s("city"))).fluentPut("dealStatusMap", deal);
		});
		m.put("proprietor_ownerhouselist", r -> Db.env(0).fluentPut("ownerHouses",
				Db.where("ownerHouses", h -> Db.is(h, "city", r.s("city")) && h.getIntValue("dealStatus") != 2)));
		m.put("proprietor_ownerhousedetail", r -> houseInfo(r, 0));
		m.put("ownerhouse_searchInfo300", r -> houseInfo(r, 1));
		m.put("proprietor_querybyuserid", r -> {
			List<JSONObject> cs = Db.where("commissioneds", c -> r.s("userId").equals(c.getString("userId")));
			JSONArray hist = new JSONArray();
			JSONObject byHouse = new JSONObject(true);
			for (JSONObject c : cs)
			{
				hist.add(new JSONObject(true).fluentPut("_id", c.get("_id")).fluentPut("userId", c.get("userId"))
						.fluentPut("ownerHouseId", c.get("ownerHouseId")).fluentPut("createDate", c.get("createDate")));
				byHouse.put(c.getString("ownerHouseId"), c);
			}
			return Db.env(0).fluentPut("userOwnerHousePushHistorys", hist).fluentPut("ownerHousiesObject", houseMap(cs))
					.fluentPut("commiossioneds", byHouse);
		});
		m.put("ownerhouse_pushhistory_remove_by_id", r -> {
			Db.remove("commissioneds", c -> Db.key(c).equals(r.s("id")) || (r.s("userId").equals(c.getString("userId"))
					&& r.s("ownerHouseId").equals(c.getString("ownerHouseId"))));
			return Db.env(1);
		});
		m.put("dealConfirm_dealConfirm301", r -> {
			JSONObject h = Db.byId("ownerHouses", r.s("ownerHouseId"));
			if (h == null || Db.user(r.s("userId")) == null) return Db.err(2, "该房源已不存在");
			if (Db.one("dealConfirms", o -> mine(o, r) && Db.key(h).equals(o.getString("ownerHouseId"))) != null)
				return Db.err(2, "您已提交过成交确认");
			JSONObject d = new JSONObject(true);
			d.put("_id", Db.id());
			d.put("customerId", h.get("customerId"));
			d.put("userId", r.s("userId"));
			d.put("ownerHouseId", Db.key(h));
			d.put("userConfirmStatus", 1);
			Db.stamp(d, "userConfirmDate");
			d.put("customerConfirmStatus", 0);
			d.put("customerConfirmDate", "");
			d.put("customerConfirmDateLong", 0);
			return Db.env(1).fluentPut("savedDealConfirm", Db.add("dealConfirms", d));
		});
		m.put("lookhouseapply_apply", r -> {
			JSONObject h = Db.byId("ownerHouses", r.s("ownerHouseId"));
			long t = Db.time(r.s("lookDate"));
			if (h == null || Db.user(r.s("userId")) == null) return Db.err(2, "该房源已不存在");
			if (!r.has("lookCustomerName") || t <= 0) return Db.err(2, "请填写客户姓名和看房时间");
			JSONObject a = new JSONObject(true);
			a.put("_id", Db.id());
			a.put("userId", r.s("userId"));
			a.put("ownerHouseId", Db.key(h));
			a.put("customerId", h.get("customerId"));
			a.put("lookCustomerName", r.s("lookCustomerName"));
			a.put("lookDateStr", Db.fmt(t).substring(0, 16));
			a.put("lookDate", Db.fmt(t));
			a.put("lookDateLong", t);
			a.put("userAgreeStatus", 1);
			Db.stamp(a, "createDate", "updateTime");
			a.put("userAgreeDate", a.get("createDate"));
			a.put("userAgreeDateLong", a.get("createDateLong"));
			a.put("customerAgreeStatus", 0);
			a.put("customerAgreeDate", "");
			a.put("customerAgreeDateLong", 0);
			Db.add("lookHouseApplys", a);
			return Db.env(1).fluentPut("errorMessage", "您的看房申请已发送,请等待业主通过!");
		});
		m.put("lookhouseapply_list", r -> {
			List<JSONObject> l = Db.before(Db.where("lookHouseApplys", o -> mine(o, r)), "updateTimeLong", r.l("moredate", 0), r.i("limit", 5));
			return Db.env(1).fluentPut("lookHouseApplys", l).fluentPut("ownerHouseMap", houseMap(l));
		});
		m.put("lookhouse_delete_more", r -> deleteMine(r, "lookHouseApplys", "lookHouseApplyIds"));
		m.put("lookhouse_delete_all", r -> deleteMine(r, "lookHouseApplys", "-"));
		m.put("commissioned_list", r -> {
			List<JSONObject> l = Db.before(Db.where("commissioneds", o -> mine(o, r)), "updateTimeLong", r.l("moredate", 0), r.i("limit", 10));
			return Db.env(1).fluentPut("commissioneds", l).fluentPut("ownerHouseMap", houseMap(l));
		});
		m.put("commissioned_update_status", r -> {
			JSONObject c = Db.byId("commissioneds", r.s("commissionedId"));
			int st = r.i("updateStatus", 0);
			if (c == null) return Db.err(2, "该委托已不存在");
			if (st != 1 && st != 2) return Db.err(2, "委托状态不正确");
			c.put("userAgreeStatus", st);
			Db.stamp(c, "updateTime");
			c.put("userAgreeDate", c.get("updateTime"));
			c.put("userAgreeLong", c.get("updateTimeLong"));
			JSONObject a = Db.env(1).fluentPut("errorMessage", st == 1 ? "您已接受该业主的委托" : "您已拒绝该业主的委托").fluentPut("updatedCommissioned", c);
			JSONObject h = Db.byId("ownerHouses", c.getString("ownerHouseId"));
			if (st == 1 && h != null)
			{
				JSONObject s = saleOfHouse(c.getString("userId"), Db.key(h));
				a.put("membersale", s != null ? s : copyOf(c.getString("userId"), h, true));
			}
			return a;
		});
		m.put("commissioned_delete_more", r -> deleteMine(r, "commissioneds", "commissionedIds"));
		m.put("commissioned_delete_all", r -> deleteMine(r, "commissioneds", "-"));
	}

	/** ownerhouse_list sends the agent's userId, which must not narrow the owners' houses to "mine". */
	private static Req withoutUser(Req r)
	{
		Req q = new Req();
		q.p.putAll(r.p);
		q.p.remove("userId");
		return q;
	}
}
