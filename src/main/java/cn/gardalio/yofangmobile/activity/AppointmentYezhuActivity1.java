/*
 * Books a house viewing for a customer. Intent extras supply the house id, the customer id and the
 * owner's allowed viewing days and time, which are shown read-only. The user picks a date and a
 * time through picker dialogs, which the button listener opens through a Handler. The finish row
 * checks the input and sends the request on a background task; on success a confirmation dialog
 * returns result 103. The date and time fields `mYear`…`mMinute` are shared by the pickers, the
 * displays and the submit step.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.dialog.CustomBaseDialog;
import cn.gardalio.yofangmobile.engine.OwnerhouseEngineImpl;
import cn.gardalio.yofangmobile.utils.CommonUtils;
import cn.gardalio.yofangmobile.utils.DateUtil;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.utils.PromptManager;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 预约看房Activity
 */
public class AppointmentYezhuActivity1 extends Activity {

	private String realname;
	/**
	 * Both 0 and 7 map to Sunday, so either day-number convention in the `lookDate` extra gives
	 * the same label.
	 */
	public static Map<Integer, String> weekList = new HashMap<Integer, String>();
	private static final int REQUEST_APPOINTMENT_FLAG = 100;
	private static final int RESULT_APPOINTMENT_FLAG = 101;
	
	private Button dateBtn;
	private Button timeBtn;

	private String customerId,id;
	private String lookTime;
	private int[] lookDate;

	private static final int SHOW_DATAPICK = 0;
	private static final int DATE_DIALOG_ID = 1;
	private static final int SHOW_TIMEPICK = 2;
	private static final int TIME_DIALOG_ID = 3;

	private int mYear;
	private int mMonth;
	private int mDay;
	private int mHour;
	private int mMinute;

	private TextView dateTv;
	private TextView timeTv,realnameTv;

	private LinearLayout finishLl;
	static {
		weekList.put(1, "星期一");
		weekList.put(2, "星期二");
		weekList.put(3, "星期三");
		weekList.put(4, "星期四");
		weekList.put(5, "星期五");
		weekList.put(6, "星期六");
		weekList.put(0, "星期日");
		weekList.put(7, "星期日");
	}
	/**
	 * `initView` must run before `setDateTime` and `setTimeOfDay`, because their display updates
	 * write into `dateTv` and `timeTv`, which it looks up.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_appointment_yezhu_activity);
		MainApplication.getInstance().addActivity(this);
		initData();
		initView();
		setDateTime();// 进入页面就将日期显示当前日期，将时分显示为当前时分
		setTimeOfDay();
		setListener();
	}

	private SharedPreferences sp;
	private void initData() {
		sp = this.getSharedPreferences("yf_userinfo_preferences",MODE_PRIVATE);
		realname = sp.getString("realname", "");
		id = getIntent().getStringExtra("id");
		customerId = getIntent().getStringExtra("customerId");
		lookTime = getIntent().getStringExtra("lookTime");
		// May be null; `initView` then shows the other layout.
		lookDate = getIntent().getIntArrayExtra("lookDate");
		
		Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DATE);
		hour = c.get(Calendar.HOUR_OF_DAY);
		minute = c.get(Calendar.MINUTE);
	}
	private TextView titleTv;
	private TextView lookdateTv,looktimeTv;
	private EditText nameEt;
	private LinearLayout looktimeLl;
	private void initView() {
		titleTv = (TextView) findViewById(R.id.yf_appointment_yezhu_title);
		titleTv.setText("预约看房");
		lookdateTv = (TextView) findViewById(R.id.yf_appointment_yezhu_lookdate);
		looktimeTv = (TextView) findViewById(R.id.yf_appointment_yezhu_looktime);
		looktimeLl = (LinearLayout) findViewById(R.id.yf_appointment_yezhu_looktime_ll);
		// With day numbers, labels are joined with three-space gaps, e.g. {1,3} gives "   星期一
		// 星期三", and the time row shows `lookTime`. Without them, `lookTime` goes on the date line
		// and the time row is hidden.
		if(lookDate != null){
			String weekStr = "";
			for(int i: lookDate){
				weekStr +="   "+weekList.get(i);
			}
			lookdateTv.setText(weekStr);
			looktimeTv.setText("   "+lookTime);
		}else{
			lookdateTv.setText("   "+lookTime);
			looktimeLl.setVisibility(View.GONE);
		}
		dateTv = (TextView) findViewById(R.id.yf_appointment_data_tv);
		dateBtn = (Button) findViewById(R.id.yf_appointment_data_btn);
		timeTv = (TextView) findViewById(R.id.yf_appointment_time_tv);
		timeBtn = (Button) findViewById(R.id.yf_appointment_time_btn);
		nameEt = (EditText) findViewById(R.id.yf_appointment_name_et);
		realnameTv = (TextView) findViewById(R.id.yf_appointment_yezhu_realname);
		realnameTv.setText(sp.getString("realname", ""));
		finishLl = (LinearLayout) findViewById(R.id.yf_appointment_finish_ll);
	}

	View.OnClickListener btner = new View.OnClickListener() {
		public void onClick(View v) {
			// The message is passed to `dateandtimeHandler`, which opens the matching picker
			// dialog.
			Message msg = new Message();
			if (dateBtn.equals((Button) v)) {
				msg.what = SHOW_DATAPICK;
			}
			if (timeBtn.equals((Button) v)) {
				msg.what = SHOW_TIMEPICK;
			}
			dateandtimeHandler.sendMessage(msg);
		}
	};

	private void setListener() {

		dateBtn.setOnClickListener(btner);
		timeBtn.setOnClickListener(btner);
		// 绑定按钮事件
		finishLl.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// These values are stored in fields so the background task reads the same values
				// that were checked here.
				lookCustomerName = nameEt.getText().toString().trim();
				date = dateTv.getText().toString().trim();
				time = timeTv.getText().toString().trim();
				String timeStr = date+" "+time;
				long timeLong = DateUtil.parseMinuteTime(timeStr).getTime();
				// The time check runs before the name check, so a past time is reported even when
				// the name is empty as well.
				if(timeLong < System.currentTimeMillis()){
					PromptManager.showErrorDialog(AppointmentYezhuActivity1.this, "预约时间不能小于当前时间", false);
				}else if(StringUtils.isEmpty(lookCustomerName)){
					PromptManager.showErrorDialog(AppointmentYezhuActivity1.this, "客户姓名不能为空", false);
				}else{
					PromptManager.showProgressDialog(AppointmentYezhuActivity1.this, "请稍后...");
					new MyHttpTask<Object>(AppointmentYezhuActivity1.this) {
						private OwnerhouseEngineImpl ownerhouseEngineImpl;
						@Override
						protected Object doInBackground(Object... params) {
							ownerhouseEngineImpl = new OwnerhouseEngineImpl();
								// `requestDataMap` is a field reused by each submit; every key is
								// written again, so earlier values are replaced.
								requestDataMap.put("customerId", customerId);
								requestDataMap.put("ownerHouseId", id);
								requestDataMap.put("userId",MainApplication.getInstance().getUserName());
								requestDataMap.put("lookCustomerName", lookCustomerName);
								// Seconds are fixed at ":00", since the pickers only choose hours
								// and minutes.
								requestDataMap.put("lookDate", date+" "+time+":00");
								requestDataMap.put("device", "1");
								requestDataMap.put("version", CommonUtils.getAppVersion(AppointmentYezhuActivity1.this));
								ownerhouseEngineImpl.requestApply(requestDataMap,AppointmentYezhuActivity1.this);
							return null;
						}
						@Override
						protected void onPostExecute(Object result) {
							PromptManager.closeProgressDialog();
							// Only error code 1 leads to the confirmation dialog; any other code
							// shows a toast with the engine's message.
							if(ownerhouseEngineImpl.getErrorCode() == 1){
								runOnUiThread(new Runnable() {
									public void run() {
										showExitDialog();
									}
								});
							}else{
								PromptManager.showToast(AppointmentYezhuActivity1.this, "预约失败 : "+ownerhouseEngineImpl.getErrorMessage());
							}
						}
					}.executeProxy();
				}
			}
		});
	}
	
	private void setDateTime() {
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DATE);
		// Starts the date display at today, so an untouched submit uses the current day.
		updateDateDisplay();
	}

	/**
	 * 更新日期显示
	 */
	private void updateDateDisplay() {
		// `Calendar.MONTH` is zero-based, hence +1; month and day are zero-padded, e.g. `mMonth` 2
		// and `mDay` 5 give "-03-05".
		dateTv.setText(new StringBuilder().append(mYear).append("-")
				.append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1))
				.append("-")
				.append((mDay < 10) ? "0" + mDay : mDay));
	}

	/**
	 * 日期控件的事件
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// The chosen date is kept in the shared fields, which `onPrepareDialog` reuses when
			// the picker opens again.
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDateDisplay();
		}
	};
	/**
	 * Built with no explicit Looper, so it is bound to the thread that creates the activity and
	 * runs `showDialog` there.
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

	private int year;
	private int month;
	private int day;

	private String time;
	private String date, lookCustomerName;
	private int hour;
	private int minute;

	private Map<String,String> requestDataMap = new HashMap<String, String>();

	/**
	 * Managed dialogs are created once per id and reused; the starting values here only apply the
	 * first time.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DATE_DIALOG_ID:
			dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
			break;
		case TIME_DIALOG_ID:
			// The final `true` makes the picker use a 24-hour clock, which matches the "HH:mm"
			// text `updateTimeDisplay` writes.
			dialog = new TimePickerDialog(this, mTimeSetListener, mHour, mMinute, true);
			break;
		}
		return dialog;
	}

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

	private void setTimeOfDay() {
		final Calendar c = Calendar.getInstance();
		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMinute = c.get(Calendar.MINUTE);
		updateTimeDisplay();
	}

	/**
	 * 
	 * 更新显示时间TextView
	 */
	private void updateTimeDisplay() {
		// Hours and minutes are padded to two digits, e.g. 9 and 7 become "09:07"; the submit step
		// joins this to the date text.
		timeTv.setText(new StringBuilder()
		.append((mHour < 10) ? "0" + mHour : mHour).append(":")
		.append((mMinute < 10) ? "0" + mMinute : mMinute));
	}

	/**
	 * 时间控件的事件
	 */
	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// The chosen time is stored in the shared fields, like the date picker does.
			mHour = hourOfDay;
			mMinute = minute;
			updateTimeDisplay();
		}
	};
	private CustomBaseDialog dialog;
	
	private void showExitDialog(){
		dialog = new CustomBaseDialog(AppointmentYezhuActivity1.this);
		
		dialog.setTitle("提醒");
		dialog.setMessage("您的看房申请已发送,请等待业主通过!同时该房源已自动加入到您的房源库.");
		
		dialog.setPositiveButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				// 103 is the result code the caller receives after a successful booking.
				setResult(103);
				AppointmentYezhuActivity1.this.finish();
			}
		});
		
	}
	
	public void back(View v) {
		backMode();
	}
	
	private void backMode() {
		Intent intent = new Intent(this, MainActivity.class);
		// If the check reports `MainActivity` running, this screen only closes; otherwise
		// `MainActivity` is started first so the user lands on it.
		if (CommonUtils.isActivityRunning(AppointmentYezhuActivity1.this,"cn.gardalio.yofangmobile.activity.MainActivity")) {
			// 已经存在，退出该activity
			finish();
		} else {
			// 启动新的这个activity
			startActivity(intent);
			finish();
		}
	}
	public void finish() {
		// Undoes the `addActivity` call from `onCreate`, so closing by any path removes this
		// activity from the application's list.
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}
}
