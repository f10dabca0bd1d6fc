/*
 * Builds a chat group from the people who received a push message, or adds newly reached
 * recipients to a group that already exists. onCreate reads the intent extras, binds the views and
 * then starts QueryPushHistoryUsersTask. That task fills the shared userIdList with the recipient
 * ids whose status value is 1, leaving out the current user and, for an existing group, its
 * current members. save reads that list on a worker thread. It either adds the users to the
 * existing group or creates a public or private group, then starts NoticeCreateGroupTask to report
 * the new group id to the server and UpdateGroupUsersTask to cache member profiles. When the given
 * groupId is not found locally, the server's stored group info is cleared and the screen closes.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gardalio.server.model.User;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.db.dao.GroupUserInfoDao;
import cn.gardalio.yofangmobile.domain.GroupUserInfo;
import cn.gardalio.yofangmobile.engine.PushHistoryEngineImpl;
import cn.gardalio.yofangmobile.engine.UserEngineImpl;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.utils.PromptManager;

import com.alibaba.fastjson.JSON;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * The screen has two modes, chosen by whether the groupId extra is non-empty: adding members to an
 * existing group, or creating a new one from the form fields.
 */
public class GroupsPushTalkActivity1 extends Activity {
    public static final String TAG = "[GroupsPushTalkActivity]";
    private LinearLayout errorMsgLl;
    private TextView errorMsgTv;
    private CheckBox isPublicCb, memberInviterCb;
    // 选择保存群成员按钮容器
    private RelativeLayout saveToUserListRl;
    private LinearLayout openInviteContainer;
    // 群组名称输入框
    private EditText groupNameEt, groupGroupintroductionEt;
    /**
     * Used only to decide whether to query recipients at all; the query itself is keyed by
     * sendUserId, messageType and xiaoqu.
     */
    private String pushHistoryId;
    private String sendUserId;
    private String xiaoqu;
    private int messageType;
    /**
     * Candidate member ids, built in QueryPushHistoryUsersTask.onPostExecute and read by the
     * threads in save, so save relies on that query having finished first.
     */
    private List<String> userIdList;
    /**
     * Replaced by each task that talks to the push history server; onPostExecute reads the user
     * map from the instance its own doInBackground created.
     */
    private PushHistoryEngineImpl phe;
    /**
     * Maps a user id to a status value; only entries whose value is 1 become candidates.
     */
    private Map<String, Integer> userMaps = new HashMap<String, Integer>();
    /**
     * When it equals "CooperationInfoActivity", group id changes are pushed to
     * CooperationInfoActivity208.instance.
     */
    private String fromFlag;
    /**
     * A non-empty value puts the screen into add-to-existing-group mode.
     */
    private String groupId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yf_groupspushtalk_activity);
        MainApplication.getInstance().addActivity(this);
        // initData must run before initView, because initView reads groupId; requestPushUsers runs
        // last because its error path needs the bound views.
        initData();
        initView();
        setListener();
        requestPushUsers();
    }

    /**
     * 请求推送历史的用户列表
     */
    private void requestPushUsers() {
        if (pushHistoryId != null) {
            // This dialog is closed at the end of QueryPushHistoryUsersTask.onPostExecute.
            PromptManager.showProgressDialog(GroupsPushTalkActivity1.this,
                    "正在获取好友信息,请稍候...");
            new QueryPushHistoryUsersTask(getBaseContext(), sendUserId,
                    messageType, xiaoqu).executeProxy();
        } else {
            // Without a push history id there is no recipient list, so an error is shown and the
            // option to save members is hidden.
            this.errorMsgLl.setVisibility(View.VISIBLE);
            this.errorMsgTv.setText("推送成功人员名单无法获取");
            saveToUserListRl.setVisibility(View.GONE);
        }
    }

    private void setListener() {
        this.isPublicCb
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // The member-invite option is read only when a private group is created,
                        // so it is hidden for public groups; INVISIBLE keeps its layout space so
                        // the form does not shift.
                        if (isChecked) {
                            openInviteContainer.setVisibility(View.INVISIBLE);
                        } else {
                            openInviteContainer.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    private void initView() {
        errorMsgLl = (LinearLayout) GroupsPushTalkActivity1.this
                .findViewById(R.id.yf_errormsg_ll);
        errorMsgTv = (TextView) this.findViewById(R.id.yf_errormsg_tv);
        saveToUserListRl = (RelativeLayout) findViewById(R.id.yf_save_to_userlist_rl);
        groupNameEt = (EditText) this.findViewById(R.id.yf_groupname_et);
        groupGroupintroductionEt = (EditText) this
                .findViewById(R.id.yf_groupintroduction_et);
        isPublicCb = (CheckBox) this.findViewById(R.id.yf_ispublic_cb);
        memberInviterCb = (CheckBox) this
                .findViewById(R.id.yf_member_inviter_cb);
        openInviteContainer = (LinearLayout) findViewById(R.id.yf_open_invite_ll);
        // In existing-group mode the save button adds members instead of creating a group, and
        // this message tells the user so.
        if (StringUtils.isNotEmpty(this.groupId)) {
            errorMsgLl.setVisibility(View.VISIBLE);
            errorMsgTv.setText("该群已经成功创建,\r\n点击确定可将新用户添加到群中!");
        }
    }

    private void initData() {
        this.pushHistoryId = getIntent().getStringExtra("pushHistoryId");
        this.sendUserId = getIntent().getStringExtra("sendUserId");
        this.xiaoqu = getIntent().getStringExtra("xiaoqu");
        this.groupId = getIntent().getStringExtra("groupId");
        // A missing messageType extra falls back to 0, and that value is then sent in every server
        // request.
        messageType = getIntent().getIntExtra("messageType", 0);
        fromFlag = getIntent().getStringExtra("fromFlag");
    }

    @Override
    public void finish() {
        // Removes this screen from the application's activity registry; the back button and each
        // success path go through this method.
        MainApplication.getInstance().removeActivity(this);
        super.finish();
    }

    /**
     * 保存按钮的点击事件
     */
    public void save(View v) {
        // Existing-group mode skips the name check entirely and returns after starting the worker,
        // so the creation branch below never runs for it.
        if (StringUtils.isNotEmpty(this.groupId)) {
            PromptManager.showProgressDialog(GroupsPushTalkActivity1.this,
                    "正在创建群组...");
            // An empty list means the query found no recipient who is not already in the group.
            if (userIdList.size() == 0) {
                PromptManager.closeProgressDialog();
                PromptManager
                        .showToast(GroupsPushTalkActivity1.this, "暂时没有新用户接收到该推送消息!");
                return;
            } else {
                // The chat SDK call runs off the UI thread; closing the dialog and finishing are
                // posted back with runOnUiThread because they touch views.
                new Thread(new Runnable() {

                    public void run() {
                        String[] strings = userIdList.toArray(new String[0]);
                        try {
                            EMGroupManager.getInstance().addUsersToGroup(
                                    groupId, strings);
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    PromptManager.closeProgressDialog();
                                    finish();
                                }
                            });
                        } catch (final Exception e) {
                            // On failure the screen stays open with the form intact, so the user
                            // can press save again.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    PromptManager.closeProgressDialog();
                                    PromptManager.showToast(
                                            GroupsPushTalkActivity1.this,
                                            "添加群成员失败: " + e.getMessage());
                                }
                            });
                        }
                    }
                }).start();
            }
            return;
        }
        // 获取输入的群组名称
        String name = groupNameEt.getText().toString().trim();
        // An empty name after trimming opens an alert screen instead, and no progress dialog is
        // shown.
        if (TextUtils.isEmpty(name)) {
            // 弹出一个提示框
            Intent intent = new Intent(this, AlertDialogActivity.class);
            intent.putExtra("msg", "群组名称不能为空");
            startActivity(intent);
        } else {
            // 创建群组
            PromptManager.showProgressDialog(GroupsPushTalkActivity1.this,
                    "正在创建群组...");
            new Thread(new Runnable() {
                public void run() {
                    // 获取群组名称
                    String groupName = groupNameEt.getText().toString().trim();
                    // 获取群组简介
                    String desc = groupGroupintroductionEt.getText().toString();
                    // The same candidate list is used as the initial members whether the group is
                    // public or private.
                    String[] strings = userIdList.toArray(new String[0]);
                    try {
                        EMGroup emGroup;
                        // 创建群组
                        if (isPublicCb.isChecked()) {
                            emGroup = EMGroupManager.getInstance()
                                    .createPublicGroup(groupName, desc, strings,
                                            true);
                        } else {
                            // 是否允许群成员邀请
                            emGroup = EMGroupManager.getInstance()
                                    .createPrivateGroup(groupName, desc,
                                            strings,
                                            memberInviterCb.isChecked());
                        }
                        // Reports the new group id to the server with createGroup set to true; its
                        // onPostExecute also hands the id to the cooperation screen when fromFlag
                        // asks for it.
                        new NoticeCreateGroupTask(getBaseContext(), sendUserId,
                                messageType, xiaoqu, true, emGroup.getGroupId())
                                .executeProxy();
                        // 创建群后,如果群中有新用户,去服务器更新群用户信息缓存表中.
                        new UpdateGroupUsersTask(getBaseContext(),
                                emGroup.getMembers()).executeProxy();
                        // The screen finishes right after both server tasks are started, without
                        // waiting for their results.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                PromptManager.closeProgressDialog();
                                finish();
                            }
                        });
                    } catch (final Exception e) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                PromptManager.closeProgressDialog();
                                PromptManager.showToast(
                                        GroupsPushTalkActivity1.this,
                                        "创建群组失败:" + e.getLocalizedMessage());
                            }
                        });
                    }
                }
            }).start();
        }
    }

    /**
     * 查询推送历史的用户列表
     */
    public class QueryPushHistoryUsersTask extends
            MyHttpTask<java.lang.Object> {
        /**
         * Copies of the request keys, taken when the task is built so the request does not read
         * the activity's fields later.
         */
        private String sendUserId;
        private String xiaoqu;
        private int messageType;

        public QueryPushHistoryUsersTask(Context context, String sendUserId,
                                         int messageType, String xiaoqu) {
            super(context);
            this.sendUserId = sendUserId;
            this.messageType = messageType;
            this.xiaoqu = xiaoqu;
        }

        @Override
        protected java.lang.Object doInBackground(java.lang.Object... params) {
            Map<String, String> requestData = new HashMap<String, String>();
            requestData.put("sendUserId", this.sendUserId);
            requestData.put("messageType", String.valueOf(this.messageType));
            requestData.put("xiaoqu", xiaoqu);
            // Stored in the activity field rather than a local so that onPostExecute can read the
            // user map afterwards.
            phe = new PushHistoryEngineImpl();
            phe.getPushHistoryUsers(requestData, GroupsPushTalkActivity1.this);
            return null;
        }

        @Override
        protected void onPostExecute(java.lang.Object result) {
            // Clearing first means a repeated query replaces the earlier results instead of
            // merging with them.
            userMaps.clear();
            userMaps.putAll(phe.getUserMap());
            userIdList = new ArrayList<String>();
            // Example: the map {a:1, b:0, me:1}, where the current user name is "me", yields the
            // list [a]; b is dropped for its status and "me" because it is the current user.
            if (userMaps != null && !userMaps.isEmpty()) {
                for (String id : userMaps.keySet()) {
                    System.out.println("id : " + id);
                    if (!StringUtils.equals(id, MainApplication.getInstance()
                            .getUserName()) && userMaps.get(id) == 1) {
                        userIdList.add(id);
                    }
                }
            }
            // Existing group found locally: its members are removed, so the candidates [a, c] with
            // the members [a] leave [c] for save to add.
            if (StringUtils.isNotEmpty(groupId)) {
                if (EMGroupManager.getInstance().getGroup(groupId) != null) {
                    List<String> members = EMGroupManager.getInstance()
                            .getGroup(groupId).getMembers();
                    userIdList.removeAll(members);
                } else {
                    // 本地找不到该群,通知服务器清空预存的群信息
                    new MyHttpTask<java.lang.Object>(GroupsPushTalkActivity1.this) {

                        @Override
                        protected java.lang.Object doInBackground(java.lang.Object... params) {
                            Map<String, String> requestData = new HashMap<String, String>();
                            requestData.put("sendUserId", sendUserId);
                            requestData.put("xiaoqu", xiaoqu);
                            requestData
                                    .put("messageType", String.valueOf(messageType));
                            requestData.put("createGroup", "false");
                            requestData.put("groupId", "");
                            phe = new PushHistoryEngineImpl();
                            phe.createGroup(requestData,
                                    GroupsPushTalkActivity1.this);
                            return null;
                        }

                        @Override
                        protected void onPostExecute(java.lang.Object result) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    // The cooperation screen's stored group id is reset to empty,
                                    // matching the cleared server record.
                                    if ("CooperationInfoActivity".equals(fromFlag)) {
                                        CooperationInfoActivity208.instance
                                                .setGroupId("");
                                    }
                                    PromptManager.showToast(
                                            GroupsPushTalkActivity1.this,
                                            "预存群信息已经清空,可重新创建新的推送群.");
                                    finish();
                                }
                            });
                        }

                    }.executeProxy();
                }
            }
            // Runs as soon as the list is built, even while the clearing request above may still
            // be in flight.
            PromptManager.closeProgressDialog();
        }
    }

    /**
     * 通知服务器推送群的创建结果
     */
    public class NoticeCreateGroupTask extends MyHttpTask<java.lang.Object> {
        /**
         * The fields hold exactly the values sent to the server, and groupId is reused afterwards
         * for the cooperation screen.
         */
        private String sendUserId;
        private String xiaoqu;
        private int messageType;
        private boolean createGroup;
        private String groupId;

        public NoticeCreateGroupTask(Context context, String sendUserId,
                                     int messageType, String xiaoqu, boolean createGroup,
                                     String groupId) {
            super(context);
            this.sendUserId = sendUserId;
            this.messageType = messageType;
            this.xiaoqu = xiaoqu;
            this.createGroup = createGroup;
            this.groupId = groupId;
        }

        @Override
        protected java.lang.Object doInBackground(java.lang.Object... params) {
            Map<String, String> requestData = new HashMap<String, String>();
            requestData.put("sendUserId", this.sendUserId);
            requestData.put("messageType", String.valueOf(this.messageType));
            requestData.put("xiaoqu", xiaoqu);
            // The flag is sent as the text "true" or "false"; this activity always passes true
            // here, and the clearing path sends "false" directly.
            requestData.put("createGroup", String.valueOf(this.createGroup));
            requestData.put("groupId", groupId);
            phe = new PushHistoryEngineImpl();
            phe.createGroup(requestData, GroupsPushTalkActivity1.this);
            return null;
        }

        @Override
        protected void onPostExecute(java.lang.Object result) {
            // Once the server has been notified, the new id is written into the cooperation
            // screen's instance so it knows the group exists.
            if ("CooperationInfoActivity".equals(fromFlag)) {
                CooperationInfoActivity208.instance.setGroupId(groupId);
            }
            // Calls the parent's onPostExecute last, after the cooperation screen has its id.
            super.onPostExecute(result);
        }
    }

    /**
     * Fetches profile data for the group's members from the server and writes it into the local
     * group user cache.
     */
    public class UpdateGroupUsersTask extends MyHttpTask<java.lang.Object> {
        private List<String> groupUsers;
        private Context context;

        /**
         * 根据群成员ID从服务器获取用户信息,并更新本地群用户信息缓存。
         *
         * @param context
         * @param groupUsers
         */
        private UpdateGroupUsersTask(Context context, List<String> groupUsers) {
            super(context);
            this.context = context;
            this.groupUsers = groupUsers;
        }

        @Override
        protected java.lang.Object doInBackground(java.lang.Object... params) {
            // An empty member list only logs a message, and no request is made.
            if (groupUsers.size() > 0) {
                // The ids are sent as one JSON array string, for example ["a","c"], under the key
                // userIds.
                final String jsonStr = JSON.toJSONString(groupUsers);
                // The actual request runs in a nested task; this outer doInBackground starts it
                // and returns at once.
                new MyHttpTask<java.lang.Object>(GroupsPushTalkActivity1.this) {
                    private List<User> users;
                    private int errorCode;
                    private GroupUserInfoDao groupUserInfoDao;

                    @Override
                    protected java.lang.Object doInBackground(java.lang.Object... params) {
                        // The DAO and engine use the application context, not the activity passed
                        // to the task.
                        this.groupUserInfoDao = new GroupUserInfoDao(
                                MainApplication.applicationContext);
                        UserEngineImpl userEngineImpl = new UserEngineImpl();
                        Map<String, String> requestDataMap = new HashMap<String, String>();
                        requestDataMap.put("userIds", jsonStr);
                        userEngineImpl.match(requestDataMap,
                                MainApplication.applicationContext);
                        users = userEngineImpl.getUsers();
                        errorCode = userEngineImpl.getErrorCode();
                        return null;
                    }

                    @Override
                    protected void onPostExecute(java.lang.Object result) {
                        // The cache is written only when the engine reports error code 0 and
                        // returned at least one user; otherwise nothing changes.
                        if (errorCode == 0 && users != null && users.size() > 0) {
                            for (User user : users) {
                                GroupUserInfo groupUserInfo = new GroupUserInfo();
                                // Each entry is keyed by the user's id, with three sizes of head
                                // picture copied across.
                                groupUserInfo.setUsername(user.getId());
                                groupUserInfo.setNick(user.getRealName());
                                groupUserInfo.setHeadPic(user.getMediumPath());
                                groupUserInfo.setSmallHeadPic(user
                                        .getSmallPath());
                                groupUserInfo.setBigHeadPic(user.getBigPath());
                                // Every profile cached through this path gets -1 as its friend
                                // flag.
                                groupUserInfo.setIsFriend(-1);
                                groupUserInfoDao
                                        .saveOrUpdateUserInfo(groupUserInfo);
                            }
                        }
                    }
                }.executeProxy();
            } else {
                Log.i(TAG, "群组用户信息缓存为空,没有发送更新请求!!");
            }
            return null;
        }

    }

    public void back(View view) {
        // Wired to the back button; it goes through finish so the activity is also removed from
        // the registry.
        finish();
    }

}
