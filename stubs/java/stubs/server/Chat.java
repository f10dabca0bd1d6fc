// Part of the replacement for the app's own servers (host_name, host_name_cloud); see ReplacementServer.
package stubs.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;

/**
 * Replacement-server handlers for chat groups (kept in step with the chat SDK replacement's
 * EMGroupManager), chats with house owners (who write from WeChat) and the owners' ratings of an
 * agent.
 */
final class Chat
{
	private Chat()
	{
	}

	/** The stored group of an SDK group id, taken over from the SDK when the server lacks it. */
	static JSONObject adopt(String id, String manager)
	{
		JSONObject g = Db.one("groups", o -> id.equals(o.getString("group_em_Id")));
		EMGroup e;
		try
		{
			e = EMGroupManager.getInstance().getGroupFromServer(id);
		}
		catch (Exception x)
		{
			e = null;
		}
		if (g == null && e == null) return null;
		if (g == null)
		{
			g = new JSONObject(true);
			g.put("_id", Db.id());
			g.put("group_em_Id", id);
			g.put("group_em_manager", e.getOwner() != null ? e.getOwner() : manager);
			g.put("group_em_public", !e.isMembersOnly());
			g.put("group_em_approval", e.isMembersOnly());
			g.put("group_em_membersonly", e.isMembersOnly());
			g.put("group_em_maxusers", 500);
			g.put("imageUrl", ReplacementServer.BASE + "/img/group.png");
			Db.add("groups", Db.stamp(g, "createDate"));
		}
		if (e != null)
		{
			g.put("group_em_name", e.getGroupName());
			g.put("group_em_description", e.getDescription());
			members(g, e.getMembers());
		}
		return g;
	}

	private static JSONObject members(JSONObject g, List<String> ids)
	{
		JSONArray m = new JSONArray();
		m.add(g.getString("group_em_manager"));
		for (String id : ids)
			if (!m.contains(id)) m.add(id);
		g.put("group_em_userIds", m);
		g.put("group_em_affiliations", m.size());
		g.put("updateTime", Db.fmt(Db.now()));
		return g;
	}

	private static Object changeMembers(Req r, boolean add)
	{
		JSONObject g = adopt(r.s("group_em_Id"), "");
		if (g == null) return Db.err(1, "群组不存在");
		List<String> ids = r.has("userIds") ? r.arr("userIds").toJavaList(String.class) : List.of(r.s("userId"));
		List<String> now = g.getJSONArray("group_em_userIds").toJavaList(String.class);
		if (add)
			try
			{
				EMGroupManager.getInstance().addUsersToGroup(r.s("group_em_Id"), ids.toArray(new String[0]));
			}
			catch (Exception e)
			{
				return Db.err(1, "添加群成员失败: " + e.getMessage());
			}
		if (add) now.addAll(ids);
		else now.removeAll(ids);
		return Db.env(0).fluentPut("group", members(g, now));
	}

	// ---- owner chats

	private static boolean thread(JSONObject o, Req r)
	{
		return r.s("userId").equals(o.getString("userId")) && r.s("customerId").equals(o.getString("customerId"))
				&& Db.is(o, "objectId", r.s("objectId")) && Db.is(o, "type", r.s("type"));
	}

	private static String titleOf(String objectId)
	{
		JSONObject h = Db.byId("ownerHouses", objectId);
		if (h == null) h = Db.byId("membersales", objectId);
		return h == null ? "" : h.getString("title");
	}

	static void register(Map<String, Db.H> m)
	{
		m.put("group_create", r -> {
			if (!r.has("group_em_name")) return Db.err(1, "群组名称不能为空");
			String[] ids = r.arr("group_em_userIds").toJavaList(String.class).toArray(new String[0]);
			EMGroup e;
			try
			{
				e = r.b("group_em_public")
						? EMGroupManager.getInstance().createPublicGroup(r.s("group_em_name"), r.s("group_em_description"), ids, r.b("group_em_approval"))
						: EMGroupManager.getInstance().createPrivateGroup(r.s("group_em_name"), r.s("group_em_description"), ids, r.b("group_em_approval"));
			}
			catch (Exception x)
			{
				return Db.err(1, "创建群组失败: " + x.getMessage());
			}
			JSONObject g = new JSONObject(true);
			g.put("_id", Db.id());
			g.put("group_em_Id", e.getGroupId());
			g.put("group_em_name", r.s("group_em_name"));
			g.put("group_em_description", r.s("group_em_description"));
			g.put("group_em_manager", r.s("group_em_manager"));
			g.put("group_em_public", r.b("group_em_public"));
			g.put("group_em_approval", r.b("group_em_approval"));
			g.put("group_em_membersonly", !r.b("group_em_public") || r.b("group_em_approval"));
			g.put("group_em_maxusers", r.i("group_em_maxusers", 500));
			g.put("imageUrl", ReplacementServer.BASE + "/img/group.png");
			Db.add("groups", members(Db.stamp(g, "createDate"), List.of(ids)));
			return Db.env(0).fluentPut("clientGroup", g);
		});
		m.put("group_get_by_groupid", r -> {
			JSONObject g = adopt(r.s("group_em_Id"), "");
			return g == null ? Db.err(1, "群组不存在") : Db.env(0).fluentPut("group", g);
		});
		m.put("group_notice_changed", r -> {
			JSONObject g = adopt(r.s("group_em_Id"), "");
			return g == null ? Db.err(1, "群组不存在") : Db.env(0).fluentPut("group", g);
		});
		m.put("group_getgroups_by_userid", r -> Db.env(0).fluentPut("groups", Db.where("groups",
				g -> g.getJSONArray("group_em_userIds").contains(r.s("userId")))));
		m.put("group_delete", r -> Db.env(0).fluentPut("operationResult",
				Db.remove("groups", g -> r.s("group_em_Id").equals(g.getString("group_em_Id"))) > 0));
		m.put("group_add_members", r -> changeMembers(r, true));
		m.put("group_batch_add_members", r -> changeMembers(r, true));
		m.put("group_delete_members", r -> changeMembers(r, false));
		m.put("proprietor_get_by_easemobid", r -> {
			JSONObject c = Db.one("owners", o -> r.s("easemobId").equals(o.getString("easemobId")));
			return c == null ? Db.err(1, "业主不存在") : Db.env(0).fluentPut("customer", c);
		});
		m.put("proprietor_get_by_objectid", r -> {
			JSONObject c = Db.byId("owners", r.s("customerId"));
			return c == null ? Db.err(1, "业主不存在") : Db.env(0).fluentPut("customer", c);
		});
		m.put("proprietor_unread_num", r -> Db.env(1).fluentPut("totalUnread", Db.where("ownerChats",
				o -> r.s("userId").equals(o.getString("userId")) && o.getIntValue("launchStatus") == 1 && !o.getBooleanValue("read")).size()));
		m.put("proprietor_chat_read", r -> {
			for (JSONObject o : Db.where("ownerChats", o -> thread(o, r)))
				o.put("read", true);
			return Db.env(1);
		});
		m.put("proprietor_send_text_to_server", r -> {
			if (Db.byId("owners", r.s("customerId")) == null || Db.user(r.s("userId")) == null) return Db.err(2, "业主不存在");
			int type = r.i("contentType", 0);
			if (type == 0 && !r.has("content") || type == 1 && r.file() == null) return Db.err(2, "消息内容不能为空");
			JSONObject o = new JSONObject(true);
			o.put("_id", Db.id());
			for (String k : new String[] { "userId", "customerId", "objectId" })
				o.put(k, r.s(k));
			o.put("type", r.i("type", 0));
			o.put("contentType", type);
			o.put("content", r.s("content"));
			if (type == 1) o.put("pic", Houses.pic(r.file()));
			o.put("launchStatus", 2);
			o.put("read", true);
			Db.add("ownerChats", Db.stamp(o, "createDate"));
			return Db.env(1);
		});
		m.put("proprietor_chatlist", r -> {
			Map<String, JSONObject> by = new LinkedHashMap<String, JSONObject>();
			for (JSONObject o : Db.newest(Db.where("ownerChats", o -> r.s("userId").equals(o.getString("userId"))), "createDateLong"))
			{
				String k = o.getString("customerId") + "/" + o.getString("objectId") + "/" + o.getString("type");
				JSONObject c = by.get(k);
				if (c == null)
				{
					JSONObject owner = Db.byId("owners", o.getString("customerId"));
					c = new JSONObject(true);
					c.put("customerId", o.get("customerId"));
					c.put("customerNickName", owner == null ? "" : owner.get("nickName"));
					c.put("lastContent", o.getIntValue("contentType") == 1 ? "[图片]" : o.get("content"));
					c.put("lastSendTimeLong", o.get("createDateLong"));
					c.put("objectId", o.get("objectId"));
					c.put("title", titleOf(o.getString("objectId")));
					c.put("type", o.get("type"));
					c.put("unreadNumber", 0);
					by.put(k, c);
				}
				if (o.getIntValue("launchStatus") == 1 && !o.getBooleanValue("read")) c.put("unreadNumber", c.getIntValue("unreadNumber") + 1);
			}
			return Db.env(1).fluentPut("chatContacts", by.values());
		});
		m.put("proprietor_chatinfo", r -> {
			List<JSONObject> l = Db.before(Db.where("ownerChats", o -> thread(o, r)), "createDateLong", r.l("moredate", 0), r.i("limit", 20));
			java.util.Collections.reverse(l);
			return Db.env(1).fluentPut("chatMessages", l);
		});
		m.put("userappraise_queryuserappraisebyuserid", r -> {
			List<JSONObject> all = Db.where("userAppraises", a -> r.s("userId").equals(a.getString("userId")));
			double sum = 0;
			for (JSONObject a : all)
				sum += a.getDoubleValue("number");
			List<JSONObject> l = Db.before(all, "createDateLong", r.l("moredate", 0), r.i("limit", 10)), owners = new ArrayList<JSONObject>();
			for (JSONObject a : l)
				if (Db.byId("owners", a.getString("customerId")) != null) owners.add(Db.byId("owners", a.getString("customerId")));
			return Db.env(1).fluentPut("userAppraises", l).fluentPut("customerMap", Db.map(owners))
					.fluentPut("userAppraiseNumber", all.isEmpty() ? 0 : Math.round(sum * 10 / all.size()) / 10.0)
					.fluentPut("userAppraiseCount", all.size());
		});
	}
}
