/*
 * Exercises the app's reaction to push notifications, chat messages, a second login of the same
 * account, a WeChat refresh broadcast and the background-update broadcast, using Robolectric and
 * the in-process ReplacementServer. Each test logs an agent in, then imitates what the device
 * would receive. It does this with a JPush broadcast built by push or pushBoth, a message from a
 * second EMChatManager built by client, or an ordered broadcast. It then checks the screens
 * started, the notifications posted, the local push-message store and the server's tables. The
 * helpers post and user play another device or read server state directly. mainRunning must be
 * called before an event whenever the app is meant to see its main screen as the running task.
 */
package cn.gardalio.yofangmobile.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;
import android.widget.ListView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import cn.jpush.android.api.JPushInterface;
import cn.gardalio.yofangmobile.AppTestBase;
import cn.gardalio.yofangmobile.GlobalParameters;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.activity.AdvertisementActivity;
import cn.gardalio.yofangmobile.activity.AppointmentListActivity;
import cn.gardalio.yofangmobile.activity.ChatActivity;
import cn.gardalio.yofangmobile.activity.ChatOfProprietorActivity;
import cn.gardalio.yofangmobile.activity.ContextMenuActivity;
import cn.gardalio.yofangmobile.activity.CooperationInfoActivity208;
import cn.gardalio.yofangmobile.activity.MainActivity;
import cn.gardalio.yofangmobile.activity.MyAppointmentDetailActivity;
import cn.gardalio.yofangmobile.activity.MyAppraiseActivity;
import cn.gardalio.yofangmobile.activity.MyWebViewActivity;
import cn.gardalio.yofangmobile.activity.OwnerhouseDetailActivity;
import cn.gardalio.yofangmobile.activity.ProjectUsersaleDetailActivity;
import cn.gardalio.yofangmobile.activity.SettingActivity;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.db.dao.PushMessageDao;
import cn.gardalio.yofangmobile.receiver.UpdateBackgroundReceiver;
import cn.gardalio.yofangmobile.service.UpdateInBackgroundService;
import cn.gardalio.yofangmobile.utils.PushMessageTypePreferenceUtils;
import stubs.server.ReplacementServer;

/** Jobs: JPush notifications and announcements, chat notifications, the forced sign-out, WeChat registration, background update. */
public class PushJobsTest extends AppTestBase
{
	/**
	 * Ids of two seeded agent accounts; they serve as chat recipients, as the expected push alias
	 * and as keys into the server's users table.
	 */
	static final String LIMING = "a7324b3dd4697136e553b9b9", WANGFANG = "29f2a24c6929a8a866df45a3";

	private static Application app()
	{
		return RuntimeEnvironment.getApplication();
	}

	/** Marks MainActivity as the base of the front task, as Android reports it while the app runs. */
	private static void mainRunning()
	{
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.baseActivity = new ComponentName(app(), MainActivity.class);
		task.topActivity = task.baseActivity;
		// setTasks replaces the whole task list, so MainActivity is both base and top of the only
		// task; a test that never calls this leaves the app treating the main screen as not
		// running, which changes where back leads in showsPushedAnnouncement.
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
	}

	/** Sends the broadcast the push service sends for a notification (received or opened). */
	private static void push(String action, String title, String alert, String extras)
	{
		// The category is the app's package name so a receiver filtering on that category matches.
		// The message id is derived from the extras' hash, so the received and opened broadcasts
		// of one pushBoth call carry the same id. For example, extras "{}" always gives "m"
		// followed by "{}".hashCode().
		app().sendBroadcast(new Intent(action).addCategory(app().getPackageName()).putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7)
				.putExtra(JPushInterface.EXTRA_MSG_ID, "m" + extras.hashCode()).putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, title)
				.putExtra(JPushInterface.EXTRA_ALERT, alert).putExtra(JPushInterface.EXTRA_EXTRA, extras));
		// Lets the receivers and anything they post run before the caller asserts on the store,
		// the preferences or the started screens.
		idle(200);
	}

	private static void pushBoth(String title, String alert, String extras)
	{
		// Received is sent before opened, as the device reports them; callers read the screen
		// started by the opened step through nextStarted or started.
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, title, alert, extras);
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, title, alert, extras);
	}

	private static String extras(String type, String id, String more)
	{
		// more is pasted in after pubDate, so it must be empty or begin with a comma. For example,
		// more ",\"business\":\"1\"" yields {"pushMessageType":"1",...,"business":"1"}.
		return "{\"pushMessageType\":\"" + type + "\",\"objectId\":\"" + id + "\",\"pubDate\":\"2015-06-20 09:30:00\"" + more + "}";
	}

	/** A request of another agent's device to the server. */
	private static String post(String name, String... kv) throws Exception
	{
		StringBuilder b = new StringBuilder();
		// kv holds alternating keys and values, so its length must be even or kv[i + 1] throws.
		// For example, ("userId", "a b") becomes userId=a+b, because URLEncoder turns a space into
		// a plus.
		for (int i = 0; i < kv.length; i += 2)
			b.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + ReplacementServer.PORT + "/" + name).openConnection();
		// Asking for output makes HttpURLConnection send a POST with the form body written below.
		c.setDoOutput(true);
		try (OutputStream o = c.getOutputStream())
		{
			o.write(b.toString().getBytes("UTF-8"));
		}
		// Reading the reply throws an IOException when the server answers with an error status, so
		// a failed request fails the test here.
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}

	private static JSONObject user(String id)
	{
		// Linear scan of the live users table; the first row whose id matches is returned, or null
		// when none does.
		for (Object o : ReplacementServer.table("users"))
			if (id.equals(((JSONObject) o).getString("id"))) return (JSONObject) o;
		return null;
	}

	@Test
	public void receivesAndOpensPushedCooperation() throws Exception
	{
		login("liming", "abc123");
		// The main screen must be seen as running so the 委托 badge checked later is on a live
		// MainActivity.
		mainRunning();
		// another agent pushes his cooperation to the city's agents; liming's phone gets the notification
		assertTrue(post("user_cooperation_repush", "userId", "530c5a512cad6ac22e51dbfc", "cooperationId", "80f7eb6a82de23d7534ebead").contains("推送成功"));
		String coop = extras("2", "80f7eb6a82de23d7534ebead", "");
		// Only the received broadcast: the notice is stored with status 1, and the cooperation
		// preference holds the alert text until the notice is opened.
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "合作推送", "观音桥两房出租合作", coop);
		PushMessageDao dao = new PushMessageDao(app());
		assertEquals(1, dao.get("80f7eb6a82de23d7534ebead", 2, "2015-06-20 09:30:00").getStatus());
		assertEquals("观音桥两房出租合作", PushMessageTypePreferenceUtils.getInstance(app()).getTypeCooperation());
		// Opening moves the stored status from 1 to 2 and empties the cooperation preference.
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, "合作推送", "观音桥两房出租合作", coop);
		assertEquals(2, dao.get("80f7eb6a82de23d7534ebead", 2, "2015-06-20 09:30:00").getStatus());
		assertEquals("", PushMessageTypePreferenceUtils.getInstance(app()).getTypeCooperation());
		CooperationInfoActivity208 detail = (CooperationInfoActivity208) follow(CooperationInfoActivity208.class);
		assertTrue(waitFor(() -> texts(detail).contains("观音桥两房出租合作")));
		// The first pushHistories row is the one the repush above created; the agent's id joins
		// its clickers only after the opened detail reports the click, hence the wait.
		JSONObject history = (JSONObject) ReplacementServer.table("pushHistories").get(0);
		assertTrue(waitFor(() -> history.getJSONArray("clickers").contains(LIMING)));

		// an owner notice (type 7) lights the 委托 badge of the home tab until it is opened
		MainActivity main = MainActivity.instance;
		String owner = extras("7", "32f9dc51b3f1057e1726a1c4", "");
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "业主委托", "张建国委托您出售龙湖花园三房", owner);
		// A type-7 notice that has only been received shows the owner-entrustment badge on the
		// home tab.
		assertTrue(main.findViewById(R.id.yf_unread_yezhuweituo_number_tv).isShown());
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, "业主委托", "张建国委托您出售龙湖花园三房", owner);
		Intent o = nextStarted();
		assertEquals(OwnerhouseDetailActivity.class.getName(), o.getComponent().getClassName());
		assertEquals("32f9dc51b3f1057e1726a1c4", o.getStringExtra("id"));
		// back on the main screen the badge is gone
		new Instrumentation().callActivityOnPause(main);
		new Instrumentation().callActivityOnResume(main);
		idle(100);
		assertFalse(main.findViewById(R.id.yf_unread_yezhuweituo_number_tv).isShown());
		assertEquals(2, dao.get("32f9dc51b3f1057e1726a1c4", 7, "2015-06-20 09:30:00").getStatus());
	}

	@Test
	public void routesOpenedPushesByType()
	{
		login("liming", "abc123");
		// 1: a listing by its business type; 6: a deal notice of a reported customer
		pushBoth("房源推送", "龙湖花园精装三房", extras("1", "144cce165e9b405a014d015e", ",\"business\":\"1\""));
		Intent i = nextStarted();
		assertEquals(ProjectUsersaleDetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("144cce165e9b405a014d015e", i.getStringExtra("usersaleId"));
		pushBoth("预约通知", "您报备的客户王先生已被案场确认。", extras("6", "d68005ccf362b82d084551b6", ""));
		i = nextStarted();
		assertEquals(MyAppointmentDetailActivity.class.getName(), i.getComponent().getClassName());
		// A type-6 notice opens the appointment detail with dealStatus 1.
		assertEquals(1, i.getIntExtra("dealStatus", 0));
		// 4 with a link opens it; 8: the news page the server names, or the city's news list when it names none
		pushBoth("广告", "新盘开盘", extras("4", "ad1", ",\"pushUrl\":\"http://localhost:8765/gardalio_help\""));
		// Type 4 with a real pushUrl opens it, passing the link through as detailUrl.
		assertEquals("http://localhost:8765/gardalio_help", nextStarted().getStringExtra("detailUrl"));
		pushBoth("有房资讯", "金域华府二期开盘", extras("8", "c82561ec215a6e31807ceedf", ""));
		// started() waits, because this screen is only launched after its own request returns.
		i = started();
		assertEquals(MyWebViewActivity.class.getName(), i.getComponent().getClassName());
		// The detail link is the host_name resource, then /news/html/detail/, then the objectId
		// from the extras.
		assertEquals(app().getString(R.string.host_name) + "/news/html/detail/c82561ec215a6e31807ceedf", i.getStringExtra("detailUrl"));
		pushBoth("有房资讯", "已删除的资讯", extras("8", "000000000000000000000000", ""));
		// For this objectId the app falls back to the news index of the logged-in agent's city.
		assertEquals(app().getString(R.string.host_name) + "/news/html/index?city=重庆", started().getStringExtra("detailUrl"));
		// 12: an appraisal opens my appraisals; a type outside 1-12 opens nothing
		pushBoth("点评", "新的点评", extras("12", "x", ""));
		assertEquals(MyAppraiseActivity.class.getName(), nextStarted().getComponent().getClassName());
		pushBoth("其他", "未知推送", extras("13", "y", ""));
		// Type 13 starts nothing, so the queue of started intents stays empty.
		assertNull(nextStarted());
	}

	/** The deal notices kept on the phone: a row opens its customer; a long press removes the notice. */
	@Test
	public void keptDealNoticeOpensAndIsRemoved()
	{
		login("liming", "abc123");
		// Only received, never opened, so the notice stays in the store for the list below.
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "预约通知", "您报备的客户王先生已被案场确认。", extras("6", "d68005ccf362b82d084551b6", ""));
		AppointmentListActivity notices = open(AppointmentListActivity.class, null);
		ListView rows = ((PullToRefreshListView) notices.findViewById(R.id.yf_appointment_list_listView)).getRefreshableView();
		assertTrue(waitFor(() -> rows.getCount() == 2)); // the pull header and the notice
		// Position 1 is the notice; position 0 is the pull-to-refresh header.
		rows.performItemClick(null, 1, 0);
		assertEquals("d68005ccf362b82d084551b6", nextStarted().getStringExtra("customerId"));
		// The long press only starts ContextMenuActivity; the test creates that screen itself from
		// the same intent and feeds its result back by hand.
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, 1, 0);
		Intent menu = nextStarted();
		ContextMenuActivity remove = open(ContextMenuActivity.class, new Intent(menu));
		remove.removeAppointment(null);
		// Returns the menu's result to the list so it reloads from the store.
		shadowOf(notices).receiveResult(menu, shadowOf(remove).getResultCode(), shadowOf(remove).getResultIntent());
		assertTrue(waitFor(() -> texts(notices).contains("没有数据了!")));
		// After removal the store holds no type-6 notices.
		assertTrue(new PushMessageDao(app()).getPushMessageList2(6).isEmpty());
	}

	/** Waits for the screen the app starts next (its request may run first). */
	private static Intent started()
	{
		// A one-element array lets the lambda keep the intent it polled, since a lambda cannot
		// assign a local variable.
		Intent[] n = new Intent[1];
		assertTrue(waitFor(() -> (n[0] = nextStarted()) != null));
		return n[0];
	}

	@Test
	public void showsPushedAnnouncement()
	{
		login("liming", "abc123");
		pushBoth("系统通知", "端午节期间客服电话照常服务。", extras("5", "n1", ""));
		AdvertisementActivity ad = (AdvertisementActivity) follow(AdvertisementActivity.class);
		List<String> t = texts(ad);
		// The announcement title appears in exactly two text views of the screen.
		assertEquals(2, t.stream().filter("系统通知"::equals).count());
		// The alert body is shown indented by two full-width spaces.
		assertTrue(t.toString(), t.contains("　　端午节期间客服电话照常服务。"));
		// back: MainActivity is not running here, so it is opened
		ad.onBackPressed();
		assertTrue(ad.isFinishing());
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
		// A pushUrl holding the text "null" is not treated as a link: the announcement screen is
		// shown, unlike the type-4 push with a real link in routesOpenedPushesByType.
		pushBoth("广告", "会员特惠", extras("4", "n2", ",\"pushUrl\":\"null\""));
		AdvertisementActivity ad2 = (AdvertisementActivity) follow(AdvertisementActivity.class);
		assertTrue(texts(ad2).contains("　　会员特惠"));
		// Now that the main screen is running, back only finishes the announcement and starts
		// nothing.
		mainRunning();
		ad2.onBackPressed();
		assertTrue(ad2.isFinishing());
		assertNull(nextStarted());
	}

	/** A second chat client (another user's phone), logged in with its own account. */
	private static EMChatManager client(String user) throws Exception
	{
		EMChatManager c = new EMChatManager();
		// The account is created on the chat server before login, so any chat id can be used as a
		// sender.
		c.createAccountOnServer(user, "pw");
		c.login(user, "pw", callback());
		return c;
	}

	private static EMCallBack callback()
	{
		return new EMCallBack() {
			public void onSuccess()
			{
			}

			public void onError(int code, String message)
			{
				// Any chat error fails the test with the server's message instead of being
				// ignored.
				throw new AssertionError(message);
			}

			public void onProgress(int progress, String status)
			{
			}
		};
	}

	private static Notification notification()
	{
		List<Notification> all = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		// The most recently posted notification, or null when none has been posted.
		return all.isEmpty() ? null : all.get(all.size() - 1);
	}

	@Test
	public void opensChatNotification() throws Exception
	{
		login("liming", "abc123");
		// a house owner writes from the owner's page (chat id <customerId>_1)
		EMChatManager owner = client("f56fecf4b10d4eecb05decc7_1");
		EMMessage m = EMMessage.createSendMessage(EMMessage.Type.TXT);
		m.addBody(new TextMessageBody("您好,房子还在卖吗?"));
		m.setReceipt(LIMING);
		m.setAttribute("customerId", "f56fecf4b10d4eecb05decc7");
		m.setAttribute("objectId", "32f9dc51b3f1057e1726a1c4");
		// The integer type attribute reaches the chat screen as the string "1".
		m.setAttribute("type", 1);
		m.setAttribute("title", "龙湖花园三房 业主直售");
		owner.sendMessage(m, callback());
		idle(200);
		Notification n = notification();
		assertEquals("您收到了一条新的消息!", n.tickerText.toString());
		// The text counts senders and messages; after a second sender's message it ends in
		// 发来了2条消息, so the count runs across senders.
		assertEquals("1个好友，发来了1条消息", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertTrue(waitFor(() -> MainApplication.getInstance().getProprietorList().containsKey("f56fecf4b10d4eecb05decc7_1")));
		assertEquals("张建国", MainApplication.getInstance().getProprietorList().get("f56fecf4b10d4eecb05decc7_1").getNick());
		// Sending the notification's PendingIntent starts the proprietor chat, since the last
		// sender was an owner.
		n.contentIntent.send();
		ChatOfProprietorActivity chat = (ChatOfProprietorActivity) follow(ChatOfProprietorActivity.class);
		assertEquals("f56fecf4b10d4eecb05decc7", chat.getIntent().getStringExtra("customerId"));
		assertEquals("1", chat.getIntent().getStringExtra("type"));
		assertTrue(texts(chat).toString(), texts(chat).contains("龙湖花园三房 业主直售"));

		// another agent, not a friend: stored as a stranger; the notification opens the chat with him
		EMChatManager other = client(WANGFANG);
		EMMessage w = EMMessage.createSendMessage(EMMessage.Type.TXT);
		w.addBody(new TextMessageBody("望京的两居还在吗"));
		w.setReceipt(LIMING);
		other.sendMessage(w, callback());
		idle(200);
		assertTrue(notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString().endsWith("发来了2条消息"));
		// A sender who is not a friend is added to the stranger list, with the nick taken from the
		// server.
		assertTrue(waitFor(() -> MainApplication.getInstance().getStrangerList().containsKey(WANGFANG)));
		assertEquals("王芳", MainApplication.getInstance().getStrangerList().get(WANGFANG).getNick());
		notification().contentIntent.send();
		Intent c = nextStarted();
		assertEquals(ChatActivity.class.getName(), c.getComponent().getClassName());
		assertEquals(WANGFANG, c.getStringExtra("userId"));
	}

	/** A house owner with no WeChat id writes: he is stored as a proprietor all the same. */
	@Test
	public void ownerWithoutWechatIdWrites() throws Exception
	{
		login("liming", "abc123");
		// Every owner row loses its WeChat ids, yet the sender must still be stored as a
		// proprietor.
		for (Object o : ReplacementServer.table("owners"))
			((JSONObject) o).put("openId", new ArrayList<String>());
		EMMessage m = EMMessage.createSendMessage(EMMessage.Type.TXT);
		m.addBody(new TextMessageBody("您好,房子还在卖吗?"));
		m.setReceipt(LIMING);
		client("f56fecf4b10d4eecb05decc7_1").sendMessage(m, callback());
		idle(200);
		assertTrue(waitFor(() -> MainApplication.getInstance().getProprietorList().containsKey("f56fecf4b10d4eecb05decc7_1")));
		assertEquals("张建国", MainApplication.getInstance().getProprietorList().get("f56fecf4b10d4eecb05decc7_1").getNick());
	}

	@Test
	public void signsOutWhenAccountLogsInElsewhere() throws Exception
	{
		MainActivity main = login("liming", "abc123");
		mainRunning();
		assertTrue(GlobalParameters.IS_LOGIN);
		// The switch is set true first, so reading false afterwards proves the sign-out wrote it.
		app().getSharedPreferences("yf_subscription_setting_preferences", 0).edit().putBoolean("subscription_switch", true).commit();
		// Logging in set the push alias to the agent's id.
		assertEquals(LIMING, JPushInterface.alias);
		// the same account logs in on a second phone
		new EMChatManager().login(LIMING, "abc123", callback());
		idle(200);
		assertFalse(GlobalParameters.IS_LOGIN);
		assertFalse(GlobalParameters.IS_LOGIN_CHAT);
		assertEquals("", JPushInterface.alias);
		assertTrue(JPushInterface.stopped);
		// The default passed is true, so false means the sign-out wrote the value, not that it is
		// missing.
		assertFalse(app().getSharedPreferences("yf_subscription_setting_preferences", 0).getBoolean("subscription_switch", true));
		assertTrue(main.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		// The server clears the user's jpush flag only after the app's request arrives, hence the
		// wait.
		assertTrue(waitFor(() -> Boolean.FALSE.equals(user(LIMING).getBoolean("jpush"))));
	}

	@Test
	public void registersWithWechat()
	{
		// Cleared first so the assertion proves the refresh broadcast performed the registration.
		WXAPIFactory.registeredAppId = null;
		app().sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
		idle(100);
		assertEquals("YOUR_WECHAT_APP_ID", WXAPIFactory.registeredAppId);
	}

	@Test
	public void backgroundUpdate() throws Exception
	{
		// the receiver consumes the ordered broadcast: a later receiver never gets it
		final boolean[] later = new boolean[1];
		app().registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent)
			{
				later[0] = true;
			}
		}, new IntentFilter(UpdateBackgroundReceiver.ACTION) {{ setPriority(-10); }});
		// Only an ordered broadcast can be aborted, so it is sent ordered; later[0] staying false
		// shows the app's receiver stopped it.
		app().sendOrderedBroadcast(new Intent(UpdateBackgroundReceiver.ACTION), null);
		idle(100);
		assertFalse(later[0]);
		// logging out (more -> 设置 -> 退出登录) stops the service if it runs
		MainActivity main = login("liming", "abc123");
		ActivityManager.RunningServiceInfo s = new ActivityManager.RunningServiceInfo();
		s.service = new ComponentName(app(), UpdateInBackgroundService.class);
		// Reporting the update service as running makes the logout path decide to stop it.
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(List.of(s));
		main.findViewById(R.id.yf_main_more_iv).performClick();
		// The more button opens a popup whose 设置 entry leads to the settings screen.
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.yf_title_add_setting_ll).performClick();
		follow(SettingActivity.class).findViewById(R.id.yf_logout_btn).performClick();
		idle(200);
		assertEquals(UpdateInBackgroundService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
		// exit from the main screen: confirm, the process ends
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		android.app.AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否退出应用", shadowOf(d).getMessage().toString());
		d.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		idle(50);
		// Confirming releases the main screen's wake lock and kills the process.
		assertNull(main.getWakeLock());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
