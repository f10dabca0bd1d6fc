/*
 * Turns the users who received a push message into an Easemob chat group, or adds newly reached
 * users to a group that already exists. onCreate reads the intent extras, binds the views and,
 * when a push history id was passed, starts QueryPushHistoryUsersTask. That task fills userMaps
 * and userIdList, the state that save and the later tasks read. When a groupId extra is present,
 * the query result drives the flow: a group the SDK does not know is cleared on the server, and a
 * known group receives only users who are not yet members. Without a groupId, save posts the form
 * through GroupEngineImpl, stores the returned group locally, then starts NoticeCreateGroupTask
 * and UpdateGroupUsersTask.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gardalio.server.model.ClientGroup;
import cn.gardalio.server.model.User;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.db.dao.GroupUserInfoDao;
import cn.gardalio.yofangmobile.db.dao.GroupsDao;
import cn.gardalio.yofangmobile.domain.GroupUserInfo;
import cn.gardalio.yofangmobile.engine.GroupEngineImpl;
import cn.gardalio.yofangmobile.engine.PushHistoryEngineImpl;
import cn.gardalio.yofangmobile.engine.UserEngineImpl;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.utils.PromptManager;

import com.alibaba.fastjson.JSON;
import com.easemob.chat.EMGroupManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * userIdList stays null until QueryPushHistoryUsersTask finishes, and save reads it, so the query
 * must complete before the user saves.
 */
public class GroupsPushTalkActivity extends Activity {
	public static final String TAG = "[GroupsPushTalkActivity]";
	// 提示效果
	private LinearLayout errorMsgLl;
	private TextView errorMsgTv;
	// 保存为好友钮
	private RelativeLayout saveToUserListRl;
	// 群信息相关控件
	private EditText groupNameEt;
	private EditText groupGroupintroductionEt;
	private CheckBox isPublicCb;
	private CheckBox memberInviterCb;
	private LinearLayout openInviteContainer;
	// 群信息
	private String groupId;
	// 接收推送人信息
	private Map<String, Integer> userMaps = new HashMap<String,Integer>();
	/**
	 * User ids to add to the group, rebuilt on every query result and trimmed to non-members when
	 * the group already exists.
	 */
	private List<String> userIdList ;
	/**
	 * Each task assigns a new engine here in doInBackground, and QueryPushHistoryUsersTask reads
	 * its user map back in onPostExecute.
	 */
	private PushHistoryEngineImpl phe ;
	// 接受推送人的参数信息
	private String pushHistoryId;
	private String sendUserId;
	/**
	 * Falls back to 0 when the intent carries no messageType extra.
	 */
	private int messageType;
	private String xiaoqu;
	// 调用来源标记
	private String fromFlag;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_groupspushtalk_activity);
		// 将当前activity添加到栈中
		MainApplication.getInstance().addActivity(this);
		// initData must run first because initView reads groupId, and initView must run before
		// requestPushUsers because that method uses the error views.
		initData();
		initView();
		setListener();
		requestPushUsers();
	}
	
	/**
	 * 请求分组的人员信息
	 */
	private void requestPushUsers(){
		// pushHistoryId only decides whether to query; the request itself is keyed by sendUserId,
		// messageType and xiaoqu. The progress dialog is closed at the end of the task's
		// onPostExecute.
		if(pushHistoryId != null){
			PromptManager.showProgressDialog(this, "正在获取好友信息,请稍候...");
			new QueryPushHistoryUsersTask(getBaseContext(), sendUserId, messageType, xiaoqu).executeProxy();
		}else{
			errorMsgLl.setVisibility(View.VISIBLE);
			errorMsgTv.setText("推送成功人员名单无法获取");
			// With no recipient list there is nothing to save, so the save row is hidden.
			saveToUserListRl.setVisibility(View.GONE);
		}
	}
	/**
	 * 设置开放进群选择的开关返回
	 */
	private void setListener(){
		isPublicCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// A public group lets anyone join, so the invite-approval option is hidden;
				// INVISIBLE keeps its layout space, so the form does not shift.
				if(isChecked){
					openInviteContainer.setVisibility(View.INVISIBLE);
				}else{
					openInviteContainer.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	private void initView(){
		errorMsgLl = (LinearLayout) findViewById(R.id.yf_errormsg_ll);
		errorMsgTv = (TextView) findViewById(R.id.yf_errormsg_tv);
		saveToUserListRl = (RelativeLayout) findViewById(R.id.yf_save_to_userlist_rl);
			
		groupNameEt = (EditText) findViewById(R.id.yf_groupname_et);
		groupGroupintroductionEt = (EditText) findViewById(R.id.yf_groupintroduction_et);
		isPublicCb = (CheckBox) findViewById(R.id.yf_ispublic_cb);
		memberInviterCb = (CheckBox) findViewById(R.id.yf_member_inviter_cb);
		openInviteContainer = (LinearLayout) findViewById(R.id.yf_open_invite_ll);
		// 如果GroupId不为空,且能在环信SDK中能获取到该Group
		if (StringUtils.isNotEmpty(groupId)) {
			if(EMGroupManager.getInstance().getGroup(groupId) != null){
				Intent intent = new Intent(this,ChatActivity.class);
				intent.putExtra("chatType", 2);
				intent.putExtra("groupId", groupId);
				startActivity(intent);
			}
			// The banner is shown for any non-empty groupId, whether or not the chat screen was
			// opened.
			errorMsgLl.setVisibility(View.VISIBLE);
			errorMsgTv.setText("该群已经成功创建,\r\n点击确定可将新用户添加到群中!");
		}
		
	}
	
	private void initData() {
		pushHistoryId = getIntent().getStringExtra("pushHistoryId");
		sendUserId = getIntent().getStringExtra("sendUserId");
		xiaoqu = getIntent().getStringExtra("xiaoqu");
		groupId = getIntent().getStringExtra("groupId");
		messageType = getIntent().getIntExtra("messageType", 0);
		fromFlag = getIntent().getStringExtra("fromFlag");
	}
	
	/**
	 * 关闭页面,移出栈中对应activity
	 */
	@Override
	public void finish() {
		// The activity is removed from the application's stack before the platform finishes it, so
		// the stack does not keep a finished screen.
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}
	
	/**
	 * Takes a View so it can act as a click handler. With a groupId it adds users to the existing
	 * group; otherwise it creates a new group from the form.
	 */
	public void save(View v) {
		
		if(StringUtils.isNotEmpty(groupId)){
			PromptManager.showProgressDialog(this,"正在创建群组...");
			// An empty list closes the dialog at once and only shows a toast.
			if(userIdList.size() == 0){
				PromptManager.closeProgressDialog();
				PromptManager.showToast(this,"暂时没有新用户接收到该推送消息!");
			}else{
				// addUsersToGroup blocks, so it runs on a worker thread, and both outcomes are
				// posted back with runOnUiThread because dialogs and finish need the UI thread.
				new Thread(new Runnable() {
					public void run() {
						String [] members = userIdList.toArray(new String[0]);
						try {
							EMGroupManager.getInstance().addUsersToGroup(groupId, members);
							runOnUiThread(new Runnable() {
								public void run() {
									PromptManager.closeProgressDialog();
									finish();
								}
							});
						} catch (final Exception e) {
							runOnUiThread(new Runnable() {
								public void run() {
									PromptManager.closeProgressDialog();
									PromptManager.showToast(GroupsPushTalkActivity.this, "添加群成员失败: " + e.getMessage());
								}
							});
						}
					}
				}).start();
			}
		}else{
			// 判断群名称
			final String name = groupNameEt.getText().toString();
			if (TextUtils.isEmpty(name)) {
				Intent intent = new Intent(this, AlertDialogActivity.class);
				intent.putExtra("msg", "群组名称不能为空");
				startActivity(intent);
			} else {
				// 通知对话框
				PromptManager.showProgressDialog(this, "正在创建群组...");
				final String groupName = groupNameEt.getText().toString().trim();
				final String desc = groupGroupintroductionEt.getText().toString();
				// The member array is taken on the UI thread before the background task starts.
				final String [] members = userIdList.toArray(new String[0]);
		    	new MyHttpTask<Object>(this){
		    		private GroupEngineImpl groupEngineImpl;
		    		private int errorCode ;
		    		private ClientGroup clientGroup;
		    		protected Object doInBackground(Object... arg0) {
		    			
		    			groupEngineImpl = new GroupEngineImpl();
		    			Map<String,String> requestDataMap = new HashMap<String,String>();
		    			requestDataMap.put("group_em_name", groupName);
		    			// Member ids are sent as a JSON array string, for example ["u1","u2"].
		    			requestDataMap.put("group_em_userIds", JSON.toJSONString(members));
		    			requestDataMap.put("group_em_manager", MainApplication.getInstance()
					    		.getUserName());
		    			requestDataMap.put("group_em_description", desc);
		    			// A public group is sent with approval "false"; a private group sends
		    			// approval "true" only when memberInviterCb is checked.
		    			if(isPublicCb.isChecked()){
				    		// 公开群: 创建公开群时，所有的用户都可加入群聊
		    				requestDataMap.put("group_em_public","true");
		    				// 加群需要验证改为false
		    				requestDataMap.put("group_em_approval","false");
						}else{
							requestDataMap.put("group_em_public","false");
							// 邀请是否需要验证
							if(memberInviterCb.isChecked()){
								requestDataMap.put("group_em_approval","true");
							}else{
								requestDataMap.put("group_em_approval","false");
							}
						}
		    			// 群人数上限
			    		requestDataMap.put("group_em_maxusers", "500");
			    		groupEngineImpl.createGroup(requestDataMap, GroupsPushTalkActivity.this);
			    		// The engine keeps its result, and errorCode 0 marks success; both are
			    		// copied here for onPostExecute.
			    		errorCode = groupEngineImpl.getErrorCode();
			    		clientGroup = groupEngineImpl.getClientGroup();
		    			return null;
		    		}
		    		
		    		@Override
		    		protected void onPostExecute(Object result) {
		    			PromptManager.closeProgressDialog();
		    			// There are three outcomes: a group is returned and saved, errorCode 0
		    			// arrives with no group, or errorCode is nonzero. Only the first closes
		    			// the screen.
		    			if(errorCode == 0){
		    				if(clientGroup != null){
		    					// 群组保存到本地
					    		GroupsDao gd = new GroupsDao(GroupsPushTalkActivity.this);
					    		gd.saveOrUpdateGroupInfo(clientGroup);
					    		
					    		// 发起通知创建群
					    		new NoticeCreateGroupTask(getBaseContext(), sendUserId,messageType,xiaoqu,true,clientGroup.getGroup_em_Id()).executeProxy();
					    		
					    		// 通知成功更新群用户信息
					    		new UpdateGroupUsersTask(GroupsPushTalkActivity.this, clientGroup.getGroup_em_userIds()).executeProxy();
					    		// 返回
					    		runOnUiThread(new Runnable() {
					    			
					    			@Override
					    			public void run() {
					    				// RESULT_OK lets the caller know that a group was created.
					    				GroupsPushTalkActivity.this.setResult(RESULT_OK);
					    				finish();
					    			}
					    		});
			    			}else{
			    				runOnUiThread(new Runnable() {
						    		
									@Override
									public void run() {
										PromptManager.showToast(GroupsPushTalkActivity.this, "创建群组失败:"+"未获取到该群信息");
									}
								});
			    			}
		    				
		    			}else{
		    				runOnUiThread(new Runnable() {
					    		
								@Override
								public void run() {
									PromptManager.showToast(GroupsPushTalkActivity.this, "创建群组失败:"+"服务器异常");
								}
							});
		    			}
		    			
		    		}
				}.executeProxy();
			}
			
		}
	}
	
	public void back(View view){
		finish();
	}
	/**
	 * 通知服务器推送记录关联的群信息
	 */
	public class NoticeCreateGroupTask extends MyHttpTask<Object>{
		/**
		 * These copy outer fields of the same names at construction and hide them inside this
		 * task.
		 */
		private String sendUserId;
		private int messageType;
		private String xiaoqu;
		private boolean createGroup;
		private String groupId;
		public NoticeCreateGroupTask (Context mCtx,String sendUserId,int messageType,String xiaoqu,boolean createGroup,String groupId){
			super(mCtx);
			this.sendUserId = sendUserId;
			this.messageType = messageType;
			this.xiaoqu = xiaoqu;
			this.createGroup = createGroup;
			this.groupId = groupId;
		}

		@Override
		protected Object doInBackground(Object... arg0) {
			HashMap<String,String> requestData = new HashMap<String,String>();
			requestData.put("sendUserId", sendUserId);
			requestData.put("messageType",String.valueOf(messageType));
			requestData.put("xiaoqu", xiaoqu);
			// This task always sends true with a real group id; the clearing path in
			// QueryPushHistoryUsersTask sends false with an empty id.
			requestData.put("createGroup",String.valueOf(createGroup));
			requestData.put("groupId",groupId);
			phe = new PushHistoryEngineImpl();
			phe.createGroup(requestData,GroupsPushTalkActivity.this);
			return null;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			// Only a screen opened from the cooperation flow gets the new group id written into
			// that activity's static instance.
			if("CooperationInfoActivity".equals(fromFlag)){
				CooperationInfoActivity208.instance.setGroupId(groupId);
			}
			super.onPostExecute(result);
		}

	}
	
	
	/**
	 * 请求推送的用户名单
	 *
	 */
	public class QueryPushHistoryUsersTask extends MyHttpTask<Object>{
		private String sendUserId;
		private int messageType;
		private String xiaoqu;
		public QueryPushHistoryUsersTask(Context mCtx,String sendUserId,int messageType,String xiaoqu) {
			super(mCtx);
			this.sendUserId = sendUserId;
			this.messageType = messageType;
			this.xiaoqu = xiaoqu;
		}

		@Override
		protected Object doInBackground(Object... objs) {
			HashMap<String,String> requestData = new HashMap<String,String>();
			requestData.put("sendUserId", sendUserId);
			requestData.put("messageType",String.valueOf(messageType));
			requestData.put("xiaoqu", xiaoqu);
			phe = new PushHistoryEngineImpl();
			phe.getPushHistoryUsers(requestData,GroupsPushTalkActivity.this);
			return null;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			// The map is cleared before putAll, so ids from an earlier query do not remain.
			userMaps.clear();
			userMaps.putAll(phe.getUserMap());
			userIdList = new ArrayList<String>();
			if(userMaps != null && !userMaps.isEmpty()){
				for(String id:userMaps.keySet()){
					System.out.println("id : "+id);
					// For example, the map {me:1, u1:1, u2:0} with current user "me" yields [u1].
					if(!StringUtils.equals(id, MainApplication.getInstance().getUserName()) && userMaps.get(id) == 1){
						userIdList.add(id);
					}
				}
			}
			// With no groupId the list simply waits for save; with one, the list is acted on right
			// away.
			if(StringUtils.isNotEmpty(groupId)){
				// The SDK does not know this group, so the server's stored group for this push is
				// reset (createGroup false, groupId "") and the screen closes.
				if(EMGroupManager.getInstance().getGroup(groupId) == null){
					new MyHttpTask<Object>(GroupsPushTalkActivity.this){
						
						@Override
						protected Object doInBackground(Object... objs) {
							HashMap<String,String> requestData = new HashMap<String,String>();
							requestData.put("sendUserId", sendUserId);
							requestData.put("xiaoqu", xiaoqu);
							requestData.put("messageType",String.valueOf(messageType));
							requestData.put("createGroup",String.valueOf(false));
							requestData.put("groupId","");
							phe = new PushHistoryEngineImpl();
							phe.createGroup(requestData,GroupsPushTalkActivity.this);
							return null;
						}
						@Override
						protected void onPostExecute(Object result) {
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									
									// The cooperation screen's stored group id is emptied so that
									// a new group can be created from it.
									if("CooperationInfoActivity".equals(fromFlag)){
										CooperationInfoActivity208.instance.setGroupId("");
									}
									PromptManager.showToast(GroupsPushTalkActivity.this,"预存群信息已经清空,可重新创建新的推送群.");
									finish();
								}
							});
							
						}
						
					}.executeProxy();
				}else{
					List<String> members = EMGroupManager.getInstance().getGroup(groupId).getMembers();
					// Removes current members, so only new recipients remain: [u1,u2] minus
					// members [u2,u3] leaves [u1].
					userIdList.removeAll(members);
					// When no one new remains, the screen closes right away without contacting the
					// SDK.
					if(userIdList.size() == 0){
						PromptManager.closeProgressDialog();
						
							PromptManager.showToastTest(GroupsPushTalkActivity.this,"暂时没有新用户接收到该推送消息!");
							Log.d(TAG,"暂时没有新用户接收到该推送消息!");
							finish();
						
					}else{
						// After the SDK adds the members, a task tells the server the group
						// changed and refreshes the local copy; the screen closes whether or not
						// that refresh succeeds.
						new Thread(new Runnable() {
							public void run() {
								
								String [] members = userIdList.toArray(new String[0]);
								try {
									EMGroupManager.getInstance().addUsersToGroup(groupId, members);
									new MyHttpTask<Object>(GroupsPushTalkActivity.this){
										private GroupEngineImpl groupEngineImpl;
										private int errorCode ;
										private String errorMessage;
										private ClientGroup clientGroup;
										protected Object doInBackground(Object... objs) {
											groupEngineImpl = new GroupEngineImpl();
											Map<String,String> requestDataMap = new HashMap<String,String>();
											requestDataMap.put("group_em_Id", groupId);
											groupEngineImpl.noticeGroupChanged(requestDataMap, GroupsPushTalkActivity.this);
											errorCode = groupEngineImpl.getErrorCode();
											errorMessage = groupEngineImpl.getErrorMessage();
											clientGroup = groupEngineImpl.getClientGroup();
											return null;
										}

										@Override
								    		protected void onPostExecute(Object result) {
											// The local group record is updated only when both
											// conditions hold; otherwise the error message is
											// logged.
											if(errorCode == 0 && clientGroup != null){
												// 群组保存到本地
									    		GroupsDao gd = new GroupsDao(GroupsPushTalkActivity.this);
									    		gd.saveOrUpdateGroupInfo(clientGroup);
											}else{
												Log.d(TAG,"更新群组信息失败:"+errorMessage);
											}
											finish();
								    		}	
								    		}.executeProxy();
							    
								} catch (final Exception e) {
									runOnUiThread(new Runnable() {
										public void run() {
											PromptManager.showToast(GroupsPushTalkActivity.this, "添加群成员失败: " + e.getMessage());
											finish();
										}
									});
								}
							}
						}).start();
					}
				}
			}
			
			
			// Closes the dialog opened in requestPushUsers on every path, even while the
			// background work started above is still running.
			PromptManager.closeProgressDialog();
		}
		
	}
	
	/**
	 * 群数据更新任务
	 */
	public class UpdateGroupUsersTask extends MyHttpTask<Object>{
		private Context context ;
		private List<String> groupUsers ;
		/**
		 * The constructor is private, so only the enclosing activity can create this task.
		 */
		private UpdateGroupUsersTask(Context context,List<String> groupUsers) {
			super(context);
			this.context = context;
			this.groupUsers = groupUsers;
		}
		@Override
		protected Object doInBackground(Object... objs) {
			// An empty id list sends no request and only logs a message.
			if(groupUsers.size() > 0){
				// The ids are serialized to a JSON array string for the "userIds" request key.
				final String jsonStr = JSON.toJSONString(groupUsers);
				new MyHttpTask<Object>(GroupsPushTalkActivity.this){
					
					private GroupUserInfoDao groupUserInfoDao;
					private int errorCode;
		    		private List<User> users;
					@Override
					protected Object doInBackground(Object... objs) {
						groupUserInfoDao = new GroupUserInfoDao(MainApplication.applicationContext);
						UserEngineImpl userEngineImpl = new UserEngineImpl();
		    			Map<String,String> requestDataMap = new HashMap<String,String>();
		    			requestDataMap.put("userIds", jsonStr);
		    			// match returns the profiles for the given ids; the engine's users and
		    			// errorCode are read right after it returns.
		    			userEngineImpl.match(requestDataMap,MainApplication.applicationContext);
			    		users = userEngineImpl.getUsers();
			    		errorCode = userEngineImpl.getErrorCode();
						return null;
					}
					@Override
					protected void onPostExecute(Object result) {
						// A nonzero errorCode or an empty user list leaves the cache unchanged,
						// with nothing logged.
						if(errorCode == 0){
							if(users!=null && users.size()>0){
								for(User user : users){
									GroupUserInfo groupUserInfo = new GroupUserInfo();
									groupUserInfo.setUsername(user.getId());
									groupUserInfo.setNick(user.getRealName());
									groupUserInfo.setHeadPic(user.getMediumPath());
									groupUserInfo.setSmallHeadPic(user.getSmallPath());
									groupUserInfo.setBigHeadPic(user.getBigPath());
									// Every cached entry gets isFriend -1, with username, nick and
									// three avatar sizes taken from the matched User.
									groupUserInfo.setIsFriend(-1);
									groupUserInfoDao.saveOrUpdateUserInfo(groupUserInfo);
								}
							}
						}
					}
				}.executeProxy();
			}else{
				Log.i(TAG,"群组用户信息缓存为空,没有发送更新请求!!");
			}
			
			return null;
		}
		
	}
	
}
