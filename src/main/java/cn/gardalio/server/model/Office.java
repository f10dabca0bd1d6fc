/*
 * Holds one office listing built on the shared BaseFang fields, and adds a type string and a sale
 * flag.
 */
package cn.gardalio.server.model;

public class Office extends BaseFang {
	private String type;
	private boolean sale;

	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public boolean isSale() {
		return sale;
	}
	public void setSale(boolean sale) {
		this.sale = sale;
	}
	/**
	 * Leaves type null and sale false until they are set.
	 */
	public Office(){
		
	}
	
	/**
	 * Passes 18 of its 20 arguments to BaseFang setters and the last two to its own setters.
	 * Unlike Chuzu, it takes no house type, room counts, orientation or era, so this constructor
	 * does not set those inherited fields.
	 */
	public Office(String id, String city, String district, String hotArea,
			String xiaoqu, String address, String square, Double price,
			String louceng, String decoration, String peitao, String title,
			String description, String contact, String mobile, int from,
			String source, long fetchDate, String type, boolean sale) {
		super();
		this.setId(id);
		this.setCity(city);
		this.setDistrict(district);
		this.setHotArea(hotArea);
		this.setXiaoqu(xiaoqu);
		this.setAddress(address);
		this.setSquare(square);
		this.setPrice(price);
		this.setLouceng(louceng);
		this.setDecoration(decoration);
		this.setPeitao(peitao);
		this.setTitle(title);
		this.setDescription(description);
		this.setContact(contact);
		this.setMobile(mobile);
		this.setFrom(from);
		this.setSource(source);
		this.setFetchDate(fetchDate);
		this.setType(type);
		this.setSale(sale);
	}
}
