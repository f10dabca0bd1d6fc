// Part of the replacement for the app's own servers (host_name, host_name_cloud); see ReplacementServer.
package stubs.server;

import com.alibaba.fastjson.JSONObject;

/**
 * Plain pages of the replacement server that the app opens in its WebView or downloads: news
 * lists and articles, contract preview and download, and the fixed pages of the seed (help,
 * team, app download) under /their-name.
 */
final class Pages
{
	private Pages()
	{
	}

	private static String html(String title, String body)
	{
		return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + esc(title)
				+ "</title><meta name=\"viewport\" content=\"width=device-width\"></head><body><h3>" + esc(title) + "</h3>" + body
				+ "</body></html>";
	}

	private static String esc(String s)
	{
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String newsList(String title, String city, String column, String tag)
	{
		StringBuilder b = new StringBuilder("<ul>");
		for (JSONObject n : Listings.newsOf(city, column, ""))
		{
			JSONObject p = Db.byId("projects", Db.s(n, "projectId"));
			if (!tag.isEmpty() && (p == null || !tag.contains(p.getString("name")))) continue;
			b.append("<li><a href=\"/news/html/detail/").append(n.getString("id")).append("\">").append(esc(n.getString("title")))
					.append("</a> ").append(esc(n.getString("pubDate"))).append("</li>");
		}
		return html(title, b.append("</ul>").toString());
	}

	/** The page at path, or null (404). */
	static String page(String path, Req r)
	{
		if (path.equals("/news/html/index"))
			return newsList(r.s("city") + r.s("column"), r.s("city"), r.s("column"), r.s("tag").replace("\"", ""));
		if (path.equals("/news/lookHouseNews300")) return newsList(r.s("city") + "看房团", r.s("city"), "看房团", "");
		if (path.startsWith("/news/html/detail/"))
		{
			JSONObject n = Db.byId("news", path.substring(18));
			return n == null ? null : html(n.getString("title"), "<p>" + esc(n.getString("pubDate")) + "</p><p>" + esc(n.getString("content")) + "</p>");
		}
		if (path.startsWith("/back/compact/"))
		{
			JSONObject c = Db.byId("compacts", r.s("compactId"));
			return c == null ? null : html(c.getString("title"), "<p>" + esc(c.getString("description")) + "</p><pre>" + esc(c.getString("content")) + "</pre>");
		}
		if (path.equals("/download/app.html")) path = "/app_download_" + r.s("from"); // the invitation's links
		JSONObject p = Db.cfg("pages").getJSONObject(path.substring(1));
		return p == null ? null : html(p.getString("title"), "<p>" + esc(p.getString("text")) + "</p>");
	}
}
