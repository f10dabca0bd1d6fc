/*
 * Second step of editing an already registered customer: it shows the contact fields, sends the
 * edited customer to the server, and returns a result to the first step. The search ranges and
 * choice values come from the launching Intent, and the name, mobile, needs, remark and sex are
 * pre-filled from the customer held by EgistratedCustomerUpdateActivity.instance. On submit it
 * checks the name and mobile, then runs two chained background tasks. The first checks that the
 * mobile is not already registered, and only if that passes does the second send the full update,
 * including the area and xiaoqu lists from the first step as JSON. One progress dialog spans both
 * tasks and is closed on every outcome.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.dialog.CustomBaseDialog;
import cn.gardalio.yofangmobile.dialog.ErrorDialog;
import cn.gardalio.yofangmobile.engine.AgentCustomerEngineImpl;
import cn.gardalio.yofangmobile.utils.CommonUtils;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.utils.PromptManager;
import cn.gardalio.yofangmobile.utils.RegexUtils;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class EgistratedCustomerSecondUpdateActivity  extends Activity implements View.OnClickListener{
	public static final String TAG = "[EgistrationhouseSecondActivity]-->";
	public static EgistratedCustomerSecondUpdateActivity instance;
	private EditText customerNameEt; // 客户姓名
	private EditText customerMobileEt; // 客户手机
	private ImageView manRd, womanRd; // 性别单选按钮
	private EditText needsEt; // 特殊需求
	private EditText remarksEt; // 备注

	private Button submitBtn;

	/**
	 * Range bounds arrive as strings from the Intent and are sent unchanged in the update request;
	 * each is null if its extra was not passed.
	 */
	private String minPrice, maxPrice;
	private String minSquare, maxSquare;
	private String minHuxing, maxHuxing;
	private String minLouceng, maxLouceng;
	

	/**
	 * Choice values from the Intent; for four of them (objective, zhiye, years, zhuangxiu) the
	 * value 不限 is sent as an empty string, while use is sent as is.
	 */
	private String objective;
	private String zhiye;
	private String years;
	private String zhuangxiu;
	private String use;
	private String enterFlag;
	private String agentCustomerId;
	
	/**
	 * 1 for man, 2 for woman, 0 while neither image is selected; it is sent to the server as text,
	 * so no selection sends "0".
	 */
	private int sex;

	private CustomBaseDialog customBaseDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("PublishCooperationActivity", "初始化..");
		setContentView(R.layout.yf_egistrationcustomer_second_publish);

		// 添加activity至application以便统一管理
		MainApplication.getInstance().addActivity(this);
		// 控制软键盘显示方式,进入时隐藏
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// initView must run before setListener, because the listeners are attached to the views
		// that initView looks up.
		initData();
		initView();
		setListener();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// initView pre-selects an image from the stored customer without setting sex, so this runs
		// after onCreate to copy that selection into sex; if neither image is selected, sex keeps
		// its previous value.
		if (manRd.isSelected()) {
			sex = 1;
		} else if (womanRd.isSelected()) {
			sex = 2;
		}
	}

	/** 初始化变量 */
	private void initData() {
		// The extra keys use start/end names while the fields use min/max; any missing extra
		// leaves its field null.
		enterFlag = getIntent().getStringExtra("enterFlag");
		minPrice = getIntent().getStringExtra("startPrice");
		maxPrice = getIntent().getStringExtra("endPrice");
		minSquare = getIntent().getStringExtra("startSquare");
		maxSquare = getIntent().getStringExtra("endSquare");
		minHuxing = getIntent().getStringExtra("startRoom");
		maxHuxing = getIntent().getStringExtra("endRoom");
		minLouceng = getIntent().getStringExtra("startFloor");
		maxLouceng = getIntent().getStringExtra("endFloor");
		objective = getIntent().getStringExtra("objective");
		zhiye = getIntent().getStringExtra("zhiye");
		years = getIntent().getStringExtra("years");
		zhuangxiu = getIntent().getStringExtra("zhuangxiu");
		use = getIntent().getStringExtra("use");
		agentCustomerId = getIntent().getStringExtra("agentCustomerId");
	}

	/** 初始化组件 */
	private void initView() {
		customerNameEt = (EditText) findViewById(R.id.yf_djtomer_name_et);
		// Name input is capped at 12 characters and mobile input at 11, so longer pasted text is
		// truncated.
		customerNameEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(12) });
		customerMobileEt = (EditText) findViewById(R.id.yf_djcustomer_mobile_et);
		customerMobileEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
		manRd = (ImageView) findViewById(R.id.yf_djcustomer_radioman);
		womanRd = (ImageView) findViewById(R.id.yf_djcustomer_radiowoman);
		needsEt = (EditText) findViewById(R.id.yf_djcustomer_needs_et);
		remarksEt = (EditText) findViewById(R.id.yf_djcustomer_remarks_et);
		submitBtn = (Button) findViewById(R.id.yf_djcustomer_submit_btn);
		
		// Requires EgistratedCustomerUpdateActivity.instance and its customer to be set before
		// this screen opens, since every pre-filled field is read from them.
		customerNameEt.setText(EgistratedCustomerUpdateActivity.instance.customer.getName());
		customerMobileEt.setText(EgistratedCustomerUpdateActivity.instance.customer.getMobile());
		needsEt.setText(EgistratedCustomerUpdateActivity.instance.customer.getSpecialNeeds());
		remarksEt.setText(EgistratedCustomerUpdateActivity.instance.customer.getRemark());
		// A stored sex other than 1 or 2 leaves both images unselected.
		if(EgistratedCustomerUpdateActivity.instance.customer.getSex() == 1) {
			manRd.setSelected(true);
		} else if(EgistratedCustomerUpdateActivity.instance.customer.getSex() == 2){
			womanRd.setSelected(true);
		}
	}

	/** 为组件定义监听器 */
	private void setListener() {
		// The two ImageViews act as a radio pair: clicking one deselects the other, selects itself
		// and sets sex.
		manRd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (womanRd.isSelected()) {
					womanRd.setSelected(false);
				}
				manRd.setSelected(true);
				sex = 1;
			}
		});
		womanRd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (manRd.isSelected()) {
					manRd.setSelected(false);
				}
				womanRd.setSelected(true);
				sex = 2;
			}
		});
		submitBtn.setOnClickListener(this);
	}

	/** 组件响应事件 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.yf_djcustomer_submit_btn:
			// The toast appears before validation, so it shows even when a check below fails.
			PromptManager.showToastTest(this, "完成");
			EgistratedCustomer();
			break;
		}
	}

	/** 登记客户 */
	private void EgistratedCustomer() {
		// Checks run in order (empty name, empty mobile, mobile format), and the first failure
		// shows a dialog and returns before any progress dialog or request.
		if (StringUtils.isEmpty(customerNameEt.getText().toString().trim())) {
			PromptManager.showErrorDialog(EgistratedCustomerSecondUpdateActivity.this, "请填写客户姓名", false);
			return;
		}else if (StringUtils.isEmpty(customerMobileEt.getText().toString().trim())) {
			PromptManager.showErrorDialog(EgistratedCustomerSecondUpdateActivity.this, "请填写客户电话", false);
			return;
		} else if (!RegexUtils.checkMobile(customerMobileEt.getText().toString().trim())) {
			PromptManager.showErrorDialog(EgistratedCustomerSecondUpdateActivity.this, "请输入正确的手机号", false);
			return;
		}
		// Opened once here; it is closed on the paths that show a message: a failed check, a
		// mobile already in use, or the end of the second request.
		PromptManager.showProgressDialog(EgistratedCustomerSecondUpdateActivity.this);
			new MyHttpTask<Object>(EgistratedCustomerSecondUpdateActivity.this) {
				private AgentCustomerEngineImpl agentCustomerEngineImpl;
				@Override
				protected Object doInBackground(Object... objs) {
					// The engine is stored in a field so that onPostExecute can read its error
					// code and phone-exists result after the request returns.
					agentCustomerEngineImpl = new AgentCustomerEngineImpl();
					//客户手机号唯一验证
					Map<String, String> requestDataMap = new HashMap<String, String>();
					requestDataMap.put("userId",	MainApplication.getInstance().getUserName());
					requestDataMap.put("mobile",	customerMobileEt.getText().toString().trim());
					requestDataMap.put("agentCustomerId",	agentCustomerId);
					requestDataMap.put("version", CommonUtils.getAppVersion(EgistratedCustomerSecondUpdateActivity.this));
					requestDataMap.put("device", "1");
					agentCustomerEngineImpl.requestUpdateCustomerPhoneExist(requestDataMap, EgistratedCustomerSecondUpdateActivity.this);
					return null;
				}
				
				
				@Override
				protected void onPostExecute(Object result) {
					// An error code of 1 means the check succeeded. With 1 and an existing phone,
					// a duplicate message is shown. With 1 and no existing phone, the update
					// request starts. Any other code shows the network failure dialog.
					if(agentCustomerEngineImpl.getErrorCode() == 1){
						if(agentCustomerEngineImpl.isPhoneExist()) {
							PromptManager.closeProgressDialog();
							PromptManager.showErrorDialog(EgistratedCustomerSecondUpdateActivity.this, "该手机号您已登记过,不可重复登记.", false);
						} else {
					
					// The lists are read and turned into JSON on the main thread before the second
					// task starts, and the inner doInBackground uses these local strings.
					List<String> xiaoquList = EgistratedCustomerUpdateActivity.instance.getXiaoquList();
					String xiaoquJson = JSON.toJSONString(xiaoquList);
					List<Map<String, String>> quyuList = EgistratedCustomerUpdateActivity.instance.getQuyuList();
					String quyuJson = JSON.toJSONString(quyuList);
				
		
					new MyHttpTask<Object>(EgistratedCustomerSecondUpdateActivity.this) {
						private AgentCustomerEngineImpl agentCustomerEngineImpl;
						// Copied from the engine in the background so that onPostExecute can read
						// them without touching the engine.
						private int errorCode;
						private String errorMessage;

						@Override
						protected Object doInBackground(Object... params) {
							agentCustomerEngineImpl = new AgentCustomerEngineImpl();
							Map<String, String> requestDataMap = new HashMap<String, String>();
							requestDataMap.put("userId", MainApplication.getInstance().getUserName());
							requestDataMap.put("agentCustomerId", agentCustomerId);
							requestDataMap.put("name", customerNameEt.getText().toString().trim());
							requestDataMap.put("mobile", customerMobileEt.getText().toString().trim());
							requestDataMap.put("sex", sex+"");
							requestDataMap.put("startPrice", minPrice);
							requestDataMap.put("endPrice", maxPrice);
							requestDataMap.put("startSquare", minSquare);
							requestDataMap.put("endSquare", maxSquare);
							requestDataMap.put("startRoom", minHuxing);
							requestDataMap.put("endRoom", maxHuxing);
							requestDataMap.put("startFloor", minLouceng);
							requestDataMap.put("endFloor", maxLouceng);
							requestDataMap.put("houseType", use);
							// Example: zhuangxiu equal to 不限 sends "", while any other value,
							// including null, is passed through unchanged.
							requestDataMap.put("decoration", StringUtils.equals("不限", zhuangxiu) ?"":zhuangxiu);
							requestDataMap.put("age", StringUtils.equals("不限", years) ?"":years);
							requestDataMap.put("purpose", StringUtils.equals("不限", objective) ?"":objective);
							requestDataMap.put("occupation", StringUtils.equals("不限", zhiye) ?"":zhiye);
							requestDataMap.put("specialNeeds", needsEt.getText().toString().trim());
							requestDataMap.put("remark", remarksEt.getText().toString().trim());
							requestDataMap.put("expectHotAreasJson", quyuJson);
							requestDataMap.put("expectXiaoquJson", xiaoquJson);
							requestDataMap.put("version", CommonUtils.getAppVersion(EgistratedCustomerSecondUpdateActivity.this));
							requestDataMap.put("device", "1");
							agentCustomerEngineImpl.requestUpdateCustomer(requestDataMap, EgistratedCustomerSecondUpdateActivity.this);
							errorCode = agentCustomerEngineImpl.getErrorCode();
							errorMessage = agentCustomerEngineImpl.getErrorMessage();
							return null;
						}
						
						protected void onPostExecute(Object result) {
							PromptManager.closeProgressDialog();
							// On success the result code is set and the activity is finished only
							// when the user confirms the dialog, not when it appears.
							if (errorCode == 1) {
								PromptManager.showErrorDialog(EgistratedCustomerSecondUpdateActivity.this, "客户信息修改成功", new ErrorDialog.OnClickConfirmCallBack() {
									@Override
									public void onClickCallBack() {
										EgistratedCustomerSecondUpdateActivity.this.setResult(EgistratedCustomerUpdateActivity.RESULT_TO_SECOND_FLAG);
										EgistratedCustomerSecondUpdateActivity.this.finish();
									}
								}, true);
								
							} else {
								// If the server gives no message, a fixed network-status message
								// is shown instead.
								PromptManager.showToast(EgistratedCustomerSecondUpdateActivity.this, StringUtils.isEmpty(errorMessage) ?"客户登记失败,请检查网络状态.":errorMessage);
							}
						}
					}.executeProxy();
									
				}
				} else {
					PromptManager.closeProgressDialog();
					PromptManager.showErrorDialog(EgistratedCustomerSecondUpdateActivity.this, "客户手机号验证失败,请检查您的网络状态.", false);
							}
				}
			}.executeProxy();
	}

	/** 后退 */
	public void back(View view) {
		this.finish();
	}

	/**
	 * Every close path, both back and a confirmed success, goes through here, so the activity is
	 * always removed from MainApplication's list before it closes.
	 */
	@Override
	public void finish() {
		// 移除作用Activity
		MainApplication.getInstance().removeActivity(this);
		super.finish();

	}

}
