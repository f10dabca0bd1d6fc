/*
 * Plain mutable holder for one building's idForPhone and display name, read and written only
 * through its getters and setters.
 */
package cn.gardalio.yofangmobile.domain;

/**
 * 销控图中的楼栋
 */
public class BuildingInfo {
	private String idForPhone;
	private String name;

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
