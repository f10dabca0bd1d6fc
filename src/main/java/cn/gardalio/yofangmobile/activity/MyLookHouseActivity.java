/*
 * Shows the signed-in user's house-viewing applications as a pull-to-refresh list and lets the
 * user delete selected rows or all rows. getData fills the shared lists and maps in place, five
 * rows per request, using the last row's update time as the cursor when more rows are loaded from
 * the bottom. An edit mode, switched by the header icon, turns row taps into selection toggles on
 * deleteListTemp. Both delete paths run a background request and, on error code 1, leave edit mode
 * and reload from scratch. Back leaves edit mode first and only leaves the screen on a second
 * press.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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

import cn.gardalio.server.model.LookHouseApply;
import cn.gardalio.server.model.OwnerHouse;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.adapter.MylookhouseListAdapter;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.engine.OwnerhouseEngineImpl;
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

public class MyLookHouseActivity extends Activity {
	/**
	 * Set in onCreate to the latest created instance, so other classes can reach this screen
	 * statically.
	 */
	public static MyLookHouseActivity instance;
	private PullToRefreshListView listLv;
	private MylookhouseListAdapter adapter;
	private ImageView loading_img;
	private LinearLayout error_tip;
	private TextView error_tip_word;
	private LinearLayout yf_loading;
	/**
	 * Holds the refresh mode name while a pull is in progress and null otherwise; getData reads it
	 * to choose between reload, refresh and append, and resets it to null when the request ends.
	 */
	private String pullDirection = null;
	private int pageNo = 1;
	// 分页
	private LinkedList<LookHouseApply> lists = new LinkedList<LookHouseApply>();
	/**
	 * Owner houses keyed by id, merged from each response. Like lists, the adapter holds this very
	 * object, so it is only cleared and refilled, never replaced.
	 */
	private Map<String, OwnerHouse> maps = new HashMap<String, OwnerHouse>();
	/**
	 * Reused by every list request; each call overwrites the same keys before sending.
	 */
	private Map<String, String> requestDataMap = new HashMap<String, String>();
	private OwnerhouseEngineImpl own = new OwnerhouseEngineImpl();
	private Handler handler = new Handler();
	private String ownerHouseId;
	/*************** 向上 向下 **************/
	public static final String PULL_FROM_START = "PULL_FROM_START";// 头部刷新
	public static final String PULL_FROM_END = "PULL_FROM_END";// 底部加载
	private TextView freshListTv;

	private boolean isDeleteFlag = false;
	private ImageView deleteAllIv;
	private LinearLayout deleteOptionLl;
	private Button deleteMoreBtn;
	private Button deleteClearBtn;
	public static final int REQUEST_CODE_DELETE_ALL_LOOKHOUSEMESSAGE = 100;
	/**
	 * Ids of the rows selected for deletion. Being static, the selection outlives this instance
	 * until one of the clear() calls empties it.
	 */
	public static List<String> deleteListTemp = new ArrayList<String>();
	/**
	 * Update time of the last loaded row, sent as the cursor for loading more. For example, if the
	 * last row's getUpdateTimeLong() is 1500, the next bottom pull sends moredate "1500".
	 */
	protected long lastTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_mylookhouse_activity);
		// Paired with removeActivity in finish() so the application's activity registry stays in
		// step.
		MainApplication.getInstance().addActivity(this);
		instance = this;
		// 清空看房推送消息计数
		PushMessageTypePreferenceUtils
				.getInstance(MyLookHouseActivity.this)
				.setTypeLookHouseMsgNum("");
		// Views must be bound before getData shows the loading view and before setListener
		// attaches listeners to them.
		initView();
		getData();
		setListener();
	}

	@Override
	protected void onResume() {
		// Restores the delete bar to match edit mode when the screen returns to the foreground.
		if (isDeleteFlag) {
			deleteOptionLl.setVisibility(View.VISIBLE);
		} else {
			deleteOptionLl.setVisibility(View.GONE);
		}
		super.onResume();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {

	}

	// 初始化视图
	private void initView() {
		listLv = (PullToRefreshListView) findViewById(R.id.yf_mylookhouse_list_lv);
		error_tip = (LinearLayout) findViewById(R.id.error_tip);
		error_tip_word = (TextView) findViewById(R.id.error_tip_word);
		yf_loading = (LinearLayout) findViewById(R.id.yf_loading);
		loading_img = (ImageView) findViewById(R.id.loading_img);
		freshListTv = (TextView) findViewById(R.id.yf_freshlist_tv);
		deleteAllIv = (ImageView) findViewById(R.id.yf_lookhouse_list_deleteall_iv);
		deleteOptionLl = (LinearLayout) findViewById(R.id.yf_delete_option_ll);
		deleteMoreBtn = (Button) findViewById(R.id.yf_delete_more_btn);
		deleteClearBtn = (Button) findViewById(R.id.yf_delete_clear_btn);
	}

	// 设置监听
	private void setListener() {
		// 项目条目点击事件
		listLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions are offset by one because position 0 is the pull-to-refresh
				// header, so row i of the adapter is at position i + 1.
				if (isDeleteFlag) {
					if (deleteListTemp.contains(adapter
							.getItem(position - 1).get_id())) {
						deleteListTemp.remove(adapter
								.getItem(position - 1).get_id());
					} else {
						deleteListTemp.add(adapter
								.getItem(position - 1).get_id());
					}
					adapter.notifyDataSetChanged();
					updateDeleteMoreBtn();
				} else {
					// Outside edit mode a tap opens the detail screen for the tapped row's owner
					// house, passing both its id and its zero-based row index.
					ownerHouseId=lists.get(position - 1).getOwnerHouseId();
					Intent intent = new Intent(MyLookHouseActivity.this,
							ProjectGuesthousesDetailActivity.class);
					intent.putExtra("ownerHouseId", ownerHouseId);
					intent.putExtra("position", position - 1);
					startActivity(intent);
				}
			}
		});
		/** 滑动事件监听器 **/
		listLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The mode tells whether the user pulled from the top or the bottom. getData then
				// treats a top pull as a replace and a bottom pull as an append.
				PullToRefreshBase.Mode currentMode = listLv.getCurrentMode();
				pullDirection = currentMode.toString();
				getData();
			}
		});
		deleteAllIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The same icon both enters and leaves edit mode. Leaving also empties the
				// selection so no stale ids carry into the next session.
				if (isDeleteFlag) {
					deleteAllIv.setBackgroundResource(R.drawable.yf_common_delete);
					isDeleteFlag = false;
					adapter.setDeleteFlag(isDeleteFlag);
					adapter.notifyDataSetChanged();
					deleteOptionLl.setVisibility(View.GONE);
					deleteListTemp.clear();
				} else {
					deleteAllIv.setBackgroundResource(R.drawable.yf_common_close);
					isDeleteFlag = true;
					adapter.setDeleteFlag(isDeleteFlag);
					adapter.notifyDataSetChanged();
					deleteOptionLl.setVisibility(View.VISIBLE);
					// Called on entry so the delete button shows the current count and is disabled
					// when nothing is selected.
					updateDeleteMoreBtn();
				}
			}
		});
		deleteMoreBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Taps with an empty selection do nothing. updateDeleteMoreBtn also disables the
				// button in that case.
				if (deleteListTemp.size() != 0) {
					PromptManager.showProgressDialog(
							MyLookHouseActivity.this, "请稍后...");
					new MyHttpTask<Object>(MyLookHouseActivity.this) {
						private OwnerhouseEngineImpl ownerhouseEngineImpl;

						@Override
						protected Object doInBackground(Object... objs) {
							ownerhouseEngineImpl = new OwnerhouseEngineImpl();
							Map<String, String> requestDataMap = new HashMap<String, String>();
							requestDataMap.put("userId", MainApplication
									.getInstance().getUserName());
							requestDataMap.put("lookHouseApplyIds",
									JSON.toJSONString(deleteListTemp));
							requestDataMap.put("device", "1");
							requestDataMap.put("version", CommonUtils
									.getAppVersion(MyLookHouseActivity.this));
							ownerhouseEngineImpl.requestDeleteMoreInfo(
									requestDataMap, MyLookHouseActivity.this);
							return null;
						}

						@Override
						protected void onPostExecute(Object result) {
							PromptManager.closeProgressDialog();
							// Error code 1 counts as success here and in getData. On success the
							// screen leaves edit mode and reloads from the first page, because
							// pullDirection is null at this point.
							if (ownerhouseEngineImpl.getErrorCode() == 1) {
								isDeleteFlag = false;
								adapter.setDeleteFlag(isDeleteFlag);
								deleteListTemp.clear();
								deleteOptionLl.setVisibility(View.GONE);
								getData();
							} else {
								PromptManager.showErrorDialog(
										MyLookHouseActivity.this,
										ownerhouseEngineImpl.getErrorMessage(),
										false);
							}
						}
					}.executeProxy();
				}
			}
		});
		deleteClearBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Asks for confirmation in a dialog activity. The clear-all request only runs from
				// onActivityResult.
				Intent intent = new Intent(MyLookHouseActivity.this,
						AlertDialogActivity.class);
				intent.putExtra("titleIsCancel", true);
				intent.putExtra("msg", "是否清空所有的看房记录");
				intent.putExtra("cancel", true);
				startActivityForResult(intent,
						REQUEST_CODE_DELETE_ALL_LOOKHOUSEMESSAGE);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a confirmed result for the clear-all request code triggers the request. Every other
		// combination just falls through to super.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case REQUEST_CODE_DELETE_ALL_LOOKHOUSEMESSAGE:
				PromptManager.showProgressDialog(MyLookHouseActivity.this,
						"请稍后...");
				new MyHttpTask<Object>(MyLookHouseActivity.this) {
					private OwnerhouseEngineImpl ownerhouseEngineImpl;

					@Override
					protected Object doInBackground(Object... objs) {
						// Unlike the multi-delete request, this one sends no ids. The server is
						// asked to remove all of the user's records.
						ownerhouseEngineImpl = new OwnerhouseEngineImpl();
						Map<String, String> requestDataMap = new HashMap<String, String>();
						requestDataMap.put("userId", MainApplication
								.getInstance().getUserName());
						requestDataMap.put("device", "1");
						requestDataMap.put("version", CommonUtils
								.getAppVersion(MyLookHouseActivity.this));
						ownerhouseEngineImpl.requestDeleteAllInfo(
								requestDataMap, MyLookHouseActivity.this);
						return null;
					}

					@Override
					protected void onPostExecute(Object result) {
						PromptManager.closeProgressDialog();
						if (ownerhouseEngineImpl.getErrorCode() == 1) {
							isDeleteFlag = false;
							adapter.setDeleteFlag(isDeleteFlag);
							deleteListTemp.clear();
							deleteOptionLl.setVisibility(View.GONE);
							getData();
						} else {
							PromptManager.showErrorDialog(
									MyLookHouseActivity.this,
									ownerhouseEngineImpl.getErrorMessage(),
									false);
						}
					}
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
	 * 网络获取看房记录
	 */
	private void getData() {
		// Anything other than loading more starts over from the first page. A reload resets the
		// time cursor, page number, rows and house map up front; a pull from the top keeps them
		// until new rows arrive, which then replace the list instead of appending to it.
		if (pullDirection == null) {
			lastTime = 0;
			pageNo = 1;
			lists.clear();
			maps.clear();
		}
		// A full reload hides the list behind the spinner. A pull keeps the list visible, because
		// the pull header already shows progress.
		if (pullDirection == null) {
			showLoadingView();
		} else {
			closeLoadingView();
		}
		new MyHttpTask<Object>(this) {
			@Override
			protected Object doInBackground(Object... params) {
				requestDataMap.put("userId", MainApplication.getInstance()
						.getUserName());
				// Page size is five rows. The moredate cursor, not a page number, selects which
				// rows come back.
				requestDataMap.put("limit", "5");
				requestDataMap.put("device", "1");
				if (PULL_FROM_END.equals(pullDirection)) {
					requestDataMap.put("moredate", lastTime + "");
				} else {
					requestDataMap.put("moredate", "0");
				}
				requestDataMap.put("version",
						CommonUtils.getAppVersion(MyLookHouseActivity.this));
				own.requestLookHouseList(requestDataMap,
						MyLookHouseActivity.this);
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				closeLoadingView();
				if (own.getErrorCode() != 1) {
					deleteAllIv.setVisibility(View.GONE);
					// With rows already on screen a failure only raises a toast, with a fallback
					// text when the message is null. With an empty list the full error view
					// replaces it.
					if (lists.size() != 0) {
						PromptManager.showToast(
								MyLookHouseActivity.this,
								own.getErrorMessage() == null ? "无网络" : own
										.getErrorMessage());
					} else {
						showErrorView(own.getErrorMessage());
					}
				} else {
					// An empty page hides the delete icon. On a full reload it shows the error
					// view; on a pull it only toasts that nothing newer or nothing more exists.
					if (own.getLookHouseApplys().size() == 0) {
						deleteAllIv.setVisibility(View.GONE);
						if (pullDirection == null) {
							showErrorView(own.getErrorMessage());
						} else {
							if (PULL_FROM_START.equals(pullDirection)) {
								PromptManager.showToast(
										MyLookHouseActivity.this,
										"没有最新房源信息了");
							} else if (PULL_FROM_END.equals(pullDirection)) {
								PromptManager.showToast(
										MyLookHouseActivity.this,
										"没有更多房源信息了");
							}
						}
					} else {
						deleteAllIv.setVisibility(View.VISIBLE);
						deleteAllIv.setBackgroundResource(R.drawable.yf_common_delete);
						// A bottom pull appends after the existing rows. A reload or a top pull
						// clears first and replaces them, which keeps lists and maps identical to
						// the adapter's references.
						if (PULL_FROM_END.equals(pullDirection)) {
							for (LookHouseApply lookhouse : own
									.getLookHouseApplys()) {
								lists.addLast(lookhouse);
							}
						} else {
							lists.clear();
							maps.clear();
							lists.addAll(own.getLookHouseApplys());
						}
						maps.putAll(own.getOwnerHouseMap());
						// The cursor always comes from the last row after merging, so the next
						// bottom pull continues after everything shown.
						lastTime = lists.get(lists.size() - 1)
								.getUpdateTimeLong();
						// The adapter is created once, on the first non-empty result, and shares
						// lists and maps by reference. Later results only need
						// notifyDataSetChanged.
						if (adapter == null) {
							adapter = new MylookhouseListAdapter(
									MyLookHouseActivity.this, lists, maps,
									handler, isDeleteFlag);
							listLv.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
					}
				}
				// 结束刷新状态
				listLv.onRefreshComplete();
				// Clearing the direction makes any later getData call a full reload unless a new
				// pull sets it again.
				pullDirection = null;
			}

		}.executeProxy();
	}

	public void back(View view) {
		backMode();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back is fully handled by backMode and reported as consumed. Other keys go to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backMode();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	private void backMode() {
		Intent intent = new Intent(this, MainActivity.class);
		// In edit mode back only leaves edit mode and clears the selection; the screen stays open.
		if (isDeleteFlag) {
			deleteAllIv.setBackgroundResource(R.drawable.yf_common_delete);
			isDeleteFlag = false;
			adapter.setDeleteFlag(isDeleteFlag);
			adapter.notifyDataSetChanged();
			deleteOptionLl.setVisibility(View.GONE);
			deleteListTemp.clear();
		} else {
			// If the main screen is still running, finishing returns to it. Otherwise it is
			// started first so back never leaves the app with no screen.
			if (CommonUtils.isActivityRunning(this,
					"cn.gardalio.yofangmobile.activity.MainActivity")) {
				finish();
			} else {
				startActivity(intent);
				finish();
			}
		}
	}

	/**
	 * Enables the button and shows the selection count, for example "删除(3)" with three rows
	 * selected. With zero rows selected it is disabled and uses the inactive background.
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

	/**
	 * 显示错误提示View
	 */
	public void showErrorView(String errorWold) {
		// Stops the spinner and hides both the list and the loading layout, so only the error tip
		// remains.
		loading_img.clearAnimation();
		error_tip.setVisibility(View.VISIBLE);
		error_tip_word.setText(errorWold);
		listLv.setVisibility(View.GONE);
		yf_loading.setVisibility(View.GONE);
	}

	/**
	 * 显示请求中View
	 */
	public void showLoadingView() {
		error_tip.setVisibility(View.GONE);
		listLv.setVisibility(View.GONE);
		yf_loading.setVisibility(View.VISIBLE);
		// Starts a rotation animation on the loading image with a linear interpolator, so it spins
		// at constant speed until closeLoadingView or showErrorView clears it.
		Animation operatingAnim = AnimationUtils.loadAnimation(this,
				R.anim.rotate_center);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		if (operatingAnim != null) {
			loading_img.startAnimation(operatingAnim);
		}
	}

	/**
	 * 关闭加载View并显示列表
	 */
	public void closeLoadingView() {
		loading_img.clearAnimation();
		yf_loading.setVisibility(View.GONE);
		listLv.setVisibility(View.VISIBLE);
		error_tip.setVisibility(View.GONE);
	}

	@Override
	public void finish() {
		// Unregisters from the application before finishing, matching the addActivity call in
		// onCreate.
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}
}
