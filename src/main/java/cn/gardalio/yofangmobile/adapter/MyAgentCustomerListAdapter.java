/*
 * Binds a list of agent customers to list rows, showing on each row a short name with an
 * honorific, a summary of the wanted size, price and house type, the creation date, up to two
 * wanted areas and up to four wanted xiaoqu names. getView inflates the row layout only when no
 * recycled view is passed in, keeps the row's text views in a ViewHolder stored as the view's tag,
 * and then fills them from getItem(position). The list is kept by reference, so getCount and
 * getItem read whatever it holds at the moment the list view asks.
 */
package cn.gardalio.yofangmobile.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.gardalio.server.model.AgentCustomer;
import cn.gardalio.yofangmobile.R;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class MyAgentCustomerListAdapter extends BaseAdapter {
	private Context context;
	private List<AgentCustomer> list;
	/**
	 * Reassigned on every getView call, so it only ever refers to the holder of the row currently
	 * being bound.
	 */
	private ViewHolder holder;

	public MyAgentCustomerListAdapter(Context context, List<AgentCustomer> list, Handler myRecommnendListHandler) {
		super();
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public AgentCustomer getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the position itself, so an item's id changes when items before it are
		// inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A null convertView means there is no recycled row, so the layout is inflated and its
		// views are looked up once; otherwise the holder cached in the tag is reused.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.yf_mycustomer_item, null);
			holder = new ViewHolder();
			holder.title1Tv = (TextView) convertView.findViewById(R.id.yf_mycustomer_item_title1_tv);
			holder.title2Tv = (TextView) convertView.findViewById(R.id.yf_mycustomer_item_title2_tv);
			holder.createTimeTv = (TextView) convertView.findViewById(R.id.yf_mycustomer_item_createtime_tv);
			holder.quyuTv = (TextView) convertView.findViewById(R.id.yf_mycustomer_item_quyu_tv);
			holder.xiaoquTv = (TextView) convertView.findViewById(R.id.yf_mycustomer_item_xiaoqu_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AgentCustomer customer = getItem(position);
		String name = customer.getName();
		int sex = customer.getSex();
		String sexStr = "";
		// Sex 1 gives the suffix "先生" and 2 gives "女士"; any other value leaves the suffix empty,
		// so only the first character of the name is shown.
		switch (sex) {
		case 1:
			sexStr = "先生";
			break;
		case 2:
			sexStr = "女士";
			break;
		}
		double startSquare = customer.getStartSquare();
		double endSquare = customer.getEndSquare();
		double startPrice = customer.getStartPrice();
		double endPrice = customer.getEndPrice();
		String houseType = customer.getHouseType();
		List<Map<String, String>> expectHotAreas = customer.getExpectHotAreas();
		List<String> expectXiaoqu = customer.getExpectXiaoqu();
		// Only the first character of the name is kept, e.g. a name starting with 张 and sex 2
		// gives "张女士"; a null or empty name shows "暂无数据" instead.
		if(StringUtils.isNotEmpty(name)){
			holder.title1Tv.setText(name.substring(0, 1) + sexStr);
		}else{
			
			holder.title1Tv.setText("暂无数据");
		}
		
		// Each double is cast to int, which drops the fraction: squares 89.9 and 120, prices 300
		// and 450.5, and house type "三室" give "求购89-120m²，300-450万三室".
		holder.title2Tv.setText("求购" + (int) startSquare + "-" + (int) endSquare + "m²，" + (int) startPrice + "-" + (int) endPrice + "万" + houseType);
		holder.createTimeTv.setText(customer.getCreateDate());
		// A null list and an empty list both end up showing "未填写".
		if (expectHotAreas != null) {
			// Each area is shown as city-district-hotArea, leaving out the empty parts
			switch (expectHotAreas.size()) {
			case 0:
				holder.quyuTv.setText("未填写");
				break;
			case 1:
				Map<String, String> expectHotAreaMap = expectHotAreas.get(0);
				String city = expectHotAreaMap.get("city");
				String district = expectHotAreaMap.get("district");
				String hotArea = expectHotAreaMap.get("hotArea");
				String quyuStr = "";
				// The checks run in order and the first match wins: city "A", district "" and
				// hotArea "B" fail the first three tests and give "A-B".
				if (StringUtils.isNotEmpty(city) && StringUtils.isNotEmpty(district) && StringUtils.isNotEmpty(hotArea)) {
					quyuStr = city + "-" + district + "-" + hotArea;
				} else if (StringUtils.isEmpty(city) && StringUtils.isEmpty(district) && StringUtils.isEmpty(hotArea)) {
					quyuStr = "未填写";
				} else if (StringUtils.isEmpty(district) && StringUtils.isEmpty(hotArea)) {
					quyuStr = city;
				} else if (StringUtils.isEmpty(district)) {
					quyuStr = city + "-" + hotArea;
				} else if (StringUtils.isEmpty(hotArea)) {
					quyuStr = city + "-" + district;
				}
				holder.quyuTv.setText(quyuStr);
				break;
			// Both areas are formatted by the same rules as the single-area case and joined with a
			// comma, e.g. "A-B-C,D".
			case 2:
				Map<String, String> firstMap = expectHotAreas.get(0);
				String first_city = firstMap.get("city");
				String first_district = firstMap.get("district");
				String first_hotArea = firstMap.get("hotArea");
				String first_quyuStr = "";
				if (StringUtils.isNotEmpty(first_city) && StringUtils.isNotEmpty(first_district) && StringUtils.isNotEmpty(first_hotArea)) {
					first_quyuStr = first_city + "-" + first_district + "-" + first_hotArea;
				} else if (StringUtils.isEmpty(first_city) && StringUtils.isEmpty(first_district) && StringUtils.isEmpty(first_hotArea)) {
					first_quyuStr = "未填写";
				} else if (StringUtils.isEmpty(first_district) && StringUtils.isEmpty(first_hotArea)) {
					first_quyuStr = first_city;
				} else if (StringUtils.isEmpty(first_district)) {
					first_quyuStr = first_city + "-" + first_hotArea;
				} else if (StringUtils.isEmpty(first_hotArea)) {
					first_quyuStr = first_city + "-" + first_district;
				}

				Map<String, String> secondMap = expectHotAreas.get(1);
				String second_city = secondMap.get("city");
				String second_district = secondMap.get("district");
				String second_hotArea = secondMap.get("hotArea");
				String second_quyuStr = "";
				if (StringUtils.isNotEmpty(second_city) && StringUtils.isNotEmpty(second_district) && StringUtils.isNotEmpty(second_hotArea)) {
					second_quyuStr = second_city + "-" + second_district + "-" + second_hotArea;
				} else if (StringUtils.isEmpty(second_city) && StringUtils.isEmpty(second_district) && StringUtils.isEmpty(second_hotArea)) {
					second_quyuStr = "未填写";
				} else if (StringUtils.isEmpty(second_district) && StringUtils.isEmpty(second_hotArea)) {
					second_quyuStr = second_city;
				} else if (StringUtils.isEmpty(second_district)) {
					second_quyuStr = second_city + "-" + second_hotArea;
				} else if (StringUtils.isEmpty(second_hotArea)) {
					second_quyuStr = second_city + "-" + second_district;
				}
				holder.quyuTv.setText(first_quyuStr + "," + second_quyuStr);
				break;
			}
		} else {
			holder.quyuTv.setText("未填写");
		}
		// Up to four names are joined with commas, e.g. ["A","B","C"] gives "A,B,C"; an empty list
		// shows "未填写".
		if (expectXiaoqu != null) {
			switch (expectXiaoqu.size()) {
			case 0:
				holder.xiaoquTv.setText("未填写");
				break;
			case 1:
				String xiaoqu1 = expectXiaoqu.get(0);
				holder.xiaoquTv.setText(xiaoqu1);
				break;
			case 2:
				String xiaoqu2_1 = expectXiaoqu.get(0);
				String xiaoqu2_2 = expectXiaoqu.get(1);
				holder.xiaoquTv.setText(xiaoqu2_1 + "," + xiaoqu2_2);
				break;
			case 3:
				String xiaoqu3_1 = expectXiaoqu.get(0);
				String xiaoqu3_2 = expectXiaoqu.get(1);
				String xiaoqu3_3 = expectXiaoqu.get(2);
				holder.xiaoquTv.setText(xiaoqu3_1 + "," + xiaoqu3_2 + "," + xiaoqu3_3);
				break;
			case 4:
				String xiaoqu4_1 = expectXiaoqu.get(0);
				String xiaoqu4_2 = expectXiaoqu.get(1);
				String xiaoqu4_3 = expectXiaoqu.get(2);
				String xiaoqu4_4 = expectXiaoqu.get(3);
				holder.xiaoquTv.setText(xiaoqu4_1 + "," + xiaoqu4_2 + "," + xiaoqu4_3 + "," + xiaoqu4_4);
				break;
			}

		} else {
			holder.xiaoquTv.setText("未填写");
		}
		return convertView;
	}

	/**
	 * Caches the row's five text views so that rebinding a recycled row skips findViewById.
	 */
	class ViewHolder {
		TextView title1Tv, createTimeTv, quyuTv, xiaoquTv, title2Tv;
	}

}
