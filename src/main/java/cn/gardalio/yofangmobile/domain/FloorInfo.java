/*
 * Mutable holder for one floor entry: idForPhone, name and a separate cloudBuildingId string, none
 * of them checked or derived here.
 */
package cn.gardalio.yofangmobile.domain;

/**
 * 销控图中的楼层
 */
public class FloorInfo {
	private String cloudBuildingId;
	private String idForPhone;
	private String name;

	public String getCloudBuildingId() {
		return cloudBuildingId;
	}

	public void setCloudBuildingId(String cloudBuildingId) {
		this.cloudBuildingId = cloudBuildingId;
	}

	public String getIdForPhone() {
		return idForPhone;
	}

	public void setIdForPhone(String idForPhone) {
		this.idForPhone = idForPhone;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
