/*
 * Turns a list of DealRemark progress messages into list rows: each row gets an icon and text
 * colour chosen from its position and dealStatus, a status label from getStateStr, a formatted
 * time, and, when it has Postil replies, a nested list drawn by the inner AnswerAdapter. The
 * adapter-wide progressFlag decides whether a row shows the "look" or "modify appointment" button.
 * Clicks build an Intent from the adapter's customer, cloudUser and projectId fields and pass it
 * to MyAppointmentDetailActivity.instance. All of these values are fixed by the constructor and
 * shared by every row.
 */
package cn.gardalio.yofangmobile.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gardalio.server.model.cloud.CloudUser;
import cn.gardalio.server.model.cloud.Customer;
import cn.gardalio.server.model.cloud.DealRemark;
import cn.gardalio.server.model.cloud.Postil;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.activity.AppointmentActivity;
import cn.gardalio.yofangmobile.activity.MyAppointmentDetailActivity;
import cn.gardalio.yofangmobile.activity.UpdateAppointmentActivity;
import cn.gardalio.yofangmobile.utils.DateUtil;
import cn.gardalio.yofangmobile.widget.ExpandListView;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 我的预约详情--消息列表
 */

public class AppointmentMsgsAdapter extends BaseAdapter{
	private Context context;
	private List<DealRemark> msgs;
	
	/**
	 * Stage of the whole deal, compared with each row's dealStatus; only values 2 and 3 can make
	 * an action button appear.
	 */
	private int progressFlag;
	
	private CloudUser cloudUser;
	private Customer customer;
	private String projectId;
	
	//更新预约标识
	public static final String UPDATEFLAG = "updateflag";
	
	//加入有房vip,销售描述
	private String saleDescription = "";
	
	/**
	 * The list is kept by reference, so getCount and getView read whatever it holds when the list
	 * view asks. A null saleDescription is tolerated, because getStateStr tests it with
	 * StringUtils.isNotEmpty.
	 */
	public AppointmentMsgsAdapter(Context context,List<DealRemark> msgs,int progressFlag,String saleDescription,Customer customer,CloudUser cloudUser,String projectId){
		this.context = context;
		this.msgs = msgs;
		this.progressFlag = progressFlag;
		this.saleDescription = saleDescription;
		this.customer = customer;
		this.cloudUser = cloudUser;
		this.projectId = projectId;
	}
	@Override
	public int getCount() {
		// msgs must not be null, or this throws a NullPointerException on the first layout pass.
		return msgs.size();
	}
	@Override
	public Object getItem(int position) {
		return msgs.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are recycled, so views are looked up once per inflated row and cached in the tag.
		// Everything below must reset every view state, or a recycled row keeps the previous row's
		// look.
		if(convertView == null){
			convertView = View.inflate(context, R.layout.yf_appointmentmsgs_item, null);
			holder = new ViewHolder();
			holder.stateIconIv = (ImageView)convertView.findViewById(R.id.yf_state_icon_iv);
			holder.stateTv = (TextView)convertView.findViewById(R.id.yf_appointment_state_tv);
			holder.contentTv = (TextView)convertView.findViewById(R.id.yf_appointment_content_tv);
			holder.timeTv = (TextView)convertView.findViewById(R.id.yf_appointment_time_tv);
			holder.answerLv= (ExpandListView)convertView.findViewById(R.id.yf_appointmentmsgs_answer_lv);
			holder.appointmentOperationRl = (RelativeLayout)convertView.findViewById(R.id.yf_appointment_operation_rl);
			holder.appointmentLookTv = (TextView)convertView.findViewById(R.id.yf_appointment_look_tv);
			holder.modifyAppointmentTimeTv = (TextView)convertView.findViewById(R.id.yf_modify_appointment_time_tv);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		DealRemark dealRemark = msgs.get(position);
		//position=0为最新消息
		if (position == 0) {
			holder.stateIconIv.setImageResource(R.drawable.yf_appointment_detail_msgs_new_icon);//新的
			holder.stateTv.setTextColor(context.getResources().getColor(R.color.yf_appointment_msgs_new_text));
			holder.contentTv.setTextColor(context.getResources().getColor(R.color.yf_appointment_msgs_new_text));
			holder.timeTv.setTextColor(context.getResources().getColor(R.color.yf_appointment_msgs_new_text));
		} else if (dealRemark.getDealStatus() == 8) {
			//我的跟进
			holder.stateIconIv.setImageResource(R.drawable.yf_appointment_detail_msgs_old_icon);
			holder.stateTv.setTextColor(context.getResources().getColor(R.color.yf_appointment_msgs_old_text));
			holder.contentTv.setTextColor(context.getResources().getColor(R.color.yf_appointment_msgs_old_text));
			holder.timeTv.setTextColor(context.getResources().getColor(R.color.yf_appointment_msgs_old_text));
		} else {
			holder.stateIconIv.setImageResource(R.drawable.yf_appointment_detail_msgs_important_icon);//重要
			holder.stateTv.setTextColor(context.getResources().getColor(R.color.yf_appointment_msgs_important_text));
			holder.contentTv.setTextColor(context.getResources().getColor(R.color.yf_appointment_msgs_important_text));
			holder.timeTv.setTextColor(context.getResources().getColor(R.color.yf_appointment_msgs_important_text));
		}
		
		//配单或预约状态，显示预约操作按钮
		if(progressFlag <= 3 && progressFlag >= 2){
			//progressFlag=3，且此条的deailStatus为3(预约)，才显示修改预约按钮;
			//progressFlag=2，且此条的deailStatus为2(配单)，才显示查看预约按钮
			if(progressFlag == 3 && dealRemark.getDealStatus() == 3){
				holder.appointmentOperationRl.setVisibility(View.VISIBLE);
				holder.modifyAppointmentTimeTv.setVisibility(View.VISIBLE);
				holder.appointmentLookTv.setVisibility(View.GONE);
			}else if(progressFlag == 2 && dealRemark.getDealStatus() == 2){
				holder.appointmentOperationRl.setVisibility(View.VISIBLE);
				holder.modifyAppointmentTimeTv.setVisibility(View.GONE);
				holder.appointmentLookTv.setVisibility(View.VISIBLE);
			}else{
				holder.appointmentOperationRl.setVisibility(View.GONE);
				holder.modifyAppointmentTimeTv.setVisibility(View.GONE);
				holder.appointmentLookTv.setVisibility(View.GONE);
			}
		}else{
			holder.appointmentOperationRl.setVisibility(View.GONE);
			holder.modifyAppointmentTimeTv.setVisibility(View.GONE);
			holder.appointmentLookTv.setVisibility(View.GONE);
		}
		List<Postil> postils = dealRemark.getPostils();
		if(postils != null && dealRemark.getPostils().size() >0){
			// Passing the parent position lets the replies under row 0 share that row's "new" text
			// colour.
			holder.answerLv.setVisibility(View.VISIBLE);
			AnswerAdapter ad = new AnswerAdapter(context, postils, position);
			holder.answerLv.setAdapter(new AnswerAdapter(context, postils, position));
			ad.notifyDataSetChanged();
		}else{
			holder.answerLv.setVisibility(View.GONE);
		}
		
		// The divider is hidden under the last row only. It is set again in both cases because a
		// recycled last row may be reused higher up.
		if(position == getCount() - 1){
			convertView.findViewById(R.id.yf_msgs_line_v).setVisibility(View.GONE);
		}else{
			convertView.findViewById(R.id.yf_msgs_line_v).setVisibility(View.VISIBLE);
		}

		holder.stateTv.setText(dealRemark.getDealContent());//状态内容
		// getStateStr returns an empty string for an unknown status, so the label is then blank
		// rather than failing.
		holder.contentTv.setText(getStateStr(dealRemark.getDealStatus()));//状态名称
		holder.timeTv.setText(DateUtil.formatYYxgMMxgddHHmm(new Date(dealRemark.getDealDate())));
		
		//查看预约
		holder.appointmentLookTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The extras come from the adapter-wide customer and user fields, not from this
				// row's DealRemark, so every row's button sends the same data. projectId is always
				// added, even when it is null.
				Intent appintent = new Intent(context,AppointmentActivity.class);
				if(cloudUser != null){
					appintent.putExtra("cloudUserName", cloudUser.getRealName());
					appintent.putExtra("cloudUserPhone", cloudUser.getMobile());
				}
				if(customer != null){
					appintent.putExtra("customerId", customer.getId());
					appintent.putExtra("appointmentId", customer.getNumber());
					appintent.putExtra("appointmentPhoneNum", customer.getMobile());
					appintent.putExtra("appointmentName", customer.getName());
					appintent.putExtra("projectName", customer.getProjectName());
				}
				appintent.putExtra("projectId", projectId);
				// MyAppointmentDetailActivity.instance is a static field that must be set when
				// this runs; if it is null the click throws.
				MyAppointmentDetailActivity.instance.toAppointmentActivity(appintent);
			}
		});
		
		//修改预约时间
		holder.modifyAppointmentTimeTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// This packs the same customer and user extras as the look button, plus updateFlag
				// and the order date, address and remark, but it adds no projectId. It is sent
				// through the same toAppointmentActivity call.
				Intent intent = new Intent(context,UpdateAppointmentActivity.class);
				intent.putExtra("updateFlag", AppointmentMsgsAdapter.UPDATEFLAG);
				if(cloudUser != null){
					intent.putExtra("cloudUserName", cloudUser.getRealName());
					intent.putExtra("cloudUserPhone", cloudUser.getMobile());
				}
				if(customer != null){
					//客户id
					intent.putExtra("customerId", customer.getId());
					//预约号
					intent.putExtra("appointmentId",customer.getNumber());
					//报备电话
					intent.putExtra("appointmentPhoneNum",customer.getMobile());
					//报备姓名
					intent.putExtra("appointmentName",customer.getName());
					//楼盘名称
					intent.putExtra("projectName",customer.getProjectName());
					//预约时间
					intent.putExtra("orderDate",customer.getOrderDate());
					//预约地点
					intent.putExtra("orderAddress",customer.getOrderAddress());
					//预约备注
					intent.putExtra("orderRemark",customer.getOrderRemark());
				}
				MyAppointmentDetailActivity.instance.toAppointmentActivity(intent);
			}
		});
		
		return convertView;
	}
	
    /**
     * Renders the replies of one message row; it is created again each time the parent row is
     * bound.
     */
    private class AnswerAdapter extends BaseAdapter{
		private List<Postil> postils;
		private Context context;
		/**
		 * Index of the parent message row; only 0 switches the replies to the "new" colour.
		 */
		private int pos;
		public AnswerAdapter(Context context , List<Postil> postils, int pos){
			this.context = context;
			this.postils = postils;
			this.pos = pos;
		}
		@Override
		public int getCount() {
			return postils.size();
		}

		@Override
		public Postil getItem(int position) {
			return postils.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null){
				holder = new ViewHolder();
				convertView = View.inflate(context, R.layout.yf_appointmentmsgs_answer_item, null);
				holder.nameTv = (TextView)convertView.findViewById(R.id.yf_manager_name_tv);
				holder.huifuTv = (TextView)convertView.findViewById(R.id.yf_huifu_tv);
				holder.dateTv = (TextView)convertView.findViewById(R.id.yf_date_tv);
				holder.contentTv = (TextView)convertView.findViewById(R.id.yf_content_tv);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			Postil postil = getItem(position);
			// As in the outer adapter, both colour branches set all four views, so a recycled
			// reply row never keeps the other colour.
			if(pos == 0){
				holder.nameTv.setTextColor(context.getResources().getColor(R.color.yf_appointment_msgs_new_text));
				holder.huifuTv.setTextColor(context.getResources().getColor(R.color.yf_appointment_msgs_new_text));
				holder.dateTv.setTextColor(context.getResources().getColor(R.color.yf_appointment_msgs_new_text));
				holder.contentTv.setTextColor(context.getResources().getColor(R.color.yf_appointment_msgs_new_text));
			}else{
				holder.nameTv.setTextColor(context.getResources().getColor(R.color.yf_appointment_msgs_old_text));
				holder.huifuTv.setTextColor(context.getResources().getColor(R.color.yf_appointment_msgs_old_text));
				holder.dateTv.setTextColor(context.getResources().getColor(R.color.yf_appointment_msgs_old_text));
				holder.contentTv.setTextColor(context.getResources().getColor(R.color.yf_appointment_msgs_old_text));
			}
			// getCloudUser() must not be null here. With role 2, for example, the text becomes the
			// real name followed by " 经理"; a role outside 1 to 4 adds nothing.
			holder.nameTv.setText(postil.getCloudUser().getRealName()+getRoleStr(postil.getCloudUser().getRole()));
			// createDate is parsed by DateUtil.parseDate, and the resulting date is passed to
			// DateUtil.since for the text shown.
			holder.dateTv.setText(DateUtil.since(DateUtil.parseDate(postil.getCreateDate())));
			holder.contentTv.setText(postil.getContent());
			return convertView;
		}
		
		/**
		 * Each label starts with a space so it can be appended straight after the name. Unknown
		 * roles give an empty string.
		 */
		private String getRoleStr(int role) {
			String roleStr = "";
			switch (role) {
			case 1:
				roleStr = " 业务员";
				break;
			case 2:
				roleStr = " 经理";
				break;
			case 3:
				roleStr = " 总监";
				break;
			case 4:
				roleStr = " 开发商总经理";
				break;
			}
			return roleStr;
		}

		/**
		 * This holder is separate from the outer adapter's holder. huifuTv is only recoloured, and
		 * its text comes from the layout.
		 */
		private class ViewHolder{
			TextView nameTv;// 姓名
			TextView huifuTv;// 回复:
			TextView dateTv;// 日期
			TextView contentTv;// 回答的内容
		}
	}
	
	/**
	 * Maps statuses 1 to 10 to labels, and any other value to an empty string. For case 5, a
	 * saleDescription of "金卡会员" is shown as it is, while null or "" falls back to "加入有房vip".
	 */
	private String getStateStr(int type){
		String stateStr = "";
		switch(type){
		//1--报备
		case 1:
			stateStr="报备";
			break;
		//2--配单
		case 2:
			stateStr="配单";
			break;
		//3--预约
		case 3:
			stateStr="预约";
			break;
		//4--看房
		case 4:
			stateStr="看房";
			break;
		case 5:
			//加入有房VIP,有销售描述时显示销售描述
			if(StringUtils.isNotEmpty(saleDescription)){
				stateStr=saleDescription;
			}else{
				stateStr="加入有房vip";
			}
			break;
		//6--签约
		case 6:
			stateStr="签约";
			break;
		//7--结佣
		case 7:
			stateStr="结佣";
			break;
			
		case 8:
			stateStr="我的跟进";
			break;
			
		case 9:
			stateStr="房间提醒";
			break;
		case 10:
			stateStr="房间过期提示";
			break;
		}
		return stateStr;
	}
	
	/**
	 * One instance is cached per inflated message row and reused when that row is recycled.
	 */
	class ViewHolder{
		ImageView stateIconIv;// 状态图标
		TextView stateTv;// 状态
		TextView contentTv;// 内容
		TextView timeTv;// 时间
		ExpandListView answerLv; // 留言列表
		RelativeLayout appointmentOperationRl; //预约的操作框
		TextView appointmentLookTv; //查看预约
		TextView modifyAppointmentTimeTv; //修改预约
	}
}
