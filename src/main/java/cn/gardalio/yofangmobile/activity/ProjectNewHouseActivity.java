/*
 * Hosts the new-house screen: a bottom bar of four tabs, where two swap a project list fragment
 * and a customer appointment fragment into one container and two open web pages in
 * MyWebViewActivity. The currentTab field records which fragment is shown and drives search,
 * search results, tab highlighting and the visibility of the customer state icon. Search goes out
 * through CommonSearchActivity, and the returned keyword is pushed into the matching fragment. The
 * state popup reports back through a Handler that resets the customer list.
 */
package cn.gardalio.yofangmobile.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.activity.fragment.BaseTabFragment;
import cn.gardalio.yofangmobile.activity.fragment.MyAppointmentListTabFragment;
import cn.gardalio.yofangmobile.activity.fragment.ProjectTabFragment;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.utils.CommonUtils;
import cn.gardalio.yofangmobile.widget.SelectAppointmentStatePopupWindow;

@TargetApi(19) 
public class ProjectNewHouseActivity extends FragmentActivity implements View.OnClickListener{

	/**
	 * currentTab holds the index of the fragment in the container; switchFragment reads it to
	 * decide the icon's visibility, so callers set it before switching.
	 */
	protected static final String TAG = "ProjectNewHouseActivity";
	private RelativeLayout tabNewHouseBtn;
	private RelativeLayout tabCustomerBtn;
	private RelativeLayout tabDongtaiBtn;
	private RelativeLayout tabLookHouseTeamBtn;

	private ProjectTabFragment projectTab;
	private MyAppointmentListTabFragment customerTab;
	private int currentTab; // 当前的fragment
	/**
	 * Static handle to the live activity; onDestroy clears it only when it still points at this
	 * instance.
	 */
	public static ProjectNewHouseActivity instance;
	

	
	private ImageView customerStateFlagIv;
	
	private SelectAppointmentStatePopupWindow selectWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_project_newhouse_activity);
		MainApplication.getInstance().addActivity(this);
		
		instance = this;

		// Order matters: initView must run before setListener and switchFragment, which use the
		// views and fragments it creates.
		initData();
		initView();
		setListener();

		switchFragment(projectTab);
		// currentTab is set only after switchFragment here, so that first switch decides icon
		// visibility from the field's earlier value.
		currentTab = projectTab.getIndex();
		clearBottom();
		tabNewHouseBtn.setSelected(true);
	}

	private void initData() {

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void setListener() {

		tabNewHouseBtn.setOnClickListener(this);
		tabCustomerBtn.setOnClickListener(this);
		tabDongtaiBtn.setOnClickListener(this);
		tabLookHouseTeamBtn.setOnClickListener(this);
		customerStateFlagIv.setOnClickListener(this);
	}

	private void initView() {

		tabNewHouseBtn = (RelativeLayout) findViewById(R.id.yf_navigation_newhouse_rl);
		tabCustomerBtn = (RelativeLayout) findViewById(R.id.yf_navigation_customer_rl);
		tabDongtaiBtn = (RelativeLayout) findViewById(R.id.yf_navigation_dongtai_rl);
		tabLookHouseTeamBtn = (RelativeLayout)findViewById(R.id.yf_navigation_lookhouseteam_rl);

		projectTab = new ProjectTabFragment(0, this);
		customerTab = new MyAppointmentListTabFragment(1, this);
		
		customerStateFlagIv = (ImageView) findViewById(R.id.yf_newhouse_customer_stateflag_iv);
	}

	/**
	 * 获取Android SDK版本
	 * 
	 * @return
	 */
	public static int getAndroidSDKVersion() {
		int version = 0;
		try {
			// Build.VERSION.SDK is a string; if it does not parse, the method returns 0.
			version = Integer.valueOf(Build.VERSION.SDK);
		} catch (NumberFormatException e) {

		}
		return version;
	}

	/**
	 * Deselects all four tab buttons so that exactly one stays highlighted after the caller
	 * selects the new one.
	 */
	private void clearBottom() {
		tabNewHouseBtn.setSelected(false);
		tabCustomerBtn.setSelected(false);
		tabDongtaiBtn.setSelected(false);
		tabLookHouseTeamBtn.setSelected(false);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.yf_navigation_newhouse_rl:
			updateCurrentTab(projectTab);
			clearBottom();
			tabNewHouseBtn.setSelected(true);
			break;

		case R.id.yf_navigation_customer_rl:

			updateCurrentTab(customerTab);
			clearBottom();
			tabCustomerBtn.setSelected(true);
			break;

		// The two web tabs start a separate activity and leave currentTab and the tab highlight
		// unchanged.
		case R.id.yf_navigation_dongtai_rl:
			Intent intent = new Intent(this, MyWebViewActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			// The page address is the host_name resource plus a path, with the app's city and a
			// fixed column value as query parameters.
			String newsUrl = MainApplication.applicationContext.getResources().getString(R.string.host_name)
					+ "/news/html/index?"+"city=" + CommonUtils.appCity(MainApplication.applicationContext) + "&column=楼盘动态";
			intent.putExtra("detailUrl", newsUrl);
			startActivity(intent);

			break;
		case R.id.yf_navigation_lookhouseteam_rl:
			Intent intent2 = new Intent(this, MyWebViewActivity.class);
			intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			// Adds the user name, app version and a fixed device value to the city, so the page
			// can tailor its content.
			String newsUrlTest = MainApplication.applicationContext.getResources().getString(R.string.host_name)
					+ "/news/lookHouseNews300?"
			+"city=" + CommonUtils.appCity(MainApplication.applicationContext)
			+"&userId="+MainApplication.getInstance().getUserName()
			+"&version="+CommonUtils.getAppVersion(this)
			+"&device=1";
			intent2.putExtra("detailUrl", newsUrlTest);
			startActivity(intent2);

			break;
		case R.id.yf_newhouse_customer_stateflag_iv:
			showSetMenu(this);
			break;
		default:
			break;

		}
	}

	/**
	 * 搜索
	 * 
	 * @param view
	 */
	public void search(View view) {

		Intent intent = new Intent(this, CommonSearchActivity.class);

		// The search type and request code follow the visible tab; if neither index matches, no
		// search starts but the transition below still runs.
		if (currentTab == projectTab.getIndex()) {
			
			//项目(楼盘)选项卡
			intent.putExtra("searchType", CommonSearchActivity.SEARCH_TYPE_PROJECT);
			startActivityForResult(intent, CommonSearchActivity.REQUEST_SEARCH_PROJECT_FLAG);

		} else if (currentTab == customerTab.getIndex()) {
			
			//我预约的订单选项卡
			intent.putExtra("searchType", CommonSearchActivity.SEARCH_TYPE_CUSTOMER);
			startActivityForResult(intent, CommonSearchActivity.REQUEST_SEARCH_CUSTOMER_FLAG);
		}

		overridePendingTransition(R.anim.slide_in_from_bottom,R.anim.no_anim);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Branches on resultCode, not requestCode, so the search screen's result flag alone picks
		// which fragment receives the keyword.
		switch (resultCode) {

		case CommonSearchActivity.RESULT_SEARCH_PROJECT_FLAG:
			// 关键词(项目选项卡)
			String keyword = data.getStringExtra("keyword");

			// The keyword is stored first; a visible tab reloads now, otherwise the tab becomes
			// current and is swapped in with the keyword already set.
			projectTab.setKeyword(keyword);

			if (currentTab == projectTab.getIndex()) {

				projectTab.refreshData();
			} else {

				currentTab = projectTab.getIndex();
				switchFragment(projectTab);

				clearBottom();
				tabNewHouseBtn.setSelected(true);
			}

			break;

		case CommonSearchActivity.RESULT_SEARCH_CUSTOMER_FLAG:
			// 关键词(客户选项卡)
			String keyword2 = data.getStringExtra("keyword");
			customerTab.setKeyword(keyword2);
			if (currentTab == customerTab.getIndex()) {

				customerTab.refreshData();
			} else {
				currentTab = customerTab.getIndex();
				switchFragment(customerTab);

				clearBottom();
				tabCustomerBtn.setSelected(true);
			}

			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void showSetMenu(Activity context) {

		// Builds a new popup on each call, handing it the handler and customer fragment it reports
		// back through.
		selectWindow = new SelectAppointmentStatePopupWindow(this,handler,customerTab);
		
		View v = findViewById(R.id.yf_newhouse_search_img);
		// Aligns the popup's right edge near the anchor's: for a 300 px popup and a 48 px anchor
		// the offset is 282, applied as a left shift.
		int xoffInPixels = (selectWindow.getWidth() - v.getWidth())+30;
		selectWindow.showAsDropDown(v,-xoffInPixels,0);
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			// What 1 clears any search keyword and reloads the customer list; other message codes
			// are ignored.
			if(msg.what == 1){
				customerTab.setKeyword("");
				customerTab.refreshData();
			}
		};
	};

	/**
	 * 显示选项卡内容
	 * 
	 * @param fragment
	 */
	private void updateCurrentTab(BaseTabFragment fragment) {

		// Tapping the tab that is already shown does nothing, so the fragment is not replaced
		// again.
		if (currentTab != fragment.getIndex()) {
			currentTab = fragment.getIndex();
			switchFragment(fragment);
		}
	}

	/**
	 * 切换选项卡
	 * 
	 * @param fragment
	 */
	private void switchFragment(BaseTabFragment fragment) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.yf_newhouse_fragment_container, fragment);
		ft.commit();
		
		// The customer state icon is shown only while the customer fragment is current.
		if (currentTab == customerTab.getIndex()) {
			
			customerStateFlagIv.setVisibility(View.VISIBLE);
		} else {
			customerStateFlagIv.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		// Clears adapters held statically by both fragment classes before the activity goes away.
		ProjectTabFragment.cleanProjectElectronicAdapter();
		MyAppointmentListTabFragment.cleanMyAppointmentListAdapter();
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	public void back(View view) {
		finish();
	}

	@Override
	public void finish() {
		// Removes the activity from the application's list before finishing; back() takes this
		// same path.
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}
}
