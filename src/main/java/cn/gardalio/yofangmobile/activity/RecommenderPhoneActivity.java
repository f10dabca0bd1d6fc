/*
 * Lets a user set the phone number of the person who recommended them. initData reads userId and
 * appRecommend from the intent, and the user's own mobile from the yf_userinfo_preferences file.
 * The OK row validates the typed number, then runs a MyHttpTask whose doInBackground calls
 * requestRecommendphone. That method stores the engine's error code and message in fields, which
 * onPostExecute reads. On success the number and an appRecommend flag are saved to the same
 * preferences, and a dialog is shown whose button finishes the activity.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputFilter;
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

import com.tencent.mm.sdk.platformtools.Log;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class RecommenderPhoneActivity extends Activity implements View.OnClickListener{
	
	private static final String TAG = "[RecommenderPhoneActivity]";
	
	private EditText recommphoneInputEt;
	private LinearLayout okLl;
	/**
	 * Trimmed input from the last OK click; the task sends it and, on success, saves it.
	 */
	private  String phone ;
	private String userId ;
	private  SharedPreferences sp ;
	/**
	 * The user's own stored number, or an empty string if none is stored; used to reject entering
	 * one's own number.
	 */
	private String mobile;
	private String errorMessage ;
	/**
	 * Written by requestRecommendphone inside the task and read afterwards in onPostExecute.
	 */
	private int errorCode ;
	private Boolean appRecommend ;
	
        private CustomBaseDialog dialog;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_recommender_phone_activity);

		MainApplication.getInstance().addActivity(this);

		initData();
		initView();
		setListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initData() {
		sp = getSharedPreferences("yf_userinfo_preferences", MODE_PRIVATE);
		userId = getIntent().getStringExtra("userId");
		mobile = sp.getString("mobile", "");
		appRecommend = getIntent().getBooleanExtra("appRecommend", false);
	}

	private void initView() {
	    okLl = (LinearLayout) findViewById(R.id.yf_recommend_ok_ll);
		recommphoneInputEt = (EditText) findViewById(R.id.yf_recommerdphone_input_et);
		// Caps the typed number at 15 characters.
		recommphoneInputEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(15)});
	}

	private void setListener() {
		okLl.setOnClickListener(this);

	}

	public void back(View v) {
		finish();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.yf_recommend_ok_ll:
			phone = recommphoneInputEt.getText().toString().trim();
			// Checks run in order: empty input, then format through RegexUtils.checkMobile, then
			// equality with the user's stored mobile. Each failure shows a toast and sends
			// nothing.
			if (StringUtils.isEmpty(phone)) {
				PromptManager.showToast(RecommenderPhoneActivity.this, "手机号不能为空");
				return;
			} else if (!RegexUtils.checkMobile(phone)) {
				PromptManager.showToast(RecommenderPhoneActivity.this, "请输入正确的手机号");
				return;
			} else if(StringUtils.equals(phone, mobile)){
				PromptManager.showToast(RecommenderPhoneActivity.this, "不能输入自己手机号");
				return;
			}
			
			new MyHttpTask<Object>(RecommenderPhoneActivity.this){


				@Override
				protected Object doInBackground(Object... params) {
					requestRecommendphone();
					return null;
				}
				  @Override
			        protected void onPostExecute(Object result) {
				    	
				        // Here an error code of 0 counts as success; any other value shows a
				        // generic failure toast.
				        if(errorCode == 0){
				        	Log.i(TAG, "推荐人手机号设置成功");
				        	// commit writes the preferences synchronously, so referMobile and
				        	// appRecommend are stored before the dialog appears.
				        	SharedPreferences.Editor editor = sp.edit();
				    		editor.putString("referMobile", phone);
				    		editor.putBoolean("appRecommend", true);
				    		editor.commit();
				        	showsuccessDialog();
				           
				        }else{
				        	PromptManager.showToast(RecommenderPhoneActivity.this, "推荐人手机号设置失败");
				        }
					
				  }
           }.executeProxy();
			break;
		default:
			break;
		}
	}
	
	private void showsuccessDialog() {
		dialog=new CustomBaseDialog(this);
		dialog.setTitle("提醒");
		dialog.setMessage("推荐人手机号设置成功");
		// The dialog's only button finishes the activity, which also unregisters it from
		// MainApplication.
		dialog.setPositiveButton("确定", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		dialog.show();
		
	}

	/**
	 * 请求推荐人手机号接口
	 */
		
	private void requestRecommendphone() {
		UserEngineImpl userEngineImpl = new UserEngineImpl();
		Map<String, String> requestDataMap = new HashMap<String, String>();
		// userId comes from the launching intent, not from the preferences.
		requestDataMap.put("userId", userId);
		requestDataMap.put("referMobile", phone);
		userEngineImpl.recommend(requestDataMap, RecommenderPhoneActivity.this);
		errorCode = userEngineImpl.getErrorCode();
		errorMessage = userEngineImpl.getErrorMessage();
	}



	@Override
	public void finish() {
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}
}
