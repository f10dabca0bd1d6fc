/*
 * Snapshot of a user's profile. All values go in once through the 25-argument constructor, and
 * only getters exist afterwards. Argument order must match the parameter list exactly, because
 * many adjacent parameters are Strings and a swap still compiles. The two arrays are kept by
 * reference, so the object is read-only only as far as its scalar fields go.
 */
package cn.gardalio.yofangmobile.domain;

/**
 * 用户信息
 */
public class UserInfo {
	private String id;
	private String account;
	private String password;
	private String mobile;
	private String city;
	private String district;
	private String hotArea;
	private String realName;
	private String sex;
	private String birthday;
	private String email;
	private String presentation;
	private String smallPath;
	private String mediumPath;
	private String bigPath;
	private int validityPhotoStatus;
	private int grade;
	private String companyName;
	private String shopName;
	/**
	 * A boolean exposed as isApproveStatus, unlike the int code validityPhotoStatus above.
	 */
	private boolean approveStatus;
	private int totalMoney;
	private int totalPoints;
	/**
	 * careBusiness and appGeo hold the caller's arrays themselves; getCareBusiness and getAppGeo
	 * return those same arrays, so writes through them change this object.
	 */
	private int[] careBusiness;
	private double[] appGeo;
	private long timestamp;

	/**
	 * Assigns each argument to the field of the same name with no checks, so null strings and null
	 * arrays are accepted as they are and only fail later in whoever reads them.
	 */
	public UserInfo(String id, String account, String password, String mobile, String city, String district, String hotArea, String realName, String sex, String birthday, String email, String presentation, String smallPath, String mediumPath, String bigPath, int validityPhotoStatus, int grade, String companyName, String shopName, boolean approveStatus, int totalMoney, int totalPoints, int[] careBusiness, double[] appGeo, long timestamp) {
		this.id = id;
		this.account = account;
		this.password = password;
		this.mobile = mobile;
		this.city = city;
		this.district = district;
		this.hotArea = hotArea;
		this.realName = realName;
		this.sex = sex;
		this.birthday = birthday;
		this.email = email;
		this.presentation = presentation;
		this.smallPath = smallPath;
		this.mediumPath = mediumPath;
		this.bigPath = bigPath;
		this.validityPhotoStatus = validityPhotoStatus;
		this.grade = grade;
		this.companyName = companyName;
		this.shopName = shopName;
		this.approveStatus = approveStatus;
		this.totalMoney = totalMoney;
		this.totalPoints = totalPoints;
		this.careBusiness = careBusiness;
		this.appGeo = appGeo;
		this.timestamp = timestamp;
	}

	public String getId() {
		return id;
	}

	public String getAccount() {
		return account;
	}

	public String getPassword() {
		return password;
	}

	public String getMobile() {
		return mobile;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getHotArea() {
		return hotArea;
	}

	public String getRealName() {
		return realName;
	}

	public String getSex() {
		return sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getEmail() {
		return email;
	}

	public String getPresentation() {
		return presentation;
	}

	public String getSmallPath() {
		return smallPath;
	}

	public String getMediumPath() {
		return mediumPath;
	}

	public String getBigPath() {
		return bigPath;
	}

	public int getValidityPhotoStatus() {
		return validityPhotoStatus;
	}

	public int getGrade() {
		return grade;
	}

	public String getCompanyName() {
		return companyName;
	}

	public String getShopName() {
		return shopName;
	}

	public boolean isApproveStatus() {
		return approveStatus;
	}

	public int getTotalMoney() {
		return totalMoney;
	}

	public int getTotalPoints() {
		return totalPoints;
	}

	public int[] getCareBusiness() {
		return careBusiness;
	}

	public double[] getAppGeo() {
		return appGeo;
	}

	public long getTimestamp() {
		return timestamp;
	}
}
