/*
 * Shows the contact list tab as a ListView with a letter sidebar, built from the contact map held
 * by MainApplication. When the user is logged in to chat, refresh rebuilds the list: four reserved
 * usernames ("item_new_friends", "item_groups", "item_gardalio_team", "item_house_subscription")
 * are pinned first, and the remaining friends follow, sorted. When logged out, only the team and
 * subscription entries are shown and the sidebar is hidden. Taps are routed by username. A long
 * press on an ordinary friend opens ContextMenuActivity, and its result starts a background delete
 * that clears the contact through EMContactManager, the local DAO and the memory map, then updates
 * the adapter.
 */
package cn.gardalio.yofangmobile.activity.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.gardalio.yofangmobile.GlobalParameters;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.activity.ContextMenuActivity;
import cn.gardalio.yofangmobile.activity.GroupsActivity;
import cn.gardalio.yofangmobile.activity.LoginActivity;
import cn.gardalio.yofangmobile.activity.MyWebViewActivity;
import cn.gardalio.yofangmobile.activity.NewFriendsMsgActivity;
import cn.gardalio.yofangmobile.activity.PersonalDetailActivity;
import cn.gardalio.yofangmobile.activity.ProjectSubscriptionSettingActivity;
import cn.gardalio.yofangmobile.adapter.ContactAdapter;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.db.dao.FriendInfoDao;
import cn.gardalio.yofangmobile.db.dao.InviteMessgeDao;
import cn.gardalio.yofangmobile.domain.FriendInfo;
import cn.gardalio.yofangmobile.widget.Sidebar;

import com.easemob.chat.EMContactManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FriendsTabFragment extends BaseTabFragment implements View.OnClickListener {
    /**
     * Sent as the "type" extra to ContextMenuActivity. The 10x values are used as request codes
     * and the 20x values are matched as result codes in onActivityResult.
     */
    public static final int    FRIENDS_LIST_ITEM_FLAG       = 100;
    public static final int    REQUEST_CODE_FRIENDS_LIST_REMOVE = 101;
    public static final int    RESULT_CODE_FRIENDS_LIST_REMOVE  = 201;          //删除好友
    public static final int    RESULT_CODE_FRIENDS_LIST_HOUSE = 202;          //房源订阅
    private static final String TAG                         = "FriendsTabFragment";
    private ListView friendsListLv;
    private Sidebar sidebar;
    private List<FriendInfo> friendsList;
    private List<FriendInfo> tempList;
    private ContactAdapter friendsAdapter;
    /**
     * Holds the last value passed to onHiddenChanged, so onResume skips refreshing while the tab
     * is hidden.
     */
    private boolean          hidden;

    /**
     * Android recreates fragments through the public no-argument constructor, so it must stay even
     * though it sets nothing.
     */
    public FriendsTabFragment() {

    }

    public FriendsTabFragment(int tabIndex, Activity activity) {
        super(tabIndex, activity);
    }

    public FriendsTabFragment(int tabIndex, Activity activity, Handler handler) {
        super(tabIndex, activity, handler);
    }

    /*
     * 微聊列表头像刷新
     */
    private Handler headPicHandler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contextView = inflater.inflate(R.layout.yf_friendstab_fragment, container, false);
        initData();
        return contextView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The view lookups in initView call getView(), which returns the view only after
        // onCreateView has returned, so setup happens here rather than in onCreateView.
        super.onActivityCreated(savedInstanceState);
        // 初始化UI
        initView(getView());
        // 设置监听器
        setListener();
    }

    @Override
    public void onDestroy() {
        // The adapter is null if neither onResume nor refresh ever created one, for example when
        // the user is logged in but not logged in to chat.
        if (friendsAdapter != null)
            friendsAdapter.cancelTask();
        super.onDestroy();
    }

    private void setListener() {
        friendsListLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each row is identified by username, and the four reserved usernames mark the
                // fixed entries rather than real friends.
                String username = friendsAdapter.getItem(position).getUsername();
                // 地址为host_name + gardalio_group
                String detailUrl = "";
                Intent intent;
                // Before opening the requests list, the unread count on the shared
                // "item_new_friends" map entry is reset to 0, so the badge is cleared the next
                // time the list is built.
                if ("item_new_friends".equals(username)) {
                    // 进入申请与通知列表
                    MainApplication.getInstance().getContactList().get("item_new_friends")
                            .setUnreadMsgCount(0);
                    startActivity(new Intent(getActivity(), NewFriendsMsgActivity.class));
                }
                else if ("item_groups".equals(username)) {
                    // 进入群聊列表
                    startActivity(new Intent(getActivity(), GroupsActivity.class));
                }
                else if ("item_gardalio_team".equals(username)) {
                    // 直接打开url
                    detailUrl = getResources().getString(R.string.host_name)
                            + getResources().getString(R.string.gardalio_group);
                    // For example, if host_name is "H" and gardalio_group is "G", the web view
                    // receives the detailUrl "HG".
                    intent = new Intent(getActivity(), MyWebViewActivity.class);
                    intent.putExtra("detailUrl", detailUrl);
                    startActivity(intent);
                }
                else if ("item_house_subscription".equals(username)) {
                    if (GlobalParameters.IS_LOGIN) {
                        // 直接转至房源订阅设置页面
                        intent = new Intent(getActivity(), ProjectSubscriptionSettingActivity.class);
                        startActivity(intent);
                    }
                    else {
                        // 进入登录页
                        intent = new Intent(getActivity(), LoginActivity.class);
                        // Code 202 is used as the request code here, but onActivityResult switches
                        // on resultCode. The subscription page therefore opens after login only if
                        // the login activity returns 202 as its result code.
                        startActivityForResult(intent, RESULT_CODE_FRIENDS_LIST_HOUSE);
                    }
                }
                else {
                    // 查看好友详情
                    startActivity(new Intent(getActivity(), PersonalDetailActivity.class).putExtra("userId",
                            friendsAdapter.getItem(position).getUsername()));
                }
            }

        });

        friendsListLv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent;
                boolean isLongClick = false;

                // Only ordinary friends get the delete menu. For the four fixed entries the method
                // returns false, so the long press is not consumed.
                if (!"item_new_friends".equals(friendsAdapter.getItem(position).getUsername())
                        && !"item_groups".equals(friendsAdapter.getItem(position).getUsername())
                        && !"item_gardalio_team".equals(friendsAdapter.getItem(position).getUsername())
                        && !"item_house_subscription".equals(friendsAdapter.getItem(position).getUsername())) {
                    // 删除提示框
                    intent = new Intent(getActivity(), ContextMenuActivity.class);
                    // The position goes out as an extra and comes back in the result, where it
                    // picks the adapter item to delete. This works only while the adapter still
                    // holds the same rows.
                    intent.putExtra("position", position);
                    intent.putExtra("type", FRIENDS_LIST_ITEM_FLAG);
                    startActivityForResult(intent, REQUEST_CODE_FRIENDS_LIST_REMOVE);
                    isLongClick = true;
                }

                return isLongClick;
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        FriendInfo toBeProcessUser;
        Intent intent;
        // The switch is on resultCode alone, so any request that returns 201 or 202 is handled
        // here regardless of its request code.
        switch (resultCode) {
            case RESULT_CODE_FRIENDS_LIST_REMOVE:
                // The default of -1 applies only when the "position" extra is missing from the
                // result.
                toBeProcessUser = friendsAdapter.getItem(data.getIntExtra("position", -1));
                // 删除此联系人
                deleteContact(toBeProcessUser);
                // 删除相关的邀请消息
                InviteMessgeDao dao = new InviteMessgeDao(getActivity());
                // deleteContact returns as soon as its thread has started, so these invite
                // messages are removed before the contact deletion has finished, and even if it
                // later fails.
                dao.deleteMessage(toBeProcessUser.getUsername());
                break;
            case RESULT_CODE_FRIENDS_LIST_HOUSE:
                // 转至房源订阅设置页面
                intent = new Intent(getActivity(), ProjectSubscriptionSettingActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * 初始化组件
     */
    private void initView(View contextView) {
        // getView() gives the same view that is passed in as contextView.
        friendsListLv = (ListView) getView().findViewById(R.id.yf_friends_list_lv);
        sidebar = (Sidebar) getView().findViewById(R.id.yf_sidebar_sb);
        sidebar.setListView(friendsListLv, "ContactAdapter");
        // 联系人列表（包含所有好友，不包括4个常用列表）
        friendsList = new ArrayList<FriendInfo>();

    }

    private void initData() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // If the user is logged in but not logged in to chat, neither branch runs and the list
        // keeps whatever adapter it already had.
        if (GlobalParameters.IS_LOGIN) {
            if (GlobalParameters.IS_LOGIN_CHAT) {
                Log.i(TAG, "hidden = " + hidden);
                sidebar.setVisibility(View.VISIBLE);

                if (!hidden) {
                    // 刷新界面
                    refresh();
                }
            }
        }
        else {
            // 未登录也显示“有房团队”和“房源订阅”
            tempList = new ArrayList<FriendInfo>();
            // Two placeholder entries are built locally with the same header, so the logged-out
            // list never reads the contact map.
            FriendInfo gardalioTeam = new FriendInfo();
            gardalioTeam.setUsername("item_gardalio_team");
            gardalioTeam.setNick("有房团队");
            gardalioTeam.setHeader("公共帐号");
            tempList.add(gardalioTeam);

            FriendInfo houseSubscription = new FriendInfo();
            houseSubscription.setUsername("item_house_subscription");
            houseSubscription.setNick("房源订阅");
            houseSubscription.setHeader("公共帐号");
            tempList.add(houseSubscription);
            // A fresh adapter is created on every logged-out resume. The earlier one is replaced
            // without calling its cancelTask.
            friendsAdapter = new ContactAdapter(activity, R.layout.yf_row_contact_item, tempList, sidebar,
                    headPicHandler);
            friendsListLv.setAdapter(friendsAdapter);
            // 刷新
            friendsAdapter.notifyDataSetChanged();
            //隐藏拼音建议栏
            sidebar.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
        // Becoming visible again triggers a rebuild, which matches onResume's skip while the tab
        // is hidden.
        if (!hidden) {
            refresh();
        }
    }

    public void refresh() {
        try {
            // If the fragment is detached, getActivity() returns null. The resulting exception is
            // caught and only printed, so no refresh happens.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    // 从内存中重新获取联系人列表
                    getContactList();
                    // 刷新界面
                    friendsAdapter = new ContactAdapter(activity, R.layout.yf_row_contact_item, friendsList, sidebar,
                            headPicHandler);
                    // The adapter is replaced rather than updated in place. Only the latest one is
                    // cancelled in onDestroy.
                    friendsListLv.setAdapter(friendsAdapter);
                    // 刷新
                    friendsAdapter.notifyDataSetChanged();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds friendsList from the in-memory contact map. Order: item_new_friends, item_groups,
     * item_gardalio_team and item_house_subscription first, then all other friends sorted by header,
     * then nick.
     */
    private void getContactList() {
        // Clearing in place also empties the list that the current adapter holds until the new
        // adapter is set.
        friendsList.clear();
        // 获取好友数据（包括4个常用列表）
        Map<String, FriendInfo> users = MainApplication.getInstance().getContactList();
        Iterator<Map.Entry<String, FriendInfo>> iterator = users.entrySet().iterator();
        // 添加除4个常用列表外的好友
        while (iterator.hasNext()) {
            Map.Entry<String, FriendInfo> entry = iterator.next();
            // The four reserved keys are skipped here and inserted at the head after sorting, so
            // the sort never moves them.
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
                // Rows are sorted by header, then by nick when headers match. For example, headers
                // "A" and "B" give a negative result, so "A" comes first; two "A" rows are then
                // ordered by nick.
                int headerFlag = lhs.getHeader().compareTo(rhs.getHeader());
                if (headerFlag == 0) {
                    headerFlag = lhs.getNick().compareTo(rhs.getNick());
                }
                return headerFlag;
            }
        });

        // 添加4个常用列表到首位
        FriendInfo newFriend = users.get("item_house_subscription");
        // Each entry is inserted at index 0 in reverse order. Subscription goes in first, then
        // team, groups and new friends each push it down, giving the final order new friends,
        // groups, team, subscription. If a key is missing from the map, the lookup returns null
        // and a null row is inserted.
        friendsList.add(0, newFriend);

        newFriend = users.get("item_gardalio_team");
        friendsList.add(0, newFriend);

        newFriend = users.get("item_groups");
        friendsList.add(0, newFriend);

        newFriend = users.get("item_new_friends");
        friendsList.add(0, newFriend);
    }

    /**
     * 删除联系人
     * @param friendInfo
     */
    public void deleteContact(final FriendInfo friendInfo) {
        // The activity is captured here so the worker thread never calls getActivity(), which
        // could return null once the fragment detaches.
        final Activity hostActivity = getActivity();
        final ProgressDialog pd = new ProgressDialog(hostActivity);
        pd.setMessage("正在删除...");
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        // The EMContactManager and database calls run off the UI thread, while the dialog blocks
        // input until one of the two callbacks dismisses it.
        new Thread(new Runnable() {
            public void run() {
                try {
                    //删除好友 - 英文环信ID
                    EMContactManager.getInstance().deleteContact(friendInfo.getUsername());
                    //删除好友保存在本地的信息
                    FriendInfoDao dao = new FriendInfoDao(hostActivity);
                    dao.deleteContact(friendInfo.getUsername());
                    // 删除内存中好友数据
                    MainApplication.getInstance().getContactList().remove(friendInfo.getUsername());
                    // The UI changes go back to the UI thread. The adapter removal matches by the
                    // same FriendInfo object that was read from it in onActivityResult.
                    hostActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            pd.dismiss();
                            friendsAdapter.remove(friendInfo);
                            //更新删除后的好友列表界面
                            friendsAdapter.notifyDataSetChanged();

                        }
                    });
                } catch (final Exception e) {
                    // The steps run in order, so if the EMContactManager call throws, the local
                    // DAO row and the memory map entry are left untouched and only a toast with
                    // the exception message is shown.
                    hostActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            pd.dismiss();
                            Toast.makeText(hostActivity, "删除失败: " + e.getMessage(),
                                    Toast.LENGTH_SHORT).show();
                        }
                    });

                }
            }
        }).start();

    }
}
