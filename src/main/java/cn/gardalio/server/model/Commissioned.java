/*
 * Records one commission that links a customer and a contact person to one house listing. Each
 * side has an agreement status and time, and the record also has creation and update times. Every
 * time is held twice, as a display string and as a long, and the bean never derives one from the
 * other. Whoever sets one form must set its partner to keep them in step.
 */
package cn.gardalio.server.model;

public class Commissioned{

	/**
	 * _id 
	 * customerId 客户id 
	 * userId 联系人 
	 * ownerHouseId 房源ID 
	 * 
	 * userAgreeStatus 联系人用约状态 
	 * userAgreeDate 联系人约定时间 
	 * userAgreeLong 联系人约定时间long 
	 * 
	 * customerAgreeStatus 客户用约状态 
	 * customerAgreeDate 客户约定时间 
	 * customerAgreeLong 客户约定时间long 
	 * 
	 * createDate 创建时间 
	 * createDateLong 创建时间Long 
	 * updateTime 更新时间
	 * updateTimeLong 更新时间Long
	 * */

	private String _id;
	private String customerId;
	private String userId;
	private String ownerHouseId;
	/**
	 * Status values are plain ints with no allowed set defined here, and a fresh object holds 0
	 * for both sides.
	 */
	private int userAgreeStatus;
	private String userAgreeDate;
	/**
	 * The long times default to 0 until set, so a zero cannot be told apart from a time at the
	 * epoch itself.
	 */
	private long userAgreeLong;
	private int customerAgreeStatus;
	private String customerAgreeDate;
	private long customerAgreeLong;
	private String createDate;
	private long createDateLong;
	private String updateTime;
	private long updateTimeLong;
	
	public String get_id() {
		return _id;
	}
	public void set_id(String _id) {
		this._id = _id;
	}
	public String getCustomerId() {
		return customerId;
	}
	public void setCustomerId(String customerId) {
		this.customerId = customerId;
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
	public int getUserAgreeStatus() {
		return userAgreeStatus;
	}
	/**
	 * This setter and the ones below assign their argument unchanged, with no range or null check.
	 */
	public void setUserAgreeStatus(int uAStatus) {
		this.userAgreeStatus = uAStatus;
	}
	public String getUserAgreeDate() {
		return userAgreeDate;
	}
	public void setUserAgreeDate(String uADate) {
		this.userAgreeDate = uADate;
	}
	public long getUserAgreeLong() {
		return userAgreeLong;
	}
	public void setUserAgreeLong(long uALong) {
		this.userAgreeLong = uALong;
	}
	public int getCustomerAgreeStatus() {
		return customerAgreeStatus;
	}
	public void setCustomerAgreeStatus(int cAStatus) {
		this.customerAgreeStatus = cAStatus;
	}
	public String getCustomerAgreeDate() {
		return customerAgreeDate;
	}
	public void setCustomerAgreeDate(String cADate) {
		this.customerAgreeDate = cADate;
	}
	public long getCustomerAgreeLong() {
		return customerAgreeLong;
	}
	public void setCustomerAgreeLong(long cALong) {
		this.customerAgreeLong = cALong;
	}
	
	
	
}
