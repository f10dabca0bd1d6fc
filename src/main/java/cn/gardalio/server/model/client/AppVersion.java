/*
 * Mutable bean of four string properties with plain getters and setters. Nothing is validated or
 * defaulted, so each property stays null until it is set.
 */
package cn.gardalio.server.model.client;

public class AppVersion {
	private String versionName;
	private String description;
	private String downloadUrl;
	private String updateLevel;
	
	public String getVersionName() {
		return versionName;
	}
	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getDownloadUrl() {
		return downloadUrl;
	}
	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
	public String getUpdateLevel() {
		return updateLevel;
	}
	public void setUpdateLevel(String updateLevel) {
		this.updateLevel = updateLevel;
	}
}
