package cn.gardalio.yofangmobile.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 聊天设置(新消息通知、声音、振动、扬声器)，保存在SharedPreferences中，未设置时均为开启
 */
public class PreferenceUtils {
	public static final String PREFERENCE_NAME = "yf_chat_setting_preference";
	private static PreferenceUtils mPreferenceUtils;
	private SharedPreferences mSharedPreferences;
	private String SHARED_KEY_SETTING_NOTIFICATION = "shared_key_setting_notification";
	private String SHARED_KEY_SETTING_SOUND = "shared_key_setting_sound";
	private String SHARED_KEY_SETTING_VIBRATE = "shared_key_setting_vibrate";
	private String SHARED_KEY_SETTING_SPEAKER = "shared_key_setting_speaker";

	private PreferenceUtils(Context context) {
		mSharedPreferences = context.getApplicationContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized PreferenceUtils getInstance(Context context) {
		if (mPreferenceUtils == null) {
			mPreferenceUtils = new PreferenceUtils(context);
		}
		return mPreferenceUtils;
	}

	public void setSettingMsgNotification(boolean paramBoolean) {
		mSharedPreferences.edit().putBoolean(SHARED_KEY_SETTING_NOTIFICATION, paramBoolean).commit();
	}

	public boolean getSettingMsgNotification() {
		return mSharedPreferences.getBoolean(SHARED_KEY_SETTING_NOTIFICATION, true);
	}

	public void setSettingMsgSound(boolean paramBoolean) {
		mSharedPreferences.edit().putBoolean(SHARED_KEY_SETTING_SOUND, paramBoolean).commit();
	}

	public boolean getSettingMsgSound() {
		return mSharedPreferences.getBoolean(SHARED_KEY_SETTING_SOUND, true);
	}

	public void setSettingMsgVibrate(boolean paramBoolean) {
		mSharedPreferences.edit().putBoolean(SHARED_KEY_SETTING_VIBRATE, paramBoolean).commit();
	}

	public boolean getSettingMsgVibrate() {
		return mSharedPreferences.getBoolean(SHARED_KEY_SETTING_VIBRATE, true);
	}

	public void setSettingMsgSpeaker(boolean paramBoolean) {
		mSharedPreferences.edit().putBoolean(SHARED_KEY_SETTING_SPEAKER, paramBoolean).commit();
	}

	public boolean getSettingMsgSpeaker() {
		return mSharedPreferences.getBoolean(SHARED_KEY_SETTING_SPEAKER, true);
	}
}
