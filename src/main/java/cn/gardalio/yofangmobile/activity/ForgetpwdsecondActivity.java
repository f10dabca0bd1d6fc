/*
 * Second step of password recovery: shows the number passed in the "mobile" extra, starts a
 * 120-second countdown that locks the resend button, and sends either a resend-code request or a
 * mobile-plus-code submission through FindpwdEngineImpl. Each request runs in the doInBackground
 * of a MyHttpTask, which stores the engine's result in the shared errorCode field. onPostExecute
 * then reads that field: 0 means success, and any other value shows the engine's error message.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.dialog.CustomBaseDialog;
import cn.gardalio.yofangmobile.engine.FindpwdEngineImpl;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.utils.PromptManager;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 忘记密码第二步
 */
public class ForgetpwdsecondActivity extends Activity implements View.OnClickListener{
	public static final String TAG="[ForgetpwdsecondActivity]";
	private Button sureBtn;
	private Button againBtn;
	private EditText yzmEt;
	private TextView phoneTv;
	private String mobile;
	private String yanzm;
	private TimeCount timeCount;
	private FindpwdEngineImpl findpwdEngineImpl;
	/**
	 * Written by requestpost or requestVerificationCode inside doInBackground and read back in
	 * onPostExecute, because both doInBackground overrides return null; 0 is treated as success.
	 */
	private int errorCode;
	private CustomBaseDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_forget_pwd_second);
		MainApplication.getInstance().addActivity(this);
		Intent intent=getIntent();
		mobile=intent.getStringExtra("mobile");
		// Order matters: mobile must be read before initView puts it into the reminder text, and
		// setListener needs the views that initView looks up.
		initView();
		setListener();
	}



	private void setListener() {
		yzmEt.setOnClickListener(this);
		againBtn.setOnClickListener(this);
		sureBtn.setOnClickListener(this);
	}

	
	private void initView() {
		yzmEt=(EditText) findViewById(R.id.yf_forgetpwd_yzm);
		//EditText最多输入10个字符
		yzmEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });
		againBtn=(Button) findViewById(R.id.yf_forgetpwd_again);
		// 120000 ms in total with a tick every 1000 ms; the countdown starts as soon as the screen
		// opens, so resend is locked for two minutes from arrival.
		timeCount=new TimeCount(120000, 1000);
		timeCount.start();
		sureBtn=(Button) findViewById(R.id.yf_forgetpwd_surebtn);
		phoneTv=(TextView)findViewById(R.id.yf_phonenum_reminder_tv);
		phoneTv.setText("包含验证码的短信已发送至"+mobile);


	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.yf_forgetpwd_again:
			// The countdown restarts before the request goes out, so onTick makes againBtn
			// unclickable again while the new code is being requested.
			timeCount.start();
			// 请求后台验证码
			PromptManager.showProgressDialog(this, "请稍后...");
			new MyHttpTask<Object>(this) {

				@Override
				protected  Object doInBackground(Object... params) {
					requestVerificationCode();
					return null;
				}

				@Override
				protected void onPostExecute( Object result) {
					PromptManager.closeProgressDialog();
					// errorCode here is the value requestVerificationCode copied from the engine.
					if (errorCode == 0) {
						PromptManager.showToast(ForgetpwdsecondActivity.this, "验证码已发送至你的手机");
					} else {
						PromptManager.showToast(ForgetpwdsecondActivity.this,
								findpwdEngineImpl.getErrorMessage());
					}
				}
			}.executeProxy();
			break;

			//确定按钮
		case R.id.yf_forgetpwd_surebtn:
			
			// The input is trimmed, so input made only of spaces counts as empty and gets the
			// toast instead of a request.
			yanzm = yzmEt.getText().toString().trim();
			if (StringUtils.isEmpty(yanzm)) {
				Toast.makeText(this, "请输入正确的验证码", Toast.LENGTH_SHORT).show();
			} else {
				PromptManager.showProgressDialog(ForgetpwdsecondActivity.this, "请稍后...");
				new MyHttpTask<Object>(this) {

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
							// The dialog's positive button opens LoginActivity and finishes this
							// screen, which goes through the overridden finish and so unregisters
							// it from MainApplication.
							dialog = new CustomBaseDialog(ForgetpwdsecondActivity.this);
							dialog.setTitle("提醒");
							dialog.setMessage("密码已发送至您的手机,请注意查收");
							dialog.setPositiveButton("确定", new View.OnClickListener() {
								public void onClick(View v) {
									Intent intent = new Intent(ForgetpwdsecondActivity.this, LoginActivity.class);
									startActivityForResult(intent, 0);
									ForgetpwdsecondActivity.this.finish();
								}
							});
						} else {
							PromptManager.showToast(
									ForgetpwdsecondActivity.this,
									findpwdEngineImpl.getErrorMessage());
						}
					}
				}.executeProxy();
			}
			break;
		}
	}
	
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		// 计时完毕时触发
		public void onFinish() {
			againBtn.setText("重新发送验证码");
			againBtn.setPressed(false);
			againBtn.setClickable(true);

		}

		// 计时过程显示
		public void onTick(long millisUntilFinished) {
			againBtn.setPressed(true);
			// Integer division drops the fraction; for example 119500 ms left shows as 119
			// seconds.
			againBtn.setText(millisUntilFinished / 1000+"秒后可重新发送验证码");
			againBtn.setClickable(false);
		}

	}


	/**
	 * A new engine is created on every call, so the getErrorMessage read in onPostExecute always
	 * comes from the latest submission of mobile and code.
	 */
	private void requestpost() {
		findpwdEngineImpl = new FindpwdEngineImpl();
		Map<String, String> requestDataMap = new HashMap<String, String>();
		requestDataMap.put("mobile", mobile);
		requestDataMap.put("code", yanzm);
		findpwdEngineImpl.postInfo(requestDataMap,this);
		errorCode = findpwdEngineImpl.getErrorCode();
	}

	//请求验证码
	private void requestVerificationCode() {
		// Only mobile is sent here; the result code is copied into errorCode for onPostExecute, as
		// in requestpost.
		findpwdEngineImpl = new FindpwdEngineImpl();
		Map<String, String> requestDataMap = new HashMap<String, String>();
		requestDataMap.put("mobile", mobile);
		findpwdEngineImpl.getCode(requestDataMap,this);

		errorCode = findpwdEngineImpl.getErrorCode();
		
	}


	public void back(View view) {
		finish();
	}
	@Override
	public void finish() {
		// Unregisters from MainApplication before finishing; back and the dialog button both end
		// up here.
		MainApplication.getInstance().removeActivity(this);
	    super.finish();
	}

	@Override
	protected void onDestroy() {
		// Cancelling the timer stops onTick and onFinish from updating againBtn after the activity
		// is gone.
		timeCount.cancel();
		super.onDestroy();
	}


}
