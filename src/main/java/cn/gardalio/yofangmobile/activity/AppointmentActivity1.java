/*
 * Shows a form for booking an appointment with a customer and sends it to the server. onCreate
 * reads the customer, project and salesperson details from the launching intent and shows them in
 * read-only text views. When a project ID is present, it fetches the project in the background so
 * that the project address can fill the address box through the handler. The date and time start
 * at the current moment. Their buttons post messages that open managed picker dialogs, and the
 * dialogs' listeners write the m-prefixed fields and redraw the text. The finish button refuses
 * past times and empty addresses, sends the request, and on success returns result code 103.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.app.AlertDialog;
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

import cn.gardalio.server.model.Project;
import cn.gardalio.server.model.cloud.Customer;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.engine.CustomerEngineImpl;
import cn.gardalio.yofangmobile.engine.ProjectEngineImpl;
import cn.gardalio.yofangmobile.utils.DateUtil;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.utils.PromptManager;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class AppointmentActivity1 extends Activity {

	private Customer customer = new Customer();

	/**
	 * 客户ID
	 */
	private String customerId = "";
	
	/**
	 * 个人链接用户ID
	 */
	private String appointmentId = "";

	/**
	 * 用户手机号
	 */
	private String appointmentPhoneNum = "";

	/**
	 * 用户姓名
	 */
	private String appointmentName = "";

	/**
	 * 项目名称
	 */
	private String projectName = "";

	/**
	 * 项目ID
	 */
	private String projectId = "";

	/**
	 * 云客用户名称
	 */
	private String cloudUserName = "";

	/**
	 * 云客用户手机号
	 */
	private String cloudUserPhone = "";
	
	/**
	 * 页面控件
	 */
	private TextView idTv, phoneTv, nameTv, projectNameTv, salesnameTv, salesmobileTv, dataTv, timeTv;

	private EditText addressEt, contentsEt;

	private Button dataBtn, timeBtn, finishBtn;

	private String data, time, address;

	/**
	 * Message 0 copies the shared address field into the address box. initData's project lookup
	 * sends it after setting address, which is the empty string when the lookup fails or returns
	 * no project.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				addressEt.setText(address);
				break;
			}
		}
	};

	/*================= 日期时间选择控件 ================== */
	private int year;
	private int month;
	private int day;
	private int hour;
	private int minute;

	/**
	 * The current selection. Calendar months are zero-based, so mMonth 0 is January and the
	 * display adds 1. The picker listeners, setDateTime and setTimeOfDay write these fields, and
	 * each dialog opens on them.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	
	private int mHour;
	private int mMinute;
	
	/**
	 * The message codes for dateandtimeHandler (0 and 2) are separate from the dialog IDs passed
	 * to showDialog (1 and 3); onCreateDialog and onPrepareDialog switch on the dialog IDs.
	 */
	private static final int SHOW_DATAPICK = 0; // 日期控件
	private static final int DATE_DIALOG_ID = 1; // 日期选择器ID
	private static final int SHOW_TIMEPICK = 2; // 时间控件
	private static final int TIME_DIALOG_ID = 3; // 时间选择器ID
	
	// 日期TextView控件的变化
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		// 参数中的year,monthOfYear,dayOfMonth即为选择的年月日
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// Stores the chosen date so that onPrepareDialog starts the next opening on it, then
			// redraws the date text.
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDateDisplay();
		}
		
	};

	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		// 参数中的hourOfDay,minute即为选择的时分
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mHour = hourOfDay;
			mMinute = minute;
			updateTimeDisplay();
		}
	};
	
	/**
	 * Turns button clicks into showDialog calls. The managed dialog is built once by
	 * onCreateDialog and refreshed by onPrepareDialog each time it is shown.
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_appointment_activity);
		
		// 添加到 Application 集合中
		MainApplication.getInstance().addActivity(this);

		/*================= 日期时间控件 ================== */
		// 获取当前的年、月、日、小时、分钟
		final Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		hour = c.get(Calendar.HOUR_OF_DAY);
		minute = c.get(Calendar.MINUTE);

		// Looked up before initData, because initData may start the project request whose result
		// the handler writes into this box.
		addressEt = (EditText) findViewById(R.id.yf_appointment_address_et);

		// initData must run before initView, which copies the intent extras into the text views.
		// setDateTime and setTimeOfDay come after initView because they write into dataTv and
		// timeTv.
		initData();

		initView();

		// 显示日期
		setDateTime();

		// 显示时间
		setTimeOfDay();

		setListener();
		
	}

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
		dataBtn = (Button) findViewById(R.id.yf_appointment_data_btn);
		timeTv = (TextView) findViewById(R.id.yf_appointment_time_tv);
		timeBtn = (Button) findViewById(R.id.yf_appointment_time_btn);

		contentsEt = (EditText) findViewById(R.id.yf_appointment_contents_et);

		finishBtn = (Button) findViewById(R.id.yf_appointment_finish_btn);
	}

	private void setListener() {

		// 激活日期控件
		dataBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new Message's what starts at 0, which already equals SHOW_DATAPICK.
				Message msg = new Message();
				if (dataBtn.equals((Button) v)) {
					msg.what = SHOW_DATAPICK;
				}
				dateandtimeHandler.sendMessage(msg);
			}

		});

		// 激活时间控件
		timeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				if (timeBtn.equals((Button) v)) {
					msg.what = SHOW_TIMEPICK;
				}
				dateandtimeHandler.sendMessage(msg);

			}

		});

        // 发起预约
        finishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 日期
                data = dataTv.getText().toString().trim();
                time = timeTv.getText().toString().trim();
                String timeStr = data+" "+time;
                long timeLong = DateUtil.parseMinuteTime(timeStr).getTime();
                System.out.println("预约时间 : "+data+time);

                if(timeLong<System.currentTimeMillis()){
                    PromptManager.showErrorDialog(AppointmentActivity1.this, "预约时间不能小于当前时间", false);
                    return;
                }

                // 预约地址
                address = addressEt.getText().toString().trim();
                if(StringUtils.isEmpty(address)){
                    PromptManager.showToast(AppointmentActivity1.this, "请输入预约地址");
                    return;
                }

                // 发起预约
                PromptManager.showProgressDialog(AppointmentActivity1.this, "请稍后...");
                new MyHttpTask<Object>(AppointmentActivity1.this) {

                    private CustomerEngineImpl customerEngineImpl;

                    @Override
                    protected Object doInBackground(Object... params) {

                        customerEngineImpl = new CustomerEngineImpl();

                        Map<String, String> requestDataMap = new HashMap<String, String>();
                        // userId carries the application's stored user name. orderDate sends the
                        // unparsed "date time" text, not timeLong.
                        requestDataMap.put("customerId", customerId);
                        requestDataMap.put("userId", MainApplication.getInstance().getUserName());
                        requestDataMap.put("orderDate",data+" "+time);
                        requestDataMap.put("orderAddress", address);
                        requestDataMap.put("orderRemark", contentsEt.getText().toString().trim());

                        // The outcome is read back through getErrorCode and getErrorMessage on
                        // this same engine instance, so it is kept in a field rather than a local.
                        customerEngineImpl.requestAppoint(requestDataMap, AppointmentActivity1.this);

                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        PromptManager.closeProgressDialog();
                        int errorCode = customerEngineImpl.getErrorCode();
                        // Error code 0 means success. Result code 103 tells the calling screen
                        // that the appointment was made, and then this screen closes.
                        if (errorCode == 0) {
                            PromptManager.showToast(AppointmentActivity1.this, "预约成功");
                            setResult(103);
                            finish();

                        } else {
                            PromptManager.showToast(AppointmentActivity1.this, "预约失败 : "+customerEngineImpl.getErrorMessage());

                        }

                    }

                }.executeProxy();

            }
        });

	}

	private void initData() {

		customerId = getIntent().getStringExtra("customerId");
		appointmentId = getIntent().getStringExtra("appointmentId");
		appointmentPhoneNum = getIntent().getStringExtra("appointmentPhoneNum");
		appointmentName = getIntent().getStringExtra("appointmentName");
		projectName = getIntent().getStringExtra("projectName");
		projectId = getIntent().getStringExtra("projectId");
		cloudUserName = getIntent().getStringExtra("cloudUserName");
		cloudUserPhone = getIntent().getStringExtra("cloudUserPhone");

		// Without a project ID no request is made, and the handler never writes the address box.
		if (StringUtils.isNotEmpty(projectId)) {

			PromptManager.showProgressDialog(AppointmentActivity1.this, "请稍后...");

			new MyHttpTask<Object>(this) {

				private ProjectEngineImpl pie;
				private Project project;

				@Override
				protected Object doInBackground(Object... objs) {
					// 请求数据
					pie = new ProjectEngineImpl();
					Map<String, String> requestDataMap = new HashMap<String, String>();
					requestDataMap.put("projectId", projectId);
					// The request carries the project ID, a limit of 5 and the user name; only the
					// single project from getProject is used here.
					requestDataMap.put("limit", "5");
                    requestDataMap.put("userId", MainApplication.getInstance().getUserName());
					pie.searchInfo(requestDataMap, AppointmentActivity1.this);

					return null;
				}

				@Override
				protected void onPostExecute(Object result) {
					// 根据请求结果查询项目信息
					if (pie.getErrorCode() == 0) {
						project = pie.getProject();

						if (project != null) {
							address = project.getAddress();
						} else {
							address = "";
						}
					} else {
						address = "";
					}
				
					handler.sendEmptyMessage(0);
					PromptManager.closeProgressDialog();
				}

			}.executeProxy();

		}
    }

    private void setDateTime() {
    	final Calendar c = Calendar.getInstance();
    	mYear = c.get(Calendar.YEAR);
    	mMonth = c.get(Calendar.MONTH);
    	mDay = c.get(Calendar.DAY_OF_MONTH);

    	updateDateDisplay();
    }

    // 更新日期显示
    private void updateDateDisplay() {
    	// Formats as year-month-day with zero padding: mMonth 2 and mDay 5 give the month "03" and
    	// the day "05".
    	StringBuilder SB = new StringBuilder();

    	SB.append(mYear).append("-");
    	if ((mMonth + 1) < 10) {
    		SB.append("0" + (mMonth + 1)).append("-");
    	} else {
    		SB.append((mMonth + 1)).append("-");
    	}
    	if (mDay < 10) {
    		SB.append("0" + mDay);
    	} else {
    		SB.append((mDay));
    	}

    	dataTv.setText(SB);
    }

    private void setTimeOfDay() {
    	final Calendar c = Calendar.getInstance();
    	mHour = c.get(Calendar.HOUR_OF_DAY);
        mMinute = c.get(Calendar.MINUTE);

        updateTimeDisplay();

    }
    
    // 更新时间显示
    private void updateTimeDisplay() {
    	// Builds a 24-hour "HH:mm" string, matching the 24-hour picker; for example, hour 9 and
    	// minute 5 become "09:05".
    	StringBuilder SB = new StringBuilder();

    	if (mHour < 10) {
    		SB.append("0" + mHour).append(":");
    	} else {
    		SB.append((mHour)).append(":");
    	}
    	if (mMinute < 10) {
    		SB.append("0" + mMinute);
    	} else {
    		SB.append((mMinute));
    	}

    	timeTv.setText(SB);
    }

    /**
     * With managed dialogs this runs once per ID, so the values passed here matter only for the
     * first show; after that onPrepareDialog sets them. Unknown IDs return null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {

        switch (id) {

            case DATE_DIALOG_ID:
                return new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);

            case TIME_DIALOG_ID:
                return new TimePickerDialog(this, mTimeSetListener, mHour, mMinute, true);

        }
        return null;

    }

    /**
     * Brings the cached dialog back in line with the current selection each time it is shown.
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

	/**
	 * 返回按钮点击
	 */
	public void back(View view) {
		finish();
	}
	
	/**
	 * Overridden so that closing through back, or after a successful request, also removes the
	 * activity from the list that onCreate added it to.
	 */
	@Override
    public void finish() {
        // 从 Application 集合中移除
        MainApplication.getInstance().removeActivity(this);
        super.finish();
    }
}
