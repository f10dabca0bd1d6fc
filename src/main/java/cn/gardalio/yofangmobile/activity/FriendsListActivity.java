/*
 * Contact list screen with two modes, chosen in onResume from the GlobalParameters login flags.
 * When logged in with chat, refresh rebuilds friendsList from MainApplication's contact map: it
 * filters out the four fixed entries, sorts the rest by header and then nick, and puts the fixed
 * entries back on top. When logged out, only two fixed public-account rows are shown and the
 * sidebar is hidden. Taps on a row are routed by username. Long presses on real friends open
 * ContextMenuActivity, and its result drives deleteContact, which removes the friend from the chat
 * server, the local database, the in-memory map and then the adapter.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import cn.gardalio.yofangmobile.GlobalParameters;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.adapter.ContactAdapter;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.db.dao.FriendInfoDao;
import cn.gardalio.yofangmobile.db.dao.InviteMessgeDao;
import cn.gardalio.yofangmobile.domain.FriendInfo;
import cn.gardalio.yofangmobile.widget.SelectAddPopupWindow;
import cn.gardalio.yofangmobile.widget.Sidebar;

import com.easemob.chat.EMContactManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 好友列表
 */
public class FriendsListActivity extends Activity {

	/** 好友列表项类型标识 */
	public static final int FRIENDS_LIST_ITEM_FLAG = 100;
	/** 好友删除请求码 */
	public static final int REQUEST_CODE_FRIENDS_LIST_REMOVE = 101;
	/**
	 * Result code expected back from ContextMenuActivity when a delete was chosen;
	 * onActivityResult matches result codes, not request codes.
	 */
	public static final int RESULT_CODE_FRIENDS_LIST_REMOVE = 201;

	/**
	 * Sent as the request code when LoginActivity is opened for the subscription row.
	 * onActivityResult opens the subscription settings only when 202 comes back as the result
	 * code.
	 */
	public static final int RESULT_CODE_FRIENDS_LIST_HOUSE = 202;

	private static final String TAG = "[FriendsListActivity]-->";

	private ImageView friendAddIv;//增加好友按钮
	private SelectAddPopupWindow addWindow;//“增加”按钮弹出的增加好友等菜单
	private ListView friendsListLv;//好友列表
	private Sidebar sidebar;//右侧字母显示栏
	private ContactAdapter friendsAdapter;//好友适配器
	private List<FriendInfo> friendsList;//好友列表
	/**
	 * Rebuilt on every onResume while logged out, with usernames that match the fixed-row checks
	 * in the click handler.
	 */
	private List<FriendInfo> tempList;//未登录时展示的列表项(有房团队/房源订阅)
	/**
	 * Shared by every ContactAdapter this screen creates.
	 */
	private	Handler	headPicHandler	= new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_friendslist_activity);
		MainApplication.getInstance().addActivity(this);
		
		initData();
		initView();
		setListener();
	}

	/**
	 * 当页面重新加载,刷新页面
	 */
	@Override
	public void onResume() {
		super.onResume();
		// When logged in but not logged in to chat, neither branch runs, and the list keeps
		// whatever adapter it already had.
		if (GlobalParameters.IS_LOGIN) {
			if (GlobalParameters.IS_LOGIN_CHAT) {
				sidebar.setVisibility(View.VISIBLE);
				refresh();
			}
		}else{
			//如果没有登录，只展示两个列表项
			tempList = new ArrayList<FriendInfo>();
			FriendInfo team=new FriendInfo();
			team.setUsername("item_gardalio_team");
			team.setNick("有房团队");
			team.setHeader("公共帐号");
			tempList.add(team);
			FriendInfo subscription=new FriendInfo();
			subscription.setUsername("item_house_subscription");
			subscription.setNick("房源订阅");
			subscription.setHeader("公共帐号");
			tempList.add(subscription);
			friendsAdapter = new ContactAdapter(this,
					R.layout.yf_row_contact_item, tempList, sidebar,headPicHandler);
			friendsListLv.setAdapter(friendsAdapter);
			friendsAdapter.notifyDataSetChanged();
			sidebar.setVisibility(View.GONE);

		}
	}

	private void initData() {
		
	}

	private void initView() {
		friendAddIv = (ImageView) findViewById(R.id.yf_friendslise_add_iv);//增加好友图标
		friendsListLv = (ListView) findViewById(R.id.yf_friends_list_lv);//好友列表
		sidebar = (Sidebar) findViewById(R.id.yf_sidebar_sb);
		sidebar.setListView(friendsListLv,"ContactAdapter");
		// The same list instance is reused; getContactList clears and refills it on each refresh.
		friendsList=new ArrayList<FriendInfo>(); 
	}

	/** 为控件设置监听器 */
	private void setListener() {
		friendAddIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAddMenu(FriendsListActivity.this);
			}
		});
		//list项点击
		friendsListLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Routing is by username. The four fixed usernames open their own screens, and any
				// other row is treated as a friend whose username is passed as userId.
				String username = friendsAdapter.getItem(position).getUsername();
				if ("item_new_friends".equals(username)) {
					//clear the unread message count 
					MainApplication.getInstance().getContactList().get("item_new_friends").setUnreadMsgCount(0);
					startActivity(new Intent(FriendsListActivity.this, NewFriendsMsgActivity.class));
				} else if ("item_groups".equals(username)) {
					startActivity(new Intent(FriendsListActivity.this, GroupsActivity.class));
					//进入有房团队
				}else if ("item_gardalio_team".equals(username)) {
					String detailUrl = getResources().getString(R.string.host_name)+getResources().getString(R.string.gardalio_group);
					//跳转到有房团队界面
					Intent intent	= new Intent(FriendsListActivity.this, MyWebViewActivity.class);
					intent.putExtra("detailUrl", detailUrl);
					startActivity(intent);
					//进入房源订阅
				}else if ("item_house_subscription".equals(username)) {
					// The subscription settings need a login. If logged out, login opens first,
					// and onActivityResult continues to the settings when result code 202 returns.
					if(GlobalParameters.IS_LOGIN){
						Intent intent=new Intent(FriendsListActivity.this,ProjectSubscriptionSettingActivity.class);
						startActivity(intent);
					}else{
						Intent intent=new Intent(FriendsListActivity.this,LoginActivity.class);
						FriendsListActivity.this.startActivityForResult(intent, RESULT_CODE_FRIENDS_LIST_HOUSE);
					}
				
				
			} else {
				startActivity(new Intent(FriendsListActivity.this,
						PersonalDetailActivity.class)
						.putExtra("userId", friendsAdapter.getItem(position)
								.getUsername()));
				
			}
		}
	});
	//长按点击，弹出的功能选项	
	friendsListLv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
		int position, long id) {
			boolean returnBoolean=false;
			// Only real friends get the delete menu; for the four fixed rows false is returned, so
			// the long press is not consumed.
			if (!"item_new_friends".equals(friendsAdapter.getItem(position).getUsername())
				&& !"item_groups".equals(friendsAdapter.getItem(position).getUsername())
				&& !"item_gardalio_team".equals(friendsAdapter.getItem(position).getUsername())
				&& !"item_house_subscription".equals(friendsAdapter.getItem(position).getUsername())) {
				
				//弹出删除选项菜单
				Intent intent = new Intent(FriendsListActivity.this, ContextMenuActivity.class);
				// 传递索引
				intent.putExtra("position", position);
				intent.putExtra("type", FRIENDS_LIST_ITEM_FLAG);
				startActivityForResult(intent, REQUEST_CODE_FRIENDS_LIST_REMOVE);
				returnBoolean= true;
			}
				return returnBoolean;
			}
		});
	}

	/** 展示增加菜单 */
	public void showAddMenu(Activity context) {
		// 实例化SelectAddPopupWindow
		addWindow = new SelectAddPopupWindow(FriendsListActivity.this,
				addItemListener);

		View addView = findViewById(R.id.yf_friendslise_add_iv);
		// 计算弹出框离按钮的左右距离
		int xoff = addWindow.getWidth() - addView.getWidth() + 30;
		// 计算弹出框离按钮的上下距离
		int yoff = 1;
		// 显示PopupWindow
		addWindow.showAsDropDown(addView, -xoff, yoff);
	}
	
	/** 弹出增加框监听器 */
	private View.OnClickListener addItemListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			addWindow.dismiss();
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (resultCode) {

		case RESULT_CODE_FRIENDS_LIST_REMOVE:
			//删除操作
			FriendInfo friendInfo = friendsAdapter.getItem(data.getIntExtra("position", -1));
			deleteContact(friendInfo);
			// 删除此联系人的申请消息
			InviteMessgeDao dao = new InviteMessgeDao(this);
			dao.deleteMessage(friendInfo.getUsername());
			break;
		case RESULT_CODE_FRIENDS_LIST_HOUSE:
			Intent intent=new Intent(FriendsListActivity.this,ProjectSubscriptionSettingActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	// 删除联系人
	public void deleteContact(final FriendInfo friendInfo) {
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage("正在删除...");
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		// Network and database work run off the UI thread in this order: chat server, local
		// database, then the shared contact map. An exception at any step skips the later steps
		// and shows the toast instead.
		new Thread(new Runnable() {
			public void run() {
				try {

					// 环信好友删除
					EMContactManager.getInstance().deleteContact(
							friendInfo.getUsername());
					// 数据库好友删除
					FriendInfoDao dao = new FriendInfoDao(
							FriendsListActivity.this);
					dao.deleteContact(friendInfo.getUsername());
					MainApplication.getInstance().getContactList()
							.remove(friendInfo.getUsername());
					
					// Adapter changes and the dialog dismissal are posted to the UI thread.
					runOnUiThread(new Runnable() {
						public void run() {
							pd.dismiss();
							friendsAdapter.remove(friendInfo);
							friendsAdapter.notifyDataSetChanged();

						}
					});
				} catch (final Exception e) {
					runOnUiThread(new Runnable() {
						public void run() {
							pd.dismiss();
							// A duration of 0 is Toast.LENGTH_SHORT.
							Toast.makeText(FriendsListActivity.this,
									"删除失败: " + e.getMessage(), 0).show();
						}
					});

				}

			}
		}).start();

	}

	public void refresh() {
		try {
			// 可能会在子线程中调到这方法
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// 联系人，并排序
					getContactList();
					// 让ListView加载数据
					friendsAdapter = new ContactAdapter(FriendsListActivity.this,
							R.layout.yf_row_contact_item, friendsList, sidebar,headPicHandler);
					friendsListLv.setAdapter(friendsAdapter);
					friendsAdapter.notifyDataSetChanged();

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取联系人列表，过滤掉固定列表项并排序
	 */
	private void getContactList() {
		// Cleared first so repeated refreshes do not duplicate entries.
		friendsList.clear();
		Map<String, FriendInfo> users = MainApplication.getInstance().getContactList();
		Iterator<Map.Entry<String, FriendInfo>> iterator = users.entrySet().iterator();

		while (iterator.hasNext()) {
			Map.Entry<String, FriendInfo> entry = iterator.next();
			// The fixed entries are skipped here and added back at the top after sorting, so they
			// are never mixed into the alphabetical order.
			if (!entry.getKey().equals("item_new_friends")
					&& !entry.getKey().equals("item_groups")
					&& !entry.getKey().equals("item_gardalio_team")
					&& !entry.getKey().equals("item_house_subscription")) {
				friendsList.add(entry.getValue());
			}
		}
		// 排序
		Collections.sort(friendsList, new Comparator<FriendInfo>() {

			@Override
			public int compare(FriendInfo lhs, FriendInfo rhs) {
				// Sorted by header, then by nick on a tie; for example ("A","Bob") comes before
				// ("A","Cat"), which comes before ("B","Al").
				int flag	= lhs.getHeader().compareTo(rhs.getHeader());
				if (flag	== 0) {
					flag = lhs.getNick().compareTo(rhs.getNick());
				}
				return flag;
			}
		});

		// 把“房源订阅”、“有房团队”、“群聊”和“申请与通知”添加到首位
		friendsList.add(0, users.get("item_house_subscription"));
		friendsList.add(0, users.get("item_gardalio_team"));
		friendsList.add(0, users.get("item_groups"));
		friendsList.add(0, users.get("item_new_friends"));
	}

	// 返回按钮
	public void back(View view) {
		finish();
	}
	@Override
	public void onDestroy() {
		if (friendsAdapter != null) {
			// The adapter exists only after onResume has built one, hence the null check before
			// cancelling its task.
			friendsAdapter.cancelTask();
		}
		MainApplication.getInstance().removeActivity(this);

		super.onDestroy();
	}
	@Override
	public void finish() {
		// Unregisters from MainApplication before finishing, as onDestroy also does.
		MainApplication.getInstance().removeActivity(this);
	    super.finish();
	}

}
