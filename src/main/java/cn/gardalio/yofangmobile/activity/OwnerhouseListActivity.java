/*
 * Shows the logged-in user's owner commission records in a pull-to-refresh list. Records load from
 * the server page by page, and the user can delete selected records or clear them all. getData is
 * the single loading path: a fresh load or a pull from the top clears list and ownerhouseMap and
 * asks for the first page, while a pull from the bottom keeps them and sends lastTime to get the
 * next page. The refresh listener sets pullDirection before calling getData, and every finished
 * load resets it to null, which is how getData tells a first load from a pull. Delete mode lives
 * in isDeleteFlag and the shared deleteListTemp, and both delete requests end by leaving delete
 * mode and reloading through getData.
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

import cn.gardalio.server.model.Commissioned;
import cn.gardalio.server.model.OwnerHouse;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.adapter.OwnerhouseItemListAdapter;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.db.dao.PushMessageDao;
import cn.gardalio.yofangmobile.engine.OwnerhPushHistoryEngineImpl;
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
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 我的业主房源界面，显示所有的委托信息
 *
 */
public class OwnerhouseListActivity extends Activity {

	//下拉，标识头部，刷新
	public static final String PULL_FROM_START = "PULL_FROM_START";
	//上拉刷新，标识尾部，加载更多数据
	public static final String PULL_FROM_END = "PULL_FROM_END";
	//上一次加载数据的方向
	private  String pullDirection = null;
	//标识是从详情界面返回到本界面的请求标识
	public static final int REQUEST_TO_DETAIL_FLAG = 200;
	//标识返回到本界面的数据已经有更改的标识
	public static final int RESULT_APPLY_FLAG = 201;
	//标识返回到本界面的数据还没有更改的标识
	public static final int RESULT_NO_APPLY_FLAG = 202;
	//标识请求代码删除所有推送信息（清空）
	private static final int REQUEST_CODE_DELETE_ALL_PUSHMESSAGE = 100;
	//删除按钮标识，true:表示为删除状态,false：表示不是删除状态
	private boolean isDeleteFlag = false;
	//专门用来保存删除信息的集合
	public static List<String> deleteListTemp = new ArrayList<String>();
	//保存业主委托信息
	private LinkedList<Commissioned> list = new LinkedList<Commissioned>();
	//保存业主委托里面的房源信息
	private Map<String,OwnerHouse> ownerhouseMap = new HashMap<String,OwnerHouse>();
	//当前登录的用户Id
	private final String userId = MainApplication.getInstance().getUserName();
	//每页显示的数据
	private final String limit = "10";
	//当前最后一条数据的更新时间
	private Long moredate = 0L;
	//列表
	private PullToRefreshListView listView;
	//网络加载布局
	private LinearLayout yf_loading;
	//加载中显示的旋转图片
	private ImageView loading_img;
	//错误提示布局
	private LinearLayout error_tip;
	//错误提示
	private TextView error_tip_word;
	
	/**
	 * Passed to the adapter when it is created; nothing in this activity posts to it.
	 */
	private Handler handler = new Handler();
	
	//业主房源适配器
	private OwnerhouseItemListAdapter adapter;
	//刷新按钮
	private TextView freshListTv;
	//全部删除
	private ImageView deleteAllIv;
	//标题
	private TextView titleTv;
	
	private PushMessageDao dao;
	
	private LinearLayout deleteLl;
	
	/**
	 * Bar holding the delete-selected and clear buttons, shown only while delete mode is on.
	 */
	private LinearLayout deleteOptionLl;
	//删除
	private Button deleteMoreBtn;
	//清空
	private Button deleteClearBtn;
	//已加载的最后一条数据的时间
	private long lastTime = 0l;
	//最后一条数据的时间时间戳
	private  Long updateTimeLong;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_ownerhouse_list);
		// Registers the screen with the application; finish removes it again.
		MainApplication.getInstance().addActivity(this);
		//重置业主委托标识
		PushMessageTypePreferenceUtils.getInstance(this).setTypeYezhuNotice("");
		//用来处理推送数据dao
		dao = new PushMessageDao(this);
		// initView must run first, because getData and setListener use the views it looks up.
		initView();
		// pullDirection is still null here, so the first load shows the full loading view and asks
		// for the first page.
		getData();
		setListener();
	}
	
	@Override
	protected void onResume() {
		// Brings the option bar back in line with isDeleteFlag whenever the screen returns to the
		// front.
		if (isDeleteFlag){
			deleteOptionLl.setVisibility(View.VISIBLE);
		}else{
			deleteOptionLl.setVisibility(View.GONE);
		}
		super.onResume();
	}
	
	/**
	 * 初始化布局
	 */
	private void initView(){
		//显示标题
		titleTv = (TextView) findViewById(R.id.yf_project_dianshang_name);
		titleTv.setText("我的委托");
		//全部数据
		listView = (PullToRefreshListView) findViewById(R.id.yf_owenerhouse_listV);
		//错误提示
		error_tip = (LinearLayout) findViewById(R.id.error_tip);
		error_tip_word = (TextView) findViewById(R.id.error_tip_word);
		//加载布局
		yf_loading = (LinearLayout) findViewById(R.id.yf_loading);
		//加载图片
		loading_img = (ImageView) findViewById(R.id.loading_img);
		//刷新数据
		freshListTv = (TextView) findViewById(R.id.yf_freshlist_tv);
		//右上角删除
		deleteAllIv = (ImageView) findViewById(R.id.yf_yezhu_list_deleteall_iv);
		//删除按钮事件
		deleteLl = (LinearLayout) findViewById(R.id.yf_yezhu_list_deleteall_ll);
		//批量删除选项
		deleteOptionLl = (LinearLayout) findViewById(R.id.yf_delete_option_ll);
		//删除
		deleteMoreBtn = (Button) findViewById(R.id.yf_delete_more_btn);
		//清空
		deleteClearBtn = (Button) findViewById(R.id.yf_delete_clear_btn);
	}
	
	/**
	 * 异步加载数据
	 * 
	 */
	private void getData(){
		//如果不是上拉加载就清空数据集合
		if(!PULL_FROM_END.equals(pullDirection)){
			//清空last时间戳
			lastTime = 0l;
			//清空委托信息集合
			list.clear();
			//清空委托业主房源信息的map
			ownerhouseMap.clear();
			// The adapter is only created by the first non-empty load, so it is still null on the
			// very first call.
			if(adapter!=null){
				adapter.notifyDataSetChanged();
			}
		}
		
		// Only a load without a pull shows the spinning loading view; during a pull that view is
		// closed instead.
		if(pullDirection == null){
			showLoadingView();
		}else{
			closeLoadingView();
		}
		new MyHttpTask<Object>(OwnerhouseListActivity.this){
			private OwnerhouseEngineImpl own;
			private Map<String,String> requestDataMap1;
			@Override
			protected Object doInBackground(Object... params) {
				own = new OwnerhouseEngineImpl();
				requestDataMap1 = new HashMap<String,String>();
				requestDataMap1.put("userId",userId);
				requestDataMap1.put("limit",limit);
				// moredate is the update time of the last loaded row on a load-more and 0 for the
				// first page; for example, if the last row has time 1500, a pull from the bottom
				// sends moredate=1500 with limit 10.
				if (PULL_FROM_END.equals(pullDirection)){
					requestDataMap1.put("moredate",lastTime+"");
				}else{
					requestDataMap1.put("moredate","0");
				}
				requestDataMap1.put("device", "1");
				requestDataMap1.put("version", CommonUtils.getAppVersion(OwnerhouseListActivity.this));
				// The engine keeps the records, error code and message from this call, and
				// onPostExecute reads them back on the UI thread.
				own.requestAcceptcommission(requestDataMap1, OwnerhouseListActivity.this);
				return null;
			}
			
			protected void onPostExecute(Object result) {
				closeLoadingView();
				//如果访问出错，显示错误信息
				if(1!=own.getErrorCode()){
					deleteAllIv.setVisibility(View.GONE);
					showErrorView(own.getErrorMessage());
				}else{
					// An empty result on a first load shows the error view with the engine's
					// message. An empty result on a pull only shows a toast saying there is
					// nothing newer or nothing more.
					if(own.getCommissioneds()==null||own.getCommissioneds().size()==0){
						if (pullDirection == null){
							deleteAllIv.setVisibility(View.GONE);
							showErrorView(own.getErrorMessage());
						}else{
							//显示没有最新信息了
							if (PULL_FROM_START.equals(pullDirection)){
								PromptManager.showToast(OwnerhouseListActivity.this, "没有最新业主房源消息了");
							}else if(PULL_FROM_END.equals(pullDirection)){
								PromptManager.showToast(OwnerhouseListActivity.this, "没有更多业主房源信息了");
							}
						}
					}else{
						deleteAllIv.setVisibility(View.VISIBLE);
						deleteAllIv.setBackgroundResource(R.drawable.yf_common_delete);
						//如果是上拉加载，就逐条加到末尾
						if(PULL_FROM_END.equals(pullDirection)){
							for (Iterator iterator = own.getCommissioneds().iterator(); iterator.hasNext();) {
								Commissioned ch = (Commissioned) iterator.next();
								list.addLast(ch);
							}
						}else{
							//否则直接加入全部数据
							list.addAll(own.getCommissioneds());
						}
						ownerhouseMap.putAll(own.getOwnerHouseMap());
						//获取最后一条数据的时间的时间戳
						lastTime = list.get(list.size()-1).getUpdateTimeLong();
						// The adapter is created on the first non-empty result with list,
						// ownerhouseMap and the current delete flag; later loads change those same
						// collections and only notify it.
						if(adapter==null){
							adapter = new OwnerhouseItemListAdapter(OwnerhouseListActivity.this, list, ownerhouseMap,handler,isDeleteFlag);
							listView.setAdapter(adapter);
						}else{
							adapter.notifyDataSetChanged();
						}
					}
				}
				
				// Ends the pull animation and clears pullDirection whatever the outcome, so the
				// next call without a pull counts as a first load again.
				listView.onRefreshComplete();
				pullDirection = null;
				super.onPostExecute(result);
			};
		}.executeProxy();
	}
	
	/**
	 * 设置事件监听
	 */
	private void setListener() {
		
		//列表某一项点击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// In delete mode a tap adds or removes the row's id in deleteListTemp instead of
				// opening the row. position is reduced by one before indexing, so position 1 maps
				// to item 0.
				if (isDeleteFlag){
					//如果删除集合中已经包含所选的id就移除，否则添加
					if (deleteListTemp.contains(adapter.getItem(position-1).get_id())){
						deleteListTemp.remove(adapter.getItem(position-1).get_id());
					}else{
						deleteListTemp.add(adapter.getItem(position-1).get_id());
					}
					adapter.notifyDataSetChanged();
					updateDeleteMoreBtn();
				}else{
					Intent intent = new Intent(OwnerhouseListActivity.this,OwnerhouseDetailActivity.class);
					intent.putExtra("id", list.get(position-1).getOwnerHouseId());
					// Started for a result so that onActivityResult can finish or reload depending
					// on the code the detail screen returns.
					startActivityForResult(intent,REQUEST_TO_DETAIL_FLAG);
				}
			}
		});
		
		//列表滚动刷新事件
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The mode's name is stored as pullDirection and later compared with
				// PULL_FROM_START and PULL_FROM_END in getData.
				PullToRefreshBase.Mode currentMode = listView.getCurrentMode();
				pullDirection = currentMode.toString();
				getData();
			}
			
		});
		
		deleteLl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Ignored until a load has created the adapter.
				if (adapter == null){
					return;
				}
				// Leaving delete mode restores the delete icon and drops every selected id.
				// Entering it switches to the close icon, shows the option bar and refreshes the
				// button count.
				if (isDeleteFlag){
					deleteAllIv.setBackgroundResource(R.drawable.yf_common_delete);
					isDeleteFlag = false;
					adapter.setDeleteFlag(isDeleteFlag);
					adapter.notifyDataSetChanged();
					deleteOptionLl.setVisibility(View.GONE);
					deleteListTemp.clear();
				}else{
					deleteAllIv.setBackgroundResource(R.drawable.yf_common_newclose);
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
				// With nothing selected the click does nothing; updateDeleteMoreBtn also disables
				// the button in that case.
				if (deleteListTemp.size()!=0){
					PromptManager.showProgressDialog(OwnerhouseListActivity.this,"请稍后...");				
					new MyHttpTask<Object>(OwnerhouseListActivity.this) {
						
						private OwnerhPushHistoryEngineImpl ownerhPushHistoryEngineImpl;
						@Override
						protected Object doInBackground(Object... objs) {
							ownerhPushHistoryEngineImpl = new OwnerhPushHistoryEngineImpl();
							Map<String,String> requestDataMap = new HashMap<String,String>();
							requestDataMap.put("userId", MainApplication.getInstance().getUserName());
							// All selected ids go to the server as one JSON array string.
							requestDataMap.put("commissionedIds", JSON.toJSONString(deleteListTemp));
							requestDataMap.put("device", "1");
							requestDataMap.put("version", CommonUtils.getAppVersion(OwnerhouseListActivity.this));
							ownerhPushHistoryEngineImpl.requestDeleteMoreInfo(requestDataMap, OwnerhouseListActivity.this);
							return null;
						}
						
						protected void onPostExecute(Object result) {
							PromptManager.closeProgressDialog();
							// Only on success does the screen leave delete mode, clear the
							// selection and reload from the first page; on failure the dialog just
							// closes and the selection stays.
							if (ownerhPushHistoryEngineImpl.getErrorCode() == 1){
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
				// Asks for confirmation first. The clear request itself is sent from
				// onActivityResult when this dialog returns RESULT_OK.
				Intent intent = new Intent(OwnerhouseListActivity.this, AlertDialogActivity.class);
				intent.putExtra("titleIsCancel", true);
				intent.putExtra("msg", "是否清空所有的委托记录");
				intent.putExtra("cancel", true);
				startActivityForResult(intent, REQUEST_CODE_DELETE_ALL_PUSHMESSAGE);
			}
		});
	}
	
	/**
	 * Keeps the delete button in step with the selection: disabled with the grey background when
	 * nothing is selected, enabled otherwise, and labelled with the count, for example 删除(3) for
	 * three ids.
	 */
	protected void updateDeleteMoreBtn() {
		if (deleteListTemp.size() == 0){
			deleteMoreBtn.setEnabled(false);
			deleteMoreBtn.setBackgroundResource(R.drawable.yf_registe_yanzhengma_1);
		}else{
			deleteMoreBtn.setEnabled(true);
			deleteMoreBtn.setBackgroundResource(R.drawable.test_register_nextbtn_selector);
		}
		deleteMoreBtn.setText("删除(" + deleteListTemp.size() +")");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Dispatch goes by result code first: RESULT_OK is then split by request code, 201
		// finishes this screen, and 202 reloads the list.
		switch (resultCode) {
		case Activity.RESULT_OK:
			switch (requestCode) {
			case REQUEST_CODE_DELETE_ALL_PUSHMESSAGE:
				PromptManager.showProgressDialog(OwnerhouseListActivity.this,"请稍后...");				
				new MyHttpTask<Object>(OwnerhouseListActivity.this) {
					
					private OwnerhPushHistoryEngineImpl ownerhPushHistoryEngineImpl;
					@Override
					protected Object doInBackground(Object... objs) {
						ownerhPushHistoryEngineImpl = new OwnerhPushHistoryEngineImpl();
						Map<String,String> requestDataMap = new HashMap<String,String>();
						requestDataMap.put("userId", MainApplication.getInstance().getUserName());
						requestDataMap.put("device", "1");
						requestDataMap.put("version", CommonUtils.getAppVersion(OwnerhouseListActivity.this));
						ownerhPushHistoryEngineImpl.requestDeleteAllInfo(requestDataMap, OwnerhouseListActivity.this);
						return null;
					}
					
					protected void onPostExecute(Object result) {
						PromptManager.closeProgressDialog();
						if (ownerhPushHistoryEngineImpl.getErrorCode() == 1){
							isDeleteFlag = false;
							adapter.setDeleteFlag(isDeleteFlag);
							deleteListTemp.clear();
							deleteOptionLl.setVisibility(View.GONE);
							getData();
						}
					};
				}.executeProxy();
				// Each RESULT_OK branch calls super and returns, so the call after the outer
				// switch does not run a second time.
				super.onActivityResult(requestCode, resultCode, data);
				return;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				return;
			}
		case RESULT_APPLY_FLAG:
			finish();
			break;
		case RESULT_NO_APPLY_FLAG:
			// pullDirection is null after any finished load, so this reload clears the list and
			// shows the loading view.
			getData();
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 显示加载中的界面
	 */
	public void showLoadingView() {
		error_tip.setVisibility(View.GONE);
		yf_loading.setVisibility(View.VISIBLE);
		// A linear interpolator keeps the rotation at a constant speed.
		Animation operatingAnim = AnimationUtils.loadAnimation(this,R.anim.rotate_center);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		if (operatingAnim != null) {
			loading_img.startAnimation(operatingAnim);
		}
	}
	
	/**
	 * 关闭加载界面
	 */
	public void closeLoadingView() {
		// Also shows the list and hides the error tip, so it serves both a finished load and the
		// start of a pull.
		loading_img.clearAnimation();
		yf_loading.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		error_tip.setVisibility(View.GONE);
	}
	
	/**
	 * 显示错误提示
	 * @param errorWold
	 */
	public void showErrorView(String errorWold) {
 		// Stops the loading animation and hides the loading view before the message is shown.
 		closeLoadingView();
		error_tip.setVisibility(View.VISIBLE);
		error_tip_word.setText(errorWold);
 	}
	
	/**
	 * 返回上一界面
	 * @param view --view
	 */
	public void back(View view){
		backMode();
	}
	
	/**
	 * Shared by the back button and the back key. In delete mode it only leaves delete mode and
	 * stays on this screen; otherwise it finishes, first starting MainActivity if that activity is
	 * not running.
	 */
	private void backMode() {
		Intent intent = new Intent(OwnerhouseListActivity.this, MainActivity.class);
		if (isDeleteFlag){
			deleteAllIv.setBackgroundResource(R.drawable.yf_common_delete);
			isDeleteFlag = false;
			adapter.setDeleteFlag(isDeleteFlag);
			adapter.notifyDataSetChanged();
			deleteOptionLl.setVisibility(View.GONE);
			deleteListTemp.clear();
		} else if(CommonUtils.isActivityRunning(this,"cn.gardalio.yofangmobile.activity.MainActivity")){
			finish();
		} else {
			startActivity(intent);
			finish();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backMode();
			// Returning true consumes the key so the default back handling does not also run.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		if(adapter!=null){
			// cancelTask is only called when a load has created the adapter.
			adapter.cancelTask();
		}
		adapter=null;
		super.onDestroy();
	}
	@Override
	public void finish() {
		// Removes the screen from the application's list before finishing, matching addActivity in
		// onCreate.
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}
	
}
