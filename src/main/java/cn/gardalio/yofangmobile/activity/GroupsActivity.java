/*
 * Lists the chat groups the user belongs to, read from the chat SDK's local store, and opens chat
 * or new-group screens from it. onResume rebuilds the adapter from getAllGroups every time the
 * screen returns. onCreate also starts requestGroupMembers when more than 900000 ms (15 minutes)
 * have passed since GlobalParameters.GROUPINFO_UPDATE_TIME. That request fetches the user's groups
 * from the app server in the background, saves each into GroupsDao, stamps the time and redraws
 * the list. The static instance points at the live activity until its onDestroy.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.gardalio.server.model.ClientGroup;
import cn.gardalio.yofangmobile.GlobalParameters;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.adapter.GroupAdapter;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.db.dao.GroupsDao;
import cn.gardalio.yofangmobile.engine.GroupEngineImpl;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.utils.PromptManager;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 显示群组相关的信息
 */
public class GroupsActivity extends Activity {

	private static final String TAG = "[GroupsActivity]";
	private GroupAdapter groupAdapter;
	private RelativeLayout addgroupsRl;
	private ListView groupsListLv;
	private List<EMGroup> grouplist = new ArrayList<EMGroup>();
	private Handler handler = new Handler();
	/**
	 * Cleared in onDestroy only while it still refers to that same activity, so destroying an
	 * older instance does not clear a newer one.
	 */
	public static GroupsActivity instance;
	private GroupsDao groupsDao;
	/**
	 * Used both for NewGroupActivity and for ChatActivity; onActivityResult does nothing with it
	 * beyond the superclass call.
	 */
	public static final int REQUEST_GROUPS_FLAG = 0;// 请求码
	protected int errorCode1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_groups_activity);
		
		MainApplication.getInstance().addActivity(this);
		instance = this;
		
		initData();
		initView();
		setListener();
		
		// 服务端时间间隔超过15分钟,更新数据
		final long between = System.currentTimeMillis() - GlobalParameters.GROUPINFO_UPDATE_TIME;
		Log.d(TAG, "时间间隔 ---> " + (between / 1000) + "秒");
		// For example, a last update 20 minutes ago gives between = 1200000 ms, which exceeds
		// 900000, so a refresh starts.
		if (between > 900000) {
			requestGroupMembers();
		}
	}
	
	private void setListener() {
		addgroupsRl.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent=new Intent(GroupsActivity.this, NewGroupActivity.class);
				startActivityForResult(mIntent, REQUEST_GROUPS_FLAG);
			}
		});
		groupsListLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(GroupsActivity.this, ChatActivity.class);
				intent.putExtra("chatType", 2);// 群聊
				// The group id comes from the adapter row, so it always matches the list the user
				// sees.
				intent.putExtra("groupId", groupAdapter.getItem(position).getGroupId()); 
				startActivityForResult(intent, REQUEST_GROUPS_FLAG); 
			}
		});
	}

	private void initData() {
		// 本地的群组信息
		groupsDao = new GroupsDao(this);
		try {
			// If this throws, the error is logged and grouplist keeps the empty list from its
			// field initializer.
			grouplist =EMGroupManager.getInstance().getAllGroups(); // 获取全部群组的信息
			System.out.println("grouplist size  +  " + grouplist.size());
		} catch (Exception e) {
			Log.i(TAG, e.toString());
		}
	}
	
	private void initView() {
		addgroupsRl = (RelativeLayout) findViewById(R.id.yf_include_add_rl);
		groupsListLv = (ListView) findViewById(R.id.yf_groups_list_lv);
	}

	public void groupsAdd(View v) {
		startActivity(new Intent(this, PublicGroupsActivity.class));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// 获取全部的grouplist
		try {
			// Re-read on every resume so groups created or left on other screens appear. A new
			// adapter is made each time rather than updating the old one.
			grouplist = EMGroupManager.getInstance().getAllGroups();
		} catch (Exception e) {
			Log.i(TAG, e.toString());
		}
		groupAdapter = new GroupAdapter(GroupsActivity.this, 1, grouplist,handler);
		groupsListLv.setAdapter(groupAdapter);
		groupAdapter.notifyDataSetChanged();
	}

	// 方法：请求网络数据
	private void requestGroupMembers() {
		PromptManager.showProgressDialog(this, "正在获取数据...");
		new MyHttpTask<Object>(this) {
			// Written in doInBackground and read in onPostExecute.
			private int errorCode;
			private List<ClientGroup> clientGroups;

			@Override
			protected Object doInBackground(Object... params) {
				GroupEngineImpl groupEngineImpl = new GroupEngineImpl();
				Map<String, String> requestDataMap = new HashMap<String,String>(); // map：向服务端传输数据的数值对儿
			    // The request is keyed by the current user's name, with "isHuanxin" sent as
			    // "false".
			    requestDataMap.put("userId", MainApplication.getInstance().getUserName());
			    requestDataMap.put("isHuanxin", "false");
				groupEngineImpl.getGroupsByUserId(requestDataMap, GroupsActivity.this);
				errorCode = groupEngineImpl.getErrorCode();
				clientGroups = groupEngineImpl.getClientGroups();
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				// 服务器返回请求成功,请注意请求失败时候,不要清理本地的数据
				if (errorCode == 0 && clientGroups != null) {
					for (ClientGroup clientGroup : clientGroups) {
						groupsDao.saveOrUpdateGroupInfo(clientGroup);
					}
					GlobalParameters.GROUPINFO_UPDATE_TIME = System.currentTimeMillis();	
					runOnUiThread(new Runnable() { // 更新UI上的grouplist,加载GroupAdapter
						@Override
						public void run() {
							// grouplist itself is not reloaded here; the adapter is rebuilt over
							// the same SDK list so its rows are redrawn.
							groupAdapter = new GroupAdapter(GroupsActivity.this, 1, grouplist,handler);
							groupsListLv.setAdapter(groupAdapter);
							groupAdapter.notifyDataSetChanged();
						}
					});
				} else {
					Log.d(TAG, "请求失败:请检查数据");
				}
				// Runs on both the success and the failure path.
				PromptManager.closeProgressDialog();
			}
		}.executeProxy();
	}

	// 逐个群组请求并更新
	private void requestGroupMembers1(){
		PromptManager.showProgressDialog(this, "正在获取数据...");
		// Starts one task per group; each task saves its group, notifies the adapter if one
		// exists, and stamps the update time whether or not it succeeded.
		for (final EMGroup emGroup : grouplist) {
			new MyHttpTask<Object>(this) {
				private GroupEngineImpl groupEngineImpl;
				@Override
				protected Object doInBackground(Object... params) {
					groupEngineImpl = new GroupEngineImpl();
					Map<String, String> requestDataMap = new HashMap<String,String>(); // map：向服务端传输数据的数值对儿
				    requestDataMap.put("isHuanxin", "false");
				    requestDataMap.put("group_em_Id",emGroup.getGroupId());
					groupEngineImpl.getGroupByGroupId(requestDataMap, GroupsActivity.this);
					return null;
				}
				protected void onPostExecute(Object result) {
					ClientGroup clientGroup = groupEngineImpl.getClientGroup();
					if (groupEngineImpl.getErrorCode() == 0) {
						groupsDao.saveOrUpdateGroupInfo(clientGroup);
					} else {
						Log.d(TAG, "请求失败:请检查数据");
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (groupAdapter != null)
							groupAdapter.notifyDataSetChanged();
						}
					});
					GlobalParameters.GROUPINFO_UPDATE_TIME = System.currentTimeMillis();
				}
			}.executeProxy();
		}
		// Runs as soon as all tasks have been started, without waiting for them to finish.
		PromptManager.closeProgressDialog();
	}
	
	private void requestGroupMembers2(){
		PromptManager.showProgressDialog(this, "正在获取数据...");
		for (final EMGroup emGroup : grouplist) {
			// One thread per group fetches it from the server and stores it locally through the
			// SDK. Exceptions are caught per thread, so one failing group does not stop the
			// others.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						EMGroup returnGroup = EMGroupManager.getInstance().getGroupFromServer(emGroup.getGroupId());
						//存到本地
						EMGroupManager.getInstance().createOrUpdateLocalGroup(returnGroup);
            
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								groupAdapter.notifyDataSetChanged();
							}
						});
					} catch (Exception e) {
					}
				}
			}).start();
		}
		PromptManager.closeProgressDialog();
	}
	
	@Override
	protected void onDestroy() {
		if(groupAdapter != null){
			// groupAdapter exists only after onResume has run, hence the null check before
			// cancelling its work.
			groupAdapter.cancelTask();
		}
		MainApplication.getInstance().removeActivity(this);
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
	
	public void back(View view) {
		finish();
	}
	
	@Override
	public void finish() {
		// Removes the activity from the application's activity list before closing; onDestroy
		// removes it again.
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}
	
}
