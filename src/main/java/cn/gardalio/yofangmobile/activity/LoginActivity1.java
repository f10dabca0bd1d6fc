/*
 * Runs the login screen: a credential check against the app's own server, then a login to the
 * Easemob chat server, then a rebuild of the local contact list. A click on the confirm button
 * starts a chain of MyHttpTask jobs: requestGardalioLogin fills the shared fields errorCode,
 * errorMessage and user in the background, and responseGardalioLogin reads them afterwards. If the
 * server account has no chat account yet, one is created before ChatLoginEngine runs. The three
 * boolean flags track each stage, and only when all are set are the global login flags raised, the
 * profile saved to SharedPreferences and the screen finished.
 */
package cn.gardalio.yofangmobile.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.gardalio.server.model.User;
import cn.gardalio.yofangmobile.GlobalParameters;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.db.dao.FriendInfoDao;
import cn.gardalio.yofangmobile.db.dao.InviteMessgeDao;
import cn.gardalio.yofangmobile.domain.FriendInfo;
import cn.gardalio.yofangmobile.engine.LoginEngineImpl;
import cn.gardalio.yofangmobile.engine.UserEngineImpl;
import cn.gardalio.yofangmobile.net.ConnectionUtil;
import cn.gardalio.yofangmobile.utils.CommonUtils;
import cn.gardalio.yofangmobile.utils.MyHttpTask;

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
 * 登入界面
 * 
 */
public class LoginActivity1 extends Activity {
	/**
	 * Log tag, used only by the avatar download's completion log.
	 */
	private String TAG = "[LoginActivity]";
	private EditText usernameEt;
	private EditText passwordEt;
	private ImageView showPasswordIv;
	private Button confirmBtn;
	private Button registBtn;

	private ProgressDialog pd;

	/**
	 * Set to true only on success paths. resetFlag clears them after a chat registration or
	 * contact fetch failure, and all three must be true before the login is completed.
	 */
	private boolean gardalioLoginFlag = false;// 用来标志服务端是否登录成功
	private boolean huanxinLoginFlag = false;// 用来标志登入聊天服务器是否成功
	private boolean updateFriendInfoFlag = false;// 用来标志更新朋友关系和信息是否成功
	
	/**
	 * Filled by requestGardalioLogin on a background thread. Later steps read user to get the chat
	 * id and password, the avatar URL and the profile to persist.
	 */
	private User user;
	private int errorCode;
	private String errorMessage;
	/**
	 * Profiles returned by the batch user lookup. It stays null until requestUserInfo runs, and
	 * keeps its value across later attempts in the same activity.
	 */
	private List<User> users;
	/**
	 * Prefs file holding the saved profile. The second name is declared but not read in this
	 * class.
	 */
	private static final String YF_USERINFO_PREFERENCES = "yf_userinfo_preferences";
	private static final String YF_USERLOGININFO_PREFERENCES = "yf_userlogininfo_preferences";
	private SharedPreferences userInfoPrefs;

	public static final String LOGIN_ACTIVITY_FLAG = "login_activity_flag";// 标志来自LoginActivity
	/**
	 * Passed to setResult once the contact list is rebuilt, so the calling activity can tell it
	 * came back from login.
	 */
	public static final int RESULT_LOGINACTIVITY_FLAG = 200;// 用于setResult的resultCode参数，用来标志从LoginActivity返回

	private boolean isShowPwd = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_login_activity);
		MainApplication.getInstance().addActivity(this);
		// MODE_PRIVATE keeps the saved profile readable only by this app.
		userInfoPrefs = getSharedPreferences(YF_USERINFO_PREFERENCES, MODE_PRIVATE);
		initView();
		setListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 每次进入该界面，会将上次用户登入的userName(Account)写入输入框
		// 根据输入框中是否有用户名设置焦点
		if (MainApplication.getInstance().getUserName() != null)
			usernameEt.setText(MainApplication.getInstance().getAccount());
		// When onResume has filled in the last account, focus goes to the password, otherwise to
		// the username.
		if (StringUtils.isEmpty(usernameEt.getText().toString().trim())) {
			usernameEt.requestFocus();
		} else {
			passwordEt.requestFocus();
		}
	}

	// 绑定事件的监听
	private void setListener() {
		usernameEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any edit to the account clears the password, so a password typed for one account
				// is never sent with another.
				passwordEt.setText(null);// 帐号输入框中的字一旦改变，密码输入框自动清空
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// 显示和隐藏密码明文编辑框
		showPasswordIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isShowPwd toggles between visible and masked password input on each tap of the
				// eye icon.
				if (!isShowPwd) {
					changePasswordInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					isShowPwd = true;
				} else {
					changePasswordInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					isShowPwd = false;
				}
			}
		});
		// 确认登入
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 判断网络连接是否畅通
				if (!CommonUtils.isNetWorkConnected(LoginActivity1.this)) {
					Toast.makeText(LoginActivity1.this, "网络不可用", Toast.LENGTH_SHORT).show();
				} else {
					// 账号密码不能为空
					final String usernameStr = usernameEt.getText().toString().trim();
					final String passwordStr = passwordEt.getText().toString().trim();
					// Both values are trimmed first, so input of only spaces counts as empty and
					// no request is sent.
					if (StringUtils.isEmpty(usernameStr) || StringUtils.isEmpty(passwordStr)) {
						Toast.makeText(LoginActivity1.this, "帐号密码不能为空", Toast.LENGTH_SHORT).show();
					} else {
						pd = new ProgressDialog(LoginActivity1.this);
						pd.setCanceledOnTouchOutside(false);
						pd.setMessage("正在登陆...");
						pd.show();

						// The progress dialog created here stays open across all later async
						// steps. Each step updates its message, and it is dismissed only on a
						// failure or on full success.
						new MyHttpTask<Object>(LoginActivity1.this) {
							@Override
							protected Object doInBackground(Object... obj) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										pd.setMessage("正在获取个人信息...");
									}
								});
								// Blocks in the background until the server answers, and leaves
								// its result in the errorCode, errorMessage and user fields.
								requestGardalioLogin(usernameStr, passwordStr);
								return null;
							}

							@Override
							protected void onPostExecute(Object result) {
								// Runs after doInBackground, so the fields requestGardalioLogin
								// set are ready to read.
								responseGardalioLogin();
							}
						}.executeProxy();
					}
				}
			}
		});

		// 若未在有房网注册，点击该按钮跳转到注册界面
		registBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity1.this, RegisteActivity.class);
				intent.putExtra("activityFlag", LoginActivity1.LOGIN_ACTIVITY_FLAG);
				startActivity(intent);
			}
		});
	}

	/**
	 * 调用环信登入引擎(该方法中调用了更新个人信息和好友列表函数)
	 * 
	 * @param username
	 * @param password
	 */
	private void ChatLoginEngine(final String username, final String password) {
		// 环信聊天服务器登入及相关处理
		EMChatManager.getInstance().login(username, password, new EMCallBack() {
			@Override
			public void onSuccess() {
				// The chat login uses the server user id as the chat username, so getUserName
				// holds the id while getAccount holds the account typed at login.
				MainApplication.getInstance().setUserName(username);
				MainApplication.getInstance().setPassword(password);
				MainApplication.getInstance().setAccount(user.getAccount());

				// 聊天登入成功，将相关信息保存到数据库，方便之后的聊天功能
				InviteMessgeDao inviteMessgeDao = new InviteMessgeDao(LoginActivity1.this);
				inviteMessgeDao.closeDB();
				FriendInfoDao friendInfoDao = new FriendInfoDao(LoginActivity1.this);
				friendInfoDao.closeDB();

				huanxinLoginFlag = true;// 标志环信已经登入
				// 更新本地用户好友和群组信息
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						pd.setMessage("正在获取好友和群聊列表...");
					}
				});

				try {
					// May throw, for example if the contact list can't be read. The catch below
					// then resets the flags and ends the login with a toast.
					final List<String> usernames = EMChatManager.getInstance().getContactUserNames();
					new MyHttpTask<Object>(LoginActivity1.this) {
						@Override
						protected Object doInBackground(Object... objs) {
							// usernames is passed in as objs[0] and serialized to a JSON array for
							// the batch lookup. With no contacts, no request is made and users
							// keeps its previous value.
							if (objs[0] != null && usernames.size() > 0) {
								String jsonUserNames = JSON.toJSONString(objs[0]);
								System.out.println("jsonUserNames +++ " + jsonUserNames);
								requestUserInfo(jsonUserNames);
							}
							return null;
						}

						@Override
						protected void onPostExecute(Object result) {
						
							// When profiles came back, each chat contact name is used as a key
							// into a map of server users by id. A contact with no match still gets
							// an entry, just without a nick or head pictures.
							if (users !=null && users.size() != 0 ) { //如果现网服务器获取用户信息成功
								Map<String, User> usersMap = new HashMap<String, User>();
								for (User user : users) {
									usersMap.put(user.getId(), user);
								}
								Map<String, FriendInfo> userlist = new HashMap<String, FriendInfo>();

								// The loop variable user shadows the field of the same name inside
								// this loop only. The field user still holds the logged-in
								// account.
								for (String username : usernames) {
									FriendInfo user = new FriendInfo();
									User userInfo = usersMap.get(username);
									if (userInfo != null) {
										user.setHeadPic(userInfo.getMediumPath());
										user.setBigHeadPic(userInfo.getBigPath());
										user.setSmallHeadPic(userInfo.getSmallPath());
										user.setNick(userInfo.getRealName());
									}
									user.setUsername(username);
									// Called after the nick is set, so the alphabet header comes
									// from the real name when there is one, and from the chat
									// username otherwise.
									setUserHearder(username, user);

									userlist.put(username, user);
								}

								// Four fixed entries are added alongside real contacts. Their keys
								// are fixed strings, and their headers are set directly instead of
								// through setUserHearder.
								FriendInfo newFriends = new FriendInfo();// 新的朋友
								newFriends.setUsername("item_new_friends");
								newFriends.setNick("新的朋友");
								newFriends.setHeader("");
								userlist.put("item_new_friends", newFriends);

								FriendInfo groupUser = new FriendInfo();// 控制
																		// 群组
								groupUser.setUsername("item_groups");
								groupUser.setNick("群聊");
								groupUser.setHeader("");
								userlist.put("item_groups", groupUser);

								FriendInfo gardalioTeam = new FriendInfo();// 控制
																			// 有房团队
								gardalioTeam.setUsername("item_gardalio_team");
								gardalioTeam.setNick("有房团队");
								gardalioTeam.setHeader("公共帐号");
								userlist.put("item_gardalio_team", gardalioTeam);

								FriendInfo houseSubscription = new FriendInfo();// 控制
																				// 房源订阅
								houseSubscription.setUsername("item_house_subscription");
								houseSubscription.setNick("房源订阅");
								houseSubscription.setHeader("公共帐号");
								userlist.put("item_house_subscription", houseSubscription);

								// 存入内存
								MainApplication.getInstance().setContactList(userlist);
								// 存入db
								FriendInfoDao dao = new FriendInfoDao(MainApplication.getInstance());
								// The same map goes to the in-memory contact list and to the
								// database, so both hold the same entries.
								List<FriendInfo> users = new ArrayList<FriendInfo>(userlist.values());
								dao.saveContactList(users);
								loadGroupsFromServer();
								
							} else {//如果现网服务器未获取用户信息成功
								
								// Fallback when the profile lookup returned nothing. Contacts get
								// only a username and a header derived from it, plus the same four
								// fixed entries.
								Map<String, FriendInfo> userlist = new HashMap<String, FriendInfo>();
								for (String username : usernames) {
									FriendInfo user = new FriendInfo();
									user.setUsername(username);
									setUserHearder(username, user);

									userlist.put(username, user);
								}

								FriendInfo newFriends = new FriendInfo();
								newFriends.setUsername("item_new_friends");
								newFriends.setNick("新的朋友");
								newFriends.setHeader("");
								userlist.put("item_new_friends", newFriends);

								FriendInfo groupUser = new FriendInfo();
								groupUser.setUsername("item_groups");
								groupUser.setNick("群聊");
								groupUser.setHeader("");
								userlist.put("item_groups", groupUser);

								FriendInfo gardalioTeam = new FriendInfo();// 控制
																			// 有房团队
								gardalioTeam.setUsername("item_gardalio_team");
								gardalioTeam.setNick("有房团队");
								gardalioTeam.setHeader("公共帐号");
								userlist.put("item_gardalio_team", gardalioTeam);

								FriendInfo houseSubscription = new FriendInfo();// 控制
																				// 房源订阅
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
								loadGroupsFromServer();
							}
							setResult(LoginActivity1.RESULT_LOGINACTIVITY_FLAG);
							// This step's flag is set whether or not profiles were found. The
							// completion below still needs the server and chat flags set earlier.
							updateFriendInfoFlag = true;// 标志更新已经进行
							// 只有在环信和服务器端登录都成功的情况下才执行以下操作
							if (gardalioLoginFlag && huanxinLoginFlag && updateFriendInfoFlag) {

								// 设置全局标志(聊天和服务器端)
								GlobalParameters.IS_LOGIN_CHAT = true;
								// The profile is saved and the login time recorded only here,
								// after every stage has succeeded.
								GlobalParameters.IS_LOGIN = true;
								// 登陆成功，保存配置文件
								saveUserLoginInfoPerfence();

								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										pd.dismiss();
									}
								});
								MainApplication.getInstance().setLoginTime(System.currentTimeMillis());
								finish();
							}
							System.out.println("CHAT_login state : " + GlobalParameters.IS_LOGIN_CHAT);
						}
					}.executeProxy(usernames);
				} catch (Exception e) {
					// 获取好友列表失败时结束登录流程
					resetFlag();
					// Clears all three flags, so a later click on the confirm button starts the
					// chain from a clean state.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							pd.dismiss();
							Toast.makeText(LoginActivity1.this, "登录失败: 获取好友列表失败", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, final String message) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A chat login error lowers both global flags and clears the saved
						// profile, even though the server login itself succeeded.
						GlobalParameters.IS_LOGIN = false;
						GlobalParameters.IS_LOGIN_CHAT = false;
						runOnUiThread(new Runnable() {
							public void run() {
								pd.dismiss();
							}
						});
						clearUserInfo();
						Toast.makeText(LoginActivity1.this, "登录失败: " + message, Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
	}

	/**
	 * 保存配置文件到perferences
	 */
	private void saveUserLoginInfoPerfence() {
		// Writes the profile of the user just logged in. SharedPreferences can't hold arrays, so
		// the int and double arrays are stored as string sets.
		SharedPreferences.Editor editor = userInfoPrefs.edit();
		// user basic info
		editor.putString("id", user.getId());
		editor.putString("account", user.getAccount());
		editor.putString("password", user.getPassword());
		editor.putString("mobile", user.getMobile());
		editor.putString("city", user.getCity());
		editor.putString("district", user.getDistrict());
		editor.putString("hotarea", user.getHotArea());
		editor.putString("realname", user.getRealName());
		editor.putString("sex", user.getSex());
		editor.putString("birthday", user.getBirthday());
		editor.putString("email", user.getEmail());
		editor.putString("smallpath", user.getSmallPath());
		editor.putString("mediumpath", user.getMediumPath());
		editor.putString("bigpath", user.getBigPath());

		// user other info
		editor.putInt("validityphotostatus", user.getValidityPhotoStatus());
		editor.putInt("grade", user.getGrade());
		editor.putString("companyname", user.getCompanyName());
		editor.putString("shopname", user.getShopName());
		editor.putBoolean("approvestatus", user.isApproveStatus());
		editor.putInt("totalmoney", user.getTotalMoney());
		editor.putInt("totalpoints", user.getTotalPoints());
		Set<String> buis = new HashSet<String>();// SharedPreferences不能存int[]，因此转为Set<String>
		for (int bu : user.getCareBusiness()) {
			buis.add(String.valueOf(bu));
		}
		editor.putStringSet("carebusiness", buis);

		// As a set, the stored coordinates keep no order, and equal values collapse into one. A
		// null or empty array stores an empty set.
		Set<String> geos = new HashSet<String>();// SharedPreferences不能存double[]，因此转为Set<String>
		if (user.getAppGeo() != null && user.getAppGeo().length > 0) {
			for (double geo : user.getAppGeo()) {
				geos.add(String.valueOf(geo));
			}
		}
		editor.putStringSet("appgeo", geos);

		editor.putBoolean("huanxin", user.isHuanxin());

		editor.commit();
	}

	/**
	 * 清除perferencs中所有数据
	 */
	private void clearUserInfo() {
		// A null value passed to putString or putStringSet removes the key. The int fields are set
		// to -1 and the booleans to false, so readers can see that no profile is present.
		SharedPreferences.Editor editor = userInfoPrefs.edit();
		// user basic info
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

		// user other info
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

		editor.commit();
	}

	/**
	 * 批量获取userInfo(尤其获取头像信息)
	 * 
	 * @param jsonUserNames
	 */
	private void requestUserInfo(String jsonUserNames) {
		// Blocking call made from a background task. Afterwards users holds whatever the engine
		// returned for the JSON list of ids.
		UserEngineImpl userEngineImpl = new UserEngineImpl();
		Map<String, String> requestDataMap = new HashMap<String, String>();
		requestDataMap.put("userIds", jsonUserNames);
		userEngineImpl.match(requestDataMap, LoginActivity1.this);
		users = userEngineImpl.getUsers();
	}

	/**
	 * 处理获得服务端接口响应信息
	 */
	private void responseGardalioLogin() {
		// A nonzero errorCode means the server rejected the login, and errorMessage supplies the
		// toast text. Zero means user was filled in.
		if (errorCode != 0) {
			// 服务端登录失败
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					pd.dismiss();
					Toast.makeText(LoginActivity1.this, "登录失败!提示:" + errorMessage, Toast.LENGTH_SHORT).show();
				}
			});
		} else {
			gardalioLoginFlag = true;// 标志服务端登录成功
			// Read before the avatar task starts, so the choice between chat login and chat
			// registration is not affected by that task.
			final boolean isHuanxin = user.isHuanxin();

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					pd.setMessage("正在获取通讯相关信息...");
				}
			});
			
			// The avatar download runs in its own task, and the login does not wait for it.
			new MyHttpTask<Object>(this) {
				@Override
				protected Object doInBackground(Object... objs) {
					String bigPath = user.getBigPath();
					String userId = user.getId();
					
					if (!StringUtils.isEmpty(bigPath)) {
						//根据用户id获取对应的头像图片的存放路径
						File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/yofangmobile/picture/myhead/" + userId);
						if(!file.exists()){
							file.mkdirs();
						}

						//请求头像图片
						ConnectionUtil.getBitmapByUrl(bigPath, Environment.getExternalStorageDirectory().getAbsolutePath() + "/yofangmobile/picture/myhead/" + userId + "/" + "Img_myheadpic.jpg");
					}
					return null;
				}

				@Override
				protected void onPostExecute(Object result) {
					Log.i(TAG, "本地端与服务器端头像同步完成");
				}
			}.executeProxy();

			// 聊天服务器登录
			if (isHuanxin) {

				// The chat account uses the server user id and password as its credentials.
				ChatLoginEngine(user.getId(), user.getPassword());// 聊天登录

			} else {// 先注册环信帐号，再登录聊天服务器

				// Creates the chat account in the background and returns a marker string that
				// onPostExecute turns into either a retry-free stop or a chat login.
				new MyHttpTask<Object>(LoginActivity1.this) {

					@Override
					protected Object doInBackground(Object... objs) {
						final String usernameHx = user.getId();
						final String passwordHx = user.getPassword();
						String registResult = "regist_fail";
						try {
							EMChatManager.getInstance().createAccountOnServer(usernameHx, passwordHx);
							registResult = "regist_success";
						} catch (final EaseMobException e) {
							// 环信注册失败，测提示消息
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Picks the toast by substrings of the exception message:
									// network error, existing user, or any other message.
									if (e != null && e.getMessage() != null) {
										String errorMsg = e.getMessage();
										if (errorMsg.indexOf("EMNetworkUnconnectedException") != -1) {
											Toast.makeText(getApplicationContext(), "网络异常，请检查网络！", Toast.LENGTH_SHORT).show();
										} else if (errorMsg.indexOf("conflict") != -1) {
											Toast.makeText(getApplicationContext(), "用户已存在！", Toast.LENGTH_SHORT).show();
										} else {
											Toast.makeText(getApplicationContext(), "注册失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
										}
									} else {
										Toast.makeText(getApplicationContext(), "注册失败: 未知异常", Toast.LENGTH_SHORT).show();
									}
								}
							});
							// 用户已存在时视为注册成功
							if (e.getMessage() != null && e.getMessage().indexOf("conflict") != -1) {
								// An existing chat account is treated as a successful
								// registration, so the login goes on to ChatLoginEngine instead of
								// stopping.
								registResult = "regist_success";
							}
						}

						return registResult;
					}

					@Override
					protected void onPostExecute(Object result) {
						// 处理环信注册结果
						if ("regist_fail".equals((String) result)) {

							// A failed registration closes the dialog and clears the flags. The
							// earlier registration toast is the only message shown.
							runOnUiThread(new Runnable() {
								public void run() {
									pd.dismiss();
								}
							});
							resetFlag();//重置标志位

						} else if ("regist_success".equals((String) result)) {
							// 提交现网服务器，设置huanxin=true
							new MyHttpTask<Object>(LoginActivity1.this) {
								@Override
								protected Object doInBackground(Object... objs) {
									// Reports to the server that the chat account now exists, and
									// records the answer in user.setHuanxin, which is later saved
									// to preferences.
									UserEngineImpl userEngineImpl = new UserEngineImpl();
									Map<String, String> requestDataMap = new HashMap<String, String>();
									requestDataMap.put("userId", user.getId());
									requestDataMap.put("huanxin", "true");
									userEngineImpl.postBaseInfo(requestDataMap, LoginActivity1.this);
									int code = userEngineImpl.getErrorCode();
									if (code == 0) {
										System.out.println("huanxinCode true== " + code);
										user.setHuanxin(true);// 记录本次提交结果
									} else {

										System.out.println("huanxinCode false== " + code);
										user.setHuanxin(false);// 记录本次提交结果
									}
									return null;
								}
							}.executeProxy();

							// 成功注册环信后，登录环信
							ChatLoginEngine(user.getId(), user.getPassword());
						}
					}

				}.executeProxy();

			}

		}
	}
	
	/**
	 * 重置标志位：有房服务器登录标志、聊天服务器登录标志、获取聊天好友和群组信息标志
	 */
	private void resetFlag(){
		// Brings the login back to its starting state, so a later attempt must pass every stage
		// again.
		gardalioLoginFlag = false;
		huanxinLoginFlag = false;
		updateFriendInfoFlag = false;
	}

	/**
	 * 在后台线程中从服务器获取群组列表
	 */
	private void loadGroupsFromServer() {
		// Runs on a plain thread with no callback. Errors are only printed and do not affect the
		// login flags.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					EMGroupManager.getInstance().getGroupsFromServer();
				} catch (EaseMobException e1) {
					e1.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 有房服务登入引擎
	 * 
	 * @param username
	 * @param password
	 */
	private void requestGardalioLogin(String username, String password) {
		// Sends the typed username and password. Its three results are copied into fields because
		// responseGardalioLogin runs later on another call.
		LoginEngineImpl lei = new LoginEngineImpl();
		Map<String, String> requestDataMap = new HashMap<String, String>();
		requestDataMap.put("userName", username);
		requestDataMap.put("password", password);
		lei.postLogin(requestDataMap, LoginActivity1.this);

		errorCode = lei.getErrorCode();
		errorMessage = lei.getErrorMessage();
		user = lei.getUser();
	}

	private void initView() {
		usernameEt = (EditText) findViewById(R.id.yf_username_et);
		// Account input is limited to 20 characters and password input to 12.
		usernameEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });

		passwordEt = (EditText) findViewById(R.id.yf_password_et);
		passwordEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(12) });
		showPasswordIv = (ImageView) findViewById(R.id.yf_showpassword_iv);
		confirmBtn = (Button) findViewById(R.id.yf_confirm_btn);

		// isShowPwd is still false when initView runs, so the masked-password type is applied at
		// start.
		if (isShowPwd)
			changePasswordInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		else
			changePasswordInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		registBtn = (Button) findViewById(R.id.yf_login_registe_btn);
	}

	/*
	 * 更改密码编辑框中密码的输入类型
	 */
	private void changePasswordInputType(int inputType) {
		passwordEt.setInputType(inputType);
		Editable etable = passwordEt.getText();
		// Puts the cursor back at the end of the text after the input type changes, so further
		// typing appends to the password.
		Selection.setSelection(etable, etable.length());
	}


	/**
	 * 设置hearder属性，方便通讯中对联系人按header分类显示，以及通过右侧ABCD...字母栏快速定位联系人
	 * 
	 * @param username
	 * @param friendInfo
	 */
	@SuppressLint("DefaultLocale")
	protected void setUserHearder(String username, FriendInfo friendInfo) {
		// The nick takes priority over the username. For example, nick "8 Room" gives header "#"
		// because its first character is a digit.
		String headerName = null;
		if (!TextUtils.isEmpty(friendInfo.getNick())) {
			headerName = friendInfo.getNick();
		} else {
			headerName = friendInfo.getUsername();
		}
		// Only the new-friends entry is special-cased here and gets an empty header.
		if (username.equals("item_new_friends")) {
			friendInfo.setHeader("");
		} else if (Character.isDigit(headerName.charAt(0))) {
			friendInfo.setHeader("#");
		} else {
			// Converts the first character to pinyin and keeps the upper-cased first letter of its
			// target. A name starting with a Latin letter keeps that letter.
			friendInfo.setHeader(HanziToPinyin.getInstance().get(headerName.substring(0, 1)).get(0).target.substring(0, 1).toUpperCase());
			char header = friendInfo.getHeader().toLowerCase().charAt(0);
			// Any first letter outside a–z after lowercasing, such as punctuation, falls back to
			// "#".
			if (header < 'a' || header > 'z') {
				friendInfo.setHeader("#");
			}
		}
	}

	/**
	 * Click handler for a view in the layout. It closes the screen the same way a completed login
	 * does.
	 */
	public void back(View view) {
		finish();
	}

	@Override
	public void finish() {
		// Removes this activity from the app's activity list before finishing, to undo the
		// addActivity call in onCreate.
		MainApplication.getInstance().removeActivity(LoginActivity1.this);
		super.finish();
	}
}
