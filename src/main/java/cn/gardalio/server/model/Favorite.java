/*
 * Records that a user saved one item, naming it by a type code and an id, with a title, a looked
 * flag and a creation time. The type code tells which kind of item targetId refers to. The object
 * can also carry the loaded item itself in one of several typed slots, but nothing here ties the
 * filled slot to the code, so readers check target before choosing a getter.
 */
package cn.gardalio.server.model;

public class Favorite {
	/**
	 * The codes run from 1 to 9 and none is 0, so a Favorite whose target was never set keeps the
	 * default 0 and matches none of them.
	 */
	public static final int TARGET_USERSALE = 1;
	public static final int TARGET_CHUZU = 2;
	public static final int TARGET_SHOP = 3;
	public static final int TARGET_OFFICE = 4;
	public static final int TARGET_PURCHASE = 5;
	public static final int TARGET_QIUZU = 6;
	public static final int TARGET_PROJECT = 7;
	public static final int TARGET_COOPERATION = 8;
	public static final int TARGET_HOUSE = 9;
	
	private String id;
	private String userId;
	// 收藏对象类型，取值为 TARGET_* 常量
	private int target;
	private String targetId;
	private String title;
	private boolean looked;
	/**
	 * Unlike the string dates in the other models here, the creation time is kept only as a long,
	 * and it is 0 until set.
	 */
	private long createDate;
	/**
	 * Each typed slot starts as null, and setting one does not clear the others, so more than one
	 * can be non-null at the same time.
	 */
	private Project project;
	private Cooperation cooperation;
	private Chuzu chuzu;
	private Shop shop;
	private Office office;
	private UserSale usersale;
	private Loupan loupan;
	private MemberSale memberSale;
	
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
	public int getTarget() {
		return target;
	}
	public void setTarget(int target) {
		this.target = target;
	}
	public String getTargetId() {
		return targetId;
	}
	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public boolean isLooked() {
		return looked;
	}
	public void setLooked(boolean looked) {
		this.looked = looked;
	}
	public long getCreateDate() {
		return createDate;
	}
	public void setCreateDate(long createDate) {
		this.createDate = createDate;
	}
	public Project getProject() {
		return project;
	}
	public void setProject(Project project) {
		this.project = project;
	}
	public Cooperation getCooperation() {
		return cooperation;
	}
	public void setCooperation(Cooperation cooperation) {
		this.cooperation = cooperation;
	}
	public Chuzu getChuzu() {
		return chuzu;
	}
	public void setChuzu(Chuzu chuzu) {
		this.chuzu = chuzu;
	}
	public Shop getShop() {
		return shop;
	}
	public void setShop(Shop shop) {
		this.shop = shop;
	}
	public Office getOffice() {
		return office;
	}
	public void setOffice(Office office) {
		this.office = office;
	}
	public UserSale getUsersale() {
		return usersale;
	}
	public void setUsersale(UserSale usersale) {
		this.usersale = usersale;
	}
	public Loupan getLoupan() {
		return loupan;
	}
	public void setLoupan(Loupan loupan) {
		this.loupan = loupan;
	}
	public MemberSale getMemberSale() {
		return memberSale;
	}
	public void setMemberSale(MemberSale memberSale) {
		this.memberSale = memberSale;
	}
	
}
