/*
 * Shows a paged, pull-to-refresh list of property listings for the login city, filtered by
 * district, hot area, a category spinner and an optional keyword. onCreate reads the city, binds
 * views, fills the spinners from a read-only local SQLite file, loads the first page and only then
 * attaches listeners. The isAutoSelect flags absorb the first spinner callbacks. Filter changes,
 * refreshes and search taps all call getData, which sends the shared filter fields to the engine
 * off the UI thread, then merges results into the shared list and advances pageNo. pullDirection
 * records what started a load and is cleared after every result.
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

import cn.gardalio.server.model.Loupan;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.adapter.ProjectLouPanDicAdapter;
import cn.gardalio.yofangmobile.adapter.SearchAutoCompleteAdapter;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.db.dao.CityHotareaDao;
import cn.gardalio.yofangmobile.engine.LoupanEngineImpl;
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

public class ProjectLouPanDic1Activity extends Activity implements OnClickListener {

	/**
	 * Compared with listV.getCurrentMode().toString(), so these must equal the pull-to-refresh
	 * library's mode names.
	 */
	public static final String PULL_FROM_START = "PULL_FROM_START";
	public static final String PULL_FROM_END = "PULL_FROM_END";
	private ProjectLouPanDicAdapter adapter;
	private PullToRefreshListView listV;
	private Spinner spinnerDistrict;
	private Spinner spinnerHotArea;
	private Spinner spinnerCategory;
	private LoupanEngineImpl impl = new LoupanEngineImpl();
	/**
	 * The adapter is built around this exact instance, so it is only cleared and appended in
	 * place, never reassigned.
	 */
	private LinkedList<Loupan> list = new LinkedList<Loupan>();
	private ArrayAdapter<String> adapterDistrict;
	private ArrayAdapter<String> adapterHotArea;
	private ArrayAdapter<String> adapterYetai;
	private List<String> districtListItems = new ArrayList<String>();
	private List<String> hotAreaListItems = new ArrayList<String>();
	private List<String> yetaiListItems = new ArrayList<String>();
	private LinearLayout error_tip;
	private TextView error_tip_word;
	private LinearLayout yf_loading;
	private ImageView loading_img;
	private ImageView searchimg;
	private LinearLayout searchLl;
	private ImageView searchiv;
	private TextView freshListTv;
	private AutoCompleteTextView searchEt;
	private Handler handler = new Handler();
	/**
	 * Next page to request: reset to 1 for every load except loading more, and incremented only
	 * after a non-empty page arrives.
	 */
	private int pageNo = 1;
	private static final String perPageCount = "10";
	/**
	 * Reused for every request and cleared first, so no key from an earlier request survives.
	 */
	private Map<String, String> requestDataMap = new HashMap<String, String>();
	private String city = null;
	private String district = null;
	private String hotArea = null;
	private String yetai = null;
	/**
	 * Each of these three flags starts true and is turned off by that spinner's first position-0
	 * callback, which is skipped without loading because onCreate already fetched the first page.
	 */
	private boolean isAutoSelect = true;
	private boolean isAutoSelectHotArea = true;
	private boolean isAutoSelectYetai = true;
	/**
	 * Null means a normal load from startup, a filter or a search; otherwise it holds the mode
	 * name of the pull that started the load.
	 */
	private String pullDirection = null;
	private final String userId = MainApplication.getInstance().getUserName();
	private String keyword = null;
	private boolean searchFlag = false;

	/**
	 * Opened in setSpinner and used again by the district listener for name-to-id lookups; closed
	 * in onDestroy.
	 */
	private SQLiteDatabase db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_project_loupan);
		// The city must be known before initView, whose autocomplete adapter takes it, and before
		// setSpinner, which queries districts by it.
		getLoginCity();
		initView();
		setSpinner();
		getData();
		setListener();
	}

	private void getLoginCity() {
		city = CommonUtils.appCity(getBaseContext());
	}

	/**
	 * 绑定view
	 */
	private void initView() {

		listV = (PullToRefreshListView) findViewById(R.id.dianshang_listV);
		spinnerDistrict = (Spinner) findViewById(R.id.yf_project_dianshang_spinner_district);
		spinnerHotArea = (Spinner) findViewById(R.id.yf_project_dianshang_spinner_hotArea);
		spinnerCategory = (Spinner) findViewById(R.id.yf_project_dianshang_spinner_category);
		error_tip = (LinearLayout) findViewById(R.id.error_tip);
		error_tip_word = (TextView) findViewById(R.id.error_tip_word);
		yf_loading = (LinearLayout) findViewById(R.id.yf_loading);
		loading_img = (ImageView) findViewById(R.id.loading_img);
		searchimg = (ImageView) findViewById(R.id.yf_project_loupan_search_img);
		searchLl = (LinearLayout) findViewById(R.id.yf_project_loupan_search_ll);
		searchEt = (AutoCompleteTextView) findViewById(R.id.yf_project_loupan_search_input_et);
		// The adapter starts with a null cursor and the city, so suggestions come only from that
		// city.
		SearchAutoCompleteAdapter cursorAdapter = new SearchAutoCompleteAdapter(this, R.layout.yf_autocomplete_item,
				null, "NAME", R.id.yf_email_item_tv, city);// 自动搜索
		searchEt.setDropDownBackgroundResource(R.drawable.yf_dropdown_bg);// 设置下拉框背景
		searchEt.setThreshold(1);// 设置输入一个字符 提示，默认为2
		searchEt.setAdapter(cursorAdapter);// 设置数据适配器
		searchiv = (ImageView) findViewById(R.id.yf_project_loupan_search_confirm_iv);
		freshListTv = (TextView) findViewById(R.id.yf_freshlist_tv);
	}

	/**
	 * 设置spinner
	 */
	private void setSpinner() {
		// Read-only and without localized collators; the file must already exist in the app's
		// files directory.
		db = SQLiteDatabase.openDatabase(getFilesDir() + "/sqlite-init.db", null, SQLiteDatabase.NO_LOCALIZED_COLLATORS
				| SQLiteDatabase.OPEN_READONLY);

		// 数据库查区的信息
		int cityId = CityHotareaDao.queryCityIdByCityName(db, city);
		// Index 0 is the "all districts" entry, so the district listener treats position 0 as "no
		// filter" and reads real names from position 1 on.
		districtListItems.add("全部城区");
		List<String> list = CityHotareaDao.queryAllDistrictByCityId(db, cityId);
		if (list.size() != 0) {
			for (String district : list) {
				districtListItems.add(district);
			}

		}
		adapterDistrict = new ArrayAdapter<String>(this, R.layout.yf_myspinner_item, districtListItems);
		adapterDistrict.setDropDownViewResource(R.layout.alertdialog_sel_item);// 下拉列表样式
		spinnerDistrict.setAdapter(adapterDistrict);

		// Hot areas hold only the "all" entry until a district is picked.
		hotAreaListItems.add("全部热点");
		adapterHotArea = new ArrayAdapter<String>(this, R.layout.yf_myspinner_item, hotAreaListItems);
		adapterHotArea.setDropDownViewResource(R.layout.alertdialog_sel_item);// 下拉列表样式
		spinnerHotArea.setAdapter(adapterHotArea);
		adapterDistrict.notifyDataSetChanged();

		// 业态
		String[] items = getResources().getStringArray(R.array.spinner_category);
		// The array order matters: the category listener maps spinner positions to request codes,
		// not to these strings.
		for (int i = 0; i < items.length; i++) {
			yetaiListItems.add(items[i]);
		}
		// 将可选内容与ArrayAdapter连接起来
		adapterYetai = new ArrayAdapter<String>(this, R.layout.yf_myspinner_item, yetaiListItems);
		adapterYetai.setDropDownViewResource(R.layout.alertdialog_sel_item);// 下拉列表样式
		spinnerCategory.setAdapter(adapterYetai);
	}

	/**
	 * 获取数据
	 */
	private void getData() {
		// An empty box makes displaySearch hide the bar and set keyword to null, so the request
		// carries no keyword.
		keyword = searchEt.getText().toString().trim();
		if (StringUtils.isEmpty(keyword)) {
			displaySearch();
		}
		// 不是上拉刷新的
		if (!PULL_FROM_END.equals(pullDirection)) {
			// 将页码设为1，list清空
			pageNo = 1;
			list.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
		// 显示loading视图
		if (pullDirection == null) {
			showLoadingView();
		} else {
			closeLoadingView();
		}

		// 获取视图数据
		new MyHttpTask<Object>(this) {

			@Override
			protected Object doInBackground(Object... params) {

				// Null filter fields mean "no filter" and are sent as null values; these fields
				// are read here on the background thread.
				requestDataMap.clear();
				requestDataMap.put("userId", userId);
				requestDataMap.put("city", city);// 添加城市参数
				// 城区
				requestDataMap.put("district", district);
				// 热点
				requestDataMap.put("hotArea", hotArea);
				// 业态
				requestDataMap.put("type", yetai);
				// 页码
				requestDataMap.put("pageNo", Integer.toString(pageNo));
				// 每页显示的条数
				requestDataMap.put("perPageCount", perPageCount);
				requestDataMap.put("keyword", keyword);
				// 执行接口调用
				impl.search(requestDataMap, ProjectLouPanDic1Activity.this);

				return null;
			}

			@Override
			protected void onPostExecute(Object result) {

				// 错误码非0，则显示错误信息
				if (impl.getErrorCode() != 0) {
					// Falls back to a "no network" text when the engine has an error code but no
					// message.
					ProjectLouPanDic1Activity.this.showErrorView(impl.getErrorMessage() == null ? "无网络" : impl
							.getErrorMessage());
				}
				// 错误码为0
				else {
					// 关闭loading视图
					closeLoadingView();
					// 如果返回的list的size等于0
					if (impl.getLoupans().size() == 0) {
						// 是首次加载，显示：未查询到相关楼盘信息
						if (pullDirection == null) {
							ProjectLouPanDic1Activity.this.showErrorView("未查询到相关楼盘信息");
						}
						// 下拉刷新
						else if (PULL_FROM_START.equals(pullDirection)) {
							PromptManager.showToast(ProjectLouPanDic1Activity.this, "没有最新的楼盘信息了");
						}
						// 上拉加载更多
						else if (PULL_FROM_END.equals(pullDirection)) {
							PromptManager.showToast(ProjectLouPanDic1Activity.this, "没有更多楼盘信息了");
						}
					}
					// 如果返回集合的size不等于0
					else {
						// Both branches append. For normal loads the list was cleared in getData,
						// so this fills a fresh page. Example: loading more after 20 rows appends
						// rows 21 to 30 and pageNo goes from 3 to 4.
						if (PULL_FROM_END.equals(pullDirection)) {
							for (Loupan loupan : impl.getLoupans()) {
								list.addLast(loupan);
							}
						} else {
							list.addAll(impl.getLoupans());
						}
						pageNo++;
						// 适配
						if (adapter == null) {
							adapter = new ProjectLouPanDicAdapter(ProjectLouPanDic1Activity.this, list, handler);
							listV.setAdapter(adapter);
						}

						else {
							adapter.notifyDataSetChanged();
						}
					}

				}
				// Cleared on every outcome so the next load counts as normal; onRefreshComplete
				// stops the pull indicator even after an error.
				pullDirection = null;
				listV.onRefreshComplete();
			}
		}.executeProxy();
	}

	/**
	 * 设置监听器
	 */
	private void setListener() {
		// The search bar starts hidden; only the search image toggles it.
		searchLl.setVisibility(View.GONE);
		searchimg.setOnClickListener(this);

		spinnerDistrict.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0:
					// Choosing "all districts" later re-arms isAutoSelectHotArea, so the hot-area
					// spinner's next position-0 callback is ignored and this handler's getData is
					// the only load.
					if (isAutoSelect) {
						isAutoSelect = false;
						break;
					} else {

						isAutoSelectHotArea = true;

						hotAreaListItems.clear();
						hotAreaListItems.add("全部热点");
						spinnerHotArea.setAdapter(adapterHotArea);
						adapterHotArea.notifyDataSetChanged();
						// 区域
						district = null;
						// 热点
						hotArea = null;

						pageNo = 1;
						getData();
					}
					break;
				// Example: position 2 reads districtListItems.get(2), the second real district,
				// looks up its id and rebuilds the hot-area entries behind a fresh "all" entry.
				default:
					isAutoSelectHotArea = true;
					// 区域
					district = districtListItems.get(position);
					// 区域id
					int districtId = CityHotareaDao.queryDistrictIdByDistrictName(db, district);
					// 调用数据库接口，查找该district的热点
					List<String> list = CityHotareaDao.queryAllhotAreaByDistrictId(db, districtId);

					hotAreaListItems.clear();
					hotAreaListItems.add("全部热点");
					for (String item : list) {
						hotAreaListItems.add(item);
					}
					spinnerHotArea.setAdapter(adapterHotArea);
					adapterHotArea.notifyDataSetChanged();
					// A new district drops the old hot-area filter, since the old hot area may not
					// belong to it.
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
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				// Position 0 ("all") clears the hot-area filter; other positions index
				// hotAreaListItems directly because the list and the spinner share the "all" entry
				// at 0.
				case 0:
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

		spinnerCategory.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0:
					if (isAutoSelectYetai) {
						isAutoSelectYetai = false;
						break;
					}
					// "All" is sent as "0" here, unlike the null sent before any category was
					// chosen.
					yetai = "0";
					getData();
					break;

				default:
					// 接口参数与下拉框位置不一致：位置2对应参数“3”
					if (position == 2) {
						yetai = "3";
					}
					// 位置3对应参数“4”
					else if (position == 3) {
						yetai = "4";
					}
					// 位置4对应参数“2”
					else if (position == 4) {
						yetai = "2";
					} else {
						yetai = position + "";
					}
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

				Intent intent = new Intent(ProjectLouPanDic1Activity.this, ProjectLouPanDicDetailActivity.class);
				// 楼盘id
				intent.putExtra("loupanId", list.get(position - 1).getId());
				startActivity(intent);

			}
		});

		listV.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The mode name decides in getData whether rows are appended or the list restarts
				// at page 1.
				pullDirection = listV.getCurrentMode().toString();
				getData();

			}
		});
		searchiv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reloads from page 1 with the keyword currently typed.
				getData();

			}
		});
		freshListTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reloads with the current filters, for example after the error view was shown.
				getData();

			}
		});
	}

	public void back(View view) {
		// Back first closes an open search bar (also clearing its text); only when the bar is
		// hidden does it leave.
		if (searchLl.isShown()) {
			displaySearch();
		} else if (!searchLl.isShown()) {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false after closing the search bar; when the bar is hidden it finishes and
		// consumes the key. Other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (searchLl.isShown()) {
				displaySearch();
				return false;
			} else {
				if (!searchLl.isShown()) {
					finish();
				}
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 显示loading视图
	 */
	public void showLoadingView() {
		error_tip.setVisibility(View.GONE);
		listV.setVisibility(View.GONE);
		yf_loading.setVisibility(View.VISIBLE);
		// The linear interpolator makes the rotation spin at constant speed instead of easing in
		// and out.
		Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_center);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		if (operatingAnim != null) {
			loading_img.startAnimation(operatingAnim);
		}
	}

	/**
	 * 关闭loading视图
	 */
	public void closeLoadingView() {
		// Stops the spinner and shows the list, hiding both the loading and the error overlays.
		loading_img.clearAnimation();
		yf_loading.setVisibility(View.GONE);
		listV.setVisibility(View.VISIBLE);
		error_tip.setVisibility(View.GONE);
	}

	/**
	 * 显示错误视图
	 */
	public void showErrorView(String errorWold) {
		// 关闭loading视图
		loading_img.clearAnimation();
		// The error overlay replaces both the list and the loading view; the message comes from
		// the caller.
		error_tip.setVisibility(View.VISIBLE);
		error_tip_word.setText(errorWold);
		listV.setVisibility(View.GONE);
		yf_loading.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// Only the search image is handled here, toggling the bar according to searchFlag.
		switch (v.getId()) {
		case R.id.yf_project_loupan_search_img:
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
	 * 隐藏搜索框
	 */
	private void displaySearch() {
		// Despite its name this hides the bar, and it also empties the text, so the next getData
		// sends no keyword.
		searchLl.setVisibility(View.GONE);
		searchEt.setText("");
		keyword = null;
		searchFlag = false;
	}

	/**
	 * 显示搜索框
	 */
	private void showSearch() {
		searchLl.setVisibility(View.VISIBLE);
		searchFlag = true;
	}

	@Override
	protected void onDestroy() {
		// The adapter's task is cancelled before the database is closed.
		if (adapter != null) {
			adapter.cancelTask();
		}
		if (db != null) {
			db.close();
		}
		super.onDestroy();
	}
}
