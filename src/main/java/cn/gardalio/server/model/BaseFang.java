/*
 * Mutable base bean for listing records: location strings, an int house type code, size, price and
 * room counts, text and contact fields, and fetch metadata, with setters that store each value
 * unchanged. The one derived value is toStringHouseType, which turns the int code into a label.
 */
package cn.gardalio.server.model;

/**
 * Fields shared by the listing models Chuzu, Office, Shop and UserSale.
 */
public class BaseFang {
	private String id;
	private String city;
	private String district;
	private String hotArea;
	private String xiaoqu;
	private String address;
	/**
	 * houseType defaults to 0, which toStringHouseType treats as unknown.
	 */
	private int houseType;
	/**
	 * square is kept as a String, so this class does no numeric parsing or checking of it.
	 */
	private String square;
	/**
	 * price is a boxed Double and may be null; unboxing a null from getPrice into a double throws
	 * NullPointerException.
	 */
	private Double price;
	/**
	 * rooms, lobby and toilet are separate int counts that start at 0, and nothing bounds them.
	 */
	private int rooms;
	private int lobby;
	private int toilet;
	private String louceng;
	private String chaoxiang;
	private String decoration;
	private String era;
	private String peitao;
	private String title;
	private String description;
	private String contact;
	private String mobile;
	private int from;
	private String source;
	/**
	 * fetchDate stays 0 until setFetchDate is called, and no conversion is applied to it here.
	 */
	private long fetchDate;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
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
	public int getHouseType() {
		return houseType;
	}
	public void setHouseType(int houseType) {
		this.houseType = houseType;
	}
	public String getSquare() {
		return square;
	}
	public void setSquare(String square) {
		this.square = square;
	}
	public Double getPrice() {
		return price;
	}
	public void setPrice(Double price) {
		this.price = price;
	}
	public int getRooms() {
		return rooms;
	}
	public void setRooms(int rooms) {
		this.rooms = rooms;
	}
	public int getLobby() {
		return lobby;
	}
	public void setLobby(int lobby) {
		this.lobby = lobby;
	}
	public int getToilet() {
		return toilet;
	}
	public void setToilet(int toilet) {
		this.toilet = toilet;
	}
	public String getLouceng() {
		return louceng;
	}
	public void setLouceng(String louceng) {
		this.louceng = louceng;
	}
	public String getChaoxiang() {
		return chaoxiang;
	}
	public void setChaoxiang(String chaoxiang) {
		this.chaoxiang = chaoxiang;
	}
	public String getDecoration() {
		return decoration;
	}
	public void setDecoration(String decoration) {
		this.decoration = decoration;
	}
	public void setEra(String era) {
		this.era = era;
	}
	public void setPeitao(String peitao) {
		this.peitao = peitao;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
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
	public int getFrom() {
		return from;
	}
	public void setFrom(int from) {
		this.from = from;
	}
	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public long getFetchDate() {
		return fetchDate;
	}
	public void setFetchDate(long fetchDate) {
		this.fetchDate = fetchDate;
	}
	
	/**
	 * Label of the houseType code, with the codes the house forms send (1 地下室 ... 11 车库). An
	 * unknown code gives an empty string.
	 */
	public String toStringHouseType() {
		// Codes are 1-based: houseType 3 reads names[2], 普通住宅, and 11 reads the last entry; 0,
		// negatives and 12 or more fail the range test, so the array is never indexed out of
		// bounds.
		String[] names = { "地下室", "四合院", "普通住宅", "公寓", "别墅", "商铺", "商住两用", "其他", "写字楼", "厂房", "车库" };
		return houseType > 0 && houseType <= names.length ? names[houseType - 1] : "";
	}
}
