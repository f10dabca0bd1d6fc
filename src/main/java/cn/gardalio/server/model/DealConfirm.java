/*
 * Holds a deal confirmation for one customer, one contact person and one house listing, where each
 * side has its own confirmation status and time. Each time is kept as a string and as a long, and
 * nothing here keeps the two in agreement. Unlike Commissioned and LookHouseApply, it carries no
 * creation or update time.
 */
package cn.gardalio.server.model;

/**
 * 委托成交确认
 * 
 * _id 
 * customerId 客户id 
 * userId 联系人 
 * ownerHouseId 房源ID 
 * 
 * userConfirmStatus 联系人确认状态 
 * userConfirmDate 联系人确认时间 
 * userConfirmDateLong 联系人确认时间long 
 * 
 * customerConfirmStatus 客户确认状态 
 * customerConfirmDate 客户确认时间 
 * customerConfirmDateLong 客户确认时间long
 *
 */
public class DealConfirm {
	private String _id;
	private String customerId;
	private String userId;
	private String ownerHouseId;
	/**
	 * Status ints start at 0 and the long times at 0 until set, and this class defines no range of
	 * status codes.
	 */
	private int userConfirmStatus;
	private String userConfirmDate;
	/**
	 * Only the long form can be compared or sorted as a number, and it must be written together
	 * with the string form for the two to agree.
	 */
	private long userConfirmDateLong;
	private int customerConfirmStatus;
	private String customerConfirmDate;
	private long customerConfirmDateLong;
	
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
	/**
	 * The accessors come in a different order from the fields, with the customer group before the
	 * user group, but each one reads or writes the field of the same name.
	 */
	public String getCustomerConfirmDate() {
		return customerConfirmDate;
	}
	public void setCustomerConfirmDate(String customerConfirmDate) {
		this.customerConfirmDate = customerConfirmDate;
	}
	public long getCustomerConfirmDateLong() {
		return customerConfirmDateLong;
	}
	public void setCustomerConfirmDateLong(long customerConfirmDateLong) {
		this.customerConfirmDateLong = customerConfirmDateLong;
	}
	public int getCustomerConfirmStatus() {
		return customerConfirmStatus;
	}
	public void setCustomerConfirmStatus(int customerConfirmStatus) {
		this.customerConfirmStatus = customerConfirmStatus;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getUserConfirmDate() {
		return userConfirmDate;
	}
	public void setUserConfirmDate(String userConfirmDate) {
		this.userConfirmDate = userConfirmDate;
	}
	public long getUserConfirmDateLong() {
		return userConfirmDateLong;
	}
	public void setUserConfirmDateLong(long userConfirmDateLong) {
		this.userConfirmDateLong = userConfirmDateLong;
	}
	public int getUserConfirmStatus() {
		return userConfirmStatus;
	}
	public void setUserConfirmStatus(int userConfirmStatus) {
		this.userConfirmStatus = userConfirmStatus;
	}
	public String getOwnerHouseId() {
		return ownerHouseId;
	}
	public void setOwnerHouseId(String ownerHouseId) {
		this.ownerHouseId = ownerHouseId;
	}
	
}
