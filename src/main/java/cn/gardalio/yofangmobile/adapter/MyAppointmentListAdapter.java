/*
 * Binds customer records to list rows, each showing the mobile number, name and project, an
 * optional intention, a status label, a four-segment progress bar, the current stage name and that
 * stage's date. getView reuses recycled rows through a ViewHolder kept in the view's tag. It then
 * passes the record's progress code to setAppointmentState, which draws the bar, and turns the
 * intention, status and progress codes into text through getIntentionStr, getCurrentStateStr and
 * getProgressStr. Each of these returns an empty string for a code it does not know. The progress
 * code drives the bar, the stage label and the date switch, so a new stage must be added to all
 * three.
 */
package cn.gardalio.yofangmobile.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.gardalio.server.model.cloud.Customer;
import cn.gardalio.yofangmobile.R;

import java.util.List;

public class MyAppointmentListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held by reference; getCount and getItem read it at call time, so it must stay non-null.
	 */
	private List<Customer> appointmentList;

	public MyAppointmentListAdapter(Context context, List<Customer> appointmentList) {
		super();
		this.context = context;
		this.appointmentList = appointmentList;
	}

	@Override
	public int getCount() {
		return appointmentList.size();
	}

	@Override
	public Customer getItem(int position) {
		return appointmentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids shift when items are inserted or removed before a
		// row.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A local holder, taken from the tag of a recycled view or created for a new one.
		ViewHolder holder;
		// The layout is inflated and its views looked up only when no recycled view is passed in.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.yf_myappointmentlist_item, null);
			holder = new ViewHolder();
			holder.daikanTv = (TextView) convertView.findViewById(R.id.yf_daikan_step_tv);
			holder.renchouTv = (TextView) convertView.findViewById(R.id.yf_renchou_step_tv);
			holder.rengouTv = (TextView) convertView.findViewById(R.id.yf_tuangou_step_tv);
			holder.chengxiaoTv = (TextView) convertView.findViewById(R.id.yf_chengxiao_step_tv);
			holder.divider1Iv = (ImageView) convertView.findViewById(R.id.yf_divider1_iv);
			holder.divider2Iv = (ImageView) convertView.findViewById(R.id.yf_divider2_iv);
			holder.divider3Iv = (ImageView) convertView.findViewById(R.id.yf_divider3_iv);
			holder.appointmentPhoneNumTv = (TextView) convertView.findViewById(R.id.yf_appointment_phonenum_tv);
			holder.appointmentNameTv = (TextView) convertView.findViewById(R.id.yf_appointment_name_tv);
			holder.projectNameTv = (TextView) convertView.findViewById(R.id.yf_project_name_tv);
			holder.intentionTv = (TextView) convertView.findViewById(R.id.yf_intention_tv);
			holder.currentStateTv = (TextView) convertView.findViewById(R.id.yf_current_state_tv);
			holder.intentionLl = (LinearLayout) convertView.findViewById(R.id.yf_intention_ll);
			holder.progressTv = (TextView) convertView.findViewById(R.id.yf_progress_tv);
			holder.timeTv = (TextView) convertView.findViewById(R.id.yf_appointment_time_tv);
			holder.stagetimeTv = (TextView) convertView.findViewById(R.id.yf_stage_time_tv);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.appointmentPhoneNumTv.setText(appointmentList.get(position).getMobile());
		holder.appointmentNameTv.setText(appointmentList.get(position).getName());
		holder.projectNameTv.setText(appointmentList.get(position).getProjectName());
		// An intention of 0 hides the whole intention layout. Because rows are recycled, both
		// branches set the visibility explicitly so a hidden state is not carried over to a row
		// that has an intention.
		if (appointmentList.get(position).getIntention() == 0) {
			holder.intentionLl.setVisibility(View.GONE);
		} else {
			holder.intentionLl.setVisibility(View.VISIBLE);
			holder.intentionTv.setText(getIntentionStr(appointmentList.get(position).getIntention()));
		}

		// Status 1 to 5 map to a label; any other status shows empty text.
		holder.currentStateTv.setText(getCurrentStateStr(appointmentList.get(position).getStatus()));

		setAppointmentState(holder, appointmentList.get(position).getProgress());
		holder.progressTv.setText(getProgressStr(appointmentList.get(position).getProgress()));
		// The stage label is followed by "时间: ", so progress 4 gives "看房时间: "; an unknown code
		// leaves only "时间: ".
		holder.stagetimeTv.setText(getProgressStr(appointmentList.get(position).getProgress()) + "时间: ");
		// Each progress code has its own date field. The default branch clears timeTv.
		switch (appointmentList.get(position).getProgress()) {
		//报备
		case 1:
			holder.timeTv.setText(appointmentList.get(position).getReportDate());
			break;
		case 2:
			holder.timeTv.setText(appointmentList.get(position).getConfirmDate());
			break;
		case 3:
			holder.timeTv.setText(appointmentList.get(position).getOrderDate());
			break;
		case 4:
			holder.timeTv.setText(appointmentList.get(position).getLookCreateDate());
			break;
		case 5:
			holder.timeTv.setText(appointmentList.get(position).getSaleCreateDate());
			break;
		case 6:
			holder.timeTv.setText(appointmentList.get(position).getDealCreateDate());
			break;
		case 7:
			holder.timeTv.setText(appointmentList.get(position).getPayCreateDate());
			break;
		default:
			holder.timeTv.setText("");
			break;
		}
		return convertView;
	}

	/**
	 * Draws a bar of four text segments (daikanTv, renchouTv, rengouTv, chengxiaoTv) separated by
	 * three divider images. Parts already passed get a "before" drawable and parts still ahead get
	 * an "after" drawable. Every case sets all seven backgrounds, so nothing drawn for a recycled
	 * row remains.
	 */
	private void setAppointmentState(ViewHolder holder, int stateFlag) {
		
		// Views are recycled, so the highlight colour from a previous row is reset to white first.
		// rengouTv's colour is never changed here, so it needs no reset. Codes outside 1-7 also
		// get their backgrounds cleared.
		holder.daikanTv.setTextColor(context.getResources().getColor(R.color.white));
		holder.renchouTv.setTextColor(context.getResources().getColor(R.color.white));
		holder.chengxiaoTv.setTextColor(context.getResources().getColor(R.color.white));
		switch (stateFlag) {
		// Code 1 marks the first segment as current with the left "now" drawable and the state
		// text colour; everything after it uses "after" drawables.
		case 1:
			holder.daikanTv.setTextColor(context.getResources().getColor(R.color.yf_appointment_state_text));
			holder.daikanTv.setBackgroundResource(R.drawable.yf_progress_left_now1);
			holder.divider1Iv.setBackgroundResource(R.drawable.yf_progress_after1);
			holder.renchouTv.setBackgroundResource(R.drawable.yf_progress_middle_after1);
			holder.divider2Iv.setBackgroundResource(R.drawable.yf_progress_after1);
			holder.rengouTv.setBackgroundResource(R.drawable.yf_progress_middle_after1);
			holder.divider3Iv.setBackgroundResource(R.drawable.yf_progress_after1);
			holder.chengxiaoTv.setBackgroundResource(R.drawable.yf_progress_right_after1);
			break;
		// Code 2 marks the first segment as passed, but no segment gets a "now" drawable; code 3
		// differs only in also marking the first divider as passed.
		case 2:
			holder.daikanTv.setBackgroundResource(R.drawable.yf_progress_left_before1);
			holder.divider1Iv.setBackgroundResource(R.drawable.yf_progress_after1);
			holder.renchouTv.setBackgroundResource(R.drawable.yf_progress_middle_after1);
			holder.divider2Iv.setBackgroundResource(R.drawable.yf_progress_after1);
			holder.rengouTv.setBackgroundResource(R.drawable.yf_progress_middle_after1);
			holder.divider3Iv.setBackgroundResource(R.drawable.yf_progress_after1);
			holder.chengxiaoTv.setBackgroundResource(R.drawable.yf_progress_right_after1);
			break;
		case 3:
			holder.daikanTv.setBackgroundResource(R.drawable.yf_progress_left_before1);
			holder.divider1Iv.setBackgroundResource(R.drawable.yf_progress_before1);
			holder.renchouTv.setBackgroundResource(R.drawable.yf_progress_middle_after1);
			holder.divider2Iv.setBackgroundResource(R.drawable.yf_progress_after1);
			holder.rengouTv.setBackgroundResource(R.drawable.yf_progress_middle_after1);
			holder.divider3Iv.setBackgroundResource(R.drawable.yf_progress_after1);
			holder.chengxiaoTv.setBackgroundResource(R.drawable.yf_progress_right_after1);
			break;
		// Code 4 also marks the second segment as passed and leaves the rest ahead.
		case 4:
			holder.daikanTv.setBackgroundResource(R.drawable.yf_progress_left_before1);
			holder.divider1Iv.setBackgroundResource(R.drawable.yf_progress_before1);
			holder.renchouTv.setBackgroundResource(R.drawable.yf_progress_middle_before1);
			holder.divider2Iv.setBackgroundResource(R.drawable.yf_progress_after1);
			holder.rengouTv.setBackgroundResource(R.drawable.yf_progress_middle_after1);
			holder.divider3Iv.setBackgroundResource(R.drawable.yf_progress_after1);
			holder.chengxiaoTv.setBackgroundResource(R.drawable.yf_progress_right_after1);
			break;
		// Code 5 also marks the second divider and the third segment as passed, leaving the last
		// divider and segment ahead.
		case 5:
			holder.daikanTv.setBackgroundResource(R.drawable.yf_progress_left_before1);
			holder.divider1Iv.setBackgroundResource(R.drawable.yf_progress_before1);
			holder.renchouTv.setBackgroundResource(R.drawable.yf_progress_middle_before1);
			holder.divider2Iv.setBackgroundResource(R.drawable.yf_progress_before1);
			holder.rengouTv.setBackgroundResource(R.drawable.yf_progress_middle_before1);
			holder.divider3Iv.setBackgroundResource(R.drawable.yf_progress_after1);
			holder.chengxiaoTv.setBackgroundResource(R.drawable.yf_progress_right_after1);
			break;
		// Codes 6 and 7 draw the same bar: every earlier part is passed and the last segment is
		// current with the right "now" drawable and the state text colour. The two codes differ
		// only in their label and date.
		case 6:
			holder.daikanTv.setBackgroundResource(R.drawable.yf_progress_left_before1);
			holder.divider1Iv.setBackgroundResource(R.drawable.yf_progress_before1);
			holder.renchouTv.setBackgroundResource(R.drawable.yf_progress_middle_before1);
			holder.divider2Iv.setBackgroundResource(R.drawable.yf_progress_before1);
			holder.rengouTv.setBackgroundResource(R.drawable.yf_progress_middle_before1);
			holder.divider3Iv.setBackgroundResource(R.drawable.yf_progress_before1);
			holder.chengxiaoTv.setTextColor(context.getResources().getColor(R.color.yf_appointment_state_text));
			holder.chengxiaoTv.setBackgroundResource(R.drawable.yf_progress_right_now1);
			break;
		case 7:
			holder.daikanTv.setBackgroundResource(R.drawable.yf_progress_left_before1);
			holder.divider1Iv.setBackgroundResource(R.drawable.yf_progress_before1);
			holder.renchouTv.setBackgroundResource(R.drawable.yf_progress_middle_before1);
			holder.divider2Iv.setBackgroundResource(R.drawable.yf_progress_before1);
			holder.rengouTv.setBackgroundResource(R.drawable.yf_progress_middle_before1);
			holder.divider3Iv.setBackgroundResource(R.drawable.yf_progress_before1);
			holder.chengxiaoTv.setTextColor(context.getResources().getColor(R.color.yf_appointment_state_text));
			holder.chengxiaoTv.setBackgroundResource(R.drawable.yf_progress_right_now1);
			break;
		default:
			// A resource id of 0 removes the background, so an unknown code shows a bar with no
			// drawables.
			holder.daikanTv.setBackgroundResource(0);
			holder.divider1Iv.setBackgroundResource(0);
			holder.renchouTv.setBackgroundResource(0);
			holder.divider2Iv.setBackgroundResource(0);
			holder.rengouTv.setBackgroundResource(0);
			holder.divider3Iv.setBackgroundResource(0);
			holder.chengxiaoTv.setBackgroundResource(0);
			break;
		}
	}

	/**
	 * Intention 1 to 3 map to a label and any other value returns empty text; getView never calls
	 * this for 0, since it hides the layout instead.
	 */
	private String getIntentionStr(int intention) {
		String str = "";
		switch (intention) {
		case 1:
			str = "购买";
			break;
		case 2:
			str = "租赁";
			break;
		case 3:
			str = "股权交易";
			break;
		}
		return str;
	}

	/**
	 * Maps status codes 1 to 5 to a label, returning an empty string for any other code.
	 */
	private String getCurrentStateStr(int status) {
		String str = "";
		switch (status) {
		case 1:
			str = "跟进中";
			break;
		case 2:
			str = "结案";
			break;
		case 3:
			str = "退订";
			break;
		case 4:
			str = "死单";
			break;
		case 5:
			str = "撞单";
			break;
		}
		return str;
	}

	/**
	 * Also used for the stage-time prefix in getView, so an unknown code produces empty text in
	 * both places.
	 */
	private String getProgressStr(int progress) {
		String str = "";
		switch (progress) {
		case 1:
			str = "报备";
			break;
		case 2:
			str = "配单";
			break;
		case 3:
			str = "预约";
			break;
		case 4:
			str = "看房";
			break;
		case 5:
			str = "加入有房vip";
			break;
		case 6:
			str = "签约";
			break;
		case 7:
			str = "结佣";
			break;
		}
		return str;
	}

	/**
	 * Caches the row's views after the first inflation: twelve text views, the intention layout
	 * and the three dividers of the progress bar.
	 */
	class ViewHolder {
		TextView daikanTv, renchouTv, rengouTv, chengxiaoTv, appointmentPhoneNumTv, appointmentNameTv, projectNameTv, intentionTv, currentStateTv,
				progressTv, timeTv, stagetimeTv;
		LinearLayout intentionLl;
		ImageView divider1Iv, divider2Iv, divider3Iv;

	}

}
