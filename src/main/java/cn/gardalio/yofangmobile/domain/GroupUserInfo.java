/*
 * Mutable holder for one group member: username, groupId, nick, three picture references and an
 * isFriend flag, with no validation in any setter.
 */
package cn.gardalio.yofangmobile.domain;

/**
 * 群成员用户信息，对应表group_users的一行
 */
public class GroupUserInfo {
	private String username;
	private String groupId;
	private String nick;
	private String headPic;
	private String smallHeadPic;
	private String bigHeadPic;
	/**
	 * isFriend is an int rather than a boolean; it reads 0 until set, and this class gives no
	 * meaning to other values.
	 */
	private int isFriend;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getHeadPic() {
		return headPic;
	}

	public void setHeadPic(String headPic) {
		this.headPic = headPic;
	}

	public String getSmallHeadPic() {
		return smallHeadPic;
	}

	public void setSmallHeadPic(String smallHeadPic) {
		this.smallHeadPic = smallHeadPic;
	}

	public String getBigHeadPic() {
		return bigHeadPic;
	}

	public void setBigHeadPic(String bigHeadPic) {
		this.bigHeadPic = bigHeadPic;
	}

	public int getIsFriend() {
		return isFriend;
	}

	public void setIsFriend(int isFriend) {
		this.isFriend = isFriend;
	}
}
