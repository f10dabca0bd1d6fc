/*
 * Shows a paged list of Loupan items for the app's city, optionally filtered by a keyword returned
 * from the search screen. getData fills a request map and runs loupanEngine.search in the
 * background through MyHttpTask, then onPostExecute reads the engine's error code and results and
 * merges them into lists, which the adapter shares and displays. pullDirection is set by the
 * pull-to-refresh listener before a load and reset to null after every load, so null means a full
 * reload with the loading spinner. onCreate must read the city and bind the views before the first
 * getData call.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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

import cn.gardalio.server.model.Loupan;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.adapter.ProjectLouPanDicAdapter;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.engine.LoupanEngineImpl;
import cn.gardalio.yofangmobile.utils.CommonUtils;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.utils.PromptManager;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ProjectLouPanDicActivity extends Activity {
    /**
     * 向下拉 调用刷新
     */
    public static final String PULL_FROM_START = "PULL_FROM_START";
    /**
     * 向上拉 调用加载更多
     */
    public static final String PULL_FROM_END = "PULL_FROM_END";
	
	private ProjectLouPanDicActivity instance;
	//以下输入框相关
	private TextView freshListTv;
	private LinearLayout keywordLl;
	private TextView keywordTv;
	private Button keywordClearBtn;
	private String keyword;
	
	private String city;
	//以下列表相关
	private PullToRefreshListView loupanLv;
	private ProjectLouPanDicAdapter loupanAdaper;
	/**
	 * Holds the enum name of the current pull mode, or null for loads not started by a pull;
	 * getData and onPostExecute branch on it.
	 */
	private String pullDirection = null;
	/**
	 * This same list object is passed to the adapter, so it is changed in place and the adapter is
	 * then notified rather than replaced.
	 */
	private LinkedList<Loupan> lists = new LinkedList<Loupan>();
	private ImageView loading_img;
    private LinearLayout yf_loading;
    private LinearLayout error_tip;
    private TextView error_tip_word;
    /**
     * Number of the next page to request when pulling from the end; it is 2 after the first
     * successful load.
     */
    private int pageNo = 1;
	/**
	 * Kept as a string because it is sent as a request parameter.
	 */
	private static final String perPageCount = "10";
    
	private LoupanEngineImpl loupanEngine = new LoupanEngineImpl();
	private ImageView searchIv;
	private Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_project_loupan);
		MainApplication.getInstance().addActivity(this);
		instance = this;
		
		// The city must be read before getData, because the background task puts it in the
		// request.
		getLoginCity();
		initView();
		getData();
		setListener();
	}

	private void getLoginCity() {
		city = CommonUtils.appCity(getBaseContext());
	}

	private void initData() {
	}

	private void initView() {
		keywordLl = (LinearLayout) findViewById(R.id.yf_keyword_text_ll);
		keywordTv = (TextView) findViewById(R.id.yf_keyword_text_tv);
		keywordClearBtn = (Button) findViewById(R.id.yf_keyword_clear_btn);
		// keyword is still null during onCreate, so the keyword bar starts hidden here.
		if(StringUtils.isEmpty(keyword)){
			keywordLl.setVisibility(View.GONE);
		}else{
			keywordLl.setVisibility(View.VISIBLE);
			keywordTv.setText(keyword);
		}
		searchIv = (ImageView) findViewById(R.id.yf_project_loupan_search_img);
		loupanLv = (PullToRefreshListView) findViewById(R.id.yf_loupan_listV);
		
		error_tip = (LinearLayout) findViewById(R.id.error_tip);
        error_tip_word = (TextView) findViewById(R.id.error_tip_word);
        yf_loading = (LinearLayout) findViewById(R.id.yf_loading);
        loading_img = (ImageView) findViewById(R.id.loading_img);
        freshListTv = (TextView) findViewById(R.id.yf_freshlist_tv);
	}
	
	private void setListener() {
		keywordClearBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clearing the keyword leaves pullDirection null, so the following getData empties
				// the list and reloads page 1 unfiltered.
				keyword = "";
				keywordTv.setText(keyword);
				keywordLl.setVisibility(View.GONE);
				getData();
			}
		});
		
		loupanLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ProjectLouPanDicActivity.this,ProjectLouPanDicDetailActivity.class);
				// Positions reported by the pull-to-refresh list are offset by one from the data,
				// so position 1 maps to lists index 0.
				intent.putExtra("loupanId", lists.get(position - 1).getId());
				startActivity(intent);
			}
		});
		
		loupanLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				PullToRefreshBase.Mode pullMode = loupanLv.getCurrentMode();
				// The mode's enum name is compared in getData against PULL_FROM_START and
				// PULL_FROM_END.
				pullDirection = pullMode.toString();
				
				getData();
			}
		});
	}
	
	private void getData() {
		// Any load that is not a pull from the end asks for page 1. A load not started by a pull
		// also empties the list; a pull keeps what is shown until new items arrive.
		final boolean refresh = !PULL_FROM_END.equals(pullDirection);
		// With no pull, the list is cleared and the adapter is notified right away, so old items
		// are not shown under the spinner.
		if (pullDirection == null) {
			pageNo = 1;
			lists.clear();
			if (loupanAdaper != null) {
				loupanAdaper.notifyDataSetChanged();
			}
		}
		
		if (pullDirection == null) {
			showLoadingView();
		} else {
			closeLoadingView();
		}
		
		final Map<String, String> requestData = new HashMap<String, String>();
		new MyHttpTask<Object>(this) {

			@Override
			protected Object doInBackground(Object... params) {
				// The fields are read inside doInBackground, so they hold whatever values they
				// have when the task runs.
				requestData.put("city", city);
				requestData.put("pageNo", Integer.toString(refresh ? 1 : pageNo));
				requestData.put("perPageCount", perPageCount);
				requestData.put("userId", MainApplication.getInstance().getUserName());
				requestData.put("keyword", keyword);
				
				loupanEngine.search(requestData, ProjectLouPanDicActivity.this);
				
				return null;
			}
			
			@Override
			protected void onPostExecute(Object result) {
				closeLoadingView();
				
				// On failure, items already on screen stay visible with a toast; an empty list is
				// replaced by the error view instead.
				if (loupanEngine.getErrorCode() != 0) {
					if (lists.size() != 0) {
						PromptManager.showToast(ProjectLouPanDicActivity.this,
								loupanEngine.getErrorMessage() == null ? "无网络" : loupanEngine
										.getErrorMessage());
					} else {
						showErrorView(loupanEngine.getErrorMessage());
					}
				} else if (loupanEngine.getLoupans().size() == 0) {
					// No new items: a full load shows the error view, while a pull only shows a
					// toast and keeps the current list.
					if (pullDirection == null) {
						showErrorView(loupanEngine.getErrorMessage());
					} else if (PULL_FROM_START.equals(pullDirection)) {
						PromptManager.showToast(ProjectLouPanDicActivity.this, "没有最新楼盘信息了");
					} else if (PULL_FROM_END.equals(pullDirection)) {
						PromptManager.showToast(ProjectLouPanDicActivity.this, "没有更多楼盘信息了");
					}
				} else {
					if (PULL_FROM_END.equals(pullDirection)) {
						for (Loupan loupan : loupanEngine.getLoupans()) {
							lists.addLast(loupan);
						}
					} else {
						// For a refresh the list is emptied here, so this fills it from
						// scratch.
						pageNo = 1;
						lists.clear();
						lists.addAll(loupanEngine.getLoupans());
					}
					// Example: the first load sets pageNo to 2. A pull from the end requests page
					// 2, appends its items and sets pageNo to 3. A later refresh requests page 1,
					// resets pageNo to 1 and then raises it to 2.
					pageNo++;
					// The adapter is created on the first successful load and reused after that.
					if(loupanAdaper==null){
						loupanAdaper = new ProjectLouPanDicAdapter(ProjectLouPanDicActivity.this, lists, handler);
						loupanLv.setAdapter(loupanAdaper);
					}else{
						loupanAdaper.notifyDataSetChanged();
					}
				}
				
				// This runs on every outcome, so the pull header always closes and the next load
				// starts with pullDirection null.
				loupanLv.onRefreshComplete();
				pullDirection = null;
				
				super.onPostExecute(result);
			}
		}.executeProxy();
	}
	
	/**
	 * @Title: search
	 * @Description: 跳转搜索
	 * @param view
	 * @return: void
	 */
	public void search(View view) {
		Intent intent = new Intent(this,CommonSearchActivity.class);
		intent.putExtra("searchType", CommonSearchActivity.SEARCH_TYPE_LOUPAN);
		startActivityForResult(intent,CommonSearchActivity.REQUEST_SEARCH_LOUPAN_FLAG);
		overridePendingTransition(R.anim.slide_in_from_bottom,R.anim.no_anim);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The switch checks resultCode, not requestCode; data is read only when the search screen
		// returns its result flag.
		switch (resultCode) {
		case CommonSearchActivity.RESULT_SEARCH_LOUPAN_FLAG: // 搜索
			keyword = data.getStringExtra("keyword");
			refreshData();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 *刷新楼盘数据
	 */
	public void refreshData(){
		// Shows or hides the keyword bar to match the new keyword before reloading with
		// pullDirection null.
		if(StringUtils.isEmpty(keyword)){
			keywordLl.setVisibility(View.GONE);
		}else{
			keywordLl.setVisibility(View.VISIBLE);
			keywordTv.setText(keyword);
		}
		getData();
	}
	
	public void back(View view){
		backMode();
	}
	
	//返回主界面方法
	private void backMode() {
		Intent intent = new Intent(this, MainActivity.class);
		// If MainActivity is already running, closing this screen returns to it; otherwise it is
		// started first so the user does not leave the app.
		if(CommonUtils.isActivityRunning(this, "cn.gardalio.yofangmobile.activity.MainActivity")){
			finish();
		}else{
			startActivity(intent);
			finish();
		}
	}
	
	public void showLoadingView() {
        error_tip.setVisibility(View.GONE);
        loupanLv.setVisibility(View.GONE);
        yf_loading.setVisibility(View.VISIBLE);

        Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_center);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);

        // The animation is started only when loading returned an animation.
        if (operatingAnim != null) {
        	loading_img.startAnimation(operatingAnim);
        }
    }

    public void closeLoadingView() {
    	loading_img.clearAnimation();
        yf_loading.setVisibility(View.GONE);
        loupanLv.setVisibility(View.VISIBLE);
        error_tip.setVisibility(View.GONE);
    }

    public void showErrorView(String errorWold) {
    	// The spinner is stopped and hidden here as well, because a load can end in the error view
    	// instead of closeLoadingView.
    	loading_img.clearAnimation();
        error_tip.setVisibility(View.VISIBLE);
        error_tip_word.setText(errorWold);
        loupanLv.setVisibility(View.GONE);
        yf_loading.setVisibility(View.GONE);
    }
    
    @Override
    protected void onDestroy() {
    	if(loupanAdaper!=null) {
    		// Lets the adapter cancel any task it started before the activity goes away.
    		loupanAdaper.cancelTask();
    	}
		loupanAdaper = null;
    	super.onDestroy();
    }
    
    @Override
	public void finish() {
		// Every call to finish, including the ones from backMode, removes this activity from the
		// application's list that onCreate added it to.
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}
}
