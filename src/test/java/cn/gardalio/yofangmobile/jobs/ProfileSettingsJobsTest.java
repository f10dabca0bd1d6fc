/*
 * Robolectric tests that drive the profile, mobile, referrer, certification, settings, ratings,
 * sharing, feedback and update screens by clicking their views, then check toasts, dialogs, the
 * stored preferences and the records in ReplacementServer's tables. Each test logs in, reaches a
 * screen through openFromMe or settings, and moves from screen to screen with follow, while enter
 * and save type into fields and tap buttons. The private helpers share one view walker, collect,
 * which gathers texts for dialogTexts and rows and finds the view that clickText and clickInDialog
 * tap. Several tests change a server record before opening a screen, because the screens read the
 * server's state when they open. The edits are then checked in the live records that user returns.
 */
package cn.gardalio.yofangmobile.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.gardalio.yofangmobile.AppTestBase;
import cn.gardalio.yofangmobile.ConstantsValues;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.activity.AppointmentYezhuActivity;
import cn.gardalio.yofangmobile.activity.CommonSettingActivity;
import cn.gardalio.yofangmobile.activity.CooperationInfoActivity208;
import cn.gardalio.yofangmobile.activity.FeedBackActivity;
import cn.gardalio.yofangmobile.activity.FreeCertifyActivity;
import cn.gardalio.yofangmobile.activity.LoginActivity;
import cn.gardalio.yofangmobile.activity.MainActivity;
import cn.gardalio.yofangmobile.activity.MyAppraiseActivity;
import cn.gardalio.yofangmobile.activity.MyIntegralActivity;
import cn.gardalio.yofangmobile.activity.OwnerhouseDetailActivity;
import cn.gardalio.yofangmobile.activity.PersonalDataActivity;
import cn.gardalio.yofangmobile.activity.RecommenderPhoneActivity;
import cn.gardalio.yofangmobile.activity.SelectPicActivity;
import cn.gardalio.yofangmobile.activity.SettingActivity;
import cn.gardalio.yofangmobile.activity.ShareBottomActivity;
import cn.gardalio.yofangmobile.activity.ShareMessageActivity;
import cn.gardalio.yofangmobile.activity.UpdateUserAreaActivity;
import cn.gardalio.yofangmobile.activity.UpdateUserBusinessActivity;
import cn.gardalio.yofangmobile.activity.UpdateUserCompanyActivity;
import cn.gardalio.yofangmobile.activity.UpdateUserHeadpicActivity;
import cn.gardalio.yofangmobile.activity.UpdateUserIdiographActivity;
import cn.gardalio.yofangmobile.activity.UpdateUserNickNameActivity;
import cn.gardalio.yofangmobile.activity.UpdateUserPhoneActivity;
import cn.gardalio.yofangmobile.activity.UpdateUserShopnameActivity;
import cn.gardalio.yofangmobile.activity.UpdatephoneyanzActivity;
import cn.gardalio.yofangmobile.activity.UpdateversionActivity;
import cn.gardalio.yofangmobile.utils.PreferenceUtils;
import cn.jpush.android.api.JPushInterface;
import stubs.server.ReplacementServer;

/**
 * The profile and settings jobs: the Me tab's profile, mobile, referrer, certification,
 * ratings, points, share, feedback and update screens, and the settings screen of the main menu.
 */
public class ProfileSettingsJobsTest extends AppTestBase
{
	/**
	 * Id of the account logged in as "liming": user(LIMING) finds its record in the users table,
	 * and it is the userId expected in the rating, share and feedback records.
	 */
	private static final String LIMING = "a7324b3dd4697136e553b9b9";
	/**
	 * Prefix that every download link shared by invitation must start with, followed by
	 * "/download/app.html?from=" and the channel.
	 */
	private static final String HOST = "http://localhost:8765";

	/** Each field of the profile goes to the server and the stored profile the screens show. */
	@Test
	public void editProfile() throws Exception
	{
		// The personal data screen stays open for the whole test, so each edit screen returns to
		// it; the last check reopens a fresh instance to see the stored values.
		Activity data = openFromMe(login("liming", "abc123"), R.id.yf_me_myself_data_rl, PersonalDataActivity.class);
		data.findViewById(R.id.yf_nickname_update_rl).performClick();
		Activity name = follow(UpdateUserNickNameActivity.class);
		// An empty name is refused by a toast on the same screen, which stays open, so the same
		// instance takes the valid name next.
		enter(name, R.id.yf_nickname_input_et, "", R.id.yf_updatenickname_ok_ll);
		assertEquals("您还没有填写您的名字", ShadowToast.getTextOfLatestToast());
		save(name, R.id.yf_nickname_input_et, "张三", R.id.yf_updatenickname_ok_ll);

		data.findViewById(R.id.yf_shopname_update_rl).performClick();
		save(follow(UpdateUserShopnameActivity.class), R.id.yf_shopname_input_et, "解放碑旗舰店", R.id.yf_updateshopname_ok_ll);
		data.findViewById(R.id.yf_idiograph_update_rl).performClick();
		save(follow(UpdateUserIdiographActivity.class), R.id.yf_updateuser_idiograph_et, "诚信为本", R.id.yf_updateidiograph_ok_ll);
		data.findViewById(R.id.yf_company_update_rl).performClick();
		save(follow(UpdateUserCompanyActivity.class), R.id.yf_companyname_input_et, "山城地产", R.id.yf_updatecompany_ok_ll);

		data.findViewById(R.id.yf_business_update_rl).performClick();
		Activity business = follow(UpdateUserBusinessActivity.class);
		// Starting from business types [1,2], tapping renting twice leaves it selected, and the
		// office tap adds 4, giving the "[1,2,4]" checked against the server below.
		business.findViewById(R.id.yf_updateuser_renting_ll).performClick(); // off: 二手房 stays
		business.findViewById(R.id.yf_updateuser_renting_ll).performClick(); // on again
		business.findViewById(R.id.yf_updateuser_office_ll).performClick();
		business.findViewById(R.id.test_updateuser_ok_ll).performClick();
		assertTrue(waitFor(business::isFinishing));

		data.findViewById(R.id.yf_area_update_rl).performClick();
		Activity area = follow(UpdateUserAreaActivity.class);
		// The area screen first shows the city, district and hot area already stored for the
		// account.
		assertTrue(texts(area).containsAll(Arrays.asList("重庆", "渝北", "新牌坊")));
		((Spinner) area.findViewById(R.id.yf_district_sp)).setSelection(1); // 江北: its first hot area follows
		// Idling lets the spinner's selection be delivered, so the hot area of the new district is
		// in place before confirming; the server is expected to hold 江北 and 观音桥.
		idle(200);
		area.findViewById(R.id.yf_updateuser_area_ok_ll).performClick();
		assertTrue(waitFor(area::isFinishing));

		data.findViewById(R.id.yf_sex_update_rl).performClick();
		// The sex choice is a dialog on the data screen itself, not a new activity; its label
		// updates after the request, hence the wait.
		Dialog sex = ShadowDialog.getLatestDialog();
		sex.findViewById(R.id.yf_personal_woman_ck).performClick();
		sex.findViewById(R.id.yf_cooperation_back_ll).performClick();
		assertTrue(waitFor(() -> "女".equals(((TextView) data.findViewById(R.id.yf_myinfo_sex_tv)).getText().toString())));

		data.findViewById(R.id.yf_headpic_update_rl).performClick();
		UpdateUserHeadpicActivity head = (UpdateUserHeadpicActivity) follow(UpdateUserHeadpicActivity.class);
		head.findViewById(R.id.yf_getphoto_btn).performClick();
		// The first result request is the gallery pick; answering it with a content URI makes the
		// screen ask for a crop next.
		Intent pick = shadowOf(head).getNextStartedActivityForResult().intent;
		shadowOf(head).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(head).getNextStartedActivityForResult().intent;
		// The crop is asked for a 300-pixel output, and a 300×300 bitmap is handed back in the
		// "data" extra, as a crop activity would return it.
		assertEquals(300, crop.getIntExtra("outputX", 0));
		shadowOf(head).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
		head.findViewById(R.id.yf_setphoto_btn).performClick();
		assertTrue(waitFor(head::isFinishing));

		// The eight values are read from the server record in the order the fields were edited
		// above.
		JSONObject user = user(LIMING);
		assertEquals(Arrays.asList("张三", "解放碑旗舰店", "诚信为本", "山城地产", "[1,2,4]", "女", "江北", "观音桥"),
				Arrays.asList(user.getString("realName"), user.getString("shopName"), user.getString("presentation"),
						user.getString("companyName"), user.getString("careBusiness"), user.getString("sex"),
						user.getString("district"), user.getString("hotArea")));
		assertTrue(user.getString("mediumPath").contains("/upload/"));
		// The uploaded picture's path is also kept in the user preferences under "mediumpath", so
		// the screens can show it without asking the server.
		assertEquals(user.getString("mediumPath"), prefs().getString("mediumpath", ""));
		data.finish();
		Activity again = openFromMe(MainActivity.instance, R.id.yf_me_myself_data_rl, PersonalDataActivity.class);
		// The reopened screen rebuilds its rows from the stored profile: the area is joined as
		// city-district-hot area, and the business types show as the first type plus 等.
		assertTrue(texts(again).containsAll(Arrays.asList("张三", "重庆-江北-观音桥", "二手房等", "山城地产", "解放碑旗舰店", "女", "诚信为本")));
	}

	/** Rules: the length limits, a business type at least, a company bound to an agency is changed by phone only. */
	@Test
	public void profileRules() throws Exception
	{
		// The company id is set before login, so the app sees the company bound to an agency, and
		// the company row shows the customer phone dialog instead of an edit screen.
		user(LIMING).put("agentCompanyId", "ac-1");
		Activity data = openFromMe(login("liming", "abc123"), R.id.yf_me_myself_data_rl, PersonalDataActivity.class);
		data.findViewById(R.id.yf_nickname_update_rl).performClick();
		// Twenty characters typed, fifteen kept: the field itself cuts the input, so no toast is
		// involved.
		assertEquals(15, typed(follow(UpdateUserNickNameActivity.class), R.id.yf_nickname_input_et, 20));
		data.findViewById(R.id.yf_shopname_update_rl).performClick();
		assertEquals(15, typed(follow(UpdateUserShopnameActivity.class), R.id.yf_shopname_input_et, 20));
		data.findViewById(R.id.yf_idiograph_update_rl).performClick();
		assertEquals(50, typed(follow(UpdateUserIdiographActivity.class), R.id.yf_updateuser_idiograph_et, 60));
		data.findViewById(R.id.yf_business_update_rl).performClick();
		Activity business = follow(UpdateUserBusinessActivity.class);
		// Deselecting both starting types leaves none, so confirming shows a dialog and the screen
		// stays open.
		business.findViewById(R.id.yf_updateuser_ershou_ll).performClick();
		business.findViewById(R.id.yf_updateuser_renting_ll).performClick();
		business.findViewById(R.id.test_updateuser_ok_ll).performClick();
		assertTrue(dialogTexts().contains("请至少选择一项!"));
		assertFalse(business.isFinishing());
		data.findViewById(R.id.yf_company_update_rl).performClick();
		assertTrue(dialogTexts().contains("请拨打客服电话进行修改\r\n010-55501234"));
		// The refused choice never reached the server, so the record still holds the starting
		// types.
		assertEquals("[1,2]", user(LIMING).getString("careBusiness"));
	}

	/** A new mobile is verified with the code the server texted, resent after a refused code once the wait is over. */
	@Test
	public void changeMobile() throws Exception
	{
		Activity data = openFromMe(login("liming", "abc123"), R.id.yf_me_myself_data_rl, PersonalDataActivity.class);
		data.findViewById(R.id.yf_phone_update_rl).performClick();
		Activity phone = follow(UpdateUserPhoneActivity.class);
		// A three-digit number is refused locally by a toast, before any dialog or request.
		enter(phone, R.id.yf_phone_input_et, "123", R.id.yf_updatephone_ok_ll);
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		// A valid number first asks for confirmation in a dialog; confirming opens the code screen
		// and closes the number screen.
		enter(phone, R.id.yf_phone_input_et, "13900139000", R.id.yf_updatephone_ok_ll);
		assertTrue(dialogTexts().contains("认证提醒"));
		clickInDialog("确定");
		Activity code = follow(UpdatephoneyanzActivity.class);
		assertTrue(phone.isFinishing());
		assertTrue(texts(code).contains("包含验证码的短信已发送至13900139000"));
		enter(code, R.id.yf_updatephone_yzm, "", R.id.yf_updatephone_surebtn);
		assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());
		// The server refuses a wrong code, and the stored mobile keeps the account's old number.
		enter(code, R.id.yf_updatephone_yzm, "12", R.id.yf_updatephone_surebtn);
		assertTrue(waitFor(() -> "验证码不正确".equals(toast())));
		assertEquals("13912345678", prefs().getString("mobile", ""));
		Button again = (Button) code.findViewById(R.id.yf_updatephone_again);
		// The resend button stays unclickable while its countdown runs; advancing the main looper
		// by 121 seconds passes the wait and resets its text.
		assertFalse(again.isClickable());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
		assertEquals("重新发送验证码", again.getText().toString());
		again.performClick();
		assertTrue(waitFor(() -> "验证码已发送至你的手机".equals(ShadowToast.getTextOfLatestToast())));
		// Two messages are expected, the first send and the resend, and the code of the later one
		// is the one accepted.
		List<Object> sms = ReplacementServer.table("sms");
		assertEquals(2, sms.size());
		save(code, R.id.yf_updatephone_yzm, ((JSONObject) sms.get(1)).getString("verificationCode"), R.id.yf_updatephone_surebtn);
		assertEquals("13900139000", prefs().getString("mobile", ""));
		assertEquals("13900139000", user(LIMING).getString("mobile"));
	}

	/** Rules: the own verified number needs no code; a number of another account is refused. */
	@Test
	public void mobileRules() throws Exception
	{
		MainActivity main = login("liming", "abc123");
		Activity data = openFromMe(main, R.id.yf_me_myself_data_rl, PersonalDataActivity.class);
		data.findViewById(R.id.yf_phone_update_rl).performClick();
		Activity phone = follow(UpdateUserPhoneActivity.class);
		// Confirming the number already shown, which is the account's verified one, closes the
		// screen at once without a dialog or a code.
		phone.findViewById(R.id.yf_updatephone_ok_ll).performClick();
		assertTrue(phone.isFinishing());
		data.findViewById(R.id.yf_phone_update_rl).performClick();
		phone = follow(UpdateUserPhoneActivity.class);
		// This number belongs to the wangfang account, the same one its certification submits
		// later in this file, so the server refuses it after the confirmation.
		enter(phone, R.id.yf_phone_input_et, "13811112222", R.id.yf_updatephone_ok_ll);
		clickInDialog("确定");
		assertTrue(waitFor(() -> dialogTexts().contains("该手机号已被其他帐号使用")));
		// Neither attempt sent a text message.
		assertEquals(0, ReplacementServer.table("sms").size());
	}

	/** The referrer's mobile is stored once; the own number is refused. */
	@Test
	public void setReferrer() throws Exception
	{
		Activity data = openFromMe(login("liming", "abc123"), R.id.yf_me_myself_data_rl, PersonalDataActivity.class);
		data.findViewById(R.id.yf_myinfo_recommenderphone_rl).performClick();
		Activity refer = follow(RecommenderPhoneActivity.class);
		// The account's own mobile is refused locally by a toast.
		enter(refer, R.id.yf_recommerdphone_input_et, "13912345678", R.id.yf_recommend_ok_ll);
		assertEquals("不能输入自己手机号", ShadowToast.getTextOfLatestToast());
		enter(refer, R.id.yf_recommerdphone_input_et, "13900139000", R.id.yf_recommend_ok_ll);
		assertTrue(waitFor(() -> dialogTexts().contains("推荐人手机号设置成功")));
		clickInDialog("确定");
		// The success dialog's confirm closes the screen; the number is then on the server and in
		// the preferences, together with the appRecommend flag.
		assertTrue(refer.isFinishing());
		assertEquals("13900139000", user(LIMING).getString("referMobile"));
		assertTrue(prefs().getBoolean("appRecommend", false));
		assertEquals("13900139000", prefs().getString("referMobile", ""));
	}

	/** Name, ID number, both photos and the agreement go up; the state becomes 审核中 and viewings open. */
	@Test
	public void applyForCertification() throws Exception
	{
		// The wangfang account starts uncertified, so every row of the certification screen can be
		// edited.
		MainActivity main = login("wangfang", "abc123");
		Activity certify = openFromMe(main, R.id.yf_me_authentication_ll, FreeCertifyActivity.class);
		assertEquals("未认证", ((TextView) certify.findViewById(R.id.yf_certify_state_tv)).getText().toString());
		// Each text row goes through CommonSettingActivity and each photo row through
		// SelectPicActivity; their results are handed back by setting and photo.
		setting(certify, R.id.yf_input_name_ll, "王芳芳");
		setting(certify, R.id.yf_input_identitynum_ll, "11010519860512002X");
		photo(certify, R.id.yf_select_head_pic_ll, "head");
		photo(certify, R.id.yf_select_identitypic_ll, "idcard");
		// Confirming without the agreement ticked only shows a reminder dialog; dismissing it
		// leaves the screen ready for the second attempt.
		certify.findViewById(R.id.yf_confirm_btn).performClick();
		assertTrue(dialogTexts().contains("请仔细阅读战略合作协议书，同意后可申请认证！"));
		ShadowDialog.getLatestDialog().dismiss();
		certify.findViewById(R.id.yf_freecertify_negotiate_cb).performClick();
		certify.findViewById(R.id.yf_confirm_btn).performClick();
		assertTrue(waitFor(certify::isFinishing));

		// After the application the preferences hold authStatus 2, which the data screen shows as
		// 审核中.
		assertEquals(2, prefs().getInt("authStatus", -1));
		// Index 1, because the record at index 0 is the one the liming account's screen reads, as
		// certificationStates shows; the new application comes after it.
		JSONObject applied = (JSONObject) ReplacementServer.table("certifies").get(1);
		assertEquals("王芳芳", applied.getString("realName"));
		assertEquals("11010519860512002X", applied.getString("idCard"));
		// The mobile is taken from the account, since none was typed on the certification screen.
		assertEquals("13811112222", applied.getString("mobile"));
		assertTrue(applied.getString("duliPhoto").contains("/upload/"));
		assertTrue(applied.getString("idCardImgUrl").contains("/upload/"));
		Activity data = openFromMe(main, R.id.yf_me_myself_data_rl, PersonalDataActivity.class);
		assertEquals("审核中", ((TextView) data.findViewById(R.id.yf_free_certify_flag_tv)).getText().toString());
		// booking a viewing of an owner's house is open once certification is applied for
		Activity house = open(OwnerhouseDetailActivity.class, new Intent().putExtra("id", "ef00a94fb2c8c2b6caca8510"));
		house.findViewById(R.id.yf_myhousing_appoint).performClick();
		// With the application made, booking starts the appointment screen instead of showing the
		// certification dialog that certificationStates expects.
		assertEquals(AppointmentYezhuActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	/** Rules: the screen follows the server's state (已认证 read-only, 未通过 with its reason); uncertified agents are sent to it. */
	@Test
	public void certificationStates() throws Exception
	{
		MainActivity main = login("liming", "abc123");
		Activity certify = openFromMe(main, R.id.yf_me_authentication_ll, FreeCertifyActivity.class);
		// A certified account sees its stored name, mobile and ID number; the confirm row is
		// hidden and the rows are disabled, so nothing can be changed.
		assertTrue(texts(certify).containsAll(Arrays.asList("已认证", "李明", "13912345678", "500112198605121234")));
		assertEquals(View.GONE, certify.findViewById(R.id.yf_confirm_ll).getVisibility());
		assertFalse(certify.findViewById(R.id.yf_select_head_pic_ll).isEnabled() || certify.findViewById(R.id.yf_input_name_ll).isEnabled());
		JSONObject state = (JSONObject) ReplacementServer.table("certifies").get(0);
		// Rejecting on the server with a remark is seen only when the screen is opened again; the
		// rows become editable and the preferences follow with status 4.
		state.fluentPut("authStatus", 4).put("remark", "身份证照片不清晰");
		certify = openFromMe(main, R.id.yf_me_authentication_ll, FreeCertifyActivity.class);
		assertTrue(texts(certify).containsAll(Arrays.asList("未通过", "身份证照片不清晰")));
		assertTrue(certify.findViewById(R.id.yf_input_name_ll).isEnabled());
		assertEquals(4, prefs().getInt("authStatus", -1));

		state.put("authStatus", 1);
		// Reopening the screen stores status 1 in the preferences, which the booking check below
		// relies on.
		openFromMe(main, R.id.yf_me_authentication_ll, FreeCertifyActivity.class);
		Activity house = open(OwnerhouseDetailActivity.class, new Intent().putExtra("id", "ef00a94fb2c8c2b6caca8510"));
		house.findViewById(R.id.yf_myhousing_appoint).performClick();
		assertTrue(dialogTexts().contains("您还没有进行合作经纪人认证,请先进行认证."));
		// The dialog's button leads straight to the certification screen.
		clickInDialog("立即认证");
		follow(FreeCertifyActivity.class);
	}

	/** The settings of the main menu switch chat and push alerts, clear logs, check the version and log out. */
	@Test
	public void settingsAndLogout() throws Exception
	{
		Activity settings = settings(login("liming", "abc123"));
		// Each chat switch must change both the chat options and the values PreferenceUtils keeps,
		// so both are checked after every tap.
		EMChatOptions chat = EMChatManager.getInstance().getChatOptions();
		PreferenceUtils saved = PreferenceUtils.getInstance(settings);
		settings.findViewById(R.id.yf_switch_notification_rl).performClick();
		assertFalse(chat.getNotificationEnable() || saved.getSettingMsgNotification());
		// With chat alerts off, the sound row is hidden; turning the alerts back on restores the
		// other rows for the loop below.
		assertEquals(View.GONE, settings.findViewById(R.id.yf_switch_sound_rl).getVisibility());
		settings.findViewById(R.id.yf_switch_notification_rl).performClick();
		assertTrue(chat.getNotificationEnable() && saved.getSettingMsgNotification());
		// Each row is tapped twice: once to turn sound, vibration and speaker off, then once more
		// to turn them back on.
		int[] rows = { R.id.yf_switch_sound_rl, R.id.yf_switch_vibrate_rl, R.id.yf_switch_speaker_rl };
		for (int row : rows)
			settings.findViewById(row).performClick();
		assertFalse(chat.getNoticedBySound() || chat.getNoticedByVibrate() || chat.getUseSpeaker());
		assertFalse(saved.getSettingMsgSound() || saved.getSettingMsgVibrate() || saved.getSettingMsgSpeaker());
		for (int row : rows)
			settings.findViewById(row).performClick();
		assertTrue(chat.getNoticedBySound() && chat.getNoticedByVibrate() && chat.getUseSpeaker());

		// The push settings live in the app's default preferences file, separate from the user
		// preferences prefs reads.
		SharedPreferences app = RuntimeEnvironment.getApplication().getSharedPreferences("cn.gardalio.yofangmobile_preferences", 0);
		assertEquals(View.GONE, settings.findViewById(R.id.yf_switch_pushmessage_sound_rl).getVisibility());
		// The push row stores false under set_push_message_notification; each following row clears
		// its bit in the JPush builder's defaults: SOUND|VIBRATE|LIGHTS, then VIBRATE|LIGHTS
		// without sound, then 0.
		settings.findViewById(R.id.yf_switch_push_rl).performClick();
		assertFalse(app.getBoolean("set_push_message_notification", true));
		assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS,
				JPushInterface.notificationBuilder.notificationDefaults);
		settings.findViewById(R.id.yf_switch_pushmessage_sound_rl).performClick();
		assertEquals(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS, JPushInterface.notificationBuilder.notificationDefaults);
		settings.findViewById(R.id.yf_switch_pushmessage_vibrate_rl).performClick();
		settings.findViewById(R.id.yf_switch_pushmessage_light_rl).performClick();
		assertEquals(0, JPushInterface.notificationBuilder.notificationDefaults);
		assertFalse(app.getBoolean("set_push_message_sound", true) || app.getBoolean("set_push_message_vibrate", true)
				|| app.getBoolean("set_push_message_light", true));

		// Two empty crash logs are created in the crash folder, so the clearing has something to
		// delete and must leave it empty.
		File crash = new File(ConstantsValues.CRASH_CACHE_PATH);
		crash.mkdirs();
		new File(crash, "crash-1.log").createNewFile();
		new File(crash, "crash-2.log").createNewFile();
		settings.findViewById(R.id.yf_clearlogs_ll).performClick();
		assertTrue(waitFor(() -> "清理成功".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(0, crash.list().length);

		// The server's version equals the installed 1.0 here, so the version screen says it is up
		// to date; checkForUpdate raises the server's version to get the other case.
		settings.findViewById(R.id.yf_version_code_ll).performClick();
		Activity version = follow(UpdateversionActivity.class);
		assertEquals(Arrays.asList("返回", "当前版本 : 1.0", "已是最新版本"), texts(version));
		settings.findViewById(R.id.yf_setting_question_ll).performClick();
		assertEquals("http://m.housing.example/server/options/help/list", nextStarted().getStringExtra("detailUrl"));

		// Logging out opens the login screen with enterFlag "Logout", closes settings, clears the
		// stored id, resets authStatus to -1 and marks the user offline on the server.
		settings.findViewById(R.id.yf_logout_btn).performClick();
		Activity login = follow(LoginActivity.class);
		assertEquals("Logout", login.getIntent().getStringExtra("enterFlag"));
		assertTrue(settings.isFinishing());
		assertEquals("", prefs().getString("id", ""));
		assertEquals(-1, prefs().getInt("authStatus", 0));
		assertFalse(user(LIMING).getBooleanValue("online"));
	}

	/** Check: a version request the server fails to answer is reported with the server's message. */
	@Test
	public void versionCheckFails() throws Exception
	{
		Activity settings = settings(login("liming", "abc123"));
		// the server fails while it writes its answer
		ReplacementServer.config("appVersion").put("broken", new Object()
		{
			public String getValue()
			{
				throw new IllegalStateException("版本库不可用");
			}
		});
		settings.findViewById(R.id.yf_version_code_ll).performClick();
		// String.valueOf also covers a missing toast, which would otherwise make the condition
		// throw instead of waiting.
		assertTrue(waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("资源获取失败:服务器错误")));
		// The failed check starts no screen.
		assertEquals(null, nextStarted());
	}

	/** Owners' ratings of me, ten a page, with their average and count; a later page brings new owners. */
	@Test
	public void myRatings() throws Exception
	{
		// Eight 4-star ratings from one owner dated 2015-07-01 to 2015-07-08, and one 2-star
		// rating from another owner dated earlier; the total of 11 shows they join two ratings
		// already on the server.
		for (int i = 1; i <= 8; i++)
			rating("f56fecf4b10d4eecb05decc7", 4, "第" + i + "次带看很细心", "2015-07-0" + i + " 10:00:00");
		rating("dcfbaafe82385dea95ccfbe2", 2, "回复有点慢", "2015-05-01 09:00:00");
		// Sets a screen 800dp tall before the screen is created, so the list rows are laid out
		// under the header.
		RuntimeEnvironment.setQualifiers("h800dp"); // a phone tall enough to show the list under the header
		Activity ratings = openFromMe(login("liming", "abc123"), R.id.yf_me_mypingjia_rl, MyAppraiseActivity.class);
		assertTrue(waitFor(() -> ((TextView) ratings.findViewById(R.id.yf_myappraise_total_tv)).getText().toString().equals("11")));
		List<String> head = texts(ratings);
		assertTrue(head.containsAll(Arrays.asList("我的评价", "李明", "3.9分")));
		// At 3.9分 the third star is full and the fourth empty.
		assertEquals(R.drawable.yf_myappraise_full, background(ratings, R.id.yf_myappraise_start3));
		assertEquals(R.drawable.yf_myappraise_empty, background(ratings, R.id.yf_myappraise_start4));
		PullToRefreshListView list = (PullToRefreshListView) ratings.findViewById(R.id.yf_myappraise_listView);
		List<List<String>> rows = rows(list.getRefreshableView());
		// The first page holds ten rows, newest first, so the last added July rating comes first
		// and the May one is left for the next page.
		assertEquals(10, rows.size());
		assertTrue(rows.get(0).containsAll(Arrays.asList("张建国", "第8次带看很细心")));
		assertTrue(rows.get(8).containsAll(Arrays.asList("刘芳", "李经理很专业,带看准时,推荐!")));
		// Pulling up loads the next page, which adds only the May rating as the eleventh row; a
		// second pull finds nothing more and says so with a toast.
		pull(list, false);
		rows = rows(list.getRefreshableView());
		assertEquals(11, rows.size());
		assertTrue(rows.get(10).containsAll(Arrays.asList("孙伟", "回复有点慢")));
		pull(list, false);
		assertTrue(waitFor(() -> "没有更多评价消息了".equals(ShadowToast.getTextOfLatestToast())));
		// Pulling down refreshes from the start, so the list is back to the first page of ten.
		pull(list, true);
		assertEquals(10, rows(list.getRefreshableView()).size());
	}

	/** Without ratings the header shows 0.0分 and 0; a pull finds nothing newer. */
	@Test
	public void noRatings() throws Exception
	{
		Activity ratings = openFromMe(login("wangfang", "abc123"), R.id.yf_me_mypingjia_rl, MyAppraiseActivity.class);
		// Without ratings the header shows a 0.0分 average, a count of 0 and empty stars.
		assertTrue(waitFor(() -> texts(ratings).containsAll(Arrays.asList("王芳", "0.0分", "0"))));
		assertEquals(R.drawable.yf_myappraise_empty, background(ratings, R.id.yf_myappraise_start1));
		pull((PullToRefreshListView) ratings.findViewById(R.id.yf_myappraise_listView), true);
		assertEquals("没有最新评价消息了", ShadowToast.getTextOfLatestToast());
	}

	/** My points, a screen without data; back closes it. */
	@Test
	public void myPoints() throws Exception
	{
		Activity points = openFromMe(login("liming", "abc123"), R.id.yf_me_myintegral_rl, MyIntegralActivity.class);
		// The screen shows no text but its back label.
		assertEquals(Arrays.asList("返回"), texts(points));
		clickText(points, "返回");
		assertTrue(points.isFinishing());
	}

	/** The invitation goes to a WeChat friend, the WeChat moments, QQ and by SMS, each with its download link. */
	@Test
	public void inviteColleagues() throws Exception
	{
		MainActivity main = login("liming", "abc123");
		// The share screen closes after each choice, so a fresh one is opened for every channel.
		Activity share = openFromMe(main, R.id.yf_me_share_rl, ShareBottomActivity.class);
		share.findViewById(R.id.yf_share_weixin_friend_ll).performClick();
		assertTrue(share.isFinishing());
		// WXAPIFactory.lastReq keeps the last WeChat request; the title carries the account's
		// mobile as the referrer.
		SendMessageToWX.Req wx = WXAPIFactory.lastReq;
		assertEquals(SendMessageToWX.Req.WXSceneSession, wx.scene);
		assertEquals("推荐人：13912345678", wx.message.title);
		// The link's "from" parameter names the channel: wx, qq, and sms below.
		assertEquals(HOST + "/download/app.html?from=wx", ((WXWebpageObject) wx.message.mediaObject).webpageUrl);
		openFromMe(main, R.id.yf_me_share_rl, ShareBottomActivity.class).findViewById(R.id.yf_share_weixin_friends_ll).performClick();
		// The moments share uses the timeline scene and a longer title that begins with the friend
		// share's title.
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, WXAPIFactory.lastReq.scene);
		assertTrue(WXAPIFactory.lastReq.message.title.startsWith("推荐人：13912345678，还在为房源发愁？"));
		openFromMe(main, R.id.yf_me_share_rl, ShareBottomActivity.class).findViewById(R.id.yf_share_qq_ll).performClick();
		assertEquals("推荐人：13912345678", QQShare.lastParams.getString(QQShare.SHARE_TO_QQ_TITLE));
		assertEquals(HOST + "/download/app.html?from=qq", QQShare.lastParams.getString(QQShare.SHARE_TO_QQ_TARGET_URL));

		openFromMe(main, R.id.yf_me_share_rl, ShareBottomActivity.class).findViewById(R.id.yf_share_message_ll).performClick();
		Activity sms = follow(ShareMessageActivity.class);
		// An empty friend number is refused by a toast and the screen stays open.
		enter(sms, R.id.yf_sharemsg_phone_et, "", R.id.yf_sharemsg_confirm_btn);
		assertEquals("好友手机不能为空", ShadowToast.getTextOfLatestToast());
		enter(sms, R.id.yf_sharemsg_phone_et, "13900139000", R.id.yf_sharemsg_confirm_btn);
		// A valid number opens the phone's SMS composer addressed to it, with the invitation and
		// the sms download link as its body.
		Intent composer = nextStarted();
		assertEquals(Intent.ACTION_SENDTO, composer.getAction());
		assertEquals("smsto:13900139000", composer.getDataString());
		assertEquals("还在为房源发愁？下载有房宝，免费订阅海量业主房源，真实、实时，抢占先机！下载地址：" + HOST
				+ "/download/app.html?from=sms", composer.getStringExtra("sms_body"));
		assertTrue(sms.isFinishing());
	}

	/** A cooperation shared to WeChat is reported to the server, which credits a point. */
	@Test
	public void shareCooperation() throws Exception
	{
		login("liming", "abc123");
		// The cooperation is opened directly by its id, without going through a list.
		Activity detail = open(CooperationInfoActivity208.class, new Intent().putExtra("cooperationHouseId", "80f7eb6a82de23d7534ebead"));
		clickText(detail, "分享");
		Activity share = follow(ShareBottomActivity.class);
		share.findViewById(R.id.yf_share_weixin_friend_ll).performClick();
		WXMediaMessage sent = WXAPIFactory.lastReq.message;
		assertEquals("观音桥两房出租合作", sent.title);
		assertTrue(((WXWebpageObject) sent.mediaObject).webpageUrl.endsWith("projectId=80f7eb6a82de23d7534ebead&from=wx"));
		// The share is reported with target "1" and the cooperation's id as targetId, and the
		// point is added to totalPoints in the user's record.
		JSONObject reported = (JSONObject) ReplacementServer.table("shares").get(0);
		assertEquals(Arrays.asList(LIMING, "1", "80f7eb6a82de23d7534ebead"),
				Arrays.asList(reported.getString("userId"), reported.getString("target"), reported.getString("targetId")));
		assertEquals(121, user(LIMING).getIntValue("totalPoints"));
	}

	/** Feedback of at most 300 characters is sent with my id; empty feedback is refused. */
	@Test
	public void sendFeedback() throws Exception
	{
		Activity feedback = openFromMe(login("liming", "abc123"), R.id.yf_me_myfeedback_rl, FeedBackActivity.class);
		enter(feedback, R.id.yf_feedback_content_et, "", R.id.yf_feedback_content_confirm_btn);
		assertTrue(dialogTexts().contains("您还有没写下您的反馈意见."));
		ShadowDialog.getLatestDialog().dismiss();
		// Thirty-two copies of a 13-character sentence make 416 characters; the field keeps 300,
		// the counter shows 300, and the first 300 characters are what the server receives.
		String text = new String(new char[32]).replace("\0", "房源列表希望能按价格排序。");
		((EditText) feedback.findViewById(R.id.yf_feedback_content_et)).setText(text);
		assertEquals("300", ((TextView) feedback.findViewById(R.id.yf_feedback_content_count_tv)).getText().toString());
		// not sent without a network: the screen stays with the text
		ConnectivityManager connectivity = (ConnectivityManager) feedback.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is kept so it can be restored after the offline attempt.
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// With no active network, confirming sends nothing and the screen stays open.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		feedback.findViewById(R.id.yf_feedback_content_confirm_btn).performClick();
		assertFalse(feedback.isFinishing());
		shadowOf(connectivity).setActiveNetworkInfo(network);
		feedback.findViewById(R.id.yf_feedback_content_confirm_btn).performClick();
		assertTrue(waitFor(() -> "感谢您对我们的支持,我们会继续努力!".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(feedback.isFinishing());
		JSONObject sent = (JSONObject) ReplacementServer.table("feedbacks").get(0);
		assertEquals(LIMING, sent.getString("userId"));
		assertEquals(text.substring(0, 300), sent.getString("description"));
	}

	/**
	 * The Me tab's row shows the installed version as the newest; the settings' check shows the server's
	 * newer version and downloads it from the server's URL; updating needs the SD card.
	 */
	@Test
	public void checkForUpdate() throws Exception
	{
		MainActivity main = login("liming", "abc123");
		// Reached from the Me tab, the update screen reports the installed 1.0 as the newest while
		// the server also reports 1.0.
		Activity update = openFromMe(main, R.id.yf_me_check_update_rl, UpdateversionActivity.class);
		assertEquals(Arrays.asList("返回", "当前版本 : 1.0", "已是最新版本"), texts(update));
		// Raising the server's version makes the check from settings offer 2.0 with a confirm
		// button.
		ReplacementServer.config("appVersion").put("versionName", "2.0");
		boolean[] fetched = new boolean[1];
		// the page at the server's downloadUrl (app_download_sms) tells when it is served
		ReplacementServer.config("pages").getJSONObject("app_download_sms").put("title", new Object()
		{
			public String toString()
			{
				// The flag is set when the page's title is turned into text, which shows the
				// download request reached the server's download page.
				fetched[0] = true;
				return "下载应用";
			}
		});
		settings(main).findViewById(R.id.yf_version_code_ll).performClick();
		update = follow(UpdateversionActivity.class);
		assertEquals(Arrays.asList("返回", "当前版本 : 1.0", "已有最新版本 : 2.0", "确定"), texts(update));
		// With the SD card unmounted, updating is refused by a toast before any download.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		update.findViewById(R.id.yf_updateversion_sure_btn).performClick();
		assertEquals("SD卡不可用", ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		update.findViewById(R.id.yf_updateversion_sure_btn).performClick();
		// The download fails here, but the flag shows it was requested from the server's URL.
		assertTrue(waitFor(() -> "apk下载失败".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(fetched[0]);
	}

	/** Types more characters than a field takes; gives the number it kept. */
	private static int typed(Activity screen, int field, int count)
	{
		// Fills the field with count copies of 房 and returns the length the field kept after its
		// own limit.
		EditText et = (EditText) screen.findViewById(field);
		et.setText(new String(new char[count]).replace('\0', '房'));
		return et.getText().length();
	}

	/** Opens the main menu's settings. */
	private static Activity settings(MainActivity main)
	{
		// The settings entry sits in the popup the main screen's more icon opens, so the popup's
		// content is searched for its row.
		main.findViewById(R.id.yf_main_more_iv).performClick();
		shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.yf_title_add_setting_ll)
				.performClick();
		return follow(SettingActivity.class);
	}

	/** Taps a row of the certification screen, types the value in the setting screen and confirms it. */
	private static void setting(Activity screen, int row, String value)
	{
		// The setting screen's result is not passed back by itself, so giveResult hands it to the
		// certification screen.
		screen.findViewById(row).performClick();
		Activity setting = follow(CommonSettingActivity.class);
		((EditText) setting.findViewById(R.id.yf_content_et)).setText(value);
		setting.findViewById(R.id.yf_confirm_rl).performClick();
		giveResult(setting, screen);
	}

	/** Taps a photo row and picks a picture of the gallery in the picture picker. */
	private static void photo(Activity screen, int row, String name) throws Exception
	{
		// A real 40×30 JPEG is written under DCIM so the picked picture exists on external
		// storage.
		screen.findViewById(row).performClick();
		Activity picker = follow(SelectPicActivity.class);
		picker.findViewById(R.id.yf_pick_photo_btn).performClick();
		Intent gallery = shadowOf(picker).getNextStartedActivityForResult().intent;
		File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name + ".jpg");
		file.getParentFile().mkdirs();
		try (FileOutputStream f = new FileOutputStream(file))
		{
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, f);
		}
		// the device's media store, where the picture the gallery returns is found
		Gallery.path = file.getAbsolutePath();
		Robolectric.setupContentProvider(Gallery.class, android.provider.MediaStore.AUTHORITY);
		shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/" + name.length())));
		giveResult(picker, screen);
	}

	/** Hands the result a finished screen set to the screen that started it. */
	private static void giveResult(Activity from, Activity to)
	{
		// Asserts the screen finished, then delivers its result code and intent to the screen that
		// started it, keyed by the finished screen's own starting intent; idling lets the receiver
		// handle it.
		assertTrue(from.isFinishing());
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		idle(300);
	}

	/** Types the text into the field, taps the button and waits for the answer. */
	private static void enter(Activity screen, int field, String text, int ok)
	{
		((EditText) screen.findViewById(field)).setText(text);
		// After the tap, the main looper is idled for 300 so the toast or dialog the tap causes
		// can be checked right after.
		screen.findViewById(ok).performClick();
		idle(300);
	}

	/** Enters the text and waits until the screen closes. */
	private static void save(Activity screen, int field, String text, int ok)
	{
		enter(screen, field, text, ok);
		// Fails unless the screen closes, which happens only once the save went through.
		assertTrue(waitFor(screen::isFinishing));
	}

	/** Opens the Me tab of the main screen and taps one of its rows. */
	private static Activity openFromMe(MainActivity main, int row, Class<? extends Activity> type)
	{
		// After switching to the Me tab, the main looper is idled so the tap reaches the row on
		// that tab.
		main.findViewById(R.id.yf_navigation_me_rl).performClick();
		idle(100);
		main.findViewById(row).performClick();
		return follow(type);
	}

	/** The texts of the dialog shown last. */
	private static List<String> dialogTexts()
	{
		// Walks the last dialog's whole view tree; with no wanted text nothing matches, so every
		// non-empty text is gathered.
		List<String> out = new ArrayList<String>();
		collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), out, null);
		return out;
	}

	/** Taps the view that shows this text on a screen. */
	private static void clickText(Activity screen, String text)
	{
		// Taps the first view, in tree order, whose trimmed text equals the given one.
		collect(screen.getWindow().getDecorView(), new ArrayList<String>(), text).performClick();
		idle(300);
	}

	/** Taps the button with that text in the dialog shown last. */
	private static void clickInDialog(String text)
	{
		collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new ArrayList<String>(), text).performClick();
	}

	/**
	 * Walks the tree depth first, parent before children, adding each TextView's trimmed non-empty
	 * text and stopping at the first view whose text equals wanted. With wanted null, equals never
	 * matches, so the whole tree is read. Once a match is found, no further children are visited,
	 * so texts after the hit are not collected.
	 */
	private static View collect(View view, List<String> texts, String wanted)
	{
		View hit = null;
		if (view instanceof TextView)
		{
			String t = ((TextView) view).getText().toString().trim();
			if (t.length() > 0) texts.add(t);
			if (t.equals(wanted)) hit = view;
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount() && hit == null; i++)
				hit = collect(((ViewGroup) view).getChildAt(i), texts, wanted);
		return hit;
	}

	private static void rating(String owner, int stars, String text, String date) throws Exception
	{
		// new JSONObject(true) keeps the fields in insertion order; the id comes from the date's
		// hash code, so each date gives its own id, and createDateLong is the date parsed in the
		// default time zone, used to order the ratings.
		JSONObject r = new JSONObject(true).fluentPut("_id", "r" + date.hashCode()).fluentPut("userId", LIMING)
				.fluentPut("customerId", owner).fluentPut("number", stars).fluentPut("content", text)
				.fluentPut("createDate", date)
				.fluentPut("createDateLong", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date).getTime());
		// The rating is added to the server table before any screen asks for it.
		ReplacementServer.table("userAppraises").add(r);
	}

	private static int background(Activity screen, int id)
	{
		// Gives the resource id the view's background drawable was created from, so a star can be
		// told full or empty.
		return shadowOf(screen.findViewById(id).getBackground()).getCreatedFromResId();
	}

	/** The texts of each row of a list, as its adapter shows them. */
	private static List<List<String>> rows(ListView list)
	{
		List<List<String>> rows = new ArrayList<List<String>>();
		// The pull-to-refresh list wraps its adapter in a HeaderViewListAdapter; taking the
		// wrapped adapter counts only data rows, not the header.
		ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
		{
			List<String> row = new ArrayList<String>();
			// Each row is built fresh with no view to reuse, and its texts are read in tree order.
			collect(adapter.getView(i, null, list), row, null);
			rows.add(row);
		}
		return rows;
	}

	private static SharedPreferences prefs()
	{
		// The user preferences file, where the account's id, mobile, authStatus and related values
		// are kept.
		return RuntimeEnvironment.getApplication().getSharedPreferences("yf_userinfo_preferences", 0);
	}

	private static JSONObject user(String id)
	{
		// Scans the users table for the matching id and returns the live record, so puts on it
		// change the server's state; returns null when no record matches.
		for (Object o : ReplacementServer.table("users"))
			if (id.equals(((JSONObject) o).getString("id"))) return (JSONObject) o;
		return null;
	}
}
