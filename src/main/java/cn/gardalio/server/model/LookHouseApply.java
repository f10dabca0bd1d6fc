/*
 * Stores a request to view a house. It links a contact person, a customer and a listing, and keeps
 * the viewer's name, the viewing time, each side's agreement status and time, and the creation and
 * update times. Every time is held both as a string and as a long, and the viewing time has a
 * third form in lookDateStr. The class fills none of these from another, and it is a plain bean
 * with no validation.
 */
package cn.gardalio.server.model;

public class LookHouseApply {

	/**
	 * _id 
	 * userId 联系人 
	 * ownerHouseId 房源ID 
	 * customerId 客户id 
	 * lookCustomerName 客户名 
	 * lookDateStr 看房时间 
	 * lookDate lookDateLong 看房时间 
	 * 
	 * userAgreeStatus 联系人用约状态 
	 * userAgreeDate 联系人约定时间 
	 * customerAgreeStatus 客户用约状态 
	 * customerAgreeDate 客户约定时间 
	 * 
	 * createDate 创建时间 
	 * createDateLong 创建时间 
	 * updateTime 更新时间 
	 * updateTimeLong 更新时间 
	 */
	private String _id;
	private String userId;
	private String ownerHouseId;
	private String customerId;
	private String lookCustomerName;
	/**
	 * Two string fields and one long all hold the viewing time, and setting any one of them leaves
	 * the other two unchanged.
	 */
	private String lookDateStr;
	private String lookDate;
	private long lookDateLong;
	/**
	 * Both agreement statuses start at 0 until set, and this class defines no allowed values for
	 * them.
	 */
	private int userAgreeStatus;
	private String userAgreeDate;
	/**
	 * These long fields end in DateLong, while Commissioned names the same idea userAgreeLong, so
	 * code that copies between the two must match fields by meaning, not by name.
	 */
	private long userAgreeDateLong;
	private int customerAgreeStatus;
	private String customerAgreeDate;
	private long customerAgreeDateLong;
	private String createDate;
	private long createDateLong;
	private String updateTime;
	/**
	 * Like every long time here, this defaults to 0, which cannot be told apart from a time set to
	 * the epoch.
	 */
	private long updateTimeLong;
	
	/**
	 * Getters return the stored value unchanged, and the string setters accept null.
	 */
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
	public String getOwnerHouseId() {
		return ownerHouseId;
	}
	public void setOwnerHouseId(String ownerHouseId) {
		this.ownerHouseId = ownerHouseId;
	}
	public String getCustomerId() {
		return customerId;
	}
	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}
	public String getLookCustomerName() {
		return lookCustomerName;
	}
	public void setLookCustomerName(String lookCustomerName) {
		this.lookCustomerName = lookCustomerName;
	}
	public String getLookDateStr() {
		return lookDateStr;
	}
	public void setLookDateStr(String lookDateStr) {
		this.lookDateStr = lookDateStr;
	}
	public String getLookDate() {
		return lookDate;
	}
	public void setLookDate(String lookDate) {
		this.lookDate = lookDate;
	}
	public long getLookDateLong() {
		return lookDateLong;
	}
	public void setLookDateLong(long lookDateLong) {
		this.lookDateLong = lookDateLong;
	}
	public int getUserAgreeStatus() {
		return userAgreeStatus;
	}
	public void setUserAgreeStatus(int userAgreeStatus) {
		this.userAgreeStatus = userAgreeStatus;
	}
	public String getUserAgreeDate() {
		return userAgreeDate;
	}
	public void setUserAgreeDate(String userAgreeDate) {
		this.userAgreeDate = userAgreeDate;
	}
	public long getUserAgreeDateLong() {
		return userAgreeDateLong;
	}
	public void setUserAgreeDateLong(long userAgreeDateLong) {
		this.userAgreeDateLong = userAgreeDateLong;
	}
	public int getCustomerAgreeStatus() {
		return customerAgreeStatus;
	}
	public void setCustomerAgreeStatus(int customerAgreeStatus) {
		this.customerAgreeStatus = customerAgreeStatus;
	}
	public String getCustomerAgreeDate() {
		return customerAgreeDate;
	}
	public void setCustomerAgreeDate(String customerAgreeDate) {
		this.customerAgreeDate = customerAgreeDate;
	}
	public long getCustomerAgreeDateLong() {
		return customerAgreeDateLong;
	}
	public void setCustomerAgreeDateLong(long customerAgreeDateLong) {
		this.customerAgreeDateLong = customerAgreeDateLong;
	}
	public String getCreateDate() {
		return createDate;
	}
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
	public long getCreateDateLong() {
		return createDateLong;
	}
	public void setCreateDateLong(long createDateLong) {
		this.createDateLong = createDateLong;
	}
	public String getUpdateTime() {
		return updateTime;
	}
	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
	public long getUpdateTimeLong() {
		return updateTimeLong;
	}
	public void setUpdateTimeLong(long updateTimeLong) {
		this.updateTimeLong = updateTimeLong;
	}
	
}
