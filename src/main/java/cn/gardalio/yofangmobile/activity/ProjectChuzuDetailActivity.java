/*
 * Shows the full detail of one rental listing fetched from the server, together with a short list
 * of similar listings. From here the user can call or text the contact, toggle a favorite, add or
 * remove the contact's number on a blacklist, share the listing, and step to the previous or next
 * listing. onCreate reads the intent extras and preferences, initView binds the views, getData
 * loads the listing and fills the screen, and setListener wires the clicks. The field chuzu stays
 * null until that load succeeds, and most actions check it first. Previous/next navigation uses
 * the listing list held by ChuzuTabFragment.instance, indexed by position, and each step opens a
 * fresh instance of this activity and finishes the current one.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.util.Linkify;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.gardalio.server.model.Chuzu;
import cn.gardalio.server.model.Favorite;
import cn.gardalio.yofangmobile.GlobalParameters;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.activity.fragment.ChuzuTabFragment;
import cn.gardalio.yofangmobile.adapter.ProjectChuzuDetailSimilerAdapter;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.db.dao.BlackListDao;
import cn.gardalio.yofangmobile.dialog.CustomBaseDialog;
import cn.gardalio.yofangmobile.domain.CollectInfo;
import cn.gardalio.yofangmobile.engine.BlackListEngineImpl;
import cn.gardalio.yofangmobile.engine.ChuzuEngineImpl;
import cn.gardalio.yofangmobile.engine.FavoriteEngineImpl;
import cn.gardalio.yofangmobile.utils.CommonUtils;
import cn.gardalio.yofangmobile.utils.DateUtil;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.utils.PromptManager;
import cn.gardalio.yofangmobile.utils.Utility;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class ProjectChuzuDetailActivity extends Activity implements OnClickListener {
	
	public static ProjectChuzuDetailActivity activity;

	public ProjectChuzuDetailActivity getActivity() {
		return activity;
	}

	/**
	 * The loaded listing. It is set only in getData's onPostExecute after a successful response;
	 * share, doCollect, black and the call/SMS handlers skip their work while it is null.
	 */
	private Chuzu chuzu;
	private RelativeLayout yf_right_rl;
	private RelativeLayout yf_left_rl;
	
	private RelativeLayout similer_layout;

	// 顶部TextView
	private TextView title, fetchDate, price, louceng;
	private TextView fromTv;
	// 户型View
	private TextView square ,decoration, huxing,housetype,hotArea,address,source;
	// 小区TextVie
	private TextView xiaoqu;
	// 联系人
	private TextView contact,description;
	private RelativeLayout mobileIv,messageIv;
	// 房源信息
	private List<Chuzu> similerList = new ArrayList<Chuzu>();
	private String activityFlag;
	/**
	 * Read from the "LIST_FLAG" extra, default -1. After a blacklist change, the value 2 refreshes
	 * the list fragment's adapter; every other value leaves it alone.
	 */
	private int listFlag;
	//点击房源列表的item条位置
	private int position;
	private ProjectChuzuDetailSimilerAdapter adapter;
	/**
	 * Sent as the "limit" parameter, so the server returns at most this many similar listings.
	 */
	private final String SIMILERCOUNT = "5";
	private SharedPreferences sp;
	private ScrollView detailSv;
	// 请求数据相关
	private Map<String, String> requestDataMap = new HashMap<String, String>();
	private ChuzuEngineImpl chuzuImpl = new ChuzuEngineImpl();
	private ImageView yf_collection_btn;
	/** 网络错误或者加载提醒 **/
	private LinearLayout yf_loading;
	private ImageView loading_img;
	private LinearLayout error_tip;
	private TextView error_tip_word;
	// 用户ID
	private String userId;
	private ListView similerListV;
	/** 到来源 **/
	private LinearLayout sourceLl;
	// 进入来源标记
	private String enterFlag;
	//记录用户是否认证
	private int authStatusFlag;
	private TextView mobile;
	
	/**
	 * Whether the similar-listings list is expanded. onClick flips it and swaps the arrow
	 * background at the same time.
	 */
	private boolean similerFlag=false;
	private boolean isCollected = false;
	
	//是否已加入黑名单
	private boolean isBlacked = false;
	//黑名单数据库操作类
	private BlackListDao blackDao;
	//黑名单相关
	private LinearLayout blackLl;
	private TextView blackTv;
	private ImageView blackIv;
	private ImageView blackRlIv;
	protected CustomBaseDialog customBaseDialog;
	// 登录请求码
	private static final int REQUEST_PROJECTCHUZU_FLAG = 100;
	
	/**
	 * Handler on the main thread, used to post the scroll-to-top so it runs after the new content
	 * has been laid out.
	 */
	private Handler handler = new Handler();
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_project_ershoufang_detail);
		MainApplication.getInstance().addActivity(this);
		sp = getSharedPreferences("yf_userinfo_preferences",
				Activity.MODE_PRIVATE);
		// -1 means no status has been stored yet, which is treated as uncertified.
		authStatusFlag = sp.getInt("authStatus", -1);
		blackDao = new BlackListDao(this);
		// chuzuId must be read before getData runs, because the background request sends it as the
		// listing to fetch.
		chuzuId = getIntent().getStringExtra("chuzuId");

		userId = MainApplication.getInstance().getUserName();
		// These extras are read before initView because initView checks position to decide whether
		// the previous/next buttons show.
		position = getIntent().getIntExtra("position", -100);
		listFlag = getIntent().getIntExtra("LIST_FLAG", -1);
		// 进入找房的标记
		activityFlag = getIntent().getStringExtra("activityFlag");
		enterFlag = getIntent().getStringExtra("enterFlag");
		// 初始化控件
		initView();
		// 获取信息
		getData();
		// 设置监听器
		setListener();
	}
	

	private void initView() {
		detailSv = (ScrollView) findViewById(R.id.yf_ershoufang_detail_sv);
		TextView tv = (TextView) findViewById(R.id.yf_project_ershoufang_detail_name);
		tv.setText("住宅出租详情");
		similerListV = (ListView) findViewById(R.id.yf_project_ershoufang_detail_similerListV);
		mobileIv = (RelativeLayout) findViewById(R.id.yf_ershoufang_mobile);
		messageIv = (RelativeLayout) findViewById(R.id.yf_ershoufang_message);
		blackLl=(LinearLayout) findViewById(R.id.yf_black_ll);
		blackTv=(TextView) findViewById(R.id.yf_webhouse_black_tv);
		blackIv=(ImageView) findViewById(R.id.yf_webhouse_black_img);
		blackRlIv=(ImageView) findViewById(R.id.yf_black_rl_iv);
		sourceLl = (LinearLayout) findViewById(R.id.yf_project_ershoufang_detail_source_ll);
		source = (TextView) findViewById(R.id.yf_project_ershoufang_detail_source);
		yf_collection_btn = (ImageView) findViewById(R.id.yf_collection_btn);
		similer_layout = (RelativeLayout) findViewById(R.id.yf_project_ershoufang_detail_similer_layout);
		/** 错误提示 **/
		error_tip = (LinearLayout) findViewById(R.id.error_tip);
		error_tip_word = (TextView) findViewById(R.id.error_tip_word);
		yf_loading = (LinearLayout) findViewById(R.id.yf_loading);
		loading_img = (ImageView) findViewById(R.id.loading_img);
		// 右边按钮隐藏
		yf_right_rl = (RelativeLayout) findViewById(R.id.yf_right_rl);
		yf_left_rl = (RelativeLayout) findViewById(R.id.yf_left_rl);
		// With no list position there is nothing to step through, so both navigation buttons are
		// hidden. INVISIBLE keeps their space in the layout.
		if (-100 == position) {
			yf_right_rl.setVisibility(View.INVISIBLE);
			yf_left_rl.setVisibility(View.INVISIBLE);
		}
		mobile = (TextView) findViewById(R.id.yf_project_ershoufang_detail_mobile);
	}

	private void getData() {
		// The loading spinner stays visible until onPostExecute either fills the views or replaces
		// it with the error view.
		showLoadingView();
		new MyHttpTask<Object>(this) {

			@Override
			protected Object doInBackground(Object... params) {
				// searchInfo fills chuzuImpl with the listing, its favorite flag, the similar
				// listings and any error. onPostExecute then reads all of these from the same
				// engine instance.
				requestDataMap.clear();
				requestDataMap.put("userId", userId);// 登录用户名
				requestDataMap.put("chuzuId", chuzuId);// 出租房源ID
				requestDataMap.put("limit", SIMILERCOUNT);
				chuzuImpl.searchInfo(requestDataMap, ProjectChuzuDetailActivity.this);
				return null;
			}

			protected void onPostExecute(Object result) {
				// A non-zero engine error code means the request failed, and the engine's message
				// is shown in the error tip.
				if (chuzuImpl.getErrorCode() != 0) {
					showErrorView(chuzuImpl.getErrorMessage());
				} else {
					if (chuzuImpl.getChuzu() == null) {
						showErrorView("未查询到相关数据");
					} else {
						// 关闭正在加载提示并显示详细数据
						closeLoadingView();
						chuzu = chuzuImpl.getChuzu();
						//设置是否已收藏
						if (chuzuImpl.isFavorite()) {
							yf_collection_btn.setSelected(true);
							isCollected = true;
						} else {
							yf_collection_btn.setSelected(false);
							isCollected = false;
						}

						// 头部标题三个
						title = (TextView) findViewById(R.id.yf_project_ershoufang_detail_title);
						title.setText(StringUtils.isBlank(chuzu.getTitle()) ? "暂无数据" : chuzu.getTitle());
						fetchDate = (TextView) findViewById(R.id.yf_project_ershoufang_detail_fetchDate);
						// fetchDate is taken as epoch milliseconds, and DateUtil.since turns it
						// into elapsed-time text.
						Date fetchDateDate = new Date(chuzu.getFetchDate());
						fetchDate.setText(DateUtil.since(fetchDateDate));

						price = (TextView) findViewById(R.id.yf_project_ershoufang_detail_price);
						// NaN shows "no data". Otherwise the price is truncated to int: 0.5
						// truncates to 0 and shows "面议", and 2500.7 shows "2500元/月".
						if (chuzu.getPrice().isNaN()) {
							price.setText("暂无数据");
						} else if((int)chuzu.getPrice().doubleValue()==0){
							price.setText("面议");
						}else {
							price.setText((int)chuzu.getPrice().doubleValue() + "元/月");
						}

						// 详细户型信息Textview
						square = (TextView) findViewById(R.id.yf_project_ershoufang_detail_square);
						square.setText(StringUtils.isBlank(chuzu.getSquare()) ? "暂无数据" : chuzu.getSquare() + "㎡");

						huxing = (TextView) findViewById(R.id.yf_project_ershoufang_detail_textview_huxing);
						// Built from three counts; for example rooms 2, lobby 1 and toilet 1 give
						// "2室1厅1卫".
						huxing.setText(chuzu.getRooms() + "室" + chuzu.getLobby() + "厅" + chuzu.getToilet() + "卫");

						louceng = (TextView) findViewById(R.id.yf_project_ershoufang_detail_louceng);
						louceng.setText(StringUtils.isBlank(chuzu.getLouceng()) ? "暂无数据" : chuzu.getLouceng());

						decoration = (TextView) findViewById(R.id.yf_project_ershoufang_detail_decoration);
						// Parsed with Html.fromHtml so any markup in the decoration text is
						// rendered rather than shown raw.
						decoration.setText(
								Html.fromHtml(StringUtils.isBlank(chuzu.getDecoration()) ? "暂无数据" : chuzu.getDecoration()));
						housetype = (TextView) findViewById(R.id.yf_project_ershoufang_detail_housetype);
						housetype.setText(chuzu.toStringHouseType() + "");
						

						
						hotArea = (TextView) findViewById(R.id.yf_project_ershoufang_detail_hotArea);
						
						
						String hotAreaStr = StringUtils.defaultString(chuzu.getDistrict());
						// Joins district and hot area with a dash. District "A" and hot area "B"
						// give "A-B". A blank district gives just the hot area, with null turned
						// into "" by defaultString.
						hotAreaStr = hotAreaStr + (StringUtils.isBlank(hotAreaStr)? StringUtils.defaultString(chuzu.getHotArea()):"-"+chuzu.getHotArea() );
						
						// When both parts are blank the text falls back to "未知".
						if(StringUtils.isBlank(hotAreaStr)){
							hotAreaStr="未知";
						}
						
						hotArea.setText(StringUtils.isBlank(hotAreaStr) ? "暂无数据" : hotAreaStr);
						
						address = (TextView) findViewById(R.id.yf_project_ershoufang_detail_address);
						address.setText(StringUtils.isBlank(chuzu.getAddress()) ? "暂无数据" : chuzu.getAddress());
						xiaoqu = (TextView) findViewById(R.id.yf_project_ershoufang_detail_xiaoqu);
						xiaoqu.setText(StringUtils.isBlank(chuzu.getXiaoqu()) ? "暂无数据" : chuzu.getXiaoqu());
						
						description = (TextView) findViewById(R.id.yf_project_ershoufang_detail_describtion);
						// A null description leaves the layout's default text in place. A blank
						// one shows "暂无数据".
						if (chuzu.getDescription() != null) {
							description.setText(Html
									.fromHtml(StringUtils.isBlank(chuzu.getDescription()) ? "暂无数据" : chuzu.getDescription()));
						}

						contact = (TextView) findViewById(R.id.yf_project_ershoufang_detail_contact);
						contact.setText(StringUtils.isBlank(chuzu.getContact()) ? "暂无数据" : chuzu.getContact());
						mobile.setText(StringUtils.isBlank(chuzu.getMobile()) ? "暂无数据" : chuzu.getMobile());
						//手机号正则表达式
						String mobileStr = "^((13[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$";
						String usersaleMobile = chuzu.getMobile();
						
						// A number that matches leaves the layout as it is. A missing or
						// non-matching number hides the blacklist row and shows the source row,
						// with web URLs made clickable and the text underlined.
						if(!StringUtils.isEmpty(usersaleMobile) && Pattern.matches(mobileStr, usersaleMobile)){
							
						}else{
							blackLl.setVisibility(View.GONE);
							sourceLl.setVisibility(View.VISIBLE);
							Linkify.addLinks(source,Linkify.WEB_URLS);
							source.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
						}
						
						//手机号不为空时显示黑名单状态
						if(!StringUtils.isBlank(chuzu.getMobile())){
							if(isBlacked()){
								blackTv.setText("已加入黑名单");
								blackTv.setTextColor(blackTv.getResources().getColor(R.color.red));
								blackIv.setBackgroundResource(R.drawable.yf_webhouse_black_true);
								blackRlIv.setVisibility(View.VISIBLE);
							}else{
								
								blackIv.setBackgroundResource(R.drawable.yf_webhouse_black_false);
							}
						}
						

						// 相似房源
						similerList = chuzuImpl.getChuzus();
						if (similerList.size() == 0) {
							similer_layout.setVisibility(View.GONE);
						} else {
							// The adapter is created only once. Its height is then computed from
							// its children so the list shows in full inside the ScrollView.
							if (adapter == null) {
								adapter = new ProjectChuzuDetailSimilerAdapter(ProjectChuzuDetailActivity.this, chuzuImpl.getChuzus());
								similerListV.setAdapter(adapter);
								Utility.setListViewHeightBasedOnChildren(similerListV);
							}
						}
						
						handler.post(new Runnable() {

							@Override
							public void run() {
								// Filling the views can leave the ScrollView scrolled down, so it
								// is reset to the top once layout has run.
								detailSv.fullScroll(ScrollView.FOCUS_UP);
							}
						});
					}
				}
			}

		}.executeProxy();
	}

	private void setListener() {
		//跳转到其他的出租房详情界面
		similerListV.setOnItemClickListener(new OnItemClickListener() {
			// Opens the tapped similar listing with no position extra, so the new screen hides its
			// previous/next buttons.
			public void onItemClick(AdapterView<?> parent, View view, int location, long id) {
				Intent intent = new Intent(ProjectChuzuDetailActivity.this,
						ProjectChuzuDetailActivity.class);
				intent.putExtra("chuzuId", similerList.get(location).getId());
				intent.putExtra("enterFlag", "ProjectChuzuDetailActivity");
				startActivity(intent);
				// Finishes only when this screen was itself opened from a similar listing. A
				// detail opened from the main list stays on the back stack.
				if ("ProjectChuzuDetailActivity".equals(enterFlag)) {
					finish();
				}
			}
		});
		mobileIv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (chuzu != null) {
					// Both handlers act only after the listing has loaded, because the number
					// comes from chuzu.
					CommonUtils.functionCallPhone(ProjectChuzuDetailActivity.this, chuzu.getMobile());
				}
			}
		});
		messageIv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (chuzu != null) {
					CommonUtils.functionSendMessage(ProjectChuzuDetailActivity.this, chuzu.getMobile(), null);
				}
			}
		});
		source.setOnClickListener(this);
		yf_left_rl.setOnClickListener(this);
		yf_right_rl.setOnClickListener(this);
		
		
		mobile.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uncertified users get a dialog that cannot be cancelled; it either opens
				// FreeCertifyActivity for a result or is dismissed. Certified users get no action
				// from this tap.
				if (authStatusFlag != 2 && authStatusFlag != 3 && authStatusFlag != 4) {
					customBaseDialog = new CustomBaseDialog(ProjectChuzuDetailActivity.this);
					customBaseDialog.setTitle("租房助手");
					customBaseDialog.setMessage("您还没有进行合作经济人认证,请先进行认证.");
					customBaseDialog.setPositiveButton("立即认证", new View.OnClickListener() {

						public void onClick(View v) {
							customBaseDialog.dismiss();
							Intent intent = new Intent(ProjectChuzuDetailActivity.this, FreeCertifyActivity.class);
							startActivityForResult(intent, 0);
						}
					});
					customBaseDialog.setNegativeButton("稍后再说", new View.OnClickListener() {

						public void onClick(View v) {
							customBaseDialog.dismiss();
						}
					});
					customBaseDialog.setCancelable(false);
					customBaseDialog.show();
					return;
				}
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.yf_project_ershoufang_detail_similer_layout:
			if (similerFlag) {
				similer_layout.setBackgroundResource(R.drawable.yf_detail_item_bg_down_arrow);
				similerListV.setVisibility(View.GONE);
				similerFlag = false;
			} else {
				similer_layout.setBackgroundResource(R.drawable.yf_detail_item_bg_up_arrow);
				similerListV.setVisibility(View.VISIBLE);
				similerFlag = true;
			}
			break;
		case R.id.yf_project_ershoufang_detail_source:
			// The source URL opens in the in-app web view only when it is not blank.
			String detailUrl = chuzu == null ? null : chuzu.getSource();
			if (!StringUtils.isBlank(detailUrl)) {
				intent = new Intent(this, MyWebViewActivity.class);
				intent.putExtra("detailUrl", detailUrl);
				startActivity(intent);
			}
			break;
		case R.id.yf_left_rl:
			// 上一个
			intent = new Intent(this, ProjectChuzuDetailActivity.class);
			// At index 0 there is nothing earlier. Otherwise, for example, position 3 opens the
			// listing at index 2 with position 2 and finishes this screen.
			if (position == 0) {
				PromptManager.showToast(this, "没有前一个了");
			} else {
				String id = (ChuzuTabFragment.instance.getLists()
						.get(position - 1 > 0 ? position - 1 : 0)).getId();
				intent.putExtra("chuzuId", id);
				intent.putExtra("position", position - 1);
				startActivity(intent);
				finish();
			}

			break;

		case R.id.yf_right_rl:
			intent = new Intent(this, ProjectChuzuDetailActivity.class);
			Integer size = ChuzuTabFragment.instance.getLists().size();
			// At the last loaded index, for example position 19 with 20 items, the next page is
			// fetched first. Any other position opens position + 1 directly.
			if (size - 1 == position) {
				/***
				 * 刷新 进行加载刷新
				 */
				getListsData();
			} else {
				String id = (ChuzuTabFragment.instance.getLists().get(position + 1)).getId();

				intent.putExtra("chuzuId", id);
				intent.putExtra("position", position + 1);
				startActivity(intent);
				finish();
			}

			break;

		default:
			break;
		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Branches on resultCode. When certification returns its result, the contact number is
		// written into the mobile field again.
		switch(resultCode){
		case FreeCertifyActivity.RESULT_FREECERTIFY_FLAG:
			mobile.setText(StringUtils.isBlank(chuzu.getMobile()) ? "暂无数据" : chuzu.getMobile());
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private String chuzuId;


	/** 分享 **/
	public void share(View view) {
		// Acts only after the listing has loaded. The whole listing is passed as a JSON string
		// together with a share URL built from its id.
		if (chuzu != null) {

			Intent intent = new Intent(this, ShareBottomActivity.class);
			intent.putExtra("shareUrl",
					"http://m.rentals.example/server/html/usersale/detail?usersaleId=" + chuzu.getId());
			intent.putExtra("chuzu", JSONObject.toJSONString(chuzu));
			startActivity(intent);
		}

	}
	
	public void collection(View view) {

		// A logged-in user toggles the favorite at once. Otherwise a toast is shown and login
		// starts with REQUEST_PROJECTCHUZU_FLAG.
		if (GlobalParameters.IS_LOGIN) {
			// 已经登录网络请求收藏
			doCollect();
		} else {
			// 请先登录
			PromptManager.showToast(ProjectChuzuDetailActivity.this, "请先登录，再收藏");
			Intent intent = new Intent(ProjectChuzuDetailActivity.this, LoginActivity.class);
			// LoginActivity的标识
			startActivityForResult(intent, REQUEST_PROJECTCHUZU_FLAG);
		}
	}

	public void doCollect() {
		// chuzu stays null until the detail load succeeds, so collecting before then does nothing.
		if (chuzu == null) {
			return;
		}
		// 网络请求数据
		if (!isCollected) {
			PromptManager.showProgressDialog(this, "正在收藏。。。");
			new FavoriteSave(userId, chuzuId, Favorite.TARGET_CHUZU, chuzu.getTitle(), ProjectChuzuDetailActivity.this).executeProxy();
		} else {
			PromptManager.showProgressDialog(this, "取消收藏。。。");
			new FavoriteDelete(userId, chuzuId, Favorite.TARGET_CHUZU, ProjectChuzuDetailActivity.this).executeProxy();
		}

	}

	/**
	 * 加载下一页列表并打开下一个房源（右侧按钮）
	 */

	private void getListsData() {
		showLoadingView();
		new MyHttpTask<Object>(this) {

			@Override
			protected Object doInBackground(Object... arg0) {

				// The search repeats the list fragment's current filters so the page fetched
				// continues the same result set shown there.
				Map<String, String> requestDataMap = new HashMap<String, String>();
				requestDataMap.put("userId", userId);
				requestDataMap.put("city", ChuzuTabFragment.instance.getCity());
				requestDataMap.put("district", ChuzuTabFragment.instance.getDistrict());
				requestDataMap.put("hotArea", ChuzuTabFragment.instance.getHotArea());
				requestDataMap.put("from", ChuzuTabFragment.instance.getFrom());

				int minPrice = ChuzuTabFragment.instance.getMinPrice();
				int maxPrice = ChuzuTabFragment.instance.getMaxPrice();
				// The price bounds are scaled by 500; for example min 2 and max 6 become
				// "1000-3000".
				String priceStr = (minPrice * 500) + "-" + (maxPrice * 500);
				requestDataMap.put("price", priceStr);
				requestDataMap.put("rooms", ChuzuTabFragment.instance.getHuxing() + "");
				int minSquare = ChuzuTabFragment.instance.getMinSquare();
				int maxSquare = ChuzuTabFragment.instance.getMaxSquare();
				// The square bounds are scaled by 10; for example min 5 and max 12 become
				// "50-120".
				String squareStr = (minSquare * 10) + "-" + (maxSquare * 10);
				requestDataMap.put("square", squareStr);
				requestDataMap.put("keyword", ChuzuTabFragment.instance.getKeyword());
				// Sends the fragment's current pageNo and lastTime. Both are advanced in
				// onPostExecute only when results arrive.
				requestDataMap.put("pageNo", Integer.toString(ChuzuTabFragment.instance.getPageNo()));
				requestDataMap.put("perPageCount", ChuzuTabFragment.instance.getPerPageCount());
				requestDataMap.put("lastTime", ChuzuTabFragment.instance.getLastTime());
				chuzuImpl.search(requestDataMap, ProjectChuzuDetailActivity.this);
				return null;
			}

			protected void onPostExecute(Object result) {

				closeLoadingView();
				if (chuzuImpl.getErrorCode() != 0) {
					// A failure with no engine message is shown as "无网络".
					PromptManager.showToast(ProjectChuzuDetailActivity.this,
							chuzuImpl.getErrorMessage() == null ? "无网络" : chuzuImpl.getErrorMessage());
				} else {
					if (chuzuImpl.getChuzus().size() != 0) {
						// 将下一页的添加在list中
						for (Chuzu cz : chuzuImpl.getChuzus()) {
							// New results are appended to the fragment's shared list, so position
							// + 1 now exists for the next listing below. pageNo and lastTime
							// advance so the next load continues after this page.
							ChuzuTabFragment.instance.getLists().addLast(cz);
						}

						ChuzuTabFragment.instance.setPageNo(ChuzuTabFragment.instance.getPageNo() + 1);
						ChuzuTabFragment.instance.setLastTime(chuzuImpl.getLastTime());
						ChuzuTabFragment.getAdapter().notifyDataSetChanged();

						Intent intent2 = new Intent(ProjectChuzuDetailActivity.this,
								ProjectChuzuDetailActivity.class);
						String chuzuId = (ChuzuTabFragment.instance.getLists().get(position + 1)).getId();
						intent2.putExtra("chuzuId", chuzuId);
						intent2.putExtra("position", position + 1);
						startActivity(intent2);
						finish();
					} else {
						// An empty page means the end of the results, so the screen stays on this
						// listing.
						PromptManager.showToast(ProjectChuzuDetailActivity.this, "没有更多房源信息了");
					}

				}

			}

		}.executeProxy();
	}

	/** 返回 **/
	public void back(View view) {
		backMode();
	}

	@Override
	public void onBackPressed() {
		backMode();
	}

	private void backMode() {
		Intent intent = new Intent(this, MainActivity.class);
		// If MainActivity is still running, finishing returns to it. Otherwise MainActivity is
		// started first, so back never leaves the app from here.
		if (CommonUtils.isActivityRunning(this, "cn.gardalio.yofangmobile.activity.MainActivity")) {
			finish();
		} else {
			startActivity(intent);
			finish();
		}
	}

	/** 加载loading 识图显示 **/
	public void showLoadingView() {
		// 隐藏错误提示
		error_tip.setVisibility(View.GONE);
		yf_loading.setVisibility(View.VISIBLE);
		// 加载动画
		Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_center);
		// A linear interpolator keeps the rotation at a constant speed.
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		if (operatingAnim != null) {
			loading_img.startAnimation(operatingAnim);
		}

	}

	/** 关闭loading 视图显示 **/
	public void closeLoadingView() {
		// The animation is cleared before the view is hidden so the rotation does not keep
		// running.
		loading_img.clearAnimation();
		yf_loading.setVisibility(View.GONE);

	}

	/** 错误信息提示视图显示 **/
	public void showErrorView(String errorWold) {
		// Stops the spinner first, then shows the message in the error tip.
		closeLoadingView();
		error_tip.setVisibility(View.VISIBLE);
		error_tip_word.setText(errorWold);
	}
	
	/**
	 * Inner task that saves a favorite through FavoriteEngineImpl. It keeps its own copies of the
	 * request values and reads and updates the activity's isCollected, chuzu and button after the
	 * save.
	 */
	public class FavoriteSave extends MyHttpTask<Object> {
		private String userId;
		private String targetId;
		private int target;
		private String title;
		private Context context;
		FavoriteEngineImpl fe = new FavoriteEngineImpl();

		public FavoriteSave(String userId, String targetId, int target, String title, Context context) {
			super(context);
			this.userId = userId;
			this.targetId = targetId;
			this.target = target;
			this.title = title;
			this.context = context;
		}

		@Override
		protected synchronized Object doInBackground(Object... arg0) {
			HashMap<String, String> requestData = new HashMap<String, String>();
			requestData.put("userId", userId);
			requestData.put("targetId", targetId);
			requestData.put("target", String.valueOf(target));
			requestData.put("title", title);
			fe.save(requestData, context);
			return null;
		}

		// 收藏成功则更新收藏状态，失败则显示提示信息
		@Override
		protected void onPostExecute(Object result) {
			PromptManager.closeProgressDialog();
			// For the favorite engine, error code 0 means success, unlike the blacklist engine
			// below, where 1 means success.
			if (fe.getErrorCode()==0) {
				String projectJson = new Gson().toJson(chuzu);
				CollectInfo info = new CollectInfo();
				info.setAttributes(projectJson);
				info.setTarget(CollectInfo.CHUZU);
				info.setTargetId(chuzuId);
				// Setting isCollected to true makes the next tap on the button send a delete
				// instead of a save.
				yf_collection_btn.setSelected(true);
				//收藏成功后把状态设置
				isCollected = true;
			} else {
				PromptManager.showErrorDialog(ProjectChuzuDetailActivity.this,
						fe.getErrorMessage(), false);			}
			super.onPostExecute(result);
		}
	}
	
	
	/**
	 * Inner task that removes a favorite through FavoriteEngineImpl. On success it clears
	 * isCollected and the button selection, so the next tap saves again.
	 */
	public class FavoriteDelete extends MyHttpTask<Object> {
		private String userId;
		private String targetId;
		private int target;
		private Context context;

		FavoriteEngineImpl fe = new FavoriteEngineImpl();

		public FavoriteDelete(String userId, String targetId, int target, Context context) {
			super(context);
			this.userId = userId;
			this.target = target;
			this.targetId = targetId;
			this.context = context;
		}

		@Override
		protected synchronized Object doInBackground(Object... arg0) {
			HashMap<String, String> requestData = new HashMap<String, String>();
			requestData.put("userId", userId);
			requestData.put("targetId", targetId);
			requestData.put("target", String.valueOf(target));
			fe.delete(requestData, context);
			return null;
		}

		// 取消收藏成功则更新收藏状态，失败则显示提示信息
		@Override
		protected void onPostExecute(Object result) {
			PromptManager.closeProgressDialog();
			if (fe.getErrorCode()==0) {
				isCollected = false;
				yf_collection_btn.setSelected(false);
			} else {
				PromptManager.showErrorDialog(ProjectChuzuDetailActivity.this,
						fe.getErrorMessage(), false);
			}
			super.onPostExecute(result);
		}

	}
	
	
	/**
	 * 判断是否是黑名单
	 */
	private boolean isBlacked() {
		// Reads the local blacklist for chuzu's number and caches the answer in isBlacked for
		// black(). chuzu must already be loaded.
		isBlacked = blackDao.isExist(chuzu.getMobile());
		return isBlacked;
	}

	
	/**
	 * 加入黑名单或移除
	 * @param view
	 */
	public void black(View view) {
		// Applies the same certification gate as the mobile tap; uncertified users see the dialog
		// and nothing is changed.
		if (authStatusFlag != 2 && authStatusFlag != 3 && authStatusFlag != 4) {
			customBaseDialog = new CustomBaseDialog(ProjectChuzuDetailActivity.this);
			customBaseDialog.setTitle("租房助手");
			customBaseDialog.setMessage("您还没有进行合作经济人认证,请先进行认证.");
			customBaseDialog.setPositiveButton("立即认证", new View.OnClickListener() {

				public void onClick(View v) {
					customBaseDialog.dismiss();
					Intent intent = new Intent(ProjectChuzuDetailActivity.this, FreeCertifyActivity.class);
					startActivityForResult(intent, 0);
				}
			});
			customBaseDialog.setNegativeButton("稍后再说", new View.OnClickListener() {

				public void onClick(View v) {
					customBaseDialog.dismiss();
				}
			});
			customBaseDialog.setCancelable(false);
			customBaseDialog.show();
			return;
		} else {
			//如果拨打的电话号码不为空
			if(chuzu != null && !StringUtils.isEmpty(chuzu.getMobile())){
				//已经加入到黑名单就进行移除
				if(isBlacked){
					PromptManager.showProgressDialog(ProjectChuzuDetailActivity.this, "请稍后...");
					new MyHttpTask<Object>(ProjectChuzuDetailActivity.this) {
						private BlackListEngineImpl blackListEngineImpl;
						@Override
						protected Object doInBackground(Object... objs) {
							blackListEngineImpl = new BlackListEngineImpl();
							Map<String, String> requestDataMap = new HashMap<String, String>();
							requestDataMap.put("userId", MainApplication.getInstance().getUserName());
							requestDataMap.put("mobile", chuzu.getMobile());
							// Every blacklist request sends device "1" along with the app version.
							requestDataMap.put("device", "1");
							requestDataMap.put("version", CommonUtils.getAppVersion(ProjectChuzuDetailActivity.this));
							blackListEngineImpl.requestDeleteBlackByPhone(requestDataMap,ProjectChuzuDetailActivity.this);
							return null;
						}
						@Override
						protected void onPostExecute(Object result) {
							PromptManager.closeProgressDialog();
							// For the blacklist engine, 1 means success. Only then is the number
							// deleted from the local database and the row reset to its unblocked
							// look.
							if (blackListEngineImpl.getErrorCode() == 1) {
								ArrayList<String> tempBlacks = new ArrayList<String>();
								tempBlacks.add(chuzu.getMobile());
								blackDao.deleteBlackListBatch(tempBlacks);
								isBlacked=false;
								blackTv.setText("拉黑");
								blackTv.setTextColor(blackTv.getResources().getColor(R.color.yf_gray_content_bg));
								blackIv.setBackgroundResource(R.drawable.yf_webhouse_black_false);
								blackRlIv.setVisibility(View.GONE);
								//listFlag为2时刷新列表
								if(listFlag==1){
									
								}else if(listFlag==2){
									ChuzuTabFragment.getAdapter().notifyDataSetChanged();
								}
								
								
								
							} else {
								PromptManager.showToast(ProjectChuzuDetailActivity.this,StringUtils.isEmpty(blackListEngineImpl.getErrorMessage())?"黑名单操作失败,请检查网络后重试.":blackListEngineImpl.getErrorMessage());
								return;
							}
						}
					}.executeProxy();
					//没加入到黑名单就进行加入
				}else{
					PromptManager.showProgressDialog(ProjectChuzuDetailActivity.this, "请稍后...");
					new MyHttpTask<Object>(ProjectChuzuDetailActivity.this) {
						private BlackListEngineImpl blackListEngineImpl;
						@Override
						protected Object doInBackground(Object... objs) {
							blackListEngineImpl = new BlackListEngineImpl();
							Map<String, String> requestDataMap = new HashMap<String, String>();
							requestDataMap.put("userId", MainApplication.getInstance().getUserName());
							requestDataMap.put("mobile", chuzu.getMobile());
							requestDataMap.put("device", "1");
							requestDataMap.put("version", CommonUtils.getAppVersion(ProjectChuzuDetailActivity.this));
							blackListEngineImpl.requestAddBlack(requestDataMap,ProjectChuzuDetailActivity.this);
							return null;
						}
						@Override
						protected void onPostExecute(Object result) {
							PromptManager.closeProgressDialog();
							// Code 1 and code 50001 are both treated as success, and the number is
							// saved locally in either case.
							if (blackListEngineImpl.getErrorCode() == 1 || blackListEngineImpl.getErrorCode() == 50001) {
								blackDao.saveBlackListInfo(chuzu.getMobile());
								isBlacked = true;
								blackTv.setText("已加入黑名单");
								blackTv.setTextColor(blackTv.getResources().getColor(R.color.red));
								blackIv.setBackgroundResource(R.drawable.yf_webhouse_black_true);
								blackRlIv.setVisibility(View.VISIBLE);
								//listFlag为2时刷新列表
								if(listFlag==1){
									
								}else if(listFlag==2){
									ChuzuTabFragment.getAdapter().notifyDataSetChanged();
								}
							} else {
								PromptManager.showToast(ProjectChuzuDetailActivity.this,StringUtils.isEmpty(blackListEngineImpl.getErrorMessage())?"黑名单操作失败,请检查网络后重试.":blackListEngineImpl.getErrorMessage());
								return;
							}
						}
					}.executeProxy();
				}
			}else{
				// Shown when the listing has not loaded or has no number.
				PromptManager.showToast(ProjectChuzuDetailActivity.this, "无法操作黑名单");
			}
		}
	}
	
	/**
	 * 结束activity时将此activity从list中移除
	 */
	@Override
	        public void finish() {
	                // Removes this screen from the application's activity list, which onCreate
	                // added it to. Each finish path goes through this, including previous/next and
	                // back.
	                MainApplication.getInstance().removeActivity(this);
	                super.finish();
	        }



}
