// Part of the replacement for the app's own servers (host_name, host_name_cloud); see ReplacementServer.
package stubs.server;

import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Replacement-server handlers of the "cloud" host (new-build project sales): customers an agent
 * reports to a project, their appointments, follow-ups and deal notices, and a project's sales
 * control chart, team and cooperation rules (from the seed).
 */
final class Cloud
{
	private static final String[] PROGRESS = { "", "报备", "配单", "预约", "看房", "认购", "签约", "结佣" };

	private Cloud()
	{
	}

	private static JSONObject mine(Req r)
	{
		JSONObject c = Db.byId("cloudCustomers", r.s("customerId"));
		return c != null && r.s("userId").equals(c.getString("userId")) ? c : null;
	}

	/** Adds a timeline entry (DealRemark) to a reported customer and a notice for its agent. */
	private static void remark(JSONObject c, int status, String content, String notice)
	{
		long now = Db.now();
		Db.add("dealRemarks", new JSONObject(true).fluentPut("customerId", c.get("id")).fluentPut("dealStatus", status)
				.fluentPut("dealContent", content).fluentPut("postils", new JSONArray()).fluentPut("dealDate", now));
		c.put("updateTimeLong", now);
		if (notice != null) Db.add("dealMessages", new JSONObject(true).fluentPut("id", Db.id()).fluentPut("agentUserId", c.get("userId"))
				.fluentPut("projectCustomerId", c.get("id")).fluentPut("title", c.getString("projectName") + ":" + PROGRESS[status])
				.fluentPut("content", notice).fluentPut("readStatus", 1).fluentPut("createDate", Db.fmt(now)).fluentPut("createDateLong", now));
	}

	private static List<JSONObject> remarks(JSONObject c)
	{
		return Db.newest(Db.where("dealRemarks", d -> c.getString("id").equals(d.getString("customerId"))), "dealDate");
	}

	private static JSONObject room(String id, String name, int price, double square, boolean sold)
	{
		return new JSONObject(true).fluentPut("idForPhone", id).fluentPut("name", name).fluentPut("price", price)
				.fluentPut("square", square).fluentPut("totalPrice", sold ? 0 : (int) Math.round(price * square));
	}

	static void register(Map<String, Db.H> m)
	{
		m.put("appointment_project_list", r -> {
			JSONArray out = new JSONArray();
			for (JSONObject p : Db.where("projects", p -> p.getBooleanValue("canAppointment")))
				out.add(Listings.project(p, r.s("userId")));
			return new JSONObject(true).fluentPut("errorCode", 0).fluentPut("message", "").fluentPut("appointmentProjects", out);
		});
		m.put("customer_agent_reportInfo", r -> {
			JSONObject p = Db.byId("projects", r.s("projectId"));
			if (p == null || !p.getBooleanValue("canAppointment")) return Db.cloud(1, "该项目暂不接受报备");
			if (Db.user(r.s("userId")) == null) return Db.cloud(1, "请先登录");
			if (!r.has("customerName") || !r.s("customerMobile").matches("1[0-9]{10}")) return Db.cloud(1, "请填写客户姓名和正确的手机号码");
			if (Db.one("cloudCustomers", c -> r.s("projectId").equals(c.getString("projectId"))
					&& r.s("customerMobile").equals(c.getString("mobile")) && c.getIntValue("status") == 1) != null)
				return Db.cloud(1, "该客户已在本项目报备");
			long now = Db.now();
			JSONObject c = new JSONObject(true);
			c.put("id", Db.id());
			c.put("number", "BB" + Db.fmt(now).replaceAll("[^0-9]", "").substring(0, 8) + String.format("%04d", Db.t("cloudCustomers").size() + 1));
			c.put("name", r.s("customerName"));
			c.put("mobile", r.s("customerMobile"));
			c.put("projectId", p.get("id"));
			c.put("projectName", p.get("name"));
			c.put("userId", r.s("userId"));
			c.put("progress", 1);
			c.put("status", 1);
			c.put("intention", 0);
			c.put("hitCount", 0);
			c.put("reportDate", Db.fmt(now));
			for (String k : new String[] { "confirmDate", "orderDate", "orderAddress", "orderRemark", "lookCreateDate", "saleCreateDate",
					"dealCreateDate", "payCreateDate" })
				c.put(k, "");
			Db.add("cloudCustomers", c);
			remark(c, 1, "报备成功,等待案场确认", "您报备的客户" + c.getString("name") + "已提交到" + p.getString("name"));
			return Db.cloud(0, "报备提交成功");
		});
		m.put("customer_agent_search300", r -> {
			List<JSONObject> l = Db.newest(Db.where("cloudCustomers", c -> r.s("userId").equals(c.getString("userId"))
					&& (r.i("progress", 0) == 0 || c.getIntValue("progress") == r.i("progress", 0))
					&& Db.kw(c, r.s("keyword"), "name", "mobile", "projectName")), "updateTimeLong");
			return Db.cloud(0, "").fluentPut("customers", Db.page(l, r));
		});
		m.put("customer_agent_searchInfo", r -> {
			JSONObject c = mine(r);
			if (c == null) return Db.cloud(1, "该客户不存在");
			String pid = c.getString("projectId");
			List<JSONObject> team = Db.newest(Db.where("teams", t -> pid.equals(t.getString("projectId"))), "role");
			JSONObject cp = Db.one("cloudProjects", o -> pid.equals(o.getString("projectId")));
			return Db.cloud(0, "").fluentPut("customer", c).fluentPut("cloudUser", team.isEmpty() ? null : team.get(0))
					.fluentPut("dealRemarks", remarks(c))
					.fluentPut("cloudProject", cp != null ? cp : new JSONObject(true).fluentPut("id", "").fluentPut("projectId", pid));
		});
		m.put("customer_agent_postRemark", r -> {
			JSONObject c = mine(r);
			if (c == null) return Db.cloud(1, "该客户不存在");
			if (!r.has("content")) return Db.cloud(1, "跟进内容不能为空");
			remark(c, 8, r.s("content"), null);
			return Db.cloud(0, "").fluentPut("customer", c).fluentPut("dealRemarks", remarks(c));
		});
		m.put("customer_appoint_cloud", r -> {
			JSONObject c = mine(r);
			long t = Db.time(r.s("orderDate"));
			if (c == null) return Db.cloud(1, "该客户不存在");
			if (t <= 0 || !r.has("orderAddress")) return Db.cloud(1, "请填写预约时间和地址");
			boolean again = !c.getString("orderDate").isEmpty();
			c.put("orderDate", Db.fmt(t).substring(0, 16));
			c.put("orderAddress", r.s("orderAddress"));
			c.put("orderRemark", r.s("orderRemark"));
			c.put("progress", Math.max(3, c.getIntValue("progress")));
			remark(c, 3, (again ? "修改预约: " : "预约看房: ") + c.getString("orderDate") + " " + c.getString("orderAddress"), null);
			return Db.cloud(0, again ? "修改成功" : "预约成功");
		});
		m.put("message_cloud_query", r -> Db.cloud(1, "").fluentPut("dealMessageList", Db.before(Db.where("dealMessages",
				d -> r.s("agentUserId").equals(d.getString("agentUserId"))), "createDateLong", Db.time(r.s("lastDate")), r.i("pageEvery", 10))));
		m.put("message_cloud_update", r -> {
			for (JSONObject d : Db.where("dealMessages", d -> r.s("projectCustomerId").equals(d.getString("projectCustomerId"))))
				d.put("readStatus", r.i("readStatus", 2));
			return Db.cloud(1, "");
		});
		m.put("project_cloud_team", r -> Db.byId("projects", r.s("projectId")) == null ? Db.cloud(1, "该项目不存在")
				: Db.cloud(0, "").fluentPut("cloudUsers", Db.newest(Db.where("teams", t -> r.s("projectId").equals(t.getString("projectId"))), "role")));
		m.put("project_cloud_searchInfo", r -> Db.byId("projects", r.s("projectId")) == null ? Db.cloud(1, "该项目不存在")
				: Db.cloud(0, "").fluentPut("cloudProject", Db.one("cloudProjects", o -> r.s("projectId").equals(o.getString("projectId")))));
		m.put("sellstate_searchInfo", r -> {
			List<JSONObject> bs = Db.where("buildings", b -> r.s("cloudProjectId").equals(b.getString("projectId")));
			if (bs.isEmpty()) return Db.cloud(1, "该项目没有销控信息");
			JSONObject a = Db.cloud(0, "");
			JSONArray buildings = new JSONArray(), floors = new JSONArray();
			for (JSONObject b : bs)
				buildings.add(new JSONObject(true).fluentPut("idForPhone", b.get("idForPhone")).fluentPut("name", b.get("name")));
			a.put("cloudBuildings", buildings);
			JSONObject b = bs.isEmpty() ? null : r.has("cloudBuildingId") ? Db.one("buildings", o -> r.s("cloudBuildingId").equals(o.getString("idForPhone"))) : bs.get(0);
			if (b == null) return a;
			JSONArray sq = b.getJSONArray("squares"), sold = b.getJSONArray("sold");
			for (int f = 1; f <= b.getIntValue("floors"); f++)
			{
				String fid = b.getString("idForPhone") + "F" + f;
				floors.add(new JSONObject(true).fluentPut("idForPhone", fid).fluentPut("name", f + "层").fluentPut("cloudBuildingId", b.get("idForPhone")));
				JSONArray rooms = new JSONArray();
				double left = 0;
				for (int k = 1; k <= sq.size(); k++)
				{
					String name = f + String.format("%02d", k);
					boolean s = sold.contains(name);
					rooms.add(room(fid + "R" + k, name, b.getIntValue("unitPrice") + (f - 1) * b.getIntValue("floorStep"), sq.getDoubleValue(k - 1), s));
					left += s ? 0 : sq.getDoubleValue(k - 1);
				}
				a.put(fid, rooms);
				a.put(fid + "surplusSquare", new JSONArray().fluentAdd((int) Math.round(left)));
			}
			return a.fluentPut("cloudFloors", floors);
		});
	}
}
