/*
 * Extends BaseFang with two fields and a constructor that fills a listing in one call, mostly
 * through inherited setters.
 */
package cn.gardalio.server.model;

public class UserSale extends BaseFang {
	private String propertyRights;// 产权
	/**
	 * Not a constructor parameter, so it stays null until setCustomerId is called.
	 */
	private String customerId;// 客户id

	public String getPropertyRights() {
		return propertyRights;
	}

	public void setPropertyRights(String propertyRights) {
		this.propertyRights = propertyRights;
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	/**
	 * Leaves every field at its default, for callers that fill the object through setters.
	 */
	public UserSale() {
	};

	/**
	 * Takes 25 positional arguments, runs super() first, then calls the base setters before
	 * setting propertyRights; adjacent Strings, or adjacent ints such as rooms, lobby and toilet,
	 * can be swapped without a compile error.
	 */
	public UserSale(String id, String city, String district, String hotArea,
			String xiaoqu, String address, int houseType, String square,
			Double price, int rooms, int lobby, int toilet, String louceng,
			String chaoxiang, String decoration, String era, String peitao,
			String title, String description, String contact, String mobile,
			int from, String source, long fetchDate, String propertyRights) {
		super();
		this.setId(id);
		this.setCity(city);
		this.setDistrict(district);
		this.setHotArea(hotArea);
		this.setXiaoqu(xiaoqu);
		this.setAddress(address);
		this.setHouseType(houseType);
		this.setSquare(square);
		this.setPrice(price);
		this.setRooms(rooms);
		this.setLobby(lobby);
		this.setToilet(toilet);
		this.setLouceng(louceng);
		this.setChaoxiang(chaoxiang);
		this.setDecoration(decoration);
		this.setEra(era);
		this.setPeitao(peitao);
		this.setTitle(title);
		this.setDescription(description);
		this.setContact(contact);
		this.setMobile(mobile);
		this.setFrom(from);
		this.setSource(source);
		this.setFetchDate(fetchDate);
		this.setPropertyRights(propertyRights);
	}

}
