/*
 * Shows the signed-in user's own property listings as a paged list that can be reloaded, filtered
 * and searched. The first load, pull-down, pull-up, keyword clear and returns from the search or
 * detail screens all go through getData. getData builds a request from the filter fields and the
 * page state, and merges the response into the one shared lists collection. The response path
 * reads its result back from the reused ownerhouseImpl engine. onCreate must read the city and
 * find the views before the first request, and only then attach listeners.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.gardalio.server.model.MemberSale;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.adapter.MyhousingListAdapter;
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

/**
 *发布的房源
 */
public class MyhousingActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Handed to the list adapter when the adapter is first built.
	 */
	private Handler handler = new Handler();
	private OwnerhouseEngineImpl ownerhouseImpl = new OwnerhouseEngineImpl();
	private MyhousingListAdapter adapter;
	private PullToRefreshListView ListView;
	/**
	 * Backing rows for the adapter; getData only clears and refills this one instance and never
	 * reassigns it.
	 */
	private LinkedList<MemberSale> lists = new LinkedList<MemberSale>();
	/**
	 * Next page to request; reset to 1 for any load that is not a bottom pull, and advanced only
	 * after a successful response that returns rows.
	 */
	private int pageNo = 1;
	private String lastTime = null;
	
	private LinearLayout error_tip; // 错误提示
	private LinearLayout yf_loading; // 刷新
	private TextView error_tip_word; // 错误提示文字
	private ImageView loading_img; // loading动画
	private ImageView addhouseIv;
	private ImageView searchimg;
	private SQLiteDatabase db ;
	private String city = null;
	
	// 全局变量
	private final String limit = "10";
	private String isShare = null;
	/**
	 * Mode name of the pull in progress, or null for a plain load; onPostExecute sets it back to
	 * null after every response.
	 */
	private String pullDirection = null; // 下拉或者上拉;
	private final String perPageCount = "10";
	private int location = 0;
	private TextView freshListTv;
	/**
	 * Request code for opening the detail screen; a return with RESULT_TO_DETAIL_FLAG reloads the
	 * list.
	 */
	public static final int REQUEST_TO_DETAIL_FLAG = 100;
	public static final int RESULT_TO_DETAIL_FLAG = 101;
	public static final String PULL_FROM_START = "PULL_FROM_START";
	public static final String PULL_FROM_END = "PULL_FROM_END";
	/**
	 * Static handle to the live instance; set in onCreate and cleared in onDestroy only while it
	 * still points at this instance.
	 */
	public static MyhousingActivity activity;
	
	//搜索
	private boolean searchFlag = false;
	private LinearLayout keywordLl;
	private TextView keywordTv;
	private Button keywordClearBtn;
	private String keyword = null;
	private String district = null;
	private String hotArea = null;
	/**
	 * Range filters as the search screen returns them, with 0 meaning unset; getData scales them
	 * by ten when it builds the request.
	 */
	private int minPrice;
	private int maxPrice;
	private int huxing;
	private int minSquare;
	private int maxSquare;
	
	
	/**
	 * Read once when the instance is constructed and sent as userId with every request.
	 */
	private final String userId = MainApplication.getInstance().getUserName();
	protected String publishFlagStr = "";
	protected String keywordStr = "";
	
	/**
	 * Neither sort field is changed in this class, so every request sorts on refreshDate with
	 * sortValue sent as "-1".
	 */
	private String sortKey = "refreshDate";
	private int sortValue = -1;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.yf_project_myhousing_list);
		MainApplication.getInstance().addActivity(this);
		activity = this;
		
		// All filters start at zero, so the first request carries no price, area or room filter.
		minPrice = 0;
		maxPrice = 0;
		minSquare = 0;
		maxSquare = 0;
		huxing = 0;
		// Order matters: city must be set before the first request, and the views must be found
		// before getData shows the loading overlay and before setListener attaches to them.
		getLoginCity();
		initView();
		getData();
		setListener();
		
	}
	
	private void getLoginCity() {
		city = CommonUtils.appCity(getBaseContext());
	}


	private void initView() {
		//顶部区域的搜索
		keywordLl = (LinearLayout)findViewById(R.id.yf_keyword_text_ll);
		keywordTv = (TextView)findViewById(R.id.yf_keyword_text_tv);
		keywordClearBtn = (Button)findViewById(R.id.yf_keyword_clear_btn);
		// On first creation keyword is still null, so the keyword bar starts hidden.
		if(StringUtils.isEmpty(keyword)){
			keywordLl.setVisibility(View.GONE);
		}else{
			keywordLl.setVisibility(View.VISIBLE);
			keywordTv.setText(keyword);
		}
		
		TextView title = (TextView) findViewById(R.id.yf_myhousing_title);
		title.setText("我的房源");
		ListView = (PullToRefreshListView) findViewById(R.id.yf_project_guesthouses_listView);
		error_tip = (LinearLayout) findViewById(R.id.error_tip);
		error_tip_word = (TextView) findViewById(R.id.error_tip_word);
		yf_loading = (LinearLayout) findViewById(R.id.yf_loading);
		loading_img = (ImageView) findViewById(R.id.loading_img);
		addhouseIv = (ImageView)findViewById(R.id.yf_myhousing_add);
		searchimg = (ImageView)findViewById(R.id.yf_guesthouses_search_img);
		freshListTv = (TextView)findViewById(R.id.yf_freshlist_tv);
	}

	/**
	 * Reloads the list for the current filters. Any call that is not a pull from the bottom starts
	 * over at page 1 and replaces the list once the response succeeds, so the same method serves
	 * first load, search, keyword clear and pull-down.
	 */
	private void getData() {
		if (!PULL_FROM_END.equals(pullDirection)) {
			pageNo = 1;
		}
		// Only a plain load hides the list behind the spinning overlay; during a pull the overlay
		// is closed and the list stays visible.
		if (pullDirection == null) {
			showLoadingView();
		} else {
			closeLoadingView();
		}
		// A new map is made for each request and filled in doInBackground, so no filter from an
		// earlier search is carried over.
		final Map<String,String> requestDataMap = new HashMap<String,String>();
		new MyHttpTask<Object>(this) {
			@Override
			protected Object doInBackground(Object... params) {
				requestDataMap.put("userId", userId);
				requestDataMap.put("city", city);
				if (StringUtils.isNotEmpty(hotArea)) {
					requestDataMap.put("hotArea", hotArea);
				}
				if (StringUtils.isNotEmpty(district)) {
					requestDataMap.put("district", district);
				}
				requestDataMap.put("sortKey", sortKey);
				requestDataMap.put("sortValue", sortValue + "");
				requestDataMap.put("pageNo", Integer.toString(pageNo));
				if (huxing != 0) {
					requestDataMap.put("rooms", huxing + "");
				}
				
				// A minimum and maximum both at 100 means "1000 and up", sent as 1000 to 999999.
				// Otherwise 30 and 50 send 300 to 500, and 0 and 20 send 1 to 200. Both at 0 sends
				// no price keys at all.
				if (minPrice == 100 && maxPrice == 100) {
					requestDataMap.put("priceStart", "1000");
					requestDataMap.put("priceEnd", "999999");
				} else if(minPrice != 0){
					requestDataMap.put("priceStart", (minPrice * 10) + "");
					requestDataMap.put("priceEnd", (maxPrice * 10) + "");
				} else if( minPrice == 0 && maxPrice != 0){
					requestDataMap.put("priceStart", "1");
					requestDataMap.put("priceEnd", (maxPrice * 10) + "");
				}
				// The same scheme for area, with 50 and 50 as the open-ended case: 500 to 999999.
				if (minSquare == 50 && maxSquare == 50) {
					requestDataMap.put("squareStart", "500");
					requestDataMap.put("squareEnd", "999999");
				} else if(minSquare != 0){
					requestDataMap.put("squareStart", (minSquare * 10) + "");
					requestDataMap.put("squareEnd", (maxSquare * 10) + "");
				} else if( minSquare == 0 && maxSquare != 0){
					requestDataMap.put("squareStart", "1");
					requestDataMap.put("squareEnd", (maxSquare * 10) + "");
				}
				// A bottom pull sends the refreshDate of the last loaded row as its cursor. Every
				// other load sends "0".
				if(PULL_FROM_END.equals(pullDirection)){
					requestDataMap.put("refreshDate", lists.get(lists.size() -1).getRefreshDate());
				}else{
					//初始化数据
					requestDataMap.put("refreshDate", "0");
				}
				requestDataMap.put("limit", limit);
				// After the clear button this is an empty string; on first load it is null.
				requestDataMap.put("keyword", keyword);
				requestDataMap.put("publishStatus", "0");
				requestDataMap.put("publishCooperationStatus", "0");
				requestDataMap.put("device", "1");
				requestDataMap.put("version", CommonUtils.getAppVersion(MyhousingActivity.this));
				
				// onPostExecute reads the outcome back from this same engine instance through
				// getErrorCode, getErrorMessage and getMemberSaleList.
				ownerhouseImpl.requestMemberSaleSearch(requestDataMap, MyhousingActivity.this);
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				closeLoadingView();
				// An error code of 1 means success. On failure, rows already on screen are kept
				// and a toast appears, falling back to "无网络" when the message is null. With no
				// rows, the error view replaces the list.
				if (1 != ownerhouseImpl.getErrorCode()) {
					if (lists.size() != 0) {
						PromptManager.showToast(
										MyhousingActivity.this,
										ownerhouseImpl.getErrorMessage() == null ? "无网络"
												: ownerhouseImpl.getErrorMessage());
					} else {
						showErrorView(ownerhouseImpl.getErrorMessage());
					}
				} else {
					// Rows are cleared only after a successful non-bottom load. A failed refresh
					// therefore leaves the old rows in place.
					if (!PULL_FROM_END.equals(pullDirection)) {
						lists.clear();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					// An empty page on a plain load shows the error view. During a pull, the user
					// instead gets a toast saying there is nothing newer (top) or nothing more
					// (bottom).
					if (ownerhouseImpl.getMemberSaleList().size() == 0) {
						if (pullDirection == null) {
							showErrorView(ownerhouseImpl.getErrorMessage());
						} else {
							if (PULL_FROM_START.equals(pullDirection)) {
								PromptManager.showToast(MyhousingActivity.this,
										"没有最新房源信息了");
							} else if (PULL_FROM_END.equals(pullDirection)) {
								PromptManager.showToast(MyhousingActivity.this,
										"没有更多房源信息了");
							}
						}
					} else {
						// A bottom pull appends after the existing rows; any other load fills the
						// list that was just cleared.
						if (PULL_FROM_END.equals(pullDirection)) {
							for(MemberSale obj : ownerhouseImpl.getMemberSaleList()){
								lists.addLast(obj);
							}
						} else {
							lists.addAll(ownerhouseImpl.getMemberSaleList());
						}
						// Incremented only here, so a failed or empty page is requested again at
						// the same number next time.
						pageNo++;
						// The adapter is built and attached on the first non-empty response only;
						// later responses just notify it.
						if (adapter == null) {
							adapter = new MyhousingListAdapter(
									MyhousingActivity.this, lists, handler);
							ListView.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
					}
				}
				// Ends the pull animation, and resets the direction so the next call without a
				// pull is a plain load with the overlay.
				ListView.onRefreshComplete();
				pullDirection = null;
			}
		}.executeProxy();
	}
	
	
	private void setListener(){
		addhouseIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyhousingActivity.this,EgistrationhouseActivity.class);
				startActivity(intent);
			}
		});
		
		
		keywordClearBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clears the keyword and reloads from page 1 with the loading overlay, since
				// pullDirection is null here.
				keyword = "";
				keywordTv.setText(keyword);
				keywordLl.setVisibility(View.GONE);
				getData();
			}
		});
		
		ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				//跳转详情
				
				Intent intent = new Intent(MyhousingActivity.this, MyhousingDetailActivity.class);
				intent.putExtra("enterFlag", "MyhousingActivity");
				// Positions from the pull-to-refresh list are one past the index in lists, so one
				// is subtracted.
				intent.putExtra("memberSaleId", lists.get(position - 1).get_id());
				startActivityForResult(intent, REQUEST_TO_DETAIL_FLAG);
			}
		});
		
		ListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(
					PullToRefreshBase<ListView> refreshView) {
				PullToRefreshBase.Mode currentMode = ListView.getCurrentMode();
				// The mode names match PULL_FROM_START and PULL_FROM_END, which getData compares
				// against.
				pullDirection = currentMode.toString();
				getData();
			}
		});
		
		freshListTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no pull in progress this is a plain reload from page 1.
				getData();
				
			}
		});
	}

	public void back(View view) {
		backMode();
	}

	/** 返回模式 */
	private void backMode() {
		Intent intent = new Intent(this, MainActivity.class);
		// If the main screen is not running, it is started before this one finishes, so leaving
		// here still lands on it.
		if (!CommonUtils.isActivityRunning(this,
				"cn.gardalio.yofangmobile.activity.MainActivity")) {
			startActivity(intent);
			finish();
		} else {
			finish();
		}
	}

	public void showLoadingView() {
		error_tip.setVisibility(View.GONE);
		ListView.setVisibility(View.GONE);
		yf_loading.setVisibility(View.VISIBLE);
		// The rotation is loaded and restarted each time the overlay is shown; closeLoadingView
		// and showErrorView stop it.
		Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_center);
		LinearInterpolator lin = new LinearInterpolator();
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
		loading_img.clearAnimation();
		error_tip.setVisibility(View.VISIBLE);
		// The message comes straight from the engine and may be null.
		error_tip_word.setText(errorWold);
		ListView.setVisibility(View.GONE);
		yf_loading.setVisibility(View.GONE);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public int getPageNo() {
		return pageNo;
	}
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
	public String getIsShare() {
		return isShare;
	}
	public String getCity() {
		return city;
	}
	/**
	 * Returns the live list the adapter draws from; a caller that changes it must notify the
	 * adapter.
	 */
	public LinkedList<MemberSale> getLists() {
		return lists;
	}

	public int getLocation() {
		return location;
	}
	public void setLocation(int location) {
		this.location = location;
	}
	public MyhousingListAdapter getAdapter() {
		return adapter;
	}

	public String getKeyword() {
		return keyword;
	}
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// The back key is consumed and routed through backMode, the same path as the on-screen
		// back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			result = true;
			backMode();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	/**
	 * Request code REQUEST_SEARCH_MYHOUSE_FLAG opens the shared search screen with searchType
	 * SEARCH_TYPE_MYHOUSE, pre-filled with the current filters.
	 */
	public void search(View view) {
		Intent intent = new Intent(this, CommonSearchActivity.class);
		intent.putExtra("searchType", CommonSearchActivity.SEARCH_TYPE_MYHOUSE);
		intent.putExtra("maxPrice", maxPrice);
		intent.putExtra("minPrice", minPrice);
		intent.putExtra("maxSquare", maxSquare);
		intent.putExtra("minSquare", minSquare);
		intent.putExtra("huxing", huxing);
		intent.putExtra("district", district);
		intent.putExtra("hotArea", hotArea);
		startActivityForResult(intent, CommonSearchActivity.REQUEST_SEARCH_MYHOUSE_FLAG);
		// The search screen slides in from the bottom.
		overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.no_anim);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
			default:
				break;
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Dispatch is on the result code: RESULT_SEARCH_MYHOUSE_FLAG returns new search filters and
		// RESULT_TO_DETAIL_FLAG returns from the detail screen. Only the search case reads data.
		switch (resultCode) {
			case CommonSearchActivity.RESULT_SEARCH_MYHOUSE_FLAG:
				// Missing int extras fall back to 0, which getData treats as no filter. Missing
				// string extras become null, which clears district, hot area and keyword.
				this.keyword = data.getStringExtra("keyword");
				this.minPrice = data.getIntExtra("minPirce", 0);
				this.maxPrice = data.getIntExtra("maxPrice", 0);
				this.minSquare = data.getIntExtra("minSquare", 0);
				this.maxSquare = data.getIntExtra("maxSquare", 0);
				this.huxing = data.getIntExtra("huxing", 0);
				this.district = data.getStringExtra("district");
				this.hotArea = data.getStringExtra("hotArea");
				// Updates the keyword bar first, then reloads from page 1.
				refreshData();
				break;
			case RESULT_TO_DETAIL_FLAG:
				refreshData();
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	/** 刷新关键字显示并重新加载列表 */
	public void refreshData(){
		// Same keyword bar rule as initView: hidden for null or empty, otherwise shows the text.
		if(StringUtils.isEmpty(keyword)){
			keywordLl.setVisibility(View.GONE);
		}else{
			keywordLl.setVisibility(View.VISIBLE);
			keywordTv.setText(keyword);
		}
		getData();
	}
	
	@Override
	protected void onDestroy() {
		if(adapter != null){
			// Lets the adapter cancel its own task before the reference is dropped.
			adapter.cancelTask();
		}
		adapter = null;
		// Clears the static handle only if a newer instance has not already replaced it.
		if (activity == this) {
			activity = null;
		}
		super.onDestroy();
	}

	@Override
	public void finish() {
		// Unregisters from MainApplication to match addActivity in onCreate. Doing it in finish
		// covers both branches of backMode.
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}
	
	
}
