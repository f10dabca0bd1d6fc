/*
 * Runs a keyword search over the local friend list and a remote search covering several listing
 * categories, then shows one summary row for each category that has hits. performSearch trims and
 * checks the input. Its background task fills friendInfos from FriendInfoDao and calls
 * requestAllSearch, which copies the error code and the per-category counts from SearchEngineImpl
 * into fields. onPostExecute reads those fields to set each row's visibility and empty flag, and
 * shows a no-result panel when every flag is true. Clicking a visible row opens
 * SearchResultBaseActivity with that category's TYPE_ constant, the last keyword that found
 * something, and the city.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.adapter.SearchAutoCompleteAdapter;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.db.dao.FriendInfoDao;
import cn.gardalio.yofangmobile.domain.FriendInfo;
import cn.gardalio.yofangmobile.engine.SearchEngineImpl;
import cn.gardalio.yofangmobile.utils.CommonUtils;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.utils.PromptManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Listens for clicks on the eight category rows. The input box, clear button and confirm icon use
 * their own anonymous listeners.
 */
public class SearchActivity extends Activity implements View.OnClickListener {
	private LinearLayout searchFriendsLl;// 联系人项
	private LinearLayout searchUserLl;// 有房经纪人项
	private LinearLayout searchProjectsLl;// 楼盘项
	private LinearLayout searchCooperationsLl;// 联合刊登项
	private LinearLayout searchUsersalesLl;// 二手房源项
	private LinearLayout searchOfficesLl;// 写字楼项
	private LinearLayout searchShopsLl;// 商铺项
	private LinearLayout searchChuzusLl;// 出租项
	private TextView searchFriendsNameTv;// 联系人项-搜索的关键字
	private TextView searchUsersNumTv;// 有房经纪人项-总条数
	private TextView searchProjectsNameTv;// 楼盘项-搜索的关键字
	private TextView searchProjectsNumTv;// 楼盘项-总条数
	private TextView searchCooperationsNameTv;// 联合刊登项-搜索的关键字
	private TextView searchCooperationsNumTv;// 联合刊登项-总条数
	private TextView searchUsersalesNameTv;// 二手房源项-搜索的关键字
	private TextView searchUsersalesNumTv;// 二手房源项-总条数
	private TextView searchOfficesNameTv;// 写字楼项-搜索的关键字
	private TextView searchOfficesNumTv;// 写字楼项-总条数
	private TextView searchShopsNameTv;// 商铺项-搜索的关键字
	private TextView searchShopsNumTv;// 商铺项-总条数
	private TextView searchChuzusNameTv;// 出租项-搜索的关键字
	private TextView searchChuzusNumTv;// 出租项-总条数
	private TextView searchFriendsNumTv;// 联系人项-总条数
	private AutoCompleteTextView searchInputEt;// 搜索关键字输入框
	private Button searchTextClearBtn;// 清除按钮
	private ImageView searchConfirmIv;// 确认按钮
	private LinearLayout searchLl;// 行业筛选填写区域
	private RelativeLayout searchNoResultRl;// 没有查询到结果的提示
	private LinearLayout searchResultLl;// 查询到结果的区域
	/**
	 * Written by requestAllSearch during the background step. Zero means success; onPostExecute
	 * shows the count rows only in that case.
	 */
	private int errorCode;// 错误代码
	private String errorMessage;// 错误信息
	/**
	 * The count fields are written by requestAllSearch and read later in onPostExecute. A count
	 * above zero makes its row visible.
	 */
	private long userCount;// 有房经纪人个数
	private long projectCount;// 楼盘个数
	private long cooperationCount;// 合刊登个数
	private long usersaleCount;// 二手房源个数
	private long officeCount;// 写字楼个数
	private long shopCount;// 商铺个数
	private long chuzuCount;// 出租个数
	/**
	 * Each empty flag starts as true and is recomputed after every search. A search counts as
	 * having no result only when all eight flags are true.
	 */
	private boolean friendsEmptyFlag = true;// 好友项是空的标志位
	private boolean userEmptyFlag = true;// 有房经纪人项是空的标志位
	private boolean projectsEmptyFlag = true;// 楼盘项是空的标志位
	private boolean cooperationsEmptyFlag = true;// 联合刊登项是空的标志位
	private boolean usersalesEmptyFlag = true;// 二手房源项是空的标志位
	private boolean officesEmptyFlag = true;// 写字楼项是空的标志位
	private boolean shopsEmptyFlag = true;// 商铺项是空的标志位
	private boolean chuzusEmptyFlag = true;// 出租项是空的标志位
	/**
	 * Holds the keyword of the last search that found something, and is reset to "" after a search
	 * that found nothing. onClick sends this value, not the current text in the input box, so
	 * editing the box without searching again does not change what a row opens.
	 */
	private String resultKeyword = "";// 查询到结果区域的搜索关键字
	/**
	 * City from CommonUtils.appCity. It is sent to the search request, the autocomplete adapter
	 * and every result Intent.
	 */
	private String location;// 搜索位置
	/**
	 * Reset to null at the start of each background run, so a list from an earlier search can't be
	 * shown when the friend lookup is skipped.
	 */
	private List<FriendInfo> friendInfos;// 好友信息查询结果
	/**
	 * Read once when the activity object is built. performSearch checks the current user name
	 * again through MainApplication before it queries friends.
	 */
	private final String userId = MainApplication.getInstance().getUserName();// 用户id
	/**
	 * These values are passed as the "result_type" extra so the result screen knows which category
	 * to list.
	 */
	public static final int TYPE_FRIEND = 101;// 检索结果列表展现-好友
	public static final int TYPE_USER = 102;// 检索结果列表展现-租售有房
	public static final int TYPE_PROJECT = 103;// 检索结果列表展现-楼盘
	public static final int TYPE_COOPERATION = 104;// 检索结果列表展现-联合刊登楼盘
	public static final int TYPE_USERSALE = 105;// 检索结果列表展现-二手房
	public static final int TYPE_OFFICE = 106;// 检索结果列表展现-写字楼
	public static final int TYPE_SHOP = 107;// 检索结果列表展现-商铺
	public static final int TYPE_CHUZU = 108;// 检索结果列表展现-出租
	private int windowEnterAnimation;// 进入动画id
	private int windowExitAnimation;// 退出动画id

	/**
	 * 绑定监听器
	 */
	private void setListener() {
		// 清除按钮
		searchInputEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The text is trimmed before the check, so a box holding only spaces keeps the
				// clear button hidden.
				String keyWord = searchInputEt.getText().toString().trim();
				if (StringUtils.isEmpty(keyWord)) {
					searchTextClearBtn.setVisibility(View.INVISIBLE);
				} else {
					searchTextClearBtn.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		searchTextClearBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchInputEt.setText("");
			}
		});
		// 确认按钮
		searchConfirmIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				performSearch();
			}
		});
		// Lets the keyboard's Done action start the same search as the confirm icon.
		searchInputEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					performSearch();
				}
				// Returns false so the event is not consumed and the keyboard's default Done
				// handling still runs.
				return false;
			}
		});
		// 检索结果列表项点击事件
		searchFriendsLl.setOnClickListener(this);
		searchUserLl.setOnClickListener(this);
		searchProjectsLl.setOnClickListener(this);
		searchCooperationsLl.setOnClickListener(this);
		searchUsersalesLl.setOnClickListener(this);
		searchOfficesLl.setOnClickListener(this);
		searchShopsLl.setOnClickListener(this);
		searchChuzusLl.setOnClickListener(this);
	}

	/**
	 * 请求deep搜索
	 */
	private void requestAllSearch(String keyword) {
		// The request always asks for the first page of ten items. Only the totals are used here,
		// and the result screen does its own paging.
		SearchEngineImpl searchEngineImpl = new SearchEngineImpl();
		Map<String, String> requestDataMap = new HashMap<String, String>();
		requestDataMap.put("userId", userId);
		requestDataMap.put("city", location);
		requestDataMap.put("keyword", keyword);
		requestDataMap.put("pageNo", "1");
		requestDataMap.put("perPageCount", "10");
		// The engine keeps its outcome inside itself. The getters below must be called after
		// searchAll returns, and they move that outcome into fields that onPostExecute reads.
		searchEngineImpl.searchAll(requestDataMap, SearchActivity.this);
		// 获取返回正常数据
		errorCode = searchEngineImpl.getErrorCode();
		errorMessage = searchEngineImpl.getErrorMessage();
		userCount = searchEngineImpl.getUserCount();// 有房经纪人个数
		projectCount = searchEngineImpl.getProjectCount();// 楼盘个数
		cooperationCount = searchEngineImpl.getCooperationCount();// 合刊登个数
		usersaleCount = searchEngineImpl.getUsersaleCount();// 二手房源个数
		officeCount = searchEngineImpl.getOfficeCount();// 写字楼个数
		shopCount = searchEngineImpl.getShopCount();// 商铺个数
		chuzuCount = searchEngineImpl.getChuzuCount();// 出租个数
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		// 自动补全输入框
		searchInputEt = (AutoCompleteTextView) findViewById(R.id.yf_search_input_et);
		// Receives location, so initData must already have run. onCreate calls initData before
		// initView for this reason.
		SearchAutoCompleteAdapter cursorAdapter = new SearchAutoCompleteAdapter(SearchActivity.this, R.layout.yf_autocomplete_item, null,
				"NAME", R.id.yf_email_item_tv,location);
		searchInputEt.setDropDownBackgroundResource(R.drawable.yf_dropdown_bg);
		// Suggestions appear after one typed character.
		searchInputEt.setThreshold(1);
		searchInputEt.setAdapter(cursorAdapter);
		// 清除按钮
		searchTextClearBtn = (Button) findViewById(R.id.yf_search_text_clear_btn);
		// 确认按钮
		searchConfirmIv = (ImageView) findViewById(R.id.yf_search_confirm_iv);
		// 没有查询到结果的提示
		searchNoResultRl = (RelativeLayout) findViewById(R.id.yf_search_noresult_rl);
		// Both result areas start hidden, so the screen opens showing only the search area.
		searchNoResultRl.setVisibility(View.GONE);
		// 查询到结果的区域
		searchResultLl = (LinearLayout) findViewById(R.id.yf_search_result_ll);
		searchResultLl.setVisibility(View.GONE);

		// 有房经纪人项
		searchUserLl = (LinearLayout) findViewById(R.id.yf_search_users_Ll);
		searchUserLl.setVisibility(View.GONE);

		// 楼盘项
		searchProjectsLl = (LinearLayout) findViewById(R.id.yf_search_projects_ll);
		searchProjectsLl.setVisibility(View.GONE);

		// 联合刊登项
		searchCooperationsLl = (LinearLayout) findViewById(R.id.yf_search_cooperations_ll);
		searchCooperationsLl.setVisibility(View.GONE);

		// 二手房源项
		searchUsersalesLl = (LinearLayout) findViewById(R.id.yf_search_usersales_ll);
		searchUsersalesLl.setVisibility(View.GONE);

		// 写字楼项
		searchOfficesLl = (LinearLayout) findViewById(R.id.yf_search_offices_ll);
		searchOfficesLl.setVisibility(View.GONE);

		// 商铺项
		searchShopsLl = (LinearLayout) findViewById(R.id.yf_search_shops_ll);
		searchShopsLl.setVisibility(View.GONE);

		// 出租项
		searchChuzusLl = (LinearLayout) findViewById(R.id.yf_search_chuzus_ll);
		searchChuzusLl.setVisibility(View.GONE);

		// 联系人项
		searchFriendsLl = (LinearLayout) findViewById(R.id.yf_search_friends_ll);
		searchFriendsLl.setVisibility(View.GONE);

		// 有房经纪人项-总条数
		searchUsersNumTv = (TextView) findViewById(R.id.yf_search_users_num_tv);

		// 楼盘项-搜索的关键字
		searchProjectsNameTv = (TextView) findViewById(R.id.yf_search_projects_name_tv);
		// 楼盘项-总条数
		searchProjectsNumTv = (TextView) findViewById(R.id.yf_search_projects_num_tv);

		// 联合刊登项-搜索的关键字
		searchCooperationsNameTv = (TextView) findViewById(R.id.yf_search_cooperations_name_tv);
		// 联合刊登项-总条数
		searchCooperationsNumTv = (TextView) findViewById(R.id.yf_search_cooperations_num_tv);

		// 二手房源项-搜索的关键字
		searchUsersalesNameTv = (TextView) findViewById(R.id.yf_search_usersales_name_tv);
		// 二手房源项-总条数
		searchUsersalesNumTv = (TextView) findViewById(R.id.yf_search_usersales_num_tv);

		// 写字楼项-搜索的关键字
		searchOfficesNameTv = (TextView) findViewById(R.id.yf_search_offices_name_tv);
		// 写字楼项-总条数
		searchOfficesNumTv = (TextView) findViewById(R.id.yf_search_offices_num_tv);

		// 商铺项-搜索的关键字
		searchShopsNameTv = (TextView) findViewById(R.id.yf_search_shops_name_tv);
		// 商铺项-总条数
		searchShopsNumTv = (TextView) findViewById(R.id.yf_search_shops_num_tv);

		// 出租项-搜索的关键字
		searchChuzusNameTv = (TextView) findViewById(R.id.yf_search_chuzus_name_tv);
		// 出租项-总条数
		searchChuzusNumTv = (TextView) findViewById(R.id.yf_search_chuzus_num_tv);

		// 联系人项-搜索的关键字
		searchFriendsNameTv = (TextView) findViewById(R.id.yf_search_friends_name_tv);
		// 联系人项-总条数
		searchFriendsNumTv = (TextView) findViewById(R.id.yf_search_friends_num_tv);

		// The search area is visible until the first search finishes. onPostExecute then hides it
		// for good.
		searchLl = (LinearLayout) findViewById(R.id.yf_search_ll);
		searchLl.setVisibility(View.VISIBLE);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Must run before initView, because the autocomplete adapter is built with this value.
		location = CommonUtils.appCity(getBaseContext());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_search_activity);
		MainApplication.getInstance().addActivity(this);
		// Keeps the soft keyboard from opening on its own when the screen appears.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// Order matters: initView needs location, and setListener needs the views that initView
		// looks up, or it fails with a null reference.
		initData();
		initView();
		setListener();
	}

	@Override
	public void onClick(View v) {
		// Every case builds the same Intent and changes only result_type. For example, after a
		// search for "万达" that found 3 projects, tapping the project row sends result_type 103,
		// keyword "万达" and the current city.
		switch (v.getId()) {
		case R.id.yf_search_friends_ll:
			Intent intentFriends = new Intent(SearchActivity.this, SearchResultBaseActivity.class);
			intentFriends.putExtra("result_type", TYPE_FRIEND);
			intentFriends.putExtra("keyword", resultKeyword);
			intentFriends.putExtra("location", location);
			startActivity(intentFriends);
			break;
		case R.id.yf_search_users_Ll:
			Intent intentUser = new Intent(SearchActivity.this, SearchResultBaseActivity.class);
			intentUser.putExtra("result_type", TYPE_USER);
			intentUser.putExtra("keyword", resultKeyword);
			intentUser.putExtra("location", location);
			startActivity(intentUser);
			break;
		case R.id.yf_search_projects_ll:
			Intent intentProject = new Intent(SearchActivity.this, SearchResultBaseActivity.class);
			intentProject.putExtra("result_type", TYPE_PROJECT);
			intentProject.putExtra("keyword", resultKeyword);
			intentProject.putExtra("location", location);
			startActivity(intentProject);
			break;
		case R.id.yf_search_cooperations_ll:
			Intent intentCooperation = new Intent(SearchActivity.this, SearchResultBaseActivity.class);
			intentCooperation.putExtra("result_type", TYPE_COOPERATION);
			intentCooperation.putExtra("keyword", resultKeyword);
			intentCooperation.putExtra("location", location);
			startActivity(intentCooperation);
			break;
		case R.id.yf_search_usersales_ll:
			Intent intentUsersale = new Intent(SearchActivity.this, SearchResultBaseActivity.class);
			intentUsersale.putExtra("result_type", TYPE_USERSALE);
			intentUsersale.putExtra("keyword", resultKeyword);
			intentUsersale.putExtra("location", location);
			startActivity(intentUsersale);
			break;
		case R.id.yf_search_chuzus_ll:
			Intent intentChuzu = new Intent(SearchActivity.this, SearchResultBaseActivity.class);
			intentChuzu.putExtra("result_type", TYPE_CHUZU);
			intentChuzu.putExtra("keyword", resultKeyword);
			intentChuzu.putExtra("location", location);
			startActivity(intentChuzu);
			break;
		case R.id.yf_search_shops_ll:
			Intent intentShop = new Intent(SearchActivity.this, SearchResultBaseActivity.class);
			intentShop.putExtra("result_type", TYPE_SHOP);
			intentShop.putExtra("keyword", resultKeyword);
			intentShop.putExtra("location", location);
			startActivity(intentShop);
			break;
		case R.id.yf_search_offices_ll:
			Intent intentOffice = new Intent(SearchActivity.this, SearchResultBaseActivity.class);
			intentOffice.putExtra("result_type", TYPE_OFFICE);
			intentOffice.putExtra("keyword", resultKeyword);
			intentOffice.putExtra("location", location);
			startActivity(intentOffice);
			break;
		default:
			break;
		}
	}

	/**
	 * 关闭自己的activity
	 * 
	 * @param view
	 */
	public void back(View view) {
		// Public and takes a View, which is the signature an android:onClick handler needs.
		finish();
	}

	@Override
	public void finish() {
		// Removes this screen from the application's activity list before closing it.
		MainApplication.getInstance().removeActivity(this);
		super.finish();
		// Called right after super.finish so the slide-down exit animation replaces the default
		// transition.
		overridePendingTransition(R.anim.no_anim, R.anim.slide_out_to_bottom);
	}

	/**
	 * Starts a search only when the trimmed input is non-empty. It shows a progress dialog, does
	 * the friend lookup and the remote request in doInBackground, and updates the views in
	 * onPostExecute. Results travel through fields, not through the task's return value.
	 */
	private void performSearch() {
		final String keyword = searchInputEt.getText().toString().trim();
		if (StringUtils.isEmpty(keyword)) {
			// An empty or all-space keyword shows a prompt and sends no request.
			PromptManager.showToast(SearchActivity.this, "请输入搜索关键字");
		} else {
			// 显示ProgressDialog
			PromptManager.showProgressDialog(SearchActivity.this);
			// 后台线程执行查询
			new MyHttpTask<Object>(SearchActivity.this) {

				@Override
				protected Object doInBackground(Object... arg0) {
					// 先查询本地的好友信息
					friendInfos = null;
					// Local friends are searched only when both a user name and a password are
					// stored. Otherwise friendInfos stays null and the friend row is hidden.
					if (MainApplication.getInstance().getUserName() != null && MainApplication.getInstance().getPassword() != null) {
						FriendInfoDao friendInfoDao = new FriendInfoDao(SearchActivity.this);
						friendInfos = friendInfoDao.getFriendInfoByKeyword(keyword);
					}
					// 请求deep检索接口
					requestAllSearch(keyword);
					// Returns null because onPostExecute reads the fields set by requestAllSearch,
					// not this value.
					return null;
				}

				@Override
				protected void onPostExecute(Object result) {
					// 关闭ProgressDialog
					PromptManager.closeProgressDialog();
					// 隐藏行业列表
					searchLl.setVisibility(View.GONE);

					// Shown here to begin with. The all-empty check at the end may hide it again.
					searchResultLl.setVisibility(View.VISIBLE);

					// 判断好友信息
					if (friendInfos != null && friendInfos.size() > 0) {
						// The friend row depends only on the local list, so it can show even when
						// the remote request fails.
						friendsEmptyFlag = false;
						searchFriendsLl.setVisibility(View.VISIBLE);
						searchFriendsNameTv.setText("根据这个关键字:" + keyword);
						searchFriendsNumTv.setText("共找到" + friendInfos.size() + "个好友");
					} else {
						searchFriendsLl.setVisibility(View.GONE);
						friendsEmptyFlag = true;
					}

					// 判断请求的接口返回的是否正常
					if (errorCode == 0) {
						// 判断返回记录个数
						runOnUiThread(new Runnable() {
							// The all-empty check further down reads the flags written here.
							// Activity.runOnUiThread runs this at once when called on the UI
							// thread and otherwise posts it, so the check only sees these values
							// once the runnable has run.
							public void run() {
								// Each block follows one pattern: a count above zero shows the row
								// with its text and clears the flag, and zero or less hides the
								// row and sets the flag. For example, projectCount 12 gives
								// "共找到12个项目".
								if (userCount > 0) {
									userEmptyFlag = false;
									searchUserLl.setVisibility(View.VISIBLE);
									searchUsersNumTv.setText("共找到" + userCount + "位有房经纪人");
								} else {
									searchUserLl.setVisibility(View.GONE);
									userEmptyFlag = true;
								}

								if (projectCount > 0) {
									projectsEmptyFlag = false;
									searchProjectsLl.setVisibility(View.VISIBLE);
									searchProjectsNameTv.setText("关于" + keyword);
									searchProjectsNumTv.setText("共找到" + projectCount + "个项目");
								} else {
									searchProjectsLl.setVisibility(View.GONE);
									projectsEmptyFlag = true;
								}

								if (usersaleCount > 0) {
									usersalesEmptyFlag = false;
									searchUsersalesLl.setVisibility(View.VISIBLE);
									searchUsersalesNameTv.setText("关于" + keyword);
									searchUsersalesNumTv.setText("共找到" + usersaleCount + "个二手房信息");
								} else {
									searchUsersalesLl.setVisibility(View.GONE);
									usersalesEmptyFlag = true;
								}

								if (officeCount > 0) {
									officesEmptyFlag = false;
									searchOfficesLl.setVisibility(View.VISIBLE);
									searchOfficesNameTv.setText("关于" + keyword);
									searchOfficesNumTv.setText("共找到" + officeCount + "个写字楼信息");
								} else {
									searchOfficesLl.setVisibility(View.GONE);
									officesEmptyFlag = true;
								}

								if (shopCount > 0) {
									shopsEmptyFlag = false;
									searchShopsLl.setVisibility(View.VISIBLE);
									searchShopsNameTv.setText("关于" + keyword);
									searchShopsNumTv.setText("共找到" + shopCount + "个商铺信息");
								} else {
									searchShopsLl.setVisibility(View.GONE);
									shopsEmptyFlag = true;
								}

								if (chuzuCount > 0) {
									chuzusEmptyFlag = false;
									searchChuzusLl.setVisibility(View.VISIBLE);
									searchChuzusNameTv.setText("关于" + keyword);
									searchChuzusNumTv.setText("共找到" + chuzuCount + "个出租信息");
								} else {
									searchChuzusLl.setVisibility(View.GONE);
									chuzusEmptyFlag = true;
								}
							}
						});
					} else {
						// On failure every remote row is hidden and its flag set, while the friend
						// result is kept. An error together with 2 matching friends still shows
						// the result area with the friend row.
						PromptManager.showToast(SearchActivity.this, "搜索请求失败:" + errorMessage);
						searchUserLl.setVisibility(View.GONE);
						searchProjectsLl.setVisibility(View.GONE);
						searchCooperationsLl.setVisibility(View.GONE);
						searchUsersalesLl.setVisibility(View.GONE);
						searchOfficesLl.setVisibility(View.GONE);
						searchShopsLl.setVisibility(View.GONE);
						searchChuzusLl.setVisibility(View.GONE);
						userEmptyFlag = true;
						projectsEmptyFlag = true;
						cooperationsEmptyFlag = true;
						usersalesEmptyFlag = true;
						officesEmptyFlag = true;
						shopsEmptyFlag = true;
						chuzusEmptyFlag = true;
					}
					// Combines the friend flag with the seven remote flags. Only when all are true
					// does the no-result panel replace the result area.
					if (friendsEmptyFlag && userEmptyFlag && projectsEmptyFlag && cooperationsEmptyFlag && usersalesEmptyFlag && officesEmptyFlag && shopsEmptyFlag
							&& chuzusEmptyFlag) {
						searchNoResultRl.setVisibility(View.VISIBLE);
						searchResultLl.setVisibility(View.GONE);
						// Cleared so that a no-result search leaves no earlier keyword to pass to
						// the result screen.
						resultKeyword = "";
					} else {
						searchNoResultRl.setVisibility(View.GONE);
						searchResultLl.setVisibility(View.VISIBLE);
						// Saved only after a search finds something. onClick reads this value when
						// a row is tapped.
						resultKeyword = keyword;
					}
				}

			}.executeProxy();
		}
	}
}
