/*
 * Resets a forgotten password in two steps on one screen: first it requests a code for a mobile
 * number, then it submits the number and code. A successful code request saves the number and code
 * in SharedPreferences and starts a two-minute TimeCount, which locks the resend button. Two
 * TextWatchers enable the confirm button only while both fields hold text. Confirm checks the
 * typed number and code against the saved pair before calling postInfo, and success clears that
 * pair and records the account. Both background tasks pass their results back through the
 * errorCode, errorMessage and yzmCode fields.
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
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.dialog.CustomBaseDialog;
import cn.gardalio.yofangmobile.engine.FindpwdEngineImpl;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.utils.PromptManager;
import cn.gardalio.yofangmobile.utils.RegexUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ForgetpwdNewActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "[ForgetpwdNewActivity]-->";
	/**
	 * Keeps the last requested number and code across activity instances, so leaving and reopening
	 * this screen keeps them.
	 */
	private SharedPreferences sp;
	private String mobile;
	private EditText mobileEt;
	private CustomBaseDialog dialog;
	private int errorCode;
	private String errorMessage;
	/**
	 * In-memory copies of the saved number and code; the confirm step compares the typed values
	 * against them.
	 */
	private String mobileTemp;
	private String yanzhengmaTemp;
	private TimeCount timeCount;
	private String yzm;
	private String yzmCode;
	private EditText yzmEt;
	private FindpwdEngineImpl findpwdEngineImpl;
	private Button againBtn;
	private Button sureBtn;
	/**
	 * Last known text lengths of the two fields; each watcher updates its own value and reads the
	 * other.
	 */
	private int lengthMobile = 0;
	private int lengthYanzhengma = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_forget_pwd_new);

		MainApplication.getInstance().addActivity(this);

		sp = getSharedPreferences("cn.gardalio.yofangmobile_preferences", Activity.MODE_PRIVATE);

		// Both values default to empty when nothing is saved, so no typed, non-empty code can
		// match until a code has been received.
		mobileTemp = sp.getString("forgetMobileTemp", "");
		yanzhengmaTemp = sp.getString("forgetYanzhengmaTemp", "");
		
		// Runs for 120000 ms with a tick every 1000 ms, so the resend label counts down through
		// about two minutes of seconds.
		timeCount = new TimeCount(120000, 1000);
		
		initView();

		setListener();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The saved number is filled in only when the field is empty, so text already typed is not
		// overwritten on resume.
		if (StringUtils.isEmpty(mobileEt.getText().toString())) {
			mobileEt.setText(mobileTemp);
		}
		// When a number is present, focus moves straight to the code field.
		if (StringUtils.isEmpty(mobileEt.getText().toString().trim())) {
			mobileEt.requestFocus();
		}else {
			yzmEt.requestFocus();
		}
	}

	private void setListener() {
		mobileEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Any edit here rechecks both lengths, so clearing either field disables confirm
				// again.
				lengthMobile = s.toString().length();
				if (lengthMobile > 0 && lengthYanzhengma > 0) {
					sureBtn.setEnabled(true);
					sureBtn.setPressed(false);
					sureBtn.setClickable(true);
				}else {
					// The disabled state is shown as pressed and also made unclickable.
					sureBtn.setEnabled(false);
					sureBtn.setPressed(true);
					sureBtn.setClickable(false);
				}
			}
		});
		
		yzmEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				lengthYanzhengma = s.toString().length();
				if (lengthMobile > 0 && lengthYanzhengma > 0) {
					sureBtn.setEnabled(true);
					sureBtn.setPressed(false);
					sureBtn.setClickable(true);
				}else {
					sureBtn.setEnabled(false);
					sureBtn.setPressed(true);
					sureBtn.setClickable(false);
				}
			}
		});
		
		againBtn.setOnClickListener(this);
		sureBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.yf_forgetpwd_again:
			mobile = mobileEt.getText().toString().trim();

			// Emptiness is checked before the regex so an empty field gets its own message.
			if (StringUtils.isEmpty(mobile)) {
				PromptManager.showToast(this, "手机号不能为空");
				return;
			} else if (!RegexUtils.checkMobile(mobile)) {
				PromptManager.showToast(this, "请输入正确的手机号");
				return;
			}

			/**
			 * 请求手机发送验证码到手机是否成功的网络数据
			 */
			PromptManager.showProgressDialog(ForgetpwdNewActivity.this, "请稍后...");
			new MyHttpTask<Object>(ForgetpwdNewActivity.this) {
				@Override
				protected Object doInBackground(Object... params) {
					requestVerificationCode();
					return null;
				}

				@Override
				protected void onPostExecute(Object result) {
					PromptManager.closeProgressDialog();
					if (errorCode == 0) {

						// A success code with no code returned is still treated as a failure and
						// shows the request's error message.
						if (StringUtils.isEmpty(yzmCode)) {
							PromptManager.showToast(ForgetpwdNewActivity.this,errorMessage);
						}else {

							// commit writes the pair synchronously, so the fields reread below
							// match what was stored.
							SharedPreferences.Editor edit = sp.edit();
							edit.putString("forgetMobileTemp", mobile);
							edit.putString("forgetYanzhengmaTemp", yzmCode);
							edit.commit();
							mobileTemp = sp.getString("forgetMobileTemp", "");
							yanzhengmaTemp = sp.getString("forgetYanzhengmaTemp", "");
							// The countdown starts only after a code arrives, so failed requests
							// leave the resend button usable.
							timeCount.start();
						}

					} else {
						PromptManager.showToast(ForgetpwdNewActivity.this,findpwdEngineImpl.getErrorMessage());
					}

				};
			}.executeProxy();
			
			break;
		case R.id.yf_forgetpwd_surebtn:
			mobile = mobileEt.getText().toString().trim();
			yzm = yzmEt.getText().toString().trim();

			if (StringUtils.isEmpty(mobile)) {
				PromptManager.showToast(this, "手机号不能为空");
				return;
			} else if (StringUtils.isEmpty(yzm)) {
				PromptManager.showToast(this, "验证码不能为空");
				return;
			} else if (!RegexUtils.checkMobile(mobile)) {
				PromptManager.showToast(this, "请输入正确的手机号");
				return;
			}else if (!StringUtils.equals(yzm, yanzhengmaTemp) || !StringUtils.equals(mobile, mobileTemp)) {
				PromptManager.showToast(this, "验证码不正确");
				return;
			}

			/**
			 * 请求重置用户密码的网络数据
			 */
			PromptManager.showProgressDialog(ForgetpwdNewActivity.this, "请稍后...");
			new MyHttpTask<Object>(ForgetpwdNewActivity.this) {
				@Override
				protected Object doInBackground(Object... params) {
					requestpost();
					return null;
				}

				@Override
				protected void onPostExecute(Object result) {
					PromptManager.closeProgressDialog();
					if (errorCode == 0) {
						Log.i(TAG, "操作成功");
						
						dialog = new CustomBaseDialog(ForgetpwdNewActivity.this);
						dialog.setTitle("提醒");
						dialog.setMessage("密码已发送至您的手机,请注意查收");
						// The positive button opens LoginActivity and closes this screen.
						dialog.setPositiveButton("确定", new android.view.View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(ForgetpwdNewActivity.this, LoginActivity.class);
								startActivity(intent);
								finish();
							}

						});

						// Records the reset number as the account in MainApplication.
						MainApplication.getInstance().setAccount(mobile);

						// Clears the saved pair, so a later visit needs a fresh code.
						SharedPreferences.Editor edit = sp.edit();
						edit.putString("forgetMobileTemp", "");
						edit.putString("forgetYanzhengmaTemp", "");
						edit.commit();
						
					} else {
						PromptManager.showToast(ForgetpwdNewActivity.this,findpwdEngineImpl.getErrorMessage());
					}
				};
			}.executeProxy();

			break;
		default:
			break;
		}
	}
	
	/**
	 * 执行重置用户密码的数据请求
	 */
	private void requestpost() {
		// A fresh engine sends the number and the typed code; its error code and message are
		// copied into fields for onPostExecute.
		findpwdEngineImpl = new FindpwdEngineImpl();
		Map<String, String> requestDataMap = new HashMap<String, String>();
		requestDataMap.put("mobile", mobile);
		requestDataMap.put("code",yzm);
		findpwdEngineImpl.postInfo(requestDataMap,ForgetpwdNewActivity.this);
		errorCode = findpwdEngineImpl.getErrorCode();
		errorMessage = findpwdEngineImpl.getErrorMessage();
	}

	private void requestVerificationCode() {
		findpwdEngineImpl = new FindpwdEngineImpl();
		Map<String, String> requestDataMap = new HashMap<String, String>();
		requestDataMap.put("mobile", mobile);
		findpwdEngineImpl.getCode(requestDataMap, ForgetpwdNewActivity.this);
		yzmCode = findpwdEngineImpl.getCode();
		errorCode = findpwdEngineImpl.getErrorCode();
		errorMessage = findpwdEngineImpl.getErrorMessage();
	}

	/**
	 * An inner (non-static) class, so its callbacks can reach againBtn.
	 */
	class TimeCount extends CountDownTimer {

		/**
		 * @param millisInFuture
		 *            The number of millis in the future from the call to
		 *            {@link #start()} until the countdown is done and
		 *            {@link #onFinish()} is called.
		 * @param countDownInterval
		 *            The interval along the way to receive {@link #onTick(long)}
		 *            callbacks.
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// When the countdown ends, the resend button becomes clickable again with white text.
			againBtn.setText("重新发送验证码");
			againBtn.setPressed(false);
			againBtn.setClickable(true);
			againBtn.setTextColor(Color.WHITE);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			againBtn.setPressed(true);
			// For example, 45000 ms remaining gives 45000 / 1000 = 45 in the label.
			againBtn.setText(millisUntilFinished / 1000 + "秒后可重新发送验证码");
			againBtn.setClickable(false);
			againBtn.setTextColor(Color.GRAY);
		}
	}

	private void initView() {
		mobileEt = (EditText) findViewById(R.id.yf_forgetpwd_mobile);
		mobileEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(15) });
		yzmEt = (EditText) findViewById(R.id.yf_forgetpwd_yzm);
		// Caps the code field at 6 characters.
		yzmEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
		againBtn = (Button) findViewById(R.id.yf_forgetpwd_again);
		sureBtn = (Button) findViewById(R.id.yf_forgetpwd_surebtn);
	}

	public void back(View view) {
		finish();
	}

	@Override
	public void finish() {
		// Undoes the addActivity registration from onCreate before the normal finish runs.
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}

}
