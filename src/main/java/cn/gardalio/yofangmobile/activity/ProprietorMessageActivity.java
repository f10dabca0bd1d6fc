/*
 * Shows the signed-in user's proprietor chat list, fetched from the server through
 * ProprietorMessageEngineImpl, and opens ChatOfProprietorActivity for a tapped row. getData fills
 * chatContacts, creates the adapter on the first successful load and afterwards only notifies it;
 * onResume calls getData, so the list reloads every time the screen comes back. A receiver
 * registered on the application context at priority 5 handles new chat messages. It caches
 * profiles of unknown senders through the DAOs and the application's in-memory maps, stores the
 * unread total in preferences, reloads the list and aborts the broadcast. The activity adds itself
 * to MainApplication in onCreate and removes itself in finish.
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

import cn.gardalio.server.model.ChatContact;
import cn.gardalio.server.model.Customer;
import cn.gardalio.server.model.User;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.adapter.ProprietorMsgHistoryAdapter;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.db.dao.ProprietorInfoDao;
import cn.gardalio.yofangmobile.db.dao.StrangerInfoDao;
import cn.gardalio.yofangmobile.domain.FriendInfo;
import cn.gardalio.yofangmobile.engine.ChatToServerEngineImpl;
import cn.gardalio.yofangmobile.engine.ProprietorMessageEngineImpl;
import cn.gardalio.yofangmobile.engine.UserEngineImpl;
import cn.gardalio.yofangmobile.utils.CommonUtils;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.utils.PromptManager;
import cn.gardalio.yofangmobile.utils.PushMessageTypePreferenceUtils;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContact;
import com.easemob.chat.EMMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ProprietorMessageActivity extends Activity {

	private List<EMContact> tempList = new ArrayList<EMContact>();
	private ProprietorMsgHistoryAdapter adapter;
	private ListView listViewLv;
	private ProprietorInfoDao proprietorDao;
	private Map<String, FriendInfo> proprietorList;
	private NewMessageBroadcastReceiver newMsgReceiver;
	private Handler headPicHandler = new Handler();
	/**
	 * Backing list for the adapter. getData clears and refills this same object rather than
	 * replacing it, because the adapter was constructed with this list.
	 */
	private List<ChatContact> chatContacts = new ArrayList<ChatContact>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_proprietor_message_activity);
		MainApplication.getInstance().addActivity(this);
		// initData and initView must run before setListener, which attaches the click listener to
		// listViewLv.
		initData();
		initView();
		setListener();
	}

	/**
	 * Requests the chat list with userId, device "1" and the app version. Any error code other
	 * than 1 shows a toast and closes the screen.
	 */
	private void getData() {
		new MyHttpTask<Object>(this) {
			
			private ProprietorMessageEngineImpl proprietorMessageEngineImpl;

			@Override
			protected Object doInBackground(Object... objs) {

				proprietorMessageEngineImpl = new ProprietorMessageEngineImpl();
				Map<String, String> requestDataMap = new HashMap<String, String>();
				requestDataMap.put("userId", MainApplication.getInstance().getUserName());
				requestDataMap.put("device", "1");
				requestDataMap.put("version", CommonUtils.getAppVersion(ProprietorMessageActivity.this));
				proprietorMessageEngineImpl.requestChatList(requestDataMap,
						ProprietorMessageActivity.this);
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				// Here an error code of 1 means success, unlike the sender lookups in the
				// receiver, which treat 0 as success.
				if (proprietorMessageEngineImpl.getErrorCode() != 1) {
					PromptManager.showToastTest(ProprietorMessageActivity.this,
							"消息列表获取失败");
					finish();
				} else {
					chatContacts.clear();
					// A null result from the engine leaves the list empty instead of failing.
					if(proprietorMessageEngineImpl.getChatContacts() != null)
						chatContacts.addAll(proprietorMessageEngineImpl.getChatContacts());
					// The adapter is built only once; later reloads reuse it and only call
					// notifyDataSetChanged.
					if(adapter == null){
						adapter = new ProprietorMsgHistoryAdapter(ProprietorMessageActivity.this, 
								R.layout.yf_row_chat_history_item, chatContacts, headPicHandler);
						listViewLv.setAdapter(adapter);
					}else{
						adapter.notifyDataSetChanged();
					}
				}
			}
		}.executeProxy();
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
		// Because the load runs on every resume, returning from a chat screen reloads the list.
		getData();
	}

	private void setListener() {
		// The receiver is registered here once per onCreate and unregistered in onDestroy.
		registReceiveMsgReceiver();
		listViewLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ChatContact chatContact = adapter.getItem(position);
				// A row counts as the user's own when its customerId plus "_1" equals the
				// signed-in user name; for example customerId 42 gives "42_1". Tapping your own
				// row only shows a toast.
				if (StringUtils.equals(new StringBuilder().append(chatContact.getCustomerId()).append("_1")
						.toString(), MainApplication.getInstance().getUserName())) {
					Toast.makeText(ProprietorMessageActivity.this, "不能和自己聊天", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(ProprietorMessageActivity.this,
							ChatOfProprietorActivity.class);
					intent.putExtra("customerName", chatContact.getCustomerNickName());
					intent.putExtra("customerId", chatContact.getCustomerId());
					intent.putExtra("objectId", chatContact.getObjectId());
					// type is passed as a String, so type 2 becomes "2".
					intent.putExtra("type", new StringBuilder().append(chatContact.getType()).toString());
					intent.putExtra("title", chatContact.getTitle());
					startActivity(intent);
				}
			}
		});
	}

	private void registReceiveMsgReceiver() {
		// 注册接收消息广播
		newMsgReceiver = new NewMessageBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance()
				.getNewMessageBroadcastAction());
		// Priority 5 places this receiver ahead of lower-priority receivers of the same action,
		// which abortBroadcast then cuts off.
		intentFilter.setPriority(5);
		MainApplication.applicationContext.registerReceiver(newMsgReceiver, intentFilter);
	}

	public void back(View view) {
		finish();
	}

	@Override
	protected void onDestroy() {
		// Cancels the adapter's pending work, but only if an adapter was ever created.
		if(adapter != null)
			adapter.cancelTask();
		// Any exception from unregistering is swallowed so that super.onDestroy still runs.
		try {
			MainApplication.applicationContext.unregisterReceiver(newMsgReceiver);
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	/**
	 * 新消息接收
	 */
	private class NewMessageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String msgId = intent.getStringExtra("msgid");
			EMMessage message = EMChatManager.getInstance().getMessage(msgId);
			final String from = message.getFrom();// 发消息人的用户名
			// 更新数据库
			if (from.endsWith("_1")) {
				// 如果内存中没有，就更新
				if (!MainApplication.getInstance().getProprietorList().keySet()
						.contains(from)) {
					// A sender ending in "_1" is looked up as a proprietor by easemob id, but only
					// when the application's proprietor map lacks that sender.
					new MyHttpTask<Object>(ProprietorMessageActivity.this) {
						private ChatToServerEngineImpl chatToServerEngineImpl;
						private Customer customer;
						private int errorCode;
						private String errorMessage;

						@Override
						protected Object doInBackground(Object... objs) {
							chatToServerEngineImpl = new ChatToServerEngineImpl();
							Map<String, String> requestDataMap = new HashMap<String, String>();
							requestDataMap.put("easemobId", from);
							chatToServerEngineImpl.requestProprietorInfoByEasemobId(
									requestDataMap, ProprietorMessageActivity.this);
							customer = chatToServerEngineImpl.getCustomer();
							errorCode = chatToServerEngineImpl.getErrorCode();
							errorMessage = chatToServerEngineImpl.getErrorMessage();
							return null;
						}

						@Override
						protected void onPostExecute(Object result) {
							// With errorCode 0 and a customer, the first openId (if there is one),
							// the easemob id, nick name and head image are saved. On any other
							// code only the username is saved, so the next message from this
							// sender is found in memory and skips the lookup. With errorCode 0 and
							// no customer, nothing is saved, but an empty FriendInfo is still
							// cached under from.
							ProprietorInfoDao proprietorDao = new ProprietorInfoDao(
									ProprietorMessageActivity.this);
							FriendInfo friendInfo = new FriendInfo();
							if (errorCode == 0) {
								if (customer != null) {
									if (!customer.getOpenId().isEmpty()) {
										friendInfo.setOpenId(customer.getOpenId().get(0));
									}
									friendInfo.setUsername(customer.getEasemobId());
									friendInfo.setNick(customer.getNickName());
									friendInfo.setSourceHeadPic(customer.getHeadimgurl());
									proprietorDao.saveContact(friendInfo);
								}
							} else {
								friendInfo.setUsername(from);
								proprietorDao.saveContact(friendInfo);
							}
							// The map key is always from, even when the saved username came from
							// customer.getEasemobId().
							MainApplication.getInstance().getProprietorList()
									.put(from, friendInfo);
							proprietorDao.closeDB();
						}
					}.execute();
				}
				// The list reloads at once, without waiting for the lookup task to finish.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						getData();
					}
				});
			} else {
				if(!MainApplication.getInstance().getContactList().keySet().contains(from)
						&& !MainApplication.getInstance().getStrangerList().keySet().contains(from)){
					// Any other sender is searched as a user only when neither the contact map nor
					// the stranger map holds it. Results go to StrangerInfoDao and the stranger
					// map, under the same errorCode rules as the proprietor lookup.
					new MyHttpTask<Object>(ProprietorMessageActivity.this) {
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
									ProprietorMessageActivity.this);
							user = userEngineImpl.getUser();
							errorCode = userEngineImpl.getErrorCode();
							errorMessage = userEngineImpl.getErrorMessage();
							return null;
						}

						@Override
						protected void onPostExecute(Object result) {
							StrangerInfoDao strangerDao = new StrangerInfoDao(
									ProprietorMessageActivity.this);
							FriendInfo friendInfo = new FriendInfo();
							if (errorCode == 0) {
								if (user != null) {
									friendInfo.setUsername(user.getId());
									friendInfo.setNick(user.getRealName());
									friendInfo.setSmallHeadPic(user.getSmallPath());
									friendInfo.setHeadPic(user.getMediumPath());
									friendInfo.setBigHeadPic(user.getBigPath());
									friendInfo.setSourceHeadPic(user.getSourcePath());
									strangerDao.saveContact(friendInfo);
								}
							} else {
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
			// Asks the server for the total of unread proprietor messages. On error code 1 the
			// total is stored in preferences as a string, so 7 becomes "7".
			new MyHttpTask<Object>(ProprietorMessageActivity.this) {
				
				private ChatToServerEngineImpl chatToServerEngineImpl;

				@Override
				protected Object doInBackground(Object... objs) {
					chatToServerEngineImpl = new ChatToServerEngineImpl();
					Map<String,String> requestDataMap = new HashMap<String,String>();
					requestDataMap.put("userId", MainApplication.getInstance().getUserName());
					requestDataMap.put("device", "1");
					requestDataMap.put("version", CommonUtils.getAppVersion(ProprietorMessageActivity.this));
					chatToServerEngineImpl.requestUpdateProprietorMsgNum(requestDataMap, ProprietorMessageActivity.this);
					return null;
				}
				
				@Override
				protected void onPostExecute(Object result) {
					if(chatToServerEngineImpl.getErrorCode() == 1){
						PushMessageTypePreferenceUtils.getInstance(
								ProprietorMessageActivity.this).setTypeProprietorMsgNum(
								new StringBuilder().append(chatToServerEngineImpl.getTotalUnread()).toString());
					}
				}
			}.execute();
			// Runs for every message, proprietor or not, right after the background tasks are
			// started.
			getData();
			// 中止广播，不再传给优先级更低的接收者
			abortBroadcast();
		}
	}

	@Override
	public void finish() {
		// Removes the activity from MainApplication on every finish, including the one getData
		// triggers on failure and the one from back.
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}

}
