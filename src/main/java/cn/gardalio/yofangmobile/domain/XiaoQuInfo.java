/*
 * Holds four String fields, _id, hotArea, district and xiaoqu, each with a plain getter and
 * setter; every field stays null until its setter is called.
 */
package cn.gardalio.yofangmobile.domain;

public class XiaoQuInfo {
	
	private String _id;	
	private String hotArea;
	private String district;
	private String xiaoqu;
	public String get_id() {
		return _id;
	}
	public String getHotArea() {
		return hotArea;
	}
	public String getDistrict() {
		return district;
	}
	public String getXiaoqu() {
		return xiaoqu;
	}
	public void set_id(String _id) {
		this._id = _id;
	}
	public void setHotArea(String hotArea) {
		this.hotArea = hotArea;
	}
	public void setDistrict(String district) {
		this.district = district;
	}
	public void setXiaoqu(String xiaoqu) {
		this.xiaoqu = xiaoqu;
	}
	
	

}
