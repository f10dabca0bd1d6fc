/*
 * Shows a paged list of member sale listings for the user's city in a pull-to-refresh list,
 * fetched from the server with optional keyword, district, hot area, room, price and area filters.
 * onActivityCreated reads the city, resets the filters, binds views and listeners and starts the
 * first load. Every load, whether first, pulled, searched or retried, goes through getData: it
 * builds a request map on a background task and applies the reply on the UI thread. A sequence
 * number drops replies that a newer request has overtaken. A one-time usage tip hides itself after
 * five seconds, and the static adapter is rebuilt whenever the view is recreated.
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

import cn.gardalio.server.model.MemberSale;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.activity.MyWebViewActivity;
import cn.gardalio.yofangmobile.activity.YoufangkeDetailActivity;
import cn.gardalio.yofangmobile.adapter.YoufangkeListAdapter;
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
 * Filters are set through the setters below and take effect on the next getData call, for example
 * through refreshData.
 */
public class YoufangkeListTabFragment extends BaseTabFragment{
	private static YoufangkeListAdapter adapter;	/** 上拉刷新，加载数据， 下拉刷新，重新获取数据list列表adapter */
	private PullToRefreshListView ListView; 		/** 有房客信息list ListView. */
	private LinearLayout error_tip;					/** 加载错误 提示区域  */
	private TextView error_tip_word; 				/** 加载错误 提示文字  */
	private LinearLayout yf_loading; 				/** 加载中提示  */
	private ImageView loading_img; 					/** 加载中图标 */
	private Handler handler = new Handler(); 		/** handler  */
    private OwnerhouseEngineImpl ownerhouse = new OwnerhouseEngineImpl();	/** 房源请求   */
    /**
     * Backing list handed to the adapter. It is cleared on a fresh load and appended to on
     * pull-up, so the adapter always renders this same instance.
     */
    private LinkedList<MemberSale> lists = new LinkedList<MemberSale>();
    /**
     * Page counter sent with each request. It resets to 1 on a fresh load and advances only after
     * a reply that holds rows.
     */
    private int pageNo = 1;
    private String lastTime = null;
    /**
     * Each getData call increments this and captures the value. A reply whose captured number no
     * longer matches is discarded.
     */
    private int requestSeq = 0;						/** 最近一次请求序号 */
 	private String city = null;						/** 用户所在城市  */
 	private final String limit = "10";				/** 请求参数limit，每次请求数据条数 */
 	private String sortKey = "refreshDate";   		/** 请求数据排序字段 */
 	private int sortValue = -1;   					/** 请求数据排序方向 */
 	/**
 	 * null means a fresh load started in code, such as the first load, a search or a retry.
 	 * Otherwise it holds the pull mode's string, and onPostExecute sets it back to null.
 	 */
 	private String pullDirection = null;			/** 加载数据方向，向上拉还是向下拉 */
 	private SQLiteDatabase db;						/** 数据查询 */
 	private final String perPageCount = "10";		/** 分页参数 */
 	private int minPrice;							/** 参数用于搜索租金  */
 	private int maxPrice;							/** 参数用于搜索租金  */
 	private int minSquare;							/** 参数用于搜索房屋面积 */
 	private int maxSquare;							/** 参数用于搜索房屋面积 */
 	private int huxing;								/** 参数用于搜索房屋户型 */
 	/**
 	 * Counts down the five-second display of the usage tip. It is created and started only while
 	 * firstFlag is true.
 	 */
 	private TimeCount timeCount;				
 	/**
 	 * Points at the most recently attached fragment so code outside it can reach the setters and
 	 * refreshData.
 	 */
 	public static YoufangkeListTabFragment instance ;
 	private int location = 0; 						/** 行政区域索引位置 */
 	private final String userId = MainApplication.getInstance().getUserName();  
 	public static final String PULL_FROM_START = "PULL_FROM_START";/** 下拉刷新最新数据 */
 	public static final String PULL_FROM_END = "PULL_FROM_END"; 	/** 上拉加载更多 */
 	private TextView knowmoreTv;
 	private String keyword = ""; 					/** 搜索关键词   */
 	private LinearLayout keywordLl;					/** 搜索关键词展示区域  */
 	private TextView keywordTv;						/** 搜索关键词  */
 	private Button keywordClearBtn;					/** 搜索关键词 清除按钮  */
 	private String district = null;
 	private String hotArea = null;
 	private TextView freshListTv;					/** 重新加载数据  */
 	private RelativeLayout tishiRl;					/** 使用提示  */
 	/**
 	 * True until the tip timer finishes or the view is destroyed. While false, the tip is hidden
 	 * at once and the timer is never created.
 	 */
 	private boolean firstFlag = true;
	public YoufangkeListTabFragment() {
	}

	
	public YoufangkeListTabFragment(int index, Activity mactivity, Handler mHandler) {
		super(index, mactivity, mHandler);
	}

	
	public YoufangkeListTabFragment(int index, Activity mactivity) {
		super(index, mactivity);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contextView = inflater.inflate(R.layout.yf_project_youfangke_fragment, container, false);
		return contextView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		instance = this;
		if (firstFlag) {
			// 5000 ms total with 1000 ms ticks. Only onFinish does any work.
			timeCount =  new TimeCount(5000, 1000);
		}
		// The order matters: city must be known before setSpinner and getData use it, and the
		// views must be bound before setListener and the loading view touch them.
		getLoginCity();
		initData();
		initView(getView());
		setSpinner();
		setListener();
		
		/** 获取数据 */
		getData();
		
		
	}
	
	/**
	 * 获取数据
	 */
	private void getData() {
    	// Anything other than a pull-up starts over. The page goes back to 1 and the rows are
    	// cleared, and the adapter is told at once so the list never shows rows that are about to
    	// be replaced.
    	if(!PULL_FROM_END.equals(pullDirection)){
    		pageNo = 1;//重新加载数据，pageNo 归 1
            lists.clear();
            if (adapter != null) {
            	adapter.notifyDataSetChanged();
            }
    	}
    	// Only code-started loads hide the list behind the spinner. A pull keeps the list visible
    	// because the pull header shows its own progress.
    	if(pullDirection == null ){
    		showLoadingView();
    	}else{
    		closeLoadingView();
    	}
    	final Map<String,String> requestDataMap = new HashMap<String, String>();
    	// Each request gets its own engine, so the result list and error code read in
    	// onPostExecute belong to this request alone.
    	final OwnerhouseEngineImpl ownerhouse = new OwnerhouseEngineImpl();
    	// Computed here on the UI thread before the task starts, while lists still holds the
    	// current rows. A pull-up asks for rows after the last row's update time.
    	final String lastMoredate = PULL_FROM_END.equals(pullDirection) ? lists.get(lists.size()-1).getUpdateTimeLong()+"" : "0";
    	// Example: a search starts request 3 while a pull-up (request 2) is still running. When
    	// request 2's reply arrives, requestSeq is 3, so that reply is ignored.
    	final int requestNo = ++requestSeq;
		new MyHttpTask<Object>(activity) {
			@Override
			protected Object doInBackground(Object... params) {
		    	requestDataMap.put("city", city);
		    	if (StringUtils.isNotEmpty(hotArea)) {
		    		requestDataMap.put("hotArea",hotArea);
				}
		    	if (StringUtils.isNotEmpty(district)) {
		    		requestDataMap.put("district",district);
				}
		    	requestDataMap.put("sortKey", sortKey );
		    	requestDataMap.put("sortValue", sortValue+"" );
		    	requestDataMap.put("pageNo", Integer.toString(pageNo) );
		    	// Zero means no filter, so the field is left out of the request. The same holds
		    	// for the price and area fields below.
		    	if (huxing != 0) {
		    		requestDataMap.put("rooms",huxing+"");
				}
		    	// 租金上下限都为 100 时，按 1000 以上搜索
		    	if (minPrice == 100 && maxPrice == 100) {
		    		requestDataMap.put("priceStart", 1000 +"");
					requestDataMap.put("priceEnd", 999999 +"");
				}else{
			    	if (minPrice != 0) {
						// Filter values are in tens. For example, minPrice 50 and maxPrice 80 send
						// priceStart 500 and priceEnd 800.
						requestDataMap.put("priceStart", minPrice * 10 +"");
						requestDataMap.put("priceEnd", maxPrice * 10 +"");
					}else if(minPrice == 0 && maxPrice != 0){// 只填写结束金额
						// With only an upper bound, the start is sent as 1. For example, maxPrice
						// 30 gives the range 1 to 300.
						requestDataMap.put("priceStart", 1 +"");
						requestDataMap.put("priceEnd", maxPrice * 10 +"");
					}
		    	}
		    	// 面积上下限都为 50 时，按 500 以上搜索
		    	if (minSquare == 50 && maxSquare == 50) {
		    		requestDataMap.put("squareStart", 500 +"");
					requestDataMap.put("squareEnd", 999999 +"");
				}else{
			    	if (minSquare != 0) {
						// Scaled by ten like the price. For example, minSquare 8 and maxSquare 12
						// send the range 80 to 120.
						requestDataMap.put("squareStart", minSquare * 10 +"");
						requestDataMap.put("squareEnd", maxSquare * 10 +"");
					}else if(minSquare == 0 && maxSquare != 0){
						requestDataMap.put("squareStart", 1 +"");
						requestDataMap.put("squareEnd", maxSquare * 10 +"");
					}
				}		    	
		    	// 上拉加载下一页，以列表最后一条的更新时间为起点
		    	if(PULL_FROM_END.equals(pullDirection )){
		        	requestDataMap.put("moredate", lastMoredate);
		    	} else {
		        	requestDataMap.put("moredate", "0");
		    	}
		    	requestDataMap.put("keyword", keyword);
		    	requestDataMap.put("limit", limit );
		    	requestDataMap.put("device","1");
		    	requestDataMap.put("publishStatus", "1");
		    	requestDataMap.put("publishCooperationStatus", "0");
		    	requestDataMap.put("version", CommonUtils.getAppVersion(activity));
		    	// Runs the request on the background thread. Its rows, error code and message are
		    	// read from the engine afterwards in onPostExecute.
		    	ownerhouse.requestMemberSaleSearch(requestDataMap, activity);;
				return null;
			}
			@Override
			protected void onPostExecute(Object result) {
				if (requestNo != requestSeq) {
					return;
				}
				closeLoadingView();
				// An error code of 1 is handled as a successful reply. Any other code goes to the
				// error branch below.
				if( 1 == ownerhouse.getErrorCode()){
					// An empty reply reports differently depending on how the load began. A fresh
					// load shows the full error panel, while a pull shows only a toast and leaves
					// the current rows in place.
					if (ownerhouse.getMemberSaleList().size() == 0) {
						if(pullDirection == null ){
							showErrorView(ownerhouse.getErrorMessage());
						}else if(PULL_FROM_START.equals(pullDirection )){
						    PromptManager.showToast(activity, "没有最新房源信息了");
						}else if(PULL_FROM_END.equals(pullDirection )){
							PromptManager.showToast(activity, "没有更多房源信息了");
						}
					}else{
						if(PULL_FROM_END.equals(pullDirection )){
							for (MemberSale saleInfo : ownerhouse.getMemberSaleList()) {
								 lists.addLast(saleInfo);
							}
						}else{
							lists.addAll(ownerhouse.getMemberSaleList());
						}
						// The next pull-up asks for the following page.
						pageNo++;
						// The adapter is static, so it is shared by every instance. It is created
						// against the current ListView only when it is null, which is why
						// onDestroyView and cleanYoufangkeListAdapter clear it.
						if (adapter == null) {
				            adapter = new YoufangkeListAdapter(activity,lists,handler);
				            ListView.setAdapter(adapter);
				        } else {
				            adapter.notifyDataSetChanged();
				        }           
					}
				}else{
					// If rows are already on screen, a failure only shows a toast, falling back to
					// "no network" when there is no message. With nothing shown, the error panel
					// replaces the list.
					if (lists.size() != 0) {
				        PromptManager.showToast(activity, ownerhouse.getErrorMessage() == null ? "无网络" : ownerhouse.getErrorMessage());
					}else{
						showErrorView(ownerhouse.getErrorMessage());
					}	
				}
				// Called on every path, including errors and empty replies, so the pull header
				// always returns to rest.
				ListView.onRefreshComplete();
				pullDirection = null;
			}
		}.executeProxy();
		if (firstFlag) {
			timeCount.start();
		}
	}

	/**
	 * Wires every user action that reloads data, and they all end in getData. The help link opens
	 * a web page built from two string resources.
	 */
	private void setListener() {
		knowmoreTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, MyWebViewActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				String detailUrl = getResources().getString(R.string.host_name) + getResources().getString(R.string.gardalio_help) ;
				intent.putExtra("detailUrl", detailUrl);
				activity.startActivity(intent);
			}
		});
		keywordClearBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clearing the keyword hides the keyword bar and reloads from page 1 with no
				// keyword.
				keyword = "";
				keywordTv.setText(keyword);
				keywordLl.setVisibility(View.GONE);
				getData();
			}
		});
		
		/** 房源信息列表条目点击，进入房源详情界面  */
		ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(activity, YoufangkeDetailActivity.class);
				// The pull-to-refresh list puts a header row before the items, so position is one
				// past the matching index in lists.
				intent.putExtra("memberSaleId",lists.get(position - 1).get_id());
				startActivity(intent);
			}
		});
		
		/** 列表上拉加载更多，下拉刷新最新新数据方法回调  */
		ListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				PullToRefreshBase.Mode currentMode = ListView.getCurrentMode();
				// The mode's string form becomes pullDirection, which getData and onPostExecute
				// compare against PULL_FROM_START and PULL_FROM_END.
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
	 * Binds every view field used later. It must run before any show or close view method and
	 * before setListener.
	 */
	private void initView(View view) {
		tishiRl = (RelativeLayout) view.findViewById(R.id.yf_youfangke_fragment_tishi);
		// On a recreated view, after the tip has already been shown once, the tip is hidden
		// straight away.
		if(!firstFlag){
			tishiRl.setVisibility(View.GONE);
		}
		knowmoreTv = (TextView) view.findViewById(R.id.yf_know_more_tv);
		keywordLl = (LinearLayout) view.findViewById(R.id.yf_keyword_text_ll);
		keywordTv = (TextView) view.findViewById(R.id.yf_keyword_text_tv);
		keywordClearBtn = (Button) view.findViewById(R.id.yf_keyword_clear_btn);
		// Restores the keyword bar when the view is recreated while a keyword is still set.
		if(StringUtils.isEmpty(keyword)){
			keywordLl.setVisibility(View.GONE);
		}else{
			keywordLl.setVisibility(View.VISIBLE);
			keywordTv.setText(keyword);
		}
		ListView = (PullToRefreshListView) view.findViewById(R.id.yf_project_guesthouses_listView);
	    //数据加载错误 提示
	    error_tip = (LinearLayout) view.findViewById(R.id.error_tip);
	    error_tip_word = (TextView) view.findViewById(R.id.error_tip_word);
	    //加载等待中  图
	    yf_loading = (LinearLayout) view.findViewById(R.id.yf_loading);
	    loading_img = (ImageView) view.findViewById(R.id.loading_img);
	    
	    freshListTv = (TextView) view.findViewById(R.id.yf_freshlist_tv);
	}
	
	
	private void setSpinner() {
		// Opens the bundled database read-only from the app's files directory. The handle stays
		// open until onDestroyView closes it.
		String ret = getActivity().getFilesDir() + "/sqlite-init.db";
        db = SQLiteDatabase.openDatabase(ret, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
        CityHotareaDao.queryCityIdByCityName(db, city);
	}
	
	/** 获取当前城市. */
	private void getLoginCity() {
		city = CommonUtils.appCity(getActivity());
	}
	
	  
	 /**
	  * Zero is the "no filter" value that getData checks for each range and for the room count.
	  */
	 private void initData() {
			/** 参数用于搜索租金  */
			minPrice = 0;
			/** 参数用于搜索租金 */
			maxPrice = 0;
			/** 参数用于搜索房屋面积 */
			minSquare = 0;
			/** 参数用于搜索房屋面积  */
			maxSquare = 0;
			/** 参数用于搜索房屋户型  */
			huxing = 0;
	 }
	
	/**
	 * show loading
	 */
	public void showLoadingView() {
		error_tip.setVisibility(View.GONE);
		ListView.setVisibility(View.GONE);
		yf_loading.setVisibility(View.VISIBLE);
		// Spins the loading icon with a linear interpolator so the rotation speed stays constant.
		Animation operatingAnim = AnimationUtils.loadAnimation(activity, R.anim.rotate_center);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		if (operatingAnim != null) {
			loading_img.startAnimation(operatingAnim);
		}
	}
	
	/**
	 * remove loading
	 */
	public void closeLoadingView() {
		loading_img.clearAnimation();
		yf_loading.setVisibility(View.GONE);
		ListView.setVisibility(View.VISIBLE);
		error_tip.setVisibility(View.GONE);
	}

	/**
	 * show error Tip
	 */
	public void showErrorView(String errorWold) {
		loading_img.clearAnimation();
		error_tip.setVisibility(View.VISIBLE);
		error_tip_word.setText(errorWold);
		ListView.setVisibility(View.GONE);
		yf_loading.setVisibility(View.GONE);
	}

	/** 清空列表 adapter
	 */
	public static void cleanYoufangkeListAdapter() {
		adapter = null;
	}
	
	@Override
	public void onDestroyView() {
		// Marks the tip as seen, then stops the timer, cancels the adapter's work and releases the
		// shared adapter and the database before the view goes away.
		firstFlag = false;
	    if(timeCount != null){
	    	timeCount.cancel();
	    	timeCount = null;
	    }
        if(adapter != null){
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

	/**
	 * 使用提示倒计时，结束后隐藏提示
	 */
	class TimeCount extends CountDownTimer {
		/**
		 * @param millisInFuture
		 *            总的时间
		 * @param countDownInterval
		 *            时间间隔
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
            // Hides the tip, stops it from appearing on later views and clears the outer timer
            // field so it is not reused.
            tishiRl.setVisibility(View.GONE);
            firstFlag = false;
        	if(timeCount != null){
        		timeCount.cancel();
        		timeCount = null;
        	}
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}
	}
	
	/**
	 * 设置搜索关键词
	 * @param keyword
	 */
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}


	/**
	 * Needs the views bound by initView. It syncs the keyword bar with the current keyword, then
	 * starts a fresh load with all current filters.
	 */
	public void refreshData() {
		if(StringUtils.isEmpty(keyword)){
			keywordLl.setVisibility(View.GONE);
		}else{
			keywordLl.setVisibility(View.VISIBLE);
			keywordTv.setText(keyword);
		}
		getData();
	}
	/**
	 * Values are in tens of the sent price. Both bounds at 100 mean "1000 and above".
	 */
	public void setMinPrice(int minPrice) {
		this.minPrice = minPrice;
	}

	public void setMaxPrice(int maxPrice) {
		this.maxPrice = maxPrice;
	}

	/**
	 * Values are in tens of the sent area. Both bounds at 50 mean "500 and above".
	 */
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

	/**
	 * Sent as rooms. Zero leaves the room filter out.
	 */
	public void setHuxing(int huxing) {
		this.huxing = huxing;
	}


	public String getDistrict() {
		return district;
	}


	/**
	 * Left out of the request when empty or null, and likewise the hot area.
	 */
	public void setDistrict(String district) {
		this.district = district;
	}


	public String getHotArea() {
		return hotArea;
	}


	public void setHotArea(String hotArea) {
		this.hotArea = hotArea;
	}

}
