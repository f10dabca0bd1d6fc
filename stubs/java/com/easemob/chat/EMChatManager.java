// Replacement of the Easemob chat SDK's EMChatManager: a client of a small in-memory chat service.
// The service state (accounts, contacts, conversations, events waiting for a listener) is static
// and shared by every client in the JVM. getInstance() is the app's client: it delivers to the
// Context given to EMChat.init (ordered new-message broadcast, notification). new EMChatManager()
// is another client, e.g. a second user played by a test.
package com.easemob.chat;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.easemob.EMCallBack;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager
{
	/** An event for a user; it returns false while the user's client cannot take it yet. */
	interface Event
	{
		boolean deliver(EMChatManager client);
	}

	static final Map<String, String> accounts = new ConcurrentHashMap<String, String>();
	static final Map<String, Set<String>> contacts = new HashMap<String, Set<String>>();
	static final Map<String, Map<String, EMConversation>> conversations = new HashMap<String, Map<String, EMConversation>>();
	static final Map<String, List<Event>> pending = new HashMap<String, List<Event>>();
	static final List<EMChatManager> online = new CopyOnWriteArrayList<EMChatManager>();
	private static final EMChatManager instance = new EMChatManager();
	private static final int NOTIFY_ID = 341;

	String user;
	EMChatOptions options = new EMChatOptions();
	EMContactListener contactListener;
	final List<GroupChangeListener> groupListeners = new CopyOnWriteArrayList<GroupChangeListener>();
	private final List<ConnectionListener> connectionListeners = new CopyOnWriteArrayList<ConnectionListener>();

	public static EMChatManager getInstance()
	{
		return instance;
	}

	/**
	 * Empties the service, as for a new test in the same JVM. The app's client keeps its options and
	 * the connection listener of the current Application (the last added); other listeners go.
	 */
	public static void reset()
	{
		synchronized (pending) {
			pending.clear();
		}
		accounts.clear();
		contacts.clear();
		conversations.clear();
		online.clear();
		EMGroupManager.groups.clear();
		instance.user = null;
		instance.contactListener = null;
		instance.groupListeners.clear();
		while (instance.connectionListeners.size() > 1) {
			instance.connectionListeners.remove(0);
		}
	}

	static synchronized Set<String> contactsOf(String user)
	{
		Set<String> set = contacts.get(user);
		if (set == null) {
			contacts.put(user, set = Collections.synchronizedSet(new LinkedHashSet<String>()));
		}
		return set;
	}

	static synchronized EMConversation conversation(String user, String partner)
	{
		Map<String, EMConversation> map = conversations.get(user);
		if (map == null) {
			conversations.put(user, map = new HashMap<String, EMConversation>());
		}
		EMConversation conversation = map.get(partner);
		if (conversation == null) {
			map.put(partner, conversation = new EMConversation());
		}
		return conversation;
	}

	/** Hands the event to a client where the user is logged in, or keeps it for the user's next one. */
	static void post(String user, Event event)
	{
		for (EMChatManager client : online) {
			if (client.user.equals(user) && event.deliver(client)) {
				return;
			}
		}
		synchronized (pending) {
			List<Event> list = pending.get(user);
			if (list == null) {
				pending.put(user, list = new ArrayList<Event>());
			}
			list.add(event);
		}
	}

	void flush()
	{
		synchronized (pending) {
			List<Event> list = user == null ? null : pending.get(user);
			for (int i = 0; list != null && i < list.size(); i++) {
				if (list.get(i).deliver(this)) {
					list.remove(i--);
				}
			}
		}
	}

	String user() throws EaseMobException
	{
		if (user == null) {
			throw new EaseMobException("not logged in");
		}
		return user;
	}

	static void makeContacts(String a, String b)
	{
		contactsOf(a).add(b);
		contactsOf(b).add(a);
	}

	public void createAccountOnServer(String username, String password) throws EaseMobException
	{
		if (accounts.putIfAbsent(username, password) != null) {
			throw new EaseMobException("conflict: user " + username + " already exists");
		}
	}

	/** Logging in logs the same account out of any other client, whose listeners get "conflict". */
	public void login(String username, String password, EMCallBack callback)
	{
		if (username == null || password == null || !password.equals(accounts.get(username))) {
			callback.onError(-1, "invalid user or password");
			return;
		}
		for (EMChatManager client : online) {
			if (client != this && client.user.equals(username)) {
				client.logout();
				for (ConnectionListener listener : client.connectionListeners) {
					listener.onDisConnected("conflict");
				}
			}
		}
		user = username;
		if (!online.contains(this)) {
			online.add(this);
		}
		for (ConnectionListener listener : connectionListeners) {
			listener.onConnected();
		}
		callback.onSuccess();
		flush();
	}

	public void logout()
	{
		online.remove(this);
		user = null;
	}

	public List<String> getContactUserNames() throws EaseMobException
	{
		return new ArrayList<String>(contactsOf(user()));
	}

	/** The inviter's client gets onContactAgreed and onContactAdded, this client onContactAdded. */
	public void acceptInvitation(String username) throws EaseMobException
	{
		final String me = user();
		makeContacts(me, username);
		post(username, new Event() {
			public boolean deliver(EMChatManager client)
			{
				if (client.contactListener == null) {
					return false;
				}
				client.contactListener.onContactAgreed(me);
				client.contactListener.onContactAdded(Collections.singletonList(me));
				return true;
			}
		});
		if (contactListener != null) {
			contactListener.onContactAdded(Collections.singletonList(username));
		}
	}

	public EMConversation getConversation(String username)
	{
		return conversation(user, username);
	}

	public boolean deleteConversation(String username)
	{
		synchronized (EMChatManager.class) {
			Map<String, EMConversation> map = conversations.get(user);
			return map != null && map.remove(username) != null;
		}
	}

	public EMMessage getMessage(String msgId)
	{
		synchronized (EMChatManager.class) {
			Map<String, EMConversation> map = conversations.get(user);
			for (EMConversation conversation : map == null ? new ArrayList<EMConversation>() : map.values()) {
				EMMessage message = conversation.getMessage(msgId);
				if (message != null) {
					return message;
				}
			}
		}
		return null;
	}

	/**
	 * Stores the message in the sender's conversation (unless already added) and a RECEIVE copy in
	 * each receiver's: the user set by setReceipt, or every other member for a group chat.
	 */
	public void sendMessage(EMMessage message, EMCallBack callback)
	{
		List<String> receivers = new ArrayList<String>();
		if (message.chatType == EMMessage.ChatType.GroupChat) {
			EMGroup group = EMGroupManager.groups.get(message.to);
			if (group != null) {
				receivers.addAll(group.members);
			}
		} else {
			receivers.add(message.to);
		}
		if (user == null || receivers.isEmpty()) {
			message.status = EMMessage.Status.FAIL;
			callback.onError(-1, user == null ? "not logged in" : "no such group");
			return;
		}
		message.from = user;
		message.direct = EMMessage.Direct.SEND;
		message.status = EMMessage.Status.SUCCESS;
		EMConversation own = getConversation(message.to);
		if (own.getMessage(message.msgId) == null) {
			own.addMessage(message);
		}
		for (String receiver : receivers) {
			if (!receiver.equals(user)) {
				EMMessage copy = message.received();
				conversation(receiver, message.chatType == EMMessage.ChatType.GroupChat ? message.to : user).addMessage(copy);
				for (EMChatManager client : online) {
					if (client.user.equals(receiver)) {
						client.deliver(copy);
					}
				}
			}
		}
		callback.onSuccess();
	}

	/** The app's client broadcasts the new message (ordered) and shows a notification if enabled. */
	private void deliver(EMMessage message)
	{
		Context context = EMChat.appContext;
		if (this != instance || context == null) {
			return;
		}
		context.sendOrderedBroadcast(new Intent(getNewMessageBroadcastAction()).putExtra("msgid", message.msgId)
				.putExtra("from", message.from).putExtra("type", message.type.ordinal()), null);
		if (!options.notificationEnable) {
			return;
		}
		int users = 0, messages = 0;
		synchronized (EMChatManager.class) {
			for (EMConversation conversation : conversations.get(user).values()) {
				int unread = conversation.getUnreadMsgCount();
				users += unread > 0 ? 1 : 0;
				messages += unread;
			}
		}
		OnMessageNotifyListener texts = options.notifyListener;
		String ticker = texts == null ? null : texts.onNewMessageNotify(message);
		String content = texts == null ? null : texts.onLatestMessageNotify(message, users, messages);
		String title = texts == null ? null : texts.onSetNotificationTitle(message);
		Intent intent = options.clickListener == null ? null : options.clickListener.onNotificationClick(message);
		if (intent == null) {
			intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		}
		if (intent == null) {
			intent = new Intent();
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Notification notification = new Notification.Builder(context).setSmallIcon(android.R.drawable.stat_notify_chat)
				.setTicker(ticker != null ? ticker : message.from)
				.setContentTitle(title != null ? title : context.getApplicationInfo().loadLabel(context.getPackageManager()))
				.setContentText(content != null ? content : ticker != null ? ticker : message.from).setAutoCancel(true)
				.setDefaults((options.noticeBySound ? Notification.DEFAULT_SOUND : 0) | (options.noticedByVibrate ? Notification.DEFAULT_VIBRATE : 0))
				.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)).getNotification();
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFY_ID, notification);
	}

	/** Called when a chat screen comes to the front: clears the new-message notification. */
	public void activityResumed()
	{
		if (EMChat.appContext != null) {
			((NotificationManager) EMChat.appContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFY_ID);
		}
	}

	public EMChatOptions getChatOptions()
	{
		return options;
	}

	public void setChatOptions(EMChatOptions options)
	{
		this.options = options;
	}

	public void addConnectionListener(ConnectionListener listener)
	{
		connectionListeners.add(listener);
	}

	/** Tells the sender's client that its message was read: the app's client broadcasts the ack. */
	public void ackMessageRead(String username, String msgId) throws EaseMobException
	{
		String me = user();
		if (username.equals(instance.user) && EMChat.appContext != null) {
			EMChat.appContext.sendOrderedBroadcast(new Intent(getAckMessageBroadcastAction()).putExtra("msgid", msgId).putExtra("from", me), null);
		}
	}

	public String getAckMessageBroadcastAction()
	{
		return "easemob.ackmsg." + (EMChat.appContext == null ? "" : EMChat.appContext.getPackageName());
	}

	public String getNewMessageBroadcastAction()
	{
		return "easemob.newmsg." + (EMChat.appContext == null ? "" : EMChat.appContext.getPackageName());
	}
}
