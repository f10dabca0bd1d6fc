/*
 * Mutable bean of four strings: id, title, from and pubDate; pubDate is kept as given, so no date
 * parsing or checking happens in this class.
 */
package cn.gardalio.server.model;

public class News {
	private String id;
	private String title;
	private String from;
	private String pubDate;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getFrom() {
		return from;
	}
	public void setFrom(String from) {
		this.from = from;
	}
	public String getPubDate() {
		return pubDate;
	}
	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}
}
