/*
 * Mutable bean pairing text content and a creation date string with a CloudUser. setCloudUser
 * keeps the reference it is given, so later changes to that CloudUser show through here.
 */
package cn.gardalio.server.model.cloud;

public class Postil {
	private String content;
	private String createDate;
	private CloudUser cloudUser;
	
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getCreateDate() {
		return createDate;
	}
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
	public CloudUser getCloudUser() {
		return cloudUser;
	}
	public void setCloudUser(CloudUser cloudUser) {
		this.cloudUser = cloudUser;
	}
}
