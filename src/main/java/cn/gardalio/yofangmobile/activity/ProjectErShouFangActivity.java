/*
 * Hosts two listing tab fragments created with indices 0 and 1, and swaps them into a single
 * container. currentTab records the index of the fragment being shown. The intent's enterFlag
 * picks the starting tab, and tab taps or search results change it. The search icon opens
 * CommonSearchActivity with the current tab's filter values. onActivityResult writes the returned
 * filters into the matching fragment, then either refreshes it or switches to it. A static
 * instance field exposes the live activity to other code.
 */
package cn.gardalio.yofangmobile.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.activity.fragment.BaseTabFragment;
import cn.gardalio.yofangmobile.activity.fragment.YezhuEntrustListTabFragment;
import cn.gardalio.yofangmobile.activity.fragment.YoufangkeListTabFragment;
import cn.gardalio.yofangmobile.application.MainApplication;

import org.apache.commons.lang3.StringUtils;

@TargetApi(19)
public class ProjectErShouFangActivity extends FragmentActivity implements View.OnClickListener {
	
	protected static final String TAG = "ProjectNewHouseActivity";

	/**
	 * Points to the most recently created instance. It is set in onCreate and cleared in onDestroy.
	 */
	public static ProjectErShouFangActivity instance;
	
	private RelativeLayout tabYezhuEntrustBtn;
	private RelativeLayout tabYoufangkeBtn;
	
	private ImageView searchIv;

	/**
	 * Holds the getIndex() of the fragment being shown. It stays 0 until onCreate or a switch sets
	 * it.
	 */
	private int currentTab;
	
	private YezhuEntrustListTabFragment yezhuEntrustTab;
	private YoufangkeListTabFragment youfangkeTab;
	
	private String enterFlag;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_project_ershoufang_activity);
		
		MainApplication.getInstance().addActivity(this);
		// instance is set before the fragments exist, so any code reading it during onCreate sees
		// an activity whose views and fragments are not yet initialised.
		instance = this;
		initData();
		// initView must run before the tab choice below, because it creates both fragments and
		// both tab views.
		initView();
		setListener();
		// An empty or null flag starts on the first tab, and "MyhousingDetailActivity" starts on
		// the second. Any other value puts no fragment in the container, highlights no tab and
		// leaves currentTab at 0.
		if(StringUtils.isEmpty(enterFlag)){
		 switchFragment(yezhuEntrustTab);
		 currentTab = yezhuEntrustTab.getIndex();
		 clearBottom();
		 tabYezhuEntrustBtn.setSelected(true);
		}else if(StringUtils.equals("MyhousingDetailActivity", enterFlag)){
			 switchFragment(youfangkeTab);
			 currentTab = youfangkeTab.getIndex();
			 clearBottom();
			 tabYoufangkeBtn.setSelected(true);
		}
	}
	
	private void initData() {
		enterFlag =getIntent().getStringExtra("enterFlag");

	}
	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	private void setListener(){
		searchIv.setOnClickListener(this);
		tabYezhuEntrustBtn.setOnClickListener(this);
		tabYoufangkeBtn.setOnClickListener(this);

	}
	private void initView() {
		
		tabYezhuEntrustBtn = (RelativeLayout) findViewById(R.id.yf_navigation_yezhuentrust_rl);
		tabYoufangkeBtn = (RelativeLayout) findViewById(R.id.yf_navigation_youfangke_rl);
		// Each fragment is created once and reused for every switch, so the filter values set on
		// it persist across tab changes.
		yezhuEntrustTab = new YezhuEntrustListTabFragment(0, this);
		youfangkeTab = new YoufangkeListTabFragment(1, this);
		searchIv = (ImageView) findViewById(R.id.yf_ershoufang_search_img);
	}
	
	/** 取得当前设备的android sdk 版号 */
	public static int getAndroidSDKVersion() {
		// Build.VERSION.SDK is a string. Any value that does not parse as an integer leaves the
		// result at 0.
		int version = 0;
		try {
			version = Integer.valueOf(android.os.Build.VERSION.SDK);
		} catch (NumberFormatException e) {

		}
		return version;
	}
	
	private void clearBottom(){
		// Both tabs are cleared before one is selected, so only one tab is highlighted at a time.
		tabYezhuEntrustBtn.setSelected(false);
		tabYoufangkeBtn.setSelected(false);
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.yf_navigation_yezhuentrust_rl:
			// The fragment is only replaced when the tab changes, but the highlight is reset on
			// every tap.
			updateCurrentTab(yezhuEntrustTab);
			clearBottom();
			tabYezhuEntrustBtn.setSelected(true);
			break;
		case R.id.yf_navigation_youfangke_rl:
			updateCurrentTab(youfangkeTab);
			clearBottom();
			tabYoufangkeBtn.setSelected(true);
			break;
		case R.id.yf_ershoufang_search_img:
			Intent intent = new Intent(ProjectErShouFangActivity.this, CommonSearchActivity.class);
			
			// Each tab sends its own search type, current filters and request code, so the search
			// screen opens with that tab's values.
			if( currentTab == yezhuEntrustTab.getIndex()){
				intent.putExtra("searchType", CommonSearchActivity.SEARCH_TYPE_ERSHOUFANG);
				intent.putExtra("maxPrice", yezhuEntrustTab.getMaxPrice());
				intent.putExtra("minPrice", yezhuEntrustTab.getMinPrice());
				intent.putExtra("maxSquare", yezhuEntrustTab.getMaxSquare());
				intent.putExtra("minSquare", yezhuEntrustTab.getMinSquare());
				intent.putExtra("huxing", yezhuEntrustTab.getHuxing());
				intent.putExtra("district", yezhuEntrustTab.getDistrict());
				intent.putExtra("hotArea", yezhuEntrustTab.getHotArea());
				startActivityForResult(intent, CommonSearchActivity.REQUEST_SEARCH_ERSHOUFANG_FLAG);
			} else{
				intent.putExtra("searchType", CommonSearchActivity.SEARCH_TYPE_YOUFANGKE);
				intent.putExtra("maxPrice", youfangkeTab.getMaxPrice());
				intent.putExtra("minPrice", youfangkeTab.getMinPrice());
				intent.putExtra("maxSquare", youfangkeTab.getMaxSquare());
				intent.putExtra("minSquare", youfangkeTab.getMinSquare());
				intent.putExtra("huxing", youfangkeTab.getHuxing());
				intent.putExtra("district", youfangkeTab.getDistrict());
				intent.putExtra("hotArea", youfangkeTab.getHotArea());
				startActivityForResult(intent, CommonSearchActivity.REQUEST_SEARCH_YOUFANGKE_FLAG);
			}
			
			overridePendingTransition(R.anim.slide_in_from_bottom,
					R.anim.no_anim);
			break;
		default:
			break;
		}
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.FragmentActivity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This switches on resultCode, not requestCode. Any other result, such as a cancel, skips
		// both cases and reads nothing from data.
		switch(resultCode){
		case CommonSearchActivity.RESULT_SEARCH_ERSHOUFANG_FLAG:
			String keyword = data.getStringExtra("keyword");
			// Integer extras that are absent default to 0, and string extras that are absent give
			// null.
			int minPrice = data.getIntExtra("minPirce", 0);
			int maxPrice = data.getIntExtra("maxPrice", 0);
			int minSquare = data.getIntExtra("minSquare", 0);
			int maxSquare = data.getIntExtra("maxSquare", 0);
			int huxing = data.getIntExtra("huxing", 0);
			String district = data.getStringExtra("district");
			String hotArea = data.getStringExtra("hotArea");
			
			yezhuEntrustTab.setKeyword(keyword);
			yezhuEntrustTab.setMinPrice(minPrice);
			yezhuEntrustTab.setMaxPrice(maxPrice);
			yezhuEntrustTab.setMinSquare(minSquare);
			yezhuEntrustTab.setMaxSquare(maxSquare);
			yezhuEntrustTab.setHuxing(huxing);
			yezhuEntrustTab.setDistrict(district);
			yezhuEntrustTab.setHotArea(hotArea);
			
			// If this tab is already showing, it reloads in place. Otherwise it is switched in
			// with the new filters already set on it.
			if( currentTab == yezhuEntrustTab.getIndex() ){
				yezhuEntrustTab.refreshData();
			} else {
				currentTab = yezhuEntrustTab.getIndex();
				switchFragment(yezhuEntrustTab);
				clearBottom();
				tabYezhuEntrustBtn.setSelected(true);
			}
			break;
		case CommonSearchActivity.RESULT_SEARCH_YOUFANGKE_FLAG:
			String keyword_2 = data.getStringExtra("keyword");
			int minPrice_2 = data.getIntExtra("minPirce", 0);
			int maxPrice_2 = data.getIntExtra("maxPrice", 0);
			int minSquare_2 = data.getIntExtra("minSquare", 0);
			int maxSquare_2 = data.getIntExtra("maxSquare", 0);
			int huxing_2 = data.getIntExtra("huxing", 0);
			String district_2 = data.getStringExtra("district");
			String hotArea_2 = data.getStringExtra("hotArea");
			
			youfangkeTab.setKeyword(keyword_2);
			youfangkeTab.setMinPrice(minPrice_2);
			youfangkeTab.setMaxPrice(maxPrice_2);
			youfangkeTab.setMinSquare(minSquare_2);
			youfangkeTab.setMaxSquare(maxSquare_2);
			youfangkeTab.setHuxing(huxing_2);
			youfangkeTab.setDistrict(district_2);
			youfangkeTab.setHotArea(hotArea_2);
			
			if( currentTab == youfangkeTab.getIndex() ){
				youfangkeTab.refreshData();
			} else {
				currentTab = youfangkeTab.getIndex();
				switchFragment(youfangkeTab);
				clearBottom();
				tabYoufangkeBtn.setSelected(true);
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void updateCurrentTab(BaseTabFragment fragment ){
		// Selecting the tab already shown does nothing, which avoids a needless replace
		// transaction.
		if (currentTab != fragment.getIndex()) {
			currentTab = fragment.getIndex();
			switchFragment(fragment);
		}
	}

	/**
	 * 切换tab
	 * 
	 * @param fragment
	 */
	private void switchFragment(BaseTabFragment fragment) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.yf_ershoufang_fragment_container, fragment);
		// Allowing state loss lets the switch commit even when it runs from onActivityResult
		// before the activity's state is restored for resume. If the activity is later recreated,
		// this transaction is not restored.
		ft.commitAllowingStateLoss();
	}

	@Override
	protected void onDestroy() {
		
		/**
		 * 清除预约列表的adapter
		 */
		YezhuEntrustListTabFragment.cleanYezhuEntrustListAdapter();
		// instance is only cleared if it still points to this activity, so a newer instance
		// created in the meantime stays reachable.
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

	public void back(View v) {
		finish();
	}

	@Override
	public void finish() {
		// The activity is deregistered from MainApplication before the normal finish runs.
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}
	
}
