/*
 * Hosts four tab fragments (home, work, friends, me) in one container, switching between them by
 * hiding and showing, and flags tabs that have new messages. It installs the chat SDK's global
 * contact listener. That listener records invites and agreements, fetches server data for added
 * contacts and drops deleted ones, keeping the in-memory contact list and the FriendInfoDao
 * database in step and refreshing the friends tab. A partial wake lock is held from create until
 * destroy.
 */
package cn.gardalio.yofangmobile.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.gardalio.server.model.User;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.activity.fragment.BaseTabFragment;
import cn.gardalio.yofangmobile.activity.fragment.FriendsTabFragment;
import cn.gardalio.yofangmobile.activity.fragment.HomeTabFragment;
import cn.gardalio.yofangmobile.activity.fragment.MeTabFragment;
import cn.gardalio.yofangmobile.activity.fragment.WorkTabFragment;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.db.dao.FriendInfoDao;
import cn.gardalio.yofangmobile.db.dao.InviteMessgeDao;
import cn.gardalio.yofangmobile.domain.FriendInfo;
import cn.gardalio.yofangmobile.domain.InviteMessage;
import cn.gardalio.yofangmobile.engine.UserEngineImpl;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.utils.PromptManager;
import cn.gardalio.yofangmobile.widget.SelectMorePopupWindow;

import com.alibaba.fastjson.JSON;
import com.easemob.chat.EMContactListener;
import com.easemob.chat.EMContactManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主界面:首页、工作、微聊、我四个选项卡
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

	private static final String TAG = "MainActivity";
	public static MainActivity instance;
	public HomeTabFragment homeTab;
	/**
	 * The tabs, tabBtns and newFlagIvs arrays share indexes 0 to 3. Each fragment's getIndex must
	 * equal its position in tabs, because switchFragment indexes the other two arrays with it.
	 */
	private BaseTabFragment[] tabs;
	private RelativeLayout[] tabBtns;
	private ImageView[] newFlagIvs; // 选项卡上的新消息标志
	private ImageView moreIv;
	/**
	 * Starts at 0, which matches the home tab that onCreate adds and selects.
	 */
	private int currentTab; // 当前的fragment
	private PowerManager.WakeLock wakeLock;
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_main_activity);
		MainApplication.getInstance().addActivity(this);
		instance = this;

		initView();
		// Only the home tab is added here; switchFragment adds each other tab the first time it is
		// shown.
		getSupportFragmentManager().beginTransaction().add(R.id.yf_main_fragment_container, homeTab).commit();
		tabBtns[0].setSelected(true);

		// 好友申请和好友同意存入新的朋友消息表,"新的朋友"未读数加一
		EMContactManager.getInstance().setContactListener(new EMContactListener() {
			public void onContactInvited(String username, String reason) {
				saveInviteMessage(username, reason, InviteMessage.InviteMesageStatus.BEINVITEED);
			}

			public void onContactAgreed(String username) {
				saveInviteMessage(username, null, InviteMessage.InviteMesageStatus.BEAGREED);
			}

			private void saveInviteMessage(String username, String reason, InviteMessage.InviteMesageStatus status) {
				InviteMessage msg = new InviteMessage();
				msg.setFrom(username);
				msg.setReason(reason);
				msg.setStatus(status);
				new InviteMessgeDao(MainActivity.this).saveMessage(msg);
				// Requires an "item_new_friends" entry in the contact list; its unread count goes
				// up by one for each invite or agreement.
				FriendInfo newFriends = MainApplication.getInstance().getContactList().get("item_new_friends");
				newFriends.setUnreadMsgCount(newFriends.getUnreadMsgCount() + 1);
				runOnUiThread(new Runnable() {
					public void run() {
						// Index 2 is the friends tab; its flag appears only when that tab is not
						// the current one.
						updateNewMessageFlag(2);
					}
				});
			}

			// 新好友按服务器的用户信息存入内存和db,刷新好友列表
			public void onContactAdded(final List<String> usernames) {
				new MyHttpTask<Object>(MainActivity.this) {
					private List<User> users;

					@Override
					protected Object doInBackground(Object... objs) {
						UserEngineImpl userEngine = new UserEngineImpl();
						Map<String, String> requestDataMap = new HashMap<String, String>();
						// The added usernames go to the server as one JSON array under "userIds";
						// the loop below tolerates a null users list.
						requestDataMap.put("userIds", JSON.toJSONString(usernames));
						userEngine.match(requestDataMap, MainActivity.this);
						users = userEngine.getUsers();
						return null;
					}

					@Override
					protected void onPostExecute(Object result) {
						// 按用户id整理服务器返回的用户信息,取不到时同登录一样只存用户名
						Map<String, User> usersMap = new HashMap<String, User>();
						// Server users are indexed by id. For example, with usernames [a, b] and
						// only a returned, b still gets a FriendInfo that holds just its username.
						for (int i = 0; users != null && i < users.size(); i++) {
							usersMap.put(users.get(i).getId(), users.get(i));
						}
						FriendInfoDao dao = new FriendInfoDao(MainActivity.this);
						for (String username : usernames) {
							FriendInfo friend = new FriendInfo();
							User user = usersMap.get(username);
							if (user != null) {
								friend.setHeadPic(user.getMediumPath());
								friend.setBigHeadPic(user.getBigPath());
								friend.setSmallHeadPic(user.getSmallPath());
								friend.setSourceHeadPic(user.getSourcePath());
								friend.setNick(user.getRealName());
							}
							friend.setUsername(username);
							LoginActivity.setUserHearder(username, friend);
							MainApplication.getInstance().getContactList().put(username, friend);
							dao.saveContact(friend);
						}
						((FriendsTabFragment) tabs[2]).refresh();
					}
				}.executeProxy();
			}

			// 被删除的好友移出内存和db,刷新好友列表
			public void onContactDeleted(List<String> usernames) {
				FriendInfoDao dao = new FriendInfoDao(MainActivity.this);
				for (String username : usernames) {
					dao.deleteContact(username);
					MainApplication.getInstance().getContactList().remove(username);
				}
				runOnUiThread(new Runnable() {
					public void run() {
						((FriendsTabFragment) tabs[2]).refresh();
					}
				});
			}
		});

		// 保持CPU运行,退出时释放
		wakeLock = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
		// The lock is held until releaseWakeLock, which onDestroy calls.
		wakeLock.acquire();
	}

	private void initView() {
		homeTab = new HomeTabFragment(0, this);
		tabs = new BaseTabFragment[] { homeTab, new WorkTabFragment(1, this), new FriendsTabFragment(2, this),
				new MeTabFragment(3, this) };
		tabBtns = new RelativeLayout[] { (RelativeLayout) findViewById(R.id.yf_navigation_home_rl),
				(RelativeLayout) findViewById(R.id.yf_navigation_work_rl),
				(RelativeLayout) findViewById(R.id.yf_navigation_friends_rl),
				(RelativeLayout) findViewById(R.id.yf_navigation_me_rl) };
		newFlagIvs = new ImageView[] { (ImageView) findViewById(R.id.yf_navigation_home_flag_iv),
				(ImageView) findViewById(R.id.yf_navigation_work_flag_iv),
				(ImageView) findViewById(R.id.yf_navigation_friends_flag_iv),
				(ImageView) findViewById(R.id.yf_navigation_me_flag_iv) };
		for (int i = 0; i < tabBtns.length; i++) {
			tabBtns[i].setOnClickListener(this);
			newFlagIvs[i].setVisibility(View.GONE);
		}
		moreIv = (ImageView) findViewById(R.id.yf_main_more_iv);
		moreIv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == moreIv) {
			SelectMorePopupWindow moreWindow = new SelectMorePopupWindow(this, null, handler);
			// Example of the offset: a popup 300 wide and an icon 60 wide give xoff -270, so the
			// popup spans from 270 left of the icon's left edge to 30 right of it, ending 30 px
			// inside the icon's right edge.
			moreWindow.showAsDropDown(moreIv, -(moreWindow.getWidth() - moreIv.getWidth() + 30), 1);
			return;
		}
		for (int i = 0; i < tabBtns.length; i++) {
			// Clicking the tab that is already shown does nothing.
			if (v == tabBtns[i] && i != currentTab) {
				switchFragment(tabs[i]);
			}
		}
	}

	/**
	 * 切换选项卡,已添加的fragment只做显示/隐藏
	 */
	private void switchFragment(BaseTabFragment fragment) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// The old tab must be hidden before currentTab moves to the new index; in the other order
		// the wrong fragment would be hidden.
		ft.hide(tabs[currentTab]);
		if (fragment.isAdded()) {
			ft.show(fragment);
		} else {
			ft.add(R.id.yf_main_fragment_container, fragment);
		}
		ft.commit();
		tabBtns[currentTab].setSelected(false);
		currentTab = fragment.getIndex();
		tabBtns[currentTab].setSelected(true);
		// Opening a tab clears its new-message flag.
		newFlagIvs[currentTab].setVisibility(View.GONE);
	}

	/**
	 * 刷新首页的未读推送标志
	 */
	public void updateUnreadPushMessageType() {
		homeTab.refresh();
	}

	/**
	 * 非当前选项卡有新消息时显示标志
	 */
	public void updateNewMessageFlag(int tabIndex) {
		if (tabIndex != currentTab) {
			newFlagIvs[tabIndex].setVisibility(View.VISIBLE);
		}
	}

	public PowerManager.WakeLock getWakeLock() {
		return wakeLock;
	}

	public void clearWakeLock() {
		// Drops the reference without releasing the lock, so releaseWakeLock can no longer reach
		// it afterwards.
		wakeLock = null;
	}

	public void releaseWakeLock() {
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			PromptManager.showExitSystem(this);
			// The back key is consumed here to show the exit prompt, so it never triggers the
			// default finish.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Only the activity that is still the static instance clears the global listener, so
		// destroying an older MainActivity does not remove a newer one's listener.
		if (instance == this) {
			EMContactManager.getInstance().setContactListener(null);
		}
		releaseWakeLock();
		super.onDestroy();
	}

	@Override
	public void finish() {
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}
}
