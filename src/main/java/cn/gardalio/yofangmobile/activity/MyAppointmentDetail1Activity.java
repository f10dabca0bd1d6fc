/*
 * Shows one customer's appointment details: number, phone, name, project, intention, progress and
 * status, a list of deal remarks, and a four-step progress bar. The customer id comes from the
 * launching Intent, and getData asks AppointmentEngineImpl in the background for the customer and
 * the remarks, then fills the views once the call completes. getData runs from onCreate and again
 * from every onResume. Tapping the add-message view opens CustomerFollowUpActivity; the text it
 * returns is posted as a remark, and the reply redraws the same views. When the Intent's
 * dealStatus is 1, a read-status update is also sent, and it may notify
 * AppointmentListServerActivity through its handler.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.gardalio.server.model.cloud.Customer;
import cn.gardalio.server.model.cloud.DealRemark;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.adapter.AppointmentMsgsAdapter;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.engine.AppointmentEngineImpl;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.utils.PromptManager;

import com.tencent.mm.sdk.platformtools.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyAppointmentDetail1Activity extends Activity implements View.OnClickListener {
	
	/**
	 * Request code used when opening CustomerFollowUpActivity; onActivityResult switches only on
	 * the result code (101), not on this value.
	 */
	public final static int REQUEST_ADD_MSG_FLAG = 100;
	public final static int RESULT_ADD_MSG_FLAG = 101;
	public final static String TAG = "[MyAppointmentDetailActivity]-->";
	
	/**
	 * Static handle to the live screen, set in onCreate; onDestroy clears it only if it still
	 * points to the instance being destroyed.
	 */
	public static MyAppointmentDetail1Activity instance = null;
	
	private TextView appointmentIdTv, appointmentPhoneNumTv, appointmentNameTv;
	private TextView projectNameTv, intentionTv, progressTv, currentStateTv;
	private TextView daikanTv, renchouTv, rengouTv, chengxiaoTv;
	private TextView addMsgTv;
	
	private ListView appointmentMsgLv;
	private LinearLayout intentionLl;
	
	private ImageView divider1Iv, divider2Iv, divider3Iv;
	
	private String customerId;
	private String entranceFlag;
	
	/**
	 * Starts as an empty list in initData; each successful fetch or remark post replaces it with
	 * the engine's remark list.
	 */
	private List<DealRemark> msgs;
	
	private String content;
	
	private Customer customer;
	
	private AppointmentMsgsAdapter appointmentMsgsAdapter;
	
	private TextView Tab1, Tab2, Tab3;
	
	/**
	 * True until the first onResume, which uses it to mark Tab1 as selected once.
	 */
	private boolean firstFlag = true;
	
	/**
	 * Read from the Intent with -1 as the default; only the value 1 triggers the read-status
	 * update in initData.
	 */
	private int dealStatus;
	
	/**
	 * Customer progress code (1–7 in setAppointmentState); it stays 0 until the first fetch
	 * succeeds, so the early redraw in onResume only resets the step text colours.
	 */
	private int stateFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_myappointmentdetail_activity);
		// Registers with MainApplication's activity list; the finish override removes it again.
		MainApplication.getInstance().addActivity(this);
		instance = this;
		// initView must run before getData, because the fetch callback writes into the views that
		// initView looks up.
		initData();
		initView();
		setListener();
		getData();
	}
	
	private void getData() {
		// The dialog is closed at the end of onPostExecute on every branch: success, null customer
		// and error.
		PromptManager.showProgressDialog(this, "请稍后...");
		new MyHttpTask<Object>(this) {
			
			private AppointmentEngineImpl appointmentEngineImpl;

			@Override
			protected Object doInBackground(Object... params) {
				// The engine is created on the background side and read in onPostExecute; its
				// getters supply the error code, customer, remarks and cloud user that the request
				// call filled in.
				appointmentEngineImpl = new AppointmentEngineImpl();
				Map<String, String> requestDataMap = new HashMap<String, String>();
				requestDataMap.put("customerId", customerId);
				requestDataMap.put("userId", MainApplication.getInstance().getUserName());
				appointmentEngineImpl.requestCloudCustomerSearchInfo(requestDataMap, MyAppointmentDetail1Activity.this);
				return null;
			}
			
			@Override
			protected void onPostExecute(Object result) {
				int errorCode = appointmentEngineImpl.getErrorCode();
				String errorMessage = appointmentEngineImpl.getErrorMessage();
				// Here 0 is treated as success, while the read-status update in initData takes 1
				// as its success branch.
				if(errorCode == 0) {
					customer = appointmentEngineImpl.getCustomer();
					if(customer != null) {
						msgs = appointmentEngineImpl.getDealRemarks();
						
						// Stored in the field before the UI update, so a later onResume redraws
						// the bar with the latest progress.
						stateFlag = customer.getProgress(); 
						// All view changes are posted to the UI thread as a single Runnable.
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								appointmentIdTv.setText(customer.getNumber());
								appointmentPhoneNumTv.setText(customer.getMobile());
								appointmentNameTv.setText(customer.getName());
								projectNameTv.setText(customer.getProjectName());
								// An intention of 0 hides the whole intention row; any other value
								// goes through getIntentionStr, which yields "" outside 1–3.
								if(customer.getIntention() == 0) {
									intentionLl.setVisibility(View.GONE);
								} else {
									intentionLl.setVisibility(View.VISIBLE);
									intentionTv.setText(getIntentionStr(customer.getIntention()));
								}
								progressTv.setText(getProgressStr(customer.getProgress()));
								currentStateTv.setText(getCurrentStateStr(customer.getStatus()));
								
								// A new adapter is built on each fetch from the fresh remarks, the
								// progress code, an empty string, the customer, the cloud user and
								// null.
								appointmentMsgsAdapter = new AppointmentMsgsAdapter(MyAppointmentDetail1Activity.this, msgs,
										customer.getProgress(), "", customer, appointmentEngineImpl.getCloudUser(), null);
								appointmentMsgLv.setAdapter(appointmentMsgsAdapter);
								appointmentMsgsAdapter.notifyDataSetChanged();
								
								setAppointmentState(stateFlag);
							}
						});
					} else {
						// Reached when the error code is 0 but the engine has no customer.
						PromptManager.showToast(MyAppointmentDetail1Activity.this, "客户信息获取失败，请检查网络");
					}
				} else {
					PromptManager.showToast(MyAppointmentDetail1Activity.this, "请求失败:" + errorMessage);
				}
				PromptManager.closeProgressDialog();
			}
		}.executeProxy();
	}

	private void initData() {
		customerId = getIntent().getStringExtra("customerId");
		// A missing extra gives -1, which skips the update below.
		dealStatus = getIntent().getIntExtra("dealStatus", -1);
		entranceFlag = getIntent().getStringExtra("entranceFlag");
		if(dealStatus == 1) {
			new MyHttpTask<Object>(this) {

				private AppointmentEngineImpl appointmentEngineImpl; 
				
				@Override
				protected Object doInBackground(Object... arg0) {
					appointmentEngineImpl = new AppointmentEngineImpl();
					Map<String, String> requestDataMap = new HashMap<String, String>();
					// This request keys the id as projectCustomerId, unlike getData's customerId,
					// and sends the fixed readStatus "2".
					requestDataMap.put("projectCustomerId", customerId);
					requestDataMap.put("readStatus", "2");
					appointmentEngineImpl.requestCloudMessageUpdate(requestDataMap, MyAppointmentDetail1Activity.this);
					return null;
				}

				@Override
				protected void onPostExecute(Object result) {
					if(appointmentEngineImpl.getErrorCode() == 1) {
						// The notice is sent only when the Intent extra equals the literal
						// "entranceFlag". It then relies on AppointmentListServerActivity.instance
						// being set, and passes what = 1 with the customer id as obj.
						if("entranceFlag".equals(entranceFlag)) {
							Handler handler = AppointmentListServerActivity.instance.getHandler();
							Message msg = handler.obtainMessage();
							msg.what = 1;
							msg.obj = customerId;
							handler.sendMessage(msg);
						}
					} else {
						Log.d(TAG, "已读更新失败:" + appointmentEngineImpl.getErrorMessage());
						// A failed update is logged and shown through showToastTest; the screen
						// keeps loading either way.
						PromptManager.showToastTest(MyAppointmentDetail1Activity.this, "已读更新失败:" + appointmentEngineImpl.getErrorMessage());
					}
				}
				
			}.executeProxy();
			
		}
		// Runs right after the read-status task is started, so the list exists before any fetch
		// result replaces it.
		msgs = new ArrayList<DealRemark>();
	}
	
	private void initView() {
		appointmentIdTv = (TextView) findViewById(R.id.yf_appointment_id_tv);
		appointmentPhoneNumTv = (TextView) findViewById(R.id.yf_appointment_phonenum_tv);
		appointmentNameTv = (TextView) findViewById(R.id.yf_appointment_name_tv);
		projectNameTv = (TextView) findViewById(R.id.yf_project_name_tv);
		intentionLl = (LinearLayout) findViewById(R.id.yf_intention_ll);
		intentionTv = (TextView) findViewById(R.id.yf_intention_tv);
		progressTv = (TextView) findViewById(R.id.yf_progress_tv);
		currentStateTv = (TextView) findViewById(R.id.yf_current_state_tv);
		
		appointmentMsgLv = (ListView) findViewById(R.id.yf_appointment_msg_lv);
		
		daikanTv = (TextView) findViewById(R.id.yf_daikan_step_tv);
		renchouTv = (TextView) findViewById(R.id.yf_renchou_step_tv);
		rengouTv = (TextView) findViewById(R.id.yf_rengou_step_tv);
		chengxiaoTv = (TextView) findViewById(R.id.yf_chengxiao_step_tv);
		
		divider1Iv = (ImageView) findViewById(R.id.yf_divider1_iv);
		divider2Iv = (ImageView) findViewById(R.id.yf_divider2_iv);
		divider3Iv = (ImageView) findViewById(R.id.yf_divider3_iv);
		
		addMsgTv = (TextView) findViewById(R.id.yf_add_msg_tv);
		Tab1 = (TextView) findViewById(R.id.yf_tab1_tv);
		Tab2 = (TextView) findViewById(R.id.yf_tab2_tv);
		Tab3 = (TextView) findViewById(R.id.yf_tab3_tv);
	}
	
	private void setListener() {
		addMsgTv.setOnClickListener(this);
		
		// Only Tab1 refetches data; Tab2 and Tab3 change the selection state and nothing else.
		Tab1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cleanSeleted();
				Tab1.setSelected(true);
				getData();
			}
		});
		
		Tab2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cleanSeleted();
				Tab2.setSelected(true);
			}
		});
		
		Tab3.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cleanSeleted();
				Tab3.setSelected(true);
			}
		});
		
	}
	
	/**
	 * Clears all three tabs so that the one set afterwards is the only one shown as selected.
	 */
	private void cleanSeleted(){
		Tab1.setSelected(false);
		Tab2.setSelected(false);
		Tab3.setSelected(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens the follow-up screen for a result; the entered text comes back through
		// onActivityResult.
		case R.id.yf_add_msg_tv:
				Intent intent = new Intent(this, CustomerFollowUpActivity.class);
				startActivityForResult(intent, REQUEST_ADD_MSG_FLAG);
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Intent data is read only for result 101; other result codes fall through to super
		// without touching data.
		switch(resultCode) {
			case RESULT_ADD_MSG_FLAG:
				// Kept in a field so the background task can read it when building the request.
				content = data.getStringExtra("content");
				PromptManager.showProgressDialog(MyAppointmentDetail1Activity.this, "请稍后...");
				new MyHttpTask<Object>(MyAppointmentDetail1Activity.this) {

					private AppointmentEngineImpl appointmentEngineImpl; 
					
					@Override
					protected Object doInBackground(Object... params) {
						appointmentEngineImpl = new AppointmentEngineImpl();
						Map<String, String> requestDataMap = new HashMap<String, String>();
						requestDataMap.put("customerId", customerId);
						requestDataMap.put("userId", MainApplication.getInstance().getUserName());
						// The remark is sent together with the same customer and user ids that
						// getData uses.
						requestDataMap.put("content", content);
						appointmentEngineImpl.requestCloudCustomerPostRemark(requestDataMap, MyAppointmentDetail1Activity.this);
						return null;
					}

					@Override
					protected void onPostExecute(Object result) {
						int errorCode = appointmentEngineImpl.getErrorCode();
						String errorMessage = appointmentEngineImpl.getErrorMessage();
						// The reply is handled exactly like getData's: the returned customer and
						// remarks replace the current ones and all views are rebuilt.
						if(errorCode == 0) {
							customer = appointmentEngineImpl.getCustomer();
							if(customer != null) {
								msgs = appointmentEngineImpl.getDealRemarks();
								stateFlag = customer.getProgress();
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										appointmentIdTv.setText(customer.getNumber());
										appointmentPhoneNumTv.setText(customer.getMobile());
										appointmentNameTv.setText(customer.getName());
										projectNameTv.setText(customer.getProjectName());
										if(customer.getIntention() == 0) {
											intentionLl.setVisibility(View.GONE);
										} else {
											intentionLl.setVisibility(View.VISIBLE);
											intentionTv.setText(getIntentionStr(customer.getIntention()));
										}
										progressTv.setText(getProgressStr(customer.getProgress()));
										currentStateTv.setText(getCurrentStateStr(customer.getStatus()));
										
										appointmentMsgsAdapter = new AppointmentMsgsAdapter(MyAppointmentDetail1Activity.this, msgs,
												customer.getProgress(), "", customer, appointmentEngineImpl.getCloudUser(), null);
										appointmentMsgLv.setAdapter(appointmentMsgsAdapter);
										appointmentMsgsAdapter.notifyDataSetChanged();
										
										setAppointmentState(stateFlag);
									}
								});
							} else {
								PromptManager.showToast(MyAppointmentDetail1Activity.this, "客户信息获取失败，请检查网络");
							}
						} else {
							PromptManager.showToast(MyAppointmentDetail1Activity.this, "请求失败:" + errorMessage);
						}
						PromptManager.closeProgressDialog();
					}
				}.executeProxy();
				break;
		}
		// super is called for every result, including the handled one.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the bar from the last known progress at once, before the new fetch returns.
		setAppointmentState(stateFlag);
		// On the first resume Tab1 is marked selected before fetching; later resumes fetch without
		// changing tabs.
		if(firstFlag) {
			cleanSeleted();
			Tab1.setSelected(true);
			getData();
			firstFlag = false;
		} else {
			getData();
		}
	}
	
	/**
	 * Maps progress codes onto four step labels and three dividers. All labels are first reset to
	 * white text. Code 1 gives the first label the left "now" drawable and state text colour, and
	 * everything else "after". Each higher code turns more pieces to "before": 2 the first label,
	 * 3 divider1, 4 the second label, 5 divider2 and the third label. Codes 6 and 7 set everything
	 * to "before" except the last label, which gets the right "now" drawable and the state colour.
	 * Any other code changes only the text colours.
	 */
	private void setAppointmentState(int stateFlag) {
		daikanTv.setTextColor(getResources().getColor(R.color.white));
		renchouTv.setTextColor(getResources().getColor(R.color.white));
		rengouTv.setTextColor(getResources().getColor(R.color.white));
		chengxiaoTv.setTextColor(getResources().getColor(R.color.white));
		switch(stateFlag) {
			case 1: daikanTv.setTextColor(getResources().getColor(R.color.yf_appointment_state_text));
					daikanTv.setBackgroundResource(R.drawable.yf_progress_left_now);
					divider1Iv.setBackgroundResource(R.drawable.yf_progress_after);
					renchouTv.setBackgroundResource(R.drawable.yf_progress_middle_after);
					divider2Iv.setBackgroundResource(R.drawable.yf_progress_after);
					rengouTv.setBackgroundResource(R.drawable.yf_progress_middle_after);
					divider3Iv.setBackgroundResource(R.drawable.yf_progress_after);
					chengxiaoTv.setBackgroundResource(R.drawable.yf_progress_right_after);
					break;
			case 2: daikanTv.setBackgroundResource(R.drawable.yf_progress_left_before);
					divider1Iv.setBackgroundResource(R.drawable.yf_progress_after);
					renchouTv.setBackgroundResource(R.drawable.yf_progress_middle_after);
					divider2Iv.setBackgroundResource(R.drawable.yf_progress_after);
					rengouTv.setBackgroundResource(R.drawable.yf_progress_middle_after);
					divider3Iv.setBackgroundResource(R.drawable.yf_progress_after);
					chengxiaoTv.setBackgroundResource(R.drawable.yf_progress_right_after);
					break;
			case 3: daikanTv.setBackgroundResource(R.drawable.yf_progress_left_before);
					divider1Iv.setBackgroundResource(R.drawable.yf_progress_before);
					renchouTv.setBackgroundResource(R.drawable.yf_progress_middle_after);
					divider2Iv.setBackgroundResource(R.drawable.yf_progress_after);
					rengouTv.setBackgroundResource(R.drawable.yf_progress_middle_after);
					divider3Iv.setBackgroundResource(R.drawable.yf_progress_after);
					chengxiaoTv.setBackgroundResource(R.drawable.yf_progress_right_after);
					break;
			case 4: daikanTv.setBackgroundResource(R.drawable.yf_progress_left_before);
					divider1Iv.setBackgroundResource(R.drawable.yf_progress_before);
					renchouTv.setBackgroundResource(R.drawable.yf_progress_middle_before);
					divider2Iv.setBackgroundResource(R.drawable.yf_progress_after);
					rengouTv.setBackgroundResource(R.drawable.yf_progress_middle_after);
					divider3Iv.setBackgroundResource(R.drawable.yf_progress_after);
					chengxiaoTv.setBackgroundResource(R.drawable.yf_progress_right_after);
					break;
			case 5: daikanTv.setBackgroundResource(R.drawable.yf_progress_left_before);
					divider1Iv.setBackgroundResource(R.drawable.yf_progress_before);
					renchouTv.setBackgroundResource(R.drawable.yf_progress_middle_before);
					divider2Iv.setBackgroundResource(R.drawable.yf_progress_before);
					rengouTv.setBackgroundResource(R.drawable.yf_progress_middle_before);
					divider3Iv.setBackgroundResource(R.drawable.yf_progress_after);
					chengxiaoTv.setBackgroundResource(R.drawable.yf_progress_right_after);
					break;
			case 6: daikanTv.setBackgroundResource(R.drawable.yf_progress_left_before);
					divider1Iv.setBackgroundResource(R.drawable.yf_progress_before);
					renchouTv.setBackgroundResource(R.drawable.yf_progress_middle_before);
					divider2Iv.setBackgroundResource(R.drawable.yf_progress_before);
					rengouTv.setBackgroundResource(R.drawable.yf_progress_middle_before);
					divider3Iv.setBackgroundResource(R.drawable.yf_progress_before);
					chengxiaoTv.setTextColor(getResources().getColor(R.color.yf_appointment_state_text));
					chengxiaoTv.setBackgroundResource(R.drawable.yf_progress_right_now);
					break;
			case 7: daikanTv.setBackgroundResource(R.drawable.yf_progress_left_before);
					divider1Iv.setBackgroundResource(R.drawable.yf_progress_before);
					renchouTv.setBackgroundResource(R.drawable.yf_progress_middle_before);
					divider2Iv.setBackgroundResource(R.drawable.yf_progress_before);
					rengouTv.setBackgroundResource(R.drawable.yf_progress_middle_before);
					divider3Iv.setBackgroundResource(R.drawable.yf_progress_before);
					chengxiaoTv.setTextColor(getResources().getColor(R.color.yf_appointment_state_text));
					chengxiaoTv.setBackgroundResource(R.drawable.yf_progress_right_now);
					break;
		}
	}
	
	/**
	 * 获取意向
	 */
	private String getIntentionStr(int intention) {
		// Intention codes 1–3 have labels; any other value returns the empty string.
		String str = "";
		switch(intention) {
			case 1:
				str = "购买";
				break;
			case 2:
				str = "租赁";
				break;
			case 3:
				str = "股权交易";
				break;
		}
		return str;
	}
	
	/**
	 * 获取当前状态
	 */
	private String getCurrentStateStr(int state) {
		// Status codes 1–4 have labels; unmatched values return "".
		String str = "";
		switch(state) {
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
		}
		return str;
	}
	
	/**
	 * 获取进度
	 */
	private String getProgressStr(int process) {
		// Uses the same 1–7 progress codes that setAppointmentState draws; unmatched values return
		// "".
		String str = "";
		switch(process) {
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
				str = "认购";
				break;
			case 6:
				str = "签约";
				break;
			case 7:
				str = "结佣";
				break;
		}
		return str;
	}
	
	/** 
	* 退回  
	*/
	public void back(View view) {
		// Goes through the finish override, so the activity also leaves MainApplication's list.
		finish();
	}

	@Override
	public void finish() {
		// Removed from the application's list before the framework finishes the activity.
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// The identity check keeps a newer instance of this screen from being cleared by an older
		// one being destroyed.
		if(instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
	
	
}
