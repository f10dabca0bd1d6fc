/*
 * Mutable bean of id, title, description and an int type; each setter stores its argument as
 * given, and a fresh instance holds null strings and type 0.
 */
package cn.gardalio.server.model;

public class Compact {
	private String id;
	private String title;
	private String description;
	private int type;
	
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
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
}
