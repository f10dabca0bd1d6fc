/*
 * Lets the user edit a company name that arrives by intent and send it to the server. onCreate
 * reads userId and the current name from the intent and wires the confirm control, and onResume
 * fills the input field. On confirm, unchanged text just closes the screen and empty text shows a
 * prompt. Otherwise a background task posts userId and the new name, and on success it stores the
 * returned company name and agent company id in the "yf_userinfo_preferences" preferences before
 * finishing. The activity registers with MainApplication in onCreate and unregisters in finish.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.gardalio.server.model.User;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.engine.UserEngineImpl;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.utils.PromptManager;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class UpdateUserCompanyActivity extends Activity implements OnClickListener {

	private SharedPreferences sp;
	private EditText companyNameInputEt;
	private LinearLayout okLl;
	
	private String companyName;
	private String userId;
	private String newcompanyName;
	
	private static final String TAG="[UpdateUserCompanyActivity]";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_updateusercompany_activity);
		MainApplication.getInstance().addActivity(this);
		initData();
		initView();
		setListener();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, not only after onCreate, so text the user typed but did not
		// submit is reset to the original name.
		companyNameInputEt.setText(companyName);
	}
	private void initData(){
		sp=getSharedPreferences("yf_userinfo_preferences", Context.MODE_PRIVATE);
		userId=getIntent().getStringExtra("userId");
		companyName=getIntent().getStringExtra("companyname");
	}
	private void initView(){
		okLl=(LinearLayout) findViewById(R.id.yf_updatecompany_ok_ll);
		companyNameInputEt=(EditText) findViewById(R.id.yf_companyname_input_et);
		// Caps input at 20 characters, so longer pasted text is cut.
		companyNameInputEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
	}
	private void setListener(){
		okLl.setOnClickListener(this);
	}

	public void back(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.yf_updatecompany_ok_ll:
			// Trimming turns whitespace-only input into "" so isEmpty catches it, and surrounding
			// spaces alone do not count as a change. StringUtils.equals is null-safe, so a missing
			// "companyname" extra still compares.
			newcompanyName=companyNameInputEt.getText().toString().trim();
			if(StringUtils.equals(newcompanyName, companyName)){
				finish();
			}else if(StringUtils.isEmpty(newcompanyName)){
				PromptManager.showToast(this, "您还没有填写公司名称");
			}else{
				new MyHttpTask<Object>(this){
					private UserEngineImpl userEngineImpl;
					private int errorCode;
					private String errorMessage;
					@Override
					protected Object doInBackground(Object... params) {
						userEngineImpl=new UserEngineImpl();
						Map<String, String> requestDataMap=new HashMap<String, String>();
						requestDataMap.put("userId", userId);
						requestDataMap.put("companyName", newcompanyName);
						// postBaseInfo keeps its outcome inside the engine, so errorCode and
						// errorMessage must be read here, after the call returns, for
						// onPostExecute to use.
						userEngineImpl.postBaseInfo(requestDataMap, UpdateUserCompanyActivity.this);
						errorCode=userEngineImpl.getErrorCode();
						errorMessage=userEngineImpl.getErrorMessage();
						return null;
					}
					@Override
					protected void onPostExecute(Object result) {
						// Only 0 counts as success; any other code keeps the screen open and shows
						// a toast.
						if(errorCode==0){
							User user=userEngineImpl.getUser();
							// This local companyName is the server's value, not the field, and the
							// cache is only written when the engine returned a user.
							if(user!=null){
								String agentCompanyId=user.getAgentCompanyId();
								String companyName=user.getCompanyName();
								Editor editor=sp.edit();
								editor.putString("companyname", companyName);
								editor.putString("agentCompanyId", agentCompanyId);
								editor.commit();
							}
							Log.i(TAG, "公司名称修改成功");
							finish();
						}else{
							Log.i(TAG, "公司名称修改失败："+errorMessage);
							PromptManager.showToast(UpdateUserCompanyActivity.this, "公司名称修改失败");
						}
					}
				}.executeProxy();
			}
			break;
		}
	}
	
	/**
	 * Overridden so every exit, including back(), removes this activity from MainApplication's
	 * list before closing.
	 */
	public void finish() {
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}
}
