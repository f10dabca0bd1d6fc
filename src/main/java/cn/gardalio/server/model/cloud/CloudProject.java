/*
 * Plain data holder for one project's sale, commission and cooperation settings. Every private
 * field is read and written only through its own getter and setter, with no validation, conversion
 * or derived values. There is no explicit constructor, so until a setter runs, numbers read as
 * zero, flags as false and strings as null.
 */
package cn.gardalio.server.model.cloud;

public class CloudProject {
	/**
	 * Two independent string identifiers; setting one never changes the other.
	 */
	private String id;
	private String projectId;
	/**
	 * Accepted as any int; no range is checked here.
	 */
	private int unitStyle;
	private String saleDescription;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getProjectId() {
		return projectId;
	}
	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}
	public int getUnitStyle() {
		return unitStyle;
	}
	public void setUnitStyle(int unitStyle) {
		this.unitStyle = unitStyle;
	}
	/**
	 * The bi and rent groups each pair a double High value with a rate and a rule kept as free
	 * text, so nothing in this class parses a rate string or relates it to the High value.
	 */
	private double biCommisionHigh;
	private String biCommisionRate;
	private String biCommisionRule;
	private double rentCommisionHigh;
	private String rentCommisionRate;
	private String rentCommisionRule;
	/**
	 * Day counts are plain ints; zero or negative values are stored as given.
	 */
	private int lookLockedDay;
	private int lockedDay;
	private int buyDay;
	private int dealDay;
	/**
	 * Rates are stored exactly as set, with no scaling between fractions and percentages.
	 */
	private double lookRate;
	private double saleRate;
	private double dealRate;
	public double getBiCommisionHigh() {
		return biCommisionHigh;
	}
	public void setBiCommisionHigh(double biCommisionHigh) {
		this.biCommisionHigh = biCommisionHigh;
	}
	public String getBiCommisionRate() {
		return biCommisionRate;
	}
	public void setBiCommisionRate(String biCommisionRate) {
		this.biCommisionRate = biCommisionRate;
	}
	public String getBiCommisionRule() {
		return biCommisionRule;
	}
	public void setBiCommisionRule(String biCommisionRule) {
		this.biCommisionRule = biCommisionRule;
	}
	public double getRentCommisionHigh() {
		return rentCommisionHigh;
	}
	public void setRentCommisionHigh(double rentCommisionHigh) {
		this.rentCommisionHigh = rentCommisionHigh;
	}
	public String getRentCommisionRate() {
		return rentCommisionRate;
	}
	public void setRentCommisionRate(String rentCommisionRate) {
		this.rentCommisionRate = rentCommisionRate;
	}
	public String getRentCommisionRule() {
		return rentCommisionRule;
	}
	public void setRentCommisionRule(String rentCommisionRule) {
		this.rentCommisionRule = rentCommisionRule;
	}
	
	public int getLookLockedDay() {
		return lookLockedDay;
	}
	public void setLookLockedDay(int lookLockedDay) {
		this.lookLockedDay = lookLockedDay;
	}
	public int getLockedDay() {
		return lockedDay;
	}
	public void setLockedDay(int lockedDay) {
		this.lockedDay = lockedDay;
	}
	public int getBuyDay() {
		return buyDay;
	}
	public void setBuyDay(int buyDay) {
		this.buyDay = buyDay;
	}
	public int getDealDay() {
		return dealDay;
	}
	public void setDealDay(int dealDay) {
		this.dealDay = dealDay;
	}
	public double getLookRate() {
		return lookRate;
	}
	public void setLookRate(double lookRate) {
		this.lookRate = lookRate;
	}
	public double getSaleRate() {
		return saleRate;
	}
	public void setSaleRate(double saleRate) {
		this.saleRate = saleRate;
	}
	public double getDealRate() {
		return dealRate;
	}
	public void setDealRate(double dealRate) {
		this.dealRate = dealRate;
	}
	public String getSaleDescription() {
		return saleDescription;
	}
	public void setSaleDescription(String saleDescription) {
		this.saleDescription = saleDescription;
	}
	
	/**
	 * Both flags are false until a setter changes them.
	 */
	private boolean commisionShow;
	private String cooperationRule;
	private boolean cooperationShow;
	
	/**
	 * The is-prefix on boolean getters follows the JavaBeans naming that property-based mappers
	 * rely on to find commisionShow and cooperationShow.
	 */
	public boolean isCommisionShow() {
		return commisionShow;
	}
	public void setCommisionShow(boolean commisionShow) {
		this.commisionShow = commisionShow;
	}
	public String getCooperationRule() {
		return cooperationRule;
	}
	public void setCooperationRule(String cooperationRule) {
		this.cooperationRule = cooperationRule;
	}
	public boolean isCooperationShow() {
		return cooperationShow;
	}
	public void setCooperationShow(boolean cooperationShow) {
		this.cooperationShow = cooperationShow;
	}
	
	
	
}
