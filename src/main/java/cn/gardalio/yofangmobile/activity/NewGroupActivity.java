/*
 * Lets the user create a group through the app's own server. save checks the name and opens
 * GroupPickContactsActivity. When that returns RESULT_OK, onActivityResult sends the name,
 * description, picked member ids, manager name, public and approval flags and a member limit to
 * GroupEngineImpl.createGroup in a background task. A returned ClientGroup is saved with
 * GroupsDao, UpdateGroupUsersTask then fetches each member's profile through UserEngineImpl.match
 * and stores it with GroupUserInfoDao, and the activity finishes with RESULT_OK. A server error or
 * a missing group leaves the screen open with a toast.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.app.ProgressDialog;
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
import android.widget.TextView;

import cn.gardalio.server.model.ClientGroup;
import cn.gardalio.server.model.User;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.db.dao.GroupUserInfoDao;
import cn.gardalio.yofangmobile.db.dao.GroupsDao;
import cn.gardalio.yofangmobile.domain.GroupUserInfo;
import cn.gardalio.yofangmobile.engine.GroupEngineImpl;
import cn.gardalio.yofangmobile.engine.UserEngineImpl;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.utils.PromptManager;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 新建群组
 * 
 */
public class NewGroupActivity extends Activity {
    public static final String TAG = "[NewGroupActivity]";

    private EditText groupNameEt;
    private EditText groupGroupintroductionEt;
    private ProgressDialog progressDialog;
    private CheckBox isPublicCb;
    private CheckBox memberInviterCb;
    private LinearLayout openInviteContainer;
    private TextView gongkaiTv;

    /**
     * Set by the background create request and read in onPostExecute; zero means success.
     */
    private int errorCode;

    /**
     * Group returned by the server; null after a successful call means no group data came back.
     */
    private ClientGroup clientGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yf_newgroup_activity);
        MainApplication.getInstance().addActivity(this);
        groupNameEt = (EditText) findViewById(R.id.yf_groupname_et);
        groupGroupintroductionEt = (EditText) findViewById(R.id.yf_groupintroduction_et);
        isPublicCb = (CheckBox) findViewById(R.id.yf_ispublic_cb);
        memberInviterCb = (CheckBox) findViewById(R.id.yf_member_inviter_cb);
        openInviteContainer = (LinearLayout) findViewById(R.id.yf_open_invite_ll);
        gongkaiTv = (TextView) findViewById(R.id.yf_gongkai_tv);

        // Ticking the public box hides the invite option and darkens the label; INVISIBLE keeps
        // the option's space in the layout. Unticking shows the option and grays the label. The
        // invite box is only read for private groups.
        isPublicCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    openInviteContainer.setVisibility(View.INVISIBLE);
                    gongkaiTv.setTextColor(getResources().getColor(R.color.black));
                } else {
                    openInviteContainer.setVisibility(View.VISIBLE);
                    gongkaiTv.setTextColor(getResources().getColor(R.color.gray));
                }
            }
        });
    }

    /**
     * A name that is empty or all spaces opens AlertDialogActivity with a message instead of the
     * contact picker.
     */
    public void save(View v) {
        String name = groupNameEt.getText().toString().trim();
        // The check uses the trimmed text, as does the name sent at creation.
        if (TextUtils.isEmpty(name)) {
            Intent intent = new Intent(this, AlertDialogActivity.class);
            intent.putExtra("msg", "群组名称不能为空");
            startActivity(intent);
        } else {
            // 进入选人页面
            startActivityForResult(new Intent(this, GroupPickContactsActivity.class).putExtra("groupName", name), 0);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode is checked, so any request that ends with RESULT_OK starts the creation.
        if (resultCode == RESULT_OK) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("正在创建群聊...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            // The name is trimmed again here, while the description is sent as typed.
            final String groupName = groupNameEt.getText().toString().trim();
            final String desc = groupGroupintroductionEt.getText().toString();
            // Member ids chosen in the picker, read from the newmembers extra and sent as a JSON
            // array.
            final String[] members = data.getStringArrayExtra("newmembers");
            new MyHttpTask<Object>(this) {
                @Override
                protected Object doInBackground(Object... params) {
                    GroupEngineImpl groupEngine = new GroupEngineImpl();
                    Map<String, String> requestDataMap = new HashMap<String, String>();
                    requestDataMap.put("group_em_name", groupName);
                    requestDataMap.put("group_em_userIds", JSON.toJSONString(members));
                    requestDataMap.put("group_em_manager", MainApplication.getInstance().getUserName());
                    requestDataMap.put("group_em_description", desc);
                    // Example: a private group with the invite box ticked sends public "false" and
                    // approval "true". A public group always sends public "true" and approval
                    // "false", whatever the invite box says.
                    if (isPublicCb.isChecked()) {
                        requestDataMap.put("group_em_public", "true");
                        requestDataMap.put("group_em_approval", "false");
                    } else {
                        requestDataMap.put("group_em_public", "false");
                        requestDataMap.put("group_em_approval", memberInviterCb.isChecked() ? "true" : "false");
                    }
                    // The member limit is sent as the fixed string 500.
                    requestDataMap.put("group_em_maxusers", "500");
                    groupEngine.createGroup(requestDataMap, NewGroupActivity.this);
                    // Results are copied to activity fields because onPostExecute reads them after
                    // the engine has gone out of scope.
                    errorCode = groupEngine.getErrorCode();
                    clientGroup = groupEngine.getClientGroup();
                    return null;
                }

                @Override
                protected void onPostExecute(Object result) {
                    if (errorCode == 0) {
                        // The group is stored locally before the profile refresh starts, and the
                        // refresh runs on its own while this activity finishes.
                        if (clientGroup != null) {
                            GroupsDao groupsDao = new GroupsDao(NewGroupActivity.this);
                            groupsDao.saveOrUpdateGroupInfo(clientGroup);
                            // 查询群组用户头像等信息并更新存储
                            new UpdateGroupUsersTask(NewGroupActivity.this, clientGroup.getGroup_em_userIds())
                                    .executeProxy();
                            // Only this branch sets RESULT_OK and finishes; both failure branches
                            // dismiss the dialog and keep the screen open.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.dismiss();
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    progressDialog.dismiss();
                                    PromptManager.showToast(NewGroupActivity.this, "创建群组失败:未获取到该群信息");
                                }
                            });
                        }
                    } else {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                PromptManager.showToast(NewGroupActivity.this, "创建群组失败:服务器异常");
                            }
                        });
                    }
                }
            }.executeProxy();
        }
    }

    /**
     * Refreshes cached profiles for a list of group member ids. Its own background step only
     * starts a nested task. That task runs the match request and, on success, saves one
     * GroupUserInfo per returned user, with isFriend set to -1, the nick taken from the real name,
     * and the small, medium and big avatar paths.
     */
    public class UpdateGroupUsersTask extends MyHttpTask<Object> {
        private Context context;
        /**
         * Member ids to look up; must be non-null, since its size is read first.
         */
        private List<String> groupUsers;

        private UpdateGroupUsersTask(Context context, List<String> groupUsers) {
            super(context);
            this.context = context;
            this.groupUsers = groupUsers;
        }

        @Override
        protected Object doInBackground(Object... objs) {
            // An empty id list skips the request and only logs.
            if (groupUsers.size() > 0) {
                final String jsonStr = JSON.toJSONString(groupUsers);
                new MyHttpTask<Object>(NewGroupActivity.this) {
                    private int errorCode;
                    private List<User> users;
                    private GroupUserInfoDao groupUserInfoDao;

                    @Override
                    protected Object doInBackground(Object... objs) {
                        // The nested task uses the application context, not the activity, for both
                        // the DAO and the request.
                        groupUserInfoDao = new GroupUserInfoDao(MainApplication.applicationContext);
                        UserEngineImpl userEngine = new UserEngineImpl();
                        Map<String, String> requestDataMap = new HashMap<String, String>();
                        requestDataMap.put("userIds", jsonStr);
                        userEngine.match(requestDataMap, MainApplication.applicationContext);
                        users = userEngine.getUsers();
                        errorCode = userEngine.getErrorCode();
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        // Request errors and empty results are dropped without notice; nothing is
                        // shown to the user.
                        if (errorCode == 0) {
                            if (users != null && users.size() > 0) {
                                GroupUserInfo groupUserInfo = null;
                                for (User user : users) {
                                    groupUserInfo = new GroupUserInfo();
                                    groupUserInfo.setUsername(user.getId());
                                    groupUserInfo.setNick(user.getRealName());
                                    groupUserInfo.setHeadPic(user.getMediumPath());
                                    groupUserInfo.setSmallHeadPic(user.getSmallPath());
                                    groupUserInfo.setBigHeadPic(user.getBigPath());
                                    groupUserInfo.setIsFriend(-1);
                                    groupUserInfoDao.saveOrUpdateUserInfo(groupUserInfo);
                                }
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
        finish();
    }

    @Override
    public void finish() {
        // Unregisters from the MainApplication activity list that onCreate added it to.
        MainApplication.getInstance().removeActivity(this);
        super.finish();
    }
}
