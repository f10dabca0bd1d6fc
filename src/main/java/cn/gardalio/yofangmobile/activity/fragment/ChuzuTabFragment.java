/*
 * Shows a paged list of rental listings on a home tab, fetched in the background by
 * ChuzuEngineImpl using filter fields that callers set through the setters before calling
 * refreshData or getData. getData builds the request from those fields, and onPostExecute merges
 * the rows into lists, advances pageNo and lastTime, and switches between the loading, error and
 * list views. Pull gestures set pullDirection, which decides whether rows are replaced or appended
 * and is reset to null after each response. The adapter is static and exposed through getAdapter;
 * it is nulled when the view is destroyed and rebuilt on the next load that returns rows.
 */
package cn.gardalio.yofangmobile.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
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
import android.widget.TextView;

import cn.gardalio.server.model.Chuzu;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.activity.ProjectChuzuDetailActivity;
import cn.gardalio.yofangmobile.adapter.ProjectChuzuAdapter;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.engine.ChuzuEngineImpl;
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
 * 首页标签页租房Fragment
 * 
 */
public class ChuzuTabFragment extends BaseTabFragment implements
		View.OnClickListener {
	private static final String TAG = "[ChuzuTabFragment]-->";
	/** 下拉刷新 */
	public static final String PULL_FROM_START = "PULL_FROM_START";
	/** 上拉加载 */
	public static final String PULL_FROM_END = "PULL_FROM_END";

	/**
	 * Tapping it reruns getData with pullDirection normally null, so it does a full reload from
	 * page 1.
	 */
	private TextView freshListTv;
	/** 下拉框中listView */
	private PullToRefreshListView listV;
	/** 当前查询的页数 */
	private int pageNo = 1;
	/** 上一次查询的时间 */
	private String lastTime = null;
	/** 每页的条数 */
	private String perPageCount = "10";
	/** 数据库操作 */
	private SQLiteDatabase db;
	/** 查询来源,默认为1 */
	private String from = "1";
	/** 服务器返回的出租房源列表 */
	private LinkedList<Chuzu> lists = new LinkedList<Chuzu>();
	/** 用于标记下拉框滑动方向,下拉刷新还是上拉加载 */
	private String pullDirection = null;
	/** 自定义的出租房源适配器 */
	private static ProjectChuzuAdapter adapter;
	/**本类的实例*/
	public static ChuzuTabFragment instance;

	/*
	 * 查询条件
	 */
	/** 用于记录关键词查询 */
	private String keyword = null;
	/** 查询所用的城市 */
	private String city;
	/** 用于记录区域查询 */
	private String district = null;
	/** 用于记录板块查询 */
	private String hotArea = null;
	/** 用于记录户型查询 */
	private int huxing;
	/** 用于记录价格查询第一个条件(最小价格) */
	private int minPrice;
	/** 用于记录价格查询第二个条件(最大价格) */
	private int maxPrice;
	/** 用于记录面积查询第一个条件(最小面积) */
	private int minSquare;
	/** 用于记录面积查询第二个条件(最大面积) */
	private int maxSquare;

	/** 已选择的筛选条件显示 */
	private LinearLayout keywordLl;
	private TextView keywordTv;
	private Button keywordClearBtn;

	/** 等待执行动画 */
	private LinearLayout yf_loading;
	/**
	 * Shown in place of the list when a load fails, or finds nothing, while no rows are held;
	 * error_tip_word carries the message.
	 */
	private LinearLayout error_tip;
	private TextView error_tip_word;
	private ImageView loading_img;
	

	public ChuzuTabFragment() {
	}

	public ChuzuTabFragment(int position, Activity context) {
		super(position, context);
	}

	public ChuzuTabFragment(int position, Activity context, Handler handler) {
		super(position, context, handler);
	}

	/**
	 * Only inflates the layout; view lookups and the first load wait for onActivityCreated.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contextView=inflater.inflate(
				R.layout.yf_project_ershoufang_fragment, container, false);
		return contextView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Publishes this fragment through the static field each time it is attached, so callers
		// reach the latest instance.
		instance=this;

		// Price, area and room filters restart at 0, which getData reads as no limit; district,
		// hotArea and keyword keep their earlier values.
		minPrice = 0;
		maxPrice = 0;
		minSquare = 0;
		maxSquare = 0;
		huxing = 0;

		// 读取城市
		getLocalCity();
		// Views must be looked up before getData touches the loading view and listV, and
		// setListener needs them too.
		initView(this.getView());
		getData();
		setListener();
	}

	/**
	 * Read once at start; a later city change needs setCity before reloading.
	 */
	private void getLocalCity() {
		city = CommonUtils.appCity(activity.getBaseContext());
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * The keyword row is shown here if a keyword was set before the view was built, e.g. through
	 * setKeyword.
	 */
	private void initView(View view) {
		keywordLl=(LinearLayout)view.findViewById(R.id.yf_keyword_text_ll);
		
		keywordTv = (TextView)view.findViewById(R.id.yf_keyword_text_tv);
		keywordClearBtn = (Button)view.findViewById(R.id.yf_keyword_clear_btn);
		if(StringUtils.isEmpty(keyword))
			keywordLl.setVisibility(View.GONE);
		else{
			keywordLl.setVisibility(View.VISIBLE);
			keywordTv.setText(keyword);
		}
		
		listV = (PullToRefreshListView) view.findViewById(R.id.yf_project_ershoufang_listView);
		error_tip=(LinearLayout)view.findViewById(R.id.error_tip);
		error_tip_word=(TextView)view.findViewById(R.id.error_tip_word);
		yf_loading = (LinearLayout)view.findViewById(R.id.yf_loading);
		loading_img = (ImageView)view.findViewById(R.id.loading_img);
		freshListTv = (TextView) view.findViewById(R.id.yf_freshlist_tv);
	}

	/**
	 * 调用异步任务加载数据,除上拉加载外,设置页数为1并清空数据源
	 */
	public void getData() {
		// Only a pull-up continues paging. A full load restarts at page 1 with an empty list and a
		// blank lastTime. A pull-down asks for page 1 and keeps the current rows and paging until
		// new ones arrive.
		if (!PULL_FROM_END.equals(pullDirection) && !PULL_FROM_START.equals(pullDirection)) {
			lastTime = "";
			pageNo = 1;
			lists.clear();
		}
		// E.g. with pageNo 3, a pull-up asks for page 3 and a pull-down for page 1.
		final int requestPageNo = PULL_FROM_START.equals(pullDirection) ? 1 : pageNo;
		if (pullDirection == null) {// 非下拉刷新或上拉加载
			showLoadingView();
		} else {// 下拉刷新或上拉加载
			closeLoadingView();
		}
				// Filter fields are read inside doInBackground when the task runs, not when
				// getData is called.
				new MyHttpTask<Object>(activity) {
					private ChuzuEngineImpl chuzuEngineImpl;
					@Override
					protected Object doInBackground(Object... params) {
						chuzuEngineImpl=new ChuzuEngineImpl();
						Map<String, String> requestDataMap=new HashMap<String, String>();
						requestDataMap.put("userId", MainApplication.getInstance().getUserName());
						requestDataMap.put("city", city);
						requestDataMap.put("district", district);
						requestDataMap.put("hotArea", hotArea);
						// Room count 0 leaves the rooms key out entirely.
						if (huxing != 0) {
							requestDataMap
									.put("rooms",
											new StringBuilder(String.valueOf(huxing))
													.toString());
						}
						// Price steps are 500 each: minPrice 2 and maxPrice 6 send 1000-3000, 2
						// and 0 send 1000-0, 0 and 4 send 0-2000, both 0 send 全部. Both at 100 send
						// the fixed string 50000-0.
						if (minPrice == 100 && maxPrice == 100) {
							requestDataMap.put("price", "50000-0");
						} else {
							if (minPrice != 0) {// 最低价不为0
								requestDataMap
										.put("price",
												new StringBuilder(
														String.valueOf(minPrice * 500))
														.append("-")
														.append(maxPrice * 500).toString());
							} else {
								if (minPrice == 0) {// 最低价为0
									if (maxPrice != 0) {// 最高价不为0
										requestDataMap.put("price", "0-"
												+ maxPrice * 500);
									} else {// 最高价为0
										requestDataMap.put("price", "全部");
									}
								}
							}
						}
						// Area steps are 10 each: 3 and 8 send 30-80, 0 and 5 send 0-50, both 0
						// send 全部, both 50 send the fixed string 500-0.
						if (minSquare == 50 && maxSquare == 50) {
							requestDataMap.put("square", "500-0");
						} else {
							if (minSquare != 0) {// 最小面积不为0
								requestDataMap
										.put("square",
												new StringBuilder(
														String.valueOf(minSquare * 10))
														.append("-")
														.append(maxSquare * 10).toString());
							} else {
								if (minSquare == 0) {// 最小面积为0
									if (maxSquare != 0) {// 最大面积不为0
										requestDataMap.put("square", "0-"
												+ maxSquare * 10);
									} else {// 最大面积为0
										requestDataMap.put("square", "全部");
									}
								}
							}
						}
						requestDataMap.put("from", from);
						requestDataMap.put("pageNo",
								Integer.toString(requestPageNo));
						requestDataMap
								.put("perPageCount", perPageCount);
						requestDataMap.put("keyword", keyword);
						// lastTime goes out only on a pull-up; a pull-down or full load omits it.
						if (PULL_FROM_END.equals(pullDirection)) {
							requestDataMap.put("lastTime", lastTime);
						}
						// search fills the engine's results, error code and lastTime, which
						// onPostExecute reads back from this same engine.
						chuzuEngineImpl.search(requestDataMap, activity);
						return null;
					}

					@Override
					protected void onPostExecute(Object result) {
						closeLoadingView();
						// A failure keeps any rows already shown and toasts the message, or 无网络
						// when the engine gave none; with no rows it switches to the error view.
						if (chuzuEngineImpl.getErrorCode() != 0) {
							if(lists.size()!=0){
								PromptManager.showToast(activity,
										chuzuEngineImpl.getErrorMessage() == null ? "无网络"
												: chuzuEngineImpl.getErrorMessage());
							}else{
								showErrorView(chuzuEngineImpl.getErrorMessage());
							}
						} else {
							// An empty page wipes the list only on a full load; after a pull the
							// old rows stay and a toast says nothing new was found.
							if(chuzuEngineImpl.getChuzus().size()==0){
								if(pullDirection==null){
									lists.clear();
									showErrorView("未查询到相关数据");
								}else{
									if (PULL_FROM_START.equals(pullDirection)) {
										PromptManager.showToast(activity, "没有最新房源信息了");
									} else if (PULL_FROM_END.equals(pullDirection)) {
										PromptManager.showToast(activity, "没有更多房源信息了");
									}
								}
							}else{
								// Pull-up appends; pull-down drops the old rows only now that
								// replacements exist; a full load adds to the list getData already
								// emptied.
								if (PULL_FROM_END.equals(pullDirection)) {
									for (Chuzu usale : chuzuEngineImpl.getChuzus()) {
										lists.addLast(usale);
									}
								} else {
									if (PULL_FROM_START.equals(pullDirection)) {
										lists.clear();
									}
									lists.addAll(chuzuEngineImpl.getChuzus());
								}
								// Paging advances from the page actually requested: a pull-down
								// made while pageNo was 5 resets pageNo to 2.
								pageNo = requestPageNo + 1;
								lastTime=chuzuEngineImpl.getLastTime();
								// Later loads only notify the existing adapter, which was built
								// with this lists object; because it is static it stays until
								// onDestroyView or cleanProjectChuzuAdapter nulls it.
								if(adapter==null){
									adapter=new ProjectChuzuAdapter(activity, lists, handler);
									listV.setAdapter(adapter);
								}else{
									adapter.notifyDataSetChanged();
								}
							}							
						}
						// Ends the pull animation and clears pullDirection in every outcome, so
						// the next plain trigger is a full load.
						listV.onRefreshComplete();
						pullDirection = null;
					}
				}.executeProxy();
	}

	private void setListener() {
		keywordClearBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The keyword becomes empty rather than null, and the full reload sends that empty
				// keyword.
				keyword="";
				keywordTv.setText(keyword);
				keywordLl.setVisibility(View.GONE);
				getData();
			}
		});
		listV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list counts one leading row ahead of the data, so position - 1 indexes
				// lists; the same shifted index is passed on as position.
				Intent intent = new Intent(activity,
						ProjectChuzuDetailActivity.class);
				intent.putExtra("chuzuId", lists.get(position - 1).getId());
				intent.putExtra("LIST_FLAG", 2);
				intent.putExtra("position", position - 1);
				startActivity(intent);
			}

		});
		listV.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// 判断下拉刷新还是上拉加载
				PullToRefreshBase.Mode cur = listV.getCurrentMode();
				// The mode's name, PULL_FROM_START or PULL_FROM_END, matches the constants above
				// and steers getData.
				pullDirection = cur.toString();
				getData();
			}
		});
		freshListTv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getData();
			}
		});
	}

	/**
	 * Forces the next load that returns rows to build and attach a new adapter.
	 */
	public static void cleanProjectChuzuAdapter() {
		adapter = null;
	}

	@Override
	public void onDestroyView() {
		// The old adapter was set on the destroyed list view; clearing it makes the next load
		// attach a fresh one to the new listV.
		adapter = null;
		super.onDestroyView();
	}

	/**
	 * Required by View.OnClickListener; the tab's clicks are handled by the listeners set in
	 * setListener.
	 */
	@Override
	public void onClick(View v) {
	}

	/**
	 * 设置筛选条件为关键字
	 * 
	 * @param keyword
	 *            关键字
	 */
	public void setKeyword(String keyword) {
		// Only stores the value; call refreshData to show it and reload.
		this.keyword = keyword;
	}

	/**
	 * 重新加载数据
	 * 
	 */
	public void refreshData() {
		// Same keyword row logic as initView, so the row matches a keyword set after the view
		// exists.
		if(StringUtils.isEmpty(keyword))
			keywordLl.setVisibility(View.GONE);
		else{
			keywordLl.setVisibility(View.VISIBLE);
			keywordTv.setText(keyword);
		}

		getData();
	}
	/**
	 * Hides the error tip and spins the loading image with a linear rotation; getData calls it for
	 * full loads.
	 */
	public void showLoadingView(){
		error_tip.setVisibility(View.GONE);
		yf_loading.setVisibility(View.VISIBLE);
		Animation operatingAnim = AnimationUtils.loadAnimation(activity, R.anim.rotate_center);  
        LinearInterpolator lin = new LinearInterpolator();  
        operatingAnim.setInterpolator(lin);
        if (operatingAnim != null) { 
        	loading_img.startAnimation(operatingAnim);  
        } 
	}
	/**
	 * Shows the list and hides both the spinner and the error tip; getData calls it at the start
	 * of a pull and before handling every response.
	 */
	public void closeLoadingView(){
		loading_img.clearAnimation();
		yf_loading.setVisibility(View.GONE);
		listV.setVisibility(View.VISIBLE);
		error_tip.setVisibility(View.GONE);
	}
	/**
	 * Replaces the list with the error tip carrying the given text and stops the spinner.
	 */
	public void showErrorView(String errorWold){
		loading_img.clearAnimation();
		error_tip.setVisibility(View.VISIBLE);
		error_tip_word.setText(errorWold);
		listV.setVisibility(View.GONE);
		yf_loading.setVisibility(View.GONE);
	}

	/**
	 * Returns the live list field itself, so changes made by callers show up on the next adapter
	 * notify.
	 */
	public LinkedList<Chuzu> getLists() {
		return lists;
	}

	public void setLists(LinkedList<Chuzu> lists) {
		this.lists = lists;
	}

	public String getDistrict() {
		return this.district;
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

	public int getHuxing() {
		return huxing;
	}

	public void setHuxing(int huxing) {
		this.huxing = huxing;
	}

	public int getMinPrice() {
		return minPrice;
	}

	public void setMinPrice(int minPrice) {
		this.minPrice = minPrice;
	}

	public int getMaxPrice() {
		return maxPrice;
	}

	public void setMaxPrice(int maxPrice) {
		this.maxPrice = maxPrice;
	}

	public int getMinSquare() {
		return minSquare;
	}

	public void setMinSquare(int minSquare) {
		this.minSquare = minSquare;
	}

	public int getMaxSquare() {
		return maxSquare;
	}

	public void setMaxSquare(int maxSquare) {
		this.maxSquare = maxSquare;
	}

	public String getKeyword() {
		return keyword;
	}

	public static ProjectChuzuAdapter getAdapter() {
		return adapter;
	}

	public static void setAdapter(ProjectChuzuAdapter adapter) {
		ChuzuTabFragment.adapter = adapter;
	}

	/**
	 * The page a pull-up will request next; a full load resets it to 1.
	 */
	public int getPageNo() {
		return pageNo;
	}

	/**
	 * Value from the last successful load, sent only with pull-ups.
	 */
	public String getLastTime() {
		return lastTime;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public void setLastTime(String lastTime) {
		this.lastTime = lastTime;
	}

	public String getPerPageCount() {
		return perPageCount;
	}

	public String getFrom() {
		return from;
	}

	public String getCity() {
		return city;
	}

	/**
	 * Sent as-is as perPageCount, a string such as the default 10.
	 */
	public void setPerPageCount(String perPageCount) {
		this.perPageCount = perPageCount;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	/**
	 * Takes effect on the next getData; onActivityCreated overwrites it with the app city.
	 */
	public void setCity(String city) {
		this.city = city;
	}
}
