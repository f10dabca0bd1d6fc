/*
 * Mutable bean for a user record: an id, a real name, a mobile number, an int role, and three path
 * strings for small, medium and large sizes. Setters store values as given without checks, so
 * unset strings read as null and role reads as 0.
 */
package cn.gardalio.server.model.cloud;

public class CloudUser {
	private String userId;
	private String realName;
	private String mobile;
	private int role;
	private String smallPath;
	private String mediumPath;
	private String bigPath;
	
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getRealName() {
		return realName;
	}
	public void setRealName(String realName) {
		this.realName = realName;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public int getRole() {
		return role;
	}
	public void setRole(int role) {
		this.role = role;
	}
	public String getSmallPath() {
		return smallPath;
	}
	public void setSmallPath(String smallPath) {
		this.smallPath = smallPath;
	}
	public String getMediumPath() {
		return mediumPath;
	}
	public void setMediumPath(String mediumPath) {
		this.mediumPath = mediumPath;
	}
	public String getBigPath() {
		return bigPath;
	}
	public void setBigPath(String bigPath) {
		this.bigPath = bigPath;
	}
}
