/*
 * Holds one user's subscription settings as plain fields with direct getters and setters and no
 * checks between them.
 */
package cn.gardalio.server.model;

import java.util.List;
import java.util.Map;

// 订阅模型
public class SubSetting {
	private String id;
	private String userId;
	private boolean powerSwitch;
	/**
	 * Held by reference; entries are bare ints, and a null, empty or duplicate-filled array is
	 * stored as given.
	 */
	private int[] business;// 交易类型
	private String city;
	/**
	 * Each entry is a string-keyed map whose keys are not defined here; null until set.
	 */
	private List<Map<String, String>> hotAreas;
	private List<String> houseKeyWord;
	/**
	 * Int code with no range check; 0 when unset.
	 */
	private int chuzuCondition;
	/**
	 * Primitive double, so an unset value reads 0.0 rather than null.
	 */
	private double houseResPrice;
	// 通知时间
	private int noticeTimeBegin;
	/**
	 * Begin and end are bare ints; nothing here checks their range or that begin comes before end.
	 */
	private int noticeTimeEnd;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public boolean isPowerSwitch() {
		return powerSwitch;
	}

	public void setPowerSwitch(boolean powerSwitch) {
		this.powerSwitch = powerSwitch;
	}

	public int[] getBusiness() {
		return business;
	}

	public void setBusiness(int[] business) {
		this.business = business;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public List<Map<String, String>> getHotAreas() {
		return hotAreas;
	}

	public void setHotAreas(List<Map<String, String>> hotAreas) {
		this.hotAreas = hotAreas;
	}

	public List<String> getHouseKeyWord() {
		return houseKeyWord;
	}

	public void setHouseKeyWord(List<String> houseKeyWord) {
		this.houseKeyWord = houseKeyWord;
	}

	public int getChuzuCondition() {
		return chuzuCondition;
	}

	public void setChuzuCondition(int chuzuCondition) {
		this.chuzuCondition = chuzuCondition;
	}

	public double getHouseResPrice() {
		return houseResPrice;
	}

	public void setHouseResPrice(double houseResPrice) {
		this.houseResPrice = houseResPrice;
	}

	public int getNoticeTimeBegin() {
		return noticeTimeBegin;
	}

	public void setNoticeTimeBegin(int noticeTimeBegin) {
		this.noticeTimeBegin = noticeTimeBegin;
	}

	public int getNoticeTimeEnd() {
		return noticeTimeEnd;
	}

	public void setNoticeTimeEnd(int noticeTimeEnd) {
		this.noticeTimeEnd = noticeTimeEnd;
	}

}
