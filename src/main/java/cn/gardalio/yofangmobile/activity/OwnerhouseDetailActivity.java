/*
 * Shows the detail page for one owner-listed house and lets the signed-in agent act on it.
 * onCreate reads the house id from the Intent and the agent's auth status from preferences, binds
 * the views, starts getData and then attaches the listeners. getData runs a background MyHttpTask;
 * its onPostExecute fills the fields, picks which status banners and action bars are visible, and
 * builds the combined image list for the pager adapter. The click handlers accept or refuse the
 * commission, add the house to the listing library, ask for deal confirmation, book a viewing or
 * open a chat. A successful write either reloads through getData or starts another activity and
 * finishes.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gardalio.server.model.Commissioned;
import cn.gardalio.server.model.Customer;
import cn.gardalio.server.model.MemberSale;
import cn.gardalio.server.model.OwnerHouse;
import cn.gardalio.yofangmobile.GlobalParameters;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.db.dao.ProprietorInfoDao;
import cn.gardalio.yofangmobile.dialog.CustomBaseDialog;
import cn.gardalio.yofangmobile.dialog.ErrorDialog;
import cn.gardalio.yofangmobile.dialog.OwnerhouseConfirmDialog;
import cn.gardalio.yofangmobile.domain.FriendInfo;
import cn.gardalio.yofangmobile.engine.ChatToServerEngineImpl;
import cn.gardalio.yofangmobile.engine.OwnerhPushHistoryEngineImpl;
import cn.gardalio.yofangmobile.engine.OwnerhouseEngineImpl;
import cn.gardalio.yofangmobile.utils.AsyncImageLruCacheLoader;
import cn.gardalio.yofangmobile.utils.CommonUtils;
import cn.gardalio.yofangmobile.utils.DateUtil;
import cn.gardalio.yofangmobile.utils.ImageUtils;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.utils.PromptManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Keeps the last-loaded house, its commission record and the image lists in fields, so the
 * listeners, dialogs and getters all read the result of the most recent getData call.
 */
public class OwnerhouseDetailActivity extends Activity {

	/** 登录返回 */
	protected static final int RESULT_LOGINACTIVITY_FLAG = 200;
	/** 登录请求 */
	protected static final int REQUEST_YEZHUMESSAGE_FLAG = 201;
	/**
	 * onActivityResult compares the result code of a returning activity to
	 * RESULT_LOGINACTIVITY_FLAG, and the contact button starts the login screen with
	 * REQUEST_YEZHUMESSAGE_FLAG as its request code.
	 */
	private TextView statusTv, xiaoquTv, dataTv, priceTv, huxingTv, squareTv,
			chaoxiangTv, loucengTv, yearsTv, addressTv, looktimeTv,
			lookdataTv, biaotiTv, nameTv, yongjinTv, dashangTv, useTv,
			imgCurrentTv, imgTotalTv, error_tip_word, framTv;
	private LinearLayout looktimeLl, acceptLl, acceptAgainLl, refuseLl,
			contactLl, jiaruLl, appointLl, fromYezhuLl, fromJingjirenLl,
			yihulveFlagLl, yf_loading, error_tip, applicaitonLl, bottomLl,
			dealLl;
	private RelativeLayout imagesRl;
	private OwnerHouseImagesViewPagerAdapter mAdapter;

	private ImageView loading_img, renzhengIv, dealImg, dealApplyImg;
	/**
	 * Maps the day numbers in the house's lookDate array to weekday labels. Both 0 and 7 map to
	 * Sunday, so either numbering of Sunday gives the same text. For example, lookDate {1, 3, 7}
	 * is shown as the Monday, Wednesday and Sunday labels, each followed by three spaces.
	 */
	public static Map<Integer, String> weekList = new HashMap<Integer, String>();
	static {
		weekList.put(1, "星期一");
		weekList.put(2, "星期二");
		weekList.put(3, "星期三");
		weekList.put(4, "星期四");
		weekList.put(5, "星期五");
		weekList.put(6, "星期六");
		weekList.put(0, "星期日");
		weekList.put(7, "星期日");

	}
	private LinearLayout dashangLl;
	private String id, userId;
	/**
	 * use holds the house type code from the last load. authStatusFlag is read once in onCreate,
	 * is -1 when the preference is missing, and only the values 2, 3 and 4 open the appointment
	 * screen.
	 */
	private int use, authStatusFlag;
	private ViewPager imagesVp;
	private OwnerhouseConfirmDialog dialog;
	private SharedPreferences sp;
	/**
	 * Replaced on every load. When it is null, the accept and refuse buttons do nothing and the
	 * agent-pushed banner is shown.
	 */
	private Commissioned commissioned;

	/**
	 * Returns the static instance, which is the most recently created activity of this class and
	 * not necessarily the receiver.
	 */
	public OwnerhouseDetailActivity getActivity() {
		return instance;
	}

	// 地址字段
	private TextView hotAreaTv;

	/**
	 * getData clears this map and refills it before each search. The confirm-apply task puts its
	 * keys into the same map without clearing it, so any keys left from the last load are sent
	 * along too.
	 */
	private Map<String, String> requestDataMap = new HashMap<String, String>();

	/**
	 * One engine object is reused by every getData call. searchInfo fills it in the background,
	 * and onPostExecute reads its getters afterwards.
	 */
	private OwnerhPushHistoryEngineImpl own = new OwnerhPushHistoryEngineImpl();

	public static OwnerhouseDetailActivity instance;

	private OwnerHouse ownhouse;

	/**
	 * Set from the server on each load. A true value hides the add-to-library button.
	 */
	private boolean alreadyAddHouseFlag = false;

	private Handler handler = new Handler();
	/**
	 * The combined imageList holds the main images first, then the room images, then the outdoor
	 * images. These counts mark the borders between the groups. For example, with 3 main, 2 room
	 * and 1 outdoor image, the room images are at indexes 3 and 4 and the outdoor image is at
	 * index 5.
	 */
	protected int ImagesSize = 0;// 图片数量
	private LinearLayout applyLl;
	/**
	 * Holds only the main image list of the house. toShowPic checks this list, not the combined
	 * one, before opening the viewer.
	 */
	private List<Map<String, String>> images;
	protected int roomImagesSize = 0;// 室内图数量
	protected int outDoorImagesSize = 0;// 室外图数量

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Published before the layout is set, so getActivity and other holders of the static field
		// see this activity from creation on.
		OwnerhouseDetailActivity.instance = this;
		setContentView(R.layout.yf_ownerhouse_detail_activity);

		// Registered with the application here and removed again in the overridden finish.
		MainApplication.getInstance().addActivity(this);

		sp = getSharedPreferences("yf_userinfo_preferences",
				Context.MODE_PRIVATE);

		authStatusFlag = sp.getInt("authStatus", -1);

		// Used as ownerHouseId both by the search request and by the deal-confirm request.
		id = getIntent().getStringExtra("id");
		// 获取用户Id
		userId = MainApplication.getInstance().getUserName();

		// The order matters: getData and setListener both use views that initView looks up first.
		initView();

		getData();

		setListener();

	}

	private void initView() {
		biaotiTv = (TextView) findViewById(R.id.yf_project_ershoufang_detail_name);
		biaotiTv.setText("我的委托详情");

		dataTv = (TextView) findViewById(R.id.yf_ownerhouse_detail_fetchDate);
		xiaoquTv = (TextView) findViewById(R.id.yf_ownerhouse_detail_xiaoqu);
		priceTv = (TextView) findViewById(R.id.yf_ownerhouse_detail_price);
		huxingTv = (TextView) findViewById(R.id.yf_ownerhouse_detail_textview_huxing);
		squareTv = (TextView) findViewById(R.id.yf_ownerhouse_detail_square);
		chaoxiangTv = (TextView) findViewById(R.id.yf_ownerhouse_detail_chaoxiang);
		loucengTv = (TextView) findViewById(R.id.yf_ownerhouse_detail_louceng);
		yearsTv = (TextView) findViewById(R.id.yf_ownerhouse_detail_years);
		addressTv = (TextView) findViewById(R.id.yf_ownerhouse_detail_address);
		looktimeTv = (TextView) findViewById(R.id.yf_ownerhouse_detail_looktime);
		lookdataTv = (TextView) findViewById(R.id.yf_ownerhouse_detail_lookdata);

		looktimeLl = (LinearLayout) findViewById(R.id.yf_ownerhouse_detail_looktime_ll);
		fromJingjirenLl = (LinearLayout) findViewById(R.id.yf_ershoufang_option_normal_ll);// 我已委托经纪人
		fromYezhuLl = (LinearLayout) findViewById(R.id.yf_ershoufang_option_normal2_ll);// 业主已委托，待您同意
		yihulveFlagLl = (LinearLayout) findViewById(R.id.yf_ershoufang_option_normal3_ll);// 您已拒绝
		acceptLl = (LinearLayout) findViewById(R.id.yf_guesthouses_accept_ll);// 接受委托
		acceptAgainLl = (LinearLayout) findViewById(R.id.yf_guesthouses_accept_again_ll);// 重新接受委托
		refuseLl = (LinearLayout) findViewById(R.id.yf_guesthouses_refuse_ll);// 拒绝接受委托
		contactLl = (LinearLayout) findViewById(R.id.yf_myhousing_contact);// 联系业主
		appointLl = (LinearLayout) findViewById(R.id.yf_myhousing_appoint);// 预约看房
		jiaruLl = (LinearLayout) findViewById(R.id.yf_myhousing_jiaru);// 加入房源库
		imagesRl = (RelativeLayout) findViewById(R.id.yf_ownerhouse_detail_images_rl);
		imagesVp = (ViewPager) findViewById(R.id.yf_project_dianshang_viewpage);
		imgCurrentTv = (TextView) findViewById(R.id.yf_project_dianshang_detail_img_current);
		imgTotalTv = (TextView) findViewById(R.id.yf_project_dianshang_detail_img_total);
		error_tip = (LinearLayout) findViewById(R.id.error_tip);
		error_tip_word = (TextView) findViewById(R.id.error_tip_word);
		yf_loading = (LinearLayout) findViewById(R.id.yf_loading);
		loading_img = (ImageView) findViewById(R.id.loading_img);

		nameTv = (TextView) findViewById(R.id.yf_ownerhouse_detail_name);
		yongjinTv = (TextView) findViewById(R.id.yf_ownerhouse_detail_yongjin);

		dashangTv = (TextView) findViewById(R.id.yf_ownerhouse_detail_textview_dashang);

		useTv = (TextView) findViewById(R.id.yf_ownerhouse_detail_use);
		dashangLl = (LinearLayout) findViewById(R.id.yf_ownerhouse_dashang_ll);
		framTv = (TextView) findViewById(R.id.yf_frame_tv);// 成交状态
		dealImg = (ImageView) findViewById(R.id.yf_guesthouse_img);// 成交图片
		// 接单中 ，请用户确认 显示图片
		dealLl = (LinearLayout) findViewById(R.id.yf_ownerhouse_deal_ll);
		dealApplyImg = (ImageView) findViewById(R.id.yf_deal_apply_img);
		bottomLl = (LinearLayout) findViewById(R.id.yf_bottom_ll);
		applicaitonLl = (LinearLayout) findViewById(R.id.yf_myhousing_application);

		renzhengIv = (ImageView) findViewById(R.id.yf_ownerhosue_renzheng_status);
		statusTv = (TextView) findViewById(R.id.yf_guesthouse_status_tv);

	}

	private List<Map<String, String>> imageList;

	/**
	 * Shows the spinner, then loads the house on a background thread and renders it on the UI
	 * thread. imageList is replaced with a new list on every call, so a reload after adding or
	 * confirming does not append the same images twice. A new adapter is built from the fresh
	 * list.
	 */
	private void getData() {

		showLoadingView();

		imageList = new ArrayList<Map<String, String>>();
		new MyHttpTask<Object>(this) {

			private int dealStatus;

			@Override
			protected Object doInBackground(Object... params) {

				// The map is shared with other requests, so stale keys are removed before the
				// search parameters are added.
				requestDataMap.clear();

				requestDataMap.put("ownerHouseId", id);
				// 传userId
				requestDataMap.put("userId", MainApplication.getInstance()
						.getUserName());
				// The call blocks on the background thread. Its results are stored in the engine
				// and are read in onPostExecute, which is why null is returned.
				own.searchInfo(requestDataMap, OwnerhouseDetailActivity.this);

				return null;
			}

			@Override
			protected void onPostExecute(Object result) {

				// An error code of 1 means success. Any other code shows the engine's message. A
				// success with no house shows a no-data message instead of the content.
				if (own.getErrorCode() != 1) {
					showErrorView(own.getErrorMessage());
				} else if (own.getOwnerHouse() == null) {
					showErrorView("未查到相关数据");
				} else {

					closeLoadingView();

					ownhouse = own.getOwnerHouse();

					xiaoquTv.setText(ownhouse.getXiaoqu());

					// Shows the refresh time as a relative age computed by DateUtil.since from the
					// epoch-millisecond value.
					dataTv.setText(DateUtil.since(new Date(ownhouse
							.getRefreshDateLong())));

					// The cast drops the fraction. A price of 123.8 is shown as 123 followed by
					// the ten-thousand unit.
					priceTv.setText((int) ownhouse.getPrice() + "万");

					huxingTv.setText(ownhouse.getRooms() + "室"
							+ ownhouse.getLobby() + "厅" + ownhouse.getToilet()
							+ "卫");

					squareTv.setText((int) ownhouse.getSquare() + "㎡");

					chaoxiangTv
							.setText(StringUtils
									.isEmpty(ownhouse.getChaoxiang()) ? "暂无"
									: ownhouse.getChaoxiang());

					loucengTv.setText(ownhouse.getLoucen() + "/"
							+ ownhouse.getTotalLoucen());

					addressTv.setText(ownhouse.getDistrict() + "-"
							+ ownhouse.getHotArea() + "-"
							+ ownhouse.getXiaoqu());

					nameTv.setText(StringUtils.isEmpty(ownhouse.getContact()) ? "暂无数据"
							: ownhouse.getContact());

					// With a lookDate array, the weekday labels and the hour range both appear.
					// Without it, the hour range is written into the date text view and the
					// separate time row is hidden. Start 9 and end 18 give 9:00--18:00.
					int[] lookDate = ownhouse.getLookDate();

					String weekStr = "";
					if (lookDate != null) {
						for (int i : lookDate) {
							weekStr += weekList.get(i) + "   ";
						}
						lookdataTv.setText(weekStr);

						looktimeTv.setText(ownhouse.getLookTimeStart() + ":00--"
								+ ownhouse.getLookTimeEnd() + ":00");
					} else {
						lookdataTv.setText(ownhouse.getLookTimeStart()
								+ ":00--" + ownhouse.getLookTimeEnd() + ":00");

						looktimeLl.setVisibility(View.GONE);
					}

					yongjinTv.setText((int) ownhouse.getCommission() + "元");

					// The check is made after truncating to int, so an additional commission of
					// 0.5 is treated as zero and its row stays hidden.
					if ((int) ownhouse.getAdditionalCommission() == 0) {

						dashangLl.setVisibility(View.GONE);

					} else {
						dashangLl.setVisibility(View.VISIBLE);

						dashangTv
								.setText((int) ownhouse
										.getAdditionalCommission() + "元");
					}

					use = ownhouse.getHouseType();

					// Codes 1 to 4 get residence, shop, office and villa labels. Any other code
					// leaves the text view as it was.
					switch (use) {
					case 1:
						useTv.setText("住宅");
						break;
					case 2:
						useTv.setText("商铺");
						break;
					case 3:
						useTv.setText("写字楼");
						break;
					case 4:
						useTv.setText("别墅");
						break;

					}

					commissioned = own.getCommissioned();

					// Exactly one of the three banners ends up visible. A null commission record
					// and any agree status other than 0 or 2 both show the commissioned-to-agent
					// banner. Status 0 shows the waiting-for-your-consent banner, and status 2
					// shows the refused banner.
					if (commissioned == null) {
						// 经纪人主动推送到我的委托数据
						fromYezhuLl.setVisibility(View.GONE);
						fromJingjirenLl.setVisibility(View.VISIBLE);
						yihulveFlagLl.setVisibility(View.GONE);
					} else {

						// 0:待同意,1:委托中,2:已拒绝
						if (commissioned.getUserAgreeStatus() == 0) {
							// 业主委托 待您同意
							fromYezhuLl.setVisibility(View.VISIBLE);
							fromJingjirenLl.setVisibility(View.GONE);
							yihulveFlagLl.setVisibility(View.GONE);
						} else if (commissioned.getUserAgreeStatus() == 2) {
							// 您已拒绝
							fromYezhuLl.setVisibility(View.GONE);
							fromJingjirenLl.setVisibility(View.GONE);
							yihulveFlagLl.setVisibility(View.VISIBLE);
						} else {
							// 我委托经纪人
							fromYezhuLl.setVisibility(View.GONE);
							fromJingjirenLl.setVisibility(View.VISIBLE);
							yihulveFlagLl.setVisibility(View.GONE);
						}

					}
					// 是否已加入房源库 true 已加入库
					alreadyAddHouseFlag = own.isAlreadyAddHouse();

					// The button is only ever hidden here, never shown again, so after a
					// successful add the reload leaves it hidden.
					if (alreadyAddHouseFlag) {
						jiaruLl.setVisibility(View.GONE);
					}

					dealStatus = ownhouse.getDealStatus();
					// Deal status 2 hides the whole bottom action bar.
					if (dealStatus == 2) {
						// 如果是已售处理 在我的委托出隐藏

						bottomLl.setVisibility(View.GONE);
					}
					// 显示另外的标签
					if (own.getCenterDealStatusString() != null) {
						dealLl.setVisibility(View.VISIBLE);// 接单中...
						framTv.setText(own.getCenterDealStatusString());
						framTv.setRotation(15);
					}

					if (own.getDealStatusString() == null) {
						statusTv.setVisibility(View.GONE);
					} else {
						statusTv.setText(own.getDealStatusString());
					}

					// 接单中 并且 不存在 确认信息
					if (own.getDealConfirm() == null
							&& ownhouse.getBothDealStatus() == 1) {
						// 显示确认发送
						applicaitonLl.setVisibility(View.VISIBLE);
					} else {
						applicaitonLl.setVisibility(View.GONE);
					}

					// The groups are appended in a fixed order: main, then room, then outdoor. The
					// size fields record each group's length, and a null group counts as 0.
					if ((ownhouse.getImages() != null && ownhouse.getImages().size() != 0)
							|| (ownhouse.getRoomImages() != null && ownhouse.getRoomImages().size() != 0)
							|| (ownhouse.getOutDoorImages() != null && ownhouse.getOutDoorImages().size() != 0)) {
						if (ownhouse.getImages() != null) {
							imageList.addAll(ownhouse.getImages());

							ImagesSize = ownhouse.getImages().size();
						} else {
							ImagesSize = 0;
						}

						if (ownhouse.getRoomImages() != null) {
							imageList.addAll(ownhouse.getRoomImages());
							roomImagesSize = ownhouse.getRoomImages().size();
						} else {
							roomImagesSize = 0;
						}
						if (ownhouse.getOutDoorImages() != null) {
							imageList.addAll(ownhouse.getOutDoorImages());
							outDoorImagesSize = ownhouse.getOutDoorImages()
									.size();
						} else {
							outDoorImagesSize = 0;
						}

						System.out.println("图片总数 :=========" + imageList.size());
					}

					images = ownhouse.getImages();
					// With images, the counter starts at 1 of N and the pager shows page 0.
					// Without images, the counter reads 0 of 0 and the pager shows a default
					// background.
					if (imageList != null && imageList.size() != 0) {

						imagesRl.setVisibility(View.VISIBLE);
						imgTotalTv.setText("/" + imageList.size());
						imgCurrentTv.setText("1");

						mAdapter = new OwnerHouseImagesViewPagerAdapter(
								OwnerhouseDetailActivity.this, handler, imageList);
						imagesVp.setAdapter(mAdapter);
						imagesVp.setCurrentItem(0);
					} else {

						imagesRl.setVisibility(View.VISIBLE);
						imgTotalTv.setText("/0");
						imgCurrentTv.setText("0");

						imagesVp.setBackgroundResource(R.drawable.yf_default_detail_img);
					}

				}

				super.onPostExecute(result);
			}
		}.executeProxy();
	}

	private void setListener() {

		// The pager reports 0-based positions, so position 0 is shown as 1 to match the counter
		// set in getData.
		imagesVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

				imgCurrentTv.setText((position + 1) + "");

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		// Accept and accept-again both send status "1" and refuse sends "2", using the codes 0
		// waiting, 1 commissioned and 2 refused. A click while the commission record is null sends
		// nothing.
		acceptLl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (commissioned != null) {
					// 同意委托
					updateCommissionedStatus("1");
				}

			}
		});
		acceptAgainLl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (commissioned != null) {
					// 同意委托
					updateCommissionedStatus("1");
				}

			}
		});
		refuseLl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (commissioned != null) {
					// 拒绝委托
					updateCommissionedStatus("2");
				}

			}
		});
		// A logged-in user goes straight to chat. Otherwise the login screen is started for a
		// result, and onActivityResult resumes the chat when login returns
		// RESULT_LOGINACTIVITY_FLAG.
		contactLl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// 链接环信
				if (GlobalParameters.IS_LOGIN) {// 如果登陆了
					chatToYezhu();
				} else {
					Intent intent = new Intent(OwnerhouseDetailActivity.this,
							LoginActivity.class);
					startActivityForResult(intent, REQUEST_YEZHUMESSAGE_FLAG);

				}
			}
		});
		appointLl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Only auth status 2, 3 or 4 may book a viewing. Any other status, including the
				// default -1, gets a dialog that offers the certification screen.
				if (authStatusFlag == 2 || authStatusFlag == 3
						|| authStatusFlag == 4) {

					// A tap that comes before the first load has finished is ignored, because the
					// Intent extras below need the house.
					if (ownhouse == null) {
						return;
					}

					Intent intent = new Intent(OwnerhouseDetailActivity.this,
							AppointmentYezhuActivity.class);

					intent.putExtra("id", ownhouse.get_id());
					intent.putExtra("customerId", ownhouse.getCustomerId());
					intent.putExtra("lookTime", ownhouse.getLookTimeStart()
							+ ":00--" + ownhouse.getLookTimeEnd() + ":00");
					intent.putExtra("lookDate", ownhouse.getLookDate());

					startActivity(intent);

				} else {
					customBaseDialog = new CustomBaseDialog(
							OwnerhouseDetailActivity.this);
					customBaseDialog.setTitle("有房宝");
					customBaseDialog
							.setMessage("您还没有进行合作经纪人认证,请先进行认证.");

					customBaseDialog.setPositiveButton("立即认证",
							new View.OnClickListener() {

								@Override
								public void onClick(View view) {
									customBaseDialog.dismiss();

									Intent intent = new Intent(
											OwnerhouseDetailActivity.this,
											FreeCertifyActivity.class);
									startActivity(intent);
								}
							});
					customBaseDialog.setNegativeButton("稍后再说",
							new View.OnClickListener() {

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

		// Builds a local request map that hides the shared field, so the background search map is
		// not touched. On success, getData reloads the page, and the reloaded flag then hides this
		// button. On failure, the server message is shown, or a fallback text when the message is
		// empty.
		jiaruLl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PromptManager.showProgressDialog(
						OwnerhouseDetailActivity.this, "请稍后...");
				new MyHttpTask<Object>(OwnerhouseDetailActivity.this) {
					private OwnerhouseEngineImpl ownerhouseEngineImpl;

					@Override
					protected Object doInBackground(Object... objs) {
						ownerhouseEngineImpl = new OwnerhouseEngineImpl();

						Map<String, String> requestDataMap = new HashMap<String, String>();

						requestDataMap.put("userId", userId);
						requestDataMap.put("ownerHouseId", ownhouse.get_id());

						// 请求类型，1表示android手机，2表示ios手机，默认1
						requestDataMap.put("device", "1");
						// 版本号
						requestDataMap.put("version", CommonUtils
								.getAppVersion(OwnerhouseDetailActivity.this));

						ownerhouseEngineImpl.requestAddOwnerHouse(
								requestDataMap, OwnerhouseDetailActivity.this);

						return null;
					}

					@Override
					protected void onPostExecute(Object result) {
						PromptManager.closeProgressDialog();
						if (ownerhouseEngineImpl.getErrorCode() == 1) {// 如果数据请求无误
							getData();
						} else {

							PromptManager
									.showErrorDialog(
											OwnerhouseDetailActivity.this,
											StringUtils
													.isEmpty(ownerhouseEngineImpl
															.getErrorMessage()) ? "加入房源库失败，请稍后重试"
													: ownerhouseEngineImpl
															.getErrorMessage(),
											false);
						}
					}
				}.executeProxy();

			}
		});

		applicaitonLl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 选择是否是自己成交
				showConfirmDialog();
			}
		});
	}

	// 成交确认对话框
	private void showConfirmDialog() {
		dialog = new OwnerhouseConfirmDialog(this);
		dialog.setSure(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 确认申请
				PromptManager.showProgressDialog(
						OwnerhouseDetailActivity.this, "请稍后...");
				new MyHttpTask<Object>(OwnerhouseDetailActivity.this) {
					private OwnerhouseEngineImpl ownerhouseEngineImpl;

					@Override
					protected Object doInBackground(Object... params) {
						ownerhouseEngineImpl = new OwnerhouseEngineImpl();

						requestDataMap.put("userId", userId);
						requestDataMap.put("ownerHouseId", id);
						// 请求类型，1表示android手机，2表示ios手机，默认1
						requestDataMap.put("device", "1");
						requestDataMap.put("version", CommonUtils
								.getAppVersion(OwnerhouseDetailActivity.this));

						ownerhouseEngineImpl.dealConfirmApply(requestDataMap,
								OwnerhouseDetailActivity.this);
						return null;
					}

					@Override
					protected void onPostExecute(Object result) {
						PromptManager.closeProgressDialog();
						if (ownerhouseEngineImpl.getErrorCode() == 1) {
							dialog.dismiss();
							getData();
						} else {
							// 申请失败
							PromptManager.showToast(
									OwnerhouseDetailActivity.this, "申请失败 :"
											+ ownerhouseEngineImpl
													.getErrorMessage());
						}
						super.onPostExecute(result);
					}
				}.executeProxy();
			}
		});
		dialog.setCancel(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * The result code is checked before the request code. Only a login return for the contact
	 * request resumes the chat, and every other case is passed to the superclass.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (resultCode) {
		// 登录返回
		case RESULT_LOGINACTIVITY_FLAG:

			switch (requestCode) {
			case REQUEST_YEZHUMESSAGE_FLAG:
				chatToYezhu();
				break;

			default:
				break;
			}

			super.onActivityResult(requestCode, resultCode, data);

			break;

		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}

	}

	// 更新委托状态 0:待同意,1:委托中,2:已拒绝
	private void updateCommissionedStatus(final String statusFlag) {

		PromptManager.showProgressDialog(this, "请稍后...");

		new MyHttpTask<Object>(this) {

			private OwnerhPushHistoryEngineImpl ownerhPushHistoryEngineImpl;

			@Override
			protected Object doInBackground(Object... objs) {
				ownerhPushHistoryEngineImpl = new OwnerhPushHistoryEngineImpl();

				Map<String, String> requestDataMap = new HashMap<String, String>();

				// This reads the field on the background thread. The click handlers only start
				// this task when the field is non-null.
				requestDataMap.put("commissionedId", commissioned.get_id());
				requestDataMap.put("updateStatus", statusFlag);

				// 请求类型，1表示android手机，2表示ios手机，默认1
				requestDataMap.put("device", "1");
				// 版本号
				requestDataMap.put("version",
						CommonUtils.getAppVersion(OwnerhouseDetailActivity.this));

				ownerhPushHistoryEngineImpl.requestUpdateStatus(
						requestDataMap, OwnerhouseDetailActivity.this);

				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				PromptManager.closeProgressDialog();
				if (ownerhPushHistoryEngineImpl.getErrorCode() == 1) {// 如果数据请求无误
					final MemberSale memberSale = ownerhPushHistoryEngineImpl
							.getMemberSale();
					final Commissioned commissionedUpdate = ownerhPushHistoryEngineImpl
							.getCommissioned();
					PromptManager
							.showErrorDialog(
									OwnerhouseDetailActivity.this,
									ownerhPushHistoryEngineImpl
											.getErrorMessage(),
									new ErrorDialog.OnClickConfirmCallBack() {

										@Override
										public void onClickCallBack() {

											if (commissionedUpdate == null) {
												PromptManager.showToast(
														OwnerhouseDetailActivity.this,
														"服务器连接异常,请检查网络");
											} else {

												// 0:待同意,1:委托中,2:已拒绝
												switch (commissionedUpdate
														.getUserAgreeStatus()) {
												case 1:

													if (memberSale != null) {// 有房源时进入房源详情
														Intent intent = new Intent(
																OwnerhouseDetailActivity.this,
																MyhousingDetailActivity.class);
														intent.putExtra(
																"enterFlag",
																"OwnerhouseDetailActivity");
														intent.putExtra(
																"memberSaleId",
																memberSale
																		.get_id());
														startActivity(intent);

														setResult(OwnerhouseListActivity.RESULT_APPLY_FLAG);
														finish();
													} else {
														getData();
													}

													break;
												case 2:
													// 拒绝接受委托
													setResult(OwnerhouseListActivity.RESULT_NO_APPLY_FLAG);
													finish();
													break;

												default:
													break;
												}

											}

										}
									}, true);

				} else {
					PromptManager
							.showToast(
									OwnerhouseDetailActivity.this,
									StringUtils
											.isEmpty(ownerhPushHistoryEngineImpl
													.getErrorMessage()) ? "服务器繁忙，请稍后再试"
											: ownerhPushHistoryEngineImpl
													.getErrorMessage());
				}
			}
		}.executeProxy();
	}

	/**
	 * Stops the spinner and shows the error panel with the message. Content views that are already
	 * filled keep their visibility.
	 */
	public void showErrorView(String errorWold) {

		closeLoadingView();

		error_tip.setVisibility(View.VISIBLE);
		error_tip_word.setText(errorWold);
	}

	/**
	 * Hides any earlier error panel and then starts the rotation animation. The linear
	 * interpolator keeps the spin at a constant speed.
	 */
	public void showLoadingView() {

		error_tip.setVisibility(View.GONE);
		yf_loading.setVisibility(View.VISIBLE);

		Animation operatingAnim = AnimationUtils.loadAnimation(this,
				R.anim.rotate_center);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		if (operatingAnim != null) {
			loading_img.startAnimation(operatingAnim);
		}

	}

	public void closeLoadingView() {

		loading_img.clearAnimation();
		yf_loading.setVisibility(View.GONE);
	}

	public void back(View view) {
		backMode();
	}

	/**
	 * If the main activity is already running, finishing this one returns to it. Otherwise the
	 * main activity is started first, so leaving this page does not exit the app.
	 */
	private void backMode() {

		Intent intent = new Intent(this, MainActivity.class);
		if (CommonUtils.isActivityRunning(this, "cn.gardalio.yofangmobile.activity.MainActivity")) {
			finish();
		} else {
			startActivity(intent);

			finish();
		}
	}

	
	/**
	 * Gives each combined-list entry its own full-size ImageView. The view's tag holds the URL,
	 * which the shared loader uses to fill the view asynchronously, showing the default bitmap
	 * until the image arrives.
	 */
	public class OwnerHouseImagesViewPagerAdapter extends PagerAdapter {

		private Bitmap detaultImg = null;
		private List<Map<String, String>> images;
		private Context context;

		/**
		 * The loader field initializer runs before this constructor body, so loader is already set
		 * when the handler and cache path are configured.
		 */
		public OwnerHouseImagesViewPagerAdapter(Context context, Handler handler,
				List<Map<String, String>> images) {

			loader.setHandlerAndCachePath(handler, CommonUtils.getCachePicPath(context));
			detaultImg = ImageUtils.getBitmapFromResource(context,
					R.drawable.yf_default_list_img, 4, true, 0);

			this.images = images;
			this.context = context;
		}

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			// instantiateItem returns the view itself as the page key, so identity comparison is
			// enough here.
			return view == (View) obj;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// 创建一个View
			ImageView iv = new ImageView(context);
			iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);

			// An empty entry map gets an empty tag. Otherwise the tag is the entry's bigUrl value.
			if (images.get(position).isEmpty()) {
				iv.setTag("");
			} else {
				iv.setTag(images.get(position).get("bigUrl"));
			}

			loader.loadBitmap(iv, detaultImg);
			// 向ViewPager添加view
			container.addView(iv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));

			// Tapping any page opens the full-size viewer through toShowPic.
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					PromptManager.showToastTest(OwnerhouseDetailActivity.this, "点击轮播图");

					toShowPic();
				}
			});
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			// Removes the page view when the pager drops it, which balances the addView in
			// instantiateItem.
			container.removeView((View) object);
		}

		private AsyncImageLruCacheLoader loader = AsyncImageLruCacheLoader
				.getInstance();

		public void cancelTask() {

			loader.cancelTask();

		}
	}

	@Override
	protected void onDestroy() {

		// The adapter exists only when a load found images. When it exists, pending loads are
		// cancelled before the activity is torn down.
		if (mAdapter != null) {

			mAdapter.cancelTask();
		}

		super.onDestroy();
	}

	/**
	 * 联系业主，聊天
	 */
	protected void chatToYezhu() {
		// Needs a loaded house with a non-empty customer id. Otherwise only a not-found toast is
		// shown.
		if (ownhouse != null
				&& !StringUtils.isEmpty(ownhouse.getCustomerId())) {
			PromptManager.showProgressDialog(
					OwnerhouseDetailActivity.this, "正在获取业主信息，请稍后...");
			final String customerId = ownhouse.getCustomerId();
			new MyHttpTask<Object>(this) {
				private ChatToServerEngineImpl chatToServerEngineImpl;
				private Customer customer;
				private int errorCode;

				private String errorMessage;

				@Override
				protected Object doInBackground(Object... objs) {
					chatToServerEngineImpl = new ChatToServerEngineImpl();
					Map<String, String> requestDataMap = new HashMap<String, String>();
					requestDataMap.put("customerId", customerId);
					chatToServerEngineImpl.requestProprietorInfoByObjectId(
							requestDataMap,
							OwnerhouseDetailActivity.this);

					// The engine's results are copied into task fields on the background thread so
					// that onPostExecute can read them.
					customer = chatToServerEngineImpl.getCustomer();
					errorCode = chatToServerEngineImpl.getErrorCode();
					errorMessage = chatToServerEngineImpl
							.getErrorMessage();
					return null;
				}

				@Override
				protected void onPostExecute(Object result) {

					ProprietorInfoDao proprietorDao = new ProprietorInfoDao(
							OwnerhouseDetailActivity.this);
					FriendInfo friendInfo = new FriendInfo();

					// This engine's success code is checked as 0, unlike the value 1 used by the
					// other engines in this class.
					if (errorCode == 0 && customer != null) {
						// Only the first open id is kept, and only when the list is not empty.
						if (!customer.getOpenId().isEmpty()) {
							friendInfo.setOpenId(customer.getOpenId().get(0));
						}
						friendInfo.setUsername(customer.getEasemobId());
						friendInfo.setNick(customer.getNickName());
						friendInfo.setSourceHeadPic(customer.getHeadimgurl());

						// The contact is stored in the local database and in the application's
						// in-memory map keyed by the customer's chat id, before the chat screen
						// opens.
						proprietorDao.saveContact(friendInfo);
						MainApplication
								.getInstance()
								.getProprietorList()
								.put(customer.getEasemobId(), friendInfo);
						proprietorDao.closeDB();

						PromptManager.closeProgressDialog();
						Intent intent = new Intent(
								OwnerhouseDetailActivity.this,
								ChatOfProprietorActivity.class);
						intent.putExtra(
								"customerId",
								OwnerhouseDetailActivity.this.ownhouse
										.getCustomerId());
						intent.putExtra(
								"objectId",
								OwnerhouseDetailActivity.this.ownhouse
										.get_id());
						// Type "1" marks the chat as about a house listing, and "2" as about a buy
						// or rent request.
						intent.putExtra("type", "1");// 1：房源,2求购求租
						intent.putExtra(
								"title",
								OwnerhouseDetailActivity.this.ownhouse
										.getTitle());
						startActivity(intent);
					} else {
						PromptManager.closeProgressDialog();
						PromptManager.showToast(
								OwnerhouseDetailActivity.this,
								"业主信息获取失败");
					}

				}
			}.execute();
		} else {
			PromptManager.showToast(this, "该业主信息不存在");
		}
	}

	/**
	 * Only the main image list is checked. A house that has only room or outdoor images gets the
	 * no-data toast. The Intent carries only the display flag and no image data.
	 */
	public void toShowPic() {
		if (images == null || images.size() == 0) {
			PromptManager.showToast(this, "无数据，无法跳转!");
			return;
		} else {
			// 跳转到，查看图片的类
			Intent intent = new Intent(this, ShowYezhuphotoActivity.class);
			intent.putExtra("flag", ShowYezhuphotoActivity.PHOTO_BIG_OWNERHOUSE);
			startActivity(intent);
			return;
		}
	}

	/**
	 * These accessors expose the combined list and the group sizes set by getData.
	 */
	public List<Map<String, String>> getImageList() {
		return imageList;
	}

	public int getImagesSize() {
		return ImagesSize;
	}

	public void setImagesSize(int imagesSize) {
		ImagesSize = imagesSize;
	}

	public void setImageList(List<Map<String, String>> imageList) {
		this.imageList = imageList;
	}

	public int getRoomImagesSize() {
		return roomImagesSize;
	}

	public int getOutDoorImagesSize() {
		return outDoorImagesSize;
	}

	public void setRoomImagesSize(int roomImagesSize) {
		this.roomImagesSize = roomImagesSize;
	}

	public void setOutDoorImagesSize(int outDoorImagesSize) {
		this.outDoorImagesSize = outDoorImagesSize;
	}

	@Override
	public void finish() {
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}

	protected CustomBaseDialog customBaseDialog;
}
