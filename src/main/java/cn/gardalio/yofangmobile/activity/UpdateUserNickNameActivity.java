/*
 * Lets the user edit their real name. The current name comes in as an intent extra and is shown
 * again on each resume. On confirm, an unchanged name closes the screen and an empty name is
 * rejected with a toast. Otherwise the name is sent with the user id through
 * UserEngineImpl.postBaseInfo in a MyHttpTask, and onPostExecute checks the error code that the
 * background step stored. Success saves the name under "realname" in yf_userinfo_preferences and
 * closes; failure shows a toast.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.engine.UserEngineImpl;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.utils.PromptManager;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 个人信息修改姓名
 */
public class UpdateUserNickNameActivity extends Activity implements View.OnClickListener {
	/******************************* 常量 ***************************************/
	private static final String TAG = "[UpdateUserNickNameActivity]";

	/***********************************************/
	private LinearLayout okLl;// 名字确定,响应修改
	private EditText nickNameInputEt;// 输入姓名
	private SharedPreferences sp;
	private String userId;// 用户id
	private String realname;// 用户姓名
	/**
	 * Trimmed input captured on confirm and shared by the request and the preference write.
	 */
	private String newRealname;
	private int errorCode;// 错误码
	private String errorMessage;// 错误信息

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_updateusernickname_activity);
		MainApplication.getInstance().addActivity(this);// 添加当前activity到list中
		initData();// 初始化数据
		initView();// 设置控件
		// Needs okLl, so it must come after initView.
		setListener();// 设置监听器
	}

	/**
	 * 在页面获得焦点时调用
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Resets the field to the original name on each resume, discarding unsaved edits.
		nickNameInputEt.setText(realname);// 显示已有数据
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		sp = getSharedPreferences("yf_userinfo_preferences", MODE_PRIVATE);

		userId = getIntent().getStringExtra("userId");
		realname = getIntent().getStringExtra("realname");
	}

	/**
	 * 设置控件
	 */
	private void initView() {
		okLl = (LinearLayout) findViewById(R.id.yf_updatenickname_ok_ll);
		nickNameInputEt = (EditText) findViewById(R.id.yf_nickname_input_et);
		// Caps the name at 15 characters as it is typed.
		nickNameInputEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(15) });
	}

	/**
	 * 设置监听器
	 */
	private void setListener() {
		okLl.setOnClickListener(this);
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
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.yf_updatenickname_ok_ll:
			newRealname = nickNameInputEt.getText().toString().trim();
			// Checked before the empty test, so if the original name is also empty, confirming an
			// empty field simply closes the screen.
			if (StringUtils.equals(newRealname, realname)) {// 如果输入姓名与原始姓名相同
				finish();
				return;

			} else if (StringUtils.isEmpty(newRealname)) {
				PromptManager.showToast(UpdateUserNickNameActivity.this, "您还没有填写您的名字");
				return;
			}
			new MyHttpTask<Object>(this) {

				@Override
				protected Object doInBackground(Object... objs) {
					requestUpdateNickName();
					return null;
				}

				@Override
				protected void onPostExecute(Object result) {
					// errorCode is filled by requestUpdateNickName during doInBackground; any
					// non-zero value keeps the screen open.
					if (errorCode == 0) {
						Log.i(TAG, "名字修改成功");
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("realname", newRealname);
						// Written under "realname" even though the request sends the field as
						// "realName".
						editor.commit();
						finish();
					} else {
						PromptManager.showToast(UpdateUserNickNameActivity.this, "名字修改失败");
					}
				}

			}.executeProxy();
			break;

		default:
			break;
		}
	}

	/** 修改用户真实姓名 **/
	private void requestUpdateNickName() {
		UserEngineImpl userEngineImpl = new UserEngineImpl();
		Map<String, String> requestDataMap = new HashMap<String, String>();
		requestDataMap.put("userId", userId);
		requestDataMap.put("realName", newRealname);
		userEngineImpl.postBaseInfo(requestDataMap, this);
		// Taken after postBaseInfo returns so onPostExecute sees this request's outcome.
		errorCode = userEngineImpl.getErrorCode();
		errorMessage = userEngineImpl.getErrorMessage();
	}

	@Override
	public void finish() {
		// Removes this screen from the application's list before the platform finish.
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}
}
