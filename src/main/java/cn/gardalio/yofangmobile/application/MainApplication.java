/*
 * Holds process-wide state for the app and exposes it through a static instance. onCreate
 * configures the chat SDK, the map SDK and push once per process. Login data (user id, account,
 * password, login time, flags) is cached in fields and is lazily read from, or written through to,
 * a private preferences file. Contacts, strangers and proprietors are kept in three in-memory maps
 * that are loaded from their DAOs on first access. Notification callbacks add unknown senders to
 * these maps. logout tears down chat and push state, then reports through a Handler or exits. A
 * list of activities lets finishAllActivity close every tracked one.
 */
package cn.gardalio.yofangmobile.application;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.gardalio.server.model.Customer;
import cn.gardalio.server.model.User;
import cn.gardalio.yofangmobile.GlobalParameters;
import cn.gardalio.yofangmobile.activity.ChatActivity;
import cn.gardalio.yofangmobile.activity.ChatOfProprietorActivity;
import cn.gardalio.yofangmobile.activity.MainActivity;
import cn.gardalio.yofangmobile.db.dao.FriendInfoDao;
import cn.gardalio.yofangmobile.db.dao.ProprietorInfoDao;
import cn.gardalio.yofangmobile.db.dao.StrangerInfoDao;
import cn.gardalio.yofangmobile.db.dbHelper.UserInfoDbOpenHelper;
import cn.gardalio.yofangmobile.domain.FriendInfo;
import cn.gardalio.yofangmobile.engine.ChatToServerEngineImpl;
import cn.gardalio.yofangmobile.engine.UserEngineImpl;
import cn.gardalio.yofangmobile.utils.CommonUtils;
import cn.gardalio.yofangmobile.utils.CrashHandler;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.utils.PreferenceUtils;

import com.baidu.mapapi.SDKInitializer;
import com.easemob.chat.ConnectionListener;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.EMMessage;
import com.easemob.chat.OnMessageNotifyListener;
import com.easemob.chat.OnNotificationClickListener;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class MainApplication extends Application {

	private static final String TAG = "GardaLio_Application";
	
	public static final String PRE_AUTOLOGINFLAG = "autoLoginFlag";	// 自动登录信息
	public static final String PRE_USERLOGIN = "username";				// 用户信息
	public static final String PRE_ACCOUNTLOGIN = "account";			// 手机号信息
	public static final String PRE_PASSWORD = "userpassword";			// 密码信息
	public static final String PRE_LOGINTIME = "logintime";				// 上次登录结束时间
	public static final String PRE_AUTOUPDATA = "autoupdata";			// 手机wifi下是否自动下载更新

	// 强制下线标记
	public static final int FORCE_LOGOUT_FLAG = 5;
	
	/**
	 * Set in onCreate only once the process name resolves; until then, or if onCreate returned
	 * early, getInstance returns null. The callbacks registered below call getInstance and rely on
	 * this having been set first.
	 */
	private static MainApplication instance;

	/**
	 * Static alias of this Application, used as the Context for the SDKs, DAOs and HTTP tasks; it
	 * has the same lifetime as instance.
	 */
	public static Context applicationContext;
	private SharedPreferences sp;
	private SharedPreferences subscriptionPrefs;

	private String userName = null;	// 此处的userName是用户的userId(用户表中)
	private String accountYf = null;
	private String password = null;
	/**
	 * Zero doubles as "not loaded" in getLoginTime.
	 */
	private long loginTime = 0;
	private boolean autoLoginFlag;
	private boolean autoUpdateFlag;
	// 注销时设置给极光推送的标签(空集合)
	private Set<String> tags = new HashSet<String>();

	// 联系人列表
	private Map<String, FriendInfo> contactList;
	// 数据库内部操作
	private FriendInfoDao dao;

	// 陌生人列表
	private Map<String, FriendInfo> strangerList;
	private StrangerInfoDao strangerDao;

	// 业主列表
	private Map<String, FriendInfo> proprietorList;
	private ProprietorInfoDao proprietorDao;

	/**
	 * Order matters here. StrictMode policies are set before super.onCreate so they cover startup.
	 * The crash handler is installed before any SDK starts.
	 */
	@Override
	public void onCreate() {
		// 开发测试时如果设置开启StrictMode则打印出如下信息
		if (CommonUtils.isStrictModeOpen()) {
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll()  
			        .penaltyLog().build());
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects()
					.detectActivityLeaks()
			        .penaltyLog().build());
		}
		super.onCreate();
		
		if (CommonUtils.isCrashLogOpen()) {
			// 应用的未捕获异常记录处理
			CrashHandler crashHandler = CrashHandler.getInstance();  
			crashHandler.init(getApplicationContext());
		}

		Log.i(TAG, "yofang的application的onCreate被执行!!!!");

		// If ActivityManager does not list this pid, setup stops here. instance,
		// applicationContext and sp then stay null, so the getters below cannot read preferences.
		int pid = android.os.Process.myPid();
		String processAppName = getAppName(pid);
		// 取不到当前进程名时不做初始化
		if (processAppName == null || processAppName.equals("")) {
			return;
		}

		applicationContext = this;
		instance = this;

		// 获取sp并获取(存储)相关信息
		sp = getSharedPreferences("yf_userlogininfo_preferences", MODE_PRIVATE);
		// A second file holds subscription settings, kept apart from login data so that logout can
		// reset it on its own.
		subscriptionPrefs = getSharedPreferences("yf_subscription_setting_preferences", MODE_PRIVATE);
		
		Log.d("EMChat", "initialize EMChat SDK");
		Log.d(TAG, "[GardaLioApplication] onCreate");
		
		// 环信初始化
		EMChat.getInstance().init(applicationContext);
		// debugMode == true 时 sdk 会在log里输出调试信息
		EMChat.getInstance().setDebugMode(true);
		EMChatOptions options = EMChatManager.getInstance().getChatOptions();

		options.setAcceptInvitationAlways(false); // 默认添加好友时，是不需要验证的，改成需要验证
		// Notification, sound, vibrate and speaker options are copied from stored settings once at
		// startup.
		options.setNotificationEnable(PreferenceUtils.getInstance(applicationContext).getSettingMsgNotification());
		options.setNoticeBySound(PreferenceUtils.getInstance(applicationContext).getSettingMsgSound());
		options.setNoticedByVibrate(PreferenceUtils.getInstance(applicationContext).getSettingMsgVibrate());
		options.setUseSpeaker(PreferenceUtils.getInstance(applicationContext).getSettingMsgSpeaker());

		// 设置通知消息点击时的跳转intent
		options.setOnNotificationClickListener(new OnNotificationClickListener() {

			@Override
			public Intent onNotificationClick(EMMessage message) {
				Intent intent = null;
				
				// Senders whose id ends in "_1" open ChatOfProprietorActivity. For example,
				// "abc_1" goes there, while "abc" or "abc_12" goes to ChatActivity.
				if (message.getFrom().endsWith("_1")) {
					// 跳转至和产权人聊天窗口, 先构建相关的数据, 再进行跳转
					intent = new Intent(applicationContext, ChatOfProprietorActivity.class);
					
					String customerId = "";
					String objectId = "";
					int type = 1;
					String title = "";
					
					// The finally block adds the extras even when an attribute read throws, so the
					// activity always gets all four keys. Attributes read before the failure keep
					// their values; later ones keep the defaults above.
					try {
						customerId = message.getStringAttribute("customerId");
						objectId = message.getStringAttribute("objectId");
						type = message.getIntAttribute("type", 1);
						title = message.getStringAttribute("title");
					} catch (EaseMobException e) {
						e.printStackTrace();
					} finally {
						// 取不到的属性使用默认数值
						intent.putExtra("customerId", customerId);
						intent.putExtra("objectId", objectId);
						// type is sent as a String, so 1 becomes "1". An empty title is replaced
						// by a loading placeholder.
						intent.putExtra("type", type + "");
						intent.putExtra("title", StringUtils.isEmpty(title) ? "正在读取中..." : title);
					}
					
				} else {
					// 跳转至和个人聊天窗口
					intent = new Intent(applicationContext, ChatActivity.class);
					
					EMMessage.ChatType chatType = message.getChatType();

					// Group messages pass chatType 2 and the group id from getTo. Any other chat
					// type passes only the sender as userId, with no chatType extra.
					if (chatType == EMMessage.ChatType.GroupChat) { // 群组消息
						intent.putExtra("chatType", 2);
						intent.putExtra("groupId", message.getTo());
					} else {
						intent.putExtra("userId", message.getFrom());
					}
					
				}
				
				
				return intent;
			}
		});
		
		// 监听连接状态的listener
		EMChatManager.getInstance().addConnectionListener(new MyConnectionListener());

		// 可对通知栏显示的信息进行个性化设置，具体设置说明可以查看sdk文档。
		options.setNotifyText(new OnMessageNotifyListener() {

			@Override
			public String onSetNotificationTitle(EMMessage message) {
				return null;
			}

			@Override
			public String onNewMessageNotify(final EMMessage message) {
				final String from = message.getFrom();

				// 产权人单独存储; 陌生人另存一个库
				if (from.endsWith("_1")) {
					// 如果未保存该产权人的信息，则根据产权人的环信Id到服务器端请求该产权人的信息，并进行保存
					if (!getInstance().getProprietorList().keySet().contains(from)) {
						// 获取产权人信息
						new MyHttpTask<Object>(applicationContext) {
							
							private ChatToServerEngineImpl chatToServerEngineImpl;
							private int errorCode;
							private String errorMessage;
							private Customer customer;
							
							// Stores the server's customer, error code and message in the task's
							// fields so that onPostExecute can read them.
							@Override
							protected Object doInBackground(Object... params) {
								
								chatToServerEngineImpl = new ChatToServerEngineImpl();
								Map<String,String>requestDataMap = new HashMap<String,String>();
								requestDataMap.put("easemobId", from);
								chatToServerEngineImpl.requestProprietorInfoByEasemobId(requestDataMap, applicationContext);
								customer = chatToServerEngineImpl.getCustomer();

								errorCode = chatToServerEngineImpl.getErrorCode();
								errorMessage = chatToServerEngineImpl.getErrorMessage();
								
								return null;
							}
							
							@Override
							protected void onPostExecute(Object result) {
								// On a server error only the username is saved. On success with a
								// customer, the first open id, chat id, nickname and source avatar
								// are saved. In every case the entry is then cached, so the same
								// sender is not looked up again this session.
								ProprietorInfoDao proprietorDao = new ProprietorInfoDao(applicationContext);
								FriendInfo friendInfo = new FriendInfo();
								
								if (errorCode == 0) {
									if (customer != null) {
										// 将产权人信息存入数据库
										if (!customer.getOpenId().isEmpty()) {
											friendInfo.setOpenId(customer.getOpenId().get(0));
										}
										friendInfo.setUsername(customer.getEasemobId());
										// 昵称
										friendInfo.setNick(customer.getNickName());
										friendInfo.setSourceHeadPic(customer.getHeadimgurl());
										
										proprietorDao.saveContact(friendInfo);
										
									}
									
								} else {
									// 获取产权人信息失败: 只保存用户名
									friendInfo.setUsername(from);
									proprietorDao.saveContact(friendInfo);
								}
								
								// 放入内存中的产权人列表
								getInstance().getProprietorList().put(from, friendInfo);
								
								// 关闭数据库
								proprietorDao.closeDB();
							}
						}.execute();
						
					}
					
				} else {
					// 既不在联系人列表也不在陌生人列表中时, 异步获取其信息并保存为陌生人
					if (!getInstance().getContactList().keySet().contains(from)
							&& !getInstance().getStrangerList().keySet().contains(from)) {
							
							// 获取陌生人信息
							new MyHttpTask<Object>(applicationContext) {

								private UserEngineImpl userEngineImpl;
								private int errorCode;
								private String errorMessage;
								private User user;
								
								@Override
								protected Object doInBackground(Object... params) {
									userEngineImpl = new UserEngineImpl();
									Map<String,String>requestDataMap = new HashMap<String,String>();
									// The lookup sends both the current user's id and the sender's
									// id.
									requestDataMap.put("userId", getInstance().getUserName());
									requestDataMap.put("searchUserId", from);
									userEngineImpl.searchInfo(requestDataMap, applicationContext);
									user = userEngineImpl.getUser();

									errorCode = userEngineImpl.getErrorCode();
									errorMessage = userEngineImpl.getErrorMessage();
									
									return null;
								}
								
								@Override
								protected void onPostExecute(Object result) {
									StrangerInfoDao strangerDao = new StrangerInfoDao(applicationContext);
									FriendInfo friendInfo = new FriendInfo();
									
									// Copies the id, real name and four avatar sizes. The saved
									// username is the server's user id, while the map key below
									// stays as the sender id.
									if (errorCode == 0) {
										if (user != null) {
											// 将陌生人信息存入数据库
											friendInfo.setUsername(user.getId());
											friendInfo.setNick(user.getRealName());
											friendInfo.setSmallHeadPic(user.getSmallPath());
											friendInfo.setHeadPic(user.getMediumPath());
											friendInfo.setBigHeadPic(user.getBigPath());
											friendInfo.setSourceHeadPic(user.getSourcePath());
											
											strangerDao.saveContact(friendInfo);
											
										}
										
									} else {
										// 获取陌生人信息失败: 只保存用户名
										friendInfo.setUsername(from);
										strangerDao.saveContact(friendInfo);
									}
									
									// 放入内存中的陌生人列表
									getInstance().getStrangerList().put(from, friendInfo);
									
									// 关闭数据库
									strangerDao.closeDB();
								}
							}.executeProxy();
						
					}
					
				}
				
				// The same text is returned for every new message.
				return "您收到了一条新的消息!";
			}

			@Override
			public String onLatestMessageNotify(EMMessage message, int fromUsersNum, int messagesNum) {
				// For example, 2 senders and 5 messages produce "2个好友，发来了5条消息".
				return fromUsersNum + "个好友，发来了" + messagesNum + "条消息";
			}
		});

		// 初始化百度地图SDK和极光推送
		SDKInitializer.initialize(getApplicationContext());
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);
	}

	/**
	 * 单例
	 * 
	 * @return
	 */
	
	public static MainApplication getInstance() {
		// Null before onCreate sets it, or when onCreate returned before the process-name check
		// passed.
		return instance;
	}

	// 下面函数为读写设置的相关信息
	public String getUserName() {
		// A null field means "not loaded". The preference is read once and then served from memory
		// until the setter replaces it.
		if (userName == null) {
			userName = sp.getString(PRE_USERLOGIN, null);
		}
		
		return userName;
	}
	
	public String getAccount() {
		if (accountYf == null) {
			accountYf = sp.getString(PRE_ACCOUNTLOGIN, null);
		}
		
		return accountYf;
	}

	public String getPassword() {
		if (password == null) {
			password = sp.getString(PRE_PASSWORD, null);
		}
		
		return password;
	}
	
	public long getLoginTime() {
		// A stored 0 is indistinguishable from "unloaded", so it is re-read on each call; the
		// result is 0 either way.
		if (loginTime == 0) {
			loginTime = sp.getLong(PRE_LOGINTIME, 0);
		}
		
		return loginTime;
	}
	
	// 自动登录标记, 默认为false
	public boolean getAutoLoginFlag() {	 
		// Unlike the getters above, this reads the preference on every call; the field only keeps
		// a copy.
		autoLoginFlag = sp.getBoolean(PRE_AUTOLOGINFLAG, false);			
		return autoLoginFlag;
	}
	
	// 自动更新标记, 默认为true
	public boolean getAutoUpdateFlag() {	 
		autoUpdateFlag = sp.getBoolean(PRE_AUTOUPDATA, true);			
		return autoUpdateFlag;
	}
	
	// 写入配置文件相关函数, 写入成功后才更新内存中的值
	public void setUserName(String username) {
		// The write goes through to preferences, and memory changes only if commit succeeds. Null
		// is ignored here, so this setter cannot clear the user id.
		if (username != null && sp.edit().putString(PRE_USERLOGIN, username).commit()) {
			userName = username;
		}
	}
	
	public void setAccount(String account) {
		if (account != null && sp.edit().putString(PRE_ACCOUNTLOGIN, account).commit()) {
			accountYf = account;
		}
	}
	
	public void setPassword(String pwd) {
		// Null is accepted here, and logout relies on it to clear the password. getPassword then
		// finds no value and returns null.
		if (sp.edit().putString(PRE_PASSWORD, pwd).commit()) {
			password = pwd;
		}
	}
	
	public void setLoginTime(long time) {
		// setLoginTime(0) also resets the field to the "not loaded" marker used by getLoginTime.
		if (sp.edit().putLong(PRE_LOGINTIME, time).commit()) {
			loginTime = time;
		}
	}
	
	public void setAutoLoginFlag(boolean flag) {
		if (sp.edit().putBoolean(PRE_AUTOLOGINFLAG, flag).commit()) {
			autoLoginFlag = flag;
		}
	}
	
	// 开启或者关闭自动更新
	public void setAutoUpdateFlag(boolean flag) {
		if (sp.edit().putBoolean(PRE_AUTOUPDATA, flag).commit()) {
			autoUpdateFlag = flag;
		}
	}
	
	// flag为4时通过handler发送消息4; 强制下线时flag为5, 退出应用
	public void logout(final int flag, final Handler handler) {
		// 环信注销
		EMChatManager.getInstance().logout();
		
		GlobalParameters.IS_LOGIN = false;
		GlobalParameters.IS_LOGIN_CHAT = false;
		
		// 关闭用户信息数据库
		UserInfoDbOpenHelper.getInstance(applicationContext).closeDB();
		
		setPassword(null);
		// Only the contact map is dropped; the stranger and proprietor maps stay cached.
		setContactList(null);
		setLoginTime(0);

		// 清空关于订阅的相关数据
		clearSubscriptionInfo();
		
		// 极光推送已停止时先恢复, 以便重置别名和标签
		if (JPushInterface.isPushStopped(applicationContext)) {
			JPushInterface.resumePush(applicationContext);
		}
		
		// An empty alias and the empty tags set detach this device. Everything after this call
		// runs in the callback, so the handler message, the exit and stopPush wait for the reply,
		// whatever resultCode is.
		JPushInterface.setAliasAndTags(this, "", tags, new TagAliasCallback() {
			
			@Override
			public void gotResult(int resultCode, String alias, Set<String> resultTags) {
				Log.d(TAG, "Jpush setAlias resultCode = " + resultCode);
				
				// resultCode=0,则Jpush的Alias别名设置成功，并开始重置个人信息中的jpush相关信息(jpush，jpushDevice,version, jpushRestionId)
				if (resultCode == 0) {
					new MyHttpTask<Object>(applicationContext) {
						
						private UserEngineImpl userEngineImpl;
						
						@Override
						protected Object doInBackground(Object... obj) {
							
							userEngineImpl = new UserEngineImpl();
							Map<String,String>requestDataMap = new HashMap<String,String>();
							
							// The user id is still available because logout never clears it.
							requestDataMap.put("userId", getUserName());
							requestDataMap.put("jpush", false + "");
							requestDataMap.put("jpushDevice", "1");	// android
							requestDataMap.put("device", "1"); // 1代表登录设备为Android
							requestDataMap.put("version", CommonUtils.getAppVersion(applicationContext));	// 应用版本号
							requestDataMap.put("jpushRestionId", JPushInterface.getRegistrationID(applicationContext));	// 极光推送的注册ID
							userEngineImpl.requestUserJpushChange(applicationContext, requestDataMap);
		
							return null;
						}
					}.execute();
				}
				
				if (flag == 4) {
					handler.sendEmptyMessage(4);
				} else if (flag == FORCE_LOGOUT_FLAG) {
					// 强制下线: 主界面在运行时关闭主界面并退出应用
					if (CommonUtils.isActivityRunning(MainApplication.this
							,"cn.gardalio.yofangmobile.activity.MainActivity")) {
						MainActivity.instance.finish();
						CommonUtils.exitApplication();
					}
				}
				
				
				// 暂停极光推送
				JPushInterface.stopPush(MainApplication.this);
			}
		});
		
	}

	// 清空订阅相关的信息
	private void clearSubscriptionInfo() {
		// 关闭订阅开关
		SharedPreferences.Editor editor = subscriptionPrefs.edit();
		// Resets each subscription key: booleans to false, strings to empty, and sets removed by
		// putting null.
		editor.putBoolean("subscription_switch", false);
		editor.putBoolean("subscription_no_disturbing", false);
		editor.putString("subscription_type", "");
		editor.putStringSet("subscription_business_area",null);
		editor.putString("subscription_style", "");
		editor.putString("subscription_price_limit", "");
		editor.putStringSet("subscription_keyword", null);
		
		editor.commit();
	}
	
	/**
	 * 获取联系人列表, 内存中没有时从数据库读取
	 * @return
	 */
	public Map<String, FriendInfo> getContactList() {
        // Returns null when no user id is stored. Otherwise the map is loaded once from the DAO
        // and reused until setContactList replaces it; logout sets it to null, so the next call
        // reloads it from the database.
        if (getUserName() != null && contactList == null) {
            dao = new FriendInfoDao(applicationContext);
    		contactList = dao.getContactList();
        }
        
        return contactList;
	}

	/**
	 * 获取陌生人列表
	 */
	public Map<String, FriendInfo> getStrangerList() {
        // Same lazy load as getContactList, for the stranger table; the notification callback adds
        // entries to this map.
        if (getUserName() != null && strangerList == null) {
        	strangerDao = new StrangerInfoDao(applicationContext);
    		strangerList = strangerDao.getContactList();
        }
        
        return strangerList;
	}
	
	/**
	 * 获取产权人列表
	 */
	public Map<String, FriendInfo> getProprietorList() {
        // Same lazy load as getContactList, for the proprietor table.
        if (getUserName() != null && proprietorList == null) {
        	proprietorDao = new ProprietorInfoDao(applicationContext);
    		proprietorList = proprietorDao.getContactList();
        }
        
        return proprietorList;
	}
	
	/**
	 * 设置联系人列表
	 * contactList
	 */
	public void setContactList(Map<String, FriendInfo> contactList) {
		// Passing null makes the next getContactList call reload from the database.
		this.contactList = contactList;
	}
	
	/**
	 * 设置陌生人列表
	 * strangerList
	 */
	public void setStrangerList(Map<String, FriendInfo> strangerList) {
		this.strangerList = strangerList;
	}
	
	/**
	 * 设置产权人列表
	 * proprietorList
	 */
	public void setProprietorList(Map<String, FriendInfo> proprietorList) {
		this.proprietorList = proprietorList;
	}
	
	/**
	 * 根据进程的pID获取进程名字
	 * 遍历进程(使用ActivityManager)
	 * 
	 * @param pID
	 * @return processName 找不到时为null
	 */
	private String getAppName(int pID) {
		String processName = null;
		// Scans the running processes in order and returns the name of the first entry whose pid
		// matches, or null if none matches.
		ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> l = am.getRunningAppProcesses();
		Iterator<ActivityManager.RunningAppProcessInfo> i = l.iterator();
		while (i.hasNext()) {
			ActivityManager.RunningAppProcessInfo info = i.next();
			try {
				if (info.pid == pID) {
					processName = info.processName;
					return processName;
				}
			} catch (Exception e) {
			}
		}
		return processName;
	}
	
	/**
	 * Activities register here through addActivity, and entries stay until removeActivity. Adding
	 * the same activity twice keeps two entries, and remove drops only the first.
	 */
	private List<Activity> activityTempList = new ArrayList<Activity>();
	/**
	 * activity管理
	 * 添加一个activity到activityTempList对象中
	 * @param activity
	 */
	public void addActivity(Activity activity) {
		// The logged size is read before the add, so it excludes this activity.
		Log.d(TAG, "成功加入一个activity ----- > "+activity.getLocalClassName() + " ++++ tempSize ====> " + activityTempList.size());
		activityTempList.add(activity);
	}
	
	/**
	 * activity管理
	 * 从activityTempList对象中移除一个activity
	 * @param activity
	 */
	public void removeActivity(Activity activity) {
		Log.d(TAG, "成功移除一个activity ----- > "+activity.getLocalClassName());
		activityTempList.remove(activity);
	}
	
	/**
	 * activity管理
	 * 完全退出应用
	 */
	public void finishAllActivity() {
		Log.d(TAG, "成功清空activity缓存栈");
		// Finishes each tracked activity, then kills this process, so nothing after this call
		// runs.
		for (Activity activity : activityTempList) {
			if (null != activity) {
				activity.finish();
			}
		}
		
		// 杀掉当前进程
	    android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	/**
	 * 连接监听listener
	 * 
	 */
	class MyConnectionListener implements ConnectionListener {

		@Override
		public void onReConnecting() {
			
		}

		@Override
		public void onReConnected() {
			
		}

		@Override
		public void onDisConnected(String errorString) {
			// 被其他设备冲突顶替
			if (errorString != null && errorString.contains("conflict")) {
				// A disconnect whose message contains "conflict" triggers a forced logout with a
				// null handler, which logout never uses for this flag. Other disconnect errors are
				// ignored.
				MainApplication.this.logout(FORCE_LOGOUT_FLAG, null);
			}
			
		}

		@Override
		public void onConnecting(String progress) {
			
		}

		@Override
		public void onConnected() {
			
		}
		
	}

}
