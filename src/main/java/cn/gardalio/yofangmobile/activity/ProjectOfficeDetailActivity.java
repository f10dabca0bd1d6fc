/*
 * Shows the details of one office listing and lets the user act on it: call or text the contact,
 * open its source page, share it, mark it as a favourite, blacklist its number, and step to the
 * previous or next listing. onCreate reads the intent extras and preferences, initView binds the
 * views, getData loads the listing on a background thread, and setListener attaches the handlers.
 * officeImpl is shared by the detail load and the next-page load, and each leaves its results
 * there for its own onPostExecute to read. The office field stays null until a load succeeds, and
 * most handlers check it before acting. The arrows and paging read and extend the list owned by
 * OfficeTabFragment.instance, indexed by the position extra.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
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

import cn.gardalio.server.model.Favorite;
import cn.gardalio.server.model.Office;
import cn.gardalio.yofangmobile.GlobalParameters;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.activity.fragment.OfficeTabFragment;
import cn.gardalio.yofangmobile.adapter.ProjectOfficeDetailSimilarAdapter;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.db.dao.BlackListDao;
import cn.gardalio.yofangmobile.dialog.CustomBaseDialog;
import cn.gardalio.yofangmobile.domain.CollectInfo;
import cn.gardalio.yofangmobile.engine.BlackListEngineImpl;
import cn.gardalio.yofangmobile.engine.FavoriteEngineImpl;
import cn.gardalio.yofangmobile.engine.OfficeEngineImpl;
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

/**
 * Acts as the click listener for the source link and the two arrows. The detail text views are
 * looked up only after a successful load, so they stay null before that.
 */
public class ProjectOfficeDetailActivity extends Activity implements OnClickListener {

	private LinearLayout sourceLl;

	private TextView source;
	/**
	 * Local store of blacklisted numbers. isBlacked() reads it during load, and the blacklist
	 * tasks write to it only after the server call succeeds.
	 */
	private BlackListDao blackDao;

	private LinearLayout huxing;
	private LinearLayout housetype;

	private ScrollView detailSv;

	// 相似写字楼Adapter
	private ProjectOfficeDetailSimilarAdapter adapter;

	// 相似住宅列表
	private List<Office> similerList = new ArrayList<Office>();

	private ImageView loading_img;
	// 标题
	private TextView title;
	private TextView fetchDate;
	private TextView price;
	private TextView square;
	private TextView louceng;
	private TextView decoration;
	private TextView hotArea;
	private TextView xiaoqu;
	protected TextView description;
	protected TextView contact;
	protected TextView mobile;
	private TextView blackTv;
	private ImageView blackIv;
	private ImageView blackRlIv;

	// 相似住宅列表
	private ListView similerListV;

	// 电话
	private RelativeLayout mobileIv;
	// 信息
	private RelativeLayout messageIv;

	// 相似住宅开关
	private RelativeLayout similer_layout;

	private ImageView similer_triangle_img;

	private LinearLayout yf_loading;

	private TextView error_tip_word;

	private LinearLayout error_tip;

	/**
	 * Reused for every detail request, so getData clears it before putting userId and officeId.
	 */
	private Map<String, String> requestDataMap = new HashMap<String, String>();

	/**
	 * Opened in onCreate. Its authStatus entry, which defaults to -1, gates the blacklist action
	 * and the dialog shown when the mobile number is tapped.
	 */
	private SharedPreferences sp;

	// 用户ID
	private String userId;

	// 房源Id
	private String officeId;
	// 认证状态
	private int authStatusFlag;


	private String activityFlag;

	protected CustomBaseDialog customBaseDialog;
	// JSON解析数据
	private Office office;


	// 数据访问接口
	private OfficeEngineImpl officeImpl = new OfficeEngineImpl();

	/**
	 * Request code used when collection sends a user who is not logged in to LoginActivity.
	 */
	protected static final int REQUEST_PROJECTOFFICE_FLAG = 100;

	// 相似住宅开关
	private boolean similerFlag = false;

	/**
	 * The LIST_FLAG extra, or -1 if absent. When it is 2, a blacklist change also notifies the
	 * OfficeTabFragment adapter.
	 */
	private int listFlag;
	/**
	 * Mirrors the selected state of yf_collection_btn. It is set from the detail response and
	 * flipped only when a save or delete task succeeds. doCollect reads it to choose which task to
	 * run.
	 */
	private boolean isCollected = false;
	private ImageView yf_collection_btn;
	/**
	 * Index of this listing in OfficeTabFragment's list, used by the arrows. It is -100 when the
	 * intent has no position extra, as for launches from the similar list, and initView then hides
	 * both arrows.
	 */
	private int position;
	private RelativeLayout yf_right_rl;
	private RelativeLayout yf_left_rl;
	/**
	 * Cached blacklist state. isBlacked() refreshes it from the local store during load, but only
	 * when the listing has a mobile number. black() toggles from this cached value.
	 */
	private boolean isBlacked = false;
	private TextView address;

	public static ProjectOfficeDetailActivity activity = null;

	public ProjectOfficeDetailActivity getActivity() {
		return ProjectOfficeDetailActivity.activity;
	}

	/**
	 * Order matters here. Extras and preferences are read first. initView then binds the views
	 * that getData's loading overlay and setListener's handlers need. Only after that is the
	 * request started and the listeners attached.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_project_ershoufang_detail);

		MainApplication.getInstance().addActivity(this);
		sp = this.getSharedPreferences("yf_userinfo_preferences", MODE_PRIVATE);
		authStatusFlag = sp.getInt("authStatus", -1);
		blackDao = new BlackListDao(this);
		officeId = getIntent().getStringExtra("officeId");
		userId = MainApplication.getInstance().getUserName();
		listFlag = getIntent().getIntExtra("LIST_FLAG", -1);
		position = getIntent().getIntExtra("position", -100);
		activityFlag = getIntent().getStringExtra("activityFlag");
		initView();
		getData();
		setListener();

	}

	/**
	 * Binds the views that must exist before data arrives. mobile is bound here, not in getData,
	 * because setListener attaches its click handler before the load finishes.
	 */
	private void initView() {

		detailSv = (ScrollView) findViewById(R.id.yf_ershoufang_detail_sv);

		// 文字
		TextView name = (TextView) findViewById(R.id.yf_project_ershoufang_detail_name);
		name.setText("写字楼详情");

		// 相似住宅
		similerListV = (ListView) findViewById(R.id.yf_project_ershoufang_detail_similerListV);

		// 电话
		mobileIv = (RelativeLayout) findViewById(R.id.yf_ershoufang_mobile);

		// 短信
		messageIv = (RelativeLayout) findViewById(R.id.yf_ershoufang_message);

		blackLl = (LinearLayout) findViewById(R.id.yf_black_ll);
		blackTv = (TextView) findViewById(R.id.yf_webhouse_black_tv);
		blackIv = (ImageView) findViewById(R.id.yf_webhouse_black_img);
		blackRlIv = (ImageView) findViewById(R.id.yf_black_rl_iv);

		sourceLl = (LinearLayout) findViewById(R.id.yf_project_ershoufang_detail_source_ll);
		source = (TextView) findViewById(R.id.yf_project_ershoufang_detail_source);

		yf_collection_btn = (ImageView) findViewById(R.id.yf_collection_btn);

		similer_layout = (RelativeLayout) findViewById(R.id.yf_project_ershoufang_detail_similer_layout);
		similer_triangle_img = (ImageView) findViewById(R.id.similer_triangle_img);
		error_tip = (LinearLayout) findViewById(R.id.error_tip);
		error_tip_word = (TextView) findViewById(R.id.error_tip_word);
		yf_loading = (LinearLayout) findViewById(R.id.yf_loading);
		loading_img = (ImageView) findViewById(R.id.loading_img);
		yf_right_rl = (RelativeLayout)findViewById(R.id.yf_right_rl);
		yf_left_rl = (RelativeLayout)findViewById(R.id.yf_left_rl);
		// Without a position there is no index into the tab list, so previous/next navigation
		// cannot work and both arrows are made invisible.
		if (-100 == position) {
			yf_right_rl.setVisibility(View.INVISIBLE);
			yf_left_rl.setVisibility(View.INVISIBLE);
		}
		mobile = (TextView) findViewById(R.id.yf_project_ershoufang_detail_mobile);
	}

	/**
	 * Shows the spinner, then asks officeImpl on a background thread for the listing, its
	 * favourite flag and similar listings. onPostExecute reads all three back from the same
	 * officeImpl.
	 */
	private void getData() {
		showLoadingView();
		new MyHttpTask<Object>(this) {

			@Override
			protected Object doInBackground(Object... params) {
				// 清空查询条件
				requestDataMap.clear();
				requestDataMap.put("userId", userId);
				requestDataMap.put("officeId", officeId);
				// Returns nothing; the outcome, including the error code and message, is left in
				// officeImpl for onPostExecute.
				officeImpl.searchInfo(requestDataMap, ProjectOfficeDetailActivity.this);
				return null;

			}

			@Override
			protected void onPostExecute(Object result) {
				// A non-zero error code shows the error panel with the server message, or a
				// default text when the message is null. A success without an office shows a
				// different message. Only the last branch assigns office, so after a failed load
				// the call, message, share, favourite and blacklist actions do nothing.
				if (officeImpl.getErrorCode() != 0) {
					showErrorView(officeImpl.getErrorMessage() == null ? "未查询到数据" : officeImpl.getErrorMessage());
				} else if (officeImpl.getOffice() == null) {
					showErrorView("未查询到相关数据");
				} else {
					// 关闭等待界面
					closeLoadingView();
					office = officeImpl.getOffice();
					if (officeImpl.isFavorite()) {
						yf_collection_btn.setSelected(true);
						isCollected = true;
					} else {
						yf_collection_btn.setSelected(false);
						isCollected = false;
					}
					title = (TextView) findViewById(R.id.yf_project_ershoufang_detail_title);
					title.setText(StringUtils.isBlank(office.getTitle()) ? "暂无数据" : office.getTitle());
					// 更新日期
					fetchDate = (TextView) findViewById(R.id.yf_project_ershoufang_detail_fetchDate);
					fetchDate.setText(DateUtil.since(new Date(office.getFetchDate())));
					// 价格
					price = (TextView) findViewById(R.id.yf_project_ershoufang_detail_price);
					// The price is cut to an int before display. NaN shows the no-data text. 0.7
					// truncates to 0 and shows the negotiable text. A rental of 3500.9 shows 3500
					// with the per-month suffix. A sale of 120.0 shows 120 with the sale suffix.
					if (office.getPrice().isNaN()) {
						price.setText("暂无数据");
					} else if ((int) office.getPrice().doubleValue() == 0) {
						price.setText("面议");
					} else if (!office.isSale()) {
						price.setText(((int) office.getPrice().doubleValue()) + "元/月");
					} else {
						price.setText(((int) office.getPrice().doubleValue()) + "万元");
					}
					// 面积
					square = (TextView) findViewById(R.id.yf_project_ershoufang_detail_square);
					square.setText(StringUtils.isBlank(office.getSquare()) ? "暂无数据" : office.getSquare() + "㎡");
					// 户型格局
					huxing = (LinearLayout) findViewById(R.id.yf_project_ershoufang_detail_layout_huxing);
					// The layout row and the house-type row below are hidden for every office
					// listing.
					huxing.setVisibility(View.GONE);
					// 楼层
					louceng = (TextView) findViewById(R.id.yf_project_ershoufang_detail_louceng);
					louceng.setText(StringUtils.isBlank(office.getLouceng()) ? "暂无数据" : office.getLouceng());

					// 装修
					decoration = (TextView) findViewById(R.id.yf_project_ershoufang_detail_decoration);
					// Decoration goes through Html.fromHtml, so any markup in it is rendered. A
					// null value skips the call and leaves the layout's default text.
					if (office.getDecoration() != null) {
						decoration.setText(Html.fromHtml(StringUtils.isBlank(office.getDecoration()) ? "暂无数据" : office.getDecoration()));
					}
					// 房屋状况
					housetype = (LinearLayout) findViewById(R.id.yf_project_ershoufang_detail_layout_housetype);
					housetype.setVisibility(View.GONE);

					hotArea = (TextView) findViewById(R.id.yf_project_ershoufang_detail_hotArea);
					// Joins the district and hot area with a dash, so district A and hot area B
					// give A-B. With a blank district only the hot area is used. If both are
					// empty, the unknown text is shown.
					String quyu = StringUtils.defaultString(office.getDistrict());
					quyu = quyu + (StringUtils.isBlank(quyu) ? StringUtils.defaultString(office.getHotArea()) : "-" + office.getHotArea());
					if (StringUtils.isBlank(quyu)) {
						quyu = "未知";
					}
					hotArea.setText(StringUtils.isBlank(quyu) ? "暂无数据" : quyu);

					// 地址
					address = (TextView) findViewById(R.id.yf_project_ershoufang_detail_address);
					address.setText(StringUtils.isBlank(office.getAddress()) ? "暂无数据" : office.getAddress());
					// 楼盘
					xiaoqu = (TextView) findViewById(R.id.yf_project_ershoufang_detail_xiaoqu);
					xiaoqu.setText(StringUtils.isBlank(office.getXiaoqu()) ? "暂无数据" : office.getXiaoqu());

					// 描述
					description = (TextView) findViewById(R.id.yf_project_ershoufang_detail_describtion);
					description.setText(StringUtils.isBlank(office.getDescription()) ? "暂无数据" : office.getDescription());

					// 经纪人姓名
					contact = (TextView) findViewById(R.id.yf_project_ershoufang_detail_contact);
					contact.setText(StringUtils.isBlank(office.getContact()) ? "暂无数据" : office.getContact());

					// 电话
					mobile.setText(StringUtils.isBlank(office.getMobile()) ? "暂无数据" : office.getMobile());

					// 电话正则
					String telRegex = "^((13[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$";
					String mobile = office.getMobile();
					// A missing or non-matching number hides the blacklist row and shows the
					// source row instead. Web addresses in the source text are linkified and it is
					// underlined.
					if (StringUtils.isEmpty(mobile) || !Pattern.matches(telRegex, mobile)) {
						blackLl.setVisibility(View.GONE);
						sourceLl.setVisibility(View.VISIBLE);
						Linkify.addLinks(source, Linkify.WEB_URLS);
						source.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
					}
					// 黑名单状态
					if (!StringUtils.isBlank(office.getMobile())) {
						if (isBlacked()) {
							blackTv.setText("已加入黑名单");
							blackTv.setTextColor(blackTv.getResources().getColor(R.color.red));
							blackIv.setBackgroundResource(R.drawable.yf_webhouse_black_true);
							blackRlIv.setVisibility(View.VISIBLE);
						} else {
							blackIv.setBackgroundResource(R.drawable.yf_webhouse_black_false);
						}
					}

					// 相似住宅
					similerList = officeImpl.getOffices();
					if (similerList.size() == 0) {
						similer_layout.setVisibility(View.GONE);
					} else {
						if (null == adapter) {
							adapter = new ProjectOfficeDetailSimilarAdapter(ProjectOfficeDetailActivity.this, officeImpl.getOffices());
							similerListV.setAdapter(adapter);
							Utility.setListViewHeightBasedOnChildren(similerListV);
						}
					}

				}
			}
		}.executeProxy();
	}

	private LinearLayout blackLl;

	/**
	 * 设置点击事件监听
	 */
	private void setListener() {
		// A similar listing is opened with only officeId, so the new screen gets position -100 and
		// shows no arrows. This screen finishes so the new detail replaces it.
		similerListV.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent(ProjectOfficeDetailActivity.this, ProjectOfficeDetailActivity.class);
				i.putExtra("officeId", similerList.get(position).getId());
				// 调转到详情
				startActivity(i);
				finish();
			}
		});
		// The call action, like the message action below, acts only once a listing has loaded, and
		// uses its mobile number.
		mobileIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 拨打电话
				if (office != null) {
					CommonUtils.functionCallPhone(ProjectOfficeDetailActivity.this, office.getMobile());
				}
			}
		});
		messageIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 发送短信
				if (office != null) {
					CommonUtils.functionSendMessage(ProjectOfficeDetailActivity.this, office.getMobile(), null);
				}
			}
		});
		// 原文连接
		source.setOnClickListener(this);

		// 下一条
		yf_right_rl.setOnClickListener(this);
		yf_left_rl.setOnClickListener(this);

		// With auth status 2, 3 or 4 a tap has no effect here. Any other status, including the
		// default -1, opens a dialog that cannot be cancelled and offers FreeCertifyActivity.
		mobile.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				if (authStatusFlag == 2 || authStatusFlag == 3 || authStatusFlag == 4) {
				} else {
					customBaseDialog = new CustomBaseDialog(ProjectOfficeDetailActivity.this);
					customBaseDialog.setTitle("有房宝");
					customBaseDialog.setMessage("您还没有进行合作经纪人认证,请先进行认证.");
					customBaseDialog.setPositiveButton("立即认证", new OnClickListener() {
						@Override
						public void onClick(View view) {
							customBaseDialog.dismiss();
							Intent intent = new Intent(ProjectOfficeDetailActivity.this, FreeCertifyActivity.class);
							// Started with request code 0. onActivityResult reacts to
							// FreeCertifyActivity's result code by setting the mobile text again.
							startActivityForResult(intent, 0);
						}
					});
					customBaseDialog.setNegativeButton("稍后再说", new OnClickListener() {
						@Override
						public void onClick(View view) {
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
	 * Dispatches on view id for the views that setListener registered with this activity: the
	 * source link and the two arrows.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.yf_project_ershoufang_detail_similer_layout:
			if (similerFlag) {
				// 箭头显示
				similer_triangle_img.setVisibility(View.VISIBLE);
				similerListV.setVisibility(View.GONE);
				similerFlag = false;
			} else {
				// 箭头显示
				similer_triangle_img.setVisibility(View.GONE);
				similerListV.setVisibility(View.VISIBLE);
				similerFlag = true;
			}
			break;
		case R.id.yf_project_ershoufang_detail_source:
			// The source URL opens in MyWebViewActivity only when the listing has loaded and its
			// source is non-blank.
			String detailUrl = office == null ? null : office.getSource();
			if (!StringUtils.isBlank(detailUrl)) {
				Intent intent = new Intent(this, MyWebViewActivity.class);
				intent.putExtra("detailUrl", detailUrl);
				startActivity(intent);
			}
			break;
		case R.id.yf_left_rl:
			Intent intent = new Intent(this, ProjectOfficeDetailActivity.class);
				// At index 0 there is no previous entry, so only a toast is shown. Otherwise the
				// previous entry of the shared tab list is opened with position - 1, and this
				// screen finishes.
				if (position == 0) {
					PromptManager.showToast(this, "没有前一个了");
				}else{
					String next1 = OfficeTabFragment.instance.getLists().get(position-1).getId();
					intent.putExtra("officeId", next1);
					intent.putExtra("position", position-1);
					// 调转详情
					startActivity(intent);
					finish();
				}
			
			break;
		case R.id.yf_right_rl:
			Intent intent1 = new Intent(this, ProjectOfficeDetailActivity.class);
			// With 20 loaded entries and position 19, size - 1 equals position, so the next page
			// is fetched before moving on. Otherwise the entry at position + 1 is opened directly.
			Integer size = OfficeTabFragment.instance.getLists().size();
			if (size-1 == position) {
				// 获取下一页数据
				getListsData();
			} else {
				String next = OfficeTabFragment.instance.getLists().get(position + 1).getId();
				intent1.putExtra("officeId", next);
				intent1.putExtra("position", position + 1);
				// 调转详情
				startActivity(intent1);
				finish();
			}
			break;
		}
	}

	/**
	 * Repeats the tab fragment's current search with its filters, page number and lastTime, so the
	 * fetched page continues the list being browsed. It goes through officeImpl, the same engine
	 * getData uses.
	 */
	private void getListsData() {
		showLoadingView();
		new MyHttpTask<Object>(this) {

			@Override
			protected Object doInBackground(Object... params) {

				Map<String, String> requestDataMap = new HashMap<String, String>();
				requestDataMap.put("userId", userId);
				requestDataMap.put("city", OfficeTabFragment.instance.getCity());
				requestDataMap.put("district", OfficeTabFragment.instance.getDistrict());
				requestDataMap.put("hotArea", OfficeTabFragment.instance.getHotArea());
				requestDataMap.put("from", OfficeTabFragment.instance.getFrom());
				requestDataMap.put("sale", OfficeTabFragment.instance.getSale());
				// Price is sent only when sale is non-empty. Boolean.valueOf yields true only for
				// "true", ignoring case. Sale bounds are multiplied by 10, so 5 and 20 become 50
				// and 200, joined as low-high. Any other text uses the rental bounds multiplied by
				// 500, so 2 and 6 become 1000 and 3000.
				if (StringUtils.isNotEmpty(OfficeTabFragment.instance.getSale())) {
					if (Boolean.valueOf(OfficeTabFragment.instance.getSale())) {
						requestDataMap.put("price", new StringBuilder(String.valueOf(OfficeTabFragment.instance.getMinPrice() * 10)).append("-").append(OfficeTabFragment.instance.getMaxPrice() * 10).toString());
					} else {
						requestDataMap.put("price", new StringBuilder(String.valueOf(OfficeTabFragment.instance.getMinPrice1() * 500)).append("-").append(OfficeTabFragment.instance.getMaxPrice1() * 500).toString());
					}
				}

				// Area bounds are also multiplied by 10 and joined low-high, so 3 and 15 become 30
				// and 150.
				requestDataMap.put("square", new StringBuilder(String.valueOf(OfficeTabFragment.instance.getMinSquare() * 10)).append("-").append(OfficeTabFragment.instance.getMaxSquare() * 10).toString());
				requestDataMap.put("keyword", OfficeTabFragment.instance.getKeyword());
				requestDataMap.put("pageNo", Integer.toString(OfficeTabFragment.instance.getPageNo()));
				requestDataMap.put("perPageCount", OfficeTabFragment.instance.getPerPageCount());

				requestDataMap.put("lastTime", OfficeTabFragment.instance.getLastTime());

				officeImpl.search(requestDataMap, ProjectOfficeDetailActivity.this);
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				closeLoadingView();
				// An error or an empty page only shows a toast and leaves the user on this
				// listing. On success the page is appended to the shared list, pageNo and lastTime
				// advance, and the tab adapter is notified. The first new entry, at position + 1,
				// is then opened.
				if (officeImpl.getErrorCode() != 0) {
					PromptManager.showToast(ProjectOfficeDetailActivity.this, officeImpl.getErrorMessage() == null ? "无网络" : officeImpl.getErrorMessage());
				} else if (officeImpl.getOffices().size() == 0) {
					PromptManager.showToast(ProjectOfficeDetailActivity.this, "没有更多房源信息了");
				} else {

					for (Office off : officeImpl.getOffices()) {
						OfficeTabFragment.instance.getLists().addLast(off);
					}
					OfficeTabFragment.instance.setPageNo(OfficeTabFragment.instance.getPageNo() + 1);
					OfficeTabFragment.instance.setLastTime(officeImpl.getLastTime());
					OfficeTabFragment.getAdapter().notifyDataSetChanged();
					Intent intent = new Intent(ProjectOfficeDetailActivity.this, ProjectOfficeDetailActivity.class);
					String next = OfficeTabFragment.instance.getLists().get(position + 1).getId();
					intent.putExtra("officeId", next);
					intent.putExtra("position", position + 1);
					// 调转详情
					startActivity(intent);
					finish();

				}
			}

		}.executeProxy();
	}

	// 打开分享页面 ShareBottomActivity
	public void share(View view) {
		// Works only after load. The listing is serialised with fastjson and passed along with a
		// share URL built from its id.
		if (office != null) {
			Intent intent = new Intent(ProjectOfficeDetailActivity.this, ShareBottomActivity.class);
			String shareUrl = "http://m.house.example/server/html/office/detail?officeId=" + office.getId();
			intent.putExtra("shareUrl", shareUrl);
			intent.putExtra("office", JSONObject.toJSONString(office));
			startActivity(intent);

		}
	}

	/**
	 * GlobalParameters.IS_LOGIN decides the path. Without a login a toast is shown and
	 * LoginActivity is started for a result.
	 */
	public void collection(View view) {
		if (GlobalParameters.IS_LOGIN) {
			// 已登录
			doCollect();
		} else {
			// 未登录，去登录。
			PromptManager.showToast(ProjectOfficeDetailActivity.this, "请先登录，再收藏");
			Intent intent = new Intent(ProjectOfficeDetailActivity.this, LoginActivity.class);
			startActivityForResult(intent, REQUEST_PROJECTOFFICE_FLAG);
		}
	}

	/**
	 * Switches on resultCode alone, so any activity that returns
	 * FreeCertifyActivity.RESULT_FREECERTIFY_FLAG refreshes the mobile text from the loaded
	 * listing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case FreeCertifyActivity.RESULT_FREECERTIFY_FLAG:
			mobile.setText(StringUtils.isBlank(office.getMobile()) ? "暂无数据" : office.getMobile());
			break;
		default:
			break;
		}
	}

	/**
	 * Does nothing before load. isCollected picks save or delete. Each shows a progress dialog
	 * that the task's onPostExecute closes. Both tasks send the officeId from the intent.
	 */
	public void doCollect() {
		if (office == null) {
			return;
		}
		if (!isCollected) {
			PromptManager.showProgressDialog(ProjectOfficeDetailActivity.this, "正在收藏。。。");
			new FavoriteSave(userId, officeId, Favorite.TARGET_OFFICE, office.getTitle(), this).executeProxy();
		} else {
			PromptManager.showProgressDialog(ProjectOfficeDetailActivity.this, "取消收藏。。。");
			new FavoriteDelete(userId, officeId, Favorite.TARGET_OFFICE, this).executeProxy();
		}
	}

	public void back(View view) {
		backMode();
	}

	@Override
	public void onBackPressed() {
		backMode();
	}

	/**
	 * If MainActivity is still running, this screen just finishes and returns to it. Otherwise
	 * MainActivity is started first, so the user lands there.
	 */
	private void backMode() {
		Intent i = new Intent(ProjectOfficeDetailActivity.this, MainActivity.class);
		if (CommonUtils.isActivityRunning(
				this, "cn.gardalio.yofangmobile.activity.MainActivity") ) {
			finish();
		}else{
			startActivity(i);
			finish();
		}
	}

	/**
	 * 显示等待界面
	 */
	public void showLoadingView() {
		error_tip.setVisibility(View.GONE);
		yf_loading.setVisibility(View.VISIBLE);

		Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_center);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		if (operatingAnim != null) {
			loading_img.startAnimation(operatingAnim);
		}
	}

	/**
	 * 关闭等待界面
	 */
	public void closeLoadingView() {
		loading_img.clearAnimation();
		yf_loading.setVisibility(View.GONE);

	}

	/**
	 * 显示错误界面
	 * 
	 * @param errorWold
	 *            : 错误信息
	 */
	public void showErrorView(String errorWold) {
		this.closeLoadingView();
		error_tip.setVisibility(View.VISIBLE);
		error_tip_word.setText(errorWold);
	}

	/**
	 * Queries the local store by the listing's mobile number and caches the answer in the field.
	 * It needs office to be loaded.
	 */
	private boolean isBlacked() {
		isBlacked = blackDao.isExist(office.getMobile());
		return isBlacked;
	}

	/**
	 * Uses the same auth-status gate as the mobile tap, and the loaded listing must have a mobile
	 * number. The cached isBlacked picks removal or addition. Each calls the server in the
	 * background and updates blackDao and the UI only on success.
	 */
	public void black(View view) {
		if (authStatusFlag == 2 || authStatusFlag == 3 || authStatusFlag == 4) {
			if (office != null && !StringUtils.isEmpty(office.getMobile())) {
				if (isBlacked) {
					PromptManager.showProgressDialog(this, "请稍后...");
					new MyHttpTask<Object>(this) {

						private BlackListEngineImpl blackListEngineImpl;

						@Override
						protected Object doInBackground(Object... objs) {
							blackListEngineImpl = new BlackListEngineImpl();

							Map<String, String> requestDataMap = new HashMap<String, String>();
							requestDataMap.put("userId", MainApplication.getInstance().getUserName());
							requestDataMap.put("mobile", office.getMobile());
							requestDataMap.put("device", "1");
							requestDataMap.put("version", CommonUtils.getAppVersion(ProjectOfficeDetailActivity.this));

							// 移除黑名单接口
							blackListEngineImpl.requestDeleteBlackByPhone(requestDataMap, ProjectOfficeDetailActivity.this);
							return null;
						}

						@Override
						protected void onPostExecute(Object result) {
							PromptManager.closeProgressDialog();
							// Removal counts as successful only for error code 1. The favourite
							// tasks treat 0 as success instead.
							if (blackListEngineImpl.getErrorCode() == 1) {
								// 移除黑名单，本地数据库同步
								ArrayList<String> tempBlacks = new ArrayList<String>();
								tempBlacks.add(office.getMobile());
								blackDao.deleteBlackListBatch(tempBlacks);
								isBlacked = false;

								blackTv.setText("拉黑");
								blackTv.setTextColor(blackTv.getResources().getColor(R.color.yf_gray_content_bg));
								blackIv.setBackgroundResource(R.drawable.yf_webhouse_black_false);
								blackRlIv.setVisibility(View.GONE);
								// When the screen was opened with LIST_FLAG 2, the tab list
								// adapter is notified so its rows redraw.
								if (listFlag == 2) {
									// 刷新列表
									OfficeTabFragment.getAdapter().notifyDataSetChanged();
								}
							} else {
								PromptManager.showToast(ProjectOfficeDetailActivity.this, StringUtils.isEmpty(blackListEngineImpl.getErrorMessage()) ? "黑名单操作失败,请检查网络后重试." : blackListEngineImpl.getErrorMessage());
							}

						}

					}.executeProxy();
				} else {
					PromptManager.showProgressDialog(this, "请稍后...");
					new MyHttpTask<Object>(this) {

						private BlackListEngineImpl blackListEngineImpl;

						@Override
						protected Object doInBackground(Object... objs) {
							blackListEngineImpl = new BlackListEngineImpl();
							Map<String, String> requestDataMap = new HashMap<String, String>();
							requestDataMap.put("userId", MainApplication.getInstance().getUserName());
							requestDataMap.put("mobile", office.getMobile());
							requestDataMap.put("device", "1");
							requestDataMap.put("version", CommonUtils.getAppVersion(ProjectOfficeDetailActivity.this));

							// 添加黑名单接口
							blackListEngineImpl.requestAddBlack(requestDataMap, ProjectOfficeDetailActivity.this);
							return null;
						}

						@Override
						protected void onPostExecute(Object result) {
							PromptManager.closeProgressDialog();
							// Adding treats error code 1 or 50001 as success, and in both cases
							// the number is saved locally.
							if (blackListEngineImpl.getErrorCode() == 1 || blackListEngineImpl.getErrorCode() == 50001) {
								blackDao.saveBlackListInfo(office.getMobile());
								isBlacked = true;
								blackTv.setText("已加入黑名单");
								blackTv.setTextColor(blackTv.getResources().getColor(R.color.red));
								blackIv.setBackgroundResource(R.drawable.yf_webhouse_black_true);
								blackRlIv.setVisibility(View.VISIBLE);
								if (listFlag == 2) {
									// 刷新列表
									OfficeTabFragment.getAdapter().notifyDataSetChanged();
								}

							} else {
								PromptManager.showToast(ProjectOfficeDetailActivity.this, StringUtils.isEmpty(blackListEngineImpl.getErrorMessage()) ? "黑名单操作失败,请检查网络后重试." : blackListEngineImpl.getErrorMessage());
							}

						}

					}.executeProxy();

				}
			} else {
				PromptManager.showToast(ProjectOfficeDetailActivity.this, "无法操作黑名单");
			}

		} else {
			customBaseDialog = new CustomBaseDialog(this);
			customBaseDialog.setTitle("有房宝");
			customBaseDialog.setMessage("您还没有进行合作经纪人认证,请先进行认证.");
			customBaseDialog.setPositiveButton("立即认证", new OnClickListener() {
				@Override
				public void onClick(View view) {
					customBaseDialog.dismiss();
					Intent intent = new Intent(ProjectOfficeDetailActivity.this, FreeCertifyActivity.class);
					startActivityForResult(intent, 0);
				}
			});
			customBaseDialog.setNegativeButton("稍后再说", new OnClickListener() {
				@Override
				public void onClick(View view) {
					customBaseDialog.dismiss();
				}
			});
			customBaseDialog.setCancelable(false);
			customBaseDialog.show();

		}

	}

	/**
	 * All the navigation paths in this class end here. The screen is removed from
	 * MainApplication's activity list before finishing.
	 */
	@Override
	public void finish() {
		// 把当前活动finsh掉 并移除list里面的activity对象
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}

	/**
	 * 
	 * <p type="private">
	 * 异步请求-保存收藏类
	 * </p>
	 *
	 */
	public class FavoriteSave extends MyHttpTask<Object> {

		/**
		 * Each task has its own engine. onPostExecute reads its error code after doInBackground
		 * has called save.
		 */
		FavoriteEngineImpl fe = new FavoriteEngineImpl();

		private String userId;
		private String targetId;
		private String title;
		private int target;
		private Context context;

		/**
		 * <p type="public">
		 * 构造函数
		 * </p>
		 * 
		 * @param userId
		 *            用户名称
		 * @param targetId
		 *            房源ID/ 业务Id
		 * @param target
		 *            业务类型
		 * @param title
		 *            基本信息
		 * @param context
		 */
		public FavoriteSave(String userId, String targetId, int target, String title, Context context) {
			super(context);
			this.userId = userId;
			this.targetId = targetId;
			this.target = target;
			this.title = title;
			this.context = context;

		}

		/**
		 * Sends userId, targetId, the numeric target type and the title. The outcome stays in fe.
		 */
		@Override
		protected synchronized Object doInBackground(Object... params) {
			HashMap<String, String> requestData = new HashMap<String, String>();
			requestData.put("userId", userId);
			requestData.put("targetId", targetId);
			requestData.put("target", String.valueOf(target));
			requestData.put("title", title);
			fe.save(requestData, context);
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			PromptManager.closeProgressDialog();
			// Error code 0 means the listing was saved. The button is selected and isCollected is
			// set, so the next tap deletes. On failure the state is unchanged and the server
			// message is shown.
			if (fe.getErrorCode() == 0) {
				Gson gson = new Gson();
				String projectJson = gson.toJson(office);

				CollectInfo info = new CollectInfo();
				info.setAttributes(projectJson);
				info.setTarget(CollectInfo.OFFICE);
				info.setTargetId(officeId);
				yf_collection_btn.setSelected(true);
				isCollected = true;

			} else {
				PromptManager.showErrorDialog(ProjectOfficeDetailActivity.this, fe.getErrorMessage(), false);
			}

			super.onPostExecute(result);
		}
	}

	/**
	 * 
	 * <p type="private">
	 * 异步请求-删除收藏
	 * </p>
	 *
	 */
	public class FavoriteDelete extends MyHttpTask<Object> {

		/**
		 * Each delete task also has its own engine, which onPostExecute reads after delete runs.
		 */
		FavoriteEngineImpl fe = new FavoriteEngineImpl();

		private String userId;
		private String targetId;
		private int target;
		private Context context;

		/**
		 * <p type="public">
		 * 构造函数
		 * </p>
		 * 
		 * @param userId
		 *            用户名称
		 * @param targetId
		 *            房源ID/ 业务Id
		 * @param target
		 *            业务类型
		 * @param context
		 */
		public FavoriteDelete(String userId, String targetId, int target, Context context) {
			super(context);
			this.userId = userId;
			this.target = target;
			this.targetId = targetId;
			this.context = context;

		}

		/**
		 * Sends the same fields as FavoriteSave, minus the title.
		 */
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
			// On success isCollected is cleared, so the next tap saves again. On failure the state
			// is unchanged and the server message is shown in an error dialog.
			if (fe.getErrorCode() == 0) {
				isCollected = false;
				yf_collection_btn.setSelected(false);
			} else {
				PromptManager.showErrorDialog(ProjectOfficeDetailActivity.this, fe.getErrorMessage(), false);
			}

			super.onPostExecute(result);
		}
	}
}
