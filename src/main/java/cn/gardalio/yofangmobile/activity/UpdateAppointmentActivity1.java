/*
 * Shows an existing appointment taken from the launching intent and lets the user change its date,
 * time, address and remark before sending them to the server. Intent extras are read into fields
 * first. The orderDate text is then split into year, month, day, hour and minute fields, which
 * fill the labels and seed the picker dialogs. The date and time buttons post a message to a
 * handler, which opens the matching managed dialog, and each dialog writes its choice back into
 * those fields and reformats its label. Submitting reads the labels back, rejects a past time or
 * an empty address, runs the update in the background and finishes with a result code on success.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.engine.CustomerEngineImpl;
import cn.gardalio.yofangmobile.utils.DateUtil;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.utils.PromptManager;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class UpdateAppointmentActivity1 extends Activity {
	
	private String customerId = "";
	
	//预约编号
	private String appointmentId = "";
	//电话号码
	private String appointmentPhoneNum = "";
	//客户姓名
	private String appointmentName = "";
	//需求楼盘
	private String projectName = "";
	//预约时间
	private String orderDate = "";
	//预约地址
	private String orderAddress = "";
	//预约备注
	private String orderRemark = "";
	//置业顾问姓名
	private String cloudUserName = "";
	//置业顾问电照号码
	private String cloudUserPhone = "";
	
	//预约编号
	private TextView idTv;
	//电话号码
	private TextView phoneTv;
	//客户姓名
	private TextView nameTv;
	//需求楼盘
	private TextView updateprojectNameTv;
	//更改预约日期Tv
	private TextView updateDataTv;
	//预约时间Tv
	private TextView updateTimeTv;
	//置业顼问姓名Tv
	private TextView updateSalesmanNameTv;
	//置业顾问电话Tv
	private TextView updateSalesmanMobileTv;
	//预约地址Et
	private EditText updateaddEt;
	//预约备注Et
	private EditText updatecommensEt;
	//拆分日期
	private String[] dates;
	
	
	//修改预约日期的date button
	private Button updateDataBtn;
	//修改预约时间的time button
	private Button updatetimeBtn;
	//提交的 button
	private Button sureBtn;
	
	// 日历变量
	private int mYear;
	/**
	 * Zero-based like Calendar.MONTH, so January is 0; initData subtracts 1 from the parsed text
	 * and updateDateDisplay adds it back.
	 */
	private int mMonth;
	private int mDay;
	// 时间变量
	private int mHour;
	private int mMinute;
	
	// 日期和时间对应的常量
	private static final int DATE_DIALOG_ID = 1;
	/**
	 * Handler message codes, kept apart from the dialog ids that showDialog and onCreateDialog
	 * use.
	 */
	private static final int SHOW_DATAPICK = 0;
	private static final int SHOW_TIMEPICK = 2;
	private static final int TIME_DIALOG_ID = 3;
	
	
	public void back(View v){
		finish();
	}
	 
	/**
	 * Removes this activity from the application's activity list before finishing, on both the
	 * back button and the successful update path.
	 */
	@Override
	public void finish() {
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_update_appointment_activity);
		MainApplication.getInstance().addActivity(this);
		// initData must run before initView, because initView copies the parsed fields and the
		// split date parts into the views.
		initData();
		initView();
		// Only when no date parts were parsed do the labels fall back to the current date and
		// time.
		if(dates == null || dates.length == 0){
			setDateTime();
			setTimeOfDay();
		}
		setListener();
	}
	
	
	private void initData() {
		customerId = getIntent().getStringExtra("customerId");
		appointmentId = getIntent().getStringExtra("appointmentId");
		appointmentPhoneNum = getIntent().getStringExtra("appointmentPhoneNum");
		appointmentName = getIntent().getStringExtra("appointmentName");
		projectName = getIntent().getStringExtra("projectName");
		orderDate = getIntent().getStringExtra("orderDate");
		orderAddress = getIntent().getStringExtra("orderAddress");
		orderRemark = getIntent().getStringExtra("orderRemark");
		System.out.println("备注阿萨德发是的给 : " + orderRemark);
		cloudUserName = getIntent().getStringExtra("cloudUserName");
		cloudUserPhone = getIntent().getStringExtra("cloudUserPhone");
		//拆分年月日和时分
		dates = orderDate.split(" ");
		
		// orderDate must hold a date part joined by '-' and a time part joined by ':', separated
		// by one space; if either part is missing, the array access or parseInt throws during
		// onCreate.
		String[] YMDs = dates[0].trim().split("-");
		String[] HMs = dates[1].trim().split(":");
		
		mYear = Integer.parseInt(YMDs[0].trim());
		// Month text "03" becomes 2, which matches the zero-based months of Calendar and
		// DatePickerDialog.
		mMonth = Integer.parseInt(YMDs[1].trim()) - 1;
		mDay = Integer.parseInt(YMDs[2].trim());
		
		mHour = Integer.parseInt(HMs[0].trim());
		mMinute = Integer.parseInt(HMs[1].trim());
		
	}

	private void initView(){
		idTv = (TextView) findViewById(R.id.yf_update_id_tv);
		idTv.setText(appointmentId);
		
		phoneTv = (TextView) findViewById(R.id.yf_appointment_phonenum_tv);
		phoneTv.setText(appointmentPhoneNum);
		
		nameTv = (TextView) findViewById(R.id.yf_appointment_name_tv);
		nameTv.setText(appointmentName);
		
		updateprojectNameTv = (TextView) findViewById(R.id.yf_update_projectname_tv);
		updateprojectNameTv.setText(projectName);
		
		updateDataTv =  (TextView) findViewById(R.id.yf_update_data_tv);
		updateDataBtn = (Button)findViewById(R.id.yf_update_data_btn);
		
		updateTimeTv = (TextView) findViewById(R.id.yf_update_time_tv);
		updatetimeBtn =(Button)findViewById(R.id.yf_update_time_btn);
		// The labels show the original text of each part until a picker rewrites them in padded
		// form.
		if(dates != null && dates.length > 0){
			updateDataTv.setText(dates[0].trim());
			updateTimeTv.setText(dates[1].trim());
		}
		
		updateSalesmanNameTv = (TextView) findViewById(R.id.yf_update_salesman_name);
		updateSalesmanNameTv.setText(cloudUserName);
		
		updateSalesmanMobileTv = (TextView) findViewById(R.id.yf_update_salesman_mobile);
		updateSalesmanMobileTv.setText(cloudUserPhone);
		
		updateaddEt = (EditText) findViewById(R.id.yf_update_address_et);
		updateaddEt.setText(orderAddress);
		
		updatecommensEt = (EditText)findViewById(R.id.yf_update_comments_et);
		updatecommensEt.setText(orderRemark);
		
		System.out.println("备注 : " + orderRemark);
		sureBtn = (Button) findViewById(R.id.yf_sure_update_btn);
		
	}
	
	
	/**
	 * 初始化日期
	 */
	private void setDateTime() {
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		updateDateDisplay();
	}

	
	/**
	 * 更新日期显示
	 */
	private void updateDateDisplay() {
		// Pads month and day to two digits, so mMonth 8 and mDay 5 print as "09" and "05"; the
		// submit handler later parses this label text.
		updateDataTv.setText(
				new StringBuilder()
				// Month is 0 based so add 1
				.append(mYear)
				.append("-")
				.append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1))
				.append("-")
				.append((mDay < 10) ? "0" + mDay : mDay));
		
	}
	
	
	/**
	 * 设置时分
	 */
	private void setTimeOfDay() {
		final Calendar c = Calendar.getInstance();
		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMinute = c.get(Calendar.MINUTE);
		updateTimeDisplay();
	}
	
	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mHour = hourOfDay;
			mMinute = minute;
			updateTimeDisplay();
		}
	};
	
	/**
	 * 更新时间显示
	 */
	private void updateTimeDisplay() {
		// Pads hour and minute, so mHour 9 and mMinute 5 show as "09:05", the form that is sent as
		// the new appointment time.
		updateTimeTv.setText(
				new StringBuilder().append((mHour < 10) ? ("0" + mHour) : mHour).append(":")
						.append((mMinute < 10) ? "0" + mMinute : mMinute));
	}
	
	/**
	 * Clicks post a message here instead of calling showDialog themselves, so the dialog opens on
	 * a later pass of the main looper.
	 */
	Handler dateandtimeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_DATAPICK:
				showDialog(DATE_DIALOG_ID);
				break;
			case SHOW_TIMEPICK:
				showDialog(TIME_DIALOG_ID);
				break;
			}
		}
	};
	
	
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDateDisplay();
		}
	};
	
	/**
	 * 弹出日期和时间对话框
	 */
	protected Dialog onCreateDialog(int id) {
		// Builds each managed dialog once from the current fields, with the time picker on a
		// 24-hour clock; an unknown id gives null.
		switch (id) {
		case DATE_DIALOG_ID:
			return new DatePickerDialog(this, mDateSetListener, mYear, mMonth,
					mDay);
		case TIME_DIALOG_ID:
			return new TimePickerDialog(this, mTimeSetListener, mHour, mMinute,
					true);
		}
		return null;
	}
	
	
	/**
	 * Managed dialogs are reused after their first showing, so without this they would reopen with
	 * the values they were built with instead of the latest fields.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DATE_DIALOG_ID:
			((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
			break;
		case TIME_DIALOG_ID:
			((TimePickerDialog) dialog).updateTime(mHour, mMinute);
			break;
		}
	}
	
	
	// 预约日期
	private String data;
	// 预约时间
	private String time;
	// 预约地址
	private String address;
	// 备注
	private String contents;
	private void setListener() {
		updateDataBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Message msg = new Message();
				if (updateDataBtn.equals((Button) v)) {
					msg.what = SHOW_DATAPICK;
				}
				dateandtimeHandler.sendMessage(msg);
			}
		});

		// 预约时间
		updatetimeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Message msg = new Message();
				// A new Message has what 0, which equals SHOW_DATAPICK, so this branch is what
				// makes the handler open the time dialog instead.
				if (updatetimeBtn.equals((Button) v)) {
					msg.what = SHOW_TIMEPICK;
				}
				dateandtimeHandler.sendMessage(msg);
			}
		});
		sureBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The submitted values come from the label text, not from the int fields, so the
				// server receives exactly what the labels show.
				data = updateDataTv.getText().toString().trim();
				time = updateTimeTv.getText().toString().trim();
				String timeStr = data + " " + time;
				// Compared with the current clock in milliseconds; a time earlier than now, even
				// by one minute, shows an error and nothing is sent.
				long timeLong = DateUtil.parseMinuteTime(timeStr).getTime();
				System.out.println("预约时间long : " + timeLong);
				System.out.println("当前时间long : " + System.currentTimeMillis());
				if(timeLong < System.currentTimeMillis()){
					PromptManager.showErrorDialog(UpdateAppointmentActivity1.this, "预约时间不能小于当前时间", false);
				}else{
					address = updateaddEt.getText().toString().trim();
					contents = updatecommensEt.getText().toString().trim();
					// The address is trimmed first, so a whitespace-only address is rejected too;
					// the remark may be empty.
					if(StringUtils.isEmpty(address)){
						PromptManager.showToast(UpdateAppointmentActivity1.this, "请输入预约地址");
					}else{
						// The progress dialog opened here is closed in onPostExecute on both
						// success and failure.
						PromptManager.showProgressDialog(UpdateAppointmentActivity1.this, "请稍后...");
						new MyHttpTask<Object>(UpdateAppointmentActivity1.this){
							
							// Kept as a field so onPostExecute can read the error code and message
							// that the background request leaves on it.
							private CustomerEngineImpl customerEngineImpl;
							@Override
							protected Object doInBackground(Object... params) {
								customerEngineImpl = new CustomerEngineImpl();
								Map<String, String> requestDataMap = new HashMap<String, String>();
								requestDataMap.put("customerId", customerId);
								requestDataMap.put("userId", MainApplication.getInstance().getUserName());
								// Date and time go out joined by one space, the same layout that
								// was split when the screen opened.
								requestDataMap.put("orderDate", data + " " + time);
								requestDataMap.put("orderAddress", address);
								requestDataMap.put("orderRemark", contents);
								customerEngineImpl.requestAppoint(requestDataMap,UpdateAppointmentActivity1.this);
								return null;
							}
							
							@Override
							protected void onPostExecute(Object result) {
								PromptManager.closeProgressDialog();
								int errorCode = customerEngineImpl.getErrorCode();
								// Error code 0 means success. The screen then sets the result code
								// defined by MyAppointmentDetailActivity and finishes; any other
								// code keeps the screen open and toasts the engine's message.
								if(errorCode==0){//修改成功
									PromptManager.showToast(UpdateAppointmentActivity1.this, "修改成功");
		    						setResult(MyAppointmentDetailActivity.RESULT_APPOINTMENT_FLAG);
		    						finish();
								}else{//修改失败
									PromptManager.showToast(UpdateAppointmentActivity1.this, "修改失败 : " + customerEngineImpl.getErrorMessage());
								}
							}
						}.executeProxy();
					}
					
				}
			}
		});
	}
}
