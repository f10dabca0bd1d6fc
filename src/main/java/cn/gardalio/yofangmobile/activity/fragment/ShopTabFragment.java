/*
 * Shows a paged, pull-to-refresh list of shops fetched by ShopEngineImpl.search, filtered by city,
 * district, hot area, rooms, sale type, price, area and keyword, which other code sets through the
 * setters. onActivityCreated resets the filters, reads the city, binds the views, starts the first
 * load and then wires the listeners. Every load goes through getData: its background task turns
 * the filter fields into request parameters, and its onPostExecute merges the returned shops into
 * lists. The field pullDirection tells getData whether a call is a full reload, a pull from the
 * top or a load-more, and it is reset to null after each response.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.gardalio.server.model.Shop;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.activity.ProjectShopDetailActivity;
import cn.gardalio.yofangmobile.adapter.ProjectShopAdapter;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.engine.ShopEngineImpl;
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
 * 项目商铺列表页面
 * 
 */
public class ShopTabFragment extends BaseTabFragment implements OnClickListener {
	private static final String TAG = "[ShopTabFragment]-->";
	/**
	 * These match the string form of the pull-to-refresh library's Mode values, which onRefresh
	 * stores in pullDirection.
	 */
	public static final String PULL_FROM_START = "PULL_FROM_START";
	public static final String PULL_FROM_END = "PULL_FROM_END";
	/**
	 * Page to request on the next load-more; after each non-empty response it is one past the page
	 * just shown.
	 */
	private int pageNo = 1;
	/**
	 * Value returned with the last non-empty response; it is sent back only with load-more
	 * requests.
	 */
	private String lastTime = null;
	private String perPageCount = "10";
	private String from = "1";
	/**
	 * Rows shown in the list; the adapter is constructed with this object, and getData clears,
	 * replaces or appends to it.
	 */
	private LinkedList<Shop> lists = new LinkedList<Shop>();
	private PullToRefreshListView listV;

	/**
	 * Static, so it outlives the view; onDestroyView and cleanProjectShopAdapter null it so the
	 * next successful load builds a new adapter and binds it to the new list view instead of only
	 * notifying the old one.
	 */
	private static ProjectShopAdapter adapter;

	/**
	 * null for a full reload, otherwise PULL_FROM_START or PULL_FROM_END; set by onRefresh and
	 * cleared at the end of each response.
	 */
	private String pullDirection = null;

	private LinearLayout keywordLl;
	private TextView keywordTv;
	private Button keywordClearBtn;
	/**
	 * Set to the fragment whose activity was most recently created.
	 */
	public static ShopTabFragment instance;
	private String city; // 城市
	/**
	 * Price slider steps used when sale is "true"; each step is 10 in the request.
	 */
	private int minPrice;
	private int maxPrice;
	private int minSquare;
	private int maxSquare;
	private LinearLayout error_tip;
	private ImageView loading_img;
	private TextView error_tip_word;
	private LinearLayout yf_loading;
	private String keyword = null;
	private TextView freshListTv;
	private String district = null;
	private String hotArea = null;
	/**
	 * Room-count filter; 0 sends no rooms parameter.
	 */
	private int huxing;
	private SQLiteDatabase db;
	/**
	 * Price slider steps used when sale is any other non-empty string; each step is 500 in the
	 * request.
	 */
	private int minPrice1;
	private int maxPrice1;
	/**
	 * An empty value sends no price parameter at all.
	 */
	private String sale;

	public ShopTabFragment() {
		super();
	}

	public ShopTabFragment(int index, Activity activity) {
		super(index, activity);
	}

	public ShopTabFragment(int index, Activity activity, Handler handler) {
		super(index, activity, handler);
	}

	/**
	 * 界面创建
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contextView = inflater.inflate(R.layout.yf_project_ershoufang_fragment,
				container, false);
		return contextView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		instance = this;
		
		// Filters are reset to their no-filter values before getData reads them.
		minPrice = 0;
		maxPrice = 0;
		minPrice1 = 0;
		maxPrice1 = 0;
		sale = "";
		minSquare = 0;
		maxSquare = 0;
		huxing = 0;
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

	/**
	 * 初始化页面控件
	 */
	private void initView(View view) {
		keywordLl = (LinearLayout) view.findViewById(R.id.yf_keyword_text_ll);
		keywordTv = (TextView) view.findViewById(R.id.yf_keyword_text_tv);
		keywordClearBtn = (Button) view.findViewById(R.id.yf_keyword_clear_btn);
		// Shows the keyword bar only when a keyword was set before the view was created.
		if (StringUtils.isEmpty(keyword)) {
			keywordLl.setVisibility(View.GONE);
		} else {
			keywordLl.setVisibility(View.VISIBLE);
			keywordTv.setText(keyword);
		}

		listV = (PullToRefreshListView) view
				.findViewById(R.id.yf_project_ershoufang_listView);

		error_tip = (LinearLayout) view.findViewById(R.id.error_tip);
		error_tip_word = (TextView) view.findViewById(R.id.error_tip_word);

		yf_loading = (LinearLayout) view.findViewById(R.id.yf_loading);
		loading_img = (ImageView) view.findViewById(R.id.loading_img);
		
		freshListTv = (TextView)view.findViewById(R.id.yf_freshlist_tv);
	}

	/**
	 * 分页初始化数据信息
	 */
	public void getData() {
		// An initial load restarts at page 1 with an empty list; a pull from the top asks for
		// page 1 and replaces the rows only once new rows arrive.
		if (pullDirection == null) {
			lastTime = "";
			pageNo = 1;
			lists.clear();
		}
		// A pull keeps the list visible and relies on the pull widget's own indicator instead of
		// the full-screen spinner.
		if(pullDirection == null){
			showLoadingView();
		}else{
			closeLoadingView();
		}
		
		new MyHttpTask<Object>(activity) {
			private ShopEngineImpl shopEngineImpl;
			@Override
			protected Object doInBackground(Object... objs) {
				shopEngineImpl = new ShopEngineImpl();
				// Unset filters such as district, hotArea and keyword go into the map as null
				// values, which HashMap accepts.
				Map<String, String> requestDataMap = new HashMap<String, String>();
				requestDataMap.put("userId", MainApplication.getInstance()
						.getUserName());
				requestDataMap.put("city", city);
				requestDataMap.put("district", district);
				requestDataMap.put("hotArea", hotArea);
				if (huxing != 0) {
					requestDataMap.put("rooms", huxing + "");
				}
				requestDataMap.put("sale", sale);
				// 区间两端都取最大刻度时表示“以上”，上限记为0
				if(StringUtils.isNotEmpty(sale)){
					// Boolean.valueOf is true only for "true" in any letter case, so any other
					// non-empty sale value takes the 500-step scale. Example: minPrice 20 and
					// maxPrice 50 give "200-500"; minPrice 0 and maxPrice 30 give "0-300"; both 0
					// give "全部".
					if(Boolean.valueOf(sale)){
						if(minPrice == 100&& maxPrice == 100 ){
							requestDataMap.put("price","1000-0");
						}else{
							if(minPrice !=0){
								requestDataMap.put("price",minPrice*10+"-"+maxPrice*10);
							}else if(minPrice ==0){
								if(maxPrice != 0){
									requestDataMap.put("price","0"+"-"+maxPrice*10);
								}else{
									requestDataMap.put("price","全部");
								}
							}
						}
						
					}else{
						// Same rules with steps of 500: minPrice1 4 and maxPrice1 10 give
						// "2000-5000".
						if(minPrice1 == 100&& maxPrice1 == 100 ){
							requestDataMap.put("price","50000-0");
						}else{
							if(minPrice1 !=0){
								requestDataMap.put("price",minPrice1*500+"-"+maxPrice1*500);
							}else if(minPrice1 ==0){
								if(maxPrice1 != 0){
									requestDataMap.put("price","0"+"-"+maxPrice1*500);
								}else{
									requestDataMap.put("price","全部");
								}
							}
						}
						
					}
				}
				// Area is always sent, in steps of 10: minSquare 5 and maxSquare 12 give "50-120",
				// both 50 give "500-0", and both 0 give "全部".
				if(minSquare==50&& maxSquare==50){
					requestDataMap.put("square", "500-0");
				}else{
					if(minSquare !=0){
						requestDataMap.put("square", minSquare*10+"-"+maxSquare*10);
					}else if(minSquare == 0){
						if(maxSquare!=0){
							requestDataMap.put("square", "0"+"-"+maxSquare*10);
						}else{
							requestDataMap.put("square", "全部");
						}
					}
				}
				requestDataMap.put("from", from);
				// Only load-more uses the stored page; a reload or a pull from the top always asks
				// for page 1.
				requestDataMap.put("pageNo", (PULL_FROM_END.equals(pullDirection) ? pageNo : 1) + "");
				requestDataMap.put("perPageCount", perPageCount);
				requestDataMap.put("keyword", keyword);

				if (PULL_FROM_END.equals(pullDirection)) {
					requestDataMap.put("lastTime", lastTime);
				}
				shopEngineImpl.search(requestDataMap, activity);
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				closeLoadingView();
				// On failure, rows already shown stay and only a toast appears; with nothing
				// shown, the error view replaces the list.
				if (shopEngineImpl.getErrorCode() != 0) {
					if (lists.size() != 0) {
						PromptManager
								.showToast(
										activity,
										shopEngineImpl.getErrorMessage() == null ? "无网络"
												: shopEngineImpl
														.getErrorMessage());
					} else {
						showErrorView(shopEngineImpl.getErrorMessage());
					}
				} else {
					// An empty page clears rows only on a full reload; pulls keep the current rows
					// and just report that nothing new came.
					if (shopEngineImpl.getShops().size() == 0) {
						if (pullDirection == null) {
							lists.clear();
							showErrorView("未查询到相关数据");
						} else if (PULL_FROM_START.equals(pullDirection)) {
							PromptManager.showToast(activity, "没有最新房源信息了");
						} else if (PULL_FROM_END.equals(pullDirection)) {
							PromptManager.showToast(activity, "没有更多房源信息了");
						}
					} else {
						// Both branches append at the end; a non-load-more request starts from an
						// empty list, so addAll fills it from scratch.
						if (PULL_FROM_END.equals(pullDirection)) {
							for (Shop proj : shopEngineImpl.getShops()) {
								lists.addLast(proj);
							}
						} else {
							lists.clear();
							pageNo = 1;
							lists.addAll(shopEngineImpl.getShops());
						}
						// Example: a reload leaves pageNo at 2; a load-more that then returns rows
						// requests page 2 and leaves 3. A load-more that returns no rows does not
						// advance it.
						pageNo++;
						lastTime = shopEngineImpl.getLastTime();
						// The adapter is created once and bound to listV; later responses only
						// notify it.
						if (adapter == null) {
							adapter = new ProjectShopAdapter(activity, lists,
									handler);
							listV.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
					}
				}
				// Runs on every path, failures included, so the pull indicator stops and the next
				// call defaults to a full reload.
				listV.onRefreshComplete();
				pullDirection = null;
			}
		}.executeProxy();
	}

	private void setListener() {
		keywordClearBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the keyword and reloads; with no pull in progress, pullDirection is null,
				// so this restarts from page 1.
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
				Intent intent = new Intent(activity,
						ProjectShopDetailActivity.class);
				// Clicked positions run one ahead of lists, so position 1 is the first shop; the
				// same shifted index is passed as position.
				intent.putExtra("shopId", lists.get(position - 1).getId());
				intent.putExtra("LIST_FLAG", 2);
				intent.putExtra("position", position - 1);
				startActivity(intent);
			}

		});

		listV.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				PullToRefreshBase.Mode currentMode = listV.getCurrentMode();
				// getData compares this string with PULL_FROM_START and PULL_FROM_END.
				pullDirection = currentMode.toString();
				getData();

			}
		});
		freshListTv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reloads with the current pullDirection, normally null, so it is a full reload.
				getData();
				
			}
		});
	}

	public static void cleanProjectShopAdapter() {
		adapter = null;
	}

	@Override
	public void onDestroyView() {
		// Dropping the static adapter here makes the next view create and bind a fresh one.
		adapter = null;
		super.onDestroyView();
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public void refreshData() {
		// Brings the keyword bar in line with a keyword set through setKeyword after the view
		// exists, then reloads.
		if (StringUtils.isEmpty(keyword)) {
			keywordLl.setVisibility(View.GONE);
		} else {
			keywordLl.setVisibility(View.VISIBLE);
			keywordTv.setText(keyword);
		}
		getData();
	}
	
	public void showLoadingView() {
		error_tip.setVisibility(View.GONE);
		yf_loading.setVisibility(View.VISIBLE);
		Animation operatingAnim = AnimationUtils.loadAnimation(activity,
				R.anim.rotate_center
				);
		// Linear interpolation keeps the spinner turning at a steady speed.
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		if (operatingAnim != null) {
			loading_img.startAnimation(operatingAnim);
		}
	}

	/**
	 * Also shows the list and hides any error tip, so a later success recovers from an earlier
	 * error view.
	 */
	public void closeLoadingView() {
		loading_img.clearAnimation();
		yf_loading.setVisibility(View.GONE);
		listV.setVisibility(View.VISIBLE);
		error_tip.setVisibility(View.GONE);
	}

	/**
	 * Hides the list; onPostExecute's call to closeLoadingView brings it back on the next
	 * response.
	 */
	public void showErrorView(String errorWold) {
		loading_img.clearAnimation();
		error_tip.setVisibility(View.VISIBLE);
		error_tip_word.setText(errorWold);
		listV.setVisibility(View.GONE);
		yf_loading.setVisibility(View.GONE);
	}

	public LinkedList<Shop> getLists() {
		return lists;
	}

	/**
	 * getData clears and fills whichever list this sets.
	 */
	public void setLists(LinkedList<Shop> lists) {
		this.lists = lists;
	}

	@Override
	public void onClick(View v) {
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

	public static ProjectShopAdapter getAdapter() {
		return adapter;
	}

	public int getPageNo() {
		return pageNo;
	}

	public String getLastTime() {
		return lastTime;
	}

	/**
	 * Writes the same static slot that getData checks before creating an adapter.
	 */
	public static void setAdapter(ProjectShopAdapter adapter) {
		ShopTabFragment.adapter = adapter;
	}

	/**
	 * Used as the next load-more page; getData resets it on a full reload.
	 */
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

	/**
	 * Sent as perPageCount with every request.
	 */
	public void setPerPageCount(String perPageCount) {
		this.perPageCount = perPageCount;
	}

	/**
	 * Sent unchanged as the from parameter with every request.
	 */
	public void setFrom(String from) {
		this.from = from;
	}

	/**
	 * getLocalCity overwrites this when the activity is created.
	 */
	public void setCity(String city) {
		this.city = city;
	}

	
	
}
