/*
 * Lets the user change their sex through a dialog with two check boxes that behave as a single
 * choice. onCreate builds and shows the dialog in initView, and onResume then checks the box
 * matching the sex extra. Confirm maps the checked box to "男", "女" or "未设置" and compares it with
 * the "sex" value in yf_userinfo_preferences. If it is unchanged the screen closes; otherwise a
 * MyHttpTask sends it through UserEngineImpl.postBaseInfo. On error code 0 the value is saved and
 * the screen closes; on any other code a failure toast is shown.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.dialog.UploadImgDialog;
import cn.gardalio.yofangmobile.engine.UserEngineImpl;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.utils.PromptManager;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 个人信息修改性别
 */
public class UpdateUserSexActivity extends Activity {

	/**************************************** 对象 *******************************************/
	private UploadImgDialog dialog;

	/**************************************** 数据 *******************************************/
	private SharedPreferences sp;
	private String userId;// 用户id
	/**
	 * Starts as the intent extra and is overwritten by the confirm handler with the value that is
	 * sent and saved.
	 */
	private String sex;// 用户性别
	private int errorCode;
	private String errorMessage;

	private static final String TAG = "[UpdateUserSexActivity]";

	/**************************************** 控件 *******************************************/
	private RadioButton manRadio;
	/**
	 * Not looked up; the dialog's own check boxes are used instead.
	 */
	private RadioButton womanRadio;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_updateusersex_activity);
		MainApplication.getInstance().addActivity(this);// 添加当前activity到list中
		initData();// 初始化数据
		initView();// 设置控件
		setListener();// 设置监听器
	}

	/**
	 * 设置监听器
	 */
	private void setListener() {

	}

	/**
	 * 设置控件
	 */

	private void initView() {
		// Building and showing the dialog here means it is already visible when onResume sets its
		// check state.
		dialog = new UploadImgDialog(this);
		dialog.setTitle("修改性别");
		dialog.setCancelable(false);
		dialog.setMessage1("男");
		dialog.setMessage2("女");
		dialog.getManCk().setVisibility(View.VISIBLE);
		dialog.getWomanCk().setVisibility(View.VISIBLE);

		dialog.getManCk().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the other box and re-checking this one means a tap never leaves both
				// boxes checked, and tapping the checked box keeps it checked.
				if (dialog.getWomanCk().isChecked()) {
					dialog.getWomanCk().setChecked(false);
				}
				dialog.getManCk().setChecked(true);
			}
		});

		dialog.getWomanCk().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog.getManCk().isChecked()) {
					dialog.getManCk().setChecked(false);
				}
				dialog.getWomanCk().setChecked(true);
			}
		});

		dialog.setBack("确定", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 如果男按钮被选择
				if (dialog.getManCk().isChecked()) {
					sex = "男";
				} else if (dialog.getWomanCk().isChecked()) {
					// 如果女按钮被选择
					sex = "女";
				} else { // 如果都不选择
					// Reached only when neither box is checked, for example when the incoming sex
					// matched neither label.
					sex = "未设置";
				}

				// The comparison uses the stored preference, not the intent extra, with "" when
				// nothing is stored.
				String originalSex = sp.getString("sex", "");
				if (StringUtils.equals(originalSex, sex)) {
					finish();
				} else {
					new MyHttpTask<Object>(UpdateUserSexActivity.this) {

						@Override
						protected Object doInBackground(Object... objs) {
							requestUpdateSex();
							return null;
						}

						@Override
						protected void onPostExecute(Object result) {
							if (errorCode == 0) {
								Log.i(TAG, "性别修改成功");
								SharedPreferences.Editor editor = sp.edit();
								// The preference is updated only after the server reported code 0.
								editor.putString("sex", sex);
								editor.commit();
								finish();
							} else {
								PromptManager.showToast(UpdateUserSexActivity.this, "性别修改失败");
							}
						}

					}.executeProxy();
				}

			}
		});
		// The dialog cannot be cancelled, so the user leaves through its confirm button or the
		// back handling.
		dialog.show();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		sp = getSharedPreferences("yf_userinfo_preferences", MODE_PRIVATE);
		userId = getIntent().getStringExtra("userId");
		sex = getIntent().getStringExtra("sex");
	}

	/**
	 * 在页面获得焦点时调用
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The empty check matters because "男".contains("") is true: an empty sex would pass both
		// tests below and end with only 女 checked.
		if (StringUtils.isNotEmpty(sex) && !"[]".equals(sex)) {
			// A match needs sex to be contained in the label: "男" matches, but "男性" does not.
			if ("男".contains(sex)) {
				dialog.getManCk().setChecked(true);
				dialog.getWomanCk().setChecked(false);
			}
			if ("女".contains(sex)) {
				dialog.getWomanCk().setChecked(true);
				dialog.getManCk().setChecked(false);
			}
		}
	}

	/**
	 * 请求修改性别
	 */
	private void requestUpdateSex() {
		UserEngineImpl userEngineImpl = new UserEngineImpl();
		Map<String, String> requestDataMap = new HashMap<String, String>();
		requestDataMap.put("userId", userId);
		requestDataMap.put("sex", sex);
		userEngineImpl.postBaseInfo(requestDataMap, UpdateUserSexActivity.this);
		// Stored in fields so onPostExecute can read the result after the background step.
		errorCode = userEngineImpl.getErrorCode();
		errorMessage = userEngineImpl.getErrorMessage();
		if (errorCode != 0) {
			PromptManager.showToast(this, errorMessage);
		}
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
	 * 按键监听事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Sends the back key through the finish override so the activity is deregistered, then
		// lets the default handling run too.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void finish() {
		// Deregisters this screen from the application's list before the platform finish.
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}

}
