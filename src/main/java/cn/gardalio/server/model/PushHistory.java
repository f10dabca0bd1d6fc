/*
 * Mutable bean recording one push: message id and int type, group and sender ids, title and
 * xiaoqu, the message body as a JSON string, two counters and an int status. Cooperation holds one
 * of these as its pushHistory.
 */
package cn.gardalio.server.model;

public class PushHistory {
	private String messageId;
	private int messageType;
	private String groupId;
	private String sendUserId;
	private String title;
	private String xiaoqu;
	/**
	 * pushMessageJson is kept as raw text; this class neither parses nor validates it.
	 */
	private String pushMessageJson;
	/**
	 * pushNum and careNum are overwritten by their setters rather than incremented, so a caller
	 * that counts must read, add and write back.
	 */
	private int pushNum;
	private int careNum;
	private int status;
	
	public String getMessageId() {
		return messageId;
	}
	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}
	public int getMessageType() {
		return messageType;
	}
	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}
	public String getGroupId() {
		return groupId;
	}
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	public String getSendUserId() {
		return sendUserId;
	}
	public void setSendUserId(String sendUserId) {
		this.sendUserId = sendUserId;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getXiaoqu() {
		return xiaoqu;
	}
	public void setXiaoqu(String xiaoqu) {
		this.xiaoqu = xiaoqu;
	}
	public String getPushMessageJson() {
		return pushMessageJson;
	}
	public void setPushMessageJson(String pushMessageJson) {
		this.pushMessageJson = pushMessageJson;
	}
	public int getPushNum() {
		return pushNum;
	}
	public void setPushNum(int pushNum) {
		this.pushNum = pushNum;
	}
	public int getCareNum() {
		return careNum;
	}
	public void setCareNum(int careNum) {
		this.careNum = careNum;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
}
