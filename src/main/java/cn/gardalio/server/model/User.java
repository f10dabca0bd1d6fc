/*
 * Mutable bean for one user account: login and contact strings, location and profile text, four
 * image path strings, company links, money and points totals, business and geo arrays, separate
 * lat and lng values, a cooperation count and four boolean flags. Every setter stores its argument
 * as given and every getter returns the stored value, so arrays come back by reference.
 */
package cn.gardalio.server.model;

public class User {
	private String id;
	private String account;
	private String password;
	private String mobile;
	private String city;
	private String district;
	private String hotArea;
	private String realName;
	/**
	 * sex is a String here, whereas AgentCustomer keeps it as an int, so values cannot be copied
	 * between the two without conversion.
	 */
	private String sex;
	private String birthday;
	private String email;
	private String presentation;
	/**
	 * The small, medium, big and source paths are four independent strings; setting one does not
	 * derive or update the others.
	 */
	private String smallPath;
	private String mediumPath;
	private String bigPath;
	private String sourcePath;
	/**
	 * validityPhotoStatus and grade are ints defaulting to 0, and no codes for them are defined
	 * here.
	 */
	private int validityPhotoStatus;
	private int grade;
	private String companyName;
	private String shopName;
	/**
	 * companyName, shopName and agentCompanyId are set separately, so a changed agentCompanyId
	 * does not refresh the two names.
	 */
	private String agentCompanyId;
	/**
	 * totalMoney and totalPoints are ints overwritten by their setters; adding to them means
	 * reading, summing and setting, and sums past Integer.MAX_VALUE wrap to negative.
	 */
	private int totalMoney;
	private int totalPoints;
	/**
	 * The careBusiness and appGeo arrays are stored and returned as the same reference, without
	 * copies, so edits through either side change this user.
	 */
	private int[] careBusiness;
	private double[] appGeo;
	/**
	 * lat and lng are separate doubles from appGeo; no method copies between them, so code that
	 * writes one form must also write the other if both are read.
	 */
	private double lat;
	private double lng;
	/**
	 * cooperationCount is an int set directly and is not computed from any list here.
	 */
	private int cooperationCount;
	/**
	 * All four flags are false on a new instance.
	 */
	private boolean approveStatus;
	private boolean appRecommend;
	private boolean huanxin;
	private boolean jpush;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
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
	public String getRealName() {
		return realName;
	}
	public void setRealName(String realName) {
		this.realName = realName;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getBirthday() {
		return birthday;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getPresentation() {
		return presentation;
	}
	public void setPresentation(String presentation) {
		this.presentation = presentation;
	}
	public String getSmallPath() {
		return smallPath;
	}
	public void setSmallPath(String smallPath) {
		this.smallPath = smallPath;
	}
	public String getMediumPath() {
		return mediumPath;
	}
	public void setMediumPath(String mediumPath) {
		this.mediumPath = mediumPath;
	}
	public String getBigPath() {
		return bigPath;
	}
	public void setBigPath(String bigPath) {
		this.bigPath = bigPath;
	}
	public String getSourcePath() {
		return sourcePath;
	}
	public void setSourcePath(String sourcePath) {
		this.sourcePath = sourcePath;
	}
	public int getValidityPhotoStatus() {
		return validityPhotoStatus;
	}
	public void setValidityPhotoStatus(int validityPhotoStatus) {
		this.validityPhotoStatus = validityPhotoStatus;
	}
	public int getGrade() {
		return grade;
	}
	public void setGrade(int grade) {
		this.grade = grade;
	}
	public String getCompanyName() {
		return companyName;
	}
	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}
	public String getShopName() {
		return shopName;
	}
	public void setShopName(String shopName) {
		this.shopName = shopName;
	}
	public String getAgentCompanyId() {
		return agentCompanyId;
	}
	public void setAgentCompanyId(String agentCompanyId) {
		this.agentCompanyId = agentCompanyId;
	}
	public int getTotalMoney() {
		return totalMoney;
	}
	public void setTotalMoney(int totalMoney) {
		this.totalMoney = totalMoney;
	}
	public int getTotalPoints() {
		return totalPoints;
	}
	public void setTotalPoints(int totalPoints) {
		this.totalPoints = totalPoints;
	}
	public int[] getCareBusiness() {
		return careBusiness;
	}
	public void setCareBusiness(int[] careBusiness) {
		this.careBusiness = careBusiness;
	}
	public double[] getAppGeo() {
		return appGeo;
	}
	public void setAppGeo(double[] appGeo) {
		this.appGeo = appGeo;
	}
	public double getLat() {
		return lat;
	}
	public void setLat(double lat) {
		this.lat = lat;
	}
	public double getLng() {
		return lng;
	}
	public void setLng(double lng) {
		this.lng = lng;
	}
	public int getCooperationCount() {
		return cooperationCount;
	}
	public void setCooperationCount(int cooperationCount) {
		this.cooperationCount = cooperationCount;
	}
	public boolean isApproveStatus() {
		return approveStatus;
	}
	public void setApproveStatus(boolean approveStatus) {
		this.approveStatus = approveStatus;
	}
	public boolean isAppRecommend() {
		return appRecommend;
	}
	public void setAppRecommend(boolean appRecommend) {
		this.appRecommend = appRecommend;
	}
	public boolean isHuanxin() {
		return huanxin;
	}
	public void setHuanxin(boolean huanxin) {
		this.huanxin = huanxin;
	}
	public boolean isJpush() {
		return jpush;
	}
	public void setJpush(boolean jpush) {
		this.jpush = jpush;
	}
}
