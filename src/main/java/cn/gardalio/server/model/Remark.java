/*
 * Read-only note holding content text and a long creation time.
 */
package cn.gardalio.server.model;

public class Remark {
	private String content;
	private long createDateLong;
	
	public String getContent() {
		return content;
	}
	public long getCreateDateLong() {
		return createDateLong;
	}
}
