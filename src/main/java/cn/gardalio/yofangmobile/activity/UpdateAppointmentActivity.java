/*
 * Edits an existing appointment's date, address and remark and submits them to the server.
 * onCreate runs initData, initView and setListener in that order. Intent extras are read into
 * fields, the fields fill the views, and then the date field and the confirm button are wired. On
 * confirm the date is checked against the current time, the address must be non-empty, and the
 * fields go to CustomerEngineImpl.requestAppoint on a background task. Success sets a result code
 * and finishes; failure shows the server's error message.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.engine.CustomerEngineImpl;
import cn.gardalio.yofangmobile.utils.DateUtil;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.utils.PromptManager;
import cn.gardalio.yofangmobile.widget.DateTimePickDialogUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class UpdateAppointmentActivity extends Activity {

	private TextView updateDataTv;
	private TextView nameTv;
	private TextView phoneTv;
	private TextView updateSalesmanNameTv;
	private TextView updateSalesmanMobileTv;
	private TextView updateprojectNameTv;
	private TextView idTv;
	private EditText updateaddEt;
	private EditText updatecommensEt;
	private Button sureBtn;

	/**
	 * These "" defaults do not survive initData, because getStringExtra returns null for a missing
	 * extra.
	 */
	private String customerId = "";
	private String appointmentId = "";
	private String appointmentPhoneNum = "";
	private String appointmentName = "";
	private String projectName = "";
	private String orderDate = "";
	private String orderAddress = "";
	private String orderRemark = "";
	private String cloudUserName = "";
	private String cloudUserPhone = "";
	/**
	 * Holds the shown date text; both click handlers reread it from updateDataTv, which the picker
	 * dialog edits.
	 */
	private String dateStr;
	/**
	 * contents, address and dateStr are set on the UI thread before the task starts and are read
	 * later inside doInBackground.
	 */
	private String contents;
	private String address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_update_appointment_activity);
		MainApplication.getInstance().addActivity(this);

		// initView writes these fields into the views, and setListener needs those views, so the
		// three calls must stay in this order.
		initData();
		initView();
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

		Calendar calendar = Calendar.getInstance();

		// With no stored date, today's time is used. Calendar months start at 0, hence the +1, and
		// no field is zero-padded: month index 2 at minute 7 gives "3" and "7".
		if (StringUtils.isNotEmpty(orderDate)) {
			dateStr = orderDate;
		} else {
			dateStr = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH) + " " + calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE);
		}
	}

	private void initView() {
		idTv = (TextView) findViewById(R.id.yf_update_id_tv);
		idTv.setText(appointmentId);

		phoneTv = (TextView) findViewById(R.id.yf_appointment_phonenum_tv);
		phoneTv.setText(appointmentPhoneNum);

		nameTv = (TextView) findViewById(R.id.yf_appointment_name_tv);
		nameTv.setText(appointmentName);

		updateprojectNameTv = (TextView) findViewById(R.id.yf_update_projectname_tv);
		updateprojectNameTv.setText(projectName);

		updateDataTv = (TextView) findViewById(R.id.yf_update_data_tv);
		updateDataTv.setText(dateStr);

		updateSalesmanNameTv = (TextView) findViewById(R.id.yf_update_salesman_name);
		updateSalesmanNameTv.setText(cloudUserName);

		updateSalesmanMobileTv = (TextView) findViewById(R.id.yf_update_salesman_mobile);
		updateSalesmanMobileTv.setText(cloudUserPhone);

		updateaddEt = (EditText) findViewById(R.id.yf_update_address_et);
		updateaddEt.setText(orderAddress);

		updatecommensEt = (EditText) findViewById(R.id.yf_update_comments_et);
		updatecommensEt.setText(orderRemark);
		System.out.println("备注 : " + orderRemark);

		sureBtn = (Button) findViewById(R.id.yf_sure_update_btn);

	}

	private void setListener() {
		updateDataTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dateStr = updateDataTv.getText().toString().trim();
				// The picker starts from the current text and is handed updateDataTv, so the
				// chosen value is what the confirm handler reads back.
				DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(UpdateAppointmentActivity.this, dateStr);
				dateTimePicKDialog.dateTimePicKDialog(updateDataTv);
			}
		});

		sureBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dateStr = updateDataTv.getText().toString().trim();
				// The text is parsed at minute precision and compared with now. A time earlier
				// than now opens an error dialog and sends nothing.
				long timeLong = DateUtil.parseMinuteTime(dateStr).getTime();

				System.out.println("预约时间long : " + timeLong);
				System.out.println("当前时间long : " + System.currentTimeMillis());

				if (timeLong < System.currentTimeMillis()) {
					PromptManager.showErrorDialog(UpdateAppointmentActivity.this, "预约时间不能小于当前时间", false);
				} else {
					address = updateaddEt.getText().toString().trim();
					contents = updatecommensEt.getText().toString().trim();

					// Only the address is required; an empty remark is still sent.
					if (StringUtils.isEmpty(address)) {
						PromptManager.showToast(UpdateAppointmentActivity.this, "请输入预约地址");
					} else {
						PromptManager.showProgressDialog(UpdateAppointmentActivity.this, "请稍后...");

						new MyHttpTask<Object>(UpdateAppointmentActivity.this) {

							private CustomerEngineImpl customerEngineImpl;

							@Override
							protected Object doInBackground(Object... params) {
								customerEngineImpl = new CustomerEngineImpl();

								Map<String, String> requestDataMap = new HashMap<String, String>();
								requestDataMap.put("customerId", customerId);
								// The user is identified by the application's stored user name,
								// while the customer comes from the intent.
								requestDataMap.put("userId", MainApplication.getInstance().getUserName());
								requestDataMap.put("orderDate", dateStr);
								requestDataMap.put("orderAddress", address);
								requestDataMap.put("orderRemark", contents);

								customerEngineImpl.requestAppoint(requestDataMap, UpdateAppointmentActivity.this);
								return null;
							}

							@Override
							protected void onPostExecute(Object result) {
								PromptManager.closeProgressDialog();
								int errorCode = customerEngineImpl.getErrorCode();

								if (errorCode == 0) {
									PromptManager.showToast(UpdateAppointmentActivity.this, "修改成功");
									// The result code is one the detail activity defines, so the
									// caller can tell the appointment was changed.
									setResult(MyAppointmentDetailActivity.RESULT_APPOINTMENT_FLAG);
									finish();
								} else {
									PromptManager.showToast(UpdateAppointmentActivity.this, "修改失败 : " + customerEngineImpl.getErrorMessage());
								}
							}
						}.executeProxy();
					}
				}
			}
		});
	}

	public void back(View view) {
		finish();
	}

	public void finish() {
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	};

}
