/*
 * Holds an image path, an object id, an int object type, a url and a boolean flag; with getters
 * only, an instance built by new keeps Java defaults.
 */
package cn.gardalio.server.model;

public class AdScheduling {
	private String imagePath;
	private String objectId;
	private int objectType;
	private String url;
	private boolean objectBoolean;
	
	public String getImagePath() {
		return imagePath;
	}
	public String getObjectId() {
		return objectId;
	}
	public int getObjectType() {
		return objectType;
	}
	public String getUrl() {
		return url;
	}
	public boolean isObjectBoolean() {
		return objectBoolean;
	}
}
