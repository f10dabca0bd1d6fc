/*
 * Shows one second-hand home sale listing: it loads the listing and up to five similar listings
 * from the server, fills the detail views, and lets the user call, text, favorite, share,
 * blacklist the contact's number, add the listing to a house library, or chat with the owner.
 * onCreate reads the saved auth status and the launch extras, then finds views, starts the
 * background load, and wires listeners in that order. Previous and next paging reads the list held
 * by UsersaleTabFragment.instance, and asks the server for the next page when the end is reached.
 * Blacklist and favorite state live in the isBlacked and isCollected fields, which later taps read
 * to decide whether to add or remove.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.gardalio.server.model.Customer;
import cn.gardalio.server.model.Favorite;
import cn.gardalio.server.model.UserSale;
import cn.gardalio.yofangmobile.GlobalParameters;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.activity.fragment.UsersaleTabFragment;
import cn.gardalio.yofangmobile.adapter.ProjectUsersaleDetailSimilerAdapter;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.db.dao.BlackListDao;
import cn.gardalio.yofangmobile.db.dao.ProprietorInfoDao;
import cn.gardalio.yofangmobile.dialog.CustomBaseDialog;
import cn.gardalio.yofangmobile.dialog.ErrorDialog;
import cn.gardalio.yofangmobile.domain.CollectInfo;
import cn.gardalio.yofangmobile.domain.FriendInfo;
import cn.gardalio.yofangmobile.engine.BlackListEngineImpl;
import cn.gardalio.yofangmobile.engine.ChatToServerEngineImpl;
import cn.gardalio.yofangmobile.engine.FavoriteEngineImpl;
import cn.gardalio.yofangmobile.engine.UserSaleEngineImpl;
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

public class ProjectUsersaleDetailActivity extends Activity implements View.OnClickListener {
	/**
	 * Static pointer to the newest created instance, set in onCreate; getActivity returns this
	 * shared value, not necessarily the receiver.
	 */
	public static ProjectUsersaleDetailActivity activity;
	protected CustomBaseDialog customBaseDialog;
	/**
	 * Result code that onActivityResult treats as a login result before it looks at the request
	 * code.
	 */
	protected static final int RESULT_LOGINACTIVITY_FLAG = 200;
	/**
	 * Request code used when collection() sends an anonymous user to LoginActivity.
	 */
	protected static final int REQUEST_PROJECTUSERSALE_FLAG = 100;
	/**
	 * Request code that, paired with a login result, makes onActivityResult start chatToYezhu.
	 */
	protected static final int REQUEST_YEZHUMESSAGE_FLAG = 201;

	private String usersaleId, userId, activityFlag, entryFlag;
	private UserSale usersale;
	private LinearLayout loading_view, error_view;
	private TextView error_tip_word;
	private ImageView loading_img, blackIv, blackRlIv;
	private RelativeLayout similer_layout, mobileIv, messageIv,
			addhouseRl, yf_right_rl, yf_left_rl;
	private ListView similerListV;
	private TextView title, fetchDate, price, square, louceng, decoration,
			 housetype, address, hotArea, xiaoqu, description, contact, mobile,
			huxing, yofangkeFlagTv, source, blackTv;
	private LinearLayout  sourceLl, blackLl, optNormalLl, optYezhuLl, yezhuMessageLl;
	private ScrollView detailSv;
	private ProjectUsersaleDetailSimilerAdapter adapter;

	/**
	 * Sent as the "limit" parameter in getData, so the server returns at most five similar
	 * listings.
	 */
	private final String SIMILERCOUNT = "5";
	private List<UserSale> similerList = new ArrayList<UserSale>();
	/**
	 * Reused by getData and cleared at the start of each request, so keys from an earlier call
	 * never leak into a reload.
	 */
	private Map<String, String> requestDataMap = new HashMap<String, String>();
	/**
	 * Shared by getData and getListsData; each onPostExecute reads results from this same engine
	 * object after its own request.
	 */
	private UserSaleEngineImpl usersaleImpl = new UserSaleEngineImpl();
	private Handler handler = new Handler();
	/**
	 * similerFlag tracks whether the similar list is expanded; isCollected and isBlacked mirror
	 * server and local state and pick the add or remove path on the next tap.
	 */
	private boolean similerFlag = false, isCollected = false, isBlacked = false;

	private SharedPreferences sp;
	/**
	 * authStatusFlag comes from shared preferences, where only 2, 3 and 4 count as certified;
	 * listFlag is 2 when the fragment's list adapter must refresh after a blacklist change.
	 */
	private int authStatusFlag,listFlag;

	private ImageView yf_collection_btn;
	private BlackListDao blackDao;
	/**
	 * Index of this listing in the fragment's list; -100 means no list position was passed in.
	 */
	private int position;

	public ProjectUsersaleDetailActivity getActivity() {
		return activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The preferences and intent extras are read before initView and setListener, since the
		// listeners test authStatusFlag and initView tests position.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_project_ershoufang_detail);
		MainApplication.getInstance().addActivity(this);
		activity = this;

		// A missing authStatus key gives -1, which fails the 2/3/4 certification test and shows
		// the certify prompt.
		sp = getSharedPreferences("yf_userinfo_preferences",Context.MODE_PRIVATE);
		authStatusFlag = sp.getInt("authStatus", -1);

		listFlag = this.getIntent().getIntExtra("LIST_FLAG", -1);
		this.blackDao = new BlackListDao(this);
		this.usersaleId = this.getIntent().getStringExtra("usersaleId");
		this.userId = MainApplication.getInstance().getUserName();

		// The -100 default lets initView tell a launch without a list position from a real index
		// 0.
		position = this.getIntent().getIntExtra("position", -100);
		activityFlag = this.getIntent().getStringExtra("activityFlag");

		entryFlag = this.getIntent().getStringExtra("entryFlag");

		// initView must run first: getData's callback and setListener both use the views it looks
		// up, and would hit null fields otherwise.
		initView();
		getData();
		setListener();

	}

	/**
	 * Looks up the views used across callbacks and sets their starting visibility; most detail
	 * text views are looked up later in getData's callback.
	 */
	private void initView() {
		this.detailSv = (ScrollView) this.findViewById(R.id.yf_ershoufang_detail_sv);

		((TextView) this.findViewById(R.id.yf_project_ershoufang_detail_name))
				.setText("住宅出售详情");
		this.similerListV = (ListView) this
				.findViewById(R.id.yf_project_ershoufang_detail_similerListV);
		this.mobileIv = (RelativeLayout) this.findViewById(R.id.yf_ershoufang_mobile);
		this.messageIv = (RelativeLayout) this.findViewById(R.id.yf_ershoufang_message);
		this.blackTv = (TextView) this.findViewById(R.id.yf_webhouse_black_tv);
		this.blackIv = (ImageView) this.findViewById(R.id.yf_webhouse_black_img);
		this.blackRlIv = (ImageView) this.findViewById(R.id.yf_black_rl_iv);
		this.blackLl = (LinearLayout) this.findViewById(R.id.yf_black_ll);
		this.addhouseRl = (RelativeLayout) this
				.findViewById(R.id.yf_project_ershoufang_addhouse_rl);
		// Shown by default; getData hides it again once the server says the listing is already in
		// the user's house library.
		this.addhouseRl.setVisibility(View.VISIBLE);


		this.sourceLl = (LinearLayout) this.findViewById(R.id.yf_project_ershoufang_detail_source_ll);
		this.source = (TextView) this.findViewById(R.id.yf_project_ershoufang_detail_source);

		this.yf_collection_btn = (ImageView) this.findViewById(R.id.yf_collection_btn);
		if(isCollected){
			this.yf_collection_btn.setSelected(true);
		}

		this.similer_layout = (RelativeLayout) this
				.findViewById(R.id.yf_project_ershoufang_detail_similer_layout);
		this.error_view = (LinearLayout) this.findViewById(R.id.error_tip);
		this.error_tip_word = (TextView) this.findViewById(R.id.error_tip_word);
		this.loading_view = (LinearLayout) this.findViewById(R.id.yf_loading);
		this.loading_img = (ImageView) this.findViewById(R.id.loading_img);

		this.yf_right_rl = (RelativeLayout) this.findViewById(R.id.yf_right_rl);
		this.yf_left_rl = (RelativeLayout) this.findViewById(R.id.yf_left_rl);
		// Without a list position there is no neighbour to move to, so both paging arrows are
		// hidden but keep their space.
		if(-100 == position){
			this.yf_right_rl.setVisibility(View.INVISIBLE);
			this.yf_left_rl.setVisibility(View.INVISIBLE);
		}

		this.optNormalLl = (LinearLayout) findViewById(R.id.yf_ershoufang_option_normal_ll);
		this.optYezhuLl = (LinearLayout) findViewById(R.id.yf_ershoufang_option_yezhu_ll);
		this.yezhuMessageLl = (LinearLayout) findViewById(R.id.yf_ershoufang_yezhu_message_ll);
		this.yofangkeFlagTv = (TextView) findViewById(R.id.yf_project_ershoufang_flag_yofangke);

		// Looked up here rather than in getData because setListener registers a click on it and
		// onActivityResult rewrites its text.
		this.mobile = (TextView) this.findViewById(R.id.yf_project_ershoufang_detail_mobile);
	}

	/**
	 * Shows the spinner, requests the listing plus similar listings in the background, then either
	 * shows the error view or fills every detail field from usersaleImpl.
	 */
	private void getData() {
		this.showLoadingView();
		new MyHttpTask<Object>(this) {

			@Override
			protected Object doInBackground(Object... params) {
				// The shared map may still hold keys from an earlier load, for example after the
				// add-house dialog triggers a reload.
				requestDataMap.clear();
				requestDataMap.put("userId", userId);
				requestDataMap.put("usersaleId", usersaleId);
				requestDataMap.put("limit", SIMILERCOUNT);
				requestDataMap.put("version",
						CommonUtils.getAppVersion(ProjectUsersaleDetailActivity.this));
				requestDataMap.put("device", "1");
				usersaleImpl.searchInfo300(requestDataMap,
						ProjectUsersaleDetailActivity.this);
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {

				// An error code of 1 means success here; any other code shows the server's
				// message, or a generic no-data text when none came back.
				if (1 != usersaleImpl.getErrorCode()) {
					showErrorView(usersaleImpl.getErrorMessage() == null ? "未查询到相关数据"
							: usersaleImpl.getErrorMessage());
				} else if (usersaleImpl.getUsersale() == null) {
					showErrorView("未查询到相关数据");
				} else {
					closeLoadingView();
					usersale = usersaleImpl.getUsersale();
					// The favorite button and isCollected are set together so doCollect later
					// picks the right save or delete task.
					if (usersaleImpl.isFavorite()) {
						yf_collection_btn.setSelected(true);
						isCollected = true;
					} else {
						yf_collection_btn.setSelected(false);
						isCollected = false;
					}

					// 来源为业主显示
					if (5 == usersale.getFrom()) {
						optNormalLl.setVisibility(View.GONE);
						optYezhuLl.setVisibility(View.VISIBLE);
						yofangkeFlagTv.setVisibility(View.VISIBLE);
					} else {
						optNormalLl.setVisibility(View.VISIBLE);
						optYezhuLl.setVisibility(View.GONE);
						yofangkeFlagTv.setVisibility(View.GONE);
					}

					title = (TextView) ProjectUsersaleDetailActivity.this
							.findViewById(R.id.yf_project_ershoufang_detail_title);
					title.setText(StringUtils.isBlank(usersale.getTitle()) ? "暂无数据"
							: usersale.getTitle());

					fetchDate = (TextView) ProjectUsersaleDetailActivity.this
							.findViewById(R.id.yf_project_ershoufang_detail_fetchDate);
					// The fetch date is wrapped in a Date and turned into elapsed-time text by
					// DateUtil.since.
					fetchDate.setText(DateUtil.since(new Date(usersale
							.getFetchDate())));

					price = (TextView) ProjectUsersaleDetailActivity.this
							.findViewById(R.id.yf_project_ershoufang_detail_price);
					// NaN means no price; a value whose whole part is 0 shows the negotiable text,
					// so 0.6 also counts as negotiable; otherwise the fraction is dropped, e.g.
					// 125.7 shows as "125万元".
					if (usersale.getPrice().isNaN()) {
						price.setText("暂无数据");
					} else if ((int) usersale.getPrice().doubleValue() == 0) {
						price.setText("面议");
					} else {
						price.setText((int) usersale.getPrice().doubleValue()
								+ "万元");
					}

					square = (TextView) ProjectUsersaleDetailActivity.this
							.findViewById(R.id.yf_project_ershoufang_detail_square);
					square.setText(StringUtils.isBlank(usersale.getSquare()) ? "暂无数据"
							: usersale.getSquare() + "㎡");

					huxing = (TextView) ProjectUsersaleDetailActivity.this
							.findViewById(R.id.yf_project_ershoufang_detail_textview_huxing);
					// Built from three counts, e.g. rooms 3, lobby 2, toilet 1 give "3室2厅1卫".
					huxing.setText(usersale.getRooms() + "室"
							+ usersale.getLobby() + "厅" + usersale.getToilet()
							+ "卫");

					louceng = (TextView) ProjectUsersaleDetailActivity.this
							.findViewById(R.id.yf_project_ershoufang_detail_louceng);
					louceng.setText(StringUtils.isBlank(usersale.getLouceng()) ? "暂无数据"
							: usersale.getLouceng());

					decoration = (TextView) ProjectUsersaleDetailActivity.this
							.findViewById(R.id.yf_project_ershoufang_detail_decoration);
					// Passed through Html.fromHtml so markup in the decoration text renders
					// instead of showing tags.
					decoration
							.setText(Html
									.fromHtml(StringUtils.isBlank(usersale
											.getDecoration()) ? "暂无数据"
											: usersale.getDecoration()));

					housetype = (TextView) ProjectUsersaleDetailActivity.this
							.findViewById(R.id.yf_project_ershoufang_detail_housetype);
					housetype.setText(usersale.toStringHouseType() + "");

					hotArea = (TextView) ProjectUsersaleDetailActivity.this
							.findViewById(R.id.yf_project_ershoufang_detail_hotArea);

					// Joins district and hot area with a dash, e.g. district "A" and hot area "B"
					// give "A-B"; a blank district leaves just the hot area, and when both are
					// blank the unknown text is shown.
					String quyu = StringUtils.defaultString(usersale.getDistrict());
					quyu += StringUtils.isBlank(quyu) ? StringUtils.defaultString(usersale.getHotArea())
											: "-" + usersale.getHotArea();
					hotArea.setText(StringUtils.isBlank(quyu) ? "未知" : quyu);

					address = (TextView) ProjectUsersaleDetailActivity.this
							.findViewById(R.id.yf_project_ershoufang_detail_address);
					address.setText(StringUtils.isBlank(usersale.getAddress()) ? "暂无数据"
							: usersale.getAddress());

					xiaoqu = (TextView) ProjectUsersaleDetailActivity.this
							.findViewById(R.id.yf_project_ershoufang_detail_xiaoqu);
					xiaoqu.setText(StringUtils.isBlank(usersale.getXiaoqu()) ? "暂无数据"
							: usersale.getXiaoqu());

					description = (TextView) ProjectUsersaleDetailActivity.this
							.findViewById(R.id.yf_project_ershoufang_detail_describtion);
					// A blank or missing description shows "暂无数据".
					description
							.setText(Html
									.fromHtml(StringUtils.isBlank(usersale
											.getDescription()) ? "暂无数据"
											: usersale.getDescription()));

					contact = (TextView) ProjectUsersaleDetailActivity.this
							.findViewById(R.id.yf_project_ershoufang_detail_contact);
					contact.setText(StringUtils.isBlank(usersale.getContact()) ? "暂无数据"
							: usersale.getContact());

					mobile.setText(StringUtils.isBlank(usersale.getMobile()) ? "暂无数据"
							: usersale.getMobile());

					// Matches 11-digit numbers starting 13x, 15x (any digit but 4) or 18x, e.g.
					// "13812345678" matches and "17012345678" does not.
					String mobileStr = "^((13[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$";
					String userSaleMobile = usersale.getMobile();
					// An empty or non-matching number hides the blacklist row and shows the source
					// link instead, underlined and with web URLs made clickable.
					if (StringUtils.isEmpty(userSaleMobile)
							|| !Pattern.matches(mobileStr, userSaleMobile)) {
						blackLl.setVisibility(View.GONE);
						sourceLl.setVisibility(View.VISIBLE);
						Linkify.addLinks(source, Linkify.WEB_URLS);
						source.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
					}
					// 当手机号不为空时，才进行黑名单的初始化
					if (!StringUtils.isBlank(usersale.getMobile())) {
						// isBlacked() checks the local blacklist table and caches the answer in
						// the field that black() reads later.
						if (isBlacked()) {
							blackTv.setText("已加入黑名单");
							blackTv.setTextColor(blackTv.getResources()
									.getColor(R.color.red));
							blackIv.setBackgroundResource(R.drawable.yf_webhouse_black_true);
							blackRlIv.setVisibility(View.VISIBLE);
						} else {
							blackIv.setBackgroundResource(R.drawable.yf_webhouse_black_false);
						}
					}

					// Replaces the list that the item click handler indexes, so clicks always map
					// to the rows of the latest response.
					similerList = usersaleImpl.getUsersales();
					if (similerList.size() == 0) {
						similer_layout.setVisibility(View.GONE);
					} else {
						// The adapter is built once; its height is then fixed from its rows so the
						// ListView shows every row inside the enclosing ScrollView.
						if (adapter == null) {
							adapter = new ProjectUsersaleDetailSimilerAdapter(
									ProjectUsersaleDetailActivity.this,
									usersaleImpl.getUsersales());
							similerListV.setAdapter(adapter);
							Utility.setListViewHeightBasedOnChildren(similerListV);
						}
					}

					// Posted to run after the new content is laid out, so the scroll view starts
					// at the top instead of where the filled views left it.
					handler.post(new Runnable() {
						public void run() {
							detailSv.fullScroll(ScrollView.FOCUS_UP);
						}
					});

					// The add-to-library button is shown only when the server says this listing
					// has not yet been added.
					if (usersaleImpl.isAlreadyAddedMemberSale()) {
						addhouseRl.setVisibility(View.GONE);
					} else {
						addhouseRl.setVisibility(View.VISIBLE);
					}
				}
			}
		}.executeProxy();
	}

	/**
	 * Registers handlers on the views found by initView; source, previous and next are routed to
	 * onClick below.
	 */
	private void setListener() {

		similerListV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int location, long id) {
				// 打开相似房源详情
				Intent intent = new Intent(ProjectUsersaleDetailActivity.this,
						ProjectUsersaleDetailActivity.class);
				// Uses the listing id at the clicked row of similerList, which getData keeps in
				// step with the adapter's data.
				intent.putExtra("usersaleId", similerList.get(location).getId());
				// Marks the new screen as opened from a similar listing, so that screen finishes
				// itself when its own similar item is clicked.
				intent.putExtra("entryFlag",
						ProjectUsersaleDetailActivity.class.getSimpleName());
				startActivity(intent);
				// Only a detail screen that was itself opened from a similar item closes here, so
				// a chain of similar-listing clicks keeps one such screen on the stack instead of
				// piling them up.
				if (ProjectUsersaleDetailActivity.class.getSimpleName().equals(
						entryFlag)) {
					finish();
				}
			}
		});

		mobileIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 拨打电话
				CommonUtils.functionCallPhone(
						ProjectUsersaleDetailActivity.this, usersale.getMobile());
			}
		});
		messageIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 发送短信
				CommonUtils.functionSendMessage(
						ProjectUsersaleDetailActivity.this,
						usersale.getMobile(), null);
			}
		});

		// Sends an add-to-library request for the current listing while a progress dialog blocks
		// the screen.
		addhouseRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				PromptManager.showProgressDialog(ProjectUsersaleDetailActivity.this, "请稍后...");
				new MyHttpTask<Object>(ProjectUsersaleDetailActivity.this) {
					private UserSaleEngineImpl userSaleEngineImpl;

					@Override
					protected Object doInBackground(Object... objs) {
						userSaleEngineImpl = new UserSaleEngineImpl();
						Map<String, String> requestDataMap = new HashMap<String, String>();
						requestDataMap.put("userId", MainApplication.getInstance().getUserName());
						requestDataMap.put("userSaleId", usersale.getId());
						requestDataMap.put("device", "1");
						requestDataMap.put("version", CommonUtils.getAppVersion(ProjectUsersaleDetailActivity.this));

						userSaleEngineImpl.requestAddOwnerHouse(requestDataMap, ProjectUsersaleDetailActivity.this);
						return null;
					}

					@Override
					protected void onPostExecute(Object result) {
						PromptManager.closeProgressDialog();
						// An error code of 1 is success here; the dialog's confirm callback
						// reloads the page so getData can hide the button.
						if (userSaleEngineImpl.getErrorCode() == 1) {
							PromptManager.showErrorDialog(ProjectUsersaleDetailActivity.this, userSaleEngineImpl.getErrorMessage(), new ErrorDialog.OnClickConfirmCallBack() {
								@Override
								public void onClickCallBack() {
									getData();
								}
							}, true);
						} else {
							// On failure the server message is shown, or a generic retry text when
							// it is empty; this dialog has no callback.
							PromptManager.showErrorDialog(ProjectUsersaleDetailActivity.this, StringUtils.isEmpty(userSaleEngineImpl.getErrorMessage()) ? "加入房源库失败，请稍后重试" : userSaleEngineImpl.getErrorMessage(), false);
						}
					}

				}.executeProxy();
			}
		});

		source.setOnClickListener(this);
		yf_right_rl.setOnClickListener(this);
		yf_left_rl.setOnClickListener(this);

		// 未认证时提示用户先进行认证
		mobile.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only auth statuses 2, 3 and 4 skip the prompt; any other value, including the -1
				// default, offers certification.
				if(authStatusFlag != 2 && authStatusFlag != 3 && authStatusFlag != 4){
					customBaseDialog = new CustomBaseDialog(ProjectUsersaleDetailActivity.this);
					customBaseDialog.setTitle("安居通");
					customBaseDialog.setMessage("您还没有进行合作经纪人认证,请先进行认证.");
					customBaseDialog.setPositiveButton("立即认证", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							customBaseDialog.dismiss();
							Intent intent = new Intent(ProjectUsersaleDetailActivity.this, FreeCertifyActivity.class);
							// The certify screen's result comes back to onActivityResult, which
							// re-renders the mobile text on RESULT_FREECERTIFY_FLAG.
							startActivityForResult(intent, 0);
						}
					});
					customBaseDialog.setNegativeButton("稍后再说", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							customBaseDialog.dismiss();
						}
					});
					customBaseDialog.setCancelable(false);
					customBaseDialog.show();
				}
			}
		});
	}

	/**
	 * Opens a chat with the listing's owner: it fetches the owner's customer record by customerId,
	 * stores it as a local contact, and then starts the chat screen.
	 */
	protected void chatToYezhu() {

		// Needs a loaded listing with a non-empty customerId; otherwise only a toast is shown and
		// no request is made.
		if(usersale != null && !StringUtils.isEmpty(usersale.getCustomerId())){
			PromptManager.showProgressDialog(ProjectUsersaleDetailActivity.this, "正在获取业主信息，请稍后...");

			final String customerId = usersale.getCustomerId();
			new MyHttpTask<Object>(ProjectUsersaleDetailActivity.this) {


				private ChatToServerEngineImpl chatToServerEngineImpl;
				private Customer customer;
				private int errorCode;
				private String errorMessage;

				@Override
				protected Object doInBackground(Object... objs) {
					chatToServerEngineImpl = new ChatToServerEngineImpl();
					Map<String, String> requestDataMap = new HashMap<String, String>();
					requestDataMap.put("customerId", customerId);

					chatToServerEngineImpl.requestProprietorInfoByObjectId(requestDataMap, ProjectUsersaleDetailActivity.this);
					// The engine's results are copied into task fields while still on the
					// background thread, and onPostExecute reads only those copies.
					customer = chatToServerEngineImpl.getCustomer();
					errorCode = chatToServerEngineImpl.getErrorCode();
					errorMessage = chatToServerEngineImpl.getErrorMessage();

					return null;
				}

				@Override
				protected void onPostExecute(Object result) {

					ProprietorInfoDao proprietorDao = new ProprietorInfoDao(ProjectUsersaleDetailActivity.this);
					FriendInfo friendInfo = new FriendInfo();

					// An error code of 0 with a customer present counts as success here, unlike
					// getData, which expects 1.
					if(errorCode == 0 && customer != null){
						// Only the first openId is kept, and only when the list has at least one
						// entry.
						if (!customer.getOpenId().isEmpty()) {
							friendInfo.setOpenId(customer.getOpenId().get(0));
						}
						friendInfo.setUsername(customer.getEasemobId());
						friendInfo.setNick(customer.getNickName());
						friendInfo.setSourceHeadPic(customer.getHeadimgurl());
						// The contact is saved to the database and put into the application's
						// in-memory proprietor map keyed by the chat user id, so later chat
						// screens can find it.
						proprietorDao.saveContact(friendInfo);
						MainApplication.getInstance().getProprietorList().put(customer.getEasemobId(), friendInfo);
						proprietorDao.closeDB();
						PromptManager.closeProgressDialog();

						Intent intent = new Intent(ProjectUsersaleDetailActivity.this, ChatOfProprietorActivity.class);
						// chatType 1 and the chat user id tell ChatOfProprietorActivity which
						// conversation to open.
						intent.putExtra("chatType", 1);
						intent.putExtra("userId", customer.getEasemobId());
						startActivity(intent);

					} else {
						PromptManager.closeProgressDialog();
						PromptManager.showToast(ProjectUsersaleDetailActivity.this, "业主信息获取失败");
					}
				}
			}.execute();

		} else{
			PromptManager.showToast(this, "该业主信息不存在");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Switches on the result code first and the request code second; a login result with the
		// owner-message request starts the chat.
		switch (resultCode) {
		case RESULT_LOGINACTIVITY_FLAG: // 登录返回结果
			switch (requestCode) {
			case REQUEST_YEZHUMESSAGE_FLAG:

				chatToYezhu();

				super.onActivityResult(requestCode, resultCode, data);
				// Returns early so super.onActivityResult runs once on this path rather than
				// twice.
				return;

			default:
				super.onActivityResult(requestCode, resultCode, data);
				return;
			}
		case FreeCertifyActivity.RESULT_FREECERTIFY_FLAG:
			// Coming back from certification re-sets the mobile text from the loaded listing.
			mobile.setText(StringUtils.isBlank(usersale.getMobile()) ? "暂无数据" : usersale.getMobile());
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {

		// Handles the similar-list toggle, the source link and the previous/next arrows.
		switch (v.getId()) {
		case R.id.yf_project_ershoufang_detail_similer_layout:
			// 相似房源：当前可见则设置背景为向下箭头并隐藏，否则展开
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

		// 来源
		case R.id.yf_project_ershoufang_detail_source:
			// The listing's source URL opens in the in-app web view only when it is not blank.
			String detailUrl = usersale.getSource();

			if (!StringUtils.isBlank(detailUrl)) {
				Intent intent = new Intent(this, MyWebViewActivity.class);
				intent.putExtra("detailUrl", detailUrl);
				startActivity(intent);
			}
			break;

		// 上一页
		case R.id.yf_left_rl:
			Intent intent2 = new Intent(this,ProjectUsersaleDetailActivity.class);
			// Index 0 has no previous listing, so a toast is shown and nothing opens.
			if(position==0){
				PromptManager.showToast(this, "没有前一个了");
				break;
			}

			// Reads the neighbour from the fragment's list, e.g. position 3 opens item 2; the new
			// screen gets the new position, and this one finishes so paging keeps a single detail
			// screen.
			String usersaleId = UsersaleTabFragment.instance.getLists().get(position - 1).getId();

			intent2.putExtra("usersaleId", usersaleId);
			intent2.putExtra("position", position - 1);
			startActivity(intent2);
			finish();
			break;

		// 下一页
		case R.id.yf_right_rl:
			Intent intent = new Intent(this,ProjectUsersaleDetailActivity.class);
			Integer size = UsersaleTabFragment.instance.getLists().size();
			// With a 20-item list, position 19 is the last item, so the next page is fetched
			// instead of indexing past the end.
			if(size-1 == position){
				//当list集合的数据用完的时候，请求网络获取list数据，是否网络数据为空，如果不为空，则将数据存入list集合，然后启动跳转
				getListsData();
				break;
			}

			// Otherwise the next item is already loaded, e.g. position 5 opens item 6.
			String usersaleId1 = UsersaleTabFragment.instance.getLists().get(position + 1).getId();

			intent.putExtra("usersaleId", usersaleId1);
			intent.putExtra("position", position + 1);
			startActivity(intent);
			finish();
			break;


		default:
			break;
		}

	}

	//当list集合的数据用完的时候，请求网络获取list数据，是否网络数据为空，如果不为空，则将数据存入list集合，然后启动跳转
	private void getListsData() {
		this.showLoadingView();
		new MyHttpTask<Object>(this) {
			@Override
	        protected Object doInBackground(Object... args) {

				Map<String, String> requestDataMap1 = new HashMap<String, String>();
				requestDataMap1.put("userId", userId);
				requestDataMap1.put("city", UsersaleTabFragment.instance.getCity());
				requestDataMap1.put("district", UsersaleTabFragment.instance.getDistrict());//区域
				requestDataMap1.put("hotArea", UsersaleTabFragment.instance.getHotArea());  //商圈
				requestDataMap1.put("from", UsersaleTabFragment.instance.getFrom());
				// Price and square bounds are each multiplied by 10 before sending, e.g. minimum 5
				// and maximum 20 become "50-200".
				requestDataMap1.put("Price", UsersaleTabFragment.instance.getMinPrice() * 10 + "-"
						+ UsersaleTabFragment.instance.getMaxPrice() * 10);//总价
				requestDataMap1.put("rooms",UsersaleTabFragment.instance.getHuxing()+"");//户型
				requestDataMap1.put("Square", UsersaleTabFragment.instance.getMinSquare() * 10 + "-"
						+UsersaleTabFragment.instance. getMaxSquare() * 10);//面积
				requestDataMap1.put("keyword", UsersaleTabFragment.instance.getKeyword());
				requestDataMap1.put("pageNo", Integer.toString(UsersaleTabFragment.instance.getPageNo()));
				requestDataMap1.put("perPageCount",UsersaleTabFragment.instance.getPerPageCount());
				requestDataMap1.put("lastTime", UsersaleTabFragment.instance.getLastTime());  //处理时间戳
				usersaleImpl.search(requestDataMap1, ProjectUsersaleDetailActivity.this);
				return null;
	        }
			@Override
	        protected void onPostExecute(Object result) {
				closeLoadingView();
				// This search counts 0 as success, while getData expects 1 from the same engine.
				if (usersaleImpl.getErrorCode() != 0) {
					PromptManager.showToast(ProjectUsersaleDetailActivity.this, usersaleImpl.getErrorMessage() == null ? "无网络"
							: usersaleImpl.getErrorMessage());
				} else {
					// A null or empty page means nothing was appended, so position + 1 would not
					// exist; only a toast is shown.
					if (usersaleImpl.getUsersales() == null || (usersaleImpl.getUsersales()).size() == 0) {
						PromptManager.showToast(ProjectUsersaleDetailActivity.this,"没有更多房源信息了");
					} else {
						for (UserSale usale : usersaleImpl.getUsersales()) {
							// Appended at the end so existing indices, including this screen's
							// position, stay valid.
							UsersaleTabFragment.instance.getLists().addLast(usale);
						}
						//让页码+1，然后存放数据进集合
						UsersaleTabFragment.instance.setPageNo(UsersaleTabFragment.instance.getPageNo() + 1);
						//跟新下次请求用的时间戳
						UsersaleTabFragment.instance.setLastTime(usersaleImpl.getLastTime());
						// The fragment's adapter is refreshed so its visible list shows the
						// appended rows.
						UsersaleTabFragment.getAdapter().notifyDataSetChanged();
						Intent intent2 = new Intent(ProjectUsersaleDetailActivity.this,ProjectUsersaleDetailActivity.class);
						// At least one item was appended, so index position + 1 now exists.
						String usersaleId = UsersaleTabFragment.instance.getLists().get(position + 1).getId();
						intent2.putExtra("usersaleId", usersaleId);
						intent2.putExtra("position", position + 1);
						startActivity(intent2);
						finish();
					}
				}
	        }
		}.executeProxy();
	}
	public void share(View v) {

		// Does nothing until getData has loaded the listing; the listing goes along as a fastjson
		// string with a share URL that ends in its id.
		if (usersale != null) {
			Intent intent = new Intent(this, ShareBottomActivity.class);
			intent.putExtra("shareUrl", "http://m.sharehost.example/server/html/usersale/detail?usersaleId=" + usersale.getId());
			intent.putExtra("usersale", JSONObject.toJSONString(usersale));
			startActivity(intent);
		}
	}

	public void collection(View v) {
		// Anonymous users are sent to login with REQUEST_PROJECTUSERSALE_FLAG instead of saving.
		if (GlobalParameters.IS_LOGIN) {

			doCollect();
		} else {
			PromptManager.showToast(this, "请先登录，再收藏");
			Intent intent = new Intent(this, LoginActivity.class);
			startActivityForResult(intent, REQUEST_PROJECTUSERSALE_FLAG);
		}

	}

	public void doCollect() {

		// The user name is read again because it may have changed since onCreate, for example
		// after logging in.
		userId = MainApplication.getInstance().getUserName();
		// isCollected decides the direction: an uncollected listing is saved, a collected one is
		// deleted.
		if (!isCollected) {
			PromptManager.showProgressDialog(this, "正在收藏。。。");
			new FavoriteSave(userId, usersaleId, Favorite.TARGET_USERSALE, usersale.getTitle(), this).executeProxy();

		} else {
			PromptManager.showProgressDialog(this, "取消收藏。。。");
			new FavoriteDelete(userId, usersaleId, Favorite.TARGET_USERSALE, this).executeProxy();
		}

	}

	public void back(View v) {

		backMode();
	}

	@Override
	public void onBackPressed() {

		backMode();
	}

	/**
	 * Finishes this screen; when MainActivity is not running it is started first, so going back
	 * lands on the main screen rather than leaving the app.
	 */
	private void backMode() {

		// 判断返回还是跳回首页
		Intent intent = new Intent(this, MainActivity.class);

		// 判断actitivy是否启动
		if (CommonUtils.isActivityRunning(this,
				"cn.gardalio.yofangmobile.activity.MainActivity")) {
			finish();
		} else {
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Hides any earlier error before showing the spinner, so the two views never show at once.
	 */
	public void showLoadingView() {

		error_view.setVisibility(View.GONE);
		loading_view.setVisibility(View.VISIBLE);

		Animation operatingAnim = AnimationUtils.loadAnimation(this,
				R.anim.rotate_center);
		LinearInterpolator lin = new LinearInterpolator();
		// A linear interpolator gives the rotation a constant speed with no easing at the ends.
		operatingAnim.setInterpolator(lin);
		if (operatingAnim != null) {
			loading_img.startAnimation(operatingAnim);
		}
	}

	/**
	 * Stops the spinner's animation before hiding it.
	 */
	public void closeLoadingView() {

		loading_img.clearAnimation();
		loading_view.setVisibility(View.GONE);
	}

	/**
	 * Closes the loading view first so only the error message is shown.
	 */
	public void showErrorView(String errorWold) {

		closeLoadingView();
		error_view.setVisibility(View.VISIBLE);
		error_tip_word.setText(errorWold);
	}

	/**
	 * Refreshes the cached isBlacked field from the local table by phone number and returns it.
	 */
	private boolean isBlacked() {
		isBlacked = this.blackDao.isExist(usersale.getMobile());
		return this.isBlacked;
	}

	/**
	 * 
	 * 添加/删除黑名单
	 * 
	 * @param v
	 */
	public void black(View v) {

		// 没有通过认证审核，提示用户进行身份审核
		if (authStatusFlag != 2 && authStatusFlag != 3 && authStatusFlag != 4) {
			// Uncertified users get the same certification prompt as the mobile click, and no
			// blacklist request is sent.
			customBaseDialog = new CustomBaseDialog(ProjectUsersaleDetailActivity.this);
			customBaseDialog.setTitle("安居通");
			customBaseDialog.setMessage("您还没有进行合作经纪人认证,请先进行认证.");
			customBaseDialog.setPositiveButton("立即认证",
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							customBaseDialog.dismiss();
							Intent intent = new Intent(
									ProjectUsersaleDetailActivity.this,
									FreeCertifyActivity.class);
							startActivityForResult(intent, 0);
						}
					});
			customBaseDialog.setNegativeButton("稍后再说",
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							customBaseDialog.dismiss();
						}
					});
			customBaseDialog.setCancelable(false);
			customBaseDialog.show();

		} else {
			// Blacklisting needs a phone number; with none, only a toast is shown.
			if (!StringUtils.isEmpty(usersale.getMobile())) {
				// 判断是否加入黑名单
				if (isBlacked) {
					// Already blacklisted, so this branch asks the server to remove the number.
					PromptManager.showProgressDialog(ProjectUsersaleDetailActivity.this, "请稍后...");
					new MyHttpTask<Object>(this) {
						private BlackListEngineImpl blackListEngineImpl;

						@Override
						protected Object doInBackground(Object... objs) {
							blackListEngineImpl = new BlackListEngineImpl();
							Map<String, String> requestDataMap = new HashMap<String, String>();
							requestDataMap.put("userId", MainApplication.getInstance().getUserName());
							requestDataMap.put("mobile", usersale.getMobile());
							requestDataMap.put("device", "1");
							requestDataMap.put("version", CommonUtils.getAppVersion(ProjectUsersaleDetailActivity.this));

							blackListEngineImpl.requestDeleteBlackByPhone(requestDataMap, ProjectUsersaleDetailActivity.this);
							return null;
						}

						@Override
						protected void onPostExecute(Object result) {
							PromptManager.closeProgressDialog();
							// On error code 1 the number is also removed from the local table as a
							// batch of one, and the row returns to its plain look.
							if (blackListEngineImpl.getErrorCode() == 1) {
								ArrayList<String> tempBlacks = new ArrayList<String>();
								tempBlacks.add(usersale.getMobile());
								blackDao.deleteBlackListBatch(tempBlacks);

								isBlacked = false;
								blackTv.setText("拉黑");
								blackTv.setTextColor(blackTv.getResources().getColor(R.color.yf_gray_content_bg));
								blackIv.setBackgroundResource(R.drawable.yf_webhouse_black_false);
								blackRlIv.setVisibility(View.GONE);

								//根据页面不同刷新不同页面
								if(listFlag == 2){
									UsersaleTabFragment.getAdapter().notifyDataSetChanged();
								}

							} else {
								PromptManager.showToast(ProjectUsersaleDetailActivity.this, StringUtils.isEmpty(blackListEngineImpl.getErrorMessage()) ? "黑名单操作失败,请检查网络后重试." : blackListEngineImpl.getErrorMessage());
							}
						}
					}.executeProxy();
				} else {
					// Not blacklisted yet, so this branch asks the server to add the number.
					PromptManager.showProgressDialog(ProjectUsersaleDetailActivity.this, "请稍后...");
					new MyHttpTask<Object>(this) {
						private BlackListEngineImpl blackListEngineImpl;

						@Override
						protected Object doInBackground(Object... objs) {
							blackListEngineImpl = new BlackListEngineImpl();
							Map<String, String> requestDataMap = new HashMap<String, String>();
							requestDataMap.put("userId", MainApplication.getInstance().getUserName());
							requestDataMap.put("mobile", usersale.getMobile());
							requestDataMap.put("device", "1");
							requestDataMap.put("version",CommonUtils.getAppVersion(ProjectUsersaleDetailActivity.this));

							blackListEngineImpl.requestAddBlack(requestDataMap,ProjectUsersaleDetailActivity.this);
							return null;
						}

						@Override
						protected void onPostExecute(Object result) {
							PromptManager.closeProgressDialog();
							// Error codes 1 and 50001 are both handled as success, and the number
							// is then written to the local table too.
							if (blackListEngineImpl.getErrorCode() == 1 || blackListEngineImpl.getErrorCode() == 50001) {
								// 成功时加入到本地数据库中
								blackDao.saveBlackListInfo(usersale.getMobile());

								isBlacked = true;
								blackTv.setText("已加入黑名单");
								blackTv.setTextColor(blackTv.getResources().getColor(R.color.red));
								blackIv.setBackgroundResource(R.drawable.yf_webhouse_black_true);
								blackRlIv.setVisibility(View.VISIBLE);

								//根据页面不同刷新不同页面
								if(listFlag == 2){
									UsersaleTabFragment.getAdapter().notifyDataSetChanged();
								}

							} else {
								PromptManager.showToast(ProjectUsersaleDetailActivity.this, StringUtils.isEmpty(blackListEngineImpl.getErrorMessage()) ? "黑名单操作失败,请检查网络后重试." : blackListEngineImpl.getErrorMessage());
							}
						}
					}.executeProxy();
				}
			} else {
				PromptManager.showToast(
						ProjectUsersaleDetailActivity.this, "无法操作黑名单");
			}
		}

	}

	/**
	 * Inner task, so it reads and writes the activity's isCollected and favorite button directly;
	 * it deletes one favorite by user, target type and target id.
	 */
	public class FavoriteDelete extends MyHttpTask<Object> {

		private String userId;
		private int target;
		private String targetId;
		private Context context;
		FavoriteEngineImpl fe = new FavoriteEngineImpl();

		public FavoriteDelete(String userId, String targetId, int target,
				Context context) {
			super(context);
			this.userId = userId;
			this.target = target;
			this.targetId = targetId;
			this.context = context;
		}

		@Override
		protected synchronized Object doInBackground(Object... args) {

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
			// An error code of 0 means success, after which the button and isCollected are cleared
			// together.
			if (fe.getErrorCode() == 0) {
				isCollected = false;
				yf_collection_btn.setSelected(false);
			} else {
				PromptManager.showErrorDialog(ProjectUsersaleDetailActivity.this, fe.getErrorMessage(), false);
			}

			super.onPostExecute(result);
		}

	}

	/**
	 * Inner task that saves one favorite, with the listing title, and updates the activity's
	 * collected state on success.
	 */
	public class FavoriteSave extends MyHttpTask<Object> {

		private String userId;
		private int target;
		private String targetId;
		private Context context;
		private String title;
		FavoriteEngineImpl fe = new FavoriteEngineImpl();

		public FavoriteSave(String userId, String targetId, int target,
				String title, Context context) {
			super(context);
			this.userId = userId;
			this.targetId = targetId;
			this.target = target;
			this.title = title;
			this.context = context;
		}

		@Override
		protected synchronized Object doInBackground(Object... args) {

			HashMap<String, String> requestData = new HashMap<String, String>();

			requestData.put("userId", userId);
			requestData.put("targetId", targetId);
			requestData.put("target", String.valueOf(target));
			// The title passed in, taken from the loaded listing, is sent with the save request.
			requestData.put("title", title);

			fe.save(requestData, context);
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {

			PromptManager.closeProgressDialog();
			// An error code of 0 means success; any other code shows the server message in a
			// dialog with no callback.
			if (fe.getErrorCode() == 0) {
				String projectJson = new Gson().toJson(usersale);
				CollectInfo info = new CollectInfo();
				info.setAttributes(projectJson);
				info.setTarget(CollectInfo.USERSALE);
				info.setTargetId(usersaleId);
				yf_collection_btn.setSelected(true);
				isCollected = true;
			} else {
				PromptManager.showErrorDialog(
						ProjectUsersaleDetailActivity.this, fe.getErrorMessage(),
						false);
			}

			super.onPostExecute(result);
		}

	}

	/**
	 * Each finish path removes this screen from the application's activity registry, pairing with
	 * addActivity in onCreate.
	 */
	@Override
	public void finish() {
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}
}
