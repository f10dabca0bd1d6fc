/*
 * Shows a filterable, pull-to-refresh list of cooperation listings for the user's city. onCreate
 * resolves the city and its districts from a local SQLite database, builds four filter spinners
 * and starts the first query. Each spinner change, search confirm, pull gesture or refresh tap
 * creates a new QueryCooperations task. The task reads shared fields (selected filters, keyword,
 * refresh/more flags and time cursors) and sends them through MapEngine. onPostExecute then
 * replaces or extends cooperationList and resets the pull state, while the loading, error and list
 * views are switched by three helper methods.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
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

import cn.gardalio.server.model.Cooperation;
import cn.gardalio.server.model.Page;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.adapter.CooperationItemAdapter;
import cn.gardalio.yofangmobile.adapter.SearchAutoCompleteAdapter;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.db.dao.CityHotareaDao;
import cn.gardalio.yofangmobile.engine.MapEngine;
import cn.gardalio.yofangmobile.engine.MapEngineImpl;
import cn.gardalio.yofangmobile.utils.CommonUtils;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.utils.PromptManager;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/*
 * 合作房源
 */
public class CooperationActivity208 extends Activity implements OnClickListener {

	private LinearLayout searchLl;
	private AutoCompleteTextView searchEt;
	private ImageView searchImg;
	private ImageView searchIv;
	private ImageView mapIv;
	private String userCity;
	/**
	 * Read once when the activity object is constructed and sent as "userId" with every query.
	 */
	private final String userId = MainApplication.getInstance().getUserName();
	/**
	 * Set by getData from the pull direction, read by doInBackground to decide whether refreshTime
	 * or moreTime is sent, and cleared again in onPostExecute.
	 */
	private boolean isRfresh = false;
	private boolean isMore = false;
	private CooperationItemAdapter cooperationItemAdapter;
	private ImageView loading_img;
	private LinearLayout yf_loading;
	private LinearLayout error_tip;
	/**
	 * Cursors copied from the last non-empty Page in onPostExecute; the next pull-down sends
	 * refreshTime and the next pull-up sends moreTime.
	 */
	private String refreshTime;
	private String moreTime;
	private ArrayAdapter<String> businessAdapter;
	private ArrayAdapter<String> priceAdapter;
	private ArrayAdapter<String> squareAdapter;
	// price options offered for each business type
	static Map<String, String[]> priceMap = new HashMap<String, String[]>();
	/**
	 * Index 0 is always "全部城区", followed by the districts read from the database; it falls back to
	 * that single entry when the city can't be resolved.
	 */
	private String[] districtStringArray;
	private PullToRefreshListView productListPrlv;
	/**
	 * String form of the pull Mode, or null for queries not started by a pull; getData and
	 * onPostExecute branch on it.
	 */
	private String pullDirection;
	private ArrayAdapter<String> districtAdapter;
	private String selectDistrict;
	private String[] businessStringArray;
	private Spinner businessSpiner;
	private Spinner districtSpiner;
	private Spinner priceSpinner;
	private String[] priceStringArray;
	private String[] squareStringArray;
	private Spinner squareSpinner;
	private TextView error_tip_word;
	/**
	 * Setting an adapter makes a Spinner report position 0 once; these flags swallow that first
	 * callback so only the explicit getData in onCreate queries at startup.
	 */
	private boolean isFirstDistrictSelected = true;
	private boolean isFirstBusinessSelected = true;
	private boolean isFirstPriceSelected = true;
	private boolean isFirstSquareSelected = true;
	private final int REQUEST_COOPERATIONACTIVITY_FLAG = 100;
	private String selectBusinessType;
	private String selectPrice;
	private String selectSquare;
	private TextView freshListTv;
	/**
	 * The same list object is handed to CooperationItemAdapter and mutated in place, so
	 * notifyDataSetChanged sees new items; item clicks also index into it.
	 */
	private List<Cooperation> cooperationList = new ArrayList<Cooperation>();
	private List<Cooperation> tempcooperationList = new ArrayList<Cooperation>();
	/**
	 * Tracks whether the search bar is open; only showSearch sets it and only displaySearch clears
	 * it.
	 */
	private boolean searchFlag = false;
	/**
	 * Captured from the search box each time a QueryCooperations is constructed.
	 */
	private String keyword = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_map_listview);
		MainApplication.getInstance().addActivity(this);
		// Strips "市" so the name matches the database, e.g. "XX市" becomes "XX".
		userCity = CommonUtils.appCity(getBaseContext());
		if (userCity != null) {
			userCity = userCity.replaceAll("市", "");
			SQLiteDatabase db = SQLiteDatabase.openDatabase(getFilesDir()
					+ "/sqlite-init.db", null, SQLiteDatabase.OPEN_READONLY
					| SQLiteDatabase.NO_LOCALIZED_COLLATORS);

			// The map is keyed by city id; the first key is used and userCity is replaced by the
			// name stored for it.
			Map<String, String> cityMap = CityHotareaDao.queryIdByCity(db,
					userCity);
			if (null != cityMap && !cityMap.isEmpty()) {
				String cityId = cityMap.keySet().iterator().next();
				userCity = cityMap.get(cityId);
				String[] tempArray = CityHotareaDao
						.queryDistrictByCityId(db, cityId);
				// Shifts the districts one place right so the "all" entry sits at position 0;
				// three districts give a four-entry array.
				districtStringArray = new String[tempArray.length + 1];
				districtStringArray[0] = "全部城区";
				for (int i = 1; i <= tempArray.length; i++) {
					districtStringArray[i] = tempArray[i - 1];

				}
			}
			db.close();
		}

		// initView must come before setListener, which attaches listeners to the views it finds,
		// and both come after the city lookup because the autocomplete adapter is built with
		// userCity.
		initView();
		setListener();
		// Reached when no city is known or the database has no match for it.
		if (districtStringArray == null) {
			districtStringArray = new String[] { "全部城区" };
		}
		districtAdapter = new ArrayAdapter<String>(getBaseContext(),
				R.layout.yf_myspinner_item, districtStringArray);
		districtAdapter.setDropDownViewResource(R.layout.alertdialog_sel_item);
		districtSpiner.setAdapter(districtAdapter);
		districtAdapter.notifyDataSetChanged();
		// pullDirection is still null here, so the full-screen loading view is shown.
		getData();
	}

	private void initView() {

		productListPrlv = (PullToRefreshListView) findViewById(R.id.map_listview);
		districtSpiner = (Spinner) findViewById(R.id.districtSpiner);
		businessSpiner = (Spinner) findViewById(R.id.businessSpinner);
		priceSpinner = (Spinner) findViewById(R.id.priceSpinner);
		squareSpinner = (Spinner) findViewById(R.id.squareSpinner);

		// Each array keeps its "all" entry at index 0, the position the first-selection flags
		// ignore.
		businessStringArray = new String[] { "全部业务", "住宅", "写字楼", "商铺", "其他" };
		businessAdapter = new ArrayAdapter<String>(getBaseContext(),
				R.layout.yf_myspinner_item, businessStringArray);
		businessAdapter.setDropDownViewResource(R.layout.alertdialog_sel_item);
		businessSpiner.setAdapter(businessAdapter);

		// Only the initial price list; choosing a business type replaces it with an entry from
		// priceMap.
		priceStringArray = new String[] { "全部价格", "60万以下", "60-80万", "80-100万",
				"100-150万", "150-200万", "200-300万", "300-500万", "500-1000万",
				"1000万以上 " };
		priceAdapter = new ArrayAdapter<String>(getBaseContext(),
				R.layout.yf_myspinner_item, priceStringArray);
		priceAdapter.setDropDownViewResource(R.layout.alertdialog_sel_item);
		priceSpinner.setAdapter(priceAdapter);

		squareStringArray = new String[] { "全部面积", "50㎡以下", "50-70㎡", "70-90㎡",
				"90-110㎡", "110-130㎡", "130-150㎡", "150-200㎡", "200-300㎡",
				"300-500㎡", "500㎡以上" };
		squareAdapter = new ArrayAdapter<String>(getBaseContext(),
				R.layout.yf_myspinner_item, squareStringArray);
		squareAdapter.setDropDownViewResource(R.layout.alertdialog_sel_item);
		squareSpinner.setAdapter(squareAdapter);

		searchIv = (ImageView) findViewById(R.id.yf_cooperation_search_iv);

		searchLl = (LinearLayout) findViewById(R.id.yf_map_listview_search_ll);
		searchEt = (AutoCompleteTextView) findViewById(R.id.yf_map_listview_search_input_et);
		searchImg = (ImageView) findViewById(R.id.yf_map_listview_search_confirm_iv);
		mapIv = (ImageView) findViewById(R.id.yf_cooperation_map_iv);
		// Suggestions are filtered by userCity, and a threshold of 1 shows them after one typed
		// character.
		SearchAutoCompleteAdapter cursorAdapter = new SearchAutoCompleteAdapter(
				this, R.layout.yf_autocomplete_item, null, "NAME",
				R.id.yf_email_item_tv, userCity);
		searchEt.setDropDownBackgroundResource(R.drawable.yf_dropdown_bg);
		searchEt.setThreshold(1);
		searchEt.setAdapter(cursorAdapter);
		error_tip = (LinearLayout) findViewById(R.id.error_tip);
		error_tip_word = (TextView) findViewById(R.id.error_tip_word);
		yf_loading = (LinearLayout) findViewById(R.id.yf_loading);
		loading_img = (ImageView) findViewById(R.id.loading_img);
		freshListTv = (TextView) findViewById(R.id.yf_freshlist_tv);

	}

	private void setListener() {

		// Starts hidden to agree with searchFlag being false.
		searchLl.setVisibility(View.GONE);
		searchIv.setOnClickListener(this);
		mapIv.setOnClickListener(this);
		districtSpiner
				.setOnItemSelectedListener(new DistrictSpinnerOnItemSelectedListener());
		businessSpiner
				.setOnItemSelectedListener(new BusinessSpinnerOnItemSelectedListener());

		priceSpinner
				.setOnItemSelectedListener(new PriceSpinnerOnItemSelectedListener());
		squareSpinner
				.setOnItemSelectedListener(new SquareSpinnerOnItemSelectedListener());
		productListPrlv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getBaseContext(),
						CooperationInfoActivity208.class);
				// the pull-to-refresh header occupies position 0
				intent.putExtra(
						"cooperationHouseId",
						cooperationList.get(position - 1)
								.getId());
				startActivity(intent);
			}
		});

		productListPrlv
				.setOnRefreshListener(new OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						Mode currentMode = productListPrlv.getCurrentMode();
						// Stored so getData can tell a pull-down from a pull-up.
						pullDirection = currentMode.toString();
						getData();
					}

				});

		searchImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Bypasses getData, so the pull flags are left as they are; the task constructor
				// picks up the typed keyword.
				showLoadingView();
				new QueryCooperations().executeProxy();
			}
		});
		freshListTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// pullDirection is null here, so this retry shows the full loading view.
				getData();

			}
		});
	}

	private void getData() {
		// A plain query hides the list behind the loading view; a pull keeps the list visible and
		// relies on the pull indicator.
		if (pullDirection == null) {
			showLoadingView();
		} else {
			closeLoadingView();
		}
		// PULL_FROM_START makes doInBackground send refreshTime and PULL_FROM_END makes it send
		// moreTime; any other value leaves both flags unchanged.
		if ("PULL_FROM_START".equals(pullDirection)) {
			isRfresh = true;
			isMore = false;
		}
		if ("PULL_FROM_END".equals(pullDirection)) {
			isRfresh = false;
			isMore = true;
		}

		new QueryCooperations().executeProxy();

	}

	/**
	 * Back first closes an open search bar and finishes the activity only when the bar is hidden.
	 */
	public void back(View v) {
		if (searchLl.isShown()) {
			displaySearch();
		} else if (!searchLl.isShown()) {
			this.finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false after closing the search bar and true after finishing; keys other than
		// back go to the superclass.
		boolean isBack = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (searchLl.isShown()) {
				displaySearch();
				isBack = false;
			} else if (!searchLl.isShown()) {
				this.finish();
			}
			return isBack;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Hides the error tip and the list, then spins loading_img with a linear rotation.
	 */
	public void showLoadingView() {
		error_tip.setVisibility(View.GONE);
		productListPrlv.setVisibility(View.GONE);
		yf_loading.setVisibility(View.VISIBLE);
		Animation operatingAnim = AnimationUtils.loadAnimation(this,
				R.anim.rotate_center);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		if (operatingAnim != null) {
			loading_img.startAnimation(operatingAnim);
		}
	}

	/**
	 * Stops the spinner and shows the list again.
	 */
	public void closeLoadingView() {

		loading_img.clearAnimation();
		yf_loading.setVisibility(View.GONE);
		error_tip.setVisibility(View.GONE);
		productListPrlv.setVisibility(View.VISIBLE);
	}

	/**
	 * Replaces both the list and the spinner with the given message.
	 */
	public void showErrorView(String errorWold) {
		loading_img.clearAnimation();
		error_tip.setVisibility(View.VISIBLE);
		error_tip_word.setText(errorWold);
		productListPrlv.setVisibility(View.GONE);
		yf_loading.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The search icon toggles the bar according to searchFlag.
		case R.id.yf_cooperation_search_iv:
			if (!searchFlag) {
				showSearch();
			} else {
				displaySearch();
			}
			break;

		case R.id.yf_cooperation_map_iv:
			Intent intent = new Intent(getBaseContext(), MapSearchActivity.class);
			startActivity(intent);

			break;
		}
	}

	/**
	 * Clearing the text and keyword means the next query sends an empty keyword.
	 */
	private void displaySearch() {
		searchLl.setVisibility(View.GONE);
		searchEt.setText("");
		keyword = null;
		searchFlag = false;
	}

	private void showSearch() {
		searchLl.setVisibility(View.VISIBLE);
		searchFlag = true;
	}

	/**
	 * Both back paths reach this override, so the activity is always removed from the
	 * application's registry before it closes.
	 */
	@Override
	public void finish() {
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}

	private class DistrictSpinnerOnItemSelectedListener implements
			OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// Skips only the automatic first selection; a later user choice of position 0 still
			// queries.
			if (position == 0 && isFirstDistrictSelected) {
				isFirstDistrictSelected = false;
			} else {
				TextView tv = (TextView) view;
				if (tv != null && tv.getText() != null) {
					// The selected text is matched against the districts and sent as-is, so "全部城区"
					// is sent literally rather than as an empty string.
					for (String temp : districtStringArray) {
						if (temp.equals(tv.getText().toString())) {
							selectDistrict = temp;
							showLoadingView();
							new QueryCooperations().executeProxy();
						}
					}

					Log.d("districtSpinner Item Value", "" + tv.getText());
				}
			}

		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}
	}

	private class BusinessSpinnerOnItemSelectedListener implements
			OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			if (position == 0 && isFirstBusinessSelected) {

				isFirstBusinessSelected = false;
			} else {
				// Replacing the price adapter below makes the price spinner report position 0
				// again, so the flag is re-armed to swallow that callback.
				isFirstPriceSelected = true;
				TextView tv = (TextView) view;
				if (tv != null && tv.getText() != null) {
					String text = tv.getText().toString();
					for (String temp : businessStringArray) {
						if (temp.equals(text)) {
							// For example "住宅" yields 17 price entries, while "全部业务" yields only
							// the "all" entry and a prompt.
							priceStringArray = priceMap.get(temp);
							priceAdapter = new ArrayAdapter<String>(
									getBaseContext(), R.layout.yf_myspinner_item,
									priceStringArray);
							priceAdapter
									.setDropDownViewResource(R.layout.alertdialog_sel_item);
							priceSpinner.setAdapter(priceAdapter);
							selectBusinessType = text;
							// Cleared because the old price may not exist in the new list.
							selectPrice = null;
							showLoadingView();
							new QueryCooperations().executeProxy();
						}
					}

					Log.d("businessSpinner Item Value", "" + tv.getText());
				}
			}

		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}
	}

	private class PriceSpinnerOnItemSelectedListener implements
			OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			if (position == 0 && isFirstPriceSelected) {
				isFirstPriceSelected = false;
			} else {
				TextView tv = (TextView) view;
				if (tv != null && tv.getText() != null) {
					String text = tv.getText().toString();
					// Compared against the current priceStringArray, which after a business change
					// is the array taken from priceMap.
					for (String temp : priceStringArray) {
						if (temp.equals(text)) {
							selectPrice = text;
							showLoadingView();
							new QueryCooperations().executeProxy();
						}
					}
					Log.d("priceSpinner Item Value", "" + tv.getText());
				}
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}

	private class SquareSpinnerOnItemSelectedListener implements
			OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			if (position == 0 && isFirstSquareSelected) {
				isFirstSquareSelected = false;
			} else {
				TextView tv = (TextView) view;
				if (tv != null && tv.getText() != null) {
					String text = tv.getText().toString();
					// Same pattern as the price listener, but the square options never change.
					for (String temp : squareStringArray) {
						if (temp.equals(text)) {
							selectSquare = text;
							showLoadingView();
							new QueryCooperations().executeProxy();
						}
					}
					Log.d("squareSpinner Item Value", "" + tv.getText());
				}
			}

		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}
	}

	/**
	 * One instance runs per query; it builds the request from the activity's fields and merges the
	 * returned page into the list.
	 */
	private class QueryCooperations extends MyHttpTask<Object> {

		private MapEngine me;

		public QueryCooperations() {
			super(CooperationActivity208.this);
			me = new MapEngineImpl();
			// Every query reads the search box, so text left in an open search bar still filters
			// spinner-driven queries; an empty box closes the bar.
			keyword = searchEt.getText().toString().trim();
			if (StringUtils.isEmpty(keyword)) {
				displaySearch();
			}
		}

		@Override
		protected synchronized Object doInBackground(Object... arg0) {
			// Unset filters are sent as empty strings rather than omitted.
			HashMap<String, String> requestData = new HashMap<String, String>();
			requestData.put("userId", userId);
			requestData.put("businessType",
					selectBusinessType == null ? "" : selectBusinessType);
			requestData.put("city", userCity == null ? "" : userCity);
			requestData.put("district",
					selectDistrict == null ? "" : selectDistrict);
			requestData.put("price", selectPrice == null ? "" : selectPrice);
			requestData.put("square", selectSquare == null ? "" : selectSquare);
			requestData.put("keyword", keyword == null ? "" : keyword);
			// At most one cursor is sent, because getData never sets both flags together.
			if (isRfresh) {
				requestData.put("refreshTime", refreshTime == null ? ""
						: refreshTime);
			}
			if (isMore) {
				requestData.put("moreTime", moreTime == null ? "" : moreTime);
			}

			// The engine keeps the response and getPage returns it; onPostExecute reads the same
			// page again.
			me.queryCooperations(requestData, getBaseContext());
			Page<Cooperation> page = me
					.getPage();
			if (tempcooperationList != null) {
				if (!tempcooperationList.isEmpty()) {
					tempcooperationList = new ArrayList<Cooperation>();
				}
			}
			// Stays empty when the engine returns no page, so onPostExecute always receives a
			// list.
			List<Cooperation> pageList = new ArrayList<Cooperation>();
			if (page != null) {
				pageList = page
						.getList();
				tempcooperationList = pageList;

			}

			return pageList;
		}

		@Override
		protected void onPostExecute(Object result) {
			Page<Cooperation> page = me
					.getPage();
			@SuppressWarnings("unchecked")
			List<Cooperation> resultList = (List<Cooperation>) result;
			// An empty page on a pull-up only shows a toast and keeps the current list; in any
			// other case the error view replaces the list.
			if (page != null && page.getList().isEmpty()) {
				if ("PULL_FROM_END".equals(pullDirection)) {
					PromptManager.showToast(CooperationActivity208.this, "没有更多数据了");
				} else {
					showErrorView("未查到相关数据");
				}
			} else {
				closeLoadingView();

				// Copies the current items before the list is cleared in place, so the load-more
				// branch can restore them.
				List<Cooperation> temptempList = new ArrayList<Cooperation>();
				temptempList.addAll(cooperationList);

				if (cooperationList != null) {
					if (!cooperationList.isEmpty()) {
						cooperationList.clear();
					}
				}

				// A page with both cursors replaces the list, as does one with only refreshTime;
				// if the page has neither cursor, the list stays cleared.
				if (page != null && page.getRefreshTime() != null
						&& !"".equals(page.getRefreshTime())
						&& page.getMoreTime() != null && !"".equals(page.getMoreTime())) {
					refreshTime = page.getRefreshTime();
					moreTime = page.getMoreTime();
					cooperationList
							.addAll(resultList);
				} else if (page != null && page.getRefreshTime() != null
						&& !"".equals(page.getRefreshTime())) {
					refreshTime = page.getRefreshTime();
					cooperationList
							.addAll(resultList);
				} else if (page != null && page.getMoreTime() != null
						&& !"".equals(page.getMoreTime())) {
					// loading more: keep the earlier items and append the new page
					moreTime = page.getMoreTime();
					// For example, 20 shown items plus a 10-item page carrying only moreTime give
					// 30 items.
					cooperationList.addAll(temptempList);
					cooperationList
							.addAll(resultList);
				}

				// The adapter is created once around cooperationList; later calls only notify it
				// because the list object never changes.
				if (cooperationItemAdapter == null) {
					cooperationItemAdapter = new CooperationItemAdapter(
							CooperationActivity208.this, cooperationList);
					productListPrlv.setAdapter(cooperationItemAdapter);
				} else {
					cooperationItemAdapter.notifyDataSetChanged();

				}

			}
			// Resetting these makes the next non-pull query use the full loading view and send no
			// cursor.
			isRfresh = false;
			isMore = false;
			pullDirection = null;
			// Ends the pull indicator whether the page was empty or not.
			productListPrlv.onRefreshComplete();

		}

	}

	static {
		// "全部业务" maps to a placeholder so the price spinner prompts for a business type; each key
		// matches an entry of businessStringArray.
		priceMap.put(
				"全部业务",
				new String[] { "全部价格", "请先选择业务" });
		// The residential list has 17 entries; the three lists below repeat it and add five more,
		// giving 22.
		priceMap.put(
				"住宅",
				new String[] { "全部价格", "60万以下", "60-80万", "80-100万",
						"100-150万", "150-200万", "200-300万", "300-500万",
						"500-1000万", "1000万以上 ", "600元以下", "600-1100元",
						"1100-1800元", "1800-2600元", "2600-3500元", "3500-9000元",
						"9000元以上" });
		priceMap.put(
				"商铺",
				new String[] { "全部价格", "60万以下", "60-80万", "80-100万",
						"100-150万", "150-200万", "200-300万", "300-500万",
						"500-1000万", "1000万以上 ", "600元以下", "600-1100元",
						"1100-1800元", "1800-2600元", "2600-3500元", "3500-9000元",
						"9000元以上", "2元以下", "2-4元", "4-6元", "6-10元",
						"10元以上" });
		priceMap.put(
				"写字楼",
				new String[] { "全部价格", "60万以下", "60-80万", "80-100万",
						"100-150万", "150-200万", "200-300万", "300-500万",
						"500-1000万", "1000万以上 ", "600元以下", "600-1100元",
						"1100-1800元", "1800-2600元", "2600-3500元", "3500-9000元",
						"9000元以上", "2元以下", "2-4元", "4-6元", "6-10元",
						"10元以上" });
		priceMap.put(
				"其他",
				new String[] { "全部价格", "60万以下", "60-80万", "80-100万",
						"100-150万", "150-200万", "200-300万", "300-500万",
						"500-1000万", "1000万以上 ", "600元以下", "600-1100元",
						"1100-1800元", "1800-2600元", "2600-3500元", "3500-9000元",
						"9000元以上", "2元以下", "2-4元", "4-6元", "6-10元",
						"10元以上" });

	}
}
