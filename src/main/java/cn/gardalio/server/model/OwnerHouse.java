/*
 * Read-only record of one owner's house listing: location, size, price and room counts, floor
 * ints, commission amounts, two deal status codes, viewing days and hours, three image lists, and
 * refresh and update times in string and long form. Only getters exist, so a new instance holds
 * Java defaults, and real values must be written into the fields directly, as a reflection-based
 * mapper does.
 */
package cn.gardalio.server.model;

import java.util.List;
import java.util.Map;

public class OwnerHouse {
	private String _id;
	private String customerId;
	private String title;
	private String district;
	private String hotArea;
	private String xiaoqu;
	private int houseType;
	private double square;
	private double price;
	private int rooms;
	private int lobby;
	private int toilet;
	private int loucen;
	private int totalLoucen;
	private String chaoxiang;
	private String contact;
	/**
	 * commission and additionalCommission are separate doubles; nothing here adds them together.
	 */
	private double commission;
	private double additionalCommission;
	private int dealStatus;
	private int bothDealStatus;
	/**
	 * getLookDate returns the stored array itself, so a caller that edits it changes this record.
	 */
	private int[] lookDate;
	/**
	 * lookTimeStart and lookTimeEnd are plain ints, and nothing checks that start precedes end.
	 */
	private int lookTimeStart;
	private int lookTimeEnd;
	private List<Map<String, String>> images;
	private List<Map<String, String>> roomImages;
	private List<Map<String, String>> outDoorImages;
	/**
	 * Each time appears as a string and a long that are filled independently and never
	 * cross-checked here.
	 */
	private String refreshDate;
	private long refreshDateLong;
	private String updateTime;
	private long updateTimeLong;
	
	public String get_id() {
		return _id;
	}
	public String getCustomerId() {
		return customerId;
	}
	public String getTitle() {
		return title;
	}
	public String getDistrict() {
		return district;
	}
	public String getHotArea() {
		return hotArea;
	}
	public String getXiaoqu() {
		return xiaoqu;
	}
	public int getHouseType() {
		return houseType;
	}
	public double getSquare() {
		return square;
	}
	public double getPrice() {
		return price;
	}
	public int getRooms() {
		return rooms;
	}
	public int getLobby() {
		return lobby;
	}
	public int getToilet() {
		return toilet;
	}
	public int getLoucen() {
		return loucen;
	}
	public int getTotalLoucen() {
		return totalLoucen;
	}
	public String getChaoxiang() {
		return chaoxiang;
	}
	public String getContact() {
		return contact;
	}
	public double getCommission() {
		return commission;
	}
	public double getAdditionalCommission() {
		return additionalCommission;
	}
	public int getDealStatus() {
		return dealStatus;
	}
	public int getBothDealStatus() {
		return bothDealStatus;
	}
	public int[] getLookDate() {
		return lookDate;
	}
	public int getLookTimeStart() {
		return lookTimeStart;
	}
	public int getLookTimeEnd() {
		return lookTimeEnd;
	}
	public List<Map<String, String>> getImages() {
		return images;
	}
	public List<Map<String, String>> getRoomImages() {
		return roomImages;
	}
	public List<Map<String, String>> getOutDoorImages() {
		return outDoorImages;
	}
	public String getRefreshDate() {
		return refreshDate;
	}
	public long getRefreshDateLong() {
		return refreshDateLong;
	}
	public String getUpdateTime() {
		return updateTime;
	}
	public long getUpdateTimeLong() {
		return updateTimeLong;
	}
}
