package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.gardalio.server.model.Chuzu;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.adapter.ProjectChuzuAdapter;
import cn.gardalio.yofangmobile.adapter.SearchAutoCompleteAdapter;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.db.dao.CityHotareaDao;
import cn.gardalio.yofangmobile.engine.ChuzuEngineImpl;
import cn.gardalio.yofangmobile.utils.CommonUtils;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.utils.PromptManager;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ProjectChuzuActivity extends Activity implements OnClickListener {
	public static final String PULL_FROM_START = "PULL_FROM_START";
	public static final String PULL_FROM_END = "PULL_FROM_END";
	public static ProjectChuzuActivity activity;

	private Handler handler = new Handler();
	private ChuzuEngineImpl chuzu = new ChuzuEngineImpl();
	private LinkedList<Chuzu> lists = new LinkedList<Chuzu>();
	private List<String> districtListItems = new ArrayList<String>();
	private List<String> hotAreaListItems = new ArrayList<String>();
	private List<String> priceListItems = new ArrayList<String>();
	private List<String> squareListItems = new ArrayList<String>();
	private ProjectChuzuAdapter adapter;

	private int pageNo = 1;
	private String lastTime = null;

	private String city = null;
	private String district = null;
	private String hotArea = null;
	private String from = "1";
	private String price = null;
	private String isShare = null;

	// 是否第一次进入页面
	private boolean isAutoSelect = true;
	private boolean isAutoSelectHotArea = true;
	private boolean isAutoSelectPrice = true;
	private boolean isAutoSelectIsShare = true;

	private String pullDirection = null;
	private PullToRefreshListView listView;
	private TextView error_tip_word;//错误提示
	private LinearLayout error_tip;//错误提示
	private LinearLayout yf_loading;//进度圈
	private ImageView loading_img;//进度圈
	private Spinner spinnerDistrict, spinnerHotArea, spinnerPrice,
			spinnerSquare;
	private ArrayAdapter<String> adapterDistrict, adapterHotArea, adapterPrice,
			adapterSquare;

	private SQLiteDatabase db;

	private int location = 0;
	private boolean searchFlag = false;
	private  LinearLayout searchLl;
	private ImageView searchimg,searchiv;
	private AutoCompleteTextView searchEt;
	private TextView freshListTv;
	private String keyword = null;
	/**
	 * Read once when the activity object is constructed.
	 */
	private final String userId = MainApplication.getInstance().getUserName();
	

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_project_ershoufang);
		// Registered with the application here and removed again in finish().
		MainApplication.getInstance().addActivity(this);
		// A static reference to the latest instance, set so other classes can reach the list,
		// paging state and filters through the getters below.
		activity = this;
		getLoginCity();
		initView();
		setSpinner();
		getData();
		setListener();
	}

	/** * 获取应用当前的城市信息 */
	private void getLoginCity() {
		city = CommonUtils.appCity(getBaseContext());
	}

	/** * 初始化页面的各控件并给其设置对应的数据 */
	private void initView() {
		TextView title = (TextView) findViewById(R.id.yf_project_ershoufang_title);
		title.setText("住宅出租");
		listView = (PullToRefreshListView) findViewById(R.id.yf_project_ershoufang_listView);
		error_tip = (LinearLayout) findViewById(R.id.error_tip);
		error_tip_word = (TextView) findViewById(R.id.error_tip_word);
		yf_loading = (LinearLayout) findViewById(R.id.yf_loading);
		loading_img = (ImageView) findViewById(R.id.loading_img);
		searchimg = (ImageView)findViewById(R.id.yf_webresource_search_img);
		searchLl = (LinearLayout) findViewById(R.id.yf_webresource_search_ll);
		searchEt = (AutoCompleteTextView) findViewById(R.id.yf_project_ershoufang_search_input_et);
		SearchAutoCompleteAdapter cursorAdtpter = new SearchAutoCompleteAdapter(this, R.layout.yf_autocomplete_item, null, "NAME", R.id.yf_email_item_tv, city);//设置AutoCompleteTextView的Adapter
		searchEt.setDropDownBackgroundResource(R.drawable.yf_dropdown_bg);//设置AutoCompleteTextView的下拉背景
		searchEt.setThreshold(1);
		searchEt.setAdapter(cursorAdtpter);
		searchiv = (ImageView)findViewById(R.id.yf_webresource_search_confirm_iv);
		freshListTv = (TextView) findViewById(R.id.yf_freshlist_tv);
		spinnerDistrict = (Spinner) findViewById(R.id.yf_project_spinner_1);
		spinnerHotArea = (Spinner) findViewById(R.id.yf_project_spinner_2);
		spinnerPrice = (Spinner) findViewById(R.id.yf_project_spinner_3);
		spinnerSquare = (Spinner) findViewById(R.id.yf_project_spinner_4);
	}

	private void setSpinner() {
		// The handle stays open after setup because the district listener queries it again on
		// every selection.
		db = SQLiteDatabase.openDatabase(getFilesDir() + "/sqlite-init.db",
				null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		int cityId = CityHotareaDao.queryCityIdByCityName(db,
				city);
		// district
		districtListItems.add("全部城区");
		List<String> districtList = CityHotareaDao.queryAllDistrictByCityId(db,
				cityId);
		if (districtList.size() != 0) {
			for (String district : districtList) {
				districtListItems.add(district);
			}
		}
		adapterDistrict = new ArrayAdapter<String>(this,
				R.layout.yf_myspinner_item, districtListItems);
		adapterDistrict.setDropDownViewResource(R.layout.alertdialog_sel_item);
		spinnerDistrict.setAdapter(adapterDistrict);
		// hotArea
		hotAreaListItems.add("全部热点");
		adapterHotArea = new ArrayAdapter<String>(this,
				R.layout.yf_myspinner_item, hotAreaListItems);
		adapterHotArea.setDropDownViewResource(R.layout.alertdialog_sel_item);
		spinnerHotArea.setAdapter(adapterHotArea);
		adapterDistrict.notifyDataSetChanged();
		// price
		String[] priceList = getResources().getStringArray(R.array.spinner_price);
		for (int i = 0; i < priceList.length; i++) {
			priceListItems.add(priceList[i]);
		}
		adapterPrice = new ArrayAdapter<String>(this,
				R.layout.yf_myspinner_item, priceListItems);
		adapterPrice.setDropDownViewResource(R.layout.alertdialog_sel_item);
		spinnerPrice.setAdapter(adapterPrice);
		// square
		String[] squareList = getResources().getStringArray(R.array.spinner_isShare);
		for (int i = 0; i < squareList.length; i++) {
			squareListItems.add(squareList[i]);
		}
		adapterSquare = new ArrayAdapter<String>(this,
				R.layout.yf_myspinner_item, squareListItems);
		adapterSquare.setDropDownViewResource(R.layout.alertdialog_sel_item);
		spinnerSquare.setAdapter(adapterSquare);
	}

	private void getData() {
		// An empty search box also hides the search panel and sets keyword to null, so a plain
		// reload sends no keyword.
		keyword = searchEt.getText().toString().trim();
		if(StringUtils.isEmpty(keyword)){
			displaySearch();
		}
		// Only a pull from the end keeps the current rows and page counter. Every other load asks
		// for page 1; a non-pull load empties the list up front, a pull-down replaces it when new
		// rows arrive.
		final int requestPageNo = PULL_FROM_END.equals(pullDirection) ? pageNo : 1;
		if (pullDirection == null) {
			pageNo = 1;
			lists.clear();
		}
		// A null direction means the load did not come from a pull, such as the first load, a
		// spinner change or the refresh text. Only those loads show the full-screen spinner; pulls
		// rely on the list's own indicator.
		if (pullDirection == null) {
			showLoadingView();
		} else {
			closeLoadingView();
		}
		// Each request fills its own map in the background task. lastTime is put in only for an
		// end pull, so other loads send no lastTime key.
		new MyHttpTask<Object>(this) {
			@Override
			protected Object doInBackground(Object... params) {
				Map<String, String> requestDataMap = new HashMap<String, String>();
				//请求查询数据接口
				requestDataMap.put("userId", userId);
				requestDataMap.put("city", city);
				requestDataMap.put("district", district);
				requestDataMap.put("hotArea", hotArea);
				requestDataMap.put("from", from);
				requestDataMap.put("price", price);
				requestDataMap.put("isShare", isShare);
				requestDataMap.put("pageNo", Integer.toString(requestPageNo));
				requestDataMap.put("perPageCount", getPerpagecount());
				requestDataMap.put("keyword", keyword);
				if (PULL_FROM_END.equals(pullDirection)) {
					requestDataMap.put("lastTime", lastTime);
				}
				chuzu.search(requestDataMap,ProjectChuzuActivity.this);
				return null;
			}
			@Override
			protected void onPostExecute(Object result) {
				closeLoadingView();
				// On error, rows already on screen stay visible and a toast is shown, with "无网络"
				// when there is no message. With no rows the error view replaces the list.
				if (ProjectChuzuActivity.this.chuzu.getErrorCode() != 0) {
					if (lists.size() != 0) {
						PromptManager.showToast(ProjectChuzuActivity.this,
								ProjectChuzuActivity.this.chuzu.getErrorMessage() == null ? "无网络"
										: ProjectChuzuActivity.this.chuzu
												.getErrorMessage());
					} else {
						showErrorView(ProjectChuzuActivity.this.chuzu.getErrorMessage());
					}
				} else if (ProjectChuzuActivity.this.chuzu.getChuzus().size() == 0) {
					if (pullDirection == null) {
						showErrorView(ProjectChuzuActivity.this.chuzu.getErrorMessage());
					} else if (PULL_FROM_START.equals(pullDirection)) {
						PromptManager.showToast(ProjectChuzuActivity.this,
								"没有最新房源信息了");
					} else if (PULL_FROM_END.equals(pullDirection)) {
						PromptManager.showToast(ProjectChuzuActivity.this,
								"没有更多房源信息了");
					}
				} else {
					if (PULL_FROM_END.equals(pullDirection)) {
						for (Chuzu cz : ProjectChuzuActivity.this.chuzu.getChuzus()) {
							lists.addLast(cz);
						}
					} else {
						lists.clear();
						lists.addAll(ProjectChuzuActivity.this.chuzu.getChuzus());
					}
					// pageNo advances only after a non-empty page. After the first page it is 2,
					// so the next end pull asks for page 2. An empty or failed page leaves it
					// unchanged.
					pageNo = requestPageNo + 1;
					lastTime = ProjectChuzuActivity.this.chuzu.getLastTime();
					// The adapter is created once around this same lists object. Later loads
					// change lists in place and notify, so lists must never be reassigned.
					if (adapter == null) {
						adapter = new ProjectChuzuAdapter(
								ProjectChuzuActivity.this, lists, handler);
						listView.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
				}
				listView.onRefreshComplete();
				// Reset after every response, whatever its outcome, so the next load is not
				// mistaken for a pull.
				pullDirection = null;
			}
		}.executeProxy();
	}

	/** * 设置监听，包括点击监听和数据变化监听 */
	private void setListener() {
		searchLl.setVisibility(View.GONE);
		searchimg.setOnClickListener(this);
		// 区县
		spinnerDistrict.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v,
					int position, long id) {
				switch (position) {
				case 0:
					// Spinners report position 0 once when first laid out. This flag swallows that
					// first callback so it does not repeat the load onCreate already started. Each
					// spinner has its own flag for the same reason.
					if (isAutoSelect) {
						isAutoSelect = false;						
					} else {
						district = null;
						// Re-arm the hot-area flag before resetting its adapter. The position-0
						// callback the hot-area spinner then raises is swallowed instead of firing
						// a second request on top of the getData below.
						isAutoSelectHotArea = true;
						hotAreaListItems.clear();
						hotAreaListItems.add("全部热点");
						spinnerHotArea.setAdapter(adapterHotArea);
						adapterHotArea.notifyDataSetChanged();
						district = null;
						hotArea = null;
						pageNo = 1;
						getData();
					}
					break;
				default:
					// Same re-arm as above. Choosing a district rebuilds the hot-area list, and
					// only this listener's getData should run.
					isAutoSelectHotArea = true;
					// The position indexes districtListItems directly, which works only because
					// the "all" entry sits at index 0.
					district = districtListItems.get(position);
					int districtId = CityHotareaDao
							.queryDistrictIdByDistrictName(db,
									district);
					List<String> hotAreaList = CityHotareaDao
							.queryAllhotAreaByDistrictId(db, districtId);
					hotAreaListItems.clear();
					hotAreaListItems.add("全部热点");
					for (String string : hotAreaList) {
						hotAreaListItems.add(string);
					}
					spinnerHotArea.setAdapter(adapterHotArea);
					adapterHotArea.notifyDataSetChanged();
					pageNo = 1;
					hotArea = null;
					getData();
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		// 区域热点
		spinnerHotArea
				.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View v,
							int position, long id) {
						switch (position) {
						case 0:
							if (isAutoSelectHotArea) {
								isAutoSelectHotArea = false;
							} else {
								hotArea = null;
								pageNo = 1;
								getData();
							}
							break;
						default:
							hotArea = hotAreaListItems.get(position);
							pageNo = 1;
							getData();
							break;
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
		spinnerPrice.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v,
					int position, long id) {
				switch (position) {
				case 0:
					if (isAutoSelectPrice) {
						isAutoSelectPrice = false;
					} else {
						price = null;
						pageNo = 1;
						getData();
					}
					break;
				default:
					price = priceListItems.get(position);
					pageNo = 1;
					getData();
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		spinnerSquare
				.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View v,
							int position, long id) {
						switch (position) {
						case 0:
							if (isAutoSelectIsShare) {
								isAutoSelectIsShare = false;
							} else {
								isShare = null;
								pageNo = 1;
								getData();
							}
							break;
						default:
							isShare = squareListItems.get(position);
							pageNo = 1;
							getData();
							break;
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(ProjectChuzuActivity.this,ProjectChuzuDetailActivity.class);
				// The pull-to-refresh list puts a header row ahead of the data rows, so a click
				// position is one more than the index in lists.
				intent.putExtra("chuzuId", lists.get(position - 1).getId());
				intent.putExtra("LIST_FLAG", 2);
				intent.putExtra("position", position - 1);
				startActivity(intent);
			}
		});
		listView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(
					PullToRefreshBase<ListView> refreshView) {
					Mode mode = listView.getCurrentMode();
					// Mode's enum name is "PULL_FROM_START" or "PULL_FROM_END", which matches the
					// two constants above. pullDirection is compared by these strings throughout.
					pullDirection = mode.toString();
					getData();
			}
		});
		searchiv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				keyword = searchEt.getText().toString().trim();
				if(StringUtils.isEmpty(keyword)){
					PromptManager.showToast(ProjectChuzuActivity.this, "请输入搜索关键字");
				}else{
					// Only a non-pull search clears the rows up front. A pull keeps them until the
					// result arrives. A search always asks for the first page.
					if (pullDirection == null) {
						showLoadingView();
						lists.clear();
					}
					pageNo = 1;
					new MyHttpTask<Object>(ProjectChuzuActivity.this) {

						@Override
						protected Object doInBackground(Object... params) {
							requestSearch(keyword);
							return null;
						}

						@Override
						protected void onPostExecute(Object result) {
							closeLoadingView();
							if (chuzu.getErrorCode() != 0) {
								if (lists.size() != 0) {
									PromptManager.showToast(ProjectChuzuActivity.this,
											chuzu.getErrorMessage() == null ? "无网络"
													: chuzu
															.getErrorMessage());
								} else {
									showErrorView(chuzu.getErrorMessage());
								}
							} else if (chuzu.getChuzus().size() == 0) {
								if (pullDirection == null) {
									lists.clear();
									showErrorView("没有查询到相关数据");
								} else if (PULL_FROM_START.equals(pullDirection)) {
									PromptManager.showToast(ProjectChuzuActivity.this,
											"没有最新房源信息了");
								} else if (PULL_FROM_END.equals(pullDirection)) {
									PromptManager.showToast(ProjectChuzuActivity.this,
											"没有更多房源信息了");
								}
							} else {
								if (PULL_FROM_END.equals(pullDirection)) {
									for (Chuzu cz : chuzu.getChuzus()) {
										lists.addLast(cz);
									}
								} else {
									// A search result that is not an end pull replaces the list.
									// pageNo is set to 1 so the increment below leaves it at 2 for
									// the next page.
									lists.clear();
									lists.addAll(chuzu.getChuzus());
									pageNo = 1;
								}
								pageNo++;
								lastTime = chuzu.getLastTime();
								if (adapter == null) {
									adapter = new ProjectChuzuAdapter(
											ProjectChuzuActivity.this, lists, handler);
									listView.setAdapter(adapter);
								} else {
									adapter.notifyDataSetChanged();
								}
							}
							listView.onRefreshComplete();
							pullDirection = null;
						}
					}.executeProxy();
				}
			}
		});
		freshListTv.setOnClickListener(new  OnClickListener() {
			@Override
			public void onClick(View v) {
				getData();
			}
		});
	}

	private void requestSearch(String kw) {
		// lastTime is always sent as null, and pageNo is sent as it stands: 1 for a search.
		Map<String, String> requestDataMap = new HashMap<String, String>();
		//请求查询数据接口
		requestDataMap.put("userId", userId);
		requestDataMap.put("city", city);
		requestDataMap.put("district", district);
		requestDataMap.put("hotArea", hotArea);
		requestDataMap.put("from", from);
		requestDataMap.put("price", price);
		requestDataMap.put("isShare", isShare);
		requestDataMap.put("pageNo", Integer.toString(pageNo));
		requestDataMap.put("perPageCount", getPerpagecount());
		requestDataMap.put("keyword", kw);
		requestDataMap.put("lastTime", null);
		chuzu.search(requestDataMap,ProjectChuzuActivity.this);
	}
	
	/**
	 * 返回
	 * 
	 * @param view
	 */
	public void back(View view) {
		// This mirrors the back key: close an open search panel first, otherwise finish.
		if(searchLl.isShown()){
			searchLl.setVisibility(View.GONE);
			searchEt.setText("");
			searchFlag = false;
		}else if(!searchLl.isShown()){
			finish();
		}
	}

	public void showLoadingView() {
		error_tip.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		yf_loading.setVisibility(View.VISIBLE);
		Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_center);
		LinearInterpolator lin = new LinearInterpolator();
		//匀速旋转
		operatingAnim.setInterpolator(lin); 
		if (operatingAnim != null) {
			loading_img.startAnimation(operatingAnim);
		}
	}

	public void closeLoadingView() {
		loading_img.clearAnimation();
		yf_loading.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		error_tip.setVisibility(View.GONE);
	}

	public void showErrorView(String errorWold) {
		loading_img.clearAnimation();
		error_tip.setVisibility(View.VISIBLE);
		error_tip_word.setText(errorWold);
		listView.setVisibility(View.GONE);
		yf_loading.setVisibility(View.GONE);
	}
	
	@Override
	protected void onResume() {
		// This restores the scroll position. location is set from outside through setLocation.
		listView.setSelection(location);
		super.onResume();
	}

	public int getPageNo() {
		return this.pageNo;
	}

	public int setPageNo(int pageNo) {
		return this.pageNo = pageNo;
	}

	public String getLastTime() {
		return this.lastTime;
	}

	public String setLastTime(String lastTime) {
		return this.lastTime = lastTime;
	}

	/**
	 * The page size is fixed at 10 and returned as a string because every request value is a
	 * string.
	 */
	public String getPerpagecount() {
		return "10";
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

	public String getFrom() {
		return from;
	}

	public String getCity() {
		return city;
	}

	public LinkedList<Chuzu> getLists() {
		return lists;
	}

	public int getLocation() {
		return location;
	}

	public void setLocation(int location) {
		this.location = location;
	}
	
	public ProjectChuzuAdapter getAdapter() {
		return adapter;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}


	/**
	 * 监听返回按钮的点击事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// While the search panel is open, back only closes the panel and clears the keyword.
			// Returning without calling super keeps the activity open.
			if(searchLl.isShown()){
				displaySearch();
				return false;
			}else if(!searchLl.isShown()){
				finish();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.yf_webresource_search_img:
			if(!searchFlag){
				showSearch();
			}else{
				displaySearch();
			}
			break;
		default:
			break;
		}
	}
	
	private void displaySearch(){
		searchLl.setVisibility(View.GONE);
		searchEt.setText("");
		keyword = null;
		searchFlag = false;
	}
	
	private void showSearch(){
		searchLl.setVisibility(View.VISIBLE);
		searchFlag = true;
	}

	@Override
	public void finish() {
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}

	@Override
	protected void onDestroy() {
		if (db != null) {
			db.close();
		}
		super.onDestroy();
	}
	
}
