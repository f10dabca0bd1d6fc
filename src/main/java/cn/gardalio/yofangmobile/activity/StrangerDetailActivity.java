/*
 * Shows a profile page for another user whose id arrives in the intent, filling the views from a
 * locally stored FriendInfo record or from a server search. onCreate runs initData, initView,
 * setListener and requestUserInfo in that order, because the request needs the DAO, image loader
 * and views that the first three set up. A stored record updated less than 10 seconds ago is shown
 * directly. Otherwise a background MyHttpTask queries the server through UserEngineImpl, hands its
 * result over through the user, errorCode and errorMessage fields, and onPostExecute renders it,
 * falling back to the stored record or to an error dialog. Fetched profiles of users already in
 * the application's stranger map are written back to the database and to that map, and the buttons
 * open chat, add-friend or full-size avatar screens.
 */
package cn.gardalio.yofangmobile.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.gardalio.server.model.User;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.db.dao.StrangerInfoDao;
import cn.gardalio.yofangmobile.domain.FriendInfo;
import cn.gardalio.yofangmobile.engine.UserEngineImpl;
import cn.gardalio.yofangmobile.utils.AsyncImageLruCacheLoader;
import cn.gardalio.yofangmobile.utils.CommonUtils;
import cn.gardalio.yofangmobile.utils.ImageUtils;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.utils.PromptManager;

import com.easemob.util.HanziToPinyin;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class StrangerDetailActivity extends Activity implements View.OnClickListener {

	private ImageView userHeadPicIv;// 人脸
	private TextView userNameTv;
	private TextView realNameTv;
	private TextView companyTv;// 公司
	private ImageView userInfoSexIv;// 性别
	private TextView userInfoPhoneTv;// 手机号
	private TextView userInfoAreaTv;// 拓展区域
	private TextView userInfoBusinessTv;// 关注业务
	private TextView userInfoIdiographTv;// 个性签名
	private TextView userInfoLevelTv;// 用户级别
	private TextView userInfoCooperativenumTv;// 合作次数
	private TextView userInfoFriendnumTv;// 好友

	private Button sendMsgBtn;//发送消息按钮
	private Button addFriendBtn;//添加好友按钮

	private User user;
	/**
	 * Id of the profile being shown, read from the intent extra "userId"; it is sent to the server
	 * as "searchUserId" and is the key into the strangers and contacts maps.
	 */
	private String username;
	private ScrollView personalDetailsSv;
	private Handler headPicHandler = new Handler();
	/**
	 * Intent extra naming the screen that opened this one; onResume hides both buttons when it
	 * equals "entrance_messageAdapter".
	 */
	private String entrance;
	/**
	 * Written by doInBackground and read in onPostExecute; 0 means the search succeeded.
	 */
	private int errorCode;
	private String errorMessage;

	/**
	 * Maps care-business codes 1, 2, 4 and 6 to their display labels. It is static, so every instance
	 * shares one map.
	 */
	@SuppressLint("UseSparseArrays")
	public static Map<Integer, String> careBusinessList = new HashMap<Integer, String>();
	/**
	 * Comma-joined care-business labels built from a server fetch; shown in the business view and
	 * then stored as the record's carebusiness by updateFriendInfo.
	 */
	private String tempCareBusiness = "";

	private Bitmap defaultHeadPic; // 压缩后的默认头像
	private AsyncImageLruCacheLoader loader;
	private Map<String, FriendInfo> strangers;// 陌生人内容集合
	private Map<String, FriendInfo> contacts;// 联系人内容集合
	private FriendInfo friendInfo;
	private StrangerInfoDao strangerDao;
	/**
	 * Large avatar URL that the avatar click uses when no source image path is set.
	 */
	private String bigHeadImg;
	private String sourceHeadImg;
	/**
	 * Logged-in user's name, captured when the activity object is constructed; sent as the
	 * request's "userId", distinct from username, which is the profile being viewed.
	 */
	private final String userId = MainApplication.getInstance().getUserName();

	static {
		careBusinessList.put(1, "二手房");
		careBusinessList.put(2, "租房");
		careBusinessList.put(4, "写字楼");
		careBusinessList.put(6, "商铺");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_personal_detail_activity);
		// Registers with the application's activity list; the overridden finish removes it again.
		MainApplication.getInstance().addActivity(this);// 添加Activity
		initData();
		initView();
		setListener();
		requestUserInfo();
	}

	private void requestUserInfo() {
		PromptManager.showProgressDialog(this);
		// A null result means nothing is stored for this id, which sends control to the server
		// fetch in the outer else.
		friendInfo = strangerDao.getFriendAllInfoById(username);

		if (friendInfo != null) {
			long currentTime = System.currentTimeMillis();
			String updateTimeStr = friendInfo.getUpdateTime();
			// Freshness test: updateTime holds epoch milliseconds as a string, so a record written
			// 4000 ms ago passes (4000 < 10000) and one written 12000 ms ago goes to the server.
			// An empty updateTime also forces a fetch, and a non-numeric one makes Long.valueOf
			// throw NumberFormatException.
			if (StringUtils.isNotEmpty(updateTimeStr)
					&& (currentTime - Long.valueOf(updateTimeStr)) < 10000) {
				personalDetailsSv.setVisibility(View.VISIBLE);
				PromptManager.closeProgressDialog();
				realNameTv.setText(friendInfo.getNick());// 表头名称
				companyTv.setText(friendInfo.getCompanyname());

				// 性别
				if ("男".equals(friendInfo.getSex())) {
					userInfoSexIv.setImageResource(R.drawable.yf_sex_man_icon);
				} else if ("女".equals(friendInfo.getSex())) {
					userInfoSexIv.setImageResource(R.drawable.yf_sex_woman_icon);
				}

				// 头像
				userHeadPicIv.setTag(friendInfo.getHeadPic());
				bigHeadImg = friendInfo.getBigHeadPic();
				sourceHeadImg = friendInfo.getSourceHeadPic();
				// The loader takes the image path from the tag set just above and shows
				// defaultHeadPic until the bitmap arrives, so the tag must be set before this
				// call.
				loader.loadBitmap(userHeadPicIv, defaultHeadPic);

				// 用户名
				userNameTv.setText(friendInfo.getAccount());

				// 手机
				userInfoPhoneTv.setText(friendInfo.getMobile());
				userInfoAreaTv.setText(friendInfo.getCity() + "-"
						+ friendInfo.getDistrict() + "-"
						+ friendInfo.getHotarea());
				userInfoBusinessTv.setText(friendInfo.getCarebusiness());

				userInfoIdiographTv
						.setText(StringUtils.isEmpty(friendInfo
								.getPresentation()) ? "未设置" : friendInfo
								.getPresentation());

				// 等级
				userInfoLevelTv.setText(friendInfo.getGrade() + "");

				// 合作次数
				userInfoCooperativenumTv.setText(StringUtils.isEmpty(friendInfo
						.getCooperationCount()) ? "0" : friendInfo
						.getCooperationCount());

				// 好友数量
				userInfoFriendnumTv.setText("暂时没有该字段");
			} else {
				// The stored record is stale, so the server is queried again; friendInfo still
				// holds the stored record and serves as the fallback if the query fails.
				new MyHttpTask<Object>(this) {

					@Override
					protected Object doInBackground(Object... params) {
						// Runs off the UI thread. doInBackground returns nothing to onPostExecute,
						// so the engine's results are copied into fields.
						UserEngineImpl userEngineImpl = new UserEngineImpl();
						Map<String, String> requestDataMap = new HashMap<String, String>();
						requestDataMap.put("userId", userId);
						requestDataMap.put("searchUserId", username);
						userEngineImpl.searchInfo(requestDataMap,
								StrangerDetailActivity.this);
						user = userEngineImpl.getUser();
						errorCode = userEngineImpl.getErrorCode();
						errorMessage = userEngineImpl.getErrorMessage();
						return null;
					}

					@Override
					protected void onPostExecute(Object result) {
						PromptManager.closeProgressDialog();
						personalDetailsSv.setVisibility(View.VISIBLE);
						// errorCode 0 with a non-null user renders server data. errorCode 0 with a
						// null user only makes the scroll view visible and leaves the other views
						// unchanged.
						if (errorCode == 0) {
							if (user != null) {
								realNameTv.setText(user.getRealName());// 表头名称
								companyTv.setText(user.getCompanyName());

								// 性别
								if ("男".equals(user.getSex())) {
									userInfoSexIv
											.setImageResource(R.drawable.yf_sex_man_icon);
								} else if ("女".equals(user.getSex())) {
									userInfoSexIv
											.setImageResource(R.drawable.yf_sex_woman_icon);
								}

								// 头像
								userHeadPicIv.setTag(user.getMediumPath());
								// Only the medium path goes on the tag for the thumbnail; the big
								// path is kept for the full-size viewer opened from onClick.
								bigHeadImg = user.getBigPath();
								loader.loadBitmap(userHeadPicIv, defaultHeadPic);

								// 用户名
								userNameTv.setText(user.getAccount());

								// 手机
								userInfoPhoneTv.setText(user.getMobile());
								userInfoAreaTv.setText(user.getCity() + "-"
										+ user.getDistrict() + "-"
										+ user.getHotArea());

								// Codes become labels joined by commas. For example, codes {1, 4}
								// give "二手房,写字楼," and then "二手房,写字楼" once the trailing comma is
								// dropped.
								int[] careBusinessCodes = user
										.getCareBusiness();

								for (int code : careBusinessCodes) {
									tempCareBusiness += careBusinessList
											.get(code) + ",";
								}
								// 去掉末尾的逗号
								if (StringUtils.isNotEmpty(tempCareBusiness)) {
									tempCareBusiness = tempCareBusiness
											.substring(
													0,
													tempCareBusiness.length() - 1);
								}
								userInfoBusinessTv.setText(tempCareBusiness);
								userInfoIdiographTv
										.setText(StringUtils.isEmpty(user
												.getPresentation()) ? "未设置"
												: user.getPresentation());

								// 等级
								userInfoLevelTv.setText(user.getGrade() + "");

								// 合作次数
								userInfoCooperativenumTv.setText(user
										.getCooperationCount() + "");

								// 好友数量
								userInfoFriendnumTv.setText("暂时没有该字段");

								// Stores the fetched profile, but only when this id is already in
								// the strangers map.
								updateFriendInfo(user);// 更新陌生人信息
							}
						} else {
							// On a server error, the stale stored record is shown if the id is
							// still in the strangers map; otherwise the profile is hidden and an
							// error dialog appears.
							if (strangers != null && strangers.containsKey(username)) {
								realNameTv.setText(friendInfo.getNick());// 表头名称
								companyTv.setText(friendInfo.getCompanyname());

								// 性别
								if ("男".equals(friendInfo.getSex())) {
									userInfoSexIv
											.setImageResource(R.drawable.yf_sex_man_icon);
								} else if ("女".equals(friendInfo.getSex())) {
									userInfoSexIv
											.setImageResource(R.drawable.yf_sex_woman_icon);
								}

								// 头像
								userHeadPicIv.setTag(friendInfo.getHeadPic());
								bigHeadImg = friendInfo.getBigHeadPic();
								loader.loadBitmap(userHeadPicIv, defaultHeadPic);

								// 用户名
								userNameTv.setText(friendInfo.getAccount());

								// 手机
								userInfoPhoneTv.setText(friendInfo.getMobile());
								userInfoAreaTv.setText(friendInfo.getCity()
										+ "-" + friendInfo.getDistrict() + "-"
										+ friendInfo.getHotarea());
								userInfoBusinessTv.setText(friendInfo
										.getCarebusiness());

								userInfoIdiographTv
										.setText(StringUtils.isEmpty(friendInfo
												.getPresentation()) ? "未设置"
												: friendInfo.getPresentation());

								// 等级
								userInfoLevelTv.setText(friendInfo.getGrade() + "");

								// 合作次数
								userInfoCooperativenumTv
										.setText(StringUtils
												.isEmpty(friendInfo
														.getCooperationCount()) ? "0"
												: friendInfo
														.getCooperationCount());

								// 好友数量
								userInfoFriendnumTv.setText("暂时没有该字段");
							} else {
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										personalDetailsSv.setVisibility(View.GONE);// 获取不到信息它不显示
										PromptManager.showErrorDialog(
												StrangerDetailActivity.this, "无法获取该用户信息", false);
									}
								});
							}
						}
					}
				}.executeProxy();
			}
		} else {
			// No stored record exists, so the profile must come from the server; this task's body
			// follows the same steps as the stale-record task above.
			new MyHttpTask<Object>(this) {

				@Override
				protected Object doInBackground(Object... params) {
					UserEngineImpl userEngineImpl = new UserEngineImpl();
					Map<String, String> requestDataMap = new HashMap<String, String>();
					requestDataMap.put("userId", userId);
					requestDataMap.put("searchUserId", username);
					userEngineImpl.searchInfo(requestDataMap,
							StrangerDetailActivity.this);
					user = userEngineImpl.getUser();
					errorCode = userEngineImpl.getErrorCode();
					errorMessage = userEngineImpl.getErrorMessage();
					return null;
				}

				@Override
				protected void onPostExecute(Object result) {
					PromptManager.closeProgressDialog();
					personalDetailsSv.setVisibility(View.VISIBLE);
					if (errorCode == 0) {
						if (user != null) {
							realNameTv.setText(user.getRealName());// 表头名称
							companyTv.setText(user.getCompanyName());

							// 性别
							if ("男".equals(user.getSex())) {
								userInfoSexIv
										.setImageResource(R.drawable.yf_sex_man_icon);
							} else if ("女".equals(user.getSex())) {
								userInfoSexIv
										.setImageResource(R.drawable.yf_sex_woman_icon);
							}

							// 头像
							userHeadPicIv.setTag(user.getMediumPath());
							bigHeadImg = user.getBigPath();
							loader.loadBitmap(userHeadPicIv, defaultHeadPic);

							// 用户名
							userNameTv.setText(user.getAccount());

							// 手机
							userInfoPhoneTv.setText(user.getMobile());
							userInfoAreaTv.setText(user.getCity() + "-"
									+ user.getDistrict() + "-"
									+ user.getHotArea());

							int[] careBusinessCodes = user.getCareBusiness();

							for (int code : careBusinessCodes) {
								tempCareBusiness += careBusinessList.get(code)
										+ ",";
							}
							// 去掉末尾的逗号
							if (StringUtils.isNotEmpty(tempCareBusiness)) {
								tempCareBusiness = tempCareBusiness.substring(
										0, tempCareBusiness.length() - 1);
							}
							userInfoBusinessTv.setText(tempCareBusiness);
							userInfoIdiographTv
									.setText(StringUtils.isEmpty(user
											.getPresentation()) ? "未设置" : user
											.getPresentation());

							// 等级
							userInfoLevelTv.setText(user.getGrade() + "");

							// 合作次数
							userInfoCooperativenumTv.setText(user
									.getCooperationCount() + "");

							// 好友数量
							userInfoFriendnumTv.setText("暂时没有该字段");

							updateFriendInfo(user);// 更新陌生人信息
						}
					} else {
						// The fallback needs both a stored record and a strangers entry; without
						// them the error dialog is shown.
						if (friendInfo != null && strangers != null && strangers.containsKey(username)) {
							realNameTv.setText(friendInfo.getNick());// 表头名称
							companyTv.setText(friendInfo.getCompanyname());

							// 性别
							if ("男".equals(friendInfo.getSex())) {
								userInfoSexIv.setImageResource(R.drawable.yf_sex_man_icon);
							} else if ("女".equals(friendInfo.getSex())) {
								userInfoSexIv.setImageResource(R.drawable.yf_sex_woman_icon);
							}

							// 头像
							userHeadPicIv.setTag(friendInfo.getHeadPic());
							bigHeadImg = friendInfo.getBigHeadPic();
							loader.loadBitmap(userHeadPicIv, defaultHeadPic);

							// 用户名
							userNameTv.setText(friendInfo.getAccount());

							// 手机
							userInfoPhoneTv.setText(friendInfo.getMobile());
							userInfoAreaTv.setText(friendInfo.getCity() + "-" + friendInfo.getDistrict() + "-" + friendInfo.getHotarea());
							userInfoBusinessTv.setText(friendInfo.getCarebusiness());

							userInfoIdiographTv.setText(StringUtils.isEmpty(friendInfo.getPresentation()) ? "未设置" : friendInfo.getPresentation());

							// 等级
							userInfoLevelTv.setText(friendInfo.getGrade() + "");

							// 合作次数
							userInfoCooperativenumTv.setText(StringUtils.isEmpty(friendInfo.getCooperationCount()) ? "0" : friendInfo.getCooperationCount());

							// 好友数量
							userInfoFriendnumTv.setText("暂时没有该字段");
						} else {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									personalDetailsSv.setVisibility(View.GONE);// 获取不到信息它不显示
									PromptManager.showErrorDialog(StrangerDetailActivity.this, "无法获取该用户信息", false);
								}
							});

						}
					}
				}
			}.executeProxy();
		}
	}

	/**
	 * All three clickable views route to onClick, which switches on the view id.
	 */
	private void setListener() {
		sendMsgBtn.setOnClickListener(this);
		addFriendBtn.setOnClickListener(this);
		userHeadPicIv.setOnClickListener(this);
	}

	private void initData() {
		// The intent key "userId" carries the viewed user's id, not the logged-in user's.
		username = getIntent().getStringExtra("userId");
		entrance = getIntent().getStringExtra("entrance");
		strangers = MainApplication.getInstance().getStrangerList();
		contacts = MainApplication.getInstance().getContactList();
		strangerDao = new StrangerInfoDao(this);
		// 判断缓存目录是否存在
		String cacheHeadPicPath = CommonUtils.getCachePicPath(this) + "/headpic";
		checkDirs(cacheHeadPicPath);
		// The loader is a shared singleton, so the handler and cache path set on the next line are
		// set on the instance every caller uses.
		loader = AsyncImageLruCacheLoader.getInstance();// 创建AsyncImageLoader-单例
		loader.setHandlerAndCachePath(headPicHandler, cacheHeadPicPath);//设置异步加载图片的缓存路径

		// The default avatar is decoded once in RGB_565 and handed to every loadBitmap call as the
		// placeholder.
		defaultHeadPic = ImageUtils.getBitmapFromResource(this, R.drawable.yf_default_avatar, ImageUtils.RGB_565, true, 0);
	}

	private void initView() {
		personalDetailsSv = (ScrollView) findViewById(R.id.yf_personaldetails_sv);
		userHeadPicIv = (ImageView) findViewById(R.id.yf_userheadpic_iv);
		realNameTv = (TextView) findViewById(R.id.yf_realname_tv);
		userNameTv = (TextView) findViewById(R.id.yf_username_tv);
		companyTv = (TextView) findViewById(R.id.yf_company_tv);
		userInfoSexIv = (ImageView) findViewById(R.id.yf_userinfo_sex_iv);
		userInfoPhoneTv = (TextView) findViewById(R.id.yf_userinfo_phone_tv);
		userInfoAreaTv = (TextView) findViewById(R.id.yf_userinfo_area_tv);
		userInfoBusinessTv = (TextView) findViewById(R.id.yf_userinfo_business_tv);
		userInfoIdiographTv = (TextView) findViewById(R.id.yf_userinfo_idiograph_tv);
		userInfoLevelTv = (TextView) findViewById(R.id.yf_userinfo_level_tv);
		userInfoCooperativenumTv = (TextView) findViewById(R.id.yf_userinfo_cooperativenum_tv);
		userInfoFriendnumTv = (TextView) findViewById(R.id.yf_userinfo_friendnum_tv);

		sendMsgBtn = (Button) findViewById(R.id.yf_sendmsg_btn);
		addFriendBtn = (Button) findViewById(R.id.yf_addfriend_btn);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The send-message button is hidden in every branch. Only the add-friend button varies: it
		// is shown only when the screen was not opened from the message adapter and the id is not
		// already a contact.
		if ("entrance_messageAdapter".equals(entrance)) {
			sendMsgBtn.setVisibility(View.GONE);
			addFriendBtn.setVisibility(View.GONE);
		} else if (contacts != null && contacts.containsKey(username)) {
			sendMsgBtn.setVisibility(View.GONE);
			addFriendBtn.setVisibility(View.GONE);
		} else {
			sendMsgBtn.setVisibility(View.GONE);// 先隐藏起来
			addFriendBtn.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.yf_userheadpic_iv:
			// A stored record takes priority over a fetched user. The source image is preferred
			// and sent with isSource true, and the big image is the fallback when the source path
			// is empty.
			if (friendInfo != null) {
				Intent intent = new Intent(this, ShowBigheadImageActivity.class);
				sourceHeadImg = friendInfo.getSourceHeadPic();
				if (StringUtils.isEmpty(sourceHeadImg)) {
					intent.putExtra("url", bigHeadImg);
				} else {
					intent.putExtra("url", sourceHeadImg);
					intent.putExtra("isSource", true);
				}
				startActivity(intent);
			}else if (user != null) {
				Intent intent = new Intent(this, ShowBigheadImageActivity.class);
				sourceHeadImg = user.getSourcePath();
				if (StringUtils.isEmpty(sourceHeadImg)) {
					intent.putExtra("url", bigHeadImg);
				} else {
					intent.putExtra("url", sourceHeadImg);
					intent.putExtra("isSource", true);
				}
				startActivity(intent);
			}
			
			break;
		case R.id.yf_sendmsg_btn:
			// Opens a chat with chatType 1 and isStranger true, then finishes this screen.
			Intent intent = new Intent(StrangerDetailActivity.this,
					ChatActivity.class);
			intent.putExtra("userId", username);
			intent.putExtra("chatType", 1);
			intent.putExtra("isStranger", true);
			startActivity(intent);
			finish();
			break;

		case R.id.yf_addfriend_btn:
			// Either credential missing in MainApplication counts as not logged in.
			if (MainApplication.getInstance().getUserName() == null
					|| MainApplication.getInstance().getPassword() == null) {
				PromptManager.showErrorDialog(this, "对不起!您还没有登录..", false);// 提示用户先登录
			} else {
				Intent friendIntent = new Intent(this, AddFriendActivity.class);
				friendIntent.putExtra("userId", username);
				startActivity(friendIntent);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 更新陌生人内容信息
	 * 
	 * @param user
	 */
	private void updateFriendInfo(User user) {
		// Only ids already in the strangers map are written; any other fetched user is shown but
		// not stored.
		if (strangers != null && strangers.containsKey(user.getId())) {
			FriendInfo friendInfo = new FriendInfo();

			friendInfo.setUsername(user.getId());
			friendInfo.setNick(user.getRealName());
			friendInfo.setHeadPic(user.getMediumPath());
			friendInfo.setSmallHeadPic(user.getSmallPath());
			friendInfo.setBigHeadPic(user.getBigPath());
			friendInfo.setSourceHeadPic(user.getSourcePath());
			if (StringUtils.isEmpty(friendInfo.getNick())) {
				friendInfo.setHeader("#");
			} else {
				// Index header: the nick's first character is converted with HanziToPinyin, and
				// the first letter of the first token's target is uppercased. For example, a
				// Chinese first character whose pinyin begins with z gives "Z".
				friendInfo
						.setHeader(HanziToPinyin.getInstance()
								.get(friendInfo.getNick().substring(0, 1)).get(0).target
								.substring(0, 1).toUpperCase());
			}
			// Any header whose lowercased first character falls outside a to z, such as "3", is
			// replaced by "#".
			char header = friendInfo.getHeader().toLowerCase().charAt(0);
			if (header < 'a' || header > 'z') {
				friendInfo.setHeader("#");
			}
			friendInfo.setAccount(user.getAccount());
			friendInfo.setMobile(user.getMobile());
			friendInfo.setCity(user.getCity());
			friendInfo.setDistrict(user.getDistrict());
			friendInfo.setHotarea(user.getHotArea());
			friendInfo.setSex(user.getSex());
			friendInfo.setBirthday(user.getBirthday());
			friendInfo.setEmail(user.getEmail());
			friendInfo.setGrade(user.getGrade() + "");
			friendInfo.setCompanyname(user.getCompanyName());
			friendInfo.setShopname(user.getShopName());
			// Uses the labels built in onPostExecute before this call, because User carries the
			// care-business codes rather than their labels.
			friendInfo.setCarebusiness(tempCareBusiness);// 关注业务
			friendInfo.setLat(user.getLat() + "");
			friendInfo.setLng(user.getLng() + "");
			friendInfo.setHuanxin(user.isHuanxin() + "");
			friendInfo.setJpush(user.isJpush() + "");
			// Stamps epoch milliseconds so that requestUserInfo reuses this record for the next 10
			// seconds.
			friendInfo.setUpdateTime(System.currentTimeMillis() + "");//更新当前的系统时间
			// The database and the in-memory strangers map both receive the new record, so later
			// lookups from either source see it.
			strangerDao.updateContactAllInfo(friendInfo);// 更新数据库内容
			strangers.put(user.getId(), friendInfo);// 更新陌生人列表
		}
	}

	/**
	 * 目录不存在时创建
	 */
	private void checkDirs(String cachePath) {
		File dirs = new File(cachePath);
		if (!dirs.exists()) {
			dirs.mkdirs();
		}
	}

	/**
	 * Goes through the overridden finish, so the activity is also removed from the application's
	 * list.
	 */
	public void back(View view) {
		finish();
	}

	@Override
	protected void onDestroy() {
		// Cancels the loader's pending work before teardown, because the singleton loader outlives
		// this activity.
		loader.cancelTask();
		super.onDestroy();
	}

	@Override
	public void finish() {
		// Removes the entry added in onCreate; back(View) and the chat button both pass through
		// here.
		MainApplication.getInstance().removeActivity(this);// 去除activity
		super.finish();
	}
}
