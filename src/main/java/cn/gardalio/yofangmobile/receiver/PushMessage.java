/*
 * Holds one push notification and turns push payloads into app models. fromNotice fills the
 * message from a JPush receiver bundle: it takes the alert text, the title and the extra JSON,
 * which Gson parses into a map that supplies the type code, the object id and the publish date.
 * The static fromJson and fromHouseJson parse a JSON object of string values into a Cooperation
 * or, by its business code, into one BaseFang subtype. Some absent numbers default to zero and
 * others make parsing throw. The two static parsers share one date format.
 */
package cn.gardalio.yofangmobile.receiver;

import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;
import cn.gardalio.server.model.BaseFang;
import cn.gardalio.server.model.Chuzu;
import cn.gardalio.server.model.Cooperation;
import cn.gardalio.server.model.Office;
import cn.gardalio.server.model.Shop;
import cn.gardalio.server.model.UserSale;

import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * 消息推送消息
 * 
 */
public class PushMessage {

	/**
	 * Business codes read from the "business" key in fromHouseJson; only 1, 2, 4 and 6 have a case
	 * there.
	 */
	public static final int PROPERTYTYPE_ERSHOU=1;
	public static final int PROPERTYTYPE_CHUZU=2;
	public static final int PROPERTYTYPE_QIUZU=3;
	public static final int PROPERTYTYPE_OFFICEBUILDING=4;
	public static final int PROPERTYTYPE_QIUGOU=5;
	public static final int PROPERTYTYPE_BUSINESS=6;
	//众销和合作房源
	public static final int PUSHMESSAGE_HOUSE = 1;
	/**
	 * The PUSHMESSAGE_ codes are the values fromNotice stores in type after parsing the
	 * pushMessageType extra.
	 */
	public static final int PUSHMESSAGE_COOPERATION = 2;
	//项目电子楼盘
	public static final int PUSHMESSAGE_PROJECT = 3;
	//常规广告链接
	public static final int PUSHMESSAGE_AD = 4;
	//系统通知
	public static final int PUSHMESSAGE_SYSTEM_NOTICE = 5;
	//预约看房通知
	public static final int PUSHMESSAGE_APPOINTMENT_NOTICE = 6;
	//业主带看通知
	public static final int PUSHMESSAGE_YEZHU_NOTICE = 7;
	//有房客动态通知
	public static final int PUSHMESSAGE_YOFANGDONGTAI_NOTICE = 8;
	//有房客看房通知
	public static final int PUSHMESSAGE_LOOKHOUSE_NOTICE = 9;
	//成交确认通知
	public static final int PUSHMESSAGE_DEALCONFIRM = 10;
	//已经成交通知
	public static final int PUSHMESSAGE_DEAL = 11;
	//用户点评通知
	public static final int PUSHMESSAGE_USERAPPRAISE = 12;
	
	
	//已读状态
	public static final int  ALREADY_READ=2;
	//推送到达  未阅读
	public static final int WAIT_READ=1;
	//已删除
	public static final int ALREADY_DELETE=3;
	
	//推送消息类型
	private int type;
	private String title;
	//消息主体
	private String content;
	//消息对象属性
	private Map<String, String> attributes;
	/**
	 * Id of the object the notice refers to, taken from the objectId extra.
	 */
	private String  oid;
	//解析json字符串
	private String attributesJson;
	//是否已读标志
	private int status;
	
	//发布时间
	private String pubDate;
	public String getPubDate() {
		return pubDate;
	}
	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}
	/**
	 * Local receipt time set by fromNotice, unlike pubDate, which is the raw string from the
	 * payload and is not parsed in this class.
	 */
	private Date date;

	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public Map<String, String> getAttributes() {
		return attributes;
	}
	public void setAttributes(Map<String, String> attributes) {
		this.attributes = attributes;
	}
	public String getOid() {
		return oid;
	}
	public void setOid(String oid) {
		this.oid = oid;
	}
	
	public String getAttributesJson() {
		return attributesJson;
	}
	public void setAttributesJson(String attributesJson) {
		this.attributesJson = attributesJson;
	}
	
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public Date getDate() {
		return date;
	}
	public void setDate(Date date) {
		this.date = date;
	}
	
	/**
	 * Fills every field except status from a JPush bundle. pushMessageType must be a JSON string
	 * such as "5". A missing value makes parseInt throw, and a JSON number would come back from
	 * Gson as a Double rather than a String.
	 */
	public void fromNotice(Bundle bundle) {
		
		content = bundle.getString(JPushInterface.EXTRA_ALERT);
		title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
		attributesJson = bundle.getString(JPushInterface.EXTRA_EXTRA);
		attributes = new Gson().fromJson(attributesJson, Map.class);
		type = Integer.parseInt(attributes.get("pushMessageType"));
		oid = attributes.get("objectId");
		date = new Date();
		pubDate = attributes.get("pubDate");
	}
	/**
	 * Shared by both static parsers. The no-argument constructor uses the default locale's short
	 * date-time pattern, so pubDate must be written in that pattern to parse.
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat();
	@SuppressWarnings("unchecked")
    public static Cooperation fromJson(String json) {
		Map attributes = new Gson().fromJson(json, Map.class);
		Cooperation ch = new Cooperation();
		String city = (String) attributes.get("city");
		ch.setCity(city);
		String district = (String) attributes.get("district");
		ch.setDistrict(district);
		String hotArea = (String) attributes.get("hotArea");
		ch.setHotArea(hotArea);
		String address = (String) attributes.get("address");
		ch.setAddress(address);
		String contact = (String) attributes.get("contact");
		ch.setContact(contact);
		String mobile = (String) attributes.get("mobile");
		ch.setMobile(mobile);
		String highPrice =  (String) attributes.get("highPrice");
		if(highPrice ==null){
			highPrice ="0.0";
		}
		ch.setHighcPrice(Double.parseDouble(highPrice));
		String lowPrice =  (String) attributes.get("lowPrice");
		if(lowPrice ==null){
			lowPrice ="0.0";
		}
		ch.setLowcPrice(Double.parseDouble(lowPrice));
		String price =  (String) attributes.get("price");
		if(price ==null){
			price ="0.0";
		}
		ch.setPrice(Double.parseDouble(price));
		String square =  (String) attributes.get("square");
		if(square==null){
			square = "0";
		}
		ch.setSquare(Integer.parseInt(square));
		String highSquare = (String) attributes.get("highSquare");
		if(highSquare==null){
			highSquare = "0";
		}
		ch.setHighSquare(Integer.parseInt(highSquare));
		
		String lowSquare = (String) attributes.get("lowSquare");
		if(lowSquare==null){
			lowSquare = "0";
		}
		ch.setLowSquare(Integer.parseInt(lowSquare));

		// houseType has no default, so a missing or non-numeric value throws NumberFormatException
		// and no Cooperation is returned.
		String houseType =(String) attributes.get("houseType");
		// 户型
		ch.setHouseType(Integer.parseInt(houseType));
		
		String priceUnit = (String) attributes.get("priceUnit");
		ch.setPriceUnit(priceUnit);
		
		String sourceFrom = (String) attributes.get("sourceFrom");
		if(sourceFrom==null){
			sourceFrom = "0";
		}
		ch.setSourceFrom(Integer.parseInt(sourceFrom));
		
		String typeStr = (String) attributes.get("type");
		if(typeStr==null){
			typeStr = "0";
		}
		
		ch.setType(Integer.parseInt(typeStr));
		
		String xiaoqu = (String) attributes.get("xiaoqu");
		ch.setXiaoqu(xiaoqu);
		
		String zuobiaoStr = (String) attributes.get("zuobiao");
		
		// The coordinate comes as "a,b"; for example "121.47,31.23" gives {121.47, 31.23}. A value
		// with no comma leaves zuobiao unset, and any parts after the second are ignored.
		if(zuobiaoStr != null){
			
			String[] zuobiaoArray = zuobiaoStr.split(",");
			if(zuobiaoArray != null && zuobiaoArray.length>1){
				double[] zuobiao = new double[2];
				zuobiao[0] = Double.parseDouble(zuobiaoArray[0]);
				zuobiao[1] = Double.parseDouble(zuobiaoArray[1]);
				ch.setZuobiao(zuobiao);
			}
	
		}
		String official=(String) attributes.get("official");
		String pubDate = (String) attributes.get("pubDate");
		// A pubDate that does not match sdf is only logged. fetchDate then stays unset and the
		// rest of the object is still filled.
		if (pubDate != null) try {
			Date parse = sdf.parse(pubDate);
			ch.setFetchDate(parse.getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		String yongjin = (String) attributes.get("yongjin");
		ch.setYongjin(yongjin);
		String userId= (String) attributes.get("userId");
		ch.setUserId(userId);
		if(official==null){
			official="0";
		}
		ch.setOfficial(Integer.parseInt(official));
		ch.setCity(city);
		return ch;
	}
	
	/**
	 * Builds the listing subtype chosen by business: 1 gives UserSale, 2 Chuzu, 4 Office and 6
	 * Shop. Any other code, including 3 and 5, returns null. For example, business 2.0 becomes 2
	 * and yields a Chuzu.
	 */
	public static BaseFang fromHouseJson(String json) {
		Map attributes = new Gson().fromJson(json, Map.class);
		// "business" may arrive as a number or a numeric string; a missing key throws.
		int business = Double.valueOf(String.valueOf(attributes.get("business"))).intValue();
		String id = (String) attributes.get("oid");
		// parseBoolean yields true only for "true" in any letter case, and a missing value gives
		// false. Only Office and Shop receive sale.
		boolean sale=Boolean.parseBoolean((String)attributes.get("sale"));
		String title = (String) attributes.get("title");
		String city = (String) attributes.get("city");
		String district = (String) attributes.get("district");
		String hotArea = (String) attributes.get("hotArea");
		String xiaoqu = (String) attributes.get("xiaoqu");
		
		
		// houseType, rooms, lobby, toilet and price are required numeric strings, and a missing
		// one throws before any object is built.
		int houseType=Integer.parseInt((String) attributes.get("houseType"));
		String louceng = (String) attributes.get("louceng");
		String chaoxiang = (String) attributes.get("chaoxiang");
		String decoration = (String) attributes.get("decoration");

		int rooms=Integer.parseInt((String) attributes.get("rooms"));
		int lobby=Integer.parseInt((String) attributes.get("lobby"));
		int toilet=Integer.parseInt((String) attributes.get("toilet"));
		String square = (String) attributes.get("square");
		Double price =Double.parseDouble( (String) attributes.get("price"));
		String contact = (String) attributes.get("contact");
		String mobile = (String) attributes.get("mobile");
		String source = (String)attributes.get("source");
		BaseFang fang = null;
		// Passed only to the Chuzu constructor.
		String  isShare = (String) attributes.get("isShare");

		switch (business) {
		case PROPERTYTYPE_ERSHOU:
			fang = new UserSale(id, city, district, hotArea, xiaoqu, "",
					houseType, square, price, rooms, lobby, toilet, louceng, chaoxiang,
					decoration, "", "", title, "", contact, mobile, 0, source,
					0l,"");
			break;
		case PROPERTYTYPE_CHUZU:
			fang = new Chuzu(id, city, district, hotArea, xiaoqu, "",
					houseType, square, price, rooms, lobby, toilet,louceng,chaoxiang,
					decoration, "", "", title, "", contact, mobile, 0, source,
					0l,isShare,"");
			break;
		
		case PROPERTYTYPE_OFFICEBUILDING:
			fang = new Office(id, city, district, hotArea, xiaoqu, "",
					square, price,louceng,
					decoration, "", title, "", contact, mobile, 0, source,
					0l,"",sale);
			break;
		case PROPERTYTYPE_BUSINESS:
			fang = new Shop(id, city, district, hotArea, xiaoqu, "", square,
					price,title, "", contact, mobile, 0, source,
					0l, "","",0.0,sale);
			break;
		}
		return fang;
	}
}
