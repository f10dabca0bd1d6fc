/*
 * Shows one agent customer's details and follow-up remarks, fetched by the id in the launching
 * intent, and lets the user call, text, edit, delete or add a follow-up. onCreate reads the id,
 * binds views and wires listeners, then calls getData. getData loads the customer, fills the
 * screen through setupView, and only then calls getRemarkList, whose request needs the loaded
 * customer's id. Each request is a MyHttpTask: doInBackground fills a parameter map and calls an
 * engine, and onPostExecute reads that engine's error code, treating 1 as success. A modify or
 * delete sets refreshListFlag, so backMode reports RESULT_ADD_MSG_FLAG to the caller.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.gardalio.server.model.AgentCustomer;
import cn.gardalio.server.model.Remark;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.dialog.CustomBaseDialog;
import cn.gardalio.yofangmobile.dialog.ErrorDialog;
import cn.gardalio.yofangmobile.dialog.MyCustomerOperationDialog;
import cn.gardalio.yofangmobile.engine.AgentCustomerEngineImpl;
import cn.gardalio.yofangmobile.engine.OwnerhouseEngineImpl;
import cn.gardalio.yofangmobile.utils.CommonUtils;
import cn.gardalio.yofangmobile.utils.DateUtil;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.utils.PromptManager;
import cn.gardalio.yofangmobile.utils.Utility;
import cn.gardalio.yofangmobile.widget.ExpandListView;
import cn.gardalio.yofangmobile.widget.VerticalScrollView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 方法名             说明
 * getData()        获取客户信息数据
 *
 */

public class MyCustomerDetailActivity extends Activity {
	
	// 添加备注(写跟进)的回调号
	private static final int REQUEST_ADD_MSG_FLAG=101;
	// 修改客户信息的回调标记
	private static final int REQUEST_MODIFY_INFO_FLAG = 201;
	// 添加备注页面活动的结果码
	public static final int RESULT_ADD_MSG_FLAG=102;
	/**
	 * Result code expected back from the customer update screen. When onActivityResult sees it,
	 * the detail is fetched again and the caller's list is flagged for refresh.
	 */
	public static final int RESULT_MODIFY_INFO_FLAG = 202;
	// 详情内容
	private VerticalScrollView detailSv;
	private TextView title1Tv;// 头像框的上面
	private TextView title2Tv;// 头像框的下面
	/**
	 * These text views, down to bottomMobileTv, are bound in initView and written only by
	 * setupView. Until the customer loads they show whatever the layout gives them.
	 */
	private TextView zhuangxiuTv;
	private TextView zhiyeTv;
	private TextView mudiTv;
	private TextView nianlingTv;
	private TextView quyu1Tv;
	private TextView quyu2Tv;
	private TextView xiaoqu1Tv;
	private TextView xiaoqu2Tv;
	private TextView xiaoqu3Tv;
	private TextView xiaoqu4Tv;
	private TextView yongtuTv;
	private TextView jiageTv;
	private TextView mianjiTv;
	private TextView huxingTv;
	private TextView loucengTv;
	private TextView yaoqiuTv;
	private TextView beizhuTv;
	private TextView bottomNameTv;
	private TextView bottomSexTv;
	private TextView bottomMobileTv;
	// 打电话
	private LinearLayout bottomCallLl;
	// 发短信
	private LinearLayout bottomMessageLl;
	/** loading和error */
	private LinearLayout error_tip;
	private TextView error_tip_word;// 报错的文本
	private LinearLayout yf_loading;// 加载的布局
	private ImageView loading_img;// 加载的图片
	private LinearLayout genjinLl;// 跟进的布局
	private ImageView genjinIv;// 跟进的图片
	private LinearLayout caozuoLl;// 操作Linear
	// 修改删除对话框
	private MyCustomerOperationDialog dialog;
	// 基本对话框(用来显示信息和双按钮)
	private CustomBaseDialog customBaseDialog;
	// 客户跟进列表
	private ExpandListView genjinLv;
	// 客户跟进列表的适配器
	protected RemarkListAdapter remarkListAdapter;
	/**
	 * Owned by the activity and handed by reference to each new RemarkListAdapter. getRemarkList
	 * clears and refills it in place on a successful reply, so the adapter and the activity read
	 * the same rows.
	 */
	private List<Remark> remarkList = new ArrayList<Remark>();
	// 客户图标
	private ImageView headpicIv;
	// 处理器
	private Handler handler = new Handler();
	// 客户信息
	private AgentCustomer agentCustomer;
	
	
	/**
	 * Read from the "agentCustomerId" intent extra. It is sent with the detail and delete requests
	 * and passed to the update screen, while the remark requests use the loaded customer's
	 * get_id() instead.
	 */
	private String agentCustomerId;// 需要跟进的客户
	/**
	 * 返回上一页时是否需要刷新列表
	 */
	private boolean refreshListFlag = false;

	/**
	 * Order matters here. initView must bind the views before setListener attaches to them, and
	 * getData runs last because it shows the loading view and later writes to the bound views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_mycustomerdetail_activity);

		// Pairs with removeActivity in the overridden finish(), so the application's registry
		// drops this screen on every finish path.
		MainApplication.getInstance().addActivity(this);
		// 初始化所有界面组件
		initData();
		initView();
		// 设置监听
		setListener();
		// 请求数据
		getData();

	}

	/**
	 * Only the id is read here; the customer record itself is fetched later by getData.
	 */
	private void initData() {
		agentCustomerId = getIntent().getStringExtra("agentCustomerId");
	}

	/**
	 * 初始化所有组件
	 */
	private void initView() {
		detailSv = (VerticalScrollView) findViewById(R.id.yf_mycustomer_detail_sv);
		title1Tv = (TextView) findViewById(R.id.yf_mycustomer_title1_tv);
		title2Tv = (TextView) findViewById(R.id.yf_mycustomer_title2_tv);
		zhuangxiuTv = (TextView) findViewById(R.id.yf_mycustomer_zhuangxiu_tv);
		zhiyeTv = (TextView) findViewById(R.id.yf_mycustomer_zhiye_tv);
		mudiTv = (TextView) findViewById(R.id.yf_mycustomer_mudi_tv);
		nianlingTv = (TextView) findViewById(R.id.yf_mycustomer_nianling_tv);
		quyu1Tv = (TextView) findViewById(R.id.yf_mycustomer_quyu1_tv);
		quyu2Tv = (TextView) findViewById(R.id.yf_mycustomer_quyu2_tv);
		xiaoqu1Tv = (TextView) findViewById(R.id.yf_mycustomer_xiaoqu1_tv);
		xiaoqu2Tv = (TextView) findViewById(R.id.yf_mycustomer_xiaoqu2_tv);
		xiaoqu3Tv = (TextView) findViewById(R.id.yf_mycustomer_xiaoqu3_tv);
		xiaoqu4Tv = (TextView) findViewById(R.id.yf_mycustomer_xiaoqu4_tv);
		yongtuTv = (TextView) findViewById(R.id.yf_mycustomer_yongtu_tv);
		jiageTv = (TextView) findViewById(R.id.yf_mycustomer_jiage_tv);
		mianjiTv = (TextView) findViewById(R.id.yf_mycustomer_mianji_tv);
		huxingTv = (TextView) findViewById(R.id.yf_mycustomer_huxing_tv);
		loucengTv = (TextView) findViewById(R.id.yf_mycustomer_louceng_tv);
		yaoqiuTv = (TextView) findViewById(R.id.yf_mycustomer_yaoqiu_tv);
		beizhuTv = (TextView) findViewById(R.id.yf_mycustomer_beizhu_tv);
		bottomNameTv = (TextView) findViewById(R.id.yf_mycustomer_detail_name_tv);
		bottomSexTv = (TextView) findViewById(R.id.yf_mycustomer_detail_sex_tv);
		bottomMobileTv = (TextView) findViewById(R.id.yf_mycustomer_detail_mobile_tv);		
		bottomCallLl = (LinearLayout) findViewById(R.id.yf_mycustomer_detail_call_ll);
		bottomMessageLl = (LinearLayout) findViewById(R.id.yf_mycustomer_detail_message_ll);
		/** 初始化loading和报错的view **/
		error_tip = (LinearLayout) this.findViewById(R.id.error_tip);
		error_tip_word = (TextView) this.findViewById(R.id.error_tip_word);
		yf_loading = (LinearLayout) this.findViewById(R.id.yf_loading);
		loading_img = (ImageView) this.findViewById(R.id.loading_img);
		genjinLl = (LinearLayout) this.findViewById(R.id.yf_mycustomer_genjin_ll);
		caozuoLl = (LinearLayout) this.findViewById(R.id.yf_mycustomer_caozuo_ll);
		genjinIv = (ImageView) this.findViewById(R.id.yf_mycustomer_followup_iv);
		genjinLv = (ExpandListView) this.findViewById(R.id.yf_mycustomer_remark_msg_lv);
		headpicIv = (ImageView) this.findViewById(R.id.yf_mycustomer_detail_headpic_iv);
	}

	/**
	 * 设置所有的监听器
	 */
	private void setListener() {
		// 打电话监听
		bottomCallLl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// agentCustomer stays null until getData succeeds. Taps before then, or on a
				// customer without a mobile number, do nothing.
				if (agentCustomer != null && StringUtils.isNotEmpty(agentCustomer.getMobile())) {
					CommonUtils.functionCallPhone(
							MyCustomerDetailActivity.this,
							agentCustomer.getMobile());
				}
			}
		});
		// 发短信监听
		bottomMessageLl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same guard as the call button: nothing happens until a customer with a non-empty
				// mobile number has loaded.
				if (agentCustomer != null && StringUtils.isNotEmpty(agentCustomer.getMobile())) {
					CommonUtils.functionSendMessage(
							MyCustomerDetailActivity.this,
							agentCustomer.getMobile(), null);
				}
			}
		});
		// 写跟进的按钮
		genjinLl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Started for result with REQUEST_ADD_MSG_FLAG. The written follow-up comes back
				// as RESULT_ADD_MSG_FLAG with a "content" extra, and onActivityResult saves it.
				// The "from" extra names this screen to the follow-up screen.
				Intent intent = new Intent(MyCustomerDetailActivity.this,
						CustomerFollowUpActivity.class);
				// 根据页面活动的结果来获取不同页面的信息
				intent.putExtra("from", "MyCustomerDetailActivity");
				MyCustomerDetailActivity.this.startActivityForResult(intent,
						MyCustomerDetailActivity.REQUEST_ADD_MSG_FLAG);
			}
		});
		// 写跟进的按钮
		genjinIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Same action as the follow-up layout, so a tap on either the layout or the image
				// opens the follow-up screen.
				Intent intent = new Intent(MyCustomerDetailActivity.this,
						CustomerFollowUpActivity.class);
				// 根据页面活动的结果来获取不同页面的信息
				intent.putExtra("from", "MyCustomerDetailActivity");
				MyCustomerDetailActivity.this.startActivityForResult(intent,
						MyCustomerDetailActivity.REQUEST_ADD_MSG_FLAG);
			}
		});
		// 操作的监听
		caozuoLl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				showOperationDialog();
			}
		});
	}

	/**
	 * 展示修改和删除的对话框
	 */
	private void showOperationDialog() {
		// A fresh dialog is built on every tap and kept in the field, so the button listeners
		// below can dismiss it.
		dialog = new MyCustomerOperationDialog(this);
		dialog.Modify(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				Intent intent = new Intent(MyCustomerDetailActivity.this,
						EgistratedCustomerUpdateActivity.class);
				intent.putExtra("agentCustomerId", agentCustomerId);
				// The reload happens only if the update screen finishes with
				// RESULT_MODIFY_INFO_FLAG, because onActivityResult matches on the result code.
				startActivityForResult(intent, REQUEST_MODIFY_INFO_FLAG);
			}
		});
		dialog.Delete(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();// 消除其他对话框
				// Confirmation step: the delete request is sent only from the positive button, and
				// the negative button just closes this dialog.
				customBaseDialog = new CustomBaseDialog(
						MyCustomerDetailActivity.this);
				customBaseDialog.setCancelable(false);
				customBaseDialog.setTitle("有房宝");
				customBaseDialog.setMessage("您确定要删除该条客户信息吗？");
				customBaseDialog.setPositiveButton("确定",
						new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								customBaseDialog.dismiss();
								PromptManager.showProgressDialog(
										MyCustomerDetailActivity.this, "请稍后...");
								// The engine is kept in a field of the anonymous task so that
								// onPostExecute can read the error code and message left by
								// doInBackground's request.
								new MyHttpTask<Object>(
										MyCustomerDetailActivity.this) {
									private AgentCustomerEngineImpl agentCustomerEngineImpl;

									@Override
									protected Object doInBackground(
											Object... view) {
										agentCustomerEngineImpl = new AgentCustomerEngineImpl();
										Map<String, String> requestDataMap = new HashMap<String, String>();
										requestDataMap.put("userId",
												MainApplication.getInstance()
														.getUserName());
										requestDataMap.put(
												"agentCustomerId",
												MyCustomerDetailActivity.this.agentCustomerId);
										requestDataMap.put("device", "1");
										requestDataMap
												.put("version",
														CommonUtils
																.getAppVersion(MyCustomerDetailActivity.this));
										agentCustomerEngineImpl
												.requestDeleteCustomer(
														requestDataMap,
														MyCustomerDetailActivity.this);
										// The return value is unused; the outcome travels through
										// the engine field.
										return null;
									}

									@Override
									protected void onPostExecute(Object result) {
										PromptManager.closeProgressDialog();
										// An error code of 1 is handled as success. Any other
										// value shows the engine's message and keeps the user on
										// this screen.
										if (agentCustomerEngineImpl
												.getErrorCode() == 1) {
											PromptManager
													.showErrorDialog(
															MyCustomerDetailActivity.this,
															"删除成功",
															new ErrorDialog.OnClickConfirmCallBack() {

																@Override
																public void onClickCallBack() {
																	// Set before backMode so the caller receives
																	// RESULT_ADD_MSG_FLAG and reloads its list.
																	refreshListFlag = true;
																	backMode();

																}
															}, true);
										} else {
											PromptManager
													.showErrorDialog(
															MyCustomerDetailActivity.this,
															agentCustomerEngineImpl
																	.getErrorMessage(),
															false);
										}
									}
								}.executeProxy();
							}
						});
				customBaseDialog.setNegativeButton("取消",
						new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								customBaseDialog.dismiss();
							}
						});
				customBaseDialog.show();
			}
		});

	}

	/**
	 * 请求客户信息的数据
	 */
	private void getData() {
		// 调用loading界面
		showLoadingView();
		// Runs from onCreate and again after a modify result. Each call first shows the loading
		// view, which also hides any error tip from an earlier attempt.
		new MyHttpTask<Object>(this) {
			private AgentCustomerEngineImpl agentCustomerEngineImpl;

			@Override
			protected Object doInBackground(Object... objs) {
				agentCustomerEngineImpl = new AgentCustomerEngineImpl();
				Map<String, String> requestDataMap = new HashMap<String, String>();
				requestDataMap.put("userId", MainApplication.getInstance()
						.getUserName());
				requestDataMap.put("agentCustomerId", agentCustomerId);
				requestDataMap.put("device", "1");
				requestDataMap.put("version",
						CommonUtils.getAppVersion(MyCustomerDetailActivity.this));
				agentCustomerEngineImpl.requestCustomerInfo(requestDataMap,
						MyCustomerDetailActivity.this);
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				// A success reply with no customer in it is shown as an error too, and
				// agentCustomer keeps its previous value.
				if (agentCustomerEngineImpl.getErrorCode() == 1) {
					if (agentCustomerEngineImpl.getAgentCustomer() == null) {
						showErrorView("未查到相关数据");
					} else {
						// Loading is closed before setupView. getRemarkList must come after the
						// assignment below because its request reads agentCustomer.get_id().
						closeLoadingView();
						// 赋值
						agentCustomer = agentCustomerEngineImpl
								.getAgentCustomer();
						// 动态设置布局
						setupView();
						// 请求跟进列表接口
						getRemarkList();
					}
				} else {
					// showErrorView also stops the loading animation, so the spinner does not keep
					// turning behind the error tip.
					showErrorView(agentCustomerEngineImpl.getErrorMessage());
				}
			}
		}.executeProxy();
	}

	/**
	 * 获取跟进列表
	 */
	private void getRemarkList() {
		// Cleared when a successful reply arrives, so a reload after a new follow-up replaces the
		// rows rather than appending duplicates.
		new MyHttpTask<Object>(MyCustomerDetailActivity.this) {
			// 跟进和多人协作实现类
			private OwnerhouseEngineImpl ownerhouseEngineImpl;

			@Override
			protected Object doInBackground(Object... objs) {
				ownerhouseEngineImpl = new OwnerhouseEngineImpl();

				Map<String, String> requestDataMap = new HashMap<String, String>();
				requestDataMap.put("userObjectId", MainApplication.getInstance()
						.getUserName());
				// agentCustomer is read here without a null check. This method is only reached
				// after the customer has loaded, from getData's success path or after a saved
				// follow-up.
				requestDataMap.put("objectId", agentCustomer.get_id());
				requestDataMap.put("type", "3");
				requestDataMap.put("version",
						CommonUtils.getAppVersion(MyCustomerDetailActivity.this));
				requestDataMap.put("device", "1");

				ownerhouseEngineImpl.requestRemarkList(requestDataMap,
						MyCustomerDetailActivity.this);
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				// On failure the existing rows and adapter stay as they were, and nothing is shown
				// to the user.
				if (ownerhouseEngineImpl.getErrorCode() == 1) {
					remarkList.clear();
					if (ownerhouseEngineImpl.getRemarkList() != null) {
						remarkList
								.addAll(ownerhouseEngineImpl.getRemarkList());
					}
					// remarkList存放着所有的跟进信息
					remarkListAdapter = new RemarkListAdapter(
							MyCustomerDetailActivity.this, remarkList);
					// Each successful reload sets a new adapter rather than notifying the old one;
					// both adapters wrap the same remarkList.
					genjinLv.setAdapter(remarkListAdapter);
					// Called after setAdapter, so it operates on the new adapter's rows.
					Utility.setListViewHeightBasedOnChildren(genjinLv);
				}
				// 滚动回顶部
				handler.post(new Runnable() {

					@Override
					public void run() {
						// Posted through handler rather than called directly, so the scroll runs
						// after the current callback returns. It runs whether or not the remark
						// request succeeded.
						detailSv
								.fullScroll(View.FOCUS_UP);
					}
				});
			}
		}.executeProxy();
	}

	/**
	 * 设置客户信息到界面上
	 */
	@SuppressWarnings("deprecation")
	protected void setupView() {
		/** 获取数据 */
		String name = agentCustomer.getName();
		// Only sex 1 and sex 2 pick a title suffix and a head picture. Any other value leaves
		// sexStr empty and headpicIv with its earlier background.
		int sex = agentCustomer.getSex();
		String mobile = agentCustomer.getMobile();
		// 获取性别
		String sexStr = "";
		switch (sex) {
		case 1:
			sexStr = "先生";
			headpicIv.setBackgroundResource(R.drawable.yf_djcustomer_man);
			break;
		case 2:
			sexStr = "女士";
			headpicIv.setBackgroundResource(R.drawable.yf_djcustomer_woman);
			break;
		}
		// The doubles are shown after an (int) cast, which drops the fraction. For example, areas
		// 80.5 and 120, prices 150 and 200 and houseType "住宅" give the title2 text
		// "求购80-120m²，150-200万住宅".
		double startSquare = agentCustomer.getStartSquare();
		double endSquare = agentCustomer.getEndSquare();
		double startPrice = agentCustomer.getStartPrice();
		double endPrice = agentCustomer.getEndPrice();
		String houseType = agentCustomer.getHouseType();
		String decoration = agentCustomer.getDecoration();
		String occupation = agentCustomer.getOccupation();
		String purpose = agentCustomer.getPurpose();
		String age = agentCustomer.getAge();
		int startRoom = agentCustomer.getStartRoom();
		int endRoom = agentCustomer.getEndRoom();
		int startFloor = agentCustomer.getStartFloor();
		int endFloor = agentCustomer.getEndFloor();
		String specialNeeds = agentCustomer.getSpecialNeeds();
		String remark = agentCustomer.getRemark();
		List<Map<String, String>> expectHotAreas = agentCustomer
				.getExpectHotAreas();
		List<String> expectXiaoqu = agentCustomer.getExpectXiaoqu();
		/** 获取设置title1的值 */
		if (StringUtils.isNotEmpty(name)) {
			// Shows the first character of the name followed by the title: name "ABC" with sex 1
			// gives "A先生". The isNotEmpty check guarantees substring(0, 1) has a character to
			// take.
			title1Tv.setText(name.substring(0, 1) + sexStr);
		} else {
			title1Tv.setText("暂无数据");
		}
		/** 获取设置title2的值 */
		title2Tv.setText("求购" + (int) startSquare + "-" + (int) endSquare
				+ "m²，" + (int) startPrice + "-" + (int) endPrice + "万"
				+ houseType);
		/** 获取设置装修的值 */
		if (StringUtils.isNotEmpty(decoration)) {
			// Each optional tag view is set to GONE when its value is empty, so it takes no space.
			// It is made visible again otherwise, because setupView runs again after a modify.
			zhuangxiuTv.setVisibility(View.VISIBLE);
			zhuangxiuTv.setText(decoration);
		} else {
			zhuangxiuTv.setVisibility(View.GONE);
		}
		/** 获取设置职业的值 */
		if (StringUtils.isNotEmpty(occupation)) {
			zhiyeTv.setVisibility(View.VISIBLE);
			zhiyeTv.setText(occupation);
		} else {
			zhiyeTv.setVisibility(View.GONE);
		}
		/** 获取设置买(小)房目的的值 */
		if (StringUtils.isNotEmpty(purpose)) {
			mudiTv.setVisibility(View.VISIBLE);
			mudiTv.setText(purpose);
		} else {
			mudiTv.setVisibility(View.GONE);
		}
		/** 获取设置(父母)年纪的值 */
		if (StringUtils.isNotEmpty(age)) {
			nianlingTv.setVisibility(View.VISIBLE);
			nianlingTv.setText(age);
		} else {
			nianlingTv.setVisibility(View.GONE);
		}
		/** 获取设置期望热点区域的值 */
		if (expectHotAreas != null) {
			// Up to two hot areas fill quyu1Tv and quyu2Tv. A list longer than two matches no case
			// and leaves both views unchanged.
			switch (expectHotAreas.size()) {
			case 0:
				quyu1Tv.setText("未填写");
				quyu2Tv.setText("未填写");
				break;
			case 2:
				// The map's city, district and hotArea are joined with "-", skipping empty parts:
				// city "A", no district and hotArea "C" give "A-C". If all three are empty the
				// text is "未填写". If city is empty but district and hotArea are both set, no branch
				// matches and the text stays empty.
				Map<String, String> map21 = expectHotAreas.get(0);
				String city21 = map21.get("city");
				String district21 = map21.get("district");
				String hotArea21 = map21.get("hotArea");
				String quyuStr21 = "";
				if (StringUtils.isNotEmpty(city21)
						&& StringUtils.isNotEmpty(district21)
						&& StringUtils.isNotEmpty(hotArea21)) {
					quyuStr21 = city21 + "-" + district21 + "-" + hotArea21;
				} else if (StringUtils.isEmpty(city21)
						&& StringUtils.isEmpty(district21)
						&& StringUtils.isEmpty(hotArea21)) {
					quyuStr21 = "未填写";
				} else if (StringUtils.isEmpty(district21)
						&& StringUtils.isEmpty(hotArea21)) {
					quyuStr21 = city21;
				} else if (StringUtils.isEmpty(district21)) {
					quyuStr21 = city21 + "-" + hotArea21;
				} else if (StringUtils.isEmpty(hotArea21)) {
					quyuStr21 = city21 + "-" + district21;
				}

				// The second area follows the same joining rules and fills quyu2Tv.
				Map<String, String> map22 = expectHotAreas.get(1);
				String city22 = map22.get("city");
				String district22 = map22.get("district");
				String hotArea22 = map22.get("hotArea");
				String quyuStr22 = "";
				if (StringUtils.isNotEmpty(city22)
						&& StringUtils.isNotEmpty(district22)
						&& StringUtils.isNotEmpty(hotArea22)) {
					quyuStr22 = city22 + "-" + district22 + "-" + hotArea22;
				} else if (StringUtils.isEmpty(city22)
						&& StringUtils.isEmpty(district22)
						&& StringUtils.isEmpty(hotArea22)) {
					quyuStr22 = "未填写";
				} else if (StringUtils.isEmpty(district22)
						&& StringUtils.isEmpty(hotArea22)) {
					quyuStr22 = city22;
				} else if (StringUtils.isEmpty(district22)) {
					quyuStr22 = city22 + "-" + hotArea22;
				} else if (StringUtils.isEmpty(hotArea22)) {
					quyuStr22 = city22 + "-" + district22;
				}
				quyu1Tv.setText(quyuStr21);
				quyu2Tv.setText(quyuStr22);
				break;
			case 1:
				// A single area uses the same joining rules, and the second view falls back to
				// "未填写".
				Map<String, String> map11 = expectHotAreas.get(0);
				String city11 = map11.get("city");
				String district11 = map11.get("district");
				String hotArea11 = map11.get("hotArea");
				String quyuStr11 = "";
				if (StringUtils.isNotEmpty(city11)
						&& StringUtils.isNotEmpty(district11)
						&& StringUtils.isNotEmpty(hotArea11)) {
					quyuStr11 = city11 + "-" + district11 + "-" + hotArea11;
				} else if (StringUtils.isEmpty(city11)
						&& StringUtils.isEmpty(district11)
						&& StringUtils.isEmpty(hotArea11)) {
					quyuStr11 = "未填写";
				} else if (StringUtils.isEmpty(district11)
						&& StringUtils.isEmpty(hotArea11)) {
					quyuStr11 = city11;
				} else if (StringUtils.isEmpty(district11)) {
					quyuStr11 = city11 + "-" + hotArea11;
				} else if (StringUtils.isEmpty(hotArea11)) {
					quyuStr11 = city11 + "-" + district11;
				}
				quyu1Tv.setText(quyuStr11);
				quyu2Tv.setText("未填写");
				break;
			};
		} else {
			quyu1Tv.setText("未填写");
			quyu2Tv.setText("未填写");
		}
		/** 获取设置期望小区的值 */
		if (expectXiaoqu != null) {
			// Up to four names fill the four views in order, and the remaining views show "未填写". A
			// list longer than four matches no case and leaves all four views unchanged.
			switch (expectXiaoqu.size()) {
			case 0:
				xiaoqu1Tv.setText("未填写");
				xiaoqu2Tv.setText("未填写");
				xiaoqu3Tv.setText("未填写");
				xiaoqu4Tv.setText("未填写");
				break;
			case 2:
				String xiaoqu21 = expectXiaoqu.get(0);
				String xiaoqu22 = expectXiaoqu.get(1);
				xiaoqu1Tv.setText(xiaoqu21);
				xiaoqu2Tv.setText(xiaoqu22);
				xiaoqu3Tv.setText("未填写");
				xiaoqu4Tv.setText("未填写");
				break;
			case 3:
				String xiaoqu31 = expectXiaoqu.get(0);
				String xiaoqu32 = expectXiaoqu.get(1);
				String xiaoqu33 = expectXiaoqu.get(2);
				xiaoqu1Tv.setText(xiaoqu31);
				xiaoqu2Tv.setText(xiaoqu32);
				xiaoqu3Tv.setText(xiaoqu33);
				xiaoqu4Tv.setText("未填写");
				break;
			case 1:
				String xiaoqu11 = expectXiaoqu.get(0);
				xiaoqu1Tv.setText(xiaoqu11);
				xiaoqu2Tv.setText("未填写");
				xiaoqu3Tv.setText("未填写");
				xiaoqu4Tv.setText("未填写");
				break;
			case 4:
				String xiaoqu41 = expectXiaoqu.get(0);
				String xiaoqu42 = expectXiaoqu.get(1);
				String xiaoqu43 = expectXiaoqu.get(2);
				String xiaoqu44 = expectXiaoqu.get(3);
				xiaoqu1Tv.setText(xiaoqu41);
				xiaoqu2Tv.setText(xiaoqu42);
				xiaoqu3Tv.setText(xiaoqu43);
				xiaoqu4Tv.setText(xiaoqu44);
				break;
			}
		} else {
			xiaoqu1Tv.setText("未填写");
			xiaoqu2Tv.setText("未填写");
			xiaoqu3Tv.setText("未填写");
			xiaoqu4Tv.setText("未填写");
		}
		/** 获取设置用途的值 */
		yongtuTv.setText(StringUtils.isEmpty(houseType) ? "未填写" : houseType);
		/** 获取设置价格的值 */
		jiageTv.setText((int) startPrice + "-" + (int) endPrice + "万元");
		/** 获取设置面积的值 */
		mianjiTv.setText((int) startSquare + "-" + (int) endSquare + "平米");
		/** 获取设置户型的值 */
		huxingTv.setText(startRoom + "-" + endRoom + "居");
		/** 获取设置楼层的值 */
		loucengTv.setText(startFloor + "-" + endFloor + "层");
		/** 获取设置要求和补充的值 */
		yaoqiuTv.setText(StringUtils.isEmpty(specialNeeds) ? "未填写"
				: specialNeeds);
		// StringUtils.isEmpty treats null and "" alike, so both fall back to "未填写". The ranges
		// above are built without checks, so a start and end of 0 show as "0-0".
		beizhuTv.setText(StringUtils.isEmpty(remark) ? "未填写" : remark);
		// 设置底部姓名联系方式
		bottomNameTv.setText(StringUtils.isEmpty(name) ? "未填写" : name);
		// sexStr is empty for a sex other than 1 or 2, so this view shows nothing rather than
		// "未填写".
		bottomSexTv.setText(sexStr);
		bottomMobileTv.setText(StringUtils.isEmpty(mobile) ? "未填写" : mobile);
	}

	/**
	 * 页面活动结果事件
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Branches on resultCode, not requestCode, so any screen that returns one of these codes
		// takes that branch. A modify result reloads the whole detail and also marks the caller's
		// list for refresh. A follow-up result must carry a "content" extra, which is saved as a
		// new remark once the customer has loaded.
		switch (resultCode) {
		case RESULT_MODIFY_INFO_FLAG:
			// 填写完客户信息后页面活动结果的返回值
			getData();
			// Flagged so that leaving through backMode tells the caller to reload, since the
			// edited customer may now look different in its list.
			refreshListFlag = true;
			break;
		case RESULT_ADD_MSG_FLAG:
			// 添加备注时候页面活动结果的返回值
			if (agentCustomer != null) {
				requestSaveRemark(data.getStringExtra("content"));
			}
			break;
		}
		// super is called after the custom handling, whatever the result code.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 跟进
	 */
	private void requestSaveRemark(final String content) {
		// The progress dialog is shown before the task starts and closed in onPostExecute on both
		// outcomes.
		PromptManager.showProgressDialog(MyCustomerDetailActivity.this, "请稍后...");
		new MyHttpTask<Object>(this) {
			private OwnerhouseEngineImpl ownerhouseEngineImpl;

			@Override
			protected Object doInBackground(Object... objs) {
				ownerhouseEngineImpl = new OwnerhouseEngineImpl();

				Map<String, String> requestDataMap = new HashMap<String, String>();
				requestDataMap.put("userObjectId", MainApplication
						.getInstance().getUserName());
				requestDataMap.put("userType", "3");
				requestDataMap.put("content", content);
				// Needs agentCustomer loaded; onActivityResult calls this method only when
				// agentCustomer is non-null.
				requestDataMap.put("objectId", agentCustomer.get_id());
				requestDataMap.put("type", "3");
				requestDataMap.put("device", "1");
				requestDataMap.put("version", CommonUtils
						.getAppVersion(MyCustomerDetailActivity.this));

				ownerhouseEngineImpl.requestSaveRemark(requestDataMap,
						MyCustomerDetailActivity.this);
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				PromptManager.closeProgressDialog();
				if (ownerhouseEngineImpl.getErrorCode() == 1) {
					// 刷新界面
					PromptManager.showErrorDialog(
							MyCustomerDetailActivity.this,
							"跟进成功!", new ErrorDialog.OnClickConfirmCallBack() {

								@Override
								public void onClickCallBack() {

									// The remark list is reloaded only from the confirm callback
									// of the success dialog, after the user acknowledges it.
									getRemarkList();

								}
							}, true);
				} else {
					// On failure the engine's message is shown and the remark list is left
					// unchanged.
					PromptManager.showErrorDialog(
							MyCustomerDetailActivity.this,
							ownerhouseEngineImpl.getErrorMessage(), false);
				}
			}
		}.executeProxy();
	}

	/**
	 * Used for load failures. The loading view is closed first so that only the error tip is
	 * visible, and errorWold may be the engine's own message.
	 */
	public void showErrorView(String errorWold) {
		this.closeLoadingView();
		error_tip.setVisibility(View.VISIBLE);
		error_tip_word.setText(errorWold);
	}

	/**
	 * Hides any earlier error tip and starts the rotate_center animation on loading_img. The
	 * linear interpolator keeps the spinner turning at a constant speed.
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

	/**
	 * clearAnimation stops the rotation before the layout is hidden.
	 */
	public void closeLoadingView() {
		loading_img.clearAnimation();
		yf_loading.setVisibility(View.GONE);
	}

	/**
	 * 按钮返回键
	 * 
	 * @param view
	 */
	public void back(View view) {
		// Path for the on-screen back button; it uses the same result handling as the hardware
		// back key.
		backMode();
	}

	/**
	 * 手机返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key always returns true, so the platform's own back handling is skipped and
		// backMode decides the result.
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backMode();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	/**
	 * 返回数据
	 */
	private void backMode() {

		// Without the flag no result is set, so the caller receives the default RESULT_CANCELED.
		if (refreshListFlag) {
			setResult(RESULT_ADD_MSG_FLAG);
		}
		finish();
	}

	@Override
	public void finish() {
		// Every finish path, including backMode, unregisters this screen from MainApplication,
		// balancing addActivity in onCreate.
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}

	/**
	 * 客户跟进列表的适配器
	 */
	private class RemarkListAdapter extends BaseAdapter {
		private Context context;
		private List<Remark> remarkList;

		/**
		 * Stores the list reference, not a copy, so changes made to the activity's remarkList
		 * appear here on the next getView.
		 */
		public RemarkListAdapter(Context context, List<Remark> remarkList) {
			super();
			this.context = context;
			this.remarkList = remarkList;
		}

		@Override
		public int getCount() {
			return remarkList.size();
		}

		@Override
		public Object getItem(int position) {
			return remarkList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are list positions, not remark ids.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder holder = null;
			// A row is inflated only when none is recycled. The ViewHolder kept in the view's tag
			// spares the findViewById calls when a row is reused.
			if (convertView == null) {
				convertView = View.inflate(context,
						R.layout.yf_membersalemsgs_item, null);
				holder = new ViewHolder();
				holder.contentTv = (TextView) convertView
						.findViewById(R.id.yf_membersale_content_tv);
				holder.timeTv = (TextView) convertView
						.findViewById(R.id.yf_membersale_time_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// 一条客户跟进
			Remark mRemark = remarkList.get(position);
			holder.contentTv.setText(mRemark.getContent());
			// createDateLong is read as milliseconds since the epoch by new Date(long), and
			// DateUtil.since turns it into the displayed time text.
			holder.timeTv.setText(DateUtil.since(new Date(mRemark
					.getCreateDateLong())));

			return convertView;
		}

		class ViewHolder {
			TextView contentTv; // 发表的内容
			TextView timeTv;// 在几天前发表
		}
	}
}
