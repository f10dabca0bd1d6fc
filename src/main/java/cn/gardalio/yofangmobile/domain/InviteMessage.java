/*
 * Mutable record of one incoming friend or group request. It holds the sender, an optional group
 * id and name, a reason text, and the current status from the nested enum.
 */
package cn.gardalio.yofangmobile.domain;

/**
 * 新的朋友(好友申请、群邀请)消息，对应表new_friends_msgs的一行
 */
public class InviteMessage {
	/**
	 * Primitive int, so it reads 0 until setId runs.
	 */
	private int id;
	private String from;
	private String realName;
	private String headPic;
	/**
	 * groupId and groupName may stay null; nothing here ties them to a particular status.
	 */
	private String groupId;
	private String groupName;
	private String reason;
	/**
	 * Null until setStatus is called, so code that switches on getStatus() must handle null first.
	 */
	private InviteMesageStatus status;

	/**
	 * 状态按ordinal存在表中，新值只能加在最后
	 */
	public enum InviteMesageStatus {
		/** 被邀请(好友申请) */
		BEINVITEED,
		/** 有人申请加入群 */
		BEAPPLYED,
		/** 对方同意了我的申请 */
		BEAGREED,
		/** 我已同意 */
		AGREED,
		/** 我已拒绝 */
		REFUSED
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getHeadPic() {
		return headPic;
	}

	public void setHeadPic(String headPic) {
		this.headPic = headPic;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public InviteMesageStatus getStatus() {
		return status;
	}

	public void setStatus(InviteMesageStatus status) {
		this.status = status;
	}
}
