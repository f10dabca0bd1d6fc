package cn.gardalio.yofangmobile.domain;

import cn.gardalio.server.model.Chuzu;
import cn.gardalio.server.model.Office;
import cn.gardalio.server.model.Project;
import cn.gardalio.server.model.Shop;
import cn.gardalio.server.model.UserSale;

/**
 * 
 * 收藏实体类
 * 
 * 
 */
public class CollectInfo {
	
	/**
	 * Kind codes 0 to 9, one per collected item type. Each value must stay distinct.
	 */
	public final static int HOUSE = 0;
	
	public final static int USERSALE = 1;
	
	
	public final static int CHUZU = 2;
	
	public final static int SHOP = 3;
	
	public final static int OFFICE = 4;
	
	public final static int  BUY = 5;
	
	public final static int QIUZU = 6;
	
	public final static int PROJECT = 7;
	public final static int COOPERATION = 8;
	public final static int DICTIONARY = 9;
	
	private int id;
	/**
	 * Expected to hold one of the codes above. Nothing here checks the range.
	 */
	private int target;
	/**
	 * A string key kept apart from the int id. Neither one is set from the other.
	 */
	private String targetId;
	private String attributes;
	/**
	 * Both upload fields default to 0 until set.
	 */
	private int uploadState;
	private long uploadTime;
	
	/**
	 * Each model reference is independent and starts null. Setting one never clears the others, so
	 * callers decide which ones are filled.
	 */
	private cn.gardalio.server.model.Cooperation cooperation;
	private Project project;
	
	private UserSale userSale;
	private Chuzu chuzu;
	private Office office;
	private Shop shop;
	
	
	
	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}
	/**
	 * @return the target
	 */
	public int getTarget() {
		return target;
	}
	/**
	 * @param target the target to set
	 */
	public void setTarget(int target) {
		this.target = target;
	}
	/**
	 * @return the targetId
	 */
	public String getTargetId() {
		return targetId;
	}
	/**
	 * @param targetId the targetId to set
	 */
	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}
	/**
	 * @return the attributes
	 */
	public String getAttributes() {
		return attributes;
	}
	/**
	 * @param attributes the attributes to set
	 */
	public void setAttributes(String attributes) {
		this.attributes = attributes;
	}
	/**
	 * @return the uploadState
	 */
	public int getUploadState() {
		return uploadState;
	}
	/**
	 * @param uploadState the uploadState to set
	 */
	public void setUploadState(int uploadState) {
		this.uploadState = uploadState;
	}
	/**
	 * @return the uploadTime
	 */
	public long getUploadTime() {
		return uploadTime;
	}
	/**
	 * @param uploadTime the uploadTime to set
	 */
	public void setUploadTime(long uploadTime) {
		this.uploadTime = uploadTime;
	}
	/**
	 * @return the project
	 */
	public Project getProject() {
		return project;
	}
	/**
	 * @param project the project to set
	 */
	public void setProject(Project project) {
		this.project = project;
	}
	public cn.gardalio.server.model.Cooperation getCooperation() {
		return cooperation;
	}
	public UserSale getUserSale() {
		return userSale;
	}
	public Chuzu getChuzu() {
		return chuzu;
	}
	public Office getOffice() {
		return office;
	}
	public Shop getShop() {
		return shop;
	}
	public void setUserSale(UserSale userSale) {
		this.userSale = userSale;
	}
	public void setChuzu(Chuzu chuzu) {
		this.chuzu = chuzu;
	}
	public void setOffice(Office office) {
		this.office = office;
	}
	public void setShop(Shop shop) {
		this.shop = shop;
	}
	public void setCooperation(cn.gardalio.server.model.Cooperation cooperation) {
		this.cooperation = cooperation;
	}
	
}
