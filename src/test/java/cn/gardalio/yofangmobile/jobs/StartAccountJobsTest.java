/*
 * Drives the app's start-up, first-run guide, log-in, registration, password recovery and main-tab
 * flows end to end under Robolectric. Tests click views by resource id, then check the activity
 * started next, dialogs, toasts, shared preferences and the rows that ReplacementServer keeps in
 * its tables. Server data is read and edited in place through ReplacementServer.table and config,
 * so a test can change what the server answers partway through a flow and see the app react. Work
 * that finishes after a click is polled with waitFor. The static helpers at the end read
 * preferences and dialogs, find users and list items, take the server offline and back, and drain
 * started intents so that a check sees only what its own click opened.
 */
package cn.gardalio.yofangmobile.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;

import cn.gardalio.yofangmobile.AppTestBase;
import cn.gardalio.yofangmobile.GlobalParameters;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.activity.AppIntroVerticalActivity;
import cn.gardalio.yofangmobile.activity.AreaSwitchActivity;
import cn.gardalio.yofangmobile.activity.CareBusinessSwitchActivity;
import cn.gardalio.yofangmobile.activity.ForgetpwdNewActivity;
import cn.gardalio.yofangmobile.activity.GetUserHeadpicActivity;
import cn.gardalio.yofangmobile.activity.LoginActivity;
import cn.gardalio.yofangmobile.activity.MainActivity;
import cn.gardalio.yofangmobile.activity.RegisteFirNewActivity;
import cn.gardalio.yofangmobile.activity.RegisteThrActivity;
import cn.gardalio.yofangmobile.activity.SplashActivity;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.db.dao.FriendInfoDao;
import cn.gardalio.yofangmobile.db.dao.GroupsDao;
import cn.gardalio.yofangmobile.net.CustomerHttpClient;
import cn.gardalio.yofangmobile.utils.PushMessageTypePreferenceUtils;
import cn.jpush.android.api.JPushInterface;
import stubs.server.ReplacementServer;

/**
 * Start and account jobs: start and session restore, first-run guide, log in, register,
 * forgotten password, city and tiles of the Home and Work tabs, the Me tab.
 */
public class StartAccountJobsTest extends AppTestBase
{
	/**
	 * Runs before every test. reset is called on the class rather than on an instance, so chat
	 * state left by an earlier test, including the second EMChatManager that the log-in test
	 * builds, does not carry into the next test.
	 */
	@Before
	public void emptyChat()
	{
		EMChatManager.reset();
	}

	// ---------------------------------------------------------------- start and session restore

	@Test
	public void savedLoginSkipsLoginScreenAndRefreshesStatus() throws Exception
	{
		// Logs in by account name. The files directory must then hold a non-empty sqlite-init.db
		// and 22 files matching sqlite-*.db in all; the pattern also matches sqlite-init.db, so
		// that file is one of the 22.
		login("wangfang", "abc123");
		File files = RuntimeEnvironment.getApplication().getFilesDir();
		assertTrue(new File(files, "sqlite-init.db").length() > 0);
		assertEquals(22, files.list((d, n) -> n.matches("sqlite-.*\\.db")).length);
		// meanwhile the certification was taken up; the app is started again within the hour
		String id = user("wangfang").getString("id");
		// Sets every certifies row of this user to authStatus 2 on the server side. The restarted
		// app can then only show 2 in yf_userinfo_preferences by fetching the status again.
		for (Object c : ReplacementServer.table("certifies"))
			if (id.equals(((JSONObject) c).getString("userId"))) ((JSONObject) c).put("authStatus", 2);
		// Clears both the local alias and the server's jpush flag. The two checks after the
		// restart then show that a restored session registers the alias again, rather than keeping
		// the one from the first login.
		JPushInterface.alias = null;
		user("wangfang").put("jpush", false);
		// Simulates a cold start. The in-memory login flags drop and pending started intents are
		// drained, while preferences and files stay as they are; those are what the saved-login
		// path reads.
		newProcess();
		open(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		// The launcher start passes through LoginActivity with enterFlag SplashActivity. The
		// screen must already be finishing when inspected, meaning the saved login carries it
		// straight on to MainActivity without input.
		LoginActivity login = (LoginActivity) follow(LoginActivity.class);
		assertEquals("SplashActivity", login.getIntent().getStringExtra("enterFlag"));
		assertTrue(login.isFinishing());
		follow(MainActivity.class);
		// Polled rather than asserted at once, because the refresh need not be done when
		// MainActivity opens. The default of -1 makes a missing key fail as well.
		assertTrue(waitFor(() -> prefs("yf_userinfo_preferences").getInt("authStatus", -1) == 2));
		assertEquals(id, JPushInterface.alias);
		assertTrue(user("wangfang").getBooleanValue("jpush"));

		// a saved login older than an hour checks the version first; a newer one offers the update
		MainApplication.getInstance().setLoginTime(System.currentTimeMillis() - 2 * 3600 * 1000);
		// The login time moves back 2 * 3600 * 1000 = 7,200,000 ms, which is two hours and so past
		// the one-hour limit. With versionName raised to 1.1 on the server, start-up shows the
		// update dialog before anything else.
		ReplacementServer.config("appVersion").put("versionName", "1.1");
		newProcess();
		open(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		AlertDialog update = latestDialog("更新提示");
		assertEquals("1.修复已知问题\n2.优化房源列表加载速度", shadowOf(update).getMessage().toString());
		// The negative button declines the update. Start-up then continues through LoginActivity
		// to MainActivity, as it does for a recent saved login.
		update.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		follow(LoginActivity.class);
		follow(MainActivity.class);
	}

	@Test
	public void importantUpdateIsForcedAndRememberedOfflineStartGoesOn() throws Exception
	{
		// an important update can only be taken; it is remembered and shown at once on the next start
		ReplacementServer.config("appVersion").put("versionName", "1.1");
		// updateLevel IMP turns the same version into an important one. The dialog's title
		// changes, and its negative button only offers to quit the program.
		ReplacementServer.config("appVersion").put("updateLevel", "IMP");
		open(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
		AlertDialog forced = latestDialog("强制更新提示");
		assertEquals("退出程序", forced.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		// The flag lives in the package-named preferences file under version_update_imp. Its
		// default of false makes an absent key fail the check.
		assertTrue(prefs("cn.gardalio.yofangmobile_preferences").getBoolean("version_update_imp", false));
		open(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		// Comparing references shows that the second start built a new dialog, instead of the
		// first dialog still being the latest one.
		assertTrue(again != forced);
		assertEquals("强制更新提示", shadowOf(again).getTitle().toString());
		// the download is no package of this app signed as it is: not installed, the app ends
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// External storage is mounted first so the download has somewhere to write. After the
		// click, the test expects a failure toast, a non-empty temp.apk in external storage, a
		// killed process and no started intent; the toast is polled because the download need not
		// be done when the click returns.
		again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> "apk下载失败".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(new File(Environment.getExternalStorageDirectory(), "temp.apk").length() > 0);
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		assertEquals(null, nextStarted());

		// offline the start tells so and goes on
		prefs("cn.gardalio.yofangmobile_preferences").edit().clear().commit();
		// Clearing the package-named preferences just before this removes version_update_imp and
		// isfirstuse. The offline start is then not held by the forced dialog and goes to the
		// first-run guide.
		serverDown(true);
		// The finally block restarts the server even when an assertion fails, so later tests do
		// not begin with the server's socket closed.
		try
		{
			open(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
			follow(AppIntroVerticalActivity.class);
			assertEquals("网络连接错误.请检查网络", ShadowToast.getTextOfLatestToast());
		}
		finally
		{
			serverDown(false);
		}
	}

	// ---------------------------------------------------------------- first-run guide

	@Test
	public void guideRecordsFirstUseAndInstallThenOpensLogin() throws Exception
	{
		// A fixed device id on the shadowed TelephonyManager lets the install record be matched
		// exactly below.
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
				.setDeviceId("860123456789012");
		open(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		Activity guide = follow(AppIntroVerticalActivity.class);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.yf_appintro_vp);
		// The guide has four pages. The loop moves through pages 1, 2 and 3 with 50 ms of idle
		// after each, and the start button is tapped only after the last page.
		assertEquals(4, pager.getAdapter().getCount());
		for (int page = 1; page < 4; page++)
		{
			pager.setCurrentItem(page);
			idle(50);
		}
		guide.findViewById(R.id.yf_startExperience_btn).performClick();
		// isfirstuse becomes 1 on the tap; the default of 0 makes a missing key fail.
		assertEquals(1, prefs("cn.gardalio.yofangmobile_preferences").getInt("isfirstuse", 0));
		assertEquals("SplashActivity", follow(LoginActivity.class).getIntent().getStringExtra("enterFlag"));
		// get(0) reads the first row of the installs table, which must carry type android and,
		// under macId, the device id set above.
		JSONObject install = (JSONObject) ReplacementServer.table("installs").get(0);
		assertEquals("android", install.getString("type"));
		assertEquals("860123456789012", install.getString("macId"));
	}

	// ---------------------------------------------------------------- log in

	@Test
	public void loginCreatesChatAccountAndLoadsContactsGroupsAndSettings() throws Exception
	{
		// The friend's chat account is created and logged in from a second EMChatManager, which
		// accepts the test user's id. The callback throws on any error, so a failed setup stops
		// the test at this point.
		String me = user("liming").getString("id"), friend = user("wangfang").getString("id");
		EMChatManager other = new EMChatManager();
		other.createAccountOnServer(friend, "abc123");
		other.login(friend, "abc123", callback());
		other.acceptInvitation(me);
		// A server group row lists both user ids and names the friend as manager. After login,
		// GroupsDao must hold it under the same group id.
		JSONObject group = new JSONObject();
		group.put("group_em_Id", "1433000000001");
		group.put("group_em_name", "渝北合作群");
		group.put("group_em_userIds", new JSONArray().fluentAdd(me).fluentAdd(friend));
		group.put("group_em_manager", friend);
		ReplacementServer.table("groups").add(group);

		// Logs in by mobile number. user() matches either the account or the mobile field, so the
		// name used below finds the same row.
		MainActivity main = login("13912345678", "abc123");
		assertTrue(user("liming").getBooleanValue("huanxin"));
		assertEquals(me, MainApplication.getInstance().getUserName());
		assertTrue(GlobalParameters.IS_LOGIN && GlobalParameters.IS_LOGIN_CHAT);
		// The friend's nick must be stored in FriendInfoDao, in a contact map keyed by the
		// friend's user id.
		assertEquals("王芳", new FriendInfoDao(main).getContactList().get(friend).getNick());
		// Groups, subscription settings and auth status are polled because they can arrive after
		// MainActivity is shown. authStatus 3 is the value expected for this user, unlike the 2
		// written in the restore test.
		assertTrue(waitFor(() -> new GroupsDao(main).queryInfoByGroupId("1433000000001") != null));
		assertEquals("李明", prefs("yf_userinfo_preferences").getString("realname", ""));
		assertTrue(waitFor(() -> prefs("yf_subscription_setting_preferences").contains("subscription_switch")));
		assertTrue(waitFor(() -> prefs("yf_userinfo_preferences").getInt("authStatus", -1) == 3));
		assertEquals(me, JPushInterface.alias);
		assertTrue(user("liming").getBooleanValue("jpush"));
	}

	@Test
	public void loginChecksInputAndNetwork() throws Exception
	{
		// startApp yields the login screen. With only the user name filled in, the click shows the
		// empty-fields error in a dialog, which dialogText reads by view id.
		LoginActivity login = startApp();
		((EditText) login.findViewById(R.id.yf_username_et)).setText("liming");
		login.findViewById(R.id.yf_confirm_btn).performClick();
		assertEquals("帐号密码不能为空", dialogText(R.id.yf_error_msg_tv));
		((EditText) login.findViewById(R.id.yf_password_et)).setText("abc124");
		login.findViewById(R.id.yf_confirm_btn).performClick();
		assertTrue(waitFor(() -> "提示:用户名或密码错误".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(GlobalParameters.IS_LOGIN);
		// A null active network makes the app see no connection, so the next click is refused with
		// the no-network dialog text.
		shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		login.findViewById(R.id.yf_confirm_btn).performClick();
		assertEquals("网络不可用", dialogText(R.id.yf_error_msg_tv));
	}

	// ---------------------------------------------------------------- register

	@Test
	public void registerWithSmsCodeRegionBusinessAndAvatarThenLogIn() throws Exception
	{
		// The register button leads to the first registration screen, where a mobile number is
		// entered and a code requested.
		LoginActivity login = startApp();
		login.findViewById(R.id.yf_login_registe_btn).performClick();
		RegisteFirNewActivity first = (RegisteFirNewActivity) follow(RegisteFirNewActivity.class);
		((EditText) first.findViewById(R.id.yf_register_mobile)).setText("13800138000");
		// Requesting a code writes one row to the sms table. It also turns the same button into a
		// countdown, whose text must end with the resend suffix.
		first.findViewById(R.id.yf_register_again).performClick();
		assertTrue(waitFor(() -> ReplacementServer.table("sms").size() == 1));
		assertTrue(waitFor(() -> ((TextView) first.findViewById(R.id.yf_register_again)).getText().toString().endsWith("秒后可重新发送验证码")));
		// The code is read back from the sms row, the way a user would read it from the text
		// message.
		String code = ReplacementServer.table("sms").getJSONObject(0).getString("verificationCode");
		((EditText) first.findViewById(R.id.yf_register_yanzhengma)).setText(code);
		first.findViewById(R.id.yf_register_nextbtn1).performClick();
		// The third screen is built by hand from the started intent. It is kept as a controller so
		// it can be paused and resumed later to refresh its labels.
		Intent toThird = nextStarted();
		ActivityController<RegisteThrActivity> thirdScreen = Robolectric.buildActivity(RegisteThrActivity.class, toThird).setup();
		RegisteThrActivity third = thirdScreen.get();
		assertEquals("13800138000", ((EditText) third.findViewById(R.id.yf_regist_username)).getText().toString());

		// The region screen is confirmed as offered. On the business screen, second-hand and
		// office are picked, and they end up on the server as careBusiness [1,4].
		third.findViewById(R.id.yf_switch_qy).performClick();
		follow(AreaSwitchActivity.class).findViewById(R.id.yf_updateuser_area_ok_ll).performClick();
		third.findViewById(R.id.yf_switch_hy).performClick();
		Activity business = follow(CareBusinessSwitchActivity.class);
		business.findViewById(R.id.yf_carebusiness_ershou_ll).performClick();
		business.findViewById(R.id.yf_carebusiness_office_ll).performClick();
		business.findViewById(R.id.test_carebusiness_ok_ll).performClick();
		third.findViewById(R.id.yf_userheadpic_iv).performClick();
		Activity avatar = follow(GetUserHeadpicActivity.class);
		// The avatar flow is answered by hand. The gallery pick returns a media content URI; the
		// crop request that follows must ask for outputX 200 and is answered with a 200 by 200
		// bitmap under data.
		avatar.findViewById(R.id.yf_getphoto_btn).performClick();
		shadowOf(avatar).receiveResult(nextStarted(), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = nextStarted();
		assertEquals(200, crop.getIntExtra("outputX", 0));
		shadowOf(avatar).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
		avatar.findViewById(R.id.yf_setphoto_btn).performClick();
		// The choices made on other screens are checked only after the third screen is paused and
		// resumed. Its texts must then include the business and region labels.
		thirdScreen.pause().resume();
		assertTrue(texts(third).contains("二手房等"));
		assertTrue(texts(third).contains("重庆-渝北-龙头寺"));

		((EditText) third.findViewById(R.id.yf_register_nicheng)).setText("张三");
		((EditText) third.findViewById(R.id.yf_register_pwd)).setText("abc123");
		((EditText) third.findViewById(R.id.yf_register_repwd)).setText("abc123");
		// Finishing registration closes the third screen. The user row found by mobile must hold
		// the nickname and the business ids, and, once the upload completes, a mediumPath
		// containing /upload/.
		third.findViewById(R.id.yf_register_end).performClick();
		assertTrue(waitFor(() -> third.isFinishing()));
		JSONObject created = user("13800138000");
		assertEquals("张三", created.getString("realName"));
		assertEquals("[1,4]", created.getJSONArray("careBusiness").toJSONString());
		assertTrue(waitFor(() -> created.getString("mediumPath").contains("/upload/")));
		// The third screen's result code is handed back to the first screen by hand. The first
		// screen must then finish, leaving the login screen open to sign in with the new account.
		shadowOf(first).receiveResult(toThird, shadowOf(third).getResultCode(), null);
		assertTrue(first.isFinishing());

		((EditText) login.findViewById(R.id.yf_username_et)).setText("13800138000");
		((EditText) login.findViewById(R.id.yf_password_et)).setText("abc123");
		login.findViewById(R.id.yf_confirm_btn).performClick();
		follow(MainActivity.class);
	}

	@Test
	public void registerRejectsWrongCodeAndShortPassword() throws Exception
	{
		// Opened directly, with activityFlag set to LoginActivity's flag, instead of going through
		// the login screen.
		RegisteFirNewActivity first = open(RegisteFirNewActivity.class,
				new Intent().putExtra("activityFlag", LoginActivity.LOGIN_ACTIVITY_FLAG));
		((EditText) first.findViewById(R.id.yf_register_mobile)).setText("13800138000");
		first.findViewById(R.id.yf_register_again).performClick();
		assertTrue(waitFor(() -> ReplacementServer.table("sms").size() == 1));
		((EditText) first.findViewById(R.id.yf_register_yanzhengma)).setText("abcdef");
		first.findViewById(R.id.yf_register_nextbtn1).performClick();
		assertEquals("验证码不正确", ShadowToast.getTextOfLatestToast());
		assertEquals(null, nextStarted());

		// The third screen is opened with phonenum and city extras. A three-character password,
		// the same in both fields, is refused with a toast.
		RegisteThrActivity third = open(RegisteThrActivity.class,
				new Intent().putExtra("phonenum", "13800138000").putExtra("city", "重庆"));
		((EditText) third.findViewById(R.id.yf_register_nicheng)).setText("张三");
		((EditText) third.findViewById(R.id.yf_register_pwd)).setText("abc");
		((EditText) third.findViewById(R.id.yf_register_repwd)).setText("abc");
		third.findViewById(R.id.yf_register_end).performClick();
		assertEquals("请输入正确密码", ShadowToast.getTextOfLatestToast());
	}

	// ---------------------------------------------------------------- forgotten password

	@Test
	public void forgottenPasswordIsTextedAfterSmsCode() throws Exception
	{
		LoginActivity login = startApp();
		login.findViewById(R.id.yf_login_forgetpwd_tv).performClick();
		Activity forget = follow(ForgetpwdNewActivity.class);
		EditText mobile = (EditText) forget.findViewById(R.id.yf_forgetpwd_mobile);
		// The confirm button starts disabled. Asking for a code while the mobile field is empty
		// gives a toast, and only the later request adds an sms row.
		assertFalse(forget.findViewById(R.id.yf_forgetpwd_surebtn).isEnabled());
		forget.findViewById(R.id.yf_forgetpwd_again).performClick();
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
		mobile.setText("13912345678");
		forget.findViewById(R.id.yf_forgetpwd_again).performClick();
		assertTrue(waitFor(() -> ReplacementServer.table("sms").size() == 1));
		assertTrue(waitFor(() -> ((TextView) forget.findViewById(R.id.yf_forgetpwd_again)).getText().toString().endsWith("秒后可重新发送验证码")));
		EditText code = (EditText) forget.findViewById(R.id.yf_forgetpwd_yzm);
		code.setText("abcdef");
		forget.findViewById(R.id.yf_forgetpwd_surebtn).performClick();
		assertEquals("验证码不正确", ShadowToast.getTextOfLatestToast());
		code.setText(ReplacementServer.table("sms").getJSONObject(0).getString("verificationCode"));
		// The right code makes the server send a second sms. Its text must contain the stored
		// password of the user row, and that stored value must not equal abc123.
		forget.findViewById(R.id.yf_forgetpwd_surebtn).performClick();
		assertTrue(waitFor(() -> ReplacementServer.table("sms").size() == 2));
		String text = ReplacementServer.table("sms").getJSONObject(1).getString("text");
		assertTrue(text.contains(user("liming").getString("password")));
		assertFalse("abc123".equals(user("liming").getString("password")));
		// The result is shown in an alert built from the app's own layout, so the message is read
		// by id. The first child of its button layout closes the form, and the flow returns to
		// LoginActivity.
		assertTrue(waitFor(() -> "密码已发送至您的手机,请注意查收".equals(alertText(R.id.yf_dialog_msg_tv))));
		((android.view.ViewGroup) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.yf_dialog_btnlayout_ll))
				.getChildAt(0).performClick();
		assertTrue(forget.isFinishing());
		follow(LoginActivity.class);
	}

	// ---------------------------------------------------------------- city and tiles

	@Test
	public void cityPickRefreshesAdsAndTilesOpenModules() throws Exception
	{
		// an owner's commission was pushed before: its badge shows on the Home tab
		PushMessageTypePreferenceUtils.getInstance(MainApplication.applicationContext).setTypeYezhuNotice("新的业主委托");
		MainActivity main = login("liming", "abc123");
		assertEquals(View.VISIBLE, main.findViewById(R.id.yf_unread_yezhuweituo_number_tv).getVisibility());
		// Only the commission badge is visible. The viewing-request badge stays gone because
		// nothing was pushed for it.
		assertEquals(View.GONE, main.findViewById(R.id.yf_unread_lookhouse_number_tv).getVisibility());
		TextView cityTv = (TextView) main.findViewById(R.id.yf_title_city_select_tv);
		assertEquals("重庆", cityTv.getText().toString());
		// Tapping the city title opens a popup list. position() finds the entry by value, so the
		// test does not depend on the order of cities.
		cityTv.performClick();
		PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView cities = (ListView) window.getContentView().findViewById(R.id.yf_title_city_select_lv);
		int beijing = position(cities, "北京");
		// Picking Beijing changes the title and stores location in the package-named preferences.
		// It also reloads the ad schedule, whose cached JSON must then mention ad-wangjing.
		cities.performItemClick(null, beijing, beijing);
		assertEquals("北京", cityTv.getText().toString());
		assertEquals("北京", prefs("cn.gardalio.yofangmobile_preferences").getString("location", ""));
		assertTrue(waitFor(() -> prefs("cn.gardalio.yofangmobile_preferences").getString("adSchedulings_applunbo", "").contains("ad-wangjing")));
		// The carousel turns visible once the ads load. The first ad opens a project detail screen
		// with a fixed projectId, and the second opens a web view whose detailUrl ends with the
		// help path.
		View carousel = main.findViewById(R.id.yf_home_lunbo_vf);
		assertTrue(waitFor(() -> carousel.getVisibility() == View.VISIBLE));
		android.widget.Adapter ads = ((android.widget.AdapterView<?>) carousel).getAdapter();
		// getView builds each item view outside any parent and clicks it. Anything started must
		// therefore come from a listener the adapter sets on the view itself.
		ads.getView(0, null, null).performClick();
		Intent ad = nextStarted();
		assertEquals("cn.gardalio.yofangmobile.activity.ProjectElectronicDetailNewActivity", ad.getComponent().getClassName());
		assertEquals("e729b5c3f7acd309f07c5119", ad.getStringExtra("projectId"));
		ads.getView(1, null, null).performClick();
		assertTrue(nextStarted().getStringExtra("detailUrl").endsWith("/gardalio_help"));

		// Tile ids and expected screen names are parallel arrays, eight each here and nine for the
		// Work tab. assertOpens pairs them by index.
		int[] homeTiles = { R.id.yf_main_newhouse_ll, R.id.yf_main_ershouhouse_ll, R.id.yf_main_network_ll,
				R.id.yf_main_cooperation_ll, R.id.yf_main_myhousing_ll, R.id.yf_main_myweituo_ll,
				R.id.yf_main_appoint_lookhouse_ll, R.id.yf_main_mycustomer_ll };
		String[] homeScreens = { "ProjectNewHouseActivity", "ProjectWebHouseActivity", "ProjectErShouFangActivity",
				"CooperationActivity", "MyhousingActivity", "OwnerhouseListActivity", "MyLookHouseActivity",
				"MyCustomerActivity" };
		assertOpens(main, homeTiles, homeScreens);
		// Switching to the Work tab gets 200 ms of idle. With Beijing chosen the dictionary tile
		// is visible, unlike the Chengdu case in the next test.
		main.findViewById(R.id.yf_navigation_work_rl).performClick();
		idle(200);
		assertEquals(View.VISIBLE, main.findViewById(R.id.yf_project_tab_dictionary).getVisibility());
		int[] workTiles = { R.id.yf_project_tab_webresource, R.id.yf_project_tab_cooperation,
				R.id.yf_project_tab_dictionary, R.id.yf_project_tab_customer, R.id.yf_project_tab_mycooperation,
				R.id.yf_project_tab_myhousing, R.id.yf_project_tab_subscribe, R.id.yf_project_tab_collection,
				R.id.yf_project_tab_myapplylookhouse };
		String[] workScreens = { "ProjectUsersaleActivity", "CooperationActivity", "ProjectLouPanDicActivity",
				"MyAppointmentListActivity", "MyCooperationListActivity", "MyhousingActivity", "HouseListActivity",
				"ProjectCollectionActivity", "MyLookHouseActivity" };
		assertOpens(main, workTiles, workScreens);
	}

	@Test
	public void loggedOutWorkTileLogsInFirstAndDictionaryOnlyForTwoCities() throws Exception
	{
		// startApp runs first; MainActivity is then opened directly with no intent and no login.
		startApp();
		MainActivity main = open(MainActivity.class, null);
		main.findViewById(R.id.yf_title_city_select_tv).performClick();
		ListView cities = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.yf_title_city_select_lv);
		// Chengdu is picked, and after the switch to the Work tab the dictionary tile must be
		// gone.
		int chengdu = position(cities, "成都");
		cities.performItemClick(null, chengdu, chengdu);
		main.findViewById(R.id.yf_navigation_work_rl).performClick();
		idle(200);
		assertEquals(View.GONE, main.findViewById(R.id.yf_project_tab_dictionary).getVisibility());
		// The collection tile, tapped while logged out, starts the login screen instead. loginFor
		// completes that login, which must set result code 200, and only then is the collection
		// screen started.
		main.findViewById(R.id.yf_project_tab_collection).performClick();
		Intent toLogin = nextStarted();
		LoginActivity login = loginFor(main, toLogin, "liming", "abc123");
		assertEquals(200, shadowOf(login).getResultCode());
		assertEquals("cn.gardalio.yofangmobile.activity.ProjectCollectionActivity",
				nextStarted().getComponent().getClassName());
	}

	// ---------------------------------------------------------------- the Me tab

	@Test
	public void meTabShowsAccountSummaryAndOpensRows() throws Exception
	{
		MainActivity main = login("liming", "abc123");
		String id = user("liming").getString("id");
		// The avatar is saved under yofangmobile/picture/myhead/<user id>/Img_myheadpic.jpg in
		// external storage. Waiting for it and for authStatus 3 lets the Me tab show the loaded
		// picture and the passed badge.
		assertTrue(waitFor(() -> new File(Environment.getExternalStorageDirectory(),
				"yofangmobile/picture/myhead/" + id + "/Img_myheadpic.jpg").length() > 0));
		assertTrue(waitFor(() -> prefs("yf_userinfo_preferences").getInt("authStatus", -1) == 3));
		main.findViewById(R.id.yf_navigation_me_rl).performClick();
		idle(200);
		assertTrue(texts(main).contains("李明"));
		assertTrue(texts(main).contains("重庆-渝北-新牌坊"));
		ImageView badge = (ImageView) main.findViewById(R.id.yf_free_certify_flag_iv);
		// getCreatedFromResId gives the drawable resource the badge was built from; with
		// authStatus 3 it must be the pass image. The head view must hold a BitmapDrawable, the
		// loaded picture.
		assertEquals(R.drawable.yf_freecerty_pass, shadowOf(badge.getDrawable()).getCreatedFromResId());
		assertTrue(((ImageView) main.findViewById(R.id.yf_userhead_pic_riv)).getDrawable() instanceof BitmapDrawable);
		// Twenty rows paired with twenty screen names. The certification badge and the
		// authentication row both lead to FreeCertifyActivity.
		int[] rows = { R.id.yf_me_myself_data_rl, R.id.yf_free_certify_flag_iv, R.id.yf_me_myhousing_ll,
				R.id.yf_me_mycustomer_ll, R.id.yf_me_egistration_house_ll, R.id.yf_me_egistration_customer_ll,
				R.id.yf_me_appoint_lookhouse_ll, R.id.yf_me_myweituo_ll, R.id.yf_me_my_subscribe_ll,
				R.id.yf_me_mycollection_ll, R.id.yf_me_myfriends_rl, R.id.yf_me_myintegral_rl, R.id.yf_me_loupan_rl,
				R.id.yf_me_authentication_ll, R.id.yf_me_share_rl, R.id.yf_me_black_rl, R.id.yf_me_myfeedback_rl,
				R.id.yf_me_check_update_rl, R.id.yf_me_help_rl, R.id.yf_me_mypingjia_rl };
		String[] screens = { "PersonalDataActivity", "FreeCertifyActivity", "MyhousingActivity", "MyCustomerActivity",
				"EgistrationhouseActivity", "EgistratedCustomerActivity", "MyLookHouseActivity",
				"OwnerhouseListActivity", "HouseListActivity", "ProjectCollectionActivity", "FriendsListActivity",
				"MyIntegralActivity", "ProjectLouPanDicActivity", "FreeCertifyActivity", "ShareBottomActivity",
				"BlacklistActivity", "FeedBackActivity", "UpdateversionActivity", "MyWebViewActivity",
				"MyAppraiseActivity" };
		assertOpens(main, rows, screens);
	}

	@Test
	public void meTabLoggedOutShowsNotSet() throws Exception
	{
		// Without a login, the name and address fields show the not-set text, and the badge is
		// built from the not-certified drawable.
		startApp();
		MainActivity main = open(MainActivity.class, null);
		main.findViewById(R.id.yf_navigation_me_rl).performClick();
		idle(200);
		assertEquals("未设置", ((TextView) main.findViewById(R.id.yf_username_tv)).getText().toString());
		assertEquals("未设置", ((TextView) main.findViewById(R.id.yf_useraddress_tv)).getText().toString());
		ImageView badge = (ImageView) main.findViewById(R.id.yf_free_certify_flag_iv);
		assertEquals(R.drawable.yf_freecerty_nocertified, shadowOf(badge.getDrawable()).getCreatedFromResId());
	}

	// ---------------------------------------------------------------- helpers

	private static SharedPreferences prefs(String name)
	{
		// Mode 0 is Context.MODE_PRIVATE. The file is the app's own preferences file of that name.
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
	}

	/**
	 * Scans the users table for a row whose account or mobile equals the argument. A login name
	 * and a phone number can therefore both find the same user; the first match wins, and no match
	 * returns null.
	 */
	private static JSONObject user(String login)
	{
		for (Object u : ReplacementServer.table("users"))
			if (login.equals(((JSONObject) u).getString("account")) || login.equals(((JSONObject) u).getString("mobile")))
				return (JSONObject) u;
		return null;
	}

	/** What a new process of the app starts with: no login in memory. */
	private static void newProcess()
	{
		// Only the two login flags are reset; preferences, files and server tables keep their
		// contents.
		GlobalParameters.IS_LOGIN = false;
		GlobalParameters.IS_LOGIN_CHAT = false;
		// Drains started intents until none are left, so intents from before the restart are not
		// read as those of the new start.
		while (nextStarted() != null)
		{
		}
	}

	private static AlertDialog latestDialog(String title)
	{
		// Polls until the latest alert exists and carries this title. String.valueOf turns a null
		// title into "null" instead of throwing, so an untitled dialog only keeps the wait going.
		// A wait that gives up fails the assertion.
		assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()))));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String dialogText(int id)
	{
		// Reads from the latest dialog of any kind. It returns null when that dialog is no longer
		// showing, so a dismissed dialog cannot satisfy the check; with no dialog at all,
		// isShowing throws a NullPointerException.
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog.isShowing() ? ((TextView) dialog.findViewById(id)).getText().toString() : null;
	}

	private static String alertText(int id)
	{
		// Unlike dialogText, only alert dialogs count, and one that is no longer showing is still
		// read. Null comes back only when no alert exists yet, so waitFor can poll before the
		// alert appears.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private static int position(ListView list, String item)
	{
		// Items are compared with String.equals, so the adapter's items must be the names
		// themselves. An absent name fails the test with that name in the message.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (item.equals(list.getAdapter().getItem(i))) return i;
		throw new AssertionError(item + " not listed");
	}

	private static void assertOpens(Activity screen, int[] ids, String[] screens)
	{
		// Drains earlier started intents, so the first click is checked against its own intent
		// only.
		while (nextStarted() != null)
		{
		}
		for (int i = 0; i < ids.length; i++)
		{
			// Each click is checked against the next started intent only. The null check carries
			// the expected screen name, so a tile that opens nothing reports which screen was
			// missing.
			screen.findViewById(ids[i]).performClick();
			Intent next = nextStarted();
			assertNotNull(screens[i], next);
			// The short class name may be relative, such as .activity.MyhousingActivity. Removing
			// everything up to the last dot leaves MyhousingActivity, so full and short forms
			// compare the same way.
			assertEquals(screens[i], next.getComponent().getShortClassName().replaceAll(".*\\.", ""));
		}
	}

	private static EMCallBack callback()
	{
		// An anonymous chat callback for the setup calls. Success and progress are ignored.
		return new EMCallBack()
		{
			public void onSuccess()
			{
			}

			// Throws an AssertionError carrying the chat error message.
			public void onError(int code, String message)
			{
				throw new AssertionError(message);
			}

			public void onProgress(int progress, String status)
			{
			}
		};
	}

	/** Takes the replacement server off the network (as when the phone is offline), or back. */
	private static void serverDown(boolean down) throws Exception
	{
		// socket is a private static field, reached by reflection and read with a null receiver
		// since no instance is involved.
		Field socket = ReplacementServer.class.getDeclaredField("socket");
		socket.setAccessible(true);
		// Going down closes the current server socket, so new connections are refused as they
		// would be offline.
		if (down) ((ServerSocket) socket.get(null)).close();
		else
		{
			// Coming back clears the field before calling start, so a new server socket is set up.
			socket.set(null, null);
			ReplacementServer.start();
		}
		// A 0 ms idle limit closes every pooled idle connection in the app's HTTP client.
		// Keep-alive connections made before the switch are then not reused, and the next request
		// meets the server in its new state.
		CustomerHttpClient.getHttpClient().getConnectionManager().closeIdleConnections(0, TimeUnit.MILLISECONDS);
	}

	/** 我的房源 tapped while logged out opens my listings once the login is done. */
	@Test
	public void loggedOutMyhousingTileOpensMyhousingAfterLogin() throws Exception
	{
		// The app starts logged out; MainActivity is opened directly, and the Work tab's
		// my-listings tile must lead to LoginActivity first.
		startApp();
		MainActivity main = open(MainActivity.class, null);
		main.findViewById(R.id.yf_navigation_work_rl).performClick();
		idle(200);
		main.findViewById(R.id.yf_project_tab_myhousing).performClick();
		Intent toLogin = nextStarted();
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
		// After loginFor completes the login, the target held back by the tile is started:
		// MyhousingActivity.
		loginFor(main, toLogin, "liming", "abc123");
		assertEquals("cn.gardalio.yofangmobile.activity.MyhousingActivity", nextStarted().getComponent().getClassName());
	}
}
