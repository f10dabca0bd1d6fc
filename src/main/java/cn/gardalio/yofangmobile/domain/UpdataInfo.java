package cn.gardalio.yofangmobile.domain;

/**
 * 
 * 客户端更新数据信息
 * 
 * 
 */
public class UpdataInfo {
	/** 验证码发送成功 */
	public static final int SEND_STATE_SUCCESS = 100;
	/** 验证码发送失败 */
	public static final int SEND_STATE_ERROR = 101;
	/** 验证码验证成功 */
	public static final int VERIFICATION_STATE_SUCCESS = 200;
	/** 验证码验证失败 */
	public static final int VERIFICATION_STATE_ERROR = 201;
	/** 密码更新成功 */
	public static final int PASSWORDUPDATA_STATE_SUCCESS = 300;
	/** 密码更新失败 */
	public static final int PASSWORDUPDATA_STATE_ERROR = 301;
	private String downloadUrl;
	private String response;
	private String versionName;
	private String description;
	/**
	 * Held as a string, not a number.
	 */
	private String updateLevel;
	/**
	 * These state fields are Integer, so null means no state was set, which is different from any
	 * code. Unboxing a null here throws NullPointerException. The codes pair up by hundreds, one
	 * pair per step: 100/101 send, 200/201 verify, 300/301 password update. A final digit of 0
	 * means success and 1 means error.
	 */
	private Integer sendState;
	private Integer verificationState;
	private Integer passwordUpdataState;

	/**
	 * @return the versionName
	 */
	public String getVersionName() {
		return versionName;
	}

	/**
	 * @param versionName
	 *            the versionName to set
	 */
	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description
	 *            the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * These two accessors are final, so a subclass cannot override them.
	 */
	public final String getUpdateLevel() {
		return updateLevel;
	}

	public final void setUpdateLevel(String updateLevel) {
		this.updateLevel = updateLevel;
	}

	/**
	 * @return the downloadUrl
	 */
	public String getDownloadUrl() {
		return downloadUrl;
	}

	/**
	 * @param downloadUrl
	 *            the downloadUrl to set
	 */
	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	/**
	 * @return the response
	 */
	public String getResponse() {
		return response;
	}

	/**
	 * @param response
	 *            the response to set
	 */
	public void setResponse(String response) {
		this.response = response;
	}

	/**
	 * @return the sendState
	 */
	public Integer getSendState() {
		return sendState;
	}

	/**
	 * @param sendState
	 *            the sendState to set
	 */
	public void setSendState(Integer sendState) {
		this.sendState = sendState;
	}

	/**
	 * @return the verificationState
	 */
	public Integer getVerificationState() {
		return verificationState;
	}

	/**
	 * @param verificationState
	 *            the verificationState to set
	 */
	public void setVerificationState(Integer verificationState) {
		this.verificationState = verificationState;
	}

	/**
	 * @return the passwordUpdataState
	 */
	public Integer getPasswordUpdataState() {
		return passwordUpdataState;
	}

	/**
	 * @param passwordUpdataState
	 *            the passwordUpdataState to set
	 */
	public void setPasswordUpdataState(Integer passwordUpdataState) {
		this.passwordUpdataState = passwordUpdataState;
	}

}
