/*
 * Shows the proprietors the user has chat history with, as held by the EMChatManager client,
 * newest conversation first, and opens ChatOfProprietorActivity for a tapped row. onResume loads
 * the proprietor map from ProprietorInfoDao and calls refresh only when both GlobalParameters
 * login flags are true. When logged out, it shows an adapter over tempList. refresh rebuilds the
 * adapter from loadUsersWithRecentChat, which filters the map and sorts it by last message time. A
 * receiver registered on the application context at priority 5 caches unknown senders through the
 * DAOs and in-memory maps, calls refresh and aborts the broadcast.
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
import cn.gardalio.yofangmobile.adapter.ProprietorMsgHistoryAdapter208;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.db.dao.ProprietorInfoDao;
import cn.gardalio.yofangmobile.db.dao.StrangerInfoDao;
import cn.gardalio.yofangmobile.domain.FriendInfo;
import cn.gardalio.yofangmobile.engine.ChatToServerEngineImpl;
import cn.gardalio.yofangmobile.engine.UserEngineImpl;
import cn.gardalio.yofangmobile.utils.MyHttpTask;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContact;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProprietorMessageActivity208 extends Activity {

	/**
	 * Nothing in this class ever adds to this list, so the logged-out screen shows an empty list.
	 */
	private List<EMContact> tempList = new ArrayList<EMContact>();
	private ProprietorMsgHistoryAdapter208 adapter;
	private ListView listViewLv;
	private ProprietorInfoDao proprietorDao;
	/**
	 * Set only in onResume when both login flags are true; until then loadUsersWithRecentChat
	 * returns null.
	 */
	private Map<String, FriendInfo> proprietorList;
	private NewMessageBroadcastReceiver newMsgReceiver;
	private Handler headPicHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_proprietor_message_activity);
		MainApplication.getInstance().addActivity(this);
		initData();
		initView();
		setListener();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		proprietorDao = new ProprietorInfoDao(this);

	}

	private void initView() {
		listViewLv = (ListView) findViewById(R.id.yf_msg_list_lv);
	}

	@Override
	public void onResume() {
		super.onResume();
		// When logged in without a chat login, neither branch runs and the list keeps whatever
		// adapter it already had.
		if (GlobalParameters.IS_LOGIN) {
			if (GlobalParameters.IS_LOGIN_CHAT) {
				proprietorList = proprietorDao.getContactList();
				EMChatManager.getInstance().activityResumed();
				refresh();
			}
		} else {
			adapter = new ProprietorMsgHistoryAdapter208(
					ProprietorMessageActivity208.this,
					R.layout.yf_row_chat_history_item, tempList, headPicHandler);
			listViewLv.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}

	private void setListener() {
		registReceiveMsgReceiver();
		listViewLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				EMContact emContact = adapter.getItem(position);
				// The contact's username is compared directly with the signed-in user name; a
				// match only shows a toast.
				if (adapter.getItem(position).getUsername()
						.equals(MainApplication.getInstance().getUserName())) {
					Toast.makeText(ProprietorMessageActivity208.this, "不能和自己聊天",
							Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(
							ProprietorMessageActivity208.this,
							ChatOfProprietorActivity.class);
					// The chat screen receives chatType 1 and the contact's username as userId.
					intent.putExtra("chatType", 1);
					intent.putExtra("userId", emContact.getUsername());
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Builds a new adapter on each call rather than notifying the old one, so the rows come from
	 * the current map and conversations.
	 */
	public void refresh() {
		adapter = new ProprietorMsgHistoryAdapter208(ProprietorMessageActivity208.this,
				R.layout.yf_row_chat_history_item, loadUsersWithRecentChat(),
				headPicHandler);
		listViewLv.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	private List<EMContact> loadUsersWithRecentChat() {
		if (proprietorList == null) {
			return null;
		}
		List<EMContact> resultList = new ArrayList<EMContact>();
		// Keeps only contacts whose conversation holds at least one message. For example, three
		// cached proprietors, one of them with an empty conversation, give two rows.
		for (FriendInfo friendInfo : proprietorList.values()) {
			// 获取与此联系人的聊天记录
			EMConversation conversation = EMChatManager.getInstance()
					.getConversation(friendInfo.getUsername());
			// 判断聊天记录数量
			if (conversation.getMsgCount() > 0) {
				// FriendInfo goes into the list directly as an EMContact.
				resultList.add(friendInfo);
			}
		}
		// 按最后聊天时间降序排序
		sortUserByLastChatTime(resultList);
		return resultList;
	}

	/**
	 * 根据最后一条消息的时间排序
	 * 
	 * @param contactList
	 */
	private void sortUserByLastChatTime(List<EMContact> contactList) {
		// compare returns 1 when user2's last message is newer, which places user2 first. For
		// example, last times of 100 for user1 and 200 for user2 give the order user2, user1.
		Collections.sort(contactList, new Comparator<EMContact>() {
			@Override
			public int compare(final EMContact user1, final EMContact user2) {
				EMConversation conversation1 = EMChatManager.getInstance()
						.getConversation(user1.getUsername());
				EMConversation conversation2 = EMChatManager.getInstance()
						.getConversation(user2.getUsername());
				EMMessage user2LastMessage = conversation2.getLastMessage();
				EMMessage user1LastMessage = conversation1.getLastMessage();
				// Equal times return 0, so Collections.sort, being stable, keeps those contacts in
				// their existing order.
				if (user2LastMessage.getMsgTime() == user1LastMessage
						.getMsgTime()) {
					return 0;
				} else if (user2LastMessage.getMsgTime() > user1LastMessage
						.getMsgTime()) {
					return 1;
				} else {
					return -1;
				}
			}
		});
	}

	private void registReceiveMsgReceiver() {
		// 注册接收消息广播
		newMsgReceiver = new NewMessageBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(EMChatManager
				.getInstance().getNewMessageBroadcastAction());
		// Priority 5 places this receiver ahead of lower-priority receivers of the same action,
		// which abortBroadcast then cuts off.
		intentFilter.setPriority(5);
		MainApplication.applicationContext.registerReceiver(newMsgReceiver,
				intentFilter);
	}

	public void back(View view) {
		finish();
	}

	@Override
	protected void onDestroy() {
		if (adapter != null) {
			// Cancels the current adapter's pending work if refresh or onResume ever created an
			// adapter.
			adapter.cancelTask();
		}
		// Any exception from unregistering is swallowed so that super.onDestroy still runs.
		try {
			MainApplication.applicationContext.unregisterReceiver(newMsgReceiver);
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	@Override
	public void finish() {
		// Removes the activity from MainApplication on every finish, including the one from back.
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}

	/**
	 * 新消息接收
	 */
	private class NewMessageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String msgId = intent.getStringExtra("msgid");
			EMMessage message = EMChatManager.getInstance().getMessage(msgId);
			final String from = message.getFrom();// 发消息人的用户名
			// 更新数据库
			if (from.endsWith("_1")) {
				// 如果内存中没有，就更新
				if (!MainApplication.getInstance().getProprietorList().keySet().contains(from)) {
					// A proprietor sender missing from the application's map is looked up by
					// easemob id. On errorCode 0 with a customer the profile is saved; on other
					// codes only the username is saved. In both cases the entry is cached under
					// from.
					new MyHttpTask<Object>(ProprietorMessageActivity208.this) {
						private ChatToServerEngineImpl chatToServerEngineImpl;
						private Customer customer;
						private int errorCode;
						private String errorMessage;

						@Override
						protected Object doInBackground(Object... objs) {
							chatToServerEngineImpl = new ChatToServerEngineImpl();
							Map<String, String> requestDataMap = new HashMap<String, String>();
							requestDataMap.put("easemobId", from);
							chatToServerEngineImpl.requestProprietorInfoByEasemobId(requestDataMap,
									ProprietorMessageActivity208.this);
							customer = chatToServerEngineImpl.getCustomer();
							errorCode = chatToServerEngineImpl.getErrorCode();
							errorMessage = chatToServerEngineImpl.getErrorMessage();
							return null;
						}

						@Override
						protected void onPostExecute(Object result) {
							ProprietorInfoDao proprietorDao = new ProprietorInfoDao(ProprietorMessageActivity208.this);
							FriendInfo friendInfo = new FriendInfo();
							if(errorCode == 0){
								if (customer != null) {
									if (!customer.getOpenId().isEmpty()) {
										friendInfo.setOpenId(customer.getOpenId().get(0));
									}
									friendInfo.setUsername(customer.getEasemobId());
									friendInfo.setNick(customer.getNickName());
									friendInfo.setSourceHeadPic(customer.getHeadimgurl());
									proprietorDao.saveContact(friendInfo);
								}
							}else{
								friendInfo.setUsername(from);
								proprietorDao.saveContact(friendInfo);
							}
							
							MainApplication.getInstance().getProprietorList()
									.put(from, friendInfo);
							proprietorDao.closeDB();
						}
					}.execute();
				}
				// The list is rebuilt at once, before the lookup completes.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						refresh();
					}
				});
			} else {
				// Any other sender is searched as a user only when it is in neither the contact
				// map nor the stranger map, with the same errorCode rules as the proprietor
				// branch.
				if(!MainApplication.getInstance().getContactList().keySet().contains(from)
						&& !MainApplication.getInstance().getStrangerList().keySet().contains(from)){
					new MyHttpTask<Object>(ProprietorMessageActivity208.this) {
						private User user;
						private int errorCode;
						private String errorMessage;

						@Override
						protected Object doInBackground(Object... objs) {
							UserEngineImpl userEngineImpl = new UserEngineImpl();
							Map<String, String> requestDataMap = new HashMap<String, String>();
							requestDataMap.put("userId", MainApplication.getInstance().getUserName());
							requestDataMap.put("searchUserId", from);
							userEngineImpl.searchInfo(requestDataMap,
									ProprietorMessageActivity208.this);
							user = userEngineImpl.getUser();
							errorCode = userEngineImpl.getErrorCode();
							errorMessage = userEngineImpl.getErrorMessage();
							return null;
						}

						@Override
						protected void onPostExecute(Object result) {
							StrangerInfoDao strangerDao = new StrangerInfoDao(
									ProprietorMessageActivity208.this);
							FriendInfo friendInfo = new FriendInfo();
							if(errorCode == 0){
								if (user != null) {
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
							
							MainApplication.getInstance().getStrangerList()
									.put(from, friendInfo);
							strangerDao.closeDB();
						}
					}.execute();
				}
			}
			// Runs for every message, so a proprietor message triggers refresh twice: once through
			// runOnUiThread and once here.
			refresh();
			// 中止广播，不再传给优先级更低的接收者
			abortBroadcast();
		}
	}

}
