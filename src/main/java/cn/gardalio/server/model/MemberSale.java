/*
 * Mutable bean for one sale listing owned by userId: location and xiaoqu fields, house and build
 * type, size and price, room counts, floor data, unit numbering, text and contact fields, tags and
 * images, three publishing flags, and dates in both string and long form. Every accessor is a
 * plain field read or write; no method validates, converts or links one field to another, so
 * keeping related fields consistent is left to the caller.
 */
package cn.gardalio.server.model;

import java.util.List;
import java.util.Map;

public class MemberSale {
	private String _id;
	private String userId;
	private String title;
	private String city;
	private String district;
	private String hotArea;
	private String xiaoqu;
	/**
	 * xiaoqu and xiaoquId are independent strings; setting one leaves the other unchanged.
	 */
	private String xiaoquId;
	private String address;
	/**
	 * houseType is an int code defaulting to 0, and unlike BaseFang this class has no method that
	 * turns it into a label.
	 */
	private int houseType;
	private String buildType;
	/**
	 * square and price are primitive doubles, so an unset value reads as 0.0 rather than null,
	 * unlike the boxed price in BaseFang.
	 */
	private double square;
	private double price;
	private int rooms;
	private int lobby;
	private int toilet;
	/**
	 * Floor appears twice: loucen and totalLoucen as ints and louceng as a free string; none is
	 * derived from the others, so a change to one must be mirrored by hand.
	 */
	private int loucen;
	private int totalLoucen;
	private String louceng;
	/**
	 * buildingNumber is a String, while unitNumber, floorNumber and roomNumber are ints defaulting
	 * to 0.
	 */
	private String buildingNumber;
	private int unitNumber;
	private int floorNumber;
	private int roomNumber;
	private String chaoxiang;
	private String decoration;
	/**
	 * era (String) and eraInt (int) are separate fields, with no conversion between them.
	 */
	private String era;
	private int eraInt;
	private String description;
	private String contact;
	private String mobile;
	/**
	 * yongjin is stored as a String, so no numeric parsing happens here.
	 */
	private String yongjin;
	/**
	 * validityDate is held as an int, not a date type, and defaults to 0.
	 */
	private int validityDate;
	/**
	 * from is a bare int defaulting to 0, and no codes for it are defined in this class.
	 */
	private int from;
	/**
	 * tags and images are stored and returned as the caller's own lists, without copies, so
	 * outside edits change this listing.
	 */
	private List<String> tags;
	private List<Map<String, String>> images;
	/**
	 * The three flags are false on a new instance and change only through their setters.
	 */
	private boolean perfectInformation;
	private boolean publish;
	private boolean publishCooperation;
	/**
	 * createDate and refreshDate are strings, while refreshDateLong and updateTimeLong are longs;
	 * setRefreshDate does not touch refreshDateLong or the reverse, so code that relies on both
	 * must set both.
	 */
	private String createDate;
	private String refreshDate;
	private long refreshDateLong;
	private long updateTimeLong;
	
	public String get_id() {
		return _id;
	}
	public void set_id(String _id) {
		this._id = _id;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getDistrict() {
		return district;
	}
	public void setDistrict(String district) {
		this.district = district;
	}
	public String getHotArea() {
		return hotArea;
	}
	public void setHotArea(String hotArea) {
		this.hotArea = hotArea;
	}
	public String getXiaoqu() {
		return xiaoqu;
	}
	public void setXiaoqu(String xiaoqu) {
		this.xiaoqu = xiaoqu;
	}
	public String getXiaoquId() {
		return xiaoquId;
	}
	public void setXiaoquId(String xiaoquId) {
		this.xiaoquId = xiaoquId;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public int getHouseType() {
		return houseType;
	}
	public void setHouseType(int houseType) {
		this.houseType = houseType;
	}
	public String getBuildType() {
		return buildType;
	}
	public void setBuildType(String buildType) {
		this.buildType = buildType;
	}
	public double getSquare() {
		return square;
	}
	public void setSquare(double square) {
		this.square = square;
	}
	public double getPrice() {
		return price;
	}
	public void setPrice(double price) {
		this.price = price;
	}
	public int getRooms() {
		return rooms;
	}
	public void setRooms(int rooms) {
		this.rooms = rooms;
	}
	public int getLobby() {
		return lobby;
	}
	public void setLobby(int lobby) {
		this.lobby = lobby;
	}
	public int getToilet() {
		return toilet;
	}
	public void setToilet(int toilet) {
		this.toilet = toilet;
	}
	public int getLoucen() {
		return loucen;
	}
	public void setLoucen(int loucen) {
		this.loucen = loucen;
	}
	public int getTotalLoucen() {
		return totalLoucen;
	}
	public void setTotalLoucen(int totalLoucen) {
		this.totalLoucen = totalLoucen;
	}
	public String getLouceng() {
		return louceng;
	}
	public void setLouceng(String louceng) {
		this.louceng = louceng;
	}
	public String getBuildingNumber() {
		return buildingNumber;
	}
	public void setBuildingNumber(String buildingNumber) {
		this.buildingNumber = buildingNumber;
	}
	public int getUnitNumber() {
		return unitNumber;
	}
	public void setUnitNumber(int unitNumber) {
		this.unitNumber = unitNumber;
	}
	public int getFloorNumber() {
		return floorNumber;
	}
	public void setFloorNumber(int floorNumber) {
		this.floorNumber = floorNumber;
	}
	public int getRoomNumber() {
		return roomNumber;
	}
	public void setRoomNumber(int roomNumber) {
		this.roomNumber = roomNumber;
	}
	public String getChaoxiang() {
		return chaoxiang;
	}
	public void setChaoxiang(String chaoxiang) {
		this.chaoxiang = chaoxiang;
	}
	public String getDecoration() {
		return decoration;
	}
	public void setDecoration(String decoration) {
		this.decoration = decoration;
	}
	public String getEra() {
		return era;
	}
	public void setEra(String era) {
		this.era = era;
	}
	public int getEraInt() {
		return eraInt;
	}
	public void setEraInt(int eraInt) {
		this.eraInt = eraInt;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getContact() {
		return contact;
	}
	public void setContact(String contact) {
		this.contact = contact;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getYongjin() {
		return yongjin;
	}
	public void setYongjin(String yongjin) {
		this.yongjin = yongjin;
	}
	public int getValidityDate() {
		return validityDate;
	}
	public void setValidityDate(int validityDate) {
		this.validityDate = validityDate;
	}
	public int getFrom() {
		return from;
	}
	public void setFrom(int from) {
		this.from = from;
	}
	public List<String> getTags() {
		return tags;
	}
	public void setTags(List<String> tags) {
		this.tags = tags;
	}
	public List<Map<String, String>> getImages() {
		return images;
	}
	public void setImages(List<Map<String, String>> images) {
		this.images = images;
	}
	public boolean isPerfectInformation() {
		return perfectInformation;
	}
	public void setPerfectInformation(boolean perfectInformation) {
		this.perfectInformation = perfectInformation;
	}
	public boolean isPublish() {
		return publish;
	}
	public void setPublish(boolean publish) {
		this.publish = publish;
	}
	public boolean isPublishCooperation() {
		return publishCooperation;
	}
	public void setPublishCooperation(boolean publishCooperation) {
		this.publishCooperation = publishCooperation;
	}
	public String getCreateDate() {
		return createDate;
	}
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
	public String getRefreshDate() {
		return refreshDate;
	}
	public void setRefreshDate(String refreshDate) {
		this.refreshDate = refreshDate;
	}
	public long getRefreshDateLong() {
		return refreshDateLong;
	}
	public void setRefreshDateLong(long refreshDateLong) {
		this.refreshDateLong = refreshDateLong;
	}
	public long getUpdateTimeLong() {
		return updateTimeLong;
	}
	public void setUpdateTimeLong(long updateTimeLong) {
		this.updateTimeLong = updateTimeLong;
	}
}
