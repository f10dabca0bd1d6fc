/*
 * Shows the online house listings for the user's login city as a pull-to-refresh list, fetched
 * through OwnerhouseEngineImpl inside a background MyHttpTask. getData is the single loading path:
 * onCreate, both pull gestures and the refresh text all call it. pullDirection is set by the
 * refresh listener and reset after each response, and it decides three things: whether the
 * full-screen spinner shows, whether results replace the list or are appended, and which toast or
 * error view appears. The one lists object is handed once to ProjectguesthousesAdapter, so later
 * responses change it in place and then call notifyDataSetChanged. A search bar is shown and
 * hidden by an icon, and the back button and back key close it before they finish the activity.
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
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.gardalio.server.model.OwnerHouse;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.adapter.ProjectguesthousesAdapter;
import cn.gardalio.yofangmobile.adapter.SearchAutoCompleteAdapter;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.engine.OwnerhouseEngineImpl;
import cn.gardalio.yofangmobile.utils.CommonUtils;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.utils.PromptManager;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * @description 在线房源列表
 */
public class ProjectGuesthousesActivity extends Activity implements
		View.OnClickListener {
	/** 客户端Gui线程句柄 */
	private Handler handler = new Handler();

	/** 一个客户端网络访问对象的实例 */
	private OwnerhouseEngineImpl ownerhouse = new OwnerhouseEngineImpl();

	/** PullToRefreshListView的适配器对象 */
	private ProjectguesthousesAdapter adapter;
	/** 行政区域下拉列表的适配器对象 */
	private ArrayAdapter<String> adapterDistrict;
	/** 商圈下拉列表的适配器对象 */
	private ArrayAdapter<String> adapterHotArea;
	/** 价格下拉列表的适配器对象 */
	private ArrayAdapter<String> adapterPrice;
	/** 已签约下拉列表的适配器对象 */
	private ArrayAdapter<String> adapterSquare;

	/** 一个PullToRefreshListView预览模式下的客户端页面视图对象 */
	private PullToRefreshListView listView;

	/** 一个房源列表数据链表 */
	private LinkedList<OwnerHouse> lists = new LinkedList<OwnerHouse>();
	/** 行政区域列表数据链表 */
	private List<String> districtListItems = new ArrayList<String>();
	/** 商圈列表数据链表 */
	private List<String> hotAreaListItems = new ArrayList<String>();
	/** 价格列表数据链表 */
	private List<String> priceListItems = new ArrayList<String>();
	/** 已签约列表数据链表 */
	private List<String> squareListItems = new ArrayList<String>();

	/** 下拉刷新的方向常量最后,为默认从最新开始刷新数据 */
	public static final String PULL_FROM_START = "PULL_FROM_START";
	/** 上拉刷新的方向常量最后 */
	public static final String PULL_FROM_END = "PULL_FROM_END";

	/** 一个页面加载错误视图所在的布局视图对象 */
	private LinearLayout error_tip;
	/** 一个页面加载错误视图的提示语句 */
	private TextView error_tip_word;

	/** 正在加载的布局视图 */
	private LinearLayout yf_loading;
	/** 一个页面加载的图片 */
	private ImageView loading_img;
	/** 下拉刷新的当前页 */
	private int pageNo = 1;
	/** 下拉刷新的上次刷新时间,初始为null(获取网络数据时不需要此字段) */
	private String lastTime = null;
	/** 一个Map区域网络数据键值对象 */
	private Map<String, String> requestDataMap = new HashMap<String, String>();
	/** 登陆成功所在的城市 */
	private String city = null;
	/** 行政区域选项 */
	private String district = null;
	/** 商圈选项 */
	private String hotArea = null;
	/** 每页请求的条数 */
	private final String limit = "10";
	/** 价格选项 */
	private String price = null;
	/** 已签约选项 */
	private String isShare = null;

	/** 一个行政区域下拉选择框的标志位 */
	private boolean isAutoSelect = true;
	/** 一个商圈下拉选择框的标志位 */
	private boolean isAutoSelectHotArea = true;
	/** 一个价格下拉选择框的标志位 */
	private boolean isAutoSelectPrice = true;
	/** 一个已签约下拉选择框的标志位 */
	private boolean isAutoSelectIsShare = true;

	/** 下拉刷新和上拉刷新的方向标志 */
	private String pullDirection = null;

	/** 一个每页请求页条目的常量 */
	private final String perPageCount = "10";

	/** 一个listView刷新后的位置变量 */
	private int location = 0;

	/** 页面搜索栏布局视图 */
	private LinearLayout searchLl;
	/** 页面搜索输入框 */
	private AutoCompleteTextView searchEt;
	/** 页面搜索确认按钮 */
	private ImageView searchiv;

	/** 页面搜索图片按钮 */
	private ImageView searchimg;

	/** 页面搜索框标志 */
	private boolean searchFlag = false;

	/** 查询关键字 */
	private String keyword = null;

	/** 刷新列表 */
	private TextView freshListTv;

	/** 当前登录用户 */
	private final String userId = MainApplication.getInstance().getUserName();

	/** SQlite数据库对象 */
	private SQLiteDatabase db;

	/** 程序入口具柄 */
	public static ProjectGuesthousesActivity activity;

	/** Activity的创建 生命周期开始 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_project_guesthouses);
		MainApplication.getInstance().addActivity(this);
		// A static handle to this instance; it is cleared again in onDestroy.
		activity = this;

		// The city must be read first: initView passes it to the search suggestion adapter, and
		// getData sends it with every request.
		getLoginCity();
		initView();
		// pullDirection is still null at this point, so this first load uses the full-screen
		// loading view.
		getData();
		setListener();
	}

	/** 获得登录后的城市定位 */
	private void getLoginCity() {
		// The city is read only once here and reused for every later request and for search
		// suggestions.
		city = CommonUtils.appCity(getBaseContext());
	}

	/** 初始化ProjectGuesthousesActivity的视图布局 */
	private void initView() {
		((TextView) findViewById(R.id.yf_project_guesthouses_title))
				.setText("有房在线房源");
		listView = (PullToRefreshListView) findViewById(R.id.yf_project_guesthouses_listView);

		error_tip = (LinearLayout) findViewById(R.id.error_tip);
		error_tip_word = (TextView) findViewById(R.id.error_tip_word);

		yf_loading = (LinearLayout) findViewById(R.id.yf_loading);
		loading_img = (ImageView) findViewById(R.id.loading_img);

		// 搜索按钮及输入框
		searchimg = (ImageView) findViewById(R.id.yf_guesthouses_search_img);
		searchLl = (LinearLayout) findViewById(R.id.yf_guesthouses_search_ll);

		searchEt = (AutoCompleteTextView) findViewById(R.id.yf_guesthouse_search_input_et);
		SearchAutoCompleteAdapter adapter = new SearchAutoCompleteAdapter(
				this, R.layout.yf_autocomplete_item, null, "NAME",
				R.id.yf_email_item_tv, city);
		searchEt.setDropDownBackgroundResource(R.drawable.yf_dropdown_bg);
		// With a threshold of 1, city-scoped suggestions start after one typed character.
		searchEt.setThreshold(1);
		searchEt.setAdapter(adapter);
		searchiv = (ImageView) findViewById(R.id.yf_guesthouses_search_confirm_iv);

		// 刷新
		freshListTv = (TextView) findViewById(R.id.yf_freshlist_tv);
	}

	/** 获取房源列表数据 */
	private void getData() {
		// 如果是从最新开始刷新,则设置第一页,并清空房源链表
		if (!PULL_FROM_END.equals(pullDirection)) {
			// Every load except a pull from the end restarts from page 1. The list is emptied only
			// when a non-empty response arrives, since the adapter holds this same list object.
			pageNo = 1;
		}
		// 如果是自动刷新,则显示进度,否则不显示
		if (pullDirection == null) {
			// Only loads without a pull gesture (the first load and the refresh text) hide the
			// list behind the spinner. During a pull the list stays visible while the pull header
			// shows its own progress.
			showLoadingView();
		} else {
			closeLoadingView();
		}

		// 清空Map内容,否则上个请求不达到会叠加Map
		requestDataMap.clear();

		new MyHttpTask<Object>(this) {
			@Override
			protected Object doInBackground(Object... params) {
				// The map is a field, cleared on the UI thread just before this task, so each
				// request carries only these keys.
				requestDataMap.put("userId", userId);
				requestDataMap.put("city", city);
				// 上拉加载时以最后一条的更新时间作为moredate,否则为0
				if (PULL_FROM_END.equals(pullDirection) && !lists.isEmpty()) {
					// Paging is by time, not by pageNo, which is never sent. For example, if the
					// last loaded item's update time is 5000, moredate is "5000" and the server is
					// asked for what follows it.
					requestDataMap.put("moredate", lists.get(lists.size() - 1)
							.getUpdateTimeLong() + "");
				} else {
					// A pull from the end on an empty list also falls back to 0, the same as a
					// fresh load.
					requestDataMap.put("moredate", 0 + "");
				}
				requestDataMap.put("limit", limit);
				requestDataMap.put("device", "1");
				// search blocks this background thread and leaves results, error code and message
				// on the shared ownerhouse instance, which onPostExecute reads afterwards.
				ownerhouse.search(requestDataMap, ProjectGuesthousesActivity.this);
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				// This makes the list visible even on failure. showErrorView below hides it again
				// when there is nothing to show. An error code of 1 means success here.
				closeLoadingView();

				// 如果错误代码不是1(请求失败)
				if (1 != ownerhouse.getErrorCode()) {
					// 判断房源数据链表是否含有房源数据
					if (lists.size() != 0) {
						// When houses are already shown, a failure is only a toast, so the current
						// list is kept. A null message becomes "无网络".
						PromptManager
								.showToast(
										ProjectGuesthousesActivity.this,
										(ownerhouse.getErrorMessage() == null) ? "无网络"
												: ownerhouse.getErrorMessage());
					} else {
						// With nothing to show, the full-screen error view replaces the list
						// instead.
						showErrorView(ownerhouse.getErrorMessage());
					}
					// 如果错误代码是1
				} else {
					// 如果服务器返回的数据为空
					if (ownerhouse.getOwnerhouses().size() == 0) {
						// 判断是否为自动刷新
						if (pullDirection == null) {
							// 显示错误视图
							showErrorView(ownerhouse.getErrorMessage());
						} else {
							// An empty result after a pull only shows a toast and leaves the
							// existing list and adapter untouched.
							if (PULL_FROM_START.equals(pullDirection)) {
								PromptManager.showToast(
										ProjectGuesthousesActivity.this, "没有最新房源信息了");
							} else if (PULL_FROM_END.equals(pullDirection)) {
								PromptManager.showToast(
										ProjectGuesthousesActivity.this, "没有更多房源信息了");
							}
						}
					} else {
						// 判断刷新的方向
						if (PULL_FROM_END.equals(pullDirection)) {
							// Both branches append at the tail. For other loads the list is
							// cleared first, so this refills it.
							for (OwnerHouse own : ownerhouse.getOwnerhouses()) {
								lists.addLast(own);
							}
						} else {
							// The list is cleared and refilled rather than replaced, because the
							// adapter keeps a reference to this same object.
							lists.clear();
							lists.addAll(ownerhouse.getOwnerhouses());
						}
						// 如果适配器为空,则建立一个新的适配器
						if (adapter == null) {
							// The adapter is created only on the first non-empty response. It
							// receives the deal status map returned at that point together with
							// the shared list.
							adapter = new ProjectguesthousesAdapter(
									ProjectGuesthousesActivity.this, lists,
									ownerhouse.getDealStatusMap(), handler);
							listView.setAdapter(adapter);
						} else {
							// 否则进行适配器对象的数据更新
							adapter.notifyDataSetChanged();
						}
					}

				}
				// 动画停止
				listView.onRefreshComplete();
				// 用完一次后清空刷新方向
				pullDirection = null;
			}
		}.executeProxy();
	}

	/** 进行事件监听 */
	private void setListener() {
		// 搜索栏默认隐藏
		searchLl.setVisibility(View.GONE);
		// Clicks on the search icon go to this activity's onClick, which toggles the search bar.
		searchimg.setOnClickListener(this);
		// 当用户在PullToRefreshListView中点击一条记录时跳转到房源详情页面
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent intent = new Intent(ProjectGuesthousesActivity.this,
						ProjectGuesthousesDetailActivity.class);
				// The pull-to-refresh list counts its header as position 0, hence the minus one.
				// Tapping the first house gives position 1, which maps to lists.get(0).
				intent.putExtra("ownerHouseId",
						lists.get((position - 1)).get_id());
				startActivity(intent);
			}
		});

		// 具体参考PullToRefreshListView的设置说明
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				PullToRefreshBase.Mode currentMode = listView.getCurrentMode();
				// The mode names PULL_FROM_START and PULL_FROM_END match this class's constants,
				// so getData can compare pullDirection as a string.
				pullDirection = currentMode.toString();
				getData();
			}
		});

		// 搜索按钮
		searchiv.setOnClickListener(new View.OnClickListener() {

			/** 点击搜索事件 */
			@Override
			public void onClick(View v) {
				// Input is trimmed, so whitespace-only text counts as empty and triggers the
				// prompt.
				keyword = searchEt.getText().toString().trim();
				if (StringUtils.isEmpty(keyword)) {
					PromptManager.showToast(ProjectGuesthousesActivity.this,
							"请输入搜索关键字");
					return;
				}
				PromptManager.showToast(ProjectGuesthousesActivity.this, "搜索已点击");
			}
		});

		// 刷新文字按钮
		freshListTv.setOnClickListener(new View.OnClickListener() {

			/** 点击刷新列表事件 */
			@Override
			public void onClick(View v) {
				// Unless a pull request is still pending, pullDirection is null here, so this
				// reloads from the start with the full-screen spinner.
				getData();
			}
		});

	}

	/** 手机系统中的返回键 */
	public void back(View view) {
		// An open search bar is closed before leaving. Unlike displaySearch, this path leaves
		// keyword unchanged.
		if (searchLl.isShown()) {
			searchLl.setVisibility(View.GONE);
			searchEt.setText("");
			searchFlag = false;
		} else if (!searchLl.isShown()) {
			finish();
		}
	}

	/** 显示正在加载视图 */
	public void showLoadingView() {
		error_tip.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		yf_loading.setVisibility(View.VISIBLE);

		// 设置进度
		Animation operatingAnim = AnimationUtils.loadAnimation(this,
				R.anim.rotate_center);
		LinearInterpolator lin = new LinearInterpolator();
		// The interpolator gives the rotate_center animation a constant speed for the spinner
		// image.
		operatingAnim.setInterpolator(lin);
		if (operatingAnim != null) {
			loading_img.startAnimation(operatingAnim);
		}
	}

	/** 关闭正在加载视图 */
	public void closeLoadingView() {
		// 动画停止
		loading_img.clearAnimation();
		// The spinner is stopped and hidden, and the list is shown. The error tip is also hidden
		// so that a previous error does not remain on screen.
		yf_loading.setVisibility(View.GONE);

		listView.setVisibility(View.VISIBLE);
		error_tip.setVisibility(View.GONE);
	}

	/** 显示请求错误视图 */
	public void showErrorView(String errorWold) {
		// 动画停止
		loading_img.clearAnimation();

		// The message may be null, in which case the tip text is empty. The list and the spinner
		// are both hidden.
		error_tip.setVisibility(View.VISIBLE);
		error_tip_word.setText(errorWold);
		listView.setVisibility(View.GONE);
		yf_loading.setVisibility(View.GONE);
	}

	/** 当Activity启动后 */
	@Override
	protected void onResume() {
		// 并设置listView上次刷新时页面滑动的位置
		listView.setSelection(location);
		// The scroll position kept in location, set through setLocation, is restored each time the
		// activity resumes.
		super.onResume();
	}

	/** 返回当前页 */
	public int getPageNo() {
		return this.pageNo;
	}

	/** 设置当前页 */

	public int setPageNo(int pageNo) {
		this.pageNo = pageNo;
		return pageNo;
	}

	/** 返回最后时间 */
	public String getLastTime() {
		return this.lastTime;
	}

	/** 设置最后时间 */
	public String setLastTime(String lastTime) {
		this.lastTime = lastTime;
		return lastTime;
	}

	/** 返回每页请求的条数 */
	public String getPerpagecount() {
		return this.perPageCount;
	}

	/** 返回行政区域 */
	public String getDistrict() {
		return this.district;
	}

	/** 返回商圈 */
	public String getHotarea() {
		return this.hotArea;
	}

	/** 返回价格 */
	public String getPrice() {
		return this.price;
	}

	/** 返回已签约 */
	public String getIsShare() {
		return this.isShare;
	}

	/** 返回城市 */
	public String getCity() {
		return this.city;
	}

	/** 返回在线房源链表 */
	public LinkedList<OwnerHouse> getLists() {
		// This returns the live list shared with the adapter. Changes made through it appear only
		// after the adapter is notified.
		return this.lists;
	}

	/** 返回listView刷新后的位置变量 */
	public int getLocation() {
		return this.location;
	}

	/** 设置listView刷新后的位置变量 */
	public void setLocation(int location) {
		this.location = location;
	}

	/** 返回ProjectguesthousesAdapter */
	public ProjectguesthousesAdapter getAdapter() {
		return this.adapter;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	/** 重写手机键盘按键事件 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// The back key hides an open search bar first. Otherwise it finishes the activity and
		// reports the key as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (searchLl.isShown()) {
				displaySearch();
				result = false;
			} else {
				if (!searchLl.isShown()) {
					finish();
				}
				result = true;
			}

		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/** 系统按钮事件 */
	@Override
	public void onClick(View v) {
		// Only the search icon is routed here. It toggles the bar according to searchFlag.
		switch (v.getId()) {
		case R.id.yf_guesthouses_search_img:
			// 显示/隐藏搜索栏
			if (!searchFlag) {
				showSearch();
			} else {
				displaySearch();
			}
			break;
		}

	}



	/** 隐藏搜索栏 */
	private void displaySearch() {
		searchLl.setVisibility(View.GONE);
		searchEt.setText("");
		// The keyword is reset so that getKeyword returns null once the bar is hidden.
		keyword = null;
		searchFlag = false;
	}

	/** 显示搜索栏 */
	private void showSearch() {
		searchLl.setVisibility(View.VISIBLE);
		searchFlag = true;
	}

	@Override
	public void finish() {
		// This unregisters from MainApplication, pairing with addActivity in onCreate.
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// The static handle is cleared only if it still points to this instance, so destroying an
		// older instance does not wipe a newer one's handle.
		if (activity == this) {
			activity = null;
		}
		super.onDestroy();
	}
}
