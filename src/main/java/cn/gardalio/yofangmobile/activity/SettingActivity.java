/*
 * Runs a settings screen that toggles chat and push notification options, logs the user out,
 * clears crash logs, checks for an app update and opens a help page. onCreate calls initData,
 * initView and setListener in that order: preferences and helpers come first, then view lookups,
 * then listeners and the initial switch states, which need both. Each switch is a pair of open and
 * close icons, and onClick treats the open icon's visibility as the switch's current state. Chat
 * switches write to the chat SDK's options and to PreferenceUtils. Push switches rebuild a JPush
 * notification defaults mask and save booleans in appPrefs.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;
import cn.gardalio.server.model.client.AppVersion;
import cn.gardalio.yofangmobile.ConstantsValues;
import cn.gardalio.yofangmobile.GlobalParameters;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.engine.LoginEngineImpl;
import cn.gardalio.yofangmobile.engine.SourceEngineImpl;
import cn.gardalio.yofangmobile.service.UpdateInBackgroundService;
import cn.gardalio.yofangmobile.utils.CommonUtils;
import cn.gardalio.yofangmobile.utils.FileUtils;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.utils.PreferenceUtils;
import cn.gardalio.yofangmobile.utils.PromptManager;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;

import java.util.HashMap;
import java.util.Map;

public class SettingActivity extends Activity implements View.OnClickListener
{
	/**
	 * Created once per screen in initData. Changes to its notificationDefaults reach JPush only
	 * when it is passed again to setDefaultPushNotificationBuilder, which every push toggle in
	 * onClick does.
	 */
	private BasicPushNotificationBuilder builder;
	private SharedPreferences userInfoPrefs;
	private SharedPreferences appPrefs;
	/**
	 * Boolean keys in appPrefs. Each is read with a default of true, so a key that was never saved
	 * counts as true.
	 */
	private String SET_PUSH_MESSAGE_NOTIFICATION = "set_push_message_notification";
	private String SET_PUSH_MESSAGE_SOUND = "set_push_message_sound";
	private String SET_PUSH_MESSAGE_VIBRATE = "set_push_message_vibrate";
	private String SET_PUSH_MESSAGE_LIGHT = "set_push_message_light";
	private SourceEngineImpl sourceEngineImpl;
	/**
	 * Set by requestCheckversion inside the version task's doInBackground and read in its
	 * onPostExecute. A value of 0 is taken as success.
	 */
	private int errorCode;
	private String errorMessage;
	private String appVersion;
	/**
	 * Keeps its last value across checks, because requestCheckversion assigns it only when a
	 * version object comes back.
	 */
	private String latestVersionName;
	private String updateUrl;
	private AppVersion version;
	private EMChatOptions chatOptions;
	private FileUtils fileUtils;

	/**
	 * Shared by all push toggles. Each toggle commits right after its put, so the next
	 * pushDefaultsFromPrefs call sees the saved value.
	 */
	private SharedPreferences.Editor appPrefsEditor;
	private RelativeLayout switchNotificationRl;
	private RelativeLayout switchSoundRl;
	private RelativeLayout switchVibrateRl;
	private RelativeLayout switchSpeakerRl;
	private RelativeLayout switchPushRl;
	private RelativeLayout switchPushsoundRl;
	private RelativeLayout switchPushvibRl;
	private RelativeLayout seitchPushlightRl;

	private ImageView switchOpenNotificationIv;
	private ImageView switchCloseNotificationIv;
	private ImageView switchOpenSoundIv;
	private ImageView switchCloseSoundIv;
	private ImageView switchOpenVibrateIv;
	private ImageView switchCloseVibrateIv;
	private ImageView switchOpenSpeakerIv;
	private ImageView switchCloseSpeakerIv;
	private ImageView switchOpenpushIv;
	private ImageView switchClosepushIv;
	private ImageView switchOpensIv;
	private ImageView switchClosesIv;
	private ImageView switchOpenvIv;
	private ImageView switchClosevIv;
	private ImageView switchOpenlIv;
	private ImageView switchCloselIv;

	private TextView spliteLine1Tv;
	private TextView spliteLine2Tv;
	private TextView spliteLine3Tv;
	private TextView spliteLine4Tv;
	private TextView spliteLine5Tv;

	private Button logoutBtn;
	private LinearLayout dagnoseLl;
	private LinearLayout clearLogsLl;
	private LinearLayout versionLl;
	private LinearLayout questionLl;

	/**
	 * Read once in initData, and is "" when no id is stored. Logout clears the stored id before
	 * the exit request runs, but this field still holds the earlier value, so postExit receives
	 * it.
	 */
	private String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_setting_activity);

		// Paired with removeActivity in the overridden finish, so every path that ends this screen
		// through finish also deregisters it.
		MainApplication.getInstance().addActivity(this);
		// The order matters: setListener reads appPrefs and the views, so it must run after both
		// initData and initView.
		initData();
		initView();
		setListener();
	}

	/**
	 * Loads the stored preferences and creates the helpers used by this screen.
	 */
	private void initData()
	{
		// Holds the logged-in user's fields. clearUserInfo resets this same file on logout.
		userInfoPrefs = getSharedPreferences("yf_userinfo_preferences", Context.MODE_PRIVATE);
		userId = userInfoPrefs.getString("id", "");

		builder = new BasicPushNotificationBuilder(this);
		appPrefs = getSharedPreferences("cn.gardalio.yofangmobile_preferences", Context.MODE_PRIVATE);
		// A single editor is kept for the life of the screen and reused by every push toggle.
		appPrefsEditor = appPrefs.edit();
		fileUtils = new FileUtils(this);
	}

	/**
	 * Looks up the views of the layout.
	 */
	private void initView()
	{
		// The casts assume these ids exist in yf_setting_activity with these view types. A missing
		// id leaves a null field, and setListener then fails when it registers the listener.
		switchNotificationRl = (RelativeLayout) findViewById(R.id.yf_switch_notification_rl);
		switchSoundRl = (RelativeLayout) findViewById(R.id.yf_switch_sound_rl);
		switchVibrateRl = (RelativeLayout) findViewById(R.id.yf_switch_vibrate_rl);
		switchSpeakerRl = (RelativeLayout) findViewById(R.id.yf_switch_speaker_rl);
		switchPushRl = (RelativeLayout) findViewById(R.id.yf_switch_push_rl);
		switchPushsoundRl = (RelativeLayout) findViewById(R.id.yf_switch_pushmessage_sound_rl);
		switchPushvibRl = (RelativeLayout) findViewById(R.id.yf_switch_pushmessage_vibrate_rl);
		seitchPushlightRl = (RelativeLayout) findViewById(R.id.yf_switch_pushmessage_light_rl);

		switchOpenNotificationIv = (ImageView) findViewById(R.id.yf_switch_open_notification_iv);
		switchCloseNotificationIv = (ImageView) findViewById(R.id.yf_switch_close_notification_iv);

		switchOpenSoundIv = (ImageView) findViewById(R.id.yf_switch_open_sound_iv);
		switchCloseSoundIv = (ImageView) findViewById(R.id.yf_switch_close_sound_iv);

		switchOpenVibrateIv = (ImageView) findViewById(R.id.yf_switch_open_vibrate_iv);
		switchCloseVibrateIv = (ImageView) findViewById(R.id.yf_switch_close_vibrate_iv);

		switchOpenSpeakerIv = (ImageView) findViewById(R.id.yf_switch_open_speaker_iv);
		switchCloseSpeakerIv = (ImageView) findViewById(R.id.yf_switch_close_speaker_iv);

		switchOpenpushIv = (ImageView) findViewById(R.id.yf_switch_open_pushmessage_iv);
		switchClosepushIv = (ImageView) findViewById(R.id.yf_switch_close_pushmessage_iv);

		switchOpensIv = (ImageView) findViewById(R.id.yf_switch_open_pushmessage_sound_iv);
		switchClosesIv = (ImageView) findViewById(R.id.yf_switch_close_pushmessage_sound_iv);

		switchOpenvIv = (ImageView) findViewById(R.id.yf_switch_open_pushmessage_vibrate_iv);
		switchClosevIv = (ImageView) findViewById(R.id.yf_switch_close_pushmessage_vibrate_iv);

		switchOpenlIv = (ImageView) findViewById(R.id.yf_switch_open_pushmessage_light_iv);
		switchCloselIv = (ImageView) findViewById(R.id.yf_switch_close_pushmessage_light_iv);

		logoutBtn = (Button) findViewById(R.id.yf_logout_btn);

		spliteLine1Tv = (TextView) findViewById(R.id.yf_spliteline1_tv);
		spliteLine2Tv = (TextView) findViewById(R.id.yf_spliteline2_tv);
		spliteLine3Tv = (TextView) findViewById(R.id.yf_spliteline3_tv);
		spliteLine4Tv = (TextView) findViewById(R.id.yf_spliteline4_tv);
		spliteLine5Tv = (TextView) findViewById(R.id.yf_spliteline5_tv);

		dagnoseLl = (LinearLayout) findViewById(R.id.yf_diagnose_ll);
		clearLogsLl = (LinearLayout) findViewById(R.id.yf_clearlogs_ll);
		versionLl = (LinearLayout) findViewById(R.id.yf_version_code_ll);
		questionLl = (LinearLayout) findViewById(R.id.yf_setting_question_ll);
	}

	/**
	 * Registers the click listeners and shows the current state of every switch.
	 */
	private void setListener()
	{
		// All thirteen views share this activity as their listener, and onClick tells them apart
		// by view id.
		switchNotificationRl.setOnClickListener(this);
		switchSoundRl.setOnClickListener(this);
		switchVibrateRl.setOnClickListener(this);
		switchSpeakerRl.setOnClickListener(this);
		switchPushRl.setOnClickListener(this);
		switchPushsoundRl.setOnClickListener(this);
		switchPushvibRl.setOnClickListener(this);
		seitchPushlightRl.setOnClickListener(this);
		logoutBtn.setOnClickListener(this);
		dagnoseLl.setOnClickListener(this);
		clearLogsLl.setOnClickListener(this);
		versionLl.setOnClickListener(this);
		questionLl.setOnClickListener(this);

		// Chat switches reflect the options held by the chat SDK
		chatOptions = EMChatManager.getInstance().getChatOptions();
		if (chatOptions.getNotificationEnable())
		{
			switchOpenNotificationIv.setVisibility(View.VISIBLE);
			switchCloseNotificationIv.setVisibility(View.INVISIBLE);
		}
		else
		{
			switchOpenNotificationIv.setVisibility(View.INVISIBLE);
			switchCloseNotificationIv.setVisibility(View.VISIBLE);
			switchSoundRl.setVisibility(View.GONE);
			switchVibrateRl.setVisibility(View.GONE);
			spliteLine1Tv.setVisibility(View.GONE);
			spliteLine2Tv.setVisibility(View.GONE);
		}
		if (chatOptions.getNoticedBySound())
		{
			switchOpenSoundIv.setVisibility(View.VISIBLE);
			switchCloseSoundIv.setVisibility(View.INVISIBLE);
		}
		else
		{
			switchOpenSoundIv.setVisibility(View.INVISIBLE);
			switchCloseSoundIv.setVisibility(View.VISIBLE);
		}
		if (chatOptions.getNoticedByVibrate())
		{
			switchOpenVibrateIv.setVisibility(View.VISIBLE);
			switchCloseVibrateIv.setVisibility(View.INVISIBLE);
		}
		else
		{
			switchOpenVibrateIv.setVisibility(View.INVISIBLE);
			switchCloseVibrateIv.setVisibility(View.VISIBLE);
		}
		if (chatOptions.getUseSpeaker())
		{
			switchOpenSpeakerIv.setVisibility(View.VISIBLE);
			switchCloseSpeakerIv.setVisibility(View.INVISIBLE);
		}
		else
		{
			switchOpenSpeakerIv.setVisibility(View.INVISIBLE);
			switchCloseSpeakerIv.setVisibility(View.VISIBLE);
		}

		// Push switches reflect the saved preferences
		if (appPrefs.getBoolean(SET_PUSH_MESSAGE_NOTIFICATION, true))
		{
			switchOpenpushIv.setVisibility(View.INVISIBLE);
			switchClosepushIv.setVisibility(View.VISIBLE);
			switchPushsoundRl.setVisibility(View.GONE);
			switchPushvibRl.setVisibility(View.GONE);
			seitchPushlightRl.setVisibility(View.GONE);
			spliteLine3Tv.setVisibility(View.GONE);
			spliteLine4Tv.setVisibility(View.GONE);
			spliteLine5Tv.setVisibility(View.GONE);
		}
		else
		{
			switchOpenpushIv.setVisibility(View.VISIBLE);
			switchClosepushIv.setVisibility(View.INVISIBLE);
			switchPushsoundRl.setVisibility(View.VISIBLE);
			switchPushvibRl.setVisibility(View.VISIBLE);
			seitchPushlightRl.setVisibility(View.VISIBLE);
			spliteLine3Tv.setVisibility(View.VISIBLE);
			spliteLine4Tv.setVisibility(View.VISIBLE);
			spliteLine5Tv.setVisibility(View.VISIBLE);
		}

		// Sound, vibrate and light follow the usual mapping: true, or unset, shows the open icon.
		if (appPrefs.getBoolean(SET_PUSH_MESSAGE_SOUND, true))
		{
			switchOpensIv.setVisibility(View.VISIBLE);
			switchClosesIv.setVisibility(View.INVISIBLE);
		}
		else
		{
			switchOpensIv.setVisibility(View.INVISIBLE);
			switchClosesIv.setVisibility(View.VISIBLE);
		}

		if (appPrefs.getBoolean(SET_PUSH_MESSAGE_VIBRATE, true))
		{
			switchOpenvIv.setVisibility(View.VISIBLE);
			switchClosevIv.setVisibility(View.INVISIBLE);
		}
		else
		{
			switchOpenvIv.setVisibility(View.INVISIBLE);
			switchClosevIv.setVisibility(View.VISIBLE);
		}

		if (appPrefs.getBoolean(SET_PUSH_MESSAGE_LIGHT, true))
		{
			switchOpenlIv.setVisibility(View.VISIBLE);
			switchCloselIv.setVisibility(View.INVISIBLE);
		}
		else
		{
			switchOpenlIv.setVisibility(View.INVISIBLE);
			switchCloselIv.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View view)
	{
		// No toggle reads its stored state here. The visible icon decides which branch runs, so
		// the icons, the chat options and the preferences must be changed together in each branch
		// to stay in step.
		switch (view.getId())
		{
			case R.id.yf_switch_notification_rl:
				// Turning chat notifications off also hides the sound and vibrate rows. Their own
				// settings are left as they are, so they still apply if notifications are turned
				// back on.
				if (switchOpenNotificationIv.getVisibility() == View.VISIBLE)
				{
					switchOpenNotificationIv.setVisibility(View.INVISIBLE);
					switchCloseNotificationIv.setVisibility(View.VISIBLE);
					switchSoundRl.setVisibility(View.GONE);
					switchVibrateRl.setVisibility(View.GONE);
					spliteLine1Tv.setVisibility(View.GONE);
					spliteLine2Tv.setVisibility(View.GONE);
					chatOptions.setNotificationEnable(false);
					// chatOptions is the object fetched in setListener. It is changed in place and
					// handed back to the SDK, and the same value is also saved through
					// PreferenceUtils.
					EMChatManager.getInstance().setChatOptions(chatOptions);
					PreferenceUtils.getInstance(this).setSettingMsgNotification(false);
				}
				else
				{
					switchOpenNotificationIv.setVisibility(View.VISIBLE);
					switchCloseNotificationIv.setVisibility(View.INVISIBLE);
					switchSoundRl.setVisibility(View.VISIBLE);
					switchVibrateRl.setVisibility(View.VISIBLE);
					spliteLine1Tv.setVisibility(View.VISIBLE);
					spliteLine2Tv.setVisibility(View.VISIBLE);
					chatOptions.setNotificationEnable(true);
					EMChatManager.getInstance().setChatOptions(chatOptions);
					PreferenceUtils.getInstance(this).setSettingMsgNotification(true);
				}
				break;

			case R.id.yf_switch_sound_rl:
				if (switchOpenSoundIv.getVisibility() == View.VISIBLE)
				{
					switchOpenSoundIv.setVisibility(View.INVISIBLE);
					switchCloseSoundIv.setVisibility(View.VISIBLE);
					chatOptions.setNoticeBySound(false);
					EMChatManager.getInstance().setChatOptions(chatOptions);
					PreferenceUtils.getInstance(this).setSettingMsgSound(false);
				}
				else
				{
					switchOpenSoundIv.setVisibility(View.VISIBLE);
					switchCloseSoundIv.setVisibility(View.INVISIBLE);
					chatOptions.setNoticeBySound(true);
					EMChatManager.getInstance().setChatOptions(chatOptions);
					PreferenceUtils.getInstance(this).setSettingMsgSound(true);
				}
				break;

			case R.id.yf_switch_vibrate_rl:
				if (switchOpenVibrateIv.getVisibility() == View.VISIBLE)
				{
					switchOpenVibrateIv.setVisibility(View.INVISIBLE);
					switchCloseVibrateIv.setVisibility(View.VISIBLE);
					chatOptions.setNoticedByVibrate(false);
					EMChatManager.getInstance().setChatOptions(chatOptions);
					PreferenceUtils.getInstance(this).setSettingMsgVibrate(false);
				}
				else
				{
					switchOpenVibrateIv.setVisibility(View.VISIBLE);
					switchCloseVibrateIv.setVisibility(View.INVISIBLE);
					chatOptions.setNoticedByVibrate(true);
					EMChatManager.getInstance().setChatOptions(chatOptions);
					PreferenceUtils.getInstance(this).setSettingMsgVibrate(true);
				}
				break;

			case R.id.yf_switch_push_rl:
				// The push master switch. Closing it clears the whole mask, and opening it
				// rebuilds the mask from the three saved sub-switches.
				if (switchOpenpushIv.getVisibility() == View.VISIBLE)
				{
					switchOpenpushIv.setVisibility(View.INVISIBLE);
					switchClosepushIv.setVisibility(View.VISIBLE);
					switchPushsoundRl.setVisibility(View.GONE);
					switchPushvibRl.setVisibility(View.GONE);
					seitchPushlightRl.setVisibility(View.GONE);
					spliteLine3Tv.setVisibility(View.GONE);
					spliteLine4Tv.setVisibility(View.GONE);
					spliteLine5Tv.setVisibility(View.GONE);
					// Each assignment replaces the whole mask, and the builder is reinstalled as
					// JPush's default every time. Here the mask is cleared.
					builder.notificationDefaults = 0;
					JPushInterface.setDefaultPushNotificationBuilder(builder);
					// True is stored on closing, in line with the mapping setListener reads.
					appPrefsEditor.putBoolean(SET_PUSH_MESSAGE_NOTIFICATION, true);
					appPrefsEditor.commit();
				}
				else
				{
					switchOpenpushIv.setVisibility(View.VISIBLE);
					switchClosepushIv.setVisibility(View.INVISIBLE);
					switchPushsoundRl.setVisibility(View.VISIBLE);
					switchPushvibRl.setVisibility(View.VISIBLE);
					seitchPushlightRl.setVisibility(View.VISIBLE);
					spliteLine3Tv.setVisibility(View.VISIBLE);
					spliteLine4Tv.setVisibility(View.VISIBLE);
					spliteLine5Tv.setVisibility(View.VISIBLE);
					// Example: with sound saved on, vibrate off and light on, the mask is
					// DEFAULT_SOUND | DEFAULT_LIGHTS = 1 | 4 = 5.
					builder.notificationDefaults = pushDefaultsFromPrefs();
					JPushInterface.setDefaultPushNotificationBuilder(builder);
					appPrefsEditor.putBoolean(SET_PUSH_MESSAGE_NOTIFICATION, false);
					appPrefsEditor.commit();
				}
				break;

			case R.id.yf_switch_pushmessage_sound_rl:
				if (switchOpensIv.getVisibility() == View.VISIBLE)
				{
					switchOpensIv.setVisibility(View.INVISIBLE);
					switchClosesIv.setVisibility(View.VISIBLE);
					// Closing sound clears DEFAULT_SOUND from the saved mask, and opening sets it.
					// The vibrate and light cases below have the same shape with their own bit.
					builder.notificationDefaults = pushDefaultsFromPrefs() & ~Notification.DEFAULT_SOUND;
					JPushInterface.setDefaultPushNotificationBuilder(builder);
					// The preference is written only after the mask is built, so
					// pushDefaultsFromPrefs still sees the old true value. The AND with the
					// complement is what drops the bit. Example: with all three saved on, the mask
					// is 7 & ~1 = 6.
					appPrefsEditor.putBoolean(SET_PUSH_MESSAGE_SOUND, false);
					appPrefsEditor.commit();
				}
				else
				{
					switchOpensIv.setVisibility(View.VISIBLE);
					switchClosesIv.setVisibility(View.INVISIBLE);
					// Example: with vibrate saved off and light on, the mask is 4 | 1 = 5, and
					// sound is saved as true right after.
					builder.notificationDefaults = pushDefaultsFromPrefs() | Notification.DEFAULT_SOUND;
					JPushInterface.setDefaultPushNotificationBuilder(builder);
					appPrefsEditor.putBoolean(SET_PUSH_MESSAGE_SOUND, true);
					appPrefsEditor.commit();
				}
				break;

			case R.id.yf_switch_pushmessage_vibrate_rl:
				if (switchOpenvIv.getVisibility() == View.VISIBLE)
				{
					switchOpenvIv.setVisibility(View.INVISIBLE);
					switchClosevIv.setVisibility(View.VISIBLE);
					builder.notificationDefaults = pushDefaultsFromPrefs() & ~Notification.DEFAULT_VIBRATE;
					JPushInterface.setDefaultPushNotificationBuilder(builder);
					appPrefsEditor.putBoolean(SET_PUSH_MESSAGE_VIBRATE, false);
					appPrefsEditor.commit();
				}
				else
				{
					switchOpenvIv.setVisibility(View.VISIBLE);
					switchClosevIv.setVisibility(View.INVISIBLE);
					builder.notificationDefaults = pushDefaultsFromPrefs() | Notification.DEFAULT_VIBRATE;
					JPushInterface.setDefaultPushNotificationBuilder(builder);
					appPrefsEditor.putBoolean(SET_PUSH_MESSAGE_VIBRATE, true);
					appPrefsEditor.commit();
				}
				break;

			case R.id.yf_switch_pushmessage_light_rl:
				if (switchOpenlIv.getVisibility() == View.VISIBLE)
				{
					switchOpenlIv.setVisibility(View.INVISIBLE);
					switchCloselIv.setVisibility(View.VISIBLE);
					// DEFAULT_LIGHTS is 4. With sound and vibrate on, 7 & ~4 leaves 3.
					builder.notificationDefaults = pushDefaultsFromPrefs() & ~Notification.DEFAULT_LIGHTS;
					JPushInterface.setDefaultPushNotificationBuilder(builder);
					appPrefsEditor.putBoolean(SET_PUSH_MESSAGE_LIGHT, false);
					appPrefsEditor.commit();
				}
				else
				{
					switchOpenlIv.setVisibility(View.VISIBLE);
					switchCloselIv.setVisibility(View.INVISIBLE);
					builder.notificationDefaults = pushDefaultsFromPrefs() | Notification.DEFAULT_LIGHTS;
					JPushInterface.setDefaultPushNotificationBuilder(builder);
					appPrefsEditor.putBoolean(SET_PUSH_MESSAGE_LIGHT, true);
					appPrefsEditor.commit();
				}
				break;

			case R.id.yf_switch_speaker_rl:
				// Speaker follows the same pattern as the chat sound switch: it updates the SDK
				// options and then PreferenceUtils.
				if (switchOpenSpeakerIv.getVisibility() == View.VISIBLE)
				{
					switchOpenSpeakerIv.setVisibility(View.INVISIBLE);
					switchCloseSpeakerIv.setVisibility(View.VISIBLE);
					chatOptions.setUseSpeaker(false);
					EMChatManager.getInstance().setChatOptions(chatOptions);
					PreferenceUtils.getInstance(this).setSettingMsgSpeaker(false);
				}
				else
				{
					switchOpenSpeakerIv.setVisibility(View.VISIBLE);
					switchCloseSpeakerIv.setVisibility(View.INVISIBLE);
					chatOptions.setUseSpeaker(true);
					EMChatManager.getInstance().setChatOptions(chatOptions);
					PreferenceUtils.getInstance(this).setSettingMsgSpeaker(true);
				}
				break;

			case R.id.yf_logout_btn:
				// closeUpdateInBackground stops the service only when GlobalParameters.IS_LOGIN is
				// false at that moment, so the order of these calls matters to it.
				MainApplication.getInstance().logout(0, null);
				closeUpdateInBackground();
				// Clears the stored user fields before the exit request starts. The request uses
				// the userId field and does not read preferences.
				clearUserInfo();
				PromptManager.showToastTest(this, "\u5df2\u7ecf\u9000\u51fa\u767b\u5f55");
				PromptManager.showProgressDialog(this, "\u6b63\u5728\u9000\u51fa,\u8bf7\u7a0d\u540e...");
				new MyHttpTask<Object>(this)
				{
					@Override
					protected Object doInBackground(Object... objs)
					{
						LoginEngineImpl loginEngineImpl = new LoginEngineImpl();
						// The result of postExit is not checked, and onPostExecute navigates to
						// login whatever the outcome.
						loginEngineImpl.postExit(userId, SettingActivity.this);
						return null;
					}

					@Override
					protected void onPostExecute(Object result)
					{
						PromptManager.closeProgressDialog();
						Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
						intent.putExtra("enterFlag", "Logout");
						startActivity(intent);
						// MainActivity is finished through its static instance only when the
						// running check reports it. This screen then finishes itself through the
						// overridden finish, which also deregisters it.
						if (CommonUtils.isActivityRunning(SettingActivity.this, "cn.gardalio.yofangmobile.activity.MainActivity"))
							MainActivity.instance.finish();
						finish();
					}

				}.execute();
				break;

			case R.id.yf_clearlogs_ll:
				PromptManager.showProgressDialog(SettingActivity.this, "\u6b63\u5728\u6e05\u7406\u4e2d...");
				new MyHttpTask<Object>(this)
				{
					@Override
					protected Object doInBackground(Object... objs)
					{
						// The task returns null, and onPostExecute shows the same toast whatever
						// the deletion did.
						fileUtils.delAllFile(ConstantsValues.CRASH_CACHE_PATH);
						return null;
					}

					@Override
					protected void onPostExecute(Object result)
					{
						PromptManager.closeProgressDialog();
						PromptManager.showToast(SettingActivity.this, "\u6e05\u7406\u6210\u529f");
					}

				}.execute();
				break;
			case R.id.yf_version_code_ll:
				PromptManager.showProgressDialog(SettingActivity.this, "\u8bf7\u7a0d\u7b49...");
				new MyHttpTask<Object>(this)
				{
					@Override
					protected Object doInBackground(Object... params)
					{
						requestCheckversion();
						return null;
					}

					@Override
					protected void onPostExecute(Object result)
					{
						PromptManager.closeProgressDialog();
						// Any nonzero code from the engine shows its errorMessage in a toast
						// instead of opening the update screen.
						if (errorCode == 0)
						{
							Intent intent = new Intent(SettingActivity.this, UpdateversionActivity.class);
							intent.putExtra("versionName", latestVersionName);
							intent.putExtra("updateUrl", updateUrl);
							// Uses request code 0. latestVersionName and updateUrl may be stale or
							// null if the last check returned no version.
							startActivityForResult(intent, 0);
						}
						else
						{
							PromptManager.showToast(SettingActivity.this, "\u8d44\u6e90\u83b7\u53d6\u5931\u8d25:" + errorMessage);
						}
					}
				}.executeProxy();
				break;
			case R.id.yf_setting_question_ll:
				String detailUrl = "http://m.housing.example/server/options/help/list";
				// Opens the help list in MyWebViewActivity. The address is passed in the detailUrl
				// extra.
				Intent intent = new Intent(this, MyWebViewActivity.class);
				intent.putExtra("detailUrl", detailUrl);
				startActivity(intent);
				break;

			default:
				break;
		}
	}

	private void requestCheckversion()
	{
		// A new engine is made on each check. appVersionSearchInfo must run before the getters,
		// because the version, the error code and the message are all read back from this same
		// instance.
		sourceEngineImpl = new SourceEngineImpl();

		Map<String, String> requestDataMap = new HashMap<String, String>();
		requestDataMap.put("appVersion", appVersion);
		sourceEngineImpl.appVersionSearchInfo(this);
		version = sourceEngineImpl.getAppVersion();
		// When no version comes back, latestVersionName and updateUrl keep the values from an earlier
		// check, or null on the first. They are still passed to UpdateversionActivity if errorCode
		// is 0.
		if (version != null)
		{
			latestVersionName = version.getVersionName();
			updateUrl = version.getDownloadUrl();
		}
		// Copied whether or not a version came back, so onPostExecute judges success by the code
		// alone.
		errorCode = sourceEngineImpl.getErrorCode();
		errorMessage = sourceEngineImpl.getErrorMessage();
		// Debug output to standard out. It is not shown in the UI.
		System.out.println("version : " + version);
		System.out.println("versioncode : " + latestVersionName);
	}

	/**
	 * Builds the push notification defaults mask from the saved sound, vibrate and light switches.
	 */
	private int pushDefaultsFromPrefs()
	{
		// Starts from 0 and ORs in one bit per saved switch. With nothing saved, all three default
		// to true and the result is DEFAULT_SOUND | DEFAULT_VIBRATE | DEFAULT_LIGHTS = 1 | 2 | 4 =
		// 7.
		int defaults = 0;
		if (appPrefs.getBoolean(SET_PUSH_MESSAGE_SOUND, true))
			defaults |= Notification.DEFAULT_SOUND;
		if (appPrefs.getBoolean(SET_PUSH_MESSAGE_VIBRATE, true))
			defaults |= Notification.DEFAULT_VIBRATE;
		if (appPrefs.getBoolean(SET_PUSH_MESSAGE_LIGHT, true))
			defaults |= Notification.DEFAULT_LIGHTS;
		return defaults;
	}

	/**
	 * Stops the background update service when the user is no longer logged in.
	 */
	private void closeUpdateInBackground()
	{
		// Both conditions must hold. The service is found by its fully qualified class name, so
		// renaming or moving the service class needs this string changed as well.
		if (!GlobalParameters.IS_LOGIN && CommonUtils.isServiceRunning(SettingActivity.this, "cn.gardalio.yofangmobile.service.UpdateInBackgroundService"))
		{
			System.out.println("\u540e\u53f0\u5faa\u73af\u66f4\u65b0service\u5173\u95ed");
			Intent intent = new Intent(SettingActivity.this, UpdateInBackgroundService.class);
			stopService(intent);
		}
	}

	/**
	 * Resets the stored user information after logout.
	 */
	private void clearUserInfo()
	{
		SharedPreferences.Editor editor = userInfoPrefs.edit();

		// With SharedPreferences, putting a null string or string set removes the key. Later reads
		// such as getString("id", "") then return their defaults.
		editor.putString("id", null);
		editor.putString("account", null);
		editor.putString("password", null);
		editor.putString("mobile", null);
		editor.putString("city", null);
		editor.putString("district", null);
		editor.putString("hotarea", null);
		editor.putString("realname", null);
		editor.putString("sex", null);
		editor.putString("birthday", null);
		editor.putString("email", null);
		editor.putString("smallpath", null);
		editor.putString("mediumpath", null);
		editor.putString("bigpath", null);
		// Numeric fields are reset to -1 and flags to false rather than removed, so readers see
		// these values instead of their own defaults.
		editor.putInt("validityphotostatus", -1);

		editor.putInt("grade", -1);
		editor.putString("companyname", null);
		editor.putString("shopname", null);
		editor.putBoolean("approvestatus", false);

		editor.putInt("totalmoney", -1);
		editor.putInt("totalpoints", -1);
		editor.putString("presentation", null);
		editor.putString("careBusiness", null);
		editor.putStringSet("appgeo", null);
		editor.putBoolean("huanxin", false);

		editor.putBoolean("appRecommend", false);
		editor.putInt("authStatus", -1);
		// commit writes synchronously before logout continues. Its boolean result is ignored.
		editor.commit();
	}

	/**
	 * Public and takes a View, the signature Android needs for a layout's onClick attribute. It
	 * ends the screen through the overridden finish.
	 */
	public void back(View view)
	{
		finish();
	}

	@Override
	public void finish()
	{
		// Deregisters from MainApplication before the framework finish. Paths that end the screen
		// here go through this override, including logout and back.
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}

}
