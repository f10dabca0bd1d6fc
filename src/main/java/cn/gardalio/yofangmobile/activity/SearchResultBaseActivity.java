/*
 * Shows one kind of search result, chosen by the "result_type" extra, in a pull-to-refresh list
 * that loads more pages when pulled up from the bottom. onCreate reads the extras and the stored
 * user id, finds the list, attaches the refresh and click listeners, then requestResultInfo builds
 * the matching list and adapter and loads page one. Each server loader runs an engine search in
 * doInBackground and stores its results in activity fields; onPostExecute reads those fields,
 * appends the rows and moves to the next page. Friends are searched in a local database instead.
 * Tapping a row opens the detail screen for that item.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.gardalio.server.model.Chuzu;
import cn.gardalio.server.model.Cooperation;
import cn.gardalio.server.model.Office;
import cn.gardalio.server.model.Project;
import cn.gardalio.server.model.Shop;
import cn.gardalio.server.model.User;
import cn.gardalio.server.model.UserSale;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.adapter.CooperationItemAdapter;
import cn.gardalio.yofangmobile.adapter.ProjectChuzuAdapter;
import cn.gardalio.yofangmobile.adapter.ProjectElectronicAdapter;
import cn.gardalio.yofangmobile.adapter.ProjectOfficeAdapter;
import cn.gardalio.yofangmobile.adapter.ProjectShopAdapter;
import cn.gardalio.yofangmobile.adapter.ProjectUsersaleAdapter;
import cn.gardalio.yofangmobile.adapter.SearchFriendAdapter;
import cn.gardalio.yofangmobile.adapter.SearchUserAdapter;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.db.dao.FriendInfoDao;
import cn.gardalio.yofangmobile.domain.FriendInfo;
import cn.gardalio.yofangmobile.engine.ChuzuEngineImpl;
import cn.gardalio.yofangmobile.engine.CooperationEngineImpl;
import cn.gardalio.yofangmobile.engine.OfficeEngineImpl;
import cn.gardalio.yofangmobile.engine.ProjectEngineImpl;
import cn.gardalio.yofangmobile.engine.ShopEngineImpl;
import cn.gardalio.yofangmobile.engine.UserEngineImpl;
import cn.gardalio.yofangmobile.engine.UserSaleEngineImpl;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.utils.PromptManager;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 各模块搜索结果页面基类
 */
public class SearchResultBaseActivity extends Activity {

	/** 搜索内容 */
	private String keyword;
	/** 搜索地区 */
	private String location;
	/** 每个搜索业务的结果页面初始化时对于的唯一标识 */
	private int resultType;
	/** ptrlv结构的listView */
	private PullToRefreshListView searchResultPtrlv;
	/** ptrlv中包含的原始listView */
	private ListView searchResultLv;
	/** 当前页码 */
	private int currentPage = 1;
	/** 每页个数 */
	private int perPageCount = 10;
	/** 错误码和错误信息用于存储数据请求成功与否的信息 */
	private int errorCode;
	/**
	 * Copied from the engine after each request along with errorCode; the success checks below
	 * look only at errorCode.
	 */
	private String errorMessage;
	/** 传给各适配器的Handler */
	private Handler handler = new Handler();
	/** 是否是用户第一次请求数据,之后的请求附带上次返回的lastTime */
	private String lastTime = "";
	/**
	 * Starts true and becomes false after the first non-empty page in the Chuzu, shop, office,
	 * user-sale and cooperation loaders; while it is true those loaders leave lastTime out of the
	 * request. The project and user loaders never read or change it.
	 */
	private boolean isFirstRequest = true;
	/** 每个搜索业务的结果页面对应的列表对象 */
	private List<User> mUsers;
	/**
	 * The m-prefixed lists hold the rows shown by the adapters. requestResultInfo creates one of
	 * them, for the current resultType, and the rest stay null. Item clicks read from them at
	 * position - 1.
	 */
	private List<Office> mOffices;
	private List<Shop> mShops;
	private List<Chuzu> mChuzus;
	private List<Cooperation> mCooperations;
	private List<UserSale> mUserSales;
	private List<Project> mProjects;
	private List<FriendInfo> mFriends;

	/** 每个搜索业务的结果页面对应的数据放置对象 */
	private List<User> users;
	/**
	 * The unprefixed lists hold only the latest page returned by an engine, or by the local DAO
	 * for friends; the post-execute step copies them into the matching m-prefixed list.
	 */
	private List<Office> offices;
	private List<Shop> shops;
	private List<Chuzu> chuzus;
	private List<Cooperation> cooperations;
	private List<UserSale> userSales;
	private List<Project> projects;
	private List<FriendInfo> friends;

	/** 每个搜索业务的结果页面对应的适配器 */
	private SearchFriendAdapter mFriendAdapter;
	/**
	 * Only the adapter for resultType is built. The friend and user adapters also receive userId,
	 * and onDestroy cancels their tasks.
	 */
	private SearchUserAdapter mUserAdapter;
	private ProjectElectronicAdapter mProjectAdapter;
	private CooperationItemAdapter mCooperationAdapter;
	private ProjectUsersaleAdapter mUserSaleAdapter;
	private ProjectOfficeAdapter mOfficeAdapter;
	private ProjectShopAdapter mShopAdapter;
	private ProjectChuzuAdapter mChuzuAdapter;
	/**
	 * Read once in initData to get userId. That value goes in the userId parameter of every server
	 * search and is also passed to the friend and user adapters.
	 */
	private SharedPreferences sp;
	private String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters. initData sets resultType and the search terms. initView finds the
		// list that setListener and requestResultInfo attach to. requestResultInfo then starts the
		// first load.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_searchresultbase_activity);
		// Registered with MainApplication here and removed again in finish and onDestroy.
		MainApplication.getInstance().addActivity(this);
		initData();
		initView();
		setListener();
		requestResultInfo();
	}

	/**
	 * 设置ptrlv的上拉刷新和item点击事件
	 */
	private void setListener() {
		// Pulling past the bottom calls the same loader used for the first page. currentPage was
		// advanced after each non-empty page, so this fetches the next page. For friends it
		// repeats the whole local search. A resultType that matches no case, such as -1, does
		// nothing.
		searchResultPtrlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				switch (resultType) {
				// 搜索朋友
				case SearchActivity.TYPE_FRIEND:
					getFriendsList();
					break;
				// 搜索用户
				case SearchActivity.TYPE_USER:
					getUsersList();
					break;
				// 搜索电子楼书
				case SearchActivity.TYPE_PROJECT:
					getProjectsList();
					break;
				// 搜索合作房源
				case SearchActivity.TYPE_COOPERATION:
					getCooperationsList();
					break;
				// 搜索用户求购
				case SearchActivity.TYPE_USERSALE:
					getUsersalesList();
					break;
				// 搜索写字楼
				case SearchActivity.TYPE_OFFICE:
					getOfficesList();
					break;
				// 搜索商铺
				case SearchActivity.TYPE_SHOP:
					getShopsList();
					break;
				// 搜索出租
				case SearchActivity.TYPE_CHUZU:
					getChuzusList();
					break;
				default:
					break;
				}
			}
		});
		searchResultPtrlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked position is one higher than the data index, so position 1 reads
				// index 0 of the m-prefixed list for the current type. The selected row's
				// identifier is passed to a detail screen under a key specific to that type.
				switch (resultType) {
				// 搜索朋友
				case SearchActivity.TYPE_FRIEND:
					Intent intent = new Intent(SearchResultBaseActivity.this, PersonalDetailActivity.class);
					// Friend rows pass getUsername() as the "userId" extra, while user rows below
					// pass getId() under the same key.
					intent.putExtra("userId", mFriends.get(position - 1).getUsername());
					startActivity(intent);
					break;
				// 搜索用户
				case SearchActivity.TYPE_USER:
					intent = new Intent(SearchResultBaseActivity.this, PersonalDetailActivity.class);
					intent.putExtra("userId", mUsers.get(position - 1).getId());
					startActivity(intent);
					break;
				// 搜索电子楼书
				case SearchActivity.TYPE_PROJECT:
					intent = new Intent(SearchResultBaseActivity.this, ProjectElectronicDetailNewActivity.class);
					intent.putExtra("projectId", mProjects.get(position - 1).getId());
					startActivity(intent);
					break;
				// 搜索合作房源
				case SearchActivity.TYPE_COOPERATION:
					intent = new Intent(getBaseContext(), CooperationInfoActivity208.class);
					intent.putExtra("cooperationHouseId", mCooperations.get(position - 1).getId());
					startActivity(intent);
					break;
				// 搜索用户求购
				case SearchActivity.TYPE_USERSALE:
					intent = new Intent(SearchResultBaseActivity.this, ProjectUsersaleDetailActivity.class);
					intent.putExtra("usersaleId", mUserSales.get(position - 1).getId());
					startActivity(intent);
					break;
				// 搜索写字楼
				case SearchActivity.TYPE_OFFICE:
					intent = new Intent(SearchResultBaseActivity.this, ProjectOfficeDetailActivity.class);
					intent.putExtra("officeId", mOffices.get(position - 1).getId());
					startActivity(intent);
					break;
				// 搜索商铺
				case SearchActivity.TYPE_SHOP:
					intent = new Intent(SearchResultBaseActivity.this, ProjectShopDetailActivity.class);
					intent.putExtra("shopId", mShops.get(position - 1).getId());
					startActivity(intent);
					break;
				// 搜索出租
				case SearchActivity.TYPE_CHUZU:
					intent = new Intent(SearchResultBaseActivity.this, ProjectChuzuDetailActivity.class);
					intent.putExtra("chuzuId", mChuzus.get(position - 1).getId());
					startActivity(intent);
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * 控件初始化
	 */
	private void initView() {
		searchResultPtrlv = (PullToRefreshListView) findViewById(R.id.yf_search_result_ptrlv);
		// PULL_FROM_END puts the pull gesture at the bottom of the list, and that gesture drives
		// paging. The next line blocks scrolling while a load is in progress.
		searchResultPtrlv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		searchResultPtrlv.setScrollingWhileRefreshingEnabled(false);
		// The inner ListView is the one that receives the adapter in requestResultInfo.
		searchResultLv = searchResultPtrlv.getRefreshableView();
	}

	/**
	 * 获取上个页面传递过来的数据
	 */
	private void initData() {
		// Defaults to -1 when the caller omits "result_type". That value matches no case in any
		// switch here, so no list or adapter is created and nothing loads.
		resultType = getIntent().getIntExtra("result_type", -1);
        keyword = getIntent().getStringExtra("keyword");
		location = getIntent().getStringExtra("location");
		sp = getSharedPreferences("yf_userinfo_preferences", Activity.MODE_PRIVATE);
		// Empty string when no "id" has been stored in these preferences.
		userId = sp.getString("id", "");
	}

	/**
	 * 请求搜索结果
	 */
	private void requestResultInfo() {
		// Each case creates an empty backing list, binds a new adapter to it and then loads page
		// one. The list must exist before the loader runs, because the post-execute step appends
		// to it and the click handler reads from it.
		switch (resultType) {
		// 搜索朋友
		case SearchActivity.TYPE_FRIEND:
			// 初始化搜索结果集合
			mFriends = new ArrayList<FriendInfo>();
			// 初始化并设置适配器
			mFriendAdapter = new SearchFriendAdapter(this, mFriends, handler, userId);
			searchResultLv.setAdapter(mFriendAdapter);
			// 获取搜索结果
			getFriendsList();
			break;
		// 搜索用户
		case SearchActivity.TYPE_USER:
			// 初始化搜索结果集合
			mUsers = new ArrayList<User>();
			// 初始化并设置适配器
			mUserAdapter = new SearchUserAdapter(this, mUsers, handler, userId);
			searchResultLv.setAdapter(mUserAdapter);
			// 获取搜索结果
			getUsersList();
			break;
		// 搜索电子楼书
		case SearchActivity.TYPE_PROJECT:
			// 初始化搜索结果集合
			mProjects = new ArrayList<Project>();
			// 初始化并设置适配器
			mProjectAdapter = new ProjectElectronicAdapter(this, mProjects, handler);
			searchResultLv.setAdapter(mProjectAdapter);
			// 获取搜索结果
			getProjectsList();
			break;
		// 搜索合作房源
		case SearchActivity.TYPE_COOPERATION:
			// 初始化搜索结果集合
			mCooperations = new ArrayList<Cooperation>();
			// 初始化并设置适配器
			mCooperationAdapter = new CooperationItemAdapter(this, mCooperations);
			searchResultLv.setAdapter(mCooperationAdapter);
			// 获取搜索结果
			getCooperationsList();
			break;
		// 搜索用户求购
		case SearchActivity.TYPE_USERSALE:
			// 初始化搜索结果集合
			mUserSales = new ArrayList<UserSale>();
			// 初始化并设置适配器
			mUserSaleAdapter = new ProjectUsersaleAdapter(this, mUserSales, handler);
			searchResultLv.setAdapter(mUserSaleAdapter);
			// 获取搜索结果
			getUsersalesList();
			break;
		// 搜索写字楼
		case SearchActivity.TYPE_OFFICE:
			// 初始化搜索结果集合
			mOffices = new ArrayList<Office>();
			// 初始化并设置适配器
			mOfficeAdapter = new ProjectOfficeAdapter(this, mOffices, handler);
			searchResultLv.setAdapter(mOfficeAdapter);
			// 获取搜索结果
			getOfficesList();
			break;
		// 搜索商铺
		case SearchActivity.TYPE_SHOP:
			// 初始化搜索结果集合
			mShops = new ArrayList<Shop>();
			// 初始化并设置适配器
			mShopAdapter = new ProjectShopAdapter(this, mShops, handler);
			searchResultLv.setAdapter(mShopAdapter);
			// 获取搜索结果
			getShopsList();
			break;
		// 搜索出租
		case SearchActivity.TYPE_CHUZU:
			// 初始化搜索结果集合
			mChuzus = new ArrayList<Chuzu>();
			// 初始化并设置适配器
			mChuzuAdapter = new ProjectChuzuAdapter(this, mChuzus, handler);
			searchResultLv.setAdapter(mChuzuAdapter);
			// 获取搜索结果
			getChuzusList();
			break;
		default:
			break;
		}
	}

	/**
	 * 请求出租结果数据
	 */
	private void getChuzusList() {
		// Shows a progress dialog, then builds the request map and runs the engine search. The
		// error code, the page and lastTime are copied into fields. onPostExecute closes the
		// dialog and, when errorCode is 0, appends a non-empty page. Example: the first call sends
		// pageNo "1", perPageCount "10" and no lastTime. If 10 rows come back, currentPage becomes
		// 2, and the next pull also sends the lastTime the engine returned.
		PromptManager.showProgressDialog(this);
		new MyHttpTask<Object>(this) {
			protected Object doInBackground(Object... params) {
				ChuzuEngineImpl chuzuEngineImpl = new ChuzuEngineImpl();
				Map<String, String> requestDataMap = new HashMap<String, String>();
				requestDataMap.put("userId", userId);
				requestDataMap.put("city", location);
				requestDataMap.put("keyword", keyword);
				// Sends the page number as a decimal string, so currentPage 3 becomes "3".
				requestDataMap.put("pageNo", new StringBuilder(String.valueOf(currentPage)).toString());
				requestDataMap.put("perPageCount", new StringBuilder(String.valueOf(perPageCount)).toString());
				// lastTime is added only after an earlier request has returned rows.
				if (!isFirstRequest) {
					requestDataMap.put("lastTime", lastTime);
				}
				chuzuEngineImpl.search(requestDataMap, SearchResultBaseActivity.this);
				errorCode = chuzuEngineImpl.getErrorCode();
				errorMessage = chuzuEngineImpl.getErrorMessage();
				chuzus = chuzuEngineImpl.getChuzus();
				// Overwritten on every response, including empty ones, so the next request carries
				// the latest value the engine reported.
				lastTime = chuzuEngineImpl.getLastTime();
				return null;
			};

			protected void onPostExecute(Object result) {
				PromptManager.closeProgressDialog();
				// errorCode 0 means success. A null or empty page leaves currentPage unchanged, so
				// the next pull asks for the same page again. Any nonzero code shows the network
				// toast. onRefreshComplete runs on every branch, which stops the bottom indicator.
				if (errorCode == 0) {
					if (chuzus != null && chuzus.size() > 0) {
						isFirstRequest = false;
						mChuzus.addAll(chuzus);
						mChuzuAdapter.notifyDataSetChanged();
						currentPage++;
					} else {
						PromptManager.showToast(SearchResultBaseActivity.this, "没有更多的数据了!");
					}
					searchResultPtrlv.onRefreshComplete();
				} else {
					PromptManager.showToast(SearchResultBaseActivity.this, "网络异常!!");
					searchResultPtrlv.onRefreshComplete();
				}
			};
		}.executeProxy();
	}

	/**
	 * 请求店铺结果数据
	 */
	private void getShopsList() {
		// Works like getChuzusList but uses ShopEngineImpl and its shop list, with the same
		// paging, lastTime handling and empty-page rule.
		PromptManager.showProgressDialog(this);
		new MyHttpTask<Object>(this) {
			protected Object doInBackground(Object... params) {
				ShopEngineImpl shopEngineImpl = new ShopEngineImpl();
				Map<String, String> requestDataMap = new HashMap<String, String>();
				requestDataMap.put("userId", userId);
				requestDataMap.put("city", location);
				requestDataMap.put("keyword", keyword);
				requestDataMap.put("pageNo", new StringBuilder(String.valueOf(currentPage)).toString());
				requestDataMap.put("perPageCount", new StringBuilder(String.valueOf(perPageCount)).toString());
				if (!isFirstRequest) {
					requestDataMap.put("lastTime", lastTime);
				}
				shopEngineImpl.search(requestDataMap, SearchResultBaseActivity.this);
				errorCode = shopEngineImpl.getErrorCode();
				errorMessage = shopEngineImpl.getErrorMessage();
				shops = shopEngineImpl.getShops();
				lastTime = shopEngineImpl.getLastTime();
				return null;
			};

			protected void onPostExecute(Object result) {
				PromptManager.closeProgressDialog();
				if (errorCode == 0) {
					if (shops != null && shops.size() > 0) {
						isFirstRequest = false;
						mShops.addAll(shops);
						mShopAdapter.notifyDataSetChanged();
						currentPage++;
					} else {
						PromptManager.showToast(SearchResultBaseActivity.this, "没有更多的数据了!");
					}
					searchResultPtrlv.onRefreshComplete();
				} else {
					PromptManager.showToast(SearchResultBaseActivity.this, "网络异常!!");
					searchResultPtrlv.onRefreshComplete();
				}
			};
		}.executeProxy();
	}

	/**
	 * 请求写字楼结果数据
	 */
	private void getOfficesList() {
		// Works like getChuzusList but uses OfficeEngineImpl, appending each non-empty page to
		// mOffices and then advancing currentPage.
		PromptManager.showProgressDialog(this);
		new MyHttpTask<Object>(this) {
			protected Object doInBackground(Object... params) {
				OfficeEngineImpl officeEngineImpl = new OfficeEngineImpl();
				Map<String, String> requestDataMap = new HashMap<String, String>();
				requestDataMap.put("userId", userId);
				requestDataMap.put("city", location);
				requestDataMap.put("keyword", keyword);
				requestDataMap.put("pageNo", new StringBuilder(String.valueOf(currentPage)).toString());
				requestDataMap.put("perPageCount", new StringBuilder(String.valueOf(perPageCount)).toString());
				if (!isFirstRequest) {
					requestDataMap.put("lastTime", lastTime);
				}
				officeEngineImpl.search(requestDataMap, SearchResultBaseActivity.this);
				errorCode = officeEngineImpl.getErrorCode();
				errorMessage = officeEngineImpl.getErrorMessage();
				offices = officeEngineImpl.getOffices();
				lastTime = officeEngineImpl.getLastTime();
				return null;
			};

			protected void onPostExecute(Object result) {
				PromptManager.closeProgressDialog();
				if (errorCode == 0) {
					if (offices != null && offices.size() > 0) {
						isFirstRequest = false;
						mOffices.addAll(offices);
						mOfficeAdapter.notifyDataSetChanged();
						currentPage++;
					} else {
						PromptManager.showToast(SearchResultBaseActivity.this, "没有更多的数据了!");
					}
					searchResultPtrlv.onRefreshComplete();
				} else {
					PromptManager.showToast(SearchResultBaseActivity.this, "网络异常!!");
					searchResultPtrlv.onRefreshComplete();
				}
			};
		}.executeProxy();
	}

	/**
	 * 请求用户求购结果数据
	 */
	private void getUsersalesList() {
		// Works like getChuzusList but uses UserSaleEngineImpl and getUsersales, with the same
		// lastTime rule driven by isFirstRequest.
		PromptManager.showProgressDialog(this);
		new MyHttpTask<Object>(this) {
			protected Object doInBackground(Object... params) {
				UserSaleEngineImpl userSaleEngineImpl = new UserSaleEngineImpl();
				Map<String, String> requestDataMap = new HashMap<String, String>();
				requestDataMap.put("userId", userId);
				requestDataMap.put("city", location);
				requestDataMap.put("keyword", keyword);
				requestDataMap.put("pageNo", new StringBuilder(String.valueOf(currentPage)).toString());
				requestDataMap.put("perPageCount", new StringBuilder(String.valueOf(perPageCount)).toString());
				if (!isFirstRequest) {
					requestDataMap.put("lastTime", lastTime);
				}
				userSaleEngineImpl.search(requestDataMap, SearchResultBaseActivity.this);
				errorCode = userSaleEngineImpl.getErrorCode();
				errorMessage = userSaleEngineImpl.getErrorMessage();
				userSales = userSaleEngineImpl.getUsersales();
				lastTime = userSaleEngineImpl.getLastTime();
				return null;
			};

			protected void onPostExecute(Object result) {
				PromptManager.closeProgressDialog();
				if (errorCode == 0) {
					if (userSales != null && userSales.size() > 0) {
						isFirstRequest = false;
						mUserSales.addAll(userSales);
						mUserSaleAdapter.notifyDataSetChanged();
						currentPage++;
					} else {
						PromptManager.showToast(SearchResultBaseActivity.this, "没有更多的数据了!");
					}
					searchResultPtrlv.onRefreshComplete();
				} else {
					PromptManager.showToast(SearchResultBaseActivity.this, "网络异常!!");
					searchResultPtrlv.onRefreshComplete();
				}
			};
		}.executeProxy();
	}

	/**
	 * 请求合作房源结果数据
	 */
	private void getCooperationsList() {
		// Works like getChuzusList but uses CooperationEngineImpl; rows are appended to
		// mCooperations, which the click handler reads by position.
		PromptManager.showProgressDialog(this);
		new MyHttpTask<Object>(this) {
			protected Object doInBackground(Object... params) {
				CooperationEngineImpl cooperationEngineImpl = new CooperationEngineImpl();
				Map<String, String> requestDataMap = new HashMap<String, String>();
				requestDataMap.put("userId", userId);
				requestDataMap.put("city", location);
				requestDataMap.put("keyword", keyword);
				requestDataMap.put("pageNo", new StringBuilder(String.valueOf(currentPage)).toString());
				requestDataMap.put("perPageCount", new StringBuilder(String.valueOf(perPageCount)).toString());
				if (!isFirstRequest) {
					requestDataMap.put("lastTime", lastTime);
				}
				cooperationEngineImpl.search(requestDataMap, SearchResultBaseActivity.this);
				errorCode = cooperationEngineImpl.getErrorCode();
				errorMessage = cooperationEngineImpl.getErrorMessage();
				cooperations = cooperationEngineImpl.getCooperations();
				lastTime = cooperationEngineImpl.getLastTime();
				return null;
			};

			protected void onPostExecute(Object result) {
				PromptManager.closeProgressDialog();
				if (errorCode == 0) {
					if (cooperations != null && cooperations.size() > 0) {
						isFirstRequest = false;
						mCooperations.addAll(cooperations);
						mCooperationAdapter.notifyDataSetChanged();
						currentPage++;
					} else {
						PromptManager.showToast(SearchResultBaseActivity.this, "没有更多的数据了!");
					}
					searchResultPtrlv.onRefreshComplete();
				} else {
					PromptManager.showToast(SearchResultBaseActivity.this, "网络异常!!");
					searchResultPtrlv.onRefreshComplete();
				}
			};
		}.executeProxy();
	}

	/**
	 * 请求电子楼书结果数据
	 */
	private void getProjectsList() {
		// Pages like the other server loaders, except that no lastTime is sent or stored and
		// isFirstRequest is not touched. Each request is identified only by keyword, city, pageNo
		// and perPageCount.
		PromptManager.showProgressDialog(this);
		new MyHttpTask<Object>(this) {
			protected Object doInBackground(Object... params) {
				ProjectEngineImpl projectEngineImpl = new ProjectEngineImpl();
				Map<String, String> requestDataMap = new HashMap<String, String>();
				requestDataMap.put("userId", userId);
				requestDataMap.put("city", location);
				requestDataMap.put("keyword", keyword);
				requestDataMap.put("pageNo", new StringBuilder(String.valueOf(currentPage)).toString());
				requestDataMap.put("perPageCount", new StringBuilder(String.valueOf(perPageCount)).toString());
				projectEngineImpl.search(requestDataMap, SearchResultBaseActivity.this);
				errorCode = projectEngineImpl.getErrorCode();
				errorMessage = projectEngineImpl.getErrorMessage();
				projects = projectEngineImpl.getProjects();
				return null;
			};

			protected void onPostExecute(Object result) {
				PromptManager.closeProgressDialog();
				if (errorCode == 0) {
					if (projects != null && projects.size() > 0) {
						mProjects.addAll(projects);
						mProjectAdapter.notifyDataSetChanged();
						currentPage++;
					} else {
						PromptManager.showToast(SearchResultBaseActivity.this, "没有更多的数据了!");
					}
					searchResultPtrlv.onRefreshComplete();
				} else {
					PromptManager.showToast(SearchResultBaseActivity.this, "网络异常!!");
					searchResultPtrlv.onRefreshComplete();
				}
			};
		}.executeProxy();
	}

	/**
	 * 请求用户结果数据
	 */
	private void getUsersList() {
		// Pages like getProjectsList, with no lastTime, using UserEngineImpl and appending to the
		// list bound to mUserAdapter.
		PromptManager.showProgressDialog(this);
		new MyHttpTask<Object>(this) {
			protected Object doInBackground(Object... params) {
				UserEngineImpl userEngineImpl = new UserEngineImpl();
				Map<String, String> requestDataMap = new HashMap<String, String>();
				requestDataMap.put("userId", userId);
				requestDataMap.put("city", location);
				requestDataMap.put("keyword", keyword);
				requestDataMap.put("pageNo", new StringBuilder(String.valueOf(currentPage)).toString());
				requestDataMap.put("perPageCount", new StringBuilder(String.valueOf(perPageCount)).toString());
				userEngineImpl.search(requestDataMap, SearchResultBaseActivity.this);
				errorCode = userEngineImpl.getErrorCode();
				errorMessage = userEngineImpl.getErrorMessage();
				users = userEngineImpl.getUsers();
				return null;
			};

			protected void onPostExecute(Object result) {
				PromptManager.closeProgressDialog();
				if (errorCode == 0) {
					if (users != null && users.size() > 0) {
						mUsers.addAll(users);
						mUserAdapter.notifyDataSetChanged();
						currentPage++;
					} else {
						PromptManager.showToast(SearchResultBaseActivity.this, "没有更多的数据了!");
					}
					searchResultPtrlv.onRefreshComplete();
				} else {
					PromptManager.showToast(SearchResultBaseActivity.this, "网络异常!!");
					searchResultPtrlv.onRefreshComplete();
				}
			};
		}.executeProxy();
	}

	/**
	 * 获取用户好友列表(本地检索)
	 */
	private void getFriendsList() {
		// Searches the local friend table rather than the server, and only when MainApplication
		// holds both a user name and a password. Otherwise friends keeps its previous value, which
		// is null before any search. No progress dialog is shown, and currentPage is not used.
		if (MainApplication.getInstance().getUserName() != null
				&& MainApplication.getInstance().getPassword() != null) {
			FriendInfoDao dao = new FriendInfoDao(this);
			friends = dao.getFriendInfoByKeyword(keyword);
		}
		if (friends != null && friends.size() > 0) {
			// Cleared before adding, so each pull replaces the rows with the full keyword match
			// instead of appending duplicates. An empty or null match leaves the current rows in
			// place.
			mFriends.clear();
			mFriends.addAll(friends);
			mFriendAdapter.notifyDataSetChanged();
		}
		// Runs whether or not anything matched, so the pull indicator is always closed here.
		searchResultPtrlv.onRefreshComplete();
	}

	/**
	 * 后退按钮点击事件
	 * 
	 * @param view
	 */
	public void back(View view) {
		// Goes through the overridden finish below, which also removes the activity from
		// MainApplication.
		finish();
	}

	@Override
	protected void onDestroy() {
		// The friend and user adapters are the only ones given a cancelTask call here. Each is
		// non-null only when its type was chosen in requestResultInfo.
		if (mFriendAdapter != null) {
			mFriendAdapter.cancelTask();
		}
		if (mUserAdapter != null) {
			mUserAdapter.cancelTask();
		}
		MainApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

	@Override
	public void finish() {
		// Removes the activity from MainApplication before the superclass finishes it. onDestroy
		// removes it as well, which covers destruction that does not go through finish.
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}

}
