/*
 * Searches for users by a typed keyword and lists the matches. The logged-in user's id is read
 * from the shared user preferences at start. The search icon sends the trimmed keyword through the
 * user engine, and the result code, message and user list land in fields that the task's
 * completion callback reads. A successful search with matches builds a new list adapter and hands
 * it the activity, the users, a Handler and the user id. No matches and a failed request each show
 * a toast. The adapter's pending work is cancelled when the activity is destroyed.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import cn.gardalio.server.model.User;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.adapter.UserSearchListAdapter;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.engine.UserEngineImpl;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.utils.PromptManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 搜索会员
 */
public class UserSearchActivity extends Activity implements OnClickListener {

    private String account;

    private SharedPreferences sp;

    /** 搜索条件editext */
    private EditText searchConditionEt;

    /** 确定搜索 */
    private ImageView serachOkIv;

    /** 搜索结果列表lv */
    private ListView serachListLv;

    /** 搜索条件 */
    private String searchCondition;

    /** 应用系统返回code */
    private int errorCode;

    /** 应用系统提示信息 */
    private String errorMessage;

    /** 返回的用户列表 */
    private List<User> users;

    /** 登录用户id */
    private String userId;

    private UserSearchListAdapter userSearchListAdapter;

    /**
     * Created with the activity, so it is bound to the looper of the thread that builds the
     * activity; it is passed on to the list adapter.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yf_usersearch_activity);
        MainApplication.getInstance().addActivity(this);
        initData();
        initView();
        setListener();
    }

    private void initData() {
        sp = getSharedPreferences("yf_userinfo_preferences", Context.MODE_PRIVATE);
        account = sp.getString("account", "");
        // Empty string if no id was stored; it is only passed on to the adapter.
        userId = sp.getString("id", "");
    }

    private void setListener() {
        serachOkIv.setOnClickListener(this);
    }

    private void initView() {
        searchConditionEt = (EditText)findViewById(R.id.yf_search_condition_et);
        // Caps the keyword at 20 characters.
        searchConditionEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
        serachOkIv = (ImageView)findViewById(R.id.yf_search_ok_iv);
        serachListLv = (ListView)findViewById(R.id.yf_search_list_lv);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.yf_search_ok_iv:
                // Trimmed first, so a keyword of only spaces counts as empty and gets the toast
                // below.
                searchCondition = searchConditionEt.getText().toString().trim();
                if (StringUtils.isEmpty(searchCondition)) {
                    PromptManager.showToast(UserSearchActivity.this, "请输入您要添加的帐号或者手机号");
                } else {
                    new MyHttpTask<Object>(this) {
                        @Override
                        protected Object doInBackground(Object... objs) {
                            requestSearchUser();
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Object result) {
                            // errorCode and users were filled by requestSearchUser during
                            // doInBackground.
                            if (errorCode == 0) {
                                // 请求成功
                                if (users != null && users.size() > 0) {
                                    // Each successful search replaces the adapter, so the field
                                    // holds only the latest one for cancelTask in onDestroy.
                                    userSearchListAdapter = new UserSearchListAdapter(UserSearchActivity.this, users, handler, userId);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            serachListLv.setAdapter(userSearchListAdapter);
                                            userSearchListAdapter.notifyDataSetChanged();
                                        }
                                    });
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            PromptManager.showToast(UserSearchActivity.this, "该用户不存在");
                                        }
                                    });
                                }
                            } else {
                                // 请求失败
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        PromptManager.showToast(UserSearchActivity.this, "查询异常,请检查网络");
                                    }
                                });
                            }
                        }
                    }.executeProxy();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends the keyword under "keyword" through match and copies the code, message and user list
     * from the engine. The caller checks the list for null.
     */
    private void requestSearchUser() {
        UserEngineImpl userEngineImpl = new UserEngineImpl();
        Map<String, String> requestDataMap = new HashMap<String, String>();
        requestDataMap.put("keyword", searchCondition);
        userEngineImpl.match(requestDataMap, this);
        errorCode = userEngineImpl.getErrorCode();
        errorMessage = userEngineImpl.getErrorMessage();
        users = userEngineImpl.getUsers();
    }

    public void back(View v) {
        finish();
    }

    @Override
    protected void onDestroy() {

        // Null until a search has returned matches; only then is there an adapter whose task can
        // be cancelled.
        if (userSearchListAdapter != null) {
            userSearchListAdapter.cancelTask();
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        MainApplication.getInstance().removeActivity(this);
        super.finish();
    }
}
