/*
 * Adds shop-specific fields to BaseFang and offers a constructor that fills a shop listing in one
 * call, through the inherited setters and its own.
 */
package cn.gardalio.server.model;

public class Shop extends BaseFang {
	private String type;// 商铺类型
	private String historicalOperating;// 历史经营
	/**
	 * Primitive double, so an unset zhuanrangfei reads 0.0, unlike the inherited price, which the
	 * constructor takes as a nullable Double.
	 */
	private double zhuanrangfei;// 转让费
	private boolean sale;// 出售

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getHistoricalOperating() {
		return historicalOperating;
	}

	public void setHistoricalOperating(String historicalOperating) {
		this.historicalOperating = historicalOperating;
	}

	public double getZhuanrangfei() {
		return zhuanrangfei;
	}

	public void setZhuanrangfei(double zhuanrangfei) {
		this.zhuanrangfei = zhuanrangfei;
	}

	public boolean isSale() {
		return sale;
	}

	public void setSale(boolean sale) {
		this.sale = sale;
	}

	public Shop() {
	}

	/**
	 * Takes 19 positional arguments, many of them adjacent Strings, so swapping two still
	 * compiles; BaseFang fields without a parameter here keep whatever BaseFang gives them.
	 */
	public Shop(String id, String city, String district, String hotArea,
			String xiaoqu, String address, String square, Double price,
			String title, String description, String contact, String mobile,
			int from, String source, long fetchDate, String type,
			String historicalOperating, double zhuanrangfei, boolean sale) {
		super();
		this.setId(id);
		this.setCity(city);
		this.setDistrict(district);
		this.setHotArea(hotArea);
		this.setXiaoqu(xiaoqu);
		this.setAddress(address);
		this.setSquare(square);
		this.setPrice(price);
		this.setTitle(title);
		this.setDescription(description);
		this.setContact(contact);
		this.setMobile(mobile);
		this.setFrom(from);
		this.setSource(source);
		this.setFetchDate(fetchDate);
		this.setType(type);
		this.setHistoricalOperating(historicalOperating);
		this.setZhuanrangfei(zhuanrangfei);
		this.setSale(sale);
	}
}
