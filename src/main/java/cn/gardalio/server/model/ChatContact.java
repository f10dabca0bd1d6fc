/*
 * Read-only summary of one chat contact: customer id and nickname, object id and int type, a
 * title, the last content with its send time as a long, and an unread count.
 */
package cn.gardalio.server.model;

public class ChatContact {
	private String customerId;
	private String customerNickName;
	private String objectId;
	private int type;
	private String title;
	private String lastContent;
	private long lastSendTimeLong;
	private int unreadNumber;
	
	public String getCustomerId() {
		return customerId;
	}
	public String getCustomerNickName() {
		return customerNickName;
	}
	public String getObjectId() {
		return objectId;
	}
	public int getType() {
		return type;
	}
	public String getTitle() {
		return title;
	}
	public String getLastContent() {
		return lastContent;
	}
	public long getLastSendTimeLong() {
		return lastSendTimeLong;
	}
	public int getUnreadNumber() {
		return unreadNumber;
	}
}
