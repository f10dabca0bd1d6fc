/*
 * Collects a mobile number, checks it, and asks FindpwdEngineImpl for a verification code in a
 * background MyHttpTask. doInBackground stores the engine's code and error code in fields, and
 * onPostExecute reads them back on the UI thread. When the error code is 0, the number and code go
 * to ForgetpwdsecondActivity and this screen finishes. tempMobile and isSendedMsgRequest decide
 * whether a click sends a new request, and the activity registers with MainApplication in onCreate
 * and unregisters in finish.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.engine.FindpwdEngineImpl;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.utils.PromptManager;
import cn.gardalio.yofangmobile.utils.RegexUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ForgetpwdFirstActivity extends Activity {

	private String mobile;
	private EditText mobileEt;
	/**
	 * Set by requestVerificationCode on the background thread and read in onPostExecute, where 0
	 * means success.
	 */
	private int errorCode;
	private String yzmCode;
	private FindpwdEngineImpl findpwdEngineImpl;
	private Button nextBtn;
	/**
	 * Together with tempMobile, skips a new code request for a number whose request already
	 * succeeded; tempMobile starts empty, so the first valid number always differs and triggers a
	 * request.
	 */
	private boolean isSendedMsgRequest = false;
	private String tempMobile = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_forget_pwd_first);

		MainApplication.getInstance().addActivity(this);
		
		initView();

		setListener();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	private void setListener() {
		nextBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mobile = mobileEt.getText().toString().trim();
				Boolean mobileValid = RegexUtils.checkMobile(mobile);

				// An empty number and one rejected by RegexUtils.checkMobile both stop here with a
				// toast, before any network work starts.
				if (StringUtils.isEmpty(mobile) || !mobileValid) {
					PromptManager.showToast(ForgetpwdFirstActivity.this, "请输入正确的手机号");
					return;
				}

				// -----------短信验证码只申请一次
				if (!mobile.equals(tempMobile)) {
					tempMobile = mobile;
					isSendedMsgRequest = false;
				}

				if (!isSendedMsgRequest) {
					/**
					 * 请求手机发送验证码到手机是否成功的网络数据
					 */
					PromptManager.showProgressDialog(ForgetpwdFirstActivity.this, "请稍后...");
					new MyHttpTask<Object>(ForgetpwdFirstActivity.this) {
						@Override
						protected Object doInBackground(Object... params) {
							// Runs off the UI thread and returns null, because its results travel
							// back through the errorCode and yzmCode fields.
							requestVerificationCode();
							return null;
						}

						@Override
						protected void onPostExecute(Object result) {
							PromptManager.closeProgressDialog();
							if (errorCode == 0) {
								// The number and the code received from the engine are handed on
								// as the "mobile" and "code" extras.
								Intent intent = new Intent(ForgetpwdFirstActivity.this,ForgetpwdsecondActivity.class); 
								intent.putExtra("mobile",mobile);
								intent.putExtra("code",yzmCode);
								startActivityForResult(intent,0); 
								// The activity finishes right after starting the next screen, so
								// pressing back there does not return here.
								finish();
								isSendedMsgRequest = true;
							} else {
								// Reads the message from the engine instance created by the latest
								// request.
								PromptManager.showToast(ForgetpwdFirstActivity.this,findpwdEngineImpl.getErrorMessage());
							}
						};
					}.executeProxy();
				}
			}
		});
	}
	
	private void requestVerificationCode() {
		// A new engine is built for each request, so the code and error code read below come from
		// this call alone.
		findpwdEngineImpl = new FindpwdEngineImpl();
		Map<String, String> requestDataMap = new HashMap<String, String>();
		requestDataMap.put("mobile", mobile);
		findpwdEngineImpl.getCode(requestDataMap,ForgetpwdFirstActivity.this);
		yzmCode = findpwdEngineImpl.getCode();
		errorCode = findpwdEngineImpl.getErrorCode();
	}
	
	private void initView() {
		mobileEt = (EditText) findViewById(R.id.yf_forgetpwd_mobile);
		// Caps the number field at 15 characters.
		mobileEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(15) });
		nextBtn = (Button) findViewById(R.id.yf_forgetpwd_nextbtn);
	}

	public void back(View view) {
		finish();
	}

	/**
	 * 获取本机号码
	 */
	private String getLocalPhone() {
		TelephonyManager phoneMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// 取出MSISDN,很可能为空
		return phoneMgr.getLine1Number();
	}

	@Override
	public void finish() {
		// Undoes the addActivity registration from onCreate before the normal finish runs.
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}

}
