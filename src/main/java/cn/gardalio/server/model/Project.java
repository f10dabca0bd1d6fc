/*
 * Plain mutable record for one project listing. Every field has a getter that returns it and a
 * setter that assigns it directly, with no validation, conversion, copying or derived values, so
 * there is no required call order and no rule linking any two fields. A new instance starts with
 * null in every object field, zero in every numeric primitive and false in both booleans, so
 * readers must treat those as unset. Lists, maps and the coordinate array are held by reference,
 * so whoever passed one in and anyone reading it through a getter share the same object.
 */
package cn.gardalio.server.model;

import java.util.List;
import java.util.Map;

public class Project {
	/**
	 * String key kept apart from the numeric index below; the class never sets or compares one
	 * from the other.
	 */
	private String id;
	/**
	 * Primitive long, so an instance whose index was never set reports 0, not null.
	 */
	private long index;// 楼盘id
	private String name;// 楼盘名字
	/**
	 * biecheng, quanpin and jianpin are free strings with no link to name; setting name does not
	 * fill them.
	 */
	private String biecheng;
	private String quanpin;
	private String jianpin;
	private String address;// 楼盘地址
	private String city;// 楼盘城市
	private String district;// 楼盘区域
	private String hotarea;// 楼盘商圈
	/**
	 * Holds the caller's list, not a copy; null until setYetai is called.
	 */
	private List<String> yetai;// 楼盘业态

	/**
	 * Stored as a bare int code with no range check; an unset value reads as 0.
	 */
	private int nature; // 楼盘性质

	// 租售类型
	private int rentSaleType;// 租售类型
	/**
	 * Boxed Double, so a missing price can be null, which is distinct from 0.0; unboxing a null
	 * into a double throws NullPointerException, so callers doing arithmetic must check first.
	 */
	private Double rentPriceLow;
	/**
	 * Low, high and average are set independently, and nothing here checks that low <= high or
	 * that average lies between them; for example, low 80.0 with high 50.0 is stored as given.
	 */
	private Double rentPriceHigh;
	private Double rentPriceAverage;
	/**
	 * Sale prices follow the same rules as the rent prices above: nullable, unordered, and not
	 * tied to rentSaleType by any code here.
	 */
	private Double salePriceLow;
	private Double salePriceHigh;
	private Double salePriceAverage;

	/**
	 * Dates are kept as raw strings; nothing parses them or checks a format, so any text is
	 * accepted.
	 */
	private String opendate;// 开盘时间
	private String propertyadd;// 物业地址
	/**
	 * Kept as text rather than a number, so any units or ranges written in the value pass through
	 * unchanged.
	 */
	private String propertyfee;// 物业费
	/**
	 * Same raw-string handling as opendate.
	 */
	private String submitdate;// 入库时间

	// 开发商
	private String developers;// 开发商
	private String salesaddress;// 售楼部地址
	private String introduction;// 项目概述
	private String advantage;// 项目优势

	// 项目亮点
	private List<String> featurestab;// 楼盘特点
	/**
	 * Phone number stays a free string with no format check.
	 */
	private String tel;// 楼盘电话
	/**
	 * Bare int code like nature; an unset value reads as 0.
	 */
	private int agentmode;// 代理模式
	private String cooperationType;// 合作类型

	// 图
	private double[] baidu;// 楼盘地址经度纬度
	/**
	 * Each picture group from here to yangban is a list of string-keyed maps whose keys this class
	 * does not define; an unset group is null, not an empty list.
	 */
	private List<Map<String, String>> xuanchuan;// 宣传图
	private List<Map<String, String>> xiaoguo;// 效果图
	private List<Map<String, String>> huxing;// 户型图
	private List<Map<String, String>> jiaotong;// 交通图
	private List<Map<String, String>> shijing;// 实景图
	private List<Map<String, String>> waijing;// 外景图
	private List<Map<String, String>> peitao;// 配套图
	private List<Map<String, String>> xianchang;// 现场图
	private List<Map<String, String>> yangban;// 样板图

	// 补充信息
	private String commission;// 佣金
	/**
	 * From here on, measures such as volume_rate, greening_rate, floor and covers are strings, so
	 * callers must parse them before comparing or sorting.
	 */
	private String construct_cag;// 建筑类别 （住宅，商户 写字楼）
	private String link_location;// 地理位置
	private String volume_rate;// 容积率
	private String permit;// 四证号
	private String traffic;// 交通指南
	private String decoration;// 装修情况
	private String greening_rate;// 绿化率
	private String propertycompany;// 物业公司
	private String supporting;// 配套信息
	private String building_renovation;// 实体装修情况
	private String floor;// 层高
	private String parking;// 停车位（数量/配比）
	private String project_description;// 项目描述
	private String covers;// 占地面积
	private String square;// 建筑面积
	private String completion;// 完成时间
	private String agent;// 销售代理
	private String investors;// 投资商
	private String bank;// 银行
	private String speed;
	private String property_right;// 产权
	private String households;// 项目户数
	/**
	 * Defaults to false; the discount text, time and counts below are kept even when this is
	 * false, since no setter clears them.
	 */
	private boolean discount;// 是否打折
	private String discountKouHao;// 打折口号
	private String discountTime;// 打折时间
	/**
	 * Counts are plain ints with no guard against negative values or overflow; callers do any
	 * incrementing.
	 */
	private int discountFocus;// 打折楼盘被关注数量
	private int discountParticipate;// 打折楼盘参与数量

	private String userId;// 发布人id
	private String realName;// 发布人姓名
	private String photoSmallPath;// 发布人头像小图路径
	private String photoMediumPath;// 发布人头像中图路径
	private String photoBigPath;// 发布人头像大图路径
	/**
	 * Defaults to false, so a listing reads as not bookable unless this is set.
	 */
	private boolean canAppointment;// 是否可以预约

	/**
	 * Plain string id; nothing here checks it against any group.
	 */
	private String group_em_Id;// 楼盘群组id
	private String projectLeader;// 楼盘负责人
	/**
	 * Separate from commission; setting either one leaves the other unchanged.
	 */
	private String commissionString;

	/**
	 * Defaults to 0; nothing here keeps it in step with discountFocus or any other count.
	 */
	private int foucusNumer;// 关注数
	private int customerNumber;// 我推荐的客户数

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public long getIndex() {
		return index;
	}

	public void setIndex(long index) {
		this.index = index;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBiecheng() {
		return biecheng;
	}

	public void setBiecheng(String biecheng) {
		this.biecheng = biecheng;
	}

	public String getQuanpin() {
		return quanpin;
	}

	public void setQuanpin(String quanpin) {
		this.quanpin = quanpin;
	}

	public String getJianpin() {
		return jianpin;
	}

	public void setJianpin(String jianpin) {
		this.jianpin = jianpin;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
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

	public String getHotarea() {
		return hotarea;
	}

	public void setHotarea(String hotarea) {
		this.hotarea = hotarea;
	}

	public List<String> getYetai() {
		return yetai;
	}

	/**
	 * Stores the reference as given; passing null returns the list to its unset state.
	 */
	public void setYetai(List<String> yetai) {
		this.yetai = yetai;
	}

	public int getNature() {
		return nature;
	}

	public void setNature(int nature) {
		this.nature = nature;
	}

	public int getRentSaleType() {
		return rentSaleType;
	}

	public void setRentSaleType(int rentSaleType) {
		this.rentSaleType = rentSaleType;
	}

	public Double getRentPriceLow() {
		return rentPriceLow;
	}

	/**
	 * Accepts null, which marks the low rent price as unknown.
	 */
	public void setRentPriceLow(Double rentPriceLow) {
		this.rentPriceLow = rentPriceLow;
	}

	public Double getRentPriceHigh() {
		return rentPriceHigh;
	}

	public void setRentPriceHigh(Double rentPriceHigh) {
		this.rentPriceHigh = rentPriceHigh;
	}

	public Double getRentPriceAverage() {
		return rentPriceAverage;
	}

	public void setRentPriceAverage(Double rentPriceAverage) {
		this.rentPriceAverage = rentPriceAverage;
	}

	public Double getSalePriceLow() {
		return salePriceLow;
	}

	public void setSalePriceLow(Double salePriceLow) {
		this.salePriceLow = salePriceLow;
	}

	public Double getSalePriceHigh() {
		return salePriceHigh;
	}

	public void setSalePriceHigh(Double salePriceHigh) {
		this.salePriceHigh = salePriceHigh;
	}

	public Double getSalePriceAverage() {
		return salePriceAverage;
	}

	public void setSalePriceAverage(Double salePriceAverage) {
		this.salePriceAverage = salePriceAverage;
	}

	public String getOpendate() {
		return opendate;
	}

	public void setOpendate(String opendate) {
		this.opendate = opendate;
	}

	public String getPropertyadd() {
		return propertyadd;
	}

	public void setPropertyadd(String propertyadd) {
		this.propertyadd = propertyadd;
	}

	public String getPropertyfee() {
		return propertyfee;
	}

	public void setPropertyfee(String propertyfee) {
		this.propertyfee = propertyfee;
	}

	public String getSubmitdate() {
		return submitdate;
	}

	public void setSubmitdate(String submitdate) {
		this.submitdate = submitdate;
	}

	public String getDevelopers() {
		return developers;
	}

	public void setDevelopers(String developers) {
		this.developers = developers;
	}

	public String getSalesaddress() {
		return salesaddress;
	}

	public void setSalesaddress(String salesaddress) {
		this.salesaddress = salesaddress;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getAdvantage() {
		return advantage;
	}

	public void setAdvantage(String advantage) {
		this.advantage = advantage;
	}

	public List<String> getFeaturestab() {
		return featurestab;
	}

	public void setFeaturestab(List<String> featurestab) {
		this.featurestab = featurestab;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public int getAgentmode() {
		return agentmode;
	}

	public void setAgentmode(int agentmode) {
		this.agentmode = agentmode;
	}

	public String getCooperationType() {
		return cooperationType;
	}

	public void setCooperationType(String cooperationType) {
		this.cooperationType = cooperationType;
	}

	/**
	 * Returns the stored array itself, so writing into it changes this instance; its length is
	 * never checked here.
	 */
	public double[] getBaidu() {
		return baidu;
	}

	/**
	 * Takes any array, including null or one of any length; nothing checks that it holds exactly
	 * two values.
	 */
	public void setBaidu(double[] baidu) {
		this.baidu = baidu;
	}

	/**
	 * Returns the live list, so adding or removing entries changes the stored group.
	 */
	public List<Map<String, String>> getXuanchuan() {
		return xuanchuan;
	}

	public void setXuanchuan(List<Map<String, String>> xuanchuan) {
		this.xuanchuan = xuanchuan;
	}

	public List<Map<String, String>> getXiaoguo() {
		return xiaoguo;
	}

	public void setXiaoguo(List<Map<String, String>> xiaoguo) {
		this.xiaoguo = xiaoguo;
	}

	public List<Map<String, String>> getHuxing() {
		return huxing;
	}

	public void setHuxing(List<Map<String, String>> huxing) {
		this.huxing = huxing;
	}

	public List<Map<String, String>> getJiaotong() {
		return jiaotong;
	}

	public void setJiaotong(List<Map<String, String>> jiaotong) {
		this.jiaotong = jiaotong;
	}

	public List<Map<String, String>> getShijing() {
		return shijing;
	}

	public void setShijing(List<Map<String, String>> shijing) {
		this.shijing = shijing;
	}

	public List<Map<String, String>> getWaijing() {
		return waijing;
	}

	public void setWaijing(List<Map<String, String>> waijing) {
		this.waijing = waijing;
	}

	public List<Map<String, String>> getPeitao() {
		return peitao;
	}

	public void setPeitao(List<Map<String, String>> peitao) {
		this.peitao = peitao;
	}

	public List<Map<String, String>> getXianchang() {
		return xianchang;
	}

	public void setXianchang(List<Map<String, String>> xianchang) {
		this.xianchang = xianchang;
	}

	public List<Map<String, String>> getYangban() {
		return yangban;
	}

	public void setYangban(List<Map<String, String>> yangban) {
		this.yangban = yangban;
	}

	public String getCommission() {
		return commission;
	}

	public void setCommission(String commission) {
		this.commission = commission;
	}

	/**
	 * JavaBeans introspection derives the property name construct_cag from this getter, so
	 * underscores in these names carry over into property names.
	 */
	public String getConstruct_cag() {
		return construct_cag;
	}

	public void setConstruct_cag(String construct_cag) {
		this.construct_cag = construct_cag;
	}

	public String getLink_location() {
		return link_location;
	}

	public void setLink_location(String link_location) {
		this.link_location = link_location;
	}

	public String getVolume_rate() {
		return volume_rate;
	}

	public void setVolume_rate(String volume_rate) {
		this.volume_rate = volume_rate;
	}

	public String getPermit() {
		return permit;
	}

	public void setPermit(String permit) {
		this.permit = permit;
	}

	public String getTraffic() {
		return traffic;
	}

	public void setTraffic(String traffic) {
		this.traffic = traffic;
	}

	public String getDecoration() {
		return decoration;
	}

	public void setDecoration(String decoration) {
		this.decoration = decoration;
	}

	public String getGreening_rate() {
		return greening_rate;
	}

	public void setGreening_rate(String greening_rate) {
		this.greening_rate = greening_rate;
	}

	public String getPropertycompany() {
		return propertycompany;
	}

	public void setPropertycompany(String propertycompany) {
		this.propertycompany = propertycompany;
	}

	public String getSupporting() {
		return supporting;
	}

	public void setSupporting(String supporting) {
		this.supporting = supporting;
	}

	public String getBuilding_renovation() {
		return building_renovation;
	}

	public void setBuilding_renovation(String building_renovation) {
		this.building_renovation = building_renovation;
	}

	public String getFloor() {
		return floor;
	}

	public void setFloor(String floor) {
		this.floor = floor;
	}

	public String getParking() {
		return parking;
	}

	public void setParking(String parking) {
		this.parking = parking;
	}

	public String getProject_description() {
		return project_description;
	}

	public void setProject_description(String project_description) {
		this.project_description = project_description;
	}

	public String getCovers() {
		return covers;
	}

	public void setCovers(String covers) {
		this.covers = covers;
	}

	public String getSquare() {
		return square;
	}

	public void setSquare(String square) {
		this.square = square;
	}

	public String getCompletion() {
		return completion;
	}

	public void setCompletion(String completion) {
		this.completion = completion;
	}

	public String getAgent() {
		return agent;
	}

	public void setAgent(String agent) {
		this.agent = agent;
	}

	public String getInvestors() {
		return investors;
	}

	public void setInvestors(String investors) {
		this.investors = investors;
	}

	public String getBank() {
		return bank;
	}

	public void setBank(String bank) {
		this.bank = bank;
	}

	public String getSpeed() {
		return speed;
	}

	public void setSpeed(String speed) {
		this.speed = speed;
	}

	public String getProperty_right() {
		return property_right;
	}

	public void setProperty_right(String property_right) {
		this.property_right = property_right;
	}

	public String getHouseholds() {
		return households;
	}

	public void setHouseholds(String households) {
		this.households = households;
	}

	/**
	 * Uses the is prefix allowed for primitive boolean getters, so the bean property is discount.
	 */
	public boolean isDiscount() {
		return discount;
	}

	public void setDiscount(boolean discount) {
		this.discount = discount;
	}

	public String getDiscountKouHao() {
		return discountKouHao;
	}

	public void setDiscountKouHao(String discountKouHao) {
		this.discountKouHao = discountKouHao;
	}

	public String getDiscountTime() {
		return discountTime;
	}

	public void setDiscountTime(String discountTime) {
		this.discountTime = discountTime;
	}

	public int getDiscountFocus() {
		return discountFocus;
	}

	public void setDiscountFocus(int discountFocus) {
		this.discountFocus = discountFocus;
	}

	public int getDiscountParticipate() {
		return discountParticipate;
	}

	public void setDiscountParticipate(int discountParticipate) {
		this.discountParticipate = discountParticipate;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getPhotoSmallPath() {
		return photoSmallPath;
	}

	public void setPhotoSmallPath(String photoSmallPath) {
		this.photoSmallPath = photoSmallPath;
	}

	public String getPhotoMediumPath() {
		return photoMediumPath;
	}

	public void setPhotoMediumPath(String photoMediumPath) {
		this.photoMediumPath = photoMediumPath;
	}

	public String getPhotoBigPath() {
		return photoBigPath;
	}

	public void setPhotoBigPath(String photoBigPath) {
		this.photoBigPath = photoBigPath;
	}

	/**
	 * Same is-prefix rule, giving the bean property canAppointment.
	 */
	public boolean isCanAppointment() {
		return canAppointment;
	}

	public void setCanAppointment(boolean canAppointment) {
		this.canAppointment = canAppointment;
	}

	/**
	 * Introspection keeps the mixed case, giving the property name group_em_Id.
	 */
	public String getGroup_em_Id() {
		return group_em_Id;
	}

	public void setGroup_em_Id(String group_em_Id) {
		this.group_em_Id = group_em_Id;
	}

	/**
	 * The property name follows the getter as foucusNumer, matching the field's spelling.
	 */
	public int getFoucusNumer() {
		return foucusNumer;
	}

	public void setFoucusNumer(int foucusNumer) {
		this.foucusNumer = foucusNumer;
	}

	public int getCustomerNumber() {
		return customerNumber;
	}

	public void setCustomerNumber(int customerNumber) {
		this.customerNumber = customerNumber;
	}

	public String getProjectLeader() {
		return projectLeader;
	}

	public void setProjectLeader(String projectLeader) {
		this.projectLeader = projectLeader;
	}

	public String getCommissionString() {
		return commissionString;
	}

	/**
	 * Plain assignment; nothing here derives this string from commission.
	 */
	public void setCommissionString(String commissionString) {
		this.commissionString = commissionString;
	}

}
