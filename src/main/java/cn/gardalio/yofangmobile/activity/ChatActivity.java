/*
 * One-to-one or group chat screen backed by an EMConversation. onCreate resolves the target id and
 * title from the intent, binds MessageAdapter, which reads messages live from the conversation,
 * and registers a receiver for the SDK's new-message broadcast. sendText adds the outgoing message
 * locally, refreshes, then sends it. The receiver refreshes the list for incoming messages that
 * belong to this conversation. activityInstance and the receiver registration last from onCreate
 * until onDestroy.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.db.dao.StrangerInfoDao;
import cn.gardalio.yofangmobile.domain.FriendInfo;
import cn.gardalio.yofangmobile.utils.CommonUtils;
import cn.gardalio.yofangmobile.utils.PromptManager;
import cn.gardalio.yofangmobile.utils.SmileUtils;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.DateUtils;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;

/**
 * 聊天:chatType 1 单聊(userId, realName, isStranger), 2 群聊(groupId)
 */
public class ChatActivity extends Activity {

	/**
	 * Static handle to the open chat screen; it is null before onCreate and after onDestroy, so
	 * readers must check for null.
	 */
	public static ChatActivity activityInstance = null;
	private int chatType;
	private String toChatUsername;
	private EMConversation conversation;
	private ListView chatListLv;
	private EditText sendMsgEt;
	private MessageAdapter adapter;
	private NewMessageBroadcastReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_chat_activity);
		MainApplication.getInstance().addActivity(this);
		activityInstance = this;

		// Any chatType other than 2 is handled as a one-to-one chat; a missing extra defaults to
		// 1.
		chatType = getIntent().getIntExtra("chatType", 1);
		// The conversation id comes from "groupId" for groups and from "userId" otherwise; every
		// lookup below keys on it.
		toChatUsername = getIntent().getStringExtra(chatType == 2 ? "groupId" : "userId");
		String title = getIntent().getStringExtra("realName");
		// A group takes its locally known group name. A single chat keeps "realName" and falls
		// back to the contact's or stranger's nick only when that extra is empty.
		if (chatType == 2) {
			EMGroup group = EMGroupManager.getInstance().getGroup(toChatUsername);
			if (group != null) {
				title = group.getGroupName();
			}
		} else {
			// The stranger is saved before the lookups below, so the stranger list already holds
			// it when no contact matches.
			if (getIntent().getBooleanExtra("isStranger", false)) {
				saveStranger(title);
			}
			FriendInfo friend = MainApplication.getInstance().getContactList().get(toChatUsername);
			if (friend == null) {
				friend = MainApplication.getInstance().getStrangerList().get(toChatUsername);
			}
			if (StringUtils.isEmpty(title) && friend != null) {
				title = friend.getNick();
			}
		}
		((TextView) findViewById(R.id.yf_chat_name_tv)).setText(StringUtils.isEmpty(title) ? toChatUsername : title);

		conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		chatListLv = (ListView) findViewById(R.id.yf_chatlist_lv);
		sendMsgEt = (EditText) findViewById(R.id.yf_sendmsg_edit_et);
		adapter = new MessageAdapter();
		chatListLv.setAdapter(adapter);
		refresh();
		((Button) findViewById(R.id.yf_send_btn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The input is trimmed, so whitespace-only text is ignored and the field is left
				// as it is.
				String content = sendMsgEt.getText().toString().trim();
				if (!StringUtils.isEmpty(content)) {
					sendText(content);
				}
			}
		});

		// 注册一个接收消息的BroadcastReceiver
		receiver = new NewMessageBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
		// Priority 5 runs this receiver before lower-priority receivers of the ordered broadcast,
		// so abortBroadcast in onReceive can keep them from seeing messages this screen already
		// shows.
		intentFilter.setPriority(5);
		MainApplication.applicationContext.registerReceiver(receiver, intentFilter);
	}

	/**
	 * 陌生人存入陌生人表,陌生人消息列表才能显示此会话
	 */
	private void saveStranger(String realName) {
		// A stranger already in the list is neither saved again nor replaced, so the first nick
		// and pictures stored are kept.
		if (MainApplication.getInstance().getStrangerList().containsKey(toChatUsername)) {
			return;
		}
		FriendInfo friendInfo = new FriendInfo();
		friendInfo.setUsername(toChatUsername);
		friendInfo.setNick(realName);
		friendInfo.setHeadPic(getIntent().getStringExtra("headPic"));
		friendInfo.setSmallHeadPic(getIntent().getStringExtra("smallPic"));
		friendInfo.setBigHeadPic(getIntent().getStringExtra("bigPic"));
		StrangerInfoDao strangerDao = new StrangerInfoDao(this);
		// The stranger is written to the database first and then cached in memory, so both stores
		// hold it once this method returns.
		strangerDao.saveContact(friendInfo);
		strangerDao.closeDB();
		MainApplication.getInstance().getStrangerList().put(toChatUsername, friendInfo);
	}

	private void refresh() {
		adapter.notifyDataSetChanged();
		chatListLv.setSelection(adapter.getCount() - 1);
	}

	private void sendText(String content) {
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		if (chatType == 2) {
			message.setChatType(EMMessage.ChatType.GroupChat);
		}
		message.addBody(new TextMessageBody(content));
		message.setReceipt(toChatUsername);
		// The message joins the conversation before sending, so it appears in the list at once,
		// whatever the outcome.
		conversation.addMessage(message);
		sendMsgEt.setText("");
		refresh();
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
				runOnUiThread(new Runnable() {
					public void run() {
						refresh();
					}
				});
			}

			@Override
			public void onError(int code, final String error) {
				// On failure only a toast with the SDK's error text is shown; the message remains
				// in the conversation.
				runOnUiThread(new Runnable() {
					public void run() {
						PromptManager.showToast(ChatActivity.this, "发送失败: " + error);
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
	}

	/**
	 * 消息广播接收者:属于当前会话的消息刷新列表并终止广播
	 */
	private class NewMessageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// For single chats the sender in "from" identifies the conversation; for group
			// messages the recipient, which is the group id, is used instead.
			String username = intent.getStringExtra("from");
			EMMessage message = EMChatManager.getInstance().getMessage(intent.getStringExtra("msgid"));
			if (message != null && message.getChatType() == EMMessage.ChatType.GroupChat) {
				username = message.getTo();
			}
			if (toChatUsername.equals(username)) {
				refresh();
				abortBroadcast();
			}
		}
	}

	private class MessageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// The count and the items are read from the conversation on every call, so the list
			// follows new messages after notifyDataSetChanged without keeping a copy.
			return conversation.getMsgCount();
		}

		@Override
		public EMMessage getItem(int position) {
			return conversation.getMessage(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// There are two view types, 0 for sent and 1 for received, so a recycled convertView
			// always has the matching row layout.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return getItem(position).direct == EMMessage.Direct.SEND ? 0 : 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			EMMessage message = getItem(position);
			if (convertView == null) {
				convertView = View.inflate(ChatActivity.this, getItemViewType(position) == 0
						? R.layout.yf_row_sent_message : R.layout.yf_row_received_message, null);
			}
			TextView contentTv = (TextView) convertView.findViewById(R.id.tv_chatcontent);
			if (message.getType() == EMMessage.Type.TXT) {
				contentTv.setText(SmileUtils.getSmiledText(ChatActivity.this, ((TextMessageBody) message.getBody()).getMessage()));
			} else {
				contentTv.setText("[图片]");
			}
			// 与上一条消息时间相近时不显示时间
			TextView timestampTv = (TextView) convertView.findViewById(R.id.timestamp);
			// The first row always shows its time. A later row hides its time when
			// DateUtils.isCloseEnough judges it near the previous message.
			if (position == 0 || !DateUtils.isCloseEnough(message.getMsgTime(), getItem(position - 1).getMsgTime())) {
				timestampTv.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
				timestampTv.setVisibility(View.VISIBLE);
			} else {
				timestampTv.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		activityInstance = null;
		MainApplication.applicationContext.unregisterReceiver(receiver);
	}

	public void back(View view) {
		onBackPressed();
	}

	/**
	 * 主界面不在运行时先启动主界面
	 */
	@Override
	public void onBackPressed() {
		// If MainActivity is not running, it is started before this screen finishes, so leaving
		// the chat lands on the main screen.
		if (!CommonUtils.isActivityRunning(this, "cn.gardalio.yofangmobile.activity.MainActivity")) {
			startActivity(new Intent(this, MainActivity.class));
		}
		finish();
	}

	@Override
	public void finish() {
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}
}
