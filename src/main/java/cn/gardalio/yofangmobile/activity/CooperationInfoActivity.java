/*
 * Loads and shows the details of one cooperation-zone listing, identified by the "memberSaleId"
 * intent extra. onCreate looks up the views, starts a background request, then wires the
 * listeners. The request's result arrives on the UI thread, where it fills the text fields, the
 * favorite state and the image pager, or shows an error panel instead. A favorite click runs one
 * of two nested tasks, chosen by the shared isCollected flag. The pager adapter loads big images
 * through a cache loader whose tasks are cancelled in onDestroy, and the activity adds itself to
 * the application's activity list in onCreate and removes itself in finish.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gardalio.server.model.MemberSale;
import cn.gardalio.yofangmobile.GlobalParameters;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.domain.CollectInfo;
import cn.gardalio.yofangmobile.engine.FavoriteEngineImpl;
import cn.gardalio.yofangmobile.engine.OwnerhouseEngineImpl;
import cn.gardalio.yofangmobile.utils.AsyncImageLruCacheLoader;
import cn.gardalio.yofangmobile.utils.CommonUtils;
import cn.gardalio.yofangmobile.utils.DateUtil;
import cn.gardalio.yofangmobile.utils.ImageUtils;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.utils.PromptManager;

import com.google.gson.Gson;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 合作专区详情
 * 
 */
public class CooperationInfoActivity extends Activity {
	private TextView nameTitleTv;// 标题
	private TextView imgCurrentTv;// 当前图片
	private TextView imgTotalTv;// 图片总数
	private LinearLayout callLl;// 打电话
	private LinearLayout messageLl;// 发消息

	private RelativeLayout imagesRl;
	private View error_tip;
	private View yf_loading;
	private View loading_img;
	private TextView error_tip_word;

	private TextView titleTv;// 标题
	private TextView quyuTv;// 区域信息
	private TextView updateTimeTv;// 更新日期
	private TextView totalPriceTv;// 总价
	private TextView huxingTv;// 户型
	private TextView sizeTv;// 大小
	private TextView unitPriceTv;// 单价
	private TextView tedianTv;// 特点
	private TextView chaoxiangTv;// 朝向
	private TextView loucengTv;// 楼层
	private TextView yongtuTv;// 用途
	private TextView fangxingTv;// 房型
	private TextView zhuangxiuTv;// 装修
	private TextView niandaiTv;// 年代
	private TextView dizhiTv;// 地址

	private TextView nameMobileTv;// 姓名和手机号

	private ImageView yf_collection_btn;// 收藏按钮

	private ViewPager imagesVp;// 大图
	private CooperationImagesViewPagerAdapter mAdapter;

	private LinearLayout collectionLl;// 收藏按钮

	private List<Map<String, String>> images;
	private int yongtu;
	private int limit;// 客户端传过来的 是个整形值 1一周 2一个月 3三个 4半年 5一年

	private TextView wayTv;// 佣金条件
	private TextView limitTv;// 有效期
	private TextView miaoshuTv;// 描述

	/**
	 * Set only after a successful load; doCollect returns early while it is null, so favorite
	 * clicks made before the data arrives do nothing.
	 */
	private MemberSale memberSale;
	private Handler handler = new Handler();
	private String userId;
	private String memberSaleId;// 合作区房源id
	private String userMobile;// 业主电话号码
	/**
	 * Created inside the background task; its getters later supply the owner's phone, name, id and
	 * pictures to the call and message listeners.
	 */
	private OwnerhouseEngineImpl own;
	/**
	 * Static reference to the most recently created instance; getActivity returns this field
	 * rather than the current object.
	 */
	public static CooperationInfoActivity instance;// 单例引用

	/**
	 * Request code used when the message button opens the login screen for a user who is not
	 * logged in.
	 */
	public static final int REQUEST_COOPERATION_FLAG = 201;

	public CooperationInfoActivity getActivity() {
		return instance;
	}

	private String activityFlag;// 标记来自那个界面

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.yf_cooperation_detail);
		// 记录activity
		MainApplication.getInstance().addActivity(this);

		memberSaleId = getIntent().getStringExtra("memberSaleId");
		activityFlag = getIntent().getStringExtra("activityFlag");

		// initView must run first, because showLoadingView inside getData and every listener in
		// setListener use the views it looks up.
		initView();

		getData();

		setListener();
	}
	
	
	/**
	 * 获取合作区详情的网络数据
	 */
	private void getData() {
		// Hides any earlier error and starts the spinner; onPostExecute later replaces it with
		// either the content or the error panel.
		showLoadingView();

		new MyHttpTask<Object>(CooperationInfoActivity.this) {

			private long unitprice;

			@Override
			protected Object doInBackground(Object... params) {
				// own is assigned on the background thread and then read on the UI thread, both in
				// onPostExecute and in the click handlers.
				own = new OwnerhouseEngineImpl();
				Map<String, String> requestDataMap = new HashMap<String, String>();
				requestDataMap.clear();
				requestDataMap.put("memberSaleId", memberSaleId);
				requestDataMap.put("userId", MainApplication.getInstance()
						.getUserName());
				requestDataMap.put("version", CommonUtils.getAppVersion(CooperationInfoActivity.this));
				requestDataMap.put("device", "1");

				// The engine call blocks and keeps the error code, listing, favorite flag and
				// owner fields inside own, which is why doInBackground returns null and
				// onPostExecute reads everything from own.
				own.requestMyInfo300(requestDataMap, CooperationInfoActivity.this);

				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				// Error code 1 means success; any other code shows the engine's error message. A
				// success without a listing shows the no-data panel and returns early, still
				// calling super.onPostExecute.
				if (own.getErrorCode() == 1) {
					if (own.getMemberSale() == null) {
						showErrorView("未查到相关数据");
						super.onPostExecute(result);
						return;
					} else {
						closeLoadingView();
					}

					// Button selection and isCollected mirror the server's favorite flag, so the
					// next doCollect knows whether to save or delete.
					if (own.isCollection()) {
						yf_collection_btn.setSelected(true);
						isCollected = true;
					} else {
						yf_collection_btn.setSelected(false);
						isCollected = false;
					}

					memberSale = own.getMemberSale();
					isCollected = own.isCollection();

					nameTitleTv.setText("合作专区详情");

					titleTv.setText(StringUtils.isBlank(memberSale
							.getXiaoqu()) ? "暂无数据" : memberSale.getXiaoqu());

					// District, hot area and estate are joined with dashes, e.g. "A", "B", "C"
					// gives "A-B-C"; an empty district gives "-B-C", and an empty estate drops the
					// last part.
					String quyustr = "";

					String str1 = StringUtils.isEmpty(memberSale.getDistrict()) 
							? ""
							: memberSale.getDistrict();
					String str2 = StringUtils.isEmpty(memberSale.getHotArea())
							? ""
							: "-" + memberSale.getHotArea();
					String str3 = memberSale.getXiaoqu();

					quyustr = str1 + str2;
					quyuTv.setText(StringUtils.isEmpty(str3) ? quyustr : quyustr
							+ "-" + str3);

					// 格式化更新于
					updateTimeTv.setText("更新于:"
							+ DateUtil.since(new Date(memberSale
									.getRefreshDateLong())));
					// Joining the number with "" never yields blank text, so this always shows ￥,
					// the price truncated to an integer, and 万; for example, 150.8 shows ￥150万.
					totalPriceTv
							.setText(StringUtils.isBlank(memberSale.getPrice()
									+ "") ? "" : "￥" + (int) memberSale.getPrice()
									+ "万");

					huxingTv.setText(String.valueOf(memberSale.getRooms()) + "室"
							+ memberSale.getLobby() + "厅" + memberSale.getToilet()
							+ "卫");

					// Same pattern for the area: 89.6 shows 89㎡.
					sizeTv.setText(StringUtils.isBlank(memberSale.getSquare()
							+ "") ? "暂无数据" : (int) (memberSale.getSquare())
							+ "㎡");

					Long size = new Long((long) memberSale.getSquare());
					long price = new Long((long) memberSale.getPrice());

					// The price is in 万 (units of 10,000), so 150 and a size of 89 give 1500000 /
					// 89 = 16853 元/㎡, using integer division on truncated values. When the size is
					// 0, the total in yuan is shown instead, which avoids dividing by zero.
					if (size != 0) {
						unitprice = (10000 * price) / size;
					} else {
						unitprice = 10000 * price;
					}
					unitPriceTv.setText(unitprice + "元/㎡");

					// Tags are joined with "、" with no trailing separator, so [a, b, c] shows
					// "a、b、c"; a single tag is shown alone, and a null or empty list clears the
					// field.
					if (memberSale.getTags() != null && memberSale.getTags().size() != 0) {
						String tag = "";
						if (memberSale.getTags().size() != 1) {
							for (int i = 0; i < memberSale.getTags().size() - 1; i++) {
								tag = tag + memberSale.getTags().get(i) + "、";
							}
							tedianTv.setText(tag
									+ memberSale.getTags().get(
											memberSale.getTags().size() - 1));
						} else {
							tag = memberSale.getTags().get(
									memberSale.getTags().size() - 1);
							tedianTv.setText(tag);
						}

					} else {
						tedianTv.setText("");
					}
					chaoxiangTv.setText(StringUtils.isBlank(memberSale
							.getChaoxiang()) ? "暂无数据" : memberSale
							.getChaoxiang());
					loucengTv.setText(StringUtils.isBlank(memberSale
							.getLouceng()) ? "暂无数据" : memberSale
							.getLouceng());

					yongtu = memberSale.getHouseType();
					
					// House-type codes 1–11 map to usage names; any other code, including 0, shows
					// "暂无数据".
					switch (yongtu) {

					case 1:
						yongtuTv.setText("地下室");
						break;
					case 2:
						yongtuTv.setText("四合院");
						break;
					case 3:
						yongtuTv.setText("普通住宅");
						break;
					case 4:
						yongtuTv.setText("公寓");
						break;
					case 5:
						yongtuTv.setText("别墅");
						break;
					case 6:
						yongtuTv.setText("商铺");
						break;
					case 7:
						yongtuTv.setText("商住两用");
						break;
					case 8:
						yongtuTv.setText("其他");
						break;
					case 9:
						yongtuTv.setText("写字楼");
						break;
					case 10:
						yongtuTv.setText("厂房");
						break;
					case 11:
						yongtuTv.setText("车库");
						break;
					default:
						yongtuTv.setText("暂无数据");
						break;
					}

					fangxingTv.setText(StringUtils.isBlank(memberSale
							.getBuildType()) ? "暂无数据" : memberSale
							.getBuildType());
					zhuangxiuTv.setText(StringUtils.isBlank(memberSale
							.getDecoration()) ? "暂无数据" : memberSale
							.getDecoration());
					niandaiTv
							.setText(StringUtils.isBlank(memberSale.getEra())
									? "暂无数据"
									: memberSale.getEra() + "年");

					// A blank address falls back to the same district-area-estate string shown in
					// quyuTv.
					dizhiTv.setText(StringUtils.isBlank(memberSale.getAddress())
							? (StringUtils.isEmpty(str3) ? quyustr : quyustr + "-" + str3)
							: memberSale.getAddress());

					// Stored for the call button even when empty; the call click then shows a
					// toast instead of dialing.
					userMobile = own.getUserMobile();
					String name = "暂无数据";
					String mobile = "暂无数据";
					if (StringUtils.isNotEmpty(own.getUserMobile())) {
						mobile = own.getUserMobile();
					}
					if (StringUtils.isNotEmpty(own.getRealName())) {
						name = own.getRealName();
					}

					nameMobileTv.setText(name + "(" + mobile + ")");

					limit = memberSale.getValidityDate(); // 1一周 2一个月 3三个 4半年 5一年

					// Codes 1–5 map to one week, one month, three months, half a year and one
					// year; any other code leaves limitTv with its layout text.
					if (StringUtils.isNotEmpty(limit + "")) {
						if (StringUtils.equals(limit + "", "1")) {
							limitTv.setText("一周");
						} else if (StringUtils.equals(limit + "", "2")) {
							limitTv.setText("一个月");
						} else if (StringUtils.equals(limit + "", "3")) {
							limitTv.setText("三个月");
						} else if (StringUtils.equals(limit + "", "4")) {
							limitTv.setText("半年");
						} else if (StringUtils.equals(limit + "", "5")) {
							limitTv.setText("一年");
						}
					} else {
						limitTv.setText("暂无数据");
					}

					wayTv.setText(StringUtils.isBlank(memberSale
							.getYongjin()) ? "暂无数据" : memberSale
							.getYongjin());

					miaoshuTv.setText(StringUtils.isBlank(memberSale
							.getDescription()) ? "暂无数据" : memberSale
							.getDescription());
					

					// With images, an adapter is created and the counter starts at "1" over the
					// total. With none, the counter reads "0/0", no adapter exists, and the pager
					// background shows the default picture.
					images = memberSale.getImages();
					if (images != null && images.size() != 0) {
						imagesRl.setVisibility(View.VISIBLE);
						imgTotalTv.setText("/" + images.size());
						imgCurrentTv.setText("1");
						mAdapter = new CooperationImagesViewPagerAdapter(
								CooperationInfoActivity.this, handler, images);
						imagesVp.setAdapter(mAdapter);
						imagesVp.setCurrentItem(0);
					} else {
						imagesRl.setVisibility(View.VISIBLE);
						imgTotalTv.setText("/" + 0);
						imgCurrentTv.setText("" + 0);
						imagesVp.setBackgroundResource(R.drawable.yf_default_detail_img);
					}

				} else {
					showErrorView(own.getErrorMessage());
				}
				// Reached on every path except the early return, which makes its own call, so the
				// base class always finishes its post-execute work.
				super.onPostExecute(result);
			}

		}.executeProxy();
	}
	
	
	/**
	 * 建立控件对象
	 */
	private void initView() {

		nameTitleTv = (TextView) findViewById(R.id.yf_cooperation_detail_name);
		yf_collection_btn = (ImageView) findViewById(R.id.yf_collection_btn);
		collectionLl = (LinearLayout) findViewById(R.id.yf_collection_ll);

		imagesRl = (RelativeLayout) findViewById(R.id.yf_cooperation_detail_images_rl);
		imagesVp = (ViewPager) findViewById(R.id.yf_cooperation_detail_images_vp);
		imgCurrentTv = (TextView) findViewById(R.id.yf_cooperation_detail_img_current);
		imgTotalTv = (TextView) findViewById(R.id.yf_cooperation_detail_img_total);

		titleTv = (TextView) findViewById(R.id.yf_cooperation_detail_title_tv);
		quyuTv = (TextView) findViewById(R.id.yf_cooperation_detail_quyu_tv);
		updateTimeTv = (TextView) findViewById(R.id.yf_cooperation_detail_updatetime_tv);
		totalPriceTv = (TextView) findViewById(R.id.yf_cooperation_detail_totalprice_tv);
		huxingTv = (TextView) findViewById(R.id.yf_cooperation_detail_huxing_tv);
		sizeTv = (TextView) findViewById(R.id.yf_cooperation_detail_size_tv);
		unitPriceTv = (TextView) findViewById(R.id.yf_cooperation_detail_price_tv);
		tedianTv = (TextView) findViewById(R.id.yf_cooperation_detail_tedian_tv);
		chaoxiangTv = (TextView) findViewById(R.id.yf_cooperation_detail_chaoxiang_tv);
		loucengTv = (TextView) findViewById(R.id.yf_cooperation_detail_louceng_tv);
		yongtuTv = (TextView) findViewById(R.id.yf_cooperation_detail_yongtu_tv);
		fangxingTv = (TextView) findViewById(R.id.yf_cooperation_detail_fangxing_tv);
		zhuangxiuTv = (TextView) findViewById(R.id.yf_cooperation_detail_zhuangxiu_tv);
		niandaiTv = (TextView) findViewById(R.id.yf_cooperation_detail_niandai_tv);
		dizhiTv = (TextView) findViewById(R.id.yf_cooperation_detail_dizhi_tv);

		nameMobileTv = (TextView) findViewById(R.id.yf_cooperation_name_mobile);

		limitTv = (TextView) findViewById(R.id.yf_cooperation_limit);
		wayTv = (TextView) findViewById(R.id.yf_cooperation_way);
		miaoshuTv = (TextView) findViewById(R.id.yf_cooperation_detail_miaoshu_tv);

		callLl = (LinearLayout) findViewById(R.id.yf_cooperation_detail_call_ll);
		messageLl = (LinearLayout) findViewById(R.id.yf_cooperation_detail_message_ll);

		// These casts must match the view types in the layout, or the lookup throws
		// ClassCastException at startup.
		error_tip = (LinearLayout) findViewById(R.id.error_tip);
		error_tip_word = (TextView) findViewById(R.id.error_tip_word);
		yf_loading = (LinearLayout) findViewById(R.id.yf_loading);
		loading_img = (ImageView) findViewById(R.id.loading_img);
	}

	/**
	 * 响应返回键
	 * 
	 * @param view
	 */
	public void back(View view) {
		// The toolbar back button and the system back key both go through backMode, so they behave
		// the same way.
		backMode();
	}

	@Override
	public void onBackPressed() {
		backMode();
	}

	/**
	 * 返回处理 当前activity可能由谁来开启
	 */
	private void backMode() {

		Intent intent = new Intent(CooperationInfoActivity.this,
				MainActivity.class);
		// When MainActivity is already running, this activity only finishes; otherwise it starts
		// MainActivity before finishing, so a main screen is opened first.
		if (CommonUtils.isActivityRunning(CooperationInfoActivity.this,
				"cn.gardalio.yofangmobile.activity.MainActivity")) {
			finish();
		} else {
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// mAdapter stays null when the load failed or the listing had no images; otherwise
		// cancelTask delegates to the loader's cancelTask.
		if (mAdapter != null) {
			mAdapter.cancelTask();
		}
		super.onDestroy();
	}

	/**
	 * 事件监听
	 */
	private void setListener() {
		imagesVp.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Converts the zero-based page index to the one-based counter; the third page
				// shows "3".
				imgCurrentTv.setText((position + 1) + "");
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		callLl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (StringUtils.isNotEmpty(userMobile)) {
					CommonUtils.functionCallPhone(CooperationInfoActivity.this,
							userMobile);
				} else
					PromptManager.showToastTest(CooperationInfoActivity.this, "无联系人电话");

			}
		});

		messageLl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				// A user who is not logged in is sent to LoginActivity for a result under
				// REQUEST_COOPERATION_FLAG instead of opening the chat.
				if (GlobalParameters.IS_LOGIN) {
					if (own == null) {
						return;
					}

					// Compares the logged-in user name with the owner's user id, so users cannot
					// send a message to themselves.
					if (StringUtils.equals(MainApplication.getInstance()
							.getUserName(), own.getUserId())) {
						PromptManager.showToast(CooperationInfoActivity.this,
								"不能给自己发消息");
						return;
					}

					Intent in = new Intent(CooperationInfoActivity.this,
							ChatActivity.class);
					in.putExtra("chatType", 1);
					in.putExtra("userId", own.getUserId());
					in.putExtra("realName", own.getRealName());
					in.putExtra("headPic", own.getHeadPic());
					in.putExtra("smallPic", own.getSmallPic());
					in.putExtra("bigPic", own.getBigPic());
					// The isStranger extra is added only when the owner's id is not a key in the
					// application's contact list.
					if (!MainApplication.getInstance().getContactList()
							.containsKey(own.getUserId())) {
						in.putExtra("isStranger", true);
					}

					startActivity(in);
				} else {

					Intent in = new Intent(CooperationInfoActivity.this,
							LoginActivity.class);
					startActivityForResult(in, REQUEST_COOPERATION_FLAG);
				}
			}
		});
	}

	public void collection(View view) {
		doCollect();
	}

	private boolean isCollected = false;

	/**
	 * isCollected chooses between save and delete. The progress dialog opened here is closed in
	 * each task's onPostExecute, and 10 is the target code also set on CollectInfo in
	 * FavoriteSave.
	 */
	public void doCollect() {
		if (memberSale == null) {
			return;
		}
		if (!isCollected) {
			PromptManager.showProgressDialog(CooperationInfoActivity.this,
					"正在收藏。。。");
			new FavoriteSave(userId, memberSaleId, 10, memberSale.getTitle(),
					CooperationInfoActivity.this).executeProxy();
		} else {
			PromptManager.showProgressDialog(CooperationInfoActivity.this,
					"取消收藏。。。");
			new FavoriteDelete(userId, memberSaleId, 10,
					CooperationInfoActivity.this).executeProxy();
		}
	}

	/**
	 * 收藏
	 * 
	 */
	public class FavoriteSave extends MyHttpTask<Object> {
		/**
		 * Each task owns its own engine instance, which keeps that request's error code and
		 * message for onPostExecute.
		 */
		FavoriteEngineImpl fe = new FavoriteEngineImpl();
		private String userId;
		private String targetId;
		private int target;
		private String title;
		private Context context;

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
		protected synchronized Object doInBackground(Object... params) {

			HashMap<String, String> requestData = new HashMap<String, String>();
			// The request sends the application's user name, not the userId passed to the
			// constructor.
			requestData.put("userId",
					MainApplication.getInstance().getUserName());
			requestData.put("targetId", targetId);
			requestData.put("target", String.valueOf(target));
			requestData.put("version", CommonUtils.getAppVersion(CooperationInfoActivity.this));
			requestData.put("device", "1");
			fe.save300(requestData, context);
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			PromptManager.closeProgressDialog();
			// A save counts as successful on error code 1, while FavoriteDelete treats code 0 as
			// success.
			if (1 == fe.getErrorCode()) {
				// 收藏成功的处理
				Gson gson = new Gson();
				String projectJson = gson.toJson(memberSale);

				CollectInfo info = new CollectInfo();
				info.setAttributes(projectJson);
				info.setTarget(10);
				info.setTargetId(memberSaleId);

				// Only a confirmed success flips the button and flag; a failure leaves both as
				// they were and shows the error dialog.
				yf_collection_btn.setSelected(true);
				isCollected = true;
			} else {
				PromptManager.showErrorDialog(CooperationInfoActivity.this,
						fe.getErrorMessage(), false);
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * 取消收藏
	 * 
	 */
	public class FavoriteDelete extends MyHttpTask<Object> {
		FavoriteEngineImpl fe = new FavoriteEngineImpl();
		private String userId;
		private String targetId;
		private int target;
		private Context context;

		public FavoriteDelete(String userId, String targetId, int target,
				Context context) {
			super(context);
			this.userId = userId;
			this.target = target;
			this.targetId = targetId;
			this.context = context;
		}

		@Override
		protected synchronized Object doInBackground(Object... params) {

			HashMap<String, String> requestData = new HashMap<String, String>();
			requestData.put("userId",
					MainApplication.getInstance().getUserName());

			requestData.put("targetId", targetId);
			requestData.put("target", String.valueOf(target));
			// Unlike the save request, this one sends no version or device fields.
			fe.delete(requestData, context);
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			PromptManager.closeProgressDialog();
			// Delete treats error code 0 as success, unlike the save task, which expects 1.
			if (fe.getErrorCode() == 0) {
				isCollected = false;
				yf_collection_btn.setSelected(false);
			} else {
				PromptManager.showErrorDialog(CooperationInfoActivity.this,
						fe.getErrorMessage(), false);
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * 跳转至详细图片
	 */
	public void toShowPic() {
		// Reached from pager-page clicks, which exist only when images is non-empty. Only the flag
		// 103 goes into the intent, with no image data.
		if (images.size() == 0) {
			PromptManager.showToast(this, "无数据，无法跳转!");
		} else {
			Intent newIntent = new Intent(CooperationInfoActivity.this,
					ShowYezhuphotoActivity.class);
			newIntent.putExtra("flag", 103);
			startActivity(newIntent);
		}
	}

	/**
	 * 展示加载图片
	 */
	public void showLoadingView() {
		error_tip.setVisibility(View.GONE);
		yf_loading.setVisibility(View.VISIBLE);
		Animation operatingAnim = AnimationUtils.loadAnimation(
				CooperationInfoActivity.this, R.anim.rotate_center);
		// A linear interpolator keeps the rotation at constant speed instead of easing at each
		// turn.
		LinearInterpolator lin = new LinearInterpolator(); // 设置动画匀速运动
		operatingAnim.setInterpolator(lin);
		if (operatingAnim != null) {
			loading_img.startAnimation(operatingAnim);
		}
	}

	/**
	 * 关闭加载图片
	 */
	public void closeLoadingView() {
		// Hides both the spinner and the error panel so the content underneath shows.
		loading_img.clearAnimation();
		yf_loading.setVisibility(View.GONE);
		error_tip.setVisibility(View.GONE);
	}

	/**
	 * 展示错误信息
	 * 
	 * @param errorWold
	 */
	public void showErrorView(String errorWold) {
		// Stops the rotation before hiding the spinner, then shows the given message in the error
		// panel.
		loading_img.clearAnimation();
		error_tip.setVisibility(View.VISIBLE);
		error_tip_word.setText(errorWold);
		yf_loading.setVisibility(View.GONE);
	}

	public List<Map<String, String>> getImages() {
		return images;
	}

	public void setImages(List<Map<String, String>> images) {
		this.images = images;
	}

	@Override
	public void finish() {
		// Removes this activity from the application's list before the normal finish, matching
		// addActivity in onCreate.
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}

	/**
	 * 大图展示
	 * 
	 */
	public class CooperationImagesViewPagerAdapter extends PagerAdapter {

		private List<Map<String, String>> images;
		/**
		 * Obtained through getInstance; the constructor sets this activity's handler and cache
		 * directory on it before any page is loaded.
		 */
		private AsyncImageLruCacheLoader loader = AsyncImageLruCacheLoader
				.getInstance();
		private Context context;

		private Bitmap detaultImg;

		public CooperationImagesViewPagerAdapter(Context context,
				Handler handler, List<Map<String, String>> images) {

			loader.setHandlerAndCachePath(handler,
					CommonUtils.getCachePicPath(context));
			// Decoded once per adapter and then passed to every loadBitmap call as the default
			// bitmap.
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
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page's key object is its ImageView itself, so a view matches only itself.
			return arg0 == (View) arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page builds a new full-size ImageView whose tag holds the map's "bigUrl" value,
			// or "" for an empty map, then hands it to the loader with the default bitmap.
			ImageView iv = new ImageView(context);
			iv.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT));
			iv.setScaleType(ScaleType.FIT_CENTER);

			if (images.get(position).isEmpty()) {
				iv.setTag("");
			} else {
				iv.setTag(images.get(position).get("bigUrl"));
			}
			loader.loadBitmap(iv, detaultImg);

			((ViewPager) container).addView(iv, new LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			// Tapping any page shows a test toast and then opens the full picture screen through
			// toShowPic.
			iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					PromptManager.showToastTest(CooperationInfoActivity.this,
							"点击轮播图");

					toShowPic();
				}
			});
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view that instantiateItem added, so pages the pager discards are
			// detached from the container.
			container.removeView((View) object);
		}

		/**
		 * Called from the activity's onDestroy; it forwards to the loader's cancelTask.
		 */
		public void cancelTask() {
			loader.cancelTask();
		}
	}
}
