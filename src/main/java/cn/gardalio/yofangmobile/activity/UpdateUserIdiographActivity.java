/*
 * Lets the user edit their personal signature. The current value comes in as an intent extra and
 * is put back into the text field on every resume. On confirm, the trimmed text is sent with the
 * user id through UserEngineImpl.postBaseInfo inside a MyHttpTask. doInBackground stores the
 * engine's error code in a field that onPostExecute then reads. On code 0 the new signature is
 * saved to the yf_userinfo_preferences store and the screen closes; on any other code a failure
 * toast is shown.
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
 * 个人信息修改个性签名
 */
public class UpdateUserIdiographActivity extends Activity implements View.OnClickListener {
	/******************************* 常量 ***************************************/
	private static final String TAG = "[UpdateUserIdiographActivity]";

	/********************************* 控件 *************************************/
	private EditText updateidioEt;
	/**
	 * Confirm button; setListener routes its clicks to this activity's onClick.
	 */
	private LinearLayout okBtn;

	/********************************* 变量 *************************************/

	private SharedPreferences sp;
	private String userId;// 用户id
	private String presentation;// 个性签名
	private int errorCode;// 错误码
	private String errorMessage;// 错误信息
	/**
	 * Trimmed text captured on confirm, held in a field so the request and the later preference
	 * write both use the same value.
	 */
	private String newidio;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_updateuseridiograph_activity);
		// Paired with removeActivity in the finish override, which every exit path of this screen
		// goes through.
		MainApplication.getInstance().addActivity(this);// 添加当前activity到list中
		initData();// 初始化数据
		initView();// 设置控件
		// Must run after initView, because okBtn is only looked up there.
		setListener();// 设置监听器
	}

	/**
	 * 在页面获得焦点时调用
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so text typed before leaving and returning is replaced by the
		// original signature.
		updateidioEt.setText(presentation);// 显示已有数据
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		sp = getSharedPreferences("yf_userinfo_preferences", MODE_PRIVATE);
		userId = getIntent().getStringExtra("userId");
		presentation = getIntent().getStringExtra("presentation");
	}

	/**
	 * 设置控件
	 */
	private void initView() {
		updateidioEt = (EditText) findViewById(R.id.yf_updateuser_idiograph_et);
		// Typed or pasted text beyond 50 characters is dropped, which bounds what newidio can
		// hold.
		updateidioEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(50) });
		okBtn = (LinearLayout) findViewById(R.id.yf_updateidiograph_ok_ll);
	}

	/**
	 * 设置监听器
	 */
	private void setListener() {
		okBtn.setOnClickListener(this);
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
		case R.id.yf_updateidiograph_ok_ll:// 点击完成时修改个性签名
			newidio = updateidioEt.getText().toString().trim();
			// Comparison is null-safe and made after trimming, so " abc " against "abc" closes
			// without a request, while an empty field against a null extra still sends one.
			if (StringUtils.equals(newidio, presentation)) {
				finish();
				return;
			}
			new MyHttpTask<Object>(this) {

				@Override
				protected Object doInBackground(Object... objs) {
					requestUpdateIdiogragh();
					return null;
				}

				@Override
				protected void onPostExecute(Object result) {
					// errorCode was written by requestUpdateIdiogragh in doInBackground; 0 is
					// taken as success.
					if (errorCode == 0) {
						Log.i(TAG, "签名修改成功");
						SharedPreferences.Editor edit = sp.edit();
						edit.putString("presentation", newidio);
						// The local copy is updated only after the server accepted the change, so
						// a failed request leaves the stored signature as it was.
						edit.commit();
						finish();
					} else {
						PromptManager.showToast(UpdateUserIdiographActivity.this, "签名修改失败");
					}
				}

			}.executeProxy();
			break;

		default:
			break;
		}
	}

	/** 修改个性签名 **/
	private void requestUpdateIdiogragh() {
		UserEngineImpl userEngineImpl = new UserEngineImpl();
		Map<String, String> requestDataMap = new HashMap<String, String>();
		requestDataMap.put("userId", userId);
		requestDataMap.put("presentation", newidio);
		userEngineImpl.postBaseInfo(requestDataMap, this);
		// Read only after postBaseInfo returns, so the value reflects this request.
		errorCode = userEngineImpl.getErrorCode();
		errorMessage = userEngineImpl.getErrorMessage();
	}

	@Override
	public void finish() {
		// Deregisters before the platform finish, keeping the application's activity list in step
		// with open screens.
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}
}
