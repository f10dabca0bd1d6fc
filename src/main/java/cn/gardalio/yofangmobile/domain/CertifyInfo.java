/*
 * Mutable bean carrying an agent's certification data: identity details, photo references, bank
 * details, QQ and WeChat contacts with their own status codes, a working time and a remark. It
 * holds no logic and does no validation. Every field keeps its Java default until a setter runs,
 * which is 0 for the int statuses and null for the strings, so readers must tolerate nulls.
 */
package cn.gardalio.yofangmobile.domain;

/**
 * 经纪人认证信息
 */
public class CertifyInfo {
	/**
	 * Integer status code for the certification; this class defines no values for it, and an
	 * object that was never set reports 0.
	 */
	private int authStatus;
	private String realName;
	private String mobile;
	private String idCard;
	private String idCardImgUrl;
	private String duliPhoto;
	private String bankName;
	private String bankCardNum;
	private String qq;
	/**
	 * Status for the QQ contact is kept apart from the qq string itself, so the number and its
	 * state are set independently.
	 */
	private int qqStatus;
	private String weixin;
	/**
	 * Same arrangement as qqStatus: weixin and weixinStatus are separate fields, and neither
	 * setter touches the other.
	 */
	private int weixinStatus;
	private String timeToWork;
	private String remark;

	public int getAuthStatus() {
		return authStatus;
	}

	public void setAuthStatus(int authStatus) {
		this.authStatus = authStatus;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getIdCard() {
		return idCard;
	}

	public void setIdCard(String idCard) {
		this.idCard = idCard;
	}

	public String getIdCardImgUrl() {
		return idCardImgUrl;
	}

	public void setIdCardImgUrl(String idCardImgUrl) {
		this.idCardImgUrl = idCardImgUrl;
	}

	public String getDuliPhoto() {
		return duliPhoto;
	}

	public void setDuliPhoto(String duliPhoto) {
		this.duliPhoto = duliPhoto;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getBankCardNum() {
		return bankCardNum;
	}

	public void setBankCardNum(String bankCardNum) {
		this.bankCardNum = bankCardNum;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public int getQqStatus() {
		return qqStatus;
	}

	public void setQqStatus(int qqStatus) {
		this.qqStatus = qqStatus;
	}

	public String getWeixin() {
		return weixin;
	}

	public void setWeixin(String weixin) {
		this.weixin = weixin;
	}

	public int getWeixinStatus() {
		return weixinStatus;
	}

	public void setWeixinStatus(int weixinStatus) {
		this.weixinStatus = weixinStatus;
	}

	public String getTimeToWork() {
		return timeToWork;
	}

	public void setTimeToWork(String timeToWork) {
		this.timeToWork = timeToWork;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
