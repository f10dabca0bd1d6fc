/*
 * Mutable bean of an easemobId string, a list of openId strings, a nickname and a headimgurl
 * string; setOpenId keeps the caller's list itself, so later edits to that list show through
 * getOpenId.
 */
package cn.gardalio.server.model;

import java.util.List;

public class Customer {
	private String easemobId;
	private List<String> openId;
	private String nickName;
	private String headimgurl;
	
	public String getEasemobId() {
		return easemobId;
	}
	public void setEasemobId(String easemobId) {
		this.easemobId = easemobId;
	}
	public List<String> getOpenId() {
		return openId;
	}
	public void setOpenId(List<String> openId) {
		this.openId = openId;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getHeadimgurl() {
		return headimgurl;
	}
	public void setHeadimgurl(String headimgurl) {
		this.headimgurl = headimgurl;
	}
}
