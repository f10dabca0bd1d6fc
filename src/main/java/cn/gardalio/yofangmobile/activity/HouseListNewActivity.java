/*
 * Shows the current user's pushed house messages as a paged pull-to-refresh list and lets the user
 * delete some or all of them. getData is the single loader: the refresh listener records the pull
 * direction in pullDirection, and getData uses it to choose between replacing the rows and
 * appending to them. lastTime holds the fetchDate of the last row and is sent as the cursor on
 * load-more. Tapping the delete icon enters a delete mode in which row taps collect object ids in
 * deleteListTemp instead of opening a detail screen; each successful delete leaves that mode and
 * reloads the list as a first load. The back key and back button leave delete mode first and only
 * close the screen on a second press.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.gardalio.server.model.PushHouseMessage;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.adapter.PushHouseMessageNewAdapter;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.engine.OwnerhPushHistoryEngineImpl;
import cn.gardalio.yofangmobile.engine.UserEngineImpl;
import cn.gardalio.yofangmobile.utils.CommonUtils;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.utils.PromptManager;
import cn.gardalio.yofangmobile.utils.PushMessageTypePreferenceUtils;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class HouseListNewActivity extends Activity {
	/**
	 * Page size sent as the "limit" parameter of every list request.
	 */
	private final String limit = "10";

	private Long moredate = 0l;

	private Long updateTimeLong;

	private final String userId = MainApplication.getInstance().getUserName();
	private PullToRefreshListView listView;
	/**
	 * Rows shown by the adapter; the same list object is handed to the adapter on the first
	 * non-empty load and afterwards is only mutated in place and never reassigned.
	 */
	private LinkedList<PushHouseMessage> list = new LinkedList<PushHouseMessage>();
	private PushHouseMessageNewAdapter adapter;
	/**
	 * RESULT_APPLY_FLAG and RESULT_NO_APPLY_FLAG are acted on in onActivityResult whatever request
	 * produced them: the first finishes this screen, the second reloads the list.
	 */
	public static final int REQUEST_TO_DETAIL_FLAG = 200;
	public static final int RESULT_APPLY_FLAG = 201;
	public static final int RESULT_NO_APPLY_FLAG = 202;
	/**
	 * Compared with the text of the pull-to-refresh mode read in the refresh listener, so these
	 * strings must match that mode's names exactly.
	 */
	public static final String PULL_FROM_START = "PULL_FROM_START";
	public static final String PULL_FROM_END = "PULL_FROM_END";
	/**
	 * Reset to null at the end of every list response, so later reloads (after a delete or a
	 * result code) behave as a first load with the full-screen spinner.
	 */
	private String pullDirection = null; // 用於判断下拉刷新还是上啦加载。如果为空则表示initdata状态使用

	private LinearLayout error_tip;
	private TextView error_tip_word;
	private LinearLayout yf_loading;
	private ImageView loading_img;

	private TextView titleTv;
	private ImageView deleteAllIv;
	private Button deleteMoreBtn;
	private TextView freshListTv;
	/**
	 * Object ids ticked in delete mode; it is static, so it is shared across instances and must be
	 * cleared each time delete mode is left or a delete succeeds.
	 */
	public static List<String> deleteListTemp = new ArrayList<String>();
	private Button deleteClearBtn;
	private LinearLayout deleteOptionLl;
	/**
	 * True while rows are being selected for deletion; it decides whether a row tap toggles a
	 * selection or opens a detail screen.
	 */
	private boolean isDeleteFlag = false;
	private static final int REQUEST_CODE_DELETE_ALL_PUSHMESSAGE = 100;
	/**
	 * Load-more cursor: the fetchDate of the last row, or 0 when nothing is loaded.
	 */
	private long lastTime = 0L;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_house_list_new_activity);

		// Registers with the application's activity list; finish removes it again.
		MainApplication.getInstance().addActivity(this);
		// 这里设置进入了房源理，所以是房源信息，所以清除这个由于push进入这里而设置的这里的房源
		PushMessageTypePreferenceUtils.getInstance(this).setTypeHouse("");

		// Views must be bound before getData runs, because getData immediately shows the loading
		// view.
		initView();
		getData();
		setListener();
	}

	@Override
	protected void onResume() {
		// Keeps the delete bar in step with the delete mode when the screen returns to the
		// foreground.
		if (isDeleteFlag) {
			deleteOptionLl.setVisibility(View.VISIBLE);
		} else {
			deleteOptionLl.setVisibility(View.GONE);

		}
		super.onResume();
	}

	private void initView() {
		titleTv = (TextView) findViewById(R.id.yf_project_dianshang_name);
		titleTv.setText("房源订阅");
		listView = (PullToRefreshListView) findViewById(R.id.yf_owenerhouse_listV);
		error_tip = (LinearLayout) this.findViewById(R.id.error_tip);
		error_tip_word = (TextView) this.findViewById(R.id.error_tip_word);
		yf_loading = (LinearLayout) findViewById(R.id.yf_loading);
		loading_img = (ImageView) findViewById(R.id.loading_img);
		freshListTv = (TextView) findViewById(R.id.yf_freshlist_tv);
		deleteAllIv = (ImageView) findViewById(R.id.yf_yezhu_list_deleteall_iv);
		deleteOptionLl = (LinearLayout) findViewById(R.id.yf_delete_option_ll);
		deleteMoreBtn = (Button) findViewById(R.id.yf_delete_more_btn);
		deleteClearBtn = (Button) findViewById(R.id.yf_delete_clear_btn);
	}

	private void getData() {

		// Only a load-more request sends the current cursor. The first load and a pull from the
		// top send 0, so the server returns the newest page again; the rows are replaced once it
		// arrives.
		final long requestTime = PULL_FROM_END.equals(pullDirection) ? lastTime : 0;
		// Only a first load shows the full-screen spinner; a pull already shows the list's own
		// refresh indicator.
		if (pullDirection == null) {
			showLoadingView();
		} else {
			closeLoadingView();
		}

		// The engine is kept as a field of the task, so onPostExecute reads the error code and
		// messages that doInBackground's request left on that same engine.
		new MyHttpTask<Object>(this) {
			private UserEngineImpl engine;

			@Override
			protected Object doInBackground(Object... params) {
				engine = new UserEngineImpl();
				Map<String, String> requestDataMap = new HashMap<String, String>();
				requestDataMap.put("userId", MainApplication.getInstance()
						.getUserName());
				requestDataMap.put("moredate", requestTime + "");
				requestDataMap.put("limit", limit);
				engine.requestUserHouseList(HouseListNewActivity.this,
						requestDataMap);
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				closeLoadingView();

				// For this request a non-zero error code means failure; the delete icon is hidden
				// so delete mode cannot be entered without rows.
				if (engine.getErrorCode() != 0) {
					deleteAllIv.setVisibility(View.GONE);
					showErrorView(engine.getErrorMessage());

				} else {
					if (engine.getPushHouseMessages() == null
							|| engine.getPushHouseMessages().size() == 0) {
						// An empty first load clears old rows and resets the cursor, so a later
						// load-more cannot send a stale moredate.
						if (pullDirection == null) {
							list.clear();
							lastTime = 0;
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
							deleteAllIv.setVisibility(View.GONE);
							showErrorView(engine.getErrorMessage());

						} else if (PULL_FROM_START.equals(pullDirection)) {
							// An empty pull keeps the rows already shown and only shows a toast.
							PromptManager.showToast(HouseListNewActivity.this,
									"没有最新网络房源消息了");
						} else if (PULL_FROM_END.equals(pullDirection)) {
							PromptManager.showToast(HouseListNewActivity.this,
									"没有更多网络房源信息了");
						}
					} else {
						deleteAllIv.setVisibility(View.VISIBLE);
						deleteAllIv
								.setBackgroundResource(R.drawable.yf_common_delete);
						// Load-more appends the new page after the existing rows; a first load or
						// a pull from the top replaces them.
						if (PULL_FROM_END.equals(pullDirection)) {
							for (PushHouseMessage oh : engine
									.getPushHouseMessages()) {
								list.addLast(oh);
							}

						} else {
							list.clear();
							list.addAll(engine.getPushHouseMessages());
						}

						// For example, if the last row now has fetchDate 810, the next load-more
						// sends moredate=810.
						lastTime = list.get(list.size() - 1).getFetchDate();
						// The adapter is created on the first non-empty result. The code sets the
						// delete icon VISIBLE only in this branch, and the icon's click handler
						// uses the adapter.
						if (adapter == null) {
							adapter = new PushHouseMessageNewAdapter(
									HouseListNewActivity.this, list, false);
							listView.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}

					}
				}
				// Stops the refresh indicator on every outcome, including errors, before
				// pullDirection is reset.
				listView.onRefreshComplete();
				pullDirection = null;
				super.onPostExecute(result);
			}
		}.executeProxy();

	}

	private void setListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions are taken one lower than the tap, so position 1 maps to row 0; the
				// pull-to-refresh list puts its header at position 0.
				if (isDeleteFlag) {
					if (deleteListTemp.contains(adapter.getItem(position - 1)
							.getObjectId())) {
						deleteListTemp.remove(adapter.getItem(position - 1)
								.getObjectId());
					} else {
						deleteListTemp.add(adapter.getItem(position - 1)
								.getObjectId());
					}
					// Redraws the rows so the tick state follows deleteListTemp, then refreshes
					// the delete button's count.
					adapter.notifyDataSetChanged();
					updateDeleteMoreBtn();
				} else {
					// Separate checks open a detail screen for each of chuzu, office, usersale and
					// shop that is set, each passing LIST_FLAG 1 and that item's id.
					if (list.get(position - 1).getChuzu() != null) {
						Intent intent = new Intent(HouseListNewActivity.this,
								ProjectChuzuDetailActivity.class);
						intent.putExtra("LIST_FLAG", 1);
						intent.putExtra("chuzuId", list.get(position - 1)
								.getChuzu().getId());
						startActivity(intent);
					}
					if (list.get(position - 1).getOffice() != null) {
						Intent intent = new Intent(HouseListNewActivity.this,
								ProjectOfficeDetailActivity.class);
						intent.putExtra("LIST_FLAG", 1);
						intent.putExtra("officeId", list.get(position - 1)
								.getOffice().getId());
						startActivity(intent);
					}
					if (list.get(position - 1).getUsersale() != null) {
						Intent intent = new Intent(HouseListNewActivity.this,
								ProjectUsersaleDetailActivity.class);
						intent.putExtra("LIST_FLAG", 1);
						intent.putExtra("usersaleId", list.get(position - 1)
								.getUsersale().getId());
						startActivity(intent);
					}
					if (list.get(position - 1).getShop() != null) {
						Intent intent = new Intent(HouseListNewActivity.this,
								ProjectShopDetailActivity.class);
						intent.putExtra("LIST_FLAG", 1);
						intent.putExtra("shopId", list.get(position - 1)
								.getShop().getId());
						startActivity(intent);
					}
				}

			}

		});

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The mode's name, PULL_FROM_START or PULL_FROM_END, becomes pullDirection and
				// tells getData whether to replace or append.
				PullToRefreshBase.Mode currentMode = listView.getCurrentMode();
				pullDirection = currentMode.toString();

				getData();
			}

		});

		deleteAllIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Leaving delete mode drops all selections; entering it updates the delete button,
				// which starts disabled with a count of 0.
				if (isDeleteFlag) {
					deleteAllIv
							.setBackgroundResource(R.drawable.yf_common_delete);
					isDeleteFlag = false;
					adapter.setDeleteFlag(isDeleteFlag);
					adapter.notifyDataSetChanged();
					deleteOptionLl.setVisibility(View.GONE);
					deleteListTemp.clear();
				} else {
					deleteAllIv
							.setBackgroundResource(R.drawable.yf_common_close);
					isDeleteFlag = true;
					adapter.setDeleteFlag(isDeleteFlag);
					adapter.notifyDataSetChanged();
					deleteOptionLl.setVisibility(View.VISIBLE);
					updateDeleteMoreBtn();
				}

			}
		});

		deleteMoreBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With nothing selected the button does nothing and no request is sent.
				if (deleteListTemp.size() != 0) {
					PromptManager.showProgressDialog(
							HouseListNewActivity.this, "请稍后...");
					new MyHttpTask<Object>(HouseListNewActivity.this) {
						private OwnerhPushHistoryEngineImpl ownerhPushHistoryEngineImpl;

						@Override
						protected Object doInBackground(Object... objs) {
							ownerhPushHistoryEngineImpl = new OwnerhPushHistoryEngineImpl();
							Map<String, String> requestDataMap = new HashMap<String, String>();
							requestDataMap.put("userId", MainApplication
									.getInstance().getUserName());
							// The selected ids are sent as one JSON array string.
							requestDataMap.put("commissionedIds",
									JSON.toJSONString(deleteListTemp));
							requestDataMap.put("device", "1");
							requestDataMap.put("version", CommonUtils
									.getAppVersion(HouseListNewActivity.this));
							ownerhPushHistoryEngineImpl
									.requestDeleteMoreInfo(requestDataMap,
											HouseListNewActivity.this);
							return null;
						}

						@Override
						protected void onPostExecute(Object result) {
							PromptManager.closeProgressDialog();
							// For this request success is read as an error code of 1. On any other
							// value only the dialog closes, and the selection and delete mode stay
							// as they were.
							if (ownerhPushHistoryEngineImpl.getErrorCode() == 1) {
								isDeleteFlag = false;
								adapter.setDeleteFlag(isDeleteFlag);
								deleteListTemp.clear();
								deleteOptionLl.setVisibility(View.GONE);
								getData();
							}
						};
					}.executeProxy();
				}
			}
		});

		deleteClearBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Asks for confirmation first; the delete-all request is sent only when this
				// screen returns RESULT_OK with REQUEST_CODE_DELETE_ALL_PUSHMESSAGE.
				Intent intent = new Intent(HouseListNewActivity.this,
						AlertDialogActivity.class);

				intent.putExtra("titleIsCancel", true);
				intent.putExtra("msg", "是否清空所有的委托记录");
				intent.putExtra("cancel", true);
				startActivityForResult(intent,
						REQUEST_CODE_DELETE_ALL_PUSHMESSAGE);

			}
		});
	}

	/**
	 * The button is enabled only while at least one row is selected, and its label shows the
	 * count, for example "删除(3)" for three rows.
	 */
	protected void updateDeleteMoreBtn() {
		if (deleteListTemp.size() == 0) {
			deleteMoreBtn.setEnabled(false);
			deleteMoreBtn.setBackgroundResource(R.drawable.yf_registe_yanzhengma_1);
		} else {
			deleteMoreBtn.setEnabled(true);
			deleteMoreBtn.setBackgroundResource(R.drawable.test_register_nextbtn_selector);
		}
		deleteMoreBtn.setText("删除(" + deleteListTemp.size() + ")");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code is checked before the request code, so any launched screen returning
		// RESULT_APPLY_FLAG closes this one.
		switch (resultCode) {
		case RESULT_APPLY_FLAG:
			finish();

			break;
		case RESULT_NO_APPLY_FLAG:
			getData();

			break;
		case Activity.RESULT_OK:
			// 返回码 OK ，执行与内容(为“确认取消”，点击确定，执行删除方法)
			switch (requestCode) {
			// Only the clear-all confirmation dialog reaches this case.
			case REQUEST_CODE_DELETE_ALL_PUSHMESSAGE:
				PromptManager.showProgressDialog(HouseListNewActivity.this,
						"请稍后...");
				new MyHttpTask<Object>(HouseListNewActivity.this) {
					private OwnerhPushHistoryEngineImpl ownerhPushHistoryEngineImpl;

					@Override
					protected Object doInBackground(Object... objs) {
						ownerhPushHistoryEngineImpl = new OwnerhPushHistoryEngineImpl();
						Map<String, String> requestDataMap = new HashMap<String, String>();
						requestDataMap.put("userId", MainApplication
								.getInstance().getUserName());
						requestDataMap.put("device", "1");
						requestDataMap.put("version", CommonUtils
								.getAppVersion(HouseListNewActivity.this));
						ownerhPushHistoryEngineImpl.requestDeleteAllInfo(
								requestDataMap, HouseListNewActivity.this);
						return null;
					}

					@Override
					protected void onPostExecute(Object result) {
						PromptManager.closeProgressDialog();
						// Same success rule as the multi-delete: an error code of 1 leaves delete
						// mode and reloads.
						if (ownerhPushHistoryEngineImpl.getErrorCode() == 1) {
							isDeleteFlag = false;
							adapter.setDeleteFlag(isDeleteFlag);
							deleteListTemp.clear();
							deleteOptionLl.setVisibility(View.GONE);
							getData();
						}
					};
				}.executeProxy();
				break;

			default:
				break;
			}
			break;
		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Hides the error tip and spins the loading image with a linear interpolator, so the rotation
	 * runs at an even speed.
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
	 * Also makes the list visible and hides the error tip, so showErrorView calls this first and
	 * then shows the tip again.
	 */
	public void closeLoadingView() {
		loading_img.clearAnimation();
		yf_loading.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		error_tip.setVisibility(View.GONE);
	}

	/**
	 * Shows the message from the engine in place of the list's empty state.
	 */
	public void showErrorView(String errorWold) {
		closeLoadingView();
		error_tip.setVisibility(View.VISIBLE);
		error_tip_word.setText(errorWold);
	}

	public void back(View view) {
		backMode();
	}

	/**
	 * In delete mode a back press only leaves that mode. Otherwise the screen closes, and
	 * MainActivity is started first when it is not already running, so the user does not drop out
	 * of the app.
	 */
	private void backMode() {
		Intent intent = new Intent(HouseListNewActivity.this,
				MainActivity.class);
		if (isDeleteFlag) {
			deleteAllIv.setBackgroundResource(R.drawable.yf_common_delete);
			isDeleteFlag = false;
			adapter.setDeleteFlag(isDeleteFlag);
			adapter.notifyDataSetChanged();
			deleteOptionLl.setVisibility(View.GONE);
			deleteListTemp.clear();
		} else {
			if (CommonUtils.isActivityRunning(HouseListNewActivity.this,
					"cn.gardalio.yofangmobile.activity.MainActivity")) {
				finish();
			} else {
				startActivity(intent);
				finish();
			}

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// The back key is always consumed here so that backMode decides what happens.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backMode();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Opens the subscription settings screen.
	 */
	public void setting(View view) {
		Intent intent = new Intent(HouseListNewActivity.this,
				ProjectSubscriptionSettingActivity.class);
		startActivity(intent);
	}

	@Override
	public void finish() {
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}

}
