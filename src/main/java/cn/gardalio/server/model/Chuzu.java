/*
 * Holds one rental listing: the shared listing fields come from BaseFang and are filled through
 * its setters, while this class adds a share value and a payment type, both kept as plain strings.
 */
package cn.gardalio.server.model;

public class Chuzu extends BaseFang {
	private String isShare;
	private String payType;
	
	public String getIsShare() {
		return isShare;
	}
	public void setIsShare(String isShare) {
		this.isShare = isShare;
	}
	public String getPayType() {
		return payType;
	}
	public void setPayType(String payType) {
		this.payType = payType;
	}
	
	/**
	 * The no-argument constructor sets nothing, so isShare and payType stay null until their
	 * setters are called.
	 */
	public Chuzu(){
		
	}
	/**
	 * Passes all 26 arguments on in parameter order: 24 go to inherited BaseFang setters and the
	 * last two go to this class's own setters.
	 */
	public Chuzu(String id, String city, String district, String hotArea,
			String xiaoqu, String address, int houseType, String square,
			Double price, int rooms, int lobby, int toilet, String louceng,
			String chaoxiang, String decoration, String era, String peitao,
			String title, String description, String contact, String mobile,
			int from, String source, long fetchDate, String isShare,
			String payType) {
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
		this.setIsShare(isShare);
		this.setPayType(payType);
	}
}
