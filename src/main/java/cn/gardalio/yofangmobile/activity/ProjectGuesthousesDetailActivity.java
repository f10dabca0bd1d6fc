/*
 * Shows one owner-commissioned house listing. onCreate reads the listing id from the intent and
 * the cached auth status, then getData loads the listing on a background task through the shared
 * OwnerhouseEngineImpl and fills the views, the badges and an image ViewPager from the result.
 * Click handlers open chat with the owner, book a viewing, add the house to the user's library or
 * apply to confirm a deal; the last two reload through getData on success. The image adapter is an
 * inner class that loads pictures by URL and sends taps to toShowPic.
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
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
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
import cn.gardalio.server.model.OwnerHouse;
import cn.gardalio.yofangmobile.GlobalParameters;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.db.dao.ProprietorInfoDao;
import cn.gardalio.yofangmobile.dialog.CustomBaseDialog;
import cn.gardalio.yofangmobile.dialog.OwnerhouseConfirmDialog;
import cn.gardalio.yofangmobile.domain.FriendInfo;
import cn.gardalio.yofangmobile.engine.ChatToServerEngineImpl;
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

public class ProjectGuesthousesDetailActivity extends Activity {
	/**
	 * Result code LoginActivity is expected to return; onActivityResult acts only on this value
	 * combined with REQUEST_YEZHUMESSAGE_FLAG.
	 */
	protected static final int RESULT_LOGINACTIVITY_FLAG = 200;
	protected static final int REQUEST_YEZHUMESSAGE_FLAG = 201;
	protected static final int RESULT_APPOINTMENT_FLAG = 202;

	public int flag;
	private TextView statusTv, dashangTv, yongjinTv, nameTitleTv, dataTv, xiaoquTv, priceTv, huxingTv,
			squareTv, orentationTv, chamberTv, propertyTv, yearsTv, nameTv, addressTv, lookdataTv, looktimeTv,
			titleTv, floorTv, useTv, unitpriceTv, imgCurrentTv, imgTotalTv;
	private LinearLayout contactLl, appointLl, pushLl, fromLl, acceptLl, refuseLl, addLl, applicationLl, looktimeLl,
	yf_loading;
	private ImageView dealApplyImg, dealImg, loading_img,renzhengIv;
	private LinearLayout dealLl,dashangLl,error_tip,bottomLl;
	private TextView frameTv,error_tip_word;
	private RelativeLayout imagesRl;
	private ViewPager imagesVp;

	private String userId, id, commissionedid;
	private GuestHouseImagesViewPagerAdapter mAdapter;

	private SharedPreferences sp;

	private OwnerHouse ownhouse;
	private Commissioned commissioned;
	/**
	 * Used only by the confirm-deal task. The load task declares its own map with the same name,
	 * which shadows this one.
	 */
	private Map<String, String> requestDataMap = new HashMap<String, String>();
	/**
	 * One engine shared by every getData call: searchInfo300 fills it in the background and
	 * onPostExecute reads the results back from it.
	 */
	private OwnerhouseEngineImpl own = new OwnerhouseEngineImpl();
	private CustomBaseDialog dialog;
	protected CustomBaseDialog customBaseDialog;
	private OwnerhouseConfirmDialog ownerhousedialog;
	/**
	 * Passed to the image loader so it can post loaded bitmaps back to the main thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Per-group counts of the photos merged into imageList, in merge order: general images, then
	 * room images, then outdoor images.
	 */
	protected int ImagesSize = 0;
	private List<Map<String, String>> imageList;
	protected int roomImagesSize = 0;
	protected int outDoorImagesSize = 0;
	protected int estateImagesSize = 0;
	private List<Map<String, String>> images;

	/**
	 * Maps day numbers to weekday labels. Both 0 and 7 map to the Sunday label, so either
	 * numbering of Sunday is displayed.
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

	/**
	 * Returns the static instance, which is the most recently created activity and may not be this
	 * object.
	 */
	public ProjectGuesthousesDetailActivity getActivity() {
		return instance;
	}

	/**
	 * Set in onCreate and cleared in onDestroy only while it still points at the activity being
	 * destroyed.
	 */
	public static ProjectGuesthousesDetailActivity instance;
	/**
	 * Read once in onCreate and defaults to -1 when absent. Only 2, 3 and 4 unlock booking a
	 * viewing.
	 */
	private int authStatusFlag; // 认证信息
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.yf_guesthouses_detail_activity);
		// Registers with the application's activity list; the finish override removes it again.
		MainApplication.getInstance().addActivity(this);
		sp = getSharedPreferences("yf_userinfo_preferences", Context.MODE_PRIVATE);
		authStatusFlag = sp.getInt("authStatus",-1);
		id = getIntent().getStringExtra("ownerHouseId");
		userId = MainApplication.getInstance().getUserName();
		// Views must be bound before getData and setListener, because both dereference the view
		// fields.
		initView();
		getData();
		setListener();
	}

	private void initView() {		
		nameTitleTv = (TextView) findViewById(R.id.yf_project_ershoufang_detail_name);
		dataTv = (TextView) findViewById(R.id.yf_guesthouses_detail_fetchDate);
		xiaoquTv = (TextView) findViewById(R.id.yf_guesthouses_detail_xiaoqu);
		priceTv = (TextView) findViewById(R.id.yf_guesthouses_detail_price);
		unitpriceTv = (TextView) findViewById(R.id.yf_guesthouses_detail_unitprice);
		huxingTv = (TextView) findViewById(R.id.yf_guesthouses_detail_textview_huxing);
		squareTv = (TextView) findViewById(R.id.yf_guesthouses_detail_square);
		orentationTv = (TextView) findViewById(R.id.yf_guesthouses_detail_textview_orientation);
		floorTv = (TextView) findViewById(R.id.yf_guesthouses_detail_floor);
		chamberTv = (TextView) findViewById(R.id.yf_guesthouses_detail_textview_chamber);
		propertyTv = (TextView) findViewById(R.id.yf_guesthouses_detail_property);
		yearsTv = (TextView) findViewById(R.id.yf_guesthouses_detail_years);
		nameTv = (TextView) findViewById(R.id.yf_guesthouses_detail_contactsname);
		addressTv = (TextView) findViewById(R.id.yf_guesthouses_detail_address);
		lookdataTv = (TextView) findViewById(R.id.yf_guesthouses_detail_lookdata);
		looktimeTv = (TextView) findViewById(R.id.yf_guesthouses_detail_looktime);
		looktimeLl = (LinearLayout) findViewById(R.id.yf_guesthouses_detail_looktime_ll);
		fromLl = (LinearLayout) findViewById(R.id.yf_guesthouses_option_normal_ll);
		pushLl = (LinearLayout) findViewById(R.id.yf_guesthouses_option_normal2_ll);
		acceptLl = (LinearLayout) findViewById(R.id.yf_yezhu_accept_ll);
		refuseLl = (LinearLayout) findViewById(R.id.yf_yezhu_refuse_ll);
		contactLl = (LinearLayout) findViewById(R.id.yf_guesthouses_contact);
		appointLl = (LinearLayout) findViewById(R.id.yf_guesthouses_appointment);
		addLl = (LinearLayout) findViewById(R.id.yf_guesthouses_addlibrary);
		imagesRl = (RelativeLayout) findViewById(R.id.yf_project_dianshang_images_rl);
		imagesVp = (ViewPager) findViewById(R.id.yf_project_dianshang_viewpage);
		imgCurrentTv = (TextView) findViewById(R.id.yf_project_dianshang_detail_img_current);
		imgTotalTv = (TextView) findViewById(R.id.yf_project_dianshang_detail_img_total);
		error_tip = (LinearLayout) findViewById(R.id.error_tip);
		error_tip_word = (TextView) findViewById(R.id.error_tip_word);
		yf_loading = (LinearLayout) findViewById(R.id.yf_loading);
		loading_img = (ImageView) findViewById(R.id.loading_img);
		dashangTv = (TextView) findViewById(R.id.yf_guesthouses_detail_textview_dashang);
		yongjinTv = (TextView) findViewById(R.id.yf_guesthouses_detail_yongjin);
		useTv = (TextView) findViewById(R.id.yf_guesthouses_detail_use);
		dashangLl = (LinearLayout) findViewById(R.id.yf_guesthouse_dashang_ll);
		frameTv = (TextView) findViewById(R.id.yf_frame_tv);
		dealImg = (ImageView) findViewById(R.id.yf_guesthouse_img);
		dealLl = (LinearLayout) findViewById(R.id.yf_guesthouse_deal_ll);
		applicationLl = (LinearLayout) findViewById(R.id.yf_guesthouses_application);
		dealApplyImg = (ImageView) findViewById(R.id.yf_deal_apply_img);
		renzhengIv=(ImageView) findViewById(R.id.yf_guesthouse_renzheng_status);
		statusTv = (TextView) findViewById(R.id.yf_guesthouse_status_tv);
		bottomLl = (LinearLayout) findViewById(R.id.layout16);
		
	}

	/**
	 * Can run more than once, since it is called again after a successful add or deal-confirm
	 * request. Each run recreates imageList so photos from the previous load are not appended
	 * twice.
	 */
	private void getData() {
		showLoadingView();
		imageList = new ArrayList<Map<String, String>>();
		new MyHttpTask<Object>(this) {
			private Map<String, String> requestDataMap;
			private int price;
			private long unitprice;
			private int square;
			private int use;
			private int dealStatus;
			private boolean alreadyAddHouseFlag;

			@Override
			protected Object doInBackground(Object... params) {
				requestDataMap = new HashMap<String, String>();
				requestDataMap.clear();
				requestDataMap.put("ownerHouseId", id);
				requestDataMap.put("userId", userId);
				// Blocking call off the main thread. Its outcome is read only later, through the
				// engine's getters.
				own.searchInfo300(requestDataMap, ProjectGuesthousesDetailActivity.this);
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				// An error code other than 1 shows the server message. A success with no house
				// shows a not-found text. Both exit before any field is touched, and ownhouse
				// keeps its previous value.
				if (own.getErrorCode() != 1) {
					showErrorView(own.getErrorMessage());
					super.onPostExecute(result);
					return;
				} else if(own.getOwnerhouse() == null){
					showErrorView("未查到相关数据");
					super.onPostExecute(result);
					return;
				}else{
					closeLoadingView();
					ownhouse = own.getOwnerhouse();
					commissioned = own.getCommissioned();
				}
				
				nameTitleTv.setText("业主委托详情");
				// Price (in units of ten thousand) and area are truncated to int before use.
				price = (int) ownhouse.getPrice();
				square = (int) ownhouse.getSquare();
				Long squareLong = new Long(square);
				Long priceLong =new Long(price);
				// Unit price in yuan per square metre, computed as long to avoid int overflow. For
				// example, price 150 and area 100 give 150*10000/100 = 15000. A zero area skips
				// the division, so 150 yields 1500000.
				if (squareLong!= 0){
					unitprice=priceLong*10000/squareLong;
				}else{
					unitprice=priceLong*10000;
				}
					
				dataTv.setText(DateUtil.since(new Date(ownhouse.getRefreshDateLong())));
				xiaoquTv.setText(ownhouse.getXiaoqu());
				//成交状态为空隐藏查看状态tv
				if(own.getDealStatusString() == null){
					// A null deal-status text removes the status label. Otherwise the server text
					// is shown.
					statusTv.setVisibility(View.GONE);
				}else{
					statusTv.setText(own.getDealStatusString());
				}
				priceTv.setText(price + "万");
				unitpriceTv.setText("(" + unitprice + "元/平米)");
				huxingTv.setText(ownhouse.getRooms() + "室" + ownhouse.getLobby() + "厅" + ownhouse.getToilet() + "卫");
				squareTv.setText(square + "㎡");
				orentationTv.setText(StringUtils.isEmpty(ownhouse.getChaoxiang())?"暂无":ownhouse.getChaoxiang());
				floorTv.setText(ownhouse.getLoucen() + "/" + ownhouse.getTotalLoucen());
				addressTv.setText(ownhouse.getDistrict() + "-" + ownhouse.getHotArea());
				
				// House type codes 1 to 4 select a usage label. Any other code leaves the label at
				// its layout default.
				use = ownhouse.getHouseType();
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
				default:

					break;
				}
				nameTv.setText(StringUtils.isEmpty(ownhouse.getContact())?"暂无数据":ownhouse.getContact());
				// For example, lookDate {1,3} builds the two weekday labels, each followed by
				// three spaces. A number outside 0–7 has no map entry and is appended as the text
				// null. The viewing hours become, for example, 9:00--18:00.
				int[] lookDate = ownhouse.getLookDate();
				String weekStr = "";
				if (lookDate != null) {
					for (int i : lookDate) {
						weekStr = weekStr + weekList.get(i) + "   ";
					}
					lookdataTv.setText(weekStr);
					looktimeTv.setText(ownhouse.getLookTimeStart() + ":00--" + ownhouse.getLookTimeEnd() + ":00");
				} else {
					lookdataTv.setText(ownhouse.getLookTimeStart() + ":00--" + ownhouse.getLookTimeEnd() + ":00");
					looktimeLl.setVisibility(View.GONE);
				}

				yongjinTv.setText((int) ownhouse.getCommission() + "元");
				dashangTv.setText((int) ownhouse.getAdditionalCommission() + "元");
				// The bonus row is shown only when the truncated extra commission is non-zero; it
				// is then rewritten with trailing padding.
				if((int) ownhouse.getAdditionalCommission()==0){
					dashangLl.setVisibility(View.GONE);
				}else{
					dashangLl.setVisibility(View.VISIBLE);					
					dashangTv.setText((int) ownhouse.getAdditionalCommission()+"元    ");
				}
				//成交状态对应的value为2时，隐藏底部按钮
				dealStatus=ownhouse.getDealStatus(); 
				// A deal status of 2 hides the whole bottom action bar.
				if(dealStatus == 2) {
					bottomLl.setVisibility(View.GONE);
				} 
				//成交框
				if (own.getCenterDealStatusString()!=null) {
					// The rotated stamp appears only when the engine supplies a centre status
					// text.
					dealLl.setVisibility(View.VISIBLE);
					frameTv.setText(own.getCenterDealStatusString());
					frameTv.setRotation(15);
				}
				// 隐藏确认成交按钮
				if(own.getDealConfirm() == null && ownhouse.getBothDealStatus() == 1){	
					// The confirm-deal button shows only when no confirmation exists yet and the
					// both-sides deal status is 1.
					applicationLl.setVisibility(View.VISIBLE);
				}else{
					applicationLl.setVisibility(View.GONE);
				}
				// Only ever hidden here. After a successful add, the reload hides it through this
				// flag.
				alreadyAddHouseFlag = own.isAlreadyAddHouse();
				if(alreadyAddHouseFlag){
					addLl.setVisibility(View.GONE);
				}
				// Null groups count as zero. For example, 2 general, 3 room and null outdoor
				// images give imageList size 5 with sizes 2, 3 and 0.
				if ((ownhouse.getImages() != null && ownhouse.getImages().size() != 0)
						|| (ownhouse.getRoomImages() != null && ownhouse.getRoomImages().size() != 0)
						|| (ownhouse.getOutDoorImages() != null && ownhouse.getOutDoorImages().size() != 0)) {
					if (ownhouse.getImages() != null){
						imageList.addAll(ownhouse.getImages());
						ImagesSize = ownhouse.getImages().size();
					}else{
						ImagesSize = 0;
					}
					if (ownhouse.getRoomImages() != null){
						imageList.addAll(ownhouse.getRoomImages());
						roomImagesSize = ownhouse.getRoomImages().size();
					}else{
						roomImagesSize = 0;
					}
					if (ownhouse.getOutDoorImages() != null) {
						imageList.addAll(ownhouse.getOutDoorImages());
						outDoorImagesSize = ownhouse.getOutDoorImages().size();
					}else{
						outDoorImagesSize = 0;
					}
					System.out.println("图片总数 :=========" + imageList.size());
				}
				
				// Keeps only the general image group, separate from the merged list.
				images = ownhouse.getImages();
				// With photos, the counter starts at 1/N and a new adapter replaces any previous
				// one. Without photos, the pager keeps its area visible and shows a placeholder
				// background with 0/0.
				if (imageList != null && imageList.size() != 0) {
					imagesRl.setVisibility(View.VISIBLE);
					imgTotalTv.setText("/" + imageList.size());
					imgCurrentTv.setText("1");
					mAdapter = new GuestHouseImagesViewPagerAdapter(ProjectGuesthousesDetailActivity.this, handler, imageList);
					imagesVp.setAdapter(mAdapter);
					imagesVp.setCurrentItem(0);
				} else {
					imagesRl.setVisibility(View.VISIBLE);
					imgTotalTv.setText("/" + 0);
					imgCurrentTv.setText("0");
					imagesVp.setBackgroundResource(R.drawable.yf_default_detail_img);
				}
				// Called on every path, including the two early error returns.
				super.onPostExecute(result);
			}
		}.executeProxy();
	}

	private void setListener() {
		imagesVp.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Pager positions are 0-based and the counter is 1-based. For example, position 4
				// displays 5.
				imgCurrentTv.setText(new StringBuilder().append((position + 1)).toString());
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		
		contactLl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without login, LoginActivity is started for a result. onActivityResult then
				// continues into chatToYezhu.
				if (GlobalParameters.IS_LOGIN) {
					chatToYezhu();
				} else {
					Intent intent = new Intent(ProjectGuesthousesDetailActivity.this, LoginActivity.class);
					startActivityForResult(intent, REQUEST_YEZHUMESSAGE_FLAG);
				}
			}
		});
		appointLl.setOnClickListener(new OnClickListener() {
			private Intent intent;

			@Override
			public void onClick(View v) {
				// An auth status outside 2–4 shows a dialog that offers FreeCertifyActivity
				// instead of booking.
				if(authStatusFlag == 2 ||authStatusFlag == 3 ||authStatusFlag ==4 ){
					if (GlobalParameters.IS_LOGIN) {
						// Ignores the tap until a load has produced a house.
						if (ownhouse == null) {
							return;
						}
						intent=new Intent(ProjectGuesthousesDetailActivity.this, AppointmentYezhuActivity.class);
						intent.putExtra("id", ownhouse.get_id());
						intent.putExtra("customerId",ownhouse.getCustomerId());
						intent.putExtra("lookTime", ownhouse.getLookTimeStart()+":00--"+ownhouse.getLookTimeEnd()+":00");
						intent.putExtra("lookDate", ownhouse.getLookDate());
						// Sends the same hour-range text format used on screen, and the raw day
						// array.
						startActivityForResult(intent, RESULT_APPOINTMENT_FLAG);
					} else{
						intent = new Intent(ProjectGuesthousesDetailActivity.this, LoginActivity.class);
						// Here login is started without a result, so the booking is not resumed
						// afterwards.
						startActivity(intent);
					}
				}else{
					customBaseDialog = new CustomBaseDialog(ProjectGuesthousesDetailActivity.this);
					customBaseDialog.setTitle("有房宝");
					customBaseDialog.setMessage("您还没有进行合作经济人认证,请先进行认证.");
					customBaseDialog.setPositiveButton("立即认证", new OnClickListener() {
						@Override
						public void onClick(View view) {
							customBaseDialog.dismiss();
							Intent intent = new Intent (ProjectGuesthousesDetailActivity.this, FreeCertifyActivity.class);
							startActivity(intent);
						}
					});
					customBaseDialog.setNegativeButton("稍后再说", new OnClickListener() {
						@Override
						public void onClick(View view) {
							customBaseDialog.dismiss();
						}
					});
					// The dialog closes only through its two buttons.
					customBaseDialog.setCancelable(false);
					customBaseDialog.show();	
				}					
			}
		});
		// 添加到房源库
		addLl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The progress dialog is closed in onPostExecute on both the success and failure
				// paths.
				PromptManager.showProgressDialog(ProjectGuesthousesDetailActivity.this, "请稍后...");
				new MyHttpTask<Object>(ProjectGuesthousesDetailActivity.this){
					private OwnerhouseEngineImpl ownerhouseEngineImpl;
					@Override
					protected Object doInBackground(Object... objs) {
						ownerhouseEngineImpl = new OwnerhouseEngineImpl();
						Map<String, String> requestDataMap = new HashMap<String, String>();
						requestDataMap.put("userId", MainApplication.getInstance().getUserName());
						// Reads ownhouse on the background thread. The add button is only
						// reachable after the view is filled.
						requestDataMap.put("ownerHouseId", ownhouse.get_id());
						requestDataMap.put("device", "1");
						requestDataMap.put("version", CommonUtils.getAppVersion(ProjectGuesthousesDetailActivity.this));
						ownerhouseEngineImpl.requestAddOwnerHouse(requestDataMap, ProjectGuesthousesDetailActivity.this);
						return null;
					}
					
					@Override
					protected void onPostExecute(Object result) {
						PromptManager.closeProgressDialog();
						if (ownerhouseEngineImpl.getErrorCode() == 1) {
							getData();
						} else {
							// Falls back to a generic failure text when the server message is
							// empty.
							PromptManager.showToast(ProjectGuesthousesDetailActivity.this, StringUtils.isEmpty(ownerhouseEngineImpl.getErrorMessage())?"加入房源库失败，请稍后重试":ownerhouseEngineImpl.getErrorMessage());
						}
					}
				}.executeProxy();
				
			}
		});
		applicationLl.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				showConfirmDialog();
			}
		});
	}
	/**
	 * 提示弹出框
	 */
	private void showExitDialog() {
		// Builds the notice dialog and its button, which opens MyhousingActivity and closes this
		// screen. The dialog is not shown here.
		dialog = new CustomBaseDialog(this);
		dialog.setTitle("提醒");
		dialog.setMessage("该房源已成功加入到您的房源列表.");
		dialog.setPositiveButton("确定", new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(ProjectGuesthousesDetailActivity.this,MyhousingActivity.class);
				startActivity(intent);			
				finish();
				
			}
		});
	}
	/**
	 * 确认成交弹出框
	 */
	private void showConfirmDialog() {
		// Confirm sends the deal application. Success dismisses the dialog and reloads so the
		// button visibility is recomputed.
		ownerhousedialog = new OwnerhouseConfirmDialog(this);
		ownerhousedialog.setSure(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PromptManager.showProgressDialog(ProjectGuesthousesDetailActivity.this, "请稍后...");
				new MyHttpTask<Object>(ProjectGuesthousesDetailActivity.this) {	
					private OwnerhouseEngineImpl ownerhouseEngineImpl;
					@Override
					protected Object doInBackground(Object... params) {
						ownerhouseEngineImpl = new OwnerhouseEngineImpl();
						// Writes into the activity-level map, so keys set by earlier confirm taps
						// stay in it and are overwritten with the same four entries.
						requestDataMap.put("userId", userId);
						requestDataMap.put("ownerHouseId", id);
						requestDataMap.put("device", "1");
						requestDataMap.put("version", CommonUtils.getAppVersion(ProjectGuesthousesDetailActivity.this));
						ownerhouseEngineImpl.dealConfirmApply(requestDataMap, ProjectGuesthousesDetailActivity.this);
						return null;
					}

					protected void onPostExecute(Object result) {
						PromptManager.closeProgressDialog();
						if (ownerhouseEngineImpl.getErrorCode() == 1) {
							ownerhousedialog.dismiss();
							getData();
						} else {
							// Prefixes the server message, even when that message is empty.
							PromptManager.showToast(ProjectGuesthousesDetailActivity.this,"申请失败 :"+ ownerhouseEngineImpl.getErrorMessage());
						}
						super.onPostExecute(result);
					}
				}.executeProxy();
			}
		});
		ownerhousedialog.setCancel(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ownerhousedialog.dismiss();

			}
		});
		ownerhousedialog.setCancelable(false);
		ownerhousedialog.show();
	}
 

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Switches on the result code first, then the request code. Only a login result for the
		// chat request resumes work; everything else just reaches super.
		switch (resultCode) {
		case RESULT_LOGINACTIVITY_FLAG:
			switch (requestCode) {
			case REQUEST_YEZHUMESSAGE_FLAG:
				chatToYezhu();
				break;
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Both this and collection only show a toast.
	 */
	public void share(View view) {
		PromptManager.showToast(this, "已分享");
	}

	public void collection(View view) {
		PromptManager.showToast(this, "已收藏");
	}
	/**
	 * Stops the spinner first, so the error panel never overlaps the loading view.
	 */
	public void showErrorView(String errorWold) {
		closeLoadingView();
		error_tip.setVisibility(View.VISIBLE);
		error_tip_word.setText(errorWold);
	}
	/**
	 * Hides any earlier error before starting the rotating spinner, so a reload starts from a
	 * clean state.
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

	public void closeLoadingView() {
		loading_img.clearAnimation();
		yf_loading.setVisibility(View.GONE);
	}

	public void back(View view) {
		backMode();
	}

	/**
	 * If MainActivity is already running, this screen just closes. Otherwise MainActivity is
	 * started first, so back never leaves the app without it.
	 */
	private void backMode() {
		Intent intent = new Intent(this, MainActivity.class);
		if (CommonUtils.isActivityRunning(this, "cn.gardalio.yofangmobile.activity.MainActivity"))
			finish();
		else {
			startActivity(intent);
			finish();
		}
	}
	
	/**
	 * Opens chat with the listing owner. It fetches the owner's customer record, caches it as a
	 * contact and then starts ChatOfProprietorActivity.
	 */
	protected void chatToYezhu() {
		// Needs a loaded house with a customer id. It shows a toast otherwise.
		if (ownhouse == null || StringUtils.isEmpty(ownhouse.getCustomerId())) {
			PromptManager.showToast(this, "该业主信息不存在");
		} else {
			PromptManager.showProgressDialog(this, "正在获取业主信息，请稍后...");
			// Captured as final for use inside the background task.
			final String customerId = ownhouse.getCustomerId();
			// Started with execute() directly, unlike the other tasks in this class, which use
			// executeProxy.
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
					chatToServerEngineImpl.requestProprietorInfoByObjectId(requestDataMap, ProjectGuesthousesDetailActivity.this);
					customer = chatToServerEngineImpl.getCustomer();
					// Copied out on the background thread so onPostExecute reads only plain
					// fields.
					errorCode = chatToServerEngineImpl.getErrorCode();
					errorMessage = chatToServerEngineImpl.getErrorMessage();
					return null;
				}

				@Override
				protected void onPostExecute(Object result) {
					ProprietorInfoDao proprietorDao = new ProprietorInfoDao(ProjectGuesthousesDetailActivity.this);
					FriendInfo friendInfo = new FriendInfo();
					// Success here means error code 0, unlike the code 1 checked by the other
					// requests.
					if (errorCode == 0 && customer != null) {
						// Only the first open id is kept, and only when the list is non-empty.
						if (!customer.getOpenId().isEmpty()) {
							friendInfo.setOpenId(customer.getOpenId().get(0));
						}
						friendInfo.setUsername(customer.getEasemobId());
						friendInfo.setNick(customer.getNickName());
						friendInfo.setSourceHeadPic(customer.getHeadimgurl());
						// Saved both to the local contact table and to the application's in-memory
						// owner map, keyed by the customer's chat id.
						proprietorDao.saveContact(friendInfo);
						MainApplication.getInstance().getProprietorList().put(customer.getEasemobId(), friendInfo);
						// The database is closed only on the success path, where it was written.
						proprietorDao.closeDB();
						PromptManager.closeProgressDialog();
						Intent intent = new Intent(ProjectGuesthousesDetailActivity.this, ChatOfProprietorActivity.class);
						intent.putExtra("customerId", ownhouse.getCustomerId());
						intent.putExtra("objectId", ownhouse.get_id());
						intent.putExtra("type", "1");
						intent.putExtra("title", ownhouse.getTitle());
						startActivity(intent);
					} else {
						// The progress dialog is closed on both branches before any toast or
						// navigation.
						PromptManager.closeProgressDialog();
						PromptManager.showToast(ProjectGuesthousesDetailActivity.this, "业主信息获取失败");
					}
				}
			}.execute();
		}
	}

	@Override
	protected void onDestroy() {
		// Stops pending image loads first, since the adapter's loader holds the handler that would
		// post into the dead views.
		if (mAdapter != null) {
			mAdapter.cancelTask();
		}
		// A newer instance may already have replaced the static reference. Only a matching one is
		// cleared.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	/**
	 * 跳转浏览大图
	 */
	public void toShowPic() {
		// imageList is created at the start of getData, so this check runs on the latest merged
		// list.
		if (imageList.size() == 0) {
			PromptManager.showToast(this, "无数据，无法跳转!");
		} else {
			Intent intent = new Intent(this, ShowYezhuphotoActivity.class);
			// The intent carries only this flag. The merged list and the group sizes are available
			// through this class's public getters and the static instance.
			intent.putExtra("flag", 101);
			startActivity(intent);
		}
	}

	/**
	 * ViewPager适配器
	 */
	public class GuestHouseImagesViewPagerAdapter extends PagerAdapter {

		/**
		 * The loader returned by getInstance. The constructor configures it with this activity's
		 * handler and cache path.
		 */
		private AsyncImageLruCacheLoader loader = AsyncImageLruCacheLoader.getInstance();
		/**
		 * Placeholder bitmap shown until, or instead of, the real picture.
		 */
		private Bitmap detaultImg;
		/** 图片数据 */
		private List<Map<String, String>> imageList;

		private Context context;

		/**
		 * Holds the list it is given by reference rather than copying it. getCount follows that
		 * list.
		 */
		public GuestHouseImagesViewPagerAdapter(Context context, Handler handler, List<Map<String, String>> imageList) {
			loader.setHandlerAndCachePath(handler, CommonUtils.getCachePicPath(context));
			detaultImg = ImageUtils.getBitmapFromResource(context, R.drawable.yf_default_list_img, 4, true, 0);
			this.imageList = imageList;
			this.context = context;
		}

		@Override
		public int getCount() {
			return imageList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			// Each page's key object is the ImageView itself, as returned by instantiateItem.
			return view == (View) obj;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView iv = new ImageView(context);
			iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// The URL travels in the view's tag. An empty map gives an empty tag, and a map
			// without bigUrl gives a null tag.
			if (imageList.get(position).isEmpty()) {
				iv.setTag("");
			} else {
				iv.setTag(imageList.get(position).get("bigUrl"));
			}
			// Loads into iv and uses the default bitmap as the fallback.
			loader.loadBitmap(iv, detaultImg);
			((ViewPager) container).addView(iv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			// Any tap on a page opens the full-size viewer, whichever page it is.
			iv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View paramView) {
					toShowPic();
				}

			});
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Mirrors instantiateItem, which added the same view to the pager.
			container.removeView((View) object);
		}

		/**
		 * 取消异步获取图片的任务
		 */
		public void cancelTask() {
			// Delegates to the loader. onDestroy calls it.
			loader.cancelTask();
		}
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	/**
	 * These accessors expose the per-group counts set by the last successful image merge in
	 * getData.
	 */
	public int getImagesSize() {
		return ImagesSize;
	}

	public List<Map<String, String>> getImageList() {
		return imageList;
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

	public void setImagesSize(int imagesSize) {
		ImagesSize = imagesSize;
	}

	public void setRoomImagesSize(int roomImagesSize) {
		this.roomImagesSize = roomImagesSize;
	}

	public void setOutDoorImagesSize(int outDoorImagesSize) {
		this.outDoorImagesSize = outDoorImagesSize;
	}
	
	/**
	 * Unregisters from the application's activity list before the normal finish.
	 */
	@Override
	public void finish() {
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}

}
