/*
 * Contact record that extends the chat SDK's EMContact, so an instance can go wherever an
 * EMContact is expected while also carrying the app's own profile data. Every added field is a
 * plain string except unreadMsgCount, and each has a getter and setter with no validation. Values
 * that look numeric or temporal, such as lat, lng, cooperationCount and updateTime, are stored as
 * text, so callers must parse them and handle null or malformed strings themselves.
 */
package cn.gardalio.yofangmobile.domain;

import com.easemob.chat.EMContact;

/**
 * 好友(联系人)信息，对应表friends的一行；聊天列表把它当作环信的EMContact使用
 */
public class FriendInfo extends EMContact {
	/**
	 * Plain string kept apart from any name held by EMContact; nothing in this class derives it
	 * from another field.
	 */
	private String header;
	/**
	 * The only int field here; it starts at 0, and this class never increments or resets it on its
	 * own.
	 */
	private int unreadMsgCount;
	private String openId;
	/**
	 * Four separate picture references (headPic plus the small, big and source variants) are
	 * stored independently, so setting one does not update the others.
	 */
	private String headPic;
	private String smallHeadPic;
	private String bigHeadPic;
	private String sourceHeadPic;
	private String account;
	private String mobile;
	private String city;
	private String district;
	private String hotarea;
	private String sex;
	private String birthday;
	private String email;
	private String grade;
	private String companyname;
	private String shopname;
	private String carebusiness;
	private String presentation;
	private String cooperationCount;
	/**
	 * Coordinates are strings rather than doubles, so a null or empty value must be checked before
	 * parsing.
	 */
	private String lat;
	private String lng;
	/**
	 * huanxin and jpush are opaque strings with no format check in this class.
	 */
	private String huanxin;
	private String jpush;
	/**
	 * Kept as a string, so comparing two values orders them as text unless they are parsed first.
	 */
	private String updateTime;

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public int getUnreadMsgCount() {
		return unreadMsgCount;
	}

	public void setUnreadMsgCount(int unreadMsgCount) {
		this.unreadMsgCount = unreadMsgCount;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getHeadPic() {
		return headPic;
	}

	public void setHeadPic(String headPic) {
		this.headPic = headPic;
	}

	public String getSmallHeadPic() {
		return smallHeadPic;
	}

	public void setSmallHeadPic(String smallHeadPic) {
		this.smallHeadPic = smallHeadPic;
	}

	public String getBigHeadPic() {
		return bigHeadPic;
	}

	public void setBigHeadPic(String bigHeadPic) {
		this.bigHeadPic = bigHeadPic;
	}

	public String getSourceHeadPic() {
		return sourceHeadPic;
	}

	public void setSourceHeadPic(String sourceHeadPic) {
		this.sourceHeadPic = sourceHeadPic;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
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

	public String getHotarea() {
		return hotarea;
	}

	public void setHotarea(String hotarea) {
		this.hotarea = hotarea;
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

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getCompanyname() {
		return companyname;
	}

	public void setCompanyname(String companyname) {
		this.companyname = companyname;
	}

	public String getShopname() {
		return shopname;
	}

	public void setShopname(String shopname) {
		this.shopname = shopname;
	}

	public String getCarebusiness() {
		return carebusiness;
	}

	public void setCarebusiness(String carebusiness) {
		this.carebusiness = carebusiness;
	}

	public String getPresentation() {
		return presentation;
	}

	public void setPresentation(String presentation) {
		this.presentation = presentation;
	}

	public String getCooperationCount() {
		return cooperationCount;
	}

	public void setCooperationCount(String cooperationCount) {
		this.cooperationCount = cooperationCount;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getHuanxin() {
		return huanxin;
	}

	public void setHuanxin(String huanxin) {
		this.huanxin = huanxin;
	}

	public String getJpush() {
		return jpush;
	}

	public void setJpush(String jpush) {
		this.jpush = jpush;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
}
