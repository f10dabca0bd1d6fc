/*
 * Shows a paged list of resale listings for the user's city, filtered by four spinners and an
 * optional keyword, and loaded from the server through UserSaleEngineImpl. onCreate reads the
 * city, binds the views, fills the spinners from a local SQLite file and string arrays, runs the
 * first load and only then attaches the listeners. Every load goes through getData, and the
 * pullDirection field tells its result handler whether to replace or append rows. After each
 * non-empty result the handler advances pageNo and stores lastTime for the next load-more. The
 * filter fields, pageNo, lastTime and lists are shared by the listeners, getData and the public
 * accessors.
 */
package cn.gardalio.yofangmobile.activity;

import android.annotation.SuppressLint;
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

import cn.gardalio.server.model.UserSale;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.adapter.ProjectUsersaleAdapter;
import cn.gardalio.yofangmobile.adapter.SearchAutoCompleteAdapter;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.db.dao.CityHotareaDao;
import cn.gardalio.yofangmobile.engine.UserSaleEngineImpl;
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

@SuppressLint("ResourceAsColor")
public class ProjectUsersaleActivity extends Activity implements OnClickListener {
	/**
	 * Holds the most recently created instance; it is assigned in onCreate.
	 */
	public static ProjectUsersaleActivity activity;

	/**
	 * Read once, when the class is loaded, and shared by every instance.
	 */
	private static final String userId = MainApplication.getInstance().getUserName();
	private String city;
	/**
	 * Next page to request: it is reset to 1 for any fresh load and incremented after each
	 * non-empty result.
	 */
	private int pageNo = 1;
	/**
	 * Cursor taken from the engine after each non-empty result and sent only with a load-more
	 * request.
	 */
	private String lastTime = null;
	private String perPageCount = "10";
	/**
	 * A null filter is sent as no filter; otherwise the field holds the selected spinner item's
	 * text.
	 */
	private String district = null;
	private String price = null;
	private String huxing = null;
	private String square = null;
	private String from = "1";
	/**
	 * List position restored by onResume; it is written only through setLocation.
	 */
	private int location = 0;

	private Handler handler = new Handler();

	private UserSaleEngineImpl impl = new UserSaleEngineImpl();

	private PullToRefreshListView listV;

	private Spinner districtSpinner;
	private Spinner priceSpinner;
	private Spinner huxingSpinner;
	private Spinner squareSpinner;

	private ArrayAdapter<String> adapterDistrict;
	private ArrayAdapter<String> adapterPrice;
	private ArrayAdapter<String> adapterHuxing;
	private ArrayAdapter<String> adapterSquare;


	/**
	 * Backing list handed to the adapter. Loads change it in place with clear, addAll and addLast
	 * rather than replacing it, so the adapter keeps seeing the same object.
	 */
	private LinkedList<UserSale> lists = new LinkedList<UserSale>();
	private ProjectUsersaleAdapter adapter;
	/**
	 * Each flag swallows the first position-0 callback of its spinner, which arrives after the
	 * adapter is set, so only a later return to position 0 clears the filter and reloads.
	 */
	private boolean isAutoSelect = true;
	private boolean isAutoSelectPrice = true;
	private boolean isAutoSelectHuxing = true;
	private boolean isAutoSelectSquare = true;

	private List<String> districtItems = new ArrayList<String>();
	private List<String> priceItems = new ArrayList<String>();
	private List<String> huxingItems = new ArrayList<String>();
	private List<String> squareItems = new ArrayList<String>();

	private LinearLayout error_tip;
	private TextView error_tip_word;
	private LinearLayout yf_loading;
	private ImageView loading_img;
	private TextView freshListTv;

	/**
	 * Null for a load started by code, a spinner, search or retry; otherwise the pull mode's name.
	 * The result handler resets it to null.
	 */
	private String pullDirection = null;
	private SQLiteDatabase db;

	public static final String PULL_FROM_START = "PULL_FROM_START";
	public static final String PULL_FROM_END = "PULL_FROM_END";
	private String keyword = null;
	private LinearLayout searchLl;
	private AutoCompleteTextView searchEt;
	private ImageView searchiv;
	private ImageView searchimg;
	private boolean searchFlag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_project_ershoufang);
		MainApplication.getInstance().addActivity(this);

		activity = this;

		// Order matters: the city is needed by the search adapter and by setSpinner, and the views
		// must be bound before getData touches them.
		getLocalCity();
		initView();
		setSpinner();
		getData();
		setListener();
	}

	private void getLocalCity() {
		city = CommonUtils.appCity(getBaseContext());
	}

	private void initView() {
		((TextView) findViewById(R.id.yf_project_ershoufang_title)).setText("\u7f51\u7edc\u623f\u6e90");

		listV = (PullToRefreshListView) findViewById(R.id.yf_project_ershoufang_listView);

		districtSpinner = (Spinner) findViewById(R.id.yf_project_spinner_1);
		priceSpinner = (Spinner) findViewById(R.id.yf_project_spinner_2);
		huxingSpinner = (Spinner) findViewById(R.id.yf_project_spinner_3);
		squareSpinner = (Spinner) findViewById(R.id.yf_project_spinner_4);

		searchimg = (ImageView) findViewById(R.id.yf_webresource_search_img);
		searchLl = (LinearLayout) findViewById(R.id.yf_webresource_search_ll);
		searchEt = (AutoCompleteTextView) findViewById(R.id.yf_project_ershoufang_search_input_et);
		SearchAutoCompleteAdapter cursorAdapter = new SearchAutoCompleteAdapter(ProjectUsersaleActivity.this,
				R.layout.yf_autocomplete_item, null, "NAME", R.id.yf_email_item_tv, city);
		searchEt.setDropDownBackgroundResource(R.drawable.yf_dropdown_bg);
		// Suggestions start after the first typed character.
		searchEt.setThreshold(1);
		searchEt.setAdapter(cursorAdapter);
		searchiv = (ImageView) findViewById(R.id.yf_webresource_search_confirm_iv);

		error_tip = (LinearLayout) findViewById(R.id.error_tip);
		error_tip_word = (TextView) findViewById(R.id.error_tip_word);
		yf_loading = (LinearLayout) findViewById(R.id.yf_loading);
		loading_img = (ImageView) this.findViewById(R.id.loading_img);
		freshListTv = (TextView) findViewById(R.id.yf_freshlist_tv);

	}

	private void setSpinner() {
		// Read-only database in the app's files directory, opened only to look up the district
		// names for this city.
		db = SQLiteDatabase.openDatabase(getFilesDir() + "/sqlite-init.db", null, SQLiteDatabase.OPEN_READONLY
				| SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		int cityId = CityHotareaDao.queryCityIdByCityName(db, city);
		// Index 0 of each spinner list is a placeholder meaning no filter, which is why the
		// listeners treat position 0 as a clear.
		districtItems.add("\u5168\u90e8\u57ce\u533a");
		List<String> list = CityHotareaDao.queryAllDistrictByCityId(db, cityId);
		// Closed before the adapters are built; the districts are already in memory.
		db.close();
		if (list.size() != 0) {
			for (String district : list) {
				districtItems.add(district);
			}
		}
		adapterDistrict = new ArrayAdapter<String>(this, R.layout.yf_myspinner_item, districtItems);
		adapterDistrict.setDropDownViewResource(R.layout.alertdialog_sel_item);
		districtSpinner.setAdapter(adapterDistrict);

		priceItems.add("\u603b\u4ef7");
		String[] items = this.getResources().getStringArray(R.array.spinner_saleprice);
		for (int i = 0; i < items.length; i++) {
			priceItems.add(items[i]);
		}
		adapterPrice = new ArrayAdapter<String>(this, R.layout.yf_myspinner_item, priceItems);
		adapterPrice.setDropDownViewResource(R.layout.alertdialog_sel_item);
		priceSpinner.setAdapter(adapterPrice);

		huxingItems.add("\u6237\u578b");
		String[] huxing = this.getResources().getStringArray(R.array.yf_yfk_huxing);
		for (int i = 0; i < huxing.length; i++) {
			huxingItems.add(huxing[i]);
		}
		adapterHuxing = new ArrayAdapter<String>(this, R.layout.yf_myspinner_item, huxingItems);
		adapterHuxing.setDropDownViewResource(R.layout.alertdialog_sel_item);
		huxingSpinner.setAdapter(adapterHuxing);

		squareItems.add("\u9762\u79ef");
		String[] square = this.getResources().getStringArray(R.array.spinner_square);
		for (int i = 0; i < square.length; i++) {
			squareItems.add(square[i]);
		}
		adapterSquare = new ArrayAdapter<String>(this, R.layout.yf_myspinner_item, squareItems);
		adapterSquare.setDropDownViewResource(R.layout.alertdialog_sel_item);
		squareSpinner.setAdapter(adapterSquare);
	}

	@SuppressWarnings("unchecked")
	public void getData() {
		// An empty keyword also hides and resets the search bar, so only a visible, non-empty
		// search box filters results.
		keyword = searchEt.getText().toString().trim();
		if (StringUtils.isEmpty(keyword)) {
			this.displaySearch();
		}
		// Only a load-more keeps the current rows and page. Every other request, whether a filter
		// change, search, retry or pull-down, starts again from page 1, and its rows replace the
		// current ones when they arrive.
		if (!PULL_FROM_END.equals(pullDirection)) {
			pageNo = 1;
		}
		// The full-screen spinner is shown only for non-pull loads; a pull uses the list's own
		// refresh indicator.
		if (pullDirection == null) {
			showLoadingView();
		} else {
			closeLoadingView();
		}
		// Each request builds its own parameters, so no lastTime from an earlier load-more reaches a
		// fresh request, and a running task keeps the values it was started with.
		final Map<String, String> requestData = new HashMap<String, String>();

		requestData.put("userId", userId);
		requestData.put("city", city);
		requestData.put("district", district);
		requestData.put("from", from);
		requestData.put("price", price);
		// The server filters on the room count, which is the item's index in huxingItems.
		requestData.put("rooms", huxing == null ? null : Integer.toString(huxingItems.indexOf(huxing)));
		requestData.put("square", square);
		requestData.put("pageNo", Integer.toString(pageNo));
		requestData.put("perPageCount", perPageCount);
		requestData.put("keyword", keyword);

		if (PULL_FROM_END.equals(pullDirection)) {
			requestData.put("lastTime", lastTime);
		}

		// doInBackground only calls impl.search; onPostExecute then reads the error code, rows and
		// lastTime that the engine holds.
		new MyHttpTask(this) {

			@Override
			protected Object doInBackground(Object... arg0) {

				impl.search(requestData, ProjectUsersaleActivity.this);
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				closeLoadingView();
				// On failure existing rows stay and a toast is shown, with a fallback text when
				// the engine has no message; with no rows the error panel replaces the list.
				if (impl.getErrorCode() != 0) {
					if (lists.size() != 0) {
						PromptManager.showToast(ProjectUsersaleActivity.this,
								impl.getErrorMessage() == null ? "\u65e0\u7f51\u7edc" : impl.getErrorMessage());
					} else {
						showErrorView(impl.getErrorMessage());
					}
				} else {
					// An empty non-pull result clears the list and shows the error panel, while an
					// empty pull leaves the rows and only shows a toast.
					if (impl.getUsersales().size() == 0) {
						if (pullDirection == null) {
							lists.clear();
							showErrorView("\u672a\u67e5\u8be2\u5230\u76f8\u5173\u6570\u636e");
						} else if (PULL_FROM_START.equals(pullDirection)) {
							PromptManager.showToast(ProjectUsersaleActivity.this, "\u6ca1\u6709\u6700\u65b0\u623f\u6e90\u4fe1\u606f\u4e86");
						} else if (PULL_FROM_END.equals(pullDirection)) {
							PromptManager.showToast(ProjectUsersaleActivity.this, "\u6ca1\u6709\u66f4\u591a\u623f\u6e90\u4fe1\u606f\u4e86");
						}
					} else {
						// Example: after a first load pageNo is 2; a pull from the end sends page
						// 2 with lastTime, appends up to 10 rows and leaves pageNo at 3. A pull
						// from the start sends page 1 and replaces the rows.
						if (PULL_FROM_END.equals(pullDirection)) {
							for (UserSale usale : impl.getUsersales()) {
								lists.addLast(usale);
							}

						} else {
							lists.clear();
							lists.addAll(impl.getUsersales());
						}
						pageNo++;
						lastTime = impl.getLastTime();
						// The adapter is created on the first non-empty result and is only
						// notified after that.
						if (adapter == null) {
							adapter = new ProjectUsersaleAdapter(
									ProjectUsersaleActivity.this, lists, handler);
							listV.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
					}
				}
				// Runs on every outcome, so the pull indicator always stops and the next request
				// defaults to a fresh load.
				listV.onRefreshComplete();
				pullDirection = null;
			}

		}.executeProxy();
	}

	private void setListener() {
		searchLl.setVisibility(View.GONE);
		searchimg.setOnClickListener(this);
		// 区属
		districtSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the placeholder row, and any other position filters by that row's
				// text.
				switch (position) {
				case 0:
					if (isAutoSelect) {
						isAutoSelect = false;
					} else {
						district = null;
						pageNo = 1;
						getData();
					}
					break;
				default:
					district = districtItems.get(position);
					pageNo = 1;
					getData();
					break;
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// 价格
		priceSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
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
					price = priceItems.get(position);
					pageNo = 1;
					getData();
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// 户型
		huxingSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0:
					if (isAutoSelectHuxing) {
						isAutoSelectHuxing = false;
					} else {
						huxing = null;
						pageNo = 1;
						getData();
					}
					break;
				default:
					huxing = huxingItems.get(position);
					pageNo = 1;
					getData();
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// 面积
		squareSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0:
					if (isAutoSelectSquare) {
						isAutoSelectSquare = false;
					} else {
						square = null;
						pageNo = 1;
						getData();
					}
					break;
				default:
					square = squareItems.get(position);
					pageNo = 1;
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
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ProjectUsersaleActivity.this, ProjectUsersaleDetailActivity.class);
				// The pull-to-refresh list places a header row first, so subtracting one maps the
				// clicked position to its index in lists.
				intent.putExtra("usersaleId", lists.get(position - 1).getId());
				intent.putExtra("position", position - 1);
				startActivity(intent);
			}
		});

		listV.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The mode's string form is what getData and the result handler compare with
				// PULL_FROM_START and PULL_FROM_END.
				Mode currentMode = listV.getCurrentMode();
				pullDirection = currentMode.toString();
				getData();
			}
		});
		searchiv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Search confirm: getData reads the typed keyword and starts again from page 1.
				getData();
			}
		});
		freshListTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Retry after an error runs as a fresh load with the full-screen spinner.
				getData();
			}
		});
	}

	/**
	 * Hides the search bar if it is showing, otherwise closes the screen; onKeyDown makes the same
	 * choice for the back key.
	 */
	public void back(View view) {
		if (searchLl.isShown()) {
			displaySearch();
		} else if (!searchLl.isShown()) {
			finish();
		}
	}

	/**
	 * Hides the error panel and spins the loading image; closeLoadingView or showErrorView stop
	 * it.
	 */
	public void showLoadingView() {
		error_tip.setVisibility(View.GONE);
		yf_loading.setVisibility(View.VISIBLE);
		Animation operatingAnim = AnimationUtils.loadAnimation(ProjectUsersaleActivity.this, R.anim.rotate_center);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		if (operatingAnim != null) {
			loading_img.startAnimation(operatingAnim);
		}
	}

	/**
	 * Besides stopping the spinner, this makes the list visible again in case an earlier
	 * showErrorView hid it.
	 */
	public void closeLoadingView() {
		loading_img.clearAnimation();
		yf_loading.setVisibility(View.GONE);
		listV.setVisibility(View.VISIBLE);
		error_tip.setVisibility(View.GONE);
	}

	/**
	 * Replaces the list with the error panel and the given message.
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
		// Scrolls back to the stored position, for example after returning from the detail screen.
		listV.setSelection(location);
		super.onResume();
	}

	public int getPageNo() {
		return pageNo;
	}

	/**
	 * Returns the value it stores.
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

	/**
	 * Returns the live list that the adapter displays, not a copy.
	 */
	public LinkedList<UserSale> getLists() {
		return lists;
	}

	public int getLocation() {
		return location;
	}

	public void setLocation(int location) {
		this.location = location;
	}

	public ProjectUsersaleAdapter getAdapter() {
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
		boolean flag;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (searchLl.isShown()) {
				displaySearch();
				flag = false;
			} else {
				if (!searchLl.isShown()) {
					this.finish();
				}
				flag = true;
			}
			break;
		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.yf_webresource_search_img:
			// searchFlag tracks whether the bar is open, so each tap toggles it.
			if (!searchFlag) {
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
	 * Clearing the text and keyword means the next load runs without the search filter.
	 */
	private void displaySearch() {
		searchLl.setVisibility(View.GONE);
		searchEt.setText("");
		keyword = null;
		this.searchFlag = false;
	}

	private void showSearch() {
		searchLl.setVisibility(View.VISIBLE);
		this.searchFlag = true;
	}

	@Override
	public void finish() {
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}
}
