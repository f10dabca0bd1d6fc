/*
 * Lets the user replace the shop name shown on their profile. The old name comes from the
 * launching intent and fills a text box limited to 15 characters. A tap on the confirm row does
 * one of three things: it closes the screen when nothing changed, rejects an empty entry, or posts
 * the new name with the user id to the server. The request writes its result code into fields that
 * the task's completion callback reads. Only a zero code writes the new name into the shared user
 * preferences before the screen closes.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.engine.UserEngineImpl;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.utils.PromptManager;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 修改公司门店名称
 */
public class UpdateUserShopnameActivity extends Activity implements OnClickListener {

    private static final String TAG = "[UpdateUserShopnameActivity]";

    private SharedPreferences sp;

    private LinearLayout okLl;

    private EditText shopNameInputEt;

    /** 用户id */
    private String userId;

    /** 新的门店名称 */
    private String newshopName;

    private int errorCode;

    private String errorMessage;

    /** 老的门店名称 */
    private String shopName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yf_updateusershopname_activity);
        // Paired with the removal in the overridden finish, so every exit path should go through
        // finish.
        MainApplication.getInstance().addActivity(this);
        initData();
        initView();
        setListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only on first display, so the box is reset to the original
        // name each time the screen returns to the front.
        shopNameInputEt.setText(shopName);
    }

    private void initData() {
        sp = getSharedPreferences("yf_userinfo_preferences", Context.MODE_PRIVATE);
        userId = getIntent().getStringExtra("userId");
        // Null when the intent carries no such extra; the null-safe StringUtils checks in onClick
        // accept that.
        shopName = getIntent().getStringExtra("shopname");
    }

    private void initView() {
        okLl = (LinearLayout)findViewById(R.id.yf_updateshopname_ok_ll);
        shopNameInputEt = (EditText)findViewById(R.id.yf_shopname_input_et);
        shopNameInputEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(15) });
    }

    private void setListener() {
        okLl.setOnClickListener(this);
    }

    public void back(View v) {
        this.finish();
    }

    @Override
    public void finish() {
        MainApplication.getInstance().removeActivity(this);
        super.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.yf_updateshopname_ok_ll:
                // Trimmed before comparing, so " ABC " against an old name "ABC" counts as
                // unchanged and closes the screen without a request.
                newshopName = shopNameInputEt.getText().toString().trim();
                // The unchanged check comes before the empty check, so if the old name was empty
                // an empty entry just closes the screen; otherwise an empty entry reaches the
                // toast below.
                if (StringUtils.equals(newshopName, shopName)) {
                    this.finish();
                } else if (StringUtils.isEmpty(newshopName)) {
                    PromptManager.showToast(UpdateUserShopnameActivity.this, "您还没有填写公司门店名称");
                } else {
                    new MyHttpTask<Object>(this) {
                        @Override
                        protected Object doInBackground(Object... objs) {
                            requestUpdateShopName();
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Object result) {
                            // errorCode is the field that requestUpdateShopName set during
                            // doInBackground; zero means the server accepted the change.
                            if (errorCode == 0) {
                                Log.i(TAG, "公司名称修改成功");
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putString("shopname", newshopName);
                                // commit writes synchronously, so the new name is persisted before
                                // finish runs.
                                editor.commit();
                                finish();
                            } else {
                                PromptManager.showToast(UpdateUserShopnameActivity.this, "门店名称修改失败");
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
     * Builds the form with the keys userId and shopName and leaves the engine's result in the
     * activity's fields for onPostExecute. A fresh engine on each call carries no result over from
     * an earlier attempt.
     */
    private void requestUpdateShopName() {
        UserEngineImpl userEngineImpl = new UserEngineImpl();
        Map<String, String> requestDataMap = new HashMap<String, String>();
        requestDataMap.put("userId", userId);
        requestDataMap.put("shopName", newshopName);
        userEngineImpl.postBaseInfo(requestDataMap, this);
        errorCode = userEngineImpl.getErrorCode();
        errorMessage = userEngineImpl.getErrorMessage();
    }
}
