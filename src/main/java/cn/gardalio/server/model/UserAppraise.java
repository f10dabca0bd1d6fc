/*
 * Read-only appraisal record: a customer id, a double value, text content, and a creation time
 * kept both as a string and as a long, with getters but no setters.
 */
package cn.gardalio.server.model;

public class UserAppraise {
	private String customerId;
	private double number;
	private String content;
	private String createDate;
	private long createDateLong;
	
	public String getCustomerId() {
		return customerId;
	}
	public double getNumber() {
		return number;
	}
	public String getContent() {
		return content;
	}
	public String getCreateDate() {
		return createDate;
	}
	public long getCreateDateLong() {
		return createDateLong;
	}
}
