/*
 * Starts a phone-number change by validating the new number and requesting a verification code for
 * it. The confirm button checks that the input is non-empty and passes RegexUtils.checkMobile. An
 * already verified, unchanged number just closes the screen; every other valid input opens a
 * confirmation dialog. Confirming shows a progress dialog and runs a MyHttpTask that asks
 * UserEngineImpl.getCode for a code. On error code 0 the task opens UpdatephoneyanzActivity with
 * the user id, number and code and closes this screen; otherwise it shows the engine's error
 * message.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.dialog.CustomBaseDialog;
import cn.gardalio.yofangmobile.engine.UserEngineImpl;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.utils.PromptManager;
import cn.gardalio.yofangmobile.utils.RegexUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 修改手机号
 */
public class UpdateUserPhoneActivity extends Activity {

	/******************************* 常量 ***************************************/
	private static final String TAG = "[UpdateUserPhoneActivity]";

	/********************************* 控件 *************************************/
	private LinearLayout okLl;// 手机号确定,响应修改
	/**
	 * Shows the current number on resume; its content becomes newMobile on confirm.
	 */
	private EditText phoneInputEt;// 输入手机号

	/********************************* 变量 *************************************/

	private String userId;// 用户id
	private String mobile;// 用户手机号码
	private String newMobile;//新手机号
	/**
	 * Whether the current number is already verified; defaults to false when the extra is missing.
	 */
	private boolean approveStatus;
	private int errorCode;// 错误码
	private String errorMessage;// 错误信息
	/**
	 * Code returned by the server, handed on to the verification screen.
	 */
	private String yzmcode;// 服务器返回 手机号的 验证码
	/**
	 * Held in a field so the dialog's own button listeners can dismiss it.
	 */
	private CustomBaseDialog dialog;
    /**
     * Kept as a field because onPostExecute reads the error message from the same engine instance.
     */
    private UserEngineImpl userEngineImpl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_updateuserphone_activity);
		MainApplication.getInstance().addActivity(this);// 添加当前activity到list中
		initData();// 初始化数据
		initView();// 设置控件
		setListener();// 设置监听器
		
	}

	/**
	 * 在页面获得焦点时调用
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Refills the field with the original number on every resume.
		phoneInputEt.setText(mobile);// 显示已有数据
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		userId = getIntent().getStringExtra("userId");
		mobile = getIntent().getStringExtra("mobile");
		approveStatus = getIntent().getBooleanExtra(
				"approveStatus", false);// 手机号是否已认证

	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		okLl = (LinearLayout) findViewById(R.id.yf_updatephone_ok_ll);// 确定
		phoneInputEt = (EditText) findViewById(R.id.yf_phone_input_et);// 输入手机号

	}

	/**
	 * 设置监听器
	 */
	private void setListener() {
		//确定修改
		okLl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				newMobile = phoneInputEt.getText().toString().trim();
				if (StringUtils.isEmpty(newMobile)) {
					PromptManager.showToast(UpdateUserPhoneActivity.this, "手机号不能为空");
				} else if (!RegexUtils.checkMobile(newMobile)) {
					PromptManager.showToast(UpdateUserPhoneActivity.this,
							"请输入正确的手机号");
				} else if (approveStatus&& StringUtils.equals(newMobile, mobile)) {
					finish();
				} else{
					showVerifyDialog();
				}
			}
		});
	}



	/**
	 * 请求获得验证码
	 */
	private void requestVerificationCode() {
		new MyHttpTask<Object>(this) {

			@Override
			protected Object doInBackground(Object... params) {
				userEngineImpl = new UserEngineImpl();
				Map<String, String> requestDataMap = new HashMap<String, String>();
				requestDataMap.put("userId", userId); 
				requestDataMap.put("mobile", newMobile);
				userEngineImpl.getCode(requestDataMap,UpdateUserPhoneActivity.this);
				// Read from the engine after getCode returns, alongside the error fields.
				yzmcode = userEngineImpl.getCode();
				errorCode = userEngineImpl.getErrorCode();
				errorMessage = userEngineImpl.getErrorMessage();
				System.out.println("errorMessage : "+ userEngineImpl.getErrorMessage());
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				// Closes the progress dialog opened by the dialog's confirm button, on both the
				// success and the error path.
				PromptManager.closeProgressDialog();
				if (errorCode == 0) {
					Intent intent = new Intent(UpdateUserPhoneActivity.this,
							UpdatephoneyanzActivity.class);
					// 跳转到输入验证码界面,参数为手机号码
					intent.putExtra("userId", userId);// 传递用户id
					intent.putExtra("mobile", mobile);// 传递手机号码
					// Same key as the line above, so this value replaces it and the next screen
					// receives the new number.
					intent.putExtra("mobile", newMobile);// 传递手机号码
					intent.putExtra("code", yzmcode);// 传递验证码
					startActivityForResult(intent, 0);// 跳转到下一个页面
					// This screen closes once the verification screen has been started.
					finish();
				} else {
					PromptManager.showErrorDialog(
							UpdateUserPhoneActivity.this, userEngineImpl.getErrorMessage(),
							false);// 显示错误信息
				}
			}

		}.executeProxy();
	}


	/**
	 * 返回
	 * 
	 * @param v
	 */
	public void back(View v) {
		finish();
	}
	/**
	 * 弹出是否确定认证对话框
	 */
	private void showVerifyDialog() {
		// A new dialog is built on each confirm, and the field points to the latest one.
		dialog = new CustomBaseDialog(this);
		dialog.setTitle("认证提醒");
		dialog.setMessage("您的手机号还未认证，是否确定认证？");
		dialog.setPositiveButton("确定",new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				PromptManager.showProgressDialog(
						UpdateUserPhoneActivity.this, "请稍后...");
				// The progress dialog is shown before the request starts, so onPostExecute can
				// always close it.
				requestVerificationCode();				
			}
		});
		dialog.setNegativeButton("取消", new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				// Cancelling leaves the whole screen, not just the dialog.
				finish();
			}
		});
		dialog.setCancelable(false);
		dialog.show();
	}
	@Override
	public void finish() {
		// Removes this screen from the application's activity list before finishing.
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}

}
