/*
 * Shows one appointment customer's details on an Android screen and lets the user add follow-up
 * remarks. onCreate runs initData, initView, setListener and then getData, in that order. getData
 * and the remark post each use a background MyHttpTask that calls AppointmentEngineImpl and then
 * reads the customer, project, user and remark list from the engine's getters. Those results go
 * into shared fields (customer, cloudProject, cloudUser, projectId, saleDescription, msgs,
 * stateFlag). Those fields then fill the header text views, a rebuilt AppointmentMsgsAdapter and a
 * four-step progress bar. Results from child activities are routed by result code: one posts a new
 * remark, the other reloads everything.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.gardalio.server.model.cloud.CloudProject;
import cn.gardalio.server.model.cloud.CloudUser;
import cn.gardalio.server.model.cloud.Customer;
import cn.gardalio.server.model.cloud.DealRemark;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.adapter.AppointmentMsgsAdapter;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.engine.AppointmentEngineImpl;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.utils.PromptManager;
import cn.gardalio.yofangmobile.widget.ScrollAwaysTextView;

import com.tencent.mm.sdk.platformtools.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/*
 * 预约客户详情
 * 
 */
public class MyAppointmentDetailActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Log tag, used only when the read-status update fails.
	 */
	public static final String TAG = "[MyAppointmentDetailActivity]-->";

	/**
	 * Passed to startActivityForResult when opening CustomerFollowUpActivity. onActivityResult
	 * ignores request codes, so only the RESULT_* values below select a branch.
	 */
	public static final int REQUEST_ADD_MSG_FLAG = 100;
	/**
	 * A child returning this code makes onActivityResult post its "content" extra as a new remark.
	 */
	public static final int RESULT_ADD_MSG_FLAG = 101;
	/**
	 * Request code used by toAppointmentActivity.
	 */
	public static final int REQUEST_APPOINTMENT_FLAG = 102;
	/**
	 * A child returning this code makes onActivityResult reload the whole screen through getData.
	 */
	public static final int RESULT_APPOINTMENT_FLAG = 103;

	private String customerId; // 客户id
	/**
	 * Set from the intent with default -1 when the extra is missing. Only the value 1 triggers the
	 * read-status update in initData.
	 */
	private int dealStatus; // 已读状态
	/**
	 * Compared against the literal string "entranceFlag" to decide whether the list screen is
	 * notified after the read-status update.
	 */
	private String entranceFlag; // 入口标记

	/**
	 * Starts empty so getProgressStr falls back to its fixed stage-5 label until a project with a
	 * sale description is loaded.
	 */
	private String saleDescription = ""; // 项目销售状态描述

	private TextView appointmentPhoneNumTv, appointmentNameTv, projectNameTv,
			intentionTv, progressTv, stagetimeTv, timeTv, currentStateTv,
			daikanTv, renchouTv, rengouTv, chengxiaoTv, addMsgTv;
	private LinearLayout intentionLl;
	private ListView appointmentMsgLv;
	private AppointmentMsgsAdapter appointmentMsgsAdapter;
	/**
	 * Shown with a fixed warning text when the customer's hit count is above zero.
	 */
	private ScrollAwaysTextView zhuangdanTv;

	/**
	 * Separators between the four progress steps; setAppointmentState swaps their backgrounds
	 * along with the steps.
	 */
	private ImageView divider1Iv, divider2Iv, divider3Iv;

	private CloudProject cloudProject;
	private CloudUser cloudUser;
	private Customer customer;
	private String projectId;
	private String content;
	/**
	 * Remarks handed to the message adapter. It is replaced by the engine's list after each
	 * successful load or post.
	 */
	private List<DealRemark> msgs;
	/**
	 * Stays 0 until the first successful load. Passed to setAppointmentState for 0, it hits the
	 * default branch and only resets text colors.
	 */
	private int stateFlag; // 状态标志

	/**
	 * 定义静态的当前类的实例,方便对活动的管理
	 */
	public static MyAppointmentDetailActivity instance;

	/**
	 * initData must run before getData because getData sends customerId. initView must run before
	 * it too, because the load callback writes to the bound views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_myappointmentdetail_activity);
		// Registers with the application's activity list; the overridden finish removes it again.
		MainApplication.getInstance().addActivity(this);
		instance = this;
		initData();
		initView();
		setListener();
		getData();
	}

	private void getData() {
		// Closed at the end of onPostExecute on every branch: success, missing customer or error
		// code.
		PromptManager.showProgressDialog(this, "请稍后...");

		new MyHttpTask<Object>(this) {

			// Created in doInBackground and read in onPostExecute, so the result getters are only
			// read after the request call has returned.
			private AppointmentEngineImpl appointmentEngineImpl;

			@Override
			protected Object doInBackground(Object... params) {

				appointmentEngineImpl = new AppointmentEngineImpl();
				Map<String, String> requestDataMap = new HashMap<String, String>();
				requestDataMap.put("customerId", customerId);
				requestDataMap.put("userId", MainApplication.getInstance()
						.getUserName());

				appointmentEngineImpl.requestCloudCustomerSearchInfo(
						requestDataMap, MyAppointmentDetailActivity.this);
				// The return value is unused; all results are read back from the engine's getters.
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				int errorCode = appointmentEngineImpl.getErrorCode();
				String errorMessage = appointmentEngineImpl.getErrorMessage();
				// Here 0 means success. The read-status update in initData treats 1 as success
				// instead.
				if (errorCode == 0) {
					customer = appointmentEngineImpl.getCustomer();
					cloudProject = appointmentEngineImpl.getCloudProject();
					cloudUser = appointmentEngineImpl.getCloudUser();
					// When no project comes back, projectId and saleDescription keep their earlier
					// values.
					if (cloudProject != null) {
						projectId = cloudProject.getProjectId();
						saleDescription = cloudProject.getSaleDescription();
					}
					if (customer != null) {
						msgs = appointmentEngineImpl.getDealRemarks();
						// Kept in a field so onResume can repaint the progress bar without another
						// request.
						stateFlag = customer.getProgress();

						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								appointmentPhoneNumTv.setText(customer
										.getMobile());
								appointmentNameTv.setText(customer.getName());
								projectNameTv.setText(customer.getProjectName());
								// Intention 0 hides the whole intention row; any other value shows
								// it with getIntentionStr's text, which is empty for values
								// outside 1–3.
								if (customer.getIntention() == 0) {
									intentionLl.setVisibility(View.GONE);
								} else {
									intentionLl.setVisibility(View.VISIBLE);
									intentionTv
											.setText(getIntentionStr(customer
													.getIntention()));
								}
								progressTv.setText(getProgressStr(customer
										.getProgress()));
								currentStateTv.setText(getCurrentStateStr(customer
										.getStatus()));
								// Label built from the stage name. For example, progress 3 gives
								// "预约时间: ".
								stagetimeTv.setText(getProgressStr(customer
										.getProgress()) + "时间: ");
								// Picks the date field that matches the stage. A progress outside
								// 1–7 leaves timeTv's text as it was.
								switch (customer.getProgress()) {
								case 1:
									timeTv.setText(customer.getReportDate());
									break;
								case 2:
									timeTv.setText(customer.getConfirmDate());
									break;
								case 3:
									timeTv.setText(customer.getOrderDate());
									break;
								case 4:
									timeTv.setText(customer.getLookCreateDate());
									break;
								case 5:
									timeTv.setText(customer.getSaleCreateDate());
									break;
								case 6:
									timeTv.setText(customer.getDealCreateDate());
									break;
								case 7:
									timeTv.setText(customer.getPayCreateDate());
									break;
								default:
									break;
								}
								// Rebuilt on each load so the adapter gets the new remarks,
								// progress, sale description, customer, user and project id
								// together.
								appointmentMsgsAdapter = new AppointmentMsgsAdapter(
										MyAppointmentDetailActivity.this, msgs,
										customer.getProgress(), saleDescription,
										customer, cloudUser, projectId);
								appointmentMsgLv
										.setAdapter(appointmentMsgsAdapter);
								appointmentMsgsAdapter.notifyDataSetChanged();

								setAppointmentState(stateFlag);

								if (customer.getHitCount() > 0) {
									zhuangdanTv.setVisibility(View.VISIBLE);
									zhuangdanTv.setText("客户撞单，请联系对接业务员进行处理。");
								} else {
									// INVISIBLE rather than GONE, so the banner's space stays
									// reserved in the layout.
									zhuangdanTv.setVisibility(View.INVISIBLE);
								}
							}
						});

					} else {
						PromptManager
								.showToast(MyAppointmentDetailActivity.this,
										"客户信息获取失败，请检查网络");
					}
				} else {
					PromptManager.showToast(MyAppointmentDetailActivity.this,
							"请求失败:" + errorMessage);
				}
				PromptManager.closeProgressDialog();
			}

		}.executeProxy();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// The same id is used by the read-status update, by getData and by the remark post.
		customerId = getIntent().getStringExtra("customerId");
		dealStatus = getIntent().getIntExtra("dealStatus", -1);
		entranceFlag = getIntent().getStringExtra("entranceFlag");
		if (dealStatus == 1) { // 未读更新为已读
			// Fire-and-forget request with no progress dialog. It runs alongside getData, which
			// onCreate starts right after.
			new MyHttpTask<Object>(this) {

				private AppointmentEngineImpl appointmentEngineImpl;

				@Override
				protected Object doInBackground(Object... params) {

					appointmentEngineImpl = new AppointmentEngineImpl();
					Map<String, String> requestDataMap = new HashMap<String, String>();
					requestDataMap.put("projectCustomerId", customerId);
					// Status value "2" is sent for this customer record whenever it is opened with
					// dealStatus 1.
					requestDataMap.put("readStatus", "2");

					appointmentEngineImpl.requestCloudMessageUpdate(
							requestDataMap, MyAppointmentDetailActivity.this);
					return null;
				}

				@Override
				protected void onPostExecute(Object result) {
					int errorCode = appointmentEngineImpl.getErrorCode();
					// For this request, error code 1 means the update succeeded.
					if (errorCode == 1) { // 已读更新成功
						// Only when the entry flag matches, this posts message what=1 carrying
						// customerId to AppointmentListServerActivity's handler. That requires its
						// static instance to be set.
						if ("entranceFlag".equals(entranceFlag)) {
							Handler handler = AppointmentListServerActivity.instance
									.getHandler();
							Message msg = handler.obtainMessage();
							msg.what = 1;
							msg.obj = customerId;
							handler.sendMessage(msg);
						}
					} else {
						// A failure is logged and shown through showToastTest; the screen still
						// loads normally.
						Log.d(TAG,
								"已读更新失败:" + appointmentEngineImpl.getErrorMessage());
						PromptManager
								.showToastTest(
										MyAppointmentDetailActivity.this,
										"已读更新失败:"
												+ appointmentEngineImpl
														.getErrorMessage());
					}

				}

			}.executeProxy();

		}

		// Gives msgs a non-null empty list before any load replaces it.
		msgs = new ArrayList<DealRemark>();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		appointmentPhoneNumTv = (TextView) findViewById(R.id.yf_appointment_phonenum_tv);
		appointmentNameTv = (TextView) findViewById(R.id.yf_appointment_name_tv);
		projectNameTv = (TextView) findViewById(R.id.yf_project_name_tv);
		intentionLl = (LinearLayout) findViewById(R.id.yf_intention_ll);
		intentionTv = (TextView) findViewById(R.id.yf_intention_tv);
		progressTv = (TextView) findViewById(R.id.yf_progress_tv);
		stagetimeTv = (TextView) findViewById(R.id.yf_stage_time_tv);
		timeTv = (TextView) findViewById(R.id.yf_appointment_time_tv);
		currentStateTv = (TextView) findViewById(R.id.yf_current_state_tv);
		appointmentMsgLv = (ListView) findViewById(R.id.yf_appointment_msg_lv);

		daikanTv = (TextView) findViewById(R.id.yf_daikan_step_tv); // 带看
		renchouTv = (TextView) findViewById(R.id.yf_renchou_step_tv); // 认筹
		rengouTv = (TextView) findViewById(R.id.yf_tuangou_step_tv); // 认购
		chengxiaoTv = (TextView) findViewById(R.id.yf_chengxiao_step_tv); // 成效
		divider1Iv = (ImageView) findViewById(R.id.yf_divider1_iv); // 分隔线1
		divider2Iv = (ImageView) findViewById(R.id.yf_divider2_iv); // 分隔线2
		divider3Iv = (ImageView) findViewById(R.id.yf_divider3_iv); // 分隔线3
		zhuangdanTv = (ScrollAwaysTextView) findViewById(R.id.yf_zhuangdan_tv);

		addMsgTv = (TextView) findViewById(R.id.yf_add_msg_tv);// 添加留言按钮

	}

	/**
	 * 设置监听
	 */
	private void setListener() {
		// Only the add-message view gets a listener; onClick handles that id alone.
		addMsgTv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.yf_add_msg_tv: // 添加跟进信息
			Intent intent = new Intent(MyAppointmentDetailActivity.this,
					CustomerFollowUpActivity.class);
			// Tells CustomerFollowUpActivity which screen opened it.
			intent.putExtra("from", "MyAppointmentDetailActivity");
			startActivityForResult(intent, REQUEST_ADD_MSG_FLAG);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Branches on resultCode, so any child that returns RESULT_ADD_MSG_FLAG triggers a remark
		// post, whatever the request code.
		switch (resultCode) {
		case RESULT_ADD_MSG_FLAG:
			// Stored in a field so the background task can read it when building the request.
			content = data.getStringExtra("content");
			PromptManager.showProgressDialog(
					MyAppointmentDetailActivity.this, "请稍后...");
			// Posts the remark, then redraws from the returned customer data. Unlike getData, it
			// does not touch stagetimeTv, timeTv or zhuangdanTv, so those keep their values from
			// the last load.
			new MyHttpTask<Object>(this) {

				private AppointmentEngineImpl appointmentEngineImpl;

				@Override
				protected Object doInBackground(Object... params) {
					appointmentEngineImpl = new AppointmentEngineImpl();
					Map<String, String> requestDataMap = new HashMap<String, String>();
					requestDataMap.put("customerId", customerId);
					requestDataMap.put("userId", MainApplication.getInstance()
							.getUserName());
					requestDataMap.put("content", content);

					appointmentEngineImpl.requestCloudCustomerPostRemark(
							requestDataMap, MyAppointmentDetailActivity.this);
					return null;
				}

				@Override
				protected void onPostExecute(Object result) {
					int errorCode = appointmentEngineImpl.getErrorCode();
					String errorMessage = appointmentEngineImpl
							.getErrorMessage();
					// Same success convention as getData: 0 is success, and a null customer shows
					// the network toast.
					if (errorCode == 0) {
						customer = appointmentEngineImpl.getCustomer();
						cloudProject = appointmentEngineImpl.getCloudProject();
						cloudUser = appointmentEngineImpl.getCloudUser();
						if (cloudProject != null) {
							projectId = cloudProject.getProjectId();
							saleDescription = cloudProject.getSaleDescription();
						}
						if (customer != null) {
							msgs = appointmentEngineImpl.getDealRemarks();
							stateFlag = customer.getProgress();

							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									appointmentPhoneNumTv.setText(customer
											.getMobile());
									appointmentNameTv.setText(customer
											.getName());
									projectNameTv.setText(customer
											.getProjectName());
									if (customer.getIntention() == 0) {
										intentionLl.setVisibility(View.GONE);
									} else {
										intentionLl.setVisibility(View.VISIBLE);
										intentionTv
												.setText(getIntentionStr(customer
														.getIntention()));
									}
									progressTv.setText(getProgressStr(customer
											.getProgress()));
									currentStateTv
											.setText(getCurrentStateStr(customer
													.getStatus()));

									appointmentMsgsAdapter = new AppointmentMsgsAdapter(
											MyAppointmentDetailActivity.this,
											msgs, customer.getProgress(),
											saleDescription, customer,
											cloudUser, projectId);
									appointmentMsgLv
											.setAdapter(appointmentMsgsAdapter);
									appointmentMsgsAdapter
											.notifyDataSetChanged();

									// Repaints the progress bar from the progress value that came
									// back with the posted remark.
									setAppointmentState(stateFlag);
								}
							});

						} else {
							PromptManager
									.showToast(MyAppointmentDetailActivity.this,
											"客户信息获取失败，请检查网络");
						}
					} else {
						PromptManager.showToast(
								MyAppointmentDetailActivity.this, "请求失败:"
										+ errorMessage);
					}
					PromptManager.closeProgressDialog();
				}

			}.executeProxy();
			break;
		case MyAppointmentDetailActivity.RESULT_APPOINTMENT_FLAG:
			// Re-runs the full load, including the dates and the collision banner.
			getData();
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		// On the first resume the load is still pending and stateFlag is 0, so only the text
		// colors are reset. Returning from another screen repaints the last loaded stage.
		super.onResume();
		setAppointmentState(stateFlag);
	}

	/**
	 * 设置客户跟进状态
	 * 
	 * @param stateFlag
	 *            客户跟进状态
	 */
	private void setAppointmentState(int stateFlag) {
		// 初始化控件颜色和背景
		daikanTv.setTextColor(getResources().getColor(R.color.white));
		// Every step's text is reset to white before the switch. Backgrounds are not reset, so an
		// unknown stage keeps the previous backgrounds.
		renchouTv.setTextColor(getResources().getColor(R.color.white));
		rengouTv.setTextColor(getResources().getColor(R.color.white));
		chengxiaoTv.setTextColor(getResources().getColor(R.color.white));

		// Each stage from 1 to 5 moves one more piece from left to right to a _before1 drawable.
		// Stage 4, for example, gives the first step, first divider and second step _before1,
		// while the second divider onward keep _after1. Stages 6 and 7 paint every piece _before1
		// and mark the last step _now1.
		switch (stateFlag) {
		case 1: // 报备
			// Only stage 1 highlights the first step's text; stages 6 and 7 highlight the last
			// step's text instead.
			daikanTv.setTextColor(getResources().getColor(
					R.color.yf_appointment_state_text));
			daikanTv.setBackgroundResource(R.drawable.yf_progress_left_now1);
			divider1Iv.setBackgroundResource(R.drawable.yf_progress_after1);
			renchouTv
					.setBackgroundResource(R.drawable.yf_progress_middle_after1);
			divider2Iv.setBackgroundResource(R.drawable.yf_progress_after1);
			rengouTv.setBackgroundResource(R.drawable.yf_progress_middle_after1);
			divider3Iv.setBackgroundResource(R.drawable.yf_progress_after1);
			chengxiaoTv
					.setBackgroundResource(R.drawable.yf_progress_right_after1);
			break;
		case 2: // 配单
			daikanTv.setBackgroundResource(R.drawable.yf_progress_left_before1);
			divider1Iv.setBackgroundResource(R.drawable.yf_progress_after1);
			renchouTv
					.setBackgroundResource(R.drawable.yf_progress_middle_after1);
			divider2Iv.setBackgroundResource(R.drawable.yf_progress_after1);
			rengouTv.setBackgroundResource(R.drawable.yf_progress_middle_after1);
			divider3Iv.setBackgroundResource(R.drawable.yf_progress_after1);
			chengxiaoTv
					.setBackgroundResource(R.drawable.yf_progress_right_after1);
			break;
		case 3: // 预约
			daikanTv.setBackgroundResource(R.drawable.yf_progress_left_before1);
			divider1Iv.setBackgroundResource(R.drawable.yf_progress_before1);
			renchouTv
					.setBackgroundResource(R.drawable.yf_progress_middle_after1);
			divider2Iv.setBackgroundResource(R.drawable.yf_progress_after1);
			rengouTv.setBackgroundResource(R.drawable.yf_progress_middle_after1);
			divider3Iv.setBackgroundResource(R.drawable.yf_progress_after1);
			chengxiaoTv
					.setBackgroundResource(R.drawable.yf_progress_right_after1);
			break;
		case 4: // 看房
			daikanTv.setBackgroundResource(R.drawable.yf_progress_left_before1);
			divider1Iv.setBackgroundResource(R.drawable.yf_progress_before1);
			renchouTv
					.setBackgroundResource(R.drawable.yf_progress_middle_before1);
			divider2Iv.setBackgroundResource(R.drawable.yf_progress_after1);
			rengouTv.setBackgroundResource(R.drawable.yf_progress_middle_after1);
			divider3Iv.setBackgroundResource(R.drawable.yf_progress_after1);
			chengxiaoTv
					.setBackgroundResource(R.drawable.yf_progress_right_after1);
			break;
		case 5: // 项目销售状态
			daikanTv.setBackgroundResource(R.drawable.yf_progress_left_before1);
			divider1Iv.setBackgroundResource(R.drawable.yf_progress_before1);
			renchouTv
					.setBackgroundResource(R.drawable.yf_progress_middle_before1);
			divider2Iv.setBackgroundResource(R.drawable.yf_progress_before1);
			rengouTv.setBackgroundResource(R.drawable.yf_progress_middle_before1);
			divider3Iv.setBackgroundResource(R.drawable.yf_progress_after1);
			chengxiaoTv
					.setBackgroundResource(R.drawable.yf_progress_right_after1);
			break;
		case 6: // 签约
			daikanTv.setBackgroundResource(R.drawable.yf_progress_left_before1);
			divider1Iv.setBackgroundResource(R.drawable.yf_progress_before1);
			renchouTv
					.setBackgroundResource(R.drawable.yf_progress_middle_before1);
			divider2Iv.setBackgroundResource(R.drawable.yf_progress_before1);
			rengouTv.setBackgroundResource(R.drawable.yf_progress_middle_before1);
			divider3Iv.setBackgroundResource(R.drawable.yf_progress_before1);
			chengxiaoTv.setTextColor(getResources().getColor(
					R.color.yf_appointment_state_text));
			chengxiaoTv
					.setBackgroundResource(R.drawable.yf_progress_right_now1);
			break;
		case 7: // 结佣
			daikanTv.setBackgroundResource(R.drawable.yf_progress_left_before1);
			divider1Iv.setBackgroundResource(R.drawable.yf_progress_before1);
			renchouTv
					.setBackgroundResource(R.drawable.yf_progress_middle_before1);
			divider2Iv.setBackgroundResource(R.drawable.yf_progress_before1);
			rengouTv.setBackgroundResource(R.drawable.yf_progress_middle_before1);
			divider3Iv.setBackgroundResource(R.drawable.yf_progress_before1);
			chengxiaoTv.setTextColor(getResources().getColor(
					R.color.yf_appointment_state_text));
			chengxiaoTv
					.setBackgroundResource(R.drawable.yf_progress_right_now1);
			break;
		default:
			break;
		}
	}

	/**
	 * 客户意向返回对应字符串
	 * 
	 * @param intention
	 * @return
	 */
	private String getIntentionStr(int intention) {
		// Intention codes outside 1–3 give an empty string.
		String str = "";
		switch (intention) {
		case 1:
			str = "购买";
			break;
		case 2:
			str = "租赁";
			break;
		case 3:
			str = "股权交易";
			break;
		default:
			break;
		}
		return str;
	}

	/**
	 * 客户状态返回对应字符串
	 * 
	 * @param state
	 * @return
	 */
	private String getCurrentStateStr(int state) {
		// Status codes outside 1–5 give an empty string, which leaves the current-state label
		// blank.
		String str = "";
		switch (state) {
		case 1:
			str = "跟进中";
			break;
		case 2:
			str = "结案";
			break;
		case 3:
			str = "退订";
			break;
		case 4:
			str = "死单";
			break;
		case 5:
			str = "撞单";
			break;
		default:
			break;
		}
		return str;
	}

	/**
	 * 客户跟进状态返回对应字符串
	 * 
	 * @param progress
	 * @return
	 */
	private String getProgressStr(int progress) {
		// Stage 5 depends on the saleDescription field, so its result changes once a project has
		// loaded.
		String str = "";
		switch (progress) {
		case 1:
			str = "报备";
			break;
		case 2:
			str = "配单";
			break;
		case 3:
			str = "预约";
			break;
		case 4:
			str = "看房";
			break;
		case 5:

			// Uses the project's sale description when it is non-empty, otherwise the fixed label.
			if (StringUtils.isNotEmpty(saleDescription)) {
				str = saleDescription;
			} else {
				str = "加入有房vip";
			}
			break;
		case 6:

			str = "签约";

			break;
		case 7:
			str = "结佣";
			break;
		default:
			break;
		}
		return str;
	}

	/**
	 * 返回上一级
	 * 
	 * @param v
	 */
	public void back(View v) {
		// Goes through the overridden finish, so the activity is also removed from the
		// application's list.
		this.finish();
	}

	public void toAppointmentActivity(Intent intent) {
		// Public so other code can open a screen from here. When that screen returns
		// RESULT_APPOINTMENT_FLAG, onActivityResult reloads the data.
		this.startActivityForResult(intent, REQUEST_APPOINTMENT_FLAG);
	}

	@Override
	public void finish() {
		// Unregisters from the application's list before the framework finishes the activity.
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}

}
