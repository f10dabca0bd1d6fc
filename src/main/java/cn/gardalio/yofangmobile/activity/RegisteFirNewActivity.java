/*
 * Runs the first registration screen, where the user enters a phone number, requests an SMS code
 * and types the code in. The code request runs RegisteEngineImpl inside a background MyHttpTask.
 * On success, the number, the code and the message id are saved to shared preferences and copied
 * into the mobileTemp, yanzhengmaTemp and messageidTemp fields, and a 120-second TimeCount locks
 * the resend button. The next button checks the typed number and code against those saved values,
 * then opens RegisteThrActivity with them plus city and activityFlag. A result code of 1 from that
 * screen closes this one.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.engine.RegisteEngineImpl;
import cn.gardalio.yofangmobile.utils.CommonUtils;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.utils.PromptManager;
import cn.gardalio.yofangmobile.utils.RegexUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class RegisteFirNewActivity extends Activity implements View.OnClickListener {
	private EditText mobileEt, yanzhengmaEt;
	private Button againBtn, nextbtn1, loginbtn1;
	/**
	 * mobile is written by onClick before the background task starts, then read by
	 * requestVerificationCode and onPostExecute, so it carries the number across the task.
	 */
	private String mobile, yanzhengma, city, activityFlag;
	/**
	 * Set by requestVerificationCode from the engine; onPostExecute treats 1 as success and
	 * anything else as failure.
	 */
	private int errorCode;
	private TimeCount timeCount;
	private boolean isSendedMsgRequest = false;
	private RegisteEngineImpl registeEngineImpl;
	private String tempMobile = "";
	/**
	 * The code returned by the engine for the last request; together with smsMessageId it must be
	 * non-empty before anything is saved.
	 */
	public String yzmCode = "";

	private String errorMessage;
	// 判断输入框是否有输入
	private int lengthMobile = 0, lengthYanzhengma = 0;
	private SharedPreferences sp;
	/**
	 * The *Temp fields mirror the preference keys registMobileTemp, registYanzhengmaTemp and
	 * registMessageIdTemp; they stay "" until a code has been saved.
	 */
	private String mobileTemp, yanzhengmaTemp, smsMessageId, messageidTemp;
	/**
	 * Set in onCreate and cleared in onDestroy only while it still points at this object, so
	 * destroying an older instance does not clear a newer one.
	 */
	public static RegisteFirNewActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_register_first_new);
		MainApplication.getInstance().addActivity(this);
		instance = this;
		city = CommonUtils.appCity(getBaseContext());
		activityFlag = getIntent().getStringExtra("activityFlag");
		sp = getSharedPreferences("cn.gardalio.yofangmobile_preferences",
				Activity.MODE_PRIVATE);
		// The saved pair is loaded at creation, so a code requested in an earlier session still
		// passes the check in onClick.
		mobileTemp = sp.getString("registMobileTemp", "");
		yanzhengmaTemp = sp.getString("registYanzhengmaTemp", "");
		messageidTemp = sp.getString("registMessageIdTemp", "");
		// The timer runs 120 s and ticks every 1 s; it is only started after a successful code
		// request.
		timeCount = new TimeCount(1000 * 120, 1000);// 构造CountDownTimer对象
		initView();
		setListener();
	}

	private void setListener() {
		mobileEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each watcher stores its own field's length and re-checks it against the other
				// field's last stored length; the next button is usable only when both are
				// non-zero, e.g. number "138" with an empty code stays disabled.
				lengthMobile = s.toString().length();
				if (lengthMobile > 0 && lengthYanzhengma > 0) {
					nextbtn1.setEnabled(true);
					nextbtn1.setPressed(false);
					nextbtn1.setClickable(true);
				} else {
					nextbtn1.setEnabled(false);
					nextbtn1.setPressed(true);
					nextbtn1.setClickable(false);
				}
			}
		});
		yanzhengmaEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				lengthYanzhengma = s.toString().length();
				if (lengthMobile > 0 && lengthYanzhengma > 0) {
					nextbtn1.setEnabled(true);
					nextbtn1.setPressed(false);
					nextbtn1.setClickable(true);
				} else {
					nextbtn1.setEnabled(false);
					nextbtn1.setPressed(true);
					nextbtn1.setClickable(false);
				}
			}
		});

		againBtn.setOnClickListener(this);
		nextbtn1.setOnClickListener(this);
		loginbtn1.setOnClickListener(this);
	}

	private void initView() {
		mobileEt = (EditText) this.findViewById(R.id.yf_register_mobile);
		// The number field accepts at most 20 characters; format is checked later by
		// RegexUtils.checkMobile.
		mobileEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
		yanzhengmaEt = (EditText) this
				.findViewById(R.id.yf_register_yanzhengma);
		// The code field accepts at most 6 characters.
		yanzhengmaEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });

		againBtn = (Button) this.findViewById(R.id.yf_register_again);
		againBtn.setPressed(false);
		againBtn.setClickable(true);
		nextbtn1 = (Button) this.findViewById(R.id.yf_register_nextbtn1);
		loginbtn1 = (Button) this.findViewById(R.id.yf_register_loginbtn1);
	}

	protected void onResume() {
		super.onResume();
		// The saved number is filled in only when the field is empty, so text the user typed
		// survives a pause and resume.
		if (StringUtils.isEmpty(mobileEt.getText().toString())) {
			mobileEt.setText(mobileTemp);
		}
		// Focus goes to the code field once a number is present, otherwise to the number field.
		if (StringUtils.isEmpty(mobileEt.getText().toString().trim())) {
			mobileEt.requestFocus();
		} else {
			yanzhengmaEt.requestFocus();
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.yf_register_nextbtn1:// 下一步按钮
			mobile = mobileEt.getText().toString().trim();
			yanzhengma = yanzhengmaEt.getText().toString().trim();
			if (StringUtils.isEmpty(mobile)) {
				PromptManager.showToast(this, "手机号不能为空");
				break;
			}
			if (StringUtils.isEmpty(yanzhengma)) {
				PromptManager.showToast(this, "验证码不能为空");
				break;
			}
			if (!RegexUtils.checkMobile(mobile)) {
				PromptManager.showToast(this, "请输入正确的手机号");
				break;
			}

			// Both values must equal the pair saved at request time. With no saved pair both temps
			// are "", so a typed code never matches, and changing the number after requesting a
			// code also fails even when the code is right.
			if (!StringUtils.equals(yanzhengma, yanzhengmaTemp)
					|| !StringUtils.equals(mobile, mobileTemp)) {
				PromptManager.showToast(this, "验证码不正确");
				break;
			}
			Intent intent = new Intent(this, RegisteThrActivity.class);
			intent.putExtra("phonenum", mobile);
			intent.putExtra("verificationCode", yanzhengma);
			intent.putExtra("activityFlag", activityFlag);
			// The message id comes from the saved value, not smsMessageId, so it is still
			// available after the activity is recreated.
			intent.putExtra("smsMessageId", messageidTemp);
			intent.putExtra("city", city);
			// Request code 0 is not checked in onActivityResult; only the result code matters.
			startActivityForResult(intent, 0);
			break;
		case R.id.yf_register_loginbtn1:// 登录按钮
			// Opened from the login screen, finishing is enough to return to it; otherwise
			// LoginActivity is started first.
			if ("login_activity_flag".equals(activityFlag)) {
				this.finish();
			} else {
				Intent intent2 = new Intent(this, LoginActivity.class);
				this.startActivity(intent2);
				this.finish();
			}

			break;

		case R.id.yf_register_again:// 获取验证码按钮事件处理
			mobile = mobileEt.getText().toString().trim();
			if (StringUtils.isEmpty(mobile)) {
				PromptManager.showToast(this, "手机号不能为空");
				break;
			}

			if (!RegexUtils.checkMobile(mobile)) {
				PromptManager.showToast(this, "请输入正确的手机号");
				break;
			}

			// The dialog is closed in onPostExecute on every outcome.
			PromptManager.showProgressDialog(this, "请稍后...");
			MyHttpTask<Object> task = new MyHttpTask<Object>(this) {
				@Override
				protected Object doInBackground(Object... params) {
					// The network call runs off the UI thread; its results reach onPostExecute
					// only through the activity's fields.
					requestVerificationCode();
					return null;
				}

				@Override
				protected void onPostExecute(Object result) {
					PromptManager.closeProgressDialog();
					if (errorCode == 1) {// 成功
						// Even with errorCode 1, an empty code or message id shows errorMessage
						// instead of saving.
						if (!StringUtils.isEmpty(yzmCode)&& !StringUtils.isEmpty(smsMessageId)) {
							
							SharedPreferences.Editor edit = sp.edit();
							edit.putString("registMobileTemp",mobile);
							edit.putString("registYanzhengmaTemp",yzmCode);
							edit.putString("registMessageIdTemp",smsMessageId);
							// commit writes synchronously, so the reads that follow return exactly
							// what was just stored.
							edit.commit();
							mobileTemp = sp.getString("registMobileTemp", "");
							yanzhengmaTemp = sp.getString("registYanzhengmaTemp", "");
							messageidTemp = sp.getString("registMessageIdTemp", "");
							// The timer starts only on success, so after a failed request the
							// resend button stays clickable.
							timeCount.start();
						}else {
							PromptManager.showToast(RegisteFirNewActivity.this, errorMessage);
						}
					} else {
						PromptManager.showToast(RegisteFirNewActivity.this, errorMessage);
					}
				}
			};
			task.executeProxy();
			break;
		}
	}

	// 请求发送验证码
	private void requestVerificationCode() {
		// A new engine is made per request, and only the mobile number is sent.
		registeEngineImpl = new RegisteEngineImpl();
		Map<String, String> requestDataMap = new HashMap<String, String>();
		requestDataMap.put("mobile", mobile);
		registeEngineImpl.getCode(requestDataMap, this);
		// The results are read from the engine after getCode returns, in this order, into the
		// fields onPostExecute reads.
		errorCode = registeEngineImpl.getErrorCode();
		errorMessage = registeEngineImpl.getErrorMessage();

		yzmCode = registeEngineImpl.getCode();
		smsMessageId = registeEngineImpl.getMessageId();
		System.out.println("短信id:" + smsMessageId);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only result code 1 closes this screen; any other result, including a cancel, leaves it
		// open.
		switch (resultCode) {
		case 1:
			finish();
			break;
		}
	}

	/**
	 * Counts down on the resend button, showing the remaining seconds and blocking clicks until it
	 * finishes.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			againBtn.setText("重新发送验证码");
			againBtn.setPressed(false);
			againBtn.setTextColor(Color.WHITE);
			againBtn.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Whole seconds via integer division, e.g. 59999 ms shows 59.
			againBtn.setText(millisUntilFinished / 1000 + "秒后可重新发送验证码");
			againBtn.setPressed(true);
			againBtn.setTextColor(Color.GRAY);
			againBtn.setClickable(false);
		}
	}

	public void back(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		// The timer is cancelled so no tick or finish callback touches the button after the
		// activity is destroyed.
		timeCount.cancel();
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	@Override
	public void finish() {
		// The activity is removed from MainApplication's list before the normal finish runs.
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}

}
