/*
 * Builds one-line Chinese text summaries of listings for SMS and share messages. It covers houses
 * for sale or rent, shops, offices, cooperation posts, projects and loupan entries. Each public
 * method fills its own StringBuffer and appends a labelled fragment only when the source field is
 * non-empty or positive, so missing data drops out instead of leaving an empty label. House
 * listings are told apart by the simple class name of the BaseFang subclass, compared
 * case-insensitively, and the casts to Shop or Office follow that match. Project prices come from
 * toStringRentSalePrice, which shows rent, sale or both depending on the project's type code.
 */
package cn.gardalio.server.utils;

import cn.gardalio.server.model.BaseFang;
import cn.gardalio.server.model.Chuzu;
import cn.gardalio.server.model.Cooperation;
import cn.gardalio.server.model.Loupan;
import cn.gardalio.server.model.Office;
import cn.gardalio.server.model.Project;
import cn.gardalio.server.model.Shop;

public class SharingUtil {
	
	/**
	 * Type codes compared with Project.getRentSaleType() in toStringRentSalePrice. Only TYPE_RENT
	 * and TYPE_SALE have their own branch; any other value, including TYPE_RENT_SALE and
	 * TYPE_STOCK, shows both prices.
	 */
	public static final int TYPE_RENT = 1;
	public static final int TYPE_SALE = 2;
	public static final int TYPE_RENT_SALE = 3;
	public static final int TYPE_STOCK = 4;
	
	/**
	 * Puts a bracketed deal label first, then lets fromHouse append location, layout, price and
	 * contact to the same buffer. A class name matching none of the four cases gets no label but
	 * still gets the details. For Shop and Office, isSale() chooses between the sale label and the
	 * rent label.
	 */
	public static String smsHouse(BaseFang house) {
		StringBuffer sb = new StringBuffer();
		// getSimpleName returns only the unqualified name of the runtime class, so a subclass of
		// Shop or Office would not match these literals.
		String modelName = house.getClass().getSimpleName();
		if (CommonUtil.notEmpty(modelName)) {
			if (modelName.equalsIgnoreCase("usersale")) {
				sb.append("【出售】");
			} else if (modelName.equalsIgnoreCase("chuzu")) {
				sb.append("【出租】");
			} else if (modelName.equalsIgnoreCase("shop")) {
				Shop shop = (Shop)house;
				if (shop.isSale())
					sb.append("【商铺出售】");
				else
					sb.append("【商铺出租】");
			} else if (modelName.equalsIgnoreCase("office")) {
				Office office = (Office)house;
				if (office.isSale())
					sb.append("【写字楼出售】");
				else
					sb.append("【写字楼出租】");
			}
			
			fromHouse(sb, house);
		}
		
		return sb.toString();
	}
	
	/**
	 * Location is joined as city-district-hotArea, with xiaoqu after a space. House type and its
	 * subtype go in brackets, as in [typeString-typeTypeStr], and the subtype is only shown with a
	 * type.
	 */
	public static String smsCooperation(Cooperation mode) {
		StringBuffer sb = new StringBuffer();
		sb.append("【合作】");
		if (CommonUtil.notEmpty(mode.getCity()))
			sb.append(mode.getCity());
		if (CommonUtil.notEmpty(mode.getDistrict()))
			sb.append("-" + mode.getDistrict());
		if (CommonUtil.notEmpty(mode.getHotArea()))
			sb.append("-" + mode.getHotArea());
		if (CommonUtil.notEmpty(mode.getXiaoqu()))
			sb.append(" " + mode.getXiaoqu());
		if (CommonUtil.notEmpty(mode.getHouseTypeString())) {
			sb.append("[" + mode.getHouseTypeString());
			if (CommonUtil.notEmpty(mode.getHouseTypeTypeStr()))
				sb.append("-" + mode.getHouseTypeTypeStr());
			sb.append("]");
		}
		// Area appears in one form only, checked in this order: exact square, then a low-high
		// range, then only low (以上) or only high (以下). Example: square 0, low 80, high 120 gives '
		// 80-120平米'.
		if (mode.getRooms() > 0)
			sb.append(" " + mode.getRooms() + "居");
		if (mode.getSquare() > 0)
			sb.append(" " + mode.getSquare() + "平米");
		else if (mode.getLowSquare() > 0 && mode.getHighSquare() > 0)
			sb.append(" " + mode.getLowSquare() + "-" + mode.getHighSquare() + "平米");
		else if (mode.getLowSquare() > 0)
			sb.append(" " + mode.getLowSquare() + "平米以上");
		else if (mode.getHighSquare() > 0)
			sb.append(" " + mode.getHighSquare() + "平米以下");
		// Price uses the same order of checks. Each value is cast to int before the unit, so
		// 3500.9 prints as 3500. The unit text comes from getPriceUnit() unchanged.
		if (mode.getPrice() > 0)
			sb.append(" " + (int)mode.getPrice() + mode.getPriceUnit());
		else if (mode.getLowcPrice() > 0 && mode.getHighcPrice() > 0)
			sb.append(" " + (int)mode.getLowcPrice() + "-" + (int)mode.getHighcPrice() + mode.getPriceUnit());
		else if (mode.getLowcPrice() > 0)
			sb.append(" " + (int)mode.getLowcPrice() + mode.getPriceUnit() + "以上");
		else if (mode.getHighcPrice() > 0)
			sb.append(" " + (int)mode.getHighcPrice() + mode.getPriceUnit() + "以下");
		// The yongjin text gets a percent sign appended, so '2' becomes ' 佣金2%'.
		if (CommonUtil.notEmpty(mode.getYongjin()))
			sb.append(" 佣金" + mode.getYongjin() + "%");
		if (CommonUtil.notEmpty(mode.getContact()))
			sb.append(" 联系人：" + mode.getContact());
		if (CommonUtil.notEmpty(mode.getMobile()))
			sb.append(" 联系电话：" + mode.getMobile());
		
		return sb.toString();
	}
	
	/**
	 * Appends the name, then the business types in brackets, then city-address, price text and
	 * phone, each only when present.
	 */
	public static String smsProject(Project mode) {
		StringBuffer sb = new StringBuffer();
		sb.append("【项目】");
		if (CommonUtil.notEmpty(mode.getName()))
			sb.append(mode.getName());
		if (mode.getYetai() != null && mode.getYetai().size() > 0) {
			// tmpYetai starts empty so the first non-empty entry gets no leading space, and empty
			// entries are skipped. If every entry is empty, '[]' is still appended because only
			// the list size is checked.
			String tmpYetai = "";
			for (String yetai : mode.getYetai()) {
				if (CommonUtil.notEmpty(yetai)) {
					if (CommonUtil.isEmpty(tmpYetai))
						tmpYetai = yetai;
					else
						tmpYetai += (" " + yetai);
				}
			}
			sb.append("[" + tmpYetai + "]");
		}
		if (CommonUtil.notEmpty(mode.getCity()))
			sb.append(" " + mode.getCity());
		if (CommonUtil.notEmpty(mode.getAddress()))
			sb.append("-" + mode.getAddress());
		// The result is empty when no price is positive for the chosen type, and then nothing is
		// appended.
		String priceStr = toStringRentSalePrice(mode.getRentSaleType(), mode.getRentPriceLow(), mode.getRentPriceHigh(), mode.getRentPriceAverage(), mode.getSalePriceLow(), mode.getSalePriceHigh(), mode.getSalePriceAverage());
		if (CommonUtil.notEmpty(priceStr))
			sb.append(" " + priceStr);
		if (CommonUtil.notEmpty(mode.getTel()))
			sb.append(" 联系电话：" + mode.getTel());
		return sb.toString();
	}
	
	/**
	 * Price and the property-management fields are skipped when they contain 暂无 anywhere. Name and
	 * location fields are only checked for emptiness.
	 */
	public static String smsLoupan(Loupan mode) {
		StringBuffer sb = new StringBuffer();
		sb.append("【楼盘】");
		if (CommonUtil.notEmpty(mode.getName()))
			sb.append(mode.getName());
		if (CommonUtil.notEmpty(mode.getCity()))
			sb.append(" " + mode.getCity());
		if (CommonUtil.notEmpty(mode.getDistrict()))
			sb.append("-" + mode.getDistrict());
		if (CommonUtil.notEmpty(mode.getHotArea()))
			sb.append("-" + mode.getHotArea());
		if (CommonUtil.notEmpty(mode.getAddress()))
			sb.append("-" + mode.getAddress());
		if (CommonUtil.notEmpty(mode.getPrice()) && !mode.getPrice().contains("暂无"))
			sb.append(" " + mode.getPrice());
		if (CommonUtil.notEmpty(mode.getPmType()) && !mode.getPmType().contains("暂无"))
			sb.append(" " + mode.getPmType());
		if (CommonUtil.notEmpty(mode.getPmFee()) && !mode.getPmFee().contains("暂无"))
			sb.append(" 物业费：" + mode.getPmFee());
		if (CommonUtil.notEmpty(mode.getPmCompany()) && !mode.getPmCompany().contains("暂无"))
			sb.append(" 物业公司：" + mode.getPmCompany());
		if (CommonUtil.notEmpty(mode.getPmMobile()) && !mode.getPmMobile().contains("暂无"))
			sb.append(" 物业电话：" + mode.getPmMobile());
		
		return sb.toString();
	}
	
	/**
	 * Shared body of smsHouse, writing into the caller's buffer right after the label, with no
	 * space before the city. Each fragment adds its own leading space, and some add it only when
	 * the fragment before them is absent, so the output has no doubled spaces.
	 */
	private static void fromHouse(StringBuffer sb, BaseFang house) {
		String modelName = house.getClass().getSimpleName();
		
		if (CommonUtil.notEmpty(house.getCity()))
			sb.append(house.getCity());
		if (CommonUtil.notEmpty(house.getDistrict()))
			sb.append("-" + house.getDistrict());
		if (CommonUtil.notEmpty(house.getHotArea()))
			sb.append("-" + house.getHotArea());
		if (CommonUtil.notEmpty(house.getXiaoqu()))
			sb.append(" " + house.getXiaoqu());
		// Office or shop type text is joined directly after xiaoqu with no separator. A space is
		// added only when xiaoqu is empty, so the type does not run into the location.
		if (modelName.equalsIgnoreCase("office")) {
			Office office = (Office)house;
			if (CommonUtil.notEmpty(office.getType())) {
				if (CommonUtil.isEmpty(house.getXiaoqu()))
					sb.append(" ");
				sb.append(office.getType());
			}
		} else if (modelName.equalsIgnoreCase("shop")) {
			Shop shop = (Shop)house;
			if (CommonUtil.notEmpty(shop.getType())) {
				if (CommonUtil.isEmpty(house.getXiaoqu()))
					sb.append(" ");
				sb.append(shop.getType());
			}
		}
		
		// Layout parts run together, as in ' 2室1厅1卫', and the single leading space goes on
		// whichever of rooms, lobby or toilet is first present. With rooms 0, lobby 1 and toilet 1
		// the output is ' 1厅1卫'.
		if (house.getRooms() > 0)
			sb.append(" " + house.getRooms() + "室");
		if (house.getLobby() > 0) {
			if (house.getRooms() <= 0)
				sb.append(" ");
			sb.append((house.getLobby() + "厅"));
		}
		if (house.getToilet() > 0) {
			if (house.getRooms() <= 0 && house.getLobby() <= 0)
				sb.append(" ");
			sb.append((house.getToilet() + "卫"));
		}
		// Any isShare value other than exactly 整租, including empty, is shown as 合租.
		if (modelName.equalsIgnoreCase("chuzu")) {
			Chuzu chuzu = (Chuzu)house;
			if (CommonUtil.notEmpty(chuzu.getIsShare()) && "整租".equals(chuzu.getIsShare()))
				sb.append(" " + chuzu.getIsShare());
			else
				sb.append(" 合租");
			if (CommonUtil.notEmpty(chuzu.getPayType()))
				sb.append(" " + chuzu.getPayType());
		}
		if (CommonUtil.notEmpty(house.getSquare()))
			sb.append(" " + house.getSquare() + "平米");
		
		// Prices of 1.0 or less are left out. Values are truncated with intValue(). Usersale and
		// sale-mode shop or office use 万元, and rentals use 元/月; for example, a chuzu price of
		// 2800.0 prints ' 2800元/月'.
		if (house.getPrice() > 1.0) {
			if (modelName.equalsIgnoreCase("usersale"))
				sb.append(" " + house.getPrice().intValue() + "万元");
			else if (modelName.equalsIgnoreCase("chuzu"))
				sb.append(" " + house.getPrice().intValue() + "元/月");
			else if (modelName.equalsIgnoreCase("shop")) {
				Shop shop = (Shop)house;
				sb.append(" " + house.getPrice().intValue());
				if (shop.isSale())
					sb.append("万元");
				else
					sb.append("元/月");
			} else if (modelName.equalsIgnoreCase("office")) {
				Office office = (Office)house;
				sb.append(" " + house.getPrice().intValue());
				if (office.isSale())
					sb.append("万元");
				else
					sb.append("元/月");
			}
		}
		
		// The transfer fee is shown only above 1.0 and is truncated to int. Its unit is 万元 for a
		// sale and 元 for a rental.
		if (modelName.equalsIgnoreCase("shop")) {
			Shop shop = (Shop)house;
			if (shop.getZhuanrangfei() > 1.0) {
				sb.append(" 转让费" + (int)shop.getZhuanrangfei());
				if (shop.isSale())
					sb.append("万元");
				else
					sb.append("元");
			}
		}
		
		// House-type text from toStringHouseType() is added only for usersale and chuzu, and only
		// when the code is positive.
		if ((modelName.equalsIgnoreCase("usersale") || modelName.equalsIgnoreCase("chuzu")) && house.getHouseType() > 0)
			sb.append(" " + house.toStringHouseType());
		if (CommonUtil.notEmpty(house.getChaoxiang()))
			sb.append(" 朝向" + house.getChaoxiang());
		if (CommonUtil.notEmpty(house.getDecoration()))
			sb.append(" " + house.getDecoration());
		
		if (CommonUtil.notEmpty(house.getContact()))
			sb.append(" 联系人：" + house.getContact());
		if (CommonUtil.notEmpty(house.getMobile()))
			sb.append(" 联系电话：" + house.getMobile());
	}
	
	/**
	 * TYPE_RENT and TYPE_SALE return only their own side. Any other code returns rent and sale
	 * joined by a full-width comma, or whichever one is non-empty, or an empty string. Example:
	 * type 3 with rent low 2.0, high 3.5 and sale average 20000.0 gives
	 * '租金：2.0-3.5元/平米/天，均价：20000.0元/平米'.
	 */
	private static String toStringRentSalePrice(int rentSaleType, Double rent_price_low, Double rent_price_high, Double rent_price_average, Double sale_price_low, Double sale_price_high, Double sale_price_average) {
		String s = "";
		if (rentSaleType == TYPE_RENT) {
			s = toStringRentPrice(rent_price_low, rent_price_high, rent_price_average);
		} else if (rentSaleType == TYPE_SALE) {
			s = toStringSalePrice(sale_price_low, sale_price_high, sale_price_average);
		} else {
			String rent = toStringRentPrice(rent_price_low, rent_price_high, rent_price_average);
			if (CommonUtil.notEmpty(rent))
				s = rent;
			String sale = toStringSalePrice(sale_price_low, sale_price_high, sale_price_average);
			if (CommonUtil.notEmpty(sale)) {
				if (CommonUtil.notEmpty(s))
					s += "，" + sale;
				else
					s = sale;
			}
		}
		return s;
	}
	
	/**
	 * Null inputs become 0 so they count as absent. A positive average takes precedence over the
	 * bounds. Otherwise two bounds give a range, and one bound alone gives a minimum or maximum
	 * label. Doubles print in their own string form, so 2 prints as 2.0; the unit is per square
	 * metre per day.
	 */
	private static String toStringRentPrice(Double rent_price_low, Double rent_price_high, Double rent_price_average) {
		String s = "";
		if (rent_price_low == null)
			rent_price_low = 0D;
		if (rent_price_high == null)
			rent_price_high = 0D;
		if (rent_price_average == null)
			rent_price_average = 0D;
		if (rent_price_average > 0.0)
			s = "均价：" + rent_price_average + "元/平米/天";
		else if (rent_price_low > 0.0 && rent_price_high > 0.0)
			s = "租金：" + rent_price_low + "-" + rent_price_high + "元/平米/天";
		else if (rent_price_low > 0.0)
			s = "最低价：" + rent_price_low + "元/平米/天";
		else if(rent_price_high > 0.0)
			s = "最高价：" + rent_price_high + "元/平米/天";
		return s;
	}
	
	/**
	 * Chooses the text the same way as toStringRentPrice, but with the sale range label and a
	 * per-square-metre unit.
	 */
	private static String toStringSalePrice(Double sale_price_low, Double sale_price_high, Double sale_price_average) {
		String s = "";
		if (sale_price_low == null)
			sale_price_low = 0D;
		if (sale_price_high == null)
			sale_price_high = 0D;
		if (sale_price_average == null)
			sale_price_average = 0D;
		if (sale_price_average > 0.0)
			s = "均价：" + sale_price_average + "元/平米";
		else if (sale_price_low > 0.0 && sale_price_high > 0.0)
			s = "售价：" + sale_price_low + "-" + sale_price_high + "元/平米";
		else if (sale_price_low > 0.0)
			s = "最低价：" + sale_price_low + "元/平米";
		else if(sale_price_high > 0.0)
			s = "最高价：" + sale_price_high + "元/平米";
		return s;
	}
	
	/* 项目分享 */
	public static String getProjectShareContent(Project project) {
		// Uses labelled fields separated by full-width commas instead of the spaced SMS form. The
		// 【项目】 tag is added only together with a non-empty name, and the contact comes from
		// getProjectLeader().
		StringBuffer sb = new StringBuffer();
		if (CommonUtil.notEmpty(project.getName()))
			sb.append("【项目】" + project.getName());
		if (CommonUtil.notEmpty(project.getAddress()))
			sb.append("，地址：" + project.getAddress());
		String price = toStringRentSalePrice(project.getRentSaleType(), project.getRentPriceLow(), project.getRentPriceHigh(), project.getRentPriceAverage(), project.getSalePriceLow(), project.getSalePriceHigh(), project.getSalePriceAverage());
		if (CommonUtil.notEmpty(price))
			sb.append("，" + price);
		if (CommonUtil.notEmpty(project.getProjectLeader()))
			sb.append("，联系人：" + project.getProjectLeader());
		if (CommonUtil.notEmpty(project.getTel()))
			sb.append("，联系电话：" + project.getTel());
		return sb.toString();
	}
	
	/* 二手房 出租 出售 租售分享 */
	public static String getHouseShareContent(BaseFang house, String userName, String userMobile) {
		// Chooses the label the same way as smsHouse, then appends labelled fields separated by
		// commas. The title is used only when xiaoqu is empty. The contact name and phone come
		// from the arguments, not from the listing.
		StringBuffer sb = new StringBuffer();
		String modelName = house.getClass().getSimpleName();
		if (CommonUtil.notEmpty(modelName)) {
			if (modelName.equalsIgnoreCase("usersale")) {
				sb.append("【出售】");
			} else if (modelName.equalsIgnoreCase("chuzu")) {
				sb.append("【出租】");
			} else if (modelName.equalsIgnoreCase("shop")) {
				Shop shop = (Shop)house;
				if (shop.isSale())
					sb.append("【商铺出售】");
				else
					sb.append("【商铺出租】");
			} else if (modelName.equalsIgnoreCase("office")) {
				Office office = (Office)house;
				if (office.isSale())
					sb.append("【写字楼出售】");
				else
					sb.append("【写字楼出租】");
			}
			
			if (CommonUtil.notEmpty(house.getXiaoqu()))
				sb.append(house.getXiaoqu());
			else if (CommonUtil.notEmpty(house.getTitle()))
				sb.append(house.getTitle());
			
			// The region block appears when city, district or hotArea is set. A dash goes before
			// district only after a city, and before hotArea after either of them. With only
			// district A and hotArea B the output is '，区域：A-B'.
			if (CommonUtil.notEmpty(house.getCity()) || CommonUtil.notEmpty(house.getDistrict()) || CommonUtil.notEmpty(house.getHotArea())) {
				sb.append("，区域：" + (CommonUtil.notEmpty(house.getCity()) ? house.getCity() : ""));
				if (CommonUtil.notEmpty(house.getDistrict()))
					sb.append((CommonUtil.notEmpty(house.getCity()) ? "-" : "") + house.getDistrict());
				if (CommonUtil.notEmpty(house.getHotArea()))
					sb.append((CommonUtil.notEmpty(house.getCity()) || CommonUtil.notEmpty(house.getDistrict()) ? "-" : "") + house.getHotArea());
			}
			
			// The layout label appears when any count is positive, and missing parts are skipped;
			// rooms 0 and lobby 1 give '，户型：1厅'.
			if (house.getRooms() > 0 || house.getLobby() > 0 || house.getToilet() > 0) {
				String rooms = (house.getRooms() > 0 ? (house.getRooms() + "室") : "");
				sb.append("，户型：" + rooms);
				if (house.getLobby() > 0)
					sb.append((house.getLobby() + "厅"));
				if (house.getToilet() > 0)
					sb.append((house.getToilet() + "卫"));
			}
			
			if (CommonUtil.notEmpty(house.getDecoration()))
				sb.append("，装修：" + house.getDecoration());
			if (CommonUtil.notEmpty(house.getChaoxiang()))
				sb.append("，朝向：" + house.getChaoxiang());
			// Uses the same 1.0 threshold and int truncation as fromHouse, with a 售价 or 租金 label
			// chosen by listing kind and isSale().
			if (house.getPrice() > 1.0) {
				if (modelName.equalsIgnoreCase("usersale"))
					sb.append("，售价：" + house.getPrice().intValue() + "万元");
				else if (modelName.equalsIgnoreCase("chuzu"))
					sb.append("，租金：" + house.getPrice().intValue() + "元/月");
				else if (modelName.equalsIgnoreCase("shop")) {
					Shop shop = (Shop)house;
					sb.append("，" + (shop.isSale() ? "售价" : "租金") + "：" + house.getPrice().intValue());
					if (shop.isSale())
						sb.append("万元");
					else
						sb.append("元/月");
				} else if (modelName.equalsIgnoreCase("office")) {
					Office office = (Office)house;
					sb.append("，" + (office.isSale() ? "售价" : "租金") + "：" + house.getPrice().intValue());
					if (office.isSale())
						sb.append("万元");
					else
						sb.append("元/月");
				}
			}
			
			// Shop transfer fee follows the same threshold and units as in fromHouse, but with a
			// labelled form.
			if (modelName.equalsIgnoreCase("shop")) {
				Shop shop = (Shop)house;
				if (shop.getZhuanrangfei() > 1.0) {
					sb.append("，转让费：" + (int)shop.getZhuanrangfei());
					if (shop.isSale())
						sb.append("万元");
					else
						sb.append("元");
				}
			}
			
			if (CommonUtil.notEmpty(userName))
				sb.append("，联系人：" + userName);
			if (CommonUtil.notEmpty(userMobile))
				sb.append("，联系电话：" + userMobile);
		}
		
		return sb.toString();
	}
	
	/* 楼盘分享 */
	public static String getLoupanShareContent(Loupan loupan) {
		// Unlike smsLoupan, the price gets a 元/平米 unit, and price and pmCompany are checked only
		// for emptiness, not for 暂无.
		StringBuffer sb = new StringBuffer();
		
		sb.append("【楼盘】");
		
		if (CommonUtil.notEmpty(loupan.getName()))
			sb.append(loupan.getName());
		
		// Joins the region with the same dash rules as getHouseShareContent.
		if (CommonUtil.notEmpty(loupan.getCity()) || CommonUtil.notEmpty(loupan.getDistrict()) || CommonUtil.notEmpty(loupan.getHotArea())) {
			sb.append("，区域：" + (CommonUtil.notEmpty(loupan.getCity()) ? loupan.getCity() : ""));
			if (CommonUtil.notEmpty(loupan.getDistrict()))
				sb.append((CommonUtil.notEmpty(loupan.getCity()) ? "-" : "") + loupan.getDistrict());
			if (CommonUtil.notEmpty(loupan.getHotArea()))
				sb.append((CommonUtil.notEmpty(loupan.getCity()) || CommonUtil.notEmpty(loupan.getDistrict()) ? "-" : "") + loupan.getHotArea());
		}
		
		if (CommonUtil.notEmpty(loupan.getAddress()))
			sb.append("，地址：" + loupan.getAddress());
		
		if (CommonUtil.notEmpty(loupan.getPrice()))
			sb.append("，售价：" + loupan.getPrice() + "元/平米");
		
		if (CommonUtil.notEmpty(loupan.getPmCompany()))
			sb.append("，物业公司：" + loupan.getPmCompany());
		
		return sb.toString();
	}
	
	/**
	 * Fixed invitation text for channels other than SMS. It adds a sentence about commission that
	 * the SMS version leaves out.
	 */
	public static String getInvitationShareContentOfOther() {
		return "还在为房源发愁？下载有房宝，免费订阅海量业主房源，真实、实时，抢占先机！更有优质一手房高额佣金等您拿，7天快速结佣！下载地址：http://app.example/download";
	}
	
	/**
	 * Shorter fixed invitation text for SMS.
	 */
	public static String getInvitationShareContentOfSms() {
		return "还在为房源发愁？下载有房宝，免费订阅海量业主房源，真实、实时，抢占先机！下载地址：http://app.example/download";
	}
	
}
