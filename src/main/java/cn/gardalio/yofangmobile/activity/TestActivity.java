/*
 * Developer test screen whose 26 buttons all send clicks to one onClick switch. Each case opens
 * another activity, runs a request through MyHttpTask, sends a chat message or joins a group
 * through EMChatManager or EMGroupManager, seeds local data, or logs out. onResume enables exactly
 * one of the login button (test_btn6) and the logout button (test_btn3) according to
 * GlobalParameters.IS_LOGIN. The logout case sets the same state, stops the background update
 * service if needed and clears the user entries in the "yf_userinfo_preferences" file. onCreate
 * must open those preferences and bind every button before any click arrives.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cn.gardalio.yofangmobile.GlobalParameters;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.db.dao.BlackListDao;
import cn.gardalio.yofangmobile.db.dao.CityHotareaDao;
import cn.gardalio.yofangmobile.domain.UserInfo;
import cn.gardalio.yofangmobile.engine.LoginEngineImpl;
import cn.gardalio.yofangmobile.engine.UserEngineImpl;
import cn.gardalio.yofangmobile.net.TestHttpClientUtil;
import cn.gardalio.yofangmobile.service.UpdateInBackgroundService;
import cn.gardalio.yofangmobile.utils.CommonUtils;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.utils.PromptManager;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * @ClassName: TestActivity 
 * @Description: 测试页面
 */
public class TestActivity extends Activity implements View.OnClickListener{
	/**
	 * Expands to "[TestActivity]" and prefixes the chat-send callback logs.
	 */
	private static final String TAG = "[" + TestActivity.class.getSimpleName() + "]";

	/**
	 * Opened in onCreate in private mode. clearUserInfo and updateUserInfo both write through this
	 * handle, so it must be set before any click handler runs.
	 */
	private SharedPreferences userInfoPrefs;//用户信息存储
	/**
	 * Assigned only in updateUserInfo, which builds it from literal values and then persists it.
	 */
	private UserInfo userInfo;//用户信息

	/*
	 * 测试Layout控件定义
	 */
	private Button testBtn1;
	private Button testBtn2;
	private Button testBtn3;
	private Button testBtn4;
	private Button testBtn5;
	private Button testBtn6;
	private Button testBtn7;
	private Button testBtn8;
	private Button testBtn9;
	private Button testBtn10;
	private Button testBtn11;
	private Button testBtn12;
	private Button testBtn13;
	private Button testBtn14;
	private Button testBtn15;
	private Button testBtn16;
	private Button testBtn17;
	private Button testBtn18;
	private Button testBtn19;
	private Button testBtn20;
	private Button testBtn21;
	private Button testBtn22;
	private Button testBtn23;
	private Button testBtn24;
	private Button testBtn25;
	private Button testBtn26;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_fragment);
		MainApplication.getInstance().addActivity(this);
	    // Opened before initView and setListener, so the prefs are ready before any click can
	    // reach clearUserInfo.
	    userInfoPrefs = getSharedPreferences("yf_userinfo_preferences", Context.MODE_PRIVATE);

		initData();
		initView();
		setListener();
	}
	
	/**
	 * Each line dereferences a field that initView assigned. If the layout lacked one of these
	 * ids, findViewById would return null and this would throw.
	 */
	private void setListener() {
		this.testBtn1.setOnClickListener(this);
		this.testBtn2.setOnClickListener(this);
		this.testBtn3.setOnClickListener(this);
		this.testBtn4.setOnClickListener(this);
		this.testBtn5.setOnClickListener(this);
		this.testBtn6.setOnClickListener(this);
		this.testBtn7.setOnClickListener(this);
		this.testBtn8.setOnClickListener(this);
		this.testBtn9.setOnClickListener(this);
		this.testBtn10.setOnClickListener(this);
		this.testBtn11.setOnClickListener(this);
		this.testBtn12.setOnClickListener(this);
		this.testBtn13.setOnClickListener(this);
		this.testBtn14.setOnClickListener(this);
		this.testBtn15.setOnClickListener(this);
		this.testBtn16.setOnClickListener(this);
		this.testBtn17.setOnClickListener(this);
		this.testBtn18.setOnClickListener(this);
		this.testBtn19.setOnClickListener(this);
		this.testBtn20.setOnClickListener(this);
		this.testBtn21.setOnClickListener(this);
		this.testBtn22.setOnClickListener(this);
		this.testBtn23.setOnClickListener(this);
		this.testBtn24.setOnClickListener(this);
		this.testBtn25.setOnClickListener(this);
		this.testBtn26.setOnClickListener(this);
	}

	private void initView() {
		this.testBtn1 = (Button) findViewById(R.id.test_btn1);
		this.testBtn2 = (Button) findViewById(R.id.test_btn2);
		this.testBtn3 = (Button) findViewById(R.id.test_btn3);
		this.testBtn4 = (Button) findViewById(R.id.test_btn4);
		this.testBtn5 = (Button) findViewById(R.id.test_btn5);
		this.testBtn6 = (Button) findViewById(R.id.test_btn6);
		this.testBtn7 = (Button) findViewById(R.id.test_btn7);
		this.testBtn8 = (Button) findViewById(R.id.test_btn8);
		this.testBtn9 = (Button) findViewById(R.id.test_btn9);
		this.testBtn10 = (Button) findViewById(R.id.test_btn10);
		this.testBtn11 = (Button) findViewById(R.id.test_btn11);
		this.testBtn12 = (Button) findViewById(R.id.test_btn12);
		this.testBtn13 = (Button) findViewById(R.id.test_btn13);
		this.testBtn14 = (Button) findViewById(R.id.test_btn14);
		this.testBtn15 = (Button) findViewById(R.id.test_btn15);
		this.testBtn16 = (Button) findViewById(R.id.test_btn16);
		this.testBtn17 = (Button) findViewById(R.id.test_btn17);
		this.testBtn18 = (Button) findViewById(R.id.test_btn18);
		this.testBtn19 = (Button) findViewById(R.id.test_btn19);
		this.testBtn20 = (Button) findViewById(R.id.test_btn20);
		this.testBtn21 = (Button) findViewById(R.id.test_btn21);
		this.testBtn22 = (Button) findViewById(R.id.test_btn22);
		this.testBtn23 = (Button) findViewById(R.id.test_btn23);
		this.testBtn24 = (Button) findViewById(R.id.test_btn24);
		this.testBtn25 = (Button) findViewById(R.id.test_btn25);
		this.testBtn26 = (Button) findViewById(R.id.test_btn26);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Re-read on every resume, so returning from LoginActivity updates the buttons: logged in
		// enables logout (btn3) and disables login (btn6), and logged out does the reverse.
		if (GlobalParameters.IS_LOGIN) {
			this.testBtn6.setEnabled(false);
			this.testBtn3.setEnabled(true);
		} else {
			this.testBtn6.setEnabled(true);
			this.testBtn3.setEnabled(false);
		}
	}
	
	private void initData() {
	}

	@Override
	public void onClick(View v) {
		// Ids that have no case here, such as test_btn2, test_btn4 and test_btn22, fall through to
		// default and do nothing.
		switch (v.getId()) {
		case R.id.test_btn1:
			Intent projectSubscriptionSettingIntent = new Intent(this, ProjectSubscriptionSettingActivity.class);
			startActivity(projectSubscriptionSettingIntent);
			break;
		case R.id.test_btn3: // 退出登录
			// After logout the buttons are left in the same state as onResume's logged-out branch,
			// then the update service and the stored user entries are cleared.
			MainApplication.getInstance().logout(0, null);

			this.testBtn6.setEnabled(true);
			this.testBtn3.setEnabled(false);;
			// Stops the service only if GlobalParameters.IS_LOGIN is already false at this point,
			// because closeUpdateInBackground checks that flag first.
			this.closeUpdateInBackground();
			clearUserInfo();// 清除用户信息

			Toast.makeText(this, "已经退出登录", Toast.LENGTH_SHORT).show();
			break;
		case R.id.test_btn5:// 查询城市2下的区域
			// Opens sqlite-init.db from the app's files directory read-only and without localized
			// collators, then queries districts for city id "2".
			String[] diss = CityHotareaDao.queryDistrictByCityId(SQLiteDatabase.openDatabase(this.getFilesDir()+"/sqlite-init.db", null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS), "2");
			String dis = "";
			// Each name is followed by a comma. For example, {"A","B"} becomes "A,B,", and an
			// empty array leaves an empty string in the dialog.
			for (String string : diss) {
				dis += string + ",";
			}
			PromptManager.showErrorDialog(this, dis, false);
			break;
		case R.id.test_btn6:// 跳转到登录页面
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			break;
		case R.id.test_btn7:// 跳转到注册页面
			Intent register = new Intent(this, RegisteActivity.class);
			startActivity(register);
			break;
		case R.id.test_btn8:
			new MyHttpTask<Object>(this) {
				@Override
				protected Object doInBackground(Object... objs) {
					String sendURL = null;
					// The result is cast to String and printed to standard output. The task
					// returns null, so nothing else uses the response.
					String jsonStr = (String) TestHttpClientUtil.post(sendURL);
					System.out.println(jsonStr);
					
					return null;
				}
			 }.executeProxy();
			break;
		case R.id.test_btn9:// 环信发送陌生人消息
			// Builds a one-to-one text message: createSendMessage with type TXT, chat type Chat,
			// one text body, and the receiver id set through setReceipt. sendMessage then reports
			// through the callback below.
			System.out.println("test send message btn clicked!!");
			//创建一个文本消息
		    EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		    //设置消息的聊天类型
		    message.setChatType(EMMessage.ChatType.Chat);
		    TextMessageBody txtBody = new TextMessageBody("非好友android_test04发送的消息");
		    //添加 消息内容
		    message.addBody(txtBody);
		    //设置消息的接受者，userId
		    message.setReceipt("54058484e4b04bd61a0594c8");
		    //把消息加入到这个对话里并且发送出去
		    EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
				// All three callbacks only log under TAG and never touch the UI.
				@Override
				public void onSuccess() {
					Log.d(TAG, "陌生人消息发送成功!");
				}

				@Override
				public void onError(int code, String error) {
					Log.d(TAG, "陌生人消息发送失败!");
				}

				@Override
				public void onProgress(int progress, String status) {
					Log.d(TAG, "陌生人消息发送中...");
				}
		    });
			break;
		case R.id.test_btn10:
			
			new MyHttpTask<Object>(this) {
				@Override
				protected Object doInBackground(Object... objs) {	
					// Sends a fixed user name and password through LoginEngineImpl.postLogin,
					// passing this activity as context. It then prints the error code and message
					// that the engine holds after the call. The getUser result is not kept.
					HashMap<String, String> requestDataMap = new HashMap<String, String>();
					requestDataMap.put("userName", "test_user");
					requestDataMap.put("password", "PASSWORD_PLACEHOLDER");
					LoginEngineImpl loginEngineImpl = new LoginEngineImpl();
					loginEngineImpl.postLogin(requestDataMap,TestActivity.this);
					System.out.println("ErrorCode() ==== " + loginEngineImpl.getErrorCode());
					System.out.println("ErrorMessage() ==== "+ loginEngineImpl.getErrorMessage());
					loginEngineImpl.getUser();
					return null;
				}
			 }.executeProxy();
			break;
		case R.id.test_btn11:// 上传图片
			Intent picUploadListIntent = new Intent(this, TestPicUploadActivity.class);
			startActivity(picUploadListIntent);
			break;
		case R.id.test_btn12:// 底部上弹框选择
			Intent shareBottoms = new Intent(this, ShareBottomActivity.class);
			startActivity(shareBottoms);
			break;
		case R.id.test_btn13:
			Intent testListDeleteIntent = new Intent(this, TestListDeleteActivity.class);
			startActivity(testListDeleteIntent);
			break;
		case R.id.test_btn14:
			new MyHttpTask<Object>(this) {
				@Override
				protected Object doInBackground(Object... objs) {
					UserEngineImpl userEngineImpl = new UserEngineImpl();
					Map<String,String> requestDataMap = new HashMap<String,String>();
					// The userId entry takes its value from MainApplication's getUserName, not
					// from the stored preferences.
					requestDataMap.put("userId",  MainApplication.getInstance().getUserName());
					userEngineImpl.subSettingSearchInfo(requestDataMap, TestActivity.this);
					return null;
				}
			}.executeProxy();
			
			break;
		case R.id.test_btn15:// 黑名单数据创建
			BlackListDao blackListDao = new BlackListDao(this);
			// Builds 30 eleven-digit numbers. For i < 10 a single digit follows a ten-character
			// prefix, so i=3 gives "13900000003". From 10 up the prefix is one digit shorter, so
			// i=12 gives "13900000012". This covers 13900000000 to 13900000029.
			for (int i = 0; i < 30; i++) {
				if (i < 10) {
					blackListDao.saveBlackListInfo("1390000000"+i);
				} else {
					blackListDao.saveBlackListInfo("139000000"+i);
				}
			}
			break;
		case R.id.test_btn16:// 推号
			Intent pushIntent = new Intent(TestActivity.this, GroupsPushTalkActivity.class);
			// GroupsPushTalkActivity is started with empty strings for sendUserId, groupId and
			// xiaoqu.
			pushIntent.putExtra("sendUserId", "");
			pushIntent.putExtra("groupId", "");
			pushIntent.putExtra("xiaoqu", "");
			startActivity(pushIntent);
			break;
		case R.id.test_btn17:// 照片多选页面
			Intent cooperationImageUploadIntent = new Intent(this, CooperationImageUploadActivity.class);
			startActivity(cooperationImageUploadIntent);
			break;
		case R.id.test_btn18:
			Intent myAppointmentListIntent = new Intent(this, MyAppointmentListActivity.class);
			startActivity(myAppointmentListIntent);
			break;
		case R.id.test_btn19:
			Intent appointmentEditIntent = new Intent(this, AppointmentEditActivity.class);
			startActivity(appointmentEditIntent);
			break;
		case R.id.test_btn20:
			Intent projectElectronicListIntent = new Intent(this, ProjectElectronicActivity.class);
			startActivity(projectElectronicListIntent);
			break;
		case R.id.test_btn21:// 电销开盘
			Intent electronicOpenSellIntent = new Intent(this, ProjectElectronicSellStateActivity.class);
			startActivity(electronicOpenSellIntent);
			break;
		case R.id.test_btn23:// 从属公司
			// Reuses the intent variable declared in the test_btn6 case. The whole switch body is
			// one scope, so later cases assign to it instead of declaring it again.
			intent = new Intent(this, SubsidiaryUnitActivity.class);
			startActivity(intent);
			break;
		case R.id.test_btn24:// 调webview
			String detailUrl = "http://m.estate.example/server/html/project/detail?projectId=538eb7e90cf25dda25c0b6e3";
			intent = new Intent(this, MyWebViewActivity.class); 
			intent.putExtra("detailUrl", detailUrl);
			startActivity(intent);
			break;
		case R.id.test_btn25:// 文件选取
			Intent selectFileIntent = new Intent(Intent.ACTION_GET_CONTENT);   
			selectFileIntent.setType("*/*");//设置类型，我这里是任意类型，任意后缀的可以这样写。   
			selectFileIntent.addCategory(Intent.CATEGORY_OPENABLE);   
	        try {   
	            startActivityForResult(Intent.createChooser(selectFileIntent, "请选择一个要上传的文件"), 1);   
	        } catch (ActivityNotFoundException ex) {   
	            Toast.makeText(this, "请安装文件管理器", Toast.LENGTH_SHORT).show();   
	        }
			break;
		case R.id.test_btn26:// 加入群聊
			 // joinGroup is called on a new thread. Both outcomes are posted back through
			 // runOnUiThread, because the toasts must be shown on the main thread. The exception
			 // is declared final so that the inner Runnable can capture it.
			 new Thread(new Runnable() {
				    public void run() {
				        try {
				        	EMGroupManager.getInstance().joinGroup("1422262976511969");// 需异步处理   
				            runOnUiThread(new Runnable() {
				                public void run() {
				                    PromptManager.showToast(TestActivity.this, "加入群聊成功") ;
				                }
				            });
				        } catch (final EaseMobException e) {
				            runOnUiThread(new Runnable() {
				                public void run() {
				                    PromptManager.showToast(TestActivity.this, "加入群聊失败：" + e.getMessage()) ;
				                }
				            });
				        }
				    }
				}).start();
			break;
		default:
			break;
		}
	}


	/**
	 * 清除用户信息
	 */
	private void clearUserInfo() {
		// On Android, putString or putStringSet with null removes the key. The int entries become
		// -1 and the booleans become false, so readers see -1 and false rather than missing
		// values.
		SharedPreferences.Editor editor = this.userInfoPrefs.edit();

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
		editor.putInt("authStatus", -1);
		
		// commit writes synchronously on the calling thread, here the UI thread.
		editor.commit();
	}

	/**
	 * 更新用户信息
	 */
	private void updateUserInfo() {
		// Builds a fixed UserInfo from literal values and writes its fields to the same keys that
		// clearUserInfo resets.
		userInfo = new UserInfo("119","test_username","test_password","13800000000","北京" ,
				"朝阳区","朝阳","鬼影归来","男","1987/7/16","tester@mail.example","真特么累!!!!","url:headpic1","url:headpic2","url:headpic3",
				1,99,"示例公司","android开发",true,10000,9999,new int[]{1,2,3,4,6},new double[]{12.123132,21.543215},0L);

		SharedPreferences.Editor editor = this.userInfoPrefs.edit();
		editor.putString("id", userInfo.getId());
		editor.putString("account", userInfo.getAccount());
		editor.putString("password", userInfo.getPassword());
		editor.putString("mobile", userInfo.getMobile());
		editor.putString("city", userInfo.getCity());
		editor.putString("district", userInfo.getDistrict());
		editor.putString("hotarea", userInfo.getHotArea());
		editor.putString("realname", userInfo.getRealName());
		editor.putString("sex", userInfo.getSex());
		editor.putString("birthday", userInfo.getBirthday());
		editor.putString("email", userInfo.getEmail());
		editor.putString("presentation", userInfo.getPresentation());
		editor.putString("smallpath", userInfo.getSmallPath());
		editor.putString("mediumpath", userInfo.getMediumPath());
		editor.putString("bigpath", userInfo.getBigPath());
		editor.putInt("validityphotostatus", userInfo.getValidityPhotoStatus());
		editor.putInt("grade", userInfo.getGrade());
		editor.putString("companyname", userInfo.getCompanyName());
		editor.putString("shopname", userInfo.getShopName());
		editor.putBoolean("approvestatus", userInfo.isApproveStatus());
		editor.putInt("totalmoney", userInfo.getTotalMoney());
		editor.putInt("totalpoints", userInfo.getTotalPoints());
		
		// SharedPreferences holds only string sets, not int arrays, so each value is converted to
		// a string. For example, {1,2,3,4,6} becomes {"1","2","3","4","6"}. Duplicates collapse
		// and the order is not kept.
		Set<String> careBusinesses = new HashSet<String>();
		for (int business : userInfo.getCareBusiness()) {
			careBusinesses.add(String.valueOf(business));
		}
		editor.putStringSet("carebusiness", careBusinesses);

		Set<String> appGeos = new HashSet<String>();
		// The two doubles become {"12.123132","21.543215"}. Because a HashSet has no order, the
		// position of each coordinate is not kept.
		for (double geo : userInfo.getAppGeo()) {
			appGeos.add(String.valueOf(geo));
		}
		editor.putStringSet("appgeo", appGeos);
		
		// 版本控制所需的时间戳
		if (userInfo.getTimestamp() == 0L) {
			editor.putLong("timestamp", System.currentTimeMillis());
		} else {
			editor.putLong("timestamp", userInfo.getTimestamp());
		}
		// 提交数据到文件中
		editor.commit();
	}

	/**
	 * 关闭后台循环更新数据任务
	 */
	private void closeUpdateInBackground() {
		// Matches the service by its fully qualified class name, so this string must follow
		// UpdateInBackgroundService if it is renamed or moved. The service is stopped only when
		// the user is logged out and it is running.
		if (!GlobalParameters.IS_LOGIN && CommonUtils.isServiceRunning(TestActivity.this, "cn.gardalio.yofangmobile.service.UpdateInBackgroundService")) {
			System.out.println("后台循环更新service关闭");
			Intent intent = new Intent(TestActivity.this, UpdateInBackgroundService.class);
			stopService(intent);
		}
	}
	
	/**
	 * 释放最终锁
	 */
	public void releaseWakeLock() {
		// Reads the lock through the static MainActivity.instance. It releases and clears the lock
		// only when one is held, so a second call does nothing.
		if (MainActivity.instance.getWakeLock() != null) {
			MainActivity.instance.getWakeLock().release();
			MainActivity.instance.clearWakeLock();
		}
	}

	@Override
	public void finish() {
		// Removes this activity from MainApplication's registration before the platform finishes
		// it.
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}
	
}
