/*
 * Shows a pull-to-refresh list of owner-house entries for the login city, fetched in pages through
 * OwnerhouseEngineImpl on a background MyHttpTask. getData builds the shared request map from
 * userId, city and a "moredate" cursor, and its onPostExecute either appends rows to the shared
 * lists or replaces them, creating the adapter once and notifying it after that. The refresh
 * listener sets pullDirection to the list's current mode name, and every response resets it to
 * null, so a null direction means a full load behind the loading view. A search bar is toggled by
 * the search icon, the back button and the back key, and its confirm button only checks the
 * keyword and shows a toast.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.gardalio.server.model.OwnerHouse;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.adapter.SearchAutoCompleteAdapter;
import cn.gardalio.yofangmobile.adapter.GardalioZixunAdapter;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.engine.OwnerhouseEngineImpl;
import cn.gardalio.yofangmobile.utils.CommonUtils;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.utils.PromptManager;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class GardalioZixunActivity extends Activity implements View.OnClickListener{
	/**
	 * Holds the most recently created instance, assigned in onCreate.
	 */
	public static GardalioZixunActivity activity;
	/**
	 * These two strings are compared with the name of the list's current PullToRefreshBase.Mode in
	 * onRefresh, so they must match the library's mode constant names exactly.
	 */
	public static final String PULL_FROM_START = "PULL_FROM_START";
	public static final String PULL_FROM_END = "PULL_FROM_END";
	private Handler handler = new Handler();
	// 有房资讯
	private OwnerhouseEngineImpl ownerhouse = new OwnerhouseEngineImpl();
	// 列表
	private LinkedList<OwnerHouse> lists = new LinkedList<OwnerHouse>();
	private PullToRefreshListView ListView;

	// 有房资讯适配器，刷新数据
	private GardalioZixunAdapter adapter;
	/**
	 * Reset to 1 by getData for every load except loading more.
	 */
	private int pageNo = 1;
	private String lastTime = null;
	// 加载界面提示view
	private LinearLayout yf_loading ;
	private ImageView loading_img;
	private LinearLayout error_tip;
	private TextView error_tip_word;
	   
	/**
	 * Shared request parameters: cleared on the UI thread in getData, then refilled on the
	 * background thread before each search call.
	 */
	private Map<String, String> requestDataMap = new HashMap<String, String>();

	private String city = null;
	private String district = null;
	private String hotArea = null;
	// 列表请求参数-每页记录数
	private final String limit = "10";
	// 列表请求参数-价格区间
	private String price = null;
	// 列表请求参数-分享标识
	private String isShare = null;
	// 列表请求参数-刷新的方向
	private String pullDirection = null;
	// 列表请求参数-每页显示条数
	private final String perPageCount = "10";
	// 搜索
	private ImageView searchimg,searchiv;
	private LinearLayout searchLl;
	private AutoCompleteTextView searchEt;
	private boolean searchFlag = false;
	// 列表的头布局
	private TextView freshListTv;
	// 搜索关键字
	private String keyword = null;
	/**
	 * Read once when the activity object is constructed, not on each request.
	 */
	private final String userId = MainApplication.getInstance().getUserName();
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_yofangzixun_activity);
		MainApplication.getInstance().addActivity(this);
		activity = this;
		// The city must be known before initView, because the search suggestion adapter is built
		// with it.
		getLoginCity();		
		initView();			

		// Views must already be bound here, because getData shows the loading view at once.
		getData();			
		setListener();


	}

	/**
	 * 获取登录城市
	 */
	private void getLoginCity() {
		city = CommonUtils.appCity(getBaseContext());
	}

	private void initView() {
		// 设置title
		TextView titleTV = (TextView)findViewById(R.id.yf_yofangzixun_title);
		titleTV.setText("有房资讯");

		// 上下拉刷新列表
		ListView = (PullToRefreshListView) findViewById(R.id.yf_yofangzixun_listView);

		// 正在加载布局
		error_tip = (LinearLayout)findViewById(R.id.error_tip);
		error_tip_word = (TextView)findViewById(R.id.error_tip_word);
		yf_loading = (LinearLayout)findViewById(R.id.yf_loading);
		loading_img = (ImageView) findViewById(R.id.loading_img);
		
		//searchLayout
		searchimg = (ImageView) findViewById(R.id.yf_yofangzixun_search_img);
		searchLl = (LinearLayout) findViewById(R.id.yf_yofangzixun_search_ll);
		searchEt = (AutoCompleteTextView) findViewById(R.id.yf_yofangzixun_search_input_et);
		
		// 搜索内容
		SearchAutoCompleteAdapter cursorAdapter = new SearchAutoCompleteAdapter(this, R.layout.yf_autocomplete_item,
                null, "NAME",R.id.yf_email_item_tv,city);
		searchEt.setDropDownBackgroundResource(R.drawable.yf_dropdown_bg);
		// A threshold of 1 starts offering suggestions after the first typed character.
		searchEt.setThreshold(1);
		searchEt.setAdapter(cursorAdapter);
		
		//搜索确认按钮
		searchiv = (ImageView) findViewById(R.id.yf_yofangzixun_search_confirm_iv);
		// 刷新列表
		freshListTv = (TextView) findViewById(R.id.yf_freshlist_tv);		
	}

	/**
	 * 请求数据
	 */
	private void getData() {
		// Anything other than loading more restarts from page one. A non-pull load empties the list
		// up front; a pull-down keeps the shown rows until new ones arrive.
		if (!PULL_FROM_END.equals(pullDirection)) {
			pageNo = 1;
			if (pullDirection == null) {
				lists.clear();
			}
		}

		// A full load hides the list behind the spinner, while a pull keeps the list visible so
		// its refresh header can finish.
		if (pullDirection == null) {
			showLoadingView();
		} else {
			closeLoadingView();
		}
		requestDataMap.clear();
		new MyHttpTask<Object>(GardalioZixunActivity.this){
			@Override
			protected Object doInBackground(Object... params) {			
				requestDataMap.put("userId", userId);
				requestDataMap.put("city", city);

				//更多数据
				if(PULL_FROM_END.equals(pullDirection)){					
					// The cursor is the update time of the last row shown, so loading more depends
					// on lists holding at least one row.
					requestDataMap.put("moredate", lists.get(lists.size()-1).getUpdateTimeLong() + "");
				}else{
					// "0" asks for the newest records for a first load or a pull-down.
					requestDataMap.put("moredate", "0");
				}
				
				requestDataMap.put("limit", limit);
				requestDataMap.put("device", "1");
				// The search runs on the background thread and leaves its rows and error state in
				// the engine, which onPostExecute reads back.
				ownerhouse.search(requestDataMap,GardalioZixunActivity.this);
				return null;
			}
			
			@Override
			protected void onPostExecute(Object result) {
				closeLoadingView();
				// An error code of 1 is treated as success; on failure, a list that still has rows
				// keeps them and shows a toast (using "无网络" when the message is null), while an
				// empty list switches to the error view.
				if(1 != ownerhouse.getErrorCode()){
					if (lists.size() != 0) {
						PromptManager.showToast(GardalioZixunActivity.this,ownerhouse.getErrorMessage() == null ? "无网络":ownerhouse.getErrorMessage());
					} else {
						showErrorView(ownerhouse.getErrorMessage());
					}
				}else{
					// 返回最新的数据记录数为0
					if(ownerhouse.getOwnerhouses().size() == 0){
						// A full load returning no rows shows the error view with the engine's
						// message; a pull just shows a toast for its direction.
						if (pullDirection == null) {
							showErrorView(ownerhouse.getErrorMessage());
						} else {
							if (PULL_FROM_START.equals(pullDirection)) {
								PromptManager.showToast(GardalioZixunActivity.this,"没有最新房源信息了");
							}else if (PULL_FROM_END.equals(pullDirection)) {
								PromptManager.showToast(GardalioZixunActivity.this,"没有更多房源信息了");
							}
						}
					}else{
						// 更多
						if(PULL_FROM_END.equals(pullDirection)){
							for(OwnerHouse own : ownerhouse.getOwnerhouses()){
								lists.addLast(own);
							}
						}else{
							// A pull-down or full load replaces all rows with the newest page.
							lists.clear();
							lists.addAll(ownerhouse.getOwnerhouses());
						}
		
						// The adapter is built once around the same lists instance, so later
						// changes to lists need only notifyDataSetChanged.
						if (adapter == null) {
							adapter = new GardalioZixunAdapter(GardalioZixunActivity.this,
									lists, handler);
							ListView.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
					}					
				}				
				// Runs on every outcome so the refresh header stops; the null reset makes the next
				// tap on the refresh text a full load.
				ListView.onRefreshComplete();					
				pullDirection = null;
			}
		}.executeProxy();										
	}

	private void setListener() {
		// The search bar starts hidden, which matches searchFlag starting false.
		searchLl.setVisibility(View.GONE);		
		searchimg.setOnClickListener(this);
		
		// 列表item点击事件，进入详情页
		ListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
		
						Intent intent_detail = new Intent(GardalioZixunActivity.this,
								ProjectGuesthousesDetailActivity.class);
		
						// Positions are offset by one header row in the pull-to-refresh list, so
						// row n of lists is clicked at position n + 1.
						intent_detail.putExtra("ownerHouseId", lists.get(position - 1)
								.get_id());
						startActivity(intent_detail);
					}
				});

		// 上下拉
		ListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The mode name (for example "PULL_FROM_END" when dragging up at the bottom)
				// becomes pullDirection for getData.
				PullToRefreshBase.Mode currentMode = ListView.getCurrentMode();
				// 判断上下拉
				String direction = currentMode.toString();
				pullDirection = direction;
				// 加载数据
				getData();
			}
		});
		
		//search
		searchiv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				keyword = searchEt.getText().toString().trim();				
				if(StringUtils.isEmpty(keyword)){
					PromptManager.showToast(GardalioZixunActivity.this,"请输入搜索关键字");
				}else{
					PromptManager.showToast(GardalioZixunActivity.this,"搜索已点击");
				}
			}
		});
		// 点击刷新列表
		freshListTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// pullDirection is null here after any finished response, so this reloads page one
				// with the loading view.
				getData();				
			}
		});
	}

	/**
	 * 后退
	 * */
	public void back(View view) {
		// 在搜索框也显示的时候，退回先消除搜索框
		if (searchLl.isShown()) {
			// Unlike displaySearch, this path keeps the current keyword.
			searchLl.setVisibility(View.GONE);
			searchEt.setText("");
			searchFlag = false;
		}		
		// 搜索框没有着关闭activity
		else if (!searchLl.isShown()) {
			finish();
		}
	}

	public void showLoadingView() {
		error_tip.setVisibility(View.GONE);
		ListView.setVisibility(View.GONE);
		// Shows only the spinner; closeLoadingView and showErrorView each undo it.
		yf_loading.setVisibility(View.VISIBLE);
		
	    //旋转动画
    	Animation operatingAnim= AnimationUtils.loadAnimation(this, R.anim.rotate_center);   
    	LinearInterpolator lin = new LinearInterpolator();
    	// A linear interpolator keeps the rotation at a constant speed.
    	operatingAnim.setInterpolator(lin);
		if (operatingAnim != null) {
			loading_img.startAnimation(operatingAnim);  
		}
	}

	public void closeLoadingView() {
		loading_img.clearAnimation();
		yf_loading.setVisibility(View.GONE);
		ListView.setVisibility(View.VISIBLE);
		error_tip.setVisibility(View.GONE);
	}

	public void showErrorView(String errorWold) {
		// The message may be null, which leaves the error text empty.
		loading_img.clearAnimation();
		error_tip.setVisibility(View.VISIBLE);
		error_tip_word.setText(errorWold);
		ListView.setVisibility(View.GONE);
		yf_loading.setVisibility(View.GONE);
	}

	// getter/setter
	public int getPageNo() {
		return pageNo;
	}

	/**
	 * Returns the value just stored.
	 */
	public int setPageNo(int pageNo) {
		this.pageNo = pageNo;
		return pageNo;
	}

	public String getLastTime() {
		return lastTime;
	}

	public String setLastTime(String lastTime) {
		this.lastTime = lastTime;
		return lastTime;
	}

	public String getPerpagecount() {
		return perPageCount;
	}

	public String getDistrict() {
		return district;
	}

	public String getHotarea() {
		return hotArea;
	}

	public String getPrice() {
		return price;
	}

	public String getIsShare() {
		return isShare;
	}

	public String getCity() {
		return city;
	}

	public LinkedList<OwnerHouse> getLists() {
		return lists;
	}

	public GardalioZixunAdapter getAdapter() {
		return adapter;
	}


	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	/**
	 * 点击后退键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// When the search bar is open, the back key only hides it and clears the keyword
			// instead of leaving; every other key goes to the default handling.
			if (searchLl.isShown()) {
				displaySearch();
				res = false;
			} else if (!searchLl.isShown()) {
				finish();
				res = true;
			}
		} else {
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.yf_yofangzixun_search_img:
			// searchFlag follows the bar's visibility so the icon alternates between opening and
			// closing it.
			if (!searchFlag) {
				showSearch();
			} else {
				displaySearch();
			}
			break;
		}
	}

	/**
	 * 隐藏搜索框并清空关键字
	 */
	private void displaySearch() {
		searchLl.setVisibility(View.GONE);
		searchEt.setText("");
		keyword = null;
		searchFlag = false;
	}

	/**
	 * 显示出搜索框
	 */
	private void showSearch() {
		searchLl.setVisibility(View.VISIBLE);

		searchFlag = true;
	}
	@Override
	protected void onDestroy() {
		// The adapter exists only after a first load that returned rows, hence the null check.
		if(adapter!=null){
			adapter.cancelTask();
		}
		super.onDestroy();
	}
	@Override
	public void finish() {
		// Drops this activity from the application's activity list before the normal finish; back
		// and the back key both reach this method.
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}
}
