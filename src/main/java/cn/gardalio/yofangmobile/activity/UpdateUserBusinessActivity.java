/*
 * Lets the user toggle four property categories, each tied to an integer code, and saves the
 * chosen codes as a JSON array to the server. initData parses the current codes from the intent
 * extra, and the first onResume sets the icons to match them. Each row click flips its icon and
 * adds or removes its code in careBusinessList. The OK button serialises the list, closes if it
 * matches the stored preference, and otherwise posts it in a MyHttpTask and stores it on errorCode
 * 0.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.engine.UserEngineImpl;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.utils.PromptManager;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class UpdateUserBusinessActivity extends Activity implements OnClickListener{

	private static final String TAG = "[UpdateUserBusinessActivity]";
	/** 服务器返回码 */
	private int errorCode;
	/** 服务端返回的提示信息 */
	private String errorMessage;
	private SharedPreferences sp;
	private String userId;
	/**
	 * Raw JSON extra from the intent. onResume sets it to null after its first use, so later
	 * resumes keep the user's toggles.
	 */
	private String careBusiness;
	private LinearLayout ershouLl;
	private ImageView ershouIv;
	private LinearLayout businessLl;
	private ImageView businessIv;
	private LinearLayout officeLl;
	private ImageView officeIv;
	private LinearLayout rentingLl;
	private ImageView rentingIv;
	private LinearLayout careBusinessOkLl;
	/** 选中的商圈 */
	private List<Integer> careBusinessList;
	/**
	 * Set by the OK handler and then read by both requestUpdateBusiness and onPostExecute, so all
	 * three see the same serialised list.
	 */
	private String jsonStr;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_updateuserbusiness_activity);
		MainApplication.getInstance().addActivity(this);
		initData();
		initView();
		setListener();
	}
	
	private void setListener() {
		ershouLl.setOnClickListener(this);
		businessLl.setOnClickListener(this);
		rentingLl.setOnClickListener(this);
		officeLl.setOnClickListener(this);
		careBusinessOkLl.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				/**
				 * 确定修改方法
				 * 1、选中的商圈列表为null，或者无内容，提示至少选择一项
				 * 2、先转化成json字符串，判断是否与本地保存的数据一致
				 *    若一致，不修改
				 *    若不一致，接入服务器
				 */
				if(careBusinessList == null || careBusinessList.size() == 0) {
					PromptManager.showErrorDialog(UpdateUserBusinessActivity.this, "请至少选择一项!", false);
					return;
				}else{
					// The comparison is on the JSON text, so order counts: a stored [1,2] and a
					// current [2,1] differ, and a request is sent.
					jsonStr = JSON.toJSONString(careBusinessList);
					if (StringUtils.equals(sp.getString("careBusiness", ""), jsonStr)) {
						finish();
					}else{
						// 联网修改
						new MyHttpTask<Object>(UpdateUserBusinessActivity.this){
							@Override
							protected Object doInBackground(Object... arg0) {
								requestUpdateBusiness();
								return null;
							}
							@Override
							protected void onPostExecute(Object result) {
								if (errorCode == 0) {
									Log.i(TAG, "商圈修改成功");
									Editor edit = sp.edit();
									edit.putString("careBusiness", jsonStr);
									edit.commit();
									finish();
								}else{
									PromptManager.showToast(UpdateUserBusinessActivity.this, "商圈修改失败");
								}
							}
						}.executeProxy();
						
					}
				}
			}
		});
	}

	private void initView() {
		ershouLl = (LinearLayout) findViewById(R.id.yf_updateuser_ershou_ll);
		ershouIv = (ImageView) findViewById(R.id.yf_updateuser_ershou_iv);
		businessLl = (LinearLayout) findViewById(R.id.yf_updateuser_business_ll);
		businessIv = (ImageView) findViewById(R.id.yf_updateuser_business_iv);
		officeLl = (LinearLayout) findViewById(R.id.yf_updateuser_office_ll);
		officeIv = (ImageView) findViewById(R.id.yf_updateuser_office_iv);
		rentingLl = (LinearLayout) findViewById(R.id.yf_updateuser_renting_ll);
		rentingIv = (ImageView) findViewById(R.id.yf_updateuser_renting_iv);
		careBusinessOkLl = (LinearLayout) findViewById(R.id.test_updateuser_ok_ll);
	}
	
	private void initData() {
		sp = getSharedPreferences("yf_userinfo_preferences", MODE_PRIVATE);
		userId = getIntent().getStringExtra("userId");
		careBusiness = getIntent().getStringExtra("careBusiness");
		if (StringUtils.isEmpty(careBusiness)) {
			// With no extra the list starts empty, so OK shows the error dialog until a row is
			// chosen.
			careBusinessList = new ArrayList<Integer>();
		}else{
			careBusinessList = JSON.parseArray(careBusiness, Integer.class);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// On the first resume the list is re-parsed from the intent extra and the icons are drawn
		// to match; later resumes keep the toggles already made. An empty
		// array "[]" is skipped, so the list from initData is kept.
		if (StringUtils.isNotEmpty(careBusiness) && !("[]".equals(careBusiness))) {
			careBusinessList = JSON.parseArray(careBusiness, Integer.class);
			clearViewSelected();
			// The row-to-code mapping here (1, 6, 4, 2) must match the one in onClick, or icons
			// and list disagree.
			isItemSelected(ershouIv, 1);
			isItemSelected(businessIv, 6);
			isItemSelected(officeIv, 4);
			isItemSelected(rentingIv, 2);
			//从商圈列表中去除5和3，如果有的话
			if (careBusinessList.contains(5)) {
				// The Integer cast selects remove(Object), which removes the value 5; remove(5) on
				// an int would drop the sixth element instead.
				careBusinessList.remove((Integer)5);
			}
			if (careBusinessList.contains(3)) {
				careBusinessList.remove((Integer)3);
			}
			// Clearing the extra makes this block run only on the first resume.
			careBusiness = null;
		}
	}
	
	/**
	 * 发送请求服务端修改商圈
	 */
	private void requestUpdateBusiness(){
		UserEngineImpl userEngineImpl = new UserEngineImpl();
		Map<String, String> requestDataMap = new HashMap<String, String>();
		requestDataMap.put("userId", userId);
        // The list goes to the server in the same JSON form that is stored in preferences on
        // success.
        requestDataMap.put("careBusiness", jsonStr);
        userEngineImpl.postBaseInfo(requestDataMap, this);
		
        errorCode = userEngineImpl.getErrorCode();
        errorMessage = userEngineImpl.getErrorMessage();
	}
	
	public void back(View v) {
        finish();
    }

	@Override
	public void onClick(View v) {
		// Each row toggles one fixed code; clicks on other views fall through the switch
		// unchanged.
		switch (v.getId()) {
		case R.id.yf_updateuser_ershou_ll:
			setItemSelected(ershouIv, 1);
			break;
		case R.id.yf_updateuser_business_ll:
			setItemSelected(businessIv, 6);
			break;
		case R.id.yf_updateuser_office_ll:
			setItemSelected(officeIv, 4);
			break;
		case R.id.yf_updateuser_renting_ll:
			setItemSelected(rentingIv, 2);
			break;
		}
	}
	
	/**
	 * 判断商圈列表是否包含此商圈，然后进行选中或者反选
	 * @param imageView
	 * @param status
	 */
	private void isItemSelected(ImageView imageView, Integer status) {
		// contains compares Integer values with equals, so a code parsed from JSON matches the
		// boxed constant.
		if (careBusinessList.contains(status)) {
			imageView.setSelected(true);
		}else{
			imageView.setSelected(false);
		}
	}
	
	/**
	 * 点击项选中，若为选中状态，则反选并在集合中去除
	 * @param imageView
	 * @param status
	 */
	private void setItemSelected(ImageView imageView, Integer status) {
		// The icon's selected state decides the toggle. remove(Integer) deletes one matching value
		// rather than an index, and add appends, so new codes go to the end of the JSON array.
		if (imageView.isSelected()) {
			imageView.setSelected(false);
			careBusinessList.remove(status);
		}else{
			imageView.setSelected(true);
			careBusinessList.add(status);
		}
	}
	
	/**
	 * 清除所有商圈选中
	 */
	private void clearViewSelected() {
		// Resets all four icons before isItemSelected sets them again from the list.
		ershouIv.setSelected(false);
		businessIv.setSelected(false);
		officeIv.setSelected(false);
		rentingIv.setSelected(false);
	}
	
	@Override
	public void finish() {
		// Unregisters from MainApplication before finishing; the back handler, the unchanged OK
		// path and a successful save all close through here.
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}

}
