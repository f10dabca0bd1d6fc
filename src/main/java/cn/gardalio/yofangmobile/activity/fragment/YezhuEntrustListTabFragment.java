/*
 * Shows a paged list of owner-listed houses for the user's city, fetched through
 * OwnerhouseEngineImpl with optional district, hot-area, price, area, room and keyword filters.
 * onActivityCreated reads the city, resets the filters, binds the views, opens the local city
 * database, wires the listeners and makes the first load. Every load goes through getData, whose
 * result is kept in the shared lists, pageNo and pullDirection fields. A host sets filters through
 * the setters or setKeyword and then calls refreshData. A one-time tip banner is hidden by a
 * 5-second timer on the first showing.
 */
package cn.gardalio.yofangmobile.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gardalio.server.model.OwnerHouse;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.activity.MyWebViewActivity;
import cn.gardalio.yofangmobile.activity.ProjectGuesthousesDetailActivity;
import cn.gardalio.yofangmobile.adapter.ProjectguesthousesAdapter;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.db.dao.CityHotareaDao;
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
 * 业主委托房源列表tab
 * 
 */
public class YezhuEntrustListTabFragment extends BaseTabFragment {
	// 用来获取房源信息
	private OwnerhouseEngineImpl ownerhouse = new OwnerhouseEngineImpl();

	// 每次加载的条数
	private final String limit = "10";
	/**
	 * Sent unchanged with every request; sortValue goes out as the text "-1".
	 */
	private String sortKey = "refreshDate";
	private int sortValue = -1;
	/**
	 * Null for a plain load, otherwise one of PULL_FROM_START or PULL_FROM_END. It is set by the
	 * refresh listener and reset to null after every result.
	 */
	private String pullDirection = null;
	// 每页显示条数
	private final String perPageCount = "10";
	private int location = 0;
	// 当前用户userId
	private final String userId = MainApplication.getInstance().getUserName();
	// 装载了最终的adapter
	private static ProjectguesthousesAdapter adapter;
	// 链表用于刷新listView
	private LinkedList<OwnerHouse> lists = new LinkedList<OwnerHouse>();
	/**
	 * The page to ask for on the next PULL_FROM_END load. After any non-empty load it points one
	 * past the last page received.
	 */
	private int pageNo = 1;
	private String lastTime = null;
	private PullToRefreshListView ListView;


	private LinearLayout error_tip;
	private TextView error_tip_word;
	private LinearLayout yf_loading;
	private ImageView loading_img;

	private String city = null;

	private TextView keywordTv;
	private Button keywordClearBtn;
	private LinearLayout keywordLl;

	/**
	 * Always sent, even when empty; refreshData shows or hides the keyword bar to match it.
	 */
	private String keyword = "";

	private String district = null;
	private String hotArea = null;

	/**
	 * Zero means "not set": getData then leaves the matching keys out, except where the other
	 * bound of the pair is non-zero.
	 */
	private int minPrice;
	private int maxPrice;
	private int minSquare;
	private int maxSquare;
	private int huxing;

	private TextView freshListTv;
	
	private TextView knowmoreTv;
	
	private SQLiteDatabase db;
	
	private RelativeLayout tishiRl;
	/**
	 * True until the tip timer finishes or the view is destroyed. Once false, a recreated view
	 * hides the tip straight away and no timer is started.
	 */
	private boolean firstFlag = true;
	private TimeCount timeCount;

	/**
	 * Set to the current fragment on every onActivityCreated.
	 */
	public static YezhuEntrustListTabFragment instance;

	/**
	 * These match the names of the pull-to-refresh library's Mode values, because pullDirection is
	 * filled from currentMode.toString().
	 */
	public static final String PULL_FROM_START = "PULL_FROM_START";
	public static final String PULL_FROM_END = "PULL_FROM_END";
	private Handler handler = new Handler();

	public YezhuEntrustListTabFragment(int viewId, Activity activity,
			Handler fromMainHandler) {
		super(viewId, activity, fromMainHandler);
	}

	public YezhuEntrustListTabFragment(int viewId, Activity activity) {
		super(viewId, activity);
	}

	public YezhuEntrustListTabFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 关联XML
		View contextView = inflater.inflate(
				R.layout.yf_project_yezhu_entrust_fragment, container, false);

		return contextView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		instance = this;
		// The timer exists only while the tip may still be shown. It is started in getData, not
		// here.
		if (firstFlag) {
			timeCount = new TimeCount(5000, 1000);// 构造CountDownTimer对象
		}
		
		// city must be read before setSpinner and getData use it. initView must run before
		// setListener and getData touch the views.
		getLoginCity();
		initData();
		initView(getView());
		setSpinner();
		setListener();
		getData();

	}
	
	/**
	 * 发送请求获取房源信息
	 */
	private void getData() {
		// A plain load starts over from page 1 with an empty list. A pull from the top asks for
		// page 1 and replaces the shown rows once a non-empty page arrives. Only PULL_FROM_END
		// appends to the rows already shown.
		if (pullDirection == null) {
			pageNo = 1;
			lists.clear();
		}
		if (pullDirection == null) {
			showLoadingView();
		} else {
			closeLoadingView();
		}
		// A new map is made here for each request and filled in doInBackground. Filters
		// that are unset or zero are therefore never carried over from an earlier request.
		final Map<String, String> requestDataMap = new HashMap<String, String>();
		// Read on the UI thread before the task starts, while lists still holds the rows on
		// screen. It is the refreshDate of the last row, sent as the cursor for the next page.
		final String lastRefreshDate = PULL_FROM_END.equals(pullDirection)
				? lists.get(lists.size() - 1).getRefreshDate() : "0";
		// 开启线程获取房源信息
		new MyHttpTask<Object>(activity) {
			@Override
			protected Object doInBackground(Object... params) {

				requestDataMap.put("city", city);
				if (StringUtils.isNotEmpty(hotArea)) {
					requestDataMap.put("hotArea", hotArea);
				}
				if (StringUtils.isNotEmpty(district)) {
					requestDataMap.put("district", district);
				}
				requestDataMap.put("sortKey", sortKey);
				requestDataMap.put("sortValue", sortValue + "");
				// A pull from the top always asks for page 1 whatever pageNo holds. Other loads
				// send pageNo, which is 1 for a plain load.
				requestDataMap.put("pageNo", PULL_FROM_START.equals(pullDirection) ? "1" : Integer.toString(pageNo));
				if (huxing != 0) {
					requestDataMap.put("rooms", huxing + "");
				}

				// Each step is worth 10 when sent. For example, 30/50 sends 300 to 500, and 0/20
				// sends 1 to 200. 100/100 means "1000 and up" and is sent as 1000 to 999999. 0/0
				// sends no price keys.
				if (minPrice == 100 && maxPrice == 100) {
					requestDataMap.put("priceStart", "1000");
					requestDataMap.put("priceEnd", "999999");
				} else if (minPrice != 0) {
					requestDataMap.put("priceStart", (minPrice * 10) + "");
					requestDataMap.put("priceEnd", (maxPrice * 10) + "");
				} else if (minPrice == 0 && maxPrice != 0) {
					requestDataMap.put("priceStart", 1 + "");
					requestDataMap.put("priceEnd", (maxPrice * 10) + "");
				}

				// Same mapping as price. For example, 8/12 sends 80 to 120, and 50/50 means "500
				// and up" and is sent as 500 to 999999.
				if (minSquare == 50 && maxSquare == 50) {
					requestDataMap.put("squareStart", "500");
					requestDataMap.put("squareEnd", "999999");
				} else if (minSquare != 0) {
					requestDataMap.put("squareStart", (minSquare * 10) + "");
					requestDataMap.put("squareEnd", (maxSquare * 10) + "");
				} else if (minSquare == 0 && maxSquare != 0) {
					requestDataMap.put("squareStart", 1 + "");
					requestDataMap.put("squareEnd", (maxSquare * 10) + "");
				}

				if (PULL_FROM_END.equals(pullDirection)) {
					requestDataMap.put("refreshDate",
							lastRefreshDate);
				} else {
					requestDataMap.put("refreshDate", "0");
				}
				requestDataMap.put("userId", userId);
				requestDataMap.put("limit", limit);
				requestDataMap.put("keyword", keyword);
				
				requestDataMap.put("device", "1");
				requestDataMap.put("version", CommonUtils.getAppVersion(activity));

				ownerhouse.search(requestDataMap, activity);

				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				closeLoadingView();
				// An error code other than 1 is a failure. With rows already on screen they stay
				// and a toast is shown, using the fallback text when the engine has no message.
				// Otherwise the error view replaces the list. It is blank if the city is open, or
				// names the city as not yet opened.
				if (1 != ownerhouse.getErrorCode()) {
					if (lists.size() != 0) {
						PromptManager
								.showToast(
										activity,
										ownerhouse.getErrorMessage() == null ? "无网络"
												: ownerhouse.getErrorMessage());
					} else {
						if (ownerhouse.isOpen()) {
							showErrorView("");
						} else {
							showErrorView(city + "暂未开通");
						}
					}
				} else {
					// An empty page clears nothing. Only a plain load turns it into the error
					// view; pulls just show a toast and keep the rows.
					if (ownerhouse.getOwnerhouses().size() == 0) {
						if (pullDirection == null) {
							if (ownerhouse.isOpen()) {
								showErrorView("");
							} else {
								showErrorView(city + "暂未开通");
							}
						} else if (PULL_FROM_START.equals(pullDirection)) {
							PromptManager.showToast(activity, "没有最新房源信息了");
						} else if (PULL_FROM_END.equals(pullDirection)) {
							PromptManager.showToast(activity, "没有更多房源信息了");
						}
					} else {
						// Only PULL_FROM_END keeps earlier rows. Any other load replaces them,
						// resetting pageNo to 1 before the increment. For example, a plain load
						// leaves pageNo 2, and a later end pull sends 2 and leaves 3.
						if (PULL_FROM_END.equals(pullDirection)) {
							for (OwnerHouse own : ownerhouse.getOwnerhouses()) {
								lists.addLast(own);
							}
						} else {
							lists.clear();
							pageNo = 1;
							lists.addAll(ownerhouse.getOwnerhouses());
						}
						pageNo++;
						// 创建适配器加载数据到listView
						if (adapter == null) {
							adapter = new ProjectguesthousesAdapter(activity,
									lists, ownerhouse.getDealStatusMap(), handler);
							ListView.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
					}
				}
				// Runs on every outcome, so the pull indicator always stops. Clearing
				// pullDirection makes the next getData a plain load unless a pull sets it again.
				ListView.onRefreshComplete();
				pullDirection = null;
			}
		}.executeProxy();
		
		// While the tip is still pending, each load restarts the 5-second countdown.
		if(firstFlag){
			timeCount.start();
		}
		
	}

	/**
	 * 设置listener
	 */
	private void setListener() {

		knowmoreTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in = new Intent(activity, MyWebViewActivity.class);
				in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				String detailUrl = getResources().getString(
						R.string.host_name)
						+ getResources().getString(R.string.gardalio_help);
				in.putExtra("detailUrl", detailUrl);
				activity.startActivity(in);
			}
		});

		keywordClearBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Clearing the keyword reloads from page 1 with an empty keyword sent.
				keyword = "";
				keywordTv.setText(keyword);
				keywordLl.setVisibility(View.GONE);
				getData();
			}
		});

		// 跳转到房源详情activity
		ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(activity,
						ProjectGuesthousesDetailActivity.class);
				// Positions from the refreshable list are one higher than indexes in lists, so
				// position 1 maps to lists[0].
				intent.putExtra("ownerHouseId", lists.get(position - 1).get_id());
				startActivity(intent);
			}
		});

		ListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				PullToRefreshBase.Mode currentMode = ListView.getCurrentMode();
				// The mode name becomes pullDirection and decides in getData whether rows are
				// replaced or appended.
				pullDirection = currentMode.toString();
				getData();
			}
		});

		freshListTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getData();
			}
		});

	}

	/**
	 * 初始化界面组件
	 */
	private void initView(View view) {
		tishiRl = (RelativeLayout) view
				.findViewById(R.id.yf_yezhu_fragment_tishi);
		// After the first showing the tip banner is hidden as soon as the view is built.
		if(!firstFlag){
			tishiRl.setVisibility(View.GONE);
		}
		// 获取界面组件
		knowmoreTv = (TextView) view.findViewById(R.id.yf_know_more_tv);
		
		keywordLl = (LinearLayout) view.findViewById(R.id.yf_keyword_text_ll);
		keywordTv = (TextView) view.findViewById(R.id.yf_keyword_text_tv);
		keywordClearBtn = (Button) view
				.findViewById(R.id.yf_keyword_clear_btn);

		// Restores the keyword bar from a keyword set before this view existed.
		if (StringUtils.isEmpty(keyword)) {
			keywordLl.setVisibility(View.GONE);
		} else {
			keywordLl.setVisibility(View.VISIBLE);
			keywordTv.setText(keyword);
		}
		
		ListView = (PullToRefreshListView) view
				.findViewById(R.id.yf_project_guesthouses_listView);

		error_tip = (LinearLayout) view.findViewById(R.id.error_tip);
		error_tip_word = (TextView) view.findViewById(R.id.error_tip_word);

		yf_loading = (LinearLayout) view.findViewById(R.id.yf_loading);
		loading_img = (ImageView) view.findViewById(R.id.loading_img);

		freshListTv = (TextView) view.findViewById(R.id.yf_freshlist_tv);

	}

	/**
	 * 打开本地数据库并按城市名查询城市
	 */
	private void setSpinner() {
		// Opened read-only from the app's files directory and kept open until onDestroyView closes
		// it.
		db  = SQLiteDatabase.openDatabase(getActivity().getFilesDir() + "/sqlite-init.db", null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
	
		CityHotareaDao.queryCityIdByCityName(db, city);

	}

	

	/**
	 * 获取登陆的城市
	 */
	private void getLoginCity() {
		city = CommonUtils.appCity(getActivity());
	}

	/**
	 * 初始化变量
	 */
	private void initData() {
		minPrice = 0;
		maxPrice = 0;
		minSquare = 0;
		maxSquare = 0;
		huxing = 0;

	}

	public void showLoadingView() {
		error_tip.setVisibility(View.GONE);
		ListView.setVisibility(View.GONE);
		yf_loading.setVisibility(View.VISIBLE);
		Animation operatingAnim = AnimationUtils.loadAnimation(activity,
				R.anim.rotate_center);

		// A linear interpolator keeps the spinner turning at a constant speed instead of easing in
		// and out.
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
		error_tip_word.setText(errorWold);
		ListView.setVisibility(View.GONE);
		yf_loading.setVisibility(View.GONE);
	}

	/**
	 * Lets other code force the next successful load to build a new adapter, bound to the current
	 * list view.
	 */
	public static void cleanYezhuEntrustListAdapter() {
		adapter = null;
	}

	@Override
	public void onDestroyView() {

		// Runs before the next onActivityCreated, so the tip and timer are skipped on recreation.
		// The adapter's tasks are cancelled and the static adapter is cleared so a fresh one is
		// built. The database is closed because setSpinner reopens it.
		firstFlag = false;
		if (null != timeCount) {
			timeCount.cancel();
			timeCount = null;
		}
		
		if (adapter != null) {
			adapter.cancelTask();
		}
		adapter = null;
		if (db != null) {
			db.close();
			db = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		
		super.onDestroy();
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	/**
	 * Syncs the keyword bar with the keyword field, then makes a plain load from page 1.
	 */
	public void refreshData() {

		if (StringUtils.isEmpty(keyword)) {
			keywordLl.setVisibility(View.GONE);
		} else {
			keywordLl.setVisibility(View.VISIBLE);
			keywordTv.setText(keyword);
		}
		getData();
	}

	/**
	 * The filter setters only store values; nothing reloads until refreshData or another getData
	 * call.
	 */
	public void setMinPrice(int minPrice) {
		this.minPrice = minPrice;
	}

	public void setMaxPrice(int maxPrice) {
		this.maxPrice = maxPrice;
	}

	public void setMinSquare(int minSquare) {
		this.minSquare = minSquare;
	}

	public void setMaxSquare(int maxSquare) {
		this.maxSquare = maxSquare;
	}

	public int getMinPrice() {
		return minPrice;
	}

	public int getMaxPrice() {
		return maxPrice;
	}

	public int getMinSquare() {
		return minSquare;
	}

	public int getMaxSquare() {
		return maxSquare;
	}

	public int getHuxing() {
		return huxing;
	}

	public void setHuxing(int huxing) {
		this.huxing = huxing;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getHotArea() {
		return hotArea;
	}

	public void setHotArea(String hotArea) {
		this.hotArea = hotArea;
	}

	/**
	 * A countdown used only to hide the tip banner when it ends; each tick does nothing.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Hides the tip and clears firstFlag so later loads and recreated views skip it. The
			// timer reference is dropped so onDestroyView has nothing left to cancel.
			tishiRl.setVisibility(View.GONE);
			firstFlag  = false;
			if (null != timeCount) {
				timeCount.cancel();
				timeCount = null;
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}
	}
}
