// Part of the replacement for the app's own servers (host_name, host_name_cloud); see ReplacementServer.
package stubs.server;

import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Replacement-server handlers for accounts: registration and SMS codes, login, password reset,
 * profile, mobile change, certification, JPush id, install reports, feedback and shares.
 */
final class Accounts
{
	private Accounts()
	{
	}

	/** Records an SMS the server "sends" (table sms) and returns it. */
	static JSONObject sms(String mobile, String kind, String code, String text)
	{
		JSONObject m = new JSONObject(true);
		m.put("_id", Db.id());
		m.put("mobile", mobile);
		m.put("kind", kind);
		m.put("verificationCode", code);
		m.put("text", text);
		return Db.add("sms", Db.stamp(m, "createDate"));
	}

	private static boolean codeOk(String mobile, String kind, String code)
	{
		JSONObject m = Db.one("sms", o -> mobile.equals(o.getString("mobile")) && kind.equals(o.getString("kind")));
		return m != null && !code.isEmpty() && code.equals(m.getString("verificationCode"));
	}

	static JSONObject byLogin(String name)
	{
		return name.isEmpty() ? null
				: Db.one("users", u -> name.equals(u.getString("account")) || name.equals(u.getString("mobile")));
	}

	static JSONObject certify(String userId)
	{
		JSONObject c = Db.one("certifies", o -> userId.equals(o.getString("userId")));
		if (c != null) return c;
		JSONObject u = Db.user(userId);
		c = new JSONObject(true);
		c.put("userId", userId);
		c.put("authStatus", 1);
		for (String k : new String[] { "idCard", "idCardImgUrl", "duliPhoto", "bankName", "bankCardNum", "qq", "weixin",
				"timeToWork", "remark" })
			c.put(k, "");
		c.put("realName", u == null ? "" : u.getString("realName"));
		c.put("mobile", u == null ? "" : u.getString("mobile"));
		c.put("qqStatus", 0);
		c.put("weixinStatus", 0);
		return Db.add("certifies", c);
	}

	private static JSONArray ints(JSONArray a)
	{
		JSONArray out = new JSONArray();
		for (Object o : a)
			if (Db.num(String.valueOf(o)) != null) out.add(Db.num(String.valueOf(o)).intValue());
		return out;
	}

	static void register(Map<String, Db.H> m)
	{
		m.put("registe_getCode208", r -> {
			if (!r.s("mobile").matches("1[0-9]{10}")) return Db.err(2, "请输入正确的手机号");
			if (byLogin(r.s("mobile")) != null) return Db.err(2, "该手机号已注册");
			String code = Db.code();
			JSONObject s = sms(r.s("mobile"), "registe", code, "您的注册验证码是" + code);
			JSONObject a = new JSONObject(true);
			a.put("_id", s.get("_id"));
			a.put("mobile", s.get("mobile"));
			a.put("verificationCode", code);
			return Db.env(1).fluentPut("savedSmsMessage", a);
		});
		m.put("registe_postInfo208", r -> {
			JSONObject s = Db.byId("sms", r.s("smsMessageId"));
			if (s == null) s = Db.one("sms", o -> r.s("mobile").equals(o.getString("mobile")));
			if (s == null || !r.s("mobile").equals(s.getString("mobile")) || !r.s("code").equals(s.getString("verificationCode")))
				return Db.err(2, "验证码不正确");
			if (r.s("password").length() < 6) return Db.err(2, "请输入正确密码");
			if (!r.s("password").equals(r.s("repassword"))) return Db.err(2, "两次输入的密码不一致");
			String account = r.has("account") ? r.s("account") : r.s("mobile");
			if (byLogin(r.s("mobile")) != null || byLogin(account) != null) return Db.err(2, "该帐号已注册");
			JSONObject u = new JSONObject(true);
			u.put("id", Db.id());
			u.put("account", account);
			u.put("password", r.s("password"));
			u.put("mobile", r.s("mobile"));
			Db.putStr(u, r, "city", "district", "hotArea", "realName");
			for (String k : new String[] { "sex", "birthday", "email", "presentation", "smallPath", "mediumPath", "bigPath",
					"sourcePath", "companyName", "shopName", "agentCompanyId", "referMobile" })
				u.put(k, "");
			u.put("careBusiness", ints(r.arr("careBusiness")));
			JSONArray geo = Db.cfg("cityGeo").getJSONArray(r.s("city"));
			u.put("appGeo", geo == null ? new JSONArray() : geo);
			u.put("lng", geo == null ? 0 : geo.get(0));
			u.put("lat", geo == null ? 0 : geo.get(1));
			for (String k : new String[] { "validityPhotoStatus", "totalMoney", "totalPoints", "cooperationCount" })
				u.put(k, 0);
			u.put("grade", 1);
			for (String k : new String[] { "appRecommend", "approveStatus", "huanxin", "jpush" })
				u.put(k, false);
			Db.add("users", Db.stamp(u, "createDate"));
			return Db.env(1).fluentPut("savedUser", u);
		});
		m.put("login_postInfo", r -> {
			JSONObject u = byLogin(r.s("userName"));
			if (u == null) return Db.err(1, "该帐号不存在");
			if (!u.getString("password").equals(r.s("password"))) return Db.err(1, "用户名或密码错误");
			u.put("online", true);
			return Db.env(0).fluentPut("user", u);
		});
		m.put("login_postExit", r -> {
			JSONObject u = Db.user(r.s("userId"));
			if (u != null) u.put("online", false);
			return Db.env(0);
		});
		m.put("forgetpwd_getCode", r -> {
			if (byLogin(r.s("mobile")) == null) return Db.err(1, "该手机号尚未注册");
			String code = Db.code();
			sms(r.s("mobile"), "forgetpwd", code, "您的找回密码验证码是" + code);
			return Db.env(0).fluentPut("code", code);
		});
		m.put("forgetpwd_postInfo", r -> {
			JSONObject u = byLogin(r.s("mobile"));
			if (u == null || !codeOk(r.s("mobile"), "forgetpwd", r.s("code"))) return Db.err(1, "验证码不正确");
			String pwd = Db.code();
			u.put("password", pwd);
			sms(r.s("mobile"), "password", "", "您的新密码是" + pwd + ",请登录后及时修改");
			return Db.env(0);
		});
		m.put("user_search", r -> {
			List<JSONObject> l = Db.where("users", u -> Db.is(u, "city", r.s("city")) && userKw(u, r.s("keyword")));
			return Db.env(0).fluentPut("users", pub(Db.page(l, r)));
		});
		m.put("user_searchInfo", r -> {
			JSONObject u = Db.user(r.has("searchUserId") ? r.s("searchUserId") : r.s("userId"));
			return u == null ? Db.err(1, "该用户不存在") : Db.env(0).fluentPut("user", pub(u));
		});
		m.put("user_getCode", r -> {
			JSONObject other = byLogin(r.s("mobile"));
			if (!r.s("mobile").matches("1[0-9]{10}")) return Db.err(1, "请输入正确的手机号");
			if (other != null && !other.getString("id").equals(r.s("userId"))) return Db.err(1, "该手机号已被其他帐号使用");
			String code = Db.code();
			sms(r.s("mobile"), "mobile", code, "您的手机验证码是" + code);
			return Db.env(0).fluentPut("code", code);
		});
		m.put("user_postVerifyMobile", r -> {
			JSONObject u = Db.user(r.s("userId"));
			if (u == null) return Db.err(1, "该用户不存在");
			if (!codeOk(r.s("mobile"), "mobile", r.s("code"))) return Db.err(1, "验证码不正确");
			u.put("mobile", r.s("mobile"));
			return Db.env(0);
		});
		m.put("user_postBaseInfo", r -> {
			JSONObject u = Db.user(r.s("userId"));
			if (u == null) return Db.err(1, "该用户不存在");
			Db.putStr(u, r, "sex", "city", "district", "hotArea", "companyName", "presentation", "realName", "shopName",
					"birthday", "email");
			if (r.p.containsKey("careBusiness")) u.put("careBusiness", ints(r.arr("careBusiness")));
			if (r.p.containsKey("huanxin")) u.put("huanxin", r.b("huanxin"));
			return Db.env(0).fluentPut("updatedUser", u);
		});
		m.put("user_postModifyPwd", r -> {
			JSONObject u = Db.user(r.s("userId"));
			String pwd = r.has("newPassword") ? r.s("newPassword") : r.s("password");
			if (u == null) return Db.err(1, "该用户不存在");
			if (r.has("oldPassword") && !r.s("oldPassword").equals(u.getString("password"))) return Db.err(1, "原密码不正确");
			if (pwd.length() < 6) return Db.err(1, "请输入正确密码");
			u.put("password", pwd);
			return Db.env(0);
		});
		m.put("user_postDistribution", r -> {
			JSONObject u = Db.user(r.s("userId"));
			if (u == null) return Db.err(1, "该用户不存在");
			u.put("distribution", r.all());
			return Db.env(0);
		});
		m.put("user_postImage", r -> {
			String url = r.file();
			if (url == null) return Db.err(1, "没有收到图片");
			return Db.env(0).fluentPut("smallPath", url).fluentPut("mediumPath", url).fluentPut("bigPath", url)
					.fluentPut("sourcePath", url);
		});
		m.put("user_postPhotoPath", r -> {
			JSONObject u = Db.user(r.s("userId"));
			if (u == null) return Db.err(1, "该用户不存在");
			Db.putStr(u, r, "smallPath", "mediumPath", "bigPath", "sourcePath");
			return Db.env(0);
		});
		m.put("user_recommend", r -> {
			JSONObject u = Db.user(r.s("userId"));
			if (u == null) return Db.err(1, "该用户不存在");
			if (r.s("referMobile").equals(u.getString("mobile"))) return Db.err(1, "不能输入自己手机号");
			if (u.getBooleanValue("appRecommend")) return Db.err(1, "推荐人已设置");
			u.put("referMobile", r.s("referMobile"));
			u.put("appRecommend", true);
			return Db.env(0);
		});
		m.put("user_match", r -> {
			JSONArray out = new JSONArray();
			if (r.has("userIds"))
			{
				for (Object id : r.arr("userIds"))
					if (Db.user(String.valueOf(id)) != null) out.add(pub(Db.user(String.valueOf(id))));
			}
			else if (r.has("keyword")) out.addAll(pub(Db.where("users", u -> r.s("keyword").equals(u.getString("account"))
					|| r.s("keyword").equals(u.getString("mobile")) || Db.kw(u, r.s("keyword"), "realName"))));
			return Db.env(0).fluentPut("users", out);
		});
		m.put("user_friend_postInfo", r -> {
			Db.remove("friends", o -> pair(o, r));
			Db.add("friends", Db.stamp(r.all(), "createDate"));
			return Db.env(0);
		});
		m.put("user_friend_postRemove", r -> {
			Db.remove("friends", o -> pair(o, r));
			return Db.env(0);
		});
		m.put("user_disclient_postInfo", r -> {
			Db.add("disclients", Db.stamp(r.all(), "createDate"));
			return Db.env(0);
		});
		m.put("user_duliagent_info", r -> {
			if (Db.user(r.s("userId")) == null) return Db.err(1, "该用户不存在");
			JSONObject a = Db.env(0);
			a.putAll(certify(r.s("userId")));
			return a;
		});
		m.put("user_agent_auth", r -> {
			if (Db.user(r.s("userId")) == null) return Db.err(1, "该用户不存在");
			if (!r.has("realName") || !r.s("idCard").matches("[0-9]{17}[0-9Xx]|[0-9]{15}"))
				return Db.err(1, "请填写正确的姓名和身份证号");
			JSONObject c = certify(r.s("userId"));
			Db.putStr(c, r, "realName", "mobile", "idCard");
			c.put("authStatus", 2);
			c.put("remark", "");
			Db.stamp(c, "applyDate");
			return Db.env(0);
		});
		m.put("user_upload_photo", r -> upload(r, "duliPhoto", "duliPhotoUrl"));
		m.put("user_upload_idcard", r -> upload(r, "idCardImgUrl", "idCardImgUrl"));
		m.put("notice_service_is_appuser", r -> Db.env(0));
		m.put("user_jpush_change", r -> {
			JSONObject u = Db.user(r.s("userId"));
			if (u == null) return Db.err(1, "该用户不存在");
			u.put("jpush", r.b("jpush"));
			Db.putStr(u, r, "jpushRestionId", "jpushDevice");
			return Db.env(0);
		});
		m.put("user_location", r -> {
			JSONObject u = Db.user(r.s("userId"));
			if (u == null) return Db.err(1, "该用户不存在");
			Db.putNum(u, r, "lng", "lat");
			u.put("appGeo", new JSONArray().fluentAdd(u.get("lng")).fluentAdd(u.get("lat")));
			return Db.env(0);
		});
		m.put("install_postInfo", r -> {
			Db.add("installs", Db.stamp(r.all(), "createDate"));
			return Db.env(0);
		});
		m.put("user_feedBack_postInfo", r -> {
			if (!r.has("description")) return Db.err(1, "反馈内容不能为空");
			Db.add("feedbacks", Db.stamp(r.all(), "createDate"));
			return Db.env(0);
		});
		m.put("user_share_callback", r -> {
			Db.add("shares", Db.stamp(r.all(), "createDate"));
			JSONObject u = Db.user(r.s("userId"));
			if (u != null) u.put("totalPoints", u.getIntValue("totalPoints") + 1);
			return Db.env(0);
		});
	}

	/** A user as others see it: without the password. */
	static JSONObject pub(JSONObject u)
	{
		JSONObject o = Db.copy(u);
		if (o != null) o.remove("password");
		return o;
	}

	static List<JSONObject> pub(List<JSONObject> l)
	{
		l.replaceAll(Accounts::pub);
		return l;
	}

	static boolean userKw(JSONObject u, String kw)
	{
		return Db.kw(u, kw, "realName", "account", "mobile", "companyName", "shopName");
	}

	private static boolean pair(JSONObject o, Req r)
	{
		return r.s("userId").equals(o.getString("userId")) && r.s("friendId").equals(o.getString("friendId"));
	}

	private static Object upload(Req r, String field, String answerKey)
	{
		String url = r.file();
		if (url == null || Db.user(r.s("userId")) == null) return Db.err(1, "图片上传失败");
		certify(r.s("userId")).put(field, url);
		return Db.env(0).fluentPut(answerKey, url);
	}
}
