/*
 * Read-only holder for a customer record: name, mobile and sex, min/max pairs for price, square,
 * room and floor, preference strings, and wanted areas and xiaoqu. Only getters exist, so values
 * must be written into the fields directly, such as by a reflection-based mapper; an instance
 * built with new holds null, 0 and 0.0.
 */
package cn.gardalio.server.model;

import java.util.List;
import java.util.Map;

public class AgentCustomer {
	private String _id;
	private String name;
	private String mobile;
	private int sex;
	/**
	 * The start/end pairs for price, square, room and floor are independent fields, and nothing
	 * here checks that start is at most end, so readers must cope with a reversed or zero range.
	 */
	private double startPrice;
	private double endPrice;
	private double startSquare;
	private double endSquare;
	private int startRoom;
	private int endRoom;
	private int startFloor;
	private int endFloor;
	private String houseType;
	private String decoration;
	private String age;
	private String purpose;
	private String occupation;
	private String specialNeeds;
	private String remark;
	/**
	 * Each entry is a string-to-string map, and the getter returns the stored list itself, so a
	 * caller's edits change this object.
	 */
	private List<Map<String, String>> expectHotAreas;
	private List<String> expectXiaoqu;
	private String createDate;
	private long updateTimeLong;
	
	public String get_id() {
		return _id;
	}
	public String getName() {
		return name;
	}
	public String getMobile() {
		return mobile;
	}
	public int getSex() {
		return sex;
	}
	public double getStartPrice() {
		return startPrice;
	}
	public double getEndPrice() {
		return endPrice;
	}
	public double getStartSquare() {
		return startSquare;
	}
	public double getEndSquare() {
		return endSquare;
	}
	public int getStartRoom() {
		return startRoom;
	}
	public int getEndRoom() {
		return endRoom;
	}
	public int getStartFloor() {
		return startFloor;
	}
	public int getEndFloor() {
		return endFloor;
	}
	public String getHouseType() {
		return houseType;
	}
	public String getDecoration() {
		return decoration;
	}
	public String getAge() {
		return age;
	}
	public String getPurpose() {
		return purpose;
	}
	public String getOccupation() {
		return occupation;
	}
	public String getSpecialNeeds() {
		return specialNeeds;
	}
	public String getRemark() {
		return remark;
	}
	public List<Map<String, String>> getExpectHotAreas() {
		return expectHotAreas;
	}
	public List<String> getExpectXiaoqu() {
		return expectXiaoqu;
	}
	public String getCreateDate() {
		return createDate;
	}
	public long getUpdateTimeLong() {
		return updateTimeLong;
	}
}
