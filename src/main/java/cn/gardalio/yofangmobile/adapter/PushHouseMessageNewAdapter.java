/*
 * Builds one list row per pushed house message, showing a type icon, title, price, area text,
 * layout details and fetch time. getView decides which of four optional payloads to show by
 * checking them in a fixed order: sale, then rent, then office, then shop. When delete mode is on,
 * each row also shows a selection marker whose state comes from the static id list
 * HouseListNewActivity.deleteListTemp. Rows are recycled through a ViewHolder stored in the row's
 * tag.
 */
package cn.gardalio.yofangmobile.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.gardalio.server.model.Chuzu;
import cn.gardalio.server.model.Office;
import cn.gardalio.server.model.PushHouseMessage;
import cn.gardalio.server.model.Shop;
import cn.gardalio.server.model.UserSale;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.activity.HouseListNewActivity;
import cn.gardalio.yofangmobile.utils.CommonUtils;
import cn.gardalio.yofangmobile.utils.DateUtil;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 房源推送列表页面适配器
 */
public class PushHouseMessageNewAdapter extends ListDeleteBaseAdapter {


	/**
	 * Kept by reference, not copied, so getCount and getItem always reflect the caller's current
	 * list contents and order.
	 */
	private List<PushHouseMessage> list;
	private Context context;
	/**
	 * An instance field, not a local: each getView call overwrites it with the holder of the row
	 * being bound.
	 */
	private ViewHolder holder;
	
	/**
	 * Read on every getView call, so a change shows on a row only when that row is next bound.
	 */
	private boolean isDeleteFlag;

	public boolean isDeleteFlag() {
		return isDeleteFlag;
	}

	public void setDeleteFlag(boolean isDeleteFlag) {
		this.isDeleteFlag = isDeleteFlag;
	}

	/**
	 * 构造方法
	 * @param context
	 * @param list
	 * @param isDeleteFlag
	 */
	public PushHouseMessageNewAdapter(Context context,
			LinkedList<PushHouseMessage> list, boolean isDeleteFlag) {
		this.context = context;
		this.list = list;
		
		// startPoint and endPoint are not declared in this class and come from
		// ListDeleteBaseAdapter; they are created here so they are non-null from construction on.
		startPoint = new Point();
		endPoint = new Point();
		
		this.isDeleteFlag = isDeleteFlag;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public PushHouseMessage getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it changes for every later row when an item is removed.
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A fresh row is inflated and its child views are looked up once and cached in the tag; a
		// recycled row reuses that holder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.yf_fangyuan_new_item,
					null);
			
			holder.deleteFlagIv = (ImageView) convertView.findViewById(R.id.yf_delete_flag_iv);

			holder.img = (ImageView) convertView
					.findViewById(R.id.yf_project_subscription_ershoufang_item_image);
			holder.title = (TextView) convertView
					.findViewById(R.id.yf_project_subscription_ershoufang_item_title);
			holder.price = (TextView) convertView
					.findViewById(R.id.yf_project_ershoufang_item_price);
			holder.square = (TextView) convertView
					.findViewById(R.id.yf_project_subscription_ershoufang_item_square);
			holder.xiaoqu = (TextView) convertView
					.findViewById(R.id.yf_project_subscription_ershoufang_item_xiaoqu);
			holder.fetchDate = (TextView) convertView
					.findViewById(R.id.yf_project_subscription_ershoufang_item_fetchDate);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Both visibility and selected state are set on every call, because a recycled row would
		// otherwise keep the marker state of whatever item it showed before.
		if(isDeleteFlag)
		{
			holder.deleteFlagIv.setVisibility(View.VISIBLE);//是
			// Selection is matched by objectId, so it stays with the message even if its position
			// changes.
			if(HouseListNewActivity.deleteListTemp.contains(getItem(position).getObjectId()))
			{
				holder.deleteFlagIv.setSelected(true);
			}else
			{
				holder.deleteFlagIv.setSelected(false);
			}
			
		}else
		{
			holder.deleteFlagIv.setVisibility(View.GONE); //否
		}
		

		PushHouseMessage house = getItem(position);
		Chuzu chuzu = house.getChuzu();
		Office office = house.getOffice();
		Shop shop = house.getShop();
		UserSale userSale = house.getUsersale();
		// Only the first non-null payload in this order is shown; a message carrying both a sale
		// and a rent payload renders as a sale.
		if (userSale != null) {
			// 推送出售信息
			holder.img.setImageResource(R.drawable.yf_project_tab_dialog_usersale);
			holder.title.setText(StringUtils.isBlank(userSale.getTitle()) ? "暂无数据"
					: userSale.getTitle());
			// The price is truncated, not rounded: 85.7 shows as "85万元", while 0.4 truncates to 0
			// and shows "面议" just like a price of exactly 0.
			if ((int) userSale.getPrice().doubleValue() == 0) {
				holder.price.setText("面议");
			} else {
				holder.price.setText((int) userSale.getPrice().doubleValue() + "万元");
			}
			String district = userSale.getDistrict();
			String hotArea = userSale.getHotArea();
			String xiaoqu = userSale.getXiaoqu();
			String districtHotAreaXiaoqu = CommonUtils.districtHotAreaXiaoqu(
					district, hotArea, xiaoqu);
			holder.xiaoqu
					.setText(StringUtils.isBlank(districtHotAreaXiaoqu) ? "暂无数据"
							: districtHotAreaXiaoqu);
			// The fetch date is turned into a Date as epoch milliseconds and then passed to
			// DateUtil.since for display.
			holder.fetchDate.setText(DateUtil.since(new Date(
					userSale.getFetchDate())));
			// The details line is plain concatenation of rooms, lobby, toilet, square, decoration,
			// house type and floor. A null field is shown as the text "null", not skipped.
			holder.square.setText(
						userSale.getRooms()
								+ "室" + userSale.getLobby()
								+ "厅" + userSale.getToilet() + "卫  "
								+ "/ " + userSale.getSquare() + "㎡  " + "/ " 
								+ userSale.getDecoration() + " "
								+ userSale.toStringHouseType()
								+ " " + userSale.getLouceng() 
					    	);
		} else if (chuzu != null) {
			// 推送出租信息
			holder.img.setImageResource(R.drawable.yf_project_tab_dialog_chuzu);
			holder.title.setText(StringUtils.isBlank(chuzu.getTitle()) ? "暂无数据" : chuzu.getTitle());
			if ((int) chuzu.getPrice().doubleValue() == 0) {
				holder.price.setText("面议");
			} else {
				holder.price.setText((int) chuzu.getPrice().doubleValue() + "元/月");
			}
			String district = chuzu.getDistrict();
			String hotArea = chuzu.getHotArea();
			String xiaoqu = chuzu.getXiaoqu();
			String districtHotAreaXiaoqu = CommonUtils.districtHotAreaXiaoqu(
					district, hotArea, xiaoqu);
			holder.xiaoqu
					.setText(StringUtils.isBlank(districtHotAreaXiaoqu) ? "暂无数据"
							: districtHotAreaXiaoqu);
			holder.square.setText(chuzu.getRooms() + "室" + chuzu.getLobby()
					+ "厅" + chuzu.getToilet() + "卫  " + "/ " + chuzu.getSquare()
					+ "㎡  " + "/ " + chuzu.getDecoration() + "  "
					+ chuzu.toStringHouseType() + "  " + chuzu.getLouceng()
					+ "  " + chuzu.getIsShare());
			holder.fetchDate.setText(DateUtil.since(new Date(chuzu.getFetchDate())));
			
		} else if (office != null) {
			// 推送办公信息
			holder.img.setImageResource(R.drawable.yf_project_tab_dialog_office);
			holder.title.setText(StringUtils.isBlank(office.getTitle()) ? "暂无数据" : office.getTitle());
			if ((int) office.getPrice().doubleValue() == 0) {
				holder.price.setText("面议");
			} else {
				// For offices and shops, isSale picks the unit: "万元" for sale and "元/月" for rent.
				// Rent payloads always use "元/月" and sale payloads always use "万元".
				if (office.isSale()) {
					holder.price.setText((int) office.getPrice().doubleValue() + "万元");
				} else {
					holder.price.setText((int) office.getPrice().doubleValue() + "元/月");
				}
			}
			String district = office.getDistrict();
			String hotArea = office.getHotArea();
			String xiaoqu = office.getXiaoqu();
			String districtHotAreaXiaoqu = CommonUtils.districtHotAreaXiaoqu(
					district, hotArea, xiaoqu);
			holder.xiaoqu
					.setText(StringUtils.isBlank(districtHotAreaXiaoqu) ? "暂无数据"
							: districtHotAreaXiaoqu);
			// Unlike the sale and rent rows, this line has no room counts and ends with a sale or
			// rent-only label taken from isSale.
			holder.square.setText(office.getSquare() + "㎡  "
					+ office.getDecoration() + " " + office.getLouceng()
					+ " " + (office.isSale() ? "可出售  " : "仅出租  "));
			holder.fetchDate.setText(DateUtil.since(new Date(office
					.getFetchDate())));
		} else if (shop != null) {
			// 推送商铺信息
			holder.img.setImageResource(R.drawable.yf_project_tab_dialog_shop);
			holder.title.setText(StringUtils.isBlank(shop.getTitle()) ? "暂无数据"
					: shop.getTitle());
			if ((int) shop.getPrice().doubleValue() == 0) {
				holder.price.setText("面议");
			} else {
				if (shop.isSale()) {
					holder.price.setText((int) shop.getPrice().doubleValue() + "万元");
				} else {
					holder.price.setText((int) shop.getPrice().doubleValue() + "元/月");
				}
			}
			String district = shop.getDistrict();
			String hotArea = shop.getHotArea();
			String xiaoqu = shop.getXiaoqu();
			String districtHotAreaXiaoqu = CommonUtils.districtHotAreaXiaoqu(
					district, hotArea, xiaoqu);
			holder.xiaoqu
					.setText(StringUtils.isBlank(districtHotAreaXiaoqu) ? "暂无数据"
							: districtHotAreaXiaoqu);
			holder.fetchDate.setText(DateUtil.since(new Date(shop
					.getFetchDate())));
			// Shop rows show only the area and the sale or rent-only label.
			holder.square.setText(shop.getSquare() + "㎡  "
					+ (shop.isSale() ? "可出售" : "仅出租"));

		} else {
			// A message with none of the four house types gets the launcher icon and empty texts.
			holder.img.setImageResource(R.drawable.ic_launcher);
			holder.title.setText("");
			holder.price.setText("");
			holder.xiaoqu.setText("");
			holder.fetchDate.setText("");
			holder.square.setText("");
		}
		
		return convertView;
	}

	class ViewHolder {
		ImageView deleteFlagIv;
		TextView commission;
		TextView hotArea;
		TextView tx;
		TextView mobile;
		TextView tese;
		/** 缩略图 */
		ImageView img;
		/** 标题 */
		TextView title;
		/** 价格 */
		TextView price;
		TextView square;
		TextView xiaoqu;
		TextView fetchDate;
	}
}
