/*
 * Backs the list of house-viewing appointments. Each LookHouseApply row shows the title of its
 * owner house, the customer name, viewing date, creation date and an agree status that turns into
 * 已过期 once the viewing date has passed. The title comes from ownerhouseMap by owner house id, and
 * the lookup result is used directly, so the map needs an entry for every item. In delete mode,
 * set through the constructor or setDeleteFlag, a marker shows on each row and is selected when
 * the item's id is in MyLookHouseActivity.deleteListTemp.
 */
package cn.gardalio.yofangmobile.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.gardalio.server.model.LookHouseApply;
import cn.gardalio.server.model.OwnerHouse;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.activity.MyLookHouseActivity;
import cn.gardalio.yofangmobile.utils.DateUtil;

import java.util.List;
import java.util.Map;

/**
 * 我看房ListView适配
 */
public class MylookhouseListAdapter extends BaseAdapter {

	/**
	 * Read on every getView call, so a change only shows on rows as they are next bound.
	 */
	private boolean isDeleteFlag;
	private List<LookHouseApply> list;
	private Context context;
	private Map<String, OwnerHouse> ownerhouseMap;
	private OwnerHouse ownerhouse;
	private String ownerhouseId;

	/**
	 * @param context
	 * @param list
	 * @param ownerhouseMap
	 * @param handler
	 * @param isDeleteFlag
	 */
	public MylookhouseListAdapter(Context context,
			List<LookHouseApply> list,
			Map<String, OwnerHouse> ownerhouseMap, Handler handler,
			boolean isDeleteFlag) {
		this.context = context;
		this.list = list;
		this.ownerhouseMap = ownerhouseMap;
		this.isDeleteFlag =isDeleteFlag;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public LookHouseApply getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private ViewHolder holder;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.yf_mylookhouse_item,
					null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView
					.findViewById(R.id.yf_mylookhouse_title);
			holder.name = (TextView) convertView
					.findViewById(R.id.yf_mylookhouse_item_kehuname);
			holder.appointTime = (TextView) convertView
					.findViewById(R.id.yf_mylookhouse_appoint_time);
			holder.operationtime = (TextView) convertView
					.findViewById(R.id.yf_mylookhouse_appoint_operationtime);
			holder.stateIv = (ImageView) convertView
					.findViewById(R.id.yf_mylookhouse_status_iv);
			holder.stateTv = (TextView) convertView
					.findViewById(R.id.yf_mylookhouse_status_tv);
			holder.deleteFlagIv = (ImageView) convertView.findViewById(R.id.yf_delete_flag_iv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if(isDeleteFlag){
			holder.deleteFlagIv.setVisibility(View.VISIBLE);
			// The selection lives in the activity's static deleteListTemp rather than in the
			// adapter, and both branches set the selected state, so a recycled row never keeps
			// another item's selection.
			if(MyLookHouseActivity.deleteListTemp.contains(getItem(position).get_id())){
				holder.deleteFlagIv.setSelected(true);
			}else{
				holder.deleteFlagIv.setSelected(false);
			}
		}else{
			holder.deleteFlagIv.setVisibility(View.GONE);
		}
		
		// 我看房房源title	
		holder.title.setText(ownerhouseMap.get(list.get(position).getOwnerHouseId()).getTitle());
		// 客户姓名
		holder.name.setText(list.get(position).getLookCustomerName());
		// 预约时间
		holder.appointTime.setText(list.get(position).getLookDate());
		// 操作时间
		holder.operationtime.setText(list.get(position).getCreateDate());	
		// 是否接受 0--未处理 1--通过 2--拒绝
		int userAgreeStatus = list.get(position).getCustomerAgreeStatus();
		// Values other than 0, 1 and 2 change neither the icon nor the text.
		switch (userAgreeStatus) {
		case 0:// 未处理
			holder.stateIv
					.setBackgroundResource(R.drawable.yf_appointment_untreated);
			holder.stateTv.setText("未处理");
			holder.stateTv.setTextColor(context.getResources().getColor(
					R.color.yf_orange_text));
			break;
		case 1:// 通过
			holder.stateIv.setBackgroundResource(R.drawable.yf_myweituo_agree);
			holder.stateTv.setText("已通过");
			holder.stateTv.setTextColor(context.getResources().getColor(
					R.color.green));
			break;
		case 2:// 拒绝
			holder.stateIv.setBackgroundResource(R.drawable.yf_myweituo_refuse);
			holder.stateTv.setText("已拒绝");
			holder.stateTv.setTextColor(context.getResources().getColor(
					R.color.red));
			break;
		}
		// 预约时间判断是否过期
		String timeStr = list.get(position).getLookDate();
		// The expiry check runs after the switch, so a viewing date earlier than now replaces any
		// status with the grey 已过期 state; an appointment approved with 1 whose date has passed
		// still shows as expired.
		long timeLong = DateUtil.parseMinuteTime(timeStr).getTime();
		if (timeLong < System.currentTimeMillis()) {
			holder.stateIv
					.setBackgroundResource(R.drawable.yf_lookhouse_yezhu_guoqi);
			holder.stateTv.setText("已过期");
			holder.stateTv.setTextColor(context.getResources().getColor(
					R.color.gray));
		}
		
		return convertView;
	}

	public boolean isDeleteFlag() {
		return isDeleteFlag;
	}

	/**
	 * Switches delete mode after construction; rows pick it up the next time getView binds them.
	 */
	public void setDeleteFlag(boolean isDeleteFlag) {
		this.isDeleteFlag = isDeleteFlag;
	}

	/**
	 * Holds the views looked up when a row is inflated; the delete marker's visibility is set on
	 * every bind.
	 */
	class ViewHolder {
		 TextView title, name, appointTime, operationtime, stateTv;
		 ImageView stateIv, deleteFlagIv;
	}
}
