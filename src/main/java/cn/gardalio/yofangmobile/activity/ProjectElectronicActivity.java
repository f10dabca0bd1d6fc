/*
 * Shows a paged, filterable list of projects fetched from a server, with district, hot-area and
 * yetai spinners and an optional keyword search. Spinner choices, search and pull gestures write
 * the filter fields and then call getData. getData builds a request map in a background task,
 * passes it to ProjectEngineImpl.search, and on completion reads the engine's error code and
 * project list. District and hot-area names come from a local read-only SQLite file that stays
 * open until onDestroy. The pull direction field decides whether a response replaces the list or
 * appends the next page, and it is reset after every response.
 */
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

import cn.gardalio.server.model.Project;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.adapter.ProjectElectronicAdapter;
import cn.gardalio.yofangmobile.adapter.SearchAutoCompleteAdapter;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.db.dao.CityHotareaDao;
import cn.gardalio.yofangmobile.engine.ProjectEngineImpl;
import cn.gardalio.yofangmobile.utils.CommonUtils;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.utils.PromptManager;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ProjectElectronicActivity extends Activity implements
		OnClickListener {

	/**
	 * One engine instance serves every request; its error code, message and project list are read
	 * back in onPostExecute after each search call.
	 */
	private ProjectEngineImpl project = new ProjectEngineImpl();
	
	private PullToRefreshListView listV;
	/**
	 * Handed to the adapter on the first non-empty result; every later clear or append here is
	 * followed by notifyDataSetChanged so the list view stays in step.
	 */
	private LinkedList<Project> listItems = new LinkedList<Project>(); // 保持Items的全局性
	
	private Spinner spinnerDistrict; // 城区筛选器
	private Spinner spinnerHotArea; // 热点筛选器
	private Spinner spinnerYetai; // 业态筛选器
	private ArrayAdapter<String> adapterDistrict; // 城区Adapter
	private ArrayAdapter<String> adapterHotArea; // 热点Adapter
	private ArrayAdapter<String> adapterYetai; // 业态Adapter
	/**
	 * Index 0 of the district and hot-area lists is the "all" entry, so a spinner position n above
	 * 0 maps straight to get(n).
	 */
	private List<String> districtListItems = new ArrayList<String>(); // 保存城区
	private List<String> hotAreaListItems = new ArrayList<String>(); // 保存热点
	private List<String> yetaiListItems = new ArrayList<String>(); // 保存业态
	
	/**
	 * Opened in setSpinner and queried again by the district listener, so it must stay open until
	 * onDestroy closes it.
	 */
	private SQLiteDatabase db; // 数据库实例
	
	private ProjectElectronicAdapter adapter;
	
	private Handler handler = new Handler();
	
	/**
	 * Next page to request. It is reset to 1 by every request that is not a pull-up and advanced
	 * only after a non-empty result: the first load asks for page 1 and leaves 2, a pull-up then
	 * asks for page 2 and leaves 3, and a pull-down asks for page 1 again.
	 */
	private int pageNo = 1; // 默认第一页
	/**
	 * Kept as a string because every request map value is a string.
	 */
	private final String perPageCount = "10"; // 每页条数
	
	public static final int REQUEST_TO_DETAIL_FLAG = 100;
	public static final int RESULT_TO_DETAIL_FLAG = 101;
	
	/**
	 * Cleared and refilled inside doInBackground for each request, so it carries only the current
	 * filters; unset filters go in as null values.
	 */
	private Map<String, String> requestDataMap = new HashMap<String, String>();
	
	private String city = null; // 城市
	private String district = null; // 城区
	private String hotArea = null; // 热点
	private String yetai = null; // 业态
	
	private LinearLayout error_tip;
	private TextView error_tip_word;
	
	private LinearLayout yf_loading;
	private ImageView loading_img;
	
	/**
	 * Each flag swallows one position-0 callback on its spinner. The district and yetai flags are
	 * cleared by their first such callback and never set again, while the hot-area flag is set
	 * again whenever the district changes.
	 */
	private boolean isAutoSelect = true; // 用来标识在选择城区时，跳过最开始的(加载数据时)的trigger
	private boolean isAutoSelectHotArea = true; // 用来标识在选择热点时，跳过最开始的(加载数据时)的trigger
	private boolean isAutoSelectYetai = true; // 用来标识在选择业态时，跳过最开始的(加载数据时)的trigger
	
	/**
	 * Null for requests started from spinners, the search button or the refresh text; otherwise
	 * the string of the current pull mode.
	 */
	private String pullDirection = null;
	
	/**
	 * Read once when the activity object is constructed, before onCreate runs, and sent as userId
	 * in every request.
	 */
	private final String userId = MainApplication.getInstance().getUserName();
	
	//搜索
	private boolean searchFlag = false;
	
	private ImageView searchimg;
	private LinearLayout searchLl;
	private AutoCompleteTextView searchinputEt;
	private ImageView searchIv;
	private TextView freshListTv;
	
	private String keyword = null;

	/**
	 * Compared against the current pull mode's toString, so these values must equal the mode names
	 * PullToRefreshBase reports.
	 */
	public static final String PULL_FROM_END = "PULL_FROM_END"; // 上拉加载
	public static final String PULL_FROM_START = "PULL_FROM_START"; // 下拉刷新

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_project_dianshang);

		MainApplication.getInstance().addActivity(this);
		
		// The city must be known before initView and setSpinner, which pass it to the autocomplete
		// adapter and to the city id lookup.
		getLoginCity();
		
		initView();
		
		setSpinner();
		
		// The first load runs with all filters null; listeners are attached only afterwards.
		getData();
		
		setListener();
	}
	
	/**
	 * 获取登录用户的城市
	 * 
	 */
	private void getLoginCity() {
		
		city = CommonUtils.appCity(getBaseContext());
	}
	
	/**
	 * 初始化一些布局信息
	 * 
	 */
	private void initView() {

		listV = (PullToRefreshListView) findViewById(R.id.dianshang_listV);
		
		spinnerDistrict = (Spinner) findViewById(R.id.yf_project_dianshang_spinner_district);
		spinnerHotArea = (Spinner) findViewById(R.id.yf_project_dianshang_spinner_hotArea);
		spinnerYetai = (Spinner) findViewById(R.id.yf_project_dianshang_spinner_yetai);
		
		error_tip = (LinearLayout) findViewById(R.id.error_tip);
		error_tip_word = (TextView) findViewById(R.id.error_tip_word);
		
		yf_loading = (LinearLayout) findViewById(R.id.yf_loading);
		
		loading_img = (ImageView) findViewById(R.id.loading_img);
		
		//search
		searchimg = (ImageView) findViewById(R.id.yf_project_dianshang_search_img);
		searchLl = (LinearLayout) findViewById(R.id.yf_project_dianshang_search_ll);
		searchinputEt = (AutoCompleteTextView) findViewById(R.id.yf_project_diansahng_search_input_et);
	    SearchAutoCompleteAdapter sa = new SearchAutoCompleteAdapter(this,R.layout.yf_autocomplete_item, null,
	                    "NAME",R.id.yf_email_item_tv,city);
	    searchinputEt.setDropDownBackgroundResource(R.drawable.yf_dropdown_bg); // 添加背景
	    searchinputEt.setThreshold(1); // 输入1个字符就显示提示
	    searchinputEt.setAdapter(sa);
	    
	    searchIv = (ImageView) findViewById(R.id.yf_project_diansahng_search_confirm_iv);
	    freshListTv = (TextView) findViewById(R.id.yf_freshlist_tv);
	}
	
	/**
	 * 初始化城区，热点 下拉列表选择器
	 * 
	 */
	private void setSpinner() {
		
		db = SQLiteDatabase.openDatabase(getFilesDir() + "/sqlite-init.db", null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
		
		// The city id selects the districts; the spinner always starts with the all entry,
		// followed by whatever the query returns, possibly nothing.
		int cityId = CityHotareaDao.queryCityIdByCityName(db, city);
		
		districtListItems.add("全部城区");
		
		List<String> list =  CityHotareaDao.queryAllDistrictByCityId(db, cityId);
		
		if (list.size() != 0 ) {
			
			for (String district : list) {
				districtListItems.add(district);
			}
		}
		
		adapterDistrict = new ArrayAdapter<String>(this, R.layout.yf_myspinner_item, districtListItems);
		adapterDistrict.setDropDownViewResource(R.layout.alertdialog_sel_item);
		spinnerDistrict.setAdapter(adapterDistrict);
		
		// Hot areas start with only the all entry and are filled per district by the district
		// listener.
		hotAreaListItems.add("全部热点");
		
		adapterHotArea = new ArrayAdapter<String>(this, R.layout.yf_myspinner_item, hotAreaListItems);
		adapterHotArea.setDropDownViewResource(R.layout.alertdialog_sel_item);
		spinnerHotArea.setAdapter(adapterHotArea);
		
		adapterDistrict.notifyDataSetChanged();
		
		// The listener treats position 0 of this list as no yetai filter.
		String[] items = getResources().getStringArray(R.array.spinner_yetai);
		
		for (int i = 0; i < items.length; i++) {
			
			yetaiListItems.add(items[i]);
		}
		
		adapterYetai = new ArrayAdapter<String>(this, R.layout.yf_myspinner_item, yetaiListItems);
		adapterYetai.setDropDownViewResource(R.layout.alertdialog_sel_item);
		spinnerYetai.setAdapter(adapterYetai);

	}
	
	/**
	 * 网络获取数据
	 * 
	 */
	private void getData() {
		
		keyword = searchinputEt.getText().toString().trim();
		
		// An empty box hides the search bar, and displaySearch sets keyword to null, so the
		// request then carries null rather than an empty string.
		if (StringUtils.isEmpty(keyword)) {
			
			displaySearch();
		}
		
		if (!PULL_FROM_END.equals(pullDirection)) { // 非上拉加载的刷新，重新请求
			
			// Pull-downs and filter changes start over at page 1, and the old rows are dropped
			// before the response arrives.
			pageNo = 1;
			listItems.clear();
			
			if (adapter != null) {
				
				adapter.notifyDataSetChanged();
			}
		}
		
		//非拉动动作的刷新，出现加载条
		if (pullDirection == null) {
			
			showLoadingView();
		} else {
			
			// A pull gesture shows its own indicator, so the full-screen loader is hidden instead.
			closeLoadingView();
		}
		
		new MyHttpTask<Object>(this) {

			@Override
			protected Object doInBackground(Object... params) {

				requestDataMap.clear();

				requestDataMap.put("userId", userId);
				requestDataMap.put("city", city);
				requestDataMap.put("district", district);
				requestDataMap.put("hotArea", hotArea);
				requestDataMap.put("yetai", yetai);
				requestDataMap.put("pageNo", Integer.toString(pageNo));
				requestDataMap.put("perPageCount", perPageCount);
				requestDataMap.put("keyword", keyword);

				// The engine keeps its outcome on itself; the task result is always null.
				project.search(requestDataMap,
						ProjectElectronicActivity.this);

				return null;
			}

			@Override
			protected void onPostExecute(Object result) {

				// A nonzero error code shows the error panel with the engine's message, or the
				// no-network text when the message is null; pageNo is left unchanged.
				if (project.getErrorCode() != 0) {

					showErrorView(project.getErrorMessage() == null ? "无网络" : project.getErrorMessage());

				} else {
					
					closeLoadingView();
					
					if (project.getProjects() != null
							&& project.getProjects().size() != 0) {
						
						// A pull-up appends after the existing rows; other requests emptied the
						// list earlier, so addAll fills it fresh. In both cases the new rows go at
						// the end.
						if (PULL_FROM_END.equals(pullDirection)) {
							
							for (Project pro : project.getProjects()) {
								
								listItems.addLast(pro);
							}
						} else {
							
							listItems.addAll(project.getProjects());
						}

						pageNo++;
						
						// The adapter is created on the first non-empty result; until then getData
						// must check it for null before notifying.
						if (adapter == null) {
							
							adapter = new ProjectElectronicAdapter(
									ProjectElectronicActivity.this,
									listItems, handler);
							listV.setAdapter(adapter);
						} else {

							adapter.notifyDataSetChanged();
						}

					} else { // 无查询到结果
						
						// With no pull, an empty result replaces the list with an error message.
						// After a pull, only a toast is shown, and a load-more keeps its rows.
						if (pullDirection == null) { // 非下拉后的查询，即城区，热点， 业态执行了查找
							
							listItems.clear();
							showErrorView("未查询到相关项目信息");
						} else if (PULL_FROM_START.equals(pullDirection)) { // 下拉刷新
							PromptManager.showToast(ProjectElectronicActivity.this, "没有最新的项目信息了");
							
						} else if (PULL_FROM_END.equals(pullDirection)) { // 上拉加载
							PromptManager.showToast(ProjectElectronicActivity.this, "没有更多项目信息了");
						}
						
					}

				}
				
				// Clearing the direction makes the next spinner or button request count as a fresh
				// load. onRefreshComplete runs on every path, including the error path.
				pullDirection = null;
				
				listV.onRefreshComplete();
			}

		}.executeProxy();

	}

	/**
	 * 各事件监听
	 * 
	 */
	private void setListener() {

		// The search bar starts hidden; the search icon toggles it through onClick.
		searchLl.setVisibility(View.GONE); // 默认隐藏
		
		searchimg.setOnClickListener(this);
		
		spinnerDistrict.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				
				switch (position) {
				
				case 0:
					
					// The first position-0 callback after the listener is attached is skipped so
					// the initial load is not repeated; a later choice of the all entry clears
					// district and hot area and reloads.
					if (isAutoSelect) {
							
							isAutoSelect = false;
							
							break;
					}
					
					district = null;
					
					// The hot-area spinner is re-bound below, so its next position-0 callback is
					// skipped and only the getData call in this branch reaches the server.
					isAutoSelectHotArea = true; // Trigger热点Spinner重新加载数据
					
					hotAreaListItems.clear(); // 当删除一个城区时，也需要删除其相关所有热点
					
					hotAreaListItems.add("全部热点");
					
					spinnerHotArea.setAdapter(adapterHotArea);
					
					adapterHotArea.notifyDataSetChanged();
						
					district = null;
					
					hotArea = null;
					
					getData();
					break;
					
				default:

					isAutoSelectHotArea = true; // Trigger热点Spinner重新加载数据

					// Example: position 2 reads districtListItems index 2, the second district
					// from the database, because index 0 is the all entry. Its id then selects the
					// hot areas.
					district = districtListItems.get(position);
					
					int districtId = CityHotareaDao.queryDistrictIdByDistrictName(db, district);
					
					List<String> list = CityHotareaDao.queryAllhotAreaByDistrictId(db, districtId);
					
					hotAreaListItems.clear(); // 切换城区时，重新加载该城区的热点
					
					hotAreaListItems.add("全部热点");
					
					for (String ha: list) {
						
						hotAreaListItems.add(ha);
					}
					
					spinnerHotArea.setAdapter(adapterHotArea);
					
					adapterHotArea.notifyDataSetChanged();
					
					// Changing district always drops any hot-area filter, matching the spinner's
					// reset to the all entry.
					hotArea = null;
					
					getData();
					
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		spinnerHotArea.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				
				switch (position) {
				
				case 0:
					
					// Skips the one position-0 callback that follows a district change or the
					// first attach; otherwise the all entry clears the hot-area filter.
					if (isAutoSelectHotArea) {
						
						isAutoSelectHotArea = false;
						
						break;
					}
					
					hotArea = null;
					
					getData();
					break;
					
				default:
					
					hotArea = hotAreaListItems.get(position);
					
					getData();
					break;
				}
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		spinnerYetai.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				
				switch (position) {
				
				case 0:
					
					if (isAutoSelectYetai) {
						
						isAutoSelectYetai = false;
						
						break;
					}
					
					yetai = null;
					
					getData();
					break;

				default:
					
					// Position n above 0 is sent as the n-th entry of the yetai list.
					yetai = yetaiListItems.get(position);
					
					getData();
					break;
				}
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		listV.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				Intent intent = new Intent(ProjectElectronicActivity.this,
						ProjectElectronicDetailNewActivity.class);
				
				// List positions run one ahead of listItems: tapping the first project row gives
				// position 1 and reads index 0.
				intent.putExtra("projectId", listItems.get(position - 1).getId());
				
				startActivity(intent);
			}
		});

		listV.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				
				// The mode tells whether the gesture came from the top or the bottom; getData
				// matches its string against PULL_FROM_START and PULL_FROM_END.
				PullToRefreshBase.Mode mode = listV.getCurrentMode();
				
				pullDirection = mode.toString(); // 返回当前动作下拉或者上拉
				
				getData();
			}

		});
		
		searchIv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Starts a fresh page-1 load with the typed keyword; an empty box instead hides
				// the search bar and loads with no keyword.
				getData();
				
			}
		});
		
		freshListTv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Reloads page 1 with the current filters as a non-pull request, so the
				// full-screen loader appears.
				getData();
			}
		});

	}

	/**
	 * 回退按钮
	 * 
	 * @param view
	 */
	public void back(View view) {

		// Closes the search bar first if it is open, and only otherwise finishes the activity.
		if (searchLl.isShown()) {
			
			displaySearch();
			
		} else if (!searchLl.isShown()){
			
			finish();
		}
		
	}
	
	/**
	 * 开启加载提示
	 * 
	 */
	public void showLoadingView() {

		error_tip.setVisibility(View.GONE);
		listV.setVisibility(View.GONE);
		yf_loading.setVisibility(View.VISIBLE);
		
		//加载动画
		Animation operatingAnim = AnimationUtils.loadAnimation(
				this, R.anim.rotate_center);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		// The rotation runs until closeLoadingView or showErrorView clears it.
		if (operatingAnim != null) {
			
			loading_img.startAnimation(operatingAnim);
		}
	}
	
	/**
	 * 关闭加载提示
	 * 
	 */
	public void closeLoadingView() {
		
		loading_img.clearAnimation();
		
		yf_loading.setVisibility(View.GONE);
		listV.setVisibility(View.VISIBLE);
		error_tip.setVisibility(View.GONE);
	}
	
	/**
	 * 开启错误提示
	 * 
	 */
	public void showErrorView(String errorWold) {
		
		// Replaces both the list and the loader with the message panel; listItems is not touched
		// here.
		loading_img.clearAnimation();
		
		error_tip.setVisibility(View.VISIBLE);
		error_tip_word.setText(errorWold);
		listV.setVisibility(View.GONE);
		yf_loading.setVisibility(View.GONE);
		
	}
	
	/**
	 * 监听后退手势
	 * 
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			// With the search bar open, back only closes it and returns false without calling
			// super, so the activity stays.
			if (searchLl.isShown()) {
				
				displaySearch();
				
				return false;
				
			} else {
				
				if (!searchLl.isShown()) {
					
					finish();
				}
				
				// With the bar closed, finish is called directly and the key is reported as
				// handled.
				return true;
			}
			
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		
		case R.id.yf_project_dianshang_search_img:

			// searchFlag mirrors the bar's visibility: showSearch sets it and displaySearch clears
			// it.
			if (searchFlag == false) {
				
				showSearch();
				
			} else {
				
				displaySearch();
			}
			
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * 隐藏搜索框
	 * 
	 */
	private void displaySearch() {
		
		// Besides hiding the bar, this clears the text and the keyword, so the next getData
		// searches without a keyword.
		searchLl.setVisibility(View.GONE);
		
		searchinputEt.setText("");
		
		keyword = null;
		
		searchFlag = false;
	}
	
	/**
	 * 显示搜索框
	 * 
	 */
	private void showSearch() {
		
		searchLl.setVisibility(View.VISIBLE);
		
		searchFlag = true;
	}
	
	@Override
	protected void onDestroy() {
		
		if (adapter != null) {
			
			// Stops the adapter's queued work before the activity goes away.
			adapter.cancelTask(); // 注销并关闭任务队列
		}
		
		if (db != null) {
			
			// Closed only here because the district listener queries it for the activity's whole
			// lifetime.
			db.close();
		}
		
		super.onDestroy();
		
	}
	
	@Override
	public void finish() {
		
		// Undoes the addActivity call from onCreate; both back paths reach it through finish.
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}
}
