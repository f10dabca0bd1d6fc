/*
 * Runs the launch screen and picks where the app goes next. It first restores the update flags
 * saved in preferences. Then it does one of three things: forces a pending mandatory update, goes
 * straight on when the last login is under an hour old, or checks the server version on a worker
 * thread. When the stored login is older, it also logs in again before moving on. The worker
 * thread posts a code to handler, which shows an update dialog, calls autoReLogin or calls
 * loadMainUI. Relogin chains asynchronous steps through activity fields such as errorCode, user
 * and users: account login, chat registration if needed, ChatLoginEngine, contact and group sync,
 * subscription and push setup. Bundled databases are copied from assets on separate threads.
 */
package cn.gardalio.yofangmobile.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.gardalio.server.model.ClientGroup;
import cn.gardalio.server.model.SubSetting;
import cn.gardalio.server.model.User;
import cn.gardalio.yofangmobile.GlobalParameters;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.db.dao.FriendInfoDao;
import cn.gardalio.yofangmobile.db.dao.GroupsDao;
import cn.gardalio.yofangmobile.db.dao.InviteMessgeDao;
import cn.gardalio.yofangmobile.domain.FriendInfo;
import cn.gardalio.yofangmobile.domain.UpdataInfo;
import cn.gardalio.yofangmobile.engine.GroupEngineImpl;
import cn.gardalio.yofangmobile.engine.LoginEngineImpl;
import cn.gardalio.yofangmobile.engine.SourceEngineImpl;
import cn.gardalio.yofangmobile.engine.UserEngineImpl;
import cn.gardalio.yofangmobile.net.ConnectionUtil;
import cn.gardalio.yofangmobile.service.UpdateInBackgroundService;
import cn.gardalio.yofangmobile.utils.AppDownloadUtils;
import cn.gardalio.yofangmobile.utils.AppUtils;
import cn.gardalio.yofangmobile.utils.CommonUtils;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.utils.VersionInfoParser;

import com.alibaba.fastjson.JSON;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.HanziToPinyin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Several fields below (updataInfo, user, users, errorCode, errorMessage) are written in a worker
 * thread or a task's background step and read later in the handler or in an onPostExecute.
 */
public class SplashActivity extends Activity {

	protected static final String TAG = "[SplashActivity]";
	
	// 登录失败
	private static final int AUTOLOGIN_ERROR = 1;
	/**
	 * Entry flags passed to checkVersionTask and showUpdateDialog. With RELOGIN_CHECK_FLAG (0)
	 * every continuation calls autoReLogin; with NORMAL_CHECK_FLAG (1) it calls loadMainUI. They
	 * share values with message codes but are never used as msg.what.
	 */
	private static final int NORMAL_CHECK_FLAG = 1;
	private static final int RELOGIN_CHECK_FLAG = 0;
	
	/**
	 * Message codes for the normal entry path. Each handler case for these ends in loadMainUI,
	 * with two exceptions: REQUEST_SUCCESS with a differing server version opens a dialog, and
	 * DOWNLOAD_ERROR during a mandatory update ends the process.
	 */
	private static final int REQUEST_SUCCESS = 0;
	private static final int SERVER_ERROR = 2;
	private static final int PROTOCOL_ERROR = 3;
	private static final int URL_ERROR = 4;
	private static final int NETWORK_ERROR = 5;
	private static final int DOWNLOAD_ERROR = 6;
	private static final int XML_ERROR = 7;
	
	
	/**
	 * Relogin counterparts. Their error cases show a toast and then call autoReLogin anyway, so a
	 * failed version check does not block the login attempt.
	 */
	private static final int REQUEST_SUCCESS_RELOGIN = 8;
	private static final int SERVER_ERROR_RELOGIN = 9;
	private static final int URL_ERROR_RELOGIN = 10;
	private static final int PROTOCOL_ERROR_RELOGIN = 11;
	private static final int NETWORK_ERROR_RELOGIN = 12;
	private static final int XML_ERROR_RELOGIN = 13;

	/**
	 * Read once from MainApplication in onCreate; account and password are the values the relogin
	 * handler cases pass to autoReLogin.
	 */
	private String username;
	private String password;
	private String account;
	/**
	 * Set by the checkVersionTask thread before it posts its message and null until then, which is
	 * why showMustUpdateDialog falls back to the stored description.
	 */
	private UpdataInfo updataInfo;
	
	/**
	 * Written by requestGardalioLogin and read by responseGardalioLogin; the subscription task in
	 * ChatLoginEngine later writes its own result into the same two fields.
	 */
	private int errorCode;
	private String errorMessage;
	
	/**
	 * Account returned by the login request; responseGardalioLogin, ChatLoginEngine and
	 * saveUserLoginInfoPerfence read it, and the registration branch may change its huanxin flag.
	 */
	private User user;
	/**
	 * Filled only when the subscription request returns code 0, then written out by
	 * saveSubscriptionInfoPerfence.
	 */
	private SubSetting subSetting;
	private FriendInfoDao friendInfoDao;
	
	/**
	 * appPrefs holds the update flags and the isfirstuse counter, userInfoPrefs the logged-in
	 * profile and authStatus, subscriptionPrefs the subscription settings.
	 */
	private SharedPreferences appPrefs;
	private SharedPreferences userInfoPrefs;
	private SharedPreferences subscriptionPrefs;
	/**
	 * Profiles for the chat contacts, set by requestUserInfo in a task's background step and read
	 * in that task's onPostExecute; left unset when the contact list is empty because the request
	 * is skipped.
	 */
	private List<User> users;


	/**
	 * Created with the no-argument constructor during activity construction, so it runs on the
	 * main thread and turns each code posted by checkVersionTask or a download thread into UI
	 * work.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case AUTOLOGIN_ERROR:
				Toast.makeText(SplashActivity.this,"登录失败",
						Toast.LENGTH_SHORT).show();
				break;
			// 自动登录状态下请求的相关处理
			case REQUEST_SUCCESS_RELOGIN:
				// getAppVersion returns an empty string on failure, and any mismatch with the
				// server's name counts as an update: installed 2.1 against server 2.0 still takes
				// the else branch.
				if(getAppVersion().equals(updataInfo.getVersionName())){
					autoReLogin(account, password);
				}else{
					SharedPreferences.Editor editRe = appPrefs.edit();
					String updateLevelRe = updataInfo.getUpdateLevel();
					// IMP keeps the download URL and description so a forced dialog on a later
					// launch can show them without updataInfo; COM and any other level blank both,
					// in memory and in appPrefs.
					if("IMP".equals(updateLevelRe)){
						GlobalParameters.VERSION_UPDATA_FLAG_IMP = true;
						GlobalParameters.VERSION_UPDATA_FLAG_COM = false;
						GlobalParameters.VERSION_UPDATA_FLAG_URL = updataInfo.getDownloadUrl();
						GlobalParameters.VERSION_UPDATE_FLAG_DESCRIPTION = updataInfo.getDescription();
						editRe.putBoolean("version_update_imp", true);
						editRe.putBoolean("version_update_com", false);
						editRe.putString("version_update_url", updataInfo.getDownloadUrl());
						editRe.putString("version_update_description", updataInfo.getDescription());
						editRe.commit();
					}else if("COM".equals(updateLevelRe)){
						GlobalParameters.VERSION_UPDATA_FLAG_IMP = false;
						GlobalParameters.VERSION_UPDATA_FLAG_COM = true;
						GlobalParameters.VERSION_UPDATA_FLAG_URL = "";
						GlobalParameters.VERSION_UPDATE_FLAG_DESCRIPTION = "";
						editRe.putBoolean("version_update_imp", false);
						editRe.putBoolean("version_update_com", true);
						editRe.putString("version_update_url", "");
						editRe.putString("version_update_description", "");
						editRe.commit();
					}else{
						GlobalParameters.VERSION_UPDATA_FLAG_IMP = false;
						GlobalParameters.VERSION_UPDATA_FLAG_COM = false;
						GlobalParameters.VERSION_UPDATA_FLAG_URL = "";
						GlobalParameters.VERSION_UPDATE_FLAG_DESCRIPTION = "";
						editRe.putBoolean("version_update_imp", false);
						editRe.putBoolean("version_update_com", false);
						editRe.putString("version_update_url", "");
						editRe.putString("version_update_description", "");
						editRe.commit();
					}
					// Any level other than IMP, including an unknown one, still shows the optional
					// dialog. RELOGIN_CHECK_FLAG is passed, so dismissing it leads to autoReLogin.
					if(GlobalParameters.VERSION_UPDATA_FLAG_IMP){
						showMustUpdateDialog(GlobalParameters.VERSION_UPDATA_FLAG_URL);
					}else{
						showUpdateDialog(RELOGIN_CHECK_FLAG);
					}
				}
				break;
			// The version check failed on the server side; the relogin still goes ahead with the
			// stored credentials.
			case SERVER_ERROR_RELOGIN:
				Toast.makeText(SplashActivity.this, "服务器内部错误",Toast.LENGTH_SHORT).show();
				autoReLogin(account, password);
				break;
			case URL_ERROR_RELOGIN:
				// 请求服务器地址错误
				Toast.makeText(getApplicationContext(), "URL错误",Toast.LENGTH_SHORT).show();
				autoReLogin(account, password);
				break;
			case PROTOCOL_ERROR_RELOGIN:
				Toast.makeText(getApplicationContext(), "网络协议错误",Toast.LENGTH_SHORT).show();
				autoReLogin(account, password);
				break;
			case NETWORK_ERROR_RELOGIN:
				// 网络连接发生异常
				Toast.makeText(SplashActivity.this, "网络连接错误.请检查网络",Toast.LENGTH_SHORT).show();
				autoReLogin(account, password);
				break;
			case XML_ERROR_RELOGIN:
				Toast.makeText(SplashActivity.this, "XML文件解析失败!",Toast.LENGTH_SHORT).show();
				autoReLogin(account, password);
				break;
				
			// 正常状态下请求的相关处理
			case REQUEST_SUCCESS:
				// Same update-level handling as the relogin case above, except that continuations
				// lead to loadMainUI instead of autoReLogin.
				if(getAppVersion().equals(updataInfo.getVersionName())){
					loadMainUI();
				}else{
					SharedPreferences.Editor edit = appPrefs.edit();
					String updateLevel = updataInfo.getUpdateLevel();
					if("IMP".equals(updateLevel)){
						GlobalParameters.VERSION_UPDATA_FLAG_IMP = true;
						GlobalParameters.VERSION_UPDATA_FLAG_COM = false;
						GlobalParameters.VERSION_UPDATA_FLAG_URL = updataInfo.getDownloadUrl();
						GlobalParameters.VERSION_UPDATE_FLAG_DESCRIPTION = updataInfo.getDescription();
						edit.putBoolean("version_update_imp", true);
						edit.putBoolean("version_update_com", false);
						edit.putString("version_update_url", updataInfo.getDownloadUrl());
						edit.putString("version_update_description", updataInfo.getDescription());
						edit.commit();
					}else if("COM".equals(updateLevel)){
						GlobalParameters.VERSION_UPDATA_FLAG_IMP = false;
						GlobalParameters.VERSION_UPDATA_FLAG_COM = true;
						GlobalParameters.VERSION_UPDATA_FLAG_URL = "";
						GlobalParameters.VERSION_UPDATE_FLAG_DESCRIPTION = "";
						edit.putBoolean("version_update_imp", false);
						edit.putBoolean("version_update_com", true);
						edit.putString("version_update_url", "");
						edit.putString("version_update_description", "");
						edit.commit();
					}else{
						GlobalParameters.VERSION_UPDATA_FLAG_IMP = false;
						GlobalParameters.VERSION_UPDATA_FLAG_COM = false;
						GlobalParameters.VERSION_UPDATA_FLAG_URL = "";
						GlobalParameters.VERSION_UPDATE_FLAG_DESCRIPTION = "";
						edit.putBoolean("version_update_imp", false);
						edit.putBoolean("version_update_com", false);
						edit.putString("version_update_url", "");
						edit.putString("version_update_description", "");
						edit.commit();
					}
					// NORMAL_CHECK_FLAG is passed here, so dismissing the optional dialog leads to
					// loadMainUI.
					if(GlobalParameters.VERSION_UPDATA_FLAG_IMP){
						showMustUpdateDialog(GlobalParameters.VERSION_UPDATA_FLAG_URL);
					}else{
						showUpdateDialog(NORMAL_CHECK_FLAG);
					}
				}
				break;
			// A server-side failure on the normal path moves on silently, with no toast.
			case SERVER_ERROR:
				loadMainUI();
				break;
			case URL_ERROR:
				// 请求服务器地址错误
				Toast.makeText(getApplicationContext(), "URL错误",Toast.LENGTH_SHORT).show();
				loadMainUI();
				break;
			case PROTOCOL_ERROR:
				Toast.makeText(getApplicationContext(), "网络协议错误",Toast.LENGTH_SHORT).show();
				loadMainUI();
				break;
			case NETWORK_ERROR:
				// 网络连接发生异常
				Toast.makeText(SplashActivity.this, "网络连接错误.请检查网络", Toast.LENGTH_SHORT).show();
				loadMainUI();
				break;
			// Posted by either download thread. On a mandatory update the IMP flag is still set,
			// because only a successful install clears it, so the process is killed. An optional
			// update never sets that flag and falls through to loadMainUI.
			case DOWNLOAD_ERROR:
				Toast.makeText(SplashActivity.this, "apk下载失败",Toast.LENGTH_SHORT).show();
				if(GlobalParameters.VERSION_UPDATA_FLAG_IMP){
					android.os.Process.killProcess(android.os.Process.myPid());   		    //获取PID 
				}else{
					loadMainUI();
				}
				break;
			case XML_ERROR:
				Toast.makeText(SplashActivity.this, "XML文件解析失败!",Toast.LENGTH_SHORT).show();
				loadMainUI();
				break;
			}
		}

	};
	/**
	 * The three stages ChatLoginEngine checks before it marks the session logged in and saves the
	 * profile; resetFlag clears them when chat registration fails.
	 */
	private boolean gardalioLoginFlag = false;
	private boolean huanxinLoginFlag = false;
	private boolean updateFriendInfoFlag = false;

	/**
	 * Never filled; it is passed with an empty alias when push is turned off for users without a
	 * saved password.
	 */
	private Set<String> tags = new HashSet<String>();
	
	/**
	 * Decides the launch path from persisted state before any network call.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_splash_activity);
		
		//添加该Activity至MainApplication集合里
		MainApplication.getInstance().addActivity(this);

		userInfoPrefs = this.getSharedPreferences("yf_userinfo_preferences",MODE_PRIVATE);
		appPrefs = this.getSharedPreferences("cn.gardalio.yofangmobile_preferences",MODE_PRIVATE);
		subscriptionPrefs = this.getSharedPreferences("yf_subscription_setting_preferences",MODE_PRIVATE);
		
		// Restores the flags the handler persisted, since the static GlobalParameters fields start
		// empty again in a new process.
		GlobalParameters.VERSION_UPDATA_FLAG_COM = appPrefs.getBoolean("version_update_com", false);
		GlobalParameters.VERSION_UPDATA_FLAG_IMP = appPrefs.getBoolean("version_update_imp", false);
		GlobalParameters.VERSION_UPDATA_FLAG_URL = appPrefs.getString("version_update_url", "");
		GlobalParameters.VERSION_UPDATE_FLAG_DESCRIPTION = appPrefs.getString("version_update_description", "");
		
		Log.i(TAG, "yofang的splashActivity的onCreate被执行!!!!");
		Log.i(TAG, "username ::: "+MainApplication.getInstance().getUserName());
		Log.i(TAG, "password ::: ******");
		Log.i(TAG, "account ::: "+MainApplication.getInstance().getAccount());
		Log.i(TAG, "logintime ::: "+MainApplication.getInstance().getLoginTime());
		
		// Copied here once; the relogin handler cases later pass these values to autoReLogin.
		account = MainApplication.getInstance().getAccount();
		password = MainApplication.getInstance().getPassword();
		username = MainApplication.getInstance().getUserName();
		
		// A mandatory update recorded on an earlier run blocks everything else. updataInfo is
		// still null at this point, so the dialog shows the stored description, and no login or
		// version check starts.
		if(GlobalParameters.VERSION_UPDATA_FLAG_IMP){
			showMustUpdateDialog(GlobalParameters.VERSION_UPDATA_FLAG_URL);
		}else{
			// Both a stored name and a stored password mean a previous login; if either is null,
			// the not-logged-in branch below runs.
			if(MainApplication.getInstance().getUserName() != null && MainApplication.getInstance().getPassword() != null){
				
				// Marked logged in before any check; an onError in ChatLoginEngine sets both back
				// to false.
				GlobalParameters.IS_LOGIN = true;
				GlobalParameters.IS_LOGIN_CHAT = true;
				
				// Elapsed time since the stored login. Under one hour (1000*60*60 = 3,600,000 ms),
				// for example a gap of 1,200,000 ms, goes straight to loadMainUI without a version
				// check. A gap of 3,600,000 ms or more checks the version and then logs in again.
				long oldTime = MainApplication.getInstance().getLoginTime();
				long newTime = System.currentTimeMillis();
				long timeDifference = newTime - oldTime;
				
				//获取本地好友数据列表并将其放入全局变量中
				friendInfoDao = new FriendInfoDao(this);
				// Puts the contacts cached in the local database into memory, whether or not a
				// relogin follows.
				MainApplication.getInstance().setContactList(friendInfoDao.getContactList());
				
				// Starts its own request and does not delay the branch below.
				updateAuthStatus();
				// 判断距上次登录的时间差是否小于1小时
				if(timeDifference < 1000*60*60*1){
					
					if(StringUtils.isNotEmpty(MainApplication.getInstance().getUserName())){
						//添加jpush信息
						setJpushInfo(MainApplication.getInstance().getUserName());
					}
					//修改本次登录时间
					MainApplication.getInstance().setLoginTime(System.currentTimeMillis());
					loadMainUI();
					
				}else{
					
					if(StringUtils.isNotEmpty(MainApplication.getInstance().getUserName())){
						//添加jpush信息
						setJpushInfo(MainApplication.getInstance().getUserName());
					}
					//修改本次登录时间
					MainApplication.getInstance().setLoginTime(System.currentTimeMillis());
					// The stored login time is refreshed before the relogin is tried, not after it
					// succeeds.
					checkVersionTask(RELOGIN_CHECK_FLAG);
					// The asset databases are copied while the version check runs; each copy runs
					// on its own thread.
					copyDictionaryDBFile();
				}
			}else{
				// No stored login: version check with the normal flag, ending in loadMainUI or an
				// update dialog.
				checkVersionTask(NORMAL_CHECK_FLAG);
				copyDictionaryDBFile();
				//没有保存密码时,设置空别名后停止极光推送
				if(StringUtils.isEmpty(MainApplication.getInstance().getPassword())){
					if(JPushInterface.isPushStopped(this)){
						JPushInterface.resumePush(this);
					}
					// Push is resumed first so the alias call is made on it, and it is stopped at
					// the end of the callback whatever the result code.
					JPushInterface.setAliasAndTags(this, "", tags, new TagAliasCallback() {
						@Override
						public void gotResult(int code, String alias, Set<String> tags) {
							
							Log.d(TAG, "JPUSH_RESULT_CODE --> " + code);
							
							// Only on success, and only while a user name is still stored, is the
							// server told about this device's push registration id.
							if(code ==  0 ) {
								if(StringUtils.isNotEmpty(MainApplication.getInstance().getUserName())){
									new MyHttpTask<Object>(SplashActivity.this) {

										private UserEngineImpl userEngineImpl;

										@Override
										protected Object doInBackground(Object... objs) {

											userEngineImpl = new UserEngineImpl();
											Map<String, String> requestDataMap = new HashMap<String, String>();
											requestDataMap.put("userId", MainApplication.getInstance().getUserName());
											requestDataMap.put("jpush", "true");
											requestDataMap.put("jpushDevice", "1");
											
											requestDataMap.put("device", "1");
											requestDataMap.put("version", CommonUtils.getAppVersion(SplashActivity.this));
											requestDataMap.put("jpushRestionId", JPushInterface.getRegistrationID(SplashActivity.this));
											userEngineImpl.requestUserJpushChange(SplashActivity.this, requestDataMap);

											return null;
										}
									}.execute();
								}
							}
							JPushInterface.stopPush(SplashActivity.this);										
						}
					});
				}
				
				// Fade-in from 0.2 to full opacity over 2000 ms, only on this not-logged-in path.
				// checkVersionTask keeps the screen for at least 3000 ms, so the fade completes
				// before the handler moves on.
				AlphaAnimation splashAlpha = new AlphaAnimation(0.2f, 1.0f);
				splashAlpha.setDuration(2000);
				findViewById(R.id.yf_splash_rl).startAnimation(splashAlpha);
				Log.i(TAG, "yofang的splashActivity的onCreate结尾被执行!!!!");
			}
		}
	}

	/**
	 * Binds the push alias to the given user name, resuming push first if it was stopped. On
	 * result code 0 it reports the registration to the server; on any other code it stops push,
	 * and push stays stopped until a later call resumes it.
	 */
	private void setJpushInfo(String username) {
		
		if(JPushInterface.isPushStopped(this)){
			JPushInterface.resumePush(this);
		}
		JPushInterface.setAlias(this, username, new TagAliasCallback() {
			@Override
			public void gotResult(int resultCode, String alias, Set<String> aliasTags) {
				
				Log.d(TAG, "[username&password]JPUSH_RESULT_CODE --> " + resultCode);
				
				if(resultCode == 0){
					
					// The request carries the user id, fixed device fields, the app version and
					// the current registration id, and is sent in the task's background step.
					new MyHttpTask<Object>(SplashActivity.this) {

						private UserEngineImpl userEngineImpl;

						@Override
						protected Object doInBackground(Object... objs) {

							userEngineImpl = new UserEngineImpl();
							Map<String, String> requestDataMap = new HashMap<String, String>();
							requestDataMap.put("userId", username);
							requestDataMap.put("jpush", "true");
							requestDataMap.put("jpushDevice", "1");
							
							requestDataMap.put("device", "1");
							requestDataMap.put("version", CommonUtils.getAppVersion(SplashActivity.this));
							requestDataMap.put("jpushRestionId", JPushInterface.getRegistrationID(SplashActivity.this));
							userEngineImpl.requestUserJpushChange(SplashActivity.this, requestDataMap);

							return null;
						}
					}.execute();
					
					if(JPushInterface.isPushStopped(SplashActivity.this)){
						JPushInterface.resumePush(SplashActivity.this);
					}
				}else{
					JPushInterface.stopPush(SplashActivity.this);										
				}							
			}
		});
	}


	/**
	 * 更新认证状态
	 * 当sharedpreference中的认证状态不等于3时
	 * 会请求服务器认证状态.
	 */
	private void updateAuthStatus() {
		
		// Defaults to -1 when nothing is stored, so the first run asks the server; once 3 is
		// saved, no further request is made.
		int authStatusFlag = userInfoPrefs.getInt("authStatus", -1);
		// An empty id is sent if none is stored.
		String userId = userInfoPrefs.getString("id", "");
		if(authStatusFlag != 3){		
			
			new MyHttpTask<Object>(this) {

				private UserEngineImpl userEngineImpl;
				@Override
				protected Object doInBackground(Object... objs) {
					userEngineImpl = new UserEngineImpl();
					Map<String, String> requestDataMap = new HashMap<String, String>();
					requestDataMap.put("userId", userId);
					userEngineImpl.requestCertifyInfo(requestDataMap, SplashActivity.this);
					return null;
				}
				
				@Override
				protected void onPostExecute(Object result) {
					// Saves only when the code is 0 and a certify result came back; otherwise the
					// stored value stays and the next launch asks again.
					if(userEngineImpl.getErrorCode() == 0 && userEngineImpl.getCertifyInfo() != null){
						int authStatus = userEngineImpl.getCertifyInfo().getAuthStatus();
						SharedPreferences.Editor edit = userInfoPrefs.edit();
						edit.putInt("authStatus", authStatus);
						edit.commit();
					}
				}
			}.execute();
		}
	}

	/**
	 * 添加线程执行,检查版本,并且显示splash界面
	 * @param entryFlag 0为自动登录,1为非自动登录
	 */
	private void checkVersionTask(final int entryFlag) {

		// Fetches version info off the main thread, chooses the message code from entryFlag and
		// the result, and holds the message until at least 3000 ms have passed since the start.
		new Thread() {
			public void run() {
				long startTime = System.currentTimeMillis();
				Message msg = Message.obtain();
				try {
					SourceEngineImpl service = new SourceEngineImpl();
					service.appVersionSearchInfo(SplashActivity.this);
					// updataInfo is assigned before the error code is checked, so it is set even
					// when the code is non-zero; the handler reads it only for the success codes.
					updataInfo = VersionInfoParser.getUpdateInfo(service.getAppVersion());
					
					if(service.getErrorCode() == 0){
						if(entryFlag == RELOGIN_CHECK_FLAG){
							msg.what = REQUEST_SUCCESS_RELOGIN;
						}else if(entryFlag == NORMAL_CHECK_FLAG){
							msg.what = REQUEST_SUCCESS;
						}
					}else{
						if(entryFlag == RELOGIN_CHECK_FLAG){
							msg.what = SERVER_ERROR_RELOGIN;
						}else if(entryFlag == NORMAL_CHECK_FLAG){
							msg.what = SERVER_ERROR;
						}
					}
				} catch (Exception e) {
					// Any exception, including one thrown while parsing, is reported as a network
					// error of the matching group.
					if(entryFlag == RELOGIN_CHECK_FLAG){
						msg.what = NETWORK_ERROR_RELOGIN;
					}else if(entryFlag == NORMAL_CHECK_FLAG){
						msg.what = NETWORK_ERROR;
					}
				}
				// Example: a request that took 1200 ms sleeps 1800 ms more, while one that took
				// 4000 ms posts at once.
				long endTime = System.currentTimeMillis();
				long dTime = endTime - startTime;
				// splash界面至少显示3秒
				if (dTime < 3000) {
					try {
						Thread.sleep(3000 - dTime);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// Hands the code to the main-thread handler, where dialogs and activity starts
				// happen.
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 进入引导页或登录界面
	 */
	protected void loadMainUI() {
		// isfirstuse defaults to 0, so a value below 1 opens the intro screen and any value of 1
		// or more opens LoginActivity.
		GlobalParameters.IS_FIRST_USE = appPrefs.getInt("isfirstuse", 0);
		if(GlobalParameters.IS_FIRST_USE < 1){
			Intent intent = new Intent(this, AppIntroVerticalActivity.class);
			startActivity(intent);
			// This finish is the override at the end of the class, which also removes the activity
			// from MainApplication.
			finish();
		}else{
			// 进入登录界面
			Intent intent = new Intent(this, LoginActivity.class);
			// Tells LoginActivity which screen opened it.
			intent.putExtra("enterFlag", "SplashActivity");
			startActivity(intent);
			finish();
		}
	}

	/**
	 * 显示更新提示框
	 */
	private void showUpdateDialog(final int entryFlag) {
		// Optional update. Cancelling or "下次再说" continues by entryFlag. "立即更新" downloads on a new
		// thread, installs only a verified file, and then continues by entryFlag on the main
		// thread.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// updataInfo is set here, since this dialog is reached only from the two success handler
		// cases.
		builder.setTitle("更新提示");
		builder.setIcon(R.drawable.ic_launcher);
		builder.setMessage(updataInfo.getDescription());
		// 监听dialog的事件
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
		@Override
			public void onCancel(DialogInterface dialog) {
				
				if(entryFlag == RELOGIN_CHECK_FLAG){	
					autoReLogin(account, password);
				}else if(entryFlag == NORMAL_CHECK_FLAG){
					loadMainUI();
				}
			}
		});
		// 设置构建器一个积极的按钮
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Non-cancelable progress dialog, passed to AppDownloadUtils.appDownload; the
				// download thread dismisses it when done.
				final ProgressDialog pd = new ProgressDialog(SplashActivity.this);
				pd.setTitle("更新提醒");
				pd.setMessage("正在下载apk...");
				pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				pd.setCancelable(false);// 通过返回按钮不能取消进度条
				pd.show();
				// 在子线程中下载apk,保存到 Environment.getExternalStorageDirectory() 下
				final String sdpath = Environment.getExternalStorageState();
				if(sdpath.equals(android.os.Environment.MEDIA_MOUNTED)){
					new Thread() {
						public void run() {
							// Each download targets the same temp.apk path in the external storage
							// root.
							File f = new File(Environment.getExternalStorageDirectory(), "temp.apk");
							File file = AppDownloadUtils.appDownload(updataInfo.getDownloadUrl(), f.getAbsolutePath(), pd);
							// Installs only when the file exists and hasSameSignature passes.
							// Otherwise DOWNLOAD_ERROR is posted on the normal path.
							final boolean verified = file != null && hasSameSignature(file);
							if (verified) {
								// 安装apk文件
								AppUtils.installApplication(SplashActivity.this, file);
							} else if (entryFlag == NORMAL_CHECK_FLAG) {
								Message msg = new Message();
								msg.what = DOWNLOAD_ERROR;
								handler.sendMessage(msg);
							}
							pd.dismiss();
							// A normal-path failure is already handled by the DOWNLOAD_ERROR
							// message. This runnable covers the other three outcomes: a verified
							// file on either path, or a failed download on the relogin path, which
							// gets its own toast here. So each continuation runs once.
							if (verified || entryFlag == RELOGIN_CHECK_FLAG) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (!verified) {
											Toast.makeText(SplashActivity.this, "apk下载失败",Toast.LENGTH_SHORT).show();
										}
										if(entryFlag == RELOGIN_CHECK_FLAG){
											autoReLogin(account, password);
										}else if(entryFlag == NORMAL_CHECK_FLAG){
											loadMainUI();
										}
									}
								});
							}
						}
					}.start();
				}else{
					// Without mounted storage, the progress dialog is closed and the flow
					// continues as for 下次再说, after a toast.
					pd.dismiss();
					Toast.makeText(SplashActivity.this, "SD卡不可用!!", Toast.LENGTH_SHORT).show();	
					if(entryFlag == RELOGIN_CHECK_FLAG){
						autoReLogin(account, password);
					}else if(entryFlag == NORMAL_CHECK_FLAG){
						loadMainUI();
					}
				}
			}
		});

		builder.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				if(entryFlag == RELOGIN_CHECK_FLAG){	
					autoReLogin(account, password);
				}else if(entryFlag == NORMAL_CHECK_FLAG){
					loadMainUI();
				}
			}
		});

		builder.show();
	}
	
	/**
	 * 显示强制更新提示框
	 */
	private void showMustUpdateDialog(final String downloadUrl) {
		
		// Mandatory update. Cancelling, 退出程序, unmounted storage and a failed or mismatched
		// download all end the process. A completed download whose signature matches is installed
		// without any further navigation.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("强制更新提示"); 
		builder.setIcon(R.drawable.ic_launcher);
		// updataInfo is null when this opens from onCreate on a later launch, so the description
		// saved in preferences is shown.
		if(updataInfo!=null){
			builder.setMessage(updataInfo.getDescription());
		}else{
			builder.setMessage(GlobalParameters.VERSION_UPDATE_FLAG_DESCRIPTION);
		}
		// 监听dialog的事件
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				android.os.Process.killProcess(android.os.Process.myPid());   		    //获取PID 
			}
		});
		// 设置构建器一个积极的按钮
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				final ProgressDialog pd = new ProgressDialog(SplashActivity.this);
				pd.setTitle("更新提醒");
				pd.setMessage("正在下载apk...");
				pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				pd.setCancelable(false);// 通过返回按钮不能取消进度条
				pd.show();
				// 在子线程中下载apk,保存到 Environment.getExternalStorageDirectory() 下
				final String sdpath = Environment.getExternalStorageState();
				if(sdpath.equals(android.os.Environment.MEDIA_MOUNTED)){

					new Thread() {
						public void run() {
							File f = new File(Environment.getExternalStorageDirectory(), "temp.apk");
							// Uses the URL argument, which on a later launch comes from
							// preferences rather than from updataInfo.
							File file = AppDownloadUtils.appDownload(downloadUrl, f.getAbsolutePath(), pd);
							if (file != null && hasSameSignature(file)) {
								// 安装apk文件
								AppUtils.installApplication(SplashActivity.this, file);
								//还原强制更新标识
								GlobalParameters.VERSION_UPDATA_FLAG_IMP = false;
								GlobalParameters.VERSION_UPDATA_FLAG_URL = "";
								SharedPreferences.Editor edit = appPrefs.edit();
								edit.putBoolean("version_update_imp", false);
								edit.putString("version_update_url", "");
								edit.commit();
							} else {
								// The handler still sees the IMP flag set and kills the process.
								Message msg = new Message();
								msg.what = DOWNLOAD_ERROR;
								handler.sendMessage(msg);
							}
							pd.dismiss();
						}
					}.start();
				}else{
					// With no mounted storage there is no way to download, so the process ends
					// after the toast.
					Toast.makeText(SplashActivity.this, "SD卡不可用!!", Toast.LENGTH_SHORT).show();	
					android.os.Process.killProcess(android.os.Process.myPid());   		    //获取PID 
				}
			}
		});

		builder.setNegativeButton("退出程序", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				android.os.Process.killProcess(android.os.Process.myPid());   		    //获取PID 
			}
		});

		builder.show();
	}

	/**
	 * 检查下载的apk是否与当前应用包名一致且签名相同
	 */
	private boolean hasSameSignature(File apk) {
		// Reads the package name and signing certificates from the downloaded archive. The check
		// fails at once if the archive cannot be parsed, has no signatures, or declares a package
		// name other than this app's.
		PackageManager pm = getPackageManager();
		PackageInfo archiveInfo = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
				|| !getPackageName().equals(archiveInfo.packageName)) {
			return false;
		}
		try {
			// The arrays become sets, so order and repeats do not matter: installed {A, B} against
			// archive {B, A} matches, while {A} against {A, B} does not.
			PackageInfo installedInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (installedInfo.signatures == null || installedInfo.signatures.length == 0) {
				return false;
			}
			return new HashSet<android.content.pm.Signature>(Arrays.asList(installedInfo.signatures))
					.equals(new HashSet<android.content.pm.Signature>(Arrays.asList(archiveInfo.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 得到应用程序的版本名称
	 */
	private String getAppVersion() {
		// Returns an empty string when the lookup fails, which differs from any non-empty server
		// version name and so is treated as outdated.
		String version = "";
		PackageManager pm = getPackageManager();

		try {
			PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
			version = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return version;
	}

	@Override
	protected void onDestroy() {
		Log.i(TAG, "yofang的splashActivity的onDestroy被执行!!!!");
		super.onDestroy();
	}
	
    /**
     * Forwards the activity's pause to JPush; onResume below forwards the matching resume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(getBaseContext());
    }


    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(getBaseContext());
    }
    
    /** 
     * 关闭后台循环更新
     */
    private void closeUpdateInBackground(){
    	// Stops the background update service only when nobody is logged in and CommonUtils
    	// reports a running service with that class name.
    	if(!GlobalParameters.IS_LOGIN && CommonUtils.isServiceRunning(this, "cn.gardalio.yofangmobile.service.UpdateInBackgroundService")){
			System.out.println("后台循环更新service关闭");
			Intent intent = new Intent(this, UpdateInBackgroundService.class);
			stopService(intent);
		}
    }

	/**
	 * 清除用户信息.
	 */
	private void clearUserInfo() {
		// Overwrites the same keys saveUserLoginInfoPerfence writes. String and string-set keys
		// get null, which SharedPreferences treats as removal; ints get -1 and booleans false.
		// authStatus is not touched.
		SharedPreferences.Editor editor = userInfoPrefs.edit();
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
		editor.putInt("validityphotostatus", -1);
		editor.putInt("grade", -1);
		editor.putString("companyname", null);
		editor.putString("shopname", null);
		editor.putBoolean("approvestatus", false);
		editor.putInt("totalmoney", -1);
		editor.putInt("totalpoints", -1);
		editor.putStringSet("carebusiness", null);
		editor.putStringSet("appgeo", null);
		editor.putBoolean("huanxin", false);

		editor.putString("agentCompanyId", null);
		editor.commit();
	}
	
	/**
	 * 自动登录
	 */
	private void autoReLogin(final String userName, final String password) {
		
		// Runs the account login in the task's background step and passes its result to
		// responseGardalioLogin in onPostExecute, through the errorCode, errorMessage and user
		// fields.
		new MyHttpTask<Object>(this) {

			@Override
			protected Object doInBackground(Object... objs) {
				requestGardalioLogin(userName, password);
				return null;
			}
			
			@Override
			protected void onPostExecute(Object result) {
				responseGardalioLogin();
			}
		}.executeProxy();
	}
	
	/**
	 * Leaves its results in errorCode, errorMessage and user, which responseGardalioLogin reads.
	 */
	private void requestGardalioLogin(String username, String password) {
		
		// The engine gets the name under the key userName and the password under password; its
		// results are copied out as soon as postLogin returns.
		LoginEngineImpl lei = new LoginEngineImpl();
		
		Map<String, String> requestDataMap = new HashMap<String, String>();
		requestDataMap.put("userName", username);
		requestDataMap.put("password", password);
		lei.postLogin(requestDataMap, this);
		
		errorCode = lei.getErrorCode();
		errorMessage = lei.getErrorMessage();
		user = lei.getUser();
		
	}
	
	/**
	 * A non-zero errorCode shows the server's message and moves on to the next screen without a
	 * chat login. On success it starts an avatar download that nothing waits for. It then logs
	 * into chat directly, or first registers a chat account with the user's id and password.
	 */
	private void responseGardalioLogin() {
		
		if(errorCode != 0){
			
			// runOnUiThread shows the toast on the main thread whatever thread this method is
			// called on.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(SplashActivity.this, "登录失败!提示:"+errorMessage, Toast.LENGTH_SHORT).show();
				}
			});
			
			loadMainUI();
			
		}else{
			gardalioLoginFlag = true;
			boolean isHuanxin = user.isHuanxin();
			
			new MyHttpTask<Object>(this) {
				@Override
				protected Object doInBackground(Object... objs) {
					
					String bigPath = user.getBigPath();
					String userId = user.getId();
					// The avatar is fetched only when the server gave a big picture path; the
					// per-user folder under external storage is created first so the image has a
					// directory to go into.
					if(!StringUtils.isEmpty(bigPath)){
						File dirs = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
								+ "/yofangmobile/picture/myhead/"+userId);
						if(!dirs.exists()){
							dirs.mkdirs();
						}
						ConnectionUtil.getBitmapByUrl(bigPath, Environment.getExternalStorageDirectory().getAbsolutePath() + "/yofangmobile/picture/myhead/"+userId+"/Img_myheadpic.jpg");
					}
					return null;
				}
				
				@Override
				protected void onPostExecute(Object result) {
					Log.i(TAG, "本地端与服务器端头像同步完成");
				}
			}.executeProxy();
			
			// Read before the avatar task started; true means a chat account already exists for
			// this user.
			if(isHuanxin){
				ChatLoginEngine(user.getId(), user.getPassword());
			}else{
				new MyHttpTask<Object>(this) {
					@Override
					protected Object doInBackground(Object... objs) {
						
						final String usernameHx = user.getId();
						final String passwordHx = user.getPassword();
						String registResult = "";
						try {
							// Registration uses the same id and password that ChatLoginEngine will
							// log in with.
							EMChatManager.getInstance().createAccountOnServer(usernameHx, passwordHx);
							registResult = "regist_success";
						} catch (final EaseMobException e) {
							//注册失败
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if(e != null && e.getMessage() != null){
										String errorMsg = e.getMessage();
										if(errorMsg.indexOf("EMNetworkUnconnectedException") != -1){
											Toast.makeText(getApplicationContext(), "网络异常，请检查网络！", Toast.LENGTH_SHORT).show();
										}else if(errorMsg.indexOf("conflict") != -1){
											Toast.makeText(getApplicationContext(), "用户已存在！", Toast.LENGTH_SHORT).show();
										}else{
											Toast.makeText(getApplicationContext(), "注册失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
										}
									}else{
										Toast.makeText(getApplicationContext(), "注册失败: 未知异常", Toast.LENGTH_SHORT).show();
									}
								}
							});
							
							registResult = "regist_fail";
						}
						return registResult;
					}
					
					@Override
					protected void onPostExecute(Object result) {
						// A failed registration clears the three stage flags and goes to the next
						// screen without chat.
						if("regist_fail".equals(((String)result))){
							
							resetFlag();
							loadMainUI();
							
						}else if("regist_success".equals(((String)result))){
							
							//注册成功  更新用户环信状态
							new MyHttpTask<Object>(SplashActivity.this) {
								@Override
								protected Object doInBackground(Object... objs) {
									UserEngineImpl userEngineImpl = new UserEngineImpl();
									Map<String, String> requestDataMap = new HashMap<String, String>();
									requestDataMap.put("userId", user.getId());
									requestDataMap.put("huanxin", "true");
									userEngineImpl.postBaseInfo(requestDataMap, SplashActivity.this);
									int code = userEngineImpl.getErrorCode();
									
									if(code == 0){
										System.out.println("huanxinCode true== "+code);
										user.setHuanxin(true);
									}else{
										System.out.println("huanxinCode false== "+code);
										user.setHuanxin(false);
									}
									return null;
								}
							}.executeProxy();
							
							ChatLoginEngine(user.getId(), user.getPassword());
						}
					}
				}.executeProxy();
			}
		}
	}

	/**
	 * Logs into the chat service with the user's id and password. onSuccess stores the credentials
	 * and rebuilds the contact list when needed. Once all three stage flags are set, it also does
	 * the login bookkeeping. onError clears the login state and the stored profile. onSuccess and
	 * onError both end in loadMainUI.
	 */
	private void ChatLoginEngine(final String username, final String password) {
		
		EMChatManager.getInstance().login(username, password, new EMCallBack() {
			@Override
			public void onSuccess() {
				// 登陆成功，保存用户名密码
				MainApplication.getInstance().setUserName(username);
				MainApplication.getInstance().setPassword(password);
				MainApplication.getInstance().setAccount(user.getAccount());

				InviteMessgeDao dao = new InviteMessgeDao(SplashActivity.this);
				dao.closeDB();
				
				FriendInfoDao midao = new FriendInfoDao(SplashActivity.this);
				midao.closeDB();
				
				huanxinLoginFlag = true;
				
				try {
					//更新好友列表,将好友列表于本地数据库进行比对
					final List<String> usernames = EMChatManager.getInstance().getContactUserNames();
					FriendInfoDao friendInfoDao = new FriendInfoDao(MainApplication.getInstance());
					boolean isNewData = friendInfoDao.isNewData(usernames);
					
					if(!isNewData){
						
						new MyHttpTask<Object>(SplashActivity.this) {
							
							@Override
							protected Object doInBackground(Object... objs) {
								
								// objs[0] is the usernames list passed to executeProxy; an empty
								// list skips the profile request, so users keeps whatever value it
								// already had.
								if(objs[0]!=null && usernames.size()>0){
									
									// fastjson turns the list into a JSON array string, for
									// example ["u1","u2"], which requestUserInfo sends as userIds.
									String jsonUserNames = JSON.toJSONString(objs[0]);
									System.out.println("jsonUserNames +++ " + jsonUserNames);
									
									requestUserInfo(jsonUserNames);
								}
								return null;
							}
							
							@Override
							protected void onPostExecute(Object result) {
								
								// Without profiles, each contact keeps only its name and a header
								// letter; the else branch copies pictures and real names in by
								// matching user id to chat name.
								if(users == null || users.size() == 0){
									
									Map<String,FriendInfo> userlist = new HashMap<String,FriendInfo>();
									for(String username : usernames){
										FriendInfo user = new FriendInfo();
										user.setUsername(username);
										setUserHearder(username, user);
										userlist.put(username,user);
									}
									//						
									// 添加"新的朋友"
									FriendInfo newFriends = new FriendInfo();
									newFriends.setUsername("item_new_friends");
									newFriends.setNick("新的朋友");
									newFriends.setHeader("");
									userlist.put("item_new_friends", newFriends);
									
									// 添加"群聊"
									FriendInfo groupUser = new FriendInfo();
									groupUser.setUsername("item_groups");
									groupUser.setNick("群聊");
									groupUser.setHeader("");
									userlist.put("item_groups", groupUser);
									
									// 添加"有房团队"
									FriendInfo gardalioTeam = new FriendInfo();
									gardalioTeam.setUsername("item_gardalio_team");
									gardalioTeam.setNick("有房团队");
									gardalioTeam.setHeader("公共帐号");
									userlist.put("item_gardalio_team", gardalioTeam);
									
									// 添加"房源订阅"
									FriendInfo houseSubscription = new FriendInfo();
									houseSubscription.setUsername("item_house_subscription");
									houseSubscription.setNick("房源订阅");
									houseSubscription.setHeader("公共帐号");
									userlist.put("item_house_subscription", houseSubscription);
									
									// 存入内存
									MainApplication.getInstance().setContactList(userlist);
									
									// 存入db
									FriendInfoDao dao = new FriendInfoDao(MainApplication.getInstance());
									List<FriendInfo> users = new ArrayList<FriendInfo>(userlist.values());
									dao.saveContactList(users);
									
									//获取用户组数据
									new MyHttpTask<Object>(SplashActivity.this) {
										
										// These fields shadow the activity's errorCode, so the
										// group result does not overwrite the login result.
										private int errorCode;
										private List<ClientGroup> clientGroups;

										@Override
										protected Object doInBackground(Object... params) {
											
											GroupEngineImpl groupEngineImpl = new GroupEngineImpl();
											Map<String, String> requestDataMap = new HashMap<String, String>();
											requestDataMap.put("userId", MainApplication.getInstance().getUserName());
											requestDataMap.put("isHuanxin", "true");
											
											groupEngineImpl.getGroupsByUserId(requestDataMap, MainApplication.applicationContext);
											errorCode = groupEngineImpl.getErrorCode();
											clientGroups = groupEngineImpl.getClientGroups();
											
											return null;
										}
										
										@Override
										protected void onPostExecute(Object result) {
											
											// Each returned group is saved or updated in turn, and
											// GROUPINFO_UPDATE_TIME records when that finished; a
											// failure only logs.
											if(errorCode == 0 && clientGroups != null){
												GroupsDao groupsDao = new GroupsDao(SplashActivity.this);
												for(ClientGroup clientGroup : clientGroups){
													groupsDao.saveOrUpdateGroupInfo(clientGroup);
												}
												GlobalParameters.GROUPINFO_UPDATE_TIME = System.currentTimeMillis();
											}else{
												Log.d(TAG, "请求失败:请检查数据");
											}
										}
									}.executeProxy();
									
								}else{
									
									// 按用户id索引服务器返回的用户信息
									Map<String, User> usersMap = new HashMap<String, User>();
									// Indexes the returned profiles by id. Chat names with no
									// matching profile are still listed, with only a name and a
									// header.
									for(User contact : users){
										usersMap.put(contact.getId(), contact);
									}
									
									Map<String,FriendInfo> userlist = new HashMap<String,FriendInfo>();
									for(String username : usernames){
										FriendInfo user = new FriendInfo();
										if(usersMap.get(username) != null){
											user.setHeadPic(usersMap.get(username).getMediumPath());
											user.setBigHeadPic(usersMap.get(username).getBigPath());
											user.setSmallHeadPic(usersMap.get(username).getSmallPath());
											user.setSourceHeadPic(usersMap.get(username).getSourcePath());
											user.setNick(usersMap.get(username).getRealName());
										}
										user.setUsername(username);
										setUserHearder(username, user);
										userlist.put(username,user);
									}
									//						
									// 添加"新的朋友"
									FriendInfo newFriends = new FriendInfo();
									newFriends.setUsername("item_new_friends");
									newFriends.setNick("新的朋友");
									newFriends.setHeader("");
									userlist.put("item_new_friends", newFriends);
									
									// 添加"群聊"
									FriendInfo groupUser = new FriendInfo();
									groupUser.setUsername("item_groups");
									groupUser.setNick("群聊");
									groupUser.setHeader("");
									userlist.put("item_groups", groupUser);
									
									// 添加"有房团队"
									FriendInfo gardalioTeam = new FriendInfo();
									gardalioTeam.setUsername("item_gardalio_team");
									gardalioTeam.setNick("有房团队");
									gardalioTeam.setHeader("公共帐号");
									userlist.put("item_gardalio_team", gardalioTeam);
									
									// 添加"房源订阅"
									FriendInfo houseSubscription = new FriendInfo();
									houseSubscription.setUsername("item_house_subscription");
									houseSubscription.setNick("房源订阅");
									houseSubscription.setHeader("公共帐号");
									userlist.put("item_house_subscription", houseSubscription);
									
									// 存入内存
									MainApplication.getInstance().setContactList(userlist);
									
									// 存入db
									FriendInfoDao dao = new FriendInfoDao(MainApplication.getInstance());
									List<FriendInfo> users = new ArrayList<FriendInfo>(userlist.values());
									dao.saveContactList(users);
									
									//获取用户组数据
									new MyHttpTask<Object>(SplashActivity.this) {
										
										// Same group fetch as in the branch above, with its own
										// shadowing fields.
										private int errorCode;
										private List<ClientGroup> clientGroups;

										@Override
										protected Object doInBackground(Object... params) {
											
											GroupEngineImpl groupEngineImpl = new GroupEngineImpl();
											Map<String, String> requestDataMap = new HashMap<String, String>();
											requestDataMap.put("userId", MainApplication.getInstance().getUserName());
											requestDataMap.put("isHuanxin", "true");
											
											groupEngineImpl.getGroupsByUserId(requestDataMap, MainApplication.applicationContext);
											errorCode = groupEngineImpl.getErrorCode();
											clientGroups = groupEngineImpl.getClientGroups();
											
											return null;
										}
										
										@Override
										protected void onPostExecute(Object result) {
											
											if(errorCode == 0 && clientGroups != null){
												GroupsDao groupsDao = new GroupsDao(SplashActivity.this);
												for(ClientGroup clientGroup : clientGroups){
													groupsDao.saveOrUpdateGroupInfo(clientGroup);
												}
												GlobalParameters.GROUPINFO_UPDATE_TIME = System.currentTimeMillis();
											}else{
												Log.d(TAG, "请求失败:请检查数据");
											}
										}
									}.executeProxy();
								}
							}
						}.executeProxy(usernames);
						
					}
					// Set whether or not a rebuild started. gardalioLoginFlag was already set in
					// responseGardalioLogin before this login began, so the check below passes on
					// a successful chat login. loadMainUI then runs as soon as the tasks below are
					// started, not when they finish.
					updateFriendInfoFlag = true;
					
					if(gardalioLoginFlag && huanxinLoginFlag && updateFriendInfoFlag){
						// Order: login globals, subscription fetch, push alias, profile save, then
						// a fresh login time.
						GlobalParameters.IS_LOGIN_CHAT = true;
						GlobalParameters.IS_LOGIN = true;
						new MyHttpTask<Object>(SplashActivity.this) {
							
							@Override
							protected Object doInBackground(Object... params) {
								UserEngineImpl userEngineImpl = new UserEngineImpl();
								Map<String, String> requestDataMap = new HashMap<String, String>();
								requestDataMap.put("userId", MainApplication.getInstance().getUserName());
								
								userEngineImpl.subSettingSearchInfo(requestDataMap, SplashActivity.this);
								// Writes into the activity's errorCode and errorMessage, replacing
								// the login result that responseGardalioLogin has already read.
								errorCode = userEngineImpl.getErrorCode();
								errorMessage = userEngineImpl.getErrorMessage();
								
								if(errorCode == 0){
									subSetting = userEngineImpl.getSubSetting();
								}
								return null;
							}
							
							@Override
							protected void onPostExecute(Object result) {
								
								if(errorCode == 0){
									if(subSetting != null){
										// Settings are saved only when the request succeeded and
										// returned a non-null object.
										saveSubscriptionInfoPerfence();
									}
								}else{
									Log.d(TAG, "订阅信息获取失败!!!");
								}
							}
						}.executeProxy();
						
						if(JPushInterface.isPushStopped(SplashActivity.this)){
							JPushInterface.resumePush(SplashActivity.this);
						}
						// Same alias handling as setJpushInfo: success reports the registration to
						// the server, any other code stops push.
						JPushInterface.setAlias(SplashActivity.this, MainApplication.getInstance().getUserName(), 
								new TagAliasCallback(){
							@Override
							public void gotResult(int resultCode, String alias,
									Set<String> aliasTags) {
								
								if(resultCode == 0){
									new MyHttpTask<Object>(SplashActivity.this) {
										private UserEngineImpl userEngineImpl;
										@Override
										protected Object doInBackground(Object... objs) {
											userEngineImpl = new UserEngineImpl();
											Map<String, String> requestDataMap = new HashMap<String, String>();
											requestDataMap.put("userId", MainApplication.getInstance().getUserName());
											requestDataMap.put("jpush", "true");
											requestDataMap.put("jpushDevice", "1");
											requestDataMap.put("device", "1");
											requestDataMap.put("version", CommonUtils.getAppVersion(SplashActivity.this));
											requestDataMap.put("jpushRestionId", JPushInterface.getRegistrationID(SplashActivity.this));
											userEngineImpl.requestUserJpushChange(SplashActivity.this, requestDataMap);
											return null;
										}
									}.execute();

								}else{
									JPushInterface.stopPush(SplashActivity.this);										
								}							
							}
						});
						// Saves the profile from the login result into userInfoPrefs;
						// clearUserInfo resets exactly these keys.
						saveUserLoginInfoPerfence();
						//修改本次登录时间
						MainApplication.getInstance().setLoginTime(System.currentTimeMillis());
					}
					// 进入下一界面
					loadMainUI();
					System.out.println("CHAT_login state : "+GlobalParameters.IS_LOGIN_CHAT);
				}catch(Exception e){
					// Any exception during the sync, such as from getContactUserNames, still moves
					// on to the next screen.
					e.printStackTrace();
					loadMainUI();
					
				}
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, final String message) {
				// Posted with runOnUiThread so the toast and the activity start run on the main
				// thread; the logged-in state set in onCreate is undone and the stored profile is
				// wiped.
				SplashActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						
						GlobalParameters.IS_LOGIN = false;
						GlobalParameters.IS_LOGIN_CHAT = false;
						clearUserInfo();

						Toast.makeText(SplashActivity.this, "登录失败: " + message, Toast.LENGTH_SHORT).show();
						loadMainUI();
					}
				});
			}
		});
	}
	
	/**
	 * Called from a task's background step; it leaves the matched profiles in users for that
	 * task's onPostExecute.
	 */
	private void requestUserInfo(String jsonUserNames) {
		UserEngineImpl userEngineImpl = new UserEngineImpl();
		Map<String, String> requestDataMap = new HashMap<String, String>();
		requestDataMap.put("userIds", jsonUserNames);
		
		userEngineImpl.match(requestDataMap, this);
		users = userEngineImpl.getUsers();
	}
	
	/**
	 * Clears all three stage flags, so a later attempt has to pass every stage again.
	 */
	private void resetFlag() {

		gardalioLoginFlag = false;
		huanxinLoginFlag = false;
		updateFriendInfoFlag = false;
	}

	/**
	 * set header
	 * 
	 * @param username
	 * @param friendInfo
	 */
	@SuppressLint("DefaultLocale")
	protected void setUserHearder(String username, FriendInfo friendInfo) {
		// Chooses a contact's index letter from the nick if it has one, otherwise from the user
		// name. item_new_friends gets an empty header and a leading digit gets #. Otherwise the
		// first character is converted with HanziToPinyin and the first letter of the result is
		// upper-cased; a result of zhang, for example, gives Z. The chosen name must be non-empty,
		// because its first character is read.
		String headerName = null;
		if (!TextUtils.isEmpty(friendInfo.getNick())) {
			headerName = friendInfo.getNick();
		} else {
			headerName = friendInfo.getUsername();
		}
		if (username.equals("item_new_friends")) {
			friendInfo.setHeader("");
		} else if (Character.isDigit(headerName.charAt(0))) {
			friendInfo.setHeader("#");
		} else {

			friendInfo.setHeader(HanziToPinyin.getInstance().get(headerName.substring(0, 1)).get(0).target.substring(0, 1).toUpperCase());
			// The lower-cased copy is used only for the a to z range check; anything outside it
			// falls back to #.
			char header = friendInfo.getHeader().toLowerCase().charAt(0);
			if (header < 'a' || header > 'z') {
				friendInfo.setHeader("#");
			}
		}
	}
	
	/**
	 * Maps the server's subscription settings onto preference keys. No-disturbing is true only for
	 * a window of exactly 8 to 20; begin 8 with end 22 stores false. getHotAreas and
	 * getHouseKeyWord are iterated directly and must not be null.
	 */
	private void saveSubscriptionInfoPerfence() {
		
		SharedPreferences.Editor edit = subscriptionPrefs.edit();
		edit.putBoolean("subscription_switch", subSetting.isPowerSwitch());
		if(subSetting.getNoticeTimeBegin() == 8 && subSetting.getNoticeTimeEnd() == 20){
			edit.putBoolean("subscription_no_disturbing", true);
		}else{
			edit.putBoolean("subscription_no_disturbing", false);
		}
		// Business types are stored as one JSON string, while hot areas and keywords go into
		// string sets, where duplicates collapse.
		edit.putString("subscription_type", JSON.toJSONString(subSetting.getBusiness()));
		Set<String> businessAreas = new HashSet<String>();
		List<Map<String, String>> hotAreas = subSetting.getHotAreas();
		for(Map<String, String> map : hotAreas){
			String district = map.get("district");
			String hotArea = map.get("hotArea");
			// Each hot area becomes "district,hotArea": district d1 with hot area h2 gives d1,h2,
			// and a missing map key puts the text null in its place.
			businessAreas.add(district+","+hotArea);
		}
		edit.putStringSet("subscription_business_area", businessAreas);
		// Numbers are stored as strings by concatenating them with an empty string.
		edit.putString("subscription_style", subSetting.getChuzuCondition()+"");
		edit.putString("subscription_price_limit", subSetting.getHouseResPrice()+"");
		Set<String> keywords = new HashSet<String>();
		List<String> houseKeyWords = subSetting.getHouseKeyWord();
		for(String keyword : houseKeyWords){
			keywords.add(keyword);
		}
		edit.putStringSet("subscription_keyword", keywords);
		edit.commit();
	}
	
	/**
	 * Writes the login result into userInfoPrefs key by key. careBusiness is iterated without a
	 * null check and must be set; an absent or empty appGeo stores an empty set.
	 */
	private void saveUserLoginInfoPerfence() {
		SharedPreferences.Editor edit = this.userInfoPrefs.edit();
		
		edit.putString("id", this.user.getId());
		edit.putString("account", this.user.getAccount());
		edit.putString("password", this.user.getPassword());
		edit.putString("mobile", this.user.getMobile());
		edit.putString("city", this.user.getCity());
		edit.putString("district", this.user.getDistrict());
		edit.putString("hotarea", this.user.getHotArea());
		edit.putString("realname", this.user.getRealName());
		edit.putString("sex", this.user.getSex());
		edit.putString("birthday", this.user.getBirthday());
		edit.putString("email", this.user.getEmail());

		edit.putString("smallpath", this.user.getSmallPath());
		edit.putString("mediumpath", this.user.getMediumPath());
		edit.putString("bigpath", this.user.getBigPath());
		edit.putInt("validityphotostatus", this.user.getValidityPhotoStatus());
		edit.putInt("grade", this.user.getGrade());
		edit.putString("companyname", this.user.getCompanyName());
		edit.putString("shopname", this.user.getShopName());
		edit.putBoolean("approvestatus", this.user.isApproveStatus());
		edit.putInt("totalmoney", this.user.getTotalMoney());
		edit.putInt("totalpoints", this.user.getTotalPoints());
		edit.putString("agentCompanyId", this.user.getAgentCompanyId());
		Set<String> careBusinesses = new HashSet<String>();
		// Example: careBusiness {1, 3} is stored as the set {"1", "3"}.
		for(int business : this.user.getCareBusiness()){
			careBusinesses.add(String.valueOf(business));
		}
		edit.putStringSet("carebusiness", careBusinesses);
		Set<String> appGeos = new HashSet<String>();
		if(this.user.getAppGeo() != null && this.user.getAppGeo().length > 0){
			for(double geo : this.user.getAppGeo()){
				appGeos.add(String.valueOf(geo));
			}
		}
		edit.putStringSet("appgeo", appGeos);
		edit.putBoolean("huanxin", this.user.isHuanxin());

		edit.commit();
	}
	
	/**
	 * Copies sqlite-init.db from assets into the files directory when it is missing, or when
	 * newTime is later than the copy's lastModified in milliseconds. Example: newTime 1000 against
	 * a file modified at 900 copies. A fresh copy takes the current time as its modification time,
	 * so later launches skip it until newTime passes that time.
	 */
	private void copyDBFile(long newTime) {
		File file = new File(getFilesDir(), "sqlite-init.db");
		if(file.exists()){
			long oldTime = file.lastModified();
			if(newTime > oldTime){
				// 将asset中的数据库文件拷贝到files文件夹
				new Thread(){
					@Override
					public void run() {
						try {
							InputStream is = getAssets().open("sqlite-init.db");
							File file = new File(getFilesDir(), "sqlite-init.db");
							FileOutputStream fos = new FileOutputStream(file);
							// 1024-byte buffer; each round writes only the len bytes actually
							// read, so a short final read is not padded.
							byte[] buff = new byte[1024];
							int len = 0;
							while((len=is.read(buff))!=-1){
								fos.write(buff, 0, len);
							}
							is.close();
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}.start();
			}
		}else{
			// 将asset中的数据库文件拷贝到files文件夹
			new Thread(){
				@Override
				public void run() {
					try {
						InputStream is = getAssets().open("sqlite-init.db");
						File file = new File(getFilesDir(), "sqlite-init.db");
						FileOutputStream fos = new FileOutputStream(file);
						byte[] buff = new byte[1024];
						int len = 0;
						while((len=is.read(buff))!=-1){
							fos.write(buff, 0, len);
						}
						is.close();
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
	}
	
	/**
	 * Same rule as copyDBFile, applied to the file named from spell: bj gives sqlite-bj.db.
	 */
	private void copyDictionaryDBFile(final String spell, long newTime) {
		
		File file = new File(getFilesDir(), "sqlite-"+spell+".db");
		if(file.exists()){
			long oldTime = file.lastModified();
			if(newTime > oldTime){
				// 将asset中的数据库文件拷贝到files文件夹
				new Thread(){
					@Override
					public void run() {
						try {
							InputStream is = getAssets().open("sqlite-"+spell+".db");
							File file = new File(getFilesDir(), "sqlite-"+spell+".db");
							FileOutputStream fos = new FileOutputStream(file);
							byte[] buff = new byte[1024];
							int len = 0;
							while((len=is.read(buff))!=-1){
								fos.write(buff, 0, len);
							}
							is.close();
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}.start();
			}
		}else{
			// 将asset中的数据库文件拷贝到files文件夹
			new Thread(){
				@Override
				public void run() {
					try {
						InputStream is = getAssets().open("sqlite-"+spell+".db");
						File file = new File(getFilesDir(), "sqlite-"+spell+".db");
						FileOutputStream fos = new FileOutputStream(file);
						byte[] buff = new byte[1024];
						int len = 0;
						while((len=is.read(buff))!=-1){
							fos.write(buff, 0, len);
						}
						is.close();
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
	}
	
	/**
	 * Loads timestamps from sqlite-update.properties, then checks the init file and 21 files named
	 * by spell. Every key must be present. A missing key, or a failed load that leaves the
	 * properties empty, hands null to Long.valueOf, which throws NumberFormatException and stops
	 * the copies after it.
	 */
	private void copyDictionaryDBFile() {
		Properties pro = new Properties();
		try {
			InputStream is = getAssets().open("sqlite-update.properties");
			pro.load(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		copyDBFile(Long.valueOf((String) pro.get("init")));
		
		copyDictionaryDBFile("bj", Long.valueOf((String) pro.get("bj")));
		copyDictionaryDBFile("cq", Long.valueOf((String) pro.get("cq")));
		copyDictionaryDBFile("cd", Long.valueOf((String) pro.get("cd")));
		copyDictionaryDBFile("sh", Long.valueOf((String) pro.get("sh")));
		copyDictionaryDBFile("tj", Long.valueOf((String) pro.get("tj")));
		copyDictionaryDBFile("wh", Long.valueOf((String) pro.get("wh")));
		copyDictionaryDBFile("sz", Long.valueOf((String) pro.get("sz")));
		copyDictionaryDBFile("xa", Long.valueOf((String) pro.get("xa")));
		copyDictionaryDBFile("km", Long.valueOf((String) pro.get("km")));
		copyDictionaryDBFile("cs", Long.valueOf((String) pro.get("cs")));
		copyDictionaryDBFile("dl", Long.valueOf((String) pro.get("dl")));
		copyDictionaryDBFile("hz", Long.valueOf((String) pro.get("hz")));
		copyDictionaryDBFile("suzhou", Long.valueOf((String) pro.get("suzhou")));
		copyDictionaryDBFile("nj", Long.valueOf((String) pro.get("nj")));
		copyDictionaryDBFile("xm", Long.valueOf((String) pro.get("xm")));
		copyDictionaryDBFile("fz", Long.valueOf((String) pro.get("fz")));
		copyDictionaryDBFile("sy", Long.valueOf((String) pro.get("sy")));
		copyDictionaryDBFile("qd", Long.valueOf((String) pro.get("qd")));
		copyDictionaryDBFile("jn", Long.valueOf((String) pro.get("jn")));
		copyDictionaryDBFile("sjz", Long.valueOf((String) pro.get("sjz")));
		copyDictionaryDBFile("nanchong", Long.valueOf((String) pro.get("nanchong")));
	}

	/**
	 * Removes this activity from MainApplication's collection before finishing, pairing with
	 * addActivity in onCreate; each loadMainUI call ends here.
	 */
	@Override
	public void finish() {
		//移除该Activity至MainApplication集合
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}
}
