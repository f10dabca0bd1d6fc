/*
 * Wraps one pushed house record together with the time it was fetched. Each convenience
 * constructor fills exactly one of the four payload fields plus fetchDate, leaving the other
 * payloads null, objectId null and target 0. The setters can still fill several payloads at once,
 * so readers find the kind by checking which payload is non-null.
 */
package cn.gardalio.server.model;

public class PushHouseMessage {
	private String objectId;
	private int target;
	private Chuzu chuzu;
	private long fetchDate;
	private Office office;
	private Shop shop;
	private UserSale usersale;

	public UserSale getUsersale() {
		return usersale;
	}

	public void setUsersale(UserSale usersale) {
		this.usersale = usersale;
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

	public long getFetchDate() {
		return fetchDate;
	}

	public void setFetchDate(long fetchDate) {
		this.fetchDate = fetchDate;
	}

	public PushHouseMessage() {
	};

	/**
	 * The constructor is chosen by the argument's static type; a bare null literal makes the call
	 * ambiguous and needs a cast.
	 */
	public PushHouseMessage(UserSale usersale, long fetchDate) {
		this.usersale = usersale;
		this.fetchDate = fetchDate;
	}
	public PushHouseMessage(Chuzu chuzu, long fetchDate) {
		this.chuzu = chuzu;
		this.fetchDate = fetchDate;
	}

	public PushHouseMessage(Shop shop, long fetchDate) {
		this.shop = shop;
		this.fetchDate = fetchDate;
	}

	public PushHouseMessage(Office office, long fetchDate) {
		this.office = office;
		this.fetchDate = fetchDate;
	}

	public int getTarget() {
		return target;
	}

	public void setTarget(int target) {
		this.target = target;
	}

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

}
