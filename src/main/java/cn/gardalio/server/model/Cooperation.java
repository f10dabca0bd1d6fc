/*
 * Mutable bean for one cooperation post: the posting user's id and optionally its User object,
 * location and coordinate fields, int codes for deal type, house type and sub-type, single and
 * low/high size and price values, contact and push data, and images. Setters store arguments as
 * given; the three label methods at the end turn the int codes into display strings.
 */
package cn.gardalio.server.model;

import java.util.List;
import java.util.Map;

public class Cooperation {
	private String id;
	/**
	 * userId and user are set separately; setUser does not update userId, so the two can disagree.
	 */
	private String userId;
	private User user;
	private String title;
	private String city;
	private String district;
	private String hotArea;
	private String xiaoqu;
	private String address;
	/**
	 * setZuobiao keeps the caller's array and getZuobiao returns that same array, so writes
	 * through either reference change this object.
	 */
	private double[] zuobiao;
	private int type;
	private int houseType;
	private int houseTypeType;
	private int rooms;
	/**
	 * square and its low/high bounds are ints, while price and its low/high bounds are doubles;
	 * nothing here orders low against high.
	 */
	private int square;
	private int lowSquare;
	private int highSquare;
	private double price;
	private double lowcPrice;
	private double highcPrice;
	private String priceUnit;
	private String description;
	private String contact;
	private String mobile;
	private String yongjin;
	/**
	 * official and validityDate are plain ints defaulting to 0, and this class gives their values
	 * no meaning.
	 */
	private int official;
	private int validityDate;
	private int sourceFrom;
	private String group_em_Id;
	/**
	 * images stores the caller's list of string maps directly, without a copy.
	 */
	private List<Map<String, String>> images;
	/**
	 * pushHistory holds a nested PushHistory object by reference and is null until set.
	 */
	private PushHistory pushHistory;
	private long fetchDate;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public User getUser() {
		return user;
	}
	public void setUser(User user) {
		this.user = user;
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
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public double[] getZuobiao() {
		return zuobiao;
	}
	public void setZuobiao(double[] zuobiao) {
		this.zuobiao = zuobiao;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getHouseType() {
		return houseType;
	}
	public void setHouseType(int houseType) {
		this.houseType = houseType;
	}
	public int getHouseTypeType() {
		return houseTypeType;
	}
	public void setHouseTypeType(int houseTypeType) {
		this.houseTypeType = houseTypeType;
	}
	public int getRooms() {
		return rooms;
	}
	public void setRooms(int rooms) {
		this.rooms = rooms;
	}
	public int getSquare() {
		return square;
	}
	public void setSquare(int square) {
		this.square = square;
	}
	public int getLowSquare() {
		return lowSquare;
	}
	public void setLowSquare(int lowSquare) {
		this.lowSquare = lowSquare;
	}
	public int getHighSquare() {
		return highSquare;
	}
	public void setHighSquare(int highSquare) {
		this.highSquare = highSquare;
	}
	public double getPrice() {
		return price;
	}
	public void setPrice(double price) {
		this.price = price;
	}
	public double getLowcPrice() {
		return lowcPrice;
	}
	public void setLowcPrice(double lowcPrice) {
		this.lowcPrice = lowcPrice;
	}
	public double getHighcPrice() {
		return highcPrice;
	}
	public void setHighcPrice(double highcPrice) {
		this.highcPrice = highcPrice;
	}
	public String getPriceUnit() {
		return priceUnit;
	}
	public void setPriceUnit(String priceUnit) {
		this.priceUnit = priceUnit;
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
	public int getOfficial() {
		return official;
	}
	public void setOfficial(int official) {
		this.official = official;
	}
	public int getValidityDate() {
		return validityDate;
	}
	public void setValidityDate(int validityDate) {
		this.validityDate = validityDate;
	}
	public void setSourceFrom(int sourceFrom) {
		this.sourceFrom = sourceFrom;
	}
	public String getGroup_em_Id() {
		return group_em_Id;
	}
	public void setGroup_em_Id(String group_em_Id) {
		this.group_em_Id = group_em_Id;
	}
	public List<Map<String, String>> getImages() {
		return images;
	}
	public void setImages(List<Map<String, String>> images) {
		this.images = images;
	}
	public PushHistory getPushHistory() {
		return pushHistory;
	}
	public void setPushHistory(PushHistory pushHistory) {
		this.pushHistory = pushHistory;
	}
	public long getFetchDate() {
		return fetchDate;
	}
	public void setFetchDate(long fetchDate) {
		this.fetchDate = fetchDate;
	}
	
	/**
	 * Labels of the type, houseType and houseTypeType codes, as PublishCooperationActivity sends
	 * them. An unknown code gives null.
	 */
	public String getTypeString() {
		// type 1 gives names[0], 求购, and type 5 gives 可租可售; the default 0 and anything above 5
		// take the null branch.
		String[] names = { "求购", "求租", "出售", "出租", "可租可售" };
		return type > 0 && type <= names.length ? names[type - 1] : null;
	}
	public String getHouseTypeString() {
		// Only four sparse codes are labelled: 3, 6, 7 and 8 match a case, and every other value,
		// including the default 0, falls through to null.
		switch (houseType) {
		case 3:
			return "住宅";
		case 6:
			return "商业";
		case 7:
			return "写字楼";
		case 8:
			return "其他";
		}
		return null;
	}
	public String getHouseTypeTypeStr() {
		String[] names = { "公寓", "板楼", "塔楼", "花园洋房", "独栋", "叠拼", "双拼", "联排", "企业独栋", "写字楼综合体", "综合体", "独立商铺", "底商", "厂房", "地块", "仓库" };
		// The table is offset by 11: houseTypeType 11 gives names[0], 公寓, 14 gives 花园洋房, and 26
		// gives names[15], 仓库; 10 or lower and 27 or higher return null.
		return houseTypeType >= 11 && houseTypeType < 11 + names.length ? names[houseTypeType - 11] : null;
	}
}
