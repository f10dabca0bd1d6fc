/*
 * Shows cooperation entries whose ids come from locally stored push messages, fetching the entries
 * from the server in a background task. getData switches to the loading view, reads the ids, binds
 * listeners and starts QueryListByIds. The task fills the shared list off the main thread, and
 * onPostExecute then picks the error view or the list view. The refresh label repeats the whole
 * cycle. The publish action goes to the publish screen when logged in and to the login screen
 * otherwise.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.gardalio.server.model.Cooperation;
import cn.gardalio.yofangmobile.GlobalParameters;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.adapter.CooperationItemListAdapter;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.db.dao.PushMessageDao;
import cn.gardalio.yofangmobile.engine.CooperationEngineImpl;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.utils.PushMessageTypePreferenceUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 协作信息列表页面
 * 
 */
public class CooperationListActivity extends Activity {

	private ListView listView;
	private LinearLayout error_tip;
	private LinearLayout yf_loading;
	private ImageView loading_img;
	private TextView error_tip_word;
	private CooperationEngineImpl ce;
	/**
	 * Backing list shared with the adapter; it is only cleared and refilled in place, never
	 * reassigned, so notifyDataSetChanged sees the new rows.
	 */
	private List<Cooperation> list = new ArrayList<Cooperation>();
	private CooperationItemListAdapter adapter;
	/**
	 * Request code used when sendCooperation starts the login screen for a result.
	 */
	private final int REQUEST_COOPERATIONLISTACTIVITY_FLAG = 100;
	private PushMessageDao dao = new PushMessageDao(this) ;
	
	private TextView freshListTv ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_cooperation_list_activity);
		MainApplication.getInstance().addActivity(this);
		
		// Resets the stored cooperation push-type marker to empty whenever this list opens.
		PushMessageTypePreferenceUtils.getInstance(this).setTypeCooperation("") ;
		
		initView();
		getData();
	}

	private void getData() {
		showLoadingView() ;
		// 2: push messages of the cooperation type
		List<String> ids = dao.getPushMessageList(2) ;
		// Listeners are set here after the views exist, and again on every refresh; each setter
		// replaces the listener set before.
		setListener();
		
		new QueryListByIds(ids).executeProxy() ;
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.yf_cooperation_list_listView);
		error_tip = (LinearLayout) findViewById(R.id.error_tip);
		error_tip_word = (TextView) findViewById(R.id.error_tip_word);
		yf_loading = (LinearLayout) findViewById(R.id.yf_loading);
		loading_img = (ImageView) findViewById(R.id.loading_img);
		freshListTv = (TextView) findViewById(R.id.yf_freshlist_tv) ;

	}

	private void setListener() {
		// listView
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		
		freshListTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				getData() ;
			}
		});
	}

	

	public void back(View view) {
		finish();
	}

	
	/**
	 * 发布协作信息
	 * 
	 * @param view
	 */
	public void sendCooperation(View view) {
		if (GlobalParameters.IS_LOGIN) {
			Intent intent = new Intent(CooperationListActivity.this,
					PublishCooperationActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(CooperationListActivity.this,
					LoginActivity.class);
			startActivityForResult(intent, REQUEST_COOPERATIONLISTACTIVITY_FLAG);
		}
	}
	
	
	
	/**
	 * Loading, list and error views are mutually exclusive: each of these three methods shows one
	 * and hides the other two.
	 */
	public void showLoadingView() {
		error_tip.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		yf_loading.setVisibility(View.VISIBLE);
		Animation operatingAnim = AnimationUtils.loadAnimation(this,
				R.anim.rotate_center);
		// A linear interpolator keeps the spinner turning at a constant speed.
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

	
	
	public void showErrorView(String errorWold) {
		loading_img.clearAnimation();
		error_tip.setVisibility(View.VISIBLE);
		error_tip_word.setText(errorWold);
		listView.setVisibility(View.GONE);
		yf_loading.setVisibility(View.GONE);
	}

	@Override
	public void finish() {
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}
	
	
	
	private class QueryListByIds extends  MyHttpTask<Object>{

		/**
		 * The task keeps its own copy of the ids, filled in the constructor, so later changes to
		 * the caller's list do not alter the request.
		 */
		private List<String> ids = new ArrayList<String>() ;
		
		public QueryListByIds( List<String> ids) {
			super(getBaseContext());
			this.ids.clear();
			this.ids.addAll(ids) ;
		}

		@Override
		protected synchronized Object doInBackground(Object... arg0) {
			
			Map<String, String> requestData = new HashMap<String, String>() ;
			requestData.put("ids", new Gson().toJson(ids)) ;
			
			ce = new CooperationEngineImpl();
			ce.queryListByIds(requestData, CooperationListActivity.this) ;
			
			list.clear();
			if (!ce.getCooperationList().isEmpty()) {
				list.addAll(ce.getCooperationList()) ;
			}
			return null;
		}
		
		
		@Override
		protected void onPostExecute(Object result) {
			// A nonzero engine error code takes priority and shows the engine's message; an empty
			// id list or an empty result shows the no-data message.
			if (ce.getErrorCode() != 0) {
				showErrorView(ce.getErrorMessage()) ;
			} else if (ids == null || ids.isEmpty() || list == null || list.isEmpty()) {
				showErrorView("未查询到相关数据") ;
			} else {
				
				// The adapter is built once around the shared list; later runs only notify it,
				// because the same list object was refilled.
				if (adapter == null) {
					adapter = new CooperationItemListAdapter(
							CooperationListActivity.this, list);
					listView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}

				closeLoadingView();
				
			}
		}
	}
	
}
