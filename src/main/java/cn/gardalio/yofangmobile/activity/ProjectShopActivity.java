/*
 * Shows a paged list of shops for the login city, narrowed by district, hot area, price and area
 * spinners and an optional keyword. onCreate reads the city, binds views, fills the spinners from
 * a local read-only SQLite file and string arrays, starts the first load and only then attaches
 * listeners. Each filter change, pull, search or refresh tap goes through getData, which sends the
 * current filter fields to ShopEngineImpl.search on a background task and merges the engine's
 * shops into the one shared list in onPostExecute. Paging state (pageNo, lastTime) and the filters
 * are public through accessors and the static activity field.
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

import cn.gardalio.server.model.Shop;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.adapter.ProjectShopAdapter;
import cn.gardalio.yofangmobile.adapter.SearchAutoCompleteAdapter;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.db.dao.CityHotareaDao;
import cn.gardalio.yofangmobile.engine.ShopEngineImpl;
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

/** 商铺 */
public class ProjectShopActivity extends Activity implements OnClickListener {

	/**
	 * Compared against the name of the list's current pull Mode, which onRefresh stores in
	 * pullDirection.
	 */
	public static final String PULL_FROM_START = "PULL_FROM_START";
	public static final String PULL_FROM_END = "PULL_FROM_END";

	/**
	 * Set to the most recently created instance in onCreate so other classes can reach this
	 * screen's list and paging state.
	 */
	public static ProjectShopActivity activity;

	private PullToRefreshListView listV;
	private ImageView loading_img;
	private LinearLayout error_tip;
	private TextView error_tip_word;
	private LinearLayout yf_loading;
	private Spinner spinnerDistrict;
	private Spinner spinnerHotArea;
	private Spinner spinnerPrice;
	private Spinner spinnerSquare;
	private ArrayAdapter<String> adapterDistrict;
	private ArrayAdapter<String> adapterHotArea;
	private ArrayAdapter<String> adapterPrice;
	private ArrayAdapter<String> adapterSquare;
	private LinearLayout searchLl;
	private ImageView searchimg;
	private AutoCompleteTextView searchEt;
	private ImageView searchiv;
	private TextView freshListTv;
	private ProjectShopAdapter adapter;

	private ShopEngineImpl impl = new ShopEngineImpl();
	/**
	 * The single list instance handed to the adapter; it is cleared and appended in place, never
	 * replaced, so notifyDataSetChanged is enough to refresh the view.
	 */
	private LinkedList<Shop> lists = new LinkedList<Shop>();
	private List<String> districtListItems = new ArrayList<String>();
	private List<String>  hotAreaListItems = new ArrayList<String>();

	private List<String> priceListItems = new ArrayList<String>();
	private List<String> squareListItems = new ArrayList<String>();
	private Handler handler = new Handler();
	private SQLiteDatabase db;

	/**
	 * Starts at 1, is reset to 1 on every load except load-more, and goes up by one after each
	 * non-empty page.
	 */
	private int pageNo = 1;
	/**
	 * Cursor from the engine's last page, sent only with load-more requests.
	 */
	private String lastTime = null;
	public final String perPageCount = "10";

	/**
	 * A null filter is sent as a null map value, meaning no restriction on that field.
	 */
	private String city = null;
	private String district = null;
	private String hotArea = null;
	/**
	 * Always sent as "1"; nothing on this screen changes it.
	 */
	private String from = "1";
	private String price = null;
	private String square = null;

	/**
	 * Each flag swallows the position-0 callback a spinner fires when its adapter is set, so setup
	 * does not trigger a second load on top of the one onCreate starts.
	 */
	private boolean isAutoSelect = true;
	private boolean isAutoSelectHotArea = true;
	private boolean isAutoSelectPrice = true;
	private boolean isAutoSelectSquare = true;
	/**
	 * Null means a filter or search load, which uses the full-screen loader; otherwise it holds a
	 * pull Mode name.
	 */
	private String pullDirection = null;
	/**
	 * Scroll position restored in onResume; only changed through setLocation.
	 */
	private int location = 0;
	private boolean searchFlag = false;
	/**
	 * Read once when the activity object is constructed.
	 */
	private final String userId = MainApplication.getInstance().getUserName();
	private String keyword = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_project_ershoufang);
		MainApplication.getInstance().addActivity(this);
		activity = this;

		// Order matters: initView needs city for the autocomplete adapter, and listeners are
		// attached last so the initial load is not issued by them.
		getLoginCity();
		initView();
		setSpinner();
		getData();
		setListener();

	}

	private void getLoginCity() {
		this.city = CommonUtils.appCity(getBaseContext());
	}

	private void initView() {
		TextView titleTv = (TextView) findViewById(R.id.yf_project_ershoufang_title);
		titleTv.setText("商铺");
		listV = (PullToRefreshListView) findViewById(R.id.yf_project_ershoufang_listView);
		error_tip = (LinearLayout) findViewById(R.id.error_tip);
		error_tip_word = (TextView) findViewById(R.id.error_tip_word);
		yf_loading = (LinearLayout) findViewById(R.id.yf_loading);
		loading_img = (ImageView) findViewById(R.id.loading_img);

		searchimg = (ImageView) findViewById(R.id.yf_webresource_search_img);
		searchLl = (LinearLayout) findViewById(R.id.yf_webresource_search_ll);
		searchEt = (AutoCompleteTextView) findViewById(R.id.yf_project_ershoufang_search_input_et);
		// Starts with no cursor; the adapter is given the city, and a threshold of 1 lets
		// suggestions appear after one typed character.
		SearchAutoCompleteAdapter cursorAdapter = new SearchAutoCompleteAdapter(ProjectShopActivity.this, R.layout.yf_autocomplete_item, null, "NAME", R.id.yf_email_item_tv, city);
		searchEt.setDropDownBackgroundResource(R.drawable.yf_dropdown_bg);
		searchEt.setThreshold(1);
		searchEt.setAdapter(cursorAdapter);

		searchiv = (ImageView) findViewById(R.id.yf_webresource_search_confirm_iv);
		freshListTv = (TextView) findViewById(R.id.yf_freshlist_tv);
		spinnerDistrict = (Spinner) findViewById(R.id.yf_project_spinner_1);
		spinnerHotArea = (Spinner) findViewById(R.id.yf_project_spinner_2);
		spinnerPrice = (Spinner) findViewById(R.id.yf_project_spinner_3);
		spinnerSquare = (Spinner) findViewById(R.id.yf_project_spinner_4);

	}

	private void setSpinner() {
		// Stays open after setup because the district listener queries hot areas from it;
		// onDestroy closes it.
		db = SQLiteDatabase.openDatabase(getFilesDir() + "/sqlite-init.db", null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		int cityId = CityHotareaDao.queryCityIdByCityName(db, this.city);

			/* 初始化区域spinner */
		districtListItems.add("全部城区");
		List<String> list = CityHotareaDao.queryAllDistrictByCityId(db, cityId);
		// If the city has no districts, the spinner holds only the "all" entry at index 0, which
		// the listener treats as no district.
		if (list.size() != 0) {
			for (String district : list) {
				districtListItems.add(district);
			}
		}
		adapterDistrict = new ArrayAdapter<String>(this, R.layout.yf_myspinner_item, districtListItems);
		adapterDistrict.setDropDownViewResource(R.layout.alertdialog_sel_item);
		spinnerDistrict.setAdapter(adapterDistrict);

		// Hot areas start with just the "all" entry and are filled once a district is chosen.
		hotAreaListItems.add("全部热点");
		adapterHotArea = new ArrayAdapter<String>(this, R.layout.yf_myspinner_item, hotAreaListItems);
		adapterHotArea.setDropDownViewResource(R.layout.alertdialog_sel_item);
		spinnerHotArea.setAdapter(adapterHotArea);

		adapterDistrict.notifyDataSetChanged();

		// Position 0 of this array and the area array is treated as no filter by the listeners;
		// other entries are sent to the server as their display text.
		String[] priceArr = getResources().getStringArray(R.array.spinner_saleprice);
		for (int i = 0; i < priceArr.length; i++) {
			priceListItems.add(priceArr[i]);
		}
		adapterPrice = new ArrayAdapter<String>(this, R.layout.yf_myspinner_item, priceListItems);
		adapterPrice.setDropDownViewResource(R.layout.alertdialog_sel_item);
		spinnerPrice.setAdapter(adapterPrice);

		String[] squareArr = getResources().getStringArray(R.array.spinner_square);
		for (int i = 0; i < squareArr.length; i++) {
			squareListItems.add(squareArr[i]);
		}
		adapterSquare = new ArrayAdapter<String>(this, R.layout.yf_myspinner_item, squareListItems);
		adapterSquare.setDropDownViewResource(R.layout.alertdialog_sel_item);
		spinnerSquare.setAdapter(adapterSquare);
	}

	private void getData() {
		// An empty keyword hides the search bar, and displaySearch sets keyword to null, so the
		// request carries null rather than "".
		this.keyword = searchEt.getText().toString().trim();
		if(StringUtils.isEmpty(keyword)){
			displaySearch();
		}
		// Any load other than load-more starts over: for example, a district change after three
		// pages resets pageNo from 4 to 1 and empties the list before the request.
		if (!PULL_FROM_END.equals(pullDirection)) {
			pageNo = 1;
			lists.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
		// Pull loads keep the pull header as their progress indicator instead of the full-screen
		// loader.
		if (pullDirection == null) {
			showLoadingView();
		} else {
			closeLoadingView();
		}
		new MyHttpTask<Object>(this) {

			@Override
			protected Object doInBackground(Object... params) {
				// Runs on the background thread and reads the filter fields as they are at that
				// moment.
				Map<String, String> requestDataMap = new HashMap<String, String>();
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
				if (PULL_FROM_END.equals(pullDirection)) {
					requestDataMap.put("lastTime", lastTime);
				}
				// Results and errors are not returned; they stay in impl, which the callback reads
				// through getErrorCode, getShops and getLastTime.
				impl.search(requestDataMap, ProjectShopActivity.this);

				return null;
			}

			@Override
			protected void onPostExecute(Object result) {

				closeLoadingView();

				// Errors keep rows already shown and use a toast; with an empty list they replace
				// it with the error view. A null message falls back to the no-network text.
				if (impl.getErrorCode() != 0) {
					if (lists.size() != 0) {
						PromptManager.showToast(ProjectShopActivity.this, impl.getErrorMessage() == null ? "无网络" : impl.getErrorMessage());
					} else {
						showErrorView(impl.getErrorMessage() == null ? "无网络" : impl.getErrorMessage());
					}
				} else if (impl.getShops().size() == 0) {
					// An empty page keeps the current list: a first or filter load shows the
					// no-data view, while pull directions show a toast.
					if (pullDirection == null) {
						showErrorView("未查询到相关数据");
					} else if (PULL_FROM_START.equals(pullDirection)) {
						PromptManager.showToast(ProjectShopActivity.this, "没有最新房源信息了");
					} else if (PULL_FROM_END.equals(pullDirection)) {
						PromptManager.showToast(ProjectShopActivity.this, "没有更多房源信息了");
					}
				} else {
					// Example: page 1 returns 10 shops and pageNo becomes 2; the next load-more
					// sends pageNo 2 plus lastTime and appends its shops after the first 10.
					if (PULL_FROM_END.equals(pullDirection)) {
						for (Shop shop : impl.getShops()) {
							lists.addLast(shop);
						}
					} else {
						lists.addAll(impl.getShops());
					}
					pageNo++;
					lastTime = impl.getLastTime();
					// The adapter is created only after the first non-empty result, which is why
					// earlier code checks it for null.
					if (adapter == null) {
						adapter = new ProjectShopAdapter(ProjectShopActivity.this,lists,handler);
						listV.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
				}
				// Runs on every outcome, so the pull header always stops and the next filter load
				// uses the full-screen loader again.
				listV.onRefreshComplete();
				pullDirection = null;

			}
		}.executeProxy();
	}

	private void setListener() {
		// The search bar starts hidden; searchFlag is false to match.
		searchLl.setVisibility(View.GONE);
		searchimg.setOnClickListener(this);

		spinnerDistrict.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0:
					// Choosing "all" after startup clears both district and hot area, resets the
					// hot area list to its "all" entry and reloads.
					if (!isAutoSelect) {
						isAutoSelectHotArea = true;
						hotAreaListItems.clear();
						hotAreaListItems.add("全部热点");
						spinnerHotArea.setAdapter(adapterHotArea);
						adapterHotArea.notifyDataSetChanged();
						district = null;
						hotArea = null;
						getData();
					} else {
						isAutoSelect = false;
					}
					break;
				default:
					// Setting the flag first swallows the position-0 callback that re-setting the
					// hot area adapter causes, so only the getData below loads.
					isAutoSelectHotArea = true;
					district = districtListItems.get(position);
					// The district name picked in the spinner is looked up in the local database
					// to find its hot areas.
					int districtId = CityHotareaDao.queryDistrictIdByDistrictName(db, district);
					List<String> list = CityHotareaDao.queryAllhotAreaByDistrictId(db, districtId);
					hotAreaListItems.clear();
					hotAreaListItems.add("全部热点");
					for (String area : list) {
						hotAreaListItems.add(area);
					}
					spinnerHotArea.setAdapter(adapterHotArea);
					adapterHotArea.notifyDataSetChanged();
					hotArea = null;
					getData();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		spinnerHotArea.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0:
					if (!isAutoSelectHotArea) {
						hotArea = null;
						getData();
					} else {
						isAutoSelectHotArea = false;
					}
					break;
				default:
					// The hot area's display name is sent as the filter value.
					hotArea = hotAreaListItems.get(position);
					getData();
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		spinnerPrice.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0:
					if (!isAutoSelectPrice) {
						price = null;
						getData();
					} else {
						isAutoSelectPrice = false;
					}
					break;
				default:
					price = priceListItems.get(position);
					getData();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		spinnerSquare.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0:
					if (!isAutoSelectSquare) {
						square = null;
						getData();
					} else {
						isAutoSelectSquare = false;
					}
					break;
				default:
					square = squareListItems.get(position);
					getData();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		listV.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Intent intent = new Intent(ProjectShopActivity.this, ProjectShopDetailActivity.class);
				// Click positions count the pull list's header row, so one is subtracted to index
				// lists; position 1 is the first shop.
				intent.putExtra("shopId", lists.get(position - 1).getId());
				intent.putExtra("position", position - 1);
				startActivity(intent);
			}

		});

		listV.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				Mode currentMode = listV.getCurrentMode();
				// The Mode name selects load-more or reload behaviour in getData.
				pullDirection = currentMode.toString();
				getData();
			}
		});

		searchiv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The search button and the refresh text both reload with whatever keyword is in
				// the input.
				getData();
			}
		});

		freshListTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getData();
			}
		});
	}

	/**
	 * While the search bar is open, back hides it and clears the keyword; otherwise it closes the
	 * screen.
	 */
	public void back(View view) {
		if (searchLl.isShown()) {
			displaySearch();
		} else if (!searchLl.isShown()) {
			this.finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key follows the same rule as back and is always consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (searchLl.isShown()) {
				displaySearch();
			} else if (!searchLl.isShown()) {
				this.finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Hides the error panel and spins loading_img until closeLoadingView or showErrorView clears
	 * the animation.
	 */
	public void showLoadingView() {
		error_tip.setVisibility(View.GONE);
		yf_loading.setVisibility(View.VISIBLE);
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
		listV.setVisibility(View.VISIBLE);
		error_tip.setVisibility(View.GONE);
	}

	/**
	 * Hides the list entirely, so the message is the only content shown.
	 */
	public void showErrorView(String errorWold) {
		loading_img.clearAnimation();
		error_tip.setVisibility(View.VISIBLE);
		error_tip_word.setText(errorWold);
		listV.setVisibility(View.GONE);
		yf_loading.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		// Restores the scroll position set through setLocation each time the screen returns to the
		// foreground.
		listV.setSelection(location);
		super.onResume();
		return;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

			case R.id.yf_webresource_search_img:
				// The search icon toggles the search bar; closing it also clears the typed
				// keyword.
				if(searchFlag==false){
					showSearch();
				}else{
					displaySearch();
				}
				break;
				
			default:
				break;
		}
	}

	public int getPageNo() {
		return pageNo;
	}

	/**
	 * Returns the value just assigned.
	 */
	public int setPageNo(int pageNo) {
		return this.pageNo = pageNo;
	}

	public String getLastTime() {
		return lastTime;
	}

	public String setLastTime(String lastTime) {
		return this.lastTime = lastTime;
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

	public String getSquare() {
		return square;
	}

	public String getFrom() {
		return from;
	}

	public String getCity() {
		return city;
	}

	public LinkedList<Shop> getLists() {
		return lists;
	}

	public int getLocation() {
		return location;
	}

	public void setLocation(int location) {
		this.location = location;
	}

	public ProjectShopAdapter getAdapter() {
		return adapter;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	/**
	 * Clears the input and sets keyword to null, but does not reload; the current list stays until
	 * the next getData.
	 */
	private void displaySearch() {
		searchLl.setVisibility(View.GONE);
		searchEt.setText("");
		this.keyword = null;
		searchFlag = false;
	}

	private void showSearch() {
		searchLl.setVisibility(View.VISIBLE);
		searchFlag = true;
	}

	@Override
	public void finish() {
		// Removes this screen from the application's activity registry, which onCreate added it
		// to.
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// db is null only if setSpinner never opened it.
		if (db != null) {
			db.close();
		}
		super.onDestroy();
	}
	
	
}
