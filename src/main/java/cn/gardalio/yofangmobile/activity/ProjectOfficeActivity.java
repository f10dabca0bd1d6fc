/*
 * Shows a paged, filterable list of office listings for the user's city, fetched through
 * OfficeEngineImpl and shown by ProjectOfficeAdapter in a pull-to-refresh list. onCreate runs in a
 * fixed order: read the city, bind the views, fill the four filter spinners from a read-only
 * SQLite file and string arrays, request the first page, then attach the listeners. The filter
 * fields, pageNo, lastTime and pullDirection are state shared by every request; successful
 * non-empty responses advance pageNo and lastTime, and pullDirection goes back to null once a
 * response is handled. The keyword search button sends its own request through requestSearch and
 * merges results by much the same rules as getData.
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

import cn.gardalio.server.model.Office;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.adapter.ProjectOfficeAdapter;
import cn.gardalio.yofangmobile.adapter.SearchAutoCompleteAdapter;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.db.dao.CityHotareaDao;
import cn.gardalio.yofangmobile.engine.OfficeEngineImpl;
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

/**
 * 写字楼列表页View
 *
 */
public class ProjectOfficeActivity extends Activity implements OnClickListener{

	/**
	 * pullDirection is set from Mode.toString() in the refresh listener, so these two strings must
	 * equal the names that call returns for the bottom and top pull modes.
	 */
	public static final String	PULL_FROM_END					= "PULL_FROM_END";

	public static final String	PULL_FROM_START				= "PULL_FROM_START";

	/**
	 * Gives other classes the live instance; onDestroy clears it only while it still points to
	 * this instance.
	 */
	public static ProjectOfficeActivity		activity;

	private ImageView							loading_img;

	private TextView							error_tip_word;

	private PullToRefreshListView				listV;

	private LinearLayout						error_tip;

	private LinearLayout						yf_loading;

	private OfficeEngineImpl					office							= new OfficeEngineImpl();

	private ImageView						searchimg;

	private LinearLayout						searchLl;

	private AutoCompleteTextView				searchEt;

	private ImageView						searchiv;

	/**
	 * Backing list handed to the adapter; it is cleared and refilled in place so the adapter keeps
	 * the same reference, and getLists returns this same instance.
	 */
	private LinkedList<Office>				lists							= new LinkedList<Office>();

	private ProjectOfficeAdapter			adapter;

	private Spinner							spinnerDistrict;

	private Spinner							spinnerHotArea;

	private Spinner							spinnerPrice;

	private Spinner							spinnerSquare;

	private List<String>						districtListItems				= new ArrayList<String>();

	private List<String>						hotAreaListItems				= new ArrayList<String>();

	private List<String>						priceListItems					= new ArrayList<String>();

	private List<String>						squareListItems					= new ArrayList<String>();

	private ArrayAdapter<String>				adapterDistrict;

	private ArrayAdapter<String>				adapterHotArea;

	private ArrayAdapter<String>				adapterPrice;

	private ArrayAdapter<String>				adapterSquare;

	private Handler							handler							= new Handler();

	private TextView							freshListTv;

	/**
	 * Next page to request. It restarts at 1 for any load that is not a pull from the end and
	 * rises by one after each non-empty successful response, so after the first page arrives it is
	 * 2 and a pull from the end asks for page 2.
	 */
	private int								pageNo							= 1;

	/**
	 * Taken from the last successful non-empty response and sent only with pull-from-end requests.
	 */
	private String								lastTime						= null;

	/**
	 * Kept as a String because every request parameter goes into a String map.
	 */
	public final String						perPageCount					= "10";


	private String								city							= null;

	private String								district						= null;

	private String								hotArea						= null;

	/**
	 * Sent unchanged with every request; no shown code assigns it another value.
	 */
	private String								from							= "1";

	private String								price							= null;

	private String								square							= null;

	/**
	 * The first position-0 callback a spinner delivers is swallowed through these flags, so it
	 * starts no extra request. Later picks of position 0 clear that filter and reload.
	 * isAutoSelectHotArea is set back to true each time the hot-area adapter is set again.
	 */
	private boolean							isAutoSelect					= true;

	private boolean							isAutoSelectHotArea			= true;

	private boolean							isAutoSelectPrice				= true;

	private boolean							isAutoSelectSquare				= true;

	/**
	 * Null for a plain load, which shows the full loading view; otherwise the pull mode name. It
	 * is reset to null after each handled response.
	 */
	private String								pullDirection					= null;

	/**
	 * 是否展开搜索
	 */
	private boolean							searchFlag						= false;

	/**
	 * Scroll position restored in onResume; only setLocation changes it.
	 */
	private int								location							= 0;

	private String								keyword							= null;

	/**
	 * Read once, when the activity object is built.
	 */
	private final String						userId							= MainApplication.getInstance()
		.getUserName();

	/**
	 * Opened in setSpinner, also used by the district listener for hot-area lookups, and closed in
	 * onDestroy.
	 */
	private SQLiteDatabase					db;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_project_ershoufang);
		MainApplication.getInstance().addActivity(this);
		activity = this;
		// Must run before initView and setSpinner, since both the autocomplete adapter and the
		// district lookup use city.
		getLoginCity();
		initView();
		setSpinner();
		getData();
		// Listeners are attached after the first request is started. Because the field is empty at
		// this point, getData has already hidden the search panel.
		setListener();
	}

	private void getLoginCity(){
		city = CommonUtils.appCity(getBaseContext());
	}

	private void initView(){
		((TextView) this.findViewById(R.id.yf_project_ershoufang_title)).setText("写字楼");
		listV = (PullToRefreshListView) this.findViewById(R.id.yf_project_ershoufang_listView);
		error_tip = (LinearLayout) this.findViewById(R.id.error_tip);
		error_tip_word = (TextView) this.findViewById(R.id.error_tip_word);
		yf_loading = (LinearLayout) this.findViewById(R.id.yf_loading);
		loading_img = (ImageView) this.findViewById(R.id.loading_img);
		searchimg = (ImageView) this.findViewById(R.id.yf_webresource_search_img);
		searchLl = (LinearLayout) this.findViewById(R.id.yf_webresource_search_ll);
		searchEt = (AutoCompleteTextView) this.findViewById(R.id.yf_project_ershoufang_search_input_et);
		// 准备填入提示listView的数据
		final SearchAutoCompleteAdapter cursorAdapter = new SearchAutoCompleteAdapter(this, R.layout.yf_autocomplete_item, null, "NAME", R.id.yf_email_item_tv,  city);
		searchEt.setDropDownBackgroundResource(R.drawable.yf_dropdown_bg);
		// A threshold of 1 lets suggestions appear after a single typed character.
		searchEt.setThreshold(1);
		// 提供被填充的数据
		searchEt.setAdapter(cursorAdapter);
		searchiv = (ImageView) this.findViewById(R.id.yf_webresource_search_confirm_iv);
		freshListTv = (TextView) this.findViewById(R.id.yf_freshlist_tv);
		spinnerDistrict = (Spinner) this.findViewById(R.id.yf_project_spinner_1);
		spinnerHotArea = (Spinner) this.findViewById(R.id.yf_project_spinner_2);
		spinnerPrice = (Spinner) this.findViewById(R.id.yf_project_spinner_3);
		spinnerSquare = (Spinner) this.findViewById(R.id.yf_project_spinner_4);
	}


	private void setSpinner(){
		// Opened read-only from the app's files directory and kept open for the listener lookups.
		db = SQLiteDatabase.openDatabase(getFilesDir() + "/sqlite-init.db", null, SQLiteDatabase.NO_LOCALIZED_COLLATORS
			| SQLiteDatabase.OPEN_READONLY);
		int cityId = CityHotareaDao.queryCityIdByCityName(db, city);
		// The placeholder takes index 0, so district names start at position 1, as the district
		// listener's default branch expects.
		districtListItems.add("全部城区");
		List<String> list = CityHotareaDao.queryAllDistrictByCityId(db, cityId);
		// With no districts for the city, the spinner holds only the placeholder.
		if (list.size() != 0){
			for (String district : list)
			{
				districtListItems.add(district);
			}
		}
			adapterDistrict = new ArrayAdapter<String>(this, R.layout.yf_myspinner_item, districtListItems);
			adapterDistrict.setDropDownViewResource(R.layout.alertdialog_sel_item);
			spinnerDistrict.setAdapter(adapterDistrict);

			// Hot areas hold only their placeholder until a district is picked.
			hotAreaListItems.add("全部热点");
			adapterHotArea = new ArrayAdapter<String>(this, R.layout.yf_myspinner_item, hotAreaListItems);
			adapterHotArea.setDropDownViewResource(R.layout.alertdialog_sel_item);
			spinnerHotArea.setAdapter(adapterHotArea);
			adapterDistrict.notifyDataSetChanged();

		// The district listener treats entry 0 as "no filter" and sends any other entry's text as
		// the price filter; the square array below works the same way.
		String[] items = getResources().getStringArray(R.array.spinner_price);
		for (int i = 0; i < items.length; i++)
		{
			priceListItems.add(items[i]);
		}
		adapterPrice = new ArrayAdapter<String>(this, R.layout.yf_myspinner_item, priceListItems);
		adapterPrice.setDropDownViewResource(R.layout.alertdialog_sel_item);
		spinnerPrice.setAdapter(adapterPrice);

		String[] square = getResources().getStringArray(R.array.spinner_square);
		for (int i = 0; i < square.length; i++)
		{
			squareListItems.add(square[i]);
		}
		adapterSquare = new ArrayAdapter<String>(this, R.layout.yf_myspinner_item, squareListItems);
		adapterSquare.setDropDownViewResource(R.layout.alertdialog_sel_item);
		spinnerSquare.setAdapter(adapterSquare);

	}

	/**
	 * 网络请求数据
	 *
	 */
	private void getData(){
		// A blank field makes displaySearch hide the panel and set keyword to null, so a request
		// with no typed text sends a null keyword.
		keyword = searchEt.getText().toString().trim();
		if (StringUtils.isBlank(keyword)){
			displaySearch();
		}
		// Any load that is not a pull from the end, whether a plain load or a pull from the top,
		// restarts at page 1 and empties the list before the request goes out.
		if (!PULL_FROM_END.equals(pullDirection)) // 上拉加载 不清除
		{
			pageNo = 1;
			lists.clear();
			if (adapter != null){
				adapter.notifyDataSetChanged();
			}
		}
		// Only plain loads show the full loading view; pulls use the list's own refresh indicator.
		if (pullDirection == null){
			showLoadingView();
		}else{
			closeLoadingView();
		}
		// Each request fills its own map in the background. Unset filters are put in as null values.
		new MyHttpTask<Object>(this){
			@Override
			protected Object doInBackground(Object... params){
				Map<String,String> requestDataMap = new HashMap<String,String>();
				requestDataMap.put("userId", userId);
				requestDataMap.put("city", city);
				requestDataMap.put("district", district);
				requestDataMap.put("hotArea", hotArea);
				requestDataMap.put("from", from);
				requestDataMap.put("price", price);
				requestDataMap.put("square", square);
				requestDataMap.put("pageNo", Integer.toString(pageNo));
				requestDataMap.put("perPageCount", perPageCount);
				requestDataMap.put("keyword", keyword);
				if (PULL_FROM_END.equals(pullDirection)){
					requestDataMap.put("lastTime", lastTime);
				}

				// Runs in the background; onPostExecute then reads the outcome through office's
				// getters.
				office.search(requestDataMap,ProjectOfficeActivity.this);
				return null;
			}

			@Override
			protected void onPostExecute(Object result){
				closeLoadingView();
				// On an error, a toast is shown if items are already displayed, falling back to
				// "无网络" when the message is null; with an empty list the full error view is shown.
				if (office.getErrorCode() != 0){
					if (lists.size() != 0){
						PromptManager.showToast(ProjectOfficeActivity.this, office.getErrorMessage() == null ? "无网络" : office
							.getErrorMessage());
					}else{
						showErrorView(office.getErrorMessage());
					}
				}else{
					// Empty result: a plain load shows the error view with a fixed text, while a
					// pull from the top or bottom only shows a toast.
					if (office.getOffices().size() == 0){
						if (pullDirection == null){
							showErrorView("未查询到相关数据");
						}else{
							if (PULL_FROM_START.equals(pullDirection)){
								PromptManager.showToast(ProjectOfficeActivity.this, "没有最新房源信息了");
							}else if (PULL_FROM_END.equals(pullDirection)){
								PromptManager.showToast(ProjectOfficeActivity.this, "没有更多房源信息了");
							}
						}
					}else{
						// Both branches append to the end; on non-end loads the list was already
						// cleared, so addAll fills it fresh.
						if (PULL_FROM_END.equals(pullDirection)){
							for (Office off : office.getOffices())
							{
								lists.addLast(off);
							}
						}else{
							lists.addAll(office.getOffices());
						}
						// Only a non-empty success moves the paging forward, so a failed or empty
						// pull asks for the same page next time.
						pageNo += 1;
						lastTime = office.getLastTime();
						// The adapter is created on the first non-empty result and bound to lists;
						// later results only need a notify.
						if (adapter == null){
							adapter = new ProjectOfficeAdapter(ProjectOfficeActivity.this, lists, handler);
							listV.setAdapter(adapter);
						}else{
							adapter.notifyDataSetChanged();
						}
					}
				}
				// Always ends the pull indicator and resets pullDirection, whatever the outcome.
				listV.onRefreshComplete();
				pullDirection = null;
			}
		}.executeProxy();
	}

	/**
	 * 按钮的事件处理
	 * 
	 * 
	 */
	private void setListener(){
		// The search panel starts hidden, matching searchFlag being false.
		searchLl.setVisibility(View.GONE);
		searchimg.setOnClickListener(this);
		spinnerDistrict.setOnItemSelectedListener(new OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
				switch (position)
				{
					// Except for the swallowed first callback, picking "all districts" resets hot
					// areas to their placeholder. It re-arms their flag because setAdapter makes
					// that spinner report position 0 again, clears both filters and reloads.
					case 0:
						if (isAutoSelect){
							isAutoSelect = false;
						}else{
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
					// For example, position 2 takes districtListItems.get(2), the second district
					// name, finds its id in db and lists its hot areas. Any hot-area filter is
					// dropped before the reload.
					default:
						isAutoSelectHotArea = true;
						district = districtListItems.get(position);
						int districtId = CityHotareaDao.queryDistrictIdByDistrictName(db, district);
						List<String> list = CityHotareaDao.queryAllhotAreaByDistrictId(db, districtId);
						hotAreaListItems.clear();
						hotAreaListItems.add("全部热点");
						for (String item : list)
						{
							hotAreaListItems.add(item);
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
			public void onNothingSelected(AdapterView<?> parent){}
		});
		spinnerHotArea.setOnItemSelectedListener(new OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
				switch (position)
				{
					// Same scheme as the district spinner, but with no dependent spinner to reset.
					case 0:
						if (isAutoSelectHotArea){
							isAutoSelectHotArea = false;
						}else{
							hotArea = null;
							pageNo = 1;
							getData();
						}
						break;
					default:
						// Last case, so no break is needed.
						hotArea = hotAreaListItems.get(position);
						pageNo = 1;
						getData();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent){
			}
		});
		spinnerPrice.setOnItemSelectedListener(new OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
				switch (position)
				{
					case 0:
						if (isAutoSelectPrice){
							isAutoSelectPrice = false;
						}else{
							price = null;
							pageNo = 1;
							getData();
						}
						break;
					default:
						price = priceListItems.get(position);
						pageNo = 1;
						getData();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent){}
		});
		spinnerSquare.setOnItemSelectedListener(new OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
				switch (position)
				{
					case 0:
						if (isAutoSelectSquare){
							isAutoSelectSquare = false;
						}else{
							square = null;
							pageNo = 1;
							getData();
						}
						break;
					default:
						square = squareListItems.get(position);
						pageNo = 1;
						getData();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent){}
		});

		// The click positions run one ahead of lists, so position - 1 picks the tapped Office and
		// is also passed on as its position.
		listV.setOnItemClickListener(new OnItemClickListener(){
			/**
			 * ListView条目点击事件
			 * 跳转到房源详情页并传值id和position
			 *
			 */
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id){
				Intent intent = new Intent(ProjectOfficeActivity.this, ProjectOfficeDetailActivity.class);
				intent.putExtra("officeId", lists.get(position - 1).getId());
				intent.putExtra("position", position - 1);

				startActivity(intent);
			}
		});
		listV.setOnRefreshListener(new OnRefreshListener<ListView>(){
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView){
				// The current pull mode becomes pullDirection, which getData then uses to pick
				// append or reload.
				Mode currentMode = listV.getCurrentMode();
				pullDirection = currentMode.toString();
				getData();
			}
		});
		searchiv.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
					// A blank keyword only shows a toast. Otherwise the search starts at page 1
					// through requestSearch.
					keyword = searchEt.getText().toString().trim();
				if (StringUtils.isBlank(keyword)){
					PromptManager.showToast(ProjectOfficeActivity.this, "请输入搜索关键字");
				}else{
					// pullDirection is normally null here, since each handled response resets it,
					// so the list is cleared and the loading view shown.
					if (pullDirection == null){
						showLoadingView();
						lists.clear();
						if (adapter != null){
							adapter.notifyDataSetChanged();
						}
					}
					pageNo = 1;
					new MyHttpTask<Object>(ProjectOfficeActivity.this){
						@Override
						protected Object doInBackground(Object... params){
							requestSearch(keyword);
							return null;
						}

						@Override
						protected void onPostExecute(Object result){
							closeLoadingView();
							if (office.getErrorCode() != 0){
								if (lists.size() != 0){
									PromptManager.showToast(ProjectOfficeActivity.this, office.getErrorMessage() == null ? "无网络" : office
										.getErrorMessage());
								}else{
									showErrorView(office.getErrorMessage());
								}
							}else{
								// Unlike getData, an empty plain search shows office's own error
								// message in the error view.
								if (office.getOffices().size() == 0){
									if (pullDirection == null){
										lists.clear();
										showErrorView(office.getErrorMessage());
									}else{
										if (PULL_FROM_START.equals(pullDirection)){
											PromptManager.showToast(ProjectOfficeActivity.this, "没有最新房源信息了");
										}else if (PULL_FROM_END.equals(pullDirection)){
											PromptManager.showToast(ProjectOfficeActivity.this, "没有更多房源信息了");
										}
									}
								}else{
									if (PULL_FROM_END.equals(pullDirection)){
										for (Office off : office.getOffices())
										{
											lists.addLast(off);
										}
									}else{
										// A non-append result replaces the list and sets pageNo to
										// 1, which the next step makes 2.
										lists.clear();
										lists.addAll(office.getOffices());
										pageNo = 1;
									}
									pageNo += 1;
									lastTime = office.getLastTime();
									if (adapter == null){
										adapter = new ProjectOfficeAdapter(ProjectOfficeActivity.this, lists, handler);
										listV.setAdapter(adapter);
									}else{
										adapter.notifyDataSetChanged();
									}
								}
							}
							listV.onRefreshComplete();
							pullDirection = null;
						}
					}.executeProxy();
				}
			}
		});
		// Reloads with the current filters; pullDirection is null, so this is a full reload from
		// page 1.
		freshListTv.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				getData();
			}
		});
	}

	/**
	 * Builds its own map with lastTime always null, so a search starts from pageNo, which the search
	 * button resets to 1, and does not continue from the last response.
	 */
	private void requestSearch(String keyword){
		Map<String,String> requestDataMap = new HashMap<String,String>();
		requestDataMap.put("userId", userId);
		requestDataMap.put("city", city);
		requestDataMap.put("district", district);
		requestDataMap.put("hotArea", hotArea);
		requestDataMap.put("from", from);
		requestDataMap.put("price", price);
		requestDataMap.put("square", square);
		requestDataMap.put("pageNo", Integer.toString(pageNo));
		requestDataMap.put("perPageCount", perPageCount);
		requestDataMap.put("keyword", keyword);
		requestDataMap.put("lastTime", null);

		office.search(requestDataMap,this);
	}

	/**
	 * 返回按钮事件 结束当前页面
	 * 
	 * @param view
	 */
	public void back(View view){
		// While the search panel is visible, back closes it and clears its text instead of leaving
		// the screen.
		if (searchLl.isShown()){
			searchLl.setVisibility(View.GONE);
			searchEt.setText("");
			searchFlag = false;
		}else if (!searchLl.isShown()){
			finish();
		}
	}

	/**
	 * 显示数据加载中
	 * 
	 * 
	 */
	public void showLoadingView(){
		error_tip.setVisibility(View.GONE);
		yf_loading.setVisibility(View.VISIBLE);
		// The rotation animation is loaded each time and started on loading_img.
		Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_center);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		if (operatingAnim != null){
			loading_img.startAnimation(operatingAnim);
		}
	}

	/**
	 * 关闭数据加载效果
	 * 
	 * 
	 */
	public void closeLoadingView(){
		// Also makes the list visible and hides the error view, undoing showErrorView.
		loading_img.clearAnimation();
		yf_loading.setVisibility(View.GONE);
		listV.setVisibility(View.VISIBLE);
		error_tip.setVisibility(View.GONE);
	}

	/**
	 * 显示网络加载失败错误页面
	 * 
	 * 
	 */
	public void showErrorView(String errorWold){
		// Hides the list, so only the error text is on screen.
		loading_img.clearAnimation();
		error_tip.setVisibility(View.VISIBLE);
		error_tip_word.setText(errorWold);
		listV.setVisibility(View.GONE);
		yf_loading.setVisibility(View.GONE);
	}

	@Override
	protected void onResume(){
		// Restores the saved scroll position before the base class resumes.
		listV.setSelection(location);
		super.onResume();
	}

	@Override
	protected void onDestroy(){
		// The check keeps a newer instance from being cleared.
		if (activity == this){
			activity = null;
		}
		if (db != null){
			db.close();
		}
		super.onDestroy();
	}

	public int getPageNo(){
		return pageNo;
	}

	/**
	 * Returns the stored value, so a caller can set and read in one call.
	 */
	public int setPageNo(int pageNo){
		this.pageNo = pageNo;
		return this.pageNo;
	}

	public String getLastTime(){
		return lastTime;
	}

	public String setLastTime(String lastTime){
		this.lastTime = lastTime;
		return this.lastTime;
	}

	public String getPerpagecount(){
		return perPageCount;
	}

	public String getDistrict(){
		return district;
	}

	public String getHotarea(){
		return hotArea;
	}

	public String getPrice(){
		return price;
	}

	public String getSquare(){
		return square;
	}

	public String getFrom(){
		return from;
	}

	public String getCity(){
		return city;
	}

	public LinkedList<Office> getLists(){
		return lists;
	}

	public int getLocation(){
		return location;
	}

	public void setLocation(int location){
		this.location = location;
	}

	public ProjectOfficeAdapter getAdapter(){
		return adapter;
	}

	public String getKeyword(){
		return keyword;
	}

	public void setKeyword(String keyword){
		this.keyword = keyword;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// With the search panel open, the back key only hides it and clears the keyword, with no
		// reload, and returns false. Otherwise it finishes the activity and returns true.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			if (searchLl.isShown()){// 隐藏搜索布局
				displaySearch();
				return false;
			}else if (!searchLl.isShown()){
				finish();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}


	@Override
	public void onClick(View v){
		switch (v.getId())
		{
			case R.id.yf_webresource_search_img:
				// searchFlag switches the search icon between opening and closing the panel.
				if (!searchFlag){
					showSearch();
				}else{
					displaySearch();
				}
				break;
		}
	}

	/**
	 * Hides the panel, clears the text and keyword and resets searchFlag; the list is not
	 * reloaded.
	 */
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
	public void finish(){
		// Removes this activity from the registry it joined through addActivity in onCreate.
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}
}
