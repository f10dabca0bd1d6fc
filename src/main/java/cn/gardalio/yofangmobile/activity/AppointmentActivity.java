/*
 * Books a customer appointment: it reads customer, project and salesperson details from the
 * launching Intent, shows them, and fills the time field with the current minute. When a project
 * ID is given, it also fetches the project's address on a background task and puts it into the
 * address field through the handler. The finish button rejects a time earlier than now or an empty
 * address. Otherwise it sends the booking through CustomerEngineImpl, and on error code 0 it sets
 * result 103 and closes. The address field is looked up before initData, because the fetch started
 * there writes into it.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.gardalio.server.model.Project;
import cn.gardalio.server.model.cloud.Customer;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.engine.CustomerEngineImpl;
import cn.gardalio.yofangmobile.engine.ProjectEngineImpl;
import cn.gardalio.yofangmobile.utils.DateUtil;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.utils.PromptManager;
import cn.gardalio.yofangmobile.widget.DateTimePickDialogUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class AppointmentActivity extends Activity{

	private EditText contentsEt;
	private EditText addressEt;
	private TextView idTv;// 客户编号
	private TextView phoneTv;// 客户电话
	private TextView nameTv;// 客户名称 
	private TextView projectNameTv;// 项目名称
	private TextView salesnameTv;
	private TextView salesmobileTv;
	private TextView dataTv;// 预约时间
	private Button finishBtn;

	private Customer customer = new Customer();

	private static final int SHOW_DATAPICK = 0;
	private static final int DATE_DIALOG_ID = 1;
	private static final int SHOW_TIMEPICK = 2;
	private static final int TIME_DIALOG_ID = 3;
	/**
	 * Appointment time as "year-month-day hour:minute" text; the text view's content is the value
	 * read back on submit.
	 */
	private String dataStr;
	private String customerId = "";
	private String appointmentId = "";//客户编号
	private String appointmentPhoneNum = "";//客户手机号
	private String appointmentName = "";//客户姓名
	private String projectName = "";//项目名称
	private String projectId = "";
	/**
	 * Filled first by the project lookup, then overwritten from the edit field when the user
	 * submits.
	 */
	private String address;//预约地点
	private String cloudUserName = "";//项目经理名称
	private String cloudUserPhone = "";//项目经理电话
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_appointment_activity);
		MainApplication.getInstance().addActivity(this);
		// Found ahead of initData because the async project lookup started there ends by writing
		// into this field.
		addressEt = (EditText)findViewById(R.id.yf_appointment_address_et);
		// Must precede initView, which displays the Intent values and the default time that
		// initData sets.
		initData();
		initView();
		setListener();
	}

	/**
	 * init view
	 */
	private void initView() {
		idTv = (TextView) findViewById(R.id.yf_appointment_id_tv);
		idTv.setText(appointmentId);
		phoneTv = (TextView) findViewById(R.id.yf_appointment_phonenum_tv);
		phoneTv.setText(appointmentPhoneNum);
		nameTv = (TextView) findViewById(R.id.yf_appointment_name_tv);
		nameTv.setText(appointmentName);
		projectNameTv = (TextView) findViewById(R.id.yf_project_name_tv);
		projectNameTv.setText(projectName);
		salesnameTv = (TextView) findViewById(R.id.yf_salesman_name_tv);
		salesnameTv.setText(cloudUserName);
		salesmobileTv = (TextView) findViewById(R.id.yf_salesman_mobile_tv);
		salesmobileTv.setText(cloudUserPhone);
		dataTv = (TextView) findViewById(R.id.yf_appointment_data_tv);
		dataTv.setText(dataStr);
		contentsEt = (EditText) findViewById(R.id.yf_appointment_contents_et);
		finishBtn = (Button) findViewById(R.id.yf_appointment_finish_btn);

	}

	/**
	 * set listener
	 */
	private void setListener() {
		dataTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The current text is passed to the picker as its starting value; the chosen time
				// is read back from dataTv's text when the user submits.
				dataStr = dataTv.getText().toString().trim();
				DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
						AppointmentActivity.this, dataStr);
				dateTimePicKDialog.dateTimePicKDialog(dataTv);

			}
		});

		finishBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dataStr = dataTv.getText().toString().trim();
				String timeStr = dataStr;
				// Parsed to epoch milliseconds so it can be compared with the clock; a time
				// earlier than now is refused with an error dialog.
				long timeLong = DateUtil.parseMinuteTime(timeStr).getTime();
				
				if (timeLong < System.currentTimeMillis()) {
					PromptManager.showErrorDialog(AppointmentActivity.this,
							"预约时间不能小于当前时间", false);
				} else {
					// Read from the field at submit time, so user edits replace any fetched
					// project address.
					address = addressEt.getText().toString().trim();
					
					if (StringUtils.isEmpty(address)) {
						PromptManager.showToast(AppointmentActivity.this,
								"请输入预约地址");
					} else {
						// The progress dialog is closed in onPostExecute whatever the outcome.
						PromptManager.showProgressDialog(
								AppointmentActivity.this, "请稍后...");
						new MyHttpTask<Object>(AppointmentActivity.this) {
							private CustomerEngineImpl customerEngineImpl;

							@Override
							protected Object doInBackground(Object... params) {
								// Created in doInBackground and read in onPostExecute, so the
								// outcome is taken from this same instance.
								customerEngineImpl = new CustomerEngineImpl();
								
								Map<String, String> requestDataMap = new HashMap<String, String>();
								requestDataMap.put("customerId", customerId);
								requestDataMap.put("userId", MainApplication
										.getInstance().getUserName());
								// The date is sent as the displayed text, not as milliseconds.
								requestDataMap.put("orderDate", dataStr);
								requestDataMap.put("orderAddress", address);
								requestDataMap.put("orderRemark", contentsEt
										.getText().toString().trim());
								
								customerEngineImpl.requestAppoint(requestDataMap,
										AppointmentActivity.this);
								
								return null;
							}

							@Override
							protected void onPostExecute(Object result) {
								PromptManager.closeProgressDialog();
								int errorCode = customerEngineImpl
										.getErrorCode();
								// Error code 0 means success; any other code shows the engine's
								// error message and keeps the form open.
								if (errorCode == 0) {
									PromptManager.showToast(
											AppointmentActivity.this, "预约成功");
									// Result code 103 lets the calling activity detect a completed
									// booking.
									setResult(103);
									finish();
								} else {
									PromptManager.showToast(
											AppointmentActivity.this,
											"预约失败 : "
													+ customerEngineImpl
															.getErrorMessage());
								}

							}

						}.executeProxy();
					}
				}
			}
		});

	}

	/**
	 * init data
	 */
	private void initData() {
			// getStringExtra returns null for any extra the caller did not put in.
			customerId = this.getIntent().getStringExtra("customerId");
			appointmentId = this.getIntent().getStringExtra("appointmentId");
			appointmentPhoneNum = this.getIntent().getStringExtra("appointmentPhoneNum");
			appointmentName = this.getIntent().getStringExtra("appointmentName");
			projectName = this.getIntent().getStringExtra("projectName");
			projectId = this.getIntent().getStringExtra("projectId");
			cloudUserName = this.getIntent().getStringExtra("cloudUserName");
			cloudUserPhone = this.getIntent().getStringExtra("cloudUserPhone");
			Calendar calendar = Calendar.getInstance();
			// dataStr is still null at this point, so the default is always built here. Calendar
			// months start at 0, hence the +1, and no field is zero-padded, so a minute of 5
			// appears as "5".
			if (StringUtils.isEmpty(dataStr)) {
				dataStr = new StringBuilder().append(calendar.get(Calendar.YEAR))
						.append("-").append(calendar.get(Calendar.MONTH) + 1)
						.append("-").append(calendar.get(Calendar.DAY_OF_MONTH))
						.append(" ").append(calendar.get(Calendar.HOUR_OF_DAY))
						.append(":").append(calendar.get(Calendar.MINUTE))
						.toString();
			}
			// isNotEmpty also covers a null extra, so no lookup runs without a project ID.
			if(StringUtils.isNotEmpty(projectId)){//如果有项目编号 则通过编号去查询项目地址
				PromptManager.showProgressDialog(AppointmentActivity.this, "请稍后...");
				new MyHttpTask<Object>(AppointmentActivity.this){
					private ProjectEngineImpl pie;
					private Project project;
					@Override
					protected Object doInBackground(Object... objs) {
						pie = new ProjectEngineImpl() ;
						
						Map<String, String> requestDataMap = new HashMap<String, String>();
						requestDataMap.put("projectId", projectId);
						// Fixed request parameters for the project search; only the engine's
						// single project result is used.
						requestDataMap.put("limit", "5");
						requestDataMap.put("userId", MainApplication.getInstance().getUserName());
						pie.searchInfo(requestDataMap, AppointmentActivity.this);
						
						return null;
					}
					protected void onPostExecute(Object result) {
						// On a nonzero error code or a null project, address becomes "", so the
						// field is cleared instead of left stale.
						if(pie.getErrorCode() == 0){
							project = pie.getProject();
							if(project != null){
								address = project.getAddress();
							}else{
								address = "";
							}
						}else{
							address = "";
						}
						// Message 0 tells the handler to copy address into the edit field; the
						// progress dialog is closed after that.
						handler.sendEmptyMessage(0);
						PromptManager.closeProgressDialog();
					};
				}.executeProxy();
			}
	
	};
	/**
	 * 消息处理
	 */
	private Handler handler = new Handler(){
		// Only message 0 is handled; it shows the fetched address, and other codes are ignored.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				addressEt.setText(address);
				break;

			default:
				break;
			}
		};
	};

	/**
	 * 返回按钮的点击事件
	 * @param view
	 */
	public void back(View view)
	{
		// Has the public void (View) signature that Android layout onClick attributes require.
		finish();
	}
	
	@Override
	public void finish() {
		// Unregisters from MainApplication, matching the addActivity call in onCreate.
		MainApplication.getInstance().removeActivity(this) ;
		super.finish();
	}

}
