/*
 * Builds the same new-group screen, but creates the group directly through the chat SDK's
 * EMGroupManager instead of a server call. After the contact picker returns RESULT_OK, a plain
 * thread reads the name, description and picked members and creates a public or private group. It
 * then starts UpdateGroupUsersTask to fetch and store the members' profiles. Finally it dismisses
 * the dialog, sets RESULT_OK and finishes on the UI thread. Any exception along the way is shown
 * in a toast instead.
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

import cn.gardalio.server.model.User;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.db.dao.GroupUserInfoDao;
import cn.gardalio.yofangmobile.domain.GroupUserInfo;
import cn.gardalio.yofangmobile.engine.UserEngineImpl;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.utils.PromptManager;

import com.alibaba.fastjson.JSON;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 新建群组
 * 
 */
public class NewGroupActivity1 extends Activity {
    /**
     * Same tag string as NewGroupActivity, so log lines from both classes look alike.
     */
    public static final String TAG = "[NewGroupActivity]";

    private EditText groupNameEt;
    private EditText groupGroupintroductionEt;
    private ProgressDialog progressDialog;
    private CheckBox isPublicCb;
    private CheckBox memberInviterCb;
    private LinearLayout openInviteContainer;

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
        
        // Ticking public hides the invite-permission row while keeping its space; unlike
        // NewGroupActivity, the label color is not changed.
        isPublicCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    openInviteContainer.setVisibility(View.INVISIBLE);
                } else {
                    openInviteContainer.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public void save(View v) {
        String name = groupNameEt.getText().toString().trim();
        // A name that is empty after trimming shows an alert activity instead of opening the
        // picker.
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
        // Any request code is accepted, as long as the picker returned RESULT_OK.
        if (resultCode == RESULT_OK) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("正在创建群聊...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();

            // Group creation runs on a new thread, so every UI step after it is posted back with
            // runOnUiThread.
            new Thread(new Runnable() {
                public void run() {
                    String groupName = groupNameEt.getText().toString().trim();
                    String desc = groupGroupintroductionEt.getText().toString();
                    String[] members = data.getStringArrayExtra("newmembers");
                    try {
                        EMGroup group = null;
                        // A public group is created with its last argument fixed to true; a
                        // private group passes the invite box's state in that position.
                        if (isPublicCb.isChecked()) {
                            // 创建公开群
                            group = EMGroupManager.getInstance().createPublicGroup(groupName, desc, members, true);
                        } else {
                            // 创建不公开群
                            group = EMGroupManager.getInstance().createPrivateGroup(groupName, desc, members,
                                    memberInviterCb.isChecked());
                        }
                        // 查询群组用户头像等信息并更新存储
                        new UpdateGroupUsersTask(NewGroupActivity1.this.getBaseContext(), group.getMembers())
                                .executeProxy();
                        // The profile refresh starts from the member list the SDK returned, and
                        // the activity finishes without waiting for it.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                progressDialog.dismiss();
                                setResult(RESULT_OK);
                                finish();
                            }
                        });
                    } catch (final Exception e) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                progressDialog.dismiss();
                                PromptManager.showToast(NewGroupActivity1.this,
                                        "创建群组失败:" + e.getLocalizedMessage());
                            }
                        });
                    }
                }
            }).start();
        }
    }

    /**
     * Same profile refresh as in NewGroupActivity: a nested task sends the member ids to
     * UserEngineImpl.match and, on success, stores each returned user as a GroupUserInfo with
     * isFriend -1 and its three avatar paths.
     */
    public class UpdateGroupUsersTask extends MyHttpTask<Object> {
        private Context context;
        private List<String> groupUsers;

        private UpdateGroupUsersTask(Context context, List<String> groupUsers) {
            super(context);
            this.context = context;
            this.groupUsers = groupUsers;
        }

        @Override
        protected Object doInBackground(Object... objs) {
            // The member list must be non-null; an empty list only logs and sends nothing.
            if (groupUsers.size() > 0) {
                final String jsonStr = JSON.toJSONString(groupUsers);
                new MyHttpTask<Object>(NewGroupActivity1.this) {
                    private int errorCode;
                    private List<User> users;
                    private GroupUserInfoDao groupUserInfoDao;

                    @Override
                    protected Object doInBackground(Object... objs) {
                        // The DAO and the request both use the application context rather than
                        // this activity.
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
                        // Request errors and empty results are ignored; only a successful,
                        // non-empty answer writes to the database.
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
        // Unregisters from the MainApplication activity list before the normal finish.
        MainApplication.getInstance().removeActivity(this);
        super.finish();
    }

}
