/*
 * Shows a paged, pull-to-refresh list of the user's appointment customers, optionally filtered by
 * a progress state. getData fills a shared request map (state, user, page, page size), has
 * AppointmentEngineImpl run the search inside a MyHttpTask, then shows an error panel, shows a
 * toast, or appends or replaces rows in appointmentList, which the adapter displays. pullDirection
 * is set by the refresh listener and reset to null after every response, and it decides whether a
 * call is a first load, a refresh or a load-more. The back button and back key reset stateFlag and
 * post message 1 to the handler, which reloads.
 */
package cn.gardalio.yofangmobile.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.gardalio.server.model.cloud.Customer;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.adapter.MyAppointmentListAdapter;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.engine.AppointmentEngineImpl;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.utils.PromptManager;
import cn.gardalio.yofangmobile.widget.SelectAppointmentStatePopupWindow208;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class MyAppointmentListActivity extends Activity {

	private static final String TAG = "[" + MyAppointmentListActivity.class
			.getSimpleName() + "]-->";

	/**
	 * Set in onCreate; each newly created screen replaces the previous reference, and it is
	 * cleared again in onDestroy.
	 */
	public static MyAppointmentListActivity instance;

	/**
	 * The single list instance handed to the adapter; getData changes it in place and then
	 * notifies, so it must never be replaced by a new list.
	 */
	private LinkedList<Customer> appointmentList = new LinkedList<Customer>();

	// 下列变量为流转状态
	public static final int JIEYONG_FLAG = 7;
	public static final int QIANYUE_FLAG = 6;
	public static final int KANFANG_FLAG = 4;
	public static final int PEIDAN_FLAG = 2;
	public static final int RENGOU_FLAG = 5;
	public static final int YUYUE_FLAG = 3;
	public static final int BAOBEI_FLAG = 1;
	// 客户跟进特殊状态
	public static final int KEHUGENJIN_FLAG = 8;
	public static final int FANGJIANTIXING_FLAG = 9;
	public static final int FANGJIANGUOQITISHI_FLAG = 10;
	/**
	 * Next page a pull from the end will ask for. Each non-empty response increments it: a first
	 * load gets page 1 and leaves 2, a load-more then asks for 2 and leaves 3. An empty page
	 * leaves it unchanged, so the next pull asks for the same page again.
	 */
	private int pageNo = 1;
	// 一次加载几条数据
	private final String perPageCount = "5";

	public static final String PULL_FROM_START = "PULL_FROM_START";
	public static final String PULL_FROM_END = "PULL_FROM_END";

	// 下拉方向
	private String pullDirection = null;

	AppointmentEngineImpl appointmentEngineImpl = new AppointmentEngineImpl();

	/**
	 * Reused for every request and cleared at the start of each one.
	 */
	Map<String, String> requestDataMap = new HashMap<String, String>();

	private SelectAppointmentStatePopupWindow208 selectWindow;

	// 所选流转状态标志位
	private int stateFlag = 0;

	// 状态选择
	private ImageView setStateFlagIv;
	// 客户列表
	private PullToRefreshListView appointmentListLv;

	private MyAppointmentListAdapter myAppointmentListAdapter;

	// 请稍后、出错提示
	private LinearLayout error_tip, yf_loading;
	private TextView error_tip_word;
	private ImageView loading_img;
	private TextView freshListTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.yf_myappointmentlist_activity);
		MainApplication.getInstance().addActivity(this);
		instance = this;
		initData();
		initView();
		setListener();
		getData();
	}

	// 收到消息1时重新加载列表
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				getData();
			}
		}

	};

	private void getData() {
		// A first load (a state change, the refresh text, the back key) restarts at page 1 with an
		// empty list; a pull from the start asks for page 1 and replaces the rows when they arrive.
		if (pullDirection == null) { // 不是加载
			pageNo = 1;
			appointmentList.clear();
			myAppointmentListAdapter.notifyDataSetChanged();
		}
		
		// Only a first load swaps the list for the spinner panel; during a pull the list stays
		// visible under the widget's own refresh indicator.
		if (pullDirection == null) {
			showLoadingView();
		} else {
			closeLoadingView();
		}

		new MyHttpTask<Object>(this) {

			@Override
			protected Object doInBackground(Object... obj) {
				// Clearing drops a progress key left by an earlier filtered request, so returning
				// to stateFlag 0 really removes the filter.
				requestDataMap.clear();
				if (stateFlag != 0)
					requestDataMap.put("progress", stateFlag + "");
				requestDataMap.put("userId", MainApplication.getInstance()
						.getUserName());
				// Only load-more uses pageNo; a first load or a refresh always asks for page 1.
				requestDataMap.put("pageNo", Integer.toString(PULL_FROM_END
						.equals(pullDirection) ? pageNo : 1));
				requestDataMap.put("perPageCount", perPageCount);
				appointmentEngineImpl.requestCloudCustomerSearch(
						requestDataMap, MyAppointmentListActivity.this);
				return null;
			}

			protected void onPostExecute(Object result) {
				// Any nonzero error code shows the error panel, with "无网络" when the engine gives
				// no message; rows already held are kept.
				if (appointmentEngineImpl.getErrorCode() != 0) { // 出错
					showErrorView(appointmentEngineImpl.getErrorMessage() == null ? "无网络"
							: appointmentEngineImpl.getErrorMessage());
				} else {
					closeLoadingView();
					if (appointmentEngineImpl.getCustomers() == null
							|| appointmentEngineImpl.getCustomers().size() == 0) {
						// An empty result replaces the list with the error panel only on a first
						// load; pulls just show a toast and leave the current rows visible.
						if (pullDirection == null) {// 初始化加载list
							appointmentList.clear();// 将数据清空
							showErrorView("当前状态无数据");
						} else if (PULL_FROM_START.equals(pullDirection)) {
							PromptManager.showToast(MyAppointmentListActivity.this,
									"没有最新的客户信息了");
						} else if (PULL_FROM_END.equals(pullDirection)) {
							PromptManager.showToast(MyAppointmentListActivity.this,
									"没有更多客户信息了");
						}
					} else {

						// 对获取到的数据进行缓存以及处理
						if (PULL_FROM_END.equals(pullDirection)) {// 加载更多
							for (Customer c : appointmentEngineImpl.getCustomers()) {
								appointmentList.addLast(c);
							}
						} else {
							// 刷新数据让数据重新加载
							appointmentList.clear();
							pageNo = 1;
							appointmentList.addAll(appointmentEngineImpl
									.getCustomers());
						}
						pageNo++; // 只有拿到数据时才翻页
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// initView has already created the adapter before the first
								// getData, so this normally just notifies it of the changed list.
								if (null == myAppointmentListAdapter) {
									myAppointmentListAdapter = new MyAppointmentListAdapter(
											MyAppointmentListActivity.this,
											appointmentList);
									appointmentListLv.setAdapter(myAppointmentListAdapter);
								} else {
									myAppointmentListAdapter.notifyDataSetChanged();
								}
							}

						});
					}
				}
				// Reset after every response, success or error, so the next call counts as a first
				// load unless the refresh listener sets a direction again; onRefreshComplete stops
				// the pull indicator.
				pullDirection = null;
				appointmentListLv.onRefreshComplete();
			}
		}.executeProxy();
	}

	// 初始化一些静态值
	private void initData() {

	}

	private void initView() {
		// Must run before getData, because getData calls notifyDataSetChanged on the adapter
		// created here.
		setStateFlagIv = (ImageView) findViewById(R.id.test_set_stateflag_iv);
		appointmentListLv = (PullToRefreshListView) findViewById(R.id.yf_appointment_list_lv);
		myAppointmentListAdapter = new MyAppointmentListAdapter(
				MyAppointmentListActivity.this, appointmentList);
		appointmentListLv.setAdapter(myAppointmentListAdapter);

		error_tip = (LinearLayout) findViewById(R.id.error_tip);
		error_tip_word = (TextView) findViewById(R.id.error_tip_word);
		yf_loading = (LinearLayout) findViewById(R.id.yf_loading);
		loading_img = (ImageView) findViewById(R.id.loading_img);
		freshListTv = (TextView) findViewById(R.id.yf_freshlist_tv);

	}

	// view的监听方法
	private void setListener() {
		// 弹出选项菜单的点击以及监听
		setStateFlagIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyAppointmentListActivity.this
						.showSetMenu(MyAppointmentListActivity.this);
			}

		});

		// 客户列表点击监听
		appointmentListLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(MyAppointmentListActivity.this,
						MyAppointmentDetailActivity.class);
				// Subtracts one to skip the header row that the pull-to-refresh list places before
				// the data rows, so tapping the first customer gives position 1 and item 0.
				intent.putExtra("customerId",
						(myAppointmentListAdapter.getItem(position - 1)).getId());
				startActivity(intent);
			}

		});

		freshListTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getData();
			}
		});

		// 刷新event
		appointmentListLv
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {

						PullToRefreshBase.Mode currentMode = appointmentListLv.getCurrentMode();
						// The mode's enum name, PULL_FROM_START or PULL_FROM_END, is exactly what
						// getData compares against.
						pullDirection = currentMode.toString();
						getData();
					}
				});

	}

	/**
	 * Handler for the on-screen back view. It follows the same rule as the back key: a filtered
	 * list first falls back to all states and reloads; only an unfiltered list closes the screen.
	 */
	public void back(View view) {
		// 如果当前不是全部，先跳转到全部流转状态
		if (stateFlag == 0) {
			finish();
		} else {
			setStateFlag(0);
			handler.sendEmptyMessage(1);
		}
	}

	// 按键监听
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed (true); every other key goes to the default handling.
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (stateFlag == 0) {
				finish();
			} else {
				setStateFlag(0);
				handler.sendEmptyMessage(1);
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	// 弹出流转状态选择窗口
	public void showSetMenu(Activity context) {
		selectWindow = new SelectAppointmentStatePopupWindow208(
				MyAppointmentListActivity.this, myAppointmentListAdapter,
				handler);
		// 显示窗口
		View view = findViewById(R.id.test_set_stateflag_iv);
		// Shifts the popup left so its right edge ends 30 px short of the anchor's right edge: a
		// 300 px popup over a 60 px icon gives an x offset of -270.
		int xoffInPixels = (selectWindow.getWidth() - view.getWidth()) + 30;
		selectWindow.showAsDropDown(view, -xoffInPixels, 0);
	}

	// 显示“loading”页面
	public void showLoadingView() {
		// Hides the error panel and list, then spins the loading image with a linear rotation
		// until closeLoadingView or showErrorView clears it.
		error_tip.setVisibility(View.GONE);
		appointmentListLv.setVisibility(View.GONE);
		yf_loading.setVisibility(View.VISIBLE);
		Animation operatingAnim = AnimationUtils.loadAnimation(this,
				R.anim.rotate_center);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		if (operatingAnim != null) {
			loading_img.startAnimation(operatingAnim);
		}
	}

	// 关闭“loading”页面
	public void closeLoadingView() {
		// Stops the spinner and shows the list, hiding both the loading and error panels.
		loading_img.clearAnimation();
		yf_loading.setVisibility(View.GONE);
		appointmentListLv.setVisibility(View.VISIBLE);
		error_tip.setVisibility(View.GONE);
	}

	// 显示出错页面
	public void showErrorView(String errorWold) {
		// Hides the list and spinner and shows the given text in the error panel.
		loading_img.clearAnimation();
		error_tip.setVisibility(View.VISIBLE);
		error_tip_word.setText(errorWold);
		appointmentListLv.setVisibility(View.GONE);
		yf_loading.setVisibility(View.GONE);
	}

	/**
	 * @param stateFlag
	 *            the stateFlag to set
	 */
	public void setStateFlag(int stateFlag) {
		this.stateFlag = stateFlag;
	}

	@Override
	protected void onDestroy() {
		// Clears the static reference only if it still points here, so destroying an older screen
		// does not wipe a newer one's reference.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	@Override
	public void finish() {
		// Removes this screen from the application's activity list before finishing; both back
		// paths reach this through finish.
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}
}
