/*
 * Describes a housing development. It holds the location, name, type, price text, developer and
 * its phone list, property-management details, coordinates, image lists, a free-form attribute map
 * and an update time. Unlike the listing classes, it does not extend BaseFang and assigns its
 * fields directly. Lists, maps and the coordinate array are stored and returned by reference, so a
 * caller that changes one after passing it in also changes this object.
 */
package cn.gardalio.server.model;

import java.util.List;
import java.util.Map;

public class Loupan {
	private String id;
	private String city;
	private String district;
	private String hotArea;
	private String name;
	private String type;
	private String address;
	/**
	 * Price is free text here rather than the Double used by the listing constructors, so it must
	 * be parsed before it can be compared as a number.
	 */
	private String price;
	private String developer;
	private List<String> depMobiles;
	private String pmCompany;
	private String pmType;
	private String pmMobile;
	private String pmFee;
	/**
	 * The coordinates are a bare double array whose length and order are not checked, and the
	 * array is shared with whoever set it.
	 */
	private double[] zuobiao;
	/**
	 * Each image entry is a string-to-string map whose keys are chosen by the code that fills it,
	 * not fixed here.
	 */
	private List<Map<String, String>> huxingImgs;
	private List<Map<String, String>> xiaoguoImgs;
	private String description;
	/**
	 * Values may be of any type, so a reader must cast each entry, and a lookup of a missing key
	 * usually yields null.
	 */
	private Map<String, Object> attribute;
	/**
	 * The update time is kept only as a long and is 0 when the bean is built without it.
	 */
	private long updateTime;
	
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
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getDeveloper() {
		return developer;
	}
	public void setDeveloper(String developer) {
		this.developer = developer;
	}
	public List<String> getDepMobiles() {
		return depMobiles;
	}
	public void setDepMobiles(List<String> depMobiles) {
		this.depMobiles = depMobiles;
	}
	public String getPmCompany() {
		return pmCompany;
	}
	public void setPmCompany(String pmCompany) {
		this.pmCompany = pmCompany;
	}
	public String getPmType() {
		return pmType;
	}
	public void setPmType(String pmType) {
		this.pmType = pmType;
	}
	public String getPmMobile() {
		return pmMobile;
	}
	public void setPmMobile(String pmMobile) {
		this.pmMobile = pmMobile;
	}
	public String getPmFee() {
		return pmFee;
	}
	public void setPmFee(String pmFee) {
		this.pmFee = pmFee;
	}
	public double[] getZuobiao() {
		return zuobiao;
	}
	public void setZuobiao(double[] zuobiao) {
		this.zuobiao = zuobiao;
	}
	public List<Map<String, String>> getHuxingImgs() {
		return huxingImgs;
	}
	public void setHuxingImgs(List<Map<String, String>> huxingImgs) {
		this.huxingImgs = huxingImgs;
	}
	public List<Map<String, String>> getXiaoguoImgs() {
		return xiaoguoImgs;
	}
	public void setXiaoguoImgs(List<Map<String, String>> xiaoguoImgs) {
		this.xiaoguoImgs = xiaoguoImgs;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public Map<String, Object> getAttribute() {
		return attribute;
	}
	public void setAttribute(Map<String, Object> attribute) {
		this.attribute = attribute;
	}
	public long getUpdateTime() {
		return updateTime;
	}
	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}
	
	/**
	 * Leaves every reference field null and updateTime at 0, so the setters must be used
	 * afterwards to fill the bean.
	 */
	public Loupan(){
		
	}
	/**
	 * Assigns all 20 arguments straight to fields in parameter order, with no copying and no null
	 * check, so the lists, maps and array passed in stay shared with the caller.
	 */
	public Loupan(String id, String city, String district, String hotArea,
			String name, String type, String address, String price,
			String developer, List<String> depMobiles, String pmCompany,
			String pmType, String pmMobile, String pmFee, double[] zuobiao,
			List<Map<String, String>> huxingImgs,
			List<Map<String, String>> xiaoguoImgs, String description,
			Map<String, Object> attribute, long updateTime) {
		// super() here only calls Object's constructor and does nothing beyond the implicit call.
		super();
		this.id = id;
		this.city = city;
		this.district = district;
		this.hotArea = hotArea;
		this.name = name;
		this.type = type;
		this.address = address;
		this.price = price;
		this.developer = developer;
		this.depMobiles = depMobiles;
		this.pmCompany = pmCompany;
		this.pmType = pmType;
		this.pmMobile = pmMobile;
		this.pmFee = pmFee;
		this.zuobiao = zuobiao;
		this.huxingImgs = huxingImgs;
		this.xiaoguoImgs = xiaoguoImgs;
		this.description = description;
		this.attribute = attribute;
		this.updateTime = updateTime;
	}
}
