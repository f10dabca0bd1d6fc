/*
 * Collects a customer's name, mobile, sex, special needs and remarks on this second registration
 * step, merges them with range and preference values passed in as Intent extras, and submits them.
 * Submission chains two background tasks: the first asks whether the mobile is already registered,
 * and only when that check returns error code 1 and reports no match does the second send the full
 * customer record. Shared state lives in fields: initData fills the extras before the views are
 * built, the two image views toggle the sex field, and enterFlag decides where the success dialog
 * leads. The activity registers with MainApplication on creation and removes itself in finish.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.content.Intent;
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

/**
 * 有房宝登记客户第二步
 * */
public class EgistratedCustomerSecondActivity extends Activity implements
		View.OnClickListener {

	public static final String TAG = "[EgistrationhouseSecondActivity]-->";
	public static EgistratedCustomerSecondActivity instance;

	private EditText customerNameEt;
	private EditText customerMobileEt;
	private ImageView manRd;
	private ImageView womanRd;
	private EditText needsEt;
	private EditText remarksEt;
	private Button submitBtn;
	/**
	 * Holds 1 for the male image view and 2 for the female one, as set by the click listeners and
	 * by onResume.
	 */
	private int sex;
	private String minPrice;
	private String maxPrice;
	private String minSquare;
	private String maxSquare;
	private String minHuxing;
	private String maxHuxing;
	private String minLouceng;
	private String maxLouceng;
	private String objective;
	private String zhiye;
	private String years;
	private String zhuangxiu;
	private String use;
	private String enterFlag;
	private CustomBaseDialog customBaseDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d("PublishCooperationActivity", "初始化..");
		setContentView(R.layout.yf_egistrationcustomer_second_publish);
		MainApplication.getInstance().addActivity(this);
		// Keeps the soft keyboard from opening on entry, even though an EditText may take focus.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		initData();
		initView();
		setListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (manRd.isSelected()) {
			sex = 1;
		} else if (womanRd.isSelected()) {
			sex = 2;
		}
	}

	/**
	 * Each missing extra leaves its field null, and that null goes into the submit request map
	 * unchanged.
	 */
	private void initData() {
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
	}

	/**
	 * The name is capped at 12 characters and the mobile at 11 by input filters, before any
	 * validation on submit.
	 */
	private void initView() {
		customerNameEt = (EditText) findViewById(R.id.yf_djtomer_name_et);
		customerNameEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				12) });
		customerMobileEt = (EditText) findViewById(R.id.yf_djcustomer_mobile_et);
		customerMobileEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				11) });
		manRd = (ImageView) findViewById(R.id.yf_djcustomer_radioman);
		manRd.setSelected(true);
		womanRd = (ImageView) findViewById(R.id.yf_djcustomer_radiowoman);
		needsEt = (EditText) findViewById(R.id.yf_djcustomer_needs_et);
		needsEt.setText("");
		remarksEt = (EditText) findViewById(R.id.yf_djcustomer_remarks_et);
		remarksEt.setText("");
		submitBtn = (Button) findViewById(R.id.yf_djcustomer_submit_btn);
	}

	private void setListener() {
		// The two image views act as a radio pair: clicking one clears the other's selection,
		// selects itself and sets sex, so at most one stays selected.
		manRd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (womanRd.isSelected()) {
					womanRd.setSelected(false);
				}
				manRd.setSelected(true);
				sex = 1;
			}
		});
		womanRd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (manRd.isSelected()) {
					manRd.setSelected(false);
				}
				womanRd.setSelected(true);
				sex = 2;
			}
		});
		submitBtn.setOnClickListener(this);

	}

	/**
	 * Only the submit button is routed here; the sex image views have their own anonymous
	 * listeners.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.yf_djcustomer_submit_btn:
			// This toast is shown before validation runs, so it appears even when a field check
			// then fails.
			PromptManager.showToastTest(this, "完成");
			EgistratedCustomer();
			break;

		}
	}

	/**
	 * 有房宝登记客户
	 * */
	private void EgistratedCustomer() {
		if (StringUtils.isEmpty(customerNameEt.getText().toString().trim())) {
			PromptManager.showErrorDialog(EgistratedCustomerSecondActivity.this,
					"请填写客户姓名", false);
		} else if (StringUtils.isEmpty(customerMobileEt.getText().toString()
				.trim())) {
			PromptManager.showErrorDialog(EgistratedCustomerSecondActivity.this,
					"请填写客户电话", false);
		} else if (!RegexUtils.checkMobile(customerMobileEt.getText()
				.toString().trim())) {
			PromptManager.showErrorDialog(EgistratedCustomerSecondActivity.this,
					"请输入正确的手机号", false);
		} else {
			// The progress dialog stays open across both requests. Each path that ends the flow
			// closes it: a duplicate phone, a failed check, or the second task's onPostExecute.
			PromptManager.showProgressDialog(EgistratedCustomerSecondActivity.this);
			new MyHttpTask<Object>(EgistratedCustomerSecondActivity.this) {
				private AgentCustomerEngineImpl agentCustomerEngineImpl;

				@Override
				protected Object doInBackground(Object... objs) {
					agentCustomerEngineImpl = new AgentCustomerEngineImpl();
					Map<String, String> requestDataMap = new HashMap<String, String>();
					requestDataMap.put("userId", MainApplication.getInstance()
							.getUserName());
					requestDataMap.put("mobile", customerMobileEt.getText()
							.toString().trim());
					requestDataMap.put("version", CommonUtils
							.getAppVersion(EgistratedCustomerSecondActivity.this));
					requestDataMap.put("device", "1");
					agentCustomerEngineImpl.requestAddCustomerPhoneExist(requestDataMap,
							EgistratedCustomerSecondActivity.this);
					return null;
				}

				@Override
				protected void onPostExecute(Object result) {
					// Error code 1 means the check itself succeeded; any other code is reported as
					// a network failure, whatever the phone's status.
					if (agentCustomerEngineImpl.getErrorCode() == 1) {
						if (agentCustomerEngineImpl.isPhoneExist()) {
							PromptManager.closeProgressDialog();
							PromptManager.showErrorDialog(EgistratedCustomerSecondActivity.this,
									"该手机号您已登记过,不可重复登记.", false);
						} else {
							// The area and xiaoqu lists are read from
							// EgistratedCustomerActivity.instance on the UI thread. They are
							// turned into JSON strings before the second task starts, and that
							// task captures them as locals.
							List<String> xiaoquList = EgistratedCustomerActivity.instance
									.getXiaoquList();
							String xiaoquJson = JSON.toJSONString(xiaoquList);
							List<Map<String, String>> quyuList = EgistratedCustomerActivity.instance
									.getQuyuList();
							String quyuJson = JSON.toJSONString(quyuList);

							new MyHttpTask<Object>(
									EgistratedCustomerSecondActivity.this) {
								private AgentCustomerEngineImpl agentCustomerEngineImpl;
								// errorCode and errorMessage are copied from the engine in
								// doInBackground, so onPostExecute only reads these fields.
								private int errorCode;
								private String errorMessage;

								@Override
								protected Object doInBackground(
										Object... params) {
									agentCustomerEngineImpl = new AgentCustomerEngineImpl();
									Map<String, String> requestDataMap = new HashMap<String, String>();
									requestDataMap.put("userId",
											MainApplication.getInstance()
													.getUserName());
									requestDataMap.put("name",
											customerNameEt.getText()
													.toString().trim());
									requestDataMap.put("mobile",
											customerMobileEt.getText()
													.toString().trim());
									// Concatenating with the empty string turns the int into text,
									// e.g. sex 2 becomes "2".
									requestDataMap.put("sex", "" + sex);
									requestDataMap.put("startPrice", minPrice);
									requestDataMap.put("endPrice", maxPrice);
									requestDataMap
											.put("startSquare", minSquare);
									requestDataMap.put("endSquare", maxSquare);
									requestDataMap.put("startRoom", minHuxing);
									requestDataMap.put("endRoom", maxHuxing);
									requestDataMap
											.put("startFloor", minLouceng);
									requestDataMap.put("endFloor", maxLouceng);
									// The use extra is sent as houseType unchanged, unlike the
									// four preference values below.
									requestDataMap.put("houseType", use);
									// For decoration, age, purpose and occupation, the literal 不限
									// is sent as an empty string and any other value passes
									// through. For example, zhuangxiu "不限" becomes "", and a null
									// extra stays null because StringUtils.equals("不限", null) is
									// false.
									requestDataMap
											.put("decoration",
													StringUtils
															.equals("不限",
																	zhuangxiu) ? ""
															: zhuangxiu);
									requestDataMap
											.put("age",
													StringUtils
															.equals("不限",
																	years) ? ""
															: years);
									requestDataMap
											.put("purpose",
													StringUtils
															.equals("不限",
																	objective) ? ""
															: objective);
									requestDataMap
											.put("occupation",
													StringUtils
															.equals("不限",
																	zhiye) ? ""
															: zhiye);
									requestDataMap.put("specialNeeds",
											needsEt.getText().toString().trim());
									requestDataMap.put("remark", remarksEt
											.getText().toString().trim());
									requestDataMap.put("expectHotAreasJson",
											quyuJson);
									requestDataMap.put("expectXiaoquJson",
											xiaoquJson);
									requestDataMap.put("version", CommonUtils
											.getAppVersion(EgistratedCustomerSecondActivity.this));
									requestDataMap.put("device", "1");

									agentCustomerEngineImpl
											.requestAddCustomer(
													requestDataMap,
													EgistratedCustomerSecondActivity.this);

									errorCode = agentCustomerEngineImpl
											.getErrorCode();
									errorMessage = agentCustomerEngineImpl
											.getErrorMessage();
									return null;
								}

								@Override
								protected void onPostExecute(Object result) {
									PromptManager.closeProgressDialog();
									if (errorCode == 1) {
										// The dialog is not cancelable, so the user must press one
										// of the two buttons. Both set RESULT_TO_SECOND_FLAG and
										// finish this activity.
										customBaseDialog = new CustomBaseDialog(
												EgistratedCustomerSecondActivity.this);
										customBaseDialog.setTitle("有房宝");
										customBaseDialog.setMessage("客户登记成功,点击查看可进入我的客户进行浏览.");
										customBaseDialog.setCancelable(false);
										customBaseDialog.setPositiveButton("查看", new View.OnClickListener() {
											@Override
											public void onClick(View view) {
												customBaseDialog.dismiss();
												// When the flow started from MyCustomerActivity,
												// setting the result and finishing returns to it.
												// Otherwise a new MyCustomerActivity is started
												// first.
												if (StringUtils.isNotEmpty(enterFlag) 
														&& StringUtils.equals("MyCustomerActivity", enterFlag)) {
													customBaseDialog.dismiss();
													EgistratedCustomerSecondActivity.this.setResult(EgistratedCustomerActivity.RESULT_TO_SECOND_FLAG);
													finish();
												} else {
													Intent intent = new Intent(EgistratedCustomerSecondActivity.this, MyCustomerActivity.class);
													EgistratedCustomerSecondActivity.this.startActivity(intent);
													EgistratedCustomerSecondActivity.this.setResult(EgistratedCustomerActivity.RESULT_TO_SECOND_FLAG);
													finish();
												}
											}
										});
										customBaseDialog.setNegativeButton("取消", new View.OnClickListener() {
											@Override
											public void onClick(
													View view) {
												customBaseDialog.dismiss();
												setResult(EgistratedCustomerActivity.RESULT_TO_SECOND_FLAG);
												finish();
											}
										});
									} else {
										// On failure the server's message is shown if present,
										// otherwise a generic network hint, and the screen stays
										// open so the user can submit again.
										PromptManager.showToast(
												EgistratedCustomerSecondActivity.this,
												StringUtils.isEmpty(errorMessage) ? "客户登记失败,请检查网络状态."
														: errorMessage);
									}
								}

							}.executeProxy();

						}
					} else {
						PromptManager.closeProgressDialog();
						PromptManager.showErrorDialog(EgistratedCustomerSecondActivity.this,
								"客户手机号验证失败,请检查您的网络状态.", false);
					}
				}
			}.executeProxy();
		}

	}

	/**
	 * 返回按钮
	 * */
	public void back(View view) {
		finish();
	}

	@Override
	public void finish() {
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}
}
