/*
 * Shows one cooperation listing fetched from the server and lets the viewer call or message the
 * poster, favorite it, view its images, share it and join a group chat, while the owner sees push
 * status and can push again or edit. onCreate reads the intent extras, binds views and attaches
 * listeners; onResume calls refresh, which shows the loading spinner and starts CooperationQueryMy
 * or CooperationQuery depending on isMySelf. Each query stores the result in the shared
 * cooperation field on a background thread, then calls showInformations on completion to fill the
 * views. Favorites are written both to the server through FavoriteSave or FavoriteDelete and to
 * the local CollectDao, with isCollected caching the local state between those calls.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.gardalio.server.model.Cooperation;
import cn.gardalio.server.model.Favorite;
import cn.gardalio.server.model.PushHistory;
import cn.gardalio.yofangmobile.GlobalParameters;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.db.dao.CollectDao;
import cn.gardalio.yofangmobile.domain.CollectInfo;
import cn.gardalio.yofangmobile.engine.CooperationEngine;
import cn.gardalio.yofangmobile.engine.CooperationEngineImpl;
import cn.gardalio.yofangmobile.engine.FavoriteEngineImpl;
import cn.gardalio.yofangmobile.engine.UserEngineImpl;
import cn.gardalio.yofangmobile.utils.AsyncImageLruCacheLoader;
import cn.gardalio.yofangmobile.utils.CommonUtils;
import cn.gardalio.yofangmobile.utils.ImageUtils;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.utils.PromptManager;

import com.alibaba.fastjson.JSONObject;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 合作详情
 */
public class CooperationInfoActivity208 extends Activity {
	/**
	 * Request code passed to startActivityForResult whenever LoginActivity is opened from the
	 * favorite or message handlers.
	 */
	public static final int REQUEST_COOPERATION_FLAG = 201;
	public static CooperationInfoActivity208 activity;
	
	private ImageView touxiangView;
	private TextView nameView;
	private ImageView mobileIv;
	private TextView mobileView;
	private ImageView messageIv;
	private TextView pushNumView;
	private TextView careNumView;

	private TextView titleView;
	private TextView xiaoquView;
	private TextView cityView;
	private TextView districtView;
	private TextView hotAreaView;
	private TextView addressView;
	private TextView houseTypeView;
	private TextView squareView;
	private TextView typeView;
	private LinearLayout simplePriceView;
	private LinearLayout complexPriceView;
	private TextView priceView;
	private TextView priceUnitView;
	private TextView complexLowPriceView;
	private TextView complexLowPriceUnitView;
	private TextView complexHighPriceView;
	private TextView complexHighPriceUnitView;
	private TextView contentView;
	private RelativeLayout topBar;
	private RelativeLayout down;
	private RelativeLayout myTopBar;
	private RelativeLayout myDown;
	private LinearLayout pushFinishView;
	private LinearLayout pushOtherView;
	private TextView pushTipsView;
	private TextView pushAgainView;
	private TextView groupChatView;
	
	/**
	 * Set by showContanct from the loaded listing and read by the phone icon listener; null until
	 * the contact bar has been filled.
	 */
	private String mobile;
	private String userId;
	/**
	 * Read from the "cooperationHouseId" extra; sent as "id" to the detail queries and used as the
	 * targetId for both server favorites and the local collect record.
	 */
	private String cooperationId;
	
	private ScrollView detailSv;
	private ImageView yf_collection_btn;
	// 是否收藏
	private boolean isCollected = false;
	/**
	 * Chooses the owner query (getMy) in refresh and, together with the login flag, the owner
	 * layout in showInformations.
	 */
	private boolean isMySelf = false;
	/**
	 * Created at field initialisation with this activity as its context, before onCreate runs.
	 */
	private CollectDao collectDao= new CollectDao(this);
	private TextView yongjinView;
	private LinearLayout imgLl;
	private String pushHistoryId;
	private String sendUserId;
	
	private LinearLayout error_tip;
	private TextView error_tip_word;
	private LinearLayout yf_loading;
	private ImageView loading_img;
	private String xiaoqu;
	private String groupId;
	/**
	 * Group id used by the chat SDK; when it is empty the group chat button only shows a toast.
	 */
	private String group_em_Id;
	private int messageType;
	private String activityFlag;
	private UserEngineImpl userEngineImpl = new UserEngineImpl();
	// 头像
	private AsyncImageLruCacheLoader loader; // 图片异步加载器
	/**
	 * Created on the thread that constructs the activity and handed to the image loader, together
	 * with the cache path, in onCreate.
	 */
	private Handler handler = new Handler();
	/**
	 * Placeholder avatar decoded once in onCreate and passed to every loadBitmap call for the
	 * poster's picture.
	 */
	Bitmap deault_bitmap;
	
	/**
	 * Written by the query tasks on a background thread and read by showInformations, share,
	 * doCollect and the click listeners; stays null when the first fetch throws.
	 */
	private Cooperation cooperation;
	
	
	//快速获取acticity实例
	public CooperationInfoActivity208 getActivity(){
		return activity;
	}
	
	/**
	 * Static handle set in onCreate and cleared in onDestroy only if it still points at this
	 * object, so destroying an older screen does not clear a newer one.
	 */
	public  static CooperationInfoActivity208 instance = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_cooperation_detail);
		// Registers with the application's activity list; finish removes it again, so the two
		// calls stay paired.
		MainApplication.getInstance().addActivity(this);
		instance = this;
		loader = AsyncImageLruCacheLoader.getInstance();
		loader.setHandlerAndCachePath(handler, CommonUtils.getCachePicPath(this));
		deault_bitmap = ImageUtils.getBitmapFromResource(this,
			    R.drawable.yf_default_avatar, 4, true, 0);
		
		
		cooperationId = getIntent().getStringExtra("cooperationHouseId");
		userId = MainApplication.getInstance().getUserName();
		isMySelf = getIntent().getBooleanExtra("isMySelf",false);
		pushHistoryId = getIntent().getStringExtra("pushHistoryId");
		sendUserId = getIntent().getStringExtra("sendUserId");
		xiaoqu = getIntent().getStringExtra("xiaoqu");
		groupId = getIntent().getStringExtra("groupId");
		group_em_Id = getIntent().getStringExtra("group_em_Id");
		messageType = getIntent().getIntExtra("messageType", 0);
		activityFlag = getIntent().getStringExtra("activityFlag");
		// initView must run before setListener because the listeners are attached to views that
		// initView looks up.
		initView();
		setListener();
	}
	
	@Override
	protected void onResume() {
		// Refreshing on every resume reloads the listing after returning from
		// ModifyCooperationActivity or LoginActivity.
		refresh();
		super.onResume();
	}
	
	/**
	 * 刷新
	 */
	private void refresh(){
		showLoadingView();
		// Owners load through getMy, which may carry push history, and everyone else loads through
		// get.
		if(isMySelf){
			new CooperationQueryMy(getBaseContext()).executeProxy();
		}else{
			new CooperationQuery(getBaseContext()).executeProxy();
		}
		// Reads the local favorite state synchronously, before the asynchronous query finishes.
		isCollected();
	}
	
	/**
	 * 初始化控件
	 */
	private void initView(){
		detailSv = (ScrollView) findViewById(R.id.yf_ershoufang_detail_sv);
		error_tip = (LinearLayout)findViewById(R.id.error_tip);
		error_tip_word = (TextView)findViewById(R.id.error_tip_word);
		yf_loading = (LinearLayout)findViewById(R.id.yf_loading);
		loading_img = (ImageView)findViewById(R.id.loading_img);
		myTopBar = (RelativeLayout) findViewById(R.id.my_top_bar);
		topBar = (RelativeLayout) findViewById(R.id.top_bar);
		down = (RelativeLayout) findViewById(R.id.down);
		myDown = (RelativeLayout) findViewById(R.id.my_down);
		titleView = (TextView) findViewById(R.id.yf_cooperation_title);
		xiaoquView = (TextView) findViewById(R.id.yf_cooperation_xiaoqu);
		cityView = (TextView) findViewById(R.id.yf_cooperation_city);
		districtView = (TextView) findViewById(R.id.yf_cooperation_district);
		hotAreaView = (TextView) findViewById(R.id.yf_cooperation_hotArea);
		addressView = (TextView) findViewById(R.id.yf_cooperation_address);
		houseTypeView = (TextView) findViewById(R.id.yf_cooperation_houseType);
		squareView = (TextView) findViewById(R.id.yf_cooperation_square);
		yongjinView = (TextView) findViewById(R.id.yf_cooperation_yongjin);
		typeView = (TextView) findViewById(R.id.yf_cooperation_type);
		contentView = (TextView) findViewById(R.id.yf_cooperation_desc);
		touxiangView = (ImageView) findViewById(R.id.yf_cooperation_user_touxiang);
		nameView = (TextView) findViewById(R.id.yf_cooperation_user_name);
		mobileView = (TextView) findViewById(R.id.yf_cooperation_user_mobile);
		pushNumView = (TextView)findViewById(R.id.yf_cooperation_push_num);
		careNumView = (TextView)findViewById(R.id.yf_cooperation_care_num);
		pushAgainView = (TextView) findViewById(R.id.push_again);
		groupChatView = (TextView)findViewById(R.id.group_chat);
		// 只显示单一价格
		simplePriceView = (LinearLayout) findViewById(R.id.yf_cooperation_simpleType_price);
		priceView = (TextView) findViewById(R.id.yf_cooperation_price);
		priceUnitView = (TextView) findViewById(R.id.yf_cooperation_priceUnit);
		// 显示最低最高价格
		complexLowPriceView = (TextView) findViewById(R.id.yf_cooperation_lowPrice);
		complexLowPriceUnitView = (TextView) findViewById(R.id.yf_cooperation_lowPriceUnit);
		complexHighPriceView = (TextView) findViewById(R.id.yf_cooperation_highPrice);
		complexHighPriceUnitView = (TextView) findViewById(R.id.yf_cooperation_highPriceUnit);
		// 价格布局
		complexPriceView = (LinearLayout) findViewById(R.id.yf_cooperation_complexType_price);
		pushFinishView = (LinearLayout)findViewById(R.id.pushFinishView);
		pushOtherView = (LinearLayout)findViewById(R.id.pushOtherView);
		pushTipsView = (TextView)pushOtherView.findViewById(R.id.pushTips);
		yf_collection_btn = (ImageView) findViewById(R.id.yf_collection_btn);
		mobileIv = (ImageView) findViewById(R.id.content_mobile);
		messageIv = (ImageView) findViewById(R.id.content_message);
		imgLl = (LinearLayout) findViewById(R.id.yf_cooperation_pic_ll);
	}
	
	/**
	 * 显示合作详细
	 */
	private void showInformations(){
		// Null here means the fetch threw or returned nothing, so the error text replaces the
		// spinner and no fields are filled.
		if (cooperation == null) {
			showErrorView("未查询到相关数据");
		} else {
			isCollected();
			// This only selects the button; clearing it is left to the activityFlag check further
			// down.
			if (isCollected) {
				yf_collection_btn.setSelected(true);
			}
			// The owner layout needs both a logged-in user and the isMySelf extra; otherwise the
			// contact bar is shown.
			if (GlobalParameters.IS_LOGIN && isMySelf) {
				PushHistory pushHistory = cooperation.getPushHistory();
				topBar.setVisibility(View.GONE);
				down.setVisibility(View.GONE);
				myTopBar.setVisibility(View.VISIBLE);
				myDown.setVisibility(View.VISIBLE);
				pushOtherView.setVisibility(View.GONE);
				// Both push panels are hidden first so that only the one chosen by the push
				// history becomes visible.
				pushFinishView.setVisibility(View.GONE);
				// 显示推送信息
				if (pushHistory != null) {
					showPushHistory(pushHistory);
				} else {
					pushOtherView.setVisibility(View.VISIBLE);
					pushTipsView.setText("未推送...");
					// findViewById on a view returns the view itself when its id matches, so this
					// resolves to the same push_again view.
					TextView pushAgainView = (TextView)(this.pushAgainView.findViewById(R.id.push_again));
					pushAgainView.setText("去推送");
				}
			} else {
				showContanct();
			}
			int type = cooperation.getType();
			// Types above 2 show one price, and the rest show a low to high range.
			if (type > 2) {
				// 简单类型
				simplePriceView.setVisibility(View.VISIBLE);
				complexPriceView.setVisibility(View.GONE);
				// 设置显示价格
				double price = cooperation.getPrice();
				// Going through String.valueOf keeps the printed decimal form: 120.0 becomes
				// "120.0", stripTrailingZeros gives 1.2E+2 and toPlainString prints "120"; 85.50
				// prints "85.5".
				priceView.setText(new BigDecimal(String.valueOf(price)).stripTrailingZeros().toPlainString());
				String priceUnit = cooperation.getPriceUnit();
				priceUnitView.setText(priceUnit);
			} else {
				// 复杂类型
				double lowprice = cooperation.getLowcPrice();
				double highprice = cooperation.getHighcPrice();
				String priceUnit = cooperation.getPriceUnit();
				complexLowPriceView.setText(new BigDecimal(String.valueOf(lowprice)).stripTrailingZeros().toPlainString());
				complexHighPriceView.setText(new BigDecimal(String.valueOf(highprice)).stripTrailingZeros().toPlainString());
				complexLowPriceUnitView.setText(priceUnit);
				complexHighPriceUnitView.setText(priceUnit);
				// 显示最低最高价，隐藏单一价格
				complexPriceView.setVisibility(View.VISIBLE);
				simplePriceView.setVisibility(View.GONE);
			}

			// Opening from the project collection screen marks the listing as collected even
			// without a local record; otherwise the button mirrors CollectDao. For example, with
			// activityFlag "projectcollection_activity_flag" isCollected becomes true here.
			if (!("projectcollection_activity_flag".equals(activityFlag)) && !collectDao.exsistById(CollectInfo.COOPERATION, cooperationId)) {
				yf_collection_btn.setSelected(false);
			} else {
				yf_collection_btn.setSelected(true);
				isCollected = true;
			}

			// 开始赋值
			// 小区
			String xiaoqu = cooperation.getXiaoqu();
			xiaoquView.setText(xiaoqu);
			// 城市
			String city = cooperation.getCity();
			cityView.setText(city);
			// 区域
			String district = cooperation.getDistrict();
			districtView.setText(district);
			// 板块
			String hotArea = cooperation.getHotArea();
			hotAreaView.setText(hotArea);
			// 标题
			String title = cooperation.getTitle();
			titleView.setText(title);
			// 地址
			String address = cooperation.getAddress();
			addressView.setText(address);
			// 户型
			String houseTypeString = cooperation.getHouseTypeString();
			houseTypeView.setText(houseTypeString);
			// 面积
			String squareStr = String.valueOf(cooperation.getSquare());
			squareView.setText(squareStr);
			// 佣金
			String yongjin = cooperation.getYongjin();
			// Removes one leading "佣金" prefix, so "佣金3%" displays as "3%"; null or empty text is
			// shown unchanged.
			if(yongjin != null && !"".equals(yongjin) && yongjin.startsWith("佣金"))
			yongjin = yongjin.replaceFirst("佣金", "");
			yongjinView.setText(yongjin);
			// 类型
			String typeString = cooperation.getTypeString();
			typeView.setText(typeString);
			// 详情
			String content = cooperation.getDescription();
			contentView.setText(content);
			// 隐藏加载提示
			closeLoadingView();
		}
	}

	/**
	 * 显示联系人信息
	 */
	public void showContanct() {
		topBar.setVisibility(View.VISIBLE);
		down.setVisibility(View.VISIBLE);
		myTopBar.setVisibility(View.GONE);
		myDown.setVisibility(View.GONE);
		// 设置头像
		String mediumPath = "";
		// Falls back to an empty path when the listing has no user or the user has no medium
		// picture.
		if(cooperation.getUser() != null && StringUtils.isNotEmpty(cooperation.getUser().getMediumPath())){
			mediumPath = cooperation.getUser().getMediumPath();
		}
		// The path is stored as the view tag before loadBitmap, which receives only the view and
		// the placeholder.
		touxiangView.setTag(mediumPath);
		// The filler Bitmap
		loader.loadBitmap(touxiangView, deault_bitmap);
		// 真实姓名
		String realName = cooperation.getContact();
		nameView.setText(realName);
		// 电话
		mobile = cooperation.getMobile();
		mobileView.setText(mobile);
	}
	
	/**
	 * 我的推送记录
	 */
	public void showPushHistory(PushHistory pushHistory){
		TextView pushAgainView = (TextView)(this.pushAgainView.findViewById(R.id.push_again));
		pushAgainView.setText("再次推送");
		// 判断推送记录
		int status = pushHistory.getStatus();
		// Status 2 shows the push and care counts, 1 and 3 set a tip text, and any other value
		// shows the tip panel with whatever text it already had.
		if (status == 2) {
			pushFinishView.setVisibility(View.VISIBLE);
			// The StringBuilder wrapper only converts the count to text.
			pushNumView.setText(new StringBuilder(String.valueOf(pushHistory.getPushNum())).toString());
			careNumView.setText(new StringBuilder(String.valueOf(pushHistory.getCareNum())).toString());
		} else {
			pushOtherView.setVisibility(View.VISIBLE);
			switch (status) {
			case 1:
				pushTipsView.setText("推送中...");
				break;
			case 3:
				pushTipsView.setText("积分不足...");
				break;
			}
		}
	}

	/**
	 * 回退
	 * 
	 * @param view
	 */
	public void back(View view) {
		backMode();
	}
	
	@Override
	public void onBackPressed() {
		backMode();
	}
	
	/**
	 * When MainActivity is already running the screen just closes; otherwise MainActivity is
	 * started first so that leaving this screen still lands on the main page.
	 */
	private void backMode(){
		Intent intent = new Intent(this, MainActivity.class);
		if(CommonUtils.isActivityRunning(this, "cn.gardalio.yofangmobile.activity.MainActivity")){
			finish();
		}else{
			startActivity(intent);
			finish();
		}
	}
	
	/**
	 * 查询是否已收藏
	 *@return boolean
	 */
	private boolean isCollected(){
		// Assigns the field as well as returning it, so callers that ignore the return value still
		// refresh isCollected.
		return isCollected = collectDao.exsistById(CollectInfo.COOPERATION, cooperationId);
	}
	
	/**
	 * 收藏/取消收藏
	 * @param view
	 */
	public void collection(View view) {
		// Anonymous users are sent to LoginActivity instead of changing the favorite.
		if (GlobalParameters.IS_LOGIN) {
			doCollect();
		} else {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivityForResult(intent, REQUEST_COOPERATION_FLAG);
		}
	}
	
	/**
	 * 修改
	 * @param view
	 */
	public void modify(View view) {
		Intent intent = new Intent(this, ModifyCooperationActivity.class);
		intent.putExtra("cooperationHouseId", cooperationId);
		startActivity(intent);
	}

	/**
	 * This toggles according to the cached isCollected flag. Favorite.TARGET_COOPERATION must equal
	 * the CollectInfo.COOPERATION passed to collectDao.exsistById, deleteCollectInfoById and
	 * setTarget, or the local record and the server record drift apart.
	 */
	public void doCollect(){
		// The branch follows the cached flag, which was last set by isCollected, the activityFlag
		// check or a finished favorite task.
		if (!isCollected) {
			// Saving needs the listing title, so nothing is sent before the listing has loaded;
			// deleting needs only the id.
			if (cooperation == null) {
				return;
			}
			PromptManager.showProgressDialog(this, "正在收藏。。。");
			new FavoriteSave(userId, cooperationId, Favorite.TARGET_COOPERATION, cooperation.getTitle(), this).executeProxy();
		} else {
			PromptManager.showProgressDialog(this, "取消收藏。。。");
			new FavoriteDelete(userId, cooperationId, Favorite.TARGET_COOPERATION, this).executeProxy();
		}
	}
	
	private void setListener(){
		touxiangView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 跳转到个人详细页
				Intent intent = new Intent(CooperationInfoActivity208.this, PersonalDetailActivity.class);
				// Opens the poster's profile using the user id from the loaded listing.
				intent.putExtra("userId", cooperation.getUserId());
				startActivity(intent);
			}
		});
		mobileIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtils.functionCallPhone(CooperationInfoActivity208.this, mobile);
			}
		});
		messageIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(GlobalParameters.IS_LOGIN){
					//判断这个合作是否是我自己的
					if(StringUtils.equals(MainApplication.getInstance().getUserName(), cooperation.getUserId())){
						PromptManager.showToast(CooperationInfoActivity208.this, "不能给自己发消息");
					}else{
						Intent intent = new Intent(CooperationInfoActivity208.this, ChatActivity.class);
						intent.putExtra("chatType", 1);
						intent.putExtra("userId", cooperation.getUserId());
						intent.putExtra("realName", cooperation.getContact());
						// Each picture path falls back to an empty string when the listing has no
						// user object.
						intent.putExtra("headPic", cooperation.getUser() == null ? "" : cooperation.getUser().getMediumPath());
						intent.putExtra("smallPic", cooperation.getUser() == null ? "" : cooperation.getUser().getSmallPath());
						intent.putExtra("bigPic", cooperation.getUser() == null ? "" : cooperation.getUser().getBigPath());
						// Posters missing from the application's contact map are opened as
						// strangers in ChatActivity.
						if (!MainApplication.getInstance().getContactList().containsKey(cooperation.getUserId())){
						    //如果是陌生人
						    intent.putExtra("isStranger", true);
						}
						startActivity(intent);
					}
				}else{
					Intent intent = new Intent(CooperationInfoActivity208.this, LoginActivity.class);
					startActivityForResult(intent, REQUEST_COOPERATION_FLAG);
				}
			}
		});
		pushAgainView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PromptManager.showProgressDialog(CooperationInfoActivity208.this, "再次推送...");
				// Uses the activity's userId and cooperationId; CooperationRepush reloads the
				// screen when it succeeds.
				new CooperationRepush(CooperationInfoActivity208.this, cooperationId, userId).executeProxy();
			}
		});
		groupChatView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (StringUtils.isNotEmpty(group_em_Id)) {
					// A null local group means this user has not joined yet, so the group is
					// fetched from the server and joined on a worker thread, because these SDK
					// calls go to the network.
					if (EMGroupManager.getInstance().getGroup(group_em_Id) == null) {
						final ProgressDialog pd = new ProgressDialog(
								CooperationInfoActivity208.this);
						pd.setMessage("正在发送请求...");
						pd.setCanceledOnTouchOutside(false);
						pd.show();
						new Thread(new Runnable() {
							public void run() {
								try {
									EMGroup em_group = EMGroupManager
											.getInstance().getGroupFromServer(
													group_em_Id);
									// Open groups are joined directly, while members-only groups
									// get a join application carrying a request message.
									if (!em_group.isMembersOnly()) {
										EMGroupManager.getInstance()
												.joinGroup(group_em_Id);
									} else {
										// 验证消息
										EMGroupManager.getInstance()
												.applyJoinToGroup(group_em_Id,
														"申请加入");
									}
									// 告知主页面
									MyCooperationListActivity.instance.runOnUiThread(new Runnable() {
										public void run() {
											// The dialog is dismissed on the UI thread in both the
											// success and failure paths.
											pd.dismiss();
											PromptManager.showToast(CooperationInfoActivity208.this,
													"加入群聊成功");
										}
									});
								} catch (final EaseMobException e) {
									MyCooperationListActivity.instance.runOnUiThread(new Runnable() {
										public void run() {
											pd.dismiss();
											PromptManager.showToast(
													CooperationInfoActivity208.this,
													"加入群聊失败："
															+ e.getMessage());
										}
									});
								}
							}
						}).start();
					} else {
						// Already joined, so the group conversation is opened directly with chat
						// type 2.
						Intent intent = new Intent(CooperationInfoActivity208.this, ChatActivity.class);
						intent.putExtra("chatType", 2);
						intent.putExtra("groupId", group_em_Id);
						startActivity(intent);
					}
				} else {
					PromptManager.showToast(CooperationInfoActivity208.this, "该区域暂无专题群");
				}
			}
		});
		imgLl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CooperationInfoActivity208.this, CooperationImgsViewActivity.class);
				// Builds one "recomendUrl" entry per image map in list order; for example two
				// images give a two-element array, and a null or empty list shows a toast instead.
				List<Map<String,String>> imgList = cooperation.getImages();
				if(imgList != null && imgList.size() > 0){
					String[] recomedImg = new String[imgList.size()];
					for (int i = 0; i < imgList.size(); i++) {
						recomedImg[i] = imgList.get(i).get("recomendUrl");
					}
					intent.putExtra("sourceUrl", recomedImg);
					startActivity(intent);
				}else{
					PromptManager.showToast(CooperationInfoActivity208.this, "没有图片信息");
				}
			}
		});
	}

	/**
	 * 显示加载提示
	 */
	public void showLoadingView() {
		// Hides any earlier error message before the spinner starts.
		error_tip.setVisibility(View.GONE);
		yf_loading.setVisibility(View.VISIBLE);
		// The rotation animation is loaded again on every call and runs on loading_img until
		// closeLoadingView or showErrorView clears it.
		Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_center);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		if (operatingAnim != null) {
			loading_img.startAnimation(operatingAnim);
		}

	}

	/**
	 * 关闭加载提示 
	 */
	public void closeLoadingView() {
		// Stops the spinner and hides both the loading and the error panels, leaving only the
		// content visible.
		loading_img.clearAnimation();
		yf_loading.setVisibility(View.GONE);
		error_tip.setVisibility(View.GONE);
	}

	/**
	 * 显示错误提示
	 * 
	 * @param errorWold
	 */
	public void showErrorView(String errorWold) {
		// Stops the spinner before showing the message so the two panels never show together.
		loading_img.clearAnimation();
		error_tip.setVisibility(View.VISIBLE);
		error_tip_word.setText(errorWold);
		yf_loading.setVisibility(View.GONE);
	}
	
	public void share(View view){
		// Nothing happens until the listing has loaded.
		if(cooperation != null){
			Intent intent = new Intent(this, ShareBottomActivity.class);
			intent.putExtra("shareUrl","http://m.app.example/server/html/project/detail?projectId="+cooperation.getId());
			// The listing is serialized with fastjson and passed to ShareBottomActivity as a
			// string extra.
			String jsonCooperation = JSONObject.toJSONString(cooperation);
			intent.putExtra("cooperation", jsonCooperation);
			startActivity(intent);
		}
	}

	/**
	 * Loads the public detail view; an exception is printed and leaves cooperation unchanged, so
	 * showInformations shows the earlier listing or, on a first load, the error view.
	 */
	private class CooperationQuery extends MyHttpTask<Object> {

		public CooperationQuery(Context context) {
			super(context);
		}

		@Override
		protected Object doInBackground(Object... params) {
			HashMap<String, String> requestData = new HashMap<String, String>();
			// A null id is sent as an empty string rather than being left out of the request.
			requestData.put("id", cooperationId == null ? "" : cooperationId);
			CooperationEngine ce = new CooperationEngineImpl();
			try {
				cooperation = ce.get(requestData, getBaseContext());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// 显示详情
			showInformations();
		}
	}
	
	
	/**
	 * Same flow as CooperationQuery but calls getMy, the owner's view that carries the push
	 * history.
	 */
	private class CooperationQueryMy extends MyHttpTask<Object> {
		public CooperationQueryMy(Context context) {
			super(context);
		}
		
		@Override
		protected Object doInBackground(Object... params) {
			HashMap<String, String> requestData = new HashMap<String, String>();
			requestData.put("id", cooperationId == null ? ""
					: cooperationId);
			CooperationEngine ce = new CooperationEngineImpl();
			try {
				cooperation = ce.getMy(requestData, getBaseContext());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// 显示详情
			showInformations();
		}
	}
	
	private class CooperationRepush extends MyHttpTask<Object> {
		/**
		 * Held as a field so that onPostExecute reads the error code and message from the same
		 * engine that made the request.
		 */
		CooperationEngine ce = new CooperationEngineImpl();
		private String cooperationId;
		private String userId;
		private Context context;
		/**
		 * Marks an exception thrown by repush, which is reported separately from a server error
		 * code.
		 */
		private boolean failed = false;
		
		public CooperationRepush(Context context,String cooperationId,String userId) {
			super(context);
			this.cooperationId=cooperationId;
			this.userId =userId;
			this.context = context;
		}

		@Override
		protected Object doInBackground(Object... params) {
			HashMap<String, String> requestData = new HashMap<String, String>();
			requestData.put("cooperationId", cooperationId);
			requestData.put("userId", userId);
			try {
				ce.repush(requestData,context);
			} catch (Exception e) {
				e.printStackTrace();
				failed = true;
			}
			return null;

		}

		@Override
		protected void onPostExecute(Object result) {
		
			// On success the screen is reloaded afterwards so the push status reflects the
			// server. On failure the error is shown instead.
			PromptManager.closeProgressDialog();
			super.onPostExecute(result);
			String errorMessage = ce.getErrorMessage();
			// Three outcomes: an exception shows a fixed message, a non-zero error code shows the
			// server's message, and zero reloads the screen.
			if(failed){
				showErrorView("再次推送失败");
			}else if(ce.getErrorCode() != 0){
				showErrorView(errorMessage);
			}else{
				closeLoadingView();
				refresh();
			}
		}
	}

	/**
	 * 异步加载删除收藏
	 */
	public class FavoriteDelete extends MyHttpTask<Object> {
		/**
		 * Kept as a field so onPostExecute can read the error code set by delete.
		 */
		FavoriteEngineImpl fe = new FavoriteEngineImpl();
		private String userId;
		private int target;
		private String targetId;
		private Context context;

		public FavoriteDelete(String userId, String targetId, int target, Context context) {
			super(context);
			this.userId = userId;
			this.target = target;
			this.targetId = targetId;
			this.context = context;
		}

		@Override
		protected synchronized Object doInBackground(Object... params) {
			HashMap<String, String> requestData = new HashMap<String, String>();
			requestData.put("userId", userId);
			requestData.put("targetId", targetId);
			requestData.put("target", String.valueOf(target));
			fe.delete(requestData, context);
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			PromptManager.closeProgressDialog();
			// The local record is deleted only after the server reports error code 0, so a failed
			// request leaves the button and database unchanged.
			if (fe.getErrorCode() == 0) {
				collectDao.deleteCollectInfoById(CollectInfo.COOPERATION, cooperationId);
				isCollected = false;
				yf_collection_btn.setSelected(false);
			} else {
				PromptManager.showErrorDialog(CooperationInfoActivity208.this,
						fe.getErrorMessage(), false);
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * 异步加载添加收藏
	 */
	public class FavoriteSave extends MyHttpTask<Object> {
		/**
		 * Shared between doInBackground and onPostExecute for the save result.
		 */
		FavoriteEngineImpl fe = new FavoriteEngineImpl();
		private String userId;
		private String targetId;
		private int target;
		private String title;
		private Context context;

		public FavoriteSave(String userId, String targetId, int target, String title, Context context) {
			super(context);
			this.userId = userId;
			this.targetId = targetId;
			this.target = target;
			this.title = title;
			this.context = context;
		}

		@Override
		protected synchronized Object doInBackground(Object... params) {
			HashMap<String, String> requestData = new HashMap<String, String>();
			requestData.put("userId", userId);
			requestData.put("targetId", targetId);
			requestData.put("target", String.valueOf(target));
			// The title comes from the listing, which doCollect checks is loaded before creating
			// this task.
			requestData.put("title", title);
			fe.save(requestData, context);
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			PromptManager.closeProgressDialog();
			if (fe.getErrorCode() == 0) {
				// On success the whole listing is stored with Gson as the record's attributes,
				// keyed by the COOPERATION target and cooperationId.
				String projectJson = new Gson().toJson(cooperation);
					CollectInfo info = new CollectInfo();
					info.setAttributes(projectJson);
					info.setTarget(CollectInfo.COOPERATION);
					info.setTargetId(cooperationId);
					collectDao.saveCollectInfo(info);

					yf_collection_btn.setSelected(true);
					isCollected = true;
			} else {
				PromptManager.showErrorDialog(CooperationInfoActivity208.this,
						fe.getErrorMessage(), false);
			}
			super.onPostExecute(result);
		}
	}
	
	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	
	@Override
	protected void onDestroy() {
		// Cancels the image loader's pending work before the views go away.
		loader.cancelTask();
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();	
	}
	
	@Override
	public void finish() {
		// Paired with addActivity in onCreate; removing it here covers both the back paths and any
		// direct finish call.
		MainApplication.getInstance().removeActivity(this);// 让application移除此activity
		super.finish();
	}
	
}
