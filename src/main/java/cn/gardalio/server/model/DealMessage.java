/*
 * Mutable bean for one message tied to a projectCustomerId, carrying a title, content, an int
 * readStatus and a createDate kept as a string.
 */
package cn.gardalio.server.model;

public class DealMessage {
	private String projectCustomerId;
	private String title;
	private String content;
	/**
	 * readStatus starts at 0 in a new instance; this class defines no other values, so their
	 * meaning lies with the callers.
	 */
	private int readStatus;
	private String createDate;
	
	public String getProjectCustomerId() {
		return projectCustomerId;
	}
	public void setProjectCustomerId(String projectCustomerId) {
		this.projectCustomerId = projectCustomerId;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public int getReadStatus() {
		return readStatus;
	}
	public void setReadStatus(int readStatus) {
		this.readStatus = readStatus;
	}
	public String getCreateDate() {
		return createDate;
	}
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
}
