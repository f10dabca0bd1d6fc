/*
 * Lists office listings in a pull-to-refresh list, fetched page by page from a server through a
 * background HTTP task. Filter values (city, district, hot area, rooms, price and area ranges,
 * sale or rent, keyword) are held in fields, set through setters, and turned into request
 * parameters inside getData. The task's result handler either replaces the shown rows or appends a
 * page to them, moving the page number and the server's last-time cursor forward. The pull
 * direction field tells getData whether a call is a plain load, a pull-down refresh or a pull-up
 * load, and it is cleared after every response. The list adapter is static, so it outlives a
 * single view, and it is dropped in onDestroyView.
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

import cn.gardalio.server.model.Office;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.activity.ProjectOfficeDetailActivity;
import cn.gardalio.yofangmobile.adapter.ProjectOfficeAdapter;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.engine.OfficeEngineImpl;
import cn.gardalio.yofangmobile.utils.CommonUtils;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.utils.PromptManager;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/***
 * 写字楼列表TAB
 * @ClassName: OfficeTabFragment
 */
public class OfficeTabFragment extends BaseTabFragment implements View.OnClickListener{
	/**
	 * These two values are compared with the string form of the list's current pull mode, which
	 * the refresh listener stores in pullDirection.
	 */
	public static final String PULL_FROM_START = "PULL_FROM_START";
	public static final String PULL_FROM_END = "PULL_FROM_END";
	/**
	 * Set to the most recently created instance in onActivityCreated, so other code can reach the
	 * live tab.
	 */
	public static OfficeTabFragment instance = null;
	private SQLiteDatabase db;
	/**
	 * Static, so one adapter is shared across instances; it is built on the first successful load
	 * and set back to null when the view is destroyed, so the next load binds a new adapter to the
	 * new list view.
	 */
	private static ProjectOfficeAdapter adapter;
	//分页查询
	private int pageNo = 1;                 //分页第几页
	private String lastTime = null;         //上拉加载更多时传给服务器的最后时间
	private String perPageCount = "10";     //每页条数
	/**
	 * Sent unchanged as the "from" request parameter.
	 */
	private String from = "1";

	/**
	 * Rows currently shown; the adapter is built from this list, and item clicks index into it.
	 */
	private LinkedList<Office> lists = new LinkedList<Office>();

	private ImageView loading_img;
	private LinearLayout yf_loading;
	private LinearLayout error_tip;
	private TextView error_tip_word;
	/**
	 * Null means a plain load; otherwise it holds one of the two pull constants. It is reset to
	 * null at the end of every response.
	 */
	private String pullDirection = null;
	
	private LinearLayout keywordLl;
	private TextView keywordTv;
	private Button keywordClearBtn;
	//搜索条件的条件
	private String keyword = null;
	private String district = null;
	private String hotArea = null;
	/**
	 * Zero leaves the rooms parameter out of the request.
	 */
	private int huxing;                 //户型
	/**
	 * Price and area bounds are stored as step counts, not amounts: getData multiplies sale prices
	 * and areas by 10 and rents by 500, and zero means no bound.
	 */
	private int minPrice;               //最小房价
	private int maxPrice;               //最大房价
	private int minPrice1;               //最小每月租金
	private int maxPrice1;               //最大每月租金
	/**
	 * Only the text "true", in any letter case, selects the sale price branch; any other non-empty
	 * text selects rent, and an empty value sends no price.
	 */
	private String sale;                //出售：true, 出租：false
	private int minSquare;              //最小面积
	private int maxSquare;              //最大面积
	public OfficeTabFragment() {
	}
	public OfficeTabFragment(int tabFlag, Activity activity) {
		super(tabFlag, activity);
	}

	public OfficeTabFragment(int tabFlag, Activity activity, Handler handler) {
		super(tabFlag, activity, handler);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contextView = inflater.inflate(
				R.layout.yf_project_ershoufang_fragment, container, false);
		return contextView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		instance = this;
		// Filters are reset each time the hosting activity is created, so a recreated tab starts
		// unfiltered.
		minPrice = 0;
		maxPrice = 0;
		minPrice1 = 0;
		maxPrice1 = 0;
		sale = "";
		minSquare = 0;
		maxSquare = 0;
		huxing = 0;
		// The order matters: the city is read before the first request, and the views are found
		// before getData touches the loading views and before setListener attaches listeners to
		// them.
		getLocalCity();
		initView(getView());
		getData();
		setListener();
	}

	private PullToRefreshListView listV;
	private TextView freshListTv;
	private String city;
	private void getLocalCity() {
		city = CommonUtils.appCity(activity.getBaseContext());
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	private void initView(View view){
		keywordLl = (LinearLayout)view.findViewById(R.id.yf_keyword_text_ll);
		keywordTv = (TextView)view.findViewById(R.id.yf_keyword_text_tv);
		keywordClearBtn = (Button)view.findViewById(R.id.yf_keyword_clear_btn);
		
		//initialize keyword string
		if (StringUtils.isEmpty(keyword)) {
			// The keyword bar is shown only when a keyword is already set, for example one passed
			// in through setKeyword before the view existed.
			keywordLl.setVisibility(View.GONE);
		} else {
			keywordLl.setVisibility(View.VISIBLE);
			keywordTv.setText(keyword);
		}
		
		listV = (PullToRefreshListView) view.findViewById(R.id.yf_project_ershoufang_listView);
		error_tip = (LinearLayout) view.findViewById(R.id.error_tip);
		error_tip_word = (TextView) view.findViewById(R.id.error_tip_word);
		yf_loading = (LinearLayout) view.findViewById(R.id.yf_loading);
		loading_img = (ImageView) view.findViewById(R.id.loading_img);

		freshListTv = (TextView)view.findViewById(R.id.yf_freshlist_tv);
	}
	/**
	 * 获取写字楼数据
	 */
	public void getData() {
		// A plain load starts a fresh query: the paging cursor, the page number and the shown
		// list are reset before the request is built. A pull-down refresh asks for page 1 and
		// replaces the shown rows only when it returns rows.
		if (pullDirection == null) {
			lastTime = "";
			pageNo = 1;
			lists.clear();
		}
		// Only a plain load shows the full-screen spinner; a pull gesture hides it and leaves the
		// list's own refresh indicator in view.
		if(pullDirection==null){
			showLoadingView();
		}else{
			closeLoadingView();
		}

		// doInBackground builds and sends the request; onPostExecute then reads the engine's error
		// code, offices and last time to update the screen.
		MyHttpTask<Object> task = new MyHttpTask<Object>(activity) {
			private OfficeEngineImpl officeEngineImpl = null;
			@Override
			protected Object doInBackground(Object... params) {
				officeEngineImpl = new OfficeEngineImpl();
				Map<String, String> requestDataMap = new HashMap<String, String>();

				requestDataMap.put("userId", MainApplication.getInstance().getUserName());
				requestDataMap.put("city", city);
				requestDataMap.put("district", district);
				requestDataMap.put("hotArea", hotArea);
				if (huxing != 0)
					requestDataMap.put("rooms", huxing+"");
				
				//使用sale参数来区分出售或是出租
				requestDataMap.put("sale", sale);
				
				// With an empty sale value, no price parameter is sent at all.
				if (StringUtils.isNotEmpty(sale)) {
					if (Boolean.valueOf(sale)) {
						// Both bounds at 100 mean the open-ended top bracket, sent as "1000-0".
						// Otherwise sale bounds 5 and 20 are sent as "50-200", a zero minimum with
						// maximum 20 as "0-200", and two zeros as "全部".
						if (minPrice == 100 && maxPrice == 100)
							requestDataMap.put("price", "1000-" + "0");
						else {
							if (minPrice != 0) {
								requestDataMap.put("price", (minPrice*10 )+ "-" + (maxPrice*10));
							} else if (minPrice == 0) {
								if (maxPrice != 0) {
									requestDataMap.put("price", "0-" + (maxPrice*10));
								} else {
									requestDataMap.put("price","全部");
								}
							}
						}
					} else {
						// Rent uses steps of 500: bounds 2 and 6 give "1000-3000", and both at 100
						// give "50000-0".
						if (minPrice1 == 100 && maxPrice1 == 100)
							requestDataMap.put("price", "50000-" + "0");
						else {
							if (minPrice1 != 0) {
								requestDataMap.put("price", (minPrice1*500 )+ "-" + (maxPrice1*500));
							} else if (minPrice1 == 0) {
								if (maxPrice1 != 0) {
									requestDataMap.put("price", "0-" + (maxPrice1*500));
								} else {
									requestDataMap.put("price","全部");
								}
							}
						}
					}
				}
				// Area follows the same pattern with steps of 10 and an open top at 50: bounds 5
				// and 12 give "50-120", both at 50 give "500-0", and two zeros give "全部". Area is
				// sent whether or not sale is set.
				if (minSquare == 50 && maxSquare == 50)
					requestDataMap.put("square", "500-" + "0");
				else {
					if (minSquare != 0) {
						requestDataMap.put("square", (minSquare*10 )+ "-" + (maxSquare*10));
					} else if (minSquare == 0) {
						if (maxSquare != 0) {
							requestDataMap.put("square", "0-" + (maxSquare*10));
						} else {
							requestDataMap.put("square","全部");
						}
					}
				}
				requestDataMap.put("from", from);
				// A pull-down always asks for page 1; a plain load sends the pageNo reset above,
				// and a pull-up sends the next page.
				requestDataMap.put("pageNo", PULL_FROM_START.equals(pullDirection) ? "1" : Integer.toString(pageNo));                 //分页起始页
				requestDataMap.put("perPageCount", perPageCount);                       //每页条数
				requestDataMap.put("keyword", keyword);                                 //关键字搜索

				// Only a pull-up sends the last-time cursor saved from the previous response.
				if(PULL_FROM_END.equals(pullDirection)){
					requestDataMap.put("lastTime", lastTime);
				}
				officeEngineImpl.search(requestDataMap,
						activity);
				return null;
			}
			@Override
			protected void onPostExecute(Object result) {
				closeLoadingView();
				// On failure, rows already on screen stay and a toast shows the message,
				// defaulting to "无网络" when the engine gives none; with no rows shown, the error
				// view replaces the list.
				if(officeEngineImpl.getErrorCode() != 0){
					if(lists.size()!=0){
						PromptManager.showToast(activity,
								officeEngineImpl.getErrorMessage() == null ? "无网络"
										: officeEngineImpl.getErrorMessage());
					}else{
						showErrorView(officeEngineImpl.getErrorMessage());
					}
				}else if(officeEngineImpl.getOffices().size()==0){
					// An empty result clears the rows and shows the no-data view only for a plain
					// load; after a pull, the existing rows stay and a toast says there is nothing
					// newer or nothing more.
					if(pullDirection==null){
						lists.clear();
						showErrorView("未查询到相关数据");
					}else if (PULL_FROM_START.equals(pullDirection)) {
						PromptManager.showToast(activity, "没有最新房源信息了");
					}else if(PULL_FROM_END.equals(pullDirection)){
						PromptManager.showToast(activity, "没有更多房源信息了");
					}
				}else{
					// A pull-up appends the page; any other load replaces the rows and restarts
					// numbering at 1. Either way pageNo then moves past the page just received:
					// after a first load of page 1 it is 2, so the next pull-up asks for page 2.
					if(PULL_FROM_END.equals(pullDirection)){
						for(Office usale : officeEngineImpl.getOffices()){
							lists.addLast(usale);
						}
					}else{
						lists.clear();
						pageNo = 1;
						lists.addAll(officeEngineImpl.getOffices());
					}
					pageNo++;
					lastTime = officeEngineImpl.getLastTime();

					// The adapter is created lazily, so after onDestroyView has nulled it, it
					// binds to the current list view; later loads only notify it that the rows
					// changed.
					if (adapter == null) {
						adapter = new ProjectOfficeAdapter(
								activity, lists, handler);
						listV.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
				}

				// This runs on every outcome so the pull indicator always stops. Clearing
				// pullDirection makes the next getData call a plain load unless a new pull sets it
				// again.
				listV.onRefreshComplete();
				pullDirection = null;
			}
		};

		task.executeProxy();
	}
	private void setListener(){
		//clear the keyword
		keywordClearBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Clearing the keyword hides the bar and reruns a plain load without it.
				keyword = "";
				keywordTv.setText(keyword);
				keywordLl.setVisibility(View.GONE);
				
				getData();
			}
		});
		
		listV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(activity, ProjectOfficeDetailActivity.class);
				// Positions reported here are one ahead of lists, so position - 1 picks the tapped
				// office; the same index is passed to the detail screen along with list flag 2.
				intent.putExtra("officeId",lists.get(position - 1).getId());
				intent.putExtra("LIST_FLAG", 2);
				intent.putExtra("position", position - 1);
				startActivity(intent);
			}
		});
		listV.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The mode's string form becomes pullDirection, matching one of the two constants,
				// before the load starts.
				PullToRefreshBase.Mode currentMode = listV.getCurrentMode();
				pullDirection = currentMode.toString();
				getData();
			}
		});
		// 点击刷新按钮重新请求数据
		freshListTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getData();
			}
		});
	}
	@Override
	public void onClick(View arg0) {

	}
	// 清除数据适配器
	public static void cleanProjectOfficeAdapter() {
		// Lets other code force the next successful load to build a new adapter.
		adapter = null;
	}
	@Override
	public void onDestroyView(){
		// Dropping the static adapter here keeps it from being reused with the destroyed list
		// view.
		adapter = null;
		super.onDestroyView();
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	/**
	 * Applies a keyword set through setKeyword: it syncs the keyword bar with it, then reruns a
	 * plain load from page 1. initView must have run first.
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
	 * 显示loading界面
	 */
	public void showLoadingView() {
		error_tip.setVisibility(View.GONE);
		yf_loading.setVisibility(View.VISIBLE);
		Animation operatingAnim = AnimationUtils.loadAnimation(activity, R.anim.rotate_center);
		// A linear interpolator keeps the loading image spinning at a steady rate.
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		if (operatingAnim != null) {
			loading_img.startAnimation(operatingAnim);
		}
	}

	/**
	 * 隐藏loading界面
	 */
	public void closeLoadingView() {
		loading_img.clearAnimation();
		yf_loading.setVisibility(View.GONE);
		// Besides stopping the spinner, this makes the list visible again in case an earlier error
		// view hid it.
		listV.setVisibility(View.VISIBLE);
		error_tip.setVisibility(View.GONE);
	}
	/**
	 * 显示错误提示界面
	 */
	public void showErrorView(String errorWold) {
		loading_img.clearAnimation();
		error_tip.setVisibility(View.VISIBLE);
		error_tip_word.setText(errorWold);
		// The list is hidden so the message fills the area; the next load that reaches
		// closeLoadingView shows the list again.
		listV.setVisibility(View.GONE);
		yf_loading.setVisibility(View.GONE);
	}

	public LinkedList<Office> getLists() {
		return lists;
	}

	public void setLists(LinkedList<Office> lists) {
		this.lists = lists;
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

	public static ProjectOfficeAdapter getAdapter() {
		return adapter;
	}

	public int getPageNo() {
		return pageNo;
	}

	public String getLastTime() {
		return lastTime;
	}

	public static void setAdapter(ProjectOfficeAdapter adapter) {
		OfficeTabFragment.adapter = adapter;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public void setLastTime(String lastTime) {
		this.lastTime = lastTime;
	}

	public int getMinPrice1() {
		return minPrice1;
	}

	public void setMinPrice1(int minPrice1) {
		this.minPrice1 = minPrice1;
	}

	public int getMaxPrice1() {
		return maxPrice1;
	}

	public void setMaxPrice1(int maxPrice1) {
		this.maxPrice1 = maxPrice1;
	}

	public String getSale() {
		return sale;
	}

	public void setSale(String sale) {
		this.sale = sale;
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

	public void setPerPageCount(String perPageCount) {
		this.perPageCount = perPageCount;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public void setCity(String city) {
		this.city = city;
	}
}
