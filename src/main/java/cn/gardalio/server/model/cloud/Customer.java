/*
 * Mutable bean for one customer record: identity and contact strings, a project name, three int
 * state fields, a hit counter, and a series of date strings, each with a plain getter and setter.
 * No method checks or converts anything, so callers own the meaning and format of every value.
 */
package cn.gardalio.server.model.cloud;

public class Customer {
	private String id;
	private String number;
	private String name;
	private String mobile;
	private String projectName;
	/**
	 * progress, status and intention are plain ints with no range checks; an unset one reads as 0,
	 * which cannot be told apart from an explicit 0.
	 */
	private int progress;
	private int status;
	private int intention;
	/**
	 * hitCount is stored exactly as passed; the setter neither increments it nor bounds it.
	 */
	private int hitCount;
	/**
	 * Every date from here down is kept as a string, not a date type, so parsing, comparing and
	 * formatting happen outside this class, and an unset date is null.
	 */
	private String reportDate;
	private String confirmDate;
	private String orderDate;
	private String orderAddress;
	private String orderRemark;
	private String lookCreateDate;
	private String saleCreateDate;
	private String dealCreateDate;
	private String payCreateDate;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getNumber() {
		return number;
	}
	public void setNumber(String number) {
		this.number = number;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getProjectName() {
		return projectName;
	}
	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}
	public int getProgress() {
		return progress;
	}
	public void setProgress(int progress) {
		this.progress = progress;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getIntention() {
		return intention;
	}
	public void setIntention(int intention) {
		this.intention = intention;
	}
	public int getHitCount() {
		return hitCount;
	}
	public void setHitCount(int hitCount) {
		this.hitCount = hitCount;
	}
	public String getReportDate() {
		return reportDate;
	}
	public void setReportDate(String reportDate) {
		this.reportDate = reportDate;
	}
	public String getConfirmDate() {
		return confirmDate;
	}
	public void setConfirmDate(String confirmDate) {
		this.confirmDate = confirmDate;
	}
	public String getOrderDate() {
		return orderDate;
	}
	public void setOrderDate(String orderDate) {
		this.orderDate = orderDate;
	}
	public String getOrderAddress() {
		return orderAddress;
	}
	public void setOrderAddress(String orderAddress) {
		this.orderAddress = orderAddress;
	}
	public String getOrderRemark() {
		return orderRemark;
	}
	public void setOrderRemark(String orderRemark) {
		this.orderRemark = orderRemark;
	}
	public String getLookCreateDate() {
		return lookCreateDate;
	}
	public void setLookCreateDate(String lookCreateDate) {
		this.lookCreateDate = lookCreateDate;
	}
	public String getSaleCreateDate() {
		return saleCreateDate;
	}
	public void setSaleCreateDate(String saleCreateDate) {
		this.saleCreateDate = saleCreateDate;
	}
	public String getDealCreateDate() {
		return dealCreateDate;
	}
	public void setDealCreateDate(String dealCreateDate) {
		this.dealCreateDate = dealCreateDate;
	}
	public String getPayCreateDate() {
		return payCreateDate;
	}
	public void setPayCreateDate(String payCreateDate) {
		this.payCreateDate = payCreateDate;
	}
}
