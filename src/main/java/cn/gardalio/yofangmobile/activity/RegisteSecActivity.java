/*
 * Runs a registration step entered after a code has already been sent. The phone number, city,
 * message id and expected code come from the launching Intent, and a 120-second countdown starts
 * at once in initView. The next button compares the typed code with the expected one, then opens
 * RegisteThrActivity. Resend restarts the countdown and requests a new code in a MyHttpTask,
 * replacing the expected code and message id on success. A result code of 1 from the next screen
 * is passed back up, and then this screen closes.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.engine.RegisteEngineImpl;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.utils.PromptManager;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class RegisteSecActivity extends Activity implements View.OnClickListener {
	private EditText yzmEt;
	private int errorCode;
	private RegisteEngineImpl registeEngineImpl;
	private TextView phoneNumReminderTv;
	private TimeCount timeCount;
	private Button nextbtn2;
	private String phonenum, yzmcode, smsMessageId, city, activityFlag;
	private Button again;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_register_second);
		MainApplication.getInstance().addActivity(this);
		activityFlag = this.getIntent().getStringExtra("activityFlag");
		phonenum = this.getIntent().getStringExtra("phonenum");
		city = this.getIntent().getStringExtra("city");
		// The message id arrives under "_id" and is forwarded as "smsMessageId".
		smsMessageId = this.getIntent().getStringExtra("_id");
		System.out.println("验证码id : " + smsMessageId);
		// The expected code arrives under "yzmcode"; if the extra is absent it stays null and no
		// input can match it.
		yzmcode = this.getIntent().getStringExtra("yzmcode");
		initView();
		setListener();
	}

	private void setListener() {
		yzmEt.setOnClickListener(this);
		again.setOnClickListener(this);
		nextbtn2.setOnClickListener(this);
	}

	private void initView() {
		yzmEt = (EditText) this.findViewById(R.id.yf_register_yanzhengma);
		// The code field accepts at most 10 characters.
		yzmEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });

		again = (Button) this.findViewById(R.id.yf_register_again);
		timeCount = new TimeCount(1000 * 120, 1000);// 构造CountDownTimer对象
		// The countdown starts on creation because a code was already sent, so resend is blocked
		// for the first 120 s.
		timeCount.start();
		nextbtn2 = (Button) this.findViewById(R.id.yf_register_nextbtn2);
		phoneNumReminderTv = (TextView) findViewById(R.id.yf_phonenum_reminder_tv);
		phoneNumReminderTv.setText("包含验证码的短信已发送至" + phonenum);
	}

	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.yf_register_again:
			// The timer restarts before the request, so resend is blocked for 120 s whether or not
			// the request succeeds.
			timeCount.start();// 开始计时
			PromptManager.showProgressDialog(this, "请稍后...");
			MyHttpTask<Object> task = new MyHttpTask<Object>(this) {
				@Override
				protected Object doInBackground(Object... params) {
					requestVerificationCode();
					return null;
				}

				@Override
				protected void onPostExecute(Object result) {
					// Only on errorCode 1 are the code and id replaced; on failure the old values
					// are kept and no message is shown.
					if (errorCode == 1) {// 成功
						yzmcode = registeEngineImpl.getCode();
						smsMessageId = registeEngineImpl.getMessageId();
					}
					PromptManager.closeProgressDialog();
				}
			};
			task.executeProxy();// 重新发送验证码
			break;
		case R.id.yf_register_nextbtn2:// 进入下一个注册界面
			String yanm = yzmEt.getText().toString().trim();
			// An empty entry, or one that differs from yzmcode, shows the toast instead of
			// continuing.
			if (!StringUtils.isEmpty(yanm) && yanm.equals(yzmcode)) {
				Intent intent = new Intent(this, RegisteThrActivity.class);
				intent.putExtra("phonenum", phonenum);
				intent.putExtra("verificationCode", yanm);
				intent.putExtra("city", city);
				intent.putExtra("smsMessageId", smsMessageId);
				intent.putExtra("activityFlag", activityFlag);
				RegisteSecActivity.this.startActivityForResult(intent, 0);
			} else {
				Toast.makeText(this, "请输入正确的验证码", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	// 请求发送验证码
	private void requestVerificationCode() {
		registeEngineImpl = new RegisteEngineImpl();
		Map<String, String> requestDataMap = new HashMap<String, String>();
		requestDataMap.put("mobile", phonenum);
		// This request sends both mobile and city.
		requestDataMap.put("city", city);
		registeEngineImpl.getCode(requestDataMap, this);
		if (registeEngineImpl.getErrorCode() == 1) {
			yzmcode = registeEngineImpl.getCode();// 得到验证码
		}
		errorCode = registeEngineImpl.getErrorCode();// 错误代码
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case 1:
			// Passing result 1 upward lets the screen that started this one close as well, so the
			// flow unwinds in one step.
			RegisteSecActivity.this.setResult(1);
			finish();
			break;
		}
	}

	public void back(View v) {
		finish();
	}

	@Override
	public void finish() {
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}

	@Override
	protected void onDestroy() {
		if (timeCount != null) {
			timeCount.cancel();
		}
		super.onDestroy();
	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			again.setText("重新发送验证码");
			again.setPressed(false);
			again.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// While counting, the button looks pressed and ignores clicks until onFinish restores
			// it.
			again.setPressed(true);
			again.setText(millisUntilFinished / 1000 + "秒后可重新发送验证码");
			again.setClickable(false);
		}
	}

}
