/*
 * Shows the friend-request and notification list stored by InviteMessgeDao. On create it binds the
 * views and loads the stored messages. If some messages lack a real name, it sends those senders'
 * ids to UserEngineImpl.match in one background request, writes the returned name and avatar back
 * into the message table, and rereads the table before building the list adapter. Otherwise the
 * adapter is built at once. Opening the screen also clears the unread count on the shared
 * new-friends contact entry, and the activity registers with MainApplication on create and
 * unregisters in finish.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.gardalio.server.model.User;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.adapter.NewFriendsMsgAdapter;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.db.dao.InviteMessgeDao;
import cn.gardalio.yofangmobile.domain.FriendInfo;
import cn.gardalio.yofangmobile.domain.InviteMessage;
import cn.gardalio.yofangmobile.engine.UserEngineImpl;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.utils.PromptManager;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 申请与通知
 */
public class NewFriendsMsgActivity extends Activity {
    public static final String TAG = "[NewFriendsMsgActivity]";

    private ListView newFriendsListLv;
    private NewFriendsMsgAdapter adapter;
    private InviteMessgeDao dao;
    private LinearLayout yf_loading;
    private ImageView loading_img;
    private LinearLayout error_tip;
    private TextView error_tip_word;
    private Handler handler = new Handler();
    private List<InviteMessage> newFriendMsgs;

    /**
     * Sender ids of stored messages whose real name is still null; they are sent as one JSON array
     * to fetch the senders' profiles.
     */
    private List<String> tempNewFriendMsgs;

    /**
     * Written by the background request and read in onPostExecute; zero means the match call
     * succeeded.
     */
    private int errorCode;
    private String errorMessage;
    private List<User> users;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yf_new_friends_msg_activity);
        MainApplication.getInstance().addActivity(this);
        // initView must run first, because initData and showErrorView use the views it looks up.
        initView();
        initData();

        // 清空好友申请请求未读数
        FriendInfo contactInfo = MainApplication.getInstance().getContactList().get("item_new_friends");
        // Resets the unread count of the shared "item_new_friends" contact entry, which must be
        // in the contact map.
        contactInfo.setUnreadMsgCount(0);
    }

    private void initData() {
        dao = new InviteMessgeDao(this);
        newFriendMsgs = dao.getMessagesList();

        // 收集尚无用户信息的申请人
        tempNewFriendMsgs = new ArrayList<String>();
        // Example: three messages, two of them from ids "a" and "b" with no real name, give
        // tempNewFriendMsgs = ["a","b"], sent as the JSON string ["a","b"].
        for (InviteMessage inviteMessage : newFriendMsgs) {
            if (inviteMessage.getRealName() == null) {
                tempNewFriendMsgs.add(inviteMessage.getFrom());
            }
        }

        // The lookup is only issued when at least one sender is missing a name; the null test
        // always passes, since the list was just created.
        if (tempNewFriendMsgs != null && tempNewFriendMsgs.size() > 0) {
            PromptManager.showProgressDialog(NewFriendsMsgActivity.this);
            final String jsonRequestStr = JSON.toJSONString(tempNewFriendMsgs);
            new MyHttpTask<Object>(this) {
                @Override
                protected Object doInBackground(Object... objs) {
                    UserEngineImpl userEngine = new UserEngineImpl();
                    Map<String, String> requestDataMap = new HashMap<String, String>();
                    requestDataMap.put("userIds", jsonRequestStr);
                    userEngine.match(requestDataMap, NewFriendsMsgActivity.this);
                    errorCode = userEngine.getErrorCode();
                    errorMessage = userEngine.getErrorMessage();
                    users = userEngine.getUsers();
                    return null;
                }

                @Override
                protected void onPostExecute(Object result) {
                    PromptManager.closeProgressDialog();
                    // Each returned user's real name and medium avatar path are stored against the
                    // message row keyed by that user's id. The list is then replaced by a fresh
                    // read, so the adapter shows the new names.
                    if (errorCode == 0) {
                        if (users != null && users.size() > 0) {
                            ContentValues values = null;
                            for (User user : users) {
                                values = new ContentValues();
                                values.put("realname", user.getRealName());
                                values.put("headpic", user.getMediumPath());
                                dao.updateMessage(user.getId(), values);
                            }
                            newFriendMsgs.clear();
                            newFriendMsgs = dao.getMessagesList();
                        } else {
                            // An empty result hides the list and loading views and shows the tip
                            // text, though the adapter is still set below.
                            showErrorView("暂无消息");
                            Log.i(TAG, "更新异常:获取的用户信息集合为null");
                        }
                    } else {
                        Log.i(TAG, "请求异常:" + errorMessage);
                    }
                    // The adapter is built on every outcome, including a failed request; in that
                    // case it shows the messages as first loaded.
                    NewFriendsMsgActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter = new NewFriendsMsgAdapter(NewFriendsMsgActivity.this, 1, newFriendMsgs, handler);
                            newFriendsListLv.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }.executeProxy();
        } else {
            adapter = new NewFriendsMsgAdapter(this, 1, newFriendMsgs, handler);
            newFriendsListLv.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }

        // Logs the count loaded at the start; when a lookup is pending, this runs before the task
        // finishes.
        Log.i(TAG, "好友请求信息数量 :::" + newFriendMsgs.size());
    }

    private void initView() {
        newFriendsListLv = (ListView) findViewById(R.id.yf_newfriendslist_lv);
        yf_loading = (LinearLayout) findViewById(R.id.yf_loading);
        loading_img = (ImageView) findViewById(R.id.loading_img);
        error_tip = (LinearLayout) findViewById(R.id.error_tip);
        error_tip_word = (TextView) findViewById(R.id.error_tip_word);
    }

    public void back(View view) {
        finish();
    }

    /**
     * Stops the loading image's animation and swaps the list and loading views for the error tip
     * showing errorWold.
     */
    public void showErrorView(String errorWold) {
        loading_img.clearAnimation();
        error_tip.setVisibility(View.VISIBLE);
        error_tip_word.setText(errorWold);
        newFriendsListLv.setVisibility(View.GONE);
        yf_loading.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        // adapter is still null if the activity is destroyed while the lookup is running, hence
        // the check.
        if (adapter != null) {
            adapter.cancelTask();
        }

        super.onDestroy();
    }

    @Override
    public void finish() {
        // Unregisters from the MainApplication activity registry that onCreate added it to.
        MainApplication.getInstance().removeActivity(this);
        super.finish();
    }
}
