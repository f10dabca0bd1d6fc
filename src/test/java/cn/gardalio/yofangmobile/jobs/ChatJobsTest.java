/*
 * Robolectric tests that drive the app's friend, group, owner-chat and blacklist screens, and
 * check the screens, the local DAOs and the `ReplacementServer` tables afterwards. The app's own
 * session is `EMChatManager.getInstance()`. Every other agent is a separate `EMChatManager` from
 * `agent()`, logged in under its own id, and acts on the shared chat service the way a second
 * phone would. Screens are driven through a few helpers: `rows()` reads what a list shows,
 * `tap()`/`tapRow()`/`longPress()` click, and `follow()` opens the screen the app just started.
 * For screens started for a result, `follow()` keeps the starting intent and `answer()` later
 * hands the result back to the starter. Several tests set up the other agents before calling
 * `login()`, so their invitations or messages reach liming while he is offline; other tests act
 * after login, so events arrive while the app is running.
 */
package cn.gardalio.yofangmobile.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.alibaba.fastjson.JSONObject;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactListener;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupInfo;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.GroupChangeListener;
import com.easemob.chat.TextMessageBody;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import cn.gardalio.yofangmobile.AppTestBase;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.activity.AddFriendActivity;
import cn.gardalio.yofangmobile.activity.AlertDialogActivity;
import cn.gardalio.yofangmobile.activity.BlacklistActivity;
import cn.gardalio.yofangmobile.activity.ChatActivity;
import cn.gardalio.yofangmobile.activity.ChatOfProprietorActivity;
import cn.gardalio.yofangmobile.activity.ContextMenuActivity;
import cn.gardalio.yofangmobile.activity.ExitGroupDialogActivity;
import cn.gardalio.yofangmobile.activity.FriendsListActivity;
import cn.gardalio.yofangmobile.activity.GroupDetailActivity;
import cn.gardalio.yofangmobile.activity.GroupPickContactsActivity;
import cn.gardalio.yofangmobile.activity.GroupsActivity;
import cn.gardalio.yofangmobile.activity.GroupsPushTalkActivity;
import cn.gardalio.yofangmobile.activity.MainActivity;
import cn.gardalio.yofangmobile.activity.NewFriendsMsgActivity;
import cn.gardalio.yofangmobile.activity.NewGroupActivity;
import cn.gardalio.yofangmobile.activity.OwnerhouseDetailActivity;
import cn.gardalio.yofangmobile.activity.OwnerhouseListActivity;
import cn.gardalio.yofangmobile.activity.PersonalDetailActivity;
import cn.gardalio.yofangmobile.activity.ProprietorMessageActivity;
import cn.gardalio.yofangmobile.activity.PublicGroupsActivity;
import cn.gardalio.yofangmobile.activity.ShowBigheadImageActivity;
import cn.gardalio.yofangmobile.activity.StrangerDetailActivity;
import cn.gardalio.yofangmobile.activity.StrangerMessageActivity;
import cn.gardalio.yofangmobile.activity.UserSearchActivity;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.db.dao.BlackListDao;
import cn.gardalio.yofangmobile.db.dao.FriendInfoDao;
import cn.gardalio.yofangmobile.db.dao.GroupUserInfoDao;
import cn.gardalio.yofangmobile.db.dao.InviteMessgeDao;
import cn.gardalio.yofangmobile.db.dao.StrangerInfoDao;
import cn.gardalio.yofangmobile.engine.BlackListEngineImpl;
import cn.gardalio.yofangmobile.engine.CooperationEngineImpl;
import cn.gardalio.yofangmobile.utils.SmileUtils;
import stubs.server.ReplacementServer;

/**
 * Chat jobs: friends, friend requests, profiles, strangers, groups, owner chats and the
 * blacklist. Other agents are played through the chat replacement as the chat service delivers
 * them: a second client (new EMChatManager()) logged in as that agent on another phone.
 */
public class ChatJobsTest extends AppTestBase
{
	/**
	 * Chat ids of the three agent accounts the tests use; `LIMING` is the user the app logs in as
	 * through `login("liming", ...)`.
	 */
	static final String LIMING = "a7324b3dd4697136e553b9b9", WANGFANG = "29f2a24c6929a8a866df45a3",
			ZHAOQIANG = "530c5a512cad6ac22e51dbfc";
	/**
	 * Callback shared by every login and send in this class: a failure surfaces as an
	 * `AssertionError`, which fails the test.
	 */
	static final EMCallBack DONE = new EMCallBack()
	{
		public void onSuccess()
		{
		}

		public void onError(int code, String message)
		{
			// Carries the chat service's message, so a failed login or send shows why in the test
			// report.
			throw new AssertionError(message);
		}

		public void onProgress(int progress, String status)
		{
		}
	};

	/** The contact and group events one agent's phone got. */
	static class Inbox implements EMContactListener, GroupChangeListener
	{
		/**
		 * Each event is one readable string, and tests compare the whole list with `List.of(...)`,
		 * so both the set of events and their order matter.
		 */
		final List<String> events = new ArrayList<String>();

		/**
		 * Joins the names with commas, so one contact added by `LIMING` is recorded as "added "
		 * followed by his id.
		 */
		public void onContactAdded(List<String> usernames)
		{
			events.add("added " + String.join(",", usernames));
		}

		/**
		 * Deletions are not recorded, so no test can observe them through an `Inbox`.
		 */
		public void onContactDeleted(List<String> usernames)
		{
		}

		public void onContactInvited(String username, String reason)
		{
			// Records who invited and the reason, e.g. "invited <LIMING> 合作" in
			// `findMemberAndAdd()`.
			events.add("invited " + username + " " + reason);
		}

		public void onContactAgreed(String username)
		{
			events.add("agreed " + username);
		}

		public void onApplicationReceived(String groupId, String groupName, String applyer, String reason)
		{
			// Records the group by name, not id, so `browseJoinAndLeaveGroups()` can compare
			// against a fixed string.
			events.add("apply " + groupName + " " + applyer + " " + reason);
		}

		public void onApplicationAccept(String groupId, String groupName, String accepter)
		{
		}
	}

	/** Another agent on another phone: chat account made (as its own login does) and logged in. */
	static EMChatManager agent(String id)
	{
		// A fresh manager rather than `getInstance()`, so the agent's session is separate from the
		// app's own login.
		EMChatManager client = new EMChatManager();
		try
		{
			// Every agent shares the password "abc123", the same one the tests pass to `login()`.
			client.createAccountOnServer(id, "abc123");
		}
		catch (Exception e)
		{
			// made by an earlier step
		}
		// `DONE` turns a failed login into an assertion error, so every caller gets a logged-in
		// client.
		client.login(id, "abc123", DONE);
		return client;
	}

	/** The agent invites liming, who accepted it earlier on another phone. */
	static void friendOfLiming(String id) throws Exception
	{
		// Makes sure liming's chat account exists and is logged out before the agent invites him.
		agent(LIMING).logout();
		// An empty invitation reason; the agent's client is used only for this one call.
		new EMContactManager(agent(id)).addContact(LIMING, "");
		// Logging liming in and out again stands in for his acceptance on another phone and leaves
		// him logged out. The app's later `login()` then starts from a plain offline account.
		agent(LIMING).logout();
	}

	static void send(EMChatManager from, String to, String text, String... attributes)
	{
		// Builds a text message from `from` to `to`; `setReceipt()` names the receiver.
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.addBody(new TextMessageBody(text));
		message.setReceipt(to);
		// Extra arguments come in key/value pairs. `("customerId", c, "objectId", o)` sets two
		// attributes; an odd count throws `ArrayIndexOutOfBoundsException` on the last key.
		for (int i = 0; i < attributes.length; i += 2)
			message.setAttribute(attributes[i], attributes[i + 1]);
		from.sendMessage(message, DONE);
		// Gives the delivery time to reach the receiving phone before the caller asserts on it.
		idle(300);
	}

	static String lastText(EMChatManager client, String partner)
	{
		// Reads the newest message of the client's conversation with `partner`. That message must
		// be text, or the cast fails.
		return ((TextMessageBody) client.getConversation(partner).getLastMessage().getBody()).getMessage();
	}

	static Map<String, String> map(String... keysAndValues)
	{
		// Same pairing as `send()`: `map("userId", LIMING, "mobile", m)` gives two entries. A
		// repeated key keeps the later value.
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < keysAndValues.length; i += 2)
			map.put(keysAndValues[i], keysAndValues[i + 1]);
		return map;
	}

	/** The texts of each row of a list, as its adapter shows them. */
	static List<String> rows(ListView list)
	{
		List<String> rows = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		// A list with no adapter yet yields an empty result instead of failing, which lets
		// `waitFor()` polls start before data arrives.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++)
		{
			List<String> texts = new ArrayList<String>();
			// Asks the adapter for a new view with no recycled view, so the texts come from the
			// adapter's data and not from what is on screen.
			collect(adapter.getView(i, null, list), texts);
			// The texts of one row are joined by single spaces in depth-first view order, e.g. a
			// letter header "W" and a name "王芳" become "W 王芳".
			rows.add(String.join(" ", texts));
		}
		return rows;
	}

	private static void collect(View view, List<String> texts)
	{
		// A view that is `GONE` or `INVISIBLE` hides its whole subtree, so hidden labels never
		// appear in row strings.
		if (view.getVisibility() != View.VISIBLE) return;
		// Text is trimmed, and blank views are dropped so they add no stray spaces to the joined
		// row.
		if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0)
			texts.add(((TextView) view).getText().toString().trim());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), texts);
	}

	static ListView list(Activity activity, int id)
	{
		View view = activity.findViewById(id);
		// A pull-to-refresh list wraps a real `ListView`. Unwrapping it lets every helper work on
		// a plain `ListView` whichever kind the layout uses.
		return view instanceof PullToRefreshListView ? ((PullToRefreshListView) view).getRefreshableView() : (ListView) view;
	}

	static View row(ListView list, int position)
	{
		// Each call builds a new row view, so a button found on it carries the listeners the
		// adapter binds in `getView()`.
		return list.getAdapter().getView(position, null, list);
	}

	static void tapRow(ListView list, int position)
	{
		// Passes the position as the item id too; the tests rely only on the position.
		list.performItemClick(row(list, position), position, position);
		idle(100);
	}

	static void longPress(ListView list, int position)
	{
		// Calls the long-click listener directly. A list with none set throws
		// `NullPointerException`.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position, position);
		idle(100);
	}

	/** Taps the visible view that shows the text. */
	static void tap(Activity activity, String text)
	{
		// Searches the whole window, including the title bar and any part outside the content
		// view.
		tap(activity.getWindow().getDecorView(), text);
	}

	static void tap(View root, String text)
	{
		View view = find(root, text);
		// Uses the text as the assertion message, so a missing button names itself in the failure.
		assertNotNull(text, view);
		view.performClick();
		idle(100);
	}

	private static View find(View view, String text)
	{
		// Skips hidden subtrees, so a hidden button with the same label cannot be tapped by
		// mistake.
		if (view.getVisibility() != View.VISIBLE) return null;
		// Matches the whole text exactly and untrimmed, unlike `collect()`, which trims. The first
		// match in depth-first order wins.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) return found;
			}
		return null;
	}

	static String text(Activity activity, int id)
	{
		// Works only for views that are `TextView`s; any other id throws `ClassCastException`.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}


	/** The message of the app's error dialog now shown. */
	static String dialog()
	{
		// Reads the app's own error-dialog layout. It needs a dialog to have been shown, and it
		// reads the newest one, so an earlier dialog is not seen once another opens.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.yf_error_msg_tv)).getText().toString();
	}

	static boolean toast(String text)
	{
		// Compares with the newest toast only. Tests call `ShadowToast.reset()` before expecting
		// the same text twice, so an old toast cannot satisfy the check.
		return waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Follows the screen the app started for a result and returns it with the intent that started it. */
	static Activity follow(Class<? extends Activity> type, Intent[] request)
	{
		// Writes into the array because a lambda cannot assign a local. The caller gets the
		// starting intent back through `request[0]` and passes it to `answer()`.
		assertTrue(waitFor(() -> (request[0] = nextStarted()) != null));
		// Fails if the app started a different screen than expected, before anything is opened.
		assertEquals(type.getName(), request[0].getComponent().getClassName());
		// Opens the screen on a copy of the intent, so whatever the screen does to its own intent
		// leaves `request[0]` as it was.
		return open(type, new Intent(request[0]));
	}

	/** Delivers what a screen started for a result returned to its starter. */
	static void answer(Activity starter, Intent request, Activity screen)
	{
		// The screen must have finished first; its result code and data are read only after that.
		assertTrue(screen.isFinishing());
		// Delivers the result against the original request, so the starter's `onActivityResult`
		// sees the request code it used.
		shadowOf(starter).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		// The starter may reload lists after the result, so the caller waits before reading them.
		idle(300);
	}

	static ListView friendsTab(MainActivity main)
	{
		// Switches the main screen to its friends tab before reading the list.
		main.findViewById(R.id.yf_navigation_friends_rl).performClick();
		idle(300);
		// The friends list is a plain `ListView`, so no unwrapping through `list()` is needed
		// here.
		return (ListView) main.findViewById(R.id.yf_friends_list_lv);
	}

	@Test
	public void friendsListOpenAndDelete() throws Exception
	{
		// Both friendships are made before login, so the app loads them with the contact list.
		friendOfLiming(ZHAOQIANG);
		friendOfLiming(WANGFANG);
		MainActivity main = login("liming", "abc123");
		ListView list = friendsTab(main);
		List<String> rows = rows(list);
		// Two fixed entries, two rows not checked here, then friends sorted by initial letter: W
		// (row 4) before Z (row 5).
		assertEquals(6, rows.size());
		assertEquals("新的朋友", rows.get(0));
		assertEquals("群聊", rows.get(1));
		assertEquals("W 王芳", rows.get(4));
		assertEquals("Z 赵强", rows.get(5));

		// Tapping a friend opens the profile screen, keyed by chat id in the "userId" extra.
		tapRow(list, 4);
		Intent detail = nextStarted();
		assertEquals(PersonalDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(WANGFANG, detail.getStringExtra("userId"));

		// The delete is picked in a context-menu screen started for a result; the list changes
		// only after `answer()` delivers that choice.
		longPress(list, 5);
		Intent[] menuRequest = new Intent[1];
		Activity menu = follow(ContextMenuActivity.class, menuRequest);
		tap(menu, "删除好友");
		answer(main, menuRequest[0], menu);
		// One friend row fewer: 6 becomes 5.
		assertTrue(waitFor(() -> rows(list).size() == 5));
		assertFalse(rows(list).contains("Z 赵强"));
		// The deletion is checked in three places: the chat service's contacts, the local friend
		// table and the application's contact cache.
		assertFalse(EMChatManager.getInstance().getContactUserNames().contains(ZHAOQIANG));
		assertNull(new FriendInfoDao(main).getFriendAllInfoById(ZHAOQIANG));
		assertFalse(MainApplication.getInstance().getContactList().containsKey(ZHAOQIANG));

		// wangfang deletes liming on her phone: his list loses her without a new login
		new EMContactManager(agent(WANGFANG)).deleteContact(LIMING);
		// A deletion from the other side reaches the running app through the contact listener: 5
		// rows become 4.
		assertTrue(waitFor(() -> rows(list).size() == 4));
		assertFalse(rows(list).contains("W 王芳"));
		assertNull(new FriendInfoDao(main).getFriendAllInfoById(WANGFANG));
	}

	@Test
	public void findMemberAndAdd() throws Exception
	{
		EMChatManager wangfang = agent(WANGFANG);
		// With automatic acceptance off, liming's request stays pending until
		// `acceptInvitation()`, so the inbox records an "invited" event first.
		wangfang.getChatOptions().setAcceptInvitationAlways(false);
		Inbox inbox = new Inbox();
		new EMContactManager(wangfang).setContactListener(inbox);
		MainActivity main = login("liming", "abc123");
		main.findViewById(R.id.yf_navigation_me_rl).performClick();
		idle(300);
		main.findViewById(R.id.yf_me_myfriends_rl).performClick();
		FriendsListActivity friends = (FriendsListActivity) follow(FriendsListActivity.class);
		friends.findViewById(R.id.yf_friendslise_add_iv).performClick();
		// The add menu is a popup window, so its item is found through the latest popup instead of
		// the activity's views.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.yf_title_add_addfriend_ll).performClick();
		UserSearchActivity search = (UserSearchActivity) follow(UserSearchActivity.class);
		ListView results = list(search, R.id.yf_search_list_lv);
		type(search, R.id.yf_search_condition_et, "zhaoqiang");
		search.findViewById(R.id.yf_search_ok_iv).performClick();
		// Searching by account name finds zhaoqiang; the row joins name, area and the add button's
		// label.
		assertTrue(waitFor(() -> rows(results).equals(List.of("赵强 重庆-江北-观音桥 添加"))));
		// The same field also takes a phone number, which finds wangfang here.
		type(search, R.id.yf_search_condition_et, "13811112222");
		search.findViewById(R.id.yf_search_ok_iv).performClick();
		assertTrue(waitFor(() -> rows(results).equals(List.of("王芳 北京-朝阳-望京 添加"))));

		row(results, 0).findViewById(R.id.yf_searchuser_add_btn).performClick();
		AddFriendActivity add = (AddFriendActivity) follow(AddFriendActivity.class);
		type(add, R.id.yf_add_reason_et, "合作");
		tap(add, "添加");
		// After sending the request the add screen shows a toast and closes itself.
		assertTrue(toast("发送请求成功,等待对方验证"));
		assertTrue(add.isFinishing());
		// wangfang's phone got exactly one event: the invitation with liming's id and the typed
		// reason.
		assertEquals(List.of("invited " + LIMING + " 合作"), inbox.events);

		// wangfang accepts on her phone: liming's 新的朋友 and friends list show it without a new login
		wangfang.acceptInvitation(LIMING);
		idle(300);
		// The friends-tab badge shows once the acceptance arrives while the app runs.
		assertEquals(View.VISIBLE, main.findViewById(R.id.yf_navigation_friends_flag_iv).getVisibility());
		ListView list = friendsTab(main);
		assertTrue(waitFor(() -> rows(list).contains("W 王芳")));
		// The "新的朋友" row gains a count of 1 for the unread answer.
		assertEquals("新的朋友 1", rows(list).get(0));
		assertNotNull(new FriendInfoDao(main).getFriendInfoById(WANGFANG));
		tapRow(list, 0);
		ListView answers = list(follow(NewFriendsMsgActivity.class), R.id.yf_newfriendslist_lv);
		// The answer screen shows the acceptance ("已同意你的好友请求", agreed to your request) with her
		// name.
		assertTrue(waitFor(() -> rows(answers).equals(List.of("已同意你的好友请求 王芳"))));
	}

	@Test
	public void profileAndMessage() throws Exception
	{
		// Makes wangfang a friend before login, so she sits in row 4 of the friends tab.
		friendOfLiming(WANGFANG);
		EMChatManager wangfang = agent(WANGFANG);
		MainActivity main = login("liming", "abc123");
		tapRow(friendsTab(main), 4);
		PersonalDetailActivity detail = (PersonalDetailActivity) follow(PersonalDetailActivity.class);
		// The profile loads from the server after the screen opens, so the test waits for the area
		// text before checking the other fields.
		assertTrue(waitFor(() -> "北京-朝阳-望京".equals(text(detail, R.id.yf_userinfo_area_tv))));
		assertEquals("王芳", text(detail, R.id.yf_realname_tv));
		assertEquals("京诚置业", text(detail, R.id.yf_company_tv));
		assertEquals("二手房,写字楼", text(detail, R.id.yf_userinfo_business_tv));
		// The add-friend button is hidden because the profile belongs to a friend.
		assertEquals(View.GONE, detail.findViewById(R.id.yf_addfriend_btn).getVisibility());

		detail.findViewById(R.id.yf_userheadpic_iv).performClick();
		Intent big = nextStarted();
		assertEquals(ShowBigheadImageActivity.class.getName(), big.getComponent().getClassName());
		// The full-size image is opened with the avatar's url; only its ending is fixed.
		assertTrue(big.getStringExtra("url").endsWith("/img/u-wangfang.png"));

		tap(detail, "发送");
		ChatActivity chat = (ChatActivity) follow(ChatActivity.class);
		assertEquals("王芳", text(chat, R.id.yf_chat_name_tv));
		type(chat, R.id.yf_sendmsg_edit_et, "望京那套两居还在吗?");
		chat.findViewById(R.id.yf_send_btn).performClick();
		// liming's message reached wangfang's client as the last message from him.
		assertEquals("望京那套两居还在吗?", lastText(wangfang, LIMING));
		send(wangfang, LIMING, "还在,周末可以看");
		List<String> messages = rows(list(chat, R.id.yf_chatlist_lv));
		// One row for each message, in the order they were sent.
		assertEquals(2, messages.size());
		// liming's own row may carry more text than the message, so only its start is checked.
		assertTrue(messages.get(0).startsWith("望京那套两居还在吗?"));
		assertEquals("还在,周末可以看", messages.get(1));
	}

	@Test
	public void answerFriendRequests() throws Exception
	{
		// Creates liming's account and leaves it logged out, so wangfang's invitation waits on the
		// server until the app logs in.
		agent(LIMING).logout();
		EMChatManager wangfang = agent(WANGFANG);
		new EMContactManager(wangfang).addContact(LIMING, "想和你合作望京的房源");
		MainActivity main = login("liming", "abc123");
		// an invitation that waited for the login, and one that comes while the app runs
		new EMContactManager(agent(ZHAOQIANG)).addContact(LIMING, "观音桥一起合作");
		idle(200);
		assertEquals(View.VISIBLE, main.findViewById(R.id.yf_navigation_friends_flag_iv).getVisibility());
		ListView list = friendsTab(main);
		// The count is 2, one for each pending invitation.
		assertEquals("新的朋友 2", rows(list).get(0));

		tapRow(list, 0);
		NewFriendsMsgActivity requests = (NewFriendsMsgActivity) follow(NewFriendsMsgActivity.class);
		ListView lv = list(requests, R.id.yf_newfriendslist_lv);
		assertTrue(waitFor(() -> rows(lv).size() == 2));
		// The newest request is listed first, and each row ends with an accept button ("同意").
		assertEquals(List.of("观音桥一起合作 赵强 同意", "想和你合作望京的房源 王芳 同意"), rows(lv));
		// Opening the request screen clears the count on the friends tab.
		assertEquals("新的朋友", rows(list).get(0));

		Inbox inbox = new Inbox();
		// The listener is attached only now, so wangfang's inbox holds just the events caused by
		// the acceptance below.
		new EMContactManager(wangfang).setContactListener(inbox);
		row(lv, 1).findViewById(R.id.yf_user_state_btn).performClick();
		// The accepted row's button text changes to "已同意" (agreed).
		assertTrue(waitFor(() -> rows(lv).get(1).endsWith("已同意")));
		assertTrue(EMChatManager.getInstance().getContactUserNames().contains(WANGFANG));
		// Accepting sends wangfang two events, in this order: agreed, then added.
		assertEquals(List.of("agreed " + LIMING, "added " + LIMING), inbox.events);
		// the new friend is on liming's list without a new login
		assertTrue(waitFor(() -> rows(list).contains("W 王芳")));
		assertNotNull(new FriendInfoDao(main).getFriendInfoById(WANGFANG));
		// A fresh request screen still shows the acceptance. `replaceAll` keeps only the text
		// after the last space, i.e. the button label.
		assertEquals("已同意", rows(list(open(NewFriendsMsgActivity.class, null), R.id.yf_newfriendslist_lv)).get(1)
				.replaceAll(".* ", ""));
	}

	@Test
	public void messagesFromNonFriends() throws Exception
	{
		login("liming", "abc123");
		// The stranger inbox is opened before any message, so it has to update while it is open.
		StrangerMessageActivity inbox = open(StrangerMessageActivity.class, null);
		ListView list = list(inbox, R.id.yf_msg_list_lv);
		send(agent(ZHAOQIANG), LIMING, "龙湖花园还有三房吗?");
		// The first non-friend message makes one row, headed by the sender's name.
		assertTrue(waitFor(() -> rows(list).size() == 1 && rows(list).get(0).startsWith("赵强")));
		send(agent(WANGFANG), LIMING, "有北京客户想在重庆买房");
		// The newest conversation moves to the top: wangfang is row 0, and zhaoqiang's row drops
		// to 1 with his last message.
		assertTrue(waitFor(() -> rows(list).size() == 2 && rows(list).get(0).startsWith("王芳")));
		assertTrue(rows(list).get(1).contains("龙湖花园还有三房吗?"));

		tapRow(list, 1);
		Intent chat = nextStarted();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(ZHAOQIANG, chat.getStringExtra("userId"));
		// A chat opened from this inbox is flagged as a stranger chat.
		assertTrue(chat.getBooleanExtra("isStranger", false));

		longPress(list, 0);
		Intent[] request = new Intent[1];
		Activity menu = follow(ContextMenuActivity.class, request);
		tap(menu, "查看资料");
		answer(inbox, request[0], menu);
		// Picking "查看资料" (view profile) starts the stranger profile screen after the menu result
		// is delivered.
		StrangerDetailActivity detail = (StrangerDetailActivity) follow(StrangerDetailActivity.class);
		assertTrue(waitFor(() -> "王芳".equals(text(detail, R.id.yf_realname_tv))));
		assertEquals("二手房,写字楼", text(detail, R.id.yf_userinfo_business_tv));
		tap(detail, "添加");
		// "添加" (add) on the stranger profile passes her chat id on to the add screen.
		assertEquals(WANGFANG, ((AddFriendActivity) follow(AddFriendActivity.class)).getIntent().getStringExtra("userId"));

		longPress(list, 1);
		menu = follow(ContextMenuActivity.class, request);
		tap(menu, "删除会话");
		answer(inbox, request[0], menu);
		// Deleting a conversation removes its row, its messages and the stored stranger info.
		assertEquals(1, rows(list).size());
		assertEquals(0, EMChatManager.getInstance().getConversation(ZHAOQIANG).getMsgCount());
		assertNull(new StrangerInfoDao(inbox).getFriendInfoById(ZHAOQIANG));
	}

	@Test
	public void browseJoinAndLeaveGroups() throws Exception
	{
		EMChatManager wangfang = agent(WANGFANG);
		Inbox inbox = new Inbox();
		EMGroupManager groupsOfWangfang = new EMGroupManager(wangfang);
		groupsOfWangfang.addGroupChangeListener(inbox);
		// Creates an open public group, a public group that needs the owner's approval (last
		// argument true), and a private group. Only the first two can appear in the public list.
		groupsOfWangfang.createPublicGroup("望京二手房群", "望京房源互通", new String[0], false);
		groupsOfWangfang.createPublicGroup("北京写字楼群", "需群主同意", new String[0], true);
		groupsOfWangfang.createPrivateGroup("王芳的私人群", "", new String[0], false);
		MainActivity main = login("liming", "abc123");
		tapRow(friendsTab(main), 1);
		GroupsActivity groups = (GroupsActivity) follow(GroupsActivity.class);
		// liming has joined no group yet, so his own group list is empty.
		assertEquals(0, rows(list(groups, R.id.yf_groups_list_lv)).size());

		tap(groups, "公开群组");
		PublicGroupsActivity publicGroups = (PublicGroupsActivity) follow(PublicGroupsActivity.class);
		ListView list = list(publicGroups, R.id.yf_publicgroups_list_lv);
		assertTrue(waitFor(() -> rows(list).size() == 2));
		// Public groups have no fixed order, so the open group is looked up by name; the row text
		// is just the group name.
		int open = rows(list).indexOf("望京二手房群");
		tapRow(list, open);
		GroupDetailActivity detail = (GroupDetailActivity) follow(GroupDetailActivity.class);
		assertTrue(waitFor(() -> "王芳".equals(text(detail, R.id.yf_admin_tv))));
		assertEquals("望京房源互通", text(detail, R.id.yf_introduction_tv));
		tap(detail, "加入群");
		assertTrue(toast("加入群聊成功"));
		// After joining, the join button is disabled.
		assertFalse(detail.findViewById(R.id.yf_add_group_btn).isEnabled());

		// With exactly two rows, `1 - open` is the other row: 0 gives 1 and 1 gives 0.
		tapRow(list, 1 - open);
		GroupDetailActivity approval = (GroupDetailActivity) follow(GroupDetailActivity.class);
		assertTrue(waitFor(() -> approval.findViewById(R.id.yf_add_group_btn).isEnabled()));
		tap(approval, "加入群");
		assertTrue(toast("加入群聊成功"));
		// For the approval group the app shows the same toast, but the owner only gets an
		// application, with the reason "求加入".
		assertEquals(List.of("apply 北京写字楼群 " + LIMING + " 求加入"), inbox.events);

		tapRow(friendsTab(main), 1);
		groups = (GroupsActivity) follow(GroupsActivity.class);
		ListView mine = list(groups, R.id.yf_groups_list_lv);
		// Only the open group is in liming's list; the approval group stays out until the owner
		// accepts.
		assertEquals(List.of("望京二手房群"), rows(mine));
		tapRow(mine, 0);
		ChatActivity chat = (ChatActivity) follow(ChatActivity.class);
		assertEquals("望京二手房群", text(chat, R.id.yf_chat_name_tv));
		type(chat, R.id.yf_sendmsg_edit_et, "大家好,我是重庆的李明");
		chat.findViewById(R.id.yf_send_btn).performClick();
		// liming's only joined group, used to read the message on wangfang's side.
		EMGroup joined = EMGroupManager.getInstance().getAllGroups().get(0);
		assertEquals("大家好,我是重庆的李明", lastText(wangfang, joined.getGroupId()));

		ExitGroupDialogActivity exit = open(ExitGroupDialogActivity.class, null);
		assertEquals("退出后，将不再接收此群聊信息", text(exit, R.id.yf_text_tv));
		tap(exit, "退出");
		// The exit dialog returns `RESULT_OK` when "退出" (leave) is tapped.
		assertEquals(Activity.RESULT_OK, shadowOf(exit).getResultCode());
	}

	@Test
	public void createGroup() throws Exception
	{
		// Two friends, so the contact picker has exactly two rows.
		friendOfLiming(WANGFANG);
		friendOfLiming(ZHAOQIANG);
		MainActivity main = login("liming", "abc123");
		tapRow(friendsTab(main), 1);
		GroupsActivity groups = (GroupsActivity) follow(GroupsActivity.class);
		groups.findViewById(R.id.yf_include_add_rl).performClick();
		Intent[] newGroupRequest = new Intent[1], pickRequest = new Intent[1];
		NewGroupActivity newGroup = (NewGroupActivity) follow(NewGroupActivity.class, newGroupRequest);
		type(newGroup, R.id.yf_groupname_et, "渝北合作群");
		type(newGroup, R.id.yf_groupintroduction_et, "渝北二手房合作");
		newGroup.findViewById(R.id.yf_ispublic_cb).performClick();
		// Ticking the public box hides the open-invite option.
		assertEquals(View.INVISIBLE, newGroup.findViewById(R.id.yf_open_invite_ll).getVisibility());
		tap(newGroup, "保存");
		// Saving the name starts the contact picker for a result, with a request kept for
		// `answer()`.
		GroupPickContactsActivity pick = (GroupPickContactsActivity) follow(GroupPickContactsActivity.class, pickRequest);
		ListView contacts = list(pick, R.id.yf_userlist_lv);
		assertEquals(List.of("W 王芳", "Z 赵强"), rows(contacts));
		// Tapping the rows ticks both friends.
		tapRow(contacts, 0);
		tapRow(contacts, 1);
		tap(pick, "保存");
		// The picker's result goes to the new-group screen, which then creates the group and
		// finishes; its own result then goes back to the groups screen.
		answer(newGroup, pickRequest[0], pick);
		assertTrue(waitFor(() -> newGroup.isFinishing()));
		answer(groups, newGroupRequest[0], newGroup);

		JSONObject stored = ReplacementServer.table("groups").getJSONObject(0);
		assertEquals("渝北合作群", stored.getString("group_em_name"));
		assertEquals("渝北二手房合作", stored.getString("group_em_description"));
		// The stored member list puts the creator first, then the picked friends in list order.
		assertEquals(List.of(LIMING, WANGFANG, ZHAOQIANG), stored.getJSONArray("group_em_userIds"));
		assertTrue(stored.getBooleanValue("group_em_public"));
		EMGroup group = EMGroupManager.getInstance().getGroup(stored.getString("group_em_Id"));
		assertEquals(List.of(LIMING, WANGFANG, ZHAOQIANG), group.getMembers());
		// The members' profile info is saved to the group-user table after the group exists, so
		// the test waits for it.
		assertTrue(waitFor(() -> new GroupUserInfoDao(main).queryInfoByUserId(ZHAOQIANG) != null));
		assertEquals("赵强", new GroupUserInfoDao(main).queryInfoByUserId(ZHAOQIANG).getNick());
	}

	@Test
	public void pushRecipientsIntoGroup() throws Exception
	{
		String cooperation = "0383817ff49c62e3a1d52f1e";
		login("liming", "abc123");
		// the cooperation was pushed to the other agents of the city; zhaoqiang opened it on his phone
		new CooperationEngineImpl().repush(map("userId", LIMING, "cooperationId", cooperation), RuntimeEnvironment.getApplication());
		new CooperationEngineImpl().userClick(map("userId", ZHAOQIANG, "cooperationId", cooperation), RuntimeEnvironment.getApplication());
		JSONObject history = ReplacementServer.table("pushHistories").getJSONObject(0);
		// "groupId" is empty, so the screen makes a new group instead of reusing one.
		Intent intent = new Intent().putExtra("pushHistoryId", history.getString("id")).putExtra("sendUserId", LIMING)
				.putExtra("messageType", 2).putExtra("xiaoqu", "龙湖花园").putExtra("groupId", "");
		GroupsPushTalkActivity push = open(GroupsPushTalkActivity.class, intent);
		type(push, R.id.yf_groupname_et, "龙湖花园推送群");
		type(push, R.id.yf_groupintroduction_et, "龙湖花园三房合作");
		push.findViewById(R.id.yf_ispublic_cb).performClick();
		tap(push, "保存");
		assertTrue(waitFor(() -> push.isFinishing()));
		assertEquals(Activity.RESULT_OK, shadowOf(push).getResultCode());

		JSONObject stored = ReplacementServer.table("groups").getJSONObject(0);
		assertEquals("龙湖花园推送群", stored.getString("group_em_name"));
		// The new group holds the pusher and the one agent who opened the push.
		assertEquals(List.of(LIMING, ZHAOQIANG), stored.getJSONArray("group_em_userIds"));
		// The history record gets the group id written back, so the test waits until it matches
		// the stored group.
		assertTrue(waitFor(() -> stored.getString("group_em_Id").equals(history.getString("groupId"))));
		assertEquals(List.of(LIMING, ZHAOQIANG), EMGroupManager.getInstance().getGroup(stored.getString("group_em_Id")).getMembers());
	}

	@Test
	public void chatWithOwner() throws Exception
	{
		MainActivity main = login("liming", "abc123");
		main.findViewById(R.id.yf_main_myweituo_ll).performClick();
		OwnerhouseListActivity commissions = (OwnerhouseListActivity) follow(OwnerhouseListActivity.class);
		ListView list = list(commissions, R.id.yf_owenerhouse_listV);
		assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3));
		// Rows have no fixed order, so the house is found by its title text and then by its index.
		int row = rows(list).indexOf(rows(list).stream().filter(r -> r.contains("观音桥两房")).findFirst().get());
		tapRow(list, row);
		OwnerhouseDetailActivity house = (OwnerhouseDetailActivity) follow(OwnerhouseDetailActivity.class);
		assertTrue(waitFor(() -> house.findViewById(R.id.yf_myhousing_contact).isShown()));
		house.findViewById(R.id.yf_myhousing_contact).performClick();
		ChatOfProprietorActivity chat = (ChatOfProprietorActivity) follow(ChatOfProprietorActivity.class);
		ListView messages = list(chat, R.id.yf_chatlist_lv);
		// The conversation starts with the three stored messages.
		assertTrue(waitFor(() -> rows(messages).size() == 3));
		assertEquals("观音桥两房 拎包入住", text(chat, R.id.name));

		// The owner's chat client, logged in so the sent text can be read on its side.
		EMChatManager owner = agent("b38c4958bcc32d9ddd50cb73_1");
		type(chat, R.id.yf_sendmsg_edit_pet, "刘女士您好,周六上午见");
		chat.findViewById(R.id.yf_send_btn).performClick();
		assertTrue(waitFor(() -> rows(messages).size() == 4));
		assertTrue(rows(messages).get(3).contains("刘女士您好,周六上午见"));
		assertEquals("刘女士您好,周六上午见", lastText(owner, LIMING));
		// The sent message is saved as the fourth owner-chat record, with `contentType` 0 for
		// text.
		JSONObject stored = ReplacementServer.table("ownerChats").getJSONObject(3);
		assertEquals("91abdaf68dbd07fa42d9d47e", stored.getString("objectId"));
		assertEquals(0, stored.getIntValue("contentType"));
		// No owner-chat record is left unread once the chat screen has been opened.
		assertEquals(0, ReplacementServer.table("ownerChats").stream().filter(o -> !((JSONObject) o).getBooleanValue("read")).count());

		// two faces from the panel and a letter; the delete key takes the letter, then the whole last face
		chat.findViewById(R.id.yf_faceicons_normal_iv).performClick();
		GridView faces = (GridView) chat.findViewById(R.id.yf_face_gridview_egv);
		EditText edit = (EditText) chat.findViewById(R.id.yf_sendmsg_edit_pet);
		// Faces 0 and 1 go into the edit field as their `SmileUtils` codes.
		for (int position : new int[] { 0, 1 })
			faces.performItemClick(faces.getAdapter().getView(position, null, faces), position, position);
		edit.append("a");
		assertEquals(SmileUtils.face_1 + SmileUtils.face_2 + "a", edit.getText().toString());
		for (int i = 0; i < 2; i++) // the delete key ends the page
			faces.performItemClick(faces.getAdapter().getView(20, null, faces), 20, 20);
		// Text `face_1 + face_2 + "a"`: the first delete removes "a", the second removes the whole
		// `face_2` code, leaving `face_1`.
		assertEquals(SmileUtils.face_1, edit.getText().toString());
		chat.findViewById(R.id.yf_send_btn).performClick();
		assertTrue(waitFor(() -> rows(messages).size() == 5));
		assertEquals(SmileUtils.face_1, lastText(owner, LIMING));
		// The face arrives as its text code but shows as one image span with a drawable.
		TextView face = (TextView) row(messages, 4).findViewById(R.id.tv_chatcontent);
		ImageSpan[] pictures = ((Spanned) face.getText()).getSpans(0, face.length(), ImageSpan.class);
		assertEquals(1, pictures.length);
		assertNotNull(pictures[0].getDrawable());
	}

	@Test
	public void ownerChatInbox() throws Exception
	{
		login("liming", "abc123");
		ProprietorMessageActivity inbox = open(ProprietorMessageActivity.class, null);
		ListView list = list(inbox, R.id.yf_msg_list_lv);
		// The owner inbox starts with one conversation, whose row has the owner, the title, the
		// unread count 2 and the last message.
		assertTrue(waitFor(() -> rows(list).size() == 1));
		assertTrue(rows(list).get(0).startsWith("刘芳 观音桥两房 拎包入住 2 没问题,我在家等你们。"));

		// the owner 张建国 writes from WeChat: the server keeps the message and the chat service delivers it
		ReplacementServer.table("ownerChats").add(new JSONObject(true).fluentPut("_id", "c1").fluentPut("userId", LIMING)
				.fluentPut("customerId", "f56fecf4b10d4eecb05decc7").fluentPut("objectId", "32f9dc51b3f1057e1726a1c4")
				.fluentPut("type", 1).fluentPut("contentType", 0).fluentPut("content", "房子周末可以看")
				.fluentPut("launchStatus", 1).fluentPut("read", false).fluentPut("createDateLong", System.currentTimeMillis()));
		// Attributes carry the owner id, the house id and the title the inbox row shows.
		send(agent("f56fecf4b10d4eecb05decc7_1"), LIMING, "房子周末可以看", "customerId", "f56fecf4b10d4eecb05decc7",
				"objectId", "32f9dc51b3f1057e1726a1c4", "title", "龙湖花园三房 业主直售");
		// The new conversation moves to the top with an unread count of 1.
		assertTrue(waitFor(() -> rows(list).size() == 2 && rows(list).get(0).startsWith("张建国 龙湖花园三房 业主直售 1 房子周末可以看")));

		tapRow(list, 0);
		Intent chat = nextStarted();
		assertEquals(ChatOfProprietorActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("f56fecf4b10d4eecb05decc7", chat.getStringExtra("customerId"));
		assertEquals("32f9dc51b3f1057e1726a1c4", chat.getStringExtra("objectId"));
		// The type goes on as the string "1", taken from the record's type.
		assertEquals("1", chat.getStringExtra("type"));
		assertEquals("张建国", chat.getStringExtra("customerName"));
	}

	@Test
	public void blacklist() throws Exception
	{
		login("liming", "abc123");
		// numbers blocked on another phone
		for (String mobile : new String[] { "13700001111", "13700002222", "13700003333" })
			new BlackListEngineImpl().requestAddBlack(map("userId", LIMING, "mobile", mobile), RuntimeEnvironment.getApplication());
		new BlackListDao(RuntimeEnvironment.getApplication()).saveBlackListInfo("13700001111");
		MainActivity main = MainActivity.instance;
		main.findViewById(R.id.yf_navigation_me_rl).performClick();
		idle(300);
		main.findViewById(R.id.yf_me_black_rl).performClick();
		BlacklistActivity black = (BlacklistActivity) follow(BlacklistActivity.class);
		ListView list = list(black, R.id.yf_blacklist_lv);
		// Before syncing, the list shows only the locally stored number.
		assertEquals(List.of("13700001111"), rows(list));

		black.findViewById(R.id.yf_black_list_upload_rl).performClick();
		tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
		// After confirming, the sync pulls the server's numbers, so 1 row becomes 3.
		assertTrue(waitFor(() -> dialog().equals("黑名单数据同步成功!")));
		tapDialog();
		// Closes the success dialog before counting rows.
		assertEquals(3, rows(list).size());

		// Enters edit mode, where tapping a row ticks it instead of opening it.
		black.findViewById(R.id.yf_black_list_deleteall_rl).performClick();
		tapRow(list, 0);
		tapRow(list, 2);
		// Two rows are ticked, so the title reads "已经选择2项" (2 selected).
		assertEquals("已经选择2项", text(black, R.id.yf_title_editmode_tips_tv));
		black.findViewById(R.id.yf_delete_rl).performClick();
		assertTrue(waitFor(() -> rows(list).size() == 1));
		assertEquals(1, ReplacementServer.table("blackNames").size());
		// The remaining row and the server's remaining record are the same number.
		assertEquals(rows(list).get(0), ReplacementServer.table("blackNames").getJSONObject(0).getString("mobile"));
	}

	/** Checks: searching and adding members, profiles, requests from unknown senders, deleting offline. */
	@Test
	public void friendChecks() throws Exception
	{
		// Opened before any login, so the profile loads but adding it is refused with a
		// not-logged-in dialog.
		PersonalDetailActivity loggedOut = open(PersonalDetailActivity.class, new Intent().putExtra("userId", WANGFANG));
		assertTrue(waitFor(() -> "王芳".equals(text(loggedOut, R.id.yf_realname_tv))));
		tap(loggedOut, "添加");
		assertEquals("对不起!您还没有登录..", dialog());

		friendOfLiming(WANGFANG);
		// An invitation from an account the app's server has no profile for.
		new EMContactManager(agent("guest0001")).addContact(LIMING, "");
		MainActivity main = login("liming", "abc123");
		UserSearchActivity search = open(UserSearchActivity.class, null);
		search.findViewById(R.id.yf_search_ok_iv).performClick();
		// Searching with an empty field gives a toast and no request.
		assertTrue(toast("请输入您要添加的帐号或者手机号"));
		type(search, R.id.yf_search_condition_et, "13900000000");
		search.findViewById(R.id.yf_search_ok_iv).performClick();
		assertTrue(toast("该用户不存在"));
		type(search, R.id.yf_search_condition_et, "liming");
		search.findViewById(R.id.yf_search_ok_iv).performClick();
		ListView results = list(search, R.id.yf_search_list_lv);
		assertTrue(waitFor(() -> rows(results).size() == 1));
		row(results, 0).findViewById(R.id.yf_searchuser_add_btn).performClick();
		// liming is found, but adding himself is refused with a toast and no add screen.
		assertTrue(toast("请不要添加自己为好友"));
		assertNull(nextStarted());

		// The add screen itself also refuses liming's own id and an existing friend, each with its
		// own dialog.
		tap(open(AddFriendActivity.class, new Intent().putExtra("userId", LIMING)), "添加");
		assertEquals("不能添加自己", dialog());
		tap(open(AddFriendActivity.class, new Intent().putExtra("userId", WANGFANG)), "添加");
		assertEquals("此用户已是你的好友", dialog());
		AddFriendActivity noChat = open(AddFriendActivity.class, new Intent().putExtra("userId", ZHAOQIANG));
		tap(noChat, "添加");
		// zhaoqiang has no chat account in this test, so the chat service's error text is shown
		// and the add screen stays open.
		assertTrue(toast("请求添加好友失败:user " + ZHAOQIANG + " does not exist"));
		assertFalse(noChat.isFinishing());

		PersonalDetailActivity unknown = open(PersonalDetailActivity.class, new Intent().putExtra("userId", "guest0001"));
		// A profile that cannot be loaded shows a dialog and hides the detail view.
		assertTrue(waitFor(() -> "无法获取该用户信息".equals(dialog())));
		assertEquals(View.GONE, unknown.findViewById(R.id.yf_personaldetails_sv).getVisibility());
		NewFriendsMsgActivity requests = open(NewFriendsMsgActivity.class, null);
		// The invitation from the unknown account does not show as a request; the screen shows its
		// empty tip, "暂无消息".
		assertTrue(waitFor(() -> "暂无消息".equals(text(requests, R.id.error_tip_word))));
		assertTrue(requests.findViewById(R.id.error_tip).isShown());

		ListView friends = friendsTab(main);
		longPress(friends, 4);
		Intent[] request = new Intent[1];
		Activity menu = follow(ContextMenuActivity.class, request);
		tap(menu, "删除好友");
		// Logging out after picking delete but before the result is delivered makes the delete
		// fail at the chat service.
		EMChatManager.getInstance().logout();
		answer(main, request[0], menu);
		assertTrue(toast("删除失败: not logged in"));
		// A failed delete leaves both the row and the local friend record in place.
		assertEquals("W 王芳", rows(friends).get(4));
		assertNotNull(new FriendInfoDao(main).getFriendAllInfoById(WANGFANG));
	}

	/** Checks: a conversation with oneself, pictures to an owner with and without a file, sends that fail. */
	@Test
	public void messageChecks() throws Exception
	{
		login("liming", "abc123");
		// A chat with liming himself, opened as a stranger chat.
		ChatActivity self = open(ChatActivity.class, new Intent().putExtra("chatType", 1).putExtra("userId", LIMING)
				.putExtra("realName", "李明").putExtra("isStranger", true));
		type(self, R.id.yf_sendmsg_edit_et, "备忘:周六看房");
		self.findViewById(R.id.yf_send_btn).performClick();
		ListView strangers = list(open(StrangerMessageActivity.class, null), R.id.yf_msg_list_lv);
		// The self-chat shows as a stranger conversation, but opening it is refused with a toast.
		assertTrue(rows(strangers).get(0).startsWith("李明"));
		tapRow(strangers, 0);
		assertTrue(toast("不能和自己聊天"));
		assertNull(nextStarted());

		ChatOfProprietorActivity chat = open(ChatOfProprietorActivity.class, new Intent().putExtra("customerId", "b38c4958bcc32d9ddd50cb73")
				.putExtra("objectId", "91abdaf68dbd07fa42d9d47e").putExtra("type", "1").putExtra("title", "观音桥两房 拎包入住"));
		// Registers `Gallery` as the media store provider, so content uris are resolved through
		// it.
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		Gallery.path = "null"; // the media store knows no file of the picture
		chat.findViewById(R.id.yf_picture_iv).performClick();
		Intent pick = nextStarted();
		// A content uri whose store path has no file gives the "找不到图片" (picture not found) toast.
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		assertTrue(toast("找不到图片"));
		// Resets toasts so the next identical toast must come from the next attempt.
		ShadowToast.reset();
		// A file uri whose file does not exist gives the same toast.
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("/sdcard/room.png"))));
		assertTrue(toast("找不到图片"));
		// A real temp file, so this pick uploads and is saved.
		Gallery.path = File.createTempFile("room", ".png").getAbsolutePath();
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/2")));
		assertTrue(waitFor(() -> ReplacementServer.table("ownerChats").size() == 4));
		// A picture is saved with `contentType` 1, where text is 0.
		assertEquals(1, ReplacementServer.table("ownerChats").getJSONObject(3).getIntValue("contentType"));

		EMChatManager.getInstance().logout();
		// The same pick after logout fails at the send step.
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/3")));
		assertTrue(toast("发送失败: not logged in"));
		// No progress dialog is left showing after the failure.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		ShadowToast.reset();
		type(chat, R.id.yf_sendmsg_edit_pet, "周六几点方便?");
		chat.findViewById(R.id.yf_send_btn).performClick();
		assertTrue(toast("发送失败: not logged in"));
		// A failed text send keeps the text in the field and stores no record: the table stays at
		// 4.
		assertEquals("周六几点方便?", text(chat, R.id.yf_sendmsg_edit_pet));
		assertEquals(4, ReplacementServer.table("ownerChats").size());
	}


	/** A long owner chat: a rest at the top loads the older page once; two quick sends reload the newest page once. */
	@Test
	public void longOwnerChatLoadsEachPageOnce() throws Exception
	{
		JSONObject first = ReplacementServer.table("ownerChats").getJSONObject(0);
		// Adds 22 older copies of the first record, each a minute older than the last. The ids are
		// zero-padded to 24 characters, e.g. i = 3 gives "000000000000000000000003".
		for (int i = 1; i <= 22; i++)
		{
			JSONObject older = (JSONObject) first.clone();
			older.put("_id", String.format("%024d", i));
			older.put("content", "旧消息" + i);
			older.put("createDateLong", first.getLongValue("createDateLong") - i * 60000L);
			ReplacementServer.table("ownerChats").add(older);
		}
		login("liming", "abc123");
		ChatOfProprietorActivity chat = open(ChatOfProprietorActivity.class, new Intent().putExtra("customerId", "b38c4958bcc32d9ddd50cb73")
				.putExtra("objectId", "91abdaf68dbd07fa42d9d47e").putExtra("type", "1").putExtra("title", "观音桥两房 拎包入住"));
		ListView messages = list(chat, R.id.yf_chatlist_lv);
		// 3 stored messages plus 22 copies make 25; the first page shows the newest 20.
		assertTrue(waitFor(() -> rows(messages).size() == 20));
		messages.setSelection(0);
		idle(100);
		// The scroll listener is read by reflection so the test can fire state changes directly.
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(messages, "mOnScrollListener");
		// Two idle events at the top must load the older page only once.
		scroll.onScrollStateChanged(messages, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		scroll.onScrollStateChanged(messages, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The older page brings the remaining 5: 20 + 5 = 25 rows.
		assertTrue(waitFor(() -> rows(messages).size() == 25));
		idle(500);
		// Still 25 after a wait, so no second load came.
		assertEquals(25, rows(messages).size());

		// The owner's client is logged in so both sends can be delivered.
		agent("b38c4958bcc32d9ddd50cb73_1");
		for (String text : new String[] { "好的", "周六见" })
		{
			type(chat, R.id.yf_sendmsg_edit_pet, text);
			chat.findViewById(R.id.yf_send_btn).performClick();
		}
		// 25 records plus the two sends make 27.
		assertTrue(waitFor(() -> ReplacementServer.table("ownerChats").size() == 27));
		idle(1000);
		// The two quick sends reload only the newest page, back to 20 rows, with the last message
		// sent at the bottom.
		assertEquals(20, rows(messages).size());
		assertTrue(rows(messages).get(19).contains("周六见"));
	}

	/** Checks: an unknown group, a group without a name, push recipients that cannot be had. */
	@Test
	public void groupChecks() throws Exception
	{
		login("liming", "abc123");
		// A group id the chat service does not know: the screen shows a toast and closes.
		GroupDetailActivity unknown = open(GroupDetailActivity.class, new Intent().putExtra("groupinfo", new EMGroupInfo("1422262976511969", "旧群")));
		assertTrue(toast("公开群组信息获取失败"));
		assertTrue(unknown.isFinishing());

		// Saving without a name starts an alert screen whose text holds the message.
		tap(open(NewGroupActivity.class, null), "保存");
		Intent alert = nextStarted();
		assertEquals(AlertDialogActivity.class.getName(), alert.getComponent().getClassName());
		assertTrue(texts(open(AlertDialogActivity.class, alert)).contains("群组名称不能为空"));

		// Without a push-history id the recipient list cannot be loaded; the screen shows an error
		// and hides the list.
		GroupsPushTalkActivity push = open(GroupsPushTalkActivity.class, new Intent().putExtra("sendUserId", LIMING).putExtra("xiaoqu", "龙湖花园"));
		assertEquals("推送成功人员名单无法获取", text(push, R.id.yf_errormsg_tv));
		assertEquals(View.GONE, push.findViewById(R.id.yf_save_to_userlist_rl).getVisibility());
		tap(push, "保存");
		// The same empty-name check applies here, read from the alert's "msg" extra.
		assertEquals("群组名称不能为空", nextStarted().getStringExtra("msg"));
		// None of the failed saves stored a group.
		assertEquals(0, ReplacementServer.table("groups").size());
	}

	/** Checks: deleting with nothing ticked, syncing what is already local or with nothing on the server. */
	@Test
	public void blacklistChecks() throws Exception
	{
		login("liming", "abc123");
		BlacklistActivity black = open(BlacklistActivity.class, null);
		black.findViewById(R.id.yf_black_list_upload_rl).performClick();
		tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
		// Syncing with no server data shows "网络端暂无黑名单数据." (no blacklist data on the server).
		assertTrue(waitFor(() -> "网络端暂无黑名单数据.".equals(dialog())));

		// The same number on the server and locally, so a sync finds nothing new.
		new BlackListEngineImpl().requestAddBlack(map("userId", LIMING, "mobile", "13700001111"), RuntimeEnvironment.getApplication());
		new BlackListDao(black).saveBlackListInfo("13700001111");
		black.findViewById(R.id.yf_black_list_upload_rl).performClick();
		tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
		assertTrue(waitFor(() -> "本地黑名单数据已经为最新".equals(dialog())));

		black.findViewById(R.id.yf_black_list_deleteall_rl).performClick();
		// Edit mode with nothing ticked shows a prompt instead of a count.
		assertEquals("请选择您要删除的内容", text(black, R.id.yf_title_editmode_tips_tv));
		black.findViewById(R.id.yf_delete_rl).performClick();
		assertTrue(toast("请至少选择一项"));
		// Deleting with nothing ticked only shows a toast, so the server record stays.
		assertEquals(1, ReplacementServer.table("blackNames").size());
	}

	static void tapDialog()
	{
		// Closes the newest dialog through the app's own confirm button, and so needs a dialog to
		// be showing.
		ShadowDialog.getLatestDialog().findViewById(R.id.yf_error_confirm_btn).performClick();
		idle(100);
	}
}
