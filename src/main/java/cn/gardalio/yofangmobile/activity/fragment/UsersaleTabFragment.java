/*
 * Loads second-hand sale listings from the server page by page and shows them in a pull-to-refresh
 * list, with a loading view and an error view around it. The public setters hold the search
 * filters (keyword, district, hot area, rooms, price and area bounds); getData turns them into a
 * request map and runs the engine search on a background task. onPostExecute merges the results
 * into the shared lists, which a static adapter displays. pullDirection records why a load started
 * and is reset to null after every response, while pageNo and lastTime carry paging state between
 * loads.
 */
package cn.gardalio.yofangmobile.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.gardalio.server.model.UserSale;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.activity.ProjectUsersaleDetailActivity;
import cn.gardalio.yofangmobile.adapter.ProjectUsersaleAdapter;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.engine.UserSaleEngineImpl;
import cn.gardalio.yofangmobile.utils.CommonUtils;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.utils.PromptManager;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 二手房Fragment
 *
 */
public class UsersaleTabFragment extends BaseTabFragment implements OnClickListener {

    private static final String TAG = "[UsersaleTabFragment]-->";

    public UsersaleTabFragment() {
	super();
    }

    public UsersaleTabFragment(int index, Activity activity) {
	super(index, activity);
    }

    public UsersaleTabFragment(int index, Activity activity, Handler handler) {
	super(index, activity, handler);
    }

    private PullToRefreshListView listV;
    private LinearLayout error_tip;
    private LinearLayout yf_loading;
    private ImageView loading_img;
    private TextView freshListTv;
    private TextView error_tip_word;
    /**
     * Static, so every instance shares it; it is built on the first successful load and cleared in
     * onDestroyView, so the next load binds a new adapter to the current list view.
     */
    private static ProjectUsersaleAdapter adapter;

    private TextView keywordTv;
    private LinearLayout keywordLl;
    private Button keywordClearBtn;

    private String city;

    /**
     * Paging state: pageNo is the next page to ask for and goes up by one after each non-empty
     * response; lastTime is the engine's value from the previous response and is sent only when
     * loading more.
     */
    private int pageNo = 1;
    private String lastTime = null;
    private String perPageCount = "10";
    private String from = "1";
    private LinkedList<UserSale> lists = new LinkedList<UserSale>();

    // 数据库实例
    private SQLiteDatabase db;

    public static final String PULL_FROM_START = "PULL_FROM_START";
    public static final String PULL_FROM_END = "PULL_FROM_END";
    /**
     * Null for a first or manual load; otherwise the string form of the list's current Mode,
     * compared against the two constants above.
     */
    private String pullDirection = null;

    /* 搜索 */
    // 搜索关键字
    private String keyword = null;
    private String district = null;
    private String hotArea = null;
    /**
     * Zero means no filter for this and the four bounds below, and each bound is multiplied by ten
     * when it is sent.
     */
    private int huxing;
    private int minPrice;
    private int maxPrice;
    private int minSquare;
    private int maxSquare;

    /**
     * Holds the most recently created instance; it is assigned in onActivityCreated.
     */
    public static UsersaleTabFragment instance;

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
	// The numeric filters go back to zero here, so values set through the setters before this
	// point are lost; keyword, district and hot area are not reset.
	minPrice = 0;
	maxPrice = 0;
	minSquare = 0;
	maxSquare = 0;
	huxing=0;
	// Order matters: city must be known before getData builds the request, and the views must be
	// bound before setListener attaches handlers to them.
	getLocalCity();
	initView(getView());
	getData();
	setListener();
    }

    private void getLocalCity() {
	city = CommonUtils.appCity(activity.getBaseContext());
    }

    @Override
    public void onResume() {
	super.onResume();
    }

    private void initView(View view) {
	keywordLl = (LinearLayout) view.findViewById(R.id.yf_keyword_text_ll);
	keywordTv = (TextView) view.findViewById(R.id.yf_keyword_text_tv);
	keywordClearBtn = (Button) view.findViewById(R.id.yf_keyword_clear_btn);
	
	if (StringUtils.isEmpty(keyword)) {//不显示查询的关键字
	    keywordLl.setVisibility(View.GONE);
	} else {//显示查询的关键字
	    keywordLl.setVisibility(View.VISIBLE);
	    keywordTv.setText(keyword);
	}

	listV = (PullToRefreshListView) view
		.findViewById(R.id.yf_project_ershoufang_listView);
	error_tip = (LinearLayout) view.findViewById(R.id.error_tip);
	error_tip_word = (TextView) view.findViewById(R.id.error_tip_word);
	yf_loading = (LinearLayout) view.findViewById(R.id.yf_loading);
	loading_img = (ImageView) view.findViewById(R.id.loading_img);
	freshListTv = (TextView) view.findViewById(R.id.yf_freshlist_tv);
    }

    /**
     * 从服务器端取数据
     */
    public void getData() {
	// 如果是上拉，不清空集合。如果是下拉，清空集合。
	if (!PULL_FROM_END.equals(pullDirection)) {
	    // Any load that is not a "load more" starts over from page one with no lastTime and an
	    // emptied list.
	    lastTime = "";
	    pageNo = 1;
	    lists.clear();
	    if (adapter != null) {
		adapter.notifyDataSetChanged();
	    }
	}
	// Only a first or manual load shows the full-screen spinner; a pull already shows the list's
	// own refresh indicator.
	if (pullDirection == null) {
	    showLoadingView();
	} else {
	    closeLoadingView();
	}
	new MyHttpTask<Object>(activity) {

	    private UserSaleEngineImpl userSaleEngineImpl;

	    @Override
	    protected Object doInBackground(Object... objs) {
		userSaleEngineImpl = new UserSaleEngineImpl();
		Map<String, String> requestDataMap = new HashMap<String, String>();
		requestDataMap.put("userId", MainApplication.getInstance()
			.getUserName());
		requestDataMap.put("city", city);
		requestDataMap.put("district", district);
		requestDataMap.put("hotArea", hotArea);
		if (huxing != 0) {
		    requestDataMap.put("rooms", huxing + "");
		}
		// Both bounds at 100 send "1000-0". A nonzero minimum sends both bounds times ten, so min
		// 20 and max 50 give "200-500". A zero minimum with max 30 gives "0-300". If both are
		// zero, the fixed literal is sent instead of a range.
		if (minPrice == 100 && maxPrice == 100) {
		    requestDataMap.put("price", "1000-0");
		} else if (minPrice != 0) {
		    requestDataMap.put("price", (minPrice * 10) + "-"
			    + (maxPrice * 10));
		} else if (minPrice == 0) {
		    if (maxPrice != 0) {
			requestDataMap.put("price", "0-" + (maxPrice * 10));
		    } else {
			requestDataMap.put("price", "全部");
		    }

		}
		// Same encoding as price: both bounds at 50 send "500-0", and min 8 with max 12 gives
		// "80-120".
		if (minSquare == 50 && maxSquare == 50) {
		    requestDataMap.put("square", "500-0");
		} else if (minSquare != 0) {
		    requestDataMap.put("square", (minSquare * 10) + "-"
			    + (maxSquare * 10));
		} else if (minSquare == 0) {
		    if (maxSquare != 0) {
			requestDataMap.put("square", "0-" + (maxSquare * 10));
		    } else {
			requestDataMap.put("square", "全部");
		    }
		}
		requestDataMap.put("from", from);
		requestDataMap.put("pageNo", Integer.toString(pageNo));
		requestDataMap.put("perPageCount", perPageCount);
		requestDataMap.put("keyword", keyword);
		if (PULL_FROM_END.equals(pullDirection)) {
		    requestDataMap.put("lastTime", lastTime);
		}

		// The search fills the engine's error code, message, result list and lastTime, which
		// onPostExecute reads on the UI thread.
		userSaleEngineImpl.search(requestDataMap, activity);

		return null;
	    }

	    @Override
	    protected void onPostExecute(Object result) {

		closeLoadingView();
		// A failure with rows already shown keeps them and only shows a toast, falling back to a
		// fixed text when the message is null. With nothing shown, the error view replaces the
		// list.
		if (userSaleEngineImpl.getErrorCode() != 0){
		    if (lists.size() != 0) { // 页面上已经有数据，弹出错误提示语
    			PromptManager.showToast(activity, userSaleEngineImpl
    				.getErrorMessage() == null ? "无网络" : userSaleEngineImpl
    				.getErrorMessage());
		    } else {
        		showErrorView(userSaleEngineImpl.getErrorMessage());
		    }
		} else {
		    // An empty result is an error view only for a first or manual load. After a pull, the
		    // list is left as it is and only a toast is shown.
		    if (userSaleEngineImpl.getUsersales().size() == 0) {
    			// 如果没有查询到数据，清空集合
    			if (pullDirection == null) {
    			    lists.clear();
    			    showErrorView("未查询到相关数据");
    			} else if (PULL_FROM_START.equals(pullDirection)) {
    			    PromptManager.showToast(activity, "没有最新房源信息了");
    			} else if (PULL_FROM_END.equals(pullDirection)) {
    			    PromptManager.showToast(activity, "没有更多房源信息了");
    			}
		    } else { // 取到数据
    			// 上拉加载时追加到集合末尾
    			if (PULL_FROM_END.equals(pullDirection)) {
    			    // Items are appended in the order the engine returned them, after the rows
    			    // already loaded.
    			    for (UserSale usale : userSaleEngineImpl.getUsersales()) {
    				lists.addLast(usale);
    			    }
    			} else {
    			    lists.addAll(userSaleEngineImpl.getUsersales());
    			}
    			// The counter and lastTime move forward only when data arrived, so a failed or
    			// empty "load more" asks for the same page again.
    			pageNo++;
    			lastTime = userSaleEngineImpl.getLastTime();
			// The adapter holds the lists object itself, so later loads only need to notify it. If
			// setLists replaces that object, the adapter keeps showing the old list until it is
			// rebuilt.
			if (adapter == null) {
			    adapter = new ProjectUsersaleAdapter(activity,
				    lists, handler);
			    listV.setAdapter(adapter);
			} else {
			    adapter.notifyDataSetChanged();
			}
		    }
		}

		// 所有数据取完后，一定要取消下拉刷新操作
		listV.onRefreshComplete();
		// Cleared after every response, so the next load counts as a first load unless a pull sets
		// it again.
		pullDirection = null;
	    }
	}.executeProxy();
    }

    private void setListener() {
	keywordClearBtn.setOnClickListener(new OnClickListener() {

	    @Override
	    public void onClick(View view) {
		 // Clearing the keyword hides its bar and reloads from page one with the other filters
		 // unchanged.
		 keyword = "";
		 keywordTv.setText(keyword);
		 keywordLl.setVisibility(View.GONE);
		 getData();
	    }
	});
	
	listV.setOnItemClickListener(new OnItemClickListener() {

	    @Override
	    public void onItemClick(AdapterView<?> parent, View view,
		    int position, long id) {
		// ListView添加了Header，position需要减去1
		Intent intent = new Intent(activity,
			ProjectUsersaleDetailActivity.class);
		// The same header-adjusted index is sent as "position", together with a list flag of 2.
		intent.putExtra("usersaleId",
			lists.get(position - 1).getId());
		intent.putExtra("LIST_FLAG",2);
		intent.putExtra("position", (position-1));
		startActivity(intent);
	    }
	});

	listV.setOnRefreshListener(new OnRefreshListener<ListView>() {

	    @Override
	    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		Mode currentMode = listV.getCurrentMode();
		// Setting this before getData decides whether the list is reset or extended, and whether
		// lastTime is sent.
		pullDirection = currentMode.toString();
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
     * Static, so it clears the adapter shared by all instances and forces the next successful load
     * to create one again.
     */
    public static void cleanProjectUsersaleAdapter() {
	adapter = null;
    }

    @Override
    public void onDestroyView() {
	adapter = null;
	super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
    }

    // getter and setter
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
	
    public String getDistrict() {
	return district;
    }

    public void setDistrict(String district) {
	this.district = district;
    }

    /**
     * Callers set filters through the setters and then call this to update the keyword bar and
     * reload from page one. It needs initView to have run first.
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

    /**
     * Hides the error view and spins the loading image with a linear rotation.
     */
    public void showLoadingView() {
	error_tip.setVisibility(View.GONE);
	yf_loading.setVisibility(View.VISIBLE);

	Animation operatingAnim = AnimationUtils.loadAnimation(activity,
		R.anim.rotate_center);
	LinearInterpolator lin = new LinearInterpolator();
	operatingAnim.setInterpolator(lin);
	if (operatingAnim != null) {
	    loading_img.startAnimation(operatingAnim);
	}
    }

    /**
     * Shows the list and hides both the loading and error views.
     */
    public void closeLoadingView() {
	loading_img.clearAnimation();
	yf_loading.setVisibility(View.GONE);
	listV.setVisibility(View.VISIBLE);
	error_tip.setVisibility(View.GONE);
    }

    /**
     * Puts the message in the error view and hides the list and the loading view.
     */
    public void showErrorView(String errorWold) {
	loading_img.clearAnimation();
	error_tip.setVisibility(View.VISIBLE);
	error_tip_word.setText(errorWold);
	listV.setVisibility(View.GONE);
	yf_loading.setVisibility(View.GONE);
    }

    public LinkedList<UserSale> getLists() {
	return lists;
    }

    /**
     * Replacing the list after the adapter exists leaves the adapter bound to the old list.
     */
    public void setLists(LinkedList<UserSale> lists) {
	this.lists = lists;
    }

    public String getKeyword() {
	return keyword;
    }

    public int getPageNo() {
	return pageNo;
    }

    public void setPageNo(int pageNo) {
	this.pageNo = pageNo;
    }

    public static ProjectUsersaleAdapter getAdapter() {
	return adapter;
    }

    /**
     * Affects every instance, because the field is static.
     */
    public static void setAdapter(ProjectUsersaleAdapter adapter) {
	UsersaleTabFragment.adapter = adapter;
    }

    public String getLastTime() {
	return lastTime;
    }

    public void setLastTime(String lastTime) {
	this.lastTime = lastTime;
    }

    public String getCity() {
	return city;
    }

    public void setCity(String city) {
	this.city = city;
    }

    public String getFrom() {
	return from;
    }

    public void setFrom(String from) {
	this.from = from;
    }

    public String getPerPageCount() {
	return perPageCount;
    }

    public void setPerPageCount(String perPageCount) {
	this.perPageCount = perPageCount;
    }
}
