/*
 * Lists the agent's customers in a pull-to-refresh list, fetching five per request. The list fully
 * reloads on start and whenever a returning screen sends result code 102. pullDirection carries
 * the kind of load from the refresh listener into getData and the anonymous task: null means a
 * full reload with the spinner, PULL_FROM_START a refresh from the top, and PULL_FROM_END the next
 * batch. lastTime holds the update time of the last listed customer and serves as the cursor for
 * PULL_FROM_END requests. onPostExecute appends to or replaces lists, moves lastTime and resets
 * pullDirection to null.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.gardalio.server.model.AgentCustomer;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.adapter.MyAgentCustomerListAdapter;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.engine.AgentCustomerEngineImpl;
import cn.gardalio.yofangmobile.utils.CommonUtils;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.utils.PromptManager;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class MyCustomerActivity extends Activity {
	
	/**
	 * Compared against the string form of the list's current PullToRefreshBase.Mode.
	 */
	public static final String PULL_FROM_END="PULL_FROM_END";
	public static final String PULL_FROM_START="PULL_FROM_START";
	
	private static final int REQUEST_TO_DETAIL_FLAG = 101;
	/**
	 * Result code that makes onActivityResult reload the list.
	 */
	public static final int RESULT_TO_DETAIL_FLAG = 102;
	
	private PullToRefreshListView listLv;
	private LinearLayout addCustomerLl;
	/**
	 * Null outside a pull gesture; onPostExecute resets it after each load.
	 */
	private String pullDirection=null;
	private Handler handler=new Handler();
	protected MyAgentCustomerListAdapter adapter;
	/**
	 * Backing list for the adapter, changed in place so the adapter keeps the same reference.
	 */
	private LinkedList<AgentCustomer> lists=new LinkedList<AgentCustomer>();
	private MyCustomerActivity instance;
	private TextView error_tip_word;
	private LinearLayout yf_loading;
	private ImageView loading_img;
	private LinearLayout error_tip;
	private TextView freshListTv;

	protected String agentCustomerId;

	/**
	 * Reset to 1 by every load except PULL_FROM_END.
	 */
	private int pageNo=1;

	/**
	 * Update time of the last customer in lists, 0 after an empty full reload; sent as
	 * updateTimeLong only on PULL_FROM_END.
	 */
	protected long lastTime=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_mycustomer_activity);
		MainApplication.getInstance().addActivity(this);
		instance=this;
		initView();
		// The first load runs with pullDirection null, so the spinner is shown.
		getData();
		setListener();
	}
	
	
	

	private void initData() {
		
	}




	private void initView() {
		addCustomerLl=(LinearLayout) findViewById(R.id.yf_mycustomer_addcustomer_ll);
		
		listLv=(PullToRefreshListView) findViewById(R.id.yf_mycustomer_listV);
		
		error_tip=(LinearLayout) findViewById(R.id.error_tip);
		error_tip_word=(TextView)findViewById(R.id.error_tip_word);
		yf_loading=(LinearLayout) findViewById(R.id.yf_loading);
		loading_img=(ImageView) findViewById(R.id.loading_img);
		freshListTv=(TextView)findViewById(R.id.yf_freshlist_tv);
		
	}

	private void setListener() {
		addCustomerLl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Opens the add-customer screen under request code 101; the list reloads only if
				// that screen returns result code 102.
				Intent intent=new Intent(MyCustomerActivity.this,EgistratedCustomerActivity.class );
				intent.putExtra("enterFlag", "MyCustomerActivity");
				startActivityForResult(intent,  REQUEST_TO_DETAIL_FLAG);
			}
		});
		
		listLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// the pull-to-refresh header occupies position 0
				agentCustomerId = lists.get(position - 1).get_id();
				// e.g. tapping row position 3 opens the customer at index 2 and passes 2 as
				// position.
				Intent intent = new Intent(MyCustomerActivity.this, MyCustomerDetailActivity.class);
				intent.putExtra("agentCustomerId", agentCustomerId);
				intent.putExtra("position", position-1);
				startActivityForResult(intent, REQUEST_TO_DETAIL_FLAG);
			}
		});
		listLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The mode's string is saved so getData and onPostExecute can tell a pull from the
				// top from a pull from the bottom.
				PullToRefreshBase.Mode currentMode=listLv.getCurrentMode();
				pullDirection=currentMode.toString();
				getData();
			}
		});
		
	}
	
	private void getData() {
		// Every load except pull-from-end starts over from the first page; the list is replaced
		// only when a successful response arrives.
		if(!PULL_FROM_END.equals(pullDirection)){
			pageNo=1;
		}
		// Only a full reload shows the spinner; a pull keeps the list visible.
		if(pullDirection==null){
			showLoadingView();
		}else{
			closeLoadingView();
		}
		new MyHttpTask<Object>(this) {

			private AgentCustomerEngineImpl agentCustomerEngineImpl;

			protected Object doInBackground(Object... params) {
				agentCustomerEngineImpl = new AgentCustomerEngineImpl();
				Map<String,String> requestDataMap=new HashMap<String, String>();
				requestDataMap.put("userId", MainApplication.getInstance().getUserName());
				// Fixed batch size of 5 customers per request.
				requestDataMap.put("limit", "5");
				requestDataMap.put("device", "1");
				if(PULL_FROM_END.equals(pullDirection)){
					// The next batch starts after the last listed customer's time, e.g. lastTime
					// 1500 is sent as "1500"; every other load sends "0".
					requestDataMap.put("updateTimeLong", lastTime+"");
				}else{
					requestDataMap.put("updateTimeLong", "0");
				}
				requestDataMap.put("version", CommonUtils.getAppVersion(MyCustomerActivity.this));
				agentCustomerEngineImpl.requestCustomerList(requestDataMap,MyCustomerActivity.this);
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				closeLoadingView();
				// Error code 1 means success here. On failure a list that already has rows stays,
				// and a toast shows the message, or fixed no-network text when the message is
				// null; an empty list gives way to the error panel.
				if(agentCustomerEngineImpl.getErrorCode()!=1){
					if(lists.size()!=0){
						PromptManager.showToast(MyCustomerActivity.this, agentCustomerEngineImpl.getErrorMessage()==null?"无网络":agentCustomerEngineImpl.getErrorMessage());
					}else{
						showErrorView(agentCustomerEngineImpl.getErrorMessage());
					}
				}else if(agentCustomerEngineImpl.getAgentCustomerList().size()==0){
					// An empty result on a full reload drops the old rows, resets the cursor to 0
					// and shows the error panel; an empty pull only shows a toast and keeps the
					// list.
					if(pullDirection==null){
						lists.clear();
						lastTime=0;
						if(adapter!=null){
							adapter.notifyDataSetChanged();
						}
						showErrorView(agentCustomerEngineImpl.getErrorMessage());
					}else if(PULL_FROM_START.equals(pullDirection)){
						PromptManager.showToast(MyCustomerActivity.this, "没有最新客户信息了");
					}else if(PULL_FROM_END.equals(pullDirection)){
						PromptManager.showToast(MyCustomerActivity.this, "没有更多客户信息了");
					}
				}else{
					// Pulling from the end appends the batch; any other load replaces the list.
					if(PULL_FROM_END.equals(pullDirection)){
						for (AgentCustomer agentCustomer : agentCustomerEngineImpl.getAgentCustomerList()) {
							lists.addLast(agentCustomer);
						}
					}else{
						lists.clear();
						lists.addAll(agentCustomerEngineImpl.getAgentCustomerList());
					}
					// Moves the cursor to the last row's time; lists cannot be empty here because
					// the batch was not.
					lastTime=lists.get(lists.size()-1).getUpdateTimeLong();
					if(adapter==null){
						adapter=new MyAgentCustomerListAdapter(MyCustomerActivity.this,lists,handler);
						listLv.setAdapter(adapter);
					}else{
						adapter.notifyDataSetChanged();
					}
				}
				listLv.onRefreshComplete();
				// Resetting the direction makes the next programmatic load, such as the one from
				// onActivityResult, a full reload.
				pullDirection=null;
			}

		}.executeProxy();
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The reload is keyed on the result code alone, whatever the request code.
		switch(resultCode){
		case RESULT_TO_DETAIL_FLAG:
			getData();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void back(View view){
		backMode();
	}
	/**
	 * If CommonUtils reports MainActivity running, this screen just finishes; otherwise
	 * MainActivity is started before finishing.
	 */
	private void backMode() {
		Intent intent=new Intent(this,MainActivity.class);
    		/* 检测目标Activity是否处于开启状态 */
    		if (CommonUtils.isActivityRunning(this, "cn.gardalio.yofangmobile.activity.MainActivity")) {
    			finish();
    		} else {
    			startActivity(intent);
    			finish();
    		}
	}
	/**
	 * Stops the spinner and replaces the list with the error panel showing the given text.
	 */
	public void showErrorView(String errorWold) {
		loading_img.clearAnimation();
		error_tip.setVisibility(View.VISIBLE);
		error_tip_word.setText(errorWold);
		listLv.setVisibility(View.GONE);
		yf_loading.setVisibility(View.GONE);
	}
	/**
	 * Hides the error and list views and spins loading_img until closeLoadingView or showErrorView
	 * clears it.
	 */
	public void showLoadingView() {
		error_tip.setVisibility(View.GONE);
		listLv.setVisibility(View.GONE);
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
		listLv.setVisibility(View.VISIBLE);
		error_tip.setVisibility(View.GONE);
	}
	
	@Override
	public void finish() {
		// Undoes the addActivity registration from onCreate.
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}
}
