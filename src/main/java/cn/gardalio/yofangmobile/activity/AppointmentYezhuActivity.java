/*
 * Android screen where the signed-in user requests a viewing of an owner's listing for a named
 * customer. onCreate reads the saved real name and the intent extras, fills the views and then
 * wires the listeners. The date text view opens a date-time picker that writes the chosen value
 * back into it. The finish button checks that value and the customer name, then sends the request
 * through OwnerhouseEngineImpl on a background task. An error code of 1 builds a confirmation
 * dialog whose button sets result 103 and closes the screen.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.dialog.CustomBaseDialog;
import cn.gardalio.yofangmobile.engine.OwnerhouseEngineImpl;
import cn.gardalio.yofangmobile.utils.CommonUtils;
import cn.gardalio.yofangmobile.utils.DateUtil;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.utils.PromptManager;
import cn.gardalio.yofangmobile.widget.DateTimePickDialogUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class AppointmentYezhuActivity extends Activity {
	private LinearLayout finishLl;
	private EditText nameEt;
	private TextView titleTv;
	private TextView realnameTv;
	private TextView lookdateTv;
	private TextView looktimeTv;
	private LinearLayout looktimeLl;
	private TextView dateTv;
	private Button finishBtn;
	private SharedPreferences sp;
	private String id;
	private String customerId;
	private String realname;
	private String lookTime;
	/**
	 * Weekday numbers from the intent; when the extra is absent this stays null and initView hides
	 * the time row.
	 */
	private int[] lookDate;

	/**
	 * Shared by the picker and the submit handler; initData fills it with the current time only
	 * while it is empty.
	 */
	protected String dateStr;

	private static final int SHOW_DATAPICK = 0;

	private static final int DATE_DIALOG_ID = 1;

	private static final int SHOW_TIMEPICK = 2;

	private static final int TIME_DIALOG_ID = 3;

	private Map<String, String> requestDataMap = new HashMap<String, String>();

	private CustomBaseDialog dialog;
	private String lookCustomerName;
	private static final int REQUEST_APPOINTMENT_FLAG = 100;
	private static final int RESULT_APPOINTMENT_FLAG = 101;
	/**
	 * Maps weekday numbers to labels; both 0 and 7 give the same label, so either convention for
	 * that day shows the same text.
	 */
	public static Map<Integer, String> weekList = new HashMap<Integer, String>();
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_appointment_yezhu_activity);
		MainApplication.getInstance().addActivity(this);
		// Order matters: initView reads lookDate, lookTime and dateStr set here, and setListener
		// needs the views found by initView.
		initData();
		initView();
		setListener();
	}

	private void initData() {
		sp = getSharedPreferences("yf_userinfo_preferences",
				Context.MODE_PRIVATE);
		realname = sp.getString("realname", "");
		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		customerId = intent.getStringExtra("customerId");
		lookTime = intent.getStringExtra("lookTime");
		lookDate = intent.getIntArrayExtra("lookDate");
		Calendar calendar = Calendar.getInstance();
		if (StringUtils.isEmpty(dateStr)) {
			// Month and day are not padded but minutes are, so hour 9 and minute 5 give "9:05"
			// after the date part.
			dateStr = calendar.get(Calendar.YEAR) + "-"
					+ (calendar.get(Calendar.MONTH) + 1)
					+ "-"
					+ calendar.get(Calendar.DAY_OF_MONTH)
					+ " "
					+ calendar.get(Calendar.HOUR_OF_DAY)
					+ ":"
					+ (calendar.get(Calendar.MINUTE) <= 9 ? "0"
							+ calendar.get(Calendar.MINUTE) : calendar
							.get(Calendar.MINUTE));
		}
	}

	private void initView() {
		titleTv = (TextView) findViewById(R.id.yf_appointment_yezhu_title);
		titleTv.setText("预约看房");
		lookdateTv = (TextView) findViewById(R.id.yf_appointment_yezhu_lookdate);
		looktimeTv = (TextView) findViewById(R.id.yf_appointment_yezhu_looktime);
		looktimeLl = (LinearLayout) findViewById(R.id.yf_appointment_yezhu_looktime_ll);
		if (lookDate != null) {
			String tempStr = "";
			// Each label is followed by three spaces, so [1, 3] gives the label for 1, three
			// spaces, the label for 3, three spaces; a number missing from weekList appends
			// "null".
			for (int item : lookDate) {
				tempStr += weekList.get(item) + "   ";
			}
			lookdateTv.setText(tempStr);
			looktimeTv.setText(lookTime + "   ");
		} else {
			// Without weekdays the lookTime text goes into the date view instead and the separate
			// time row is hidden.
			lookdateTv.setText(lookTime + "   ");
			looktimeLl.setVisibility(View.GONE);
		}
		dateTv = (TextView) findViewById(R.id.yf_appointment_data_tv);
		dateTv.setText(dateStr);
		nameEt = (EditText) findViewById(R.id.yf_appointment_name_et);
		realnameTv = (TextView) findViewById(R.id.yf_appointment_yezhu_realname);
		realnameTv.setText(sp.getString("realname", ""));
		finishBtn = ((Button) findViewById(R.id.yf_appointment_finish_btn));
	}

	private void setListener() {
		dateTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker is seeded with the shown text so it opens at the value currently
				// displayed.
				dateStr = dateTv.getText().toString().trim();
				DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
						AppointmentYezhuActivity.this, dateStr);
				dateTimePicKDialog.dateTimePicKDialog(dateTv);
			}
		});

		finishBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				lookCustomerName = nameEt.getText().toString().trim();
				dateStr = dateTv.getText().toString().trim();
				// The displayed text is parsed at minute precision, so it must keep the format
				// built in initData or set by the picker.
				long end = DateUtil.parseMinuteTime(dateStr).getTime();
				if (end < System.currentTimeMillis()) {
					PromptManager.showErrorDialog(
							AppointmentYezhuActivity.this, "预约时间不能小于当前时间",
							false);
					return;
				} else if(StringUtils.isEmpty(lookCustomerName)){
					PromptManager.showErrorDialog(
							AppointmentYezhuActivity.this, "客户姓名不能为空",
							false);
					return;
				}

				PromptManager.showProgressDialog(
						AppointmentYezhuActivity.this, "请稍后...");
				new MyHttpTask<Object>(AppointmentYezhuActivity.this) {
					private OwnerhouseEngineImpl ownerhouseEngineImpl;

					@Override
					protected Object doInBackground(Object... params) {
						ownerhouseEngineImpl = new OwnerhouseEngineImpl();

						// requestDataMap is a field reused on every submit, so each key is
						// overwritten with the current values.
						requestDataMap.put("customerId", customerId);
						requestDataMap.put("ownerHouseId", id);
						requestDataMap.put("userId", MainApplication
								.getInstance().getUserName());
						requestDataMap.put("lookCustomerName", lookCustomerName);
						// The view holds minutes only, so zero seconds are appended before
						// sending.
						requestDataMap.put("lookDate", dateStr + ":00");
						requestDataMap.put("device", "1");
						requestDataMap.put("version",
								CommonUtils.getAppVersion(AppointmentYezhuActivity.this));

						// The return value is not used; the outcome is read back from the engine's
						// error code and message in onPostExecute.
						ownerhouseEngineImpl.requestApply(requestDataMap,
								AppointmentYezhuActivity.this);
						return null;
					}

					@Override
					protected void onPostExecute(Object result) {
						PromptManager.closeProgressDialog();
						// Only code 1 counts as success; every other code shows the engine's error
						// message in a toast.
						if (ownerhouseEngineImpl.getErrorCode() == 1) {
							AppointmentYezhuActivity.this.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									showExitDialog();
								}
							});
						} else {
							PromptManager.showToast(
									AppointmentYezhuActivity.this,
									"预约失败 : "
											+ ownerhouseEngineImpl
													.getErrorMessage());
						}
					}
				}.executeProxy();

			}
		});
	}

	private void showExitDialog(){
		dialog = new CustomBaseDialog(AppointmentYezhuActivity.this);
		dialog.setTitle("提醒");
		dialog.setMessage("您的看房申请已发送,请等待业主通过!");
		dialog.setPositiveButton("确定", new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// 103 is the result code the calling screen receives for a sent request.
				setResult(103);
				finish();
			}
		});
	}
	/**
	 * 返回按钮事件
	 * 
	 * @param v
	 */
	public void back(View v) {
		backMode();
	}

	// 返回时若主界面未运行则先打开主界面
	private void backMode() {
		Intent intent = new Intent(AppointmentYezhuActivity.this,
				MainActivity.class);
		if (CommonUtils.isActivityRunning(AppointmentYezhuActivity.this,
				"cn.gardalio.yofangmobile.activity.MainActivity")) {
			finish();
		} else {
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void finish() {
		// Every close path, back navigation and the confirmation dialog alike, goes through this
		// override, so the activity always leaves the application's list that onCreate added it
		// to.
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}
}
