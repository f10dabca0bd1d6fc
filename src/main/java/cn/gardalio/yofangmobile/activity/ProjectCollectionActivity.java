/*
 * Lists the signed-in user's favorites under three tabs: project, my resource and cooperation.
 * Each tab sends a different target code: Favorite.TARGET_PROJECT, 9 or 10. getDataList starts a
 * MyFavorite task for the selected tab. That task queries FavoriteEngineImpl in the background
 * with the user id and target, then shows an error, a "no data" prompt or a new list. currentTask
 * marks the newest task, so results of older ones are dropped. pullDirection tells a
 * pull-to-refresh, which keeps the list visible, apart from a tab switch or resume, which shows a
 * spinner.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.gardalio.server.model.Favorite;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.adapter.ProjectCollectioncAdapter;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.db.dao.CollectDao;
import cn.gardalio.yofangmobile.engine.FavoriteEngineImpl;
import cn.gardalio.yofangmobile.utils.MyHttpTask;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的收藏页面
 */
public class ProjectCollectionActivity extends Activity{

	public static final String PROJECTEOLLECTION_ACTIVITY_FLAG = "projectcollection_activity_flag";

	private PullToRefreshListView listView;
	
	//头Tab
	private TextView projectTab;
	private TextView myresourceTab;
	private TextView cooperationTab; 
	
	private LinearLayout error_tip; //提示错误信息
	private TextView error_tip_word; //错误提示文本
	
	private LinearLayout yf_loading; //数据加载提示
	private ImageView loading_img; // 数据加载动画
	
	private CollectDao collectDao = new CollectDao(this);
	
	private String userId;

	/**
	 * One backing list shared with each new adapter; it is cleared and refilled only when a query
	 * returns data.
	 */
	private List<Favorite> list = new ArrayList<Favorite>();
	private ProjectCollectioncAdapter adapter;
	
	private Handler handler = new Handler();
	/**
	 * Ensures the default project tab is chosen only on the first resume, so later resumes keep
	 * the tab the user picked.
	 */
	private boolean firstFlag = true;
	
	/**
	 * Null means the load came from a tab click or resume; the pull listener sets it to the
	 * refresh mode's name, and onPostExecute resets it.
	 */
	private String pullDirection = null;
	
	/**
	 * Assigned in MyFavorite's constructor, so the most recently created task is the only one
	 * whose result is applied.
	 */
	private MyFavorite currentTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_project_collection_activity);
		MainApplication.getInstance().addActivity(this);
		userId = MainApplication.getInstance().getUserName();
		initView();
		// No tab is selected yet at this point, so this call only shows the loading view; the
		// first real request comes from onResume.
		getDataList();
		setListener();
	}

	private void initView() {
		listView = (PullToRefreshListView)findViewById(R.id.yf_project_collection_listView);
		projectTab = (TextView)findViewById(R.id.yf_project_collection_project_tab);
		myresourceTab = (TextView)findViewById(R.id.yf_project_collection_myresource_tab);
		cooperationTab = (TextView)findViewById(R.id.yf_project_collection_cooperation_tab);
		
		error_tip = (LinearLayout)findViewById(R.id.error_tip); //提示错误信息
		error_tip_word = (TextView)findViewById(R.id.error_tip_word); //错误提示文本
		
		yf_loading = (LinearLayout)findViewById(R.id.yf_loading); //数据加载提示
		loading_img = (ImageView)findViewById(R.id.loading_img); // 数据加载动画
	}
	
	private void setListener(){
		myresourceTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cleanSelected();
				myresourceTab.setSelected(true);
				getDataList();
			}
		});
		projectTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cleanSelected();
				projectTab.setSelected(true);
				getDataList();
			}
		});
		cooperationTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cleanSelected();
				cooperationTab.setSelected(true);
				getDataList();
			}
		});
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Recording the mode makes pullDirection non-null, so getDataList keeps the list
				// visible instead of showing the spinner.
				PullToRefreshBase.Mode currentMode = listView.getCurrentMode() ;
				pullDirection = currentMode.toString() ;
				getDataList();
			}
		});
	}

	private void getDataList() {
		// Pull-to-refresh has its own indicator, so the full-screen spinner is shown only for tab
		// and resume loads.
		if(pullDirection == null){
			showLoadingView() ;
		}else{
			closeLoadingView() ;
		}
		// Cleared and refilled in onPostExecute. The tab handlers and onResume leave at most
		// one tab selected, so only one request is sent.
		if(projectTab.isSelected()){
			new MyFavorite(userId,Favorite.TARGET_PROJECT).executeProxy();
		}
		if(myresourceTab.isSelected()){
			// The codes 9 and 10 are sent as the target for the my-resource and cooperation tabs.
			new MyFavorite(userId,9).executeProxy();
		}
		if(cooperationTab.isSelected()){
			new MyFavorite(userId,10).executeProxy();
		}
	}
	
	private void cleanSelected(){
		myresourceTab.setSelected(false);
		projectTab.setSelected(false);
		cooperationTab.setSelected(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(firstFlag){
			cleanSelected();
			projectTab.setSelected(true);
			firstFlag = false;
		}
		// Reloads on every resume, so returning from another screen refreshes the selected tab's
		// data.
		getDataList();
	}
	
	/**
	 * back:关闭当前Activity. <br/>
	 *	@param v
	 */
	public void back(View v){
		finish() ;
	}

	/**
	 * 显示数据加载动画
	 */
	public void showLoadingView(){
		error_tip.setVisibility(View.GONE); //隐藏错误提示
		listView.setVisibility(View.GONE); //隐藏主体列表
		
		yf_loading.setVisibility(View.VISIBLE); //显示加载提示
		Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_center); //加载动画
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		if (operatingAnim != null) {
			loading_img.startAnimation(operatingAnim);
		}
	}
	/**
	 * 隐藏数据加载动画(其实主要是隐藏提示)
	 */
	public void closeLoadingView(){
		loading_img.clearAnimation(); //取消加载动画
		
		yf_loading.setVisibility(View.GONE); //隐藏加载提示
		listView.setVisibility(View.VISIBLE); //显示主体列表
		error_tip.setVisibility(View.GONE); //隐藏错误提示
	}
	/**
	 * 显示错误提示
	 */
	public void showErrorView(String errorWold){
		loading_img.clearAnimation(); //取消加载动画
		
		error_tip.setVisibility(View.VISIBLE); //显示错误提示
		error_tip_word.setText(errorWold); //设置错误提示文本
		listView.setVisibility(View.GONE);
		yf_loading.setVisibility(View.GONE); //隐藏加载提示
	}
	
	@Override
	protected void onDestroy() {
		// adapter stays null until a query first returns data, so this guard covers screens closed
		// before any list was shown.
		if(adapter != null){
			adapter.cancelTask();
		}
		super.onDestroy();
	}

	private class MyFavorite extends MyHttpTask<Object>{

		private String userId;
		private int target;
		FavoriteEngineImpl fe = new FavoriteEngineImpl();
		public MyFavorite(String userId,int target) {
			super(ProjectCollectionActivity.this);
			this.userId = userId;
			this.target = target;
			// Claiming currentTask here rather than on completion means that creating a newer task
			// immediately makes this one stale.
			currentTask = this;
		}

		@Override
		protected Object doInBackground(Object... arg0) {
			
			HashMap<String, String> requestData = new HashMap<String, String>();
			requestData.put("userId", userId);
			requestData.put("target", String.valueOf(target));
			// The query's results are read back from fe in onPostExecute rather than returned, so
			// fe carries the data between threads.
			fe.queryMy(requestData, ProjectCollectionActivity.this);
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// Drops stale results. If the user taps one tab and then another, and the first
			// request finishes last, its data is ignored. pullDirection and the refresh indicator
			// are then left for the newest task to reset.
			if(this != currentTask){
				return;
			}
			List<Favorite> favorites = fe.getFavorites();
			// A nonzero error code shows the engine's message; an empty result shows a prompt. In
			// both cases the earlier list contents are kept but hidden.
			if(fe.getErrorCode() != 0){
				showErrorView(fe.getErrorMessage());
			}else{
				if(favorites.isEmpty()){
					showErrorView("未查询到相关数据");
				}else{
					list.clear();
					list.addAll(favorites);
					// A fresh adapter is built on each success, replacing the previous one that
					// onDestroy would cancel.
					adapter = new ProjectCollectioncAdapter(ProjectCollectionActivity.this, list, handler);
					listView.setAdapter(adapter);
					closeLoadingView() ;
				}
			}
			// Reached on the error, empty and success paths alike. It ends any pull indicator and
			// resets pullDirection so the next tab or resume load shows the spinner.
			listView.onRefreshComplete() ;
			pullDirection = null ;
		}
		
	}
	
	/**
	 * finish:关闭Activity. <br/>
	 *
	 */
	public void finish(){
		MainApplication.getInstance().removeActivity(this);
		super.finish() ;
	}
	
}
