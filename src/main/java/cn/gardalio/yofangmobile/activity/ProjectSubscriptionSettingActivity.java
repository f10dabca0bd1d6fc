/*
 * Edits the user's push-subscription settings: the master switch, quiet hours, business
 * categories, rental style and price limit, hot business areas and keywords. initData loads the
 * values from a private SharedPreferences file, and the summary rows show them. Two switches
 * toggle in place; the other rows open child screens, and the hot-area screen reads and changes
 * this activity's state through the static instance field. onResume redraws the summaries each
 * time a child screen returns. Leaving by the back key or the back button asks whether to save;
 * confirming sends all settings to the server in a background task and stores them locally only
 * when errorCode is 0.
 */
package cn.gardalio.yofangmobile.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.dialog.CustomBaseDialog;
import cn.gardalio.yofangmobile.engine.UserEngineImpl;
import cn.gardalio.yofangmobile.utils.MyHttpTask;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Lint is suppressed because careBusinessList is a HashMap keyed by Integer.
 */
@SuppressLint("UseSparseArrays")
public class ProjectSubscriptionSettingActivity extends Activity implements View.OnClickListener {
	private LinearLayout switchLl;
	private TextView switchTextTv;
	private LinearLayout switchSm;
	private TextView switchTextSm;
	private LinearLayout switchLb;
	private TextView switchTextLb;
	private LinearLayout switchSq;
	private TextView switch_text_sq;
	private LinearLayout switchXz;
	private TextView switchTextXz;
	private LinearLayout switchKeyw;
	private TextView keywordTv;
	private LinearLayout settingLl;
	
	/**
	 * Set in onCreate and cleared in onDestroy only while it still points to this object, so it is
	 * null before the first onCreate and after destruction.
	 */
	public static ProjectSubscriptionSettingActivity instance;

	private CustomBaseDialog dialog;

	/**
	 * Reads false from initData when nothing is stored; subscriptionNoDisturbing reads true.
	 */
	private boolean subscriptionSwitch;
	private boolean subscriptionNoDisturbing;

	public static final String SUBSCRIPTION_SWITCH = "subscription_switch";

	public static final String SUBSCRIPTION_NO_DISTURBING = "subscription_no_disturbing";
	

	/**
	 * The stored value is a JSON array of category codes that are keys of careBusinessList, for
	 * example "[1,6]"; "[]" means none is chosen.
	 */
	public static final String SUBSCRIPTION_TYPE = "subscription_type";
	private String subscriptionType;

	/**
	 * onResume checks for "0" and "1"; "1" adds the 整租 prefix to the price text.
	 */
	public static final String SUBSCRIPTION_STYLE = "subscription_style";
	private String subscriptionStyle;

	public static final String SUBSCRIPTION_PRICE_LIMIT = "subscription_price_limit";
	private String subscriptionPriceLimit;
	
	public static final String SUBSCRIPTION_BUSINESS_AREA = "subscription_business_area";
	/**
	 * Each entry has the form "district,hotArea"; the hot-area screen adds and removes entries
	 * directly in this set.
	 */
	public Set<String> subscriptionBusinessArea;

	public static final String SUBSCRIPTION_KEYWORD = "subscription_keyword";
	/**
	 * Used only to persist keywords; the keywords list is the copy that the screen shows and that
	 * is sent to the server.
	 */
	public Set<String> subscriptionKeywords;
	
	/**
	 * 记录 关键字
	 */
	private List<String> keywords = new ArrayList<String>();
	
	/**
	 * 记录要提交的商圈（城市,区县,商圈）
	 */
	private List<String> businessAreas = new ArrayList<String>();

	/**
	 * 经纪人的二手房、商铺、写字楼、租房 业务网站上的业务类别
	 */
	public static Map<Integer, String> careBusinessList;
	static {
		// Maps the codes in subscriptionType to labels; a code that is missing here yields a null
		// label in onResume.
		careBusinessList = new HashMap<Integer, String>();
		careBusinessList.put(1, "二手房");
		careBusinessList.put(6, "商铺");
		careBusinessList.put(4, "写字楼");
		careBusinessList.put(2, "租房");
	}

	/**
	 * 操作SharedPreferences的类
	 */
	private SharedPreferences sp;

	public String getSubscriptionStyle() {
		return subscriptionStyle;
	}

	public void setSubscriptionStyle(String subscriptionStyle) {
		this.subscriptionStyle = subscriptionStyle;
	}

	public String getSubscriptionPriceLimit() {
		return subscriptionPriceLimit;
	}

	public void setSubscriptionPriceLimit(String subscriptionPriceLimit) {
		this.subscriptionPriceLimit = subscriptionPriceLimit;
	}

	public List<String> getKeywords() {
		return keywords;
	}

	public void setKeywords(List<String> keywords) {
		this.keywords = keywords;
	}

	public Set<String> getSubscriptionBusinessArea() {
		return subscriptionBusinessArea;
	}

	public void setSubscriptionBusinessArea(Set<String> subscriptionBusinessArea) {
		this.subscriptionBusinessArea = subscriptionBusinessArea;
	}

	public String getSubscriptionType() {
		return subscriptionType;
	}

	public void setSubscriptionType(String subscriptionType) {
		this.subscriptionType = subscriptionType;
	}

	/**
	 * 应用的默认配置，用于读取所在城市
	 */
	private SharedPreferences sp1;
	/**
	 * City from the app's default preferences, "北京" when unset; it is put in the request and
	 * prefixed to every business area.
	 */
	private String location;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_project_subscription_setting);
		MainApplication.getInstance().addActivity(this);
		// instance is set before any child screen can open; initData runs before initView because
		// initView reads subscriptionSwitch and subscriptionBusinessArea.
		instance = this;
		initData();
		initView();
		// 注册监听器
		setListener();
	}

	private void setListener() {
		switchLl.setOnClickListener(this);
		switchSm.setOnClickListener(this);
		switchLb.setOnClickListener(this);
		switchSq.setOnClickListener(this);
		switchXz.setOnClickListener(this);

		switchKeyw.setOnClickListener(this);
	}

	private void initView() {
		switchLl = (LinearLayout) findViewById(R.id.yf_switch_ll);
		switchTextTv = (TextView) findViewById(R.id.yf_switch_text_tv);
		switchTextTv.setText(subscriptionSwitch ? "启用" : "未启用");
		
		switchSm = (LinearLayout) findViewById(R.id.yf_switch_sm);
		switchTextSm = (TextView) findViewById(R.id.yf_switch_text_kq);
		switchTextSm.setText(subscriptionNoDisturbing ? "启用" : "未启用");

		switchLb = (LinearLayout) findViewById(R.id.yf_switch_lb);
		switchTextLb = (TextView) findViewById(R.id.yf_switch_text_lb);

		switchSq = (LinearLayout) findViewById(R.id.yf_switch_sq);
		switch_text_sq = (TextView) findViewById(R.id.yf_switch_text_sq);
		// onResume overwrites this text with a version that has the brackets stripped.
		switch_text_sq.setText(subscriptionBusinessArea.size() == 0 ? "未设置" : subscriptionBusinessArea.toString());

		switchXz = (LinearLayout) findViewById(R.id.yf_switch_xz);
		switchTextXz = (TextView) findViewById(R.id.yf_switch_text_xz);
		
		switchKeyw = (LinearLayout) findViewById(R.id.yf_switch_keyword);
		keywordTv = (TextView) findViewById(R.id.yf_switch_keyword_tv);
		
		settingLl = (LinearLayout) findViewById(R.id.yf_setting_ll);
	}

	/**
	 * 当从子页面返回此页面 onResume自动执行
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The detail rows are hidden while the master switch is off.
		if (subscriptionSwitch) settingLl.setVisibility(View.VISIBLE); else settingLl.setVisibility(View.GONE);
		
		if (StringUtils.isEmpty(subscriptionType) || "[]".equals(subscriptionType)) {
			switchTextLb.setText("未设置");
		} else {
			// The stored JSON is parsed into codes. For example, "[6]" shows "商铺", and "[6,2]"
			// shows the first label plus 等, "商铺等".
			List<Integer> careList = JSON.parseArray(subscriptionType, Integer.class);
			if (careList.size() == 1) {
				switchTextLb.setText(careBusinessList.get(careList.get(0)));
			} else {
				switchTextLb.setText(careBusinessList.get(careList.get(0)) + "等");
			}
		}
		
		// Style and price cases: "0" with "3000" shows "3000元以上", and "1" with "3000" shows
		// "整租3000元以上". An empty price shows 未设置. An empty style with a non-empty price matches
		// none of the three cases and leaves the text unchanged.
		if (subscriptionStyle.equals("0") || StringUtils.isEmpty(subscriptionPriceLimit)) {
			switchTextXz.setText("未设置");
		}
			
		if (subscriptionStyle.equals("0") && !StringUtils.isEmpty(subscriptionPriceLimit)) {
			switchTextXz.setText(subscriptionPriceLimit + "元以上");
		}
			
		if (subscriptionStyle.equals("1") && !StringUtils.isEmpty(subscriptionPriceLimit)) {
			switchTextXz.setText("整租" + subscriptionPriceLimit + "元以上");
		}
		
		// A collection's toString gives "[a, b]", and subSequence removes the first and last
		// characters, leaving "a, b".
		switch_text_sq.setText(subscriptionBusinessArea.size() == 0 ? "未设置" : subscriptionBusinessArea.toString().subSequence(1, subscriptionBusinessArea.toString().length() - 1));
		
		keywordTv.setText(keywords.size() == 0 ? "未设置" : keywords.toString().subSequence(1, keywords.toString().length() - 1));
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Two preference files: this screen's own settings, and the app-wide defaults that hold
		// the city.
		sp = getSharedPreferences("yf_subscription_setting_preferences", MODE_PRIVATE);
		sp1 = getSharedPreferences("cn.gardalio.yofangmobile_preferences", MODE_PRIVATE);
		location = sp1.getString("location", "北京");
		
		subscriptionSwitch = sp.getBoolean(SUBSCRIPTION_SWITCH, false);

		subscriptionNoDisturbing = sp.getBoolean(SUBSCRIPTION_NO_DISTURBING, true);

		subscriptionType = sp.getString(SUBSCRIPTION_TYPE, "[]");

		// getStringSet returns null when the key is missing, so an empty set is used instead;
		// later size() calls and iteration need a non-null set.
		subscriptionBusinessArea = sp.getStringSet(SUBSCRIPTION_BUSINESS_AREA, null);
		if (subscriptionBusinessArea == null) {
			subscriptionBusinessArea = new HashSet<String>();
		}

		subscriptionStyle = sp.getString(SUBSCRIPTION_STYLE, "");

		subscriptionPriceLimit = sp.getString(SUBSCRIPTION_PRICE_LIMIT, "");

		subscriptionKeywords = sp.getStringSet(SUBSCRIPTION_KEYWORD, null);
		if (subscriptionKeywords == null) {
			subscriptionKeywords = new HashSet<String>();
		}
		// Copies the stored set into the list that the screen displays and sends.
		for (String keywordtemp : subscriptionKeywords) {
			keywords.add(keywordtemp);
		}
	}

	/**
	 * Writes every in-memory value to the preferences file. Putting null for a string set removes
	 * that key.
	 */
	private void saveSubscriptionSetting() {
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(SUBSCRIPTION_SWITCH, subscriptionSwitch);
		editor.putBoolean(SUBSCRIPTION_NO_DISTURBING, subscriptionNoDisturbing);
		editor.putString(SUBSCRIPTION_TYPE, subscriptionType);

		editor.putString(SUBSCRIPTION_STYLE, subscriptionStyle);
		editor.putString(SUBSCRIPTION_PRICE_LIMIT, subscriptionPriceLimit);
		editor.putStringSet(SUBSCRIPTION_BUSINESS_AREA, null);
		editor.putStringSet(SUBSCRIPTION_KEYWORD, null);
		editor.commit();	// 先清空集合并提交，再写入新集合
		
		editor.putStringSet(SUBSCRIPTION_BUSINESS_AREA, subscriptionBusinessArea);
		// subscriptionKeywords is rebuilt from keywords, so a keyword removed from the list is
		// also gone from the stored set.
		subscriptionKeywords.clear();
		for (String keyword : keywords) {
			subscriptionKeywords.add(keyword);
		}
		editor.putStringSet(SUBSCRIPTION_KEYWORD, subscriptionKeywords);
		editor.commit();
	}

	@Override
	protected void onDestroy() {
		System.out.println("SubscriptionSettingActivity的onDestroy方法被执行!!!");
		// Dismisses a dialog that is still open so that it is not left attached to the destroyed
		// window.
		if (dialog != null) {
			dialog.dismiss();
		}
		dialog = null;
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Turning the master switch on or off also shows or hides the detail rows; nothing is
		// stored until the user confirms the save.
		case R.id.yf_switch_ll:
			if (subscriptionSwitch) {
				switchTextTv.setText("未启用");
				subscriptionSwitch = false;
				settingLl.setVisibility(View.GONE);
			} else {
				switchTextTv.setText("启用");
				subscriptionSwitch = true;
				settingLl.setVisibility(View.VISIBLE);
			}
			break;

		case R.id.yf_switch_sm:
			// Changes only the in-memory flag; requestSubScriptionSetting turns it into
			// notification hours.
			if (subscriptionNoDisturbing) {
				switchTextSm.setText("未开启 ");
				subscriptionNoDisturbing = false;
			} else {
				switchTextSm.setText("启用");
				subscriptionNoDisturbing = true;
			}

			break;

		case R.id.yf_switch_lb:
			// The category screen receives the current JSON string as an extra. The business-area
			// screen gets no extras and works on subscriptionBusinessArea through instance.
			Intent intent = new Intent(this, SubscriptionLeibieActivity.class);
			intent.putExtra("subscriptionType", subscriptionType);
			startActivity(intent);
			break;

		case R.id.yf_switch_sq:
			Intent intent2 = new Intent(this, ProjectSubscriptionSettingShangQuanActivity.class);
			startActivity(intent2);
			break;
		case R.id.yf_switch_xz:
			Intent intent22 = new Intent(this, SubscriptionXianzhiActivity.class);
			intent22.putExtra("subscriptionStyle", subscriptionStyle);
			intent22.putExtra("subscriptionPriceLimit", subscriptionPriceLimit);
			startActivity(intent22);
			break;
			
		case R.id.yf_switch_keyword:
			Intent intent5 = new Intent(this, SubscriptionKeywordActivity.class);
			startActivity(intent5);
			break;
		}
	}

	/**
	 * 当用户按下返回的时候
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed, and the save dialog appears instead of closing the screen at
		// once.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showExitDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Shows the same save dialog as the hardware back key.
	 */
	public void back(View v) {
		showExitDialog();
	}

	/**
	 * 按下返回键时显示的对话框
	 */
	private void showExitDialog() {
		// A new dialog is built on each call; the field keeps the latest one so that onDestroy can
		// dismiss it.
		dialog = new CustomBaseDialog(this);
		dialog.setTitle("提醒");
		dialog.setMessage("确定保存订阅设置吗？");
		dialog.setPositiveButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The request runs in doInBackground. onPostExecute then reads the errorCode that
				// the request stored, saving locally only when it is 0.
				new MyHttpTask<Object>(ProjectSubscriptionSettingActivity.this) {
					// 实际在后台完成的数据请求操作
					@Override
					protected Object doInBackground(Object... params) {
						requestSubScriptionSetting();
						return null;
					}

					// 请求成功后将设置保存到本地
					@Override
					protected void onPostExecute(Object result) {
						if (errorCode == 0) {
							saveSubscriptionSetting();
						} else {
							Toast.makeText(ProjectSubscriptionSettingActivity.this, "提示:设置失败!", Toast.LENGTH_SHORT).show();
						}
					}
				}.executeProxy();
				// The activity finishes right after the task starts, so the local save or the
				// failure toast happens after this screen is already closing.
				dialog.dismiss();
				finish();
			}
		});
		// Cancelling closes the screen without sending or storing the edits.
		dialog.setNegativeButton("取消", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});
		// Not cancelable, so only the two buttons close the dialog.
		dialog.setCancelable(false);
		dialog.show();
	}
	
	/**
	 * Written on the background thread by requestSubScriptionSetting and read in onPostExecute.
	 */
	private int errorCode;
	private String errorMessage;

	/**
	 * Builds the string parameter map from the current in-memory state and posts it through
	 * UserEngineImpl.
	 */
	private void requestSubScriptionSetting() {
		UserEngineImpl userEngineImpl = new UserEngineImpl();
		Map<String, String> requestDataMap = new HashMap<String, String>();
		
		requestDataMap.put("userId", MainApplication.getInstance().getUserName());
		requestDataMap.put("powerSwitch", String.valueOf(subscriptionSwitch));
		
		requestDataMap.put("city", location);
		
		// Quiet hours on sends a notice window of 8 to 20; off sends 1 to 24.
		if (subscriptionNoDisturbing) {
			requestDataMap.put("noticeTimeBegin", "8");
			requestDataMap.put("noticeTimeEnd", "20");
		} else {
			requestDataMap.put("noticeTimeBegin", "1");
			requestDataMap.put("noticeTimeEnd", "24");
		}
		
		requestDataMap.put("business", subscriptionType);
		
		// Each "district,hotArea" entry gets the city prefix, for example "北京,district,hotArea",
		// which matches the city,district,area form noted above.
		for (String areaStr : subscriptionBusinessArea) {
			businessAreas.add(location + "," + areaStr);			
		}
		
		// Lists are sent as JSON array strings; the type and price fields go as plain strings.
		requestDataMap.put("hotAreas", JSON.toJSONString(businessAreas));
		
		requestDataMap.put("houseKeyWord", JSON.toJSONString(keywords));
		
		requestDataMap.put("chuzuCondition", subscriptionStyle);
		
		requestDataMap.put("houseResPrice", subscriptionPriceLimit);
		
		userEngineImpl.subSettingPostInfo(requestDataMap, this);
		// The result code and message are read from the engine after the post call returns.
		errorCode = userEngineImpl.getErrorCode();
		errorMessage = userEngineImpl.getErrorMessage();
	}
	
	@Override
	public void finish() {
		// Deregisters from MainApplication, matching the addActivity call in onCreate.
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}
}
