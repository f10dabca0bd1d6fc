/*
 * Shows the signed-in user's received appraisals: a header with the user's name, head photo,
 * average score, total count and five star images, above a pull-to-refresh list filled ten items
 * per request. onCreate prepares the image loader, default head picture, preferences and the local
 * head-photo file, then binds views, runs the first load and installs the refresh listener. Every
 * load goes through getData, whose background task fills requestDataMap and calls the engine's
 * search; the UI-thread half then reads the engine's error code, appraisals and customer map. The
 * pullDirection field tells that task which kind of load it is and is reset to null when the task
 * ends.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gardalio.server.model.Customer;
import cn.gardalio.server.model.UserAppraise;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.adapter.MyAppraiseListAdapter;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.engine.UserAppraiseEngineImpl;
import cn.gardalio.yofangmobile.utils.AsyncImageLruCacheLoader;
import cn.gardalio.yofangmobile.utils.CommonUtils;
import cn.gardalio.yofangmobile.utils.ImageUtils;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.utils.PromptManager;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class MyAppraiseActivity extends Activity implements
		android.view.View.OnClickListener {

	/**
	 * Compared with the text that onRefresh takes from the list's current mode, so these values
	 * must equal that text for the pull branches in getData to match.
	 */
	public static final String PULL_FROM_END = "PULL_FROM_END";
	public static final String PULL_FROM_START = "PULL_FROM_START";

	public static MyAppraiseActivity instance;

	private PullToRefreshListView listView;
	private LinearLayout error_tip;
	private TextView error_tip_word;
	private LinearLayout yf_loading;
	private RelativeLayout myselfRl;
	private ImageView myselfphotoIv;
	private TextView mynameTv;
	private TextView avergeTv;
	private TextView totalTv;
	private ImageView loading_img;
	private ImageView start1;
	private ImageView start2;
	private ImageView start3;
	private ImageView start4;
	private ImageView start5;
	private TextView freshListTv;

	/**
	 * Null means an initial load; otherwise it holds the mode text of the pull being served. It is
	 * cleared at the end of each load's onPostExecute.
	 */
	private String pullDirection = null;
	/**
	 * Starts at 1, is reset to 1 by every load other than a pull from the end, and goes up by one
	 * after each non-empty page.
	 */
	private int pageNo = 1;
	/**
	 * Create date of the last item in lists, sent as "moredate" only when pulling from the end.
	 */
	private Long moredate = null;
	/**
	 * The same LinkedList instance is handed to the adapter, so it is changed in place and never
	 * replaced.
	 */
	private LinkedList<UserAppraise> lists = new LinkedList<UserAppraise>();
	/**
	 * Cleared on the UI thread before each request and filled in the background task.
	 */
	private Map<String, String> requestDataMap = new HashMap<String, String>();
	private Bitmap defaultHeadPic;
	private AsyncImageLruCacheLoader loader;
	private String userId;
	private SharedPreferences sp;
	/**
	 * The locally saved head photo. When it exists it is decoded directly; otherwise the photo
	 * comes from the loader, using the "mediumpath" preference as the view tag.
	 */
	private File file;
	private UserAppraiseEngineImpl userAppraise = new UserAppraiseEngineImpl();
	private MyAppraiseListAdapter adapter;
	/**
	 * Accumulates the customer map of every loaded page and is shared with the adapter.
	 */
	private Map<String, Customer> customers = new HashMap<String, Customer>();

	private Handler handler = new Handler();

	public MyAppraiseActivity getActivity() {

		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.yf_myappraise_list);
		// Registers this screen with the application, paired with removeActivity in finish.
		MainApplication.getInstance().addActivity(this);
		// 初始化缓存
		String cacheHeadPicPath = CommonUtils.getCachePicPath(this)
				+ "/headpic";
		// The loader is obtained through getInstance and is given this screen's handler and a
		// "/headpic" folder under the app's picture cache.
		loader = AsyncImageLruCacheLoader.getInstance();
		loader.setHandlerAndCachePath(handler, cacheHeadPicPath);
		// 获取默认头像对象
		defaultHeadPic = ImageUtils.getBitmapFromResource(this,
				R.drawable.yf_default_headpic, 4, true,
				0);
		userId = MainApplication.getInstance().getUserName();
		sp = this.getSharedPreferences("yf_userinfo_preferences",
				MODE_PRIVATE);
		file = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/yofangmobile/picture/myhead/" + userId
				+ "/Img_myheadpic.jpg");
		// Views must be bound before getData, which shows the loading view and later fills the
		// header and list. The listener is installed last.
		initView();
		getData();
		setListener();
	}

	private void initView() {
		TextView title = (TextView) findViewById(R.id.yf_myappraise_title);
		title.setText("我的评价");

		// top
		myselfRl = (RelativeLayout) findViewById(R.id.yf_myappraise_rl);
		myselfphotoIv = (ImageView) findViewById(R.id.yf_myappraise_myself_headpic_iv);
		mynameTv = (TextView) findViewById(R.id.yf_myappraise_myname_tv);
		avergeTv = (TextView) findViewById(R.id.yf_myappraise_average_tv);
		totalTv = (TextView) findViewById(R.id.yf_myappraise_total_tv);
		start1 = (ImageView) findViewById(R.id.yf_myappraise_start1);
		start2 = (ImageView) findViewById(R.id.yf_myappraise_start2);
		start3 = (ImageView) findViewById(R.id.yf_myappraise_start3);
		start4 = (ImageView) findViewById(R.id.yf_myappraise_start4);
		start5 = (ImageView) findViewById(R.id.yf_myappraise_start5);

		// bottom
		listView = (PullToRefreshListView) findViewById(R.id.yf_myappraise_listView);
		error_tip = (LinearLayout) findViewById(R.id.error_tip);
		error_tip_word = (TextView) findViewById(R.id.error_tip_word);
		yf_loading = (LinearLayout) findViewById(R.id.yf_loading);
		loading_img = (ImageView) findViewById(R.id.loading_img);

		freshListTv = (TextView) findViewById(R.id.yf_freshlist_tv);
	}

	private void getData() {
		// Only a pull from the end keeps the current page and list; the initial load and a pull
		// from the start both restart at page 1. Only the initial load empties the list up front; a
		// pull from the start replaces it when a non-empty page arrives.
		if (!PULL_FROM_END.equals(pullDirection)) {
			pageNo = 1;
			if (pullDirection == null) {
				lists.clear();
			}
		}
		// An initial load hides the list behind the spinning loading view. A pull keeps the list
		// shown and hides the loading view.
		if (pullDirection == null) {
			showLoadingView();
		} else {
			closeLoadingView();
		}
		this.requestDataMap.clear();
		new MyHttpTask<Object>(this) {
			private double averge;

			// Runs off the UI thread. search leaves its results and error state on the engine,
			// which onPostExecute reads back, so nothing is returned.
			protected Object doInBackground(Object... params) {

				requestDataMap.put("userId", userId);
				requestDataMap.put("limit", "10");
				requestDataMap.put("device", "1");
				if (PULL_FROM_END.equals(pullDirection)) {
					requestDataMap.put("moredate", moredate + "");
				}
				requestDataMap.put("version",
						CommonUtils.getAppVersion(MyAppraiseActivity.this));
				userAppraise.search(requestDataMap, MyAppraiseActivity.this);
				return null;
			};

			protected void onPostExecute(Object result) {
				closeLoadingView();
				// An error code of 1 is the only case treated as success; anything else takes the
				// error branch below.
				if (1 == userAppraise.getErrorCode()) {
					// An empty page resets the header only on the initial load (score "0.0分",
					// count "0", all five stars empty). For pulls it only shows a toast, leaving
					// the list and header as they were.
					if (userAppraise.getUserAppraises().size() == 0) {
						if (pullDirection == null) {
							if (file.exists()) {
								myselfphotoIv
										.setImageBitmap(ImageUtils
												.getBitmapFromSDcard(
														Environment
																.getExternalStorageDirectory()
																.getAbsolutePath()
																+ "/yofangmobile/picture/myhead/"
																+ userId
																+ "/Img_myheadpic.jpg",
														4,
														true,
														0));
							} else {
								myselfphotoIv.setTag(sp.getString("mediumpath",
										""));
								loader.loadBitmap(myselfphotoIv,
										defaultHeadPic);
							}
							myselfRl.setVisibility(View.VISIBLE);
							averge = userAppraise.getUserAppraiseNumber();
							mynameTv.setText(sp.getString("realname", "未设置"));
							avergeTv.setText("0.0分");

							totalTv.setText("0");
							start1.setBackgroundResource(R.drawable.yf_myappraise_empty);
							start2.setBackgroundResource(R.drawable.yf_myappraise_empty);
							start3.setBackgroundResource(R.drawable.yf_myappraise_empty);
							start4.setBackgroundResource(R.drawable.yf_myappraise_empty);
							start5.setBackgroundResource(R.drawable.yf_myappraise_empty);

						} else if (PULL_FROM_START.equals(pullDirection)) {
							myselfRl.setVisibility(View.VISIBLE);
							PromptManager.showToast(MyAppraiseActivity.this,
									"没有最新评价消息了");
						} else if (PULL_FROM_END.equals(pullDirection)) {
							myselfRl.setVisibility(View.VISIBLE);
							PromptManager.showToast(MyAppraiseActivity.this,
									"没有更多评价消息了");
						}

					} else {
						myselfRl.setVisibility(View.VISIBLE);
						averge = userAppraise.getUserAppraiseNumber();
						mynameTv.setText(sp.getString("realname", "未设置"));
						avergeTv.setText(averge + "分");
						totalTv.setText(userAppraise.getUserAppraiseCount()
								+ "");
						// Full stars come from the truncated average: 3.7 gives (int) 3, so three
						// full and two empty stars. An average below 1 or of 6 or more matches no
						// branch and leaves the star images unchanged.
						if ((int) averge == 1) {
							start1.setBackgroundResource(R.drawable.yf_myappraise_full);
							start2.setBackgroundResource(R.drawable.yf_myappraise_empty);
							start3.setBackgroundResource(R.drawable.yf_myappraise_empty);
							start4.setBackgroundResource(R.drawable.yf_myappraise_empty);
							start5.setBackgroundResource(R.drawable.yf_myappraise_empty);
						} else if ((int) averge == 2) {
							start1.setBackgroundResource(R.drawable.yf_myappraise_full);
							start2.setBackgroundResource(R.drawable.yf_myappraise_full);
							start3.setBackgroundResource(R.drawable.yf_myappraise_empty);
							start4.setBackgroundResource(R.drawable.yf_myappraise_empty);
							start5.setBackgroundResource(R.drawable.yf_myappraise_empty);
						} else if ((int) averge == 3) {
							start1.setBackgroundResource(R.drawable.yf_myappraise_full);
							start2.setBackgroundResource(R.drawable.yf_myappraise_full);
							start3.setBackgroundResource(R.drawable.yf_myappraise_full);
							start4.setBackgroundResource(R.drawable.yf_myappraise_empty);
							start5.setBackgroundResource(R.drawable.yf_myappraise_empty);
						} else if ((int) averge == 4) {
							start1.setBackgroundResource(R.drawable.yf_myappraise_full);
							start2.setBackgroundResource(R.drawable.yf_myappraise_full);
							start3.setBackgroundResource(R.drawable.yf_myappraise_full);
							start4.setBackgroundResource(R.drawable.yf_myappraise_full);
							start5.setBackgroundResource(R.drawable.yf_myappraise_empty);
						} else if ((int) averge == 5) {
							start1.setBackgroundResource(R.drawable.yf_myappraise_full);
							start2.setBackgroundResource(R.drawable.yf_myappraise_full);
							start3.setBackgroundResource(R.drawable.yf_myappraise_full);
							start4.setBackgroundResource(R.drawable.yf_myappraise_full);
							start5.setBackgroundResource(R.drawable.yf_myappraise_full);
						}
						if (file.exists()) {
							myselfphotoIv
									.setImageBitmap(ImageUtils
											.getBitmapFromSDcard(
													Environment
															.getExternalStorageDirectory()
															.getAbsolutePath()
															+ "/yofangmobile/picture/myhead/"
															+ userId
															+ "/Img_myheadpic.jpg",
													4,
													true,
													0));
						} else {
							myselfphotoIv.setTag(sp
									.getString("mediumpath", ""));
							loader.loadBitmap(myselfphotoIv, defaultHeadPic);
						}

						// Both branches append at the end. For non-end loads the list is cleared
						// first, so this fills it with the first page.
						if (PULL_FROM_END.equals(pullDirection)) {
							for (UserAppraise user : userAppraise
									.getUserAppraises()) {
								lists.addLast(user);
							}
						} else {
							lists.clear();
							lists.addAll(userAppraise.getUserAppraises());
						}
						// moredate is read after the page has been merged, so it is always the
						// create date of the very last shown item. For example, after two pages of
						// ten it comes from the twentieth item.
						pageNo++;
						moredate = lists.getLast().getCreateDateLong();
						// The adapter holds this same LinkedList and the customers map, where the
						// owners of every page gather, so later pages only need a notify.
						customers.putAll(userAppraise.getCustomerMap());
						// The adapter is created on the first non-empty page only. Later pages
						// reuse it because it holds the same list and map.
						if (adapter == null) {
							adapter = new MyAppraiseListAdapter(
									MyAppraiseActivity.this, lists,
									customers, handler);
							listView.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}

					}

				} else {
					// With items already shown, a failure only shows a toast ("无网络" when the
					// engine gives no message) and keeps the list. With nothing shown, the error
					// view replaces the list.
					if (lists.size() != 0) {
						PromptManager
								.showToast(
										MyAppraiseActivity.this,
										userAppraise.getErrorMessage() == null ? "无网络"
												: userAppraise.getErrorMessage());
					} else {
						showErrorView(userAppraise.getErrorMessage());
					}
				}
				// Ends the pull-to-refresh state for both success and failure. Resetting
				// pullDirection here makes any later getData call without a pull count as an
				// initial load.
				listView.onRefreshComplete();
				pullDirection = null;
			};
		}.executeProxy();
	}

	private void setListener() {

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				PullToRefreshBase.Mode currentMode = listView.getCurrentMode();
				// The mode is read when the refresh fires, so it reflects which end the user
				// pulled.
				pullDirection = currentMode.toString();

				getData();
			}
		});
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Stops the spinner and shows only the error tip with the given text, hiding both the list and
	 * the loading view.
	 */
	public void showErrorView(String errorWold) {
		loading_img.clearAnimation();
		error_tip.setVisibility(View.VISIBLE);
		error_tip_word.setText(errorWold);
		listView.setVisibility(View.GONE);
		yf_loading.setVisibility(View.GONE);
	}

	/**
	 * Shows only the loading view and starts the spinner loaded from R.anim.rotate_center.
	 */
	public void showLoadingView() {
		error_tip.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		yf_loading.setVisibility(View.VISIBLE);
		Animation operatingAnim = AnimationUtils.loadAnimation(this,
				R.anim.rotate_center);
		LinearInterpolator lin = new LinearInterpolator();
		// A linear interpolator keeps the rotation at a constant speed rather than easing at each
		// turn.
		operatingAnim.setInterpolator(lin);
		if (operatingAnim != null) {
			loading_img.startAnimation(operatingAnim);
		}
	}

	/**
	 * Undoes showLoadingView and also hides any error tip, leaving just the list visible.
	 */
	public void closeLoadingView() {
		loading_img.clearAnimation();
		yf_loading.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		error_tip.setVisibility(View.GONE);
	}
	public void back(View view){
		backMode();
	}
	/**
	 * If MainActivity is already running, finishing is enough to return to it. Otherwise it is
	 * started first so that leaving this screen lands on it.
	 */
	private void backMode() {
		Intent intent = new Intent(this, MainActivity.class);
		if(CommonUtils.isActivityRunning(this,"cn.gardalio.yofangmobile.activity.MainActivity")){
			finish();
		}else{
			startActivity(intent);
			finish();
		}
	}
	@Override  
    public void finish() {  
            // Unregisters from the application before the normal finish, matching addActivity in
            // onCreate. This covers both paths out of backMode.
            MainApplication.getInstance().removeActivity(this);  
        super.finish();  
    } 
}
