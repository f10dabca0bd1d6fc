/*
 * Runs a two-stage login. The account and password first go to the app server through
 * LoginEngineImpl; on success, the returned User's id and password log into the EMChatManager chat
 * service, after registering a chat account when the user record says none exists. Three flags
 * record the stages, and funLoginState marks the global login state only once the server and chat
 * stages have set theirs. It then saves the user to SharedPreferences, fetches subscription and
 * certification data, and registers a JPush alias. After chat login the contact list is rebuilt,
 * stored in memory and the database, and followed by a group refresh.
 */
package cn.gardalio.yofangmobile.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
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
import cn.gardalio.yofangmobile.dialog.ProgressDialog;
import cn.gardalio.yofangmobile.domain.FriendInfo;
import cn.gardalio.yofangmobile.engine.GroupEngineImpl;
import cn.gardalio.yofangmobile.engine.LoginEngineImpl;
import cn.gardalio.yofangmobile.engine.UserEngineImpl;
import cn.gardalio.yofangmobile.net.ConnectionUtil;
import cn.gardalio.yofangmobile.utils.CommonUtils;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.utils.PromptManager;

import com.alibaba.fastjson.JSON;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.HanziToPinyin;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * App登录页面
 */
public class LoginActivity extends Activity {
	/**
	 * Prefix used by every Log call in this class, e.g. "[LoginActivity]".
	 */
	private String TAG = "[" + LoginActivity.class.getSimpleName() + "]";
	/** 从哪个Activity跳转过来 */
	private String enterFlag;
	/** 注册页面标识 */
	public static final String LOGIN_ACTIVITY_FLAG = "login_activity_flag";
	/** 登录成功则返回此标识 */
	public static final int RESULT_LOGINACTIVITY_FLAG = 200;
	/** 登录状态标识 */
	private boolean gardalioLoginFlag = false,huanxinLoginFlag = false,
			updateFriendInfoFlag = false,
			isShowPwd = false;
	/**
	 * Passed to JPushInterface.setAliasAndTags; nothing in this class adds to it, so only the
	 * alias carries information.
	 */
	private Set<String> tags = new HashSet<String>();
	/** 存储用户信息 */
	private SharedPreferences userInfoPrefs;
	/**
	 * Backing file for userInfoPrefs: holds the user snapshot written by saveUserLoginInfoPerfence
	 * and blanked by clearUserInfo, plus "authStatus" from updateAuthStatus.
	 */
	private static final String YF_USERINFO_PREFERENCES = "yf_userinfo_preferences";
	/*用作记住用户所录入的账号*/
	private SharedPreferences userLoginInfoPrefs;
	/**
	 * Backing file for userLoginInfoPrefs, which here holds only "accountTemp", the trimmed
	 * account text saved after a full login and used by onResume to pre-fill the account box.
	 */
	private static final String YF_USERLOGININFO_PREFERENCES = "yf_userlogininfo_preferences";
	/** 存储用户基本设置信息 */
	private SharedPreferences appPrefs;
	/**
	 * Backing file for appPrefs; this class writes only its "location" key, copied from the user's
	 * city.
	 */
	private static final String YF_PREFERENCES = "cn.gardalio.yofangmobile_preferences";
	
	//订阅信息
	private SharedPreferences subscriptionPrefs;
	/**
	 * Backing file for subscriptionPrefs, filled by saveSubscriptionInfoPerfence after the
	 * subscription query succeeds.
	 */
	private static final String YF_SUBSCRIPTION_PREFERENCES = "yf_subscription_setting_preferences";
	/* 界面控件定义 */
	private EditText usernameEt, passwordEt;
	private ImageView showPasswordIv;
	private Button confirmBtn;
	private TextView registBtn,//注册
		forgetpwdTv;//忘记密码
	/* 类变量定义 */
	/** 服务器数据处理 */
	/**登陆返回码**/
	private int errorCode;
	/**登陆返回错误信息**/
    private String errorMessage;
    /**登陆返回user对象**/
	private User user;
	/**登录进度条**/
	private ProgressDialog pd;
	/*订阅信息state*/
	private SubSetting subSetting;
	/**
	 * Profiles returned by requestUserInfo for the chat contacts; null or empty sends contact
	 * building down the branch that uses bare usernames.
	 */
	private List<User> users;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_login_activity);
		MainApplication.getInstance().addActivity(this);
		// All four preference files are opened before anything else so that onResume and the login
		// callbacks can use them without null checks.
		userInfoPrefs = getSharedPreferences(YF_USERINFO_PREFERENCES, MODE_PRIVATE);
		appPrefs = getSharedPreferences(YF_PREFERENCES, MODE_PRIVATE);
		subscriptionPrefs = getSharedPreferences(YF_SUBSCRIPTION_PREFERENCES, MODE_PRIVATE);
		userLoginInfoPrefs = getSharedPreferences(YF_USERLOGININFO_PREFERENCES, MODE_PRIVATE);
		// enterFlag decides what funLoginState does after success: empty or missing returns to the
		// caller, "SplashActivity" or "Logout" opens MainActivity, and any other value leaves this
		// screen open.
		enterFlag = getIntent().getStringExtra("enterFlag");
		/* 用于用户如果不退出，关闭APP，重启APP时，判断用户是否已经登录 */
		if(GlobalParameters.IS_LOGIN){
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
		}
		// initView must run before setListener because the listeners are attached to the views it
		// looks up.
		initView();
		setListener();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A remembered account wins over the one held by MainApplication. For example, if
		// accountTemp is "13800000000", that is shown even when MainApplication has a different
		// account. Setting the text also fires the account watcher, which clears the password box.
		if(StringUtils.isNotEmpty(userLoginInfoPrefs.getString("accountTemp", "")))
			usernameEt.setText(userLoginInfoPrefs.getString("accountTemp", ""));
		else if(MainApplication.getInstance().getAccount()!=null)
			usernameEt.setText(MainApplication.getInstance().getAccount());
		// Focus goes to whichever box still needs input: the account box when it is blank after
		// trimming, otherwise the password box.
		if(StringUtils.isEmpty(usernameEt.getText().toString().trim()))
			usernameEt.requestFocus();
		else passwordEt.requestFocus();
	}

	/**
	 * 添加界面中控件的监听事件
	 * 
	 */
	private void setListener() {
		// 账号输入框，账号改变时清空密码
		usernameEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any change to the account text, including the programmatic fill in onResume,
				// empties the password so an old password is never sent with a new account.
				passwordEt.setText(null);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// 密码显示图标
		showPasswordIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// isShowPwd tracks the current mode, so each click flips between plain and masked
				// text.
				if (!isShowPwd) {
					// Input class and variation occupy separate bit ranges, so adding them equals
					// OR-ing them into one input type.
					changePasswordInputType(InputType.TYPE_CLASS_TEXT
							+ InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					isShowPwd = true;
				} else {
					changePasswordInputType(InputType.TYPE_CLASS_TEXT 
							+ InputType.TYPE_TEXT_VARIATION_PASSWORD);
					isShowPwd = false;
				}
			}
		});

		// 确认按钮
		confirmBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// Without a network connection no request or dialog is started; only an error
				// dialog is shown.
				if(!CommonUtils.isNetWorkConnected(LoginActivity.this)){
					PromptManager.showErrorDialog(LoginActivity.this, "网络不可用", false);
				}else {
					// 账号，密码不能为空,均为字符串
					final String usernameStr = usernameEt.getText().toString().trim();
					final String passwordStr = passwordEt.getText().toString().trim();
					// Both values are trimmed first, so input made only of spaces counts as empty
					// and is rejected.
					if (StringUtils.isEmpty(usernameStr)
							|| StringUtils.isEmpty(passwordStr)) {
						PromptManager.showErrorDialog(LoginActivity.this, "帐号密码不能为空", false);
					} else {
						 //初始化进度条控件 
						pd = new ProgressDialog(LoginActivity.this, R.style.MyProgressDialog);
						pd.setCanceledOnTouchOutside(false);
						pd.setProgressMsg("正在登陆...");
						pd.show();
						
						// The server login runs in doInBackground and fills errorCode,
						// errorMessage and user. onPostExecute then hands off to
						// responseGardalioLogin, which reads those fields.
						new MyHttpTask<Object>(LoginActivity.this) {
							@Override
							protected Object doInBackground(Object... obj) {
								// The dialog is changed through runOnUiThread because this code
								// sits in the background method.
								LoginActivity.this.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										pd.setProgressMsg("正在获取个人信息...");
									}
								});
								requestGardalioLogin(usernameStr,passwordStr);
								return null;
							}
							@Override
							protected void onPostExecute(Object result) {
								responseGardalioLogin();
							}
						}.executeProxy();
					}
				}
			}
		});

		// 注册
		registBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,
						RegisteFirNewActivity.class);
				// Tells the registration screen that it was opened from the login screen.
				intent.putExtra("activityFlag", LOGIN_ACTIVITY_FLAG);
				startActivity(intent);
			}
		});
		
		// 忘记密码
		forgetpwdTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, ForgetpwdNewActivity.class);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Logs into the chat service with the given id and password. onSuccess stores the credentials
	 * in MainApplication, sets huanxinLoginFlag and refreshes contacts before calling
	 * funLoginState. onError clears the global login flags and the stored user data. The user
	 * field must already hold the server login result, because onSuccess reads its account.
	 */
	private void ChatLoginEngine(final String username,final String password){
		EMChatManager.getInstance().login(username,password, new EMCallBack() {
		
			@Override
			public void onSuccess() {
				MainApplication.getInstance().setUserName(username);
				MainApplication.getInstance().setPassword(password);
				MainApplication.getInstance().setAccount(user.getAccount());
				
				// 登陆成功，保存用户名密码
				// ** 关闭InviteMessgeDao
				InviteMessgeDao inviteMessgeDao = new InviteMessgeDao(LoginActivity.this);
				inviteMessgeDao.closeDB();
				// ** 关闭FriendInfoDao
				FriendInfoDao friendInfoDao = new FriendInfoDao(LoginActivity.this);
				friendInfoDao.closeDB();
				
				// Second of the three flags that funLoginState checks before it declares the login
				// complete.
				huanxinLoginFlag = true;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						pd.setProgressMsg("正在获取好友和群聊列表...");
					}
				});
				try {
					// 获取到所有用户的username
					List<String> usernames = EMChatManager.getInstance().getContactUserNames();
					FriendInfoDao dao = new FriendInfoDao(MainApplication.getInstance());
					// When the list is non-empty and the DAO reports it as new data, the rebuild
					// is skipped and the login finishes at once. Otherwise, including an empty
					// list, contacts are rebuilt in the task below.
					if (usernames.size() != 0 && dao.isNewData(usernames))
						funLoginState();
					else{
						new MyHttpTask<Object>(LoginActivity.this){
							@Override
							protected Object doInBackground(Object... objs) {
								// objs[0] is the usernames list passed to executeProxy. With an
								// empty list no request is sent, so users keeps its earlier value
								// (null on the first attempt).
								if (objs[0] != null && usernames.size() > 0) {
				                    // The list is sent as a JSON array such as ["id1","id2"] under
				                    // the "userIds" key.
				                    String jsonUserNames = JSON.toJSONString(objs[0]);
				                    System.out.println("jsonUserNames +++ " + jsonUserNames);
				                    requestUserInfo(jsonUserNames);
				                }
								return null;
							}
							@Override
							protected void onPostExecute(Object result) {
								// With no server profiles, each contact gets only its username,
								// and setUserHearder derives the index letter from that username.
								if (users==null || users.size()==0) {
									 Map<String, FriendInfo> userlist = new HashMap<String, FriendInfo>();
						               // 添加联系人
						               for (String username : usernames) {
							                FriendInfo user = new FriendInfo();
							                user.setUsername(username);
							                setUserHearder(username, user);
							                userlist.put(username, user);
						                }
						               // 添加"新的朋友"
						               FriendInfo newFriends = new FriendInfo();
						               // The fixed entries use reserved usernames as map keys; a
						               // real contact with the same username would be replaced by
						               // the fixed entry.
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
				                       userlist.put("item_gardalio_team",gardalioTeam);
				                       
				                       // 添加"房源订阅"
				                       FriendInfo houseSubscription = new FriendInfo();
				                       houseSubscription.setUsername("item_house_subscription");
				                       houseSubscription.setNick("房源订阅");
				                       houseSubscription.setHeader("公共帐号");
				                       userlist.put("item_house_subscription",houseSubscription);

					                   // 存入内存
					                   MainApplication.getInstance().setContactList(userlist);
					                   // 存入db
					                   FriendInfoDao dao = new FriendInfoDao(MainApplication.getInstance());
					                   // This local list, built from the map values including the
					                   // four fixed entries, is what gets saved; the users field
					                   // is not touched.
					                   List<FriendInfo> users = new ArrayList<FriendInfo>(
							                userlist.values());
					                   dao.saveContactList(users);
					                   // Refreshes the user's groups from the app server, keyed by
					                   // the chat user name that onSuccess just stored.
					                   new MyHttpTask<Object>(LoginActivity.this){
											private int errorCode; // 错误码
										    private List<ClientGroup> clientGroups;
											@Override
											protected Object doInBackground(Object... params) {
													GroupEngineImpl groupEngineImpl = new GroupEngineImpl();
													// 封装请求服务器数据
													Map<String, String> requestDataMap = new HashMap<String, String>();
													requestDataMap.put("userId", MainApplication.getInstance().getUserName());
													requestDataMap.put("isHuanxin", "true");
													groupEngineImpl.getGroupsByUserId(requestDataMap,MainApplication.applicationContext);
													errorCode = groupEngineImpl.getErrorCode();
													clientGroups = groupEngineImpl.getClientGroups();
													return null;
											}
											@Override
		                                    protected void onPostExecute(Object result) {
		       	                             	// Groups are saved only when the code is 0 and a
		       	                             	// list came back. Each group is inserted or updated,
		       	                             	// and GROUPINFO_UPDATE_TIME is stamped only in that
		       	                             	// case.
		       	                             	if (errorCode == 0 && clientGroups!=null) {
		       	                             		GroupsDao groupsDao = new GroupsDao(LoginActivity.this);
		       	                             		for (ClientGroup clientGroup : clientGroups) {
		       	                             			groupsDao.saveOrUpdateGroupInfo(clientGroup);
		       	                             		}
		       	                             		//群组信息更新完成
		       	                             		GlobalParameters.GROUPINFO_UPDATE_TIME = System.currentTimeMillis();
		       	                             	} else
		       	                             		Log.d(TAG, "请求失败:请检查数据");
		                                    }
					                   }.executeProxy();
								}
								else{
									// 按用户id整理服务器返回的用户信息
									Map<String, User> usersMap = new HashMap<String, User>();
									for (User user : users) {
										usersMap.put(user.getId(), user);
									}
									Map<String, FriendInfo> userlist = new HashMap<String, FriendInfo>();
						               // 添加联系人
						               for (String username : usernames) {
							                FriendInfo user = new FriendInfo();
							                // A contact without a matching profile keeps a null
							                // nick and no pictures, so its index letter comes from
							                // the username.
							                User info = usersMap.get(username);
							                if (info != null) {
							                user.setHeadPic(info.getMediumPath());
							                user.setBigHeadPic(info.getBigPath());
							                user.setSmallHeadPic(info.getSmallPath());
							                user.setSourceHeadPic(info.getSourcePath());
							                // The real name is set before setUserHearder runs, so
							                // the index letter is taken from it. For example, a
							                // real name beginning with 张 gives "Z".
							                user.setNick(info.getRealName());
							                }
							                user.setUsername(username);
							                setUserHearder(username, user);
							                userlist.put(username, user);
						                }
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
				                       userlist.put("item_gardalio_team",gardalioTeam);
				                       
				                       // 添加"房源订阅"
				                       FriendInfo houseSubscription = new FriendInfo();
				                       houseSubscription.setUsername("item_house_subscription");
				                       houseSubscription.setNick("房源订阅");
				                       houseSubscription.setHeader("公共帐号");
				                       userlist.put("item_house_subscription",houseSubscription);

					                   // 存入内存
					                   MainApplication.getInstance().setContactList(userlist);
					                   // 存入db
					                   FriendInfoDao dao = new FriendInfoDao(MainApplication.getInstance());
					                   List<FriendInfo> users = new ArrayList<FriendInfo>(
							                userlist.values());
					                   dao.saveContactList(users);
					                   new MyHttpTask<Object>(LoginActivity.this){
											private int errorCode; // 错误码
										    private List<ClientGroup> clientGroups;
											@Override
											protected Object doInBackground(Object... params) {
													GroupEngineImpl groupEngineImpl = new GroupEngineImpl();
													// 封装请求服务器数据
													Map<String, String> requestDataMap = new HashMap<String, String>();
													requestDataMap.put("userId", MainApplication.getInstance().getUserName());
													requestDataMap.put("isHuanxin", "true");
													groupEngineImpl.getGroupsByUserId(requestDataMap,MainApplication.applicationContext);
													errorCode = groupEngineImpl.getErrorCode();
													clientGroups = groupEngineImpl.getClientGroups();
													return null;
											}
											@Override
		                                    protected void onPostExecute(Object result) {
		       	                             	if (errorCode == 0 && clientGroups!=null) {
		       	                             		GroupsDao groupsDao = new GroupsDao(LoginActivity.this);
		       	                             		for (ClientGroup clientGroup : clientGroups) {
		       	                             			groupsDao.saveOrUpdateGroupInfo(clientGroup);
		       	                             		}
		       	                             		//群组信息更新完成
		       	                             		GlobalParameters.GROUPINFO_UPDATE_TIME = System.currentTimeMillis();
		       	                             	} else
		       	                             		Log.d(TAG, "请求失败:请检查数据");
		                                    }
					                   }.executeProxy();
								}
								// Fetches groups from the chat server on a separate thread.
								// Failures are only printed, and funLoginState does not wait for
								// this fetch.
								new Thread(new Runnable() {
									@Override
									public void run() {
										try {
											EMGroupManager.getInstance().getGroupsFromServer();
										} catch (EaseMobException e) {
											e.printStackTrace();
										}
									}
								}).start();
								// Runs after the contacts are saved and the group task is queued;
								// that task and the thread above may still be running.
								funLoginState();
							}
							}.executeProxy(usernames);
						
					}
				} catch (Exception e) {
					// Covers only the work done directly in this try block. Clearing the flags
					// makes any later funLoginState call skip the login-complete steps.
					e.printStackTrace();
					resetFlag();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							pd.dismiss();
							Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
			
			@Override
			public void onProgress(int progress, String status) {
			}
			
			// Chat login failure undoes the login state: both global flags go false, the dialog
			// closes and the stored user fields are cleared. A toast duration of 0 equals
			// Toast.LENGTH_SHORT.
			@Override
			public void onError(int code, final String message) {
				LoginActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						GlobalParameters.IS_LOGIN = false;
						GlobalParameters.IS_LOGIN_CHAT = false;
						LoginActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								pd.dismiss();
							}
						});
						clearUserInfo();
						Toast.makeText(LoginActivity.this,
								"登录失败: " + message, 0).show();
					}
				});
			}
		});
	}
	
	/**
	 * Always sets the result code first. Because it sets updateFriendInfoFlag itself, completion
	 * depends on the server and chat flags. For example, after resetFlag both are false, so only
	 * the result and the debug toast happen. When both are true, it sets the global flags, saves
	 * user data, starts the follow-up requests, closes the dialog and routes by enterFlag.
	 */
	private void funLoginState(){
		setResult(RESULT_LOGINACTIVITY_FLAG);
		// 所有登陆步骤均完成，则可验证程序登陆成功
		updateFriendInfoFlag = true;
		if (gardalioLoginFlag && huanxinLoginFlag && updateFriendInfoFlag) {
			GlobalParameters.IS_LOGIN_CHAT = true;
			GlobalParameters.IS_LOGIN = true;
			// The user snapshot is written before updateAuthStatus so the auth status lands in the
			// same preference file once the user is stored.
			saveUserLoginInfoPerfence();
			updateAuthStatus();
			new MyHttpTask<Object>(LoginActivity.this){
				@Override
				protected Object doInBackground(Object... params) {
					UserEngineImpl userEngineImpl = new UserEngineImpl();
					// 封装请求服务器数据
					Map<String, String> requestDataMap = new HashMap<String, String>();
					requestDataMap.put("userId", MainApplication.getInstance().getUserName());
					userEngineImpl.subSettingSearchInfo(requestDataMap, LoginActivity.this);
					errorCode = userEngineImpl.getErrorCode();
					errorMessage = userEngineImpl.getErrorMessage();
					// subSetting is replaced only on success, and onPostExecute additionally
					// requires it to be non-null before saving.
					if (errorCode == 0) {
						subSetting = userEngineImpl.getSubSetting();
					}
					return null;
				}
				@Override
				protected void onPostExecute(Object result) {
					if (errorCode == 0) {
						if (subSetting !=null) {
							saveSubscriptionInfoPerfence();
						}
					} else
						Log.d(TAG, "订阅信息获取失败!!!");
				}
			}.executeProxy();
            LoginActivity.this.runOnUiThread(new Runnable() {
				public void run() {
					pd.dismiss();
				}
			});
			/* 恢复JPush推送并设置别名 */
			if (JPushInterface.isPushStopped(this)) {
				JPushInterface.resumePush(this);
			}
			// The alias is the chat user name, which is the user's id. Result code 0 reports the
			// registration id and app version to the server; any other code stops push.
			JPushInterface.setAliasAndTags(LoginActivity.this,MainApplication.getInstance().getUserName(),tags,new TagAliasCallback() {
						@Override
						public void gotResult(int code, String alias,Set<String> tags) {
							Log.d(TAG, "Jpush setAlias resultCode = "+ code);
							switch (code) {
								case 0:
									new MyHttpTask<Object>(LoginActivity.this) {
										private UserEngineImpl userEngineImpl;
										@Override
										protected Object doInBackground(Object... objs) {
											userEngineImpl = new UserEngineImpl();
											Map<String, String> requestDataMap = new HashMap<String, String>();
											requestDataMap.put("userId", MainApplication.getInstance().getUserName());
											requestDataMap.put("jpush", "true");
											requestDataMap.put("jpushDevice", "1");
											requestDataMap.put("device", "1");
											requestDataMap.put("version", CommonUtils.getAppVersion(LoginActivity.this));
											requestDataMap.put("jpushRestionId", JPushInterface.getRegistrationID(LoginActivity.this));
											userEngineImpl.requestUserJpushChange(LoginActivity.this, requestDataMap);
											return null;
										}
									}.execute();
									break;
								default:
									JPushInterface.stopPush(LoginActivity.this);
									break;
							}
						}
					});
			// The login time is recorded before any navigation so it is set whichever route
			// enterFlag picks.
			MainApplication.getInstance().setLoginTime(System.currentTimeMillis());
			// Empty enterFlag means the caller expects this screen to close and return the result
			// set above.
			if (StringUtils.isEmpty(enterFlag))
				finish();
			else if(StringUtils.equals("SplashActivity", enterFlag) || StringUtils.equals("Logout", enterFlag)) {
				Intent intent = new Intent(this, MainActivity.class);
				startActivity(intent);
				finish();
			}
		}
		// Runs on every call, including when the login is not yet complete.
		PromptManager.showToastTest(LoginActivity.this, "CHAT_login state : "+ GlobalParameters.IS_LOGIN_CHAT);
	}
	
	/**
	 * Copies the fetched subscription settings into subscriptionPrefs. It requires subSetting to
	 * be non-null, and its hot-area and keyword lists to be non-null too.
	 */
	private void saveSubscriptionInfoPerfence(){
		//保存订阅开关和免打扰设置
		Editor edit = subscriptionPrefs.edit();
        edit.putBoolean("subscription_switch", subSetting.isPowerSwitch());
        
		// No-disturb is stored as true only for exactly 8 to 20. For example, 8 to 22 stores
		// false.
		if (subSetting.getNoticeTimeBegin()==8 && subSetting.getNoticeTimeEnd()==20)
			edit.putBoolean("subscription_no_disturbing", true);
		else	
			edit.putBoolean("subscription_no_disturbing", false);
		
		//订阅信息类型
        edit.putString("subscription_type",JSON.toJSONString(subSetting.getBusiness()));
        
        //订阅商圈(商圈+热点商圈)
        Set<String> businessAreas=new HashSet<String>();
        List<Map<String, String>> hotAreas = subSetting.getHotAreas();
        for (Map<String, String> map : hotAreas) {
        	String district = map.get("district");
			String hotArea = map.get("hotArea");
			// Each area becomes "district,hotArea", e.g. district "A" and hot area "B" give "A,B".
			// A missing key appears as "null" in the string.
			businessAreas.add(district+","+hotArea);
		}
        edit.putStringSet("subscription_business_area",businessAreas);
        
        //租售条件
        edit.putString("subscription_style",String.valueOf(subSetting.getChuzuCondition()));
        
        //租售价格区间
        edit.putString("subscription_price_limit",String.valueOf(subSetting.getHouseResPrice()));
        
        //房源关键词
        Set<String> keywords=new HashSet<String>();
        // Copying the keywords into a set drops duplicates before storing.
        List<String> houseKeyWords = subSetting.getHouseKeyWord();
        for (String keyword : houseKeyWords) {
        	keywords.add(keyword);
		}
        edit.putStringSet("subscription_keyword", keywords);
        // commit writes synchronously, so the values are on disk when this returns.
        edit.commit();
	}
	
	/**
	 * The remembered account is the text typed in the box, not user.getAccount(), so onResume
	 * shows exactly what the user entered. The rest copies the server's User into userInfoPrefs
	 * key by key.
	 */
	private void saveUserLoginInfoPerfence() {
		/*用于保存  用作记住用户登陆帐号的用户数据*/
		Editor edit2 = userLoginInfoPrefs.edit();
		edit2.putString("accountTemp", usernameEt.getText().toString().trim());
		edit2.commit();
		// 将user数据存储在perfence中
		Editor edit = userInfoPrefs.edit();
		edit.putString("id", user.getId());
		edit.putString("account", user.getAccount());
		edit.putString("password", user.getPassword());
		edit.putString("mobile", user.getMobile());
		edit.putString("city", user.getCity());
		edit.putString("district", user.getDistrict());
		edit.putString("hotarea", user.getHotArea());
		edit.putString("realname", user.getRealName());
		edit.putString("sex", user.getSex());
		edit.putString("birthday", user.getBirthday());
		edit.putString("email", user.getEmail());
		edit.putString("smallpath", user.getSmallPath());
		edit.putString("mediumpath", user.getMediumPath());
		edit.putString("bigpath", user.getBigPath());
		edit.putInt("validityphotostatus", user.getValidityPhotoStatus());
		edit.putInt("grade", user.getGrade());
		edit.putString("companyname", user.getCompanyName());
		edit.putString("shopname", user.getShopName());
		edit.putBoolean("approvestatus", user.isApproveStatus());
		edit.putInt("totalmoney", user.getTotalMoney());
		edit.putInt("totalpoints", user.getTotalPoints());
		edit.putString("presentation", user.getPresentation());
		edit.putString("agentCompanyId", user.getAgentCompanyId());
		
		Set<String> careBusinesses=new HashSet<String>();
		for(int business : user.getCareBusiness()){
			careBusinesses.add(String.valueOf(business));
		}
		
		// The business list is stored as a JSON array string, e.g. [1,3].
		String jsonStr = JSON.toJSONString(user.getCareBusiness());
		edit.putString("careBusiness",jsonStr);
		
		//存业务城市
		Set<String> appGeos=new HashSet<String>();
		// A null or empty geo array stores an empty set, so the "appgeo" key always exists after a
		// login.
		if(user.getAppGeo()!=null && user.getAppGeo().length>0){
			for(double geo : user.getAppGeo()){
				appGeos.add(String.valueOf(geo));
			}
		}
		edit.putStringSet("appgeo", appGeos);
		
		
		edit.putBoolean("huanxin", user.isHuanxin());
		edit.putBoolean("appRecommend", user.isAppRecommend());
		edit.commit();
		// 将user的城市信息同时保存在appPrefs中，用于各个模块调取
		Editor edit1 = appPrefs.edit();
		// The city is duplicated here because other modules read the location from appPrefs.
		edit1.putString("location", user.getCity());
		edit1.commit();
	}
	
	/**
	 * Blanks the user snapshot after a failed chat login. Passing null to putString or
	 * putStringSet removes the key, numbers fall back to -1 and flags to false. "accountTemp" and
	 * "authStatus" are left as they are.
	 */
	private void clearUserInfo(){
		Editor editor = userInfoPrefs.edit();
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
		editor.putString("presentation", null);
		
		editor.putString("careBusiness", null);
		editor.putStringSet("appgeo", null);
		editor.putBoolean("huanxin", false);
		editor.putBoolean("appRecommend", false);
		editor.putString("agentCompanyId", null);
		
		editor.commit();
	}
	
	/**
     * 请求微聊网络数据
     * @param jsonUserNames
     */
    private void requestUserInfo(String jsonUserNames) {
        UserEngineImpl userEngineImpl = new UserEngineImpl();
        Map<String, String> requestDataMap = new HashMap<String, String>();
        requestDataMap.put("userIds", jsonUserNames);
        userEngineImpl.match(requestDataMap, LoginActivity.this);

        users = userEngineImpl.getUsers();
    }
	
	/**为登陆有房APP请求网络返回结果处理**/
	private void responseGardalioLogin() {
		if (errorCode != 0) {
			LoginActivity.this.runOnUiThread(new Runnable() {
				public void run() {
					pd.dismiss();
					Toast.makeText(LoginActivity.this, "提示:" + errorMessage, 0).show();
				}
			});
		} else {
			/***如果有房登陆成功，代表先前已注册，注册是否成功此时不用关注，
			决定结果处理的是 聊天服务器返回的DATA值****/
			gardalioLoginFlag = true;
			// Read once here; the registration task below may later change user's flag, but this
			// branch has already been chosen.
			boolean isHuanxin = user.isHuanxin();
			LoginActivity.this.runOnUiThread(new Runnable() {
				public void run() {
					pd.setProgressMsg("正在获取通讯相关信息...");
				}
			});
			
			new MyHttpTask<Object>(LoginActivity.this) {

			@Override
			protected Object doInBackground(Object... objs) {
				 //下载个人头像
				String bigPath = user.getBigPath();
				String userId = user.getId();
				// An empty big-picture path skips the download. Otherwise the image is saved as
				// Img_myheadpic.jpg under the user's folder on external storage, and the folder is
				// created first if missing.
				if(!StringUtils.isEmpty(bigPath)){
					File dirs = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/yofangmobile/picture/myhead/"+userId);
					if(!dirs.exists()){
						dirs.mkdirs();
					}
					ConnectionUtil.getBitmapByUrl(bigPath, Environment.getExternalStorageDirectory().getAbsolutePath()+"/yofangmobile/picture/myhead/"+userId+"/Img_myheadpic.jpg");
				}
				
				return null;
			}
			
			@Override
			protected void onPostExecute(Object result) {
				Log.i(TAG, "本地端与服务器端头像同步完成");
				
			}
		}.executeProxy();
			if (isHuanxin) {
				// 如果本地端登陆时已经注册过环信，则执行聊天服务器登陆
				ChatLoginEngine(user.getId(), user.getPassword());
			} else {
				// 本地端登陆没有环信账号，先根据user账号密码重新注册环信，如果注册过了， 则执行聊天服务器登陆
				new MyHttpTask<Object>(LoginActivity.this) {
					@Override
					protected Object doInBackground(Object... objs) {
						String usernameHx = user.getId();
						String passwordHx = user.getPassword();
						System.out.println("[ "+ usernameHx+ " ]");
						String registState = null;
						try {
							// The chat account is created with the same id and password that
							// ChatLoginEngine uses afterwards.
							EMChatManager.getInstance().createAccountOnServer(usernameHx, passwordHx);
							registState = "regist_success";
						} catch (final EaseMobException e) {
							LoginActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (e != null && e.getMessage() != null) {
										String errorMsg = e.getMessage();
										// The error text decides the toast: a network failure, an
										// existing user ("conflict") or a generic failure.
										if (errorMsg.indexOf("EMNetworkUnconnectedException") != -1) {
											Toast.makeText(getApplicationContext(), "网络异常，请检查网络！", Toast.LENGTH_SHORT).show();
										} else if (errorMsg.indexOf("conflict") != -1) {
											Toast.makeText(getApplicationContext(), "用户已存在！",Toast.LENGTH_SHORT).show();
										} else {
											Toast.makeText(getApplicationContext(), "注册失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
										}
									} else {
										Toast.makeText(getApplicationContext(), "注册失败: 未知异常",Toast.LENGTH_SHORT).show();
									}
								}
							});
							// A "conflict" means the account already exists, so it is treated as
							// success and the flow goes on to login.
							if (e.getMessage() != null && e.getMessage().indexOf("conflict") != -1) {
								registState = "regist_success";
							} else {
								registState = "regist_fail";
							}
						}
						return registState;
					}
					
					@Override
					protected void onPostExecute(Object result) {
						// 由上方子线程执行后，返回来一个自定义的结果字段
						if ("regist_fail".equals((String) result)) {
							LoginActivity.this.runOnUiThread(new Runnable() {
								public void run() {
									pd.dismiss();
								}
							});
							resetFlag();
						} else if ("regist_success".equals((String) result)) {
							// Reports to the server that the user now has a chat account. Chat
							// login below starts at once and does not wait for this report.
							new MyHttpTask<Object>(LoginActivity.this) {

								@Override
								protected Object doInBackground(Object... objs) {
									UserEngineImpl userEngineImpl = new UserEngineImpl();
									Map<String, String> requestDataMap = new HashMap<String, String>();
									requestDataMap.put("userId", user.getId());
									requestDataMap.put("huanxin", "true");
									userEngineImpl.postBaseInfo(requestDataMap, LoginActivity.this);
									int code = userEngineImpl.getErrorCode();
									// The local user's flag follows the server's answer: true only
									// when the update returned code 0.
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

							// 注册成功后重新登录到聊天服务器
							ChatLoginEngine(user.getId(), user.getPassword());
						}
					}
				}.executeProxy();
			}
		}
	}
	
	/**
	 * Clearing all three flags makes funLoginState skip the login-complete steps until a new
	 * attempt sets them again.
	 */
	private void resetFlag() {
		gardalioLoginFlag = false;
		huanxinLoginFlag = false;
		updateFriendInfoFlag = false;
	}
	
	/**为登陆有房APP请求网络数据**/
	private void requestGardalioLogin(String username, String password) {
		// 封装请求网络数据
		LoginEngineImpl lei = new LoginEngineImpl();
		Map<String, String> requestDataMap = new HashMap<String, String>();
		requestDataMap.put("userName", username);
		requestDataMap.put("password", password);
		
		lei.postLogin(requestDataMap, LoginActivity.this);
		errorCode = lei.getErrorCode();
		errorMessage = lei.getErrorMessage();
		user = lei.getUser();
	}

	/**
	 * 初始化界面控件和变量
	 */
	private void initView() {
		usernameEt = (EditText) findViewById(R.id.yf_username_et);
		// Text beyond 20 characters for the account, and beyond 12 for the password, is cut off as
		// it is typed or pasted.
		usernameEt.setFilters(new InputFilter[] {
				new InputFilter.LengthFilter(20),
		});
		passwordEt = (EditText) findViewById(R.id.yf_password_et);
		passwordEt.setFilters(new InputFilter[] {
				new InputFilter.LengthFilter(12),
		});
		showPasswordIv = (ImageView) findViewById(R.id.yf_showpassword_iv);
		confirmBtn = (Button) findViewById(R.id.yf_confirm_btn);
		forgetpwdTv = (TextView) findViewById(R.id.yf_login_forgetpwd_tv);
		
		// isShowPwd is false when onCreate runs, so the password box starts masked.
		if(isShowPwd)
			changePasswordInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		else 
			changePasswordInputType(InputType.TYPE_CLASS_TEXT +
					InputType.TYPE_TEXT_VARIATION_PASSWORD);
		registBtn = (TextView) findViewById(R.id.yf_login_registe_btn);
	}

	/**
	 * 将密码显示为明文或者不显示
	 */
	private void changePasswordInputType(int inputType) {
		passwordEt.setInputType(inputType);
		Editable etable = passwordEt.getText();
		Selection.setSelection(etable, etable.length());
	}
	
	@SuppressLint("DefaultLocale")
	protected static void setUserHearder(String username, FriendInfo friendInfo) {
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
			friendInfo.setHeader(HanziToPinyin.getInstance()
					.get(headerName.substring(0, 1)).get(0).target.substring(0, 1).toUpperCase());
			char header = friendInfo.getHeader().toLowerCase().charAt(0);
			if (header < 'a' || header > 'z') {
				friendInfo.setHeader("#");
			}
		}
	}

	/**
	 * 返回
	 * 
	 * @param view
	 */
	public void back(View view) {
		// Goes through the overridden finish so the activity is also removed from MainApplication.
		finish();
	}
	
	@Override
	public void finish() {
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}
	
	/**
	 * Skips the request when the stored authStatus is already 3; a missing value reads as -1 and
	 * triggers a fetch. The returned status is stored only when the request succeeds with
	 * certification data.
	 */
	private void updateAuthStatus() {
		int customerInfoStatus = userInfoPrefs.getInt("authStatus", -1);
		if(customerInfoStatus != 3){
			new MyHttpTask<Object>(this) {

				private UserEngineImpl userEngineImpl;

				@Override
				protected Object doInBackground(Object... objs) {
					userEngineImpl = new UserEngineImpl();
					Map<String, String> requestDataMap = new HashMap<String, String>();
					requestDataMap.put("userId", MainApplication.getInstance().getUserName());
					userEngineImpl.requestCertifyInfo(requestDataMap, LoginActivity.this);
					return null;
				}

				@Override
				protected void onPostExecute(Object result) {
					if(userEngineImpl.getErrorCode() == 0 && userEngineImpl.getCertifyInfo() != null){
						int authStatus = userEngineImpl.getCertifyInfo().getAuthStatus();
						Editor edit = userInfoPrefs.edit();
						edit.putInt("authStatus", authStatus);
						edit.commit();
					}
				}

			}.execute();

		}
	}

}
