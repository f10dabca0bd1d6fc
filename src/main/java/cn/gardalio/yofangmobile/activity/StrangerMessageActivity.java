/*
 * Lists chat conversations with strangers, newest first: users in the local stranger table who are
 * not also in the friend table and whose conversation has at least one message. onResume reloads
 * both tables and rebuilds the list when the user is logged in to both the app and chat, and shows
 * an empty list when the user is not logged in. A long click opens ContextMenuActivity and
 * remembers the contact; the result then either deletes that conversation with its cached stranger
 * data or opens the stranger's detail page. A receiver registered on the application context
 * handles new-message broadcasts. It fetches and caches profile data for unknown senders,
 * refreshes the list, updates the owner unread count and aborts the ordered broadcast.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.gardalio.server.model.Customer;
import cn.gardalio.server.model.User;
import cn.gardalio.yofangmobile.GlobalParameters;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.adapter.StrangerMsgHistoryAdapter;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.db.dao.FriendInfoDao;
import cn.gardalio.yofangmobile.db.dao.InviteMessgeDao;
import cn.gardalio.yofangmobile.db.dao.ProprietorInfoDao;
import cn.gardalio.yofangmobile.db.dao.StrangerInfoDao;
import cn.gardalio.yofangmobile.domain.FriendInfo;
import cn.gardalio.yofangmobile.engine.ChatToServerEngineImpl;
import cn.gardalio.yofangmobile.engine.UserEngineImpl;
import cn.gardalio.yofangmobile.utils.CommonUtils;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.utils.PushMessageTypePreferenceUtils;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContact;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 陌生人跟业主消息
 *
 */
public class StrangerMessageActivity extends Activity{
	
	/** 消息列表ListView*/
	private ListView listViewLv;
	
	/** 消息列表适配器*/
	private StrangerMsgHistoryAdapter adapter;
	
	/** 未登录时显示的空会话列表*/
	private List<EMContact> tempList = new ArrayList<EMContact>();
	
	/** 跳转请求码*/
	public static final int REQUEST_CODE_MESSAGE_LIST_REMOVE = 301;
	
	/** 返回结果码*/
	public static final int RESULT_CODE_MESSAGE_LIST_REMOVE = 202;
	
	//长按菜单类型标志：陌生人会话列表【300】
	public static final int STRANGER_MESSAGE_LIST_ITEM_FLAG = 300;
	
	//返回结果码：查看陌生人详情【303】
	public static final int RESULT_CODE_STRANGER_MESSAGE_LIST_REMOVE = 303;
	
	/** 陌生人列表*/
	private Map<String, FriendInfo> StrangerList;
	
	/**
	 * Friends loaded from the friend table; any username found here is left out of the stranger
	 * list.
	 */
	private Map<String, FriendInfo> contactList;
	
	/** 陌生人数据库操作*/
	private StrangerInfoDao strangerDao;
	
	private FriendInfoDao friendDao;
	
	//广播接收者
	private NewMessageBroadcastReceiver newMsgReceiver;
	
	//Handler对象，用于在子线程中处理UI界面
	private Handler headPicHandler = new Handler();
	
	// 长按时选中的会话
	private EMContact longClickedContact;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.yf_strangermessage_activity);//设置当前的Activity加载的布局
		
		MainApplication.getInstance().addActivity(this);
		initData();
		initView();
		setListener();
	
	}
	
	private void initData(){
		strangerDao = new StrangerInfoDao(this);
		friendDao = new FriendInfoDao(this);
	}
	
	
	private void initView(){
		listViewLv = (ListView)findViewById(R.id.yf_msg_list_lv);
	}
	
	private void setListener(){
		//注册接收消息广播
		registReceiveMsgReceiver();
		
		// 点击监听
		listViewLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				EMContact emContact = adapter.getItem(position);
				//进入聊天页面
				if(adapter.getItem(position).getUsername().equals(MainApplication.getInstance().getUserName())){
					Toast.makeText(StrangerMessageActivity.this, "\u4e0d\u80fd\u548c\u81ea\u5df1\u804a\u5929", Toast.LENGTH_SHORT).show();
				}else{
					Intent intent = new Intent(StrangerMessageActivity.this, ChatActivity.class);
					// Group chats pass chatType 2 with the group id; single chats pass chatType 1,
					// the user id and the isStranger flag.
					if(emContact instanceof EMGroup){
						// it is group chat
						intent.putExtra("chatType", 2);
						intent.putExtra("groupId", ((EMGroup)emContact).getGroupId());
					}else{
						// it is single chat
						intent.putExtra("chatType", 1);
						intent.putExtra("userId", emContact.getUsername());
						intent.putExtra("isStranger", true);
					}
					startActivity(intent);
				}
			}
		});
		
		
		//长按弹出会话菜单
        listViewLv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
        	
			public boolean onItemLongClick(AdapterView<?> adapter, View view, int position, long id) {
				Intent intent = new Intent(StrangerMessageActivity.this, ContextMenuActivity.class);
				// The contact is kept so the menu result can act on it even if the list is rebuilt
				// while the menu is open.
				longClickedContact = (EMContact) adapter.getItemAtPosition(position);
				intent.putExtra("position", position);
				intent.putExtra("type", STRANGER_MESSAGE_LIST_ITEM_FLAG);
				// onActivityResult does not check this request code and acts on the result code
				// alone.
				startActivityForResult(intent, REQUEST_CODE_MESSAGE_LIST_REMOVE);
				return true;
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// When logged in to the app but not to chat, nothing is reloaded and the current adapter
		// stays as it is.
		if(GlobalParameters.IS_LOGIN){
			if (GlobalParameters.IS_LOGIN_CHAT) {
				StrangerList = strangerDao.getContactList();
				contactList = friendDao.getContactList();
				EMChatManager.getInstance().activityResumed();//resume时回调,
				refresh();
			}
		}else{
			// tempList is never filled in this class, so a logged-out user sees an empty list.
			adapter = new StrangerMsgHistoryAdapter(StrangerMessageActivity.this, R.layout.yf_row_chat_history_item, tempList,headPicHandler);
			listViewLv.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 菜单被取消时没有返回数据
		if (data == null) {
			return;
		}
		// The contact chosen at the long click is used; the echoed position is only a fallback
		// and indexes the adapter as it stood then.
		EMContact tobeDeleteUser = longClickedContact != null ? longClickedContact
				: adapter.getItem(data.getIntExtra("position", -1));
		// Result code 202 deletes the conversation and 303 opens the stranger's detail page.
		switch (resultCode) {
		// 删除消息
		case RESULT_CODE_MESSAGE_LIST_REMOVE: 
			// 删除和某个user会话
			EMChatManager.getInstance().deleteConversation(tobeDeleteUser.getUsername());
			
			InviteMessgeDao dao = new InviteMessgeDao(StrangerMessageActivity.this);
			dao.deleteMessage(tobeDeleteUser.getUsername());
			//删除联系人缓存
			strangerDao.deleteContact(tobeDeleteUser.getUsername());
			MainApplication.getInstance().getStrangerList().remove(tobeDeleteUser.getUsername());
			adapter.remove(tobeDeleteUser);
			adapter.notifyDataSetChanged();
				
			break;
		// This case has no break and falls into default, which only breaks.
		case RESULT_CODE_STRANGER_MESSAGE_LIST_REMOVE: 
			Intent intent = new Intent(this, StrangerDetailActivity.class);
			intent.putExtra("userId", tobeDeleteUser.getUsername());
			startActivity(intent);
			
		default:
			break;
		}
	}
	
	/**
	 * 刷新页面
	 */
	public void refresh() {
		// Only the stranger table is reread here; contactList keeps whatever the last onResume
		// loaded.
		StrangerList = strangerDao.getContactList();
		// A new adapter is built on every refresh rather than updating the existing one.
		adapter = new StrangerMsgHistoryAdapter(StrangerMessageActivity.this, R.layout.yf_row_chat_history_item, loadUsersWithRecentChat(),headPicHandler);
		listViewLv.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
	
	
	/**
	 * 获取所有陌生人会话
	 * 
	 * @return
	 */
	private List<EMContact> loadUsersWithRecentChat() {
		// Returns null when StrangerList has not been loaded yet.
		List<EMContact> resultList = null; 
		if(StrangerList != null){
			resultList = new ArrayList<EMContact>();
			Iterator<Map.Entry<String, FriendInfo>> it = StrangerList.entrySet().iterator();
			while (it.hasNext()) {
				FriendInfo user = it.next().getValue();
				if(contactList.containsKey(user.getUsername())){
					continue;
				}
				EMConversation conversation = EMChatManager.getInstance().getConversation(user.getUsername());
				// Strangers with no messages stay out of the list even though they remain in the
				// table.
				if (conversation.getMsgCount() > 0) {
					resultList.add(user);
				}
			}
			// 排序
			sortUserByLastChatTime(resultList);
		}
		
		return resultList;
	}
	
	
	/**
	 * 根据最后一条消息的时间排序
	 * @param userList
	 */
	private void sortUserByLastChatTime(List<EMContact> userList) {
		// Sorts in descending order of last-message time. With last times of 100 for user1 and 200
		// for user2, compare returns 1, so user2 comes first.
		Collections.sort(userList, new Comparator<EMContact>() {
			@Override
			public int compare(final EMContact user1, final EMContact user2) {
				EMConversation conversation1 = EMChatManager.getInstance().getConversation(user1.getUsername());
				EMConversation conversation2 = EMChatManager.getInstance().getConversation(user2.getUsername());
				
				EMMessage user2LastMessage = conversation2.getLastMessage();
				EMMessage user1LastMessage = conversation1.getLastMessage();
				if(user2LastMessage.getMsgTime() ==user1LastMessage.getMsgTime()){
				    return 0;
				}else if(user2LastMessage.getMsgTime() > user1LastMessage.getMsgTime()){
                    return 1;
                }else{
                    return -1;
                }
			}

		});
	}
	
	
	//返回
	public void back(View view) {
		this.finish();
	}
	
	/**
	 * 注册接收消息广播
	 */
	private void registReceiveMsgReceiver(){
		newMsgReceiver = new NewMessageBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
		// Priority 5 orders this receiver among the receivers of the ordered broadcast;
		// abortBroadcast in onReceive then stops the broadcast from going any further.
		intentFilter.setPriority(5);
		// The receiver is registered on the application context, so onDestroy must unregister it
		// on that same context.
		MainApplication.applicationContext.registerReceiver(newMsgReceiver, intentFilter);
	}
	
	
	@Override
	protected void onDestroy() {
		if(adapter != null){
			adapter.cancelTask();
		}
		
		try {
			// Any exception from unregistering, such as for a receiver that is not registered, is
			// ignored so destruction can continue.
			MainApplication.applicationContext.unregisterReceiver(newMsgReceiver);
		} catch (Exception e) {
		}
		super.onDestroy();
	}
	
	/**
	 * 新消息广播接收者
	 * 
	 */
	private class NewMessageBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String msgId = intent.getStringExtra("msgid");
			System.out.println("test send message id ++ "+msgId);
			// The broadcast carries only the message id, and the message itself is read back from
			// the chat manager.
			EMMessage message = EMChatManager.getInstance().getMessage(msgId);
			
			final String from = message.getFrom();
			// Senders whose id ends in "_1" are looked up as proprietors by chat id; all other
			// senders are looked up as users.
			if(from.endsWith("_1")){
				// Only senders missing from the in-memory proprietor map are fetched, and putting
				// them in the map at the end keeps them from being fetched again.
				if(!MainApplication.getInstance().getProprietorList().keySet().contains(from)){
					new MyHttpTask<Object>(StrangerMessageActivity.this){
						
						/** 是否查询成功*/
						private int errorCode;
						/** 返回消息*/
						private String errorMessage;
						private Customer customer;
						
						private ChatToServerEngineImpl chatToServerEngineImpl;
						@Override
						protected Object doInBackground(Object... objs) {
							chatToServerEngineImpl = new ChatToServerEngineImpl();
							Map<String, String> requestDataMap = new HashMap<String, String>();
							requestDataMap.put("easemobId", from);
							// The engine stores the customer and error fields on itself, and the
							// task copies them into its own fields for onPostExecute.
							chatToServerEngineImpl.requestProprietorInfoByEasemobId(requestDataMap, StrangerMessageActivity.this);
							customer = chatToServerEngineImpl.getCustomer();
							errorCode = chatToServerEngineImpl.getErrorCode();
							errorMessage = chatToServerEngineImpl.getErrorMessage();
							return null;
						}
						
						@Override
						protected void onPostExecute(Object result) {
							ProprietorInfoDao proprietorDao = new ProprietorInfoDao(StrangerMessageActivity.this);
							FriendInfo friendInfo = new FriendInfo();
							// With errorCode 0 but no customer, nothing is saved to the table, yet
							// an empty FriendInfo still goes into the map.
							if(errorCode == 0){
								if(customer != null){
									// Only the first open id is kept, and it is skipped when the
									// list is empty.
									if (!customer.getOpenId().isEmpty()) {
										friendInfo.setOpenId(customer.getOpenId().get(0));
									}
									friendInfo.setUsername(customer.getEasemobId());
									friendInfo.setNick(customer.getNickName());
									friendInfo.setSourceHeadPic(customer.getHeadimgurl());
									proprietorDao.saveContact(friendInfo);
								}
							}else{
								// On failure, an entry holding only the sender id is saved, so the
								// sender counts as known from then on.
								friendInfo.setUsername(from);
								proprietorDao.saveContact(friendInfo);
							}
							
							MainApplication.getInstance().getProprietorList().put(from, friendInfo);
							proprietorDao.closeDB();
						}
					}.execute();
				}
			}else{
				// A lookup runs only when the sender is neither a friend nor an already cached
				// stranger.
				if (!MainApplication.getInstance().getContactList().keySet().contains(from)&&
						!MainApplication.getInstance().getStrangerList().keySet().contains(from)) {
					new MyHttpTask<Object>(StrangerMessageActivity.this){
						private User user;
						private int errorCode;
						private String errorMessage;
						@Override
						protected Object doInBackground(Object... objs) {
							UserEngineImpl userEngineImpl = new UserEngineImpl();
							Map<String, String> requestDataMap = new HashMap<String, String>();
							// userId is the logged-in user and searchUserId is the sender whose
							// profile is wanted.
							requestDataMap.put("userId", MainApplication.getInstance().getUserName());
							// 要查看的用户主键
							requestDataMap.put("searchUserId", from);
							userEngineImpl.searchInfo(requestDataMap, StrangerMessageActivity.this);
							// Results go into this task's fields and are read back in
							// onPostExecute.
							user = userEngineImpl.getUser();
							errorCode = userEngineImpl.getErrorCode();
							errorMessage = userEngineImpl.getErrorMessage();
							return null;
						}
						
						@Override
						protected void onPostExecute(Object result) {
							StrangerInfoDao strangerDao = new StrangerInfoDao(StrangerMessageActivity.this);
							FriendInfo friendInfo = new FriendInfo();
							if(errorCode == 0){
								if(user != null){
									friendInfo.setUsername(user.getId());
									friendInfo.setNick(user.getRealName());
									friendInfo.setSmallHeadPic(user.getSmallPath());
									friendInfo.setHeadPic(user.getMediumPath());
									friendInfo.setBigHeadPic(user.getBigPath());
									friendInfo.setSourceHeadPic(user.getSourcePath());
									strangerDao.saveContact(friendInfo);
								}
							}else{
								friendInfo.setUsername(from);
								strangerDao.saveContact(friendInfo);
							}
							MainApplication.getInstance().getStrangerList().put(from, friendInfo);
							
							// Refreshes again once the new stranger is cached, so the sender's
							// conversation can appear in the list.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									refresh();
								}
							});
							strangerDao.closeDB();
							
						}
					}.executeProxy();
				}
			}
			// This refresh runs at once, before any lookup started above has finished.
			refresh();
			
			//更新业主未读消息数
			new MyHttpTask<Object>(StrangerMessageActivity.this){
				
				private ChatToServerEngineImpl chatToServerEngineImpl;
				@Override
				protected Object doInBackground(Object... objs) {
					chatToServerEngineImpl = new ChatToServerEngineImpl();
					Map<String, String> requestDataMap = new HashMap<String, String>();
					requestDataMap.put("userId", MainApplication.getInstance().getUserName());
					// The request sends the device code "1" and the app version along with the
					// user id.
					requestDataMap.put("device", "1");
					requestDataMap.put("version", CommonUtils.getAppVersion(StrangerMessageActivity.this));
					chatToServerEngineImpl.requestUpdateProprietorMsgNum(requestDataMap, StrangerMessageActivity.this);
					return null;
				}
				
				@Override
				protected void onPostExecute(Object result) {
					// Here an error code of 1 counts as success, unlike the 0 used by the lookups
					// above; the total unread count is stored as a string.
					if(chatToServerEngineImpl.getErrorCode()==1){
						PushMessageTypePreferenceUtils.getInstance(StrangerMessageActivity.this).setTypeProprietorMsgNum(chatToServerEngineImpl.getTotalUnread()+"");
					}
				}
			}.execute();
			

			// Stops the ordered broadcast from reaching receivers after this one.
			abortBroadcast();
		}
			
	}
	
	@Override
	public void finish() {
		// Removal from the application's registry happens only here, not in onDestroy.
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}
}
