/*
 * Shows the signed-in user's cooperation records in a pull-to-refresh list, with an optional
 * keyword search panel. Every load goes through getData: on resume, on a pull, on a tap of the
 * refresh text and on a search confirm. getData builds a MyCooperationTask, whose constructor
 * copies the search box into the shared keyword field. The task's doInBackground queries
 * CooperationEngineImpl with userId and keyword, and its onPostExecute switches among the loading,
 * error and list views. searchFlag and the visibility of searchLl together track the search panel,
 * which the back button and the back key close before they close the screen.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.gardalio.server.model.Cooperation;
import cn.gardalio.yofangmobile.GlobalParameters;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.adapter.MyCooperationItemAdapter;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.engine.CooperationEngine;
import cn.gardalio.yofangmobile.engine.CooperationEngineImpl;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.utils.PromptManager;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class MyCooperationListActivity extends Activity implements View.OnClickListener {

	
	/**
	 * Set to the newest instance in onCreate and never cleared in this class, so it still refers
	 * to this screen after finish.
	 */
	public static MyCooperationListActivity instance;
	/**
	 * Backing list handed to the adapter; it is cleared and refilled rather than replaced, so the
	 * adapter keeps seeing the same object.
	 */
	private List<Cooperation> list=new ArrayList<Cooperation>();
	private MyCooperationItemAdapter adapter;
	private LinearLayout error_tip;
	private TextView error_tip_word;
	private LinearLayout yf_loading;
	private ImageView loading_img;
	private TextView freshListTv;
	private CooperationEngine ce;
	/**
	 * Request code used when sendCooperation sends a logged-out user to LoginActivity.
	 */
	private final int REQUEST_MYCOOPERATIONLISTACTIVITY_FLAG= 100;
	private HashMap<String, String> requestData=new HashMap<String, String>();
	
	//侧边搜索控件
	private ImageView searchImg;
	private LinearLayout searchLl;
	private AutoCompleteTextView searchEt;
	private ImageView searchConfirm;
	private PullToRefreshListView listView;
	
	/**
	 * Search term for the next query: written by the task constructor, read in doInBackground, and
	 * null whenever the box was blank or the panel was closed.
	 */
	private String keyword=null;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_my_cooperation_list_activity);
		MainApplication.getInstance().addActivity(this);
		instance=this;
		initView();
	}

	private void initView() {
		searchImg = (ImageView) findViewById(R.id.yf_my_cooperation_search_iv);
		
		searchLl = (LinearLayout) findViewById(R.id.yf_mycooperation_search_ll);
		searchEt = (AutoCompleteTextView) findViewById(R.id.yf_mycooperation_search_input_et);
		
		searchConfirm = (ImageView) findViewById(R.id.yf_mycooperation_search_confirm_iv);
		
		listView=(PullToRefreshListView) findViewById(R.id.yf_cooperation_list_listView);
		error_tip=(LinearLayout) findViewById(R.id.error_tip);
		error_tip_word=(TextView)findViewById(R.id.error_tip_word);
		yf_loading=(LinearLayout) findViewById(R.id.yf_loading);
		loading_img=(ImageView) findViewById(R.id.loading_img);
		freshListTv=(TextView)findViewById(R.id.yf_freshlist_tv);
		// Tapping the refresh text reloads without calling showLoadingView, so the current view
		// stays until the result arrives.
		freshListTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getData();
			}
		});
	}
	
	public void back(View view){
		// The else-if repeats the negation, so exactly one branch runs: an open search panel is
		// closed and cleared, otherwise the screen finishes.
		if(searchLl.isShown()){
			displaySearch();
		}else if(!searchLl.isShown()){
			finish();
		}
		
	}
	

	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean result = false;
		// The back key is handled here without calling super: with the panel open it only closes
		// the panel and returns false, with the panel closed it finishes and returns true.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(searchLl.isShown()){
				displaySearch();
			}else{
				if(!searchLl.isShown()){
					finish();
				}
				result = true;
			}
		}else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onResume() {
		// Shown before every resume load, so returning from another screen always starts on the
		// spinner.
		showLoadingView();
		// setListener runs after getData, so the panel stays open only while the task constructor
		// found a keyword in the search box.
		getData();
		setListener();
		super.onResume();
	}

	private void setListener() {
		// Applies the flag left by the task constructor: a blank search box has already reset
		// searchFlag to false, hiding the panel.
		searchLl.setVisibility(searchFlag ? View.VISIBLE : View.GONE);
		
		searchImg.setOnClickListener(this);
		// A pull reloads with whatever keyword is in the box, without the spinner; onPostExecute
		// ends the pull gesture.
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getData();
			}
		});
		
		searchConfirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Confirming a search shows the spinner first; the new task then picks up the
				// typed keyword.
				showLoadingView();
				getData();
			}
		});
	}

	private void getData() {
		// Clears the activity-level map only; the task fills and sends its own map.
		requestData.clear();
		// The task must be built here because its constructor reads searchEt and may hide the
		// panel before the query starts.
		new MyCooperationTask(this).executeProxy();
		// Prints the keyword captured just above, e.g. "abc" for a box holding "  abc  ", or null
		// when the box was blank.
		System.out.println("keyword : "+keyword);
	}
	@Override
	public void onBackPressed() {
		// If a PromptManager progress dialog is open, back closes it and also leaves the screen,
		// instead of only dismissing the dialog.
		if(PromptManager.isProgressDialogShow()){
			PromptManager.closeProgressDialog();
			finish();
		}else{
			super.onBackPressed();
		}
	}
	@Override
	protected void onDestroy() {
		// Closes any progress dialog PromptManager still shows, so it does not outlive this
		// screen.
		PromptManager.closeProgressDialog();
		super.onDestroy();
	}
	
	/**
	 * True while the search panel is open; showSearch and displaySearch keep it in step with
	 * searchLl.
	 */
	private boolean searchFlag=false;
	@Override
	public void onClick(View v) {
		// Only the search icon is registered with this listener; it toggles the panel.
		switch (v.getId()) {
		case R.id.yf_my_cooperation_search_iv:
			if(!searchFlag){
				showSearch();
			}else{
				displaySearch();
			}
			break;
		default:
			break;
		}
	}
	


	/**
	 * Closes the panel and clears both the box and keyword, so the next load queries without a
	 * keyword.
	 */
	private void displaySearch() {
		searchLl.setVisibility(View.GONE);
		searchEt.setText("");
		keyword=null;
		searchFlag=false;
	}

	private void showSearch() {
		searchLl.setVisibility(View.VISIBLE);
		searchFlag=true;
	}
	
	public void sendCooperation(View view){
		// Publishing requires login; otherwise LoginActivity is started for a result under request
		// code 100.
		if(GlobalParameters.IS_LOGIN){
			Intent intent=new Intent(this,PublishCooperationActivity.class);
			startActivity(intent);
		}else{
			Intent intent = new Intent(this, LoginActivity.class);
			startActivityForResult(intent, REQUEST_MYCOOPERATIONLISTACTIVITY_FLAG);
		}
	}
	
	/**
	 * Hides the error and list views and spins loading_img with a linear rotate animation, until
	 * closeLoadingView or showErrorView clears it.
	 */
	public void showLoadingView() {
		error_tip.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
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
		listView.setVisibility(View.VISIBLE);
		error_tip.setVisibility(View.GONE);
	}
	
	/**
	 * Stops the spinner and replaces the list with the error panel showing the given text.
	 */
	public void showErrorView(String errorWold) {
		loading_img.clearAnimation();
		error_tip.setVisibility(View.VISIBLE);
		error_tip_word.setText(errorWold);
		listView.setVisibility(View.GONE);
		yf_loading.setVisibility(View.GONE);
	}
	@Override
	public void finish() {
		// Undoes the addActivity registration from onCreate before the screen closes.
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}
	
	/**
	 * Runs the cooperation query in doInBackground and renders its outcome in onPostExecute.
	 */
	private class MyCooperationTask extends MyHttpTask<Object>{
		// Each task keeps its own engine and request map, so concurrent loads do not share them.
		private CooperationEngine ce;
		private final HashMap<String, String> requestData=new HashMap<String, String>();

		public MyCooperationTask(Context context) {
			super(context);
			// Runs when getData builds the task, so the keyword is taken from the box at that
			// moment; a blank or whitespace-only entry closes the panel and leaves keyword null.
			keyword=searchEt.getText().toString().trim();
			if(StringUtils.isEmpty(keyword)){
				displaySearch();
			}
		}
		@Override
		protected Object doInBackground(Object... arg0) {
			
			requestData.put("userId", MainApplication.getInstance().getUserName());
			// keyword may be null here when the search box was blank.
			requestData.put("keyword", keyword);
			
			ce=new CooperationEngineImpl();
			try {
				// The engine holds the outcome (error code, message and list) for onPostExecute;
				// an exception here is only printed.
				ce.queryMy(requestData, MyCooperationListActivity.this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(Object result) {
			// Error code 0 means success here; any other value shows the engine's message.
			if(ce.getErrorCode()!=0){
				showErrorView(ce.getErrorMessage());
			}else if(ce.getCooperationList()==null||ce.getCooperationList().isEmpty()){
				showErrorView("未查询到相关数据");
			}else{
				closeLoadingView();
				// Refilled in place; the adapter is created on the first successful load and only
				// notified after that.
				list.clear();
				list.addAll(ce.getCooperationList());
				if(adapter==null){
					adapter = new MyCooperationItemAdapter(MyCooperationListActivity.this,list);
					listView.setAdapter(adapter);
				}else{
					adapter.notifyDataSetChanged();
				}
			}
			// Called on every outcome, so a pull-to-refresh gesture always ends.
			listView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
	
}
