/*
 * Read-only chat message: text content with an int content type, a string-to-string picture map,
 * an int launch status and a long creation time.
 */
package cn.gardalio.server.model;

import java.util.Map;

public class ChatMessage {
	private String content;
	private int contentType;
	private Map<String, String> pic;
	private int launchStatus;
	private long createDateLong;
	
	public String getContent() {
		return content;
	}
	public int getContentType() {
		return contentType;
	}
	public Map<String, String> getPic() {
		return pic;
	}
	public int getLaunchStatus() {
		return launchStatus;
	}
	public long getCreateDateLong() {
		return createDateLong;
	}
}
